package miredor;

import java.awt.event.ActionEvent;

class MD5YogaMaster$2$6 extends MD5YogaMaster.ErrorCatchingGLActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$6(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	/**
	 * Loads the data, then runs _access$400, as the open-model handler does.
	 */
	public void doGLAction(ActionEvent e) {
		parent.master.openData();
		MD5YogaMaster._access$400(parent.master);
	}
}
