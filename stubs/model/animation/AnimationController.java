/*
 * Stand-in for the MD5 model library's model.animation.AnimationController (a jMonkeyEngine 1.0
 * add-on no registry serves): the animators of one SkeletalModelInstance. Each update advances
 * them all and skins the instance to the pose of the last one added.
 */
package model.animation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jme.scene.Controller;

import model.SkeletalKeyFrame;
import model.SkeletalModelInstance;

public class AnimationController extends Controller {
	private final SkeletalModelInstance instance;
	private final List<AnimationAnimator> animators = new CopyOnWriteArrayList<AnimationAnimator>();

	public AnimationController(SkeletalModelInstance instance) {
		this.instance = instance;
	}

	/**
	 * Appends a new animator, at time 0, for the animation.
	 */
	public AnimationAnimator addAnimation(Animation animation) {
		AnimationAnimator animator = new AnimationAnimator(animation);
		animators.add(animator);
		return animator;
	}

	/**
	 * Removes the animator at that index; an index with none is ignored.
	 */
	public void removeAnimator(int index) {
		if (index >= 0 && index < animators.size()) {
			animators.remove(index);
		}
	}

	/**
	 * Advances every animator by the seconds, then poses the instance; without animators it keeps
	 * its pose.
	 */
	public void update(float seconds) {
		AnimationAnimator last = null;
		for (AnimationAnimator animator : animators) {
			animator.update(seconds);
			last = animator;
		}
		if (last != null) {
			SkeletalKeyFrame frame = last.getFrame();
			if (frame != null) {
				instance.applyPose(frame);
			}
		}
	}
}
