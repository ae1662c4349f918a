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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ClassLoader for servlets and JSPs.
 */
public final class ApplClassLoader extends SecureClassLoader  {

   private static final int FDATASIZE = 32768;

   private static Hashtable forbiddenPackages = new Hashtable();


   private ApplicationInfo info;

   private String appFolder;
   private String classesFolder;
   private String libFolder;

   private Vector libEntries;

   private Hashtable classCache = new Hashtable();
   private Hashtable resolvedCache = new Hashtable();


   public ApplClassLoader(ApplicationInfo info, Vector libEntries) {

      this.info = info;
      this.libEntries = libEntries;

      this.appFolder = info.getLocation();
      this.classesFolder = appFolder+"WEB-INF"+ServletExec.FS+"classes"+ServletExec.FS;
      this.libFolder = appFolder+"WEB-INF"+ServletExec.FS+"lib";
   }


   static {

      forbiddenPackages.put("java", "java");
      forbiddenPackages.put("javax.servlet", "javax.servlet");
      forbiddenPackages.put("javax.servlet.jsp", "javax.servlet.jsp");
      forbiddenPackages.put("javax.servlet.http", "javax.servlet.http");
      forbiddenPackages.put("javax.servlet.jsp.resources", "javax.servlet.jsp.resources");
      forbiddenPackages.put("javax.servlet.jsp.tagext", "javax.servlet.jsp.tagext");
      forbiddenPackages.put("javax.servlet.resources", "javax.servlet.resources");
   }


   private byte[] loadClassFile(String name, File f) {

      byte[] cdata = null;

      // The case check runs only for names in the default package; a dotted name skips it and is
      // read from whatever file the file system matched.
      if (name.indexOf('.') == -1) {
         // perform a sanity check to ensure a case-sensitive match
         try {
            String filepath = f.getCanonicalPath();
            if (filepath == null) {
               Object[] args = {f};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_GET_CANON_PATH"), args));
               return null;
            }
            // filepath ends in ".class", so dropping the last 6 characters leaves the class path;
            // e.g. "C:\app\WEB-INF\classes\Foo.class" becomes "...classes\Foo", which must end
            // with "Foo" exactly, so a request for "foo" that the file system matched
            // case-insensitively is rejected.
            if (!filepath.substring(0, filepath.length() - 6).endsWith(name))
               return null;
         }
         catch (java.io.IOException e) {
            ServletExec.logException(e);
            return null;
         }
      }

      if (f.canRead()) {

         if (f.length() > 0) {

            try {
               // The cast assumes a class file smaller than 2 GB.
               int len = (int)f.length();
               InputStream in = new FileInputStream(f);
               cdata = new byte[len];
               int num = 0;
               for (int left = len; left > 0; left -= num) {
                  num = in.read(cdata, len-left, left);
    		     // A short read at end of stream stops the loop; cdata then keeps its full
    		     // reported length with the unread tail left as zeros.
    		     if (num == -1) {
    		        break;
    		     }
               }
            in.close();

            }
            catch (IOException e) {
               ServletExec.logException(e);
               cdata = null;
            }
         }
         else {  // file length reported as 0

            try {
               RandomAccessFile raf = new RandomAccessFile(f, "r");

               if (raf.length() > 0) {
                  int len = (int)raf.length();
                  cdata = new byte[len];
                  raf.readFully(cdata);
                  raf.close();
               }
               else {
                  // An empty file returns null (cdata is never set), and the caller then falls
                  // through to the other search locations.
                  Object[] args = {"ApplClassLoader",f.getAbsolutePath()};
                  System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_FILE"), args));
               }
            }
            catch (IOException e) {
               ServletExec.logException(e);
               return null;
            }
         }
      }
      else {
         // An unreadable file is reported and null is returned, so loading continues elsewhere
         // instead of failing here.
         Object[] args = {"ApplClassLoader",name+".class"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args));
      }

