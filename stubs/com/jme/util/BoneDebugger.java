/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.util.BoneDebugger (no registry serves that version):
 * it would draw the bones; there is no renderer, so it draws nothing.
 */
package com.jme.util;

import com.jme.renderer.Renderer;
import com.jme.scene.Spatial;

public final class BoneDebugger {

	private BoneDebugger() {
	}

	public static void drawBones(Spatial spatial, Renderer r, boolean drawChildren) {
	}
}
