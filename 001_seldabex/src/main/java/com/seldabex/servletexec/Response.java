/*
 * Builds the HTTP response for one request: it collects status, headers, cookies, content type and
 * character set, turns them into the header block that getResponseHeader returns once, and sends
 * body bytes through a JSOutputStream with an optional character writer layered on top. While the
 * request is inside an include, the setters that change headers do nothing, and several of them
 * also do nothing once the output is committed. The character set can change through
 * setContentType, setCharacterEncoding or setLocale until getWriter fixes it; getWriter then maps
 * the name to a Java encoding using properties loaded when the class initializes. An error status
 * can be forwarded to an application error page, and URL encoding inserts the session id when the
 * session is tracked by URL rewriting and the target maps to this application.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.session.Session;
import com.seldabex.servletexec.session.SessionManagerConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Headers live in three parallel lists and cookies in a fourth list, and only getResponseHeader
 * reads them. After its first call it returns null, so anything added later is never written to
 * the client.
 */
public final class Response implements HttpServletResponse {
    private static final String iso8859 = "iso-8859-";
    /**
     * Case-insensitive prefixes that convertCharSetToCharEncoding tries when a charset name has no
     * entry in charencode. Their lengths, 8 and 6, are the offsets that method passes to
     * substring.
     */
    private static final String windows = "Windows-";
    private static final String mac = "x-mac-";
    /**
     * Character set reported by getCharacterEncoding and used by getWriter when no content type,
     * encoding or locale has changed it.
     */
    private static final String DEFAULT_CHARSET = "iso-8859-1";
    /**
     * Classpath resource that maps locale strings such as "en_US", or bare languages such as "en",
     * to charset names; convertLocaleToCharset reads it.
     */
    public static final String LANGUAGE_PREF=
        "com/seldabex/servletexec/MapCharset.properties";

    private static Properties langmap = null;

    /**
     * Classpath resource that maps upper-cased charset names to Java encoding names, read by
     * convertCharSetToCharEncoding.
     */
    public static final String JAVA_ENCODE="com/seldabex/servletexec/Encode.properties";

    private static Properties charencode = null;

    static {

        //-- Language preferences
        if (langmap == null) {
            // The Properties object is created before loading, so when loading fails the exception
            // is only logged. The map then stays non-null but empty, and every lookup misses and
            // uses its fallback.
            langmap = new Properties();
            InputStream stream = null;
            try {
                // getSystemResourceAsStream returns null for a missing resource, and load then
                // throws; the catch below logs that, and the stream is never closed on that path.
                stream = ClassLoader.getSystemResourceAsStream(LANGUAGE_PREF);
                langmap.load(stream);
                stream.close();
            } catch (Throwable t) {
                ServletExec.logException(t);
            }
        }
        
        //-- Encoding
        if (charencode == null) {
            charencode = new Properties();
            InputStream stream = null;
            try {
                stream = ClassLoader.getSystemResourceAsStream(JAVA_ENCODE);
                charencode.load(stream);
                stream.close();
            } catch (Throwable t) {
                ServletExec.logException(t);
            }
        }
    }
    
    /**
     * Byte stream that holds the body. getOutputStream returns it directly, and getWriter wraps
     * it, so both paths write into the same buffer.
     */
    private JSOutputStream output;
    /**
     * Non-null from getWriter until closeWriter or closeWriterForSSI. While it is set,
     * getOutputStream throws and the character set can no longer change.
     */
    private PrintWriter outputWriter = null;
    private Request request;

    public Request getRequest() {
        return request;
    }
    
    /**
     * Set by the first getResponseHeader call. It keeps the header from being built twice and
     * tells sendStackTrace that it is too late to replace the page.
     */
    private boolean sentHeader = false;
    
    /**
     * The string form is what goes into the Content-Length header. The int form stays -1 until a
     * length is set and is returned by getContentLength.
     */
    private String contentLength = null;
    private int contentLen = -1;
    private String contentType = null;
    private String charset = DEFAULT_CHARSET;
    private Locale locale = null;
    
    /**
     * Stays null until setStatus runs. getResponseHeader treats null as 200 OK and fills in both
     * fields.
     */
    private String statusCode = null;
    private int status = HttpServletResponse.SC_OK;
    private String statusMsg = "";

    /**
     * Index i in all three lists describes one header; every add and remove touches all three so
     * they stay aligned. The lower-cased copy serves the case-insensitive lookups.
     */
    private ArrayList headerNames = new ArrayList();
    private ArrayList lowerHeaderNames = new ArrayList();
    private ArrayList headerValues = new ArrayList();

    // Cookies to send with the response
    private ArrayList cookies = new ArrayList();
    
    /**
     * Makes close run its work only once.
     */
    private boolean closed = false;
    
    /**
     * Filled only by InitStatusMsgs. Until that runs, setStatus(int) finds no text and uses an
     * empty message.
     */
    private static HashMap statMsgs = new HashMap();
    
    /**
     * When this is null, setStatus forwards to no error page and encodeURL skips the .NET session
     * manager check.
     */
    private ApplicationInfo applInfo = null; 

    /**
     * Records that setContentType supplied a charset, so a later setLocale leaves the charset
     * alone.
     */
    private boolean setContentTypeSetCharSet = false;
    
    public void setApplicationInfo (ApplicationInfo i) {
        applInfo = i;
    }
    
    public ApplicationInfo getApplicationInfo () {
        return applInfo;
    }
    
    /**
     * The pb value is passed straight to JSOutputStream, and the request is kept for protocol,
     * include-level, session and URI lookups.
     */
    public Response (long pb, Request req, ServerHostInfo serverHostInfo) {
        output = new JSOutputStream(pb, this);
        request = req;
    }
    
    /**
     * The writer is flushed first, so characters it still holds are encoded into the stream before
     * the stream itself flushes.
     */
    public void flush () throws IOException {
        if(outputWriter != null) {
            outputWriter.flush();
        }
        output.flush();
    }
    
