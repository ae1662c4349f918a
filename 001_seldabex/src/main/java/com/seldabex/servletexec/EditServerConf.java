/*
 * Rewrites a web server's configuration so that it loads and routes requests to the ServletExec
 * adapter. main fills the static fields from the command line and checks the files. It then backs
 * up the target file and hands off by server type to one writer. For IIS that writer updates a
 * properties file; for NES and iWS it edits obj.conf and magnus.conf; for Apache it edits
 * httpd.conf. Each conf writer truncates the live file and rebuilds it line by line from the
 * backup, inserting directives as it goes. The writers share all state through static fields,
 * above all confDir, confBakFile and the three alias tables, so BackUpOriginal must run before any
 * of them.
 */
package com.seldabex.servletexec;

import com.seldabex.bluedragon.InstallAPI;
import com.seldabex.servletexec.util.StringHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * This class updates Web Server configuration files to enable running the product.
 */
public class EditServerConf {

    /**
     * Both OS names are matched with startsWith against the os.name property, so "Windows 10"
     * counts as WINDOWS.
     */
    public static final String WINDOWS = "Windows" ;
    public static final String MACOSX  = "Mac OS X" ;
    /**
     * Used as the instance address whenever -addr is absent, both in the properties file and in
     * the NES Init directive.
     */
    public static final String DEFAULT_ADDR = "127.0.0.1:9999" ;

    /**
     * Server type codes; each value is the index of its short name in wsType, and
     * WriteServletExecProperties stores the number itself as servletexec.wstype.
     */
    public static final int    IIS        = 0 ;
    public static final int    NES        = 1 ;
    public static final int    APACHE     = 2 ;
    public static final int    IWS        = 3 ; // for iWS 6.0 and greater
    public static final int    APACHE2    = 4 ;
    public static final int    APACHE22   = 5 ;

    /**
     * Chosen in main from type and OS; CheckDLLExists requires seFile to equal it, and the Apache
     * LoadModule line names it.
     */
    public static String DLLNAME = null ;
    /**
     * Becomes the module directory of the Apache LoadModule line when OS starts with MACOSX.
     */
    public static String modInstallation = null ;	// used for Mac OS X
    /**
     * Filled by Init from system properties; OS must be set before main picks DLLNAME and before
     * any writer tests it.
     */
    public static String NL, OS, FS, WD;
    private static String PRODUCTNAME = null ;

    /**
     * confDir keeps its trailing separator (see ExtractDirFile), so every path here is built by
     * plain concatenation as confDir + confFile.
     */
    public static String confDir   = null;
	public static String confFile  = null;
    /**
     * Holds only the file name of the latest backup, not its path; BackUpOriginal puts the backup
     * beside the original, so writers can open confDir + confBakFile.
     */
    public static String confBakFile = null;
    /**
     * Snapshot of confBakFile taken right after magnus.conf is backed up, because the next
     * BackUpOriginal call would overwrite confBakFile.
     */
    public static String magnusBakFile = null;
    public static String seDir     = null;
    public static String seFile    = null;
    public static String logFile = null;

        // This is the *absolute* path to the adapter config file that the web server is pointed at
    public static String absPathToAdapterConfigFile = null ;

    public static String name      = null;
    public static String addr      = null;
    /**
     * Keys are alias paths, suffixes or application paths; values start as false and the Apache
     * writer sets them true for entries already in httpd.conf, so that only the others are
     * appended.
     */
    public static Hashtable prefixAliases = new Hashtable();
    public static Hashtable suffixAliases = new Hashtable();
    public static Hashtable apps          = new Hashtable();

    /**
     * -1 means no recognised -t value was given, and main exits on it.
     */
    public static int  type      = -1;
	private static String wsType[] = { "IIS", "NES", "AWS", "IWS", "AW2", "AP2" } ;
    public static String wsModDir = null;
    /**
     * Defaults to empty and is written as servletexec.wsroot.
     */
    public static String wsRootDir = "";
    public static String wsPort = null ;
    /**
     * classpath may be set before WriteServletExecProperties runs; after it, these three fields
     * hold what the properties file ends up with for this instance.
     */
    public static String classpath = null ;
    public static String minHeapSize = null ;
    public static String maxHeapSize = null ;

    public static void main(String[] args)
    {
        // Init must come first, since the DLLNAME choice below reads OS.
        Init("ServletExec");

        ReadArguments(args);

        System.out.println("Updating " + confDir + confFile + "...");

        // Example: type APACHE on Linux gives "mod_servletexec.so", and NES on Windows gives
        // "ServletExec_Adapter.dll"; any other type leaves DLLNAME null.
        if (type == IIS)
        	DLLNAME = "ServletExec_Adapter.dll";
		else if (type==NES || type==IWS)
		{
			if (EditServerConf.OS.startsWith(EditServerConf.WINDOWS))
				DLLNAME = "ServletExec_Adapter.dll";
			else
				DLLNAME = "ServletExec_Adapter.so";
		}
		else if (type == APACHE)
			if (OS.startsWith(WINDOWS))
				DLLNAME = "ApacheModuleServletExec.dll";
			else
				DLLNAME = "mod_servletexec.so";


        // The if guards the whole try; once it succeeds, every later message, errors included,
        // goes to the log file rather than the console.
        if (logFile != null)
        try {
            PrintStream logStream = new PrintStream(new FileOutputStream(logFile));
            System.setOut(logStream);
            System.setErr(logStream);
        }
        catch (IOException e) {
            // A log file that cannot be opened ends the run with exit status 0 after a two-second
            // pause.
            System.out.println("ERROR:  received an exception - " + e);
                try {
                    Thread.sleep(2000);
                }
                catch (InterruptedException ie) {}

            System.exit(0);
        }

        // Every validation failure in this run exits with status 0, the same status as success.
        if (name == null) {
            System.out.println("The -name parameter is mandatory.");
            System.exit(0);
        }

        if (type == -1) {
            System.out.println("The -type parameter is mandatory.");
            System.exit(0);
        }

        CheckServerConfExists();

        // Only NES and iWS check the adapter library, because only their Init load-modules
        // directive names seDir + seFile.
        if (type == NES || type == IWS)
            CheckDLLExists();

        // The backup must succeed before any writer runs, because every conf writer truncates the
        // conf file and rebuilds it from the backup (the properties file is updated in place).
        if (!BackUpOriginal())
            System.exit(0);

		if (type == IIS)
		{
			// IIS takes no conf edit; only the properties file named by -c is updated.
			WriteServletExecProperties();
		}
		else if (type == NES)
        {
		    WriteNewObjConf();
        }
        else if (type == APACHE)
            WriteNewHttpdConf(absPathToAdapterConfigFile);
        else if (type == IWS)
            WriteNewConfFiles();

        try {
            Thread.sleep(2000);
        }
        catch (InterruptedException e) {}

        System.exit(0);
    }


