package com.seldabex.servletexec;

import java.io.File;

/**
 * A file found on disk together with the URI path, relative to its folder, that names it.
 */
public class FileURIMapping {

    private File file = null;

    private String uriPath = null;

    /**
     * Both values are stored as given; neither is checked for null or for existence on disk.
     */
    public FileURIMapping(File file, String uriPath) {
	this.file = file;
	this.uriPath = uriPath;
    }

    public File getFile() {
	return file;
    }

    public String getUriPath() {
	return uriPath;
    }
}
