package com.brarovel.jepexamples;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Helper class to internationalize the messages of the example programs.
 * 
 * @see java.util.ResourceBundle
 * @see java.text.MessageFormat
 */
public final class EgMessages {
	private static final String BUNDLE_NAME = "com.brarovel.jepexamples.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private EgMessages() {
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
			return '!' + key + '!';
		}
	}

	/**
	 * Format the arguments using MessageFormat, see 
	 * {@link java.text.MessageFormat MessageFormat}.
	 * @param key name of string in properties
	 * @param objs parameters
	 * @return the formatted string, or the key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... objs) {
		return MessageFormat.format(getString(key), objs);
	}
}
