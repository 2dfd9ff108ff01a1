/*
 * Stand-in for the MD5 model library's model.SkeletalModelInstance (a jMonkeyEngine 1.0 add-on no
 * registry serves): a node holding its own copy of a model's meshes, new vertex buffers on the
 * model's indices and texture states, posed by its animation controller. It starts in the bind
 * pose. Bones are not drawn, as nothing is.
 */
package model;

import java.nio.FloatBuffer;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.TriMesh;
import com.jme.scene.state.RenderState;

import model.animation.AnimationController;

public class SkeletalModelInstance extends Node {
	private final SkeletalModel model;
	private final TriMesh[] meshes;
	private int skeletonMode;

	public SkeletalModelInstance(SkeletalModel model) {
		super("SkeletalModelInstance");
		this.model = model;
		TriMesh[] source = model.getMeshes();
		meshes = new TriMesh[source.length];
		for (int i = 0; i < source.length; i++) {
			FloatBuffer from = source[i].getVertexBuffer(0);
			FloatBuffer vertices = FloatBuffer.allocate(from.limit());
			for (int k = 0; k < from.limit(); k++) {
				vertices.put(k, from.get(k));
			}
			meshes[i] = new TriMesh(source[i].getName(), vertices, source[i].getBatch(0).getIndexBuffer());
			RenderState texture = source[i].getRenderState(RenderState.RS_TEXTURE);
			if (texture != null) {
				meshes[i].setRenderState(texture);
			}
			attachChild(meshes[i]);
		}
	}

	/**
	 * A new controller, attached to this node so that updateGeometricState runs it.
	 */
	public AnimationController addAnimationController() {
		AnimationController controller = new AnimationController(this);
		addController(controller);
		return controller;
	}

	/**
	 * Kept only: bones are never drawn.
	 */
	public void setSkeletonMode(int mode) {
		skeletonMode = mode;
	}

	/**
	 * Skins this instance's meshes to a parent-relative pose, which is only read.
	 */
	public void applyPose(SkeletalKeyFrame pose) {
		Skeleton skeleton = model.getSkeleton();
		int n = skeleton.getParents().length;
		Vector3f[] positions = new Vector3f[n];
		Quaternion[] rotations = new Quaternion[n];
		skeleton.toModelSpace(pose, positions, rotations);
		for (int i = 0; i < meshes.length; i++) {
			model.getSkin(i).apply(positions, rotations, meshes[i].getVertexBuffer(0));
		}
	}
}
