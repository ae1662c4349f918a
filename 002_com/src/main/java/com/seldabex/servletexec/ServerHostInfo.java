/*
 * Holds the configuration and running state of one virtual server of the servlet engine and keeps
 * it in step with the properties files in that server's preferences folder. The constructor
 * creates the server's folders, context, logger and session context, and reads the servlet, mime
 * filter, alias, logging, security and application settings. For the first five of these, a
 * matching .pref file is converted into a .properties file when the .properties file cannot be
 * read. It then registers war files and open folders found under the webapps folder as web
 * applications. The Write methods rebuild each file from the fields; they return false after
 * writing and true when write access is missing or an exception they catch occurs. At request time
 * isServletAlias, getMatchingApplication and processApplRequest match URLs against the application
 * paths, which updateAppVectors keeps in four parallel vectors sorted longest first, and against
 * the prefix and suffix alias rules.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;

/**
 * The configuration and internal data used by Servlet Engines.
 */
public final class ServerHostInfo implements InfoIntf  {
    /**
     * Joins the folder levels of a nested war file into its application name:
     * webapps/<host>/shop/cart.war is registered as "shop-cart" with the path "/shop/cart/", while
     * a war directly in the host's webapps folder keeps its bare name.
     */
    private static final char NAME_DELIMITER = '-';
    
    // header comment strings for the configuration files
    private static final String aliasHdr =
	"# \n"
	+ "\n"
	+ "# Servlet rules properties\n"
	+ "#\n"
	+ "# This file specifies the translation rules for invoking servlets.\n"
	+ "# The syntax is:\n"
	+ "#\n"
	+ "#   <virtual-path>=<servlet-name>\n"
	+ "#\n"
	+ "# where <virtual-path> is the virtual path used to invoke the servlet,\n"
	+ "# and <servlet-name> is the name of the servlet.  Surrounding white space\n"
	+ "# is ignored.  The ordering of the rules is not important, as the longest\n"
	+ "# match will always be used first.\n"
	+ "#\n"
	+ "# Filtering can be triggered by\n"
	+ "#   <virtual-path>=<servlet-name1>,<servlet-name2>\n"
	+ "#\n"
	+ "# for example,\n"
	+ "# /simple.html=SimpleServlet,UpperCaseFilter\n"
	+ "#\n"
	+ "\n";
    /**
     * Header of mimeservlets.properties, written by WriteFiltersPrefs ahead of the
     * mime-type=servlet lines.
     */
    private static final String filterHdr =
	"# \n"
	+ "\n"
	+ "# This file maps mime-types to the servlets which process them.\n"
	+ "# This is used by the filter manager to set up chains of servlets\n"
	+ "# where the output of one servlet gets piped to the input of\n"
	+ "# another servlet based on the mime-type that the servlet specifies\n"
	+ "# with setContentType( \"mime-type\" ).\n"
	+ "# \n"
	+ "# Entries in this file should be of the form:\n"
	+ "# mime-type=servletname\n"
	+ "# ie.\n"
	+ "# foo/bar=fooServlet\n"
	+ "# where fooServlet is defined in servlets.properties.\n";
    /**
     * Header of logging.properties, written by WriteLoggingPrefs; the three keys it describes are
     * the only ones UpdateLoggingPrefs acts on.
     */
    private static final String loggerHdr =
	"# \n"
	+ "\n"
	+ "# This file contains the settings for servlet logging.\n"
	+ "# \n"
	+ "# servlet.log.enabled  - set to true or false to enable/disable logging\n"
	+ "# servlet.log.buffer   - the number of log entries to buffer\n"
	+ "# servlet.log.rollover - rollover size limit specified in 1K bytes\n";
    /**
     * Header of security.properties, written by WriteSecurityPrefs. UpdateSecurityPrefs also
     * accepts a plain security.directories key, which fills both the read and the write list,
     * although this header does not list it.
     */
    private static final String securityHdr =
	"# \n"
	+ "\n"
	+ "# This file contains the security settings for servlets.\n"
	+ "# \n"
	+ "# security.networking.listen  - allows servlets to listen for network connections\n"
	+ "# security.networking.connect - allows servlets to open network connections\n"
	+ "# security.properties.read    - allows servlets to read Java VM system properties\n"
	+ "# security.properties.write   - allows servlets to write Java VM system properties\n"
	+ "# security.execute            - allows servlets to invoke external (native) processes\n"
	+ "# security.link               - allows servlets to load native libraries\n"
	+ "# security.classloader        - allows servlets to create custom class loaders\n"
	+ "# security.setfactory         - allows servlets to set socket and stream handler factories\n"
	+ "# security.printjobaccess     - allows servlets to initiate a print job request\n"
	+ "# security.clipboardaccess    - allows servlets to access the system clipboard\n"
	+ "# security.directories.read   - specifies directories from which servlets may read files\n"
	+ "# security.directories.write  - specifies directories from which servlets may write and delete files\n";
    /**
     * Header of servlets.properties, written by WriteServletsPrefs; the servlets.startup line that
     * follows it is produced separately by that method.
     */
    private static final String servletsHdr =
	"# \n"
	+ "\n"
	+ "# This file contains the Servlets Properties.\n"
	+ "# \n"
	+ "# servlet.<servlet name>.codebase=URL where the code is located\n"
	+ "# servlet.<servlet name>.code=class name (foo or foo.class)\n"
	+ "# servlet.<servlet name>.initArgs=list of {name, value} pairs which can be accessed\n"
	+ "#                         by the servlet using the servlet API calls\n"
	+ "#\n"
	+ "# For example:\n"
	+ "# servlet.rcounter.codebase=http://www.foo.net/export/classes/\n"
	+ "# servlet.rcounter.code=rcounter.class\n";
    /**
     * Header of group.properties, written by WriteGroupPrefs and read back by ReadGroupPrefs.
     */
    private static final String groupsHdr =
	"# \n"
	+ "\n"
	+ "# IIS Security groups properties\n"
	+ "#\n"
	+ "# This file specifies the groups for IIS Security.  The syntax is:\n"
	+ "#\n"
	+ "#   <groupname>.users=<username1>,<username2>\n"
	+ "#\n"
	+ "# where <groupname> is the name of the group, and <username> is the name\n"
	+ "# of a user in the group.\n"
	+ "#\n"
	+ "\n";
    /**
     * Header of resource.properties, written by WriteResourcePrefs; ReadResourcePrefs treats a
     * resource starting with '/' as a URL and any other as a servlet name.
     */
    private static final String resHdr =
	"# \n"
	+ "\n"
	+ "# IIS Security resource properties\n"
	+ "#\n"
	+ "# This file specifies the resources for IIS Security.  The syntax is:\n"
	+ "#\n"
	+ "#   <resource>.groups=<group1>,<group2>\n"
	+ "#   <resource>.users=<username1>,<username2>\n"
	+ "#\n"
	+ "# where <resource> is either a servlet name or URL.\n"
	+ "#\n"
	+ "\n";
    /**
     * Header of application.properties used by WriteApplicationPrefs when the server type is
     * neither 0 nor 2; it omits the servestatic key because that key is only written for those two
     * types.
     */
    private static final String applHdr =
	"# \n"
	+ "\n"
	+ "# Application properties\n"
	+ "#\n"
	+ "# This file specifies the applications for this virtual server.  The syntax is:\n"
	+ "#\n"
	+ "#   application.<app name>.path=<URL prefix for app>\n"
	+ "#   application.<app name>.location=<path to app dir or app war file>\n"
	+ "#   application.<app name>.naextensions=enabled/disabled\n"
	+ "#   application.<app name>.filecaching=enabled/disabled\n"
	+ "#   application.<app name>.timestamp=<timestamp>\n"
	+ "#\n"
	+ "# Note: timestamp entries are only present for web apps that are in .war file form\n"
	+ "#\n"
	+ "\n";
    /**
     * Header of application.properties for server types 0 and 2, the only types for which the
     * servestatic setting is read and written.
     */
    private static final String applHdrInProcess =
	"# \n"
	+ "\n"
	+ "# Application properties\n"
	+ "#\n"
	+ "# This file specifies the applications for this virtual server.  The syntax is:\n"
	+ "#\n"
	+ "#   application.<app name>.path=<URL prefix for app>\n"
	+ "#   application.<app name>.location=<path to app dir or app war file>\n"
	+ "#   application.<app name>.naextensions=enabled/disabled\n"
	+ "#   application.<app name>.filecaching=enabled/disabled\n"
	+ "#   application.<app name>.servestatic=enabled/disabled\n"
	+ "#   application.<app name>.timestamp=<timestamp>\n"
	+ "#\n"
	+ "# Note: timestamp entries are only present for web apps that are in .war file form\n"
	+ "#\n"
	+ "\n";

    /**
     * These answers describe the host itself rather than a web application: it reports that it is
     * not an application servlet, has the empty context path and no location, and hands out a new,
     * empty tag library table on every call.
     */
    public boolean isAppServlet() {
        return false;
    }

    public String getContextPath() {
        return "";
    }

    public Hashtable getTagLibsInternal() {
        return new Hashtable();
    }

    public String getLocation() {
        return null;
    }

    public boolean isContextSharing() {
        return contextSharing;
    }

