/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.bounding.BoundingBox (no registry serves that
 * version): an axis-aligned box, a centre and half extents.
 */
package com.jme.bounding;

import java.util.List;

import com.jme.math.Ray;
import com.jme.math.Vector3f;

/**
 * Axis-aligned box as a centre and half extents. mergeLocal and the volume test cast their
 * argument to BoundingBox, so any other volume throws ClassCastException in this stub, unlike
 * jMonkeyEngine, which also handles spheres and oriented boxes.
 */
public class BoundingBox extends BoundingVolume {
	public Vector3f center = new Vector3f();
	public float xExtent;
	public float yExtent;
	public float zExtent;

	public BoundingBox() {
	}

	public BoundingBox(Vector3f center, float x, float y, float z) {
		this.center.set(center);
		xExtent = x;
		yExtent = y;
		zExtent = z;
	}

	public void computeFromPoints(List<Vector3f> points) {
		if (points.isEmpty()) {
			return;
		}
		Vector3f min = points.get(0).clone();
		Vector3f max = points.get(0).clone();
		for (Vector3f p : points) {
			min.set(Math.min(min.x, p.x), Math.min(min.y, p.y), Math.min(min.z, p.z));
			max.set(Math.max(max.x, p.x), Math.max(max.y, p.y), Math.max(max.z, p.z));
		}
		setMinMax(min, max);
	}

	private void setMinMax(Vector3f min, Vector3f max) {
		center.set(min.add(max).multLocal(0.5f));
		xExtent = (max.x - min.x) / 2f;
		yExtent = (max.y - min.y) / 2f;
		zExtent = (max.z - min.z) / 2f;
	}

	/**
	 * Ignores store and always makes a new box, unlike jMonkeyEngine, which fills a box passed in.
	 */
	public BoundingVolume clone(BoundingVolume store) {
		return new BoundingBox(center, xExtent, yExtent, zExtent);
	}

	public BoundingVolume mergeLocal(BoundingVolume volume) {
		BoundingBox b = (BoundingBox) volume;
		setMinMax(new Vector3f(Math.min(min(0), b.min(0)), Math.min(min(1), b.min(1)), Math.min(min(2), b.min(2))),
				new Vector3f(Math.max(max(0), b.max(0)), Math.max(max(1), b.max(1)), Math.max(max(2), b.max(2))));
		return this;
	}

	private float extent(int axis) {
		return axis == 0 ? xExtent : axis == 1 ? yExtent : zExtent;
	}

	private float centre(int axis) {
		return axis == 0 ? center.x : axis == 1 ? center.y : center.z;
	}

	private float min(int axis) {
		return centre(axis) - extent(axis);
	}

	private float max(int axis) {
		return centre(axis) + extent(axis);
	}

	public boolean intersects(BoundingVolume volume) {
		BoundingBox b = (BoundingBox) volume;
		for (int axis = 0; axis < 3; axis++) {
			if (max(axis) < b.min(axis) || b.max(axis) < min(axis)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Slab test: the ray, from its origin on, passes through the box.
	 */
	public boolean intersects(Ray ray) {
		float near = 0;
		float far = Float.POSITIVE_INFINITY;
		float[] origin = { ray.origin.x, ray.origin.y, ray.origin.z };
		float[] dir = { ray.direction.x, ray.direction.y, ray.direction.z };
		for (int axis = 0; axis < 3; axis++) {
			if (dir[axis] == 0) {
				if (origin[axis] < min(axis) || origin[axis] > max(axis)) {
					return false;
				}
				continue;
			}
			float t1 = (min(axis) - origin[axis]) / dir[axis];
			float t2 = (max(axis) - origin[axis]) / dir[axis];
			near = Math.max(near, Math.min(t1, t2));
			far = Math.min(far, Math.max(t1, t2));
		}
		return near <= far;
	}

	public boolean contains(Vector3f point) {
		float[] p = { point.x, point.y, point.z };
		for (int axis = 0; axis < 3; axis++) {
			if (p[axis] < min(axis) || p[axis] > max(axis)) {
				return false;
			}
		}
		return true;
	}

	public float distanceTo(Vector3f point) {
		return center.distance(point);
	}

	public String toString() {
		return "com.jme.bounding.BoundingBox [Center: " + center + "  xExtent: " + xExtent + "  yExtent: " + yExtent
				+ "  zExtent: " + zExtent + "]";
	}
}
