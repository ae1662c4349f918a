// Stand-in for the ICE JNI Registry library (com.ice.jni.registry): a named value of a Windows
// registry key.
package com.ice.jni.registry;

public abstract class RegistryValue {
    protected RegistryKey key;
    protected String name;

    public RegistryValue(RegistryKey key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
