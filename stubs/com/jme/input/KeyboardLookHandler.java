/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.KeyboardLookHandler (no registry serves that
 * version): while enabled, W and S move the camera forward and back along its direction, A and D
 * to its left and right, at the move speed in units a second.
 */
package com.jme.input;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;

public class KeyboardLookHandler extends InputHandler {
	private Camera cam;
	private float moveSpeed;

	public KeyboardLookHandler(Camera cam, float moveSpeed) {
		this.cam = cam;
		this.moveSpeed = moveSpeed;
	}

	public void setMoveSpeed(float moveSpeed) {
		this.moveSpeed = moveSpeed;
	}

	public void update(float time) {
		if (!isEnabled()) {
			return;
		}
		KeyInput keys = KeyInput.get();
		Vector3f move = new Vector3f();
		if (keys.isKeyDown(KeyInput.KEY_W)) {
			move.addLocal(cam.getDirection());
		}
		if (keys.isKeyDown(KeyInput.KEY_S)) {
			move.subtractLocal(cam.getDirection());
		}
		if (keys.isKeyDown(KeyInput.KEY_A)) {
			move.addLocal(cam.getLeft());
		}
		if (keys.isKeyDown(KeyInput.KEY_D)) {
			move.subtractLocal(cam.getLeft());
		}
		if (move.x != 0 || move.y != 0 || move.z != 0) {
			cam.setLocation(cam.getLocation().add(move.multLocal(moveSpeed * time)));
			cam.update();
		}
	}
}
