/*
 * Maps symbolic message keys to text from a localized resource bundle, and falls back to the key
 * itself when no text can be found. Each public constant is a string whose value spells out its
 * own identifier. Callers pass a constant to getMessage, and that same string is the lookup key in
 * the bundle. The static initializer loads the bundle once, at class initialization, into the
 * shared static field that getMessage reads. If loading fails, the field stays null and every
 * lookup returns its key unchanged.
 */
package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds only static members. With no constructor declared, Java supplies an implicit public
 * no-argument one, but an instance adds nothing because the keys and getMessage are all static.
 * Being final, the class cannot be subclassed to swap in another lookup.
 */
public final class ErrorMsg
{
   /**
    * Every key follows this pattern: a public static final String whose value equals its
    * identifier character for character. That equality lets a bundle entry be found by the name
    * seen in code; for example, getMessage(ERR_NO_COOKIE_NAME) looks up "ERR_NO_COOKIE_NAME".
    * Editing a value here without editing the bundle entry makes the lookup miss, and the raw key
    * is shown instead.
    */
   public final static String ERR_NO_COOKIE_NAME =
      "ERR_NO_COOKIE_NAME";
   /**
    * Identifiers in a class must be unique, and each value equals its identifier, so no two keys
    * declared here can collide in the bundle.
    */
   public final static String ERR_BAD_SESSION_CONFIG =
      "ERR_BAD_SESSION_CONFIG";
   /**
    * Each key is a compile-time constant, so javac copies its value into every class that
    * references it, and changing a value means recompiling those callers too. Such references also
    * do not trigger class initialization. The bundle is therefore loaded only when something like
    * getMessage is first called, not when a caller merely reads a key.
    */
   public final static String ERR_EXTRA_TAGS =
      "ERR_EXTRA_TAGS";
   public final static String ERR_JSP_DATA =
      "ERR_JSP_DATA";
   public final static String ERR_WRITING_RSP_BDY =
      "ERR_WRITING_RSP_BDY";
   public final static String ERR_TEMPLATE_NO_CLOSING_BROWSER =
      "ERR_TEMPLATE_NO_CLOSING_BROWSER";
   public final static String ERR_JSP_ID_CONFLICT =
      "ERR_JSP_ID_CONFLICT";
   public final static String ERR_UNKNOWN_CERT =
      "ERR_UNKNOWN_CERT";
   public final static String ERR_JSP_ELEM_REQUIRED =
      "ERR_JSP_ELEM_REQUIRED";
   public final static String ERR_SERVER_UNABLE_TO_READ_DATA =
      "ERR_SERVER_UNABLE_TO_READ_DATA";
   public final static String ERR_JSP_NO_PARAM_VALUE_VALUE =
      "ERR_JSP_NO_PARAM_VALUE_VALUE";
   public final static String ERR_CLIPBOARD_DENIED =
      "ERR_CLIPBOARD_DENIED";
   public final static String ERR_READ_DENIED =
      "ERR_READ_DENIED";
   public final static String ERR_ALT_METHOD_CALL =
      "ERR_ALT_METHOD_CALL";
   public final static String ERR_BAD_SESS_METHOD_CALL =
      "ERR_BAD_SESS_METHOD_CALL";
   public final static String ERR_TEMPLATE_MISSING_CLOSING =
      "ERR_TEMPLATE_MISSING_CLOSING";
   public final static String ERR_SSI_FORBIDDEN =
      "ERR_SSI_FORBIDDEN";
   public final static String ERR_JSP_NO_MORE_ROOM =
      "ERR_JSP_NO_MORE_ROOM";
   public final static String ERR_SSI_NO_FSIZE_NAME =
      "ERR_SSI_NO_FSIZE_NAME";
   public final static String ERR_RESET_FAILED =
      "ERR_RESET_FAILED";
   public final static String ERR_ALIAS_NOT_FOUND =
      "ERR_ALIAS_NOT_FOUND";
   public final static String ERR_JSP_DATA_ALREADY_WRITTEN =
      "ERR_JSP_DATA_ALREADY_WRITTEN";
   public final static String ERR_JSP_ATTR_CONFLICT =
      "ERR_JSP_ATTR_CONFLICT";
   public final static String ERR_SSI_BAD_FSIZE_NAME =
      "ERR_SSI_BAD_FSIZE_NAME";
   public final static String ERR_MISSING_TAG =
      "ERR_MISSING_TAG";
   public final static String ERR_ROOT_FOLDER_NOT_FOUND =
      "ERR_ROOT_FOLDER_NOT_FOUND";
   public final static String ERR_UNABLE_TO_WRITE_FILE =
      "ERR_UNABLE_TO_WRITE_FILE";
   public final static String ERR_SSI_BAD_CONFIG_NAME =
      "ERR_SSI_BAD_CONFIG_NAME";
   public final static String ERR_NO_NAME =
      "ERR_NO_NAME";
   public final static String ERR_JSP_CLASS_NOT_FOUND =
      "ERR_JSP_CLASS_NOT_FOUND";
   public final static String ERR_JSP_ENC_NOT_SUPPORTED =
      "ERR_JSP_ENC_NOT_SUPPORTED";
   public final static String ERR_CLASS_LOADER_DENIED =
      "ERR_CLASS_LOADER_DENIED";
   public final static String ERR_NO_COOKIE_VALUE =
      "ERR_NO_COOKIE_VALUE";
   public final static String ERR_CONNECT_DENIED =
      "ERR_CONNECT_DENIED";
   public final static String ERR_ILLEGAL_COOKIE_NAME =
      "ERR_ILLEGAL_COOKIE_NAME";
   public final static String ERR_APP_NOT_IN_PLACE =
      "ERR_APP_NOT_IN_PLACE";
   public final static String ERR_SSI_FSIZE_FNF =
      "ERR_SSI_FSIZE_FNF";
   public final static String ERR_TEMPLATE_NOT_FOUND =
      "ERR_TEMPLATE_NOT_FOUND";
   public final static String ERR_PRINT_DENIED =
      "ERR_PRINT_DENIED";
   public final static String ERR_JHTML_CLOSING_MISSING =
      "ERR_JHTML_CLOSING_MISSING";
   public final static String ERR_JSP_ATTR_REQUIRED =
      "ERR_JSP_ATTR_REQUIRED";
   public final static String ERR_SSI_ADMIN_REQ =
      "ERR_SSI_ADMIN_REQ";
   public final static String ERR_JSP_TAGLIB_CONFLICT =
      "ERR_JSP_TAGLIB_CONFLICT";
   public final static String ERR_JSP_ONLY_ONE_ELEM =
      "ERR_JSP_ONLY_ONE_ELEM";
   public final static String ERR_GET_CANON_PATH =
      "ERR_GET_CANON_PATH";
   public final static String ERR_JSP_BAD_INIT_ARG =
      "ERR_JSP_BAD_INIT_ARG";
   /**
    * Keys ending in 1 and 2, such as this pair, are separate bundle entries. getMessage treats
    * them as unrelated strings, so each needs its own entry in the bundle, and their order here
    * has no bearing on lookup.
    */
   public final static String ERR_BAD_ERR_PAGE_TAG2 =
      "ERR_BAD_ERR_PAGE_TAG2";
   public final static String ERR_BAD_ERR_PAGE_TAG1 =
      "ERR_BAD_ERR_PAGE_TAG1";
   public final static String ERR_JSP_INVALID_ATTR =
      "ERR_JSP_INVALID_ATTR";
   public final static String ERR_FAILED_TO_DELETE =
      "ERR_FAILED_TO_DELETE";
   public final static String ERR_JSP_INVALID_SCOPE =
      "ERR_JSP_INVALID_SCOPE";
   public final static String ERR_BAD_COOKIE_VERSION =
      "ERR_BAD_COOKIE_VERSION";
   public final static String ERR_JSP_PARAMS_NOT_QUOTED =
      "ERR_JSP_PARAMS_NOT_QUOTED";
   public final static String ERR_OLD_JSP_NO_NAME =
      "ERR_OLD_JSP_NO_NAME";
   /**
    * Long keys are wrapped onto a second line only for layout. The value is still the single
    * literal on the next line, with no spaces or line breaks inside it.
    */
   public final static String ERR_AUTH_IIS_REQUEST_NOT_INITIALIZED =
      "ERR_AUTH_IIS_REQUEST_NOT_INITIALIZED";
   public final static String ERR_OLD_JSP_DATA =
      "ERR_OLD_JSP_DATA";
   public final static String ERR_JSP_LINE_NUMBER =
      "ERR_JSP_LINE_NUMBER";
   public final static String ERR_ADMIN_REQ =
      "ERR_ADMIN_REQ";
   public final static String ERR_DELETE_DENIED =
      "ERR_DELETE_DENIED";
   public final static String ERR_DUPLICATE_WEB_APP =
      "ERR_DUPLICATE_WEB_APP";
   public final static String ERR_SSI_NO_CLOSING_QUOTE =
      "ERR_SSI_NO_CLOSING_QUOTE";
   public final static String ERR_TEMPLATE_NO_DEF =
      "ERR_TEMPLATE_NO_DEF";
   public final static String ERR_INVALID_SERIAL =
      "ERR_INVALID_SERIAL";
   public final static String ERR_FAILED_TO_GET_SERVLET =
      "ERR_FAILED_TO_GET_SERVLET";
   public final static String ERR_WAR_NOT_FOUND =
      "ERR_WAR_NOT_FOUND";
   public final static String ERR_JSP_CASE =
      "ERR_JSP_CASE";
   public final static String ERR_INVALID_VALUE =
      "ERR_INVALID_VALUE";
   public final static String ERR_EMPTY_FILE =
      "ERR_EMPTY_FILE";
   public final static String ERR_JSP_ACTION_REQ_ATTR =
      "ERR_JSP_ACTION_REQ_ATTR";
   public final static String ERR_TEMPLATE_NO_FIND =
      "ERR_TEMPLATE_NO_FIND";
   public final static String ERR_JSP_FORWARD_NO_DISPATCHER =
      "ERR_JSP_FORWARD_NO_DISPATCHER";
   public final static String ERR_JSP_BAD_HREF =
      "ERR_JSP_BAD_HREF";
   public final static String ERR_JSP_NO_HREF =
      "ERR_JSP_NO_HREF";
   public final static String ERR_GET_ERR_PAGE =
      "ERR_GET_ERR_PAGE";
   public final static String ERR_JSP_NO_TLD =
      "ERR_JSP_NO_TLD";
   public final static String ERR_JHTML_BAD_HREF =
      "ERR_JHTML_BAD_HREF";
   public final static String ERR_SERVLET_NAME_CONFLICT =
      "ERR_SERVLET_NAME_CONFLICT";
   public final static String ERR_ALREADY_RELEASED =
      "ERR_ALREADY_RELEASED";
   /**
    * This key and ERR_JSP_ATTR_MULTIPLE further down are distinct, even though one name extends
    * the other. Bundle lookup matches whole keys exactly and never by prefix, so each needs its
    * own entry.
    */
   public final static String ERR_JSP_ATTR_MULTIPLE2 =
      "ERR_JSP_ATTR_MULTIPLE2";
   public final static String ERR_OLD_JSP_LINE_NUMBER =
      "ERR_OLD_JSP_LINE_NUMBER";
   public final static String ERR_TEMPLATE_NO_CLOSING =
      "ERR_TEMPLATE_NO_CLOSING";
   public final static String ERR_FAILED_TO_GET_METHOD =
      "ERR_FAILED_TO_GET_METHOD";
   public final static String ERR_SSI_BAD_INITPARM_IN_APP =
      "ERR_SSI_BAD_INITPARM_IN_APP";
   public final static String ERR_WHEN_EXPIRED =
      "ERR_WHEN_EXPIRED";
   public final static String ERR_JSP_INCLUDE_NO_DISPATCHER =
      "ERR_JSP_INCLUDE_NO_DISPATCHER";
   public final static String ERR_SET_FACTORY_DENIED =
      "ERR_SET_FACTORY_DENIED";
   public final static String ERR_TEMPLATE_NO_READ =
      "ERR_TEMPLATE_NO_READ";
   public final static String ERR_SERVLET_INIT =
      "ERR_SERVLET_INIT";
   public final static String ERR_BAD_METHOD_CALL =
      "ERR_BAD_METHOD_CALL";
   public final static String ERR_JSP_NO_ACTION =
      "ERR_JSP_NO_ACTION";
   public final static String ERR_JSP_DATA_TOO_BIG =
      "ERR_JSP_DATA_TOO_BIG";
   public final static String ERR_SSI_BAD_VIRTUAL_PATH =
      "ERR_SSI_BAD_VIRTUAL_PATH";
   public final static String ERR_OLD_JSP_CACHE2 =
      "ERR_OLD_JSP_CACHE2";
   public final static String ERR_JSP_CLASS_NOT_FOUND2 =
      "ERR_JSP_CLASS_NOT_FOUND2";
   public final static String ERR_OLD_JSP_CACHE1 =
      "ERR_OLD_JSP_CACHE1";
   public final static String ERR_SSI_NC =
      "ERR_SSI_NC";
   public final static String ERR_JSP_BEAN_INFO =
      "ERR_JSP_BEAN_INFO";
   public final static String ERR_OLD_JSP_NO_VALUE =
      "ERR_OLD_JSP_NO_VALUE";
   public final static String ERR_TEMPLATE_MISSING_END =
      "ERR_TEMPLATE_MISSING_END";
   public final static String ERR_DD_READ_FAILURE =
      "ERR_DD_READ_FAILURE";
   public final static String ERR_RECVD_BAD_COMMAND =
      "ERR_RECVD_BAD_COMMAND";
   public final static String ERR_JSP_ONLY_ONE_TAG =
      "ERR_JSP_ONLY_ONE_TAG";
   public final static String ERR_WRITER_ALREADY_CALLED =
      "ERR_WRITER_ALREADY_CALLED";
   public final static String ERR_SSI_BAD_PARAM2 =
      "ERR_SSI_BAD_PARAM2";
   public final static String ERR_SSI_BAD_PARAM1 =
      "ERR_SSI_BAD_PARAM1";
   public final static String ERR_SSI_NO_INCLUDE_NAME =
      "ERR_SSI_NO_INCLUDE_NAME";
   public final static String ERR_OLD_JSP_TAG_MISSING =
      "ERR_OLD_JSP_TAG_MISSING";
   public final static String ERR_CONTAINS_EMPTY_TAG =
      "ERR_CONTAINS_EMPTY_TAG";
   public final static String ERR_JSP_ONLY_ATTR2 =
      "ERR_JSP_ONLY_ATTR2";
   public final static String ERR_INVALID_CHILD =
      "ERR_INVALID_CHILD";
   public final static String ERR_OLD_JSP_CLOSING_MISSING =
      "ERR_OLD_JSP_CLOSING_MISSING";
   public final static String ERR_JSP_CREATE_TEI =
      "ERR_JSP_CREATE_TEI";
   public final static String ERR_PKG_DENIED =
      "ERR_PKG_DENIED";
   public final static String ERR_BAD_MAX_SESSION =
      "ERR_BAD_MAX_SESSION";
   public final static String ERR_MULTICAST2_DENIED =
      "ERR_MULTICAST2_DENIED";
   public final static String ERR_UNABLE_TO_READ_FILE =
      "ERR_UNABLE_TO_READ_FILE";
   public final static String ERR_SESSION_INVALIDATED =
      "ERR_SESSION_INVALIDATED";
   public final static String ERR_UNRECOGNIZED_OS_SERVER =
      "ERR_UNRECOGNIZED_OS_SERVER";
   public final static String ERR_BAD_REAL_PATH =
      "ERR_BAD_REAL_PATH";
   public final static String ERR_LINK_DENIED =
      "ERR_LINK_DENIED";
   public final static String ERR_APP_NAME_CONFLICT =
      "ERR_APP_NAME_CONFLICT";
   public final static String ERR_SSI_NO_VALUE =
      "ERR_SSI_NO_VALUE";
   public final static String ERR_WRITE_DENIED =
      "ERR_WRITE_DENIED";
   public final static String ERR_SSI_NO_ECHO_NAME =
      "ERR_SSI_NO_ECHO_NAME";
   public final static String ERR_JHTML_DATA =
      "ERR_JHTML_DATA";
   public final static String ERR_WEB_XML_NOT_FOUND =
      "ERR_WEB_XML_NOT_FOUND";
   public final static String ERR_KEY_EXPIRED =
      "ERR_KEY_EXPIRED";
   public final static String ERR_WEB_INF_FOLDER_NOT_FOUND =
      "ERR_WEB_INF_FOLDER_NOT_FOUND";
   public final static String ERR_BAD_ACTION =
      "ERR_BAD_ACTION";
   public final static String ERR_SERVLET_ALIAS_NOT_INITIALIZED =
      "ERR_SERVLET_ALIAS_NOT_INITIALIZED";
   public final static String ERR_JHTML_MISSING_HREF =
      "ERR_JHTML_MISSING_HREF";
   public final static String ERR_FAILED_TO_ROLL =
      "ERR_FAILED_TO_ROLL";
   public final static String ERR_ILLEGAL_VALUE =
      "ERR_ILLEGAL_VALUE";
   public final static String ERR_READ_FAILED =
      "ERR_READ_FAILED";
   public final static String ERR_APP_URL_CONFLICT =
      "ERR_APP_URL_CONFLICT";
   public final static String ERR_JSP_BAD_ATTR_VALUE =
      "ERR_JSP_BAD_ATTR_VALUE";
   public final static String ERR_EMPTY_TAG =
      "ERR_EMPTY_TAG";
   public final static String ERR_MISSING_QUOTE =
      "ERR_MISSING_QUOTE";
   public final static String ERR_JHTML_LINE_NUMBER =
      "ERR_JHTML_LINE_NUMBER";
   public final static String ERR_JSP_BAD_TYPE =
      "ERR_JSP_BAD_TYPE";
   public final static String ERR_JSP_NO_PARAMS =
      "ERR_JSP_NO_PARAMS";
   public final static String ERR_JSP_NO_END =
      "ERR_JSP_NO_END";
   public final static String ERR_JSP_NO_PARAM_VALUE =
      "ERR_JSP_NO_PARAM_VALUE";
   public final static String ERR_JSP_BAD_ACTION_ATTR2 =
      "ERR_JSP_BAD_ACTION_ATTR2";
   public final static String ERR_JSP_BAD_ACTION_ATTR1 =
      "ERR_JSP_BAD_ACTION_ATTR1";
   public final static String ERR_DATA_WRITTEN =
      "ERR_DATA_WRITTEN";
   public final static String ERR_EXTRA_TOP_TAGS =
      "ERR_EXTRA_TOP_TAGS";
   public final static String ERR_BAD_IMPLICIT_WEB_APP =
      "ERR_BAD_IMPLICIT_WEB_APP";
   public final static String ERR_SSI_BAD_ECHO_NAME =
      "ERR_SSI_BAD_ECHO_NAME";
   public final static String ERR_JSP_FORWARD_DATA_SENT =
      "ERR_JSP_FORWARD_DATA_SENT";
   public final static String ERR_BAD_MAX_SESSION2 =
      "ERR_BAD_MAX_SESSION2";
   public final static String ERR_SET_SYSTEM_ERR =
      "ERR_SET_SYSTEM_ERR";
   public final static String ERR_BAD_MAX_SESSION1 =
      "ERR_BAD_MAX_SESSION1";
   public final static String ERR_INVALID_END =
      "ERR_INVALID_END";
   public final static String ERR_JSP_BAD_DIRECTIVE =
      "ERR_JSP_BAD_DIRECTIVE";
   public final static String ERR_PROPERTY_DENIED =
      "ERR_PROPERTY_DENIED";
   public final static String ERR_JSP_NO_MAPPING =
      "ERR_JSP_NO_MAPPING";
   /**
    * The value repeats the identifier's spelling exactly, so the bundle entry must use that same
    * spelling for the lookup to hit. Changing only the constant or only the bundle entry sends
    * callers back to the raw key.
    */
   public final static String ERR_UNKOWN_SSI_SETTING =
      "ERR_UNKOWN_SSI_SETTING";
   public final static String ERR_TEMPLATE_ILL_CHAR =
      "ERR_TEMPLATE_ILL_CHAR";
   public final static String ERR_SSI_JSP_EXCEPTION =
      "ERR_SSI_JSP_EXCEPTION";
   public final static String ERR_NEED_WRITE_ACCESS =
      "ERR_NEED_WRITE_ACCESS";
   public final static String ERR_EXCEPTION =
      "ERR_EXCEPTION";
   public final static String ERR_ENC_NOT_SUPPORTED =
      "ERR_ENC_NOT_SUPPORTED";
   public final static String ERR_SSI_BAD_INCLUDE_NAME =
      "ERR_SSI_BAD_INCLUDE_NAME";
   public final static String ERR_FAILED_TO_CREATE =
      "ERR_FAILED_TO_CREATE";
   public final static String ERR_JHTML_TAG_MISSING =
      "ERR_JHTML_TAG_MISSING";
   public final static String ERR_JSP_INCLUDE_BAD_PATH =
      "ERR_JSP_INCLUDE_BAD_PATH";
   public final static String ERR_STREAM_CLOSED =
      "ERR_STREAM_CLOSED";
   public final static String ERR_CLASSCASTEXCEPTION_EXPLANATION =
      "ERR_CLASSCASTEXCEPTION_EXPLANATION";
   public final static String ERR_NO_LOCATION =
      "ERR_NO_LOCATION";
   public final static String ERR_JSP_NO_BEAN_INFO =
      "ERR_JSP_NO_BEAN_INFO";
   public final static String ERR_EVAL_EXPIRED =
      "ERR_EVAL_EXPIRED";
   public final static String ERR_SSI_NO_COUNTER_NAME =
      "ERR_SSI_NO_COUNTER_NAME";
   public final static String ERR_WRITING_OUTPUT =
      "ERR_WRITING_OUTPUT";
   public final static String ERR_PROPERTIES_DENIED =
      "ERR_PROPERTIES_DENIED";
   /**
    * The numbered variants ERR_JSP_ATTR_REQUIRED4 down to ERR_JSP_ATTR_REQUIRED1 are interleaved
    * with other keys here, and that placement is irrelevant. Each number is still its own bundle
    * entry alongside the plain ERR_JSP_ATTR_REQUIRED declared earlier.
    */
   public final static String ERR_JSP_ATTR_REQUIRED4 =
      "ERR_JSP_ATTR_REQUIRED4";
   public final static String ERR_JSP_BODY_REQUIRED =
      "ERR_JSP_BODY_REQUIRED";
   public final static String ERR_JSP_ATTR_REQUIRED3 =
      "ERR_JSP_ATTR_REQUIRED3";
   public final static String ERR_JSP_NO_PARAM_NAME_VALUE =
      "ERR_JSP_NO_PARAM_NAME_VALUE";
   public final static String ERR_JSP_COMPILER_MSGS =
      "ERR_JSP_COMPILER_MSGS";
   public final static String ERR_JSP_ATTR_REQUIRED2 =
      "ERR_JSP_ATTR_REQUIRED2";
   public final static String ERR_JSP_ERR_PAGE2 =
      "ERR_JSP_ERR_PAGE2";
   public final static String ERR_JSP_ATTR_REQUIRED1 =
      "ERR_JSP_ATTR_REQUIRED1";
   public final static String ERR_JSP_ERR_PAGE1 =
      "ERR_JSP_ERR_PAGE1";
   public final static String ERR_BAD_SERVLET_TAG2 =
      "ERR_BAD_SERVLET_TAG2";
   public final static String ERR_BAD_SERVLET_TAG1 =
      "ERR_BAD_SERVLET_TAG1";
   public final static String ERR_MULTICAST1_DENIED =
      "ERR_MULTICAST1_DENIED";
   public final static String ERR_BAD_URIPATH =
      "ERR_BAD_URIPATH";
   public final static String ERR_BAD_ADMIN_ACTION =
      "ERR_BAD_ADMIN_ACTION";
   public final static String ERR_FAILED_TO_CREATE_DIR =
      "ERR_FAILED_TO_CREATE_DIR";
   public final static String ERR_SET_SOCKET_FACTORY =
      "ERR_SET_SOCKET_FACTORY";
   public final static String ERR_REGISTRATION_FAILURE =
      "ERR_REGISTRATION_FAILURE";
   public final static String ERR_SET_SYSTEM_OUT =
      "ERR_SET_SYSTEM_OUT";
   public final static String ERR_EMPTY_TOP_TAG =
      "ERR_EMPTY_TOP_TAG";
   public final static String ERR_SSI_NO_CONFIG_NAME =
      "ERR_SSI_NO_CONFIG_NAME";
   public final static String ERR_SSI_IE =
      "ERR_SSI_IE";
   public final static String ERR_JSP_BAD_ATTR =
      "ERR_JSP_BAD_ATTR";
   public final static String ERR_JSP_ONLY_ATTR =
      "ERR_JSP_ONLY_ATTR";
   public final static String ERR_BAD_HOST =
      "ERR_BAD_HOST";
   public final static String ERR_REPLACE_CHILD_FAILED =
      "ERR_REPLACE_CHILD_FAILED";
   public final static String ERR_NO_COOKIE_EQUAL =
      "ERR_NO_COOKIE_EQUAL";
   public final static String ERR_JSP_NO_PROPERTY =
      "ERR_JSP_NO_PROPERTY";
   public final static String ERR_SSI_BAD_VALUE =
      "ERR_SSI_BAD_VALUE";
   public final static String ERR_APPL_ADMIN_REQ =
      "ERR_APPL_ADMIN_REQ";
   public final static String ERR_JSP_FORWARD_BAD_PATH =
      "ERR_JSP_FORWARD_BAD_PATH";
   public final static String ERR_GET_VS_ERR_PAGE =
      "ERR_GET_VS_ERR_PAGE";
   public final static String ERR_JSP_LANG_NOT_SUPPORTED =
      "ERR_JSP_LANG_NOT_SUPPORTED";
   public final static String ERR_TEMPLATE_MISSING_DATA =
      "ERR_TEMPLATE_MISSING_DATA";
   public final static String ERR_JSP_ATTR_MULTIPLE =
      "ERR_JSP_ATTR_MULTIPLE";
   public final static String ERR_WRITING_RSP_HDR =
      "ERR_WRITING_RSP_HDR";
   public final static String ERR_LEN_MORE_THAN_DATA =
      "ERR_LEN_MORE_THAN_DATA";
   public final static String ERR_SSI_NO_SERVLET =
      "ERR_SSI_NO_SERVLET";
   public final static String ERR_NULL_REQUEST =
      "ERR_NULL_REQUEST";
   public final static String ERR_SSI_BAD_CMD =
      "ERR_SSI_BAD_CMD";
   public final static String ERR_JSP_ONLY_ONE_ATTR =
      "ERR_JSP_ONLY_ONE_ATTR";
   public final static String ERR_NEED_READ_ACCESS =
      "ERR_NEED_READ_ACCESS";
   public final static String ERR_TAG_CONFLICT =
      "ERR_TAG_CONFLICT";
   public final static String ERR_READER_ALREADY_CALLED =
      "ERR_READER_ALREADY_CALLED";
   public final static String ERR_SSI_FNF =
      "ERR_SSI_FNF";
   public final static String ERR_EXEC_DENIED =
      "ERR_EXEC_DENIED";
   public final static String ERR_ACCEPT_DENIED =
      "ERR_ACCEPT_DENIED";
   public final static String ERR_SSI_BAD_COUNTER_NAME =
      "ERR_SSI_BAD_COUNTER_NAME";
   public final static String ERR_ROOT_PARAM_REQ =
      "ERR_ROOT_PARAM_REQ";
   public final static String ERR_BAD_TOP_ELEMENT =
      "ERR_BAD_TOP_ELEMENT";
   public final static String ERR_SSI_BAD_CODEBASE_IN_APP =
      "ERR_SSI_BAD_CODEBASE_IN_APP";
   public final static String ERR_JSP_NO_PARAM_NAME =
      "ERR_JSP_NO_PARAM_NAME";
   public final static String ERR_HOST_CONFLICT =
      "ERR_HOST_CONFLICT";
   public final static String ERR_LISTEN_DENIED =
      "ERR_LISTEN_DENIED";
   public final static String ERR_ADD_APP_FAILED =
      "ERR_ADD_APP_FAILED";
   public final static String ERR_FAILED_TO_GET_URI =
      "ERR_FAILED_TO_GET_URI";
   public final static String ERR_SSI_NOT_IMPL2 =
      "ERR_SSI_NOT_IMPL2";
   public final static String ERR_COULD_NOT_LOAD_SERVLET =
      "ERR_COULD_NOT_LOAD_SERVLET";
   public final static String ERR_SSI_NOT_IMPL1 =
      "ERR_SSI_NOT_IMPL1";
   public final static String ERR_FILE_NOT_FOUND =
      "ERR_FILE_NOT_FOUND";
   public final static String ERR_FAILED_TO_REGISTER =
      "ERR_FAILED_TO_REGISTER";
   public final static String ERR_WRITE_FAILED =
      "ERR_WRITE_FAILED";
   public final static String ERR_JSP_ELEM_CONFLICT =
      "ERR_JSP_ELEM_CONFLICT";
   public final static String ERR_PARSING_TLD =
      "ERR_PARSING_TLD";
   public final static String ERR_JSP_EMPTY_ACTION =
      "ERR_JSP_EMPTY_ACTION";
   public final static String ERR_MISSING_INFO_HDR =
      "ERR_MISSING_INFO_HDR";
   public final static String ERR_INVALID_START =
      "ERR_INVALID_START";
   public final static String ERR_JSP_NOT_FOUND =
      "ERR_JSP_NOT_FOUND";
   public final static String ERR_PARAM_IS_NULL =
      "ERR_PARAM_IS_NULL";
   public final static String ERR_DTD_NOT_FOUND =
      "ERR_DTD_NOT_FOUND";
   public final static String ERR_LISTENER_CLASS =
      "ERR_LISTENER_CLASS";
   public final static String ERR_REQ_EXTENSION =
      "ERR_REQ_EXTENSION";
   public final static String ERR_INVALID_ELEMENT =
      "ERR_INVALID_ELEMENT";
   public final static String ERR_INVALID_SUB_ELEMENT =
      "ERR_INVALID_SUB_ELEMENT";
   public final static String ERR_JSP_EXTENDS_CLASS_NOT_FOUND =
      "ERR_JSP_EXTENDS_CLASS_NOT_FOUND";
   public final static String ERR_JSP_EXTENDS_CLASS_INVALID =
      "ERR_JSP_EXTENDS_CLASS_INVALID";
   public final static String ERR_JSP_EXTENDS_CLASS_INVALID2 =
      "ERR_JSP_EXTENDS_CLASS_INVALID2";
   public final static String ERR_JSP_CREATE_VALIDATOR =
      "ERR_JSP_CREATE_VALIDATOR";
   public final static String ERR_JSP_BAD_TOP_ELEMENT =
      "ERR_JSP_BAD_TOP_ELEMENT";
   public final static String ERR_JSP_EMPTY_TAG =
      "ERR_JSP_EMPTY_TAG";
   public final static String ERR_JSP_VALIDATION =
      "ERR_JSP_VALIDATION";
   public final static String ERR_JSP_VARIABLE_TAG1 =
      "ERR_JSP_VARIABLE_TAG1";
   public final static String ERR_JSP_VARIABLE_TAG2 =
      "ERR_JSP_VARIABLE_TAG2";
   public final static String ERR_JSP_NO_TLD2 =
      "ERR_JSP_NO_TLD2";
   public final static String ERR_PARSING_XML_JSP =
      "ERR_PARSING_XML_JSP";
   public final static String ERR_JSP_BAD_ROOT_ATTR =
      "ERR_JSP_BAD_ROOT_ATTR";
   public final static String ERR_JSP_BAD_ELEMENT =
      "ERR_JSP_BAD_ELEMENT";
   public final static String ERR_JSP_XML_BAD_TOP_ELEMENT =
      "ERR_JSP_XML_BAD_TOP_ELEMENT";
   public final static String ERR_JSP_XML_EMPTY_TAG =
      "ERR_JSP_XML_EMPTY_TAG";
   public final static String ERR_JSP_RT_INVALID =
      "ERR_JSP_RT_INVALID";
   public final static String ERR_JSP_BAD_ATTR_TYPE =
      "ERR_JSP_BAD_ATTR_TYPE";
   public final static String ERR_JSP_NO_ATTR =
      "ERR_JSP_NO_ATTR";
   public final static String ERR_JSP_RT_ATTR =
      "ERR_JSP_RT_ATTR";
   public final static String ERR_ILLEGAL_PATH =
      "ERR_ILLEGAL_PATH";
   public final static String ERR_JDK11_NOT_SUPPORTED =
      "ERR_JDK11_NOT_SUPPORTED";
   /**
    * This key and WARN_ROLE_NOT_FOUND start with WARN_ rather than ERR_, yet getMessage handles
    * them the same way. The prefix is only part of the key string and carries no behaviour in this
    * class.
    */
   public final static String WARN_NOT_SUPPORTED =
      "WARN_NOT_SUPPORTED";
   public final static String ERR_SEND_ERROR_FAILED =
      "ERR_SEND_ERROR_FAILED";
   public final static String ERR_SEND_REDIRECT_FAILED =
      "ERR_SEND_REDIRECT_FAILED";
   public final static String ERR_WRITE_WAR_FAILED =
      "ERR_WRITE_WAR_FAILED";

