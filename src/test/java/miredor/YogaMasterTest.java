/*
 * Drives the YogaMaster pose editor through its panels, buttons, keys and files, and checks the
 * bones, skin vertices and pose files that result. startGame starts the editor once for the whole
 * class and waits for all 18 BonePoseInfo panels. It then caches the desktop pane, the panel map,
 * the two text fields, the first model and its bone data, so every test shares one running editor.
 * Before each test, Anime is switched off and the default pose is reloaded, so no test sees
 * another's edits. state turns every panel into one text line per joint, and tests compare these
 * lines before and after an action.
 */
package miredor;

import static miredor.GameTesting.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;

import javax.swing.*;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import bone.BoneData;

import com.jme.math.*;
import com.jme.renderer.Camera;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;

import miredor.YogaMaster.BonePoseInfo;
import miredor.YogaMaster.SliderControl;

public class YogaMasterTest {
	static YogaMaster g;
	static JDesktopPane desk;
	static Map<String, BonePoseInfo> infos;
	static JTextField exportDir, fileName;
	static Node startModel;
	static BoneData[] startData;
	static String started; // the 18 panels and the export directory at the start

	@BeforeClass
	public static void startGame() throws Exception {
		newHome();
		g = new YogaMaster();
		start(g);
		// Waits for the frame to exist and hold all 18 panels; the fields read below are only
		// there once the panels are built.
		waitUntil(() -> edt(() -> {
			JFrame f = DisplaySystem.getDisplaySystem().getFrame();
			return f != null && all(f, BonePoseInfo.class, p -> true).size() == 18;
		}));
		desk = edt(() -> all(DisplaySystem.getDisplaySystem().getFrame(), JDesktopPane.class, d -> true).get(0));
		infos = (Map<String, BonePoseInfo>) get(g, "bonePoseInfoMap");
		exportDir = (JTextField) get(g, "exportDir");
		fileName = (JTextField) get(g, "fileName");
		startModel = model();
		startData = (BoneData[]) get(g, "boneDatas");
		// Taken before any test changes the panels. The export directory comes after the last
		// newline, which the first test checks with endsWith.
		started = state() + edt(() -> exportDir.getText());
	}

	@Before
	public void defaultPose() throws Exception {
		edt(() -> {
			// A test that stops midway can leave Anime on; clicking it again turns it off, so
			// later rotation checks see a pose that stays still.
			if (button(desk, "Anime").isSelected()) {
				button(desk, "Anime").doClick();
			}
			g.openData(YogaMaster.class.getResourceAsStream("/miredor/default_pose.txt"));
		});
		frames();
	}

	static BonePoseInfo info(String key) {
		return infos.get(key);
	}

	static Node model() throws Exception {
		return (Node) get(g, "modelNode");
	}

	/** Asserts the bone's rotation, from angles in degrees. */
	static void turned(String key, int x, int y, int z) throws Exception {
		float d = FastMath.DEG_TO_RAD;
		// The bone rotation is copied, so the value compared cannot change after it is read.
		Quaternion expected = new Quaternion().fromAngles(x * d, y * d, z * d), q = loop(() -> new Quaternion(g.findBone(key).getLocalRotation()));
		// q and -q are the same rotation, so the absolute dot product is compared. For equal
		// rotations it is 1, and 0.99999 allows for float error.
		assertTrue(key + q, Math.abs(expected.x * q.x + expected.y * q.y + expected.z * q.z + expected.w * q.w) > 0.99999f);
	}

	/**
	 * Each line reads key:label:locked, then value/min/max for X, Y and Z, for example
	 * "joint7:head:false 10/-60/60 0/-60/60 0/-60/60".
	 */
	static String state() throws Exception {
		return edt(() -> {
			StringBuilder s = new StringBuilder();
			for (String k : g.getBoneKeyNames()) {
				BonePoseInfo i = info(k);
				s.append(k + ":" + i.getLabelName() + ":" + i.isLocked());
				for (SliderControl c : new SliderControl[] { i.controlX, i.controlY, i.controlZ }) {
					s.append(" " + c.getValue() + "/" + c.getMin() + "/" + c.getMax());
				}
				s.append('\n');
			}
			return s.toString();
		});
	}

	static String read(File f) throws Exception {
		return FileUtils.readFileToString(f, "UTF-8");
	}

