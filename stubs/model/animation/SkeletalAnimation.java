/*
 * Stand-in for the MD5 model library's model.animation.SkeletalAnimation (a jMonkeyEngine 1.0
 * add-on no registry serves): key frames of a skeleton in the order added, at their own times. A
 * joint whose bit is set in the supplied sets takes its value from the key frames, any other from
 * the base frame (the skeleton's bind frame when there is none). Frames are only read.
 */
package model.animation;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

import model.SkeletalKeyFrame;
import model.Skeleton;

public class SkeletalAnimation extends Animation {
	private Skeleton skeleton;
	private SkeletalKeyFrame baseFrame;
	private final List<SkeletalKeyFrame> keyFrames = new ArrayList<SkeletalKeyFrame>();
	private final BitSet suppliedPositions = new BitSet();
	private final BitSet suppliedRotations = new BitSet();

	public void setSkeleton(Skeleton skeleton) {
		this.skeleton = skeleton;
	}

	public void setBaseFrame(SkeletalKeyFrame baseFrame) {
		this.baseFrame = baseFrame;
	}

	/**
	 * Appends the frame, kept (not copied) at its time field.
	 */
	public void addKeyFrame(SkeletalKeyFrame frame) {
		keyFrames.add(frame);
	}

	/**
	 * The live set: joints whose position comes from the key frames.
	 */
	public BitSet getSuppliedPositions() {
		return suppliedPositions;
	}

	/**
	 * The live set: joints whose rotation comes from the key frames.
	 */
	public BitSet getSuppliedRotations() {
		return suppliedRotations;
	}

	float getStartTime() {
		return keyFrames.isEmpty() ? 0 : keyFrames.get(0).time;
	}

	float getEndTime() {
		return keyFrames.isEmpty() ? 0 : keyFrames.get(keyFrames.size() - 1).time;
	}

	/**
	 * Positions linear and rotations slerped between the last key at or before the time and the
	 * next; the first key before the first key time, the last after the last.
	 */
	SkeletalKeyFrame getFrame(float time) {
		SkeletalKeyFrame base = baseFrame != null ? baseFrame : skeleton != null ? skeleton.getBindFrame() : null;
		if (keyFrames.isEmpty()) {
			return base;
		}
		int k = 0;
		while (k + 1 < keyFrames.size() && keyFrames.get(k + 1).time <= time) {
			k++;
		}
		SkeletalKeyFrame a = keyFrames.get(k);
		SkeletalKeyFrame b = a;
		float f = 0;
		if (k + 1 < keyFrames.size() && time > a.time) {
			b = keyFrames.get(k + 1);
			f = (time - a.time) / (b.time - a.time);
		}
		if (base == null) {
			base = a;
		}
		int n = base.positions.length;
		SkeletalKeyFrame frame = new SkeletalKeyFrame();
		frame.time = time;
		frame.positions = new Vector3f[n];
		frame.rotations = new Quaternion[n];
		for (int j = 0; j < n; j++) {
			frame.positions[j] = suppliedPositions.get(j) ? a.positions[j].interpolate(b.positions[j], f)
					: new Vector3f(base.positions[j]);
			frame.rotations[j] = suppliedRotations.get(j) ? new Quaternion().slerp(a.rotations[j], b.rotations[j], f)
					: new Quaternion(base.rotations[j]);
		}
		return frame;
	}
}
