package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves message keys of the error pages sent to browsers against the locale-specific ErrorPage
 * bundle; a key with no entry yields the key itself.
 */
public final class ErrorPageMsg {

	/**
	 * Stays null when the bundle cannot be loaded, and every lookup then falls back to the key
	 * itself.
	 */
	private static ResourceBundle resourceBundle = null;

	// Static initializer
	static {
		try {
			// Looked up once, at class load, for the JVM default locale rather than any browser's
			// locale.
			resourceBundle = ResourceBundle.getBundle("com.seldabex.servletexec.ErrorPage", Locale.getDefault());
		} catch (Exception e) {
			// Logged and not rethrown, so the class still loads and every getMessage returns its
			// key.
			ServletExec.logException(e);
		}
	}

	/**
	 * getMessage.
	 *
	 * @param key	The key used to find the correct object from ResourceBundle.
	 * @return		The string object identified by the key, or the key itself if it cannot be found.
	 */
	public static String getMessage(String key) {
		if (resourceBundle != null) {
			try {
				return resourceBundle.getString(key);
			} catch (MissingResourceException mrEx) {
				return key;
			}
		} else {
			return key;
		}
	}

}
