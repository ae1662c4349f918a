package com.seldabex.servletexec;

/*************************************************************
 *  ISAPINativeLib.java is used to provide access from the 
 *  Java layer to
 *  the end points of the native ISAPI extension DLL. <p>
 *
 *
 */

public class ISAPINativeLib {

    /**
     *  Write the HTTP headers received into the output buffer.  This allows
     *  these headers to be sent to the client during the req.flush() method
     *  call.
     *
     *@param  req       Reference to the SERequest object
     *@param  header    EQUAL sign delimited zero terminated major headers 
     * 						followed by one zero (null) string
     * @param  others 	 Extended header string delimited by two zeroes (null)
     *@return           HTTP status
     */
    public static native byte writeHeaders(
        long req,
        byte[] header,
        byte[] others);

    /**
     *  Function that writes the buffer specified to the HTTP client.
     *
     *@param  req         Reference to the SERequest object
     *@param  buffer      Bytes to be written
     *@param  length      Number of bytes to be written
     *@param  flushblock  True if the data to be written is from the flush
     *									method.
     *                    This is for the case where HTTP keep alives are being used.
     *@param  done        true if req.done() was called, false otherwise.
     *@return             SUCCESS or FAILURE
     */
    public static native byte writeClient(
        long req,
        byte[] buffer,
        int length,
        boolean flushblock,
        boolean done);

    /**
     *  Read a buffer of data of the specified length.
     *
     *@param  req     Reference to the SERequest object
     *@param	len    length of bytes to read
     *@param  more    true if SERequest.isNextBufferAvailable() was called,
     *                   false otherwise.
     *@return the data read
     */
    public static native byte[] readClient(
        long req,
        int len,
        boolean more);

    /**
     *  Function that will make a call back into the ISAPI/NSAPI layer and 
     *  returns if there is data available to be read or not.
     *
     *@param  req     Reference to the SERequest object
     *@return         bytes available
     */
    public static native int bytesAvailable(long req);

    /**
     *  Output a string to the debugger context. (typically null)  The string
     *  given should be null terminated.
     *
     *@param  buffer  Buffer to be sent
     */
    public static native void outputDebugString(byte[] buffer);

    /**
     *  Translate a virtual path into something realish.  If out of context,
     *  weird things can happen.
     *
     *@param  req   Reference to the SERequest object
     *@param  path  Physical path requested.
     *@return       Translated String buffer;
     */
    public static native String getRealPath(long req, String path);

    /**
     *  Return the client certificate from a clients request for IIS ONLY.<p>
     *
     *  isClientCertAvailable() needs to be called first to prevent
     *  unnecessary parsing on the C side of the ISAPI layer.
     *
     *@param  req   Reference to the SERequest object
     *@return       String of client certificate information held in
     *                the SSL connection
     */
    public static native String getClientCertificate(long req);

    /**
     *  Return the encryption bit strength (ie.. 40,128) being used.
     *
     *@param  req                  Reference to the SERequest object
     *@return                      String bit strength
     */
    public static native String getKeySize(long req);

    /**
     *  Set the internal Ctrl+C handler on the C side of DLL.
     *
     *
     */
    public static native void setCtrlHandler();

    /**
     *  Set the physical path in a Virtual Server context on the C side of DLL.
     *
     *
     */
    public static native void setPhysicalPath(long reqHandle, String path);

}
