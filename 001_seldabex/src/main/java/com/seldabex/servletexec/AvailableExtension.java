/*
 * Reads the extensions declared in a JAR manifest and records each one as a bean of path, name,
 * and specification and implementation vendor and version strings. getJarExtensions opens the JAR
 * and checks the main attributes, then every per-entry section, for an extension name. It hands
 * each match to addAvailableExtension, which copies the attributes into a new instance and stores
 * it in the caller's table under that name. Sections with no extension name are skipped.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Describes an extension (optional package) declared in
 * the manifest of a JAR file.
 *
 */

public final class AvailableExtension
{
   /**
    * Holds the JAR path that getJarExtensions was given, so every extension read from one JAR
    * shares this value.
    */
   private String path;
   private String name;
   private String specVendor;
   private String specVersion;
   private String implVendorID;
   private String implVendor;
   private String implVersion;

   /**
    * Set path.
    */
   public void setPath(String s) {path = s;}

   /**
    * Set name.
    */
   public void setName(String s) {name = s;}

   /**
    * Set spec vendor.
    */
   public void setSpecVendor(String s) {specVendor = s;}

   /**
    * Set spec version.
    */
   public void setSpecVersion(String s) {specVersion = s;}

   /**
    * Set implementation vendor id.
    */
   public void setImplVendorID(String s) {implVendorID = s;}

   /**
    * Set implementation vendor.
    */
   public void setImplVendor(String s) {implVendor = s;}

   /**
    * Set implementation version.
    */
   public void setImplVersion(String s) {implVersion = s;}

   /**
    * Get path.
    */
   public String getPath() { return path; }

   /**
    * Get name.
    */
   public String getName() { return name; }

   /**
    * Get spec vendor.
    */
   public String getSpecVendor() { return specVendor; }

   /**
    * Get spec version.
    */
   public String getSpecVersion() { return specVersion; }

   /**
    * Get implementation vendor ID.
    */
   public String getImplVendorID() { return implVendorID; }

   /**
    * Get implementation vendor.
    */
   public String getImplVendor() { return implVendor; }

   /**
    * Get implementation  version.
    */
   public String getImplVersion() { return implVersion; }

   /**
    * Reads the extensions declared in the manifest of the given JAR
    * file and adds them to availExt, keyed by extension name.
    */
   public static void getJarExtensions(String path, Hashtable availExt)
   {
      // Declared outside the try so the JAR can still be closed after the try when reading fails
      // partway.
      JarFile jf = null;
      try
      {
         jf = new JarFile(path);
         // A JAR without a manifest gives null here, and then nothing is added.
         Manifest m = jf.getManifest();
         if (m != null)
         {
            Attributes attributes = m.getMainAttributes();
            if (attributes != null)
            {
               String name = attributes.getValue(
                                   Attributes.Name.EXTENSION_NAME);
               if (name != null)
                  addAvailableExtension(path, name, attributes, availExt);
            }
            // Per-entry sections are scanned after the main attributes. An entry naming the same
            // extension replaces the earlier table entry, because put overwrites on an equal key.
            Map entries = m.getEntries();
            Iterator keys = entries.keySet().iterator();
            while (keys.hasNext())
            {
               String key = (String)keys.next();
               attributes = (Attributes)entries.get(key);
               String name = attributes.getValue(
                                   Attributes.Name.EXTENSION_NAME);
               if (name != null)
                  addAvailableExtension(path, name, attributes, availExt);
            }
         }
      } catch (Exception e) {}
      // Reached whether reading succeeded or not, since the catch above swallows every exception.
      // Extensions added before a failure stay in the table.
      if (jf != null)
      {
         try {jf.close();}
         catch(IOException e) {}
      }
   }

   /**
    * Callers pass a non-null name. Any attribute missing from the section leaves the matching
    * field null.
    */
   private static void addAvailableExtension(String path, String name,
                                             Attributes attributes,
                                             Hashtable availExt)
   {
      AvailableExtension ext = new AvailableExtension();
      ext.setPath(path);
      ext.setName(name);
      ext.setSpecVendor(attributes.getValue(
                  Attributes.Name.SPECIFICATION_VENDOR));
      ext.setSpecVersion(attributes.getValue(
                  Attributes.Name.SPECIFICATION_VERSION));
      ext.setImplVendorID(attributes.getValue(
                  Attributes.Name.IMPLEMENTATION_VENDOR_ID));
      ext.setImplVendor(attributes.getValue(
                  Attributes.Name.IMPLEMENTATION_VENDOR));
      ext.setImplVersion(attributes.getValue(
                  Attributes.Name.IMPLEMENTATION_VERSION));
      // The key is the extension name alone, so the same name read from another JAR into the same
      // table replaces this entry.
      availExt.put(name, ext);
   }
}
