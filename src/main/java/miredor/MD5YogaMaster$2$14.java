package miredor;

import java.awt.event.ActionEvent;

class MD5YogaMaster$2$14 extends MD5YogaMaster.ErrorCatchingGLActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$14(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	/**
	 * Runs through doGLAction, like the open handlers, not a plain actionPerformed.
	 */
	public void doGLAction(ActionEvent e) {
		parent.master.screenShot();
	}
}
