/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.batch.GeomBatch (no registry serves that
 * version): the vertex and index buffers of a geometry.
 */
package com.jme.scene.batch;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GeomBatch {
	private FloatBuffer vertexBuffer;
	private IntBuffer indexBuffer;

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public void setVertexBuffer(FloatBuffer vertexBuffer) {
		this.vertexBuffer = vertexBuffer;
	}

	public IntBuffer getIndexBuffer() {
		return indexBuffer;
	}

	public void setIndexBuffer(IntBuffer indexBuffer) {
		this.indexBuffer = indexBuffer;
	}

	public int getVertexCount() {
		return vertexBuffer == null ? 0 : vertexBuffer.limit() / 3;
	}
}
