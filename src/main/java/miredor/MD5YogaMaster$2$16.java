package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$16 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$16(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Same as $2$15, but stores the result through _access$2002.
		MD5YogaMaster._access$2002(parent.master, parent.master.toBoneInfoDataHash() );
	}

}
