/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.app.SimpleGame (no registry serves that version): the
 * base game that draws its root and FPS nodes each frame (drawing does nothing here).
 */
package com.jme.app;

import com.jme.renderer.Renderer;

public abstract class SimpleGame extends BaseSimpleGame {

	protected void renderScene(Renderer r) {
		r.draw(rootNode);
		r.draw(fpsNode);
	}
}
