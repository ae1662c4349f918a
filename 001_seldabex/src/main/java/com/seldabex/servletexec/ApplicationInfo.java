package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import com.seldabex.servletexec.session.SessionHelper;
import com.seldabex.servletexec.session.SessionManager;
import com.seldabex.servletexec.session.SessionManagerWrapper;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import org.w3c.dom.Document;

public class ApplicationInfo
{
    private static WebXmlEntityResolver resolver = new WebXmlEntityResolver();
    private boolean isImplicit = false;
    private boolean wasUnpacked = false;
    private String reunpackWar = null;
    private boolean reunpackWarFromLocal = false;
    private ServerHostInfo info;
    private String name;
    private String internalName;
    private String path;
    private String contextPath;
    public boolean isImplicitWebApp()                 { return isImplicit;        }
    private boolean servletAPI23orEarlier = false;
    private String prefFolder;
    private String location;
    public boolean getServletAPI23orEarlier()         { return servletAPI23orEarlier; }
    private String warLocation = null;
    private String ddPath = null;
    private Long timestamp = null;
    private String parsedSessionManagerClassName = "com.seldabex.servletexec.SEHttpSessionContext";
    private SessionManagerWrapper sessionManagerWrapper = null;
    private SESessionManagerConfiguration config = null;
    private String sessionManagerClassName = "com.seldabex.servletexec.SEHttpSessionContext";
    private Hashtable cachedFilterChains = new Hashtable();
    public Hashtable cachedForwardFilterChains = new Hashtable();
    public Hashtable cachedIncludeFilterChains = new Hashtable();
    public Hashtable cachedErrorFilterChains = new Hashtable();
    public SessionManagerWrapper getSessionManagerWrapper() { return sessionManagerWrapper; }
    public void setSessionManagerWrapper(SessionManagerWrapper smw)
    {
        sessionManagerWrapper = smw;
        // The recorded class name follows the wrapped manager, not the wrapper; a null argument
        // throws here.
        sessionManagerClassName = sessionManagerWrapper.getWrappedManager().getClass().getName();
    }
    public ServerHostInfo getServerHostInfo()         { return info;              }
    public String getName()                           { return name;              }
    public String getInternalName()                   { return internalName;      }
    public String getPath()                           { return path;              }
    public String getContextPath()                    { return contextPath;       }
    public String getLocation()                       { return location;          }
    /**
     * Returns the alias of the admin servlet with its leading character stripped, checking exact
     * mappings before prefix mappings. Returns an empty string when neither has one.
     */
    public String getAdminAlias()
    {
        int size = exactAliases.size();
        for (int i = 0; i < size; i++)
        {
            ServletMapping sm = (ServletMapping)exactAliases.elementAt(i);
            if (sm.getServletName().equals("ApplAdminServlet"))
                return sm.getUrlPatternCanon().substring(1);
        }
        size = prefixAliases.size();
        for (int i = 0; i < size; i++)
        {
            ServletMapping sm = (ServletMapping)prefixAliases.elementAt(i);
            if (sm.getServletName().equals("ApplAdminServlet"))
            {
                String alias = sm.getUrlPatternCanon().substring(1);
                return alias.substring(0, alias.length()-2);
            }
        }
        return "";
    }
    /**
     * The ".war" check ignores case; no WAR location means false.
     */
    public boolean isFromWarFile()
    {
        return (warLocation == null) ? false :
               warLocation.toLowerCase().endsWith(".war");
    }
    public boolean wasUnpacked()
    {
        return wasUnpacked;
    }
    /**
     * Returns -1 when this is not a WAR application, when the file is missing or unreadable, or
     * when any error occurs.
     */
    public long getCurrentWarTimestamp()
    {
        long currentTimestamp = -1;
        if (!isFromWarFile())
            return currentTimestamp;
        try
        {
            File warFile = new File(warLocation);
            if (warFile != null && warFile.exists() && warFile.canRead())
                currentTimestamp = warFile.lastModified();
        }
        catch (Throwable e) {}
        return currentTimestamp;
    }
    /**
     * Returns -1 when no timestamp has been recorded for this application name.
     */
    public long getRecordedWarTimestamp()
    {
        long timestamp = -1;
        Long ts = null;
        ts = info.getRecordedWarTimestamp(
                 info.ReadApplicationPrefs(false), name);
        if (ts != null)
            timestamp = ts.longValue();
        return timestamp;
    }
    /**
     * Always null for applications not deployed from a WAR, even if a value was set.
     */
    public Long getTimestamp()
    {
        if (!isFromWarFile())
            return null;
        return timestamp;
    }
    public void setTimestamp(Long ts)
    {
        timestamp = ts;
    }
    private boolean serveStatic = true;
    private ApplServletContext context;
    public Logger logger;
    public ApplServletContext getContext() { return context; }
    public String peldaLinFolder = null;
    public int currentRequests = 0;
    public int maxRequests = 0;
    /**
     * new String gives an object distinct from the interned literal, so its identity is not shared
     * with any other code.
     */
    public String CURRENT_REQUEST_SYNC_FLAG = new String("");
    public String smallIcon = null;
    public String largeIcon = null;
    public String displayName = null;
    public String description = null;
    public boolean distributable = false;
    public Hashtable contextParams = new Hashtable();
    private Document parsedXmlDoc;
    public String defaultServlet = null;
    public String authMethod = null;
    public String realmName = null;
    /**
     * Keys are weakly held, so a cached entry can vanish once its path string is no longer
     * referenced elsewhere, and lookups may then return null.
     */
    private Map cachedFiles = Collections.synchronizedMap(new WeakHashMap());
    private boolean cacheEnabled = true;
    public void setCacheEnabled(boolean b)               { cacheEnabled = b; }
    public boolean isCacheEnabled()                      { return cacheEnabled; }
    public FileCacheInfo getCachedFile(String path)      { return (FileCacheInfo)cachedFiles.get(path); }
    public void putCachedFile(String path, FileCacheInfo fci) { cachedFiles.put(path, fci); }
    public String getServletsFolder()                 { return peldaLinFolder; }
    public String getServerHost()                     { return info.getName(); }
    public String getUsername()                       { return ""; }
    public String getPassword()                       { return ""; }
    public Hashtable getServlets()                    { return servlets;          }
    public Hashtable getServletsLock()                { return servletsLock;      }
    public JSServletConfig getServletConfig(String name) { return (JSServletConfig)servletsPrefs.get(name); }
    public Hashtable servlets = new Hashtable();
    public Hashtable servletsLock = new Hashtable();
    public Hashtable servletsPrefs = new Hashtable();
    public Vector exactAliases = new Vector();
    public Vector prefixAliases = new Vector();
    public Vector suffixAliases = new Vector();
    public Vector welcomeFiles = new Vector();
    public Vector externalLibs = new Vector(); 
    public Hashtable mimeMapping = new Hashtable();
    public Vector errorCode = new Vector();
    public Vector errorPageForCode = new Vector();        // "ext" - external documents
    public Vector errorPageForCodeInternal = new Vector();  // "int" - internal context
    public Vector errorException = new Vector();
    public Vector errorPageForException = new Vector();     // "ext" - external document
    public Vector errorPageForExceptionInternal = new Vector();
    private Hashtable taglibs = new Hashtable();
    private Hashtable taglibsInternal = new Hashtable();
    public Hashtable getTagLibs()                     { return taglibs;              }
    public Hashtable getTagLibsInternal()             { return taglibsInternal;      }
    private Vector jspPropertyGroups = new Vector();
    public Vector getJspPropertyGroups()              { return jspPropertyGroups;    }
    public void addJspPropertyGroup(JspPropertyGroup grp) { jspPropertyGroups.addElement(grp); }
    private Hashtable resourceEnvRefs = new Hashtable();
    private Hashtable resourceRefs = new Hashtable();
    public Vector securityConstraints = new Vector(0,1);
    public Vector getSecurityConstraints()            { return securityConstraints;  }
    public Hashtable securityRoles = new Hashtable();
    private Hashtable envEntries = new Hashtable();
    public Hashtable getEnvEntry()                    { return envEntries; }
    private Hashtable ejbRefs = new Hashtable();
    public Hashtable getEjbRef()                      { return ejbRefs; }
    private Hashtable ejbLocalRefs = new Hashtable();
    public Vector listenerClasses = new Vector();
    public Vector listenerInstances = new Vector();
    public Hashtable localeEncoding = new Hashtable();
    public Vector exactConstraint = new Vector();
    public Vector prefixConstraint = new Vector();
    public Vector suffixConstraint = new Vector();
    public Vector urlFilterDispatchers = new Vector();
    public Vector servletFilterDispatchers = new Vector();
    public Hashtable unavailableServlets = new Hashtable();
    public Vector orderedFilterNames = new Vector(); 
    public Hashtable filters = new Hashtable();
    public Hashtable filterInstances = new Hashtable();  
    public Vector urlFilterMappings = new Vector();
    public Vector urlFilterMappingsInternal = new Vector();
    public Vector urlFilterNames = new Vector();
    public Vector servletFilterMappings = new Vector();
    public Vector servletFilterNames = new Vector();
    public String formLoginPage = null;
    public String formErrorPage = null;
    private boolean haveLoginConfig = false;
    public Vector xmlParsingErrors = new Vector(0,1);
    public Hashtable availableExtensions = new Hashtable();
    public Hashtable requiredExtensions = new Hashtable();
    public Vector tagLibListenerClasses = new Vector();
    public Vector tagLibListenerInstances = new Vector();
    public Hashtable tldTaglibs = new Hashtable();
    public Hashtable tldTaglibsZentry = new Hashtable();
    private boolean naExtensionsEnabled = false;
    public void setNaExtensionsEnabled(boolean b)        { naExtensionsEnabled = b; }
    public boolean getNaExtensionsEnabled()              { return naExtensionsEnabled; }
    private boolean ddMissingNaExtensions = true;
    private boolean anyNaSessionExtensionsExist = false;
    public static final String JDBC_SESSION_MANAGER_CLASS_NAME =
        "com.seldabex.servletexec.session.JdbcSessionManager";
    public static final String JDBC_SESSION_MANAGER_LISTENER_CLASS_NAME =
        "com.seldabex.servletexec.session.JdbcSessionManagerListener";

