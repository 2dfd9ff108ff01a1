/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.lod.AreaClodMesh (no registry serves that
 * version): a mesh drawn from another mesh's buffers. Nothing is drawn here, so it never reduces
 * its triangles; the triangles-per-pixel setting is only kept.
 */
package com.jme.scene.lod;

import com.jme.scene.TriMesh;

public class AreaClodMesh extends TriMesh {
	private float trisPerPixel;

	/**
	 * records (collapse records; the project passes null) are not used.
	 */
	public AreaClodMesh(String name, TriMesh data, Object records) {
		super(name, data.getBatch(0).getVertexBuffer(), data.getBatch(0).getIndexBuffer());
	}

	public void setTrisPerPixel(float trisPerPixel) {
		this.trisPerPixel = trisPerPixel;
	}
}
