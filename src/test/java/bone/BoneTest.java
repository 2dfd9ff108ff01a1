/*
 * Tests the skeleton code: Joint angle wrapping and translation chains, BlenderBoneLoader parsing
 * and XML conversion, BoneData moving a loaded skin, and BoneInfoDataHash reading suffixed keys.
 * The skin test loads the bundled model twice, once as a plain mesh and once as bones, and joins
 * the two through setSkin.
 */
package bone;

import static org.junit.Assert.*;
import static utils.JMUtilsTest.E;
import static utils.JMUtilsTest.near;
import static utils.JMUtilsTest.v;

import java.io.*;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.jme.animation.Bone;
import com.jme.math.*;
import com.jme.scene.*;
import com.jme.scene.batch.GeomBatch;
import com.jme.scene.shape.Dome;
import com.jmex.model.XMLparser.JmeBinaryReader;
import com.jmex.model.XMLparser.XMLtoBinary;

public class BoneTest {
	static InputStream man() {
		return BoneTest.class.getResourceAsStream("/miredor/models/man1.xml");
	}

	static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	@Test
	public void jointAnglesWrap() {
		// The expected wraps are -30 to 330, 725 to 5 and 360 to 0, so normalize maps angles into
		// 0 up to but not including 360.
		assertArrayEquals(new float[] {330, 5, 0}, Joint.normalize(new float[] {-30, 725, 360}), 0);
		// toValuebleAngle is expected to take 190 to -170 and 540 to 180, but to leave -270
		// unchanged.
		assertEquals(-170, Joint.toValuebleAngle(190), 0);
		assertEquals(180, Joint.toValuebleAngle(540), 0);
		assertEquals(-270, Joint.toValuebleAngle(-270), 0);
		Joint root = new Joint("r", v(0, 0, 0)) {
			public float[] getCurrentAngles() {
				return new float[] {10, 20, 30};
			}
		};
		Joint child = new Joint("c", v(0, 0, 0));
		child.setParent(root);
		// The child has no angles of its own, so its absolute angles must equal the root's
		// overridden 10, 20, 30.
		assertArrayEquals(new float[] {10, 20, 30}, child.getCurrentAbsoluteAngles(), 0);
	}

	@Test
	public void jointTranslationsTurnWithNonRootAncestors() {
		Joint root = new Joint("r", v(1, 0, 0));
		Joint a = new Joint("a", v(0, 1, 0));
		Joint b = new Joint("b", v(1, 0, 0));
		// A 1-radian turn leaves coordinates that are not whole numbers wherever it applies. The
		// whole-number expectations below therefore show that only a's quarter turn acts.
		root.quaternion = new Quaternion().fromAngleAxis(1, v(0, 0, 1));
		a.quaternion = new Quaternion().fromAngleAxis(FastMath.HALF_PI, v(0, 0, 1));
		a.setParent(root);
		b.setParent(a);
		// The default absolute translation is the plain sum (1,0,0) + (0,1,0) + (1,0,0) = (1,2,0).
		near(1, 2, 0, b.getDefaultAboluteTranslation());
		near(0, 1, 0, b.getLocation());
		near(1, 0, 0, root.getLocation());
		near(0, 0, 0, root.getCurrentMotionedAbsoluteTranslation());
		near(1, 1, 0, b.getCurrentMotionedAbsoluteTranslation());
	}

	@Test
	public void turningABoneMovesItsSkinOnly() throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The joint data is stripped to a plain mesh, turned into jME binary, and loaded with box
		// bounds as the renderable skin.
		new XMLtoBinary().sendXMLtoBinary(new ByteArrayInputStream(BlenderBoneLoader.skeltonMeshToMesh(man())), buf);
		JmeBinaryReader reader = new JmeBinaryReader();
		reader.setProperty("bound", "box");
		Node model = reader.loadBinaryFormat(new ByteArrayInputStream(buf.toByteArray()));
		BoneData bones = BlenderBoneLoader.loadBone(man())[0];
		assertEquals("joint0", bones.getBone().getName());
		Geometry skin = (Geometry) ((Node) model.getChild(0)).getChild(bones.getName());
		FloatBuffer vb = skin.getBatch(0).getVertexBuffer();
		float[] before = new float[vb.limit()];
		vb.get(before).rewind();
		bones.setSkin(skin);
		// Moving the root bone 5 units along Z must add 5 to every z coordinate (index % 3 == 2)
		// and leave x and y alone.
		bones.getBone().setLocalTranslation(0, 0, 5);
		bones.update();
		for (int i = 0; i < before.length; i++)
			assertEquals(before[i] + (i % 3 == 2 ? 5 : 0), vb.get(i), E);
		bones.getBone().setLocalTranslation(0, 0, 0);

