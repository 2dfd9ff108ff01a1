/*
 * Drives a running pose editor end to end through its own widgets: Swing clicks on the event
 * thread, keys sent to the display, and checks on private fields and on the model's vertices. The
 * editor starts once per subclass, and every test shares it. Before each test, defaultPose resets
 * the random and anime poses, sets the random level to 25 and loads the default pose file. Tests
 * that change the model, export folder or settings put them back at the end, so later tests start
 * from the same state.
 */
package miredor;

import static miredor.GameTesting.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

import bone.BonePoseInfo;

import jp.sourceforge.akjrcp.miredor.Messages;

import com.jme.app.BaseSimpleGame;
import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.Spatial;
import com.jme.scene.shape.Quad;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jmex.awt.swingui.JMEDesktop;
import com.jmex.effects.glsl.BloomRenderPass;

import miredor.poseEditor.PoseEditorSwingWindow;
import model.SkeletalKeyFrame;

/**
 * The jobs that Studio and MD5YogaMaster share, each run from the program's start.
 */
public abstract class PoseEditorJobs {
	/**
	 * Set once by startEditor and shared by every test in the class, so a test that leaves the
	 * editor changed affects the ones after it.
	 */
	protected static BaseSimpleGame app;
	protected static File home;

	/**
	 * user.home is moved before the program starts so that its exports land in the temporary
	 * folder. Waiting on modelLoaded and then a frame makes sure the scene and widgets exist
	 * before any test reads them.
	 */
	protected static void startEditor(BaseSimpleGame editor) throws Exception {
		home = newHome();
		app = editor;
		start(editor);
		waitUntil(() -> (Boolean) get(app, "modelLoaded"));
		frames();
	}

	@Before
	public void defaultPose() throws Exception {
		edt(() -> {
			((PoseBoneInfoDataHashContainer) app).setAnimePose(null);
			((PoseBoneInfoDataHashContainer) app).setRandomPose(null);
			((JSlider) get(app, "randomLevel")).setValue(25);
			// openData is private, so it is called by reflection. It runs on the event thread like
			// a user's load, and the following frames let the game loop apply the pose.
			return call(app, "openData", getClass().getResourceAsStream("/miredor/hair_model_default_pose.txt"));
		});
		frames();
	}

	/**
	 * The map is keyed by bone key name, such as upper_arm.L; an unknown name gives null.
	 */
	protected static BonePoseInfo info(String joint) throws Exception {
		return ((Map<String, BonePoseInfo>) get(app, "boneInfoMap")).get(joint);
	}

	protected static JDesktopPane desktop() throws Exception {
		return ((JMEDesktop) get(app, "desktop")).getJDesktop();
	}

	protected static float[] modelVertices() throws Exception {
		return vertices((Spatial) get(app, "bodyInstance"));
	}

	protected static PoseEditorSwingWindow settings() throws Exception {
		return (PoseEditorSwingWindow) get(app, "settingFrame");
	}

	/**
	 * These values all come from the default pose file: a Z angle of -30 with a lower limit of
	 * -90, a label, a mirrored sync to the right arm, a locked root and a disabled neck.
	 */
	@Test
	public void startLoadsModelAndDefaultPose() throws Exception {
		String[] joints = (String[]) call(app, "getBoneKeyNames");
		assertEquals(17, joints.length);
		BonePoseInfo arm = info("upper_arm.L");
		assertEquals(-30, arm.getAngleZ(), 0);
		assertEquals(-90, arm.getMinAngleZ(), 0);
		assertEquals("upper arm L", arm.getLabelName());
		assertSame(info("upper_arm.R"), arm.getSyncTarget());
		assertEquals(-1, arm.getSyncMirrorY());
		assertTrue(info("root").isLock());
		assertFalse(info("neck").isEnabled());
		assertTrue(desktop().isShowing());
	}

