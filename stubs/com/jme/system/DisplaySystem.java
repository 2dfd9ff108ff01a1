/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.system.DisplaySystem (no registry serves that
 * version): the one display, 1024x768, its renderer and the window that shows it. The window
 * draws no 3D scene: it shows the renderer's background and whatever Swing puts on it.
 */
package com.jme.system;

import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;

public class DisplaySystem {
	private static DisplaySystem system;

	private int width = 1024;
	private int height = 768;
	private Renderer renderer = new Renderer(width, height);
	private volatile JFrame frame;

	public static synchronized DisplaySystem getDisplaySystem() {
		if (system == null) {
			system = new DisplaySystem();
		}
		return system;
	}

	public Renderer getRenderer() {
		return renderer;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The display's window, or null before createWindow.
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Makes the window, not yet visible: its inside is width x height and painted in the
	 * renderer's background colour; closing it does nothing by itself (the game loop listens).
	 */
	public JFrame createWindow(final String title) {
		Runnable create = new Runnable() {
			public void run() {
				JFrame f = new JFrame(title);
				f.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
				JPanel view = new JPanel(null);
				view.setPreferredSize(new Dimension(width, height));
				ColorRGBA c = renderer.getBackgroundColor();
				view.setBackground(new Color(clamp(c.r), clamp(c.g), clamp(c.b)));
				view.setFocusable(true);
				f.setContentPane(view);
				f.setResizable(false);
				f.pack();
				frame = f;
			}
		};
		onSwingThread(create);
		return frame;
	}

	/**
	 * Runs r on the Swing thread and waits for it; the display window and the desktops shown in
	 * it are made there.
	 */
	public static void onSwingThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while waiting for the Swing thread", e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException("failed on the Swing thread", e.getCause());
		}
	}

	private static float clamp(float v) {
		return Math.max(0f, Math.min(1f, v));
	}
}
