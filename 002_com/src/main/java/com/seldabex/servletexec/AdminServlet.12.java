/*
 * Admin-page handlers that validate a submitted data source form, update the shared
 * ServletExec.dataSources map and its JNDI binding, save the result, and render the HTML pages
 * that report back. EditDataSource reads the posted fields and rejects blank ones. When editing,
 * it drops the old entry, then collects numbered property name/value rows, registers the new
 * configuration and writes the preferences. It then hands off to ReturnEditDataSource or
 * ReturnDataSources. ReturnEditDataSource redraws the form from the request or the stored
 * configuration, and ReturnApplications lists web applications with reload and remove checkboxes;
 * both escape values placed in HTML attributes through escapeDataSourceAttr.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet
{

	////////////////////////////////////////////////////////////////
	// STATIC DATA
	////////////////////////////////////////////////////////////////

	public static final String StandardFooter =
		AdminMsg.getMessage("STANDARD_FOOTER");

	////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	////////////////////////////////////////////////////////////////

	private static void EditDataSource(boolean adding,
		Request request,
		Response response,
		PrintWriter output,
		String postArgs,
		ServerHostInfo info)
		throws IOException
	{
		// Holds the return of WriteDataSourcesPrefs; true makes the next page print the
		// WRITE_ERROR message.
		boolean writeError = false;
		String dataSourceName =
			request.getParameter("dataSourceName");
		String dataSourceClass =
			request.getParameter("dataSourceClass");
		String dataSourceDescr =
			request.getParameter("dataSourceDescr");
		String errorMsg = null;

		// Name, class and description are all required, and whitespace-only counts as empty. On
		// failure the form is redrawn and the map is left untouched. The stored values keep their
		// original spacing because trim is used only for this check.
		if (dataSourceName == null ||
			dataSourceName.trim().length() == 0 ||
			dataSourceClass == null ||
			dataSourceClass.trim().length() == 0 ||
			dataSourceDescr == null ||
			dataSourceDescr.trim().length() == 0)
		{
			errorMsg = new StringBuffer("<P CLASS=\"errorText\">")
				.append(AdminMsg.getMessage("DATA_SOURCE_NAME_REQUIRED"))
				.append("</P>").toString();
			ReturnEditDataSource(adding, errorMsg, request, response, 
				output, info, false);
			return;
		}

		// Stays null if building the context throws, in which case the unbind below is skipped.
		javax.naming.Context ctx = null;

		try {
			ctx = new javax.naming.InitialContext(ServletExec.dsEnv);
		}
		catch (Exception e) { }

		// Only adding checks for duplicates; editing skips it, so the put below replaces any entry
		// already held under the submitted name.
		if (adding)
		{
			if (ServletExec.dataSources.get(dataSourceName) != null)
			{
				errorMsg = new StringBuffer("<P CLASS=\"errorText\">")
					.append(AdminMsg.getMessage("DATA_SOURCE_ALREADY_CONFIGURED"))
					.append("</P>").toString();
				ReturnEditDataSource(adding, errorMsg, request, response, 
					output, info, false);
				return;
			}
		}
		else
		{
			// The hidden field written by ReturnEditDataSource carries the name the form was
			// loaded under. Removing it and unbinding jdbc/<old name> before re-adding means a
			// rename leaves no entry under the previous name. If the field is absent, the old
			// entry stays.
			String oldDataSourceName =
				request.getParameter("oldDataSourceName");

			if (oldDataSourceName != null)
			{
				ServletExec.dataSources.remove(oldDataSourceName);

				try
				{
					// Failures here, such as the name not being bound, are ignored so the edit can
					// go on.
					if (ctx != null)
						ctx.unbind(new StringBuffer("jdbc/")
							.append(oldDataSourceName).toString());
				}
				catch (Exception e) { }
			}
		}
		
		// If the user specified the .class on the data source class name, chop it off.
		if (dataSourceClass.endsWith(".class"))
			dataSourceClass = dataSourceClass.substring(0,
				dataSourceClass.length() - 6);

		// Parallel vectors: index k in each holds the name, value and quote character of the same
		// property.
		Vector propNames    = new Vector();
		Vector propValues   = new Vector();
		Vector propOps = new Vector();
		// Index of the next propName row the loop expects to see.
		int    i            = 0;

		// The raw POST body is decoded with the charset named by the admin messages.
		String enc = Response.convertCharSetToCharEncoding(
			AdminMsg.getMessage("CHARSET"));
		Decoder dec = new Decoder(postArgs, enc);
		NVPair  parmNamePair;

		// Walks the posted pairs in order, and a pair counts only when its name is exactly
		// propName<i>, so rows must arrive numbered 0, 1, 2 with no gap. Name and value are read
		// through request.getParameter, not from the decoded pair. Example: propName0=user,
		// propValue0=sa, propName1 empty, propName2=pw, propValue2=x stores user and pw, with i
		// going 0, 1, 2, 3.
		while ((parmNamePair = dec.getNVPair()) != null)
		{
			String parmName = new StringBuffer("propName")
				.append(Integer.toString(i)).toString();

			if (parmNamePair.name.equals(parmName))
			{
				String argName = request.getParameter(parmName);

				// A row with a blank name or value is dropped but still advances i, so the
				// following row can match.
				if (argName == null || argName.length() == 0)
				{
					i += 1;
					continue;
				}

				parmName = new StringBuffer("propValue")
					.append(Integer.toString(i)).toString();

				String argValue = request.getParameter(parmName); 

				if (argValue == null || argValue.length() == 0)
				{
					i += 1;
					continue;  
				}
				// Picks the quote to wrap the value in: a value with a double quote after its
				// first character, such as a"b, gets a single quote, and any other value gets a
				// double quote.
				String argOp = argValue.indexOf('"') > 0 ? "\'" : "\"";

				propNames.addElement(argName);
				propValues.addElement(argValue);
				propOps.addElement(argOp);

				i += 1;
			}
		}

		// The entry is put into the map before binding, so it stays configured even if binding
		// fails.
		DataSourceConfig dsConfig = new DataSourceConfig(dataSourceDescr,
			dataSourceClass, propNames, propValues, propOps);
		ServletExec.dataSources.put(dataSourceName, dsConfig);
		
		// On a binding failure the preferences are still written, so the configuration persists,
		// and the form is shown again with the binding error.
		if (!ServletExec.AddDataSourceToContext(dataSourceName, dsConfig))
		{
			writeError = ServletExec.WriteDataSourcesPrefs();

			errorMsg = new StringBuffer("<P CLASS=\"errorText\">")
				.append(AdminMsg.getMessage("DATA_SOURCE_BINDING_ERROR"))
				.append("</P>").toString();
			ReturnEditDataSource(adding, errorMsg, request, response, 
				output, info, writeError);
			return;
		}

		writeError = ServletExec.WriteDataSourcesPrefs();
		
		// After an add the data source list is shown. After an edit the form is redrawn; it looks
		// up the submitted name, which now finds the configuration just stored.
		if (adding)
		{
			ReturnDataSources(new StringBuffer("<P CLASS=\"infoText\">")
				.append(AdminMsg.getMessage("DATA_SOURCE_ADDED_SUCCESS"))
				.append("</P>").toString(),
				request, response, output, info, writeError);
		}
		else
		{
			ReturnEditDataSource(false,
				new StringBuffer("<P CLASS=\"infoText\">")
					.append(AdminMsg.getMessage("DATA_SOURCE_UPDATED_SUCCESS"))
					.append("</P>").toString(),
				request, response, output, info, writeError);
		}
	}

	/** Escapes text for use inside a double-quoted HTML attribute value; null stays null. */
	private static String escapeDataSourceAttr(String text)
	{
		if (text == null)
			return null;

		// Starts at the input length and grows as entities are added; for example a"b becomes
		// a&quot;b.
		StringBuffer buf = new StringBuffer(text.length());

		for (int j = 0; j < text.length(); j++)
		{
			char c = text.charAt(j);

			switch (c)
			{
				case '&':  buf.append("&amp;");  break;
				case '<':  buf.append("&lt;");   break;
				case '>':  buf.append("&gt;");   break;
				case '"':  buf.append("&quot;"); break;
				case '\'': buf.append("&#39;");  break;
				default:   buf.append(c);
			}
		}

		return buf.toString();
	}

	private static void ReturnEditDataSource(boolean adding, String message,
		Request request, Response response, PrintWriter output,
		ServerHostInfo info, boolean writeError)
		throws IOException
	{
		// The form is refilled by looking up the submitted name in the shared map. On a
		// duplicate-name add this finds the existing entry, so its property rows are shown while
		// class and description still come from the request.
		String dataSourceName =
			request.getParameter("dataSourceName");
		DataSourceConfig dsConfig = null;

		if (dataSourceName != null)
			dsConfig = (DataSourceConfig)
				ServletExec.dataSources.get(dataSourceName);

		// Header gets the request URI with ?AddDataSource or ?EditDataSource appended, plus the
		// title that matches the mode.
		if (adding)
			output.println(StandardHeader(new StringBuffer(String.valueOf(request.getRequestURI()))
					.append("?AddDataSource").toString(),
				AdminMsg.getMessage("ADD_DATA_SOURCE"), info.serverHost,
				request.getHeader("USER-AGENT")));
		else
			output.println(StandardHeader(new StringBuffer(String.valueOf(request.getRequestURI()))
					.append("?EditDataSource").toString(),
				AdminMsg.getMessage("EDIT_DATA_SOURCE"), info.serverHost,
				request.getHeader("USER-AGENT")));

		if (message != null)
			output.println(message);

		if (writeError)
			output.println(AdminMsg.getMessage("WRITE_ERROR"));

		output.println("<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
		// The msie flag widens the text fields, 70 instead of 40 here and 40 instead of 25 for
		// property rows.
		String argSize = msie ? "70" : "40";
		output.println(new StringBuffer("<TR>")
			.append("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">")
			.append(AdminMsg.getMessage("DATA_SOURCE_NAME"))
			.append("</TD>").toString());
		output.print("<TD bgcolor=#ffffee CLASS=\"normalText\">");

		// Only the edit form carries oldDataSourceName, which EditDataSource uses to remove and
		// unbind the entry under its prior name.
		if (!adding)
			output.print(new StringBuffer("<INPUT TYPE=HIDDEN NAME=\"oldDataSourceName\" VALUE=\"")
				.append(escapeDataSourceAttr(dataSourceName)).append("\">").toString());

		output.print(new StringBuffer("<INPUT TYPE=TEXT NAME=\"dataSourceName\" VALUE=\"")
			.append(dataSourceName == null ? "" : escapeDataSourceAttr(dataSourceName))
			.append("\" SIZE=").append(argSize).append(">").toString());

		output.println("</TD></TR>");
		output.print(new StringBuffer("<TR>")
			.append("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">")
			.append(AdminMsg.getMessage("DATA_SOURCE_CLASS"))
			.append("</TD>").toString());
		output.print(new StringBuffer("<TD BGCOLOR=#ffffee CLASS=\"normalText\">")
			.append("<INPUT TYPE=text NAME=\"dataSourceClass\" VALUE=\"").toString());
		// No stored configuration exists when an edit was submitted under a new or empty name.
		String dataSourceClass = adding || dsConfig == null ?
			request.getParameter("dataSourceClass") : dsConfig.className;
		output.print(dataSourceClass == null ? "" : escapeDataSourceAttr(dataSourceClass));

		output.println(new StringBuffer("\" SIZE=").append(argSize)
			.append("></TD></TR>").toString());
		output.print(new StringBuffer("<TR>")
			.append("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">")
			.append(AdminMsg.getMessage("DATA_SOURCE_DESCRIPTION")).append("</TD>").toString());
		output.print(new StringBuffer("<TD BGCOLOR=#ffffee CLASS=\"normalText\">")
			.append("<INPUT TYPE=text NAME=\"dataSourceDescr\" VALUE=\"").toString());
		String dataSourceDescr = adding || dsConfig == null ?
			request.getParameter("dataSourceDescr") : dsConfig.description;

		output.println(dataSourceDescr == null ? "" : escapeDataSourceAttr(dataSourceDescr));
		output.println(new StringBuffer("\" SIZE=").append(argSize)
			.append("></TD></TR>").toString());
		output.println("</TABLE>");
		output.println("<p><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
		output.println(new StringBuffer("<TR><TD COLSPAN=2 ALIGN=CENTER CLASS=\"headerText\">")
			.append(AdminMsg.getMessage("DATA_SOURCE_PROPERTIES"))
			.append("</TD></TR>").toString());
		output.println(new StringBuffer("<TR><TD ALIGN=CENTER CLASS=\"headerText\">")
			.append(AdminMsg.getMessage("NAME")).append("</TD>").toString());
		output.println(new StringBuffer("<TD ALIGN=CENTER CLASS=\"headerText\">")
			.append(AdminMsg.getMessage("VALUE")).append("</TD></TR>").toString());

		// Shared by both loops, so the blank rows keep numbering after the stored ones and
		// EditDataSource sees one gap-free sequence.
		int i = 0;
		argSize = msie ? "40" : "25";

		if (dsConfig != null)
		{
			// Relies on propNames and propValues having the same length; String.valueOf turns a
			// null element into the text null.
			for ( ; i < dsConfig.propNames.size(); i++ )
			{
				output.println(new StringBuffer("<TR><TD align=center ")
					.append("BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=")
					.append(argSize)
					.append(" NAME=\"propName").append(i)
					.append("\" VALUE=\"")
					.append(escapeDataSourceAttr(String.valueOf(dsConfig.propNames.elementAt(i))))
					.append("\"></TD>").toString());
				output.println(new StringBuffer("<TD align=center ")
					.append("BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=")
					.append(argSize)
					.append(" NAME=\"propValue").append(i)
					.append("\" VALUE=\"")
					.append(escapeDataSourceAttr(String.valueOf(dsConfig.propValues.elementAt(i))))
					.append("\"></TD></TR>").toString());
			}
		}

		// At least six rows in total and always one blank row past the stored ones. Example: 0
		// stored gives blank rows 0 to 5, 3 stored gives blank rows 3 to 5, and 7 stored gives
		// blank row 7 only.
		int numRows = i < 6 ? 6 : i + 1;

		for ( ; i < numRows; i++ )
		{
			output.println(new StringBuffer("<TR><TD align=center ")
				.append("BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=")
				.append(argSize)
				.append(" NAME=\"propName").append(i).append("\"></TD>").toString());
			output.println(new StringBuffer("<TD align=center ")
				.append("BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=")
				.append(argSize)
				.append(" NAME=\"propValue").append(i).append("\"></TD></TR>").toString());
		}

		output.println("</TABLE>");
		output.println(new StringBuffer("<p><INPUT TYPE=submit value=\"")
			.append(AdminMsg.getMessage("SUBMIT_BUTTON")).append("\">&nbsp;")
			.append("<INPUT TYPE=reset value=\"")
			.append(AdminMsg.getMessage("RESET_BUTTON"))
			.append("\">").toString());

		// Help text follows the same add or edit mode as the header.
		if (adding)
			output.println(AdminMsg.getMessage("HELP_ADD_DATA_SOURCE"));
		else
			output.println(AdminMsg.getMessage("HELP_EDIT_DATA_SOURCE"));

		output.print(StandardFooter);
	}

	private static void ReturnApplications(String message,
		Request request, Response response, PrintWriter output,
		ServerHostInfo info, boolean writeError)
		throws IOException
	{
		// Header targets the request URI with ?SetApplications appended.
		output.print(StandardHeader(new StringBuffer(String.valueOf(request.getRequestURI()))
				.append("?SetApplications").toString(),
			AdminMsg.getMessage("CONFIGURE_WEB_APPS"),
			info.serverHost, true, false,
			request.getHeader("USER-AGENT")));

		if (message != null)
			output.println(message);

		if (writeError)
			output.println(AdminMsg.getMessage("WRITE_ERROR"));

		output.print("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
		output.print(new StringBuffer("<th>")
			.append(AdminMsg.getMessage("CONFIG_APPLICATION")).append("</th>").toString());
		output.print(new StringBuffer("<th>")
			.append(AdminMsg.getMessage("ADMINISTRATION")).append("</th>").toString());
		output.print(new StringBuffer("<th>")
			.append(AdminMsg.getMessage("RELOAD")).append("</th>").toString());
		output.print(new StringBuffer("<th>")
			.append(AdminMsg.getMessage("REMOVE")).append("</th>").toString());

		// applName and applPath are parallel vectors read with the same index.
		if (info.applName.size() != 0)
		{
			for (int i = 0; i < info.applName.size(); i++)
			{
				String name = (String)info.applName.elementAt(i);
				String path = (String)info.applPath.elementAt(i);

				output.println("<tr>");
				// Each name links back to this page with action=editApp and the application name.
				output.println(new StringBuffer("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\">")
					.append("<a href=\"").append(request.getRequestURI())
					.append("?SetApplications=null&action=")
					.append("editApp").append("&applName=").append(escapeDataSourceAttr(name))
					.append("\">").append(escapeDataSourceAttr(name)).append("</a></td>").toString());
				output.println("<td align=center width=\"25%\" bgcolor=#ffffee class=\"normalText\">");
				// Opens a new window at the application's path with admin appended.
				output.println(new StringBuffer("<a target=\"_blank\" href=\"")
					.append(escapeDataSourceAttr(path)).append("admin\">")
					.append(AdminMsg.getMessage("APPLICATION_SETTINGS"))
					.append("</a></td>").toString());
				output.print("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">");
				// Checkbox values are the application names, so the posted reload and remove
				// parameters carry the names chosen.
				output.println(new StringBuffer("<input type=checkbox name=\"reload\" value=\"")
					.append(escapeDataSourceAttr(name)).append("\"></td>").toString());
				output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
				output.println(new StringBuffer("<input type=checkbox name=\"remove\" value=\"")
					.append(escapeDataSourceAttr(name)).append("\"></td>").toString());
				output.println("</tr>");
			}

			// For msie the coloured table is closed and a plain one is opened, so the button row
			// sits outside the orange background; other browsers keep the row in the same table.
			if (msie)
			{
				output.println("</table>");
				output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
			}

			output.println("<tr bgcolor=#ffffff>");
			output.println(new StringBuffer("<td align=center width=\"40%\" class=\"normalText\">")
				.append("<input type=submit name=\"action\" value=\"")
				.append(AdminMsg.getMessage("ADD_WEB_APP_BUTTON"))
				.append("\"></td>").toString());
			output.println("<td width=\"25\">&nbsp;</td>");
			output.println(new StringBuffer("<td align=center width=\"20%\" class=\"normalText\">")
				.append("<input type=submit name=\"action\" value=\"")
				.append(AdminMsg.getMessage("RELOAD_BUTTON"))
				.append("\"></td>").toString());
			output.println(new StringBuffer("<td align=center width=\"15%\" class=\"normalText\">")
				.append("<input type=submit name=\"action\" value=\"")
				.append(AdminMsg.getMessage("REMOVE_BUTTON"))
				.append("\"></td>").toString());
			output.println("</tr>");
			output.println("</table>");
		}
		else
		{
			// With no applications, a message spans all four columns and only the add button is
			// offered.
			output.println(new StringBuffer("<tr bgcolor=#ffffff><td colspan=4>")
				.append("<span class=\"alertText\">")
				.append(AdminMsg.getMessage("NO_APPLICATIONS"))
				.append("</span></td></tr>").toString());
			output.println("</table>");
			output.println(new StringBuffer("<p>")
				.append("<input type=submit name=\"action\" value=\"")
				.append(AdminMsg.getMessage("ADD_WEB_APP_BUTTON"))
				.append("\"></p>").toString());
		}

		// Help text is placed in its own grey box below the list.
		output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
		output.println("<tr><td bgcolor=#eeeeee>");
		output.print(AdminMsg.getMessage("HELP_APPLICATIONS"));
		output.println("</td></tr></table>");
		output.print(StandardFooter);
	}

}
