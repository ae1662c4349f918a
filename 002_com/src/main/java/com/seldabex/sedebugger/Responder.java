package com.seldabex.sedebugger;

import com.seldabex.servletexec.HttpServerRequest;
import com.seldabex.servletexec.ServletExec;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Each accepted socket gets one Responder that serves a single request, then closes the output
 * stream and the socket.
 */
public final class Responder extends HttpServerRequest
{
	
	// file-not-found message
	
	public final static String FNFMsg = "HTTP/1.1 404 OK\r\n" +
        	             		"Connection: close\r\n" +
        	             		"\r\n" +
        	             		"Error.  The file was not found.";
	
	// file-is-empty message
	
	public final static String NCMsg =	"HTTP/1.1 204 OK\r\n" +
            		           	"Connection: close\r\n" +
            		           	"\r\n" +
            		           	"Error.  The file contains no data.";
	
	// internal-error message
	
	public final static String IEMsg =	"HTTP/1.1 500 OK\r\n" +
			           	    	"Connection: close\r\n" +
			           	    	"\r\n" +
			           	    	"Error.  The server encountered an unexpected condition which prevented it from fulfilling the request.";

    // handle the first 48K of posted data
    
    private static final int kFirstPostArgs = 48 * 1024;

    // for creating Date strings per RFC 1123
    
