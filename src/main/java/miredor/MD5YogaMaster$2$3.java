package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class MD5YogaMaster$2$3 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$3(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Stores the checkbox selection through _access$702 each time it is toggled.
		MD5YogaMaster._access$702(parent.master, ( (JCheckBox)e.getSource() ).isSelected() );
	}

}
