/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.shape.Dome (no registry serves that version): a
 * hemisphere of the given radius over the XZ plane, Y up, its triangles facing out.
 */
package com.jme.scene.shape;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.math.FastMath;
import com.jme.scene.TriMesh;

public class Dome extends TriMesh {

	/**
	 * planes rings of radialSamples vertices, the first on the rim (y = 0) and the others at equal
	 * steps of latitude, then one vertex at the top (0, radius, 0).
	 */
	public Dome(String name, int planes, int radialSamples, float radius) {
		super(name);
		int n = radialSamples;
		float[] vertices = new float[(planes * n + 1) * 3];
		int p = 0;
		for (int i = 0; i < planes; i++) {
			float latitude = FastMath.HALF_PI * i / planes;
			float ring = radius * FastMath.cos(latitude);
			float y = radius * FastMath.sin(latitude);
			for (int j = 0; j < n; j++) {
				float angle = FastMath.TWO_PI * j / n;
				vertices[p++] = ring * FastMath.cos(angle);
				vertices[p++] = y;
				vertices[p++] = ring * FastMath.sin(angle);
			}
		}
		vertices[p + 1] = radius;
		int top = planes * n;
		int[] indices = new int[((planes - 1) * 2 + 1) * n * 3];
		int k = 0;
		for (int i = 0; i < planes; i++) {
			for (int j = 0; j < n; j++) {
				int a = i * n + j;
				int b = i * n + (j + 1) % n;
				if (i + 1 < planes) {
					int c = b + n;
					int d = a + n;
					indices[k++] = a;
					indices[k++] = c;
					indices[k++] = b;
					indices[k++] = a;
					indices[k++] = d;
					indices[k++] = c;
				} else {
					indices[k++] = a;
					indices[k++] = top;
					indices[k++] = b;
				}
			}
		}
		reconstruct(FloatBuffer.wrap(vertices), IntBuffer.wrap(indices));
	}
}
