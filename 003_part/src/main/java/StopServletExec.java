/*
 * Sends a shutdown request to a server on this machine over a plain or TLS socket, then can
 * confirm that the server has released its port. main first has ReadArguments fill the static
 * configuration fields, since every later step reads them. It then opens the socket, building TLS
 * sockets through reflection with or without a client keystore. It writes a bare SHUTDOWN request
 * and pulls the status code from the first response line. Only a 200 counts as success, after
 * which the socket is closed and, unless timeout is zero, the port is polled by trying to bind it;
 * main's finally block always calls System.exit(0), so the exit status is zero even on failure.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

public class StopServletExec {

    /**
     * No argument changes host, so the request only ever goes to the loopback address.
     */
    private static String host = "127.0.0.1";
    /**
     * -1 is a sentinel for "not given"; ReadArguments exits if it is still -1 after parsing.
     */
    private static int port = -1;
    private static boolean ssl = false;
    private static String keystore = null;
    private static String kspwd = null;
    private static String keypwd = null;
    /**
     * Milliseconds: 15 * 1000 = 15000 ms, which confirmedUnbound turns into 75 checks 200 ms
     * apart.
     */
    private static long DEFAULT_TIMEOUT = 15 * 1000;
    private static long timeout = DEFAULT_TIMEOUT;

    public static void main(String[] argv) {
	Socket s = null;

	ReadArguments(argv);

	if (ssl) {
	    System.out.println("Trying to stop ServletExec (SSL enabled)...");
	}
	else {
	    System.out.println("Trying to stop ServletExec...");
	}

	// A timeout of zero disables the port check entirely; the same test guards the call to
	// confirmedUnbound below.
	if (timeout == 0) {
	   System.out.println( "No port checking will be done to confirm that the ASI is truly down." );
	}
	else {
	   System.out.println( "Will perform port checking with " + timeout + " ms. timeout to confirm that the ASI is truly down." );
	}

	try {
	    if (ssl) {
		try {
		    if (keystore != null) {
			// Giving a keystore path is what selects client authentication; without it the JVM's
			// default SSL socket factory is used.
			s = createSSLSocketWithClientAuth();
		    }
		    else { 
			s = createSSLSocketNoClientAuth();
		    }
		} catch (InvocationTargetException ite) {
		    // The reflective calls wrap any real failure, so the cause is rethrown; an SSL
		    // IOException then reaches the IOException handler and its certificate message checks,
		    // instead of the generic Throwable handler.
		    Throwable target = ite.getTargetException();
		    if (target != null) {
			throw target;
		    }
		    else {
			throw ite;
		    }
		}
	    }
	    else {
		s = new Socket(host, port);
	    }
	    BufferedReader in = new BufferedReader(new InputStreamReader(
		s.getInputStream()));
	    PrintStream out = new PrintStream(s.getOutputStream());

	    // HTTP/1.0 request
	    out.print("SHUTDOWN /ServletExec HTTP/1.0\r\n");
	    // The blank line ends the request header, and the flush sends the buffered request before
	    // readLine blocks waiting for the reply.
	    out.print("\r\n");
	    out.flush();

	    String code = "";
	    // null means the peer closed the connection without sending any response line.
	    String firstLine = in.readLine();
	    if (firstLine == null) {
		System.out.println("ERROR:  Didn't receive a response from ServletExec.");
		System.out.println("ERROR:  Failed to stop ServletExec.");
		return;
	    } else {
		// The code is the text between the first and second spaces: for "HTTP/1.0 200 OK" the
		// first space is at 8, begin becomes 9, end is 12, so code is "200". If there is no second
		// space, the rest of the line is used; if the line starts with a space or has none, code
		// stays "" and is reported as unexpected.
		int begin = firstLine.indexOf(' ');
		if (begin > 0) {
		    begin++;
		    int end = firstLine.indexOf(' ', begin);
		    if (end == -1) {
			code = firstLine.substring(begin);
		    } else {
			code = firstLine.substring(begin, end);
		    }
		}
	    }

	    if (code.equals("200")) {
		// SE returned us a 200 so it's likely that SE will be shutting down
		// shortly. Closing our end of the socket just stops any further 
		// data from being sent to SE.

		closeSocket( s );	
		// Clearing s keeps the finally block's closeSocket from closing the socket a second time.
		s = null;		

		// With timeout 0 the && short-circuits, confirmedUnbound is never called and success is
		// reported at once.
		if ( (timeout != 0) && !confirmedUnbound() ) {
		   System.out.println("ServletExec does not appear to be completely shutdown.");
		}
		else {
		   System.out.println("ServletExec has been stopped.");
		}
	    } else {
		System.out.println("ERROR:  Received unexpected response code - "
		    + code);
		System.out.println("ERROR:  Failed to stop ServletExec.");
	    }

	} catch (IOException e) {
	    String msg = e.getMessage();
	    // The exception message suffix tells apart an untrusted server certificate from a client
	    // certificate the server rejected or never received.
	    if ( msg.endsWith( "No trusted certificate found" ) ) {
		System.out.println("ERROR:  Received an i/o exception - " + e);
		System.out.println("ERROR:  Failed to stop ServletExec because the server certificate is not trusted.\n");
		System.out.println("Make sure the server certificate is added to your list of trusted certificates.");
		return;
	    }
	    else if ( msg.endsWith( "bad_certificate" ) ) {
		System.out.println("ERROR:  Received an i/o exception - " + e);
		System.out.println("ERROR:  Failed to stop ServletExec because a keystore was not specified or the client certificate is not trusted.\n");
		System.out.println("Make sure a -keystore and -kspwd parameter were passed to StopServletExec and that the client certificate is added to your list of trusted certificates.");
		return;
	    }
	    System.out.println("ERROR:  Received an i/o exception - " + e);
	    System.out.println("ERROR:  Failed to stop ServletExec.\n");
	    System.out.println("The most common causes of this are:");
	    System.out.println("1. ServletExec was not running to begin with.");
	    System.out.println("OR");
	    System.out.println("2. The StopServletExec script is using the wrong port.");
	    return;
        } catch (Throwable t) {
          // Every other failure lands here, including reflection errors and unwrapped causes from
          // the TLS setup.
          t.printStackTrace();
          return;            
        } finally {
	    closeSocket( s );
            s = null;
            // Because System.exit runs in finally, it ends the JVM even after the return
            // statements above.
            System.exit(0);
        }
    }

    /**
     * Accepts null so callers can pass a socket that was never opened; a failed close is only
     * reported, never thrown.
     */
    private static void closeSocket( Socket s ) {
        if ( s != null ) {
            try {
                s.close();
            }
            catch ( IOException e ) {
		System.out.println("ERROR:  Received an i/o exception - " + e);
                System.out.println("ERROR:  ServletExec *may* not have stopped.");
            }              
        }
    }

    /**
     * Builds a TLS context by reflection: a "TLS" SSLContext, a "SunX509" KeyManagerFactory and a
     * "JKS" KeyStore loaded from the keystore file with kspwd. The factory is initialised with
     * keypwd and its key managers go into the context. A socket to host and port then comes from
     * the context's factory, so it presents the client key during the handshake.
     */
    private static Socket createSSLSocketWithClientAuth() 
	throws ClassNotFoundException, NoSuchMethodException, 
	IllegalAccessException, InvocationTargetException, 
	NoSuchAlgorithmException, KeyStoreException, CertificateException, 
	IOException, UnrecoverableKeyException, KeyManagementException 
    {

	Socket s = null;
        Object ctx = null;
	Class[] argTypes = null;
	Object[] args = null;

        argTypes = new Class[] { Class.forName("java.lang.String") };
        args = new Object[] { "TLS" };
	ctx = callStaticMethod( "javax.net.ssl.SSLContext", "getInstance", argTypes, args );

	argTypes = new Class[] { Class.forName("java.lang.String") };
	args = new Object[] { "SunX509" };
	Object kmf = callStaticMethod( "javax.net.ssl.KeyManagerFactory",
				    "getInstance", argTypes, args );

	argTypes = new Class[] { Class.forName("java.lang.String") };
        args = new Object[] { "JKS" };
	Object ks = callStaticMethod( "java.security.KeyStore", "getInstance",
        argTypes, args );

	// charArrayClass is filled on first use through class$; "[C" is the binary class name of
	// char[], matching load(InputStream, char[]).
	argTypes = new Class[] { Class.forName("java.io.InputStream"), charArrayClass == null ? (charArrayClass = class$("[C")) : charArrayClass };
        // kspwd is non-null here because ReadArguments exits when -keystore is given without
        // -kspwd.
        args = new Object[] { new FileInputStream(keystore), kspwd.toCharArray() }; 
	callMethod( ks, "load", argTypes, args );

	argTypes = new Class[] { Class.forName("java.security.KeyStore"), charArrayClass == null ? (charArrayClass = class$("[C")) : charArrayClass };
        // keypwd is non-null because ReadArguments copies kspwd into it when -keypwd is absent.
        args = new Object[] { ks, keypwd.toCharArray() };
	callMethod( kmf, "init", argTypes, args );

	argTypes = new Class[] {};
	args = new Object[] {};
	Object keyMgrs = callMethod( kmf, "getKeyManagers", argTypes, args );

	// Initialize our SSLContext with the KeyManager we just created.
	argTypes = new Class[] { Class.forName("[Ljavax.net.ssl.KeyManager;"), Class.forName("[Ljavax.net.ssl.TrustManager;"), secureRandomClass == null ? (secureRandomClass = class$("java.security.SecureRandom")) : secureRandomClass };
        // Null trust managers and a null SecureRandom make SSLContext.init fall back to the JVM's
        // default trust store and random source.
        args = new Object[] { keyMgrs, null, null };
	callMethod( ctx, "init", argTypes, args );

	// Get the SSLSocketFactory
	argTypes = new Class[] {};
	args = new Object[] {};
	Object sf = callMethod( ctx, "getSocketFactory", argTypes, args );

	// Use the factory to create our socket
	argTypes = new Class[] { Class.forName("java.lang.String"), int.class };
        args = new Object[] { host, new Integer(port) };
	s = (Socket)callMethod( sf, "createSocket", argTypes, args );

	return s;
    }

    private static Socket createSSLSocketNoClientAuth() 
	throws ClassNotFoundException, NoSuchMethodException, 
	IllegalAccessException, InvocationTargetException
    {
	Socket s = null;
	Class[] argTypes = null;
	Object[] args = null;

	argTypes = new Class[] {};
        args = new Object[] {};

	// The default factory takes its trust settings from the JVM and offers no client key, so a
	// server that demands one fails the handshake.
	Object sf = callStaticMethod( "javax.net.ssl.SSLSocketFactory", "getDefault", argTypes, args );

	argTypes = new Class[] { Class.forName("java.lang.String"), int.class };
        args = new Object[] { host, new Integer(port) };
	s = (Socket)callMethod( sf, "createSocket", argTypes, args );

	return s;
    }

    private static Object callStaticMethod( String className, String methodName, Class[] argTypes, Object[] args ) 
	throws ClassNotFoundException, NoSuchMethodException, 
	IllegalAccessException, InvocationTargetException
    {
	Class c = Class.forName( className );
	// getDeclaredMethod only sees methods declared on that class itself, which holds for the
	// static getInstance and getDefault factories used here.
	Method m = c.getDeclaredMethod( methodName, argTypes );
	return m.invoke( null, args );
    }

    private static Object callMethod( Object o, String methodName, Class[] argTypes, Object[] args ) 
	throws ClassNotFoundException, NoSuchMethodException, 
	IllegalAccessException, InvocationTargetException
    {
	Class c = o.getClass();
	// The method is looked up on the nearest public class of an exported package, since the runtime
	// class of o may be an implementation class (the SSL socket factory) that reflection cannot call.
	while ( !Modifier.isPublic( c.getModifiers() ) || !c.getModule().isExported( c.getPackageName() ) )
	    c = c.getSuperclass();
	// getMethod finds public methods, inherited ones included, on the class the loop above settled
	// on.
	Method m = c.getMethod( methodName, argTypes );
	return m.invoke( o, args );
    }

    /**
     * Parses flags case-insensitively into the static fields. Each flag that takes a value
     * consumes the next element, and unrecognised arguments are skipped silently. The checks after
     * the loop then exit when -port is missing or -keystore lacks -kspwd, and they fill in
     * defaults for keypwd and timeout.
     */
    private static void ReadArguments(String argv[]) {

	// Check for -help
	if (argv.length == 1 && argv[0].equalsIgnoreCase("-help")) {
	    System.out.println("usage: java StopServletExec [-options]");
	    System.out.println(" ");
	    System.out.println("where options include:");
	    System.out.println("    -help               print out this message"); 
	    System.out.println("    -port <port>        port used by ServletExec"); 
	    System.out.println("    -ssl                use SSL to communicate with ServletExec (JDK 1.4 required)"); 
	    System.out.println("    -keystore < file>    path to keystore"); 
	    System.out.println("    -kspwd <password>   the keystore password"); 
	    System.out.println("    -keypwd <password>  the key password");
	    System.out.println("    -timeout <sec>      the max. number of seconds to wait for the SE AS instance to shutdown and unbind from its port. Set to zero to turn off shutdown confirmation via port checking.");
	    System.out.println(" ");
	    System.exit(0);
	}

	// Go through and parse the command-line arguements
	for (int i = 0; i < argv.length; i++) {
	    if (argv[i].equalsIgnoreCase("-port")) {
		i++;
		try {
		  port = Integer.valueOf(argv[i]).intValue();
		} catch (NumberFormatException e) {
		  System.out.println("ERROR:  Invalid -port parameter value - " + argv[i]);
		  System.out.println("ERROR:  Failed to stop ServletExec.");
		  System.exit(0);
		}
	    } else if (argv[i].equalsIgnoreCase("-ssl")) {
		// Only version strings starting with 1.1, 1.2 or 1.3 are rejected, so values such as "1.8"
		// or "17" pass.
		String javaVersion = System.getProperty("java.version");
		if (javaVersion.startsWith("1.1") || 
		    javaVersion.startsWith("1.2") || 
		    javaVersion.startsWith("1.3")) {
		    System.out.println("ERROR:  -ssl parameter requires JDK 1.4 or greater and you are using " + javaVersion + ".");
		    System.exit(0);
		}
		ssl = true;
	    } else if (argv[i].equalsIgnoreCase("-keystore")) {
		i++;
		keystore = argv[i];
	    } else if (argv[i].equalsIgnoreCase("-kspwd")) {
		i++;
		kspwd    = argv[i];
	    } else if (argv[i].equalsIgnoreCase("-keypwd")) {
		i++;
		keypwd   = argv[i];
	    } 
	    else if (argv[i].equalsIgnoreCase("-timeout")) {
		i++;
		try {
		  // The value is in seconds: -timeout 5 becomes 5000 ms, which gives 25 checks.
		  timeout = Integer.parseInt(argv[i]);
                  timeout = timeout * 1000;	// to ms.
		} catch (NumberFormatException e) {
		  System.out.println("ERROR:  Invalid -timeout parameter value - " + argv[i]);
		  System.out.println("ERROR:  Failed to stop ServletExec.");
		  System.exit(0);
		}
	    } 
	}

	// Make sure port was specified
	if (port == -1) {
	  System.out.println("ERROR:  -port parameter must be specified.");
	  System.exit(0);
	}

	if (keystore != null && kspwd == null) {
	    System.out.println("ERROR:  -kspwd parameter must be specified when -keystore parameter is specified.");
	    System.exit(0);
	}

	// When only -kspwd is given, the key password defaults to the keystore password.
	if (kspwd != null && keypwd == null) {
	    keypwd = kspwd;
	}

        // A negative -timeout falls back to the 15000 ms default rather than turning checking off.
        if ( timeout < 0 ) {
          timeout = DEFAULT_TIMEOUT;			// in ms.
        }
    }

    /**
     * The port counts as free only when a ServerSocket can bind to it; any IOException, such as
     * the address still being in use, counts as bound.
     */
    private static boolean isAvailablePort( int _srvrport ) {
      try {
           ServerSocket newSocket = new ServerSocket(_srvrport);
           newSocket.close();
           return true;
         } 
         catch ( IOException e ) {
           return false;
         }
   }

    // This method uses the timeout member variable of this class to calculate
    // how many times the port status is checked, waiting a fixed time between checks.
    // This is not flawless in that a user could use a timeout value that was not evenly
    // divisible by the timeBetweenChecks value (0.2 seconds) but it should suffice for our needs
    // at this time.
    private static boolean confirmedUnbound() {

    boolean asiUnbound = false;
    long numChecks = 0;
    long timeBetweenChecks = 200;         // ms.

    // Integer division: 15000 / 200 = 75 checks. Values given through -timeout are whole seconds
    // times 1000, so they divide evenly; a result of 0 skips the loop and returns false.
    numChecks = timeout/timeBetweenChecks;
    if ( numChecks > 0 )
    {
       int i=0;
       do {
           // The check comes before the sleep, so a port that is already free returns true without
           // any wait.
           if ( isAvailablePort( port ) ) {
              asiUnbound = true;
              break;
           }

           System.out.println( i + ". Waiting for the ASI to release its port (" + port + ")..." );

           try {
              // An interrupt is swallowed and the loop simply goes on to the next check.
              Thread.sleep( timeBetweenChecks );
           } catch ( InterruptedException e ) {
           }            
           ++i;

       } while ( i < numChecks );
   }

   return asiUnbound;
   }

	/**
	 * Cached Class objects, filled lazily by the TLS setup code through class$.
	 */
	static Class charArrayClass = null;
	static Class secureRandomClass = null;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the
	 * callers need not declare it.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
    
}
