/*
 * Adapts a plain File path to AbstractFile; each getInputStream call opens a new FileInputStream,
 * which the caller must close.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class DefaultAbstractFile extends File implements AbstractFile
{
   public DefaultAbstractFile(String path)
   {
      super(path);
   }

   public InputStream getInputStream() throws FileNotFoundException
   {
      return new FileInputStream(this);
   }
}
