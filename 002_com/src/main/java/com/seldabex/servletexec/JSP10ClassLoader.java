package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
* The JSP10ClassLoader extends the SEClassLoader class and loads JSP class
* files from disk.
*/
final public class JSP10ClassLoader
    extends SEClassLoader
{
    /*
    * Stores the Jsp Class Folder
    */
    private String jspFolder;

    /*
    * Stores the Working directory.
    */
    private String workingDir;

    /*
    * Stores the packages for the Jsp Class
    */
    private String packageName;

    /**
    * Creates a JSP10ClassLoader for the given context and working
    * directory.
    */
    public JSP10ClassLoader(InfoIntf info, String workingDir)
    {
        super(info);
        // jspFolder and packageName stay null until the first loadClass call with a ".class" path
        // sets them.
        this.workingDir = workingDir;
    }

    /**
    * Read the class file on disk associated with the specified class name
    * and abstract pathname and return a byte array.  If the file cannot
    * be read or it is empty on the disk, this method returns null.
    */
    private byte[] reloadClassFile( String path, AbstractFile f,
                                    String name )
    {
        byte[] cdata = null;
        if (f.canRead()) {
            if (f.length() > 0) {
                try {
                    // The cast to int assumes the class file is under 2 GB.
                    int len = (int) f.length();
                    InputStream in = f.getInputStream();
                    cdata = new byte[len];
                    int num = 0;
                    for (int left = len; left > 0;) {
                        // read may return fewer bytes than asked, so the loop keeps going until
                        // len bytes arrive or the stream ends.
                        num = in.read(cdata, len-left, left);
                        // On an early end of stream the rest of cdata stays zero-filled and is
                        // still returned.
                        if (num == -1)
                            break;
                        left -= num;
                    }
                    in.close();
                } catch (IOException e) {
                    ServletExec.logException(e);
                    // Any read failure yields null, so the caller treats the file as absent.
                    cdata = null;
                }
            } else {
                Object args[] = new Object[] {"JSP10ClassLoader",
                                              name+".class" };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                                                        "ERR_EMPTY_FILE"),
                                                        args));
            }
        } else {
            Object args[] = new Object[] {"JSP10ClassLoader", name+".class" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                                                    "ERR_READ_FAILED"),
                                                    args));
        }
        // Null here means the file was unreadable, empty, or failed to read.
        return cdata;
    }

    /**
     * Reads the JSP class file through an AbstractFile and defines the
     * class in the current package.  Returns null if the file does not
     * exist or cannot be read.
     */
    private Class loadJSPClass( String path, String name )
    {
        byte[] cdata = null;
        //--- First we get the filesystem.
        FileSystem filesystem = ServletExec.getFileSystem();
        //--- Next we get an abstract file on that file system.
        AbstractFile f = filesystem.getFileByPath( path,
                                                   info.getName(),
                                                   name );
        // A missing file returns null so loadClass can fall back to other loaders.
        if ( f.exists() )
        {
            //--- Reload the class file into the byte array--cdata.
            cdata = reloadClassFile( path, f, name );
            if ( cdata != null )
            {
                //--- Strip the extension ('.class') from the name.
                name = name.substring( 0, name.lastIndexOf( '.' ) );

                //--- The Path has '\' in it need to change it to
                //--- '/' . Otherwise URL gives you
                //--- MalformedUrl Exception
                path= path.replace('\\','/');
                URL url = null;
                try
                {
                    //--- This is a File URL.
                    url = new URL("file:" + path );
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
                if ( url != null )
                {
                    // The CodeSource ties the defined class to its file URL for protection-domain
                    // checks.
                    return ( defineClass( packageName + name,
                                          cdata, 0, cdata.length,
                                          new CodeSource( url,
                                                          ( Certificate[] )null
                                                        )
                                        )
                           );
                }
                else
                {
                    // Without a URL the class is defined with the default protection domain.
                    return ( defineClass( packageName + name,
                                          cdata, 0, cdata.length
                                        )
                           );
                }

            }
        }
        return ( null );
    }

    /**
     * Load the class associated with the specified class name.  A name
     * ending in ".class" is taken as the path of a JSP class file; other
     * names are looked up in the current JSP class folder.  Failing that,
     * the application class loader and then the system (or custom) class
     * loader are tried.
     */
    public synchronized Class loadClass(String name, boolean resolve)
        throws ClassNotFoundException
    {
        Class c = null;

        // A ".class" suffix marks a file path, and the folder of that path becomes the folder used
        // for later plain class-name lookups.
        if ( name.endsWith( ".class" ) )
        {
            //--- The name is the path of the class file.
            String path = name;
            String filename;
            int pos = name.lastIndexOf( ServletExec.FS );
            if ( pos != -1 )
            {
                // Keeps the trailing separator so a file name can be appended directly. For
                // example "w/pkg/A.class" gives "w/pkg/" and "A.class".
                jspFolder = name.substring( 0, pos + 1 );
                filename = name.substring( pos + 1 );
            }
            else
            {
                //--- This also a valid case.
                jspFolder = "";
                // No separator means the file is in the current directory, so the folder is empty.
                filename = name;
            }
            //--- Derive the package name from the folder below the
            //--- working directory.
            packageName = jspFolder.substring
                            ( workingDir.length() ).replace
                                ( ServletExec.FS.charAt( 0 ),'.' );

            // packageName must be set before this call, because loadJSPClass prefixes it to the
            // class name.
            c = loadJSPClass( path, filename );
        }
        else
        {
            //--- A class name: look for its class file in the
            //--- current JSP class folder.
            int period = name.lastIndexOf('.');
            String innername;
            if ( period == -1 )
                innername = name;
            else
                innername = name.substring( period + 1 );

            // Only the simple name is used; the package part of name is dropped and the file is
            // looked for in the last JSP folder. Before any ".class" call, jspFolder is null and
            // the path begins with "null".
            String path = jspFolder + innername + ".class";
            //--- Since we are Giving Jsp Class Folder
            //--- What we need is innername
            String filename = innername + ".class";
            c = loadJSPClass( path, filename );
        }

        // Application servlets fall back to their own application's class loader before the system
        // loader.
        if ( c == null && info.isAppServlet() )
        {
            // we weren't able to load it but this request is being
            // processed by an application servlet.  Try to get the
            // class loader associated with this application and use
            // that to try to load the class.
            c = ((ApplServletContext)( info.getContext() )).
                                    getApplClassLoader().loadClass(
                                     name, resolve );
        }

        if ( c == null )
        {
            try
            {
                // When a custom loader is configured it replaces findSystemClass entirely.
                if ( ServletExec.customClassLoader == null )
                {
                    //---  use the default
                    c = findSystemClass( name );
                }
                else
                {
                    //--- use the customer's ClassLoader
                    c = ServletExec.customClassLoader.loadClass( name );
                }

                if ( c == null )
                {
                    throw new ClassNotFoundException( name );
                }
            }
            catch ( Exception e )
            {
                // Wraps every failure, including the one thrown just above, so callers only ever
                // see ClassNotFoundException.
                throw new ClassNotFoundException( name + ", "
                                                  + e.toString() );
            }
        }

        // Resolution happens only after a class was found, because every path to this point either
        // sets c or throws.
        if ( resolve )
        {
            resolveClass( c );
        }

        return ( c );
    }

    /**
     * @see java.lang.ClassLoader#getResource
     */
    public URL getResource(String name)
    {
        // Application servlets see only their application's resources; all others use the system
        // resources.
        if (info.isAppServlet())
        {
            return ((ApplServletContext) info.getContext()).getApplClassLoader().getResource(name);
        } else
        {
            return getSystemResource(name);
        }
    }

    /**
     * @see java.lang.ClassLoader#findResources
     */
    public Enumeration findResources(String name) throws IOException
    {
        // Non-application requests get an empty enumeration rather than null.
        Vector v = new Vector();
        Enumeration  resources = v.elements();

        if (info.isAppServlet())
        {
            resources = ((ApplServletContext)
                            (info.getContext())).
                                getApplClassLoader().
                                    findResources(name);
        }

        return resources;
    }

    /**
     * @see java.lang.ClassLoader#getResourceAsStream
     */
    public java.io.InputStream getResourceAsStream(String name)
    {
        if (info.isAppServlet())
        {
            return ((ApplServletContext) info.getContext()).getApplClassLoader().getResourceAsStream(name);
        } else
        {
            return getSystemResourceAsStream(name);
        }
    }
}
