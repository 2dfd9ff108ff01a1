package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$15 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$15(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Stores the current toBoneInfoDataHash result in the master via _access$1902.
		MD5YogaMaster._access$1902(parent.master, parent.master.toBoneInfoDataHash() );
	}

}
