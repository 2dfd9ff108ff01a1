/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.TriMesh (no registry serves that version): a
 * geometry of triangles, one batch of vertices (x y z per vertex) and indices (three a triangle).
 */
package com.jme.scene;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.scene.batch.GeomBatch;

public class TriMesh extends Geometry {

	public TriMesh(String name) {
		super(name);
		addBatch(new GeomBatch());
	}

	public TriMesh(String name, FloatBuffer vertices, IntBuffer indices) {
		this(name);
		reconstruct(vertices, indices);
	}

	public void reconstruct(FloatBuffer vertices, IntBuffer indices) {
		getBatch(0).setVertexBuffer(vertices);
		getBatch(0).setIndexBuffer(indices);
	}
}
