/*
 * Runs a standalone HTTP listener in front of ServletExec. main reads command-line option pairs
 * into static settings, prints them, checks that the port is free, initializes ServletExec with
 * directories built from home, and then starts listening. startListening binds a ServerSocket and
 * starts a thread whose run loop accepts connections and wraps each one in an HttpServerRequest
 * that shares serverRequestCache. stopListening clears keepRunning and closes the socket, which
 * ends the blocked accept, then shuts down every cached request. Shutdown pauses accepting, shuts
 * ServletExec down, can write a reply, and stops listening; it needs main to have set se first.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.PortHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Standalone adapter/listener.
 * <p>
 * Listens on a TCP port for HTTP requests and hands each accepted connection to ServletExec.
 * Only addresses given with the <code>-allow</code> command line option may send requests;
 * without it only the local addresses are allowed.
 */
public class ServletExecAdapterListener extends PortListener implements Runnable
{
   /**
    * Queue length passed to the ServerSocket when no -backlog option is given.
    */
   public static final int DEFAULT_BACKLOG = 50;
   public static final int DEFAULT_PORT = 8888;
   /**
    * Milliseconds: readArguments multiplies the -portBindTimeout seconds by 1000 and
    * displaySettings divides by 1000, so this default prints as 15.
    */
   public static final int DEFAULT_PORT_BIND_TIMEOUT = 15000;

   public static String WD = ServletExec.WD;
   public static String OS = ServletExec.OS;
   public static String FS = ServletExec.FS;

   private static String name = null;
   /**
    * readArguments makes this end with FS, so initServletExec can append directory names to it
    * directly.
    */
   public static String home = WD;
   public static String logDir = null;
   private static String mimetypes = null;
   private static int port = DEFAULT_PORT;
   private static int backlog = DEFAULT_BACKLOG;
   private static boolean overrideLogProps = false;
   /**
    * Set to 0 for "native" or 1 for ".net" by readArguments, then forwarded to
    * ServletExec.adapterType and shown by displaySettings.
    */
   private static int adapterType = 0;
   private static int portBindTimeout = DEFAULT_PORT_BIND_TIMEOUT;

   private static ServerSocket listenSocket;
   /**
    * Passed to every HttpServerRequest created in run; stopListening reads its keys as
    * HttpServerRequest objects, shuts each down, then clears it.
    */
   private static Hashtable serverRequestCache = new Hashtable();

   /**
    * Assigned in main before startRunning; both Shutdown overloads call through it.
    */
   private static ServletExecAdapterListener se;

   private static Thread runner = null;
   /**
    * Checked before each pass of run's accept loop; startListening sets it and stopListening
    * clears it.
    */
   private static boolean keepRunning = true;

   /**
    * Each construction replaces the shared HttpServerRequest.service; if creating it throws, the
    * exception is logged and the JVM exits.
    */
   public ServletExecAdapterListener()
   {
      try
      {
         HttpServerRequest.service =
            new ServletExecService(ProductInfo.PRODUCT_NAME + ' ' +
                                   ProductInfo.EDITION);
      }
      catch (Exception e)
      {
         ServletExec.logException(e);
         System.exit(0);
      }
   }

   /**
    * When binding fails, this shuts ServletExec down, prints the unable-to-bind message with the
    * port, and exits with status 0.
    */
   public void startRunning() throws IOException
   {
      // try to start listener
      if (!startListening())
      {
         Shutdown();
         Object[] portArgs = { String.valueOf(port)};
         System.err.println(MessageFormat.format(
            StatusMsg.getMessage("SE_UNABLE_TO_BIND_TO_PORT"), portArgs));
         System.exit(0);
      }
   }

   public void stopRunning()
   {
      stopListening();
   }

   public static void setPort(String portAsString)
   {
      // A non-numeric value throws NumberFormatException to the caller; the new port is used at
      // the next bind in startListening.
      port = Integer.parseInt(portAsString);
   }

   public static void setBacklog(String backlogAsString)
   {
      backlog = Integer.parseInt(backlogAsString);
   }

