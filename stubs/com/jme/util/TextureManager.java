/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.util.TextureManager (no registry serves that
 * version): makes a Texture that keeps the image or URL it is given; filters and flipping only
 * matter to a renderer, and there is none.
 */
package com.jme.util;

import java.awt.Image;
import java.net.URL;

import com.jme.image.Texture;

public final class TextureManager {

	private TextureManager() {
	}

	public static Texture loadTexture(Image image, int minFilter, int magFilter, float anisoLevel, boolean flip) {
		Texture texture = new Texture();
		texture.setImage(image);
		return texture;
	}

	public static Texture loadTexture(URL file, int minFilter, int magFilter) {
		Texture texture = new Texture();
		texture.setImageLocation(file);
		return texture;
	}
}
