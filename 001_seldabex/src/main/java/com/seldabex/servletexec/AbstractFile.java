/*
 * Declares read-only file operations (path, existence, readability, type, size, modification time,
 * content stream) so callers can work with files without a concrete class.
 */
package com.seldabex.servletexec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public interface AbstractFile
{
  String getCanonicalPath() throws IOException;

  boolean exists();

  boolean canRead();

  boolean isFile();

  long length();

  long lastModified();

  InputStream getInputStream() throws FileNotFoundException;
}
