/*
 * Looks up text by key from one resource bundle, loaded once when the class is initialized for the
 * JVM's default locale and shared by every caller. Each public constant holds its own name as its
 * value, so callers pass a constant to getMessage instead of a literal string. When the bundle
 * could not be loaded, or has no entry for a key, getMessage returns the key itself, so
 * untranslated text shows up as the raw key instead of failing. The locale is fixed at
 * initialization; a later change to the default locale does not reload the bundle.
 */
package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Final, with only static members, so it serves purely as a key holder and lookup point.
 */
public final class ApplAdminMsg
{
  /**
   * Every key below has a value identical to its name, so a properties entry must use exactly that
   * spelling to be found, and that same spelling is what getMessage returns when no entry matches.
   */
  public static final String FILTER_CLASS_MISSING = "FILTER_CLASS_MISSING";
  public static final String INSTALL_BROWSER = "INSTALL_BROWSER";
  public static final String JSP_FILE = "JSP_FILE";
  public static final String REALM = "REALM";
  public static final String QUICK_HELP_EDIT_SERVLET = "QUICK_HELP_EDIT_SERVLET";
  public static final String TAGLIB_UPDATED_SUCCESS = "TAGLIB_UPDATED_SUCCESS";
  public static final String VIEW_LOGS = "VIEW_LOGS";
  public static final String NO_TAG_LIBRARIES = "NO_TAG_LIBRARIES";
  public static final String FILTERS = "FILTERS";
  public static final String SESSION_TRACKING_HDR = "SESSION_TRACKING_HDR";
  public static final String HTTP_ERROR_CODE = "HTTP_ERROR_CODE";
  public static final String CAP_CONFIG_FILTERS = "CAP_CONFIG_FILTERS";
  public static final String LOADED_SERVLETS = "LOADED_SERVLETS";
  public static final String ADD_FILTER_BUTTON = "ADD_FILTER_BUTTON";
  public static final String QUICK_HELP_FILTERS = "QUICK_HELP_FILTERS";
  public static final String VIEWING_DISALLOWED = "VIEWING_DISALLOWED";
  public static final String SERVLET_REMOVED_SUCCESS = "SERVLET_REMOVED_SUCCESS";
  public static final String FILTER_ALREADY_CONFIGURED = "FILTER_ALREADY_CONFIGURED";
  public static final String URL_PATTERN = "URL_PATTERN";
  public static final String SERVLET_NAME = "SERVLET_NAME";
  public static final String TAGLIB_LOCATION = "TAGLIB_LOCATION";
  public static final String SERVLET_MAPPINGS = "SERVLET_MAPPINGS";
  public static final String SUBMIT_BUTTON = "SUBMIT_BUTTON";
  public static final String LOG_FILE = "LOG_FILE";
  public static final String ADD_TAGLIB_BUTTON = "ADD_TAGLIB_BUTTON";
  public static final String ERROR_PAGES = "ERROR_PAGES";
  public static final String TAG_LIBRARIES = "TAG_LIBRARIES";
  public static final String OPTIONS = "OPTIONS";
  public static final String SESSION_TRACKING = "SESSION_TRACKING";
  public static final String FORMERROR = "FORMERROR";
  public static final String HELP_MIME_MAPPINGS = "HELP_MIME_MAPPINGS";
  public static final String HELP_TAGLIB = "HELP_TAGLIB";
  public static final String SMALL_ICON = "SMALL_ICON";
  public static final String CONSTRAINTS = "CONSTRAINTS";
  public static final String HELP_FILTER_MAPPINGS = "HELP_FILTER_MAPPINGS";
  public static final String ADD_SERVLET_BUTTON = "ADD_SERVLET_BUTTON";
  public static final String WELCOME_FILES_TITLE = "WELCOME_FILES_TITLE";
  public static final String FORMLOGIN = "FORMLOGIN";
  public static final String REMOVE_BUTTON = "REMOVE_BUTTON";
  public static final String HELP_WEBAPP_CONSTRAINTS = "HELP_WEBAPP_CONSTRAINTS";
  public static final String LISTENERS = "LISTENERS";
  public static final String LISTENERS_TITLE = "LISTENERS_TITLE";
  public static final String TAGLIB_REMOVED_SUCCESS = "TAGLIB_REMOVED_SUCCESS";
  public static final String MINUTES = "MINUTES";
  public static final String NEEDS_FRAMES = "NEEDS_FRAMES";
  public static final String DISPLAYING_LAST_X_ENTRIES_OF = "DISPLAYING_LAST_X_ENTRIES_OF";
  public static final String TAGLIB_URI_ALREADY_IN_USE = "TAGLIB_URI_ALREADY_IN_USE";
  public static final String ROLE_NAME = "ROLE_NAME";
  public static final String UPDATED = "UPDATED";
  public static final String ADD_FILTER = "ADD_FILTER";
  public static final String RESET_BUTTON = "RESET_BUTTON";
  public static final String NAME_CAP = "NAME_CAP";
  public static final String EDIT_TAGLIB = "EDIT_TAGLIB";
  public static final String SERVLET_ORDER_UPDATED = "SERVLET_ORDER_UPDATED";
  public static final String MIME_MAPPINGS = "MIME_MAPPINGS";
  public static final String DD_PARSING_ERRORS = "DD_PARSING_ERRORS";
  public static final String HELP_LISTENERS = "HELP_LISTENERS";
  public static final String SERVLET_CLASS = "SERVLET_CLASS";
  public static final String DESCRIPTION_OPT = "DESCRIPTION_OPT";
  public static final String HELP_ERROR_PAGES = "HELP_ERROR_PAGES";
  public static final String AUTHORIZATION = "AUTHORIZATION";
  public static final String ALL_ROLES = "ALL_ROLES";
  public static final String TAGLIB_URI = "TAGLIB_URI";
  public static final String UNABLE_TO_DISPLAY_SOME_LOG_ENTRIES = "UNABLE_TO_DISPLAY_SOME_LOG_ENTRIES";
  /**
   * INIT_PARAMETERS, INIT_PARAMTERS and INIT_PARAMS are three distinct keys, and each resolves
   * only to a bundle entry with its own exact spelling.
   */
  public static final String INIT_PARAMETERS = "INIT_PARAMETERS";
  public static final String EDIT_SERVLET = "EDIT_SERVLET";
  public static final String DESCRIPTION = "DESCRIPTION";
  public static final String WRITE_WO_BAD_DATA = "WRITE_WO_BAD_DATA";
  public static final String ADD_TAGLIB = "ADD_TAGLIB";
  public static final String APPLICATION_OPTIONS = "APPLICATION_OPTIONS";
  public static final String SERVLET_INFO = "SERVLET_INFO";
  public static final String WELCOME_FILES = "WELCOME_FILES";
  public static final String SE_ADMIN = "SE_ADMIN";
  public static final String HELP_WEBAPP_ROLES = "HELP_WEBAPP_ROLES";
  public static final String FILTER_MAPPINGS = "FILTER_MAPPINGS";
  public static final String WELCOME_FILES_HDR = "WELCOME_FILES_HDR";
  public static final String SESSION_TIMEOUT = "SESSION_TIMEOUT";
  public static final String REMOVE = "REMOVE";
  public static final String LOCATION = "LOCATION";
  public static final String HELP_INIT_PARAMS = "HELP_INIT_PARAMS";
  public static final String FILTER_NAME = "FILTER_NAME";
  public static final String MIME_TYPES = "MIME_TYPES";
  public static final String DISPLAY_LAST = "DISPLAY_LAST";
  public static final String ROLEDEFN = "ROLEDEFN";
  public static final String MIME_MAPPINGS_HDR = "MIME_MAPPINGS_HDR";
  public static final String LISTENERS_HDR = "LISTENERS_HDR";
  public static final String COUNTERS = "COUNTERS";
  public static final String MAPPINGS = "MAPPINGS";
  public static final String PARSING_ERRORS = "PARSING_ERRORS";
  public static final String LOAD_ORDER = "LOAD_ORDER";
  public static final String DISPLAY_NAME = "DISPLAY_NAME";
  public static final String ACCESS = "ACCESS";
  public static final String NAME = "NAME";
  public static final String HELP_MAPPINGS = "HELP_MAPPINGS";
  public static final String EDIT_FILTER = "EDIT_FILTER";
  public static final String ADD_SERVLET = "ADD_SERVLET";
  public static final String SSI = "SSI";
  public static final String FILTER_REMOVED_SUCCESS = "FILTER_REMOVED_SUCCESS";
  public static final String COLLECTIONS = "COLLECTIONS";
  public static final String JAVA_EXCEPTION = "JAVA_EXCEPTION";
  public static final String TAGLIB_URI_REQUIRED = "TAGLIB_URI_REQUIRED";
  public static final String ADDED = "ADDED";
  public static final String ONE_OR_OTHER = "ONE_OR_OTHER";
  public static final String SERVLET_ALREADY_CONFIGURED = "SERVLET_ALREADY_CONFIGURED";
  public static final String SERVLET_NAME_MISSING = "SERVLET_NAME_MISSING";
  public static final String HELP_WELCOME_FILES = "HELP_WELCOME_FILES";
  public static final String SERVLETS = "SERVLETS";
  public static final String NOT_AVAILABLE = "NOT_AVAILABLE";
  public static final String ENTRIES = "ENTRIES";
  public static final String CONFIGURE = "CONFIGURE";
  public static final String LARGE_ICON = "LARGE_ICON";
  public static final String QUICK_HELP_VIEW_LOGS = "QUICK_HELP_VIEW_LOGS";
  public static final String OPTIONAL_DESCR = "OPTIONAL_DESCR";
  public static final String TAGLIB_LOCATION_REQUIRED = "TAGLIB_LOCATION_REQUIRED";
  public static final String CLASS_OR_JSP = "CLASS_OR_JSP";
  public static final String LOADED = "LOADED";
  public static final String EXTENSION = "EXTENSION";
  public static final String ROLE_LINK = "ROLE_LINK";
  public static final String CAP_CONFIG_SERVLETS = "CAP_CONFIG_SERVLETS";
  public static final String ADD_CONSTRAINT_BUTTON = "ADD_CONSTRAINT_BUTTON";
  public static final String ADD_FILTER_MESSAGE = "ADD_FILTER_MESSAGE";
  /**
   * This key's spelling differs from INIT_PARAMETERS, so the bundle needs a separate entry under
   * this exact name or the lookup falls back to the key text.
   */
  public static final String INIT_PARAMTERS = "INIT_PARAMTERS";
  public static final String CONSTRAINT_REMOVED_SUCCESS = "CONSTRAINT_REMOVED_SUCCESS";
  public static final String FILTER_NAME_MISSING = "FILTER_NAME_MISSING";
  public static final String HELP_SESSION_TRACKING = "HELP_SESSION_TRACKING";
  public static final String CONFIGURE_TAG_LIBRARIES = "CONFIGURE_TAG_LIBRARIES";
  public static final String FILE_CACHE = "FILE_CACHE";
  public static final String ERROR_PAGES_HDR = "ERROR_PAGES_HDR";
  public static final String HELP_SESSION_TRACKING_WITH_EXTENSIONS = "HELP_SESSION_TRACKING_WITH_EXTENSIONS";
  public static final String INIT_PARAMS = "INIT_PARAMS";
  public static final String VALUE = "VALUE";
  public static final String CAP_VIEW_LOGS = "CAP_VIEW_LOGS";
  public static final String VIEW_LOG_FILE_BUTTON = "VIEW_LOG_FILE_BUTTON";
  public static final String HELP_TAGLIB_EDIT = "HELP_TAGLIB_EDIT";
  public static final String HELP_TAGLIB_ADD = "HELP_TAGLIB_ADD";
  public static final String SERVLET_NAME_HDR = "SERVLET_NAME_HDR";
  public static final String ADD_SERVLET_MESSAGE = "ADD_SERVLET_MESSAGE";
  public static final String VALUE_CAP = "VALUE_CAP";
  public static final String TAGLIB_ADDED_SUCCESS = "TAGLIB_ADDED_SUCCESS";
  public static final String HELP_OPTIONS = "HELP_OPTIONS";
  public static final String SUCCESSFUL_SERVLET_ACTION = "SUCCESSFUL_SERVLET_ACTION";
  public static final String UPDATE_BUTTON = "UPDATE_BUTTON";
  public static final String APPLICATION = "APPLICATION";
  public static final String CAUGHT_EXCEPTION = "CAUGHT_EXCEPTION";
  public static final String FILTER_NAME_HDR = "FILTER_NAME_HDR";
  public static final String FILTER_CLASS = "FILTER_CLASS";
  public static final String HELP_LOADED = "HELP_LOADED";
  public static final String SECURITY = "SECURITY";
  public static final String HELP_ACCESS = "HELP_ACCESS";
  public static final String QUICK_HELP_EDIT_FILTER = "QUICK_HELP_EDIT_FILTER";
  public static final String QUICK_HELP_SERVLETS = "QUICK_HELP_SERVLETS";
  public static final String SECURITY_ROLE_REFS = "SECURITY_ROLE_REFS";

