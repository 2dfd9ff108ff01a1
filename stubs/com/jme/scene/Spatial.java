/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.Spatial (no registry serves that version): a
 * scene element with a parent, a local translation, rotation and scale, world values derived from
 * them in updateGeometricState, and controllers that it updates there. Setters copy the values;
 * the local getters return the held objects, so changing those moves the spatial.
 */
package com.jme.scene;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;

public abstract class Spatial extends SceneElement {
	protected Node parent;
	protected Vector3f localTranslation = new Vector3f();
	protected Quaternion localRotation = new Quaternion();
	protected Vector3f localScale = new Vector3f(1, 1, 1);
	protected Vector3f worldTranslation = new Vector3f();
	protected Quaternion worldRotation = new Quaternion();
	protected Vector3f worldScale = new Vector3f(1, 1, 1);
	private List<Controller> controllers = new CopyOnWriteArrayList<Controller>();

	public Spatial(String name) {
		super(name);
	}

	public Node getParent() {
		return parent;
	}

	public Vector3f getLocalTranslation() {
		return localTranslation;
	}

	public void setLocalTranslation(Vector3f v) {
		localTranslation.set(v);
	}

	public void setLocalTranslation(float x, float y, float z) {
		localTranslation.set(x, y, z);
	}

	public Quaternion getLocalRotation() {
		return localRotation;
	}

	public void setLocalRotation(Quaternion q) {
		localRotation.set(q);
	}

	public Vector3f getLocalScale() {
		return localScale;
	}

	public void setLocalScale(float s) {
		localScale.set(s, s, s);
	}

	public void setLocalScale(Vector3f s) {
		localScale.set(s);
	}

	public void addController(Controller c) {
		controllers.add(c);
	}

	/**
	 * From this spatial's space into the world, with the world values of the last update.
	 */
	public Vector3f localToWorld(Vector3f in, Vector3f store) {
		Vector3f v = worldRotation.mult(in.mult(worldScale));
		if (store == null) {
			store = new Vector3f();
		}
		return store.set(v.addLocal(worldTranslation));
	}

	/**
	 * Runs the controllers, derives the world values from the parent's and updates the
	 * bounds; a Node goes on with its children.
	 */
	public void updateGeometricState(float time, boolean initiator) {
		for (Controller c : controllers) {
			c.update(time);
		}
		updateWorldVectors();
		updateChildren(time);
		updateWorldBound();
	}

	protected void updateWorldVectors() {
		if (parent == null) {
			worldScale.set(localScale);
			worldRotation.set(localRotation);
			worldTranslation.set(localTranslation);
		} else {
			worldScale.set(parent.worldScale).multLocal(localScale);
			worldRotation.set(parent.worldRotation.mult(localRotation));
			parent.localToWorld(localTranslation, worldTranslation);
		}
	}

	protected void updateChildren(float time) {
	}

	protected abstract void updateWorldBound();
}