    /**
    * Init -- initialize internal variables.
    */
    public static void Init( String productName)
    {
        // Read once here and reused by every method through the static fields.
        NL = System.getProperty("line.separator");
        OS = System.getProperty("os.name");
        FS = System.getProperty("file.separator");
        WD = System.getProperty("user.dir");

        PRODUCTNAME = productName;
    }


    /**
    * validateSuffixAlias -- strips off any preceeding '*.', '.' or '*' characters.
    */
    public static String validateSuffixAlias(String alias)
    {
        // Only one prefix is removed: "*.jsp", ".jsp" and "*jsp" all give "jsp", but "**.jsp"
        // gives "*.jsp"; null comes back as null.
        String validatedAlias = alias;
        if (alias == null)
            return validatedAlias;
        if (alias.startsWith("*."))
            validatedAlias = alias.substring(2);
        else if (alias.startsWith(".") || alias.startsWith("*"))
            validatedAlias = alias.substring(1);
        return validatedAlias;
    }


    /**
    * ReadArguments -- read program arguments.
    */
    private static void ReadArguments( String[] args )
    {
        // Help is shown only when it is the sole argument; anywhere else "-help" is skipped like
        // any unknown token.
        if (args.length == 1 &&
           (args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-?"))) {
            System.out.println("usage: java EditServerConf [-options]");
            System.out.println(" ");
            System.out.println("where options include:");
            System.out.println("    -?               print out this message");
            System.out.println("    -help            print out this message");
            System.out.println("    -n    <name>     name of ServletExec instance");
            System.out.println("    -addr <address>  address (including port) of the ServletExec instance");
            System.out.println("    -al   <aliases>  aliases to use with ServletExec instance");
            System.out.println("    -ap   <apps>     applications to use with ServletExec instance");
            System.out.println("    -t    <type>     server type (IIS, NES, IWS or Apache)");
            System.out.println("    -c    <path>     path to server conf file");
            System.out.println("    -d    <path>     path to "+DLLNAME+" file");
            System.out.println("    -l    <path>     path to file where output should be logged");
            System.out.println("    -a    <path>     path to the adapter config file (webadapter.properties for SE, bluedragon.properties for BDJX (optional for IIS, else required)");
            System.out.println(" ");
            System.out.println("NOTE:  IWS server type is only used for iWS 6.0 and greater");
            System.out.println(" ");
            System.exit(0);
        }

        // Each flag advances i to read its value, and the i++ at the loop end then steps past that
        // value; a flag given as the last argument indexes past the array and throws
        // ArrayIndexOutOfBoundsException.
        int i = 0;

        while ( i < args.length )
        {
            if (args[i].equalsIgnoreCase("-n"))
            {
                i++;
                name = args[i];
            }
            else if (args[i].equalsIgnoreCase("-addr"))
            {
                i++;
                addr = args[i];
            }
            else if (args[i].equalsIgnoreCase("-al"))
            {
                i++;
                // The list splits on commas and spaces. A token starting with '/' is a prefix
                // alias, minus one trailing '*', so "/servlet*" becomes "/servlet"; any other
                // token is a suffix alias, so "*.jsp" becomes "jsp". Duplicates collapse into one
                // Hashtable key.
                StringTokenizer st = new StringTokenizer(args[i], ", ");
                while (st.hasMoreTokens()) {
                    String alias = st.nextToken();
                    if (alias.charAt(0) == '/') {
                        if (alias.endsWith("*"))
                            prefixAliases.put(alias.substring(0, alias.length() - 1),
                                    new Boolean(false));
                        else
                            prefixAliases.put(alias, new Boolean(false));
                    }
                    else {
                        alias = validateSuffixAlias(alias);
                        suffixAliases.put(alias, new Boolean(false));
                    }
                }
            }
            else if (args[i].equalsIgnoreCase("-ap"))
            {
                i++;
                StringTokenizer st = new StringTokenizer(args[i], ", ");
                while (st.hasMoreTokens()) {
                    String app = st.nextToken();
                    // Applications take the same single trailing '*' trim as prefix aliases, but
                    // need no leading '/'.
                    if (app.endsWith("*"))
                        apps.put(app.substring(0, app.length() - 1), new Boolean(false));
                    else
                        apps.put(app, new Boolean(false));
                }
            }
            else if (args[i].equalsIgnoreCase("-t"))
            {
                i++;
                // Matching ignores case; an unknown value leaves type as it was, which is -1
                // unless an earlier -t set it.
                if (args[i].equalsIgnoreCase("IIS"))
                {
                    type = IIS;
                }
                else if (args[i].equalsIgnoreCase("NES") ||
                         args[i].equalsIgnoreCase("Netscape"))
                {
                    type = NES;
                }
                else if (args[i].equalsIgnoreCase("Apache"))
                {
                    type = APACHE;
                }
                else if (args[i].equalsIgnoreCase("IWS"))
                {
                    type = IWS;
                }
            }
            else if (args[i].equalsIgnoreCase("-c"))
            {
                StringBuffer dir  = new StringBuffer();
                StringBuffer file = new StringBuffer();

                i++;
                // Example: "-c /etc/httpd/conf/httpd.conf" sets confDir "/etc/httpd/conf/" and
                // confFile "httpd.conf".
                ExtractDirFile(args[i], dir, file);

                confDir  = dir.toString();
                confFile = file.toString();
            }
            else if (args[i].equalsIgnoreCase("-d"))
            {
                StringBuffer dir  = new StringBuffer();
                StringBuffer file = new StringBuffer();

                i++;
                ExtractDirFile(args[i], dir, file);

                seDir  = dir.toString();
                seFile = file.toString();
            }
            else if( args[i].equalsIgnoreCase("-l"))
            {
                i++;
                logFile = args[i];
            }
            else if (args[i].equalsIgnoreCase("-a"))
            {
                i++;
                // Trimmed because this path is written verbatim into httpd.conf.
                absPathToAdapterConfigFile = args[i].trim();
            }
            i++;
        }  //  end while (i < args.length)

        // A missing -t also lands here, since -1 differs from IIS: without -t or -a this exception
        // is raised before main can print its "-t is mandatory" message.
        if( type!=IIS && absPathToAdapterConfigFile==null )
            throw new IllegalStateException("-a argument is required whenever webserver is not IIS, pass -help for more details.");

    } //   end of ReadArguments


    /**
    * CheckServerConfExists -- validate existance of the server conf file.
    */
    private static void CheckServerConfExists()
    {
        // ExtractDirFile yields an empty string, never null, so confDir is null only when -c was
        // not given.
        if (confDir == null)
        {
            System.out.println("ERROR:  the directory for the server conf file wasn't specified!!!");
            System.exit(0);
        }
        // Accepted names are obj.conf and bluedragon.properties, ignoring case, or any name that
        // starts with "http" and ends with "conf" with exact case, such as httpd.conf.
        if ( confFile == null ||
            !( confFile.equalsIgnoreCase("obj.conf") ||
               confFile.equalsIgnoreCase("bluedragon.properties") ||
             (confFile.startsWith("http") && confFile.endsWith("conf"))
            )
        )
        {
            System.out.println("ERROR:  an obj.conf, httpd.conf or bluedragon.properties file wasn't specified!!!");
            System.exit(0);
        }
		// IIS skips the existence test because WriteServletExecProperties creates a missing
		// properties file.
		if (type != IIS)
		{
        	File file = new File(confDir + confFile);
        	if (!file.exists())
        	{
            	System.out.println("ERROR:  the specified file doesn't exist!!!");
            	System.out.println("ERROR:  file = \"" + confDir + confFile + "\".");
            	System.exit(0);
        	}
			// iWS keeps its Init directives in magnus.conf, which must sit in the same directory
			// as obj.conf.
			if (type == IWS)
			{
				file = new File(confDir + "magnus.conf");
				if (!file.exists())
				{
					System.out.println("ERROR:  the specified file doesn't exist!!!");
					System.out.println("ERROR:  file = \"" + confDir + "magnus.conf\".");
					System.exit(0);
				}
			}
		}
    }


    /**
    * CheckDLLExists -- verify the correct dll is in place.
    */
    private static void CheckDLLExists()
    {
        if (seDir == null)
        {
            System.out.println("ERROR:  the directory for "+DLLNAME+" wasn't specified!!!");
            System.exit(0);
        }

        if (seFile == null)
        {
            System.out.println("ERROR:  a "+DLLNAME+" file wasn't specified!!!");
            System.exit(0);
        }

        // The name must match the DLLNAME main chose, ignoring case; on Unix, for NES or iWS, that
        // is ServletExec_Adapter.so.
        if (!seFile.equalsIgnoreCase(DLLNAME))
        {
            System.out.println("ERROR:  a "+DLLNAME+" file wasn't specified!!!");
            System.exit(0);
        }

        File file = new File(seDir + seFile);

        if (!file.exists())
        {
            System.out.println("ERROR:  the specified " + DLLNAME + " file doesn't exist!!!");
            System.out.println("ERROR:  "+DLLNAME+" = \"" + seDir + seFile + "\".");
            System.exit(0);
        }
    }


    /**
    * BackUpOriginal -- makes a backup copy of the server conf file.
    * This is called for all integration types.
    */
    public static boolean BackUpOriginal()
    {
        // Joined as the writers join it, so an empty confDir (a bare file name) stays relative.
        // WriteServletExecProperties reads the properties file back, so that one is copied.
        return BackUpOriginal( new File( confDir + confFile ), !confFile.endsWith(".properties") );
    }


	public static boolean BackUpOriginal( File orig, boolean renameOrig )
	{
		System.out.println("BackUpOriginal: "+orig.getAbsolutePath());
		
		// A missing file counts as success and leaves confBakFile unchanged, so a writer that then
		// reads confDir + confBakFile gets the previous backup name.
		if( !orig.exists() )
		{
			return true;
		}
		
		System.out.println("BackUpOriginal: build backup");
		
		// The backup takes the first free numeric suffix. With obj.conf.1 and obj.conf.2 present,
		// the loop tries .2 and then .3, stops at obj.conf.3 and leaves i at 4.
		int i=1;
		
		confBakFile = orig.getName()+'.'+i;
		File back = new File( orig.getParentFile(), confBakFile );
		i=2;
		
		while( back.exists() )
		{
			confBakFile = orig.getName()+'.'+i;
			back = new File( orig.getParentFile(), confBakFile );
			i++;
		}
		
		boolean success = true;
		
		// Renaming moves the original away, so its path does not exist until a writer recreates
		// it. Copying keeps the original in place; WriteServletExecProperties needs that, because
		// it loads the file before storing.
		if( renameOrig )
		{
			success = orig.renameTo(back);
		}
		else
		{
			try { success = InstallAPI.copyFile( orig, back ); }
			catch( Exception e ) { success = false; e.printStackTrace(); }
		}
		
		// Callers stop or go on based on this result; main exits on false before any writer can
		// truncate the file.
		if( !success )
		{
			System.out.println("ERROR:  failed to backup "+orig.getAbsolutePath()+" to "+back.getAbsolutePath()+"!!!");
			return false;
		}
		else
		{
			System.out.println("The original "+orig.getAbsolutePath()+" was backed up to "+back.getAbsolutePath()+".");
			return true;
		}
	}	


	/**
	 * Modifies the properties file to make entries for this servletexec instance.
	 */
	public static void WriteServletExecProperties()
	{
		FileInputStream fin = null;
		FileOutputStream fout = null;

		try
		{
			Enumeration enm = null;
			boolean newprops = false;

			// Instance keys are "servletexec." + name + suffix; for name "se1" the address goes
			// under servletexec.se1.instances.
			String productName = "servletexec";
			String leadName = productName + ".";

			// instanceUpdate is never set to true here, so hosts and both heap sizes are written
			// on each run and replace values stored earlier.
			boolean instanceUpdate = false;

				// confFile is the properties file

			File upd = new File(confDir + confFile);

			// A missing file is created empty so that the load below succeeds and starts from no
			// properties.
			if (upd.exists())
				System.out.println("Modifying properties file="+upd+"   "+wsRootDir);
			else
			{
				newprops = true;
				System.out.println("Creating properties file="+upd+"   "+wsRootDir);
				upd.createNewFile();
			}

			System.out.println("Updating props for instance: "+name);
			fin = new FileInputStream(upd);
			Properties props = new Properties();
			// Loading the whole file first keeps other instances' keys, since store below rewrites
			// the file from this Properties object.
			props.load(fin);

			// webserver_type
			props.setProperty("servletexec.wstype",(new Integer(type)).toString());
			// moduledir
			File tmpConfDir = new File(confDir);
			// moduledir records the conf directory, and wsroot records wsRootDir, both as File
			// paths.
			props.setProperty("servletexec.moduledir",tmpConfDir.getPath());
			// wsroot
			File tmpRootDir = new File(wsRootDir);
			props.setProperty("servletexec.wsroot", tmpRootDir.getPath());
			// instances
			props.setProperty(leadName+name+".instances", addr != null ? addr : DEFAULT_ADDR );
			// The global instances key is reset to "default" on every run, whatever value it had.
			props.setProperty("servletexec.instances", "default");

				if (!instanceUpdate) {	// new instance, all the normal props
					props.setProperty(leadName+name+".hosts","all");
					props.setProperty(leadName + name + ".maxHeapSize",(new Integer(ProductInfo.maxHeapSize)).toString());
					props.setProperty(leadName + name + ".minHeapSize",(new Integer(ProductInfo.minHeapSize)).toString());
				}
			// the class path set by the caller is kept, so a later Instance.update keeps it too
			if (classpath != null)
				props.setProperty(leadName + name + ".classpath", classpath);

			// Properties.store rewrites the entire file, so the original comments and key order do
			// not survive.
			fout = new FileOutputStream(upd);
			props.store(fout, null);
			fout.close();

			// Read back after storing so callers see the effective values: a classpath kept from
			// an earlier run, or null if none was ever stored.
			classpath = props.getProperty(leadName+name+".classpath");
			minHeapSize = props.getProperty(leadName+name+".minHeapSize");
			maxHeapSize = props.getProperty(leadName+name+".maxHeapSize");

			System.out.println("The file " + confFile + " was updated.");
		}
		catch (Exception e)
		{
			System.out.println("ERROR:  caught an exception - " + e);
			e.printStackTrace();
		}
		finally {
			// The finally closes both streams; fout was already closed after store, and closing it
			// again has no further effect.
			try
			{
				fin.close();
				fout.close();
			}
			catch (Exception e)
			{
				System.out.println("ERROR:  caught an exception - " + e);
				e.printStackTrace();
			}
		}
    }



    /**
     * The no-argument form always throws, because the adapter config path is required for Apache.
     */
    public static void WriteNewHttpdConf() {
        throw new IllegalStateException("Since BDJX 7.1, you must provide the absolute path to bluedragon.properties.");
    }

    /**
    * WriteNewHttpdConf -- update the Apache configuration file
    */
	public static void WriteNewHttpdConf(String absPathToConfigFile)
	{
		// Steps: empty the live httpd.conf, then copy the backup into it line by line, inserting
		// or noting directives on the way. Anything still missing is appended at the end.
		try
		{
			Enumeration enumr = null;
			// Opening a FileOutputStream creates the file or cuts it to zero bytes; FileWriter
			// then reopens the same path for the real content.
			File  upd     = new File(confDir + confFile);
			byte[] b      = new byte[0];
			FileOutputStream out = new FileOutputStream(upd);
			out.write(b);
			out.close();
			FileReader    freader = new FileReader( confDir+confBakFile);
			FileWriter    fwriter = new FileWriter(confDir+confFile);
			BufferedReader r = new BufferedReader(freader);
			BufferedWriter w = new BufferedWriter(fwriter);

			// Example: Apache on Linux with type APACHE gives "LoadModule servletexec_module
			// libexec/mod_servletexec.so"; Windows gives the modules directory.
			String modDir = null;
			if (OS.startsWith(MACOSX))
				modDir = modInstallation;
			else if (!OS.startsWith(WINDOWS) && type != APACHE2 && type != APACHE22)
				modDir = "libexec";
			else
				modDir = "modules";

			String loadModuleLine = "LoadModule servletexec_module " + modDir + "/" + DLLNAME;
			String addModuleLine = "AddModule mod_servletexec.c";

			boolean foundFirstLoadModule = false;
			boolean foundLoadModule = false;
			boolean foundFirstAddModule = false;
			boolean foundAddModule = false;
			boolean foundClearModuleList = false;
			boolean foundServletExecAdapterConfigFile = false;

			String line;
			// Existing ServletExecInstances and ServletExecAliases lines are dropped rather than
			// copied, so stale instance settings do not carry over.
			while ((line = r.readLine()) != null)
			{
				// old instance/alias directives are dropped
				if (line.startsWith("ServletExecInstances ") || line.startsWith("ServletExecAliases "))
					continue;

				// Commented LoadModule lines count too. The first line after the LoadModule block
				// that is neither such a line nor a bare "#" gets our line inserted before it.
				// Example: "LoadModule a", "#LoadModule b", "#", "" puts it just before the empty
				// line. If the exact line already exists, nothing is inserted.
				if (!foundLoadModule)
				{
					if (line.startsWith("LoadModule ") || line.startsWith("#LoadModule ") ||
						line.startsWith("# LoadModule "))
					{
						foundFirstLoadModule = true;
						if (line.equals(loadModuleLine))
						{
							System.out.println("LoadModule directive for ServletExec is already present.");
							foundLoadModule = true;
						}
					}
					else if (foundFirstLoadModule && !line.equals("#"))
					{
						// insert after the last LoadModule line
						w.write(loadModuleLine);
						w.newLine();
						System.out.println("LoadModule directive for ServletExec was added.");
						foundLoadModule = true;
					}
				}

				// AddModule is handled only after a line that is exactly "ClearModuleList". It
				// uses the same insert-after-block rule, but here a bare "#" also ends the block;
				// without ClearModuleList no AddModule line is written.
				if (!foundClearModuleList)
				{
					if (line.equals("ClearModuleList"))
						foundClearModuleList = true;
				}
				else if (!foundAddModule)
				{
					if (line.startsWith("AddModule ") || line.startsWith("#AddModule ") ||
						line.startsWith("# AddModule "))
					{
						foundFirstAddModule = true;
						if (line.equals(addModuleLine))
						{
							System.out.println("AddModule directive for ServletExec is already present.");
							foundAddModule = true;
						}
					}
					else if (foundFirstAddModule)
					{
						w.write(addModuleLine);
						w.newLine();
						System.out.println("AddModule directive for ServletExec was added.");
						foundAddModule = true;
					}
				}

				// The text between "<Location " (10 characters) and the last '>' is the path;
				// "<Location /servlet>" gives "/servlet". That path is marked as a found prefix
				// alias, or else as a found application.
				if (line.startsWith("<Location "))
				{
					int pos = line.lastIndexOf('>');
					if (pos != -1)
					{
						String path = line.substring(10, pos).trim();
						if (prefixAliases.containsKey(path))
							prefixAliases.put(path, new Boolean(true));
						else if (apps.containsKey(path))
							apps.put(path, new Boolean(true));
					}
				}
				else if (line.startsWith("AddHandler servlet-exec "))
				{
					// The suffix is the text after the last space; "AddHandler servlet-exec jsp"
					// marks "jsp" as found.
					int pos = line.lastIndexOf(' ');
					if (pos != -1)
					{
						String suffix = line.substring(pos + 1).trim();
						if (suffixAliases.containsKey(suffix))
							suffixAliases.put(suffix, new Boolean(true));
					}
				}
				else if (!foundServletExecAdapterConfigFile && line.startsWith("ServletExecAdapterConfigFile"))
				{
					foundServletExecAdapterConfigFile = true;
					System.out.println("ServletExecAdapterConfigFile directive is already present.");
				}

				// Every kept line is written after any insertion above, so inserted directives
				// come before the line that triggered them.
				w.write(line);
				w.newLine();
			}

			// No non-LoadModule line followed a LoadModule block, or there was no LoadModule line
			// at all, so the directive goes at the end.
			if (!foundLoadModule)
			{
				w.write(loadModuleLine);
				w.newLine();
				System.out.println("LoadModule directive for ServletExec/BDJX was added to the *bottom* of the file since the file had no mention of LoadModules to begin with (see bug #3252)");
			}

			// Only entries not marked found get a Location block; Hashtable order is unspecified,
			// so block order can vary between runs.
			enumr = apps.keys();
			while (enumr.hasMoreElements())
			{
				String app = (String)enumr.nextElement();
				Boolean found = (Boolean)apps.get(app);
				if (!found.booleanValue())
				{
					w.newLine();
					w.write("<Location " + app + ">");
					w.newLine();
					w.write("    SetHandler servlet-exec");
					w.newLine();
					w.write("</Location>");
					w.newLine();
					System.out.println("Location directive was added for application: " + app);
				}
			}

			enumr = prefixAliases.keys();
			while (enumr.hasMoreElements())
			{
				String prefix = (String)enumr.nextElement();
				Boolean found = (Boolean)prefixAliases.get(prefix);
				if (!found.booleanValue())
				{
					w.newLine();
					w.write("<Location " + prefix + ">");
					w.newLine();
					w.write("    SetHandler servlet-exec");
					w.newLine();
					w.write("</Location>");
					w.newLine();
					System.out.println("Location directive was added for prefix alias: " + prefix);
				}
			}

			w.newLine();

			// Unfound suffixes get one AddHandler line each, after a blank separator line.
			enumr = suffixAliases.keys();
			while (enumr.hasMoreElements())
			{
				String suffix = (String)enumr.nextElement();
				Boolean found = (Boolean)suffixAliases.get(suffix);
				if (!found.booleanValue())
				{
					w.write("AddHandler servlet-exec " + suffix);
					w.newLine();
					System.out.println("AddHandler directive was added for suffix alias: " + suffix);
				}
			}

			if (!foundServletExecAdapterConfigFile)
			{
				// Backslashes become forward slashes: C:\bd\bluedragon.properties is written as
				// "C:/bd/bluedragon.properties".
				w.write("ServletExecAdapterConfigFile \"" + absPathToConfigFile.replace('\\', '/') + '"');
				w.newLine();
				System.out.println("ServletExecAdapterConfigFile directive was added");
			}

			r.close();
			w.close();
			freader.close();
			fwriter.close();

			System.out.println("The file httpd.conf was updated.");
		}
		catch (Exception e)
		{
			// On any exception the partly rebuilt file stays in place; the backup still holds the
			// original.
			System.out.println("ERROR:  caught an exception - " + e);
			e.printStackTrace();
		}
	}

	public static void WriteNewConfFiles()
	{
		// obj.conf is handled first, from the backup main made; it must run before the magnus.conf
		// backup below replaces confBakFile.
		WriteNewObjConf();

		// magnus.conf is renamed to its own backup; if that fails obj.conf has already been
		// rewritten, and magnus.conf is left untouched.
		if (!BackUpOriginal(new File(confDir + "magnus.conf"), true))
			return;
		magnusBakFile = confBakFile;

		try
		{
			File  upd     = new File(confDir + "magnus.conf");
			byte[] b      = new byte[0];
			FileOutputStream out = new FileOutputStream(upd);
			out.write(b);
			out.close();
			FileReader    freader = new FileReader( confDir+magnusBakFile);
			FileWriter    fwriter = new FileWriter(confDir+"magnus.conf");
			BufferedReader r = new BufferedReader(freader);
			BufferedWriter w = new BufferedWriter(fwriter);

			String line;
			boolean init  = false;

			// Only the first Init line matters. If it mentions ServletExec, it is copied, and the
			// line after it is passed to UpdateInitDirectives in place of being copied. Otherwise
			// the two new Init directives are inserted before it.
			while ((line = r.readLine()) != null)
			{
				boolean insertLine = true;
				if (!init && line.startsWith("Init "))
				{
					if (line.indexOf("ServletExec") != -1)
					{
						w.write(line);
						w.newLine();
						line = r.readLine();
						UpdateInitDirectives(w, line);
						insertLine = false;
					}
					else
						InsertInitDirectives(w);

					init = true;
				}
				if (insertLine)
				{
					w.write(line);
					w.newLine();
				}
			}

			r.close();
			w.close();
			freader.close();
			fwriter.close();

			// A magnus.conf with no Init line is copied back unchanged, and only this error is
			// printed.
			if (!init)
				System.out.println("ERROR:  the "+PRODUCTNAME+" Init directives weren't added!!!");

			System.out.println("The file magnus.conf was updated.");
		}
		catch (Exception e)
		{
			System.out.println("ERROR:  caught an exception - " + e);
			e.printStackTrace();
		}
	}


	/**
	 * The filter variant of WriteNewConfFiles. It makes no magnus.conf backup of its own: it reads
	 * confDir + magnusBakFile, which in the shown code only WriteNewConfFiles assigns, and empties
	 * magnus.conf before reading.
	 */
	public static void WriteNewConfFiles2()
	{
		WriteNewObjConf2();

		try
		{
			File  upd     = new File(confDir + "magnus.conf");
			byte[] b      = new byte[0];
			FileOutputStream out = new FileOutputStream(upd);
			out.write(b);
			out.close();
			FileReader    freader = new FileReader( confDir+magnusBakFile);
			FileWriter    fwriter = new FileWriter(confDir+"magnus.conf");
			BufferedReader r = new BufferedReader(freader);
			BufferedWriter w = new BufferedWriter(fwriter);

			String line;
			boolean init  = false;

			while ((line = r.readLine()) != null)
			{
				boolean insertLine = true;
				if (!init && line.startsWith("Init "))
				{
					if (line.indexOf("ServletExec") != -1)
					{
						w.write(line);
						w.newLine();
						line = r.readLine();
						UpdateInitDirectives(w, line);
						insertLine = false;
					}
					else
						InsertInitDirectives2(w);

					init = true;
				}
				if (insertLine)
				{
					w.write(line);
					w.newLine();
				}
			}

			r.close();
			w.close();
			freader.close();
			fwriter.close();

			if (!init)
				System.out.println("ERROR:  the "+PRODUCTNAME+" Init directives weren't added!!!");

			System.out.println("The file magnus.conf was updated.");
		}
		catch (Exception e)
		{
			System.out.println("ERROR:  caught an exception - " + e);
			e.printStackTrace();
		}
	}

	public static void WriteNewObjConf()
	{
		try
		{
			// Same truncate-and-rebuild pattern as the Apache writer, reading from confDir +
			// confBakFile.
			File  upd     = new File(confDir + confFile);
			byte[] b      = new byte[0];
			FileOutputStream out = new FileOutputStream(upd);
			out.write(b);
			out.close();
			FileReader    freader = new FileReader( confDir+confBakFile);
			FileWriter    fwriter = new FileWriter(confDir+confFile);
			BufferedReader r = new BufferedReader(freader);
			BufferedWriter w = new BufferedWriter(fwriter);

			String line;
			boolean defaultObject  = false;
			boolean init  = false;
			boolean name  = false;

			while ((line = r.readLine()) != null)
			{
				boolean insertLine = true;

				// For iWS the Init directives belong in magnus.conf, so obj.conf Init lines are
				// copied untouched.
				if (type != IWS)
				{
					if (!init && line.startsWith("Init "))
					{
						if (line.indexOf("ServletExec") != -1)
						{
							w.write(line);
							w.newLine();
							line = r.readLine();
							UpdateInitDirectives(w, line);
							insertLine = false;
						}
						else
							InsertInitDirectives(w);

						init = true;
					}
				}

				// Tracks whether the current line lies inside the default object, written as
				// name="default" or name=default; "</Object>" ends it.
				if (!defaultObject)
				{
					if (line.startsWith("<Object") &&
						(line.indexOf("name=\"default\"") != -1 || line.indexOf("name=default") != -1))
						defaultObject = true;
				}
				else
				{
					// Our NameTrans lines go before the first NameTrans inside the default object,
					// and at most once per file, because name stays true after that.
					if (!name && line.startsWith("NameTrans "))
					{
                        InsertNameTransDirectives(w);
						name = true;
					}
					if (line.startsWith("</Object>"))
						defaultObject = false;
				}

				if (insertLine)
				{
					w.write(line);
					w.newLine();
				}
			}

			// The instance object is appended after the last copied line, and only when addr is
			// set.
			InsertServletExecObject(w);

			r.close();
			w.close();
			freader.close();
			fwriter.close();

			if (type != IWS && !init)
				System.out.println("ERROR:  the "+PRODUCTNAME+" Init directives weren't added!!!");

			if (!name)
				System.out.println("ERROR:  the "+PRODUCTNAME+" NameTrans directive wasn't added!!!");

			System.out.println("The file obj.conf was updated.");

		}
		catch (Exception e)
		{
			System.out.println("ERROR:  caught an exception - " + e);
			e.printStackTrace();
		}
	}

	public static void WriteNewObjConf2()
	{

		// Unlike WriteNewObjConf, this variant makes its own backup and goes on even if that
		// fails.
		if( !BackUpOriginal() )
		{
			System.out.println("Problem backing up 'obj.conf'; proceeding on anyway!!");
		}

		try
		{
			File  upd     = new File(confDir + confFile);
			byte[] b      = new byte[0];
			FileOutputStream out = new FileOutputStream(upd);
			out.write(b);
			out.close();
			FileReader    freader = new FileReader( confDir+confBakFile);
			FileWriter    fwriter = new FileWriter(confDir+confFile);
			BufferedReader r = new BufferedReader(freader);
			BufferedWriter w = new BufferedWriter(fwriter);

			String line;
			boolean defaultObject  = false;
			boolean init  = false;
			boolean name  = false;
			boolean serviceDone  = false;

			while ((line = r.readLine()) != null)
			{
				boolean insertLine = true;

				if (type != IWS)
				{
					if (!init && line.startsWith("Init "))
					{
						if (line.indexOf("ServletExec") != -1)
						{
							w.write(line);
							w.newLine();
							line = r.readLine();
							UpdateInitDirectives(w, line);
							insertLine = false;
						}
						else
							InsertInitDirectives2(w);

						init = true;
					}
				}

				if (!defaultObject)
				{
					if (line.startsWith("<Object") &&
						(line.indexOf("name=\"default\"") != -1 || line.indexOf("name=default") != -1))
						defaultObject = true;
				}
				else
				{
					// The else-if means a NameTrans line never also triggers the Service
					// insertion; the filter Service line goes before the first Service line of the
					// default object.
					if (!name && line.startsWith("NameTrans "))
					{
                        InsertNameTransDirectives2(w);
						name = true;
					}
					else if (!serviceDone && line.startsWith("Service "))
					{
						InsertServiceDirectives2(w);
						serviceDone = true;
					}
					if (line.startsWith("</Object>"))
						defaultObject = false;
				}

				if (insertLine)
				{
					w.write(line);
					w.newLine();
				}
			}

			InsertServletExecObject(w);

			r.close();
			w.close();
			freader.close();
			fwriter.close();

			if (type != IWS && !init)
				System.out.println("ERROR:  the "+PRODUCTNAME+" Init directives weren't added!!!");

			if (!name)
				System.out.println("ERROR:  the "+PRODUCTNAME+" NameTrans directive wasn't added!!!");

			System.out.println("The file obj.conf was updated.");

		}
		catch (Exception e)
		{
			System.out.println("ERROR:  caught an exception - " + e);
			e.printStackTrace();
		}
	}


    private static void InsertInitDirectives(BufferedWriter w) throws IOException
    {
        // On Windows the converted value is stored back into seDir, so later uses see forward
        // slashes.
        if (OS.startsWith("Windows"))
          seDir = seDir.replace('\\', '/');

        // Example: seDir "/opt/se/", seFile "ServletExec_Adapter.so" and product "ServletExec"
        // give shlib="/opt/se/ServletExec_Adapter.so" funcs="ServletExecInit,ServletExecService".
        String i = "Init fn=\"load-modules\" shlib=\"" + seDir + seFile +
                   "\" funcs=\"" + PRODUCTNAME + "Init," + PRODUCTNAME + "Service\"";
        w.write(i);
        w.newLine();
        i = "Init fn=\"" + PRODUCTNAME + "Init\" " + name + ".instances=\"" + (addr != null ? addr : DEFAULT_ADDR) + "\"";
        w.write(i);
        w.newLine();
    }

    /**
     * Also loads a Filter function, and writes the Init call with no instances setting.
     */
    private static void InsertInitDirectives2(BufferedWriter w) throws IOException
    {
        if (OS.startsWith("Windows"))
          seDir = seDir.replace('\\', '/');

        String i = "Init fn=\"load-modules\" shlib=\"" + seDir + seFile +
                   "\" funcs=\"" + PRODUCTNAME + "Init," + PRODUCTNAME + "Filter," + PRODUCTNAME + "Service\"";
        w.write(i);
        w.newLine();
        i = "Init fn=\"" + PRODUCTNAME + "Init\" ";
        w.write(i);
        w.newLine();
    }

    private static void UpdateInitDirectives(BufferedWriter w, String line) throws IOException
    {
        System.out.println("Updating ServletExec Init directive.");
        String i = line + (addr != null ? (" " + name + ".instances=\"" + addr + "\"") : "");
        w.write(i);
        w.newLine();
    }


    /**
     * Writes every entry of all three tables, whatever its found flag, since those flags are used
     * only by the Apache writer.
     */
    private static void InsertNameTransDirectives(BufferedWriter w) throws IOException
    {
        Enumeration enumr = apps.keys();
        while (enumr.hasMoreElements()) {
            String app = (String)enumr.nextElement();
            w.write("NameTrans fn=\"assign-name\" from=\"" + app + "/*\" name=\"" + name + "\"");
            w.newLine();
            System.out.println("NameTrans directive was added for application: " + app);
        }

        enumr = prefixAliases.keys();
        while (enumr.hasMoreElements()) {
            String prefix = (String)enumr.nextElement();
            w.write("NameTrans fn=\"assign-name\" from=\"" + prefix + "/*\" name=\"" + name + "\"");
            w.newLine();
            System.out.println("NameTrans directive was added for prefix alias: " + prefix);
        }

        enumr = suffixAliases.keys();
        while (enumr.hasMoreElements()) {
            String suffix = (String)enumr.nextElement();
            // Suffix "jsp" gives from="*.jsp*".
            w.write("NameTrans fn=\"assign-name\" from=\"*." + suffix + "*\" name=\"" + name + "\"");
            w.newLine();
            System.out.println("NameTrans directive was added for suffix alias: " + suffix);
        }
    }

    /**
     * A single filter NameTrans replaces the per-alias lines of InsertNameTransDirectives.
     */
    private static void InsertNameTransDirectives2(BufferedWriter w) throws IOException
    {
    	w.write("NameTrans fn=\"" + PRODUCTNAME + "Filter" + "\"");
        w.newLine();
        System.out.println("NameTrans directive was added for BlueDragon." );
    }

    private static void InsertServiceDirectives2(BufferedWriter w) throws IOException
    {
    	// Routes GET, HEAD and POST requests of type magnus-internal/nac to the product's Service
    	// function.
    	w.write("Service method=(GET|HEAD|POST) type=magnus-internal/nac fn=\"" + PRODUCTNAME + "Service\"");
        w.newLine();
        System.out.println("Service directive was added for BlueDragon." );
    }

    private static void InsertServletExecObject(BufferedWriter w) throws IOException
    {
		if (addr!=null)
		{
        	// now the instance itself
        	w.newLine();
        	// The object name equals the instance name, which is the name the assign-name
        	// NameTrans lines route to.
        	String i = "<Object name=\"" + name + "\">";
        	w.write(i);
        	w.newLine();
        	i = "Service fn=\"" + PRODUCTNAME + "Service\" group=\"" + name + "\"";
        	w.write(i);
        	w.newLine();
        	i = "</Object>";
        	w.write(i);
        	w.newLine();
		}
    }


    /**
     * Splits a path at its last '\' or '/' so dir keeps the trailing separator; "C:\conf\obj.conf"
     * gives dir "C:\conf\" and file "obj.conf". With no separator dir is empty, and a path whose
     * only separator is at index 0 gives just that separator as dir.
     */
    private static void ExtractDirFile(String path, StringBuffer dir, StringBuffer file)
    {
        int j = path.length() - 1;
        while (j >= 0 && path.charAt(j) != '\\' && path.charAt(j) != '/')
            j--;
        j++;
        dir.append(path.substring(0,j));
        file.append(path.substring(j));
    }

    /**
     * Delegates entirely to StringHelper.escapePropertyValue and adds no handling of its own.
     */
    public static String escapePropertyValue( String s ) {
        return StringHelper.escapePropertyValue(s);
    }
}
