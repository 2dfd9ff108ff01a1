/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.model.XMLparser.XMLtoBinary (no registry serves that
 * version): turns jME's XML scene form into the binary form that JmeBinaryReader (through the
 * stand-in BinaryImporter) reads.
 */
package com.jmex.model.XMLparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.jme.math.Quaternion;
import com.jme.scene.Spatial;
import com.jme.scene.TriMesh;
import com.jme.util.export.binary.BinaryImporter;

public class XMLtoBinary {

	/**
	 * The document element (scene) becomes the root Node; below it each node element becomes a
	 * Node and each mesh element a TriMesh with the data of its vertex (x y z …) and index (three a
	 * triangle) children. Both take the name attribute and, where given, the translation
	 * ("x y z"), rotation ("x y z w") and scale ("x y z") attributes. Other elements are skipped.
	 */
	public void sendXMLtoBinary(InputStream xml, OutputStream out) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			root = factory.newDocumentBuilder().parse(xml).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("cannot read the XML: " + e, e);
		}
		BinaryImporter.save(node(root), out);
	}

	private com.jme.scene.Node node(Element element) {
		com.jme.scene.Node node = new com.jme.scene.Node(name(element));
		transform(element, node);
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals("node")) {
				node.attachChild(node((Element) n));
			} else if (n instanceof Element && n.getNodeName().equals("mesh")) {
				node.attachChild(mesh((Element) n));
			}
		}
		return node;
	}

	private TriMesh mesh(Element element) {
		float[] vertices = floats(childData(element, "vertex"));
		String[] index = tokens(childData(element, "index"));
		int[] indices = new int[index.length];
		for (int i = 0; i < index.length; i++) {
			indices[i] = Integer.parseInt(index[i]);
		}
		TriMesh mesh = new TriMesh(name(element), FloatBuffer.wrap(vertices), IntBuffer.wrap(indices));
		transform(element, mesh);
		return mesh;
	}

	private static String name(Element element) {
		String name = element.getAttribute("name");
		return name.length() > 0 ? name : element.getNodeName();
	}

	private static void transform(Element element, Spatial spatial) {
		float[] t = floats(element.getAttribute("translation"));
		if (t.length == 3) {
			spatial.setLocalTranslation(t[0], t[1], t[2]);
		}
		float[] r = floats(element.getAttribute("rotation"));
		if (r.length == 4) {
			spatial.setLocalRotation(new Quaternion(r[0], r[1], r[2], r[3]));
		}
		float[] s = floats(element.getAttribute("scale"));
		if (s.length == 3) {
			spatial.getLocalScale().set(s[0], s[1], s[2]);
		}
	}

	private static String childData(Element element, String tag) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(tag)) {
				return ((Element) n).getAttribute("data");
			}
		}
		return "";
	}

	private static String[] tokens(String data) {
		String trimmed = data.trim();
		return trimmed.length() == 0 ? new String[0] : trimmed.split("\\s+");
	}

	private static float[] floats(String data) {
		String[] s = tokens(data);
		float[] f = new float[s.length];
		for (int i = 0; i < s.length; i++) {
			f[i] = Float.parseFloat(s[i]);
		}
		return f;
	}
}
