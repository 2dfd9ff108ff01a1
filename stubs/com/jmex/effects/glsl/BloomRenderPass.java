/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.effects.glsl.BloomRenderPass (no registry serves
 * that version): a glow pass that needs GLSL, which is not here, so it is never supported and
 * draws nothing; its settings are kept.
 */
package com.jmex.effects.glsl;

import com.jme.renderer.Camera;
import com.jme.renderer.pass.Pass;

public class BloomRenderPass extends Pass {
	private float blurSize;
	private float exposurePow;
	private float exposureCutoff;
	private float blurIntensityMultiplier;
	private float throttle;
	private boolean useCurrentScene;

	public BloomRenderPass(Camera cam, int renderScale) {
		resetParameters();
	}

	/**
	 * Back to the starting values: blur size 0.02, exposure power 3, exposure cutoff 0, blur
	 * intensity multiplier 1.3 and throttle 1/50.
	 */
	public void resetParameters() {
		blurSize = 0.02f;
		exposurePow = 3f;
		exposureCutoff = 0f;
		blurIntensityMultiplier = 1.3f;
		throttle = 1f / 50f;
	}

	/**
	 * False: there is no GLSL.
	 */
	public boolean isSupported() {
		return false;
	}

	public float getBlurSize() {
		return blurSize;
	}

	public void setBlurSize(float blurSize) {
		this.blurSize = blurSize;
	}

	public float getExposurePow() {
		return exposurePow;
	}

	public void setExposurePow(float exposurePow) {
		this.exposurePow = exposurePow;
	}

	public float getExposureCutoff() {
		return exposureCutoff;
	}

	public void setExposureCutoff(float exposureCutoff) {
		this.exposureCutoff = exposureCutoff;
	}

	public float getBlurIntensityMultiplier() {
		return blurIntensityMultiplier;
	}

	public void setBlurIntensityMultiplier(float blurIntensityMultiplier) {
		this.blurIntensityMultiplier = blurIntensityMultiplier;
	}

	public float getThrottle() {
		return throttle;
	}

	public void setThrottle(float throttle) {
		this.throttle = throttle;
	}

	public boolean useCurrentScene() {
		return useCurrentScene;
	}

	public void setUseCurrentScene(boolean useCurrentScene) {
		this.useCurrentScene = useCurrentScene;
	}
}
