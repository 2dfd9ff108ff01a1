/*
 * Scene-graph controller that makes registered spatials follow the renderer's camera. On each
 * update it copies the camera's position and orientation onto every spatial, which come from the
 * constructors or addSpatial.
 */
package utils;

import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.scene.Controller;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;

public class FollowCam extends Controller {

	public Spatial[] toChange;

	public FollowCam () {
		toChange = new Spatial[0];
	}

	public FollowCam (Spatial spatial) {
		toChange = new Spatial[1];
		toChange[0] = spatial;
	}

	public void addSpatial (Spatial spatial) {
		// Returns early for a spatial already present by reference. Otherwise the array grows by
		// one: the old entries are copied, and i ends at the old length, which is the slot for the
		// new one.
		for (int i = 0; i < toChange.length; i++) {
			if (toChange[i] == spatial) {
				return;
			}
		}
		Spatial[] t = new Spatial[toChange.length + 1];
		int i = 0;
		for (i = 0; i < toChange.length; i++) {
			t[i] = toChange[i];
		}
		toChange = t;
		toChange[i] = spatial;
	}

	public void update (float time) {
		// Reads the camera anew on each call so the spatials track it every frame. The rotation's
		// matrix columns are the camera's left, up and direction axes.
		Camera cam = DisplaySystem.getDisplaySystem ().getRenderer ().getCamera ();
		Vector3f canloc = new Vector3f (cam.getLocation ());
		Quaternion canRot = new Quaternion ();
		canRot.fromAxes (new Vector3f[] {cam.getLeft (), cam.getUp (), cam.getDirection ()});
		for (int i = 0; i < toChange.length; i++) {
			toChange[i].setLocalTranslation (canloc);
			toChange[i].setLocalRotation (canRot);
		}

	}

}
