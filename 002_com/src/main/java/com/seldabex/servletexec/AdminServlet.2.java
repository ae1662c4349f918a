/*
 * Builds the navigation menu for the ServletExec admin pages, plus a small client-side number
 * check in JavaScript. ReturnContents writes one complete HTML document to the given writer. Each
 * menu link is the request URI plus a query string that names a page, for example
 * "?servlets.html". Which groups of links appear depends on the server type, the rootuser flag,
 * the JDK11 flag and whether the host has an SSI suffix alias. AppendValidNumScript appends
 * JavaScript source text to a buffer that the caller owns.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServlet;

/**
 * Holds static helpers that write admin HTML and script text. Neither helper shown here reads or
 * writes instance state.
 */
public final class AdminServlet extends HttpServlet
{
	/**
	 * Writes the whole menu in one pass and prints every tag directly to output, so any partial
	 * output stays written if a later call throws. All links are relative to
	 * request.getRequestURI(), so the menu works under whatever path the servlet is mapped to.
	 * hostInfo is used only to look up the SSI suffix alias.
	 */
	private static void ReturnContents(Request request, Response response, PrintWriter output, ServerHostInfo hostInfo) throws IOException
	{
		// The result is computed once and reused below to choose both the CSS font order and sizes
		// and the header font size.
		boolean clientIsUnix = AdminServlet.clientIsUnix(request);
		output.println("<HTML><HEAD>");
		output.println("<STYLE TYPE=\"TEXT/CSS\">");
		output.println("<!--");
		// The two branches differ only in font-family order and point sizes: 12pt and 10pt in the
		// first branch, 10pt and 9pt in the second. Class names, colours and decoration are the
		// same in both.
		if(clientIsUnix)
		{
			output.println(".title    { font-family: Helvetica, Verdana,  Arial, sans-serif; color: #FFCC00; font-size: 12pt; font-weight: bold }");
			output.println("a:link    { font-family: Helvetica, Verdana,  Arial, sans-serif; color: #CCCCCC; font-size: 10pt; font-weight: bold; text-decoration: none }");
			output.println("a:visited { font-family: Helvetica, Verdana,  Arial, sans-serif; color: #CCCCCC; font-size: 10pt; font-weight: bold; text-decoration: none }");
		}
		else
		{
			output.println(".title    { font-family: Verdana, Helvetica, Arial, sans-serif; color: #FFCC00; font-size: 10pt; font-weight: bold }");
			output.println("a:link    { font-family: Verdana, Helvetica, Arial, sans-serif; color: #CCCCCC; font-size:  9pt; font-weight: bold; text-decoration: none }");
			output.println("a:visited { font-family: Verdana, Helvetica, Arial, sans-serif; color: #CCCCCC; font-size:  9pt; font-weight: bold; text-decoration: none }");
		}
		output.println("a:hover   { color: #FFFFFF; text-decoration: underline }");
		output.println("-->");
		output.println("</STYLE>");
		// With BASE TARGET set to "main", every link below opens in the frame or window named
		// main, not in the menu itself.
		output.println("<BASE TARGET=\"main\">");
		output.println("</HEAD>");
		output.println("<BODY BGCOLOR=#003366 ALINK=#FFFFFF><DIV STYLE=\"margin: 0\">");
		output.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=6>");
		// For example, a client for which clientIsUnix returns true gets "font-size: 13pt" in the
		// header, and any other client gets 11pt.
		int fontSize = clientIsUnix ? 13 : 11;
		// substring(0, 3) keeps the first three characters of the version string, so the header
		// reads "ServletExec 4.1".
		output.print(new StringBuffer("<TR><TD><SPAN CLASS=\"title\" STYLE=\"font-size: ").append(fontSize).append("pt\">").append("ServletExec").append("&nbsp;").append("4.1.1.28".substring(0, 3)).toString());
		// At most one subtitle is printed, and the branches are tested in this order. Server type
		// 5 shows the group name only when groupName is non-null. Types 0, 2, 4 and 6 show fixed
		// labels. Any other type, or type 5 without a group name, closes the header with no
		// subtitle.
		if(ServletExec.context.getServerType() == 5 && ServletExec.groupName != null)
		{
			output.print(new StringBuffer("<BR>&nbsp;&nbsp;").append(ServletExec.groupName).toString());
		}
		else if(ServletExec.context.getServerType() == 0)
		{
			output.print("<BR>&nbsp;&nbsp;ISAPI");
		}
		else if(ServletExec.context.getServerType() == 2)
		{
			output.print("<BR>&nbsp;&nbsp;NSAPI");
		}
		else if(ServletExec.context.getServerType() == 4)
		{
			output.print("<BR>&nbsp;&nbsp;Debugger");
		}
		else if(ServletExec.context.getServerType() == 6)
		{
			output.print("<BR>&nbsp;&nbsp;DynaBase");
		}
		output.println("</SPAN></TD></TR>");

		output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("ADMIN")).append("</SPAN><BR>").toString());
		output.println("<SPAN STYLE=\"line-height: 0.95\">");
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?about.html\">").append(AdminMsg.getMessage("HELP")).append("</A><BR>").toString());
		// When rootuser is false, the register link and the later root-only sections are left out
		// of the page, but the links in the other sections are still printed.
		if(rootuser)
		{
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?register.html\">").append(AdminMsg.getMessage("REGISTER")).append("</A><BR>").toString());
		}
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?viewlogs.html\">").append(AdminMsg.getMessage("VIEW_LOGS")).append("</A>").toString());
		// The shutdown link is added only for server types 5 and 4, and it starts with its own BR
		// because the VIEW_LOGS link above ends without one.
		if(ServletExec.context.getServerType() == 5 ||
		   ServletExec.context.getServerType() == 4)
		{
			output.println(new StringBuffer("<BR>&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?shutdown.html\">").append(AdminMsg.getMessage("SHUTDOWN")).append("</A>").toString());
		}
		output.println("</SPAN></TD></TR>");

		if(rootuser)
		{
			output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("VIRTUAL_MACHINE")).append("</SPAN><BR>").toString());
			output.println("<SPAN STYLE=\"line-height: 0.95\">");
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?vmsettings.html\">").append(AdminMsg.getMessage("SETTINGS")).append("</A><BR>").toString());
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?classpath.html\">").append(AdminMsg.getMessage("CLASSPATH")).append("</A>").toString());
			// For types other than 5 and 4, one extra link follows the classpath link. It points
			// to vmproperties.html when JDK11 is set and to vmoptions.html otherwise, so exactly
			// one of the two appears.
			if(ServletExec.context.getServerType() != 5 &&
			   ServletExec.context.getServerType() != 4)
			{
				if(ServletExec.JDK11)
				{
					output.println(new StringBuffer("<BR>&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?vmproperties.html\">").append(AdminMsg.getMessage("PROPERTIES")).append("</A>").toString());
				}
				else
				{
					output.println(new StringBuffer("<BR>&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?vmoptions.html\">").append(AdminMsg.getMessage("OPTIONS")).append("</A>").toString());
				}
			}
			output.println(new StringBuffer("<BR>&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?optpkgs.html\">").append(AdminMsg.getMessage("OPTPKGS")).append("</A>").toString());
			output.println("</SPAN></TD></TR>");
		}

		output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("WEB_APPS")).append("</SPAN><BR>").toString());
		output.println("<SPAN STYLE=\"line-height: 0.95\">");
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?applications.html\">").append(AdminMsg.getMessage("CONFIGURE")).append("</A><BR>").toString());
		// The "users" and "roles" message keys are lower case, unlike the other keys, so AdminMsg
		// must hold entries under exactly these names.
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?users.html\">").append(AdminMsg.getMessage("users")).append("</A><BR>").toString());
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?roles.html\">").append(AdminMsg.getMessage("roles")).append("</A><BR>").toString());
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?rolemappings.html\">").append(AdminMsg.getMessage("ROLE_MAPPINGS")).append("</A>").toString());
		output.println("</SPAN></TD></TR>");

		output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("SERVLETS")).append("</SPAN><BR>").toString());
		output.println("<SPAN STYLE=\"line-height: 0.95\">");
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?servlets.html\">").append(AdminMsg.getMessage("CONFIGURE")).append("</A><BR>").toString());
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?aliases.html\">").append(AdminMsg.getMessage("ALIASES")).append("</A><BR>").toString());
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?filters.html\">").append(AdminMsg.getMessage("FILTERS")).append("</A><BR>").toString());
		// Session tracking and logging links appear in the middle of the servlet section only for
		// rootuser; LOADED is always printed last, without a trailing BR.
		if(rootuser)
		{
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?session.html\">").append(AdminMsg.getMessage("SESSION_TRACKING")).append("</A><BR>").toString());
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?logging.html\">").append(AdminMsg.getMessage("LOGGING")).append("</A><BR>").toString());
		}
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?loaded.html\">").append(AdminMsg.getMessage("LOADED")).append("</A>").toString());
		output.println("</SPAN></TD></TR>");

		// A null alias leaves out the whole SSI section.
		String ssiSuffixAlias = ServletExec.getSSISuffixAlias(hostInfo);
		if(ssiSuffixAlias != null)
		{
			output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("SSI")).append("</SPAN><BR>").toString());
			output.println("<SPAN STYLE=\"line-height: 0.95\">");
			// substring(1) drops the alias's first character, so a non-null alias must be at least
			// one character long; an empty one would throw here. For example, the alias ".shtml"
			// gives the link URI + "/ssiadmin" + "shtml" + "?counters.html". These two links use
			// print, not println, so no newline separates them in the output.
			output.print(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("/ssiadmin").append(ssiSuffixAlias.substring(1)).append("?counters.html\">").append(AdminMsg.getMessage("COUNTERS")).append("</A><BR>").toString());
			output.print(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("/ssiadmin").append(ssiSuffixAlias.substring(1)).append("?filecache.html\">").append(AdminMsg.getMessage("FILE_CACHE")).append("</A>").toString());
			output.println("</SPAN></TD></TR>");
		}

		output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("DATA_SOURCES")).append("</SPAN><BR>").toString());
		output.println("<SPAN STYLE=\"line-height: 0.95\">");
		// This println closes the SPAN, cell and row itself, because the data-source section has
		// only one link.
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?datasources.html\">").append(AdminMsg.getMessage("CONFIGURE")).append("</A></SPAN></TD></TR>").toString());

		if(rootuser)
		{
			output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("ADVANCED")).append("</SPAN><BR>").toString());
			output.println("<SPAN STYLE=\"line-height: 0.95\">");
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?servers.html\">").append(AdminMsg.getMessage("VIRTUAL_SERVERS")).append("</A><BR>").toString());
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?security.html\">").append(AdminMsg.getMessage("SERVLET_SECURITY")).append("</A><BR>").toString());
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?selogging.html\">").append(AdminMsg.getMessage("LOGGING")).append("</A><BR>").toString());
			// The debug link text is the fixed word "debug" rather than a message looked up
			// through AdminMsg.
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?debug.html\">debug</A>").toString());
			output.println("</SPAN></TD></TR>");
		}

		output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("MONITORING")).append("</SPAN><BR>").toString());
		output.println("<SPAN STYLE=\"line-height: 0.95\">");
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?monrequests.html\">").append(AdminMsg.getMessage("MON_REQUESTS")).append("</A><BR>").toString());
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?monsessions.html\">").append(AdminMsg.getMessage("MON_SESSIONS")).append("</A><BR>").toString());
		output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?monthreads.html\">").append(AdminMsg.getMessage("MON_THREADS")).append("</A>").toString());
		output.println("</SPAN></TD></TR>");

		// The IIS security section is shown only for server type 0, the same type whose header
		// shows ISAPI.
		if (ServletExec.context.getServerType() == 0)
		{
			output.println(new StringBuffer("<TR><TD><SPAN CLASS=\"title\">").append(AdminMsg.getMessage("IIS_SECURITY")).append("</SPAN><BR>").toString());
			output.println("<SPAN STYLE=\"line-height: 0.95\">");
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?groups.html\">").append(AdminMsg.getMessage("GROUPS")).append("</A><BR>").toString());
			output.println(new StringBuffer("&nbsp;&nbsp;<A HREF=\"").append(request.getRequestURI()).append("?resources.html\">").append(AdminMsg.getMessage("RESOURCES")).append("</A></SPAN></TD></TR>").toString());
		}

		output.println("</TABLE></DIV></BODY></HTML>");

	}

	/**
	 * Appends the source of a JavaScript function named isValidNum to fileResponse, adding to
	 * whatever the buffer already holds. The function returns true only for a non-empty string
	 * made up of nothing but the digits 0 to 9 whose value lies within RangeMin to RangeMax,
	 * bounds included. A sign, decimal point or space makes it false.
	 */
	private static void AppendValidNumScript(StringBuffer fileResponse)
	{
		fileResponse.append("function isValidNum (InString, RangeMin, RangeMax)  {\n");
		// In the script, a null or empty input is rejected before the digit loop runs, so an empty
		// field never passes the range test.
		fileResponse.append("\tif ((InString == null) || (InString == \"\"))\n");
		fileResponse.append("\t\treturn (false);\n");
		fileResponse.append("\tRefString=\"1234567890\";\n");
		// In the script, each character is checked against RefString one at a time; "12a" fails at
		// the third character.
		fileResponse.append("\tfor (Count=0; Count < InString.length; Count++)  {\n");
		fileResponse.append("\t\tTempChar= InString.substring (Count, Count+1);\n");
		fileResponse.append("\t\tif (RefString.indexOf (TempChar, 0)==-1)\n");
		fileResponse.append("\t\t\treturn (false);\n");
		fileResponse.append("\t}\n");
		// In the script, this comparison relies on JavaScript turning the digit string into a
		// number when it is compared with numeric bounds. For example, "42" with bounds 1 and 100
		// gives true, and "150" gives false.
		fileResponse.append("\tif((InString>=RangeMin) && (InString<=RangeMax))\n");
		fileResponse.append("\t\treturn (true);\n");
		fileResponse.append("\telse\n");
		fileResponse.append("\t\treturn (false);\n");
		fileResponse.append("}\n");
	}

}
