/*
 * Finds out which web servers and which installation of the server product exist on the host, and
 * keeps the results in static tables that the rest of the program reads. On Windows it probes
 * through registry lookups, the IIS metabase and appcmd helpers; on other systems it looks for
 * httpd binaries at fixed paths, and each server found is stored as a WebServer under a key made
 * of its type code and a running count. Each constructor first does one-time static setup:
 * registry access, a properties-file registry on Unix and the product-limited flag. It then calls
 * Init, which runs the probes, reads the product home and its properties file, links the
 * configured adapter to a found server and loads the instance definitions. getWebServers builds
 * its array once and keeps it, so probing has to finish before the first call to it.
 */
package com.seldabex;

import com.seldabex.bluedragon.InstallAPI;
import com.seldabex.metabase.MetaBase;
import com.seldabex.metabase.MetaBaseException;
import com.seldabex.servletexec.Instance;
import com.seldabex.servletexec.ProductInfo;
import com.seldabex.servletexec.ServletExec;
import com.seldabex.servletexec.ServletExecServer;
import com.seldabex.servletexec.WebServer;
import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;
import com.seldabex.utilities.AppCmd;
import com.seldabex.utilities.SpawnProcess;
import com.seldabex.utilities.registry.naRegistry;
import com.seldabex.utilities.registry.naRegistryI;
import com.seldabex.utilities.registry.naRegistryS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/*
 * Describes the BlueDragon environment of this platform: the installed
 * web servers, the installed BlueDragon products and their instances.
 */

public final class Environment {
	/**
	 * OS prefixes matched against os.name with startsWith, so "Windows 2000" and "Windows NT" both
	 * count as WINDOWS in isWindows.
	 */
	public static final String WINDOWS    = "Windows";
	public static final String WINDOWSNT  = "Windows NT";
	public static final String WINDOWS2K = "Windows 2000";
	public static final String LINUX      = "Linux";
	public static final String SOLARIS    = "SunOS";
	public static final String MACOSX     = "Mac OS X";
	public static final String HPUX       = "HP-UX";
	public static final String AIX        = "AIX";

	/**
	 * Machine name used when none can be determined.
	 */
	public static final String DEFAULT_MACHINENAME = "jtags-instance";

	/**
	 * Read once when the class loads; FS is used to strip trailing separators and to join module
	 * paths, so on Windows those joins use a backslash.
	 */
	public static final String OS = System.getProperty("os.name");
	public static final String FS = System.getProperty("file.separator");
	public static final String PS = System.getProperty("path.separator");

	/**
	 * Set by MachineName() during every Init: lower-cased when a name was read, or
	 * DEFAULT_MACHINENAME when it is still null.
	 */
	public String machineName;

	public String instanceName = null;
	public String userName = "";
	public String passWord = "";
	public String serverPort = "8080";
	
	public static String adapterPort = "9999";
	public int[] allow = { 127, 0, 0, 1 };
	public static String allowedIPs = "";
	/**
	 * Filled by fetchNACproducts with two string keys, one holding the installed version and one
	 * holding the home directory; getBlueDragonHome reads the home entry.
	 */
	public static Hashtable NACproducts = new Hashtable();

	/**
	 * BD_installed belongs to each Environment, while BD_adapter and BD_base are static and shared
	 * by all Environments; all three are set in fetchNACproducts.
	 */
	public boolean BD_installed = false;
	public static boolean BD_adapter = false;
	/**
	 * Product home directory, null until fetchNACproducts runs. getBdProperties, updateInstances
	 * and initLinuxRegistry build paths from it, so a null here becomes the literal text "null" in
	 * those paths.
	 */
	public static String BD_base = null;

	/**
	 * Values copied from the product properties file; WStype holds a numeric index into wsTypes,
	 * or "-1" when no adapter is configured.
	 */
	String WSmoduleDir = null;
	String WStype = null;
	String WSname = null;

	public static String WSroot = null; 
	public String WSvirtHost = null;
	/**
	 * The found server that matches the configured adapter, set by fetchNACproducts or replaced
	 * through setWebServer.
	 */
	public static WebServer BD_webserver = null;

	public boolean ServletExec_installed = false;
	public String ServletExec_base = null;

	/**
	 * True when ProductInfo.EDITION compares equal to "" in a constructor; it skips the Apache
	 * registry scans on Windows and makes getNES return "" at once.
	 */
	public static boolean productLimited = false;
	/**
	 * List of found/available web servers
	 */
	private static Hashtable wstmp = new Hashtable();
	/**
	 * Running number appended to wstmp keys. Init resets it to 0 for each Environment while wstmp
	 * is static, so a later Environment produces keys like "IIS_0" again and overwrites entries
	 * with the same key.
	 */
	private int wscnt;
	/**
	 * Array cache built from wstmp on the first call to getWebServers and never rebuilt
	 * afterwards.
	 */
	private static WebServer[] webservers = null;
	/**
	 * One pipe-separated description per type code, in the form
	 * type|version|root|modules|virtual|docroot; getApache uses it to keep only the first server
	 * of each type.
	 */
	private Hashtable wsjunk = new Hashtable();
	/**
	 * Maps instance name to Instance, filled by updateInstances and read by getInstances,
	 * checkForInstance and setInstance.
	 */
	private static Hashtable jtagsInstances = new Hashtable();

	/**
	 * startLogging replaces log with a stream to a file and also routes System.out there.
	 */
	private static File logFile = null;
	public static PrintStream log = System.out;
	public static PrintStream logerr = System.err;

	public static boolean Debug = false;

	/**
	 * Registry services specific to this operating system.
	 */
	public static naRegistry registry;

	/**
	 * SERVER TYPES
	 */
	public static final String wsType_BUILT_IN = "BWS";
	public static final String wsType_IIS      = "IIS";
	public static final String wsType_NES      = "NES";
	public static final String wsType_Apache1   = "AWS";
	public static final String wsType_IWS      = "IWS";
	public static final String wsType_Apache2   = "AW2";
	public static final String wsType_Apache22   = "AP2";

	/**
	 * The order matters: the numeric servletexec.wstype property indexes this array, so "0" means
	 * IIS and "4" means AW2, and wsType_BUILT_IN has no index.
	 */
	public static final String[] wsTypes = {
		wsType_IIS, wsType_NES, wsType_Apache1, wsType_IWS, wsType_Apache2, wsType_Apache22
	};
	/**
	 * If true, the WebServer list is populated.
	 */
	private static boolean checkWebServers = true;

	/**
	 * Lets callers replace the server that fetchNACproducts matched to the adapter.
	 */
	public static void setWebServer(WebServer WS) {
		Environment.BD_webserver = WS;
	}
	/**
	 * getApache1 sets Apache2found when /usr/local/apache/conf resolves under /etc/httpd, and the
	 * Unix loop in getApache2 then finds nothing.
	 */
	public static boolean Apache2found = false;
	public static boolean Apache22found = false;
	public static boolean WebServerConnected = false;

	/**
	 * Working directory recorded when the Environment is initialized.
	 */	
	public static String iaTempDataDirectory = null;

	/**
	 * Windows Registry key names.
	 */	
	public static final String WINDOWS_REGISTRY_KEYNAME_PREFIX_NAC = "HKEY_LOCAL_MACHINE\\"+
	"SOFTWARE\\"+
	"New Atlanta Communications\\";
	/**
	 * Subkey names added after WINDOWS_REGISTRY_KEYNAME_PREFIX_NAC when the constructor logs
	 * installed versions.
	 */
	public static final String WINDOWS_REGISTRY_KEYNAME_BD_INSTALLER = "BlueDragon Server 7.1";
	public static final String WINDOWS_REGISTRY_KEYNAME_BDJX_INSTALLER = "BlueDragon Server JX 7.1";
	public static final String WINDOWS_REGISTRY_KEYNAME_BDJX_UPDATABLE = "BlueDragon Server JX 7.0";

	/**
	 * Create an Environment object for the current platform, using a
	 * naRegistryI registry on Windows.
	 */
	public Environment(Object extIP) {
		// This flag is shared with the other constructor. Whichever constructor runs first does
		// the static setup, and any later Environment, built through either constructor, only runs
		// Init.
		if(!initializedCommonStatics ) {
			initializedCommonStatics = true;
			
			if ( isWindows() ) {
				StringBuffer msg = new StringBuffer("establish registry...");
				
				// This constructor uses naRegistryI built from the caller's object; it does no
				// Unix registry setup and does not change checkWebServers.
				registry = new naRegistryI(extIP);
				if ( registry != null ) {
					msg.append("type=" + registry.toString());
				}
				else {
					msg.append("failed");
				}

				logToSystemOut(msg.toString());
			}

			// The same product-limited rule as in the other constructor: an EDITION equal to ""
			// limits probing.
			if( ProductInfo.EDITION == "") {
				productLimited = true;
			} else {
				productLimited = false;
			}

		}
		
		// the code above runs only once; Init() runs for every instance
		Init();
	}

