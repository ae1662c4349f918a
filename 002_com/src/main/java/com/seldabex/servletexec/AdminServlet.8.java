/*
 * Renders the administration page for servlet security settings as HTML into a supplied
 * PrintWriter. The single static method first checks the rootuser flag. It then writes a header,
 * optional notices, and either an editable permissions form or an enable-security prompt, closing
 * with StandardFooter. The current values come from a ServerHostInfo's flags and directory lists.
 * It also reads shared state that it never sets: rootuser, msie, securityManagerChanged and
 * ServletExec.securityManager.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet {

	/**
	 * Localized footer text, fetched once when the class is initialised and printed at the end of
	 * every page this method completes; a rejected request never receives it.
	 */
	public static final String StandardFooter = AdminMsg
			.getMessage("STANDARD_FOOTER");

	/**
	 * Writes either a rejection or the whole security page, in a fixed order: header, optional
	 * write-error notice, change notice, body, footer. writeException only adds the WRITE_ERROR
	 * message directly under the header and changes nothing else on the page.
	 */
	private static void ReturnSecurity(Request request, Response response,
			PrintWriter out, ServerHostInfo shi, boolean writeException)
			throws IOException {

		// Non-root users get a 401 with a Basic challenge for the ServletExec Admin realm, which
		// lets a browser ask for credentials. The method returns before any header or footer is
		// written, so the body is only the NOT_ADMIN_USER text.
		if (!rootuser) {
			response.setStatus(401);
			response.setHeader("WWW-Authenticate",
					"Basic realm=\"ServletExec Admin\"");
			out.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
			return;
		}
		out.print(StandardHeader(request.getRequestURI() + "?SetSecurity",
				AdminMsg.getMessage("SERVLET_SECURITY_HDR"), shi.serverHost,
				request.getHeader("USER-AGENT")));
		if (writeException) {
			out.println(AdminMsg.getMessage("WRITE_ERROR"));
		}
		// The SE manager counts as active only when the configured manager name equals this exact
		// class name string; any other value takes the disabled branch below.
		boolean enableSE = ServletExec.securityManager
				.equals("com.seldabex.servletexec.SESecurityManager");
		// A change notice plus restart advice appears only when the manager setting was just
		// changed. The advice reads RESTART_SE for server type 5 and RESTART_SERVER for every
		// other type.
		if (securityManagerChanged) {
			if (enableSE) {
				out.print(AdminMsg.getMessage("ENABLED_SECURITY_MGR"));
			} else {
				out.print(AdminMsg.getMessage("DISABLED_SECURITY_MGR"));
			}
			if( ServletExec.context.getServerType() == 5 )
				out.print(AdminMsg.getMessage("RESTART_SE"));
			else
				out.print(AdminMsg.getMessage("RESTART_SERVER"));
		}
		// Each of the ten permission rows below writes a true and a false radio button under one
		// name and checks the one matching the current ServerHostInfo flag, so an unmodified
		// submit sends back the present value. For example, with shi.execute false, the false
		// button named execute is checked.
		if (enableSE) {
			out
					.println("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
			out.print("<TR>");
			out
					.print("<TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">"
							+ AdminMsg.getMessage("NETWORK_LISTEN") + "</TD>");
			if (shi.networkingListen) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"networkingListen\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"networkingListen\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"networkingListen\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"networkingListen\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			// The first row was opened with a bare TR, and every later row begins by closing the
			// previous one, so the rows stay balanced until the table is closed after the last
			// row.
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">"
							+ AdminMsg.getMessage("NETWORK_CONNECT")
							+ "</TD>"
							+ "");
			if (shi.networkingConnect) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"networkingConnect\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"networkingConnect\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"networkingConnect\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"networkingConnect\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("READ_PROPERTIES")
							+ "</td>"
							+ "");
			if (shi.propertiesRead) {
				out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"propertiesRead\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"propertiesRead\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"propertiesRead\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"propertiesRead\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("WRITE_PROPERTIES")
							+ "</td>"
							+ "");
			if (shi.propertiesWrite) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"propertiesWrite\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"propertiesWrite\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"propertiesWrite\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"propertiesWrite\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("START_PROCESS")
							+ "</td>"
							+ "");
			if (shi.execute) {
				out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"execute\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"execute\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"execute\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"execute\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("LOAD_LIBRARY")
							+ "</td>"
							+ "");
			if (shi.link) {
				out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"link\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"link\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"link\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"link\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("CREATE_LOADER")
							+ "</td>"
							+ "");
			if (shi.classloader) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"classloader\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"classloader\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"classloader\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"classloader\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("SET_FACTORY")
							+ "</td>"
							+ "");
			// The form names for this row and the next two are lower case (setfactory,
			// printjobaccess, clipboardaccess) and differ from the ServerHostInfo field names, so
			// the code reading the submitted form has to look for these spellings.
			if (shi.setFactory) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"setfactory\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"setfactory\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"setfactory\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"setfactory\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("PRINT_JOB")
							+ "</td>"
							+ "");
			if (shi.printJobAccess) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"printjobaccess\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"printjobaccess\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"printjobaccess\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"printjobaccess\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			out
					.print("</tr><tr><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"
							+ AdminMsg.getMessage("CLIPBOARD_ACCESS")
							+ "</td>"
							+ "");
			if (shi.clipboardAccess) {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"clipboardaccess\" value=\"true\" checked>"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"clipboardaccess\" value=\"false\">"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			} else {
				out
						.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"clipboardaccess\" value=\"true\">"
								+ AdminMsg.getMessage("ENABLED") + " ");
				out
						.print("<input type=radio name=\"clipboardaccess\" value=\"false\" checked>"
								+ AdminMsg.getMessage("DISABLED") + "</td>");
			}
			// The permissions table ends here, and the two directory tables follow as separate
			// tables inside the same page.
			out.print("</tr></table>");
			// Text inputs are 90 columns wide when msie is set and 60 otherwise; the same width is
			// used in both directory tables.
			String argSize = msie ? "90" : "60";
			out
					.println("<P><TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
			out.println("<TH>" + AdminMsg.getMessage("READ_FILES") + "</TH>");
			// One text field named readDirs is written per stored entry, in list order, so a
			// submission carries repeated readDirs values. Entries are cast to String, so the list
			// must hold strings only; an empty list yields just the blank field added after the
			// loop.
			for (int i = 0; i < shi.readDirs.size(); i++) {
				out.print("<tr>");
				if (((String) shi.readDirs.elementAt(i))
						.equalsIgnoreCase("all")) {
					out
							.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee ALIGN=CENTER><input type=text size="
									+ argSize
									+ " name=\"readDirs\" value=\""
									+ (String) shi.readDirs.elementAt(i)
									+ "\"></td>");
				} else {
					out
							.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee ALIGN=CENTER><input type=text size="
									+ argSize
									+ " name=\"readDirs\" value=\""
									+ (String) shi.readDirs.elementAt(i)
									+ "\"></td>");
				}
				out.print("</tr>");
			}
			// The trailing field has no value and gives the user one blank slot for a new
			// directory; with three stored entries the table shows four readDirs fields.
			out.print("<tr>");
			out
					.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee ALIGN=CENTER><input type=text size="
							+ argSize + " name=\"readDirs\"></td>");
			out.print("</tr>");
			out.print("</table>");
			out
					.println("<P><TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
			out.print("<TH>" + AdminMsg.getMessage("WRITE_FILES") + "</TH>");
			// Same layout as the read table, driven by writeDirs and producing repeated writeDirs
			// fields plus one blank slot.
			for (int i = 0; i < shi.writeDirs.size(); i++) {
				out.print("<tr>");
				if (((String) shi.writeDirs.elementAt(i))
						.equalsIgnoreCase("all")) {
					out
							.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee ALIGN=CENTER><input type=text size="
									+ argSize
									+ " name=\"writeDirs\" value=\""
									+ (String) shi.writeDirs.elementAt(i)
									+ "\"></td>");
				} else {
					out
							.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee ALIGN=CENTER><input type=text size="
									+ argSize
									+ " name=\"writeDirs\" value=\""
									+ (String) shi.writeDirs.elementAt(i)
									+ "\"></td>");
				}
				out.print("</tr>");
			}
			out.print("<tr>");
			out
					.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee ALIGN=CENTER><input type=text size="
							+ argSize + " name=\"writeDirs\"></td>");
			out.print("</tr>");
			out.print("</table>");
			// Submit and disableSecurity are both submit buttons in one form, so the name of the
			// pressed button tells the receiver which action was chosen. Reset only restores the
			// values rendered above.
			out.print("<p><input type=\"Submit\" name=\"Submit\" value=\""
					+ AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
			out.print("&nbsp;<INPUT TYPE=\"reset\" value=\""
					+ AdminMsg.getMessage("RESET_BUTTON") + "\">");
			out
					.print("&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"Submit\" name=\"disableSecurity\" value=\""
							+ AdminMsg.getMessage("DISABLE_SECURITY_BUTTON")
							+ "\">");
			// Help text sits in its own grey table below the buttons and is shown only while the
			// SE manager is active.
			out
					.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
			out.println("<tr><td bgcolor=#eeeeee>");
			out.print(AdminMsg.getMessage("HELP_SECURITY"));
			out.println("</td></tr></table>");
		} else {
			// SECURITY_DISABLED is skipped when the change notice above has already reported the
			// disable, so the state is not stated twice.
			if (!securityManagerChanged) {
				out
					.println(AdminMsg.getMessage("SECURITY_DISABLED"));
			}
			out.println(AdminMsg.getMessage("SECURITY_DISABLED_HELP"));
			// For server type 4 the page shows SECURITY_WITH_DBGR and offers no enable button;
			// every other type gets the ENABLE_SECURITY_TEXT explanation and an enableSecurity
			// submit button.
			if( ServletExec.context.getServerType() == 4 )
				out.println(AdminMsg.getMessage("SECURITY_WITH_DBGR"));
			else {
				out.println(AdminMsg.getMessage("ENABLE_SECURITY_TEXT"));
				out.println("<p><input type=\"Submit\" name=\"enableSecurity\" value=\""
					+ AdminMsg.getMessage("ENABLE_SECURITY_BUTTON") + "\"></p>");
			}
		}
		// The footer is written on both branches, closing the page opened by StandardHeader.
		out.print(StandardFooter);
	}

}
