/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.input.KeyInput (no registry serves that version): the
 * keyboard, with LWJGL's key codes. It is fed from AWT key presses and releases in the display's
 * window only; all keys count as released when that window loses the focus.
 */
package com.jme.input;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import com.jme.system.DisplaySystem;

/**
 * Only the keys mapped in KEYS and NUMPAD_KEYS can ever read as down, so every other key code
 * stays released in this stub, unlike jMonkeyEngine, whose keyboard reports every key LWJGL knows.
 */
public class KeyInput {
	public static final int KEY_ESCAPE = 1;
	public static final int KEY_1 = 2;
	public static final int KEY_2 = 3;
	public static final int KEY_3 = 4;
	public static final int KEY_4 = 5;
	public static final int KEY_5 = 6;
	public static final int KEY_6 = 7;
	public static final int KEY_7 = 8;
	public static final int KEY_8 = 9;
	public static final int KEY_9 = 10;
	public static final int KEY_0 = 11;
	public static final int KEY_MINUS = 12;
	public static final int KEY_EQUALS = 13;
	public static final int KEY_W = 17;
	public static final int KEY_R = 19;
	public static final int KEY_T = 20;
	public static final int KEY_P = 25;
	public static final int KEY_A = 30;
	public static final int KEY_S = 31;
	public static final int KEY_D = 32;
	public static final int KEY_L = 38;
	public static final int KEY_GRAVE = 41;
	public static final int KEY_C = 46;
	public static final int KEY_B = 48;
	public static final int KEY_N = 49;
	public static final int KEY_SPACE = 57;
	public static final int KEY_F1 = 59;
	public static final int KEY_F2 = 60;
	public static final int KEY_F3 = 61;
	public static final int KEY_F4 = 62;
	public static final int KEY_F5 = 63;
	public static final int KEY_NUMPAD7 = 71;
	public static final int KEY_NUMPAD8 = 72;
	public static final int KEY_NUMPAD9 = 73;
	public static final int KEY_NUMPAD4 = 75;
	public static final int KEY_NUMPAD5 = 76;
	public static final int KEY_NUMPAD6 = 77;
	public static final int KEY_NUMPAD1 = 79;
	public static final int KEY_NUMPAD2 = 80;
	public static final int KEY_NUMPAD3 = 81;
	public static final int KEY_NUMPAD0 = 82;
	public static final int KEY_F12 = 88;
	public static final int KEY_UP = 200;
	public static final int KEY_LEFT = 203;
	public static final int KEY_RIGHT = 205;
	public static final int KEY_DOWN = 208;
	public static final int KEY_INSERT = 210;

	/** AWT virtual key code to key code. */
	private static final Map<Integer, Integer> KEYS = new HashMap<Integer, Integer>();
	/** The same for keys on the numeric keypad, whatever Num Lock says. */
	private static final Map<Integer, Integer> NUMPAD_KEYS = new HashMap<Integer, Integer>();

