/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.model.XMLparser.JmeBinaryReader (no registry serves
 * that version): loads the binary form written by the stand-in XMLtoBinary into a Node tree.
 */
package com.jmex.model.XMLparser;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import com.jme.bounding.BoundingBox;
import com.jme.scene.Node;
import com.jme.util.export.binary.BinaryImporter;

public class JmeBinaryReader {
	private Map<String, Object> properties = new HashMap<String, Object>();

	/**
	 * Only "bound" is used: "box" gives each mesh a BoundingBox model bound.
	 */
	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public Node loadBinaryFormat(InputStream in) throws IOException {
		Node root = (Node) BinaryImporter.getInstance().load(in);
		if ("box".equals(properties.get("bound"))) {
			root.setModelBound(new BoundingBox());
			root.updateModelBound();
		}
		return root;
	}
}
