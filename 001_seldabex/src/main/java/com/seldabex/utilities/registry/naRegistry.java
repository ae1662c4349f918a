/*
 * Defines a registry access type whose methods do nothing: reads return an empty string, zero or
 * null, writes report success, and getSpecial is false. naRegistryI and naRegistryS extend it with
 * real Windows registry access, and logToSystemOut prefixes each message with the product version.
 */
package com.seldabex.utilities.registry;

import com.seldabex.servletexec.ProductInfo;

import java.util.Enumeration;

public class naRegistry {
    public naRegistry() {
    }

    public naRegistry(Object nothing) {
    }

    public String getRegistryValue(String keyName, String valueName) {
        return "";
    }

    public boolean setRegistryValue(String keyName, String valueName, Object value) {
        return true;
    }

    public Integer getRegistryInteger(String keyName, String valueName) {
        return new Integer(0);
    }

    public String setRegistryInteger(String keyName, String valueName, Integer value) {
        return "";
    }

    public Enumeration getAll(String keyName) {
        return null;
    }

    public boolean getSpecial() {
        return false;
    }

    public String toString() {
        return "";
    }

    protected static void logToSystemOut(String s) {
        System.out.println(ProductInfo.PRODUCT_VERSION + " (naRegistry): " + s);
    }


}
