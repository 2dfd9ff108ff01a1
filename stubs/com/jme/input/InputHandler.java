/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.InputHandler (no registry serves that version):
 * something the game loop updates with the seconds passed, while it is enabled.
 */
package com.jme.input;

public class InputHandler {
	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Does nothing here; subclasses act while enabled.
	 */
	public void update(float time) {
	}
}
