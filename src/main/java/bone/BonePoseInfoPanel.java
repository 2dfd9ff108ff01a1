/*
 * Builds a Swing editor for the BonePoseInfo passed to setTargetInfo. The slider and lock-box
 * listeners write into that target, and update copies the target back into the controls. The
 * updating flag keeps the two directions apart. An angle edit on one axis also goes to the
 * target's sync target, one link deep.
 */
package bone;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits one BonePoseInfo: a lock box, the bone's label and X/Y/Z sliders in whole degrees. A
 * slider also sets the same axis on the sync target, times that axis's mirror factor.
 */
public class BonePoseInfoPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private boolean root;
	private BonePoseInfo targetInfo;
	// true while update() fills the controls, so the listeners do not write back
	private boolean updating;

	private JCheckBox lock;
	private JLabel label;
	private JSlider sliderX;
	private JSlider sliderY;
	private JSlider sliderZ;

	public BonePoseInfoPanel(boolean root) {
		this.root = root;
		setLayout(new BorderLayout());

		JPanel top = new JPanel();
		top.setLayout(new FlowLayout());
		lock = new JCheckBox("lock");
		lock.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (updating || targetInfo == null) {
					return;
				}
				targetInfo.setLock(lock.isSelected());
			}
		});
		top.add(lock);
		label = new JLabel();
		top.add(label);
		add(top, BorderLayout.NORTH);

		JPanel sliders = new JPanel();
		// Three rows, one per axis, with as many columns as needed.
		sliders.setLayout(new GridLayout(3, 0));
		sliderX = createSlider("X", sliders);
		sliderY = createSlider("Y", sliders);
		sliderZ = createSlider("Z", sliders);
		add(sliders, BorderLayout.CENTER);
	}

	private JSlider createSlider(String name, JPanel parent) {
		JPanel row = new JPanel();
		row.setLayout(new BorderLayout());
		row.add(new JLabel(name), BorderLayout.WEST);
		// The range is whole degrees from -180 to 180. The slider model clamps any value set
		// outside it, so update shows an angle of 200 as 180.
		JSlider slider = new JSlider(-180, 180, 0);
		slider.setName(name);
		slider.setToolTipText(name + "=0");
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider s = (JSlider) e.getSource();
				// The tooltip is set before the guard, so it also follows values that update fills
				// in.
				s.setToolTipText(s.getName() + "=" + s.getValue());
				if (updating || targetInfo == null) {
					return;
				}
				setAngle(s, s.getValue());
			}
		});
		row.add(slider, BorderLayout.CENTER);
		parent.add(row);
		return slider;
	}

	// 対応する軸に角度を設定し、同期先にはミラー係数を掛けて設定する
	private void setAngle(JSlider slider, int angle) {
		// For example, X at 8 with mirror 1 sets the sync target's X to 8, and Y at -40 with
		// mirror -1 sets its Y to 40. The sync target's own sync target is not followed.
		BonePoseInfo sync = targetInfo.getSyncTarget();
		if (slider == sliderX) {
			targetInfo.setAngleX(angle);
			if (sync != null) {
				sync.setAngleX(angle * targetInfo.getSyncMirrorX());
			}
		} else if (slider == sliderY) {
			targetInfo.setAngleY(angle);
			if (sync != null) {
				sync.setAngleY(angle * targetInfo.getSyncMirrorY());
			}
		} else {
			targetInfo.setAngleZ(angle);
			if (sync != null) {
				sync.setAngleZ(angle * targetInfo.getSyncMirrorZ());
			}
		}
	}

	public void setTargetInfo(BonePoseInfo targetInfo) {
		this.targetInfo = targetInfo;
		// With a null target, update returns at once, so the controls keep showing the previous
		// bone while the listeners stop writing.
		update();
	}

	/**
	 * Reads the target into the controls without writing anything back.
	 */
	public void update() {
		if (targetInfo == null) {
			return;
		}
		// Without this flag, filling a slider would fire its listener and write the rounded value
		// back, turning 12.7 into 13 on this bone and on its sync target.
		updating = true;
		try {
			String labelName = targetInfo.getLabelName();
			if (labelName == null) {
				labelName = targetInfo.getKeyName();
			}
			label.setText(labelName);
			lock.setSelected(targetInfo.isLock());
			// Math.round gives the nearest whole degree: 12.7 shows as 13, and -30.4 as -30.
			sliderX.setValue(Math.round(targetInfo.getAngleX()));
			sliderY.setValue(Math.round(targetInfo.getAngleY()));
			sliderZ.setValue(Math.round(targetInfo.getAngleZ()));
		} finally {
			updating = false;
		}
	}
}