    public String getServerHost() {
        return serverHost;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Vector getSuffixAliases() {
        return suffixAliases;
    }

    public Vector getSuffixServlets() {
        return suffixServlets;
    }

    public Hashtable getServlets() {
        return servlets;
    }

    public Hashtable getServletsUntrusted() {
        return servletsUntrusted;
    }

    public Hashtable getServletsLastMod() {
        return servletsLastMod;
    }

    public Hashtable getServletsLock() {
        return servletsLock;
    }

    /**
     * Looks up the configuration that ReadServletsPrefs stored under the servlet name; returns
     * null for a name that was never registered or was dropped by removeServlet.
     */
    public JSServletConfig getServletConfig(String name) {
        return (JSServletConfig)servletsPrefs.get(name);
    }

    //
    // configuration data
    //
    private String rootFolder;
    /**
     * Folder that GetClassFileName and GetZipJarFileName put in front of servlet class, zip and
     * jar file names.
     */
    private String servletsFolder;
    private String webAppsFolder;
    /**
     * Name of the virtual server. Every preference file path is built as ServletExec.prefFolder +
     * serverHost + FS + file name; the name "internal" turns off all file work in the constructor
     * and Shutdown, and "default" places the servlet log directly in ServletExec.servletLogsDir.
     */
    public String serverHost;
    private String username;
    private String password;
    /**
     * Decoded by ServletExec.DecodeAllow when set through setAllow; the constructor stores the
     * caller's array as given.
     */
    public int[] allow;
    /**
     * Host-wide error page that ReturnErrorPage falls back on when the page passed to it is null
     * or yields no dispatcher.
     */
    public String errorPage;
    private boolean contextSharing;
    /**
     * Servlet name to JSServletConfig, filled from servlets.properties, from Servlets.pref or with
     * the built-in JSP10Servlet default, and written back by WriteServletsPrefs; it holds
     * configurations, while servlets holds loaded instances.
     */
    public Hashtable servletsPrefs;
    /**
     * Mime type to servlet name; ReadFiltersPrefs loads mimeservlets.properties straight into this
     * object.
     */
    public Properties servletFilters;
    /**
     * prefixAliases and prefixServlets share one index: the alias string at index i maps to the
     * Vector of servlet names at the same index, in the order listed in the rule.
     * UpdateAliasesPrefs keeps both sorted by alias length, longest first, so a loop taking the
     * first match gets the longest alias. The suffix pair follows the same scheme for aliases
     * starting with '*'.
     */
    public Vector prefixAliases;
    public Vector suffixAliases;
    public Vector prefixServlets;
    public Vector suffixServlets;
    /**
     * Servlet names loaded by LoadExternalServlets in this order; read from the space-separated
     * servlets.startup value and written back in the same order.
     */
    public Vector initOrder;
    /**
     * applName, applPath, applLocation and applications are parallel: index i in each describes
     * the same web app, so they must only be changed together, as updateAppVectors does. Every
     * applPath entry ends with '/', and the vectors are ordered by path length, longest first.
     */
    public Vector applName;
    public Vector applPath;
    public Vector applLocation;
    public Vector applications;
    /**
     * Servlet name to the loaded Servlet instance; destroyServlet removes an entry after calling
     * destroy, and Shutdown destroys every instance still listed.
     */
    public Hashtable servlets;
    public Hashtable servletsUntrusted;
    public Hashtable servletsLastMod;
    public Hashtable servletsLock;
    /**
     * Created only for hosts other than "internal", so it stays null for that host;
     * UpdateLoggingPrefs writes its fields, which is why the constructor creates it before the
     * logging preferences are read.
     */
    public Logger logger;
    /**
     * Also null for the "internal" host.
     */
    public SEHttpSessionContext sessionContext;
    /**
     * Created in the constructor for every host, including "internal", and passed to each
     * JSServletConfig and ApplicationInfo built here.
     */
    public HostServletContext context;

    public Context getContext()
    {
        return context;
    }

    //
    // security data
    //
    public boolean networkingListen = true;
    /**
     * The security flags start as true and keep that value unless a preference file sets them; any
     * value other than "true", ignoring case, turns a flag off.
     */
    public boolean networkingConnect = true;
    public boolean execute = true;
    public boolean link = true;
    public boolean propertiesRead = true;
    public boolean propertiesWrite = true;
    public boolean classloader = true;
    public boolean setFactory = true;
    public boolean printJobAccess = true;
    public boolean clipboardAccess = true;
    /**
     * Directory strings servlets may read from (readDirs) or write to (writeDirs); when neither
     * security.properties nor Security.pref exists, each holds the single message text
     * StatusMsg.getMessage("ALL").
     */
    public Vector readDirs;
    public Vector writeDirs;
    public boolean getNetworkingListen() {
        return networkingListen;
    }
    public boolean getNetworkingConnect() {
        return networkingConnect;
    }
    public boolean getExecute() {
        return execute;
    }
    public boolean getLink() {
        return link;
    }
    public boolean getPropertiesRead() {
        return propertiesRead;
    }
    public boolean getPropertiesWrite() {
        return propertiesWrite;
    }
    public boolean getClassloader() {
        return classloader;
    }
    public boolean getSetFactory() {
        return setFactory;
    }
    public boolean getPrintJobAccess() {
        return printJobAccess;
    }
    public boolean getClipboardAccess() {
        return clipboardAccess;
    }
    public Vector getReadDirs() {
        return readDirs;
    }
    public Vector getWriteDirs() {
        return writeDirs;
    }

    //
    // IIS security data
    //
    public Hashtable groups;
    /**
     * urlResources, urlResourceUsers and urlResourceGroups are indexed together by
     * WriteResourcePrefs, which reads the users and groups of the URL resource at index i from the
     * same index of the other two vectors.
     */
    public Vector urlResources;
    public Vector urlResourceUsers;
    public Vector urlResourceGroups;
    /**
     * Servlet-name resources: name to a Hashtable whose keys are the permitted user names
     * (servletResourceUsers) or group names (servletResourceGroups), each value an empty string.
     */
    public Hashtable servletResourceUsers;
    public Hashtable servletResourceGroups;

    // request statistics
    public int currentRequests = 0;
    public int maxRequests = 0;

    public String CURRENT_REQUEST_SYNC_FLAG = "";

    /**
     * Host-level requests get no file cache: isCacheEnabled is always false, lookups return null
     * and stored entries are dropped.
     */
    public boolean isCacheEnabled() {
        return false;
    }

    public FileCacheInfo getCachedFile(String path) {
        return null;
    }

    public void putCachedFile(String path, FileCacheInfo fci) {
    }

    public ServerHostInfo(String rootFolder, String servletsFolder,
                          String serverHost, String username, String password,
                          int[] allow, String errPage, boolean contextSharing)
    {
        // All collections are created first because the Read methods called below add to them, and
        // the "internal" host, which skips those methods, still needs them non-null.
        servletsPrefs = new Hashtable();
        servletFilters = new Properties();
        prefixAliases = new Vector();
        suffixAliases = new Vector();
        prefixServlets = new Vector();
        suffixServlets = new Vector();
        initOrder = new Vector();
        applName = new Vector();
        applPath = new Vector();
        applLocation = new Vector();
        applications = new Vector();
        servlets = new Hashtable();
        servletsUntrusted = new Hashtable();
        servletsLastMod = new Hashtable();
        servletsLock = new Hashtable();

        readDirs = new Vector();
        writeDirs = new Vector();
        groups = new Hashtable();
        urlResources = new Vector();
        urlResourceUsers = new Vector();
        urlResourceGroups = new Vector();
        servletResourceUsers = new Hashtable();
        servletResourceGroups = new Hashtable();

        this.rootFolder = rootFolder;
        this.servletsFolder = servletsFolder;
        this.serverHost = serverHost;
        this.username = username;
        this.password = password;
        this.allow = allow;
        this.errorPage = errPage;
        this.contextSharing = contextSharing;

        // The context is built before any preference is read since every JSServletConfig and
        // ApplicationInfo created below receives it.
        context = new HostServletContext(this);

        // The comparison ignores case, so "Internal" is treated the same; such a host never gets
        // folders, a logger, a session context or preferences, which is why Shutdown repeats this
        // test before using sessionContext and logger.
        if ( !serverHost.equalsIgnoreCase( "internal" ) ) {
            // create the preferences folder for this virtual server
            File f = new File(ServletExec.prefFolder+serverHost);
            // The result of mkdirs is not checked; testing exists afterwards counts an already
            // present folder as success. Failure to create, or a folder without write access, only
            // prints a message and construction continues, and the write-access message is skipped
            // when getServerType() returns 4. The temp and log folders below follow the same
            // pattern.
            f.mkdirs();
            if ( !f.exists() ) {
                Object[] args = {ServletExec.prefFolder+serverHost};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),
                        args ));
            }
            else if ( !f.canWrite() && ServletExec.context.getServerType() != 4 ) {
                Object[] args = {ServletExec.prefFolder+serverHost};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
            }

