/*
 * Stand-in for the MD5 model library's model.SkeletalModel (a jMonkeyEngine 1.0 add-on no
 * registry serves): a skeleton, meshes in the bind pose and the joint weights that skin them.
 */
package model;

import java.nio.FloatBuffer;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;

public class SkeletalModel implements Model {
	private final Skeleton skeleton;
	private final TriMesh[] meshes;
	private final Skin[] skins;

	/**
	 * skins[i] holds the weights of meshes[i].
	 */
	public SkeletalModel(Skeleton skeleton, TriMesh[] meshes, Skin[] skins) {
		this.skeleton = skeleton;
		this.meshes = meshes;
		this.skins = skins;
	}

	public Skeleton getSkeleton() {
		return skeleton;
	}

	/**
	 * The meshes in the bind pose, shared with every caller.
	 */
	public TriMesh[] getMeshes() {
		return meshes;
	}

	public Skin getSkin(int mesh) {
		return skins[mesh];
	}

	/**
	 * The skeleton's bind frame itself.
	 */
	public SkeletalKeyFrame getBindSkeletal() {
		return skeleton.getBindFrame();
	}

	/**
	 * The weights of one mesh: vertex v uses weights start[v] .. start[v] + count[v] - 1, each a
	 * joint, a bias and an offset in that joint's space.
	 */
	public static class Skin {
		private final int[] start;
		private final int[] count;
		private final int[] joint;
		private final float[] bias;
		private final Vector3f[] offset;

		public Skin(int[] start, int[] count, int[] joint, float[] bias, Vector3f[] offset) {
			this.start = start;
			this.count = count;
			this.joint = joint;
			this.bias = bias;
			this.offset = offset;
		}

		public int getVertexCount() {
			return start.length;
		}

		/**
		 * Writes each vertex, the sum of bias · (joint rotation · offset + joint position) over
		 * its weights, into store (x y z per vertex) for joints given in model space.
		 */
		public void apply(Vector3f[] jointPositions, Quaternion[] jointRotations, FloatBuffer store) {
			Vector3f v = new Vector3f();
			Vector3f w = new Vector3f();
			for (int i = 0; i < start.length; i++) {
				v.set(0, 0, 0);
				for (int k = start[i]; k < start[i] + count[i]; k++) {
					jointRotations[joint[k]].mult(offset[k], w);
					v.addLocal(w.addLocal(jointPositions[joint[k]]).multLocal(bias[k]));
				}
				store.put(i * 3, v.x);
				store.put(i * 3 + 1, v.y);
				store.put(i * 3 + 2, v.z);
			}
		}
	}
}
