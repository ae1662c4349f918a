package com.seldabex.servletexec;

import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A ServerHostInfo object holds the applications deployed for this
 * virtual server (aka "host").
 *
 * Methods are provided to read and write the application prefs, check for
 * servlet aliases, and process requests for the applications.
 */

public final class ServerHostInfo extends Settings
{   
    private static final String applHdr_TOP =
        "\r\n\r\n" + 
        "    Application properties\r\n\r\n" +
        "    This file specifies the applications for this virtual server.  The syntax is:\r\n\r\n" +
        "    <web-app> elements have the following subelements: \r\n" +
        "        <name> element         = name of this web app \r\n" +
        "        <path> element         = <URL prefix for app> \r\n" +
        "        <location> element     = <path to app dir or app war file> \r\n" +
        "        <naextensions> element = automatic/enabled/disabled \r\n" +
        "        <filecaching> element  = enabled/disabled \r\n";
        
    private static final String applHdr_MIDDLE = "        <servestatic> element  = enabled/disabled \r\n";
        
    private static final String applHdr_BOTTOM =
        "        <timestamp> element    = <timestamp> \r\n\r\n" +
        "    Note: timestamp elements are only present for web apps " +
        "that are in .war file form\r\n\r\n";
        
    private static final String applHdr = applHdr_TOP + applHdr_MIDDLE + applHdr_BOTTOM;
    
    /**
     * Header without the servestatic line, written when the server type is 4.
     */
    private static final String applHdrServer = applHdr_TOP + applHdr_BOTTOM;

    public static final String webXmlHeader =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + ServletExec.NL + "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"" + ServletExec.NL + "         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + ServletExec.NL + "         xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee/web-app_2_5.xsd\"" + ServletExec.NL + "         version=\"2.5\">" + ServletExec.NL;
        
    public static final String defaultMimeMappings =
        "  <mime-mapping>" + ServletExec.NL + "    <extension>jpg</extension>" + ServletExec.NL + "    <mime-type>image/jpeg</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>txt</extension>" + ServletExec.NL + "    <mime-type>text/plain</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>jpeg</extension>" + ServletExec.NL + "    <mime-type>image/jpeg</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>gif</extension>" + ServletExec.NL + "    <mime-type>image/gif</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>htm</extension>" + ServletExec.NL + "    <mime-type>text/html</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>html</extension>" + ServletExec.NL + "    <mime-type>text/html</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>css</extension>" + ServletExec.NL + "    <mime-type>text/css</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>js</extension>" + ServletExec.NL + "    <mime-type>application/x-javascript</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>class</extension>" + ServletExec.NL + "    <mime-type>application/java-vm</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL + "  <mime-mapping>" + ServletExec.NL + "    <extension>jar</extension>" + ServletExec.NL + "    <mime-type>application/java-archive</mime-type>" + ServletExec.NL + "  </mime-mapping>" + ServletExec.NL;

    /**
     * The servlet specification's context attribute name for an app's temporary directory.
     */
    public static final String TEMP_DIR_KEY = "javax.servlet.context.tempdir";
    
    private String servletsFolder;
    private String webAppsFolder;
    
    /**
     * hostName for this server.
     */
    private String serverHostName;
    
    private String prefFolderAbsolutePath;
    
    public int[] allow_ipv4;
    public int[] allow_ipv6;
    
    /**
     * Error page of this virtual server, tried when no other error page applies.
     */
    public String errorPage;
    
    public void setErrorPage(String errPage) {
        errorPage = errPage;
    }
    
    private boolean contextSharing;
    
    /**
     * Time the application info was last refreshed or written.
     */
    private long appCacheTime = 0;
    
    /**
     * Global reunpack setting for this virtual server, as configured in
     * application.xml at the top <global-settings> element
     */
    private String globalReunpack = null;

    public boolean isContextSharing() {
        return contextSharing;
    }

    /**
     * Vector of applications deployed for this host, where the name is the
     * derived internal name of the application (from the application path).
     */
    public Vector applName = new Vector();
    
    /**
     * Vector of applications deployed for this host, where the name is the 
     * path of the application (which is the URL context path).
     */
    public Vector applPath = new Vector();

    /**
     * Vector applications deployed for this host, where the name is the 
     * physical location of the application.
     */
    public Vector applLocation = new Vector();
    
    /**
     * Vector of ApplicationInfo objects deployed for this host, in the same
     * order as the name, path and location vectors.
     */
    public Vector applications = new Vector();
    
    /**
     * Host servlet context for this host. 
     */
    public HostServletContext context;
    
    public HostServletContext getContext() {
        return context;
    }

    public String getName() {
        return serverHostName;
    }

    /*
     * Time the app (or appl prefs) where last cached or refreshed.
     */
    public void setAppCacheTime() {
        appCacheTime = System.currentTimeMillis();
    }
    public long getAppCacheTime() {
        return appCacheTime;
    }

    /**
     * Constructor for applications structure object.
     * @param globalServletsFolder The servlets folder; the default one is used if blank.
     * @param hostName The name associated with this host.
     * @param iPsAllowed The IPv4 and IPv6 addresses which this host will accept.
     * @param contextSharing Whether context sharing is enabled.
     */
    
    public ServerHostInfo(String globalServletsFolder, String hostName, int[][] iPsAllowed, boolean contextSharing) {
        if (StringHelper.isWhiteSpace(globalServletsFolder))
            this.servletsFolder = ServletExec.defServletsDir;
        else
            this.servletsFolder = globalServletsFolder;
        
        this.serverHostName = hostName;
        this.allow_ipv4 = iPsAllowed[0];
        this.allow_ipv6 = iPsAllowed[1];
        this.contextSharing = contextSharing;
        this.prefFolderAbsolutePath = ServletExec.prefFolder + hostName;
        setAppCacheTime();
        context = new HostServletContext(this);
        
        createFolder(prefFolderAbsolutePath);
        
        // read Web Apps from the new webapps directory. 
        this.webAppsFolder = ServletExec.homeDir + "webapps" + ServletExec.FS + hostName + ServletExec.FS;
        createFolder(webAppsFolder);
        
        // read wars from webapps dir.
        File webAppsDir = new File(webAppsFolder);
        // Also adds every app configured in the prefs files. On a first run it creates the
        // default-app and servletexec folders, which the open-directory scan below then deploys as
        // implicit apps.
        Properties applProperties = this.ReadApplicationPrefs();
        configureImplicitWars(null, webAppsDir, applProperties);
        
        // read Web Apps from the webapps directory's subdirs. 
        configureImplicitOpenDirWebApps(webAppsDir, "" /* no app name yet */, applProperties);
        
        // write application.xml file with the compiled app info 
        this.WriteApplicationPrefs();

        // delete web app metadata folders that do not have a matching web app 
        cleanWebAppMetaData();
    }
    
    // Delete leftover web app metadata from the prefs folder.
    private void cleanWebAppMetaData() {
        // Must run only after all apps are added. Any directory in the host prefs folder whose
        // name is not some app's internal name is deleted with its contents. Plain files such as
        // application.xml are left alone. Any failure, including an unlistable folder, ends the
        // sweep silently.
        try {
            File prefFolder = new File(this.getPrefFolderAbsolutePath());
            File folders[] = prefFolder.listFiles();
            for (int i = 0; i < folders.length; i++) {
                File folder = folders[i];
                if (folder.isDirectory()) {
                    boolean keep = false;
                    String folderName = folder.getName();
                    Enumeration apps = this.applications.elements();
                    while (apps.hasMoreElements()) {
                        ApplicationInfo app = (ApplicationInfo) apps.nextElement();
                        if (folderName.equals(app.getInternalName())) {
                            keep = true;
                            break;
                        }
                    }
                    if (!keep) {
                        FileHelper.DeleteDirectory(folder);
                    }
                }
            }
        }
        catch (Throwable t) {
        }
    }
    