    private static SimpleDateFormat rfc1123Format
    	= new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH );

    private static String formatRfc1123( Date d )
    {
    	synchronized ( rfc1123Format )
    	{
    		return rfc1123Format.format( d );
    	}
    }
    
    private static String host = null;

    public String getHost()
    {
    	// The host name is cached in a static field, so every later Responder reports the local
    	// address name resolved by the first call.
    	if ( host == null )
    	{
    		InetAddress address = resSocket.getLocalAddress();
    	    host = address != null ? address.getHostName() : "unknown";
    	}
    	
    	return host;
    }

    public int getPort()
    {
        return ServletExecDebugger.port;
    }

    public String getServerSoftware()
    {
        return ServletExecDebugger.serverName + "/4.1";
    }

    public boolean isSecure()
    {
        return false;
    }

    /**
     * Construct a Responder.  This just sets the thread name.
     */

    public Responder( Socket s )
    {
    	super( s, new java.util.Hashtable() );
        setName( "ServletExec: Responder" );
    }

    /**
     *
     * Process an HTTP request from a client.
     *
     * @see <a href="HttpServerRequest.html">HttpServerRequest</a>
     */

    public void run()
    {
        byte rsp[] = null;
        try
        {
        	// Open the input and output streams on this socket
            input = new BufferedInputStream( resSocket.getInputStream() );
            output = resSocket.getOutputStream();

            // Parse the method, URL and version out of the request header
            // to find what resource we need to access.
            ParseHeader( getHeader( input ) );

            if ( ServletExecDebugger.Verbose == true )
            {
                System.out.println( url );
            }

            // Servlet requests get the first 48K maximum of post arguments

            if ( url.startsWith( "/servlet/" ) ||
            	 com.seldabex.servletexec.ServletExec.isServletAlias( url, null ) )
            {
                // Posted data goes to the servlet only up to kFirstPostArgs bytes, so a larger
                // body arrives cut short.
                rsp = processServletRequest( getPostArgs() );
            }
            else if ( url.endsWith( "/" ) ) // or it's a directory listing
            {
                // A directory URL other than the root leaves rsp null, and the client gets no
                // response before the socket closes.
                if ( url.equalsIgnoreCase( "/" ) ) // root directory
                {
                    // serve index.html or index.jsp from the root if present
                    
                    File iFile = new File( ServletExecDebugger.docDir + ServletExec.FS + "index.html" );
                    File jFile = new File( ServletExecDebugger.docDir + ServletExec.FS + "index.jsp" );

                    if ( iFile.exists() || jFile.exists() )
                    {
                        if ( iFile.exists() )
                        {
                            // The url is rewritten as well, so the verbose output and any later
                            // use of url see the index file name.
                            url += "index.html";
                            rsp = getFile( new File( ServletExecDebugger.docDir + url ) );
                        }
                        else if ( jFile.exists() )
                        {
                            url += "index.jsp";
                            rsp = getFile( new File( ServletExecDebugger.docDir + url ) );
                        }
                    }
                    else
                    {
                        // otherwise run the administration servlet
                        url = "/servlet/admin";
                        rsp = processServletRequest( getPostArgs() );
                    }
                }
            }
            else
            {
                int end = url.indexOf( "?", 0 ); // look for a query string
                String uri;
                if ( end != -1 )
                {
                    // get the file without the query string
                    uri = url.substring( 0, end ).trim();
                }
                else // just get the file
                {
                    uri = url;
                }
                rsp = getFile( new File( ServletExecDebugger.docDir + uri ) );
            }

            if ( rsp != null )
            {
                WriteClient( rsp, false );
            }

        } // try
        catch ( IOException e )
        {
            System.err.println( "Responder.run() caught an IOException 1:" + e.getMessage() );
            System.err.println( "Most likely the user broke the connection by stopping the browser." );
        }

        // Cleanup runs after any IOException too, so the socket is released even when the client
        // disconnects mid-request.
        if ( output != null )
        {
            try
            {
            	output.close();
            }
            catch ( IOException e )
            {
                System.err.println( "Responder.run() caught an IOException 2:" + e.getMessage() );
            }
        }

        if ( resSocket != null )
        {
            try
            {
            	resSocket.close();
            }
            catch ( IOException e )
            {
                System.err.println( "Responder.run() caught an IOException 3:" + e.getMessage() );
            }
        }
    }

    /**
     * Reads post args sent with POST method
     */
    
    private byte[] getPostArgs() throws IOException
    {
        // Zero or a negative length means no body, and the servlet receives null rather than an
        // empty array.
        if ( contentLength <= 0 )
        {
        	return null;
        }
        
        int len = contentLength > kFirstPostArgs ? kFirstPostArgs : contentLength;
        byte[] postargs = new byte[ len ];
        ReadClient( postargs );
        return postargs;
    }
    
    /**
     * Returns the requested file, including the HTTP headers, or an error
     * response if the file cannot be found, is empty or cannot be read.
     *
     * Headers currently sent:
     *    HTTP/1.1 200 OK
     *    Date, Server, Connection, Content-Type,
     *    Content-Length and Last-Modified
     */

    private byte[] getFile( File f )
    {
        byte[] file = null;

        // The containment check runs before the existence check, so a path escaping the document
        // root gets the same 404 as a missing file.
        if ( !isInsideDocDir( f ) || !f.exists() )
        {
            if ( ServletExecDebugger.Verbose )
            {
                System.out.println( "  ---> File not found: " + f );
            }
            return FNFMsg.getBytes();
        }

        try
        {
            // A zero-length file never reaches the header code and gets the 204 message instead.
            if ( f.length() > 0 )
            {
                // With no '.' in the name, lastIndexOf returns -1 and the whole name becomes the
                // extension.
                String fileType = f.getName().substring( f.getName().lastIndexOf( '.' ) + 1 );
                byte[] hdrs = getResponseHeaders( fileType, f );
                // The length is cast to int, so the file and headers must fit in one array below 2
                // GB.
                int bytesToCopy = (int) f.length() + hdrs.length;

                // Copy the file to the browser

                InputStream in = new FileInputStream( f );
                file = new byte[ bytesToCopy ];

                // Add headers to the top of the byte array
                System.arraycopy( hdrs, 0, file, 0, hdrs.length );

                // Add the rest of the file
                int numCopied = 0;
                // offset counts the bytes still to read. Writing begins at bytesToCopy - offset,
                // so the first read starts just after the headers.
                int offset = bytesToCopy - hdrs.length;
                do
                {
                    numCopied = in.read( file, bytesToCopy - offset, offset );
                    if ( numCopied == -1 )
                    {
                        // If the file shrinks while it is read, the loop stops early and the tail
                        // of the array stays zero-filled.
                        break;
                    }
                    else
                    {
                        offset -= numCopied;
                    }
                } while ( offset > 0 );

                in.close();

                return file;
            }

            return NCMsg.getBytes();
        }
		catch ( FileNotFoundException e )
		{
			return FNFMsg.getBytes();
		}
        catch ( IOException e )
        {
            return IEMsg.getBytes();
        }

    } // getFile()

    /**
     * Returns true if the given file lies within the document root.
     */

    private static boolean isInsideDocDir( File f )
    {
        try
        {
            String base = new File( ServletExecDebugger.docDir ).getCanonicalPath();
            String path = f.getCanonicalPath();
            // The separator is appended before the prefix test so a sibling such as "/docs2" does
            // not match a root of "/docs".
            String prefix = base.endsWith( File.separator ) ? base : base + File.separator;
            // Both paths are canonical, so ".." segments and symbolic links resolve before the
            // comparison.
            return path.equals( base ) || path.startsWith( prefix );
        }
        catch ( IOException e )
        {
            // Any failure to resolve a path counts as outside the root, so the request gets a 404.
            return false;
        }
    }
    
    private String getFirstLine()
	{
		StringBuffer line = new StringBuffer( 1024 );
		// Only the method and URL go to ServletExec, each followed by a space, with no protocol
		// version.
		line.append( getRequestMethod() + " " + url + " " );
		return line.toString();
	}

    /**
     * Use the ServletExec class to process the servlet request.
     */

    private byte[] processServletRequest( byte postargs[] )
    {
		return com.seldabex.servletexec.ServletExec.ProcessRequest( getFirstLine(), postargs, this );
    }

    /**
     * Returns the HTTP headers, which are egregiously smushed together with
     * the file.
     */

    private byte[] getResponseHeaders( String fileType, File f )
    {
        StringBuffer hdrs = new StringBuffer(); // response

        hdrs.append( "HTTP/1.1 200 OK\r\n" );

        // must be GMT
        Calendar cal = Calendar.getInstance( Locale.ENGLISH );
        TimeZone tz = cal.getTimeZone();
        // The offset covers the time-zone difference and daylight saving at the current date, and
        // it is subtracted so the local-zone formatter prints GMT. The last argument is given as
        // MILLISECOND, not milliseconds of the day.
        int offset = tz.getOffset( cal.get( Calendar.ERA ),
            cal.get( Calendar.YEAR ),
            cal.get( Calendar.MONTH ),
            cal.get( Calendar.DAY_OF_MONTH ),
            cal.get( Calendar.DAY_OF_WEEK ),
            cal.get( Calendar.MILLISECOND ) );
        cal.add( Calendar.MILLISECOND, -offset );

        // rfc1123Format is a shared static SimpleDateFormat that every Responder thread uses.
        hdrs.append( "Date: " + formatRfc1123( cal.getTime() ) + "\r\n" );
        hdrs.append( "Server: " + getServerSoftware() + "\r\n" );
        hdrs.append( "Connection: close\r\n" );

        String contentType = "text/plain";

        // look up the content type by file extension
        StringTokenizer st = new StringTokenizer( ServletExecDebugger.mimeTypes, ";," );
        
        while ( st.hasMoreTokens() )
        {
        	String type = st.nextToken();
        	// An odd token count makes this nextToken throw NoSuchElementException, which the
        	// caller's handler does not catch.
        	String ext = st.nextToken();
            // The first pair that matches wins, so types added after the built-in list cannot
            // override an extension already listed.
            if ( fileType.equalsIgnoreCase( ext ) )
            {
                contentType = type;
                break;
            }
        }

        hdrs.append( "Content-Type: " + contentType + "\r\n" );

        if ( f.length() > 0 )
        {
            hdrs.append( "Content-Length: " + f.length() + "\r\n" );
        }

        if ( f.lastModified() > 0 )
        {
            // must be GMT

            cal = Calendar.getInstance( Locale.ENGLISH );
            cal.setTime( new Date( f.lastModified() ) );
            tz = cal.getTimeZone();
            offset = tz.getOffset( cal.get( Calendar.ERA ),
                cal.get( Calendar.YEAR ),
                cal.get( Calendar.MONTH ),
                cal.get( Calendar.DAY_OF_MONTH ),
                cal.get( Calendar.DAY_OF_WEEK ),
                cal.get( Calendar.MILLISECOND ) ); 
            cal.add( Calendar.MILLISECOND, -offset );

            hdrs.append( "Last-Modified: " + formatRfc1123( cal.getTime() ) + "\r\n" );
        }

        hdrs.append( "\r\n" );

        return hdrs.toString().getBytes();
    }

    /**
     * Read client data and store it to a given byte array.
     */
    
    public int ReadClient( byte buff[] )
    {
        try
        {
            int numRead = 0;
            int bytesToRead = buff.length;
            
            // ensure that not more than the reported content-length is read
            
            if ( bytesRead + bytesToRead > contentLength )
            {
            	bytesToRead = contentLength - bytesRead;
            }
            int total = bytesToRead;

            while ( bytesToRead > 0 )
            {
            	// Each read fills the buffer from the front onward. bytesToRead counts the space
            	// still left at its end.
            	numRead = input.read( buff, total - bytesToRead, bytesToRead );
                if ( numRead == -1 )
                {
                    break;
                }
                else
                {
                    bytesToRead -= numRead;
                }
            }

            // The count covers only the bytes actually read, which is fewer than requested at end
            // of stream or at the length cap.
            bytesRead += total - bytesToRead;
            
            return total - bytesToRead;
        }
        catch ( Exception e )
        {
            // Any failure, Errors included, comes back as 0 bytes read, so a caller cannot tell it
            // apart from an empty body.
            return 0;
        }
        catch ( Error e )
        {
            return 0;
        }
    }

    public int WriteClient( byte buff[], boolean hdr )
    {
        try
        {
            output.write( buff );
            // Success returns 1, not the byte count. Failure returns -1 and throws nothing.
            return 1;
        }
        catch ( Exception e )
        {
            return -1;
        }
        catch ( Error e )
        {
            return -1;
        }
    }

    public String getRequestRemoteAddr()
    {
        InetAddress address = resSocket.getInetAddress();
    	return address != null ? address.getHostAddress() : "unknown";
    }

    public String getRequestRemoteHost()
    {
        InetAddress address = resSocket.getInetAddress();
    	return address != null ? address.getHostName() : "unknown";
    }

    /**
     * There is no SSL here, so this always returns the empty string.
     * 
     * @see com.seldabex.servletexec.HttpServerRequest#getClientCertificate()
     */
    
	public String getClientCertificate()
	{
		return "";
	}

}
