/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.renderer.pass.Pass (no registry serves that version):
 * a step of the frame's rendering, with the spatials it draws and an enabled flag. Drawing does
 * nothing here.
 */
package com.jme.renderer.pass;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jme.renderer.Renderer;
import com.jme.scene.Spatial;

public abstract class Pass {
	protected List<Spatial> spatials = new CopyOnWriteArrayList<Spatial>();
	private boolean enabled = true;

	public void add(Spatial spatial) {
		spatials.add(spatial);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Hands the spatials to the renderer while enabled; it draws nothing.
	 */
	public void renderPass(Renderer r) {
		if (enabled) {
			for (Spatial s : spatials) {
				r.draw(s);
			}
		}
	}

	public void updatePass(float tpf) {
	}
}
