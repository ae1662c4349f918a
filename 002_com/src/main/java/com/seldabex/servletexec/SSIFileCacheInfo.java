package com.seldabex.servletexec;

import java.util.Date;

/**
 * One cached file: its name, its bytes, and the time it was added.
 */
final public class SSIFileCacheInfo {
  public String filename;
  public byte[] file;
  public Date dateCached;

  /**
   * Constructs a SSIFileCacheInfo object
   * 
   * @param filename
   *          the name of the file
   * @param file
   *          the file data
   * @param dateCached
   *          the time the file was added to the file cache
   */
  public SSIFileCacheInfo(String filename, byte[] file, Date dateCached) {
    this.filename = filename;
    this.file = file;
    this.dateCached = dateCached;
  }
}
