/*
 * Stand-in for the MD5 model library's md5reader.MD5MeshReader (a jMonkeyEngine 1.0 add-on no
 * registry serves): reads an "MD5Version 10" .md5mesh into a SkeletalModel. The joints are given
 * in model space and kept relative to their parents; each mesh's vertices are skinned from its
 * weights at the bind pose. Texture coordinates are read but not kept, as a batch holds none.
 */
package md5reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.jme.math.FastMath;
import com.jme.math.Quaternion;
import com.jme.math.Vector3f;
import com.jme.scene.TriMesh;
import com.jme.scene.state.TextureState;
import com.jme.system.DisplaySystem;
import com.jme.util.TextureManager;

import model.Model;
import model.SkeletalKeyFrame;
import model.SkeletalModel;
import model.Skeleton;

public class MD5MeshReader {
	private final Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * "skin.classloader": the ClassLoader asked for each mesh's texture, shader + ".tga".
	 */
	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	/**
	 * Reads the whole stream and closes it; bad input gives an IOException.
	 */
	public Model readModel(InputStream in) throws IOException {
		Tokens t;
		try {
			t = new Tokens(readAll(in));
		} finally {
			in.close();
		}
		t.expect("MD5Version");
		int version = t.integer();
		if (version != 10) {
			throw t.error("MD5Version " + version + " is not 10");
		}
		int numJoints = -1;
		int numMeshes = -1;
		String[] names = null;
		int[] parents = null;
		Vector3f[] positions = null;
		Quaternion[] rotations = null;
		List<TriMesh> meshes = new ArrayList<TriMesh>();
		List<SkeletalModel.Skin> skins = new ArrayList<SkeletalModel.Skin>();
		while (t.hasMore()) {
			String key = t.word();
			if (key.equals("commandline")) {
				t.string();
			} else if (key.equals("numJoints")) {
				numJoints = t.count();
			} else if (key.equals("numMeshes")) {
				numMeshes = t.count();
			} else if (key.equals("joints") && numJoints >= 0 && names == null) {
				names = new String[numJoints];
				parents = new int[numJoints];
				positions = new Vector3f[numJoints];
				rotations = new Quaternion[numJoints];
				t.expect("{");
				for (int i = 0; i < numJoints; i++) {
					names[i] = t.string();
					parents[i] = t.integer();
					if (parents[i] < -1 || parents[i] >= i) {
						throw t.error("joint " + i + " has parent " + parents[i] + ", not one before it");
					}
					positions[i] = t.vector();
					rotations[i] = t.rotation();
				}
				t.expect("}");
			} else if (key.equals("mesh") && names != null) {
				readMesh(t, meshes.size(), numJoints, positions, rotations, meshes, skins);
			} else {
				throw t.error("unexpected '" + key + "'");
			}
		}
		if (names == null) {
			throw t.error("no joints");
		}
		if (numMeshes >= 0 && meshes.size() != numMeshes) {
			throw t.error(meshes.size() + " meshes where numMeshes is " + numMeshes);
		}
		Skeleton skeleton = new Skeleton(names, parents, toParentSpace(parents, positions, rotations));
		return new SkeletalModel(skeleton, meshes.toArray(new TriMesh[meshes.size()]),
				skins.toArray(new SkeletalModel.Skin[skins.size()]));
	}

	/**
	 * One "mesh { … }": its bind-pose TriMesh, with the texture found for its shader, and weights.
	 */
	private void readMesh(Tokens t, int index, int numJoints, Vector3f[] positions, Quaternion[] rotations,
			List<TriMesh> meshes, List<SkeletalModel.Skin> skins) throws IOException {
		String shader = "";
		int[] start = null;
		int[] count = null;
		int[] indices = null;
		int[] joint = null;
		float[] bias = null;
		Vector3f[] offset = null;
		t.expect("{");
		for (String key = t.word(); !key.equals("}"); key = t.word()) {
			if (key.equals("shader")) {
				shader = t.string();
			} else if (key.equals("numverts") && start == null) {
				int n = t.count();
				start = new int[n];
				count = new int[n];
				for (int i = 0; i < n; i++) {
					t.expect("vert");
					int v = t.index(n);
					t.expect("(");
					t.number();
					t.number();
					t.expect(")");
					start[v] = t.integer();
					count[v] = t.count();
				}
			} else if (key.equals("numtris") && indices == null) {
				int n = t.count();
				indices = new int[n * 3];
				for (int i = 0; i < n; i++) {
					t.expect("tri");
					int k = t.index(n) * 3;
					indices[k] = t.integer();
					indices[k + 1] = t.integer();
					indices[k + 2] = t.integer();
				}
			} else if (key.equals("numweights") && joint == null) {
				int n = t.count();
				joint = new int[n];
				bias = new float[n];
				offset = new Vector3f[n];
				for (int i = 0; i < n; i++) {
					t.expect("weight");
					int w = t.index(n);
					joint[w] = t.index(numJoints);
					bias[w] = t.number();
					offset[w] = t.vector();
				}
			} else {
				throw t.error("unexpected '" + key + "' in mesh " + index);
			}
		}
		if (start == null || indices == null || joint == null) {
			throw t.error("mesh " + index + " lacks numverts, numtris or numweights");
		}
		for (int i = 0; i < start.length; i++) {
			if (start[i] < 0 || start[i] + count[i] > joint.length) {
				throw t.error("vert " + i + " of mesh " + index + " uses weights beyond " + joint.length);
			}
		}
		for (int i : indices) {
			if (i < 0 || i >= start.length) {
				throw t.error("tri of mesh " + index + " uses vert " + i + " of " + start.length);
			}
		}
		SkeletalModel.Skin skin = new SkeletalModel.Skin(start, count, joint, bias, offset);
		FloatBuffer vertices = FloatBuffer.allocate(start.length * 3);
		skin.apply(positions, rotations, vertices);
		TriMesh mesh = new TriMesh("mesh" + index, vertices, IntBuffer.wrap(indices));
		Object loader = properties.get("skin.classloader");
		if (loader instanceof ClassLoader) {
			URL url = ((ClassLoader) loader).getResource(shader + ".tga");
			if (url != null) {
				TextureState ts = DisplaySystem.getDisplaySystem().getRenderer().createTextureState();
				// The filters only matter to a renderer; there is none.
				ts.setTexture(TextureManager.loadTexture(url, 0, 0));
				mesh.setRenderState(ts);
			}
		}
		meshes.add(mesh);
		skins.add(skin);
	}

