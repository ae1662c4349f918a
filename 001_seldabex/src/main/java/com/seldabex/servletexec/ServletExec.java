/*
 * Holds the process-wide state of a servlet engine in static fields and drives its startup,
 * request dispatch and shutdown. One of the public Init overloads must run first. initStatics
 * detects the Java version, creates the servlet context and derives the preference, home and log
 * directories. The private Init then reads the preference files, redirects System.out and
 * System.err into a rolled-over log, loads the remaining settings and records a status that
 * isServletAlias checks. ProcessRequest builds a Request, looks up its ServerHostInfo in
 * serverHosts, applies the registration mode's request limits and hands the request to that host,
 * turning failures into error pages. The other methods read and write pref files, encode IP allow
 * lists, escape HTML and apply license keys, all through the shared static fields.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Every member is static, so all callers share one copy of the engine's configuration and state.
 */
public final class ServletExec {

    /**
     * WriteVMOptions writes this text at the top of vmoptions.properties. Its lines start with
     * '#', so ReadVMOptions skips them when the file is read back, and its empty line produces no
     * token.
     */
    private static final String optionsHdr =
    "# \n\n"
    + "# This file contains VM Options (one per line).  Some examples are:\n"
    + "# \n"
    + "# -Xbootclasspath:<boot classpath>\n"
    + "# -D<system property name>=<system property value>\n"
    + "#\n";

    private static final String propertiesHdr =
    "# \n\n"
    + "# This file contains VM System Properties (one per line).  An example entry would be:\n"
    + "# \n"
    + "# <system property name>=<system property value>\n"
    + "#\n";

    /**
     * Besides naming the release, this object is the monitor that guards numConcurrentRequests in
     * ProcessRequest. addRemoveLicenseKey also checks its leading number against the key.
     */
    public static String VERSION = ProductInfo.VERSION;
    public static final String AS_INFO = ProductInfo.PRODUCT_NAME
                                            + ProductInfo.EDITION
                                            + "/" + ServletExec.VERSION;
    public static final String SERVER_INFO = ProductInfo.PRODUCT_NAME
                                            + "Server/" + ServletExec.VERSION;
    public static final String X_POWERED_BY = ProductInfo.PRODUCT_NAME
                                            + "/" + ServletExec.VERSION
                                            + ", Servlet/"
                                            + "2.5"
                                            + ", JSP/"
                                            + Constants.JSP_IMPL_VERSION;
    /**
     * Resource path that cacheTaglibUriMappings loads through the system class loader.
     */
    public static final String CONTAINER_TAGLIB_URI_MAPPING =
                                "com/seldabex/servletexec/MapTaglibURI.properties";
                                              /**
                                              * Constants for the javaVM setting
                                              */
    public static final int CLASSIC  = 0;
    /**
     * javaVM values. initStatics picks one from the detected Java version, and ReadVMSettingsPrefs
     * may replace it from VMSettings.pref, where any unrecognised name falls back to CLASSIC.
     */
    public static final int HOTSPOT  = 1;
    public static final int SERVER_HOTSPOT = 3;
    public static final int MIN_HEAPSIZE = 4096;  /* min allowable heap size */
    public static final int DEFAULT_MIN_HEAPSIZE = 4096;
    /**
     * Heap sizes are in KB, like minHeapSize and maxHeapSize, which start from these defaults and
     * are saved to VMSettings.pref.
     */
    public static final int DEFAULT_MAX_HEAPSIZE = 65536;

                                              /**
                                              * Constants for the verify setting
                                              */
    public static final int NONE   = 0;
    /**
     * verify values. REMOTE is the default, and ReadVMSettingsPrefs turns any unrecognised verify
     * entry into REMOTE.
     */
    public static final int REMOTE = 1;
    public static final int ALL    = 2;

                                              /**
                                              * Initialization status
                                              */
    public static final byte NO_ERR            = 0;
    /**
     * Status codes the private Init returns: LOAD_LIB_ERR for an UnsatisfiedLinkError,
     * SOCK_CONFIG_ERR for an IOException, EXCEPTION_ERR for any other exception and ERROR_ERR for
     * any other Error.
     */
    private static final byte LOAD_LIB_ERR      = 1;
    private static final byte SOCK_CONFIG_ERR   = 2;
    private static final byte EXCEPTION_ERR     = 3;
    private static final byte ERROR_ERR         = 4;

    /**
     * These are read once at class load. NL ends each line in vmoptions.properties, while the
     * other pref files use a bare '\n'.
     */
    public static String NL = System.getProperty("line.separator");  /* cr/lf */
    public static String OS = System.getProperty("os.name");
    public static String FS = System.getProperty("file.separator");  /* \ or / */
    /**
     * initStatics appends FS when it is missing, so later concatenations assume a trailing
     * separator.
     */
    public static String WD = System.getProperty("user.dir");

    /**
     * initStatics sets these from the prefix of java.version. Any version not starting with 1.1 to
     * 1.4 sets JVM15, and the private Init refuses to start without it.
     */
    public static boolean JDK11 = false;
    public static boolean JDK12 = false;
    public static boolean JDK13 = false;
    public static boolean JRE13 = false;         // JDK13 w/ JRE installed
    public static boolean JDK14 = false;
    public static boolean JVM15 = false;


    /**
     * Use the entire subject DN as the user name for client certificate
     * authentication (set with the "ENTIRE_SUBJECT_DN" username type).
     */
    public static boolean useEntireSubjectDN_forClientCertAuth = false;

    /**
     * Default request URL encoding, 8859_1 unless changed by specifying
     * -Dcom.seldabex.servletexec.request.url.encoding
     */
    public static String defaultRequestCharEncoding = "8859_1";

    public static boolean useRealPathCache = true;

    public static boolean useRawRealPaths = false;
    public static boolean makeRealPathCallbacks = true;

    /**
     * parseJdkVersion fills these; -1 marks a component that is missing or not numeric.
     */
    public static int jdkMajorVersion = -1;
    public static int jdkMinorVersion = -1;
    public static int jdkBugRelVersion = -1;

    /**
     * initDebugFlags toggles these from the com.seldabex.servletexec.debug property. debugRequest
     * makes ProcessRequest print begin and end lines for each request.
     */
    public static boolean debugThreadPool = false;
    public static boolean debugAS = false;
    public static boolean debugRequest = false;
    public static boolean debugWebAppLoader = false;
    public static boolean debugGlobalLoader = false;
    public static boolean debugClientCert = false;

    public static final String WINDOWS    = "Windows";
    public static final String WINDOWSNT  = "Windows NT";
    public static final String WINDOWS2K  = "Windows 2000";
    public static final String SOLARIS    = "SOLARIS";
    public static final String HPUX       = "HP-UX";

    public static final int NOT_REGISTERED = 0;
    public static final int EVALUATION     = 1;
    public static final int REGISTERED     = 2;

    /**
     * Registration mode that ProcessRequest consults. NOT_REGISTERED caps concurrent requests,
     * EVALUATION is checked against expDate and may drop back to NOT_REGISTERED, and REGISTERED
     * has no limits. addRemoveLicenseKey sets this together with serial, cpus and expDate.
     */
    public static int    mode      = NOT_REGISTERED;
    public static int    cpus      = -1;    // max. hosts licensed for
    public static Calendar expDate;         // expiration date for evaluation

    public static final int ADAPTER_TYPE_NATIVE  = 0;
    public static final int ADAPTER_TYPE_DOT_NET = 1;
    public static final int DEFAULT_ADAPTER_TYPE = ADAPTER_TYPE_NATIVE;

    /**
     * isUsingAdapterType reads this, and it only counts when the server type is 5.
     */
    public static int adapterType = DEFAULT_ADAPTER_TYPE;

    public static final int MAX_CONCURRENT_REQUESTS = 5;
    /**
     * Number of requests in flight while mode is NOT_REGISTERED. ProcessRequest changes it only
     * inside synchronized (VERSION) blocks.
     */
    private static int numConcurrentRequests = 0;

    /**
     * Shutdown sets this as its very last step.
     */
    public static boolean shutdown    = false;
    /**
     * One Init overload sets this from its override argument before initStatics runs.
     */
    public static boolean overrideLogProps = false;

    /**
     * Null until cacheTaglibUriMappings runs, and set to null again if loading the resource fails.
     */
    private static Properties taglibUriMappings = null;

    /**
     * Holds the literal text "null", not a null reference, while no key is registered.
     * addRemoveLicenseKey resets it to this text when a key is removed.
     */
    public static String serial = "null";
    public static boolean useIISExtMapping  = false;
    public static boolean autoConnectionClose = true;
    public static boolean xPoweredBy  = true;

    public static String groupName = null;
    public static String seLogDirPath    = null;
    public static String seLogFilePath  = null;
    public static String seLogFileName   = null;

    /**
     * Created by initStatics. isInProcess, isUsingAdapterType, setServerInfo and Init read this
     * context, so they depend on an Init call having run.
     */
    public static SEServletContext context = null;
    /**
     * Maps lowercase host names without a port, plus the key "default", to ServerHostInfo.
     * isServletAlias falls back to "default" for unknown hosts, but ProcessRequest does not.
     */
    public static Hashtable serverHosts = new Hashtable();

    /**
     * Entries of Classpath.pref: ReadClasspathPrefs fills this, and WriteClasspathPrefs writes it
     * back in order.
     */
    public static Vector classpath = new Vector();
    /**
     * One JVM option per element, read from vmoptions.properties by ReadVMOptions and saved by
     * WriteVMOptions.
     */
    public static Vector vmOptions = new Vector();
    public static int nativeStackSize = 128; /* KB */
    public static int javaStackSize   = 400;  /* KB */
    public static int minHeapSize     = DEFAULT_MIN_HEAPSIZE; /* KB */
    public static int maxHeapSize     = DEFAULT_MAX_HEAPSIZE; /* KB */
    public static boolean enableVerboseGC = false;
    public static boolean verbose    = false;
    public static boolean enableJITC = true;
    public static boolean enableClassGC = true;
    public static boolean disableAsyncGC = false;
    public static int verify = REMOTE;
    /**
     * Has no initializer: initStatics assigns it in every branch, and VMSettings.pref may replace
     * that value.
     */
    public static int javaVM;
    /**
     * Class name that decides what System.out becomes in SetOutStream. This default routes output
     * to the log file, any other name is instantiated reflectively, and an empty string (stored
     * when the file says "null") leaves the stream untouched. systemErr follows the same rules.
     */
    public static String systemOut = "com.seldabex.servletexec.SESystemOutputStream";
    public static String systemErr = "com.seldabex.servletexec.SESystemOutputStream";
    /**
     * A positive value read from VMSettings.pref makes Init start a ThreadDump writing to
     * ThreadDump.log in logDir; zero starts none.
     */
    public static int threadDumpSleepTimeInMillis = 0;
    private static ThreadDump threadDumper  = null;

    /**
     * Filled by getSystemExtensions from the jars on the class path and in the extension
     * directories.
     */
    public static Hashtable availableExtensions = new Hashtable();
    public static Hashtable dataSources = new Hashtable();
    /**
     * JNDI environment. Init stores the initial context factory class name here before creating an
     * InitialContext with it.
     */
    public static Hashtable dsEnv = new Hashtable();
    public static Hashtable Roles = new Hashtable();
    public static Hashtable Users = new Hashtable();
    public static Hashtable Groups = new Hashtable();
    protected static Hashtable AuthUsers = new Hashtable();

    /**
     * Runs parallel to mimetype: suffix at index i, which has a leading dot, pairs with mimetype
     * at index i. StoreMimeTypes refills both while holding the lock on suffix.
     */
    public static Vector suffix = new Vector();
    public static Vector mimetype = new Vector();

