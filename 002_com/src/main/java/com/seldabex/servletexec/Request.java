package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class represents the servlet request received by the server. <p>
 * Since this class implements HttpServletRequest, all methods described
 * in javax.servlet.http.HttpServletRequest apply. In addition, the following
 * methods are available in this class:
 * <p>
 * <code>
 * <b>String getFirstLine()</b><br>
 * Returns the first line of the HTTP request.
 * <br><br>
 * <b>String URL()</b><br>
 * Returns the complete URL.
 * <br><br>
 * <b>void setURL(String url)</b><br>
 * Overrides the URL.
 * <br><br>
 * <b>String URI()</b><br>
 *   Returns the URL without any query arguments.
 * <br><br>
 * <b>String PostArgs()</b><br>
 * Returns the arguments provided in the body of a POST request.
 * <br><br>
 * <b>Date IfModifiedSince()</b><br>
 * Returns the if-modified-since date as a Date object.
 * <br><br>
 * <b>Cookie[] getCookies()</b><br>
 *   Returns the client's cookies.
 * </code> <p>
 * 
 * @see javax.servlet.http.HttpServletRequest
 * 
 */
public class Request implements HttpServletRequest, RequestIntf
{

    /**
     * Input stream.
     */
    protected ServletInputStream sinput;


    /**
     * BufferedReader for the input stream
     *
     */
    private BufferedReader reader = null;


    /**
     * Request's first line.
     * 
     */
    protected String firstLine;


    /**
     * The HTTP POST arguments, if any.
     * 
     */
    protected byte[] postArgs;


    /**
     * Map of parameter names to their values.
     * 
     */
    public HashMap parameters = null;


    /**
     * Array of header names.
     * 
     */
    private ArrayList headerNames = new ArrayList(7);


    /**
     * Array of header values.
     * 
     */
    private ArrayList headerValues = new ArrayList(7);


    /**
     * Remote user's name, if provided.
     * 
     */
    protected String remoteUser = null;


    /**
     * Remote user's IP address.
     * 
     */
    protected String remoteAddr = null;


    /**
     * Remote user's host name.
     * 
     */
    protected String remoteHost = null;


    /**
     * Server's host name (or IP address).
     * 
     */
    protected String serverName = null;


    /**
     * Server's port.
     * 
     */
    protected int serverPort = -1;


    /**
     * DocDir on server.
     * 
     */
    protected String docDir;


    /**
     * Full context path
     *
     */
    private String contextPath = "";


    /**
     * Servlet path length in the case where we are not using the Invoker servlet.
     *
     */
    private int servletPathLen = -1;


    /**
     * Used to record whether or not we are using the Invoker servlet.
     */
    private boolean invoker = false;


    /**
     * Get and/or post input read flag.<p>
     *
     * Flag is set  when request type is
     * 'application/x-www-form-urlencoded' and either get or post have been
     * called. Just one of these should be called when the request type
     * is 'application/x-www-form-urlencoded'.
     */
    public boolean readPostGet = false;
    public boolean readPostInput = false;


    /**
     * Current host's configuration information.
     * 
     */
    protected ServerHostInfo info;


    /**
     * Application specific information, if this is the context of a servlet
     * running in a web application.
     *
     */
    private ApplicationInfo applInfo = null;


    /**
     * Cookies received from client.
     * 
     */
    private Cookie[] cookies = null;


    /**
     * Version of the cookies received from client.
     *
     */
    private int cookieVersion = 0;


    /**
     * The session object, if we have it.
     * 
     */
    private com.seldabex.servletexec.SEHttpSession session = null;


    /**
     * Return the session object, if we have it.
     * 
     */
    public SEHttpSession getSEHttpSession() {
        return session;
    }


    /**
     * The session context for this session.
     * 
     */
    private com.seldabex.servletexec.SEHttpSessionContext sessionContext;


    /**
     * The session id.
     * 
     */
    private String sessionId = null;


    /**
     * The session id passed in as a URL parameter.
     * 
     */
    protected String urlSessionId = null;


    /**
     * Determines whether session id came from a cookie.
     * 
     */
    private boolean idFromCookie = false;


    /**
     * Determines whether session id came from a URL.
     * 
     */
    private boolean idFromURL = false;


    /**
     * Integer that identifies the opaque request handler. The value of this integer
     * can be used by the web servers handling the native HTTP request.
     */
    protected int cmdPB;


    /**
     * The host's name.
     *
     */
    private String serverHost = null;


    /**
     * URI without query string.
     * 
     */
    protected String uri;


    /**
     * URL with query string.
     * 
     */
    protected String url;


    /**
     * HTTP Method (GET, POST, HEAD, etc).
     * 
     */
    protected String method;


    /**
     * The query string passed in the URL.
     * 
     */
    protected String queryString;


    /**
     * Additional query string as framework dispatched RequestDispatcher includes.
     * 
     */
    protected String addlQueryString = null;


    /**
     * The Request's protocol type (HTTP, HTTPS, etc).
     *
     */
    protected String protocol;


    /**
     * The secure status.
     *
     */
    protected boolean https = false;


    /**
     * Request header - content's length, if provided.
     * 
     */
    private int contentLength = -2;


    /**
     * Attributes passed (java.util.Map based)
     */
    private HashMap reqAttributes = new HashMap();


    /**
     * Boolean assures that SessionInfo is set.
     * 
     */
    private boolean setSessionInfo = false;


    /**
     * Client Certification information.
     * 
     */
    private ClientCert cert = null;


    /**
     * The character encoding for the request
     *
     */
    private String setCharEncoding = null;


    /**
     * nested include level
     */
    private int includeLevel = 0;


    /**
     * User not null if request authenticated by container
     */
    private String AuthUser = null;


    /**
     * Localized Auth Type when authenticated
     */
    private String webAppAuthType;


    /**
     * Security Role Refs read from web.xml
     */
    private Hashtable secRoleRefs = null;


    /**
     * Set localized Auth Type for calls to getAuthType
     * when authenticated
     *
     @ param authType     String representing BASIC or other
     */
    public void setWebAppAuthType(String authType)
    {
        webAppAuthType = authType;
    }


    /**
     * Return cookie version received from client.
     *
     @ return  Cookie version.
     */
    public int getCookieVersion()
    {
        if (!setSessionInfo) {
            SetSessionInfo();
        }
        return cookieVersion;
    }


    /**
     * Set the ApplicationInfo
     */
    public void setApplicationInfo(ApplicationInfo info)
    {
        applInfo = info;
    }


    /**
     * Return the ApplicationInfo
     */
    public ApplicationInfo getApplicationInfo()
    {
        return applInfo;
    }


    /**
     * Empty constructor.
     */
    public Request()
    {
    }


