/*
 * Serves connections from the built-in web server on a pooled worker thread. A Responder is
 * created idle, given a socket with setSocket and woken with startThread. It then reads request
 * headers byte by byte and answers the SHUTDOWN and log-flush admin commands itself. Every other
 * request, with at most 49152 bytes of its body, is passed to ServletExec.ProcessRequest, and the
 * result is written back followed by an access-log line. ProcessRequest is handed the Responder
 * itself, whose public methods read the body, write output and report on the peer, the TLS session
 * and the settings. Per-request state sits in inherited fields and is cleared by reset after each
 * request, and when the connection ends the thread returns itself to ServletExecServer.threadPool
 * and waits for its next socket.
 */
package com.seldabex.servletexec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class Responder extends HttpServerRequest {

    /**
     * Fixed HTTP/1.0 status line plus headers and the terminating blank line; callers append the
     * HTML body text directly after it.
     */
    private static final String OKHdr = "HTTP/1.0 200 Ok\r\n" +
                                        "Server: " + ServletExec.SERVER_INFO + "\r\n" +
                                        "Content-type: text/html\r\n" +
                                        "\r\n";
    private static final String ForbiddenHdr = "HTTP/1.0 403 Forbidden\r\n" +
                                               "Server: " + ServletExec.SERVER_INFO + "\r\n" +
                                               "Content-type: text/html\r\n" +
                                               "\r\n";


    // valid first char of HTTP requests -
    // GET/HEAD/POST/PUT/OPTIONS/DELETE/TRACE (uppercase)
    // SHUTDOWN (uppercase)
    private static final String VALID_FIRST_CHARS = "DGHOPTlS";

    /**
     * Values of state: run switches on them, while startThread and killThread set them from
     * another thread.
     */
    public static final int RUNNING = 0;
    public static final int STOPPED = 1;
    public static final int KILL = 2;    

    private int state;

    /**
     * Upper bound in bytes on the body read by getPostArgs; the part of a longer body past this
     * limit stays unread on the stream.
     */
    private static final int kFirstPostArgs = 49152;
    private boolean closeConnection = false;
    /**
     * Status code and body byte count of the current response for the access log; "-" and 0 mean
     * not yet known and are restored by reset.
     */
    private String rspStatusCode = "-";
    private int rspBytes = 0;

    /**
     * Static, so every Responder shares one cached name: the first getHost call resolves it from
     * that socket's local address and later calls reuse it whatever socket they serve.
     */
    private static String host = null;

    private static String flushLogsUriCommand;

    static {
        flushLogsUriCommand = "/servlet/admin?FLUSHLOGS";
        flushLogsUriCommand = "/servletexec/admin?FLUSHLOGS";
    }

    public String getHost() {

        if (host == null) {
            InetAddress address = resSocket.getLocalAddress();

            if (address != null)
                host = address.getHostName();
            else
                host = "unknown";
        }
        return host;
    }        
    
    public int getPort() {

        return ServletExecServer.getSettings().getPort();
    }

    public String getServerSoftware() {

        return ServletExecServer.serverName + "/" + ServletExec.VERSION;
    }

    public boolean isSecure() {

        return ServletExecServer.getSettings().getSSL();
    }

    public void setConnectionClose(boolean close) {

        closeConnection = close;
    }
    
    /**
     * Starts the thread at once in STOPPED, so it parks in run until startThread; setSocket must
     * be called before that because processRequests reads resSocket immediately.
     */
    public Responder () {
	
	state = STOPPED;

        setName("ServletExec: Responder");
	start();
    }

    public void setSocket (Socket socket) {
		
	resSocket = socket;
    }

    /**
     * After a RUNNING pass the request state is cleared, closeConnection is reset for the next
     * socket and state is set to STOPPED before the thread is handed back to the pool.
     */
    public void run () {

        while (true) {
            switch (state) {
            case RUNNING:
                processRequests();
                reset();
                closeConnection = false;
                state = STOPPED;
                ServletExecServer.threadPool.releaseThread(this);
                break;
            case STOPPED:
                synchronized (this) {
                    // The loop re-checks state, so a startThread or killThread that ran before
                    // this thread reached wait is not lost, and an interrupt just resumes waiting.
                    while (state == STOPPED) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            continue;
                        }
                    }
                }
                break;
            case KILL:
                return;
            }
        }
    }    

    // Reads and handles the requests arriving on the socket, then closes it.
    private void processRequests() {

	byte rsp[] = null;

	try {
	    input = new BufferedInputStream(resSocket.getInputStream());
	    output = resSocket.getOutputStream();

	    // handle multiple sequential requests using HTTP/1.1 Keep Alive
	    while (!closeConnection) {
	    
		// Null means end of stream or a first byte outside VALID_FIRST_CHARS; returning lets the
		// finally block close the socket.
		String header = getHeader(input);
                
                if (header == null)
                    return;

                if (!ParseHeader(header)) {
                    // malformed request: answer 400 and close the connection
                    System.out.println("Unable to parse the request header. - The request came via the built-in web server.");
                    WriteClient("HTTP/1.1 400 Bad Request\r\nConnection: close\r\n\r\nHTTP Error 400 Bad Request".getBytes(), false);
                    return;
                }
	    
                // Shutdown is answered here and never reaches ProcessRequest; the socket and the
                // two local-address constants go to AdminServlet.allowIP to choose between the 200
                // and 403 replies, and the connection is closed either way.
                if ("SHUTDOWN".equals(getRequestMethod())) {
                    if (AdminServlet.allowIP(resSocket, Constants.LOCAL_IP_v4, Constants.LOCAL_IP_v6)) {
                        String msg = OKHdr +
                                     "ServletExec will be shutdown.";
                        output.write(msg.getBytes());
                        ServletExec.shutdown = true;
                    } else {
                        String msg = ForbiddenHdr +
                                     "Shutdown requests from " + resSocket.getInetAddress().getHostAddress() + " are not allowed.";
                        output.write(msg.getBytes());
                    }
                    closeConnection = true;
                } else if (url.startsWith(flushLogsUriCommand)) {
                    String  username = null;
                    String  password = null;
                    int     rollover = ServletExec.se_log_rollover;
                    System.out.println("Log file flushing started...");
                    int i = url.indexOf("?", 1);
                    if (i > 0) {
                        queryString = url.substring(i + 1, url.length());
                        url = url.substring(0, i);
                    }
                    Decoder dec = new Decoder(queryString);
                    NVPair nvp;
                    while ((nvp = dec.getNVPair()) != null) {
                        if (nvp.name.equalsIgnoreCase("username"))
                            username = nvp.value;
                        else if (nvp.name.equalsIgnoreCase("password"))
                            password = nvp.value;
                    }
                    // only a user in the admin role, with that user's password, may flush
                    SecurityUser admin = (username == null) ? null : (SecurityUser) ServletExec.Users.get(username);
                    // Any missing value, unknown user, user without the admin role or password
                    // mismatch produces the bare 403 header with no body.
                    if (password == null || admin == null || admin.getRoles().get(Constants.SE_ADMIN_ROLE) == null
                        || !password.equals(admin.getPassword())) {
                        // Request forbidden by license or configuration.
                        System.out.println("Request forbidden by license or configuration: " + url);
                        // Reads the body so the request is consumed before the reply is written;
                        // at most kFirstPostArgs bytes are taken.
                        getPostArgs();   // Clear Post Stream
                        rsp = ForbiddenHdr.getBytes();                                        
                    } else {
                        // Prints an end marker to standard output, then prints an empty line while
                        // se_log_rollover is briefly 0, and puts the saved value back.
                        System.out.println(">> end of file <<");
                        ServletExec.se_log_rollover = 0;
                        System.out.println("");
                        ServletExec.se_log_rollover = rollover;
                        System.out.println("Log file rollover complete.");
                        rsp = OKHdr.getBytes();
                    }
                    output.write(rsp);
                    closeConnection = true;
                } else {                                                
                    // process the request and write the response
                    rsp = ServletExec.ProcessRequest(getFirstLine(), getPostArgs(), this);
                
		    // Written with hdr false, so the whole rsp length is added to rspBytes for the access
		    // log.
		    if (rsp != null)
		        WriteClient(rsp, false);

                    // log the access
                    if (ServletExecServer.getSettings().getAccessLogsFormat() != 0)
                        logAccess();
                }

	        // Clears request state before the next keep-alive request; closeConnection may also
	        // have been set through setConnectionClose while the request was processed.
	        reset();
	    }

	} catch (java.io.IOException e) {
	} finally {
	    // Both closes run on every exit path, including parse errors and IOExceptions, which are
	    // otherwise dropped without a message.
	    if (output != null) {
		try { output.close();
		} catch (IOException e) {
		    System.err.println("Responder.run() caught an IOException 2:" + e.getMessage());
		}
	    }
	    if (resSocket != null) {
		try { resSocket.close();
		} catch (IOException e) {
		    System.err.println("Responder.run() caught an IOException 3:" + e.getMessage());
		}
	    }
	}

    }
        
    private byte[] getRedirectResponse(String url) {

	String redirectURL;

	redirectURL = "HTTP/1.1 200 OK\r\n\r\n" +
		      "<HTML><HEAD><META HTTP-EQUIV=\"refresh\" CONTENT=\"0;URL="+url+"\"></HEAD></HTML>\n\n";

	return redirectURL.getBytes();
    }

    /**
     * Collects bytes, each cast to one char, until two '\n' arrive with only '\r's between them,
     * so CRLF and bare LF endings both work. For "GET / HTTP/1.0\r\n\r\n" the first '\n' sets
     * gotCR, the following '\r' is appended without clearing it, and the second '\n' ends the
     * header, which is returned with its line endings. Any other byte clears gotCR.
     */
    protected String getHeader (InputStream input) throws IOException {
	
	boolean firstChar = true;
	boolean gotCR = false;
	int ch;
	StringBuffer buf = new StringBuffer(1024);

	while ((ch = input.read()) != -1) {

            if (firstChar) {
                if (VALID_FIRST_CHARS.indexOf(ch) == -1)
                    return null;
                firstChar = false;
            }
                                        
            switch (ch) {
            case '\r':
                // keep the pending line end state across '\r'
                buf.append((char)ch);
                continue;
            case '\n':
                if (gotCR) {
                    buf.append((char)ch);
                    return buf.toString();
                }
                gotCR = true;
                break;
            }
            if (ch != '\n')
                gotCR = false;
            buf.append((char)ch);
	}
        // End of stream came before the blank line: the partial text is printed for debugging and
        // discarded.
        if (buf.length() > 0) {
            System.out.println(ProductInfo.PRODUCT_NAME +
                                "(DEBUG): getHeader() is about to return null even though something was read from the InputStream.");
            System.out.println(ProductInfo.PRODUCT_NAME +
                                "(DEBUG): The value that was read = [" + buf.toString() + ']');
        }
	return null;
    }

    // Log the access
    public void logAccess() {

        // Builds one Common Log Format line (host or address, "-", user, [time zone], quoted
        // request line, status, byte count); format 2 appends quoted Referer and User-Agent as in
        // the combined format.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        TimeZone tz = cal.getTimeZone();
        // The raw offset in milliseconds is split into hours and minutes by truncating division:
        // +19800000 gives 5 and 30, printed +0530; -12600000 gives -3 and -30, both negated and
        // printed -0330.
        int tzHours = (tz.getRawOffset() / (60 * 60 * 1000));
        int tzMins = (tz.getRawOffset() % (60 * 60 * 1000)) / (60 * 1000);
        StringBuffer tzStr = new StringBuffer(5);

        if (tzHours < 0) {
            tzHours *= -1;
            tzMins *= -1;
            tzStr.append('-');
        } else
            tzStr.append('+');
        if (tzHours < 10)
            tzStr.append('0');
        tzStr.append(Integer.toString(tzHours));
        if (tzMins < 10)
            tzStr.append('0');
        tzStr.append(Integer.toString(tzMins));
        
        // The pattern carries the opening bracket and a trailing space; the zone string and ']'
        // are appended after it.
        SimpleDateFormat commonLogFormat =
           new SimpleDateFormat("[dd/MMM/yyyy:HH:mm:ss ", Locale.ENGLISH);        
        StringBuffer logEntry = new StringBuffer(256);

        if (ServletExecServer.getSettings().getAccessLogsResolveHosts())
            logEntry.append(getRequestRemoteHost());
        else
            logEntry.append(getRequestRemoteAddr());
        logEntry.append(" - ");
        String remoteUser = getRemoteUser();
        if (remoteUser != null)
            logEntry.append(remoteUser);
        else
            logEntry.append('-');
        logEntry.append(' ');
        logEntry.append(commonLogFormat.format(cal.getTime()));
        logEntry.append(tzStr);
        logEntry.append(']');                
        logEntry.append(" \"");
        logEntry.append(getRequestMethod());
        logEntry.append(' ');
        logEntry.append(url);
        logEntry.append(' ');
        logEntry.append(getRequestProtocol());
        logEntry.append("\" ");
        logEntry.append(rspStatusCode);
        logEntry.append(' ');
        // A count of zero is printed as '-', as the log format does for an empty body.
        if (rspBytes == 0)
            logEntry.append('-');
        else
            logEntry.append(rspBytes);
        if (ServletExecServer.getSettings().getAccessLogsFormat() == 2) {
            String headerValue = getRequestHeader("Referer");
            if (headerValue != null) {
                logEntry.append(" \"");
                logEntry.append(headerValue);
                logEntry.append('"');
            } else
                logEntry.append(" -");
            headerValue = getRequestHeader("User-Agent");
            if (headerValue != null) {
                logEntry.append(" \"");
                logEntry.append(headerValue);
                logEntry.append('"');
            } else
                logEntry.append(" -");
        }
        
        // write the access log
        ServletExecServer.getAccessLogger().AccessLog(logEntry.toString());
    }

    /**
     * Decodes the Base64 credentials after the first space of the Authorization header and returns
     * the text before the first ':'. Returns null if the header is missing, has no space, or the
     * decoded text has no ':' after its first character.
     */
    public String getRemoteUser() {

        String auth = getRequestHeader("Authorization");

        if (auth == null)
            return null;

        int pos = auth.indexOf(' ');
        if (pos == -1)
            return null;

        auth = auth.substring(pos + 1);

        StringBuffer authStr = new StringBuffer(auth);
        StringBuffer authStr2 = new StringBuffer();

        // Maps each Base64 character in place to its 6-bit value: 'A'-'Z' to 0-25, 'a'-'z' to
        // 26-51, '0'-'9' to 52-61, '+' to 62 and '/' to 63; '=' padding is left as it is.
        for (int i = 0; i < authStr.length(); i++) {
            if ((authStr.charAt(i) >= 'A') && (authStr.charAt(i) <= 'Z'))
                authStr.setCharAt(i, (char)(authStr.charAt(i) - 65));
            else if ((authStr.charAt(i) >= 'a') && (authStr.charAt(i) <= 'z'))
                authStr.setCharAt(i, (char)(authStr.charAt(i) - 71));
            else if ((authStr.charAt(i) >= '0') && (authStr.charAt(i) <= '9'))
                authStr.setCharAt(i, (char)(authStr.charAt(i) + 4));
            else if (authStr.charAt(i) == '+')
                authStr.setCharAt(i, (char)62);
            else if (authStr.charAt(i) == '/')
                authStr.setCharAt(i, (char)63);
        }
        
        char temp = 0;

        // Each group of four 6-bit values yields up to three bytes; "dXNlcjpwdw==" decodes to
        // "user:pw", so the method returns "user". In the last group the second or third byte is
        // skipped where the undecoded header text has '=' at that position.
        for (int i = 0; i < authStr.length(); i += 4) {
            for (int j = 0; j < 3; j++) {
                if (j == 0) {
                    temp = (char)((authStr.charAt(i) << 2) & 255);
                    temp += (authStr.charAt(i + 1) >>> 4);
                    authStr2.append(temp);
                } else if (j == 1) {
                    if ((i < authStr.length() - 4) || (auth.charAt(i + 2) != '=')) {
                        temp = (char)((authStr.charAt(i + 1) << 4) & 255);
                        temp += (authStr.charAt(i + 2) >>> 2);
                        authStr2.append(temp);
                    }
                } else if (j == 2) {
                    if ((i < authStr.length() - 4) || (auth.charAt(i + 3) != '=')) {
                        temp = (char)((authStr.charAt(i + 2) << 6) & 255);
                        temp += authStr.charAt(i + 3);
                        authStr2.append(temp);
                    }
                }
            }
        }

        String decoded = authStr2.toString();
        pos = decoded.indexOf(':');
        
        if (pos > 0)
            return decoded.substring(0, pos);

        return null;
    }

    /**
     * Also clears the cached remote address, host and port, so the next request on this thread
     * looks them up again.
     */
    public void reset() {

        super.reset();
        // reset thread name
        setName("ServletExec: Responder");
        // reset access log variables        
        rspStatusCode = "-";
        rspBytes = 0;
        // reset remote adress/host and port
        remoteAddr = null;
        remoteHost = null;
        remotePort = -1;        
    }    
        
    /**
     * Returns null when there is no body; otherwise an array of min(contentLength, kFirstPostArgs)
     * bytes filled by ReadClient, e.g. contentLength 60000 gives 49152 bytes.
     */
    private byte[] getPostArgs () throws IOException {

	if (contentLength <= 0)
	    return null;

	int len;

	if (contentLength > kFirstPostArgs)
	    len = kFirstPostArgs;
	else
	    len = contentLength;

	byte postargs[] = new byte[len];

	ReadClient(postargs);

	return postargs;
    }

    /**
     * ProcessRequest receives "METHOD url " with a trailing space and no protocol, e.g. "GET
     * /index.html ".
     */
    private String getFirstLine () {

	StringBuffer line = new StringBuffer(1024);

        line.append(getRequestMethod() + " " + url + " ");
	
	return line.toString();
    }

    /**
     * Returns the bytes read and adds them to bytesRead without reading past contentLength: with
     * contentLength 100 and 40 already read, a 4096-byte buffer gets at most 60. Returns 0 once
     * the body is used up and on any exception or Error.
     */
    public int ReadClient (byte buffer[]) {

	try {
	    // Read until the buffer is full, the content length is reached
	    // or the stream ends.

	    int num = 0;
	    int left = buffer.length;

	    if (bytesRead + left > contentLength)
		left = (contentLength - bytesRead);
	    int total = left;

	    while (left > 0) {
		num = input.read(buffer, total - left, left);
		if (num == -1)
		    break;
		left -= num;
	    }

	    bytesRead += total - left;

	    return total - left;

	} catch (Exception re) {
	} catch (Error re) {}

	return 0;
    }

    /**
     * With hdr true the buffer is treated as a status line and its second space-delimited token
     * becomes rspStatusCode, e.g. "HTTP/1.1 404 Not Found" gives "404"; without a second space the
     * code is left unchanged. Otherwise the buffer length is added to rspBytes. Returns 1 after
     * writing and -1 if anything is thrown.
     */
    public int WriteClient(byte buffer[], boolean hdr) {

	try {
            // capture response code for access logger
            if (hdr) {
                int i = 0;
                while (i < buffer.length && buffer[i] != ' ') i++;
                i++;
                int j = i;
                while (j < buffer.length && buffer[j] != ' ') j++;
                if (j < buffer.length)
                    rspStatusCode = new String(buffer, i, j - i);
            } else {
                rspBytes += buffer.length;
            }
            output.write(buffer);
            return 1;

	} catch (Exception e) {
	} catch (Error e) {}

	return -1;
    }

    /**
     * Address, host and port are cached for the current request and cleared by reset; "unknown" is
     * used when the socket reports no remote address.
     */
    public String getRequestRemoteAddr () {

	if (remoteAddr == null) {
            InetAddress remote = resSocket.getInetAddress();
	
            if (remote != null)
                remoteAddr = remote.getHostAddress();
            else
                remoteAddr = "unknown";
        }
	return remoteAddr;
    }

    /**
     * getHostName may perform a reverse lookup; logAccess calls this only when
     * AccessLogsResolveHosts is set.
     */
    public String getRequestRemoteHost () {

	if (remoteHost == null) {
            InetAddress remote = resSocket.getInetAddress();
	
            if (remote != null)
                remoteHost = remote.getHostName();
            else
                remoteHost = "unknown";
        }
	return remoteHost;
    }

    public int getRequestRemotePort() {

	if (remotePort == -1)
            remotePort = resSocket.getPort();
	return remotePort;
    }

    public String getClientCertificate () {
	return "";
    }

    /**
     * Works through reflection; when resSocket is not an SSLSocket, or any step throws, the result
     * is an empty string.
     */
    public String getCipherSuite () {
	try {
	    java.lang.Class clazz = java.lang.Class.forName("javax.net.ssl.SSLSocket");
	    java.lang.reflect.Method method = clazz.getMethod("getSession", (java.lang.Class[])null);
	    Object sslSession = method.invoke(resSocket, (java.lang.Object[])null);
	    clazz = java.lang.Class.forName("javax.net.ssl.SSLSession");
	    method = clazz.getMethod("getCipherSuite", (java.lang.Class[])null);
	    Object cipherSuite = method.invoke(sslSession,(java.lang.Object[])null); 
	    if (cipherSuite == null)
		return "";
	    return (String)cipherSuite;
	} catch (Throwable t) {
	    return "";
	}        
    }

    /*
    SSL Cipher Suite Key Bits
    SSL_NULL_WITH_NULL 0
    SSL_RSA_WITH_NULL 0
    SSL_RSA_WITH_RC2_CBC_40 40
    SSL_RSA_WITH_RC4_40 40
    SSL_RSA_WITH_DES40_CBC 40
    SSL_RSA_WITH_IDEA_CBC 128
    SSL_RSA_WITH_RC4_128 128
    SSL_RSA_WITH_AES_128 128
    SSL_RSA_WITH_3DES_EDE_CBC 168
    SSL_DSA_WITH_DES_CBC 56 SSL_DSA_WITH_3DES_EDE_CBC 168
    */

    public Integer getKeySize() {
        // Matches cipher-suite name fragments with underscores on both sides:
        // "TLS_RSA_WITH_AES_128_CBC_SHA" gives 128, while an empty name (no TLS) or an unlisted
        // cipher such as AES_256 gives null.
        String cipherSuite = getCipherSuite();
        if (cipherSuite.indexOf("_WITH_NULL_") != -1)
            return new Integer(0);
        else if ((cipherSuite.indexOf("_WITH_RC2_CBC_40_") != -1) ||
                 (cipherSuite.indexOf("_WITH_RC4_40_") != -1) ||
                 (cipherSuite.indexOf("_WITH_DES40_CBC_") != -1))
            return new Integer(40);
        else if (cipherSuite.indexOf("_WITH_DES_CBC_") != -1)
            return new Integer(56);
        else if ((cipherSuite.indexOf("_WITH_IDEA_CBC_") != -1) ||
                 (cipherSuite.indexOf("_WITH_RC4_128_") != -1) ||
                 (cipherSuite.indexOf("_WITH_AES_128_") != -1))
            return new Integer(128);
        else if (cipherSuite.indexOf("_WITH_3DES_EDE_CBC_") != -1)
            return new Integer(168);
        else
            return null;
    }
        
    /**
     * Returns null on any failure, such as a plain socket or a peer that sent no certificate.
     */
    public X509Certificate[] getX509ClientCertificates() {
	try {
	    java.lang.Class clazz = java.lang.Class.forName("javax.net.ssl.SSLSocket");
	    java.lang.reflect.Method method = clazz.getMethod("getSession", (java.lang.Class[])null);
	    Object sslSession = method.invoke(resSocket, (java.lang.Object[])null);
	    clazz = java.lang.Class.forName("javax.net.ssl.SSLSession");
	    method = clazz.getMethod("getPeerCertificates", (java.lang.Class[])null);
	    return (X509Certificate[])method.invoke(sslSession, (java.lang.Object[])null);
	} catch (Throwable t) {
            return null;
	}
    }

    /**
     * Sets the state before notifying under the monitor, so the loop in run sees RUNNING and
     * leaves wait.
     */
    public void startThread() {
	state = RUNNING;  
		
	synchronized(this) {
	    notify();
	}
    }

    /**
     * Wakes a waiting thread so that the next pass of run sees KILL and returns.
     */
    public void killThread() {
	state = KILL;  
		
	synchronized(this) {
	    notify();
	}
    }

    /**
     * Returns a fresh idle Responder with its own started thread, not a copy of this one's state.
     */
    public Object clone() {

	return new Responder();
    }
    
}
