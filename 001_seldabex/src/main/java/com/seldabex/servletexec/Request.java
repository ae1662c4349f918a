package com.seldabex.servletexec;

import com.seldabex.servletexec.session.Session;
import com.seldabex.servletexec.session.SessionManagerConfiguration;
import com.seldabex.servletexec.session.SessionManagerWrapper;
import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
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
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Encapsulates an HTTP request
 */
public class Request implements HttpServletRequest {

    // Header carrying the original request line when the request was forwarded by us.
    private static final String SE_REQUEST_HEADER_NAME = "X-" + ProductInfo.PRODUCT_NAME + "-Request";

    private static final String REAL_WEB_SERVER_PORT_KEY = "com.seldabex.server.port";

    protected ServletInputStream sinput;

    private BufferedReader reader = null;

    private Response response = null;

    protected String firstLine = null;

    protected byte[] postArgs;

    public HashMap parameters = null;

    // request headers

    private ArrayList headerNames;

    private ArrayList headerValues;

    protected String remoteUser = null;

    private String remoteAddr = null;

    private String remoteHost = null;
    
    
    private int remotePort = -1;

    private String serverName = null;

    private int serverPort = -1;

    protected String docDir;

    private int servletPathLen = -1;

    private boolean invoker = false;


    protected String localHost = null;

    protected int localPort = -1;

    private String contextPath = "";
    
    public boolean readPostGet = false;

    public boolean readPostInput = false;
    
    protected ApplicationInfo applInfo = null;

    protected ServerHostInfo info = null;

    private Cookie[] cookies = null;

    private int cookieVersion = 0;
    
    private Session session = null;
    
    /**
     * Returns the session object associated with this request.
     * A null is returned if no session is associated with this request.
     * 
     * @return the session associated with this request
     */
    public Session getSEHttpSession(){
    	return this.session;
    }

    protected SessionManagerWrapper sessionManagerWrapper = null;

    private SessionIdInfo sessionIdInfo = null;

    public SessionManagerWrapper getSessionManagerWrapper() {
        return sessionManagerWrapper;
    }

    private String sessionId = null;

    protected String urlSessionId = null;

    private boolean idFromCookie = false;

    private boolean idFromURL = false;

    private String requestedSessionId = null;

    protected long cmdPB;

    private String serverHost = null;

    protected String url;

    protected String uri;

    protected String decodedURI;

    protected String method;

    protected String queryString = null;

    protected String addlQueryString = null;

    protected String protocol;

    protected boolean https = false;

    private int contentLength = -2;

    private HashMap reqAttributes = new HashMap();

    /**
     * Set once the session info for this request has been looked up, so that
     * all session related methods refer to the same session info for the
     * lifetime of this request.
     */
    private boolean setSessionInfo = false;

    /**
     * Character encoding set via {@link #setCharacterEncoding(String)}, used
     * to translate parameter bytes and the request body into character data.
     */
    private String setCharEncoding = null;
    
    
    
    /** Cache of real paths obtained from the adapter, keyed by absolute URL. */
    private static Hashtable realPathCache = new Hashtable();

    public static final String ORIG_CHARACTER_ENCODING = "8859_1";
    
    /** 
     * Clears the global cache {@link Request#realPathCache} so that real paths
     * are obtained from the adapter again.
     */
    public static void clearRealPathCache(){
    	realPathCache.clear();
    }
    
    /**
     * Return a clone of {@link #realPathCache}.
     * 
     * @return Clone Hashtable of {@link #realPathCache}
     */
    public static Hashtable getRealPathCacheClone(){
    	return (Hashtable) realPathCache.clone();
    }
    
    final public static String DEFAULT_CHARACTER_ENCODING = ServletExec.getDefaultCharEncoding();
    
    private int includeLevel=0;

    private String AuthUser = null;
    
    private Hashtable secRoleRefs = null;
    
    private String webAppAuthType = null;

	public void setWebAppAuthType(String s) {
		this.webAppAuthType = s;
	}

    public void setResponse(Response r) {
        this.response = r;
    }

    public Response getResponse() {
        return response;
    }

    public int getCookieVersion() {

        if (!setSessionInfo) {
            SetSessionInfo();
        }

        return cookieVersion;
    }

    /**
     * Each Request needs ApplicationInfo so it can pick the correct
     * context to reference.
     */

    public void setApplicationInfo(ApplicationInfo appl) {
        this.applInfo = appl;
    }

    public ApplicationInfo getApplicationInfo() {
        return applInfo;
    }

    public Request() {
        headerNames = new ArrayList(7);
        headerValues = new ArrayList(7);
    }

    /**
     * Create a Request object from full header
     */

    public Request(long pb, String header, byte[] postArgs, String remoteAddr, String remoteHost, String localHost, int localPort, String docDir, boolean https,
            String remoteUser, int remotePort) {

        headerNames = new ArrayList(7);
        headerValues = new ArrayList(7);

        int firstspace;
        int secondspace;
        sinput = new SEInputStream(pb, this);

        this.cmdPB = pb;
        this.postArgs = postArgs;
        this.remoteAddr = remoteAddr;
        this.remoteHost = remoteHost;
        this.remoteUser = remoteUser;
        this.remotePort = remotePort;
        this.localHost = localHost;
        this.docDir = docDir;
        this.https = https;

        this.localPort = localPort;

        ParseHeader(header);
        
        setServerNameAndPort();

        info = (ServerHostInfo) ServletExec.serverHosts.get(getServerHost());

        ExtractCookies();


        firstspace = firstLine.indexOf((int) ' ');
        secondspace = firstLine.indexOf((int) ' ', firstspace + 1);

        method = firstLine.substring(0, firstspace);
        protocol = firstLine.substring(secondspace + 1);

        // If the request came from us, then the original request
        // is prepended. Get its value, and delete it. Then prepend
        // it to the HTTP command.

        String origRequest = getHeader(SE_REQUEST_HEADER_NAME);
        if (origRequest != null) {
            removeHeader(SE_REQUEST_HEADER_NAME);
            firstLine = firstLine.substring(0, firstspace + 1) + origRequest + firstLine.substring(secondspace);
            firstspace = firstLine.indexOf((int) ' ');
            secondspace = firstLine.indexOf((int) ' ', firstspace + 1);
        }

        url = firstLine.substring(firstspace + 1, secondspace);

        int pos = url.indexOf('?');

        // split out query string
        if (pos > 0) {
            uri = url.substring(0, pos);
            queryString = url.substring(pos + 1);
        } else {
            uri = url;
        }
        
        if (uri.regionMatches(true, 0, "http://", 0, Constants.HTTP_PREFIX_LENGTH)) {
            int start = uri.indexOf('/', Constants.HTTP_PREFIX_LENGTH);
            if (start != -1) {
                uri = uri.substring(start);
            }
        }

        // cut the uri at any raw or encoded null character
        int nullpos = uri.indexOf((char) 0);
        if (nullpos > 0) {
            uri = uri.substring(0, nullpos);
        }

        nullpos = uri.indexOf("%00");
        if (nullpos > 0) {
            uri = uri.substring(0, nullpos);
        }

        nullpos = uri.indexOf("%2500");
        if (nullpos > 0) {
            uri = uri.substring(0, nullpos);
        }

        decodedURI = Decoder.decode(uri, true);
        
        ApplicationInfo applInfo = info.getMatchingApplication(decodedURI);
		if (applInfo != null) {
            sessionManagerWrapper = applInfo.getSessionManagerWrapper();
        	
            extractEncodedSessionId(firstLine);
        	
            if (urlSessionId != null) {
                // Since the firstLine has been truncated by stripping
                // the session pattern, strip it from the uri as well.

                int beginIdPrefix = uri.indexOf(sessionManagerWrapper.getConfiguration().getUrlSessionIdPrefix());
                uri = uri.substring(0, beginIdPrefix);
                decodedURI = Decoder.decode(uri, true);
            }
        }


    }