	@Test
	public void controllerPanelPosesBoneAndItsSyncTarget() throws Exception {
		// This button takes a mouse click rather than an action, so mouse() is used and not
		// click().
		mouse(button(desktop(), Messages.getString("controler")), MouseEvent.MOUSE_CLICKED);
		assertTrue(((JFrame) get(app, "boneControlerFrame")).isVisible());
		JPanel list = (JPanel) get(app, "boneInfoButtonList");
		assertEquals(17, list.getComponentCount());
		// The neck is disabled in the pose file, so its list button is greyed out.
		assertFalse(button(list, "neck").isEnabled());
		click(button(list, "forearm L"));
		JPanel card = (JPanel) get(app, "boneInfoPanel");
		assertTrue(card.isShowing());
		float[] before = modelVertices();
		edt(() -> {
			// The sliders fire their listeners inside this event-thread call, so the angles can be
			// checked without a frame. forearm.R gets X as 8 (mirror 1) and Y as 40 (mirror -1).
			all(card, JSlider.class, s -> "X".equals(s.getName())).get(0).setValue(8);
			all(card, JSlider.class, s -> "Y".equals(s.getName())).get(0).setValue(-40);
		});
		assertEquals(-40, info("forearm.L").getAngleY(), 0);
		assertEquals(8, info("forearm.R").getAngleX(), 0);
		assertEquals(40, info("forearm.R").getAngleY(), 0);
		// The model only shows the new angles after a frame has run.
		frames();
		assertFalse(Arrays.equals(before, modelVertices()));
		click(button(card, "lock"));
		assertTrue(info("forearm.L").isLock());
		click(button(list, "root"));
		assertTrue(((JPanel) get(app, "boneInfoRootPanel")).isShowing());
	}

	@Test
	public void loadModelReplaysLastPose() throws Exception {
		File mesh = new File(home, "arms.md5mesh");
		// The mesh has five joints and three vertices, each fully weighted to one joint, so the
		// skin has 3 × 3 = 9 floats.
		FileUtils.writeStringToFile(mesh, "MD5Version 10\ncommandline \"\"\nnumJoints 5\nnumMeshes 1\njoints {\n"
				+ "\"root\" -1 ( 0 0 0 ) ( 0 0 0 )\n\"spine\" 0 ( 0 1 0 ) ( 0 0 0 )\n"
				+ "\"upper_arm.L\" 1 ( 1 2 0 ) ( 0 0 0 )\n\"upper_arm.R\" 1 ( -1 2 0 ) ( 0 0 0 )\n"
				+ "\"thigh.L\" 0 ( 0.4 -0.3 0 ) ( 0 0 0 )\n}\n"
				+ "mesh {\nshader \"\"\nnumverts 3\nvert 0 ( 0 0 ) 0 1\nvert 1 ( 0 0 ) 1 1\nvert 2 ( 0 0 ) 2 1\n"
				+ "numtris 1\ntri 0 0 1 2\nnumweights 3\nweight 0 2 1.0 ( 0.5 0 0 )\n"
				+ "weight 1 3 1.0 ( -0.5 0 0 )\nweight 2 1 1.0 ( 0 0.5 0 )\n}\n");
		clickLater(button(desktop(), Messages.getString("load_model")));
		choose(mesh);
		waitUntil(() -> ((String[]) call(app, "getBoneKeyNames")).length == 5);
		frames();
		JPanel list = (JPanel) get(app, "boneInfoButtonList");
		assertEquals(5, list.getComponentCount());
		assertNotNull(button(list, "upper arm R"));
		// The pose that was loaded is applied to the new model, including the -30 arm angle and
		// the sync link.
		assertEquals(-30, info("upper_arm.L").getAngleZ(), 0);
		assertSame(info("upper_arm.R"), info("upper_arm.L").getSyncTarget());
		assertEquals(9, modelVertices().length);
		edt(() -> ((JTextField) get(app, "fileName")).setText("swapped"));
		click(button((JFrame) get(app, "boneControlerFrame"), "save"));
		List<String> lines = FileUtils.readLines(new File(home, "swapped.txt"));
		// This model has no thigh.R, so no sync line for thigh.L is saved.
		assertFalse(lines.contains("#thigh.L_sync_target=thigh.R"));
		// Switching back to the bundled 17-joint model keeps the shared editor the same for later
		// tests.
		edt(() -> call(app, "openModel", new File("datas/models/girl001/girl001.md5mesh")));
		assertEquals(17, ((String[]) call(app, "getBoneKeyNames")).length);
	}