   /**
    * Set once the socket is bound and cleared in stopListening before the socket is closed, so run
    * can tell the expected SocketException from others.
    */
   private static boolean isListening = false;

   /**
    * Starts only when no runner exists, so a second call while running returns false and prints
    * nothing. Returns true once the accept thread has started.
    */
   public static boolean startListening()
   {
      keepRunning = true;

      boolean success = false;

      if (runner == null)
      {
         // The runnable is a new instance rather than se, so run executes on its own object.
         runner = new Thread(new ServletExecAdapterListener());
         runner.setName(ProductInfo.PRODUCT_NAME + ' ' + ProductInfo.EDITION +
                        ": port=" + port);
         try
         {
            listenSocket = new ServerSocket(port, backlog);
            if (listenSocket != null && listenSocket.isBound())
            {
               isListening = true;
            }
         }
         catch (IOException e)
         {
            ServletExec.logException(e);
            // stopListening sets runner to null here, so the check below skips starting the thread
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
         Object[] args = {PortHelper.getLocalIP(), new String("" + port)};
         String msg = MessageFormat.format(StatusMsg
            .getMessage("LISTENING_ON_PORT"), args);
         System.out.println(msg);
         ServletExec.outputToOrigOutStream(msg);
      }

      return success;
   }

   /**
    * Read for each accepted connection in run; while set, new connections are closed at once
    * instead of served.
    */
   private boolean isPausedListening = false;

   private void pauseListening()
   {
      isPausedListening = true;
   }

   public static void stopListening()
   {
      // Captured before anything is closed, so the "no longer listening" message prints only when
      // an open, bound socket existed.
      boolean wasListening = ((listenSocket != null) && !listenSocket
         .isClosed() && listenSocket.isBound());

      // Cleared first so the accept loop ends once the close below makes its blocked accept throw.
      keepRunning = false;

      if (runner != null)
      {
         try
         {
            try
            {
               // Cleared before the close so the SocketException thrown out of accept is not
               // logged.
               isListening = false;
               if (wasListening)
                  listenSocket.close();
            }
            catch (IOException e)
            {
            }

            runner = null;
            listenSocket = null;

            // Walks the keys, not the values: the cache holds its HttpServerRequest objects as
            // keys.
            Enumeration keys = serverRequestCache.keys();
            while (keys.hasMoreElements())
            {
               HttpServerRequest serverRequest =
                  (HttpServerRequest)keys.nextElement();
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
         Object[] args = {new String("" + port)};
         String msg = MessageFormat.format(StatusMsg
            .getMessage("NO_LONGER_LISTENING_ON_PORT"), args);
         System.out.println(msg);
         ServletExec.outputToOrigOutStream(msg);
      }
   }

   /**
    * Blocks in accept until a connection arrives, then either closes the socket while paused or
    * hands it, with the shared cache, to a new HttpServerRequest. keepRunning is checked again
    * after every accept returns or throws, so a closed socket ends the loop.
    */
   public void run()
   {
      while (keepRunning)
      {
         try
         {
            Socket s = listenSocket.accept();

            if (isPausedListening)
            {
               try
               {
                  s.close();
               }
               catch (IOException ignore)
               {
               }
            }
            else
            {
               new HttpServerRequest(s, serverRequestCache);
            }
         }
         catch (SocketException e)
         {
            // Closing the socket makes accept throw this; it is logged only while isListening is
            // still true.
            if (isListening)
            {
               ServletExec.logException(e);
            }
         }
         catch (Throwable t)
         {
            // send all other throwables to the log
            ServletExec.logException(t);
         }
      }
   }

   public static void Shutdown() throws IOException
   {
      Shutdown(null);
   }

   /**
    * Pausing first means connections accepted while ServletExec shuts down are closed at once
    * rather than served; the optional reply is written before the listener and the cached requests
    * are shut down.
    */
   public static void Shutdown(OutputStream output) throws IOException
   {
      // stop accepting new connections
      se.pauseListening();

      // now shutdown and clean up all the details
      ServletExec.Shutdown();

      if (output != null)
      {
         // tell the requester that the server is shutting down
         String msg =
            HttpServerRequest.OKHdr + ProductInfo.PRODUCT_NAME +
               " will be shutdown.";
         output.write(msg.getBytes());
      }

      // shutdown listening
      se.stopRunning();
   }

   /**
    * Steps run in a fixed order: parse options, print settings, check the port within
    * portBindTimeout, initialize ServletExec, print settings again, then listen. Any Throwable,
    * including a NumberFormatException from a bad numeric option, is logged and not rethrown.
    */
   public static void main(String[] args)
   {
      try
      {
         if (!readArguments(args))
            return;

         displayInitMessage1();

         // Exits with status 1 before ServletExec is initialized when PortHelper reports the port
         // unavailable within the timeout.
         if (!PortHelper.isAvailablePort(port, portBindTimeout))
         {
            System.out
               .println("Port #"
                  + port
                  + " is in use by something else. Exiting the JVM without initializing.");
            System.exit(1);
         }

         // Taken after the port check and passed to ServletExec.Init.
         long startTime = System.currentTimeMillis();

         if (!initServletExec(startTime))
            return;

         displayInitMessage2();

         se = new ServletExecAdapterListener();
         se.startRunning();
      }
      catch (Throwable t)
      {
         ServletExec.logException(t);
      }
   }

   /**
    * Options are read as name/value pairs. Names are trimmed and lower-cased, values are only
    * trimmed, and an unknown name is skipped along with its value. A trailing name with no value
    * is ignored. For example, "-Port 9000 -portBindTimeout 20" sets port to 9000 and
    * portBindTimeout to 20000 ms. Returns false only when there are no arguments, after printing
    * usage.
    */
   private static boolean readArguments(String[] args)
   {
      for (int i = 0; i < args.length; i++)
      {
         String argName = args[i].trim().toLowerCase();
         String argVal = null;
         // The value is the next element, so i advances by two per option.
         i++;
         if (i >= args.length)
            break;
         argVal = args[i].trim();

         if (argName.equals("-name"))
            name = argVal;
         else if (argName.equals("-home"))
            home = argVal;
         else if (argName.equals("-log"))
         {
            logDir = argVal;
            overrideLogProps = true;
         }
         else if (argName.equals("-mimetypes"))
            mimetypes = argVal;
         else if (argName.equals("-port"))
            port = Integer.parseInt(argVal);
         else if (argName.equals("-backlog"))
            backlog = Integer.parseInt(argVal);
         else if (argName.equals("-root"))
            ServletExec.addDocRoot(argVal);
         else if (argName.equals("-addl"))
            ServletExec.addAdditionalDocRoot(argVal);
         else if (argName.equals("-allow"))
         {
            // DecodeAllow returns two arrays, used as the IPv4 and IPv6 allow lists.
            int[][] ips = ServletExec.DecodeAllow(argVal);
            HttpServerRequest.allow_ipv4 = ips[0];
            HttpServerRequest.allow_ipv6 = ips[1];
         }
         else if (argName.equals("-adapter") || argName.equals("-adaptor"))
         {
            // Any value other than ".net" or "native" leaves adapterType unchanged.
            if (argVal.equals(".net"))
               adapterType = 1;
            else if (argVal.equals("native"))
               adapterType = 0;
         }
         else if (argName.equals("-portbindtimeout"))
         {
            portBindTimeout = Integer.parseInt(argVal) * 1000; // given in seconds, converted to ms
         }
      }

      // Without -allow, both lists fall back to the local-address constants; this runs before the
      // empty-arguments check below.
      if (HttpServerRequest.allow_ipv4 == null)
         HttpServerRequest.allow_ipv4 = Constants.LOCAL_IP_v4;
      if (HttpServerRequest.allow_ipv6 == null)
         HttpServerRequest.allow_ipv6 = Constants.LOCAL_IP_v6;

      if (args.length == 0)
      {
         printUsage(args);
         return false;
      }

      // Both home and logDir end with FS after this, so later code can append directory names
      // without a separator.
      if (!home.endsWith(FS))
         home += FS;

      // Without -log, the log directory is home, which already ends with FS, and overrideLogProps
      // stays false.
      if (logDir == null) // default to home
         logDir = home;
      else
      {
         if (!logDir.endsWith(FS))
            logDir += FS;
      }

      // fall back to the default for negative values
      if (portBindTimeout < 0)
         portBindTimeout = DEFAULT_PORT_BIND_TIMEOUT;

      return true;
   }

   /**
    * Each option line pairs a padded option name with its localized description, followed by a
    * line giving its default or saying whether it is optional or mandatory.
    */
   private static void printUsage(String[] args)
   {
      String optionalMsg =
         "                                            " +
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
      System.out.println("    -portBindTimeout                      " +
                         StatusMsg.getMessage("PORT_BIND_TIMEOUT_DEF"));
      System.out.println("                                            " +
                         StatusMsg.getMessage("PORT_BIND_TIMEOUT_DEFAULT"));
      System.out.println(optionalMsg);
      System.out.println(" ");
   }

   /**
    * Printed before ServletExec.Init, so the settings reflect only the parsed options.
    */
   private static void displayInitMessage1()
   {
      Object[] args = {ServletExec.VERSION};
      System.out.println(" ");
      System.out.println(MessageFormat.format(StatusMsg
         .getMessage("INIT_SE_AS"), args));
      System.out.println(" ");

      displaySettings();

      System.out.println(" ");
      System.out.println(StatusMsg.getMessage("CHECK_SERVLETEXEC_LOG"));
      System.out.println(" ");
   }

   /**
    * Printed after initialization succeeds; displaySettings can then include the real-path flags.
    */
   private static void displayInitMessage2()
   {
      Object[] args = {ServletExec.VERSION};
      System.out.println(MessageFormat.format(StatusMsg
         .getMessage("INITED_SE_AS"), args));

      displaySettings();
   }

   /**
    * Entries keyed "default" print without a suffix, and the others show their virtual server name
    * in parentheses. additionalDocDirs maps a server name to a Hashtable of URL to directory, so
    * each URL prints as "url --> directory".
    */
   public static void displayDocRoots()
   {
      Enumeration serverKeys = SERequest.root.keys();
      while (serverKeys.hasMoreElements())
      {
         String server = (String)serverKeys.nextElement();
         if (server.equals("default"))
         {
            System.out.println("    root            = " +
                               SERequest.root.get(server));
         }
         else
         {
            System.out.println("    root            = " +
                               SERequest.root.get(server) + " (" + server + ")");
         }
      }
      serverKeys = SERequest.additionalDocDirs.keys();
      while (serverKeys.hasMoreElements())
      {
         String server = (String)serverKeys.nextElement();
         Hashtable addl = (Hashtable)SERequest.additionalDocDirs.get(server);
         Enumeration urlKeys = addl.keys();
         while (urlKeys.hasMoreElements())
         {
            String url = (String)urlKeys.nextElement();
            if (server.equals("default"))
            {
               System.out.println("    addl            = " + url + " --> " +
                                  addl.get(url));
            }
            else
            {
               System.out.println("    addl            = " + url + " --> " +
                                  addl.get(url) + " (" + server + ")");
            }
         }
      }
   }

   private static void displaySettings()
   {
      System.out.println("    port            = " + port);
      System.out.println("    backlog         = " + backlog);
      System.out.println("    name            = " + name);
      System.out.println("    home            = " + home);
      System.out.println("    log             = " + logDir);
      System.out.println("    mimetypes       = " + mimetypes);
      // The three real-path flags print only while ServletExec.getInitStatus returns 0.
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

      System.out.print("    allow           = ");
      System.out.println(ServletExec.EncodeAllow(HttpServerRequest.allow_ipv4,
                                                 HttpServerRequest.allow_ipv6));

      String adaptorTypeName = "native";
      if (adapterType == 1)
         adaptorTypeName = ".net";
      System.out.println("    adapter         = " + adaptorTypeName);
      // Stored in milliseconds and printed in whole seconds, so the default 15000 prints as 15.
      System.out.println("    portBindTimeout = " + portBindTimeout / 1000);

      System.out.println("");
   }

   /**
    * Builds the preference directory as home + PRODUCT_NAME + "Data" and the servlets directory as
    * home + "Servlets". Mime types are read only when -mimetypes was given; otherwise null is
    * passed. Returns false when the init status afterwards is nonzero, and main then returns
    * without listening.
    */
   private static boolean initServletExec(long startTime)
   {
      String prefDir = home + ProductInfo.PRODUCT_NAME + "Data";
      String servletsDir = home + "Servlets";
      String types = null;
      if (mimetypes != null)
         types = ReadMimeTypes(mimetypes);

      ServletExec.groupName = name;
      ServletExec.adapterType = adapterType;

      ServletExec.Init(ProductInfo.PRODUCT_NAME + "AS/" + ServletExec.VERSION,
                       types, prefDir, servletsDir, logDir, overrideLogProps,
                       startTime);

      if (ServletExec.getInitStatus() != 0)
      {
         return false;
      }

      return true;
   }

   /**
    * Turns a mime types file into one string of "type,extension;" entries. Prints a message and
    * returns null when the file is missing, unreadable or empty; it also returns null when reading
    * throws. A file that holds only blank or # lines gives an empty string.
    */
   private static String ReadMimeTypes(String filename)
   {
      try
      {
         File f = new File(filename);
         if (!f.exists())
         {
            Object[] args = {filename};
            System.out.println(MessageFormat.format(ErrorMsg
               .getMessage("ERR_FILE_NOT_FOUND"), args));
         }
         else if (!f.canRead())
         {
            Object[] args = {ProductInfo.PRODUCT_NAME, filename};
            System.out.println(MessageFormat.format(ErrorMsg
               .getMessage("ERR_READ_FAILED"), args));
         }
         else if (f.length() <= 0)
         {
            Object[] args = {ProductInfo.PRODUCT_NAME, filename};
            System.out.println(MessageFormat.format(ErrorMsg
               .getMessage("ERR_EMPTY_FILE"), args));
         }
         else
         {
            StringBuffer mimetypes = new StringBuffer();

            FileReader freader = new FileReader(f);
            BufferedReader breader = new BufferedReader(freader);

            String line;
            while ((line = breader.readLine()) != null)
            {
               line = line.trim();
               if (line.length() <= 0 || line.startsWith("#"))
                  continue;

               // Form "type=<mime> ... exts=a,b": the type runs from after "type=" to the first
               // space and drops any ";" part. For example, "type=text/html;charset=x
               // exts=htm,html" gives "text/html,htm;text/html,html;". A type= line with no space
               // or no exts= adds nothing.
               if (line.startsWith("type="))
               {
                  int pos = line.indexOf(" ");
                  if (pos != -1)
                  {
                     String type = line.substring(5, pos);
                     pos = type.indexOf(";");
                     if (pos != -1)
                        type = type.substring(0, pos);
                     pos = line.indexOf("exts=");
                     if (pos != -1)
                     {
                        String suffixes = line.substring(pos + 5);
                        StringTokenizer st = new StringTokenizer(suffixes, ",");
                        while (st.hasMoreTokens())
                           mimetypes.append(type + "," +
                                            st.nextToken().trim() + ";");
                     }
                  }
               }
               else
               {
                  // Other lines are a type followed by extensions separated by spaces or tabs. For
                  // example, "text/plain txt text" gives "text/plain,txt;text/plain,text;", and a
                  // type with no extensions adds nothing.
                  StringTokenizer st = new StringTokenizer(line, " \t");
                  if (st.hasMoreTokens())
                  {
                     String type = st.nextToken();
                     while (st.hasMoreTokens())
                        mimetypes.append(type + "," + st.nextToken() + ";");
                  }
               }
            }

            return mimetypes.toString();
         }
      }
      catch (Throwable t)
      {
         ServletExec.logException(t);
      }

      return null;
   }
}
