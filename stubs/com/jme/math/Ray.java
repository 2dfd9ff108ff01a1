/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.math.Ray (no registry serves that version): an origin
 * and a direction.
 */
package com.jme.math;

public class Ray {
	public Vector3f origin;
	public Vector3f direction;

	public Ray(Vector3f origin, Vector3f direction) {
		this.origin = origin;
		this.direction = direction;
	}

	public Vector3f getOrigin() {
		return origin;
	}

	public Vector3f getDirection() {
		return direction;
	}
}