    /**
     * If this request received SSL data, get the client cert (if any) it may
     * have received from the client and set that info in our request attrs.
     */
    protected void setClientCertAttribute() {
        Object certData = getClientCertDataFromWebServer();

        // javax.servlet.request.X509Certificate - java.security.cert.X509Certificate[]
        if (certData != null) {
            if (certData instanceof String) {
                setAttribute("javax.servlet.request.X509Certificate", new X509Certificate[] { new ClientCert((String) certData) });
            } else {
                setAttribute("javax.servlet.request.X509Certificate", certData);
            }
        }

    }

    /**
     * If this request received SSL data, get the SSL socket's cipher suite and
     * set that info in our request attrs.
     */
    protected void setCipherSuiteAttribute() {
        Object cipherSuite = getCipherSuiteFromWebserver();
        if (cipherSuite != null)
            setAttribute("javax.servlet.request.cipher-suite", cipherSuite);
    }

    /**
     * If this request received SSL data, get the SSL key size and set that info
     * in our request attrs.
     */
    protected void setKeySizeAttribute() {
        Object keySize = getKeySizeFromWebserver();
        if (keySize != null)
            setAttribute("javax.servlet.request.key-size", keySize);
    }

    private boolean isSetSslAttributes = false;

    /**
     * Sets the SSL related request attributes once for a secure request.
     */
    protected void setSslAttributes() {
        if (isSecure()) {

            // only set these attributes once!
            synchronized (this) {
                if (!isSetSslAttributes) {
                    setClientCertAttribute();
                    setCipherSuiteAttribute();
                    setKeySizeAttribute();
                    isSetSslAttributes = true;
                }
            }

        }
    }

    /**
     * Search the request line for a session ID following the configured URL
     * session ID prefix. If found, the ID is stored in urlSessionId and the
     * prefix and ID are removed from firstLine.
     */
    protected void extractEncodedSessionId(String firstLineOfRequest) {

        if (sessionManagerWrapper == null)
            return;

        int beginIdPrefix = firstLineOfRequest.indexOf(sessionManagerWrapper.getConfiguration().getUrlSessionIdPrefix());
        if (beginIdPrefix != -1) {
            SessionManagerConfiguration config = sessionManagerWrapper.getConfiguration();
            // Pull out the session ID.
            int urlSessionIdPrefixLength = config.getUrlSessionIdPrefix().length();
            int beginId = beginIdPrefix + urlSessionIdPrefixLength;
            int endId = beginId + config.getSessionIdLength();
            int lastLenIndex = firstLineOfRequest.length() - 1;
            if ((beginId <= lastLenIndex) && (endId <= lastLenIndex)) {
                urlSessionId = firstLineOfRequest.substring(beginId, endId);

                firstLine = firstLineOfRequest.substring(0, beginIdPrefix) + firstLineOfRequest.substring(endId);
            }
        }

    }

    public void setServletPathLen(int s) {
        servletPathLen = s;
    }

    public int getServletPathLen() {
        return servletPathLen;
    }

    public void setInvoker(boolean i) {
        invoker = i;
    }

    public boolean getInvoker() {
        return invoker;
    }

    private void ParseHeader(String header) {
        StringTokenizer st = new StringTokenizer(header, "\r\n");
        String field;
        int pos;

        firstLine = st.nextToken();

        // parse the rest of the header adding each field

        while (st.hasMoreTokens()) {
            field = st.nextToken();

            pos = field.indexOf(':');

            if (pos > 0) {
                headerNames.add(field.substring(0, pos));
                headerValues.add(field.substring(pos + 1).trim());
            }
        }
    }

    /**
     * The URL from the request's first line (URI and query string), or as set by setURL.
     */
    public String URL() {
        return url;
    }

    /**
     * Overrides the URL; the first line of the request is not changed.
     */
    public void setURL(String s) {
        url = s;
    }

