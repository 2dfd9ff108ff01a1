/*
 * Declares the pose state of one bone. That state is a rotation, per-axis angles and positions
 * each paired with minimum and maximum bounds, enabled, lock and root flags, key and label names,
 * and a sync target with integer mirror factors per axis. Only the contract is fixed here. How the
 * angles relate to getRotation, and whether bounds are enforced, is left to implementations.
 */
package bone;

import com.jme.math.Quaternion;

public interface BonePoseInfo {
	public Quaternion getRotation();

	public boolean isEnabled();

	public void setEnabled(boolean enabled);

	// キーの名前
	public String getKeyName();

	public void setKeyName(String keyName);

	public String getLabelName();

	public void setLabelName(String labelName);

	public boolean isLock();

	public void setLock(boolean lock);
	public float getAngleX();

	public void setAngleX(float angleX);

	public float getAngleY();

	public void setAngleY(float angleY);

	public float getAngleZ();

	public void setAngleZ(float angleZ);

	public boolean isRoot();

	public void setRoot(boolean root);

	public float getMaxAngleX();

	public void setMaxAngleX(float maxAngleX);

	public float getMaxAngleY();

	public void setMaxAngleY(float maxAngleY);

	public float getMaxAngleZ();

	public void setMaxAngleZ(float maxAngleZ);

	public float getMinAngleX();

	public void setMinAngleX(float minAngleX);

	public float getMinAngleY();

	public void setMinAngleY(float minAngleY);

	public float getMinAngleZ();

	public void setMinAngleZ(float minAngleZ);

	// 座標
	public float getPositionX();

	public void setPositionX(float positionX);

	public float getPositionY();

	public void setPositionY(float positionY);

	public float getPositionZ();

	public void setPositionZ(float positionZ);

	public float getMaxPositionX();

	public void setMaxPositionX(float maxPositionX);

	public float getMaxPositionY();

	public void setMaxPositionY(float maxPositionY);

	public float getMaxPositionZ();

	public void setMaxPositionZ(float maxPositionZ);

	public float getMinPositionX();

	public void setMinPositionX(float minPositionX);

	public float getMinPositionY();

	public void setMinPositionY(float minPositionY);

	public float getMinPositionZ();

	public void setMinPositionZ(float minPositionZ);

	public void random();

	// 座標、回転について範囲指定をできるようにする
	public void random(float angleX, float angleY, float angleZ,
			float angleAmount);

	// ミラーコピーの係数を取得
	public int getSyncMirrorX();

	public int getSyncMirrorY();

	public int getSyncMirrorZ();

	/**
	 * The sync target is itself a BonePoseInfo, so targets can link bones to one another; the
	 * mirror factors are ints, unlike the float angles.
	 */
	public BonePoseInfo getSyncTarget();

	public void setSyncMirrorX(int syncMirrorX);

	public void setSyncMirrorY(int syncMirrorY);

	public void setSyncMirrorZ(int syncMirrorZ);

	public void setSyncTarget(BonePoseInfo syncTarget);
}
