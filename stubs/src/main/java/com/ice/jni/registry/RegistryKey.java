// Stand-in for the ICE JNI Registry library (com.ice.jni.registry): one Windows registry key,
// holding its subkeys and values in memory. Key and value names are matched ignoring case, as in
// the registry; a path of several keys is separated by '\'.
package com.ice.jni.registry;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class RegistryKey {
    private String name;
    private Hashtable subKeys = new Hashtable();   // lower-case name -> RegistryKey
    private Hashtable values = new Hashtable();    // lower-case name -> RegistryValue
    private Vector valueNames = new Vector();

    RegistryKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Opens an existing subkey; the access mode is not checked.
     */
    public RegistryKey openSubKey(String subkey, int access) throws NoSuchKeyException, RegistryException {
        RegistryKey key = this;
        StringTokenizer st = new StringTokenizer(subkey, "\\");
        while (st.hasMoreTokens()) {
            RegistryKey next;
            synchronized (key) {
                next = (RegistryKey) key.subKeys.get(st.nextToken().toLowerCase());
            }
            if (next == null)
                throw new NoSuchKeyException("key not found: " + name + "\\" + subkey);
            key = next;
        }
        return key;
    }

    /**
     * Opens the subkey, creating it and any missing key above it first.
     */
    public RegistryKey createSubKey(String subkey, String className, int access) throws RegistryException {
        // className and access are ignored in this stub, unlike the library, which passes both to
        // the registry when it creates a key.
        RegistryKey key = this;
        StringTokenizer st = new StringTokenizer(subkey, "\\");
        while (st.hasMoreTokens()) {
            String part = st.nextToken();
            synchronized (key) {
                RegistryKey next = (RegistryKey) key.subKeys.get(part.toLowerCase());
                if (next == null) {
                    next = new RegistryKey(key.name + "\\" + part);
                    key.subKeys.put(part.toLowerCase(), next);
                }
                key = next;
            }
        }
        return key;
    }

    /**
     * The keys live in memory, so there is nothing to write out.
     */
    public void flushKey() throws RegistryException {
    }

    public synchronized void setValue(RegistryValue value) throws RegistryException {
        String lower = value.getName().toLowerCase();
        if (values.put(lower, value) == null)
            valueNames.addElement(value.getName());
    }

    public synchronized RegistryValue getValue(String valueName) throws RegistryException {
        RegistryValue value = (RegistryValue) values.get(valueName.toLowerCase());
        if (value == null)
            throw new RegistryException("value not found: " + name + "\\" + valueName, RegistryException.ERROR_FILE_NOT_FOUND);
        return value;
    }

    public String getStringValue(String valueName) throws RegistryException {
        RegistryValue value = getValue(valueName);
        if (!(value instanceof RegStringValue))
            throw new RegistryException("value is not a string: " + name + "\\" + valueName, RegistryException.ERROR_INVALID_DATATYPE);
        return ((RegStringValue) value).getData();
    }

    /**
     * Enumerates the names of this key's values in the order they were first set.
     */
    public synchronized Enumeration valueElements() throws RegistryException {
        return ((Vector) valueNames.clone()).elements();
    }
}
