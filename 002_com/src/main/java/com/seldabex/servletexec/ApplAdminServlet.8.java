/*
 * Renders and processes two admin forms for one web application: session-tracking settings and
 * MIME mappings. Each Set method decodes the URL-encoded POST body into name/value pairs with
 * Decoder, using the charset named in the admin messages. It applies the recognized values to the
 * shared ApplicationInfo and its sessionContext, then persists them with WriteDD. It then calls
 * the matching Return method, so the response always shows the form filled with the current
 * values. When postArgs is null nothing is changed or written and the form is simply shown. Each
 * form posts back to the admin servlet under the matching Set query, which closes the
 * edit-submit-redisplay loop.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public final class ApplAdminServlet extends HttpServlet {

	/**
	 * When true, the MIME mapping inputs are 40 characters wide instead of 30.
	 */
	private static boolean msie = true;

	/**
	 * Appended at the end of every page built here, so these pages end the same way as the main
	 * admin pages.
	 */
	public static final String StandardFooter = AdminServlet.StandardFooter;

	/**
	 * Escapes the five characters that could end or break a quoted HTML attribute. For example,
	 * a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. String.valueOf turns null into the text "null".
	 */
	private static String encodeAttribute(Object o) {
		String s = String.valueOf(o);
		// The capacity is only a starting size: each escaped character grows by several characters
		// and the buffer expands as needed.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the session form; when WriteError is true the write-failure message appears right
	 * under the header, before the table.
	 */
	private static void ReturnSessionConfiguration(
		HttpServletRequest req,
		PrintWriter out,
		ServerHostInfo ServerInfo,
		ApplicationInfo ApplInfo,
		boolean WriteError)
		throws IOException {

		out.print(
			StandardHeader(
				req.getContextPath() + "/admin?SetSessionConfiguration",
				ApplInfo.getName() + ": " + ApplAdminMsg.getMessage("SESSION_TRACKING_HDR"),
				ServerInfo.serverHost,
				req.getHeader("USER-AGENT")));
		if (WriteError)
			out.println(AdminMsg.getMessage("WRITE_ERROR"));

		out.print(
			"<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 width=\"96%\" bgcolor=#ffcc66>");

		// Only applications with these extensions enabled get the tracking, rewriting, cookie,
		// persistence, limit, swap and invalidation rows; the session timeout row below is written
		// either way.
		if (ApplInfo.getNaExtensionsEnabled() == true) {
			out.print("<tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP WIDTH=\"25%\" CLASS=\"headerText\">"
					+ AdminMsg.getMessage("SESSION_TRACKING_HDR2")
					+ "</TD>");

			// Each boolean setting becomes a radio pair with the current value checked; the input
			// names must match the names SetSessionConfiguration tests, or a submitted value is
			// ignored.
			if (ApplInfo.sessionContext.getSessionsEnabled()) {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"sessiontracking\" value=\"true\" checked>"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"sessiontracking\" value=\"false\">"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			} else {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"sessiontracking\" value=\"true\">"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"sessiontracking\" value=\"false\" checked>"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			}

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("URL_REWRITING")
					+ "</td>");
			if (ApplInfo.sessionContext.getUrlrewriting()) {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"urlrewriting\" value=\"true\" checked>"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"urlrewriting\" value=\"false\">"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			} else {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"urlrewriting\" value=\"true\">"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"urlrewriting\" value=\"false\" checked>"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			}

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("PROTOCOL_SWITCH_REWRITING")
					+ "</td>");
			if (ApplInfo.sessionContext.getProtocolswitchrewriting()) {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"protswitchrewriting\" value=\"true\" checked>"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"protswitchrewriting\" value=\"false\">"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			} else {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"protswitchrewriting\" value=\"true\">"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"protswitchrewriting\" value=\"false\" checked>"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			}

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("COOKIES")
					+ "</td>");
			if (ApplInfo.sessionContext.getCookiesEnabled()) {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"cookies\" value=\"true\" checked>"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"cookies\" value=\"false\">"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			} else {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"cookies\" value=\"true\">"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"cookies\" value=\"false\" checked>"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			}

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("PERSISTENCE")
					+ "</td>");
			if (ApplInfo.sessionContext.getPersistence()) {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"persistence\" value=\"true\" checked>"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"persistence\" value=\"false\">"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			} else {
				out.print(
					"<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"persistence\" value=\"true\">"
						+ AdminMsg.getMessage("ENABLED")
						+ " ");
				out.print(
					"<input type=radio name=\"persistence\" value=\"false\" checked>"
						+ AdminMsg.getMessage("DISABLED")
						+ "</td>");
			}

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("MAX_RESIDENTS")
					+ "</td>");
			// Numeric values are printed unescaped, since an int cannot contain quote or markup
			// characters.
			out.print(
				"<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"maxresidents\" VALUE=\""
					+ ApplInfo.sessionContext.getMaxresidents()
					+ "\" SIZE=4></TD>");

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("MAX_SESSIONS")
					+ "</td>");
			out.print(
				"<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"maxsessions\" VALUE=\""
					+ ApplInfo.sessionContext.getMaxsessions()
					+ "\" SIZE=4></TD>");

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("SWAP_DIRECTORY")
					+ "</td>");
			// The swap path is free text and may contain quotes, so it goes through
			// encodeAttribute before being placed inside VALUE.
			out.print(
				"<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"swapdirectory\" VALUE=\""
					+ encodeAttribute(ApplInfo.sessionContext.getSwapDirectoryPath())
					+ "\" SIZE=70></TD>");

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("SWAP_INTERVAL")
					+ "</td>");
			out.print(
				"<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"swapinterval\" VALUE=\""
					+ ApplInfo.getSwapInterval()
					+ "\" SIZE=4>&nbsp;"
					+ AdminMsg.getMessage("SECONDS")
					+ "</TD>");

			out.print("</tr><tr>");
			out.print(
				"<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
					+ AdminMsg.getMessage("INVALIDATION_INTERVAL")
					+ "</td>");
			// The field name "inavalidationinterval" is spelled exactly as SetSessionConfiguration
			// tests it; renaming it in one place alone would silently drop the setting.
			out.print(
				"<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"inavalidationinterval\" VALUE=\""
					+ ApplInfo.getInvalidationInterval()
					+ "\" SIZE=4>&nbsp;"
					+ AdminMsg.getMessage("SECONDS")
					+ "</TD>");

			out.print("</tr>");
		}

		out.print(
			"<TR><TD align=right NOWRAP width=\"25%\" NOWRAP CLASS=\"headerText\">"
				+ ApplAdminMsg.getMessage("SESSION_TIMEOUT")
				+ "</TD>");
		// The session timeout is entered in minutes, while the swap and invalidation intervals
		// above are in seconds.
		out.print(
			"<td bgcolor=#ffffee CLASS=\"normalText\"><input type=text size=4 name=\"sessionTimeout\" value=\""
				+ ApplInfo.getSessionTimeout()
				+ "\">&nbsp;"
				+ ApplAdminMsg.getMessage("MINUTES")
				+ "</td>");
		out.print("</tr>");

		out.print("</TABLE>");
		out.print(
			"<P><input type=\"Submit\" name=\"Submit\" value=\""
				+ ApplAdminMsg.getMessage("SUBMIT_BUTTON")
				+ "\">");
		out.print(
			"&nbsp;<INPUT TYPE=\"reset\" VALUE=\""
				+ ApplAdminMsg.getMessage("RESET_BUTTON")
				+ "\">");

		out.println(
			"<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
		out.println("<tr><td bgcolor=#eeeeee>");
		// The help text follows the same extensions flag as the table, so it only describes rows
		// that are actually shown.
		if (ApplInfo.getNaExtensionsEnabled() == true)
			out.println(ApplAdminMsg.getMessage("HELP_SESSION_TRACKING_WITH_EXTENSIONS"));
		else
			out.println(ApplAdminMsg.getMessage("HELP_SESSION_TRACKING"));
		out.println("</TD></TR></TABLE></P>");
		out.print(StandardFooter);
	}

	/**
	 * Walks every decoded pair and matches names without regard to case; unknown names are
	 * ignored, and a name repeated later overrides the earlier value.
	 */
	private static void SetSessionConfiguration(
		HttpServletRequest req,
		PrintWriter out,
		String postArgs,
		ServerHostInfo ServerInfo,
		ApplicationInfo ApplInfo)
		throws IOException {

		NVPair NV;
		Decoder dec;
		boolean WriteError = false;

		if (postArgs != null) {
			String enc =
				Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

			for (dec = new Decoder(postArgs, enc); (NV = dec.getNVPair()) != null;) {

				// This test stands apart from the else-if chain below, so a sessionTimeout pair
				// also runs through that chain and matches nothing there. Zero, negative or
				// non-numeric input such as "0" or "abc" leaves the timeout unchanged and, unlike
				// the other numeric fields, is not logged.
				if (NV.name.equalsIgnoreCase("sessionTimeout")) {
					if (NV.value.length() > 0) {
						try {
							int newTimeout = Integer.parseInt(NV.value);
							if (newTimeout > 0) {
								ApplInfo.setSessionTimeout(newTimeout);
							}
						} catch (NumberFormatException e) {
							;
						}
					}
				}

				// Only "true" in any case enables a setting; any other value, including "yes" or
				// an empty string, disables it.
				if (NV.name.equalsIgnoreCase("sessiontracking")) {
					if (NV.value.equalsIgnoreCase("true")) {
						ApplInfo.sessionContext.setSessionsEnabled(true);
					} else {
						ApplInfo.sessionContext.setSessionsEnabled(false);
					}
				} else if (NV.name.equalsIgnoreCase("urlrewriting")) {
					if (NV.value.equalsIgnoreCase("true")) {
						ApplInfo.sessionContext.setUrlrewriting(true);
					} else {
						ApplInfo.sessionContext.setUrlrewriting(false);
					}
				} else if (NV.name.equalsIgnoreCase("protswitchrewriting")) {
					if (NV.value.equalsIgnoreCase("true")) {
						ApplInfo.sessionContext.setProtocolswitchrewriting(true);
					} else {
						ApplInfo.sessionContext.setProtocolswitchrewriting(false);
					}
				} else if (NV.name.equalsIgnoreCase("cookies")) {
					if (NV.value.equalsIgnoreCase("true")) {
						ApplInfo.sessionContext.setCookiesEnabled(true);
					} else {
						ApplInfo.sessionContext.setCookiesEnabled(false);
					}
				} else if (NV.name.equalsIgnoreCase("persistence")) {
					if (NV.value.equalsIgnoreCase("true")) {
						ApplInfo.sessionContext.setPersistence(true);
					} else {
						ApplInfo.sessionContext.setPersistence(false);
					}
				} else if (NV.name.equalsIgnoreCase("swapdirectory")) {
					// An empty swap directory keeps the previous path rather than clearing it.
					if (NV.value != null) {
						if (NV.value.length() > 0) {
							ApplInfo.sessionContext.setSwapDirectoryPath(NV.value);
						}
					}
				} else if (NV.name.equalsIgnoreCase("swapinterval")) {
					// Like maxresidents, maxsessions and the invalidation interval, only a
					// positive integer is applied. A parse failure is logged and the old value is
					// kept.
					if (NV.value != null) {
						if (NV.value.length() > 0) {
							try {
								int i = Integer.parseInt(NV.value);
								if (i > 0) {
									ApplInfo.setSwapInterval(i);
								}
							} catch (NumberFormatException e) {
								ServletExec.logException(e);
							}
						}
					}
				} else if (NV.name.equalsIgnoreCase("maxresidents")) {
					if (NV.value != null) {
						if (NV.value.length() > 0) {
							try {
								int i = Integer.parseInt(NV.value);
								if (i > 0)
									ApplInfo.sessionContext.setMaxresidents(i);
							} catch (NumberFormatException e) {
								ServletExec.logException(e);
							}
						}
					}
				} else if (NV.name.equalsIgnoreCase("maxsessions")) {
					if (NV.value != null) {
						if (NV.value.length() > 0) {
							try {
								int i = Integer.parseInt(NV.value);
								// Max sessions is raised to max residents when lower. For example,
								// with max residents 50 and a submitted 20, two error lines go to
								// standard output and max sessions becomes 50. The comparison uses
								// max residents as set so far; the form lists maxresidents first,
								// and browsers send fields in form order, so the newly submitted
								// value is normally the one used.
								if (i > 0) {
									// max sessions may not be lower than max residents
									if (i
										< ApplInfo.sessionContext.getMaxresidents()) {
										System.out.println(
											ErrorMsg.getMessage(
												"ERR_BAD_MAX_SESSION1"));
										System.out.println(
											ErrorMsg.getMessage(
												"ERR_BAD_MAX_SESSION2"));
										ApplInfo.sessionContext.setMaxsessions(
											ApplInfo.sessionContext.getMaxresidents());
									} else
										ApplInfo.sessionContext.setMaxsessions(i);
								}
							} catch (NumberFormatException e) {
								ServletExec.logException(e);
							}
						}
					}
				} else if (NV.name.equalsIgnoreCase("inavalidationinterval")) {
					if (NV.value != null) {
						if (NV.value.length() > 0) {
							try {
								int i = Integer.parseInt(NV.value);
								if (i > 0) {
									ApplInfo.setInvalidationInterval(i);
								}
							} catch (NumberFormatException e) {
								ServletExec.logException(e);
							}
						}
					}
				}
			}
			// Written once after all pairs are applied, even if no pair matched; the returned flag
			// drives the error notice on the redisplayed page.
			WriteError = ApplInfo.WriteDD();
		}
		// The form is redisplayed whether or not anything was posted, so it reflects the values
		// just applied.
		ReturnSessionConfiguration(req, out, ServerInfo, ApplInfo, WriteError);
	}

	/**
	 * Writes one blank row for adding a mapping, followed by one editable row per existing
	 * mapping, all inside one form.
	 */
	private static void ReturnMimeMappings(
		HttpServletRequest req,
		PrintWriter out,
		ServerHostInfo ServerInfo,
		ApplicationInfo ApplInfo,
		boolean WriteError)
		throws IOException {

		out.print(
			StandardHeader(
				req.getContextPath() + "/admin?SetMimeMappings",
				ApplInfo.getName() + ": " + ApplAdminMsg.getMessage("MIME_MAPPINGS_HDR"),
				ServerInfo.serverHost,
				req.getHeader("USER-AGENT")));
		if (WriteError)
			out.println(AdminMsg.getMessage("WRITE_ERROR"));

		out.print(
			"<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
		out.print("<th>" + ApplAdminMsg.getMessage("EXTENSION") + "</th>");
		out.print("<th>" + ApplAdminMsg.getMessage("MIME_TYPES") + "</th>");

		String ArgSize = "30";
		if (msie == true)
			ArgSize = "40";

		// Both blank inputs reuse the names extension and mimeType, so SetMimeMappings reads them
		// exactly like existing rows.
		out.print("<tr>");
		out.print(
			"<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="
				+ ArgSize
				+ " name=\"extension\"></td>");
		out.print(
			"<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="
				+ ArgSize
				+ " name=\"mimeType\"></td>");
		out.print("</tr>");

		// Keys are taken from the mapping, and each value is looked up again by key; both are
		// escaped because either may hold quote characters.
		Vector mp = AdminServlet.HashKeysToVector(ApplInfo.mimeMapping);
		for (int i = 0; i < mp.size(); i++) {
			String key = (String) mp.elementAt(i);
			String value = (String) ApplInfo.mimeMapping.get(key);
			out.print("<tr>");
			out.print(
				"<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="
					+ ArgSize
					+ " name=\"extension\"        value=\""
					+ encodeAttribute(key)
					+ "\"></td>");
			out.print(
				"<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size="
					+ ArgSize
					+ " name=\"mimeType\"         value=\""
					+ encodeAttribute(value)
					+ "\"></td>");
			out.print("</tr>");
		}
		out.print("</TABLE>");
		out.print(
			"<P><input type=\"Submit\" name=\"Submit\" value=\""
				+ ApplAdminMsg.getMessage("SUBMIT_BUTTON")
				+ "\">");
		out.print(
			"&nbsp;<INPUT TYPE=\"reset\" VALUE=\""
				+ ApplAdminMsg.getMessage("RESET_BUTTON")
				+ "\">");

		out.println(
			"<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
		out.println("<tr><td bgcolor=#eeeeee>");
		out.println(ApplAdminMsg.getMessage("HELP_MIME_MAPPINGS"));
		out.println("</TD></TR></TABLE></P>");
		out.print(StandardFooter);
	}

	/**
	 * Rebuilds the whole MIME table from the submitted rows instead of editing it in place, so
	 * clearing a row's fields deletes that mapping.
	 */
	private static void SetMimeMappings(
		HttpServletRequest req,
		PrintWriter out,
		String postArgs,
		ServerHostInfo ServerInfo,
		ApplicationInfo ApplInfo)
		throws IOException {

		NVPair NV1, NV2;
		Decoder dec;
		boolean WriteError = false;

		if (postArgs != null) {
			String enc =
				Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

			dec = new Decoder(postArgs, enc);

			// Clearing first means a body that starts with no extension pair leaves the table
			// empty, and WriteDD then persists that empty table.
			ApplInfo.mimeMapping.clear();
			// each extension field is followed by its mime type; stop at the first other field
			while ((NV1 = dec.getNVPair()) != null && NV1.name.equalsIgnoreCase("extension")) {
				// The next pair is taken as the mime type without checking its name, relying on
				// the form always emitting the two inputs in this order.
				NV2 = dec.getNVPair();
				// A row is skipped when isWhiteSpace rejects either side, which is how the blank
				// add row and cleared rows drop out.
				if (!(isWhiteSpace(NV1.value)) && !(isWhiteSpace(NV2.value))) {
					// One leading dot is removed, so ".html" is stored as "html" and "..x" as
					// ".x".
					if (NV1.value.charAt(0) == '.')
						NV1.value = NV1.value.substring(1);
					// If the same extension appears twice, the later row's mime type replaces the
					// earlier one.
					ApplInfo.mimeMapping.put(NV1.value, NV2.value);
				}
			}
			// Persisted after the rebuild, and the flag shows the write-error notice on the page
			// that follows.
			WriteError = ApplInfo.WriteDD();
		}
		ReturnMimeMappings(req, out, ServerInfo, ApplInfo, WriteError);
	}
}
