/*
 * Loads servlet classes for the server: loadClass checks classCache first, then searches the
 * servlets folder and the system classpath (or a custom loader), in an order that depends on the
 * server type. A servlets-folder lookup tries a loose .class file under the folder path that the
 * dotted name maps to; if none exists, it tries a .zip and then a .jar named after the class's
 * simple name. Opening an archive records it in zipFile, and from then on every servlets-folder
 * lookup only rescans that archive. Defined classes go into classCache and resolved names into
 * resolvedCache, both shared by all lookups under the synchronized loadClass.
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

/**
 * Title:        ServletExec
 * Description:  loads servlet classes from the servlets folder and from zip/jar archives in it
 */
public final class ServletClassLoader extends SEClassLoader {
  /**
   * Initial size of the read buffer for archive entries; the buffer grows by this same step
   * whenever an entry fills it.
   */
  private static final int FDATASIZE = 32768;

  private String servletsFolder, host;
  private AbstractFile zipFile = null;
  private URL zipFileUrl = null;
  private Hashtable classCache = new Hashtable(), 
                    resolvedCache = new Hashtable();

  public ServletClassLoader(InfoIntf info, String servletsFolder) {
    super(info);
    this.host = info.getServerHost();
    this.servletsFolder = servletsFolder;
  }

  /**
   * Rescans the archive remembered in zipFile from the start and reads each .class entry whole
   * until one matches the dotted name; returns null on any exception and also when nothing
   * matches.
   */
  private byte[] loadZipFileClass(String name) {
    byte[] cdata = null;
    byte[] filedata = new byte[FDATASIZE];
    try {
      ZipInputStream in = new ZipInputStream(zipFile.getInputStream());
      ZipEntry zentry;
      while ((zentry = in.getNextEntry()) != null) {
        if (!zentry.isDirectory() && zentry.getName().toLowerCase().endsWith(".class")) {
          int len = 0, num;
          do {
            num = in.read(filedata, len, filedata.length - len);
            if (num != -1) {
              len += num;
              // The buffer must grow as soon as it is full, because a read with zero bytes of room
              // returns 0, never -1, and the loop would spin; for example, 32768 bytes read grows
              // it to 65536.
              if (len == filedata.length) { // just in case we have a bunch of small buffers
                byte[] temp = new byte[filedata.length + FDATASIZE];
                System.arraycopy(filedata, 0, temp, 0, filedata.length);
                filedata = temp;
              }
            }
          } while (num != -1);
          // Turns an entry name like "com/x/Foo.class" into "com.x.Foo" by swapping slashes for
          // dots and dropping the text after the last dot.
          String fname = zentry.getName().replace('/','.');
          fname = fname.substring(0,fname.lastIndexOf('.'));
          if (fname.equals(name)) {
            cdata = new byte[len];
            System.arraycopy(filedata, 0, cdata, 0, len);
            break; // We got the class.  No need to continue.
          }
        }
      }
      in.close();
    } catch (Exception e) {
      ServletExec.logException(e);
      return null;
    }
    return cdata;
  }

  /**
   * Opens an archive for the first time: it records the archive as zipFile, returns the bytes of
   * the requested class, and defines every other class it finds along the way.
   */
  private byte[] loadZipFile(String name, AbstractFile f) {
    byte[] cdata = null;
    byte[] filedata = new byte[FDATASIZE];
    try {
      String filepath = f.getCanonicalPath();
      if (filepath == null) {
        Object[] args = { f };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_CANON_PATH"), args));
        return null;
      }
      // For an undotted name, the archive path minus its 4-character extension must end with that
      // name; for example, ".../Foo.jar" passes for "Foo". Dotted names skip this check.
      if (name.indexOf('.')==-1 && !filepath.substring(0, filepath.length()-4).endsWith(name))
        return null;
      // From here on, loadServletsFolderClass only consults this archive through loadZipFileClass.
      zipFile = f;
      try {
        // A failed URL leaves zipFileUrl null, and classes are then defined without a CodeSource.
        zipFileUrl = new URL("file:" + filepath.replace('\\', '/'));
      } catch (Exception uex) {
        uex.printStackTrace();
      }
    } catch (IOException e) {
      ServletExec.logException(e);
      return null;
    }
    try {
      ZipInputStream in = new ZipInputStream(f.getInputStream());
      ZipEntry zentry;
      while ((zentry = in.getNextEntry()) != null) {
        if (!zentry.isDirectory() && zentry.getName().toLowerCase().endsWith(".class")) {
          int len = 0, num;
          do {
            num = in.read(filedata, len, filedata.length - len);
            if (num != -1) {
              len += num;
              if (len == filedata.length) { // just in case we have a bunch of small buffers
                byte[] temp = new byte[filedata.length + FDATASIZE];
                System.arraycopy(filedata, 0, temp, 0, filedata.length);
                filedata = temp;
              }
            }
          } while (num != -1);
          String fname = zentry.getName().replace('/','.');
          fname = fname.substring(0,fname.lastIndexOf('.'));
          if (fname.equals(name)) {
            cdata = new byte[len];
            System.arraycopy(filedata, 0, cdata, 0, len);
          }
          else if (!fname.startsWith("java.") && !fname.startsWith("sun.") && !fname.startsWith("javax.") && classCache.get(fname)==null) {
            Class c = null;
            if (zipFileUrl != null)
              c = defineClass(fname, filedata, 0, len, new CodeSource(zipFileUrl, (java.security.cert.Certificate[]) null));
            else
              c = defineClass(fname, filedata, 0, len);
            classCache.put(fname, c);
          }
        }
      }
      in.close();
    } catch (Exception e) {
      ServletExec.logException(e);
      return null;
    }
    return cdata;
  }

