package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$2 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$2(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// Passes the JDesktop of _access$300's result into _access$500.
		MD5YogaMaster._access$500(parent.master, MD5YogaMaster._access$300(parent.master).getJDesktop());
	}

}
