package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A custom ClassLoader that loads all <code>.class</code> files
 * and all <code>.jar</code> and <code>.zip</code> files for a Web
 * application.
 */
final public class ApplClassLoader extends SecureClassLoader {

  /** Size of data buffer. */
  private static final int FDATASIZE = 32 * 1024;

  /** Path of the jar index entry within a jar. */
  private static String JAR_INDEX = "META-INF/INDEX.LIST";

  /** Provides configuration information for the Application. */
  private ApplicationInfo info;
  
  /** The variable which contains the absolute path to the Application folder. */
  private String appFolder;

  /** The variable which contains the absolute path to the Application
      WEB-INF/classes folder. */
  private String classesFolder;

  /** The variable which points to the Application WEB-INF/lib folder. */
  private String libFolder;

  /** The multiple mappings to lib folder entries. */
  private String [] libEntries = null;

  /** Cache for already loaded Classes. */
  private Hashtable classCache = new Hashtable ();

  /** Cache for already resolved Classes. */
  private Hashtable resolvedCache = new Hashtable ();

  /**
   * Flag variable that indicates whether caching of resources
   * via the getResource and getResourceAsStream is enabled or disabled.  The default
   * is enabled.
   * @see #setCacheResources
   **/
  private boolean cacheResources = true;

  /** Cache for resource URLs */
  private Map urlCache = new Hashtable ();

  /** Cache for the complete URL lists found by getAllResources */
  private Map allUrlsCache = new Hashtable ();

  /** Cache for resource streams */
  private Map resourceCache = new Hashtable ();

  /** Jar index mapping packages to jars in the Application WEB-INF/lib folder. */
  private Map libFolderJarIndex = null;

  /** Jar index mapping packages to jars in external lib folders. */
  private Map externalLibJarIndex = null;

  /**
   * A listing of all jar files that have gone through the indexing routine
   * at some point.
   */
  private Set indexedJars = null;

  /**
   * The Map of packages which are forbidden to be loaded by
   * this ClassLoader.
   */
  private static HashMap forbiddenPackages = new HashMap ();

  static {
    forbiddenPackages.put ("javax.servlet", "");
    forbiddenPackages.put ("javax.servlet.jsp", "");
    forbiddenPackages.put ("javax.servlet.http", "");
    forbiddenPackages.put ("javax.servlet.jsp.resources", "");
    forbiddenPackages.put ("javax.servlet.jsp.tagext", "");
    forbiddenPackages.put ("javax.servlet.resources", "");
  }

  /**
   * Constructor that initializes the WEB-INF/classes and
   * WEB-INF/lib folders.
   *
   * @param info provides configuration information about the
   * Application.
   * @param libEntries the ordered listing of absolute paths to each
   * library JAR that should be searched in the lib folder. Can
   * be null to search all JARs in the directory. Note: applies only to
   * WEB-INF/lib folder.
   */
  public ApplClassLoader (ApplicationInfo info, Vector libEntries) {
    this.info = info;
    if (libEntries != null && !libEntries.isEmpty ()) {
      Object [] o = libEntries.toArray ();
      this.libEntries = new String [o.length];
      for (int i = 0; i < o.length; i++)
        this.libEntries [i] = (String) o [i];
    }
    appFolder = info.getLocation ();
    classesFolder = appFolder + "WEB-INF" + ServletExec.FS + "classes" +
                    ServletExec.FS;
    libFolder = appFolder + "WEB-INF" + ServletExec.FS + "lib";
  }
  
  /**
   * Add entries into the specified jarIndex for a directory and any archives
   * within that directory.
   * @param absPath The path to an archive or a directory with the archives to
   * search.
   * @param jarIndex The index in which to look up which package corresponds to
   * which jar(s).
   */
  private void updateJarIndex(String absPath, Map jarIndex) {
    if (absPath == null || jarIndex == null)
      return;
    File f = new File (absPath);
    if (!f.exists () || !f.isAbsolute ())
      return;
    String jars [] = null;
    String parentDir = null;
    if (f.isFile ()) {
      jars = new String [1];
      jars [0] = absPath;
      parentDir = f.getParent ();
    }
    else if (f.isDirectory ()) {
      // File.list() returns null on an I/O error, in which case the loop below throws a
      // NullPointerException before the jars == null check is reached.
      jars = f.list ();
      parentDir = absPath;
      for (int i = 0; i < jars.length; i++)
        jars [i] = parentDir + File.separatorChar + jars [i];
    }
    if (jars == null)
      return;

    // Access every jar looking for JAR_INDEX.
    for (int i = 0; i < jars.length; i++) {
      if (isArchive (jars [i])) {
        // Get JAR_INDEX (if it exists).
        InputStream in = getInputStreamFromJar (jars [i], JAR_INDEX);
        if (in != null) {
          // Read through the JAR_INDEX.
          BufferedReader br = null;
          try {
            br = new BufferedReader (new InputStreamReader (in));
            String line = br.readLine ();
            while (line != null) {
              // A line naming a jar is followed by the packages that
              // jar contains.
              if (isArchive (line)) {
                String jarName = line.trim ();
                // The lines following a jar header are package keys in slash form, for example
                // "com/foo/bar", and they run until the next blank line or the end of the file.
                line = br.readLine ();
                // For the jar header, loop through looking for packages and
                // associate it to the jar until you hit a blank line.
                while (line != null && !line.trim ().equals ("")) {
                  // Map the package to the path of the jar.
                  String packageName = line;
                  // Every value in jarIndex is a Vector while this method runs. The populate
                  // methods convert each Vector to a String[] once indexing finishes.
                  Vector jarsForPackage = (Vector) jarIndex.get (packageName);
                  if (jarsForPackage == null)
                    jarsForPackage = new Vector ();
                  // Jar names in the index are relative to the directory of the jar holding the
                  // index. For a jar "/w/lib/a.jar" listing "b.jar", the stored path is
                  // "/w/lib/b.jar".
                  String pathToJar = parentDir + File.separatorChar + jarName;
                  // Make sure mapping between a package and that jar isn't repeated.
                  if (!jarsForPackage.contains (pathToJar))
                    jarsForPackage.addElement (pathToJar);
                  // Now map that package to the vector containing all of the
                  // jars that have been associated to it thus far.
                  jarIndex.put (packageName, jarsForPackage);
                  line = br.readLine ();
                }
              }
              // After a header block this reads past the blank line that ended it, so the next
              // iteration starts at the following header. A line that is not an archive name
              // outside a block is skipped the same way.
              line = br.readLine ();
            }
          }
          catch (IOException e) {}
          finally {
            if (br != null)
              try { br.close (); } catch (IOException closeException) {}
            try { in.close (); } catch (IOException closeException) {}
          }
        }
      }
    }
  }

  /**
   * Populate the jar index for all the jar files in the WEB-INF/lib folder
   * (or the configured lib entries).
   * Also populate the set of indexed jars.
   */
  public void populateLibFolderJarIndex () {
    // A fresh index replaces any earlier one, but indexedJars is only ever added to, so jars
    // indexed earlier still count as indexed.
    libFolderJarIndex = new Hashtable ();
    if (libEntries == null)
      updateJarIndex (libFolder, libFolderJarIndex);
    else for (int i = 0; i < libEntries.length; i++)
      updateJarIndex (libEntries [i], libFolderJarIndex);
    if (indexedJars == null)
      indexedJars = new HashSet ();
    Set keys = libFolderJarIndex.keySet ();
    for (Iterator keysIt = keys.iterator (); keysIt.hasNext ();) {
      String packageName = (String) keysIt.next ();
      Vector jarsForPackage = (Vector) libFolderJarIndex.get (packageName);
      Object [] o = jarsForPackage.toArray ();
      String [] jarsForPackageAsArray = new String [o.length];
      for (int i = 0; i < o.length; i++) {
        jarsForPackageAsArray [i] = (String) o [i];
        indexedJars.add (o [i]);
      }
      // Replacing a key's value while iterating over keySet() is safe here because it changes no
      // key, so the iterator does not fail. Lookups in loadClass and getResource cast these values
      // to String[].
      libFolderJarIndex.put (packageName, jarsForPackageAsArray);
    }
  }

