/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.state.TextureState (no registry serves that
 * version): the texture set on it.
 */
package com.jme.scene.state;

import com.jme.image.Texture;

public class TextureState extends RenderState {
	private Texture texture;

	public int getType() {
		return RS_TEXTURE;
	}

	public void setTexture(Texture texture) {
		this.texture = texture;
	}

	public Texture getTexture() {
		return texture;
	}
}
