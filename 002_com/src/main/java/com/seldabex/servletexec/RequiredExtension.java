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

/**
 * Specifies a required extension for a JAR file as specified by the 
 * "Extension-List" attribute in a Manifest.
 */
public final class RequiredExtension {
    private String name;                // dependency extension name
    private String extensionName;       // required extension name; optional
    private String specVersion;         // required specification version; optional
    private String implVersion;         // required implementation version; optional
    private String implVendorID;        // required implementation vendor ID; optional
    private String implURL;             // URL to download implementation; optional

    /**
     * Sets the dependency name for this required extension.
     */
    public void setName(String value)               { this.name = value; }
    
    /**
     * Sets the extension name for this required extension.
     */
    public void setExtensionName(String value)      { this.extensionName = value; }
    
    /**
     * Sets the specification version for this required extension.
     */
    public void setSpecVersion(String value)        { this.specVersion = value; }
    
    /**
     * Sets the implementation version for this required extension.
     */
    public void setImplVersion(String value)        { this.implVersion = value; }
    
    /**
     * Sets the implementation vendor ID for this required extension.
     */
    public void setImplVendorID(String value)       { this.implVendorID = value; }
    
    /**
     * Sets the implementation URL for this required extension.
     */
    public void setImplURL(String value)            { this.implURL = value; }
    
    /**
     * Returns the dependency name for this extension
     */
    public String getName()                 { return this.name; }
    
    /**
     * Returns the required extension name.
     */
    public String getExtensionName()        { return this.extensionName; }
    
    /**
     * Returns the required specification version.
     */
    public String getSpecVersion()          { return this.specVersion; }
    
    /**
     * Returns the required implementation version.
     */
    public String getImplVersion()          { return this.implVersion; }
    
    /**
     * Returns the required implementation vendor ID.
     */
    public String getImplVendorID()         { return this.implVendorID; }
    
    /**
     * Returns the implementation URL.
     */
    public String getImplURL()              { return this.implURL; } 
    
    /**
     * Is the available extension compatible with this required extension?
     * @param availExt available extension
     * @return true if available extension is compatible
     */
    public boolean correctVersion(AvailableExtension availExt) {
        // check specification version
        if (this.specVersion != null && !this.specVersion.equals(availExt.getSpecVersion())) {
            // A required version that is lower than the available one passes; equal strings never
            // reach the numeric comparison.
            if(!isGreater(this.specVersion, availExt.getSpecVersion()))
                return false;
        }
        // check vendor ID
        if (this.implVendorID != null && !this.implVendorID.equals(availExt.getImplVendorID()))
            return false;
        // check implementation version
        if (this.implVersion != null && !this.implVersion.equals(availExt.getImplVersion())) {
            // Same rule as the specification version, applied to the implementation version.
            if (!isGreater(this.implVersion, availExt.getImplVersion()))
                return false;
        }   
        return true;                                    
    }
    
    /**
     * Determine if a given version number is greater than a specified version number.
     * @param reqVersion required version number
     * @param availVersion available version number
     * @return true if available version number is greater than required
     */
    public boolean isGreater(String reqVersion, String availVersion) {
        // Versions are dot-separated integers; a non-numeric part such as "1.2a" throws
        // NumberFormatException.
        StringTokenizer reqST   = new StringTokenizer(reqVersion, ".");
        StringTokenizer availST = new StringTokenizer(availVersion, ".");
        int reqInt, availInt;
        // compare version token at a time
        while (reqST.hasMoreTokens() && availST.hasMoreTokens()) {            
            reqInt = Integer.parseInt(reqST.nextToken());
            availInt = Integer.parseInt(availST.nextToken());
            // The first differing part decides, so "1.10" is greater than "1.9" because 10 > 9.
            if (availInt < reqInt)
                return false;
            else if (availInt > reqInt)
                return true;
        }           
        // special case - longer = later
        if (availVersion.length() > reqVersion.length())
            return true;
        else
            return false;
    }
    
    /**
     * Return dependency name and optional fields.
     */
    public String toString() {
        // The name and extension name are always printed, as "null" when unset; the URL is never
        // printed.
        StringBuffer sb = new StringBuffer(name + ": ext. name="  + extensionName);
        if (specVersion != null)
            sb.append(", spec. version=" + specVersion);
        if (implVersion != null)
            sb.append(", impl. version=" + implVersion);
        if (implVendorID != null)
            sb.append(", impl. vendor ID=" + implVendorID);
        return sb.toString();
    }
    
    /**
     * Populates a Hashtable with the dependency 
     * extensions from the JAR file specified by <code>path</code>.
     */
    public static void getJarExtensions(String path,                                         
                                        Hashtable reqExt) {                                               
                                        
        // Kept outside the try so the jar can be closed after a failure as well.
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(path);
            Manifest manifest = jarFile.getManifest();             
            // A jar without a manifest simply adds nothing.
            if (manifest != null) {
                // check the Main Attributes in the manifest - "implicit" dependency
                Attributes attributes = manifest.getMainAttributes();                       
                if (attributes != null) {
                    String names = attributes.getValue("Extension-List");
                    if (names != null) {
                        // Extension-List names are separated by single spaces; each name prefixes
                        // its own attribute keys.
                        StringTokenizer st = new StringTokenizer(names, " ");
                        while (st.hasMoreTokens()) {
                            String name = st.nextToken();
                            addRequiredExtension(name, attributes, reqExt);
                        }
                    }
                }
                // get all the attributes entries in the manifest - explicit dependencies
                Map entries = manifest.getEntries();
                // Per-entry sections are read after the main section, so a name that appears in
                // both keeps the per-entry definition.
                Iterator keys = entries.keySet().iterator();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    attributes = (Attributes)entries.get(key);
                    String names = attributes.getValue("Extension-List");
                    if (names != null) {
                        StringTokenizer st = new StringTokenizer(names, " ");
                        while (st.hasMoreTokens()) {
                            String name = st.nextToken();                    
                            addRequiredExtension(name, attributes, reqExt);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // manifest is corrupt or has invalid content
            String args[] = {path};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_MANIFEST"), args));
            e.printStackTrace();            
        }
        if (jarFile != null) 
            try { jarFile.close(); } catch (IOException e) {}
    }
    
    /**
     * Adds a dependency extension.
     * @param name extension name
     * @param attributes attributes
     * @param reqExt dependency extensions
     */
    private static void addRequiredExtension(final String name, Attributes attributes, Hashtable reqExt) {
        RequiredExtension ext = new RequiredExtension();
        ext.setName(name);
        // Missing attributes leave the field null, e.g. name "ext1" reads "ext1-Extension-Name".
        ext.setExtensionName(attributes.getValue(name + "-Extension-Name"));
        ext.setSpecVersion(attributes.getValue(name + "-Specification-Version"));
        ext.setImplVersion(attributes.getValue(name + "-Implementation-Version"));
        ext.setImplVendorID(attributes.getValue(name + "-Implementation-Vendor-Id"));
        ext.setImplURL(attributes.getValue(name + "-Implementation-URL"));
        // A duplicate name replaces the earlier entry.
        reqExt.put(name, ext);
    }
}
