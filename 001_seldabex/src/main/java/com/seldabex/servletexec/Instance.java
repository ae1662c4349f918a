/*
 * Holds the settings of one server instance (name, URL mapping, class path, port, heap sizes and
 * its directories) and turns them into files on disk: start, stop, precompile and daemon scripts,
 * a server properties file, and entries in the shared configuration. Constructors or setInstance
 * fill the state, with parseClasspath sorting class path entries into existing, missing and
 * directory entries. update persists the settings and regenerates the start script through
 * getStartScriptContent, which calls formatClasspath, formatForLoop and getFormattedForLoopSet in
 * turn. install builds every script through buildFile, copies bundled resources on a first
 * install, writes configuration through the static fields of EditServerConf, and registers a
 * service or daemon for the host OS. The start script can expand class path entries only after
 * directoryPaths has been built from the current class path.
 */
package com.seldabex.servletexec;

import com.seldabex.Environment;
import com.seldabex.bluedragon.InstallAPI;
import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;
import com.seldabex.utilities.SpawnProcess;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/* Instance - Functional class for handling operations needed from Bluedragon Admin */
public class Instance {

	/**
	 * Instance name; install treats "default" (any case) as the instance living directly in the
	 * base directory, and any other name as a subdirectory of that name.
	 */
	private String name;
	/**
	 * Registered with EditServerConf in install, as an app entry when an earlier install exists
	 * and as a prefix alias on a fresh one.
	 */
	private String URLmapping;
	/**
	 * Entries joined by File.pathSeparator; after setInstance it holds only entries that exist, in
	 * absolute form, and formatClasspath expands it into the start script.
	 */
	private String classPath = null;
	/**
	 * Entries from the last setInstance call that did not exist on disk; null when every entry
	 * existed.
	 */
	private String invalidPaths = null;
	/**
	 * Built by StringHelper.convertToMap from the directory part of parseClasspath;
	 * formatClasspath checks each class path entry against its values to decide whether to add a
	 * jar and zip loop for it.
	 */
	private Map directoryPaths = null;
	/**
	 * Kept as text in kilobytes because the values go straight into -Xms and -Xmx with a k suffix,
	 * so 4096 becomes -Xms4096k.
	 */
	private String minHeapSize = new Integer( 4096 ).toString(); // 4 MB
	private String maxHeapSize = new Integer( 65536 ).toString(); // 64 MB
	/**
	 * Only ever set to "not connected", by the default constructor, and read back by getWebServer.
	 */
	private String webServer;
	private String port;
	/**
	 * Base installation directory; start scripts assign it to baseDir, and update looks for config
	 * there.
	 */
	private String JTbaseDir;
	private String libDir;
	/**
	 * Directory holding this instance's bin, config and logs; install sets it to the base
	 * directory for the default instance.
	 */
	private String instDir;

	// Web server externals
	static final int IIS = 0;
	static final int NES = 1;
	static final int APACHE = 2;
	static final int IWS = 3;

	/**
	 * Joins path pieces in generated script lines and file names; buildFile also splits on it to
	 * find the parent directory of a new file.
	 */
	static String FS = Environment.FS;
	/**
	 * Static, so one value is shared by every Instance; the default constructor,
	 * getStartScriptContent and install set it, and the script file names are built from it.
	 */
	static String scriptExt;

	/**
	 * Created in install for escapePropertyValue on the paths it writes; install later replaces
	 * it, while the configuration itself goes through static fields.
	 */
	EditServerConf esc;
	
	/**
	 * Lines of a servlet properties file. Index 17 holds the JSP compile class path, written with
	 * ';' separators, which install rewrites to ':' on non-Windows hosts; being an instance field,
	 * the change affects only this object.
	 */
	String servletsProperties[] = new String[]{
			"#",
			"# This file contains the Servlets Properties.",
			"# ",
			"# servlet.<servlet name>.codebase=URL where the code is located",
			"# servlet.<servlet name>.code=class name (foo or foo.class)",
			"# servlet.<servlet name>.initArgs=list of {name, value} pairs which can be accessed",
			"#                         by the servlet using the servlet API calls",
			"#",
			"# For example:",
			"# servlet.rcounter.codebase=http://www.foo.net/export/classes/",
			"# servlet.rcounter.code=rcounter.class",
			"#",
			"# servlets to be loaded at startup",
			"servlets.startup=tagServlet",
			"#",
			"# JSP10Servlet servlet",
			"servlet.JSP10Servlet.code=com.seldabex.servletexec.JSP10Servlet",
			"servlet.JSP10Servlet.initArgs=compileCommand='-classpath lib/ext/servlet23.jar;lib/ext/activation.jar;lib/ext/mail.jar;lib/ext/mysql.jar;lib/ext/postgresql.jar;lib/ext/tools.jar;lib/BlueDragonServerJX.jar'",
			"#",
			"# cfcServlet",
			"servlet.cfcServlet.code=com.naryx.tagfusion.cfm.cfcServlet",
			"servlet.cfcServlet.initArgs=",
			"#",
			"# tagServlet servlet",
			"servlet.tagServlet.code=com.naryx.tagfusion.cfm.cfServlet",
			"servlet.tagServlet.initArgs=BLUEDRAGON_XML=config/bluedragon.xml,BLUEDRAGON_WORKING_DIRECTORY=./work",
			"#",
			"# cfchartServlet",
			"servlet.cfchartServlet.code=com.naryx.tagfusion.cfm.cfchartServlet",
			"servlet.cfchartServlet.initArgs=",
			" "
	};

	/**
	 * Lines of a rules file that maps virtual paths, here file extensions such as *.cfm and *.jsp,
	 * to the servlet that handles them.
	 */
	String rulesProperties[] = new String[] { "# ",
			"# Servlet rules properties", "#",
			"# This file specifies the translation rules for invoking servlets.",
			"# The syntax is:", "#",
			"#   <virtual-path>=<servlet-name>", "#",
			"# where <virtual-path> is the virtual path used to invoke the servlet,",
			"# and <servlet-name> is the name of the servlet.  Surrounding white space",
			"# is ignored.  The ordering of the rules is not important, as the longest",
			"# match will always be used first.", "#",
			"# Filtering can be triggered by",
			"#   <virtual-path>=<servlet-name1>,<servlet-name2>", "#",
			"# for example,", "# /simple.html=SimpleServlet,UpperCaseFilter",
			"#", "#",
			"*.cfml=com.naryx.tagfusion.cfm.cfServlet",
			"*.cfm=com.naryx.tagfusion.cfm.cfServlet",
			"*.jsp=JSP10Servlet",
			"*.cfc=com.naryx.tagfusion.cfm.cfcServlet",
			"*.cfchart=com.naryx.tagfusion.cfm.cfchartServlet", "#" };


	/**
	 * Placeholder values for an unconfigured instance. directoryPaths stays null, so a class path
	 * must be set through setInstance or a full constructor before a start script that expands
	 * class path entries can be built.
	 */
	public Instance() {
		name = "default";
		URLmapping = "/";
		classPath = "";
		webServer = "not connected";
		port = "9999";
		minHeapSize = new Integer( 4096 ).toString(); // 4 MB
		maxHeapSize = new Integer( 65536 ).toString(); // 64 MB
		JTbaseDir = "";
		libDir = "";
		instDir = "";

		// Picks the extension of generated scripts from the host OS; being static, this also
		// changes it for existing instances.
		if ( Environment.isWindows() ) { // Windows
			scriptExt = ".bat";
		} else { // Unix or OS/2
			scriptExt = ".sh";
		}
	}

	/**
	 * Does not run the default constructor. The heap sizes keep their field defaults, the
	 * directories of the class path are found as in setInstance, the remaining fields stay null,
	 * and scriptExt is left as it was.
	 */
	public Instance(String instanceName, String urlMapping, String instanceClassPath) {
		name = instanceName;
		URLmapping = urlMapping;
		classPath = instanceClassPath;
		// Only element 2 of the parse is kept, while classPath holds the raw text, including
		// entries that do not exist.
		directoryPaths = StringHelper.convertToMap( null, parseClasspath( instanceClassPath )[2], File.pathSeparator );
	}

	/**
	 * Does not chain to this(), so the heap sizes keep their field defaults, the directory fields
	 * and directoryPaths stay null, and scriptExt is left alone; install fills the directories
	 * later.
	 */
	public Instance(String instanceName, String urlMapping, String instanceClassPath, String Port) {
		name = instanceName;
		URLmapping = urlMapping;
		classPath = instanceClassPath;
		port = Port;
	}

