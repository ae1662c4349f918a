/*
 * Command-line launcher for a servlet engine that lives in a library package, with classes that
 * use the same name. main parses the arguments into static fields and into the shared root and
 * additional-directory tables of WAIRequest. It prints the settings, initialises the packaged
 * engine, and only if that reports status zero does it construct this thread. The thread owns the
 * static listening socket and hands every accepted connection to a new HttpServerRequest. Shutdown
 * stops this thread, closes the socket and then delegates to the packaged class's own shutdown.
 */
import com.seldabex.servletexec.ErrorMsg;
import com.seldabex.servletexec.HttpServerRequest;
import com.seldabex.servletexec.ISAPINativeLib;
import com.seldabex.servletexec.ServletExecService;
import com.seldabex.servletexec.StatusMsg;
import com.seldabex.servletexec.WAIRequest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public final class ServletExec extends Thread {
  public final static int DEFAULT_PORT = 8888;
  public final static int DEFAULT_BACKLOG = 50;
  /**
   * Current working directory, OS name and file separator, read from system properties at the
   * start of main; FS is used to end every directory path with a separator.
   */
  public static String CD;
  public static String OS;
  public static String FS;

  private static String name = null;
  public static String home;
  private static String mimetypes;
  public static String logDir;

  private static int port = DEFAULT_PORT;
  private static int backlog = DEFAULT_BACKLOG;
  private static boolean overrideLogProps = false;
  private static ServerSocket listenSocket;

  /**
   * The single running listener, set by main so that Shutdown can stop it.
   */
  private static ServletExec se;

  /**
   * The shared service is set first, then the socket is bound, and the thread is started last so
   * that run always sees a bound listenSocket; any failure here is logged and the process exits.
   */
  public ServletExec () {
    super("ServletExec: Main");
    try {
      HttpServerRequest.service = new ServletExecService("ServletExecAS");

      //now create a listening socket on the specified or default port
      listenSocket = new ServerSocket(port, backlog);

      // On Windows a native library is loaded from a path relative to home, which readArguments
      // has already ended with a separator; a failure here is logged but the server still starts.
      if (com.seldabex.servletexec.ServletExec.OS.startsWith("Windows") )
      {
        try
        { //loads the native library behind ISAPINativeLib
          System.load(home + "..\\bin\\isapi\\ServletExec_ISAPI.dll");
          ISAPINativeLib.setCtrlHandler();
        }
        catch (Exception e)
        {
          com.seldabex.servletexec.ServletExec.logException(e);
        }
      }

      start();
    }
    catch (Exception e) {
      com.seldabex.servletexec.ServletExec.logException(e);
      System.exit(0);
    }
  }

  /**
   * Accept loop: each connection is passed to a new HttpServerRequest, and any other Exception or
   * Error is logged without ending the loop.
   */
  public void run() {
    System.out.println (StatusMsg.getMessage("READY_TO_PROCESS"));
    while (true) {
      try {
        Socket newHttpSocket = listenSocket.accept();
        new HttpServerRequest(newHttpSocket);
      }
      catch (ThreadDeath e) {
        break;
      }
      catch (Exception e) {
        com.seldabex.servletexec.ServletExec.logException(e);
      }
      catch (Error e) {
        com.seldabex.servletexec.ServletExec.logException(e);
      }
    }
  }

  /**
   * The thread is stopped before the socket is closed, so that the loop ends through ThreadDeath
   * rather than cycling on accept failures. The packaged shutdown is then always reached, even if
   * either step throws.
   */
  public static void Shutdown () {
    try {
      se.stop();
      listenSocket.close();
    }
    catch (Exception e) {
      com.seldabex.servletexec.ServletExec.logException(e);
    }
    catch (Error e) {
      com.seldabex.servletexec.ServletExec.logException(e);
    }

    com.seldabex.servletexec.ServletExec.Shutdown();
  }

  public static void main(String [] args) {
    try {
      CD = System.getProperty("user.dir");
      OS = System.getProperty("os.name");
      FS = System.getProperty("file.separator");
      home = CD;
      logDir = null;
      mimetypes = null;

      // A false result means the usage text was printed, so main ends without starting anything.
      if (readArguments(args) == false)
      {
        return;
      }

      displayInitMessage1();

      // If engine initialisation fails, no socket is opened and no thread is started.
      if (initServletExec() == false)
      {
        return;
      }

      displayInitMessage2();

      se = new ServletExec();
    }
    catch (Exception ex) {
      com.seldabex.servletexec.ServletExec.logException(ex);
    }
    catch (Error err) {
      com.seldabex.servletexec.ServletExec.logException(err);
    }
  }

  /**
   * Each option consumes the next argument as its value, and an option at the end with no value is
   * silently ignored. A bad number for -port or -backlog makes parseInt throw, which main catches
   * and logs. Later repeats of an option overwrite earlier ones, including per-host root and url
   * keys. Returns false, after printing usage, when there are no arguments or no -root was given.
   */
  private static boolean readArguments(String [] args)
  {
    for (int i=0; i<args.length; i++)
    {
      if (args[i].equalsIgnoreCase("-name"))
      {
        if (++i < args.length)   name = args[i];
      }
      else if (args[i].equalsIgnoreCase("-home"))
      {
        if (++i < args.length)
        {
          home = args[i];
        }
      }
      else if (args[i].equalsIgnoreCase("-log"))
      {
        if (++i < args.length)
        {
          logDir = args[i];
          overrideLogProps = true;
        }
      }
      else if (args[i].equalsIgnoreCase("-mimetypes"))
      {
        if (++i < args.length)
        {
          mimetypes = args[i];
        }
      }
      else if (args[i].equalsIgnoreCase("-port"))
      {
        if (++i < args.length)   port = Integer.parseInt(args[i]);
      }
      else if (args[i].equalsIgnoreCase("-backlog"))
      {
        if (++i < args.length)   backlog = Integer.parseInt(args[i]);
      }
      else if (args[i].equalsIgnoreCase("-root"))
      {
        if (++i < args.length)
        {
          String value = args[i];
          // Without '=' the whole value is the default root; with it, e.g. "shop=/srv/shop" on a
          // '/' system gives key "shop" mapped to "/srv/shop/".
          int pos = value.indexOf('=');
          if (pos == -1)
          {
            if (value.endsWith(FS) == false) value = value + FS;
            WAIRequest.root.put("default", value);
          }
          else
          {
            String host = value.substring(0, pos).toLowerCase();
            String rootDir = value.substring(pos+1);
            if (rootDir.endsWith(FS) == false) rootDir = rootDir + FS;
            WAIRequest.root.put(host, rootDir);
          }
        }
      }
      else if (args[i].equalsIgnoreCase("-addl"))
      {
        if (++i < args.length)
        {
          String value = args[i];
          String host = "default";
          // A host prefix counts only when '/' is past index 0, so "/img=/data/img" stays under
          // "default". "shop/img/=/data/img" gives host "shop", url "/img" after its trailing
          // slash is stripped, and dir "/data/img/". A value with no '=' is dropped.
          int pos = value.indexOf('/');
          if (pos > 0)
          {
            host = value.substring(0, pos).toLowerCase();
            value = value.substring(pos);
          }

          pos = value.indexOf('=');
          if (pos != -1)
          {
            String url = value.substring(0, pos);
            if (url.endsWith("/")) url = url.substring(0, url.length()-1);
            String addlDir = value.substring(pos+1);
            if (addlDir.endsWith(FS) == false) addlDir = addlDir + FS;

            Hashtable addl = (Hashtable)WAIRequest.additionalDocDirs.get(host);
            if (addl == null) addl = new Hashtable();
            addl.put(url, addlDir);
            WAIRequest.additionalDocDirs.put(host, addl);
          }
        }
      }
      else if (args[i].equalsIgnoreCase("-allow"))
      {
        if (++i < args.length)
        {
          String allowStr = args[i];
          HttpServerRequest.allow =
            com.seldabex.servletexec.ServletExec.DecodeAllow(allowStr);
        }
      }
    }

    // When no -allow is given, one four-number entry is installed, so displaySettings always has
    // an allow list to print.
    if (HttpServerRequest.allow == null)
    {
      HttpServerRequest.allow = new int[4];
      HttpServerRequest.allow[0] = 127;
      HttpServerRequest.allow[1] = 0;
      HttpServerRequest.allow[2] = 0;
      HttpServerRequest.allow[3] = 1;
    }

    if (args.length == 0 || WAIRequest.root.isEmpty())
    {
      if (args.length > 0)
      {
        System.out.println(" ");
        System.out.println(ErrorMsg.getMessage("ERR_ROOT_PARAM_REQ"));
        System.out.println(" ");
      }

      System.out.println(StatusMsg.getMessage("USAGE"));
      System.out.println(" ");
      System.out.println(StatusMsg.getMessage("OPTIONS"));
      System.out.println("    -port                                 " + StatusMsg.getMessage("PORT_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("PORT_DEFAULT"));
      System.out.println("    -backlog                              " + StatusMsg.getMessage("BACKLOG_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("BACKLOG_DEFAULT"));
      System.out.println("    -name <group name>                    " + StatusMsg.getMessage("NAME_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("OPTIONAL"));
      System.out.println("    -home <directory>                     " + StatusMsg.getMessage("HOME_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("HOME_DEFAULT"));
      System.out.println("    -log <directory>                      " + StatusMsg.getMessage("LOG_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("LOG_DEFAULT"));
      System.out.println("    -root <directory>                     " + StatusMsg.getMessage("ROOT_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("MANDATORY"));
      System.out.println("    -root <virtual server=directory>      " + StatusMsg.getMessage("VS_ROOT_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("OPTIONAL"));
      System.out.println("    -addl <url=directory>                 " + StatusMsg.getMessage("ADDL_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("OPTIONAL"));
      System.out.println("    -addl <virtual server/url=directory>  " + StatusMsg.getMessage("VS_ADDL_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("OPTIONAL"));
      System.out.println("    -mimetypes < file>                     " + StatusMsg.getMessage("MIMETYPES_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("OPTIONAL"));
      System.out.println("    -allow <ip1,ip2,etc.>                 " + StatusMsg.getMessage("ALLOW_DEF"));
      System.out.println("                                            " + StatusMsg.getMessage("ALLOW_DEFAULT"));
      System.out.println(" ");
      return false;
    }

    // home is normalised before logDir can default to it, so both end with a separator and later
    // concatenations such as home + "Servlets" form valid paths.
    if (!home.endsWith(FS))  home = home + FS;

    if (logDir == null)
    {
      logDir = home;
    }
    else if (!logDir.endsWith(FS))
    {
      logDir = logDir + FS;
    }

    return true;
  }

  /**
   * Printed before engine initialisation, with a pointer to the log; displayInitMessage2 repeats
   * the settings only after initialisation succeeds.
   */
  private static void displayInitMessage1() {
    Object [] args = new Object[]{"4.1.1.28"};
    System.out.println(" ");
    System.out.println(MessageFormat.format(StatusMsg.getMessage("INIT_SE_AS"), args));
    System.out.println(" ");
    displaySettings();
    System.out.println(" ");
    System.out.println(StatusMsg.getMessage("CHECK_SERVLETEXEC_LOG"));
    System.out.println(" ");
  }

  private static void displayInitMessage2() {
    Object [] args = new Object[]{"4.1.1.28"};
    System.out.println(MessageFormat.format(StatusMsg.getMessage("INITED_SE_AS"), args));
    displaySettings();
  }

  private static void displaySettings() {
    System.out.println("    port      = " + port);
    System.out.println("    backlog   = " + backlog);
    System.out.println("    name      = " + name);
    System.out.println("    home      = " + home);
    System.out.println("    log       = " + logDir);
    System.out.println("    mimetypes = " + mimetypes);

    // Hashtable enumeration order is unspecified, so root and addl lines can appear in any order;
    // the "default" key prints without a host suffix.
    Enumeration enumeration = WAIRequest.root.keys();
    while (enumeration.hasMoreElements())
    {
      String server = (String)enumeration.nextElement();

      if (server.equals("default"))
      {
        System.out.println("    root      = " + WAIRequest.root.get(server));
      }
      else
      {
        System.out.println("    root      = " + WAIRequest.root.get(server) + " (" + server + ")");
      }
    }

    enumeration = WAIRequest.additionalDocDirs.keys();
    while (enumeration.hasMoreElements())
    {
      String server = (String)enumeration.nextElement();
      Hashtable addl = (Hashtable)WAIRequest.additionalDocDirs.get(server);
      Enumeration urlKeys = addl.keys();
      while (urlKeys.hasMoreElements())
      {
        String url = (String)urlKeys.nextElement();

        if (server.equals("default"))
        {
          System.out.println("    addl      = " + url + " --> " + addl.get(url));
        }
        else
        {
          System.out.println("    addl      = " + url + " --> " + addl.get(url) + " (" + server + ")");
        }
      }
    }

    System.out.print("    allow     = ");
    // allow is read in groups of four numbers, so its length must be a multiple of four. Each -1
    // prints as "*", the parts are joined with dots, and commas go between groups but not after
    // the last.
    for (int i=0; i<HttpServerRequest.allow.length; i+=4)
    {
      for (int j=0; j<4; j++)
      {
        if (HttpServerRequest.allow[i+j] == -1)
        {
          System.out.print("*");
        }
        else
        {
          System.out.print(HttpServerRequest.allow[i+j]);
        }
        if (j != 3)   System.out.print(".");
      }
      if (i != HttpServerRequest.allow.length-4)   System.out.print(",");
    }
    System.out.println("");
  }

  /**
   * Paths for preferences and servlets are built from home, which already ends in a separator.
   * types stays null when no -mimetypes was given or the file could not be read. Any nonzero init
   * status is treated as failure.
   */
  private static boolean initServletExec()
  {
    String prefDir = home + "ServletExec" + "Data";
    String servletsDir = home + "Servlets";

    String types = null;
    if (mimetypes != null)
    {
      types = ReadMimeTypes(mimetypes);
    }

    com.seldabex.servletexec.ServletExec.groupName = name;
    com.seldabex.servletexec.ServletExec.Init("ServletExecAS/4.1.1.28",
      types, prefDir, servletsDir, logDir, overrideLogProps);
    if (com.seldabex.servletexec.ServletExec.getInitStatus() != 0)
    {
      return false;
    }
    return true;
  }

  /**
   * Builds one string of "type,ext;" pairs from a mime types file. A missing, unreadable or empty
   * file prints a message and returns null, as does any thrown Exception or Error after it is
   * logged.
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
            String line, type;
            int pos;
            StringTokenizer st;
            StringBuffer mimetypes = new StringBuffer();
            FileReader freader = new FileReader(f);
            BufferedReader breader = new BufferedReader(freader);
            while ((line = breader.readLine()) != null)
            {
              line = line.trim();
              // Blank lines and lines starting with '#' are skipped.
              if (line.length() > 0 && !line.startsWith("#"))
              {
                // For "type=text/html desc=x exts=htm,html" the type runs from index 5 to the
                // first space, and any ";..." parameter is cut off. This gives
                // "text/html,htm;text/html,html;". A type= line with no space or no exts= adds
                // nothing.
                if (line.startsWith("type="))
                {
                  pos = line.indexOf(" ");
                  if (pos != -1)
                  {
                    // exts= is searched for in the whole line, and everything after it is split on
                    // commas, so any trailing text joins the last extension.
                    type = line.substring(5, pos);

                    pos = type.indexOf(";");
                    if (pos != -1)
                    {
                      type = type.substring(0, pos);
                    }

                    pos = line.indexOf("exts=");
                    if (pos != -1)
                    {
                      String suffixes = line.substring(pos + 5);

                      st = new StringTokenizer(suffixes, ",");
                      while (st.hasMoreTokens())
                      {
                        mimetypes.append(type + "," + st.nextToken().trim() + ";");
                      }
                    }
                  }
                }
                else
                {
                  // The other format is whitespace-separated: "image/png png" adds
                  // "image/png,png;", and a line with only a type adds nothing.
                  st = new StringTokenizer(line, " \t");
                  if (st.hasMoreTokens())
                  {
                    type = st.nextToken();
                    while (st.hasMoreTokens())
                    {
                      mimetypes.append(type + "," + st.nextToken() + ";");
                    }
                  }
                }
              }
            }

            return mimetypes.toString();
          }
          else
          {
            Object [] args = new Object[]{"ServletExec AS", filename};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_FILE"), args));
          }
        }
        else
        {
          Object [] args = new Object[]{"ServletExec AS", filename};
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args));
        }
      }
      else
      {
        Object [] args = new Object[]{filename};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
      }
    }
    catch (Exception ex)
    {
      com.seldabex.servletexec.ServletExec.logException(ex);
    }
    catch (Error err)
    {
      com.seldabex.servletexec.ServletExec.logException(err);
    }

    return null;
  }
}
