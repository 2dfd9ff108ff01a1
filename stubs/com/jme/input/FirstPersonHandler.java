/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.FirstPersonHandler (no registry serves that
 * version): moves the camera with the keyboard and turns it with the mouse, by its two handlers.
 */
package com.jme.input;

import com.jme.renderer.Camera;

public class FirstPersonHandler extends InputHandler {
	private KeyboardLookHandler keyboardLookHandler;
	private MouseLookHandler mouseLookHandler;

	public FirstPersonHandler(Camera cam, float moveSpeed, float turnSpeed) {
		keyboardLookHandler = new KeyboardLookHandler(cam, moveSpeed);
		mouseLookHandler = new MouseLookHandler(cam, turnSpeed);
	}

	public KeyboardLookHandler getKeyboardLookHandler() {
		return keyboardLookHandler;
	}

	public MouseLookHandler getMouseLookHandler() {
		return mouseLookHandler;
	}

	/**
	 * While enabled, updates each of the two handlers that is enabled.
	 */
	public void update(float time) {
		if (!isEnabled()) {
			return;
		}
		keyboardLookHandler.update(time);
		mouseLookHandler.update(time);
	}
}
