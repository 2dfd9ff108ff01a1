/*
 * Stand-in for the MD5 model library's model.animation.Animation (a jMonkeyEngine 1.0 add-on no
 * registry serves): the base of the animations an AnimationController plays.
 */
package model.animation;

import model.SkeletalKeyFrame;

public abstract class Animation {

	/**
	 * Time of the first key frame, 0 when there is none.
	 */
	abstract float getStartTime();

	/**
	 * Time of the last key frame, 0 when there is none.
	 */
	abstract float getEndTime();

	/**
	 * A new pose at that time (within the key times), or null when there is nothing to show.
	 */
	abstract SkeletalKeyFrame getFrame(float time);
}