	public Instance(String instanceName, String urlMapping, String instanceClassPath,
			String Port, String baseDir) {
		// Runs the default constructor first for defaults and scriptExt, then overrides; instDir
		// starts as the base directory whatever the name is, until install recomputes it.
		this();
		name = instanceName;
		URLmapping = urlMapping;
		classPath = instanceClassPath;
		port = Port;
		JTbaseDir = baseDir;
		// For example, base /opt/srv with FS "/" gives /opt/srv/lib/.
		libDir = JTbaseDir + FS + "lib" + FS;
		instDir = baseDir;
		directoryPaths = StringHelper.convertToMap( null, parseClasspath( instanceClassPath )[2], File.pathSeparator );
	}

	/**
	 * Heap sizes are stored unchecked as kilobyte text; getStartScriptContent parses them later
	 * through toKilobytes.
	 */
	public Instance(String instanceName, String urlMapping, String instanceClassPath,
			String Port, String baseDir, String minHeap, String maxHeap) {
		this( instanceName, urlMapping, instanceClassPath, Port, baseDir );

		minHeapSize = minHeap;
		maxHeapSize = maxHeap;
	}

	/* getName() - Returns the name of the instance. */
	public String getName() {
		return name;
	}

	/* getInstanceName() - Returns the name of the instance. */
	public String getInstanceName() {
		return getName();
	}

	/* getURLmapping() - Returns the servlet engine mapping for the instance. */
	public String getURLmapping() {
		return URLmapping;
	}

	/* getClassPath() - Returns the instance classpath. */
	public String getClassPath() {
		return classPath;
	}

	/* getClassPath_formattedForHtmlTextArea() - Returns the instance classpath with a line break after each separator. */
	public String getClassPath_formattedForHtmlTextArea() {
		String cp = getClassPath();
		// On Unix "a.jar:b.jar" becomes "a.jar:" and "b.jar" on separate lines; parseClasspath
		// also splits on line separators, so the text parses back to the same entries.
		cp = StringHelper.replace( cp, File.pathSeparator,
				File.pathSeparatorChar + System.getProperty( "line.separator" ) );
		return cp;
	}

	/* getWebServer() - Returns a string signifying the external web server. */
	public String getWebServer() {
		return webServer;
	}

	/* getPort() - Returns the BD JX port. */
	public String getPort() {
		return port;
	}

	public String getMinHeap() {
		// Text in kilobytes; after a start script has been generated it is the normalized number,
		// with 4096 filled in if it was blank.
		return minHeapSize;
	}

	public String getMaxHeap() {
		return maxHeapSize;
	}

	/**
	 * Note: if set to new values, you must call update() to update persistent data store (config file, etc).
	 * 
	 * @return the invalid classpath entries, or null if there are none
	 */
	public String setInstance(String instanceName, String urlMapping,
			String instanceClassPath, String Port, String minHeap, String maxHeap) {
		name = instanceName;
		URLmapping = urlMapping;

		// Only existing entries reach classPath, in absolute form. On Unix, " lib/a.jar :
		// /missing.jar " with lib/a.jar present gives classPath = the absolute lib/a.jar,
		// invalidPaths = "/missing.jar" and no directories. When nothing exists, classPath becomes
		// null, which update turns into an empty string.
		String[] validatedClasspathData = parseClasspath( instanceClassPath );
		classPath = validatedClasspathData[0];
		invalidPaths = validatedClasspathData[1];
		// This local shadows the field of the same name, which is why the next line needs this.
		String directoryPaths = validatedClasspathData[2];
		this.directoryPaths = StringHelper.convertToMap( null, directoryPaths, File.pathSeparator );

		// Port and heap sizes are stored as given; the start script parses the heap values and
		// throws there if they are not numeric.
		port = Port;
		minHeapSize = minHeap;
		maxHeapSize = maxHeap;
		return invalidPaths;
	}

	private void formatForLoop(String entries[], boolean isWindows, ArrayList<String> commands) {

		String formattedForLoopSet = getFormattedForLoopSet( entries, isWindows );

		if ( isWindows ) {
			commands.add( "FOR %%f IN (" + formattedForLoopSet
					+ ") DO set NEW_CLASSPATH=!NEW_CLASSPATH!;%%f" );
		}
		else {
			commands.add( "for file in " + formattedForLoopSet );
			commands.add( "do" );
			commands.add( "  NEW_CLASSPATH=$NEW_CLASSPATH:$file" );
			commands.add( "done" );
		}
	}
	
	/**
	 * 
	 * Note: returns immutable String. CAllers should re-construct String into StringBuffer or StringBuilder, 
	 * if necessary.
	 */
	private String getFormattedForLoopSet( String entries[], boolean isWindows ) {
		
		// Joins trimmed, non-blank entries. Windows quotes each one and separates with ", ", while
		// Unix uses no quotes and a space. numAdded counts only entries actually added, so skipped
		// null or blank entries add no stray delimiter: {" a ", null, "", "b"} gives "\"a\",
		// \"b\"" on Windows and "a b" on Unix. A null array gives an empty string.
		StringBuffer buf = new StringBuffer();
		
		String delimitor = ", ";
		String pathIsolator = "\"";
		if (  !isWindows ) {
			delimitor = " ";
			pathIsolator = "";
		}
		
		if ( entries != null ) {
			int numAdded = 0;
			for ( int i = 0; i < entries.length; i++ ) {
				String currentEntry = entries[i];
				if ( currentEntry != null ) {
					currentEntry = currentEntry.trim();
					if ( currentEntry.length() > 0 ) {
						++numAdded; 
						
						if ( numAdded > 1 ) {
							buf.append( delimitor );
						}
						buf.append( pathIsolator + currentEntry + pathIsolator );
					}
				}
			}
		}
		return buf.toString();
	}
	
	private void formatClasspath(String classpath, boolean isWindows, ArrayList<String> commands) {

		String rootForLoopPattern[];

		// The base lib and lib/ext jar and zip loops are emitted first, so those archives come
		// ahead of every instance entry on the class path.
		if ( isWindows ) {
			String temp[] = {"%baseDir%\\lib\\*.jar", "%baseDir%\\lib\\*.zip", "%baseDir%\\lib\\ext\\*.jar", "%baseDir%\\lib\\ext\\*.zip"};
			rootForLoopPattern = temp;
		}
		else {
			String temp[] = {"$baseDir/lib/*.jar", "$baseDir/lib/*.zip", "$baseDir/lib/ext/*.jar", "$baseDir/lib/ext/*.zip"};
			rootForLoopPattern = temp;
		}
		formatForLoop( rootForLoopPattern, isWindows, commands );

		// From here on directoryPaths must be non-null, since each entry is checked with
		// containsValue. It is built in setInstance and in the three- and five-argument constructors.
		if ( classPath != null && classPath.trim() != "" ) {
		
			/**
			 * Notes:
			 * 
			 * ((directories-aggregated-as-sets)(conventional-path-entry)(directories-aggregated-as-sets)(conventional-path-entry)(etc)...
			 * 
			 * commands:
			 * 
			 * 1) NewClasspath=${NewClasspath}:(conventional-path-entry)
			 * 2) forloop:(directories-aggregated-as-sets)
			 */
			
			// parse classPath property into separate entries
			String[] classpathEntries = (String[])StringHelper.vectorize( classPath, File.pathSeparator ).toArray( new String[0] );

			// build up classpath in sequence of directories without jars and jars in a set (linux)
			// <directoryPath>:<jarDirPattern1>:<jarDirPattern2>:<directoryPath>:<jarDirPattern1>:<jarDirPattern2>:<directoryPath>...
			// call loop, then NEW_CLASSPATH=<currentEntry>
			for ( int i = 0; i < classpathEntries.length; i++ ) {

				StringBuffer buf = new StringBuffer();

				String currentEntry;
				boolean justAddedDirectory;

				do {
					// notes: 
					//     1) if on non-directory entry, just buffer the path.
					//     2) if on directory entry, buffer the path, and add loop
					currentEntry = classpathEntries[i];
					// Each entry gets a leading separator, so the assignment appends to whatever
					// NEW_CLASSPATH already holds from the base loops.
					buf.append( File.pathSeparatorChar );
					buf.append( currentEntry );
					// determine if this is a directory entry
					justAddedDirectory = directoryPaths.containsValue( currentEntry );
					// i advances only past plain entries. On a directory it stays put, so
					// currentEntry still names the directory for the loop below and the outer for
					// step moves past it; after a plain last entry i equals the length and both
					// loops end.
					if ( !justAddedDirectory ) {
						i++;
					}
				} while ( justAddedDirectory == false && i < classpathEntries.length);

				if ( isWindows ) {
					commands.add( "set NEW_CLASSPATH=%NEW_CLASSPATH%" + buf.toString() );
				} else {
					commands.add( "NEW_CLASSPATH=$NEW_CLASSPATH" + buf.toString() );
				}

				// A directory gets its own jar and zip wildcard loop, so archives inside it join
				// the class path right after the directory itself; the separator is
				// File.separatorChar of the JVM running this code.
				if ( justAddedDirectory ) {
					String forLoopSet[] = new String[]{currentEntry + File.separatorChar + "*.jar",
							currentEntry + File.separatorChar + "*.zip"};
					formatForLoop( forLoopSet, isWindows, commands );
				}
			}
		}
	}

