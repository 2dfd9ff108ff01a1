/*
 * Stand-in for jMonkeyEngine 1.0's com.jme.util.export.binary.BinaryImporter (no registry serves
 * that version): reads back a tree of Nodes and TriMeshes. The binary form is this stand-in's own,
 * written by save for the stand-in converters (ObjToJme, XMLtoBinary), in DataOutputStream order:
 * per spatial a kind byte (0 Node, 1 TriMesh), the name (UTF), the local translation (3 floats),
 * rotation (x y z w) and scale (3 floats); then a Node's child count and children, or a TriMesh's
 * float count and vertex floats (x y z each) and index count and indices (three a triangle).
 */
package com.jme.util.export.binary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import com.jme.math.Quaternion;
import com.jme.scene.Node;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;

public class BinaryImporter {
	private static final byte NODE = 0;
	private static final byte TRIMESH = 1;
	private static final BinaryImporter INSTANCE = new BinaryImporter();

	public static BinaryImporter getInstance() {
		return INSTANCE;
	}

	/**
	 * The root spatial of the stream: a Node or a TriMesh.
	 */
	public Spatial load(InputStream in) throws IOException {
		return read(new DataInputStream(in));
	}

	private Spatial read(DataInputStream in) throws IOException {
		byte kind = in.readByte();
		if (kind != NODE && kind != TRIMESH) {
			throw new IOException("not a spatial record: " + kind);
		}
		String name = in.readUTF();
		float[] t = readFloats(in, 10);
		Spatial spatial;
		if (kind == NODE) {
			Node node = new Node(name);
			int count = in.readInt();
			for (int i = 0; i < count; i++) {
				node.attachChild(read(in));
			}
			spatial = node;
		} else {
			float[] vertices = readFloats(in, in.readInt());
			int[] indices = new int[in.readInt()];
			for (int i = 0; i < indices.length; i++) {
				indices[i] = in.readInt();
			}
			spatial = new TriMesh(name, FloatBuffer.wrap(vertices), IntBuffer.wrap(indices));
		}
		spatial.setLocalTranslation(t[0], t[1], t[2]);
		spatial.setLocalRotation(new Quaternion(t[3], t[4], t[5], t[6]));
		spatial.getLocalScale().set(t[7], t[8], t[9]);
		return spatial;
	}

	private static float[] readFloats(DataInputStream in, int count) throws IOException {
		float[] f = new float[count];
		for (int i = 0; i < count; i++) {
			f[i] = in.readFloat();
		}
		return f;
	}

	/**
	 * Writes a tree of Nodes and TriMeshes (first batch) for load; other spatials below the root
	 * are left out. Not a jME member: the stand-in converters' half of the form.
	 */
	public static void save(Spatial spatial, OutputStream out) throws IOException {
		if (!(spatial instanceof Node || spatial instanceof TriMesh)) {
			throw new IllegalArgumentException("neither a Node nor a TriMesh: " + spatial);
		}
		DataOutputStream data = new DataOutputStream(out);
		write(spatial, data);
		data.flush();
	}

	private static void write(Spatial spatial, DataOutputStream out) throws IOException {
		out.writeByte(spatial instanceof Node ? NODE : TRIMESH);
		out.writeUTF(spatial.getName() == null ? "" : spatial.getName());
		Quaternion r = spatial.getLocalRotation();
		float[] t = { spatial.getLocalTranslation().x, spatial.getLocalTranslation().y,
				spatial.getLocalTranslation().z, r.x, r.y, r.z, r.w, spatial.getLocalScale().x,
				spatial.getLocalScale().y, spatial.getLocalScale().z };
		for (float f : t) {
			out.writeFloat(f);
		}
		if (spatial instanceof Node) {
			int count = 0;
			for (Spatial child : ((Node) spatial).getChildren()) {
				count += child instanceof Node || child instanceof TriMesh ? 1 : 0;
			}
			out.writeInt(count);
			for (Spatial child : ((Node) spatial).getChildren()) {
				if (child instanceof Node || child instanceof TriMesh) {
					write(child, out);
				}
			}
		} else {
			FloatBuffer vertices = ((TriMesh) spatial).getBatch(0).getVertexBuffer();
			IntBuffer indices = ((TriMesh) spatial).getBatch(0).getIndexBuffer();
			int vertexCount = vertices == null ? 0 : vertices.limit();
			out.writeInt(vertexCount);
			for (int i = 0; i < vertexCount; i++) {
				out.writeFloat(vertices.get(i));
			}
			int indexCount = indices == null ? 0 : indices.limit();
			out.writeInt(indexCount);
			for (int i = 0; i < indexCount; i++) {
				out.writeInt(indices.get(i));
			}
		}
	}
}
