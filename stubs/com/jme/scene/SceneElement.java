/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.SceneElement (no registry serves that version):
 * what every scene element holds besides its place — name, cull, queue and light modes, render
 * states by type and bounds. Nothing is drawn; the modes and states are kept as data.
 */
package com.jme.scene;

import com.jme.bounding.BoundingVolume;
import com.jme.scene.state.RenderState;

public abstract class SceneElement {
	public static final int CULL_INHERIT = 0;
	public static final int CULL_DYNAMIC = 1;
	public static final int CULL_ALWAYS = 2;
	public static final int CULL_NEVER = 3;

	protected String name;
	protected int cullMode = CULL_INHERIT;
	protected int renderQueueMode;
	protected int lightCombineMode;
	protected RenderState[] renderStateList = new RenderState[RenderState.RS_MAX_STATE];
	protected BoundingVolume worldBound;

	public SceneElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCullMode() {
		return cullMode;
	}

	public void setCullMode(int mode) {
		cullMode = mode;
	}

	public int getRenderQueueMode() {
		return renderQueueMode;
	}

	public void setRenderQueueMode(int mode) {
		renderQueueMode = mode;
	}

	public int getLightCombineMode() {
		return lightCombineMode;
	}

	public void setLightCombineMode(int mode) {
		lightCombineMode = mode;
	}

	/**
	 * Replaces the state of the same type and returns the one it replaced; null changes nothing.
	 */
	public RenderState setRenderState(RenderState rs) {
		if (rs == null) {
			return null;
		}
		RenderState old = renderStateList[rs.getType()];
		renderStateList[rs.getType()] = rs;
		return old;
	}

	public RenderState getRenderState(int type) {
		return renderStateList[type];
	}

	public void clearRenderState(int type) {
		renderStateList[type] = null;
	}

	/**
	 * States take effect at once here, as there is no state stack to rebuild.
	 */
	public void updateRenderState() {
	}

	public BoundingVolume getWorldBound() {
		return worldBound;
	}

	public abstract void setModelBound(BoundingVolume bound);

	public abstract void updateModelBound();

	public abstract void updateGeometricState(float time, boolean initiator);

	public String toString() {
		return name + " (" + getClass().getName() + ")";
	}
}
