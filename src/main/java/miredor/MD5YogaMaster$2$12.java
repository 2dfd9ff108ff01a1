package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class MD5YogaMaster$2$12 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$12(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// The cast assumes the source is a JCheckBox; passes its new selection.
		MD5YogaMaster._access$1500(parent.master, ( (JCheckBox)e.getSource() ).isSelected() );
	}

}