    /**
     * Constructor.
     *
     @param header The request's first line plus it's headers.
     @param postArguments Arguments passed in the body.
     @param remAddr The remote user's IP address.
     @param remHost The remote user's host name.
     @param remUser The remote user's name, if provided.
     @param docDirectory The server's document directory.
     */
    public Request(int pb, String header, byte[] postArguments, String remAddr,
      String remHost, String servName, int servPort,
      String docDirectory, boolean httpsFlag, String remUser) {

        sinput = new SEInputStream(pb,this);

        cmdPB = pb;

        // initialize variables
        postArgs = postArguments;
        remoteAddr = remAddr;
        remoteHost = remHost;

        remoteUser = remUser;

        serverName = servName;

        docDir = docDirectory;

	https = httpsFlag;

        // Parse the header
        ParseHeader(header);

        /*
         The port passed in by the web server may not be the port the
         client used to make the request, so the Host header is used
         to determine it when available.
        */
        setServerPort(servPort);

        info = (ServerHostInfo) ServletExec.serverHosts.get(getServerHost());

        ExtractCookies();

        String origRequest = getHeader("X-ServletExec-Request");
        if (origRequest != null) {
            // the header carries the originally requested URL, which
            // replaces the URL in the first line
            removeHeader("X-ServletExec-Request");

            // locate the url in the first line
            int beginURL = firstLine.indexOf(' ');
            int endURL = firstLine.indexOf(' ', beginURL + 1);

            // check for session id in the new URL
            int beginId = origRequest.indexOf(";jsessionid=");
            if (beginId != -1) {
                int endId = origRequest.indexOf('?', beginId + 12);
                if (endId == -1) {
                    urlSessionId = origRequest.substring(beginId + 12);
                    origRequest = origRequest.substring(0,beginId);
                }
                else {
                    urlSessionId = origRequest.substring(beginId + 12,endId);
                    origRequest = origRequest.substring(0,beginId) +
                      origRequest.substring(endId);
                }
            }

            // replace old url with new url
            firstLine = firstLine.substring(0,beginURL + 1) + origRequest +
              firstLine.substring(endURL);
        }
        else {
            // check for session id in the current URL
            int beginId = firstLine.indexOf(";jsessionid=");
            if (beginId != -1) {
                int endId = beginId + 12 + 27;  // 12 = ";jsessionid=".length(), 27 = session id length
                // the id ends no later than the end of the URL or its query string
                int limit = firstLine.indexOf(' ', beginId + 12);
                if (limit == -1) {
                    limit = firstLine.length();
                }
                int query = firstLine.indexOf('?', beginId + 12);
                if (query != -1 && query < limit) {
                    limit = query;
                }
                if (endId > limit) {
                    endId = limit;
                }
                urlSessionId = firstLine.substring(beginId + 12,endId);
                firstLine = firstLine.substring(0,beginId) + firstLine.substring(endId);
            }
        }

        // extract url from first line
        int fsp = firstLine.indexOf(' ');
        int nsp = firstLine.indexOf(' ', fsp + 1);
        method = firstLine.substring(0, fsp); //  (eg GET, POST, etc)
        url = firstLine.substring(fsp + 1, nsp);
	if (url.regionMatches(true,0,"http://",0,7)) {
	    int start = url.indexOf('/',7);
	    if (start != -1) {
		url = url.substring(start);
	    }
	}
        int pos = url.indexOf('?');
        if (pos > 0) {
            uri = url.substring(0, pos);
            queryString = url.substring(pos + 1);
        }
        else {
            uri = url;
            queryString = null;
        }
        protocol = firstLine.substring(nsp + 1); // eg HTTP/1.0 or HTTP/1.1

        // set up the specification defined attributes for secure connections
        if (isSecure()) {
            setAttribute("javax.servlet.request.X509Certificate", "");
            setAttribute("javax.servlet.request.cipher-suite", "");
            setAttribute("javax.servlet.request.key-size", "");
        }
    }


    /**
     * Replaces the default input stream of this request
     * with a piped input stream used to pass the POST content.
     */
    public void setInputStream(PipedInputStream input)
    {
        sinput = new SEPipedInputStream(input);
        if ( reader != null ) {
           try {
              reader.close();
           } catch (IOException ioe) {ServletExec.logException(ioe);}
           reader = null;
        }
    }


    /**
     *  Set the length of the servlet path that is consumed by the getServletPath() and getPathInfo() method
     *
     @param length  Length of servlet path consumed.
     */
    public void setServletPathLen(int length)
    {
        servletPathLen = length;
    }


    /**
     * Get the length of the servlet path that is consumed by the getServletPath() and getPathInfo() method.
     *
      @return  Length of servlet path consumed, or -1 if the defined length is not valid.
     */
    public int getServletPathLen()
    {
        return servletPathLen;
    }


    /**
     * Set boolean flag to true if using the Invoker Servlet
     *
     @param invokerFlag  Boolean flag (true/false) if ServletExec is using the Invoker Servlet
     */
    public void setInvoker(boolean invokerFlag)
    {
        invoker=invokerFlag;
    }


    /**
     * Get boolean flag that indicates whether or not we are using the Invoker Servlet
     *
     @return  True if using Invoker Servlet, False if not
     */
    public boolean getInvoker()
    {
        return invoker;
    }


    /**
     * Store the request's headers in an array of String objects.
     * <p>
     * @param header The entire request minus the body.
     */
    private void ParseHeader(String header)
    {
        StringTokenizer st = new StringTokenizer(header, "\r\n");
        // get method request line
        firstLine = st.nextToken();
        while (st.hasMoreTokens()) {
            String field = st.nextToken();
            int pos = field.indexOf(':');
            if (pos > 0) {
                headerNames.add(field.substring(0, pos));
                headerValues.add(field.substring(pos + 1).trim());
            }
        }
    }


    /**
     * Return the first line of the complete HTTP request.
     *<p>
     * This line does not end with a new-line.
     *
     @return A String with the request's first line.
     */
    public String getFirstLine()
    {
        return firstLine;
    }


    /**
     * Extracts the complete URL from the request's first line.
     * <p>
     * The first line has the following format:
     * <Method> <URL + query string> <Protocol's name + version>
     *
     @return A String object with the URL included in the HTTP request.
     */
    public String URL()
    {
        return url;
    }


    /**
     * Overrides the URL set in the request.
     * <p>
     * The first line of the request is not changed.
     *
     @param s The new URL.
     */
    public void setURL(String s)
    {
        url = s;
    }


    /**
     * Extracts the URI (without any query arguments) included in the request's
     * first line.
     * <p>
     * The first line has the following format:
     * <Method> <URL + query string> <Protocol's name + version>
     *
     @return A String object with the URI included in the HTTP request.
     */
    public String URI()
    {
        return uri;
    }


    /**
     * Overrides the URI set in the request.
     * <p>
     * The first line of the request is not changed.
     *
     @param s The new URI.
     */
    public void setURI(String s)
    {
        uri = s;
    }


    /**
     * Returns the arguments provided in the body of a POST request.
     *
     @return A byte[] containing the arguments.
     */
    public byte[] PostArgsBytes()
    {
        return postArgs;
    }


