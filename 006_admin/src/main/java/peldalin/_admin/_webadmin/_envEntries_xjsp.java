package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Compiled JSP page that lists the environment entries of a web application,
 * with a link to edit each entry and a checkbox to remove it.
 */

public final class _envEntries_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {
    /**
     * Source file dependencies of this page, with their modification times.
     */
    private com.seldabex.servletexec.JspFileDependency[] fileDependencies = new com.seldabex.servletexec.JspFileDependency[]{new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",1055798369000L),new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",1056146554000L),new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",1051221463000L),new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",1051221463000L),new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",1054759528000L)};
    /**
     * Returns the field itself, so a caller that changes the array changes this page's dependency
     * list.
     */
    public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
        return fileDependencies;
    }

    /**
     * Replaces the five characters that are special in HTML text and in quoted attributes; every
     * other character passes through unchanged. For example, "<a'b>" becomes "&lt;a&#39;b&gt;". A
     * null argument throws NullPointerException at s.length(), so callers wrap values in
     * String.valueOf first.
     */
    private static String htmlEscape(String s) {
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
     * function mapper definition
     */
    private com.seldabex.servletexec.JspFunctionMapper _jspx_fnmap
            = new com.seldabex.servletexec.JspFunctionMapper(
                    new com.seldabex.servletexec.JspFunctionMapperParam[] {
    });
    /**
     * _jspService method definition
     * Called by the JSP container to process a JSP. Services both
     * GET and POST requests.
     * @param request  The servlet request
     * @param response the servlet response
     * Exceptions thrown while rendering are passed to the page context.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
            throws ServletException, IOException {

        // The content type is set before the writer is obtained, so the ISO-8859-1 charset applies
        // to everything printed.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory _jspxFactory = JspFactory.getDefaultFactory();
        // No session is requested, so this page does not create one.
        PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        Object page = this;
        JspWriter out = pageContext.getOut();

        try {

            out.print("\r\n\r\n");

            out.print("\r\n\r\n");

		// The forwarding servlet must set this attribute. If it is missing, the first use of
		// applInfo throws NullPointerException, which is passed to handlePageException.
		ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute("applInfo");

		// the writeError flag is set if there was an error saving settings.
		// we print a message to notify the user.
		boolean writeError = false;

		// When the attribute is absent, the page behaves as if saving succeeded.
		Boolean writeErrorAttr = (Boolean) request.getAttribute("writeError");
		if (writeErrorAttr != null) {
			writeError = writeErrorAttr.booleanValue();
		}
		int index = 0;

		// Set a flag if the browser is a version of IE
		boolean fixup = false;
		String agentName = request.getHeader("user-agent");

		if (agentName != null) {
			// The test is "> 0", so "MSIE" only counts when it appears after the first character
			// of the header.
			if (agentName.indexOf("MSIE") > 0) {
				fixup = true;
			}
		}

		// Message to print at top of page
		String message = (String) request.getAttribute("message");
	
		// admin context prefix
		String webAppAdminPrefix = (String) request.getAttribute("webAppAdminPrefix");

		
		


            out.print("\r\n\r\n");

	// the URI to retrieve the form values from the SetEnvEntry servlet
	String  actionURL = webAppAdminPrefix + "/SetEnvEntry";

	// the environment entries defined on this server
	java.util.Hashtable envEntries = applInfo.getEnvEntry();

	// name of the help file for this page
	String  helpPage = "envEntries_help.html";

	// help link (anchor reference).  null if there isn't one defined
	String helpLink = null;


            out.print("\r\n\r\n");

            out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");

            out.print( String.valueOf(applInfo.getName() + ": Manage Environment Entries"));

            out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");

            out.print( String.valueOf(request.getContextPath() + actionURL ));

            out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
// helpLink is always null on this page, so the link is built without an "&link=" anchor.
if (helpLink == null) {

            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage ));

            out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} else {

            out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink ));

            out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} 

            out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

            out.print( String.valueOf(applInfo.getName() + ": Manage Environment Entries"));

            out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
if (message != null) { 

            out.print("\r\n\t");

            out.print( String.valueOf(message));

            out.print("\r\n");
}

            out.print("\r\n\t\t\r\n");
if (writeError) { 

            out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}

            out.print("\t\t\r\n\t\r\n");

            out.print("\r\n\r\n\t");

            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");

            out.print("\r\n\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Environment Entry</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Remove</td></tr><tr>\r\n\t</tr>\r\n\t\r\n\t");
// A null table and an empty table are treated alike: both show the notice and only the Add button,
// with no Remove button.
if (envEntries == null || envEntries.isEmpty()) { 

            out.print("\r\n\t\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdnormal\" colspan=\"2\"><span class=\"alertText\">* There are currently no environment entries defined.</span><p class=\"content\">Click <b>Add Environment Entry</b> to add an entry.</p></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdnormal\" colspan=\"2\"><p><input class=\"button\" type=submit name=\"action\" value=\"Add Environment Entry\"></p></td>\r\n\t\t</tr>\r\n\t\t\r\n\t");
} else {

	  // There is one row per key. Hashtable enumeration order is unspecified, so rows may appear
	  // in any order from one request to the next.
	  for (java.util.Enumeration e = envEntries.keys(); e.hasMoreElements();) {
		String entryName = (String) e.nextElement();

            out.print("\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"85%\" class=\"tdNormal\"><a href=\"");

            // The entry name is URL-encoded with ISO-8859-1 to match the page charset set at the
            // top, and only then is the whole URL HTML-escaped. This order matters: the name "a&b"
            // becomes "a%26b", and the literal "&entryName=" becomes "&amp;entryName=" in the
            // attribute, which the browser turns back into "&". Reversing the steps would leave
            // "&amp;" or "%26amp;" in the submitted query.
            out.print( htmlEscape(String.valueOf(request.getContextPath() + actionURL + "?action=" + "EditEnvEntry" + "&entryName=" + java.net.URLEncoder.encode(entryName, "ISO-8859-1"))));

            out.print("\">");

            // The name is escaped so that characters such as '<' or '&' in an entry name show as
            // text and do not become markup.
            out.print( htmlEscape(String.valueOf(entryName)));

            out.print("</a></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\"");

            // The checkbox value is escaped for the attribute. The browser unescapes it, so the
            // form posts the raw entry name back with "remove".
            out.print( htmlEscape(String.valueOf(entryName)));

            out.print("\"></td>\r\n\t\t</tr> \r\n\t\t \r\n\t\t");
}

            out.print("\r\n\t\t\t\r\n\t\t<tr>\t\t\t\r\n\t\t\t<td align=\"center\" width=\"85%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add Environment Entry\"></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n\t\t</tr>\r\n\t\t\r\n\t");
} 

            out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");

            out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

            out.print("     \r\n\t\r\n");

            out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");

            out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix ));

            out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");

            out.print("\r\n");

        } catch (Throwable e) {
            // Any exception or error thrown while rendering is passed to the page context instead
            // of being thrown to the container directly.
            pageContext.handlePageException(e);
        } finally {
            // This runs even after an exception, so buffered output is sent and the page context
            // is always returned to the factory.
            out.flush();
            _jspxFactory.releasePageContext(pageContext);
        }
    }
}
