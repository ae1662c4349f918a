package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads classes from a URL that names either a zip/jar archive or a directory. Loaded classes are
 * cached by name for the life of the loader.
 */
public final
class NetworkClassLoader extends ClassLoader {

  private final static int FDATASIZE = 32768;
  private Hashtable classCache = new Hashtable();
  private Hashtable resolvedCache = new Hashtable(); 
  private String codeBase = null;
  private boolean inZipFile = false;
  private boolean loadingZip = false;

  public NetworkClassLoader(String cBase) {
    // The extension test is case-insensitive; any other URL is treated as a directory and given a
    // trailing slash, so class paths can be appended to it.
    int pos = cBase.lastIndexOf('.'); 
    if (pos != -1 && (cBase.substring(pos + 1).equalsIgnoreCase("zip") ||
                      cBase.substring(pos + 1).equalsIgnoreCase("jar"))) {
      inZipFile = true;
      codeBase = cBase;
    } else { 
      inZipFile = false;
      if (cBase.charAt(cBase.length() - 1) == '/') 
        codeBase = cBase; 
      else
        codeBase = cBase + '/';
     }
   }

  private byte[] getClassFromZipFile(String name) {
    // If this is called we have loaded data from a zip/jar file and a
    // client is requesting the data for one of its classes.

    byte[] cdata = null;
    // Grows by FDATASIZE whenever full, so read always has room; 32768 becomes 65536, and so on.
    // The buffer is reused across entries.
    byte[] filedata = new byte[FDATASIZE];
    byte[] temp;
    try {
      // Reopens and rescans the archive on every call and stops at the first entry whose name,
      // without .class, matches. Returns null if no entry matches or on any error.
      ZipInputStream zis = new ZipInputStream((new URL(codeBase)).openStream());
      ZipEntry zentry;
      int len, c;
      String fname;
      do {
        zentry = zis.getNextEntry();
        // In a do-while, continue jumps to the loop condition, so a null entry ends the scan and
        // directories are skipped.
        if (zentry == null || zentry.isDirectory())
          continue;
        if (zentry.getName().toLowerCase().endsWith(".class")) {
          len = 0;
          do {
            c = zis.read(filedata, len, filedata.length - len);
            if (c != -1) {
              len += c;
              if (len == filedata.length) { 
                temp = new byte[filedata.length + FDATASIZE]; 
                System.arraycopy(filedata, 0, temp, 0, filedata.length); 
                filedata = temp; 
              } 
            }
          } while (c != -1);
          fname = zentry.getName().replace('/','.');
          // Strips only the final extension: "a/b/C.class" becomes "a.b.C".
          fname = fname.substring(0, fname.lastIndexOf('.'));
          if (fname.equals(name)) {
            // This is the class request
            cdata = new byte[len];
            System.arraycopy(filedata,0,cdata,0,len);
            break;
          }
        }
      } while (zentry != null);
      zis.close(); 
    } catch(Exception ex) {
      ServletExec.logException(ex);
      return null;
    }
    return cdata;
  }

private byte[] getDataFromZipFile(String name) {
    byte[] cdata = null;
    byte filedata[] = new byte[FDATASIZE];
    byte[] temp;
    try {
      // Scans the whole archive. It returns the requested class's bytes for the caller to define,
      // and defines every other class straight away unless it is a system class or already cached.
      ZipInputStream zis = new ZipInputStream((new URL(codeBase)).openStream());
      ZipEntry zentry;
      Class c;
      int len, c2;
      String fname;
      do {
        zentry = zis.getNextEntry();
        if (zentry == null || zentry.isDirectory())
          continue;
        if (zentry.getName().toLowerCase().endsWith(".class")) {
          len = 0;
          do { 
            c2 = zis.read(filedata, len, filedata.length - len);
            if (c2 != -1) {
              len += c2;
              if (len == filedata.length) { 
                temp = new byte[filedata.length + FDATASIZE]; 
                System.arraycopy(filedata, 0, temp, 0, filedata.length); 
                filedata = temp; 
              }
            }
          } while (c2 != -1);
          fname = zentry.getName().replace('/','.');
          fname = fname.substring(0, fname.lastIndexOf('.'));
          if (fname.equals(name)) {
            // This is the class request
            cdata = new byte[len];
            System.arraycopy(filedata,0,cdata,0,len);
          }
          else {
            // This is not the requested class. Since it might be needed,
            // we cache the classes in this file.

            // First, make sure its not a system class and has not
            // already been loaded
            if (fname.startsWith("java.")
                || fname.startsWith("sun.")
                || fname.startsWith("javax."))
              continue;
            if (classCache.get(fname) != null)
              continue;
            // Add the class to the cache ...
            c = defineClass(filedata,0,len); 
            classCache.put(fname,c);
          }
        }
      } while (zentry != null);
      zis.close();
    } catch(Exception ex) { 
      ServletExec.logException(ex);
      return null;
    }
    return cdata;
  }

private byte[] getDataFromClassFile(String name) {
    InputStream input = null;
    byte[] cdata = null;
    URL url;
    byte[] data = new byte[8192];
    int len;
    byte[] temp = null;
    try {
      // Maps "a.b.C" to codeBase + "a/b/C.class".
      name = codeBase + name.replace('.','/') + ".class"; 
      url = new URL(name);
      input = url.openStream();

      /**
       * Use this loop to read all data from the InputStream.  Note that
       * we can't just read into the byte buffer once if it is large enough
       * there may be more data to be read than the buffer can hold
       */
      while ((len = input.read(data)) != -1) {
        if (cdata == null) {
          cdata = new byte[len];
          System.arraycopy(data,0,cdata,0,len);
        } else {
          temp = new byte[cdata.length + len];
          System.arraycopy(cdata,0,temp,0,cdata.length);
          System.arraycopy(data,0,temp,cdata.length,len);
          cdata = temp;
        }
      }

      input.close();      
    } catch(MalformedURLException e) { 
      ServletExec.logException(e);
    } catch(IOException e) {
      ServletExec.logException(e);
    } catch (Exception e) {
      ServletExec.logException(e); 
    }
    // Null if the stream was empty or anything failed; failures are logged, not thrown.
    return cdata;
  }

