/*
 * Looks up status and informational message text by key in a resource bundle chosen for the JVM's
 * default locale. The bundle is loaded once, when the class is first used, and every caller shares
 * it through getMessage. When the bundle could not be loaded or lacks a key, the key itself is
 * returned, so callers always get a non-null string for a non-null key and never handle a lookup
 * failure. The constants are the known keys, and each is spelled the same as its own name.
 */
package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
  * The StatusMsg class provides a convenient way to access 
  * the language specific status messages.
  */
 
public final class StatusMsg
{

	/**
	 * Stays null if loading failed in the static block; getMessage checks for this instead of
	 * throwing, so a missing bundle falls back to key text rather than breaking class
	 * initialization.
	 */
	private static ResourceBundle resourceBundle = null;

   static {

      // Runs once at class initialization, so the locale is fixed at that moment; changing the
      // default locale later does not switch the language of the messages.
      try {
         resourceBundle = ResourceBundle.getBundle ("com.seldabex.servletexec.Status", Locale.getDefault ());
      }
      catch (Exception e) {
			// Any exception is logged and swallowed here, because one escaping a static
			// initializer would make every later use of the class fail.
			ServletExec.logException (e);
      }

   }


	/**
	 * Returns the localized text for key, or key unchanged as the fallback; for example
	 * getMessage(USAGE) yields the text stored under USAGE, or the string USAGE itself if the
	 * bundle lacks that entry.
	 */
	public static String getMessage (String key) {
		if (resourceBundle != null) {
			try {
				return resourceBundle.getString (key);
			}
			catch (MissingResourceException e) {
				// A key missing from the bundle is not reported to callers; the raw key is shown
				// in place of the text.
				return key;
			}
		}
		else {
			return key;
		}
	}


	/*
	 * Keys go here, values go in the "Status" resource bundle
	 */
	public final static String BETA_EXPIRED2 = "BETA_EXPIRED2";
	/**
	 * Because each value matches its constant name, a missing entry still falls back to a readable
	 * identifier.
	 */
	public final static String BETA_EXPIRED1 = "BETA_EXPIRED1";
	public final static String SHUTTING_SESSION_TRACKING = "SHUTTING_SESSION_TRACKING";
	public final static String DBG_READING_HDRS = "DBG_READING_HDRS";
	public final static String VS_ROOT_DEF = "VS_ROOT_DEF";
	public final static String ADDL_DEF = "ADDL_DEF";
	public final static String VS_ADDL_DEF = "VS_ADDL_DEF";
	public final static String LOGGING_STARTED = "LOGGING_STARTED";
	public final static String LOG_DEFAULT = "LOG_DEFAULT";
	public final static String DBG_WROTE_FILE = "DBG_WROTE_FILE";
	public final static String FLUSHED_SSI_CACHE = "FLUSHED_SSI_CACHE";
	public final static String LOGGING_STOPPED = "LOGGING_STOPPED";
	public final static String INITED_SE_AS_DBG = "INITED_SE_AS_DBG";
	public final static String INIT_SESSION_TRACKING_FOR_APP = "INIT_SESSION_TRACKING_FOR_APP";
	public final static String HOME_DEFAULT = "HOME_DEFAULT";
	public final static String OPTIONAL = "OPTIONAL";
	public final static String INIT_SESSION_TRACKING = "INIT_SESSION_TRACKING";
	public final static String SHUT_SESSION_TRACKING = "SHUT_SESSION_TRACKING";
	public final static String CHECK_SERVLETEXEC_LOG = "CHECK_SERVLETEXEC_LOG";
	public final static String ROOT_DEF = "ROOT_DEF";
	public final static String NOTIFY_REQ_PARAM_CONVERT = "NOTIFY_REQ_PARAM_CONVERT";
	public final static String MIMETYPES_DEF = "MIMETYPES_DEF";
	public final static String ALL = "ALL";
	public final static String LOG_DEF = "LOG_DEF";
	public final static String ALLOW_DEFAULT = "ALLOW_DEFAULT";
	public final static String UNPACKED_WAR = "UNPACKED_WAR";
	public final static String DBG_END_PROCESSING = "DBG_END_PROCESSING";
	public final static String INIT_SE_AS = "INIT_SE_AS";
	public final static String ALLOW_DEF = "ALLOW_DEF";
	public final static String UNPACKING_WAR = "UNPACKING_WAR";
	public final static String BACKLOG_DEFAULT = "BACKLOG_DEFAULT";
	public final static String INITED_SESSION_TRACKING_FOR_APP = "INITED_SESSION_TRACKING_FOR_APP";
	public final static String NAME_DEF = "NAME_DEF";
	public final static String SE_SHUTTING_DOWN = "SE_SHUTTING_DOWN";
	public final static String SHUT_SESSION_TRACKING_FOR_APP = "SHUT_SESSION_TRACKING_FOR_APP";
	public final static String BACKLOG_DEF = "BACKLOG_DEF";
	public final static String RTRV_CLIENT_CERT = "RTRV_CLIENT_CERT";
	public final static String COMPILE_AFTER_RESTART = "COMPILE_AFTER_RESTART";
	public final static String DBG_START_PROCESSING = "DBG_START_PROCESSING";
	public final static String PORT_DEF = "PORT_DEF";
	public final static String SE_INITIALIZED = "SE_INITIALIZED";
	public final static String PORT_DEFAULT = "PORT_DEFAULT";
	public final static String SE_SHUTDOWN_DONE = "SE_SHUTDOWN_DONE";
	public final static String DBG_WRITING_FILE = "DBG_WRITING_FILE";
	public final static String USAGE = "USAGE";
	public final static String MANDATORY = "MANDATORY";
	public final static String COMPILING_FILE = "COMPILING_FILE";
	public final static String DBG_RETRIEVING_MULTIFORM = "DBG_RETRIEVING_MULTIFORM";
	public final static String INITED_SESSION_TRACKING = "INITED_SESSION_TRACKING";
	public final static String SHUTTING_SESSION_TRACKING_FOR_APP = "SHUTTING_SESSION_TRACKING_FOR_APP";
	public final static String INIT_SE_AS_DBG = "INIT_SE_AS_DBG";
	public final static String READY_TO_PROCESS = "READY_TO_PROCESS";
	public final static String INITED_SE_AS = "INITED_SE_AS";
	public final static String HOME_DEF = "HOME_DEF";
	public final static String BETA_WILL_EXPIRE = "BETA_WILL_EXPIRE";
	public final static String OPTIONS = "OPTIONS";
	public final static String DBG_CREATING_MULTIFORM = "DBG_CREATING_MULTIFORM";
	public final static String ADMIN_SERVLET_INFO = "ADMIN_SERVLET_INFO";
	public final static String APPL_ADMIN_SERVLET_INFO = "APPL_ADMIN_SERVLET_INFO";
	public final static String JI_SERVLET_INFO = "JI_SERVLET_INFO";
	public final static String GENERATED_SERVLET_INFO = "GENERATED_SERVLET_INFO";
	public final static String JSP10_SERVLET_INFO = "JSP10_SERVLET_INFO";
	public final static String JSP_SERVLET_INFO = "JSP_SERVLET_INFO";
	public final static String SSI_SERVLET_INFO = "SSI_SERVLET_INFO";
	public final static String TEMPLATE_SERVLET_INFO = "TEMPLATE_SERVLET_INFO";
	public final static String UPLOAD_SERVLET_INFO = "UPLOAD_SERVLET_INFO";
	public final static String COMPILER_OPTIONS = "COMPILER_OPTIONS";

}