	@Test
	public void saveWritesPoseFilesUnderFreeNames() throws Exception {
		JFrame controller = (JFrame) get(app, "boneControlerFrame");
		JTextField name = (JTextField) get(app, "fileName");
		edt(() -> name.setText("pose_data"));
		click(button(controller, "save"));
		// The second save finds pose_data.txt taken, writes pose_data_1.txt and shows that name in
		// the field.
		click(button(controller, "save"));
		assertEquals("pose_data_1", name.getText());
		click(button(controller, "ow"));
		click(button(controller, "save"));
		// ow writes to the name in the field, pose_data_1, so pose_data_2.txt never appears.
		click(button(controller, "ow"));
		assertFalse(new File(home, "pose_data_2.txt").exists());
		List<String> lines = FileUtils.readLines(new File(home, "pose_data_1.txt"));
		assertEquals("#version=0.1", lines.get(0));
		assertEquals("#end_data", lines.get(lines.size() - 1));
		assertTrue(lines.contains("#upper_arm.L_rotZ=-30.0"));
		assertTrue(lines.contains("#upper_arm.L_sync_target=upper_arm.R"));
		assertTrue(lines.contains("#upper_arm.L_sync_mirrorY=-1"));
		assertTrue(lines.contains("#root_lock=1"));
		assertTrue(lines.contains("#neck_disable=1"));
		// The disabled neck has no rotX line.
		assertFalse(lines.contains("#neck_rotX=0.0"));
		// Both files hold the same pose, so their lines match.
		assertEquals(lines, FileUtils.readLines(new File(home, "pose_data.txt")));
	}

	@Test
	public void loadPoseAppliesFile() throws Exception {
		File pose = new File(home, "loaded.txt");
		// The lines end in CRLF. rotY 12.7 must give 12, and the rotX line after #end_data must be
		// ignored, leaving the default pose's 10.
		FileUtils.writeStringToFile(pose, "#version=0.1\r\n#head_rotY=12.7\r\n#head_rotY_min=-20\r\n"
				+ "#head_label=face\r\n#head_lock=1\r\n#hand.R_sync_target=hand.L\r\n#hand.R_sync_mirrorX=-1\r\n"
				+ "#end_data\r\n#head_rotX=50\r\n");
		clickLater(button((JFrame) get(app, "boneControlerFrame"), "load"));
		choose(pose);
		// The lock appearing on head marks the end of the load done by the dialog.
		waitUntil(() -> info("head").isLock());
		frames();
		BonePoseInfo head = info("head");
		assertEquals(12, head.getAngleY(), 0);
		assertEquals(-20, head.getMinAngleY(), 0);
		assertEquals(10, head.getAngleX(), 0);
		assertEquals("face", head.getLabelName());
		assertNotNull(button((JPanel) get(app, "boneInfoButtonList"), "face"));
		assertSame(info("hand.L"), info("hand.R").getSyncTarget());
		assertEquals(-1, info("hand.R").getSyncMirrorX());
		// Loading clears sync links that the file does not name.
		assertNull(info("upper_arm.L").getSyncTarget());
	}

	/**
	 * zero sets every angle to 0, and last brings back the pose last loaded.
	 */
	@Test
	public void zeroThenLastRestoresLoadedPose() throws Exception {
		click(button(desktop(), Messages.getString("zero")));
		assertEquals(0, info("upper_arm.L").getAngleZ(), 0);
		assertEquals(0, info("head").getAngleX(), 0);
		click(button(desktop(), Messages.getString("last")));
		assertEquals(-30, info("upper_arm.L").getAngleZ(), 0);
		assertEquals(10, info("head").getAngleX(), 0);
	}

