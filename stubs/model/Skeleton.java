/*
 * Stand-in for the MD5 model library's model.Skeleton (a jMonkeyEngine 1.0 add-on no registry
 * serves): the joints' names and parents, in file order, and the bind pose. A joint's parent comes
 * before it.
 */
package model;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

public class Skeleton {
	private final String[] jointNames;
	private final int[] parents;
	private final SkeletalKeyFrame bindFrame;

	/**
	 * parents[i] is -1 for a root, else an index below i; bindFrame is relative to the parents.
	 */
	public Skeleton(String[] jointNames, int[] parents, SkeletalKeyFrame bindFrame) {
		this.jointNames = jointNames.clone();
		this.parents = parents.clone();
		this.bindFrame = bindFrame;
	}

	/**
	 * A copy of the names, in file order.
	 */
	public String[] getJointNames() {
		return jointNames.clone();
	}

	/**
	 * A copy of the parent indices, -1 for a root.
	 */
	public int[] getParents() {
		return parents.clone();
	}

	public int getParent(int joint) {
		return parents[joint];
	}

	/**
	 * The bind pose itself (not a copy), relative to the parents.
	 */
	public SkeletalKeyFrame getBindFrame() {
		return bindFrame;
	}

	/**
	 * Composes a parent-relative pose into model space: rotation = parent's · own, position =
	 * parent's position + parent's rotation · own. The pose is only read.
	 */
	public void toModelSpace(SkeletalKeyFrame pose, Vector3f[] positionStore, Quaternion[] rotationStore) {
		for (int i = 0; i < parents.length; i++) {
			int p = parents[i];
			if (p < 0) {
				positionStore[i] = new Vector3f(pose.positions[i]);
				rotationStore[i] = new Quaternion(pose.rotations[i]);
			} else {
				rotationStore[i] = rotationStore[p].mult(pose.rotations[i]);
				positionStore[i] = rotationStore[p].mult(pose.positions[i]).addLocal(positionStore[p]);
			}
		}
	}
}