	/**
	 * The bind frame from model-space joints: position = inverse(parent rotation) · (position −
	 * parent position), rotation = inverse(parent rotation) · rotation. The arguments are only read.
	 */
	private static SkeletalKeyFrame toParentSpace(int[] parents, Vector3f[] positions, Quaternion[] rotations) {
		SkeletalKeyFrame frame = new SkeletalKeyFrame();
		frame.positions = new Vector3f[parents.length];
		frame.rotations = new Quaternion[parents.length];
		for (int i = 0; i < parents.length; i++) {
			int p = parents[i];
			if (p < 0) {
				frame.positions[i] = new Vector3f(positions[i]);
				frame.rotations[i] = new Quaternion(rotations[i]);
			} else {
				Quaternion inverse = new Quaternion(-rotations[p].x, -rotations[p].y, -rotations[p].z, rotations[p].w);
				frame.positions[i] = inverse.mult(positions[i].subtract(positions[p]));
				frame.rotations[i] = inverse.mult(rotations[i]);
			}
		}
		return frame;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * The file's words: "quoted strings" (kept with a leading quote), ( ) { } and runs of other
	 * characters, with // comments dropped.
	 */
	private static class Tokens {
		private final List<String> words = new ArrayList<String>();
		private final List<Integer> lines = new ArrayList<Integer>();
		private int next;

		Tokens(String text) throws IOException {
			int line = 1;
			int i = 0;
			while (i < text.length()) {
				char c = text.charAt(i);
				if (c == '\n') {
					line++;
					i++;
				} else if (Character.isWhitespace(c)) {
					i++;
				} else if (text.startsWith("//", i)) {
					while (i < text.length() && text.charAt(i) != '\n') {
						i++;
					}
				} else if (c == '"') {
					int end = text.indexOf('"', i + 1);
					if (end == -1 || text.substring(i, end).indexOf('\n') != -1) {
						throw new IOException("line " + line + ": unclosed quote");
					}
					add(text.substring(i, end), line);
					i = end + 1;
				} else if ("(){}".indexOf(c) != -1) {
					add(String.valueOf(c), line);
					i++;
				} else {
					int start = i;
					while (i < text.length() && !Character.isWhitespace(text.charAt(i))
							&& "(){}\"".indexOf(text.charAt(i)) == -1 && !text.startsWith("//", i)) {
						i++;
					}
					add(text.substring(start, i), line);
				}
			}
		}

		private void add(String word, int line) {
			words.add(word);
			lines.add(line);
		}

		boolean hasMore() {
			return next < words.size();
		}

		IOException error(String message) {
			int i = Math.min(next, words.size()) - 1;
			return new IOException((i < 0 ? "" : "line " + lines.get(i) + ": ") + message);
		}

		private String take() throws IOException {
			if (!hasMore()) {
				throw error("unexpected end of file");
			}
			return words.get(next++);
		}

		String word() throws IOException {
			String w = take();
			if (w.startsWith("\"")) {
				throw error("unexpected string " + w + "\"");
			}
			return w;
		}

		String string() throws IOException {
			String w = take();
			if (!w.startsWith("\"")) {
				throw error("'" + w + "' where a quoted string belongs");
			}
			return w.substring(1);
		}

		void expect(String word) throws IOException {
			String w = take();
			if (!w.equals(word)) {
				throw error("'" + w + "' where '" + word + "' belongs");
			}
		}

		float number() throws IOException {
			String w = word();
			try {
				return Float.parseFloat(w);
			} catch (NumberFormatException e) {
				throw error("'" + w + "' is not a number");
			}
		}

		int integer() throws IOException {
			String w = word();
			try {
				return Integer.parseInt(w);
			} catch (NumberFormatException e) {
				throw error("'" + w + "' is not an integer");
			}
		}

		int count() throws IOException {
			int n = integer();
			if (n < 0) {
				throw error(n + " is negative");
			}
			return n;
		}

		/**
		 * An integer in [0, limit).
		 */
		int index(int limit) throws IOException {
			int n = integer();
			if (n < 0 || n >= limit) {
				throw error(n + " is not below " + limit);
			}
			return n;
		}

		Vector3f vector() throws IOException {
			expect("(");
			Vector3f v = new Vector3f(number(), number(), number());
			expect(")");
			return v;
		}

		/**
		 * ( x y z ) of a unit quaternion; w is the non-positive root, as the format has it.
		 */
		Quaternion rotation() throws IOException {
			Vector3f v = vector();
			float ww = 1f - v.dot(v);
			return new Quaternion(v.x, v.y, v.z, ww < 0 ? 0 : -FastMath.sqrt(ww)).normalize();
		}
	}
}