	@Test
	public void randomStaysInLimitsAroundRandomPose() throws Exception {
		AbstractButton rand = button(desktop(), Messages.getString("rand"));
		JSlider level = (JSlider) get(app, "randomLevel");
		edt(() -> level.setValue(level.getMaximum()));
		// root is locked in the default pose, so random must leave its 33 alone even at full
		// level.
		edt(() -> info("root").setAngleY(33));
		click(rand);
		for (String joint : (String[]) call(app, "getBoneKeyNames")) {
			BonePoseInfo i = info(joint);
			assertTrue(joint, i.getAngleX() >= i.getMinAngleX() && i.getAngleX() <= i.getMaxAngleX());
			assertTrue(joint, i.getAngleZ() >= i.getMinAngleZ() && i.getAngleZ() <= i.getMaxAngleZ());
		}
		assertEquals(33, info("root").getAngleY(), 0);
		click(button(desktop(), Messages.getString("last")));
		// as_random makes the current pose the centre for random. At level 0 the centre comes back
		// unchanged (-30). With no random pose set, the centre is 0.
		click(button(desktop(), Messages.getString("as_random")));
		edt(() -> level.setValue(0));
		click(rand);
		assertEquals(-30, info("upper_arm.L").getAngleZ(), 0);
		edt(() -> ((PoseBoneInfoDataHashContainer) app).setRandomPose(null));
		click(rand);
		assertEquals(0, info("upper_arm.L").getAngleZ(), 0);
	}

	@Test
	public void stepBlendsTowardAnimePoseAndBakes() throws Exception {
		JSlider step = (JSlider) get(app, "poseStepsSlider");
		// Choosing an anime pose resets the step slider to 0, whatever value it had.
		edt(() -> step.setValue(40));
		click(button(desktop(), Messages.getString("as_anime")));
		assertEquals(0, step.getValue());
		click(button(desktop(), Messages.getString("zero")));
		float[] zero = modelVertices();
		// At step 50 the model blends toward the anime pose taken from the default pose.
		// as_current bakes that blend into the angles and resets the slider; from zero this gives
		// -9 and 3.
		edt(() -> step.setValue(50));
		frames();
		assertFalse(Arrays.equals(zero, modelVertices()));
		click(button(desktop(), Messages.getString("as_current")));
		assertEquals(0, step.getValue());
		assertEquals(-9, info("upper_arm.L").getAngleZ(), 0.001f);
		assertEquals(3, info("head").getAngleX(), 0.001f);
	}