	/**
	 * Returns whether .NET Extensibility is installed (alias for ASP.NET).
	 */
	public static boolean isDotNetExtensibilityInstalled() {
		// Reads the NetFxExtensibility DWORD under IIS's InetStp\Components key and returns true
		// only when it exists and is nonzero; a missing value leaves onOrOffState at 0, so the
		// result is false. It needs the static registry, which only the Windows path of a
		// constructor sets.
		boolean result = true;
		final String fieldHKLM = "HKEY_LOCAL_MACHINE";
		final String iis_key = "SOFTWARE\\Microsoft\\InetStp\\";
		final String iisCheck_key = iis_key+"Components";
		Integer onOrOff = null;
		int onOrOffState = 0;

		logToSystemOut("Checking Windows Registry for presence of .NET Extensibility...");
		onOrOff = (Integer) registry.getRegistryInteger( fieldHKLM + "\\" +  iisCheck_key, "NetFxExtensibility" );
		if ( onOrOff != null ) {
			onOrOffState = onOrOff.intValue();
			logToSystemOut(" the value of " + fieldHKLM + "\\" +  iisCheck_key + "\\NetFxExtensibility" + " = |" + onOrOff.intValue() + "|");
		}
		else {
			logToSystemOut(fieldHKLM + "\\" + iisCheck_key+"\\"+"NetFxExtensibility" + " does not exist!");
		}
		if (onOrOffState == 0) {
			result = false;
		}

		logToSystemOut("isDotNetExtensibilityInstalled() is about to return " + result);

		return result;
	}

	/**
	 * Rejects null, blank text, and the word "null" in any case with surrounding spaces; for
	 * example " NULL " returns false and "7.1" returns true.
	 */
	private static boolean isValidRegistryValue(String val) {
		return ( val != null
				&& val.trim().length() > 0
				&& !val.trim().equalsIgnoreCase("null"));
	}

	private static boolean initializedCommonStatics = false;
	public static final String SCRIPT_PATH_USED_TO_SETUP_HTTPD = "/tmp/com.seldabex.runExecutable.sh";

