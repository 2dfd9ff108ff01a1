/*
 * Unit tests for the static JMUtils helpers. They pin down degree angles wrapped into 0 to 360,
 * parsing of space-separated numbers, CSV loading, shuffling, rounding, collision lookup, OBJ
 * loading, wall building, scene-tree copies and FollowCam. v, near, box and span build vectors,
 * compare within E and read a geometry's model bound as min/max pairs. box moves a new box along x
 * and updates its geometric state, so its world bound is current for the collision tests.
 */
package utils;

import static org.junit.Assert.*;
import static utils.JMUtils.*;

import java.io.*;
import java.util.*;

import org.junit.Test;

import com.jme.bounding.BoundingBox;
import com.jme.math.*;
import com.jme.renderer.*;
import com.jme.scene.*;
import com.jme.scene.lod.AreaClodMesh;
import com.jme.scene.shape.Box;
import com.jme.scene.state.*;
import com.jme.system.DisplaySystem;

public class JMUtilsTest {
	public static final float E = 1e-4f, PI = FastMath.PI;

	public static Vector3f v(float x, float y, float z) {
		return new Vector3f(x, y, z);
	}

	public static void near(float x, float y, float z, Vector3f v) {
		assertEquals(x, v.x, E);
		assertEquals(y, v.y, E);
		assertEquals(z, v.z, E);
	}

	static Box box(String name, float x) {
		Box b = createBox(name);
		b.setLocalTranslation(x, 0, 0);
		b.updateGeometricState(0, true);
		return b;
	}

	// min x, max x, min y, max y, min z, max z of the model bound
	static float[] span(Spatial s) {
		// Throws ClassCastException unless s is a Geometry whose model bound is a BoundingBox.
		BoundingBox b = (BoundingBox) ((Geometry) s).getModelBound();
		return new float[] {b.center.x - b.xExtent, b.center.x + b.xExtent, b.center.y - b.yExtent,
				b.center.y + b.yExtent, b.center.z - b.zExtent, b.center.z + b.zExtent};
	}

	@Test
	public void angleRadiusCoversEveryQuadrantAroundTheCentre() {
		// Centre (2, 3): straight above gives PI/2, straight below gives 1.5 PI, and the centre
		// itself gives 0. The diagonals give PI/4, 3PI/4 and 7PI/4.
		float[] quadrants = {angleRadius(2, 4, 2, 3), angleRadius(2, 2, 2, 3), angleRadius(2, 3, 2, 3),
				angleRadius(3, 4, 2, 3), angleRadius(1, 4, 2, 3), angleRadius(3, 2, 2, 3)};
		assertArrayEquals(new float[] {PI / 2, PI * 1.5f, 0, PI / 4, PI * 3 / 4, PI * 7 / 4}, quadrants, E);
		// A point just below the x axis gives 359, not 360 or 0.
		assertEquals(359, angleInt(1, -0.001f, 0, 0));
	}

	@Test
	public void planeAnglesWrapIntoOneTurn() {
		near(2, 0, 0, getAngleAtY(90, 2));
		near(2, 0, 0, getAngleAtY(-270, 2));
		near(0, 0, -2, get2DAngleAt(-90, 2));
		assertEquals(90, getLineAngle(0, 0, 1, 0), E);
		assertEquals(270, getLineAngle(1, 1, 0, 1), E);
		// -30 wraps to 330, and 725 minus two turns gives 5.
		assertEquals(330, toValidValue(-30), 0);
		assertEquals(5, toValidValue(725), 0);
	}

	@Test
	public void rotationsAreInDegreesAndReadBack() {
		// -90 and 270 give the same quaternion, which turns +z onto -x.
		assertEquals(getRotateY(270), getRotateY(-90));
		near(-1, 0, 0, getRotateY(-90).mult(v(0, 0, 1)));
		assertEquals(getRotateX(90), getRotateX(-270));
		near(0, 0, 1, getRotateX(90).mult(v(0, 1, 0)));
		near(0, 1, 0, getRotateZ(450).mult(v(1, 0, 0)));
		near(0, 0, 1, getRotate(90, 0, 0).mult(v(0, 1, 0)));
		near(1, 0, 0, getDirection(getRotateY(90)));
		assertEquals(270, getAngleY(getRotateY(-90)), E);
		assertEquals(30, getAngleX(getRotateX(30)), E);
		Box s = createBox("s");
		rotateX(s, 90);
		rotateY(s, 45);
		// rotateY replaces the X turn instead of adding to it, and rotateZ below replaces again.
		assertEquals(new Quaternion().fromAngleAxis(PI / 4, v(0, 1, 0)), s.getLocalRotation());
		assertEquals(45, getAngleY(s), E);
		rotateZ(s, -90);
		assertEquals(new Quaternion().fromAngleAxis(-PI / 2, v(0, 0, 1)), s.getLocalRotation());
		s.setLocalRotation(getRotate(-10.26f, 20.96f, 0));
		// -10.26 wraps to 349.74, which rounds to 349.7 and truncates to 349; 20.96 rounds to
		// 21.0, giving 21.
		assertArrayEquals(new int[] {349, 21, 0}, getIntAngles(s));
		Camera cam = new Camera();
		cam.setDirection(v(1, 0, 0));
		cam.setLeft(v(0, 0, -1));
		near(0, 0, -1, getCameraRotation(cam).mult(v(1, 0, 0)));
		// The unit vector from the second point to the first is (3, 4, 0) / 5.
		near(0.6f, 0.8f, 0, createDirection(v(3, 5, 1), v(0, 1, 1)));
	}

