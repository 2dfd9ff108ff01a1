package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class MD5YogaMaster$8 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$8(MD5YogaMaster master) {
		this.master = master;
	}

	public void actionPerformed(ActionEvent e) {
		// Enables or disables the _access$2500 object to match the checkbox selection.
		MD5YogaMaster._access$2500(master).setEnabled( (( (JCheckBox)e.getSource() ).isSelected() ) );
	}

}