	@Test
	public void animeRunsKeyedAnimationBetweenPoses() throws Exception {
		AbstractButton anime = button(desktop(), Messages.getString("anime"));
		click(anime);
		List<SkeletalKeyFrame> keys = (List<SkeletalKeyFrame>) get(get(get(app, "animationAnimator"), "animation"),
				"keyFrames");
		// Each key is 1/15 s apart: 91 keys run from 1/15 to 91/15 s. The first key holds the
		// edited pose, the -30° Z turn applied before the bind rotation, and key 44 holds the bind
		// pose.
		assertEquals(91, keys.size());
		assertEquals(1 / 15f, keys.get(0).time, 0.0001f);
		assertEquals(91 / 15f, keys.get(90).time, 0.0001f);
		int arm = Arrays.asList((String[]) call(app, "getBoneKeyNames")).indexOf("upper_arm.L");
		Quaternion bind = ((SkeletalKeyFrame) get(app, "baseKeyFrame")).rotations[arm];
		Quaternion edited = new Quaternion().fromAngles(0, 0, -30 * FastMath.DEG_TO_RAD).mult(bind);
		assertRotation(edited, keys.get(0).rotations[arm]);
		assertRotation(bind, keys.get(44).rotations[arm]);
		float[] first = modelVertices();
		// Half a second of running must change the skin.
		Thread.sleep(500);
		assertFalse(Arrays.equals(first, modelVertices()));
		edt(() -> settings().setStartAnimationFromAnimePose(true));
		// Starting from the anime pose with A->B->A gives 46 keys that begin at time 0 with the
		// bind rotation.
		click(button(settings(), "A->B->A"));
		click(anime);
		click(anime);
		keys = (List<SkeletalKeyFrame>) get(get(get(app, "animationAnimator"), "animation"), "keyFrames");
		assertEquals(46, keys.size());
		assertEquals(0, keys.get(0).time, 0);
		assertRotation(bind, keys.get(0).rotations[arm]);
		edt(() -> settings().setStartAnimationFromAnimePose(false));
		click(button(settings(), "A->B->A"));
		click(anime);
		float[] still = modelVertices();
		frames();
		// With both options reversed, this anime click leaves the model still across a frame.
		assertArrayEquals(still, modelVertices(), 0);
		// A click while a frame runs swaps the animator on the game loop, after that frame.
		assertTrue(animatorKeptDuringFrame(anime));
		frames();
		assertTrue(animatorKeptDuringFrame(button(desktop(), Messages.getString("rand"))));
		click(anime);
	}

	/**
	 * The click runs on the event thread while the game thread is held inside this task. The
	 * animator field keeps its old value only if the swap is queued for the game loop rather than
	 * done in place.
	 */
	private static boolean animatorKeptDuringFrame(AbstractButton b) throws Exception {
		return loop(() -> {
			Object shown = get(app, "animationAnimator");
			edt(() -> b.doClick());
			return shown == get(app, "animationAnimator");
		});
	}

	/**
	 * Compared component by component, so a quaternion with every sign flipped fails even though
	 * it is the same rotation.
	 */
	private static void assertRotation(Quaternion expected, Quaternion actual) {
		assertArrayEquals(new float[] { expected.x, expected.y, expected.z, expected.w },
				new float[] { actual.x, actual.y, actual.z, actual.w }, 0.0001f);
	}

	@Test
	public void imageWritesFreeNamedShotsAndShowsControlsAgain() throws Exception {
		// The first shot takes the free name pose.png and the Insert key the next one, pose_1.png;
		// afterwards the desktop controls are shown again.
		click(button(desktop(), Messages.getString("image")));
		waitUntil(() -> new File(home, "pose.png").exists());
		key(KeyEvent.VK_INSERT, KeyEvent.KEY_LOCATION_STANDARD);
		waitUntil(() -> new File(home, "pose_1.png").exists());
		frames();
		assertEquals(SceneElement.CULL_NEVER, ((Spatial) get(app, "desktop")).getCullMode());
		assertEquals(1024, ImageIO.read(new File(home, "pose_1.png")).getWidth());
	}

