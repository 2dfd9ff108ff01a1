/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.app.SimplePassGame (no registry serves that version):
 * the base game whose frame is drawn by the passes added to pManager, updated and rendered each
 * frame in the order they were added.
 */
package com.jme.app;

import com.jme.renderer.Renderer;
import com.jme.renderer.pass.BasicPassManager;

public abstract class SimplePassGame extends BaseSimpleGame {
	protected BasicPassManager pManager = new BasicPassManager();

	protected void updateScene(float tpf) {
		pManager.updatePasses(tpf);
	}

	protected void renderScene(Renderer r) {
		pManager.renderPasses(r);
	}
}
