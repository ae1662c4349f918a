/*
 * Reads and writes Windows registry values through a native JNI registry library, which the
 * constructor loads from a DLL near the working directory. The constructor also caches the HKLM,
 * HKCU and HKU top-level keys. Each get or set method then strips a leading hive name from the
 * full key path, picks the matching cached top key, opens or creates the subkey, and reads or
 * writes the value. The chosen top key stays in regTopKey, which later calls and toString reuse.
 * Errors are logged and returned as null, false or zero.
 */
package com.seldabex.utilities.registry;

import com.ice.jni.registry.NoSuchKeyException;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.io.File;
import java.util.Enumeration;

public class naRegistryS extends naRegistry {
  private static Registry winReg;
  /**
   * This is the top key picked by the most recent lookup. A key path without a recognised hive
   * prefix is resolved under it, and toString reports its name.
   */
  private RegistryKey regTopKey;
  private RegistryKey regTK_HKLM;
  private RegistryKey regTK_HKCU;
  private RegistryKey regTK_HKU;
  private static String specialVariable = null;



    public naRegistryS(Object nothing) {
      try {
            // Looks first in ../lib and then in lib, both relative to user.dir. If neither file
            // exists, it returns before loading anything, which leaves all three top keys null.
            String FS = System.getProperty("file.separator");
            String dir = System.getProperty("user.dir");
            File registryLib = new File(dir+FS+".."+FS+"lib"+FS+"ICE_JNIRegistry.dll");
            if(registryLib.exists() == false) {
                registryLib = new File(dir+FS+"lib"+FS+"ICE_JNIRegistry.dll");
                if(registryLib.exists() == false) {
                    return;
                }
            }

            logToSystemOut("Loading registry classes from: " +registryLib.toString());
            System.load(registryLib.toString());
            winReg = new Registry();
            if (winReg == null) {
                logToSystemOut("Problem getting registry classes!");
            }

	} catch (Exception e) {
            logToSystemOut("Exception getting registry classes! " +
                               e.getMessage());
        }

	// This runs after the try, so the top keys are fetched even if loading the library threw.
	regTK_HKLM = Registry.getTopLevelKey(Registry.HKEY_LOCAL_MACHINE.getName());
        if (regTK_HKLM == null) {
            logToSystemOut("Problem getting registry 'topkey regTK_HKLM' access!");
        }
	regTK_HKCU = Registry.getTopLevelKey(Registry.HKEY_CURRENT_USER.getName());
        if (regTK_HKCU == null) {
            logToSystemOut("Problem getting registry 'topkey regTK_HKCU' access!");
        }
	regTK_HKU = Registry.getTopLevelKey(Registry.HKEY_USERS.getName());
        if (regTK_HKU == null) {
            logToSystemOut("Problem getting registry 'topkey regTK_HKU' access!");
        }
    }

    public String getRegistryValue(String keyName, String valueName) {
      String key;
      // For example, "HKEY_LOCAL_MACHINE\\Software\\App" becomes the relative path "Software\\App"
      // under regTK_HKLM. Only the three cached hives are recognised, and the trailing backslash
      // is part of each prefix.
      if(keyName.startsWith("HKEY_LOCAL_MACHINE\\")) {
        key = keyName.substring("HKEY_LOCAL_MACHINE\\".length());
        regTopKey = regTK_HKLM;
      } else if(keyName.startsWith("HKEY_CURRENT_USER\\")) {
        key = keyName.substring("HKEY_CURRENT_USER\\".length());
        regTopKey = regTK_HKCU;
      } else if(keyName.startsWith("HKEY_USERS\\")) {
        key = keyName.substring("HKEY_USERS\\".length());
        regTopKey = regTK_HKU;
      } else {
        key = keyName;
      }

      RegistryKey subKey;
      try {
	subKey = regTopKey.openSubKey(key,4);
      }
      catch(NoSuchKeyException e) {
	subKey = null;
      }
      catch(RegistryException e) {
	subKey = null;
	logToSystemOut("Problem with registry access; error=" + e.getErrorCode() + " " + e.getMessage());
      }
      if (subKey == null) {
        return null;
      }

        try {
            return subKey.getStringValue(valueName);
        } catch (RegistryException e) {
            logToSystemOut("Problem getting value '" + valueName + "' from key '" + keyName + "': " + e.getMessage());
        }
        return null;
    }

