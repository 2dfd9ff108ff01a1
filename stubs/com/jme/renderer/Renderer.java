/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.renderer.Renderer (no registry serves that version):
 * the engine's renderer is not rebuilt. It makes render states and holds the camera; draw does
 * nothing, and a screen shot holds the background only, as no 3D scene is drawn.
 */
package com.jme.renderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.jme.scene.Spatial;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.TextureState;

public class Renderer {
	public static final int QUEUE_INHERIT = 0;
	public static final int QUEUE_SKIP = 1;
	public static final int QUEUE_OPAQUE = 2;
	public static final int QUEUE_TRANSPARENT = 3;
	public static final int QUEUE_ORTHO = 4;

	private Camera camera = new Camera();
	private ColorRGBA backgroundColor = ColorRGBA.black;
	private int width;
	private int height;

	public Renderer(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public Camera getCamera() {
		return camera;
	}

	public ColorRGBA getBackgroundColor() {
		return backgroundColor;
	}

	public LightState createLightState() {
		return new LightState();
	}

	public TextureState createTextureState() {
		return new TextureState();
	}

	public MaterialState createMaterialState() {
		return new MaterialState();
	}

	public AlphaState createAlphaState() {
		return new AlphaState();
	}

	public void draw(Spatial s) {
	}

	/**
	 * Writes name.png of the display's size.
	 */
	public boolean takeScreenShot(String name) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(backgroundColor.r, backgroundColor.g, backgroundColor.b));
		g.fillRect(0, 0, width, height);
		g.dispose();
		try {
			return ImageIO.write(img, "png", new File(name + ".png"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
