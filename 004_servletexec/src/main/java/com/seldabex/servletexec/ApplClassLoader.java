/*
 * Loads the classes and resources of one web application, keeping them apart from other
 * applications. A class name is looked up in four places, in order: the per-loader cache, the
 * application's WEB-INF/classes folder, the archives in WEB-INF/lib, and the external library
 * entries in ApplicationInfo. If all of these miss, the system class loader is used. Classes in
 * java.* packages and in the listed servlet API packages skip the application folders and come
 * only from the system loader. Every defined class gets a CodeSource built from its file or
 * archive path. It is stored in classCache so later requests return the same Class object.
 * Resource lookups follow the same folder order and hand back file or jar URLs, or streams whose
 * bytes have been buffered in memory.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.SecureClassLoader;
import java.security.cert.Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The class is built through SecureClassLoader's no-argument constructor, so its parent is the
 * system class loader. Even so, loadClass below never asks that parent directly; it only calls
 * findSystemClass after its own folders miss, so application copies of a class win over system
 * copies.
 */
public final class ApplClassLoader
// must extend SecureClassLoader in order to specify code source
        extends SecureClassLoader
{
    /**
     * Keys are exact package names whose classes must never come from the application folders. The
     * values are empty strings and only containsKey is ever checked.
     */
    static private HashMap forbiddenPackages = new HashMap();
    /**
     * Maps a class name to the Class that this loader returned for it. Entries are added for
     * classes defined from folders or archives and for classes found through findSystemClass.
     * Because loadClass checks this map first, each name is defined at most once through
     * loadClass.
     */
    private Hashtable classCache = new Hashtable();
    // Cache resolved classes so they are not resolved twice
    private Hashtable resolvedCache = new Hashtable();
    /**
     * Always ends with a separator, so a relative class path or resource name can be appended
     * directly.
     */
    private String classesFolder;
    private String appFolder;
    private ApplicationInfo info;
    /**
     * Unlike classesFolder, this path has no trailing separator, so callers insert ServletExec.FS
     * or File.separatorChar before an archive name.
     */
    private String libFolder;
    /**
     * When null, every .jar or .zip file found in libFolder is searched. Otherwise each element is
     * used as a complete archive path, in vector order. In both cases the libFolder directory
     * itself must exist, or the lib lookup returns nothing.
     */
    private Vector libEntries;
    /**
     * Starting size of the buffer used to read a class out of an archive, and the amount it grows
     * by each time it fills (32 KiB).
     */
    private static final int FDATASIZE = 32 * 1024;

    static {
        // Matching is by whole package name only, so a subpackage not listed here (such as
        // javax.servlet.foo) is still loaded from the application folders.
        forbiddenPackages.put("javax.servlet", "");
        forbiddenPackages.put("javax.servlet.jsp", "");
        forbiddenPackages.put("javax.servlet.http", "");
        forbiddenPackages.put("javax.servlet.jsp.resources", "");
        forbiddenPackages.put("javax.servlet.jsp.tagext", "");
        forbiddenPackages.put("javax.servlet.resources", "");
    }

    /**
     * The application location is joined directly to "WEB-INF", so it must already end with a
     * separator for these paths to be valid.
     */
    public ApplClassLoader(ApplicationInfo info, Vector libEntries) {
        this.info = info;
        this.libEntries = libEntries;
        appFolder = info.getLocation();
        // For example, with location "/apps/shop/" and FS "/", classesFolder becomes
        // "/apps/shop/WEB-INF/classes/" and libFolder becomes "/apps/shop/WEB-INF/lib".
        classesFolder = appFolder + "WEB-INF"
                + ServletExec.FS + "classes" + ServletExec.FS;
        libFolder = appFolder + "WEB-INF" + ServletExec.FS + "lib";
    }

    public String getApplicationName() {
        return info.getName();
    }

    /**
     * Returns the raw bytes of a loose class file, or null when the file fails the case check,
     * cannot be read, is empty, or an IOException occurs. Every failure is logged or printed
     * rather than thrown, so the caller simply moves on to the next source.
     */
    private byte[] loadClassFile(String name, File f) {
        byte cdata[] = null;
        // The case check runs only for class names without a package. For packaged names the file
        // is read without comparing case.
        int dt = name.indexOf('.');
        if (dt == -1) {
            /* check if the name that was pass in differs in case
               then what is specified in the .class file */
            try {
                String filepath = f.getCanonicalPath();
                if (filepath == null) {
                    // error getting canonical path
                    Object args[] = {
                        f
                    };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                            "ERR_GET_CANON_PATH"), args));
                    return null;
                }
                // The canonical path minus ".class" must end with the requested name. On a
                // case-insensitive file system, a request for "foo" that resolves to
                // ".../Foo.class" yields ".../Foo", which does not end with "foo", so null is
                // returned.
                if ((!filepath.substring(0, filepath.length()
                        - ".class".length()).endsWith(name)))
                    return null;
            }
            catch (IOException e) {
                // error getting canonical path
                ServletExec.logException(e);
                return null;
            }
        }
        // An unreadable file prints ERR_READ_FAILED and leaves cdata null. A readable file is read
        // by length, with a retry when the length first reads as zero.
        if (f.canRead()) {
            if (f.length() > 0) {
                try {
                    int len = (int)f.length();
                    InputStream in = new FileInputStream(f);
                    cdata = new byte[len];
                    int num = 0;
                    // A single read may return fewer bytes than asked for, so the loop keeps
                    // reading into the unfilled tail until left reaches 0 or the stream signals
                    // end of file.
                    for (int left = len; left > 0; left -= num) {
                        num = in.read(cdata, len - left, left);
                        if (num == -1)
                            break;
                    }
                    in.close();
                }
                catch (IOException e) {
                    ServletExec.logException(e);
                    cdata = null;
                }
            }
            else {
                // File size is reported as 0, retry; print warning if still empty
                try {
                    // The length is checked a second time through RandomAccessFile. Only if it is
                    // still zero is ERR_EMPTY_FILE printed, and cdata stays null.
                    RandomAccessFile raf = new RandomAccessFile(f, "r");
                    if (raf.length() > 0) {
                        int len = (int)raf.length();
                        cdata = new byte[len];
                        raf.readFully(cdata);
                        raf.close();
                    }
                    else {
                        Object args[] = {
                            "ApplClassLoader", f.getAbsolutePath()
                        };
                        System.out.println(MessageFormat.format(
                                ErrorMsg.getMessage(
                                        "ERR_EMPTY_FILE"),
                                args));
                    }
                }
                catch (IOException e) {
                    ServletExec.logException(e);
                    return null;
                }
            }
        }
        else {
            // The message names the class as name + ".class", not the full path that was tried.
            Object args[] = {
                "ApplClassLoader", name + ".class"
            };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                    "ERR_READ_FAILED"), args));
        }
        return cdata;
    }

    /**
     * Turns a dotted name into a path under classesFolder. For example, "com.acme.Cart" with FS
     * "/" becomes classesFolder + "com/acme/Cart.class".
     */
    private Class loadClassesFolderClass(String name) {
        // create physical path for class name
        String pathname = name.replace('.', ServletExec.FS.charAt(0));
        // add classes folder prefix and class name suffix
        String fullPath = classesFolder + pathname + ".class";
        return loadFolderClass(name, fullPath);
    }

    /**
     * Makes sure a Package object exists before a class in it is defined, so getPackage works for
     * classes from this loader. Classes in the default package (no dot) are skipped.
     */
    private void setupPackage(String name) {
        int lastDotPos = name.lastIndexOf('.');
        if (lastDotPos != -1) {
            String packageName = name.substring(0, lastDotPos);
            // getPackage also consults parent loaders, so a package already known to the system
            // loader is not defined again here. All of the manifest attributes and the seal URL
            // are left null.
            if (getPackage(packageName) == null)
                definePackage(packageName, null, null, null, null, null, null,
                        null);
        }
    }

    /**
     * Defines a class from one loose .class file and caches it. Returns null when the file is
     * missing or unreadable or its bytes are rejected with a ClassFormatError. Other linkage
     * errors thrown by defineClass are not caught here and reach loadClass's caller.
     */
    private Class loadFolderClass(String name, String fullPath) {
        byte cdata[] = null;
        File f = new File(fullPath);
        // A missing file leaves cdata null, so the method falls through and returns null without
        // logging anything.
        if (f.exists())
            cdata = loadClassFile(name, f);
        try {
            if (cdata != null) {
                Class c;
                URL url = null;
                // create source URL, if possible, in order to get code source
                try {
                    // Backslashes are turned into forward slashes to form the URL. For example,
                    // "C:\app\Foo.class" becomes "file:C:/app/Foo.class". If the URL cannot be
                    // built, the class is defined without a CodeSource.
                    url = new URL("file:" + fullPath.replace('\\', '/'));
                }
                catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                // setup package without assigning additional attributes
                setupPackage(name);
                // define class, assigning source
                if (url != null)
                    c = defineClass(name, cdata, 0, cdata.length,
                            new CodeSource(url, (Certificate[])null));
                else
                    c = defineClass(name, cdata, 0, cdata.length);
                // The class is cached here, right after defining it, so that a later loadClass for
                // the same name returns this Class instead of calling defineClass again.
                classCache.put(name, c);
                return c;
            }
        }
        catch (ClassFormatError e) {
            // Bad bytecode is only logged. Returning null lets loadClass try the lib folder, the
            // external libraries and then the system loader.
            ServletExec.logException(e);
        }
        return null;
    }

    /**
     * Walks info.externalLibs in order and returns the first class found. An entry that does not
     * exist is skipped. A directory entry is searched first for a loose class file and then for
     * .jar/.zip files directly inside it. Any other entry is opened as an archive.
     */
    private Class loadExternalLibClass(String name) {
        // Zip entry names always use '/', whatever the platform separator is. The folder case also
        // appends this same slash-separated path to the directory.
        String pathname = name.replace('.', '/');
        for (int x = 0; x < info.externalLibs.size(); x++) {
            String externalLib = (String)info.externalLibs.elementAt(x);
            File f = new File(externalLib);
            // Look for the file/folder
            if (f.exists()) {
                // file/folder exists
                if (f.isDirectory()) {
                    // It's a folder
                    // Folder loading
                    /*
                     full path = externalLib entry + separator + pathname
                                 + '.class'
                     */
                    String fullPath;
                    // The separator is added only when the entry does not already end in one, so
                    // "/opt/ext" and "/opt/ext/" both give "/opt/ext/com/acme/Cart.class" when FS
                    // is "/".
                    if (!externalLib.endsWith("/")
                            && !externalLib.endsWith("\\"))
                        fullPath = externalLib + ServletExec.FS + pathname
                        + ".class";
                    else
                        fullPath = externalLib + pathname + ".class";
                    // A loose class file in the directory takes priority over any archive in the
                    // same directory.
                    Class c = loadFolderClass(name, fullPath);
                    if (c != null)
                        return c;
                    else {
                        // File.list returns names in no guaranteed order, so if two archives hold
                        // the same class, which one wins depends on the file system. A null
                        // listing is treated as empty.
                        String[] jars = f.list();
                        for (int i = 0; jars != null && i < jars.length; i++) {
                            // Walk each of the jar files in the folder looking
                            // for the class
                            String jar = jars[i];
                            int len = ".jar".length();
                            // Case-insensitive suffix test: "LIB.JAR" and "x.zip" match. A bare
                            // ".jar" does not, because the name must be longer than the
                            // four-character suffix.
                            if (jar.length() > len && (jar.regionMatches(true,
                                    jar.length() - len, ".jar", 0, len)
                                    || jar.regionMatches(true,
                                            jar.length() - len, ".zip", 0, len)))
                            {
                                if (!externalLib.endsWith("/")
                                        && !externalLib.endsWith("\\"))
                                    c = loadArchiveClass(externalLib
                                            + ServletExec.FS + jar, pathname,
                                            name);
                                else
                                    c = loadArchiveClass(externalLib + jar,
                                            pathname, name);
                                if (c != null)
                                    return c;
                            }
                        }
                    }
                }
                else {
                    // It's a jar file
                    // Jar file loading
                    Class c = loadArchiveClass(externalLib, pathname, name);
                    // Any non-directory entry is handed to loadArchiveClass. If the file is not a
                    // valid archive, ZipFile throws, the exception is logged there, and null comes
                    // back.
                    if (c != null)
                        return c;
                }
            }
        }
        return null;
    }

    /**
     * Searches the WEB-INF/lib archives for the class and returns the first match. The set of
     * archives and their order come from libEntries (see that field).
     */
    private Class loadLibFolderClass(String name) {
        // libFolder is the lib folder path
        File f = new File(libFolder);
        // if lib folder does not exist: return null
        if (!f.exists())
            return null;
        // create physical path for class name
        String pathname = name.replace('.', '/');
        // Only files ending in .jar or .zip (any case) are tried in either branch. Other files in
        // the folder or in the vector are ignored.
        if (libEntries == null) {
            // null : scan every archive in the lib folder
            String[] jars = f.list();
            for (int i = 0; i < jars.length; i++) {
                String jar = jars[i];
                int len = ".jar".length();
                if (jar.length() > len
                        && (jar.regionMatches(true, jar.length() - len, ".jar",
                                0, len) || jar.regionMatches(true, jar.length()
                                - len, ".zip", 0, len))) {
                    // Names from the directory listing are bare file names, so libFolder and a
                    // separator are put in front of them.
                    Class c = loadArchiveClass(libFolder + ServletExec.FS + jar,
                            pathname, name);
                    if (c != null)
                        return c;
                }
            }
        }
        else {
            // reaching here: ZipFile path setup in vector .libEntries
            for (int i = 0; i < libEntries.size(); i++) {
                String jar = (String)libEntries.elementAt(i);
                int len = ".jar".length();
                if (jar.length() > len
                        && (jar.regionMatches(true, jar.length() - len, ".jar",
                                0, len) || jar.regionMatches(true, jar.length()
                                - len, ".zip", 0, len))) {
                    // Vector elements are passed unchanged, so they must already be full archive
                    // paths; libFolder is not added to them.
                    Class c = loadArchiveClass(jar, pathname, name);
                    if (c != null)
                        return c;
                }
            }
        }
        return null;
    }

    /**
     * Reads pathname + ".class" out of one zip or jar archive and defines the class. Returns null
     * when the entry is absent, the archive cannot be opened or read (logged), or the bytes fail
     * with a ClassFormatError (logged).
     */
    private Class loadArchiveClass(String archive, String pathname, String name)
    {
        byte cdata[] = new byte[FDATASIZE];
        // Every exception from opening or reading the archive, such as a missing file or a
        // ZipException for a non-archive, is caught below and treated as "not in this archive".
        try {
            File f = new File(archive);
            ZipFile zf = new ZipFile(f);
            // pathname uses '/' separators, matching how entries are named inside a zip. For
            // example, "com/acme/Cart.class".
            ZipEntry zentry = zf.getEntry(pathname + ".class");
            if (zentry != null) {
                InputStream zis = zf.getInputStream(zentry);
                int len = 0;
                int bytesRead;
                // Walk the zip stream
                do {
                    // The read asks only for the space left in the buffer, and len counts the
                    // bytes held so far.
                    bytesRead = zis.read(cdata, len, cdata.length - len);
                    if (bytesRead != -1) {
                        len += bytesRead;
                        // The buffer grows as soon as it is exactly full, so the next read always
                        // has room. A read of zero length would return 0 and never reach end of
                        // stream. A 40,000-byte class fills the first 32,768 bytes, the buffer
                        // grows to 65,536, and reading ends with len at 40,000.
                        if (len == cdata.length) {
                            // Grow the internal zip read buffer as needed
                            byte[] temp = new byte[cdata.length + FDATASIZE];
                            System.arraycopy(cdata, 0, temp, 0, cdata.length);
                            cdata = temp;
                        }
                    }
                } while (bytesRead != -1); // while still reading from the .class
                try {
                    Class c;
                    URL url = null;
                    // create source URL, if possible, in order to get code
                    // source
                    try {
                        // The CodeSource is the archive file itself, not the entry inside it, so
                        // every class from one jar shares a single code source.
                        url = new URL("file:" + archive.replace('\\', '/'));
                    }
                    catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // setup package without assigning additional attributes
                    setupPackage(name);
                    // define class, assigning source
                    if (url != null)
                        c = defineClass(name, cdata, 0, len, new CodeSource(url,
                                (Certificate[])null));
                    else
                        c = defineClass(name, cdata, 0, len);
                    // As in loadFolderClass, the Class is cached before the archive is closed and
                    // the class returned.
                    classCache.put(name, c);
                    zis.close();
                    zf.close();
                    return c;
                }
                catch (ClassFormatError e) {
                    ServletExec.logException(e);
                    zis.close();
                    zf.close();
                }
            }
            else {
                zf.close();
            }
        }
        catch (Exception e) {
            // Can't find in this archive
            ServletExec.logException(e);
        }
        return null;
    }

    /**
     * Delegation order: the cache, then (unless the package is forbidden) classes, lib and
     * external libs, then findSystemClass. Declared synchronized, so two threads cannot define the
     * same name at once, and classCache/resolvedCache see one request at a time through this
     * method. Any failure becomes a ClassNotFoundException whose message carries the application
     * folder.
     */
    public synchronized Class loadClass(String name, boolean resolve)
                                                                     throws
                                                                     ClassNotFoundException
    {
        if (ServletExec.debugWebAppLoader)
            System.out.println("ServletExec(DEBUG-WebAppLoader): begin loading class - " + name);
        Class c = null;
        // check for class in cache
        c = (Class)classCache.get(name);
        // A cache hit skips every lookup and goes straight to the resolve step.
        if (c == null) {
            // check if the package name begins with java.* or matched an entry
            // in the forbidden packages list
            boolean allowLoad = true;
            // The package is everything before the last dot. For "javax.servlet.http.HttpServlet"
            // it is "javax.servlet.http", which is in the forbidden map. A name without a dot, or
            // starting with a dot, is always allowed.
            int index = name.lastIndexOf('.');
            if (index > 0) {
                String packageName = name.substring(0, index);
                // The "java." prefix blocks every package under java. Other packages are blocked
                // only when they match a map key exactly.
                if (packageName.startsWith("java.")
                        || forbiddenPackages.containsKey(packageName))
                    allowLoad = false;
            }
            // if not forbidden, try loading from our folders
            if (allowLoad) {
                // The classes folder is tried before the lib archives, and they before external
                // libraries, so a loose class overrides the same class packed in a jar.
                c = loadClassesFolderClass(name);
                if (c == null) {
                    c = loadLibFolderClass(name);
                    if (c == null) {
                        c = loadExternalLibClass(name);
                        if (c != null)
                            if (ServletExec.debugWebAppLoader)
                                System.out
                                        .println("ServletExec(DEBUG-WebAppLoader): loaded class from external lib folder - "
                                                + name);
                    }
                    else {
                        if (ServletExec.debugWebAppLoader)
                            System.out
                                    .println("ServletExec(DEBUG-WebAppLoader): loaded class from lib folder - "
                                            + name);
                    }
                }
                else {
                    if (ServletExec.debugWebAppLoader)
                        System.out
                                .println("ServletExec(DEBUG-WebAppLoader): loaded class from classes folder - "
                                        + name);
                }
            }
            // if not found by now, try loading class through findSystemClass()
            if (c == null) {
                try {
                    // Forbidden names always arrive here. So do allowed names that no application
                    // source had.
                    c = findSystemClass(name);
                    if (c == null)
                        throw new ClassNotFoundException(name + ", App folder="
                                + appFolder);
                    else {
                        if (ServletExec.debugWebAppLoader)
                            System.out
                                    .println("ServletExec(DEBUG-WebAppLoader): loaded class using system classloader - "
                                            + name);
                        // System classes are cached as well, so later requests skip both the
                        // folder scans and findSystemClass.
                        classCache.put(name, c);
                    }
                }
                catch (ClassNotFoundException e) {
                    // The message is rebuilt to add the application folder, and the original
                    // exception is not attached as the cause.
                    throw new ClassNotFoundException(name + ", App folder="
                            + appFolder);
                }
                catch (Exception ex) {
                    // Any other exception from the system lookup is folded into a
                    // ClassNotFoundException, with its toString placed in the message.
                    throw new ClassNotFoundException(name + ", "
                            + ex.toString() + ", App folder=" + appFolder);
                }
            }
        }
        else {
            if (ServletExec.debugWebAppLoader)
                System.out
                        .println("ServletExec(DEBUG-WebAppLoader): loaded class from classloader cache - "
                                + name);
        }
        // resolveClass runs at most once per name. resolvedCache remembers names that were
        // resolved, so a later call with resolve true is a no-op.
        if (resolve && !resolvedCache.containsKey(name)) {
            if (ServletExec.debugWebAppLoader)
                System.out.println("ServletExec(DEBUG-WebAppLoader): begin resolving class - " + name);
            resolveClass(c); // only do this if we haven't already resolved the class
            resolvedCache.put(name, "true");
            if (ServletExec.debugWebAppLoader)
                System.out.println("ServletExec(DEBUG-WebAppLoader): end resolving class - " + name);
        }
        if (ServletExec.debugWebAppLoader)
            System.out.println("ServletExec(DEBUG-WebAppLoader): end loading class - " + name);
        return c;
    }

    /**
     * Single-result form: with getMultiple false the search stops at the first hit. That first
     * element is returned, or null.
     */
    private URL getResourceFromExternalLibAsURL(String name) {
        URL[] urls = getResourceFromExternalLibAsURL(name, false);
        if (urls != null && urls.length > 0)
            return urls[0];
        else
            return null;
    }

    /**
     * All matches across every external library entry, or null when there are none.
     */
    private URL[] getResourcesFromExternalLibAsURLs(String name) {
        return getResourceFromExternalLibAsURL(name, true);
    }

    /**
     * Returns the URLs for resource name across info.externalLibs, in order, or null when nothing
     * matches or name is null. For a directory entry, a loose file is checked first, then each
     * .jar/.zip in it. A file entry is opened as a jar. Exceptions from any archive are ignored
     * and that archive is skipped.
     */
    private URL[] getResourceFromExternalLibAsURL(String name,
                                                  boolean getMultiple)
    {
        URL url = null;
        JarFile jarFile = null;
        if (name == null)
            return null;
        boolean foundEntry = false;
        ArrayList urls = new ArrayList();
        for (int x = 0; x < info.externalLibs.size(); x++) {
            // In single mode, this check ends the outer loop once an inner archive scan has found
            // the entry.
            if (!getMultiple && foundEntry)
                break;
            String externalLib = (String)info.externalLibs.elementAt(x);
            File f = new File(externalLib);
            // Look for the file/folder
            if (f.exists()) {
                // file/folder exists
                if (f.isDirectory()) {
                    // It's a directory
                    URL folderURL;
                    // The separator is added only when missing, because getResourceFromFolderAsURL
                    // joins folder and name directly.
                    if (!externalLib.endsWith("/") && !externalLib.endsWith("\\"))
                        folderURL = getResourceFromFolderAsURL(externalLib + File.separatorChar, name);
                    else
                        folderURL = getResourceFromFolderAsURL(externalLib, name);
                    if (folderURL != null) {
                        urls.add(folderURL);
                        // This break leaves the loop over external entries, so the archives in the
                        // same directory are not searched once a loose file has matched.
                        if (!getMultiple)
                            break;
                    }
                    // Loop through all files looking for jars / zips
                    String[] jars = f.list();
                    // A null listing (for example, an unreadable directory) ends this inner loop
                    // at once.
                    for (int i = 0; jars != null && i < jars.length; i++) {
                        if (!getMultiple && foundEntry)
                            break;
                        url = null;
                        // Reset for each archive, so in multiple mode one archive's hit does not
                        // count as a hit for the next.
                        foundEntry = false;
                        // Look for jars and zips in the classpath directory
                        String jar = jars[i];
                        int len = ".jar".length();
                        if (jar.length() > len
                                && (jar.regionMatches(true, jar.length() - len,
                                        ".jar", 0, len) || jar.regionMatches(
                                        true, jar.length() - len, ".zip", 0,
                                        len))) {
                            // Get an entry out of the file
                            String pathToJar = null;
                            jarFile = null;
                            ZipEntry currentEntry = null;
                            if (!externalLib.endsWith("/") && !externalLib.endsWith("\\"))
                                pathToJar = externalLib + File.separatorChar + jar;
                            else
                                pathToJar = externalLib + jar;
                            try {
                                jarFile = new JarFile(pathToJar);
                                Enumeration enu = jarFile.entries();
                                while (enu.hasMoreElements()) {
                                    currentEntry = (ZipEntry)enu.nextElement();
                                    // Matching is an exact, case-sensitive comparison with the
                                    // full entry name, and the scan stops at the first equal
                                    // entry.
                                    if (currentEntry.getName()
                                            .equals(name))
                                        foundEntry = true;
                                    if (foundEntry)
                                        break;
                                }
                                if (foundEntry) {
                                    if (name.charAt(0) == '/') {
                                        if (!externalLib.endsWith("/")
                                                && !externalLib.endsWith("\\"))
                                            url = new URL("jar:file:///"
                                                    + externalLib + ServletExec.FS + jar
                                                    + "!" + name);
                                        else
                                            url = new URL("jar:file:///"
                                                    + externalLib + jar + "!"
                                                    + name);
                                    }
                                    else {
                                        if (!externalLib.endsWith("/")
                                                && !externalLib.endsWith("\\"))
                                            url = new URL("jar:file:///"
                                                    + externalLib + ServletExec.FS + jar
                                                    + "!/" + name);
                                        else
                                            url = new URL("jar:file:///"
                                                    + externalLib + jar + "!/"
                                                    + name);
                                    }
                                    urls.add(url);
                                    // This break leaves only the archive loop. The outer loop then
                                    // sees foundEntry set and stops at its next check.
                                    if (!getMultiple)
                                        break;
                                }
                            }
                            catch (Exception e) {}
                            finally {
                                // The JarFile is closed whether or not the entry was found or an
                                // exception was thrown. The URL built above stays valid because it
                                // holds only the path.
                                try {
                                    if (jarFile != null)
                                        jarFile.close();
                                }
                                catch (Throwable t) {}
                            }
                        }
                    }
                }
                else {
                    // It's a file
                    // Get an entry out of the file
                    jarFile = null;
                    ZipEntry currentEntry = null;
                    // The flag is reset here so that an earlier directory entry's result does not
                    // carry into this archive.
                    foundEntry = false;
                    try {
                        jarFile = new JarFile(externalLib);
                        Enumeration enu = jarFile.entries();
                        while (enu.hasMoreElements()) {
                            currentEntry = (ZipEntry)enu.nextElement();
                            if (currentEntry.getName().equals(name))
                                foundEntry = true;
                            if (foundEntry)
                                break;
                        }
                        if (foundEntry) {
                            url = null;
                            if (name.charAt(0) == '/')
                                url = new URL("jar:file:///" + externalLib
                                        + "!" + name);
                            else
                                url = new URL("jar:file:///" + externalLib
                                        + "!/" + name);
                            urls.add(url);
                            if (!getMultiple)
                                break;
                        }
                    }
                    catch (Exception e) {}
                    finally {
                        try {
                            if (jarFile != null)
                                jarFile.close();
                        }
                        catch (Throwable t) {}
                    }
                }
            }
        }
        // An empty result list is reported as null rather than as an empty array.
        if (urls.isEmpty())
            return null;
        return (URL[])urls.toArray(new URL[urls.size()]);
    }

    /**
     * Returns a stream for name from the first external library that holds it, or null. Loose
     * files come back as a FileInputStream that the caller must close. Archive entries come back
     * as an in-memory copy, so the archive can be closed before returning.
     */
    private InputStream getResourceFromExternalLibAsStream(String name) {
        InputStream in = null;
        // Copy buffer shared by every archive read in this call.
        byte[] bytes = new byte[4096];
        JarFile jarFile = null;
        if (name == null)
            return null;
        boolean foundEntry = false;
        // One leading slash is removed, so "/conf/a.xml" and "conf/a.xml" both look for the entry
        // "conf/a.xml". A name of just "/" is left unchanged.
        if (name.length() > 1 && name.startsWith("/"))
            name = name.substring(1);
        for (int x = 0; x < info.externalLibs.size(); x++) {
            if (foundEntry)
                break;
            String externalLib = (String)info.externalLibs.elementAt(x);
            File f = new File(externalLib);
            // Look for the file/folder
            if (f.exists()) {
                // file/folder exists
                if (f.isDirectory()) {
                    // It's a directory
                    File f2;
                    if (!externalLib.endsWith("/") && !externalLib.endsWith("\\"))
                        f2 = new File(externalLib + File.separatorChar + name);
                    else
                        f2 = new File(externalLib + name);
                    // If the file exists but cannot be opened as a stream (for instance, it is a
                    // directory), the lookup carries on with the archives in this directory.
                    if (f2.exists()) {
                        try {
                            return new FileInputStream(f2);
                        }
                        catch (FileNotFoundException e) {}
                    }
                    // Loop through all files looking for jars / zips
                    String[] jars = f.list();
                    // Unlike the URL variant, this loop has no null check on the listing.
                    for (int i = 0; i < jars.length; i++) {
                        if (foundEntry)
                            break;
                        // Get the jar entry to grab the bytes out
                        // Look for jars and zips in the classpath directory
                        String jar = jars[i];
                        int len = ".jar".length();
                        if (jar.length() > len
                                && (jar.regionMatches(true, jar.length() - len,
                                        ".jar", 0, len) || jar.regionMatches(
                                        true, jar.length() - len, ".zip", 0,
                                        len))) {
                            // Get an entry out of the file
                            String pathToJar = null;
                            jarFile = null;
                            ZipEntry currentEntry = null;
                            if (!externalLib.endsWith("/") && !externalLib.endsWith("\\"))
                                pathToJar = externalLib + File.separatorChar + jar;
                            else
                                pathToJar = externalLib + jar;
                            try {
                                jarFile = new JarFile(pathToJar);
                                Enumeration enu = jarFile.entries();
                                while (enu.hasMoreElements()) {
                                    currentEntry = (ZipEntry)enu.nextElement();
                                    if (currentEntry.getName()
                                            .equals(name))
                                        foundEntry = true;
                                    if (foundEntry)
                                        break;
                                }
                                if (foundEntry) {
                                    int numRead;
                                    // The entry is copied fully into memory before the finally
                                    // block closes the JarFile. A stream taken straight from the
                                    // JarFile would no longer be readable after that close.
                                    InputStream tempIn = jarFile
                                            .getInputStream(currentEntry);
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream(
                                            4096);
                                    while ((numRead = tempIn.read(bytes)) != -1)
                                        baos.write(bytes, 0, numRead);
                                    try {
                                        tempIn.close();
                                    }
                                    catch (Throwable e) {}
                                    in = new ByteArrayInputStream(baos
                                            .toByteArray());
                                    // Only the archive loop is exited here. foundEntry then stops
                                    // the outer loop at its next check.
                                    break;
                                }
                            }
                            catch (Throwable e) {}
                            finally {
                                try {
                                    if (jarFile != null)
                                        jarFile.close();
                                }
                                catch (Throwable t) {}
                            }
                        }
                    }
                }
                else {
                    // It's a file
                    // Get an entry out of the file
                    jarFile = null;
                    ZipEntry currentEntry = null;
                    try {
                        // A file entry is opened as a jar and searched for the same exact entry
                        // name.
                        jarFile = new JarFile(externalLib);
                        Enumeration enu = jarFile.entries();
                        while (enu.hasMoreElements()) {
                            currentEntry = (ZipEntry)enu.nextElement();
                            if (currentEntry.getName().equals(name))
                                foundEntry = true;
                            if (foundEntry)
                                break;
                        }
                        if (foundEntry) {
                            int numRead;
                            InputStream tempIn = jarFile
                                    .getInputStream(currentEntry);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                                    4096);
                            while ((numRead = tempIn.read(bytes)) != -1)
                                baos.write(bytes, 0, numRead);
                            try {
                                tempIn.close();
                            }
                            catch (Throwable e) {}
                            in = new ByteArrayInputStream(baos.toByteArray());
                            // This break leaves the loop over external entries directly, skipping
                            // any later entries.
                            break;
                        }
                    }
                    catch (Throwable e) {}
                    finally {
                        try {
                            if (jarFile != null)
                                jarFile.close();
                        }
                        catch (Throwable t) {}
                    }
                }
            }
        }
        // Null when no entry held the resource, or when every attempt failed with an exception
        // that was swallowed.
        return in;
    }

    /**
     * Stream lookup limited to WEB-INF/lib. The archives are chosen as for class loading (see
     * libEntries), the same leading-slash stripping applies, and found entries are returned as
     * buffered in-memory streams.
     */
    private InputStream getResourceFromLibFolderAsStream(String name) {
        InputStream in = null;
        byte[] bytes = new byte[4096];
        JarFile jarFile = null;
        if (name == null)
            return null;
        boolean foundEntry = false;
        File f = new File(libFolder);
        // Is the lib folder missing
        if (!f.exists())
            return null;
        // Stripped because zip entry names have no leading slash. For example, "/META-INF/x.tld"
        // is looked up as "META-INF/x.tld".
        if (name.length() > 1 && name.startsWith("/"))
            name = name.substring(1);
        // With libEntries null, each .jar/.zip in the folder listing is opened from libFolder.
        // Otherwise the vector's full paths are opened in order.
        if (libEntries == null) {
            // null : scan every archive in the lib folder
            String[] jars = f.list();
            for (int i = 0; i < jars.length; i++) {
                if (foundEntry)
                    break;
                // Get the jar entry to grab the bytes out
                // Look for jars and zips in the lib folder
                String jar = jars[i];
                int len = ".jar".length();
                if (jar.length() > len
                        && (jar.regionMatches(true, jar.length() - len, ".jar",
                                0, len) || jar.regionMatches(true, jar.length()
                                - len, ".zip", 0, len))) {
                    // Get an entry out of the file
                    String pathToJar = libFolder + File.separatorChar + jar;
                    // Cleared before each attempt so that the finally block closes only the
                    // JarFile opened in this iteration.
                    jarFile = null;
                    ZipEntry currentEntry = null;
                    try {
                        jarFile = new JarFile(pathToJar);
                        Enumeration enu = jarFile.entries();
                        while (enu.hasMoreElements()) {
                            currentEntry = (ZipEntry)enu.nextElement();
                            if (currentEntry.getName().equals(name))
                                foundEntry = true;
                            if (foundEntry)
                                break;
                        }
                        if (foundEntry) {
                            int numRead;
                            InputStream tempIn = jarFile
                                    .getInputStream(currentEntry);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                                    4096);
                            while ((numRead = tempIn.read(bytes)) != -1)
                                baos.write(bytes, 0, numRead);
                            try {
                                tempIn.close();
                            }
                            catch (Throwable e) {}
                            in = new ByteArrayInputStream(baos.toByteArray());
                            break;
                        }
                    }
                    catch (Throwable e) {}
                    finally {
                        try {
                            if (jarFile != null)
                                jarFile.close();
                        }
                        catch (Throwable t) {}
                    }
                }
            }
        }
        else {
            // reaching here: ZipFile path setup in vector .libEntries
            for (int i = 0; i < libEntries.size(); i++) {
                if (foundEntry)
                    break;
                String jar = (String)libEntries.elementAt(i);
                int len = ".jar".length();
                if (jar.length() > len
                        && (jar.regionMatches(true, jar.length() - len, ".jar",
                                0, len) || jar.regionMatches(true, jar.length()
                                - len, ".zip", 0, len))) {
                    // Get an entry out of the file
                    jarFile = null;
                    ZipEntry currentEntry = null;
                    try {
                        // The vector element is opened as is, with no libFolder prefix.
                        jarFile = new JarFile(jar);
                        Enumeration enu = jarFile.entries();
                        while (enu.hasMoreElements()) {
                            currentEntry = (ZipEntry)enu.nextElement();
                            if (currentEntry.getName().equals(name))
                                foundEntry = true;
                            if (foundEntry)
                                break;
                        }
                        if (foundEntry) {
                            int numRead;
                            InputStream tempIn = jarFile
                                    .getInputStream(currentEntry);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream(
                                    4096);
                            while ((numRead = tempIn.read(bytes)) != -1)
                                baos.write(bytes, 0, numRead);
                            try {
                                tempIn.close();
                            }
                            catch (Throwable e) {}
                            in = new ByteArrayInputStream(baos.toByteArray());
                            break;
                        }
                    }
                    catch (Throwable e) {}
                    finally {
                        try {
                            if (jarFile != null)
                                jarFile.close();
                        }
                        catch (Throwable t) {}
                    }
                }
            }
        }
        // Returns the first match, or null.
        return in;
    }

    /**
     * Returns the first lib-folder URL for name, or null.
     */
    private URL getResourceFromLibFolderAsURL(String name) {
        URL[] urls = getResourceFromLibFolderAsURL(name, false);
        if (urls != null && urls.length > 0)
            return urls[0];
        else
            return null;
    }

    /**
     * Every lib-folder archive holding name, as URLs, or null when there are none.
     */
    private URL[] getResourcesFromLibFolderAsURLs(String name) {
        return getResourceFromLibFolderAsURL(name, true);
    }

    /**
     * Builds jar: URLs for name from the WEB-INF/lib archives. Unlike the stream variant, name is
     * compared exactly as given, with no leading slash removed. Archives that fail to open or list
     * are skipped silently.
     */
    private URL[] getResourceFromLibFolderAsURL(String name, boolean getMultiple)
    {
        URL url = null;
        JarFile jarFile = null;
        if (name == null)
            return null;
        ArrayList urls = new ArrayList();
        File f = new File(libFolder);
        // With no lib folder, nothing is returned even when libEntries lists archives elsewhere.
        if (!f.exists())
            // Returns URL only if lib folder exists
            return null;
        // The two branches differ only in where the archive path comes from: libFolder plus the
        // listed name, or the vector element itself.
        if (libEntries == null) {
            // null : scan every archive in the lib folder
            String[] jars = f.list();
            boolean foundEntry = false;
            for (int i = 0; i < jars.length; i++) {
                if (!getMultiple && foundEntry)
                    break;
                url = null;
                foundEntry = false;
                // Look for jars and zips in the lib folder
                String jar = jars[i];
                int len = ".jar".length();
                if (jar.length() > len
                        && (jar.regionMatches(true, jar.length() - len, ".jar",
                                0, len) || jar.regionMatches(true, jar.length()
                                - len, ".zip", 0, len))) {
                    // Get an entry out of the file
                    String pathToJar = libFolder + File.separatorChar + jar;
                    jarFile = null;
                    ZipEntry currentEntry = null;
                    try {
                        jarFile = new JarFile(pathToJar);
                        Enumeration enu = jarFile.entries();
                        while (enu.hasMoreElements()) {
                            currentEntry = (ZipEntry)enu.nextElement();
                            if (currentEntry.getName().equals(name))
                                foundEntry = true;
                            if (foundEntry)
                                break;
                        }
                        if (foundEntry) {
                            if (name.charAt(0) == '/')
                                url = new URL("jar:file:///" + libFolder
                                        + ServletExec.FS + jar + "!" + name);
                            else
                                url = new URL("jar:file:///" + libFolder
                                        + ServletExec.FS + jar + "!/" + name);
                            urls.add(url);
                            if (!getMultiple)
                                break;
                        }
                    }
                    catch (Exception e) {}
                    finally {
                        try {
                            if (jarFile != null)
                                jarFile.close();
                        }
                        catch (Throwable t) {}
                    }
                }
            }
        }
        else {
            // reaching here: ZipFile path setup in vector .libEntries
            boolean foundEntry = false;
            for (int i = 0; i < libEntries.size(); i++) {
                if (!getMultiple && foundEntry)
                    break;
                url = null;
                foundEntry = false;
                // The vector element becomes the path inside the jar: URL without change.
                String jar = (String)libEntries.elementAt(i);
                int len = ".jar".length();
                if (jar.length() > len
                        && (jar.regionMatches(true, jar.length() - len, ".jar",
                                0, len) || jar.regionMatches(true, jar.length()
                                - len, ".zip", 0, len))) {
                    // Get an entry out of the file
                    jarFile = null;
                    ZipEntry currentEntry = null;
                    try {
                        jarFile = new JarFile(jar);
                        Enumeration enu = jarFile.entries();
                        while (enu.hasMoreElements()) {
                            currentEntry = (ZipEntry)enu.nextElement();
                            if (currentEntry.getName().equals(name))
                                foundEntry = true;
                            if (foundEntry)
                                break;
                        }
                        if (foundEntry) {
                            if (name.charAt(0) == '/')
                                url = new URL("jar:file:///" + jar + "!" + name);
                            else
                                url = new URL("jar:file:///" + jar + "!/" + name);
                            urls.add(url);
                            if (!getMultiple)
                                break;
                        }
                    }
                    catch (Exception e) {}
                    finally {
                        try {
                            if (jarFile != null)
                                jarFile.close();
                        }
                        catch (Throwable t) {}
                    }
                }
            }
        }
        // An empty result is reported as null, which callers treat as "not found here".
        if (urls.isEmpty())
            return null;
        return (URL[])urls.toArray(new URL[urls.size()]);
    }

    /**
     * Called from ClassLoader.getResources(String). It checks for resources in the following order: 
     * <ul> 
     * <li>Application's <code>classes</code> folder</li>
     * <li>Application's <code>lib</code> folder</li>
     * <li>Application's <code>external libs</code></li>
     * </ul> 
     */
    public Enumeration findResources(String name) throws IOException {
        // Get the enumerator of URL locations of a resource. Returns an empty Enumeration if no resources are found.
        Vector v = new Vector();
        // An empty enumeration is prepared first, so callers never receive null.
        Enumeration resources = v.elements();
        // A null result from getAllResources means nothing was found anywhere, and the empty
        // enumeration is returned.
        Collection urls = getAllResources(name);
        if (urls != null && !urls.isEmpty())
            resources = new Vector(urls).elements();
        return resources;
    }

    /**
     * Collects every URL for name in search order: at most one from the classes folder, then each
     * matching lib archive, then each external-library hit. Duplicates are not removed. Returns
     * null instead of an empty list.
     */
    private Collection getAllResources(String name) {
        ArrayList urls = new ArrayList();
        // Look in classes folder
        URL classesFolderURL = getResourceFromFolderAsURL(classesFolder, name);
        if (classesFolderURL != null)
            urls.add(classesFolderURL);
        // Look in lib folder
        URL[] libFolderUrls = getResourcesFromLibFolderAsURLs(name);
        if (libFolderUrls != null) {
            for (int i = 0; i < libFolderUrls.length; i++) {
                urls.add(libFolderUrls[i]);
            }
        }
        // Look in external libs (classpath)
        URL[] extLibsUrls = getResourcesFromExternalLibAsURLs(name);
        if (extLibsUrls != null) {
            for (int i = 0; i < extLibsUrls.length; i++) {
                urls.add(extLibsUrls[i]);
            }
        }
        // Null rather than an empty list, so findResources can test for both cases.
        if (urls.isEmpty())
            urls = null;
        return urls;
    }

    /**
     * Returns a file URL when folder + name exists on disk, otherwise null. The two strings are
     * joined with nothing in between, so folder must end with a separator.
     */
    private URL getResourceFromFolderAsURL(String folder, String name) {
        URL url = null;
        // Plain string joining: "/apps/shop/WEB-INF/classes/" + "a.properties" gives
        // ".../classes/a.properties".
        File f = new File(folder + name);
        if (f.exists())
            try {
                if (classesFolder.charAt(0) == '/')
                    url = new URL("file://" + folder + name); // Unix path
                else
                    url = new URL("file:///" + folder + name); // Windows path
            }
            catch (MalformedURLException e) {
                ServletExec.logException(e);
            }
        return url;
    }

    /**
     * Checks for resources in the following order:
     * <ul>
     * <li>Application's <code>classes</code> folder</li>
     * <li>Application's <code>lib</code> folder</li>
     * <li>Application's <code>external libs</code></li>
     * </ul>
     * and finally delegates to the system classloader.
     */
    public URL getResource(String name) {
        // Each source is tried in order, and the first non-null URL is returned without looking
        // further.
        URL url = getResourceFromFolderAsURL(classesFolder, name);
        if (url != null)
            return url;
        url = getResourceFromLibFolderAsURL(name);
        if (url != null)
            return url;
        // The external-library search stops at its first hit, so only one URL comes back from it.
        url = getResourceFromExternalLibAsURL(name);
        if (url != null)
            return url;
        // Getting the System Classloader
        return ClassLoader.getSystemResource(name);
    }

    /**
     * Checks for resources in the following order: 
     * <ul> <li>Application's <code>classes</code> folder</li> 
     * <li>Application's <code>lib</code> folder</li>
     * <li>Application's <code>external libs</code></li>
     * </ul> 
     * and finally delegates to the system classloader.
     */
    public InputStream getResourceAsStream(String name) {
        // Search in classes folder
        File f = new File(classesFolder + name);
        // Looked up as classesFolder + name with nothing in between, so a leading slash in name
        // gives a doubled separator.
        if (f.exists())
            try {
                // If the path is a directory, opening it throws FileNotFoundException. The empty
                // catch then lets the search continue in the lib archives.
                return new FileInputStream(f);
            }
            catch (FileNotFoundException e) {}
        // Lib-folder hits come back as in-memory copies, so the archive is already closed when
        // this stream is returned.
        InputStream in = getResourceFromLibFolderAsStream(name);
        if (in != null)
            return in;
        // Search 'external libs'
        in = getResourceFromExternalLibAsStream(name);
        // If no application source has the resource, the system class loader's stream is returned,
        // or null if it has none.
        if (in != null)
            return in;
        // Check in the system classloader
        return ClassLoader.getSystemResourceAsStream(name);
    }
}