	static {
		int[] keys = { KeyEvent.VK_ESCAPE, KEY_ESCAPE, KeyEvent.VK_1, KEY_1, KeyEvent.VK_2, KEY_2,
				KeyEvent.VK_3, KEY_3, KeyEvent.VK_4, KEY_4, KeyEvent.VK_5, KEY_5, KeyEvent.VK_6, KEY_6,
				KeyEvent.VK_7, KEY_7, KeyEvent.VK_8, KEY_8, KeyEvent.VK_9, KEY_9, KeyEvent.VK_0, KEY_0,
				KeyEvent.VK_MINUS, KEY_MINUS, KeyEvent.VK_EQUALS, KEY_EQUALS, KeyEvent.VK_W, KEY_W,
				KeyEvent.VK_R, KEY_R, KeyEvent.VK_T, KEY_T, KeyEvent.VK_P, KEY_P, KeyEvent.VK_A, KEY_A,
				KeyEvent.VK_S, KEY_S, KeyEvent.VK_D, KEY_D, KeyEvent.VK_L, KEY_L,
				KeyEvent.VK_BACK_QUOTE, KEY_GRAVE, KeyEvent.VK_DEAD_GRAVE, KEY_GRAVE, KeyEvent.VK_C, KEY_C,
				KeyEvent.VK_B, KEY_B, KeyEvent.VK_N, KEY_N, KeyEvent.VK_SPACE, KEY_SPACE,
				KeyEvent.VK_F1, KEY_F1, KeyEvent.VK_F2, KEY_F2, KeyEvent.VK_F3, KEY_F3, KeyEvent.VK_F4, KEY_F4,
				KeyEvent.VK_F5, KEY_F5, KeyEvent.VK_F12, KEY_F12, KeyEvent.VK_UP, KEY_UP,
				KeyEvent.VK_LEFT, KEY_LEFT, KeyEvent.VK_RIGHT, KEY_RIGHT, KeyEvent.VK_DOWN, KEY_DOWN,
				KeyEvent.VK_INSERT, KEY_INSERT, KeyEvent.VK_NUMPAD0, KEY_NUMPAD0, KeyEvent.VK_NUMPAD1, KEY_NUMPAD1,
				KeyEvent.VK_NUMPAD2, KEY_NUMPAD2, KeyEvent.VK_NUMPAD3, KEY_NUMPAD3, KeyEvent.VK_NUMPAD4, KEY_NUMPAD4,
				KeyEvent.VK_NUMPAD5, KEY_NUMPAD5, KeyEvent.VK_NUMPAD6, KEY_NUMPAD6, KeyEvent.VK_NUMPAD7, KEY_NUMPAD7,
				KeyEvent.VK_NUMPAD8, KEY_NUMPAD8, KeyEvent.VK_NUMPAD9, KEY_NUMPAD9, KeyEvent.VK_KP_UP, KEY_NUMPAD8,
				KeyEvent.VK_KP_DOWN, KEY_NUMPAD2, KeyEvent.VK_KP_LEFT, KEY_NUMPAD4, KeyEvent.VK_KP_RIGHT, KEY_NUMPAD6 };
		for (int i = 0; i < keys.length; i += 2) {
			KEYS.put(keys[i], keys[i + 1]);
		}
		int[] numpad = { KeyEvent.VK_INSERT, KEY_NUMPAD0, KeyEvent.VK_END, KEY_NUMPAD1,
				KeyEvent.VK_DOWN, KEY_NUMPAD2, KeyEvent.VK_PAGE_DOWN, KEY_NUMPAD3, KeyEvent.VK_LEFT, KEY_NUMPAD4,
				KeyEvent.VK_BEGIN, KEY_NUMPAD5, KeyEvent.VK_CLEAR, KEY_NUMPAD5, KeyEvent.VK_RIGHT, KEY_NUMPAD6,
				KeyEvent.VK_HOME, KEY_NUMPAD7, KeyEvent.VK_UP, KEY_NUMPAD8, KeyEvent.VK_PAGE_UP, KEY_NUMPAD9 };
		for (int i = 0; i < numpad.length; i += 2) {
			NUMPAD_KEYS.put(numpad[i], numpad[i + 1]);
		}
	}

	private static KeyInput instance;

	private final boolean[] down = new boolean[256];
	private final int[] presses = new int[256];

	private KeyInput() {
	}

	/**
	 * The keyboard; the first call starts listening to AWT.
	 */
	public static synchronized KeyInput get() {
		if (instance == null) {
			instance = new KeyInput();
			instance.listen();
		}
		return instance;
	}

	public synchronized boolean isKeyDown(int key) {
		return key >= 0 && key < down.length && down[key];
	}

	/**
	 * How many times the key went down so far; a press shorter than a frame still counts.
	 */
	synchronized int getPressCount(int key) {
		return key >= 0 && key < presses.length ? presses[key] : 0;
	}

	private synchronized void setKey(int key, boolean pressed) {
		if (pressed && !down[key]) {
			presses[key]++;
		}
		down[key] = pressed;
	}

	private synchronized void releaseAll() {
		Arrays.fill(down, false);
	}

	private static boolean inDisplayWindow(Component c) {
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		return w != null && w == DisplaySystem.getDisplaySystem().getFrame();
	}

	private void listen() {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		manager.addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent e) {
				boolean pressed = e.getID() == KeyEvent.KEY_PRESSED;
				if ((pressed || e.getID() == KeyEvent.KEY_RELEASED) && inDisplayWindow(e.getComponent())) {
					Integer key = null;
					if (e.getKeyLocation() == KeyEvent.KEY_LOCATION_NUMPAD) {
						key = NUMPAD_KEYS.get(e.getKeyCode());
					}
					if (key == null) {
						key = KEYS.get(e.getKeyCode());
					}
					if (key != null) {
						setKey(key, pressed);
					}
				}
				return false;
			}
		});
		manager.addPropertyChangeListener("focusedWindow", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				Object w = evt.getNewValue();
				if (w == null || w != DisplaySystem.getDisplaySystem().getFrame()) {
					releaseAll();
				}
			}
		});
	}
}
