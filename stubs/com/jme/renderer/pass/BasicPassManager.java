/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.renderer.pass.BasicPassManager (no registry serves
 * that version): the passes of a frame, updated and rendered in the order they were added.
 */
package com.jme.renderer.pass;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jme.renderer.Renderer;

public class BasicPassManager {
	private List<Pass> passes = new CopyOnWriteArrayList<Pass>();

	public void add(Pass pass) {
		passes.add(pass);
	}

	public void renderPasses(Renderer r) {
		for (Pass pass : passes) {
			pass.renderPass(r);
		}
	}

	public void updatePasses(float tpf) {
		for (Pass pass : passes) {
			pass.updatePass(tpf);
		}
	}
}
