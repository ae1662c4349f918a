/*
 * Gathers fixed values shared across the container: the servlet specification version it reports,
 * path and character literals, authentication method names, the standard javax.servlet request
 * attribute keys for include, forward, error and TLS data, session manager class names, and keys
 * for system properties and flags. Every member is static, and most are compile-time literals. A
 * few are computed when the class initializes.
 */
package com.seldabex.servletexec;

import java.util.Vector;

/**
 * Useful constants
 */
public final class Constants { 

    // general constants
    public static final int SERVLET_MAJOR_VERSION = 2;
    
    /**
     * Together with SERVLET_MAJOR_VERSION this gives specification version 2.5.
     */
    public static final int SERVLET_MINOR_VERSION = 5;
    
    /**
     * Unlike the literals here, this value comes from JspEngineInfo when the class initializes, so
     * it is not a compile-time constant and is not inlined into other classes.
     */
    public static final String JSP_IMPL_VERSION = JspEngineInfo.getImplementationVersion();
    
    public static final String DEFAULT_APP_NAME = "default-app";
    
    public static final String SE_ADMIN_APP_NAME = "servletexec";

    public static final String SE_ADMIN_ROLE = "ServletExecAdminRole";

    public static final String FORWARD_SLASH = "/";

    public static final char FORWARD_SLASH_CHAR = '/';

    public static final String BACK_SLASH = "\\";

    public static final char BACK_SLASH_CHAR = '\\';

    public static final String SPACE = " ";

    public static final char SPACE_CHAR = ' ';

    public static final String QUESTION_MARK = "?";

    public static final char QUESTION_MARK_CHAR = '?';

    public static final char FULL_COLON_CHAR = ':';

    public static final String DIRECTORY_STEP_UP = "../";

    public static final String WEB_INF = "/WEB-INF/";

    public static final String META_INF = "/META-INF/";

    /**
     * "/WEB-INF/" has 9 characters, so substring(WEB_INF_LENGTH) drops the prefix together with
     * both slashes.
     */
    public static final int WEB_INF_LENGTH = WEB_INF.length();

    /**
     * "/META-INF/" has 10 characters.
     */
    public static final int META_INF_LENGTH = META_INF.length();

    public static final String AUTH_NONE = "NONE";

    public static final String AUTH_BASIC = "BASIC";

    public static final String AUTH_FORM = "FORM";

    public static final String AUTH_DIGEST = "DIGEST";

    public static final String AUTH_CLIENT_CERT = "CLIENT-CERT";

    /**
     * The character with code 0.
     */
    public static final char UNICODE_NULL_CHAR = (char)0x0000;

    public static final String HTTP_ENCODED_NULL_SINGLE = "%00";

    /**
     * %25 encodes '%', so one round of URL decoding turns this into HTTP_ENCODED_NULL_SINGLE, and
     * a second round turns it into the null character.
     */
    public static final String HTTP_ENCODED_NULL_DOUBLE = "%2500";

    public static final String HTTP_PREFIX = "http://";

    public static final int HTTP_PREFIX_LENGTH = HTTP_PREFIX.length();

    public static final String EMPTY_STRING = "";

    // This is a static empty zero length Vector
    public static final Vector EMPTY_VECTOR = new Vector (0,1);

    // session Manager
    public static final String SESSION_MANAGER_CLASS_NAME_DEFAULT
	= "com.seldabex.servletexec.SEHttpSessionContext";

    /**
     * Holds the same class name as DOT_NET_SESSION_MANAGER_CLASS_NAME further down.
     */
    public static final String SESSION_MANAGER_CLASS_NAME_DOT_NET
        = "com.seldabex.servletexec.session.DotNetSessionManager";

    // javax.servlet.include constants
    public static final String INCLUDE_REQUEST_URI =
        "javax.servlet.include.request_uri";

    public static final String INCLUDE_CONTEXT_PATH =
        "javax.servlet.include.context_path";

    public static final String INCLUDE_SERVLET_PATH =
        "javax.servlet.include.servlet_path";

    public static final String INCLUDE_PATH_INFO =
        "javax.servlet.include.path_info";

    public static final String INCLUDE_QUERY_STRING =
        "javax.servlet.include.query_string";

    /**
     * Lists the five include keys in a fixed order (request URI, context path, servlet path, path
     * info, query string), so callers can loop over them.
     */
    public static final String[] JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES =
        new String[] {
           INCLUDE_REQUEST_URI,
           INCLUDE_CONTEXT_PATH,
	   INCLUDE_SERVLET_PATH,
           INCLUDE_PATH_INFO,
           INCLUDE_QUERY_STRING
        };
     
    // javax.servlet.forward constants
    public static final String FORWARD_REQUEST_URI =
        "javax.servlet.forward.request_uri";

    public static final String FORWARD_CONTEXT_PATH =
        "javax.servlet.forward.context_path";

    public static final String FORWARD_SERVLET_PATH =
        "javax.servlet.forward.servlet_path";

    public static final String FORWARD_PATH_INFO =
        "javax.servlet.forward.path_info";

    public static final String FORWARD_QUERY_STRING =
        "javax.servlet.forward.query_string";

    /**
     * Forward keys in the same order as the include array, so index i names the same part of the
     * request in both arrays.
     */
    public static final String[] JAVAX_FORWARD_REQUEST_ATTRIBUTE_NAMES =
        new String[] {
            FORWARD_REQUEST_URI,
            FORWARD_CONTEXT_PATH,
            FORWARD_SERVLET_PATH,
            FORWARD_PATH_INFO,
            FORWARD_QUERY_STRING
        };

