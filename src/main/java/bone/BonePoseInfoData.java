/*
 * Holds one bone's editable pose: key and label names, enable and lock flags, X/Y/Z angles and
 * positions with their limits, and a link to a second BonePoseInfo with one mirror factor per
 * axis. The setters store values as given, and only the two random methods read the limits. The
 * sync target and mirrors are only stored here; BonePoseInfoPanel reads them when it copies an
 * angle across.
 */
package bone;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;

/**
 * Plain BonePoseInfo. Angles are in degrees, limited to -180..180 per axis at first; positions
 * use the same limits.
 */
public class BonePoseInfoData implements BonePoseInfo {
	/**
	 * New data starts enabled and unlocked, with angles and positions at zero.
	 */
	private boolean enabled = true;
	private String keyName;
	private String labelName;
	private boolean lock;
	private boolean root;

	private float angleX;
	private float angleY;
	private float angleZ;
	/**
	 * The setters do not check that a minimum stays below its maximum; randomBetween with min
	 * above max still returns a value between the two.
	 */
	private float minAngleX = -180;
	private float minAngleY = -180;
	private float minAngleZ = -180;
	private float maxAngleX = 180;
	private float maxAngleY = 180;
	private float maxAngleZ = 180;

	private float positionX;
	private float positionY;
	private float positionZ;
	private float minPositionX = -180;
	private float minPositionY = -180;
	private float minPositionZ = -180;
	private float maxPositionX = 180;
	private float maxPositionY = 180;
	private float maxPositionZ = 180;

	/**
	 * Null until set, meaning no bone takes a copy of this bone's angle edits.
	 */
	private BonePoseInfo syncTarget;
	/**
	 * Each factor multiplies the angle copied to syncTarget: 1 copies it as is, -1 flips the sign
	 * (-40 becomes 40), and 0 gives 0.
	 */
	private int syncMirrorX = 1;
	private int syncMirrorY = 1;
	private int syncMirrorZ = 1;

	/**
	 * Only root is chosen here; every other field keeps its declared default.
	 */
	public BonePoseInfoData(boolean root) {
		this.root = root;
	}

	/**
	 * A new quaternion from the X/Y/Z angles, converted from degrees to radians.
	 */
	public Quaternion getRotation() {
		// A fresh quaternion is built on each call, so callers may change it without touching this
		// data. For example, angleZ of -30 gives about -0.524 radians about Z, with X and Y at 0.
		Quaternion q = new Quaternion();
		q.fromAngles(angleX * FastMath.DEG_TO_RAD, angleY * FastMath.DEG_TO_RAD,
				angleZ * FastMath.DEG_TO_RAD);
		return q;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public boolean isLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public float getAngleX() {
		return angleX;
	}

	public void setAngleX(float angleX) {
		this.angleX = angleX;
	}

	public float getAngleY() {
		return angleY;
	}

	public void setAngleY(float angleY) {
		this.angleY = angleY;
	}

	public float getAngleZ() {
		return angleZ;
	}

	public void setAngleZ(float angleZ) {
		this.angleZ = angleZ;
	}

	public boolean isRoot() {
		return root;
	}

	public void setRoot(boolean root) {
		this.root = root;
	}

	public float getMaxAngleX() {
		return maxAngleX;
	}

	public void setMaxAngleX(float maxAngleX) {
		this.maxAngleX = maxAngleX;
	}

	public float getMaxAngleY() {
		return maxAngleY;
	}

	public void setMaxAngleY(float maxAngleY) {
		this.maxAngleY = maxAngleY;
	}

	public float getMaxAngleZ() {
		return maxAngleZ;
	}

	public void setMaxAngleZ(float maxAngleZ) {
		this.maxAngleZ = maxAngleZ;
	}

	public float getMinAngleX() {
		return minAngleX;
	}

	public void setMinAngleX(float minAngleX) {
		this.minAngleX = minAngleX;
	}

	public float getMinAngleY() {
		return minAngleY;
	}

	public void setMinAngleY(float minAngleY) {
		this.minAngleY = minAngleY;
	}

	public float getMinAngleZ() {
		return minAngleZ;
	}

	public void setMinAngleZ(float minAngleZ) {
		this.minAngleZ = minAngleZ;
	}

	public float getPositionX() {
		return positionX;
	}

	public void setPositionX(float positionX) {
		this.positionX = positionX;
	}

	public float getPositionY() {
		return positionY;
	}

	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}

