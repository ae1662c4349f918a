/*
 * Renders the HTML form for adding one environment entry of a web application, or for editing an
 * existing one. _jspService reads values placed in request attributes (applInfo, adding,
 * writeError, message, webAppAdminPrefix) and the request parameters. It uses the adding flag to
 * pick the form target and the title. In edit mode it replaces the parameters with the fields of
 * the stored entry. Every input value passes through escapeHtml before it is written into an
 * attribute. The page context taken at the start is flushed and released in finally, whether
 * rendering succeeds or throws.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.EnvEntry;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Implements the dependencies interface so that a caller can ask for the included fragment files
 * listed in jsp_na_file_dependencies.
 */
public final class _editEnvEntry_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {

	/**
	 * Each entry pairs the path of an included fragment with a long stamp. getFileDependencies
	 * returns this array itself, so every caller shares this one instance.
	 */
	private	JspFileDependency[] jsp_na_file_dependencies = {
														new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
														new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
														new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
														new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
														new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L),
												};
	// ref: com.seldabex.servletexec.JspFileDependencies
	public JspFileDependency[] getFileDependencies() {
		return jsp_na_file_dependencies;
	}

    /**
     * Built with an empty parameter array, so this mapper holds no function mappings.
     */
    private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[]{
						});

    // escapes text for use inside an HTML attribute value
    private static String escapeHtml(String text) {
        // Builds the result one character at a time and replaces the five characters that can
        // close or break a quoted attribute, so a"b&c becomes a&quot;b&amp;c. A null text throws
        // NullPointerException at text.length(), which is why callers pass only non-null values.
        StringBuffer buffer = new StringBuffer(text.length());
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            switch (c) {
                case '&': buffer.append("&amp;"); break;
                case '<': buffer.append("&lt;"); break;
                case '>': buffer.append("&gt;"); break;
                case '"': buffer.append("&quot;"); break;
                case '\'': buffer.append("&#39;"); break;
                default: buffer.append(c);
            }
        }
        return buffer.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The content type is set first, before the page context exists or any output is written.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory _jspxFactory = JspFactory.getDefaultFactory();
        // No session is requested, which matches the no-session note below. The buffer is set to
        // autoflush, so it is flushed to the response when full and does not throw.
        PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        JspWriter out = pageContext.getOut();
        try {
    // No Session Reference

out.print("\r\n\r\n");
out.print("\r\n\r\n");

	ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
	boolean writeError = false;
	Boolean writeErrorValue = (Boolean)request.getAttribute("writeError");
	// A missing writeError attribute leaves the flag false, so the error banner appears only when
	// a Boolean true was stored.
	if(writeErrorValue != null) writeError = writeErrorValue.booleanValue();
	boolean isMsie = false;
	String userAgent = request.getHeader("user-agent");
	if((userAgent != null) && (userAgent.indexOf("MSIE") > 0)) {
		isMsie = true;
	}
	String message = (String)request.getAttribute("message"); 
	String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
out.print("\r\n\r\n");

	// The adding attribute must be present as a Boolean. Unboxing a missing one throws
	// NullPointerException, and the catch below hands that to handlePageException.
	boolean adding = ((Boolean)request.getAttribute("adding")).booleanValue();
	String tmpString = "";
	Object objValue = null;
	String entryName = request.getParameter("entryName");
	String value = request.getParameter("value");
	String description = request.getParameter("description");
	String type = request.getParameter("type");
	String description_help = null;
	String helpPage  = "envEntries_help.html";
	String helpLink  = "config_add_env";
	String action = null;
	String title = null;
	
	// In adding mode the form posts to AddEnvEntry and shows whatever parameters arrived with the
	// request. In editing mode it posts to EditEnvEntry.
	if(adding) {
		action = webAppAdminPrefix + "/AddEnvEntry";
		title = " : Add an Environment Entry";
	} else {
		action = webAppAdminPrefix + "/EditEnvEntry";
		title = " : Edit Environment Entry";
		// Looks up the entry by the entryName parameter. When it is found, its stored value, type
		// and description replace the request parameters, but the name stays as submitted. When
		// nothing matches, the parameters are shown unchanged.
		EnvEntry envEntry = (EnvEntry)applInfo.getEnvEntry().get(entryName);
		if(envEntry != null) {
			value = envEntry.getValue();
			type = envEntry.getType();
			description = envEntry.getDescription();
		}
	}
	
	// The text inputs get SIZE 70, which widens to 80 when the User-Agent header contains MSIE.
	String tableWidth = "70";
	if(isMsie) tableWidth = "80";
out.print("\r\n \r\n");
out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
// Because title starts with " : ", the concatenation gives text such as MyApp : Edit Environment
// Entry, and the page wraps it in literal quotes.
out.print(String.valueOf(applInfo.getName()+title));
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
// Each asset URL is the context path, then the admin prefix, then a relative path. For example,
// /ctx plus /admin plus /styleIE.css gives /ctx/admin/styleIE.css.
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
// The form target is the context path plus the action chosen above, such as
// /ctx/admin/AddEnvEntry.
out.print(String.valueOf(request.getContextPath()+action));
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
if(helpLink == null) {
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+helpPage));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
else {
out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
// With context /ctx and prefix /admin, this yields
// /ctx/admin/help/default.jsp?page=envEntries_help.html&link=config_add_env, which is passed to
// openHelpWindow from webadmin.js.
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+helpPage+"&link="+helpLink));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(String.valueOf(applInfo.getName()+title));
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
if(message != null) {
out.print("\r\n\t");
out.print(String.valueOf(message));
out.print("\r\n");
}
out.print("\r\n\t\t\r\n");
// Only the fixed banner text is printed here. No detail comes from the request.
if(writeError) {
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
out.print("\t\t\r\n\t\r\n");
out.print("\r\n\t\t\r\n");
// In edit mode a hidden oldentryName field carries the name the form was opened with. It is
// submitted together with the Name field, which the user may have changed. String.valueOf turns a
// missing name into the text null.
if(!adding) {
out.print("\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldentryName\" VALUE=\"");
out.print(escapeHtml(String.valueOf(entryName)));
out.print("\">\r\n");
}
out.print("\t\r\n\t\r\n\t");
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr> \r\n\t\t\r\n\t");
out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" width=\"20%\" class=\"tdHeader\">Name:</td>\r\n\t\t<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"entryName\" VALUE=\"");
// A null field renders as an empty value. A non-null field is escaped so that a quote in it cannot
// end the VALUE attribute early.
out.print(String.valueOf((entryName == null) ? "" : escapeHtml(entryName)));
out.print("\" SIZE=\"");
out.print(String.valueOf(tableWidth));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t");
out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" width=\"20%\" class=\"tdHeader\">Value:</td>\r\n\t\t<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"value\" VALUE=\"");
// In edit mode this shows the stored value when the lookup found an entry, and otherwise the
// submitted parameter.
out.print(String.valueOf((value == null) ? "" : escapeHtml(value)));
out.print("\" SIZE=\"");
out.print(String.valueOf(tableWidth));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t");
out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" width=\"20%\" class=\"tdHeader\">Type:</td>\r\n\t\t<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"type\" VALUE=\"");
out.print(String.valueOf((type == null) ? "" : escapeHtml(type)));
out.print("\" SIZE=\" ");
// The Type and Description inputs write a space before the width inside SIZE, while Name and Value
// do not.
out.print(String.valueOf(tableWidth));
out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t");
out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" width=\"20%\" class=\"tdHeader\">Description:</td>\r\n\t\t<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"description\" VALUE=\"");
out.print(String.valueOf((description == null) ? "" : escapeHtml(description)));
out.print("\" SIZE=\" ");
out.print(String.valueOf(tableWidth));
out.print("\"></td>\r\n\t</tr>\r\n\r\n\t");
// Submit posts the four text fields, plus oldentryName when editing, to the chosen action. Reset
// restores the values rendered into this page.
out.print("\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td colspan=\"2\" class=\"tdNormal\"><p>&nbsp;<INPUT class=\"button\" TYPE=submit VALUE=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=reset VALUE=\"Reset\"></p></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("     \r\n\t\t\t\t\t\t\r\n");
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(String.valueOf(request.getContextPath()+webAppAdminPrefix));
out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
}
 catch (Throwable t) { pageContext.handlePageException(t); }
 finally { 
// The flush runs before release, so buffered output reaches the response while the context still
// owns the writer. Release then returns the context to the factory, even after an exception was
// handled.
out.flush();
 _jspxFactory.releasePageContext(pageContext); }
    }
}
