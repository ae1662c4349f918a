/*
 * Turns message keys into localized text taken from a resource bundle that is loaded once, when
 * the class is initialized, for the JVM default locale. Every key constant holds its own name as
 * its value. Passing a constant to getMessage therefore yields either the bundle text or, when the
 * bundle or the entry is absent, that same name. Callers always get a non-null string back for a
 * non-null key and never see a resource lookup exception.
 */
package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class StatusMsg {

	/**
	 * Each value equals its constant name, so bundle entries must use exactly these strings.
	 * getMessage(BETA_EXPIRED2) falls back to the text "BETA_EXPIRED2" when that entry is absent.
	 */
	public static final String BETA_EXPIRED2 = "BETA_EXPIRED2";
	public static final String BETA_EXPIRED1 = "BETA_EXPIRED1";
	public static final String SHUTTING_SESSION_TRACKING = "SHUTTING_SESSION_TRACKING";
	public static final String DBG_READING_HDRS = "DBG_READING_HDRS";
	public static final String VS_ROOT_DEF = "VS_ROOT_DEF";
	public static final String ADDL_DEF = "ADDL_DEF";
	public static final String VS_ADDL_DEF = "VS_ADDL_DEF";
	public static final String LOGGING_STARTED = "LOGGING_STARTED";
	public static final String LOG_DEFAULT = "LOG_DEFAULT";
	public static final String DBG_WROTE_FILE = "DBG_WROTE_FILE";
	public static final String LOGGING_STOPPED = "LOGGING_STOPPED";
	public static final String INIT_SESSION_TRACKING_FOR_APP = "INIT_SESSION_TRACKING_FOR_APP";
	public static final String HOME_DEFAULT = "HOME_DEFAULT";
	public static final String OPTIONAL = "OPTIONAL";
	public static final String INIT_SESSION_TRACKING = "INIT_SESSION_TRACKING";
	public static final String SHUT_SESSION_TRACKING = "SHUT_SESSION_TRACKING";
	public static final String CHECK_SERVLETEXEC_LOG = "CHECK_SERVLETEXEC_LOG";
	public static final String ROOT_DEF = "ROOT_DEF";
	public static final String NOTIFY_REQ_PARAM_CONVERT = "NOTIFY_REQ_PARAM_CONVERT";
	public static final String MIMETYPES_DEF = "MIMETYPES_DEF";
	public static final String ALL = "ALL";
	public static final String LOG_DEF = "LOG_DEF";
	public static final String ALLOW_DEFAULT = "ALLOW_DEFAULT";
	public static final String UNPACKED_WAR = "UNPACKED_WAR";
	public static final String INIT_SE_AS = "INIT_SE_AS";
	public static final String ALLOW_DEF = "ALLOW_DEF";
	public static final String UNPACKING_WAR = "UNPACKING_WAR";
	public static final String BACKLOG_DEFAULT = "BACKLOG_DEFAULT";
	public static final String INITED_SESSION_TRACKING_FOR_APP = "INITED_SESSION_TRACKING_FOR_APP";
	public static final String NAME_DEF = "NAME_DEF";
	public static final String SE_SHUTTING_DOWN = "SE_SHUTTING_DOWN";
	public static final String SHUT_SESSION_TRACKING_FOR_APP = "SHUT_SESSION_TRACKING_FOR_APP";
	public static final String BACKLOG_DEF = "BACKLOG_DEF";
	public static final String RTRV_CLIENT_CERT = "RTRV_CLIENT_CERT";
	public static final String PORT_DEF = "PORT_DEF";
	public static final String SE_INITIALIZED = "SE_INITIALIZED";
	public static final String PORT_DEFAULT = "PORT_DEFAULT";
	public static final String SE_SHUTDOWN_DONE = "SE_SHUTDOWN_DONE";
	public static final String DBG_WRITING_FILE = "DBG_WRITING_FILE";
	public static final String USAGE = "USAGE";
	public static final String MANDATORY = "MANDATORY";
	public static final String COMPILING_FILE = "COMPILING_FILE";
	public static final String DBG_RETRIEVING_MULTIFORM = "DBG_RETRIEVING_MULTIFORM";
	public static final String INITED_SESSION_TRACKING = "INITED_SESSION_TRACKING";
	public static final String SHUTTING_SESSION_TRACKING_FOR_APP = "SHUTTING_SESSION_TRACKING_FOR_APP";
	public static final String INITED_SE_AS = "INITED_SE_AS";
	public static final String HOME_DEF = "HOME_DEF";
	public static final String BETA_WILL_EXPIRE = "BETA_WILL_EXPIRE";
	public static final String OPTIONS = "OPTIONS";
	public static final String DBG_CREATING_MULTIFORM = "DBG_CREATING_MULTIFORM";
	public static final String ADMIN_SERVLET_INFO = "ADMIN_SERVLET_INFO";
	public static final String APPL_ADMIN_SERVLET_INFO = "APPL_ADMIN_SERVLET_INFO";
	public static final String GENERATED_SERVLET_INFO = "GENERATED_SERVLET_INFO";
	public static final String JSP_SERVLET_INFO = "JSP_SERVLET_INFO";
	public static final String COMPILER_OPTIONS = "COMPILER_OPTIONS";

	/**
	 * Stays null when loading fails in the static initializer, and getMessage then returns every
	 * key unchanged.
	 */
	private static ResourceBundle resourceBundle = null;

	// Static initializer
	static {
		try {
			// This is a base name only: ResourceBundle looks for a Status class or
			// Status.properties in this package, trying locale-specific variants such as Status_fr
			// before the base one.
			String resourceName = "com.seldabex.servletexec.Status";
			// The locale is read once here, so later changes to the default locale do not switch
			// the language of messages.
			resourceBundle = ResourceBundle.getBundle(resourceName, Locale.getDefault());
		} catch (Exception e) {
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
				// The key must not be null, since getString throws NullPointerException for a null
				// key.
				return resourceBundle.getString(key);
			} catch (MissingResourceException mrEx) {
				// An absent entry yields the key itself; for example, an unlisted USAGE returns
				// "USAGE".
				return key;
			}
		} else {
			return key;
		}
	}

}
