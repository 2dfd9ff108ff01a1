package miredor;

import com.jme.input.InputHandler;
import com.jme.input.action.InputActionEvent;
import com.jmex.awt.swingui.JMEAction;

class MD5YogaMaster$2$4 extends JMEAction {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$4(MD5YogaMaster$2 parent, String name, InputHandler handler) {
		super(name, handler);
		this.parent = parent;
	}

	@Override
	public void performAction(InputActionEvent evt) {
		// Logs first, then refreshes render state so changed states on that object take effect.
		MD5YogaMaster._access$200().info( "updated" );
		MD5YogaMaster._access$900(parent.master).updateRenderState();
	}

}
