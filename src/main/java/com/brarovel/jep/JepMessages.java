package com.brarovel.jep;

import java.text.MessageFormat;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper class to internationalize the messages of the library.
 * Keys are looked up in the core bundle first, then in each bundle added by {@link #addBundle(String)}.
 *
 * @see java.util.ResourceBundle
 * @see java.text.MessageFormat
 */
public final class JepMessages {
	private static final String BUNDLE_NAME = "com.brarovel.jep.messages"; //$NON-NLS-1$

	private static final List<ResourceBundle> BUNDLES = new CopyOnWriteArrayList<>(
			List.of(ResourceBundle.getBundle(BUNDLE_NAME)));

	private JepMessages() {
	}

	/**
	 * Adds a bundle in which keys are looked up after those already added.
	 * @param baseName the base name of the bundle, such as com.brarovel.extensions.messages
	 */
	public static void addBundle(String baseName) {
		ResourceBundle bundle = ResourceBundle.getBundle(baseName);
		if (!BUNDLES.contains(bundle))
			BUNDLES.add(bundle);
	}

	/**
	 * Get a string from the bundles and return wrapped in ! ! if not present.
	 * @param key name of string in properties
	 * @return string from properties or key wrapped in exclamation marks.
	 */
	public static String getString(String key) {
		for (ResourceBundle bundle : BUNDLES) {
			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
				// try the next bundle
			}
		}
		return '!' + key + '!';
	}

	/**
	 * Format the arguments using MessageFormat.
	 * @param key name of string in properties
	 * @param objs parameters
	 * @return the formatted string, or the key wrapped in exclamation marks.
	 */
	public static String format(String key, Object... objs) {
		return MessageFormat.format(getString(key), objs);
	}
}
