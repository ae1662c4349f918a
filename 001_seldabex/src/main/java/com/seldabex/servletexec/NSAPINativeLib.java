package com.seldabex.servletexec;

/**
 * Entry points into the native server plug-in. rq is the native request handle passed back
 * unchanged.
 */
public class NSAPINativeLib
{
   public static native byte writeClient(int rq, byte[] buf, int size, boolean sendHeaders);
   public static native byte[] readClient(int rq, int size);
   public static native int bytesAvailable(int rq);

   public static native void outputDebugString(byte[] msg);
   public static native String getRealPath(int rq, String path);

   public static native String getClientCertificate(int certiFlag);
   public static native void setPhysicalPath(int rq, String path);
}