  /**
   * Reads a loose .class file whole; it returns null when the file is unreadable, empty, or fails
   * to read.
   */
  private byte[] loadClassFile(String name, AbstractFile f) {
    byte[] cdata = null;
    // check full path of class to ensure that it matches dotted name
    if (name.indexOf('.')==-1) {
      try {
        String filepath = f.getCanonicalPath();
        if (filepath == null) {
          Object[] args = { f };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_CANON_PATH"), args));
          return null;
        }
        // Removes the 6-character ".class" suffix before comparing, so an undotted name must match
        // the end of the real canonical path.
        if (!filepath.substring(0, filepath.length()-6).endsWith(name))
          return null;
      } catch (IOException e) {
        ServletExec.logException(e);
        return null;
      }
    }
    if (f.canRead()) {
      if (f.length() > 0) {
        try {
          // The buffer is sized from the file length; if the stream ends early, the rest of the
          // buffer stays zero.
          int totalLen = (int)f.length(), 
              left = totalLen, 
              len = 0, 
              num = 0;
          InputStream in = f.getInputStream();
          cdata = new byte[totalLen];
          while (left > 0) {
            num = in.read(cdata, len, left);
            if (num == -1)
              break;
            len += num;
            left -= num;
          }
          in.close();
        } catch (IOException e) {
          ServletExec.logException(e);
          cdata = null;
        }
      } else {
        Object[] args = {"ServletClassLoader", name + ".class"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_FILE"), args));
      }
    } else {
      Object[] args = {"ServletClassLoader", name + ".class"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args));
    }
    return cdata;
  }

  private Class loadServletsFolderClass(String name) {
    byte[] cdata = null;
    URL url = null;
    // Maps the dotted name to a relative path; for example, "com.x.Foo" becomes "com/x/Foo" when
    // the separator is "/".
    String pathname = name.replace('.', ServletExec.FS.charAt(0));

    // Once an archive has been opened, loose files and other archives are no longer searched.
    if (zipFile != null) {
      cdata = loadZipFileClass(name);
      url = zipFileUrl;
    } else {
      FileSystem filesystem = ServletExec.getFileSystem();
      AbstractFile f = filesystem.getFileByPath(servletsFolder + pathname + ".class", host, pathname + ".class");
      if (f.exists()) {
        cdata = loadClassFile(name, f);
        try {
          // The file URL becomes the CodeSource location of the class defined below.
          url = new URL("file:" + (servletsFolder + pathname + ".class").replace('\\', '/')); // replace each backslash to forward slash
        } catch (MalformedURLException uex) {
          uex.printStackTrace();
        }
      } else {
        // See if the class is in a zip/jar file in the servlets folder
        // named after the class's simple name (zip first, then jar)

        int pos = pathname.lastIndexOf(ServletExec.FS);
        String filename;
        // The simple name picks the archive; for "com.x.Foo", the lookup tries Foo.zip and then
        // Foo.jar in the servlets folder.
        if (pos < 0)
          filename = pathname;
        else
          filename = pathname.substring(pos+1);

        // look for full packaged name inside the zip/jar file
        f = filesystem.getFileByPath(servletsFolder + ServletExec.FS + filename + ".zip", host, filename + ".zip");
        if (f.exists()) {
          cdata = loadZipFile(name, f);
          url = zipFileUrl;
        } else {
          f = filesystem.getFileByPath(servletsFolder + ServletExec.FS + filename + ".jar", host, filename + ".jar");
          if (f.exists()) {
            cdata = loadZipFile(name, f);
            url = zipFileUrl;
          }
        }
      }
    }
    // Malformed bytes raise ClassFormatError, which is logged; returning null makes loadClass
    // treat the class as not found in the servlets folder.
    try {
      if (cdata != null) {
        Class c = null;
        if (url != null)
          c = defineClass(name, cdata, 0, cdata.length, new CodeSource(url, (java.security.cert.Certificate[]) null));
        else
          c = defineClass(name, cdata, 0, cdata.length);
        classCache.put(name, c);
        return c;
      }
    } catch (ClassFormatError cex) {
      ServletExec.logException(cex);
      return null;
    }
    return null;
  }