		Bone elbow = bones.findBone("joint30");
		assertSame(elbow, bones.findBone("joint4").getParent());
		assertNull(bones.findBone("nope"));
		elbow.setLocalRotation(new Quaternion().fromAngleAxis(1, v(0, 0, 1)));
		bones.update();
		// The model has 72 vertices of three floats each. Only vertices weighted to joint30 or its
		// child joint4 may move more than 0.01, and each of them must keep its distance to the
		// elbow, as a turn about that point should.
		for (int k = 0; k < 72; k++) {
			Vector3f now = v(vb.get(k * 3), vb.get(k * 3 + 1), vb.get(k * 3 + 2));
			Vector3f old = v(before[k * 3], before[k * 3 + 1], before[k * 3 + 2]);
			String name = bones.getVertexWeightInfoList().get(k).getBoneName();
			boolean moves = name.equals("joint30") || name.equals("joint4");
			assertEquals(name + " vertex " + k, moves, now.distance(old) > 0.01f);
			if (moves)
				assertEquals(old.distance(bones.getOffset(elbow)), now.distance(bones.getOffset(elbow)), E);
		}
	}

	@Test
	public void setSkinNeedsOneBatchAndAWeightPerVertex() throws IOException {
		BoneData bones = BlenderBoneLoader.loadBone(man())[0];
		Dome big = new Dome("big", 3, 30, 1);
		try {
			// setSkin must store the dome before it throws, so getSkin still returns it
			// afterwards; with a second batch added, the failure becomes an IOException.
			bones.setSkin(big);
			fail();
		} catch (RuntimeException expected) {
			assertSame(big, bones.getSkin());
		}
		big.addBatch(new GeomBatch());
		try {
			bones.setSkin(big);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void loaderNamesVerticesAndRejectsBadInput() {
		String joints = "<joint index='0' name='r' localvec='0 0 0' quat='0 0 0 1'/>"
				+ "<joint index='1' name='c' parentindex='0' localvec='0 1 0' quat='0 0 0 1'/>";
		String mesh = "<jointmesh name='m'><jointindex data='1  -1 0'/><vertex data='0 0 0'/></jointmesh>";
		String doc = "<scene><node name='n' scale='1 1 1' translation='0 0 0' rotation='0 0 0 1'>" + mesh
				+ "<jointcontroller>" + joints + "</jointcontroller></node></scene>";
		// The vertex list has three entries, one per jointindex entry, though the mesh has only
		// one vertex element. Entry 1 maps to joint c and entry -1 to no bone.
		BoneData d = BlenderBoneLoader.loadBone(xml(doc))[0];
		assertEquals("m", d.getName());
		assertEquals("c", d.getBone().getChild(0).getName());
		assertEquals(3, d.getVertexWeightInfoList().size());
		assertEquals("c", d.getVertexWeightInfoList().get(0).getBoneName());
		assertFalse(d.getVertexWeightInfoList().get(1).hasBoneName());
		// After renaming joint 1 to 2, index 1 no longer resolves, and loadBone must return no
		// BoneData, just as for a scene without joints.
		assertEquals(0, BlenderBoneLoader.loadBone(xml(doc.replace("index='1'", "index='2'"))).length);
		assertEquals(0, BlenderBoneLoader.loadBone(xml("<scene/>")).length);
		String single = doc.replaceAll("<joint index='1'[^>]*>", "").replace("1  -1 0", "0");
		assertEquals("r", BlenderBoneLoader.loadBone(xml(single))[0].getVertexWeightInfoList().get(0).getBoneName());
		// Wrapping the mesh in node 'in' checks that the nesting survives conversion with no joint
		// markup left. Malformed XML must give an empty array.
		String nested = new String(BlenderBoneLoader.skeltonMeshToMesh(xml(doc.replace(mesh, "<node name='in'>" + mesh + "</node>"))));
		assertTrue(nested, nested.contains("<node name=\"in\"><mesh name=\"m\"><vertex") && !nested.contains("joint"));
		assertEquals(0, BlenderBoneLoader.skeltonMeshToMesh(xml("<scene>")).length);
	}

	@Test
	public void boneInfoDataHashReadsSuffixedKeys() {
		Map<String, String> map = new HashMap<String, String>();
		BoneInfoDataHash h = new BoneInfoDataHash(map);
		// The expected parses: '1' counts as locked but leg's 'true' does not. Mirrors are cut to
		// int (-1.0 to -1, 0.9 to 0), and a missing Z mirror gives 1. rotX 45.7 gives 45, and a
		// missing key returns the default passed in (7, or 5).
		String[] kv = {"lock", "1", "disable", "1", "label", "Arm", "sync_target", "arm2", "sync_mirrorX", "-1.0",
				"sync_mirrorY", "0.9", "rotX", "45.7", "rotY_min", "-30", "rotZ_max", "90"};
		for (int i = 0; i < kv.length; i += 2)
			map.put("arm_" + kv[i], kv[i + 1]);
		map.put("leg_lock", "true");
		assertTrue(h.isLocked("arm") && h.isDisabled("arm"));
		assertFalse(h.isLocked("leg") || h.isLocked("head") || h.isDisabled("leg"));
		assertEquals("Arm", h.getLabelName("arm"));
		assertEquals("arm2", h.getSyncTargetName("arm"));
		assertArrayEquals(new int[] {-1, 0, 1, 45, 7, -30, 90, 5}, new int[] {h.getSyncMirrorX("arm"),
				h.getSyncMirrorY("arm"), h.getSyncMirrorZ("arm"), h.getRotX("arm", 7), h.getRotY("arm", 7),
				h.getMinRotY("arm", 0), h.getMaxRotZ("arm", 0), h.getMinRotX("arm", 5)});
		// clear empties the map given to the constructor, so the hash and the test share one map.
		h.clear();
		assertTrue(map.isEmpty());
		map.put("arm_rotZ", "abc");
		try {
			h.getRotZ("arm", 0);
			fail();
		} catch (NumberFormatException expected) {
		}
	}
}
