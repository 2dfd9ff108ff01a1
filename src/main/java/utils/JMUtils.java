/*
 * Static helpers for a jME scene. They load textures, OBJ models and CSV grids; build lights,
 * render states, boxes, domes and walls; make rotations from degree angles and read angles back;
 * find collisions in a list; and parse space-separated vectors, quaternions and matrices. Every
 * helper that creates a render state fetches the renderer from the global DisplaySystem, so a
 * display must exist first. angleRadius works in radians and feeds angleInt and getLineAngle,
 * which convert to degrees; the other angle helpers wrap degrees into 0–360 through toValidValue
 * or the same modulo step written inline.
 */
package utils;

import com.jme.bounding.BoundingBox;
import com.jme.bounding.BoundingVolume;
import com.jme.image.Texture;
import com.jme.light.Light;
import com.jme.light.PointLight;
import com.jme.math.FastMath;
import com.jme.math.Matrix3f;
import com.jme.math.Quaternion;
import com.jme.math.Ray;
import com.jme.math.Vector3f;
import com.jme.renderer.Camera;
import com.jme.renderer.ColorRGBA;
import com.jme.renderer.Renderer;
import com.jme.scene.Node;
import com.jme.scene.SceneElement;
import com.jme.scene.SharedNode;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.scene.lod.AreaClodMesh;
import com.jme.scene.shape.Box;
import com.jme.scene.shape.Dome;
import com.jme.scene.state.AlphaState;
import com.jme.scene.state.LightState;
import com.jme.scene.state.MaterialState;
import com.jme.scene.state.RenderState;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;
import com.jme.util.export.binary.BinaryImporter;
import com.jmex.model.converters.FormatConverter;
import com.jmex.model.converters.MHObjToJme;
import com.jmex.model.converters.ObjToJme;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;

public class JMUtils {

	public static TextureState loadTexture (File file, boolean flip) throws IOException {
		// Decodes the file with ImageIO and hands the image to the Image overload, so both share
		// its texture settings.
		BufferedImage img = ImageIO.read (file);
		return loadTexture (img, flip);
	}

	public static TextureState loadTexture (Image img, boolean flip) throws IOException {
		// The texture state comes from the global renderer. The texture is made by TextureManager
		// with flip passed through, and the state is returned without being set on any spatial.
		Renderer r = DisplaySystem.getDisplaySystem ().getRenderer ();
		TextureState ts = r.createTextureState ();
		Texture texture = TextureManager.loadTexture (img, 2, 2, 1.0f, flip);
		ts.setTexture (texture);
		return ts;
	}
	
