/*
 * Loads classes for servlets from a servlets folder, either as loose .class files or from a .zip
 * or .jar named after the class, and caches each class by name. loadClass checks the cache first.
 * It then either tries the system loader before the servlets folder or the servlets folder before
 * the system or custom loader, depending on the server type. loadServletsFolderClass picks the
 * source and defines the class. Once an archive has matched, zipFile and zipFileUrl stay set, and
 * every later folder lookup reads only from that archive. Resource lookups try a file under the
 * servlets folder before system resources.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ServletClassLoader extends SEClassLoader
{
    /**
     * Starting size of the entry read buffer, and the step by which it grows. For example, a
     * 40000-byte entry fills 32768 bytes, the buffer grows to 65536, and reading goes on.
     */
    private static final int FDATASIZE = 32768;
    
    private String servletsFolder;
    private String host;
    
    /**
     * Set by loadZipFile when an archive matches. From then on loadServletsFolderClass no longer
     * looks for loose files or other archives.
     */
    private AbstractFile zipFile = null;
    /**
     * Archive location used as the CodeSource for classes defined from it; stays null if the URL
     * could not be built.
     */
    private URL zipFileUrl = null;
    
    /**
     * Maps a class name to its Class, for classes defined here and for classes found through the
     * system or custom loader, so that each name is defined or looked up once.
     */
    private Hashtable classCache = new Hashtable();
    /**
     * Names already passed to resolveClass, so each class is resolved at most once.
     */
    private Hashtable resolvedCache = new Hashtable();

    public ServletClassLoader (InfoIntf info, String servletsFolder)
    {
        super(info);
        host = info.getName();
        this.servletsFolder = servletsFolder;
    }
    
    /**
     * Re-scans the already chosen archive from its start and reads each .class entry in full. It
     * returns the bytes of the first entry whose dotted name equals name, or null if none matches
     * or reading fails.
     */
    private byte[] loadZipFileClass (String name)
    {
        byte[] cdata = null;
        byte[] filedata = new byte[FDATASIZE];
        
        try
        {
            ZipInputStream zis = new ZipInputStream(zipFile.getInputStream());
            
            for (;;)
            {
                ZipEntry zentry = zis.getNextEntry();
                
                if (zentry == null)
                {
                    break;
                }
                
                if (zentry.isDirectory()) continue;
                
                String fname = zentry.getName();
                
                // The suffix check ignores case, so an entry such as Foo.CLASS is also read.
                if (fname.toLowerCase().endsWith(".class") == false)
                {
                    continue;
                }
                
                int len = 0;
                int bytesRead;
                
                // Reads until end of entry, growing the buffer whenever it is exactly full, so
                // entries larger than FDATASIZE are read whole.
                do
                {
                    bytesRead = zis.read(filedata, len, filedata.length - len);
                    
                    if (bytesRead != -1)
                    {
                        len += bytesRead;
                        
                        if (len == filedata.length)
                        {
                            byte[] temp = new byte[filedata.length + FDATASIZE];
                            System.arraycopy(filedata, 0, temp, 0, filedata.length);
                            filedata = temp;
                        }
                    }
                }
                while (bytesRead != -1);

                // Turns an entry path into a class name, e.g. com/x/Hello.class becomes
                // com.x.Hello.
                fname = fname.replace('/', '.');
                fname = fname.substring(0, fname.lastIndexOf('.'));
                
                if (fname.equals(name) == false) continue;
                
                // filedata is reused for later entries and is usually larger than len, so only the
                // first len bytes are copied out.
                cdata = new byte[len];
                System.arraycopy(filedata, 0, cdata, 0, len);
                break;
            }
            
            zis.close();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
            return null;
        }

        return cdata;
    }

    /**
     * Accepts the archive if name is package-qualified, or if the canonical path without its
     * four-character extension ends with name. For example, Hello with /srv/servlets/Hello.jar
     * gives /srv/servlets/Hello, which matches. On acceptance the archive becomes zipFile. Every
     * class entry is then read. The requested class's bytes are returned undefined, while all
     * other classes, apart from java., sun. and javax. ones, are defined at once and cached.
     */
    private byte[] loadZipFile (String name, AbstractFile file)
    {
        byte[] cdata = null;
        byte[] filedata = new byte[FDATASIZE];
        
        try
        {
            String filepath = file.getCanonicalPath();
            
            if (filepath == null)
            {
                Object[] args = {file};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_CANON_PATH"), args));
                return null;
            }
            
            if ((name.indexOf('.') >= 0) || filepath.substring(0, filepath.length() - 4).endsWith(name))
            {
                zipFile = file;
                    
                try
                {
                    // Backslashes become forward slashes so that Windows paths form a usable file
                    // URL.
                    zipFileUrl = new URL ("file:" + filepath.replace('\\', '/'));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                return null;
            }
        }
        catch (IOException e)
        {
            ServletExec.logException(e);
            return null;
        }
        
        try
        {
            ZipInputStream zis = new ZipInputStream(file.getInputStream());
            
            for (;;)
            {
                ZipEntry zentry = zis.getNextEntry();
                
                if (zentry == null)
                {
                    break;
                }
                
                if (zentry.isDirectory()) continue;
                
                String fname = zentry.getName();
                
                if (fname.toLowerCase().endsWith(".class") == false)
                {
                    continue;
                }
                
                int len = 0;
                int bytesRead;
                
                do
                {
                    bytesRead = zis.read(filedata, len, filedata.length - len);
                    
                    if (bytesRead != -1)
                    {
                        len += bytesRead;
                        
                        if (len == filedata.length)
                        {
                            byte[] temp = new byte[filedata.length + FDATASIZE];
                            System.arraycopy(filedata, 0, temp, 0, filedata.length);
                            filedata = temp;
                        }
                    }
                }
                while (bytesRead != -1);

                fname = fname.replace('/', '.');
                fname = fname.substring(0, fname.lastIndexOf('.'));

                // The loop does not stop at the match, because the rest of the archive still has
                // to be defined. The requested class itself is defined by the caller.
                if (fname.equals(name))
                {
                    cdata = new byte[len];
                    System.arraycopy(filedata, 0, cdata, 0, len);
                }
                else
                if (fname.startsWith("java.") ||
                    fname.startsWith("sun.") ||
                    fname.startsWith("javax."))
                {
                    continue;
                }
                else if (classCache.get(fname) == null)
                {
                    Class clazz;

                    if (zipFileUrl != null)
                    {
                        // Gives classes from the archive the archive URL as their code source.
                        clazz = defineClass(fname, filedata, 0, len, new CodeSource (zipFileUrl, (Certificate[])null));
                    }
                    else
                    {
                        clazz = defineClass(fname, filedata, 0, len);
                    }
                    
                    classCache.put(fname, clazz);
                }
            }
            
            zis.close();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
            return null;
        }

        return cdata;
    }
    
    /**
     * For a name without dots, the canonical path must end with name once the six characters of
     * ".class" are removed. For example, /srv/servlets/Hello.class gives /srv/servlets/Hello,
     * which matches Hello. It reads file.length() bytes, stopping early at end of stream. It
     * returns null, after printing a message, for an empty or unreadable file or a failed read.
     */
    private byte[] loadClassFile (String name, AbstractFile file)
    {
        byte[] cdata = null;
        
        if (name.indexOf('.') < 0)
        {
            try
            {
                String filepath = file.getCanonicalPath();
                
                if (filepath == null)
                {
                    Object[] args = {file};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_CANON_PATH"), args));
                    return null;
                }
                
                if (filepath.substring(0, filepath.length() - 6).endsWith(name) == false)
                {
                    return null;
                }
            }
            catch (IOException ioe)
            {
                ServletExec.logException(ioe);
                return null;
            }
        }
        
        if (file.canRead())
        {
            if (file.length() > 0)
            {
                try
                {
                    int len = (int)file.length();
                    InputStream in = file.getInputStream();
                    cdata = new byte[len];
                    
                    int left = len;
                    int num = 0;
                    
                    while (left > 0)
                    {
                        num = in.read(cdata, len - left, left);
                        if (num == -1) break;
                        left -= num;
                    }
                    
                    in.close();
                }
                catch (IOException ioe)
                {
                    ServletExec.logException(ioe);
                    cdata = null;
                }
            }
            else
            {
                Object[] args = {"ServletClassLoader", name+".class"};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_FILE"), args));
            }
        }
        else
        {
            Object[] args = {"ServletClassLoader", name+".class"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args));
        }
        
        return cdata;
    }

    /**
     * Search order: the chosen archive if any; otherwise servletsFolder plus the class path plus
     * .class; otherwise a .zip, then a .jar, named after the last name segment. Found bytes are
     * defined with the matching URL as code source and cached. It returns null when nothing is
     * found or the bytes are not a valid class.
     */
    private Class loadServletsFolderClass (String name)
    {
        byte[] cdata = null;
        URL url = null;
        // Dots become the first character of ServletExec.FS, e.g. com.x.Hello becomes com/x/Hello
        // when FS is "/".
        String pathname = name.replace('.', ServletExec.FS.charAt(0));
        
        if (zipFile != null)
        {
            cdata = loadZipFileClass(name);
            url = zipFileUrl;
        }
        else
        {
            FileSystem filesystem = ServletExec.getFileSystem();
            AbstractFile file = filesystem.getFileByPath((servletsFolder + pathname + ".class"), host, (pathname + ".class"));
            
            if (file.exists())
            {
                cdata = loadClassFile(name, file);

                try
                {
                    url = new URL ("file:" + (servletsFolder + pathname + ".class").replace('\\', '/'));
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Takes the last path segment as the archive base name, e.g. com/x/Hello gives
                // Hello, so Hello.zip and then Hello.jar are tried.
                int pos = pathname.lastIndexOf(ServletExec.FS);
                String filename;
                
                if (pos < 0)
                {
                    filename = pathname;
                }
                else
                {
                    filename = pathname.substring(pos + 1);
                }

                file = filesystem.getFileByPath((servletsFolder + ServletExec.FS + filename + ".zip"), host, (filename + ".zip"));
                
                if (file.exists())
                {
                    cdata = loadZipFile(name, file);               
                    url = zipFileUrl;
                }
                else
                {
                    file = filesystem.getFileByPath((servletsFolder + ServletExec.FS + filename + ".jar"), host, (filename + ".jar"));
                    
                    if (file.exists())
                    {                               
                        cdata = loadZipFile(name, file);
                        url = zipFileUrl;
                    }
                }
            }
        }
        
        try
        {
            if (cdata != null)
            {
                // Returns the cached class instead of defining the name a second time, which the
                // loader would reject.
                Class clazz = (Class) classCache.get(name);
                
                if (clazz != null)
                {
                    return clazz;
                }
                
                if (url != null)
                {
                    clazz = defineClass(name, cdata, 0, cdata.length, new CodeSource (url, (Certificate[])null));
                }
                else
                {
                    clazz = defineClass(name, cdata, 0, cdata.length);
                }
                    
                classCache.put(name, clazz);
                return clazz;
            }
        }
        catch (ClassFormatError cfe)
        {
            ServletExec.logException(cfe);
        }
        
        return null;
    }
    
    /**
     * Synchronized, so the caches and the archive fields are updated by one thread at a time
     * through this entry point. Every class found, whether defined or delegated, is cached under
     * its name, and later calls return it directly.
     */
    @Override
    public synchronized Class loadClass (String name, boolean resolve) throws ClassNotFoundException
    {
        Class clazz = null;
        
        clazz = (Class) classCache.get(name);
        
        if (clazz == null)
        {
        	// For server type 4, the system loader is tried first and the servlets folder only
        	// after it fails.
        	if (ServletExec.context.getServerType() == 4)
        	{
        		try
        		{
        			clazz = findSystemClass(name);
        			
        			if (clazz == null)
        			{
        				throw new ClassNotFoundException();
        			}
        		}
        		catch (ClassNotFoundException cnfe)
        		{
        			clazz = loadServletsFolderClass(name);
        			
        			if (clazz == null)
        			{
        				throw new ClassNotFoundException(name + ", Servlets folder=" + servletsFolder);
        			}
        		}
       		
        		classCache.put(name, clazz);
        		return clazz;
        	}

        	// Otherwise the servlets folder is searched first, except for java., sun. and javax.
        	// names, which always go to the system or custom loader.
        	if (!name.startsWith("java.") &&
        			!name.startsWith("sun.") &&
        			!name.startsWith("javax."))
        	{
        		clazz = loadServletsFolderClass(name);
        	}
        	
        	if (clazz == null)	
        	{
        		try
        		{
        			// The custom loader, when set, replaces the system loader as the fallback.
        			if (ServletExec.customClassLoader == null)
        			{
        				clazz = findSystemClass(name);
        			}
        			else
        			{
        				clazz = ServletExec.customClassLoader.loadClass(name);
        			}
        			
        			if (clazz == null)
        			{
        				throw new ClassNotFoundException(name + ", Servlets folder=" + servletsFolder);
        			}

        			classCache.put(name, clazz);
        		}
        		catch (ClassNotFoundException e1)
        		{
        			throw new ClassNotFoundException(name + ", Servlets folder=" + servletsFolder);
        		}
        		catch (Exception e2)
        		{
        			// Any other failure from the fallback loader is reported as
        			// ClassNotFoundException carrying that failure's text.
        			throw new ClassNotFoundException(name + ", " + e2.toString() + ", Servlets folder=" + servletsFolder);
        		}
        	}
        }

        // Resolution happens only on request and at most once per name, even across repeated
        // calls.
        if ((resolve == true) && (resolvedCache.containsKey(name) == false))
        {
            resolveClass(clazz);
            resolvedCache.put(name, "true");
        }

        return clazz;
    }

    @Override
    public URL getResource(String name)
    {
        File file = new File(servletsFolder + name);
        
        if (file.exists())
        {
            try
            {
                if (servletsFolder.charAt(0) == '/')
                {
                    return new URL("file://" + servletsFolder + name);
                }
                else
                {
                    return new URL("file:///" + servletsFolder + name);
                }
            }
            catch (MalformedURLException e)
            {
                ServletExec.logException(e);
            }
        }
       
        return ClassLoader.getSystemResource(name);
    }

    /**
     * Opens the file under the servlets folder if it exists. If it is missing or cannot be opened,
     * the system resource stream is used instead.
     */
    @Override
    public InputStream getResourceAsStream(String name)
    {
        File file = new File(servletsFolder + name);
       
        if (file.exists())
        {
            try
            {
                return new FileInputStream(file);
            }
            catch (FileNotFoundException e)
            {
            }
        }
       
        return ClassLoader.getSystemResourceAsStream(name);
    }
}