    /**
     * Returns arguments provided in the body of a POST request.
     * 
     @return A String containing the arguments.
     */
    public String PostArgs()
    {
        if (ServletExec.context.getServerType() == 0) {
            int len = getContentLength();
            if (len > 0) {
                if (postArgs != null) {
                    if (len <= postArgs.length) {
                        return new String(postArgs);
                    }
                    byte[] readPostArgs =
                      ISAPINativeLib.readClient(cmdPB, len - postArgs.length, true);
                    if (readPostArgs != null) {
                        return (new String(postArgs) + new String(readPostArgs));
                    }
                }
                else {
                    byte[] readPostArgs = ISAPINativeLib.readClient(cmdPB, len, true);
                    if (readPostArgs != null) {
                        return new String(readPostArgs);
                    }
                }
            }
        }
        else if (ServletExec.context.getServerType() == 2) {
            int len = getContentLength();
            if (len > 0) {
                if (postArgs != null) {
                    if (len <= postArgs.length) {
                        return new String(postArgs);
                    }
                    byte[] readPostArgs =
                      NSAPINativeLib.readClient(cmdPB, len - postArgs.length);
                    if (readPostArgs != null) {
                        return (new String(postArgs) + new String(readPostArgs));
                    }
                }
                else {
                    byte[] readPostArgs = NSAPINativeLib.readClient(cmdPB, len);
                    if (readPostArgs != null) {
                        return new String(readPostArgs);
                    }
                }
            }
        }
        else if (ServletExec.context.getServerType() == 6) {
            int len = getContentLength();
            if (len > 0) {
                if (postArgs != null) {
                    if (len <= postArgs.length) {
                        return new String(postArgs);
                    }
                    byte[] readPostArgs =
                      NSAPINativeLib.readClient(cmdPB, len - postArgs.length);
                    if (readPostArgs != null) {
                        return (new String(postArgs) + new String(readPostArgs));
                    }
                }
                else {
                    byte[] readPostArgs = NSAPINativeLib.readClient(cmdPB, len);
                    if (readPostArgs != null) {
                        return new String(readPostArgs);
                    }
                }
            }
        }
        else {
            if (postArgs != null) {
                return new String(postArgs);
            }
        }
        return null;
    }


    /**
     * Get parameters passed on query string.
     * <p>
     * Post arguments are included when the content type is <code>
     * <pre><b>Content-type: application/x-www-form-urlencoded</b></pre>
     * </code>
     */
    @SuppressWarnings("unchecked")
    private void getParameters() {
        parameters = new HashMap();
        if (addlQueryString != null) {
            addParametersToTop(new Decoder(addlQueryString));
        }
        if (queryString != null) {
            addParametersToBottom(new Decoder(queryString));
        }
        // check to see if any POST arguments should be accounted for
        String type = getContentType();
        if (type != null) {
            if (type.startsWith("application/x-www-form-urlencoded")) {
                if ( readPostInput == false ) {
                    String post = PostArgs();
                    if (post != null) {
                        addParametersToBottom(new Decoder(post));
                    }
                    readPostGet = true;
                }
            }
        }
    }


    /**
     * Add parameters to bottom of list.
     *<p>
     * When merging parameters hidden in the URL and posted, POST parameters
     * are added after those parameters on queryString.
     *
     @param dec The decoder to use for parsing the query string.
     @see #getParameters
     */
    @SuppressWarnings("unchecked")
    private void addParametersToBottom(Decoder dec) {
        NVPair nvp;
        while ((nvp = dec.getNVPair()) != null) {
            // re-decode name and value with the request's character encoding
            if ((setCharEncoding != null) &&
              !(setCharEncoding.endsWith("8859_1"))) {
                try {
                    byte[] bytes = nvp.name.getBytes("8859_1");
                    nvp.name = new String(bytes,setCharEncoding);
                    bytes = nvp.value.getBytes("8859_1");
                    nvp.value = new String(bytes,setCharEncoding);
                } catch (UnsupportedEncodingException e) {
                    ServletExec.logException(e);
                }
            }
            if (parameters.containsKey(nvp.name)) {
                String[] old = (String[]) parameters.get(nvp.name);
                String[] values = new String[old.length + 1];
                for (int i = 0; i < old.length; ++i) {
                    values[i] = old[i];
                }
                values[old.length] = nvp.value;
                parameters.put(nvp.name, values);
            }
            else {
                String[] values = new String[1];
                values[0] = nvp.value;
                parameters.put(nvp.name, values);
            }
        }
    }


    /**
     * Add parameters to top of list.
     *<p>
     * New values are placed before any existing values of the same parameter.
     *
     @param dec The decoder to use for parsing the query string.
     @see #getParameters
     */
    @SuppressWarnings("unchecked")
    private void addParametersToTop(Decoder dec) {
        NVPair nvp;
        while ((nvp = dec.getNVPair()) != null) {
            if (parameters.containsKey(nvp.name)) {
                String[] old = (String[]) parameters.get(nvp.name);
                String[] values = new String[old.length + 1];
                values[0] = nvp.value;
                for (int i = 0; i < old.length; ++i) {
                    values[i + 1] = old[i];
                }
                parameters.put(nvp.name, values);
            }
            else {
                String[] values = new String[1];
                values[0] = nvp.value;
                parameters.put(nvp.name, values);
            }
        }
    }


    /**
     * Remove parameters from top of list.
     * <p>
     * Removes the first value of each parameter named in the decoder;
     * a parameter with a single value is removed entirely.
     *
     * @param dec
     * @see #removeQueryParameters
     * @see #getParameters
     * @see #addParametersToTop
     */
    private void removeParametersFromTop (Decoder dec) {
        NVPair nvp;
        while ((nvp = dec.getNVPair()) != null) {
            if (parameters.containsKey(nvp.name)) {
                String[] old = (String[]) parameters.get(nvp.name);
                if (old.length > 1) {
                    String[] values = new String[old.length - 1];
                    for (int i = 0; i < values.length; ++i) {
                        values[i] = old[i + 1];
                    }
                    parameters.put(nvp.name, values);
                }
                else {
                    parameters.remove(nvp.name);
                }
            }
        }
    }


    /**
     * Gets the value of the if-modified-since header.
     *<p>
     * Many user agents send the if-modified-since header, which is then returned
     * via this method. This is useful if your application provides information
     * that might be cached locally.
     * 
     @return The value of the if-modified-since header as a Date, or null if
     * the if-modified-since header was not included with the HTTP request.
     */
    public Date IfModifiedSince()
    {
        int pos;
        String temp = getHeader("if-modified-since");
        if (temp != null)
        {
            if ( (pos = temp.lastIndexOf(';') ) == -1)
                return new Date(temp);
            else
                return new Date(temp.substring(0, pos));
        }
        return null;
    }


