package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;

/**
 * The reversible form in which security.xml (and the older users.properties) stores users'
 * passwords. The password's UTF-8 bytes are mixed with a mask sequence and written as
 * lower-case hex digits, so the encoded form holds only [0-9a-f]: it needs no escaping in XML
 * and holds none of the '=' and ',' that separate users.properties values. The empty password
 * encodes to "". This hides a password from a casual look at the file; it is no protection
 * against anyone who can read this class.
 */
public class Encrypt
{
    private static final char[] hexDigits = "0123456789abcdef".toCharArray();

    private static byte[] mask = null;

    /**
     * Builds the mask sequence (256 bytes from a linear congruential generator). encode and
     * decode call it themselves when it has not been called yet.
     */
    public static synchronized void init()
    {
        // Returns at once when the table exists, so later calls reuse the first mask and the
        // encoded forms stay decodable.
        if (mask != null)
            return;
        byte[] m = new byte[256];
        int x = 0x2F6B;
        for (int i = 0; i < m.length; i++)
        {
            // The int product overflows and wraps; masking with 0x7FFFFFFF keeps the low 31 bits,
            // so x stays non-negative.
            x = (x * 1103515245 + 12345) & 0x7FFFFFFF;
            // The cast keeps bits 16 to 23 of x as the mask byte.
            m[i] = (byte) (x >>> 16);
        }
        // Assigned only once filled, so init never hands out a partly built table.
        mask = m;
    }

    /**
     * Returns the encoded form of a password; null gives null.
     */
    public static String encode(String s)
    {
        if (s == null)
            return (null);
        init();
        byte[] b;
        try {
            b = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            b = s.getBytes();
        }
        StringBuffer buf = new StringBuffer(b.length * 2);
        for (int i = 0; i < b.length; i++)
        {
            // Mask bytes repeat every 256 input bytes. The & 0xFF gives 0..255, so v 195 becomes
            // digits 'c' and '3'.
            int v = (b[i] ^ mask[i % mask.length]) & 0xFF;
            buf.append(hexDigits[v >>> 4]);
            buf.append(hexDigits[v & 0x0F]);
        }
        return (buf.toString());
    }

    /**
     * Returns the password from its encoded form; null when s is null or not an encoded form
     * (odd length or a character that is no hex digit).
     */
    public static String decode(String s)
    {
        if (s == null || (s.length() % 2) != 0)
            return (null);
        init();
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
        {
            // Character.digit also accepts 'A' to 'F', so upper-case hex decodes too.
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0)
                return (null);
            // XOR with the same mask byte at the same position undoes encode.
            b[i] = (byte) (((hi << 4) | lo) ^ mask[i % mask.length]);
        }
        try {
            return (new String(b, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return (new String(b));
        }
    }
}
