package com.seldabex.servletexec;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.servlet.Filter;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public final class ApplicationInfo implements InfoIntf 
{
	public boolean isAppServlet()
	{
		return true;
	}

private boolean isImplicit = false;
	public boolean isImplicitWebApp()
	{
		return isImplicit;
	}

private ServerHostInfo info;
	public ServerHostInfo getServerHostInfo()
	{
		return info;
	}

private String name;
	public String getName()
	{
		return name;
	}

private String path;
	public String getPath()
	{
		return path;
	}

private String contextPath;
	public String getContextPath()
	{
		return contextPath;
	}

	private String warLocation = null;
	private Long timestamp = null;

	// session settings read from the deployment descriptor
	private int parsedSessionTimeout = SEHttpSessionContext.DEFAULT_INVALIDATION_TIME / 60 / 1000;
	private int parsedInvalidationInterval = SEHttpSessionContext.DEFAULT_INVALIDATION_INTERVAL / 1000;
	private int parsedSwapInterval = SEHttpSessionContext.DEFAULT_SWAP_INTERVAL / 1000;
	private String parsedSwapDirectory = SEHttpSessionContext.DEFAULT_SWAP_DIRECTORY;
	private int parsedMaxSessions = SEHttpSessionContext.DEFAULT_MAX_SESSIONS;
	private int parsedMaxResidents = SEHttpSessionContext.DEFAULT_MAX_RESIDENTS;
	private boolean parsedPersistence = SEHttpSessionContext.DEFAULT_PERSISTENCE;
	private boolean parsedCookies = SEHttpSessionContext.DEFAULT_COOKIES;
	private boolean parsedProtSwitch = SEHttpSessionContext.DEFAULT_PROTOCOL_SWITCH_REWRITING;
	private boolean parsedUrlRewrite = SEHttpSessionContext.DEFAULT_URL_REWRITING;
	private boolean parsedSessionTracking = SEHttpSessionContext.DEFAULT_SESSIONS_ENABLED;

	public boolean isFromWarFile()
	{
		// Returns true only when warLocation ends in ".war", in any case. It is false for a
		// folder-based application.
		return (warLocation == null || !warLocation.toLowerCase().endsWith(".war")) ? false : true;
	}
	
	public boolean wasUnpacked()
	{
		return wasUnpacked;
	}
	
	/**
	 * Returns -1 when the application is not from a WAR, or when the file is missing, unreadable,
	 * or throws while being read.
	 */
	public long getCurrentWarTimestamp()
	{
		long currentTimestamp = -1L;
		if (!isFromWarFile())
		{
			return currentTimestamp;
		}
		try
		{
			File warFile = new File(warLocation);
			if (warFile != null && warFile.exists() && warFile.canRead())
				currentTimestamp = warFile.lastModified();
		}
		catch (Throwable t) {}
		return currentTimestamp;		
	}
	
	/**
	 * Returns -1 when no timestamp is recorded for this application's name.
	 */
	public long getRecordedWarTimestamp()
	{
		long timestamp = -1L;
		Long ts = null;
		ts = info.getRecordedWarTimestamp(info.ReadApplicationPrefs(false), name);		
		if (ts != null)
			timestamp = ts.longValue();
		return timestamp;
	}
	
	// null unless the application comes from a WAR file
	public Long getTimestamp()
	{
		if (!isFromWarFile())
		{
			return null;
		}
		return timestamp;
	}

	public void setTimestamp(Long ts)
	{
		timestamp = ts;
	}
	
private String location;
	public String getLocation()
	{
		return location;
	}

private boolean serveStatic = true;
	/** Get the current Static Setting (true or false) */
	public boolean getServeStatic()
	{
		return serveStatic;
	}
	/** Set the current Static Setting (true or false) */
	public void setServeStatic(boolean serve)
	{
		serveStatic = serve;
	}
/**
 * The instance of <code>ApplServletContext</code>
 * for this Application
 */
private ApplServletContext context;
	/** 
	 * Get the ApplServletContext created for this Application
	 * when it was created.
	 * 
	 * @return the ServletContext for this Application
	 */
	public Context getContext()
	{
		return context;
	}

public SEHttpSessionContext sessionContext;
public Logger logger;

public String peldaLinFolder = null;
/**
 * The number of outstanding requests currently being serviced 
 */
	public int currentRequests = 0;
/**
 * The maximum number of outstanding requests currently being serviced in
 * a ServletExec lifetime
 */
	public int maxRequests = 0;
/**
 * The empty-string value is the identity other code may lock on, so it must not be reassigned.
 */
public String CURRENT_REQUEST_SYNC_FLAG = "";
	
/**
 * Keys are held weakly, so an entry can drop out whenever its path key is no longer referenced
 * elsewhere. A miss must be treated as normal.
 */
private Map cachedFiles = Collections.synchronizedMap(new WeakHashMap());
	
	private boolean cacheEnabled = true;
	public void setCacheEnabled(boolean enabled)
	{
		cacheEnabled = enabled;
	}
	
	public boolean isCacheEnabled()
	{
		return cacheEnabled;
	}
	
	public FileCacheInfo getCachedFile(String path)
	{
		return (FileCacheInfo)cachedFiles.get(path);
	}

	public void putCachedFile(String path, FileCacheInfo fci)
	{
		cachedFiles.put(path, fci);
	}

	public String getServletsFolder()
	{
		return peldaLinFolder;
	}

	public String getServerHost()
	{
		return info.getServerHost();
	}
	public String getUsername()
	{
		return "";
	}
	public String getPassword()
	{
		return "";
	}
	public Vector getSuffixAliases()
	{
		return suffixAliases;
	}
	public Vector getSuffixServlets()
	{
		return suffixServlets;
	}
	public Hashtable getServlets()
	{
		return servlets;
	}
	public Hashtable getServletsLock()
	{
		return servletsLock;
	}
	/**
	 * This is not supported here. It logs an error and returns null, so callers must handle null.
	 */
	public Hashtable getServletsUntrusted()
	{
		Object[] args = { "ApplicationInfo.getServletsUntrusted()" };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
		return null;
	}
	public Hashtable getServletsLastMod()
	{
		Object[] args = { "ApplicationInfo.getServletsLastMod()" };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
		return null;
	}
	public String GetClassFileName(String slName)
	{
		Object[] args = { "ApplicationInfo.GetClassFileName()" };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
		return null;
	}
	public String GetZipJarFileName(String slName, String extn)
	{
		Object[] args = { "ApplicationInfo.GetZipJarFileName()" };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
		return null;
	}
	public boolean getNetworkingListen()
	{
		return true;
	}
	public boolean getNetworkingConnect()
	{
		return true;
	}
	public boolean getExecute()
	{
		return true;
	}
	public boolean getLink()
	{
		return true;
	}
	public boolean getPropertiesRead()
	{
		return true;
	}
	public boolean getPropertiesWrite()
	{
		return true;
	}
	public boolean getClassloader()
	{
		return true;
	}
	public boolean getSetFactory()
	{
		return true;
	}
	public boolean getPrintJobAccess()
	{
		return true;
	}
	public boolean getClipboardAccess()
	{
		return true;
	}
	/**
	 * Returns a new one-element Vector on every call.
	 */
	public Vector getReadDirs()
	{
		Vector v;
		v = new Vector(1);
		v.addElement(StatusMsg.getMessage("ALL"));
		return v;
	}
	public Vector getWriteDirs()
	{
		Vector v;
		v = new Vector(1);
		v.addElement(StatusMsg.getMessage("ALL"));
		return v;
	}

private DocumentType docType = null;
public JSServletConfig getServletConfig(String name)
{
	return (JSServletConfig) servletsPrefs.get(name);
}

private Document parsedXmlDoc;

	/**
	 * The small icon
	 */
public String smallIcon = null;
	/**
	 * The large icon
	 */
public String largeIcon = null;
	/**
	 * The display name
	 */
public String displayName = null;
	/**
	 * the description
	 */
public String description = null;
	/**
	 * distributable
	 */
public boolean distributable = false;
	/**
	 * The Context Params
	 */
public Hashtable contextParams = new Hashtable();
	/**
	 * servlets
	 */
public Hashtable servlets = new Hashtable();
	/**
	 * servletsLock
	 */
public Hashtable servletsLock = new Hashtable();
	/**
	 * servletsPrefs
	 */
public Hashtable servletsPrefs = new Hashtable();
	/**
	 * external URLs for exact-match servlets
	 */
public Vector exactAliases = new Vector();
	/**
	 * internal URLs for exact-match servlets
	 */
public Vector exactAliasesInternal = new Vector();
	/**
	 * external URLs for prefix-match servlets
	 */
public Vector prefixAliases = new Vector();
	/**
	 * internal URLs for prefix-match servlets
	 */
public Vector prefixAliasesInternal = new Vector();
	/**
	 * external patterns for suffix-match servlets
	 */
public Vector suffixAliases = new Vector();
public Vector exactServlets = new Vector();
public Vector prefixServlets = new Vector();
public Vector suffixServlets = new Vector();
	/**
	 * external Fully Qualified Name for default servlet
	 */
public String defaultServlet = null;
    /**
     * external Mime Mappings
     */
public Hashtable mimeMapping = new Hashtable();
	/**
	 * external WelcomeFiles
	 */
public Vector welcomeFiles = new Vector();
	/**
	 * Error Pages error-code
	 */
public Vector errorCode = new Vector();
	/**
	 * Error page for error code
	 */
public Vector errorPageForCode = new Vector();
public Vector errorPageForCodeInternal = new Vector();
	/**
	 * Error Pages exception-type
	 */
public Vector errorException = new Vector();
	/**
	 * Error page for exception-type
	 */
public Vector errorPageForException = new Vector();
public Vector errorPageForExceptionInternal = new Vector();
	/**
	 * The TagLib's
	 */
private Hashtable taglibs = new Hashtable();
private Hashtable taglibsInternal = new Hashtable();
	/**
	 * The Resource Env Refs
	 */
private Hashtable resourceEnvRefs = new Hashtable();
	/**
	 * The Resource Refs
	 */
private Hashtable resourceRefs = new Hashtable();
	/**
	 * The Security Constraints
	 */
public Vector securityConstraints = new Vector(0,1);
	/**
	 * The Security Roles
	 */
protected Hashtable securityRoles = new Hashtable();
	/**
	 * The Env Entries
	 */
private Hashtable envEntries = new Hashtable();
	/**
	 * The EJB Refs
	 */
private Hashtable ejbRefs = new Hashtable();
	/**
	 * Application Listeners
	 */
public Vector listenerClasses = new Vector();
public Vector listenerInstances = new Vector();
	/**
	 * Filters in the deployment descriptor.
	 */
public Hashtable filters = new Hashtable();
	/**
	 * Instances of the filter classes.
	 */
public Hashtable filterInstances = new Hashtable();
	/**
	 * External and Internal Url Filter Mappings
	 *
	 */
public Vector urlFilterMappings = new Vector();
public Vector urlFilterMappingsInternal = new Vector();
public Vector urlFilterNames = new Vector();

public Vector servletFilterMappings = new Vector();
public Vector servletFilterNames = new Vector();

	/**
	 * The Authentication Method
	 */
public String authMethod = null;
	/**
	 * The Realm Name
	 */
public String realmName = null;

	/**
	 * Form Login Method
	 */
public String formLoginPage = null;
public String formErrorPage = null;
	/**
	 * SessionConfigPresent
	 */
private boolean haveSessionConfig = false;
	/**
	 * LoginConfigPresent
	 */
private boolean haveLoginConfig = false;
	/**
	 * These hold the XML Parsing Errors
	 */
public Vector xmlParsingErrors = new Vector(0,1);

	/**
	 * Hashtable for AvailableExtensions 
	 */
public Hashtable availableExtensions = new Hashtable();
	/**
	 * Hashtable for RequiredExtensions 
	 */
public Hashtable requiredExtensions = new Hashtable();
	/**
	 * Taglib LifeCycle listeners
	 */
public Vector tagLibListenerClasses = new Vector();
public Vector tagLibListenerInstances = new Vector();

public Hashtable tldTaglibs = new Hashtable();
public Hashtable tldTaglibsZentry = new Hashtable();

	private boolean naExtensionsEnabled = false;
	public void setNaExtensionsEnabled(boolean enabled) 
	{
		naExtensionsEnabled = enabled;
	}
	public boolean getNaExtensionsEnabled() 
	{
		return naExtensionsEnabled;
	}

	private boolean ddMissingNaExtensions = true;
	private boolean anyNaSessionExtensionsExist = false;

	private void addToXmlParseLog(String s)
	{
		xmlParsingErrors.addElement(s);
	}
	
	private void logError(String s, String ddPath)
	{
		System.out.println("ServletExec: " + s);
		System.out.println("ServletExec:  DD file = " + ddPath);
		addToXmlParseLog(s);		
	}

	/**
	 * The session context keeps milliseconds. This converts to minutes, and integer division
	 * truncates, so 90,000 ms becomes 1.
	 */
	public int getSessionTimeout()
	{
		return sessionContext.getInvalidationtime() / 60 / 1000;
	}
	public void setSessionTimeout(int timeout)
	{
		sessionContext.setInvalidationtime(timeout * 60 * 1000);
	}

	/**
	 * Seconds here, milliseconds in the session context. For example, 60 becomes 60,000.
	 */
	public int getInvalidationInterval() 
	{
		return sessionContext.getInavalidationInterval() / 1000;
	}
	public void setInvalidationInterval(int timeout) 
	{
		sessionContext.setInavalidationInterval(timeout * 1000);
	}

	public int getSwapInterval() 
	{
		return sessionContext.getSwapinterval() / 1000;
	}
	public void setSwapInterval(int timeout) 
	{
		sessionContext.setSwapinterval(timeout * 1000);
	}

	public Hashtable getTagLibs() 
	{
		return taglibs;
	}
	public Hashtable getTagLibsInternal()
	{
		return taglibsInternal;
	}
	
	public Vector getSecurityConstraints() 
	{
		return securityConstraints;
	}

	

public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic)
{
    this(info, name, path, location, naExtensions, fileCaching, serveStatic, false, null);
}

