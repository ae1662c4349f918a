/*
 * Serves the ServletExec admin pages for security settings and servlet configuration, writing HTML
 * straight to a PrintWriter. SetSecurity decodes posted name/value pairs into a ServerHostInfo,
 * saves them, and hands rendering to ReturnSecurity. SetServlets picks a branch from the localized
 * "action" parameter: it either updates load orders, reloads or removes servlets and then redraws
 * the list through ReturnServlets, or passes add/edit requests to ReturnEditServlet. The list and
 * edit forms number their fields (servletName0, loadOrder0, argName0, ...), and SetServlets reads
 * them back by counting up from zero. Servlet names, class names, code bases and init parameters
 * go through escapeHtml before they are placed in attributes or text.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet {

	/**
	 * Applies posted security settings and then redraws the security page. When postArgs is null,
	 * nothing changes and the current settings in info are shown. Non-root callers get only a 401
	 * challenge and never reach the decoding.
	 */
	private static void SetSecurity(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException {
		boolean writeError = false;
		// The WWW-Authenticate header with the 401 status makes the browser ask for Basic
		// credentials for this realm.
		if (!rootuser) {
			response.setStatus(401);
			response.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
			output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
			return;
		}
		if (postArgs != null) {
			// Read posted entries
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			// Both directory lists are emptied before decoding, so the posted entries replace the
			// old ones rather than adding to them. A post with no readDirs pairs leaves an empty
			// list.
			info.readDirs.removeAllElements();
			info.writeDirs.removeAllElements();
			NVPair nvp;
			while ((nvp = dec.getNVPair()) != null) {
				// Enabling or disabling security ends the loop at once, so any pairs after it in
				// the same post are ignored. The directory lists then hold only what was added
				// before the break, plus "all" when enabling.
				if (nvp.name.equalsIgnoreCase("enableSecurity")) {
					ServletExec.securityManager = "com.seldabex.servletexec.SESecurityManager";
					info.readDirs.addElement("all");
					info.writeDirs.addElement("all");
					writeError = ServletExec.WriteVMSettingsPrefs();
					vmSettingsChanged = true;
					securityManagerChanged = true;
					break;
				} else if (nvp.name.equalsIgnoreCase("disableSecurity")) {
					ServletExec.securityManager = "";
					writeError = ServletExec.WriteVMSettingsPrefs();
					vmSettingsChanged = true;
					securityManagerChanged = true;
					break;
				} else if (nvp.name.equalsIgnoreCase("networkingListen")) {
					// Each permission flag is set true only when the value is "true" in any letter
					// case; any other value sets it false. A flag whose name is missing from the
					// post keeps its old value.
					if (nvp.value.equalsIgnoreCase("true"))
						info.networkingListen = true;
					else
						info.networkingListen = false;
				} else if (nvp.name.equalsIgnoreCase("networkingConnect")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.networkingConnect = true;
					else
						info.networkingConnect = false;
				} else if (nvp.name.equalsIgnoreCase("propertiesRead")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.propertiesRead = true;
					else
						info.propertiesRead = false;
				} else if (nvp.name.equalsIgnoreCase("propertiesWrite")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.propertiesWrite = true;
					else
						info.propertiesWrite = false;
				} else if (nvp.name.equalsIgnoreCase("execute")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.execute = true;
					else
						info.execute = false;
				} else if (nvp.name.equalsIgnoreCase("link")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.link = true;
					else
						info.link = false;
				} else if (nvp.name.equalsIgnoreCase("classloader")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.classloader = true;
					else
						info.classloader = false;
				} else if (nvp.name.equalsIgnoreCase("setfactory")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.setFactory = true;
					else
						info.setFactory = false;
				} else if (nvp.name.equalsIgnoreCase("printjobaccess")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.printJobAccess = true;
					else
						info.printJobAccess = false;
				} else if (nvp.name.equalsIgnoreCase("clipboardaccess")) {
					if (nvp.value.equalsIgnoreCase("true"))
						info.clipboardAccess = true;
					else
						info.clipboardAccess = false;
				} else if (nvp.name.equalsIgnoreCase("readDirs")) {
					// Empty values are skipped, so blank directory fields add no entry.
					if (nvp.value.length() > 0) {
						if (nvp.value.equalsIgnoreCase("all"))
							info.readDirs.addElement(nvp.value);
						else
							info.readDirs.addElement(nvp.value);
					}
				} else if (nvp.name.equalsIgnoreCase("writeDirs")) {
					if (nvp.value.length() > 0) {
						if (nvp.value.equalsIgnoreCase("all"))
							info.writeDirs.addElement(nvp.value);
						else
							info.writeDirs.addElement(nvp.value);
					}
				}
			}
			// Only the enable/disable branches set writeError before this point, from
			// WriteVMSettingsPrefs. The security prefs are written on both paths.
			if (writeError) {
				// If other prefs write succeeds, still inform user that
				// setting security manager failed
				writeError = info.WriteSecurityPrefs();
				writeError = true;
			}
			else {
				writeError = info.WriteSecurityPrefs();
			}
		}
		// Runs for both a plain view and a post, so the page always shows info as it stands after
		// any changes.
		ReturnSecurity(request, response, output, info, writeError);
	}

	/**
	 * Draws the servlet table from info.servletsPrefs. Row i carries hidden servletName i and text
	 * loadOrder i fields, which the update branch of SetServlets pairs back up by index.
	 */
	private static void ReturnServlets(String message, Request request, Response response, PrintWriter output, ServerHostInfo info, boolean writeError) throws IOException {
		output.print(StandardHeader(request.getRequestURI()+"?SetServlets", AdminMsg.getMessage("CONFIGURE_SERVLETS"), info.serverHost, true, false, request.getHeader("USER-AGENT")));
		if (message != null)
			output.println(message);
		if (writeError)
			output.println(AdminMsg.getMessage("WRITE_ERROR"));
		if (info.applPath.contains("/"))
			output.println(AdminMsg.getMessage("WARNING_ROOT_WEB_APP"));
		output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
		output.println("<th>" + AdminMsg.getMessage("SERVLET_NAME") + "</th>");
		output.println("<th>" + AdminMsg.getMessage("LOAD_ORDER") + "</th>");
		output.println("<th>" + AdminMsg.getMessage("RELOAD") + "</th>");
		output.println("<th>" + AdminMsg.getMessage("REMOVE") + "</th>");
		// Row numbers come from this vector's order, and the index i below is used in the field
		// names.
		Vector servlets = HashKeysToVector(info.servletsPrefs);
		if (servlets.size() != 0) {
			// Servlets exist. Display them.
			String name;
			for (int i=0; i<servlets.size(); i++) {
				name = (String)servlets.elementAt(i);
				JSServletConfig config = (JSServletConfig)info.servletsPrefs.get(name);
				output.println("<tr>");
				output.println("<td align=center width=\"55%\" bgcolor=#ffffee class=\"normalText\">"
						+"<a href=\""+escapeHtml(request.getRequestURI())+"?SetServlets=null&action="+"edit"+"&"
						+"servletName"+"="+escapeHtml(name)+"\">"+escapeHtml(name)+"</a></td>");
				output.println("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
				output.println("<input type=hidden name=\""+"servletName"+i+"\" value=\""+escapeHtml(name)+"\">");
				output.print("<input type=text name=\""+"loadOrder"+i+"\" value=\"");
				// The shown load order is the servlet's 1-based position in initOrder. For
				// example, with initOrder [A, B], B shows 2; a name missing from the list gives
				// indexOf -1, which becomes 0, and then an empty field.
				int loadOrderAsInt = info.initOrder.indexOf(name) + 1;
				String loadOrderAsString = loadOrderAsInt < 1 ?
					"" :
					Integer.toString(loadOrderAsInt);
				// A number is shown only for servlets marked to load at init; all others get a
				// blank box.
				output.print( config.ldAtInit ? loadOrderAsString : "");
				output.println("\" size=3></td>");
				output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
				// All reload checkboxes share one name, as do all remove checkboxes, so the
				// handler reads the ticked names with getParameterValues.
				output.println("<input type=checkbox name=\""+"reload"+"\" value=\""+escapeHtml(name)+"\"></td>");
				output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
				output.println("<input type=checkbox name=\""+"remove"+"\" value=\""+escapeHtml(name)+"\"></td>");
				output.println("</tr>");
			}
			// For MSIE the button row goes into a new table without the orange background. Other
			// browsers keep it inside the same table.
			if (msie) {
				output.println("</table>");
				output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
			}
			output.println("<tr bgcolor=#ffffff>");
			output.println("<td align=center width=\"55%\" class=\"normalText\"><input type=submit name=\""+"action"+"\" value=\""+AdminMsg.getMessage("ADD_SERVLET_BUTTON")+"\"></td>");
			output.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\""+"action"+"\" value=\""+AdminMsg.getMessage("UPDATE_BUTTON")+"\"></td>");
			output.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\""+"action"+"\" value=\""+AdminMsg.getMessage("RELOAD_BUTTON")+"\"></td>");
			output.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\""+"action"+"\" value=\""+AdminMsg.getMessage("REMOVE_BUTTON")+"\"></td>");
			output.println("</tr>");
			output.println("</table>");
		}
		else {
			// No servlets exist, give message and add button
			output.println("<tr bgcolor=#ffffff><td colspan=4><span class=\"alertText\">"+AdminMsg.getMessage("NO_SERVLETS")+"</span></td></tr>");
			output.println("</table>");
			output.println("<p><input type=submit name=\""+"action"+"\" value=\""+AdminMsg.getMessage("ADD_SERVLET_BUTTON")+"\"></p>");
		}
		output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
		output.println("<tr><td bgcolor=#eeeeee>");
		output.println(AdminMsg.getMessage("HELP_SERVLETS"));
		output.println("</td></tr></table>");
		output.println(StandardFooter);
	}

	/**
	 * Handles a post from the servlet list. The action is compared against localized button
	 * labels, so it is decoded with the admin CHARSET encoding.
	 */
	private static void SetServlets(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException {
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action",enc);
		String message = null;
		boolean writeError = false;

		// The Add button sends its localized label, while the edit link from ReturnServlets sends
		// the literal "edit". Both show the edit form and skip the list.
		if (action.equals(AdminMsg.getMessage("ADD_SERVLET_BUTTON"))
		|| action.equals("edit")) {
			ReturnEditServlet(action.equals(AdminMsg.getMessage("ADD_SERVLET_BUTTON")), null, request, response, output, info, false);
			return;
		}
		else if (action.equals(AdminMsg.getMessage("UPDATE_BUTTON"))) {
			// Loop through servletName0, servletName1, servletName2,
			// ..., finding if a load order is appropriate. If not,
			// instruct the servlet to not be loaded at startup. Once
			// load orders are figured, rewrite them.
			String servletName;
			JSServletConfig config;
			Integer loadOrder;
			Hashtable tempOrder = new Hashtable();
			// initOrder is rebuilt from scratch using only the servlets given a valid order in
			// this post.
			info.initOrder.removeAllElements();
			int i = 0;
			// Stops at the first index with no servletName field, so rows must be numbered without
			// gaps from 0.
			while ((servletName = request.getParameter("servletName"+i)) != null) {
				config = (JSServletConfig)info.servletsPrefs.get(servletName);
				try {
					// A blank, non-numeric or less-than-1 value ends up in the catch block. There
					// the servlet is set not to load at init and its order becomes -1.
					loadOrder = new Integer(request.getParameter("loadOrder"+i));
					if (loadOrder.intValue() < 1)
						throw new NumberFormatException();
					config.setLoadAtInit(true);
					config.setLoadOrder(loadOrder);
					tempOrder.put(servletName, loadOrder);
				} catch (NumberFormatException e) {
					config.setLoadAtInit(false);
					config.setLoadOrder(-1);
				}
				++i;
			}
			int j = 1;
			// Walks order numbers upward from 1, appending servlets to initOrder in ascending
			// order until all are placed. Gaps close up: entering B=2 and A=5 gives initOrder [B,
			// A], so the page next shows B as 1 and A as 2.
			while (tempOrder.size() > 0 && j != Integer.MAX_VALUE) {
				loadOrder = new Integer(j);
				// Every servlet sharing this load order is added before moving on
				while (tempOrder.contains(loadOrder)) {
					// Removing one match and breaking restarts the enumeration, so the Hashtable
					// is not changed while it is being walked. Servlets with the same order end up
					// in enumeration order.
					for (Enumeration e = tempOrder.keys(); e.hasMoreElements(); ) {
						servletName = (String)e.nextElement();
						if ( ((Integer)tempOrder.get(servletName)).intValue() == j ) {
							info.initOrder.addElement(servletName);
							tempOrder.remove(servletName);
							break;
						}
					}
				}
				++j;
			}
			// Saves only after initOrder has been fully rebuilt.
			info.WriteServletsPrefs();
			message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("UPDATED_LOAD_ORDER") + "</P>";
		}
		else if (action.equals(AdminMsg.getMessage("RELOAD_BUTTON"))) {
			// For each servlet selected, remove it if already loaded and then load it.
			String[] servletNames = request.getParameterValues("reload");
			boolean s, success = true;
			if (servletNames != null) {
				for (int i=0; i<servletNames.length; ++i) {
					s = info.servlets.containsKey(servletNames[i]);
					if (s) {
						Servlet servlet = (Servlet)info.servlets.remove(servletNames[i]);
						if (servlet != null) {
							servlet.destroy();
						}
					}
					try {
						info.context.loadConfiguredServlet(servletNames[i]);
					} catch (UnavailableException e) {
						ServletExec.logException(e);
						success = false;
					} catch (ServletException e) {
						ServletExec.logException(e);
						success = false;
					}
				}
				// One failure anywhere turns the whole message into the error text. If nothing was
				// ticked, message stays null and only the list is redrawn.
				if (success)
					message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("SERVLETS_RELOADED_SUCCESS") + "</P>";
				else
					message = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("SERVLETS_RELOADED_ERROR") + "</P>";
			}
		}
		else if (action.equals(AdminMsg.getMessage("REMOVE_BUTTON"))) {
			// Remove selected servlets from servlet preferences.
			String[] servletNames = request.getParameterValues("remove");
			if (servletNames != null) {
				// Each ticked name is removed, and then the prefs are written once for the whole
				// batch.
				for (int i=0; i<servletNames.length; i++)
					info.removeServlet(servletNames[i]);
				writeError = info.WriteServletsPrefs();
				message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("SERVLETS_REMOVED_SUCCESS") + "</P>";
			}
		}
		else {
			// An unknown action is only logged to the console; the list is still redrawn with no
			// message.
			Object[] args = new Object[] { "SetServlets", action };
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args));
		}
		
		ReturnServlets(message, request, response, output, info, writeError);
	}

	/**
	 * Draws the add or edit form. When adding, class and code base are echoed from the request, so
	 * a redrawn add form keeps what was typed. When editing, they come from the stored config of
	 * servletName.
	 */
	private static void ReturnEditServlet(boolean adding, String message, Request request, Response response, PrintWriter output, ServerHostInfo info, boolean writeError) throws IOException {
		String servletName = request.getParameter("servletName");
		JSServletConfig config = null;
		String argSize;

		if (adding) {
			output.println(StandardHeader(request.getRequestURI()+"?AddServlet", AdminMsg.getMessage("ADD_SERVLET"), info.serverHost, request.getHeader("USER-AGENT")));
		}
		else {
			output.println(StandardHeader(request.getRequestURI()+"?EditServlet", AdminMsg.getMessage("EDIT_SERVLET"), info.serverHost, request.getHeader("USER-AGENT")));
			config = (JSServletConfig)info.servletsPrefs.get(servletName);
		}
		if (message != null)
			output.println(message);
		if (writeError)
			output.println(AdminMsg.getMessage("WRITE_ERROR"));

		output.println("<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
		// Text fields are wider for MSIE; a second width pair is chosen later for the
		// init-parameter rows.
		argSize = msie ? "70" : "40";
		// Servlet Name
		output.println("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">"+AdminMsg.getMessage("SERVLET_NAME")+":</TD>");
		output.print("<TD bgcolor=#ffffee CLASS=\"normalText\">");
		if (!adding)
			output.print("<INPUT TYPE=HIDDEN NAME=\"oldServletName\" VALUE=\""+escapeHtml(servletName)+"\">");
		output.print("<INPUT TYPE=TEXT NAME=\""+"servletName"+"\" VALUE=\""+
			(servletName==null?"":escapeHtml(servletName)) + "\" SIZE="+argSize+">");
		output.println("</TD></TR>");
		// Servlet Class
		output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"+
			AdminMsg.getMessage("SERVLET_CLASS")+"</TD>");
		output.print("<TD BGCOLOR=#ffffee CLASS=\"normalText\">"+
			"<INPUT TYPE=text NAME=\""+"servletClass"+"\" VALUE=\"");
		String servletClass = adding ? request.getParameter("servletClass") : config.getClassName();
		output.print(servletClass==null?"":escapeHtml(servletClass));
		output.println("\" SIZE="+argSize+"></TD></TR>");
		// Servlet Code Base
		output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">"+
				AdminMsg.getMessage("CODE_BASE")+"</TD>");
		output.print("<TD BGCOLOR=#ffffee CLASS=\"normalText\">"+
				"<INPUT TYPE=text NAME=\""+"servletCodeBase"+"\" VALUE=\"");
		String servletCodeBase = adding ? request.getParameter("servletCodeBase") : config.cBase;
		output.println(servletCodeBase==null?"":escapeHtml(servletCodeBase));
		output.println("\" SIZE="+argSize+"></TD></TR>");
		output.println("</TABLE>");
		// Init Parameters
		output.println("<p><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
		output.println("<TR><TD COLSPAN=2 ALIGN=CENTER CLASS=\"headerText\">"+AdminMsg.getMessage("INIT_PARAMS")+"</TD></TR>");
		output.println("<TR><TD ALIGN=CENTER CLASS=\"headerText\">"+AdminMsg.getMessage("NAME")+"</TD>");
		output.println("<TD ALIGN=CENTER CLASS=\"headerText\">"+AdminMsg.getMessage("VALUE")+"</TD></TR>");
		int numRows,i=0;
		argSize = msie ? "40" : "25";
		// Only when editing does config exist; existing parameters fill rows 0 to n-1 as argName i
		// and argValue i.
		if (config != null) {
			// Servlet already configured. Fill the form from its init parameters.
			for (; i < config.argNames.size(); i++) {
				output.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"" + "argName" + i + "\" VALUE=\"" + escapeHtml(String.valueOf(config.argNames.elementAt(i))) + "\"></TD>");
				output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"" + "argValue" + i + "\" VALUE=\"" + escapeHtml(String.valueOf(config.argValues.elementAt(i))) + "\"></TD></TR>");
			}
		}
		// Always make 6 if config.argNames.size() < 6
		numRows = i < 6 ? 6 : i+1;
		for (; i < numRows; i++) {
			output.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"" + "argName" + i + "\"></TD>");
			output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"" + "argValue" + i + "\"></TD></TR>");
		}
		output.println("</TABLE>");
		output.println("<p><INPUT TYPE=submit value=\""+AdminMsg.getMessage("SUBMIT_BUTTON")+"\">&nbsp;<INPUT TYPE=reset value=\""+AdminMsg.getMessage("RESET_BUTTON")+"\">");
		// The help text differs between adding and editing.
		if (adding)
			output.println(AdminMsg.getMessage("HELP_ADD_SERVLET"));
		else
			output.println(AdminMsg.getMessage("HELP_EDIT_SERVLET"));
		output.print(StandardFooter);

	}

	/**
	 * Replaces the five HTML-significant characters with entities; for example a"b<c becomes
	 * a&quot;b&lt;c. Both quote characters are escaped, so the result can sit inside either kind
	 * of quoted attribute. Null is returned unchanged, so callers test for null themselves where a
	 * blank value is wanted.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer(s.length());
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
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
	 * Loaded once when the class initializes, so every page ends with the same footer text.
	 */
	public static final String StandardFooter = AdminMsg.getMessage("STANDARD_FOOTER");

}
