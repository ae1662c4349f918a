/*
 * Runs AdminServlet.allowIP against allow lists decoded by ServletExec.DecodeAllow: loopback
 * passes with no list, and other addresses need a matching entry.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** AdminServlet.allowIP, the address check in front of the admin pages and the SHUTDOWN request. */
public class AdminServletTest {

    private static boolean allow(String ip, String allowList) {
        // DecodeAllow puts the IPv4 patterns at [0] and the IPv6 patterns at [1].
        int[][] ips = ServletExec.DecodeAllow(allowList);
        return AdminServlet.allowIP(ip, ips[0], ips[1]);
    }

    @Test
    public void loopbackIsAlwaysAllowed() {
        assertTrue(allow("127.0.0.1", null));
        assertTrue(allow("0:0:0:0:0:0:0:1", null));
        assertTrue(AdminServlet.allowIP("::1", Constants.LOCAL_IP_v4, Constants.LOCAL_IP_v6));
    }

    @Test
    public void otherAddressesMustMatchTheList() {
        assertTrue(allow("127.0.0.5", "127.0.0.*"));
        assertTrue(allow("127.0.0.5", "127.9.9.9, 127.0.*.5"));
        assertFalse(allow("127.0.0.5", "127.0.9.*"));
        assertFalse(allow("127.0.0.5", null));
        // A three-part address fails even a pattern made only of wildcards.
        assertFalse(allow("127.0.0", "*.*.*.*"));
        assertFalse(allow("0:0:0:0:0:0:0:1:2", "[*:*:*:*:*:*:*:*]"));
    }
}
