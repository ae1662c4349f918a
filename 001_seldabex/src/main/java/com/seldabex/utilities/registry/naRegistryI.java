/*
 * Reads and writes Windows registry values through a registry manager service fetched from the
 * installer proxy object given to the constructor. The constructor stores that service and one
 * installer variable in static fields, so all instances share whatever the latest construction
 * fetched. Every other method works through that service. Failures are caught and printed, and
 * callers get null, false or zero instead of an exception; deleteRegistryKey also logs a stack
 * trace rendered by convertToString.
 */
package com.seldabex.utilities.registry;

import com.seldabex.Environment;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.SimpleRegistryManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

public class naRegistryI extends naRegistry {
    private static SimpleRegistryManager winReg;
    private static String specialVariable = null;

    /**
     * extIP must be an InstallerProxy; the cast inside the try is covered by its catch, but the
     * getVariable call after it is not.
     */
    public naRegistryI(Object extIP) {
        Environment.log.print("Note: find & load registry class library...");
        try {
            winReg = (SimpleRegistryManager)
                ((InstallerProxy) extIP).getService(SimpleRegistryManager.class);
            Environment.log.println("OK.");
            if (winReg == null) {
                System.out.println("Problem getting registry access!");
            }
        } catch (Exception e) {
            System.out.println("Exception getting registry access! " +
                               e.getMessage());
        }
        specialVariable = (String) ((InstallerProxy) extIP).getVariable("$BlueDragonTYPE$");
        System.out.println("Installer type is {" + specialVariable + "}.");
    }

    public String getRegistryValue(String keyName, String valueName) {
        try {
            return (String) winReg.getRegistryKeyValue(keyName, valueName);
        } catch (Exception e) {
            System.out.println("Problem getting value '" + keyName + '\\' + valueName + "': " + e.getMessage());
        }
        return null;
    }

    /**
     * Tries the write first, and only when the service reports false does it create keyName and
     * write again, so an existing key is not recreated. Returns true only when one of the two
     * writes succeeds.
     */
    public boolean setRegistryValue(String keyName, String valueName,
                                    Object value) {
        try {
            // if success, return boolean
            if (winReg.setRegistryKeyValue(keyName, valueName, value)) {
                return true;
            }
            // otherwise try creating the key
            boolean stat = winReg.createRegistryKey(keyName);
            if (stat == false) {
                System.out.println("registry: could not create the key ["+keyName+"]");
                return false;
            }
            stat = winReg.setRegistryKeyValue(keyName, valueName, value);
            if (stat == false) {
                return false;
            }
            return true;
        } catch (Exception e) {
            System.out.println("Problem setting value '" + keyName + '\\' +
                               valueName + "': " + e.getMessage());
        }
        return false;
    }

    /**
     * Returns 0 when the stored value is 0, and also when the read fails or the value is not an
     * Integer, so callers cannot tell these cases apart.
     */
    public Integer getRegistryInteger(String keyName, String valueName) {
        try {
            return (Integer) winReg.getRegistryKeyValue(keyName, valueName);
        } catch (Exception e) {
            System.out.println("Problem getting value '" + keyName + '\\' + valueName + "': " + e.getMessage());
        }
        return new Integer(0);
    }

    /**
     * Unlike setRegistryValue, this does not create a missing key; it returns valueName on success
     * and null on any failure.
     */
    public String setRegistryInteger(String keyName, String valueName,
                                      Integer value) {
        try {
            if (winReg.setRegistryKeyValue(keyName, valueName, value)) return valueName;
            return null;
        } catch (Exception e) {
            System.out.println("Problem setting value '" + keyName + '\\' +
                               valueName + "': " + e.getMessage());
        }
        return null;
    }

    public boolean deleteRegistryKey(String keyName) {
        boolean success = winReg.deleteRegistryKey(keyName);
        if (!success) {
            Environment.log.println("Unable to delete keyName=|" + keyName + '|');
            try {
                // The Throwable is thrown and caught only so that its stack trace shows which
                // caller asked for the failed delete.
                throw new Throwable("diagnostic trace...");
            } catch (Throwable t) {
                Environment.log.println(convertToString(t));
            }
        }
        return success;
    }

    /**
     * Returns an empty string for null and otherwise the printed stack trace; the flush moves the
     * writer's buffered text into the byte stream before it is read.
     */
    public static String convertToString(Throwable t) {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        if (t != null) {
            PrintWriter pw = new PrintWriter(ba);
            t.printStackTrace(pw);
                                 pw.flush();
        }
        return ba.toString();
    }
    /**
     * True only when the installer variable read in the constructor is exactly "free".
     */
    public boolean getSpecial() {
        if (specialVariable.equals("free")) return true;
        return false;
    }


    public String toString() {
        return "SimpleRegistryManager";
    }

}
