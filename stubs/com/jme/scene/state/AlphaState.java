/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.state.AlphaState (no registry serves that
 * version): blending and alpha test settings, kept as given.
 */
package com.jme.scene.state;

public class AlphaState extends RenderState {
	private boolean blendEnabled;
	private boolean testEnabled;
	private int srcFunction;
	private int dstFunction;
	private int testFunction;

	public int getType() {
		return RS_ALPHA;
	}

	public void setBlendEnabled(boolean blendEnabled) {
		this.blendEnabled = blendEnabled;
	}

	public void setTestEnabled(boolean testEnabled) {
		this.testEnabled = testEnabled;
	}

	public void setSrcFunction(int srcFunction) {
		this.srcFunction = srcFunction;
	}

	public void setDstFunction(int dstFunction) {
		this.dstFunction = dstFunction;
	}

	public void setTestFunction(int testFunction) {
		this.testFunction = testFunction;
	}
}
