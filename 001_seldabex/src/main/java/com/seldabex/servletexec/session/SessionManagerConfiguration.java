package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ProductInfo;

import javax.servlet.ServletContext;

/**
 * State variables associated with a {@link SessionManager SessionManager}.
 */
public class SessionManagerConfiguration
{
    // DEFAULTS

    /**
     * By default, sessions are enabled.
     */
    private static final boolean DEFAULT_SESSIONS_ENABLED = true;

    /**
     * By default, cookies are enabled for session tracking.
     */
    private static final boolean DEFAULT_COOKIES_ENABLED  = true;

    /**
     * By default, the session tracking cookie is named JSESSIONID.
     * This cookie tracks the session id for a particular user.
     */
    private static final String DEFAULT_COOKIE_NAME  = "JSESSIONID";

    /**
     * By default, the cookie with maxAge=-1 indicates that cookie should persist
     * until browser shutdown. 0 causes the cookie to be immediately expired.
     * A positive value indicates the number of seconds until the cookie expires.
     */
    private static final int DEFAULT_COOKIE_MAX_AGE = -1;

    /**
     * By default, the session timeout is 30 minutes.  The time is in milliseconds.
     */
    private static final int DEFAULT_SESSION_TIMEOUT  = 30 * 60 * 1000;

    /**
     * By default, the session cookie is sent for all paths on the server.
     */
    private static final String DEFAULT_COOKIE_PATH = "/";

    /**
     * Default cookie domain.
     */
    private static final String DEFAULT_COOKIE_DOMAIN = null;

    /**
     * By default, the jsessionid is assumed to be tracked over unsecured (http)
     * connections as well as secured (https) connections.  If cookie secure is
     * set to 'true', that jsessionid is tracked over secured connections only.
     */
    private static final boolean DEFAULT_COOKIE_SECURE_ENABLED = false;

    /**
     * By default, the cookie is identified as the product's session
     * tracking cookie.
     */
    private static final String DEFAULT_COOKIE_COMMENT =
        ProductInfo.PRODUCT_NAME + " Session Tracking Cookie";

    /**
     * By default, this is a 27 char session id.
     *  DO NOT CHANGE UNLESS YOU KNOW WHAT YOU ARE DOING !
     */
    private static final int    DEFAULT_SESSION_ID_LENGTH   = 27;

    /**
     * By default, URL session ID prefix
     */
    private static final String DEFAULT_URL_SESSION_ID_PREFIX = ";jsessionid=";

    /**
     * By default, URL rewriting is enabled.
     */
    private static final boolean DEFAULT_URL_REWRITING_ENABLED = true;

    /**
     * {@link #protSwitchRewriteEnabled} by default is <CODE>false</CODE>
     */
    private static final boolean DEFAULT_PROTOCOL_SWITCH_REWRITING_ENABLED = false;

    // ATTRIBUTES

    /**
     * Whether sessions are enabled in this context.
     */
    private boolean sessionsEnabled  = DEFAULT_SESSIONS_ENABLED;

    /**
     * Timeout value (in ms) for any session.
     */
    private int sessionTimeout  = DEFAULT_SESSION_TIMEOUT;

    /**
     * CookiesEnabled toggles cookie support for session token.
     */
    private boolean cookiesEnabled           = DEFAULT_COOKIES_ENABLED;

    /**
     * UrlRewritingEnabled toggles URL rewriting support for session token.
     */
    private boolean urlRewritingEnabled      = DEFAULT_URL_REWRITING_ENABLED;

    /**
     * protSwitchRewriteEnabled toggles rewriting when going from http to https
     * and from https to http.
     */
    private boolean protSwitchRewriteEnabled = DEFAULT_PROTOCOL_SWITCH_REWRITING_ENABLED;

    /**
     * CookieName is the name of the cookie used for session tracking
     */
    private String cookieName           = DEFAULT_COOKIE_NAME;

    /**
     * Cookie's maximum age is the number of seconds before the cookie expires.
     */
    private int cookieMaxAge = DEFAULT_COOKIE_MAX_AGE;

    /**
     * CookiePath is the path within the servers base URL to which this
     * cookie will be sent.
     */
    private String cookiePath           = DEFAULT_COOKIE_PATH;

    /**
     * This cookie's domain.
     */
    private String cookieDomain = DEFAULT_COOKIE_DOMAIN;

