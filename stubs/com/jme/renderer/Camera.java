/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.renderer.Camera (no registry serves that version): a
 * location and the left, up and direction axes, looking down -Z from z = 25 at first.
 */
package com.jme.renderer;

import com.jme.math.Vector3f;

public class Camera {
	private Vector3f location = new Vector3f(0, 0, 25);
	private Vector3f left = new Vector3f(-1, 0, 0);
	private Vector3f up = new Vector3f(0, 1, 0);
	private Vector3f direction = new Vector3f(0, 0, -1);

	public Vector3f getLocation() {
		return location;
	}

	public void setLocation(Vector3f location) {
		this.location = location;
	}

	public Vector3f getLeft() {
		return left;
	}

	public void setLeft(Vector3f left) {
		this.left = left;
	}

	public Vector3f getUp() {
		return up;
	}

	public void setUp(Vector3f up) {
		this.up = up;
	}

	public Vector3f getDirection() {
		return direction;
	}

	public void setDirection(Vector3f direction) {
		this.direction = direction;
	}

	/**
	 * A renderer would rebuild its view here; there is none.
	 */
	public void update() {
	}
}
