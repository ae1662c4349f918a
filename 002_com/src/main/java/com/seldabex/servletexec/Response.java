/*
 * Builds the HTTP response for one request. It buffers body output in a JSOutputStream, records
 * status, headers and cookies until getResponseHeader turns them into the status line and header
 * block, and implements the servlet response API on top of that state. A mapped content type
 * diverts output to a servlet filter, and error codes that have an error page are forwarded there.
 * Session ids travel in a cookie added when the header is built or are written into URLs by the
 * encode methods. Each mutator is ignored while the request is inside an include. The object can
 * be reused after resetResponseData.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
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
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public final class Response implements HttpServletResponse
{
    private static final String iso8859 = "iso-8859-";
    /**
     * The "Windows-" and "x-mac-" prefixes are matched case-insensitively by
     * convertCharSetToCharEncoding, whose substring offsets 8 and 6 depend on these exact lengths.
     */
    private static final String windows = "Windows-";
    private static final String mac = "x-mac-";
    /**
     * Used for the writer when no charset has come from setContentType or setLocale;
     * resetResponseData restores it.
     */
    private static final String DEFAULT_CHARSET = "iso-8859-1";
    public static final String  LANGUAGE_PREF   = "com/seldabex/servletexec/MapCharset.properties";
    /**
     * Maps a locale string or language code to a charset name; read by convertLocaleToCharset.
     */
    private static Properties   langmap         = null;

    static
    {
        if (langmap == null) {
            langmap = new Properties();
            InputStream stream = null;
            try {
                // Loaded once, when the class is initialised, through the system class loader. Any
                // failure is logged and leaves an empty map, so lookups fall through to their
                // defaults.
                stream = ClassLoader.getSystemResourceAsStream(LANGUAGE_PREF);
                langmap.load(stream);
                stream.close();
            } catch (Throwable t) {
                ServletExec.logException(t);
            }
        }
    }

    public static final String  JAVA_ENCODE  = "com/seldabex/servletexec/Encode.properties";
    /**
     * Keys are upper-case charset names and values are Java encoding names; read by
     * convertCharSetToCharEncoding.
     */
    private static Properties charencode = null;

    static
    {
        if (charencode == null)
        {
            charencode = new Properties();
            InputStream stream = null;
            try
            {
                // Same loading pattern as the locale map: a failure is logged and the map stays
                // empty, so charset names pass through unchanged.
                stream = ClassLoader.getSystemResourceAsStream(JAVA_ENCODE);
                charencode.load(stream);
                stream.close();
            } 
            catch (Throwable t) 
            {
                ServletExec.logException(t);
            }
        }
    }

    /**
     * All body bytes pass through this buffered stream; when a writer is in use it wraps this same
     * stream.
     */
    private JSOutputStream output;
    /**
     * Created on the first getWriter call. While it is set, getOutputStream refuses to hand out
     * the stream.
     */
    private PrintWriter    outputWriter = null;

    private Request        request;
    /**
     *  Returns the Request for this Response.
     */
    public Request getRequest()
    {
        return request;
    }

    /**
     * Makes getResponseHeader produce its result only once per response.
     */
    private boolean             sentHeader       = false;
    private boolean             cached           = false;
    /**
     * Held as text because it is only ever copied into the Content-Length header.
     */
    private String              contentLength    = null;
    private String              contentType      = null;
    private String              charset          = DEFAULT_CHARSET;
    private Locale              locale           = null;
    /**
     * Null means no status has been set yet; getResponseHeader then writes 200 OK and fills this
     * in.
     */
    private String              statusCode       = null;
    private int                 status           = HttpServletResponse.SC_OK;
    private String              statusMsg        = "";
    /**
     * The three header lists are parallel: index i holds the name as given, its lower-case form
     * for case-insensitive lookups, and its value. Every add and remove touches all three so the
     * indexes stay aligned.
     */
    private ArrayList           headerNames      = new ArrayList();
    private ArrayList           lowerHeaderNames = new ArrayList();
    private ArrayList           headerValues     = new ArrayList();
    private ArrayList           cookies          = new ArrayList();
    private boolean             allowFilter      = true;
    /**
     * Name of the servlet filter chosen by getResponseHeader for the content type; null when no
     * filter applies.
     */
    private String              filter           = null;
    private boolean             inChain          = false;
    private boolean             closed           = false;
    /**
     * Shared by every response. It stays empty until InitStatusMsgs runs.
     */
    private static HashMap      statMsgs         = new HashMap();
    private ServerHostInfo      info;
    private ApplicationInfo     applInfo         = null;
    
    public void setApplicationInfo( ApplicationInfo applInfo )
    {
        this.applInfo = applInfo;
    }

    public ApplicationInfo getApplicationInfo()
    {
        return applInfo;
    }

    /**
     * The stream gets a back-reference to this response, and serverInfo supplies the
     * content-type-to-filter map used when the header is built.
     */
    public Response( int bufferSize, Request r, ServerHostInfo serverInfo )
    {
        output = new JSOutputStream( bufferSize, this );
        request = r;
        info    = serverInfo;
    }
    
    /**
     * Returns the object to its freshly constructed state so it can serve another request,
     * clearing cookies, header state and the output buffer. The request, server info and
     * application info are kept.
     */
    public void resetResponseData()
    {
        sentHeader       = false;
        cached           = false;
        contentLength    = null;
        contentType      = null;
        charset          = DEFAULT_CHARSET;
        locale           = null;
        statusCode       = null;
        status           = HttpServletResponse.SC_OK;
        statusMsg        = new String("");
        headerNames.clear();
        lowerHeaderNames.clear();
        headerValues.clear();
        cookies.clear();
        allowFilter      = true;
        filter           = null;
        inChain          = false;
        closed           = false;

        output.reset();     
    }
    

    /**
     * The writer is flushed first so that characters it still holds reach the byte stream before
     * that stream is flushed.
     */
    public void flush()
        throws IOException
    {
        if (outputWriter != null)
            outputWriter.flush();
        output.flush();
    }


    /**
     * Calling close again does nothing. The writer is closed before the stream so its pending
     * characters are written first.
     */
    public void close()
        throws IOException
    {
        if( closed ) return;
        closeWriter();
        output.close();
        closed = true;
    }
    

    public boolean isClosed()
    {
        return closed;
    }
    
    /**
     * Dropping the writer lets getOutputStream succeed again afterwards.
     */
    public void closeWriter()
        throws IOException
    {
        if (outputWriter != null) {
            outputWriter.close();
            outputWriter = null;
        }
    }

    /*
     * Used for SSI: flushes and drops any writer, then re-opens
     * the output.
     */
    public void closeWriterForSSI() throws IOException
    {
        if (outputWriter != null) {
            outputWriter.flush();
            // The writer is dropped without being closed, because closing a PrintWriter would also
            // close the underlying stream.
            outputWriter = null;
        }
        output.open();
    }

    public void setAllowFilter( boolean b )
    {
        allowFilter = b;
    }
    

    /**
     * While in a chain, getResponseHeader returns null, so only the final stage of the chain emits
     * headers.
     */
    public void setInChain( boolean b )
    {
        inChain = b;
        output.setInChain( b );
    }
    
    //**** Public API *****

    public String getStatus()
    {
        // The status as text, such as "404". Null until setStatus runs or getResponseHeader
        // defaults it to "200".
        return statusCode;
    }
    
    public String getStatusMsg()
    {
        return statusMsg;
    }
    
    public void setCached()
    {
        cached = true;
    }
    
    public boolean getCached()
    {
        return cached;
    }
    
    public String getFilter()
    {
        return filter;
    }
    
    public PipedInputStream getPipedInput()
    {
        return output.getPipedInput();
    }
    
    public static void InitStatusMsgs()
    {
        // Reason phrases used by setStatus(int). If this is not called first, every status goes
        // out with an empty message.
        statMsgs.put( new Integer( 100 ), "Continue" );
        statMsgs.put( new Integer( 101 ), "Switching Protocols" );
        statMsgs.put( new Integer( 200 ), "OK" );
        statMsgs.put( new Integer( 201 ), "Created" );
        statMsgs.put( new Integer( 202 ), "Accepted" );
        statMsgs.put( new Integer( 203 ), "Non-authoritative Information" );
        statMsgs.put( new Integer( 204 ), "No content" );
        statMsgs.put( new Integer( 205 ), "Reset content" );
        statMsgs.put( new Integer( 206 ), "Partial content" );
        statMsgs.put( new Integer( 300 ), "Multiple choices" );
        statMsgs.put( new Integer( 301 ), "Moved permanently" );
        statMsgs.put( new Integer( 302 ), "Moved temporarily" );
        statMsgs.put( new Integer( 303 ), "See other" );
        statMsgs.put( new Integer( 304 ), "Not modified" );
        statMsgs.put( new Integer( 305 ), "Use proxy" );
        statMsgs.put( new Integer( 400 ), "Bad request" );
        statMsgs.put( new Integer( 401 ), "Unauthorized" );
        statMsgs.put( new Integer( 402 ), "Payment Required" );
        statMsgs.put( new Integer( 403 ), "Forbidden" );
        statMsgs.put( new Integer( 404 ), "Not found" );
        statMsgs.put( new Integer( 405 ), "Method Not Allowed" );
        statMsgs.put( new Integer( 406 ), "Not acceptable" );
        statMsgs.put( new Integer( 407 ), "Proxy authentication required" );
        statMsgs.put( new Integer( 408 ), "Request timeout" );
        statMsgs.put( new Integer( 409 ), "Conflict" );
        statMsgs.put( new Integer( 410 ), "Gone" );
        statMsgs.put( new Integer( 411 ), "Length required" );
        statMsgs.put( new Integer( 412 ), "Precondition failed" );
        statMsgs.put( new Integer( 413 ), "Request entity too large" );
        statMsgs.put( new Integer( 414 ), "Request URI too long" );
        statMsgs.put( new Integer( 415 ), "Unsupported media type" );
        statMsgs.put( new Integer( 500 ), "Internal server error" );
        statMsgs.put( new Integer( 501 ), "Not implemented" );
        statMsgs.put( new Integer( 502 ), "Bad gateway" );
        statMsgs.put( new Integer( 503 ), "Service unavailable" );
        statMsgs.put( new Integer( 504 ), "Gateway timeout" );
        statMsgs.put( new Integer( 505 ), "HTTP version not supported" );
    }

    
    public String getResponseHeader()
    {
        // Send only once
        if( sentHeader )
            return null;
        // The flag is set before the chain and filter checks, so a call that returns null on those
        // paths still uses up the single header emission.
        sentHeader = true;
        
        // Don't send headers if chaining filters
        if( inChain )
            return null;
        
        // Check for filter
        if( allowFilter && contentType != null && info != null )
        {
            String mimeType;
            // Parameters are dropped before the filter lookup, for example "text/html;
            // charset=utf-8" becomes "text/html".
            int pos = contentType.indexOf( ';' );
            if( pos == -1 )
                mimeType = contentType;
            else
                mimeType = contentType.substring( 0, pos );
            if (info.servletFilters.containsKey( mimeType ))
            {
                // When a filter matches, no header is produced here and the filter name is left
                // for getFilter.
                filter = (String) info.servletFilters.get( mimeType );
                return null;
            }
        }
        
        StringBuffer hdr = new StringBuffer( 256 );

        // Status line
        if ( statusCode == null )
        {
            // With no explicit status, the defaults are written back so getStatus and getStatusMsg
            // report what was sent.
            hdr.append( "HTTP/1.1 200 OK\r\n" );
            statusCode = new String( "200" );
            statusMsg = new String( "OK" );
        } 
        else
        {
            // Line breaks in the message are turned into spaces so it cannot end the status line
            // early.
            hdr.append( "HTTP/1.1 " + statusCode + " " + stripLineBreaks( statusMsg ) + "\r\n" );
        }
        
        // Date and Server headers are generated for every server type except 0, and are also
        // skipped for type 5 with subtype 0 or 1. A header the servlet set itself suppresses the
        // generated one.
        if ( ServletExec.context.getServerType() != 0 &&
             !( ServletExec.context.getServerType() == 5 &&
             ( ServletExec.context.getServerSubType() == 0 ||
               ServletExec.context.getServerSubType() == 1   ) ) )
        {
            // Date header
            if ( !lowerHeaderNames.contains( "date" ) )
            {
                Calendar cal = Calendar.getInstance( Locale.ENGLISH );
                TimeZone zone = cal.getTimeZone();
                // The zone offset is subtracted so that the formatter, which works in the default
                // zone, prints GMT wall-clock time next to the literal "GMT".
                int offset = zone.getOffset( cal.get( Calendar.ERA ),
                                             cal.get( Calendar.YEAR ),
                                             cal.get( Calendar.MONTH ),
                                             cal.get( Calendar.DAY_OF_MONTH ),
                                             cal.get( Calendar.DAY_OF_WEEK ),
                                             cal.get( Calendar.MILLISECOND ) );
                cal.add( Calendar.MILLISECOND, -offset );
                SimpleDateFormat rfc1123Format = 
                    new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                                          Locale.ENGLISH);
                hdr.append( "Date: " + rfc1123Format.format( cal.getTime() ) + 
                            "\r\n" );
            }
                
            // Server header
            if ( !lowerHeaderNames.contains( "server" ) )
            {
                hdr.append( "Server: " + ServletExec.context.getServerInfo() + 
                            "\r\n" );
            } 
        }

        // Content-type header
        if ( ( contentType != null ) && !lowerHeaderNames.contains( "content-type" ) )
        {
            // A single space between the colon and content type
            hdr.append( "Content-Type: " + stripLineBreaks( contentType ) + "\r\n" );
        }
        
        // Content-length header
        if ( ( contentLength != null ) && !lowerHeaderNames.contains( "content-length" ) )
        {
            // An explicit Content-Length header, if one was added, wins and is written by the loop
            // below instead.
            hdr.append( "Content-Length: " + contentLength + "\r\n" );
        }

        // Headers
        int size = headerNames.size();
        // Explicit headers follow the generated ones in the order they were added. Names and
        // values both have CR and LF replaced by spaces.
        for ( int i = 0; i < size; i++ )
        {
            hdr.append( stripLineBreaks( String.valueOf( headerNames.get( i ) ) ) + ": " +
                        stripLineBreaks( String.valueOf( headerValues.get( i ) ) ) + 
                        "\r\n" );
        }
        
        // Add cookie header
        AddSessionCookie();
        // The session cookie goes into the cookie list first, so it is written together with the
        // servlet's own cookies.
        AppendCookies( hdr );
        
        // Add a Connection: close header if necessary
        if ( ServletExec.autoConnectionClose &&
             !lowerHeaderNames.contains( "connection" ) &&
             request.getProtocol().equals( "HTTP/1.0" ) == false )
        {
            // Only when autoConnectionClose is on, the servlet set no Connection header and the
            // request is not HTTP/1.0. Server type 4 then always gets Connection: close.
            if ( ServletExec.context.getServerType() == 4 ) 
            {
                hdr.append( "Connection: close\r\n" );
            } 
            else
            {
                // Honour a 'Connection: close' request header
                String value;
                // A client that asked to close gets the same header echoed back.
                if ( ( value = request.getHeader( "Connection" ) ) != null && 
                      value.equalsIgnoreCase( "close" ) )
                {
                   hdr.append( "Connection: close\r\n" );
                }
                else if ( !request.getMethod().equals( "HEAD" ) &&
                          status != HttpServletResponse.SC_NO_CONTENT &&
                          status != HttpServletResponse.SC_NOT_MODIFIED &&
                         !( status >= HttpServletResponse.SC_CONTINUE &&
                            status <= HttpServletResponse.SC_CONTINUE + 99 ) )
                {
                    String encoding;
                    // Only the first Transfer-Encoding header is consulted.
                    int i = lowerHeaderNames.indexOf( "transfer-encoding" );
                    if ( i == -1)
                    {
                        encoding = "";
                    } 
                    else
                    {
                        encoding = (String) headerValues.get( i );
                    }
                    // A response that may carry a body (not HEAD, 204, 304 or 1xx) but has neither
                    // a length nor chunked encoding can only mark its end by closing the
                    // connection.
                    if ( ( contentLength == null ) && 
                         !lowerHeaderNames.contains( "content-length" ) &&
                         !encoding.equalsIgnoreCase( "chunked" ) )
                    {
                        hdr.append( "Connection: close\r\n" );
                    }
                }
            }
        }

        // End the headers
        hdr.append( "\r\n" );
        // A blank line ends the block. The caller receives the whole header as one string.
        return hdr.toString();
    }

    
    public javax.servlet.ServletOutputStream getOutputStream()
        throws IOException
    {
        // Once getWriter has been called, the byte stream is refused so the two cannot interleave.
        if (outputWriter == null)
        {
            return output;
        } 
        else {
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_WRITER_ALREADY_CALLED"));
        }
    }

    /**
     * True exactly when getOutputStream would succeed.
     */
    public boolean canGetOutputStream() {
        if( outputWriter == null )
            return true;
        else
            return false;
    }

    public void setContentLength( int len ) {
        // While the request is being included (include level above 0), header-changing calls such
        // as this one are ignored.
        if( request.getIncludeLevel() > 0 ) return;
        contentLength = String.valueOf(len);
    }


    public void setContentType( String type )
    {
        if( request.getIncludeLevel() > 0 ) return;
        contentType = type;
        // The charset changes only when the type carries a charset parameter, so "text/plain"
        // keeps whatever charset was set before.
        String temp = getCharSetFromContentType(contentType);
        if( temp != null )
            charset = temp;
    }


    public boolean containsHeader( String name )
    {
        // Explicit headers are matched case-insensitively; Content-Type and Content-Length also
        // count when they were set through their own setters.
        if ( lowerHeaderNames.contains( name.toLowerCase() ) )
            return true;
        if ( name.equalsIgnoreCase( "Content-Type" ) &&
             contentType != null )
           return true;
        if ( name.equalsIgnoreCase( "Content-Length" ) &&
             contentLength != null )
           return true;
        return false;
    }

       
    public void setStatus( int sc, String sm ) {
        if( request.getIncludeLevel() > 0 ) return;
        if( applInfo != null )
        {
            // An error page is tried only when the request has no error status_code attribute yet.
            // The forward sets that attribute, so a setStatus made during the forward does not
            // forward again.
            if( request.getAttribute("javax.servlet.error.status_code") == null )
            {
                // errorCode and errorPageForCodeInternal are parallel: the index of the code's
                // text gives the page location.
                int i = applInfo.errorCode.indexOf(Integer.toString(sc));
                if (i != -1) {
                        String location = (String)applInfo.errorPageForCodeInternal.elementAt(i);
                        RequestDispatcher rd = ((ServletContext)applInfo.getContext()).
                                                getRequestDispatcher( location );
                        if (rd != null) {
                            // The attributes are set before forwarding so the error page can read
                            // the original URI, the code and the message.
                            request.setAttribute("javax.servlet.error.request_uri", request.getRequestURI());
                            request.setAttribute("javax.servlet.error.status_code", new Integer(sc));
                            request.setAttribute("javax.servlet.error.message", sm);
                            try {
                                rd.forward(request, this);
                                // The response is closed after the error page has rendered.
                                // Forward failures are only logged, and the status is still
                                // recorded below.
                                close();
                            } catch (ServletException  se1) {
                                    ServletExec.logException(se1);
                            } catch (IOException  ie2 ) {
                                    ServletExec.logException(ie2);
                            }
                        }
                }
            }
        }

        // The fields are updated even after a forward, so getStatus reports the code the caller
        // asked for.
        status = sc;
        statusCode = String.valueOf( sc );
        statusMsg = sm;        
    }


    public void setStatus( int sc ) {
        // Codes missing from the table, or all codes if InitStatusMsgs never ran, get an empty
        // message.
        String sm = (String) statMsgs.get( new Integer(sc) );
        if (sm == null)
           setStatus(sc, "");
        else
           setStatus(sc, sm);
    }
        

    public void addHeader( String name, String value ) {
        if( request.getIncludeLevel() > 0 ) return;
        // Repeated names are allowed, and each add becomes its own header line.
        headerNames.add( name );
        lowerHeaderNames.add( name.toLowerCase() );
        headerValues.add( value );
    }

    
    public void addIntHeader( String name, int value ) {
        if( request.getIncludeLevel() > 0 ) return;
        headerNames.add( name );
        lowerHeaderNames.add( name.toLowerCase() );
        headerValues.add( String.valueOf( value ) );
    }
    
    public void addDateHeader( String name, long date )
    {
        if( request.getIncludeLevel() > 0 ) return;
        // Produces an RFC 1123 GMT date, the same way the Date header in getResponseHeader is
        // produced.
        Calendar cal = Calendar.getInstance( Locale.ENGLISH );
        cal.setTime( new Date( date ) );
        TimeZone zone = cal.getTimeZone();
        
        // Remove the (possible) time zone offset from our date in order to
        // convert it to GMT
        int offset = zone.getOffset( cal.get( Calendar.ERA ),
                                     cal.get( Calendar.YEAR ),
                                     cal.get( Calendar.MONTH ),
                                     cal.get( Calendar.DAY_OF_MONTH ),
                                     cal.get( Calendar.DAY_OF_WEEK ),
                                     cal.get( Calendar.MILLISECOND ) );
        cal.add( Calendar.MILLISECOND, -offset );
        SimpleDateFormat rfc1123Format =
            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
                                 Locale.ENGLISH);
        StringBuffer time = new StringBuffer( rfc1123Format.format( cal.getTime() ) );
        
        // Force hour of day to have two digits
        int hour = cal.get( Calendar.HOUR_OF_DAY );
        String hourStr = String.valueOf( hour );
        // Characters 17 and 18 are the hour in "EEE, dd MMM yyyy HH:mm:ss"; for example hour 9
        // gives '0','9'.
        if ( hour < 10 )
        {
            time.setCharAt( 17, '0' );
            time.setCharAt( 18, hourStr.charAt( 0 ) );
        } 
        else
        {
            time.setCharAt( 17, hourStr.charAt( 0 ) );
            time.setCharAt( 18, hourStr.charAt( 1 ) );
        }
        headerNames.add( name );
        lowerHeaderNames.add( name.toLowerCase() );
        headerValues.add( time.toString() );
    }
    
    
    private void removeHeader( String name )
    {
        int i;
        // Removes every header with this name, whatever its case, keeping the three lists aligned.
        while ( ( i=lowerHeaderNames.indexOf( name.toLowerCase() ) ) != -1 )
        {
            headerNames.remove( i );
            lowerHeaderNames.remove( i );
            headerValues.remove( i );
        }
    }
    
    public void setHeader( String name, String value )
    {
        if( request.getIncludeLevel() > 0 ) return;
        // Replacing moves the header to the end of the order, because it is appended after the old
        // entries are removed.
        removeHeader( name );
        addHeader( name, value );
    }

    public void setIntHeader( String name, int value )
    {
        if( request.getIncludeLevel() > 0 ) return;
        removeHeader( name );
        addIntHeader( name, value );
    }
    
    public void setDateHeader( String name, long date )
    {
        if( request.getIncludeLevel() > 0 ) return;
        removeHeader( name );
        addDateHeader( name, date );
    }


    public void sendError( int sc, String msg )
        throws IOException
    {
        // Fails once anything has been committed, because the status can no longer change. The
        // body is plain text such as "The following error occurred:  404 - Not found".
        if (isCommitted() == true)
            throw new IllegalStateException( ErrorMsg.getMessage( "ERR_SEND_ERROR_FAILED" ) );
        setStatus( sc, msg );
        ((javax.servlet.ServletOutputStream) 
           output).print( "The following error occurred:  " + statusCode +
                          " - " + statusMsg );
        // Closing ends the response so no later servlet output is added.
        close();
    }


    public void sendError( int sc )
        throws IOException
    {
        // Same as sendError(int, String) except that the message comes from the status table.
        if (isCommitted() == true)
            throw new IllegalStateException( ErrorMsg.getMessage( "ERR_SEND_ERROR_FAILED" ) );
        setStatus( sc );
        ((javax.servlet.ServletOutputStream) 
           output).print( "The following error occurred:  " + statusCode +
                          " - " + statusMsg );
        close();
    }

    
    private String getRedirectResponseBody( String location )
    {
        // The location is HTML-escaped so quotes or angle brackets cannot break out of the href
        // attribute or the link text.
        String escaped = escapeHtml( location );
        StringBuffer buf = new StringBuffer( 1000 );
        buf.append( "<html><head><title>Redirection</title></head><body>" +
          "The document has been moved to <a href='" +
           escaped + "'>" + escaped + "</a></body></html>" );
        return buf.toString();
    }

    private static String escapeHtml( String s )
    {
        if ( s == null )
            return null;
        // Null stays null. For example, a<b becomes a&lt;b, and a single quote becomes &#39;.
        StringBuffer buf = new StringBuffer( s.length() + 16 );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            switch ( c )
            {
            case '&':  buf.append( "&amp;" );  break;
            case '<':  buf.append( "&lt;" );   break;
            case '>':  buf.append( "&gt;" );   break;
            case '"':  buf.append( "&quot;" ); break;
            case '\'': buf.append( "&#39;" );  break;
            default:   buf.append( c );
            }
        }
        return buf.toString();
    }

    private static String stripLineBreaks( String s )
    {
        if ( s == null )
            return null;
        // When there is nothing to replace, the same string object is returned without copying.
        if ( s.indexOf( '\r' ) == -1 && s.indexOf( '\n' ) == -1 )
            return s;
        StringBuffer buf = new StringBuffer( s.length() );
        for ( int i = 0; i < s.length(); i++ )
        {
            char c = s.charAt( i );
            // Each CR or LF becomes one space, so the length is unchanged and no value can start a
            // new header line.
            buf.append( ( c == '\r' || c == '\n' ) ? ' ' : c );
        }
        return buf.toString();
    }
    

    public void sendRedirect( String location )
        throws IOException
    {
        // The location must be non-empty. Anything containing "://" is sent as given.
        if (isCommitted() == true)
            throw new IllegalStateException( ErrorMsg.getMessage( "ERR_SEND_REDIRECT_FAILED" ) );

        if ( location.indexOf( "://" ) == -1 )
        {
            // A relative location is resolved against the directory of the request URI. For
            // example, "/app/dir/page.jsp" with "next.jsp" gives "/app/dir/next.jsp".
            if ( location.charAt( 0 ) != '/' ) {
                // Resolve relative location to absolute
                String temp = request.URI();
                int pos;
                // Scans backward for the last '/', so the URI is expected to contain one.
                for ( pos = temp.length() - 1 ; temp.charAt( pos ) != '/' ; pos-- ) 
                {
                    continue;
                }
                location = temp.substring(0, pos + 1) + location;
            }
            if ( ( request.isSecure() == false && 
                   request.getServerPort() == 80 ) ||
                 ( request.isSecure() &&
                   request.getServerPort() == 443 ) )
                location = request.getScheme() + "://" +
                    request.getServerName() + location;
            else
                location = request.getScheme() + "://" +
                    request.getServerName() + ":" + request.getServerPort() +
                    location;
        }
        // 302 plus a Location header, replacing any earlier Location. The HTML body is a fallback
        // link for clients that do not follow the redirect.
        setStatus( HttpServletResponse.SC_MOVED_TEMPORARILY );
        setHeader( "Location", location );
        ((javax.servlet.ServletOutputStream) 
            output).print( getRedirectResponseBody( location ) );
        close();
    }
    
    /*
     * @param cs --> charset name
     */
    public static String convertCharSetToCharEncoding(String cs) {
        String s = null;
        if (cs != null && charencode != null) {
            // The table is searched with the upper-cased name; prefix rules are used only when it
            // has no entry.
            s = charencode.getProperty(cs.toUpperCase());
            if (s == null) {
                // For example "Windows-1252" becomes "Cp1252", since the prefix is eight
                // characters long.
                if (cs.regionMatches(true, 0, windows, 0, windows.length())) {
                    s = "Cp" +cs.substring(8);
                } else {
                    // For example "x-mac-roman" becomes "MacRoman": lower-cased, then the first
                    // character after the six-character prefix is upper-cased. Names matching
                    // nothing come back as given.
                    if (cs.regionMatches(true, 0, mac, 0, mac.length())) {
                        cs = cs.toLowerCase();
                        s = "Mac" + cs.substring(6,7).toUpperCase() + cs.substring(7);
                    }
                }
            }
            if (s != null) {
                return s;
            }
        }
        return cs;
    }

    /*
     *  @param loc --> Locale
     */
    public String convertLocaleToCharset(Locale loc) {
         // Tries the full locale such as "ja_JP", then its language "ja", then the locale string
         // itself. The result is also stored in the charset field as a side effect.
         if (langmap != null) {
             charset = langmap.getProperty(loc.toString());
             if (charset == null)
                 charset = langmap.getProperty(loc.getLanguage());
             if (charset == null)
                 charset = loc.toString();
             return charset;
         }
         return loc.toString();
    }

    /*
     *  @param contentType look for charset parameter
     */
    public static String getCharSetFromContentType( String contentType )
    {
        // Returns the charset parameter's value, for example "UTF-8" from text/html;
        // charset="UTF-8", or null when there is no ';', no "charset" after it (matched
        // case-sensitively), or no '='.
        String cs = null;
        int beginpos;
        int endpos;
        if( contentType == null )
            return null;

        // Find the first parameter, if any
        beginpos = contentType.indexOf(';');
        if( beginpos == -1 )
            return null;

        // Find charset parameter
        beginpos = contentType.indexOf("charset", beginpos);
        if (beginpos == -1)
            return null;

        // Find start of charset value
        beginpos = contentType.indexOf( '=' , beginpos );
        if (beginpos == -1)
            return null;

        // Skip whitespace
        char endChar = ' ';
        beginpos++;
        // Spaces after '=' are skipped; a type that ends there has no value and yields null.
        while (beginpos < contentType.length() && contentType.charAt( beginpos ) == ' ') {
            beginpos++;
        }
        if( beginpos >= contentType.length() )
            return null;

        // Check for quote or apostrophe
        if( contentType.charAt( beginpos ) == '\"' ) {
            // A value in double or single quotes ends at the matching quote; an unquoted value
            // ends at the next space.
            endChar = '\"';
            beginpos++;
        }
        else if( contentType.charAt( beginpos ) == '\'' ) {
            endChar = '\'';
            beginpos++;
        }

        // Find end of charset value
        endpos = beginpos;
        while( endpos < contentType.length() ) {
            if( contentType.charAt( endpos ) != endChar )
                endpos++;
            else
                break;
        }
        // Without the closing character, the value runs to the end of the string.
        if( endpos < contentType.length() )
             cs = contentType.substring( beginpos , endpos );
           else
             cs = contentType.substring( beginpos );
        return cs;
    }
        
    public PrintWriter getWriter()
        throws IOException
    {
        String charenc;

        // The writer is built once and then reused. Later charset changes do not affect it.
        if (outputWriter != null)
        {
            return outputWriter;
        }
        // The response charset name is mapped to a Java encoding name, because OutputStreamWriter
        // needs the latter.
        charenc = convertCharSetToCharEncoding(getCharacterEncoding());
        OutputStreamWriter out = 
            new OutputStreamWriter( getOutputStream() , charenc );
        outputWriter = new PrintWriter( out );
        return outputWriter;
    }


    public String getCharacterEncoding()
    {
        // The charset name as set by setContentType or setLocale, not the Java encoding name used
        // by the writer.
        return charset;
    }


    private void AppendCookies( StringBuffer hdr )
    {
        // Output a Set-Cookie header for each Cookie
        for ( int i = 0; i < cookies.size(); i++ )
        {
            // Each supported cookie becomes its own Set-Cookie line; version 0 and version 1 use
            // different attribute syntax.
            Cookie cookie = (Cookie) cookies.get( i );
            switch ( cookie.getVersion() )
            {
            // Version 0: a bare name=value with lower-case attributes. The lifetime is given as an
            // expires date.
            case 0:
                hdr.append( "Set-Cookie: " + stripLineBreaks( cookie.getName() ) + "=" +
                            stripLineBreaks( cookie.getValue() ) );

                // Version 0 cookies express the max age as an expires date
                if ( cookie.getMaxAge() > 0 )
                {
                    // Expires is the current GMT time plus maxAge seconds, using the same offset
                    // trick as the Date header.
                    Calendar cal = Calendar.getInstance( Locale.ENGLISH );
                    TimeZone zone = cal.getTimeZone();
                    int offset = zone.getOffset( cal.get( Calendar.ERA ),
                                                 cal.get( Calendar.YEAR ),
                                                 cal.get( Calendar.MONTH ),
                                                 cal.get( Calendar.DAY_OF_MONTH ),
                                                 cal.get( Calendar.DAY_OF_WEEK ),
                                                 cal.get( Calendar.MILLISECOND ) );
                    cal.add( Calendar.MILLISECOND, -offset );
                    cal.add( Calendar.SECOND, cookie.getMaxAge() );
                    SimpleDateFormat cookieFormat =
                        new SimpleDateFormat( "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'",
                                              Locale.ENGLISH );
                    StringBuffer expires = new StringBuffer( cookieFormat.format( cal.getTime() ) );
                    int hour = cal.get( Calendar.HOUR_OF_DAY );
                    String hourStr = String.valueOf( hour );
                    // Forces a two-digit hour, for example 7 gives "07", at the hour positions
                    // 17-18 of "EEE, dd-MMM-yyyy HH:mm:ss".
                    if ( hour < 10 ) 
                    {
                        expires.setCharAt( 17, '0' );
                        expires.setCharAt( 18, hourStr.charAt( 0 ) );
                    } 
                    else
                    {
                        expires.setCharAt( 17, hourStr.charAt( 0 ) );
                        expires.setCharAt( 18, hourStr.charAt( 1 ) );
                    }
                    hdr.append( "; expires=" + expires );
                } 
                else if ( cookie.getMaxAge() == 0 )
                {
                    Calendar cal = Calendar.getInstance( Locale.ENGLISH );
                    // A max age of 0 is sent as a date in 1970, which tells the client to delete
                    // the cookie. A negative max age sends no expires, leaving a cookie that lasts
                    // for the browser session.
                    cal.set( 1970, 0, 1, 0, 0, 10 ); // Jan. 1 1970, already expired
                    SimpleDateFormat cookieFormat =
                        new SimpleDateFormat( "EEE, dd-MMM-yyyy HH:mm:ss 'GMT'",
                                              Locale.ENGLISH );
                    StringBuffer expires = new StringBuffer( cookieFormat.format( cal.getTime() ) );
                    // Forces the hour of that fixed date to "00".
                    expires.setCharAt( 17, '0' );
                    expires.setCharAt( 18, '0' );
                    hdr.append( "; expires=" + expires );
                }

                // Add path
                if ( cookie.getPath() != null )
                {
                    hdr.append( "; path=" + stripLineBreaks( cookie.getPath() ) );
                }

                // Add domain
                if ( cookie.getDomain() != null )
                {
                    hdr.append( "; domain=" + stripLineBreaks( cookie.getDomain() ) );
                }

                // Add secure
                if ( cookie.getSecure() )
                {
                    hdr.append( "; secure" );
                }

                hdr.append( "\r\n" );
                break;
            // Version 1: quoted attribute values, with Max-Age sent directly whenever it is 0 or
            // more.
            case 1:
                hdr.append( "Set-Cookie: " + stripLineBreaks( cookie.getName() ) + 
                            "=\"" + stripLineBreaks( cookie.getValue() ) + "\"" );
                
                // Add Comment
                if ( cookie.getComment() != null )
                {
                    hdr.append( "; Comment=\"" + stripLineBreaks( cookie.getComment() ) + "\"" );
                }

                // Add Domain
                if ( cookie.getDomain() != null )
                {
                    hdr.append( "; Domain=\"" + stripLineBreaks( cookie.getDomain() ) + "\"" );
                }

                // Add MaxAge
                if ( cookie.getMaxAge() >= 0 )
                {
                    hdr.append( "; Max-Age=\"" + cookie.getMaxAge() + "\"" );
                }

                // Add Path
                if ( cookie.getPath() != null )
                {
                    hdr.append( "; Path=\"" + stripLineBreaks( cookie.getPath() ) + "\"" );
                }

                // Add Secure
                if ( cookie.getSecure() )
                {
                    hdr.append( "; Secure" );
                }

                // Add Version
                hdr.append( "; Version=\"1\"" );
                hdr.append( "\r\n" );
                break;
            // Any other version is reported on standard output, and no Set-Cookie line is written
            // for that cookie.
            default:
                Object[] args = { new Integer( cookie.getVersion() ) };
                System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_BAD_COOKIE_VERSION" ),
                                                          args ) );
                break;
            }
        }
    }


    public void addCookie( javax.servlet.http.Cookie cookie )
    {
        // Cookies added during an include are dropped, like other header changes.
        if( request.getIncludeLevel() > 0 ) return;
        cookies.add( cookie );
    }

            
    private void AddSessionCookie()
    {
        // Only a valid session created by this request gets a cookie, and only while cookie
        // support is unknown or cookies are in use.
        SEHttpSession session = request.getSEHttpSession();

        if ( session != null && session.getInvalidated() == false &&
             session.isNew() )
        {
            // Create a new cookie
            if ( session.isCookieSupportDetermined() == false ||
                 session.isUsingCookies() )
            {
                // The cookie value is the requested session id, and name, comment and path come
                // from the session context. Domain and max age are copied only when configured,
                // where -1 means no max age.
                Cookie c;
                // Now, create the session id cookie
                
                c = new Cookie( session.getSESessionContext().getCookieName(),
                                request.getRequestedSessionId() );
                // Set cookie version
                c.setVersion( request.getCookieVersion() );
                // Set cookie comment
                c.setComment( session.getSESessionContext().getCookieComment() );
                // Set cookie domain only if specified
                if ( session.getSESessionContext().getCookieDomain() != null )
                {
                    c.setDomain( session.getSESessionContext().getCookieDomain() );
                }
                // Set cookie maxage only if specified
                if ( session.getSESessionContext().getCookieMaxAge() != -1 )
                {
                    c.setMaxAge( session.getSESessionContext().getCookieMaxAge() );
                }
                // Set cookie path
                c.setPath( session.getSESessionContext().getCookiePath() );
                // Set cookie secure flag
                c.setSecure( session.getSESessionContext().getCookieSecure() );
                
                // Added to the normal list, so AppendCookies writes it with the servlet's own
                // cookies.
                cookies.add( c );
            }
        }
    }

    
    public String encodeURL( String url )
    {
        // Both spellings of the method share one implementation.
        return encodeUrl( url );
    }

    
    public String encodeUrl( String url )
    {
        String realURL;
        
        // URLs with a protocol before the first slash are handled as
        // redirect URLs
        int pos;
        if ( ( pos = url.indexOf( ':' ) ) != -1 && pos < url.indexOf( '/' ) )
        {
            return encodeRedirectUrl( url );
        }
        
        // getSession(false) means no session is created here; without one, the URL is returned
        // unchanged.
        SEHttpSession session = (SEHttpSession) request.getSession( false );
        
        // If there is a session object and url rewriting applies, attach
        // the session id to the URL
        if ( session != null )
        {
            // Rewriting applies only when the session context allows it and cookie support is
            // unknown or URL rewriting is in use.
            if ( ( session.isCookieSupportDetermined() == false || 
                   session.isUsingUrlRewriting() ) &&
                   session.getSESessionContext().getUrlrewriting() )
            {
                // If the url starts with a pound - assume a local anchor.
                if ( url.charAt( 0 ) == '#' )
                {
                    return url;
                }
                // The resolved form is used only to decide whether the target is a servlet; the id
                // is inserted into the original url.
                if ( url.charAt( 0 ) == '/' )
                {
                  realURL = url; // realURL will be the url with any anchors stripped off
                } 
                else
                {
                  // Resolve the relative url, including leading "../" parts
                  String path = request.URI();
                  // A request URI with no '/' cannot be resolved, so the url is returned as is.
                  int slashpos = path.lastIndexOf( '/' );
                  if (slashpos == -1)
                      return url;
                  int upDir = 0;
                  int beginpos = 0;
                  // Cuts the URI back to its directory, for example "/app/sub/page.jsp" becomes
                  // "/app/sub/".
                  if (slashpos != path.length() - 1)
                      path = path.substring(0, slashpos + 1);
                  // Counts leading "../" segments; "../servlet/Foo" gives one.
                  while (beginpos < url.length() && url.regionMatches( beginpos, "../", 0, 3 ))
                  {
                    upDir++;
                    beginpos += 3;
                  }
                  // Each "../" drops one directory, so "/app/sub/" becomes "/app/". Climbing above
                  // the root returns the url unchanged.
                  while (upDir > 0)
                  { 
                    if (slashpos == 0)
                      return url;
                    slashpos = path.lastIndexOf( '/', slashpos - 1 );
                    if (slashpos == -1)
                      return url;
                    else
                      path = path.substring(0, slashpos + 1);
                    upDir--;
                  }
                  // With the example above, realURL is "/app/servlet/Foo".
                  realURL = path + url.substring(beginpos);
                }
                // strip off local anchor, if any
                pos = realURL.lastIndexOf( '#' );
                // A trailing "#anchor" is removed before the servlet-path test.
                if (pos != -1)
                {
                  realURL = realURL.substring( 0, pos );
                }
                
                // Only "/servlet/" paths or registered servlet aliases for the request's Host get
                // a session id.
                if ( ( !realURL.startsWith( "/servlet/" ) )
                    && ( !ServletExec.isServletAlias( realURL, request.getHeader( "HOST" ) ) ) )
                {
                    // Not a servlet URL; leave it unchanged
                    return url;
                }
                // Servlet URL: add the session id
                url = insertSessionId( url );
            }
        }
        return url;
    }
    
    public String encodeRedirectURL( String url )
    {
        // Both spellings of the method share one implementation.
        return encodeRedirectUrl(url);
    }

    public String encodeRedirectUrl( String url )
    {
        int pos;
        
        // Like encodeUrl, this never creates a session.
        SEHttpSession session = (SEHttpSession) request.getSession( false );
        if ( session != null )
            
        {
            if ( ( ( session.isCookieSupportDetermined() == false ||
                   session.isUsingUrlRewriting() ) &&
                   session.getSESessionContext().getUrlrewriting() ) )
            {
                // A url with no scheme is rewritten only when it starts with '/'; a relative url
                // such as "logout.jsp" comes back unchanged.
                if ( ( pos = url.indexOf( ':' ) ) == -1 )
                {
                    // No protocol specified in the url
                    // i.e. logout.jsp
                    if ( url.charAt( 0 ) == '/' )
                    {
                        return this.encodeUrl( url );
                    }
                    // Otherwise, the URL is an in-context link with a url like
                    // logout.jsp
                    return url;
                }
                else
                {
                    // Protocol is specified in the URL
                    // i.e. http://hostname/...
                    String protocol = url.substring( 0, pos );
                    // Only http and https URLs are considered; a scheme that differs from the
                    // request's is rewritten only when protocol-switch rewriting is enabled.
                    if ( protocol.equalsIgnoreCase( "http" ) ||
                         protocol.equalsIgnoreCase( "https" ) )
                    {
                        // If rewriting to another protocol is not supported,
                        // and the protocols are not equal, then return url unchanged
                        if ( session.getSESessionContext().getProtocolswitchrewriting() ||
                           ( !session.getSESessionContext().getProtocolswitchrewriting() &&
                             protocol.equalsIgnoreCase( request.getScheme() ) ) )
                        {
                            // Only rewrite servlet URLs on this server's host
                            pos = url.indexOf( "://" );
                            int endHost = url.indexOf( '/', pos + 3 );
                            if ( endHost != -1 )
                            {
                                // Extract the host and cleanup portnumber
                                String urlHost = url.substring( pos + 3, endHost );
                                // The port is removed and the host lower-cased, for example
                                // "Host:8080" becomes "host".
                                pos = urlHost.lastIndexOf( ':' );
                                if ( pos != -1 )
                                {
                                    urlHost = urlHost.substring( 0, pos ).toLowerCase();
                                }
                                else
                                {
                                    urlHost = urlHost.toLowerCase();
                                }
                                // Hosts not in serverHosts compare as "default", so they only
                                // match when the request was also served by the default host.
                                if ( ServletExec.serverHosts.get( urlHost ) == null )
                                    // Unknown hosts map to the default host
                                    urlHost = "default";
                                if ( urlHost.equals( request.getServerHost() ) )
                                {
                                    String tempUrl = url.substring( endHost );
                                    if ( (tempUrl.startsWith( "/servlet/" ) )
                                          || ( ( ServletExec.isServletAlias( tempUrl, request.getHeader( "HOST" ) ) ) ) )
                                    {
                                        // The url is for a servlet, so add a
                                        // session id to it
                                        url = insertSessionId( url );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return url;
    }
    
    
    private String insertSessionId( String url )
    {
        // Insert the session id before the last '?' or, failing that,
        // the last '#'; otherwise append it
        int endOfURL = url.lastIndexOf( '?' );
        // For example, "/servlet/X?a=1" becomes "/servlet/X;jsessionid=ID?a=1", where ID is the
        // requested session id. With no '?', a '#' is used the same way.
        if ( endOfURL == -1 )
        {
            endOfURL = url.lastIndexOf( '#' );
        }
        if ( endOfURL == -1 )
        {
            // With neither '?' nor '#', the parameter goes at the end.
            url += ";jsessionid=" + request.getRequestedSessionId();
        }
        else
        {
            url = url.substring( 0, endOfURL ) + ";jsessionid=" + request.getRequestedSessionId() +
                url.substring( endOfURL );
        }
        return url;
    
    }

    /**
     * Call the given JSP page
     *
     * @param uri       The target
     * @param request   The request
     */
    public void callPage(String uri, javax.servlet.http.HttpServletRequest request)
        throws IOException, javax.servlet.ServletException
    {
        // Looks up the servlet named "JSPServlet" in the server context and hands it the uri, the
        // request and this response.
        Servlet s = info.context.getServlet( "JSPServlet" );
        ((JSPServlet) s).serviceCallPage( uri, request, this );
    }

    public void sendStackTrace(Throwable t)
    {
        try
        {
            // Once headers or body bytes have gone out, the status can no longer become 500, so
            // pending output is only flushed.
            if (sentHeader || output.getBuffLen() > 0)
            {
                flush();
                return;
            }

            // The content type is set before getWriter so the writer is created with the message
            // bundle's charset.
            setStatus(500);
            setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
            // The returned writer is not needed, because getWriter stores it in outputWriter.
            getWriter();
            outputWriter.print("<html><head><title>" 
                             + ErrorPageMsg.getMessage("INTERNAL_SERVER_ERROR")
                             + "</title></head><body>");
            outputWriter.print("<p>");
            outputWriter.print(ErrorPageMsg.getMessage("INTERNAL_ERROR"));
            outputWriter.print("<p>");
            outputWriter.print("<pre>");
            StringWriter traceWriter = new StringWriter();
            t.printStackTrace(new PrintWriter(traceWriter));
            // The stack trace is HTML-escaped so '<' or '&' in exception messages cannot change
            // the page markup. Any Exception or Error while writing the page is discarded.
            outputWriter.print(escapeHtml(traceWriter.toString()));
            outputWriter.print("</pre>");
            outputWriter.print("</body></html>");
            flush();
        }
        catch (Exception  ex)
        {
        }
        catch (Error  err)
        {
        }
    }
    
    public void setLocale( java.util.Locale newLocale ) 
    {
        if( request.getIncludeLevel() > 0 ) return;
        locale = newLocale;
        // convertLocaleToCharset also assigns charset itself; the assignment here stores the same
        // value.
        charset = convertLocaleToCharset(locale);
        // The header uses '-' instead of '_', so en_US is sent as "en-US", replacing any earlier
        // Content-Language.
        setHeader("Content-Language",newLocale.toString().replace('_', '-'));
    }
   
    public java.util.Locale getLocale()
    {
        return locale;
    }

    // Buffering
              
    public void setBufferSize(int size)
    {
        // Sizing rules belong to the stream; this call only forwards to it.
        output.setBufferSize(size);
    }
                      
    public int getBufferSize()
    {
        return output.getBufferSize(); 
    }
                      
    public boolean isCommitted()
    {
        // Committed state is tracked by the stream, presumably once it has written bytes out.
        return output.isCommitted();
    }
                              
    public void flushBuffer()
        throws java.io.IOException
    {
        // Same as flush: writer first, then the stream.
        flush();
    }
                                      
    public void resetBuffer()
    {
        // A committed buffer cannot be taken back.
        if (isCommitted())
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_RESET_FAILED"));
        // Characters still inside the writer are flushed between resettingBuffer(true) and
        // resettingBuffer(false) before the stream's buffer is cleared.
        if (outputWriter != null)
        {
            output.resettingBuffer(true);
            outputWriter.flush();
            output.resettingBuffer(false);
        }
        output.resetBuffer();
    }

    public void reset()
    {
        // resetBuffer runs first, so a committed response throws before any header state is
        // changed.
        resetBuffer();

        // If buffer not committed, then headers should not be committed either.
        contentLength    = null;
        // Cookies, charset, locale and the writer are kept; only the status, the content fields
        // and the explicit headers are cleared.
        contentType      = null;
        statusCode       = null;
        status           = HttpServletResponse.SC_OK;
        statusMsg        = new String("");
        headerNames.clear();
        lowerHeaderNames.clear();
        headerValues.clear();
    }

}   // class Response
