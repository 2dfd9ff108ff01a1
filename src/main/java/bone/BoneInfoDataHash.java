/*
 * Reads per-bone settings from a flat string map whose keys are the bone name plus a suffix, such
 * as "arm_rotX_min" from getMinRotKey("arm", X). The static key builders define that naming
 * scheme, and the instance getters look the keys up. Flags count as true only for "1", and numbers
 * are returned as ints. An absent key gives a caller-supplied or fixed default.
 */
package bone;

import java.util.Map;

public class BoneInfoDataHash {
	public final static String X = "X"; //$NON-NLS-1$
	public final static String Y = "Y"; //$NON-NLS-1$
	public final static String Z = "Z"; //$NON-NLS-1$
	private Map<String, String> map;

	public boolean isLocked(String boneName) {
		// Only the exact string "1" counts as set; a missing key, "true" or "0" all give false.
		String s = map.get(getLockKey(boneName));
		if (s != null && s.equals("1"))//$NON-NLS-1$
			return true;
		else
			return false;
	}

	public boolean isDisabled(String boneName) {
		String s = map.get(getDisableKey(boneName));
		if (s != null && s.equals("1"))//$NON-NLS-1$
			return true;
		else
			return false;
	}

	public String getLabelName(String boneName) {
		return map.get(getLabelKey(boneName));
	}

	public BoneInfoDataHash(Map map) {
		// The given map itself is kept, so later changes by the caller are seen here and clear()
		// empties the caller's map too.
		this.map = map;
	}

	public static String getLockKey(String boneName) {
		return boneName + "_lock"; //$NON-NLS-1$
	}

	public static String getDisableKey(String boneName) {
		return boneName + "_disable"; //$NON-NLS-1$
	}

	public static String getLabelKey(String boneName) {
		return boneName + "_label"; //$NON-NLS-1$
	}

	/**
	 * The axis is expected to be X, Y or Z; the key grows to boneName_rotX_min, distinct from the
	 * plain boneName_rotX that getRotKey builds.
	 */
	public static String getMinRotKey(String boneName, String axis) {
		return boneName + "_rot" + axis + "_min"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static String getMaxRotKey(String boneName, String axis) {
		return boneName + "_rot" + axis + "_max"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static String getRotKey(String boneName, String axis) {
		return boneName + "_rot" + axis; //$NON-NLS-1$
	}

	// ミラーコピー係数の名前
	public static String getSyncMirrorKey(String boneName, String axis) {
		return boneName + "_sync_mirror" + axis; //$NON-NLS-1$
	}

	// コピー先の名前
	public static String getSyncTargetKey(String boneName) {
		return boneName + "_sync_target"; //$NON-NLS-1$
	}

	/**
	 * Returns null when no sync target is stored for the bone.
	 */
	public String getSyncTargetName(String boneName) {
		return map.get(getSyncTargetKey(boneName));
	}

	public int getSyncMirrorX(String boneName) {
		// Defaults to 1 when unset; a stored value is parsed as a float and cast to int, which
		// truncates toward zero, so "-1.0" gives -1 and "0.9" gives 0, while a non-numeric value
		// throws NumberFormatException.
		int value = 1;
		if (map.get(getSyncMirrorKey(boneName, X)) != null)
			value = (int) Float.parseFloat(map.get(getSyncMirrorKey(boneName, X)));
		return value;
	}

	public int getSyncMirrorY(String boneName) {
		int value = 1;
		if (map.get(getSyncMirrorKey(boneName, Y)) != null)
			value = (int) Float.parseFloat(map.get(getSyncMirrorKey(boneName, Y)));
		return value;
	}

	public int getSyncMirrorZ(String boneName) {
		int value = 1;
		if (map.get(getSyncMirrorKey(boneName, Z)) != null)
			value = (int) Float.parseFloat(map.get(getSyncMirrorKey(boneName, Z)));
		return value;
	}

	// 名前から取得
	public int getRotX(String boneName, int defaultValue) {
		// Parsed like the mirror factors, but the fallback is the caller's defaultValue; "45.7"
		// yields 45.
		int value = defaultValue;
		if (map.get(getRotKey(boneName, X)) != null)
			value = (int) Float.parseFloat(map.get(getRotKey(boneName, X)));
		return value;
	}

	public int getRotY(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getRotKey(boneName, Y)) != null)
			value = (int) Float.parseFloat(map.get(getRotKey(boneName, Y)));
		return value;
	}

	public int getRotZ(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getRotKey(boneName, Z)) != null)
			value = (int) Float.parseFloat(map.get(getRotKey(boneName, Z)));
		return value;
	}

	public int getMinRotX(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getMinRotKey(boneName, X)) != null)
			value = (int) Float.parseFloat(map.get(getMinRotKey(boneName, X)));
		return value;
	}

	public int getMinRotY(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getMinRotKey(boneName, Y)) != null)
			value = (int) Float.parseFloat(map.get(getMinRotKey(boneName, Y)));
		return value;
	}

	public int getMinRotZ(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getMinRotKey(boneName, Z)) != null)
			value = (int) Float.parseFloat(map.get(getMinRotKey(boneName, Z)));
		return value;
	}

	public int getMaxRotX(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getMaxRotKey(boneName, X)) != null)
			value = (int) Float.parseFloat(map.get(getMaxRotKey(boneName, X)));
		return value;
	}

	public int getMaxRotY(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getMaxRotKey(boneName, Y)) != null)
			value = (int) Float.parseFloat(map.get(getMaxRotKey(boneName, Y)));
		return value;
	}

	public int getMaxRotZ(String boneName, int defaultValue) {
		int value = defaultValue;
		if (map.get(getMaxRotKey(boneName, Z)) != null)
			value = (int) Float.parseFloat(map.get(getMaxRotKey(boneName, Z)));
		return value;
	}

	public void clear() {
		// BoneInfoを消す
		map.clear();
	}
}