    /** Returns the user's authentication information. This parses the
     * <code>Authorization:</code> header in the current request and return pairs
     * of <i>Base64(username:password)</i>.
     * 
     *<br> E.g. The encoded string for given values
     * <ul>
     * <li> <code>username: Aladdin</code>
     * <li> <code>password: open sesame</code>
     * </ul> is <br> QWxhZGRpbjpvcGVuIHNlc2FtZQ== </br>
     * <p>
     @param username The user name.
     @param password The password.
     @return  True if a username and password were satisfactorily found in the
     * request.
     */
    public boolean UsernamePassword(StringBuffer username, StringBuffer password)
    {

        //get the contents after the keyword "Authorization:" in the header
        String auth = getHeader("authorization");

        if(auth == null) {
            return false; // no username+password
        }

        // get the string after the auth scheme
        int pos = auth.indexOf(' ');
        if (pos == -1) {
            return false;
        }
        auth = auth.substring(pos + 1); // keep only the credentials
        
        StringBuffer auth_temp = new StringBuffer(auth);
        StringBuffer auth_string = new StringBuffer();
        
        // map each base64 character to its 6-bit value
        for (int x = 0; x < auth_temp.length(); ++x) {
            // '=' padding is left unchanged
            if ( auth_temp.charAt(x) >= 'A' && auth_temp.charAt(x) <= 'Z')  //get the index of the value and subtract 65
                auth_temp.setCharAt(x, (char)(auth_temp.charAt(x) - 65));    //which is A's index in Base64 array
            else if (auth_temp.charAt(x) >= 'a' && auth_temp.charAt(x) <= 'z')  
                auth_temp.setCharAt(x, (char)(auth_temp.charAt(x) - 71)); 
            else if (auth_temp.charAt(x) >= '0' && auth_temp.charAt(x) <= '9')  
                auth_temp.setCharAt(x, (char)(auth_temp.charAt(x) + 4)); 
            else if (auth_temp.charAt(x) == '+') 
                auth_temp.setCharAt(x,(char)('>')); 
            else if (auth_temp.charAt(x) == '/')  
                auth_temp.setCharAt(x, (char)('?')); 
        }
        
        if (auth_temp.length() % 4 != 0) {
            return false;
        }
        //traverse the string 4 chars at a time
        for (int y = 0; y < auth_temp.length(); y = y + 4) {
            for (int z = 0; z < 3; ++z) {
                if (z == 0) {
                    char temp = (char)(auth_temp.charAt(y) << 2 & 0xff);
                    temp = (char)(temp + ((auth_temp.charAt(y+1)) >>> 4));
                    auth_string.append(temp);
                }
                else if (z == 1 && (y < auth_temp.length() - 4  || auth.charAt(y+2) != '='))  {
                    char temp = (char)(auth_temp.charAt(y+1) << 4 & 0xff);
                    temp = (char)(temp + ((auth_temp.charAt(y+2)) >>> 2));
                    auth_string.append(temp);
                }
                else if (z == 2 && (y < auth_temp.length() - 4 || auth.charAt(y+3) != '=')) {
                    char temp = (char)(auth_temp.charAt(y+2) << 6 & 0xff);
                    temp = (char)(temp + auth_temp.charAt(y+3));
                    auth_string.append(temp);
                }
            }
        }

        String str = auth_string.toString();
        // separate username and password
        pos = str.indexOf(':');
        if (pos > 0)
        {
            username.append(str.substring(0, pos));
            password.append(str.substring(pos + 1));
            // the user name counts only with that user's password
            SecurityUser User = (SecurityUser)ServletExec.Users.get(username.toString());
            if (remoteUser == null && User != null && password.toString().equals(User.getPassword())) {
                remoteUser = username.toString();
            }
            return true;
        }
        return false;
    }


    /**
     * The vHost on which this request arrived.
     *<p>
     * This method works in a fairly easy manner. First, it looks for the Host
     * variable in the input. If it doesn't find it, it assumes that there
     * aren't any vHosts and returns the string "default".
     *<p>
     * If there is a Host variable, the method then compares the host name
     * portion of the Host variable against the vHosts loaded into the server.
     * If a match is found, that name is returned. If no match is found, the name
     * "default" is returned (the default vHost).
     *
     @return The vHost name as {string}.
     @see com.seldabex.servletexec.ServerHostInfo
     */
    public String getServerHost()
    {
        if ( null == serverHost )
        {
          String host = getHeader("HOST");
          if ( host == null )
              serverHost = "default";
          else
          {
              serverHost = host.toLowerCase();
              int pos = serverHost.lastIndexOf(':');
              if (pos != -1) {
                  serverHost = serverHost.substring(0,pos);
              }
              if ( !ServletExec.serverHosts.containsKey(serverHost) )
                  serverHost = "default";
          }
        }
        return serverHost;
    }


    /**
     * Extracts the servlet name from the URI.
     *<p>
     * The servlet name is the path segment following the context path (and the
     * servlet path, if its length is set). If '.class' is included, the ".class"
     * extension is stripped off.
     *
     @return The String corresponding to the servlets name.
     */
    public String getServletName()
    {
        String uri = URI();
        int beginpos;
        if (servletPathLen!=-1) {
          beginpos = getContextPath().length() + servletPathLen + 1;
        }
        else {
          beginpos = getContextPath().length() + 1;
        }
        if (beginpos>=uri.length()) return null;
        String name = uri.substring(beginpos);
        int endpos = name.indexOf('/');
        if (endpos!=-1) name = name.substring(0,endpos);
        if (name.endsWith(".class"))
        {
            name = name.substring(0, name.length() - 6);
        }
        return name;
    }


    /**
     * Private helper method that processes a header name according to the server
     * type.  If the server is IIS, the full name of the header is returned and
     * all of the header name characters are upper.  For other servers the header
     * name is just returned unaltered.
     *
     @param name Name of the header.
     @return   Name for the header containing server specific information.
     */
    private String serverHeaderName(String name)
    {
        // if we are using Microsoft IIS
        if (ServletExec.context.getServerType() == 0)
        {
            // prepend "HTTP_" and change hyphens to underscores
            StringBuffer iisHeaderName = new StringBuffer("HTTP_" + name);
            for (int i = 5; i < iisHeaderName.length(); ++i) {
                if (iisHeaderName.charAt(i) == '-') {
                    iisHeaderName.setCharAt(i, '_');
                }
            }
            return iisHeaderName.toString().toUpperCase();
        }
        else {
            return name;
        }
    }


    /**
     * Return the value of the named attribute as an Object, or null if the named
     * attribute doesn't exist.
     *
     @param name Attribute name.
     @return  Named attribute.
     */
    public Object getAttribute(String name)
    {
        Object o;

        if (isSecure()) {
            if (name.equals("javax.servlet.request.X509Certificate")) {
                String certBuffer = null;
                if (ServletExec.context.getServerType() == 2  ||
                  ServletExec.context.getServerType() == 6) {
                    certBuffer = NSAPINativeLib.getClientCertificate(cmdPB);
                }
                else if (ServletExec.context.getServerType() == 0) {
                    certBuffer = ISAPINativeLib.getClientCertificate(cmdPB);
                }
                else if (ServletExec.context.getServerType() == 5) {
                    certBuffer = ((WAIRequest)this).waiRequest.getClientCertificate();
                }
                if ((certBuffer == null) || (certBuffer.length() == 0)) {
                    return null;
                }
                return new X509Certificate[] {new ClientCert(certBuffer)};
            }
            else if (name.equals("javax.servlet.request.key-size")) {
                if (ServletExec.context.getServerType() == 0) {
                    String certBuffer = ISAPINativeLib.getKeySize(cmdPB);
                    return new Integer(certBuffer);
                }
                if (cert == null || cert.keysize == null) {
                    return null;
                }
                return new Integer(cert.keysize);
            }
            else if (name.equals("javax.servlet.request.cipher-suite")) {
                if (ServletExec.context.getServerType() == 0) {
                    return null;
                }
                return (cert == null) ? null : cert.cipher;
            }
        }

        o = reqAttributes.get(name);
        return o;
    }