	/**
	 * Parses as a long and prints it back, so " 065536 " becomes "65536"; the number is not
	 * rescaled, so it must already be in kilobytes. Text that is not numeric throws
	 * NumberFormatException out of getStartScriptContent.
	 */
	private static String toKilobytes(String size) {
		return String.valueOf( Long.parseLong( size.trim() ) );
	}

	/**
	 * Builds the start script lines for the host OS, taken from os.name. It also fills blank heap
	 * fields with 4096 and 65536, normalizes them, and sets the static scriptExt. Callers must
	 * therefore call it before building the script file name, as update and install do.
	 */
	private ArrayList getStartScriptContent() {

		ArrayList<String> startScriptCommands = new ArrayList<String>();

		String OS = System.getProperty( "os.name" );
		boolean isWindows = OS.startsWith( "Windows" );

		if ( minHeapSize == null || minHeapSize.trim().length() == 0 ) {
			minHeapSize = String.valueOf( 4096 ); // 4 MB
		}

		if ( maxHeapSize == null || maxHeapSize.trim().length() == 0 ) {
			// 64 MB
			maxHeapSize = String.valueOf( 65536 );
		}

		// heap sizes are written into the script as a number of kilobytes
		minHeapSize = toKilobytes( minHeapSize );
		maxHeapSize = toKilobytes( maxHeapSize );

		// The Windows script calls :setup as a subroutine and then jumps to :end. :setup sets the
		// variables and jumps to :startJvm, which launches java and returns to :end, where
		// endlocal drops the variables.
		if ( isWindows ) { // Windows
			
			scriptExt = ".bat";			
			startScriptCommands.add( "@echo off" );
			startScriptCommands.add( "call :setup" );
			startScriptCommands.add( "goto:end" );
			startScriptCommands.add( "" );
			startScriptCommands.add( ":startJvm" );
			startScriptCommands.add( "\"%JAVA_HOME%\\bin\\java\" -server %HEAPSIZES% %OPTIONS%" 
				+ " -classpath \"%NEW_CLASSPATH%\" com.seldabex.webserver.BlueDragon" );
			startScriptCommands.add( "goto:end" );
			startScriptCommands.add( "" );
			startScriptCommands.add( ":setup" );
			startScriptCommands.add( "::any additional lines added to this file should only go below this line, not above." );
			startScriptCommands.add( "setlocal" );
			
			// change to drive if needed, if path does not include a specified drive, then assume path is on same drive.
			int ix = 0;
			
			// For instDir "D:\srv\inst", ix is 1, so the script switches with "D:" and then runs
			// "cd \srv\inst", because cd alone does not change the current drive in cmd. A path
			// without a colon, or with one at position 0, gets a plain cd.
			if ( ( ix = instDir.indexOf( (int)':' ) ) > 0 ) { // then drive spec was in path, change to path
			
				startScriptCommands.add( instDir.substring( 0, ix + 1 ) );
				startScriptCommands.add( "cd "  + instDir.substring( ix + 1,  instDir.length() ) );
			}
			else {
				startScriptCommands.add( "cd "  + instDir );
			}
			
			startScriptCommands.add( "set baseDir=" + JTbaseDir );
			// Uses the JRE bundled under the base directory.
			startScriptCommands.add( "set JAVA_HOME=%baseDir%" + FS + "jre" );
			startScriptCommands.add( "set NEW_CLASSPATH=%baseDir%" + FS + "classes;" );
			// Must come before formatClasspath's FOR loops, since their !NEW_CLASSPATH! is
			// otherwise not re-read on each iteration.
			startScriptCommands.add( "SetLocal EnableDelayedExpansion" );
			
			formatClasspath( classPath, isWindows, startScriptCommands );

			// Defaults give "set HEAPSIZES=-Xms4096k -Xmx65536k".
			startScriptCommands.add( "set HEAPSIZES=-Xms" + minHeapSize + "k -Xmx" + maxHeapSize + "k" );
			startScriptCommands.add( "set OPTIONS=-Xrs -XX:+UseParallelGC " );

			startScriptCommands.add( "goto:startJvm" );
			startScriptCommands.add( "" );

			startScriptCommands.add( ":end" );
			startScriptCommands.add( "endlocal" );
			
		} else { // Unix or OS/2

			//
			// Unix:
			//
			
			scriptExt = ".sh";

			startScriptCommands.add( "#!/bin/sh" );
			startScriptCommands.add( "cd " + instDir );
			startScriptCommands.add( "baseDir=" + JTbaseDir );
			// On Mac OS X the system java under /usr is used instead of a bundled jre, and -Xrs is
			// left out of the options below.
			if ( OS.startsWith( "Mac OS X" )) {
				startScriptCommands.add( "JAVA_HOME=/usr" );
			} else {
				startScriptCommands.add( "JAVA_HOME=$baseDir" + FS + "jre" );
			}
			// NEW_CLASSPATH starts with the classes directory and a trailing ':', and the loops
			// and assignments then append to it.
			startScriptCommands.add( "NEW_CLASSPATH=$baseDir" + FS + "classes:" );

			formatClasspath( classPath, isWindows, startScriptCommands );
			
			startScriptCommands.add( "HEAPSIZES=\"-Xms" + minHeapSize + "k -Xmx"
					+ maxHeapSize + "k\"" );
			if ( OS.startsWith( "Mac OS X" )) {
				startScriptCommands.add( "OPTIONS=\"-XX:+UseParallelGC\" " );
			} else {
				startScriptCommands.add( "OPTIONS=\"-Xrs -XX:+UseParallelGC\" " );
			}
			
			// The trailing & puts the server in the background so the script can go on and blank
			// its variables and then return.
			startScriptCommands.add( "\"$JAVA_HOME/bin/java\" -server $HEAPSIZES $OPTIONS"
					+ " -classpath \"$NEW_CLASSPATH\" com.seldabex.webserver.BlueDragon &" );
			startScriptCommands.add( "baseDir=" );
			startScriptCommands.add( "JAVA_HOME=" );
			startScriptCommands.add( "NEW_CLASSPATH=" );
			startScriptCommands.add( "OPTIONS=" );
			startScriptCommands.add( "HEAPSIZES=" );
		}

		return startScriptCommands;
	}

