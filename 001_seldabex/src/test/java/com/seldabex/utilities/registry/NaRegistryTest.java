/*
 * Tests two registry wrappers on one key path that starts with its hive name. The first test gives
 * naRegistryS a temporary working directory with a lib folder, switches user.dir to it only while
 * the object is built, then writes a string and an integer and reads them back, also through an
 * upper-cased path and through the list of value names. The second test drives naRegistryI through
 * an InstallerProxy, writes under a key that does not exist yet, then deletes the key's parent and
 * checks that the values and the key are gone.
 */
package com.seldabex.utilities.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zerog.ia.api.pub.InstallerProxy;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;

/** The registry wrappers write keys and values and read them back. */
public class NaRegistryTest {

    private static final String KEY = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Test Vendor\\Test Product";

    @Test
    public void naRegistrySReadsBackWhatItWrote() throws Exception {
        // naRegistryS opens the registry only after loading its native library from lib under
        // the working directory; any loadable library takes that place here.
        File dir = Files.createTempDirectory("registry").toFile();
        new File(dir, "lib").mkdir();
        Files.copy(new File(System.getProperty("java.home"), "lib/libsyslookup.so").toPath(),
                new File(dir, "lib/ICE_JNIRegistry.dll").toPath());
        // The old user.dir is kept so the finally block can put it back even when the constructor
        // throws; later tests then see the real working directory again.
        String userDir = System.getProperty("user.dir");
        System.setProperty("user.dir", dir.getPath());
        naRegistryS reg;
        try {
            reg = new naRegistryS(null);
        } finally {
            System.setProperty("user.dir", userDir);
        }

        // Before any write, a missing string value reads as null, not as an empty string or an
        // exception.
        assertNull(reg.getRegistryValue(KEY, "CurrentVersion"));
        assertTrue(reg.setRegistryValue(KEY, "CurrentVersion", "7.1"));
        // setRegistryInteger returns the name of the value it wrote, not a success flag.
        assertEquals("Port", reg.setRegistryInteger(KEY, "Port", new Integer(9999)));
        // The upper-cased path finds the same value, so key lookup here does not depend on case.
        assertEquals("7.1", reg.getRegistryValue(KEY.toUpperCase(), "CurrentVersion"));
        assertEquals(new Integer(9999), reg.getRegistryInteger(KEY, "Port"));
        assertEquals("HKEY_LOCAL_MACHINE", reg.toString());
        // The test expects the value names in the order they were written: CurrentVersion, then
        // Port.
        assertEquals(java.util.Arrays.asList("CurrentVersion", "Port"), Collections.list(reg.getAll(KEY)));
        // A missing key reads as Integer 0 for an integer value, unlike the null that a missing
        // string value gives.
        assertEquals(new Integer(0), reg.getRegistryInteger("HKEY_CURRENT_USER\\SOFTWARE\\Missing", "Port"));
    }

    @Test
    public void naRegistryICreatesTheKeyOnFirstWrite() {
        InstallerProxy installer = new InstallerProxy();
        installer.setVariable("$BlueDragonTYPE$", "free");
        naRegistryI reg = new naRegistryI(installer);
        // With that installer variable set to "free", getSpecial reports true.
        assertTrue(reg.getSpecial());

        assertTrue(reg.setRegistryValue(KEY, "Home", "/opt/product"));
        assertEquals("/opt/product", reg.getRegistryValue(KEY, "Home"));
        assertEquals("Port", reg.setRegistryInteger(KEY, "Port", new Integer(9999)));
        assertEquals(new Integer(9999), reg.getRegistryInteger(KEY, "Port"));
        // Deleting the parent key takes KEY with it, so the next read gives null and a second
        // delete of KEY reports false.
        assertTrue(reg.deleteRegistryKey("HKEY_LOCAL_MACHINE\\SOFTWARE\\Test Vendor"));
        assertNull(reg.getRegistryValue(KEY, "Home"));
        assertFalse(reg.deleteRegistryKey(KEY));
    }
}