public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit)
{
    this(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit, null);
}

// the WAR is unpacked unless recordedTimestamp != null, the unpacked folder
// exists and the timestamp of the WAR file equals recordedTimestamp
public ApplicationInfo(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit, Long recordedTimestamp)
{
	this.info = info;
	this.name = name;
	this.path = path;
	this.isImplicit = isImplicit;
	naExtensionsEnabled = naExtensions;
	cacheEnabled = fileCaching;
	this.serveStatic = serveStatic;
	// Strips the last character of path, so a path that always ends in "/" gives the context path:
	// "/shop/" becomes "/shop", and "/" becomes the empty string. An empty path throws
	// StringIndexOutOfBoundsException.
	contextPath = path.substring(0, path.length()-1);
	Vector libEntries = null;

	String prefFolder = ServletExec.prefFolder+info.serverHost+ServletExec.FS+name;

	// A location ending in ".war", in any case, is served from an unpacked copy under the prefs
	// folder, prefFolder/WAR/, and never from the given path itself.
	if ( location.toLowerCase().endsWith(".war") )
	{
		this.warLocation = location;
		this.location = prefFolder+ServletExec.FS+"WAR"+ServletExec.FS;
		long currentTimestamp = getCurrentWarTimestamp();		
		
		if (currentTimestamp != -1L)
			setTimestamp(new Long(currentTimestamp));
		
		boolean doUnpack = true;
		// A null recordedTimestamp always forces an unpack. So does a WAR file that cannot be
		// read: currentTimestamp then stays -1, which matches no real recorded time.
		if (recordedTimestamp != null)
		{
			File warFolder = new File(this.location);

			// no unpack if unpacked folder exists and timestamps match
			if ( (warFolder != null) && (warFolder.exists()) &&
					(currentTimestamp == recordedTimestamp.longValue()) )
			{
					doUnpack = false;
			}
		}
		
		if (doUnpack)
		{
			libEntries = UnzipWarFile(warLocation, this.location);
		}
		else
		{
			File unpackDir = new File(this.location);
			// When the WAR is not unpacked again, the lib entries must be rebuilt from the folder
			// already on disk, because the context's class loader is built from them.
			libEntries = getUnpackedLibEntries(unpackDir);
		}
		// Required extensions come both from the WAR's own manifest and, through getExtensions,
		// from each jar in WEB-INF/lib.
		RequiredExtension.getJarExtensions(warLocation, requiredExtensions);
	}
	else
		this.location = (location.endsWith("/") || location.endsWith("\\")) ? location : location+ServletExec.FS;
	// This runs after this.location is set, since getExtensions reads location.
	// checkRequiredExtensions may throw IllegalArgumentException, which stops construction before
	// any folders or logger are created.
	getExtensions();
	checkRequiredExtensions();
	
	// The context is created before ReadDD and before the session context, because the session
	// context needs its class loader. It is also given the temp dir attribute below.
	this.context = new ApplServletContext(this, libEntries);

	// All Applications MUST have a prefs folder, temp folder, and Logs folder
	// Even if they have no Servlets, LOG ERRORS, WARNINGS
	// Create the pref folder
	File f = new File(prefFolder);
	f.mkdirs();
	if (!f.exists()) 
	{
		Object[] args = { prefFolder };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
	}
	else 
	{
		// A folder that cannot be written is reported, but it does not stop construction. Server
		// type 4 skips the write check entirely.
		if (!f.canWrite() && ServletExec.context.getServerType() != 4) 
		{
			Object[] args = { prefFolder };
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
		}
	}
	// Create the Temp folder
	String tempFolder = prefFolder+ServletExec.FS+"temp";
	f = new File(tempFolder);
	f.mkdirs();
	if (!f.exists())
	{
		Object[] args = { tempFolder };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
	}
	else 
	{
		if (!f.canWrite() && ServletExec.context.getServerType() != 4) 
		{
			Object[] args = { tempFolder };
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
		}
	}
	// put the temp folder used for this application in the servlet context
	context.setAttribute("javax.servlet.context.tempdir", f);

	// peldaLin folder
	peldaLinFolder = prefFolder+ServletExec.FS;

	// now allow for host specific log folders 
	String logFolder;
	// The "default" host, in any case, keeps its logs directly under the logs dir, with no
	// host-name level.
	if (info.serverHost.equalsIgnoreCase("default")) {
		logFolder = ServletExec.servletLogsDir+name+ServletExec.FS;
	} else {
		logFolder = ServletExec.servletLogsDir+info.serverHost+ServletExec.FS+name+ServletExec.FS;
	}

	f = new File(logFolder);
	f.mkdirs();
	if (!f.exists())
	{
		Object[] args = { logFolder };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
	}
	else 
	{
		if (!f.canWrite() && ServletExec.context.getServerType() != 4) 
		{
			Object[] args = { logFolder };
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
		}
	}

	// Create Logger for the Error log
	logger = new Logger(logFolder +"Servlet.log", info.serverHost, name);

	// The deployment descriptor must be read before the session context is configured, because it
	// fills the parsed* fields used just below.
	ReadDD();
	/* Create the SessionContex and set up all of the defaults */
	sessionContext = new SEHttpSessionContext(info.serverHost, name,
	  path, context.getApplClassLoader(), this, context);
	// The timeout is in minutes, and setSessionTimeout converts it to milliseconds. For example,
	// 30 becomes 1,800,000. Large values overflow int.
	setSessionTimeout(parsedSessionTimeout);
	// The other session settings are applied only when the extensions are enabled. Otherwise the
	// session context keeps its own defaults.
	if (naExtensionsEnabled) 
	{
		setInvalidationInterval(parsedInvalidationInterval);
		setSwapInterval(parsedSwapInterval);
		sessionContext.setSwapDirectoryPath(parsedSwapDirectory);
		sessionContext.setMaxsessions(parsedMaxSessions);
		sessionContext.setMaxresidents(parsedMaxResidents);
		sessionContext.setPersistence(parsedPersistence);
		sessionContext.setCookiesEnabled(parsedCookies);
		sessionContext.setProtocolswitchrewriting(parsedProtSwitch);
		sessionContext.setUrlrewriting(parsedUrlRewrite);
		sessionContext.setSessionsEnabled(parsedSessionTracking);
	}

	// The descriptor is written back so that it matches the extension setting. When extensions are
	// on, the missing entries are added. When they are off, any extension entries it holds are
	// written back.
	if (naExtensionsEnabled && ddMissingNaExtensions) 
	{
		WriteDD();
	}

	if (!naExtensionsEnabled && anyNaSessionExtensionsExist) 
	{
		WriteDD();
	}
	
	LoadRoleMappings();
	logger.Start();
	
	JSP10Servlet.registerTagLibListenersAndUris(this);
	
	// Listeners are told the context is initialized before any filter is instantiated. Filters are
	// created last, so they see a fully set up application.
	context.contextInitializedEvent();
	
	instantiateFilters();
}

