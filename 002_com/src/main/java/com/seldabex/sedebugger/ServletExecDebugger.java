package com.seldabex.sedebugger;

import com.seldabex.servletexec.ServletExec;
import com.seldabex.servletexec.SERequest;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.NoSuchElementException;

/**
*
*
* This class creates a ServerSocket and listens for connections on the port
* given on the command line.  If the server is not told to run in quiet
* mode (see below), the URL of each request will be sent to stdout.
*
* Each connection is handled by a Responder: requests under "/servlet/" or
* for servlet aliases are processed by ServletExec, all other requests are
* served as files from the document root.
*
**/

public final class ServletExecDebugger extends Thread
{
	
	public final static boolean DEBUG = false;
	
    private final static String brandName = "Example Software ";
	private final static String productName = "ServletExec Debugger";
	public final static String serverName = brandName + productName;
	public final static String copyright = "    Copyright (c) 1997-2001 Example Software, Inc.\n    All rights reserved.";
	public final static String refUrl = "    http://www.vendor.example/";
	
	public final static int CONQ_SIZE = 10;
    public final static int DEFAULT_PORT = 8080;        
    public final static int SOCKET_TIMEOUT = 1000;
	public final static int SLEEP_TIME = 1000;          
	
	private final static String Version = "";

	public static String mimeTypes = null;
	public static String docDir = null; 
	public static boolean Verbose = true;
	public static int port = DEFAULT_PORT;
	private static ServerSocket listenSocket;
	


	/**
	*
	*  Constructor for the ServletExecDebugger class.
	*
	**/
	
    public ServletExecDebugger( String args[] )
    {

        setName( "ServletExec: ServletExecDebugger" );

        System.out.println( ServletExecDebugger.serverName + " 4.1" );
        System.out.println( ServletExecDebugger.copyright + refUrl );
        
		String FS = System.getProperty( "file.separator" );
        String homeDir = System.getProperty( "user.dir" ) + FS;
        // allows supplementing mime types in the batch file
        String moreMIME =""; 

        for (int i = 0; i < args.length; i++ )
        {
			if ( args[ i ].equals( "-port" ) ) 
			{
				// The value is the next argument. A flag given last makes args[i] throw
				// ArrayIndexOutOfBoundsException.
				i++;
				try
				{
					port = Integer.parseInt( args[ i ] );
				}
				catch ( NumberFormatException e )
				{
					// A port that is not a number falls back to 8080 without any message.
					port = DEFAULT_PORT; // set to default
				}
			}
			else if ( args[ i ].equals( "-home" ) )
			{       
				i++;                
				homeDir = args[ i ]; 
			}
			else if ( args[ i ].equals( "-root" ) )
			{       
				i++;                
				docDir = args[ i ]; 
			}                                                                                                
			else if ( args[ i ].equals( "-mime" ) )
			{       
				i++;                
				// misc check, need a mime type and <type>,<suffix>
				if ( i < args.length && ! args[ i ].substring(0 , 1 ).equals( "-" ) &&
					 args[ i ].indexOf( "," ) > 0 )
				{       
					// supplement as passed in
					moreMIME = args[ i ]; 
				}
			}
			else if ( args[ i ].equals( "-quiet" ) )
			{
				Verbose = false;
			}
        }
		// Both directories must end in a separator, because later paths are built by plain string
		// concatenation.
		if ( ! homeDir.endsWith( FS ) ) homeDir = homeDir + FS;
		if ( docDir == null ) docDir = homeDir + "public_html" + FS;
		else if ( ! docDir.endsWith( FS ) ) docDir = docDir + FS;
		SERequest.root.put( "default", docDir );
		
		String prefDir;
		// On Solaris the preference directory name has no space.
		if ( System.getProperty( "os.name" ).equalsIgnoreCase( "SOLARIS" ) )
			prefDir = homeDir + "ServletExec" + "Data";
		else
			prefDir = homeDir + "ServletExec" + " Data";
		String servletsDir = homeDir + "Servlets";

		// ensure basic MIME support
		mimeTypes = "text/html,html;text/html,htm;image/gif,gif;image/jpeg,jpg;image/jpeg,jpeg;application/java-vm,class;application/java-archive,jar;application/zip,zip;" 
					+ moreMIME;

		com.seldabex.servletexec.ServletExec.Init( serverName + "/4.1", mimeTypes, prefDir, servletsDir );
		
		if ( com.seldabex.servletexec.ServletExec.getInitStatus() != 0 )
		{
			System.out.println( "ServletExec Debugger: failed to initialize." );
			return;
		}

		// confirm MIME
		if ( moreMIME != "" && Verbose == true )
		{
			System.out.println( "MIME types supplemented:" );
			System.out.println( "  types= " + com.seldabex.servletexec.ServletExec.mimetype );
			System.out.println( "  suffixes= " + com.seldabex.servletexec.ServletExec.suffix );
		}

		// create the Servlets directory if missing, reporting failure
		File f = new File( servletsDir );
		// mkdirs returns false when the directory already exists, so the result is judged by
		// exists() instead.
		f.mkdirs();
		if ( ! f.exists() ) System.out.println( "Failed to create Servlets directory." );

		// create the public_html if missing, reporting failure
		f = new File( docDir );
		f.mkdirs();
		if ( ! f.exists() ) System.out.println( "Failed to create public_html directory." );

		// Create a listening socket.  If this fails, there's no point
		// continuing.
		try
		{
		    // backlog limited to CONQ_SIZE pending connections
			listenSocket = new ServerSocket( port, CONQ_SIZE );
			start();
		}
		catch ( IOException e )
		{
			System.err.println( "Received IOException when creating ServerSocket: " + e.getMessage() );
		}
	}

    /**
    *
    *
    *  This method is invoked by start()
    *  Loops listening for and accepting any connections. It will exit
    *  after being shutdown via ServletExec.shutdown being true.
    *
    **/

    public void run()
    {
        Socket s = null;
        
        try 
        {
            System.out.println( serverName + " listening on port " + port );
            
			while ( com.seldabex.servletexec.ServletExec.shutdown == false )
            {
                try
                {
                    // ensure that the server can be shutdown externally
                    listenSocket.setSoTimeout( SOCKET_TIMEOUT );
                    s = listenSocket.accept(); // throws InterruptedIOException on time out
                    // the socket that will work with the request
             		new Responder( s );
                }
                catch ( NoSuchElementException e )
                {
                    // s still refers to the last accepted socket, which is null if nothing has
                    // been accepted yet.
                    s.close();
                }
                catch ( InterruptedIOException e ) // indicates the time out
                {
                    // listen again
                }
                
            } // while (until shutdown)
        }
        catch ( IOException e )
        {
            System.err.println( "ServletExecDebugger.run() received IOException: " + e.getMessage() );
        }
		if ( Verbose == true )
		System.out.println( productName + " 4.1 stopped." );

		try 
		{
		    // pause briefly before exiting
			Thread.sleep( SLEEP_TIME );
		}
		catch ( Throwable t )
		{
		}
		// Exits the whole JVM, so Responder threads still running are cut off.
		System.exit( 0 );
    }

    public static void main( String args[] )
    {
		@SuppressWarnings("unused")
		ServletExecDebugger ss = new ServletExecDebugger( args );
    }
}
