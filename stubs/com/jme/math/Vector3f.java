/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.math.Vector3f (no registry serves that version): a
 * mutable 3D vector with the operations the project and the other stand-ins call. Methods named
 * ...Local change this vector and return it; the others return a new vector.
 */
package com.jme.math;

public class Vector3f implements Cloneable {
	public float x;
	public float y;
	public float z;

	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3f(Vector3f v) {
		set(v);
	}

	public Vector3f set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3f set(Vector3f v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3f add(Vector3f v) {
		return new Vector3f(x + v.x, y + v.y, z + v.z);
	}

	public Vector3f addLocal(Vector3f v) {
		return set(x + v.x, y + v.y, z + v.z);
	}

	public Vector3f subtract(Vector3f v) {
		return new Vector3f(x - v.x, y - v.y, z - v.z);
	}

	public Vector3f subtractLocal(Vector3f v) {
		return set(x - v.x, y - v.y, z - v.z);
	}

	public Vector3f mult(float s) {
		return new Vector3f(x * s, y * s, z * s);
	}

	public Vector3f multLocal(float s) {
		return set(x * s, y * s, z * s);
	}

	public Vector3f mult(Vector3f v) {
		return new Vector3f(x * v.x, y * v.y, z * v.z);
	}

	public Vector3f multLocal(Vector3f v) {
		return set(x * v.x, y * v.y, z * v.z);
	}

	public Vector3f divideLocal(Vector3f v) {
		return set(x / v.x, y / v.y, z / v.z);
	}

	/**
	 * Returns a new vector and leaves this one unchanged, unlike jMonkeyEngine, where interpolate
	 * sets this vector to (1 - t) times itself plus t times `to` and returns it.
	 */
	public Vector3f interpolate(Vector3f to, float t) {
		return new Vector3f(x + (to.x - x) * t, y + (to.y - y) * t, z + (to.z - z) * t);
	}

	public float dot(Vector3f v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float length() {
		return FastMath.sqrt(dot(this));
	}

	public float distance(Vector3f v) {
		return subtract(v).length();
	}

	/**
	 * A zero vector stays zero.
	 */
	public Vector3f normalizeLocal() {
		float l = length();
		return l == 0 ? this : multLocal(1f / l);
	}

	public Vector3f normalize() {
		return clone().normalizeLocal();
	}

	public Vector3f clone() {
		return new Vector3f(this);
	}

	public boolean equals(Object o) {
		if (!(o instanceof Vector3f)) {
			return false;
		}
		Vector3f v = (Vector3f) o;
		return x == v.x && y == v.y && z == v.z;
	}

	public int hashCode() {
		return Float.floatToIntBits(x) * 31 * 31 + Float.floatToIntBits(y) * 31 + Float.floatToIntBits(z);
	}

	public String toString() {
		return "com.jme.math.Vector3f [X=" + x + ", Y=" + y + ", Z=" + z + "]";
	}
}
