/*
 * Maps error and warning keys to user-facing text in the JVM's default locale. String constants
 * whose values serve as ResourceBundle keys are paired with a static initializer that loads that
 * bundle once, when the class is first initialized. Callers pass one of the constants to
 * getMessage, which looks the key up in the loaded bundle. It hands back the key text itself
 * whenever no bundle was loaded or the bundle has no entry for that key. The bundle reference is
 * the only shared state: it is written during class initialization and only read afterward, so
 * lookups need no ordering beyond the class having been initialized.
 */
package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Error message key definitions and routine to return translated versions
 */

public final class ErrorMsg {

    /**
     * Every constant below holds a string identical to its own field name, so the identifier a
     * caller writes is exactly the key searched in the bundle. An untranslated message therefore
     * shows up as that same identifier. Changing a value without changing the matching bundle
     * entry makes getMessage return the raw key instead of text.
     */
    public final static String ERR_NO_COOKIE_NAME = "ERR_NO_COOKIE_NAME";
    public final static String ERR_BAD_SESSION_CONFIG = "ERR_BAD_SESSION_CONFIG";
    public final static String ERR_EXTRA_TAGS = "ERR_EXTRA_TAGS";
    public final static String ERR_JSP_DATA = "ERR_JSP_DATA";
    public final static String ERR_WRITING_RSP_BDY = "ERR_WRITING_RSP_BDY";
    public final static String ERR_JSP_ID_CONFLICT = "ERR_JSP_ID_CONFLICT";
    public final static String ERR_UNKNOWN_CERT = "ERR_UNKNOWN_CERT";
    public final static String ERR_JSP_ELEM_REQUIRED = "ERR_JSP_ELEM_REQUIRED";
    public final static String ERR_SERVER_UNABLE_TO_READ_DATA = "ERR_SERVER_UNABLE_TO_READ_DATA";
    public final static String ERR_JSP_NO_PARAM_VALUE_VALUE = "ERR_JSP_NO_PARAM_VALUE_VALUE";
    public final static String ERR_CLIPBOARD_DENIED = "ERR_CLIPBOARD_DENIED";
    public final static String ERR_READ_DENIED = "ERR_READ_DENIED";
    public final static String ERR_ALT_METHOD_CALL = "ERR_ALT_METHOD_CALL";
    public final static String ERR_BAD_SESS_METHOD_CALL = "ERR_BAD_SESS_METHOD_CALL";
    public final static String ERR_JSP_NO_MORE_ROOM = "ERR_JSP_NO_MORE_ROOM";
    public final static String ERR_RESET_FAILED = "ERR_RESET_FAILED";
    public final static String ERR_ALIAS_NOT_FOUND = "ERR_ALIAS_NOT_FOUND";
    /**
     * Because the constants are public and static, callers refer to them as ErrorMsg.NAME without
     * an instance. The final modifier keeps the key text from being reassigned at run time.
     */
    public final static String ERR_JSP_DATA_ALREADY_WRITTEN = "ERR_JSP_DATA_ALREADY_WRITTEN";
    public final static String ERR_JSP_ATTR_CONFLICT = "ERR_JSP_ATTR_CONFLICT";
    public final static String ERR_MISSING_TAG = "ERR_MISSING_TAG";
    public final static String ERR_ROOT_FOLDER_NOT_FOUND = "ERR_ROOT_FOLDER_NOT_FOUND";
    public final static String ERR_UNABLE_TO_WRITE_FILE = "ERR_UNABLE_TO_WRITE_FILE";
    public final static String ERR_NO_NAME = "ERR_NO_NAME";
    public final static String ERR_JSP_CLASS_NOT_FOUND = "ERR_JSP_CLASS_NOT_FOUND";
    public final static String ERR_JSP_ENC_NOT_SUPPORTED = "ERR_JSP_ENC_NOT_SUPPORTED";
    public final static String ERR_CLASS_LOADER_DENIED = "ERR_CLASS_LOADER_DENIED";
    public final static String ERR_NO_COOKIE_VALUE = "ERR_NO_COOKIE_VALUE";
    public final static String ERR_CONNECT_DENIED = "ERR_CONNECT_DENIED";
    public final static String ERR_ILLEGAL_COOKIE_NAME = "ERR_ILLEGAL_COOKIE_NAME";
    public final static String ERR_APP_NOT_IN_PLACE = "ERR_APP_NOT_IN_PLACE";
    public final static String ERR_PRINT_DENIED = "ERR_PRINT_DENIED";
    public final static String ERR_JSP_ATTR_REQUIRED = "ERR_JSP_ATTR_REQUIRED";
    public final static String ERR_JSP_TAGLIB_CONFLICT = "ERR_JSP_TAGLIB_CONFLICT";
    public final static String ERR_JSP_ONLY_ONE_ELEM = "ERR_JSP_ONLY_ONE_ELEM";
    public final static String ERR_GET_CANON_PATH = "ERR_GET_CANON_PATH";
    public final static String ERR_JSP_BAD_INIT_ARG = "ERR_JSP_BAD_INIT_ARG";
    /**
     * Keys with a trailing digit, such as this pair, are separate bundle entries looked up
     * independently. getMessage does nothing to relate ERR_BAD_ERR_PAGE_TAG1 to
     * ERR_BAD_ERR_PAGE_TAG2, so each needs its own entry in the bundle.
     */
    public final static String ERR_BAD_ERR_PAGE_TAG2 = "ERR_BAD_ERR_PAGE_TAG2";
    public final static String ERR_BAD_ERR_PAGE_TAG1 = "ERR_BAD_ERR_PAGE_TAG1";
    public final static String ERR_JSP_INVALID_ATTR = "ERR_JSP_INVALID_ATTR";
    public final static String ERR_FAILED_TO_DELETE = "ERR_FAILED_TO_DELETE";
    public final static String ERR_JSP_INVALID_SCOPE = "ERR_JSP_INVALID_SCOPE";
    public final static String ERR_BAD_COOKIE_VERSION = "ERR_BAD_COOKIE_VERSION";
    public final static String ERR_JSP_PARAMS_NOT_QUOTED = "ERR_JSP_PARAMS_NOT_QUOTED";
    public final static String ERR_AUTH_IIS_REQUEST_NOT_INITIALIZED = "ERR_AUTH_IIS_REQUEST_NOT_INITIALIZED";
    public final static String ERR_JSP_LINE_NUMBER = "ERR_JSP_LINE_NUMBER";
    public final static String ERR_ADMIN_REQ = "ERR_ADMIN_REQ";
    public final static String ERR_DELETE_DENIED = "ERR_DELETE_DENIED";
    public final static String ERR_DUPLICATE_WEB_APP = "ERR_DUPLICATE_WEB_APP";
    public final static String ERR_INVALID_SERIAL = "ERR_INVALID_SERIAL";
    public final static String ERR_FAILED_TO_GET_SERVLET = "ERR_FAILED_TO_GET_SERVLET";
    public final static String ERR_WAR_NOT_FOUND = "ERR_WAR_NOT_FOUND";
    public final static String ERR_JSP_CASE = "ERR_JSP_CASE";
    public final static String ERR_INVALID_VALUE = "ERR_INVALID_VALUE";
    public final static String ERR_EMPTY_FILE = "ERR_EMPTY_FILE";
    public final static String ERR_JSP_ACTION_REQ_ATTR = "ERR_JSP_ACTION_REQ_ATTR";
    public final static String ERR_JSP_FORWARD_NO_DISPATCHER = "ERR_JSP_FORWARD_NO_DISPATCHER";
    public final static String ERR_JSP_BAD_HREF = "ERR_JSP_BAD_HREF";
    public final static String ERR_JSP_NO_HREF = "ERR_JSP_NO_HREF";
    public final static String ERR_GET_ERR_PAGE = "ERR_GET_ERR_PAGE";
    public final static String ERR_JSP_NO_TLD = "ERR_JSP_NO_TLD";
    public final static String ERR_SERVLET_NAME_CONFLICT = "ERR_SERVLET_NAME_CONFLICT";
    public final static String ERR_ALREADY_RELEASED = "ERR_ALREADY_RELEASED";
    public final static String ERR_JSP_ATTR_MULTIPLE2 = "ERR_JSP_ATTR_MULTIPLE2";
    public final static String ERR_FAILED_TO_GET_METHOD = "ERR_FAILED_TO_GET_METHOD";
    public final static String ERR_WHEN_EXPIRED = "ERR_WHEN_EXPIRED";
    public final static String ERR_JSP_INCLUDE_NO_DISPATCHER = "ERR_JSP_INCLUDE_NO_DISPATCHER";
    public final static String ERR_SET_FACTORY_DENIED = "ERR_SET_FACTORY_DENIED";
    /**
     * These are compile-time constants, since they are static final Strings set from literals, so
     * the Java compiler copies their text into any class that references them. Changing a value
     * here without recompiling those callers leaves the callers passing the old key.
     */
    public final static String ERR_SERVLET_INIT = "ERR_SERVLET_INIT";
    public final static String ERR_BAD_METHOD_CALL = "ERR_BAD_METHOD_CALL";
    public final static String ERR_JSP_NO_ACTION = "ERR_JSP_NO_ACTION";
    public final static String ERR_JSP_DATA_TOO_BIG = "ERR_JSP_DATA_TOO_BIG";
    public final static String ERR_JSP_CLASS_NOT_FOUND2 = "ERR_JSP_CLASS_NOT_FOUND2";
    public final static String ERR_JSP_BEAN_INFO = "ERR_JSP_BEAN_INFO";
    public final static String ERR_RECVD_BAD_COMMAND = "ERR_RECVD_BAD_COMMAND";
    public final static String ERR_JSP_ONLY_ONE_TAG = "ERR_JSP_ONLY_ONE_TAG";
    public final static String ERR_WRITER_ALREADY_CALLED = "ERR_WRITER_ALREADY_CALLED";
    public final static String ERR_CONTAINS_EMPTY_TAG = "ERR_CONTAINS_EMPTY_TAG";
    public final static String ERR_JSP_ONLY_ATTR2 = "ERR_JSP_ONLY_ATTR2";
    public final static String ERR_INVALID_CHILD = "ERR_INVALID_CHILD";
    public final static String ERR_JSP_CREATE_TEI = "ERR_JSP_CREATE_TEI";
    public final static String ERR_PKG_DENIED = "ERR_PKG_DENIED";
    public final static String ERR_BAD_MAX_SESSION = "ERR_BAD_MAX_SESSION";
    public final static String ERR_MULTICAST2_DENIED = "ERR_MULTICAST2_DENIED";
    public final static String ERR_UNABLE_TO_READ_FILE = "ERR_UNABLE_TO_READ_FILE";
    public final static String ERR_SESSION_INVALIDATED = "ERR_SESSION_INVALIDATED";
    public final static String ERR_SESSION_ATTRIBUTE_NOT_SERIALIZABLE = "ERR_SESSION_ATTRIBUTE_NOT_SERIALIZABLE";
    public final static String ERR_UNRECOGNIZED_OS_SERVER = "ERR_UNRECOGNIZED_OS_SERVER";
    public final static String ERR_BAD_REAL_PATH = "ERR_BAD_REAL_PATH";
    public final static String ERR_LINK_DENIED = "ERR_LINK_DENIED";
    public final static String ERR_APP_NAME_CONFLICT = "ERR_APP_NAME_CONFLICT";
    public final static String ERR_WRITE_DENIED = "ERR_WRITE_DENIED";
    public final static String ERR_WEB_XML_NOT_FOUND = "ERR_WEB_XML_NOT_FOUND";
    public final static String ERR_WEB_XML_NOT_FOUND_IN_WAR = "ERR_WEB_XML_NOT_FOUND_IN_WAR";
    public final static String ERR_KEY_EXPIRED = "ERR_KEY_EXPIRED";
    public final static String ERR_BAD_ACTION = "ERR_BAD_ACTION";
    public final static String ERR_SERVLET_ALIAS_NOT_INITIALIZED = "ERR_SERVLET_ALIAS_NOT_INITIALIZED";
    public final static String ERR_FAILED_TO_ROLL = "ERR_FAILED_TO_ROLL";
    public final static String ERR_ILLEGAL_VALUE = "ERR_ILLEGAL_VALUE";
    public final static String ERR_READ_FAILED = "ERR_READ_FAILED";
    public final static String ERR_APP_URL_CONFLICT = "ERR_APP_URL_CONFLICT";
    public final static String ERR_JSP_BAD_ATTR_VALUE = "ERR_JSP_BAD_ATTR_VALUE";
    public final static String ERR_EMPTY_TAG = "ERR_EMPTY_TAG";
    public final static String ERR_MISSING_QUOTE = "ERR_MISSING_QUOTE";
    public final static String ERR_JSP_BAD_TYPE = "ERR_JSP_BAD_TYPE";
    public final static String ERR_JSP_NO_PARAMS = "ERR_JSP_NO_PARAMS";
    public final static String ERR_JSP_NO_END = "ERR_JSP_NO_END";
    public final static String ERR_JSP_NO_PARAM_VALUE = "ERR_JSP_NO_PARAM_VALUE";
    public final static String ERR_JSP_BAD_ACTION_ATTR2 = "ERR_JSP_BAD_ACTION_ATTR2";
    public final static String ERR_JSP_BAD_ACTION_ATTR1 = "ERR_JSP_BAD_ACTION_ATTR1";
    public final static String ERR_DATA_WRITTEN = "ERR_DATA_WRITTEN";
    public final static String ERR_EXTRA_TOP_TAGS = "ERR_EXTRA_TOP_TAGS";
    public final static String ERR_BAD_IMPLICIT_WEB_APP = "ERR_BAD_IMPLICIT_WEB_APP";
    public final static String ERR_JSP_FORWARD_DATA_SENT = "ERR_JSP_FORWARD_DATA_SENT";
    public final static String ERR_BAD_MAX_SESSION2 = "ERR_BAD_MAX_SESSION2";
    public final static String ERR_SET_SYSTEM_ERR = "ERR_SET_SYSTEM_ERR";
    public final static String ERR_BAD_MAX_SESSION1 = "ERR_BAD_MAX_SESSION1";
    public final static String ERR_INVALID_END = "ERR_INVALID_END";
    public final static String ERR_JSP_BAD_DIRECTIVE = "ERR_JSP_BAD_DIRECTIVE";
    public final static String ERR_PROPERTY_DENIED = "ERR_PROPERTY_DENIED";
    public final static String ERR_JSP_NO_MAPPING = "ERR_JSP_NO_MAPPING";
    public final static String ERR_NEED_WRITE_ACCESS = "ERR_NEED_WRITE_ACCESS";
    public final static String ERR_EXCEPTION = "ERR_EXCEPTION";
    public final static String ERR_ENC_NOT_SUPPORTED = "ERR_ENC_NOT_SUPPORTED";
    public final static String ERR_FAILED_TO_CREATE = "ERR_FAILED_TO_CREATE";
    public final static String ERR_JSP_INCLUDE_BAD_PATH = "ERR_JSP_INCLUDE_BAD_PATH";
    public final static String ERR_STREAM_CLOSED = "ERR_STREAM_CLOSED";
    public final static String ERR_CLASSCASTEXCEPTION_EXPLANATION = "ERR_CLASSCASTEXCEPTION_EXPLANATION";
    public final static String ERR_NO_LOCATION = "ERR_NO_LOCATION";
    public final static String ERR_JSP_NO_BEAN_INFO = "ERR_JSP_NO_BEAN_INFO";
    public final static String ERR_EVAL_EXPIRED = "ERR_EVAL_EXPIRED";
    public final static String ERR_WRITING_OUTPUT = "ERR_WRITING_OUTPUT";
    public final static String ERR_PROPERTIES_DENIED = "ERR_PROPERTIES_DENIED";
    public final static String ERR_JSP_ATTR_REQUIRED4 = "ERR_JSP_ATTR_REQUIRED4";
    public final static String ERR_JSP_BODY_REQUIRED = "ERR_JSP_BODY_REQUIRED";
    public final static String ERR_JSP_ATTR_REQUIRED3 = "ERR_JSP_ATTR_REQUIRED3";
    public final static String ERR_JSP_NO_PARAM_NAME_VALUE = "ERR_JSP_NO_PARAM_NAME_VALUE";
    public final static String ERR_JSP_COMPILER_MSGS = "ERR_JSP_COMPILER_MSGS";
    public final static String ERR_JSP_ATTR_REQUIRED2 = "ERR_JSP_ATTR_REQUIRED2";
    public final static String ERR_JSP_ERR_PAGE2 = "ERR_JSP_ERR_PAGE2";
    public final static String ERR_JSP_ATTR_REQUIRED1 = "ERR_JSP_ATTR_REQUIRED1";
    public final static String ERR_JSP_ERR_PAGE1 = "ERR_JSP_ERR_PAGE1";
    /**
     * The order of declarations here has no effect on lookup, which goes by the string alone. For
     * example, ERR_BAD_MAX_SESSION, ERR_BAD_MAX_SESSION1 and ERR_BAD_MAX_SESSION2 are scattered
     * through the list but resolve independently.
     */
    public final static String ERR_BAD_SERVLET_TAG2 = "ERR_BAD_SERVLET_TAG2";
    public final static String ERR_BAD_SERVLET_TAG1 = "ERR_BAD_SERVLET_TAG1";
    public final static String ERR_MULTICAST1_DENIED = "ERR_MULTICAST1_DENIED";
    public final static String ERR_BAD_URIPATH = "ERR_BAD_URIPATH";
    public final static String ERR_BAD_ADMIN_ACTION = "ERR_BAD_ADMIN_ACTION";
    public final static String ERR_FAILED_TO_CREATE_DIR = "ERR_FAILED_TO_CREATE_DIR";
    public final static String ERR_SET_SOCKET_FACTORY = "ERR_SET_SOCKET_FACTORY";
    public final static String ERR_REGISTRATION_FAILURE = "ERR_REGISTRATION_FAILURE";
    public final static String ERR_SET_SYSTEM_OUT = "ERR_SET_SYSTEM_OUT";
    public final static String ERR_EMPTY_TOP_TAG = "ERR_EMPTY_TOP_TAG";
    public final static String ERR_JSP_BAD_ATTR = "ERR_JSP_BAD_ATTR";
    public final static String ERR_JSP_ONLY_ATTR = "ERR_JSP_ONLY_ATTR";
    public final static String ERR_BAD_HOST = "ERR_BAD_HOST";
    public final static String ERR_REPLACE_CHILD_FAILED = "ERR_REPLACE_CHILD_FAILED";
    public final static String ERR_NO_COOKIE_EQUAL = "ERR_NO_COOKIE_EQUAL";
    public final static String ERR_JSP_NO_PROPERTY = "ERR_JSP_NO_PROPERTY";
    public final static String ERR_JSP_FORWARD_BAD_PATH = "ERR_JSP_FORWARD_BAD_PATH";
    public final static String ERR_GET_VS_ERR_PAGE = "ERR_GET_VS_ERR_PAGE";
    public final static String ERR_JSP_LANG_NOT_SUPPORTED = "ERR_JSP_LANG_NOT_SUPPORTED";
    public final static String ERR_JSP_ATTR_MULTIPLE = "ERR_JSP_ATTR_MULTIPLE";
    public final static String ERR_WRITING_RSP_HDR = "ERR_WRITING_RSP_HDR";
    public final static String ERR_LEN_MORE_THAN_DATA = "ERR_LEN_MORE_THAN_DATA";
    public final static String ERR_NULL_REQUEST = "ERR_NULL_REQUEST";
    public final static String ERR_JSP_ONLY_ONE_ATTR = "ERR_JSP_ONLY_ONE_ATTR";
    public final static String ERR_NEED_READ_ACCESS = "ERR_NEED_READ_ACCESS";
    public final static String ERR_TAG_CONFLICT = "ERR_TAG_CONFLICT";
    public final static String ERR_READER_ALREADY_CALLED = "ERR_READER_ALREADY_CALLED";
    public final static String ERR_EXEC_DENIED = "ERR_EXEC_DENIED";
    public final static String ERR_ACCEPT_DENIED = "ERR_ACCEPT_DENIED";
    public final static String ERR_BAD_TOP_ELEMENT = "ERR_BAD_TOP_ELEMENT";
    public final static String ERR_JSP_NO_PARAM_NAME = "ERR_JSP_NO_PARAM_NAME";
    public final static String ERR_HOST_CONFLICT = "ERR_HOST_CONFLICT";
    public final static String ERR_LISTEN_DENIED = "ERR_LISTEN_DENIED";
    public final static String ERR_ADD_APP_FAILED = "ERR_ADD_APP_FAILED";
    public final static String ERR_FAILED_TO_GET_URI = "ERR_FAILED_TO_GET_URI";
    public final static String ERR_COULD_NOT_LOAD_SERVLET = "ERR_COULD_NOT_LOAD_SERVLET";
    public final static String ERR_FILE_NOT_FOUND = "ERR_FILE_NOT_FOUND";
    public final static String ERR_FAILED_TO_REGISTER = "ERR_FAILED_TO_REGISTER";
    public final static String ERR_WRITE_FAILED = "ERR_WRITE_FAILED";
    public final static String ERR_JSP_ELEM_CONFLICT = "ERR_JSP_ELEM_CONFLICT";
    public final static String ERR_JSP_EMPTY_ACTION = "ERR_JSP_EMPTY_ACTION";
    public final static String ERR_MISSING_INFO_HDR = "ERR_MISSING_INFO_HDR";
    public final static String ERR_INVALID_START = "ERR_INVALID_START";
    public final static String ERR_JSP_NOT_FOUND = "ERR_JSP_NOT_FOUND";
    public final static String ERR_PARAM_IS_NULL = "ERR_PARAM_IS_NULL";
    public final static String ERR_DTD_NOT_FOUND = "ERR_DTD_NOT_FOUND";
    public final static String ERR_LISTENER_CLASS = "ERR_LISTENER_CLASS";
    public final static String ERR_REQ_EXTENSION = "ERR_REQ_EXTENSION";
    public final static String ERR_INVALID_ELEMENT = "ERR_INVALID_ELEMENT";
    public final static String ERR_INVALID_SUB_ELEMENT = "ERR_INVALID_SUB_ELEMENT";
    public final static String ERR_JSP_EXTENDS_CLASS_NOT_FOUND = "ERR_JSP_EXTENDS_CLASS_NOT_FOUND";
    public final static String ERR_JSP_EXTENDS_CLASS_INVALID = "ERR_JSP_EXTENDS_CLASS_INVALID";
    public final static String ERR_JSP_EXTENDS_CLASS_INVALID2 = "ERR_JSP_EXTENDS_CLASS_INVALID2";
    public final static String ERR_JSP_CREATE_VALIDATOR = "ERR_JSP_CREATE_VALIDATOR";
    public final static String ERR_JSP_BAD_TOP_ELEMENT = "ERR_JSP_BAD_TOP_ELEMENT";
    public final static String ERR_JSP_EMPTY_TAG = "ERR_JSP_EMPTY_TAG";
    public final static String ERR_JSP_VALIDATION = "ERR_JSP_VALIDATION";
    public final static String ERR_JSP_VARIABLE_TAG1 = "ERR_JSP_VARIABLE_TAG1";
    public final static String ERR_JSP_VARIABLE_TAG2 = "ERR_JSP_VARIABLE_TAG2";
    public final static String ERR_JSP_NO_TLD2 = "ERR_JSP_NO_TLD2";
    public final static String ERR_PARSING_XML_JSP = "ERR_PARSING_XML_JSP";
    public final static String ERR_JSP_BAD_ROOT_ATTR = "ERR_JSP_BAD_ROOT_ATTR";
    public final static String ERR_JSP_BAD_ELEMENT = "ERR_JSP_BAD_ELEMENT";
    public final static String ERR_JSP_XML_BAD_TOP_ELEMENT = "ERR_JSP_XML_BAD_TOP_ELEMENT";
    public final static String ERR_JSP_XML_EMPTY_TAG = "ERR_JSP_XML_EMPTY_TAG";
    public final static String ERR_JSP_RT_INVALID = "ERR_JSP_RT_INVALID";
    public final static String ERR_JSP_BAD_ATTR_TYPE = "ERR_JSP_BAD_ATTR_TYPE";
    public final static String ERR_JSP_NO_ATTR = "ERR_JSP_NO_ATTR";
    public final static String ERR_JSP_RT_ATTR = "ERR_JSP_RT_ATTR";
    public final static String ERR_ILLEGAL_PATH = "ERR_ILLEGAL_PATH";
    /**
     * Keys starting with WARN_ go through the same getMessage lookup as the ERR_ keys. The class
     * draws no distinction between the two prefixes.
     */
    public final static String WARN_NOT_SUPPORTED = "WARN_NOT_SUPPORTED";
    public final static String ERR_SEND_ERROR_FAILED = "ERR_SEND_ERROR_FAILED";
    public final static String ERR_SEND_REDIRECT_FAILED = "ERR_SEND_REDIRECT_FAILED";
    public final static String ERR_WRITE_WAR_FAILED = "ERR_WRITE_WAR_FAILED";
    public final static String ERR_MAX_REQ_EXCEEDED = "ERR_MAX_REQ_EXCEEDED";
    public final static String ERR_BAD_DS_PROPERTY = "ERR_BAD_DS_PROPERTY";
    public final static String ERR_NO_PROPERTY = "ERR_NO_PROPERTY";
    public final static String ERR_DS_BIND = "ERR_DS_BIND";
    public final static String ERR_API_CLASSES_IN_BOOT_CLASSPATH = "ERR_API_CLASSES_IN_BOOT_CLASSPATH";
    public final static String ERR_API_CLASSES_IN_EXT_DIR = "ERR_API_CLASSES_IN_EXT_DIR";
    public final static String ERR_API_CLASSES_IN_CLASSPATH = "ERR_API_CLASSES_IN_CLASSPATH";
    public final static String ERR_BAD_FILTER_CLASS = "ERR_BAD_FILTER_CLASS";
    public final static String ERR_BAD_MANIFEST = "ERR_BAD_MANIFEST";
    public final static String WARN_ROLE_NOT_FOUND = "WARN_ROLE_NOT_FOUND";
    public final static String ERR_ROLE_IN_USE = "ERR_ROLE_IN_USE";
    public final static String ERR_ROLE_NOT_DEFINED = "ERR_ROLE_NOT_DEFINED";
    public final static String ERR_NOTAUTHORIZED = "ERR_NOTAUTHORIZED";
    public final static String ERR_ENV_ENT_BIND = "ERR_ENV_ENT_BIND";
    /**
     * getMessage accepts any string, so a key with no constant here still resolves if the bundle
     * holds it. A constant with no bundle entry returns its own name. A new key is added as
     * another constant of the same shape, with its text added to the bundle.
     */
    public final static String ERR_SERVLET_UNAVAILABLE = "ERR_SERVLET_UNAVAILABLE";

