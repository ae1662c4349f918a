/*
 * Describes one extension that a JAR declares it needs, built from the JAR's manifest, and checks
 * it against an AvailableExtension. getJarExtensions opens a JAR and reads Extension-List from the
 * main attributes and from every per-entry section. For each listed name, addRequiredExtension
 * fills a new instance from the attributes prefixed with that name and stores it in the caller's
 * Hashtable under the name. correctVersion then compares the fields that are set with an available
 * extension, using isGreater for dotted numeric versions.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public final class RequiredExtension{
  private String name;
  private String extensionName;
  private String specVersion;
  private String implVersion;
  private String implVendorID;
  private String implURL;

  public void setName(String _name){ name = _name; }

  public void setExtensionName(String _extName){ extensionName = _extName; }

  public void setSpecVersion(String _specVersion){ specVersion = _specVersion; }

  public void setImplVersion(String _implVersion){ implVersion = _implVersion; }

  public void setImplVendorID(String _implID){ implVendorID = _implID; }

  public void setImplURL(String _url){ implURL = _url; }

  public String getName(){ return name; }

  public String getExtensionName(){ return extensionName; }

  public String getSpecVersion(){ return specVersion; }

  public String getImplVersion(){ return implVersion; }

  public String getImplVendorID(){ return implVendorID; }

  public String getImplURL(){ return implURL; }

  /**
   * A null field on this side means no constraint. A differing specification or implementation
   * version passes only if isGreater finds the available one newer, while a differing vendor ID
   * always fails.
   */
  public boolean correctVersion(AvailableExtension availExt){
    boolean v = true;
    if(specVersion != null && specVersion.equals(availExt.getSpecVersion()) == false){
      v = isGreater(specVersion, availExt.getSpecVersion());
      if(v == false){
        return false;
      }
    }
    if(implVendorID != null && implVendorID.equals(availExt.getImplVendorID()) == false){
      return false;
    }
    if(implVersion != null && implVersion.equals(availExt.getImplVersion()) == false){
      v = isGreater(implVersion, availExt.getImplVersion());
      if(v == false){
        return false;
      }
    }
    return true;
  }

  /**
   * Compares dot-separated numeric parts pairwise and decides at the first unequal pair: "1.2"
   * against "1.3" returns true, and against "1.1" returns false. When all shared parts match, the
   * longer available string wins, so "1.2" against "1.2.1" returns true. A non-numeric part makes
   * parseInt throw NumberFormatException.
   */
  public boolean isGreater(String reqVersion, String availVersion){
    StringTokenizer reqST = new StringTokenizer(reqVersion, ".");
    StringTokenizer availST = new StringTokenizer(availVersion, ".");

    while(reqST.hasMoreTokens() == true && availST.hasMoreTokens() == true){
      int r = Integer.parseInt(reqST.nextToken());
      int a = Integer.parseInt(availST.nextToken());
      if(a < r){
        return false;
      }
      if(a > r){
        return true;
      }
    }
    if(availVersion.length() > reqVersion.length()){
      return true;
    }
    return false;
  }

  /**
   * Optional fields appear only when set, and implURL is never printed.
   */
  public String toString(){
    StringBuffer sb = new StringBuffer(name + ": ext. name=" + extensionName);
    if(specVersion != null){
      sb.append(", spec. version=" + specVersion);
    }
    if(implVersion != null){
      sb.append(", impl. version=" + implVersion);
    }
    if(implVendorID != null){
      sb.append(", impl. vendor ID=" + implVendorID);
    }
    return sb.toString();
  }

  /**
   * Results accumulate in reqExt; a name listed again overwrites the earlier entry through put.
   */
  public static void getJarExtensions(String path, Hashtable reqExt){
    JarFile jf = null;
    try{
      jf = new JarFile(path);
      Manifest m = jf.getManifest();
      if(m != null){
        Attributes attributes = m.getMainAttributes();
        if(attributes != null){
          String names = attributes.getValue("Extension-List");
          if(names != null){
            StringTokenizer st = new StringTokenizer(names, " ");
            while(st.hasMoreTokens() == true){
              String name = st.nextToken();
              addRequiredExtension(name, attributes, reqExt);
            }
          }
        }
        // Per-entry sections are scanned the same way as the main attributes, each using its own
        // attribute set for the name-prefixed lookups.
        Map entries = m.getEntries();
        Iterator keys = entries.keySet().iterator();
        while(keys.hasNext()){
          String key = (String)keys.next();
          attributes = (Attributes)entries.get(key);
          String names = attributes.getValue("Extension-List");
          if(names != null){
            StringTokenizer st = new StringTokenizer(names, " ");
            while(st.hasMoreTokens() == true){
              String name = st.nextToken();
              addRequiredExtension(name, attributes, reqExt);
            }
          }
        }
      }
    }catch(Exception e){
      // Any failure while opening or reading is reported with the path and a stack trace instead
      // of being thrown, and whatever was already added stays in reqExt.
      Object[] args = new Object[]{ path };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_MANIFEST"), args));
      e.printStackTrace();
    }
    // The JAR is closed whenever it was opened, whether or not reading failed, and a failure to
    // close is ignored.
    if(jf != null){
      try{
        jf.close();
      }catch(IOException e){
      }
    }
  }

  /**
   * Attributes absent from the manifest leave the matching field null, which correctVersion treats
   * as unconstrained.
   */
  private static void addRequiredExtension(String name, Attributes attributes, Hashtable reqExt){
    RequiredExtension ext = new RequiredExtension();
    ext.setName(name);
    ext.setExtensionName(attributes.getValue(name + "-Extension-Name"));
    ext.setSpecVersion(attributes.getValue(name + "-Specification-Version"));
    ext.setImplVersion(attributes.getValue(name + "-Implementation-Version"));
    ext.setImplVendorID(attributes.getValue(name + "-Implementation-Vendor-Id"));
    ext.setImplURL(attributes.getValue(name + "-Implementation-URL"));

    reqExt.put(name, ext);
  }

}
