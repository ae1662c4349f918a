// Stand-in for the ICE JNI Registry library (com.ice.jni.registry): a 32-bit number (REG_DWORD)
// value of a Windows registry key.
package com.ice.jni.registry;

public class RegDWordValue extends RegistryValue {
    private int data = 0;

    public RegDWordValue(RegistryKey key, String name) {
        super(key, name);
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