	public void update(String oldName) throws Exception {

		// Attempt to find [bluedragon.properties]
		File props = new File( JTbaseDir + "/config/bluedragon.properties" );

		if ( classPath == null ) {
			classPath = "";
		}

		if ( props.exists() ) {

			// Open and load the properties
			FileInputStream fin = new FileInputStream( props );
			Properties jtagProps = new Properties();
			jtagProps.load( fin );

			// place new values from ServletExec Instance Interface
			String New = "servletexec." + name;
			String Old = "servletexec." + oldName;

			jtagProps.put( New + ".hosts", "all" );
			jtagProps.put( New + ".instances", "127.0.0.1:" + port );
			if ( classPath != null && classPath != "" ) {
				jtagProps.put( New + ".classpath", classPath );
			} else {
				jtagProps.put( New + ".classpath", "" );
			}

			// Blank heap fields are persisted as 4096 and 65536 kilobytes.
			if ( minHeapSize != null && minHeapSize != "" ) {
				jtagProps.put( New + ".minHeapSize", minHeapSize );
			} else {
				jtagProps.put( New + ".minHeapSize", new Integer( 4096 )
						.toString() ); // 4 MB
			}

			if ( maxHeapSize != null && maxHeapSize != "" ) {
				jtagProps.put( New + ".maxHeapSize", maxHeapSize );
			} else {
				jtagProps.put( New + ".maxHeapSize", new Integer( 65536 ).toString() );
			}

			// write file
			FileOutputStream fout = new FileOutputStream( props );
			jtagProps.store( fout, null );
			fout.close();

			// completed persisting new data to config file
			fin.close();
		}

		libDir = JTbaseDir + FS + "lib" + FS;

		// Must run before the file name below is built, because it sets scriptExt.
		ArrayList startScriptCommands = getStartScriptContent();

		// Build start file
		String file = instDir + FS + "bin" + FS + "StartBlueDragon" + scriptExt;
		File src = buildFile( file, (String[])startScriptCommands.toArray( new String[0] ) );
		logmsg( "Built " + src );
	}

	/**
	 * construct Linux startup daemon
	 */
	public String[] getLinuxDaemonFileContent(String baseDir) {

		// The 17 assignments fill the array exactly, so adding a line means enlarging it. The
		// script sources the init.d functions and runs the start and stop scripts through their
		// daemon helper; "start" runs in the background. The script paths come from baseDir, not
		// from an instance directory.
		String daemon[] = new String[ 17 ];

		int i = 0;

		daemon[i++] = "#!/bin/sh ";
		daemon[i++] = "# Startup script for the BlueDragon Server";
		daemon[i++] = ". /etc/rc.d/init.d/functions";
		daemon[i++] = "bdstart=\" " + baseDir + FS + "bin/StartBlueDragon.sh \" ";
		daemon[i++] = "bdstop=" + baseDir + FS + "bin/StopBlueDragon.sh";
		daemon[i++] = "prog=\"BlueDragon Server\"";

		daemon[i++] = "start() { \techo -n \"Starting $prog: \"; daemon $bdstart ;"
				+ "\techo ; RETVAL=$? ; return $RETVAL ; }";
		daemon[i++] = " stop() { \techo -n \"Stopping $prog: \"; daemon $bdstop  ;"
				+ "\techo ; RETVAL=$? ; return $RETVAL ; }";
		daemon[i++] = "case \"$1\" in";
		daemon[i++] = "  start) start& ;;";
		daemon[i++] = "  stop)  stop  ;;";
		daemon[i++] = "  restart)\tstop; start\t;;";
		daemon[i++] = "  *) echo $\"Usage: $prog {start|stop|restart}\"";
		daemon[i++] = "\texit 1";
		daemon[i++] = "esac";
		daemon[i++] = "";
		daemon[i++] = "";

		return daemon;
	}

	/**
	 * install this BD instance
	 */
	public void install(String baseDir, String port, String srvrport) throws Exception {

		// Delegates with isUpdatingOnLinux false, so on Linux the daemon is also started after it
		// is installed.
		boolean isUpdatingOnLinux = false;
		install( baseDir, port, srvrport, isUpdatingOnLinux );
	}
	
	/**
	 * Delete the install directory, keeping the index, applet and script files.
	 */
	private static void cleanUpAfterInstall(String baseDir) {

		// Builds a keep set of files, named in InstallAPI's index, applet and script lists, in
		// their install subdirectories, and hands it to FileHelper.DeleteDirectory.
		// StopServletExec.class is kept because the generated stop script runs it with the install
		// directory as its class path.
		Set<File> set = null;
		File f;

		File installDir = new File( baseDir + "/install" );
			
		set = new HashSet<File>();
		String[] fileNames = InstallAPI.indexFiles;
		for ( int i = 0; i < fileNames.length; i++ ) {
			f = new File( installDir, fileNames[i] );
			// don't delete, add to set, which will be skipped over
			set.add( f );
		}

		File jarsDir = new File( baseDir + "/install/tagservlet/bluedragon/jars" );			
		fileNames = InstallAPI.appletFiles;
		for ( int i = 0; i < fileNames.length; i++ ) {
			f = new File( jarsDir, fileNames[i] );
			// don't delete, add to set, which will be skipped over
			set.add( f );
		}

		File scriptsDir = new File( baseDir + "/install/tagservlet/bluedragon/scripts" );			
		fileNames = InstallAPI.jsFiles;
		for ( int i = 0; i < fileNames.length; i++ ) {
			f = new File( scriptsDir, fileNames[i] );
			// don't delete, add to set, which will be skipped over
			set.add( f );
		}
		
		f = new File( installDir, "StopServletExec.class" );
		set.add( f );

		FileHelper.DeleteDirectory( installDir, set, false );
	}
		
