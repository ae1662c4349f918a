/*
 * Starts a standalone server process from the command line and serves connections on one TCP port.
 * main reads name/value argument pairs into static settings, prints them, initializes the
 * ServletExec runtime, then binds a ServerSocket and runs an accept loop on its own thread. Each
 * accepted socket is handed to a new HttpServerRequest together with a shared cache. All settings
 * and runtime state are static, so the instance built in main and the one built in startListening
 * see the same socket, flags and cache. readArguments must run before initServletExec, because
 * home, logDir and mimetypes become the paths passed to ServletExec.Init.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.PortHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ServletExecAdapterListener extends PortListener implements Runnable
{
    /**
     * Used when no -backlog or -port argument is given, or when setPort/setBacklog are never
     * called.
     */
    public static final int DEFAULT_BACKLOG = 50;
    public static final int DEFAULT_PORT = 8888;

    /**
     * Copied from ServletExec once, at class initialization; WD is also the starting value of
     * home.
     */
    public static String WD = ServletExec.WD;
    public static String OS = ServletExec.OS;
    public static String FS = ServletExec.FS;

    private static String name = null;
    /**
     * readArguments makes this end with FS, and initServletExec relies on that when it builds the
     * data and servlet directory paths.
     */
    public static String home = WD;
    /**
     * Stays null until readArguments runs, which sets it to home when no -log argument was given.
     */
    public static String logDir = null;
    private static String mimetypes = null;

    private static int port = DEFAULT_PORT;
    private static int backlog = DEFAULT_BACKLOG;
    
    /**
     * Set to true only by a -log argument, and then handed to ServletExec.Init.
     */
    private static boolean overrideLogProps = false;
    
    // 0 = native adapter, 1 = .net adapter
    private static int adapterType = 0;
    
    /**
     * Shared by startListening, run and stopListening; stopListening closes it and sets it to
     * null.
     */
    private static ServerSocket listenSocket;
    /**
     * Passed to every HttpServerRequest the accept loop creates; stopListening casts each key to
     * HttpServerRequest, shuts it down, then empties the table.
     */
    private static Hashtable serverRequestCache = new Hashtable();

    /**
     * Assigned in main; Shutdown calls through it, so it must be set before Shutdown runs.
     */
    private static ServletExecAdapterListener se;

    /**
     * Each construction replaces the static HttpServerRequest.service; if building the service
     * fails, the exception is logged and the process exits with status 0.
     */
    public ServletExecAdapterListener()
    {
        try
        {
            HttpServerRequest.service = new ServletExecService(ProductInfo.PRODUCT_NAME + 
                                             " " + ProductInfo.EDITION);
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
            System.exit(0);
        }
    }

    public void startRunning() throws java.io.IOException
    {
        // startListening returns false when the ServerSocket cannot be created or a runner thread
        // already exists; either way everything is shut down and the process exits.
        if (!startListening())
        {
            Shutdown();
            Object args[] = { String.valueOf(port) };
            System.err.println(MessageFormat.format(
                StatusMsg.getMessage("SE_UNABLE_TO_BIND_TO_PORT"), args));
            System.exit(0);
        }
    }

    public void stopRunning()
    {
        stopListening();
    }

    /**
     * Integer.parseInt throws NumberFormatException for non-numeric text, and the port is left
     * unchanged.
     */
    public static void setPort(String portAsString)
    {
        port = Integer.parseInt(portAsString);
    }

    public static void setBacklog(String backlogAsString)
    {
        backlog = Integer.parseInt(backlogAsString);
    }

    /**
     * Non-null while an accept thread has been started; startListening refuses to start a second
     * one until stopListening resets it.
     */
    private static Thread runner = null;
    /**
     * Loop condition of run; cleared by stopListening so the accept thread ends.
     */
    private static boolean keepRunning = true;

    /**
     * Lets run tell a SocketException caused by stopListening closing the socket apart from a real
     * socket error.
     */
    private static boolean isListening = false;
    
    public static boolean startListening()
    {
        // Reset here so the loop runs again when listening restarts after stopListening.
        keepRunning = true;
        boolean success = false;
        if (runner == null)
        {
            // The thread is created before the socket, but its Runnable reads the static
            // listenSocket only once started, after the bind below.
            runner = new Thread(new ServletExecAdapterListener());
            runner.setName(ProductInfo.PRODUCT_NAME + " " + 
                ProductInfo.EDITION + ": port=" + port);
            try
            {
                // backlog is the queue length for connections waiting to be accepted.
                listenSocket = new ServerSocket(port, backlog);
                if (listenSocket != null && listenSocket.isBound())
                    isListening = true;
            }
            catch (java.io.IOException e)
            {
                ServletExec.logException(e);
                // stopListening sets runner to null, so the check below skips starting the thread
                // and success stays false.
                stopListening();
            }
            if (runner != null)
            {
                runner.start();
                success = true;
            }
        }
        if (success)
        {
            // The port is turned into a String so MessageFormat does not apply number grouping,
            // e.g. 8888 shows as "8888" and not "8,888".
            Object args[] = { PortHelper.getLocalIP(), new String( ""+port) };
            String msg = MessageFormat.format(StatusMsg.getMessage(
                "LISTENING_ON_PORT"), args);
            System.out.println(msg);
            ServletExec.outputToOrigOutStream(msg);
        }
        return success;
    }

    public static void stopListening()
    {
        // Read before anything is closed, so the "no longer listening" message is printed only if
        // an open, bound socket existed.
        boolean wasListening = listenSocket != null && 
            !listenSocket.isClosed() && listenSocket.isBound();
        // Cleared first so that once accept is interrupted by the close below, the loop condition
        // ends the thread.
        keepRunning = false;
        if (runner != null)
        {
            try
            {
                try
                {
                    // Cleared before close so the SocketException raised in the blocked accept
                    // call is not logged as an error.
                    isListening = false;
                    if (listenSocket != null)
                        listenSocket.close();
                }
                catch (java.io.IOException e)
                {
                }
                // Both are cleared so a later startListening can create a new thread and socket.
                runner = null;
                listenSocket = null;
                // Every cached request is shut down, then the table is cleared; any Throwable
                // during this is logged and not rethrown.
                Enumeration cacheKeys = serverRequestCache.keys();
                while (cacheKeys.hasMoreElements())
                {
                    HttpServerRequest serverRequest = (HttpServerRequest)
                        cacheKeys.nextElement();
                    serverRequest.shutdown();
                }
                serverRequestCache.clear();
            }
            catch (Throwable t)
            {
                ServletExec.logException(t);
            }
        }
        if (wasListening)
        {
            Object args[] = { new String( ""+port) };
            String msg = MessageFormat.format(StatusMsg.getMessage(
                "NO_LONGER_LISTENING_ON_PORT"), args);
            System.out.println(msg);
            ServletExec.outputToOrigOutStream(msg);
        }
    }

    public void run()
    {
        // One iteration per accepted connection; each connection is handed off at once so the loop
        // returns to accept.
        while (keepRunning)
        {
            try
            {
                // Blocks until a client connects or the socket is closed by stopListening.
                Socket s = listenSocket.accept();
                // Only built for its effects here: it receives the socket and the shared cache,
                // and no reference to it is kept in this method.
                new HttpServerRequest(s, serverRequestCache);
            }
            catch (SocketException e)
            {
                // During shutdown the continue re-checks keepRunning, which is now false, so the
                // thread ends without logging.
                if (!isListening)
                    continue;
                else
                    ServletExec.logException(e);
            }
            catch (Throwable t)
            {
                ServletExec.logException(t);
            }
        }
    }

    /**
     * Stops the listener before shutting down the ServletExec runtime.
     */
    public static void Shutdown()
    {
        se.stopRunning();
        ServletExec.Shutdown();
    }

    public static void main(String args[])
    {
        try
        {
            // Taken before argument parsing so the start time handed to Init covers the whole
            // startup.
            long startTime = System.currentTimeMillis();
            // False means usage was printed because no arguments were given.
            if (!readArguments(args))
                return;
    
            displayInitMessage1();
    
            // Stops here, without binding the port, if ServletExec reports a non-zero init status.
            if (!initServletExec(startTime))
                return;
    
            displayInitMessage2();
    
            // Start ServletExec/AdapterListener
            se = new ServletExecAdapterListener();
            // Exits the process if the port cannot be bound.
            se.startRunning();
        }
        catch (Throwable t)
        {
            ServletExec.logException(t);
        }
    }

    private static boolean readArguments(String args[])
    {
        // Arguments are read as name/value pairs: i is advanced a second time inside the loop to
        // reach the value. A trailing name with no value ends parsing, e.g. "-port 9000 -home"
        // sets the port and ignores -home. Names are matched case-insensitively, values keep their
        // case, and an unknown name silently uses up its value.
        for (int i = 0; i < args.length; i++)
        {
            String argName = args[i].trim().toLowerCase();
            String argVal = null;

            if (++i >= args.length)
                break;

            argVal = args[i].trim();

            if (argName.equals("-name"))
            {
                name = argVal;
            }
            else if (argName.equals("-home"))
            {
                home = argVal;
            }
            else if (argName.equals("-log"))
            {
                logDir = argVal;
                overrideLogProps = true;
            }
            else if (argName.equals("-mimetypes"))
            {
                mimetypes = argVal;
            }
            else if (argName.equals("-port"))
            {
                // A non-numeric value throws NumberFormatException, which main catches and logs,
                // so startup stops.
                port = Integer.parseInt(argVal);
            }
            else if (argName.equals("-backlog"))
            {
                backlog = Integer.parseInt(argVal);
            }
            else if (argName.equals("-root"))
            {
                ServletExec.addDocRoot(argVal);
            }
            else if (argName.equals("-addl"))
            {
                ServletExec.addAdditionalDocRoot(argVal);
            }
            else if (argName.equals("-allow"))
            {
                // DecodeAllow returns two arrays: index 0 holds the IPv4 list, index 1 the IPv6
                // list.
                int[][] ips = ServletExec.DecodeAllow(argVal);
                HttpServerRequest.allow_ipv4 = ips[0];
                HttpServerRequest.allow_ipv6 = ips[1];
            }
            else if (argName.equals("-adapter") || argName.equals("-adaptor"))
            {
                // Any other value leaves adapterType as it was (0, native, by default).
                if (argVal.equals(".net"))
                    adapterType = 1;
                else if (argVal.equals("native"))
                    adapterType = 0;
            }
        }

        // Without -allow, both lists default to the Constants.LOCAL_IP_v4 and LOCAL_IP_v6 values.
        if (HttpServerRequest.allow_ipv4 == null)
            HttpServerRequest.allow_ipv4 = Constants.LOCAL_IP_v4;

        if (HttpServerRequest.allow_ipv6 == null)
            HttpServerRequest.allow_ipv6 = Constants.LOCAL_IP_v6;

        // Checked after the allow defaults are applied, so those are set even when only usage is
        // printed.
        if (args.length == 0)
        {
            printUsage(args);
            return false;
        }

        // fix up some values
        if (!home.endsWith(FS))
            home += FS;

        // Defaults to home, which already ends with FS; e.g. with FS "/" and -home /opt/se, both
        // become "/opt/se/".
        if (logDir == null)
        {
            logDir = home;
        }
        else
        {
            if (!logDir.endsWith(FS))
                logDir += FS;
        }

        return true;
    }

    private static void printUsage(String[] args)
    {
        // The leading spaces line the message up under the descriptions of the option lines below.
        String optionalMsg = "                                            " + 
            StatusMsg.getMessage("OPTIONAL");
        System.out.println(StatusMsg.getMessage("USAGE"));
        System.out.println(" ");
        System.out.println(StatusMsg.getMessage("OPTIONS"));
        System.out.println("    -port                                 " +
            StatusMsg.getMessage("PORT_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("PORT_DEFAULT"));
        System.out.println("    -backlog                              " +
            StatusMsg.getMessage("BACKLOG_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("BACKLOG_DEFAULT"));
        System.out.println("    -name <group name>                    " +
            StatusMsg.getMessage("NAME_DEF"));
        System.out.println(optionalMsg);
        System.out.println("    -home <directory>                     " +
            StatusMsg.getMessage("HOME_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("HOME_DEFAULT"));
        System.out.println("    -log <directory>                      " +
            StatusMsg.getMessage("LOG_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("LOG_DEFAULT"));
        System.out.println("    -root <directory>                     " +
            StatusMsg.getMessage("ROOT_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("MANDATORY"));
        System.out.println("    -root <virtual server=directory>      " +
            StatusMsg.getMessage("VS_ROOT_DEF"));
        System.out.println(optionalMsg);
        System.out.println("    -addl <url=directory>                 " +
            StatusMsg.getMessage("ADDL_DEF"));
        System.out.println(optionalMsg);
        System.out.println("    -addl <virtual server/url=directory>  " +
            StatusMsg.getMessage("VS_ADDL_DEF"));
        System.out.println(optionalMsg);
        System.out.println("    -mimetypes < file>                     " +
            StatusMsg.getMessage("MIMETYPES_DEF"));
        System.out.println(optionalMsg);
        System.out.println("    -allow <ip1,ip2,etc.>                 " +
            StatusMsg.getMessage("ALLOW_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("ALLOW_DEFAULT"));
        System.out.println(optionalMsg);
        System.out.println("    -adapter <native | .net>              " +
            StatusMsg.getMessage("ADAPTOR_DEF"));
        System.out.println("                                            " +
            StatusMsg.getMessage("ADAPTOR_DEFAULT"));
        System.out.println(" ");
    }

    /**
     * Printed before ServletExec.Init so the settings are visible even if initialization fails.
     */
    private static void displayInitMessage1()
    {
        Object args[] = { ServletExec.VERSION };
        System.out.println(" ");
        System.out.println(MessageFormat.format
            (StatusMsg.getMessage("INIT_SE_AS"), args));
        System.out.println(" ");
        displaySettings();
        System.out.println(" ");
        System.out.println(StatusMsg.getMessage("CHECK_SERVLETEXEC_LOG"));
        System.out.println(" ");
    }

    /**
     * Printed after a successful init, so displaySettings also shows the real-path options.
     */
    private static void displayInitMessage2()
    {
        Object args[] = { ServletExec.VERSION };
        System.out.println(MessageFormat.format
            (StatusMsg.getMessage("INITED_SE_AS"), args));
        displaySettings();
    }

    /**
     * SERequest.root maps a virtual server name to its document root; the "default" entry is
     * printed without the server name in brackets.
     */
    public static void displayDocRoots()
    {
        // document roots
        Enumeration serverKeys = SERequest.root.keys();
        while (serverKeys.hasMoreElements())
        {
            String server = (String)serverKeys.nextElement();
            if (server.equals("default"))
            {
                System.out.println("    root      = " + SERequest.root.get(server));
            }
            else
            {
                System.out.println("    root      = " + SERequest.root.get(server) + 
                                   " (" + server + ")");
            }
        }

        // additional doc roots
        serverKeys = SERequest.additionalDocDirs.keys();
        while (serverKeys.hasMoreElements())
        {
            String server = (String)serverKeys.nextElement();
            // Each value in additionalDocDirs is itself a table mapping a URL to a directory, for
            // that virtual server.
            Hashtable addl = (Hashtable)SERequest.additionalDocDirs.get(server);
            Enumeration urlKeys = addl.keys();
            while (urlKeys.hasMoreElements())
            {
                String url = (String)urlKeys.nextElement();
                if (server.equals("default"))
                {
                    System.out.println("    addl      = " + url +
                                       " --> " + addl.get(url));
                }
                else
                {
                    System.out.println("    addl      = " + url + 
                                       " --> " + addl.get(url) + " (" + server + ")");
                }
            }
        }
    }

    private static void displaySettings()
    {
        System.out.println("    port      = " + port);
        System.out.println("    backlog   = " + backlog);
        System.out.println("    name      = " + name);
        System.out.println("    home      = " + home);
        System.out.println("    log       = " + logDir);
        System.out.println("    mimetypes = " + mimetypes); 
        // The real-path options are shown only while ServletExec.getInitStatus() returns 0.
        if (ServletExec.getInitStatus() == 0)
        {
            System.out.println("    makeRealPathCallbacks = " + 
            	ServletExec.makeRealPathCallbacks); 
            System.out.println("    useRealPathCache      = " + 
                ServletExec.useRealPathCache);
            System.out.println("    useRawRealPaths       = " + 
                ServletExec.useRawRealPaths);
        }
        displayDocRoots();
        System.out.print("    allow     = ");
        System.out.println(ServletExec.EncodeAllow(HttpServerRequest.allow_ipv4,
                                                   HttpServerRequest.allow_ipv6));
        String adaptorTypeName = "native";
        if (adapterType == 1)
            adaptorTypeName = ".net";
        System.out.println("    adapter   = " + adaptorTypeName);
        System.out.println("");
    }

    private static boolean initServletExec(long startTime)
    {
        // Relies on home ending with FS: home "/opt/se/" gives "/opt/se/" + PRODUCT_NAME + "Data"
        // and "/opt/se/Servlets".
        String prefDir = home + ProductInfo.PRODUCT_NAME + "Data";

        String servletsDir = home + "Servlets";

        String types = null;
        if (mimetypes != null)
        {
            // Stays null when no -mimetypes argument is given or the file cannot be read, and null
            // is then passed to Init.
            types = ReadMimeTypes(mimetypes);
        }
        
        ServletExec.groupName = name;
        ServletExec.adapterType = adapterType;
        ServletExec.Init(ProductInfo.PRODUCT_NAME + "AS/" + ServletExec.VERSION, 
            types, prefDir, servletsDir, logDir, overrideLogProps, startTime);

        // A non-zero init status means failure; main then returns without opening the port.
        if (ServletExec.getInitStatus() != 0)
            return false;

        return true;
    }

    /**
     * Turns a MIME types file into one string of "type,extension;" pairs, or returns null when the
     * file is missing, unreadable or empty (a message is printed) or when reading fails (the error
     * is logged). Blank lines and lines starting with "#" are skipped. Two line forms are read:
     * "type=text/html exts=htm,html" gives "text/html,htm;text/html,html;", and "text/plain txt
     * text" gives "text/plain,txt;text/plain,text;".
     */
    private static String ReadMimeTypes(String filename)
    {
        try
        {
            File f = new File(filename);
            if (f.exists())
            {
                if (f.canRead())
                {
                    if (f.length() > 0)
                    {
                        StringBuffer mimetypes = new StringBuffer();
                        FileReader freader = new FileReader(f);
                        BufferedReader breader = new BufferedReader(freader);
                        try
                        {
                            String line;
                            while ((line = breader.readLine()) != null)
                            {
                                line = line.trim();
                                if (line.length() > 0 && !line.startsWith("#"))
                                {
                                    if (line.startsWith("type="))
                                    {
                                        // The type ends at the first space, so a "type=" line with
                                        // no space adds nothing.
                                        int pos = line.indexOf(" ");
                                        if (pos != -1)
                                        {
                                            String type = line.substring(5, pos);
                                            // Parameters after ";" are dropped, e.g.
                                            // "text/html;charset=utf-8" becomes "text/html".
                                            pos = type.indexOf(";");
                                            if (pos != -1)
                                                type = type.substring(0, pos);
                                            // Everything after "exts=" is split on commas, and
                                            // each extension is trimmed.
                                            pos = line.indexOf("exts=");
                                            if (pos != -1)
                                            {
                                                String suffixes = line.substring(pos + 5);
                                                StringTokenizer st = new StringTokenizer(suffixes, ",");
                                                while (st.hasMoreTokens())
                                                {
                                                    mimetypes.append(type + "," + st.nextToken().trim() + ";");
                                                }
                                            }
                                        }
                                    } 
                                    else
                                    {
                                        // First whitespace-separated token is the type; every
                                        // token after it is an extension for that type.
                                        StringTokenizer st = new StringTokenizer(line, " \t");
                                        if (st.hasMoreTokens())
                                        {
                                            String type = st.nextToken();
                                            while (st.hasMoreTokens())
                                            {
                                                mimetypes.append(type + "," + st.nextToken() + ";");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        finally
                        {
                            // Closed in finally so the reader is released even if reading throws.
                            breader.close();
                        }
                        return mimetypes.toString();
                    }
                    else
                    {
                        Object args[] = { ProductInfo.PRODUCT_NAME, filename };
                        System.out.println(MessageFormat.format(ErrorMsg.
                            getMessage("ERR_EMPTY_FILE"), args));
                    }
                }
                else
                {
                    Object args[] = { ProductInfo.PRODUCT_NAME, filename };
                    System.out.println(MessageFormat.format(ErrorMsg.
                        getMessage("ERR_READ_FAILED"), args));
                }
            }
            else
            {
                Object args[] = { filename };
                System.out.println(MessageFormat.format(ErrorMsg.
                    getMessage("ERR_FILE_NOT_FOUND"), args));
            }
        }
        catch (Throwable t)
        {
            ServletExec.logException(t);
        }
        return null;
    }
    
}
