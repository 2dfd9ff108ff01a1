/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.MouseLookHandler (no registry serves that
 * version): mouse look is not rebuilt (the programs switch it off at once); it only has its
 * enabled flag and never turns the camera.
 */
package com.jme.input;

import com.jme.renderer.Camera;

public class MouseLookHandler extends InputHandler {

	public MouseLookHandler(Camera cam, float turnSpeed) {
	}
}
