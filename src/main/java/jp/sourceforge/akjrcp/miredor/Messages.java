/*
 * Looks up user-facing strings by key in one ResourceBundle, loaded when the class initialises.
 */
package jp.sourceforge.akjrcp.miredor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Externalized strings from jp/sourceforge/akjrcp/miredor/messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "jp.sourceforge.akjrcp.miredor.messages"; //$NON-NLS-1$

	/**
	 * getBundle throws MissingResourceException if the bundle cannot be found, and that fails
	 * class initialisation.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	/**
	 * A missing key gives "!key!".
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
