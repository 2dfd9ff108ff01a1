/*
 * Stand-in for the MD5 model library's model.animation.AnimationAnimator (a jMonkeyEngine 1.0
 * add-on no registry serves): plays one animation for an AnimationController, keeping its own
 * time. Cycle type 0 repeats from the start, 1 runs back and forth between the first and last key
 * times; any other holds the last key. Fading and the interpolation threshold are kept only: a new
 * animation shows at once.
 */
package model.animation;

import model.SkeletalKeyFrame;

public class AnimationAnimator {
	private static final int CYCLE_REPEAT = 0;
	private static final int CYCLE_PING_PONG = 1;

	private final Animation animation;
	private float time;
	private int cycleType;
	private float interpolationThreshold;
	private float fadeTime;

	AnimationAnimator(Animation animation) {
		this.animation = animation;
	}

	public void setInterpolationThreshold(float threshold) {
		interpolationThreshold = threshold;
	}

	/**
	 * Kept only: the animation is at full weight at once.
	 */
	public void fadeIn(float seconds) {
		fadeTime = seconds;
	}

	public void setCycleType(int type) {
		cycleType = type;
	}

	void update(float seconds) {
		time += seconds;
	}

	/**
	 * The animation's pose at this animator's time, mapped by the cycle type.
	 */
	SkeletalKeyFrame getFrame() {
		float start = animation.getStartTime();
		float end = animation.getEndTime();
		float t = time;
		if (cycleType == CYCLE_REPEAT) {
			if (end > 0) {
				t %= end;
			}
		} else if (cycleType == CYCLE_PING_PONG) {
			float length = end - start;
			if (length > 0 && t > start) {
				float u = (t - start) % (2 * length);
				t = u <= length ? start + u : start + 2 * length - u;
			}
		}
		return animation.getFrame(t);
	}
}
