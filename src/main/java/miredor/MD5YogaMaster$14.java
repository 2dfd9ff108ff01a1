package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import utils.JMUtils;

class MD5YogaMaster$14 implements ActionListener {

	final MD5YogaMaster master;

	MD5YogaMaster$14(MD5YogaMaster master) {
		this.master = master;
	}

	public void actionPerformed(ActionEvent e) {
		MD5YogaMaster.NumberValueChanger src = (MD5YogaMaster.NumberValueChanger)e.getSource();
		MD5YogaMaster._access$2602(master, src.getValue() );
		
		// The value is truncated to int, so 0.9 becomes 0 for all three arguments.
		JMUtils.setEmissiveState( MD5YogaMaster._access$2700(master) , (int)MD5YogaMaster._access$2600(master) , (int)MD5YogaMaster._access$2600(master) , (int)MD5YogaMaster._access$2600(master) );
		// Must follow the emissive change so that the new state takes effect.
		MD5YogaMaster._access$2700(master).updateRenderState();
		
		System.out.println( "" + MD5YogaMaster._access$2600(master) );
	}

}
