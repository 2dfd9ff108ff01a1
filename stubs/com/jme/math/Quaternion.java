/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.math.Quaternion (no registry serves that version): a
 * rotation quaternion (x, y, z, w). Euler angles are in radians and mean turning about X first,
 * then Z, then Y (q = qY * qZ * qX), so Y and X take any angle and toAngles gives them back.
 * a.mult(b) turns by b first, then by a.
 */
package com.jme.math;

public class Quaternion {
	public float x;
	public float y;
	public float z;
	public float w = 1f;

	public Quaternion() {
	}

	public Quaternion(float x, float y, float z, float w) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
	}

	public Quaternion(float[] angles) {
		fromAngles(angles);
	}

	public Quaternion(Quaternion q) {
		set(q);
	}

	public Quaternion set(Quaternion q) {
		x = q.x;
		y = q.y;
		z = q.z;
		w = q.w;
		return this;
	}

	public Quaternion fromAngles(float[] angles) {
		return fromAngles(angles[0], angles[1], angles[2]);
	}

	public Quaternion fromAngles(float xAngle, float yAngle, float zAngle) {
		Quaternion q = new Quaternion().fromAngleAxis(yAngle, new Vector3f(0, 1, 0));
		q.multLocal(new Quaternion().fromAngleAxis(zAngle, new Vector3f(0, 0, 1)));
		q.multLocal(new Quaternion().fromAngleAxis(xAngle, new Vector3f(1, 0, 0)));
		return set(q);
	}

	/**
	 * Angles for X, Y and Z, in radians, as fromAngles takes them.
	 */
	public float[] toAngles(float[] store) {
		if (store == null) {
			store = new float[3];
		}
		Matrix3f m = toRotationMatrix();
		if (FastMath.abs(m.m10) < 0.99999f) {
			store[0] = FastMath.atan2(-m.m12, m.m11);
			store[1] = FastMath.atan2(-m.m20, m.m00);
		} else {
			store[0] = FastMath.atan2(m.m21, m.m22);
			store[1] = 0;
		}
		store[2] = FastMath.atan2(m.m10, FastMath.sqrt(m.m00 * m.m00 + m.m20 * m.m20));
		return store;
	}

	public Quaternion fromAngleAxis(float angle, Vector3f axis) {
		Vector3f n = axis.normalize();
		float s = FastMath.sin(angle / 2f);
		x = n.x * s;
		y = n.y * s;
		z = n.z * s;
		w = FastMath.cos(angle / 2f);
		return this;
	}

	/**
	 * Returns the angle and puts the unit axis into axisStore (X when there is no turn).
	 */
	public float toAngleAxis(Vector3f axisStore) {
		Quaternion n = normalize();
		float angle = 2f * FastMath.acos(n.w);
		float s = FastMath.sqrt(1f - n.w * n.w);
		if (axisStore != null) {
			if (s < 0.0001f) {
				axisStore.set(1, 0, 0);
			} else {
				axisStore.set(n.x / s, n.y / s, n.z / s);
			}
		}
		return angle;
	}

	/**
	 * The three axes become the columns of the rotation, e.g. a camera's left, up and direction.
	 */
	public Quaternion fromAxes(Vector3f[] axes) {
		Matrix3f m = new Matrix3f();
		m.m00 = axes[0].x;
		m.m10 = axes[0].y;
		m.m20 = axes[0].z;
		m.m01 = axes[1].x;
		m.m11 = axes[1].y;
		m.m21 = axes[1].z;
		m.m02 = axes[2].x;
		m.m12 = axes[2].y;
		m.m22 = axes[2].z;
		return fromRotationMatrix(m);
	}

	public Quaternion fromRotationMatrix(Matrix3f m) {
		float trace = m.m00 + m.m11 + m.m22;
		if (trace > 0) {
			float s = FastMath.sqrt(trace + 1f) * 2f;
			w = 0.25f * s;
			x = (m.m21 - m.m12) / s;
			y = (m.m02 - m.m20) / s;
			z = (m.m10 - m.m01) / s;
		} else if (m.m00 > m.m11 && m.m00 > m.m22) {
			float s = FastMath.sqrt(1f + m.m00 - m.m11 - m.m22) * 2f;
			w = (m.m21 - m.m12) / s;
			x = 0.25f * s;
			y = (m.m01 + m.m10) / s;
			z = (m.m02 + m.m20) / s;
		} else if (m.m11 > m.m22) {
			float s = FastMath.sqrt(1f + m.m11 - m.m00 - m.m22) * 2f;
			w = (m.m02 - m.m20) / s;
			x = (m.m01 + m.m10) / s;
			y = 0.25f * s;
			z = (m.m12 + m.m21) / s;
		} else {
			float s = FastMath.sqrt(1f + m.m22 - m.m00 - m.m11) * 2f;
			w = (m.m10 - m.m01) / s;
			x = (m.m02 + m.m20) / s;
			y = (m.m12 + m.m21) / s;
			z = 0.25f * s;
		}
		return this;
	}

	public Matrix3f toRotationMatrix() {
		Matrix3f m = new Matrix3f();
		m.m00 = 1 - 2 * (y * y + z * z);
		m.m01 = 2 * (x * y - z * w);
		m.m02 = 2 * (x * z + y * w);
		m.m10 = 2 * (x * y + z * w);
		m.m11 = 1 - 2 * (x * x + z * z);
		m.m12 = 2 * (y * z - x * w);
		m.m20 = 2 * (x * z - y * w);
		m.m21 = 2 * (y * z + x * w);
		m.m22 = 1 - 2 * (x * x + y * y);
		return m;
	}

	public Vector3f getRotationColumn(int i) {
		Matrix3f m = toRotationMatrix();
		switch (i) {
		case 0:
			return new Vector3f(m.m00, m.m10, m.m20);
		case 1:
			return new Vector3f(m.m01, m.m11, m.m21);
		default:
			return new Vector3f(m.m02, m.m12, m.m22);
		}
	}

	public Quaternion mult(Quaternion q) {
		return new Quaternion(w * q.x + x * q.w + y * q.z - z * q.y,
				w * q.y - x * q.z + y * q.w + z * q.x,
				w * q.z + x * q.y - y * q.x + z * q.w,
				w * q.w - x * q.x - y * q.y - z * q.z);
	}

	public Quaternion multLocal(Quaternion q) {
		return set(mult(q));
	}

	public Vector3f mult(Vector3f v) {
		return mult(v, null);
	}

	/**
	 * Turns v; the result goes into store (a new vector when null), which may be v itself.
	 */
	public Vector3f mult(Vector3f v, Vector3f store) {
		Quaternion r = mult(new Quaternion(v.x, v.y, v.z, 0)).mult(new Quaternion(-x, -y, -z, w));
		if (store == null) {
			store = new Vector3f();
		}
		return store.set(r.x, r.y, r.z);
	}

	public Quaternion normalize() {
		float l = FastMath.sqrt(x * x + y * y + z * z + w * w);
		return l == 0 ? new Quaternion() : new Quaternion(x / l, y / l, z / l, w / l);
	}

	/**
	 * Spherical interpolation from q1 (t = 0) to q2 (t = 1) along the shorter arc, into this.
	 */
	public Quaternion slerp(Quaternion q1, Quaternion q2, float t) {
		float dot = q1.x * q2.x + q1.y * q2.y + q1.z * q2.z + q1.w * q2.w;
		float sign = dot < 0 ? -1f : 1f;
		dot *= sign;
		float a = 1f - t;
		float b = t * sign;
		if (dot < 0.9995f) {
			float theta = FastMath.acos(dot);
			float s = FastMath.sin(theta);
			a = FastMath.sin((1f - t) * theta) / s;
			b = FastMath.sin(t * theta) / s * sign;
		}
		x = a * q1.x + b * q2.x;
		y = a * q1.y + b * q2.y;
		z = a * q1.z + b * q2.z;
		w = a * q1.w + b * q2.w;
		return set(normalize());
	}

	public boolean equals(Object o) {
		if (!(o instanceof Quaternion)) {
			return false;
		}
		Quaternion q = (Quaternion) o;
		return x == q.x && y == q.y && z == q.z && w == q.w;
	}

	public int hashCode() {
		return new Vector3f(x, y, z).hashCode() * 31 + Float.floatToIntBits(w);
	}

	public String toString() {
		return "com.jme.math.Quaternion: [x=" + x + " y=" + y + " z=" + z + " w=" + w + "]";
	}
}
