/*
 * Declares static native entry points, implemented outside Java, that mostly act on a request
 * named by an int handle: writing headers and data, reading client data, available bytes, path
 * mapping, certificate and key size. A few calls are process-wide, covering debug output, security
 * toggling and a control handler.
 */
package com.seldabex.servletexec;

public class ISAPINativeLib {

  	public static native byte writeHeaders(int request_rec, byte[] statusHeaders, byte[] headers);

  	public static native byte writeClient(int request_rec, byte[] data, int offset, boolean doLog);

  	public static native byte[] readClient(int request_rec, int size, boolean doLog);

	public static native int bytesAvailable(int request_rec);

	public static native void outputDebugString(byte[] data);

	public static native String getRealPath(int request_rec, String remoteFile);

	public static native void enableIISSecurity();

	public static native void disableIISSecurity();

	public static native String getClientCertificate(int request_rec);

	public static native String getKeySize(int request_rec);

	public static native void setCtrlHandler();

	public static native void setPhysicalPath(int request_rec, String path);

}