    /**
     * The writer is closed before the stream, so its pending characters reach the stream first.
     * Later calls do nothing.
     */
    public void close() throws IOException {
        if(closed == false) {
            closeWriter();
            output.close();
            closed = true;
        }
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    /**
     * Clears the field after closing, so getOutputStream works again and getWriter would build a
     * new writer.
     */
    public void closeWriter() throws IOException {
        if(outputWriter != null) {
            outputWriter.close();
            outputWriter = null;
        }
    }

    /*
     * Used for SSI: flushes and drops any writer, then re-opens
     * the output.
     */
    public void closeWriterForSSI() throws IOException {
        if (outputWriter != null) {
            outputWriter.flush();
            // The writer is only dropped, not closed, so the underlying stream stays usable for
            // the output.open call that follows.
            outputWriter = null;
        }
        output.open();
    }
   
    public String getStatus () {
        return statusCode;
    }
    
    public String getStatusMsg () {
        return statusMsg;
    }
    
    /**
     * Static table shared by every response; it must run before setStatus(int) can supply reason
     * phrases such as "Not found" for 404.
     */
    public static void InitStatusMsgs () {
        statMsgs.put(new Integer(100),"Continue");
        statMsgs.put(new Integer(101),"Switching Protocols");
        statMsgs.put(new Integer(200),"OK");
        statMsgs.put(new Integer(201),"Created");
        statMsgs.put(new Integer(202),"Accepted");
        statMsgs.put(new Integer(203),"Non-authoritative Information");
        statMsgs.put(new Integer(204),"No content");
        statMsgs.put(new Integer(205),"Reset content");
        statMsgs.put(new Integer(206),"Partial content");
        statMsgs.put(new Integer(300),"Multiple choices");
        statMsgs.put(new Integer(301),"Moved permanently");
        statMsgs.put(new Integer(302),"Moved temporarily");
        statMsgs.put(new Integer(303),"See other");
        statMsgs.put(new Integer(304),"Not modified");
        statMsgs.put(new Integer(305),"Use proxy");
        statMsgs.put(new Integer(400),"Bad request");
        statMsgs.put(new Integer(401),"Unauthorized");
        statMsgs.put(new Integer(402),"Payment Required");
        statMsgs.put(new Integer(403),"Forbidden");
        statMsgs.put(new Integer(404),"Not found");
        statMsgs.put(new Integer(405),"Method Not Allowed");
        statMsgs.put(new Integer(406),"Not acceptable");
        statMsgs.put(new Integer(407),"Proxy authentication required");
        statMsgs.put(new Integer(408),"Request timeout");
        statMsgs.put(new Integer(409),"Conflict");
        statMsgs.put(new Integer(410),"Gone");
        statMsgs.put(new Integer(411),"Length required");
        statMsgs.put(new Integer(412),"Precondition failed");
        statMsgs.put(new Integer(413),"Request entity too large");
        statMsgs.put(new Integer(414),"Request URI too long");
        statMsgs.put(new Integer(415),"Unsupported media type");
        statMsgs.put(new Integer(500),"Internal server error");
        statMsgs.put(new Integer(501),"Not implemented");
        statMsgs.put(new Integer(502),"Bad gateway");
        statMsgs.put(new Integer(503),"Service unavailable");
        statMsgs.put(new Integer(504),"Gateway timeout");
        statMsgs.put(new Integer(505),"HTTP version not supported");
    }
    
    /**
     * Builds the full header block in a fixed order: status line, X-Powered-By, Date and Server,
     * Content-Type, Content-Length, the application's headers in insertion order, cookies,
     * optional Connection close, and a blank line. Only the first call builds anything; every
     * later call returns null.
     */
    public String getResponseHeader () {
        if (sentHeader) {
            return null;
        }
        sentHeader = true;
        
        StringBuffer hdr = new StringBuffer(256);
        
        // When no status was set, 200 OK is written and recorded, so getStatus returns "200" from
        // then on.
        if (statusCode == null) {
            hdr.append("HTTP/1.1 200 OK\r\n");
            statusCode = new String(""+HttpServletResponse.SC_OK);
            statusMsg = new String("OK");
        } else {
            hdr.append("HTTP/1.1" 
                + " " + statusCode
                + " " + statusMsg + "\r\n");
        }
        
        if (ServletExec.xPoweredBy) {
            hdr.append("X-Powered-By: " 
                + ServletExec.X_POWERED_BY
                + "\r\n");
        }
        
        // Date and Server headers are added here only for some server types
        if (ServletExec.context.getServerType() != 0
         && ServletExec.context.getServerType() != 2
         && (ServletExec.context.getServerType() != 5
         || (ServletExec.context.getServerSubType() != 0
         && ServletExec.context.getServerSubType() != 1)))
        {
           
           // The outer condition lets Date and Server through for every server type except 0 and
           // 2, and for type 5 only when its subtype is neither 0 nor 1. Each header is generated
           // only if the application has not added one under that name.
           if (!lowerHeaderNames.contains("date")) {
                
               Calendar cal = Calendar.getInstance(Locale.ENGLISH);

               // Shift the local time to GMT.
               TimeZone zone = cal.getTimeZone();
               // The calendar is moved back by the zone offset so that the formatter, which works
               // in the default zone, prints GMT wall time. For example, 14:00 at UTC+2 becomes
               // 12:00 and is printed as "12:00:00 GMT".
               int offset = zone.getOffset(cal.get(Calendar.ERA),
                                           cal.get(Calendar.YEAR),
                                           cal.get(Calendar.MONTH),
                                           cal.get(Calendar.DAY_OF_MONTH),
                                           cal.get(Calendar.DAY_OF_WEEK),
                                           cal.get(Calendar.MILLISECOND));
               cal.add(Calendar.MILLISECOND,-offset);
               
               // English locale keeps day and month names like "Sat" and "Apr" whatever the
               // platform locale is.
               SimpleDateFormat rfc1123Format = new SimpleDateFormat(
                  "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH); 
               hdr.append("Date: " + rfc1123Format.format(cal.getTime())
                  + "\r\n");
           }

           // Server text comes from the global ServletExec context, not from this response.
           if (!lowerHeaderNames.contains("server")) {
               hdr.append("Server: " 
                   + ServletExec.context.getServerInfo()
                   + "\r\n");
           }
        }

        // If the application set Content-Type as an ordinary header, that header wins and the
        // field value is not written, so the name never appears twice.
        if (contentType != null && 
            !lowerHeaderNames.contains("content-type")) {
            hdr.append("Content-Type: " + unfoldHeaderValue(contentType) 
                + "\r\n");
        }

        // setHeader("Content-Length", ...) also fills contentLength; this check keeps that value
        // from being written a second time.
        if (contentLength != null
         && !lowerHeaderNames.contains("content-length")) {
            hdr.append("Content-Length: " + contentLength 
                + "\r\n");
        }

        // The application's headers are written in the order they were added, including repeats
        // from addHeader, each with folded lines joined.
        int size = headerNames.size();
        for (int i=0; i<size; i++) {
            String headerName = (String) headerNames.get(i);
            String headerValue = (String) headerValues.get(i);

            hdr.append(headerName + ": " + unfoldHeaderValue(headerValue) 
                + "\r\n");

        }  
        
        // The session cookie is added to the cookie list just before the list is written; the
        // sentHeader guard above means it is added at most once.
        AddSessionCookie();
        AppendCookies(hdr);
        
        // When automatic close is enabled and closeConnection says yes, the request is marked for
        // closing even when no header is written, as for HTTP/1.0 or when the application set its
        // own Connection header.
        boolean autoConnectionClose = ServletExec.autoConnectionClose;
        if (autoConnectionClose && closeConnection()) {
           request.setConnectionClose(true);

           // "Connection: close" is required for HTTP/1.1 and
           // is optional for HTTP/1.0.  If the HTTP version
           // is 1.0, don't set the connection header even if
           // autoConnectionClose is true.
           if (!lowerHeaderNames.contains("connection") 
               && !request.getProtocol().equals("HTTP/1.0")) {
              hdr.append("Connection: close\r\n");
           }
        }
        
        // The empty line ends the header block; body bytes follow it.
        hdr.append("\r\n");
        
        return hdr.toString();
    }

    /**
     * Joins folded header lines: CRLF followed by a tab or space becomes one space. For example
     * "a\r\n b" gives "a b", while "a\r\nb" is copied unchanged. A null value gives an empty
     * string.
     */
    private static String unfoldHeaderValue (String value) {
        int valLen = 0;
        if (value != null)
            valLen = value.length();

        StringBuffer unfoldedValue = new StringBuffer(valLen);
        int lastPos = 0;
        int pos = 0;
        // see if there is a line folding in the value
        while (lastPos < valLen
               && (pos = value.indexOf("\r\n", lastPos)) != -1) {
            // if "\r\n" is at end of string, assume it's there for a reason
            if ((pos + 2) >= valLen) {
                // A CRLF in the last two characters ends the scan, and the copy below keeps it as
                // it is.
                pos = -1;
                break;
            }
            char c = value.charAt(pos + 2);
            if (c == '\t' || c == ' ') {
                // unfold the value, conforms to RFC2616 section 2.2
                unfoldedValue.append(value.substring(lastPos, pos));
                unfoldedValue.append(' ');
                // Skipping pos + 3 drops only the one whitespace character after the CRLF; any
                // further spaces are copied.
                lastPos = (pos + 3);
            } else {
                 // A CRLF without following whitespace is copied as it is, and scanning resumes
                 // just after it.
                 unfoldedValue.append(value.substring(lastPos, pos + 2));
                 lastPos = (pos + 2);
            }
        } // while
        if (lastPos < valLen) {
            unfoldedValue.append(value.substring(lastPos));
        }
        return unfoldedValue.toString();
    }

    /**
     * Decides whether the connection must close after this response. An explicit Connection
     * header, HTTP/1.0 or a client "Connection: close" returns true first. Bodiless responses
     * (HEAD, 204, 304, 1xx) return false. Otherwise the connection closes only when no length is
     * known and the response is not chunked.
     */
    public boolean closeConnection() {
       // An explicit Connection header in the response, or an HTTP/1.0
       // request, means the connection is closed.
       if (lowerHeaderNames.contains("connection")
           || request.getProtocol().equals("HTTP/1.0"))
          return true;               

       String value;

       // Close the connection if the client asked for it.
       if ((value = request.getHeader("Connection")) 
           != null && value.equalsIgnoreCase("close"))
          return true;               

       // Responses without a body do not need the connection closed.
       if (request.getMethod().equals("HEAD") || status == SC_NO_CONTENT
           || status == SC_NOT_MODIFIED || (status >= 100 && status <= 199))
         return false;

       // Only the first Transfer-Encoding header is checked; when there is none, an empty value
       // makes the chunked test fail.
       int i = lowerHeaderNames.indexOf("transfer-encoding");
       if (i == -1)
          value = "";
       else
          value = (String) headerValues.get(i);

       // Do not close the connection if the Transfer-Encoding
       // is chunked.  The client can tell when the connection ends.
       if (contentLength == null && 
            !lowerHeaderNames.contains("content-length") && 
            !value.equalsIgnoreCase("chunked"))
          return true;

       // No other conditions apply so do not close connection.
       return false;
    }

    /**
     * Returns -1 until a length has been set through setContentLength, setIntHeader or a numeric
     * setHeader value.
     */
    public int getContentLength () {
        return contentLen;
    }
    
    /**
     * The stream and the writer exclude each other: once getWriter has run, this throws
     * IllegalStateException instead of handing out the raw stream.
     */
    public ServletOutputStream getOutputStream() throws IOException {
        if(outputWriter == null) {
            return output;
        } else {
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_WRITER_ALREADY_CALLED"));
        }
    }
 
    public boolean canGetOutputStream () {
        if(outputWriter == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ignored inside an include, so an included resource cannot change the length of the page that
     * includes it.
     */
    public void setContentLength (int len) {
        if (request.getIncludeLevel() > 0) {
           return;
        }
        contentLength = String.valueOf(len);
        contentLen = len;
    }
    
    /**
     * Ignored inside an include or after commit. The type itself can still change after getWriter,
     * but its charset then no longer affects encoding, because the writer already exists.
     */
    public void setContentType (String type) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        // Do not allow the content type to be set if the
        // response is committed.
        if (isCommitted()) {
            return;
        }


        //-- set the content type
        contentType = type;
        
        //-- Take the char set from the content type only before getWriter has been called
        if (outputWriter == null) 
        {
           // For example, "text/html; charset=UTF-8" sets charset to "UTF-8" and raises the flag
           // that makes setLocale leave it alone; a type without a charset keeps the current one.
           String temp = getCharSetFromContentType(contentType);
           if (temp != null){
              charset = temp;
              setContentTypeSetCharSet = true;
           }
        }
    }

    /**
     * Also answers true for Content-Type and Content-Length when they were set through their own
     * setters, since those values are kept outside the header lists.
     */
    public boolean containsHeader (String name) {

        if (lowerHeaderNames.contains(name.toLowerCase())) {
            return true;
        } else if (name.equalsIgnoreCase("Content-Type") 
                    && contentType != null) {
            return true;
        } else if (name.equalsIgnoreCase("Content-Length") 
                    && contentLength != null) {
            return true;
        } else {
            return false;   
        }
        
    }

    /**
     * Records the status and, when the application maps this code to an error page, forwards there
     * at once. Ignored inside an include.
     */
    public void setStatus (int sc, String sm) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        // Ignore a status code that is already being handled as an error
        Integer problemCode = (Integer)
             request.getAttribute("javax.servlet.error.status_code");
        // A code equal to the error status already recorded on the request is dropped, so the
        // error page forward cannot start again with the same code.
        if (problemCode != null 
             && problemCode.intValue() == sc)
        {
            return;
        }

        status = sc;
        statusCode = String.valueOf(sc);
        statusMsg = sm;

        if (applInfo == null)
           return;
        // errorCode and errorPageForCodeInternal are read at the same index, so position i gives
        // the page for code sc.
        int i = applInfo.errorCode.indexOf(Integer.toString(sc));
        if (i == -1)
           return;
        String location = (String) applInfo.errorPageForCodeInternal.elementAt(i);
        RequestDispatcher rd = applInfo.getContext().getRequestDispatcher(location, request);

        if (rd != null)
        {
            // Error attributes go on the unwrapped request, and the forward uses the unwrapped
            // objects, so the page sees them even when a filter wrapped either one.
            Request origRequest =
                (Request) SERequestDispatcher.getWrappedRequest(request);
            Response origResponse =
                (Response) SERequestDispatcher.getWrappedResponse(this);

            origRequest.setAttribute("javax.servlet.error.request_uri",
                origRequest.getRequestURI());
            origRequest.setAttribute("javax.servlet.error.status_code",
                new Integer(sc));
            origRequest.setAttribute("javax.servlet.error.message", sm);

            // The application's class loader is installed for the forward, and the finally block
            // restores the previous one only if it was actually read.
            ClassLoader prevcl = null;
            boolean gotPrevcl = false;
            try {
               prevcl = Thread.currentThread().getContextClassLoader();
               gotPrevcl = true;
               Thread.currentThread().setContextClassLoader
                  (applInfo.getContext().getApplClassLoader());
               ((SERequestDispatcher)rd).internalForwardForErrorHandlingMechanism(
                  origRequest, origResponse);
               // The response is closed after the error page has run, so nothing written later is
               // sent; an exception logs and returns without closing.
               close();
            } catch (ServletException se) {
               ServletExec.logException(se);
               return;
            }
            catch (IOException ioe) {
               ServletExec.logException(ioe);
               return;
            } finally {
               if (gotPrevcl) {
                  Thread.currentThread().setContextClassLoader(prevcl);
               }
            }
        } // if (rd != null)
        return;
    }
 
     /**
      * Looks up the reason phrase filled by InitStatusMsgs and falls back to an empty message for
      * unknown codes.
      */
     public void setStatus (int sc) {
        String sm = (String) statMsgs.get(new Integer(sc));
        if (sm == null)
           setStatus(sc, "");
        else
           setStatus(sc, sm);
     }
    
    /**
     * After commit this throws instead of changing the status. Otherwise it sets the status,
     * writes a one-line plain text body such as "The following error occurred:  404 - x" and
     * closes the response.
     */
    public void sendError (int sc, String msg) throws IOException {
        //-- Can't sendError after the output has started
        if (isCommitted()) {
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_SEND_ERROR_FAILED"));
        }
        
        setStatus(sc, msg);

        output.print("The following error occurred:  "
                       + statusCode + " - " + statusMsg);
        close();
    }

    /**
     * Same as sendError(int, String), but the message comes from the status table.
     */
    public void sendError (int sc) throws IOException {
        //-- Can't sendError after the output has started
        if (isCommitted()) {
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_SEND_ERROR_FAILED"));
        }
        
        setStatus(sc);

        output.print("The following error occurred:  "
                       + statusCode + " - " + statusMsg);
        close();
    }
  
    /**
     * Small HTML page sent with a redirect. The location is escaped both in the href attribute and
     * in the link text.
     */
    private String getRedirectResponseBody(String location){
       StringBuffer buf = new StringBuffer(1000);
       buf.append("<html><head><title>");
       buf.append("Redirection");
       buf.append("</title></head><body>");
       String escaped = escapeHtml(location);
       buf.append("The document has been moved to <a href='");
       buf.append(escaped).append("'>");
       buf.append(escaped).append("</a>");
       buf.append("</body></html>");

       return buf.toString();
    }

    /**
     * Replaces the five HTML special characters, including both quote kinds, so the text is safe
     * inside markup and inside single- or double-quoted attributes.
     */
    private static String escapeHtml(String s) {
       StringBuffer buf = new StringBuffer(s.length() + 16);
       for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          switch (c) {
             case '&': buf.append("&amp;"); break;
             case '<': buf.append("&lt;"); break;
             case '>': buf.append("&gt;"); break;
             case '"': buf.append("&quot;"); break;
             case '\'': buf.append("&#39;"); break;
             default: buf.append(c);
          }
       }
       return buf.toString();
    }

    /**
     * Percent-encodes CR and LF, so a redirect location stays on the single Location header line.
     */
    private static String encodeLineBreaks(String s) {
       StringBuffer buf = new StringBuffer(s.length());
       for (int i = 0; i < s.length(); i++) {
          char c = s.charAt(i);
          if (c == '\r') {
             buf.append("%0D");
          } else if (c == '\n') {
             buf.append("%0A");
          } else {
             buf.append(c);
          }
       }
       return buf.toString();
    }
 
    /**
     * Turns a location into an absolute URL, sets 302, writes the Location header and a link body,
     * then closes the response. After commit it throws IllegalStateException.
     */
    public void sendRedirect(String location) throws IOException {

        //-- Can't sendRedirect after the output has started
        if (isCommitted()) {
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_SEND_REDIRECT_FAILED"));
        }

        // A location without "://" is relative. One that does not start with '/' or "mailto:" is
        // resolved against the directory of the request URI: "next.jsp" under "/app/dir/page.jsp"
        // becomes "/app/dir/next.jsp".
        if (location.indexOf("://") == -1)
        {
            if ( location.charAt(0) != '/' &&
                 !location.toLowerCase().startsWith("mailto:") ) {
                String temp = request.URI();
                int pos = temp.length() - 1;
                while (temp.charAt(pos) != '/') {
                    pos--;
                }
                location = temp.substring(0,pos+1) + location;
            }
            if ((request.isSecure() == false && request.getServerPort() == 80)
                || (request.isSecure() == true && request.getServerPort() == 443)) {
                location = request.getScheme()
                           + "://"
                           + request.getServerName()
                           + location;
            } else {
                location = request.getScheme()
                           + "://"
                           + request.getServerName()
                           + ":"
                           + request.getServerPort()
                           + location;
            }
        }

        // Line breaks are encoded after the URL is built, so the Location header and the body use
        // the same encoded text.
        location = encodeLineBreaks(location);
        setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
        setHeader("Location", location);
        output.print(getRedirectResponseBody(location));
        close();
    }
   
   //-- Convert charSet to Character encode,
   //-- if charSet is IANA name, then convert it to Java name.
   //-- if charSet has no entry in charencode, it assumes that the charSet as Java name
   public static String convertCharSetToCharEncoding (String cs){
       // A lookup hit returns the Java name from charencode. On a miss, "Windows-1252" becomes
       // "Cp1252" and "x-mac-roman" becomes "MacRoman"; any other name, or null, is returned
       // unchanged.
       String s = null;
       if( cs != null && charencode != null){

           //-- A set of name is Properties' key, so automatically we need to convert it to upper case
           s = charencode.getProperty(cs.toUpperCase());
           
           //-- In case some Windows and Mac charset are not in property
           if( s == null ){
               // Characters from index 8 on follow the "Windows-" prefix, so only the code page
               // number is kept.
               if(cs.regionMatches(true, 0, Response.windows, 0, Response.windows.length()) ) {
                   s = "Cp" + cs.substring(8);
               } else if(cs.regionMatches(true, 0, Response.mac, 0, Response.mac.length()) ) {
                   // The name is lower-cased first, so only the character after "x-mac-" is
                   // upper-cased: "X-MAC-ROMAN" also gives "MacRoman".
                   cs = cs.toLowerCase();
                   s = "Mac" + cs.substring(6,7).toUpperCase() + cs.substring(7);
               }
           }
           
           if(s != null){
               return s;
           }
       }
       return cs;
   }

   //-- User for getWriter();
    public String convertLocaleToCharset(Locale l){
        // Besides returning the name, this stores it in the charset field. It tries "en_US", then
        // "en", then uses the locale string itself. When the map is null it returns the locale
        // string without touching charset.
        if(langmap != null){
            
            //-- 1st Try language_country
            charset = langmap.getProperty(l.toString());
            
            //-- 2nd Try language only
            if(charset == null){
                charset = langmap.getProperty(l.getLanguage());
            }
            
            //-- last Try [language[_country]]
            if(charset == null) {
                charset = l.toString();
            }
            return charset;
        } else {
            return l.toString();
        }
    }
    
    //-- Note that this method searches anywhere after the first ";" of the ContentType for "charset="
    public static String getCharSetFromContentType(String contentType) {
        
        // Finds the charset parameter after the first ';'. For "text/html; charset=\"UTF-8\"" it
        // skips spaces after '=', sees the opening quote and reads up to the closing quote, giving
        // "UTF-8". An unquoted value ends at a space or at the end of the string. The search for
        // "charset" is case-sensitive.
        int  beginpos , endpos;
        char endChar ;
        String cs ;
        if (contentType == null)
            return null;
        
        //-- Search for the character after first ";"
        beginpos=contentType.indexOf(';');
        if (beginpos != -1) {
            
            // Look for the "charset"
            beginpos=contentType.indexOf("charset",beginpos);
            
            // If "Charset" exist
            if (beginpos != -1) {
                
                //-- Try find "="
                beginpos=contentType.indexOf('=',beginpos);
                if (beginpos != -1) {
                    
                    //-- An unquoted name ends at a space
                    endChar     =' ';
                    
                    //-- Goto first non-space charset
                    for(beginpos++; contentType.charAt(beginpos) == ' '; beginpos++);
                    
                    // Char set name can be quoted or not.
                    if(contentType.charAt(beginpos)=='"'){
                        endChar='"';
                        beginpos++;
                    } else if( contentType.charAt(beginpos)=='\'') {
                        endChar='\'';
                        beginpos++;
                    }
                    //-- put endpos pass the set of charset
                    for (endpos=beginpos; endpos<contentType.length(); endpos++){
                        if(contentType.charAt(endpos)==endChar)
                        {
                            break;
                        }
                    }
                    
                    // Without a closing delimiter, the value runs to the end of the content type.
                    if (endpos < contentType.length()) {
                        cs = contentType.substring(beginpos,endpos);
                    }
                    else {
                        cs = contentType.substring(beginpos);
                    }
                    
                    return cs;
                }
            }
        }
        
        //-- no charset in the content type
        return null;
    }

    /**
     * Builds the writer only once and returns the same one afterwards. Because getOutputStream is
     * called while outputWriter is still null, it does not throw here, and from then on the
     * charset is fixed for the rest of the response.
     */
    public PrintWriter getWriter() throws IOException {

        if (outputWriter != null) {
            return outputWriter;
        }
        // The charset name is turned into a Java encoding name first; an unsupported result makes
        // the OutputStreamWriter constructor throw.
        String charenc = Response.convertCharSetToCharEncoding(getCharacterEncoding());
        OutputStreamWriter out 
           = new OutputStreamWriter(getOutputStream(), charenc);
        outputWriter = new ServletWriter(this, out);

        return outputWriter;
    }
    
    public String getCharacterEncoding () {
        return charset;
    }
    
    /**
     * Formats one cookie as the text after "Set-Cookie: ", ending with CRLF. Version 0 uses the
     * expires form, version 1 uses quoted attributes with Max-Age, and any other version is logged
     * and gives an empty string.
     */
    private static String toString_valueOnly_forClient(Cookie cookie) {
        StringBuffer hdr = new StringBuffer();
        
        if (cookie.getVersion() == 0) { // Netscape style
            hdr.append(cookie.getName() + '=');
            hdr.append(cookie.getValue());
            // A positive max age becomes an absolute GMT expiry: the calendar is moved to GMT wall
            // time as in getResponseHeader, then maxAge seconds are added; 3600 at 12:00 GMT gives
            // 13:00.
            if (cookie.getMaxAge() > 0) {
                // Cookie expires "Wdy, DD-Mon-YYYY HH:MM:SS GMT" and
                // maxAge is in seconds, so "expires" will need to be calculated
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                TimeZone z = cal.getTimeZone();
                int offset = z.getOffset(cal.get(Calendar.ERA),
                                         cal.get(Calendar.YEAR),
                                         cal.get(Calendar.MONTH),
                                         cal.get(Calendar.DAY_OF_MONTH),
                                         cal.get(Calendar.DAY_OF_WEEK),
                                         cal.get(Calendar.MILLISECOND));
                // Account for local time zone conversion to GMT
                cal.add(Calendar.MILLISECOND,-offset);

                // Add maxAge (seconds) to GMT
                cal.add(Calendar.SECOND,cookie.getMaxAge());
  
                SimpleDateFormat cookieFormat =
                   new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'",
                   Locale.ENGLISH); 

                StringBuffer expires = 
                   new StringBuffer(cookieFormat.format(cal.getTime())); 

                // Write the two-digit hour of day into the HH field.
                // If HH is < 10, the leading zero must remain.
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                String hourStr = String.valueOf(hour);
                if (hour < 10) {
                    // Characters 17 and 18 are the HH field in this pattern, as in "Sat,
                    // 06-Apr-2002 09:11:20 GMT", so hour 9 is written as "09".
                    expires.setCharAt(17,'0');
                    expires.setCharAt(18,hourStr.charAt(0));
                }
                else {
                    expires.setCharAt(17,hourStr.charAt(0));
                    expires.setCharAt(18,hourStr.charAt(1));
                }

                hdr.append("; expires=" + expires);

            } else if (cookie.getMaxAge() == 0) {
                // If the max age is zero, add 10 seconds to January 1, 1970
                Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                // Max age 0 sets an expiry in 1970 with the hour forced to "00", a date already
                // past, so the client drops the cookie; a negative max age writes no expires and
                // leaves a session cookie.
                cal.set(1970,0,1,0,0,10);
  
                // Cookie expires "Wdy, DD-Mon-YYYY HH:MM:SS GMT"
                SimpleDateFormat cookieFormat =
                   new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'",
                   Locale.ENGLISH); 

                StringBuffer expires = 
                   new StringBuffer(cookieFormat.format(cal.getTime())); 

                // Force the hour field to "00"
                expires.setCharAt(17,'0');
                expires.setCharAt(18,'0');

                hdr.append("; expires=" + expires);
            }
            if (cookie.getPath() != null) {
                hdr.append("; path=" + cookie.getPath());
            }
            if (cookie.getDomain() != null) {
                hdr.append("; domain=" + cookie.getDomain());
            }
            if (cookie.getSecure() == true) {
                hdr.append("; secure");
            }
            hdr.append("\r\n");
        } else if (cookie.getVersion() == 1) {
            // Version 1 quotes the value and every attribute value, and Max-Age is written
            // whenever it is not negative, including 0.
            hdr.append(cookie.getName() + '=');
            hdr.append("\"" + cookie.getValue() + "\"");
            if (cookie.getComment() != null) {
                hdr.append("; Comment=\"" + cookie.getComment() + "\"");
            }
            if (cookie.getDomain() != null) {
                hdr.append("; Domain=\"" + cookie.getDomain() + "\"");
            }
            if (cookie.getMaxAge() >= 0) {
                hdr.append("; Max-Age=\"" + cookie.getMaxAge() + "\"");
            }
            if (cookie.getPath() != null) {
                hdr.append("; Path=\"" + cookie.getPath() + "\"");
            }
            if (cookie.getSecure() == true) {
                hdr.append("; Secure");
            }
            hdr.append("; Version=\"1\"");
            hdr.append("\r\n");
        } else {
            // Unsupported versions write nothing into the header; the empty string is passed on
            // through toString_forClient.
            Object[] args = { new Integer(cookie.getVersion()) };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_COOKIE_VERSION"), args));
        }
        return hdr.toString();
    }

    /**
     * The "Set-Cookie: " prefix is added only to a non-empty result, so a cookie with an
     * unsupported version leaves no line at all.
     */
    private static String toString_forClient(Cookie cookie) {
        String val = toString_valueOnly_forClient(cookie);
        if(!"".equals(val))
            val = "Set-Cookie: " + val;
        return val;
    }
    
    /**
     * Cookies are written in the order they were added, one Set-Cookie line each, with the session
     * cookie last.
     */
    private void AppendCookies(StringBuffer hdr) {
        int size = cookies.size();
        for (int i=0; i<size; i++) {
            hdr.append(toString_forClient((Cookie)cookies.get(i)));
        }   
    }
    
    /**
     * Ignored inside an include. Duplicates are not checked, so adding the same name twice sends
     * two lines.
     */
    public void addCookie (Cookie cookie) {
        if (request.getIncludeLevel() > 0) {
           return;
        }
        cookies.add(cookie);
    }

    /**
     * True only for a valid, new session whose tracking method is still open or has been set to
     * cookies; a session already tracked by URL rewriting gets no cookie.
     */
    public boolean needsSessionCookieAdded () {
       boolean result = false;
       Session session = request.getSEHttpSession();
       result = session != null && !session.isInvalidated()
                && session.isNew()
                && (! session.isSessionTrackingMechanismDetermined() 
                   || session.isUsingCookies());
       return result;
    }

    /**
     * Builds the session cookie from the session manager's configuration with the session id as
     * its value, using the cookie version the request reports.
     */
    private void AddSessionCookie() {

        if (needsSessionCookieAdded()) 
        {
            Session session = request.getSEHttpSession();

            SessionManagerConfiguration config = session.getSessionManager().getConfiguration();
            String cookieName = config.getCookieName();
            String cookieComment = config.getCookieComment();
            String cookieDomain = config.getCookieDomain();
            int cookieMaxAge = config.getCookieMaxAge();
            String cookiePath = config.getCookiePath();
            boolean cookieSecure = config.getCookieSecureEnabled();

            Cookie c = new Cookie(cookieName,session.getId());
            c.setVersion(request.getCookieVersion());
            c.setComment(cookieComment);
            // A blank or whitespace-only domain is treated as unset, so the cookie carries no
            // domain attribute.
            if (cookieDomain != null && cookieDomain.trim().length() != 0){
               c.setDomain(cookieDomain);
            }
            // -1 is the Cookie default, so it is left as it is and the cookie expires with the
            // browser session.
            if (cookieMaxAge != -1) {
               c.setMaxAge(cookieMaxAge);
            }
            c.setPath(cookiePath);
            c.setSecure(cookieSecure);
            cookies.add(c);
         }
    }

    /**
     * Older spelling that delegates to encodeURL.
     */
    public String encodeUrl(String url) {
        return encodeURL(url);
    }
   
    private static boolean isAbsoluteURL(String url) {
        int pos = url.indexOf(':');
        return (pos != -1 && pos < url.indexOf('/'));
    }

    /**
     * Adds the session id to a relative URL that resolves into this application and to a servlet
     * alias. Absolute and empty URLs go to encodeRedirectURL, which never sends them back here,
     * because it only calls encodeURL for URLs without a colon.
     */
    public String encodeURL(String url) {
        if (url == null)
            return url;

        //-- no url rewriting with the .NET session manager
        if (applInfo != null && applInfo.isUsingDotNetSessionManager())
            return url;
        
        
        if (isAbsoluteURL(url) || url.equals("")) {
            return encodeRedirectURL(url);
        }

        // If no session exists, we will not do url rewriting
        Session session = (Session) request.getSession(false);
        if (session != null) {
           SessionManagerConfiguration config = 
              session.getSessionManager().getConfiguration();
           boolean urlRewriting = config.getUrlRewritingEnabled();

           // If using url rewriting is turned off, or if the session tracking
           // mechanism has already been determined to be other than
           // url rewriting (such as cookies), don't do url rewriting.
           if (session.isSessionTrackingMechanismDetermined() 
              && !session.isUsingUrlRewriting()
              || !urlRewriting) {
              return url;
           }

           // url will be the same for same-page links like "#foo"
           if (url.charAt(0) == '#')
              return url;

           String realURL;

           // Relative paths are resolved against the request URI so that isEncodeable can test the
           // full path. The URL that is returned still keeps its original relative form.
           if (url.charAt(0) == '/') {
              realURL = url;
            } else {
               String path = request.URI();
               int slashpos;

               // May contain semicolon.  Don't require trailing slash.
               slashpos = path.lastIndexOf('/');
               // A URI without any '/' cannot be resolved, so the URL is returned unencoded.
               if (slashpos == -1)
                  return url;

               if (slashpos != (path.length() - 1))
                  path = path.substring(0,slashpos+1);
               int beginpos = 0;
               int upDir = 0;

               // if the url starts with one or more "../"s, bump the slashpos
               // back one slash for every "../"
               while (beginpos < url.length() 
                  && url.regionMatches(beginpos,"../",0,3)) {
                    upDir++;
                    beginpos += 3;
               }
               // Each "../" moves back one directory. With URI "/app/dir/page.jsp", "../x.jsp"
               // turns path "/app/dir/" into "/app/", giving "/app/x.jsp"; going above the root
               // returns the URL unencoded.
               for ( ; upDir > 0; upDir--) {
                  // if slashpos is 0, we can go no further
                  if (slashpos == 0)
                     return url;
                  slashpos = path.lastIndexOf('/',(slashpos - 1));
                  // if slashpos is -1 we're confused
                  if (slashpos == -1)
                     return url;
                  path = path.substring(0,slashpos+1);
               }
               // get everything after the "../"s, path now ends with "/"

               realURL = path + url.substring(beginpos);
            }

            // The fragment is removed only for the mapping test; insertSessionId places the id
            // before it.
            int poundpos = realURL.lastIndexOf('#');
            if (poundpos != -1)
               realURL = realURL.substring(0,poundpos);

            if (!isEncodeable(realURL)) {
                return url;
              } else {
                 url = insertSessionId(url,session.getId());
              }
        } 

        return url;
    }
    
    /**
     * True if the url maps to this application and to a servlet alias.
     */
    protected boolean isEncodeable(String url) {
        // True only when the URL maps to this same ApplicationInfo object and the server host
        // reports it as a servlet alias; a URL outside the application or to a static file stays
        // unencoded.
        ApplicationInfo applInfoForGivenUrl = applInfo.getServerHostInfo().getMatchingApplication(url);
        return (applInfoForGivenUrl == this.applInfo &&
                applInfo.getServerHostInfo().isServletAlias(0L,url));
    }
    
    /**
     * Returns false if the protocol does not match whether the
     * request is secure.
     * @param request the current request
     * @param protocol the protocol of the url
     */
    private static boolean isSameProtocol(HttpServletRequest request, String protocol){
    
        // Returns false only for an http URL on a secure request or an https URL on a plain one; a
        // null request or protocol counts as the same.
        boolean result = true;

        if(request != null && protocol != null)
        {
            protocol = protocol.toLowerCase();
            if ((request.isSecure() == false && protocol.equals("https"))
             || (request.isSecure() == true && protocol.equals("http"))) 
            {
                result = false;
            }
        }
        return result;
    }
            
    public String encodeRedirectUrl(String url) {
        return encodeRedirectURL(url);
    }
    
    /**
     * Adds the session id to an absolute http or https URL that targets this server host and this
     * application. An empty URL becomes the context root, and a URL without a colon is handed to
     * encodeURL as relative.
     */
    public String encodeRedirectURL(String url) {
        
        if (url == null)
           return url;

        
        //  no url rewriting with the .NET session manager
        if (applInfo != null && applInfo.isUsingDotNetSessionManager())
           return url;

        Session session = (Session) request.getSession(false);
        if (session == null) {
            // If no session exists, we will not do url rewriting
            return url;
        } else {
           SessionManagerConfiguration config =
              session.getSessionManager().getConfiguration();
           boolean urlRewriting = config.getUrlRewritingEnabled();
           boolean protocolSwitchRewriting =
              config.getProtSwitchRewriteEnabled();

           // If using url rewriting is turned off, or if the session tracking
           // mechanism has already been determined to be other than
           // url rewriting (such as cookies), don't do url rewriting.
           if (session.isSessionTrackingMechanismDetermined()
              && !session.isUsingUrlRewriting()
              || !urlRewriting) {
                  return url;
              }
          
           if (url.equals("")) {
              url = request.getScheme() + "://"
                    + request.getServerName() + ":"
                    + request.getServerPort()
                    + request.getContextPath() + "/";
           }

           // First, test if the host name of url is same as that of request
           //   If not, return original URL

           int pos = url.indexOf(':');

           if (pos == -1) {
              return encodeURL(url);
           } else {
              String protocol = url.substring(0,pos);
              if (!protocol.equalsIgnoreCase("http") &&
                  !protocol.equalsIgnoreCase("https"))
                 return url;
              
              // Unless switching protocols is allowed in the configuration, a move between http
              // and https keeps the URL without a session id.
              if(!protocolSwitchRewriting 
                 &&!isSameProtocol(request,protocol))
                 return url;


               // We know it is (http | https)
               // Move to hostname
               pos = url.indexOf("://");
               int endHost = url.indexOf('/',pos+3);

               if (endHost == -1)
                  return url;

               // Need to grab the hostname here
               String urlHost = url.substring(pos+3,endHost);
               
               // Strip the port number
               pos = urlHost.lastIndexOf(':');
               if (pos != -1)
                  urlHost = urlHost.substring(0,pos).toLowerCase();
               else
                  urlHost = urlHost.toLowerCase();
               
               // Initialize to default if it is not found
               if (ServletExec.serverHosts.get(urlHost) == null)
                  urlHost = "default";

               // If they do not match, return original url
               if (!urlHost.equals(request.getServerHost()))
                  return url;

               // Only the path after the host, such as "/a", is checked against the application
               // mapping.
               String tempUrl = url.substring(endHost);

               if (!isEncodeable(tempUrl))
                  return url;

               url = insertSessionId(url,session.getId());
           }
        }
        return url;
    }
    
    /**
     * Puts the configured session id prefix and id before the last '?', or else the last '#', or
     * at the end: "/a/b.jsp?x=1" becomes "/a/b.jsp" + prefix + id + "?x=1".
     */
    private String insertSessionId(String url, String id) {
        int endOfURL = url.lastIndexOf('?');
	if (endOfURL == -1)
		endOfURL = url.lastIndexOf('#');
	if (endOfURL == -1)
		url = url + request.getSessionManagerWrapper().getConfiguration().getUrlSessionIdPrefix() + id;
	else
		url = url.substring(0,endOfURL)
	          + request.getSessionManagerWrapper().getConfiguration().getUrlSessionIdPrefix()
		  + id
		  + url.substring(endOfURL);
	return url;
    }
        
    /**
     * Writes an HTML 500 page with the escaped stack trace. When the header was already sent or
     * the buffer holds data, it only flushes what is there. Every exception and error thrown while
     * doing this is swallowed.
     */
    public void sendStackTrace(Throwable t) {
        try {
            if(sentHeader || output.getBuffLen() > 0){
                flush();
                return;
            }
            setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            // Setting a content type that carries a charset before getWriter makes the writer use
            // the charset taken from the admin messages.
            setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
            getWriter();
            outputWriter.print("<html><head><title>" 
                               + ErrorPageMsg.getMessage("INTERNAL_SERVER_ERROR")
                               + "</title></head><body>");
            outputWriter.print("<p>" + ErrorPageMsg.getMessage("INTERNAL_ERROR"));
            outputWriter.print("<p><pre>");
            StringWriter traceWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(traceWriter));
            outputWriter.print(escapeHtml(traceWriter.toString()));
            outputWriter.print("</pre></body></html>");
            flush();
		  //-- Capture any exception at this level (real bad)
        } catch (Exception e) { 
        } catch (Error e) {}
    }
    
    /**
     * Sets the locale and the Content-Language header, and picks a charset from the locale unless
     * one was already chosen explicitly or a writer exists. Ignored inside an include, for null,
     * or after commit.
     */
    public void setLocale (Locale l) {
        if (request.getIncludeLevel() > 0) {
           return;
        }
        
        //-- According to the specification, null should be ignore
        if(l == null){
            return;
        }

        // Do not allow the locale to be set if the response is committed.
        if (isCommitted()) {
            return;
        }
        
        locale = l;

        // Underscores become hyphens, so "en_US" is sent as "en-US".
        setHeader("Content-Language",locale.toString().replace('_','-'));
        
        // getWriter(), setCharacterEncoding or setContentType with a charset has been called
        if(setContentTypeSetCharSet||setCharacterEncodingCalled || outputWriter != null) {
            return;
        }
		
        //-- Look in the application's locale encoding mapping first
        if(applInfo != null){
            // The application's locale-to-encoding map is tried first. A missing entry leaves
            // null, which sends the search on to the class-wide language map.
            charset = (String)applInfo.localeEncoding.get(locale.toString());
        } 
        
        //-- no localeEncoding set
        if(charset == null){
            charset = convertLocaleToCharset(locale);
        }

        if (charset != null) {
            addCharSetToContentType();
        }
   }
    
    public Locale getLocale () {
        return locale;
    }

    /**
     * Both calls pass straight to the output stream, which owns the buffer.
     */
    public void setBufferSize (int i) {
        output.setBufferSize(i);
    }

    public int getBufferSize () {
        return output.getBufferSize();
    }

    /**
     * Commit state comes from the stream, so it becomes true once the stream has sent data, not
     * when the header text is built.
     */
    public boolean isCommitted() {
        return output.isCommitted();
    }
    
    public void flushBuffer() throws IOException {
        flush();
    }
    
    /**
     * After commit this throws. Otherwise any characters the writer still holds are flushed with
     * the stream in reset mode, and then the stream buffer is cleared.
     */
    public void resetBuffer() {
        if (isCommitted())
           throw new IllegalStateException(ErrorMsg.getMessage("ERR_RESET_FAILED"));

        if (outputWriter != null) {
           output.resettingBuffer(true);
           outputWriter.flush();
           output.resettingBuffer(false);
        }
        output.resetBuffer();
    }
    
    /**
     * Clears the buffer, status, content type, length and headers; cookies, locale and charset are
     * kept. The committed check in resetBuffer runs first, so a committed response throws before
     * anything is cleared.
     */
    public void reset () {
        resetBuffer();
        contentLength = null;
        contentType = null;
        statusCode = null;
        status = HttpServletResponse.SC_OK;
        statusMsg = new String("");
        headerNames.clear();
        lowerHeaderNames.clear();
        headerValues.clear();
    }
    
    /**
     * Tells setLocale that an explicit encoding was chosen, so the locale must not replace it.
     */
    private boolean setCharacterEncodingCalled = false;
    /**
     * Ignored inside an include, for null, after commit or after getWriter. Otherwise the encoding
     * is stored and written into the content type, which defaults to text/html when none was set.
     */
    public void setCharacterEncoding (String encoding) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        //-- According to the specification, null should be ignore
        if(encoding == null){
            return;
        }
        
        //-- Ignore once the response is committed or getWriter has been called
        if(isCommitted() ||
           outputWriter != null 
          ) {
            return;
        }
        
        charset = encoding;
        setCharacterEncodingCalled = true;
        //-- Add character set if contentType is
        //-- null            : addCharSetToContentType set content-type as text/html
        //-- non-null        : set charset for it
        addCharSetToContentType();
    }
        
    public String getContentType () {
        return contentType;
    }
    
    /**
     * Appends without removing existing entries, so repeated names give repeated header lines. The
     * lower-cased copy lets lookups ignore case.
     */
    public void addHeader (String name, String value) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        headerNames.add(name);
        lowerHeaderNames.add(name.toLowerCase());
        headerValues.add(value);
    }

    public void addIntHeader (String name , int value) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        headerNames.add(name);
        lowerHeaderNames.add(name.toLowerCase());
        headerValues.add(String.valueOf(value));
    }
    
    /**
     * Formats the date as RFC 1123 GMT text, moving the calendar back by the local offset as in
     * getResponseHeader, and appends it as a new header entry.
     */
    public void addDateHeader (String name , long date) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        // RFC1123 date, e.g. "Sat, 06 Apr 2002 09:11:20 GMT"

        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(new Date(date));
        
        // Shift the local time to GMT.
        TimeZone zone = cal.getTimeZone();
        int offset = zone.getOffset(cal.get(Calendar.ERA),
                                    cal.get(Calendar.YEAR),
                                    cal.get(Calendar.MONTH),
                                    cal.get(Calendar.DAY_OF_MONTH),
                                    cal.get(Calendar.DAY_OF_WEEK),
                                    cal.get(Calendar.MILLISECOND));
        cal.add(Calendar.MILLISECOND,-offset);

        SimpleDateFormat rfc1123Format = new SimpleDateFormat(
           "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH); 
        StringBuffer time = new StringBuffer(rfc1123Format.format(cal.getTime()));
        
        // Write the two-digit hour of day into the HH field.
        // If HH is < 10, the leading zero must remain.
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        String hourStr = String.valueOf(hour);
        if (hour < 10) {
           // Characters 17 and 18 hold HH in "Sat, 06 Apr 2002 09:11:20 GMT", so hour 9 is written
           // as "09".
           time.setCharAt(17,'0');
           time.setCharAt(18,hourStr.charAt(0));
        }
        else {
           time.setCharAt(17,hourStr.charAt(0));
           time.setCharAt(18,hourStr.charAt(1));
        }  
        headerNames.add(name);
        lowerHeaderNames.add(name.toLowerCase());
        headerValues.add(time.toString());
	}

    /*
    * Remove every header with the specified name.
    */  
    private void removeHeader(String name) {
       int i;
       // indexOf is called again after each removal because removing shifts later indices; all
       // three lists lose the same index.
       while ((i = lowerHeaderNames.indexOf(name.toLowerCase())) != -1){
          headerNames.remove(i);
          lowerHeaderNames.remove(i);
          headerValues.remove(i);
       }
    }

    /**
     * Removes every header with this name, in any case, then adds one entry. Content-Length is
     * also copied into the length fields, so getResponseHeader does not write a second generated
     * copy.
     */
    public void setHeader (String name , String value) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        removeHeader(name);
        addHeader(name,value);

        if ("content-length".equalsIgnoreCase(name)) {
           contentLength = value;
           // A value that is not a number still goes out as the header text, but contentLen keeps
           // its earlier value.
           try {
              contentLen = Integer.parseInt(value);
              }catch (NumberFormatException ex) {
              }
        }
    }
    
    /**
     * Same as setHeader, but the length fields are set straight from the int.
     */
    public void setIntHeader (String name , int value) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        removeHeader(name);
        addIntHeader(name,value);

        if ("content-length".equalsIgnoreCase(name)) {
           contentLength = String.valueOf(value);
           contentLen = value;
        }

    }
    
    /**
     * Replaces every header with this name with one RFC 1123 date header.
     */
    public void setDateHeader (String name , long date) {
        if (request.getIncludeLevel() > 0) {
           return;
        }

        removeHeader(name);
        addDateHeader(name,date);

    }

    /**
     * Rebuilds the content type as "type; charset=X", dropping any parameters after the first ';'.
     * "text/xml; a=b" with UTF-8 becomes "text/xml; charset=UTF-8", and null becomes "text/html;
     * charset=UTF-8".
     */
    private void addCharSetToContentType(){
        
        // a null content-type defaults to text/html
        if(contentType==null){
            contentType = "text/html" ;
        } else {
            int endPos = contentType.indexOf(';');
            if (endPos != -1) {
                contentType = contentType.substring(0,endPos) ;
            }
        }
        contentType=contentType+"; charset="+charset;
    }
}