  /**
   * Returns a cached class when there is one. Otherwise, for server type 4, it searches the
   * classpath before the servlets folder; for other types, it searches the servlets folder first
   * (except java., sun. and javax. names) and then the system loader or the custom loader. Each
   * failure becomes a ClassNotFoundException that names the servlets folder.
   */
  public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
    if (ServletExec.debugServletLoader) 
      System.out.println("ServletExec(DEBUG-ServletLoader): begin loading class - " + name);
    Class c = null;
    c = (Class)classCache.get(name);
    if (c == null) {
      // for this server type the classpath is searched before the servlets folder
      if (ServletExec.context.getServerType() == 4) {
        // look inside the classpath
        try {
          c = findSystemClass(name);
          if (c == null)
            throw new ClassNotFoundException();
        } catch (ClassNotFoundException ce) { // just in case system cannot find the class
          // look inside servlets folder
          c = loadServletsFolderClass(name);
          if (c == null) { // class not in the classpath or servlets folder
            throw new ClassNotFoundException(name + ", Servlets folder=" + servletsFolder);
          }
        }
        classCache.put(name, c);
        return c;
      }

      // first try to load class from the servlets folder if it is not a system class
      if (!name.startsWith("java.") && !name.startsWith("sun.") && !name.startsWith("javax."))
        c = loadServletsFolderClass(name);
      if (c == null) {
        try {
          if (ServletExec.customClassLoader == null)
            c = findSystemClass(name);
          else
            c = ServletExec.customClassLoader.loadClass(name);
          if (c == null) { // not a system class - load failed
            throw new ClassNotFoundException(name + ", Servlets folder=" + servletsFolder);
          } else { // loaded class using the system or custom classloader
            if (ServletExec.debugServletLoader) 
              System.out.println("ServletExec(DEBUG-ServletLoader): loaded class using system classloader - " + name);
            classCache.put(name, c);
          }
        } catch (ClassNotFoundException ce) { // Can't find any class - entire load failed
          throw new ClassNotFoundException(name + ", Servlets folder=" + servletsFolder);
        } catch (Exception e) {
          throw new ClassNotFoundException(name + ", " + e.toString() + ", Servlets folder=" + servletsFolder);
        }
      } else {
        if (ServletExec.debugServletLoader)
          System.out.println("ServletExec(DEBUG-ServletLoader): loaded class from servlets folder - " + name);
      }
    } else {
      if (ServletExec.debugServletLoader)
        System.out.println("ServletExec(DEBUG-ServletLoader): loaded class from classloader cache - " + name);
    }

    // resolvedCache makes resolveClass run at most once per class name, even across repeated calls
    // with resolve set.
    if (resolve && !resolvedCache.containsKey(name)) {
      if (ServletExec.debugServletLoader) 
        System.out.println("ServletExec(DEBUG-ServletLoader): begin resolving class - " + name);
      resolveClass(c);
      resolvedCache.put(name, "true");
      if (ServletExec.debugServletLoader) 
        System.out.println("ServletExec(DEBUG-ServletLoader): end resolving class - " + name);
    }

    if (ServletExec.debugServletLoader) 
      System.out.println("ServletExec(DEBUG-ServletLoader): end loading class - " + name);

    return c;
  }

  /**
   * Looks up the resource in the servlets folder first, then on the
   * system classpath.
   */
  public URL getResource(String name) {
    File f = new File(servletsFolder + name);
    if (f.exists()) {
      try {
        if (servletsFolder.charAt(0) == '/')
          return new URL("file://" + servletsFolder + name);
        else
          return new URL("file:///" + servletsFolder + name);
      } catch (MalformedURLException me) {
        ServletExec.logException(me);
      }
    }
    // Reached when the file is missing or its URL is malformed.
    return ClassLoader.getSystemResource(name);
  }
  
  public InputStream getResourceAsStream(String name) {
    // Same folder-then-classpath order as getResource; an open failure falls through to the
    // classpath.
    File f = new File(servletsFolder + name);
    if (f.exists()) {
      try {
        return new FileInputStream(f);
      } catch (FileNotFoundException fe) { }
    }
    return ClassLoader.getSystemResourceAsStream(name);
  }

}