   public boolean setRegistryValue(String keyName, String valueName,String data) {
       String key;
       if(keyName.startsWith("HKEY_LOCAL_MACHINE\\")) {
        key = keyName.substring("HKEY_LOCAL_MACHINE\\".length());
        regTopKey = regTK_HKLM;
      } else if(keyName.startsWith("HKEY_CURRENT_USER\\")) {
        key = keyName.substring("HKEY_CURRENT_USER\\".length());
        regTopKey = regTK_HKCU;
      } else if(keyName.startsWith("HKEY_USERS\\")) {
        key = keyName.substring("HKEY_USERS\\".length());
        regTopKey = regTK_HKU;
      } else {
        key = keyName;
      }
      RegistryKey subKey;
      try {
	// The key is obtained with createSubKey rather than openSubKey, so a missing key path can be
	// created before the string value is written. The key is flushed once after it is obtained and
	// again after the value is set.
	subKey = regTopKey.createSubKey(key,"",2);
      }
      catch(RegistryException ex) {
	subKey = null;
	logToSystemOut("ERROR creating subKey: "+ex.getMessage());
      }

      if(subKey != null) {
	try {
	  subKey.flushKey();
	}
	catch (RegistryException ex) {
	  subKey = null;
	  System.err.println("ERROR flushing and closing key: "+ex.getMessage());
	}
      }
      if (subKey == null) {
	  logToSystemOut("FAILED to create Key " + keyName);
      }
     RegStringValue value = new RegStringValue(subKey,valueName,data);
     // Any exception from storing or flushing, of any type, is logged and turns the result into
     // false.
     try {
       subKey.setValue(value);
       subKey.flushKey();
     }
     catch(Exception e) {
       logToSystemOut("Problem setting value '" + valueName + "' into key '" + keyName + "': " + e.getMessage());
       return false;
     }
    return true;
   }

    public Integer getRegistryInteger(String keyName, String valueName) {
      String key;
      if(keyName.startsWith("HKEY_LOCAL_MACHINE\\")) {
        key = keyName.substring("HKEY_LOCAL_MACHINE\\".length());
        regTopKey = regTK_HKLM;
      } else if(keyName.startsWith("HKEY_CURRENT_USER\\")) {
        key = keyName.substring("HKEY_CURRENT_USER\\".length());
        regTopKey = regTK_HKCU;
      } else if(keyName.startsWith("HKEY_USERS\\")) {
        key = keyName.substring("HKEY_USERS\\".length());
        regTopKey = regTK_HKU;
      } else {
        key = keyName;
      }

      RegistryKey subKey;
      try {
	// Opens the key with a different access value from the one getRegistryValue and getAll use.
	// Unlike those methods, it logs a missing key along with a stack trace.
	subKey = regTopKey.openSubKey(key,1);
      }
      catch(NoSuchKeyException e) {
	subKey = null;
        logToSystemOut("Problem getting integer(1) '" + keyName + '\\' + valueName + "': " + e.getMessage());
        e.printStackTrace();
      }
      catch(RegistryException e) {
	subKey = null;
        logToSystemOut("Problem getting integer(2) '" + keyName + '\\' + valueName + "': " + e.getMessage());
        e.printStackTrace();
      }
      if (subKey == null) {
        return new Integer(0);
      }

	try {
	    // The value is read as a DWORD. Every logged failure returns 0, so callers see a missing
	    // value and a stored 0 the same way.
	    RegDWordValue val = (RegDWordValue) subKey.getValue(valueName);
	    return new Integer(val.getData());
	} catch (RegistryException e) {
            logToSystemOut("Problem getting integer(3) '" + keyName + '\\' + valueName + "': " + e.getMessage());
            e.printStackTrace();
        }
        return new Integer(0);
    }