	/**
	 * Install this BD instance.
	 */
	public void install(String baseDir, String port, String srvrport, boolean isUpdatingOnLinux)
			throws Exception {

		String WSmoduleDir = null;
		String WStype = null;
		String WSroot = null;

		// Set when the properties file already exists, meaning an earlier install; it decides
		// whether shared files are copied and how EditServerConf is filled.
		boolean addingInstance = false;
		
		String dbgPrefix = "Instance.install(): ";

		/* BEG: Add files/folders */

		JTbaseDir = baseDir;

		libDir = JTbaseDir + FS + "lib" + FS;

		// Base /opt/srv with name web gives instDir /opt/srv/web (with FS "/"), and "default"
		// gives /opt/srv.
		if ( name.equalsIgnoreCase( "default" ) ) {
			instDir = baseDir;
		} else {
			instDir = baseDir + FS + name;
		}

		logmsg(dbgPrefix + name + "  install into: " + instDir);

		// create edit config file processor/persistor instance
		esc = new EditServerConf();


		// Attempt to find [bluedragon.properties]
		File props = new File( baseDir + "/config/bluedragon.properties" );

		if ( props.exists() ) {

			// Open and load the properties
			FileInputStream fin = new FileInputStream( props );
			Properties jtagProps = new Properties();
			jtagProps.load( fin );

			WSmoduleDir = (String)jtagProps.get( "servletexec.moduledir" );
			WStype = (String)jtagProps.get( "servletexec.wstype" );
			WSroot = (String)jtagProps.get( "servletexec.wsroot" );
			addingInstance = true;
			// An existing properties file without module directory or type stops the install
			// before any file is written.
			if ( WSmoduleDir == null || WStype == null ) {
				throw new Exception( dbgPrefix + "Adapter not installed." );
			}
			fin.close();
		}

		else {
			logmsg( dbgPrefix + "This is a new installation because [" + props + "] does not exist." );
		}
		
		String ClassPath;
		if ( classPath == null ) {
			ClassPath = "";
		} else {
			ClassPath = classPath;
		}

		String OS = System.getProperty( "os.name" );

		// Fixed-size arrays; the while loops pad unused slots with "", because buildFile calls
		// length() on every element.
		String stopScript[] = new String[10];
		
		String adminConsole[] = new String[3];

		String precompileScript[] = new String[8];

		String daemon[] = new String[17];

		/**
		 * BEG: setup command and file arrays for stop, precompile, and daemon scripts:
		 */

		if ( Environment.isWindows() ) {

			// A URL shortcut to the admin page on srvrport; only the Windows branch writes it to
			// disk.
			adminConsole[0] = "[InternetShortcut]";
			adminConsole[1] = "URL=http://localhost:" + srvrport + "/bluedragon";
			adminConsole[2] = "";

			scriptExt = ".bat";

			int i = 0;

			// The stop script runs StopServletExec from the install directory with -port srvrport;
			// cleanUpAfterInstall keeps that class for it.
			stopScript[i++] = "@echo off";
			stopScript[i++] = "setlocal";
			stopScript[i++] = "set JAVA_HOME=" + baseDir + FS + "jre";
			stopScript[i++] = "set NEW_CLASSPATH=" + baseDir + "\\install";

			stopScript[i++] = "\"%JAVA_HOME%\\bin\\java\" -classpath \"%NEW_CLASSPATH%\""
					+ " StopServletExec -port " + srvrport;
			stopScript[i++] = "endlocal";
			while( i < 10 ) {
				stopScript[i++] = "";
			}

		}
		else { // non-windows

			adminConsole[0] = "";
			adminConsole[1] = "http://localhost:" + srvrport + "/bluedragon";
			adminConsole[2] = "";

			/**
			 * 
			 * Native daemon scripts - Unix (linux, solaris).
			 * 
			 */

			scriptExt = ".sh";

			int i = 0;

			stopScript[i++] = "#!/bin/sh";
			if ( OS.startsWith( "Mac OS X" )) {
				stopScript[i++] = "JAVA_HOME=/usr";
			} else {
				stopScript[i++] = "JAVA_HOME=" + baseDir + FS + "jre";
			}
			stopScript[i++] = "NEW_CLASSPATH=" + baseDir + "/install";
			stopScript[i++] = "\"$JAVA_HOME/bin/java\" -classpath \"$NEW_CLASSPATH\" StopServletExec -port "
					+ srvrport;
			stopScript[i++] = "NEW_CLASSPATH=";
			stopScript[i++] = "JAVA_HOME=";
			
			while( i < 10 ) {
				stopScript[i++] = "";
			}

			/**
			 * BEG: daemon script for separate OS flavors:
			 */

			if ( Environment.isWindows() ) {

				daemon[0] = "#!/bin/sh ";
				daemon[1] = "# Startup script for the BlueDragon Server";
				daemon[2] = ". /etc/rc.common";
				daemon[3] = "StartService()";
				daemon[4] = "{";
				daemon[5] = baseDir + FS + "bin/StartBlueDragon.sh";
				daemon[6] = "}";
				daemon[7] = "StopService()";
				daemon[8] = "{";
				daemon[9] = baseDir + FS + "bin/StopBlueDragon.sh";
				daemon[10] = "}";
				daemon[11] = "RestartService()";
				daemon[12] = "{";
				daemon[13] = baseDir + FS + "bin/StopBlueDragon.sh";
				daemon[14] = baseDir + FS + "bin/StartBlueDragon.sh";
				daemon[15] = "}";
				daemon[16] = "RunService \"$1\"";
			}

			else if ( OS.startsWith( "Linux" ) ) { // linux

				// Linux replaces the array with the init.d style content, which has the same 17
				// lines.
				daemon = getLinuxDaemonFileContent( baseDir );
			}

			else {

				// Other Unix hosts, Mac OS X included, get a plain sh case script without init
				// functions; the Solaris service step later overwrites index 2.
				daemon[0] = "#!/bin/sh ";
				daemon[1] = "# Startup script for the BlueDragon Server";
				daemon[2] = "####";
				daemon[3] = "bdstart=" + baseDir + FS + "bin/StartBlueDragon.sh";
				daemon[4] = "bdstop=" + baseDir + FS + "bin/StopBlueDragon.sh";
				daemon[5] = "prog=\"BlueDragon Server\"";

				daemon[6] = "start() { \techo \"Starting $prog... \"; $bdstart ;"
						+ "\tRETVAL=$? ; return $RETVAL ; }";
				daemon[7] = " stop() { \techo \"Stopping $prog: \"; $bdstop  ;"
						+ "\tRETVAL=$? ; return $RETVAL ; }";
				daemon[8] = "case \"$1\" in";
				daemon[9] = "  start) start ;;";
				daemon[10] = "  stop)  stop  ;;";
				daemon[11] = "  restart) stop; start & ;;";
				daemon[12] = "  *) echo $\"Usage: $prog {start|stop|restart}\"";
				daemon[13] = "\texit 1";
				daemon[14] = "esac";
				daemon[15] = "";
				daemon[16] = "";
			}
		}

		/* END: of setup; start to build files/folders */

		/* BEG: Build script files and bluedragon.properties file */

		/**
		 * build JTags properties
		 */
		File tmpHome = new File( instDir );
		File tmpRoot = new File( baseDir + FS + "wwwroot" );
		File tmpLogs = new File( instDir + FS + "logs" );

		// Written line by line by buildFile rather than through Properties.store, so the paths go
		// through esc.escapePropertyValue before they are written; mimetypes is left empty.
		String jtagsProperties[] = new String[] {
				"name=" + name,
				"home=" + esc.escapePropertyValue( tmpHome.getPath() ),
				"port=" + port,
				"mimetypes=",
				"srvrport=" + srvrport,
				"srvrroot=" + esc.escapePropertyValue( tmpRoot.getPath() ),
				"log=" + esc.escapePropertyValue( tmpLogs.getPath() )
		};

		// modify Windows classpath to unix format
		if ( !Environment.isWindows() ) {
			// Index 17 is the JSP compile class path line, whose ';' separators are turned into
			// ':' for Unix.
			this.servletsProperties[17] = this.servletsProperties[17].replace( ';', ':' );
		}

		String file = null;
		File src;

		// Any exception while building or copying is logged with the file being built and does not
		// stop the install; configuration and service setup below still run. file is set to null
		// after the server properties are written, so later copy failures log "no file".
		try {

			if ( Environment.isWindows() ) {

				file = instDir + FS + "Administration Console.url";
				buildFile( file, adminConsole );
			}

			// Called before the file name is built, because it sets scriptExt.
			ArrayList startScriptCommands = getStartScriptContent();

			// Build start file
			file = instDir + FS + "bin" + FS + "StartBlueDragon" + scriptExt;
			src = buildFile( file, (String[])startScriptCommands.toArray( new String[0] ) );

			// Build stop file
			file = instDir + FS + "bin" + FS + "StopBlueDragon" + scriptExt;
			src = buildFile( file, stopScript );

			// no need to make precompile unless full BDJX
			if ( !Environment.productLimited) { 

				int i = 0;

				/**
				 * BEG: BD precompile script for separate OS flavors
				 */
				if ( Environment.isWindows() ) {

					precompileScript[i++] = "@echo off";
					precompileScript[i++] = "set BD_HOME=" + baseDir;
					precompileScript[i++] = "set JAVA_HOME=%BD_HOME%" + FS + "jre";
					precompileScript[i++] = "SetLocal EnableDelayedExpansion";
					// The same lib and lib/ext wildcard loop as formatForLoop emits, here rooted
					// at BD_HOME.
					precompileScript[i++] = "FOR %%f IN (\"%BD_HOME%\\lib\\*.jar\", \"%BD_HOME%\\lib\\*.zip\", \"%BD_HOME%\\lib\\ext\\*.jar\", \"%BD_HOME%\\lib\\ext\\*.zip\") DO set NEW_CLASSPATH=!NEW_CLASSPATH!;%%f";
					precompileScript[i++] = "\"%JAVA_HOME%\\bin\\java\" -classpath \"%NEW_CLASSPATH%\" com.naryx.tagfusion.util.Precompiler \"%BD_HOME%\"";
				}
				else {// non-windows

					precompileScript[i++] = "#!/bin/sh";
					precompileScript[i++] = "BD_HOME=" + baseDir;

					if ( OS.startsWith( "Mac OS X" )) {
						precompileScript[i++] = "JAVA_HOME=/usr";
					} else {
						precompileScript[i++] = "JAVA_HOME=$BD_HOME" + FS + "jre";
					}
					
					precompileScript[i++] = "for file in $BD_HOME/lib/*.jar $BD_HOME/lib/*.zip "
							+ "$BD_HOME/lib/ext/*.jar $BD_HOME/lib/ext/*.zip";

					precompileScript[i++] = "do";
					precompileScript[i++] = "  NEW_CLASSPATH=$NEW_CLASSPATH:$file";

					precompileScript[i++] = "done";
					precompileScript[i++] = "\"$JAVA_HOME/bin/java\" -classpath \"$NEW_CLASSPATH\" "
							+ "com.naryx.tagfusion.util.Precompiler \"$BD_HOME\"";
				}

				// The Unix branch fills all 8 slots and Windows fills 6, so only Windows gets
				// padding.
				while( i < 8 ) {
					precompileScript[i++] = "";
				}

				// Build precompile scripts.
				file = instDir + FS + "bin" + FS + "precompile" + scriptExt;
				src = buildFile( file, precompileScript );
			}

			// build bluedragon-server.properties
			// [bluedragon-server.properties => jtags]
			file = instDir + FS + "config" + FS + "bluedragon-server.properties";
			// Goes to instDir/config, so each instance gets its own name, ports and log path.
			src = buildFile( file, jtagsProperties );

			logmsg(dbgPrefix + "about to call updateConfig");
			updateConfig( false );

			file = null;

			// copy over [bluedragon.xml]
			src = new File( baseDir + FS + "install/tagservlet" + FS + "bluedragon.xml" );
			File dst = new File( instDir + FS + "config" + FS + "bluedragon.xml" );
			// The XML configuration template is copied into each instance's config directory.
			Environment.copyFile( src, dst );

			/* BEG: copy additional files to wwwroot and lib directories */
			// copy over [component.cfc]
			src = new File( baseDir + FS + "install/tagservlet" + FS + "component.cfc" );
			dst = new File( instDir + FS + "config" + FS + "component.cfc" );

			Environment.copyFile( src, dst );

			// Only a first install copies shared web content, admin files, extension libraries and
			// JVM libraries, and then trims the install directory; an added instance reuses what
			// the first one placed.
			if ( !addingInstance ) { // for default instance

				// copy over [favicon.ico]
				src = new File( baseDir + FS + "install" + FS + "favicon.ico" );
				dst = new File( baseDir + FS + "wwwroot" + FS + "favicon.ico" );
				Environment.copyFile( src, dst );

				// copy over [index.cfm]
				src = new File( baseDir + FS + "install" + FS + "index.cfm" );
				dst = new File( baseDir + FS + "wwwroot" + FS + "index.cfm" );
				Environment.copyFile( src, dst );
				
				// JSP installed only with full BlueDragon JX:
				if (!Environment.productLimited) {
					
					// copy over [index.jsp]
					src = new File( baseDir + FS + "install" + FS + "index.jsp" );
					dst = new File( baseDir + FS + "wwwroot" + FS + "index.jsp" );
					Environment.copyFile( src, dst );
				}
				
				src = new File( baseDir + "/install/tagservlet/bluedragon/jars/bluedragonapplets.jar" );
				dst = new File( baseDir + "/wwwroot/bluedragon/jars/bluedragonapplets.jar" );
				Environment.copyFile( src, dst );

				src = new File( baseDir + FS + "install" );
				// Only top-level .jsp files from the install directory go into wwwroot.
				if ( src.exists() && src.isDirectory() ) { // copy contents
					
					File[] files = src.listFiles();
					String baseDst = baseDir + FS + "wwwroot/";
					logmsg( "Copying " + files.length + " files from " + src + " to " + baseDst);
					
					for ( int i = 0; i < files.length; i++ ) {
						
						dst = new File( baseDst + files[i].getName() );

						// copy over JSP files
						if ( files[i].getName().endsWith( ".jsp" )) {
							Environment.copyFile( files[i], dst );
						}
					}
				}
				
				// copy over [admin] files (files only, no subdirectories)
				src = new File( baseDir + FS + "install/tagservlet/bluedragon" );
				// Top-level files only; the images and scripts subdirectories are handled
				// separately below.
				if ( src.exists() && src.isDirectory() ) { // copy contents

					File[] files = src.listFiles();
					String baseDst = baseDir + FS + "wwwroot" + "/bluedragon/";
					logmsg( "Copying " + files.length + " files from " + src + " to " + baseDst);
					
					for ( int i = 0; i < files.length; i++ ) {

						dst = new File( baseDst + files[i].getName() );

						// copy only files
						if ( files[i].isDirectory() == false ) {
							Environment.copyFile( files[i], dst );
						}
					}
				}
				
				// Create directory for JSP admin images
				src = new File( baseDir + FS + "install/tagservlet/bluedragon/admin/images" );
				if ( src.exists() && src.isDirectory() ) { // copy contents

					File[] files = src.listFiles();
					String baseDst = baseDir + FS + "resources/images/";
					File imageDir = new File( baseDst );
					// mkdirs returns false when the directory already exists, so the images are
					// copied only when this call creates it, and otherwise the failure message is
					// logged.
					if ( imageDir.mkdirs() ) {
						
						logmsg( "Copying " + files.length + " files from " + src + " to " + baseDst);
						
						for ( int i = 0; i < files.length; i++ ) {
							dst = new File( baseDst + files[i].getName() );
							// copy only files
							if ( files[i].isDirectory() == false ) {
								Environment.copyFile( files[i], dst );
							}
						}
					} else {
						logmsg( "Failure to create admin images directory: " + baseDst );
					}
				}
				
				// copy over [install/tagservlet/bluedragon/scripts/wddx.js]
				src = new File( baseDir + FS + "install/tagservlet/bluedragon/scripts/wddx.js" );
				// These copies target instDir/wwwroot, while the earlier ones use baseDir/wwwroot;
				// the two are the same path for the default instance.
				dst = new File( instDir + FS + "wwwroot" + "/bluedragon/scripts/wddx.js" );
				Environment.copyFile( src, dst );

				// copy over [install/tagservlet/bluedragon/scripts/cfform.js]
				src = new File( baseDir + FS + "install/tagservlet/bluedragon/scripts/cfform.js" );
				dst = new File( instDir + FS + "wwwroot" + "/bluedragon/scripts/cfform.js" );
				Environment.copyFile( src, dst );

				// copy over [install/tagservlet/bluedragon/scripts/mask.js]
				src = new File( baseDir + FS + "install/tagservlet/bluedragon/scripts/mask.js" );
				dst = new File( instDir + FS + "wwwroot" + "/bluedragon/scripts/mask.js" );
				Environment.copyFile( src, dst );

				// copy over [install/tagservlet/bluedragon/admin.bda]
				src = new File( baseDir + FS + "install/tagservlet/bluedragon/admin.bda" );
				dst = new File( instDir + FS + "config" + "/admin.bda" );
				Environment.copyFile( src, dst );

				// delete old [bluedragon/admin.bda] file, if it exists
				src = new File( baseDir + FS + "wwwroot/bluedragon/admin.bda" );
				// delete returns false when the file is absent, so a fresh install logs "not
				// deleted".
				if ( src.delete() ) {
					logmsg( "Deleted " + src.getAbsolutePath() );
				} else {
					logmsg( "not deleted " + src.getAbsolutePath() );
				}

				// install lib/ext files
				src = new File( baseDir + FS + "install/ext" );
				if ( src.exists() && src.isDirectory() ) { // copy contents

					File[] files = src.listFiles();
					String baseDst = baseDir + FS + "lib/ext/";
					logmsg( "Copying " + files.length + " files from " + src + " to " + baseDst);
					
					for ( int i = 0; i < files.length; i++ ) {
						dst = new File( baseDst + files[i].getName() );

						// copy only files
						if ( files[i].isDirectory() == false ) {
							Environment.copyFile( files[i], dst );
						}
					}
				}

				else { // bundle does not exist - so lib/ext dir has not been built yet
					logmsg( "Extension libraries directory (" + src + ") not found." );
				}
				
				// if not 64bit, then deploy Hotspot specified by installer for this platform
				if ( !System.getProperty("os.arch").startsWith("amd64") ) {

					String os = null;
					String hotspot = null;
					String client = null;
						
					if ( OS.startsWith( "Linux" )) { // select the correct platform hotspot

						os = "linux";
						hotspot = "lib/i386/server/";
						client = "lib/i386/client/libjvm.so";
						
					} else if ( Environment.isWindows() ) {

						os = "windows";
						hotspot = "bin/server/";
						client = "bin/client/jvm.dll";
						
					} else if ( OS.startsWith( "SunOS" )) {

						os = "solaris";
						hotspot = "lib/sparc/server/";
						client = "lib/sparc/client/libjvm.so";
						
					}
					
					if ( os != null ) {
						//	copy over [install/hotspot] files
						src = new File( baseDir + FS + "install/hotspot/" + os );
						
						if ( src.exists() && src.isDirectory() ) { // copy contents
							
							File[] files = src.listFiles();
							String baseDst = baseDir + FS + "jre/" + hotspot;
							logmsg( "Copying " + files.length + " files from " + src + " to " + baseDst);
							
							for ( int i = 0; i < files.length; i++ ) {
								dst = new File( baseDst + files[i].getName() );
	
								// copy only files
								if ( files[i].isDirectory() == false ) {
									Environment.copyFile( files[i], dst );
								}
							}
						}
						
						else { // bundle does not exist
							logmsg( "Extension libraries directory (" + src + ") not found." );
						}
	
						// now delete [client HotSpot]
						src = new File( baseDir + FS + client );
						if ( src.exists() ) { // delete
							
							// Both a false return and a thrown error are only logged, so the
							// install goes on.
							boolean status = false;
							try {
								status = src.delete();
							} catch ( Throwable t ) { // eat, but log
								logmsg( "JRE client HotSpot not deleted." );
							}
							if ( status == false ) {
								logmsg( "JRE client HotSpot not deleted." );
							}
						}
					}
					
					else {// not supported: do nothing!
						logmsg("no Server Hotspot installation needed.");
					}
				}
				else {
					System.out.println("Server Hotspot pre-installed (AMD64).");
				}

				// clean up
				try {
					// Runs last in this branch, because it deletes install directory content that
					// the copies above read from.
					cleanUpAfterInstall( baseDir );
				} catch ( Exception ignore ) {
				}
			}
			
		} catch ( Exception e ) {
			if ( file != null ) {
				logmsg( "Error building " + file + " " + e.getMessage() );
			} else {
				logmsg( "Error building: no file! " + e.getMessage() );
			}
		}

		/* END: Installing files/folders; now modifying config     bluedragon.properties (below) files (1st) */

		logmsg( "installInstance: EditServerConf()" );
		// EditServerConf is driven through static fields, so values left from an earlier call in
		// the same JVM remain unless Init or the assignments here replace them. The order is Init,
		// the common fields, the mode-specific fields, the optional backup, and then
		// WriteServletExecProperties.
		this.esc = new EditServerConf();

		EditServerConf.Init( "ServletExec" );
		EditServerConf.name = name;
		EditServerConf.confDir = baseDir + "/config/";
		EditServerConf.confFile = "bluedragon.properties";
		EditServerConf.classpath = classPath;

		// Populate EditServerConf Object
		if ( addingInstance == true ) {

			// This is outside the try above, so a non-numeric web server type throws
			// NumberFormatException and ends the install here.
			EditServerConf.type = Integer.parseInt( WStype );
			EditServerConf.apps.put( URLmapping, new Boolean( false ) );
			EditServerConf.addr = "127.0.0.1:" + port;
			EditServerConf.wsRootDir = WSroot;

			logmsg( "installInstance: EditServerConf.WriteServletExecProperties() "
					+ EditServerConf.wsRootDir + "  " + EditServerConf.name );
		}

		else {
			if ( URLmapping != null ) {
				EditServerConf.prefixAliases.put( URLmapping, new Boolean( false ) );
			}
			EditServerConf.wsRootDir = "";
		}

		logmsg( "Build " + EditServerConf.confDir + EditServerConf.confFile );

		// Only an existing configuration is backed up before it is rewritten.
		if ( addingInstance == true )
			EditServerConf.BackUpOriginal();

		EditServerConf.WriteServletExecProperties();

		/* BEG: MODIFYING other config files */

		logmsg( "ModifyInstanceProperties for " + name );

		// Case-sensitive match; for the default instance the web root passed on is the base
		// directory.
		if ( name.equals( "default" ) ) // special Instance-ruled case
			WSroot = baseDir;

		InstallAPI.ModifyInstanceProperties( instDir, name, WSroot, port );
		logmsg("Environment.updateInstances()");
		Environment.updateInstances();

		/* BEG: Install as daemon/service and start */

		String daemonName = getDaemonName();

		// The service name comes from the product version text with spaces turned into
		// underscores.
		logmsg("Install as a service/daemon(" + daemonName + ")");

		SpawnProcess sp;

		String dir, cmd = null;

		// Windows registers a service through InstallNTService.exe in base/bin, pointing at the
		// instance's start and stop .bat files and set to start automatically; only the display
		// name depends on productLimited.
		if ( OS.startsWith( "Windows" ) ) {

			logmsg( "WINDOWS: Install as a service" );

			sp = new SpawnProcess( true );

			dir = baseDir + FS + "bin";
			
			if ( Environment.productLimited ) {
				cmd = " InstallNTService.exe -n \"BlueDragon Server 7.1\" -s BlueDragonService.exe"
						+ " -start \"" + instDir + FS + "bin" + FS + "StartBlueDragon.bat\"" 
						+ " -stop  \"" + instDir + FS + "bin" + FS + "StopBlueDragon.bat\"" + " -auto";
			}
			else {
				cmd = " InstallNTService.exe -n \"BlueDragon Server JX 7.1\" -s BlueDragonService.exe"
						+ " -start \"" + instDir + FS + "bin" + FS + "StartBlueDragon.bat\"" 
						+ " -stop  \"" + instDir + FS + "bin" + FS + "StopBlueDragon.bat\"" + " -auto";
			}

			System.out.println( "Installing BlueDragon service with: " + dir + "  " + cmd );
			System.out.println( "Installing BlueDragon service..." + sp.execute( dir, cmd ) );
		}

		else if ( OS.startsWith( "Linux" ) ) {
			
			installBdJxLinuxAsDaemon(daemon);
			
			// When updating on Linux the daemon file is rewritten but not started again.
			if (!isUpdatingOnLinux) {
				startBdJxLinuxAsDaemon();
			}
		} 
		
		else if ( OS.startsWith( "Mac OS X" ) ) { 
			
			// Mac OS X makes the scripts executable, writes a StartupItems parameter list and the
			// daemon script under /System/Library/StartupItems, and marks them executable;
			// sp.Debug is on from the second command onward.
			sp = new SpawnProcess( true );
			dir = "";

			logmsg( "MACOSX: ensure adapters have execute permission." );
			cmd = " chmod -R +x " + instDir + FS + "bin";
			System.out.println( "Make bin executable..." + sp.execute( dir, cmd ) );

			cmd = " chmod +x " + instDir;
			sp.Debug = true;
			System.out.println( "Make install-dir executable..." + sp.execute( dir, cmd ) );

			// build MacOSX config file for StartupItems process
			logmsg( "MACOSX: Install as StartupItem." );

			String SUprop[] = new String[10];

			{
				int i = 0;

				SUprop[i++] = "{";
				SUprop[i++] = " Description\t= \"BlueDragon Server\";";
				SUprop[i++] = " Provides\t\t= (\"CFML Application Server\");";
				SUprop[i++] = " OrderPreference\t= \"Last\";";
				SUprop[i++] = " Messages =";
				SUprop[i++] = " {";
				SUprop[i++] = "  start = \"Starting BlueDragon Server\";";
				SUprop[i++] = "  stop  = \"Stoping BlueDragon Server\";";
				SUprop[i++] = " };";
				SUprop[i++] = "}";
			}

			// mac osx startup item dir: /System/Library/StartupItems/BlueDragonServer/
			file = "/System/Library/StartupItems/BlueDragonServer/StartupParameters.plist";

			src = buildFile( file, SUprop );
			logmsg( "Built " + src );

			// mac osx startup item dir: /System/Library/StartupItems/BlueDragonServer/
			file = "/System/Library/StartupItems/BlueDragonServer/BlueDragonServer";

			src = buildFile( file, daemon );
			logmsg( "Built " + src );

			cmd = " chmod +x " + instDir + FS + "bin" + FS + "StartBlueDragon.sh" 
					+ " "      + instDir + FS + "bin" + FS + "StopBlueDragon.sh" 
					+ " "      + file;

			System.out.println( "Install BlueDragon service..." + sp.execute( dir, cmd ) );
		} 
		
		else { // solaris

			// Every remaining OS follows this path: it writes the generic daemon to
			// /etc/init.d/<daemon name>, marks the scripts executable and starts the daemon in the
			// background.
			sp = new SpawnProcess( true );
			dir = "";

			logmsg( "SOLARIS: ensure adapters have execute permission." );
			cmd = " chmod -R +x " + instDir + FS + "bin";

			System.out.println( "Make bin executable..." + sp.execute( dir, cmd ) );

			cmd = " chmod +x " + instDir;

			System.out.println( "Make install-dir executable..." + sp.execute( dir, cmd ) );

			logmsg( "SOLARIS: Install as a daemon" );

			file = "/etc/init.d/" + daemonName;

			daemon[2] = "###";

			File src1 = buildFile( file, daemon );
			logmsg( "Built " + src1 );

			cmd = " chmod +x " + instDir + FS + "bin" + FS + "StartBlueDragon.sh" 
					+ " "      + instDir + FS + "bin" + FS + "StopBlueDragon.sh" 
					+ " "      + file;

			System.out.println( "Install BlueDragon service..." + sp.execute( dir, cmd ) );
			cmd = file + " start &";

			System.out.println( "Activate BlueDragon service..." + sp.execute( dir, cmd ) );
		}
	}

