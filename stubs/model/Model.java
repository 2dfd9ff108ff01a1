/*
 * Stand-in for the MD5 model library's model.Model (a jMonkeyEngine 1.0 add-on no registry
 * serves): what a model reader returns.
 */
package model;

import com.jme.scene.TriMesh;

public interface Model {

	/**
	 * The model's meshes as read, one per mesh of the file.
	 */
	TriMesh[] getMeshes();
}
