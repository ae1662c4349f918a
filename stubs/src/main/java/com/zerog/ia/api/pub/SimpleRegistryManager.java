// Stand-in for the installer's registry service (com.zerog.ia.api.pub.SimpleRegistryManager):
// Windows registry keys, named by their full path ("HKEY_LOCAL_MACHINE\SOFTWARE\..."), and their
// values, kept in memory. Names are matched ignoring case, as in the registry.
package com.zerog.ia.api.pub;

import java.util.Enumeration;
import java.util.Hashtable;

public class SimpleRegistryManager {
    private Hashtable keys = new Hashtable();    // lower-case key path -> Hashtable of values

    private static String normalize(String keyName) {
        String k = keyName.toLowerCase();
        while (k.endsWith("\\"))
            k = k.substring(0, k.length() - 1);
        return k;
    }

    /**
     * Returns the value (a String or an Integer), or null when the key or value does not exist.
     */
    public synchronized Object getRegistryKeyValue(String keyName, String valueName) {
        Hashtable values = (Hashtable) keys.get(normalize(keyName));
        return (values == null) ? null : values.get(valueName.toLowerCase());
    }

    /**
     * Sets the value in an existing key; returns false when the key does not exist.
     */
    public synchronized boolean setRegistryKeyValue(String keyName, String valueName, Object value) {
        Hashtable values = (Hashtable) keys.get(normalize(keyName));
        if (values == null || value == null)
            return false;
        values.put(valueName.toLowerCase(), value);
        return true;
    }

    /**
     * Creates the key and any missing key above it; returns true when the key exists afterwards.
     */
    public synchronized boolean createRegistryKey(String keyName) {
        String k = normalize(keyName);
        int pos = -1;
        while ((pos = k.indexOf('\\', pos + 1)) != -1) {
            if (!keys.containsKey(k.substring(0, pos)))
                keys.put(k.substring(0, pos), new Hashtable());
        }
        if (!keys.containsKey(k))
            keys.put(k, new Hashtable());
        // Always true in this stub, since an in-memory table cannot fail; the installer's service
        // returns false when the registry refuses the key.
        return true;
    }

    /**
     * Deletes the key with its subkeys and values; returns false when the key does not exist.
     */
    public synchronized boolean deleteRegistryKey(String keyName) {
        String k = normalize(keyName);
        if (keys.remove(k) == null)
            return false;
        Enumeration e = ((Hashtable) keys.clone()).keys();
        while (e.hasMoreElements()) {
            String sub = (String) e.nextElement();
            if (sub.startsWith(k + "\\"))
                keys.remove(sub);
        }
        return true;
    }
}