	public float getPositionZ() {
		return positionZ;
	}

	public void setPositionZ(float positionZ) {
		this.positionZ = positionZ;
	}

	public float getMaxPositionX() {
		return maxPositionX;
	}

	public void setMaxPositionX(float maxPositionX) {
		this.maxPositionX = maxPositionX;
	}

	public float getMaxPositionY() {
		return maxPositionY;
	}

	public void setMaxPositionY(float maxPositionY) {
		this.maxPositionY = maxPositionY;
	}

	public float getMaxPositionZ() {
		return maxPositionZ;
	}

	public void setMaxPositionZ(float maxPositionZ) {
		this.maxPositionZ = maxPositionZ;
	}

	public float getMinPositionX() {
		return minPositionX;
	}

	public void setMinPositionX(float minPositionX) {
		this.minPositionX = minPositionX;
	}

	public float getMinPositionY() {
		return minPositionY;
	}

	public void setMinPositionY(float minPositionY) {
		this.minPositionY = minPositionY;
	}

	public float getMinPositionZ() {
		return minPositionZ;
	}

	public void setMinPositionZ(float minPositionZ) {
		this.minPositionZ = minPositionZ;
	}

	/**
	 * Each angle becomes a uniform value within its min..max limits.
	 */
	public void random() {
		// Each axis draws its own Math.random, so the three angles are independent, and positions
		// are left alone. With limits -90..90 and a draw of 0.25, the angle becomes -90 + 0.25 ×
		// 180 = -45.
		angleX = randomBetween(minAngleX, maxAngleX);
		angleY = randomBetween(minAngleY, maxAngleY);
		angleZ = randomBetween(minAngleZ, maxAngleZ);
	}

	/**
	 * Each axis moves from its centre toward a random angle within the limits by angleAmount:
	 * 0 gives the centre, 1 a plain random angle.
	 */
	public void random(float angleX, float angleY, float angleZ,
			float angleAmount) {
		// The passed angles are the base, not the current fields. An argument of 10, an amount of
		// 0.5 and a draw of 50 give 10 + 0.5 × (50 − 10) = 30. Amounts outside 0..1 step past
		// either end, so the result can leave the limits.
		this.angleX = angleX + angleAmount
				* (randomBetween(minAngleX, maxAngleX) - angleX);
		this.angleY = angleY + angleAmount
				* (randomBetween(minAngleY, maxAngleY) - angleY);
		this.angleZ = angleZ + angleAmount
				* (randomBetween(minAngleZ, maxAngleZ) - angleZ);
	}

	private static float randomBetween(float min, float max) {
		// Math.random lies in [0, 1), so the result lies in [min, max) and never reaches max;
		// equal limits give exactly that value.
		return min + (float) Math.random() * (max - min);
	}

	public int getSyncMirrorX() {
		return syncMirrorX;
	}

	public int getSyncMirrorY() {
		return syncMirrorY;
	}

	public int getSyncMirrorZ() {
		return syncMirrorZ;
	}

	public BonePoseInfo getSyncTarget() {
		return syncTarget;
	}

	public void setSyncMirrorX(int syncMirrorX) {
		this.syncMirrorX = syncMirrorX;
	}

	public void setSyncMirrorY(int syncMirrorY) {
		this.syncMirrorY = syncMirrorY;
	}

	public void setSyncMirrorZ(int syncMirrorZ) {
		this.syncMirrorZ = syncMirrorZ;
	}

	public void setSyncTarget(BonePoseInfo syncTarget) {
		this.syncTarget = syncTarget;
	}
}