    /**
     * If true, transmits this cookie over only those connections which are
     * secure.
     */
    private boolean cookieSecureEnabled = DEFAULT_COOKIE_SECURE_ENABLED;

    /**
     * Cookie description.
     */
    private String cookieComment        = DEFAULT_COOKIE_COMMENT;

    /**
     * Prefix for URL "path parameters".
     */
    private String urlSessionIdPrefix = DEFAULT_URL_SESSION_ID_PREFIX;

    /**
     * Length of session identifiers
     */
    private int sessionIdLength = DEFAULT_SESSION_ID_LENGTH;

    /**
     * servlet context object for adding/invalidating sessions
     * and setting session ids
     */
    private ServletContext servletContext = null;

    /**
     * Return the sessionsEnabled property for this session manager.
     *
     * @return true if sessions are enabled, false otherwise
     */
    public boolean getSessionsEnabled()
        { return sessionsEnabled; }

    /**
     * Return the session timeout.
     *
     * @return the timeout (in ms) for sessions
     */
    public int getSessionTimeout()
        { return sessionTimeout; }

    /**
     * Return the cookiesEnabled property for this session manager.
     *
     * @return true for cookie enabled, false for cookie disabled
     */
    public boolean getCookiesEnabled()
        { return cookiesEnabled; }

    /**
     * Return the urlRewritingEnabled property for this session manager.
     *
     * @return true for url-session enabled, false for url-session disabled
     */
    public boolean getUrlRewritingEnabled()
        { return urlRewritingEnabled; }

    /**
     * Return the protSwitchRewriteEnabled flag.
     *
     * @return true if enabled, false otherwise
     */
    public boolean getProtSwitchRewriteEnabled()
        { return protSwitchRewriteEnabled; }

    /**
     * Return the cookieName property for this session manager.
     *
     * @return the name of the session cookie
     */
    public String getCookieName()
        { return cookieName; }

    /**
     * Return the maxAge property.
     * The value is interpreted as follows:
     * <list>
     *   <item>less than 0 means it persists until the browser shuts down</item>
     *   <item>equal to 0 causes the cookie to be removed</item>
     *   <item>positive values indicate the number of seconds until it expires</item>
     * </list>
     *
     * @return cookie's maximum age
     */
    public int getCookieMaxAge()
        { return cookieMaxAge; }

    /**
     * Return the cookiePath property for this session manager.
     *
     * @return the path for the session cookie, '/' by default
     */
    public String getCookiePath()
        { return cookiePath; }

    /**
     * Return the cookieDomain property for this session manager.
     *
     * @return the domain for the session cookie
     */
    public String getCookieDomain()
        { return cookieDomain; }

    /**
     * Return the cookieSecureEnabled property for this session manager.
     *
     * @return true if cookie will only be transmitted over secure connections
     */
    public boolean getCookieSecureEnabled()
        { return cookieSecureEnabled; }

    /**
     * Return the cookieComment property for this session manager.
     *
     * @return the comment for the session cookie
     */
    public String getCookieComment()
        { return cookieComment; }

    /**
     * Return the sessionIdLength of this session manager.
     *
     * @return number of characters in the session ids
     */
    public int getSessionIdLength()
        { return sessionIdLength; }

    /**
     * Return the URL session ID prefix.
     *
     * @return URL session ID prefix
     */
    public String getUrlSessionIdPrefix()
        { return urlSessionIdPrefix; }

    /**
     * Set the sessionsEnabled property for this session manager.
     *
     * @param sessionsEnabled true if sessions are enabled, false otherwise
     */
    public void setSessionsEnabled (boolean sessionsEnabled)
        { this.sessionsEnabled = sessionsEnabled; }

    /**
     * Set this session manager's sessionTimeout.
     *
     * @param sessionTimeout the timeout period in ms
     */
    public void setSessionTimeout(int sessionTimeout)
        { this.sessionTimeout = sessionTimeout; }

    /**
     * Set this session manager's cookiesEnabled property.
     *
     * <p>Note: changing the cookiesEnabled property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param cookiesEnabled true for cookie enabled, false for cookie disabled
     */
    public void setCookiesEnabled(boolean cookiesEnabled)
        { this.cookiesEnabled = cookiesEnabled; }

    /**
     * Set this session manager's urlRewritingEnabled property.
     *
     * <p>Note: changing the urlRewritingEnabled property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param urlRewritingEnabled true for url-session enabled, false for url-session disabled
     */
    public void setUrlRewritingEnabled(boolean urlRewritingEnabled)
        { this.urlRewritingEnabled = urlRewritingEnabled; }