	/**
	 * Makes the start and stop scripts executable and writes the Linux daemon file.
	 */
	private void installBdJxLinuxAsDaemon(String daemonFileContent[]) throws Exception {
		
		String dbgPrefix = "Instance.installBdJxLinuxAsDaemon(): ";

		SpawnProcess sp = new SpawnProcess( true );
		String dir = "";
		String cmd = null;

		logmsg( dbgPrefix + "ensure adapters have execute permission." );
		cmd = " chmod -R +x " + instDir + FS + "bin";

		logmsg( dbgPrefix + "Make bin executable..." + sp.execute( dir, cmd ) );

		cmd = " chmod +x " + instDir;

		logmsg( dbgPrefix + "Make install-dir executable..." + sp.execute( dir, cmd ) );

		logmsg( dbgPrefix + "Install BDJX as a daemon" );
		
		// BEG: build linux daemon file.

		String startScriptFilePath = instDir + FS + "bin" + FS + "StartBlueDragon.sh";
		String stopScriptFilePath = instDir + FS + "bin" + FS + "StopBlueDragon.sh";
		String daemonFilePath = getDaemonFilePath();

		File src = buildFile( daemonFilePath, daemonFileContent );
		logmsg( "Built " + src );
		
		// END: build linux daemon file.

		// add execute permission to start, stop, and daemon scripts,
		cmd = " chmod +x " + startScriptFilePath + " " + stopScriptFilePath
				+ " " + daemonFilePath;

		logmsg( dbgPrefix + "Adding execute permission on [" + startScriptFilePath
				+ ", " + stopScriptFilePath + ", " + daemonFilePath + "]..."
				+ sp.execute( dir, cmd ) );

		logmsg( dbgPrefix + "done." );
	}
	