/**
 * Collects the full path of every entry in WEB-INF/lib, in any case, with no filter on file type.
 * It returns an empty Vector if the folder cannot be listed. Errors are printed, not thrown.
 */
private Vector getUnpackedLibEntries(File dir)
{
	// List the lib files
	Vector libEntries = new Vector();

	try
	{
		String[] list = dir.list();
		if (list != null)
		{
			for (int i = 0; i < list.length; i++)
			{
				if (list[i].equalsIgnoreCase("WEB-INF"))
				{
					File webInfFolder = new File(dir.getAbsolutePath()+ServletExec.FS+list[i]);
					String[] webInfContents = webInfFolder.list();
					if (webInfContents != null)
					{
						for (int j = 0; j < webInfContents.length; j++)
						{
							if (webInfContents[j].equalsIgnoreCase("lib"))
							{
								File libFolder = new File(webInfFolder.getAbsolutePath()+ServletExec.FS+webInfContents[j]);
								if (libFolder != null && libFolder.isDirectory() )
								{
									String[] libContents = libFolder.list();
									if (libContents != null)
									{
										for (int k = 0; k < libContents.length; k++)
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
		else
			return libEntries; 
	}
	catch (Exception e)
	{
		Object[] args = { e.toString() };
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_EXCEPTION"), args));
	}		
	return libEntries;
}

/**
 * Loads all Available extensions from jar files in the lib directory
 *
 */
private void getExtensions()
{
	// append WEB-INF to location 
	String libFolder = location+"WEB-INF"+ServletExec.FS+"lib";	
	File f = new File(libFolder);
	if (!f.exists())
		return;
	String jars[] = f.list();
	// f.list() returns null when libFolder is a file and not a directory, and this loop would then
	// throw.
	for(int i=0; i<jars.length; i++)
	{
		String jar = jars[i];
		if(jar.endsWith(".jar"))
		{
			AvailableExtension.getJarExtensions(libFolder+ServletExec.FS+jar, availableExtensions);
			RequiredExtension.getJarExtensions(libFolder+ServletExec.FS+jar, requiredExtensions);
		}
	}
}
/**
 * Checks if each Required Extension has a corresponding available extension.
 * If it does not, it will try and check server level extensions.
 * If this fails, an IllegalArgument Exception is thrown.
 * Throws an IllegalArgumentException - if a bad req extension requested 
 *
 */
private void checkRequiredExtensions()
{
	// The server-level extension is tried first. The application's own jar is used only when the
	// server one is missing or its version does not satisfy the requirement.
	for(Enumeration enumeration = requiredExtensions.keys(); 
		enumeration.hasMoreElements();)
	{
		String reqName = (String)enumeration.nextElement();
		RequiredExtension reqExt = (RequiredExtension)requiredExtensions.get(reqName);
		String extName = reqExt.getExtensionName();
		boolean found = false; 
		AvailableExtension availExt = (AvailableExtension)ServletExec.availableExtensions.get(extName);
		if(availExt!=null)
			found = reqExt.correctVersion(availExt);
		if(!found)
		{
			availExt = (AvailableExtension)availableExtensions.get(extName);
			if(availExt!=null)
				found = reqExt.correctVersion(availExt);
		}
		if(!found)
		{
			Object[] args = { name, reqExt };
			throw new IllegalArgumentException(MessageFormat.format(
				ErrorMsg.getMessage("ERR_REQ_EXTENSION"), args));
		}
	}
}

/**
 * Returns true if the passed in class implements the Filter interface through
 * any path in its ancestry.
 * 
 * @param c
 * @return True if the class implemments the Filter interface.
 */
public static boolean implementsFilter(Class c)
{
	Class[] intfs = c.getInterfaces();
	if (intfs != null)
	{
		for (int i = 0; i < intfs.length; i++) {
			Class intf = intfs[i];
			if (intf.getName().equals("javax.servlet.Filter"))
				return true;
			boolean found = implementsFilter(intf);
			if (found)
				return true;
		}
	}
	Class superClass = c.getSuperclass();
	if (superClass != null)
	{
		boolean found = implementsFilter(superClass);
		if (found)
			return true;
	}
	return false;
}

/**
 * Instantiate and initialize every filter specified in the deployment
 * descriptor.
 */
private void instantiateFilters()
{
	for (Enumeration enumeration = filters.keys(); enumeration.hasMoreElements(); )
	{
		String filterName = (String)enumeration.nextElement();
		addFilterInstance(filterName);
	}
}
/**
 * Filters instantiated earlier are removed using filterInstances keys, not filters keys. This is
 * because a filter that failed to load never entered filterInstances.
 */
private void removeFilters()
{
	for (Enumeration enumeration = filterInstances.keys(); 
		enumeration.hasMoreElements(); )
	{
		String filterName = (String)enumeration.nextElement();
		removeFilterInstance(filterName);
	}
}

/**
 * Instantiate and initialize a single filter specified in the deployment
 * descriptor.
 * 
 * @param filterName The name of the filter to instantiate and init.
 */
public void addFilterInstance(String filterName)
{
	FilterInfo filterInfo;
	filterInfo = (FilterInfo)filters.get(filterName);
	
	String filterClass = filterInfo.getFilterClass();
	try 
	{
		// The second argument presumably asks the application class loader to resolve the class.
		// It is loaded by that loader, so the filter sees the application's own classes.
		Class c = context.getApplClassLoader().loadClass(filterClass, true);
		if (!implementsFilter(c)) 
		{
			Object[] args = { filterClass };
		    System.out.println(MessageFormat.format(
		    	ErrorMsg.getMessage("ERR_BAD_FILTER_CLASS"), args));
		    return;
		}
		
		Filter filter = (Filter)c.newInstance();
		filter.init(filterInfo);
		filterInstances.put(filterName, filter);
	} 
	catch (Exception e) 
	{
		ServletExec.logException(e);
	}
}

private static final String WEB_INF = "/WEB-INF/";
private static final String META_INF = "/META-INF/";

private static WebXmlEntityResolver resolver = new WebXmlEntityResolver();
private boolean wasUnpacked = false;
}
