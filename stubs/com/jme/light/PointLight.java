/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.light.PointLight (no registry serves that version):
 * a light at a location.
 */
package com.jme.light;

import com.jme.math.Vector3f;

public class PointLight extends Light {
	private Vector3f location = new Vector3f();

	public Vector3f getLocation() {
		return location;
	}

	public void setLocation(Vector3f location) {
		this.location = location;
	}
}