    /**
     * Follows the same key creation and flush sequence as setRegistryValue, but stores a DWORD
     * built from data. Returns valueName on success and null when storing fails, the same
     * convention naRegistryI uses.
     */
    public String setRegistryInteger(String keyName, String valueName,Integer data) {
        String key;
        if(keyName.startsWith("HKEY_LOCAL_MACHINE\\")) {
          key = keyName.substring("HKEY_LOCAL_MACHINE\\".length());
          regTopKey = regTK_HKLM;
        } else if(keyName.startsWith("HKEY_CURRENT_USER\\")) {
          key = keyName.substring("HKEY_CURRENT_USER\\".length());
          regTopKey = regTK_HKCU;
        } else if(keyName.startsWith("HKEY_USERS\\")) {
          key = keyName.substring("HKEY_USERS\\".length());
          regTopKey = regTK_HKU;
        } else {
          key = keyName;
        }
        RegistryKey subKey;
        try {
          subKey = regTopKey.createSubKey(key,"",2);
        }
        catch(RegistryException ex) {
        subKey = null;
	logToSystemOut("Problem setting subkey '" + keyName + '\\' + valueName + "': " + ex.getMessage());
        }
        if(subKey != null) {
        try {
        subKey.flushKey();
        }
        catch (RegistryException ex) {
        subKey = null;
        System.err.println("ERROR flushing and closing subkey: "+ex.getMessage());
        }
        }
        if (subKey == null) {
            logToSystemOut("FAILED to create subkey " + keyName + '\\' + valueName);
        }
      RegDWordValue value = new RegDWordValue(subKey,valueName);
      value.setData(data);
      try {
        subKey.setValue(value);
        subKey.flushKey();
      } catch (Exception e) {
	logToSystemOut("Problem setting value '" + keyName + '\\' + valueName + "': " + e.getMessage());
	return null;
      }
      return valueName;
    }

    /**
     * Returns the enumeration from valueElements for the key's values, or null when the key is
     * missing or cannot be read.
     */
    public Enumeration getAll(String keyName) {
      String key;
      if(keyName.startsWith("HKEY_LOCAL_MACHINE\\")) {
        key = keyName.substring("HKEY_LOCAL_MACHINE\\".length());
        regTopKey = regTK_HKLM;
      } else if(keyName.startsWith("HKEY_CURRENT_USER\\")) {
        key = keyName.substring("HKEY_CURRENT_USER\\".length());
        regTopKey = regTK_HKCU;
      } else if(keyName.startsWith("HKEY_USERS\\")) {
        key = keyName.substring("HKEY_USERS\\".length());
        regTopKey = regTK_HKU;
      } else {
        key = keyName;
      }

      RegistryKey subKey;
      try {
	subKey = regTopKey.openSubKey(key,4);
      }
      catch(NoSuchKeyException e) {
	subKey = null;
      }
      catch(RegistryException e) {
	subKey = null;
	logToSystemOut("Problem with registry access; error=" + e.getErrorCode() + " " + e.getMessage());
      }
      if (subKey == null) {
        return null;
      }

        try {
            return subKey.valueElements();
        } catch (RegistryException e) {
            logToSystemOut("Problem getting value '" + keyName + "': " + e.getMessage());
        }
        return null;
    }


    public boolean getSpecial() {
        if (specialVariable.equals("free")) return true;
        return false;
    }

    /**
     * Gives the name of the top key chosen by the most recent get or set call.
     */
    public String toString() {
        return regTopKey.getName();
    }

}
