package miredor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MD5YogaMaster$2$5 implements ActionListener {

	final MD5YogaMaster$2 parent;

	MD5YogaMaster$2$5(MD5YogaMaster$2 parent) {
		this.parent = parent;
	}

	public void actionPerformed(ActionEvent e) {
		// The field text and checkbox state are read at click time.
		parent.master.save( MD5YogaMaster._access$1000(parent.master).getText() , MD5YogaMaster._access$1100(parent.master).isSelected() );
	}

}