    /**
     * Returns an Enumeration containing the names of the attributes available to
     * this request.
     * 
     @return  Attribute names.
     */
    @SuppressWarnings("unchecked")
    public Enumeration getAttributeNames()
    {
        return new Vector(reqAttributes.keySet()).elements();
    }


    public void setAttribute(String s, Object obj)
    {
        reqAttributes.put(s, obj);
    }


    public void removeAttribute(String s)
    {
        reqAttributes.remove(s);
    }


    public int getContentLength()
    {
        if (contentLength == -2) {
          int len = getIntHeader("content-length");
          if (len > 0)
            contentLength = len;
          else
            contentLength = -1;
        }
        return contentLength;
    }


    public String getContentType() {
        return getHeader("content-type");
    }


    public ServletInputStream getInputStream()
    {
        if (reader == null) {
            return sinput;
        }
        throw new IllegalStateException(
          ErrorMsg.getMessage("ERR_READER_ALREADY_CALLED"));
    }


    public String getParameter(String name)
    {
        if (parameters == null) {
            getParameters();
        }
        if (parameters != null) {
            String[] values = (String[]) parameters.get(name);
            if (values == null) {
                return null;
            }
            return values[0];
        }
        return null;
    }


    public String getParameter(String name, String toEnc)
    {
        String value = getParameter(name);
        
        if(value != null) {
           String fromEnc = null;
    
           if(setCharEncoding != null) fromEnc = setCharEncoding;
           else if(toEnc.endsWith("8859_1")) fromEnc = toEnc;
           else fromEnc = "8859_1";
    
           if(!fromEnc.equals(toEnc)) {
              try {
                byte[] bytes = value.getBytes(fromEnc);
                value = new String(bytes,toEnc);
              }
              catch (UnsupportedEncodingException e) {
                Object[] args = new Object[1];
                args[0] = toEnc;
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ENC_NOT_SUPPORTED"),args));
              }
           }
        }
    
        return value;
    }


    @SuppressWarnings("unchecked")
    public Enumeration getParameterNames()
    {
        if (parameters == null) {
            getParameters();
        }
        if (parameters != null) {
            return new Hashtable(parameters).keys();
        }
        Vector empty = new Vector();
        return empty.elements();
    }


    public String[] getParameterValues(String name)
    {
        if (parameters == null) {
            getParameters();
        }
        if (parameters != null) {
            return (String[]) parameters.get(name);
        }
        return null;
    }


    public String getProtocol()
    {
        return protocol;
    }


    public String getRealPath(String path)
    {
        String realPath = null;
        if (applInfo != null) {
            return ((ServletContext) applInfo.getContext()).getRealPath(path);
        }
        path = Decoder.decode(path, true);
        if (ServletExec.context.getServerType() == 0) {
            if (path.startsWith("/")) {
                return ISAPINativeLib.getRealPath(cmdPB, path);
            }
            return ISAPINativeLib.getRealPath(cmdPB, "/" + path);
        }
        else if (ServletExec.context.getServerType() == 2) {
            if (!path.startsWith("/")) {
                path = new String("/" + path);
            }
            realPath = NSAPINativeLib.getRealPath(cmdPB, path);
            if (realPath != null) {
                realPath = realPath.replace('/', ServletExec.FS.charAt(0));
                return realPath;
            }
        }
        else if (ServletExec.context.getServerType() == 6) {
            if (!path.startsWith("/")) {
                path = new String("/" + path);
            }
            realPath = NSAPINativeLib.getRealPath(cmdPB, path);
            if (realPath != null) {
                realPath = realPath.replace('/', ServletExec.FS.charAt(0));
                return realPath;
            }
        }
        else if (ServletExec.context.getServerType() == 5) {
            realPath = getAddlDocDirPath(path);
            if (realPath != null) {
                return realPath;
            }
        }
        path = path.replace('/', ServletExec.FS.charAt(0));
        if (path.equals(ServletExec.FS)) {
            return docDir;
        }
        if (path.startsWith(ServletExec.FS)) {
            return (docDir + path.substring(1));
        }
        return (docDir + path);
    }


    /**
     * Get a disk path which represents a virtual path from a Map of additional
     * document directories associated with the host on which this request arrived.
     *
     @param  path  String representing a virtual path
     @return  String representing a disk path, if the virtual path is found
     * in the additional document directories Map, or null otherwise.
     @see com.seldabex.servletexec.WAIRequest
     */
    private String getAddlDocDirPath(String path)
    {
        String virtPath;
        String realPath;
        if (!path.startsWith("/")) {
            path = new String("/" + path);
        }
        String host = getHeader("HOST");
        if (host == null) {
            host = "default";
        }
        else {
            host = host.toLowerCase();
            int pos = host.lastIndexOf(':');
            if (pos != -1) {
                host = host.substring(0,pos);
            }
        }
        Hashtable addl = (Hashtable)WAIRequest.additionalDocDirs.get(host);
        if (addl == null) {
            addl = (Hashtable)WAIRequest.additionalDocDirs.get("default");
        }
        if (addl == null) {
            return null;
        }
        Enumeration enumeration = addl.keys();
        while (enumeration.hasMoreElements()) {
            virtPath = (String) enumeration.nextElement();
            if (path.equals(virtPath)) {
                return (String) addl.get(virtPath);
            }
            else if (path.startsWith(virtPath + '/')) {
                realPath = (String) addl.get(virtPath);
                if (path.length() > virtPath.length() + 1) {
                    realPath = realPath +
                    path.substring(virtPath.length()+1).replace('/',ServletExec.FS.charAt(0));
                }
                return realPath;
            }
        }
        return null;
    }


    public String getRemoteAddr()
    {
        return remoteAddr;
    }


    public String getRemoteHost()
    {
        try
        {
            return InetAddress.getByName(remoteHost).getHostName();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
            return remoteHost;
        }
    }


    public String getScheme() {
        if (https) return "https";
        else return "http";
    }


    public String getServerName() {
        return serverName;
    }


    public int getServerPort() {
        return serverPort;
    }


    public String getAuthType()
    {
        if (applInfo != null) {
            return webAppAuthType;
        }
        String temp = getHeader("authorization");
        if (temp != null)
        {
            int pos = temp.indexOf(' ');
            if (pos != -1) {
                temp = temp.substring(0, pos);
            }
            if (temp.equalsIgnoreCase("basic"))
                return "BASIC";
            else if (temp.equalsIgnoreCase("digest"))
                return "DIGEST";
            else
                return temp;
        }
        return null;
    }


