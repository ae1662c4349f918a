package com.seldabex.servletexec;

import com.seldabex.Environment;
import com.seldabex.bluedragon.InstallAPI;
import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.PortHelper;
import com.seldabex.servletexec.util.StringHelper;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public final class AdminAPI {

    /**
     * The BlueDragon environment, created by AdminAPI().
     */
    static public Environment env;
    
    /**
     * Sets the logging settings using the settings found in the logsSettings 
     * parameter. The logSettings param is a Hashtable having key/value pairs 
     * containing ServletExec logging and servlet logging settings. 
     * <p>
     * The keys are:
     * <ul>
     * <li>servletexec.log.backups - maximum number of ServletExec log file backups </li>
     * <li>servletexec.log.dir - directory path for ServletExec logs </li>
     * <li>servletexec.servlet.log.dir - directory path for servlet logs </li>
     * </ul>
     * <p>
     * @param logSettings logSettings Hashtable containing all log settings
     * @throws IllegalArgumentException if an illegal log setting value is detected
     */
    public static void editLoggingSettings( Hashtable logSettings )
    {
        String key;
        String value;
        // Keys are matched ignoring case, and unrecognised keys are skipped. Each value is applied
        // as soon as it is read, so a bad backups value part way through leaves the keys before it
        // applied, and the prefs are not written.
        for ( Enumeration e = logSettings.keys(); e.hasMoreElements(); )
        {
            key = (String) e.nextElement();
            value = (String) logSettings.get( key );
            try
            {
                if ( key.equalsIgnoreCase( "servletexec.log.backups" ) )
                    ServletExec.max_se_backups = Integer.parseInt( value );
                else
                if ( key.equalsIgnoreCase( "servletexec.log.dir" ) )
                {
                    ServletExec.logDir = value;
                    // The directory always ends with the separator, so file names can be appended
                    // to it directly. For example, "logs" becomes "logs" + FS.
                    if (!ServletExec.logDir.endsWith( ServletExec.FS ))
                        ServletExec.logDir += ServletExec.FS;
                }
                else
                if ( key.equalsIgnoreCase( "servletexec.servlet.log.dir" ) )
                {
                    ServletExec.servletLogsDir = value;
                    if (!ServletExec.servletLogsDir.endsWith( ServletExec.FS ))
                        ServletExec.servletLogsDir += ServletExec.FS;
                }
            }
            catch (NumberFormatException nfe) {
                // Only the backups key is parsed as a number, so a NumberFormatException always
                // names that key, whatever the key's case in the table.
                Object args[] = { "servletexec.log.backups", value };
                throw new IllegalArgumentException( MessageFormat.format( 
                    ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args ) );
            }
        }
        // Prefs are written once, after every key has been applied, and only if no value was
        // rejected.
        LoggingSettings.WriteLoggingPrefs();
    }
    
    /**
     * Returns a Hashtable containing the current ServletExec and 
     * servlet logging settings.
     * <p>
     * The keys are:
     * <ul>
     * <li><i>ProductName</i>.log.backups - maximum number of ServletExec log file backups </li>
     * <li><i>ProductName</i>.log.dir - directory path for ServletExec logs </li>
     * <li><i>ProductName</i>.servlet.log.dir - directory path for servlet logs </li>
     * </ul>
     * <p>
     * @return Hashtable containing all log settings 
     */
    public static Hashtable getLoggingSettings() 
    {
        Hashtable loggingSettings = new Hashtable();
        // The returned keys start with the product name, not with the "servletexec." prefix that
        // editLoggingSettings accepts, so this table can only be fed back unchanged when the two
        // prefixes are the same.
        loggingSettings.put( ProductInfo.PRODUCT_NAMEl + ".log.backups", 
            String.valueOf( ServletExec.max_se_backups ) );
        loggingSettings.put( ProductInfo.PRODUCT_NAMEl + ".log.dir", 
            ServletExec.logDir );
        loggingSettings.put( ProductInfo.PRODUCT_NAMEl + ".servlet.log.dir", 
            ServletExec.servletLogsDir );
        return loggingSettings;
    }
    
    /**
     * Adds an application as per the supplied values on the default
     * virtual server.
     * <p>
     * The path is normalized to start and end with a forward slash.
     * @param applicationName  unique application name  
     * @param appQualPath  application path
     * @param rootFolder  application root folder or .war file
     * @throws IOException if an IO problem is encountered
     */
    public static void addApplication(String applicationName, 
        String appQualPath, String rootFolder ) throws IOException
    {
        addApplication(applicationName, appQualPath, rootFolder, 
            "default", false, true, true);
    }
    
    /**
     * Adds an application as per the supplied names.
     * <p>
     * The path is normalized to start and end with a forward slash.
     *
     * @param applicationName  unique application name  
     * @param appQualPath  application path
     * @param rootFolder  application root folder or .war file
     * @param hostName  name of the virtual server
     * @throws IOException if an IO problem is encountered
     */
    public static void addApplication(String applicationName, String appQualPath,  
        String rootFolder, String hostName ) throws IOException
    {
        addApplication(applicationName, appQualPath, rootFolder, 
            hostName, false, true, true);
    }

    /**
     * Adds an application as per the supplied names and enables/disables the 
     * extensions per the supplied Boolean values on the default virtual server.
     * <p>
     * The path is normalized to start and end with a forward slash.
     *
     * @param applicationName  unique application name  
     * @param appQualPath  application path
     * @param rootFolder  application root folder or .war file
     * @param bNAextension true=enables new atlanta ext. in space; false=disabled
     * @param bCaching    true=enables file caching in web apps; false=disabled
     * @param bServeStatic true=enables serving of static files; false=disabled
     * @throws IOException if an IO problem is encountered
     */
    public static void addApplication(String applicationName, String appQualPath,
        String rootFolder, boolean bNAextension, boolean bCaching, 
        boolean bServeStatic) throws IOException
    {
        addApplication(applicationName, appQualPath, rootFolder, 
            "default", bNAextension, bCaching, bServeStatic);
    }

    /**
     * Adds an application as per the supplied names and enables/disables the 
     * extensions per the supplied Boolean values.
     * <p>
     * The path is normalized to start and end with a forward slash.
     *
     * @param applicationName  unique application name  
     * @param appQualPath  application path
     * @param rootFolder  application root folder or .war file
     * @param hostName  name of the virtual server
     * @param bNAextension true=enables new atlanta ext. in space; false=disabled
     * @param bCaching    true=enables file caching in web apps; false=disabled
     * @param bServeStatic true=enables serving of static files; false=disabled
     * @throws IOException if an IO problem is encountered
     */
    public static void addApplication(String applicationName, String appQualPath, 
        String rootFolder, String hostName, boolean bNAextension, boolean bCaching, 
        boolean bServeStatic) throws IOException
    {
        // Check for illegal parameters
        if ( applicationName == null ) 
        {
            Object args[] = { "name" };
            throw new IllegalArgumentException( MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        if (appQualPath == null ) {
            Object args[] = { "path" };
            throw new IllegalArgumentException( MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        if ( rootFolder == null )
        {
            Object args[] = { "location" };
            throw new IllegalArgumentException( MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        if (hostName == null) 
        {
            Object args[] = { "host" };
            throw new IllegalArgumentException( MessageFormat.format( ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }

        // The host is looked up exactly as given. addVirtualServer stores hosts under lower-case
        // keys, so a mixed-case name will not be found here.
        ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( hostName );
        if (info == null)
        {
            Object args[] = { hostName };
            throw new IllegalArgumentException( MessageFormat.format ( ErrorMsg.getMessage("ERR_BAD_HOST"), args ) );
        }
        
        // Check for duplicate application name
        if ( AdminServlet.getApplInfo( info, applicationName ) != null )
            throw new IllegalArgumentException( ErrorMsg.getMessage("ERR_APP_NAME_CONFLICT") );
            
        // Normalize the path to make sure it is correct
        if (!appQualPath.startsWith( "/" ))
            appQualPath = "/" + appQualPath;
        if (!appQualPath.endsWith( "/" ))
            appQualPath += "/";
            
        // Check for duplicate application path
        if ( AdminServlet.contextPathInUse( info, appQualPath ) )
            throw new IllegalArgumentException( ErrorMsg.getMessage("ERR_APP_URL_CONFLICT") );

        // Create and add the application info object and write the
        // applications prefs file.
        
        AddApplication( info, applicationName, appQualPath, rootFolder, 
            bNAextension, bCaching, bServeStatic, false );
        // Prefs are written only after the in-memory lists were updated. A failing pre-flight
        // check throws before anything is changed or written.
        info.WriteApplicationPrefs(); 
        return;
    }
    
    /**
     * Adds an application as per the supplied values. It does not write any 
     * application prefs.
     *
     * @param info            The web application parent's server host info.
     * @param applicationName unique application name  
     * @param appQualPath     application path
     * @param rootFolder      application root folder or .war file
     * @param bNAextension    true=enables new atlanta ext. in space; false=disabled
     * @param bCaching        true=enables file caching in web applications; false=disabled
     * @param bServeStatic    true=enables serving of static files; false=disabled
     * @param isImplicit       true=marks this web application as implicitly added; false=not implicit
     * @throws IOException if an IO problem is encountered
     */
    private static void AddApplication(ServerHostInfo info, String applicationName, 
        String appQualPath, String rootFolder, boolean bNAextension, boolean bCaching, 
        boolean bServeStatic, boolean isImplicit )
        throws IOException
    {
        AddApplication(info, applicationName, appQualPath, rootFolder, bNAextension, 
            bCaching, bServeStatic, isImplicit, false);
    }
        
    /**
     * Adds an application as per the supplied values. It does not write any 
     * application prefs.
     *
     * @param info            The web application parent's server host info.
     * @param applicationName unique application name  
     * @param appQualPath     application path
     * @param rootFolder      application root folder or .war file
     * @param bNAextension    true=enables new atlanta ext. in space; false=disabled
     * @param bCaching        true=enables file caching in web applications; false=disabled
     * @param bServeStatic    true=enables serving of static files; false=disabled
     * @param isImplicit      true=marks this web application as implicitly added; false=not implicit
     * @param ignoreWebXml    ignore web.xml if the rootFolder is a folder, if it is a .war file, this value does nothing
     * @throws IOException if an IO problem is encountered
     */
    private static void AddApplication(ServerHostInfo info, String applicationName, 
        String appQualPath, String rootFolder, boolean bNAextension, boolean bCaching, 
        boolean bServeStatic, boolean isImplicit, boolean ignoreWebXml )
        throws IOException
    {
        checkRootFolder(applicationName, rootFolder, ignoreWebXml);

        // Application ready to be added - Create and add the appl info object
        ApplicationInfo applInfo = new ApplicationInfo(info, applicationName, 
            appQualPath, rootFolder, bNAextension, bCaching, bServeStatic, isImplicit );

        // Insert 'ApplicationInfo' object into parent server host info applications
        int size = info.applPath.size();
        int k;
        // This keeps applPath ordered from the longest path to the shortest. The new entry goes
        // before the first path strictly shorter than it, so a path of equal length lands after
        // the existing ones. For example, with ["/a/b/", "/"], adding "/a/" inserts it at index 1.
        for (k=0; k < size; k++) {
            String temp = (String) info.applPath.elementAt( k );
            if (appQualPath.length() > temp.length()) {
                // Application root is shorter than the one we are adding - insert it
                info.applName.insertElementAt( applicationName, k );
                info.applPath.insertElementAt( appQualPath, k );
                info.applLocation.insertElementAt( rootFolder, k );
                info.applications.insertElementAt( applInfo, k );
                break;
            }
        }
        // k reaches size only when the loop never broke, meaning no existing path is shorter. This
        // also covers an empty list.
        if (k == size) {
            // The app root must be the shortest so far - append it to the end
            info.applName.addElement( applicationName );
            info.applPath.addElement( appQualPath );
            info.applLocation.addElement( rootFolder );
            info.applications.addElement( applInfo );
        }

    return;}

    /**
     * Throws IllegalArgumentException when the root folder (or its web.xml) or the .war file
     * is missing.
     */
    private static void checkRootFolder(String applicationName, String rootFolder,
        boolean ignoreWebXml)
    {
        // Perform Pre-Flight checks to make sure we will have a good configuration.
        // Check to see if the application exists if the application is an
        // expanded web application.
        if (!rootFolder.toLowerCase().endsWith( ".war" )) {
            // Check root folder (exploded webapp)
            File contextRootFolder = new File(rootFolder);
            // All file checks come before any list is changed, so a missing folder, web.xml or
            // .war leaves the host's application lists untouched.
            if( !contextRootFolder.exists() )
            {
                Object args[] = { rootFolder, applicationName };
                throw new IllegalArgumentException( MessageFormat.format (
                    ErrorMsg.getMessage("ERR_ROOT_FOLDER_NOT_FOUND"), args ));
            }

            // Check web.xml file (if it should be checked for)
            if( !ignoreWebXml )
            {
                // This is the WEB-INF/web.xml under the root, built with the platform separator.
                // For example, "C:\apps\x" gives "C:\apps\x\WEB-INF\web.xml".
                String pathToWebInf = rootFolder + ServletExec.FS + "WEB-INF";
                String pathToWebXml = pathToWebInf + ServletExec.FS + "web.xml";
                File webXml = new File( pathToWebXml );
                if( !webXml.exists() )
                {
                    Object args[] = { pathToWebXml };
                    throw new IllegalArgumentException( MessageFormat.format ( 
                        ErrorMsg.getMessage("ERR_WEB_XML_NOT_FOUND"), args ));
                }
            }
            
        }
        else {
            // Check for the existance of the .WAR file.
            File warFile = new File( rootFolder );
            if (!warFile.exists()) {
                Object args[] = { rootFolder };
                throw new IllegalArgumentException( MessageFormat.format (
                    ErrorMsg.getMessage( "ERR_WAR_NOT_FOUND" ), args ) ); 
            }
        }
    }

    /**
     * Adds an application as per the supplied values. It does not write any 
     * application prefs.
     *
     * @param info            The web application parent's server host info.
     * @param applicationName unique application name  
     * @param appQualPath     application path
     * @param rootFolder      application root folder or .war file
     * @param bNAextension    true=enables new atlanta ext. in space; false=disabled
     * @param bCaching        true=enables file caching in web applications; false=disabled
     * @param bServeStatic    true=enables serving of static files; false=disabled
     * @param isImplicit      true=marks this web application as implicitly added; false=not implicit
     * @param ignoreWebXml    ignore web.xml if the rootFolder is a folder, if it is a .war file, this value does nothing
     * @param autoSeExtensions true=extensions are enabled automatically
     * @return Vector contains error messages found in application directory structure (used in Admin UI)
     */
    private static Vector AddApplication(ServerHostInfo info, String applicationName, String appQualPath, String rootFolder, boolean bNAextension, boolean bCaching, boolean bServeStatic, boolean isImplicit, boolean ignoreWebXml, boolean autoSeExtensions) {
        // This overload returns the errors found in the directory structure instead of throwing
        // for them, and it hands the whole job to AdminServlet.
        return AdminServlet.AddApplication(info, applicationName, appQualPath, rootFolder, bNAextension, bCaching, bServeStatic, isImplicit, ignoreWebXml, autoSeExtensions);
    }
    
    /**
     * Removes an existing application with specified name found on the default
     * virtual server.
     *
     * @param applicationName  unique application name  
     */
    public static void removeApplication(String applicationName)
    {
        removeApplication(applicationName, "default");
    }
    
    /**
     * Removes an existing application with specified name found on the
     * given virtual server.
     *
     * @param applicationName  unique application name  
     * @param hostName  name of the virtual server
     */
    public static void removeApplication(String applicationName, String hostName)
    {
        // Only the name is checked here. getHostInfo rejects a null or unknown host.
        if (applicationName == null) 
        {
            Object args[] = { "name" };
            throw new IllegalArgumentException ( MessageFormat.format( 
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        
        ServerHostInfo info = getHostInfo(hostName); 
        if (info == null)
        {
            Object args[] = { hostName };
            throw new IllegalArgumentException ( MessageFormat.format(
                ErrorMsg.getMessage("ERR_BAD_HOST"), args ));
        }
        
        // Passes true for deleteFiles, unlike the reload paths, which pass false and keep the
        // files.
        removeApplication(true, info, applicationName);
        // The prefs are rewritten after every removal, so the change outlives a restart.
        info.WriteApplicationPrefs();
        return;
    }

    /**
     * Returns a hash table containing all the applications of the 
     * default virtual server and their associated paths and locations.
     * <p>
     * The keys are application.<i>name</i>.path and
     * application.<i>name</i>.location.
     * <p>
     * @return Hashtable containing all applications of the default virtual server
     */
    public static Hashtable getApplications()
    {
        return getApplications( "default" );
    }
    
    /**
     * Returns a hash table containing all the applications of the given
     * virtual server and their associated paths and locations.  
     * <p>
     * The keys are application.<i>name</i>.path and
     * application.<i>name</i>.location.
     * <p>
     * @return Hashtable containing all applications for the supplied virtual server
     */
    public static Hashtable getApplications(String virtualServerName)
    {
        // Build hash table using application name, path, & location 
        ServerHostInfo info = getHostInfo(virtualServerName);
        Hashtable applications = new Hashtable();
        // Each application gives two entries, for example "application.x.path" and
        // "application.x.location". Names are taken from the parallel lists by the same index.
        for ( int i=0; i<info.applName.size(); i++ )
        {
            applications.put( "application." + info.applName.elementAt( i ) + ".path", info.applPath.elementAt( i ) );
            applications.put( "application." + info.applName.elementAt( i ) + ".location", info.applLocation.elementAt( i ) );
        } 
        return applications;
    }

    /**
     * Modifies the path and/or location of an existing application on the 
     * default virtual server.
     * <p>
     * The path is normalized to start and end with a forward slash.
     * 
     * @param applicationName  unique application name  
     * @param appQualPath application path
     * @param rootFolder  application root folder or .war file
     * @throws IOException if an IO problem is encountered
     */
    public static void editApplication( String applicationName, String appQualPath, String rootFolder) throws IOException
    {
        editApplication(applicationName, appQualPath, rootFolder, "default", false, true, true);
    }
    
    /**
     * Modifies the path and/or location of an existing application on the
     * given virtual server.
     * <p>
     * The path is normalized to start and end with a forward slash.
     * 
     * @param applicationName  unique application name  
     * @param appQualPath application path
     * @param rootFolder  application root folder or .war file
     * @param hostName  name of the virtual server
     * @throws IOException if an IO problem is encountered
     */
    public static void editApplication( String applicationName, String appQualPath, String rootFolder, String hostName) throws IOException 
    {
        editApplication(applicationName, appQualPath, rootFolder, hostName, false, true, true);
    }

    /**
     * Modifies the path and/or location of an existing application on the 
     * default virtual server.
     * <p>
     * The path is normalized to start and end with a forward slash.
     * 
     * @param applicationName  unique application name  
     * @param appQualPath application path
     * @param rootFolder  application root folder or .war file
     * @param bNAextension true=enables new atlanta ext. in space; false=disabled
     * @param bCaching    true=enables file caching in web apps; false=disabled
     * @param bServeStatic true=enables serving of static files; false=disabled
     * @throws IOException if an IO problem is encountered
     */
    public static void editApplication( String applicationName, String appQualPath, String rootFolder, boolean bNAextension, boolean bCaching, boolean bServeStatic ) throws IOException
    {
        editApplication(applicationName, appQualPath, rootFolder, "default", bNAextension, bCaching, bServeStatic );
    }

    /**
     * Modifies the path and/or location of an existing application on the
     * given virtual server.
     * <p>
     * The path is normalized to start and end with a forward slash.
     * 
     * @param applicationName  unique application name  
     * @param appQualPath application path
     * @param rootFolder  application root folder or .war file
     * @param hostName  name of the virtual server
     * @param bNAextension true=enables new atlanta ext. in space; false=disabled
     * @param bCaching    true=enables file caching in web apps; false=disabled
     * @param bServeStatic true=enables serving of static files; false=disabled
     * @throws IOException if an IO problem is encountered
     */
    public static void editApplication( String applicationName, String appQualPath, String rootFolder, String hostName, boolean bNAextension, boolean bCaching, boolean bServeStatic ) throws IOException
    {
        if (applicationName == null) 
        {
            Object args[] = { "name" };
            throw new IllegalArgumentException ( MessageFormat.format( 
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        if (appQualPath == null) 
        {
            Object args[] = { "path" };
            throw new IllegalArgumentException ( MessageFormat.format( 
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        if (rootFolder == null) 
        {
            Object args[] = { "location" };
            throw new IllegalArgumentException( MessageFormat.format ( 
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        if (hostName == null) 
        {
            Object args[] = { "host" };
            throw new IllegalArgumentException( MessageFormat.format ( 
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }

        ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( hostName );
        if (info == null)
        {
            Object args[] = { hostName };
            throw new IllegalArgumentException( MessageFormat.format(
                ErrorMsg.getMessage("ERR_BAD_HOST"), args ) );
        }

        // The new location is checked before the existing application is removed.
        checkRootFolder(applicationName, rootFolder, false);

        // Find application being edited and whether it is an implicitly added web application.
        boolean isImplicit = false;
        ApplicationInfo applInfo = info.getApplicationInfo(applicationName);
        if( applInfo != null ) isImplicit = applInfo.isImplicitWebApp();
        
        // Remove the existing application
        AdminServlet.removeApplication(true, info, applicationName);

        // Normalize the path to make sure it is correct
        if (!appQualPath.startsWith( "/" ))
            appQualPath = "/" + appQualPath;
        if (!appQualPath.endsWith( "/" ))
            appQualPath += "/";

        // Add new application info with new attributes
        AddApplication(info, applicationName, appQualPath, rootFolder,  bNAextension, bCaching, bServeStatic, isImplicit );
        // Prefs are written only when the re-add succeeded.
        info.WriteApplicationPrefs(); 
        return;
    }

    /**
     * Removes and then re-adds the named application on the default 
     * virtual server, causing a 'clean' restart of the specified 
     * application.
     * 
     * @param applicationName  unique application name  
     * @throws IOException if an IO problem is encountered
     */
    public static void reloadApplication( String applicationName ) throws IOException 
    {
        reloadApplication( applicationName, "default", false, true, true);
    }
    
    /**
     * Removes and then re-adds the named application on the specified 
     * virtual server, causing a 'clean' restart of the specified 
     * application.
     * 
     * @param applicationName  unique application name  
     * @param hostName  name of the virtual server
     * @throws IOException if an IO problem is encountered
     */
    public static void reloadApplication( String applicationName, String hostName ) throws IOException 
    {
        reloadApplication( applicationName, hostName, false, true, true);
    }
    
    /**
     * Removes and then re-adds the named application on the default 
     * virtual server, causing a 'clean' restart of the specified 
     * application.
     * 
     * @param applicationName  unique application name  
     * @param bNAextension true=enables new atlanta ext. in space; false=disabled
     * @param bCaching    true=enables file caching in web apps; false=disabled
     * @param bServeStatic true=enables serving of static files; false=disabled
     * @throws IOException if an IO problem is encountered
     */
    public static void reloadApplication( String applicationName, 
            boolean bNAextension,
            boolean bCaching,
            boolean bServeStatic) 
            throws IOException
    {
        reloadApplication( applicationName, "default", bNAextension, bCaching, bServeStatic);
    }
    
    /**
     * Removes and then re-adds the named application on the specified
     * virtual server, causing a 'clean' restart of the specified
     * application.
     * 
     * @param applicationName  unique application name  
     * @param hostName  name of the virtual server
     * @param bNAextension true=enables new atlanta ext. in space; false=disabled
     * @param bCaching    true=enables file caching in web apps; false=disabled
     * @param bServeStatic true=enables serving of static files; false=disabled
     * @throws IOException if an IO problem is encountered
     */
    public static void reloadApplication( String applicationName, 
            String hostName,
            boolean bNAextension,
            boolean bCaching,
            boolean bServeStatic) 
            throws IOException
    {
        if (applicationName == null) 
        {
            Object args[] = { "name" };
            throw new IllegalArgumentException( MessageFormat.format( 
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        
        // An unknown name gives index -1, and elementAt then throws
        // ArrayIndexOutOfBoundsException. Nothing has been removed at that point.
        ServerHostInfo info = getHostInfo( hostName );
        int index = info.applName.indexOf( applicationName );
        String appQualPath = (String) info.applPath.elementAt( index );
        String rootFolder = (String) info.applLocation.elementAt( index );
        boolean isImplicit = ( (ApplicationInfo)info.applications.elementAt( index ) ).isImplicitWebApp();
        // Files are kept (deleteFiles false). This overload does not write prefs, because path and
        // location are unchanged.
        removeApplication( false, info, applicationName );
        AddApplication( info, applicationName, appQualPath, rootFolder,
            bNAextension, bCaching, bServeStatic, isImplicit );
    }

    /**
     * Removes and then re-adds the named application on the specified
     * virtual server, keeping its current settings.
     *
     * @param internalApplName The unique name that identifies the application internally.
     * @param info The web application's parent's server host info.
     * @return Vector contains error messages found in application directory structure (used in Admin UI)
     */
    public static Vector reloadApplication( String internalApplName, ServerHostInfo info ) {
        //get index of application within info.applName list
        int index = info.applName.indexOf( internalApplName );
        //get 'external' application display name
        String externalApplName = ( (ApplicationInfo)info.applications.elementAt( index ) ).getName();
        // All settings are captured before removal, because the entry and its list slots are gone
        // afterwards.
        String applPath = (String) info.applPath.elementAt( index );
        String applLocation = (String) info.applLocation.elementAt( index );
        boolean extsEnabled = ( (ApplicationInfo)info.applications.elementAt( index ) ).getNaExtensionsEnabled();
        boolean extsEnabledAuto = ( (ApplicationInfo)info.applications.elementAt( index ) ).getAutoNaExtensions();
        boolean cacheEnabled = ( (ApplicationInfo)info.applications.elementAt( index ) ).isCacheEnabled();
        boolean serveStatic = ( (ApplicationInfo)info.applications.elementAt( index ) ).getServeStatic();
        boolean isImplicit = ( (ApplicationInfo)info.applications.elementAt( index ) ).isImplicitWebApp();

        removeApplication( false, info, internalApplName );

        // ignoreWebXml is true, so a reload does not fail over a missing web.xml. Errors come back
        // in the Vector instead of being thrown.
        Vector vecOfDirectoryStructureErrors = AddApplication( info, externalApplName, applPath, applLocation,
            extsEnabled, cacheEnabled, serveStatic, isImplicit, true, extsEnabledAuto );
        
        // Return the list of Directory Structure errors to view in admin UI
        return vecOfDirectoryStructureErrors;
    }

    /**
     * Return hostInfo.
     *
     * @param host virtual server host name
     * @return hostInfo
     */
    public static ServerHostInfo getHostInfo(String host)
    {
        // A null host and an unknown host both become IllegalArgumentException, so callers can use
        // the result without a null check.
        if (host == null)
        {
            Object args[] = { "host" };
            throw new IllegalArgumentException( MessageFormat.format (
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        
        ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( host );
        if (info == null)
        {
            Object args[] = { host };
            throw new IllegalArgumentException( MessageFormat.format (
                ErrorMsg.getMessage("ERR_BAD_HOST"), args ));
        }
        
        return info;
    }
    
    /**
     * Helper method for use when both virtual server name and application
     * name are passed as strings to an AdminAPI method. This method invokes
     * getHostInfo to retrieve the ServerHostInfo object for the specified host
     * and then invokes removeApplication passing the ServerHostInfo object.
     *
     * @param deleteFiles true=remove the applications root files & folders
     * @param internalApplName internal name for this application  
     * @param host virtual server name
     * @return true=success, false=failure
     */
    private static boolean removeApplication( boolean deleteFiles, String internalApplName, String host )
    {
        ServerHostInfo info = getHostInfo( host );
        return removeApplication( deleteFiles, info, internalApplName );
    }
    /**
     * This always returns true. Failures can only surface as exceptions from AdminServlet.
     */
    private static boolean removeApplication( boolean deleteFiles, ServerHostInfo info, String internalApplName )
    {
        AdminServlet.removeApplication( deleteFiles, info, internalApplName );
        return true;
    }

    /**
     * Helper method for use when both virtual server name and application
     * name are passed as strings to an AdminAPI method. This method invokes
     * getHostInfo to retrieve the ServerHostInfo object for the specified host
     * and then finds the application matching the given internalApplName
     * parameter.
     * 
     * If the application does not exist under the given host, null will be
     * returned.
     * 
     * @param internalApplName name of app to locate   
     * @param host virtual server name
     * @return ApplicationInfo object or null if not found
     */
    private static ApplicationInfo getApplInfo( String internalApplName, String host )
    {
        ApplicationInfo applInfo = null;
        // The given name is converted to its internal form before the lookup, because applName
        // holds internal names.
        String internalName = ApplicationInfo.convertToInternalName( internalApplName);
        ServerHostInfo hostInfo = getHostInfo(host); //get owning host
        //get index of application within info.applName list
        int index = hostInfo.applName.indexOf( internalName );
        // indexOf returns -1 when the name is absent, and in that case null is returned instead of
        // throwing.
        if( index >= 0 ) {
            applInfo = (ApplicationInfo)hostInfo.applications.elementAt( index );
        }
        return applInfo;
    }

    /**
     * Helper method for use when both virtual server name and application
     * name are passed as strings to an AdminAPI method. This method invokes
     * getApplInfo to retrieve the ApplicationInfo object for the specified 
     * application name and then invokes shutdownApplication passing the 
     * ApplicationInfo object.
     *
     * @param applName name of app to locate   
     * @param host virtual server name
     * @return true=success, false (or exception) = failure
     */
    private static boolean shutdownApplication( String applName, String host )
    {
        ApplicationInfo applInfo = getApplInfo( applName, host );
        return shutdownApplication( applInfo );
    }

    /**
     * Shuts down the specified web application object. 
     *
     * @param applInfo web application object from getApplInfo()
     * @return true=success, false=applInfo is null
     */
    private static boolean shutdownApplication( ApplicationInfo applInfo )
    {
        boolean success = false;
        // A null applInfo gives false without calling anything.
        if( applInfo != null ) { applInfo.Shutdown(); success = true; }
        return success;
    }

    /**
     * Initializes the specified web application object. 
     *
     * @param applInfo web application object from getApplInfo()
     * @return true=success, false=applInfo is null
     */
    private static boolean initApplication( ApplicationInfo applInfo )
    {
        boolean success = false;
        // A null applInfo gives false without calling anything.
        if( applInfo != null ) { applInfo.init(); success = true; }
        return success;
    }

    /**
     * Adds a virtual server of the specified host name, without
     * context sharing.
     *
     * @param webAppsFolder absolute path to folder for virtual server web apps
     * @param allowIPs ip address(es)
     * @param hostName  name of the virtual server
     */
    public static void addVirtualServer( String webAppsFolder, String allowIPs, String hostName )
    {
        addVirtualServer( webAppsFolder, allowIPs, hostName, false );
    }
    
    /**
     * Adds a virtual server of the specified host name with the specified
     * web applications folder and allowed IP addresses.
     *
     * @param webAppsFolder absolute path to folder for virtual server web apps
     * @param allowIPs ip address(es)
     * @param hostName  name of the virtual server
     * @param shareContext boolean to enable 'context sharing' 
     */
    public static void addVirtualServer( String webAppsFolder, String allowIPs, String hostName, boolean shareContext )
    {
        if (hostName == null) 
        {
            Object args[] = { "host" };
            throw new IllegalArgumentException ( MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        // Hosts are keyed in lower case, so the conflict check ignores case. For example, "Foo"
        // clashes with an existing "foo".
        if ( ServletExec.serverHosts.get( hostName.toLowerCase() ) != null )
        {
            Object args[] = { hostName };
            throw new IllegalArgumentException ( MessageFormat.format(
                ErrorMsg.getMessage("ERR_HOST_CONFLICT"), args ) );
        }

        // A null folder is passed on as null. Otherwise a trailing separator is ensured.
        if( webAppsFolder != null && !webAppsFolder.endsWith(ServletExec.FS) ) {
            webAppsFolder += ServletExec.FS;
        }
        
        String allow = null;
        // A blank or all-whitespace allow list becomes null before decoding. Otherwise the trimmed
        // text is used.
        if ( allowIPs != null && allowIPs.trim().length() != 0 )
            allow = allowIPs.trim();
        
        // Create the ServerHostInfo object and add it to the hash table
        ServerHostInfo info = new ServerHostInfo( webAppsFolder, 
            hostName, ServletExec.DecodeAllow(allow), shareContext );
        // This is stored under the lower-case name, which the other virtual-server methods rely on
        // for their lookups.
        ServletExec.serverHosts.put( hostName.toLowerCase(), info );
        
        ServletExecSettings.WriteServerPrefs();
    }

    /**
     * Removes the named server and deletes its preferences folder and
     * web applications folder.
     *
     * @param hostName  name of the virtual server
     */
    public static void removeVirtualServer( String hostName )
    {
        if (hostName == null) {
            Object args[] = { "host" };
            throw new IllegalArgumentException( MessageFormat.format (
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        
        ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( hostName.toLowerCase() );
        if ( info == null )
        {
            Object args[] = { hostName };
            throw new IllegalArgumentException( MessageFormat.format (
                ErrorMsg.getMessage("ERR_BAD_HOST"), args ));
        }
        // The host is shut down before it leaves the table and before its folders are deleted.
        info.Shutdown();

        ServletExec.serverHosts.remove( hostName.toLowerCase() );

        // Now delete all of the server host information
        try {
            // First the preferences folder of the server.
            FileHelper.DeleteDirectory( new File(info.getPrefFolderAbsolutePath()) );

            // Second delete server dedicated web applications.
            FileHelper.DeleteDirectory( new File(info.getWebAppsFolder()) );
        }
        catch ( Exception e ) {
            // Deleting problems are only logged.
            ServletExec.logException( e );
        }

        // The hash table is now updated, modify the preferences
        ServletExecSettings.WriteServerPrefs();
    }

    /**
     * Sets the attributes for an existing virtual server to the values 
     * supplied. If the hostName provided does not exist, then an exception
     * is thrown. IE: See getVirtualServers() for existing host values.
     * <p>
     * CAUTION:
     * If allowIPs is null or blank, the existing allowed addresses are
     * cleared. A null webAppsFolder leaves the folder unchanged.
     *
     * @param webAppsFolder  name of the folder were virtual server web apps found
     * @param allowIPs    IPv4 or IPv6 address
     * @param hostName    virtual server name
     */
    public static void editVirtualServer(String webAppsFolder, String allowIPs, String hostName)
    {
        if (hostName == null) {
            Object args[] = { "host" };
            throw new IllegalArgumentException( MessageFormat.format (
                ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args ) );
        }
        
        ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( hostName.toLowerCase() );
        if (info == null) {
            Object args[] = { hostName };
            throw new IllegalArgumentException( MessageFormat.format (
                ErrorMsg.getMessage("ERR_BAD_HOST"), args ));
        }

        // The separator is appended before the null check below, which is harmless because both
        // tests guard against null.
        if( webAppsFolder != null && !webAppsFolder.endsWith( ServletExec.FS ) ) {
            webAppsFolder += ServletExec.FS;
        }

        if( webAppsFolder != null ) {
            info.setServletsFolder( webAppsFolder );
        }
        
        // A null or blank value clears the allowed addresses. A non-blank value is passed
        // untrimmed here, unlike addVirtualServer.
        if ( allowIPs != null && allowIPs.trim().length() != 0 ) {
            info.setAllow( allowIPs );
        }
        else {
            info.setAllow( null );
        }

        ServletExecSettings.WriteServerPrefs();
    }

    /**
     * Returns a hash table containing all the virtual servers managed
     * by this web server and their associated attributes.
     * <p>
     * The keys are <i>ProductName</i>.<i>host</i>.servlets and
     * <i>ProductName</i>.<i>host</i>.allow.
     * <p>
     * @return Hashtable containing the virtual server attributes
     */
    public static Hashtable getVirtualServers()
    {
        Hashtable virtualServers = new Hashtable();
            
        // Install serverHosts values suitable for Properties panel
        String name;
        ServerHostInfo info;
        // The keys use the lower-case host names stored by addVirtualServer.
        for ( Enumeration e = ServletExec.serverHosts.keys(); e.hasMoreElements(); )
        {
            name = (String) e.nextElement();
            info = (ServerHostInfo) ServletExec.serverHosts.get( name );
            virtualServers.put( ProductInfo.PRODUCT_NAMEl + "." + name + ".servlets", info.getServletsFolder() );
            // The IPv4 and IPv6 lists are combined back into one allow string.
            virtualServers.put( ProductInfo.PRODUCT_NAMEl + "." + name + ".allow",    ServletExec.EncodeAllow( info.allow_ipv4, info.allow_ipv6 ) );
        }

        return virtualServers;
    }

    /**
     * Returns the current license mode of this webserver.
     *
     * @return description of the license mode, e.g. "Development", "Trial"
     * or the evaluation expiration
     * @see #getLicenseKey
     */
    public static String getLicenseMode() 
    {
        // Default mode, if nothing else shows up
        String licMode = "Development"; 
        
        try 
        {
          // Decode the license key into an internal long license
          long internalLicense = MsgPoolInit.decode(ServletExec.serial);
          switch (MsgPoolInit.getMode(internalLicense))
          {
            case 1:
              
              // Is the license still valid?
              if (MsgPoolInit.expired(internalLicense))
                licMode = "Evaluation EXPIRED!"; 
              else {
                //  Get the msg pool date
                DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
                
                // Still valid - show expiration date
                Object args[] = { formatter.format( MsgPoolInit.getMsgDate(internalLicense) ) };
                // While still valid, the text shows the expiry date in the default locale's long
                // date format.
                licMode = MessageFormat.format( AdminMsg.getMessage("EVALUATION_EXPIRES_ON"), args ); 
              }
              break;
            case 2:
              
              // Adapter module pool type values (BlueDragon/JX)
              switch (MsgPoolInit.getPoolType(internalLicense)) {
                case 6:
                  licMode = "BlueDragon Server";
                  break;
                case 7:
                  licMode = "BlueDragon Server JX ";
                  switch (MsgPoolInit.getPoolSubType(internalLicense)) {
                    case 0:
                      licMode += "Enterprise";
                      break;
                    case 1:
                      licMode += "Standard";
                      break;
                    case 2:
                      licMode += "Enterprise";
                      break;
                    default:
                      licMode += "ERROR";
                      break;
                  }
                  break;
                case 8:
                  licMode = "BlueDragon J2EE licensed for ";
                  // Any host count not listed below gives a text ending in "ERROR".
                  switch (MsgPoolInit.getHosts(internalLicense)) {
                    case 1:
                      licMode += "1-CPU Server";
                      break;
                    case 2:
                      licMode += "2-CPU Server";
                      break;
                    case 4:
                      licMode += "4-CPU Server";
                      break;
                    case 0:
                      licMode += "> 4-CPU Server";
                      break;
                    default:
                      licMode += "ERROR";
                      break;
                  }
                  break;
                default:
                  licMode = "Trial";
                  break;
              }
              break;
              
            case 3:
                licMode = "Trial";
                break;
          }
        }
        catch (IllegalArgumentException e) 
        {
            // The license key could not be decoded.
            licMode = "Development";
        }
        
        return licMode;
    }

    /**
     * Returns the current license key of this webserver. It can be decoded
     * with MsgPoolInit.decode().
     *
     * @return string containing entire serial
     * @see #getLicenseMode
     */
    public static String getLicenseKey() 
    {
        // This returns the raw stored key, not a decoded form.
        return ServletExec.serial;
    }
    
    /**
     * Sets the current license key of this webserver.
     *
     * @param licenseKey string containing serial number
     * @return result of ServletExec.addRemoveLicenseKey()
     * @see #getLicenseMode
     */
    public static boolean setLicenseKey( String licenseKey ) 
    {
        NVPair serial = new NVPair( "serial", licenseKey );
        return ServletExec.addRemoveLicenseKey( serial, true );
    }

    /**
     * Removes the current serial number.
     */
    public static void removeLicenseKey() 
    {
        // Passing null with false removes the key. The result is ignored.
        ServletExec.addRemoveLicenseKey( null, false );
    }

    /**
     * Returns a string describing the current built-in webserver status,
     * including JTags WebServer version, running state, port, and root folder.
     * @return String describing the current built-in webserver status
     */
    static public String getJtagsWSstatus()
    {
        String docRoot = getJtagsRoot();
        String version = ServletExecServer.getVersionString();
        boolean isRunning = ServletExecServer.getIsListening();
        String port = getJtagsWSport();
        StringBuffer status = new StringBuffer( ProductInfo.PRODUCT_NAME+" "+ProductInfo.EDITION+" built-in webserver " ); // leading string
        status.append(version + " ");
        if (isRunning) {
          status.append("running");
        } else {
          status.append("stopped");
        }
        status.append("  " + port);
        status.append("  " + docRoot);
        return status.toString();
    }
    
    
    /**
    * Returns the current ServletExec built-in listen port.
    *
    * @return String value of the current port number, -1 if not listening
    */
    static public String getJtagsWSport()
    {
        ServerSocket listenSocket = ServletExecServer.getListenSocket();
        int port = -1;
        if (listenSocket != null) {
          port = listenSocket.getLocalPort();
        }
        // Gives "-1" when no listen socket exists, so callers comparing ports must handle that
        // text.
        return "" + port;
    }
    
    /**
    * Returns the current ServletExec built-in document root folder.
    *
    * @return String value of the current document root folder
    */
    static public String getJtagsRoot()
    {
        return ServletExecServer.getDocRoot();
    }

    /**
    * Returns whether built-in port is available or not.
    *
    * @return boolean value port availability - true=avail; false=not avail
    */
    static public boolean availWSport(String _port)
    {
        return PortHelper.isAvailablePort( _port );
    }
    
    /**
    * Returns whether stop of built-in ws was successful.
    *
    * @return boolean value whether stop was successful
    */
    static public boolean stopJtagsWS()
    {
        // The port is read before stopping, because afterwards there is no socket to ask. Success
        // means that port is now free.
        String port = getJtagsWSport();
        ServletExecServer.stopListening();
        return PortHelper.isAvailablePort( port );
    }
    
    /**
    * Returns whether start of built-in ws was successful.
    *
    * @return boolean value whether start was successful
    */
    static public boolean startJtagsWS()
    {
        ServletExecServer.startListening();
        // Success is judged by the new port being taken, not by the return value of
        // startListening.
        String port = getJtagsWSport();
        return !PortHelper.isAvailablePort( port );
    }
    
    /**
    * Toggles the running state of the built-in ws by either
    * stopping or starting it.
    *
    * @return String description of builtin ws state
    */
    static public String toggleWebServer()
    {
      StringBuffer status = new StringBuffer(ProductInfo.PRODUCT_NAME+" "+ProductInfo.EDITION+" built-in webserver is currently ");
      boolean isListening = ServletExecServer.getIsListening();
      String state = "running";
      if (!isListening) {
        state = "stopped";
      }
      status.append(state);
      status.append("<br>");
      // The state is toggled from the value read above, then read again, so the message reports
      // the actual result.
      if (isListening) {
        ServletExecServer.stopListening();
      } else {
        ServletExecServer.startListening();
      }
      isListening = ServletExecServer.getIsListening();
      if (isListening) {
        status.append(" - toggled to RUNNING.");
      } else {
        status.append(" - toggled to STOPPED.");
      }
      return status.toString();
    }
    
    
    /**
    * Sets the current ServletExec built-in listen port.
    * This method does not write the new port out to preferences.<br>
    * The web server is restarted if it needs to be opened on a new port.<br>
    * The port can be checked before issuing this API call by using the availWSport() method.
    *
    * @param portNew port number to set listening port to
    * @return boolean value for: did port get taken by built-in ws
    */
    static public boolean setJtagsWSport(String portNew)
    {
        String portOrig = getJtagsWSport();
        // This is a no-op when the server is already listening on the requested port.
        if (ServletExecServer.getIsListening() && portOrig.equals(portNew)) {
            return true;
        }
        // An unavailable port is rejected before stopping, so the running server is left alone.
        if ( !PortHelper.isAvailablePort( portNew ) ) {
            return false;
        }
        if (ServletExecServer.getIsListening()) {
          ServletExecServer.stopListening();
        }
        ServletExecServer.setPort(portNew);
        // If the new port fails, the original port is tried. The result is still false, because it
        // requires listening on portNew.
        if (!ServletExecServer.startListening()) {
            // try original port
            ServletExecServer.setPort(portOrig);
            ServletExecServer.startListening();
        }
        return ( 
          ServletExecServer.getIsListening() && portNew.equals(getJtagsWSport())
        );
    }

    /**
    * Retrieves the webservers.
    *
    * @return Array of Webserver's
    */
    static public WebServer[] getWebServers()
    {
        return Environment.getWebServers();
    }
    
    private static int wscurrent = -1;

    
    /**
    * Installs the BlueDragon adapter for the specified web server.
    *
    * @param webServer web server type
    * @param baseInstallDir BD installation directory
    * @param WSmoduleDir web server module directory for adapter
    * @param portNr web application container port number
    * @return boolean indicating installation success or failure
    * @throws Exception if error occurred
    */
    static public boolean installAdapter(
        String webServer,
        String baseInstallDir,
        String WSmoduleDir,
        String portNr
        )
        throws Exception
    {
      String websiteNames = null;
      return installAdapter(
        webServer,
        baseInstallDir,
        WSmoduleDir,
        portNr,
        websiteNames
      );
    }

   /**
    * Installs the BlueDragon adapter for the specified web server.
    * <p>
    * If the adapter is already installed, the web server settings are read
    * from the existing configuration file instead of the passed values.
    *
    * @param webServer web server type
    * @param baseInstallDir BD installation directory
    * @param WSmoduleDir web server module directory for adapter
    * @param portNr web application container port number
    * @param websiteNames list of websites to hook into (comma delimited)
    * @return boolean indicating installation success or failure
    * @throws Exception if error occurred
    */
    static public boolean installAdapter(
        String webServer,
        String baseInstallDir,
        String WSmoduleDir,
        String portNr,
        String websiteNames
        )
        throws Exception {
          int i = -1;
          WebServer[] webServers = null;

          // This captures whether the adapter was already present. The first-install steps below
          // depend on it even after BD_adapter is set to true.
          boolean wasAdapterInstalledToBeginWith = Environment.BD_adapter;
          try {
              // A second install is allowed only with an explicit website list. It then just hooks
              // further websites.
              if ((wasAdapterInstalledToBeginWith) && (websiteNames == null)) {
                  throw new Exception("Can't install BlueDragon adapter; already installed.");
              }
              
              String[] websiteNamesArray = null;
              if (websiteNames != null) {
                // The comma-delimited names become an array. A null list is passed on as null.
                websiteNamesArray = (String[])StringHelper.vectorize(websiteNames, ",").toArray(new String[0]);
              }
              InstallAPI installer = new InstallAPI();

              boolean result = false;

              //
              // If there is no explicit base install dir, use the BD_base value.
              //
              if (baseInstallDir == null) {
                 baseInstallDir = Environment.BD_base;
              }

              //
              // for modifying existing instances...
              //
              if (wasAdapterInstalledToBeginWith) {  //already installed
                // Get the configuration  file.
                File BDconfig = InstallAPI.getBdConfigFile(baseInstallDir);
                if (!BDconfig.exists()) {
                    throw new Exception(
                        "Config file (" + BDconfig.getAbsolutePath() + ") NOT FOUND!"
                    );
                } else {
                  // We have a configuration file,
                  // lets just get the webserver settings instead of
                  // what was passed in.
                  // Get a Properties file from that.
                  Properties BDprops = InstallAPI.getBdProps(BDconfig);
                  // For an existing install, the stored configuration overrides the passed module
                  // dir, server type and port. The port is the text after the last colon. For
                  // example, "x:9000" gives "9000".
                  if (BDprops != null) {
                    String wsroot = (String)BDprops.get("servletexec.wsroot");
                    WSmoduleDir = wsroot;
                    int type = Integer.parseInt((String)BDprops.get("servletexec.wstype"));
                    if (type == 0) { // IIS
                      webServer = "IIS";
                    }
                    String instance = (String)BDprops.get("servletexec.default.instances");
                    int colonPos = instance.lastIndexOf(':');
                    if (colonPos != -1) {
                      portNr = instance.substring(colonPos+1);
                    }
                  }
                }

              }

              webServers = Environment.getWebServers();
              // i ends at the first matching entry, or -1 when none matches. IIS matches on type
              // alone, and other servers also need the root to equal WSmoduleDir.
              for (int ws = 0; ws < webServers.length; ws++) {
                i = ws;
                if (webServers[ws].getType().equals(webServer) &&
                   (
                     ( "IIS".equals(webServer) ) || // explicit return for IIS
                     ( webServers[ws].getRoot().equals(WSmoduleDir) )
                   )
                   )
                {
                  break;
                }
                i = -1;
              }

              result = installer.installAdapter( webServer,
                                                 baseInstallDir,
                                                 WSmoduleDir,
                                                 portNr, /* web app port */
                                                 Environment.getWSModuleDir( webServer ),
                                                 webServers[i].IIS6,
                                                 websiteNamesArray );

              if (!result) {
                  System.out.println("Error in InstallAPI.installAdapter()");
                  throw new Exception("Failure installing BlueDragon adapter.");
              }

              // Set Environment variables to indicate success
              Environment.BD_adapter = true;
              Environment.setWebServer(webServers[i]);

              System.out.println("adapter installed: " + webServers[i].getDocRoot() + "  (" + WSmoduleDir + ")");

              // Cached real paths are cleared because the document root may now come from the web
              // server.
              SERequest.clearRealPathCache();
              
              // if adapter was not previously installed, then we need to reload the CF Engine
              if (!wasAdapterInstalledToBeginWith)
                reloadCfEngine();
              
              // Start the adapter listener
              if (!wasAdapterInstalledToBeginWith) { // not previously installed
                 ServletExecServer.startAdapterListener( portNr );
              }

              // Update the instance properties
              if (!wasAdapterInstalledToBeginWith) { //not previously installed
                  InstallAPI.ModifyInstanceProperties( baseInstallDir, null, null, portNr );
                  Environment.updateInstances();
              }
              return result;
          }
          catch (Exception e) {
              // just pass it along
              e.printStackTrace();
              // The exception is printed, then rethrown unchanged.
              throw e;
          }
    }

  /**
   * Reloads the CF engine by reloading the default application of the
   * default virtual server.
   */
  private static void reloadCfEngine() {
    // This reloads "default-app" on the "default" host, keeping its current settings.
    ApplicationInfo applInfo = getApplInfo("default-app", "default");
    ServerHostInfo serverHostInfo = applInfo.getServerHostInfo();
    reloadApplication( applInfo.getInternalName(), serverHostInfo );
  }

/**
 * Returns the webserver that the adapter is installed on.
 * @return WebServer that adapter is installed on.
 * @throws Exception if adapter is not installed.
 */
    static public WebServer getAdapter()
    throws Exception
    {
      if (Environment.BD_adapter)
      {
        return Environment.BD_webserver;
      } else {
        throw new Exception("Adapter not installed.");
      }
    }

   /**
    * Uninstalls the BlueDragon adapter from all websites.
    *
    * @throws Exception if adapter is not installed.
    */
    static public void unInstallAdapter()
    throws Exception
    {
      unInstallAdapter(null);
    }

   /**
    * Uninstalls the BlueDragon adapter from the specified websites.
    * @param websitesToUnhook list of websites to unhook (comma delimited) (defaults to all websites)
    * @throws Exception if adapter is not installed.
    */
    static public void unInstallAdapter(String websitesToUnhook)
    throws Exception {
          if (!Environment.BD_adapter) {
              throw new Exception("Can't uninstall BlueDragon adapter; nothing installed.");
          }
          String[] websitesToUnhookArray = null;
          if (websitesToUnhook != null) {
            // A null list is passed on as null, which the method doc describes as all websites.
            websitesToUnhookArray = (String[])StringHelper.vectorize(websitesToUnhook, ",").toArray(new String[0]);
          }

          InstallAPI installer = new InstallAPI();
          installer.uninstallAdapter( Environment.BD_base, System.out, websitesToUnhookArray );
          // The environment is refreshed, the listener stopped and the engine reloaded only once
          // no website is still hooked. A partial unhook changes nothing else.
          if (installer.isAdapterUnhookedFromAllWebsites(Environment.BD_base)) {

            // important:  regenerate the environment.
            env.fetchNACproducts();
            
            ServletExecServer.stopAdapterListener();
            
            reloadCfEngine();
            
          }
    }
  /**
   * Creates the BlueDragon environment.
   */
    public AdminAPI() {
      // This assigns the shared static env that unInstallAdapter uses.
      env = new Environment(true);
    }

    ///////////////////////  CF Instance calls ////////////////////////////

/**
 * Gets the home directory of the built-in webserver.
 * @return File to the webserver's location.
 */
private static File getWebServerHomeDir() {
    return new File(com.seldabex.servletexec.ServletExecServer.getHomeDirectory());
  }


    /**
    * Install a new instance. Requires the BlueDragon adapter to be installed.
    *
    * @param serverName name of new instance
    * @param port port of the new instance
    * @param urlMapping url mapping of the new instance
    * @param someClasspath anything to go onto the classpath  at the end
    * @throws IllegalArgumentException for invalid inputs
    * @throws Exception if any other problems with adding an instance
    */
    static public void installInstance(String serverName, String port, String urlMapping, String someClasspath)
    throws IllegalArgumentException, Exception {
        // This path runs only when the adapter is installed.
        if (false == Environment.BD_adapter) {
            Exception e = new Exception("BlueDragon adapter not installed; cannot install instance.");
            throw e;
        } else {
              InstallAPI installer = new InstallAPI();

              try {
                  File webServerHomeDir = getWebServerHomeDir();
                  String baseDir = webServerHomeDir.getParent();
                  System.out.println("installInstance: baseDir(from SE) =" + baseDir);
                  System.out.println("installInstance: baseDir(from env)=" + Environment.BD_base);
                  // The path derived from the web server home is only printed. The install uses
                  // Environment.BD_base.
                  baseDir = Environment.BD_base;

                  installer.installInstance( baseDir, serverName, port, urlMapping, someClasspath, null );
                  return;
              }
              catch (Exception e) {
                throw e;
              }
        }
    }

    /**
     * Install an instance with default ports.
     *
    * @param installDir installation directory (not used)
    * @param instance name of new instance
    * @return true if the instance was installed
      */
      static public boolean installInstance( java.lang.String installDir, java.lang.String instance )
      throws Exception
      {
        try {
            // installDir is ignored. This always uses port "9999" and server port "8080", with no
            // url mapping or classpath.
            installInstance(instance, "9999", null, null, "8080");
        }
        catch (Exception e) {
          throw e;
        }
        return true;
      }


    /**
    * Install a new instance. Only done when the BlueDragon adapter is not installed.
    *
    * @param serverName name of new instance
    * @param port port of the new instance
    * @param urlMapping url mapping of the new instance
    * @param someClasspath anything to go onto the classpath  at the end
    * @param srvrPort server port of the new instance
    * @throws IllegalArgumentException for invalid inputs
    * @throws Exception if any other problems with adding an instance
    */
    static public void installInstance(String serverName,
        String port,
        String urlMapping,
        String someClasspath,
        String srvrPort
        )
    throws IllegalArgumentException, Exception {
        // Proceeds only when BD_adapter is false. The base dir is the parent of the web server
        // home.
        if (true == Environment.BD_adapter) {
            Exception e = new Exception("BlueDragon adapter not installed; cannot install instance.");
            throw e;
        } else {
              InstallAPI installer = new InstallAPI();

              try {
                  File webServerHomeDir = getWebServerHomeDir();
                  String baseDir = webServerHomeDir.getParent();
                  System.out.println("installInstance: baseDir(from SE) =" + baseDir);
                  System.out.println("installInstance: baseDir(from env)=" + Environment.BD_base);

                  installer.installInstance( baseDir, serverName, port, urlMapping, someClasspath, srvrPort );
                  return;
              }
              catch (Exception e) {
                throw e;
              }
        }
    }


    /**
    * Get all instances
    *
    */
    static public Instance[] getInstances()
    {
        Instance[] instances = Environment.getInstances();
        // Each instance is printed to stdout before the array is returned.
        System.out.println("getInstances: " + instances.length);
        for (int i=0; i < instances.length; i++) {
          System.out.println("getInstances: " + instances[i].toString());
        }
        return instances;
    }

    /**
    * Uninstall an instance. Currently does nothing.
    *
    * @throws IllegalArgumentException for invalid inputs
    * @throws Exception if any other problems with modifying an instance
    */
    static public void uninstallInstance( String instanceName )
    throws IllegalArgumentException, Exception {
    }
    
    /**
    * Set instance settings
    *
    * @param instanceName string instance name
    * @param newName string new name for instance
    * @param port string jrun port id of instance
    * @param urlMapping string new url mapping
    * @param classPath string new class path
    * @return String whether it was successful
    * @throws IllegalArgumentException for invalid inputs
    * @throws Exception if any other problems with modifying an instance
    */
    static public String setInstance( String instanceName,
                                      String newName,
                                      String port,
                                      String urlMapping,
                                      String classPath,
                                      String minHeap,
                                      String maxHeap )
    throws IllegalArgumentException, Exception {
        return Environment.setInstance( instanceName, newName, port, urlMapping, classPath, minHeap, maxHeap );
    }

}
