/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.math.Matrix3f (no registry serves that version): a
 * 3x3 matrix, identity when new; mRC is row R, column C.
 */
package com.jme.math;

public class Matrix3f {
	public float m00 = 1, m01, m02;
	public float m10, m11 = 1, m12;
	public float m20, m21, m22 = 1;

	/**
	 * Nine values, row by row.
	 */
	public Matrix3f set(float[] v) {
		m00 = v[0];
		m01 = v[1];
		m02 = v[2];
		m10 = v[3];
		m11 = v[4];
		m12 = v[5];
		m20 = v[6];
		m21 = v[7];
		m22 = v[8];
		return this;
	}

	public String toString() {
		return "com.jme.math.Matrix3f\n[\n " + m00 + "  " + m01 + "  " + m02 + " \n " + m10 + "  " + m11 + "  "
				+ m12 + " \n " + m20 + "  " + m21 + "  " + m22 + " \n]";
	}
}
