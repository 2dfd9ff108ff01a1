/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.CameraNode (no registry serves that version): a
 * node that carries a camera. Each time its world values are derived the camera goes to its world
 * translation, with left, up and direction the columns 0, 1 and 2 of its world rotation.
 */
package com.jme.scene;

import com.jme.renderer.Camera;

public class CameraNode extends Node {
	private Camera camera;

	public CameraNode(String name, Camera camera) {
		super(name);
		this.camera = camera;
	}

	protected void updateWorldVectors() {
		super.updateWorldVectors();
		if (camera != null) {
			camera.setLocation(worldTranslation.clone());
			camera.setLeft(worldRotation.getRotationColumn(0));
			camera.setUp(worldRotation.getRotationColumn(1));
			camera.setDirection(worldRotation.getRotationColumn(2));
			camera.update();
		}
	}
}
