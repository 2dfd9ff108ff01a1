package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$12 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$12(MD5YogaMaster master) {
		this.master = master;
	}

	public void actionPerformed(ActionEvent e) {
		MD5YogaMaster.NumberValueChanger src = (MD5YogaMaster.NumberValueChanger)e.getSource();
		// Passes the changer's current value on as the blur intensity multiplier.
		MD5YogaMaster._access$2500(master).setBlurIntensityMultiplier( src.getValue() );
	}

}
