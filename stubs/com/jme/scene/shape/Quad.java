/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.shape.Quad (no registry serves that version): a
 * rectangle of width by height in the XY plane, centred on the origin, as two triangles.
 */
package com.jme.scene.shape;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.scene.TriMesh;

public class Quad extends TriMesh {

	public Quad(String name, float width, float height) {
		super(name);
		float w = width / 2f;
		float h = height / 2f;
		reconstruct(FloatBuffer.wrap(new float[] { -w, h, 0, -w, -h, 0, w, -h, 0, w, h, 0 }),
				IntBuffer.wrap(new int[] { 0, 1, 2, 0, 2, 3 }));
	}
}
