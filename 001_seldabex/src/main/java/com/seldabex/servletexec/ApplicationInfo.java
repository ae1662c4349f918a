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
import com.seldabex.servletexec.session.Session;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.naming.Context;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.servlet.Filter;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ApplicationInfo implements InfoIntf
{
    public boolean isAppServlet() { return true; }
    public void destroyServlet(javax.servlet.Servlet s) { removeServlet(s.getServletConfig().getServletName()); }
    private static WebXmlEntityResolver resolver = new WebXmlEntityResolver();
    private boolean isImplicit = false;
    // unpacked WAR file
    private boolean wasUnpacked = false;
    private String reunpackWar = null;
    private boolean reunpackWarFromLocal = false;
    private ServerHostInfo info;
    private String name;
    private String internalName;
    private String path;
    private String contextPath;
    public boolean isImplicitWebApp()                 { return isImplicit;        }
    /**
     * Set by ReadDD only when the DOCTYPE names the 2.2 or 2.3 web application DTD.
     */
    private boolean servletAPI23orEarlier = false;
    private String prefFolder;
    private String location;
    public boolean getServletAPI23orEarlier()         { return servletAPI23orEarlier; }
    /**
     * holds the location of the WAR/EAR
     */
    private String warLocation = null;
    /**
     * Path passed to error logging when all EJB references are bound again; it starts as null.
     */
    private String ddPath = null;
    private Long timestamp = null;
    /**
     * Stays at this default unless a session-manager element supplies a name.
     */
    private String parsedSessionManagerClassName = "com.seldabex.servletexec.SEHttpSessionContext";
    private SessionManagerWrapper sessionManagerWrapper = null;
    private SESessionManagerConfiguration config = null;
    /**
     * Written into session-manager only when the extensions are enabled.
     */
    private String sessionManagerClassName = "com.seldabex.servletexec.SEHttpSessionContext";
    // Used to remember filter chain lists for each entry requested
    private Hashtable cachedFilterChains = new Hashtable();
    // Filter chain caches for forward, include and error dispatches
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
    public String getLocationWAR()                    { return warLocation;       }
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
    // are we serving static content?
    private boolean serveStatic = true;
    // the application context
    // Used to reference the context internally via this application.
    /**
     * The same context is passed to every FilterInfo and JSServletConfig built by this object.
     */
    // The ServletContext for the application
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
    // web-app attributes
    /**
     * These stay null until the descriptor supplies them, and parseIcon and parseDisplayName use
     * null to detect duplicates.
     */
    public String smallIcon = null;
    public String largeIcon = null;
    public String displayName = null;
    //
    // Can be assigned a String value only as the result of a
    // <description> element in the Deployment Descriptor
    //
    public String description = null;
    //
    // Can be set to TRUE only if the Deployment Descriptor
    // contains the <distributable> deployment element
    //
    public boolean distributable = false;
    //
    // Populated by 0 or more <context-param> parameters in the
    // Deployment Descriptor.  Each element will be of type InitParam.
    //
    public Hashtable contextParams = new Hashtable();
    private Document parsedXmlDoc;
    // servlet used when no alias matches
    public String defaultServlet = null;
    /******************************************************************************************************/
    // Web application login element
    //login-config attribute from the web.xml file
    /**
     * The value "NONE" (exact case) is treated like null: no auth-method element is written.
     */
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
    /**
     * servletsPrefs values are JSServletConfig objects. Only the values are read, and the keys are
     * ignored.
     */
    // maps servlet name (String) to its servlet config
    //
    // Populated by 0 or more <servlet> elements in the Deployment Descriptor.
    // Each element will map the servlet's name (unique within a Context ) to
    // a JSServletConfig object.
    //
    // hashtable jsServletConfig objects
    public Hashtable servletsPrefs = new Hashtable();
    /**
     * The three alias vectors hold ServletMapping objects, which are cast on output; exact, prefix
     * and suffix matches are kept apart so they can be written in that order.
     */
    // servlet mappings
    // ServletMappings by kind of url-pattern
    public Vector exactAliases = new Vector();
    public Vector prefixAliases = new Vector();
    /**
     * Patterns here must start with "*.": getServletName drops the first character and matches the
     * rest, and getDynamicAliases drops two for the adapter.
     */
    public Vector suffixAliases = new Vector();
    /**
     * Order matters: the first listed file that exists wins.
     */
    /**
     * Welcome file names in descriptor order, trimmed.
     */
    public Vector welcomeFiles = new Vector();
    /**
     * External library entries in descriptor order, trimmed.
     */
    public Vector externalLibs = new Vector(); 
    /**
     * Maps a file extension to its MIME type; both keys and values are read as String.
     */
    /**
     * Maps a file extension without its leading dot to a MIME type. A later mapping for the same
     * extension replaces the earlier one.
     */
    public Hashtable mimeMapping = new Hashtable();
    /**
     * Parallel to errorPageForCode: entry i here is written with entry i there, so the page vector
     * must be at least as long as this one. Entries must be Strings, or the casts in
     * formatErrorPages throw ClassCastException.
     */
    /**
     * The three errorCode vectors grow together, one element each per accepted error-page, so
     * index i in each refers to the same entry. The three errorException vectors follow the same
     * rule. Add to or remove from them only in step.
     */
    public Vector errorCode = new Vector();
    public Vector errorPageForCode = new Vector();        // "ext" - external documents
    public Vector errorPageForCodeInternal = new Vector();  // "int" - internal context
    /**
     * Index-aligned with errorPageForExceptionInternal: entry i is the class name whose error page
     * is at i.
     */
    /**
     * Parallel to errorPageForException in the same way as errorCode and errorPageForCode.
     */
    public Vector errorException = new Vector();
    public Vector errorPageForException = new Vector();     // "ext" - external document
    public Vector errorPageForExceptionInternal = new Vector();
    /**
     * Maps a taglib uri to its location; both are read as String.
     */
    private Hashtable taglibs = new Hashtable();
    private Hashtable taglibsInternal = new Hashtable();
    public Hashtable getTagLibs()                     { return taglibs;              }
    public Hashtable getTagLibsInternal()             { return taglibsInternal;      }
    /**
     * holds the JSPPropertyGroups
     */
    /**
     * Order in this list matters only for ties in getJspPropertyGroup, where the earlier group is
     * kept.
     */
    // JspPropertyGroups of
    // the application
    private Vector jspPropertyGroups = new Vector();
    public Vector getJspPropertyGroups()              { return jspPropertyGroups;    }
    public void addJspPropertyGroup(JspPropertyGroup grp) { jspPropertyGroups.addElement(grp); }
    /**
     * Keyed by resource-env-ref name with ResourceEnvRef values. The name written out comes from
     * the key, not from the value.
     */
    private Hashtable resourceEnvRefs = new Hashtable();
    /**
     * Keyed by res-ref-name with ResourceRef values.
     */
    private Hashtable resourceRefs = new Hashtable();
    /******************************************************************************************************/
    // Web application security elements
    /**
     * Starts with capacity 0 and grows by one slot per add.
     */
    // List of security constraints, elements are SecurityConstraint objects
    /**
     * Initial capacity 0, growing one element at a time.
     */
    // SecurityConstraints
    // of the application
    public Vector securityConstraints = new Vector(0,1);
    public Vector getSecurityConstraints()            { return securityConstraints;  }
    /**
     * Keyed by role name with SecurityRole values. The role-name element is written from the key.
     */
    // List of security roles, key is role name
    public Hashtable securityRoles = new Hashtable();
    private Hashtable envEntries = new Hashtable();
    public Hashtable getEnvEntry()                    { return envEntries; }
    // Hashtable of all EJB references
    private Hashtable ejbRefs = new Hashtable();
    public Hashtable getEjbRef()                      { return ejbRefs; }
    // Hashtable of all EJB local references
    private Hashtable ejbLocalRefs = new Hashtable();
    /******************************************************************************************************/
    // Web application listener elements
    //
    // Populated by 0 or more <listener> elements in the Deployment Descriptor.
    //
    public Vector listenerClasses = new Vector();
    public Vector listenerInstances = new Vector();
    /**
     * Maps a locale String to an encoding String.
     */
    /**
     * Maps locale to encoding. A later mapping for the same locale replaces the earlier one.
     */
    public Hashtable localeEncoding = new Hashtable();
    /******************************************************************************************************/
    // Internal vectors of the security constraint info
    // constraints that will be used by the SAC
    public Vector exactConstraint = new Vector();
    // constraints that will be used by the SAC
    public Vector prefixConstraint = new Vector();
    // constraints that will be used by the SAC
    public Vector suffixConstraint = new Vector();
    /**
     * urlFilterDispatchers, urlFilterMappingsInternal and urlFilterNames are index-aligned, one
     * entry per URL filter mapping.
     */
    /**
     * urlFilterMappings, urlFilterNames and urlFilterDispatchers are parallel vectors. Index i of
     * each describes one filter-mapping. Each dispatcher entry is a Vector of strings, which may be
     * empty but not null. The servlet-name trio below follows the same rule.
     */
    //
    // Populated by 0 or more <filter-mapping> elements in the Deployment Descriptor.
    // Each element is a Vector of the mapping's upper-cased <dispatcher> values,
    // or Constants.EMPTY_VECTOR when the mapping has none.  These run parallel
    // to the url and servlet filter mapping vectors below.
    //
    public Vector urlFilterDispatchers = new Vector();
    /**
     * servletFilterDispatchers, servletFilterMappings and servletFilterNames are index-aligned, one
     * entry per servlet filter mapping.
     */
    public Vector servletFilterDispatchers = new Vector();
    public Hashtable unavailableServlets = new Hashtable();
    //
    // Populated by 0 or more <filter> elements in the Deployment Descriptor.
    // Elements appear in the order they are defined in the DD.
    //
    public Vector orderedFilterNames = new Vector(); 
    /******************************************************************************************************/
    // Web application filter elements
    /**
     * filters maps a filter name to its FilterInfo. Its iteration order is not used for output.
     */
    //
    // Hashtable of FilterInfo objects.
    //
    public Hashtable filters = new Hashtable();
    public Hashtable filterInstances = new Hashtable();  
    //
    // Populated by <filter-mapping> elements in the Deployment Descriptor,
    // in the order they appear.  A mapping with a <url-pattern> adds its
    // pattern to "urlFilterMappings", the canonicalized pattern to
    // "urlFilterMappingsInternal" and its filter-name to "urlFilterNames";
    // a mapping with a <servlet-name> adds the servlet name to
    // "servletFilterMappings" and its filter-name to "servletFilterNames".
    //
    // They are parallel vectors: element k of each belongs to the same mapping.
    //
    public Vector urlFilterMappings = new Vector();
    // url-patterns of the filter mappings
    public Vector urlFilterMappingsInternal = new Vector();
    public Vector urlFilterNames = new Vector();
    //Vector of servlet Names associated with filter name.
    public Vector servletFilterMappings = new Vector();
    //Vector of filter names
    public Vector servletFilterNames = new Vector();
    // The same filter-mappings as FilterMapping objects, in descriptor order. The admin pages
    // replace them, and WriteDD then rebuilds the vectors above from them.
    public Vector filterMappingVec = new Vector();
    public String formLoginPage = null;
    public String formErrorPage = null;
    /**
     * Records that a login-config element has already been seen, because authMethod and the other
     * login fields can still be null after one has been parsed.
     */
    private boolean haveLoginConfig = false;
    public Vector xmlParsingErrors = new Vector(0,1);
    /******************************************************************************************************/
    // Web application extension elements
    // available extensions are the ones included in this package (the wars' jar files included)
    // required extensions are the ones that are required by this package (the wars' jar files required)
    public Hashtable availableExtensions = new Hashtable();
    public Hashtable requiredExtensions = new Hashtable();
    public Vector tagLibListenerClasses = new Vector();
    /******************************************************************************************************/
    // Web application listener elements for tag libraries
    public Vector tagLibListenerInstances = new Vector();
    public Hashtable tldTaglibs = new Hashtable();
    public Hashtable tldTaglibsZentry = new Hashtable();
    /**
     * Controls whether the session settings outside the standard schema are written.
     */
    /**
     * Selects strict mode when false. In that mode unknown elements are reported and any
     * session-config extension elements are discarded.
     */
    private boolean naExtensionsEnabled = false;
    public void setNaExtensionsEnabled(boolean b)        { naExtensionsEnabled = b; }
    public boolean getNaExtensionsEnabled()              { return naExtensionsEnabled; }
    // naextensions "automatic" in the application preferences
    private boolean naExtensionsAuto = false;
    public boolean getAutoNaExtensions()                 { return naExtensionsAuto; }
    // The following 2 indicators track how the session config extensions
    // relate to the naExtensionsEnabled attribute in the deployment descriptor
    private boolean ddMissingNaExtensions = true;
    /**
     * Set from the last session-config parsed. True when at least one element beyond session-timeout
     * was present.
     */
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

    /**
     * Drops the listeners of the JDBC and the .NET session managers, classes and instances, as
     * removeJdbcSessionManagerListener does for the JDBC one.
     */
    public void removeAllCustomSessionManagerListeners()
    {
        removeJdbcSessionManagerListener();
        while (listenerClasses.removeElement(Constants.DOT_NET_SESSION_MANAGER_LISTENER_CLASS_NAME))
            ;
        for (int i = 0; i < listenerInstances.size(); )
        {
            Object listenerInstance = listenerInstances.elementAt(i);
            if (listenerInstance.getClass().getName().equals(Constants.DOT_NET_SESSION_MANAGER_LISTENER_CLASS_NAME))
                listenerInstances.removeElementAt(i);
            else
                i++;
        }
    }

    /**
     * Adds the listener class, once, and an instance of it made by the application class loader.
     * With contextStarted the instance, when it is a ServletContextListener, gets the
     * context-initialized event the others got at startup.
     */
    public void addListener(String className, boolean contextStarted)
    {
        if (!listenerClasses.contains(className))
            listenerClasses.addElement(className);
        try
        {
            Class c = context.getApplClassLoader().loadClass(className,true);
            Object o = c.newInstance();
            listenerInstances.addElement(o);
            if (contextStarted && o instanceof ServletContextListener)
                ((ServletContextListener)o).contextInitialized(new ServletContextEvent(context));
        }
        catch (Exception e)
        {
            Object args[] = { className };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
            ServletExec.logException(e);
        }
    }

    public boolean isUsingDotNetSessionManager()
    {
        return Constants.DOT_NET_SESSION_MANAGER_CLASS_NAME.equals(sessionManagerClassName);
    }

    /**
     * The application named like the server's own admin application.
     */
    public static boolean isAdminApp(String name)
    {
        return Constants.SE_ADMIN_APP_NAME.equals(name);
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
    /**
     * The allowJspWorkhorse setting: a context init parameter when the descriptor has one,
     * otherwise the system property of the same name; false when neither is "true".
     */
    public boolean getAllowJspWorkhorse()
    {
        InitParam flag = (InitParam)contextParams.get(Constants.ALLOW_JSP_WORKHORSE);
        if (flag != null)
            return Boolean.valueOf(flag.getValue()).booleanValue();
        return Boolean.valueOf(System.getProperty(Constants.ALLOW_JSP_WORKHORSE)).booleanValue();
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
    public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit, Long recordedTimestamp, String reunpackWarRule) throws IOException
    {
        this(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit, recordedTimestamp, reunpackWarRule, false, true);
    }
    public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic) throws IOException
    {
        this(info, name, path, location, naExtensions, fileCaching, serveStatic, false, null, null);
    }
    public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit, Long recordedTimestamp, String reunpackWarRule, boolean naExtensionsAuto, boolean doInit) throws IOException
    {
        this.info = info;
        this.name = name;
        internalName = convertToInternalName(name);
        this.path = path;
        this.isImplicit = isImplicit;
        this.naExtensionsEnabled = naExtensions;
        this.naExtensionsAuto = naExtensionsAuto;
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
            // With doInit false the application is only read; init starts it later.
            if (doInit)
                init();
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }
    /**
     * Starts the application read by the constructor: binds its EJB references and env entries,
     * creates its session manager, listeners and filters, fires the context-initialized event and loads the
     * load-on-startup servlets, with the application class loader as the thread's context loader.
     */
    public void init()
    {
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try
        {
            Thread.currentThread().setContextClassLoader(context.getApplClassLoader());
            bindAllEjbRefs();
            for (Enumeration names = envEntries.keys(); names.hasMoreElements(); ) {
                String entryName = (String) names.nextElement();
                EnvEntry entry = (EnvEntry) envEntries.get(entryName);
                bindEnvEntry(entryName, entry.getType(), entry.getValue(), ddPath);
            }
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


    /******************************************************************************************************/
    // Utility methods

    private Vector getUnpackedLibEntries(File dir)
    {
        // get the lib entries if the servlet container has unpacked the war file

        Vector libEntries = new Vector();

        try
        {
            String[] list = dir.list();

            if (list != null)
            {
                for (int i=0; i < list.length; i++)
                {
                    if (list[i].equalsIgnoreCase("WEB-INF"))
                    {
                        File webInfFolder = new File(dir.getAbsolutePath()+ServletExec.FS+list[i]);
                        String[] webInfContents = webInfFolder.list();

                        if (webInfContents != null)
                        {
                            for (int j=0; j < webInfContents.length; j++)
                            {
                                if (webInfContents[j].equalsIgnoreCase("lib"))
                                {
                                    File libFolder = new File(webInfFolder.getAbsolutePath()+ServletExec.FS+webInfContents[j]);

                                    if (libFolder != null && libFolder.isDirectory())
                                    {
                                        String[] libContents = libFolder.list();

                                        if (libContents != null)
                                        {
                                            for (int k=0; k < libContents.length; k++)
                                            {
                                                String path = libFolder.getAbsolutePath()+ServletExec.FS+libContents[k];
                                                libEntries.addElement(path);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Object[] args1 = { e.toString() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXCEPTION"),args1));
        }

        return libEntries;
    }

    private void getExtensions()
    {
        // location is concatenated without a separator, so it must already end with one.
        String libFolder = location+"WEB-INF"+ServletExec.FS+"lib";
        File f = new File(libFolder);
        
        if (!f.exists())
        {
        	// no lib directory exists, return
            return;
        }

        String[] jars = f.list();

        for (int i = 0; i < jars.length; i++)
        {
            String jar = jars[i];
            
            // Only entries ending in ".jar", matched case-sensitively, are scanned. Both the
            // available and required extensions are collected from each jar.
            if (jar.endsWith(".jar"))
            {
            	// get the available extension first
            	AvailableExtension.getJarExtensions(libFolder+ServletExec.FS+jar,availableExtensions);
            	// get the required extension next
            	RequiredExtension.getJarExtensions(libFolder+ServletExec.FS+jar,requiredExtensions);
            }
        }
    }
    
    /**
     * The server-wide extensions are tried first, then the ones packaged in this application. The
     * first extension of a correct version satisfies the requirement. The first unmet requirement
     * throws, and no further requirements are checked.
     */
    private void checkRequiredExtensions()
    {
    	// check if the extensions are available in the servlet engine, if not throw an error
    	
    	Enumeration enumeration = requiredExtensions.keys();
    	
    	while (enumeration.hasMoreElements())
    	{
    		String reqName = (String)enumeration.nextElement();
    		RequiredExtension reqExt = (RequiredExtension)requiredExtensions.get(reqName);
    		String extName = reqExt.getExtensionName();
    		
    		// check servlet engine available extensions first
    		
    		boolean found = false;
    		AvailableExtension availExt = (AvailableExtension)(ServletExec.availableExtensions.get(extName));
    		if (availExt != null)
    		{
    			found = reqExt.correctVersion(availExt);
    		}
    		
    		// if we have not found one that is good, check this application's available extensions 
    		
			if (!found)
			{
	    		availExt = (AvailableExtension)(availableExtensions.get(extName));
	    		if (availExt != null)
	    		{
	    			found = reqExt.correctVersion(availExt);    			
	    		}				
			}
			
			if (!found)
			{
				Object[] args = { name, reqExt };
				throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_REQ_EXTENSION"),args));
			}
    	}
    }

    /**
     * Interfaces are compared by name rather than by Class identity, so a Filter interface loaded
     * by another class loader still matches. Superinterfaces and superclasses are searched
     * recursively.
     */
    public static boolean implementsFilter(Class c)
    {
        Class[] intfs = c.getInterfaces();

        if (intfs != null)
        {
            for (int i=0; i < intfs.length; i++)
            {
                Class intf = (Class)intfs[i];
                if (intf.getName().equals("javax.servlet.Filter"))
                {
                    return true;
                }

                if (implementsFilter(intf))
                {
                    return true;
                }
            }
        }

        Class superClass = c.getSuperclass();
        if (superClass != null)
        {
            return implementsFilter(superClass);
        }

        return false;
    }

    private void instantiateListeners()
    {
        // store the listener instances in the order of listenerClasses

        for (int i=0; i < listenerClasses.size(); i++)
        {
            String className = null;

            try
            {
                className = (String)listenerClasses.elementAt(i);
                Class c = context.getApplClassLoader().loadClass(className,true);
                Object o = c.newInstance();
                // A class that fails to load or instantiate is skipped. listenerInstances keeps
                // the configured order but may be shorter than listenerClasses, so indexes of the
                // two do not correspond.
                listenerInstances.addElement(o);
            }
            catch (Exception e)
            {
                Object args[] = { className };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
                ServletExec.logException(e);
            }
            catch (Error e)
            {
                // Errors such as a missing dependency are caught as well, so one bad listener does
                // not stop the rest from being created.
                Object args[] = { className };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
                ServletExec.logException(e);
            }
        }
    }

    private void instantiateFilters()
    {
        Enumeration enumeration = filters.keys();

        while (enumeration.hasMoreElements())
        {
            String filterName = (String)enumeration.nextElement();
            addFilterInstance(filterName);
        }
    }

    private void removeFilters()
    {
        Enumeration enumeration = filterInstances.keys();

        while (enumeration.hasMoreElements())
        {
            String filterName = (String)enumeration.nextElement();
            removeFilterInstance(filterName);
        }
    }

    public void addFilterInstance(String filterName)
    {
        FilterInfo filterInfo = (FilterInfo)filters.get(filterName);
        String filterClass = filterInfo.getFilterClass();

        try
        {
            Class c = context.getApplClassLoader().loadClass(filterClass,true);
            // A class that is not a Filter is reported and skipped. Nothing is thrown and no
            // instance is stored.
            if (!implementsFilter(c))
            {
                Object[] args = { filterClass };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_FILTER_CLASS"),args));
                return;
            }

            Filter filter = (Filter)c.newInstance();
            // init runs before the instance is stored, so only initialized filters appear in
            // filterInstances. If init throws, the filter is never stored.
            filter.init(filterInfo);
            filterInstances.put(filterName,filter);
            // Cached chains are cleared after every add or remove so that they do not hold a stale
            // set of filters.
            clearCachedFilterChains();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
    }

    public void removeFilterInstance(String filterName)
    {
        // Removing an unknown name is harmless. destroy runs only when an instance was present,
        // but the cached chains are cleared either way.
        Filter filter = (Filter)filterInstances.remove(filterName);
        if (filter != null)
        {
            filter.destroy();
        }
        clearCachedFilterChains();
    }

    private AuthConstraint getAuthConstraint(Request req, Response rsp, String path) throws IllegalStateException,
                                                                                               IOException
    {
        // This method returns an AuthConstraint object if the requested servlet is protected;
        //  it returns null if the servlet is unprotected.

        if ((authMethod == null) || (authMethod.equals("NONE")))
        {
            return null;
        }

        if (authMethod.equals("FORM"))
        {
            if (path.endsWith("/j_security_check"))
            {
                // retrieve the AuthConstraint object from the session
                AuthConstraint ac = null;
                Session session = (Session)req.getSession(false);
                if ((session != null) && !session.isInvalidated())
                {
                    // The login form post is expected to find its AuthConstraint in the session
                    // under this key. Without a live session or the attribute, the user is sent to
                    // the error page.
                    ac = (AuthConstraint)session.getAttribute("com.seldabex.servletexec.authConstraint");
                }
                if (ac == null)
                {
                    sendRedirectToFormErrorPage(req,rsp);
                    // Each rejection in this class writes the response (redirect, challenge or
                    // error) first, then throws IllegalStateException.
                    throw new IllegalStateException("Failed to retrieve stored auth constraint");
                }
                return ac;
            }
            else
            {
                // The login and error pages are never protected, so an unauthenticated user can
                // reach them.
                if (req.getServletPath().equals(formLoginPage))
                {
                    return null;
                }

                if (req.getServletPath().equals(formErrorPage))
                {
                    return null;
                }
            }
        }

        // no security constraints, so nothing is protected
        if ((securityConstraints == null) || (securityConstraints.isEmpty()))
        {
            return null;
        }

        String rMethod = req.getMethod();

        InternalSecurityConstraint iSC = null;

        int urlNum = 0;

        // first, check the exact constraint elements

        for (urlNum = 0; urlNum < this.exactConstraint.size(); urlNum++)
        {
            iSC = (InternalSecurityConstraint)this.exactConstraint.elementAt(urlNum);
            String urlPattern = iSC.getUrlPattern();

            if (matchesExactAlias(urlPattern,path,false))
            {
                // The method comparison is case-sensitive.
                if (rMethod.equals(iSC.getHttpMethod()))
                {
                    return checkTransportGuarantee(req,rsp,iSC);
                }
            }
        }

        // now check the prefix constraints

        for (urlNum = 0; urlNum < this.prefixConstraint.size(); urlNum++)
        {
            iSC = (InternalSecurityConstraint)this.prefixConstraint.elementAt(urlNum);
            String urlPattern = iSC.getUrlPattern();

            if (matchesPrefixAlias(urlPattern,path,false))
            {
                if (rMethod.equals(iSC.getHttpMethod()))
                {
                    return checkTransportGuarantee(req,rsp,iSC);
                }
            }
        }

        // now check the suffix constraints

        for (urlNum = 0; urlNum < this.suffixConstraint.size(); urlNum++)
        {
            iSC = (InternalSecurityConstraint)this.suffixConstraint.elementAt(urlNum);
            String urlPattern = iSC.getUrlPattern();

            if (matchesSuffixAlias(urlPattern,path,false))
            {
                if (rMethod.equals(iSC.getHttpMethod()))
                {
                    return checkTransportGuarantee(req,rsp,iSC);
                }
            }
        }

        // the requested url is not part of any security constraint
        return null;
    }

    private AuthConstraint checkTransportGuarantee(Request req,
                                                   Response rsp,
                                                   InternalSecurityConstraint iSC)
        throws IllegalStateException, IOException
    {
        // The check applies only to non-secure requests. Any CONFIDENTIAL or INTEGRAL entry
        // rejects the request, and other connection types let it pass.
        if (iSC.getSupportedConnectionTypes() != null && !req.isSecure())
        {
            // reject an insecure connection if the constraint requires a confidential or integral transport
            for (int i = 0; i < iSC.getSupportedConnectionTypes().size(); i++)
            {
                String type = (String)iSC.getSupportedConnectionTypes().elementAt(i);
                if (type.equals("CONFIDENTIAL") || type.equals("INTEGRAL"))
                {
                    sendTransportGuaranteeFailure(rsp);
                    throw new IllegalStateException("Transport is not secure");
                }
            }
        }
        
        // A null role list means the constraint only governs transport, so the resource is treated
        // as unprotected.
        if (iSC.getPermittedRoles() == null)
        {
            return null;
        }
        
        AuthConstraint auth = new AuthConstraint();
        auth.setRoleNames(iSC.getPermittedRoles());
        return auth;
    }
    
    private void authenticateUser(Request req, Response rsp, AuthConstraint ac, String path)
        throws IllegalStateException, IOException
    {
        StringBuffer remoteUsr = new StringBuffer();
        StringBuffer remotePwd = new StringBuffer();
        boolean Authenticated  = false;

        if (authMethod.equals("BASIC") || authMethod.equals("DIGEST"))
        {
            // The Authorization header is supposed to contain the following elements:
            // authType userName:password
            // Retrieve the next token in the passed in authorization string (the usr name and password)
            //  and check it
            req.UsernamePassword(remoteUsr, remotePwd);
        }
        else if (authMethod.equals("FORM"))
        {
            if (path.endsWith("/j_security_check"))
            {
                // extract userName/password from request parameters
                String j_username = req.getParameter("j_username");
                String j_password = req.getParameter("j_password");
                if ((j_username == null) || (j_password == null))
                {
                    System.out.println(ErrorMsg.getMessage("ERR_BAD_FORM_AUTH_REQUEST"));
                    sendRedirectToFormErrorPage(req,rsp);
                    throw new IllegalStateException("Received bad form auth. /j_security_check request");
                }
                // An empty password is accepted here, but an empty user name is rejected.
                if (j_username.length() == 0)
                {
                    sendRedirectToFormErrorPage(req,rsp);
                    throw new IllegalStateException("No username in /j_security_check request");
                }
                remoteUsr.append(j_username);
                remotePwd.append(j_password);
            }
            else
            {
                // retrieve name from session
                Session session = (Session)req.getSession(false);
                if ((session != null) && !session.isInvalidated())
                {
                    // The cast must match the type stored under this key after a successful FORM
                    // login.
                    remoteUsr = (StringBuffer)session.getAttribute("com.seldabex.servletexec.authUser");
                    if (remoteUsr != null)
                    {
                        Authenticated = true;
                    }
                }
            }
        }
        else if (authMethod.equals("CLIENT-CERT"))
        {
            Object tmp = req.getAttribute("javax.servlet.request.X509Certificate");

            if (tmp != null && (tmp instanceof X509Certificate[]))
            {
                X509Certificate[] cert = (X509Certificate[])tmp;

                if (cert.length > 0)
                {
                    // Only the first certificate of the array is used for the user name.
                    Principal principal = cert[0].getSubjectDN();

                    if (principal != null)
                    {
                        String name = principal.getName();

                        // now pull out the e-mail name
                        int beginPos = name.indexOf("EMAILADDRESS=");
                        if (beginPos != -1)
                        {
                            beginPos += "EMAILADDRESS=".length(); // skip past the key word
                            // The value runs to the next comma, or to the end of the DN when it is
                            // the last element.
                            int endPos = name.indexOf(',',beginPos);

                            if (endPos != -1)
                            {
                                name = name.substring(beginPos,endPos).trim();
                            }
                            else
                            {
                                name = name.substring(beginPos).trim();
                            }

                            remoteUsr.append(name);
                            // For CLIENT-CERT the e-mail value from the certificate is the
                            // identity, and no password lookup follows.
                            Authenticated = true;
                        }
                    }
                }
            }
        }

        // remoteUsr can be null here because the FORM branch replaces it with the session
        // attribute. It is empty when no credentials were found, when the certificate DN has no
        // EMAILADDRESS key, or when authMethod matches none of the branches above.
        if ((remoteUsr == null) || (remoteUsr.length() == 0))
        {
            sendAuthenticateResponse(req,rsp,ac,path);
            throw new IllegalStateException("Did not receive a username");
        }

        // Verify the password if we haven't already authenticated the user.
        if (!Authenticated)
        {
            SecurityUser su = (SecurityUser)ServletExec.Users.get(remoteUsr.toString());

            String pwd = null;
            if (su != null)
            {
                pwd =  su.getPassword();
            }

            // Passwords are compared as UTF-8 bytes. An unknown user, a user without a stored
            // password and a wrong password all fail the same way and send the same failure
            // response.
            if ((pwd == null) || (remotePwd == null)
                || !MessageDigest.isEqual(remotePwd.toString().getBytes("UTF-8"), pwd.getBytes("UTF-8")))
            {
                sendAuthenticateFailureResponse(req,rsp);
                throw new IllegalStateException("Invalid username and password");
            }

            if (authMethod.equals("FORM"))
            {
                Session session = (Session)req.getSession(false);
                if ((session == null) || session.isInvalidated())
                {
                    sendRedirectToFormErrorPage(req,rsp);
                    throw new IllegalStateException("No session present for FORM auth");
                }
                // The StringBuffer itself is stored. On later requests it is read back at the
                // authUser lookup and sets Authenticated, so the password is not checked again for
                // this session.
                session.setAttribute("com.seldabex.servletexec.authUser",remoteUsr);
            }
        }

        // Now assign to req the user name so that the user role determination can be done
        req.setUser(remoteUsr.toString());
    }

    private void authorizeAccess(Request req, Response rsp, AuthConstraint ac, String path)
        throws IllegalStateException, IOException
    {
        boolean Authorized = false;

        // Access is granted as soon as any one permitted role maps through this application's role
        // table to a server role that contains the user.
        Enumeration roles = ac.getRoleNames().elements();
        while (roles.hasMoreElements())
        {
            String acRole = (String)roles.nextElement();
            if (acRole.equals("*"))
            {
                roles = this.securityRoles.keys();
                if (roles.hasMoreElements())
                {
                    acRole = (String)roles.nextElement();
                }
                else
                {
                    break;
                }
            }

            SecurityRole waR = (SecurityRole)securityRoles.get(acRole);
            SecurityRole sR  = (SecurityRole)ServletExec.Roles.get(waR.getGroupString());

            if (sR != null)
            {
                if (sR.isUserInRole(req.getUser()))
                {
                    Authorized = true;
                    break;
                }
            }
        }

        if (!Authorized)
        {
            sendUnauthorizedResponse(req,rsp,ac,path);
            throw new IllegalStateException("Not authorized");
        }

        // now check for and get the stored FORM requested resource prior to login
        if (authMethod.equals("FORM"))
        {
            String reqResource = null;
            Session session = (Session)req.getSession(false);
            if ((session == null) || session.isInvalidated())
            {
                sendRedirectToFormErrorPage(req,rsp);
                throw new IllegalStateException("Failed to retrieve stored requested resource");
            }
            // The stored resource is removed before the redirect, so it is used at most once. The
            // redirect target is prefixed with the context path.
            reqResource = (String)session.getAttribute("com.seldabex.servletexec.FORMlogin");
            session.removeAttribute("com.seldabex.servletexec.FORMlogin");
            if ((reqResource != null) && !reqResource.equals(""))
            {
                // redirect to requested resource
                rsp.sendRedirect(req.getContextPath()+reqResource);
                // The exception follows a successful redirect, not a failure.
                throw new IllegalStateException("Redirect for Form auth.");
            }
        }
    }

    public void requestInitializedEvent(Request req)
    {
        ServletRequestEvent sre = new ServletRequestEvent(this.context,req);

        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestInitialized(sre);
            }
        }

        // Tag library listeners are always notified after the application's own listeners.
        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestInitialized(sre);
            }
        }
    }

    public void requestDestroyedEvent(Request req)
    {
        // Note that we iterate in the reverse order
        ServletRequestEvent sre = new ServletRequestEvent(this.context,req);

        // Destroy events run in reverse order, so the first listener notified on initialization is
        // the last notified here.
        for (int i=listenerInstances.size()-1; i != -1; i--)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestDestroyed(sre);
            }
        }

        // Tag library listeners are also walked in reverse, and they run before none of the
        // application listeners.
        for (int i=tagLibListenerInstances.size()-1; i != -1; i--)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestDestroyed(sre);
            }
        }
    }

    public void requestAttributeAddedEvent(ServletRequestAttributeEvent srae)
    {
        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeAdded(srae);
            }
        }

        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeAdded(srae);
            }
        }
    }

    public void requestAttributeRemovedEvent(ServletRequestAttributeEvent srae)
    {
        // Note that we iterate in the forward order

        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeRemoved(srae);
            }
        }

        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeRemoved(srae);
            }
        }
    }

    public void requestAttributeReplacedEvent(ServletRequestAttributeEvent srae)
    {
        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeReplaced(srae);
            }
        }

        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeReplaced(srae);
            }
        }
    }

    public void return404(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        // errorCode holds status codes as strings. The built-in page is written only when "404" is
        // not configured, but the status is set either way.
        if (errorCode.indexOf("404") == -1)
        {
            res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
            String cp = req.getContextPath();
            // The root application has an empty context path, so the message shows "/" instead.
            if ((cp == null) || cp.equals(""))
            {
                cp = "/";
            }
            Object[] args = { cp };
            res.getWriter().print(MessageFormat.format(ErrorPageMsg.getMessage("FILE_NOT_FOUND_IN_APP"),args));
        }
    }

	 
  
  /**
   * Index of the error page for the throwable's class in errorException and
   * errorPageForExceptionInternal, or -1; as in processApplRequest only the exact class name is
   * looked up.
   */
  public int getErrorHandlerIndex(Throwable t)
  {
    return errorException.indexOf( t.getClass().getName() );
  }

  public void processApplRequest( Request req, Response rsp )        
    throws IOException, ServletException, Exception
  {
   	// The caller's context class loader is saved so the finally block at the end can restore it,
   	// even on an early return or an exception; otherwise the application's loader would stay on
   	// the thread for whatever runs next.
   	ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
   	try
    {      
   	  Thread.currentThread().setContextClassLoader(getContext().getApplClassLoader());   			
      RequestDispatcher rd = null; 
      File f = null;
     
      String encPath = req.getRequestURI().
        substring( req.getEncodedContextPathLength() );
      
      // Security checks and WEB-INF/META-INF blocking use the decoded, canonical path, while
      // dispatchers are looked up with the still-encoded encPath.
      String path = CanonicalizePath( Decoder.decode(encPath, true),false );
     
      if (ServletExec.debugRequest)
		System.out.println("ServletExec(DEBUG-Request): check security for - "
		  + path);
	
	try{
		// Check security of this URI. If constraints exist, we must
		// authenticate the user.
		AuthConstraint ac = getAuthConstraint(req,rsp,path);
		
		if (ac != null) {
				
	
			// "CLIENT-CERT" from the login-config is stored as the auth type "CLIENT_CERT"; any
			// other method leaves the auth type unset but still authenticates.
			if(authMethod.equals("BASIC")){
				req.setWebAppAuthType("BASIC");    
			}
	
			else if(authMethod.equals("CLIENT-CERT")){
				req.setWebAppAuthType("CLIENT_CERT");    
			}
			else if(authMethod.equals("FORM")){
				req.setWebAppAuthType("FORM");    
			}
			else if(authMethod.equals("DIGEST")){
				req.setWebAppAuthType("DIGEST");    
			}
		
			authenticateUser(req,rsp,ac,path);
		
			authorizeAccess(req,rsp,ac,path);
		}
       }

	catch(IllegalStateException ise){
		// An IllegalStateException from the security checks ends the request with no dispatch; the
		// outer finally still restores the class loader.
		return;
	}
	
	    
	    
      if ( path.length() <= 0 )
        rd = context.getRequestDispatcher( "/", req);
      else         				
      {        						

        // resources under WEB-INF and META-INF are never served directly
        if (path.regionMatches(true,0,"/WEB-INF/",0,Constants.WEB_INF_LENGTH) ||
	  path.regionMatches(true,0,"/META-INF/",0,Constants.META_INF_LENGTH))
        {
	  return404( req, rsp );
	  return;
        }	
	
	
	
	String qryString = req.getQueryString();
	if (qryString==null) {
	    rd = context.getRequestDispatcher(encPath, req);
	}
	else {
	    rd = context.getRequestDispatcher(encPath+"?"+qryString, req);
	}

	if (rd == null && path.endsWith("/"))
	{
	  FileURIMapping fuMapping = getWelcomeFile( req.getRealPath(path) );      	    
	  f = (fuMapping == null) ? null : fuMapping.getFile();
	  if (f != null)
	    rd = context.getRequestDispatcher(encPath+fuMapping.getUriPath(), req);
	}
      }
      
      // A directory requested without a trailing slash that holds a welcome file is redirected to
      // "contextPath + path + /", so the next request takes the welcome-file branch above.
      if (rd == null && !path.endsWith("/"))
      {
        FileURIMapping fuMapping = getWelcomeFile( req.getRealPath(path) );      	    
        f = (fuMapping == null) ? null : fuMapping.getFile();
        if (f != null)
        {
          rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).
		append(path).append("/").toString());
          return;
        }
      }
      try
        {
          requestInitializedEvent( req );
          // When any filter matches, the chain also invokes the target, so the direct forward
          // below must be skipped.
          if (filterApplRequest(rd,path,req,rsp))
	    return;
          if (rd == null)
          {
            rsp.setStatus( HttpServletResponse.SC_NOT_FOUND );
            rsp.setContentType( new StringBuffer("text/html; charset=").
	      append(AdminMsg.getMessage("CHARSET")).toString() );
            String cp = req.getContextPath();
            // The root context reports "/" rather than an empty path in the not-found page.
            if ( cp == null || cp.equals("") ) cp = "/";            
            Object[] args = { cp };
            rsp.getWriter().print( MessageFormat.format(ErrorPageMsg.getMessage("FILE_NOT_FOUND_IN_APP"),args) );
          }
          else
          {   
            if (ServletExec.debugRequest)
	      System.out.println("ServletExec(DEBUG-Request): begin internal forward - "
			  + path);

	    ((SERequestDispatcher)rd).internalForward(req,rsp,false);

            if (ServletExec.debugRequest)
	      System.out.println("ServletExec(DEBUG-Request): end internal forward - "
			  + path);
          }      
        }
      catch ( Exception e )
      {
        // forward to the error page configured for this exception type, if any
        RequestDispatcher rd1 = null;
        // Only the exact class name is looked up, so a subclass of a configured exception type
        // gets no error page; the index also selects the page in errorPageForExceptionInternal.
        int i = errorException.indexOf( e.getClass().getName() );
        if ( i == -1 )
        {
          throw e;
        }
        else
        {
          String location = (String)errorPageForExceptionInternal.elementAt( i );
          rd1 = context.getRequestDispatcher(location, req);
          
          // If the error page cannot be dispatched, the original exception propagates unchanged.
          if ( rd1 == null )
            throw e;
          
          e.printStackTrace();
          
          // Error attributes are set on the unwrapped request so the error page sees them whatever
          // wrappers the filters added.
          req = (Request)SERequestDispatcher.getWrappedRequest(req);
	  rsp = (Response)SERequestDispatcher.getWrappedResponse(rsp);
          req.setAttribute("javax.servlet.error.request_uri",req.getRequestURI());
          req.setAttribute("javax.servlet.error.exception_type",e.getClass());          
          if ( e.getMessage() != null )
            req.setAttribute("javax.servlet.error.message",e.getMessage());          
          req.setAttribute("javax.servlet.error.exception",e);                      
          ((SERequestDispatcher)rd1).internalForward(req,rsp);
          return;
        }
      }
      finally
      {
        // Runs even on early returns and rethrown exceptions, so every initialized event is paired
        // with a destroyed event.
        requestDestroyedEvent( req );
      }
    }
	finally{
		Thread.currentThread().setContextClassLoader(prevcl);	
	}
  }

  /**
   * Returns null only for a null dirPath; when no welcome file exists, the mapping holds a null
   * file and null URI.
   */
  public FileURIMapping getWelcomeFile(String dirPath)
  {
    if (dirPath == null) return null;
    File f = null;
    String welcomeFileURI = null;
    int size = welcomeFiles.size();
    
    // Backslashes become slashes and a trailing slash is added, so "C:\app\dir" becomes
    // "C:/app/dir/".
    dirPath = dirPath.replace('\\','/');
    if (!dirPath.endsWith("/")) dirPath += '/';

    for (int i = 0; i < size; i++)
    {
      f = new File(dirPath+welcomeFiles.elementAt(i));
      if (f.exists())
      {
        welcomeFileURI = (String)welcomeFiles.elementAt(i);
        break;
      }
      else f = null;
    }
    
    return new FileURIMapping(f,welcomeFileURI);
  }

  public static boolean matchesPrefixAlias(String prefixAlias,
                                           String requestURI,
                                           boolean ignoreCase)
  {
    boolean matches = false;
    if (prefixAlias.startsWith("/") && prefixAlias.endsWith("/*"))
    {
      // truncate trailing wildcard
      int prefixAliasLength = prefixAlias.length() - 2;
      prefixAlias = prefixAlias.substring(0, prefixAliasLength);
      if (requestURI.regionMatches(ignoreCase, 0,
				   prefixAlias, 0, prefixAliasLength))
      {
        int lenURI = requestURI.length();
        // charAt is in range here because regionMatches already failed for URIs shorter than the
        // prefix.
        if ( (lenURI == prefixAliasLength) ||
	     (requestURI.charAt(prefixAliasLength) == '/') )
	  matches = true;
      }
    }
    return matches;
  }

  /**
   * "*.jsp" matches "/a/b.jsp": the text after the last dot must equal "jsp" in full, so
   * "/a/b.jspx" does not match.
   */
  public static boolean matchesSuffixAlias(String suffixAlias,
                                           String requestURI,
						             boolean ignoreCase)
  {
    boolean matches = false;
    if (suffixAlias.startsWith("*."))
    {
      int lastDotIndex = requestURI.lastIndexOf('.');
      if (lastDotIndex != -1)
      {
        String suffix = suffixAlias.substring(2); // eat "*."
        String requestedExtension = requestURI.substring(lastDotIndex+1);
        int suffixLength = suffix.length();
        int requestedExtensionLength = requestedExtension.length();
        if (suffixLength == requestedExtensionLength)
	{	
	  matches = requestedExtension.regionMatches(ignoreCase,
				                         0, suffix,
				                         0, suffixLength);
	}
      }
    }
    return matches;
  }
  public static boolean matchesExactAlias(String exactAlias,
				   String requestURI, boolean ignoreCase)
  {
    // must match exactly
    if (ignoreCase)
      return requestURI.equalsIgnoreCase(exactAlias);
    else
      return requestURI.equals(exactAlias);
  }
 
  public void clearCachedFilterChains() {
            cachedFilterChains.clear();
            cachedForwardFilterChains.clear();
            cachedIncludeFilterChains.clear();
            cachedErrorFilterChains.clear();
   }
   /**
    * A mapping with no dispatcher elements applies to plain requests only by default, so empty
    * means REQUEST.
    */
   public boolean containsRequestUrlDispatcher(int urlMappingIndex) {
   	Vector dispatcher = (Vector)urlFilterDispatchers.elementAt(urlMappingIndex);   			
   	if(dispatcher.isEmpty()) return true;
   	if(!dispatcher.contains("REQUEST")) return false;
   	return true;
   }
   public boolean containsRequestServletDispatcher(int servletMappingIndex) {
   	Vector dispatcher = (Vector)servletFilterDispatchers.elementAt(servletMappingIndex);   			
   	if(dispatcher.isEmpty()) return true;
   	if(!dispatcher.contains("REQUEST")) return false;
   	return true;
   }
  private boolean filterApplRequest(RequestDispatcher rd,String path,ServletRequest req,ServletResponse rsp) 
  throws ServletException, IOException {
     
      Vector filters = null;      
					     
      // A cached empty chain is the shared EMPTY_VECTOR, so paths with no filters are not
      // rescanned on every request.
      filters = (Vector)cachedFilterChains.get(path);					      
      if(filters == null) {
       filters = new Vector();
       // Check for matching URL filter mappings.
       int size = urlFilterMappingsInternal.size();
       for (int i = 0; i < size; ++i)
       {
         String urlMapping = (String)urlFilterMappingsInternal.elementAt(i);
			   
	// The else-if chain adds a filter name at most once per mapping even if several alias forms
	// match.
	if(containsRequestUrlDispatcher(i)){
		if (matchesPrefixAlias(urlMapping,path,false))
		{
		  filters.addElement( urlFilterNames.elementAt(i) );
		}
		else if (matchesSuffixAlias(urlMapping,path,false))
		{
		  filters.addElement( urlFilterNames.elementAt(i) );
		}
		else if (matchesExactAlias(urlMapping,path,false))
		{
		  filters.addElement( urlFilterNames.elementAt(i) );
        }
      }			
       }
      // Check for matching servlet filter mappings.
      if ( rd != null )
      {
        String servletName = ((SERequestDispatcher)rd).getServletName();        
        if (servletName != null)
        {
          size = servletFilterMappings.size();
          for (int i = 0; i < size; ++i)
          {
            String servletMapping = (String)servletFilterMappings.elementAt(i);
            if ( servletMapping.equals(servletName))
		        if(containsRequestServletDispatcher(i)){		           
		          filters.addElement( servletFilterNames.elementAt(i) );
		        }
          }
        }
        
      }
      if (filters.isEmpty()){	      
              cachedFilterChains.put(path,com.seldabex.servletexec.Constants.EMPTY_VECTOR);}
      else{	      
              cachedFilterChains.put(path,filters);}
    }
    
    if(filters.isEmpty()){	    
      return false;
    }
    if (ServletExec.debugRequest)
      System.out.println("ServletExec(DEBUG-Request): begin filtering - "
        + path);
      
    
    // The servlet path length must be set before the chain runs, because filters may read the
    // servlet path.
    if (rd != null) 
        ((SERequestDispatcher)rd).setServletPathLen((Request)req);

    // If we reach here, then there must be at least one filter.
    SEFilterChain chain = new SEFilterChain(this,rd,filters);
    chain.doFilter(req,rsp);

    if (ServletExec.debugRequest)
      System.out.println("ServletExec(DEBUG-Request): end filtering - "
        + path);
    return true;              
  }
  

 
  
  /**
   * Each format method appends to the end of web-app, so the order of calls sets the element
   * order. Whitespace nodes indent by four spaces under web-app and eight inside nested tags.
   */
  private void formatIcon(Document doc)
  {
    if (smallIcon == null && largeIcon == null)
      return;
      
    Element webApp = doc.getDocumentElement();

    // icon tag
    Element iconTag = doc.createElement("icon");
    Text t = doc.createTextNode("\n");
    iconTag.appendChild(t);    
    
    if (smallIcon != null)
    {
      t = doc.createTextNode("        ");
      iconTag.appendChild(t);
      
      // small-icon tag
      Element smallIconTag = doc.createElement("small-icon");
      t = doc.createTextNode(smallIcon);
      smallIconTag.appendChild(t);
      iconTag.appendChild(smallIconTag);    
      
      t = doc.createTextNode("\n");
      iconTag.appendChild(t);    
    }

    if (largeIcon != null)
    {
      t = doc.createTextNode("        ");
      iconTag.appendChild(t);
    
      // large-icon tag
      Element largeIconTag = doc.createElement("large-icon");
      t = doc.createTextNode(largeIcon);
      largeIconTag.appendChild(t);
      iconTag.appendChild(largeIconTag);

      t = doc.createTextNode("\n");
      iconTag.appendChild(t);    
    }    

    t = doc.createTextNode("    ");
    iconTag.appendChild(t);
    
    t = doc.createTextNode("    ");
    webApp.appendChild(t);
    
    webApp.appendChild(iconTag);
    
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatIcon
  
  private void formatDisplayName(Document doc)
  {
    if (displayName == null)
      return;
    
    Element webApp = doc.getDocumentElement();

    Element displayNameTag = doc.createElement("display-name");
    
    Text t = doc.createTextNode(displayName);
    displayNameTag.appendChild(t);
    
    t = doc.createTextNode("    ");
    webApp.appendChild(t);
    webApp.appendChild(displayNameTag);
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatDisplayName
  
  private void formatDescription(Document doc)
  {
    if (description == null)
      return;
    
    Element webApp = doc.getDocumentElement();

    Element descriptionTag = doc.createElement("description");
    
    Text t = doc.createTextNode(description);
    descriptionTag.appendChild(t);
    
    t = doc.createTextNode("    ");
    webApp.appendChild(t);
    webApp.appendChild(descriptionTag);
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatDescription
  
  private void formatDistributable(Document doc)
  {
    if (!distributable)
      return;

    Element webApp = doc.getDocumentElement();
    
    Element distributableTag = doc.createElement("distributable");

    Text t = doc.createTextNode("    ");
    webApp.appendChild(t);
    webApp.appendChild(distributableTag);
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatDistributable
  
  private void formatContextParams(Document doc)
  {
    if (contextParams.isEmpty())
      return;
   
    Element webApp = doc.getDocumentElement();

    // get an enumeration of all the keys in the hashtable
    Enumeration keys = contextParams.keys();
    if (keys == null) return;
    while (keys.hasMoreElements())
    {      
      // get param value for this key
      InitParam initParam = (InitParam)contextParams.get(keys.nextElement());
      
      // context-param tag
      Element contextParamTag = doc.createElement("context-param");
      Text t = doc.createTextNode("\n");
      contextParamTag.appendChild(t);    
      t = doc.createTextNode("        ");
      contextParamTag.appendChild(t);
      
       // param-name tag
      Element paramNameTag = doc.createElement("param-name");
      t = doc.createTextNode(initParam.getName());
      paramNameTag.appendChild(t);
      contextParamTag.appendChild(paramNameTag);    
 
      t = doc.createTextNode("\n");
      contextParamTag.appendChild(t);    
      t = doc.createTextNode("        ");
      contextParamTag.appendChild(t);      
      
      // param-value tag
      Element paramValueTag = doc.createElement("param-value");
      t = doc.createTextNode(initParam.getValue());
      paramValueTag.appendChild(t);
      contextParamTag.appendChild(paramValueTag);    
 
      t = doc.createTextNode("\n");
      contextParamTag.appendChild(t);    
      
      // description tag
      if (initParam.getDescription() != null)
      {
        t = doc.createTextNode("        ");
        contextParamTag.appendChild(t);        
        Element descriptionTag = doc.createElement("description");
        t = doc.createTextNode(initParam.getDescription());
        descriptionTag.appendChild(t);
        contextParamTag.appendChild(descriptionTag);      

        t = doc.createTextNode("\n");
        contextParamTag.appendChild(t);    
      }

      t = doc.createTextNode("    ");
      contextParamTag.appendChild(t);
      
      t = doc.createTextNode("    ");
      webApp.appendChild(t);
      
      webApp.appendChild(contextParamTag);
      
      t = doc.createTextNode("\n");
      webApp.appendChild(t);
    }

  } // end formatContextParams

// Application settings, with private helpers that append filter, filter-mapping, listener
// and servlet elements to a web application descriptor document.
  
  /**
   * Each format method appends after the root's existing children, so the order in which the
   * methods are called fixes the section order in the descriptor.
   */
  private void formatFilters(Document doc){
  	// This returns when filters is empty, even if orderedFilterNames still holds names, so the two
  	// collections must be kept in step.
  	if (filters.isEmpty()){
		return;
  	}
	
	Element webApp = doc.getDocumentElement();
		
	// Filters are written in the order of orderedFilterNames, not in the unordered order of the
	// filters table. Every name in that vector must have an entry in filters, or the lookup yields
	// null and the first getter call throws.
	Enumeration keys = orderedFilterNames.elements();
	
	if(keys != null){
		while(keys.hasMoreElements()){
			
			String filterName = (String)keys.nextElement();
			// This local info hides the info field for the rest of the loop.
			FilterInfo info = (FilterInfo)filters.get(filterName);
			
			//<filter>
			Element filterTag = doc.createElement("filter");
			// A DOM node can have only one parent, so every indent and newline gets a fresh text
			// node rather than reusing one. The layout puts four spaces before a web-app child,
			// eight before its children and twelve before theirs. A trailing indent node before
			// each closing tag lines that tag up with its opening tag.
			Text t = doc.createTextNode("\n");
			filterTag.appendChild(t);
			//<icon>
			Element iconTag = doc.createElement("icon");	        
	        t = doc.createTextNode("\n");
	        iconTag.appendChild(t);
	        
	        String smallIcon = info.getSmallIcon();
	        String largeIcon = info.getLargeIcon();
	        
	        //<small-icon>
	        if(smallIcon != null){
	        	t = doc.createTextNode("            ");
	        	iconTag.appendChild(t);
	        	Element smallIconTag = doc.createElement("small-icon");
	        	t = doc.createTextNode(smallIcon);
	        	smallIconTag.appendChild(t);
	        	iconTag.appendChild(smallIconTag);
	        	t = doc.createTextNode("\n");
				iconTag.appendChild(t);
	        }        
	        //</small-icon>
	        
	        //<large-icon>
	        if(largeIcon != null){
	        	t = doc.createTextNode("            ");
	        	iconTag.appendChild(t);
	        	Element largeIconTag = doc.createElement("large-icon");
	        	t = doc.createTextNode(largeIcon);
	        	largeIconTag.appendChild(t);
	        	iconTag.appendChild(largeIconTag);
	        	t = doc.createTextNode("\n");
				iconTag.appendChild(t);
	        }
			//</large-icon>
			if(smallIcon != null || largeIcon != null){
				//</icon> tag
				t = doc.createTextNode("        ");
			    iconTag.appendChild(t);
				//<icon> tag
				t = doc.createTextNode("        ");
				filterTag.appendChild(t);
				filterTag.appendChild(iconTag);
				t = doc.createTextNode("\n");
				filterTag.appendChild(t);
			}
			//</icon>
						
			//<filter-name>
			t = doc.createTextNode("        ");
	        filterTag.appendChild(t);
	        Element filterNameTag = doc.createElement("filter-name");
	        t = doc.createTextNode(filterName);
	        filterNameTag.appendChild(t);
	        filterTag.appendChild(filterNameTag);
	        t = doc.createTextNode("\n");
			filterTag.appendChild(t);
			//</filter-name>
	        
	        //<display-name>
	        String displayName = info.getDisplayName();
	        if(displayName != null) {
	        	t = doc.createTextNode("        ");
	        	filterTag.appendChild(t);
	        	Element displayNameTag = doc.createElement("display-name");
	        	t = doc.createTextNode(displayName);
	        	displayNameTag.appendChild(t);
	        	filterTag.appendChild(displayNameTag);
	        	t = doc.createTextNode("\n");
				filterTag.appendChild(t);
	        }
	        //</display-name>

	        //<description>
	        String description = info.getDescription();
	        if(description!=null) {
	        	t = doc.createTextNode("        ");
	        	filterTag.appendChild(t);
	        	  Element descriptionTag = doc.createElement("description");
	            t = doc.createTextNode(description);
	            descriptionTag.appendChild(t);
	            filterTag.appendChild(descriptionTag);
	            t = doc.createTextNode("\n");
				filterTag.appendChild(t);
	        }
	        //</description>

	        //<filter-class>
	        t = doc.createTextNode("        ");
	        filterTag.appendChild(t);
	        Element filterClassTag = doc.createElement("filter-class");
	        // filter-class is always written, whatever getFilterClass returns.
	        t = doc.createTextNode(info.getFilterClass());
	        filterClassTag.appendChild(t);
	        filterTag.appendChild(filterClassTag);
	        t = doc.createTextNode("\n");
			filterTag.appendChild(t);
	        //</filter-class>
			
			Hashtable initParams = info.getInitParams();
			// Init-param order follows Hashtable key enumeration, which is unspecified, so
			// repeated runs may list parameters differently.
			Enumeration names = initParams.keys();
			while(names.hasMoreElements()){
				Element initParamTag = doc.createElement("init-param");
		        t = doc.createTextNode("\n");
		        initParamTag.appendChild(t);
		        
		        //<param-name>
		        t = doc.createTextNode("            ");
		        initParamTag.appendChild(t);
		        Element paramNameTag = doc.createElement("param-name");
		        String paramName = (String)names.nextElement();	
		        t = doc.createTextNode(paramName);
		        paramNameTag.appendChild(t);
		        initParamTag.appendChild(paramNameTag);
		        t = doc.createTextNode("\n");
		        initParamTag.appendChild(t);
		        //</param-name>
				
		        //<param-value>
		        t = doc.createTextNode("            ");
		        initParamTag.appendChild(t);
				// The cast assumes every value in the init-param table is an InitParam keyed by
				// its name.
				InitParam p = (InitParam)initParams.get(paramName);

				Element paramValueTag = doc.createElement("param-value");
		        String paramValue = p.getValue();
		        t = doc.createTextNode(paramValue);
		        paramValueTag.appendChild(t);
		        initParamTag.appendChild(paramValueTag);  
		        t = doc.createTextNode("\n");
		        initParamTag.appendChild(t);
		        //</param-value>
		        
		        //<description> (optional)
		        String paramDescription = p.getDescription();
		        if(paramDescription != null){
		        	t = doc.createTextNode("            ");
		        	initParamTag.appendChild(t);
		        	Element paramDescriptionTag = doc.createElement("description");
		        	t = doc.createTextNode(paramDescription);
		        	paramDescriptionTag.appendChild(t);
		        	initParamTag.appendChild(paramDescriptionTag);
		        	t = doc.createTextNode("\n");
		        	initParamTag.appendChild(t);
		        }
		        //</description>
		        
		        //</init-param>
		        t = doc.createTextNode("        ");
		        initParamTag.appendChild(t);
		        
		        //<init-param>
		        t = doc.createTextNode("        ");
				filterTag.appendChild(t);
				filterTag.appendChild(initParamTag);
				t = doc.createTextNode("\n");
				filterTag.appendChild(t);
			}
			 

			//</filter>
	        t = doc.createTextNode("    ");
	        filterTag.appendChild(t);
			//<filter> tag
			t = doc.createTextNode("    ");
			webApp.appendChild(t);
			webApp.appendChild(filterTag);
			t = doc.createTextNode("\n");
			webApp.appendChild(t);
		}
		   	
		//</filter>	
	}
	
  }
  
  /**
   * Each mapping is a filter-mapping element holding filter-name, then url-pattern or
   * servlet-name, then zero or more dispatcher elements.
   */
  private void formatFilterMappings(Document doc){
	Element webApp = doc.getDocumentElement();
	Element dispatcherTag;
	Vector dispatcherVector;

	
	// All url-pattern mappings are appended before all servlet-name mappings, so the document
	// keeps that grouping rather than the order in which mappings were added.
	if (!urlFilterMappings.isEmpty()){
		// The loop is bounded by urlFilterMappings only. If urlFilterNames or urlFilterDispatchers
		// is shorter, elementAt throws ArrayIndexOutOfBoundsException.
		for(int i=0; i<urlFilterMappings.size(); i++){
			//<filter-mapping>
			Element filterMappingTag = doc.createElement("filter-mapping");
			Text t = doc.createTextNode("\n");
			filterMappingTag.appendChild(t);
			//<filter-name>
			
			Element filterNameTag = doc.createElement("filter-name");
			Element urlPatternTag = doc.createElement("url-pattern");
					
			String filterName = (String)urlFilterNames.elementAt(i);
			String urlPattern = (String)urlFilterMappings.elementAt(i);
						
			t = doc.createTextNode("        ");
			filterMappingTag.appendChild(t);
			t = doc.createTextNode(filterName);
			filterNameTag.appendChild(t);
			filterMappingTag.appendChild(filterNameTag);
			t = doc.createTextNode("\n");
			filterMappingTag.appendChild(t);
			//</filter-name>
			//<url-pattern>
			t = doc.createTextNode("        ");
			filterMappingTag.appendChild(t);
			t = doc.createTextNode(urlPattern);
			urlPatternTag.appendChild(t);
			filterMappingTag.appendChild(urlPatternTag);
			t = doc.createTextNode("\n");
			filterMappingTag.appendChild(t);
			//</url-pattern>

			dispatcherVector = (Vector)urlFilterDispatchers.elementAt(i);
			//<dispatcher>
			if (!dispatcherVector.isEmpty()){
				// One dispatcher element is written per string in the vector, in vector order.
				for(int j=0; j<dispatcherVector.size(); j++){
					t = doc.createTextNode("        ");
					filterMappingTag.appendChild(t);
					dispatcherTag = doc.createElement("dispatcher");
					t = doc.createTextNode((String)(dispatcherVector.elementAt(j)));
					dispatcherTag.appendChild(t);
					filterMappingTag.appendChild(dispatcherTag);
					t = doc.createTextNode("\n");
					filterMappingTag.appendChild(t);
				}
			}
			//</dispatcher>
			
			//</filter-mapping>
			t = doc.createTextNode("    ");
			filterMappingTag.appendChild(t);
			//<filter-mapping> tag
			t = doc.createTextNode("    ");
			webApp.appendChild(t);
			webApp.appendChild(filterMappingTag);
			t = doc.createTextNode("\n");
			webApp.appendChild(t);
		}
	}
	if (!servletFilterMappings.isEmpty()){
		// The loop is bounded by servletFilterMappings only. servletFilterNames and
		// servletFilterDispatchers must hold at least as many entries.
		for(int i=0; i<servletFilterMappings.size(); i++){
			//<filter-mapping>
						Element filterMappingTag = doc.createElement("filter-mapping");
						Text t = doc.createTextNode("\n");
						filterMappingTag.appendChild(t);
						//<filter-name>
						
						Element filterNameTag = doc.createElement("filter-name");
						Element servletNameTag = doc.createElement("servlet-name");
								
						String filterName = (String)servletFilterNames.elementAt(i);
						String servletName = (String)servletFilterMappings.elementAt(i);
									
						t = doc.createTextNode("        ");
						filterMappingTag.appendChild(t);
						t = doc.createTextNode(filterName);
						filterNameTag.appendChild(t);
						filterMappingTag.appendChild(filterNameTag);
						t = doc.createTextNode("\n");
						filterMappingTag.appendChild(t);
						//</filter-name>
						//<servlet-name>
						t = doc.createTextNode("        ");
						filterMappingTag.appendChild(t);
						t = doc.createTextNode(servletName);
						servletNameTag.appendChild(t);
						filterMappingTag.appendChild(servletNameTag);
						t = doc.createTextNode("\n");
						filterMappingTag.appendChild(t);
						//</servlet-name>
			
						dispatcherVector = (Vector)servletFilterDispatchers.elementAt(i);
						//<dispatcher>
						if (!dispatcherVector.isEmpty()){
							for(int j=0; j<dispatcherVector.size(); j++){
								t = doc.createTextNode("        ");
								filterMappingTag.appendChild(t);
								dispatcherTag = doc.createElement("dispatcher");
								t = doc.createTextNode((String)(dispatcherVector.elementAt(j)));
								dispatcherTag.appendChild(t);
								filterMappingTag.appendChild(dispatcherTag);
								t = doc.createTextNode("\n");
								filterMappingTag.appendChild(t);
							}
						}
						//</dispatcher>
						
						//</filter-mapping>
						t = doc.createTextNode("    ");
						filterMappingTag.appendChild(t);
						//<filter-mapping> tag
						t = doc.createTextNode("    ");
						webApp.appendChild(t);
						webApp.appendChild(filterMappingTag);
						t = doc.createTextNode("\n");
						webApp.appendChild(t);
					}
			}
	return;
  }
  
  /**
   * Each listener class name becomes a listener element with a single listener-class child, in
   * vector order.
   */
  private void formatListeners(Document doc)
  {
	// With no listeners nothing is appended, not even whitespace.
	if(listenerClasses.isEmpty()){
		return;
	}
	//<webapp>
	Element webApp = doc.getDocumentElement();
	for(int i=0; i<listenerClasses.size(); i++){
		//<listener>
		Element listenerTag = doc.createElement("listener");
		Text t = doc.createTextNode("\n");
        listenerTag.appendChild(t);
        //<listener-class>
        Element listenerClassTag = doc.createElement("listener-class");
        t = doc.createTextNode("        ");
        listenerTag.appendChild(t);	
        Text clazz = doc.createTextNode((String)listenerClasses.elementAt(i));
        listenerClassTag.appendChild(clazz);
        listenerTag.appendChild(listenerClassTag);
        //</listener-class>
        t = doc.createTextNode("\n");
		listenerTag.appendChild(t);
		//</listener>
		t = doc.createTextNode("    ");
		listenerTag.appendChild(t);
		//<listener> tag
		t = doc.createTextNode("    ");
		webApp.appendChild(t);
		webApp.appendChild(listenerTag);
		t = doc.createTextNode("\n");
		webApp.appendChild(t);
	}
	return;
  }
  
  /**
   * Each entry of servletsPrefs is written as a servlet element. Icons come first, then
   * servlet-name, display-name, description, servlet-class or jsp-file, init-params,
   * load-on-startup and security-role-refs.
   */
  private void formatServlets(Document doc)
  {
  	// With no servlet entries nothing is appended to the document.
  	if (servletsPrefs.isEmpty()){
  		return;
  	}
	//<webapp>
	Element webApp = doc.getDocumentElement();
	// Servlets come out in Hashtable enumeration order, which is unspecified and unrelated to
	// insertion or load order.
	Enumeration keys = servletsPrefs.keys();
    
    if(keys != null)
	while(keys.hasMoreElements())
	{
	    // This local config hides the SESessionManagerConfiguration field for the rest of the
	    // loop.
	    JSServletConfig config =
		(JSServletConfig)servletsPrefs.get(keys.nextElement());
	    
	    String servletName    = config.getServletName();
	    
        // A servlet named exactly "JspServlet" is left out when it has no init parameters. With at
        // least one parameter, it is written like any other servlet.
        if(servletName.equals("JspServlet") && 
          (config.getInitParameters().size()==0))
           continue;

	        	//<servlet>
	    		Element servletTag = doc.createElement("servlet");
	    		Text t = doc.createTextNode("\n");
				servletTag.appendChild(t);
				
				//<icon>
				Element iconTag = doc.createElement("icon");	        
		        t = doc.createTextNode("\n");
		        iconTag.appendChild(t);
		        
		        String smallIcon = config.getSmallIcon();
		        String largeIcon = config.getLargeIcon();
		        
		        //<small-icon>
		        if(smallIcon != null){
		        	t = doc.createTextNode("            ");
		        	iconTag.appendChild(t);
		        	Element smallIconTag = doc.createElement("small-icon");
		        	t = doc.createTextNode(smallIcon);
		        	smallIconTag.appendChild(t);
		        	iconTag.appendChild(smallIconTag);
		        	t = doc.createTextNode("\n");
					iconTag.appendChild(t);
		        }        
		        //</small-icon>
		        
		        //<large-icon>
		        if(largeIcon != null){
		        	t = doc.createTextNode("            ");
		        	iconTag.appendChild(t);
		        	Element largeIconTag = doc.createElement("large-icon");
		        	t = doc.createTextNode(largeIcon);
		        	largeIconTag.appendChild(t);
		        	iconTag.appendChild(largeIconTag);
		        	t = doc.createTextNode("\n");
					iconTag.appendChild(t);
		        }
				//</large-icon>
				if(smallIcon != null || largeIcon != null){
					//</icon> tag
					t = doc.createTextNode("        ");
				    iconTag.appendChild(t);
					//<icon> tag
					t = doc.createTextNode("        ");
					servletTag.appendChild(t);
					servletTag.appendChild(iconTag);
					t = doc.createTextNode("\n");
					servletTag.appendChild(t);
				}
				//</icon>

			    //<servlet-name>
			    t = doc.createTextNode("        ");
		        servletTag.appendChild(t);
		        Element servletNameTag = doc.createElement("servlet-name");
		        t = doc.createTextNode(servletName);
		        servletNameTag.appendChild(t);
		        servletTag.appendChild(servletNameTag);
		        t = doc.createTextNode("\n");
				servletTag.appendChild(t);
				//</servlet-name>
		        
		        //<display-name>
		        String displayName = config.getDisplayName();
		        if(displayName != null) {
		        	t = doc.createTextNode("        ");
		        	servletTag.appendChild(t);
		        	Element displayNameTag = doc.createElement("display-name");
		        	t = doc.createTextNode(displayName);
		        	displayNameTag.appendChild(t);
		        	servletTag.appendChild(displayNameTag);
		        	t = doc.createTextNode("\n");
					servletTag.appendChild(t);
		        }
		        //</display-name>

		        //<description>
		        String description = config.getDescription();
		        if(description!=null) {
		        	t = doc.createTextNode("        ");
		        	servletTag.appendChild(t);
		        	  Element descriptionTag = doc.createElement("description");
		            t = doc.createTextNode(description);
		            descriptionTag.appendChild(t);
		            servletTag.appendChild(descriptionTag);
		            t = doc.createTextNode("\n");
					servletTag.appendChild(t);
		        }
		        //</description>

		        if(config.getClassName()!=null) {
			        //<servlet-class>
			        t = doc.createTextNode("        ");
			        servletTag.appendChild(t);
			        Element servletClassTag = doc.createElement("servlet-class");
			        t = doc.createTextNode(config.getClassName());
			        servletClassTag.appendChild(t);
			        servletTag.appendChild(servletClassTag);
			        t = doc.createTextNode("\n");
					servletTag.appendChild(t);
			        //</servlet-class>
		        } else if(config.getJspName()!=null) {
			        //<jsp-file>
			        t = doc.createTextNode("        ");
			        servletTag.appendChild(t);
			        Element jspFileTag = doc.createElement("jsp-file");
			        t = doc.createTextNode(config.getJspName());
			        jspFileTag.appendChild(t);
			        servletTag.appendChild(jspFileTag);
			        t = doc.createTextNode("\n");
					servletTag.appendChild(t);
			        //</jsp-file>
		        }

		        //<init-param>
		        Hashtable initParams = config.getInitParameters();
				Enumeration names = initParams.keys();
				
				while(names.hasMoreElements())
				{
			        Element initParamTag = doc.createElement("init-param");
			        t = doc.createTextNode("\n");
			        initParamTag.appendChild(t);
			        
			        //<param-name>
			        t = doc.createTextNode("            ");
			        initParamTag.appendChild(t);
			        Element paramNameTag = doc.createElement("param-name");
			        String paramName = (String)names.nextElement();	
			        t = doc.createTextNode(paramName);
			        paramNameTag.appendChild(t);
			        initParamTag.appendChild(paramNameTag);
			        t = doc.createTextNode("\n");
			        initParamTag.appendChild(t);
			        //</param-name>

			        //<param-value>
					InitParam p = (InitParam)initParams.get(paramName);
			        t = doc.createTextNode("            ");
			        initParamTag.appendChild(t);
			        Element paramValueTag = doc.createElement("param-value");
			        String paramValue = p.getValue();
			        t = doc.createTextNode(paramValue);
			        paramValueTag.appendChild(t);
			        initParamTag.appendChild(paramValueTag);
			        t = doc.createTextNode("\n");
			 		initParamTag.appendChild(t);
			        //</param-value>
			        
			        //<description> (optional)
			        String paramDescription = p.getDescription();
			        if(paramDescription != null){
			        	t = doc.createTextNode("            ");
			        	initParamTag.appendChild(t);
			        	Element paramDescriptionTag = doc.createElement("description");
			        	t = doc.createTextNode(paramDescription);
			        	paramDescriptionTag.appendChild(t);
			        	initParamTag.appendChild(paramDescriptionTag);
			        	t = doc.createTextNode("\n");
			        	initParamTag.appendChild(t);
			        }
			        //</description>
			        
			        //</init-param>
			        t = doc.createTextNode("        ");
			        initParamTag.appendChild(t);
			        
			        //<init-param>
			        t = doc.createTextNode("        ");
					servletTag.appendChild(t);
					servletTag.appendChild(initParamTag);
					t = doc.createTextNode("\n");
					servletTag.appendChild(t);
				}
					//</init-param>

					//<load-on-startup>
					int loadOrder = config.getLoadOrder();
					
					// A negative load order means no load-on-startup element. Zero and above are
					// written verbatim, so 0 gives <load-on-startup>0</load-on-startup>.
					if(loadOrder >= 0)
					{
						t = doc.createTextNode("        ");
				        servletTag.appendChild(t);
				        Element loadOnStartupTag = doc.createElement("load-on-startup");
						t = doc.createTextNode(String.valueOf(loadOrder));
						loadOnStartupTag.appendChild(t);
						servletTag.appendChild(loadOnStartupTag);
				        t = doc.createTextNode("\n");
						servletTag.appendChild(t);
				    }
					//</load-on-startup>

					Hashtable securityRoles = config.getSecurityRoles();
					
					// A null or empty role table writes no security-role-ref elements.
					if(securityRoles != null && !securityRoles.isEmpty()){
						
						Enumeration roleNames =	securityRoles.keys();
						
						// One security-role-ref element is written per role entry, in Hashtable
						// key order.
						while(roleNames.hasMoreElements()){
							Element securityRoleRefTag = doc.createElement("security-role-ref");
							t = doc.createTextNode("\n");
							securityRoleRefTag.appendChild(t);
							
							String roleName = (String)roleNames.nextElement();
							// The role table must map each role name to a SecurityRoleRef. The
							// name itself becomes role-name, and getLink supplies role-link.
							SecurityRoleRef ref = (SecurityRoleRef)securityRoles.get(roleName);
							
							//<description> (optional)
							description = ref.getDescription();
							// The optional description is placed before role-name inside each
							// security-role-ref.
							if(description != null){
								t = doc.createTextNode("            ");
								securityRoleRefTag.appendChild(t);
			        			Element descriptionTag = doc.createElement("description");
			        			t = doc.createTextNode(description);
			        			descriptionTag.appendChild(t);
			        			securityRoleRefTag.appendChild(descriptionTag);
			        			t = doc.createTextNode("\n");
			        			securityRoleRefTag.appendChild(t);
							}
							//</description>
							
							//<role-name>
							t = doc.createTextNode("            ");
							securityRoleRefTag.appendChild(t);
							Element roleNameTag = doc.createElement("role-name");
							t = doc.createTextNode(roleName);
							roleNameTag.appendChild(t);
							securityRoleRefTag.appendChild(roleNameTag);
							t = doc.createTextNode("\n");
		        			securityRoleRefTag.appendChild(t);
		        			//</role-name>

		        			//<role-link> 
		        			t = doc.createTextNode("            ");
							securityRoleRefTag.appendChild(t);
							Element roleLinkTag = doc.createElement("role-link");
							String roleLink = ref.getLink();
							t = doc.createTextNode(roleLink);
							roleLinkTag.appendChild(t);
							securityRoleRefTag.appendChild(roleLinkTag);
							t = doc.createTextNode("\n");
		        			securityRoleRefTag.appendChild(t);
		        			//</role-link> 
							
							t = doc.createTextNode("        ");
			        		securityRoleRefTag.appendChild(t);
							//</security-role-ref>
							t = doc.createTextNode("        ");
							servletTag.appendChild(t);
							servletTag.appendChild(securityRoleRefTag);
							t = doc.createTextNode("\n");
							servletTag.appendChild(t);
						}
				    }
					//</security-role-ref>
					//</servlet>
					t = doc.createTextNode("    ");
					servletTag.appendChild(t);
					//<servlet> tag
					t = doc.createTextNode("    ");
					webApp.appendChild(t);
					webApp.appendChild(servletTag);
					t = doc.createTextNode("\n");
					webApp.appendChild(t);
	}
	//</servlet>
	return;
  }

/**
 * Holds one web application's configuration and writes parts of it as web.xml elements. Each
 * format method appends to the end of the document element, so the order of elements in the file
 * follows the order in which these methods are called.
 */

    // Methods for formatting the web.xml

    private void formatServletMappings( Document doc )
    {
        Element webApp = doc.getDocumentElement();  // servlet-mappings are children of web-app tag

        /*
         * The servlet-mapping tags are written in the
         * following order
         *
         *  1. exact-match url-pattern maps
         *  2. prefix match url-pattern maps
         *  3. suffix match url-pattern maps
         *  4. presence of default-servlet determines
         *     whether we write a mapping
         */

        // write the exact-match url-pattern maps
        if ( !exactAliases.isEmpty() )
        {
            Enumeration smEnum = exactAliases.elements();
            while ( smEnum.hasMoreElements() )
            {
                Element servletMappingTag = doc.createElement( "servlet-mapping" );
                // The newline right after the opening tag starts the first child on its own line.
                Text t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                Element servletNameTag = doc.createElement( "servlet-name" );
                Element urlPatternTag = doc.createElement( "url-pattern" );

                ServletMapping sm = (ServletMapping) smEnum.nextElement();
                // A skipped mapping adds nothing to the document, because the elements built above
                // are attached only further down; implicit and JSP property group mappings
                // therefore never appear in web.xml.
                if (sm.isImplicitOrJspPrpGrp()) continue;

                String urlPattern = sm.getUrlPattern();
                String servletName = sm.getServletName();

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( servletName );
                servletNameTag.appendChild( t );
                servletMappingTag.appendChild( servletNameTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( urlPattern );
                urlPatternTag.appendChild( t );
                servletMappingTag.appendChild( urlPatternTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                // These four spaces line up the closing servlet-mapping tag with its opening tag.
                t = doc.createTextNode( "    " );
                servletMappingTag.appendChild( t );

                // These four spaces go before the element itself in web-app, indenting it one
                // level.
                t = doc.createTextNode( "    " );
                webApp.appendChild( t );
                webApp.appendChild( servletMappingTag );
                
                // The newline after the element keeps the next web-app child on a new line.
                t = doc.createTextNode( "\n" );
                webApp.appendChild( t );
            }
        }

        // write the prefix-match url-pattern maps
        if ( !prefixAliases.isEmpty() )
        {
            Enumeration smEnum = prefixAliases.elements();
            while ( smEnum.hasMoreElements() )
            {
                Element servletMappingTag = doc.createElement( "servlet-mapping" );
                Text t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                Element servletNameTag = doc.createElement( "servlet-name" );
                Element urlPatternTag = doc.createElement( "url-pattern" );

                ServletMapping sm = (ServletMapping) smEnum.nextElement();
                if (sm.isImplicitOrJspPrpGrp()) continue;

                String urlPattern = sm.getUrlPattern();
                String servletName = sm.getServletName();

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( servletName );
                servletNameTag.appendChild( t );
                servletMappingTag.appendChild( servletNameTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( urlPattern );
                urlPatternTag.appendChild( t );
                servletMappingTag.appendChild( urlPatternTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                webApp.appendChild( t );
                webApp.appendChild( servletMappingTag );
                
                t = doc.createTextNode( "\n" );
                webApp.appendChild( t );
            }
        }

        // write the suffix-match url-pattern maps
        if ( !suffixAliases.isEmpty() )
        {
            Enumeration smEnum = suffixAliases.elements();
            while ( smEnum.hasMoreElements() )
            {
                Element servletMappingTag = doc.createElement( "servlet-mapping" );
                Text t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                Element servletNameTag = doc.createElement( "servlet-name" );
                Element urlPatternTag = doc.createElement( "url-pattern" );

                ServletMapping sm = (ServletMapping) smEnum.nextElement();
                if (sm.isImplicitOrJspPrpGrp()) continue;

                String urlPattern = sm.getUrlPattern();
                String servletName = sm.getServletName();

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( servletName );
                servletNameTag.appendChild( t );
                servletMappingTag.appendChild( servletNameTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "        " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( urlPattern );
                urlPatternTag.appendChild( t );
                servletMappingTag.appendChild( urlPatternTag );

                t = doc.createTextNode( "\n" );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                servletMappingTag.appendChild( t );

                t = doc.createTextNode( "    " );
                webApp.appendChild( t );
                webApp.appendChild( servletMappingTag );
                
                t = doc.createTextNode( "\n" );
                webApp.appendChild( t );
            }
        }

        // With no default servlet set, no "/" mapping is written; when one is set it is always
        // written after every alias mapping.
        if ( defaultServlet != null )
        {
            // write a mapping that maps "/" to the
            // default servlet
            Element servletMappingTag = doc.createElement( "servlet-mapping" );
            Text t = doc.createTextNode( "\n" );
            servletMappingTag.appendChild( t );
            Element servletNameTag = doc.createElement( "servlet-name" );
            Element urlPatternTag = doc.createElement( "url-pattern" );
            t = doc.createTextNode( "        " );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( defaultServlet );
            servletNameTag.appendChild( t );
            servletMappingTag.appendChild( servletNameTag );
            t = doc.createTextNode( "\n" );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( "        " );
            servletMappingTag.appendChild( t );
            // In servlet URL patterns, "/" selects the default servlet.
            t = doc.createTextNode( "/" );
            urlPatternTag.appendChild( t );
            servletMappingTag.appendChild( urlPatternTag );
            t = doc.createTextNode( "\n" );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( "    " );
            servletMappingTag.appendChild( t );
            t = doc.createTextNode( "    " );
            webApp.appendChild( t );
            webApp.appendChild( servletMappingTag );
            
            t = doc.createTextNode( "\n" );
            webApp.appendChild( t );
        }

    }

    /**
     * Always writes a session-config element with at least session-timeout, using the same
     * indentation scheme as the servlet mappings.
     */
    private void formatSessionConfig( Document doc )
    {

        // This assumes sessionManagerWrapper has been set and that its configuration is an
        // SESessionManagerConfiguration; the field starts as null, so calling this earlier throws
        // a NullPointerException.
        SESessionManagerConfiguration config = (SESessionManagerConfiguration) sessionManagerWrapper.getConfiguration();
        
	boolean sessionsEnabled = config.getSessionsEnabled();
	boolean urlRewriting = config.getUrlRewritingEnabled();
	boolean protocolSwitchRewriting = config.getProtSwitchRewriteEnabled();
	boolean cookiesEnabled = config.getCookiesEnabled();
	boolean persistence = config.getPersistenceEnabled();
	String swapDirectory	= config.getSwapDirectoryName();
	// Integer division truncates, so 30000 becomes 30 and 1500 becomes 1.
	int swapInterval = config.getSwapInterval() / 1000;
	int maxResidents = config.getMaxResidents();
	int maxSessions = config.getMaxSessions();
	// Truncated the same way as the swap interval, so 59999 becomes 59.
	int invalidationInterval = config.getInvalidationInterval() / 1000;
	// session-timeout in web.xml is in minutes, so the value is divided by 60 and 1000 with
	// integer truncation: 1800000 becomes 30, and anything under 60000 becomes 0.
	int invalidationTime = config.getSessionTimeout()/60/1000;
	String cookieName = config.getCookieName();
	String cookieComment = config.getCookieComment();
	String cookieDomain = config.getCookieDomain();
	int cookieMaxAge = config.getCookieMaxAge();
	String cookiePath = config.getCookiePath();
	boolean cookieSecure = config.getCookieSecureEnabled();
	String urlSessionIdPrefix = config.getUrlSessionIdPrefix();


        // get the web-app tag
        Element webApp = doc.getDocumentElement();

        Element sessionConfigTag = doc.createElement( "session-config" );
        Text t = doc.createTextNode( "\n" );
        sessionConfigTag.appendChild( t );

        t = doc.createTextNode( "        " );
        sessionConfigTag.appendChild( t );

        Element sessionTimeoutTag = doc.createElement( "session-timeout" );
        t = doc.createTextNode( String.valueOf( invalidationTime ) );
        sessionTimeoutTag.appendChild( t );
        sessionConfigTag.appendChild( sessionTimeoutTag );

        t = doc.createTextNode( "\n" );
        sessionConfigTag.appendChild( t );

        // When the flag is false only session-timeout is written, so session-config holds nothing
        // beyond the standard element; every element inside this block is written only with the
        // extensions enabled.
        if ( naExtensionsEnabled )
        {
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element sessionTrackTag = doc.createElement( "session-tracking" );
            t = doc.createTextNode( String.valueOf( sessionsEnabled ) );
            sessionTrackTag.appendChild( t );
            sessionConfigTag.appendChild( sessionTrackTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element invalIntTag = doc.createElement( "invalidation-interval" );
            t = doc.createTextNode( String.valueOf( invalidationInterval ) );
            invalIntTag.appendChild( t );
            sessionConfigTag.appendChild( invalIntTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element swapIntTag = doc.createElement( "swap-interval" );
            t = doc.createTextNode( String.valueOf( swapInterval ) );
            swapIntTag.appendChild( t );
            sessionConfigTag.appendChild( swapIntTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element swapDirTag = doc.createElement( "swap-directory" );
            // Unlike most values here, this string is passed directly and not through
            // String.valueOf.
            t = doc.createTextNode( swapDirectory );
            swapDirTag.appendChild( t );
            sessionConfigTag.appendChild( swapDirTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element maxSessionTag = doc.createElement( "max-sessions" );
            t = doc.createTextNode( String.valueOf( maxSessions ) );
            maxSessionTag.appendChild( t );
            sessionConfigTag.appendChild( maxSessionTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element maxResidentTag = doc.createElement( "max-residents" );
            t = doc.createTextNode( String.valueOf( maxResidents ) );
            maxResidentTag.appendChild( t );
            sessionConfigTag.appendChild( maxResidentTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element persistenceTag = doc.createElement( "persistence" );
            t = doc.createTextNode( String.valueOf( persistence ) );
            persistenceTag.appendChild( t );
            sessionConfigTag.appendChild( persistenceTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element protSwitchTag = doc.createElement( "protocol-switch-rewriting" );
            t = doc.createTextNode( String.valueOf( protocolSwitchRewriting ) );
            protSwitchTag.appendChild( t );
            sessionConfigTag.appendChild( protSwitchTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element urlRewriteTag = doc.createElement( "url-rewriting" );
            t = doc.createTextNode( String.valueOf( urlRewriting ) );
            urlRewriteTag.appendChild( t );
            sessionConfigTag.appendChild( urlRewriteTag );
                
            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookiesTag = doc.createElement( "cookies" );
            t = doc.createTextNode( String.valueOf( cookiesEnabled ) );
            cookiesTag.appendChild( t );
            sessionConfigTag.appendChild( cookiesTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookieNameTag = doc.createElement( "cookie-name" );
            // String.valueOf turns a null cookie name into the literal text "null", and the same
            // holds for the cookie comment and cookie path below.
            t = doc.createTextNode( String.valueOf( cookieName ) );
            cookieNameTag.appendChild( t );
            sessionConfigTag.appendChild( cookieNameTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookieCommentTag = doc.createElement( "cookie-comment" );
            t = doc.createTextNode( String.valueOf( cookieComment ) );
            cookieCommentTag.appendChild( t );
            sessionConfigTag.appendChild( cookieCommentTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            // Unlike the other cookie settings, a null domain leaves out the whole cookie-domain
            // element, including its indent and newline.
            if ( cookieDomain != null )
            {
                t = doc.createTextNode( "        " );
                sessionConfigTag.appendChild( t );
                Element cookieDomainTag = doc.createElement( "cookie-domain" );
                t = doc.createTextNode( String.valueOf( cookieDomain ) );
                cookieDomainTag.appendChild( t );
                sessionConfigTag.appendChild( cookieDomainTag );
        
                t = doc.createTextNode( "\n" );
                sessionConfigTag.appendChild( t );
            }
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element maxCookieAgeTag = doc.createElement( "max-cookie-age" );
            t = doc.createTextNode( String.valueOf( cookieMaxAge ) );
            maxCookieAgeTag.appendChild( t );
            sessionConfigTag.appendChild( maxCookieAgeTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookiePathTag = doc.createElement( "cookie-path" );
            t = doc.createTextNode( String.valueOf( cookiePath ) );
            cookiePathTag.appendChild( t );
            sessionConfigTag.appendChild( cookiePathTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element cookieSecureTag = doc.createElement( "cookie-secure" );
            t = doc.createTextNode( String.valueOf( cookieSecure ) );
            cookieSecureTag.appendChild( t );
            sessionConfigTag.appendChild( cookieSecureTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element sessionIdPrefixTag = doc.createElement( "url-session-id-prefix" );
            // Also passed directly and not through String.valueOf.
            t = doc.createTextNode( urlSessionIdPrefix );
            sessionIdPrefixTag.appendChild( t );
            sessionConfigTag.appendChild( sessionIdPrefixTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );
            t = doc.createTextNode( "        " );
            sessionConfigTag.appendChild( t );
            Element sessionManagerTag = doc.createElement( "session-manager" );
            t = doc.createTextNode( sessionManagerClassName );
            sessionManagerTag.appendChild( t );
            sessionConfigTag.appendChild( sessionManagerTag );

            t = doc.createTextNode( "\n" );
            sessionConfigTag.appendChild( t );

        }

        t = doc.createTextNode( "    " );
        sessionConfigTag.appendChild( t );

        t = doc.createTextNode( "    " );
        webApp.appendChild( t );
        webApp.appendChild( sessionConfigTag );

        t = doc.createTextNode( "\n" );
        webApp.appendChild( t );
    }

    private void formatMimeMappings( Document doc )
    {
        // An empty map adds nothing, not even an empty element.
        if ( mimeMapping.isEmpty() ) return;

        // map extensions to MIME types
        Element webApp = doc.getDocumentElement();
        // Hashtable gives no defined key order, so the order of mime-mapping elements can differ
        // between runs; each extension is paired with its own type.
        Enumeration extensions = mimeMapping.keys();
        while ( extensions.hasMoreElements() )
        {
            Element mimeMappingTag = doc.createElement( "mime-mapping" );
            String extension = (String) extensions.nextElement();
            String mimeType = (String) mimeMapping.get( extension );

            Text t = doc.createTextNode( "\n" );
            mimeMappingTag.appendChild( t );

            t = doc.createTextNode( "        " );
            mimeMappingTag.appendChild( t );
            Element extensionTag = doc.createElement( "extension" );
            t = doc.createTextNode( extension );
            extensionTag.appendChild( t );
            mimeMappingTag.appendChild( extensionTag );

            t = doc.createTextNode( "\n" );
            mimeMappingTag.appendChild( t );

            t = doc.createTextNode( "        " );
            mimeMappingTag.appendChild( t );
            Element mimeTypeTag = doc.createElement( "mime-type" );
            t = doc.createTextNode( mimeType );
            mimeTypeTag.appendChild( t );
            mimeMappingTag.appendChild( mimeTypeTag );
                    
            t = doc.createTextNode( "\n" );
            mimeMappingTag.appendChild( t );
                    
            t = doc.createTextNode( "    " );
            mimeMappingTag.appendChild( t );
            t = doc.createTextNode( "    " );
            webApp.appendChild( t );
            webApp.appendChild( mimeMappingTag );
                    
            t = doc.createTextNode( "\n" );
            webApp.appendChild( t );
        }
    }

    private void formatWelcomeFileList( Document doc )
    {
        // An empty list writes no welcome-file-list element.
        if ( welcomeFiles.isEmpty() ) return;

        Element webApp = doc.getDocumentElement();
        Element welcomeFileListTag = doc.createElement( "welcome-file-list" );
        Text t = doc.createTextNode( "\n" );
        welcomeFileListTag.appendChild( t );

        // Welcome files are written in Vector order, and the servlet container tries them in that
        // order.
        for ( int i = 0; i < welcomeFiles.size(); i++ )
        {
            t = doc.createTextNode( "        " );
            welcomeFileListTag.appendChild( t );
            Element welcomeFileTag = doc.createElement( "welcome-file" );
            t = doc.createTextNode( (String) welcomeFiles.elementAt( i ) );
            welcomeFileTag.appendChild( t );
            welcomeFileListTag.appendChild( welcomeFileTag );

            t = doc.createTextNode( "\n" );
            welcomeFileListTag.appendChild( t );
        }

        // These four spaces put the closing tag level with the opening tag.
        t = doc.createTextNode( "    " );
        welcomeFileListTag.appendChild( t );

        t = doc.createTextNode( "    " );
        webApp.appendChild( t );
        webApp.appendChild( welcomeFileListTag );

        t = doc.createTextNode( "\n" );
        webApp.appendChild( t );

    }

    private void formatJspConfig( Document doc )
    {
        // jsp-config is written when either collection has entries; with both empty no element is
        // added at all.
        if ( taglibs.isEmpty() && jspPropertyGroups.size() <= 0 ) return;

        Element webApp = doc.getDocumentElement();
        Element jspConfigTag = doc.createElement( "jsp-config" );
        Text t = doc.createTextNode( "\n" );
        jspConfigTag.appendChild( t );

        // Taglibs are written before the property groups, matching the order the JSP configuration
        // schema expects inside jsp-config.
        formatTagLibs(doc, jspConfigTag);
        formatJspPropertyGroups(doc, jspConfigTag);

        t = doc.createTextNode( "    " );
        jspConfigTag.appendChild( t );

        t = doc.createTextNode( "    " );
        webApp.appendChild( t );
        webApp.appendChild( jspConfigTag );

        t = doc.createTextNode( "\n" );
        webApp.appendChild( t );
    }

    private void formatTagLibs( Document doc, Element jspConfigTag )
    {
        // This check matters when the method is reached with only property groups present; it then
        // adds nothing inside jsp-config.
        if ( taglibs.isEmpty() ) return;

        Enumeration uriS = taglibs.keys();
        while ( uriS.hasMoreElements() )
        {
            Element taglibTag = doc.createElement( "taglib" );
            Text t = doc.createTextNode( "\n" );
            taglibTag.appendChild( t );

            Element taglibUriTag = doc.createElement( "taglib-uri" );
            Element taglibLocationTag = doc.createElement( "taglib-location" );

            String uri = (String) uriS.nextElement();
            // This local shadows the location field; here it is the taglib location stored for
            // this uri.
            String location = (String) taglibs.get( uri );
            // Children of taglib sit one level deeper than other children, so they get 12 spaces,
            // and the closing tag gets 8.
            t = doc.createTextNode( "            " );
            taglibTag.appendChild( t );

            t = doc.createTextNode( uri );
            taglibUriTag.appendChild( t );
            taglibTag.appendChild( taglibUriTag );

            t = doc.createTextNode( "\n" );
            taglibTag.appendChild( t );

            t = doc.createTextNode( "            " );
            taglibTag.appendChild( t );

            t = doc.createTextNode( location );
            taglibLocationTag.appendChild( t );
            taglibTag.appendChild( taglibLocationTag );

            t = doc.createTextNode( "\n" );
            taglibTag.appendChild( t );
            t = doc.createTextNode( "        " );
            taglibTag.appendChild( t );

            // A taglib is indented 8 spaces inside jsp-config, which is itself indented 4 inside
            // web-app.
            t = doc.createTextNode( "        " );
            jspConfigTag.appendChild( t );
            jspConfigTag.appendChild( taglibTag );

            t = doc.createTextNode( "\n" );
            jspConfigTag.appendChild( t );
        }
    }

/**
 * Holds the settings of one web application and writes them into a DOM Document as indented
 * web.xml sections. Each private format method appends its section after the root element's
 * existing children, so the order in which they are called fixes the order of sections in the
 * output. Calling one twice writes its section twice.
 */

    /**
     * Writes one locale-encoding-mapping-list holding a mapping per table entry, or nothing when
     * the table is empty. For locale "en" and encoding "UTF-8" the output is "
     * <locale-encoding-mapping-list>", then "        <locale-encoding-mapping>", then "
     * <locale>en</locale>" and "            <encoding>UTF-8</encoding>", then the two closing tags
     * at 8 and 4 spaces.
     */
    private void formatLocaleEncoding(Document doc)
    {

        // return if there are no locale encodings
        if(localeEncoding.isEmpty())
        {
            return;
        }

        // The document must already have a root element. Every section is added after whatever it
        // holds now.
        Element webApp   = doc.getDocumentElement();
        // take care of locale encoding mapping list.
        Element localeEncMappingList = doc.createElement("locale-encoding-mapping-list");
        Text    t                    = doc.createTextNode("\n");

        localeEncMappingList.appendChild(t);
        
        // Hashtable key order is unspecified, so mappings can come out in a different order from
        // the one they were put in.
        Enumeration localeEnum        = localeEncoding.keys();

        while(localeEnum.hasMoreElements())
        {
            // take care of locale encoding mapping.
            Element localeEncMapping = doc.createElement("locale-encoding-mapping");
            t  = doc.createTextNode("\n");
            localeEncMapping.appendChild(t);

            //move it into a string from a hashtable
            Element localeTag        = doc.createElement("locale");
            Element encodingTag      = doc.createElement("encoding");

            String  locale           = (String) localeEnum.nextElement();
            String  encoding         = (String) localeEncoding.get(locale);

            // <locale>...</locale>
            if(locale != null)
            {
                t = doc.createTextNode("            ");
                localeEncMapping.appendChild(t);
                
                t = doc.createTextNode(locale);
                localeTag.appendChild(t);
                localeEncMapping.appendChild(localeTag);
                t = doc.createTextNode("\n");
                localeEncMapping.appendChild(t);
            }
            
            // <encoding>...</encoding>
            if(encoding != null)
            {
                t = doc.createTextNode("            ");
                localeEncMapping.appendChild(t);
                
                t = doc.createTextNode(encoding);
                encodingTag.appendChild(t);

                localeEncMapping.appendChild(encodingTag);
                t = doc.createTextNode("\n");
                localeEncMapping.appendChild(t);
            }

            // The indentation scheme used throughout: a child sits 4 spaces deeper than its
            // parent, and each element is preceded by its indent text and followed by "\n".
            t = doc.createTextNode("        ");
            localeEncMappingList.appendChild(t);
            localeEncMappingList.appendChild(localeEncMapping);
            t = doc.createTextNode("\n");
            localeEncMappingList.appendChild(t);

            // This is appended after the mapping is already in the list. That works because the
            // node is shared, and it indents the mapping's closing tag to 8 spaces.
            t = doc.createTextNode("        ");
            localeEncMapping.appendChild(t);
            
            
        }// while there are more pair of locale-encoding.

        // Indents the list's closing tag to match its 4-space opening.
        t = doc.createTextNode("    ");
        localeEncMappingList.appendChild(t);
        // append locale encoding mapping list to web-app.
        t = doc.createTextNode("    ");
        webApp.appendChild(t);
        
        webApp.appendChild(localeEncMappingList);
        t = doc.createTextNode("\n");
        webApp.appendChild(t);
        
    }// formatLocaleEncoding
    
    /**
     * Unlike the other format methods, this appends into the given jsp-config element rather than
     * the root. Groups format themselves in vector order, and an empty vector adds nothing.
     */
    private void formatJspPropertyGroups(Document doc,Element jspConfigTag)
    {
    	for (int i=0; i < jspPropertyGroups.size(); i++)
       {
           JspPropertyGroup grp = (JspPropertyGroup) jspPropertyGroups.elementAt(i);
           grp.format(doc,jspConfigTag);
       }
    }
    
    /**
     * For a single entry "a.jar" the output is "    <external-lib-list>", then "
     * <external-lib>a.jar</external-lib>", then "    </external-lib-list>". Nothing is written
     * when the vector is empty.
     */
    private void formatExternalLibs(Document doc)
    {
         // return if there are no external-libs
        if(externalLibs.isEmpty())
        {
            return;
        }

        Element webApp               = doc.getDocumentElement();
        
        Element externalLibListTag   = doc.createElement("external-lib-list");
        Text t                       = doc.createTextNode("\n");
        externalLibListTag.appendChild(t);
        // Vector order is kept, so libraries come out in the order they were added.
        for (int i = 0; i < externalLibs.size(); i++)
        {
            t = doc.createTextNode("        ");
            externalLibListTag.appendChild(t);

            Element externalLibTag = doc.createElement("external-lib");
            
            t = doc.createTextNode((String) externalLibs.elementAt(i));
            externalLibTag.appendChild(t);
            externalLibListTag.appendChild(externalLibTag);
            t = doc.createTextNode("\n");
            externalLibListTag.appendChild(t);
        }
        
        t = doc.createTextNode("    ");
        externalLibListTag.appendChild(t);
        // append the external lib list to web-app.
        t = doc.createTextNode("    ");
        webApp.appendChild(t);
        webApp.appendChild(externalLibListTag);
        t    = doc.createTextNode("\n");
        webApp.appendChild(t);
        
    }//formatExternalLibs


    /**
     * Writes one error-page per exception type, then one per error code. All exception pages come
     * before all code pages, whatever order the entries were added in.
     */
    private void formatErrorPages(Document doc)
    {                  
        // return if there are no error-pages
        if(errorException.isEmpty() && errorCode.isEmpty())
        {
            return;
        }
        
        Element webApp    = doc.getDocumentElement();
        Text    t;

        // The loop runs over errorException's size. Extra entries in errorPageForException are
        // ignored, and a shorter page vector throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < errorException.size(); i++)
        {
            
            Element errorPageTag            = doc.createElement("error-page");
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);
            Element exceptionTypeTag        = doc.createElement("exception-type");
            String  exceptionType           = (String) errorException.elementAt(i);
            t                               = doc.createTextNode(exceptionType);
            exceptionTypeTag.appendChild(t);
            errorPageTag.appendChild(exceptionTypeTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);            
            Element locationTag             = doc.createElement("location");
            t                               = doc.createTextNode((String) errorPageForException.elementAt(i));
            locationTag.appendChild(t);
            errorPageTag.appendChild(locationTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("    ");
            errorPageTag.appendChild(t);
            
            // append the error page to web-app.
            t    = doc.createTextNode("    ");
            webApp.appendChild(t);
            webApp.appendChild(errorPageTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
            

        }//for each error exception

        // Same pairing rule as above, with errorCode driving errorPageForCode.
        for (int i = 0; i < errorCode.size(); i++)
        {
            
            Element errorPageTag            = doc.createElement("error-page");
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);

            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);
            
            Element errorCodeTag            = doc.createElement("error-code");
            String  code                    = (String) errorCode.elementAt(i);
            t                               = doc.createTextNode(code);
            errorCodeTag.appendChild(t);
            errorPageTag.appendChild(errorCodeTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            
            t                               = doc.createTextNode("        ");
            errorPageTag.appendChild(t);
            Element locationTag             = doc.createElement("location");
            t                               = doc.createTextNode((String) errorPageForCode.elementAt(i));
            locationTag.appendChild(t);
            errorPageTag.appendChild(locationTag);
            t                               = doc.createTextNode("\n");
            errorPageTag.appendChild(t);
            t                               = doc.createTextNode("    ");
            errorPageTag.appendChild(t);            
            
            // append the error page to web-app.
            t    = doc.createTextNode("    ");            
            webApp.appendChild(t);
            webApp.appendChild(errorPageTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
              
         }// for each error code
        
    }//formatErrorPages
    
    /**
     * Writes one resource-env-ref per table entry, in unspecified key order. The description is
     * optional, but the name and type are always written.
     */
    private void formatResourceEnvRefs(Document doc)
    {

        // return if there are no resources
        if(resourceEnvRefs.isEmpty())
        {
            return;
        }
        
        Element webApp = doc.getDocumentElement();
        // take care of resouces.
        Enumeration names       = resourceEnvRefs.keys();

        while(names.hasMoreElements())
        {
            Element resRefTag               = doc.createElement("resource-env-ref");
            Text    t                       = doc.createTextNode("\n");
            resRefTag.appendChild(t);
            
            Element nameTag                 = doc.createElement("resource-env-ref-name");
            Element typeTag                 = doc.createElement("resource-env-ref-type");
            
            String name                     = (String) names.nextElement();
            // ref is never null here: the key comes from the table's own enumeration, and
            // Hashtable holds no null values.
            ResourceEnvRef   ref            = (ResourceEnvRef) resourceEnvRefs.get(name);

            //add description
            if(ref.getDescription() != null)
            {
                t = doc.createTextNode("        ");
                resRefTag.appendChild(t);

                Element descTag =doc.createElement("description");
                t = doc.createTextNode(ref.getDescription());

                descTag.appendChild(t);
                resRefTag.appendChild(descTag);
                t = doc.createTextNode("\n");
                resRefTag.appendChild(t);

            }

            
            // <resource-env-ref-name>java:</resource-env-ref-name>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(name);
            nameTag.appendChild(t);
            resRefTag.appendChild(nameTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            // <resource-env-ref-type>javax.sql.DataSource</resource-env-ref-type>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(ref.getType());
            typeTag.appendChild(t);
            resRefTag.appendChild(typeTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            t                  = doc.createTextNode("    ");
            resRefTag.appendChild(t);
            // append resource env ref to web-apps.
            t    = doc.createTextNode("    ");
            webApp.appendChild(t);
            webApp.appendChild(resRefTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
            
        }// for each resource
        
    }//formatResourceEnvRefs
    

    /**
     * Writes each resource-ref with its children in the order description, res-ref-name, res-type,
     * res-auth, res-sharing-scope. That is the sequence the web.xml schema expects, so keep it.
     */
    private void formatResourceRefs(Document doc)
    {
        
        // take care of resource references.
        // return if there are no resource-refs
        if(resourceRefs.isEmpty())
        {
            return;
        }

        Element webApp = doc.getDocumentElement();

        // Key order is unspecified, as with the other Hashtable-backed sections.
        Enumeration names       = resourceRefs.keys();

        while(names.hasMoreElements())
        {
            Element resRefTag                 = doc.createElement("resource-ref");
            Text    t                         = doc.createTextNode("\n");
            resRefTag.appendChild(t);
            
            Element nameTag                   = doc.createElement("res-ref-name");
            Element typeTag                   = doc.createElement("res-type");
            Element authTag                   = doc.createElement("res-auth");
            
            String   name                     = (String) names.nextElement();
            ResourceRef   ref                 = (ResourceRef) resourceRefs.get(name);
            
            // <description></description>
            if(ref.getDescription() != null)
            {
                t = doc.createTextNode("        ");
                resRefTag.appendChild(t);

                Element descTag =doc.createElement("description");
                t = doc.createTextNode(ref.getDescription());

                descTag.appendChild(t);
                resRefTag.appendChild(descTag);
                t = doc.createTextNode("\n");
                resRefTag.appendChild(t);
            }

            // <res-ref-name>java:</res-ref-name>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(name);
            nameTag.appendChild(t);
            resRefTag.appendChild(nameTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            // <res-type>java.net.URL</res-type>
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(ref.getType());
            typeTag.appendChild(t);
            resRefTag.appendChild(typeTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            // res-auth is always written. Only description and res-sharing-scope are optional.
            t                  = doc.createTextNode("        ");
            resRefTag.appendChild(t);
            t                  = doc.createTextNode(ref.getAuth());
            authTag.appendChild(t);
            resRefTag.appendChild(authTag);
            t = doc.createTextNode("\n");
            resRefTag.appendChild(t);

            if(ref.getScope() != null)
            {
                // <res-sharing-scope></res-sharing-scope>
                t = doc.createTextNode("        ");
                resRefTag.appendChild(t);
                Element scopeTag =doc.createElement("res-sharing-scope");
                t = doc.createTextNode(ref.getScope());
                scopeTag.appendChild(t);
                resRefTag.appendChild(scopeTag);
                t = doc.createTextNode("\n");
                resRefTag.appendChild(t);
            }
            
            t                  = doc.createTextNode("    ");
            resRefTag.appendChild(t);
            //append resource ref to web-apps
            t    = doc.createTextNode("    ");            
            webApp.appendChild(t);
            webApp.appendChild(resRefTag);
            t    = doc.createTextNode("\n");
            webApp.appendChild(t);
            
        }//for each resource ref
        
    }//formatResourceRefs

    /**
     * Writes one security-constraint per entry, in vector order. A constraint with no collections,
     * no auth-constraint and no user-data-constraint still produces an element, possibly empty.
     */
    private void formatSecurityConstraints(Document doc)
    {
        if(securityConstraints == null || securityConstraints.isEmpty())
            return;

        Element webApp    = doc.getDocumentElement();
        Text    t;

        for (int i = 0; i < securityConstraints.size(); i++)
        {
            Element consTag              = doc.createElement("security-constraint");
            Text    t1                   = doc.createTextNode("\n");
            consTag.appendChild(t1);

            SecurityConstraint sC        = (SecurityConstraint)
                                             securityConstraints.elementAt(i);

            //<display-name>
            String scDisplayName         = sC.getName();
            if(scDisplayName != null)
            {   t1                       = doc.createTextNode("        ");
                consTag.appendChild( t1);
                Element nameTag          = doc.createElement("display-name");
                t1                       = doc.createTextNode(scDisplayName);
                nameTag.appendChild(t1);
                consTag.appendChild(nameTag);
                t1                       = doc.createTextNode("\n");
                consTag.appendChild(t1);
            }

            //<web-resource-collection>
            Vector collections           = sC.getWebResourceCollections();
            WebResourceCollection WRC;
            String webResourceName;
            
            for( int j = 0; j < collections.size(); j++)
            {
                WRC                      = (WebResourceCollection)
                                                collections.elementAt(j);
                        
                webResourceName          = WRC.getName();

                // re-appends the last text node, which is already the last child
                consTag.appendChild( t1);
                // Collection children sit at 12 spaces, one level deeper than the collection at 8.
                Element resourceColTag   = doc.createElement("web-resource-collection");
                t1                       = doc.createTextNode("\n");
                resourceColTag.appendChild( t1);

                //<web-resource-name>
                t1                       = doc.createTextNode("            ");
                resourceColTag.appendChild( t1);                
                Element nameTag          = doc.createElement("web-resource-name");
                // web-resource-name is always written, even when description, url-patterns and
                // http-methods are all absent.
                t1                       = doc.createTextNode(webResourceName);
                nameTag.appendChild(t1);
                resourceColTag.appendChild(nameTag);
                t1                       = doc.createTextNode("\n");
                resourceColTag.appendChild(t1);

                //<description>
                String description      = WRC.getDescription();
                if(description != null)
                {
                    t1                   = doc.createTextNode("            ");
                    resourceColTag.appendChild( t1);                
                    Element descriptionTag     = doc.createElement("description");
                    t1                   = doc.createTextNode(description);
                    descriptionTag.appendChild(t1);
                    resourceColTag.appendChild(descriptionTag);
                    t1                   = doc.createTextNode("\n");
                    resourceColTag.appendChild(t1);
                }

                //<url-pattern>
                Vector urlPatterns      = WRC.getUrlPatterns();
                if(urlPatterns != null && !urlPatterns.isEmpty())
                {
                    for(int k = 0; k < urlPatterns.size(); k++)
                    {
                        t1               = doc.createTextNode("            ");
                        resourceColTag.appendChild( t1);                
                        Element urlPatTag= doc.createElement("url-pattern");
                        t1               = doc.createTextNode((String)urlPatterns.elementAt(k));
                        urlPatTag.appendChild(t1);
                        resourceColTag.appendChild(urlPatTag);
                        t1               = doc.createTextNode("\n");
                        resourceColTag.appendChild(t1);
                    }
                }

                // <http-method>s, if any
                Vector httpMethods       = WRC.getHttpMethods();
                if(httpMethods != null && !httpMethods.isEmpty())
                {
                    String httpMethod;
                    Enumeration methods = httpMethods.elements();
                    while(methods.hasMoreElements())
                    {   t1               = doc.createTextNode("            ");
                        resourceColTag.appendChild( t1);                
                        Element mTag     = doc.createElement("http-method");
                        httpMethod       = (String) methods.nextElement();
                        t1               = doc.createTextNode(httpMethod);
                        mTag.appendChild(t1);
                        resourceColTag.appendChild(mTag);
                        t1               = doc.createTextNode("\n");
                        resourceColTag.appendChild(t1);
                    }
                }

                // indent for </web-resource-collection>
                t1 = doc.createTextNode("        ");
                resourceColTag.appendChild(t1);

                // indent for </security-constraint>
                t1 = doc.createTextNode("        ");
                consTag.appendChild(t1);

                // add the resource collection
                consTag.appendChild(resourceColTag);
                t1 = doc.createTextNode("\n");
                consTag.appendChild(t1);

            }//for each WebResourceCollection

            //<auth-constraint>
            AuthConstraint  aC           = sC.getAuthConstraint();

            // The auth-constraint is written only when one is set.
            if(aC != null)
            {
                Element authTag          = doc.createElement("auth-constraint");
                t1                       = doc.createTextNode("\n");
                authTag.appendChild( t1);                

                if(aC.getDescription() != null) 
                {
                    t1                       = doc.createTextNode("            ");
                    authTag.appendChild( t1);                
                    Element descTag      = doc.createElement("description");
                    t1                   = doc.createTextNode(aC.getDescription());
                    descTag.appendChild(t1);
                    authTag.appendChild(descTag );
                    t1                   = doc.createTextNode("\n");
                    authTag.appendChild(t1);
                }

                Vector roleNames         = aC.getRoleNames();
                // A null roleNames still yields an auth-constraint element, just with no role-name
                // children.
                if(roleNames != null)
                {   String roleName;
                    Enumeration names = roleNames.elements();
                    while(names.hasMoreElements())
                    {   t1               = doc.createTextNode("            ");
                        authTag.appendChild( t1);                
                        Element nameTag  = doc.createElement("role-name");
                        roleName         = (String) names.nextElement();
                        t1               = doc.createTextNode(roleName);
                        nameTag.appendChild(t1);
                        authTag.appendChild(nameTag );
                        t1               = doc.createTextNode("\n");
                        authTag.appendChild(t1);
                    }
                }

                // indent for </auth-constraint>
                t1 = doc.createTextNode("        ");
                authTag.appendChild(t1);

                // indent for </security-constraint>
                t1 = doc.createTextNode("        ");
                consTag.appendChild(t1);

                // add the auth-constraint
                consTag.appendChild(authTag);
                t1 = doc.createTextNode("\n");
                consTag.appendChild(t1);

            }//if aC != null

            //<user-data-constraint>
            UserDataConstraint UDC      = sC.getUserDataConstraint();
            // When a user-data-constraint is set, transport-guarantee is always written. Its
            // description is optional.
            if(UDC != null)
            {
                Element UDCTag          = doc.createElement("user-data-constraint");
                t1                      = doc.createTextNode("\n");
                UDCTag.appendChild( t1);                

                if(UDC.getDescription() != null) 
                {
                    t1                   = doc.createTextNode("            ");
                    UDCTag.appendChild( t1);                
                    Element descTag      = doc.createElement("description");
                    t1                   = doc.createTextNode(UDC.getDescription());
                    descTag.appendChild(t1);
                    UDCTag.appendChild(descTag );
                    t1                   = doc.createTextNode("\n");
                    UDCTag.appendChild(t1);
                }

                t1                       = doc.createTextNode("            ");
                UDCTag.appendChild( t1);                
                Element tGTag            = doc.createElement("transport-guarantee");
                t1                       = doc.createTextNode(UDC.getTransportGuarantee());
                tGTag.appendChild(t1);
                UDCTag.appendChild(tGTag );
                t1                       = doc.createTextNode("\n");
                UDCTag.appendChild(t1);

                // indent </user-data-constraint>                
                t1                       = doc.createTextNode("        ");
                UDCTag.appendChild(t1);

                // indent </security-constraint>                
                t1                       = doc.createTextNode("        ");
                consTag.appendChild(t1);

                // add </user-data-constraint>
                consTag.appendChild(UDCTag);
                t1                       = doc.createTextNode("\n");
                consTag.appendChild(t1);

            }//if UDC != null

            
            // Indents the constraint's closing tag to 4 spaces, matching its opening.
            t                           = doc.createTextNode("    ");
            consTag.appendChild(  t);           
            // add </security-constraint>
            t                           = doc.createTextNode("    ");
            webApp.appendChild(   t);     
            webApp.appendChild(consTag);
            t                           = doc.createTextNode("\n");
            webApp.appendChild(   t); 

        }//for each SecurityConstraint
        
    }//formatSecurityConstraints

    /**
     * Writes login-config only when at least one of authMethod (other than "NONE"), realmName,
     * formLoginPage or formErrorPage is set. So a realm name alone gives a login-config with no
     * auth-method.
     */
    private void formatLoginConfig(Document doc)
    {

        // This test and the one guarding auth-method below must stay in step. If they drift apart,
        // an empty login-config can be written.
        if( (authMethod   == null || authMethod.equals("NONE")) &&
            realmName     == null &&
            formLoginPage == null && 
            formErrorPage == null
           )
            return;

        Element  webApp          = doc.getDocumentElement();
        Text     t1;
        Element     loginCfgTag  = doc.createElement("login-config");
        Text     t               = doc.createTextNode("\n");
                                   loginCfgTag.appendChild(t);

        if(authMethod != null && !authMethod.equals("NONE"))
        {   
            // <auth-method>
            t1       = doc.createTextNode("        ");
            loginCfgTag.appendChild(t1);
            Element methodTag = doc.createElement("auth-method");
            t1       = doc.createTextNode(authMethod);
            methodTag.appendChild(t1);
            loginCfgTag.appendChild(methodTag);
            t1       = doc.createTextNode("\n");
            loginCfgTag.appendChild(t1);
        }

        if(realmName != null )
        {   
            // <realm-name>
            t1       = doc.createTextNode("        ");
            loginCfgTag.appendChild(t1);
            Element realmNameTag=doc.createElement("realm-name");
            t1       = doc.createTextNode(realmName);
            realmNameTag.appendChild(t1);
            loginCfgTag.appendChild(realmNameTag);
            t1       = doc.createTextNode("\n");
            loginCfgTag.appendChild(t1);
        }

        // form-login-config is written when either page is set, so it can hold just one of the
        // pair.
        if( formLoginPage != null || formErrorPage != null)
        {
            // <form-login-config>
            Element formLoginCfgTag = doc.createElement("form-login-config");
                    t1      = doc.createTextNode("\n");
                    formLoginCfgTag.appendChild(t1);

            if(formLoginPage != null )
            {
                t1      = doc.createTextNode("            ");
                formLoginCfgTag.appendChild(t1);
                Element formLoginPageTag=doc.createElement("form-login-page");
                t1      = doc.createTextNode(formLoginPage);
                formLoginPageTag.appendChild(t1);
                formLoginCfgTag.appendChild(formLoginPageTag);
                t1      = doc.createTextNode("\n");
                formLoginCfgTag.appendChild(t1);
            }

            if(formErrorPage != null )
            {
                t1      = doc.createTextNode("            ");
                formLoginCfgTag.appendChild(t1);
                Element formLoginPageTag=doc.createElement("form-error-page");
                t1      = doc.createTextNode(formErrorPage);
                formLoginPageTag.appendChild(t1);
                formLoginCfgTag.appendChild(formLoginPageTag);
                t1      = doc.createTextNode("\n");
                formLoginCfgTag.appendChild(t1);
            }
        
            // indent </form-login-config>
            t1      = doc.createTextNode("        ");
            formLoginCfgTag.appendChild(t1);        
            t1      = doc.createTextNode("        ");
            loginCfgTag.appendChild(t1);            
            
            // <form-login-config> </form-login-config>
            loginCfgTag.appendChild(formLoginCfgTag);
            t1      = doc.createTextNode("\n");
            loginCfgTag.appendChild(t1);

        }//if form-login-config is needed

        // indent </login-config>
        t1               = doc.createTextNode("    ");
        loginCfgTag.appendChild(t1);   
        t1               = doc.createTextNode("    ");
        webApp.appendChild(t1);
        
        // <login-config> </login-config>
        webApp.appendChild(loginCfgTag);
        t1               = doc.createTextNode("\n");
        webApp.appendChild(t1);  

    }//formatLoginConfig
    
    /**
     * Writes one security-role per table entry, in unspecified key order. The description, when
     * present, comes before role-name.
     */
    private void formatSecurityRoles(Document doc)
    {
        if(securityRoles == null || securityRoles.isEmpty())
            return;

        Element  securityRoleTag;
        Element  nameTag;
        Element  descTag;

        Text     t;

        Element  webApp       = doc.getDocumentElement();
        Enumeration names     = securityRoles.keys();
        SecurityRole  role;
        String   name;

        while(names.hasMoreElements())
        {   // create a security-role tag
            securityRoleTag = doc.createElement("security-role");
            t  = doc.createTextNode("\n");
            securityRoleTag.appendChild( t );
            // The 8-space indent is added up front because whichever child comes first,
            // description or role-name, needs it.
            t  = doc.createTextNode("        ");
            securityRoleTag.appendChild( t );

            // security role is a name/role pair
            name            = (String) names.nextElement();
            role            = (SecurityRole) securityRoles.get(name);

            //append the description of the role
            if(role.getDescription() != null)
            {   descTag = doc.createElement("description");
                t       = doc.createTextNode(role.getDescription());
                descTag.appendChild(t);
                securityRoleTag.appendChild(descTag);
                t       = doc.createTextNode("\n");
                securityRoleTag.appendChild(t);
                // Indents the role-name that follows the description.
                t       = doc.createTextNode("        ");
                securityRoleTag.appendChild(t);
            }

            //create the name of the role
            nameTag         = doc.createElement("role-name");
            t               = doc.createTextNode(name);
            nameTag.appendChild(t);
            securityRoleTag.appendChild(nameTag);
            t  = doc.createTextNode("\n");
            securityRoleTag.appendChild(t);
            t  = doc.createTextNode("    ");
            securityRoleTag.appendChild(t);

            // append the security role to web-app.
            t  = doc.createTextNode("    ");
            webApp.appendChild(t);
            webApp.appendChild(securityRoleTag);
            t  = doc.createTextNode("\n");
            webApp.appendChild(t);

        }//for each security role

    }//formatSecurityRoles


	private void formatEnvEntries(Document doc)
	{
		if ((envEntries != null) && (!envEntries.isEmpty()))
		{
			Element webApp = doc.getDocumentElement();
			Enumeration eNum = envEntries.keys();
			while (eNum.hasMoreElements())
			{
				Element envEntry = doc.createElement("env-entry");
				String name = (String) eNum.nextElement();
				EnvEntry entry = (EnvEntry) envEntries.get(name);
				Text t = doc.createTextNode("\n");
				envEntry.appendChild(t);
				if (entry.getDescription() != null)
				{
					t = doc.createTextNode("        ");
					envEntry.appendChild(t);
					Element description = doc.createElement(
					  "description");
					t = doc.createTextNode(entry.getDescription());
					description.appendChild(t);
					envEntry.appendChild(description);
					t = doc.createTextNode("\n");
					envEntry.appendChild(t);
				}
				t = doc.createTextNode("        ");
				envEntry.appendChild(t);
				Element envEntryName = doc.createElement("env-entry-name");
				t = doc.createTextNode(name);
				envEntryName.appendChild(t);
				envEntry.appendChild(envEntryName);
				t = doc.createTextNode("\n");
				envEntry.appendChild(t);
				if (entry.getValue() != null)
				{
					t = doc.createTextNode("        ");
					envEntry.appendChild(t);
					Element envEntryValue = doc.createElement(
					  "env-entry-value");
					t = doc.createTextNode(entry.getValue());
					envEntryValue.appendChild(t);
					envEntry.appendChild(envEntryValue);
					t = doc.createTextNode("\n");
					envEntry.appendChild(t);
				}
				t = doc.createTextNode("        ");
				envEntry.appendChild(t);
				Element envEntryType = doc.createElement("env-entry-type");
				t = doc.createTextNode(entry.getType());
				envEntryType.appendChild(t);
				envEntry.appendChild(envEntryType);
				t = doc.createTextNode("\n");
				envEntry.appendChild(t);
				t = doc.createTextNode("    ");
				envEntry.appendChild(t);
				t = doc.createTextNode("    ");
				webApp.appendChild(t);
				webApp.appendChild(envEntry);
				t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
		}
	}

	private void formatEjbRefs(Document doc)
	{
		if ((ejbRefs != null) && (!ejbRefs.isEmpty()))
		{
			Element webApp = doc.getDocumentElement();
			Enumeration eNum = ejbRefs.keys();
			while (eNum.hasMoreElements())
			{
				Element ejbRef = doc.createElement("ejb-ref");
				String name = (String) eNum.nextElement();
				EjbRef ref = (EjbRef) ejbRefs.get(name);
				Text t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				if (ref.getDescription() != null)
				{
					t = doc.createTextNode("        ");
					ejbRef.appendChild(t);
					Element description = doc.createElement("description");
					t = doc.createTextNode(ref.getDescription());
					description.appendChild(t);
					ejbRef.appendChild(description);
					t = doc.createTextNode("\n");
					ejbRef.appendChild(t);
				}
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element ejbRefName = doc.createElement("ejb-ref-name");
				t = doc.createTextNode(name);
				ejbRefName.appendChild(t);
				ejbRef.appendChild(ejbRefName);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element ejbRefType = doc.createElement("ejb-ref-type");
				t = doc.createTextNode(ref.getType());
				ejbRefType.appendChild(t);
				ejbRef.appendChild(ejbRefType);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element home = doc.createElement("home");
				t = doc.createTextNode(ref.getHome());
				home.appendChild(t);
				ejbRef.appendChild(home);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbRef.appendChild(t);
				Element remote = doc.createElement("remote");
				t = doc.createTextNode(ref.getRemote());
				remote.appendChild(t);
				ejbRef.appendChild(remote);
				t = doc.createTextNode("\n");
				ejbRef.appendChild(t);
				if (ref.getLink()!= null)
				{
					t = doc.createTextNode("        ");
					ejbRef.appendChild(t);
					Element ejbLink = doc.createElement("ejb-link");
					t = doc.createTextNode(ref.getLink());
					ejbLink.appendChild(t);
					ejbRef.appendChild(ejbLink);
					t = doc.createTextNode("\n");
					ejbRef.appendChild(t);
				}
				t = doc.createTextNode("    ");
				ejbRef.appendChild(t);
				t = doc.createTextNode("    ");
				webApp.appendChild(t);
				webApp.appendChild(ejbRef);
				t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
		}
	}

	private void formatEjbLocalRefs(Document doc)
	{
		if ((ejbLocalRefs != null) && (!ejbLocalRefs.isEmpty()))
		{
			Element webApp = doc.getDocumentElement();
			Enumeration eNum = ejbLocalRefs.keys();
			while (eNum.hasMoreElements())
			{
				Element ejbLocalRef = doc.createElement("ejb-local-ref");
				String name = (String) eNum.nextElement();
				EjbLocalRef ref = (EjbLocalRef) ejbLocalRefs.get(name);
				Text t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				if (ref.getDescription() != null)
				{
					t = doc.createTextNode("        ");
					ejbLocalRef.appendChild(t);
					Element description = doc.createElement("description");
					t = doc.createTextNode(ref.getDescription());
					description.appendChild(t);
					ejbLocalRef.appendChild(description);
					t = doc.createTextNode("\n");
					ejbLocalRef.appendChild(t);
				}
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element ejbRefName = doc.createElement("ejb-ref-name");
				t = doc.createTextNode(name);
				ejbRefName.appendChild(t);
				ejbLocalRef.appendChild(ejbRefName);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element ejbRefType = doc.createElement("ejb-ref-type");
				t = doc.createTextNode(ref.getType());
				ejbRefType.appendChild(t);
				ejbLocalRef.appendChild(ejbRefType);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element home = doc.createElement("local-home");
				t = doc.createTextNode(ref.getHome());
				home.appendChild(t);
				ejbLocalRef.appendChild(home);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("        ");
				ejbLocalRef.appendChild(t);
				Element local = doc.createElement("local");
				t = doc.createTextNode(ref.getLocal());
				local.appendChild(t);
				ejbLocalRef.appendChild(local);
				t = doc.createTextNode("\n");
				ejbLocalRef.appendChild(t);
				if (ref.getLink()!= null)
				{
					t = doc.createTextNode("        ");
					ejbLocalRef.appendChild(t);
					Element ejbLink = doc.createElement("ejb-link");
					t = doc.createTextNode(ref.getLink());
					ejbLink.appendChild(t);
					ejbLocalRef.appendChild(ejbLink);
					t = doc.createTextNode("\n");
					ejbLocalRef.appendChild(t);
				}
				t = doc.createTextNode("    ");
				ejbLocalRef.appendChild(t);
				t = doc.createTextNode("    ");
				webApp.appendChild(t);
				webApp.appendChild(ejbLocalRef);
				t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
		}
	}

	public boolean WriteDD()
	{
		String webXmlName="web.xml";
		String ddPath = 
		  location + 
		  "WEB-INF" +
		  ServletExec.FS +
		  webXmlName;
		File xml = new File(ddPath);
		if ((xml.exists()) && (!xml.canWrite()))
		{
			Object[] args = { ddPath };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage(
				"ERR_NEED_WRITE_ACCESS"),
				args));
			return true;
		}
		if (warLocation != null)
		{
			File war = new File(warLocation);
			if ((war.exists()) && (!war.canWrite()))
			{
				Object[] args = { warLocation };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_NEED_WRITE_ACCESS"),
					args));
				return true;
			}
		}

		ClassLoader prevcl = null;
		boolean gotPrevcl = false;
		try
		{
			prevcl = Thread.currentThread().getContextClassLoader();
			gotPrevcl = true;
			Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

			Document doc = parsedXmlDoc;
			Element webApp = parsedXmlDoc.createElement("web-app");
			webApp.setAttribute("xmlns", "http://java.sun.com/xml/ns/j2ee");
			webApp.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			webApp.setAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd");
			webApp.setAttribute("version", "2.4");
			try
			{
				parsedXmlDoc.replaceChild(
				  webApp, 
				  parsedXmlDoc.getDocumentElement());
				Text t = doc.createTextNode("\n");
				webApp.appendChild(t);
			}
			catch (DOMException e)
			{
				Object[] args = { e.toString() };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_REPLACE_CHILD_FAILED"),
					args));
				return true;
			}

			formatIcon(doc);
			formatDisplayName(doc);
			formatDescription(doc);
			formatDistributable(doc);
			formatContextParams(doc);
			formatFilters(doc);
			updateFilterMappingVectors();
			formatFilterMappings(doc);
			formatListeners(doc);
			formatServlets(doc);
			formatServletMappings(doc);
			formatSessionConfig(doc);
			formatMimeMappings(doc);
			formatWelcomeFileList(doc);
			formatErrorPages(doc);
			formatJspConfig(doc);
			if (naExtensionsEnabled)
			{
				formatExternalLibs(doc);
			}
			formatResourceEnvRefs(doc);
			formatResourceRefs(doc);
			formatSecurityConstraints(doc);
			formatLoginConfig(doc);
			formatSecurityRoles(doc);
			formatEnvEntries(doc);
			formatEjbRefs(doc);
			formatEjbLocalRefs(doc);
			formatLocaleEncoding(doc);
				
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try
			{
				transformer = tFactory.newTransformer();
			}
			catch (TransformerConfigurationException e)
			{
				ServletExec.logException(e);
				if (e.getException() != null)
				{
					ServletExec.logException(e.getException());
				}
				return true;
			}
			DOMSource source = new DOMSource(doc);
			String tempPath = 
			  location +
			  "WEB-INF" +
			  ServletExec.FS +
			  "web.na.tmp";
			File tmp = new File(tempPath);
			FileOutputStream out = null;
			try
			{
				out = new FileOutputStream(tmp);
			}
			catch (IOException e)
			{
				ServletExec.logException(e);
				return true;
			}
			if (!tmp.canWrite())
			{
				Object[] args = { tempPath };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_NEED_WRITE_ACCESS"),
					args));
				return true;
			}
			webApp.normalize();
			try
			{
				StreamResult result = new StreamResult(out);
				transformer.transform(source, result);
			}
			catch (TransformerException e)
			{
				ServletExec.logException(e);
				if (e.getException() != null)
				{
					ServletExec.logException(e.getException());
				}
				return true;
			}
			catch (Exception e)
			{
				ServletExec.logException(e);
				return true;
			}
			finally
			{
				try
				{
					if (out != null)
					{
						out.close();
					}
				}
				catch (IOException e)
				{
					ServletExec.logException(e);
					return true;
				}
			}
			boolean deleteSuccess = xml.delete();
			if (!deleteSuccess)
			{
				Object[] args = { xml.getPath() };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_UNABLE_TO_DELETE_ORIG_XML"),
					args));
				return true;
			}
			boolean renameSuccess = tmp.renameTo(xml);
			if (!renameSuccess)
			{
				Object[] args = { tmp.getPath(), xml.getPath() };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage(
					"ERR_UNABLE_TO_REPLACE_ORIG_XML"),
					args));
				return true;
			}

			xmlParsingErrors.removeAllElements();
			xmlParsingErrors.trimToSize();

			if (warLocation != null)
			{
				return writeWarFile(ddPath);
			}
			return false;
		}
		finally
		{
			if (gotPrevcl)
			{
				Thread.currentThread().setContextClassLoader(prevcl);
			}
		}
	}


    /**
     * Returns false on success and true when an IOException occurs. The WAR is rebuilt into
     * "<war>.tmp", and every entry is copied except WEB-INF/web.xml (matched ignoring case), whose
     * bytes come from ddPath. If the archive has no such entry, the new descriptor is not written
     * into it.
     */
    private boolean writeWarFile(String ddPath)
    {
        try 
        {
            File oldWAR = new File(warLocation);
            File newWAR = new File(warLocation + ".tmp");
            JarInputStream jarIn = new JarInputStream(new FileInputStream(oldWAR));
            // JarInputStream reads the manifest itself and does not return it as an entry, so it
            // has to be passed to the output constructor to be kept.
            Manifest manifest = jarIn.getManifest();             
            JarOutputStream jarOut;
            if (manifest == null)
                jarOut = new JarOutputStream(new FileOutputStream(newWAR));                         
            else
                jarOut = new JarOutputStream(new FileOutputStream(newWAR), manifest);
            FileInputStream fileIn = new FileInputStream(ddPath);    
            JarEntry jarEntry;
            while ((jarEntry = jarIn.getNextJarEntry()) != null)
            {
                byte[] b = new byte[4096];
                String entryName = jarEntry.getName();

                // a new entry object is written for each copied entry
                jarOut.putNextEntry(new ZipEntry(entryName));

                if (entryName.equalsIgnoreCase("WEB-INF/web.xml")) {
                    int len;
                    // replace existing web.xml with new one
                    while ((len = fileIn.read(b)) != -1)
                        jarOut.write(b, 0, len);
                } else { // copy existing file
                    // Directories get an entry but no data. Reading jarIn returns only the current
                    // entry's bytes, and read returns -1 at the end of that entry.
                    if (!jarEntry.isDirectory()) {
                        int len;
                        while ((len = jarIn.read(b)) != -1)
                            jarOut.write(b, 0, len);
                    }
                }
                jarOut.closeEntry();
            }             
            fileIn.close();
            jarOut.close();
            jarIn.close();

            // The WAR's current timestamp must be read before it is deleted below. If it equals
            // the recorded one, the previous write was recorded here, and the new timestamp is
            // stored after the rename. Otherwise the recorded timestamp is left as it was.
            boolean oldWarTouchedByCustomer = true;

            long recordedWarTimestamp = -1;
            long oldWarTimestamp = -1;
            try 
            {
                recordedWarTimestamp = getRecordedWarTimestamp();
                oldWarTimestamp = oldWAR.lastModified();
            } 
            catch (Throwable t) {}

            if ((recordedWarTimestamp != -1) && 
                (oldWarTimestamp != -1) && 
                (recordedWarTimestamp == oldWarTimestamp))
            {
                // the timestamp that we recorded and the current timestamp match,
                //  so the recorded war file timestamp is synced below
                //  after writing the updated WAR file.
                oldWarTouchedByCustomer = false;
            }

            oldWAR.delete();
            newWAR.renameTo(oldWAR);
            newWAR = new File(warLocation);

            if (!oldWarTouchedByCustomer)
            {
                // update our recorded war timestamp from the rewritten file
                Long newTimestamp = null;
                try 
                {
                    newTimestamp = new Long(newWAR.lastModified());
                } 
                catch (Throwable t) {}

                if (newTimestamp != null)
                {
                    // store away the new timestamp as we were responsible for changing it right here
                    setTimestamp(newTimestamp);
                    // write out the properties file now with the new timestamp
                    getServerHostInfo().WriteApplicationPrefs();
                }
            }
            return (false);
        }
        catch (IOException e)
        {
            Object[] args = {ddPath}; 
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_WRITE_WAR_FAILED"), args));
            e.printStackTrace();
            return (true);
        }
    }

     /**
      * Returns true only for a text node with non-blank content. A null node returns false without
      * logging. A blank text node or a node of any other type returns false and is logged and
      * added to the parse log.
      */
     public boolean containsOnlyPCData(Node n)
     {
         if (n == null) return false;

         String name = n.getNodeName();
         String nameOfParent = n.getParentNode().getNodeName();
         // #text nodes only
         if ( n.getNodeType() == Node.TEXT_NODE ) {
             if ( n.getNodeValue() != null && !n.getNodeValue().trim().equals("") ) {
                 return true;
             } else {
                 Object[] args = {name, nameOfParent}; 
                 System.out.println(MessageFormat.format(
                         ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
                 addToXmlParseLog(MessageFormat.format(
                         ErrorMsg.getMessage("ERR_INVALID_VALUE"), args));
             }
         } else {
             // The message arguments are name, value, parent, parent; the parent name fills two
             // positions in ERR_INVALID_CHILD.
             Object[] args = {name, n.getNodeValue(), nameOfParent, nameOfParent};
             System.out.println(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));
             addToXmlParseLog(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_CHILD"), args));
         }

         return false;
     }

    private void ReadDD() throws IOException
    {        
        ClassLoader prevcl = null;
        boolean gotPrevcl = false;

        try
        {
            File f = new File(ddPath);
            if (!f.exists())
            {
                Object[] args = {ddPath}; 
                throw new IOException(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
            }

            if (!f.canRead())
            {
                Object[] args = {ddPath}; 
                throw new IOException(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_NEED_READ_ACCESS"), args));
            }                  

            /*
             * Parse with ServletExec.sysClassLoader as the context class loader;
             * the previous one is restored in the finally block.
             */
            prevcl = Thread.currentThread().getContextClassLoader();
            // The flag ensures the finally block restores the loader only if it was actually
            // saved. The existence and readability checks above throw before the loader is
            // replaced.
            gotPrevcl = true;
            Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

            DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();

            // override default entity resolver 
            docBuilder.setEntityResolver(resolver);
            Document doc = docBuilder.parse(f);

            // check whether the DD is for servlet 2.3 or 2.2
            DocumentType docType = doc.getDoctype();
            if (docType != null) 
            {
                String publicId = docType.getPublicId();
                // Only a 2.2 or 2.3 DOCTYPE sets this flag. A descriptor without a DOCTYPE, or
                // with any other public id, leaves it false.
                if (publicId != null &&
                    (publicId.equalsIgnoreCase("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN") ||
                     publicId.equalsIgnoreCase("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN"))) 
                {
                    servletAPI23orEarlier = true;
                }
            }
            Element docElement = doc.getDocumentElement();
            // Merges adjacent text nodes so getFirstChild() returns an element's whole text as one
            // node, which the parse methods pass to containsOnlyPCData.
            docElement.normalize(); // this will normalize the document so we have no text nodes next to each other

            processDD(docElement, ddPath);
            postProcessDD();
            // Set only after processing succeeds, so a failed parse never replaces this field.
            parsedXmlDoc = doc;
        } 
        catch (SAXParseException err)
        {
            // SAXParseException is a subclass of SAXException and must be caught first to report
            // its line number and system id.
            ServletExec.logException(err);
 
            Object[] args = { new Integer(err.getLineNumber()),
                                 err.getSystemId()}; 
            throw new IOException(MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARSING_TLD"), args));
        }
        catch (SAXException e)
        {
            // The wrapped exception, when present, is logged instead of its wrapper.
            Exception x = e.getException ();

            if (x != null)
                ServletExec.logException(x);
            else
                ServletExec.logException(e);

            String xr = null;
            Object[] args = {ddPath}; 
            xr = MessageFormat.format(
                ErrorMsg.getMessage("ERR_PARSING_DD"), args);
            throw new IOException(xr);
        } finally {
            if (gotPrevcl) {
                Thread.currentThread().setContextClassLoader(prevcl);
            }
        }
    }

    /** 
     * builds the internal security constraint lists
     * from the url patterns of all the security constraints
     */ 
    public void postProcessDD()
    {
        initInternalSecurityConstraints();
    }

    /** 
     * goes through all the security constraints and 
     * creates ordered lists of internal constraints for the
     * prefix, suffix and exact url patterns.
     * 
     * Note: Existing security constraints will NOT be modified in any way !!
     */ 
    public void initInternalSecurityConstraints()
    {
        // remove all the previous elements of the vectors
        prefixConstraint.clear();
        suffixConstraint.clear();
        exactConstraint.clear();
        if (securityConstraints == null || securityConstraints.isEmpty())
        {
            return;
        }
        Enumeration constraints = securityConstraints.elements();
        while (constraints.hasMoreElements()){
            SecurityConstraint sC = (SecurityConstraint)constraints.nextElement();
            // first get the prefix urls
            Vector scurlsPrefix = sC.getUrlPatternsPrefix();
            Vector urlPatternPrefixWRC = sC.getUrlPatternsPrefixWRC();
            /**
             * order the urls if they are prefix .. ie /url/* (longest first)
             */
            updateInternalSecurityConstraintVector(sC,scurlsPrefix,prefixConstraint,urlPatternPrefixWRC);

            // now get the suffix urls
            Vector scurlsSuffix = sC.getUrlPatternsSuffix();
            Vector urlPatternSuffixWRC = sC.getUrlPatternsSuffixWRC();
            // order the suffix urls (longest first)
            updateInternalSecurityConstraintVector(sC,scurlsSuffix,suffixConstraint,urlPatternSuffixWRC);

            // now get the exact urls
            Vector scurlsExact = sC.getUrlPatternsExact();
            Vector urlPatternExactWRC = sC.getUrlPatternsExactWRC();
            // order the exact urls (longest first)
            updateInternalSecurityConstraintVector(sC,scurlsExact,exactConstraint,urlPatternExactWRC);
            }
    }
    private void updateInternalSecurityConstraintVector(SecurityConstraint sC,Vector urls,Vector constraintVec,Vector urlPatternsWRC){
        String urlPattern = null;
        WebResourceCollection wRC = null;
        boolean nullMethods = false;
        // handle possible auth constraint
        AuthConstraint auth = sC.getAuthConstraint();
        // now data constraint
        UserDataConstraint uDC = sC.getUserDataConstraint();
        InternalSecurityConstraint iSC = null;
        // This local path is used only for error messages and is built from location, not from the
        // ddPath field.
        String ddPath = location + "WEB-INF" + ServletExec.FS + "web.xml"; 
        String meths = null;
        Vector scurls = null;
        scurls = urls;
        // urls and urlPatternsWRC are parallel vectors: the WebResourceCollection at index i owns
        // the pattern at index i. One InternalSecurityConstraint is built for each (pattern,
        // method) pair.
        for (int numPatterns = 0; numPatterns < scurls.size();numPatterns++){
            urlPattern = (String)scurls.elementAt(numPatterns);
            wRC = (WebResourceCollection)urlPatternsWRC.elementAt(numPatterns);
            // get the http methods for this url
            Vector methods = wRC.getHttpMethods();
            // test for a null list of methods which means all methods should be
            // included
            nullMethods = (wRC.getHttpMethods() == null || wRC.getHttpMethods()
                .isEmpty());

            // A collection with no HTTP methods applies to every method, so it is expanded into
            // the first 7 entries of ApplAdminServlet.Methods.
            if (nullMethods)
            {
                // set the methods to include all methods
                methods = new Vector();
                for (int num = 0; num < 7; num++)
                    methods.addElement(ApplAdminServlet.Methods[num]);
            }
            // now ready to loop over the methods
            for (int methNum = 0; methNum < methods.size();methNum++){
                meths =(String)methods.elementAt(methNum);
                Vector conType = null;
                if (uDC != null)
                {
                    // Single element holding the transport guarantee.
                    // addInternalSecurityConstraint reads only element 0. conType stays null when
                    // there is no user-data-constraint.
                    conType = new Vector(1, 0); 
                    conType.addElement(uDC.getTransportGuarantee());  
                }

                Vector roleNames = null;
                if (auth != null)
                {
                    roleNames = auth.getRoleNames();
                    if (roleNames != null) {
                        for (int j = 0; j < roleNames.size(); j++) {                
                            String roleName = (String) roleNames.elementAt(j);
                            // "*" is allowed without a security-role declaration. Any other
                            // undeclared role is logged, but the constraint is still built with
                            // it.
                            if (!roleName.equals("*")) {
                                if (!securityRoles.containsKey(roleName)) {
                                    Object[] args = {sC.getName(), roleName}; 
                                    logError(MessageFormat.format(
                                        ErrorMsg.getMessage("ERR_ROLE_NOT_DEFINED"), args), ddPath);
                                }
                            }
                        }
                    }
                }
                iSC= new InternalSecurityConstraint(urlPattern,meths,roleNames,conType);
                addInternalSecurityConstraint(iSC,constraintVec);
            }
        }
    }
    /**
     * Keeps constraintVec ordered by URL pattern length, longest first, and merges any entry with
     * the same pattern and HTTP method instead of adding a duplicate. For example, with entries
     * "/abc/def" and "/x", a new "/abc" (length 4) is not longer than "/abc/def" (8) but is longer
     * than "/x" (2), so it is inserted at index 1. A pattern of equal length goes after the
     * existing ones.
     */
    private void addInternalSecurityConstraint(InternalSecurityConstraint iSC,Vector constraintVec){

        int size = constraintVec.size();
        String temp = null;
        String tempmeth = null;
        String urlPattern = iSC.getUrlPattern();
        String meths = iSC.getHttpMethod();
        Vector roleNames = iSC.getPermittedRoles();
        iSC.getSupportedConnectionTypes();
        Vector hasRoles = new Vector();
        Vector tempContype = null;
        int num;
        for (num =0;num<size;num++){
            InternalSecurityConstraint tempIsc = (InternalSecurityConstraint)constraintVec.elementAt(num);
            temp = tempIsc.getUrlPattern();
            tempmeth = tempIsc.getHttpMethod();
            hasRoles = tempIsc.getPermittedRoles();
            tempContype = tempIsc.getSupportedConnectionTypes();
            // If url pattern and http methods match

            Vector combinedRoles = new Vector();
            Vector combinedTypes = new Vector();
            // Merge rule for the same pattern and method. Roles: if either side is null, the
            // result is null. If either side is empty, the result is empty. Otherwise both lists
            // are concatenated, new roles first, so {user} merged into {admin} gives {user,
            // admin}, and a role present on both sides appears twice.
            if (urlPattern.equals(temp) && meths.equals(tempmeth)) {
                // Check for null or "none"
                // If it has any null roles or "NONE" then it can be anyone or noone respectively
                if (iSC.getPermittedRoles() != null && hasRoles != null) {
                    if (!iSC.getPermittedRoles().isEmpty() && !hasRoles.isEmpty()) {
                        for (int n = 0; n < roleNames.size(); n++)
                            combinedRoles.addElement(roleNames.elementAt(n));
                        for (int n = 0; n < hasRoles.size(); n++)
                            combinedRoles.addElement(hasRoles.elementAt(n));
                    } else
                        combinedRoles.clear();
                } else
                    combinedRoles = null;
                // Transport guarantees are kept only when both sides have one and neither is
                // "NONE". Otherwise the merged entry carries the single value "NONE".
                if (iSC.getSupportedConnectionTypes() != null && tempContype != null) {
                    String type = (String) iSC.getSupportedConnectionTypes().elementAt(0);
                    String tempType = (String) tempContype.elementAt(0);
                    if (!type.equals("NONE") && !tempType.equals("NONE")) {
                        combinedTypes.addElement(type);
                        combinedTypes.addElement(tempType);
                    } else
                        combinedTypes.addElement("NONE");
                }else combinedTypes.addElement("NONE");
                
                iSC = new InternalSecurityConstraint(urlPattern, meths, combinedRoles, combinedTypes);
                constraintVec.set(num, iSC);
                break;
            }else{
                if (urlPattern.length() >temp.length()){
                    constraintVec.insertElementAt(iSC,num);
                    break;
                }
        }
        }
        // num reaches size only when no break happened, meaning no merge and no shorter pattern
        // was found, so the constraint goes at the end. This also covers an empty vector.
        if (num == size) constraintVec.addElement(iSC);
    
    }

    private void processDD(Element docElement, String ddPath)
    {
        boolean resourceEnvRefFound = false;
        boolean resourceRefFound    = false;
        boolean ejbLocalRefFound    = false;
        boolean serviceRefFound     = false;
        boolean msgDestRefFound     = false;
        boolean msgDestFound        = false;

        String currentNodeName;
        Node currentNode = null;
        boolean badTopElement = false;
        String topTag = docElement.getTagName();
        // If the root is not web-app, its children are skipped, but JspServlet and the implicit
        // mappings below are still registered.
        if (!topTag.equals("web-app")) {
            badTopElement = true;
            Object[] args = { "web-app", topTag}; 
            logError(MessageFormat.format
                (ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"), args), ddPath);
        }
        if (!badTopElement) {
            currentNode = docElement.getFirstChild();
            if (currentNode == null) {
                Object[] args = {"web-app"}; 
                logError(MessageFormat.format
                    (ErrorMsg.getMessage("ERR_EMPTY_TAG"), args), ddPath);
            }
        }

        // JspServlet is always registered, before any descriptor element is read.
        JSServletConfig config = new JSServletConfig(context, "JspServlet",
            "com.seldabex.servletexec.JspServlet", 
            new Hashtable(),
            -1);
        /*
         * store in the hash table 
         */
        servletsPrefs.put("JspServlet", config);

        if (currentNode != null)
        {
            while (true)
            {
                currentNodeName = currentNode.getNodeName();             
                if (currentNodeName.equals("icon"))
                    parseIcon(currentNode, ddPath);
                else if (currentNodeName.equals("display-name"))
                    parseDisplayName(currentNode, ddPath);
                else if (currentNodeName.equals("description"))
                    parseDescription(currentNode, ddPath);
                else if (currentNodeName.equals("distributable"))
                    parseDistributable(currentNode);
                else if (currentNodeName.equals("context-param"))
                    parseContextParam(currentNode, ddPath);
                else if (currentNodeName.equals("filter"))
                    parseFilter(currentNode, ddPath);
                else if (currentNodeName.equals("filter-mapping"))
                    parseFilterMapping(currentNode, ddPath);
                else if (currentNodeName.equals("listener"))
                    parseListener(currentNode, ddPath);
                else if (currentNodeName.equals("servlet"))
                    parseServlet(currentNode, ddPath);
                else if (currentNodeName.equals("servlet-mapping"))
                    parseServletMapping(currentNode, ddPath);
                else if (currentNodeName.equals("session-config"))
                    parseSessionConfig(currentNode, ddPath);
                else if (currentNodeName.equals("mime-mapping"))
                    parseMimeMapping(currentNode, ddPath);
                else if (currentNodeName.equals("welcome-file-list"))
                    parseWelcomeFileList(currentNode, ddPath);
                else if (currentNodeName.equals("external-lib-list"))
                    parseExternalLibList(currentNode, ddPath);
                else if (currentNodeName.equals("error-page"))
                    parseErrorPage(currentNode, ddPath);
                else if (currentNodeName.equals("jsp-config"))
                    parseJspConfig(currentNode, ddPath);
                else if (currentNodeName.equals("taglib"))
                    parseTagLib(currentNode, ddPath);
                else if (currentNodeName.equals("resource-env-ref")) {
                    parseResourceEnvRef(currentNode, ddPath);
                    resourceEnvRefFound = true;
                }
                else if (currentNodeName.equals("resource-ref")) {
                    parseResourceRef(currentNode, ddPath);
                    resourceRefFound = true;
                }
                else if (currentNodeName.equals("security-constraint"))
                    parseSecurityConstraint(currentNode, ddPath);
                else if (currentNodeName.equals("login-config"))
                    parseLoginConfig(currentNode, ddPath);
                else if (currentNodeName.equals("security-role"))
                    parseSecurityRole(currentNode, ddPath);
                else if (currentNodeName.equals("env-entry"))
                    parseEnvEntry(currentNode, ddPath);
                else if (currentNodeName.equals("ejb-ref"))
                    parseEjbRef(currentNode, ddPath);
                else if (currentNodeName.equals("ejb-local-ref")) { 
                    parseEjbLocalRef(currentNode, ddPath);
                    ejbLocalRefFound = true;
                }
                else if (currentNodeName.equals("service-ref")) {
                    // service-ref, message-destination-ref and message-destination are only noted
                    // so a warning can be printed. Their content is not parsed.
                    serviceRefFound = true;
                }
                else if (currentNodeName.equals("message-destination-ref")) {
                    msgDestRefFound = true;
                }
                else if (currentNodeName.equals("message-destination")) {
                    msgDestFound = true;
                }
                else if (currentNodeName.equals("locale-encoding-mapping-list"))
                    parseLocaleEncoding(currentNode, ddPath);                
                else if (currentNodeName.equals("#text"))
                    ; // do nothing
                else if (currentNodeName.equals("#comment"))
                    ; // do nothing                
                else 
                {
                    Object[] args = {currentNodeName};    
                    logError(MessageFormat.format
                        (ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args), ddPath);
                }
                if ((currentNode = currentNode.getNextSibling()) == null)
                    break;
            }
        }

        // Add mappings contained in JspPropertyGroups
        ServletMapping.addJspPropertyGroupMappings(exactAliases, prefixAliases, suffixAliases,
            jspPropertyGroups);            

        // Add "implicit mappings"
        ServletMapping.addImplicitMappings(exactAliases, prefixAliases, suffixAliases);            
        // print warnings if elements are found that are not supported
        if (resourceEnvRefFound) {
            Object[] args = {"resource-env-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (resourceRefFound) {
            Object[] args = {"resource-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (ejbLocalRefFound) {
            Object[] args = {"ejb-local-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (serviceRefFound) {
            Object[] args = {"service-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (msgDestRefFound) {
            Object[] args = {"message-destination-ref"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
        if (msgDestFound) {
            Object[] args = {"message-destination"};
            System.out.println("ServletExec: " + MessageFormat.format(ErrorMsg.getMessage
                ("WARN_NOT_SUPPORTED"), args));
            System.out.println("ServletExec: DD file = " + ddPath);
        }
    }

    private void parseIcon(Node n, String ddPath)
    {
        // A second icon element is rejected if either icon is already set. An icon with neither
        // child sets nothing, so a later icon is still accepted.
        if ((smallIcon != null) || (largeIcon != null))
        {
            Object[] args = {"web-app", "icon"}; 
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            return;
        }
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("small-icon"))
            {
                // The first small-icon wins; later ones are only logged. The same applies to
                // large-icon below.
                if (smallIcon != null)
                {
                    Object[] args = {"icon", "small-icon"}; 
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } 
                else {
                    Node textNode = childNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if(textNode.getNodeValue()!= null)
                            smallIcon = textNode.getNodeValue().trim();
                    }
                }
            }
            else if (childNode.getNodeName().equals("large-icon"))
            {
                if (largeIcon != null)
                {
                    Object[] args = {"icon", "large-icon"}; 
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } 
                else {
                    Node textNode = childNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null)
                            largeIcon = textNode.getNodeValue().trim();
                    }
                }
            }
            else if (childNode.getNodeName().equals("#text"))
                ; // do nothing
            else if (childNode.getNodeName().equals("#comment"))
                ; // do nothing
            else
            {
                Object[] args = {"icon", childNode.getNodeName()}; 
                logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        }
    }

    private void parseDisplayName(Node n, String ddPath)
    {
        // The first display-name wins; later ones are only logged. A blank value leaves
        // displayName null.
        if (displayName != null)
        {
            Object[] args = {"display-name"}; 
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args), ddPath);
        } 
        else {
            Node textNode = n.getFirstChild();            
            if (containsOnlyPCData(textNode)) {
                if (textNode.getNodeValue() != null)
                    displayName = textNode.getNodeValue().trim();
            }
        }
    }

/**
 * Holds the settings read from a web application's deployment descriptor. Each parse method
 * handles one element type; problems are reported through logError, and the offending element or
 * value is left out instead of aborting the whole parse.
 */

    /**
     * Takes a <description> element in the Deployment Descriptor and
     * stores the description.
     * This element can occur only one time within the Deployment
     * Descriptor.
     *
     * @param   Node n
     *          the node which contains the description element
     * @param   String ddPath
     *          The path to the file being parsed; used in error messages
     */
    private void parseDescription( Node n, String ddPath )
    {
        // Only a description that was actually stored counts as "seen". An earlier empty
        // <description/>, or one whose first child was not plain text, leaves this null and lets a
        // later one through.
        if (this.description != null)
        {
            Object[] args = { "description" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_EXTRA_TOP_TAGS"), args );
            logError( msg, ddPath );
        }
        else 
        {
            // Only the first child is examined. Text split across several child nodes keeps just
            // its first piece, and a first child that is not character data stores nothing,
            // without any error.
            Node currentChild = n.getFirstChild(); 
            if (currentChild == null)
            {
                Object[] args = { "description" };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG"), args );
                logError( msg, ddPath );
            }
            else
            {
                if ( containsOnlyPCData( currentChild ) && 
                     currentChild.getNodeValue() != null  
                   )
                {
                    //
                    // Set value to trimmed value
                    //
                    this.description = currentChild.getNodeValue().trim();
                }
            }
        }
    }

    /**
     * Takes a <distributable> element in the Deployment Descriptor and
     * sets a flag for the Context.
     *
     * @param   Node n
     *          the node which contains the distributable element
     */
    private void parseDistributable( Node n )
    {
        //
        // Note that a plain <distributable/> statement
        // gets us here; no need to check if anything is inside
        //
        this.distributable = true;
    }

    /**
     * Takes a <context-param> element in the Deployment Descriptor and
     * stores its initialization parameters.
     * This element can occur multiple times within the Deployment
     * Descriptor.
     *
     * @param   Node n
     *          the node which contains the context parameter element
     *
     * @param   String ddPath
     *          The path to the file being parsed; used in error messages
     */
    private void parseContextParam( Node n, String ddPath )
    {
        String name         = null;
        String value        = null;
        String description  = null;

        // See if child tags exist
        NodeList childNodeList = n.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item( j );

            // An empty <param-name/> or <param-value/> has no first child, so the value stays null
            // and the parameter is rejected below as missing that tag.
            if ( childNode.getNodeName().equals( "param-name" ) )
            {
                if (name != null) 
                {
                    Object[] args = 
                    { 
                      "context-param",
                      "param-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value of parameter name
                        //
                        name = pcDataNode.getNodeValue().trim();
                    }
                } 
            }
            else if (childNode.getNodeName().equals("param-value"))
            {
                if (value != null) 
                {
                    Object[] args = 
                    { 
                      "context-param",
                      "param-value"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        value = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (childNode.getNodeName().equals("description"))
            {
                if (description != null) 
                {
                    Object[] args = 
                    { 
                      "context-param",
                      "description"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                    // A second <description> inside a <context-param> ends the whole child scan,
                    // not just this element. Any <param-name> or <param-value> that follows it is
                    // never read, so the parameter may then be rejected as missing a tag.
                    break;
                }

                Node pcDataNode = childNode.getFirstChild();
                if ( containsOnlyPCData( pcDataNode ) &&
                     pcDataNode.getNodeValue() != null    
                   )
                {
                    //
                    // Set description to trimmed value of param description
                    //
                    description = pcDataNode.getNodeValue().trim();
                }
            }
            else if ( childNode.getNodeName().equals("#text") || 
                      childNode.getNodeName().equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                    { 
                      "context-param",
                      childNode.getNodeName() 
                    };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } //end:  for (int j=0; j<childNodeList.getLength(); j++)

        //
        // Check if required name is missing
        //
        if (name == null)
        {
            Object[] args = 
            { 
              "context-param",
              "param-name"
            };
            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Check if required value is missing
        //
        if (value == null)
        {
            Object[] args = 
            { 
              "context-param",
              "param-value"
            };
            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Store parm name, value and description in a object
        // and store in hash table by the parm name as key.
        // Note if there is a duplicate param name, the last
        // one is used.
        //
        InitParam parm = new InitParam( name, value, description, this );
        // The description may be null; only name and value are required to store a parameter.
        contextParams.put( name, parm );
    } //end:  parseContextParam( Node n, String ddPath )

    /*****************************************************************
     * Takes a <filter> element in the Deployment Descriptor and
     * adds into a hash table the filter specified.
     *****************************************************************/
    private void parseFilter( Node n, String ddPath )
    {
        // A <filter> with no children at all is reported and skipped. Nothing is added to
        // orderedFilterNames or filters.
        Node currentChild = n.getFirstChild();

        if (currentChild == null)
        {
            Object[] args = { "filter" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Data to collect about the filter
        //
        boolean gotAnIconTag      = false;
        String filterSmallIcon    = null;
        String filterLargeIcon    = null;
        String filterName         = null;
        String filterDisplayName  = null;
        String filterDescription  = null;
        String filterClass        = null;
        // This table is filled by parseInitParams from every <init-param> child and is handed to
        // the FilterInfo as is. A filter without init-params gets an empty table, not null.
        Hashtable filterInitParms = new Hashtable();

        //
        // See if child tags exist
        //
        do 
        {
            String currentName = currentChild.getNodeName();

            if (currentName.equals("icon"))
            {
                // Set icon information if not set; otherwise complain
                if (gotAnIconTag == true) 
                {
                    Object[] args = 
                    {
                        "filter",
                        "icon"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                    // continue in this do-while still runs the getNextSibling() condition, so
                    // parsing moves past the duplicate <icon> rather than repeating it.
                    continue;
                } 
                
                //
                // Set flag that the tag has been encountered so that 
                // multiple sub-tags aren't processed
                //
                gotAnIconTag = true;

                NodeList childNodeList = currentChild.getChildNodes();
                for (int j=0; j<childNodeList.getLength(); j++)
                {
                    Node grandChildNode = childNodeList.item( j );
    
                    if ( grandChildNode.getNodeName().equals( "small-icon" ) )
                    {
                        if (filterSmallIcon != null)
                        {
                            Object[] args = 
                        {
                            "filter",
                            "small-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                filterSmallIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if (grandChildNode.getNodeName().equals("large-icon"))
                    {
                        if (filterLargeIcon != null)
                        {
                            Object[] args = 
                        {
                            "filter",
                            "large-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                filterLargeIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if ( grandChildNode.getNodeName().equals("#text") || 
                              grandChildNode.getNodeName().equals("#comment") 
                            )
                    {
                        //
                        // Text and comment nodes are ignored.
                        //
                    }
                    else 
                    {
                        Object[] args = 
                        { 
                          "filter",
                          grandChildNode.getNodeName() 
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                        logError( msg, ddPath );
                    } 
                } //end:  for (int j=0; j<childNodeList.getLength(); j++)
            }
            else if (currentName.equals("filter-name"))
            {
                if (filterName != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "filter-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterName = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("display-name"))
            {
                if (filterDisplayName != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "display-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterDisplayName = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("description"))
            {
                if (filterDescription != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "description"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    // An empty <description/> inside a filter is reported as an empty tag.
                    // filterDescription stays null, so a later <description> in the same filter is
                    // accepted without an extra-tag error.
                    if (pcDataNode == null)
                    {
                        Object[] args = 
                        { 
                          "filter",
                          "description",
                          "description"
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_CONTAINS_EMPTY_TAG"), args );
                        logError( msg, ddPath );
                    }
                    else if ( containsOnlyPCData( pcDataNode ) &&
                              pcDataNode.getNodeValue() != null    
                            )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterDescription = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("filter-class"))
            {
                if (filterClass != null)
                {
                    Object[] args = 
                    {
                        "filter",
                        "filter-class"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filterClass = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("init-param"))
            {
                // Filter init-params from all <init-param> children go into the same table that is
                // later given to FilterInfo.
                parseInitParams(currentChild, ddPath, filterInitParms);
            }
            else if ( currentName.equals("#text") || 
                      currentName.equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                { 
                  "filter",
                  currentName 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } while ((currentChild = currentChild.getNextSibling()) != null);

        //
        // Check for required elements
        //
        if (filterName == null)
        {
            Object[] args = 
            { 
              "filter", 
              "filter-name" 
            };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        if (filterClass == null)
        {
            Object[] args = 
            { 
              "filter", 
              "filter-class" 
            };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Maintain the order of filters as defined in the DD
        //
        orderedFilterNames.addElement( filterName );

        //
        // Construct FilterInfo object
        //
        FilterInfo fInfo = new FilterInfo( filterSmallIcon,
                                           filterLargeIcon,
                                           filterName, 
                                           filterDisplayName, 
                                           filterDescription, 
                                           filterClass,
                                           filterInitParms,
                                           context
                                       );
        
        //
        // Put the filter in a ApplicationInfo-wide hash table
        // for easy lookup.
        //
        filters.put(filterName, fInfo);
    } //end: private void parseFilter( Node n, String ddPath)

    /*****************************************************************
     * Takes a <filter-mapping> element in the Deployment Descriptor 
     * and adds the filter-mapping specified to the url or servlet
     * filter mapping vectors.
     *****************************************************************/
    private void parseFilterMapping( Node n, String ddPath )
    {

        //
        // Values collected from the child elements
        //
        String filtMapName  = null;

        String url  = null;
        String servletName = null;

        //
        // Track dispatcher values
        // Entries are strings
        //
        Vector dispatchers = new Vector(0, 1);

        //
        // See if child tags exist
        //
        NodeList childNodeList = n.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item( j );

            if ( childNode.getNodeName().equals( "filter-name" ) )
            {
                if (filtMapName != null) 
                {
                    Object[] args = 
                    {
                        "filter-mapping",
                        "filter-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        filtMapName = pcDataNode.getNodeValue().trim();
                    }
                } 
            }
            else if ( childNode.getNodeName().equals( "url-pattern" ) )
            {
                // <url-pattern> and <servlet-name> share one slot per mapping. Whichever is read
                // first wins, and any later <url-pattern> or <servlet-name> is reported as an
                // extra tag. If the first one held no usable text, the slot stays empty and the
                // next one is accepted.
                if (url == null && servletName == null) 
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        url = pcDataNode.getNodeValue().trim();
                    }
                } 
                else
                {
                    Object[] args = 
                    {
                        "filter-mapping",
                        "url-pattern"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
            }
            else if ( childNode.getNodeName().equals( "servlet-name" ) )
            {
                if (url == null && servletName == null) 
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletName = pcDataNode.getNodeValue().trim();
                    }
                } 
                else
                {
                    Object[] args = 
                    {
                        "filter-mapping",
                        "servlet-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
            }
            else if ( childNode.getNodeName().equals( "dispatcher" ) )
            {
                //
                // A <url-pattern> is used - can have multiple dispatchers
                //
                if (url != null )
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        // Dispatcher values are trimmed and upper-cased, so " forward " is stored
                        // as "FORWARD". Duplicate values are not removed; two
                        // <dispatcher>FORWARD</dispatcher> children give a two-element Vector.
                        dispatchers.addElement(pcDataNode.getNodeValue().trim().toUpperCase());
                    }
                }
               
                //
                // A <servlet-name> is used - can have multiple dispatchers
                //
                if (servletName != null )
                {
                    Node pcDataNode = childNode.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        dispatchers.addElement(pcDataNode.getNodeValue().trim().toUpperCase());
                    }
                }
            }
            else if ( childNode.getNodeName().equals("#text") || 
                      childNode.getNodeName().equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                { 
                  "filter-mapping",
                  childNode.getNodeName() 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } //end:  for (int j=0; j<childNodeList.getLength(); j++)

        // Both required checks return before anything is appended. A rejected mapping therefore
        // leaves all the parallel vectors untouched and still aligned.
        if (filtMapName == null)
        {
            Object[] args = { "filter-mapping", "filter-name" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        // A mapping must name a target. Without either a url-pattern or a servlet-name it is
        // dropped after the error.
        if (url == null && servletName == null)
        {
            Object[] args = { "filter-mapping", "url-pattern or servlet-name" };

            String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Distinguish between a URL-pattern and servlet
        // for the filter mapping.
        //
        if (url != null)
        {
            urlFilterMappings.addElement(url);

            //
            // Keep the canonicalized pattern alongside the original
            //
            urlFilterMappingsInternal.addElement(
                    ApplicationInfo.CanonicalizePath(url));

            urlFilterNames.addElement(filtMapName);
            // Every mapping adds exactly one dispatcher entry, even when it has no <dispatcher>,
            // so the dispatcher vector keeps the same length as the mapping vectors. A mapping
            // with no dispatchers gets the Constants.EMPTY_VECTOR object instead of its own empty
            // Vector.
            if (dispatchers != null && !dispatchers.isEmpty())
            {
                urlFilterDispatchers.addElement(dispatchers);
            }
            else
            {
                urlFilterDispatchers.addElement(Constants.EMPTY_VECTOR);
            }
        }
        else
        {
            // The servlet-name side follows the same rule: servletFilterMappings,
            // servletFilterNames and servletFilterDispatchers grow by one element each, together.
            servletFilterMappings.addElement(servletName);
            servletFilterNames.addElement(filtMapName);
            if (dispatchers != null && !dispatchers.isEmpty())
            {
                servletFilterDispatchers.addElement(dispatchers);
            }
            else
            {
                servletFilterDispatchers.addElement(Constants.EMPTY_VECTOR);
            }
        }

        FilterMapping fm = new FilterMapping(filtMapName);
        if (url != null)
            fm.setUrlPattern(url);
        else
            fm.setServletName(servletName);
        for (int i = 0; i < dispatchers.size(); i++)
            fm.addDispatcher((String)dispatchers.elementAt(i));
        filterMappingVec.addElement(fm);

    } //end: private void parseFilterMapping( Node n, String ddPath)

    /**
     * Rebuilds the url and servlet filter mapping vectors from filterMappingVec in the way
     * parseFilterMapping fills them, and drops the cached filter chains.
     */
    private void updateFilterMappingVectors()
    {
        urlFilterMappings.removeAllElements();
        urlFilterMappingsInternal.removeAllElements();
        urlFilterNames.removeAllElements();
        urlFilterDispatchers.removeAllElements();
        servletFilterMappings.removeAllElements();
        servletFilterNames.removeAllElements();
        servletFilterDispatchers.removeAllElements();
        for (int i = 0; i < filterMappingVec.size(); i++)
        {
            FilterMapping fm = (FilterMapping)filterMappingVec.elementAt(i);
            Vector dispatchers = fm.getDispatchers();
            if (dispatchers.isEmpty())
                dispatchers = Constants.EMPTY_VECTOR;
            if (fm.isUrlMapping())
            {
                urlFilterMappings.addElement(fm.getUrlPattern());
                urlFilterMappingsInternal.addElement(fm.getUrlPatternCanon());
                urlFilterNames.addElement(fm.getFilterName());
                urlFilterDispatchers.addElement(dispatchers);
            }
            else
            {
                servletFilterMappings.addElement(fm.getServletName());
                servletFilterNames.addElement(fm.getFilterName());
                servletFilterDispatchers.addElement(dispatchers);
            }
        }
        clearCachedFilterChains();
    }

    /*****************************************************************
     * Takes a <listener> element in the Deployment Descriptor and
     * adds into a vector of listeners the specified listener class.
     *****************************************************************/
    private void parseListener( Node n, String ddPath )
    {
        //
        // See if child <listener-class> element exists
        //
        NodeList childNodeList = n.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item( j );

            // Every <listener-class> child is appended, so one <listener> holding two of them
            // registers two classes. An empty or non-text <listener-class> is skipped silently,
            // and a <listener> with none adds nothing, without a missing-tag error.
            if ( childNode.getNodeName().equals( "listener-class" ) )
            {
                Node pcDataNode = childNode.getFirstChild();
                if ( containsOnlyPCData( pcDataNode ) &&
                     pcDataNode.getNodeValue() != null    
                   )
                {
                    //
                    // Add trimmed value
                    //
                    String listener = pcDataNode.getNodeValue().trim();
                    // Listener classes keep document order, and the same class name may be
                    // appended more than once.
                    listenerClasses.addElement(listener);
                }
            }
            else if ( childNode.getNodeName().equals("#text") || 
                      childNode.getNodeName().equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }
            else 
            {
                Object[] args = 
                { 
                  "listener",
                  childNode.getNodeName() 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } //end:  for (int j=0; j<childNodeList.getLength(); j++)
    } //end: private void parseListener( Node n, String ddPath)

    /**
     * Takes a <servlet> element in the Deployment Descriptor and
     * stores its configuration.
     * This element can occur multiple times within the Deployment
     * Descriptor.
     *
     * @param   Node n
     *          the node which contains the <servlet> element
     *
     * @param   String ddPath
     *          The path to the file being parsed; used in error messages
     */
    private void parseServlet( Node n, String ddPath )
    {
        // A <servlet> with no children is reported and skipped, so nothing is added to
        // servletsPrefs.
        Node currentChild = n.getFirstChild();

        if (currentChild == null)
        {
            Object[] args = 
            {
                "servlet"
            };
            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        //
        // Data to collect about the servlet
        //
        boolean usingServletClass = false;
        boolean usingJspFile      = false;
        boolean gotAnIconTag      = false;
        String servletSmallIcon   = null;
        String servletLargeIcon   = null;
        String servletName        = null;
        String servletDisplayName = null;
        String servletDescription = null;
        String servletClass       = null;
        String jspFile            = null;
        Hashtable servletInitParms= new Hashtable();
        // -1 marks "no <load-on-startup> element". The element itself can never produce a negative
        // value, because of the clamp below.
        int loadOnStartup         = -1;
        Hashtable securityRoles   = new Hashtable();

        //
        // See if child tags exist
        //
        do 
        {
            String currentName = currentChild.getNodeName();

            //---------------------------------------------------------------------------------------
            // Handle the complex "icon" nested element
            //---------------------------------------------------------------------------------------
            if (currentName.equals("icon"))
            {
                // Set icon information if not set; otherwise complain
                if (gotAnIconTag == true) 
                {
                    Object[] args = 
                    {
                        "servlet",
                        "icon"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                    // In a do-while, continue jumps to the while condition, which still advances
                    // currentChild to the next sibling. Only the duplicate <icon> is skipped; the
                    // loop does not spin on the same node.
                    continue;
                } 
                
                //
                // Set flag that the tag has been encountered so that 
                // multiple sub-tags aren't processed
                //
                gotAnIconTag = true;

                NodeList childNodeList = currentChild.getChildNodes();
                for (int j=0; j<childNodeList.getLength(); j++)
                {
                    Node grandChildNode = childNodeList.item( j );
    
                    if ( grandChildNode.getNodeName().equals( "small-icon" ) )
                    {
                        if (servletSmallIcon != null)
                        {
                            Object[] args = 
                        {
                            "servlet",
                            "small-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                servletSmallIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if (grandChildNode.getNodeName().equals("large-icon"))
                    {
                        if (servletLargeIcon != null)
                        {
                            Object[] args = 
                        {
                            "servlet",
                            "large-icon"
                        };
                            String msg = MessageFormat.format(
                                                 ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                            logError( msg, ddPath );
                        }
                        else 
                        {
                            Node pcDataNode = grandChildNode.getFirstChild();
                            if ( containsOnlyPCData( pcDataNode ) &&
                                 pcDataNode.getNodeValue() != null    
                               )
                            {
                                //
                                // Set value to trimmed value
                                //
                                servletLargeIcon = 
                                        pcDataNode.getNodeValue().trim();
                            }
                        }
                    }
                    else if ( grandChildNode.getNodeName().equals("#text") || 
                              grandChildNode.getNodeName().equals("#comment") 
                            )
                    {
                        //
                        // Text and comment nodes are ignored.
                        //
                    }
                    else 
                    {
                        Object[] args = 
                        { 
                          "servlet",
                          grandChildNode.getNodeName() 
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                        logError( msg, ddPath );
                    } 
                } //end:  for (int j=0; j<childNodeList.getLength(); j++)
            }

            //---------------------------------------------------------------------------------------
            // Handle the required "servlet-name" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("servlet-name"))
            {
                if (servletName != null)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "servlet-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletName = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle optional "display-name" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("display-name"))
            {
                if (servletDisplayName != null)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "display-name"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletDisplayName = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle the optional "description" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("description"))
            {
                if (servletDescription != null)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "description"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    Node pcDataNode = currentChild.getFirstChild();
                    // An empty <description/> is reported, but servletDescription stays null. A
                    // second <description> is therefore accepted rather than flagged as extra.
                    if (pcDataNode == null)
                    {
                        Object[] args = 
                        { 
                          "servlet",
                          "description",
                          "description"
                        };
                        String msg = MessageFormat.format(
                                             ErrorMsg.getMessage( "ERR_CONTAINS_EMPTY_TAG"), args );
                        logError( msg, ddPath );
                    }
                    else if ( containsOnlyPCData( pcDataNode ) &&
                              pcDataNode.getNodeValue() != null    
                            )
                    {
                        //
                        // Set value to trimmed value
                        //
                        servletDescription = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle either the "Servlet-class" or "jsp-file" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("servlet-class"))
            {
                if (usingServletClass) 
                {
                    Object[] args = 
                    {
                        "servlet",
                        "servlet-class"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else if (usingJspFile)
                {
                    Object[] args = 
                    { 
                      "servlet",
                      "servlet-class",
                      "jsp-file"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_TAG_CONFLICT"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    // The flag is set as soon as the element is seen, even if its text is empty
                    // and servletClass stays null. A second <servlet-class> or a later <jsp-file>
                    // is then still refused, and the servlet fails the servlet-class/jsp-file
                    // check below.
                    usingServletClass = true;
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        servletClass = pcDataNode.getNodeValue().trim();
                    }
                }
            }
            else if (currentName.equals("jsp-file"))
            {
                if (usingJspFile)
                {
                    Object[] args = 
                    {
                        "servlet",
                        "jsp-file"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_EXTRA_TAGS"), args );
                    logError( msg, ddPath );
                }
                else if (usingServletClass)
                {
                    Object[] args = 
                    { 
                      "servlet",
                      "jsp-file",
                      "servlet-class"
                    };
                    String msg = MessageFormat.format(
                                         ErrorMsg.getMessage( "ERR_TAG_CONFLICT"), args );
                    logError( msg, ddPath );
                }
                else 
                {
                    // As with servlet-class, the flag tracks that the element appeared, not that
                    // it had a value. An empty <jsp-file/> still blocks a later <servlet-class>.
                    usingJspFile = true;
                    Node pcDataNode = currentChild.getFirstChild();
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        jspFile = pcDataNode.getNodeValue().trim();
                    }
                }
            }

            //---------------------------------------------------------------------------------------
            // Handle the optional "init-param" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("init-param"))
            {
                // Init-params from every <init-param> child are merged into one table. How
                // parseInitParams handles a repeated name is decided there.
                parseInitParams(currentChild, ddPath, servletInitParms);
            }

            //---------------------------------------------------------------------------------------
            // Handle the optional "load-on-startup" element
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("load-on-startup"))
            {
                Node pcDataNode = currentChild.getFirstChild();
                try 
                {
                    if ( containsOnlyPCData( pcDataNode ) &&
                         pcDataNode.getNodeValue() != null    
                       )
                    {
                        String seq = pcDataNode.getNodeValue().trim();
                        // If <load-on-startup> appears more than once, no extra-tag error is
                        // raised and the last parsable value wins.
                        loadOnStartup = Integer.parseInt(seq);
                    }
                }
                catch (Exception e)
                {
                    // donothing
                }
                // load-on-startup is -1 only when the element is absent. Once the element is
                // present, a negative or unparsable value becomes 0. For example, "3" gives 3,
                // "-5" gives 0, and "abc" leaves -1 after the failed parse, which is then raised
                // to 0.
                if (loadOnStartup < 0)
                {
                    loadOnStartup = 0;
                }
            }  //end: servlet "load-on-startup" element

            //---------------------------------------------------------------------------------------
            // Construct a "security-role-ref"
            //---------------------------------------------------------------------------------------
            else if (currentName.equals("security-role-ref"))
            {
                // Role references from every <security-role-ref> child accumulate in this one
                // table, which is then attached to the servlet config.
                parseSecurityRoleRef(currentChild, ddPath, securityRoles);
            }

            //---------------------------------------------------------------------------------------
            // At this point, handle any white space caused by the formatting of the XML
            //---------------------------------------------------------------------------------------
            else if ( currentName.equals("#text") || 
                      currentName.equals("#comment") 
                    )
            {
                //
                // Text and comment nodes are ignored.
                //
            }

            //---------------------------------------------------------------------------------------
            // Otherwise, we have an item that is not allowed in a <servlet> element
            //---------------------------------------------------------------------------------------
            else 
            {
                Object[] args = 
                { 
                  "servlet",
                  currentName 
                };
                String msg = MessageFormat.format(
                                     ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT"), args );
                logError( msg, ddPath );
            } 
        } while ((currentChild = currentChild.getNextSibling()) != null);


        //--------------------------------------------------------------------------------------
        //
        //              Check Constraints
        //
        //--------------------------------------------------------------------------------------

        if (servletName == null)
        {
            // servlet-name is checked first. A servlet missing both its name and its class reports
            // only the missing name.
            Object[] args = { "servlet", "servlet-name" };

            String msg = MessageFormat.format(
                                 ErrorMsg.getMessage( "ERR_MISSING_TAG"), args );
            logError( msg, ddPath );
            return;
        }

        // Exactly one of servletClass and jspFile must hold text. ERR_BAD_SERVLET_TAG1 covers
        // neither, and ERR_BAD_SERVLET_TAG2 below covers both.
        if ( servletClass == null && jspFile == null)
        {
            logError( ErrorMsg.getMessage( "ERR_BAD_SERVLET_TAG1"), ddPath );
            return;
        }

        if ( servletClass != null && jspFile != null)
        {
            logError( ErrorMsg.getMessage( "ERR_BAD_SERVLET_TAG2"), ddPath );
            return;
        }

        //
        // Construct a servlet config object for specifying the servlet preferences
        //
        JSServletConfig prefs = new JSServletConfig( context, 
                servletName,          servletClass,    servletInitParms,          loadOnStartup);

        //
        // Set the optional servlet preferences
        //
        prefs.setSmallIcon(servletSmallIcon);
        // The optional values may be null; each setter receives whatever was collected, including
        // null for elements that were absent or empty.
        prefs.setLargeIcon(servletLargeIcon);
        prefs.setDisplayName(servletDisplayName);
        prefs.setDescription(servletDescription);
        prefs.setJspName(jspFile);
        prefs.setSecurityRoles(securityRoles);
        //
        // Put the servlet preferences info in a ApplicationInfo-wide hash table for easy lookup.
        //
        servletsPrefs.put(servletName, prefs);
    } //end: private void parseServlet( Node n, String ddPath )

/**
 * Holds the servlet mappings read from a deployment descriptor, split by url-pattern kind, plus
 * the servlet mapped to "/".
 */

  /**
   * Reads one init-param element and stores it in initParams keyed by its trimmed name;
   * description is optional. Problems are logged against ddPath, never thrown.
   */
  private void parseInitParams(Node initParamNode, String ddPath, Hashtable initParams)
  {
    String paramName = null;
    String paramValue = null;
    String paramDescr = null;

    Node currentNode = initParamNode.getFirstChild();
    if (currentNode == null) {
      Object[] args = {"init-param"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args),ddPath);
      return;
    }

    // A continue inside this do-while still runs the getNextSibling test, so a duplicate tag is
    // skipped and the first value kept.
    do {
      String currentNodeName = currentNode.getNodeName();

      if (currentNodeName.equals("param-name")) {
        if (paramName != null) {
          Object[] args = {"init-param","param-name"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        // If the element's text is not accepted here, the field stays null and is reported as
        // missing after the loop.
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          paramName = textNode.getNodeValue().trim();
        }
      }
      else if (currentNodeName.equals("param-value")) {
        if (paramValue != null) {
          Object[] args = {"init-param","param-value"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          paramValue = textNode.getNodeValue().trim();
        }
      }
      else if (currentNodeName.equals("description")) {
        if (paramDescr != null) {
          Object[] args = {"init-param","description"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          paramDescr = textNode.getNodeValue().trim();
        }
      }
      else if (!currentNodeName.equals("#text") && !currentNodeName.equals("#comment")) {
        Object[] args = {"init-param",currentNodeName};
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
      }

    } while ((currentNode = currentNode.getNextSibling()) != null);

    // Now validate.
    if (paramName == null) {
      Object[] args = {"init-param","param-name"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }
    if (paramValue == null) {
      Object[] args = {"init-param","param-value"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }

    // Now add it.
    initParams.put(paramName,new InitParam(paramName,paramValue,paramDescr,this));
  }

  /**
   * Reads one security-role-ref element into securityRoles keyed by role-name; role-name and
   * role-link are required.
   */
  private void parseSecurityRoleRef(Node childNode, String ddPath, Hashtable securityRoles)
  {
        String secDescr = null;
        String secName = null;
        String secLink = null;

        // Handle each separately for error checking.
        NodeList secNodeList = childNode.getChildNodes();
        for (int j=0; j < secNodeList.getLength(); j++) {
          Node secNode = secNodeList.item(j);
          if (secNode.getNodeName().equals("description")) {
            if (secDescr != null) {
              Object[] args = {"security-role-ref","description"};
              logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
              // Here a duplicate ends the scan of all remaining children, unlike the other
              // parsers; what was read so far is still validated and may be stored.
              break;
            }
            Node textNode = secNode.getFirstChild();
            if (containsOnlyPCData(textNode) &&
              (textNode.getNodeValue() != null)) {
              secDescr = textNode.getNodeValue().trim();
            }
          }
          else if (secNode.getNodeName().equals("role-name")) {
            if (secName != null) {
              Object[] args = {"security-role-ref","role-name"};
              logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
              break;
            }
            Node textNode = secNode.getFirstChild();
            if (containsOnlyPCData(textNode) &&
              (textNode.getNodeValue() != null)) {
              secName = textNode.getNodeValue().trim();
            }
          }
          else if (secNode.getNodeName().equals("role-link")) {
            if (secLink != null) {
              Object[] args = {"security-role-ref","role-link"};
              logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
              break;
            }
            Node textNode = secNode.getFirstChild();
            if (containsOnlyPCData(textNode) &&
              (textNode.getNodeValue() != null)) {
              secLink = textNode.getNodeValue().trim();
            }
          }
          else if (secNode.getNodeName().equals("#text") || secNode.getNodeName().equals("#comment")) {
            continue;
          }
          else {
            Object[] args = {"security-role-ref",secNode.getNodeName()};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
          }
        }
        if (secName == null) {
          Object[] args = {"security-role-ref","role-name"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
          return;
        }
        if (secLink == null) {
          Object[] args = {"security-role-ref","role-link"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
          return;
        }

        // Now add it.
        securityRoles.put(secName,new SecurityRoleRef(secDescr,secName,secLink));
  }

  /**
   * Sorts one servlet-mapping into defaultServlet or one of the three alias lists by the form of
   * its url-pattern.
   */
  private void parseServletMapping(Node n, String ddPath)
  {
    String servletName = null;
    String urlPattern = null;

    NodeList childNodeList = n.getChildNodes();
    for (int j=0; j < childNodeList.getLength(); j++) {

      Node childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("servlet-name")) {
        if (servletName != null) {
          Object[] args = {"servlet-mapping","servlet-name"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          servletName = textNode.getNodeValue().trim();
        }
      }
      else if (childNode.getNodeName().equals("url-pattern")) {
        if (urlPattern != null) {
          Object[] args = {"servlet-mapping","url-pattern"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          urlPattern = textNode.getNodeValue().trim();
        }
      }
      else if (!childNode.getNodeName().equals("#text") && !childNode.getNodeName().equals("#comment")) {
        Object[] args = {"servlet-mapping",childNode.getNodeName()};
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
      }
    }

    // Now validate.
    if (servletName == null) {
      Object[] args = {"servlet-mapping","servlet-name"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }
    if (urlPattern == null) {
      Object[] args = {"servlet-mapping","url-pattern"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }

    // Now add it.

    // A url-pattern of "/" names the application's default servlet.

    if (urlPattern.equals("/")) {
      defaultServlet = servletName;
    }
    else if (urlPattern.startsWith("*.")) {
      ServletMapping.addMapping(suffixAliases,new ServletMapping(servletName,urlPattern));
    } else if (urlPattern.endsWith("/*")) {
      if (!urlPattern.startsWith("/")) {
        urlPattern = "/" + urlPattern;
      }
      ServletMapping.addMapping(prefixAliases,new ServletMapping(servletName,urlPattern));
    } else {
      if (!urlPattern.startsWith("/")) {
        urlPattern = "/" + urlPattern;
      }
      ServletMapping.addMapping(exactAliases,new ServletMapping(servletName,urlPattern));
    }
  }

/**
 * Holds the settings parsed from one web application's deployment descriptor: session
 * configuration, MIME mappings, welcome files and external libraries. Problems are logged against
 * the descriptor path and parsing continues, rather than stopping.
 */


  /**
   * Each duplicate check below uses break, which leaves the whole child loop, so no element after
   * a repeated one is read. Elements already parsed keep their values.
   */
  private void parseSessionConfig(Node n, String ddPath)
  {
    boolean			haveSessionConfig = false;

    boolean			haveSessionTimeout = false;

    // servletexec recognized elements
		// NOTE: keep the variable names in alphabetic order

    boolean			haveCookieComment = false;
    boolean			haveCookieDomain = false;
    boolean			haveCookieMaxAge = false;
    boolean			haveCookieName = false;
    boolean			haveCookiePath = false;
    boolean			haveCookieSecure = false;
    boolean			haveCookies = false;
    boolean			haveInvalidationInterval = false;
    boolean			haveMaxResidents = false;
    boolean			haveMaxSessions = false;
    boolean			havePersistence = false;
    boolean			haveProtSwitch = false;
    boolean			haveSessionManagerClassName = false;
    boolean			haveSessionTrack = false;
    boolean			haveSwapDirectory = false;
    boolean			haveSwapInterval = false;
    boolean			haveUrlRewrite = false;
    boolean			haveUrlSessionIdPrefix = false;


    // make sure this is the only "session-config" element
    if (haveSessionConfig)
    {
      Object[] args = { "web-app", "session-config" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
      return;
    }

    haveSessionConfig = true;

    // create new config object and apply defaults
    config = new SESessionManagerConfiguration();

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("session-timeout"))
      {
        if (haveSessionTimeout)
        {
          Object[] args = { "session-config", "session-timeout" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSessionTimeout = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        // Values are applied only when the element holds plain character data with a value.
        // Otherwise the element is marked as seen but leaves the default in place.
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
						// turn minutes into milliseconds
            int parsedSessionTimeout = Integer.parseInt(textNode.getNodeValue().trim());
            // Minutes become milliseconds: 30 becomes 30 * 60 * 1000 = 1,800,000.
            config.setSessionTimeout(parsedSessionTimeout * 60 * 1000);
          }
          catch (NumberFormatException e)
          {
							// A value that is not an integer is logged and the default is kept.
							// The element still counts as present for the extension checks.
							Object[] args = { "session-timeout" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // session-timeout element
      else if (childNode.getNodeName().equals("invalidation-interval"))
      {
        if (haveInvalidationInterval)
        {
          Object[] args = { "session-config", "invalidation-interval" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveInvalidationInterval = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
						// turn seconds into milliseconds
            int parsedInvalidationInterval = Integer.parseInt(textNode.getNodeValue().trim());
            // Seconds become milliseconds: 60 becomes 60,000.
            config.setInvalidationInterval(parsedInvalidationInterval * 1000);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "invalidation-interval" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // invalidation-interval element
      else if (childNode.getNodeName().equals("swap-interval"))
      {
        if (haveSwapInterval)
        {
          Object[] args = { "session-config", "swap-interval" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSwapInterval = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
						// turn seconds into milliseconds
            int parsedSwapInterval = Integer.parseInt(textNode.getNodeValue().trim());
            // Seconds become milliseconds: 300 becomes 300,000.
            config.setSwapInterval(parsedSwapInterval * 1000);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "swap-interval" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // swap-interval element
      else if (childNode.getNodeName().equals("swap-directory"))
      {
        if (haveSwapDirectory)
        {
          Object[] args = { "session-config", "swap-directory" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSwapDirectory = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // Trimmed text is stored as given. An empty directory name is not rejected here.
          String parsedSwapDirectory = textNode.getNodeValue().trim();
          config.setSwapDirectoryName(parsedSwapDirectory);
        }
      } // swap-directory element
      else if (childNode.getNodeName().equals("max-sessions"))
      {
        if (haveMaxSessions)
        {
          Object[] args = { "session-config", "max-sessions" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveMaxSessions = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
            int parsedMaxSessions = Integer.parseInt(textNode.getNodeValue().trim());
            config.setMaxSessions(parsedMaxSessions);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "max-sessions" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // max-sessions element
      else if (childNode.getNodeName().equals("max-residents"))
      {
        if (haveMaxResidents)
        {
          Object[] args = { "session-config", "max-residents" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveMaxResidents = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
            int parsedMaxResidents = Integer.parseInt(textNode.getNodeValue().trim());
            config.setMaxResidents(parsedMaxResidents);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "max-residents" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // max-residents element
      else if (childNode.getNodeName().equals("persistence"))
      {
        if (havePersistence)
        {
          Object[] args = { "session-config", "persistence" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        havePersistence = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          boolean parsedPersistence;

					String val = textNode.getNodeValue().trim();
					// Any value other than "false", in any case, turns persistence on. Examples
					// are "no", "0" or a typo.
					if (val.equalsIgnoreCase("false")) {
						parsedPersistence = false;
					} else {
						parsedPersistence = true;
					}
          config.setPersistenceEnabled(parsedPersistence);
        }
      } // persistence element
      else if (childNode.getNodeName().equals("cookies"))
      {
        if (haveCookies)
        {
          Object[] args = { "session-config", "cookies" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookies = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedCookies;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, disables cookies. Every other value enables them.
					if (val.equalsIgnoreCase("false")) {
						parsedCookies = false;
					} else {
						parsedCookies = true;
					}
          config.setCookiesEnabled(parsedCookies);
        }
      } // cookies element
      else if (childNode.getNodeName().equals("protocol-switch-rewriting"))
      {
        if (haveProtSwitch)
        {
          Object[] args = { "session-config", "protocol-switch-rewriting" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveProtSwitch = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is false
          boolean parsedProtSwitch;

					String val = textNode.getNodeValue().trim();
					// This flag is the reverse of the other booleans: only "true", in any case,
					// enables it, and anything else disables it.
					if (val.equalsIgnoreCase("true")) {
						parsedProtSwitch = true;
					} else {
						parsedProtSwitch = false;
					}
          config.setProtSwitchRewriteEnabled(parsedProtSwitch);
        }
      } // protocol-switch-rewriting element
      else if (childNode.getNodeName().equals("url-rewriting"))
      {
        if (haveUrlRewrite)
        {
          Object[] args = { "session-config", "url-rewriting" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveUrlRewrite = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedUrlRewrite;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, disables URL rewriting. Every other value enables
					// it.
					if (val.equalsIgnoreCase("false")) {
						parsedUrlRewrite = false;
					} else {
						parsedUrlRewrite = true;
					}
          config.setUrlRewritingEnabled(parsedUrlRewrite);
        }
      } // url-rewriting element
      else if (childNode.getNodeName().equals("session-tracking"))
      {
        if (haveSessionTrack)
        {
          Object[] args = { "session-config", "session-tracking" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSessionTrack = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedSessionTracking;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, disables session tracking. Every other value
					// enables it.
					if (val.equalsIgnoreCase("false")) {
						parsedSessionTracking = false;
					} else {
						parsedSessionTracking = true;
					}
          config.setSessionsEnabled(parsedSessionTracking);
        }
      } // session-tracking element
      else if (childNode.getNodeName().equals("cookie-name"))
      {
        if (haveCookieName)
        {
          Object[] args = { "session-config", "cookie-name" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieName = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedCookieName = textNode.getNodeValue().trim();
          config.setCookieName(parsedCookieName);
        }
      } // cookie-name element
      else if (childNode.getNodeName().equals("cookie-comment"))
      {
        if (haveCookieComment)
        {
          Object[] args = { "session-config", "cookie-comment" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieComment = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedCookieComment = textNode.getNodeValue().trim();
          config.setCookieComment(parsedCookieComment);
        }
      } // cookie-comment element
      else if (childNode.getNodeName().equals("cookie-domain"))
      {
        if (haveCookieDomain)
        {
          Object[] args = { "session-config", "cookie-domain" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieDomain = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();

				// Protect Against null values
				String val = (textNode != null && textNode.getNodeValue() != null) ? textNode.getNodeValue().trim() : "null";

        // Text that reads literally "null" after trimming is treated the same as a missing domain,
        // so no domain is set for it.
        if (containsOnlyPCData(textNode) && (!val.equals("null")))
        {
          String parsedCookieDomain = textNode.getNodeValue().trim();
          config.setCookieDomain(parsedCookieDomain);
        }
      } // cookie-domain element
      else if (childNode.getNodeName().equals("max-cookie-age"))
      {
        if (haveCookieMaxAge)
        {
          Object[] args = { "session-config", "max-cookie-age" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieMaxAge = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
            int parsedCookieMaxAge = Integer.parseInt(textNode.getNodeValue().trim());
            // The value is passed through unscaled, unlike the interval and timeout elements.
            config.setCookieMaxAge(parsedCookieMaxAge);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "max-cookie-age" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // max-cookie-age element
      else if (childNode.getNodeName().equals("cookie-path"))
      {
        if (haveCookiePath)
        {
          Object[] args = { "session-config", "cookie-path" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookiePath = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedCookiePath = textNode.getNodeValue().trim();
          config.setCookiePath(parsedCookiePath);
        }
      } // cookie-path element
      else if (childNode.getNodeName().equals("cookie-secure"))
      {
        if (haveCookieSecure)
        {
          Object[] args = { "session-config", "cookie-secure" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieSecure = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedCookieSecure;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, turns the secure flag off. Every other value
					// turns it on.
					if (val.equalsIgnoreCase("false")) {
						parsedCookieSecure = false;
					} else {
						parsedCookieSecure = true;
					}
          config.setCookieSecureEnabled(parsedCookieSecure);
        }
      } // cookie-secure element
      else if (childNode.getNodeName().equals("url-session-id-prefix"))
      {
        if (haveUrlSessionIdPrefix)
        {
          Object[] args = { "session-config", "url-session-id-prefix" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveUrlSessionIdPrefix = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedUrlSessionIdPrefix = textNode.getNodeValue().trim();
          config.setUrlSessionIdPrefix(parsedUrlSessionIdPrefix);
        }
      } // url-session-id-prefix element
      else if (childNode.getNodeName().equals("session-manager"))
      {
        if (haveSessionManagerClassName)
        {
          Object[] args = { "session-config", "session-manager" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSessionManagerClassName = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // This field is not reset when extensions turn out to be disabled, so a parsed class
          // name outlives the configuration reset below.
          parsedSessionManagerClassName = textNode.getNodeValue().trim();
        }
      } // session-manager element
      else if ( !naExtensionsEnabled &&
                !childNode.getNodeName().equals("#text") && 
                !childNode.getNodeName().equals("#comment") )
      {
        // Only report invalid elements when running in strict mode, i.e.
        // when naExtensionsEnabled is false.  Non-strict mode allows
        // other element names in the deployment descriptor.
        Object[] args = { "session-config", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node

    // Record whether every extension element was specified
    // with naExtensionsEnabled set.
    if ( naExtensionsEnabled && haveInvalidationInterval &&
            haveSwapInterval        && haveSwapDirectory &&
        haveMaxSessions         &&  haveMaxResidents &&
        havePersistence         &&  haveCookies &&
        haveProtSwitch          &&  haveUrlRewrite &&
        haveSessionTrack        &&  haveCookieName &&
        haveCookieComment       &&  haveCookieDomain &&
        haveCookieMaxAge        &&  haveCookiePath &&
        haveCookieSecure        &&  haveUrlSessionIdPrefix &&
        haveSessionManagerClassName )
    {
      ddMissingNaExtensions = false;
    }

    // Record whether any of the extension elements were specified.
    anyNaSessionExtensionsExist = ( haveInvalidationInterval ||
          haveSwapInterval  || haveSwapDirectory   ||
          haveMaxSessions   || haveMaxResidents || haveProtSwitch ||
          havePersistence   || haveCookies      || haveUrlRewrite ||
          haveSessionTrack  || haveCookieName   || haveCookieComment ||
          haveCookieDomain  || haveCookieMaxAge || haveCookiePath ||
          haveCookieSecure  || haveUrlSessionIdPrefix ||
          haveSessionManagerClassName );

    // Make sure the auto-generated session cookie is always set to the
    // context path.  If naExtensions are disabled and any of the
    // extensions were defined, undo everything.
    if (!naExtensionsEnabled && anyNaSessionExtensionsExist) {
      // The old object is kept just long enough to copy its timeout into the new one.
      SESessionManagerConfiguration origConfig = config;
      config = new SESessionManagerConfiguration();

      // Only retain the session timeout
      config.setSessionTimeout(origConfig.getSessionTimeout());
      // This forces the context path even if the descriptor gave a cookie-path, since that element
      // is itself an extension.
      config.setCookiePath(path);
    }

    // Cookie path was not specified: default the session cookie path
    // to the context path.
    else if (!haveCookiePath) {
      config.setCookiePath(path);
    }
  }

  /**
   * Reads one mime-mapping element into mimeMapping. Both extension and mime-type are required. If
   * either is missing, an error is logged and nothing is stored.
   */
  private void parseMimeMapping(Node n, String ddPath)
  {
    String	extension = null;
    String	mimeType = null;

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("extension"))
      {
        // A repeated extension is reported and ignored. The first value wins, and the loop goes
        // on.
        if (extension != null)
        {
          Object[] args = { "mime-mapping", "extension" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        }
        else
        {
          // get text between tags
          Node	textNode = childNode.getFirstChild();
          if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
          {
            extension = textNode.getNodeValue().trim();
          }
        }
      } //extension element
      else if (childNode.getNodeName().equals("mime-type"))
      {
        // A repeated mime-type is reported and ignored. The first value wins.
        if (mimeType != null)
        {
          Object[] args = { "mime-mapping", "mime-type" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        }
        else
        {
          // get text between tags
          Node	textNode = childNode.getFirstChild();
          if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
          {
            mimeType = textNode.getNodeValue().trim();
          }
        }
      } // mime-type element
      else if (!childNode.getNodeName().equals("#text") && 
                !childNode.getNodeName().equals("#comment") )
      {
        Object[] args = { "mime-mapping", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node

    // make sure both extension and mime-type were specified
    if (extension == null)
    {
      Object[] args = { "mime-mapping", "extension" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
    }
    else if (mimeType == null)
    {
      Object[] args = { "mime-mapping", "mime-type" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
    }
    else
    {
      // remove leading "." if specified
      if (extension.charAt(0) == '.')
      {
        mimeMapping.put(extension.substring(1), mimeType);
      }
      else
      {
        mimeMapping.put(extension, mimeType);
      }
    }
  }


  /**
   * Appends each welcome-file entry to welcomeFiles. A second list is rejected only if an earlier
   * list already added at least one entry. An empty earlier list does not block a later one.
   */
  private void parseWelcomeFileList(Node n, String ddPath)
  {
    // make sure there isn't already at least one "welcome-file" element
    if (welcomeFiles.size() > 0)
    {
      Object[] args = { "web-app", "welcome-file-list" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
      return;
    }

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("welcome-file"))
      {
        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String welcomeFile = textNode.getNodeValue().trim();
          // The entry is stored before the slash check, so a name that is reported still stays in
          // the list.
          welcomeFiles.addElement(welcomeFile);

          // single leading or trailing slash is bad
          if (welcomeFile.startsWith("/") || welcomeFile.endsWith("/"))
          {
            Object[] args = { welcomeFile };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_WELCOME_FILE"), args), ddPath);
          }
        }
      } // welcome-file element
      else if (!childNode.getNodeName().equals("#text") && 
                !childNode.getNodeName().equals("#comment") )
      {
        Object[] args = { "welcome-file-list", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node
  }

	/**
	 * Appends each external-lib entry to externalLibs. As with welcome files, a second list is
	 * refused only when the first one produced entries.
	 */
	private void parseExternalLibList(Node n, String ddPath)
	{
    // make sure there isn't already at least one "external-lib" element
    if (externalLibs.size() > 0)
    {
      Object[] args = { "web-app", "external-lib-list" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
      return;
    }

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("external-lib"))
      {
        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String externalLib = textNode.getNodeValue().trim();
          // Entries are kept as written after trimming. No path checks are made here.
          externalLibs.addElement(externalLib);
        }
      } // external-lib element
      else if (!childNode.getNodeName().equals("#text") &&
                !childNode.getNodeName().equals("#comment") )
      {
        Object[] args = { "external-lib-list", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node
	}

/**
 * Holds what is read from a deployment descriptor: error pages, tag libraries, JSP property
 * groups, resource references and locale encodings. Problems are reported through logError with
 * the descriptor path, and parsing goes on rather than throwing.
 */
    private static final String HTTP_PROTOCOL = "http://";

    /**
     * Reads one error-page element. It needs a location and exactly one of error-code or
     * exception-type. A repeated child is logged and the first value is kept.
     */
    private void parseErrorPage(Node n, String ddPath) {
        String code = null;
        String exceptionType = null;
        String location = null;
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("error-code")) {
                if (code != null) {
                    Object[] args = { "error-page", "error-code" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = childNode.getFirstChild();
                // getNodeValue is called only after containsOnlyPCData accepts the node, so that
                // check has to stay first. A child that fails either test is skipped without a
                // message and counts as absent.
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                code = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("exception-type")) {
                if (exceptionType != null) {
                    Object[] args = { "error-page", "exception-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                exceptionType = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("location")) {
                if (location != null) {
                    Object[] args = { "error-page", "location" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                location = textNode.getNodeValue().trim();
                continue;
            }
            // Whitespace between elements and XML comments appear as "#text" and "#comment" nodes.
            // They are skipped quietly, while any other unknown child is logged and the scan goes
            // on.
            if (childNode.getNodeName().equals("#text") || childNode.getNodeName().equals("#comment")) {
                continue;
            }
            Object[] args = { "error-page", childNode.getNodeName() };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
        // Location is checked first, so an entry without one is dropped whatever else it has.
        if (location == null) {
            Object[] args = { "error-page", "location" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        // Neither code nor exception-type, or both, is an error and nothing is recorded. Otherwise
        // exactly one set of parallel vectors gets a new element.
        if (code == null) {
            if (exceptionType == null) {
                logError(ErrorMsg.getMessage("ERR_BAD_ERR_PAGE_TAG1"), ddPath);
            } else {
                errorException.addElement(exceptionType);
                errorPageForException.addElement(location);
                // The path is kept both as written and in canonical form, in matching positions.
                errorPageForExceptionInternal.addElement(CanonicalizePath(location));
            }
        } else {
            if (exceptionType != null) {
                logError(ErrorMsg.getMessage("ERR_BAD_ERR_PAGE_TAG2"), ddPath);
                return;
            }
            errorCode.addElement(code);
            errorPageForCode.addElement(location);
            errorPageForCodeInternal.addElement(CanonicalizePath(location));
        }
    }

    /**
     * Children of jsp-config are handled in document order. taglib entries go to the taglib maps,
     * and each jsp-property-group becomes one JspPropertyGroup.
     */
    private void parseJspConfig(Node n, String ddPath) {
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("taglib")) {
                parseTagLib(childNode, ddPath);
                continue;
            }
            if (childNode.getNodeName().equals("jsp-property-group")) {
                // Property groups keep document order in a Vector, unlike taglibs, which are keyed
                // by URI.
                jspPropertyGroups.addElement(new JspPropertyGroup(this, childNode, ddPath));
                continue;
            }
            if (childNode.getNodeName().equals("#text") || childNode.getNodeName().equals("#comment"))
                continue;
            Object[] args = { "jsp-config", childNode.getNodeName() };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
    }

    /**
     * Reads one taglib element. It needs both taglib-uri and taglib-location, and a repeated
     * taglib-uri is logged with the first value kept.
     */
    private void parseTagLib(Node n, String ddPath) {
        String uri = null;
        String location = null;
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("taglib-uri")) {
                if (uri != null) {
                    Object[] args = { "taglib", "taglib-uri" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                uri = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("taglib-location")) {
                if (location != null) {
                    Object[] args = { "taglib", "taglib-location" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                location = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("#text") || childNode.getNodeName().equals("#comment"))
                continue;
            Object[] args = { "taglib", childNode.getNodeName() };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
        // Both values must be non-null before the puts below, since Hashtable rejects null keys
        // and values.
        if (uri == null) {
            Object[] args = { "taglib", "taglib-uri" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (location == null) {
            Object[] args = { "taglib", "taglib-location" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        taglibs.put(uri, location);
        taglibsInternal.put(internalTagLibURI(uri), CanonicalizePath(location));
    }

    /**
     * The key of a tag library URI in taglibsInternal: the scheme kept as written and only the
     * part after it canonicalized.
     */
    static String internalTagLibURI(String uri) {
        if (uri.toLowerCase().startsWith(HTTP_PROTOCOL))
            return uri.substring(0, HTTP_PROTOCOL.length()) + CanonicalizePath(uri.substring(HTTP_PROTOCOL.length()));
        return CanonicalizePath(uri);
    }

    /**
     * Walks the locale-encoding-mapping children by sibling links. Each mapping that has both a
     * locale and an encoding is stored in localeEncoding.
     */
    private void parseLocaleEncoding(Node n, String ddPath) {
        String locale = null;
        String encoding = null;
        Node childNode = n.getFirstChild();
        do {
            if (childNode.getNodeName().equals("locale-encoding-mapping")) {
                NodeList cNodeList = childNode.getChildNodes();
                for (int k = 0; k < cNodeList.getLength(); k++) {
                    Node cNode = cNodeList.item(k);
                    if (cNode.getNodeName().equals("locale")) {
                        Node textNode = cNode.getFirstChild();
                        if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                            continue;
                        locale = textNode.getNodeValue().trim();
                        continue;
                    }
                    if (cNode.getNodeName().equals("encoding")) {
                        Node textNode = cNode.getFirstChild();
                        if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                            continue;
                        encoding = textNode.getNodeValue().trim();
                        continue;
                    }
                    if (cNode.getNodeName().equals("#text") || cNode.getNodeName().equals("#comment"))
                        continue;
                    Object[] args = { "locale-encoding-mapping", cNode.getNodeName() };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
                }
                if (locale == null) {
                    Object[] args = { "locale", "locale-encoding-mapping" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
                    return;
                }
                if (encoding == null) {
                    Object[] args = { "encoding", "locale-encoding-mapping" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
                    return;
                }
                localeEncoding.put(locale, encoding);
            } else if (!childNode.getNodeName().equals("#text") && !childNode.getNodeName().equals("#comment")) {
                Object[] args = { "taglib", childNode.getNodeName() };
                logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        } while ((childNode = childNode.getNextSibling()) != null);
    }

    /**
     * Reads one resource-env-ref element. Name and type are required, the description may stay
     * null, and the result is stored under its name, replacing any earlier entry with that name.
     */
    private void parseResourceEnvRef(Node n, String ddPath) {
        String name = null;
        String type = null;
        String description = null;
        Node currentNode = n.getFirstChild();
        // The do-while below reads currentNode before any null test, so an element with no
        // children has to be stopped here.
        if (currentNode == null) {
            Object[] args = { "resource-env-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }
        // In a do-while, continue jumps to the while condition, so every continue below still
        // moves on to the next sibling.
        do {
            String currentNodeName = currentNode.getNodeName();
            if (currentNodeName.equals("resource-env-ref-name")) {
                if (name != null) {
                    Object[] args = { "resource-env-ref", "resource-env-ref-name" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                name = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("resource-env-ref-type")) {
                if (type != null) {
                    Object[] args = { "resource-env-ref", "resource-env-ref-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                type = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "resource-env-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                description = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("#text") || currentNodeName.equals("#comment"))
                continue;
            Object[] args = { "resource-env-ref", currentNodeName };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        } while ((currentNode = currentNode.getNextSibling()) != null);
        if (name == null) {
            Object[] args = { "resource-env-ref", "resource-env-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (type == null) {
            Object[] args = { "resource-env-ref", "resource-env-ref-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        // setDescription may receive null when no description element was given.
        ResourceEnvRef ref = new ResourceEnvRef(name, type);
        ref.setDescription(description);
        resourceEnvRefs.put(name, ref);
    }

    /**
     * Reads one resource-ref element. res-ref-name, res-type and res-auth are required, while
     * description and res-sharing-scope are optional. A repeated child is logged and the first
     * value is kept.
     */
    private void parseResourceRef(Node n, String ddPath) {
        String name = null;
        String type = null;
        String auth = null;
        String description = null;
        String scope = null;
        // As in parseResourceEnvRef, this guard is needed because the loop dereferences the first
        // child unconditionally.
        Node currentNode = n.getFirstChild();
        if (currentNode == null) {
            Object[] args = { "resource-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }
        do {
            String currentNodeName = currentNode.getNodeName();
            if (currentNodeName.equals("res-ref-name")) {
                if (name != null) {
                    Object[] args = { "resource-ref", "res-ref-name" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                name = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("res-type")) {
                if (type != null) {
                    Object[] args = { "resource-ref", "res-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                type = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("res-auth")) {
                if (auth != null) {
                    Object[] args = { "resource-ref", "res-auth" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                auth = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "resource-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                description = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("res-sharing-scope")) {
                if (scope != null) {
                    Object[] args = { "resource-ref", "res-sharing-scope" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                scope = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("#text") || currentNodeName.equals("#comment"))
                continue;
            Object[] args = { "resource-ref", currentNodeName };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        } while ((currentNode = currentNode.getNextSibling()) != null);
        // Required fields are checked in the order name, type, auth, and only the first one
        // missing is reported.
        if (name == null) {
            Object[] args = { "resource-ref", "res-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (type == null) {
            Object[] args = { "resource-ref", "res-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (auth == null) {
            Object[] args = { "resource-ref", "res-auth" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        ResourceRef ref = new ResourceRef(name, type, auth);
        ref.setDescription(description);
        // Scope stays null when res-sharing-scope is absent. No default is applied here.
        ref.setScope(scope);
        // Keyed by res-ref-name, so a second resource-ref with the same name replaces the first.
        resourceRefs.put(name, ref);
    }

/**
 * Holds the security settings and environment entries read from one web application's deployment
 * descriptor. Each parse method reads one DOM element, sends every problem to logError together
 * with the descriptor path ddPath, and carries on parsing instead of throwing.
 */

   /**
    * Builds one SecurityConstraint from a security-constraint element and appends it to
    * securityConstraints. It is appended only when at least one web-resource-collection is valid;
    * collections that fail validation are left out and the valid ones are kept.
    */
   private void parseSecurityConstraint(Node n, String ddPath) {
      Vector webResourceCollections = new Vector();
      AuthConstraint authConstraint    = null;
      UserDataConstraint userDataConstraint = null;
      Node currentNode;
      Node currentSubNode;
      String currentNodeName;
      String currentSubNodeName;
      String displayname = null;

      // there should be one or more web-resource-collection nodes,
      // zero or one auth-constraint nodes, and one or zero
      // user-data-constraint nodes
      if((currentNode = n.getFirstChild()) == null) {

         // a security-constraint node must not be empty
         Object args[] = {"security-constraint"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
            args), ddPath);
         return;
      }

      // DOM gives whitespace between tags as "#text" nodes and XML comments as "#comment" nodes,
      // so each loop skips those names rather than reporting them as invalid sub-elements.
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("display-name")) {
            if((currentSubNode = currentNode.getFirstChild()) == null) {
               // display-name should not be empty
               Object args[] = {"display-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EMPTY_TAG"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               // Values are trimmed, so surrounding whitespace or line breaks in the descriptor
               // text are never part of the stored value.
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null) {
                      displayname = textNode.getNodeValue().trim();
               }
            }

         // a security-constraint node can have one or more
         // web-resource-collection nodes
         } else if(currentNodeName.equals("web-resource-collection")) {

            // a web-resource-collection node must have one or more child nodes
            if((currentSubNode = currentNode.getFirstChild()) == null) {

               Object args[] = {"web-resource-collection"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
                  args), ddPath);

            } else {
               String webResourceName = null;
               Vector urlPatterns = new Vector(0,1);
               Vector httpMethods = new Vector(0,1);
               String description = null;
               Node textNode;

               do {
                  // get the sub-node name
                  currentSubNodeName = currentSubNode.getNodeName();

                  if(currentSubNodeName.equals("web-resource-name")) {
                     // The first web-resource-name wins; later ones are only reported.
                     if(webResourceName != null) {
                        Object args[] = {"web-resource-collection",
                           "web-resource-name"};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                           args), ddPath);
                     } else {
                        textNode = currentSubNode.getFirstChild();
                        if(containsOnlyPCData(textNode)
                           && textNode.getNodeValue() != null) {
                              webResourceName =
                                 textNode.getNodeValue().trim();
                        }
                     }

                  } else if(currentSubNodeName.equals("url-pattern")) {
                     // Each web-resource-collection node can have one
                     // or more url-pattern nodes.
                     textNode = currentSubNode.getFirstChild();
                     if(containsOnlyPCData(textNode)
                        && textNode.getNodeValue() != null) {
                           urlPatterns.addElement(
                              textNode.getNodeValue().trim());
                     }

                  } else if(currentSubNodeName.equals("http-method")) {
                     // Each web-resource-collection node can have zero
                     // or more http-method nodes.
                     textNode = currentSubNode.getFirstChild();
                     if(containsOnlyPCData(textNode)
                        && textNode.getNodeValue() != null) {
                           httpMethods.addElement(
                              textNode.getNodeValue().trim());
                     }

                  } else if(currentSubNodeName.equals("description")) {
                     // Each web-resource-collection node can have zero
                     // or one description nodes.
                     if(description != null) {
                        Object args[] = {"web-resource-collection",
                           "description"};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                           args), ddPath);
                     } else {
                        textNode = currentSubNode.getFirstChild();
                        if(containsOnlyPCData(textNode)
                           && textNode.getNodeValue() != null) {
                              description = textNode.getNodeValue().trim();
                        }
                     }

                  } else if(!currentSubNodeName.equals("#text")
                     && !currentSubNodeName.equals("#comment")) {

                     // There are no other web-resource-collection
                     // sub-nodes.
                     Object args[] = {"web-resource-collection",
                        currentSubNodeName};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                        args), ddPath);
                  }

               } while((currentSubNode = currentSubNode.getNextSibling())
                  != null);

               // Only one of the two missing-tag errors is reported per collection: a missing name
               // hides a missing url-pattern.
               if(webResourceName == null) {
                  Object args[] = {"web-resource-collection",
                     "web-resource-name"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_MISSING_TAG"),
                     args), ddPath);

               } else if(urlPatterns.isEmpty()) {
                  Object args[] = {"web-resource-collection", "url-pattern"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_MISSING_TAG"),
                     args), ddPath);

               } else {
                  // Each web-resource-collection node must have a
                  // web-resource-name node, one or more url-pattern
                  // nodes, and zero or more http-method nodes.
                  WebResourceCollection collection =
                     new WebResourceCollection(webResourceName);
                  collection.setUrlPatterns(urlPatterns);
                  // An empty httpMethods vector is passed on as is when no http-method child was
                  // given.
                  collection.setHttpMethods(httpMethods);
                  collection.setDescription(description);
                  webResourceCollections.addElement(collection);
               }
            }

         // A security-constraint node can have zero or one auth-constraint
         // nodes.
         } else if(currentNodeName.equals("auth-constraint")) {
            // The first auth-constraint wins; a second one is reported in the else branch and its
            // contents are not read.
            if(authConstraint == null) {
               authConstraint = new AuthConstraint();

               // get auth-constraint child nodes
               currentSubNode = currentNode.getFirstChild();
               Vector roleNames = new Vector(0,1);

               String description =
                  null; // Each auth-constraint node can have
                        // zero or one description nodes.

               if(currentSubNode != null) {
                  do {
                     // get the sub-node name
                     currentSubNodeName = currentSubNode.getNodeName();

                     if(currentSubNodeName.equals("role-name")) {
                        // Each auth-constraint node can have zero or
                        // more role-name nodes to declare its roles.
                        Node textNode = currentSubNode.getFirstChild();
                        if(containsOnlyPCData(textNode)
                           && textNode.getNodeValue() != null) {
                              roleNames.addElement(
                                 textNode.getNodeValue().trim());
                        }

                     } else if(currentSubNodeName.equals("description")) {
                        // Each auth-constraint node can have zero or
                        // one description nodes.
                        if(authConstraint.getDescription() != null) {
                           Object args[] = {"auth-constraint",
                              "description"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           Node textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null) {
                                 authConstraint.setDescription(
                                    textNode.getNodeValue().trim());
                           }
                        }

                     } else if(!currentSubNodeName.equals("#text")
                        && !currentSubNodeName.equals("#comment")) {

                        // There are no other auth-constraint
                        // sub-nodes.
                        Object args[] = {"auth-constraint",
                           currentSubNodeName};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                           args), ddPath);
                     }

                  } while((currentSubNode = currentSubNode.getNextSibling())
                     != null);
               }

               authConstraint.setRoleNames(roleNames);
               Enumeration newroles = roleNames.elements();
               while(newroles.hasMoreElements()) {
                  String s = (String)newroles.nextElement();
               }

            } else {
               Object args[] = {"security-constraint", "auth-constraint"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            }

         // a security-constraint node can have zero or one
         // user-data-constraint nodes
         } else if(currentNodeName.equals("user-data-constraint")) {

            if(userDataConstraint != null) {

               // more than one user-data-constraint node is found
               Object args[] = {"security-constraint",
                  "user-data-constraint"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               // there should one transport-guarantee node and zero or one
               // description node
               String transportGuarantee = null;
               String description = null;

               // get user-data-constraint child nodes
               currentSubNode = currentNode.getFirstChild();
               // An empty user-data-constraint is reported and no UserDataConstraint is created,
               // so the security constraint ends up with a null one.
               if(currentSubNode == null) {
                  Object args[] = {"user-data-constraint","description"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
                     args), ddPath);
               } else {
                  do {
                     // get the sub-node name
                     currentSubNodeName = currentSubNode.getNodeName();

                     if(currentSubNodeName.equals("transport-guarantee")) {

                        // A user-data-constraint node must have exactly
                        // one transport-guarantee node.
                        if(transportGuarantee != null) {
                           Object args[] = {"user-data-constraint",
                              "transport-guarantee"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           Node textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null
                              ) {
                                 transportGuarantee =
                                    textNode.getNodeValue().trim();
                           }
                        }

                     } else if(currentSubNodeName.equals("description")) {

                        // The user-data-constraint node can have zero or
                        // one description nodes.
                        if(description != null) {
                           Object args[] = {"user-data-constraint",
                              "description"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           Node textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null
                              ) {
                                 description = textNode.getNodeValue().trim();
                           }
                        }

                     } else if(!currentSubNodeName.equals("#text")
                        && !currentSubNodeName.equals("#comment")) {

                        // There are no other user-data-constraint
                        // sub-nodes.
                        Object args[] = {"user-data-constraint",
                           currentSubNodeName};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                           args), ddPath);
                     }

                  } while((currentSubNode = currentSubNode.getNextSibling())
                     != null);

                  // The description alone does not make a user-data-constraint valid; without a
                  // transport-guarantee the whole element is dropped.
                  if(transportGuarantee == null) {
                     // A user-data-constraint node must have a
                     // transport-guarantee node.
                     Object args[] = {"user-data-constraint",
                        "transport-guarantee"};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"),
                        args), ddPath);
                  } else {
                     userDataConstraint =
                        new UserDataConstraint(transportGuarantee);
                     userDataConstraint.setDescription(description);
                  }
               }
            }

         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other security-constraint sub-nodes.
            Object args[] = {"security-constraint", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }

      } while((currentNode = currentNode.getNextSibling())
            != null);

      // A constraint without any valid collection is not stored, even when its auth-constraint and
      // user-data-constraint parsed cleanly.
      if(webResourceCollections.isEmpty()) {
         // A security-constraint node must have at least one
         // web-resource-name node
         Object args[] = {"security-constraint", "web-resource-name"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else {
         SecurityConstraint sC =
            new SecurityConstraint(webResourceCollections);
         // displayname, authConstraint and userDataConstraint may each still be null here.
         sC.setName(displayname);
         sC.setAuthConstraint(authConstraint);
         sC.setUserDataConstraint(userDataConstraint);
         securityConstraints.addElement(sC);
      }
   }

   /**
    * Reads the login-config element into the public authMethod, realmName, formLoginPage and
    * formErrorPage fields. Only one login-config per application is accepted.
    */
   private void parseLoginConfig(Node n, String ddPath) {
      if(haveLoginConfig) {
         // more than one login-config node is found
         Object args[] = {"web-app", "login-config"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
            args), ddPath);
         return;
      }
      // The flag is set before the body is parsed, so a second login-config is rejected even when
      // the first one was empty or held only errors.
      haveLoginConfig = true;

      // there should zero or one auth-method nodes, zero or one
      // realm-name nodes, and zero or one form-login-config nodes
      Node currentNode;
      // An empty login-config returns here, before the default at the end of this method is
      // applied, so authMethod stays null rather than becoming "NONE".
      if((currentNode = n.getFirstChild()) == null) {
         // a login-config node can be empty
         return;
      }

      Node currentSubNode;
      String currentNodeName;
      String currentSubNodeName;
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("auth-method")) {
            if(authMethod != null) {

               // more than one auth-method node is found
               Object args[] = {"login-config", "auth-method"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null) {
                     authMethod = textNode.getNodeValue().trim();
               }
               // The checks below are exact and case-sensitive, so "basic" is reported as an
               // invalid method. A DIGEST or invalid value is only logged; it stays in authMethod
               // and a later auth-method is still rejected as a duplicate.
               if(authMethod != null && authMethod.equals("DIGEST")) {
                  // unsupported auth method
                  Object args[] = {"login-config", "auth-method"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_NOT_SUPPORTED"),
                     args), ddPath);
               } else if(authMethod != null && !authMethod.equals("BASIC")
                  && !authMethod.equals("FORM")
                  && !authMethod.equals("CLIENT-CERT")) {

                  // invalid auth method
                  Object args[] = {"login-config", "auth-method", authMethod};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_AUTHMETHOD"),
                     args), ddPath);
               }
            }

         } else if(currentNodeName.equals("realm-name")) {
            // The first realm-name wins; later ones are reported and ignored.
            if(realmName != null) {

               // more than one realm-name node is found
               Object args[] = {"login-config", "realm-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null) {
                     realmName = textNode.getNodeValue().trim();
               }
            }

         } else if(currentNodeName.equals("form-login-config")) {
            // A repeated form-login-config is detected only through the stored formLoginPage
            // field.
            if(formLoginPage != null) {

               // more than one form-login-config node is found
               Object args[] = {"login-config", "form-login-config"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);

            } else {
               // there should be one form-login-page node and
               // one form-error-page node

               // get form-login-config child nodes
               if((currentSubNode = currentNode.getFirstChild()) == null) {

                  Object args[] = {"form-login-config"};
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
                     args), ddPath);

               } else {
                  // the pages are stored only when both are present
                  String localFormLoginPage = null;
                  String localFormErrorPage = null;
                  Node textNode = null;

                  do {
                     // get the sub-node name
                     currentSubNodeName = currentSubNode.getNodeName();

                     if(currentSubNodeName.equals("form-login-page")) {
                         if(localFormLoginPage != null) {
                            Object args[] = {"form-login-config",
                               "form-login-page"};
                            logError(MessageFormat.format(
                               ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                               args), ddPath);
                         } else {
                            textNode = currentSubNode.getFirstChild();
                            if(containsOnlyPCData(textNode)
                               && textNode.getNodeValue() != null) {
                                  localFormLoginPage =
                                     textNode.getNodeValue().trim();
                            }
                         }
                      } else if(currentSubNodeName.equals("form-error-page")) {
                         if(localFormErrorPage != null) {
                            Object args[] = {"form-login-config",
                               "form-error-page"};
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                              args), ddPath);
                        } else {
                           textNode = currentSubNode.getFirstChild();
                           if(containsOnlyPCData(textNode)
                              && textNode.getNodeValue() != null) {
                                 localFormErrorPage =
                                    textNode.getNodeValue().trim();
                           }
                        }
                     } else if(!currentSubNodeName.equals("#text")
                           && !currentSubNodeName.equals("#comment")) {

                        // There are no other form-login-config sub-nodes.
                        Object args[] = {"form-login-config",
                           currentSubNodeName};
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
                           args), ddPath);
                     }

                  } while((currentSubNode = currentSubNode.getNextSibling())
                     != null);

                  if(localFormLoginPage == null) {
                     // A form-login-config node must have a form-login-page
                     // node.
                     Object args[] = {"form-login-config", "form-login-page"};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"),
                        args), ddPath);
                  }
                  if(localFormErrorPage == null) {
                     // A form-login-config node must have a form-error-page
                     // node.
                     Object args[] = {"form-login-config", "form-error-page"};
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"),
                        args), ddPath);
                  }
                  // Both pages are stored together or not at all; if either is missing,
                  // formLoginPage and formErrorPage keep their previous values.
                  if(localFormLoginPage != null
                        && localFormErrorPage != null) {
                     formLoginPage = localFormLoginPage;
                     formErrorPage = localFormErrorPage;
                  }
               }
            }

         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other login-config sub-nodes.
            Object args[] = {"login-config", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }
      } while((currentNode = currentNode.getNextSibling()) != null);

      // Applied only when a non-empty login-config has been parsed without an auth-method child.
      if(authMethod == null) {
         authMethod = "NONE";  // Default value of auth-method is NONE.
      }
   }

   /**
    * Reads one security-role element. It needs exactly one role-name and allows at most one
    * description. On missing role-name the role is not stored.
    */
   private void parseSecurityRole(Node n, String ddPath) {

      // there must be zero or one description nodes and one role-name node
      Node currentNode;
      if((currentNode = n.getFirstChild()) == null) {
         // a security-role node must not be empty
         Object args[] = {"security-role"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
            args), ddPath);
         return;
      }

      String currentNodeName;
      String roleName = null;
      String description = null;
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("role-name")) {
            if(roleName != null) {
               Object args[] = {"security-role", "role-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     roleName = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("description")) {
            if(description != null) {
               Object args[] = {"security-role", "description"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     description =
                        textNode.getNodeValue().trim();
               }
            }
         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other security-role sub-nodes.
            Object args[] = {"security-role", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }
      } while((currentNode = currentNode.getNextSibling()) != null);

      // A role-name element whose text could not be read leaves roleName null and is reported here
      // as missing.
      if(roleName == null) {
         Object args[] = {"security-role", "role-name"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else {
         SecurityRole role = new SecurityRole(roleName);
         role.setDescription(description);
         // Here name is the application name field, not a role name; both the application name and
         // getPath() are passed so the role records where it was declared.
         role.setAppName(name);
         role.setAppPath(name, getPath());
         // Keyed by role name, so a later security-role with the same role-name replaces the
         // earlier entry in the table without any error being logged.
         securityRoles.put(roleName, role);
      }
   }

   /**
    * Reads one env-entry element, stores it in envEntries and binds its value in the naming
    * context. A name and a type are both required; value and description are optional.
    */
   private void parseEnvEntry(Node n, String ddPath) {

      // there should be zero or one description nodes, one env-entry-name node,
      // one env-entry-type node and zero or one env-entry-value nodes
      Node currentNode;
      if((currentNode = n.getFirstChild()) == null) {
         // an env-entry node must not be empty
         Object args[] = {"env-entry"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),
            args), ddPath);
         return;
      }

      String currentNodeName;
      // This local name shadows the application name field; throughout this method name means the
      // env-entry-name text, and it is the key used in envEntries and for binding.
      String name = null;
      String type = null;
      String value = null;
      String description = null;
      do {
         // get the node name
         currentNodeName = currentNode.getNodeName();

         if(currentNodeName.equals("env-entry-name")) {
            if(name != null) {
               Object args[] = {"env-entry", "env-entry-name"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     name = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("env-entry-type")) {
            if(type != null) {
               Object args[] = {"env-entry", "env-entry-type"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     type = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("env-entry-value")) {
            if(value != null) {
               Object args[] = {"env-entry", "env-entry-value"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     value = textNode.getNodeValue().trim();
               }
            }
         } else if(currentNodeName.equals("description")) {
            if(description != null) {
               Object args[] = {"env-entry", "description"};
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"),
                  args), ddPath);
            } else {
               Node textNode = currentNode.getFirstChild();
               if(containsOnlyPCData(textNode)
                  && textNode.getNodeValue() != null
                  ) {
                     description = textNode.getNodeValue().trim();
               }
            }
         } else if(!currentNodeName.equals("#text")
            && !currentNodeName.equals("#comment")) {

            // There are no other env-entry sub-nodes.
            Object args[] = {"env-entry", currentNodeName};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),
               args), ddPath);
         }
      } while((currentNode = currentNode.getNextSibling()) != null);

      // As in the web-resource-collection check, only the first missing tag is reported.
      if(name == null) {
         Object args[] = {"env-entry", "env-entry-name"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else if(type == null) {
         Object args[] = {"env-entry", "env-entry-type"};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"),
            args), ddPath);
      } else {
         EnvEntry entry = new EnvEntry(name, type);
         entry.setValue(value);
         entry.setDescription(description);
         // Keyed by entry name, so a repeated env-entry-name replaces the earlier entry. The entry
         // is bound by init, under the application class loader, so it lands in the
         // application's own bindings.
         envEntries.put(name, entry);
      }
   }

   /**
    * Bind or re-bind the named value to the passed type and value.
    * @param name the name to bind
    * @param type the java class name of the type
    * @param value the value string to bind
    */
   public boolean bindEnvEntry(String name, String type, String value,
       String ddPath) {

      try {
         // A new InitialContext is built with the server-wide environment on every call, so this
         // method can be called again later to rebind one entry on its own.
         Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);
         // A null value still rebinds the name, so an env-entry without env-entry-value replaces
         // any earlier binding under that name with null.
         if(value == null) {
            ctx.rebind(name, null); // reset the bound value
         } else if(type.equals("java.lang.Boolean")) {
            // Boolean.valueOf never throws: "true" in any letter case gives TRUE, and every other
            // text, for example "yes", gives FALSE.
            Boolean b = Boolean.valueOf(value);
            ctx.rebind(name, b);
         } else if(type.equals("java.lang.Integer")) {
            // A value that does not parse, such as "1.5" for an Integer or "abc" for a Double,
            // throws NumberFormatException, which the catch below logs before returning false.
            Integer i = Integer.valueOf(value);
            ctx.rebind(name, i);
         } else if(type.equals("java.lang.Double")) {
            Double d = Double.valueOf(value);
            ctx.rebind(name, d);
         } else if(type.equals("java.lang.Float")) {
            Float f = Float.valueOf(value);
            ctx.rebind(name, f);
         } else if(type.equals("java.lang.String")) {
            ctx.rebind(name, value);
         } else {
            // Value is not of a Java type that we support.
            Object args[] = {name, type, value};
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_ENV_ENT_BIND"),
               args), ddPath);
            return false;
         }
      } catch(Exception e) {
         // binding failed
         Object args[] = {name, type, value};
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_ENV_ENT_BIND"),
            args), ddPath);
         ServletExec.logException(e);
         return false;
      }

      return true;
   }

   /**
    * Clears every binding at the root of the naming context built from the same environment used
    * by bindEnvEntry, not only the entries parsed by this instance.
    */
   private void unbindEnvEntriesEjbRefs() {
      try {
         Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);
         NamingEnumeration enumeration = ctx.list("");
         NameClassPair ncp;
         // Every name listed at the root of the context is unbound. Because the try encloses the
         // whole loop, the first failing unbind ends the loop and the rest stay bound; the
         // exception is dropped without logging.
         while(enumeration.hasMoreElements()) {
            ncp = (NameClassPair)enumeration.nextElement();
            ctx.unbind(ncp.getName());
         }
      } catch(Exception e) {
      }
   }

/**
 * Holds the parsed deployment information of one web application: servlet mappings split by kind
 * of url-pattern, JSP property groups, security constraints, EJB references and filter
 * url-patterns. It resolves request URLs against them.
 */

    /**
     * Parses an ejb-ref.
     * 
     * @param n
     *            a Node element
     */
    private void parseEjbRef(Node n, String ddPath) {

        // Whitespace between tags is a child node, so an element holding only blanks is not
        // reported as empty; it fails later on the first missing mandatory tag instead.
        Node currentNode = n.getFirstChild();
        if (currentNode == null) {
            Object[] args = { "ejb-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }

        // mandatory, at most one of each
        String name = null;
        String type = null;
        String home = null;
        String remote = null;

        // optional stuff
        String link = null;
        String description = null;

        // only one of each of these tags is used; extras are reported
        do {
            // The first tag of each kind with usable text wins, and later ones are logged and
            // ignored. If the first has no text or fails containsOnlyPCData, the variable stays
            // null, so a later tag of the same kind is taken without a warning.
            String currentNodeName = currentNode.getNodeName();
            Node textNode;
            if (currentNodeName.equals("ejb-ref-name")) {
                if (name != null) {
                    logError("An ejb-ref tag can only have 1 ejb-ref-name tag. Extras were found and ignored.", ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            // Whitespace-only text trims to "", which is not null and so counts as
                            // present for the mandatory checks below.
                            name = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-ref-type")) {
                if (type != null) {
                    Object[] args = { "ejb-ref", "ejb-ref-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            type = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("home")) {
                if (home != null) {
                    Object[] args = { "ejb-ref", "home" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            home = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("remote")) {
                if (remote != null) {
                    Object[] args = { "ejb-ref", "remote" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            remote = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-link")) {
                if (link != null) {
                    Object[] args = { "ejb-ref", "ejb-link" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            link = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "ejb-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            description = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("#text") || currentNodeName.equals("#comment")) {
                // text and comments are ignored
            } else {
                // Any other node, such as a CDATA section or processing instruction, is reported
                // as an invalid sub-element, but parsing goes on.
                Object[] args = { "ejb-ref", currentNodeName };
                logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        } while ((currentNode = currentNode.getNextSibling()) != null);

        // check if all the mandatory stuff was found; if not log an error
        if (name == null) {
            // Checks stop at the first missing mandatory tag, so only one missing tag is reported
            // per element and nothing is stored or bound.
            Object[] args = { "ejb-ref", "ejb-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        if (type == null) {
            Object[] args = { "ejb-ref", "ejb-ref-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        if (home == null) {
            Object[] args = { "ejb-ref", "home" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        if (remote == null) {
            Object[] args = { "ejb-ref", "remote" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        // got all the stuff, now let's create an EjbRef object
        EjbRef ref = new EjbRef(name, type, home, remote);

        // set optional stuff
        ref.setLink(link);
        // Link and description stay null when their tags were absent. The table is keyed by name,
        // so a later ejb-ref with the same name replaces this one. It is bound by init, under the
        // application class loader, so it lands in the application's own bindings.
        ref.setDescription(description);

        // add it to the table
        ejbRefs.put(name, ref);
    }

    /*
     * Instantiates the home class through the application class loader and
     * binds the instance under the given name; logs and returns false on
     * failure.
     */
    public boolean bindEjbRef(String name, String home, String ddPath) {
        try {
            // A new InitialContext is built on every call from ServletExec.dsEnv.
            Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);

            // The class is loaded and initialized through the application's class loader, so the
            // home class must be visible there. newInstance needs an accessible no-argument
            // constructor.
            Class c = Class.forName(home, true, context.getApplClassLoader());
            Object ejbHome = c.newInstance();
            // rebind replaces whatever is already bound under this name, so binding all references
            // again does not fail on names bound earlier.
            ctx.rebind(name, ejbHome);
            return true;
        } catch (Exception e) {
            Object[] args = { name, home };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EJB_REF_BIND"), args), ddPath);
            ServletExec.logException(e);
            return false;
        }
    }

    /**
     * bind all ejb references
     */
    private void bindAllEjbRefs() {
        // check for ejbRefs first
        if (ejbRefs == null || ejbRefs.isEmpty())
            return;
        // Every stored reference is bound again, in Hashtable order rather than descriptor order.
        // A failure is logged and the loop goes on.
        Enumeration refs = ejbRefs.elements();
        while (refs.hasMoreElements()) {
            EjbRef ref = (EjbRef) refs.nextElement();
            // Error messages use the ddPath field here, not a per-parse path.
            bindEjbRef(ref.getName(), ref.getHome(), ddPath);
        }
    }

    /**
     * Parses an ejb-local-ref.
     * 
     * @param n
     *            a Node element
     */
    private void parseEjbLocalRef(Node n, String ddPath) {

        // Same rules as parseEjbRef, with local-home and local in place of home and remote.
        Node currentNode = n.getFirstChild();
        if (currentNode == null) {
            Object[] args = { "ejb-local-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }

        // mandatory, at most one of each
        String name = null;
        String type = null;
        String home = null;
        String local = null;

        // optional stuff
        String link = null;
        String description = null;

        // only one of each of these tags is used; extras are reported
        do {
            String currentNodeName = currentNode.getNodeName();
            Node textNode;
            if (currentNodeName.equals("ejb-ref-name")) {
                if (name != null) {
                    logError("An ejb-local-ref tag can only have 1 ejb-ref-name tag. Extras were found and ignored.",
                            ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            name = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-ref-type")) {
                if (type != null) {
                    Object[] args = { "ejb-local-ref", "ejb-ref-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            type = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("local-home")) {
                if (home != null) {
                    Object[] args = { "ejb-local-ref", "local-home" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            home = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("local")) {
                if (local != null) {
                    Object[] args = { "ejb-local-ref", "local" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            local = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-link")) {
                if (link != null) {
                    Object[] args = { "ejb-local-ref", "ejb-link" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            link = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "ejb-local-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            description = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("#text") || currentNodeName.equals("#comment")) {
                // text and comments are ignored
            } else {
                Object[] args = { "ejb-local-ref", currentNodeName };
                logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        } while ((currentNode = currentNode.getNextSibling()) != null);

        // check if all the mandatory stuff was found; if not log an error
        if (name == null) {
            Object[] args = { "ejb-local-ref", "ejb-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (type == null) {
            Object[] args = { "ejb-local-ref", "ejb-ref-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (home == null) {
            Object[] args = { "ejb-local-ref", "local-home" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (local == null) {
            Object[] args = { "ejb-local-ref", "local" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        // got all the stuff, now let's create an EjbLocalRef object
        EjbLocalRef ref = new EjbLocalRef(name, type, home, local);

        // set optional stuff
        ref.setLink(link);
        ref.setDescription(description);

        // Keyed by name, so a duplicate name replaces the earlier entry. Unlike ejb-ref, local
        // references are only stored here, not bound.
        ejbLocalRefs.put(name, ref);
    }

    /**
     * Compares the URL with the exact, prefix and suffix aliases, in that
     * order, and then falls back to the default servlet. The servlet path,
     * path info, invoker flag and prefix length of the first match are
     * appended to the given buffers.
     * 
     * @param urlString
     *            a String representation of the servlet path and path info.
     * @return a String representing the name of the requested servlet, or
     *         null if nothing matches.
     */
    public String getServletName(String urlString, StringBuffer servletPath, StringBuffer pathInfo,
            StringBuffer invoker, StringBuffer prefixLen) {

        // loop through the exact aliases first
        int size = exactAliases.size();
        // Within each kind the first mapping in list order wins, not the longest pattern. Results
        // are appended to the buffers, so any content they already hold is kept.
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) exactAliases.elementAt(j);
            String alias = sm.getUrlPatternCanon();
            if (urlString.equals(alias)) {
                servletPath.append(urlString);
                // For an exact match prefixLen is the whole URL length, since URL and alias are
                // equal.
                prefixLen.append(Integer.toString(alias.length()));
                return sm.getServletName();
            }
        }

        // loop through the prefixAliases next
        size = prefixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) prefixAliases.elementAt(j);
            String alias = sm.getUrlPatternCanon();
            // remove the trailing "/*"
            // e.g. /prefix-alias/*
            int servletPathLen = alias.length() - 2;
            alias = alias.substring(0, servletPathLen);
            // now the alias is only the "/prefix-alias" part
            if (urlString.startsWith(alias)) {
                // "/app" itself matches with servletPath "/app", empty pathInfo and prefixLen 4.
                if (urlString.length() == servletPathLen) {
                    // e.g. "/prefix-alias"
                    // servlet is identified
                    servletPath.append(urlString);
                    prefixLen.append(Integer.toString(servletPathLen));
                    return sm.getServletName();
                } else {
                    // longer URL string - first check to make sure that it is a
                    // true substring
                    // e.g. urlString = "/prefix-alias/remaining"
                    // something like
                    // "/prefix-alias-stuff-remaining" should not go to this mapping
                    char c = urlString.charAt(servletPathLen);
                    // If this character is not '/', as for "/apple", the loop moves on to the next
                    // prefix mapping rather than stopping.
                    if (c == '/') {
                        // urlString should be "/prefix-alias/remaining"
                        String s = sm.getServletName();
                        if (!s.equals("invoker")) {
                            // Example: "/app/x/y" gives servletPath "/app" and pathInfo "/x/y".
                            servletPath.append(urlString.substring(0, servletPathLen));
                            pathInfo.append(urlString.substring(servletPathLen));
                            prefixLen.append(Integer.toString(servletPathLen));
                            return s;
                        } else {
                            // A mapping to the servlet named "invoker" takes the servlet name from
                            // the URL instead of the mapping.
                            invoker.append("true");
                            // the servlet name is the next path segment of the
                            // remaining string, starting at servletPathLen + 1
                            int endpos = urlString.indexOf('/', servletPathLen + 1);
                            String n;
                            if (endpos != -1) {
                                n = urlString.substring(servletPathLen + 1, endpos);
                                servletPath.append(urlString.substring(0, endpos));
                                pathInfo.append(urlString.substring(endpos));
                            } else {
                                n = urlString.substring(servletPathLen + 1);
                                servletPath.append(urlString);
                            }
                            // prefixLen is the mapping's prefix length, 8 in the example above,
                            // not the length of servletPath.
                            prefixLen.append(Integer.toString(servletPathLen));
                            return n;
                        }
                    }
                }
            }
        }

        // loop through the suffixAliases next
        size = suffixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(j);
            String alias = sm.getUrlPattern();
            // Uses the raw pattern, not the canonical one; dropping the first character turns
            // "*.jsp" into ".jsp". A suffix match appends nothing to prefixLen or pathInfo.
            if (urlString.endsWith(alias.substring(1))) {
                servletPath.append(urlString);
                return sm.getServletName();
            }
        }

        // if we get this far, see if defaultServlet has been set
        if (defaultServlet != null) {
            servletPath.append(urlString);
            // append(int) writes the same digits as Integer.toString. The whole URL becomes the
            // servlet path, so "/a/b" gives 4.
            prefixLen.append(urlString.length());
            return defaultServlet;
        }

        // Nothing is appended to any buffer when null is returned.
        return null;
    }

    /**
     * Finds the JspPropertyGroup whose url-pattern best matches the given URL.
     * An exact match beats a prefix match, which beats a suffix match; among
     * matches of the same kind the longer pattern wins.
     */
    public JspPropertyGroup getJspPropertyGroup(String url) {

        JspPropertyGroup foundGrp = null;
        String foundUrlPattern = null;
        boolean foundIsExact = false;
        boolean foundIsPrefix = false;
        boolean foundIsSuffix = false;

        for (int i = 0; i < jspPropertyGroups.size(); i++) {
            JspPropertyGroup grp = (JspPropertyGroup) jspPropertyGroups.elementAt(i);
            String urlPattern = grp.getBestMatchingUrlPattern(url);
            if (urlPattern == null) {
                // no url-pattern of this group matches
            } else if (foundGrp == null) {
                foundGrp = grp;
                foundUrlPattern = urlPattern;
                if (urlPattern.startsWith("*.")) {
                    foundIsSuffix = true;
                } else {
                    if (urlPattern.endsWith("/*")) {
                        foundIsPrefix = true;
                    } else {
                        foundIsExact = true;
                    }
                }
            } else if (urlPattern.startsWith("*.")) {
                // A suffix pattern only competes with an earlier suffix; once a prefix or exact
                // match is held it is ignored.
                if (foundIsSuffix) {
                    // use the more specific suffix
                    if (urlPattern.length() > foundUrlPattern.length()) {
                        foundGrp = grp;
                        foundUrlPattern = urlPattern;
                    }
                }
            } else if (urlPattern.endsWith("/*")) {
                if (foundIsSuffix) {
                    // prefix takes precedence over suffix
                    foundGrp = grp;
                    foundUrlPattern = urlPattern;
                    foundIsSuffix = false;
                    foundIsPrefix = true;
                } else if (foundIsPrefix) {
                    // more specific prefix
                    if (urlPattern.length() > foundUrlPattern.length()) {
                        foundGrp = grp;
                        foundUrlPattern = urlPattern;
                    }
                }
                // an exact match takes precedence over a prefix
            } else {
                // An exact pattern replaces any prefix or suffix result, and neither of those ever
                // replaces an exact one.
                if (foundIsSuffix || foundIsPrefix) {
                    // exact takes precedence
                    foundGrp = grp;
                    foundUrlPattern = urlPattern;
                    foundIsSuffix = false;
                    foundIsPrefix = false;
                    foundIsExact = true;
                } else if (foundIsExact) {
                    // more specific exact
                    if (urlPattern.length() > foundUrlPattern.length()) {
                        foundGrp = grp;
                        foundUrlPattern = urlPattern;
                    }
                }
            }
        }

        // Null when the list is empty or no group has a matching pattern.
        return foundGrp;
    }

    /**
     * Returns true if the URL matches one of the suffix aliases. Anything
     * from a null character after the last '.' of the URL on is ignored.
     * 
     * @param urlString
     *            a String representation of the servlet path and path info.
     * @return true if a suffix alias matches.
     */
    public boolean matchesSuffix(String urlString) {
        // verify that the passed URL does not have the special marker in it
        // if it does then strip it off

        // get the index of the last . in the urlstring
        int dotIndex = urlString.lastIndexOf('.');

        // check that I didnt find a negative index
        if (dotIndex != -1) {
            // now check for a null char after the last dot
            // if you hit a null char then you know
            // the urlstring has a mark
            int nullIndex = urlString.indexOf("\000", dotIndex);
            // if it's not -1 then you have a null
            // so chop off urlstring at this point
            if (nullIndex != -1)
                urlString = urlString.substring(0, nullIndex);
        }

        // loop through the suffix aliases
        int size = suffixAliases.size();
        // Example: "/x.jsp" followed by a null character and more text is matched as "/x.jsp". A
        // null character before the last dot is kept, and a URL without a dot is used unchanged.
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(j);
            if (matchesSuffixAlias(sm.getUrlPattern(), urlString, true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for "/" and any path starting with '/' that has no '*' anywhere; null and "" are false.
     */
    static public boolean isExactAlias(String alias) {
        return (alias != null && alias.length() > 0 && alias.charAt(0) == '/' && alias.indexOf('*') == -1);
    }

    static public boolean isPrefixAlias(String alias) {
        return (alias != null && alias.length() > 0 && alias.charAt(0) == '/' && alias.endsWith("/*"));
    }

    static public boolean isSuffixAlias(String alias) {
        // Needs "*." plus at least one more character, so "*." alone is rejected.
        return (alias != null && alias.startsWith("*.") && alias.length() >= 3);
    }

    public Collection getDynamicAliases(boolean lowerCase, boolean forAdapter) {
        Collection aliasesExact = new HashSet();
        Collection aliasesPrefix = new HashSet();
        Collection aliasesSuffix = new HashSet();

        Collection aliases = new ArrayList(3);
        aliases.add(aliasesExact);
        aliases.add(aliasesPrefix);
        aliases.add(aliasesSuffix);

        // loop through the exact aliases first

        String alias;
        int numAliases = exactAliases.size();
        for (int i = 0; i < numAliases; i++) {
            ServletMapping sm = (ServletMapping) exactAliases.elementAt(i);
            // Servlet mappings contribute their canonical pattern; filter and security patterns
            // below are used as stored.
            alias = sm.getUrlPatternCanon();
            if (lowerCase)
                alias = alias.toLowerCase();

            aliasesExact.add(alias);
        }

        // loop through the prefix aliases next
        numAliases = prefixAliases.size();
        for (int i = 0; i < numAliases; i++) {
            ServletMapping sm = (ServletMapping) prefixAliases.elementAt(i);
            alias = sm.getUrlPatternCanon();
            if (forAdapter)
                alias = alias.substring(0, alias.length() - 1); // adapter:
                                                                // "/prefix/"
            if (lowerCase)
                alias = alias.toLowerCase();

            aliasesPrefix.add(alias);
        }

        // loop through the suffix aliases next
        numAliases = suffixAliases.size();
        for (int i = 0; i < numAliases; i++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(i);
            alias = sm.getUrlPatternCanon();
            if (forAdapter)
                alias = alias.substring(2); // adapter: "suffix"
            if (lowerCase)
                alias = alias.toLowerCase();

            aliasesSuffix.add(alias);
        }

        // loop through filter mappings
        Enumeration filterAliases = urlFilterMappingsInternal.elements();
        while (filterAliases.hasMoreElements()) {
            alias = (String) filterAliases.nextElement();
            // Filter and security patterns are classified here. One that fits no kind, such as "*"
            // or "/a*b", is left out of all three sets.
            if (isExactAlias(alias)) {
                if (lowerCase)
                    alias = alias.toLowerCase();
                aliasesExact.add(alias);
            } else if (isPrefixAlias(alias)) {
                if (forAdapter)
                    alias = alias.substring(0, alias.length() - 1); // adapter:
                                                                    // "/prefix/"
                if (lowerCase)
                    alias = alias.toLowerCase();
                aliasesPrefix.add(alias);
            } else if (isSuffixAlias(alias)) {
                if (forAdapter)
                    alias = alias.substring(2); // adapter: "suffix"
                if (lowerCase)
                    alias = alias.toLowerCase();
                aliasesSuffix.add(alias);
            }
        }

        // loop through the url-patterns of the security constraints
        Enumeration constraints = securityConstraints.elements();
        while (constraints.hasMoreElements()) {
            SecurityConstraint sC = (SecurityConstraint) constraints.nextElement();
            // Null constraints, collections, collection entries and pattern lists are skipped
            // rather than failing.
            if (sC == null)
                continue;

            Vector collections = sC.getWebResourceCollections();
            if (collections == null)
                continue;

            int collSize = collections.size();

            for (int i = 0; i < collSize; i++) {
                WebResourceCollection wrc = (WebResourceCollection) collections.elementAt(i);
                if (wrc == null)
                    continue;

                Vector patterns = wrc.getUrlPatternsInternal();
                if (patterns == null)
                    continue;

                int patSize = patterns.size();

                for (int j = 0; j < patSize; j++) {
                    alias = (String) patterns.elementAt(j);
                    if (isExactAlias(alias)) {
                        if (lowerCase)
                            alias = alias.toLowerCase();
                        aliasesExact.add(alias);
                    } else if (isPrefixAlias(alias)) {
                        if (forAdapter)
                            alias = alias.substring(0, alias.length() - 1); // adapter:
                                                                            // "/prefix/"
                        if (lowerCase)
                            alias = alias.toLowerCase();
                        aliasesPrefix.add(alias);
                    } else if (isSuffixAlias(alias)) {
                        if (forAdapter)
                            alias = alias.substring(2); // adapter: "suffix"
                        if (lowerCase)
                            alias = alias.toLowerCase();
                        aliasesSuffix.add(alias);
                    }
                }
            }
        }
        return aliases;
    }

    /**
     * Returns true if a default servlet is set or the URL matches one of the
     * exact, prefix or suffix servlet aliases.
     */
    public boolean isServletAlias(String urlString) {

        // if there is a default servlet, no need to check other aliases
        if (defaultServlet != null) {
            // With a default servlet every URL counts as a servlet alias, so the mapping lists are
            // not consulted.
            return true;
        }

        // loop through the exactAliases first
        int size = exactAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) exactAliases.elementAt(j);
            if (matchesExactAlias(sm.getUrlPatternCanon(), urlString, true)) {
                return true;
            }
        }

        // loop through the prefixAliases next
        size = prefixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) prefixAliases.elementAt(j);
            if (matchesPrefixAlias(sm.getUrlPatternCanon(), urlString, true)) {
                return true;
            }
        }

        // loop through the suffixAliases next
        size = suffixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(j);
            // Suffix patterns are passed raw, exact and prefix ones canonical, the same choice as
            // in getServletName.
            if (matchesSuffixAlias(sm.getUrlPattern(), urlString, true)) {
                return true;
            }
        }

        return false;
    }

    /*
     * Return true if there is a URL filter mapping for this URL.
     */
    public boolean isFilterAlias(String urlString) {

        String alias;
        Enumeration aliases = urlFilterMappingsInternal.elements();
        while (aliases.hasMoreElements()) {
            alias = (String) aliases.nextElement();
            // Each filter pattern is tried against all three matchers without being classified
            // first; the first match returns true.
            if (matchesPrefixAlias(alias, urlString, true) || matchesSuffixAlias(alias, urlString, true)
                    || matchesExactAlias(alias, urlString, true))
                return true;
        }
        return false;
    }

    /*
     * Return true if a URL pattern of a web resource collection matches this
     * URL.
     */
    public boolean isWebResourceCollectionAlias(String urlString) {
        boolean result = false;

        Enumeration constraints = securityConstraints.elements();
        while (constraints.hasMoreElements()) {
            SecurityConstraint sC = (SecurityConstraint) constraints.nextElement();
            if (sC == null)
                continue;

            Vector collections = sC.getWebResourceCollections();
            if (collections == null)
                continue;

            int collSize = collections.size();

            for (int i = 0; i < collSize; i++) {
                WebResourceCollection wrc = (WebResourceCollection) collections.elementAt(i);
                if (wrc == null)
                    continue;

                Vector patterns = wrc.getUrlPatternsInternal();
                if (patterns == null)
                    continue;

                int patSize = patterns.size();

                for (int j = 0; j < patSize; j++) {
                    String alias = (String) patterns.elementAt(j);
                    // Returns on the first matching pattern of any constraint; nulls at every
                    // level are skipped.
                    if (matchesExactAlias(alias, urlString, true) || matchesPrefixAlias(alias, urlString, true)
                            || matchesSuffixAlias(alias, urlString, true)) {
                        return true;
                    }
                }
            }
        }
        return result;
    }

/**
 * Holds information about a Web application.
 *
 */

  /**
  * Destroy and remove a servlet instance and mark it as unavailable.
  *
  * @param servlet the servlet to destroy
  */

  public void destroyUnavailableServlet(Servlet servlet) {
    // Without a name nothing is destroyed.
    String name = servlet.getServletConfig().getServletName();
    if (name == null) {
      System.out.println(ErrorMsg.getMessage("ERR_NO_NAME"));
      return;
    }
    // A servlet no longer in the table counts as already released and is not destroyed a second
    // time.
    if (servlets.containsKey(name) == false) {
      Object args[] = {name};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ALREADY_RELEASED"), args));
      return;
    }

    // Errors from destroy are logged, and the servlet is still removed and marked unavailable.
    try {servlet.destroy();} catch (Exception e) {ServletExec.logException(e);} catch (Error e) {ServletExec.logException(e);}

    servlets.remove(name);
    // The name is stored as both key and value, so only key lookups matter.
    unavailableServlets.put(name, name);
  }

  /**
  * Shut down this application: destroys its servlets, filters and session
  *  manager, unbinds env entries and EJB refs, fires the context destroyed
  *  event and shuts down the logger.
  *
  */

  public void Shutdown() {
    ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
    try {
      // Switches to the application's class loader so code run by destroy methods and listeners
      // resolves the application's classes. The caller's loader is restored in the finally block.
      Thread.currentThread().setContextClassLoader(context.getApplClassLoader());

      // destroy all servlets

      try {
        // Servlets are destroyed but left in the table. Each step below has its own catch so one
        // failure never skips the later steps, which run in order: filters, sessions, env entries,
        // the context destroyed event, then the logger.
        Enumeration enumeration = servlets.keys();

        while (enumeration != null && enumeration.hasMoreElements()) {
          try {
            String slName = (String)enumeration.nextElement();
            if (slName != null) {
              Servlet servlet = (Servlet)servlets.get(slName);
              if (servlet != null) {
                servlet.destroy();
              }
            }
          } catch (Throwable t) {
            ServletExec.logException(t);
          }
        }
      } catch (Throwable t) {
        ServletExec.logException(t);
      }
      
      try {
        // destroy all filters
        removeFilters();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

      try {
        // destroySessions
        destroySessionManager();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }
      
      try {
        unbindEnvEntriesEjbRefs();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

      try {
        context.contextDestroyedEvent();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

      try {
        logger.Shutdown();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

    } finally {
      // restore the context classloader
      Thread.currentThread().setContextClassLoader(prevcl);
    }
  }

  /**
  * Delete the prefs folder together with all of its files.
  *
  */

  public void DeleteFiles() {
    try {
      // Any exception, including a missing preferences folder, is logged instead of thrown.
      File dir = new File(prefFolder);
      DeleteDirectory(dir);
    }catch (Exception e) {ServletExec.logException(e);}
  }

  /**
  * Recursively remove a directory and its files.
  *
  * @param dir java.io.File
  */

  public static void DeleteDirectory(File dir) {
    // The argument must be an existing directory, because list() returns null otherwise. Children
    // are removed first since a directory that still has entries cannot be deleted.
    String fList[] = dir.list();
    for (int i = 0; i < fList.length; i++) {
      String path = new StringBuffer(dir.getAbsolutePath()).append(ServletExec.FS).append(fList[i]).toString();
      File f = new File(path);
      if (f.isDirectory()) {
        DeleteDirectory(f);
      } else {
        // A failed delete is only reported and the walk continues, so the directory delete below
        // can then fail too.
        if (f.delete() == false) {
          Object args[] = {path};
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
        }
      }
    }
    if (dir.delete() == false) {
      Object args[] = {dir.getAbsolutePath()};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
    }
  }

  /**
  * Writes no error page and always returns false.
  *
  */

  public boolean ReturnErrorPage(String errPage, ServletRequest request, ServletResponse response) {
    return false;
  }

  /**
  * Load up all "load-on-startup" servlets in order of their load order.
  *
  */

  private void LoadOnStartupServlets() {
    try {
      // make two vectors; one with the load order and one with the
      // servlet names
      // read each servlet config and insert item into the next
      // highest order position if there is one in the hashtable
      Enumeration enumeration = servletsPrefs.keys();
      Vector names = new Vector();
      Vector order = new Vector();

      while (enumeration.hasMoreElements()) {
        String slName = (String)enumeration.nextElement();
        JSServletConfig config = (JSServletConfig)servletsPrefs.get(slName);
        // A load order of 0 is appended at the current end without a position search, and -1 marks
        // a servlet that is not loaded at startup.
        if (config.loadOrder == 0) {
          names.addElement(slName);
          order.addElement(new Integer(config.loadOrder));
        } else if (config.loadOrder != -1) {
          int i;
          // Inserts before the first strictly greater order, so servlets with equal orders keep
          // the hashtable's enumeration order, which is unspecified. With orders [2, 5], a new 3
          // goes in at index 1.
          for (i = 0; i < order.size(); i++) {
            if (config.loadOrder < ((Integer)order.elementAt(i)).intValue()) {
              names.insertElementAt(slName, i);
              order.insertElementAt(new Integer(config.loadOrder), i);
              break;
            }
          }
          // No greater order was found, so the servlet goes last.
          if (i == order.size()) {
            names.addElement(slName);
            order.addElement(new Integer(config.loadOrder));
          }
        }
      }

      // iterate thru these vectors and load each servlet with
      // its name
      for (int i = 0; i < names.size(); i++) {
        // A failure to load one servlet is logged and the remaining servlets are still loaded.
        try {
          context.loadConfiguredServlet((String)names.elementAt(i));
        } catch (UnavailableException ue) {
          ServletExec.logException(ue);
        } catch (ServletException e) {
          ServletExec.logException(e);
        }
      }
    } catch (Throwable t) {
      ServletExec.logException(t);
    }
  }

  /**
  * Unzip a war file to a given destination directory.
  *
  * @param war      java.lang.String
  * @param dest     java.lang.String
  * @return the paths of the extracted WEB-INF/lib/ entries
  */

  private Vector UnzipWarFile(String war, String dest) {
    Vector libEntries = new Vector();
    File   warFile = new File(war);

    Object args[] = {war};
    if (warFile.exists() == false) {
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
      return libEntries;
    }

    System.out.println(MessageFormat.format(StatusMsg.getMessage("UNPACKING_WAR"), args));

    // Remove application directory and create a new one.
    File destDir = new File(dest.substring(0, dest.length()-1)); // get rid of the file separator
    if (destDir.exists()) {
      DeleteDirectory(destDir);
    }

    try {
      ZipInputStream zis = new ZipInputStream(new FileInputStream(warFile));

      // Each entry's canonical path must equal the destination or start with the destination plus
      // a separator, so names that climb out with ".." are reported and skipped. The added
      // separator keeps a sibling such as "/apps/web2" from passing as inside "/apps/web".
      String destCanon = destDir.getCanonicalPath();
      String destPrefix = destCanon.endsWith(File.separator) ? destCanon : destCanon + File.separator;

      // loop thru entries
      ZipEntry zentry = zis.getNextEntry();
      while (zentry != null) {
        // Entry names always use '/', so they are converted to the local separator before being
        // appended to the destination, which already ends in one.
        String path = new StringBuffer(dest).append(zentry.getName().
                                                      replace('/', ServletExec.FS.charAt(0))).toString();
        String entryCanon = new File(path).getCanonicalPath();
        if (entryCanon.equals(destCanon) == false && entryCanon.startsWith(destPrefix) == false) {
          Object args1[] = {zentry.getName()};
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_PATH"), args1));
          zentry = zis.getNextEntry();
          continue;
        }
        if (zentry.isDirectory()) {
            File f = new File(path);
            if (f.exists() == false && f.mkdirs() == false) {
              if (f.exists() == false) {
                Object args1[] = {path};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_DIR"), args1));
              }
            }
        } else {
          String entryName = zentry.getName();
          // The prefix test ignores case, so "web-inf/LIB/x.jar" is also reported. The returned
          // paths are the extracted file paths, not entry names.
          if (entryName.regionMatches(true, 0, "WEB-INF/lib/", 0, "WEB-INF/lib/".length())) {
            libEntries.addElement(path);
          }

            File f = new File(path);
            // The parent directory is created here because an archive may list a file without
            // listing its directory entry first.
            f = new File(f.getParent());
            if (f.exists() == false && f.mkdirs() == false) {
              if (f.exists() == false) {
                Object args1[] = {f.getPath()};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_DIR"), args1));
              }
            }

            // extract it
            byte filedata[] = new byte[4096];
            int  bytesRead;
            FileOutputStream fs = new FileOutputStream(path);
            // Copies in 4096-byte blocks until read returns -1 at the end of the current entry.
            do {
              bytesRead = zis.read(filedata, 0, filedata.length);
              if (bytesRead != -1) {
                fs.write(filedata, 0, bytesRead);
              }
            } while (bytesRead != -1);
            fs.close();
        }

        zentry = zis.getNextEntry();
      }

      zis.close();
    } catch (Exception e) {
      ServletExec.logException(e);
    }

    System.out.println(MessageFormat.format(StatusMsg.getMessage("UNPACKED_WAR"), args));

    wasUnpacked = true;

    return libEntries;

  }


   /**
    * Return an equivalent path without "./", "../" and "//" characters.
    * <br><b>Note:</b> If an error occurs the original path is returned.
    * @param path the path to canonicalize
    * @return the canonical path
    */
  public static String CanonicalizePath(String path) {
    return CanonicalizePath(path, true);
  }

  public static String CanonicalizePath(String path, boolean logErrors) {

    // Paths with no "./", "../" or "//" are returned unchanged without tokenizing.
    if (path.indexOf("../") == -1 &&
        path.indexOf("./")  == -1 &&
        path.indexOf("//")  == -1) {
      return path;  // path is okay as is
    }

    // tokenize path

    StringTokenizer st = new StringTokenizer(path, "/");
    Vector dirs = new Vector();
    while (st.hasMoreTokens()) {
      String dir = st.nextToken();
      if (dir.equals("..")) {
        // A ".." with nothing left to remove would climb above the root, so the original path is
        // returned unchanged and logged only when logErrors is true.
        if (dirs.size() == 0) {
          // we can't go up past our root directory
          if (logErrors == true) {
            Object args[] = {path};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_PATH"), args));
          }
          return path;
        }
        dirs.removeElementAt(dirs.size()-1);
      } else if (dir.equals(".") == false) {
        dirs.addElement(dir);
      }
    }

    StringBuffer canonPath = new StringBuffer(path.length());
    if (path.charAt(0) == '/') {
      canonPath.append("/");  // absolute path
    }
    for (int i = 0; i < dirs.size(); i++) {
      canonPath.append(dirs.elementAt(i));
      if ((i+1) < dirs.size()) {
        canonPath.append("/");
      }
    }
    if (path.charAt(path.length()-1) == '/') {
      canonPath.append("/");  // preserve trailing slash
    }

    return canonPath.toString();
  }

  //<!ELEMENT display-name (#PCDATA)>
  private void parseUserDataConstraint(Node n, String ddPath) {
    // Only the first display-name is kept, and any later one is logged as an extra top-level tag.
    // The text is trimmed and taken only when the element holds plain character data.
    if (displayName != null) {
      Object args[] = {"display-name"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args), ddPath);
      return;
    }

    Node textNode = n.getFirstChild();
    if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
      displayName = textNode.getNodeValue().trim();
    }
  }

  /**
  * Send an authenticate response.
  *
  * An authenticate response shows the name of the realm that contains this resource and asks the user to
  * enter a username and password.
  *
  * @param req Request object
  * @param rsp Response object
  * @param path String object
  */

  private void sendAuthenticateResponse(Request req, Response rsp, AuthConstraint ac, String path) throws IOException {

    // check the authentication method
    if (authMethod.equals("BASIC") || authMethod.equals("DIGEST")) {
      // send BASIC authenticate response
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      // authMethod must be set before any of these responses are sent. If realmName is null, the
      // realm is sent as the text "null".
      rsp.setHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"").append(realmName).append("\"").toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("APP_NO_USERNAME_PASSWORD"));
    } else if (authMethod.equals("FORM")) {
      // send redirect to FORM login page
      sendRedirectToFormLoginPage(req, rsp, path, ac);
    } else if (authMethod.equals("CLIENT-CERT")) {
      rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("APP_NO_CLIENT_CERT"));
    }
  }

  /**
  * Send an authenticate failure response.
  *
  * An authenticate failure response tells the user that the authentication failed and asks the user
  * to enter a username and password.
  *
  * @param req Request object
  * @param rsp Response object
  */

  private void sendAuthenticateFailureResponse(Request req, Response rsp) throws IOException {

    // check the authentication method
    if (authMethod.equals("BASIC") || authMethod.equals("DIGEST")) {
      // send BASIC authenticate response
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      rsp.setHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"").append(realmName).append("\"").toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("APP_BAD_USERNAME_PASSWORD"));
    } else if (authMethod.equals("FORM")) {
      sendRedirectToFormErrorPage(req, rsp);
    }
  }

  /**
  * Send an unauthorized response.
  *
  * An unauthorized response shows the name of the realm that contains this resource and asks the user to
  * enter a different username and password.
  *
  * @param req Request object
  * @param rsp Response object
  */

  private void sendUnauthorizedResponse(Request req, Response rsp, AuthConstraint ac, String path) throws IOException {

    // check the authentication method
    if (authMethod.equals("BASIC") || authMethod.equals("DIGEST")) {
      // send BASIC authenticate response
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      rsp.setHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"").append(realmName).append("\"").toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
    } else if (authMethod.equals("FORM")) {
      // send HTTP error status
      rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
    } else if (authMethod.equals("CLIENT-CERT")) {
      rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
    }
  }

  private void sendTransportGuaranteeFailure(Response rsp) throws IOException {
    rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
    rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
    PrintWriter writer = rsp.getWriter();
    writer.print(ErrorPageMsg.getMessage("TRANSPORT_NOT_SECURE"));
  }

  private void sendRedirectToFormErrorPage(Request req, Response rsp) throws IOException {

    // remove the "com.seldabex.servletexec.authUser" attribute if we have a valid session
    Session session = (Session)req.getSession(false);
    // The authenticated user is cleared only from a session that is still valid.
    if ((session != null) && ((session.isInvalidated() == false))) {
      session.removeAttribute("com.seldabex.servletexec.authUser");
    }

    // The page must be non-empty. A page without a leading '/' gets one added, so both "/err.jsp"
    // and "err.jsp" resolve under the context path.
    if (formErrorPage.charAt(0) == '/') {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(formErrorPage).toString());
    } else {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append("/").append(formErrorPage).toString());
    }
  }

  private void sendRedirectToFormLoginPage(Request req, Response rsp, String path, AuthConstraint ac) throws IOException {
    // save the requested path information in "com.seldabex.servletexec.FORMlogin"
    HttpSession session = req.getSession(true);
    session.setAttribute("com.seldabex.servletexec.FORMlogin", path);
    session.setAttribute("com.seldabex.servletexec.authConstraint", ac);

    if (formLoginPage.charAt(0) == '/') {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(formLoginPage).toString());
    } else {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append("/").append(formLoginPage).toString());
    }
  }

  /** 
  * Return the list of preludes for the resource mapped to <code>url</code>.
  * 
  * @param url the resource url
  * @return the preludes of all matching JSP property groups
  * @see JspPropertyGroup#matchesUrlPattern(String)
  */
  public Vector getPreludes(String url) {
    Vector preludes = new Vector();
    // Preludes from every matching group are joined in group order, and duplicates are kept.
    for (int i = 0; i < jspPropertyGroups.size(); i++) {
      JspPropertyGroup grp = (JspPropertyGroup)jspPropertyGroups.elementAt(i);
      if (grp.matchesUrlPattern(url) == true) {
        Vector tmp = grp.getIncludePreludes();
        for (int j = 0; j < tmp.size(); j++) {
          preludes.addElement(tmp.elementAt(j));
        }
      }
    }
    return preludes;
  }

  /** 
  * Return the list of codas for the resource mapped to <code>url</code>.
  * 
  * @param url the resource url
  * @return the codas of all matching JSP property groups
  * @see JspPropertyGroup#matchesUrlPattern(String)
  */
  public Vector getCodas(String url) {
    Vector codas = new Vector();
    // Codas are gathered the same way as preludes: every matching group in order, duplicates kept.
    for (int i = 0; i < jspPropertyGroups.size(); i++) {
      JspPropertyGroup grp = (JspPropertyGroup)jspPropertyGroups.elementAt(i);
      if (grp.matchesUrlPattern(url) == true) {
        Vector tmp = grp.getIncludeCodas();
        for (int j = 0; j < tmp.size(); j++) {
          codas.addElement(tmp.elementAt(j));
        }
      }
    }
    return codas;
  }

  /**
  * Returns true if this is the "default-app" application and it does not
  * serve static content.
  */

  public boolean isDefaultWebApplication() {
    // Both conditions are required, so a "default-app" that serves static content is not treated
    // as the default application.
    if (name.equals("default-app") && serveStatic == false) {
      return true;
    } else {
      return false;
    }
  }

  /**
  * Removes a servlet configuration and servlet and destroys the servlet.
  * This method will always remove the servlet config. If <code>this.servlets</code>
  * contains the servlet this method will call servlet.destroy and remove 
  * the servlet from the servlets hashtable.
  * @param servletName
  */
  public void removeServlet(String servletName) {

    // The configuration is removed even when no instance was ever created, and destroy runs only
    // for an instance that was in the table.
    servletsPrefs.remove(servletName);

    Servlet servlet = (Servlet)servlets.remove(servletName);

    try {if (servlet != null) {servlet.destroy();}} catch (Exception e) {ServletExec.logException(e);} catch (Error e) {ServletExec.logException(e);}
  }
}
