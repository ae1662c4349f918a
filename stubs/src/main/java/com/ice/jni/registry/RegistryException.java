// Stand-in for the ICE JNI Registry library (com.ice.jni.registry): a failed registry operation,
// with the Windows error code.
package com.ice.jni.registry;

public class RegistryException extends Exception {
    public static final int ERROR_FILE_NOT_FOUND = 2;
    public static final int ERROR_INVALID_DATATYPE = 1804;

    private int errorCode;

    public RegistryException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
