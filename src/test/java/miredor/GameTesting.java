package miredor;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import com.jme.app.BaseSimpleGame;
import com.jme.scene.Geometry;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.system.DisplaySystem;
import com.jme.util.GameTaskQueue;
import com.jme.util.GameTaskQueueManager;

/**
 * Runs a program as its main() does, on a thread of its own, and drives it: Swing on the event
 * thread, the scene on the game loop's thread, private state by reflection.
 */
public class GameTesting {

	/**
	 * A new folder as user.home, so that the programs export there.
	 */
	public static File newHome() throws Exception {
		File home = File.createTempFile("home", "");
		home.delete();
		home.mkdirs();
		System.setProperty("user.home", home.getPath());
		return home;
	}

	public static void start(final BaseSimpleGame game) {
		game.setDialogBehaviour(BaseSimpleGame.ALWAYS_SHOW_PROPS_DIALOG);
		new Thread(() -> game.start(), "game").start();
	}

	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting");
	}

	public static <T> T edt(final Callable<T> c) throws Exception {
		final List<T> result = new ArrayList<T>();
		final List<Exception> error = new ArrayList<Exception>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.add(c.call());
				} catch (Exception e) {
					error.add(e);
				}
			}
		});
		if (!error.isEmpty()) {
			throw error.get(0);
		}
		return result.get(0);
	}

	public interface Action {
		void run() throws Exception;
	}

	public static void edt(final Action a) throws Exception {
		edt(() -> {
			a.run();
			return null;
		});
	}

	/**
	 * Runs c on the game loop's thread, after the update of the frame it runs in.
	 */
	public static <T> T loop(Callable<T> c) throws Exception {
		return GameTaskQueueManager.getManager().getQueue(GameTaskQueue.RENDER).enqueue(c).get(30,
				TimeUnit.SECONDS);
	}

	/**
	 * Returns once a whole frame has run after the call, and the event thread has done what it
	 * was doing.
	 */
	public static void frames() throws Exception {
		for (int i = 0; i < 2; i++) {
			loop(() -> null);
		}
		edt(() -> null);
	}

	public static Object get(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		for (; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Calls the method of that name whose parameters take args, private ones too.
	 */
	public static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < args.length; i++) {
			if (args[i] != null && !types[i].isPrimitive() && !types[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The components of that type below c that match, in the order of the tree.
	 */
	public static <T> List<T> all(Container c, Class<T> type, Predicate<T> match) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && match.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type, match));
			}
		}
		return found;
	}

	/**
	 * The first button below c whose text is text.
	 */
	public static AbstractButton button(Container c, final String text) {
		List<AbstractButton> found = all(c, AbstractButton.class, b -> text.equals(b.getText()));
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Clicks b later on the event thread, for a button that opens a modal dialog.
	 */
	public static void clickLater(final AbstractButton b) {
		SwingUtilities.invokeLater(() -> b.doClick());
	}

	/**
	 * Waits for a file dialog (AWT's, or a JFileChooser's) and chooses f in it.
	 */
	public static void choose(final File f) throws Exception {
		waitUntil(() -> chooserWindow() != null);
		final Window w = chooserWindow();
		// A dialog hidden before its modal loop runs would stay open: give it time, then check.
		Thread.sleep(300);
		edt(() -> {
			if (w instanceof FileDialog) {
				FileDialog d = (FileDialog) w;
				d.setDirectory(f.getParent());
				d.setFile(f.getName());
				d.setVisible(false);
			} else {
				JFileChooser c = all(w, JFileChooser.class, x -> true).get(0);
				c.setSelectedFile(f);
				c.approveSelection();
			}
		});
		waitUntil(() -> !w.isShowing());
	}

	private static Window chooserWindow() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && (w instanceof FileDialog || !all(w, JFileChooser.class, x -> true).isEmpty())) {
				return w;
			}
		}
		return null;
	}

	/**
	 * Clicks b, then lets the game loop run what the click queued.
	 */
	public static void click(final AbstractButton b) throws Exception {
		edt(() -> b.doClick());
		frames();
	}

	private static int mouseX;

	/**
	 * A mouse event, for the buttons that listen to the mouse rather than to actions; each at a new
	 * point, as the programs ignore a click at the point of the last one.
	 */
	public static void mouse(final Component c, final int id) throws Exception {
		final int x = ++mouseX;
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, 5, 1, false)));
	}

	/**
	 * Presses and lets go a key in the display window, then lets a frame see it.
	 */
	public static void key(final int keyCode, final int location) throws Exception {
		edt(() -> {
			Component view = DisplaySystem.getDisplaySystem().getFrame().getContentPane();
			for (int id : new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_RELEASED }) {
				view.dispatchEvent(new KeyEvent(view, id, System.currentTimeMillis(), 0, keyCode,
						KeyEvent.CHAR_UNDEFINED, location));
			}
		});
		frames();
	}

	/**
	 * The vertices of every geometry below s, read on the game loop's thread.
	 */
	public static float[] vertices(final Spatial s) throws Exception {
		return loop(() -> {
			List<Float> all = new ArrayList<Float>();
			collect(s, all);
			float[] result = new float[all.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = all.get(i);
			}
			return result;
		});
	}

	private static void collect(Spatial s, List<Float> all) {
		if (s instanceof Node) {
			for (Spatial child : ((Node) s).getChildren()) {
				collect(child, all);
			}
		} else if (s instanceof Geometry) {
			FloatBuffer b = ((Geometry) s).getVertexBuffer(0);
			for (int i = 0; i < b.limit(); i++) {
				all.add(b.get(i));
			}
		}
	}
}
