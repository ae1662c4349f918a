package com.seldabex.servletexec;

/**
 * A static file's bytes held in an application's file cache, with the file's modification time
 * when it was read.
 */
public class FileCacheInfo {

    /** The file's contents */
    public byte[] fileData;

    /** The file's modification time when its contents were read */
    public long lastModified;

    /**
     * Keeps the array reference, not a copy; later changes to that array show through fileData.
     */
    public FileCacheInfo(byte[] fileData, long lastModified) {
	this.fileData = fileData;
	this.lastModified = lastModified;
    }
}
