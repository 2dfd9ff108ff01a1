package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$13 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$13(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// _access$1600 runs before _access$400, the same order the open handlers use.
		MD5YogaMaster._access$1600(parent.master);
		MD5YogaMaster._access$400(parent.master);
	}

}