    /**
     * Recursively deploys every .war under the webapps folder. prefix is null at the top and grows
     * by one directory per level, joined with "/" on every platform. "shop.war" at the top gives
     * path "/shop/" and name "shop". "a/b/shop.war" gives path "/a/b/shop/" and a name of
     * convertToInternalName("a/b") followed by "-shop". Every subdirectory is searched, including
     * folders of open-directory apps.
     */
    private void configureImplicitWars(String prefix, File currentDir, Properties applProperties) {
        File f;
        String items[] = currentDir.list();
        if (items == null)
            return;
        
        // NOTE: the .war extension is matched case insensitively
        
        for (int i = 0; i < items.length; i++) {
            
            String currentItem = items[i];
            String nextItemAsString = currentDir.getAbsolutePath();
            if(nextItemAsString.endsWith("/") || nextItemAsString.endsWith("\\")) {
                nextItemAsString = nextItemAsString + currentItem;
            } else {
                nextItemAsString = nextItemAsString + ServletExec.FS + currentItem;
            }
            
            // first, check if it's a directory, in order to calculate the appName correctly
            f = new File(nextItemAsString);
            if(f.isDirectory()) {
                if (prefix == null) {
                    configureImplicitWars(currentItem, f, applProperties);
                } else {
                    configureImplicitWars(prefix+"/"+currentItem, f, applProperties);
                }
            } else  {   
                if (!currentItem.toLowerCase().endsWith(".war"))
                    continue;
    
                String appName = null;
                String applPath = null;
                
                // Lowercasing is used only to find the suffix, so the name keeps its case:
                // "Shop.WAR" becomes "Shop".
                String warFileName = currentItem.substring(0, currentItem.toLowerCase().lastIndexOf(".war"));
    
                if (prefix == null) {
                    applPath = "/" + warFileName + "/";
                    appName = warFileName;
                } else {
                    applPath = "/" + prefix + "/" + warFileName + "/";
                    appName = ApplicationInfo.convertToInternalName(prefix) + '-' +  warFileName;
                }
    
                // The first app found with a given name or path wins. A later war or folder that
                // repeats either one is only reported.
                if( !(this.applName.contains(appName)) && !(this.applPath.contains(applPath))) {
                    String naExtensionsStr = 
                        (String) applProperties.get("application." + appName + ".naextensions");
                    
                    boolean[] extensionFlags = getExtensionFlags(naExtensionsStr);
                    boolean naExtensions = extensionFlags[0];
                    boolean naExtensionsAuto = extensionFlags[1];

                    // If naextensions not defined for the app in prefs, and adapter type 1 is used, 
                    // enable naextensions. 
                    if (naExtensionsStr == null && ServletExec.isUsingAdapterType(1)) {
                        naExtensions = true;
                        naExtensionsAuto = false;
                    }
                    
                    boolean serveStatic = true;
                    // For server type 4, servestatic is never read and stays on.
                    if (ServletExec.context.getServerType() != 4)
                    {
                        String serveStaticStr = 
                            (String) applProperties.get("application." + appName + ".servestatic");
                        if ((serveStaticStr != null && serveStaticStr.equalsIgnoreCase("disabled"))) {
                            serveStatic = false;
                        }
                        // If servestatic not defined for the app in prefs, and adapter type 1 is used, 
                        // disable servestatic. 
                        else if (serveStaticStr == null && ServletExec.isUsingAdapterType(1)) {
                            serveStatic = false;
                        }
                    }
                    
                    String fileCachingStr = 
                        (String) applProperties.get("application." + appName + ".filecaching");
                    // File caching follows serveStatic by default and can only be switched off
                    // here, never on. With servestatic disabled and filecaching enabled, there is
                    // still no caching.
                    boolean fileCaching = serveStatic;
                    if ((fileCachingStr != null && fileCachingStr.equalsIgnoreCase("disabled"))) {
                        fileCaching = false;
                    }
                    
                    Long recordedTimestamp = getRecordedWarTimestamp(applProperties, appName);
                    
                    boolean isReunpackWarFromLocal = false;
                    // The app-level rule overrides the global one. isReunpackWarFromLocal records
                    // that the rule came from the app itself. WriteApplicationPrefs writes
                    // reunpack back under the app only in that case, so a global value is not
                    // copied into every app.
                    String reunpackWarRule = 
                        (String) applProperties.get("application." + appName + ".reunpack");
                    if (reunpackWarRule == null) {
                        // there was no app-level reunpack value, so check whether there's a global one
                        reunpackWarRule = (String) applProperties.get("global.reunpack");
                    } else {
                        // In this case, there was a reunpack value for the app in the props file
                        isReunpackWarFromLocal = true;
                    }
                    
                    addApplication(appName, applPath, nextItemAsString, true, naExtensions,
                        fileCaching, serveStatic, recordedTimestamp, reunpackWarRule, isReunpackWarFromLocal, naExtensionsAuto);
                } else {
                    Object[] args = {appName, applPath};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_DUPLICATE_WEB_APP"), args));
                }            
            }
                
        }
    }

    public String getPrefFolderAbsolutePath() {
        return prefFolderAbsolutePath;
    }

    public String getWebAppsFolder() {
        return webAppsFolder;
    }
    
    public Long getRecordedWarTimestamp(Properties applProperties, String webAppName) {
        
        // Returns null when either argument is null, or when the timestamp is absent or not a
        // valid long. A missing key makes new Long(null) throw NumberFormatException, which is
        // swallowed below.
        Long recordedTimestamp = null;
        if (applProperties != null && webAppName != null) {
            try {
                String timestampStr = 
                    (String) applProperties.get("application." + webAppName + ".timestamp");
                recordedTimestamp = new Long(timestampStr);
            } 
            catch (Exception e) {}
        }
        
        return recordedTimestamp;
    }
    
    
    
