package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$13 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$13(MD5YogaMaster master) {
		this.master = master;
	}

	public void actionPerformed(ActionEvent e) {
		MD5YogaMaster.NumberValueChanger src = (MD5YogaMaster.NumberValueChanger)e.getSource();
		// Fires on every setValue of the changer, step buttons included.
		MD5YogaMaster._access$2500(master).setThrottle( src.getValue() );
	}

}
