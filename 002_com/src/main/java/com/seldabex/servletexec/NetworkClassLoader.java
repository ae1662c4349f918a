/*
 * Loads class bytes either from a zip or jar archive or from a directory URL, defines them as
 * classes and caches the results by name. loadClass checks the cache first, fetches bytes through
 * loadClassData for names outside java., sun. and javax., and otherwise falls back to the system
 * loader. The first lookup on an archive scans the whole archive and defines every other class it
 * meets in advance, while later lookups only search for the single requested entry. The class and
 * resolution caches are instance state, and they are updated from the synchronized loadClass.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class NetworkClassLoader extends ClassLoader
{
   /**
    * Starting size of the buffer used while reading one archive entry, and the amount it grows by
    * each time it fills.
    */
   private static final int FDATASIZE = 32768;

   /**
    * Maps class names to defined classes, and is filled both by loadClass and by the up-front
    * archive pass.
    */
   private Hashtable classCache= new Hashtable();
   /**
    * Names already passed to resolveClass, so this loader resolves each class at most once.
    */
   private Hashtable resolvedCache= new Hashtable();
   private String codeBase= null;
   private boolean inZipFile= false;
   /**
    * Becomes true after the first archive lookup, which switches every later lookup to the
    * search-only path.
    */
   private boolean loadingZip= false;

   public NetworkClassLoader(String cBase)
   {
      int pos=cBase.lastIndexOf('.');

      if ((pos != -1) && (cBase.substring(pos+1).equalsIgnoreCase("zip")
          || cBase.substring(pos+1).equalsIgnoreCase("jar")))
      {
         inZipFile=true;
         codeBase=cBase;
      }
      else
      {
         inZipFile=false;
         if (cBase.charAt(cBase.length()-1) == '/')
            codeBase=cBase;
         else
            codeBase=cBase + '/';
      }
   }

   /**
    * Reopens the archive and reads each .class entry until one matches the requested name, then
    * returns a trimmed copy of its bytes. It returns null if nothing matches or if an error was
    * logged.
    */
   private byte[] getClassFromZipFile(String name)
   {
      ZipInputStream zis;
      ZipEntry zentry;
      byte[] cdata= null;
      String fname;
      int len;
      int bytesRead;
      byte[] temp;
      byte[] filedata= new byte[FDATASIZE];

      try
      {
         zis= new ZipInputStream((new URL(codeBase)).openStream());
         do {
            zentry= zis.getNextEntry();
            if (zentry != null)
            {
               if (!zentry.isDirectory() &&
                    zentry.getName().toLowerCase().endsWith(".class"))
               {
                  len= 0;
                  do {
                     // Reads into the free tail of the buffer, and a full buffer is copied into
                     // one FDATASIZE larger, so a 40000-byte entry ends up in a 65536-byte buffer.
                     bytesRead= zis.read(filedata,len,filedata.length-len);
                     if (bytesRead != -1)
                     {
                        len+= bytesRead;
                        if (len == filedata.length)
                        {
                           temp= new byte[filedata.length+FDATASIZE];
                           System.arraycopy(filedata,0,temp,0,filedata.length);
                           filedata= temp;
                           temp= null;
                        }
                     }
                  } while (bytesRead != -1);

                  // Turns the entry path into a class name by replacing slashes with dots and
                  // dropping the extension, e.g. com/a/B.class becomes com.a.B.
                  fname= zentry.getName().replace('/','.');
                  fname= fname.substring(0,fname.lastIndexOf('.'));
                  if (fname.equals(name))
                  {
                     cdata=  new byte[len];
                     System.arraycopy(filedata,0,cdata,0,len);
                     break;
                  }
               }
            }
         } while (zentry != null);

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
    * Runs the same scan as getClassFromZipFile, but it keeps going past the match to the end of
    * the archive. Every other non-system class that is not yet cached is defined and cached, so
    * later requests for those classes are served from classCache.
    */
   private byte[] getDataFromZipFile(String name)
   {
      ZipInputStream zis;
      ZipEntry zentry;
      byte[] cdata= null;
      String fname;
      int len;
      int bytesRead;
      byte[] temp;
      byte[] filedata= new byte[FDATASIZE];

      try
      {
         zis= new ZipInputStream((new URL(codeBase)).openStream());
         do {
            zentry= zis.getNextEntry();
            if (zentry != null)
            {
               if (!zentry.isDirectory() &&
                    zentry.getName().toLowerCase().endsWith(".class"))
               {
                  len= 0;
                  do {
                     bytesRead= zis.read(filedata,len,filedata.length-len);
                     if (bytesRead != -1)
                     {
                        len+= bytesRead;
                        if (len == filedata.length)
                        {
                           temp= new byte[filedata.length+FDATASIZE];
                           System.arraycopy(filedata,0,temp,0,filedata.length);
                           filedata= temp;
                           temp= null;
                        }
                     }
                  } while (bytesRead != -1);

                  fname= zentry.getName().replace('/','.');
                  fname= fname.substring(0,fname.lastIndexOf('.'));
                  if (fname.equals(name))
                  {
                     cdata=  new byte[len];
                     System.arraycopy(filedata,0,cdata,0,len);
                  }
                  else
                  {
                     //Define every other class of the archive up front
                     if (!(fname.startsWith("java.") || fname.startsWith("sun.") ||
                           fname.startsWith("javax.")) &&
                           (classCache.get(fname) == null))
                     {
                        // With no name argument, defineClass takes the class name from the bytes,
                        // and the result is cached under the name derived from the entry path.
                        Class c= defineClass(filedata,0,len);
                        classCache.put(fname,c);
                     }
                  }
               }
            }
         } while (zentry != null);

         zis.close();
      }
      catch (Exception e)
      {
         ServletExec.logException(e);
         return null;
      }

      return cdata;
   }

   private byte[] getDataFromClassFile(String name)
   {
      InputStream input;
      URL url;
      byte[] data;
      byte[] cdata= null;
      byte[] temp= null;
      int read;

      try
      {
         // Maps the dotted name to a file under codeBase, e.g. com.a.B becomes codeBase plus
         // com/a/B.class.
         name=codeBase + name.replace('.','/') + ".class";
         url= new URL(name);
         input= url.openStream();
         data= new byte[8192];

         // Appends each chunk to a new array one chunk longer, so cdata stays null when the stream
         // is empty or opening it fails.
         while ((read=input.read(data)) != -1)
         {
            if (cdata == null)
            {
               cdata= new byte[read];
               System.arraycopy(data,0,cdata,0,read);
            }
            else
            {
               temp= new byte[cdata.length+read];
               System.arraycopy(cdata,0,temp,0,cdata.length);
               System.arraycopy(data,0,temp,cdata.length,read);
               cdata= temp;
            }
         }
         input.close();
      }
      catch (MalformedURLException eMal)
      {
         ServletExec.logException(eMal);
      }
      catch (IOException eOut)
      {
         ServletExec.logException(eOut);
      }
      catch (Exception e)
      {
         ServletExec.logException(e);
      }

      return cdata;
   }

   private byte[] loadClassData(String name)
   {
      if (inZipFile)
      {
         // loadingZip is only ever set here, so only the first call on an archive loader takes the
         // define-everything path.
         if (loadingZip)
            return getClassFromZipFile(name);
         else
         {
            loadingZip=true;
            return getDataFromZipFile(name);
         }
      }
      else
         return getDataFromClassFile(name);
   }

   public synchronized Class loadClass(String name, boolean resolve)
   throws ClassNotFoundException
   {
      byte[] data;
      Class c= (Class) classCache.get(name);

      if (c == null)
      {
         if ( !(name.startsWith("java.") || name.startsWith("sun.") ||
                name.startsWith("javax.")) )
         {
            data= loadClassData(name);
            // Checks the cache again because the archive pass may already have defined and cached
            // this class, and in that case the returned bytes are ignored.
            c= (Class) classCache.get(name);
            if (data != null && c == null)
               c= defineClass(data, 0, data.length);
         }
         // System-package names, and names whose bytes were not found, go to findSystemClass, and
         // any failure there becomes a ClassNotFoundException carrying the cause text.
         if (c == null)
         {
            try
            {
               c= findSystemClass(name);
               if (c == null)
                  throw new ClassNotFoundException(name);
            }
            catch (Exception e)
            {
               throw new ClassNotFoundException(name + ", " + e.toString());
            }
         }
         // Caches whichever class was found, system classes included, so later calls skip the
         // lookup.
         classCache.put(name, c);
      }

      if (resolve && resolvedCache.containsKey(name) == false)
      {
         resolveClass(c);
         resolvedCache.put(name, "true");
      }

      return c;
   }
}