  private byte[] loadClassData(String name) {
    if (inZipFile) {
      // Here we load a ZIP file over the network. Since JDK does not
      // implement for us a ZIPClassLoader, we have to do all the work.
      // The constructor checks the codeBase to see if indeed this is
      // a zip file. If it is, inZipFile is set to true. The instance
      // field loadingZip is set to true on the first request, which also
      // defines the other classes of the archive. For all subsequent class
      // requests, only the requested class is read from the archive.

      if (loadingZip)
        return getClassFromZipFile(name); 
      // Get the data and buffer it ...
      loadingZip = true;
      return getDataFromZipFile(name);
    } else {
      // We are getting a class file. Just need to load data from the
      // stream.
      return getDataFromClassFile(name);
    }
  }

  /**
   * Synchronized so the caches and the loadingZip flag are updated by one caller at a time.
   */
  public synchronized Class loadClass(String name,boolean resolve)
    throws ClassNotFoundException {
    Class c = (Class) classCache.get(name);
    if (c == null) {
      // Not in the cache ... load the class and add it to cache ...
      if (!name.startsWith("java.")
          && !name.startsWith("sun.")
          && !name.startsWith("javax.")) {
        // Only non-system classes are loaded from the code base
        byte[] data = loadClassData(name);
        c = (Class) classCache.get(name);
        if (c == null && data != null)
          c = defineClass(data,0,data.length);
      }
      if (c == null) {
        try {
          c = findSystemClass(name);
          if (c == null)
            throw new ClassNotFoundException(name);
        } catch (Exception ex) {
          throw new ClassNotFoundException(name + ", " + ex.toString());
        }
      }
      // Caches classes from either source, so later lookups skip both the code base and the system
      // loader.
      classCache.put(name,c);
    }
    // resolveClass runs at most once per name.
    if (resolve && resolvedCache.containsKey(name) == false) { 
      resolveClass(c); 
      resolvedCache.put(name,"true");
    }
    return c;
  }

}