    /**
     * The field and its null initializer come before the static block. Java runs static
     * initializers in textual order, so the block's assignment lands after this one. Moving this
     * declaration below the block would reset the loaded bundle to null and make every lookup
     * return its key. The field stays null if loading fails, which getMessage checks on every
     * call.
     */
    private static ResourceBundle resourceBundle = null;
    static {
        // Loading happens once, during class initialization, so the locale is fixed at whatever
        // Locale.getDefault() returned then. Later calls to Locale.setDefault do not change the
        // language of messages. Catching here keeps a missing bundle from escaping the static
        // initializer. An exception escaping it would end in ExceptionInInitializerError and leave
        // ErrorMsg unusable.
        try {
            // getBundle tries names built from the base name plus locale suffixes, from most
            // specific to the plain base name. It takes either a class or a .properties file of
            // that name on the class path. For example, a default locale of fr_FR tries
            // com.seldabex.servletexec.Error_fr_FR, then Error_fr, then Error. If no candidate
            // exists, getBundle throws MissingResourceException, caught below.
            resourceBundle = ResourceBundle.getBundle(
                "com.seldabex.servletexec.Error",
                Locale.getDefault());
        } catch (Exception e) {
            // The failure is passed to ServletExec.logException and otherwise swallowed.
            // resourceBundle stays null, so from then on getMessage returns its key unchanged for
            // every lookup.
            ServletExec.logException(e);
        }
    }

    /** return translated version of error defined by message key
     *
     * @param key key to corresponding error message
     * @return translated error message, or key if unable to be found
     */
    public static String getMessage(String key) {
        // Starting from the key makes the key the result on every path that does not find a
        // translation: no bundle loaded, or no entry for the key. For example, if the bundle has
        // no entry for ERR_FILE_NOT_FOUND, the call getMessage(ErrorMsg.ERR_FILE_NOT_FOUND)
        // returns "ERR_FILE_NOT_FOUND".
        String value = key;
        // Null here means the static initializer failed to load the bundle. The lookup is skipped,
        // so no exception reaches the caller in that case.
        if (resourceBundle != null) {
            try {
                // getString also searches parent bundles, so a key missing from a locale-specific
                // file can still be found in the base bundle before the fallback applies. Only
                // MissingResourceException is caught. A null key makes getString throw
                // NullPointerException, and an entry that is not a String makes it throw
                // ClassCastException; both propagate to the caller.
                value = resourceBundle.getString(key);
            } catch (MissingResourceException mrEx) {
                // fall back to the key itself
            }
        }
        // For a non-null key the result is never null: it is either the bundle's text, which
        // getString cannot return as null, or the key itself.
        return value;
    }

}