    /**
     * Set this session manager's Protocol Switch Rewriting flag.
     *
     * @param protSwitchRewriteEnabled true if session rewriting is enabled,
     *                                 false otherwise
     */
    public void setProtSwitchRewriteEnabled (boolean protSwitchRewriteEnabled)
        { this.protSwitchRewriteEnabled = protSwitchRewriteEnabled; }

    /**
     * Set this session manager's cookieName property.
     *
     * <p>Note: changing the cookieName property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param cookieName the new name for the session cookie
     */
    public void setCookieName (String cookieName )
        { this.cookieName = cookieName; }

    /**
     * Set maximum age of cookie.
     * Cookie is valid for several default cases:
     * <list>
     *   <item>less than 0 means it persists until the browser shuts down</item>
     *   <item>equal to 0 causes the cookie to be removed</item>
     *   <item>positive values indicate the number of seconds until it expires</item>
     * </list>
     *
     * @param cookieMaxAge the number of seconds before the cookie expires
     */
    public void setCookieMaxAge (int cookieMaxAge )
        { this.cookieMaxAge = cookieMaxAge; }

    /**
     * Set this session manager's cookiePath property.
     *
     * <p>Note: changing the cookiePath property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param cookiePath the path for the cookie
     */
    public void setCookiePath(String cookiePath)
    {
        // A null path throws NullPointerException here, so callers must pass a non-null path; an
        // empty string is kept as it is.
        int pathLength = cookiePath.length();

        // Only one trailing slash is removed, so "/app/" becomes "/app" but "/app//" becomes
        // "/app/". The length check keeps the root path "/" as it is, because trimming it would
        // leave an empty path.
        if (pathLength > 1 && cookiePath.endsWith("/"))
        {
            // Drop a trailing slash, except on the root path.
            this.cookiePath = cookiePath.substring(0, pathLength - 1);
        }
        else
        {
            // Paths without a trailing slash, the root "/" and the empty string are stored
            // unchanged.
            this.cookiePath = cookiePath;
        }
    }

    /**
     * Set this session manager's cookieDomain property.
     *
     * <p>Note: changing the cookieDomain property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param cookieDomain the domain for the cookie or null for the default domain
     */
    public void setCookieDomain(String cookieDomain)
        { this.cookieDomain = cookieDomain; }

    /**
     * Set this session manager's cookieSecureEnabled property.
     *
     * <p>Note: changing the cookieSecureEnabled property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param cookieSecureEnabled true if cookie will only be transmitted over secure connections
     */
    public void setCookieSecureEnabled(boolean cookieSecureEnabled)
        { this.cookieSecureEnabled = cookieSecureEnabled; }

    /**
     * Set this session manager's cookieComment property.
     *
     * <p>Note: changing the cookieComment property of an active session manager
     * may result in errant behavior by the server's servlets.  It is your
     * responsibility to modify this property of an active session manager
     * appropriately.</p>
     *
     * @param cookieComment the new comment for the session cookie
     */
    public void setCookieComment (String cookieComment )
        { this.cookieComment = cookieComment; }

    /**
     * Set this session manager's sessionIdLength property.
     *
     * @param sessionIdLength the number of characters for session ids
     */
    public void setSessionIdLength (int sessionIdLength )
        { this.sessionIdLength = sessionIdLength; }

    /**
     * Set this session manager's URL session ID prefix.
     *
     * @param urlSessionIdPrefix the URL session ID prefix
     */
    public void setUrlSessionIdPrefix (String urlSessionIdPrefix )
        { this.urlSessionIdPrefix = urlSessionIdPrefix; }

    /**
     * Return the servlet context object.
     *
     * @return servlet context object
     */
    public ServletContext getServletContext()
        { return servletContext; }

    /**
     * Set the servlet context object.
     *
     * @param servletContext servlet context object
     */
    public void setServletContext( ServletContext servletContext )
        { this.servletContext = servletContext; }

    /**
     * Formats the session manager state as a string.
     */
    public String toString()
    {
        // Only the URL rewriting flag is written out, so this string shows none of the cookie,
        // timeout or session id settings.
        StringBuffer buf = new StringBuffer();

        // Each entry ends with a newline, so more name=value lines can be appended in the same
        // form.
        buf.append("urlRewritingEnabled=" + getUrlRewritingEnabled()).append('\n');

        return buf.toString();
    }
}
