/*
 * Loads classes and resources for the server from an installation folder's classes directory, the
 * archives in its lib folder and a list of external libraries, and asks the parent loader only
 * after those miss. The constructor reads the com.seldabex.installationHome property: when it is
 * set, the classes, lib and lib/ext folders become the search path, and otherwise the archives on
 * java.class.path become the external libraries. Package-to-jar maps built from each archive's
 * META-INF/INDEX.LIST let loadClass, getResource and getResourceAsStream try the indexed jars
 * first and scan the rest only on a miss. Defined classes, resolution flags, resource URLs and
 * resource bytes are kept in per-instance hashtables, so a repeated request for the same name
 * skips the file system.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;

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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class GlobalClassLoader extends SecureClassLoader {

  private static final boolean isGlobal = true;
  /**
   * Initial size and growth step, in bytes, of the read buffers in convert2 and convert; a
   * 40000-byte class makes convert2 grow its buffer once, from 32768 to 65536, before trimming it
   * to 40000.
   */
  private static final int FDATASIZE = 32768;
  /**
   * Entry read from every archive by updateJarIndex; its sections start with an archive name, list
   * one package path per line and end at a blank line.
   */
  private static String JAR_INDEX = "META-INF/INDEX.LIST";
  /**
   * Static, so the parent passed to the most recently constructed instance is the one that every
   * instance falls back to in loadClass and getResource.
   */
  private static ClassLoader parentClassLoader = null;
  /**
   * Set only by setAppFolder and always ending with a separator; while it is null, loadClass,
   * getResource, getAllResources and getResourceAsStream search the external libraries only.
   */
  private String appFolder = null;
  /**
   * Holds the app folder plus "classes" and a trailing separator, so a class path such as
   * com/a/B.class can be appended directly.
   */
  private String classesFolder = null;
  /**
   * Ends with a separator after setLibFolder, which lets bare names from a folder listing be made
   * absolute by plain concatenation.
   */
  private String libFolder = null;
  /**
   * Absolute archive paths found in the lib folder; init joins them into the published class path.
   */
  private String[] libFolderArchives = null;
  /**
   * Archives of lib/ext; setAppFolder also appends them to externalLibs, so they are searched as
   * external libraries.
   */
  private String[] extensionsFolderArchives = null;
  /**
   * When non-null, these paths replace a listing of libFolder as the jars searched and indexed for
   * the lib folder.
   */
  private String[] libEntries = null;
  /**
   * Class name to defined Class, filled on every successful define and on the parent fallback, and
   * checked first by loadClass.
   */
  private Hashtable classCache = new Hashtable();
  /**
   * Names already passed to resolveClass, so each name is resolved at most once however often
   * loadClass asks for it.
   */
  private Hashtable resolvedCache = new Hashtable();
  private boolean cacheResources = true;
  /**
   * Resource name to the external forms of the URLs found for it; getCachedURL turns the first
   * form back into a URL.
   */
  private Map urlCache = new Hashtable();
  /**
   * Resource name to the full bytes of that resource, filled by getResourceAsStream.
   */
  private Map resourceCache = new Hashtable();
  /**
   * Resource name to every URL found by getAllResources; only non-empty results are stored.
   */
  private Map allResourcesCached = new Hashtable();
  /**
   * Slash-separated package path to jars; values are Vectors while updateJarIndex fills the map
   * and String arrays once populateLibFolderJarIndex has converted them.
   */
  private Map libFolderJarIndex = null;
  private Map externalLibJarIndex = null;
  /**
   * Every jar named by either index; when an index exists but has no mapping for a name, full
   * scans skip these jars because the index would already have listed their packages.
   */
  private Set indexedJars = null;
  /**
   * Folders or archive paths searched as external libraries, in insertion order.
   */
  private Vector externalLibs = new Vector();

  // system defined Java Class-Path JARs
  private static String[] javaClassPathJARs = null;

  /**
   * Runs once from the constructor and picks one of the two search modes; folder listing and index
   * building both happen here, before the loader is returned.
   */
  private void init() {
    String applicationFolder = null;
    applicationFolder = System.getProperty("com.seldabex.installationHome");

    if (!StringHelper.isWhiteSpace(applicationFolder)) {
      // installation home given: search its classes, lib and lib/ext folders
      setAppFolder(applicationFolder);
      // The published class path is the classes folder, then the lib archives, then the ext
      // archives, each list joined by stringify with the platform path separator.
      String newLibs = StringHelper.stringify(libFolderArchives, File.pathSeparator);
      String newExtLibs = StringHelper.stringify(extensionsFolderArchives, File.pathSeparator);
      String newClassPath = classesFolder + File.pathSeparator + newLibs
          + File.pathSeparator + newExtLibs;
      System.setProperty("com.seldabex.servletexec.java.class.path", newClassPath);
    } else {
      // otherwise use the archives on java.class.path
      addExternalLibs(getSystemJars());
    }
    System.out.println(getClass().getName() + " has initialized.");
  }

  public GlobalClassLoader(ClassLoader parentLoader) {
    super(parentLoader);
    // The parent is kept both in the superclass and in the static field, because lookups call the
    // static field directly.
    parentClassLoader = parentLoader;
    init();
  }

  /**
   * Splits a path-separated string, trims each token and keeps, in input order, only the tokens
   * FileHelper.isArchive accepts; an empty string gives an empty array.
   */
  private static String[] extractArchives(String classPath) {
    StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);
    Vector vec = new Vector();

    while (tok.hasMoreElements()) {
      String path = tok.nextToken().trim();

      if (isArchive(path)) {
        vec.add(path);
      }
    }
    return (String[]) vec.toArray(new String[0]);
  }

  private static String[] getSystemJars() {
    String classPath = System.getProperty("java.class.path");
    // Also records the result in the static javaClassPathJARs.
    javaClassPathJARs = extractArchives(classPath);
    return javaClassPathJARs;
  }

  /**
   * Null or empty input changes nothing; otherwise the whole external index is rebuilt from all
   * entries in externalLibs, old and new, so each call costs a full re-read of every INDEX.LIST.
   */
  private void addExternalLibs(String[] jars) {
    if (jars != null && jars.length > 0) {
      for (int i = 0; i < jars.length; i++) {
        externalLibs.addElement(jars[i]);
      }

      long startTime = System.currentTimeMillis();
      populateExternalLibJarIndex();
      long elapsedTime = getElapsedTime(startTime);

      if (ServletExec.debugGlobalLoader) {
        System.out.println("in-memory external lib folder jar index populated "
            + "in " + elapsedTime + " milliseconds.");
      }
    }
  }

  /**
   * A blank argument is ignored and the loader keeps its previous folders.
   */
  private void setAppFolder(String absPathToAppFolder) {
    if (!StringHelper.isWhiteSpace(absPathToAppFolder)) {
      this.appFolder = absPathToAppFolder;

      if (!appFolder.endsWith(File.separator)) {
        appFolder += File.separator;
      }
      this.classesFolder = appFolder + "classes" + File.separator;
      // This must run before the ext folder is named, because it appends the trailing separator
      // that the concatenation below relies on: /srv/app becomes /srv/app/lib/ and then
      // /srv/app/lib/ext.
      setLibFolder(appFolder + "lib");

      String extensionsFolder = libFolder + "ext";
      System.out.println(getClass().getName() + " will look for classes within:");
      System.out.println("  " + classesFolder);
      System.out.println("  " + libFolder);
      System.out.println("  " + extensionsFolder);

      // The listing comes back as one string, which extractArchives splits on the path separator.
      String extFolderFiles = FileHelper.listFilesAbsolute(extensionsFolder);
      extensionsFolderArchives = extractArchives(extFolderFiles);
      addExternalLibs(extensionsFolderArchives);
    }
  }

  private static long getElapsedTime(long startTime) {
    return System.currentTimeMillis() - startTime;
  }

  /**
   * The index is rebuilt even when the argument is blank, in that case over the previously set
   * folder.
   */
  public void setLibFolder(String absPathToLibFolder) {
    if (!StringHelper.isWhiteSpace(absPathToLibFolder)) {
      this.libFolder = absPathToLibFolder;

      if (!libFolder.endsWith(File.separator)) {
        libFolder += File.separator;
      }
      String libFolderFiles = FileHelper.listFilesAbsolute(libFolder);
      this.libFolderArchives = extractArchives(libFolderFiles);
    }

    long startTime = System.currentTimeMillis();
    populateLibFolderJarIndex();
    long elapsedTime = getElapsedTime(startTime);

    if (ServletExec.debugGlobalLoader) {
      System.out.println("in-memory lib folder jar index populated "
          + "in " + elapsedTime + " milliseconds.");
    }
  }

  /**
   * Adds the package-to-jar mappings from the INDEX.LIST of one archive, or of every archive in a
   * folder, to the given map, leaving values as Vectors.
   */
  private void updateJarIndex(String absPath, Map jarIndex) {
    if (absPath == null || jarIndex == null) {
      return;
    }
    File f = new File(absPath);

    // Relative and missing paths add nothing, so an index is only built from absolute locations.
    if ((!f.exists()) || (!f.isAbsolute())) {
      return;
    }
    String[] jars = null;
    String parentDir = null;

    if (f.isFile()) {
      jars = new String[1];
      jars[0] = absPath;
      parentDir = f.getParent();
    } else if (f.isDirectory()) {
      // Folder listings are bare names and are made absolute here, so every later path in the
      // index begins with parentDir.
      jars = f.list();
      parentDir = absPath;

      for (int i = 0; i < jars.length; i++) {
        jars[i] = parentDir + File.separatorChar + jars[i];
      }
    }

    if (jars == null) {
      return;
    }
    for (int i = 0; i < jars.length; i++) {
      if (isArchive(jars[i])) {
        InputStream in = getInputStreamFromJar(jars[i], JAR_INDEX);

        if (in != null) {
          BufferedReader br = null;

          try {
            br = new BufferedReader(new InputStreamReader(in));

            // The outer loop looks for a line naming an archive; the inner loop then takes each
            // following line as a package key until a blank line or the end of the stream.
            for (String line = br.readLine(); line != null; line = br.readLine()) {
              if (isArchive(line)) {
                String jarName = line.trim();

                for (line = br.readLine(); line != null && !line.trim().equals(""); line = br.readLine()) {
                  String packageName = line;
                  Vector jarsForPackage = (Vector) jarIndex.get(packageName);

                  if (jarsForPackage == null) {
                    jarsForPackage = new Vector();
                  }
                  // Jar names in the index are resolved against the folder that holds the indexing
                  // archive; for a section headed util.jar in an archive under /srv/app/lib, each
                  // package line such as org/u maps to /srv/app/lib/util.jar.
                  String pathToJar = parentDir + File.separatorChar + jarName;

                  // Two archives whose indexes both list the same jar would otherwise add it twice
                  // to the package's list.
                  if (!jarsForPackage.contains(pathToJar)) {
                    jarsForPackage.addElement(pathToJar);
                  }
                  jarIndex.put(packageName, jarsForPackage);
                }
              }
            }
          } catch (IOException e) {
            // not logged
          } finally {
            if (br != null) {
              try {
                br.close();
              } catch (IOException ioe1) {}
            }
            // The stream is an in-memory copy made by getInputStreamFromJar, so closing it after
            // the reader changes no file state.
            try {
              in.close();
            } catch (IOException ioe2) {}
          }
        }
      }
    }
  }

  /**
   * Rebuilds the lib index from scratch, then converts each Vector value to a String array and
   * records every mapped jar in indexedJars.
   */
  public void populateLibFolderJarIndex() {
    libFolderJarIndex = new Hashtable();

    if (libEntries == null) {
      updateJarIndex(libFolder, libFolderJarIndex);
    } else {
      for (int i = 0; i < libEntries.length; i++) {
        updateJarIndex(libEntries[i], libFolderJarIndex);
      }
    }

    if (indexedJars == null) {
      indexedJars = new HashSet();
    }
    // Replacing values during the key iteration is allowed because it adds or removes no key.
    Set keys = libFolderJarIndex.keySet();
    Iterator keysIt = keys.iterator();

    while (keysIt.hasNext()) {
      String packageName = (String) keysIt.next();
      Vector jarsForPackage = (Vector) libFolderJarIndex.get(packageName);
      Object[] objects = jarsForPackage.toArray();
      String[] jarsForPackageAsArray = new String[objects.length];

      for (int i = 0; i < objects.length; i++) {
        jarsForPackageAsArray[i] = (String) objects[i];
        // indexedJars is only ever added to, so jars from earlier indexes stay marked as indexed.
        indexedJars.add(objects[i]);
      }
      libFolderJarIndex.put(packageName, jarsForPackageAsArray);
    }
  }

  /**
   * Same steps as populateLibFolderJarIndex, over every entry in externalLibs.
   */
  public void populateExternalLibJarIndex() {
    externalLibJarIndex = new Hashtable();

    for (int i = 0; i < externalLibs.size(); i++) {
      updateJarIndex((String) externalLibs.elementAt(i), externalLibJarIndex);
    }

    if (indexedJars == null) {
      indexedJars = new HashSet();
    }
    Set keys = externalLibJarIndex.keySet();
    Iterator keysIt = keys.iterator();

    while (keysIt.hasNext()) {
      String packageName = (String) keysIt.next();
      Vector jarsForPackage = (Vector) externalLibJarIndex.get(packageName);
      Object[] objects = jarsForPackage.toArray();
      String[] jarsForPackageAsArray = new String[objects.length];

      for (int i = 0; i < objects.length; i++) {
        jarsForPackageAsArray[i] = (String) objects[i];
        indexedJars.add(objects[i]);
      }
      externalLibJarIndex.put(packageName, jarsForPackageAsArray);
    }
  }

  /**
   * Reads a class file fully into memory; it returns null when the file is empty, unreadable,
   * fails to read, or has a canonical name that does not match a class given without a package.
   */
  private byte[] loadClassFile(String name, File f) {

    // param name must be like <classname>, IFF there is no package name in the classfile

    byte[] cdata = null;

    // only need to check the canonical path when <classname>
    // was specified without a package name

    if (name.indexOf('.') == -1) {
      try {
        String filepath = f.getCanonicalPath();

        if (filepath == null) {
          Object[] args = {f};
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_CANON_PATH"), args));
          return null;
        }

        // be sure right class file gets loaded

        if (!filepath.substring(0, filepath.length() - 6).endsWith(name)) {
          return null;
        }
      } catch (IOException e) {
        ServletExec.logException(e);
        return null;
      }
    }
    if (f.canRead()) {
      if (f.length() > 0) {
        try {
          // The loop below keeps reading after short reads; on an early end of stream the
          // remaining bytes stay zero.
          int len = (int) (f.length());
          InputStream in = new FileInputStream(f);
          cdata = new byte[len];

          for (int num, left = len; left > 0; left -= num) {
            // byte[] b, int off, int len
            num = in.read(cdata, (len - left), left);
            if (num == -1) {
              break;
            }
          }
          in.close();
        } catch (IOException e) {
          ServletExec.logException(e);
          cdata = null;
        }
      } else {

        // the reported length may be 0; check again through a RandomAccessFile

        try {
          // The length reported by File is checked again through a RandomAccessFile; if it is
          // still zero, a message is printed and null is returned.
          RandomAccessFile raf = new RandomAccessFile(f, "r");

          if (raf.length() > 0) {
            int len = (int) (raf.length());
            cdata = new byte[len];
            raf.readFully(cdata);
          } else {
            Object[] args = {getClass().getName(), f.getAbsolutePath()};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_FILE"), args));
          }
          raf.close();
        } catch (IOException e) {
          ServletExec.logException(e);
          return null;
        }
      }
    } else {
      // The message names the class file the loader expected, not the path it tried.
      Object[] args = {getClass().getName(), name + ".class"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args));
    }
    return cdata;
  }

  private Class loadClassesFolderClass(String name) {
    // Converts com.a.B into com/a/B using the first character of ServletExec.FS as the folder
    // separator.
    String pathname = name.replace('.', ServletExec.FS.charAt(0));
    String fullPath = classesFolder + pathname + ".class";
    return loadFolderClass(name, fullPath);
  }

  /**
   * Gives everything before the last dot, so com.a.B gives com.a, while B and null give null.
   */
  private static String extractPackageName(String name) {
    String packageName = null;
    if (name != null) {
      int lastDotPos = name.lastIndexOf('.');

      if (lastDotPos != -1) {
        packageName = name.substring(0, lastDotPos);
      }
    }
    return packageName;
  }

  /**
   * definePackage throws when the package is already known to this loader or an ancestor, hence
   * the getPackage check; the package is defined with every attribute null.
   */
  private void setupPackage(String name) {
    String packageName = extractPackageName(name);

    if (packageName != null) {
      if (getPackage(packageName) == null) {
        Package p = definePackage(packageName, null, null, null, null, null, null, null);
      }
    }
  }

  /**
   * Defines a class from a loose class file and caches it; a missing file or unreadable bytes give
   * null.
   */
  private Class loadFolderClass(String name, String fullPath) {
    byte[] cdata = null;
    File f = new File(fullPath);

    if (f.exists()) {
      cdata = loadClassFile(name, f);
    }
    try {
      if (cdata == null) {
        return null;
      }
      URL url = null;

      try {
        // Backslashes become slashes, so C:\app\classes\A.class gets the code source
        // file:C:/app/classes/A.class.
        url = new URL("file:" + fullPath.replace('\\', '/'));
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
      setupPackage(name);
      Class c;

      if (url != null) {
        c = defineClass(name, cdata, 0, cdata.length, new CodeSource(url, (Certificate[]) null));
      } else {
        c = defineClass(name, cdata, 0, cdata.length);
      }
      classCache.put(name, c);
      return c;
    } catch (ClassFormatError e) {
      ServletExec.logException(e);
      return null;
    }
  }

  private Class loadExternalLibClass(String name) {
    return loadExternalLibClass(name, null);
  }

  /**
   * With extLibs null every external entry is scanned, skipping jars an existing index already
   * names; with extLibs given, those paths come from the index and are all tried.
   */
  private Class loadExternalLibClass(String name, String[] extLibs) {
    if (name == null) {
      return null;
    }
    // Entries in archives always use '/', so com.a.B is looked up as com/a/B.class whatever the
    // platform.
    String pathname = name.replace('.', '/');
    boolean jarIndexingEnabledButLackedMapping = (externalLibJarIndex != null && extLibs == null);
    Object[] oExtLibs = null;

    if (extLibs == null) {
      oExtLibs = externalLibs.toArray();
    } else {
      oExtLibs = extLibs;
    }
    for (int j = 0; j < oExtLibs.length; j++) {
      String externalLib = oExtLibs[j].toString();
      File f = new File(externalLib);

      if (f.exists()) {
        if (f.isDirectory()) {
          if (!externalLib.endsWith(File.separator)) {
            externalLib += File.separator;
          }
          // In a folder entry a loose class file wins over any archive inside that folder.
          Class c = loadFolderClass(name, externalLib + pathname + ".class");

          if (c != null) {
            return c;
          }
          // Names from the folder listing are relative and joined to the folder path, which
          // already ends with a separator.
          String[] jars = f.list();

          for (int i = 0; jars != null && i < jars.length; i++) {
            String jar = jars[i];

            // jar names are relative to the external folder

            if (isArchive(jar)) {
              String jarPath = externalLib + jar;

              if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jarPath))) {
                c = loadArchiveClass(jarPath, pathname, name);

                if (c != null) {
                  return c;
                }
              }
            }
          }
        } else if (isArchive(externalLib)) {
          // An entry that is not a folder is only tried when isArchive accepts its path, and it is
          // used as given.
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(externalLib))) {

            // jar files must be specified absolutely

            Class c = loadArchiveClass(externalLib, pathname, name);

            if (c != null) {
              return c;
            }
          }
        }
      }
    }
    return null;
  }

  private Class loadLibFolderClass(String name) {
    return loadLibFolderClass(name, null);
  }

  /**
   * Searches lib-folder archives for a class; jars given by the index are already absolute, while
   * a folder listing has to be prefixed with libFolder.
   */
  private Class loadLibFolderClass(String name, String[] jars) {
    File f = new File(libFolder);

    // A missing lib folder ends the search before any jar is opened, even when jars are supplied.
    if (!f.exists()) {
      return null;
    }
    String pathname = name.replace('.', '/');
    // True only for a full scan while the index exists; such a scan skips jars the index names,
    // because looking them up again would repeat the indexed attempt.
    boolean jarIndexingEnabledButLackedMapping = (libFolderJarIndex != null && jars == null);

    if (libEntries == null) {

      // without given jars, scan every archive in the lib folder

      boolean needToMakePathsAbsolute = false;

      if (jars == null) {
        jars = f.list();
        needToMakePathsAbsolute = true;
      }
      for (int i = 0; i < jars.length; i++) {
        if (isArchive(jars[i])) {
          String jar = jars[i];

          if (needToMakePathsAbsolute) {
            jar = libFolder + jar;
          }
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jar))) {
            Class c = loadArchiveClass(jar, pathname, name);

            if (c != null) {
              return c;
            }
          }
        }
      }
    } else {
      if (jars == null) {
        // Configured entries are full paths, so they are used without a prefix.
        jars = libEntries;
      }
      for (int i = 0; i < jars.length; i++) {
        if (isArchive(jars[i])) {
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jars[i]))) {
            Class c = loadArchiveClass(jars[i], pathname, name);

            if (c != null) {
              return c;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Opens the archive for each lookup and defines the class from its entry, with a code source
   * pointing at the archive's file URL.
   */
  private Class loadArchiveClass(String archive, String pathname, String name) {

    // archive is the path of the jar, pathname the class file path as <dir>/<class>
    // and name the name of the class as used in source

    byte[] cdata = null;
    InputStream zis = null;

    try {
      File f = new File(archive);
      ZipFile zf = new ZipFile(f);
      ZipEntry zentry = zf.getEntry(pathname + ".class");

      // A missing entry is the common case of looking in the wrong jar, so it returns null quietly
      // instead of logging.
      if (zentry == null) {
        zf.close();
        return null;
      }

      zis = zf.getInputStream(zentry);
      cdata = convert2(zis);
      int len = cdata.length;

      try {
        URL url = null;

        try {
          url = new URL("file:" + archive.replace('\\', '/'));
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
        setupPackage(name);
        Class c;

        if (url != null) {
          c = defineClass(name, cdata, 0, len, new CodeSource(url, (Certificate[]) null));
        } else {
          c = defineClass(name, cdata, 0, len);
        }
        classCache.put(name, c);
        zis.close();
        zf.close();
        return c;
      } catch (ClassFormatError e) {
        ServletExec.logException(e);
        zis.close();
        zf.close();
        return null;
      }
    } catch (Exception e) {
      ServletExec.logException(e);
    }
    return null;
  }

  private static boolean isArchive(String archiveName) {
    return FileHelper.isArchive(archiveName);
  }

  /**
   * Matching is by exact string, so a path is only skipped when it is spelled exactly as
   * updateJarIndex built it: parent folder, separator, jar name.
   */
  private boolean isArchiveIndexed(String archivePath) {
    return (indexedJars != null && indexedJars.contains(archivePath));
  }

  /**
   * Returns the original array when newSize is negative or not smaller than the length; otherwise
   * it returns a copy of the first newSize bytes, e.g. 40000 bytes out of a 65536-byte buffer.
   */
  private static byte[] trim(byte[] bytes, int newSize) {
    byte[] newBytes = bytes;
    int origSize = bytes.length;

    // newSize must be non-negative and less than the original

    if (newSize >= 0 && newSize < origSize) {
      newBytes = new byte[newSize];
      System.arraycopy(bytes, 0, newBytes, 0, newSize);
    }
    return newBytes;
  }

  private static byte[] convert2(InputStream is) {
    // this stream can be any kind of stream
    // it is acquired before this method is called
    // and the code here handle fixed size buffer
    // size allocated without known size

    byte[] bytes = new byte[FDATASIZE];
    int len = 0, bytesRead;

    try {
      for (; ; ) {
        bytesRead = is.read(bytes, len, bytes.length - len);

        if (bytesRead == -1) {
          break;
        }
        len += bytesRead;

        // The buffer grows the moment it is full, so each read asks for at least one byte; a
        // request for zero bytes would return 0 without reaching the end of the stream, and the
        // loop would never stop.
        if (len == bytes.length) {
          byte[] temp = new byte[bytes.length + FDATASIZE];
          System.arraycopy(bytes, 0, temp, 0, bytes.length);
          bytes = temp;
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (Throwable t) {}
    }

    return trim(bytes, len);
  }

  /**
   * Reads the whole stream through a ByteArrayOutputStream and closes it; a read error keeps the
   * bytes already copied.
   */
  private static byte[] convert(InputStream is) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(FDATASIZE);
    byte[] bytes = new byte[FDATASIZE];
    int numRead;

    // reads the whole stream and closes it

    try {
      while ((numRead = is.read(bytes)) != -1) {
        baos.write(bytes, 0, numRead);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    try {
      is.close(); // caller/resource cleanup
    } catch (Throwable t) {}
    return baos.toByteArray();

  }

  /**
   * Copies a jar entry into memory so the jar can be closed before returning; a missing entry or
   * any failure to open or read gives null.
   */
  private static InputStream getInputStreamFromJar(String pathToJar, String entryName) {

    InputStream is = null;
    JarFile jarFile = null;

    try {
      jarFile = new JarFile(pathToJar);
      JarEntry currentEntry = jarFile.getJarEntry(entryName);

      if (currentEntry != null) {
        byte[] bytes = convert2(jarFile.getInputStream(currentEntry));
        is = new ByteArrayInputStream(bytes);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    } finally {
      try {
        jarFile.close();
      } catch (Throwable t) {}
    }
    return is;
  }

  /**
   * Looks up the index by package path, e.g. com.a.B uses key com/a, while a class with no
   * package, B, uses B.class, the same key convertResourceNameToJarIndexKey gives for the resource
   * B.class.
   */
  private Class loadExternal(String name, String packageName) {
    Class c = null;

    if (externalLibJarIndex == null) {
      c = loadExternalLibClass(name);
    } else {
      // look up the jar index by package path

      String key = null;

      if (packageName == null) {
        key = name + ".class";
      } else {
        key = packageName.replace('.', '/');
      }

      // With no mapping the call below is already the full scan; a second, full scan runs only
      // when the mapped jars missed.
      String[] jars = (String[]) externalLibJarIndex.get(key);
      boolean hasIndexedMapping = (jars != null);

      c = loadExternalLibClass(name, jars);

      if (hasIndexedMapping && c == null) {
        c = loadExternalLibClass(name, null);
      }
    }
    return c;
  }

  /**
   * Child-first: the cache, then the classes folder, the lib folder and the external libraries are
   * searched before the parent, so a class present both here and in the parent is defined by this
   * loader. Synchronized, so two threads cannot define the same name twice.
   */
  public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {

    if (ServletExec.debugGlobalLoader) {
      System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-GlobalLoader): " + "begin loading class - " + name);
    }
    Class c = null;
    c = (Class) classCache.get(name);

    if (c == null) {
      String packageName = extractPackageName(name);

      // Without an app folder only the external libraries are searched before the parent.
      if (appFolder == null) {
        // far end of externalLibs loading

        c = loadExternal(name, packageName);

        if (c != null && ServletExec.debugGlobalLoader) {
          System.out.println(ProductInfo.PRODUCT_NAME
              + "(DEBUG-GlobalLoader): "
              + "loaded class from external lib folder - " + name);
        }
      } else {
        c = loadClassesFolderClass(name);

        if (c == null) {
          if (libFolderJarIndex == null) {
            // Without an index every lib archive is opened in turn.
            c = loadLibFolderClass(name);
          } else {
            // look up the jar index by package path

            String key = null;

            if (packageName == null) {
              key = name + ".class";
            } else {
              key = packageName.replace('.', '/');
            }

            String[] jars = (String[]) libFolderJarIndex.get(key);
            boolean hasIndexedMapping = (jars != null);

            // Mapped jars are tried first; when they miss, a full scan of the folder follows.
            c = loadLibFolderClass(name, jars);

            if (hasIndexedMapping && c == null) {
              c = loadLibFolderClass(name, null);
            }
          }

          if (c == null) {
            // far end of externalLibs loading

            c = loadExternal(name, packageName);

            if (c != null && ServletExec.debugGlobalLoader) {
              System.out.println(ProductInfo.PRODUCT_NAME
                  + "(DEBUG-GlobalLoader): "
                  + "loaded class from external lib folder - " + name);
            }
          } else {
            if (ServletExec.debugGlobalLoader) {
              System.out.println(ProductInfo.PRODUCT_NAME
                  + "(DEBUG-GlobalLoader): "
                  + "loaded class from lib folder - " + name);
            }
          }
        } else {
          if (ServletExec.debugGlobalLoader) {
            System.out.println(ProductInfo.PRODUCT_NAME
                + "(DEBUG-GlobalLoader): "
                + "loaded class from classes folder - " + name);
          }
        }
      }

      // fall back to the parent class loader

      if (c == null) {
        try {
          c = parentClassLoader.loadClass(name);

          // A parent that returns null is reported the same way as one that throws.
          if (c == null) {
            throw new ClassNotFoundException(name + ", App folder=" + appFolder);
          }

          if (ServletExec.debugGlobalLoader) {
            System.out.println(ProductInfo.PRODUCT_NAME
                + "(DEBUG-GlobalLoader): "
                + "loaded class using system classloader - " + name);
          }
          // Parent results are cached as well, so the next request for the name skips every folder
          // and jar.
          classCache.put(name, c);
        } catch (ClassNotFoundException e) {
          throw new ClassNotFoundException(name + ", App folder=" + appFolder);
        } catch (Exception ex) {
          // Other failures, such as errors thrown while reading class bytes, are wrapped with
          // their text so the cause stays visible in the message.
          throw new ClassNotFoundException(name + ", " + ex.toString() + ", App folder=" + appFolder);
        }
      }
    } else {
      if (ServletExec.debugGlobalLoader) {
        System.out.println(ProductInfo.PRODUCT_NAME
            + "(DEBUG-GlobalLoader): "
            + "loaded class from classloader cache - " + name);
      }
    }

    // A class taken from the cache is still resolved if this is the first request asking for
    // resolution.
    if (resolve && (!resolvedCache.containsKey(name))) {
      if (ServletExec.debugGlobalLoader) {
        System.out.println(ProductInfo.PRODUCT_NAME
            + "(DEBUG-GlobalLoader): "
            + "begin resolving class - " + name);
      }
      resolveClass(c);
      resolvedCache.put(name, "true");

      if (ServletExec.debugGlobalLoader) {
        System.out.println(ProductInfo.PRODUCT_NAME
            + "(DEBUG-GlobalLoader): "
            + "end resolving class - " + name);
      }
    }
    if (ServletExec.debugGlobalLoader) {
      System.out.println(ProductInfo.PRODUCT_NAME
          + "(DEBUG-GlobalLoader): "
          + "end loading class - " + name);
    }
    return c;
  }

  /**
   * Returns the first match of a single-result external scan, or null.
   */
  private URL getResourceFromExternalLibAsURL(String name) {
    URL[] urls = getResourceFromExternalLibAsURL(name, false);
    if (urls != null && urls.length > 0) {
      return urls[0];
    } else {
      return null;
    }
  }

  private URL[] getResourcesFromExternalLibAsURLs(String name) {
    return getResourceFromExternalLibAsURL(name, true);
  }

  /**
   * Collects URLs for a resource from the external entries in order; a folder gives its loose file
   * first, then any archive inside it holding the entry, and an archive entry is opened directly.
   * Null is returned when nothing matches.
   */
  private URL[] getResourceFromExternalLibAsURL(String name, boolean getMultiple) {
    if (name == null) {
      return null;
    }
    boolean foundEntry = false;
    ArrayList urls = new ArrayList();

    // In single-result mode the loop ends as soon as foundEntry turns true.
    for (int x = 0; x < externalLibs.size() && (getMultiple || !foundEntry); x++) {
      String externalLib = (String) externalLibs.elementAt(x);
      File f = new File(externalLib);

      if (f.exists()) {
        if (f.isDirectory()) {
          URL folderURL;

          if (externalLib.endsWith("/") || externalLib.endsWith("\\")) {
            folderURL = getResourceFromFolderAsURL(externalLib, name);
          } else {
            folderURL = getResourceFromFolderAsURL(externalLib + File.separatorChar, name);
          }

          if (folderURL != null) {
            urls.add(folderURL);

            if (!getMultiple) {
              // This break leaves the outer loop, so in single-result mode a loose file in a
              // folder stops the whole scan.
              break;
            }
          }
          String[] jars = f.list();

          for (int i = 0; jars != null && (i < jars.length) && (getMultiple || !foundEntry); i++) {
            URL url = null;
            String jar = jars[i];

            if (isArchive(jar)) {
              String pathToJar = null;
              JarFile jarFile = null;

              if (externalLib.endsWith("/") || externalLib.endsWith("\\")) {
                pathToJar = externalLib + jar;
              } else {
                pathToJar = externalLib + File.separatorChar + jar;
              }
              try {
                jarFile = new JarFile(pathToJar);
                foundEntry = (jarFile.getEntry(name) != null);

                if (foundEntry) {
                  // A name that already starts with '/' is appended right after '!', otherwise
                  // after '!/', so exactly one slash separates the archive path from the entry
                  // name.
                  if (name.charAt(0) == '/') {
                    if (externalLib.endsWith("/") || externalLib.endsWith("\\")) {
                      url = new URL("jar:file:///" + externalLib + jar + "!" + name);
                    } else {
                      url = new URL("jar:file:///" + externalLib + ServletExec.FS + jar + "!" + name);
                    }
                  } else {
                    if (externalLib.endsWith("/") || externalLib.endsWith("\\")) {
                      url = new URL("jar:file:///" + externalLib + jar + "!/" + name);
                    } else {
                      url = new URL("jar:file:///" + externalLib + ServletExec.FS + jar + "!/" + name);
                    }
                  }
                  urls.add(url);
                  // This break only leaves the loop over the folder's jars; the outer loop then
                  // stops because foundEntry is true.
                  if (!getMultiple) {
                    break;
                  }
                }
              } catch (Exception e) {
                // may be an invalid jar in the list; not logged
              } finally {
                try {
                  jarFile.close();
                } catch (Throwable t) {}
              }
            }
          }
        } else {
          // jar files must be specified absolutely

          JarFile jarFile = null;

          try {
            jarFile = new JarFile(externalLib);
            foundEntry = (jarFile.getEntry(name) != null);

            if (foundEntry) {
              URL url = null;

              if (name.charAt(0) == '/') {
                url = new URL("jar:file:///" + externalLib + "!" + name);
              } else {
                url = new URL("jar:file:///" + externalLib + "!/" + name);
              }
              urls.add(url);
              if (!getMultiple) {
                break;
              }
            }
          } catch (Exception e) {
            // may be an invalid jar in the list; not logged
          } finally {
            try {
              jarFile.close();
            } catch (Throwable t) {}
          }
        }
      }
    }
    if (urls.isEmpty()) {
      return null;
    }
    return (URL[]) urls.toArray(new URL[urls.size()]);
  }

  private InputStream getResourceFromExternalLibAsStream(String name) {
    return getResourceFromExternalLibAsStream(name, null);
  }

  /**
   * Opens the first external match as a stream; when the index exists, a match found by scanning
   * also records the resource's package key against the jar that held it, so later lookups go
   * straight there.
   */
  private InputStream getResourceFromExternalLibAsStream(String name, String[] extLibs) {
    if (name == null) {
      return null;
    }
    boolean foundEntry = false;
    InputStream in = null;
    boolean jarIndexingEnabledButLackedMapping = (externalLibJarIndex != null && extLibs == null);
    Object[] oExtLibs = null;

    if (extLibs == null) {
      oExtLibs = externalLibs.toArray();
    } else {
      oExtLibs = extLibs;
    }
    for (int j = 0; (j < oExtLibs.length) && (!foundEntry); j++) {
      String externalLib = oExtLibs[j].toString();
      File f = new File(externalLib);

      if (f.exists()) {
        if (f.isDirectory()) {
          if (!externalLib.endsWith(File.separator)) {
            externalLib += File.separatorChar;
          }
          // A loose file inside a folder entry is returned at once, without updating the index.
          File resourceFile = new File(externalLib + name);

          if (resourceFile.exists()) {
            try {
              return new FileInputStream(resourceFile);
            } catch (FileNotFoundException e) {
              // not found is possible; not logged
            }
          }
          String[] jars = f.list();

          for (int i = 0; (i < jars.length); i++) {
            if (isArchive(jars[i])) {
              String pathToJar = null;
              JarFile jarFile = null;
              pathToJar = externalLib + jars[i];

              if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(pathToJar))) {
                in = getInputStreamFromJar(pathToJar, name);

                if (in != null) {
                  if (externalLibJarIndex != null) {
                    String packageName = convertResourceNameToJarIndexKey(name);

                    // An existing mapping for the key is never replaced, so the first jar found
                    // for a package stays the indexed one.
                    if (!externalLibJarIndex.containsKey(packageName)) {
                      String[] jarWhereResourceWasFound = {pathToJar};

                      synchronized (externalLibJarIndex) {
                        externalLibJarIndex.put(packageName, jarWhereResourceWasFound);
                      }
                    }
                  }
                  // Setting foundEntry as well as breaking stops the outer loop after this inner
                  // loop ends.
                  foundEntry = true;
                  break;
                }
              }
            }
          }
        } else {
          if (isArchive(externalLib)) {
            if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(externalLib))) {
              // jar files must be specified absolutely

              in = getInputStreamFromJar(externalLib, name);

              if (in != null) {
                if (externalLibJarIndex != null) {
                  String packageName = convertResourceNameToJarIndexKey(name);

                  if (!externalLibJarIndex.containsKey(packageName)) {
                    String[] jarWhereResourceWasFound = {externalLib};

                    synchronized (externalLibJarIndex) {
                      externalLibJarIndex.put(packageName, jarWhereResourceWasFound);
                    }
                  }
                }
                foundEntry = true;
                return in;
              }
            }
          }
        }
      }
    }
    return in;
  }

  /**
   * Gives the part before the last slash, so com/a/x.properties gives com/a; a name without a
   * slash is used whole, so B.class stays B.class.
   */
  private static String convertResourceNameToJarIndexKey(String name) {
    String packageName = null;
    int slashIndex = name.lastIndexOf('/');

    if (slashIndex == -1) {
      packageName = name;
    } else {
      packageName = name.substring(0, slashIndex);
    }
    return packageName;
  }

  /**
   * Adds the jar to the lib index under the resource's package key, merging with jars already
   * mapped and skipping a duplicate; e.g. key com/a mapped to x.jar becomes x.jar, y.jar after
   * adding y.jar, and stays the same after adding x.jar again.
   */
  private void updateIndexForResource(String jarName, String resourceName) {
    if (libFolderJarIndex != null) {
      String packageName = convertResourceNameToJarIndexKey(resourceName);
      String[] jars = {jarName};
      String[] jarsAlreadyMappedToThisPackageName = (String[]) libFolderJarIndex.get(packageName);

      if (jarsAlreadyMappedToThisPackageName != null && jarsAlreadyMappedToThisPackageName.length > 0) {
        Collection col = new ArrayList();
        boolean isJarAlreadyMapped = false;

        for (int i = 0; i < jarsAlreadyMappedToThisPackageName.length; i++) {
          col.add(jarsAlreadyMappedToThisPackageName[i]);
          isJarAlreadyMapped = isJarAlreadyMapped || jarName.equals(jarsAlreadyMappedToThisPackageName[i]);
        }
        if (isJarAlreadyMapped == false) {
          col.add(jarName);
        }
        // A new array replaces the old one, so a caller already holding the old array sees no
        // change.
        jars = (String[]) col.toArray(new String[0]);
      }
      libFolderJarIndex.put(packageName, jars);
    }
  }

  private InputStream getResourceFromLibFolderAsStream(String name) {
    return getResourceFromLibFolderAsStream(name, null);
  }

  /**
   * Opens the first lib-folder archive holding the resource, following the same jar order and
   * indexed-jar skipping as loadLibFolderClass.
   */
  private InputStream getResourceFromLibFolderAsStream(String name, String[] jars) {
    if (name == null) {
      return null;
    }

    File f = new File(libFolder);

    if (!f.exists()) {
      return null;
    }
    InputStream in = null;

    boolean jarIndexingEnabledButLackedMapping = (libFolderJarIndex != null && jars == null);

    if (libEntries == null) {
      boolean needToMakePathsAbsolute = false;

      if (jars == null) {
        jars = f.list();
        needToMakePathsAbsolute = true;
      }
      for (int i = 0; i < jars.length; i++) {
        if (isArchive(jars[i])) {
          String jar = jars[i];

          if (needToMakePathsAbsolute) {
            jar = libFolder + jar;
          }
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jar))) {
            in = getInputStreamFromJar(jar, name);

            if (in != null) {
              // Only a full scan teaches the index; a hit among jars supplied by the index needs
              // no new mapping.
              if (jarIndexingEnabledButLackedMapping) {
                updateIndexForResource(jar, name);
              }
              return in;
            }
          }
        }
      }
    } else {
      if (jars == null) {
        jars = libEntries;
      }
      for (int i = 0; i < jars.length; i++) {
        if (isArchive(jars[i])) {
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jars[i]))) {
            in = getInputStreamFromJar(jars[i], name);

            if (in != null) {
              if (jarIndexingEnabledButLackedMapping) {
                updateIndexForResource(jars[i], name);
              }
              return in;
            }
          }
        }
      }
    }
    return in;
  }

  private URL getResourceFromLibFolderAsURL(String name) {
    URL[] urls = getResourceFromLibFolderAsURL(name, false);

    if (urls != null && urls.length > 0) {
      return urls[0];
    } else {
      return null;
    }
  }

  /**
   * Single- or multi-result lib lookup with no jars supplied, i.e. a full scan.
   */
  private URL[] getResourceFromLibFolderAsURL(String name, boolean getMultiple) {
    return getResourceFromLibFolderAsURL(name, getMultiple, null);
  }

  /**
   * Single-result lookup limited to the jars given by the index.
   */
  private URL getResourceFromLibFolderAsURL(String name, String[] jars) {
    URL[] urls = getResourceFromLibFolderAsURL(name, false, jars);

    if (urls != null && urls.length > 0) {
      return urls[0];
    }
    return null;
  }

  private URL[] getResourcesFromLibFolderAsURLs(String name) {
    return getResourceFromLibFolderAsURL(name, true);
  }

  /**
   * Builds jar URLs for the resource from lib-folder archives; on a full scan with an index
   * present, every jar that held it is added to the index after the scan.
   */
  private URL[] getResourceFromLibFolderAsURL(String name, boolean getMultiple, String[] jars) {
    if (name == null) {
      return null;
    }
    ArrayList urls = new ArrayList();
    ArrayList jarsWhereResourceFound = new ArrayList();

    File f = new File(libFolder);

    if (!f.exists()) {
      return null;
    }
    boolean foundEntry = false;
    boolean jarIndexingEnabledButLackedMapping = (libFolderJarIndex != null && jars == null);

    if (libEntries == null) {
      boolean needToMakePathsAbsolute = false;

      if (jars == null) {
        jars = f.list();
        needToMakePathsAbsolute = true;
      }
      // In single-result mode the loop also stops once foundEntry is true.
      for (int i = 0; (i < jars.length) && (getMultiple || !foundEntry); i++) {
        URL url = null;

        if (isArchive(jars[i])) {
          String jar = jars[i];

          if (needToMakePathsAbsolute) {
            jar = libFolder + jar;
          }
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jar))) {
            JarFile jarFile = null;

            try {
              jarFile = new JarFile(jar);
              foundEntry = (jarFile.getEntry(name) != null);

              if (foundEntry) {
                if (name.charAt(0) == '/') {
                  url = new URL("jar:file:///" + jar + "!" + name);
                } else {
                  url = new URL("jar:file:///" + jar + "!/" + name);
                }
                urls.add(url);
                if (jarIndexingEnabledButLackedMapping) {
                  jarsWhereResourceFound.add(jar);
                }
                if (!getMultiple) {
                  break;
                }
              }
            } catch (Exception e) {
              // may be an invalid jar in the list; not logged
            } finally {
              try {
                jarFile.close();
              } catch (Throwable t) {}
            }
          }
        }
      }
    } else {
      if (jars == null) {
        jars = libEntries;
      }
      for (int i = 0; (i < jars.length) && (getMultiple || !foundEntry); i++) {
        URL url = null;

        if (isArchive(jars[i])) {
          if ((jarIndexingEnabledButLackedMapping == false) || (!isArchiveIndexed(jars[i]))) {
            JarFile jarFile = null;

            try {
              jarFile = new JarFile(jars[i]);
              foundEntry = (jarFile.getEntry(name) != null);

              if (foundEntry) {
                if (name.charAt(0) == '/') {
                  url = new URL("jar:file:///" + jars[i] + "!" + name);
                } else {
                  url = new URL("jar:file:///" + jars[i] + "!/" + name);
                }
                urls.add(url);

                if (jarIndexingEnabledButLackedMapping) {
                  jarsWhereResourceFound.add(jars[i]);
                }
                if (!getMultiple) {
                  break;
                }
              }
            } catch (Exception e) {
              // may be an invalid jar in the list; not logged
            } finally {
              try {
                jarFile.close();
              } catch (Throwable t) {}
            }
          }
        }
      }
    }
    if (urls.isEmpty()) {
      return null;
    } else {
      // The index is updated only after the scan and only when something was found, so a miss
      // leaves it unchanged.
      if (jarIndexingEnabledButLackedMapping) {
        for (int i = 0; i < jarsWhereResourceFound.size(); i++) {
          updateIndexForResource((String) jarsWhereResourceFound.get(i), name);
        }
      }
      return (URL[]) urls.toArray(new URL[urls.size()]);
    }
  }

  /**
   * Returns an empty enumeration rather than null when nothing is found.
   */
  public Enumeration findResources(String name) throws IOException {
    Vector v = new Vector();
    Enumeration resources = v.elements();
    Collection urls = getAllResources(name);

    if (urls != null && !urls.isEmpty()) {
      resources = (new Vector(urls)).elements();
    }
    return resources;
  }

  /**
   * Gathers every URL for a name: the classes folder, then lib archives, then external libraries,
   * or only external libraries without an app folder; the parent is not consulted.
   */
  private Collection getAllResources(String name) {
    ArrayList urls = new ArrayList();
    URL[] cachedURLs = null;

    if (cacheResources) {
      cachedURLs = (URL[]) allResourcesCached.get(name);
    }
    // Empty results are never cached, so a name that was not found is searched again on every
    // call.
    if (cachedURLs == null) {
      if (appFolder == null) {
        URL[] extLibsUrls = getResourcesFromExternalLibAsURLs(name);

        if (extLibsUrls != null) {
          for (int i = 0; i < extLibsUrls.length; i++) {
            urls.add(extLibsUrls[i]);
          }
        }
        if (cacheResources && !urls.isEmpty()) {
          setCachedURL(name, (URL[]) urls.toArray(new URL[0]));
        }
      } else {
        URL classesFolderURL = getResourceFromFolderAsURL(classesFolder, name);

        if (classesFolderURL != null) {
          urls.add(classesFolderURL);
        }
        URL[] libFolderUrls = getResourcesFromLibFolderAsURLs(name);

        if (libFolderUrls != null) {
          for (int i = 0; i < libFolderUrls.length; i++) {
            urls.add(libFolderUrls[i]);
          }
        }
        URL[] extLibsUrls = getResourcesFromExternalLibAsURLs(name);

        if (extLibsUrls != null) {
          for (int i = 0; i < extLibsUrls.length; i++) {
            urls.add(extLibsUrls[i]);
          }
        }
        if (cacheResources && !urls.isEmpty()) {
          // Seeding urlCache here lets a later getResource for the same name return the first URL
          // found without searching.
          setCachedURL(name, (URL[]) urls.toArray(new URL[0]));
        }
      }
      if (cacheResources && !urls.isEmpty()) {
        allResourcesCached.put(name, (URL[]) urls.toArray(new URL[0]));
      }
    } else {
      for (int i = 0; i < cachedURLs.length; i++) {
        urls.add(cachedURLs[i]);
      }
    }
    if (urls.isEmpty()) {
      urls = null;
    }
    return urls;
  }

  private URL getResourceFromFolderAsURL(String folder, String name) {
    URL url = null;
    File f = new File(folder + name);

    if (f.exists()) {
      try {
        if (folder.charAt(0) == '/') {
          url = new URL("file://" + folder + name);
        } else {
          url = new URL("file:///" + folder + name);
        }
      } catch (MalformedURLException e) {
        ServletExec.logException(e);
      }
    }
    return url;
  }

  /**
   * Switching caching off leaves existing entries in place; they are served again once it is
   * switched back on.
   */
  public void setCacheResources(boolean b) {
    cacheResources = b;
  }

  /**
   * Merges the new URLs into the stored external forms without duplicates, keeping the earliest
   * forms first, so getCachedURL keeps returning the first URL ever found.
   */
  private void setCachedURL(String name, URL[] urls) {
    if (name == null || urls == null) {
      return;
    }
    Collection col = new ArrayList();
    String[] externalForms = (String[]) urlCache.get(name);

    if (externalForms != null) {
      for (int i = 0; i < externalForms.length; i++) {
        col.add(externalForms[i]);
      }
    }

    for (int i = 0; i < urls.length; i++) {
      String s = urls[i].toExternalForm();

      if (!col.contains(s)) {
        col.add(s);
      }
    }
    externalForms = (String[]) col.toArray(new String[0]);
    urlCache.put(name, externalForms);
  }

  private URL getCachedURL(String name) {
    URL url = null;
    String[] externalForms = (String[]) urlCache.get(name);

    if (externalForms != null && externalForms.length > 0) {
      try {
        url = new URL(externalForms[0]);
      } catch (MalformedURLException e) {
        ServletExec.logException(e);
      }
    }
    return url;
  }

  /**
   * Forms that no longer parse are logged and skipped; null is returned when none remain.
   */
  private URL[] getCachedURLs(String name) {
    Collection urls = new ArrayList();
    String[] externalForms = (String[]) urlCache.get(name);

    if (externalForms != null) {
      for (int i = 0; i < externalForms.length; i++) {
        try {
          urls.add(new URL(externalForms[i]));
        } catch (MalformedURLException e) {
          ServletExec.logException(e);
        }
      }
    }

    if (!urls.isEmpty()) {
      return (URL[]) urls.toArray(new URL[0]);
    }
    return null;
  }

  /**
   * Delegates to getResource, so the full search, including the parent, applies here too.
   */
  public URL findResource(String name) {
    return getResource(name);
  }

  /**
   * Searches the cache, then the classes folder, then the lib folder (index first), then the
   * external libraries, then the parent, and caches any hit. Without an app folder only the
   * external libraries and the parent are asked.
   */
  public URL getResource(String name) {
    URL url = null;

    if (cacheResources) {
      url = getCachedURL(name);
    }

    if (url != null) {
      return url;
    }
    if (null == appFolder) {
      url = getResourceFromExternalLibAsURL(name);
      if (url == null) {
        url = parentClassLoader.getResource(name);
      }
    } else {
      url = getResourceFromFolderAsURL(classesFolder, name);

      if (url == null) {
        if (libFolderJarIndex == null) {
          url = getResourceFromLibFolderAsURL(name);
        } else {
          // Resource names map to the same package keys as the index, so conf/app.xml is looked up
          // under conf.
          String packageName = convertResourceNameToJarIndexKey(name);
          String[] jars = (String[]) libFolderJarIndex.get(packageName);
          boolean hasIndexedMapping = (jars != null);

          url = getResourceFromLibFolderAsURL(name, jars);
          if (hasIndexedMapping && url == null) {
            url = getResourceFromLibFolderAsURL(name);
          }
        }
      }
      if (url == null) {
        url = getResourceFromExternalLibAsURL(name);
      }
      if (url == null) {
        url = parentClassLoader.getResource(name);
      }
    }

    if (cacheResources && url != null) {
      URL[] urls = {url};
      setCachedURL(name, urls);
    }
    return url;
  }

  /**
   * Each call wraps the cached bytes in a new stream, so every caller reads from the first byte.
   */
  private InputStream getCachedResourceStream(String name) {
    InputStream is = null;
    byte[] cachedStream = (byte[]) resourceCache.get(name);

    if (cachedStream != null) {
      is = new ByteArrayInputStream(cachedStream);
    }
    return is;
  }

  /**
   * convert2 reads the stream to its end and closes it.
   */
  private void setCachedResourceStream(String name, InputStream is) {
    resourceCache.put(name, convert2(is));
  }

  /**
   * Returns a stream from the byte cache, the classes folder, the lib archives, the external
   * libraries or the system loader, in that order; with caching on, a found stream is drained into
   * memory and a copy is returned instead.
   */
  public InputStream getResourceAsStream(String name) {
    if (ServletExec.debugGlobalLoader) {
      System.out.println(ProductInfo.PRODUCT_NAME + "(DEBUG-GlobalLoader): "
          + "getResourceAsStream() has been called for - " + name);
    }
    InputStream in = null;

    if (cacheResources) {
      in = getCachedResourceStream(name);
    }

    if (in != null) {
      if (ServletExec.debugGlobalLoader) {
        System.out.println(ProductInfo.PRODUCT_NAME
            + "(DEBUG-GlobalLoader): "
            + "got cached resource as a stream - " + name);
      }
      return in;
    }

    if (appFolder == null) {

      // strip a leading slash

      if (name.length() > 1 && name.startsWith("/")) {
        name = name.substring(1);
      }

      if (externalLibJarIndex == null) {
        in = getResourceFromExternalLibAsStream(name);
      } else {
        String packageName = convertResourceNameToJarIndexKey(name);
        String[] jars = (String[]) externalLibJarIndex.get(packageName);
        boolean hasIndexedMapping = (jars != null);

        in = getResourceFromExternalLibAsStream(name, jars);

        if (hasIndexedMapping && in == null) {
          in = getResourceFromExternalLibAsStream(name, null);
        }
      }
    } else {
      // The classes folder is tried with the name as given, before any leading slash is stripped.
      File f = new File(classesFolder + name);

      if (f.exists()) {
        try {
          in = new FileInputStream(f);
        } catch (FileNotFoundException e) {
          // normal if not found; not logged
        }
      }

      if (in == null) {
        if (name.length() > 1 && name.startsWith("/")) {
          name = name.substring(1);
        }

        if (libFolderJarIndex == null) {
          in = getResourceFromLibFolderAsStream(name);
        } else {
          String packageName = convertResourceNameToJarIndexKey(name);
          String[] jars = (String[]) libFolderJarIndex.get(packageName);
          boolean hasIndexedMapping = (jars != null);

          in = getResourceFromLibFolderAsStream(name, jars);

          if (hasIndexedMapping && in == null) {
            in = getResourceFromLibFolderAsStream(name, null);
          }
        }
        if (in == null) {
          if (externalLibJarIndex == null) {
            in = getResourceFromExternalLibAsStream(name);
          } else {
            String packageName = convertResourceNameToJarIndexKey(name);
            String[] jars = (String[]) externalLibJarIndex.get(packageName);
            boolean hasIndexedMapping = (jars != null);

            in = getResourceFromExternalLibAsStream(name, jars);

            if (hasIndexedMapping && in == null) {
              in = getResourceFromExternalLibAsStream(name, null);
            }
          }
        }
      }
    }
    if (in == null) {
      if (ServletExec.debugGlobalLoader) {
        System.out.println(ProductInfo.PRODUCT_NAME
            + "(DEBUG-GlobalLoader): "
            + "asking System loader to get a resource as a stream - " + name);
      }
      // The fallback uses the static ClassLoader.getSystemResourceAsStream, which asks the system
      // class loader.
      ClassLoader parentClassLoader = GlobalClassLoader.parentClassLoader;
      in = ClassLoader.getSystemResourceAsStream(name);
    }

    // The found stream is consumed and closed while being cached, so the caller gets a stream over
    // the cached bytes, and later calls for the same name are served from memory.
    if (cacheResources && in != null) {
      setCachedResourceStream(name, in);
      in = getCachedResourceStream(name);
      if (ServletExec.debugGlobalLoader) {
        System.out.println(ProductInfo.PRODUCT_NAME
            + "(DEBUG-GlobalLoader): "
            + "a resource as a stream has been found and was cached - " + name);
      }
    }
    return in;
  }

}