      return cdata;
   }


   /**
    * Searches the classes folder for the specified class.
    *
    * <P>
    *
    * @param  name  The name of the specified class.
    *
    * @return        The specified class or null if not found.
    */
   private Class loadClassesFolderClass(String name) {

      byte[] cdata = null;
      // Package dots become the platform file separator so the name maps to a file under
      // WEB-INF/classes, e.g. "a.b.C" becomes "a/b/C.class" or "a\b\C.class".
      String pathname = name.replace('.', ServletExec.FS.charAt(0));

      File f = new File(classesFolder + pathname + ".class");
      if (f.exists()) {
         cdata = loadClassFile(name, f);
      }
 
      try {

         if (cdata != null) {

            Class c;

            URL url = null;

            try {
               // Backslashes become forward slashes so a Windows path forms a valid file: URL for
               // the CodeSource.
               url = new URL("file:" + (classesFolder + pathname + ".class").replace('\\','/'));
            }
            catch (MalformedURLException e) {
               e.printStackTrace();
            }

            // With a URL the class gets a CodeSource that names its location; without one it is
            // defined with no CodeSource.
            if (url != null) {
               c = defineClass(name, cdata, 0, cdata.length, (new CodeSource(url, (java.security.cert.Certificate[])null)));
            }
            else {
               c = defineClass(name, cdata, 0, cdata.length);
            }

            // Caching right after defineClass means a second request for the same name never
            // redefines it, which the JVM would reject as a duplicate definition.
            classCache.put(name, c);
            return c;
         }
      }
      catch (ClassFormatError e) {
         ServletExec.logException(e);
      }

      return null;
   }


   private Class loadLibFolderClass(String name) {

      File f = new File(libFolder);
      if (!f.exists()) {
         return null;
      }

      // Zip entry names always use '/', whatever the platform separator.
      String pathname = name.replace('.', '/');

      //finds either a .jar or a .zip
      if (libEntries == null) {
         String[] jars = f.list();
         for (int i = 0; i < jars.length; i++) {
            String jar = jars[i];
            int len = ".jar".length();

            // Only names longer than four characters that end in ".jar" or ".zip", in any case,
            // are searched; a file named just ".jar" is skipped.
            if ((jar.length() > len) &&
                (jar.regionMatches(true, (jar.length()-len), ".jar", 0, len) ||
                 jar.regionMatches(true, (jar.length()-len), ".zip", 0, len))) {
               Class c = loadArchiveClass(libFolder + ServletExec.FS + jar, pathname, name);
               if (c != null) {
                  return c;
               }
            }
         }
      } //if libEntries != null, then use the ordered list
      else {
         for (int i = 0; i < libEntries.size(); i++) {
            String jar = (String)libEntries.elementAt(i);
            int len = ".jar".length();

            if ((jar.length() > len) &&
                (jar.regionMatches(true, (jar.length()-len), ".jar", 0, len) ||
                 jar.regionMatches(true, (jar.length()-len), ".zip", 0, len))) {
               Class c = loadArchiveClass(jar, pathname, name);
               if (c != null) {
                  return c;
               }
            }
         }
      }

      return null;
   }


   private Class loadArchiveClass(String archive, String pathname, String name) {

      // The buffer starts at FDATASIZE bytes and grows by FDATASIZE whenever it fills, so entries
      // of any size are read whole; e.g. a 40000-byte class grows it once to 65536.
      byte[] cdata = new byte[FDATASIZE];

      try {

         File f = new File(archive);
         ZipFile zf = new ZipFile(f);

         ZipEntry zentry = zf.getEntry(pathname+".class");

         if (zentry != null) {

            InputStream zis = zf.getInputStream(zentry);

            int len = 0;

            do {
               int bytesRead = zis.read(cdata, len, cdata.length-len);

               if (bytesRead != -1)
                  len += bytesRead;
               else
                  break;

               // Need to grow FDATA ?
               if (len == cdata.length) {
                  byte[] temp = new byte[cdata.length + FDATASIZE];
                  System.arraycopy(cdata, 0, temp, 0, cdata.length);
                  cdata = temp;
               }
            }
            while(true);

            try {

               Class c;

               URL url = null;

               try {
                  url = new URL("file:" + archive.replace('\\','/'));
               }
               catch (MalformedURLException e) {
                  e.printStackTrace();
               }

               if (url != null) {
                  // Only the first len bytes are passed, since the tail of the buffer is unused.
                  c = defineClass(name, cdata, 0, len, (new CodeSource(url, (java.security.cert.Certificate[])null)));
               }
               else {
                  c = defineClass(name, cdata, 0, len);
               }

               // Cached under the same rule as classes-folder classes, so a class is defined only
               // once per loader.
               classCache.put(name, c);
               zis.close();
               zf.close();
               return c;
            }
            catch (ClassFormatError e) {
               ServletExec.logException(e);
               zis.close();
               zf.close();
               return null;
            }
         }

         // Reached when the archive has no such entry; any exception, including a corrupt archive,
         // is logged and null returned so the next archive is tried.
         zf.close();
      }
      catch (Exception e) {
         ServletExec.logException(e);
      }

      return null;
   }


   /**
    * Searches for the specified class in the following order:
    * <OL>
    *   <LI>First, in the <b>classes</b> folder.
    *   <LI>Next, in the archives of the <b>lib</b> folder.
    *   <LI>Finally, in the system classpath.
    * </OL>
    * For server type 4 the system classpath is searched first.
    *
    * <p>
    *
    * @param  name  The name of the specified class.
    *
    * @param  resolve Whether the class should be resolved.
    *
    * @return The specified class.
    *
    * @exception  ClassNotFoundException
    *     If a definition for the specified class could not be found.
    */
   public synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {

      if (ServletExec.debugWebAppLoader) {
         System.out.println("ServletExec(DEBUG-WebAppLoader): begin loading class - " + name);
      }

      Class c = null;

      c = (Class)classCache.get(name);

      if (c == null) {

         // Server type 4 inverts the order and asks the system classpath first; the
         // forbidden-package check is skipped on this path.
         if (ServletExec.context.getServerType() == 4) {
            try {
               c = findSystemClass(name);
               if (c == null) {
                  throw new ClassNotFoundException();
               }
            }
            catch (ClassNotFoundException e) {
               // try again in classes folder
               c = loadClassesFolderClass(name);
               if (c == null) {
                  c = loadLibFolderClass(name);
               }
               if (c == null) {
                  throw new ClassNotFoundException(name + ", App folder=" + appFolder);
               }
            }

            // save for future requests
            classCache.put(name, c);
            return c;
         }
         else {

            // Check if the specified class is in a forbidden package
            boolean allowLoad = true;

            int index = name.lastIndexOf('.');
            // index > 0 skips default-package names, which have no package to check.
            if (index > 0) {
               String packageName = name.substring(0, index);
               if (forbiddenPackages.containsKey(packageName)) {
                  allowLoad = false;
               }
            }

            if (allowLoad) {

               // First, check in classes folder
               c = loadClassesFolderClass(name);

               // Next, check in lib folder
               if (c == null) {
                  c = loadLibFolderClass(name);
                  if (c != null && ServletExec.debugWebAppLoader) {
                     System.out.println("ServletExec(DEBUG-WebAppLoader): loaded class from lib folder - " + name);
                  }
               }
               else {
                  if (ServletExec.debugWebAppLoader) {
                     System.out.println("ServletExec(DEBUG-WebAppLoader): loaded class from class folder - " + name);
                  }
               }
            }

            // Finally, check on the system classpath
            if (c == null) {

               try {
                  // The classes and lib folders are searched before the system classpath, so
                  // application copies override system classes outside the forbidden packages.
                  c = findSystemClass(name);

                  if (c != null) {
                     if (ServletExec.debugWebAppLoader) {
                        System.out.println("ServletExec(DEBUG-WebAppLoader): loaded class using system classloader - " + name);
                     }
                     classCache.put(name, c);
                  }
                  else {
                     throw new ClassNotFoundException(name + ", App folder=" + appFolder);
                  }
               }
               catch (ClassNotFoundException e) {
                  // Rethrown with the application folder in the message to show which application
                  // failed.
                  throw new ClassNotFoundException(name + ", App folder=" + appFolder);
               }
               catch (Exception ex) {
                  throw new ClassNotFoundException(name + ", " + ex.toString() +
                                                   ", App folder=" + appFolder);
               }
            }
         }
      }
      else {
         if (ServletExec.debugWebAppLoader) {
            System.out.println("ServletExec(DEBUG-WebAppLoader): loaded class from classloader cache - " + name);
         }
      }

      // A class from any source, including the cache, may be resolved here, but only once per name
      // for the life of this loader.
      if (resolve) {
         // resolve each class only once
         if (!resolvedCache.containsKey(name)) {
            if (ServletExec.debugWebAppLoader) {
               System.out.println("ServletExec(DEBUG-WebAppLoader): begin resolving class - " + name);
            }
            resolveClass(c);
            resolvedCache.put(name, "true");
            if (ServletExec.debugWebAppLoader) {
               System.out.println("ServletExec(DEBUG-WebAppLoader): end resolving class - " + name);
            }
         }
      }

      if (ServletExec.debugWebAppLoader) {
         System.out.println("ServletExec(DEBUG-WebAppLoader): end loading class - " + name);
      }

      return c;
   }


   //
   // Resource Methods
   //


   /**
    * Returns a resource (e.g. properties, tag libraries) from a lib folder as
    * an input stream.
    * <P>
    * @param name the resource to find in the lib folder.
    * @return  an input stream to the first matching resource in the lib folder
    *          or null if not found.
    */
   private InputStream getResourceFromLibFolderAsStream(String name) {

      if (name == null) {
         return null;
      }

      boolean foundEntry = false;
      ZipEntry currentEntry = null;
      InputStream in = null;

      File f = new File(libFolder);
      if (!f.exists()) {
         return null;
      }

      // Jar entry names carry no leading slash, so one is removed; a lone "/" is left as is.
      if ((name.length() > 1) && name.startsWith("/")) {
         name = name.substring(1);
      }

      if (libEntries == null) {  // finds either a .jar or a .zip
         String[] jars = f.list();
         // The loop stops at the first archive holding the entry, in the same order the class
         // search uses.
         for (int i = 0; ((i < jars.length) && (!foundEntry)); i++) {
            String jar = jars[i];
            int len = ".jar".length();
            if ((jar.length() > len) &&
                 (jar.regionMatches(true, (jar.length()-len), ".jar", 0, len) ||
                 jar.regionMatches(true, (jar.length() - len), ".zip", 0, len))) {
               String pathToJar = libFolder + File.separatorChar + jar;
               JarFile jarFile = null;
               try {
                  jarFile = new JarFile(pathToJar);
                  Enumeration jarEntries = jarFile.entries();
                  while (jarEntries.hasMoreElements()) {
                     currentEntry = (ZipEntry)jarEntries.nextElement();
                     if (currentEntry.getName().equals(name)) {
                        foundEntry = true;
                        break;
                     }
                  }
                  if (foundEntry) {// obtain the input stream
                     InputStream tempIn = jarFile.getInputStream(currentEntry);
                     // The entry is copied fully into memory so the archive can be closed in
                     // finally and the returned stream does not depend on it.
                     ByteArrayOutputStream baos =
                        new ByteArrayOutputStream(4096);
                     byte[] bytes = new byte[4096];
                     int numRead = 0;
                     while ((numRead = tempIn.read(bytes)) != -1) {
                        baos.write(bytes, 0, numRead);
                     }
                     try {
                        tempIn.close();
                     }
                     catch (Throwable lt) {}
                     in = new ByteArrayInputStream(baos.toByteArray());
                     break;
                  }
               }
               catch (Throwable leave) {}
               finally {
                  try {
                     jarFile.close();
                  }
                  catch (Throwable t) {}
               }
            }
         }
      }
      else {  // if libEntries != null, then use the ordered list
         for (int i = 0; ((i < libEntries.size()) && (!foundEntry)); i++) {
            String jar = (String)libEntries.elementAt(i);
            int len = ".jar".length();
            if ((jar.length() > len) &&
                 (jar.regionMatches(true, (jar.length()-len), ".jar", 0, len) ||
                 jar.regionMatches(true, (jar.length() - len), ".zip", 0, len))) {
               JarFile jarFile = null;
               try {
                  jarFile = new JarFile(jar);
                  Enumeration jarEntries = jarFile.entries();
                  while (jarEntries.hasMoreElements()) {
                     currentEntry = (ZipEntry)jarEntries.nextElement();
                     if (currentEntry.getName().equals(name)) {
                        foundEntry = true;
                        break;
                     }
                  }
                  if (foundEntry) { // obtain the input stream
                     InputStream tempIn = jarFile.getInputStream(currentEntry);
                     ByteArrayOutputStream baos = new ByteArrayOutputStream(4096);
                     byte[] bytes = new byte[4096]; 
                     int numRead = 0;
                     while ((numRead = tempIn.read(bytes)) != -1) {
                        baos.write(bytes, 0, numRead);
                     }
                     try {
                        tempIn.close();
                     } 
                     catch (Throwable lt) {}
                     in = new ByteArrayInputStream(baos.toByteArray());
                     break;
                  }
               }
               catch (Throwable leave) {} 
               finally {
                  try {
                     jarFile.close();
                  } 
                  catch (Throwable t) {}
               }
            }
         } 
      }
      return in;
   }


   /**
    * Returns the URL of the specified resource from the lib folder.
    *
    * <P>
    *
    * @param name  The name of the resource.
    *
    * @return The URL to the specified resource or null
    *         if not found.
    */
   private URL getResourceFromLibFolderAsURL(String name) {

      URL[] urls = getResourceFromLibFolderAsURL(name, false);
      if (urls != null && urls.length > 0) {
         return urls[0];
      }
 
      return null;
   }


   /**
    * Returns the URLs of all the specified resources from the lib folder.
    *
    * <p>
    *
    * @param  name      The name of the resources to find.
    *
    * @return The URLs to the specified resources or null
    *         if the resource is not found.
    */
   private URL[] getResourcesFromLibFolderAsURLs(String name) {

      return getResourceFromLibFolderAsURL(name, true);
   }
  
  
   /**
    * Returns the URL(s) of the specified resource(s) from the lib folder.
    *
    * <p>
    *
    * @param  name  The name of the resource to find.
    *
    * @param  getMultiple  Whether to collect matches from all archives
    *                      instead of stopping at the first one.
    *
    * @return The URL to the specified resource or null
    *         if the resource could not be found.
    */
   private URL[] getResourceFromLibFolderAsURL(String name, boolean getMultiple) {

      if (name == null) {
         return null;
      }

      ArrayList urls = new ArrayList();

      boolean foundEntry = false;

      File f = new File(libFolder);
      if (!f.exists()) {
         return null;
      }

      if (libEntries == null) {  // finds either a .jar or a .zip
         String[] jars = f.list();
         // With getMultiple, every archive is searched and each match adds one URL; otherwise the
         // loop stops after the first match.
         for (int i = 0; ((i < jars.length) && (getMultiple || !foundEntry)); i++) {
            URL url = null;
            // Reset for each archive so the loop condition and the match test see only the current
            // archive.
            foundEntry = false;
            String jar = jars[i];
            int len = ".jar".length();
            if ((jar.length() > len) &&
                 (jar.regionMatches(true, (jar.length()-len), ".jar", 0, len) ||
                 jar.regionMatches(true, (jar.length() - len), ".zip", 0, len))) {
               String pathToJar = libFolder + File.separatorChar + jar;
               JarFile jarFile = null;
               try {
                  jarFile = new JarFile(pathToJar);
                  Enumeration jarEntries = jarFile.entries();
                  while (jarEntries.hasMoreElements()) {
                     ZipEntry currentEntry = (ZipEntry)jarEntries.nextElement();
                     // The name is compared as given, so a name with a leading slash never equals
                     // an entry name and is not found here.
                     if (currentEntry.getName().equals(name)) {
                        foundEntry = true;
                        break;
                     }
                  }

                  if (foundEntry) {// build the URL
                     // A leading slash is kept after "!" instead of adding another; charAt(0)
                     // throws on an empty name, and that is caught below and the archive skipped.
                     if (name.charAt(0) == '/') {
                        url = new URL("jar:file:///" + libFolder + ServletExec.FS + jar + "!" + name);
                     }
                     else {
                        url = new URL("jar:file:///" + libFolder + ServletExec.FS + jar + "!/" + name);
                     }
                     urls.add(url);
                     if (getMultiple == false) {
                        break;
                     }
                  }
               }
               catch (Exception e) {}
               finally {
                  try {
                     jarFile.close();
                  }
                  catch (Throwable t) {}
               }
            }
         }
      }
      else {  // if libEntries != null, then use the ordered list
         for (int i = 0; ((i < libEntries.size()) && (getMultiple || !foundEntry)); i++) {
            URL url = null;
            foundEntry = false;
            String jar = (String)libEntries.elementAt(i);
            int len = ".jar".length();
            if ((jar.length() > len) &&
                 (jar.regionMatches(true, (jar.length()-len), ".jar", 0, len) ||
                 jar.regionMatches(true, (jar.length() - len), ".zip", 0, len))) {
               JarFile jarFile = null;
               try {
                  jarFile = new JarFile(jar);
                  Enumeration jarEntries = jarFile.entries();
                  while (jarEntries.hasMoreElements()) {
                     ZipEntry currentEntry = (ZipEntry)jarEntries.nextElement();
                     if (currentEntry.getName().equals(name)) {
                        foundEntry = true;
                        break;
                     }
                  }

                  if (foundEntry) {// build the URL
                     if (name.charAt(0) == '/') {
                        url = new URL("jar:file:///" + jar + "!" + name);
                     }
                     else {
                        url = new URL("jar:file:///" + jar + "!/" + name);
                     }
                     urls.add(url);
                     if (getMultiple == false) {
                        break;
                     }
                  }
               }
               catch (Exception e) {} 
               finally {
                  try {
                     jarFile.close();
                  }
                  catch (Throwable t) {}
               }
            }
         }
      }

      // An empty result is returned as null, not as an empty array.
      if(urls.isEmpty()) {
         return null;
      }

      return (URL[]) (urls.toArray(new URL[urls.size()]));
   }


   /**
    * Returns an enumeration of URLs for resources with the specified name.
    *
    * <p>
    *
    * @param  name  The name of the resources to find.
    *
    * @return The URLs to the specified resources, or an empty
    *         enumeration if the resource is not found.
    */
   public Enumeration findResources(String name) throws IOException {

      Vector v = new Vector();
      // An empty enumeration is the default, so callers never get null.
      Enumeration resources = v.elements();

      Collection urls = getAllResources(name);

      if (urls != null && !urls.isEmpty()) {
         resources = (new Vector(urls)).elements();
      }

      return resources;
   }


   /**
    * Returns a collection of all resources found in the specified
    * location.
    *
    * <p>
    *
    * @param  name  The name of the resource(s) to find.
    *
    * @return The collection of resources found at the specified
    *         location, or null if the no resources are found;
    */
   private Collection getAllResources(String name) {

      ArrayList urls = new ArrayList();

      // At most one URL comes from the classes folder, placed ahead of all lib folder matches.
      URL classesFolderURL = getResourceFromClassesFolderAsURL(name);
      if (classesFolderURL != null) {
         urls.add(classesFolderURL);
      }

      URL[] libFolderUrls = getResourcesFromLibFolderAsURLs(name);
      if (libFolderUrls != null) {
         for (int i = 0;i < libFolderUrls.length;i++) {
            urls.add(libFolderUrls[i]);
         }
      }

      if (urls.isEmpty()) {
         urls = null;
      }

      return urls;
   }


   /**
    * Returns the URL to the specified resource located
    * in the classes folder.
    *
    * <p>
    *
    * @param  name  The name of the resource to find.
    *
    * @return The URL to the specified resource or null
    *         if the resource could not be found.
    */
   private URL getResourceFromClassesFolderAsURL(String name) {

      URL url = null;

      // The name is joined to the classes folder with no check, so a leading slash or ".."
      // segments are passed to the file system as given.
      File f = new File(classesFolder + name);
      if (f.exists()) {
         try {
            if (classesFolder.charAt(0) == '/') {
               url = new URL("file://" + classesFolder + name);
            }
            else {
               url = new URL("file:///" + classesFolder + name);
            }
         }
         catch (MalformedURLException e) {
            ServletExec.logException(e);
         }
      }

      return url;
   }


   /**
    * Returns the URL to the specified resource.
    *
    * <p>
    *
    * First looks in the <b>classes</b> folder, next in the <b>lib</b> folder,
    * and then using the system classloader. If still no resources have been found,
    * <code>null</code> is returned.
    *
    * <p>
    *
    * @param  name  The name of the resource to find.
    *
    * @return The URL of the specified resource or null
    *         if the resource could not be found.
    */
   public URL getResource(String name) {

      URL url;

      url = getResourceFromClassesFolderAsURL(name);
      if (url != null) {
         return url;
      }

      url = getResourceFromLibFolderAsURL(name);
      if (url != null) {
         return url;
      }

      // The system classpath is asked last, so application resources shadow system ones with the
      // same name.
      return ClassLoader.getSystemResource(name);
   }


   /**
    * Returns an input stream for reading the specified resource.
    *
    * <p>
    *
    * First looks in the <b>classes</b> folder, next in the <b>lib</b> folder,
    * and then using the system classloader. If still no resources have been found,
    * <code>null</code> is returned.
    *
    * <p>
    *
    * @param  name  The name of the resource to find.
    *
    * @return An input stream to the specified resource or null
    *         if the resource could not be found.
    */
   public InputStream getResourceAsStream(String name) {

      InputStream in;

      // Checked straight on the file system, with the same order as getResource: classes folder,
      // lib folder, then the system classpath.
      File f = new File(classesFolder + name);
      if (f.exists()) {
         try {
            return new FileInputStream(f);
         }
         catch (FileNotFoundException e) {}
      }

      in = getResourceFromLibFolderAsStream(name);
      if (in != null) {
         return in;
      }

      return ClassLoader.getSystemResourceAsStream(name);
   }
}