	static void type(JTextField f, String text) throws Exception {
		edt(() -> {
			f.setText(text);
			// setText fires no key event, so a KEY_RELEASED is sent to make the field's key
			// handling run as if the text had been typed.
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_0, '0'));
		});
	}

	@Test
	public void startBuildsModelSkinJointPanelsAndDefaultPose() throws Exception {
		assertEquals("man1", startModel.getChild(0).getName());
		// 72 vertices, each stored as three floats x, y, z.
		assertEquals(72 * 3, vertices(startModel).length);
		assertEquals(1, startData.length);
		assertSame(startModel.getChild("body"), startData[0].getSkin());
		String s = started; // the joints' angles, limits, locks and labels, then the export directory
		assertTrue(s, s.startsWith("joint0:hips:true 0/-180/180 0/-180/180 0/-180/180\n"));
		assertTrue(s, s.contains("joint7:head:false 10/-60/60 0/-60/60 0/-60/60\n"));
		assertTrue(s, s.contains("joint30:forearm L:false 0/-10/10 -15/-150/0 0/-10/10\n"));
		assertTrue(s, s.endsWith("\n" + System.getProperty("user.home")));
		turned("joint7", 10, 0, 0);
	}

	@Test
	public void jointControlsPoseBonesAndSkin() throws Exception {
		float[] before = vertices(model());
		SliderControl x = info("joint13").controlX;
		edt(() -> x.slider.setValue(90));
		frames();
		turned("joint13", 90, 0, 0);
		float[] after = vertices(model());
		// Vertex v occupies floats v*3 to v*3+2, so only these three are compared.
		for (int v = 0; v < 72; v++) { // shin L and foot L are vertices 52 to 59
			boolean moved = !Arrays.equals(Arrays.copyOfRange(before, v * 3, v * 3 + 3), Arrays.copyOfRange(after, v * 3, v * 3 + 3));
			assertEquals("vertex " + v, v >= 52 && v < 60, moved);
		}
		Vector3f knee = new Vector3f(0.4f, -2, 0); // where the mesh has joint13; vertex 52 turns about it
		// Vertex 52 rests at offset (0.2, 0.2, 0.2) from the knee. Turning that offset 90 degrees
		// about X and adding the knee back gives its expected place, found at floats 156 to 158,
		// which is 52*3.
		Vector3f v52 = new Quaternion().fromAngles(FastMath.HALF_PI, 0, 0).mult(new Vector3f(0.6f, -1.8f, 0.2f).subtract(knee)).add(knee);
		assertArrayEquals(new float[] { v52.x, v52.y, v52.z }, Arrays.copyOfRange(after, 156, 159), 1e-5f);
		click(x.zeroButton);
		assertArrayEquals(before, vertices(model()), 1e-5f);
		type(x.min, "-4 5");
		type(x.max, "x");
		type(x.min, " 2x");
		// The result shows "-4 5" is read as -45, while "x" and " 2x" leave max and min at their
		// last values.
		assertEquals("-45 150", x.getMin() + " " + x.getMax());
		for (int i = 0; i < 20; i++) {
			click(x.randomButton);
			int v = edt(() -> x.getValue());
			// The random value is checked in the half-open range, from -45 up to but not including
			// 150.
			assertTrue(v + "", v >= -45 && v < 150);
		}
		for (int z : new int[] { 90, -90 }) {
			// The controlZ buttons labelled 90 and -90 set the Z angle straight to that value.
			click(button(info("joint0").controlZ, "" + z));
			turned("joint0", 0, 0, z);
		}
	}

	@Test
	public void modelButtonLoadsAnotherModel() throws Exception {
		File f = File.createTempFile("man2", ".xml");
		String xml = IOUtils.toString(getClass().getResource("/miredor/models/man1.xml"), "UTF-8");
		// A copy of man1 whose root is named man2 and whose joint8 is renamed toe. This gives a
		// skeleton lacking one of the keys the panels use.
		FileUtils.writeStringToFile(f, xml.replace("\"man1\"", "\"man2\"").replace("\"joint8\"", "\"toe\""), "UTF-8");
		Node old = model();
		float[] posed = vertices(old);
		clickLater(button(desk, "model"));
		choose(f);
		waitUntil(() -> edt(() -> model() != old));
		frames();
		assertNull(old.getParent());
		assertSame(get(g, "rootNode"), model().getParent());
		assertEquals("man2", model().getChild(0).getName());
		assertSame(model().getChild("body"), ((BoneData[]) get(g, "boneDatas"))[0].getSkin());
		// The new model takes on the pose the old one had, so its vertices match the posed ones.
		assertArrayEquals(posed, vertices(model()), 1e-4f);
		File dir = Files.createTempDirectory("poses").toFile(); // a skeleton without joint8 still saves the pose
		edt(() -> exportDir.setText(dir.getPath()));
		click(button(desk, "save"));
		// The pose file still has a line for the missing joint8, at 0, with CRLF line ends.
		assertTrue(read(dir.listFiles()[0]).contains("#joint8_rotX=0\r\n"));
		Node loaded = model(); // a file that is no model leaves it shown
		FileUtils.writeStringToFile(f, "no model", "UTF-8");
		clickLater(button(desk, "model"));
		choose(f);
		frames();
		assertSame(loaded, model());
		assertSame(get(g, "rootNode"), loaded.getParent());
	}

	@Test
	public void browserChoosesExportDirectory() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		clickLater(button(desk, "browser"));
		choose(dir);
		waitUntil(() -> edt(() -> exportDir.getText().equals(dir.getAbsolutePath())));
	}

	@Test
	public void saveOverwriteAndLoadPoseFiles() throws Exception {
		File dir = Files.createTempDirectory("poses").toFile();
		edt(() -> exportDir.setText(dir.getPath()));
		for (int x : new int[] { 33, -20 }) {
			edt(() -> info("joint7").setAngleX(x));
			click(button(desk, "save"));
		}
		// The second save found pose_data.txt already there, so it wrote pose_data_1.txt and left
		// that name in the field.
		assertEquals("pose_data_1", edt(() -> fileName.getText()));
		File first = new File(dir, "pose_data.txt"), second = new File(dir, "pose_data_1.txt");
		assertTrue(read(first).contains("#joint7_rotX=33\r\n") && read(second).contains("#joint7_rotX=-20\r\n"));
		edt(() -> info("joint7").setAngleX(44));
		// ow is switched on for one save and off again, so that save replaces pose_data_1.txt
		// instead of adding a third file.
		click(button(desk, "ow"));
		click(button(desk, "save"));
		click(button(desk, "ow"));
		assertEquals(2, dir.list().length);
		assertTrue(read(second).contains("#joint7_rotX=44\r\n"));
		clickLater(button(desk, "load"));
		choose(first);
		// The load goes through a chooser, so the new angle is awaited instead of read at once.
		waitUntil(() -> edt(() -> info("joint7").getAngleX() == 33));
	}

	@Test
	public void randomDefaultAndZero() throws Exception {
		click(info("joint7").lock); // joint0 is locked by the default pose
		String loaded = state(), s = loaded;
		String[] was = loaded.split("\n");
		for (int n = 0; n < 5; n++) {
			click(all(desk, AbstractButton.class, b -> "random it".equals(b.getToolTipText())).get(0));
			String[] now = (s = state()).split("\n");
			// Random must leave the rows of the two locked joints, rows 0 and 5, unchanged.
			assertEquals(was[0] + was[5], now[0] + now[5]);
			// Picks out each value/min/max triple and checks the value lies in the closed range.
			for (Matcher m = Pattern.compile(" (-?\\d+)/(-?\\d+)/(-?\\d+)").matcher(s); m.find();) {
				int v = Integer.parseInt(m.group(1));
				assertTrue(m.group(), v >= Integer.parseInt(m.group(2)) && v <= Integer.parseInt(m.group(3)));
			}
		}
		assertNotEquals(loaded, s);
		// D brings back every value of the loaded pose, and the lock set on joint7 stays.
		click(button(desk, "D"));
		assertEquals(loaded, state());
		click(button(desk, "Z"));
		// Z sets only the values to 0; the pattern matches just the number after a space, so the
		// min/max pairs, labels and locks must stay as loaded.
		assertEquals(loaded.replaceAll(" -?\\d+/", " 0/"), state());
		frames();
		turned("joint7", 0, 0, 0);
	}

	@Test
	public void animeSweepsBonesWithoutMovingSliders() throws Exception {
		click(button(desk, "Anime"));
		float last = -1;
		for (int n = 0; n < 6; n++) { // one a frame: the head sweeps from 0 to its 10 degrees and back
			float a = loop(() -> g.findBone("joint7").getLocalRotation().toAngles(null)[0] * FastMath.RAD_TO_DEG);
			// Each frame must give a new angle between 0 and 10 degrees, with a little float
			// slack.
			assertTrue(a + " after " + last, a != last && a >= -1e-3f && a <= 10.001f);
			last = a;
		}
		// The slider keeps its 10 while the bone sweeps, and switching Anime off returns the bone
		// to that angle.
		assertEquals(10, (int) edt(() -> info("joint7").getAngleX()));
		click(button(desk, "Anime"));
		turned("joint7", 10, 0, 0);
	}

	@Test
	public void showBoneCheckBoxAndSpaceSwitchBones() throws Exception {
		AbstractButton show = button(desk, "show bone");
		for (int n = 0; n < 4; n++) {
			boolean on = (Boolean) get(g, "boneOn");
			// The first two toggles use the check box and the last two use the space key; each
			// must flip boneOn.
			if (n < 2) {
				click(show);
			} else {
				key(KeyEvent.VK_SPACE, KeyEvent.KEY_LOCATION_STANDARD);
			}
			assertEquals(!on, get(g, "boneOn"));
		}
	}

	@Test
	public void numpadOneResetsCamera() throws Exception {
		Camera cam = (Camera) get(g, "cam");
		loop(() -> cam.getLocation().set(1, 2, 3));
		key(KeyEvent.VK_NUMPAD1, KeyEvent.KEY_LOCATION_NUMPAD);
		Vector3f at = loop(() -> cam.getLocation());
		// Compared as text, so the reset place must be exactly 0, 0, -19.
		assertEquals("0.0 0.0 -19.0", at.x + " " + at.y + " " + at.z);
	}

	@Test
	public void savedPoseFileHoldsIntegerKeysAndReadsBackTheSamePose() throws Exception {
		edt(() -> info("joint11").setAngleZ(-75));
		click(info("joint30").lock);
		type(info("joint57").controlX.min, "-95");
		String before = state();
		edt(() -> g.save("format", true));
		File f = new File(edt(() -> exportDir.getText()), "format.txt");
		assertTrue(read(f).endsWith("\r\n#end_data\r\n") && !read(f).contains("bone.quat"));
		List<String> lines = FileUtils.readLines(f, "UTF-8");
		// The last line is #end_data. Each joint writes one label line and nine rot lines (value,
		// min and max for three axes), which is 10 lines, plus two lock lines.
		assertEquals(18 * 10 + 2, lines.size() - 1); // joint0 and joint30 are locked
		for (String l : lines.subList(0, lines.size() - 1)) {
			// Every value is a whole number of at most three digits, with no decimal point.
			assertTrue(l, l.matches("#joint\\d+_(rot[XYZ](_min|_max)?=-?\\d{1,3}|label=.+|lock=1)"));
		}
		// no lock or label lines, every number 1: each value of the panels changes
		edt(() -> g.openData(lines.stream().filter(l -> !l.matches(".*_(lock|label)=.*")).map(l -> l.replaceAll("=-?\\d+$", "=1"))
				.collect(Collectors.toList())));
		assertNotEquals(before, state());
		// Reading the saved file, with its lock and label lines, must give back exactly the state
		// before the save.
		edt(() -> g.openData(new FileInputStream(f)));
		assertEquals(before, state());
	}

	@Test
	public void loadSkipsBadLinesStopsAtEndAndAtNonIntegers() throws Exception {
		String before = state();
		// The first line has no '#'. The joint1 label is empty. The joint2 label holds a second
		// '='. 4.5 is no integer. Lines after #end_data must not be applied.
		edt(() -> g.openData(Arrays.asList("joint1_rotX=20", "#joint1_rotY=-25", "#joint1_label=", "#joint2_label=a=b", "#joint2_rotX=7",
				"#joint3_rotX=4.5", "#end_data", "#joint2_rotZ=9")));
		String[] now = state().split("\n"), was = before.split("\n");
		// The assertions show joint0 loses its label and lock, and joint1 keeps rotX 0 and its key
		// as label. joint1 takes rotY -25, and joint2 takes label a and rotX 7.
		assertEquals("joint0:joint0:false 0/-180/180 0/-180/180 0/-180/180", now[0]);
		assertEquals("joint1:joint1:false 0/-30/45 -25/-30/30 0/-20/20", now[1]);
		assertEquals("joint2:a:false 7/-20/30 0/-30/30 0/-15/15", now[2]);
		// Reading stopped at 4.5, so joint3 and the rest match their rows from before.
		assertEquals(Arrays.asList(was).subList(3, 18), Arrays.asList(now).subList(3, 18));
	}
}
