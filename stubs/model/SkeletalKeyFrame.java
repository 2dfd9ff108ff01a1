/*
 * Stand-in for the MD5 model library's model.SkeletalKeyFrame (a jMonkeyEngine 1.0 add-on no
 * registry serves): one pose of a skeleton at a time, each joint's position and rotation relative
 * to its parent joint.
 */
package model;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

public class SkeletalKeyFrame {
	/** One per joint, in the parent joint's space. */
	public Vector3f[] positions;
	/** One per joint, relative to the parent joint's rotation. */
	public Quaternion[] rotations;
	/** Seconds from the start of the animation. */
	public float time;
}
