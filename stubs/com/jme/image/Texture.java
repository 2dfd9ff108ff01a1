/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.image.Texture (no registry serves that version): the
 * image or the image's URL it was loaded from, and its wrap mode. Nothing is uploaded.
 */
package com.jme.image;

import java.awt.Image;
import java.net.URL;

public class Texture {
	private Image image;
	private URL imageLocation;
	private int wrap;

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setImageLocation(URL imageLocation) {
		this.imageLocation = imageLocation;
	}

	public void setWrap(int wrap) {
		this.wrap = wrap;
	}
}
