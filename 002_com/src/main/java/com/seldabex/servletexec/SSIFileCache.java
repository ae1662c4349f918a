package com.seldabex.servletexec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

final public class SSIFileCache {
  private static final String filecacheHdr = "# \n\n"
      + "# This file contains the settings for the SSI File Cache.\n"
      + "# \n"
      + "# ssi.filecache.enabled - set to true or false to enable/disable file caching\n"
      + "# ssi.filecache.maxsize - the maximum size of the file cache in K bytes\n";

  public static final int MIN_CACHE = 10;
  public static final int MAX_CACHE = 25000;

  private String serverHost;
  private String appName;

  /**
   * If true, files are added to the SSI file cache. Default is true.
   */
  public boolean fileCacheEnabled = true;

  /**
   * The maximum size of the SSI file cache in bytes. The default is 100K.
   */
  public int fileCacheMaxSize = 102400;

  /** A Vector of SSIFileCacheInfo objects. */
  public Vector fileCache = new Vector();

  /** The size of all files in the file cache, including their names. */
  public int fileCacheSize;

  public SSIFileCache(String serverHost, String appName) {
    this.serverHost = serverHost;
    this.appName = appName;
    ReadFileCachePrefs();
  }

  /**
   * check the cache for a SSIFileCacheInfo object matching the given filename
   * 
   * @param filename
   *          the name of the file to search for
   */
  public SSIFileCacheInfo cachedFileInfo(String filename) {
    for (int i = 0; i < fileCache.size(); i++) {
      SSIFileCacheInfo info = (SSIFileCacheInfo) fileCache
          .elementAt(i);
      // Names match without regard to case, and the first match wins.
      if (filename.equalsIgnoreCase(info.filename))
        return info;
    }
    return null;
  }

  /**
   * add a file the file cache if room exists or the max size is not exceeded
   * 
   * @param filename
   *          the name of the file to add to the cache
   * @param file
   *          the file to add to the cache.
   */
  public SSIFileCacheInfo cacheFile(String filename, byte[] file) {
    if (fileCacheEnabled
        && fileCacheSize + file.length + filename.length() + 4 < fileCacheMaxSize) {
      SSIFileCacheInfo info = new SSIFileCacheInfo(filename, file,
          new Date());
      fileCache.addElement(info);
      fileCacheSize += file.length + filename.length() + 4;
      return info;
    }
    return null;
  }

  /**
   * Applies the ssi.filecache.enabled and ssi.filecache.maxsize settings from
   * the given properties
   */
  private void UpdateFileCachePrefs(Properties prop) {
    for (Enumeration enumeration = prop.keys(); enumeration
        .hasMoreElements();) {
      String key = (String) enumeration.nextElement();
      String val = (String) prop.get(key);
      if (key.equalsIgnoreCase("ssi.filecache.enabled")) {
        if (val.equalsIgnoreCase("true"))
          fileCacheEnabled = true;
        else
          fileCacheEnabled = false;
      } else if (key.equalsIgnoreCase("ssi.filecache.maxsize")) {
        try {
          fileCacheMaxSize = Integer.parseInt(val);
          if (fileCacheMaxSize < MIN_CACHE)
            fileCacheMaxSize = MIN_CACHE;
          else if (fileCacheMaxSize > MAX_CACHE)
            fileCacheMaxSize = MAX_CACHE;
          // The setting is in K and is clamped to 10 to 25000 before scaling. For example, 100
          // becomes 102400 bytes, and 25000 becomes 25600000, which fits in an int.
          fileCacheMaxSize *= 1024;
          while (fileCacheMaxSize > fileCacheSize) {
            if (fileCache.isEmpty()) break;
            fileCache.removeElement(fileCache.lastElement());
          }
        } catch (NumberFormatException e) {
          ServletExec.logException(e);
          // An unparsable size falls back to 100K.
          fileCacheMaxSize = 100 * 1024;
        }
      }
    }
  }

