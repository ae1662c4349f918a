/*
 * Renders the admin form for adding a new web application or configuring an existing one, as a JSP
 * page class whose _jspService writes the whole HTML page in one pass. The request must carry
 * attributes set before this page runs: adding (a Boolean), info (a ServerHostInfo whose applName,
 * applPath, applLocation and applications lists are read by one shared index), and optionally
 * writeError and message. In edit mode the application is looked up by the applName parameter,
 * then by oldApplName, and that index reads the other lists. The form posts to AddApplication or
 * EditApplication under the context path, and escapeHtml is applied to the application name
 * wherever it is written.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServerHostInfo;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletException;

public final class _editApplication_xjsp extends JspHttpJspPage implements JspFileDependencies {
    /**
     * Included fragments this page depends on, each given as a path with a long value;
     * getFileDependencies returns this same array, not a copy.
     */
    private JspFileDependency[] fileDependencies = {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",
                +1055798366000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",
                +1056061363000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",
                +1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",
                +1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",
                +1055798366000L),
    };

    public JspFileDependency[] getFileDependencies() {
        return fileDependencies;
    }

    /**
     * Built from an empty parameter array, so this mapper maps no functions.
     */
    private JspFunctionMapper funcMapper =
        new JspFunctionMapper(new JspFunctionMapperParam[] {
        });

    // escapes text for use inside HTML content and attribute values; null stays null
    private static String escapeHtml(String text) {
        // A null input returns null. String.valueOf then prints the four characters "null". For
        // example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        if (text == null)
            return null;
        // The initial capacity is the input length; each entity replacement makes the result
        // longer, and the buffer grows as needed.
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                // The single quote becomes a numeric reference, so the result works inside
                // single-quoted as well as double-quoted attribute values.
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Computes every branch flag and value first (mode, checked states, input width), then prints
     * the HTML top to bottom. Any Throwable raised along the way goes to the page context's
     * handler, and the finally block always flushes and releases the context.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request,
                            javax.servlet.http.HttpServletResponse response)
                            throws ServletException, IOException {

        response.setContentType("text/html; charset=iso-8859-1");

        final javax.servlet.jsp.JspFactory _jspxFactory;
        final javax.servlet.jsp.PageContext pageContext;
        final javax.servlet.ServletConfig config;
        final javax.servlet.ServletContext application;
        final Object page;
        final javax.servlet.jsp.JspWriter out;

        _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        // Arguments follow the JspFactory signature: error page URL, no session, buffer size and
        // autoflush on. The PageContext obtained here must be handed back in the finally block.
        pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
        config = pageContext.getServletConfig();
        application = pageContext.getServletContext();
        page = this;

        // All page output goes through this buffered writer, which the finally block flushes.
        out = pageContext.getOut();

        try {
            out.print("\r\n\r\n");

			boolean writeError = false;
			// An absent attribute leaves writeError false; a present one must be a Boolean or the
			// cast throws into the catch below.
			Boolean writeErrorAttribute = (Boolean) request.getAttribute("writeError");
			if (writeErrorAttribute != null)
				writeError = writeErrorAttribute.booleanValue();

			// detect an Internet Explorer browser
			int msie = 0;
			String userAgent = request.getHeader("user-agent");
			// indexOf must be greater than zero, so "MSIE" counts only when it does not start the
			// header; a missing header leaves msie at 0.
			if (userAgent != null && userAgent.indexOf("MSIE") > 0)
				msie = 1;

			String message = (String) request.getAttribute("message");
			out.print("\r\n");

	ApplicationInfo appInfo;
	String title;
	String formAction;
	String applPath;
	String applLocation;
	boolean naExtensionsEnabled = false;

	// Exactly one of these two strings becomes "checked" in either branch below, so one radio
	// button of the pair is always preselected.
	String naExtensionsEnabledChecked = "";
	String naExtensionsDisabledChecked = "";

	String applName = request.getParameter("applName");
	String naExtensions = request.getParameter("naExtensions");
	
	// Precondition: the attribute must be a non-null Boolean; otherwise the unboxing or cast
	// throws and handlePageException receives the error.
	boolean adding = ((Boolean) request.getAttribute("adding")).booleanValue();
	// get the applications list from the request
	ServerHostInfo info = (ServerHostInfo) request.getAttribute("info");

	// Adding leaves appInfo, applPath and applLocation null; every later use of appInfo tests
	// !adding first.
	if (adding)
	{
		title = "Add a Web Application";
		formAction = "/admin/AddApplication";
		applPath = null;
		applLocation = null;
		appInfo = null;
		// In add mode the choice echoes the submitted naExtensions parameter: "enabled" checks
		// Enabled, while "disabled", any other text or no parameter checks Disabled.
		if ("enabled".equals(naExtensions))
			naExtensionsEnabledChecked = "checked";
		else
			naExtensionsDisabledChecked = "checked";
	}
	else
	{
		title = "Configure a Web Application";
		formAction = "/admin/EditApplication";

		int index = -1;
		// the application may be found under 'applName' or 'oldApplName', so search both
		index = info.applName.indexOf(ApplicationInfo.convertToInternalName(applName));
		// The form posts the editable applName with the hidden oldApplName, so when this page is
		// shown again for such a post and the name was changed, only oldApplName still matches a
		// stored entry.
		if (index == -1)
		{
			String oldApplName = request.getParameter("oldApplName");
			if (oldApplName != null)
			{
				index = info.applName.indexOf(ApplicationInfo.convertToInternalName(oldApplName));
			}
		}

		// at this point, we must have found an index value
		appInfo = (ApplicationInfo) info.applications.elementAt(index);
		// The same index is used on applications, applPath and applLocation, which relies on those
		// lists staying in step with info.applName.
		applPath = (String) info.applPath.elementAt(index);
		applLocation = (String) info.applLocation.elementAt(index);

		// In edit mode the extension radio choice comes from the stored application, not from any
		// request parameter.
		naExtensionsEnabled = appInfo.getNaExtensionsEnabled();
		if (naExtensionsEnabled)
			naExtensionsEnabledChecked = "checked";
		else
			naExtensionsDisabledChecked = "checked";
	}

	// IE gets wider text inputs
	String inputSize = (msie != 0) ? "70" : "40";

	String helpPage = "applications_help.html";
	String helpLink = "config_add_app";
	
            out.print("\r\n\r\n");
            out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");

			// The title is printed inside literal quote marks within the title element, and again
			// as the page heading further down.
			out.print(String.valueOf(title));
			
            out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");

			// With context path "/ctx" in add mode, the form posts to "/ctx/admin/AddApplication";
			// in edit mode to "/ctx/admin/EditApplication".
			out.print(String.valueOf(request.getContextPath() + formAction));
			
            out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

				if (helpLink == null)
				{
			
            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");

					out.print(String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage));
					
            out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");

				}
				else
				{
			
            out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");

					// With context path "/ctx" this prints
					// "/ctx/admin/help/default.jsp?page=applications_help.html&link=config_add_app"
					// as the argument to openHelpWindow.
					out.print(String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink));
					
            out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

				}
			
            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");

			out.print(String.valueOf(request.getContextPath()));
			
            out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

			out.print(String.valueOf(title));
			
            out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

			// The message attribute, when set, is written into the page exactly as given, with no
			// escaping.
			if (message != null)
			{
			
            out.print("\r\n\t");

				out.print(String.valueOf(message));
				
            out.print("\r\n");

			}
		
            out.print("\r\n\r\n");

			// Shown when the request attribute writeError is true, pointing the user to the log
			// file.
			if (writeError)
			{
			
            out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

			}
			
            out.print("\r\n");
            out.print("\r\n\t\r\n");

			// If we are editing an implicit application, mention that its Name, Path and Location cannot be changed.
			if (!adding && (appInfo.isImplicitWebApp()) )
			{
			
            // Printed only in edit mode, since appInfo is null when adding and the test checks
            // adding first.
            out.print("\r\n\t<p class=\"infoText\">* This is an Implicit Web Application, therefore its Application Name, URL Context Path and Location may not be modified on this page. </p>\r\n");

			}
		
            out.print("\r\n\r\n");

			// If we are editing the default application to be configured, 
			// mention that if the web server is serving static content, it must be placed under the document directories
			if (ServletExec.context.getServerType() != 4 && !adding && appInfo.isDefaultWebApplication())
			{
			
            // Printed only when editing the default application and the server type is not 4.
            out.print("\r\n\t<p class=\"infoText\">* This is the Default Web Application, therefore if it is configured to have the web server serve static content then all \r\n\tcontent (including dynamic) must be placed under the web server's document directories. </p>\r\n");

			}
		
            out.print("\r\n\r\n\t");
            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
            out.print("\r\n\t\t\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n");

			// need the old settings if editing
			if (!adding)
			{
			
            out.print("\r\n\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldApplName\" VALUE=\"");
 // These hidden old values travel with the post, so the handler receives both the previous and the
 // submitted settings; the name is escaped, while path and location are written as stored.
 out.print(String.valueOf(escapeHtml(applName))); 
            out.print("\">\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldApplPath\" VALUE=\"");
 out.print(String.valueOf(applPath)); 
            out.print("\">\t\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldApplLocation\" VALUE=\"");
 out.print(String.valueOf(applLocation)); 
            out.print("\">\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldNaExtensionsEnabled\" VALUE=\"");
 out.print(String.valueOf(naExtensionsEnabled)); 
            out.print("\">\r\n\r\n");

			}
		
            out.print("\r\n\r\n");

			// implicit application web pages do not allow changing any deployment settings.
			if (!adding && (appInfo.isImplicitWebApp()) )
			{
				// these hidden parameters are the older deployment settings
				// pass them to the service only, do not allow changing them
			
            out.print("\r\n\t");
            // Implicit applications show name, path and location as plain text, and hidden inputs
            // of the same names resubmit the unchanged values so the post still carries all three
            // fields.
            out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">Application Name:</td>\r\n\t\t<td class=\"tdNormal\">");
 out.print(String.valueOf(escapeHtml(applName))); 
            out.print("</td>\r\n\t</tr>\r\n\t<INPUT TYPE=HIDDEN NAME=\"applName\" VALUE=\"");
 out.print(String.valueOf(escapeHtml(applName))); 
            out.print("\">\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">URL Context Path:</td>\r\n\t\t<td class=\"tdNormal\">");
 out.print(String.valueOf(applPath)); 
            out.print("</td>\r\n\t</tr>\r\n\t<INPUT TYPE=HIDDEN NAME=\"applPath\" VALUE=\"");
 out.print(String.valueOf(applPath)); 
            out.print("\">\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">Location:</td>\r\n\t\t<td class=\"tdNormal\">");
 out.print(String.valueOf(applLocation)); 
            out.print("</td>\r\n\t</tr>\t\t\r\n\t<INPUT TYPE=HIDDEN NAME=\"applLocation\" VALUE=\"");
 out.print(String.valueOf(applLocation)); 
            out.print("\">\r\n\t");
            out.print("\r\n");

			}
			else
			{
			
            // Editable text inputs, 70 characters wide for Internet Explorer and 40 otherwise.
            out.print("\r\n\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">Application Name:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=");
 out.print(String.valueOf(inputSize)); 
            out.print(" name=\"applName\" value=\"");
 // In add mode an empty string is printed; in edit mode the escaped submitted name.
 out.print(String.valueOf(adding ? "" : escapeHtml(applName))); 
            out.print("\"</td>\r\n\t</tr>\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">URL Context Path:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=");
 out.print(String.valueOf(inputSize)); 
            out.print(" name=\"applPath\" value=\"");
 out.print(String.valueOf(adding ? "" : applPath)); 
            out.print("\"</td>\r\n\t</tr>\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">Location:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=");
 out.print(String.valueOf(inputSize)); 
            out.print(" name=\"applLocation\" value=\"");
 out.print(String.valueOf(adding ? "" : applLocation)); 
            out.print("\"</td>\r\n\t</tr>\r\n\t");
            out.print("\r\n");

			}
		
            out.print("\t\r\n\r\n\t");
            // The preselected button comes from the checked strings computed before any output.
            out.print("\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">ServletExec Extensions:</td>\t\t\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<input type=radio name=\"naExtensions\" value=\"enabled\"");
 out.print(String.valueOf(naExtensionsEnabledChecked)); 
            out.print(">Enabled \r\n\t\t\t<input type=radio name=\"naExtensions\" value=\"disabled\"");
 out.print(String.valueOf(naExtensionsDisabledChecked)); 
            out.print(">Disabled\r\n\t\t</td>\r\n\t</tr>\r\n\r\n      ");

		  	// Static serving defaults to enabled, which is always the case when adding; editing
		  	// switches to disabled only when the stored application does not serve static content.
		  	String staticEnabledChecked = "checked";
		  	String staticDisabledChecked = "";
			// Testing adding first keeps appInfo, null in add mode, from being dereferenced.
			if (!adding && !appInfo.getServeStatic())
			{
				staticEnabledChecked = "";
				staticDisabledChecked = "checked";
			}

			// Caching starts from the static choice and can only be switched further to disabled.
			// Example: editing an application with serveStatic false and caching enabled shows
			// caching Disabled; with serveStatic true and caching disabled it also shows Disabled.
			String cachingEnabledChecked = staticEnabledChecked;
			String cachingDisabledChecked = staticDisabledChecked;
			if (!adding && !appInfo.isCacheEnabled())
			{
				cachingEnabledChecked = "";
				cachingDisabledChecked = "checked";
			}
		
            out.print("\r\n\r\n\t\t\r\n\t");
            out.print("\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">File Caching:</td>\r\n\t\t<td class=\"tdNormal\">\t\t\r\n\t\t\t<input type=radio name=\"fileCaching\" value=\"enabled\"  ");
 out.print(String.valueOf(cachingEnabledChecked)); 
            out.print(">Enabled \r\n\t\t\t<input type=radio name=\"fileCaching\" value=\"disabled\" ");
 out.print(String.valueOf(cachingDisabledChecked)); 
            out.print(">Disabled\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t");

			// the static content choice is not offered for server type 4
			if (ServletExec.context.getServerType() != 4)
			{
			
            // Both static-content radios are omitted for server type 4, so such a post carries no
            // serveStatic field.
            out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader width=\"25%\">Static Content:</td>\r\n\t\t<td class=\"tdNormal\">\r\n             \r\n\t\t\t<input type=radio name=\"serveStatic\" value=\"enabled\"  ");
 out.print(String.valueOf(staticEnabledChecked)); 
            out.print(">ServletExec \r\n\t\t\t<input type=radio name=\"serveStatic\" value=\"disabled\" ");
 out.print(String.valueOf(staticDisabledChecked)); 
            out.print(">Web Server\r\n\t\t\t\r\n\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t");

			}
		
            out.print("\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"></td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">\r\n\t\t\t&nbsp;<INPUT class=\"button\" TYPE=\"reset\" value=\"Reset\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t");
            out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
            out.print("\r\n\r\n");

			// server type 5 gets a note about when the native adaptor learns of the changes
			if (ServletExec.context.getServerType() == 5)
			{
			
            out.print("\r\n\r\n\t");

				// For server type 5 the note text depends on the mode: adding describes discovery
				// of a new application, editing describes discovery of changed settings.
				if (adding)
				{
			
            out.print("\r\n\t\r\n\t\t<p class=\"infoText\">\r\n\t\t\tIMPORTANT<br>\r\n\t\t\tAfter you've added a new web application, the native adaptor will automatically learn of its existence\r\n\t\t\ton the next request that occurs after the <code>&lt;aliasCheckInterval></code> time period has passed.\r\n\t\t\t<br>\r\n\t\t\tSee <code>webadapter.properties</code> for more information about the <code>&lt;aliasCheckInterval></code> setting. \t\r\n\t\t</p>\r\n\t\t\r\n\t");

				}
				else
				{
			
            out.print("\r\n\t\r\n\t\t<p class=\"infoText\">\r\n\t\t\tIMPORTANT<br>\r\n\t\t\tAfter you've modified the deployment settings for an existing web application, the native adaptor will\r\n\t\t\tautomatically learn the relevant changes on the\tnext request that occurs after\r\n\t\t\tthe <code>&lt;aliasCheckInterval></code> time period has passed.\r\n\t\t\t<br>\r\n\t\t\tSee <code>webadapter.properties</code> for more information about the <code>&lt;aliasCheckInterval></code> setting. \r\n\t\t</p>\r\n \r\n\t");

				}
			
            out.print("\r\n\t\r\n");

			}
		
            out.print("\r\n\r\n");
            // The footer images, like every other image, stylesheet and script link on this page,
            // are resolved under the request's context path.
            out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
 out.print(String.valueOf(request.getContextPath())); 
            out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
 out.print(String.valueOf(request.getContextPath())); 
            out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
            out.print("\r\n");
        } catch (Throwable _ex) {
            // Any failure while building or writing the page, including a missing request
            // attribute or a failed lookup, is passed to the page context for error handling.
            pageContext.handlePageException(_ex);
        } finally {
            // Runs whether or not an exception occurred, so buffered output is sent and the page
            // context is always returned to the factory.
            out.flush();
            _jspxFactory.releasePageContext(pageContext);
        }
    }
}