    private void configureImplicitOpenDirWebApps(File currentDir, String currentAppName, Properties applProperties)
    {
        // Walk the webapps folder looking for directories that contain a WEB-INF folder.
        // Each such directory becomes an implicit web app, named after its path relative
        // to the webapps folder. Directories without a WEB-INF folder are searched
        // recursively. An empty app name means this is the top level.
        String tempCurrentAppName;
        if (currentAppName == null) {
            tempCurrentAppName = "";
        }
        else {
            tempCurrentAppName = currentAppName;
        }
        
        if(currentDir == null) {
            return;
        }
        if(!currentDir.exists() || !currentDir.isDirectory() || !currentDir.canRead()) {
            return;
        }
        // for a list of all items, read everything.
        // then see which are dirs.
        
        String allItems[] = currentDir.list();
        
        String pathToWebInf = null;
        boolean foundWebInf = false;
        
        Vector vecOfDirs = new Vector(0,1);
        
        // loop thru all items.. see which ones are directories
        
        String dirPath = currentDir.getPath();
        
        // create the file path for the current directory
        if(!dirPath.endsWith(ServletExec.FS)) {
            dirPath = dirPath + ServletExec.FS;
        }
        
        for( int i = 0; i < allItems.length; i++) {
            String item = allItems[i];
            String nextDirAsString = dirPath + item;
            File nextDir = new File(nextDirAsString);
            // if it is a dir, add it to our list of dirs.
            // the sub-dirs may or may not have WEB-INF inside.
            if( nextDir.isDirectory()) {
                vecOfDirs.addElement(nextDir);
            }
        }
        
        // see if we have WEB-INF inside any of this level's dirs..
        // if we do, then we can go no deeper.
        for( int i = 0; i < vecOfDirs.size(); i++) {
            String fullPathOfItem = ((File)vecOfDirs.elementAt(i)).getPath();
            // get rid of stuff before last / or \\
            String item = fullPathOfItem.substring(fullPathOfItem.lastIndexOf(File.separator)+1);
            // Only the names of child directories are tested, ignoring case. Once a level contains
            // WEB-INF, its other subdirectories are not searched for further apps.
            if(item.equalsIgnoreCase("WEB-INF")) {
                foundWebInf = true;
                // take off the WEB-INF part to give the folder containing it
                pathToWebInf = fullPathOfItem.substring(0, fullPathOfItem.lastIndexOf(item));
                break;
            }
        }
        
        if( foundWebInf && pathToWebInf != null) {
            // endpoint of recursion
            
            if (tempCurrentAppName.equals("")) {
                System.out.println( ErrorMsg.getMessage("ERR_BAD_IMPLICIT_WEB_APP"));
                // a WEB-INF directly in the webapps folder is invalid; go no further
                return;
            }
            // convert the relative path to an internal name.
            String appName = tempCurrentAppName;
            // For webapps/<host>/a/b/WEB-INF the relative name is "a", ServletExec.FS, "b". That
            // gives internal name "a-b" and path "/a/b/". A folder named "a-b" maps to the same
            // internal name, so whichever is found second is reported as a duplicate.
            appName = appName.replace('\\', '-');
            appName = appName.replace('/', '-');
            String applPath;
            // default-app is always mounted at the root context.
            if( appName.equals("default-app")) {
                applPath = "/";
            }
            else {
                // not default-app, 
                // make sure appPath starts with / and ends with /
                applPath = tempCurrentAppName.replace('\\', '/');
                if(!applPath.startsWith("/")) {
                    applPath = "/" + applPath;
                }
                if(!applPath.endsWith("/")) {
                    applPath = applPath + "/";
                }
            }
            
            // make sure we end with a path seperator for appLocation
            if(!pathToWebInf.endsWith(ServletExec.FS)) {
                pathToWebInf = pathToWebInf + ServletExec.FS;
            }

            String appLocation = webAppsFolder + tempCurrentAppName;
            
            if( !this.applName.contains(appName) && !this.applPath.contains(applPath)) {
                // naextensions, servestatic & filecaching handling 
                String naExtensionsStr = 
                    (String) applProperties.get("application." + appName + ".naextensions");
                
                boolean[] extensionFlags = getExtensionFlags(naExtensionsStr);
                boolean naExtensions = extensionFlags[0];
                boolean naExtensionsAuto = extensionFlags[1];

                // For default-app, or whenever adapter type 1 is in use, naextensions is forced on
                // whatever the prefs say.
                if (appName.equals("default-app") || ServletExec.isUsingAdapterType(1)) {
                    naExtensions = true;
                    naExtensionsAuto = false;
                }
                
                boolean serveStatic = true;
                if (ServletExec.context.getServerType() != 4)
                {
                    String serveStaticStr = 
                        (String) applProperties.get("application." + appName + ".servestatic");
                    // An explicit servestatic value in the prefs wins. Only when it is absent do
                    // default-app and adapter type 1 turn serving off.
                    if (serveStaticStr != null) {
                        if (serveStaticStr.equalsIgnoreCase("disabled"))
                            serveStatic = false;
                    }
                    else if (appName.equals("default-app")) {
                        serveStatic = false;
                    }
                    else if (ServletExec.isUsingAdapterType(1)) {
                        serveStatic = false;
                    }
                }
                
                String fileCachingStr = 
                    (String) applProperties.get("application." + appName + ".filecaching");
                boolean fileCaching = serveStatic;
                if (fileCachingStr != null && fileCachingStr.equalsIgnoreCase("disabled"))
                    fileCaching = false;

                // add that open dir web app. No timestamp for an open dir web app
                addApplication(appName, applPath, appLocation, true, naExtensions,
                    fileCaching, serveStatic, naExtensionsAuto);
            }
            else {
                Object[] args = {appName, applPath};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_DUPLICATE_WEB_APP"), args));
                return;
            }
        }
        else if (!foundWebInf) {
            // no WEB-INF at this level, so go deeper into each directory,
            // extending the app name with the directory name.
            for( int i = 0; i < vecOfDirs.size(); i++) {
                String fullPathOfItem = ((File)vecOfDirs.elementAt(i)).getPath();
                // get rid of stuff before last / or \\
                String item = fullPathOfItem.substring(fullPathOfItem.lastIndexOf(File.separator)+1);
                
                // this is not the top level, so we need to append a separator
                if(!tempCurrentAppName.equals("") && !(tempCurrentAppName.endsWith(ServletExec.FS))) {
                    tempCurrentAppName = tempCurrentAppName + ServletExec.FS;
                }
                // The separator is added only below the top level, and the name is restored after
                // each recursion, so every sibling starts from its parent's name. At the top, ""
                // becomes "a"; inside it, "a" becomes "a", FS, "b".
                String unbuiltAppName = tempCurrentAppName;
                tempCurrentAppName = tempCurrentAppName + item;
                // now it should contain this item, and drill down to the bottom
                configureImplicitOpenDirWebApps(new File(webAppsFolder+ tempCurrentAppName), tempCurrentAppName, applProperties);
                tempCurrentAppName = unbuiltAppName;
            }
        }
    }
    
    /**
     * Get the app info for the application with the given name.
     * @param appName Name of the application for which to get info.
     * @return The ApplicationInfo, or null if there is none.
     */
    public ApplicationInfo getApplicationInfo(String appName) {
        // Matches getName(), the external name, not the internal name held in applName. Returns
        // the first match, and null on any error.
        ApplicationInfo info = null;
        try {
            for (int i = 0; i < applications.size(); i++) {
                ApplicationInfo currentInfo = (ApplicationInfo) applications.elementAt(i);
                if (currentInfo.getName().equals(appName)) {
                    info = currentInfo;
                    break;
                }
            }
        } catch (Exception e) {
        }

        return info;
    }
    
    
    public String getServletsFolder() {
        return servletsFolder;
    }

    public void setServletsFolder(String servletsFolder) {
        this.servletsFolder = servletsFolder;
    }
    
    /**
     * Set the allowed IPv4 and IPv6 addresses from an allow string.
     */
    public void setAllow(String allow) {
        // Row 0 of the decoded result is IPv4 and row 1 is IPv6.
        int[][] ips = ServletExec.DecodeAllow(allow);
        this.allow_ipv4 = ips[0];
        this.allow_ipv6 = ips[1];
    }

    public void setContextSharing(boolean contextSharing) {
        this.contextSharing = contextSharing;
    }

    /**
     * Removes query string and path params (e.g. session ID info) from URL strings.
     * @return String The URL path minus query string and path params.
     */
    public static String removeQueryStringAndPathParams(String urlString) {
        // Cuts at whichever of ';' or '?' comes first. "/app/page.jsp;jsessionid=AB?x=1" and
        // "/app/page.jsp?x=1;y" both give "/app/page.jsp". A URL with neither is returned
        // unchanged.
        int sessionIdStart = urlString.indexOf(';');
        int queryStringStart = urlString.indexOf('?');
        int min = -1;
        if (sessionIdStart != -1 && queryStringStart != -1) {
            min = sessionIdStart;
            if (queryStringStart < min) {
                min = queryStringStart;
            }
        } else if (queryStringStart != -1) {
            min = queryStringStart;
        } else if (sessionIdStart != -1) {
            min = sessionIdStart;
        }
        if (min != -1)
            urlString = urlString.substring(0, min);
            
        return urlString;
    }

    /**
     * Check if the specified URL is to be handled by ServletExec. If not, the
     * physical path of the file is passed to the web server.
     *
     * @param pb contains pointer to current request (NSAPI/ISAPI).
     * @param urlString URL minus the host, e.g. /kl/index.html
     * @return boolean indicating true if ServletExec handles the request.
     */