	/**
	 * Create an Environment object for the current platform.
	 */
	public Environment(boolean _checkWebServers) {

		// checkWebServers is taken only from the first construction; the argument of any later
		// Environment(boolean) is ignored.
		if( !initializedCommonStatics ) {
			initializedCommonStatics = true;

			// Should web servers be checked for existence - set appropriate state              
			checkWebServers = _checkWebServers;

			logToSystemOut("version " + ProductInfo.VERSION );
			logToSystemOut("OS name is [" + OS + ']');

			if( isWindows() ) {
				// On Windows this constructor uses naRegistryS, and the version lookups that
				// follow only log; any exception is printed and setup carries on.
				registry = new naRegistryS(null);
				try {
					String keyName = WINDOWS_REGISTRY_KEYNAME_PREFIX_NAC;
					String test = "";
					test = registry.getRegistryValue(keyName + WINDOWS_REGISTRY_KEYNAME_BD_INSTALLER, "CurrentVersion");
					String bdsMsg = "Bluedragon Server is not installed on this system.";
					if(Environment.isValidRegistryValue(test))
						bdsMsg = "Bluedragon Server version "+test+" installed on this system.";
					logToSystemOut(bdsMsg);
					test = registry.getRegistryValue(keyName + WINDOWS_REGISTRY_KEYNAME_BDJX_INSTALLER, "CurrentVersion");
					String bdsJxMsg = "Bluedragon Server JX is not installed on this system.";
					if(Environment.isValidRegistryValue(test))
						bdsJxMsg = "Bluedragon Server JX version "+test+" installed on this system.";
					logToSystemOut(bdsJxMsg);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				// On Unix, creates or seeds the properties-file registry when it is missing or
				// empty, so that fetchNACproducts later has version and home keys to read.
				Properties linuxRegProps = getLinuxNacRegistryProperties();
				if ( linuxRegProps == null || linuxRegProps.isEmpty() ) {
					initLinuxRegistry();
				}			
			}
			
			if( ProductInfo.EDITION == "") {
				productLimited = true;
			} else {
				productLimited = false;
			}

		}
		Init();
	}

	/**
	 * Initializes the Environment for use.
	 */
	public void Init() {

		// Restarts key numbering for the servers this Environment adds to the shared wstmp table.
		wscnt = 0;

		// When probing is off, neither the server table nor the product table is filled, and
		// BD_base keeps whatever value it had.
		if ( checkWebServers )
			try {
				fetchWebServers();
				fetchNACproducts();
			}
			catch (Exception e) {
				logToSystemOut("Environment: exception building environment. " + e.getMessage());
				e.printStackTrace();
			}
		// Runs even when probing is off, so machineName and iaTempDataDirectory are always set.
		MachineName();
		iaTempDataDirectory = System.getProperty("user.dir");
	}

	/**
	 * Return <code>true</code> if the current platform is Windows.
	 * 
	 * @return <code>true</code> if the current platform is Windows.
	 */
	public static boolean isWindows () {
		return OS.startsWith( WINDOWS );
	}

	/**
	 * Return <code>true</code> if the current platform is Mac OS X.
	 * 
	 * @return <code>true</code> if the current platform is Mac OS X.
	 */
	public static boolean isMacOSX () {
		return OS.startsWith( MACOSX );
	}

	/**
	 * The Apache 1.3 and 2.0 probes run only on Windows; getIIS returns "" off Windows, and
	 * getApache covers Unix. The call order fixes the wscnt numbers, and those numbers become
	 * array slots in getWebServers.
	 */
	protected void fetchWebServers() {

		if( isWindows() )
			getApache1();

		if( isWindows() )
			getApache2();

		getIIS();

		getApache();

	}

	/**
	 * Returns the IIS root, which also serves as the module directory, after recording one
	 * WebServer; returns null when no docroot can be found, and "" on non-Windows systems.
	 */
	public String getIIS() {
		String    root = null;
		String    modules = null;
		Integer  major = null;
		Integer  minor = null;
		String    virtual = "";
		String    docroot = null;

		// Index into dataScopes that picks the label naming where the IIS data came from in the
		// log message.
		int dataScopeIndex = 0;
		String[] dataScopes =
		{
				"<unknown data scope>",  // index 0
				"registry",              // index 1
				"metabase",              // index 2
				"appcmd.exe"             // index 3
		};

		logToSystemOut("Entering Environment.getIIS()");
		if ( isWindows() ) {
			try {
				// The version is read from the W3SVC Parameters key; if either read fails, major
				// and minor stay null and the log message shows "null".
				major = (Integer) registry.getRegistryInteger( "HKEY_LOCAL_MACHINE\\"+
						"SYSTEM\\"+
						"CurrentControlSet\\"+
						"Services\\"+
						"W3SVC\\"+
						"Parameters", "MajorVersion" );
				minor = (Integer) registry.getRegistryInteger( "HKEY_LOCAL_MACHINE\\"+
						"SYSTEM\\"+
						"CurrentControlSet\\"+
						"Services\\"+
						"W3SVC\\"+
						"Parameters", "MinorVersion" );
				dataScopeIndex = 1;
			} catch (Exception e) {
				logToSystemOut("Problem retrieving IIS major/minor: " + major + " " + minor + e.getMessage());
			}

			// On IIS 7 or later, the docroot comes from the site names that appcmd lists, resolved
			// through InstallAPI.getDocRoots.
			boolean isIIS7 = AppCmd.isIIS7();			
			if (isIIS7) {
				// IIS7 code path
				String[] webSiteNames = AppCmd.getWebsiteNames();

				Map iis7DocRoots = InstallAPI.getDocRoots(webSiteNames);

				// Prefers the site named "Default Web Site" and otherwise uses the first listed
				// site; with no docroot from either, it returns null and records nothing.
				String docRootOfDefaultWebsite = (String)iis7DocRoots.get("Default Web Site");

				if (docRootOfDefaultWebsite == null) {
					// fall back to the first website
					if (webSiteNames != null && webSiteNames.length > 0) {
						if (webSiteNames[0] != null) {
							docRootOfDefaultWebsite = (String)iis7DocRoots.get(webSiteNames[0]);
						}
					}
				}

				if (docRootOfDefaultWebsite == null) {
					logToSystemOut("Unable to determine docroot of the default website (IIS 7 or greater)");
					return null;
				}

				docroot = docRootOfDefaultWebsite;
				// Root is the docroot up to its last backslash; for example "D:\web\wwwroot" gives
				// root "D:\web", which is also used as the module directory.
				root    = docroot.substring( 0, docroot.lastIndexOf( '\\') );
				modules = root;
				wsjunk.put("IIS", "IIS|" + major + "." + minor + "|" + root + "|" + modules + "|"+virtual+"|"+docroot );
				WebServer ws = new WebServer("Microsoft IIS "+major + "." + minor, virtual, root);
				if(major.intValue() >= 7)
					ws.IIS7 = true;				
				ws.setDocRoot(docroot);
				ws.setModuleDir(modules);
				ws.setType("IIS");
				// Keys have the form "IIS_" plus the count, and getWebServers relies on that
				// layout.
				wstmp.put("IIS_"+Integer.toString(wscnt), ws);
				wscnt++;
				logToSystemOut("IIS " + major + "." + minor + " version number found " + "via " + dataScopes[dataScopeIndex] + " at " + modules);
				return modules;
			} else {
				try	{
					// For older IIS, the "/" value under Virtual Roots holds a path followed by a
					// comma. For example "D:\site\docs,xyz" gives docroot "D:\site\docs" and root
					// "D:\site"; a value without a comma throws and leads to the metabase
					// fallback.
					String    tmp = registry.getRegistryValue ("HKEY_LOCAL_MACHINE\\"+
							"SYSTEM\\"+
							"CurrentControlSet\\"+
							"Services\\"+
							"W3SVC\\"+
							"Parameters\\"+
							"Virtual Roots", "/");
					docroot = tmp.substring (0, tmp.indexOf (','));
					root    = docroot.substring (0, docroot.lastIndexOf ('\\'));
					dataScopeIndex = 1;  // registry
				} catch (Throwable e) {
					MetaBase mb = null;
					try {
						mb = new MetaBase ( 0, "" );
						docroot = mb.getVRootPath();
						mb.finalize();
						root    = docroot.substring (0, docroot.lastIndexOf ('\\'));
					} catch (Throwable ee) {
						logToSystemOut ("IIS no \"Default Web Server\" (getVrootPath() failed)...");
						try { if ( mb != null ) mb.finalize(); } catch ( Throwable ee1 ) { logToSystemOut("MetaBase finalize failure (1)."); }
					}

					// Second fallback: if the metabase key type is IIsWebService, it assumes the
					// \Inetpub defaults for root and docroot; any other key type is thrown and
					// only logged.
					if ( docroot == null ) {
						try {
							mb = new MetaBase ( -1, "" );
							String keytype = mb.getKeyType();
							mb.finalize();
							if ( keytype.equals ("IIsWebService") )	{
								root = "\\Inetpub";
								docroot = "\\Inetpub\\wwwroot";
							}
							else {
								throw new MetaBaseException ("KeyType value mismatch.");
							}
						} catch (Throwable eee) {
							logToSystemOut("IIS identification failure: "+eee.getMessage());
							try { if ( mb != null ) mb.finalize(); } catch (MetaBaseException me) { logToSystemOut("MetaBase finalize failure (2)."); }
						}
					}

				}
				if ( docroot == null )
				{
					logToSystemOut("No IIS installation found.");
					return null;
				}

				dataScopeIndex = 2;
				modules = root;
				wsjunk.put("IIS", "IIS|" + major + "." + minor + "|" + root + "|" + modules + "|"+virtual+"|"+docroot );
				WebServer ws = new WebServer("Microsoft IIS "+major + "." + minor, virtual, root);
				// The IIS6 flag is set from the registry major version; on this path IIS7 is not
				// set.
				if(major.intValue() >= 6)
					ws.IIS6 = true;
				ws.setDocRoot(docroot);
				ws.setModuleDir(modules);
				ws.setType("IIS");
				wstmp.put("IIS_"+Integer.toString(wscnt), ws);
				wscnt++;
				logToSystemOut("IIS " + major + "." + minor + " installation found " + "via " + dataScopes[dataScopeIndex] + " at " + modules);

				return modules;
			}
		}
		return "";
	}

	/**
	 * Probes newest to oldest and returns the root of the first version whose directory has at
	 * least one https-* host other than https-admserv; otherwise it returns "".
	 */
	private String getNES() {

		// Parallel arrays: NESlocations[i] is the Unix directory checked for NESversions[i].
		String[] NESversions = { "6.1","6.0", "4.1","4.0","3.6" };
		String[] NESlocations = { "/usr/iplanet/servers", "/usr/iplanet/servers", "/usr/netscape/server4","/usr/netscape/server4","/usr/netscape/suitespot" };

		boolean found = false;
		String    root = null;
		String    modules = null;
		String  major = null;
		String  minor = null;
		String    virtual = null;
		String    docroot = null;

		if( productLimited) {
			return "";
		}

		for ( int i = 0; i < NESversions.length; i++ )
		{
			String tmp = null;
			if ( isWindows() ) {
				if(NESversions[i].startsWith("6.1")) {
					try {
						tmp = (String) registry.getRegistryValue ("HKEY_LOCAL_MACHINE\\SOFTWARE\\Sun Microsystems\\WebServer\\"+NESversions[i], "Path");
					} catch (Exception e) {
						logToSystemOut("Exception getRegistryValue: " + NESversions[i] + "\\Path");
					}

				}
				else {
					try {
						tmp = (String) registry.getRegistryValue ("HKEY_LOCAL_MACHINE\\SOFTWARE\\Netscape\\Enterprise\\"+NESversions[i], "RootPath");
					} catch (Exception e) {
						logToSystemOut("Exception getRegistryValue: " + NESversions[i] + "\\RootPath");
					}
				}
			} else {
				File  NESdir = new File ( NESlocations[i] );

				if( NESdir.exists() ) {
					tmp = NESlocations[i];
				}

			}
			if( tmp != null ) {
				// Drops one trailing separator, so "/usr/x/" becomes "/usr/x".
				if(  tmp.lastIndexOf( FS ) ==  tmp.length()-1)
				{
					root = tmp.substring( 0, tmp.length()-1 );
				}
				else {
					root = tmp;
				}

				modules = Environment.BD_base;
				virtual = "no-virtual";


				if ( isWindows() ) {						
					// On Windows the version comes from the table entry by character position, so
					// "6.1" gives major "6" and minor "1".
					major = NESversions[i].substring( 0, 1 );
					minor = NESversions[i].substring( 2, 3 );
				}
				else {
					minor = "0";
					major = "0";

					// On Unix it writes a temporary script that runs ns-httpd -v from the lib
					// directory, makes the script executable, runs it, deletes it, and parses the
					// output.
					String script[] = {"#!/bin/sh",
							"cd " + NESlocations[i] + "/bin/https/lib;",
							"../bin/ns-httpd -v "
					};

					File scriptFile = null;
					try {
						scriptFile = File.createTempFile( "BlueDragon", ".sh" );
						buildFile( scriptFile.getPath(), script );
					} catch( Exception e ) {
						logToSystemOut("failure to retrieve NES version! "+e.getMessage());
						if ( scriptFile != null ) scriptFile.delete();
						return "";
					}
					String file = scriptFile.getPath();

					SpawnProcess sp = new SpawnProcess( false );
					String dir = "/tmp";
					String cmd = "chmod a+x " + file;

					sp.execute( dir, cmd );
					cmd = file;
					sp.execute( dir, cmd );
					scriptFile.delete();

					String version = sp.getStdOutput();
					// Takes the text from the first "/" to the next space; for example "Srv/6.1 B"
					// gives "/6.1", so the last dot at index 2 yields major "6" and minor "1".
					int start = version.indexOf( "/" );
					int end = version.indexOf( " ", start );

					if( end != -1 )
					{
						version = version.substring( start, end );
					}
					else {
						version = version.substring( start, version.length() );
					}
					int mid = version.lastIndexOf( "." );
					major = version.substring( 1, mid );
					minor = version.substring( ++mid );
				}

				File  NESdir = new File ( root );

				if( NESdir.exists() ) {
					// check https-* directories

					String[] NEShosts = NESdir.list();
					for( i = 0; i < NEShosts.length; i++ ) {
						// Each https-* host becomes its own WebServer rooted at root plus the host
						// name; major "6" files it as IWS, and any other major as NES.
						if( NEShosts[i].startsWith( "https-" ) && !(NEShosts[i].equalsIgnoreCase("https-admserv") ))
						{
							virtual = NEShosts[i];
							found = true;
							wsjunk.put("NES", "NES|" + major + "." + minor + "|" + root + "|" + modules + "|"+virtual+"|"+docroot );
							WebServer ws = new WebServer("iPlanet Web Server "+major + "." + minor, virtual, root+FS+virtual);
							ws.setDocRoot(docroot);
							ws.setModuleDir(modules);
							ws.setInternalName( NEShosts[i] );
							if( major.equals("6"))
							{
								ws.setType("IWS");
								wstmp.put("IWS_"+Integer.toString(wscnt), ws);
							}
							else {
								ws.setType("NES");
								wstmp.put("NES_"+Integer.toString(wscnt), ws);
							}
							wscnt++;
						}
					}
				}
			}
			if( found )
			{
				logToSystemOut("iPlanet Web Server " + major + "." + minor + " installation found at " + root);
				return root;
			}
		}
		return "";
	}

	/**
	 * Returns the urlhost value from a string of Name=Value pairs,
	 * or null if there is none.
	 */
	private static String extractIWSHost(String nvPairs) {
		// Scans name=value pairs and returns the value of the first urlhost name, matched in any
		// case, or null if there is none. Values may be quoted with ' or " or end at a space. For
		// name="a b" urlhost=h1, the first value is "a b", the scan skips the closing quote and
		// one space, and "h1" is returned.
		int beginPos = 0;

		while ( beginPos < nvPairs.length() )
		{
			int endPos = beginPos;
			while ( endPos < nvPairs.length() && nvPairs.charAt(endPos) != '=' )
				endPos+=1;
			// No '=' left means no further pair, so the scan ends and null is returned.
			if ( endPos == nvPairs.length() ) break;
			String name = nvPairs.substring (beginPos, endPos);

			beginPos = endPos + 1;
			while ( beginPos < nvPairs.length() && nvPairs.charAt(beginPos) == ' ' )
				beginPos+=1;
			if ( beginPos == nvPairs.length() ) break;

			char endChar;
			if ( nvPairs.charAt(beginPos) == '\'' )
				endChar = '\'';
			else if ( nvPairs.charAt(beginPos) == '"' )
				endChar = '"';
			else
				endChar = ' ';
			endPos = beginPos+1;
			while ( endPos < nvPairs.length() && nvPairs.charAt(endPos) != endChar )
				endPos+=1;

			String value;
			if ( endPos == nvPairs.length() )
			{
				value = nvPairs.substring (beginPos);
			}
			else if ( endChar == '\'' || endChar == '"' )
			{
				value = nvPairs.substring (beginPos+1, endPos);
				// Skips the closing quote and the one separator after it; names are not trimmed,
				// so extra spaces would become part of the next name.
				beginPos = endPos + 2;
			}
			else
			{
				value = nvPairs.substring (beginPos, endPos);
				beginPos = endPos + 1;
			}

			if ( name.equalsIgnoreCase("urlhost") )
				return value;
		}
		return null;
	}

	/**
	 * Reads the given file line by line and returns the urlhost values
	 * of all <client> tags.
	 */
	private static Vector getIWSVirtualHosts (String path) throws IOException {
		// Skips empty lines and lines starting with '#', then takes the attribute text between
		// "<client " (found in any case) and the last '>' on that line.
		Vector hosts = new Vector();
		BufferedReader in = new BufferedReader (new FileReader (path));
		String line = null;
		while ( (line = in.readLine() ) != null )
		{
			if ( line.length() <= 0 || line.charAt(0) == '#' ) continue; // skip blanks lines and comment lines
			String lowerCaseLine = line.toLowerCase();

			int pos;
			if ( (pos = lowerCaseLine.indexOf("<client ")) != -1 )
			{
				pos += "<client ".length();
				int endpos = line.lastIndexOf ('>');
				String nvPairs = line.substring (pos, endpos).trim();
				String host = extractIWSHost( nvPairs );
				if ( host != null )
					hosts.addElement (host);
			}
		}
		return hosts;
	}

	/**
	 * Writes a two-line temporary script that sources apacheHome/bin/envvars, makes it executable
	 * and runs it. Returns the success of that run, or false when the temporary file could not be
	 * created.
	 */
	private synchronized boolean setupForHttpd( SpawnProcess sp, String apacheHome ) {
		boolean success = false;
		String dir = "";
		File scriptFile = null;
		String cmd03 = ". "+ apacheHome+"/bin/envvars";

		List scriptContents = new ArrayList();

		scriptContents.add("#!/bin/sh");
		scriptContents.add( cmd03 );

		String script[] = (String[]) scriptContents.toArray( new String[0] );
		
		try {
			scriptFile = File.createTempFile( "com.seldabex.runExecutable", ".sh" );
			buildFile( scriptFile.getPath(), script );
		} catch( Exception e ) {
			logToSystemOut("problem in setupForHttpd(): "+e.getMessage());
		}
		// scriptFile is null only when createTempFile itself failed; if buildFile failed after the
		// file was created, the script still runs.
		if ( scriptFile == null ) {
			return success;
		}
		String file = scriptFile.getPath();
		String cmd = "chmod a+x "+ file;
		sp.execute( dir, cmd );
		success = sp.execute( dir, file );
		scriptFile.delete();

		return success;

	}

	/**
	 * On Windows it scans registry keys 1.3.50 down to 1.3.9, checking HKLM before HKCU for each,
	 * and the first ServerRoot found wins. On Unix it checks /usr/local/apache for bin/httpd. It
	 * returns the root, or "" when nothing is found.
	 */
	public String getApache1() {
		String root = null;
		String modules = null;
		String major = null;
		String minor = null;
		String virtual = null;
		String docroot = null;
		logToSystemOut("Entering Environment.getApache1()");
		// ordered from most recent to least
		int[] apache13subVersions = { 50, 9 };

		String    tmp = null;

		if ( isWindows() && !productLimited ) {
			String[] hKey = { "HKEY_LOCAL_MACHINE", "HKEY_CURRENT_USER" };
			int m = apache13subVersions[0] - apache13subVersions[1];
cknt_loop:
			for( int i = apache13subVersions[0]; i >= apache13subVersions[1]; i-- )
			{
				for( int j = 0; j < hKey.length; j++ )
				{
					try {
						tmp = (String) registry.getRegistryValue( hKey[j] + "\\" +
								"Software\\" +
								"Apache Group\\" +
								"Apache\\" +
								"1.3." + Integer.toString( i ), "ServerRoot" );
					}
					catch (Exception e) {
						logToSystemOut( e.getMessage() );
						e.printStackTrace();
					}

					// A value found in either hive ends the hive loop, and the labeled break then
					// ends the version scan.
					if( tmp != null ) break;
				}
				if( tmp != null )
				{
					if( tmp.lastIndexOf( FS ) == tmp.length() - 1 )
					{
						root = tmp.substring( 0, tmp.length() - 1 );
					}
					else {
						root = tmp;
					}

					major = "1";
					minor = "3." + Integer.toString( i );
					modules = root + FS + "modules";
					virtual = "default";
					wsjunk.put("AWS", "AWS|1.3." + Integer.toString( i ) + "|" + root + "|" + modules + "|"+virtual+"|"+docroot );
					WebServer ws = new WebServer("Apache "+major + "." + minor, virtual, root);
					ws.setDocRoot(docroot);
					ws.setModuleDir(modules);
					ws.setType("AWS");
					wstmp.put("AWS_"+Integer.toString(wscnt), ws);
					wscnt++;
					break cknt_loop;
				}
			}
		}
		else {
			// If the canonical and absolute paths of conf differ, conf is a symbolic link; a link
			// into /etc/httpd marks Apache 2 as found and also skips the envvars setup.
			boolean isUsingSymbolicLink = false;
			boolean isUsingSymbolicLinkToRedHatApache = false;

			root = "/usr/local/apache";
			File rootDir = new File(root);
			if (rootDir.exists()) {

				// check whether /usr/local/apache links to /etc/httpd
				try {
					File aTest = new File (root + "/conf");
					String cnnpath = aTest.getCanonicalPath();
					String abspath = aTest.getAbsolutePath();

					isUsingSymbolicLink               = ( ! cnnpath.equals(abspath) );
					isUsingSymbolicLinkToRedHatApache = ( isUsingSymbolicLink && cnnpath.startsWith("/etc/httpd") );

					if ( isUsingSymbolicLinkToRedHatApache ) Apache2found = true;
				}
				catch (Exception ignore) {
				}

				String cmd = root + "/bin/httpd";
				File aExec = new File(cmd);
				if (aExec.exists()) {

					modules = root + FS + "libexec";
					virtual = "default";

					try {
						SpawnProcess sp = new SpawnProcess(false);
						boolean isSetupForHttpd = false;

						if ( isUsingSymbolicLinkToRedHatApache ) {
							isSetupForHttpd = true;
						}
						else {
							isSetupForHttpd = setupForHttpd( sp, root );
						}						
						String dir = "";
						String cmd2 = " " + root + "/bin/httpd -v";

						// Parses the httpd -v output from "Apache" to the nearer of the next space
						// or newline, then from the "/". For example "Apache/1.3.41 (Unix)" gives
						// "/1.3.41", and the last dot yields major "1.3" and minor "41".
						if ( isSetupForHttpd && sp.execute(dir, cmd2) ) {
							String version = sp.getStdOutput();
							int start = version.indexOf("Apache");
							int end = version.indexOf(" ", start);
							int en2 = version.indexOf("\n", start);
							if (en2 < end) {
								end = en2;
							}

							start = version.indexOf("/", start);
							version = version.substring(start, end);
							int mid = version.lastIndexOf(".");
							major = version.substring(1, mid);
							minor = version.substring(++mid);
						} else {
							// If setup or the version command fails, the version is recorded as
							// "??", and the server falls through to the AWS branch.
							major = "??";
							minor = "??";
						}

						WebServer ws = new WebServer("Apache "+major + "." + minor + " ", virtual, root);

						// For example, a parsed major "2.0" with minor "52" starts with "2" but
						// the minor does not, so the server is filed as AW2 with a modules
						// directory.
						if( major.startsWith("2") && minor.startsWith("2")) {
							ws.setType("AP2");
							wstmp.put("AP2_"+Integer.toString(wscnt), ws);
							modules = root + FS + "modules";
							ws.setModuleDir(modules);
						} else if(major.startsWith("2")) {
							ws.setType("AW2");
							wstmp.put("AW2_"+Integer.toString(wscnt), ws);
							modules = root + FS + "modules";
							ws.setModuleDir(modules);
						} else {
							ws.setType("AWS");
							wstmp.put("AWS_"+Integer.toString(wscnt), ws);
							ws.setModuleDir(modules);
						}

						ws.setDocRoot(docroot);
						wscnt++;
					} catch (Exception e) {
						e.printStackTrace();
						logToSystemOut( e.getMessage() );
					}
				}
				else {
					root = null;
				}
			}
			else {
				root = null;
			}
		}

		if ( root == null ) {
			logToSystemOut("No Apache 1 installation found.");
			return "";
		}

		logToSystemOut("Apache "+ major + "." + minor + " installation found at "+root);
		return root;
	}


	/**
	 * On Windows it scans registry keys 2.0.75 down to 2.0.42 in both hives, the same way
	 * getApache1 does. On Unix it tries three roots, each paired with the prefix of its binary.
	 */
	public String getApache2() {
		String root = null;
		String modules = null;
		String major = null;
		String minor = null;
		String virtual = null;
		String docroot = null;
		// ordered from most recent to least
		int[] apache20subVersions = { 75, 42 };
		String    tmp = null;
		logToSystemOut("Entering Environment.getApache2()");
		// Windows: look in the registry
		if ( isWindows() && !productLimited )
		{
			String[] hKey = { "HKEY_LOCAL_MACHINE", "HKEY_CURRENT_USER" };

cknt_loop:
			for( int i = apache20subVersions[0]; i >= apache20subVersions[1]; i-- )
			{
				for( int j = 0; j < hKey.length; j++ )
				{
					try {
						tmp = (String) registry.getRegistryValue( hKey[j] + "\\" +
								"Software\\" +
								"Apache Group\\" +
								"Apache\\" +
								"2.0." + Integer.toString( i ), "ServerRoot" );
					}
					catch (Exception e) {
						logToSystemOut( e.getMessage() );
						e.printStackTrace();
					}

					if( tmp != null ) break;
				}
				if( tmp != null )
				{
					if( tmp.lastIndexOf( FS ) == tmp.length() - 1 )
					{
						root = tmp.substring( 0, tmp.length() - 1 );
					}
					else {
						root = tmp;
					}

					major = "2";
					minor = "0." + Integer.toString( i );
					modules = root + FS + "modules";
					virtual = "default";
					wsjunk.put("AW2", "AW2|2.0." + Integer.toString( i ) + "|" + root + "|" + modules + "|"+virtual+"|"+docroot );
					WebServer ws = new WebServer("Apache "+major + "." + minor, virtual, root);
					ws.setDocRoot(docroot);
					ws.setModuleDir(modules);
					ws.setType("AW2");
					wstmp.put("AW2_"+Integer.toString(wscnt), ws);
					wscnt++;
					break cknt_loop;
				}
			}

			if ( root == null ) {
				logToSystemOut("No Apache2 installation found.");
				return "";
			}
			else {
				logToSystemOut("Apache "+ major + "." + minor + " installation found at "+root);
				return root;
			}
		}
		else {

			String[] aRoot = { "/etc/httpd", "/usr/local/apache2", "/etc/apache2" };
			// Each prefix is joined with "bin/httpd", so "/usr/s" gives "/usr/sbin/httpd" and
			// "/usr/local/apache2/" gives "/usr/local/apache2/bin/httpd".
			String[] aBin = { "/usr/s", "/usr/local/apache2/", "/usr/s" };
			int aOpts = 3;
			boolean aFound = false;
			// The loop does not run at all when getApache1 already set Apache2found, and it stops
			// after the first root that is accepted.
			for( int i = 0; i < aOpts && !Apache2found; i++ ) {
				root = aRoot[i];
				String execdir = aBin[i];
				File rootDir = new File(root);
				if (rootDir.exists()) {
					String cmd = execdir + "bin/httpd";
					File aExec = new File(cmd);
					// A root that exists without its binary ends the whole search, so later
					// candidate roots are not tried.
					if (!aExec.exists()) {
						break;
					}
					aFound = true;
					modules = root + FS + "modules";
					virtual = "default";
					wsjunk.put("AW2", "AW2|2.0.??|" + root + "|" + modules + "|"+virtual+"|"+docroot );
					try {
						SpawnProcess sp = new SpawnProcess(false);
						boolean isSetupForHttpd = false;
						// Only the /usr/local/apache2 candidate sources its envvars before running
						// httpd -v.
						if( i == 1 ) {
							isSetupForHttpd = setupForHttpd( sp,  root );
						}
						else {
							isSetupForHttpd = true;
						}
						String dir = "";
						cmd = " " + execdir + "bin/httpd -v";

						if ( isSetupForHttpd && sp.execute(dir, cmd) ) {
							String version = sp.getStdOutput();
							int start = version.indexOf("Apache");
							int end = version.indexOf(" ", start);
							int en2 = version.indexOf("\n", start);
							if (en2 < end) {
								end = en2;
							}
							start = version.indexOf("/", start);
							// When the "/" or the end marker is missing, the version falls back to
							// major "2" and minor "unknown".
							if( start != -1 && end != -1) {
								version = version.substring(start, end);
								int mid = version.lastIndexOf(".");
								major = version.substring(1, mid);
								minor = version.substring(++mid);
							} else {
								major = "2";
								minor = "unknown";
							}
						} else {
							major = "2";
							minor = "unknown";
						}

						WebServer ws = new WebServer("Apache "+major + "." + minor + " ", virtual, root);
						ws.setDocRoot(docroot);
						ws.setModuleDir(modules);
						// This probe always files its server as AW2, whatever version it parsed.
						ws.setType("AW2");
						wstmp.put("AW2_"+Integer.toString(wscnt), ws);
						wscnt++;
					}

					catch (Exception e)
					{
						e.printStackTrace();
						logToSystemOut( e.getMessage() );
					}
				}

				if( aFound ) break;
			}

			if( ! aFound ) {
				if( !Apache2found ) {
					logToSystemOut("No Apache 2 installation found.");
				}
				return "";
			}
			else {
				logToSystemOut("Apache "+ major + "." + minor + " installation found at "+root);
				return root;
			}
		}
	}

	/**
	 * On Windows it looks only for Apache 2.2, scanning registry keys 2.2.60 down to 2.2.3. On
	 * Unix it probes three roots and files each server as AP2, AW2 or AWS, and it always returns
	 * "" there, so its results are only in wstmp.
	 */
	public String getApache() {
		String root = null;
		String modules = null;
		String major = null;
		String minor = null;
		String virtual = null;
		String docroot = null;
		// ordered from most recent to least
		int[] apache22SubVersions = { 60, 3 };
		String    tmp = null;

		if ( isWindows() && !productLimited ) {
			logToSystemOut("Entering Environment.getApache() [looking only for Apache 2.2.x on Windows]");
			String[] hKey = { "HKEY_LOCAL_MACHINE", "HKEY_CURRENT_USER" };
cknt_loop:
			for( int i = apache22SubVersions[0]; i >= apache22SubVersions[1]; i-- )
			{
				for( int j = 0; j < hKey.length; j++ )
				{
					try {
						tmp = (String) registry.getRegistryValue( hKey[j] + "\\" +
								"Software\\" +
								"Apache Software Foundation\\" +
								"Apache\\" +
								"2.2." + Integer.toString( i ), "ServerRoot" );
					}
					catch (Exception e) {
						logToSystemOut( e.getMessage() );
						e.printStackTrace();
					}

					if( tmp != null ) break;
				}
				if( tmp != null )
				{
					if( tmp.lastIndexOf( FS ) == tmp.length() - 1 )
					{
						root = tmp.substring( 0, tmp.length() - 1 );
					}
					else {
						root = tmp;
					}

					major = "2";
					minor = "2." + Integer.toString( i );
					modules = root + FS + "modules";
					virtual = "default";
					wsjunk.put("AP2", "AP2|2.2." + Integer.toString( i ) + "|" + root + "|" + modules + "|"+virtual+"|"+docroot );
					WebServer ws = new WebServer("Apache "+major + "." + minor, virtual, root);
					ws.setDocRoot(docroot);
					ws.setModuleDir(modules);
					ws.setType("AP2");
					wstmp.put("AP2_"+Integer.toString(wscnt), ws);
					wscnt++;
					break cknt_loop;
				}
			} // end cknt_loop

			if ( root == null ) {
				logToSystemOut( "No Apache2.2 installation found." );
				return "";
			}
			else {
				logToSystemOut("Apache "+ major + "." + minor + " installation found at "+root);
				return root;
			}
		}
		else {
			// Unix or Linux
			logToSystemOut("Entering Environment.getApache() [looking for all supported apache versions on Linux]");
			String[] aRoot = { "/etc/httpd", "/usr/local/apache" , "/usr/local/apache2" };
			String[] aBin =  { "/usr/s", "/usr/local/apache/" , "/usr/local/apache2/" };
			boolean aFound = false;

			for( int i = 0; i < aRoot.length; i++ ) {
				root = aRoot[i];
				String execdir = aBin[i];
				File rootDir = new File(root);
				if (rootDir.exists()) {
					String cmd = execdir + "bin/httpd";
					File aExec = new File(cmd);
					// A root that exists without its binary returns at once, so later candidates
					// stay unprobed.
					if( !aExec.exists() ) {
						return "";
					} // end if

					aFound = true;
					try {
						SpawnProcess sp = new SpawnProcess(false);
						boolean isSetupForHttpd = false;
						// The two /usr/local roots source their envvars first; /etc/httpd uses the
						// system binary directly.
						if( i >= 1 ) {
							isSetupForHttpd = setupForHttpd( sp,  root );
						}
						else {
							isSetupForHttpd = true;
						}
						String dir = "";
						String version = "";
						cmd = " " + execdir + "bin/httpd -v";

						if ( isSetupForHttpd && sp.execute(dir, cmd) ) {
							version = sp.getStdOutput();
							int start = version.indexOf("Apache");
							// Needs "Apache" after position 0 in the output. This parse splits at
							// the first dot: "/2.2.15" gives major "2" and minor "2.15", so the
							// server is AP2; "/2.0.52" gives AW2; and "/1.3.41" gives AWS with
							// libexec.
							if (start > 0) {
								// Apache version is in output of version check
								start = version.indexOf("/", start);
								int end = version.indexOf("\n", start);
								int en2 = version.indexOf(" ", start);
								if (en2 < end) {
									end = en2;
								}
								version = version.substring( start, end );
								int mid = version.indexOf(".");
								major = version.substring( 1, mid );
								minor = version.substring( ++mid );
							} else {
								major = "unknown";
								minor = "unknown";
							} // end if
						} else {
							major = "unknown";
							minor = "unknown";
						} // end if

						virtual = "default";
						WebServer ws = new WebServer("Apache " + major + "." + minor + " ", virtual, root);
						ws.setDocRoot(docroot);

						String wsType;

						if( major.startsWith("2") && minor.startsWith("2")) {
							wsType = "AP2";
							wstmp.put("AP2_" + Integer.toString( wscnt ), ws);
							modules = root + FS + "modules";
							ws.setModuleDir(modules);
						} else if(major.startsWith("2")) {
							wsType = "AW2";
							wstmp.put("AW2_" + Integer.toString( wscnt ), ws);
							modules = root + FS + "modules";
							ws.setModuleDir(modules);
						} else {
							wsType = "AWS";
							wstmp.put("AWS_" + Integer.toString( wscnt ), ws);
							modules = root + FS + "libexec";
							ws.setModuleDir(modules);
						}

						ws.setType( wsType );

						// only the first server found per type is used
						if ( wsjunk.get (wsType) == null ) {
							wsjunk.put (wsType, wsType + "|" + major + "." + minor + "." + "??" + "|" + root + "|" + modules + "|" + virtual + "|" + docroot );
							wstmp.put (wsType + "_" + Integer.toString( wscnt ), ws);
							wscnt++;
						}
						else {
							wstmp.remove (wsType + "_" + Integer.toString( wscnt ));
							logToSystemOut( "'Duplicate' " + wsType + " Apache server version found, therefore not used; Apache "+ major + "." + minor + " at "+root);
						}


					} catch (Exception e) {
						e.printStackTrace();
						logToSystemOut( e.getMessage() );
					} // end try
				} // end if
			} // end for loop

			return "";
		} // end else
	} // end public String getApache

	/**
	 * Builds the array once from wstmp and returns the cached array on every later call, so
	 * servers added afterwards are not seen.
	 */
	public static WebServer[] getWebServers() {

		if(webservers == null) {
			int i = 0;
			// build the array of web servers, indexed by the number in each key
			webservers = new WebServer[wstmp.size()];
			Enumeration e = wstmp.keys();

			while(e.hasMoreElements()) {
				String key = (String)e.nextElement();
				// Keys are a three-letter type code, an underscore and a number, so substring(4)
				// gives the slot; for example "AW2_1" goes to webservers[1]. This needs the
				// numbers to run from 0 to size-1.
				i = Integer.parseInt(key.substring(4));
				webservers[i] = (WebServer)wstmp.get(key);
			}
		}
		return webservers;
	}

	/**
	 * Copies the instance map into an array in Hashtable enumeration order, which is not tied to
	 * the order of the names in the properties file.
	 */
	public static Instance[] getInstances() {
		int i = 0;
		Instance[] instlist = new Instance[jtagsInstances.size()];
		Enumeration e = jtagsInstances.elements();
		while (e.hasMoreElements()) {
			instlist[i] = (Instance)e.nextElement();
			i++;
		}
		return instlist;
	}

	/**
	 * Types are compared with ==, that is, by String reference, and the method returns "" when no
	 * server has that reference.
	 */
	public static String getWSModuleDir(String WStype) {
		WebServer[] ws = getWebServers();
		for (int i=0; i < ws.length; i++) {
			if (ws[i].getType() == WStype)
				return ws[i].getModuleDir();
		}
		return "";
	}

	/**
	 * @return true if we are running in the IDE which is true if "DEBUG" exists in the current working dir.
	 */
	public static boolean isRunningInIDE() {
		// True only when a file or directory named DEBUG exists in the working directory.
		boolean result = false;

		String keyName="DEBUG";
		java.io.File d = new java.io.File( System.getProperty("user.dir") + FS + keyName  );
		result = d.exists();
		return result;

	}

	/**
	 * True only when the properties file exists under the server home, its wsroot is not
	 * whitespace and its wstype is not "-1". The home string is joined to "config/..." without
	 * adding a separator, and any error is logged and returns false.
	 */
	public static boolean isAdapterInstalled ()
		{
		boolean result = false;

		FileInputStream fin = null;
		
		try {
			File props = new File (ServletExecServer.getHomeDirectory() + "config/bluedragon.properties");
			if ( props.exists() ) 
				{
				fin = new FileInputStream (props);
				Properties jtagProps = new Properties ();
				jtagProps.load (fin);
				String externalWebServerDocRoot = (String) jtagProps.get ("servletexec.wsroot");
				String externalWebServerType    = (String) jtagProps.get ("servletexec.wstype");	
				if (!StringHelper.isWhiteSpace (externalWebServerDocRoot) && !"-1".equals (externalWebServerType )) {
					result = true;
				}
			}						
		} catch( Throwable t ) {
			ServletExec.logException(t);
		} finally { 
			// fin is still null when the file is missing; the exception from close is caught and
			// ignored.
			try{fin.close();}catch (Exception ignore){}
		}
		
		
		return result;
	}

	/*
	 * Return the path to a mock Windows registry for UNIX platforms. 
	 */
	public static String getLinuxNacRegistryPath () {
		// Fixed location of the properties file that stands in for registry keys on Unix.
		return "/usr/local/SeldaBex/.registry";
	}

	/*
	 * Return the contents of a mock Windows registry for UNIX platforms.
	 */
	public static Properties getLinuxNacRegistryProperties () {
		File reg = new File( getLinuxNacRegistryPath() );
		return FileHelper.loadProperties ( reg );
	}
	
	/*
	 * Return the contents of bluedragon.properties
	 * 
	 */
	public static Properties getBdProperties () {
		String propsFileName = null;
		
		// Built from BD_base, so it reads the file of whatever home fetchNACproducts settled on.
		propsFileName = BD_base + "/config/bluedragon.properties";
		File props = new File (propsFileName);
		return FileHelper.loadProperties ( props );
	}
	
	/**
	 * Creates a very simple Windows registry for Linux.
	 * 
	 * @return true if successful
	 */
	public static boolean initLinuxRegistry () {
		// Does nothing on Windows and returns true. On Unix it creates an empty registry file if
		// needed and seeds the current-version and home keys only when both are absent; home is
		// BD_base, or the working directory when that is null. Any failure returns false.
		boolean success = true;
		String dbgPrefix = "Environment.initLinuxRegistry(): ";
	
		
		if ( !Environment.isWindows() ) {
			
			String base = Environment.BD_base;
			if( base == null ) {
				base = System.getProperty("user.dir");
			} // end if
			try {
				File reg = new File (Environment.getLinuxNacRegistryPath());
				if ( !reg.exists() ) {
					success = FileHelper.writeFile ("", reg);	
				}
				
				Properties unixReg = Environment.getLinuxNacRegistryProperties();
				if ( unixReg != null && !unixReg.isEmpty())
					{
					log.println(dbgPrefix+"existing registry data:");
					unixReg.list( log );
					}
				
				// If the properties could not be loaded at all, unixReg is null; the exception
				// this raises is caught below and the method returns false.
				if ( unixReg.get( KEY_LINUX_REGISTRY_CURRENT_VERSION ) == null 
						&&
					 unixReg.get( KEY_LINUX_REGISTRY_HOME ) == null 
							) 
					{
					unixReg.put( KEY_LINUX_REGISTRY_CURRENT_VERSION, ProductInfo.VERSION + "" );
					
					unixReg.put( KEY_LINUX_REGISTRY_HOME, base );
					FileHelper.writeProperties( unixReg, reg );
					log.println(dbgPrefix+"updated registry: ");
					unixReg.list( log );
					log.println(dbgPrefix+"registry updates complete.");
					} // end if
				} // end try
			catch( Throwable t ) {
				log.println( dbgPrefix+"Failure to read or create the UNIX 'registry'!");
				t.printStackTrace();
				success = false;
			} // catch( Throwable t )
		} // end if
		
		return success;
	} // end public static boolean initLinuxRegistry () 

	/**
	 * Keys have the form PRODUCT_PATH + "_7.1.CurrentVersion" and PRODUCT_PATH + "_7.1.Home";
	 * fetchNACproducts also builds the matching 7.0 names for its fallback.
	 */
	public static final String KEY_LINUX_REGISTRY_CURRENT_VERSION = ProductInfo.PRODUCT_PATH + "_" + "7.1" + ".CurrentVersion" ;
	public static final String KEY_LINUX_REGISTRY_HOME            = ProductInfo.PRODUCT_PATH + "_" + "7.1" + ".Home" ;

	/**
	 * Add products to the NACproducts Hashtable
	 */
	public void fetchNACproducts() {
		// Works out the product home and version, then, when a home is known, reads its properties
		// to link the adapter and load instances. Without a home, it uses the working directory.
		String BDroot = null;
		String BDversion = null;

		if ( isWindows() ) {
			// When running in the IDE, the working directory is the home and no version entry is
			// stored.
			if ( isRunningInIDE() ) {
				BDroot = System.getProperty("user.dir");
				BDversion = "7.1 " + ProductInfo.BUILD_ISSUE;
			} else {
				BDversion = "7.1";
				String keyName = WINDOWS_REGISTRY_KEYNAME_PREFIX_NAC;

				try {
					// Tries the 7.1 registry key first and moves to the 7.0 key only if reading
					// the 7.1 key throws.
					BDroot = (String) registry.getRegistryValue( keyName + "BlueDragon Server JX " + "7.1", "Home" );
					BDversion = (String) registry.getRegistryValue( keyName + "BlueDragon Server JX " + "7.1", "CurrentVersion" );
					NACproducts.put("BlueDragonV", BDversion);

				} // end try
				catch (Exception e) {
					try {
						BDroot = (String) registry.getRegistryValue( keyName + "BlueDragon Server JX 7.0", "Home" );
						BDversion = (String) registry.getRegistryValue( keyName + "BlueDragon Server JX 7.0", "CurrentVersion" );
						NACproducts.put("BlueDragonV", BDversion);
					}
					catch(Exception ee) {
						logToSystemOut( "No recognizable BlueDragon Server installations found.");
					}

				} // end catch
			}
		}
		else {
			// it's UNIX / Linux
			String productType ;
			if ( productLimited ) {
				productType = ProductInfo.PRODUCT_PATH;
			} else {
				productType = ProductInfo.PRODUCT_PATH;
			}

			Properties NACprops = null;

			try {
				NACprops = Environment.getLinuxNacRegistryProperties();

				if ( NACprops != null && ! NACprops.isEmpty() ) {
					// The 7.1 keys come first, then the 7.0 keys; when neither version exists, the
					// version is stored as "" and no home is set.
					BDversion = (String) NACprops.get( KEY_LINUX_REGISTRY_CURRENT_VERSION );

					if ( BDversion != null ) {
						BDroot = (String) NACprops.get( KEY_LINUX_REGISTRY_HOME );
					}
					else {
						BDversion = (String) NACprops.get( productType + "_" + "7.0" + ".CurrentVersion" );

						if ( BDversion == null ) {
							BDversion = "";
						}
						else {
							BDroot = (String) NACprops.get( productType + "_" + "7.0" + ".Home" );
						}
					} // end else

					NACproducts.put("BlueDragonV", BDversion);
					logToSystemOut("BlueDragon installed version=" + BDversion );

					if ( BDroot != null)
					{
						logToSystemOut("BlueDragon installation home=" + BDroot );	
					}
				}
	   			else {
					logToSystemOut("There is a problem with the mock Linux registry!!!" +
							" It is either empty or not present!!");
					BDroot = null;
				} // end else
			} // end try
			catch( Throwable t ) {
				logToSystemOut( "Failure processing BlueDragon UNIX 'registry'.");
				t.printStackTrace();
			}
		}

		if( BDroot != null ) {
			NACproducts.put("BlueDragon", BDroot);
			BD_installed = true;
			BD_base = BDroot;

			try {
				Properties jtagProps = null;

				jtagProps = Environment.getBdProperties();

				if ( jtagProps != null && ! jtagProps.isEmpty() ) {
					WSmoduleDir = (String)jtagProps.get("servletexec.moduledir");
					WSroot = (String)jtagProps.get("servletexec.wsroot");
					WStype = (String)jtagProps.get("servletexec.wstype");
					WSname = (String)jtagProps.get("servletexec.wsname");
					String instances = (String)jtagProps.get("servletexec.instances");

					// A missing wsroot or a wstype of "-1" means no adapter, but instances are
					// still loaded below.
					if (WSroot == null || WStype.equals("-1")) {
						BD_adapter = false;
						logToSystemOut("no web server adapter installed");
					}
					else {
						getWebServers();

						BD_adapter = true;
						// wstype indexes wsTypes, and a match needs both that type and a wsroot
						// ending with the server root, compared in lower case. For example
						// "/usr/local/apache2" matches a server rooted at "/usr/local/apache2".
						int t = (new Integer(WStype)).intValue();
						int i = 0;
						for ( ; i < webservers.length; i++) {
							if ( webservers[i].getType().equals(wsTypes[t]) &&
									WSroot.toLowerCase().endsWith(webservers[i].getRoot().toLowerCase() ) ) {  //in case case is different
								break;  //at this point we have found the typed web server
							} // end if
						} // end for

						if (i < webservers.length ) {
							// adapter is properly installed
							Environment.BD_webserver = webservers[i];
							logToSystemOut("web server adapter installed for "+webservers[i]);
						} else {
							// With no matching server, the adapter settings are ignored and WStype
							// becomes "-1" for this Environment.
							logToSystemOut("!Adapter installation has been corrupted!  ignoring adapter settings");
							BD_adapter = false;
							WStype = "-1";
						}
					} // end else

					Environment.updateInstances(instances, jtagProps);
				} // end if
				else {
					logToSystemOut("Problem: unable to read bd properties");
					BD_adapter = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// not found in the registry: use the working directory as the BlueDragon home
			logToSystemOut("BlueDragon base? "+System.getProperty("user.dir"));
			// The working-directory fallback sets BD_base but stores no home entry in NACproducts
			// and leaves BD_installed false.
			BD_base = System.getProperty("user.dir");
			BDroot = BD_base;

			getWebServers();
		} // end else

	} // end public void fetchNACproducts()

	/**
	 * Sets machineName; on Windows it is read from the registry.
	 */
	private void MachineName() {
		// On Windows the name is read from the registry. Solaris and Linux get "", which stays ""
		// after lower-casing. Other systems keep the previous value, which is null on first use,
		// so they get DEFAULT_MACHINENAME.
		if ( isWindows() ) {
			try {
				machineName = registry.getRegistryValue( "HKEY_LOCAL_MACHINE\\"+
						"SYSTEM\\"+
						"CurrentControlSet\\"+
						"Control\\"+
						"ComputerName\\"+
						"ComputerName", "ComputerName" );
			} catch (Exception e) {
				logToSystemOut("machine name retrieval error"+e.getMessage());
			}
		} else {
			if( OS.startsWith(SOLARIS) ) {
				machineName = "";
			}
			else if ( OS.startsWith(LINUX) ) {
				machineName = "";
			}
		}

		if (machineName == null)
			machineName = DEFAULT_MACHINENAME;
		else
			machineName = machineName.toLowerCase();
	}

	/**
	 * copyFile - copies a file, always overwriting the destination file
	 * if it exists.
	 * @param src a File specifying the file to be copied
	 * @param dst a File specifying the destination file
	 */
	public static boolean copyFile(File src, File dst)
	throws Exception, IOException {
		// Overwrites by default and returns the result of the three-argument form.
		return copyFile (src, dst, true);
	}
	/**
	 * copyFile - copies a file.
	 * @param srcFile a File specifying the file to be copied
	 * @param dstFile a File specifying the destination file
	 * @param overWrite a boolean indicating whether or not to overwrite
	 * the destination file if it exists
	 */
	public static boolean copyFile (File srcFile, File dstFile, boolean overWrite)
	throws Exception, IOException {
		String dbgPrefix = "Environment.copyFile(): ";
		// Whether the target exists is checked before anything is created. A missing target gets
		// its parent directories and an empty file; an existing target with overWrite false
		// returns false untouched.
		boolean exists = dstFile.exists();
		if (!exists) 
			{
			File dir = dstFile.getParentFile();
			if (!dir.exists() && !dir.mkdirs() )
				throw new Exception(dbgPrefix+"Cannot create directories for file ["+ dstFile.getAbsolutePath()  + ']');
			if (!dstFile.createNewFile() )
				throw new Exception(dbgPrefix+"Cannot create file ["+ dstFile.getAbsolutePath() +  ']');
			}
		if (!overWrite && exists) return false;

		String info = "{" + srcFile  + " -> " + dstFile + "}";

		FileOutputStream to = null;
		FileInputStream  from = null;

		try {
			to    = new FileOutputStream( dstFile );
			from  = new FileInputStream ( srcFile  );
			byte[] buffer = new byte[ 4096 ]; // To hold file contents
			int    bytes_read = 0; // How many bytes in buffer

			// Read a chunk of bytes into the buffer, then write them out,
			// looping until we reach the end of the file (when read() returns -1).
			while ((bytes_read = from.read(buffer)) != -1) // Read bytes until EOF
				to.write(buffer, 0, bytes_read);            // write

			// Returns true only after every chunk is written; any error is logged with the source
			// and target, and false is returned.
			logToSystemOut(dbgPrefix+"success " + info );
			return true;
			} // try
		catch( Throwable t ) {
			logToSystemOut(dbgPrefix+"failure " + info );
			t.printStackTrace( System.out );
		return false;
			} // catch 
		finally {
			// Always close the streams because we opened them
			if (from != null) try { from.close();     } catch( Exception ignore ) {}
			if (to   != null) try { to.close();       } catch( Exception ignore ) {}
		} // finally
	}

	/**
	 * Writes the given lines to a file, creating the file and its
	 * directories if needed.
	 * @param fileName the path of the file to write
	 * @param data the lines to write
	 * @return the written file
	 */
	public static File buildFile(String fileName, String[] data) throws Exception {
		// Writes each entry of data as one line, replacing the file's contents. The parent
		// directory is the path up to the last FS, so "/tmp/a/b.sh" creates "/tmp/a" if needed.
		File file = new File(fileName);
		if (!file.exists()) {
			String d = fileName.substring(0, fileName.lastIndexOf(FS));
			File dir = new File(d);
			if (!dir.exists() && !dir.mkdirs())
				throw new Exception(dir.toString() + ": Cannot create directories for file");
			if (!file.createNewFile())
				throw new Exception(file.toString() + ": Cannot create file");
		}
		// A file that exists but cannot be written is reported by throwing, not by the log.
		if (!file.canWrite())
			throw new Exception(file.toString() + ": Cannot write to file");

		FileWriter fwriter = null;
		BufferedWriter w = null;
		try {
			fwriter = new FileWriter(file);
			w = new BufferedWriter(fwriter);
			for (int i = 0; i < data.length; i++) {
				w.write(data[i]);
				w.newLine();
			}
			w.flush();
			w.close();
			fwriter.close();
		} catch (Exception ee) {
			logToSystemOut("Error building " + file + " " + ee.getMessage());
		} finally {
			if (fwriter != null) {
				try { fwriter.close(); } catch (IOException e) { logToSystemOut("FileWriter"); throw e; }
			}
			if (w != null) {
				try { w.close(); } catch (IOException e) { logToSystemOut("BufferedWriter"); throw e; }
			}
		}
		return file;
	}

/**
 * Reloads instances from the properties file under BD_base. When the file is missing, the call
 * below gets nulls, the exception is swallowed, and the instance table is left as it was.
 */
public static void updateInstances() {
	FileInputStream fin = null;

	try {
		File props = new File (Environment.BD_base + "/config/bluedragon.properties");
		String instances = null;
		Properties jtagProps = null;
		if ( props.exists() ) {
			fin = new FileInputStream (props);
			jtagProps = new Properties ();
			jtagProps.load (fin);
			instances = (String)jtagProps.get("servletexec.instances");
		} // end if

		updateInstances (instances, jtagProps);

	} // end try
	catch (Exception e) {
		// ignored
	} // end catch
	finally { 
		try{fin.close();}catch (Exception ignore){}
	} //end finally
}

/**
 * For each comma-separated name, reads that instance's settings and puts a new Instance under the
 * name. A name seen again replaces the old entry, and entries not listed are kept.
 */
public static void updateInstances(String instances, Properties jtagProps) {
	StringTokenizer tok = new StringTokenizer(instances, ",");
	while(tok.hasMoreTokens()) {
		String inst = (String)tok.nextElement();

		String url = (String)jtagProps.get("servletexec."+inst+".applications");

		String port = (String)jtagProps.get("servletexec."+inst+".instances");
		// Keeps the text after the first ':'; for example "host:9001" gives "9001", and "9001"
		// stays "9001" because indexOf returns -1 and the substring starts at 0.
		port = port.substring(port.indexOf(':')+1, port.length());

		String classpath = (String)jtagProps.get("servletexec."+inst+".classpath");

		String minheap = (String)jtagProps.get("servletexec."+inst+".minHeapSize");
		String maxheap = (String)jtagProps.get("servletexec."+inst+".maxHeapSize");
		// Default heap sizes are 4096 and 65536 when the properties do not give them.
		if(minheap == null)
			minheap = (new Integer(4096)).toString();
		if(maxheap == null)
			maxheap = (new Integer(64*1024)).toString();

		Instance i = new Instance(inst, url, classpath, port, BD_base, minheap, maxheap);
		jtagsInstances.put(inst, i);
	}

}


/**
 * Modify the specified instance. Call this method to change the attributes of
 * an existing instance.
 * 
 * @param instanceName
 *            The name of the instance to be modifed
 * @param newName
 *            The new name of the instance
 * @param port
 *            The port used by the instance
 * @param urlMapping
 *            The application folders served by this instance.
 * @param classPath
 *            The class path for this instance.
 * @param minHeap
 *            The minimum heap size of this instance.
 * @param maxHeap
 *            The maximum heap size of this instance.
 * 
 * @return the invalid paths reported by the instance
 * @throws IllegalArgumentException
 *             if instance 'instanceName' does not exist.
 * @throws Exception
 *             if instance cannot be modified
 * 
 */
public static String setInstance(String instanceName, String newName, String port,
		String urlMapping, String classPath, String minHeap, String maxHeap)
throws IllegalArgumentException, Exception {
	// Finds the instance by its current name and throws IllegalArgumentException if it is absent.
	// It then applies the new values and calls update with the old name, and returns the invalid
	// paths the instance reported.
	String invalidPaths = null;
	Instance[] inst = getInstances();

	int i = 0;
	for (; i < inst.length; i++) {
		System.out.println("AdminAPI instance #" + i + " " + inst[i].getName()
				+ ".");
		if (instanceName.equals(inst[i].getName())) {
			break;
		}
	}

	if ( i >= inst.length ) {
		throw new IllegalArgumentException("instance does not exist");
	}

	invalidPaths = (inst[i].setInstance(newName, urlMapping, classPath, port, minHeap,
			maxHeap));
	inst[i].update(instanceName);

	return invalidPaths;
}

/**
 * Matches the exact name, case-sensitively, among the keys loaded by updateInstances.
 */
public static boolean checkForInstance(String name) {
	if (jtagsInstances.containsKey(name))
		return true;
	else
		return false;

}

/**
 * Gets the Home Directory (a.k.a. the "Home folder") of the active BlueDragon
 * installation.
 */
public String getBlueDragonHome()
	{
	// Returns the home entry from NACproducts, which is null when the home came from the
	// working-directory fallback or no probing ran.
	String dbgPrefix = "Environment.getBlueDragonHome(): ";
	String home = (String)NACproducts.get("BlueDragon");
	
	log.println(dbgPrefix+"about to return ["+home+']');
	return home;
	}

/**
 * Builds one Environment with probing on; the results are only written to the log.
 */
public static void main(String args[]) {
	logToSystemOut( "Environment main starting..." );
	new Environment(true);
}

/**
 * Deletes and recreates the log file at the filesystem root and redirects System.out to it, so
 * logToSystemOut then writes there too. On an I/O error, log falls back to System.out.
 */
protected static void startLogging()
	{
	try
		{
		logFile = new File( "/BlueDragon_Server_installation_output.log" );
		if ( logFile.exists() ) logFile.delete();
		logFile.createNewFile();
		log = new PrintStream( new FileOutputStream (logFile) );
		System.setOut( log );
		}
	catch (IOException e)
		{
		logToSystemOut("Logging file creation failure: "+e.getMessage()+"  "+logFile);
		log = System.out;
		logFile = null;
		}

	log.println( "Start logging to "+(logFile==null ? "stdout" : logFile.toString())+" ...");

	}

/**
 * Writes to whatever System.out is at the time, prefixed with the product version, not to the log
 * field.
 */
private static void logToSystemOut(String s) {
	System.out.println( ProductInfo.PRODUCT_VERSION + " (com.seldabex.Environment): " + s );
}

} // end Environment class
