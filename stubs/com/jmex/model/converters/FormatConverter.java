/*
 * Stand-in for jMonkeyEngine 1.0's com.jmex.model.converters.FormatConverter (no registry serves
 * that version): turns a model file into the binary form that BinaryImporter loads.
 */
package com.jmex.model.converters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class FormatConverter {
	protected Map<String, Object> properties = new HashMap<String, Object>();

	public void setProperty(String key, Object value) {
		properties.put(key, value);
	}

	public abstract void convert(InputStream in, OutputStream out) throws IOException;
}