    public boolean isServletAlias(long pb, String urlString) {
        // Query string and path parameters are cut before decoding. An encoded ';' or '?' inside a
        // path segment therefore stays part of the path instead of cutting it short.
        urlString = removeQueryStringAndPathParams(urlString);
        urlString = Decoder.decode(urlString, true);

        int size = applPath.size();
        for (int j = 0; j < size; j++) {
            String path = (String) applPath.elementAt(j);
            // remove trailing slash (ex: center/ to center)
            String contextPath = path.substring(0, path.length() - 1);
            int cpLen = contextPath.length();
            
            if (urlString.startsWith(contextPath)) {
                // a URL that is exactly the context path, without trailing "/", matches
                int endAlias = cpLen;
                if (urlString.length() == endAlias)
                    return true;
                char c = urlString.charAt(endAlias);
                if (c == '/') {
                    
                    // With no native request pointer there is nowhere to hand a physical path, so
                    // everything under the context is kept here.
                    if (pb == 0L) {
                        return true;
                    }
                
                    ApplicationInfo applInfo = (ApplicationInfo) applications.elementAt(j);
                    // Apps that serve their own static content keep every request under their
                    // context.
                    if (applInfo.getServeStatic()) {
                        return true;
                    }
    
                    // Next, determine if the urlMinusContextPath is 
                    // a servlet or filter alias.  If yes, return true
                    String urlMinusContextPath = urlString.substring(cpLen);
                    String canonPath = ApplicationInfo.CanonicalizePath(urlMinusContextPath, false);
              
                    // Paths still going up a directory are left to ServletExec
                    if (canonPath.indexOf("../") != -1) {
                        return true;
                    }
    
                    if (applInfo.isServletAlias(canonPath)) {
                        return true;
                    }
                    
                    if (applInfo.isFilterAlias(canonPath)) {
                        return true;
                    }

                    if (applInfo.isWebResourceCollectionAlias(canonPath)) {
                        return true;
                    }
                    // WEB-INF and META-INF files are never served by the web server.
                    if (canonPath.regionMatches(true, 0, "/WEB-INF/", 0, Constants.WEB_INF_LENGTH)
                            || canonPath.regionMatches(true, 0, "/META-INF/", 0, Constants.META_INF_LENGTH)) {
                        return true;
                    }
                    
                    // A URL ending in "/" names a directory. For default-app the answer depends
                    // only on whether it has welcome files. Other apps resolve the welcome file
                    // against the app's physical location, then rerun the alias and WEB-INF checks
                    // with the welcome file's URI appended, since that is the resource actually
                    // served.
                    if ( urlMinusContextPath.endsWith( "/" ) )   {
                        if (applInfo.getName().equals("default-app")) {
                            if ( applInfo.welcomeFiles.size() > 0 )
                                return true;
                            else
                                return false;
                        }
                        else {
                            // strip the trailing slash from the location
                            String location = applInfo.getLocation();
                            if (location.endsWith("\\") || location.endsWith("/"))
                                location = location.substring(0, location.length() - 1);

                            // get welcome file takes a physical path as argument
                            FileURIMapping fuMapping = applInfo.getWelcomeFile(location + canonPath);
                            File f = fuMapping.getFile();
                            
                            // A null file means no welcome file was found on disk, and the request
                            // stays here rather than going to the web server.
                            if( f == null )   {
                                return true;
                            } else {
                                // the URIs need to reflect the welcome file, as did the 
                                // physical location used to query it. 
                                urlMinusContextPath = urlMinusContextPath + fuMapping.getUriPath();
                                canonPath += fuMapping.getUriPath();
                                
                                // re-check for aliases with the welcome file URI
                                if (applInfo.isServletAlias(canonPath)) {
                                    return true;
                                }
                                if (applInfo.isFilterAlias(canonPath)) {
                                    return true;
                                }
                                if (applInfo.isWebResourceCollectionAlias(canonPath)) {
                                    return true;
                                }

                                // WEB-INF files can only be accessed through Servlet URI's.
                                if (canonPath.regionMatches(true, 0, "/WEB-INF/", 0, Constants.WEB_INF_LENGTH) || 
                                    canonPath.regionMatches(true, 0, "/META-INF/", 0, Constants.META_INF_LENGTH)) {
                                    return true;
                                }
                            }
                        }
                    }
                
                    // default-app leaves everything past the alias checks to the web server, even
                    // paths with no extension.
                    if (applInfo.getName().equals("default-app")) {
                        // let the web server serve default-app's static files
                        return false;
                    }
                    
                    // Treat the request as a potential servlet alias if it has no extension. 
                    if (canonPath.indexOf('.') == -1) {
                        return true;
                    }
                    
                    // Pass the physical path of the file to the web server
                    String realPath = applInfo.getContext().getRealPath(urlMinusContextPath);
                    // Only server types 0 and 2 receive a physical path through their native
                    // library, and returning false there lets the web server send the file. Every
                    // other type keeps the request.
                    switch (ServletExec.context.getServerType()) {
                        case 0:
                            ISAPINativeLib.setPhysicalPath(pb, realPath);
                            return false;
                        case 2:
                            NSAPINativeLib.setPhysicalPath(pb, realPath);
                            return false;
                        default:
                            return true;
                    }
                }
            }
        }
        return false;
    }
    
    public boolean processApplRequest(Request req, Response rsp, String decodedURI) 
    throws IOException, ServletException, Throwable  {                
        // null only when no context path matches; with an app at "/", every URI matches.
        ApplicationInfo applInfo = getMatchingApplication(decodedURI);
        if( applInfo == null ){
            return false;
        }else {
            
            // currentRequests counts this app's requests in progress, and maxRequests keeps its
            // highest value. Both change only under CURRENT_REQUEST_SYNC_FLAG.
            synchronized (applInfo.CURRENT_REQUEST_SYNC_FLAG) {
                // Increment our count of simultaneous requests (and track max concurrency)
                applInfo.currentRequests++;
                if (applInfo.currentRequests > applInfo.maxRequests)
                    applInfo.maxRequests = applInfo.currentRequests;
            }
    
            try {
                // The context path and app are set on the request and response before the app
                // handles it.
                req.setContextPath(applInfo.getContextPath());
                req.setApplicationInfo(applInfo);                
                rsp.setApplicationInfo(applInfo);
                applInfo.processApplRequest(req, rsp);
                return true;
            } finally {
                // The decrement sits in finally, so a request that throws still returns the count
                // to its earlier value.
                synchronized (applInfo.CURRENT_REQUEST_SYNC_FLAG) {
                    applInfo.currentRequests--;
                }
            }
        }
    }
    
    /**
     * Check if the context path in the specified path matches any of the
     * applications.
     *
     * @param decodedURI The URI path relative to the server, e.g. for
     * http://host/home/kl/test/index.html the URI would be /home/kl/test/index.html
     * @return ApplicationInfo The matching application, or null if no match.
     */
    public ApplicationInfo getMatchingApplication(String decodedURI) {
        // The first match wins, so this depends on the longest-first order kept by
        // updateAppVectors. A path of "/" matches every URI, which is why it must stay last.
        // Testing against the path with its trailing slash means "/shopping/x" does not match
        // "/shop/", while a bare "/shop" is still accepted through the contextPath test. Every
        // stored path must end in "/" and be at least one character long, or the substring below
        // throws.
        int size = applPath.size();
        for (int j = 0; j < size; j++) {
            String path = (String) applPath.elementAt(j);

            // remove trailing slash (ex: center/ to center) in case the URI is 
            // just the context path minus the trailing slash.
            String contextPath = path.substring(0, path.length() - 1);
            
            if (path.equals("/") || decodedURI.startsWith(path) ||
                decodedURI.equals( contextPath )) {
                return (ApplicationInfo) applications.elementAt(j);
            }
        }
        return null;
    }

    /**
     * Parses comma-separated name=value pairs. Each pair appends one entry to names, values and
     * ops, so the three vectors stay parallel. op is the quote character that enclosed the value,
     * or "" if there was none. Names are trimmed, and spaces before a value are skipped. An
     * unquoted value keeps any trailing spaces up to the comma. Parsing stops at the first segment
     * without '=', or when the string starts with '='. For example, a=1,b="x,y" gives names [a,
     * b], values [1, x,y] and ops ["", "\""]; the quoted comma does not split the value. An
     * unclosed quote takes the rest of the string.
     */
    public static void ExtractNameValuePairs(String initArgs, Vector names,
            Vector values, Vector ops) {
        int equal;
        for (int pos = 0; pos < initArgs.length(); pos++) {
            equal = initArgs.indexOf('=', pos);
            if (equal == 0 || equal == -1)
                break;
            String name = initArgs.substring(pos, equal).trim();
            String op = "";
            String value = "";
            for (pos = equal + 1; pos < initArgs.length()
                    && initArgs.charAt(pos) == ' '; pos++)
                ;
            // '=' followed by nothing leaves the value empty
            if (pos != initArgs.length()) {
                int end;
                if (initArgs.charAt(pos) == '"') {
                    op = "\"";
                    pos++;
                    end = initArgs.indexOf('"', pos);
                } else if (initArgs.charAt(pos) == '\'') {
                    op = "'";
                    pos++;
                    end = initArgs.indexOf('\'', pos);
                } else {
                    end = initArgs.indexOf(',', pos);
                }
                if (end != -1) {
                    value = initArgs.substring(pos, end);
                    pos = end;
                } else {
                    value = initArgs.substring(pos);
                    pos = initArgs.length();
                }
            }
            names.addElement(name);
            values.addElement(value);
            ops.addElement(op);
            // Skips anything between a closing quote and the next comma; the for loop's increment
            // then steps over the comma.
            while (pos < initArgs.length() && initArgs.charAt(pos) != ',')
                pos++;
        }
    }

    private void addApplication(
        String name, 
        String path, 
        String location, 
        boolean isImplicitWebApp, 
        boolean naExtensions, 
        boolean fileCaching, 
        boolean serveStatic,
        boolean naExtensionsAuto) {
        
        // no timestamp or reunpack rule
        addApplication(
            name, 
            path, 
            location, 
            isImplicitWebApp, 
            naExtensions, 
            fileCaching, 
            serveStatic, 
            null,
            null,
            false,
            naExtensionsAuto);
    }

