/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.light.Light (no registry serves that version): the
 * colours and the enable flag of a light.
 */
package com.jme.light;

import com.jme.renderer.ColorRGBA;

public abstract class Light {
	private ColorRGBA diffuse = ColorRGBA.white;
	private ColorRGBA ambient = ColorRGBA.black;
	private boolean enabled;

	public ColorRGBA getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(ColorRGBA diffuse) {
		this.diffuse = diffuse;
	}

	public void setAmbient(ColorRGBA ambient) {
		this.ambient = ambient;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
