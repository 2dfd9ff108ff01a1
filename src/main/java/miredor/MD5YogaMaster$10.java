package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$10 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$10(MD5YogaMaster master) {
		this.master = master;
	}

	/**
	 * The cast assumes this listener is only registered on a NumberValueChanger; any other source
	 * throws ClassCastException.
	 */
	public void actionPerformed(ActionEvent e) {
		MD5YogaMaster.NumberValueChanger src = (MD5YogaMaster.NumberValueChanger)e.getSource();
		MD5YogaMaster._access$2500(master).setExposurePow( src.getValue() );
	}

}
