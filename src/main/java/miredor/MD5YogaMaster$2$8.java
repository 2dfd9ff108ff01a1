package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$8 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$8(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Forwards to _access$1300; the event itself is not used.
		MD5YogaMaster._access$1300(parent.master);
	}

}
