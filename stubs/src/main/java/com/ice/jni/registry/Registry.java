// Stand-in for the ICE JNI Registry library (com.ice.jni.registry, with its native DLL): the
// Windows registry. The top-level keys and every key and value written below them are kept in
// memory for the life of the JVM, so what is written can be read back.
package com.ice.jni.registry;

public class Registry {
    public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey("HKEY_LOCAL_MACHINE");
    public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey("HKEY_CURRENT_USER");
    public static final RegistryKey HKEY_USERS = new RegistryKey("HKEY_USERS");

    /**
     * Unlike the ICE library, no HKEY_CLASSES_ROOT: that name gives null.
     */
    private static final RegistryKey[] topLevelKeys = { HKEY_LOCAL_MACHINE, HKEY_CURRENT_USER, HKEY_USERS };

    public Registry() {
    }

    /**
     * Returns the top-level key of that name (case ignored, as in the registry), or null.
     */
    public static RegistryKey getTopLevelKey(String name) {
        for (int i = 0; i < topLevelKeys.length; i++) {
            if (topLevelKeys[i].getName().equalsIgnoreCase(name))
                return topLevelKeys[i];
        }
        return null;
    }
}