  /**
   * Populate the jar index for all the jar files following standard patterns
   * i.e. All jar files contained within external lib folders.
   * Also populate the set of indexed jars.
   */
  public void populateExternalLibJarIndex () {
    // The same key-to-array conversion as populateLibFolderJarIndex, applied to the external lib
    // folders of the application.
    externalLibJarIndex = new Hashtable ();
    for (int i = 0; i < info.externalLibs.size (); i++)
      updateJarIndex ((String) info.externalLibs.elementAt (i),
                      externalLibJarIndex);
    if (indexedJars == null)
      indexedJars = new HashSet ();
    Set keys = externalLibJarIndex.keySet ();
    for (Iterator keysIt = keys.iterator (); keysIt.hasNext ();) {
      String packageName = (String) keysIt.next ();
      Vector jarsForPackage = (Vector) externalLibJarIndex.get (packageName);
      Object [] o = jarsForPackage.toArray ();
      String [] jarsForPackageAsArray = new String [o.length];
      for (int i = 0; i < o.length; i++) {
        jarsForPackageAsArray [i] = (String) o [i];
        indexedJars.add (o [i]);
      }
      externalLibJarIndex.put (packageName, jarsForPackageAsArray);
    }
  }

  /**
   * Gets the Web application's name.
   * @return the Application's name.
   */
  public String getApplicationName () {
    return info.getName ();
  }

  /**
   * Loads the specified class file into a byte array and returns it.
   * If the file can't be loaded, a null value is returned.
   *
   * @param name the class name, including packages.
   * @param f the <code>File</code> object pointing to the class file.
   * @return a byte array that contains the bytes of the class file, and
   * null if the file can't be loaded.
   */
  private byte [] loadClassFile (String name, File f) {

    byte [] cdata = null;

    // If the class name to be loaded doesn't contain a package name,
    // check to make sure that the absolute path of the file being loaded
    // doesn't contain any package directories, as we don't want to
    // load anything in any packages.
    if (name.indexOf ('.') == -1) {
      try {
        String filepath = f.getCanonicalPath ();
        if (filepath == null) {
          Object [] args = { f };
          System.out.println (MessageFormat.format (
                 ErrorMsg.getMessage ("ERR_GET_CANON_PATH"), args));
          return null;
        }
        else {
          // If the portion of the filepath that represents the file name
          // itself doesn't match the class name being loaded, then do
          // not allow the load to proceed.

          // filepath with ".class" stripped off.
          String tempString = filepath.
                              substring (0, filepath.length () - 6);

          // This is a suffix test only, so a file named "XFoo.class" would also pass for the name
          // "Foo".
          if (!tempString.endsWith (name)) {
            return null;
          }
        }
      }
      catch (IOException e) {
        ServletExec.logException (e);
        return null;
      }
    }

    if (f.canRead ()) {

      // This code assumes that every class file size is less than 2 GB
      // (cast to int).

      if (f.length () > 0) {

        try {

          // open file for reading
          int len = (int) f.length ();
          InputStream in = new FileInputStream (f);

          // Read the class file into a byte array.
          cdata = new byte [len];
          int num = 0;
          for (int left = len; left > 0;) {
            num = in.read (cdata, len - left, left);
            // On an early end of stream the loop stops, and the tail of cdata stays zero-filled at
            // its full reported length.
            if (num == -1) {
              break;
            }
            left -= num;
          }
          in.close ();

        } catch (IOException e) {
          ServletExec.logException (e);
          cdata = null;
        }

      }
      else {

        // If the file reports a zero length, try reading it
        // using RandomAccessFile instead.

        try {
          RandomAccessFile raf = new RandomAccessFile (f, "r");
          if (raf.length () > 0) {

            // Read the file into a byte array.
            int len = (int) raf.length ();
            cdata = new byte [len];
            raf.readFully (cdata);
            raf.close ();
          }
          else {
            Object [] args = { "ApplClassLoader", f.getAbsolutePath () };
            System.out.println (MessageFormat.format (
                   ErrorMsg.getMessage ("ERR_EMPTY_FILE"), args));
          }

        } catch (IOException e) {
          ServletExec.logException (e);
          return null;
        }
      }

    }
    else {
      Object [] args = { "ApplClassLoader", name + ".class" };
      System.out.println (MessageFormat.format (
             ErrorMsg.getMessage ("ERR_READ_FAILED"), args));
    }

    return cdata;
  }

  /**
   * Loads the specified class file from a WEB-INF/classes folder.
   *
   * @param name the class name, including packages.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadClassesFolderClass (String name) {

    // Replace all instances of '.' with a file separator character.
    String pathname = name.replace ('.', ServletExec.FS.charAt (0));

    // Append the ".class" suffix
    String fullPath = classesFolder + pathname + ".class";
    
    return loadFolderClass (name, fullPath);
  }

  /**
   * Ensures that a Package object exists for the package of the class.
   */
  private void setupPackage (String name) {
    // A name without a '.' is in the default package, which needs no Package object.
    int lastDotPos = name.lastIndexOf ('.');
    if (lastDotPos != -1) {
      String packageName = name.substring (0, lastDotPos);
      Package p = getPackage (packageName);
      if (p == null) {
        // The Package is defined only if none exists yet, because definePackage throws
        // IllegalArgumentException for a package that is already defined.
        definePackage (packageName, null, null, null, null, null, null, null);
      }
    }
  }