    private void addApplication(
        String name, 
        String path, 
        String location, 
        boolean isImplicitWebApp, 
        boolean naExtensions, 
        boolean fileCaching, 
        boolean serveStatic,
        Long timestamp, 
        String reunpackWarRule,
        boolean isReunpackWarFromLocal, 
        boolean naExtensionsAuto) {

        ApplicationInfo applInfo;
        boolean doInit = true;
        try {
            applInfo = 
                new ApplicationInfo(
                    this, 
                    name, 
                    path, 
                    location, 
                    naExtensions, 
                    fileCaching, 
                    serveStatic,
                    isImplicitWebApp, 
                    timestamp,
                    reunpackWarRule,
                    naExtensionsAuto,
                    doInit);
            
            // Record whether the reunpack rule was configured for the app itself
            // rather than taken from the global setting
            applInfo.setReunpackWarFromLocal(isReunpackWarFromLocal);                
        }
        catch (Exception e) {
            ServletExec.logException(e);
            return;
        }

        updateAppVectors(applInfo, true);
    }

    /**
     * The app leaves the vectors before it is shut down, so lookups stop finding it first.
     */
    private void removeApplication(ApplicationInfo applInfo) {
        updateAppVectors(applInfo, false);
        applInfo.Shutdown();
    }

    /**
     * Keeps applName, applPath, applLocation and applications parallel. Index k in each describes
     * the same app, and isServletAlias, getMatchingApplication and WriteApplicationPrefs all read
     * them by that shared index. Paths are ordered longest first, so the first prefix match is the
     * most specific. Adding inserts before the first strictly shorter path, so equal lengths keep
     * their arrival order. For example, adding "/blog/" to ["/shop/cart/", "/shop/", "/"] puts it
     * at index 2, just ahead of "/". Removing drops the first entry whose path is equal.
     */
    private synchronized void updateAppVectors(ApplicationInfo applInfo, boolean adding) {
        // The vectors are kept sorted by path length so that long paths
        // come first, and the root URL folder "/" comes last. We start at
        // index 0 and look for the first path that is shorter than ours.
        String temp;
        boolean foundIndex = false;
        int size = applPath.size();
        int k = 0;

        for (k = 0; k < size; k++) {
            temp = (String) applPath.elementAt(k);
            
            if (adding) 
                // When adding, abort search if our context is longer,
                // so that we insert BEFORE the first shorter match.
                foundIndex = (applInfo.getPath().length() > temp.length());
            else
                // When removing, abort search if the context is identical.
                foundIndex = applInfo.getPath().equals(temp);
            
            if (foundIndex) {
                if (adding) {
                    applName.insertElementAt(applInfo.getInternalName(), k);
                    applPath.insertElementAt(applInfo.getPath(), k);
                    applLocation.insertElementAt(applInfo.isFromWarFile() ? applInfo.getLocationWAR() : applInfo.getLocation(), k);
                    applications.insertElementAt(applInfo, k);
                }
                else {
                    applName.removeElementAt(k);
                    applPath.removeElementAt(k);
                    applLocation.removeElementAt(k);
                    applications.removeElementAt(k);
                }
                break;
            }
        }

        if (adding && !foundIndex) {
            applName.addElement(applInfo.getInternalName());
            applPath.addElement(applInfo.getPath());
            applLocation.addElement(
                applInfo.isFromWarFile() ? applInfo.getLocationWAR() : applInfo.getLocation());
            applications.addElement(applInfo);
        }
    }

    
    /**
     * Determine settings for naextensions given a naextensions string as
     * read from prefs files: "enabled", "disabled", or anything else for
     * automatic.
     * 
     * @param extensionSetting
     * @return {naExtensions, naExtensionsAuto}
     */
    public static boolean[] getExtensionFlags(String extensionSetting) {
        // Blank or unknown values mean automatic. null gives {false, true}, "enabled" gives {true,
        // false} and "disabled" gives {false, false}; case is ignored.
        boolean naExtensions = false;
        boolean naExtensionsAuto = true;
        if (!StringHelper.isWhiteSpace(extensionSetting)) {
            if ("enabled".equalsIgnoreCase(extensionSetting)) {
                naExtensions = true;
                naExtensionsAuto = false;
            }
            else if ("disabled".equalsIgnoreCase(extensionSetting)) {
                naExtensionsAuto = false;
            }
        }
        return new boolean[] {naExtensions, naExtensionsAuto};
    }
    
    
    /**
     * Adds one configured app per "application.<name>.path" key. "application." is 12 characters
     * and ".path" is 5, so "application.shop.path" yields "shop". The sibling keys are found by
     * swapping the suffix. Keys are visited in the Properties table's own order.
     */
    private void UpdateApplicationPrefs(Properties prop) {
        Enumeration keys = prop.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            if (key.startsWith("application.") && key.endsWith(".path")) {
                String name = key.substring(12, key.length() - 5);
                String path = (String) prop.get(key);
                // "/shop" is stored as "/shop/", since lookups depend on the trailing slash.
                if (!path.endsWith("/"))
                    path = path + "/";
                String naExtensionsStr = (String) prop.get(key.substring(0, key.length() - 5) + ".naextensions");

                boolean[] extensionFlags = getExtensionFlags(naExtensionsStr);
                boolean naExtensions = extensionFlags[0]; 
                boolean naExtensionsAuto = extensionFlags[1];
                
                String fileCachingStr = (String) prop.get(key.substring(0, key.length() - 5) + ".filecaching");
                // Unlike implicit apps, file caching here starts enabled regardless of
                // servestatic.
                boolean fileCaching = true;
                if (fileCachingStr != null && fileCachingStr.equalsIgnoreCase("disabled"))
                    fileCaching = false;
                
                boolean serveStatic = true;
                if (ServletExec.context.getServerType() != 4)
                {
                    String serveStaticStr = (String) prop.get(key.substring(0, key.length() - 5) + ".servestatic");
                    if (serveStaticStr != null && serveStaticStr.equalsIgnoreCase("disabled"))
                        serveStatic = false;            
                }
                
                String location = (String) prop.get(key.substring(0, key.length() - 5) + ".location");
                // A missing location ends the whole loop, not just this app, so configured apps
                // not yet visited are not added.
                if (location == null) {
                    Object[] args = {name};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NO_LOCATION"), args));
                    return;
                }
                
                Long recordedTimestamp = null;
                String timestampStr = (String) prop.get(key.substring(0, key.length() - 5) + ".timestamp");
                String reunpackWarRule = null;
                boolean isReunpackWarFromLocal = false;
                
                // Timestamp and reunpack are read only for war locations. A malformed timestamp is
                // logged and left null.
                if (timestampStr != null && location.toLowerCase().endsWith(".war")) {
                    try {
                        recordedTimestamp = Long.valueOf(timestampStr);
                    }
                    catch (NumberFormatException e) {
                        ServletExec.logException(e);
                    }
                    
                    reunpackWarRule = (String) prop.get(key.substring(0, key.length() - 5) + ".reunpack");
                    if (reunpackWarRule == null) {
                        // There was no app-level reunpack value, so check whether 
                        // there's a global one
                        reunpackWarRule = (String) prop.get("global.reunpack");
                    }
                    else {
                        // In this case, there was a reunpack value for the app in the props file
                        isReunpackWarFromLocal = true;
                    }
                }
                    
                addApplication(name, path, location, false, naExtensions,
                    fileCaching, serveStatic, recordedTimestamp, reunpackWarRule, isReunpackWarFromLocal, naExtensionsAuto);
            }
        }
    }
    
    /**
     * Read the application prefs -- both .properties & .xml.  
     * A missing application.xml means that the default-app and servletexec
     * web apps are created.
     * @return Application prefs Properties object
     */
    public Properties ReadApplicationPrefs() {
        return ReadApplicationPrefs(true);
    }

    /**
     * Reads the old application.properties and application.xml. When both set the same key, the
     * XML value replaces the properties value. Apps are added only when update is true, and only
     * from the merged set.
     */
    public Properties ReadApplicationPrefs(boolean update) {
        
        Properties appsFromProperties = new Properties();
        Properties appsFromXml = null;
        Properties apps = null;
        
        String proppath = ServletExec.prefFolder + serverHostName + ServletExec.FS + "application.properties";
        boolean readSuccess = ReadProperties(appsFromProperties, proppath);
        
        appsFromXml = ReadApplicationXml(false);
        
        // Handle the case of this being a fresh install, where apps haven't been defined yet
        if ( appsFromXml == null ) {
            if (!createWebApp("default-app")) {
                Object args[] = { "default-app" };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_WEB_APP"), args));
            }
            if (!createWebApp("servletexec")) {
                Object args[] = { "servletexec" };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_WEB_APP"), args));
            }
        }
        apps = appsFromProperties;
        if (appsFromXml != null) {
            Enumeration names = appsFromXml.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                String value = appsFromXml.getProperty(name);
                apps.setProperty(name, value);
            }
        }
        if (update) {
            UpdateApplicationPrefs(apps);
        }

        // delete the .properties file once it has been read
        if (readSuccess) {
            // After a successful read the properties file is deleted. Its settings survive only
            // through the application.xml written later, as the constructor does.
            File propFile = new File(proppath);
            propFile.delete();
        }
        
        return apps;
    }


    /**
     * Returns null when the file is absent or parsing throws. Returns an empty Properties when
     * there is no root element, when the root is not <applications>, or when it has no children.
     * Otherwise the keys are "application.<name>.<element>" plus "global.reunpack".
     */
    private Properties ReadApplicationXml(boolean update) {
        
        String filepath = ServletExec.prefFolder + serverHostName + ServletExec.FS + "application.xml";
        
        // file not found is NOT an error case
        File f = new File(filepath);
        if (!f.exists())
            return null;     
        
        Element docElement = getRootElement(filepath);
        
        Properties prop = new Properties();
        
        if (docElement == null) {
            return prop;
        }
            
        //-----------------------------------------------------------------------
        //  Walk all the entries in the application.xml file
        //-----------------------------------------------------------------------
        Node currentNode = null;
        
        String topTag = docElement.getTagName();
        if (!topTag.equals("applications")) {   // bad file
            Object[] args = {"applications", topTag};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"), args));
            return prop;
        }

        currentNode = docElement.getFirstChild();                       

        if (currentNode == null) {
            // Empty <applications> tag
            Object[] args = {"applications"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TAG"), args));

            return prop;
        }

        // Walk all the sub-elements parsing them as we find them.  Unexpected
        // elements are reported and skipped.
        try {
            while (true) {
    
                String currentNodeName = currentNode.getNodeName();
                // global settings are not a subelement of <web-app>
                if (currentNodeName.equals("global-settings")) {
                    // parse it for reunpack values - 
                    NodeList childNodeList = currentNode.getChildNodes();
                    for (int i = 0; i < childNodeList.getLength(); ++i) {
                        Node currentChildNode = childNodeList.item(i);
                        String currentChildNodeName = currentChildNode.getNodeName();
                        String value = null;
                        if (currentChildNodeName.equals("reunpack")) {
                            value = readString(currentChildNode.getFirstChild());
                            if (value != null) {
                                prop.put("global.reunpack", value);
                                // Kept in a field so that WriteApplicationPrefs writes the global
                                // setting back out.
                                globalReunpack = value;
                            }
                        }
                        else if (currentChildNodeName.equals("#text") || currentChildNodeName.equals("#comment")) {
                            // skip
                            continue;
                        }
                        else {  // unexpected
                            Object args[] = { currentChildNodeName };
                            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
                        }
                        
                    }
                }
                
                else if (currentNodeName.equals("web-app")) {
    
                    String name = null;
                    
                    NodeList childNodeList = currentNode.getChildNodes();
    
                    for (int i = 0; i < childNodeList.getLength(); ++i) {
    
                        Node currentChildNode = childNodeList.item(i);
                        String currentChildNodeName = currentChildNode.getNodeName();
    
                        // Keys use the name read so far, so <name> must come before the other
                        // children of a <web-app>. Elements placed before it are stored under
                        // "application.null.".
                        if (currentChildNodeName.equals("name")) {
                            name = readString( currentChildNode.getFirstChild());
                            continue;
                        } // if
                        
                        if (currentChildNodeName.equals("path")) {
                            prop.put("application." + name + ".path",
                                readString( currentChildNode.getFirstChild()));
                            continue;
                        } // if
    
                        if (currentChildNodeName.equals("location")) {
                            prop.put("application." + name + ".location",
                                readString( currentChildNode.getFirstChild()));
                            continue;
                        } // if
    
                        if (currentChildNodeName.equals("naextensions")) {
                            prop.put("application." + name + ".naextensions",
                                readString( currentChildNode.getFirstChild()));
                            continue;
                        } // if
    
                        if (currentChildNodeName.equals("filecaching")) {
                            prop.put("application." + name + ".filecaching",
                                readString( currentChildNode.getFirstChild()));
                            continue;
                        } // if    
                        
                        if (currentChildNodeName.equals("servestatic")) {
                            prop.put("application." + name + ".servestatic",
                                readString( currentChildNode.getFirstChild()));
                            continue;
                        } // if    
                        
                        if (currentChildNodeName.equals("timestamp")) {
                            prop.put("application." + name + ".timestamp", 
                                readString(currentChildNode.getFirstChild()));
                            continue;
                        }
                        
                        if (currentChildNodeName.equals("reunpack")) {
                            // The per-app reunpack value is lowercased; the global value is kept
                            // as written.
                            prop.put("application." + name + ".reunpack",
                                readString(currentChildNode.getFirstChild()).toLowerCase());
                            continue;
                        }

                        if (currentChildNodeName.equals("#text") || currentChildNodeName.equals("#comment")) {
                            // skip
                            continue;
                        }
    
                        // Handle parsing error
                        Object args[] = { currentChildNodeName };
                        System.out.println(
                            MessageFormat.format(
                                ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
                    } // for
  
                } // if
                
                else if (currentNodeName.equals("#text") || currentNodeName.equals("#comment")) {
                    // skip
                }
                
                else {                                  // bad file
                    Object args[] = { currentNodeName };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
                }

                currentNode = currentNode.getNextSibling();

                // Finished with all siblings
                if (currentNode == null) {
                    break;      // exit the while loop
                }

            } // while
    
            // No errors -- we can update the prefs with the app info read from XML file
            if(update) {
                UpdateApplicationPrefs(prop);
            }
    
        }
    
        catch (Throwable t) {                                   // bad file
    
            Object args[] = { "application.xml" };
            System.out.println(
                MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_PARSE"), args));
            
            ServletExec.logException(t);
    
            return null;
        }
    
        return prop;
    }
    
    
    /**
     * Creates <webapps>/<name>/WEB-INF with classes and lib folders plus a web.xml, stopping at
     * the first failure. Existing folders and an existing web.xml are kept. The open-directory
     * scan later deploys the result as an implicit app.
     */
    private boolean createWebApp(String name) {
    
        //------------------------------------------------------------------------
        // Create the app folder as a subfolder of the webapps folder
        //------------------------------------------------------------------------
        
        String defAppFolder = this.webAppsFolder + name + ServletExec.FS;
        
        String webInfFolder = defAppFolder + "WEB-INF" + ServletExec.FS;
        
        String classesFolder = webInfFolder + "classes" + ServletExec.FS;
        
        String libFolder = webInfFolder + "lib" + ServletExec.FS;

        String webXmlPath = webInfFolder + "web.xml";

    	if(!createFolder(defAppFolder))
    		return false;
    	if(!createFolder(webInfFolder))
    		return false;
    	if(!createFolder(classesFolder))
    		return false;
    	if(!createFolder(libFolder))
    		return false;
    	if(!createWebXml(webXmlPath, name))
    		return false;
    	return true;
    }

    /**
     * Null arrays or differing lengths make the formatters emit nothing.
     */
    private static boolean isParallelValid(Object[] array1, Object[] array2) {
        return (array1 != null && array2 != null && array1.length == array2.length);
    }
    
    private String formatServlets(String[] servletNames, String[] servletClasses) {
        return formatServlets(servletNames, servletClasses, null, null);
    }
    
    /**
     * Entries with a blank name or class are skipped. initParams and loadOrders are used only when
     * their length equals that of servletNames. load-on-startup is written only for values above
     * 0, so {1, 0} marks just the first servlet. Init params follow the map's key order, and blank
     * names or values are dropped.
     */
    private String formatServlets(String[] servletNames, String[] servletClasses, 
        Map[] initParams, int[] loadOrders) {
        
        StringBuffer buf =  new StringBuffer();
        
        if (isParallelValid(servletNames, servletClasses)) {
            
            for (int i = 0; i < servletNames.length; i++) {
                
                String name = servletNames[i];
                String clazz = servletClasses[i];
                
                if (!StringHelper.isWhiteSpace(name) && !StringHelper.isWhiteSpace(clazz)) {
                    buf.append("  <servlet>" + ServletExec.NL);
                    buf.append("    <servlet-name>" + name + "</servlet-name>" + ServletExec.NL);
                    buf.append("    <servlet-class>" + clazz + "</servlet-class>" + ServletExec.NL);
                    if (isParallelValid(initParams, servletNames)) {
                        Map map = initParams[i];
                        if (map != null) {
                            String[] initParamNames = (String[]) map.keySet().toArray(new String[0]);
                            for (int j = 0; j < initParamNames.length; j++) {
                                String initParamName = initParamNames[j];
                                String initParamValue = (String) map.get(initParamName);
                                if (!StringHelper.isWhiteSpace(initParamName) && !StringHelper.isWhiteSpace(initParamValue)) {
                                    buf.append("    <init-param>" + ServletExec.NL);
                                    buf.append("      <param-name>" + initParamName + "</param-name>" + ServletExec.NL);
                                    buf.append("      <param-value>" + initParamValue + "</param-value>" + ServletExec.NL);
                                    buf.append("    </init-param>" + ServletExec.NL);                                    
                                }
                            }
                        }
                    }
                    if (loadOrders != null && loadOrders.length == servletNames.length) {
                        int loadOrder = loadOrders[i];
                        if (loadOrder > 0) {
                            buf.append("    <load-on-startup>" + loadOrder + "</load-on-startup>" + ServletExec.NL);
                        }
                    }
                    buf.append("  </servlet>" + ServletExec.NL);
                }
            }
        }
        
        return buf.toString();
    }
    
    private String formatServletMappings(String[] servletNames, String[] aliases) {

        StringBuffer buf =  new StringBuffer();

        if (isParallelValid(servletNames, aliases)) {
            
            for (int i = 0; i < servletNames.length; i++) {
                
                String name = servletNames[i];
                String alias = aliases[i];

                if (!StringHelper.isWhiteSpace(name) && !StringHelper.isWhiteSpace(alias)) {
                    buf.append("  <servlet-mapping>" + ServletExec.NL);
                    buf.append("    <servlet-name>" + name + "</servlet-name>" + ServletExec.NL);
                    buf.append("    <url-pattern>" + alias + "</url-pattern>" + ServletExec.NL);
                    buf.append("  </servlet-mapping>" + ServletExec.NL);
                }
            }
        }

        return buf.toString();
    }

    private String formatListeners(String[] listeners) {

        StringBuffer buf =  new StringBuffer();

        if (listeners != null) {

            for (int i = 0; i < listeners.length; i++) {

                String listenerClass = listeners[i];

                if (!StringHelper.isWhiteSpace(listenerClass)) {
                    buf.append("  <listener>" + ServletExec.NL);
                    buf.append("    <listener-class>" + listenerClass + "</listener-class>" + ServletExec.NL);
                    buf.append("  </listener>" + ServletExec.NL);
                }
            }
        }

        return buf.toString();
    }
    
    private String formatWelcomeFiles(String[] welcomeFiles) {

        StringBuffer buf =  new StringBuffer();

        if (welcomeFiles != null) {
            // The list element is opened on the first non-blank entry and closed only if one was
            // written, so all-blank input yields "".
            int numValid = 0;
            for (int i = 0; i < welcomeFiles.length; i++) {

                String welcomeFile = welcomeFiles[i];

                if (!StringHelper.isWhiteSpace(welcomeFile)) {
                    if (++numValid == 1) {
                        buf.append("  <welcome-file-list>" + ServletExec.NL);
                    }
                    buf.append("    <welcome-file>" + welcomeFile + "</welcome-file>" + ServletExec.NL);
                }
            }
            if (numValid > 0) {
                buf.append("  </welcome-file-list>" + ServletExec.NL);
            }
        }

        return buf.toString();
    }

    /**
     * An existing web.xml is never replaced. PrintWriter does not throw on write errors, so
     * checkError after close is the only sign of a failed write. An IOException can still come
     * from opening the file or closing the stream.
     */
    private boolean createWebXml(String path, String name) {
        
        // only write a web.xml if there is none yet
        File webXml = new File(path);
        if (!webXml.exists()) {
            
            try {
                FileOutputStream fOut = new FileOutputStream(webXml);
                PrintWriter fileWriter = new PrintWriter(fOut);
                
                // Default header
                fileWriter.print(webXmlHeader);
                
                // Display name
                fileWriter.print("  <display-name>" + name + "</display-name>" + ServletExec.NL);
                
                // Servlet element
                if (ApplicationInfo.isAdminApp(name)) {
                    
                    String[] servletNames = {"AdminServlet", "ApplAdminServlet"};
                    String[] servletClasses = 
                        {"com.seldabex.servletexec.AdminServlet", "com.seldabex.servletexec.ApplAdminServlet"};
                    fileWriter.print(formatServlets(servletNames, servletClasses));           
                        
                    String[] servletAliases = {"/*", "/webadmin/*"};
                    fileWriter.print(formatServletMappings(servletNames, servletAliases));
                }
                
                // Mime mapping element
                fileWriter.print(defaultMimeMappings);
                
                // Security settings for the admin app
                if (ApplicationInfo.isAdminApp(name)) {
                    fileWriter.print("  <security-constraint>" + ServletExec.NL);
                    fileWriter.print("    <display-name>EntireApplication</display-name>" + ServletExec.NL);

                    fileWriter.print("    <web-resource-collection>" + ServletExec.NL);
                    fileWriter.print("      <web-resource-name>Main Admin</web-resource-name>" + ServletExec.NL);
                    fileWriter.print("      <description>This web resource collection protects the main admin pages.</description>" + ServletExec.NL);
                    fileWriter.print("      <url-pattern>/admin/*</url-pattern>" + ServletExec.NL);
                    fileWriter.print("    </web-resource-collection>" + ServletExec.NL);

                    fileWriter.print("    <web-resource-collection>" + ServletExec.NL);
                    fileWriter.print("      <web-resource-name>Web App Admin</web-resource-name>" + ServletExec.NL);
                    fileWriter.print("      <description>This web resource collection protects the web app admin pages.</description>" + ServletExec.NL);
                    fileWriter.print("      <url-pattern>/webadmin/*</url-pattern>" + ServletExec.NL);
                    fileWriter.print("    </web-resource-collection>" + ServletExec.NL);

                    fileWriter.print("    <auth-constraint>" + ServletExec.NL);
                    fileWriter.print("      <description>This auth constraint protects the entire application.</description>" + ServletExec.NL);
                    fileWriter.print("      <role-name>ServletExecAdminRole</role-name>" + ServletExec.NL);
                    fileWriter.print("    </auth-constraint>" + ServletExec.NL);

                    fileWriter.print("  </security-constraint>" + ServletExec.NL);

                    fileWriter.print("  <login-config>" + ServletExec.NL);
                    fileWriter.print("    <auth-method>FORM</auth-method>" + ServletExec.NL);
                    fileWriter.print("    <form-login-config>" + ServletExec.NL);
                    fileWriter.print("      <form-login-page>/admin/login.jsp</form-login-page>" + ServletExec.NL);
                    fileWriter.print("      <form-error-page>/admin/login.jsp?failed=true</form-error-page>" + ServletExec.NL);
                    fileWriter.print("    </form-login-config>" + ServletExec.NL);
                    fileWriter.print("  </login-config>" + ServletExec.NL);

                    fileWriter.print("  <security-role>" + ServletExec.NL);
                    fileWriter.print("    <description>Users in this role can access the admin pages.</description>" + ServletExec.NL);
                    fileWriter.print("    <role-name>ServletExecAdminRole</role-name>" + ServletExec.NL);
                    fileWriter.print("  </security-role>" + ServletExec.NL);
                }
                
                // default-app gets the servlets folder as an external library
                if (name.equals("default-app") && !StringHelper.isWhiteSpace(servletsFolder)) {
                    fileWriter.print("  <external-lib-list>" + ServletExec.NL);
                    fileWriter.print("    <external-lib>" + servletsFolder + "</external-lib>" + ServletExec.NL);
                    fileWriter.print("  </external-lib-list>" + ServletExec.NL);
                }
                
                // Complete web XML with closing tag
                fileWriter.print("</web-app>");
                
                //----------------------------------------------------------------------------
                // write to file
                //----------------------------------------------------------------------------
                fileWriter.close();
                fOut.close();
                if (fileWriter.checkError()) {
                    Object[] args = {path};
                    System.out.println(MessageFormat.format(AdminMsg.getMessage("TROUBLE_WRITING1"), args));
                    return false;
                }
            } 
            catch (IOException e) {
                Object[] args = {path, e.toString()};
                System.out.println(MessageFormat.format(AdminMsg.getMessage("TROUBLE_WRITING2"), args));
                return false;
            }  
        }
        
        return true;
    }



    // Called when initializing server/config folders
    private boolean createFolder(String folder) {
        // create directory recursively if we aren't already there
        File f = new File(folder);
        // Creates a missing folder with all its parents, then checks it now exists. An existing or
        // new folder must also be readable and writable, otherwise a message is printed and false
        // returned.
        if (!f.exists()) {
            f.mkdirs();
            if (!f.exists()) {
                Object[] args = {folder};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
                return false;
            }
        }

        if (!f.canRead()) {
            Object[] args = {folder};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_READ_ACCESS"), args));
            return false;
        }

        if (!f.canWrite()) {
            Object[] args = {folder};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
            return false;
        }
        return true;
    }


    /**
     * Write application properties to application.xml.
     * @return True if the file was written.
     */
    public boolean WriteApplicationPrefs() {

        // The cache time is refreshed first, even if the write later fails.
        setAppCacheTime();
         
        DocumentBuilder docBuilder = ServletExec.getDocumentBuilder(); 
        
        Document doc1;
        
        doc1 = docBuilder.newDocument();
        DocumentFragment doc = doc1.createDocumentFragment();
        
        // Server type 4 gets the header without the servestatic line, to match servestatic being
        // written only for other types.
        if ( ServletExec.context.getServerType() != 4) {
            Comment cmt = doc1.createComment(applHdr);
            appendComment( doc1, doc, cmt );
        }
        else {
            Comment cmt = doc1.createComment(applHdrServer);
            appendComment( doc1, doc, cmt );
        }
        
        Element applicationsElement = doc1.createElement("applications");
        doc.appendChild(applicationsElement);
        applicationsElement.appendChild(doc1.createTextNode("\n"));
        
        // Write the global reunpack setting if there is one
        if (globalReunpack != null) {
            Comment cmt = doc1.createComment(
                "  Settings which are global to all web apps defined in this SE Virutal Server.  ");
            appendComment("    ", doc1, applicationsElement, cmt);
            Element globalSettingsElement = doc1.createElement("global-settings");
            globalSettingsElement.appendChild(doc1.createTextNode("\n"));
            cmt = doc1.createComment(
                "  Possible values for reunpack are: 'timestamp' (the default), 'always', & 'never'  ");
            appendComment("        ", doc1, globalSettingsElement, cmt);
            Element reunpackElement = createElement(doc1, "reunpack", globalReunpack);
            appendSubElement("        ", doc1, globalSettingsElement, reunpackElement);
            globalSettingsElement.appendChild(doc1.createTextNode("    "));
            appendSubElement("    ", doc1, applicationsElement, globalSettingsElement);
            applicationsElement.appendChild(doc1.createTextNode("\n"));
        }
                     
        // for all web apps
        for (int i = 0; i < applName.size(); i++) {
            // applPath and applLocation are read by the same index i, which relies on the parallel
            // vectors.
            ApplicationInfo info = AdminServlet.getApplInfo(this, (String) applName.elementAt(i));
            String externalName = info.getName();
            
            Element webAppElement = doc1.createElement("web-app");
            webAppElement.appendChild(doc1.createTextNode("\n"));
            
            Element nameElement = createElement(doc1, "name", externalName);
            
            // Implicit apps store only their name and settings. Their path and location come from
            // where the war or folder sits, so they are not written.
            if (!info.isImplicitWebApp()) {
                Comment cmt = doc1.createComment("  Settings for the configured web app " 
                    + externalName + ".  ");
                appendComment("    ", doc1, applicationsElement, cmt);
                
                Element pathElement = createElement(doc1, "path", 
                    (String) applPath.elementAt(i));
                
                Element locationElement = createElement(doc1, "location", 
                    (String) applLocation.elementAt(i));
                
                appendSubElement("        ", doc1, webAppElement, nameElement);
                appendSubElement("        ", doc1, webAppElement, pathElement);
                appendSubElement("        ", doc1, webAppElement, locationElement);
            }
            else {
                Comment cmt = doc1.createComment("  Settings for the implicit/auto-deployed web app " + externalName  + ".\r\n" + 
                    "          NOTE: implicit web apps have hardcoded values for path and location.  "); 
                appendComment("    ", doc1, applicationsElement, cmt);
                appendSubElement("        ", doc1, webAppElement, nameElement);
            }
            
            Element naextensionsElement = null;
            
            // automatic takes precedence over the enabled flag when saving.
            if (info.getAutoNaExtensions()) {
                naextensionsElement = createElement(doc1, "naextensions", "automatic"); 
            }
            else if(info.getNaExtensionsEnabled()){
                naextensionsElement = createElement(doc1, "naextensions", "enabled"); 
            } else{
                naextensionsElement = createElement(doc1, "naextensions", "disabled");
            }
            appendSubElement("        ", doc1, webAppElement, naextensionsElement);   
            
            Element filecachingElement = null;
            
            if (info.isCacheEnabled()){
                 filecachingElement = createElement(doc1, "filecaching", "enabled");
            } else{
                filecachingElement = createElement(doc1, "filecaching", "disabled");
            }
            
            appendSubElement("        ", doc1, webAppElement, filecachingElement); 
            
            if (ServletExec.context.getServerType() != 4) {
                
                Element servestaticElement = null;
            
                if (info.getServeStatic()){
                     servestaticElement = createElement(doc1, "servestatic", "enabled");
                } else{
                    servestaticElement = createElement(doc1, "servestatic", "disabled");
                }
                
                appendSubElement("        ", doc1, webAppElement, servestaticElement); 
            }
                                        
            if (info.isFromWarFile() && info.getTimestamp() != null) {
                Element timestampElement = createElement(doc1, "timestamp", info.getTimestamp().toString());
                
                appendSubElement("        ", doc1, webAppElement, timestampElement);
            }
            
            // reunpack is written only when it came from the app's own entry, so the global value
            // is not copied into each app.
            if (info.isFromWarFile() && info.getReunpackWar() != null && info.getReunpackWarFromLocal()) {
                Element reunpackElement = createElement(doc1, "reunpack", info.getReunpackWar());
                appendSubElement("        ", doc1, webAppElement, reunpackElement);
            }

            webAppElement.appendChild(doc1.createTextNode("    "));
            appendSubElement("    ", doc1, applicationsElement, webAppElement);
        }     

        // Merges adjacent text nodes left by the indentation helpers.
        applicationsElement.normalize();
        
        String filepath = ServletExec.prefFolder + serverHostName + ServletExec.FS + "application.xml";
        
        return writeXmlFile(filepath, doc);
    }
    
    
    
    /**
     * Clean-up routine for when a host is discarded.
     */
    public void Shutdown() {
        
        // iterate over a copy, since removeApplication modifies the vectors
        Vector<ApplicationInfo> applicationsClone = (Vector<ApplicationInfo>) this.applications.clone();
        for (int i = 0; i < applicationsClone.size(); ++i) {
            ApplicationInfo applInfo = applicationsClone.elementAt(i);
            removeApplication(applInfo);
        }
    }


    /**
     * User-friendly String representation of ServerHostInfo.
     * @return The host name.
     */
    @Override
    public String toString() {
        return serverHostName;
    }


    /**
     * Forward a request to the error page if one exists
     *
     * @param errPage error page to forward request to.
     * @param request ServletRequest object.
     * @param response ServletResponse object.
     * @return True if handled, false otherwise.
     */
    public boolean ReturnErrorPage(String errPage, ServletRequest request,
            ServletResponse response) {

        RequestDispatcher rd = null;

        // The marker attribute stops an error page that fails in turn from forwarding again in a
        // loop. It is set even when no dispatcher is found, so any later call for the same request
        // returns false.
        if (request.getAttribute("na.se.inerrorpage") != null)
            return false;
        request.setAttribute("na.se.inerrorpage", "true");

        if (errPage != null) {
            rd = context.getRequestDispatcher(errPage, request);
            if (rd == null) {
                Object[] args = {errPage};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_ERR_PAGE"), args));
            }
        }
        if (rd == null && errorPage != null)
            rd = context.getRequestDispatcher(errorPage, request);
        
        if (rd == null) {
            return false;
        }

        // Any exception from the forward or the flush is reported to the caller as false.
        try {
            ((SERequestDispatcher) rd).internalForward(request, response);
            ((Response) response).flush();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