  /**
   * Reads the SSI file cache preferences from ssifilecache.properties if it
   * exists, otherwise reads them in from SSIFileCache.pref
   */
  private void ReadFileCachePrefs() {
    try {
      String proppath;
      if (appName != null)
        proppath = new StringBuffer(String.valueOf(
            ServletExec.prefFolder)).append(serverHost).append(
            ServletExec.FS).append(appName).append(ServletExec.FS)
            .append("ssifilecache.properties").toString();
      else
        proppath = new StringBuffer(String.valueOf(
            ServletExec.prefFolder)).append(serverHost).append(
            ServletExec.FS).append("ssifilecache.properties")
            .toString();
      Properties filecache = new Properties();
      // The properties file takes precedence. When it is read, the legacy file is neither read nor
      // removed.
      if (Settings.ReadProperties(filecache, proppath)) {
        UpdateFileCachePrefs(filecache);
        return;
      }
      String filepath;
      if (appName != null)
        filepath = new StringBuffer(String.valueOf(
            ServletExec.prefFolder)).append(serverHost).append(
            ServletExec.FS).append(appName).append(ServletExec.FS).append(
            "SSIFileCache.pref").toString();
      else
        filepath = new StringBuffer(String.valueOf(
            ServletExec.prefFolder)).append(serverHost).append(
            ServletExec.FS).append("SSIFileCache.pref").toString();
      String pref = ServletExec.ReadFile(filepath);
      if (pref != null) {
        StringTokenizer st = new StringTokenizer(pref, "=\r\n");
        while (st.hasMoreTokens()) {
          String key = st.nextToken();
          if (!st.hasMoreTokens())
            return;
          String val = st.nextToken();
          // The legacy file uses the older key names and holds key=value pairs, split on '=' and
          // line breaks.
          if (key.equalsIgnoreCase("filecacheenabled")) {
            if (val.equalsIgnoreCase("true"))
              fileCacheEnabled = true;
            else
              fileCacheEnabled = false;
          } else if (key.equalsIgnoreCase("filecachemaxsize")) {
            try {
              fileCacheMaxSize = Integer.parseInt(val);
              if (fileCacheMaxSize < MIN_CACHE)
                fileCacheMaxSize = MIN_CACHE;
              else if (fileCacheMaxSize > MAX_CACHE)
                fileCacheMaxSize = MAX_CACHE;
              fileCacheMaxSize *= 1024;
              while (fileCacheMaxSize > fileCacheSize) {
                if (fileCache.isEmpty()) break;
                fileCache.removeElement(fileCache.lastElement());
              }
            } catch (NumberFormatException e) {
              ServletExec.logException(e);
              fileCacheMaxSize = 100 * 1024;
            }
          }
        }
        // The legacy file is deleted only after it has been parsed, and the settings are then
        // saved in the new format.
        File file = new File(filepath);
        file.delete();
      }
      WriteFileCachePrefs();
    } catch (SecurityException e) {
      ServletExec.logException(e);
    } catch (Exception e) {
      ServletExec.logException(e);
    }
  }

  /**
   * Writes the current settings of the file cache to the
   * ssifilecache.properties file located on the server's preference directory.
   */
  public void WriteFileCachePrefs() {
    try {
      String proppath;
      if (appName != null)
        proppath = new StringBuffer(String.valueOf(
            ServletExec.prefFolder)).append(serverHost).append(
            ServletExec.FS).append(appName).append(ServletExec.FS)
            .append("ssifilecache.properties").toString();
      else
        proppath = new StringBuffer(String.valueOf(
            ServletExec.prefFolder)).append(serverHost).append(
            ServletExec.FS).append("ssifilecache.properties")
            .toString();
      File file = new File(proppath);
      if (file.exists()) {
        if (!file.canWrite()) {
          Object[] args = new Object[] { proppath };
          System.err.println(MessageFormat.format(ErrorMsg
              .getMessage("ERR_WRITE_FAILED"), args));
          return;
        }
      }
      FileOutputStream outStream = new FileOutputStream(file);
      PrintStream out = new PrintStream(outStream);
      out.print(filecacheHdr);
      out.print(new StringBuffer("ssi.filecache.enabled=").append(
          fileCacheEnabled).append("\n").toString());
      // The size is written back in K, so it round-trips through the clamp in
      // UpdateFileCachePrefs.
      out.print(new StringBuffer("ssi.filecache.maxsize=").append(
          fileCacheMaxSize / 1024).append("\n").toString());
      out.close();
      outStream.close();
    } catch (Exception e) {
      ServletExec.logException(e);
    }
  }
}
