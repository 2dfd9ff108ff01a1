/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.Text (no registry serves that version): a line
 * of text shown on the screen; it holds the text and has no vertices, as nothing is drawn.
 */
package com.jme.scene;

public class Text extends Geometry {
	private String text;

	public Text(String name, String text) {
		super(name);
		this.text = text;
	}
}
