package com.seldabex.servletexec.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Static string utilities: blank tests, replacing, splitting into and joining from lists,
 * property-value escaping and the address-list helpers of the allow settings.
 */
public class StringHelper
{

/**
 * True for null, for the empty string, and for strings made only of characters that trim()
 * removes, such as spaces and tabs.
 */
public static boolean isWhiteSpace(String s)
{
	if (s == null || s.trim().equals(""))
	{
		return true;
	}
	return false;
}

/**
 * Replaces every occurrence of oldStr in s with newStr, left to right; the replacement text is
 * not searched again. A null s, or an empty or null oldStr, gives s unchanged.
 */
public static String replace(String s, String oldStr, String newStr)
{
	if (s == null || oldStr == null || oldStr.length() == 0)
	{
		return s;
	}
	if (newStr == null)
	{
		newStr = "";
	}
	StringBuffer buf = new StringBuffer(s.length());
	int start = 0;
	int pos;
	// Search resumes after the replaced text: replace("aaa", "aa", "a") gives "aa", not "a".
	while ((pos = s.indexOf(oldStr, start)) != -1)
	{
		buf.append(s.substring(start, pos));
		buf.append(newStr);
		start = pos + oldStr.length();
	}
	buf.append(s.substring(start));
	return buf.toString();
}

/**
 * True when s is not empty and holds nothing but '*' characters.
 */
public static boolean containsOnlyAsterisks(String s)
{
	if (s == null || s.length() == 0)
	{
		return false;
	}
	for (int i = 0; i < s.length(); i++)
	{
		if (s.charAt(i) != '*')
		{
			return false;
		}
	}
	return true;
}

/**
 * True when s is an IPv6 literal, with or without square brackets and port, e.g. "[::1]:8080".
 * A host name or IPv4 address holds at most one ':' (before the port); IPv6 holds two or more.
 */
public static boolean isIp6Address(String s)
{
	if (s == null)
	{
		return false;
	}
	int first = s.indexOf(':');
	// A second ':' marks IPv6: "host:8080" has one, "::1" has two.
	return (first != -1 && s.indexOf(':', first + 1) != -1);
}

/**
 * Splits an allow list ("10.0.*.*, [fe80:*:...], 127.0.0.1") into its IPv4 and IPv6 addresses.
 * Returns two strings: [0] the IPv4 addresses, [1] the IPv6 addresses, each joined by ", "; an
 * empty string where there are none.
 */
public static String[] separateIps(String ips)
{
	StringBuffer ipv4 = new StringBuffer();
	StringBuffer ipv6 = new StringBuffer();
	if (ips != null)
	{
		// Both ',' and ' ' delimit, so ", " and runs of either give no empty tokens.
		StringTokenizer st = new StringTokenizer(ips, ", ");
		while (st.hasMoreTokens())
		{
			String ip = st.nextToken();
			StringBuffer buf = (ip.indexOf(':') != -1) ? ipv6 : ipv4;
			if (buf.length() > 0)
			{
				buf.append(", ");
			}
			buf.append(ip);
		}
	}
	return new String[] { ipv4.toString(), ipv6.toString() };
}

/**
 * Returns the array sorted in ascending natural order (sorted in place).
 */
public static String[] sort(String[] s)
{
	if (s != null)
	{
		// Sorts the caller's array and returns the same reference; a null element throws
		// NullPointerException.
		Arrays.sort(s);
	}
	return s;
}

/**
 * Returns a Vector holding the array's elements in order.
 */
public static Vector vectorize(String[] s)
{
	Vector v = new Vector();
	if (s != null)
	{
		for (int i = 0; i < s.length; i++)
		{
			v.add(s[i]);
		}
	}
	return v;
}

/**
 * Splits s at any of the delimiter characters into a Vector of trimmed tokens, e.g.
 * "java.lang.String, int" with "," gives {"java.lang.String", "int"}. Empty tokens are
 * dropped; a null or empty s gives an empty Vector.
 */
public static Vector vectorize(String s, String delim)
{
	Vector v = new Vector();
	if (s != null)
	{
		// delim is a set of characters, so ", " splits at either a comma or a space.
		StringTokenizer st = new StringTokenizer(s, delim);
		while (st.hasMoreTokens())
		{
			String tok = st.nextToken().trim();
			if (tok.length() > 0)
			{
				v.add(tok);
			}
		}
	}
	return v;
}

/**
 * Joins the elements with delim between them; null gives "".
 */
public static String stringify(Object[] a, String delim)
{
	if (a == null)
	{
		return "";
	}
	return stringify(Arrays.asList(a), delim);
}

/**
 * Joins the elements, in iteration order, with delim between them; null gives "".
 */
public static String stringify(Collection c, String delim)
{
	StringBuffer buf = new StringBuffer();
	if (c != null)
	{
		Iterator it = c.iterator();
		while (it.hasNext())
		{
			// Tests the buffer, not the position: {"", "a"} joins as "a", with no delimiter.
			if (buf.length() > 0)
			{
				buf.append(delim);
			}
			// A null element is appended as "null".
			buf.append(it.next());
		}
	}
	return buf.toString();
}

/**
 * Puts each token of s (split at the delimiter characters) into map, as both key and value.
 * A null map is replaced by a new HashMap; the map is returned.
 */
public static Map convertToMap(Map map, String s, String delim)
{
	if (map == null)
	{
		map = new HashMap();
	}
	if (s != null)
	{
		StringTokenizer st = new StringTokenizer(s, delim);
		while (st.hasMoreTokens())
		{
			String tok = st.nextToken();
			// A duplicate token overwrites its own entry, so each token is held once.
			map.put(tok, tok);
		}
	}
	return map;
}

/**
 * Returns the throwable's stack trace as printed by printStackTrace.
 */
public static String convertToString(Throwable t)
{
	StringWriter sw = new StringWriter();
	PrintWriter pw = new PrintWriter(sw);
	t.printStackTrace(pw);
	pw.flush();
	return sw.toString();
}

/**
 * Reads the stream to its end as text in the platform charset and closes it.
 */
public static String convertToString(java.io.InputStream is) throws java.io.IOException
{
	java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
	byte[] b = new byte[4096];
	int n;
	try {
		// The buffer size only limits each read; every byte is collected.
		while ((n = is.read(b)) != -1)
			out.write(b, 0, n);
	} finally {
		// Closed even when a read throws.
		is.close();
	}
	// ByteArrayOutputStream.toString decodes with the platform charset.
	return out.toString();
}

/**
 * Escapes a value for a .properties file, so that Properties.load reads it back unchanged; the
 * installer's escaping does the work.
 */
public static String escapePropertyValue(String s)
{
	return com.seldabex.bluedragon.InstallAPI.escapePropertyValue(s);
}
}
