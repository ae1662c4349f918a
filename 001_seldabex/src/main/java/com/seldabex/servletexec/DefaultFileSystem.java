/*
 * Resolves every lookup straight from filepath: both methods ignore host and the file name or URI,
 * returning a new DefaultAbstractFile.
 */
package com.seldabex.servletexec;

public class DefaultFileSystem implements FileSystem
{
   public DefaultFileSystem()
   {
   }

   public AbstractFile getFileByPath(String filepath, String host, String filename)
   {
      return new DefaultAbstractFile(filepath);
   }

   public AbstractFile getFileByURI(String filepath, String host, String uri)
   {
      return new DefaultAbstractFile(filepath);
   }
}