            // create the temp folder for this virtual server
            String tempFolder = ServletExec.prefFolder+serverHost+ServletExec.FS+"temp";
            // For a host "shop" this is ServletExec.prefFolder + "shop" + FS + "temp"; after the
            // checks the File is also published as the standard javax.servlet.context.tempdir
            // context attribute, even if it could not be created.
            f = new File(tempFolder);
            f.mkdirs();
            if ( !f.exists() ) {
                Object[] args = {tempFolder};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),
                        args ));
            }
            else if ( !f.canWrite() && ServletExec.context.getServerType() != 4 ) {
                Object[] args = {tempFolder};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
            }
            // make the temp folder available to servlets
            context.setAttribute("javax.servlet.context.tempdir", f);

            // create the servlet log file for this virtual server
            String logFolder;
            // The "default" host writes its log straight into ServletExec.servletLogsDir; any
            // other host, for example "shop", gets servletLogsDir + "shop" + FS, and the log file
            // is that folder + "Servlet.log".
            if ( serverHost.equalsIgnoreCase("default") ) {
                logFolder = ServletExec.servletLogsDir;
            }
            else {
                logFolder = ServletExec.servletLogsDir+serverHost+ServletExec.FS;
            }
            f = new File( logFolder );
            f.mkdirs();
            if ( !f.exists() ) {
                Object[] args = {logFolder};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),
                        args ));
            }
            else if ( !f.canWrite() && ServletExec.context.getServerType() != 4 ) {
                Object[] args = {logFolder};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
            }
            // The logger is created here but only started at the end of the constructor, after
            // ReadLoggingPrefs has set its enabled flag, buffer size and rollover limit.
            logger = new Logger(logFolder+"Servlet.log", serverHost);

            // create the session context for this virtual server
            sessionContext = new SEHttpSessionContext(serverHost, context);

            // The order matters: the logger must exist before ReadLoggingPrefs, and
            // ReadApplicationPrefs registers the apps named in application.properties before the
            // webapps folder is scanned, so an implicit app whose name or path is already taken is
            // reported as a duplicate and skipped. The default alias rule from ReadAliasesPrefs
            // names the JSP10Servlet that ReadServletsPrefs registers by default.
            ReadServletsPrefs();        // read the servlet preferences
	    ReadFiltersPrefs();
	    ReadAliasesPrefs();         // read the alias preferences
	    ReadLoggingPrefs();
            ReadSecurityPrefs();
            // The Properties come back even when the file could not be read, and they are handed
            // to both scanners so an implicit app can still pick up its naextensions, filecaching,
            // servestatic and timestamp entries under its derived name.
            Properties applProperties = ReadApplicationPrefs();

            // Configure the implicitly defined web applications:
            // war files and open directories in the webapps folder.
            webAppsFolder = ServletExec.homeDir+"webapps"+ServletExec.FS+serverHost+ServletExec.FS;
            // webAppsFolder is homeDir + "webapps" + FS + host + FS; its trailing separator
            // matters because configureImplicitOpenDirWebApps appends relative app names to it
            // directly.
            File webAppsDir = new File(webAppsFolder);
            // A folder that had to be created is not scanned, and an existing but unreadable one
            // is only reported. A readable folder is scanned for war files first and open folders
            // second, so when webapps/<host>/shop.war and webapps/<host>/shop/WEB-INF both exist,
            // both map to name "shop" and path "/shop/", the war is registered and the folder is
            // reported as a duplicate.
            if (!webAppsDir.exists())
            {
                webAppsDir.mkdirs();
                if (!webAppsDir.exists())
                {
                    Object[] args = {webAppsFolder};
                    System.out.println(   MessageFormat.format
                        (   ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),
                            args ));

                }
            }
            else if ( !webAppsDir.canRead() )
            {
                Object[] args = {webAppsFolder};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
            }
            else
            {
                configureImplicitWars(null, webAppsDir, applProperties);
                configureImplicitOpenDirWebApps(webAppsDir, "", applProperties);
            }
            // Group and resource access lists are only read when getServerType() returns 0; for
            // other types groups and the resource collections stay empty.
            if ( ServletExec.context.getServerType() == 0 ) {
                ReadGroupPrefs();
                ReadResourcePrefs();
            }

            // Possibly write the application properties file if wars have been unpacked
            boolean mustRecordTimestamp = false;
            // Looks for an application that reports it was unpacked and has a timestamp; one such
            // app is enough, and application.properties is then rewritten once so the timestamp
            // entries appear in it.
            for (int i=0; i<applications.size(); i++) {
                ApplicationInfo in = (ApplicationInfo)applications.elementAt(i);
                if (in.wasUnpacked()) {
                    if (in.getTimestamp() != null) {
                        mustRecordTimestamp = true;
                        break;
                    }
                }
            }
            if (mustRecordTimestamp) {
                WriteApplicationPrefs();
            }

            // Last step, so logging starts with the settings read above.
            logger.Start();             // start the logger
        }
    }

    /*
     * This code handles the independent configuration of .war files
     * that appear in the webapps folder.
     */
    private void configureImplicitWars(String prefix, File currentDir, Properties applProperties)
    {
        // Scans one folder level: subfolders are searched recursively with their name added to
        // prefix (null at the top level, joined with '/' below it), and other files are skipped
        // unless their name ends in .war in any letter case. Examples: webapps/<host>/Shop.WAR
        // gives name "Shop" and path "/Shop/"; webapps/<host>/a/b/x.war is reached with prefix
        // "a/b" and gives path "/a/b/x/" and name "a-b-x".
        String[] items = currentDir.list();
        for (int i=0; i < items.length; i++)
        {
            String name = items[i];
            String location = currentDir.getAbsolutePath();
            // The separator is added only when the absolute folder path does not already end in
            // one, as for a root folder, so location never gets a doubled separator; for a war it
            // becomes the app location.
            if (location.endsWith("/") || location.endsWith("\\"))
            {
                location += name;
            }
            else
            {
                location += ServletExec.FS + name;
            }
            File f = new File(location);
            if (f.isDirectory())
            {
                if (prefix == null)
                {
                    configureImplicitWars(name, f, applProperties);
                }
                else
                {
                    configureImplicitWars(prefix + "/" + name, f, applProperties);
                }
                continue;
            }
            if (!(name.toLowerCase().endsWith(".war")))
            {
                continue;
            }
            // The suffix is found in a lower-case copy, so "Shop.WAR" becomes "Shop" with the case
            // of the rest kept.
            name = name.substring(0, name.toLowerCase().lastIndexOf(".war"));
            String path = null;
            if (prefix == null)
            {
                path = "/" + name + "/";
            }
            else
            {
                path = "/" + prefix + "/" + name + "/";
                name = prefix.replace('/', NAME_DELIMITER) + NAME_DELIMITER + name;
            }
            // Compared with the names and paths of every app registered so far: those from
            // application.properties and any war handled earlier in this scan. A clash is only
            // reported; the war is left out.
            if (applName.contains(name) || applPath.contains(path))
            {
                Object[] args = {name, path};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage
                                    ("ERR_DUPLICATE_WEB_APP"), args));
                continue;
            }
            // The per-app settings come from application.properties under the derived name, for
            // example application.a-b-x.naextensions. naextensions is off unless "enabled",
            // filecaching is on unless "disabled", and servestatic is on unless "disabled" and is
            // only looked up for server types 0 and 2.
            String naExtensionsStr =
                (String)applProperties.get("application."+name+".naextensions");
                boolean naExtensions = false;
            if ((naExtensionsStr != null) && naExtensionsStr.equalsIgnoreCase("enabled"))
            {
                naExtensions = true;
            }
            String fileCachingStr = (String)applProperties.get("application."+name+".filecaching");
            boolean fileCaching = true;
            if ((fileCachingStr != null) && fileCachingStr.equalsIgnoreCase("disabled"))
            {
                fileCaching = false;                    
            }
            boolean serveStatic = true;
            if ( ServletExec.context.getServerType() == 0 || ServletExec.context.getServerType() == 2 ) {
                String serveStaticStr = (String)applProperties.get("application."+name+".servestatic");
                if ((serveStaticStr != null) && serveStaticStr.equalsIgnoreCase("disabled"))
                {
                    serveStatic = false;
                }
            }
            // null when no usable timestamp was recorded; the value goes to the new
            // ApplicationInfo, and the app is registered as implicit.
            Long recordedTimestamp = getRecordedWarTimestamp( applProperties, name );
            updateAppVectors(name, path, location, true, naExtensions, fileCaching, serveStatic, recordedTimestamp);
        }
    }

    /* Returns the timestamp recorded for a war web app, or null if there is none.
     */
    public Long getRecordedWarTimestamp( Properties applProperties, String webAppName )
    {
        Long recordedTimestamp = null;

        if ( ( applProperties != null ) && ( webAppName != null ) )
        {
            try
            {
                String timestampStr = 
                    (String)applProperties.get( "application." + webAppName + ".timestamp" );
                // A missing key leaves timestampStr null, and the Long constructor then throws
                // NumberFormatException just as it does for text that is not a decimal number; the
                // catch turns both cases into a null result.
                recordedTimestamp = new Long( timestampStr );
            }
            catch ( Exception e )
            {
                // ignore 
            }
        }

        return recordedTimestamp;
    }

    /*
     * Searches the webapps folder recursively for open-directory web apps: a folder
     * that contains a WEB-INF folder is configured as an implicit web app named
     * after its path below the webapps folder.
     */
    private void configureImplicitOpenDirWebApps(File currentDir, String currentAppName, Properties applProperties)
    {
        // currentAppName is the folder's path relative to webAppsFolder, written with
        // ServletExec.FS, and "" for the webapps folder itself; null is treated as "".
        if ( currentAppName == null )
            currentAppName = "";
        // We are entering with either the webapps dir or an underlying directory.
        // If there is a WEB-INF directory here, this is an implicit web app
        // that we will call currentAppName.
        if ( ! ( currentDir != null && ( currentDir.exists() ) &&
                 ( currentDir.isDirectory() ) && ( currentDir.canRead() ) ) )
        {
            // A missing, unreadable or non-folder argument ends this branch of the search quietly.
            return;
        }

        String[] allItems;        // all items found in currentDir
        String pathToWebInf;

        // First pass: collect the subfolders of currentDir, so the WEB-INF test and the recursion
        // below see folders only.
        allItems = currentDir.list();
        pathToWebInf = null;
        boolean foundWebInf = false;
        Vector vecOfDirs = new Vector(0, 1);

        // collect the directory items of allItems
        String s = currentDir.getPath();
        if ( !s.endsWith(ServletExec.FS))
            s = s + ServletExec.FS;

        for ( int i = 0; i < allItems.length; i++)
        {
            String item = allItems[i];
            String nextDirAsString = s + item;
            File nextDir = new File(nextDirAsString);
            if (nextDir.isDirectory())
                vecOfDirs.addElement(nextDir);
        }
        // Looks for a subfolder named WEB-INF in any letter case; the first one found decides that
        // currentDir is a web app.
        for (int i = 0; i < vecOfDirs.size(); i++)
        {
            // get current subdir in question
            String fullPathOfItem = ((File)vecOfDirs.elementAt(i)).getPath();
            // item is the last path segment, cut at File.separator.
            String item = fullPathOfItem.substring(fullPathOfItem.lastIndexOf(File.separator)+1);
            if ( item.equalsIgnoreCase("WEB-INF") )
            {
                // A WEB-INF folder directly in the host's webapps folder is reported and the
                // method returns before any subfolder is searched, so then no open-folder app at
                // all is configured for this host.
                if ( currentAppName.equals("") )
                {
                    // a WEB-INF folder directly in the webapps folder is not a web app
                    System.out.println(ErrorMsg.getMessage("ERR_BAD_IMPLICIT_WEB_APP"));
                    return;
                }

                // We have found an app
                foundWebInf = true;
                // pathToWebInf is the folder holding WEB-INF, including its trailing separator;
                // here it only serves as proof that a web app was found.
                pathToWebInf = fullPathOfItem.substring(0, fullPathOfItem.lastIndexOf(item));
                break;
            }
        }

        // Reached only with a non-empty currentAppName, since the empty case returned above.
        if ( foundWebInf && (pathToWebInf != null) )
        {
            if ( currentAppName.equals("") )
            {
                // an empty currentAppName would give the context path "/"
                return;
            }
    
            // Both separators become '-' for the name, and '\' becomes '/' for the path, which
            // also gets a leading and a trailing '/'. Example: the relative folder "a\b" on
            // Windows or "a/b" elsewhere gives name "a-b" and path "/a/b/".
            String name = currentAppName.replace('\\', '-');
            name = name.replace('/', '-');
    
            String path = currentAppName.replace('\\', '/');
            if (!path.startsWith("/"))
                path = "/" + path;
            if (!path.endsWith("/"))
                path = path + "/";

            if (!pathToWebInf.endsWith(ServletExec.FS))
                pathToWebInf = pathToWebInf + ServletExec.FS;
            // The app location is the folder itself, webAppsFolder + relative name, such as
            // .../webapps/<host>/a/b.
            String location = webAppsFolder + currentAppName;
    
            // Unlike configureImplicitWars this call passes no recorded timestamp; a name or path
            // already registered is reported instead of added.
            if (!applName.contains(name) &&
                !applPath.contains(path))
            {
                String naExtensionsStr =
                    (String)applProperties.get("application."+name+".naextensions");
                boolean naExtensions = false;
                if ((naExtensionsStr != null) && naExtensionsStr.equalsIgnoreCase("enabled"))
                {
                    naExtensions = true;
                }
                String fileCachingStr = (String)applProperties.get("application."+name+".filecaching");
                boolean fileCaching = true;
                if ((fileCachingStr != null) && fileCachingStr.equalsIgnoreCase("disabled"))
                {
                    fileCaching = false;                    
                }
                boolean serveStatic = true;
                if ( ServletExec.context.getServerType() == 0 || ServletExec.context.getServerType() == 2 ) {
                    String serveStaticStr = (String)applProperties.get("application."+name+".servestatic");
                    if ((serveStaticStr != null) && serveStaticStr.equalsIgnoreCase("disabled"))
                    {
                        serveStatic = false;
                    }
                }
                updateAppVectors(name, path, location, true, naExtensions, fileCaching, serveStatic);
            }
            else
            {
                Object[] args = {name, path};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage
                                    ("ERR_DUPLICATE_WEB_APP"), args));                
            }
            // Returning here means the subfolders of a found web app are never searched, so a
            // folder with its own WEB-INF nested inside another app's folder is not registered.
            return;
        }
        else if (!foundWebInf)
        {
            // no web app here: search the subfolders
            for (int i = 0; i < vecOfDirs.size(); i++)
            {
                // get current subdir in question
                String fullPathOfItem = ((File)vecOfDirs.elementAt(i)).getPath();
                // Each subfolder is searched with currentAppName extended by its name and then cut
                // back to the parent at the last ServletExec.FS, so the next sibling starts from
                // the same prefix. Example: in "a", subfolder "b" gives "a/b" for the call and "a"
                // again afterwards; at the top, "a" is searched and then cut back to "" because it
                // holds no separator.
                String item = fullPathOfItem.substring(fullPathOfItem.lastIndexOf(File.separator)+1);
                if (     currentAppName.equals("")              ||
                     currentAppName.endsWith(ServletExec.FS)      )
                    currentAppName = currentAppName + item;
                else
                    currentAppName = currentAppName + ServletExec.FS + item;
    
                // The folder to search is rebuilt from webAppsFolder and the relative name, which
                // is also passed on as the new currentAppName.
                configureImplicitOpenDirWebApps(new File(webAppsFolder + currentAppName), currentAppName, applProperties);
                int slashIndex = currentAppName.lastIndexOf(ServletExec.FS);
                if (slashIndex < 0)
                    currentAppName = "";
                else
                    currentAppName = currentAppName.substring(0, slashIndex);
            }
        }
        return;
    }

    /*
     * getApplicationInfo(String name) - returns the ApplicationInfo object
     * for a particular web application specified by name.
     */
    public ApplicationInfo getApplicationInfo(String name)
    {
        // Linear search of applications comparing names exactly, case included; returns the first
        // match, or null when none matches or an exception occurs.
        ApplicationInfo info = null;
        try
        {
            for (int i = 0; i < applications.size(); i++)
            {
                ApplicationInfo currentInfo = (ApplicationInfo) applications.elementAt(i);
                if (currentInfo.getName().equals(name))
                {
                    // we have found the correct appl.
                    info = currentInfo;
                    break;
                }
            }
        }
        catch (Exception e) { }

        return info;
    }

    /*
     * removeServlet(String servletName) is used to unregister a servlet
     * from the prefs and to remove it from the init order vector.
     */
    public void removeServlet(String servletName)
    {
	// A null name is ignored. Only the configuration and the startup entry go away; a loaded
	// instance in servlets is left for destroyServlet.
	if ( servletName == null )
            return;

        // remove from the servletsPrefs
        servletsPrefs.remove(servletName);

        // remove from initOrder vector (doesn't always exist in initOrder, but that's ok)
        removeFromInitOrder(servletName);
    }

    public JSServletConfig getServlet(String servletName)
    {
        JSServletConfig retval = null;
        // A null, empty or blank name gives null without a lookup; other names are looked up
        // exactly as given, untrimmed.
        if (servletName == null || servletName.trim().equals(""))
            return retval;

        retval = (JSServletConfig) servletsPrefs.get(servletName);
        return retval;
    }

    /*
     * removeFromInitOrder(servletName) removes a servlet from the list
     * of servlets loaded at startup.
     */
    public void removeFromInitOrder(String servletName)
    {
        // Each matching entry found while walking the list is removed with removeElement, which
        // takes out the first equal element of initOrder.
        Enumeration servlets = initOrder.elements();
        while (servlets.hasMoreElements())
        {
            String initServlet = (String) servlets.nextElement();
            if (initServlet.equals(servletName))
            {
                initOrder.removeElement(initServlet);
            }
        }
    }

    // access methods
    public String getRootFolder() { return rootFolder; }
    public String getServletsFolder() { return servletsFolder; }
    public void setServletsFolder(String servletsFolder) {
	this.servletsFolder = servletsFolder;
    }
    public void setRootFolder(String rootFolder) {
	this.rootFolder = rootFolder;
    }
    public void setUsername(String username) {
	this.username = username;
    }
    public void setPassword(String password) {
	this.password = password;
    }
    /**
     * The string form is converted by ServletExec.DecodeAllow before it is stored.
     */
    public void setAllow(String allow) {
	this.allow = ServletExec.DecodeAllow(allow);
    }
    public void setErrorPage(String errPage) {
	errorPage = errPage;
    }
    public void setContextSharing(boolean contextSharing) {
        this.contextSharing = contextSharing;
    }

    
    // See if urlString is a servlet alias
    // NOTE: this method needs to be synchronized if adding/removing aliases
    public boolean isServletAlias(int pb, String urlString)
    {
        // Decides whether a URL belongs to the servlet engine by checking, in order, the
        // application context paths, the prefix alias rules and, unless
        // ServletExec.useIISExtMapping is set, the suffix alias rules. An application match ends
        // the search: for server types 0 and 2, when pb is nonzero and the URL is neither served
        // statically by the engine nor an alias, the physical path is passed to the native library
        // and false is returned without looking at the alias rules.
        int size = 0;

        // Loop on applPath, see if this container has a matching app for this context
        size = applPath.size();
        for (int j=0; j<size; j++)
        {
            String path = (String)applPath.elementAt(j);
            // The trailing '/' is dropped, so path "/shop/" gives "/shop", and the app with path
            // "/" gives "", which every URL starts with.
            String contextPath = path.substring(0, path.length()-1);
            if (urlString.startsWith(contextPath))
            {
                // Need to deal with overlapping here.  For example, consider the context paths '/a' and '/aa'.
                // If urlString = '/aa' and we are processing the '/a' context, we need to check for this.
                // Hence the following code.
                int endAlias = contextPath.length();
                // Worked cases for contextPath "/a": "/a" matches at once; "/a/x", "/a?q=1" and
                // "/a;jsessionid=..." match through the separator test; "/aa" fails it, so the
                // loop moves on to the remaining paths.
                if (urlString.length() == endAlias)
                {
                    // urlString is exactly the context path
                    return true;
                }
            
                char c = urlString.charAt(endAlias);
                if (c == '/' || c == '?' || c == ';')
                {
                    // Without a parameter block there is no physical path to set
                    if (pb == 0)
                    {
                        return true;
                    }
                    else
                    {
                        String urlMinusContextPath = urlString.substring(contextPath.length());
                        ApplicationInfo applInfo = (ApplicationInfo)applications.elementAt(j);
    
                        // With servestatic on, the engine answers for everything under the context
                        // path, so true is returned without looking at aliases.
                        if (applInfo.getServeStatic())
                        {
                            return true;
                        }
                        
                        // Check for servlet alias
                        if (applInfo.isServletAlias(urlMinusContextPath))
                        {
                            return true;
                        }
    
                        // A directory request: check if it maps to a valid welcome file
                        if (urlMinusContextPath.endsWith("/"))
                        {
                            // For a directory URL the app's welcome file lookup gets the folder
                            // path; the location loses one trailing separator so that location +
                            // "/dir/" has no doubled separator. When no welcome file is found, or
                            // the welcome file's URI is a servlet alias, the engine handles the
                            // request; otherwise the welcome file name is appended so the physical
                            // path below points at the file.
                            String location = applInfo.getLocation();
                            if (location.endsWith("\\") || location.endsWith("/"))
                            {
                                location = location.substring(0, location.length()-1);
                            }
                            FileURIMapping fuMapping = applInfo.getWelcomeFile(location+urlMinusContextPath);
                            File f = fuMapping.getFile();
                            if (f == null)
                            {
                                return true;
                            }
                            
                            // Now urlMinusContextPath + FileURIMapping.getURI() is a welcome file
                            // If this is a servlet alias, return true                                    
                        
                            if (applInfo.isServletAlias(urlMinusContextPath + fuMapping.getUriPath()))
                            {
                                return true;
                            }
                            else
                            {
                                // This is a static welcome file, thus the physical path needs to include the welcome file
                                urlMinusContextPath += fuMapping.getUriPath();
                            }
                        }
                        
                        // Get the real path for urlMinusContextPath
                        String realPath = ((ServletContext)applInfo.getContext()).getRealPath(urlMinusContextPath);
    
                        // Only server types 0 and 2 have a native call for setting the physical
                        // path; they receive the real path of the URL within the app, and the
                        // method then returns false below. Every other type returns true here.
                        switch (ServletExec.context.getServerType())
                        {
                            case 0:
                            {
                                ISAPINativeLib.setPhysicalPath(pb, realPath);
                                break;
                            }                
                            case 2:
                            {
                                NSAPINativeLib.setPhysicalPath(pb, realPath);
                                break;
                            }
                            default:
                            {
                                return true;    // Where there is no setPhysicalPath, return true                                        
                            }                
                        }
                    }
                    // Reached only after the physical path was handed to a native library.
                    return false;
                }                
            }
        }

        // Look for straight prefix mapping (external servlet)
        // If a URL is an alias, we need to return true
        size = prefixAliases.size();
        // Same boundary rule as for context paths, applied to the prefix aliases, longest first:
        // "/servlet" matches "/servlet", "/servlet/Foo" and "/servlet?x" but not "/servlets".
        for (int j=0; j < size; j++)
        {
            String alias = (String)prefixAliases.elementAt(j);
            if (urlString.startsWith(alias))
            {
                // Need to deal with overlapping here.  For example, consider the context paths '/a' and '/aa'.
                // If urlString = '/aa' and we are processing the '/a' context, we need to check for this.
                // Hence the following code.
                int endAlias = alias.length();
                if (urlString.length() == endAlias)
                {
                    return true;
                }
            
                char c = urlString.charAt(endAlias);
                if (c == '/' || c == '?' || c == ';')
                {
                    return true;
                }
            }
        }        
        // With this flag set the suffix rules are not consulted, so a URL that matched nothing
        // above is not an alias.
        if ( ServletExec.useIISExtMapping )
            return false;

        // Look for only the extension as a match
        int endOfURL = urlString.indexOf('?');
        // The URL is cut at whichever comes first of '?' and ";jsessionid=". Example:
        // "/x/Page.JSP;jsessionid=7?a=1" becomes "/x/Page.JSP", then "/x/page.jsp" after
        // lower-casing, which matches the rule "*.jsp".
        int idpos = urlString.indexOf(";jsessionid=");
        if (idpos != -1 && (idpos < endOfURL || endOfURL == -1))
            endOfURL = idpos;
        if (endOfURL != -1)
            urlString = urlString.substring(0, endOfURL);

        // Look for servlets that use the extension mapping
        size = suffixAliases.size();
        urlString = urlString.toLowerCase();
        for (int j=0; j < size; j++)
        {
            // substring(1) drops the leading '*' of a rule like "*.jsp", leaving ".jsp"; both
            // sides are lower-cased, so the match ignores case. Rules are tried longest first.
            String alias = ((String)suffixAliases.elementAt(j)).substring(1).toLowerCase();
            if (urlString.endsWith(alias))
            {
                return true;
            }
        }            
        return false;
    }

    // Hands the request to the matching web application, if there is one
    public boolean processApplRequest( Request req, Response rsp, String uri )
	throws IOException, ServletException, Exception
    {
        // admin requests are not handled by web applications
        if (uri.startsWith("/servlet/admin"))
            return false;

        // getMatchingApplication picks the app with the longest matching path; false is returned
        // when no app path matches.
        ApplicationInfo applInfo = getMatchingApplication( uri );
	
        if (applInfo != null)
        {
            // The per-app counters are changed under the app's own lock object, and maxRequests
            // keeps the highest number of requests seen at once. The finally block lowers the
            // count again even when the app throws; the exception then reaches the caller, so true
            // is only returned after normal completion.
            synchronized( applInfo.CURRENT_REQUEST_SYNC_FLAG ) {
                applInfo.currentRequests++;
                if ( applInfo.currentRequests > applInfo.maxRequests )
                    applInfo.maxRequests = applInfo.currentRequests;
            }
            
            try {
                // Filtering is switched off, and the request and response are bound to the app and
                // its context path before the app processes the request.
                rsp.setAllowFilter( false );
                req.setContextPath(applInfo.getContextPath());
                req.setApplicationInfo(applInfo);
                rsp.setApplicationInfo(applInfo);
                applInfo.processApplRequest( req, rsp );
            } 
            finally 
            {
                synchronized( applInfo.CURRENT_REQUEST_SYNC_FLAG ) {
                    applInfo.currentRequests--;
                }
            }
            
            return true;
        }
        else
            return false;
    }

    /*
     * This method returns the ApplicationInfo object for the web app that 
     * handles the current request.  This determination is based on the URL prefix
     * and applPath values.
     * 
     * If multiple successful matches were possible, the app with the longest
     * path will be chosen.
     */
    public ApplicationInfo getMatchingApplication(String uri)
    {
        // Returns the first app whose path matches; since updateAppVectors keeps paths sorted
        // longest first, that is the longest match. A URI matches when it starts with the path,
        // equals the path without its trailing '/', or the app has path "/", which matches every
        // URI and, being shortest, is tried last. Example: with "/shop/" registered, "/shop" and
        // "/shop/cart" match but "/shopping" does not.
        int size = applPath.size();
        for (int j=0; j<size; j++)
        {
            String path = (String)applPath.elementAt(j);
            String contextPath = path.substring(0, path.length()-1);
            if (path.equals("/") || uri.startsWith(path) || uri.equals(contextPath))
            {
                return (ApplicationInfo)applications.elementAt(j);
            }
        }
        return null;
    }

    // Forward to the given or the virtual server's error page; false if none could be used
    public boolean ReturnErrorPage( String errPage, ServletRequest request,
                                    ServletResponse response )
    {
        RequestDispatcher rd = null;

        // The request attribute marks that an error page is already being forwarded to; a second
        // call for the same request, such as an error inside the error page, returns false at
        // once. The attribute is not removed afterwards.
        if (request.getAttribute("na.se.inerrorpage") != null)
            return false;

        request.setAttribute("na.se.inerrorpage", "true");

        // The page given by the caller is tried first and the host's errorPage second; each name
        // that yields no dispatcher is reported and the next is tried.
        if (errPage != null) {
            rd = context.getRequestDispatcher(errPage, request);
            if (rd == null) {
                Object[] args = {errPage};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_GET_ERR_PAGE"),
                        args ));
            }
        }
        if (rd == null && errorPage != null) {
            rd = context.getRequestDispatcher(errorPage, request);
            if (rd == null) {
                Object[] args = {errorPage};
                System.out.println(   MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_GET_VS_ERR_PAGE"),
                        args ));
            }
        }
        if (rd == null)
            return false;
        else {
            try {
                // The response is flushed after the forward, which needs it to be this engine's
                // Response; any exception, including a failed cast, gives false.
                rd.forward(request, response);
                ((Response)response).flush();
                return true;
            }
            catch (Exception e) { return false;  }
        }
    }


    // load servlets during server initialization
    public void LoadExternalServlets()
    {
        // Host-level startup servlets are loaded in initOrder order; a ServletException from one
        // is logged and the next is loaded. Then every web app loads its own, in applications
        // order, longest path first.
        for(int i = 0; i < initOrder.size(); i++)
        {
            String slName = (String) initOrder.elementAt(i);
            try
            {
                context.loadConfiguredServlet( slName );
            }
            catch ( UnavailableException ue ) {
                ServletExec.logException( ue );
            }
            catch ( ServletException e ) {
                ServletExec.logException( e );
            }
        }

        // Now load servlets for each application
        for (int i = 0; i < applications.size(); i++)
        {
            ApplicationInfo in = (ApplicationInfo)applications.elementAt(i);
            in.LoadExternalServlets();
        }
    }

    /**
     * Extracts the name-value pairs from the intialization arguments
     * given in the property "servlet.<name>.initArgs". The arguments
     * are comma separated and can be qouted with single quotes or
     * double quotes. Names are trimmed and leading spaces of values
     * are skipped.
     */
    public static void ExtractNameValuePairs(String initArgs,
                                             Vector names,
                                             Vector values,
                                             Vector ops)
    {
	// pos walks the string one pair at a time. Example: for a=1, b="x,y",c='z' the loop yields
	// names a, b and c, values "1", "x,y" and "z", and ops "", '"' and "'"; the quotes keep the
	// comma inside x,y from ending the value, and WriteServletsPrefs writes each op back around
	// its value.
	int pos = 0;					// index into input string

	while(pos < initArgs.length() )
	{
	    String name, value;
	    int equal;
	    
	    // The loop ends when no '=' is left, so text after the last pair that has no '=' is
	    // dropped; equal is 0 only when the whole string starts with '=', which also ends it.
	    if ((equal = initArgs.indexOf('=', pos)) == 0 ||
		equal == -1) {
		break;
	    }

            // Spaces around the name are trimmed; for the value only leading spaces, not tabs, are
            // skipped, so an unquoted value keeps any trailing spaces before its comma.
            name = initArgs.substring(pos, equal).trim();
	    String op = "";

	    // get the value string
	    value ="";

	    // skip leading spaces
	    pos = equal + 1;
	    while (pos < initArgs.length())
	    {
		if (initArgs.charAt(pos) != ' ')
		    break;
		else
		    pos++;
	    }
	    // An '=' at the end of the string gives an empty value.
	    if (pos == initArgs.length())
		;					// no more
	    else if (initArgs.charAt(pos) == '"') {
		// A quoted value runs to the next quote of the same kind with no escape handling; when
		// there is none, it takes the rest of the string. pos is left on the closing quote.
		op = "\"";
		int end = initArgs.indexOf('"', ++pos);
		if (end != -1)
		{
		    value = initArgs.substring(pos, end);
		    pos = end;
		}
		else
		{
		    value = initArgs.substring(pos, initArgs.length());
		    pos = initArgs.length();
		}
	    } else if (initArgs.charAt(pos) == '\'') {
		op = "'";
		int end = initArgs.indexOf('\'', ++pos);
		if (end != -1)
		{
		    value = initArgs.substring(pos, end);
		    pos = end;
		}
		else
		{
		    value = initArgs.substring(pos, initArgs.length());
		    pos = initArgs.length();
		}
	    } else {
		// An unquoted value runs to the next comma, or to the end when there is none.
		int end = initArgs.indexOf(',', pos);
		if (end != -1)
		{
		    value = initArgs.substring(pos, end);
		    pos = end;
		}
		else
		{
		    value = initArgs.substring(pos, initArgs.length());
		    pos = initArgs.length();
		}
	    }
	    
	    // names, values and ops grow together, one element each per pair, so the caller reads them
	    // by a shared index.
	    names.addElement(name);
	    values.addElement(value);
	    ops.addElement(op);

	    // read to comma
	    while (pos < initArgs.length())
	    {
		// Skips whatever follows the value up to the next comma, such as text after a closing
		// quote; pos++ then steps over that comma.
		if (initArgs.charAt(pos) != ',')
		    pos++;
		else
		    break;
	    }
	    pos++;					// skip the comma
	} // while
    } // ExtractNameValuePairs

    // Build the servlet configurations and the startup servlet list from servlets.properties
    private void UpdateServletsPrefs(Properties prop)
    {
        // write becomes true when a class name is rewritten below, and servlets.properties is then
        // saved once at the end.
        boolean write = false;

        // Set the init order
        String initServletsStr = (String)prop.get("servlets.startup");
        if (initServletsStr == null)
        {
            initServletsStr = new String("");
        }
        // The startup list is split on spaces and stored before the servlet keys are read, so
        // loadAtInit below can be derived from it; a name listed here but never defined still
        // stays in initOrder.
        StringTokenizer st = new StringTokenizer(initServletsStr, " ");
        while (st.hasMoreTokens())
        {
            initOrder.addElement(st.nextToken());
        }

        Enumeration enumeration = prop.keys();
        while (enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            String val = (String)prop.get(key);
            
            // Only servlet.<name>.code keys create a servlet; codebase and initArgs are looked up
            // through the name. Example: "servlet.rcounter.code" gives name "rcounter" (characters
            // 8 up to length - 5), and the value "rcounter.class" gives class name "rcounter".
            if (key.startsWith("servlet.") && key.endsWith(".code"))
            {
                String name = key.substring(8, key.length() - 5);
                String className = val;
                if ( className.endsWith( ".class" ) )
                    className = className.substring( 0, className.length() - 6 );

		// class names in older packages are moved to com.seldabex
		
                if ( className.startsWith( "seldabex." ) ) {
                    // A class name under one of the two prefixes checked here is moved under
                    // com.seldabex., keeping the rest of the name, and write is set so the new
                    // name is stored.
                    className = "com.seldabex." + className.substring( "seldabex.".length() );
                    write = true;
                }
                else if ( className.startsWith( "com.unify.ewave." ) ) {
                    className = "com.seldabex." + className.substring( "com.unify.ewave.".length() );
                    write = true;
                }

                // A missing codebase becomes the empty string, which WriteServletsPrefs treats as
                // no codebase and leaves out.
                String codeBase = (String)prop.get("servlet." + name + ".codebase");
                if (codeBase == null)
                {
                    codeBase = new String("");
                }

                // "yes" or "no" according to whether the name appears in servlets.startup.
                String loadAtInit = "no";
                if (initOrder.contains(name))
                {
                    loadAtInit = "yes";
                }

                Vector names = new Vector();
                Vector values = new Vector();
                Vector ops = new Vector();
                String initArgs = (String)prop.get("servlet." + name + ".initArgs");
                if(initArgs != null)
                    ExtractNameValuePairs(initArgs, names, values, ops);

                JSServletConfig config = new JSServletConfig(context, name, className, codeBase,
                                                             loadAtInit, names, values, ops);
                servletsPrefs.put(name, config);
            }
        }

	// write out the new servlets.properties information
        if ( write ) WriteServletsPrefs();
    }


    private void ReadServletsPrefs()
    {
        // servlets.properties is used when it can be read. Otherwise the entries of Servlets.pref
        // are converted and that file is deleted, or, when it is missing too, only the
        // JSP10Servlet is registered; in both cases servlets.properties is then written.
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"servlets.properties";
        Properties servlets = new Properties();
        if (ServletExec.ReadProperties(servlets, proppath))
        {
            UpdateServletsPrefs(servlets);
            return;
        }
        else
        {
            // Read in the Servlets.pref file if it exists
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"Servlets.pref";
            String pref = ServletExec.ReadFile(filepath);
            if (pref != null)
            {
                // The .pref file is split on '=', CR and LF, so each entry is a flat run of
                // tokens: name, class, codebase ("local" meaning none), a token that is read and
                // replaced, and the load-at-startup flag, where "yes" adds the name to initOrder.
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                while (st.hasMoreTokens())
                {
                    // Whenever the tokens end inside an entry the method returns at once; the file
                    // is then neither deleted nor converted into servlets.properties.
                    String name = st.nextToken();
                    if (!st.hasMoreTokens())
                        return;
                    String className = st.nextToken();
                    if ( className.endsWith( ".class" ) )
                        className = className.substring(0, className.length() - 6);
                    if (!st.hasMoreTokens())
                        return;
                    String codeBase = st.nextToken();
                    if (!st.hasMoreTokens())
                        return;
                    if (codeBase.equalsIgnoreCase("local"))
                        codeBase = new String("");
                    if (!st.hasMoreTokens())
                        return;
                    String loadAtInit = st.nextToken();
                    if (!st.hasMoreTokens())
                        return;
                    loadAtInit = st.nextToken();
                    if (loadAtInit.equalsIgnoreCase("yes"))
                        initOrder.addElement(name);

                    Vector names = new Vector();
                    Vector values = new Vector();
                    Vector ops = new Vector();
                    // A token after the flag, when present, is consumed; only when it is
                    // "arguments" are name and value tokens read in pairs until "endarguments".
                    // These arguments get empty ops, so they are written back unquoted.
                    if (st.hasMoreTokens() && st.nextToken().equalsIgnoreCase("arguments"))
                    {
                        while (st.hasMoreTokens())
                        {
                            String argName = st.nextToken();
                            if (argName.equalsIgnoreCase("endarguments"))
                                break;
                            names.addElement(argName);
                            values.addElement(st.nextToken());
                            ops.addElement("");
                        }
                    }
                    JSServletConfig config = new JSServletConfig(context, name, className,
                                                           codeBase, loadAtInit, names, values, ops);
                    servletsPrefs.put(name, config);
                }
                // delete the old Servlets.pref
                File f = new File(filepath);
                // The .pref file is deleted only after all its entries were read.
                f.delete();
            }
            else
            {
                // default configuration: the JSP10Servlet
                JSServletConfig config = new JSServletConfig(   context,
                                                                "JSP10Servlet",
                                                                "com.seldabex.servletexec.JSP10Servlet",
                                                                new String(""),
                                                                "no",
                                                                new Vector(),
                                                                new Vector(),
                                                                new Vector() );
                // Default configuration: JSP10Servlet with no codebase, not loaded at startup and
                // without init arguments.
                servletsPrefs.put("JSP10Servlet", config);
            }
            // write the new servlets.properties
            WriteServletsPrefs();
        }
    }

    public boolean WriteServletsPrefs()
    {
	try
	{
	    // The whole file is rewritten: the header, the startup list, then one block per configured
	    // servlet in Hashtable order. An existing file that is not writable is only reported, and
	    // true is returned.
	    String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"servlets.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

	    FileOutputStream outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);

            out.print(servletsHdr);

	    // write the servlets to be loaded during initialization
	    out.print("\n# servlets to be loaded at startup\n");
	    // Every startup name is followed by a space, so the line reads "servlets.startup= A B "
	    // and splits back into the same names.
	    out.print("servlets.startup= ");
            for (int x = 0; x < initOrder.size(); x++)
                out.print(String.valueOf(initOrder.elementAt(x))+" ");
	    out.print("\n");

	    Enumeration enumeration = servletsPrefs.keys();
	    while (enumeration.hasMoreElements())
	    {
		String name = (String)enumeration.nextElement();
		JSServletConfig config = (JSServletConfig)servletsPrefs.get(name);

		// code
		out.print("\n# " + name + " servlet\n");
		out.print("servlet." + name + ".code=" + config.getClassName() + "\n");
		// The codebase line is written only when non-empty, matching the empty default that
		// UpdateServletsPrefs assumes when it is absent.
		if ( config.cBase.length() > 0 ) {
		    // code base
		    out.print("servlet." + name + ".codebase=" + config.cBase + "\n");
		}

		// init parameters are the last preference item to write
		if (config.argNames.size() > 0)
		{
		    // Pairs are joined with commas and each value is wrapped in its op, so names a and b
		    // with values "1" and "x,y" and ops "" and '"' give initArgs=a=1,b="x,y", apart from
		    // what escapePropertyValue changes; ExtractNameValuePairs reads that back into the
		    // same three vectors.
		    out.print("servlet." + name + ".initArgs=");

		    for (int i = 0; i < config.argNames.size(); i++)
		    {
			if (i + 1 < config.argNames.size()) {
			    out.print(ServletExec.escapePropertyValue((String)config.argNames.elementAt(i)) + "="
				      + config.argOps.elementAt(i)
				      + ServletExec.escapePropertyValue((String)config.argValues.elementAt(i))
				      + config.argOps.elementAt(i) + ",");
			} else {
			    out.print(ServletExec.escapePropertyValue((String)config.argNames.elementAt(i)) + "="
				      + config.argOps.elementAt(i)
				      + ServletExec.escapePropertyValue((String)config.argValues.elementAt(i))
				      + config.argOps.elementAt(i) + "\n");
			}
		    }
		}
	    }

	    out.close();
	    outStream.close();
	    // false means the file was written; true, returned by the catch, means it was not.
	    return false;
	}
	catch( Exception e ) {
            ServletExec.logException( e );
            return true;
	}
    }

    private void ReadFiltersPrefs()
    {
        // mimeservlets.properties is loaded straight into servletFilters when it can be read.
        // Otherwise the mime=servlet pairs of Filters.pref are added and that file deleted, a last
        // mime type without servlet being dropped, and mimeservlets.properties is written even
        // when Filters.pref did not exist, then holding only the header.
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"mimeservlets.properties";
        if (ServletExec.ReadProperties(servletFilters, proppath))
        {
            return;
        }
        else
        {
            // Read in the Filter.pref file if it exists, delete after conversion
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"Filters.pref";
            String pref = ServletExec.ReadFile(filepath);
            if (pref != null)
            {
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                while (st.hasMoreTokens())
                {
                    String mimeType = st.nextToken();
                    if (!st.hasMoreTokens())
                        break;
                    String servletName = st.nextToken();
                    servletFilters.put(mimeType, servletName);
                }
                // delete the old Filters.pref
                File f = new File(filepath);
                f.delete();
            }
            // write the new mimeservlets.properties
            WriteFiltersPrefs();
        }
    }

    public boolean WriteFiltersPrefs()
    {
        try
        {
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"mimeservlets.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

            FileOutputStream outStream = new FileOutputStream(f);
            PrintStream out = new PrintStream(outStream);

            out.print(filterHdr);

            // One mime-type=servlet line per entry, in Hashtable order, with keys and values
            // written as stored.
            Enumeration enumeration = servletFilters.keys();
            while (enumeration.hasMoreElements())
            {
                String mimeType = (String)enumeration.nextElement();
                String servletName = (String)servletFilters.get(mimeType);
                out.print(mimeType + "=" + servletName + "\n");
            }

            out.close();
            outStream.close();
            return false;
        }
        catch( Exception e ) {
            ServletExec.logException( e );
            return true;
        }
    }

    // Sort the rules into prefix and suffix aliases, longest alias first
    private void UpdateAliasesPrefs(Properties servletAliases)
    {
        // Rules with an empty alias or empty servlet list are skipped. The servlet list is split
        // on commas and trimmed, and a '*' in front marks a suffix rule; everything else is a
        // prefix rule.
        Enumeration enumeration = servletAliases.keys();
        while (enumeration.hasMoreElements())
        {
            String alias = (String)enumeration.nextElement();
            String servletNames = (String)servletAliases.get(alias);
            if (alias.length() > 0 && servletNames.length() > 0)
            {
                StringTokenizer st = new StringTokenizer(servletNames, ",");
                Vector names = new Vector();
                while (st.hasMoreTokens())
                {
                    names.addElement(st.nextToken().trim());
                }
                if (alias.charAt(0) == '*')
                {
		    // overlap check
		    int size = suffixAliases.size();
		    int i;

		    // Sorted insert: the alias goes before the first stored alias that is strictly
		    // shorter. Example: with "/servlet/" and "/x" stored, "/abc" is compared with
		    // "/servlet/" (4 > 9 fails) and "/x" (4 > 2), and lands at index 1; an alias as long
		    // as a stored one goes after it. The servlet list is inserted at the same index to
		    // keep the two vectors aligned.
		    for ( i=0; i < size; i++ ) {
			String temp = ( String )suffixAliases.elementAt( i );
			if ( alias.length() > temp.length() ) {
			    suffixAliases.insertElementAt( alias, i );
			    suffixServlets.insertElementAt( names, i );
			    break;
			}
		    }

		    // i equals size only when no shorter alias was found, so the new alias is the shortest
		    // and is appended.
		    if ( i == size )
		    {
			suffixAliases.addElement(alias);
			suffixServlets.addElement(names);
		    }
		}
                else
                {
		    // overlap check
		    int size = prefixAliases.size();
		    int i;

		    for ( i=0; i < size; i++ ) {
			String temp = ( String )prefixAliases.elementAt( i );
			if ( alias.length() > temp.length() ) {
			    prefixAliases.insertElementAt( alias, i );
			    prefixServlets.insertElementAt( names, i );
			    break;
			}
		    }
		    
		    if ( i == size )
		    {
			prefixAliases.addElement(alias);
			prefixServlets.addElement(names);
		    }
		}
            }
        }
        return;
    }


    private void ReadAliasesPrefs()
    {
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"rules.properties";
        Properties servletAliases = new Properties();
        // rules.properties, when readable, is sorted into the alias vectors. Otherwise the rules
        // of Aliases.pref are appended in file order without the length sort, or the single rule
        // *.jsp=JSP10Servlet is used when that file does not exist, and rules.properties is
        // written from the result.
        if (ServletExec.ReadProperties(servletAliases, proppath))
        {
            UpdateAliasesPrefs(servletAliases);
            return;
        }
        else
        {
            // Read in the Aliases.pref file if it exists, delete after conversion
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"Aliases.pref";
            String pref = ServletExec.ReadFile(filepath);
            if (pref != null)
            {
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                while (st.hasMoreTokens())
                {
                    String alias = st.nextToken();
                    // An alias with no servlet token ends the conversion at once, leaving
                    // Aliases.pref in place and rules.properties unwritten.
                    if (!st.hasMoreTokens())
                        return;
                    String servletNames = st.nextToken();
                    Vector names = new Vector();
                    StringTokenizer stnames = new StringTokenizer(servletNames, ",");
                    while (stnames.hasMoreTokens())
                    {
                        names.addElement(stnames.nextToken().trim());
                    }
                    if (alias.charAt(0) == '*')
                    {
                        suffixAliases.addElement(alias);
                        suffixServlets.addElement(names);
                    }
                    else
                    {
                        prefixAliases.addElement(alias);
                        prefixServlets.addElement(names);
                    }
                }
                // delete the old Aliases.pref
                File f = new File(filepath);
                f.delete();
            }
            else
            {
                // default rule: jsps are handled by the JSP10Servlet
                Vector jsp = new Vector();
                jsp.addElement("JSP10Servlet");
                suffixAliases.addElement("*.jsp");
                suffixServlets.addElement(jsp);
            }
            // write the new rules.properties
            WriteAliasesPrefs();
        }
        return;
    }

    public boolean WriteAliasesPrefs()
    {
        try
        {
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"rules.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

            FileOutputStream outStream = new FileOutputStream(f);
            PrintStream out = new PrintStream(outStream);

            out.print(aliasHdr);

            // Prefix rules are written before suffix rules, each in stored order, with the servlet
            // names joined by commas; reading the file back sorts them again by length. A rule
            // with no names would be written as alias= and skipped when read.
            int size = prefixAliases.size();
            for (int j=0; j < size; j++)
            {
                String alias = (String)prefixAliases.elementAt(j);
                Vector names = (Vector)prefixServlets.elementAt(j);
                out.print(alias + "=");
                if (names.size() > 0)
                {
                    for (int i = 0; i < names.size(); i++)
                    {
                        out.print(names.elementAt(i));
                        if ((i + 1) < names.size())
                            out.print(",");
                    }
                }
                out.print("\n");
            }
            size = suffixAliases.size();
            for (int j=0; j < size; j++)
            {
                String alias = (String)suffixAliases.elementAt(j);
                Vector names = (Vector)suffixServlets.elementAt(j);
                out.print(alias + "=");
                if (names.size() > 0)
                {
                    for (int i = 0; i < names.size(); i++)
                    {
                        out.print(names.elementAt(i));
                        if ((i + 1) < names.size())
                            out.print(",");
                    }
                }
                out.print("\n");
            }
            out.close();
            outStream.close();
            // Only FileNotFoundException and IOException are caught here and lead to the true
            // result below; other exceptions reach the caller.
            return false;
        }
        catch( FileNotFoundException e ) {
            ServletExec.logException( e );
        }
        catch( IOException e ) {
            ServletExec.logException( e );
        }

        return true;
    }

    private void UpdateLoggingPrefs(Properties prop)
    {
        // Keys are matched ignoring case and unknown keys are ignored. servlet.log.enabled is on
        // only for "true". The rollover value is given in units of 1024 bytes, so 512 becomes
        // 524288. A value that is not an integer is logged and the previous setting kept.
        Enumeration enumeration = prop.keys();
        while (enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            String val = (String)prop.get(key);
            
            if (key.equalsIgnoreCase("servlet.log.enabled"))
            {
                if (val.equalsIgnoreCase("true"))
                    logger.slogEnabled = true;
                else
                    logger.slogEnabled = false;
            }
            else if (key.equalsIgnoreCase("servlet.log.buffer"))
            {
                try
                {
                    logger.slogBufferLimit = Integer.parseInt(val);
                }
                catch (NumberFormatException e)
                {
                    ServletExec.logException(e);
                }
            }
            else if (key.equalsIgnoreCase("servlet.log.rollover"))
            {
                try
                {
                    logger.slogRolloverLimit = Integer.parseInt(val) * 1024;
                }
                catch (NumberFormatException e)
                {
                    ServletExec.logException(e);
                }
            }
        }
    }

    private void ReadLoggingPrefs()
    {
        // logging.properties, when readable, is applied to the logger. Otherwise the slogenabled,
        // slogbuf and slogroll entries of Logging.pref are applied in the same way, that file is
        // deleted, and logging.properties is written from the logger's current values; a key
        // without a value ends the method before the delete and the write.
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"logging.properties";
        Properties logging = new Properties();
        if (ServletExec.ReadProperties(logging, proppath))
        {
            UpdateLoggingPrefs(logging);
            return;
        }
        else
        {
            // Read in the Logging.pref file if it exists, delete after conversion
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"Logging.pref";
            String pref = ServletExec.ReadFile(filepath);
            if (pref != null)
            {
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                while (st.hasMoreTokens())
                {
                    String key = st.nextToken();
                    if (!st.hasMoreTokens())
                        return;
                    String val = st.nextToken();
                    
                    if (key.equalsIgnoreCase("slogenabled"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            logger.slogEnabled = true;
                        else
                            logger.slogEnabled = false;
                    }
                    else if (key.equalsIgnoreCase("slogbuf"))
                    {
                        try
                        {
                            logger.slogBufferLimit = Integer.parseInt(val);
                        }
                        catch (NumberFormatException e)
                        {
                            ServletExec.logException(e);
                        }
                    }
                    else if (key.equalsIgnoreCase("slogroll"))
                    {
                        try
                        {
                            logger.slogRolloverLimit = Integer.parseInt(val) * 1024;
                        }
                        catch (NumberFormatException e)
                        {
                            ServletExec.logException(e);
                        }
                    }
                }
                // delete the old Logging.pref
                File f = new File(filepath);
                f.delete();
            }
            // write the new logging.properties
            WriteLoggingPrefs();
        }
    }

    public boolean WriteLoggingPrefs()
    {
	try
	{
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"logging.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

	    FileOutputStream outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);
            
            out.print(loggerHdr);
            // The values are the logger's current settings; the rollover limit is divided by 1024
            // with integer division, so 524288 is written as 512 and any remainder below 1024
            // bytes is lost.
            out.print("servlet.log.enabled=" + logger.slogEnabled + "\n");
            out.print("servlet.log.buffer=" + logger.slogBufferLimit + "\n");
            out.print("servlet.log.rollover=" + (logger.slogRolloverLimit/1024) + "\n");

            out.close();
            outStream.close();
            return false;
	}
	catch( Exception e ) {
            ServletExec.logException( e );
            return true;
	}
    }

    private void UpdateSecurityPrefs(Properties prop)
    {
        // Keys are matched ignoring case, unknown ones ignored, and each flag is true only for the
        // value "true". security.directories adds every comma-separated entry to both lists, while
        // the .read and .write keys add to one list; entries are appended untrimmed, so a list can
        // hold duplicates when several keys name the same directory.
        Enumeration enumeration = prop.keys();
        while (enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            String val = (String)prop.get(key);

            if (key.equalsIgnoreCase("security.networking.listen"))
            {
                if (val.equalsIgnoreCase("true"))
                    networkingListen = true;
                else
                    networkingListen = false;
            }
            else if (key.equalsIgnoreCase("security.networking.connect"))
            {
                if (val.equalsIgnoreCase("true"))
                    networkingConnect = true;
                else
                    networkingConnect = false;
            }
            else if (key.equalsIgnoreCase("security.execute"))
            {
                if (val.equalsIgnoreCase("true"))
                    execute = true;
                else
                    execute = false;
            }
            else if (key.equalsIgnoreCase("security.link"))
            {
                if (val.equalsIgnoreCase("true"))
                    link = true;
                else
                    link = false;
            }
            else if (key.equalsIgnoreCase("security.properties.read"))
            {
                if (val.equalsIgnoreCase("true"))
                    propertiesRead = true;
                else
                    propertiesRead = false;
            }
            else if (key.equalsIgnoreCase("security.properties.write"))
            {
                if (val.equalsIgnoreCase("true"))
                    propertiesWrite = true;
                else
                    propertiesWrite = false;
            }
            else if (key.equalsIgnoreCase("security.classloader"))
            {
                if (val.equalsIgnoreCase("true"))
                    classloader = true;
                else
                    classloader = false;
            }
            else if (key.equalsIgnoreCase("security.setfactory"))
            {
                if (val.equalsIgnoreCase("true"))
                    setFactory = true;
                else
                    setFactory = false;
            }
            else if (key.equalsIgnoreCase("security.printjobaccess"))
            {
                if (val.equalsIgnoreCase("true"))
                    printJobAccess = true;
                else
                    printJobAccess = false;
            }
            else if (key.equalsIgnoreCase("security.clipboardaccess"))
            {
                if (val.equalsIgnoreCase("true"))
                    clipboardAccess = true;
                else
                    clipboardAccess = false;
            }
            else if (key.equalsIgnoreCase("security.directories"))
            {
                StringTokenizer dirs = new StringTokenizer(val, ",");
                while (dirs.hasMoreTokens())
                {
                    String dir = dirs.nextToken();
                    readDirs.addElement(dir);
                    writeDirs.addElement(dir);
                }
            }
            else if (key.equalsIgnoreCase("security.directories.read"))
            {
                StringTokenizer dirs = new StringTokenizer(val, ",");
                while (dirs.hasMoreTokens())
                {
                    readDirs.addElement(dirs.nextToken());
                }
            }
            else if (key.equalsIgnoreCase("security.directories.write"))
            {
                StringTokenizer dirs = new StringTokenizer(val, ",");
                while (dirs.hasMoreTokens())
                {
                    writeDirs.addElement(dirs.nextToken());
                }
            }
        }
    }

    private void ReadSecurityPrefs()
    {
        // security.properties, when readable, is applied through UpdateSecurityPrefs. Otherwise
        // Security.pref is converted and deleted, or, without it, every flag is set true and both
        // directory lists get the "ALL" message text; in both cases security.properties is then
        // written. A key without a value ends the conversion before the delete and the write.
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"security.properties";
        Properties security = new Properties();
        if (ServletExec.ReadProperties(security, proppath))
        {
            UpdateSecurityPrefs(security);
            return;
        }
        else
        {   
            // Read in the Security.pref file if it exists, update and delete after conversion
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"Security.pref";
            String pref = ServletExec.ReadFile(filepath);
            if (pref != null)
            {
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                while (st.hasMoreTokens())
                {
                    String key = st.nextToken();
                    if (!st.hasMoreTokens())
                        return;
                    String val = st.nextToken();
                    
                    // The "networking" and "properties" keys set both the listen and connect, or
                    // read and write, flags at once; the narrower keys set one flag. Nothing here
                    // sets setFactory, printJobAccess or clipboardAccess, so they keep their
                    // current values.
                    if (key.equalsIgnoreCase("networking"))
                    {
                        if (val.equalsIgnoreCase("true"))
                        {
                            networkingListen = true;
                            networkingConnect = true;
                        }
                        else
                        {
                            networkingListen = false;
                            networkingConnect = false;
                        }
                    }
                    else if (key.equalsIgnoreCase("networkingListen"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            networkingListen = true;
                        else
                            networkingListen = false;
                    }
                    else if (key.equalsIgnoreCase("networkingConnect"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            networkingConnect = true;
                        else
                            networkingConnect = false;
                    }
                    else if (key.equalsIgnoreCase("execute"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            execute = true;
                        else
                            execute = false;
                    }
                    else if (key.equalsIgnoreCase("link"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            link = true;
                        else
                            link = false;
                    }
                    else if (key.equalsIgnoreCase("properties"))
                    {
                        if (val.equalsIgnoreCase("true"))
                        {
                            propertiesRead = true;
                            propertiesWrite = true;
                        }
                        else
                        {
                            propertiesRead = false;
                            propertiesWrite = false;
                        }
                    }
                    else if (key.equalsIgnoreCase("propertiesRead"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            propertiesRead = true;
                        else
                            propertiesRead = false;
                    }
                    else if (key.equalsIgnoreCase("propertiesWrite"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            propertiesWrite = true;
                        else
                            propertiesWrite = false;
                    }
                    else if (key.equalsIgnoreCase("classloader"))
                    {
                        if (val.equalsIgnoreCase("true"))
                            classloader = true;
                        else
                            classloader = false;
                    }
                    else if (key.equalsIgnoreCase("dirs"))
                    {
                        StringTokenizer dirs = new StringTokenizer(val, ",");
                        while (dirs.hasMoreTokens())
                        {
                            String dir = dirs.nextToken();
                            readDirs.addElement(dir);
                            writeDirs.addElement(dir);
                        }
                    }
                }
                // delete the old Security.pref
                File f = new File(filepath);
                f.delete();
            }
            else
            {
                // defaults: everything is allowed
                networkingListen = true;
                networkingConnect = true;
                execute = true;
                link = true;
                propertiesRead = true;
                propertiesWrite = true;
                classloader = true;
                setFactory = true;
                printJobAccess = true;
                clipboardAccess = true;
                // The directory lists hold the text of the message "ALL", so the stored entry is
                // whatever that message returns.
                readDirs.addElement(StatusMsg.getMessage("ALL"));
                writeDirs.addElement(StatusMsg.getMessage("ALL"));
            }
            // Write the new security.properties
            WriteSecurityPrefs();
        }
    }

    public boolean WriteSecurityPrefs()
    {
	try
	{
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"security.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

	    FileOutputStream outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);
            
            out.print(securityHdr);
            // Every flag and both directory lists are written each time, so the file lists every
            // key the reader understands except the combined security.directories key.
            out.print("security.networking.listen=" + networkingListen + "\n");
            out.print("security.networking.connect=" + networkingConnect + "\n");
            out.print("security.execute=" + execute + "\n");
            out.print("security.link=" + link + "\n");
            out.print("security.properties.read=" + propertiesRead + "\n");
            out.print("security.properties.write=" + propertiesWrite + "\n");
            out.print("security.classloader=" + classloader + "\n");
            out.print("security.setfactory=" + setFactory + "\n");
            out.print("security.printjobaccess=" + printJobAccess + "\n");
            out.print("security.clipboardaccess=" + clipboardAccess + "\n");
            out.print("security.directories.read=");
            for (int i = 0; i < readDirs.size(); i++)
            {
                // On Windows each backslash is written twice because Properties loading treats a
                // backslash as an escape: C:\data is written as C:\\data and read back as C:\data.
                // Other systems write the directory unchanged. Entries are separated by commas
                // with none after the last.
                if (ServletExec.OS.startsWith("Windows"))
                {
                    String dir = (String)readDirs.elementAt(i);
                    for (int j = 0; j < dir.length(); j++)
                    {
                        out.print(dir.charAt(j));
                        if (dir.charAt(j) == '\\')
                        {
                            out.print('\\');
                        }
                    }
                }
                else
                {
                    out.print(readDirs.elementAt(i));
                }
                if ((i + 1) != readDirs.size())
                    out.print(",");
            }
            out.print("\n");
            out.print("security.directories.write=");
            for (int i = 0; i < writeDirs.size(); i++)
            {
                if (ServletExec.OS.startsWith("Windows"))
                {
                    String dir = (String)writeDirs.elementAt(i);
                    for (int j = 0; j < dir.length(); j++)
                    {
                        out.print(dir.charAt(j));
                        if (dir.charAt(j) == '\\')
                        {
                            out.print('\\');
                        }
                    }
                }
                else
                {
                    out.print(writeDirs.elementAt(i));
                }
                if ((i + 1) != writeDirs.size())
                    out.print(",");
            }
            out.print("\n");

            out.close();
            outStream.close();
            return false;
	}
	catch( Exception e ) {
            ServletExec.logException( e );
            return true;
	}
    }

    private void updateAppVectors(String name, String path, String location, boolean isImplicitWebApp,
                                  boolean naExtensions, boolean fileCaching, boolean serveStatic)
    {
        // Used for open-folder apps, which have no recorded timestamp.
        updateAppVectors( name, path, location, isImplicitWebApp, naExtensions,
                fileCaching, serveStatic, null );
    }

    private void updateAppVectors(   String name,
                                     String path,
                                     String location,
                                     boolean isImplicitWebApp,
                                     boolean naExtensions,
                                     boolean fileCaching,
                                     boolean serveStatic,
                                     Long recordedTimestamp )
    {
        // The ApplicationInfo is built before any vector changes, so when its constructor throws,
        // the error is logged and none of the four parallel vectors gets an entry.
        int size = applPath.size();
        // keep the apps sorted by path length, longest first
        int k = 0;
        ApplicationInfo applInfo = null;
        try
        {
            applInfo = new ApplicationInfo( this, name, path, location, naExtensions, fileCaching,
                    serveStatic, isImplicitWebApp, recordedTimestamp );
        }
        catch ( Exception e )
        {
            ServletExec.logException( e );
            return;
        }
        // The new app goes before the first stored path that is strictly shorter, keeping paths
        // longest first. Example: with "/shop/cart/", "/a/" and "/" stored, "/shop/" (length 6)
        // fails against length 11 and succeeds against length 3, so it is inserted at index 1 in
        // all four vectors. Equal lengths keep arrival order; k == size means every stored path is
        // as long or longer, and the app is appended.
        while (k < size)
        {
            String temp = (String)applPath.elementAt(k);
            if (path.length() > temp.length())
            {
                applName.insertElementAt(name, k);
                applPath.insertElementAt(path, k);
                applLocation.insertElementAt(location, k);
                applications.insertElementAt(applInfo, k);
                break;
            }
            else
            {
                k++;
            }
        }
        if ( k == size )
        {
            applName.addElement(name);
            applPath.addElement(path);
            applLocation.addElement(location);
            applications.addElement(applInfo);
        }
    }

    private void UpdateApplicationPrefs(Properties prop)
    {
        Enumeration enumeration = prop.keys();
        while (enumeration.hasMoreElements())
        {
            String key = (String)enumeration.nextElement();
            
            // Each application.<name>.path key defines one configured app; the name lies between
            // the 12-character "application." prefix and ".path", so application.shop.path gives
            // "shop". A missing trailing '/' is added to the path, and the other settings default
            // as for implicit apps.
            if (key.startsWith("application.") && key.endsWith(".path"))
            {
                String name = key.substring(12, key.length() - 5);
                String path = (String)prop.get(key);
                if (!path.endsWith("/"))
                    path = path + "/";
		String naExtensionsStr =
		    (String)prop.get("application."+name+".naextensions");

		boolean naExtensions = false;
		if ((naExtensionsStr != null) &&
		    naExtensionsStr.equalsIgnoreCase("enabled"))
		{
		    naExtensions = true;
		}


		String fileCachingStr = (String)prop.get("application."+name+".filecaching");

		boolean fileCaching = true;
		if ((fileCachingStr != null) && fileCachingStr.equalsIgnoreCase("disabled"))
		{
		    fileCaching = false;
		}

		boolean serveStatic = true;
		if ( ServletExec.context.getServerType() == 0 || ServletExec.context.getServerType() == 2 ) {
		    String serveStaticStr =
			(String)prop.get("application."+name+".servestatic");
		    if ((serveStaticStr != null) &&
			serveStaticStr.equalsIgnoreCase("disabled"))
		    {
			serveStatic = false;
		    }
		}

                String location = (String)prop.get("application." + name + ".location");
                // A configured app without a location is reported and the method returns, so apps
                // whose keys come later in the enumeration are not configured either.
                if (location == null)
                {
                    Object[] args = {name};
                    System.out.println( 
                        MessageFormat.format( ErrorMsg.getMessage("ERR_NO_LOCATION"),
                                              args ) );
                    return;
                }
                Long recordedTimestamp = null;
                String timestampStr = (String)prop.get("application." + name + ".timestamp");
                // A timestamp is used only when the location ends in .war, ignoring case; a value
                // that is not a number is logged and treated as absent.
                if ( ( timestampStr != null ) && ( location.toLowerCase().endsWith( ".war" ) ) )
                {
                    try{  recordedTimestamp = Long.valueOf( timestampStr );  }
                    catch ( NumberFormatException e ) { ServletExec.logException( e );  }
                }
                // Registered as not implicit, so WriteApplicationPrefs writes its path and
                // location back.
                updateAppVectors(name, path, location, false, naExtensions, fileCaching, serveStatic, recordedTimestamp);
            }
        }
    }

    public Properties ReadApplicationPrefs()
    {
         // Reads the file and registers the apps it configures.
         return ReadApplicationPrefs( true );
    }
    
    public Properties ReadApplicationPrefs( boolean update )
    {
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"application.properties";
        Properties application = new Properties();
        // The Properties are returned even when reading fails; with update false the file is only
        // read and no app is registered.
        boolean readSuccess = ServletExec.ReadProperties(application, proppath);

        if ( update && readSuccess )
        {
            UpdateApplicationPrefs(application);
        }
        return application;
    }

    public boolean WriteApplicationPrefs()
    {
	try
	{
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"application.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage( "ERR_NEED_WRITE_ACCESS" ),
                        args ));
                return true;
            }


	    FileOutputStream outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);

            // The header with the servestatic line is used for server types 0 and 2, the same
            // types for which servestatic is written per app below.
            if ( ServletExec.context.getServerType() == 0 || ServletExec.context.getServerType() == 2 ) {
                out.print(applHdrInProcess);
            }
            else {
                out.print(applHdr);
            }
            // Apps are written in applName order, longest path first. Configured apps get path and
            // location lines; implicit apps get only comment lines, because the constructor
            // derives their path and location from the webapps folder on each start. naextensions
            // and filecaching are always written, servestatic only for types 0 and 2, and the
            // timestamp only for apps from a war file that have one.
            for (int i = 0; i < applName.size(); i++)
            {
                // The ApplicationInfo is fetched by name through AdminServlet.getApplInfo rather
                // than read from the applications vector at the same index.
                ApplicationInfo info = AdminServlet.getApplInfo( this, (String)applName.elementAt( i ) );
                // implicitly defined web apps get no path and location entries
                if (!info.isImplicitWebApp())
                {
                    out.print("# Settings for the configured web app "+applName.elementAt(i)+".\n");
                    out.print("application." + applName.elementAt(i) + ".path=" + applPath.elementAt(i) 
                             + "\n");
                    out.print("application." + applName.elementAt(i) + ".location=");
                    // Same backslash doubling as in WriteSecurityPrefs, so a Windows location
                    // survives Properties loading.
                    if (ServletExec.OS.startsWith("Windows"))
                    {
                        String location = (String)applLocation.elementAt(i);
                        for (int j = 0; j < location.length(); j++)
                        {
                            out.print(location.charAt(j));
                            if (location.charAt(j) == '\\')
                            {
                                out.print('\\');
                            }
                        }
                    }
                    else
                    {
                        out.print(applLocation.elementAt(i));
                    }
                    out.print("\n");
                }
                else if (info.isImplicitWebApp())
                {
                    out.print("# Settings for the implicit web app "+applName.elementAt(i)+".\n");
                    out.print("# NOTE: implicit web apps have hardcoded values for path and location.\n");
                }
                if (info.getNaExtensionsEnabled())
                {
                    out.print("application." + applName.elementAt(i) + ".naextensions=enabled\n");
                }
                else
                {
                    out.print("application." + applName.elementAt(i) + ".naextensions=disabled\n");
                }

                if (info.isCacheEnabled())
                {
                    out.print("application." + applName.elementAt(i) + ".filecaching=enabled\n");
                }
                else
                {
                    out.print("application." + applName.elementAt(i) + ".filecaching=disabled\n");
                }
                if ( ServletExec.context.getServerType() == 0 || ServletExec.context.getServerType() == 2 )
                {
                    if (info.getServeStatic())
                    {
                        out.print("application." + applName.elementAt(i) + ".servestatic=enabled\n");
                    }
                    else
                    {
                        out.print("application." + applName.elementAt(i) + ".servestatic=disabled\n");
                    }
                }
                if ( info.isFromWarFile() && info.getTimestamp() != null )
                {
                    out.print("application." + applName.elementAt(i) + ".timestamp=" + info.getTimestamp().longValue() + '\n');
                }
                out.print("\n");
            }
            out.close();
            outStream.close();
            return false;
	}
	catch( Exception e ) {
            ServletExec.logException( e );
            return true;
	}
    }

    private void ReadGroupPrefs()
    {
        // Only keys ending in ".users" are used: the line admins.users=u1,u2 gives the group
        // "admins" whose Hashtable has the keys "u1" and "u2", each with an empty value. Names are
        // split on commas and spaces. A missing or unreadable file leaves groups empty.
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"group.properties";
        Properties prop = new Properties();
        if (ServletExec.ReadProperties(prop, proppath))
        {
            Enumeration enumeration = prop.keys();
            while (enumeration.hasMoreElements())
            {
                String key = (String)enumeration.nextElement();
                if (key.endsWith(".users"))
                {
                    String groupname = key.substring(0, key.length() - 6);
                    String val = (String)prop.get(key);
                    Hashtable groupUsers = new Hashtable();
                    StringTokenizer st = new StringTokenizer(val, ", ");
                    while (st.hasMoreTokens())
                    {
                        String item = st.nextToken();
                        groupUsers.put(item, "");
                    }
                    groups.put(groupname, groupUsers);
                }
            }
        }
        return;
    }

    public boolean WriteGroupPrefs()
    {
	try
	{
            // Each group is written as <group>.users= followed by its user set turned into text by
            // AdminServlet.HashtableToString.
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"group.properties";
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

	    FileOutputStream outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);

            out.print(groupsHdr);

            Enumeration enumeration = groups.keys();
            while (enumeration.hasMoreElements())
            {
                String groupname = (String)enumeration.nextElement();
                Hashtable users = (Hashtable)groups.get(groupname); 
                String usersStr = AdminServlet.HashtableToString(users);
                out.print(groupname + ".users=" + usersStr + "\n");
            }

            out.close();
            outStream.close();
            return false;
	}
	catch( FileNotFoundException e ) {
            ServletExec.logException( e );
        }
        catch( IOException e ) {
            ServletExec.logException( e );
        }

        return true;
    }

    private void ReadResourcePrefs()
    {
        String proppath = ServletExec.prefFolder+serverHost+ServletExec.FS+"resource.properties";
        Properties prop = new Properties();
        if (ServletExec.ReadProperties(prop, proppath))
        {
            Enumeration enumeration = prop.keys();
            while (enumeration.hasMoreElements())
            {
                String key = (String)enumeration.nextElement();
                // A resource named by a key ending in ".users" or ".groups" is a URL resource when
                // it starts with '/', otherwise a servlet name. Example: /secure.users=u1,u2 adds
                // "/secure" to urlResources once and appends the set {u1, u2} to urlResourceUsers;
                // ctl.groups=g1 maps the servlet "ctl" to {g1} in servletResourceGroups.
                if (key.endsWith(".users"))
                {
                    String resname = key.substring(0, key.length() - 6);
                    String val = (String)prop.get(key);
                    Hashtable resUsers = new Hashtable();
                    StringTokenizer st = new StringTokenizer(val, ", ");
                    while (st.hasMoreTokens())
                    {
                        String item = st.nextToken();
                        resUsers.put(item, "");
                    }
                    if (resname.charAt(0) == '/')
                    {
                        if (!urlResources.contains(resname))
                        {
                            urlResources.addElement(resname);
                        }
                        urlResourceUsers.addElement(resUsers);
                    }
                    else
                    {
                        servletResourceUsers.put(resname, resUsers); 
                    }
                }
                else if (key.endsWith(".groups"))
                {
                    String resname = key.substring(0, key.length() - 7);
                    String val = (String)prop.get(key);
                    Hashtable resGroups = new Hashtable();
                    StringTokenizer st = new StringTokenizer(val, ", ");
                    while (st.hasMoreTokens())
                    {
                        String item = st.nextToken();
                        resGroups.put(item, "");
                    }
                    if (resname.charAt(0) == '/')
                    {
                        if (!urlResources.contains(resname))
                        {
                            urlResources.addElement(resname);
                        }
                        urlResourceGroups.addElement(resGroups);
                    }
                    else
                    {
                        servletResourceGroups.put(resname, resGroups); 
                    }                
                }
            }
            // Native resource security is switched on when this host has any URL resource or any
            // servlet with groups; servlet resources with only users do not count.
            if (urlResources.size() > 0 || servletResourceGroups.size() > 0)
            {
                ISAPINativeLib.enableIISSecurity();
            }        
        }
        return;
    }

    public boolean WriteResourcePrefs()
    {
	try
	{
            // URL resources are written from the three parallel vectors by index, then servlet
            // resources, whose users are looked up under the same name as their groups.
            String filepath = ServletExec.prefFolder+serverHost+ServletExec.FS+"resource.properties";           
            File f = new File(filepath);

            // make sure we have write permissions
            if ( f.exists() && !f.canWrite() )
            {
                Object[] args = {filepath};
                System.out.println(    MessageFormat.format
                    (   ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),
                        args ));
                return true;
            }

	    FileOutputStream outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);

            out.print(resHdr);

            for (int i = 0; i < urlResources.size(); i++)
            {
                String resource = (String)urlResources.elementAt(i);
                Hashtable groups = (Hashtable)urlResourceGroups.elementAt(i);
                String groupsStr = AdminServlet.HashtableToString(groups);
                Hashtable users = (Hashtable)urlResourceUsers.elementAt(i);
                String usersStr = AdminServlet.HashtableToString(users);
                out.print(resource + ".groups=" + groupsStr + "\n");
                out.print(resource + ".users=" + usersStr + "\n");
            }
            Enumeration enumeration = servletResourceGroups.keys();
            while (enumeration.hasMoreElements())
            {
                String resource = (String)enumeration.nextElement();
                Hashtable groups = (Hashtable)servletResourceGroups.get(resource);
                String groupsStr = AdminServlet.HashtableToString(groups);
                Hashtable users = (Hashtable)servletResourceUsers.get(resource);
                String usersStr = AdminServlet.HashtableToString(users);
                out.print(resource + ".groups=" + groupsStr + "\n");
                out.print(resource + ".users=" + usersStr + "\n");
            }
            out.close();
            outStream.close();
            
            // enable IIS security if any host has resource allocations
            Enumeration servers = ServletExec.serverHosts.keys();
            // After the file is written, every virtual server in ServletExec.serverHosts is
            // checked: native resource security is enabled when any of them has a URL resource or
            // a servlet group entry, and disabled otherwise.
            boolean enable = false;
            while (servers != null && servers.hasMoreElements())
            {
                String host = (String)servers.nextElement();
                ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get(host);
                if (info.urlResources.size() > 0 || info.servletResourceGroups.size() > 0)
                {
                    enable = true;
                    break;
                }
            }
            if (enable)
                ISAPINativeLib.enableIISSecurity();
            else
                ISAPINativeLib.disableIISSecurity();

            return false;
	}
	catch( FileNotFoundException e ) {
            ServletExec.logException( e );
        }
        catch( IOException e ) {
            ServletExec.logException( e );
        }

        return true;
    }

    public void destroyServlet(Servlet servlet)
    {
        // The name comes from the servlet's own config. A name not present in servlets is reported
        // as already released and nothing is destroyed. Any Exception or Error thrown by destroy
        // is logged, so once destroy was attempted the entry is removed in every case.
        String name = servlet.getServletConfig().getServletName();
	if ( name == null ) {
            System.out.println( ErrorMsg.getMessage( "ERR_NO_NAME" ) );
	    return;
	}

	if ( !servlets.containsKey( name ) ) {

            Object[] args = {name};
            System.out.println(   MessageFormat.format( 
                                    ErrorMsg.getMessage( "ERR_ALREADY_RELEASED" ),
                                    args ) );
            return;
	}

	try {
            ServletExec.CallServletDestroy( servlet );
	}
	catch( Exception e ) {
            ServletExec.logException( e );
	}
	catch( Error e ) {
            ServletExec.logException( e );
	}

        servlets.remove(name);
    }

    public void Shutdown()
    {
	// invoke the destroy method for all servlets
	try {
	    // The first three shutdown stages each have their own try, so a failure in one still lets
	    // the later ones run: servlet instances first, then the session context and logger, which
	    // the "internal" host lacks, then every web app. An exception ends the servlet loop early,
	    // and the instances stay listed in servlets.
	    Enumeration enumeration = servlets.keys();
	    while( enumeration != null && enumeration.hasMoreElements() )
	    {
		String slName = (String)enumeration.nextElement();
		if ( slName != null )
		{
		    Servlet servlet = (Servlet)servlets.get(slName);
		    if ( servlet != null )
		    {
			ServletExec.CallServletDestroy( servlet );
		    }

		}
	    }
	}
	catch( Exception e ) {
            ServletExec.logException( e );
	}
	catch( Error e ) {
            ServletExec.logException( e );
	}

	try {
	    if ( !serverHost.equalsIgnoreCase( "internal" ) ) {
                sessionContext.Shutdown();
	    }
	}
	catch( Exception e ) {
            ServletExec.logException( e );
	}
	catch( Error e ) {
            ServletExec.logException( e );
	}

        // shutdown the logger
	try {
	    if ( !serverHost.equalsIgnoreCase( "internal" ) ) {
                logger.Shutdown();
	    }
	}
	catch( Exception e ) {
            ServletExec.logException( e );
	}
	catch( Error e ) {
            ServletExec.logException( e );
	}

        // Now shutdown each application
	for(int i = 0; i < applications.size(); i++)
	{
	     ApplicationInfo in = (ApplicationInfo) applications.elementAt(i);
	     in.Shutdown();
	}
    }

    public String GetClassFileName( String slName ) {
	// The class name from the configuration, or the servlet name itself when none is registered,
	// has its dots turned into the file separator. Example: class com.x.Foo with FS "/" gives
	// servletsFolder + "com/x/Foo.class".
	JSServletConfig config = (JSServletConfig) servletsPrefs.get(slName);
        if (config != null)
            return servletsFolder+config.getClassName().replace('.', ServletExec.FS.charAt(0))+".class";
        else
            return servletsFolder+slName.replace('.', ServletExec.FS.charAt(0))+".class";
    }

    public String GetClassFileNameOnly( String slName ) {
	// Same as GetClassFileName without servletsFolder: com.x.Foo gives com/x/Foo.class.
	JSServletConfig config = (JSServletConfig) servletsPrefs.get(slName);
        if (config != null)
            return config.getClassName().replace('.', ServletExec.FS.charAt(0))+".class";
        else
            return slName.replace('.', ServletExec.FS.charAt(0))+".class";

    }

    public String GetZipJarFileName( String slName, String extn ) {
	// Uses only the simple class name after the last dot: class com.x.Foo with extn ".jar" gives
	// servletsFolder + "Foo.jar", a class without a package keeps its whole name, and an
	// unregistered servlet "Bar" gives servletsFolder + "Bar.jar".
	JSServletConfig config = (JSServletConfig) servletsPrefs.get(slName);
        if (config != null) {
            int pos = config.getClassName().lastIndexOf('.');
            if ( pos < 0 )
                pos = 0;
            else
                pos = pos + 1;
            return servletsFolder+config.getClassName().substring(pos)+extn;
        }
        else {
            return servletsFolder+slName+extn;
        }
    }

    public String GetZipJarFileNameOnly( String slName, String extn ) {
	// Same as GetZipJarFileName without servletsFolder, so com.x.Foo with ".jar" gives "Foo.jar".
	JSServletConfig config = (JSServletConfig) servletsPrefs.get(slName);
        if (config != null) {
            int pos = config.getClassName().lastIndexOf('.');
            if ( pos < 0 )
                pos = 0;
            else
                pos = pos + 1;
            return config.getClassName().substring(pos)+extn;
        }
        else {
            return slName+extn;
        }

    }

    /**
     *  Returns 'hostname' for the virtual server
     */
    public String toString()
    {
	return serverHost;
    }


    /**
     *  Returns true if filename matches a suffix alias whose first servlet is the JSPServlet.
     */
    public boolean isJSPPage( String filename )
    {
	 int size;
	 size = suffixAliases.size();
	 for (int j=0; j < size; j++)
	 {
	      String alias = (String) suffixAliases.elementAt(j);
	      // The leading '*' of each suffix rule is dropped and the file name must end with the
	      // rest, compared with case, unlike the lower-cased match in isServletAlias. Rules are
	      // tried longest first, and a matching rule whose first servlet is not "JSPServlet" does
	      // not end the search.
	      if (filename.endsWith(alias.substring(1)))
	      {
		   Vector names = (Vector) suffixServlets.elementAt(j);
		   if ( ((String)names.elementAt(0)).equals("JSPServlet") ) 
			return true;
	      }	
         }
	 return false;
    }

}