    public static String getVersion() {
        return VERSION;
    }

    /**
     * True only when the server type is 5 and the configured adapterType equals the argument. It
     * reads context, so Init must have run first.
     */
    public static boolean isUsingAdapterType(int adapterType) {
        return (context.getServerType() == 5)
                && ServletExec.adapterType == adapterType ;
    }

    /**
     * Starts as ERROR_ERR, so isServletAlias refuses to work until an Init call has returned
     * NO_ERR.
     */
    private static byte initStatus = ERROR_ERR;
    /**
     * Text of the exception or error that made the latest failing Init stop. A successful Init
     * leaves it unchanged.
     */
    private static String initMsg;

    /**
     * All derived in initStatics. homeDir is the parent of defServletsDir, logDir defaults to
     * homeDir, and servletLogsDir sits inside logDir; each ends with FS.
     */
    public static String homeDir;
    public static String prefFolder;
    public static String defServletsDir;
    public static String servletLogsDir;
    public static String logDir;

    public static byte getInitStatus()  { return initStatus; }

    public static String getInitMsg() { return initMsg; }

    /**
     * Number of numbered backups RollOverServletExecLog keeps. With 9, the backups log.1 to log.9
     * can exist, and log.9 is deleted at each rollover.
     */
    public static int max_se_backups = 9;
    public static int se_log_rollover = 100;

    public static FileSystem filesystem = new DefaultFileSystem();

    public static FileSystem getFileSystem() { return filesystem; }
    public static void setFileSystem(FileSystem fs) { filesystem = fs; }

    public static ClassLoader customClassLoader = null;
    public static ClassLoader getClassLoader() { return customClassLoader; }
    public static void setClassLoader(ClassLoader cl) { customClassLoader = cl; }

    /**
     * Captured from the thread that initialises this class. getDocumentBuilder installs it as the
     * context class loader while it creates a parser factory.
     */
    public static ClassLoader sysClassLoader = Thread.currentThread().getContextClassLoader();

    /**
     * Captured at class initialisation, before InitServletExecLog can redirect the streams, so
     * RestoreOutStreams and outputToOrigOutStream reach the streams the class first saw.
     */
    protected static PrintStream origOutStream = System.out;
    protected static PrintStream origErrStream = System.err;

    /**
     * For use with printing startup/shutdown messages that are
     * required to be logged regardless of the logging settings.
     */
    public static void outputToOrigOutStream(String msg) {
        if (origOutStream != null)
            origOutStream.println(msg);
    }

    /**
     * Delegates to the full version with a pb of 0.
     */
    public static boolean isServletAlias(String urlString, String serverHost) {
        return isServletAlias(0, urlString, serverHost);
    }

    public static boolean isServletAlias(long pb, String urlString, String serverHost) {
        try {
            if (initStatus != NO_ERR) {
                System.out.println(ErrorMsg.getMessage(
                                     "ERR_SERVLET_ALIAS_NOT_INITIALIZED"));
                return false;
            }

                            // Get host name without port
            if (serverHost == null) {
                serverHost = "default";
            } else {
                int pos = serverHost.lastIndexOf(':');
                if (pos != -1)
                    serverHost = (serverHost.substring(0, pos)).toLowerCase();
                else
                    serverHost = serverHost.toLowerCase();
            }

            ServerHostInfo info = (ServerHostInfo)serverHosts.get(serverHost);
            if (info == null) {
                info = (ServerHostInfo)serverHosts.get("default");
                if (info == null)
                    return false;
            }

            return info.isServletAlias(pb, urlString);
        } catch (Exception e) {
            logException(e);
        } catch (Error e) {
            logException(e);
        }
        return false;
    }

    /**
     * Depends on the context that initStatics creates.
     */
    public static void setServerInfo(String sinfo) {
        context.setServerInfo(sinfo);
    }

    // This method parses versions 1.1/1.2/1.3 as well as JDK betas. JDK
    // version expected to be in format <major>.<minor>.<bugrel>-<beta>
    // with optional suffix. Examples of formats:
    //      1.2.2-b19
    //      1.2.1_01-b04
    //      1.2.2-rc1
    //      1.2.2-K
    // Any modifiers after 1.2.1, such as -b19, -rc1, or -K also must
    // be ignored. The JVM may also change the alpha chars to lower case. The
    // method also allows for acceptable deviations such as not having the
    // second or third numeric element.
    private static void parseJdkVersion(String version) {
        // Fills jdkMajorVersion, jdkMinorVersion and jdkBugRelVersion. A part that is absent or
        // fails to parse becomes -1 instead of throwing.
        int endMajor = version.indexOf('.');
        // Without a dot, the whole string must be a number: "17" gives major 17, with minor and
        // bug release -1, while "17-ea" fails to parse and gives major -1.
        if (endMajor == -1) {  // can be as short as "1"?
            try {
                jdkMajorVersion = Integer.parseInt(version);
            } catch (Exception e) {
                jdkMajorVersion = -1;
            }
            jdkMinorVersion = -1;
            jdkBugRelVersion = -1;
        } else {
            // Skip to next '.' for length of minor component
            int endMinor = version.indexOf('.', endMajor + 1);
            if (endMinor == -1) {
                // No second '.' so assume at end of string or could be "1.2-xyz"
                // Parse major version element
                try {
                    jdkMajorVersion = Integer.parseInt(version.substring(0, endMajor));
                } catch (Exception e) {
                    jdkMajorVersion = -1;
                }

                // Scans the digits after the first dot. For "1.2-rc1" the scan stops at '-' (index
                // 3), so minor is 2; for "1.5" it reaches the end and minor is 5. In both cases
                // the bug release stays -1.
                for (endMinor = endMajor + 1;
                     endMinor < version.length()
                        && version.charAt(endMinor) >= '0' && version.charAt(endMinor)<='9';
                     endMinor++)
                     {/* Just need to increment value of endMinor */}

                try {
                    if (endMinor == version.length()) {
                        jdkMinorVersion = Integer.parseInt(version.substring(endMajor + 1)); // all to end of string
                    } else {
                        jdkMinorVersion = Integer.parseInt(version.substring(endMajor + 1, endMinor));
                    }
                } catch (Exception e) {
                    jdkMinorVersion = -1;
                }

                jdkBugRelVersion = -1;
            } else {
                // Parse major version element
                try {
                    jdkMajorVersion = Integer.parseInt(version.substring(0, endMajor));
                } catch (Exception e) {
                    jdkMajorVersion = -1;
                }

                // Parse minor version element
                try {
                    jdkMinorVersion = Integer.parseInt(version.substring(endMajor + 1, endMinor));
                } catch (Exception e) {
                    jdkMinorVersion = -1;
                }

                // Digits after the second dot form the bug release and stop at the first
                // non-digit. "1.2.1_01-b04" gives 1 and ignores "_01-b04", while "1.8.0" runs to
                // the end and gives 0.
                int endBugRel = endMinor + 1;
                while (endBugRel < version.length()
                       && version.charAt(endBugRel) >= '0' && version.charAt(endBugRel) <='9') {
                    endBugRel++;
                }

                // Parse bug rel version element
                try {
                    if (endBugRel == version.length()) {
                        jdkBugRelVersion = Integer.parseInt(version.substring(endMinor + 1));
                    } else {
                        jdkBugRelVersion = Integer.parseInt(version.substring(endMinor + 1, endBugRel));
                    }
                } catch (Exception e) {
                    jdkBugRelVersion = -1;
                }
            }
        }
    }



    /**
     * Lowercases the property and applies its comma-separated tokens from left to right.
     * "all,-request" turns everything on except request debugging, while "-request,all" leaves it
     * on. A leading '-' clears a flag, and unknown tokens are ignored.
     */
    private static void initDebugFlags() {
        String debugSettings = System.getProperty("com.seldabex.servletexec.debug");
        if (debugSettings == null)  return;
        StringTokenizer st = new StringTokenizer(debugSettings.toLowerCase(), ",");
        while (st.hasMoreTokens()) {
            String level = st.nextToken().trim();
            if (level.equals("threadpool")) {
                debugThreadPool = true;
            } else if (level.equals("-threadpool")) {
                debugThreadPool = false;
            } else if (level.equals("as")) {
                debugAS = true;
            } else if (level.equals("-as")) {
                debugAS = false;
            } else if (level.equals("request")) {
                debugRequest = true;
            } else if (level.equals("-request")) {
                debugRequest = false;
            } else if (level.equals("webapploader")) {
                debugWebAppLoader = true;
           } else if (level.equals("-webapploader")) {
                debugWebAppLoader = false;
           } else if (level.equals("clientcert")) {
                debugClientCert = true;
           } else if (level.equals("-clientcert")) {
                debugClientCert = false;
           } else if (level.equals("all")) {
                debugThreadPool = true;
                debugAS = true;
                debugRequest = true;
                debugWebAppLoader = true;
                debugClientCert = true;
            }
        }
    }

    /**
     * Try to determine with some degree of certainty if installed Java is a JRE
     * or a JDK.  The approach is to use the value of the "java.home" property.
     * A JRE is recognized when it looks like one of the following:
     *
     *    C:\Program Files\JavaSoft\JRE\1.3.1
     *    C:\Program Files\Java\j2re1.3.1
     *    C:\Program Files\Java\jre1.3.1
     */
    public static boolean isJRE() {
        boolean isJRE = false;
        String javaHome = System.getProperty("java.home");
        // These patterns use backslashes, so a java.home written with '/' separators never
        // matches; in that case initStatics picks SERVER_HOTSPOT.
        if (javaHome.indexOf("\\JavaSoft\\JRE") != -1 ||
            javaHome.indexOf("\\Java\\j2re")    != -1 ||
            javaHome.indexOf("\\Java\\jre")     != -1) {
            isJRE = true;
        }
        return isJRE;
    }

    /**
     * True for every server type except 4 and 5. initStatics calls this to choose the log folder
     * name, so context must already exist by then.
     */
    public static boolean isInProcess() {
        return context.getServerType() != 5
               && context.getServerType() != 4;
    }

