package miredor;

import java.awt.event.ActionEvent;

class MD5YogaMaster$2$1 extends MD5YogaMaster.ErrorCatchingGLActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$1(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	/**
	 * Opens the model, then runs _access$400, the same step that follows openData.
	 */
	public void doGLAction(ActionEvent e) {
		parent.master.openModel();
		MD5YogaMaster._access$400(parent.master);
	}

}
