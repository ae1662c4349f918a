package com.seldabex.servletexec.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.seldabex.servletexec.AuthConstraint;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

/**
 * A .NET session as the adapter hands it over (DotNetSessionData: id, cookieless, timeout in
 * minutes, the session table) and the byte form in which values go back to the adapter, the form
 * that HttpServerRequest reads (a 4-byte little-endian char count, then two bytes a char).
 */
public class DotNetSessionTest {

    @Test
    public void worksOnTheAdaptersSessionTable() {
        DotNetSessionData data = new DotNetSessionData();
        data.setId("4rdsfcyw1mbqjh55uypwaa45");
        data.setIsCookieless(true);
        data.setTimeout(20);
        data.addData("Static.site", "main");
        data.addData("count", Integer.valueOf(1));
        DotNetSession session = new DotNetSession(data);

        assertTrue(session.isUsingUrlRewriting() && !session.isUsingCookies());
        // 20 minutes × 60 = 1200 seconds.
        assertEquals(1200, session.getMaxInactiveInterval());
        assertFalse(session.isDirty());

        session.setAttribute("count", Integer.valueOf(2));
        assertEquals(Integer.valueOf(2), data.getData().get("count"));
        assertTrue(session.isDirty());
        // .NET keeps whole minutes: a part of a minute counts as a minute
        session.setMaxInactiveInterval(61);
        // 61 s is rounded up to 2 whole minutes, so reading it back gives 2 × 60 = 120 s.
        assertEquals(2, data.getTimeout());
        assertEquals(120, session.getMaxInactiveInterval());

        // The Static.site entry can't be set or removed, and a Vector value is refused. The line
        // after checks the table is unchanged.
        assertThrows(IllegalArgumentException.class, () -> session.setAttribute("Static.site", "other"));
        assertThrows(IllegalArgumentException.class, () -> session.removeAttribute("Static.site"));
        assertThrows(IllegalArgumentException.class, () -> session.setAttribute("list", new Vector()));
        assertEquals("main", data.getData().get("Static.site"));
    }

    @Test
    public void sendsValuesInTheAdaptersByteForm() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DotNetSessionData.sendString(out, (byte) 8, "h\u00e9");
        DotNetSessionData.sendInt(out, (byte) 8, 0x01020304);
        AuthConstraint ac = new AuthConstraint();
        ac.setRoleNames(new Vector());
        ac.addRoleName("ab");
        ac.setDescription("d");
        DotNetSessionData.sendAuthConstraint(out, (byte) 8, ac);

        // Each value is a tag byte followed by its data. "hé" is count 2, then 'h',0 and 0xe9,0.
        // The int is 04 03 02 01, low byte first. The constraint is a role count of 1, "ab" as
        // count 2 with its chars, then "d" as count 1, with no tag before each string.
        assertArrayEquals(new byte[] {8, 2, 0, 0, 0, 'h', 0, (byte) 0xe9, 0,
                                      8, 4, 3, 2, 1,
                                      8, 1, 0, 0, 0, 2, 0, 0, 0, 'a', 0, 'b', 0, 1, 0, 0, 0, 'd', 0},
                          out.toByteArray());
    }
}