    /**
     * Sets up everything that depends only on the JVM and on the arguments, before any pref file
     * is read. That covers the debug flags, the Java version flags and default javaVM, the servlet
     * context, the directory fields and the system-property switches.
     */
    private static void initStatics(String prefDir, String defaultServletsDir, String serverInfo, String defaultLogDir) {
        initDebugFlags();
        String version = System.getProperty("java.version");
        parseJdkVersion(version);   // initialize jdkMajorVersion, jdkMinorVersion, jdkBugRelVersion

        boolean isJRE = isJRE();

        // Only the version prefix decides. 1.1 and 1.2 give CLASSIC. For 1.3, "1.3.0" gives
        // HOTSPOT, other 1.3 releases give HOTSPOT on a JRE and SERVER_HOTSPOT otherwise.
        if (version.startsWith("1.1")) {
            JDK11 = true;
            JDK12 = false;
            JDK13 = false;
            JRE13 = false;
            JDK14 = false;
            javaVM = CLASSIC;
        } else if (version.startsWith("1.2")) {
            JDK11 = false;
            JDK12 = true;
            JDK13 = false;
            JRE13 = false;
            JDK14 = false;
            javaVM = CLASSIC;
        } else if (version.startsWith("1.3")) {
            JDK11 = false;
            JDK12 = false;
            JDK13 = true;
            JDK14 = false;
            if (version.startsWith("1.3.0")) {
                javaVM = HOTSPOT;
            } else if (isJRE) {
                JRE13 = true;
                javaVM = HOTSPOT;
            } else {
                JRE13 = false;
                // Must have JDK 1.3
                javaVM = SERVER_HOTSPOT;
            }
        } else {
            // Else we have JDK 1.4 or later
            JDK11 = false;
            JDK12 = false;
            JDK13 = false;
            // Every version not starting with "1.4" sets JVM15 here, including "9", "11" or "17",
            // because only the 1.1 to 1.3 prefixes were handled above.
            if (version.startsWith("1.4")) {
                JDK14 = true;
            } else {
                JDK14 = false;
                JVM15 = true;
            }
            if (isJRE) {
                javaVM = HOTSPOT;
            } else {
                javaVM = SERVER_HOTSPOT;
            }
        }
        // Must come before the isInProcess call further down, which reads the server type from
        // this context.
        context = new SEServletContext(serverInfo);

        if (WD.endsWith(FS)) {
            // Do nothing
        } else {
            WD = new String(WD + FS);
        }

        // prefFolder ends with FS, so file names such as "Classpath.pref" are appended to it
        // directly.
        if (prefDir.endsWith(FS))
            prefFolder = prefDir;
        else
            prefFolder = new String(prefDir + FS);

        String servletExec = "Servlets";

        // Without an argument, the default is a "Servlets" folder under the working directory.
        if (defaultServletsDir == null) {
            defServletsDir = WD + FS + servletExec + FS;
        } else if (defaultServletsDir.endsWith(FS)) {
            defServletsDir = defaultServletsDir;
        } else {
            defServletsDir = defaultServletsDir + FS;
        }

        String defaultServletLogs = null;
        // In-process servers on Windows use "Servlet Logs", with a space; every other combination
        // uses "ServletLogs".
        if (OS.startsWith(ServletExec.WINDOWS) && ServletExec.isInProcess()) {
            defaultServletLogs = "Servlet Logs";
        } else {
            defaultServletLogs = "ServletLogs";
        }

        // Finds the separator before the last path component, skipping the trailing one. For
        // "/opt/se/Servlets/" (length 17) the search starts at index 15 and finds '/' at 7, so
        // homeDir is "/opt/se/". Without such a separator, homeDir is defServletsDir itself.
        int pos = defServletsDir.lastIndexOf(FS, defServletsDir.length()-2);
        if (pos != -1)
            homeDir = defServletsDir.substring(0, pos+1);
        else
            homeDir = defServletsDir;

        // A log directory passed by the caller wins over homeDir, and a trailing FS is then
        // ensured. "/var/log/se" becomes "/var/log/se/", giving servletLogsDir
        // "/var/log/se/ServletLogs/" outside Windows in-process mode.
        if (defaultLogDir == null)
            logDir = homeDir;
        else
            logDir = defaultLogDir;

        if (!logDir.endsWith(FS))
            logDir = logDir + FS;

        servletLogsDir = logDir + defaultServletLogs + FS;

        // Only the exact, case-sensitive value ENTIRE_SUBJECT_DN (after trimming) turns the flag
        // on; any other value leaves it false.
        String val = System
            .getProperty("com.seldabex.servletexec.clientCertAuth.usernameType");
        if (!StringHelper.isWhiteSpace(val)) {
            val = val.trim();
            if ("ENTIRE_SUBJECT_DN".equals(val)) {
                useEntireSubjectDN_forClientCertAuth = true;
            }
        }

        // The property names a charset, which Response converts to a Java encoding name; the
        // getBytes call only checks that this JVM supports it. If conversion returns null or the
        // encoding is unsupported, the default 8859_1 stays.
        val = System.getProperty("com.seldabex.servletexec.request.url.encoding");
        if (!StringHelper.isWhiteSpace(val)) {
            val = val.trim();
            String defaultEncoding = Response.convertCharSetToCharEncoding(val);
            if (defaultEncoding != null) {
                try {
                    "supported".getBytes(defaultEncoding);
                    defaultRequestCharEncoding = defaultEncoding;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Only "disabled", in any case, turns the cache off.
        val = System.getProperty("com.seldabex.servletexec.realPathCache");
        if (!StringHelper.isWhiteSpace(val)) {
            val = val.trim();
            if ("disabled".equalsIgnoreCase(val)) {
                useRealPathCache = false;
            }
        }

        // Boolean.parseBoolean accepts "true" in any case; any other value keeps raw real paths
        // off.
        val = System.getProperty("com.seldabex.servletexec.useRawRealPaths");
        if (!StringHelper.isWhiteSpace(val)) {
            val = val.trim();
            if (Boolean.parseBoolean(val)) {
                useRawRealPaths = true;
            }
        }

        // The polarity is reversed here: any value other than "true", even a misspelling, turns
        // the callbacks off.
        val = System.getProperty("com.seldabex.servletexec.makeRealPathCallbacks");
        if (!StringHelper.isWhiteSpace(val)) {
            val = val.trim();
            if (!Boolean.parseBoolean(val)) {
                makeRealPathCallbacks = false;
            }
        }

        Response.InitStatusMsgs();
    }

    public static String getDefaultCharEncoding() {
        return defaultRequestCharEncoding;
    }

    /**
     * The start time is taken before initStatics, so the elapsed time reported on success includes
     * it. This is the only overload that passes dllPath on for System.load. Returns the status
     * code and also stores it.
     */
    public static byte Init(String pServerInfo, String mimeTypes, String prefDir, String defServletsDir, String dllPath) {
        long startTime = System.currentTimeMillis();
        initStatics(prefDir, defServletsDir, pServerInfo, null);
        initStatus = Init(pServerInfo,mimeTypes,dllPath, startTime);
        return initStatus;
    }

    /**
     * Here the caller supplies the start time, a log directory and the overrideLogProps flag; no
     * library path is passed.
     */
    public static byte Init(String pServerInfo, String mimeTypes, String prefDir, String defServletsDir, String defaultLogDir, boolean override, long startTime) {
        overrideLogProps = override;
        initStatics(prefDir, defServletsDir, pServerInfo, defaultLogDir);
        initStatus = Init(pServerInfo,mimeTypes,null, startTime);
        return initStatus;
    }

    /**
     * Passes neither a library path nor a log directory, so logDir falls back to homeDir.
     */
    public static byte Init(String pServerInfo, String mimeTypes, String prefDir, String defServletsDir) {
        long startTime = System.currentTimeMillis();
        String logDir = null;
        initStatics(prefDir, defServletsDir, pServerInfo, logDir);
        initStatus = Init(pServerInfo,mimeTypes,null, startTime);
        return initStatus;
    }

    /**
     * Formats elapsed milliseconds as seconds with the pattern "00.00". 1234 ms gives "01.23" and
     * 65432 ms gives "65.43"; values with more than two integer digits are still printed in full.
     */
    private static String getElapsedTime(long startTime) {
        long elapsedTime = System.currentTimeMillis() - startTime;
        DecimalFormat df = new DecimalFormat("00.00");
        double elapsedTimeInSeconds = (double) elapsedTime / 1000;
        return df.format(elapsedTimeInSeconds);
    }

    /**
     * Runs the startup steps in a fixed order, maps the first failure to a status code and stores
     * its text in initMsg. Nothing done before a failure is undone.
     */
    private static byte Init(String serverInfo, String mimeTypes, String dllPath, long startTime) {
        try {
            // A Java version that initStatics classed as 1.4 or earlier stops startup here with
            // EXCEPTION_ERR.
            if (!JVM15) {
                throw new IllegalStateException(ErrorMsg.getMessage(
                        "ERR_PRE_JVM15_NOT_SUPPORTED"));
            }

            Encrypt.init();

            // The result of mkdirs is not used; exists() afterwards decides, so a folder that is
            // already there passes.
            File f = new File(prefFolder);
            f.mkdirs();
            if (!f.exists()) {
                Object[] args = {prefFolder};
                throw new Exception(MessageFormat.format(
                                     ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),
                                     args));
            }
            // Server type 4 skips the write check; every other type needs a writable preference
            // folder.
            if (context.getServerType() != 4
                && !f.canWrite()) {
                Object[] args = {prefFolder};
                throw new Exception(MessageFormat.format(
                                     ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                                     args));
            }

            // VMSettings.pref must be read before InitWindowsUnix. It supplies systemOut and
            // systemErr, which decide where output is redirected, and threadDumpSleepTimeInMillis,
            // which is used further down.
            LoggingSettings.ReadLoggingPrefs();
            ReadVMSettingsPrefs();

            // After this step System.out may point at the log file, so later messages from this
            // method can land there.
            InitWindowsUnix(dllPath);

            checkForOldServletAPIClasses();

            getSystemExtensions();

            SecuritySettings.ReadRolesUsers();

            // Classpath.pref and vmoptions.properties are only read for server types other than 4
            // and 5.
            if (context.getServerType() != 5
                && context.getServerType() != 4) {
                ReadClasspathPrefs();
                ReadVMOptions();
            }
            // A failure to create the initial context is only reported, and startup carries on.
            try {
                dsEnv.put("java.naming.factory.initial",
                          "com.seldabex.servletexec.InitialContextFactory");
                new javax.naming.InitialContext(dsEnv);
            } catch(Throwable t) {
                Object[] args = {"javax.naming.InitialContext using "
                            + "com.seldabex.servletexec.InitialContextFactory"};
                System.out.println(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_SERVLET_INIT"),
                            args));
            }
            DataSourcesSettings.ReadDataSourcesPrefs();
            ServletExecSettings.ReadServerPrefs();

            cacheTaglibUriMappings();

            // A null mimeTypes string leaves the existing suffix and mimetype lists untouched.
            StoreMimeTypes(mimeTypes);

            if (threadDumpSleepTimeInMillis > 0) {
                threadDumper = new ThreadDump(logDir + FS + "ThreadDump.log");
                threadDumper.startRunning();
            }

            // Printed to System.out, which may now be the log, and again to the stream captured at
            // class load.
            Object[] args = {VERSION, getElapsedTime(startTime)};
            String msg = MessageFormat.format(
                             StatusMsg.getMessage("SE_INITIALIZED"),
                             args);
            System.out.println(msg);
            outputToOrigOutStream(msg);

            return NO_ERR;
        }
        catch (UnsatisfiedLinkError e) {
            logException(e);
            initMsg = e.toString();
            return LOAD_LIB_ERR;
        }
        catch (IOException e) {
            System.out.println(ErrorMsg.getMessage(
                                "ERR_SET_SOCKET_FACTORY"));
            logException(e);
            initMsg = e.toString();
            return SOCK_CONFIG_ERR;
        }
        catch (Exception e) {
            logException(e);
            initMsg = e.toString();
            return EXCEPTION_ERR;
        }
        catch (Error e) {
            logException(e);
            initMsg = e.toString();
            return ERROR_ERR;
        }
    }

    /**
     * For virtual server support, the format is: host "=" dir
     *
     * Without a host, the directory is stored under the "default" key.
     * For example,
     *
     *  -docroot "203.0.113.155=c:\winnt\system32\inetsrv\wwwroot"
     *
     *    or
     *
     *  -docroot "server.example=c:\winnt\system32\inetsrv\wwwroot"
     *
     *    or
     *
     *  -docroot "c:\winnt\system32\inetsrv\wwwroot"
     */
    public static void addDocRoot(String argVal) {

        if (!StringHelper.isWhiteSpace(argVal)) {
            // The host is the text before the first '=', lowercased, and the directory is
            // everything after it, with a trailing FS added. "Server.Example=/srv/www" stores
            // "/srv/www/" under "server.example". Blank input stores nothing.
            int pos = argVal.indexOf('=');
            if (pos == -1) {
                if (!argVal.endsWith(FS))   argVal = argVal + FS;
                // Put rootdir under the "default" key as we don't know yet
                // the host header.
                SERequest.root.put("default", argVal);
            } else {
                String host = argVal.substring(0,pos).toLowerCase();
                String rootDir = argVal.substring(pos+1);
                if (!rootDir.endsWith(FS))   rootDir = rootDir + FS;
                SERequest.root.put(host, rootDir);
            }
        }
    }



    /**
     * Add an "additional" document directory for a particular host, or for all
     * hosts, that maps a particular uri based to a directory in the file system.
     *
     * virtual server support format for key: host "/" uri prefix
     *
     * If we're not doing virtual servers, it should be sufficient to just
     * specify the uri prefix.
     *
     * For example,
     *
     *     -additionaldocroot "/docs=c:\winnt\system32\inetsrv\docs"
     *
     *       or
     *
     *     -additionaldocroot "server.example/docs=c:\winnt\system32\inetsrv\docs"
     */
    public static void addAdditionalDocRoot(String argVal) {

        if (!StringHelper.isWhiteSpace(argVal)) {
            String host = "default";
            // A '/' after at least one character splits off a host, while a leading '/' means the
            // "default" host. "Server.Example/docs/=/srv/docs" gives the host "server.example" and
            // the remainder "/docs/=/srv/docs".
            int pos = argVal.indexOf('/');
            if (pos > 0) {
                host = argVal.substring(0,pos).toLowerCase();
                argVal = argVal.substring(pos);
            }

            // Without '=' nothing is stored. The URI prefix loses one trailing '/', so "/docs/" is
            // stored as "/docs", and the directory gains a trailing FS.
            pos = argVal.indexOf('=');
            if (pos != -1) {
                String url = argVal.substring(0,pos);
                if (url.endsWith("/"))
                    url = url.substring(0, url.length()-1);
                String addlDir = argVal.substring(pos+1);
                if (!addlDir.endsWith(FS))   addlDir = addlDir + FS;

                // A per-host table is created on first use. Putting it back is harmless when it
                // already existed.
                Hashtable addl = (Hashtable)SERequest.additionalDocDirs.get(host);
                if (addl == null)
                    addl = new Hashtable();
                addl.put(url, addlDir);
                SERequest.additionalDocDirs.put(host, addl);
            }
        }
    }

    /**
     * @return a string containing the value for "java class path" property.
     * But if "com.seldabex.servletexec.java.class.path" exists, it is
     * prepended to the string.
     */
    public static String getJavaClassPath() {
        String customGlobalClasspath = System.getProperty("com.seldabex.servletexec.java.class.path");
        String standardGlobalClasspath = System.getProperty("java.class.path");
        String cp = standardGlobalClasspath;
        // Even an empty custom value adds a leading path separator in front of java.class.path.
        if (customGlobalClasspath != null) {
            cp = customGlobalClasspath + File.pathSeparator + cp;
        }
        return cp;
    }


    /**
     * Search for Servlet API classes in the boot classpath and the
     * extension directories.
     */
    private static void checkForOldServletAPIClasses() {
        // Only warns. When the boot class path contains one of these jar names, the whole path is
        // printed; when the property is absent, the check is skipped.
        String classpath = System.getProperty("sun.boot.class.path");
        if (classpath != null
            && (classpath.indexOf("jsdk.jar") != -1
                 || classpath.indexOf("servlet.jar") != -1
                 || classpath.indexOf("servlet-api.jar") != -1)) {
            System.out.println(ErrorMsg.getMessage(
                                "ERR_API_CLASSES_IN_BOOT_CLASSPATH"));
            System.out.println(classpath);
        }

        // When java.ext.dirs is unset, the empty default gives no tokens. Each directory reports
        // at most its first matching jar because of the break.
        String separator = System.getProperty("path.separator");
        String extDirs = System.getProperty("java.ext.dirs", "");
        StringTokenizer st = new StringTokenizer(extDirs, separator);
        while (st.hasMoreTokens()) {
            String dir = st.nextToken();
            File f = new File(dir);
            if (f.exists()) {
                String[] jars = f.list();
                for (int i=0; i<jars.length; i++) {
                    if (jars[i].equals("jsdk.jar")
                        || jars[i].equals("servlet.jar")
                        || jars[i].equals("servlet23.jar")
                        || jars[i].equals("servlet-api.jar")) {
                        System.out.println(ErrorMsg.getMessage(
                                        "ERR_API_CLASSES_IN_EXT_DIR"));
                        System.out.println(dir+ FS +jars[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Store all available extensions into a hashtable so that they can be retrieved
     * by ServletConfig or servletContext when adding servlets or filters
     */

    private static void getSystemExtensions() {
        // Scans jars named directly on the effective class path first (including the custom prefix
        // from getJavaClassPath), then every .jar file in each extension directory. Entries not
        // ending in ".jar", such as class folders, are skipped.
        String separator = System.getProperty("path.separator");
        String classpath = getJavaClassPath();
        StringTokenizer st = new StringTokenizer(classpath, separator);
        while (st.hasMoreTokens())
        {
            String path = st.nextToken();
            if (path.endsWith(".jar"))
                AvailableExtension.getJarExtensions(path, availableExtensions);
        }

        String extDirs = System.getProperty("java.ext.dirs", "");
        st = new StringTokenizer(extDirs, separator);
        while (st.hasMoreTokens()) {
            String dir = st.nextToken();
            File f = new File(dir);
            if (f.exists()) {
                String[] jars = f.list();
                for (int i=0; i<jars.length; i++)
                    if(jars[i].endsWith(".jar"))
                        AvailableExtension.getJarExtensions(dir+ FS +jars[i],
                                                            availableExtensions);
            }
        }
    }

    /**
     * Cache taglib URI to location mappings from the MapTaglibURI.properties
     * system resource.
     */
    public static void cacheTaglibUriMappings() {
        // A fresh Properties object replaces the previous one, so calling this again reloads the
        // mappings.
        taglibUriMappings = new Properties();
        InputStream stream = null;
        try {
            // If the resource is missing, load is handed null and fails. The catch then sets
            // taglibUriMappings to null, which getTaglibUriMappings returns from then on.
            stream = ClassLoader
                        .getSystemResourceAsStream(CONTAINER_TAGLIB_URI_MAPPING);
            taglibUriMappings.load(stream);
            stream.close();
        } catch(Throwable t) {
            taglibUriMappings = null;
            logException(t);
        }
    }

    /**
     * Static accessor to the taglibUriMappings.
     */
    public static Properties getTaglibUriMappings() {
    	return taglibUriMappings;
    }

    /**
     * Loads the native library for the server types that need it, then
     * initializes the ServletExec log.
     */
    private static void InitWindowsUnix(String dllPath) throws IOException {
        // Server types 0, 2 and 6 load the native library from dllPath, and an
        // UnsatisfiedLinkError here becomes LOAD_LIB_ERR in Init. The log is set up for every
        // server type.
        switch(context.getServerType())
            {
        case 0:
        case 2:
        case 6:
            System.load(dllPath);
            break;
        default:
            break;
            }
        InitServletExecLog();
    }


    /**
     * The default stream class name routes System.out to seLogStream when that exists. Any other
     * non-empty name is loaded with Class.forName and built with its no-argument constructor; an
     * empty name changes nothing. A class that cannot be loaded, built or cast to PrintStream is
     * reported and leaves System.out as it was. The local variable shadows the static
     * origOutStream, so the return value is the stream before this call and the static field is
     * untouched.
     */
    private static PrintStream SetOutStream(String streamName, PrintStream seLogStream) {
        PrintStream origOutStream = System.out;
        if (streamName.equals("com.seldabex.servletexec.SESystemOutputStream")) {
            if (seLogStream != null)
                System.setOut(seLogStream);
        } else if (streamName.length() > 0) {
            try {
                Class c = Class.forName(streamName);
                PrintStream ps  = (PrintStream)c.newInstance();
                System.setOut(ps);
            } catch (Exception e) {
                System.out.println(ErrorMsg.getMessage(
                                    "ERR_SET_SYSTEM_OUT"));
                logException(e);
            }
        }
        return origOutStream;
    }

    /**
     * Same rules as SetOutStream, applied to System.err; its error message goes to System.out,
     * which may already be the log.
     */
    private static PrintStream SetErrStream(String streamName, PrintStream seLogStream) {
        PrintStream origErrStream = System.err;
        if (streamName.equals("com.seldabex.servletexec.SESystemOutputStream")) {
            if (seLogStream != null)
                System.setErr(seLogStream);
        } else if (streamName.length() > 0) {
            try {
                Class c = Class.forName(streamName);
                PrintStream ps = (PrintStream)c.newInstance();
                System.setErr(ps);
            } catch (Exception e) {
                System.out.println(ErrorMsg.getMessage(
                                "ERR_SET_SYSTEM_ERR"));
                logException(e);
            }
        }
        return origErrStream;
    }

    /**
     * Restores the streams captured at class initialisation, not the values returned by
     * SetOutStream and SetErrStream.
     */
    public static void RestoreOutStreams() {
        if (origOutStream != null)
            System.setOut(origOutStream);

        if (origErrStream != null)
            System.setErr(origErrStream);
    }

    /**
     * Performs startup process to create/rollover the ServletExec log.
     */
    private static void InitServletExecLog() throws IOException {
        PrintStream seLogStream = null;
        // A log file is only created when at least one of the two streams uses the default class.
        // Otherwise both setters run with a null stream, and only custom class names take effect.
        if (systemOut.equals("com.seldabex.servletexec.SESystemOutputStream")
                || systemErr.equals("com.seldabex.servletexec.SESystemOutputStream")) {
            seLogDirPath = logDir;
            // Directory problems are printed to the original output stream and leave seLogStream
            // null. A stream that uses the default class name is then left unchanged.
            File logDirFile = new File(seLogDirPath);
            logDirFile.mkdirs();
            if (!logDirFile.exists()) {
                Object[] args = {seLogDirPath};
                outputToOrigOutStream(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),
                                    args));
            } else if (!logDirFile.canWrite()) {
                Object[] args = {seLogDirPath};
                outputToOrigOutStream(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                                    args));
            } else {
                // The log file lives directly in logDir and is named after the product. Earlier
                // contents are rotated away before the new stream opens it.
                seLogFileName = ProductInfo.PRODUCT_NAME
                                + ".log";

                if (!seLogDirPath.endsWith(FS))
                    seLogDirPath = seLogDirPath + FS;
                seLogFilePath = seLogDirPath + seLogFileName;

                // Rollover problems are reported, but they do not stop the log from being opened.
                StringBuffer rollProblems = RollOverServletExecLog(seLogFilePath);
                if (rollProblems != null) {
                    String msg = ErrorMsg.getMessage(
                                "ERR_FAILED_TO_ROLLOVER_SERVLETEXEC_LOG")
                            + ": " + rollProblems.toString();
                    outputToOrigOutStream(msg);
                }
                seLogStream = new PrintStream(new SESystemOutputStream(seLogFilePath));
            }
        }
        // Both setters run even when seLogStream is null, so a custom class for one of the streams
        // still applies.
        SetOutStream(systemOut, seLogStream);
        SetErrStream(systemErr, seLogStream);
    }


    /**
     * Shifts the numbered backups up by one and moves the current log to ".1". With max_se_backups
     * 9: delete log.9, rename log.8 to log.9 and so on down to log.1 to log.2, then rename log to
     * log.1. Missing backups are skipped. Each failed delete or rename adds one line to the
     * result, which is null when nothing failed or the log does not exist.
     */
    public static StringBuffer RollOverServletExecLog(String logPath) {
        StringBuffer problems = new StringBuffer();
        boolean deleteSuccess = true;
        boolean renameSuccess  = true;

        File seLog = new File(logPath);
        if (seLog.exists()) {
            File seOldLog = new File(logPath + "." +max_se_backups);
            if (seOldLog.exists()) {
                    deleteSuccess = seOldLog.delete();
            }
            if (!deleteSuccess) {
                Object[] args = {seOldLog.getPath()};
                String msg = MessageFormat.format(
                            ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"),
                            args);
                problems.append(msg);
                problems.append('\n');
            }
            // Counting down means each target name was freed by the step before; counting up would
            // overwrite backups that still exist.
            for (int i=max_se_backups;i>1;i--) {
                File seNewLog = new File(logPath+"."+i);
                seOldLog = new File(logPath+"."+(i-1));
                if (seOldLog.exists()) {
                    renameSuccess = seOldLog.renameTo(seNewLog);
                }
                if (!renameSuccess) {
                    Object[] args = {seOldLog.getPath(), seNewLog.getPath()};
                    String msg = MessageFormat.format(
                                ErrorMsg.getMessage("ERR_FAILED_TO_RENAME_FILE"),
                                args);
                    problems.append(msg);
                    problems.append('\n');
                }
            }
            // After the loop, seOldLog names the ".1" file: it comes from the last pass with i =
            // 2, or from the first assignment when max_se_backups is 1. So the current log becomes
            // the newest backup.
            renameSuccess = seLog.renameTo(seOldLog);
            if (!renameSuccess) {
                Object[] args = {seLog.getPath(), seOldLog.getPath()};
                String msg = MessageFormat.format(
                                ErrorMsg.getMessage("ERR_FAILED_TO_RENAME_FILE"),
                                args);
                problems.append(msg);
                problems.append('\n');
            }
        }
        if (problems.length() == 0)
            problems = null;
        return problems;
    }


    /**
     * Takes a raw server request object; the SERequest works out its own document directory before
     * dispatch with a pb of 0. The result is null both on success and on failure, because the
     * private overload always returns null and writes its output through the Response. Any
     * throwable is logged.
     */
    public static byte[] ProcessRequest(String header, byte[] postArgs,
                                        Object httpServerRequest) {
        try {
            Request req = new SERequest(header, postArgs, httpServerRequest);
            ((SERequest)req).initDocDir();
            return ProcessRequest(req, 0L);
        } catch (Throwable t) {
            logException(t);
            return null;
        }
    }

    /**
     * For callers that supply the connection details directly. docDir gets a trailing FS; a null
     * docDir throws inside the try, is logged, and gives null.
     */
    public static byte[] ProcessRequest(String  header,
                                        byte[]  postArgs,
                                        String  remAddr,
                                        String  remHost,
                                        String  servName,
                                        int     servPort,
                                        long    pb,
                                        String  docDir,
                                        boolean https,
                                        String  remUser,
                                        int     remPort) {
        try {
            if (!docDir.endsWith(FS))
                docDir = new String(docDir + FS);
            Request req = new Request(pb, header, postArgs,
                                      remAddr, remHost, servName,
                                      servPort, docDir, https,
                                      remUser, remPort);

            return ProcessRequest(req, pb);
        } catch (Exception e) {
            logException(e);
        } catch (Error e) {
            logException(e);
        }
        return null;
    }

    /**
     * Runs one request: finds the ServerHostInfo for the request's host, applies the registration
     * mode, lets the host serve it, answers 404 when nothing handled it, and turns failures into
     * error pages. The response is written and closed through rsp, and the method always returns
     * null.
     */
    private static byte[] ProcessRequest(Request req, long pb) {
        Response rsp = null;
        ServerHostInfo info = null;
        boolean processed = false;
        String uri = req.URI();
        String decodedURI = req.getDecodedURI();
        long startTime = System.currentTimeMillis();

        try {
            if (debugRequest)
                    System.out.println(ProductInfo.PRODUCT_NAME
                            + "(DEBUG-Request): begin processing uri - " + uri);

            // The thread's name is not restored afterwards, so it keeps showing the latest request
            // this thread served.
            Thread.currentThread().setName(ProductInfo.PRODUCT_NAME
                            + ": request: time="+startTime+", uri="+uri);
            // The request's host is looked up directly, with no fallback to "default". An unknown
            // host gets a 404 page naming the escaped host and is marked as processed.
            info = (ServerHostInfo)serverHosts.get(req.getServerHost());
            rsp = new Response(pb, req, info);
            req.setResponse(rsp);
            if (info != null) {
                // The first request for a host sets its context's root document directory to the
                // real path of "/"; later requests keep that value.
                if (info.context.getRootDocDir() == null) {
                    info.context.setRootDocDir(req.getRealPath("/"));
                }
            } else {
                rsp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                rsp.setContentType("text/html; charset="
                               + AdminMsg.getMessage("CHARSET"));
                rsp.getWriter().print(ErrorPageMsg.getMessage("FILE_NOT_FOUND")
                                      + "(server host = " + htmlEscape(req.getServerHost()) + ")");
                processed = true;
            }

            if (mode != REGISTERED) {
                if (!processed && mode == NOT_REGISTERED) {
                    synchronized (VERSION) {
                        // The old count is compared before the increment. With five requests
                        // already in flight the count is 5, so this sixth request gets a 503. The
                        // increment still happens, and the decrement at the end of the method
                        // undoes it.
                        if (numConcurrentRequests++ >= MAX_CONCURRENT_REQUESTS) {
                            rsp.setStatus(503);
                            rsp.setContentType("text/html; charset="
                                               + AdminMsg.getMessage("CHARSET"));
                            Object[] args = {new Integer(MAX_CONCURRENT_REQUESTS)};
                            rsp.getWriter().println(MessageFormat.format(
                                    ErrorPageMsg.getMessage("MAX_REQ_EXCEEDED_MSG"),
                                    args));
                            System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_MAX_REQ_EXCEEDED"),
                                    args));
                            processed = true;
                        }
                    }
                } else if (mode == EVALUATION && expDate.before(Calendar.getInstance())) {
                    // An expired evaluation switches the shared mode to NOT_REGISTERED, so later
                    // requests take the concurrency-limit path. addRemoveLicenseKey builds expDate
                    // with its time fields cleared, so expiry starts at the beginning of that
                    // date.
                    System.out.println(ErrorMsg.getMessage("ERR_EVAL_EXPIRED"));
                    DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
                    Object[] args = {formatter.format(expDate.getTime())};
                    System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_WHEN_EXPIRED"),
                                    args));
                    mode = NOT_REGISTERED;
                }
            }

            // info is not null at this point, because the only path with a null info has already
            // set processed.
            if (!processed) {
                            // See if it's a servlet or static file we can process
                processed = info.processApplRequest(req, rsp, decodedURI);
                // If not, return file not found message
                if (!processed) {
                    // For server type 5 the adapter is told its cache is outdated before the 404
                    // is produced.
                    if (context.getServerType() == 5) {
                        ((SERequest)req).sendOutdatedCacheCommandByteToAdapter();
                    }
                    rsp.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    req.setAttribute( "javax.servlet.error.status_code",
                            new Integer(404) );
                    req.setAttribute( "javax.servlet.error.message","File Not Found" );
                    req.setAttribute( "javax.servlet.error.request_uri",uri );

                    // A configured 404 error page wins. Otherwise a plain HTML body is written,
                    // with its length set first and an explicit flush.
                    if( !info.ReturnErrorPage(null,req,rsp) ) {
                        rsp.setContentType( "text/html; charset="
                                        + AdminMsg.getMessage("CHARSET") );
                        String responseBody = ErrorPageMsg.getMessage("FILE_NOT_FOUND")
                                + "(uri = " + htmlEscape(uri) + ")";
                        rsp.setContentLength(responseBody.length());
                        rsp.getWriter().print(responseBody);
                        rsp.flush();
                    }
                }                    
            }
            rsp.close();
        } catch (ServletException e) {
            // An error whose message ends with one of these suffixes is dropped, with no logging
            // and no error page; an exception with a null message is always handled.
            if (e.getMessage() == null
                || !(e.getMessage().endsWith("35")      // Typical socket errors
                || e.getMessage().endsWith("54")
                || e.getMessage().endsWith("69")
                || e.getMessage().endsWith("70")
                || e.getMessage().endsWith("Error writing OutputStream: -1") // Native context closed
                || e.getMessage().endsWith("Error writing Response Header: -1") // Native context closed
                || e.getMessage().endsWith("Error writing Response Body: -1") ) ) { // Native context closed
                logException(e);
                // Follows the chain of root causes and logs each ServletException that still has a
                // cause. t ends as the innermost cause, or as the last ServletException without
                // one.
                Throwable t = e.getRootCause();
                if (t != null) {
                    while (t instanceof ServletException) {
                        if (((ServletException)t).getRootCause() == null)
                            break;
                        else {
                            logException(t);
                            t = ((ServletException)t).getRootCause();
                        }
                    }
                    logException(t);
                }

                // An error page needs both a host and a response. The exception exposed to the
                // page is the innermost cause when there is one, and the stack trace is sent if no
                // error page applies.
                if (info != null && rsp != null) {
                    if (t != null)
                        req.setAttribute("javax.servlet.error.exception", t);
                    else
                        req.setAttribute("javax.servlet.error.exception", e);
                    if (uri != null)
                        req.setAttribute("javax.servlet.error.request_uri", uri);
                    else
                        req.setAttribute("javax.servlet.error.request_uri", "NULL");
                    if (!info.ReturnErrorPage(null, req, rsp))
                         if (t != null)    rsp.sendStackTrace(t);
                         else rsp.sendStackTrace(e);
                }

            }
        } catch (IOException e) {
            // Uses the same suffix filter as the ServletException handler, but with no root-cause
            // unwinding.
            if (e.getMessage() == null
                || !(e.getMessage().endsWith("35")      // Typical socket errors
                || e.getMessage().endsWith("54")
                || e.getMessage().endsWith("69")
                || e.getMessage().endsWith("70")
                || e.getMessage().endsWith("Error writing OutputStream: -1") // Native context closed
                || e.getMessage().endsWith("Error writing Response Header: -1") // Native context closed
                || e.getMessage().endsWith("Error writing Response Body: -1") ) ) { // Native context closed
                logException(e);
                if (info != null && rsp != null) {
                    req.setAttribute("javax.servlet.error.exception", e);
                    if (uri != null)
                        req.setAttribute("javax.servlet.error.request_uri", uri);
                    else
                        req.setAttribute("javax.servlet.error.request_uri", "NULL");
                    if (!info.ReturnErrorPage(null, req, rsp))
                         rsp.sendStackTrace(e);
                }
            }
        } catch (ClassCastException e) {
            // Placed before the Throwable handler so that a ClassCastException first prints an
            // explanatory message.
            System.out.println(ErrorMsg.getMessage(
                            "ERR_CLASSCASTEXCEPTION_EXPLANATION"));
            logException(e);
            if (info != null && rsp != null) {
                req.setAttribute("javax.servlet.error.exception", e);
                if (uri != null)
                    req.setAttribute("javax.servlet.error.request_uri", uri);
                else
                    req.setAttribute("javax.servlet.error.request_uri", "NULL");
                if (!info.ReturnErrorPage(null, req, rsp))
                     rsp.sendStackTrace(e);
            }
        } catch (Throwable t) {
            logException(t);
            if (info != null && rsp != null) {
                req.setAttribute("javax.servlet.error.exception", t);
                if (uri != null)
                    req.setAttribute("javax.servlet.error.request_uri", uri);
                else
                    req.setAttribute("javax.servlet.error.request_uri", "NULL");
                if (!info.ReturnErrorPage(null, req, rsp))
                     rsp.sendStackTrace(t);
            }
        }

        // Decrements the in-flight count under the same lock whenever the mode is NOT_REGISTERED
        // at the end of the request.
        if (mode == NOT_REGISTERED) {
            synchronized (VERSION) {
                numConcurrentRequests--;
            }
        }

        if (debugRequest)
            System.out.println(ProductInfo.PRODUCT_NAME
                            + "(DEBUG-Request): end processing uri - " + uri
                            + " - in " + getElapsedTime(startTime) + " seconds.");

        return null;
    }

    /**
     * Shuts down every host in serverHosts and stops the thread dumper. The completion message is
     * printed twice: once to the current System.out, which may be the log, and again after
     * RestoreOutStreams has put the original streams back. shutdown is set only after all of this.
     */
    public static void Shutdown () {
        long startTime = System.currentTimeMillis();
        Object[] args = {VERSION};
        System.out.println(MessageFormat.format(
                        StatusMsg.getMessage("SE_SHUTTING_DOWN"),
                        args));
        Enumeration servers = serverHosts.keys();
        while (servers != null && servers.hasMoreElements()) {
            String host = (String)servers.nextElement();
            ServerHostInfo info = (ServerHostInfo)serverHosts.get(host);
            info.Shutdown();
        }

        if (threadDumper != null)
            threadDumper.stopRunning();

        Object[] args2 = {VERSION, getElapsedTime(startTime)};
        String msg = MessageFormat.format(StatusMsg.getMessage("SE_SHUTDOWN_DONE"),
                                          args2);
        System.out.println(msg);
        RestoreOutStreams();
        System.out.println(msg);
        shutdown = true;
    }

    /**
     * Returns the whole file decoded with the platform default charset, or an empty string for a
     * zero-length file. A file that is missing, unreadable or fails to read gives null.
     */
    public static String ReadFile(String filename) {
        try {
            File f = new File(filename);
            if (!f.exists()) {
                return null;
            }

            if (!f.canRead()) {
                Object[] args = {filename};
                System.out.println(MessageFormat.format(
                                ErrorMsg.getMessage("ERR_UNABLE_TO_READ_FILE"),
                                args));
                return null;
            }

            if (f.length() > 0L) {
                int len = (int)f.length();
                InputStream in = new FileInputStream(f);
                byte[] file = new byte[len];
                int left = len;
                int num = 0;
                // read may return fewer bytes than asked, so the loop continues at offset len-left
                // until all len bytes are in or the stream ends early.
                while (left > 0) {
                    num = in.read(file, len-left, left);
                    if (num == -1)   break;
                    left -= num;
                }
                in.close();
                return new String(file);
            } else
                return new String("");
        } catch (FileNotFoundException e) {
            logException(e);
            return null;
        } catch (IOException e) {
            logException(e);
            return null;
        }
    }

    /**
     * Escape any special characters in a property value.
     */
    public static String escapePropertyValue(String s) {
        return StringHelper.escapePropertyValue(s);
    }

    /**
     * Turns IPv4 patterns separated by commas or spaces into four ints per address, with -1 for
     * '*', a missing part or a non-number. "192.168.*.*, 10" gives [192, 168, -1, -1, 10, -1, -1,
     * -1]. Parts beyond the fourth are ignored, and blank input gives null.
     */
    private static int[] convertIPv4(String ips) {

        if (StringHelper.isWhiteSpace(ips)) return null;

        int numDigits = 4;
        String digitSeparator = ".";

        StringTokenizer st = new StringTokenizer(ips, ", ");
        int allow[] = new int[st.countTokens()*numDigits];

        int index;
        int j;
        for (index = 0; st.hasMoreTokens(); index+=numDigits) {
            String ip = st.nextToken();
            StringTokenizer nums = new StringTokenizer(ip, digitSeparator);
            String num;
            for (j = 0; j < numDigits; j++) {
                if (nums.hasMoreTokens()) {
                    num = nums.nextToken();
                    if (num.equals("*")) {
                        allow[index+j] = -1;
                    } else {
                        try {
                            allow[index+j] = Integer.parseInt(num);
                        } catch (Exception e) {
                            // Ignore syntax errors for now
                            allow[index+j] = -1;
                        }
                    }
                } else {
                    allow[index+j] = -1;
                }
            }
        }
        return allow;
    }

    /**
     * Reverses the String version: four ints per address, -1 printed as '*', parts joined by '.'
     * and addresses by ", ". [192, 168, -1, -1, 10, -1, -1, -1] becomes "192.168.*.*, 10.*.*.*",
     * and null gives an empty string.
     */
    private static String convertIPv4(int[] ips) {
        StringBuffer allowStr = new StringBuffer();
        int numDigits = 4;
        if (ips != null) {
            for (int i = 0; i < ips.length; i++) {
                if (ips[i] == -1)
                {
                    allowStr.append("*");
                }
                else
                {
                    allowStr.append(ips[i]);
                }
                if ((i+1) < ips.length)
                {
                    // Separators go only between values, and every fourth value ends an address.
                    if(((i+1) % numDigits) == 0)
                    {
                        allowStr.append(", ");
                    }
                    else
                    {
                        allowStr.append(".");
                    }
                }
            }
        }
        return allowStr.toString();
    }

    /**
     * Returns hexNum with leading zeros added such that it is composed
     * of 4 hexadecimal characters.
     *
     * @param hexNum a string containing zero or more hexadecimal digits
     * @return a string containing four hexadecimal digits but with leading zeros
     *         added if required, "*" if hexNum only contains asterisks,
     *         or "0000" if hexNum is empty
     */
    private static String normalize4digitHexNum(String hexNum)
        throws IllegalArgumentException {

        // For example, "1" becomes "0001", "abcd" stays as it is, "**" becomes "*", and a blank
        // string becomes "0000". "12345" throws IllegalArgumentException, which convertIPv6 does
        // not catch.
        String result = hexNum;
        int desiredLength = 4;

        if (!StringHelper.isWhiteSpace(hexNum)) {
            hexNum = hexNum.trim();
            int len = hexNum.length();

            if (StringHelper.containsOnlyAsterisks(hexNum)) {
                result = "*";
            } else if (len != desiredLength) {
                if (len > desiredLength) {
                    Object args[] = {hexNum};
                    String msg =
                        MessageFormat.format(
                            ErrorMsg.getMessage("ERR_IPV6_DIGIT_TOO_LARGE"),
                            args);
                    throw new IllegalArgumentException(msg);
                }
                int numLeadingZerosToAdd = desiredLength - len;
                StringBuffer buf = new StringBuffer(desiredLength);
                for(int i = 0; i < numLeadingZerosToAdd; i++) {
                    buf.append('0');
                }
                buf.append(hexNum);
                result = buf.toString();
            }
        } else {
            // Convert empty string to "0000".
            result = "0000";
        }

        return result;
    }


    /**
     * Separator used to split expanded IPv6 addresses into their groups.
     */
    private static String ipv6DigitSeparator = ":";

    /**
     * Returns an IPv6 address that is unabbreviated if required.
     *
     * Without wildcards the address is resolved with InetAddress, which
     * expands an abbreviated "::1" to "0:0:0:0:0:0:0:1".  With wildcards the
     * square brackets are removed and "::" is replaced by the missing groups
     * of zeros.
     *
     * @param ip a String representing an uncompressed or abbreviated IPv6 address
     * @return a String representing an unabbreviated IPv6 address
     */
    private static String expandIPv6(String ip)
        throws UnknownHostException {

        // A pattern without wildcards goes to InetAddress, which throws UnknownHostException for
        // text it cannot resolve. convertIPv6 logs that and skips the address.
        if (ip.indexOf('*') == -1) {
            InetAddress ipv6 = InetAddress.getByName(ip);
            ip = ipv6.getHostAddress();
        } else {
            // Remove unnecessary square brackets
            ip = StringHelper.replace(ip, "[", "");
            ip = StringHelper.replace(ip, "]", "");

            // Transform '::' to 0's for the number of groups necessary
            if (ip.indexOf("::") != -1) {
                // The tokenizer counts only the groups present, since the empty tokens around "::"
                // are skipped. "fe80::*" has 2 groups, so 6 zeros are inserted:
                // "fe80:0:0:0:0:0:0:*".
                StringTokenizer nums = new StringTokenizer(ip, ipv6DigitSeparator);
                int numNums = nums.countTokens();
                if (numNums < 8) {
                    int numDigitsToAdd = 8 - numNums;
                    StringBuffer buf = new StringBuffer();
                    for (int i = 0; i < numDigitsToAdd; i++) {
                        if (i > 0) buf.append(':');
                        buf.append('0');
                    }
                    ip = StringHelper.replace(ip, "::", ':' + buf.toString() + ':');
                }
            }
        }

        return ip;
    }

    /**
     * Turns IPv6 patterns into 16 ints per address, one per byte. Each group fills two slots, high
     * byte first; a '*' group or unparsable digits leave both slots at -1. The group "fe80" gives
     * 254 and 128. An address that fails to expand is logged and skipped, while an over-long group
     * throws out of this method.
     */
    private static int[] convertIPv6(String ips) {
        if (StringHelper.isWhiteSpace(ips)) return null;

        int numBytes = 16;

        StringTokenizer st = new StringTokenizer(ips, ", ");

        // Space for every token is reserved up front, before it is known whether each address
        // expands.
        int allow[] = new int[st.countTokens()*numBytes];

        int index = 0;
        int j;
        int pos;

        while(st.hasMoreTokens()) {
            String ip = st.nextToken().trim();
            try {
                ip = expandIPv6(ip);
            } catch(Exception e) {
                // Ignore syntax errors for now
                logException(e);
                continue;
            }

            StringTokenizer nums = new StringTokenizer(ip, ipv6DigitSeparator);
            String num;
            for (j = 0; j < numBytes; j += 2) {
                pos = index+j;
                int nextPos = pos + 1;
                // Initialize this to default
                allow[pos] = -1;
                allow[nextPos] = -1;
                // When an address has fewer than eight groups, the remaining byte pairs stay at
                // -1.
                if (nums.hasMoreTokens()) {
                    num = nums.nextToken();

                    num = normalize4digitHexNum(num);

                    if ("*".equals(num)) {
                        continue;
                    } else {
                        String highByte = num.substring(0,2);
                        String lowByte = num.substring(2);
                        try {
                            // Assign the upper two hex digits
                            allow[pos] = Integer.parseInt(highByte, 16);
                            // Assign the lower two hex digits
                            allow[nextPos] = Integer.parseInt(lowByte, 16);
                        } catch(Exception e) {
                            // Do nothing - '-1' already set
                        }
                    }
                }
            }
            index += numBytes;
        }
        return allow;
    }

    /**
     * Prints each byte pair as four hex digits, padding each byte to two digits, or as '*' when
     * both bytes are -1. Groups are joined by ':' and every 16 bytes start a new address after ",
     * ". [254, 128, 0, 0, ...] begins "fe80:0000". The list is then wrapped so each address sits
     * in its own brackets, "[a], [b]". A trailing odd value is ignored.
     */
    private static String convertIPv6(int[] ips) {
        StringBuffer allowStr = new StringBuffer();
        int numBytes = 16;
        String digitSeparator = ":";
        String addressSeparator = ", ";
        if (ips != null) {
            for (int i = 0; i < ips.length; i += 2)
            {
                if (i+1 >= ips.length)  break;
                int pos = i;
                int nextPos = pos + 1;

                if (ips[pos] == -1 && ips[nextPos] == -1) {
                    allowStr.append('*');
                } else {
                    String highByte = Integer.toHexString(ips[pos]);
                    String lowByte = Integer.toHexString(ips[nextPos]);
                    if (highByte.length() == 1)
                        highByte = '0' + highByte;
                    if (lowByte.length() == 1)
                        lowByte = '0' + lowByte;
                    String hexNum  = highByte + lowByte;
                    allowStr.append(hexNum);
                }
                int nextLoopHighBytePos = nextPos + 1;
                // The next pair starts at nextPos+1. A separator is only written when that pair
                // will be printed, and an index divisible by 16 marks a new address.
                boolean willLoopAgain = (nextLoopHighBytePos+1) < ips.length;
                if (willLoopAgain) {
                    if ((nextLoopHighBytePos % numBytes) == 0) {
                        allowStr.append(addressSeparator);
                    } else {
                        allowStr.append(digitSeparator);
                    }
                }
            }
        }

        // Empty or null input still yields "[]" here, which is why EncodeAllow checks for null
        // first.
        allowStr.insert(0, '[');
        allowStr.append(']');
        return StringHelper.replace(allowStr.toString(), addressSeparator, ']' + addressSeparator + '[');
    }

    /**
     * Splits the allow string with StringHelper.separateIps and treats index 0 as the IPv4 list
     * and index 1 as the IPv6 list. Returns their int encodings in the same order; a blank part
     * gives null.
     */
    public static int[][] DecodeAllow(String allowStr) {
        int[][] result = {null, null};
        String ips[] = StringHelper.separateIps(allowStr);
        result[0] = convertIPv4(ips[0]);
        result[1] = convertIPv6(ips[1]);
        return result;
    }

    // First element is allow, second element is allow_ipv6
    public static String EncodeAllow(int[] allow_ipv4, int[] allow_ipv6)
    {
        // Joins the IPv4 text and the bracketed IPv6 text with ", ", leaving out a part that is
        // null or prints as blank.
        StringBuffer allowStr = new StringBuffer();
        // Assuming always bytes not bits
        if (allow_ipv4 != null) {
            String ip4string = convertIPv4(allow_ipv4);
            if (!StringHelper.isWhiteSpace(ip4string)) {
                allowStr.append(ip4string);
            }
        }
        if (allow_ipv6 != null) {
            String ip6string = convertIPv6(allow_ipv6);
            if (!StringHelper.isWhiteSpace(ip6string)) {
                if (allowStr.length() > 0)   allowStr.append(", ");
                allowStr.append(ip6string);
            }
        }
        return allowStr.toString();
    }

    /**
     * Fills classpath from Classpath.pref, one trimmed entry per line, dropping blank lines. A
     * missing file is created holding the "classes" folder under homeDir, which then becomes the
     * only entry. A file longer than one character with no '\n' at all is rewritten with '\n' line
     * ends.
     */
    private static void ReadClasspathPrefs() {
        try {
            String filepath = prefFolder + "Classpath.pref";

            String pref = ReadFile(filepath);
            if (pref == null) {
                //create an initial classpath entry
                try {
                    File f = new File(filepath);
                    FileOutputStream outStream = new FileOutputStream(f);
                    PrintStream out = new PrintStream(outStream);
                    out.print(homeDir + "classes" + "\n");
                    classpath.addElement(homeDir + "classes");
                    out.close();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    logException(e);
                } catch (IOException e) {
                    logException(e);
                }
            } else {
                StringTokenizer st = new StringTokenizer(pref, "\r\n");
                while (st.hasMoreTokens()) {
                    String path = st.nextToken().trim();
                    if (!StringHelper.isWhiteSpace(path))
                        classpath.addElement(path);
                }
                // If the file contains no newline, then rewrite it
                if (pref.indexOf("\n") == -1 && pref.length() > 1)
                    WriteClasspathPrefs();
            }
        } catch(Throwable t) {
            logException(t);
        }
    }

    /**
     * Writes each classpath entry followed by '\n'. Returns true on failure, including for an
     * existing read-only file, and false on success.
     */
    public static boolean WriteClasspathPrefs() {
        try {
            String filepath = prefFolder + "Classpath.pref";
            File f = new File(filepath);
            if (f.exists() && !f.canWrite()) {
                Object[] args = {filepath};
                System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_UNABLE_TO_WRITE_FILE"),
                                    args));
                return true;
            }
            FileOutputStream outStream = new FileOutputStream(f);
            PrintStream out = new PrintStream(outStream);
            for (int i=0; i < classpath.size(); i++)
                out.print(classpath.elementAt(i) + "\n");
            out.close();
            outStream.close();
            return false;
        } catch (FileNotFoundException e) {
            logException(e);
        } catch (IOException e) {
            logException(e);
        }
        return true;
    }

    /**
     * Reads VMSettings.pref into the VM fields; a missing file is instead created from the current
     * values. Names match case-insensitively. A number that fails to parse is reported and keeps
     * its old value, and a boolean entry is true only for "true" in any case.
     */
    private static void ReadVMSettingsPrefs() {
        try {
            String filepath = prefFolder + "VMSettings.pref";
            String pref = ReadFile(filepath);
            if (pref == null) {
                WriteVMSettingsPrefs();
                return;
            }

            // Let us look for Tokens of form <name>=<value>.
            StringTokenizer st = new StringTokenizer(pref, "=\r\n");
            while (st.hasMoreTokens()) {
                String name = st.nextToken();
                // An odd number of tokens stops reading here, which also skips the prefix rewrite
                // and the resave below.
                if (!st.hasMoreTokens())   return;
                String value = st.nextToken();
                if (name.equalsIgnoreCase("nativeStackSize")) {
                    try {
                        nativeStackSize = (Integer.parseInt(value));
                    } catch(NumberFormatException e) {
                        Object[] args = {"nativeStackSize"};
                        System.out.println(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),
                                        args));
                        logException(e);
                    }
                } else if (name.equalsIgnoreCase("javaStackSize")) {
                    try {
                        javaStackSize = Integer.parseInt(value);
                    } catch(NumberFormatException e) {
                        Object[] args = {"javaStackSize"};
                        System.out.println(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),
                                        args));
                        logException(e);
                    }
                } else if(name.equalsIgnoreCase("minHeapSize")) {
                    try {
                        minHeapSize = (Integer.parseInt(value));
                    } catch(NumberFormatException e) {
                        Object[] args = {"minHeapSize"};
                        System.out.println(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),
                                        args));
                        logException(e);
                    }
                } else if(name.equalsIgnoreCase("maxHeapSize")) {
                    try {
                        maxHeapSize = (Integer.parseInt(value));
                    } catch(NumberFormatException e) {
                        Object[] args = {"maxHeapSize"};
                        System.out.println(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),
                                        args));
                        logException(e);
                    }
                } else if(name.equalsIgnoreCase("enableVerboseGC")) {
                    if (value.equalsIgnoreCase("true"))
                        enableVerboseGC = true;
                    else
                        enableVerboseGC = false;
                } else if(name.equalsIgnoreCase("verbose")) {
                    if (value.equalsIgnoreCase("true"))
                        verbose = true;
                    else
                        verbose = false;
                } else if(name.equalsIgnoreCase("enableJITC")) {
                    if (value.equalsIgnoreCase("true"))
                        enableJITC = true;
                    else
                        enableJITC = false;
                } else if(name.equalsIgnoreCase("enableClassGC")) {
                    if (value.equalsIgnoreCase("true"))
                        enableClassGC = true;
                    else
                        enableClassGC = false;
                } else if(name.equalsIgnoreCase("disableAsyncGC")) {
                    if (value.equalsIgnoreCase("true"))
                        disableAsyncGC = true;
                    else
                        disableAsyncGC = false;
                } else if(name.equalsIgnoreCase("verify")) {
                    if (value.equalsIgnoreCase("NONE"))
                        verify = NONE;
                    else if (value.equalsIgnoreCase("ALL"))
                        verify = ALL;
                    else
                        verify = REMOTE;
                } else if(name.equalsIgnoreCase("javaVM")) {
                    // A value from the file replaces the one initStatics derived from the Java
                    // version, and an unknown name becomes CLASSIC.
                    if (value.equalsIgnoreCase("HOTSPOT"))
                        javaVM = HOTSPOT;
                    else if (value.equalsIgnoreCase("SERVER_HOTSPOT"))
                            javaVM = SERVER_HOTSPOT;
                        else
                            javaVM = CLASSIC;
                } else if(name.equalsIgnoreCase("systemOut")) {
                    // "null" is stored as an empty name. SetOutStream treats that as leaving
                    // System.out alone, and WriteVMSettingsPrefs writes it back as "null".
                    if (value.equalsIgnoreCase("null"))
                        systemOut = "";
                    else
                        systemOut = value;
                } else if (name.equalsIgnoreCase("systemErr")) {
                    if (value.equalsIgnoreCase("null"))
                        systemErr = "";
                    else
                        systemErr = value;
                } else if (name.equalsIgnoreCase("threadDumpSleepTimeInMillis")) {
                    try {
                        threadDumpSleepTimeInMillis = (Integer.parseInt(value));
                    } catch(NumberFormatException e) {
                        Object[] args = {"ThreadDump"};
                        System.out.println(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),
                                        args));
                        logException(e);
                    }
                }
            }
            boolean write = false;
            // Older stream class package prefixes are rewritten to "com.seldabex.", and the file
            // is saved again with the new names.
            if (systemOut.startsWith("seldabex.")) {
                // "seldabex.X" becomes "com.seldabex.X", and the other prefix is replaced the same
                // way.
                systemOut = "com.seldabex." + systemOut.substring("seldabex.".length());
                write = true;
            } else if (systemOut.startsWith("com.unify.ewave.")) {
                systemOut = "com.seldabex." + systemOut.substring("com.unify.ewave.".length());
                write = true;
            }

            if (systemErr.startsWith("seldabex.")) {
                systemErr = "com.seldabex." + systemErr.substring("seldabex.".length());
                write = true;
            } else if (systemErr.startsWith("com.unify.ewave.")) {
                systemErr = "com.seldabex." + systemErr.substring("com.unify.ewave.".length());
                write = true;
            }

            // If the file contains no newline or the stream class names were changed, then update it
            if (write || pref.indexOf("\n") == -1)
                WriteVMSettingsPrefs();
        } catch (Throwable t) {
            logException(t);
        }
    }

    /**
     * Writes all VM settings as name=value lines, starting with version=1. Returns true for an
     * existing read-only file or a failed write, and false otherwise; for server type 5 nothing is
     * written, yet false is returned. The javaVM line is only written on Windows, so elsewhere a
     * later read keeps the version-derived value.
     */
    public static boolean WriteVMSettingsPrefs() {
        FileOutputStream outStream = null;
        PrintStream out = null;
        boolean err = true;
        try {
            String filepath = prefFolder + "VMSettings.pref";
            File f = new File(filepath);
            if (f.exists() && !f.canWrite()) {
                Object[] args = {filepath};
                System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_UNABLE_TO_WRITE_FILE"),
                                    args));
                err = true;
            } else {
                if (context.getServerType() != 5) {
                    outStream = new FileOutputStream(f);
                    out = new PrintStream(outStream);
                    out.print("version=1\n");

                    out.print("nativeStackSize=" + nativeStackSize + "\n");
                    out.print("javaStackSize=" + javaStackSize + "\n");
                    out.print("minHeapSize=" + minHeapSize + "\n");
                    out.print("maxHeapSize=" + maxHeapSize + "\n");
                    out.print("enableVerboseGC=" + enableVerboseGC + "\n");
                    out.print("verbose=" + verbose + "\n");
                    out.print("enableJITC=" + enableJITC + "\n");
                    out.print("enableClassGC=" + enableClassGC + "\n");
                    out.print("disableAsyncGC=" + disableAsyncGC + "\n");
                    if (verify == NONE)
                        out.print("verify=NONE\n");
                    else if (verify == ALL)
                        out.print("verify=ALL\n");
                    else
                        out.print("verify=REMOTE\n");
                    if (OS.startsWith(ServletExec.WINDOWS)) {
                        if (javaVM == HOTSPOT)
                            out.print("javaVM=HOTSPOT\n");
                        else if (javaVM == SERVER_HOTSPOT)
                            out.print("javaVM=SERVER_HOTSPOT\n");
                        else
                            out.print("javaVM=CLASSIC\n");
                    }
                    if (systemOut.length() == 0)
                        out.print("systemOut=" + "null" + "\n");
                    else
                        out.print("systemOut=" + systemOut + "\n");

                    if (systemErr.length() == 0)
                        out.print("systemErr=" + "null" + "\n");
                    else
                        out.print("systemErr=" + systemErr + "\n");
                    out.print("threadDumpSleepTimeInMillis=" + threadDumpSleepTimeInMillis + "\n");
                }
                err = false;
            }
        } catch (FileNotFoundException e) {
            logException(e);
        } catch (IOException e) {
            logException(e);
        } finally {
            // out and outStream are null when nothing was opened. The resulting exceptions are
            // swallowed by the empty catch blocks.
            try { out.close(); } catch(Throwable t) { }
            try { outStream.close(); } catch(Throwable t) { }
        }
        return err;
    }

    /**
     * Fills vmOptions from vmoptions.properties, one untrimmed option per line, skipping lines
     * that start with '#'. When the file is missing, defaults are added and written out instead.
     * These are the JNDI factory property, plus -Xmixed when JVM15 is set and javaVM is HOTSPOT or
     * SERVER_HOTSPOT.
     */
    private static void ReadVMOptions() {
        try {
            String filepath = prefFolder + "vmoptions.properties";
            String pref = ReadFile(filepath);
            if (pref == null) {
                // Write initial options to file
                vmOptions.addElement("-Djava.naming.factory.initial=com.seldabex.servletexec.InitialContextFactory");
                if (JVM15) {
                    if (javaVM == HOTSPOT || javaVM == SERVER_HOTSPOT)
                        vmOptions.addElement("-Xmixed");
                }
                WriteVMOptions();
            }
            else {
                // One option per line; lines starting with '#' are comments.
                StringTokenizer st = new StringTokenizer(pref, "\r\n");
                while (st.hasMoreTokens()) {
                    String option = st.nextToken();
                    if(option.length() > 0 && option.charAt(0) != '#')
                        vmOptions.addElement(option);
                }
            }
        } catch(Exception e) {
            logException(e);
        } catch(Error err) {
            logException(err);
        }
    }

    /**
     * Rewrites vmoptions.properties as optionsHdr followed by each option and the platform line
     * separator. Returns true on failure or for a read-only file, and false on success.
     */
    public static boolean WriteVMOptions() {
        try {
            String filepath = prefFolder + "vmoptions.properties";
            File f = new File(filepath);
            if (f.exists() && !f.canWrite()) {
                Object[] args = {filepath};
                System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_UNABLE_TO_WRITE_FILE"),
                                    args));
                return true;
            }
            FileOutputStream outStream = new FileOutputStream(f);
            PrintStream out = new PrintStream(outStream);
            out.print(optionsHdr);
            for (int i=0; i < vmOptions.size(); i++)
                out.print(vmOptions.elementAt(i) + NL);
            out.close();
            outStream.close();
            return false;
        } catch (FileNotFoundException e) {
            logException(e);
        } catch (IOException e) {
            logException(e);
        }
        return true;
    }

    /**
     * Parses "type,ext;type,ext" pairs: "text/html,html;image/png,png" yields mimetype [text/html,
     * image/png] and suffix [.html, .png]. Both vectors are cleared first, so the new list
     * replaces the old one. A pair without ',' throws; the exception is logged, and the lists keep
     * only the pairs before it.
     */
    private static void StoreMimeTypes(String mimeTypes) {
        try {
            if (mimeTypes == null) {
                return;
            }
            int pos = 0;
            StringTokenizer st = new StringTokenizer(mimeTypes, ";");
            // avoid concurrent modification
            synchronized(suffix) {
                suffix.removeAllElements();
                mimetype.removeAllElements();
                while (st.hasMoreTokens()) {
                    String token = st.nextToken();
                    int sep = token.indexOf(',');
                    mimetype.addElement(token.substring(0, sep));
                    suffix.addElement("." + token.substring(sep + 1));
                }
            }
        } catch(Throwable t) {
            logException(t);
        }
    }

    /**
     * Prints a formatted message to System.out and the stack trace to System.err; after
     * InitServletExecLog, both may go to the log.
     */
    public static void logException(Throwable t) {
        Object[] args = {t};
        System.out.println(MessageFormat.format(
                                ErrorMsg.getMessage("ERR_EXCEPTION"),
                                args));
        t.printStackTrace();
    }

    /**
     * Return a <code>DocumentBuilder</code> object for use by
     * server services
     */
    public static DocumentBuilder getDocumentBuilder() {
        // Swaps the thread's context class loader for sysClassLoader while the factory is created.
        // The finally block restores the previous loader only if it was read. Each call builds a
        // new factory and builder, and returns null after logging when that fails.
        DocumentBuilder docBuilder = null;
        ClassLoader prevcl = null;
        boolean gotPrevcl = false;
        try {
            // javax.xml.parsers.DocumentBuilderFactory.newInstance() uses the
            // context class loader, so switch to the system class loader
            prevcl = Thread.currentThread().getContextClassLoader();
	    gotPrevcl = true;
            Thread.currentThread().setContextClassLoader(sysClassLoader);
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            docBuilder = docBuilderFactory.newDocumentBuilder();
        } catch (Throwable t) {
            logException(t);
        } finally {
	    if (gotPrevcl)
              Thread.currentThread().setContextClassLoader(prevcl);
	}
        return docBuilder;
    }

    /**
     * Parallel arrays: htmlEscape replaces the character at index i with the entity at index i.
     */
    private static char[] charsToEscape = {'<', '"', '\'', '>'};
    private static String[] charsToEscapeReplacements = {"&lt;", "&quot;", "&#39;", "&gt;"};

    /**
     * Escape the following <, >, ", ' (unicode 39)
     *
     * Null or blank input returns an empty string.
     */
    public static String htmlEscape(String s) {
        if (s == null || s.trim().length() == 0) {
            return "";
        }
        // For example, a"b<c becomes a&quot;b&lt;c.
        StringBuffer sB = new StringBuffer(s);
        for (int i = 0; i < sB.length(); i++) {
            char currentChar =  sB.charAt(i);
            for (int j = 0; j < charsToEscape.length; j++) {
                // A match replaces one character with its entity, then moves i to the entity's
                // last character so the loop's i++ continues after it. For "<" at 0, i becomes 3
                // and scanning resumes at 4, so the inserted "&lt;" is never scanned again.
                if (currentChar == charsToEscape[j]) {
                    // delete current character
                    sB.deleteCharAt(i);
                    // insert escaped version
                    sB.insert(i, charsToEscapeReplacements[j]);
                    // skip over escaped version
                    i = (i + (charsToEscapeReplacements[j].length()-1));
                    // go and check next character
                    break;
                }
            }
        }
        return sB.toString();
    }

    /**
     * With addKey, decodes serial.value and sets mode, serial, cpus or expDate from it; without
     * addKey, drops back to NOT_REGISTERED with serial set to "null". A null serial or value
     * leaves the mode as it was. Returns true only if the prefs were written and, when adding, the
     * key was accepted.
     */
    protected static boolean addRemoveLicenseKey(NVPair serial, boolean addKey) {
        boolean writeError = true;  // failure to write is true by default
        boolean serialValid = false;

        if (addKey) {
            try {
                if ((serial != null) && (serial.value != null)) {
                    long licenseKey = MsgPoolInit.decode(serial.value.trim());
                    // The key's pool type must equal the EVALUATION constant; otherwise the key is
                    // rejected and its pool type is printed.
                    int providedPoolType = MsgPoolInit.getPoolType(licenseKey);
                    int expectedPoolType = ServletExec.EVALUATION;
                    if (providedPoolType != expectedPoolType) {
                        ServletExec.mode = ServletExec.NOT_REGISTERED;
                        Object[] args1 = {"Product Identifier="
                                                        + providedPoolType};
                        System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_INVALID_PRODUCT"),
                                    args1));
                    } else if (MsgPoolInit.getMode(licenseKey) == 2) {
                                    // For keys whose mode is 2, VERSION must start with the key's
                                    // pool max size followed by a dot. A value of 6 accepts
                                    // "6.0.1" but rejects "7.0" and "60.1". On a match the host
                                    // count goes into cpus and the mode becomes REGISTERED.
                                    if (!ServletExec.VERSION.startsWith(MsgPoolInit.getPoolMaxSize(licenseKey)+".")) {
                                        ServletExec.mode = ServletExec.NOT_REGISTERED;
                                        Object[] args1 = {MsgPoolInit.getPoolMaxSize(licenseKey)+".x"};
                                        System.out.println(MessageFormat.format(
                                                    ErrorMsg.getMessage("ERR_INVALID_VERSION"),
                                                    args1));
                                    } else {
                                    ServletExec.cpus = MsgPoolInit.getHosts(licenseKey);
                                    ServletExec.mode = ServletExec.REGISTERED;
                                    ServletExec.serial = serial.value;
                                    serialValid = true;
                                    }
                    } else {
                        // Other keys carry an expiry date. clear() first resets every field, so
                        // the time of day is midnight. The key's month is reduced by one for
                        // Calendar's zero-based months, so 3 becomes March.
                        ServletExec.expDate = new GregorianCalendar();
                        ServletExec.expDate.clear();
                        ServletExec.expDate.set(GregorianCalendar.MONTH,
                                           MsgPoolInit.getMsgMonth(licenseKey) - 1);
                        ServletExec.expDate.set(GregorianCalendar.DAY_OF_MONTH,
                                           MsgPoolInit.getMsgDay(licenseKey));
                        ServletExec.expDate.set(GregorianCalendar.YEAR,
                                           MsgPoolInit.getMsgYear(licenseKey));
                        // MsgPoolInit.expired decides expiry at registration time. Later,
                        // ProcessRequest compares expDate with the current time on each request
                        // while in EVALUATION mode.
                        if (MsgPoolInit.expired(licenseKey)) {
                            ServletExec.mode = ServletExec.NOT_REGISTERED;
                                            DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
                            Object[] args1 = {formatter.format(ServletExec.expDate.getTime())};
                            System.out.println(MessageFormat.format(
                                                        ErrorMsg.getMessage("ERR_KEY_EXPIRED"),
                                            args1));
                        } else {
                            ServletExec.mode = ServletExec.EVALUATION;
                            ServletExec.serial = serial.value;
                            serialValid = true;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Any IllegalArgumentException from the key handling above drops the mode to
                // NOT_REGISTERED and prints its message.
                ServletExec.mode = ServletExec.NOT_REGISTERED;
                String msg = e.getMessage();
                Object[] args = {msg};
                System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage("ERR_REGISTRATION_FAILURE"),
                                    args));
            }
        } else {
            ServletExec.mode = ServletExec.NOT_REGISTERED;
            ServletExec.serial = "null";
        }

        // Runs whether or not the key was accepted, so the resulting mode and serial are saved in
        // every case.
        writeError = ServletExecSettings.WriteServerPrefs();

        boolean success =
                addKey
                ? (serialValid && !writeError)
                : !writeError;

        return success;
    }
}