    public static final String REQUEST_ATTRIBUTE_NAME_X509
        = "javax.servlet.request.X509Certificate";

    public static final String REQUEST_ATTRIBUTE_NAME_KEYSIZE 
        = "javax.servlet.request.key-size";

    public static final String REQUEST_ATTRIBUTE_NAME_CIPHER_SUITE 
        = "javax.servlet.request.cipher-suite";

    // javax.servlet.error constants
    public static final String ERROR_STATUS_CODE =
	"javax.servlet.error.status_code";
    
    public static final String ERROR_EXCEPTION_TYPE =
	"javax.servlet.error.exception_type";

    public static final String ERROR_MESSAGE =
	"javax.servlet.error.message";
    
    public static final String ERROR_EXCEPTION =
	"javax.servlet.error.exception";
    
    public static final String ERROR_REQUEST_URI =
	"javax.servlet.error.request_uri";
    
    public static final String ERROR_SERVLET_NAME =
	"javax.servlet.error.servlet_name";

    // javax.servlet.jsp constants
    public static final String JSP_EXCEPTION = "javax.servlet.jsp.jspException";

    public static final char NAME_DELIMITER = '-';
    
    public static final String DEFAULT_SE_VS_NAME = "default";

    public static final String DEFAULT_ALLOWED_IP_V4 = "*.*.*.*";
    
    public static final String DEFAULT_ALLOWED_IP_V6 = "[*:*:*:*:*:*:*:*]";
    
    /**
     * Joins both wildcard patterns into "*.*.*.*, [*:*:*:*:*:*:*:*]".
     */
    public static final String DEFAULT_ALLOWED_IPS = DEFAULT_ALLOWED_IP_V4 + ", " + DEFAULT_ALLOWED_IP_V6;

    /**
     * The product name followed directly by the tag, used as a line prefix.
     */
    public static final String DEBUG_AS_HEADER = 
        ProductInfo.PRODUCT_NAME + "(DEBUG-AS): ";

    public static final String DEBUG_CLIENT_CERT_HEADER = 
        ProductInfo.PRODUCT_NAME + "(DEBUG-CLIENTCERT): ";
    
    // reunpackwar parameter
    public static final String REUNPACK_WAR_ALWAYS = "always";
    
    public static final String REUNPACK_WAR_NEVER = "never";
    
    public static final String REUNPACK_WAR_TIMESTAMP = "timestamp";
    
    public static final String JDBC_SESSION_MANAGER_CLASS_NAME =
	"com.seldabex.servletexec.session.JdbcSessionManager";

    public static final String JDBC_SESSION_MANAGER_LISTENER_CLASS_NAME =
	"com.seldabex.servletexec.session.JdbcSessionManagerListener";
    
    /**
     * The same string as SESSION_MANAGER_CLASS_NAME_DOT_NET. Its listener below follows the naming
     * pattern of the JDBC pair above.
     */
    public static final String DOT_NET_SESSION_MANAGER_CLASS_NAME =
        "com.seldabex.servletexec.session.DotNetSessionManager";

    public static final String DOT_NET_SESSION_MANAGER_LISTENER_CLASS_NAME =
	"com.seldabex.servletexec.session.DotNetSessionManagerListener";

    /**
     * Unlike most members, JAR_INDEX_FLAG, CACHE_RESOURCES_FLAG and ANY_HTTP_METHOD are not final,
     * so they can be reassigned at run time.
     */
    public static String JAR_INDEX_FLAG = 
	"com.seldabex.servletexec.useJarIndex";
    
    public static String CACHE_RESOURCES_FLAG = 
	"com.seldabex.servletexec.cacheResources";

    public static String ANY_HTTP_METHOD = "|*|";

    public static final int[] LOCAL_IP_v4 = {127, 0, 0, 1};
    
    /**
     * The 16 bytes of the IPv6 loopback address ::1: fifteen zeros, then 1.
     */
    public static final int[] LOCAL_IP_v6 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};

    public static final String CLIENT_CERT_AUTH_USERNAME_TYPE =
	"com.seldabex.servletexec.clientCertAuth.usernameType";

    public static final String CLIENT_CERT_TOKEN_END = "&END&";

    public static final String ENTIRE_SUBJECT_DN = "ENTIRE_SUBJECT_DN";

    public static final String DEFAULT_REQUEST_CHAR_ENCODING_KEY =
	"com.seldabex.servletexec.request.url.encoding";

    public static final String SYSTEM_PROP_KEY_CUSTOM_GLOBAL_CLASSPATH = 
        "com.seldabex.servletexec.java.class.path";

    public static final String SYSTEM_PROP_KEY_REAL_PATH_CACHE =
        "com.seldabex.servletexec.realPathCache";

    public static final String SYSTEM_PROP_KEY_USE_RAW_REAL_PATHS =
        "com.seldabex.servletexec.useRawRealPaths";

    public static final String SYSTEM_PROP_KEY_MAKE_REAL_PATH_CALLBACKS =
         "com.seldabex.servletexec.makeRealPathCallbacks";

    public static final String ALLOW_JSP_WORKHORSE =
	"com.seldabex.servletexec.allowJspWorkhorse";
}
