/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.scene.state.LightState (no registry serves that
 * version): the lights attached to it. OFF is the light combine mode that takes no light.
 */
package com.jme.scene.state;

import java.util.ArrayList;
import java.util.List;

import com.jme.light.Light;

public class LightState extends RenderState {
	public static final int OFF = 0;

	private List<Light> lights = new ArrayList<Light>();

	public int getType() {
		return RS_LIGHT;
	}

	public boolean attach(Light light) {
		return !lights.contains(light) && lights.add(light);
	}

	public void detachAll() {
		lights.clear();
	}

	public int getQuantity() {
		return lights.size();
	}

	public Light get(int i) {
		return lights.get(i);
	}
}
