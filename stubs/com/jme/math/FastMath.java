/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.math.FastMath (no registry serves that version):
 * the constants and float helpers the project calls, on java.lang.Math.
 */
package com.jme.math;

public final class FastMath {
	public static final float PI = (float) Math.PI;
	public static final float TWO_PI = PI * 2f;
	public static final float HALF_PI = PI / 2f;
	public static final float DEG_TO_RAD = PI / 180f;
	public static final float RAD_TO_DEG = 180f / PI;
	public static final float FLT_EPSILON = 1.1920928955078125E-7f;

	private FastMath() {
	}

	public static float sin(float v) {
		return (float) Math.sin(v);
	}

	public static float cos(float v) {
		return (float) Math.cos(v);
	}

	public static float atan(float v) {
		return (float) Math.atan(v);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float asin(float v) {
		return (float) Math.asin(Math.max(-1f, Math.min(1f, v)));
	}

	public static float acos(float v) {
		return (float) Math.acos(Math.max(-1f, Math.min(1f, v)));
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	public static float abs(float v) {
		return Math.abs(v);
	}
}
