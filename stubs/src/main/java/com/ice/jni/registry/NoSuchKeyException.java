// Stand-in for the ICE JNI Registry library (com.ice.jni.registry): the key to open does not
// exist.
package com.ice.jni.registry;

public class NoSuchKeyException extends RegistryException {
    public NoSuchKeyException(String message) {
        super(message, ERROR_FILE_NOT_FOUND);
    }
}