   /**
    * From here on, keys are written on one line. The layout differs, but the rule is the same: the
    * value equals the identifier.
    */
   public final static String ERR_MAX_REQ_EXCEEDED = "ERR_MAX_REQ_EXCEEDED";

   /**
    * Like every key, this one needs a matching bundle entry keyed ERR_BAD_DS_PROPERTY. Without it,
    * getMessage(ERR_BAD_DS_PROPERTY) returns the string "ERR_BAD_DS_PROPERTY".
    */
   public final static String ERR_BAD_DS_PROPERTY = "ERR_BAD_DS_PROPERTY";
   public final static String ERR_NO_PROPERTY = "ERR_NO_PROPERTY";
   public final static String ERR_DS_BIND = "ERR_DS_BIND";

   public final static String ERR_API_CLASSES_IN_BOOT_CLASSPATH =
      "ERR_API_CLASSES_IN_BOOT_CLASSPATH";
   public final static String ERR_API_CLASSES_IN_EXT_DIR =
      "ERR_API_CLASSES_IN_EXT_DIR";
   public final static String ERR_API_CLASSES_IN_CLASSPATH =
      "ERR_API_CLASSES_IN_CLASSPATH";
   public final static String ERR_BAD_FILTER_CLASS =
      "ERR_BAD_FILTER_CLASS";
   public final static String ERR_BAD_MANIFEST =
      "ERR_BAD_MANIFEST";

