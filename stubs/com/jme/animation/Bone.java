/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.animation.Bone (no registry serves that version): a
 * node of a skeleton with its bind matrix.
 */
package com.jme.animation;

import com.jme.math.Matrix4f;
import com.jme.scene.Node;

public class Bone extends Node {
	private Matrix4f bindMatrix = new Matrix4f();

	public Bone(String name) {
		super(name);
	}

	public Matrix4f getBindMatrix() {
		return bindMatrix;
	}

	public void setBindMatrix(Matrix4f bindMatrix) {
		this.bindMatrix = bindMatrix;
	}
}
