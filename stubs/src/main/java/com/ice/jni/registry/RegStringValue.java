// Stand-in for the ICE JNI Registry library (com.ice.jni.registry): a string (REG_SZ) value of a
// Windows registry key.
package com.ice.jni.registry;

public class RegStringValue extends RegistryValue {
    private String data;

    public RegStringValue(RegistryKey key, String name, String data) {
        super(key, name);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
