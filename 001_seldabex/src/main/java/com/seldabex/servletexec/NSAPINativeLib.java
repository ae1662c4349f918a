/*
 * Declares static native entry points, implemented outside Java, that take a request handle as a
 * long to write and read client data, resolve paths and report connection security details.
 */
package com.seldabex.servletexec;

public class NSAPINativeLib
{
   public static native byte writeClient(long rq, byte[] buf, int size, boolean sendHeaders);
   public static native byte[] readClient(long rq, int size);
   public static native int bytesAvailable(long rq);

   public static native void outputDebugString(byte[] msg);
   public static native String getRealPath(long rq, String path);

   public static native String getClientCertificate(long rq);
   public static native String getKeySize(long rq);
   public static native String getCipher(long rq);
   public static native void setPhysicalPath(long rq, String path);
}