   /**
    * Adding a key means declaring a constant whose value equals its name and adding a matching
    * entry to the bundles. A locale-specific bundle that lacks the entry defers to its parent
    * bundle, so the base bundle alone is enough for the key to resolve in every locale.
    */
   public final static String WARN_ROLE_NOT_FOUND = "WARN_ROLE_NOT_FOUND";
   public final static String ERR_ROLE_IN_USE = "ERR_ROLE_IN_USE";
   public final static String ERR_ROLE_NOT_DEFINED = "ERR_ROLE_NOT_DEFINED";
   public final static String ERR_NOTAUTHORIZED = "ERR_NOTAUTHORIZED";

   /**
    * Shared by every call to getMessage and written only by the static initializer below. This
    * explicit null initializer appears earlier in the source than the static block, so it runs
    * first and cannot erase a bundle that loaded. Class initialization completes under the JVM's
    * initialization lock, so each thread calling getMessage sees the value the static block stored
    * without extra synchronization.
    */
   private static ResourceBundle resourceBundle = null;

   // Falls back to the key itself when no localized message is available.
   public static String getMessage(String key)
   {
      // A null field means the bundle never loaded, and the else branch returns the key as given.
      // For example, getMessage(ERR_NO_NAME) then yields "ERR_NO_NAME". A null key on this path
      // comes back as null.
      if (resourceBundle != null) {
        try {
            // getString searches this bundle and then its parent bundles for the key. A value that
            // is not a String raises ClassCastException, and a null key raises
            // NullPointerException; neither is caught here, so both reach the caller.
            return resourceBundle.getString(key);
        }
        catch (MissingResourceException e) {
            // MissingResourceException means no bundle in the chain defines the key, so the key
            // itself is returned. A key the bundle lacks therefore looks the same to callers as
            // the case where no bundle loaded at all.
            return key;
        }
      }
      else
         return key;
   }

   /**
    * Runs once, when the class is first initialized and after the field initializer above. Its
    * outcome fixes resourceBundle for the life of the class, because nothing else assigns the
    * field.
    */
   static
   {
      try {
       // getBundle resolves the base name against the default locale read at this moment. It tries
       // the most specific locale variant first and falls back through less specific ones to the
       // base bundle. A later change to the default locale does not reload the bundle.
       resourceBundle = ResourceBundle.getBundle(
                        "com.seldabex.servletexec.Error",
                        Locale.getDefault());
      }
      catch(Exception e) {
         // Catching Exception covers the MissingResourceException thrown when no bundle of that
         // base name exists. The failure is handed to ServletExec.logException and resourceBundle
         // stays null. Class initialization still succeeds, so getMessage returns keys instead of
         // throwing.
         ServletExec.logException(e);
      }
   }

}
