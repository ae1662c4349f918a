package com.seldabex.servletexec;

/**
 * Where the engine gets the files it serves and loads (class files, JSP pages, tag files): by
 * their path, or by the URI they were asked for, on a host. DefaultFileSystem reads the local
 * file system; ServletExec.setFileSystem puts another in its place.
 */
public interface FileSystem
{
   /**
    * filepath and host are shared by both lookups; one then takes a file name, the other the
    * request URI.
    */
   AbstractFile getFileByPath(String filepath, String host, String filename);

   AbstractFile getFileByURI(String filepath, String host, String uri);
}
