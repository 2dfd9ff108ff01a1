/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.shape.Box (no registry serves that version): an
 * axis-aligned box between two corners, eight shared vertices and twelve triangles facing out.
 */
package com.jme.scene.shape;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;

public class Box extends TriMesh {

	/**
	 * Vertex i has x, y and z from max where bits 1, 2 and 4 of i are set, from min elsewhere.
	 */
	public Box(String name, Vector3f min, Vector3f max) {
		super(name);
		float[] lo = { min.x, min.y, min.z };
		float[] hi = { max.x, max.y, max.z };
		float[] vertices = new float[24];
		for (int i = 0; i < 8; i++) {
			for (int axis = 0; axis < 3; axis++) {
				vertices[i * 3 + axis] = (i & (1 << axis)) != 0 ? hi[axis] : lo[axis];
			}
		}
		int[] indices = new int[36];
		int n = 0;
		for (int axis = 0; axis < 3; axis++) {
			for (int side = 0; side < 2; side++) {
				// u × v points along the face's outward normal, so u, v order is counterclockwise.
				int u = (axis + (side == 1 ? 1 : 2)) % 3;
				int v = (axis + (side == 1 ? 2 : 1)) % 3;
				int base = side << axis;
				int[] corner = { base, base | 1 << u, base | 1 << u | 1 << v, base | 1 << v };
				int[] order = { 0, 1, 2, 0, 2, 3 };
				for (int k : order) {
					indices[n++] = corner[k];
				}
			}
		}
		reconstruct(FloatBuffer.wrap(vertices), IntBuffer.wrap(indices));
	}
}
