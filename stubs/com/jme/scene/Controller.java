/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.Controller (no registry serves that version):
 * something a spatial updates with the seconds passed, while it is active.
 */
package com.jme.scene;

public abstract class Controller {
	private boolean active = true;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public abstract void update(float time);
}