	/**
	 * Spaces in ProductInfo.PRODUCT_VERSION become underscores, so "A B" gives "A_B"; it names the
	 * Linux and Solaris daemon files.
	 */
	public static String getDaemonName() {
		return ProductInfo.PRODUCT_VERSION.replace( ' ', '_' );
	}
	
	/**
	 * The Linux daemon file lives in the rc.d init.d directory under the daemon name.
	 */
	public static String getDaemonFilePath() {
		return "/etc/rc.d/init.d/" + getDaemonName();
	}
	
	/**
	 * Runs the daemon file with "start &" and logs the result; install calls it only when not
	 * updating.
	 */
	public static void startBdJxLinuxAsDaemon() {

		String dbgPrefix = "Instance.startBdJxLinuxAsDaemon(): ";

		SpawnProcess sp = new SpawnProcess( true );
		String dir = "";
		String cmd = null;

		String daemonFilePath = getDaemonFilePath();

		// activate service
		cmd = daemonFilePath + " start &";

		logmsg( dbgPrefix + "Executing [" + cmd + "]... result="
				+ sp.execute( dir, cmd ) );

		logmsg( dbgPrefix + "done." );		
	}
	
	
	/**
	 * Deleting first makes the two-argument method create the file anew and log the creation; the
	 * delete result is not checked.
	 */
	public static File buildFile(String fileName, String data[], boolean delete) throws Exception {
		
		if (delete) {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
		}
		return buildFile(fileName, data);
	}

