package com.seldabex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** SpawnProcess runs a command and keeps all of its output, also more than one read holds. */
public class SpawnProcessTest {

    @Test
    public void keepsTheWholeOutputAndTheExitStatus() {
        SpawnProcess sp = new SpawnProcess(false);
        // 20000 lines come to 108894 bytes of output. This needs seq on the path.
        assertTrue(sp.execute(System.getProperty("java.io.tmpdir"), "seq 1 20000"));
        String[] lines = sp.getStdOutput().split("\n");
        assertEquals(20000, lines.length);
        assertEquals("20000", lines[19999]);
        assertEquals(0, sp.getPstatus());
    }
}
