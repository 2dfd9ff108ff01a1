/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.math.Matrix4f (no registry serves that version): a
 * transform of a rotation and a translation, identity when new.
 */
package com.jme.math;

public class Matrix4f {
	private Quaternion rotation = new Quaternion();
	private Vector3f translation = new Vector3f();

	public void setTranslation(Vector3f t) {
		translation.set(t);
	}

	public Vector3f toTranslationVector() {
		return translation.clone();
	}

	public void setRotationQuaternion(Quaternion q) {
		rotation.set(q);
	}

	public String toString() {
		return "com.jme.math.Matrix4f [rotation=" + rotation + ", translation=" + translation + "]";
	}
}