  /**
   * Loads the specified class file from a WEB-INF/classes folder,
   * WEB-INF/lib folder, or external lib folder
   *
   * @param name the class name, including packages.
   * @param fullPath the full path including the package information
   * and the ".class" suffix.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadFolderClass (String name, String fullPath) {

    // Read the class file into the byte array.
    byte [] cdata = null;
    File f = new File (fullPath);
    if (f.exists ()) {
      cdata = loadClassFile (name, f);
    }

    try {

      Class c;

      if (cdata == null)
        return null;

      // Create a url for the class file to use as its code source.
      URL url = null;
      try {
        // Backslashes become '/' so a Windows path forms a valid file: URL for the CodeSource. If
        // the URL cannot be built, the class is still defined, only without a code source.
        url = new URL ("file:" + fullPath.replace ('\\', '/'));
      }
      catch (MalformedURLException e) {
        e.printStackTrace ();
      }

      // Define a Package object for the class.
      setupPackage (name);

      // Create a class for the class file.
      if (url != null) {
        c = defineClass (name, cdata, 0, cdata.length,
                         new CodeSource (url, (Certificate []) null));
      } else {
        c = defineClass (name, cdata, 0, cdata.length);
      }

      // place Class into cache
      classCache.put (name, c);

      return c;

    } catch (ClassFormatError e) {
      ServletExec.logException (e);
    }

    return null;
  }

  /**
   * Loads the specified class file from all the external lib folders
   * 
   * @param name the class name, including packages.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadExternalLibClass (String name) {
    return loadExternalLibClass (name, null);
  }

  /**
   * Loads the specified class file from the external lib folders.  Also it
   * attempts to load class files from all the archives contained within
   * an external lib folder.
   * @param name the class name, including packages.
   * @param extLibs the ordered listing of absolute paths to each
   * library JAR that should be searched. Can be null to search all
   * external libs of the Application.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadExternalLibClass (String name, String [] extLibs) {

    if (name == null)
      return null;

    Class c;

    // Convert package and class name to a pathname
    String pathname = name.replace ('.', '/');

    // This is true when an index exists but the caller got no indexed jars for the package. The
    // full scan then skips jars already in the index, since the index would have named them if
    // they held the package.
    boolean jarIndexingEnabledButLackedMapping =
      externalLibJarIndex != null && extLibs == null;

    Object [] oExtLibs = null;
    if (extLibs == null)
      oExtLibs = info.externalLibs.toArray ();
    else
      oExtLibs = extLibs;
    for (int j = 0; j < oExtLibs.length; j++) {

      // Entries are absolute paths to either a directory or an archive. Missing paths are skipped
      // quietly.
      String externalLib = oExtLibs [j].toString ();

      File f = new File (externalLib);

      if (f.exists ()) {

        if (f.isDirectory ()) {

          // Append a File sepator character
          if (!externalLib.endsWith (File.separator))
            externalLib += File.separator;

          // directory may also contain class files
          c = loadFolderClass (name, externalLib + pathname + ".class");
          if (c != null)
            return c;

          // Load the class from an archive.
          String [] jars = f.list ();
          for (int i = 0; jars != null && i < jars.length; i++) {
            String jar = jars [i];
            if (isArchive (jar)) {
              String jarPath = externalLib + jar;
              if (!jarIndexingEnabledButLackedMapping ||
                  !isArchiveIndexed (jarPath)) {
                c = loadArchiveClass (jarPath, pathname, name);
                if (c != null)
                  return c;
              }
            }
          }

        } else if (isArchive (externalLib)) {

          if (!jarIndexingEnabledButLackedMapping ||
              !isArchiveIndexed (externalLib)) {
            c = loadArchiveClass (externalLib, pathname, name);
            if (c != null)
              return c;
          }
        }
      }

    }

    return null;
  }

  /**
   * Loads the specified class file from the archives contained within
   * the WEB-INF/lib folder.
   * @param name the class name, including packages.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadLibFolderClass (String name) {
    return loadLibFolderClass (name, null);
  }

  /**
   * Loads the specified class file from the archives contained within
   * the WEB-INF/lib folder.
   * @param name the class name, including packages.
   * @param jars the ordered listing of absolute paths to each
   * library JAR that should be searched. Can be null to search all JARs
   * in the WEB-INF/lib directory.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadLibFolderClass (String name, String [] jars) {

    // The lib folder may not exist.
    File f = new File (libFolder);
    if (!f.exists ())
      return null;

    // Convert package and class name to a pathname
    String pathname = name.replace ('.', '/');

    // See loadExternalLibClass: with an index but no mapping for the package, jars the index
    // already covers are not opened again.
    boolean jarIndexingEnabledButLackedMapping =
      libFolderJarIndex != null && jars == null;

    // Get the list of each file in the lib directory.  Check if its
    // an archive and attempt to load the class from the archive.
    if (libEntries == null) {
      boolean needToMakePathsAbsolute = false;
      // Names from f.list() are bare file names, so they get libFolder prepended. Entries from the
      // index or libEntries are already absolute.
      if (jars == null) {
        jars = f.list ();
        needToMakePathsAbsolute = true;
      }
      for (int i = 0; i < jars.length; i++) {
        Class c;
        if (isArchive (jars [i])) {
          String jar = jars [i];
          if (needToMakePathsAbsolute) {
            jar = libFolder + File.separatorChar + jar;
          }
          if (!jarIndexingEnabledButLackedMapping || !isArchiveIndexed (jar)) {
            c = loadArchiveClass (jar, pathname, name);
            if (c != null)
              return c;
          }
        }
      }
    } else {
      if (jars == null)
        jars = libEntries;
      for (int i = 0; i < jars.length; i++) {
        Class c;
        if (isArchive (jars [i])) {
          if (!jarIndexingEnabledButLackedMapping ||
              !isArchiveIndexed (jars [i])) {
            c = loadArchiveClass (jars [i], pathname, name);
            if (c != null)
              return c;
          }
        }
      }
    }

    return null;
  }

  /**
   * Loads the specified class file from a specified archive.
   * @param archive path to the archive.
   * @param pathname the package and class name as a
   * pathname, without any suffix.
   * @param name the class name, including packages.
   * @return the resolved Class object, and null if the class can't be loaded.
   */
  private Class loadArchiveClass (String archive, String pathname,
                                  String name) {
    Class c;
    // The buffer starts at FDATASIZE (32 KB) and grows by another 32 KB each time it fills. An
    // entry of 70000 bytes ends in a 96 KB buffer with len = 70000.
    byte cdata [] = new byte [FDATASIZE];

    try {

      // Search for the class within the archive.
      File f = new File (archive);
      ZipFile zf = new ZipFile (f);
      ZipEntry zentry = zf.getEntry (pathname + ".class");
      if (zentry == null) {
        zf.close ();
        return null;
      }

      // Read the class file from the archive (wrapped in a stream).
      InputStream zis = zf.getInputStream (zentry);
      int len = 0;
      do {
        // Only the first len bytes are passed to defineClass, so the unused tail of the buffer is
        // never read.
        int bytesRead = zis.read (cdata, len, cdata.length - len);
        if (bytesRead == -1)
          break;
        len += bytesRead;
        // The buffer grows as soon as it is exactly full, so the next read always has room for at
        // least one byte. A zero-length read cannot be mistaken for the end of the stream.
        if (len == cdata.length) {
          byte temp [] = new byte [cdata.length + FDATASIZE];
          System.arraycopy (cdata, 0, temp, 0, cdata.length);
          cdata = temp;
        }
      } while (true);

      try {
        // Create a url for the archive to use as the class's code source.
        URL url = null;
        try {
          url = new URL ("file:" + archive.replace ('\\', '/'));
        }
        catch (MalformedURLException e) {
          e.printStackTrace ();
        }

        // Define a Package object for the class.
        setupPackage (name);

        // Create a class for the class file.
        if (url != null) {
          c = defineClass (name, cdata, 0, len,
                           new CodeSource (url, (Certificate []) null));
        } else {
          c = defineClass (name, cdata, 0, len);
        }

        // place Class into cache
        classCache.put (name, c);

        zis.close ();
        zf.close ();
        return c;

      } catch (ClassFormatError e) {
        ServletExec.logException (e);
        zis.close ();
        zf.close ();
      }
    }
    catch (Exception e) {
      ServletExec.logException (e);
    }
    return null;
  }

  /**
   * Returns true if the passed filename represents a JAR or ZIP file.
   */
  private static boolean isArchive (String archiveName) {
    boolean result = false;
    // The name must be longer than the 4-character suffix, so a bare ".jar" is not treated as an
    // archive. The suffix match ignores case, so "A.JAR" counts.
    final int len = 4;
    int archiveNameLen = archiveName.length ();
    if (archiveNameLen > len)
      if (archiveName.regionMatches (true, archiveNameLen - len, ".jar", 0, len) ||
          archiveName.regionMatches (true, archiveNameLen - len, ".zip", 0, len))
        result = true;
    return result;
  }

