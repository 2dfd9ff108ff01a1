/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.state.MaterialState (no registry serves that
 * version): emissive and diffuse colours.
 */
package com.jme.scene.state;

import com.jme.renderer.ColorRGBA;

public class MaterialState extends RenderState {
	private ColorRGBA emissive = new ColorRGBA(0, 0, 0, 1);
	private ColorRGBA diffuse = new ColorRGBA(0.8f, 0.8f, 0.8f, 1);

	public int getType() {
		return RS_MATERIAL;
	}

	public ColorRGBA getEmissive() {
		return emissive;
	}

	public void setEmissive(ColorRGBA emissive) {
		this.emissive = emissive;
	}

	public ColorRGBA getDiffuse() {
		return diffuse;
	}

	public void setDiffuse(ColorRGBA diffuse) {
		this.diffuse = diffuse;
	}
}
