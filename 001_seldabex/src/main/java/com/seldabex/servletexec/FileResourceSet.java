package com.seldabex.servletexec;

import java.io.File;
import java.util.HashSet;

/**
 *  FileResourceSet class is used by HostServletContext.getResourcePaths()
 *  method to implement the java.util.Set interface. There is a single 
 *  constructor that takes the directory to be listed and calls the
 *  addFileResourcesToSet method to create a list of the files it contains.
 *
 */
public class FileResourceSet extends HashSet {

    /*
     * Calls the addFileResourcesToSet method to perform the actual
     * work of adding the file names to the set.
     */
    public FileResourceSet(String path, String directory) {
        addFileResourcesToSet(path, new File(directory));
    }

    /*
     * This method is used by the FileResourceSet constructor to add the 
     * actual file names to the set. It adds all files contained in the
     * directory passed in (file); directory names get a trailing "/".
     */
    private void addFileResourcesToSet(String path, File file) {
        // File.list() returns null when the directory does not exist or is not a directory, so
        // such a path yields an empty set rather than an exception.
        String[] dirList = file.list();
        String fileName;
        File f;
        if (dirList != null) {
            for (int i = 0; i < dirList.length; i++) {
                fileName = dirList[i];
                f = new File(file, fileName);
                // Entries are only one level deep; subdirectories are listed with a trailing "/"
                // and are not descended into.
                if (f.isDirectory()) 
                    add(path + fileName + "/");
                else add(path + fileName);
            }
        }
    }

}
