package miredor;

import java.awt.Dimension;

import javax.swing.JSlider;

class MD5YogaMaster$2$9 extends JSlider {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$9(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	@Override
	public Dimension getPreferredSize() {
		// A fixed preferred size holds the slider at 60 by 10 in layouts that honor it.
		return new Dimension( 60 , 10 );
	}

}
