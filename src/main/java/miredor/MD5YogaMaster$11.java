package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$11 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$11(MD5YogaMaster master) {
		this.master = master;
	}

	public void actionPerformed(ActionEvent e) {
		MD5YogaMaster.NumberValueChanger src = (MD5YogaMaster.NumberValueChanger)e.getSource();
		// Runs each time the changer's value is set, including by its step buttons.
		MD5YogaMaster._access$2500(master).setExposureCutoff( src.getValue() );
	}

}
