package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$7 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$7(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Forwards to _access$1200; the event itself is not used.
		MD5YogaMaster._access$1200(parent.master);
	}

}