  /**
   * Only the static initializer assigns this; it stays null for the life of the class if loading
   * fails, which is the case getMessage tests for.
   */
  private static ResourceBundle resourceBundle = null;

  /**
   * Runs once, when the class is first initialized, before any getMessage call can reach the
   * field.
   */
  static
  {
    // Any exception is caught here because one escaping a static initializer would leave the class
    // unusable for every later access; catching it degrades lookups to returning keys instead.
    try
    {
      // getBundle searches from the most specific locale candidate toward the base name; for a
      // default locale of fr_FR it tries ApplAdmin_fr_FR, then ApplAdmin_fr, then the base
      // ApplAdmin. It throws MissingResourceException if no candidate exists at all.
      resourceBundle = ResourceBundle.getBundle(
        "com.seldabex.servletexec.ApplAdmin",
        Locale.getDefault());
    }
    catch (Exception e)
    {
      // The load failure is handed to ServletExec.logException and not rethrown, so initialization
      // completes with the field still null.
      ServletExec.logException(e);
    }
  }

  /**
   * Returns the bundle's text for key, or key itself when no text can be found; callers always get
   * a value back for a missing entry rather than an exception.
   */
  public static String getMessage(String key)
  {
    // A null field means loading failed in the static initializer, so the lookup is skipped and
    // the key is returned directly.
    if (resourceBundle != null)
    {
      // Only MissingResourceException is caught; getString throws NullPointerException for a null
      // key and ClassCastException when the entry is not a String, and both propagate to the
      // caller.
      try
      {
        // getString also consults parent bundles, so a key absent from ApplAdmin_fr but present in
        // the base ApplAdmin still resolves to the base text.
        return resourceBundle.getString(key);
      }
      catch (MissingResourceException e)
      {}
    }
    // Reached both when the bundle is null and when the key has no entry; for example,
    // getMessage(ApplAdminMsg.REALM) with no REALM entry returns the string "REALM". With a null
    // bundle a null key comes back as null.
    return key;
  }
}