	@Test
	public void settingsBackgroundBloomBrightAndPresets() throws Exception {
		mouse(button(desktop(), Messages.getString("settings")), MouseEvent.MOUSE_CLICKED);
		PoseEditorSwingWindow s = settings();
		assertTrue(s.isVisible());
		File picture = new File(home, "bg.png");
		// A 4 × 3 picture is enough to give the background a texture image.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", picture);
		clickLater(all(s, AbstractButton.class, b -> "Browse".equals(b.getText())).get(0));
		choose(picture);
		Spatial background = (Spatial) get(app, "backgroundGuad");
		waitUntil(() -> background.getCullMode() == SceneElement.CULL_NEVER);
		assertNotNull(((TextureState) background.getRenderState(RenderState.RS_TEXTURE)).getTexture().getImage());
		click(button(s, "show Background"));
		assertEquals(SceneElement.CULL_ALWAYS, background.getCullMode());
		BloomRenderPass bloom = (BloomRenderPass) get(app, "bloomRenderPass");
		click(button(s, "Use Bluar"));
		assertTrue(bloom.isEnabled());
		// One click on the 0.01 button must give a blur size of 0.03.
		click(button((JPanel) get(s, "blurSize"), "0.01"));
		assertEquals(0.03f, bloom.getBlurSize(), 0.00001f);
		// A bright value of 204 gives an emissive of 204 / 255 = 0.8.
		edt(() -> ((NumberValueChanger) get(s, "bodyBright")).setValue(204));
		Spatial body = (Spatial) get(app, "bodyInstance");
		assertEquals(0.8f, ((MaterialState) body.getRenderState(RenderState.RS_MATERIAL)).getEmissive().g, 0.001f);
		// The fog preset sets blur 0.42, intensity 3.4 and a black emissive. The default preset
		// turns bloom off and sets the emissive to 80 / 255.
		click(button(s, "fog"));
		assertEquals(0.42f, bloom.getBlurSize(), 0.00001f);
		assertEquals(3.4f, bloom.getBlurIntensityMultiplier(), 0.00001f);
		assertEquals(0, ((MaterialState) body.getRenderState(RenderState.RS_MATERIAL)).getEmissive().r, 0);
		click(button(s, "default"));
		assertFalse(bloom.isEnabled());
		assertEquals(80 / 255f, ((MaterialState) body.getRenderState(RenderState.RS_MATERIAL)).getEmissive().r, 0.001f);
	}

	@Test
	public void settingsPoseFilesAndExportDirectory() throws Exception {
		PoseEditorSwingWindow s = settings();
		File pose = new File(home, "centre.txt");
		FileUtils.writeStringToFile(pose, "#head_rotZ=25\n#head_rotX=-5\n#end_data\n");
		List<AbstractButton> browse = all(s, AbstractButton.class, b -> "Browse".equals(b.getText()));
		// The second Browse button picks the random pose and the third the anime pose. At level 0,
		// rand gives the file's 25 exactly.
		clickLater(browse.get(1));
		choose(pose);
		waitUntil(() -> get(app, "randomPoseDataHash") != null);
		edt(() -> ((JSlider) get(app, "randomLevel")).setValue(0));
		click(button(desktop(), Messages.getString("rand")));
		assertEquals(25, info("head").getAngleZ(), 0);
		clickLater(browse.get(2));
		choose(pose);
		waitUntil(() -> get(app, "animePoseDataHash") != null);
		File export = new File(home, "export");
		export.mkdir();
		clickLater(button(s, "export"));
		choose(export);
		waitUntil(() -> export.getPath().equals(s.getExportPath()));
		frames();
		// Choosing an export folder also points the pose chooser at it, and save then writes its
		// one file there.
		assertEquals(export.getPath(), get(browse.get(1).getParent(), "dir"));
		click(button((JFrame) get(app, "boneControlerFrame"), "save"));
		assertEquals(1, export.list().length);
		clickLater(button(s, "export"));
		// Pointing the export back at home keeps later tests finding their files there.
		choose(home);
		waitUntil(() -> home.getPath().equals(s.getExportPath()));
	}