    public long getDateHeader(String name)
    {
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; ++i) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                String headerValue = (String) headerValues.get(i);
                if (name.equalsIgnoreCase("If-Modified-Since")) {
                    int pos = headerValue.indexOf(';');
                    if (pos>0) headerValue = headerValue.substring(0,pos);
                }
                return Date.parse(headerValue);
            }
        }
        return -1;
    }


    private void removeHeader(String name) {
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; ++i) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                headerNames.remove(i);
                headerValues.remove(i);
                return;
            }
        }
    }


    public String getHeader(String name)
    {
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; ++i) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                return (String) headerValues.get(i);
            }
        }
        return null;
    }


    @SuppressWarnings("unchecked")
    public Enumeration getHeaders(String name)
    {
        Vector headers = new Vector();
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; ++i) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                headers.addElement(headerValues.get(i));
            }
        }
        return headers.elements();
    }


    @SuppressWarnings("unchecked")
    public Enumeration getHeaderNames() {
        if (ServletExec.context.getServerType() == 0) {
            Vector iisHeaderNames = new Vector(headerNames.size());
            Iterator iter = headerNames.iterator();
            while (iter.hasNext()) {
                StringBuffer name = new StringBuffer(((String) iter.next()).substring(5));
                for (int i = 0; i < name.length(); ++i) {
                    if (name.charAt(i) == '_') {
                        name.setCharAt(i, '-');
                    }
                }
                iisHeaderNames.addElement(name.toString());
            }
            return iisHeaderNames.elements();
        }
        else {
            return new Vector(headerNames).elements();
        }
    }


    public int getIntHeader(String name)
    {
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; ++i) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                return Integer.parseInt((String) headerValues.get(i));
            }
        }
        return -1;
    }


    public String getMethod()
    {
        return method;
    }


    public String getPathInfo()
    {
        if (servletPathLen == -1) return null;
        String uri = URI();
        int pathLen = getContextPath().length() + servletPathLen;

        if (invoker) {
            int pos = uri.indexOf('/',pathLen + 1);
            if (pos != -1) {
                return Decoder.decode(uri.substring(pos),true);
            }
            return null;
        }

        if (pathLen < uri.length()) {
            return Decoder.decode(uri.substring(pathLen),true);
        }
        return null;
    }


    public String getPathTranslated()
    {
        String pathInfo = getPathInfo();

        if (pathInfo != null) {
          return getRealPath(pathInfo);
        }
        return null;
    }


    /**
     * Add parameters passed on as a query string during a dispatch between
     * servlets/jsp's.
     * The parameters are added as if they were on the query string for this
     * request.
     *
     @param s The String containing query parameters.
     */
    public void addQueryParameters(String s)
    {
        if (s != null) {
            if (parameters != null) {
                addParametersToTop(new Decoder(s));
            }
        }
        addlQueryString=s;
    }


    /**
     * Remove parameters passed on as a query string during a dispatch between
     * servlets/jsp's.
     * The parameters are removed from top of the list as the method says.
     * The parameters are removed from the added query string for this request.
     *
     @param s The String containing query parameters.
     */
    public void removeQueryParameters(String s) {
        if (s != null && parameters != null) {
            removeParametersFromTop(new Decoder(s));
        }
        addlQueryString=null;
    }


    public String getQueryString()
    {
        return queryString;
    }


    public String getRemoteUser()
    {
        if (remoteUser==null) {
            StringBuffer user=new StringBuffer();
            StringBuffer pass=new StringBuffer();
            UsernamePassword(user,pass);
        }
        return remoteUser;
    }


    public String getRequestURI()
    {
        return URI();
    }


    public String getServletPath()
    {
        String uri = URI();
        int contextPathLen = getContextPath().length();
        String servletPath;
        if (servletPathLen==-1) {
          servletPath = uri.substring(contextPathLen);
        }
        else {
          int pathLen = contextPathLen + servletPathLen;
          if (invoker)
              {
            int pos = uri.indexOf('/',pathLen + 1);
            if (pos != -1) {
                servletPath = uri.substring(contextPathLen,pos);
            }
                else {
                    servletPath = uri.substring(contextPathLen);
                }
              }
          else {
            servletPath = uri.substring(contextPathLen,pathLen);
          }
        }
        return Decoder.decode(servletPath,true);
    }


    public String getCharacterEncoding()
    {
        String charset = Response.getCharSetFromContentType(getHeader("content-type"));
        return Response.convertCharSetToCharEncoding(charset);
    }


    public BufferedReader getReader() throws IOException {
        if (reader == null) {
            InputStreamReader in;
            if  (setCharEncoding != null) {
                in = new InputStreamReader(getInputStream(),setCharEncoding);
            }
            else {
                String charenc = getCharacterEncoding();
                if (charenc != null) {
                    in = new InputStreamReader(getInputStream(),charenc);
                }
                else {
                    in = new InputStreamReader(getInputStream(),"8859_1");
                }
            }
            reader = new BufferedReader(in);
        }
        return reader;
    }


    /**
     * Extracts cookies included in the request, putting them into the cookies
     * variable.
     *<p>
     */
    @SuppressWarnings("unchecked")
    protected void ExtractCookies() {
        String c = getHeader("Cookie");
        if (c == null) return;
        Vector tempCookies = new Vector();
        int version=0;
        int endVersion=0;

        if (c.startsWith("$Version")) {
            int begin = c.indexOf('=');
            endVersion = c.indexOf(';');
            int comma = c.indexOf(',');
            if ((endVersion==-1) ||
              ((comma != -1) && (comma < endVersion))) {
                endVersion = comma;
            }
            String v = c.substring(begin + 1,endVersion).trim();
            // strip surrounding quotes from the version value
            if (v.charAt(0) == '"' && v.charAt(v.length()-1) == '"')
                v = v.substring(1,v.length()-1);
            try {
                version = Integer.parseInt(v);
            } catch (NumberFormatException e) {ServletExec.logException(e);}
        }

        if (version==0) {
            int pos = 0;
            int nextpos = 0;
            while ((nextpos = c.indexOf(';',pos)) != -1)
            {
                int equal = c.indexOf('=', pos);
                String name;
                String value;
                if ((equal == -1) || (equal > nextpos))
                {
                    // version 0 cookie that does not have a value associated with it
                    name = c.substring(pos, nextpos).trim();
                    value = "";
                }
                else
                {
                    name = c.substring(pos, equal).trim();
                    value = c.substring(equal + 1, nextpos).trim();
                }
                try {
                    tempCookies.addElement(new Cookie(name,value));
                } catch (IllegalArgumentException e) {
                    Object[] args = new Object[1];
                    args[0] = name;
                    System.out.println(MessageFormat.format(
                      ErrorMsg.getMessage("ERR_ILLEGAL_COOKIE_NAME"),args));
                    System.out.println("Cookie: " + c);
                    String userAgent = getHeader("User-Agent");
                    if (userAgent != null) {
                        System.out.println("User-Agent: " + userAgent);
                    }
                }
                pos = nextpos + 1;
            }
            int equal = c.indexOf('=', pos);
            String name;
            String value;
            if (equal == -1) {
                // version 0 cookie that does not have a value associated with it
                name = c.substring(pos).trim();
                value = "";
            }
            else
            {
                name = c.substring(pos, equal).trim();
                if (equal + 1 < c.length()) {
                    value = c.substring(equal + 1).trim();
                }
                else {
                    value = "";
                }
            }
            try {
                tempCookies.addElement(new Cookie(name,value));
            } catch (IllegalArgumentException e) {
                Object[] args = new Object[1];
                args[0] = name;
                System.out.println(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_ILLEGAL_COOKIE_NAME"),args));
                System.out.println("Cookie: " + c);
                String userAgent = getHeader("User-Agent");
                if (userAgent != null) {
                    System.out.println("User-Agent: " + userAgent);
                }
            }
        }
        else if (version==1) {
            int pos, endname, endvalue;
            Cookie temp = null;
            String name, value;
            pos = endVersion + 1;
            while (pos < c.length()) {

                /* Extract both name and value and set the cookie */
                while ((pos < c.length()) && (c.charAt(pos) == ' ')) pos++;
                if (pos == c.length()) {
                    Object[] args = new Object[1];
                    args[0] = c;
                    System.out.println(
                      MessageFormat.format(ErrorMsg.getMessage("ERR_NO_COOKIE_NAME"),args));
                    break;
                }

                endname = pos;
                while ((endname < c.length()) && (c.charAt(endname) != '=')) {
                    endname++;
                }
                if (endname == c.length()) {
                    Object[] args = new Object[1];
                    args[0] = c;
                    System.out.println(
                      MessageFormat.format(ErrorMsg.getMessage("ERR_NO_COOKIE_EQUAL"),args));
                    break;
                }

                name = c.substring(pos,endname).trim();
                pos = endname + 1;
                while ((pos < c.length()) && (c.charAt(pos) == ' ')) {
                    pos++;
                }
                if (pos == c.length()) {
                    Object[] args = new Object[1];
                    args[0] = c;
                    System.out.println(
                      MessageFormat.format(ErrorMsg.getMessage("ERR_NO_COOKIE_VALUE"),args));
                    break;
                }

                if (c.charAt(pos) == '"') {
                    pos++;
                    endvalue = pos;
                    while ((endvalue < c.length()) && (c.charAt(endvalue) != '"')) {
                        endvalue++;
                    }
                    if (endvalue == c.length()) {
                        Object[] args = new Object[1];
                        args[0] = c;
                        System.out.println(
                          MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_QUOTE"),args));
                        break;
                    }
                    value = c.substring(pos,endvalue);
                    pos = endvalue + 1;
                    while ((pos <c.length()) && 
                      (c.charAt(pos) != ';') && (c.charAt(pos) != ',')) pos++;
                    pos++;
                }
                else {
                    endvalue = pos;
                    while ((endvalue < c.length()) && 
                      (c.charAt(endvalue) != ';') && (c.charAt(endvalue) != ',')) {
                        endvalue++;
                    }
                    if (endvalue < c.length()) {
                        value = c.substring(pos,endvalue).trim();
                    } else {
                        value = c.substring(pos).trim();
                    }
                    pos = endvalue + 1;
                }

                /* Check to see if we have a path or domain */
                if (name.startsWith("$Path")) {
                    if (temp != null) {
                        temp.setPath(value);
                    }
                    continue;
                }
                if (name.startsWith("$Domain")) {
                    if (temp != null) {
                        temp.setDomain(value);
                    }
                    continue;
                }
                if (temp != null) {
                    tempCookies.addElement(temp);
                }
                try {
                    temp = new Cookie(name,value);
                    temp.setVersion(1);
                } catch (IllegalArgumentException e) {
                    temp = null;
                    Object[] args = new Object[1];
                    args[0] = name;
                    System.out.println(MessageFormat.format(
                      ErrorMsg.getMessage("ERR_ILLEGAL_COOKIE_NAME"),args));
                    System.out.println("Cookie: " + c);
                    String userAgent = getHeader("User-Agent");
                    if (userAgent != null) {
                        System.out.println("User-Agent: " + userAgent);
                    }
                }
            }
            if (temp != null) {
                tempCookies.addElement(temp);
            }
        }
        else {
            Object[] args = new Object[1];
            args[0] = new Integer(version);
            System.out.println(
              MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_COOKIE_VERSION"),args));
        }

        if (tempCookies.size() > 0) {
            cookies = new Cookie[tempCookies.size()];
            for (int i = 0; i < tempCookies.size(); ++i) {
                cookies[i] = (Cookie) tempCookies.elementAt(i);
            }
        }
    }


    public Cookie[] getCookies()
    {
        if (cookies == null)
            return new Cookie[0];
        return cookies;
    }


    /**
     * Returns the current <{HttpSession}> associated with this request or, if there
     * is no current session, creates one with a new session id.
     * 
     @return <{HttpSession}>
     @see ~getSession(boolean)
     */
    public HttpSession getSession()
    {
        return getSession(true);
    }


    /**
     * Get session.
     *<p>
     * 1) Checks to see if sessions are supported (if not, then just return null).
     *<p>
     * 2) Returns the session already held by this request if it has not been
     *    invalidated; otherwise looks up the session with the requested id in
     *    the session context.
     *<p>
     * 3) If there is no active session and true is passed in via the create field,
     *    then a new one is created.
     *
     @see javax.servlet.http.HttpServletRequest.getRequestedSessionId
     */
    public HttpSession getSession(boolean create)
    {
        if (!setSessionInfo) {
            SetSessionInfo();
        }
        /* If sessions are not supported then return null */
        if (!sessionContext.getSessionsEnabled()) {
            return null;
        }

        /* If we have the session already, return it */
        if (session != null) {
            if (!session.getInvalidated()) {
                return session;
            }
            else {
                /* The object has been invalidated, so create a new one */
                if (create) {
                    StringBuffer id=new StringBuffer(27);
                    session = (SEHttpSession) sessionContext.createSession(id);
                    sessionId = id.toString();
                    // unset the urlSessionId since it is now
                    // an invalid session object id
                    urlSessionId = null;
                    idFromCookie = false;
                    idFromURL = false;
                    return session;
                }
                else {
                    return null;
                }
            }
        }

        /* We don't have the session so get it from the session manager */
        if (sessionId != null) {
            session = (SEHttpSession) sessionContext.getTheSession(sessionId);
            if (session != null) {
                UpdateSessionInfo(session);
            }
        }

        /* Create a session if we did not get one from the session manager */
        if (session == null && create)
        {
            StringBuffer id=new StringBuffer(27);
            session = (SEHttpSession) sessionContext.createSession(id);
            sessionId = id.toString();
        }

        return session;
    }


    protected void SetSessionInfo() {
        setSessionInfo = true;
        if (applInfo != null) {
            sessionContext = applInfo.sessionContext;
        }
        else {
            sessionContext = info.sessionContext;
        }

        if (!sessionContext.getSessionsEnabled()) {
            return;
        }

        if (cookies != null) {
            if (sessionContext.getCookiesEnabled()) {
                for (int i = 0; i < cookies.length; ++i) {
                    if (cookies[i].getName().equals(sessionContext.getCookieName())) {
                        sessionId = cookies[i].getValue();
                        cookieVersion = cookies[i].getVersion();
                        idFromCookie = true;
                        break;
                    }
                }
            }
        }
        if (sessionId == null) {
            if (sessionContext.getUrlrewriting()) {
                if (urlSessionId != null) {
                    sessionId = urlSessionId;
                    idFromURL = true;
                }
            }
        }
    }


    private void UpdateSessionInfo(SEHttpSession session)
    {
        session.setLastAccessedTime(System.currentTimeMillis());
        if (session.isNew())
        {
            session.setNewSession(false);
            session.setCookieSupportDetermined(true);
            if (idFromCookie)
            {
                session.setUsingCookies(true);
                session.setUsingURL(false);
            }
            else if (idFromURL)
            {
                session.setUsingCookies(false);
                session.setUsingURL(true);
            }
            else
            {
                session.setUsingCookies(false);
                session.setUsingURL(false);
            }
        }
    }


    public String getRequestedSessionId()
    {
        if (!setSessionInfo) {
            SetSessionInfo();
        }
        return sessionId;
    }


    public boolean isRequestedSessionIdValid()
    {
        /* Getting the session will make sure it is not invalidated */
        if (getSession(false) == null)
            return false;
        return true;
    }


    public boolean isRequestedSessionIdFromCookie()
    {
        if (!setSessionInfo) {
            SetSessionInfo();
        }
        return idFromCookie;
    }


    public boolean isRequestedSessionIdFromUrl() {
        if (!setSessionInfo) {
            SetSessionInfo();
        }
        return idFromURL;
    }


    public boolean isRequestedSessionIdFromURL() {
        if (!setSessionInfo) {
            SetSessionInfo();
        }
        return idFromURL;
    }


    public RequestDispatcher getRequestDispatcher(String path)
    {
        if (!path.startsWith("/")) {
            int pos = uri.lastIndexOf('/');
            path = uri.substring(contextPath.length(),pos + 1) + path;
        }
        if (applInfo==null) {
            return info.getContext().getRequestDispatcher(path,this);
        }
        else {
            return applInfo.getContext().getRequestDispatcher(path,this);
        }
    }


    public void setContextPath(String s) {
        contextPath = s;
    }

    public String getContextPath() {
        return contextPath;
    }

    public Principal getUserPrincipal() {
        if(AuthUser != null) {
            return new ClientPrincipal(AuthUser);
        }
        return null;
    }

    public boolean isSecure() {
        return https;
    }

    public boolean isUserInRole(String role) {
        if (applInfo == null) {
            return false;
        }
        String ruser = getRemoteUser(); // This may set remoteUser
        if (ruser != null) {
            SecurityUser User = (SecurityUser)ServletExec.Users.get(ruser);
            if (User != null) {
                if (secRoleRefs != null) {
                    SecurityRoleRef roleRef = (SecurityRoleRef)secRoleRefs.get(role);
                    if (roleRef != null) {
                        String roleLink = roleRef.getLink();
                        if (User.isUserInRole(roleLink,applInfo)) {
                            return true;
                        }
                    }
                }

                if (User.isUserInRole(role,applInfo)) {
                    return true;
                }
            }
        }
        return false;
    }

    public Hashtable getSecRoleRefs() {
        return secRoleRefs;
    }

    public void setSecRoleRefs(Hashtable h) {
        secRoleRefs = h;
    }


    /**
     * Set the Authenticated Username for this request
     */
    public void setUser(String user) {
        AuthUser  = user;
        remoteUser = user;
    }


    public String getUser()  {
        return AuthUser;
    }


    public Enumeration getLocales() {
        String accept = getHeader("Accept-Language");
        if (accept==null || accept.trim().length()==0) {
          Vector v = new Vector(1);
          v.addElement(Locale.getDefault());
          return v.elements();
        }

        StringTokenizer st= new StringTokenizer(accept, ",");
        Vector locales = new Vector();
        Vector quality = new Vector();
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.equals("*")) continue;
            String country="";
            Float qualityValue = new Float(1.0F);
        int dash=token.indexOf("-");
        int semicolon=token.indexOf(";");
        String language;
        if (dash==-1) {
            if (semicolon==-1) language=token;
            else language=token.substring(0,semicolon).trim();
        }
        else {
            language=token.substring(0,dash).trim();
            if (semicolon==-1) country=token.substring(dash+1);
            else country=token.substring(dash+1,semicolon).trim();
        }
        if (semicolon!=-1) {
            int equalsign=token.indexOf("=",semicolon);
            if (equalsign!=-1) {
                try {
                    qualityValue = new Float(token.substring(equalsign+1).trim());
                } catch (NumberFormatException e) {}
            }
        }
            // keep locales ordered by descending quality value
            int size = quality.size();
            int k;
            for (k=0; k<size; ++k) {
                Float temp = (Float)quality.elementAt(k);
                if (qualityValue > temp) {
                    locales.insertElementAt(new Locale(language,country),k);
                    quality.insertElementAt(qualityValue,k);
                    break;
                }
            }
            if (k == size) {
                locales.addElement(new Locale(language,country));
                quality.addElement(qualityValue);
            }
        }
        return locales.elements();
    }


    public Locale getLocale() {
        return (Locale) getLocales().nextElement();
    }


    public String getParamValueFromQueryString(String paramName) {
        String value=null;
        if (getQueryString()!=null) {
            Decoder dec=new Decoder(getQueryString());
            NVPair nvp;
            while ((nvp=dec.getNVPair())!=null) {
                if (nvp.name.equals(paramName)) { 
                    value = nvp.value;
                    break;
                }
            }
        }
        return value;
    }


    public void setCharacterEncoding(String s) 
      throws UnsupportedEncodingException {
        setCharEncoding = Response.convertCharSetToCharEncoding(s);
        if(setCharEncoding == null) {
           throw new UnsupportedEncodingException(s);
        } else {
           // throws UnsupportedEncodingException if the encoding is not supported
           try { "supported".getBytes(setCharEncoding); }
           catch (UnsupportedEncodingException e) {
              throw e;
           }
        }
    }


    @SuppressWarnings("unchecked")
    public Map getParameterMap() {
        if (parameters == null) {
            getParameters();
        }
        HashMap temp = (HashMap) parameters.clone();
        return Collections.unmodifiableMap(temp);
    }


    public StringBuffer getRequestURL() {
        final StringBuffer url = new StringBuffer();
        url.append(getScheme());
        url.append("://");
        url.append(getServerName());
        if (getServerPort() != 80) {
            url.append(":");
            url.append(getServerPort());
        }
        url.append(getRequestURI());
        return url;
    }

    protected void setServerPort( final int realWebServerPort ) {
        // determine actual port number the client used to make
        // the request by looking at the Host header.

        String hostHeaderValue = getHeader( "host" );

        if (hostHeaderValue == null) {
            // no Host header, use the port given by the web server
            this.serverPort = realWebServerPort;
            return;
        }

        int i = hostHeaderValue.indexOf( ':' );

        if ( i == -1 ) {
            if ( "http".equals( getScheme() ) ) {
                this.serverPort = 80;
            } else if ( "https".equals( getScheme() ) ) {
                this.serverPort = 443;
            } else {
                this.serverPort = realWebServerPort;
            }
        } else {
            try {
                this.serverPort = Integer.parseInt(
                        hostHeaderValue.substring( i + 1 ).trim() );
            } catch ( Throwable e ) {
                // the port in the Host header is not a number

                this.serverPort = realWebServerPort;
            }
        }
    }

    /**
     * Get the nested include level 
     */
    public int getIncludeLevel()
    {
        return includeLevel;
    }

    /**
     * Set the nested include level
     */
    public void setIncludeLevel(int i)
    {
        includeLevel = i;
    }


}
