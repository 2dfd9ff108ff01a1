/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.KeyBindingManager (no registry serves that
 * version): named commands, each bound to one key of KeyInput.
 */
package com.jme.input;

import java.util.HashMap;
import java.util.Map;

public class KeyBindingManager {
	private static KeyBindingManager instance;

	private final Map<String, Binding> bindings = new HashMap<String, Binding>();

	private KeyBindingManager() {
	}

	public static synchronized KeyBindingManager getKeyBindingManager() {
		if (instance == null) {
			instance = new KeyBindingManager();
		}
		return instance;
	}

	/**
	 * Binds the command to the key, in place of any key it had.
	 */
	public synchronized void set(String command, int keyCode) {
		bindings.put(command, new Binding(keyCode, KeyInput.get().getPressCount(keyCode)));
	}

	public synchronized void remove(String command) {
		bindings.remove(command);
	}

	/**
	 * With repeats, true while the key is down; without, true once for each press. Either way a
	 * press made and let go since the last call counts once. An unbound command is false.
	 */
	public synchronized boolean isValidCommand(String command, boolean allowRepeats) {
		Binding b = bindings.get(command);
		if (b == null) {
			return false;
		}
		KeyInput keys = KeyInput.get();
		int presses = keys.getPressCount(b.key);
		boolean pressed = presses != b.seenPresses;
		b.seenPresses = presses;
		return pressed || (allowRepeats && keys.isKeyDown(b.key));
	}

	private static class Binding {
		final int key;
		int seenPresses;

		Binding(int key, int seenPresses) {
			this.key = key;
			this.seenPresses = seenPresses;
		}
	}
}