    private void addToXmlParseLog(String s)
    {
        xmlParsingErrors.addElement(s);
    }

    /**
     * The descriptor path line is printed only when one is given; the message itself is always
     * kept in xmlParsingErrors.
     */
    public void logError(String s, String ddPath)
    {
        System.out.println("ServletExec: " + s);
        if (ddPath != null)
            System.out.println("ServletExec:  DD file = " + ddPath);
        addToXmlParseLog(s);
    }

    private void setWebAppSpecificSettings(SESessionManagerConfiguration config)
    {
        config.setServerHost(info.getName());
        config.setApplInfo(this);
        config.setServletContext(context);

        // The swap directory is a sibling of the temp folder; with a temp folder of pref/app/temp
        // it becomes pref/app plus the configured swap name.
        File f = (File) context.getAttribute("javax.servlet.context.tempdir");
        String parentDirAsString = f.getParent();
        String swapDirectoryPathAsString = parentDirAsString
                + ServletExec.FS + config.getSwapDirectoryName();
        config.setSwapDirectoryPath(swapDirectoryPathAsString);
    }

    public void initSessionManager()
    {
        Object[] args =  new Object[] { info.getName(), name };
        System.out.println(MessageFormat.format(StatusMsg.getMessage("INIT_SESSION_TRACKING_FOR_APP"), args));
        try
        {
            // Failures are logged and not rethrown, so the completion message prints even when
            // init failed.
            sessionManagerWrapper.init(config);
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
        System.out.println(MessageFormat.format(StatusMsg.getMessage("INITED_SESSION_TRACKING_FOR_APP"), args));
    }

    public void destroySessionManager()
    {
        Object[] args =  new Object[] { info.getName(), name };
        System.out.println(MessageFormat.format(StatusMsg.getMessage("SHUTTING_SESSION_TRACKING_FOR_APP"), args));
        try
        {
            // As with init, failures are logged and the shutdown message is still printed.
            sessionManagerWrapper.destroy();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
        System.out.println(MessageFormat.format(StatusMsg.getMessage("SHUT_SESSION_TRACKING_FOR_APP"), args));
    }
    /**
     * Adds the listener class at most once; returns true only when an entry was actually added.
     */
    public boolean addJdbcSessionManagerListener()
    {
        boolean alreadyThere = false;
        boolean modifiedListeners = false;

        for (int i = 0; i < listenerClasses.size(); i++)
        {
            String className = (String) listenerClasses.elementAt(i);
            if (JDBC_SESSION_MANAGER_LISTENER_CLASS_NAME.equals(className))
            {
                alreadyThere = true;
                break;
            }
        }

        if (!alreadyThere)
        {
            listenerClasses.addElement(JDBC_SESSION_MANAGER_LISTENER_CLASS_NAME);
            modifiedListeners = true;
        }

        return modifiedListeners;
    }

    public boolean removeJdbcSessionManagerListener()
    {
        boolean modifiedListeners = false;

        // The index advances only when nothing is removed, because removeElementAt shifts later
        // elements down; every duplicate entry is removed, not just the first.
        for (int i = 0; i < listenerClasses.size(); )
        {
            String className = (String) listenerClasses.elementAt(i);
            if (JDBC_SESSION_MANAGER_LISTENER_CLASS_NAME.equals(className))
            {
                listenerClasses.removeElementAt(i);
                modifiedListeners = true;
            }
            else
            {
                i++;
            }
        }

        // Instances are matched by their runtime class name, not by identity, so any instance of
        // that class is dropped.
        for (int i = 0; i < listenerInstances.size(); )
        {
            Object listenerInstance = listenerInstances.elementAt(i);
            if (listenerInstance.getClass().getName().equals(JDBC_SESSION_MANAGER_LISTENER_CLASS_NAME))
            {
                listenerInstances.removeElementAt(i);
                modifiedListeners = true;
            }
            else
            {
                i++;
            }
        }

        return modifiedListeners;
    }
    public static String convertToInternalName(String s)
    {
        // Backslashes become slashes first, then every slash becomes a dash; "a\b/c" gives
        // "a-b-c". Null in gives null out.
        if (s != null)
            return s.replace('\\', '/').replace('/', '-');
        else
            return null;
    }
    public boolean getServeStatic()
    {
        return serveStatic;
    }
    public void setServeStatic(boolean b)
    {
        serveStatic = b;
    }
    public String getReunpackWar()
    {
        return reunpackWar;
    }
    public boolean getReunpackWarFromLocal()
    {
        return reunpackWarFromLocal;
    }
    public void setReunpackWarFromLocal(boolean b)
    {
        reunpackWarFromLocal = b;
    }
    public ApplicationInfo() {}
    public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit) throws IOException
    {
        this(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit, null, null);
    }
    public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic) throws IOException
    {
        this(info, name, path, location, naExtensions, fileCaching, serveStatic, false, null, null);
    }
    public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit, Long recordedTimestamp, String reunpackWarRule) throws IOException
    {
        this.info = info;
        this.name = name;
        internalName = convertToInternalName(name);
        this.path = path;
        this.isImplicit = isImplicit;
        this.naExtensionsEnabled = naExtensions;
        this.cacheEnabled = fileCaching;
        this.serveStatic = serveStatic;
        // Path must end with a one-character separator, which is dropped; "/shop/" gives the
        // context path "/shop". An empty path throws here.
        contextPath = path.substring(0, path.length()-1);
        Vector libEntries = null;
        prefFolder = info.getPrefFolderAbsolutePath() + ServletExec.FS + internalName;
        // For a WAR, location becomes the unpack folder under the preference folder, while
        // warLocation keeps the archive path.
        if (location.toLowerCase().endsWith(".war"))
        {
            if (reunpackWarRule != null)
                reunpackWar = reunpackWarRule;
            warLocation = location;
            this.location = prefFolder + ServletExec.FS + "WAR" + ServletExec.FS;
            long currentTimestamp = getCurrentWarTimestamp();
            // The timestamp stays null when the WAR is missing or unreadable.
            if (currentTimestamp != -1)
                setTimestamp(new Long(currentTimestamp));
            boolean doUnpack = true;
            File warFolder = new File(this.location);
            // Unpacking is skipped only when the unpack folder already exists and either the rule
            // is NEVER, or there is no rule (or it is TIMESTAMP) and the WAR's current timestamp
            // equals the recorded one. ALWAYS, or any other rule value, keeps doUnpack true.
            if (warFolder != null && warFolder.exists())
            {
                if (reunpackWar != null
                    && !reunpackWar.equals(Constants.REUNPACK_WAR_TIMESTAMP))
                {
                    if (reunpackWar.equals(Constants.REUNPACK_WAR_ALWAYS))
                        doUnpack = true;
                    else if (reunpackWar.equals(Constants.REUNPACK_WAR_NEVER))
                        doUnpack = false;
                }
                else if (recordedTimestamp != null
                         && currentTimestamp == recordedTimestamp.longValue())
                    doUnpack = false;
            }
            // When unpacking is skipped, library entries are listed from the folder left by an
            // earlier unpack.
            if (doUnpack)
                libEntries = UnzipWarFile(warLocation, this.location);
            else
            {
                File unpackDir = new File(this.location);
                libEntries = getUnpackedLibEntries(unpackDir);
            }
            // Required extensions are read from the archive itself, whether or not it was unpacked
            // this time.
            RequiredExtension.getJarExtensions(warLocation, requiredExtensions);
        }
        else if (location.endsWith("/") || location.endsWith("\\"))
            this.location = location;
        else
            this.location = location + ServletExec.FS;
        ddPath = this.location + "WEB-INF" + ServletExec.FS + "web.xml";
        getExtensions();
        checkRequiredExtensions();
        context = new ApplServletContext(this, libEntries);
        ClassLoader prevcl = null;
        try
        {
            File f = new File(prefFolder);
            f.mkdirs();
            if (!f.exists())
            {
                Object[] args = { prefFolder };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
            }
            else if (!f.canWrite() && ServletExec.context.getServerType() != 4)
            {
                Object[] args = { prefFolder };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
            }
            String tempFolder = prefFolder + ServletExec.FS + "temp";
            f = new File(tempFolder);
            f.mkdirs();
            if (!f.exists())
            {
                Object[] args = { tempFolder };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
            }
            else if (!f.canWrite() && ServletExec.context.getServerType() != 4)
            {
                Object[] args = { tempFolder };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
            }
            // This attribute must be set before setWebAppSpecificSettings runs, because that
            // method reads it back and takes its parent folder to place the swap directory.
            context.setAttribute("javax.servlet.context.tempdir", f);
            peldaLinFolder = prefFolder + ServletExec.FS;
            String logFolder;
            // A host named "default", in any case, keeps its application logs directly under the
            // logs folder; other hosts add their own name as a level.
            if (info.getName().equalsIgnoreCase("default"))
                logFolder = ServletExec.servletLogsDir + internalName + ServletExec.FS;
            else
                logFolder = ServletExec.servletLogsDir + info.getName() + ServletExec.FS
                            + internalName + ServletExec.FS;
            f = new File(logFolder);
            f.mkdirs();
            if (!f.exists())
            {
                Object[] args = { logFolder };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
            }
            else if (!f.canWrite() && ServletExec.context.getServerType() != 4)
            {
                Object[] args = { logFolder };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
            }
            logger = new Logger(logFolder + "Servlet.log", info.getName(), name);
            // contextParams is only consulted after the deployment descriptor has been read, so
            // this call must stay ahead of the jar index check.
            ReadDD();
            String useJarIndexGlobal = System.getProperty(Constants.JAR_INDEX_FLAG);
            boolean bUseJarIndexGlobal = Boolean.valueOf(useJarIndexGlobal).booleanValue();
            boolean bUseJarIndexLocal = false;
            InitParam jarIndexFlag =
                (InitParam)contextParams.get(Constants.JAR_INDEX_FLAG);
            boolean usingInitParam = false;
            if (jarIndexFlag != null)
            {
                usingInitParam = true;
                String useJarIndexLocal = jarIndexFlag.getValue();
                bUseJarIndexLocal = Boolean.valueOf(useJarIndexLocal).booleanValue();
            }
            // A context init parameter, when present, overrides the system property in both
            // directions; with the property "true" and the parameter "false", no jar index is
            // built.
            if (bUseJarIndexLocal ||
                (bUseJarIndexGlobal && !usingInitParam))
            {
                context.getApplClassLoader().populateLibFolderJarIndex();
                context.getApplClassLoader().populateExternalLibJarIndex();
            }
            // The application class loader is installed as the thread's context loader for every
            // step up to loading servlets, so EJB binding, session manager creation, listeners,
            // filters and startup servlets all resolve classes through it; the finally block puts
            // back whatever loader was there before, even when a step throws.
            prevcl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(context.getApplClassLoader());
            bindAllEjbRefs();
            if (config == null)
            { 
                config = new SESessionManagerConfiguration();
                config.setCookiePath(path);
            }
            setWebAppSpecificSettings(config);
            // The class name parsed from the descriptor is used only with extensions enabled;
            // otherwise the name set on the field stays in effect.
            if (naExtensionsEnabled)
                sessionManagerClassName = parsedSessionManagerClassName;
            boolean modifiedListeners = false;

            // The JDBC listener entry is added or removed before instantiateListeners runs, so the
            // listener set always matches the chosen session manager class.
            if (JDBC_SESSION_MANAGER_CLASS_NAME.equals(sessionManagerClassName))
                modifiedListeners = addJdbcSessionManagerListener();
            else
                modifiedListeners = removeJdbcSessionManagerListener();

            SessionManager sessionManager =
                SessionHelper.createWebAppSessionManager(sessionManagerClassName);
            sessionManagerWrapper = new SessionManagerWrapper(sessionManager);
            initSessionManager();
            // The descriptor is written back when the listener list changed, when extensions are
            // enabled but the descriptor lacks them, or when they are disabled but session
            // extensions are still present.
            if (modifiedListeners)
                WriteDD();
            else if (naExtensionsEnabled && ddMissingNaExtensions)
                WriteDD();
            else if (!naExtensionsEnabled && anyNaSessionExtensionsExist)
                WriteDD(); 
            // Listeners exist before the context-initialized event fires; filters and
            // load-on-startup servlets are created only after it.
            instantiateListeners();
            RoleMappingSettings.ReadRoleMappings(this);
            logger.Start();
            JspServlet.registerTagLibListenersAndUris(this);
            context.contextInitializedEvent();
            instantiateFilters();
            LoadOnStartupServlets();
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }
    public void setAppCacheTime()
    {
        info.setAppCacheTime();
    }
    public long getAppCacheTime()
    {
        return info.getAppCacheTime();
    }
}