    public String URI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
        decodedURI = Decoder.decode(uri, true);
    }

    public String getDecodedURI() {
        return decodedURI;
    }

    public byte[] PostArgsBytes() {

        return postArgs;
    }

    /**
     * Returns the posted data as a String, reading whatever is still missing
     * from the native web server library.
     */
    public String PostArgs() {

        if (ServletExec.context.getServerType() == 0) {
            int len = getContentLength();

            if (len > 0) {
                if (postArgs != null) {
                    // we've already read some data. Did we read it all?

                    if (len <= postArgs.length) {
                        return new String(postArgs);
                    } else {
                        // more data remains to be read
                        byte[] readPostArgs = ISAPINativeLib.readClient(cmdPB, len - postArgs.length, true);

                        if (readPostArgs != null) {
                            return new String(postArgs) + new String(readPostArgs);
                        }
                    }

                } else {
                    byte[] readPostArgs = ISAPINativeLib.readClient(cmdPB, len, true);
                    if (readPostArgs != null) {
                        return new String(readPostArgs);
                    }
                }
            }
        } else if (ServletExec.context.getServerType() == 2) {
            int len = getContentLength();
            if (len > 0) {
                if (postArgs != null) {
                    if (len <= postArgs.length) {
                        return new String(postArgs);
                    } else {
                        byte[] readPostArgs = NSAPINativeLib.readClient(cmdPB, len - postArgs.length);
                        if (readPostArgs != null) {
                            return new String(postArgs) + new String(readPostArgs);
                        }
                    }
                } else {
                    byte[] readPostArgs = NSAPINativeLib.readClient(cmdPB, len);
                    if (readPostArgs != null) {
                        return new String(readPostArgs);
                    }
                }
            }

        } else if (ServletExec.context.getServerType() == 6) {
            int len = getContentLength();
            if (len > 0) {
                if (postArgs != null) {
                    if (len <= postArgs.length) {
                        return new String(postArgs);
                    } else {
                        byte[] readPostArgs = NSAPINativeLib.readClient(cmdPB, len - postArgs.length);
                        if (readPostArgs != null) {
                            return new String(postArgs) + new String(readPostArgs);
                        }
                    }
                } else {
                    byte[] readPostArgs = NSAPINativeLib.readClient(cmdPB, len);
                    if (readPostArgs != null) {
                        return new String(readPostArgs);
                    }
                }
            }

        } else if (postArgs != null) {
            return new String(postArgs);
        }

        return null;
    }

    /**
     * Builds the parameter table: additional query parameters first, then the
     * query string, then any form-urlencoded post data.
     */
    private void getParameters() {

        String post;

        parameters = new HashMap();

        if (addlQueryString != null) {
            addParametersToTop(new Decoder(addlQueryString));
        }

        if (queryString != null) {
            addParametersToBottom(new Decoder(queryString));
        }

        // Now do any post data.

        String type = getContentType();
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            if (!readPostInput) {
                post = PostArgs();
                if (post != null) {
                    addParametersToBottom(new Decoder(post));
                }

                readPostGet = true;
            }

        }
    }

    private void addParametersToBottom(Decoder dec) {
        NVPair nvp;

        while ((nvp = dec.getNVPair()) != null) {

            if (setCharEncoding != null) {
                nvp.convertEncoding(setCharEncoding);
            } else {
                nvp.convertEncoding(DEFAULT_CHARACTER_ENCODING);
            }

            if (parameters.containsKey(nvp.name)) {
                // Parameter exists already, so add one more value to it.
                String[] old = (String[]) parameters.get(nvp.name);
                String[] values = new String[old.length + 1];
                for (int i = 0; i < old.length; ++i) {
                    values[i] = old[i];
                }
                values[old.length] = nvp.value;
                parameters.put(nvp.name, values);
            } else {
                // Parameter doesn't exist yet, so add it now.
                String[] values = new String[1];
                values[0] = nvp.value;
                parameters.put(nvp.name, values);
            }
        }
    }

    private void addParametersToTop(Decoder dec) {
        NVPair nvp;

        while ((nvp = dec.getNVPair()) != null) {

            if (parameters.containsKey(nvp.name)) {
                // Parameter exists already, so add one more value to it.
                String[] old = (String[]) parameters.get(nvp.name);
                String[] values = new String[old.length + 1];

                values[0] = nvp.value;

                for (int i = 0; i < old.length; ++i) {
                    values[i + 1] = old[i];
                }
                parameters.put(nvp.name, values);
            } else {
                // Parameter doesn't exist yet, so add it now.
                String[] values = new String[1];
                values[0] = nvp.value;
                parameters.put(nvp.name, values);
            }

        }
    }

    private void removeParametersFromTop(Decoder dec) {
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
                } else {
                    parameters.remove(nvp.name);
                }
            }
        }
    }

    public Date IfModifiedSince() {
        String temp;
        int pos;

        temp = getHeader("if-modified-since");
        if (temp != null) {
            if ((pos = temp.lastIndexOf(';')) == -1)
                return new Date(temp);
            else
                return new Date(temp.substring(0, pos));
        } else
            return null;
    }

    public boolean UsernamePassword(StringBuffer username, StringBuffer password) {

        int pos;
        String authType = null;
        String auth = getHeader("authorization");

        if (auth == null)
            return false;

        pos = auth.indexOf(' ');
        if (pos == -1) {
        	return false;
        }

        authType = auth.substring(0, pos);

        auth = auth.substring(pos + 1); // trim the authtype value off.

        if ((authType.startsWith("Basic")) || (authType.startsWith("NTLM"))) {

            remoteUser = getUserBasic(auth, username, password);
            
        } else if (authType.startsWith("Negotiate")) {

            remoteUser = getKerberos(auth);
            username.append(remoteUser);
            
        } else if (authType.startsWith("Digest")) {

            remoteUser = getUserDigest(auth);
            username.append(remoteUser);
            
        } else {
        	return false;
        }
        return true;
    }

    private String getUserDigest(String auth) {
        int pos;
        int pos2;

        String Uname = "";

        pos = auth.indexOf("username");
        if (pos >= 0) {
            pos2 = auth.indexOf('=', pos) + 2;
            pos = auth.indexOf("\"", pos2 + 1);

            Uname = auth.substring(pos2, pos);
        }

        return Uname;
    }

    private String getUserBasic(String auth, StringBuffer username,
            StringBuffer password) {
        StringBuffer authStr = new StringBuffer(auth);
        StringBuffer authStr2 = new StringBuffer();
        char temp;
        byte b;

        // Base64 decoder: map each character to its 6 bit value

        for (int i = 0; i < authStr.length(); i++) {
            if (authStr.charAt(i) >= 'A' && authStr.charAt(i) <= 'Z') {
                authStr.setCharAt(i, (char) (authStr.charAt(i) - 'A'));
            } else if (authStr.charAt(i) >= 'a' && authStr.charAt(i) <= 'z') {
                authStr.setCharAt(i, (char) (authStr.charAt(i) - 'G'));
            } else if (authStr.charAt(i) >= '0' && authStr.charAt(i) <= '9') {
                authStr.setCharAt(i, (char) (authStr.charAt(i) + 4));
            } else if (authStr.charAt(i) == '+') {
                authStr.setCharAt(i, (char) ('>'));
            } else if (authStr.charAt(i) == '/') {
                authStr.setCharAt(i, (char) ('?'));
            }
        }

        // authStr is now a String of concatenated 6 bit segments;
        // build authStr2 from 8 bit segments

        for (int i = 0; i < authStr.length(); i += 4) {
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    temp = (char) ((authStr.charAt(i) << 2) & 0xff);
                    // unsigned fill shift
                    temp += (char) (authStr.charAt(i + 1) >>> 4);
                    authStr2.append(temp);
                } else if (j == 1
                        && (i < authStr.length() - 4 || auth.charAt(i + 2) != '=')) {
                    temp = (char) ((authStr.charAt(i + 1) << 4) & 0xff);
                    temp += (char) (authStr.charAt(i + 2) >>> 2);
                    authStr2.append(temp);
                } else if (j == 2
                        && (i < authStr.length() - 4 || auth.charAt(i + 3) != '=')) {
                    temp = (char) ((authStr.charAt(i + 2) << 6) & 0xff);
                    temp += authStr.charAt(i + 3);
                    authStr2.append(temp);
                }

            }
        }

        if (!authStr2.toString().startsWith("NTLMSSP")) {
            String decodedText = authStr2.toString();

            int pos;
            pos = decodedText.indexOf(':');
            if (pos > 0) {
                username.append(decodedText.substring(0, pos));
                password.append(decodedText.substring(pos + 1));

                // the user name counts only with that user's password
                SecurityUser user = (SecurityUser) ServletExec.Users.get(username.toString());
                if (remoteUser == null && user != null && password.toString().equals(user.getPassword()))
                    return username.toString();
            }
            return null;
        } else {
            temp = authStr2.charAt(8);

            StringBuffer Uname = new StringBuffer("");

            b = (byte) authStr2.charAt(8);

            // only NTLM type 3 messages carry the user, domain and host
            if (temp == 3) {
                try {
                    StringBuffer buf;
                    int off = 30, offset;
                    byte[] authS = new byte[1 * 1024];
                    authS = authStr2.toString().getBytes("ISO-8859-1");

                    String remote, domain, user;
                    int length;

                    length = ((authS[off + 17] & 0xff) * 256) + (authS[off + 16] & 0xff);
                    offset = ((authS[off + 19] & 0xff) * 256) + (authS[off + 18] & 0xff);

                    remote = new String(authS, offset, length, "UTF-16LE");

                    length = ((authS[off + 1] & 0xff) * 256) + (authS[off] & 0xff);
                    offset = ((authS[off + 3] & 0xff) * 256) + (authS[off + 2] & 0xff);

                    domain = new String(authS, offset, length, "UTF-16LE");

                    length = ((authS[off + 9] & 0xff) * 256) + (authS[off + 8] & 0xff);
                    offset = ((authS[off + 11] & 0xff) * 256) + (authS[off + 10] & 0xff);

                    user = new String(authS, offset, length, "UTF-16LE");

                    if (ServletExec.debugRequest) {
                        buf = new StringBuffer();
                        buf.append(ProductInfo.PRODUCT_NAME + "(DEBUG-Request): Username:"
                                + user);
                        buf.append("\n" + ProductInfo.PRODUCT_NAME
                                + "(DEBUG-Request): RemoteHost:" + remote);
                        buf.append("\n" + ProductInfo.PRODUCT_NAME
                                + "(DEBUG-Request): Domain:" + domain);

                        System.out.println(buf.toString());
                    }
                    Uname = new StringBuffer(user);
                    remoteHost = remote;
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println(e.toString());
                }
            }

            else {
                System.out
                        .println("Invalid NTLM authentication record (not type 3)! data ignorned.");
            }
            return Uname.toString();
        }

    }

    private static String getKerberos(String _auth) {
        String temp = null;
        String user = null;

        temp = Base64decode(_auth);
        temp = new String(temp.getBytes(), 132, 64);

        user = temp.substring(0, temp.indexOf('\u0000'));

        return user;
    }

    private static String Base64decode(String auth) {
        StringBuffer authStr = new StringBuffer(auth);
        StringBuffer decoded = new StringBuffer();
        char temp;

        // Base64 decoder: map each character to its 6 bit value

        for (int i = 0; i < authStr.length(); i++) {
            if (authStr.charAt(i) >= 'A' && authStr.charAt(i) <= 'Z') {
                authStr.setCharAt(i, (char) (authStr.charAt(i) - 'A'));
            } else if (authStr.charAt(i) >= 'a' && authStr.charAt(i) <= 'z') {
                authStr.setCharAt(i, (char) (authStr.charAt(i) - 'G'));
            } else if (authStr.charAt(i) >= '0' && authStr.charAt(i) <= '9') {
                authStr.setCharAt(i, (char) (authStr.charAt(i) + 4));
            } else if (authStr.charAt(i) == '+') {
                authStr.setCharAt(i, (char) ('>'));
            } else if (authStr.charAt(i) == '/') {
                authStr.setCharAt(i, (char) ('?'));
            }
        }

        // authStr is now a String of concatenated 6 bit segments;
        // build decoded from 8 bit segments

        for (int i = 0; i < authStr.length(); i += 4) {
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    temp = (char) ((authStr.charAt(i) << 2) & 0xff);
                    // unsigned fill shift
                    temp += (char) (authStr.charAt(i + 1) >>> 4);
                    decoded.append(temp);
                } else if (j == 1
                        && (i < authStr.length() - 4 || auth.charAt(i + 2) != '=')) {
                    temp = (char) ((authStr.charAt(i + 1) << 4) & 0xff);
                    temp += (char) (authStr.charAt(i + 2) >>> 2);
                    decoded.append(temp);
                } else if (j == 2
                        && (i < authStr.length() - 4 || auth.charAt(i + 3) != '=')) {
                    temp = (char) ((authStr.charAt(i + 2) << 6) & 0xff);
                    temp += authStr.charAt(i + 3);
                    decoded.append(temp);
                }

            }
        }

        return decoded.toString();
    }

    public String getServerHost() {
        if (serverHost == null) {
            String host = getHeader("HOST");
            if (host == null) // HTTP/1.0 will not have a host header set
                serverHost = "default";
            else {
                serverHost = host.toLowerCase();
                int pos = serverHost.lastIndexOf(':');
                if (pos != -1)
                    serverHost = serverHost.substring(0, pos);
                if (!ServletExec.serverHosts.containsKey(serverHost))
                    serverHost = "default";
            }
        }

        return serverHost;
    }

    public String getServletName() {
        String name;
        int beginpos;
        int endpos;

        if (servletPathLen != -1) {
            beginpos = getContextPath().length() + servletPathLen + 1;
        } else {
            beginpos = getContextPath().length() + 1;
        }

        if (beginpos >= decodedURI.length())
            return null;

        name = decodedURI.substring(beginpos);

        endpos = name.indexOf('/');
        if (endpos != -1)
            name = name.substring(0, endpos);

        if (name.endsWith(".class")) {
            name = name.substring(0, name.length() - 6);
        }

        return name;
    }

    private String serverHeaderName(String name) {
        // All iis headers start with HTTP_, are in capital letter and
        // with '-' replaced by '_'
        if (ServletExec.context.getServerType() == 0) {
            StringBuffer iisHeaderName = new StringBuffer("HTTP_" + name);
            for (int i = 5; i < iisHeaderName.length(); ++i) {
                if (iisHeaderName.charAt(i) == '-')
                    iisHeaderName.setCharAt(i, '_');
            }

            return iisHeaderName.toString().toUpperCase();
        }

        return name;
    }

    public Object getClientCertDataFromWebServer() {

        String certData = null;
        int serverType = ServletExec.context.getServerType();

        if ((serverType == 2) || (serverType == 6)) {
            certData = NSAPINativeLib.getClientCertificate(cmdPB);
        } else if (serverType == 0) {
            certData = ISAPINativeLib.getClientCertificate(cmdPB);
        } else if (serverType == 5) {
            certData = ((SERequest) this).httpServerRequest.getClientCertificate();
        } else if (serverType == 4) {
            return ((SERequest) this).httpServerRequest.getX509ClientCertificates();
        }

        if ((certData == null) || (certData.trim().length() == 0))
            return null;
        else
            return certData;

    }

    public Object getKeySizeFromWebserver() {

        String certBuffer = null;
        int serverType = ServletExec.context.getServerType();

        if ((serverType == 2) || (serverType == 6)) {
            certBuffer = NSAPINativeLib.getKeySize(cmdPB);
            return new Integer(certBuffer);
        } else if (serverType == 0) {
            certBuffer = ISAPINativeLib.getKeySize(cmdPB);
            return new Integer(certBuffer);
        } else if ((serverType == 5) || (serverType == 4)) {
            return reqAttributes.get("javax.servlet.request.key-size");
        }

        return null;

    }

    public Object getCipherSuiteFromWebserver() {

        int serverType = ServletExec.context.getServerType();

        if ((serverType == 2) || (serverType == 6)) {
            return NSAPINativeLib.getCipher(cmdPB);
        } else if (serverType == 0) {
            return null;
        } else if ((serverType == 5) || (serverType == 4)) {
            return reqAttributes.get("javax.servlet.request.cipher-suite");
        }

        return null;

    }

    /**
     * Returns the value of the given request attribute, or null if no value
     * currently exists.
     */
    @Override
    public Object getAttribute(String name) {
        if (isSecure()) {
            setSslAttributes();
        }
        return reqAttributes.get(name);
    }

    @Override
    public Enumeration getAttributeNames() {
        if (isSecure())
            setSslAttributes();

        return ((new Hashtable(reqAttributes)).keys());
    }

    @Override
    public void setAttribute(String name, Object value) {
        if (value == null) {
            // Setting a null value is equivalent to removing the attribute,
            // so the appropriate callbacks are fired.
            removeAttribute(name);
            return;
        }

        boolean replaced = false;
        Object oldValue = reqAttributes.get(name);
        if (oldValue != null) {
            replaced = true;
        }
        reqAttributes.put(name, value);
        if (applInfo != null) {
            if (replaced) {
                applInfo.requestAttributeReplacedEvent(new ServletRequestAttributeEvent(applInfo
                        .getContext(), this, name, oldValue));
            } else {
                applInfo.requestAttributeAddedEvent(new ServletRequestAttributeEvent(applInfo
                        .getContext(), this, name, value));
            }
        }
    }

    @Override
    public void removeAttribute(String name) {
        Object value = reqAttributes.remove(name);
        if ((value != null) && (applInfo != null)) {
            applInfo.requestAttributeRemovedEvent(new ServletRequestAttributeEvent(applInfo
                    .getContext(), this, name, value));
        }
    }

    public int getContentLength() {

        if (contentLength == -2) {

            int len = getIntHeader("content-length");
            if (len > 0) {
                contentLength = len;
            } else {
                contentLength = -1;
            }
        }

        return contentLength;
    }

    public String getContentType() {
        return getHeader("content-type");
    }

    public ServletInputStream getInputStream() {

        if (reader == null) {
            return sinput;
        } else {
        	throw new IllegalStateException(ErrorMsg.getMessage("ERR_READER_ALREADY_CALLED"));
        }
    }

    @Override
    public String getParameter(String param) {
        if (parameters == null) {
            getParameters();
        }

        if (parameters != null) {
            String[] values = (String[]) parameters.get(param);
            if (values == null) {
                return null;
            } else {
                return values[0];
            }
        } else {
            return null;
        }

    }

    protected String getParameter(String param, String toEnc) {

        String value = getParameter(param);
        if (value != null) {

            String fromEnc;

            if (setCharEncoding != null) {
                fromEnc = setCharEncoding;
            } else {
                fromEnc = ORIG_CHARACTER_ENCODING;
            }

            if (!fromEnc.equals(toEnc)) {
                try {
                    byte[] bytes = value.getBytes(fromEnc);
                    value = new String(bytes, toEnc);
                } catch (UnsupportedEncodingException e) {
                    Object[] args = { toEnc };
                    String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_ENC_NOT_SUPPORTED"), args);
                    System.out.println(msg);
                }
            }

        }
        return value;
    }

    @Override
    public Enumeration getParameterNames() {

        if (parameters == null) {
            getParameters();
        }

        if (parameters != null) {
            return (new Hashtable(parameters)).keys();
        } else {
            Vector empty = new Vector();
            return (empty.elements());
        }
    }

    @Override
    public String[] getParameterValues(String param) {
        if (parameters == null) {
            getParameters();
        }

        if (parameters != null) {
            return (String[]) parameters.get(param);
        } else {
            return null;
        }
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Determines whether the request was received on the listen port of the
     * built-in webserver.
     */
    protected boolean isRequestForBuiltInWebserver() {
        return ((ServletExecServer.getListenSocket() != null) && (ServletExecServer.getListenSocket()
                .getLocalPort() == getServerPort()));
    }

    /**
     * Builds an absolute URL from the scheme, server name, server port (if not
     * 80) and the given path. Returns null if the path is blank.
     */
    protected StringBuffer convertRelativePathToAbsolutePath(String uri) {

        StringBuffer url = null;

        if (!StringHelper.isWhiteSpace(uri)) {
            if (!uri.startsWith("/")) {
                uri = "/" + uri;
            }

            url = new StringBuffer();

            url.append(getScheme());
            url.append("://");
            url.append(getServerName());
            if (getServerPort() != 80) {
                url.append(":");
                url.append(getServerPort());
            }
            url.append(uri);
        }

        return url;

    }

    /**
     * @return If the {@link #getRealPath(String)} call should be handled locally
     */
    public boolean shouldComputeRealPathLocally() {
        return (
        		(applInfo != null) &&

        		(
        				this.isRequestForBuiltInWebserver()

        				||

        				(!applInfo.isDefaultWebApplication() || !ServletExec.makeRealPathCallbacks)

        		));
    }

    /**
     * Computes the real path either locally through the web application,
     * through a callback to the native adapter (optionally cached), or from
     * the document directory.
     */
    @Override
    public String getRealPath(String uri) {
    	
        if (shouldComputeRealPathLocally()) {
            return applInfo.getContext().getRealPath(uri);
        }

        if (ServletExec.context.getServerType() == 5 && ServletExec.makeRealPathCallbacks) {
            String realPath = null;
            SERequest asRequest = (SERequest) this;            
            
            StringBuffer absURL = convertRelativePathToAbsolutePath(uri);
            StringBuffer absURL_Original = convertRelativePathToAbsolutePath(asRequest.httpServerRequest.uri);

            // If the path is the one originally requested, use the real path
            // already known for the request rather than asking the adapter.
            if (absURL.toString().equals(absURL_Original.toString())) {

                realPath = asRequest.getRequestRealPath();

                if (realPath != null) {
                    return realPath;
                }

            }


            if (ServletExec.useRealPathCache)
                realPath = (String) realPathCache.get(absURL.toString());

            if (realPath == null) {

                realPath = asRequest.getRealPathFromAdapter(uri);

                if(ServletExec.debugAS)
                	System.out.println(Constants.DEBUG_AS_HEADER +  "just received |" + realPath + "| from a GET_REAL_PATH callback to the native adapter." );

                if (realPath == null)
                    return realPath;

                realPath = FileHelper.validateFilePath(realPath);
                
                if(ServletExec.debugAS)
                	System.out.println(Constants.DEBUG_AS_HEADER +  "validation of that physical path has yielded |" + realPath + '|');
                

                if (!ServletExec.useRawRealPaths) {

                    uri = uri.replace('\\','/');
                    
                    int posLastSlash = uri.lastIndexOf('/');

                    if (posLastSlash != -1) {

                        String remainder = uri.substring(posLastSlash);

                        // no dot in the last uri segment: the request was for a directory
                        if (remainder.indexOf(".") == -1) {

                            posLastSlash = realPath.lastIndexOf(File.separatorChar);

                            remainder = realPath.substring(posLastSlash);

                            // the real path ends in a file name, so cut it off
                            // and keep a trailing separator if the uri had one
                            if (remainder.indexOf(".") != -1) {

                                realPath = realPath.substring(0, posLastSlash);

                                if (uri.endsWith("/")) {
                                    realPath += File.separatorChar;
                                }
                            }
                        }
                    }
                }
                if (ServletExec.useRealPathCache)
                    realPathCache.put(absURL.toString(), realPath);
                
            }
            return realPath;
        }

        if (ServletExec.context.getServerType() == 5) {
            String realPath = info.getContext().getAddlDocDirPath(uri);
            if (realPath != null) {
                return realPath;
            }
        }

        if (ServletExec.context.getServerType() == 0) {
            if (uri.startsWith("/")) {
                return ISAPINativeLib.getRealPath(cmdPB, uri);
            } else {
                return ISAPINativeLib.getRealPath(cmdPB, "/" + uri);
            }
        } else if (ServletExec.context.getServerType() == 2) {
            if (!uri.startsWith("/"))
                uri = new String("/" + uri);

            String realPath = NSAPINativeLib.getRealPath(cmdPB, uri);
            if (realPath != null) {
                realPath = realPath.replace('/', ServletExec.FS.charAt(0));
                return realPath;
            }
        }

        uri = uri.replace('/', ServletExec.FS.charAt(0));
        if (uri.equals(ServletExec.FS)) {
            // handle the case where getRealPath("/") is called
            return docDir;
        } else if ((uri.startsWith(ServletExec.FS))) {
            return docDir + uri.substring(1);
        } else {
            return docDir + uri;
        }

    }

    @Override
    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getRemoteHost() {
        try {
            return InetAddress.getByName(remoteHost).getHostName();
        } catch (Exception e) {
            ServletExec.logException(e);
            return remoteHost;
        }
    }

    public int getRemotePort() {
        return remotePort;
    }

    public String getScheme() {
        if (https) {
            return "https";
        }
        return "http";
    }

    public String getServerName() {
        return serverName;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getAuthType() {
        return webAppAuthType;
    }

    public long getDateHeader(String name) {
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; i++) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {

                // If-Modified-Since may be followed by extra data after ;

                String headerValue = (String) headerValues.get(i);
                if (name.equalsIgnoreCase("If-Modified-Since")) {
                    int pos = headerValue.indexOf(';');
                    if (pos > 0)
                        headerValue = headerValue.substring(0, pos);
                }

                return Date.parse(headerValue);
            }
        }
        return -1;
    }

    private void removeHeader(String name) {
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; i++) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                headerNames.remove(i);
                headerValues.remove(i);
                return;
            }
        }
    }

    @Override
    public String getHeader(String name) {

        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; i++) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                return (String) headerValues.get(i);
            }
        }
        return null;
    }

    public Enumeration getHeaders(String name) {
        Vector headers = new Vector();
        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; i++) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                headers.addElement(headerValues.get(i));
            }
        }
        return headers.elements();
    }

    public Enumeration getHeaderNames() {
        if (ServletExec.context.getServerType() != 0) {
            return ((new Vector(headerNames)).elements());
        } else {
            Vector iisHeaderNames = new Vector(headerNames.size());
            Iterator iter = headerNames.iterator();
            while (iter.hasNext()) {
                StringBuffer name = new StringBuffer(((String) iter.next())
                        .substring(5));
                for (int i = 0; i < name.length(); ++i) {
                    if (name.charAt(i) == '_')
                        name.setCharAt(i, '-');
                }
                iisHeaderNames.addElement(name.toString());
            }
            return iisHeaderNames.elements();
        }
    }

    public int getIntHeader(String name) {

        String headerName = serverHeaderName(name);
        int size = headerNames.size();
        for (int i = 0; i < size; i++) {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName)) {
                return Integer.parseInt((String) headerValues.get(i));
            }
        }
        return -1;
    }

    public String getMethod() {
        return method;
    }

    @Override
    public String getPathInfo() {
        if (servletPathLen == -1)
            return null;

        int pos;
        int len = getContextPath().length() + servletPathLen;

        if (invoker) {
            pos = decodedURI.indexOf('/', len + 1);
            if (pos != -1)
                return decodedURI.substring(pos);
            else
                return null;
        } else if (len < decodedURI.length())
            return decodedURI.substring(len);
        else
            return null;
    }

    public String getPathTranslated() {
        String pathInfo = getPathInfo();
        if (pathInfo != null) {
            return getRealPath(pathInfo);
        } else {
            return null;
        }
    }

    /**
     * Overrides query string when using RequestDispatcher add params on top of
     * query string in request
     */

    public void addQueryParameters(String q) {
        if ((q != null) && (parameters != null)) {
            addParametersToTop(new Decoder(q));
        }

        addlQueryString = q;
    }

    public void removeQueryParameters(String q) {
        if ((q != null) && (parameters != null)) {
            removeParametersFromTop(new Decoder(q));
        }

        addlQueryString = null;
    }

    public String getQueryString() {
        if (addlQueryString != null)
            return addlQueryString;
        else
            return queryString;
    }

    public String getRemoteUser() {
        if (remoteUser == null) {
            StringBuffer user = new StringBuffer();
            StringBuffer pass = new StringBuffer();

            UsernamePassword(user, pass);
        }
        return remoteUser;
    }

    @Override
    public String getRequestURI() {
        return URI();
    }

    @Override
    public String getServletPath() {

        String servletPath;
        int match = getContextPath().length();
        int len;

        if (servletPathLen == -1) {
            servletPath = decodedURI.substring(match);
        } else {
            len = match + servletPathLen;

            if (invoker) {
                int pos = decodedURI.indexOf('/', len + 1);
                if (pos != -1)
                    servletPath = decodedURI.substring(match, pos);
                else
                    servletPath = decodedURI.substring(match);
            } else
                servletPath = decodedURI.substring(match, len);
        }

        return servletPath;
    }

    public String getCharacterEncoding() {

        if (setCharEncoding != null) {
            return setCharEncoding;
        }

        String charset = Response.getCharSetFromContentType(getHeader("content-type"));
        return Response.convertCharSetToCharEncoding(charset);

    }

    public BufferedReader getReader() throws IOException {

        if (reader == null) {
            InputStreamReader in;
            if (setCharEncoding != null) {
                in = new InputStreamReader(getInputStream(), setCharEncoding);
            } else {
                String charenc = getCharacterEncoding();

                if (charenc != null) {
                    in = new InputStreamReader(getInputStream(), charenc);
                } else {
                    in = new InputStreamReader(getInputStream(), ORIG_CHARACTER_ENCODING);
                }
            }
            reader = new BufferedReader(in);
        }

        return reader;
    }

    /**
     * Look at headers and extract any Cookies, add them to cookies var.
     */
    protected void ExtractCookies() {

        String c = getHeader("Cookie");
        if (c == null)
            return;

        int pos;
        int nextpos;
        int equal;
        String value;
        String name;

        // cookie = "Cookie:" cookie-version 1*((";" | ",") cookie-value)
        // cookie-value = NAME "=" VALUE [";" path] [";" domain]
        // cookie-version = "$Version" "=" value
        // path = "$Path" "=" value
        // domain = "$Domain" "=" value

        Vector tempCookies = new Vector();
        int version = 0;
        int endVersion = 0; // points to ; or , after $Version

        if (c.startsWith("$Version")) {
            pos = c.indexOf('=');

            endVersion = c.indexOf(';');
            int comma = c.indexOf(',');

            // get earliest of ; or ,
            if (endVersion == -1 || (comma != -1 && comma < endVersion)) {
                endVersion = comma;
            }

            // get string value of version field and convert to int
            value = c.substring(pos + 1, endVersion).trim();
            if (value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                value = value.substring(1, value.length() - 1);
            }

            try {
                version = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                ServletExec.logException(e);
            }
        }

        if (version == 0) {

            // cookie = name "=" value ";"

            pos = 0;
            nextpos = 0;

            while ((nextpos = c.indexOf(';', pos)) != -1) {
                equal = c.indexOf('=', pos);
                if (equal != -1 && equal <= nextpos) {
                    name = c.substring(pos, equal).trim();
                    value = c.substring(equal + 1, nextpos).trim();
                } else {
                    name = c.substring(pos, nextpos).trim();
                    value = "";
                }
                try {
                    tempCookies.addElement(new Cookie(name, value));
                } catch (IllegalArgumentException e) {
                    Object[] args = { name };
                    String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_COOKIE_NAME"), args);
                    System.out.println(msg);
                    System.out.println("Cookie: " + c);
                    String userAgent = getHeader("User-Agent");
                    if (userAgent != null)
                        System.out.println("User-Agent: " + userAgent);
                }
                pos = nextpos + 1;
            }

            // finish last one
            equal = c.indexOf('=', pos);
            if (equal == -1) {
                name = c.substring(pos).trim();
                value = "";
            } else {
                name = c.substring(pos, equal).trim();

                if (equal + 1 < c.length()) {
                    value = c.substring(equal + 1).trim();
                } else {
                    value = "";
                }
            }

            try {
                tempCookies.addElement(new Cookie(name, value));
            } catch (IllegalArgumentException e) {
                Object[] args = { name };
                String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_COOKIE_NAME"), args);
                System.out.println(msg);
                System.out.println("Cookie: " + c);
                String userAgent = getHeader("User-Agent");
                if (userAgent != null)
                    System.out.println("User-Agent: " + userAgent);
            }

        } else if (version == 1) {

            int begin;
            int endname;
            int endvalue;
            Cookie temp = null;

            begin = endVersion + 1; // skip over the ; or ,

            // skip thru cookie-value
            while (begin < c.length()) {

                while (begin < c.length() && c.charAt(begin) == ' ') {
                    begin++;
                }

                if (begin == c.length()) {
                    Object[] args = { c };
                    String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_NO_COOKIE_NAME"), args);
                    System.out.println(msg);
                    break; // safety
                }

                endname = begin;
                while (endname < c.length() && c.charAt(endname) != '=') {
                    endname++;
                }

                if (endname == c.length()) {
                    Object[] args = { c };
                    String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_NO_COOKIE_EQUAL"), args);
                    System.out.println(msg);
                    break; // safety
                }

                name = c.substring(begin, endname).trim();

                begin = endname + 1; // skip over =
                while (begin < c.length() && c.charAt(begin) == ' ') {
                    begin++;
                }
                if (begin == c.length()) {
                    Object[] args = { c };
                    String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_NO_COOKIE_VALUE"), args);
                    System.out.println(msg);
                    break; // safety
                }

                if (c.charAt(begin) == '"') {
                    begin++;
                    endvalue = begin;
                    while (endvalue < c.length() && c.charAt(endvalue) != '"') {
                        endvalue++;
                    }
                    if (endvalue == c.length()) {
                        Object[] args = { c };
                        String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_QUOTE"), args);
                        System.out.println(msg);
                        break; // safety
                    }
                    value = c.substring(begin, endvalue);
                    // while we dont find ; or ,
                    begin = endvalue + 1;
                    while (begin < c.length() && c.charAt(begin) != ';' && c.charAt(begin) != ',') {
                        begin++;
                    }

                    begin++; // skip ; or ,
                } else {
                    endvalue = begin;
                    while (endvalue < c.length() && c.charAt(endvalue) != ';' && c.charAt(endvalue) != ',') {
                        endvalue++;
                    }
                    if (endvalue < c.length()) {
                        value = c.substring(begin, endvalue).trim();
                    } else {
                        value = c.substring(begin).trim();
                    }

                    begin = endvalue + 1; // skip ; or ,
                }

                if (name.startsWith("$Path")) {

                    if (temp != null)
                        temp.setPath(value);
                    continue;

                } else if (name.startsWith("$Domain")) {

                    if (temp != null)
                        temp.setDomain(value);
                    continue;
                }
                if (temp != null)
                    tempCookies.addElement(temp);

                try {
                    temp = new Cookie(name, value);
                    temp.setVersion(1);
                } catch (IllegalArgumentException e) {
                    temp = null;
                    Object[] args = { name };
                    String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_COOKIE_NAME"), args);
                    System.out.println(msg);
                    System.out.println("Cookie: " + c);
                    String userAgent = getHeader("User-Agent");
                    if (userAgent != null)
                        System.out.println("User-Agent: " + userAgent);
                }

            }

            if (temp != null)
                tempCookies.addElement(temp);

        } else {
            Object[] args = { new Integer(version) };
            String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_COOKIE_VERSION"), args);
            System.out.println(msg);
        }

        if (tempCookies.size() > 0) {

            cookies = new Cookie[tempCookies.size()];

            for (int i = 0; i < tempCookies.size(); i++) {
                cookies[i] = (Cookie) tempCookies.elementAt(i);
            }
        }
    }

    public Cookie[] getCookies() {
        if (cookies == null) {
            return (new Cookie[0]);
        }

        return cookies;
    }

    @Override
    public HttpSession getSession() {
        return getSession(true);
    }

    public HttpSession getSession(boolean create) {

        if (sessionManagerWrapper == null) {
            return null;
        }

        if (!setSessionInfo)
            SetSessionInfo();

        SessionManagerConfiguration config = sessionManagerWrapper
                .getConfiguration();

        boolean sessionsEnabled = config.getSessionsEnabled();
        if (!sessionsEnabled) {
            return null;
        }

        if (session != null) {

            if (!session.isInvalidated()) {
                return session;
            }

            if (applInfo.isUsingDotNetSessionManager()) {
                return null;

            } else {

                if (create) {

                    // replace the invalidated session with a new one

                    session = sessionManagerWrapper.createSession(this);
                    if (session != null) {
                        sessionId = session.getId();
                    }
                    urlSessionId = null;
                    idFromCookie = false;
                    idFromURL = false;

                    return session;
                } else {
                    return null;
                }
            }
        }

        if (sessionId != null) {
            session = sessionManagerWrapper.getSessionById(sessionId, this,
                    true);

            if (session != null)
                UpdateSessionInfo(session);

        }

        if (session == null && create) {

            session = sessionManagerWrapper.createSession(this);
            if (session != null) {
                sessionId = session.getId();
                if (response.isCommitted() && response.needsSessionCookieAdded()) {
                        throw new IllegalStateException(ErrorMsg.getMessage("ERR_CANT_SET_SESSION_COOKIE_AFTER_FLUSH"));
                }
            }
        }

        return session;
    }

    /**
     * Holds the session ID cookie or the URL-encoded session ID this request
     * was received with.
     */
    class SessionIdInfo {

        Cookie cookie = null;

        String urlSessionId = null;

        public void setCookie(Cookie c) {
            cookie = c;
        }

        public Cookie getCookie() {
            return cookie;
        }

        public void setUrlSessionId(String id) {
            urlSessionId = id;
        }

        public String getUrlSessionId() {
            return urlSessionId;
        }

    }

    protected SessionIdInfo getRequestedSessionIdInfo() {

        SessionIdInfo info = null;

        if (sessionManagerWrapper != null) {

            SessionManagerConfiguration config = sessionManagerWrapper
                    .getConfiguration();

            boolean sessionsEnabled = config.getSessionsEnabled();
            boolean cookiesEnabled = config.getCookiesEnabled();
            String cookieName = config.getCookieName();
            boolean urlRewriting = config.getUrlRewritingEnabled();

            if (sessionsEnabled) {
                info = new SessionIdInfo();

                if ((cookies != null) && cookiesEnabled) {
                    boolean macBrowser = false;
                    boolean firstSessionCookie = true;

                    String userAgent = getHeader("User-Agent");
                    if (userAgent != null) {
                        if ((userAgent.indexOf("Safari") != -1)
                                || (userAgent.indexOf("Mac_PowerPC") != -1)) {
                            macBrowser = true;
                        }
                    }

                    for (int i = 0; i < cookies.length; i++) {

                        if (cookies[i].getName().equals(cookieName)) {
                            if (firstSessionCookie) {
                                info.setCookie(cookies[i]);
                            }

                            if (!macBrowser) {
                                // Only the first session cookie matters for
                                // other browsers.
                                break;
                            }

                            // For Mac browsers, prefer a session cookie whose
                            // value matches an existing session ID.
                            Enumeration enum1 = sessionManagerWrapper
                                    .getSessionIds();
                            while (enum1.hasMoreElements()) {
                                String id = (String) enum1.nextElement();
                                if (id.equals(cookies[i].getValue())) {
                                    // id matches session cookie, we are done

                                    if (!firstSessionCookie) {
                                        info.setCookie(cookies[i]);
                                    }
                                    break;
                                }
                            }
                            firstSessionCookie = false;

                        }
                    }
                }

                if (((info.getCookie() == null) || (info.getCookie().getValue() == null))
                        && urlRewriting && (urlSessionId != null)) {
                    info.setUrlSessionId(urlSessionId);
                    info.setCookie(null);
                }

                if ((info.getCookie() == null)
                        && (info.getUrlSessionId() == null)) {
                    info = null;
                }
            }
        }

        return info;
    }

    /**
     * Determines the requested session ID and whether it came from a cookie
     * or from the URL.
     */
    protected void SetSessionInfo() {
        if (sessionManagerWrapper == null)
            return;

        setSessionInfo = true;

        if (applInfo.isUsingDotNetSessionManager())
            return;

        if (sessionIdInfo == null)
            sessionIdInfo = getRequestedSessionIdInfo();

        if (sessionIdInfo == null)
            return;

        Cookie c = sessionIdInfo.getCookie();
        String embeddedSessionId;

        if (c != null) {
            sessionId = c.getValue();
            requestedSessionId = sessionId;
            cookieVersion = c.getVersion();
            idFromCookie = true;
        } else if ((embeddedSessionId = sessionIdInfo.getUrlSessionId()) != null) {
            sessionId = embeddedSessionId;
            requestedSessionId = sessionId;
            idFromURL = true;
        }

    }

    /**
     * If the session object is new, update the session tracking mechanism to
     * reflect how we came to this session.
     */
    private void UpdateSessionInfo(Session session) {

        if (session.isNew()) {
            session.setNewSession(false);

            session.setSessionTrackingMechanismDetermined(true);

            if (idFromCookie) {
                session.setUsingCookies(true);
                session.setUsingUrlRewriting(false);
            } else if (idFromURL) {
                session.setUsingCookies(false);
                session.setUsingUrlRewriting(true);
            } else {
                session.setUsingCookies(false);
                session.setUsingUrlRewriting(false);
            }
        }

    }

    public String getRequestedSessionId() {

        if (!setSessionInfo)
            SetSessionInfo();

        return requestedSessionId;
    }

    /**
     * Returns true if the requested session ID (from a cookie or the URL)
     * refers to an existing session that has not been invalidated.
     */
    public boolean isRequestedSessionIdValid() {

        boolean result = false;

        if (sessionIdInfo == null) {
            sessionIdInfo = getRequestedSessionIdInfo();
        }

        if (sessionIdInfo != null) {
            String requestedId = sessionIdInfo.getCookie() == null ? null
                    : sessionIdInfo.getCookie().getValue();
            if (requestedId == null) {
                requestedId = sessionIdInfo.getUrlSessionId();
            }

            if (requestedId != null) {
                Session session = sessionManagerWrapper.getSessionById(
                        requestedId, this, true);
                result = (session != null) && (!session.isInvalidated());
            }
        }

        return result;
    }

    public boolean isRequestedSessionIdFromCookie() {

        if (!setSessionInfo)
            SetSessionInfo();

        return idFromCookie;
    }

    /**
     * Deprecated form; returns the same value as
     * isRequestedSessionIdFromURL().
     */
    public boolean isRequestedSessionIdFromUrl() {
        return isRequestedSessionIdFromURL();
    }

    public boolean isRequestedSessionIdFromURL() {

        if (!setSessionInfo)
            SetSessionInfo();

        return idFromURL;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        return getRequestDispatcher(path, false);
    }

    // The flag distinguishes user created RequestDispatcher objects from
    // those created for the JSP workhorse.
    protected RequestDispatcher getRequestDispatcher(String path, boolean allowJspWorkhorse) {
        if (applInfo == null) {
            return null;
        }
        if (!path.startsWith("/")) {
            // Change relative page to absolute page
            int pos = decodedURI.lastIndexOf('/');
            path = decodedURI.substring(contextPath.length(), pos + 1) + path;
        }

        return applInfo.getContext().getRequestDispatcher(path, this,
                allowJspWorkhorse);
    }

    public void setContextPath(String c) {
        contextPath = c;
    }

    @Override
    public String getContextPath() {
        return contextPath;
    }

    /**
     * Calculates the length of the (URL encoded) context path this request
     * received.
     */
    public int getEncodedContextPathLength() {
        int num;
        // get cx root length
        if (uri.startsWith(contextPath)) {
            return contextPath.length();
        }

        // get cx depth
        num = 1;
        int pos = 1;
        while ((pos = contextPath.indexOf('/', pos)) != -1) {
            num++;
            pos++;
        }

        // walk up as many segments of the uri
        pos = 0;
        while (num > 0 && (pos = uri.indexOf('/', pos + 1)) != -1) {
            num--;
        }

        if (pos == -1) {
            return uri.length();
        } else {
            return pos;
        }
    }

    public Principal getUserPrincipal() {
        if (AuthUser != null)
            return new ClientPrincipal(AuthUser);
        else
            return null;
    }

    @Override
    public boolean isSecure() {
        return https;
    }

    public boolean isUserInRole(String role) {
        if(applInfo == null) {return false;}

        String ruser = getRemoteUser();
        if (ruser != null) {
            SecurityUser User = (SecurityUser) ServletExec.Users.get(ruser);
            if (User != null) {
                // Check to see if there's a rolelink for this role
                if(secRoleRefs != null) {
                    SecurityRoleRef roleRef = (SecurityRoleRef)secRoleRefs.get(role);
                    if(roleRef != null) {
                        if(User.isUserInRole(roleRef.getLink(), applInfo)) {
                            return true;
                        }
                    }
                }
                if (User.isUserInRole(role, applInfo))
                    return true;
            }
        }
        return false;
    }

    public Hashtable getSecRoleRefs() { return secRoleRefs; }

    public void setSecRoleRefs(Hashtable h) { secRoleRefs = h; }

    public void setUser(String user) {
        AuthUser = user;
        remoteUser = user;
    }

    public String getUser() {
        return AuthUser;
    }

    public Enumeration getLocales() {
        String accept = getHeader("Accept-Language");

        if ((accept == null) || (accept.trim().length() == 0)) {
            Vector v = new Vector(1);
            v.addElement(Locale.getDefault());
            return v.elements();
        }

        StringTokenizer st = new StringTokenizer(accept, ",");
        Vector locales = new Vector();
        Vector quality = new Vector();
        String token;

        while (st.hasMoreTokens()) {

            token = st.nextToken().trim();
            String language;
            String country = "";
            Float qualityValue = new Float(1);

            if (token.equals("*"))
                continue; // skip * wildcards

            int dash = token.indexOf("-");
            int semicolon = token.indexOf(";");

            if (dash == -1) {
                if (semicolon == -1)
                    language = token;
                else
                    language = token.substring(0, semicolon).trim();
            } else {
                language = token.substring(0, dash).trim();
                if (semicolon == -1) {
                    country = token.substring(dash + 1);
                } else {
                    country = token.substring(dash + 1, semicolon).trim();
                }
            }

            if (semicolon != -1) {
                int equalsign = token.indexOf("=", semicolon);
                if (equalsign != -1) {
                    try {
                        qualityValue = new Float(token.substring(equalsign + 1)
                                .trim());
                    } catch (NumberFormatException e) {
                        // ignore...
                    }
                }
            }

            // insert in quality ordered vector

            int k=0;
            int size = quality.size();

            for (k = 0; k<size; k++) {

                Float temp = (Float) quality.elementAt(k);

                if (qualityValue.floatValue() > temp.floatValue()) {
                    locales.insertElementAt(new Locale(language, country), k);
                    quality.insertElementAt(qualityValue, k);
                    break;
                }
            }

            if (k == size) {
                locales.addElement(new Locale(language, country));
                quality.addElement(qualityValue);
            }

        }
        if (locales.size() == 0) {
            locales.addElement(Locale.getDefault());
        }
        return locales.elements();
    }

    public Locale getLocale() {
        return (Locale) getLocales().nextElement();
    }

    // Utility method not a standard servlet API
    // get param from URL, not post data

    public String getParamValueFromQueryString(String paramName) {

        String value = null;
        if (getQueryString() != null) {

            Decoder dec = new Decoder(getQueryString());
            NVPair nvp;
            while ((nvp = dec.getNVPair()) != null) {
                if (nvp.name.equals(paramName)) {
                    value = nvp.value;
                    break;
                }
            }
        }

        return value;
    }

    public void setCharacterEncoding(String charenc)
            throws UnsupportedEncodingException {

        // Has no effect once getReader() has been called.

        if (reader != null) {
            return;
        }

        setCharEncoding = Response.convertCharSetToCharEncoding(charenc);

        if (setCharEncoding == null) {
            throw new UnsupportedEncodingException(charenc);
        }

        // Just to check that the encoding is supported
        ("supported").getBytes(setCharEncoding);
    }

    public Map getParameterMap() {

        if (parameters == null) {
            getParameters();
        }

        HashMap temp = (HashMap) parameters.clone();

        return Collections.unmodifiableMap(temp);

    }

    @Override
    public StringBuffer getRequestURL() {
        StringBuffer url = convertRelativePathToAbsolutePath(getRequestURI());

        if (url == null) {
            url = new StringBuffer();
        }

        return url;
    }

    /**
     * Sets the server name and port from the Host header, falling back to the
     * local host and port. The local port is also stored as a request
     * attribute.
     */
    protected void setServerNameAndPort() {

        reqAttributes.put(REAL_WEB_SERVER_PORT_KEY, new Integer(localPort));

        String hostHeaderValue = getHeader("host");
        
        if(hostHeaderValue == null){
    		serverPort = localPort;
        	serverName = localHost;
    		return;
        }
        
    	int i = -1;

        // For IPv6 addresses the port separator follows the closing bracket.
        if(StringHelper.isIp6Address(hostHeaderValue)){
        	int pos_closingBracket = hostHeaderValue.lastIndexOf(']');
        	i = hostHeaderValue.indexOf(':', pos_closingBracket);
        }
        else{
        	i = hostHeaderValue.indexOf(':');
        }
        
        if (i == -1) {
        	
        	// Missing port information: use the scheme's default port
        	
            if("http".equals(getScheme())){
        		serverPort = 80;
        	} else if ("https".equals(getScheme())){
        		serverPort = 443;
        	} else {
        		serverPort = localPort;
        	}
        	
        	serverName = hostHeaderValue;  

        } else {

			try {
                serverPort = Integer.parseInt(hostHeaderValue.substring(i + 1).trim());
			} catch (Throwable t) {
					serverPort = localPort;
			}
			
			serverName = hostHeaderValue.substring(0, i);  

        }
        
    }
    
    public String getLocalAddr() {
        String localAddr = null;
        
        try {
			localAddr = InetAddress.getByName(this.localHost)
					.getHostAddress();
		} catch (Exception e) {
			   ServletExec.logException( e );			
		}
		
		return localAddr;
	}

	public String getLocalName() {
		return this.localHost;
	}

	public int getLocalPort() {
		return this.localPort;
	}
	
	public void setConnectionClose(boolean b) {
	}

	
	public int getIncludeLevel(){
		return this.includeLevel;
	}

	public void setIncludeLevel(int i) {
		this.includeLevel=i;
	}

	
	public String decryptNtlmAuth(String auth, StringBuffer username,
			StringBuffer password ){
		return this.getUserBasic(auth, username, password);
	}
	
}
