package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class MD5YogaMaster$7 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$7(MD5YogaMaster master) {
		this.master = master;
	}

	public void actionPerformed(ActionEvent e) {
		// Stores the checkbox selection through _access$2402; the source must be a JCheckBox.
		MD5YogaMaster._access$2402(master, ( (JCheckBox)e.getSource() ).isSelected() );
	}

}
