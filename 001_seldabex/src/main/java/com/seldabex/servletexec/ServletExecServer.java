/*
 * Runs a standalone HTTP server for ServletExec. main creates an instance, and initServer parses
 * command-line options, creates the data directories, loads settings from webserver.xml,
 * initializes ServletExec, the access logger and a thread pool, binds the listen socket and starts
 * a background accept thread. All shared state lives in static fields (settings, listenSocket,
 * isListening, threadPool, runner), so initServer must run before startListening, run, setPort or
 * setBacklog are used. The accept loop in run hands each accepted socket to a pooled Responder and
 * polls with a one-second accept timeout so it can notice ServletExec.shutdown. While isListening
 * is false the loop pauses, so stopListening followed by startListening rebinds without restarting
 * the thread. On shutdown it waits for in-flight requests up to the configured period, then shuts
 * down the subsystems and exits the JVM.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.PortHelper;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.NoSuchElementException;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
*  This class is responsible for the main instantiation of ServletExec and
*  the listener thread that allows it to receive requests directly
*  from a network port.
*/
public class ServletExecServer
    extends PortListener
    implements Runnable
{
    public static final String serverName = "Acme Labs " +
                                            ProductInfo.PRODUCT_NAME + " " +
                                            ProductInfo.EDITION;
    
    private static final String copyright = "    Copyright (c) 1997-2008 Acme Labs, LLC.\n" +
                                            "    All rights reserved.";

    private static final String refUrl    = "    http://www.acmelabs.example/";

    private final static int MAJOR_VERSION = 1;
    private final static int MINOR_VERSION = 0;
    
    /**
     * Instance created by main; the accept loop runs on a separate instance held by runner.
     */
    protected static ServletExecServer seServer = null;
    private static Thread runner=null;

    /**
     * Accept timeout; each expiry lets the run loop re-check the shutdown flag and isListening.
     */
    public static final int SOCKET_TIMEOUT = 1000; // in miliseconds
    public static final int SLEEP_TIME = 1000;     // in miliseconds
    /**
     * Read timeout for the client-auth handshake on the accept thread; long enough for a user to
     * pick a certificate or enter a PIN.
     */
    public static final int HANDSHAKE_TIMEOUT = 60000; // in miliseconds

    /**
     * Semicolon-separated "type,extension" pairs, built in initServer with any -mime value
     * appended.
     */
    public static String mimeTypes = null;

    public static String port_builtIn  = null;
    public static String port_Adapter  = null;
    /**
     * Starts at 8080 but is replaced by the settings value in initServer, then possibly by
     * -srvrport.
     */
    public static int     port = 8080;

    public static String prefDir = null;

    private static String homeDir = null;
	public static String getHomeDirectory() {
		return homeDir;
	}
    
    private static String docRoot = null;
	public static String getDocRoot() {
		return docRoot;
	}

    public static int getMajorVersion()
    {
        return MAJOR_VERSION;
    }

    public static int getMinorVersion()
    {
        return MINOR_VERSION;
    }
    
    public static String getVersionString()
    {
        return MAJOR_VERSION + "." + MINOR_VERSION;
    }

    private static WebServerSettings settings = null;

    public static WebServerSettings getSettings()
    {
        return settings;
    }
    
    private static AccessLogger accessLogger;
	public static AccessLogger getAccessLogger() {
		return accessLogger;
	}

    private static ServerSocket listenSocket;
    
    public static ServerSocket getListenSocket() {
		return listenSocket;
	}
    
    protected static ServletExecAdapterListener adapterListener = null;
    public static ThreadPool threadPool;

    public static String WD = ServletExec.WD;
    public static String OS = ServletExec.OS;  // Operating System
    public static String FS = ServletExec.FS;  // File Separator

    private static PrintStream origOutStream;

    public static void startAdapterListener() {
        startAdapterListener(port_Adapter);
    }

    public static void startAdapterListener(String port) {
    	try {
	        adapterListener = new ServletExecAdapterListener();
	        adapterListener.setPort(port);
	        adapterListener.startListening();
    	} catch (Throwable t) {
    		ServletExec.logException(t);
    	}
    }

    public static void stopAdapterListener() {
        if (adapterListener != null) {
            adapterListener.stopListening();
        }
    }
    
    /**
     * Set true only once a bound socket exists; cleared by stopListening before the socket is
     * closed so the accept loop can ignore the resulting SocketException.
     */
    private static boolean isListening = false;
    
    public static boolean getIsListening() {
    	return isListening;
    }

    /**
     * Non-numeric input throws NumberFormatException. The port changes only when it differs and
     * passes PortHelper.isValidPortValue, and it is then written to webserver.xml. An already
     * bound socket is not rebound; the new port takes effect at the next startListening. settings
     * must already exist.
     */
    public static void setPort(String portAsString)
    {
        int newPort = Integer.parseInt(portAsString);
        if (port != newPort && PortHelper.isValidPortValue(newPort)) {
            port = newPort;
            settings.setPort(port);
            settings.write();
        }
    }

    /**
     * Parse errors propagate; unlike setPort, this does not call settings.write.
     */
    public static void setBacklog(String backlogAsString)
    {
        settings.setBackLog(Integer.parseInt(backlogAsString));
    }
    
    /**
     * runner must already exist, because its name is updated first. Returns true only when a bound
     * socket was obtained, and only then prints the startup message.
     */
    public static boolean startListening() {
    	runner.setName(ProductInfo.PRODUCT_NAME + ' ' + ProductInfo.EDITION +
                ": com.seldabex.servletexec.ServletExecServer: port=" + port);
    	
    	boolean success = false;
    	
    	try {
    		// createSSLServerSocket returns null for keystore problems it has already reported;
    		// success then stays false without an exception.
    		if (settings.getSSL())
	            listenSocket = createSSLServerSocket();
	        else
	        	listenSocket = new ServerSocket(port, settings.getBackLog());

    		if (listenSocket != null && listenSocket.isBound()) {
    			isListening = true;
    			success = isListening;
    		}
        }
        catch (IOException e)
        {
        	Object[] msgArgs = {String.valueOf(settings.getPort())};
        	String msg = MessageFormat.format(StatusMsg.getMessage("SE_UNABLE_TO_BIND_TO_PORT"), msgArgs);
            System.err.println(msg);
            ServletExec.outputToOrigOutStream(msg);
            ServletExec.logException(e);
            
            stopListening();
        }
        catch (Throwable t) {
        	ServletExec.logException(t);
        	
        	stopListening();
        }
    	
    	if (success) {
    		String msg = getWebServerStartupMessages();
			System.out.println(msg);
	        ServletExec.outputToOrigOutStream(msg);
		}
    	
    	return success;
    }
    
    /**
     * wasListening is captured before the close so the shutdown message is printed only when a
     * bound socket existed. With listenSocket still null, the close fails in the Throwable branch
     * and is logged.
     */
    public static void stopListening() {
    	boolean wasListening = (listenSocket != null && listenSocket.isBound());

    	try {
	    	isListening = false;
	    	listenSocket.close();
        } catch (IOException e) {
        } catch (Throwable t) {
        	ServletExec.logException(t);
        }
    	
    	if (wasListening) {
    		String msg = getWebServerShutdownMessages();
			System.out.println(msg);
	        ServletExec.outputToOrigOutStream(msg);
		}
    }

    /**
     * Returns false for null args or a failed ServletExec.Init. If binding fails it calls
     * ServletExec.Shutdown and System.exit(0) instead of returning.
     */
    public boolean initServer(String[] args) {
        String className = getClass().getName();
        if (args == null) {
            System.out.println("Cannot initialize " + className + " when args == null.");
            return false;
        }

        System.out.println(serverName + " " + ServletExec.VERSION);
        System.out.println(copyright + refUrl);

        homeDir = WD + FS;

        String moreMime = "";
        String srvrPort = null, backlog = null;

        // -home, -name, -srvrport and -backlog each consume the following argument through ++i.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-home")) {
                homeDir = args[++i];
            }
            else if (args[i].equals("-name")) {
            	ServletExec.groupName = args[++i];
            }
            else if (args[i].equals("-srvrport")) {
            	srvrPort = args[++i];
            }
            else if (args[i].equals("-backlog")) {
            	backlog = args[++i];
            }
	        else if (args[i].startsWith("-mime")) {
	        	if (++i < args.length && args[i] != null && args[i].trim().length() > 0 &&
	        		!args[i].substring(0, 1).equals("-") &&	args[i].indexOf(",") > 0)
					moreMime = args[i];
	        }
        }

        // A trailing separator is needed because later paths are built by plain concatenation,
        // such as homeDir + "logs".
        if (!homeDir.endsWith(FS)) {
            homeDir = homeDir + FS;
        }

        prefDir = homeDir + ProductInfo.PRODUCT_NAME + "Data";

        File f = new File(prefDir);
        // The mkdirs result is ignored; the exists check only reports the failure, and startup
        // continues.
        f.mkdirs();
        if (!f.exists())
            System.out.println("Failed to create the " + f.getAbsolutePath() + " directory.");

        // The built-in list ends with ';', so pairs from -mime join it directly.
        mimeTypes = "text/html,html;" +
        			"text/html,htm;" +
        			"image/gif,gif;" +
        			"image/jpeg,jpg;" +
        			"image/jpeg,jpeg;" +
        			"application/java-vm,class;" +
        			"application/java-archive,jar;" +
        			"application/zip,zip;"
        			+ moreMime;

        // The settings file and keystore live under prefDir, and the logs directory under homeDir.
        settings = new WebServerSettings(prefDir + FS + "webserver.xml", (homeDir + "logs"), (prefDir + FS + "servletexec.keystore"));

        // Settings are loaded first, then command-line values override them; setPort also writes
        // the override back to webserver.xml.
        port = settings.getPort();
        // -srvrport and -backlog (BlueDragon's srvrport and backlog) replace webserver.xml's values
        if (srvrPort != null)
            setPort(srvrPort);
        if (backlog != null)
            setBacklog(backlog);

        origOutStream = System.out;
        
        String servletsDir = null;
        servletsDir = homeDir + "Servlets";
        
        // Must succeed before the access logger and thread pool are created; a non-zero status
        // stops startup.
        ServletExec.Init(serverName + "/" + ServletExec.VERSION, mimeTypes, prefDir, servletsDir);

        // check initialization status
        if (ServletExec.getInitStatus() != 0) {
			System.out.println(ProductInfo.PRODUCT_NAME + " " + ProductInfo.EDITION + " failed to initialize.");
			return false;
        }

        // create directory for application's servlets
        File servlets = new File(servletsDir);
        servlets.mkdirs();
        if (!servlets.exists()) {
            System.out.println("Failed to create the " + servlets.getAbsolutePath() + " directory.");
		}
        
        // make sure access logging directory exists
        File logs = new File(settings.getAccessLogsDir());
        logs.mkdirs();
        if (!logs.exists()) {
            System.out.println("Failed to create access logs directory.");
        }

        accessLogger = new AccessLogger(settings);
        
        initThreadPool();

        // runner is created only once, as a separate instance whose run method is the accept loop;
        // startListening later renames it in the same form.
        if (runner == null) {
            runner = new Thread(new ServletExecServer());
            runner.setName(ProductInfo.PRODUCT_NAME + ' ' + ProductInfo.EDITION +
                           ": " + this.getClass().getName() + ": port=" + port);
        }
    	
    	// A bind failure ends the process with exit status 0 after ServletExec is shut down.
    	if (!startListening()) {
    		ServletExec.Shutdown();
    		System.exit(0);
    	}

        // The accept thread starts only after the socket is bound, so isListening is already true
        // when run first checks it.
        if (runner != null) {
           runner.start();
        }
        
        return true;
    }
    
    /**
     * Pool bounds come from settings; the accept loop obtains workers from it with getThread.
     */
    private static void initThreadPool() {
    	threadPool = new ThreadPool(settings.getMinThreads(), settings.getMaxThreads(), new Responder());
    }
    
    /**
     * Client-auth values map as 0 for none, 1 for optional and any other value for required, the
     * same mapping createSSLServerSocket uses. The port shown comes from settings, not from the
     * static port field.
     */
    public static String getWebServerStartupMessages() {
        StringBuffer buf = new StringBuffer();
        String localIP = PortHelper.getLocalIP();
        String ipMsg = " ";
        if (localIP != null) {
        	ipMsg = " IP [" + localIP + "] ";
        }
        String msgPrefix = ProductInfo.PRODUCT_NAME + " " + ProductInfo.EDITION +
                           " built-in webserver listening on" + ipMsg +
                           "port " + settings.getPort();
        if (settings.getSSL()) {
        	if (settings.getSSLClientAuth() == 0) {
        		buf.append(msgPrefix + " with SSL enabled (no client auth)");
        	}
        	else if (settings.getSSLClientAuth() == 1) {
        		buf.append(msgPrefix + " with SSL enabled (client auth optional)");
        	}
        	else {
        		buf.append(msgPrefix + " with SSL enabled (client auth required)");
        	}
        }
        else {
        	buf.append(msgPrefix + " with SSL disabled");
        }
        return buf.toString();
    }

    public static String getWebServerShutdownMessages() {
        return ProductInfo.PRODUCT_NAME + " " + ProductInfo.EDITION + " built-in webserver" +
               " is no longer listening on port " + settings.getPort();
    }

    /**
     * Returns null after printing guidance when the keystore file is missing, truncated or
     * unreadable, or when the key password is wrong. Other failures are rethrown, unwrapped from
     * InvocationTargetException. The javax.net.ssl API is reached through reflection, and
     * trustMgrs stays null, so SSLContext.init falls back to the platform's default trust
     * managers.
     */
    private static ServerSocket createSSLServerSocket() throws
        IOException, KeyStoreException,
        NoSuchAlgorithmException, CertificateException,
        KeyManagementException, Throwable {

        ServerSocket serverSocket = null;
        Object sslContext = null;
        Object keyMgrFactory = null;
        Object keyMgrs = null;
        Object trustMgrs = null;
        Class c = null;
        Method m = null;
        Class sslContextClass = null;

        KeyStore keyStore = KeyStore.getInstance(settings.getSSLKeyStoreType());
        try {
            keyStore.load(new FileInputStream(settings.getSSLKeyStoreFile()),
                          settings.getSSLKeyStorePass().toCharArray());
        }
        catch (FileNotFoundException fnfExc) {
            System.err.println("ERROR:  Failed to find key store file.  The error message is - \"" +
                               fnfExc.getMessage() + "\"" );
            System.err.println("ERROR:  Verify that the key store file is located at - " + "\"" +
                               settings.getSSLKeyStoreFile() + "\"");
            System.err.println("ERROR:  The location of the key store file is configured in " +
                               "webserver.xml");
            return null;
        }
        catch (EOFException eofExc) {
            System.err.println("ERROR:  Failed to load key store data.  The error message is - \"" +
                               "Received an end-of-file exception" + "\"" );
            System.err.println("ERROR:  Verify that a proper key store file is located at - " + "\"" +
                               settings.getSSLKeyStoreFile() + "\"");
            System.err.println("ERROR:  The location of the key store file is configured in " +
                               "webserver.xml");
            return null;
        }
        catch (IOException ioe) {
            System.err.println("ERROR:  Failed to load key store data.  The error message is - \"" +
                               ioe.getMessage() + "\"");
            System.err.println("ERROR:  Verify that ServletExec Server is configured with the correct " +
                               "key store password in webserver.xml");
            return null;
        }

        // obtain the SSL context for the configured protocol (via reflection)
        try {
        	sslContextClass = Class.forName("javax.net.ssl.SSLContext");
            m = sslContextClass.getMethod("getInstance",
                new Class[] {settings.getSSLProtocol().getClass()});
            sslContext = m.invoke(null, new Object[] {settings.getSSLProtocol()});
        }
        catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        }

        // obtain the key manager factory for the configured algorithm
        try {
            c = Class.forName("javax.net.ssl.KeyManagerFactory");
            m = c.getMethod("getInstance",
                new Class[] {settings.getSSLAlgorithm().getClass()});
            keyMgrFactory = m.invoke(null, new Object[] {settings.getSSLAlgorithm()});
        }
        catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        }

        // initialize the key manager factory with the key store and key password
        try {
        	c = keyMgrFactory.getClass();
            m = c.getMethod("init",
                new Class[] {keyStore.getClass(), (settings.getSSLKeyPass()).toCharArray().getClass()});
            m.invoke(keyMgrFactory, new Object[] {keyStore, (settings.getSSLKeyPass()).toCharArray()});
        }
        catch (InvocationTargetException ite) {
        	Throwable t = ite.getTargetException();
            if (t instanceof UnrecoverableKeyException) {
                System.err.println("ERROR:  Failed to read key from key store.  The error message is - \""+
                                   t.getMessage() + "\"");
                System.err.println("ERROR:  Verify that ServletExec Server is configured with the " +
                                   "correct key password in webserver.xml");
                return null;
            }
            throw t;
        }

        try {
            // get the key managers
        	c = keyMgrFactory.getClass();
            m = c.getMethod("getKeyManagers", (Class[]) null);
            keyMgrs = m.invoke(keyMgrFactory, (Object[]) null);

            // initialize the SSL context with the key managers and default trust managers
            m = sslContextClass.getMethod("init",
                new Class[] {Class.forName("[Ljavax.net.ssl.KeyManager;"),
                    Class.forName("[Ljavax.net.ssl.TrustManager;"), SecureRandom.class});
            m.invoke(sslContext, new Object[] {keyMgrs, trustMgrs, new SecureRandom()});

            // get the server socket factory
            m = sslContextClass.getMethod("getServerSocketFactory", (Class[]) null);
            Object sslFactory = m.invoke(sslContext, (Object[]) null);

            // create the server socket on the configured port and backlog; the method is looked up
            // on the nearest public class of an exported package, since the factory's runtime class
            // is an implementation class that reflection cannot call
            c = sslFactory.getClass();
            // Walks up from the factory's implementation class until it reaches a public class in
            // an exported package, typically SSLServerSocketFactory, whose public method can be
            // invoked on the implementation instance.
            while (!Modifier.isPublic(c.getModifiers()) || !c.getModule().isExported(c.getPackageName()))
                c = c.getSuperclass();
            m = c.getMethod("createServerSocket",
                new Class[] {int.class, int.class});
            serverSocket = (ServerSocket)m.invoke(sslFactory,
                new Object[] {new Integer(settings.getPort()),
                new Integer(settings.getBackLog())});

            // Methods are looked up on the public SSLServerSocket type for the same reason, then
            // invoked on the implementation socket.
            Class serverSocketClass = Class.forName("javax.net.ssl.SSLServerSocket");

            // keep the platform's default enabled cipher suites
            m = serverSocketClass.getMethod("getEnabledCipherSuites", (Class[]) null);
            // Reads the enabled suites and sets the same array back, leaving the platform's
            // default selection unchanged.
            Object supportedCipherSuites = m.invoke(serverSocket, (Object[]) null);

            m = serverSocketClass.getMethod("setEnabledCipherSuites",
                new Class[] {supportedCipherSuites.getClass()});
            m.invoke(serverSocket, new Object[] {supportedCipherSuites});

            Method setNeedClientAuthMethod = serverSocketClass.getMethod("setNeedClientAuth",
                new Class[] {Boolean.TYPE});
            Method setWantClientAuthMethod = serverSocketClass.getMethod("setWantClientAuth",
                new Class[] {Boolean.TYPE});
        
            // In SSLServerSocket the want and need flags override each other, so the last call
            // decides. For required auth, want is cleared first and need set last; the reverse
            // order would leave client auth only optional.
            if (settings.getSSLClientAuth() == 0) {
                setNeedClientAuthMethod.invoke(serverSocket, new Object[] {new Boolean(false)});
                setWantClientAuthMethod.invoke(serverSocket, new Object[] {new Boolean(false)});
            }
            else if (settings.getSSLClientAuth() == 1) {
                setNeedClientAuthMethod.invoke(serverSocket, new Object[] {new Boolean(false)});
                setWantClientAuthMethod.invoke(serverSocket, new Object[] {new Boolean(true)});
            }
            else {
                setWantClientAuthMethod.invoke(serverSocket, new Object[] {new Boolean(false)});
                setNeedClientAuthMethod.invoke(serverSocket, new Object[] {new Boolean(true)});
            }
        }
        catch (InvocationTargetException ite) {
            throw ite.getTargetException();
        }

        return serverSocket;
    }

    /**
     * Accept loop: it runs until ServletExec.shutdown is set or an IOException escapes, then shuts
     * down and exits the JVM.
     */
    public void run() {
    	Socket s = null;
    	try {
	        while (!ServletExec.shutdown) {
	        	
	        	// Polls every 200 ms; this is also where the loop waits between stopListening and
	        	// a later startListening.
	        	while (!isListening) {
					try {
						Thread.sleep(200);	// wait until we are actually listening again
					} catch (InterruptedException ie) {
					}
	        	}
	        	
	        	try {
	        		// The timeout makes accept throw InterruptedIOException about once a second,
	        		// caught below, so the shutdown flag is re-checked.
	        		listenSocket.setSoTimeout(SOCKET_TIMEOUT);  // short interval
	        		s = listenSocket.accept();
	        		
	        		// A connection accepted after shutdown began is closed without being served.
	        		if (ServletExec.shutdown) {
	        			s.close();
	        			break;
	        		}
	        		
	        		// getSession forces the handshake on this thread, bounded by
	        		// HANDSHAKE_TIMEOUT. getPeerCertificates throws when the client sent no
	        		// certificate, and that socket is closed. The timeout is reset to 0 (no
	        		// timeout) before the socket goes to a worker.
	        		if (settings.getSSL() && settings.getSSLClientAuth() == 2) {
	        			// client auth required: reject clients that present no certificate
	        			SSLSocket sslSocket = (SSLSocket) s;
	                	sslSocket.setSoTimeout(HANDSHAKE_TIMEOUT);
	                	SSLSession sslSession = sslSocket.getSession();
	                	X509Certificate[] jsseCerts;
	                	try {
	                		jsseCerts = (X509Certificate[]) sslSession.getPeerCertificates();
	                		if (jsseCerts == null) {
		                		s.close();
		                		continue;
		                	}
					    } catch (Exception bex) {
		                	s.close();
		                	continue;
					    }
	                	sslSocket.setSoTimeout(0);
	        		}

	        		// When the pool returns no worker, the connection is closed unanswered.
	        		Responder thread = threadPool.getThread();
	        		if (thread != null) {
	        			thread.setSocket(s);
	        			thread.startThread();
	        		} else {
	        			s.close();
	        		}
	                
	        	} catch (SocketException e) {
	        		if (!isListening)    // listenSocket has just been stopped, so ignore
	        			continue;        // any SocketException that is thrown
	        		ServletExec.logException(e);
	        	} catch (NoSuchElementException nsee) {
	        		s.close();
	        	} catch (InterruptedIOException iioe) {
	                // timeout, try again
	        	}
	        }
        } catch (IOException e) {
            System.err.println(ProductInfo.PRODUCT_NAME + " " + ProductInfo.EDITION +
                               this.getClass().getName() + ".run() received IOException: " +
                               e.getMessage());
            e.printStackTrace();
        }
        
        // Shutdown order: stop accepting, pause one second, wait for busy workers, then shut down
        // ServletExec, the access logger and the pool, and exit.
        stopListening();
        
        try {
        	Thread.sleep(SLEEP_TIME);
        } catch (Throwable t) {
        }
        
        try {
	        int waitPeriod = settings.getShutdownWaitPeriod();
	        if (waitPeriod > 0 && threadPool.threadsInUse() > 0) {
	        	System.out.println(ProductInfo.PRODUCT_NAME + ": Waiting up to " + waitPeriod +
	        			" minute(s) for " + threadPool.threadsInUse() + " request(s) to finish processing...");
	        	int count = 0;
				// count is seconds and waitPeriod is minutes. For example, with waitPeriod 2 the
				// loop runs at most 120 times, prints "Waiting up to 1 minute(s)" at count 60, and
				// prints nothing at 120 because count < 120 fails.
				while (threadPool.threadsInUse() > 0 && count < waitPeriod * 60) {
					Thread.sleep(SLEEP_TIME);
					count++;
			        if (count % 60 == 0 && count < waitPeriod * 60) {
			        	System.out.println(ProductInfo.PRODUCT_NAME + ": Waiting up to " + (waitPeriod - count/60) +
			        			" minute(s) for " + threadPool.threadsInUse() + " request(s) to finish processing...");
			        }
				}
	        }
        } catch (InterruptedException ie) {
        	ServletExec.logException(ie);
        }
        if (threadPool.threadsInUse() > 0) {
        	System.out.println(ProductInfo.PRODUCT_NAME + ": " + threadPool.threadsInUse() + 
        			" request(s) will be terminated prematurely.");
        }
        
        ServletExec.Shutdown();
        accessLogger.Shutdown();
        threadPool.releasePool();
        System.exit(0);
    }

    /**
     * initServer's boolean result is ignored here; a bind failure exits inside initServer.
     */
    public static void main(String[] args)
    {
        seServer = new ServletExecServer();
        seServer.initServer(args);
    }
}
