/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.Node (no registry serves that version): a
 * spatial with children. The list may be changed from another thread while the game loop walks
 * it.
 */
package com.jme.scene;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.jme.bounding.BoundingVolume;

public class Node extends Spatial {
	protected List<Spatial> children = new CopyOnWriteArrayList<Spatial>();

	public Node() {
		this("node");
	}

	public Node(String name) {
		super(name);
	}

	/**
	 * Moves the child here from its former parent; returns the number of children.
	 */
	public int attachChild(Spatial child) {
		if (child != null && child.parent != this) {
			if (child.parent != null) {
				child.parent.detachChild(child);
			}
			child.parent = this;
			children.add(child);
		}
		return children.size();
	}

	/**
	 * Returns the index the child had, or -1 when it is not a child here.
	 */
	public int detachChild(Spatial child) {
		int index = children.indexOf(child);
		if (index != -1) {
			children.remove(index);
			child.parent = null;
		}
		return index;
	}

	public int getQuantity() {
		return children.size();
	}

	public Spatial getChild(int i) {
		return children.get(i);
	}

	/**
	 * The first spatial of that name among the children, then below each child in turn.
	 */
	public Spatial getChild(String name) {
		for (Spatial child : children) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		for (Spatial child : children) {
			if (child instanceof Node) {
				Spatial found = ((Node) child).getChild(name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public List<Spatial> getChildren() {
		return children;
	}

	protected void updateChildren(float time) {
		for (Spatial child : children) {
			child.updateGeometricState(time, false);
		}
	}

	/**
	 * A node's bound is the merge of its children's.
	 */
	public void setModelBound(BoundingVolume bound) {
		for (Spatial child : children) {
			child.setModelBound(bound.clone(null));
		}
	}

	public void updateModelBound() {
		for (Spatial child : children) {
			child.updateModelBound();
		}
	}

	protected void updateWorldBound() {
		BoundingVolume merged = null;
		for (Spatial child : children) {
			BoundingVolume b = child.getWorldBound();
			if (b != null) {
				merged = merged == null ? b.clone(null) : merged.mergeLocal(b);
			}
		}
		worldBound = merged;
	}
}
