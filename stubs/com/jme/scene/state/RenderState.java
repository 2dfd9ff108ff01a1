/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.state.RenderState (no registry serves that
 * version): a state of one type, kept by the spatials it is set on. The type numbers are the ones
 * the project passes to getRenderState and clearRenderState.
 */
package com.jme.scene.state;

public abstract class RenderState {
	public static final int RS_ALPHA = 0;
	public static final int RS_LIGHT = 3;
	public static final int RS_MATERIAL = 4;
	public static final int RS_TEXTURE = 6;
	public static final int RS_MAX_STATE = 17;

	private boolean enabled = true;

	public abstract int getType();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
