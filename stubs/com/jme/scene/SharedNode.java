/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.SharedNode (no registry serves that version): a
 * copy of a node tree whose meshes use the target's own vertex and index buffers.
 */
package com.jme.scene;

import com.jme.scene.state.RenderState;

public class SharedNode extends Node {

	/**
	 * Takes the target's local transforms and render states; below it, each Node is rebuilt the
	 * same way and each TriMesh becomes one sharing its buffers (and a copy of its model bound).
	 * Other spatials are left out.
	 */
	public SharedNode(String name, Node target) {
		super(name);
		copy(target, this);
	}

	private static void copy(Node from, Node to) {
		copyCommon(from, to);
		for (Spatial child : from.getChildren()) {
			if (child instanceof Node) {
				Node node = new Node(child.getName());
				copy((Node) child, node);
				to.attachChild(node);
			} else if (child instanceof TriMesh) {
				TriMesh source = (TriMesh) child;
				TriMesh mesh = new TriMesh(source.getName(), source.getBatch(0).getVertexBuffer(),
						source.getBatch(0).getIndexBuffer());
				copyCommon(source, mesh);
				if (source.getModelBound() != null) {
					mesh.setModelBound(source.getModelBound().clone(null));
				}
				to.attachChild(mesh);
			}
		}
	}

	private static void copyCommon(Spatial from, Spatial to) {
		to.setLocalTranslation(from.getLocalTranslation());
		to.setLocalRotation(from.getLocalRotation());
		to.setLocalScale(from.getLocalScale());
		to.setCullMode(from.getCullMode());
		to.setRenderQueueMode(from.getRenderQueueMode());
		to.setLightCombineMode(from.getLightCombineMode());
		for (int type = 0; type < RenderState.RS_MAX_STATE; type++) {
			if (from.getRenderState(type) != null) {
				to.setRenderState(from.getRenderState(type));
			}
		}
	}
}
