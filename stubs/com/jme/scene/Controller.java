/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.Controller (no registry serves that version):
 * something a spatial updates with the seconds passed.
 */
package com.jme.scene;

public abstract class Controller {

	public abstract void update(float time);
}
