package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$11 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$11(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Delegates straight to randomAll; no state is kept here.
		parent.master.randomAll();
	}

}
