/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.awt.swingui.JMEDesktop (no registry serves that
 * version): a quad that shows a Swing desktop pane of its size. Instead of being drawn as a
 * texture, the pane lies in the display window's layered pane, where its components take the
 * mouse and keys themselves. A Swing timer places it by the quad's centre (localTranslation,
 * display coordinates with y up) and hides it while the cull mode is CULL_ALWAYS.
 */
package com.jmex.awt.swingui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.Timer;

import com.jme.input.InputHandler;
import com.jme.scene.shape.Quad;
import com.jme.system.DisplaySystem;

public class JMEDesktop extends Quad {
	private static final int REFRESH_MILLIS = 20;

	private final int width;
	private final int height;
	private JDesktopPane desktopPane;

	/**
	 * The input handler is not used: Swing gets the mouse and keys from the window.
	 */
	public JMEDesktop(String name, final int width, final int height, InputHandler input) {
		super(name, width, height);
		this.width = width;
		this.height = height;
		Runnable create = new Runnable() {
			public void run() {
				desktopPane = new JDesktopPane();
				desktopPane.setOpaque(false);
				desktopPane.setSize(width, height);
				desktopPane.setVisible(false);
			}
		};
		DisplaySystem.onSwingThread(create);
		new Timer(REFRESH_MILLIS, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		}).start();
	}

	public JDesktopPane getJDesktop() {
		return desktopPane;
	}

	/**
	 * On the EDT: puts the pane into the display window once there is one, and follows the
	 * translation and cull mode.
	 */
	private void refresh() {
		DisplaySystem display = DisplaySystem.getDisplaySystem();
		JFrame frame = display.getFrame();
		if (frame == null) {
			return;
		}
		JLayeredPane layers = frame.getLayeredPane();
		if (desktopPane.getParent() != layers) {
			layers.add(desktopPane, JLayeredPane.PALETTE_LAYER);
		}
		int x = Math.round(localTranslation.x - width / 2f);
		int y = Math.round(display.getHeight() - (localTranslation.y + height / 2f));
		if (desktopPane.getX() != x || desktopPane.getY() != y) {
			desktopPane.setLocation(x, y);
		}
		boolean visible = getCullMode() != CULL_ALWAYS;
		if (desktopPane.isVisible() != visible) {
			desktopPane.setVisible(visible);
		}
	}
}
