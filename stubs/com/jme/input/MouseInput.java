/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.MouseInput (no registry serves that version):
 * the mouse; the window uses AWT's own cursor, so whether it is to be visible is only kept.
 */
package com.jme.input;

public class MouseInput {
	private static MouseInput instance;

	private boolean cursorVisible;

	private MouseInput() {
	}

	public static synchronized MouseInput get() {
		if (instance == null) {
			instance = new MouseInput();
		}
		return instance;
	}

	public void setCursorVisible(boolean v) {
		cursorVisible = v;
	}
}
