package com.brarovel.extensions;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to internationalize error messages for the Evaluation extensions.
 * 
 * @see java.util.ResourceBundle
 * @see java.text.MessageFormat
 * 
 * 
 */
public class ExtMessages {
	private static final String BUNDLE_NAME = "com.brarovel.extensions.messages"; //$NON-NLS-1$

	/**
	 * Loaded once at class initialisation; if the bundle cannot be found, initialisation fails and
	 * every later use of this class throws.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private ExtMessages() {
	}

	/**
	 * Get a string from the bundle and return wrapped in ! ! if not present. 
	 * @param key name of string in properties
	 * @return string from properties or key wrapped in exclamation marks.
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in exclamation marks instead of throwing, e.g.
			// key "abc" gives "!abc!".
			return '!' + key + '!';
		}
	}

	/**
	 * Format the arguments using MessageFormat, see 
	 * {@link java.text.MessageFormat MessageFormat}.
	 * @param key name of string in properties
	 * @param objs paramaters
	 * @return string from properties or key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... objs) {
		// Arguments fill {0}, {1}, ... in order; a single quote in the pattern is treated as an
		// escape by MessageFormat.
		return MessageFormat.format(getString(key), objs);
	}

}
