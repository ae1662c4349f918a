/*
 * Renders one web application's servlet-mapping settings as an editable HTML form that posts to
 * the SetMappings address under the admin prefix. _jspService reads four request attributes
 * (applInfo, writeError, message, webAppAdminPrefix) and uses them to build the header, an
 * optional message and error line, and a two-column table. The table starts with one blank row and
 * then lists the exact, prefix and suffix mappings in that order, followed by the default servlet.
 * All dynamic values placed inside input value attributes pass through escapeHtml. Output ends
 * with a footer, and the page context is flushed and released whatever happens.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.ServletMapping;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Runs as a JSP page through its _jspService method, and also reports the fragment files it
 * depends on through getFileDependencies.
 */
public final class _servletMappings_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {

	/**
	 *	Returns the jsp dependencies for this page.
	 *	Needed for re-compilation of this page check
	 */
	private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {
		new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L), 
		new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L), 
		new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L), 
		new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L), 
		new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)};


	/**
	 * Returns the field's own array rather than a copy, so every call yields the same five
	 * entries.
	 */
	public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
		return fileDependencies;
	}

	/**
	 * Built with an empty parameter array, so no expression-language functions are mapped for this
	 * page.
	 */
	private com.seldabex.servletexec.JspFunctionMapper functionMapper = new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[]{});

	/**
	 * Makes a value safe to place inside a double-quoted HTML attribute, for example a&"b becomes
	 * a&amp;&quot;b. A null input comes back as null rather than an empty string.
	 */
	private static String escapeHtml(String s) {
		if(s == null) {
			return s;
		}
		// The input length is only the starting capacity; each replaced character adds between
		// three and five more, and the buffer grows as needed.
		StringBuffer sb = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				// Quotes of both kinds are replaced, so the result also stays within a
				// single-quoted attribute; for example it's becomes it&#39;s.
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

    /**
     * Writes the entire page to the JspWriter in one pass, using the request attributes read near
     * the top. Any Throwable raised while rendering goes to the page context's exception handling.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
               throws ServletException, java.io.IOException {

        response.setContentType("text/html; charset=iso-8859-1");
        
        JspFactory _jspxFactory = JspFactory.getDefaultFactory();
        // Per JspFactory.getPageContext, the arguments request no session, an 8 KB output buffer
        // and autoflush, so a long table is sent in pieces rather than overflowing.
        PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        Object page = this;
        JspWriter out = pageContext.getOut();
    
        try {

out.print("\r\n\r\n");
// applInfo and webAppAdminPrefix must already be set as request attributes by whatever dispatches
// to this page. applInfo is dereferenced below with no null check.
ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
boolean showError = false;
// A missing writeError attribute leaves showError false, so the error banner appears only when the
// attribute is explicitly TRUE.
Boolean writeErrorValue = (Boolean)request.getAttribute("writeError");
if(writeErrorValue != null) {
	showError = writeErrorValue.booleanValue();
}
boolean ie = false;
String userAgent = request.getHeader("user-agent");
if((userAgent != null) && (userAgent.indexOf("MSIE") > 0)) {
	ie = true;
}
String message;
message = (String)request.getAttribute("message");
String webAppAdminPrefix;
webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
out.print("\r\n\r\n");

	String title = ": Set Servlet Mapping";
	// With the prefix /webadmin and the context path /admin, the form posts to
	// /admin/webadmin/SetMappings.
	String nextPage = webAppAdminPrefix + "/SetMappings";
	String iSize = "30";
	if(ie) {
		iSize = "40";
	}
	String pageName = "servletMappings_help.html";
	// linkName is never assigned after this point, so the help link at the branch below always
	// carries only page=servletMappings_help.html.
	String linkName = null;
	


out.print("\r\n\r\n");
out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
out.print(applInfo.getName() + title);
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
out.print(request.getContextPath() + nextPage);
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
if(linkName == null) {
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + pageName);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} else {
out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + pageName + "&link=" + linkName);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(applInfo.getName() + title);
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message is written as-is, not escaped, so any markup it holds reaches the page unchanged.
if(message != null) {
out.print("\r\n\t");
out.print(message);
out.print("\r\n");
}
out.print("\r\n\t\t\r\n");
if(showError) {
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
out.print("\t\t\r\n\t\r\n");

	out.print("\r\n\r\n\t");
	
	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");

// Every row uses the same two input names, urlPattern and servletName. Under HTML form rules the
// POST therefore carries each name repeatedly, in row order, starting with this empty row, which
// is where a new mapping can be typed.
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">URL Pattern</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Servlet Name</td>\r\n\t</tr>\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"urlPattern\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"servletName\"></td>\r\n\t</tr>\r\n\t\t\r\n\t");

	// m is reused for all three lists, and each is reset to its list's size before its loop. An
	// empty list simply adds no rows.
	int m = applInfo.exactAliases.size();
	for(int i = 0; i < m; i++) {
		ServletMapping mapping = (ServletMapping)applInfo.exactAliases.elementAt(i);
		// Mappings for which isImplicitOrJspPrpGrp() is true are left out of the form, so only the
		// remaining mappings are offered for editing.
		if(!mapping.isImplicitOrJspPrpGrp()) {
			String urlPattern = mapping.getUrlPattern();
			String servletName = mapping.getServletName();
	

out.print("\t\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"urlPattern\" value=\"");
// The pattern and the servlet name sit inside double-quoted value attributes, so a character such
// as " must be escaped or it would end the attribute early.
out.print(escapeHtml(urlPattern));
out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"servletName\" value=\"");
out.print(escapeHtml(servletName));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t\t");

		}
	}
	

	// Prefix mappings follow the exact ones and use the same row layout. Only the list read and
	// the filter result differ.
	m = applInfo.prefixAliases.size();
	for(int i = 0; i < m; i++) {
		ServletMapping mapping = (ServletMapping)applInfo.prefixAliases.elementAt(i);
		if(!mapping.isImplicitOrJspPrpGrp()) {
			String urlPattern = mapping.getUrlPattern();
			String servletName = mapping.getServletName();
	

out.print("\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"urlPattern\" value=\"");
out.print(escapeHtml(urlPattern));
out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"servletName\" value=\"");
out.print(escapeHtml(servletName));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t\t");

		}
	}
	

	// Suffix mappings come third, so the posted order is blank row, exact, prefix, suffix, then
	// default.
	m = applInfo.suffixAliases.size();
	for(int i = 0; i < m; i++) {
		ServletMapping mapping = (ServletMapping)applInfo.suffixAliases.elementAt(i);
		if(!mapping.isImplicitOrJspPrpGrp()) {
			String urlPattern = mapping.getUrlPattern();
			String servletName = mapping.getServletName();
	

out.print("\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"urlPattern\" value=\"");
out.print(escapeHtml(urlPattern));
out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"servletName\" value=\"");
out.print(escapeHtml(servletName));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t\t\t");

		}
	}
	

	// The default servlet has no ServletMapping entry here. Its row is written with the fixed
	// pattern / and appears only when a default servlet name is set.
	String defaultServlet = applInfo.defaultServlet;
	if(defaultServlet != null) {
	

out.print("\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"urlPattern\" value=\"/\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(iSize);
out.print("\" name=\"servletName\" value=\"");
out.print(escapeHtml(defaultServlet));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\r\n\t");

	}
	

// The Reset button returns every field to the value rendered above, including clearing the blank
// first row.
out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdnormal\" colspan=\"3\"><P>&nbsp;<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" VALUE=\"Reset\"></td>\r\n\t</tr>\r\n    <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n    ");

	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

	out.print("     \r\n\r\n");


// The footer images resolve from the same context path plus admin prefix as the header, so both
// must point to the same resource tree.
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(request.getContextPath() + webAppAdminPrefix);
out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Sample Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
out.print("\r\n");

        } catch( Throwable _ise ) {
            // Covers everything from reading the attributes to the last print, including a
            // ClassCastException from a request attribute of the wrong type.
            pageContext.handlePageException( _ise );
        } finally {
            // Runs after both success and error handling. It pushes out whatever is still in the
            // buffer before the page context is handed back to the factory.
            out.flush();
            _jspxFactory.releasePageContext(pageContext);
        }
    }
}