	/**
	 * A new file's parent directory is the name up to its last FS, so the name must contain FS
	 * when the file does not exist yet; directories are created as needed. FileWriter truncates an
	 * existing file. Each element is followed by newLine, the platform line separator. Write
	 * errors, including a null element, are logged and the file is still returned, while close
	 * failures in finally are rethrown.
	 */
	public static File buildFile(String fileName, String[] data) throws Exception {

		logmsg( "Instance.buildFile(): {" + fileName + "}");

		File file = new File( fileName );
		if ( !file.exists() ) {
			String d = fileName.substring( 0, fileName.lastIndexOf( FS ) );
			File dir = new File( d );
			if ( !dir.exists() && !dir.mkdirs() )
					throw new Exception( dir.toString() + ": Cannot create directories for file" );
			if ( !file.createNewFile() )
					throw new Exception( file.toString() + ": Cannot create file" );
			logmsg( dir.getCanonicalPath() + " & "
					+ file.getCanonicalPath() + " created." );
		}

		FileWriter fwriter = null;
		BufferedWriter w = null;

		try {
			fwriter = new FileWriter( file );
			w = new BufferedWriter( fwriter );
			for ( int i = 0; i < data.length; i++ ) {
				w.write( data[i], 0, data[i].length() );
				w.newLine();
			}
			w.flush();
			w.close();
			fwriter.close();
		} catch ( java.lang.Exception ee ) {
			logmsg("Error building " + file + " " + ee.getMessage());
			ee.printStackTrace(System.out);
		} finally { // Close w and fwriter
			if ( fwriter != null ) {
				try { 
					fwriter.close();
				} catch ( IOException ioe ) { 
					System.out.println("FileWriter");
					throw ioe;
				}
			}
			if ( w != null ) {
				try { 
					w.close();
				} catch ( IOException ioe ) { 
					System.out.println("BufferedWriter");
					throw ioe;
				}
			}
		}
		return file;
	}

	/**
	 * Every log message goes to standard output.
	 */
	public static void logmsg(String msg) {
		System.out.println(msg);
	}

	@Override
	public String toString() {
		// The class path is shown in brackets, so an empty one reads as [].
		return "Instance=" + name + " URLmapping=" + URLmapping + " port=" + port + "  classPath=["
				+ classPath + "]";
	}

	/**
	 * Notes on functionality:
	 * 
	 * - This method returns a string array with 3 elements:
	 *     String[0] - the valid absolute paths from the given path
	 *     String[1] - the invalid absolute paths (do not exist) from the given path
	 *     String[2] - the directories among the valid paths
	 * 
	 * - Any of the 3 items can be null if no data is available for the given path.
	 * 
	 * @param path
	 */
	public static String[] parseClasspath(String path) {

		// Splits on every character of the path and line separators, so text from
		// getClassPath_formattedForHtmlTextArea parses back to the same entries. On Unix,
		// "/opt/a.jar:\n/opt/lib:/nope" with the first two present gives [0]
		// "/opt/a.jar:/opt/lib", [1] "/nope" and [2] "/opt/lib". Relative entries are resolved
		// against the JVM's working directory, and duplicates are kept. A blank path yields no
		// tokens, so all three stay null.
		String results[] = {null,null,null}; // set defaults
		
		StringBuffer validPaths = new StringBuffer();
		StringBuffer invalidPaths = new StringBuffer();
		StringBuffer directories = new StringBuffer();
		
		if ( path != null ) {
		
			path = path.trim();
			if ( path != "" ) {
				String PS = File.pathSeparator; // : for unix, ; for windows
				String LS = System.getProperty( "line.separator" );
				String currentPath = null;
				StringTokenizer tok = new StringTokenizer( path, PS + LS );

				int i_valid = 0;
				int i_invalid = 0;
				int i_directory = 0;

				while ( tok.hasMoreTokens() ) {
					currentPath = (String)tok.nextElement();

					currentPath = currentPath.trim();
					if ( currentPath.equals( "" ) ) {
						continue;
					}
					
					File f = new File( currentPath );
					if ( f.exists() ) {
						if ( ++i_valid > 1 ) {
							validPaths.append( PS );
						}
						validPaths.append( f.getAbsolutePath() );
						if ( f.isDirectory() ) {
							if ( ++i_directory > 1 ) {
								directories.append( PS );
							}
							directories.append( f.getAbsolutePath() );
						}
						
					} else {
						if ( ++i_invalid > 1 ) {
							invalidPaths.append( PS );
						}
						invalidPaths.append( f.getAbsolutePath() );
					}
				}

				if ( validPaths.toString().length() > 0 ) {
					results[0] = validPaths.toString();
				}
				if ( invalidPaths.toString().length() > 0 ) {
					results[1] = invalidPaths.toString();
				}
				if ( directories.toString().length() > 0 ) {
					results[2] = directories.toString();
				}
			}
		}
		return results;
	}


	/**
	 * Has an empty body in this class; install calls it with false after writing the server
	 * properties.
	 */
	public void updateConfig(boolean delete) throws Exception {
	}
}
