/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.app.BaseSimpleGame (no registry serves that version):
 * the game that SimpleGame and SimplePassGame share. start() opens the display's window, makes
 * the root and FPS nodes, the camera, a first person input handler, one light and the base key
 * bindings, calls simpleInitGame and then runs frames until the "exit" command (Escape) or the
 * window is closed; then it ends the program. No settings dialog is ever shown.
 */
package com.jme.app;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.jme.input.FirstPersonHandler;
import com.jme.input.InputHandler;
import com.jme.input.KeyBindingManager;
import com.jme.input.KeyInput;
import com.jme.light.PointLight;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.state.LightState;
import com.jme.system.DisplaySystem;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;

public abstract class BaseSimpleGame {
	public static final int ALWAYS_SHOW_PROPS_DIALOG = 2;

	private static final Logger logger = Logger.getLogger(BaseSimpleGame.class.getName());
	private static final long FRAME_SLEEP_MILLIS = 15;

	protected Node rootNode;
	protected Node fpsNode;
	protected DisplaySystem display;
	protected Camera cam;
	protected InputHandler input;
	protected LightState lightState;

	private int dialogBehaviour;
	private volatile boolean finished;
	private String lastFailure;

	/**
	 * Kept only: no settings dialog is shown.
	 */
	public void setDialogBehaviour(int behaviour) {
		dialogBehaviour = behaviour;
	}

	/**
	 * Runs the game on this thread and ends the program with System.exit: 0 after the last
	 * frame, 1 when opening the display or simpleInitGame failed.
	 */
	public final void start() {
		try {
			initGame();
		} catch (Throwable t) {
			logger.log(Level.SEVERE, "the game could not start", t);
			quit(1);
		}
		long last = System.nanoTime();
		while (!finished) {
			long now = System.nanoTime();
			float tpf = (now - last) / 1e9f;
			last = now;
			try {
				update(tpf);
			} catch (Exception e) {
				reportFailure("update", e);
			}
			try {
				render();
			} catch (Exception e) {
				reportFailure("render", e);
			}
			try {
				Thread.sleep(FRAME_SLEEP_MILLIS);
			} catch (InterruptedException e) {
				finished = true;
			}
		}
		quit(0);
	}

	private void initGame() throws Exception {
		display = DisplaySystem.getDisplaySystem();
		JFrame frame = display.createWindow(getClass().getSimpleName());
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				finished = true;
			}
		});
		KeyInput.get();
		cam = display.getRenderer().getCamera();
		input = new FirstPersonHandler(cam, 50f, 1f);

		rootNode = new Node("rootNode");
		lightState = display.getRenderer().createLightState();
		PointLight light = new PointLight();
		light.setLocation(new Vector3f(100, 100, 100));
		light.setEnabled(true);
		lightState.attach(light);
		rootNode.setRenderState(lightState);
		fpsNode = new Node("FPS node");
		fpsNode.setRenderQueueMode(Renderer.QUEUE_ORTHO);
		fpsNode.setCullMode(SceneElement.CULL_NEVER);

		KeyBindingManager keys = KeyBindingManager.getKeyBindingManager();
		keys.set("toggle_pause", KeyInput.KEY_P);
		keys.set("step", KeyInput.KEY_N);
		keys.set("toggle_wire", KeyInput.KEY_T);
		keys.set("toggle_lights", KeyInput.KEY_L);
		keys.set("toggle_bounds", KeyInput.KEY_B);
		keys.set("toggle_depth", KeyInput.KEY_F3);
		keys.set("toggle_normals", KeyInput.KEY_F4);
		keys.set("camera_out", KeyInput.KEY_C);
		keys.set("screen_shot", KeyInput.KEY_F1);
		keys.set("parallel_projection", KeyInput.KEY_F2);
		keys.set("mem_report", KeyInput.KEY_F5);
		keys.set("exit", KeyInput.KEY_ESCAPE);

		simpleInitGame();
		rootNode.updateGeometricState(0f, true);
		fpsNode.updateGeometricState(0f, true);
		showWindow(frame);
	}

	private static void showWindow(final JFrame frame) throws InterruptedException, InvocationTargetException {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.setVisible(true);
				frame.toFront();
				frame.getContentPane().requestFocusInWindow();
			}
		});
	}

	/**
	 * One frame's update: input, the update queue, simpleUpdate, then the scene's world values.
	 */
	private void update(float tpf) {
		input.update(tpf);
		if (KeyBindingManager.getKeyBindingManager().isValidCommand("exit", false)) {
			finished = true;
		}
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.UPDATE).execute();
		simpleUpdate();
		rootNode.updateGeometricState(tpf, true);
		fpsNode.updateGeometricState(tpf, true);
		updateScene(tpf);
	}

	/**
	 * One frame's rendering: the render queue, the scene (which draws nothing) and simpleRender.
	 */
	private void render() {
		GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).execute();
		renderScene(display.getRenderer());
		simpleRender();
	}

	/**
	 * Logs a frame's failure, once while the same failure repeats frame after frame.
	 */
	private void reportFailure(String phase, Exception e) {
		String failure = phase + ": " + e;
		if (!failure.equals(lastFailure)) {
			logger.log(Level.SEVERE, "frame " + phase + " failed; the game goes on", e);
		}
		lastFailure = failure;
	}

	private void quit(final int status) {
		final JFrame frame = display == null ? null : display.getFrame();
		if (frame != null) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						frame.dispose();
					}
				});
			} catch (Exception e) {
				logger.log(Level.WARNING, "cannot close the window", e);
			}
		}
		System.exit(status);
	}

	/**
	 * After the scene's world values, each frame.
	 */
	protected void updateScene(float tpf) {
	}

	/**
	 * Draws the scene, between the render queue and simpleRender.
	 */
	protected abstract void renderScene(Renderer r);

	protected abstract void simpleInitGame();

	protected void simpleUpdate() {
	}

	protected void simpleRender() {
	}
}