	@Test
	public void settingsSaveAndLoadRoundTrip() throws Exception {
		PoseEditorSwingWindow s = settings();
		File picture = new File(home, "back.png");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", picture);
		edt(() -> {
			((MD5YogaMaster.FileChoicer) get(s, "backgroundChooer")).fileChanged(picture.getPath());
			((NumberValueChanger) get(s, "bodyBright")).setValue(120);
		});
		File saved = new File(home, "settings.properties");
		s.saveSettings(saved);
		// The copy is built on the event thread. Its targets are set before loadSettings so that
		// the loaded background and brightness have something to act on: 120 / 255 on the body.
		PoseEditorSwingWindow copy = edt(() -> new PoseEditorSwingWindow());
		Spatial background = new Quad("bg", 1, 1);
		Spatial body = new Node("body");
		copy.setBackgroundTarget(background);
		copy.setBodyBrightTarget(body);
		edt(() -> copy.loadSettings(new FileInputStream(saved)));
		assertEquals(s.getExportPath(), copy.getExportPath());
		assertEquals(120, copy.getBodyBright(), 0);
		assertEquals(120 / 255f, ((MaterialState) body.getRenderState(RenderState.RS_MATERIAL)).getEmissive().b, 0.001f);
		assertEquals(SceneElement.CULL_NEVER, background.getCullMode());
		assertNotNull(background.getRenderState(RenderState.RS_TEXTURE));
		// Turning the background off, saving and reloading must hide it in the copy and clear its
		// checkbox.
		click(button(s, "show Background"));
		s.saveSettings(saved);
		edt(() -> copy.loadSettings(new FileInputStream(saved)));
		assertEquals(SceneElement.CULL_ALWAYS, background.getCullMode());
		assertFalse(button(copy, "show Background").isSelected());
	}

	@Test
	public void keysMoveCameraTurnModelAndToggleControls() throws Exception {
		Spatial camera = (Spatial) get(app, "cameraNode");
		float z = camera.getLocalTranslation().z;
		key(KeyEvent.VK_W, KeyEvent.KEY_LOCATION_STANDARD);
		// W moves the camera 1 along Z, and UP moves it -1 along Y.
		assertEquals(z + 1, camera.getLocalTranslation().z, 0.001f);
		key(KeyEvent.VK_S, KeyEvent.KEY_LOCATION_STANDARD);
		float y = camera.getLocalTranslation().y;
		key(KeyEvent.VK_UP, KeyEvent.KEY_LOCATION_STANDARD);
		assertEquals(y - 1, camera.getLocalTranslation().y, 0.001f);
		key(KeyEvent.VK_NUMPAD1, KeyEvent.KEY_LOCATION_NUMPAD);
		float[] front = modelVertices();
		key(KeyEvent.VK_NUMPAD6, KeyEvent.KEY_LOCATION_NUMPAD);
		assertFalse(Arrays.equals(front, modelVertices()));
		key(KeyEvent.VK_NUMPAD1, KeyEvent.KEY_LOCATION_NUMPAD);
		// NUMPAD1 brings back the front view that NUMPAD6 turned away from; NUMPAD0 puts the
		// camera at x 5.
		assertArrayEquals(front, modelVertices(), 0.0001f);
		key(KeyEvent.VK_NUMPAD7, KeyEvent.KEY_LOCATION_NUMPAD);
		assertFalse(Arrays.equals(front, modelVertices()));
		key(KeyEvent.VK_NUMPAD0, KeyEvent.KEY_LOCATION_NUMPAD);
		assertEquals(5, camera.getLocalTranslation().x, 0);
		// Each F12 press toggles the desktop between hidden and shown.
		key(KeyEvent.VK_F12, KeyEvent.KEY_LOCATION_STANDARD);
		assertEquals(SceneElement.CULL_ALWAYS, ((Spatial) get(app, "desktop")).getCullMode());
		key(KeyEvent.VK_F12, KeyEvent.KEY_LOCATION_STANDARD);
		assertEquals(SceneElement.CULL_NEVER, ((Spatial) get(app, "desktop")).getCullMode());
		JPanel list = (JPanel) get(app, "boneInfoButtonList");
		// R is ignored while the mouse is over the bone list and randomises the pose once the
		// mouse has left it.
		mouse(list, MouseEvent.MOUSE_ENTERED);
		key(KeyEvent.VK_R, KeyEvent.KEY_LOCATION_STANDARD);
		assertEquals(-30, info("upper_arm.L").getAngleZ(), 0);
		mouse(list, MouseEvent.MOUSE_EXITED);
		key(KeyEvent.VK_R, KeyEvent.KEY_LOCATION_STANDARD);
		assertNotEquals(-30, info("upper_arm.L").getAngleZ(), 0);
	}
}
