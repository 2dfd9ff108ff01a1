/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.renderer.ColorRGBA (no registry serves that version):
 * a colour with channels 0..1.
 */
package com.jme.renderer;

public class ColorRGBA {
	public static final ColorRGBA white = new ColorRGBA(1, 1, 1, 1);
	public static final ColorRGBA black = new ColorRGBA(0, 0, 0, 1);

	public float r;
	public float g;
	public float b;
	public float a;

	public ColorRGBA(float r, float g, float b, float a) {
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}

	public String toString() {
		return "com.jme.renderer.ColorRGBA: [R=" + r + ", G=" + g + ", B=" + b + ", A=" + a + "]";
	}
}