	public static int[][] loadCSV (Reader reader) {
		// Each line becomes one row of ints split on commas, so rows may differ in length. Values
		// are not trimmed, so " 1" or an empty line makes Integer.parseInt throw
		// NumberFormatException, which escapes. An IOException is printed and null is returned,
		// because result is assigned only after all lines have been read.
		int[][] result = null;
		try {
			List<String> lines = IOUtils.readLines (reader);
			result = new int[lines.size ()][];
			for (int i = 0; i < lines.size (); i++) {
				String[] csv = lines.get (i).split (",");
				result[i] = new int[csv.length];
				for (int j = 0; j < csv.length; j++) {
					result[i][j] = Integer.parseInt (csv[j]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace ();
		}
		return result;
	}

	public static TextureState loadTexture (String filename, boolean flip) throws IOException {
		// Looks the name up on the class path rather than the file system, then decodes and
		// delegates like the File overload.
		URL url = JMUtils.class.getClassLoader ().getResource (filename);
		BufferedImage img = ImageIO.read (url);
		return loadTexture (img, flip);
	}

	public static Light createLight (Vector3f v3f) {
		// Returns a bare point light with a white diffuse colour; it is not placed in any
		// LightState here.
		PointLight light = new PointLight ();
		light.setLocation (v3f);
		light.setDiffuse (ColorRGBA.white);
		light.setEnabled (true);
		return light;
	}

	public static TextureState loadWrapTexture (File file, boolean flip) throws IOException {
		// Follows the same steps as loadTexture(Image), but sets a wrap mode on the texture before
		// it goes into the state; the image is decoded here instead of delegating.
		Renderer r = DisplaySystem.getDisplaySystem ().getRenderer ();
		BufferedImage img = ImageIO.read (file);
		TextureState ts = r.createTextureState ();
		Texture texture = TextureManager.loadTexture (img, 2, 2, 1.0f, flip);
		texture.setWrap (3);
		ts.setTexture (texture);
		return ts;
	}

	public static TextureState loadWrapTexture (String filename, boolean flip) throws IOException {
		// Class-path counterpart of the File overload above, with the same wrap setting.
		URL url = JMUtils.class.getClassLoader ().getResource (filename);
		Renderer r = DisplaySystem.getDisplaySystem ().getRenderer ();
		BufferedImage img = ImageIO.read (url);
		TextureState ts = r.createTextureState ();
		Texture texture = TextureManager.loadTexture (img, 2, 2, 1.0f, flip);
		texture.setWrap (3);
		ts.setTexture (texture);
		return ts;
	}

	public static void rotateX (Spatial spatial, float r) {
		// Converts degrees to radians and replaces the spatial's local rotation with a turn about
		// X; any earlier rotation is discarded, not combined.
		r = r * FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngleAxis (r, new Vector3f (1, 0, 0));
		spatial.setLocalRotation (rotQuat);
	}

	public static void rotateY (Spatial spatial, float r) {
		// Works like rotateX, turning about Y.
		r = r * FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngleAxis (r, new Vector3f (0, 1, 0));
		spatial.setLocalRotation (rotQuat);
	}

	public static Quaternion getRotate (float rx, float ry, float rz) {
		// All three angles arrive in degrees and are passed to Quaternion.fromAngles in x, y, z
		// argument order.
		rx *= FastMath.DEG_TO_RAD;
		ry *= FastMath.DEG_TO_RAD;
		rz *= FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngles (rx, ry, rz);
		return rotQuat;
	}

	public static Quaternion getRotateY (float r) {
		// Wraps the angle into 0–360 first, so -90 becomes 270, which describes the same rotation;
		// then it builds a turn about Y.
		r = toValidValue (r);
		r *= FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngleAxis (r, new Vector3f (0, 1, 0));
		return rotQuat;
	}

	public static Quaternion getRotateX (float r) {
		r = toValidValue (r);
		r *= FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngleAxis (r, new Vector3f (1, 0, 0));
		return rotQuat;
	}

	public static Quaternion getRotateZ (float r) {
		r = toValidValue (r);
		r *= FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngleAxis (r, new Vector3f (0, 0, 1));
		return rotQuat;
	}

	public static void rotateZ (Spatial spatial, float r) {
		// Unlike getRotateZ, this does not wrap the angle. Like rotateX, it replaces the local
		// rotation.
		r *= FastMath.DEG_TO_RAD;
		Quaternion rotQuat = new Quaternion ();
		rotQuat.fromAngleAxis (r, new Vector3f (0, 0, 1));
		spatial.setLocalRotation (rotQuat);
	}

	public static void setAlphaState (Spatial spatial) {
		Renderer r = DisplaySystem.getDisplaySystem ().getRenderer ();
		// Creates an alpha state with both blending and alpha testing enabled and sets it on the
		// spatial.
		AlphaState as = r.createAlphaState ();
		as.setBlendEnabled (true);
		as.setSrcFunction (4);
		as.setDstFunction (5);
		as.setTestEnabled (true);
		as.setTestFunction (4);
		spatial.setRenderState (as);
	}

	public static void setEmissiveState (Spatial spatial, int er, int eg, int eb) {
		Renderer r = DisplaySystem.getDisplaySystem ().getRenderer ();
		MaterialState as = r.createMaterialState ();
		// Scales 0–255 channels to 0–1 with alpha 1, so (255, 128, 0) gives (1.0, 0.502, 0.0). The
		// state is new and holds only the emissive colour, so it does not merge with one made by
		// setDiffuseState.
		as.setEmissive (new ColorRGBA (er / 255f, eg / 255f, eb / 255f, 1f));
		spatial.setRenderState (as);
	}

	public static void setDiffuseState (Spatial spatial, int er, int eg, int eb) {
		Renderer r = DisplaySystem.getDisplaySystem ().getRenderer ();
		MaterialState as = r.createMaterialState ();
		// Uses the same 0–255 scaling as setEmissiveState, setting only the diffuse colour.
		as.setDiffuse (new ColorRGBA (er / 255f, eg / 255f, eb / 255f, 1f));
		spatial.setRenderState (as);
	}

	public static Vector3f createDirection (Vector3f vec, Vector3f loc) {
		Vector3f direction = new Vector3f ();
		// Produces the unit vector from loc toward vec; vec (3,4,0) with loc (0,0,0) gives
		// (0.6,0.8,0).
		direction.set (vec).subtractLocal (loc).normalizeLocal ();
		return direction;
	}

	public static com.jme.scene.Node loadMHModel (String scenename) throws IOException {
		// Converts the class-path OBJ resource with MHObjToJme into jME binary held in memory,
		// then reads it back with BinaryImporter. The mtllib property is the model's own URL,
		// which the converter uses to find material files. Try-with-resources closes the input
		// stream, and the cast throws ClassCastException if the loaded root is not a Node.
		URL url = JMUtils.class.getClassLoader ().getResource (scenename);
		FormatConverter conv = new MHObjToJme ();
		conv.setProperty ("mtllib", url);

		ByteArrayOutputStream BO = new ByteArrayOutputStream ();
		try (InputStream in = url.openStream ()) {
			conv.convert (in, BO);
		}
		return (com.jme.scene.Node) BinaryImporter.getInstance ().load (new ByteArrayInputStream (BO.toByteArray ()));
	}
	
	public static com.jme.scene.Node loadNodeModel (String scenename) throws IOException {
		// Makes the same in-memory round trip as loadMHModel, using the plain ObjToJme converter.
		URL url = JMUtils.class.getClassLoader ().getResource (scenename);
		FormatConverter conv = new ObjToJme ();
		conv.setProperty ("mtllib", url);

		ByteArrayOutputStream BO = new ByteArrayOutputStream ();
		try (InputStream in = url.openStream ()) {
			conv.convert (in, BO);
		}
		return (com.jme.scene.Node) BinaryImporter.getInstance ().load (new ByteArrayInputStream (BO.toByteArray ()));
	}

	

	public static TriMesh loadTriMesh (String fname) throws IOException {
		URL url = JMUtils.class.getClassLoader ().getResource (fname);
		FormatConverter conv = new ObjToJme ();
		conv.setProperty ("mtllib", url);

		ByteArrayOutputStream BO = new ByteArrayOutputStream ();
		try (InputStream in = url.openStream ()) {
			conv.convert (in, BO);
		}
		// Makes the same round trip as loadNodeModel, but casts the loaded root to TriMesh, so it
		// throws ClassCastException when the converter's output is of another type.
		return (TriMesh) BinaryImporter.getInstance ().load (new ByteArrayInputStream (BO.toByteArray ()));
	}

	public static Box createBox (String name) {
		// Builds a cube of side 2 centred on the origin. Its bounding box is refreshed from the
		// vertices so a world bound can be derived for culling and for findCollision.
		Box box = new Box (name, new Vector3f (-1, -1, -1), new Vector3f (1, 1, 1));
		box.setModelBound (new BoundingBox ());
		box.updateModelBound ();
		return box;
	}

	public static Dome createDome (String name) {
		return new Dome (name, 3, 30, 1f);
	}

	/**
	 * 指定した座標が+X軸を基準に何度かを扇形的に返す
	 */
	public static int angleInt (float x1, float y1, float x2, float y2) {
		float f = angleRadius (x1, y1, x2, y2);
		// Truncates toward zero, so a value just under a whole degree drops to the degree below.
		int r = (int) (f / FastMath.DEG_TO_RAD);
		if (r < 0)
			r += 360;
		return r;
	}

	/**
	 * Gives the angle of point (x1, y1) as seen from (x2, y2), in radians from +X toward +Y, from
	 * 0 up to 2π.
	 */
	public static float angleRadius (float x1, float y1, float x2, float y2) {
		x1 -= x2;
		y1 -= y2;
		double f = 0.0;
		// A zero x offset is handled separately so the atan argument never divides by zero;
		// coincident points give 0.
		if (x1 == 0) {
			if (y1 == 0) {
				f = 0.0;
			} else if (y1 > 0) {
				f = FastMath.HALF_PI;
			} else {
				f = FastMath.HALF_PI * 3;
			}
		} else {
			// The atan of dy/|dx| lies in (-π/2, π/2), so it is mapped by quadrant. For dx<0 the
			// result is π minus it, so offset (-1,-1) gives π+π/4 = 5π/4. For dx>0 and dy<0,
			// adding 2π keeps the result positive.
			f = FastMath.atan (y1 / Math.abs (x1));
			if (x1 < 0) {
				f = FastMath.PI - f;
			} else if (y1 < 0) {
				f = FastMath.PI * 2f + f;
			}
		}
		return (float) f;
	}

	public static Vector3f getAngleAtY (float rad, float h) {
		// rad holds degrees here; it is wrapped into 0–360. The result lies at distance h on the
		// XZ plane, with 0 on +Z and 90 on +X, so (90, 2) gives about (2, 0, 0).
		rad %= 360;
		if (rad < 0)
			rad += 360;
		float y = h * FastMath.cos (rad * FastMath.DEG_TO_RAD);
		float x = h * FastMath.sin (rad * FastMath.DEG_TO_RAD);
		return new Vector3f (x, 0f, y);
	}

	public static float getLineAngle (float x1, float y1, float x2, float y2) {
		// Passes x and y swapped and the second point first, so the angle of (x2, y2) from (x1,
		// y1) is measured from +Y toward +X, then converted to degrees and wrapped. From (0,0),
		// the point (1,0) gives 90 and (0,1) gives 0, matching getAngleAtY when y maps to z.
		float rad = angleRadius (y2, x2, y1, x1) / FastMath.DEG_TO_RAD;
		rad %= 360;
		if (rad < 0)
			rad += 360;
		return rad;
	}

	public static Vector3f get2DAngleAt (float rad, float h) {
		// Uses the usual orientation, with 0 degrees on +X and 90 on the positive second
		// coordinate. That coordinate is stored in z, and y stays 0.
		rad %= 360;
		if (rad < 0)
			rad += 360;
		float x = h * FastMath.cos (rad * FastMath.DEG_TO_RAD);
		float y = h * FastMath.sin (rad * FastMath.DEG_TO_RAD);
		return new Vector3f (x, 0f, y);
	}

	public static void shuffle (int[] ary) {
		// Fisher–Yates shuffle: step i swaps slot i with a slot drawn uniformly from i to the end,
		// so every permutation is equally likely. Arrays of length 0 or 1 are left as they are,
		// and each call makes a new Random.
		final Random rand = new Random ();
		for (int i = 0; i < ary.length - 1; i++) {
			int pos = rand.nextInt (ary.length - i);
			int w = ary[i + pos];
			ary[i + pos] = ary[i];
			ary[i] = w;
		}
	}

	public static void shuffle (Object[] ary) {
		// Shuffles objects the same way; its last pass draws nextInt(1), so the final element
		// swaps with itself.
		final Random rand = new Random ();
		for (int i = 0; i < ary.length; i++) {
			int pos = rand.nextInt (ary.length - i);
			Object w = ary[i + pos];
			ary[i + pos] = ary[i];
			ary[i] = w;
		}
	}

	public static Node getSharedNode (Node root, String name) {
		// Builds a SharedNode over root with the given name, then refreshes its model bound.
		SharedNode result = new SharedNode (name, root);
		result.setName (name);
		result.updateModelBound ();
		return result;
	}

	public static Node getClodNodeFromParent (Node root, String name) {
		// Rebuilds the tree under root as new Nodes, all given the same name. It recurses into
		// child Nodes and replaces each TriMesh with an AreaClodMesh that keeps its material and
		// texture states; children that are neither are dropped.
		Node node = new Node (name);
		for (int i = 0; i < root.getQuantity (); i++) {
			Spatial child = root.getChild (i);
			if (child instanceof Node) {
				node.attachChild (getClodNodeFromParent ((Node) child, name));
			} else if (child instanceof TriMesh) {
				AreaClodMesh mesh = new AreaClodMesh (child.getName (), (TriMesh) child, null);
				mesh.setModelBound (new BoundingBox ());
				mesh.updateModelBound ();
				// Sets a level-of-detail target of 0.5 triangles per screen pixel.
				mesh.setTrisPerPixel (0.5f);
				mesh.setRenderState (child.getRenderState (RenderState.RS_MATERIAL));
				mesh.setRenderState (child.getRenderState (RenderState.RS_TEXTURE));
				node.attachChild (mesh);
			}
		}
		return node;
	}

	public static Node createWall (int width, int height, int depth) {
		// Uses a default thickness of 40.
		return createWall (width, height, depth, 40);
	}

	public static Node createWall (int width, int height, int depth, int thickness) {
		// Builds four boxes, each from y 0 to height, around the floor area x 0..width, z
		// 0..depth. Walls 1 and 2 sit outside the x=0 and z=0 edges, are 10 thick, and run
		// thickness past the corner. Walls 3 and 4 reach thickness inward from x=width and z=depth
		// and 10 beyond. For example, width 200 with thickness 40 puts wall 3 at x 160..210.
		Node node = new Node ("wall");

		int pluswall = 10;
		Box box1 = new Box ("wall1", new Vector3f (-pluswall, 0, -thickness), new Vector3f (0, height, depth));
		box1.setModelBound (new BoundingBox ());
		box1.updateModelBound ();
		node.attachChild (box1);
		Box box2 = new Box ("wall2", new Vector3f (-thickness, 0, -pluswall), new Vector3f (width, height, 0));
		box2.setModelBound (new BoundingBox ());
		box2.updateModelBound ();
		node.attachChild (box2);
		Box box3 = new Box ("wall3", new Vector3f (width - thickness, 0, -thickness), new Vector3f (width + pluswall, height,
				depth));
		box3.setModelBound (new BoundingBox ());
		box3.updateModelBound ();
		node.attachChild (box3);
		Box box4 = new Box ("wall4", new Vector3f (-thickness, 0, depth - thickness), new Vector3f (width, height, depth
				+ pluswall));
		box4.setModelBound (new BoundingBox ());
		box4.updateModelBound ();
		node.attachChild (box4);
		return node;
	}

	/**
	 * 対象リストの中で指定されたBoundingVolumeと接触しているSceneElementを返す
	 */
	public static SceneElement findCollision (List<SceneElement> list, BoundingVolume volume) {
		// Returns the first match in list order, or null if none. Elements with no world bound are
		// skipped, and so is an element whose bound is the very object passed in, so querying with
		// an element's own bound never reports that element.
		SceneElement targetObject = null;
		for (int i = 0; i < list.size (); i++) {
			if (list.get (i).getWorldBound () != null) {
				if (volume != list.get (i).getWorldBound ()) {
					if (list.get (i).getWorldBound ().intersects (volume)) {
						targetObject = list.get (i);
						break;
					}
				}
			}
		}
		return targetObject;
	}

	/**
	 * 対象リストの中で指定されたRayと接触しているSceneElementを返す
	 */
	public static SceneElement findCollision (List<SceneElement> list, Ray ray, float distance) {
		// Returns the first element in list order, not the nearest, whose world bound the ray hits
		// and whose distanceTo from the ray origin is below distance; returns null if none.
		SceneElement targetObject = null;
		for (int i = 0; i < list.size (); i++) {
			if (list.get (i).getWorldBound () != null) {
				if (list.get (i).getWorldBound ().intersects (ray)) {
					if (list.get (i).getWorldBound ().distanceTo (ray.getOrigin ()) < distance) {
						targetObject = list.get (i);
						break;
					}
				}
			}
		}
		return targetObject;
	}

	/**
	 * 対象リストの中で指定されたVector3fと接触しているSceneElementを返す
	 */
	public static SceneElement findCollision (List<SceneElement> list, Vector3f v3f) {
		// Returns the first element whose world bound contains the point, or null; elements with
		// no bound are skipped.
		SceneElement targetObject = null;
		for (int i = 0; i < list.size (); i++) {
			if (list.get (i).getWorldBound () != null) {
				if (list.get (i).getWorldBound ().contains (v3f)) {
					targetObject = list.get (i);
					break;
				}
			}
		}

		return targetObject;
	}

	public static float getAngleY (Quaternion quat) {
		quat.toAngleAxis (new Vector3f (0, 1, 0));
		// Takes the Euler angle at index 1 from toAngles, converts it to degrees and adds 360 when
		// negative, so -90 becomes 270.
		float[] angle = quat.toAngles (null);
		float Y = angle[1] / FastMath.DEG_TO_RAD;

		if (Y < 0f)
			Y += 360;
		return Y;
	}

	public static float getAngleX (Quaternion quat) {
		quat.toAngleAxis (new Vector3f (1, 0, 0));
		// Works like getAngleY, but reads index 0 of the Euler angles.
		float[] angle = quat.toAngles (null);
		float Y = angle[0] / FastMath.DEG_TO_RAD;

		if (Y < 0f)
			Y += 360;
		return Y;
	}

	public static Vector3f getDirection (Quaternion quat) {
		// The third column of the rotation matrix is the local +Z axis after rotation.
		return quat.getRotationColumn (2);
	}

	public static int toInt (float value) {
		// Rounds half-up to one decimal, then truncates toward zero: 2.96 becomes 3.0 and so 3,
		// while 2.94 becomes 2.9 and so 2.
		BigDecimal v = new BigDecimal (value).setScale (1, BigDecimal.ROUND_HALF_UP);
		return (int) v.floatValue ();
	}

	public static float getAngleY (Spatial spatial) {
		Quaternion quat = new Quaternion (spatial.getLocalRotation ());
		return getAngleY (quat);
	}

	public static int[] getIntAngles (Spatial spatial) {
		int[] angle = new int[3];
		Quaternion quat = new Quaternion (spatial.getLocalRotation ());
		quat.toAngleAxis (new Vector3f (1, 1, 1));
		for (int i = 0; i < angle.length; i++) {
			// Each Euler angle goes to degrees, is rounded half-up to one decimal, shifted once
			// into 0–360 and truncated; -90.04 becomes -90.0, then 270.
			BigDecimal v1 = new BigDecimal (quat.toAngles (null)[i] / FastMath.DEG_TO_RAD).setScale (1, BigDecimal.ROUND_HALF_UP);

			float value = v1.floatValue ();
			if (value < 0)
				value += 360;
			else if (value > 360)
				value -= 360f;
			angle[i] = (int) value;
		}
		return angle;
	}

	public static Quaternion getCameraRotation (Camera cam) {
		Quaternion canRot = new Quaternion ();
		// Builds the orientation whose matrix columns are the camera's left, up and direction
		// axes, the same construction FollowCam.update uses.
		canRot.fromAxes (new Vector3f[] {cam.getLeft (), cam.getUp (), cam.getDirection ()});
		return canRot;
	}

	public static float toValidValue (float angle) {
		// Java's % keeps the dividend's sign, so negative results need the extra 360: -30 gives
		// 330 and 725 gives 5.
		angle %= 360;
		if (angle < 0)
			angle += 360f;
		return angle;
	}

	public static LightState getLightState (Vector3f position) {
		PointLight pl = new PointLight ();
		// Puts a point light with white ambient colour at position into a new light state.
		pl.setLocation (position);
		pl.setAmbient (ColorRGBA.white);
		pl.setEnabled (true);
		LightState lightState = DisplaySystem.getDisplaySystem ().getRenderer ().createLightState ();
		lightState.attach (pl);
		return lightState;
	}

	public static Vector3f toVector3f (String value) {
		// Expects exactly three tokens split on single spaces, such as "1 2.5 -3". Any other
		// count, including one caused by a double or leading space, leaves the zero vector, and a
		// non-numeric token throws NumberFormatException.
		String[] s = value.split (" ");
		Vector3f result = new Vector3f ();
		if (s.length == 3) {
			result.x = Float.parseFloat (s[0]);
			result.y = Float.parseFloat (s[1]);
			result.z = Float.parseFloat (s[2]);
		}
		return result;
	}

	public static Quaternion toQuaternion (String value) {
		// Tokens are read as x, y, z, w; unless there are exactly four, the quaternion stays as
		// its no-argument constructor made it.
		String[] s = value.split (" ");
		Quaternion result = new Quaternion ();
		if (s.length == 4) {
			result.x = (float) Double.parseDouble (s[0]);
			result.y = (float) Double.parseDouble (s[1]);
			result.z = (float) Double.parseDouble (s[2]);
			result.w = (float) Double.parseDouble (s[3]);
		}
		return result;
	}

	public static Matrix3f toMatrix3f (String value) {
		// Needs exactly nine tokens, passed in order to Matrix3f.set(float[]); otherwise the
		// matrix stays as constructed.
		String[] s = value.split (" ");
		Matrix3f result = new Matrix3f ();
		if (s.length == 9) {
			float[] r = new float[9];
			for (int i = 0; i < r.length; i++) {
				r[i] = (float) Double.parseDouble (s[i]);
			}
			result.set (r);
		}
		return result;
	}

	public static String toAngleString (Quaternion rotQuat) {
		// Converts each of the three Euler angles from radians to degrees before formatting.
		float[] v = rotQuat.toAngles (null);
		for (int i = 0; i < 3; i++) {
			v[i] *= FastMath.RAD_TO_DEG;
		}
		return "angle:x=" + v[0] + " y=" + v[1] + " z=" + v[2];
	}

	public static String toAngleString (Vector3f cam, Vector3f obj) {
		// Builds a rotation from fixed axes -X and +Y, with the offset from obj to cam, used as
		// is, as the third column, then formats its angles.
		Quaternion rot = new Quaternion ();
		Vector3f dir = cam.subtract (obj);
		rot.fromAxes (new Vector3f[] {new Vector3f (-1, 0, 0), new Vector3f (0, 1, 0), dir});
		return toAngleString (rot);
	}

}
