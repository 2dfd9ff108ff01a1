/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.model.converters.ObjToJme (no registry serves that
 * version): reads the vertices and faces of a Wavefront OBJ file into the binary form that
 * BinaryImporter loads. Materials, normals and texture coordinates are not read.
 */
package com.jmex.model.converters;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.util.export.binary.BinaryImporter;

public class ObjToJme extends FormatConverter {

	/**
	 * Reads "v x y z" and "f a b c …" lines (corners may be a/t/n, negative indices count back from
	 * the last vertex read; faces of more than three corners are fanned from the first), grouped by
	 * "g" and "o" lines, faces before any such line going to "default"; other lines are skipped.
	 * Each group with faces becomes a TriMesh of the vertices it uses, in file order: a single
	 * one is the root, several are the children of a Node "obj". The "mtllib" property is not
	 * used.
	 */
	public void convert(InputStream in, OutputStream out) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		float[] vertices = new float[192];
		int vertexCount = 0;
		Map<String, List<Integer>> groups = new LinkedHashMap<String, List<Integer>>();
		List<Integer> group = null;
		String line;
		for (int lineNumber = 1; (line = reader.readLine()) != null; lineNumber++) {
			String[] t = line.trim().split("\\s+");
			try {
				if (t[0].equals("v")) {
					if (vertexCount * 3 + 3 > vertices.length) {
						float[] grown = new float[vertices.length * 2];
						System.arraycopy(vertices, 0, grown, 0, vertices.length);
						vertices = grown;
					}
					for (int i = 0; i < 3; i++) {
						vertices[vertexCount * 3 + i] = Float.parseFloat(t[i + 1]);
					}
					vertexCount++;
				} else if (t[0].equals("g") || t[0].equals("o")) {
					group = group(groups, line.trim().substring(1).trim());
				} else if (t[0].equals("f")) {
					if (group == null) {
						group = group(groups, "");
					}
					int[] corners = new int[t.length - 1];
					for (int i = 0; i < corners.length; i++) {
						int slash = t[i + 1].indexOf('/');
						int index = Integer.parseInt(slash < 0 ? t[i + 1] : t[i + 1].substring(0, slash));
						corners[i] = index < 0 ? vertexCount + index : index - 1;
					}
					for (int i = 1; i + 1 < corners.length; i++) {
						group.add(corners[0]);
						group.add(corners[i]);
						group.add(corners[i + 1]);
					}
				}
			} catch (RuntimeException e) {
				throw new IOException("line " + lineNumber + ": cannot read \"" + line + "\"", e);
			}
		}
		List<TriMesh> meshes = new ArrayList<TriMesh>();
		for (Map.Entry<String, List<Integer>> entry : groups.entrySet()) {
			if (!entry.getValue().isEmpty()) {
				meshes.add(mesh(entry.getKey(), entry.getValue(), vertices, vertexCount));
			}
		}
		Spatial root;
		if (meshes.size() == 1) {
			root = meshes.get(0);
		} else {
			Node node = new Node("obj");
			for (TriMesh mesh : meshes) {
				node.attachChild(mesh);
			}
			root = node;
		}
		BinaryImporter.save(root, out);
	}

	private static List<Integer> group(Map<String, List<Integer>> groups, String name) {
		if (name.length() == 0) {
			name = "default";
		}
		if (!groups.containsKey(name)) {
			groups.put(name, new ArrayList<Integer>());
		}
		return groups.get(name);
	}

	/**
	 * The group's faces, renumbered over the vertices they use.
	 */
	private static TriMesh mesh(String name, List<Integer> faces, float[] vertices, int vertexCount)
			throws IOException {
		int[] local = new int[vertexCount];
		for (int index : faces) {
			if (index < 0 || index >= vertexCount) {
				throw new IOException("group " + name + ": vertex " + (index + 1) + " of " + vertexCount);
			}
			local[index] = 1;
		}
		int used = 0;
		for (int i = 0; i < vertexCount; i++) {
			local[i] = local[i] == 1 ? used++ : -1;
		}
		float[] v = new float[used * 3];
		for (int i = 0; i < vertexCount; i++) {
			if (local[i] != -1) {
				System.arraycopy(vertices, i * 3, v, local[i] * 3, 3);
			}
		}
		int[] indices = new int[faces.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = local[faces.get(i)];
		}
		return new TriMesh(name, FloatBuffer.wrap(v), IntBuffer.wrap(indices));
	}
}
