package miredor;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class MD5YogaMaster$2$10 implements ChangeListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$10(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void stateChanged(ChangeEvent e) {
		 JSlider slider = (JSlider)e.getSource();
		 // Shows the slider's current integer value as its tooltip.
		 slider.setToolTipText("" +slider.getValue()  );
	}

}