	@Test
	public void stringsNeedTheExactTokenCount() {
		near(1, 2.5f, -3, toVector3f("1 2.5 -3"));
		// The double space breaks the exact token count, so the zero vector comes back.
		near(0, 0, 0, toVector3f("1  2 3"));
		Quaternion q = toQuaternion("0.1 0.2 0.3 0.9");
		assertArrayEquals(new float[] {0.1f, 0.2f, 0.3f, 0.9f}, new float[] {q.x, q.y, q.z, q.w}, 0);
		// Three tokens instead of four give the identity quaternion.
		assertEquals(new Quaternion(), toQuaternion("1 2 3"));
		Matrix3f m = toMatrix3f("1 2 3 4 5 6 7 8 9"), d = toMatrix3f("1 2 3 4 5 6 7 8");
		// Nine tokens fill row by row, so m01 is 2 and m10 is 4. Eight tokens give the identity
		// matrix.
		assertArrayEquals(new float[] {2, 4, 9, 1, 0}, new float[] {m.m01, m.m10, m.m22, d.m00, d.m01}, 0);
	}

	@Test
	public void loadCSVReadsRaggedRowsAndFailsOnSpacesOrIO() {
		// Rows may differ in length; a failing reader gives null, and a space before a number
		// throws.
		assertArrayEquals(new int[][] {{1, -2}, {3}}, loadCSV(new StringReader("1,-2\n3\n")));
		assertNull(loadCSV(new Reader() {
			public int read(char[] b, int o, int l) throws IOException {
				throw new IOException("broken");
			}

			public void close() {
			}
		}));
		try {
			loadCSV(new StringReader("1, 2"));
			fail();
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void shuffleKeepsTheElementsAndCanLeaveEachAnywhere() {
		boolean[] seen = new boolean[6];
		for (int n = 0; n < 300; n++) {
			int[] a = {0, 1, 2};
			Integer[] o = {0, 1, 2};
			shuffle(a);
			shuffle(o);
			// seen[0..2] records which int came first, and seen[3..5] does the same for the
			// Integers. Over 300 rounds, every value should reach the front.
			seen[a[0]] = seen[3 + o[0]] = true;
			Arrays.sort(a);
			Arrays.sort(o);
			assertArrayEquals(new int[] {0, 1, 2}, a);
			assertArrayEquals(new Integer[] {0, 1, 2}, o);
		}
		assertArrayEquals(new boolean[] {true, true, true, true, true, true}, seen);
		// Empty arrays must not throw.
		shuffle(new int[0]);
		shuffle(new Object[0]);
	}

	@Test
	public void toIntRoundsToOneDecimalThenTruncates() {
		// 2.96 becomes 3.0, giving 3; 2.94 becomes 2.9, giving 2; -1.5 truncates toward zero to
		// -1; -2.96 becomes -3.0, giving -3.
		assertArrayEquals(new int[] {3, 2, -1, -3}, new int[] {toInt(2.96f), toInt(2.94f), toInt(-1.5f), toInt(-2.96f)});
	}

	@Test
	public void emissiveColourIsScaledAndMissingTexturesThrow() throws IOException {
		Box s = createBox("s");
		assertArrayEquals(new float[] {-1, 1, -1, 1, -1, 1}, span(s), 0);
		setEmissiveState(s, 128, 0, 255);
		ColorRGBA c = ((MaterialState) s.getRenderState(RenderState.RS_MATERIAL)).getEmissive();
		// 128/255 is about 0.502, and alpha is 1.
		assertArrayEquals(new float[] {0.502f, 0, 1, 1}, new float[] {c.r, c.g, c.b, c.a}, 1e-3f);
		try {
			loadTexture("no/such.png", false);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void findCollisionByBoundRayAndPoint() {
		// a spans x -1 to 1, b spans 0.5 to 2.5 and so overlaps a, c spans 9 to 11 and touches
		// nothing, and none is never moved or updated.
		Box none = createBox("none"), a = box("a", 0), b = box("b", 1.5f), c = box("c", 10);
		List<SceneElement> list = Arrays.<SceneElement> asList(none, a, b, c);
		// The answer is b, not a itself, though a's own bound is the one tested.
		assertSame(b, findCollision(list, a.getWorldBound()));
		assertNull(findCollision(list, c.getWorldBound()));
		Ray right = new Ray(v(-10, 0, 0), v(1, 0, 0));
		// a's near face is 9 away and its centre 10; 10.5 finds it but 9.5 does not.
		assertSame(a, findCollision(list, right, 10.5f));
		assertNull(findCollision(list, right, 9.5f));
		assertNull(findCollision(list, new Ray(v(-10, 0, 0), v(-1, 0, 0)), 100));
		// a is returned though c lies nearer along this ray, so the answer follows list order.
		assertSame(a, findCollision(list, new Ray(v(20, 0, 0), v(-1, 0, 0)), 100));
		assertSame(c, findCollision(list, v(10.5f, 0.5f, 0)));
		// The point lies in both a and b, and a, first in the list, is returned.
		assertSame(a, findCollision(list, v(0.8f, 0, 0)));
		assertNull(findCollision(list, v(5, 0, 0)));
	}

	@Test
	public void objLoadersReadMeshesAndNodes() throws IOException {
		assertEquals(4, loadTriMesh("utils/one.obj").getBatch(0).getVertexCount());
		for (Node n : new Node[] {loadNodeModel("utils/two.obj"), loadMHModel("utils/two.obj")}) {
			assertEquals(2, n.getQuantity());
			assertEquals("b", n.getChild(1).getName());
		}
		try {
			// A one-mesh file does not load as a Node.
			loadNodeModel("utils/one.obj");
			fail();
		} catch (ClassCastException expected) {
		}
	}

	@Test
	public void createWallBuildsFourBoxesAroundTheFloor() {
		Node w = createWall(100, 50, 80);
		assertEquals(4, w.getQuantity());
		assertArrayEquals(new float[] {-10, 0, 0, 50, -40, 80}, span(w.getChild(0)), E);
		assertArrayEquals(new float[] {-40, 100, 0, 50, -10, 0}, span(w.getChild(1)), E);
		// Children are found both by index and by the name wall3.
		assertArrayEquals(new float[] {60, 110, 0, 50, -40, 80}, span(w.getChild("wall3")), E);
		assertArrayEquals(new float[] {-40, 100, 0, 50, 40, 90}, span(w.getChild(3)), E);
		w = createWall(100, 50, 80, 20);
		// The fourth argument moves wall3's span from x 60..110, z -40..80 to x 80..110, z
		// -20..80.
		assertArrayEquals(new float[] {80, 110, 0, 50, -20, 80}, span(w.getChild("wall3")), E);
	}

	@Test
	public void sharedAndClodNodesRebuildTheTree() {
		Node root = new Node("root"), sub = new Node("sub");
		Box b = createBox("b");
		setEmissiveState(b, 0, 255, 0);
		TextureState ts = new TextureState();
		b.setRenderState(ts);
		b.setRenderState(new LightState());
		sub.attachChild(createBox("c"));
		sub.attachChild(new Text("t", "x"));
		root.attachChild(b);
		root.attachChild(sub);

		Node shared = getSharedNode(root, "shared");
		assertEquals("shared", shared.getName());
		// The shared copy uses the box's own vertex buffer.
		assertSame(b.getVertexBuffer(0), ((TriMesh) shared.getChild(0)).getVertexBuffer(0));

		Node clod = getClodNodeFromParent(root, "clod");
		assertEquals("clod", clod.getName());
		AreaClodMesh m = (AreaClodMesh) clod.getChild(0);
		assertEquals("b", m.getName());
		assertArrayEquals(new float[] {-1, 1, -1, 1, -1, 1}, span(m), 0);
		// The clod copy shares the material and texture states but has no light state.
		assertSame(b.getRenderState(RenderState.RS_MATERIAL), m.getRenderState(RenderState.RS_MATERIAL));
		assertSame(ts, m.getRenderState(RenderState.RS_TEXTURE));
		assertNull(m.getRenderState(RenderState.RS_LIGHT));
		Node clodSub = (Node) clod.getChild(1);
		// sub held a box and a Text, and only the box comes back as a clod mesh.
		assertEquals(1, clodSub.getQuantity());
		assertTrue(clodSub.getChild(0) instanceof AreaClodMesh);
	}

	@Test
	public void followCamSnapsItsSpatialsToTheCamera() {
		Camera cam = DisplaySystem.getDisplaySystem().getRenderer().getCamera();
		cam.setLocation(v(1, 2, 3));
		cam.setDirection(v(1, 0, 0));
		cam.setLeft(v(0, 0, -1));
		Box a = createBox("a"), b = createBox("b");
		FollowCam f = new FollowCam(a);
		f.addSpatial(b);
		f.addSpatial(b);
		// a from the constructor plus b once; adding b a second time does not grow the array.
		assertEquals(2, f.toChange.length);
		f.update(0);
		for (Box s : new Box[] {a, b}) {
			near(1, 2, 3, s.getLocalTranslation());
			near(1, 0, 0, getDirection(s.getLocalRotation()));
			// After update, each spatial sits at the camera and faces its direction, with +x
			// turned onto the camera's left.
			near(0, 0, -1, s.getLocalRotation().mult(v(1, 0, 0)));
		}
	}
}
