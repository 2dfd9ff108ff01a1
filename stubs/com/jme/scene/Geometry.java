/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.Geometry (no registry serves that version): a
 * spatial whose data lies in batches. Its bound is computed from the vertices: in its own space by
 * updateModelBound, in world space by updateGeometricState.
 */
package com.jme.scene;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import com.jme.bounding.BoundingVolume;
import com.jme.math.Vector3f;
import com.jme.scene.batch.GeomBatch;

public abstract class Geometry extends Spatial {
	protected List<GeomBatch> batchList = new ArrayList<GeomBatch>();
	protected BoundingVolume modelBound;

	public Geometry(String name) {
		super(name);
	}

	public int getBatchCount() {
		return batchList.size();
	}

	public GeomBatch getBatch(int i) {
		return batchList.get(i);
	}

	public void addBatch(GeomBatch batch) {
		batchList.add(batch);
	}

	public FloatBuffer getVertexBuffer(int batch) {
		return batchList.get(batch).getVertexBuffer();
	}

	public BoundingVolume getModelBound() {
		return modelBound;
	}

	public void setModelBound(BoundingVolume bound) {
		modelBound = bound;
	}

	public void updateModelBound() {
		if (modelBound != null) {
			modelBound.computeFromPoints(points(false));
		}
	}

	protected void updateWorldBound() {
		if (modelBound != null) {
			worldBound = modelBound.clone(null);
			worldBound.computeFromPoints(points(true));
		}
	}

	private List<Vector3f> points(boolean world) {
		List<Vector3f> points = new ArrayList<Vector3f>();
		for (GeomBatch batch : batchList) {
			FloatBuffer b = batch.getVertexBuffer();
			for (int i = 0; b != null && i + 2 < b.limit(); i += 3) {
				Vector3f v = new Vector3f(b.get(i), b.get(i + 1), b.get(i + 2));
				points.add(world ? localToWorld(v, v) : v);
			}
		}
		return points;
	}
}