  /**
   * Checks to see whether a jar that resides in the directories being searched
   * to populate the library jar index has already gone through the indexing
   * routine.
   * @param archivePath The full pathname to the jar found.
   * @return true if the jar has been indexed, false otherwise.
   */
  private boolean isArchiveIndexed (String archivePath) {
    // Before any populate method has run, no jar counts as indexed.
    return indexedJars != null ? indexedJars.contains (archivePath) : false;
  }

  /**
   * Convert stream to a byte [].
   */
  private static byte [] convert (InputStream is) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream (FDATASIZE);
    byte [] bytes = new byte [FDATASIZE];
    try {
      int numRead = -1;
      while ((numRead = is.read (bytes)) != -1)
        baos.write (bytes, 0, numRead);
    }
    catch (Throwable t) {
      t.printStackTrace ();
    }
    finally {
      // The source stream is always closed here, so callers must not reuse it.
      try { is.close (); } catch (Throwable t) {}
    }
    return baos.toByteArray ();
  }

  /**
   * Method which is to provide the Inputstream that corresponds to the archive
   * and entry name that you provide as input.
   * @param pathToJar The path to the jar archive to search.
   * @param entryName The name of the InputStream to search for within the
   * archive.
   */
  private static InputStream getInputStreamFromJar (String pathToJar,
                                                    String entryName) {
    InputStream is = null;
    JarFile jarFile = null;
    try {
      jarFile = new JarFile (pathToJar);
      JarEntry currentEntry = jarFile.getJarEntry (entryName);
      if (currentEntry != null)
      {
        /**
         * The entry stream can't be read after the jarFile is closed,
         * so its content is copied into a byte array stream before
         * closing the jarFile.
         */
        byte [] bytes = convert (jarFile.getInputStream (currentEntry));
        is = new ByteArrayInputStream (bytes);
      }
    }
    catch (Throwable t) {
      t.printStackTrace ();
    }
    finally {
      // If the JarFile constructor failed, jarFile is null. The NullPointerException from close()
      // is swallowed with the other errors.
      try { jarFile.close (); } catch (Throwable t) {}
    }
    return is;
  }

  /**
   * Loads and resolves the specified class.
   * It loads classes in the following order:<pre>
   *
   *    1) From a "classes" folder under the Application.
   *    2) From JAR files in a WEB-INF/lib folder under the Application.
   *    3) From previously registered external lib folders
   *    4) From the server's JVM classpath.
   * </pre>
   * @param name the class name, including packages.
   * @param resolve true to resolve the class, false for
   * resolving the class later.
   * @return the loaded Class object.
   * @throws ClassNotFoundException if the class could not be loaded.
   */
  @Override
  synchronized public Class loadClass (String name, boolean resolve)
  throws ClassNotFoundException {
    // The three-argument form is used with the system loader as a fallback, so this override
    // throws instead of returning null.
    return loadClass (name, resolve, true);
  }

  /**
   * Loads and resolves the specified class.
   * @param useSystemLoader If true: load in the following order<pre>
   *                                  1) From a "classes" folder under the Application.
   *                                  2) From JAR files in a WEB-INF/lib folder under the Application.
   *                                  3) From external lib folders
   *                                  4) From the server's JVM classpath.
   *                               </pre>
   *                               If false: load in the following order<pre>
   *                                  1) From a "classes" folder under the Application.
   *                                  2) From JAR files in a WEB-INF/lib folder under the Application.
   *                                  3) From previously registered external lib folders
   *                               </pre>
   *                               If false and the class was not found, a null reference is returned.
   * @param name the class name, including packages.
   * @param resolve true to resolve the class, false for
   * resolving the class later.
   * @return the loaded Class object, or null if it could not be loaded
   * and the system loader is not used.
   * @throws ClassNotFoundException if the system loader is used and the
   * class could not be loaded.
   */
  synchronized public Class loadClass (String name, boolean resolve,
                                       boolean useSystemLoader)
  throws ClassNotFoundException {

    if (ServletExec.debugWebAppLoader)
      System.out.println (ProductInfo.PRODUCT_NAME +
                          "(DEBUG-WebAppLoader): begin loading class - " +
                          name);

    // Check the cache first.
    Class c = null;
    // The cache holds classes this loader defined and classes found through findSystemClass, so
    // each name goes through the search below at most once.
    c = (Class) classCache.get (name);
    if (c == null) {

      // Look for the class form the various classloader searchpaths
      // unless it's forbidden.

      // Find the package name within the specified class name.
      int index = name.lastIndexOf ('.');

      boolean allowLoad = true;

      String packageName = null;

      // An index > 0 means a leading '.' does not count as a package separator.
      if (index > 0) {
        packageName = name.substring (0, index);
        // "java." packages and the servlet API packages are never defined here. They always come
        // from the system loader, so there is only one copy of the servlet API classes.
        if (packageName.startsWith ("java.") ||
            forbiddenPackages.containsKey (packageName)) {
          allowLoad = false;
        }
      }
      // The search order is the classes folder, then the lib jars, then the external libs. The
      // first match wins, so the application's own copy shadows the others.
      if (allowLoad) {

        c = loadClassesFolderClass (name);
        if (c == null) {

          // When the lib folder jar index is populated, use it to
          // narrow the jars searched.
          if (libFolderJarIndex == null) {
            c = loadLibFolderClass (name);
          } else {
            String key = null;
            if (packageName == null) {
              // A class in the default package is keyed by its file name, such as "Foo.class". A
              // package is keyed in slash form, such as "com/foo".
              key = name + ".class";
            } else {
              key = packageName.replace ('.', '/');
            }
            String [] jars = (String []) libFolderJarIndex.get (key);
            boolean hasIndexedMapping = jars != null;
            // With jars == null the call below searches only the jars the index does not already
            // cover.
            c = loadLibFolderClass (name, jars);

            // If no class could be found, check whether jar index accurately
            // reflected the libFolder listing.  If there were problem mappings,
            // revert back to searching all possible locations for the class.
            if (hasIndexedMapping && c == null)
              c = loadLibFolderClass (name);
          }

          if (c == null) {

            // When the external lib jar index is populated, use it to
            // narrow the jars searched.
            if (externalLibJarIndex == null) {
              c = loadExternalLibClass (name);
            } else {
              String key = null;
              if (packageName == null) {
                key = name + ".class";
              } else {
                key = packageName.replace ('.', '/');
              }
              String [] jars = (String []) externalLibJarIndex.get (key);
              boolean hasIndexedMapping = jars != null;
              c = loadExternalLibClass (name, jars);

              // If no class could be found, check whether jar index accurately
              // reflected the externalLibFolder listing.  If there were problem mappings,
              // revert back to searching all possible locations for the class.
              if (hasIndexedMapping && c == null)
                c = loadExternalLibClass (name);
            }
            if (c != null && ServletExec.debugWebAppLoader) {
              System.out.println (ProductInfo.PRODUCT_NAME +
                                  "(DEBUG-WebAppLoader): loaded class from external lib folder - " +
                                  name);
            }

          } else if (ServletExec.debugWebAppLoader) {
            System.out.println (ProductInfo.PRODUCT_NAME +
                                "(DEBUG-WebAppLoader): loaded class from lib folder - " +
                                name);
          }

        } else if (ServletExec.debugWebAppLoader) {
          System.out.println (ProductInfo.PRODUCT_NAME +
                              "(DEBUG-WebAppLoader): loaded class from classes folder - " +
                              name);
        }
      }

      // A forbidden or missing class falls through to the system loader only when useSystemLoader
      // is true. Otherwise null is returned.
      if (c == null && useSystemLoader) {
        // Call the system class loader to load the class from
        // the server's classpath.
         try {
          c = findSystemClass (name);
          if (c == null)
            throw new ClassNotFoundException (name + ", App folder=" + appFolder);
          if (ServletExec.debugWebAppLoader)
            System.out.println (ProductInfo.PRODUCT_NAME +
                                "(DEBUG-WebAppLoader): loaded class using system classloader - " +
                                name);
          classCache.put (name, c);
        }
        catch (ClassNotFoundException e) {
          // Want to use our own ClassNotFoundException so we can
          // include the appFolder in the message for debugging.
          throw new ClassNotFoundException (name + ", App folder=" +
                                            appFolder);
        }
        catch (Exception ex) {
          // Class could not be loaded; wrap the failure in our own
          // ClassNotFoundException.
          throw new ClassNotFoundException (name + ", " + ex.toString () +
                                            ", App folder=" + appFolder);
        }
      }
    } else if (ServletExec.debugWebAppLoader) {
      System.out.println (ProductInfo.PRODUCT_NAME +
                          "(DEBUG-WebAppLoader): loaded class from classloader cache - " +
                          name);
    }

    if (c != null) {

      // resolve classes caches
      if (resolve && !resolvedCache.containsKey (name)) {
        if (ServletExec.debugWebAppLoader)
          System.out.println (ProductInfo.PRODUCT_NAME + "(DEBUG-WebAppLoader): begin resolving class - " + name);
        resolveClass (c);
        resolvedCache.put (name, "true");
        if (ServletExec.debugWebAppLoader)
          System.out.println (ProductInfo.PRODUCT_NAME + "(DEBUG-WebAppLoader): end resolving class - " + name);
      }

      if (ServletExec.debugWebAppLoader)
        System.out.println (ProductInfo.PRODUCT_NAME + "(DEBUG-WebAppLoader): end loading class - " + name);

    } else if (ServletExec.debugWebAppLoader) {

      System.out.println (ProductInfo.PRODUCT_NAME +
                          "(DEBUG-WebAppLoader): custom classloader was unable to load class - " +
                          name + ". Returning null.");
    }

    return c;
  }

  /**
   * Returns a URL to a specified resource that is found in
   * any of the external lib folders.
   *
   * @param name the resource name.
   * @return a URL for to the resource, and null if the resource can't be loaded.
   */
  private URL getResourceFromExternalLibAsURL (String name) {
    URL [] urls = getResourceFromExternalLibAsURL (name, false);
    return urls != null && urls.length > 0 ? urls [0] : null;
  }

  /**
   * Returns an array of URL for to the resource that is found in
   * any of the external lib folders.
   *
   * @param name the resource name.
   * @return an array of URL for to the resource, and null if the resource can't be loaded.
   */
  private URL [] getResourcesFromExternalLibAsURLs (String name) {
    return getResourceFromExternalLibAsURL (name, true);
  }

  /**
   * Returns an array of URL for to the resource that is found in
   * any of the external lib folders.
   *
   * @param name the resource name.
   * @param getMultiple true to get all the corresponding classes to the name
   * provided; false to just get the first found.
   * @return an array of URL for to the resource, and null if the resource can't be loaded.
   */
  private URL [] getResourceFromExternalLibAsURL (String name,
                                                  boolean getMultiple) {
    if (name == null)
      return null;

    boolean foundEntry = false;
    ArrayList urls = new ArrayList ();
    // When getMultiple is false, the loop ends after the first hit across all libs.
    for (int x = 0; x < info.externalLibs.size () && (getMultiple || !foundEntry); x++) {
      String externalLib = (String) info.externalLibs.elementAt (x);
      File f = new File (externalLib);

      if (f.exists ()) {
        if (f.isDirectory ()) {
          URL folderURL = null;
          // The path checks accept both separator styles, because externalLibs may hold either
          // one.
          if (!externalLib.endsWith ("/") && !externalLib.endsWith ("\\"))
            folderURL = getResourceFromFolderAsURL (externalLib + File.separatorChar, name);
          else
            folderURL = getResourceFromFolderAsURL (externalLib, name);
          if (folderURL != null) {
            urls.add (folderURL);
            // A loose file in the directory ends the search before that directory's archives, but
            // only in single-result mode.
            if (!getMultiple)
              break;
          }
          String [] jars = f.list ();
          for (int i = 0; jars != null && i < jars.length && (getMultiple || !foundEntry); i++) {
            URL url = null;
            String jar = jars [i];
            if (isArchive (jar)) {
              String pathToJar = null;
              JarFile jarFile = null;
              if (!externalLib.endsWith ("/") && !externalLib.endsWith ("\\"))
                pathToJar = externalLib + File.separatorChar + jar;
              else
                pathToJar = externalLib + jar;
              try {
                jarFile = new JarFile (pathToJar);
                // foundEntry is overwritten by each jar, so a miss in a later jar does not stop
                // the search when getMultiple is false.
                foundEntry = jarFile.getEntry (name) != null;
                if (foundEntry) {
                  // A leading '/' already in the name supplies the separator after "!", so it is
                  // not doubled.
                  if (name.charAt (0) == '/') {
                    if (!externalLib.endsWith ("/") &&
                        !externalLib.endsWith ("\\"))
                      url = new URL ("jar:file:///" + externalLib + ServletExec.FS +
                                     jar + "!" + name);
                    else
                      url = new URL ("jar:file:///" + externalLib + jar + "!" +
                                     name);
                  } else {
                    if (!externalLib.endsWith ("/") &&
                        !externalLib.endsWith ("\\"))
                      url = new URL ("jar:file:///" + externalLib + ServletExec.FS +
                                     jar + "!/" + name);
                    else
                      url = new URL ("jar:file:///" + externalLib + jar + "!/" +
                                     name);
                  }
                  urls.add (url);
                  if (!getMultiple)
                    break;
                }
              }
              catch (Exception e) {}
              finally {
                try { jarFile.close (); } catch (Throwable t) {}
              }
            }
          }
        } else {
          JarFile jarFile = null;
          try {
            jarFile = new JarFile (externalLib);
            foundEntry = jarFile.getEntry (name) != null;
            if (foundEntry) {
              URL url = null;
              if (name.charAt(0) == '/')
                url = new URL ("jar:file:///" + externalLib + "!" + name);
              else
                url = new URL ("jar:file:///" + externalLib + "!/" + name);
              urls.add (url);
              if (!getMultiple)
                break;
            }
          }
          catch (Exception e) {}
          finally {
            try { jarFile.close (); } catch (Throwable t) {}
          }
        }
      }
    }
    // An empty result is reported as null, not as an empty array.
    return urls.isEmpty () ? null : (URL []) urls.toArray (new URL [urls.size ()]);
  }

  /**
   * Returns a specified resource that is found in any of the
   * external lib folders.
   *
   * @param name the resource name.
   * @return a InputStream to the resource, and null if the resource can't be loaded.
   */
  private InputStream getResourceFromExternalLibAsStream (String name) {
    return getResourceFromExternalLibAsStream (name, null);
  }

  /**
   * Returns a specified resource that is found in any of the
   * external lib folders.
   *
   * @param name the resource name.
   * @param extLibs the ordered listing of absolute paths to each
   * JAR that should be searched. Can be null to search all JARs in the
   * referenced external lib folders.
   * @return a InputStream to the resource, and null if the resource can't be loaded.
   */
  private InputStream getResourceFromExternalLibAsStream (String name, String [] extLibs) {

    if (name == null)
      return null;

    boolean foundEntry = false;
    InputStream in = null;

    boolean jarIndexingEnabledButLackedMapping =
      externalLibJarIndex != null && extLibs == null;

    Object [] oExtLibs = null;
    if (extLibs == null)
      oExtLibs = info.externalLibs.toArray ();
    else
      oExtLibs = extLibs;
    // The search stops at the first hit. Loose files in a directory take priority over that
    // directory's archives.
    for (int j = 0; j < oExtLibs.length && !foundEntry; j++) {

      String externalLib = oExtLibs [j].toString ();

      File f = new File (externalLib);

      if (f.exists ()) {
        if (f.isDirectory ()) {

          if (!externalLib.endsWith (File.separator))
            externalLib += File.separatorChar;
          File resourceFile = new File (externalLib + name);
          if (resourceFile.exists ()) {
            try {
              return new FileInputStream (resourceFile);
            }
            catch (FileNotFoundException e) {}
          }
          String [] jars = f.list ();
          for (int i = 0; i < jars.length; i++) {
            if (isArchive (jars [i])) {
              String pathToJar = null;
              JarFile jarFile = null;
              pathToJar = externalLib + jars [i];
              if (!jarIndexingEnabledButLackedMapping ||
                  !isArchiveIndexed (pathToJar)) {
                in = getInputStreamFromJar (pathToJar, name);
                if (in != null) {
                  // When a jar that was not indexed supplies the resource, its path is recorded
                  // under the package key, so later lookups go straight to it. Keys that already
                  // have an entry are left as they are.
                  if (externalLibJarIndex != null) {
                    String packageName = convertResourceNameToJarIndexKey (name);
                    if (!externalLibJarIndex.containsKey (packageName)) {
                      String [] jarWhereResourceWasFound = {pathToJar};
                      // Only the put is synchronized. The containsKey check above is not, so two
                      // threads could each record a jar for the same key, and the last put wins.
                      synchronized (externalLibJarIndex) {
                        externalLibJarIndex.put (packageName, jarWhereResourceWasFound);
                      }
                    }
                  }
                  foundEntry = true;
                  break;
                }
              }
            }
          }
        } else
          if (isArchive (externalLib)) {
            if (!jarIndexingEnabledButLackedMapping ||
                !isArchiveIndexed (externalLib)) {
              in = getInputStreamFromJar (externalLib, name);
              if (in != null) {
                if (externalLibJarIndex != null) {
                  String packageName = convertResourceNameToJarIndexKey (name);
                  if (!externalLibJarIndex.containsKey (packageName)) {
                    String [] jarWhereResourceWasFound = {externalLib};
                    synchronized (externalLibJarIndex) {
                      externalLibJarIndex.put (packageName, jarWhereResourceWasFound);
                    }
                  }
                }
                foundEntry = true;
                break;
              }
            }
          }
      }
    }
    return in;
  }
  
  /**
   * Converts a resource name to the key used for entries in the jar index:
   * the part of the name before its last '/', or the whole name if it has
   * no '/'.
   * @param name is the resource name.
   * @return the package name: canonical representation with slashes used.
   */
  private static String convertResourceNameToJarIndexKey (String name) {
    // For example, "com/foo/x.properties" gives "com/foo", and "x.properties" gives itself.
    String packageName = null;
    int slashIndex = name.lastIndexOf ('/');
    if (slashIndex == -1) {
      packageName = name;
    } else {
      packageName = name.substring (0, slashIndex);
    }
    return packageName;
  }

  /**
   * Update the index with the resource name provided such that the index
   * reflects that the resource can be found within the jarName provided.
   * @param jarName is the name of the jar to associate to the package
   * of the resource.
   * @param resourceName is the name of the resource.
   */
  private void updateIndexForResource (String jarName, String resourceName) {
    if (libFolderJarIndex != null) {
      String packageName = convertResourceNameToJarIndexKey (resourceName);
      String [] jars = {jarName};
      String [] jarsAlreadyMappedToThisPackageName =
        (String []) libFolderJarIndex.get (packageName);
      // Existing mappings are kept, and jarName is appended only if it is not already there, so
      // the array holds no duplicates.
      if (jarsAlreadyMappedToThisPackageName != null &&
          jarsAlreadyMappedToThisPackageName.length > 0) {
        Collection col = new ArrayList ();
        boolean isJarAlreadyMapped = false;
        for (int i = 0; i < jarsAlreadyMappedToThisPackageName.length; i++) {
          col.add (jarsAlreadyMappedToThisPackageName [i]);
          if (jarName.equals (jarsAlreadyMappedToThisPackageName [i]))
            isJarAlreadyMapped = true;
        }
        if (!isJarAlreadyMapped)
          col.add (jarName);
        jars = (String []) col.toArray (new String [0]);
      }
      libFolderJarIndex.put (packageName, jars);
    }
  }

  /**
   * Returns a specified resource that is found in the
   * WEB-INF/lib folder.
   *
   * @param name the resource name.
   * @return a InputStream to the resource, and null if the resource can't be loaded.
   */
  private InputStream getResourceFromLibFolderAsStream (String name) {
    return getResourceFromLibFolderAsStream (name, null);
  }

  /**
   * Returns a specified resource that is found in the
   * WEB-INF/lib folder.
   *
   * @param name the resource name.
   * @param jars the ordered listing of absolute paths to each
   * JAR that should be searched. Can be null to search all JARs in the
   * WEB-INF/lib folder.
   * @return a InputStream to the resource, and null if the resource can't be loaded.
   */
  private InputStream getResourceFromLibFolderAsStream (String name, String [] jars) {

    if (name == null)
      return null;

    File f = new File (libFolder);
    if (!f.exists ()) {
      return null;
    }

    InputStream in = null;

    boolean jarIndexingEnabledButLackedMapping =
      libFolderJarIndex != null && jars == null;

    // Get the list of each file in the lib directory.  Check if its
    // an archive and attempt to get the input stream associated to
    // the resource.
    if (libEntries == null) {
      boolean needToMakePathsAbsolute = false;
      if (jars == null) {
        jars = f.list ();
        needToMakePathsAbsolute = true;
      }
      for (int i = 0; i < jars.length; i++) {
        if (isArchive (jars [i])) {
          String jar = jars [i];
          if (needToMakePathsAbsolute) {
            jar = libFolder + File.separatorChar + jar;
          }
          if (!jarIndexingEnabledButLackedMapping ||
              !isArchiveIndexed (jar)) {
            in = getInputStreamFromJar (jar, name);
            if (in != null) {
              // The index is updated only when the search was a full scan without a mapping,
              // because that is when the index lacked this jar for the package.
              if (jarIndexingEnabledButLackedMapping) {
                	updateIndexForResource (jar, name);
              }
              return in;
            }
          }
        }
      }
    } else {
      if (jars == null)
        jars = libEntries;
      for (int i = 0; i < jars.length; i++) {
        if (isArchive (jars [i])) {
          if (!jarIndexingEnabledButLackedMapping ||
              !isArchiveIndexed (jars [i])) {
            in = getInputStreamFromJar (jars [i], name);
            if (in != null) {
              if (jarIndexingEnabledButLackedMapping)
                updateIndexForResource (jars [i], name);
              return in;
            }
          }
        }
      }
    }

    return in;
  }

  /**
   * Returns a URL to a specified resource that is found in the
   * WEB-INF/lib folder.
   *
   * @param name the resource name.
   * @return a URL for to the resource, and null if the resource can't be loaded.
   */
  private URL getResourceFromLibFolderAsURL (String name) {
    URL [] urls = getResourceFromLibFolderAsURL (name, false);
    return urls != null && urls.length > 0 ? urls [0] : null;
  }

  /**
   * Returns an array of URL for to the resource that is found in
   * the jar files of the webapp's WEB-INF/lib directory.
   *
   * @param name the resource name.
   * @param getMultiple true to get all the URLs; false to just get the first found.
   * @return an array of URL for to the resource, and null if the resource can't be loaded.
   */
  private URL [] getResourceFromLibFolderAsURL (String name,
                                                boolean getMultiple) {
    return getResourceFromLibFolderAsURL (name, getMultiple, null);
  }

  /**
   * Returns a URL to the resource that is found in the
   * WEB-INF/lib folder.
   *
   * @param name the resource name.
   * @param jars the ordered listing of absolute paths to each
   * JAR that should be searched. Can be null to search all JARs in the
   * WEB-INF/lib folder.
   * @return a URL to the resource, and null if the resource can't be loaded.
   */
  private URL getResourceFromLibFolderAsURL (String name, String [] jars) {
    URL [] urls = getResourceFromLibFolderAsURL (name, false, jars);
    return urls != null && urls.length > 0 ? urls [0] : null;
  }

  /**
   * Returns an array of all URLs for to the resource that is found in
   * the jar files of the webapp's WEB-INF/lib directory.
   *
   * @param name the resource name.
   * @return an array of URL for to the resource, and null if the resource can't be loaded.
   */
  private URL [] getResourcesFromLibFolderAsURLs (String name) {
    return getResourceFromLibFolderAsURL (name, true);
  }

  /**
   * Returns all URLs that correspond to the resource and that is found in
   * the WEB-INF/lib folder.
   * @param name the resource name.
   * @param getMultiple true to get all the corresponding classes to the name
   * provided; false to just get the first found.
   * @param jars the ordered listing of absolute paths to each
   * JAR that should be searched. Can be null to search all JARs in the
   * WEB-INF/lib folder.
   * @return an array of URL for to the resource, and null if the resource can't be loaded.
   */
  private URL [] getResourceFromLibFolderAsURL (String name,
                                                boolean getMultiple,
                                                String [] jars) {

    if (name == null)
      return null;

    ArrayList urls = new ArrayList ();
    ArrayList jarsWhereResourceFound = new ArrayList ();

    File f = new File (libFolder);
    if (!f.exists ()) {
      return null;
    }

    boolean foundEntry = false;

    boolean jarIndexingEnabledButLackedMapping =
      libFolderJarIndex != null && jars == null;

    // Get the list of each file in the lib directory.  Check if its
    // an archive and attempt to get the url to the resource in the
    // archive.
    if (libEntries == null) {
      boolean needToMakePathsAbsolute = false;
      if (jars == null) {
        jars = f.list ();
        needToMakePathsAbsolute = true;
      }
      for (int i = 0; i < jars.length && (getMultiple || !foundEntry); i++) {
        URL url = null;
        if (isArchive (jars [i])) {
          String jar = jars [i];
          if (needToMakePathsAbsolute) {
            jar = libFolder + File.separatorChar + jar;
          }
          if (!jarIndexingEnabledButLackedMapping ||
              !isArchiveIndexed (jar)) {
            JarFile jarFile = null;
            try {
              jarFile = new JarFile (jar);
              foundEntry = jarFile.getEntry (name) != null;
              if (foundEntry) {
                if (name.charAt (0) == '/') {
                  url = new URL ("jar:file:///" + jar + "!" + name);
                } else {
                  url = new URL ("jar:file:///" + jar + "!/" + name);
                }
                urls.add (url);
                if (jarIndexingEnabledButLackedMapping)
                  jarsWhereResourceFound.add (jar);
                if (!getMultiple)
                  break;
              }
            }
            catch (Exception e) {}
            finally {
              try { jarFile.close (); } catch (Throwable t) {}
            }
          }
        }
      }
    } else {
      if (jars == null)
        jars = libEntries;
      for (int i = 0; i < jars.length && (getMultiple || !foundEntry); i++) {
        URL url = null;
        if (isArchive (jars [i])) {
          if (!jarIndexingEnabledButLackedMapping ||
              !isArchiveIndexed (jars [i])) {
            JarFile jarFile = null;
            try {
              jarFile = new JarFile (jars [i]);
              foundEntry = jarFile.getEntry (name) != null;
              if (foundEntry) {
                if (name.charAt (0) == '/') {
                  url = new URL ("jar:file:///" + jars [i] + "!" + name);
                } else {
                  url = new URL ("jar:file:///" + jars [i] + "!/" + name);
                }
                urls.add (url);
                if (jarIndexingEnabledButLackedMapping)
                  jarsWhereResourceFound.add (jars [i]);
                if (!getMultiple)
                  break;
              }
            }
            catch (Exception e) {}
            finally {
              try { jarFile.close (); } catch (Throwable t) {}
            }
          }
        }
      }
    }

    if (urls.isEmpty ()) {
      return null;
    }

    // The index is updated only after the whole scan, for each jar found. The update is skipped
    // when nothing matched, because the method returns early.
    if (jarIndexingEnabledButLackedMapping) {
      for (int i = 0; i < jarsWhereResourceFound.size (); i++)
        updateIndexForResource ((String) jarsWhereResourceFound.get (i), name);
    }

    return (URL []) urls.toArray (new URL [urls.size ()]);
  }

  /**
   * Method that gets all the URLs to a specified resource from the
   * classes folder, the lib folder and the external libraries.
   *
   * @param name the resource name.
   * @return an Enumeration of URLs for the resource (Objects are cast to
   * type URL)
   */
  @Override
  public Enumeration findResources (String name) throws IOException {
    Vector v = new Vector ();
    Enumeration resources = v.elements ();
    Collection urls = getAllResources (name);
    // An empty Enumeration is returned instead of null when nothing is found.
    if (urls != null && !urls.isEmpty ()) {
      resources = new Vector (urls).elements ();
    }
    return resources;
  }

  /**
   * Method that gets all the URLs (as a Collection) to a specified resource
   * from the classes folder, the lib folder and the external libraries.
   *
   * @param name the resource name.
   * @return a Collection of URLs for the resource, or null if none was found.
   */
  private Collection getAllResources (String name) {
    ArrayList urls = new ArrayList ();
    URL [] cachedURLs = null;
    // When a cached list exists it is returned as is, so a resource added later under another root
    // is not found until the cache changes.
    if (cacheResources) {
      cachedURLs = (URL []) allUrlsCache.get (name);
    }
    if (cachedURLs == null) {
      URL classesFolderURL = getResourceFromFolderAsURL (classesFolder, name);
      if (classesFolderURL != null)
        urls.add (classesFolderURL);

      URL [] libFolderUrls = getResourcesFromLibFolderAsURLs (name);
      if (libFolderUrls != null) {
        for (int i = 0; i < libFolderUrls.length; i++) {
          urls.add (libFolderUrls [i]);
        }
      }

      URL [] extLibsUrls = getResourcesFromExternalLibAsURLs (name);
      if (extLibsUrls != null) {
        for (int i = 0; i < extLibsUrls.length; i++) {
          urls.add (extLibsUrls [i]);
        }
      }

      // An empty result is never cached, so a missing resource is searched for again on each call.
      if (cacheResources && !urls.isEmpty ()) {
        setCachedURL (name, (URL []) urls.toArray (new URL [0]));
        allUrlsCache.put (name, urls.toArray (new URL [0]));
      }
    } else {
      for (int i = 0; i < cachedURLs.length; i++) {
        urls.add (cachedURLs [i]);
      }
    }
    if (urls.isEmpty ())
      urls = null;
    return urls;
  }

  /**
   * Method that gets the URL to a resource from a folder.
   */
  private URL getResourceFromFolderAsURL (String folder, String name) {
    URL url = null;
    File f = new File (folder + name);
    if (f.exists ()) {
      try {
        if (folder.charAt(0) == '/')
          url = new URL ("file://" + folder + name);
        else
          url = new URL ("file:///" + folder + name);
      } catch (MalformedURLException e) {
        ServletExec.logException (e);
      }
    }
    return url;
  }

  /**
   * Setter flag method that indicates whether caching of resources
   * via the getResource and getResourceAsStream is enabled or disabled.
   * @param b If true, resources will be cached: otherwise, false if the
   * files on the filesystem will always be accessed.
   * @see #cacheResources
   **/
  public void setCacheResources (boolean b) {
    cacheResources = b;
  }

  /**
   * Cache the URL or merge the URL into the cache if it already exists.
   * @param name The resource name or path upon which to key each entry
   * in the cache.
   * @param urls The URLs to be cached.
   */
  private void setCachedURL (String name, URL [] urls) {
    if (name != null && urls != null) {
      Collection col = new ArrayList ();
      // URLs are stored as external-form strings and merged with any existing entries, keeping the
      // first-found order and dropping duplicates.
      String [] externalForms = (String []) urlCache.get (name);
      if (externalForms != null)
        for (int i = 0; i < externalForms.length; i++)
          col.add (externalForms [i]);
      for (int i = 0; i < urls.length; i++) {
        String s = urls [i].toExternalForm ();
        if (!col.contains (s)) {
          col.add (s);
        }
      }
      externalForms = (String []) col.toArray (new String [0]);
      urlCache.put (name, externalForms);
    }
  }

  /**
   * Provide the cached URL for the given resource name.
   * @param name The resource name or path to the resource.
   * @return The first cached URL, or null if none is cached.
   */
  private URL getCachedURL (String name) {
    URL url = null;
    String [] externalForms = (String []) urlCache.get (name);
    if (externalForms != null && externalForms.length > 0) {
      try {
        // Only the first cached form is used, which is the earliest cached URL for the name.
        url = new URL (externalForms [0]);
      }
      catch (MalformedURLException e) {
        ServletExec.logException (e);
      }
    }
    return url;
  }

  /**
   * Provide an array of cached URLs for the given resource name.
   * @param name The resource name or path to the resource.
   * @return The cached URLs, or null if none are cached.
   */
  private URL [] getCachedURLs (String name) {
    Collection urls = new ArrayList ();
    String [] externalForms = (String []) urlCache.get (name);
    if (externalForms != null) {
      for (int i = 0; i < externalForms.length; i++) {
        try {
          urls.add (new URL (externalForms [i]));
        }
        catch (MalformedURLException e) {
          ServletExec.logException (e);
        }
      }
    }
    if (!urls.isEmpty ()) {
      return (URL []) urls.toArray (new URL [0]);
    } else {
      return null;
    }
  }

  /**
   * Method that gets the URL to a resource; same as getResource.
   */
  @Override
  public URL findResource (String name) {
    return getResource (name);
  }

  /**
   * Method that gets the URL to a resource, including the
   * external libraries and the system resources.
   *
   * @param name the resource name.
   * @return the URL for the Resource, or null if it couldn't be found.
   */
  @Override
  public URL getResource (String name) {

    URL url = null;

    // A URL cached by getAllResources also serves here, so its first entry, from the classes
    // folder if one was found, is returned.
    if (cacheResources)
      url = getCachedURL (name);
    if (url != null)
      return url;

    url = getResourceFromFolderAsURL (classesFolder, name);

    if (url == null) {

      // When the lib folder jar index is populated, use it to
      // narrow the jars searched.
      if (libFolderJarIndex == null) {
        url = getResourceFromLibFolderAsURL (name);
      } else {
        String packageName = convertResourceNameToJarIndexKey (name);
        String [] jars = (String []) libFolderJarIndex.get (packageName);
        boolean hasIndexedMapping = jars != null;
        url = getResourceFromLibFolderAsURL (name, jars);
        if (hasIndexedMapping && url == null)
          url = getResourceFromLibFolderAsURL (name);
      }

      if (url == null) {
        url = getResourceFromExternalLibAsURL (name);
      }

      if (url == null) {
        url = ClassLoader.getSystemResource (name);
      }

    }
    // Only a successful lookup is cached, so misses are searched for again each time.
    if (cacheResources && url != null) {
      URL [] urls = {url};
      setCachedURL (name, urls);
    }

    return url;
  }

  /**
   * Returns an InputStream over the cached content of the resource
   * specified by <code>name</code>, or null if it isn't cached.
   */
  private InputStream getCachedResourceStream (String name) {
    InputStream is = null;
    byte [] cachedStream = (byte []) resourceCache.get (name);
    if (cachedStream != null)
      is = new ByteArrayInputStream (cachedStream);
    return is;
  }

  /**
   * Cache the InputStream into a byte [] upon which we can re-read the stream
   * repeatedly.
   * @param name The resource name that maps to the stream supplied.
   * @param is The stream to be cached.
   */
  private void setCachedResourceStream (String name, InputStream is) {
    // convert() reads the stream to its end and closes it, so the caller must use the cached copy
    // and not the original stream.
    resourceCache.put (name, convert (is));
  }

  /**
   * Returns an InputStream containing the content of the resource
   * specified by <code>name</code>.
   */
  @Override
  public InputStream getResourceAsStream (String name) {

    InputStream in = null;

    if (cacheResources)
      in  = getCachedResourceStream (name);

    if (in != null)
      return in;

    // Look in the various locations one-by-one.
    File f = new File (classesFolder + name);
    // The classes folder is searched with the name exactly as given, while the jar searches below
    // strip a leading '/'. A jar entry name never starts with '/'.
    if (f.exists ()) {
      try {
        in = new FileInputStream(f);
      } catch (FileNotFoundException e) {}
    }

    if (in == null) {
        // Look in the WEB-INF/lib folder, without a leading slash
        // in the entry name.
        if (name.length() > 1 && name.startsWith("/")) {
          // The length check keeps a name of just "/" as it is, instead of turning it into an
          // empty string.
          name = name.substring(1);
        }
        if (libFolderJarIndex == null)
          in = getResourceFromLibFolderAsStream (name);
        else {
          String packageName = convertResourceNameToJarIndexKey (name);
          String [] jars = (String []) libFolderJarIndex.get (packageName);
          boolean hasIndexedMapping = jars != null;
          in = getResourceFromLibFolderAsStream (name, jars);
          if (hasIndexedMapping && in == null)
            in = getResourceFromLibFolderAsStream (name, null);
        }
    }

    if (in == null) {
      // Look in externally registered folder/archives
      if (externalLibJarIndex == null)
        in = getResourceFromExternalLibAsStream (name);
      else {
        String packageName = convertResourceNameToJarIndexKey (name);
        String [] jars = (String []) externalLibJarIndex.get (packageName);
        boolean hasIndexedMapping = jars != null;
        in = getResourceFromExternalLibAsStream (name, jars);
        if (hasIndexedMapping && in == null)
          in = getResourceFromExternalLibAsStream (name, null);
      }
    }

    // Call the system class loader to load the resource from
    // the current classpath.
    if (in == null) {
      in = ClassLoader.getSystemResourceAsStream (name);
    }

    // Cache the stream in case it cannot be re-read.
    if (cacheResources && in != null) {
      // Every stream found is read fully into memory and cached, and the caller gets a fresh
      // ByteArrayInputStream each time.
      setCachedResourceStream (name, in);
      in = getCachedResourceStream (name);
    }

    return in;
  }
}
