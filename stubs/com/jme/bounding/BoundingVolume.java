/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.bounding.BoundingVolume (no registry serves that
 * version): a volume around points, tested against volumes, rays and points.
 */
package com.jme.bounding;

import java.util.List;

import com.jme.math.Ray;
import com.jme.math.Vector3f;

public abstract class BoundingVolume {

	public abstract void computeFromPoints(List<Vector3f> points);

	public abstract BoundingVolume clone(BoundingVolume store);

	public abstract BoundingVolume mergeLocal(BoundingVolume volume);

	public abstract boolean intersects(BoundingVolume volume);

	public abstract boolean intersects(Ray ray);

	public abstract boolean contains(Vector3f point);

	/**
	 * From the point to the volume's centre.
	 */
	public abstract float distanceTo(Vector3f point);
}
