/*
 * Renders an HTML admin form that shows the current settings for two logs and posts edits to
 * /admin/SetSELogging under the request's context path. _jspService reads a message and a
 * writeError flag from request attributes and a changed flag from AdminServlet. It then prints a
 * header, any status text, and two tables of input fields filled from static fields of ServletExec
 * and Logger, followed by a footer. Each request gets its own PageContext, which the finally block
 * flushes and releases even after an exception.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.Logger;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _SELogging_xjsp extends JspHttpJspPage implements JspFileDependencies {
	
	/**
	 * Each entry pairs an included fragment path with a long value. The array is exposed through
	 * getFileDependencies, the one method of JspFileDependencies.
	 */
	private JspFileDependency[] fileDependencies =
		new JspFileDependency[] {
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",
				1055798366000L),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",
				1056061363000L),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",
				1051645223000L),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",
				1051645223000L),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",
				1055798366000L)};
				
	/**
	 * Returns the field itself, not a copy, so every caller shares one array.
	 */
	public JspFileDependency[] getFileDependencies() {
		return fileDependencies;
	}
	
	private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
	});

public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // Arguments are this page, the request, the response, the string "null" as the error page
    // argument, no session, a buffer size of 8, and autoflush on; out below comes from this
    // context.
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
pageContext.getServletConfig();
pageContext.getServletContext();

    JspWriter out = pageContext.getOut();
    
    try {
      out.print( "\r\n\r\n");

	boolean writeError = false;
	// The cast fails for any non-Boolean attribute, and the catch below hands that failure to
	// handlePageException. An absent attribute leaves writeError false.
	Boolean isError = (Boolean)request.getAttribute("writeError");
	if (isError != null) writeError = isError.booleanValue();
			
	int msie = 0;


	// Retrieve information user-agent parameter
	String ua_param;
	ua_param  = request.getHeader("user-agent");
	
	if (ua_param != null) {
		// msie becomes 1 only when "MSIE" appears after index 0 of the header; a header that
		// starts with it or lacks it leaves 0.
		if (ua_param.indexOf("MSIE") > 0) msie = 1;
	}
	
	

	String m;

	// The message is printed later as raw HTML, so it may carry markup; null means no message
	// block is printed.
	m = (String)request.getAttribute("message");

	
		String pg_title = "ServletExec Logging";
		// Appended to the context path to form the form's ACTION, e.g. context "/ctx" gives
		// "/ctx/admin/SetSELogging".
		String pg_action = "/admin/SetSELogging";
	

	// The static changed flag replaces any request message with a fixed notice, so a message
	// attribute is lost whenever the flag is set.
	if (AdminServlet.seLoggingChanged) m = "<P CLASS=\"errorText\">! ServletExec Logging has been modified.</P>";

	// set the correct help file
	
	String link_ref = null;
	// Sent as the page= query value to /admin/help/default.jsp in the Help link.
	String helpfile = "manageLogs_help.html";
	
	
      out.print("\r\n\r\n");
      out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
      out.print(String.valueOf(pg_title));
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      // Every resource URL is prefixed with the context path so links resolve wherever the admin
      // application is mounted.
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print(String.valueOf(new StringBuffer().append(request.getContextPath()).append(pg_action).toString()));
      out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
// link_ref is set to null above and never reassigned, so only this branch runs and no &link=
// parameter is added.
if ( link_ref == null ) { 
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print(String.valueOf(new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpfile).toString()));
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
 } else { 
      out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print(String.valueOf(new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpfile).append("&link=").append(link_ref).toString()));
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
      out.print(String.valueOf(pg_title));
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
 // Printed before the error notice, so a changed-settings notice and a save-failure notice can
 // both appear.
 if ( m != null ) { 
      out.print("\r\n\t");
      out.print(String.valueOf(m));
      out.print("\r\n");
 } 
      out.print("\r\n\r\n");
 // Set when the request carries writeError as Boolean.TRUE, which lets a failed save be reported
 // on this same page.
 if ( writeError ) { 
      out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
 } 
      out.print("\r\n");
      out.print("\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
      // The input names (sedir, max, rollover, servletdir, servletMax, servletRollover,
      // servletBuffer) are the parameter names the form submits to the action URL.
      out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">ServletExec.log Directory:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=50 name=\"sedir\" value=\"");
      // String.valueOf prints "null" when the directory field is null, so the box then shows that
      // text.
      out.print(String.valueOf(ServletExec.logDir));
      out.print("\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">Max ServletExec.log Backups:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=5 name=\"max\" value=\"");
      out.print(String.valueOf(ServletExec.max_se_backups));
      out.print("\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">ServletExec.log Rollover Limit:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=5 name=\"rollover\" value=\"");
      // Printed without scaling next to the K Bytes label, unlike the servlet log limit below,
      // which is divided first.
      out.print(String.valueOf(ServletExec.se_log_rollover));
      out.print("\"> K Bytes</td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("\r\n\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
      out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">Servlet.log Directory:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=50 name=\"servletdir\" value=\"");
      out.print(String.valueOf(ServletExec.servletLogsDir));
      out.print("\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">Max Servlet.log Backups:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=5 name=\"servletMax\" value=\"");
      out.print(String.valueOf(Logger.slogMaxBackups));
      out.print("\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">Servlet.log Rollover Limit:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=5 name=\"servletRollover\" value=\"");
      // Divided by 1024 to fit the K Bytes label; a stored value of 1048576 is shown as 1024.
      out.print(String.valueOf(Logger.slogRolloverLimit / 1024));
      out.print("\"> K Bytes</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"tdHeader\">Servlet.log Buffer Limit:</td>\r\n\t\t<td CLASS=\"tdNormal\"><input type=text size=5 name=\"servletBuffer\" value=\"");
      out.print(String.valueOf(Logger.slogBufferLimit));
      // Reset restores the values printed on this page, not values saved elsewhere.
      out.print("\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td CLASS=\"tdNormal\"></td>\r\n\t\t<td CLASS=\"tdNormal\"><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" value=\"Reset\"></td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("\r\n\r\n");
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print(String.valueOf(request.getContextPath()));
      out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
      out.print("\r\n");
    } catch (Throwable t) {
      // Every Throwable, including a failed cast above, is passed to the page context. The return
      // still runs the finally block.
      pageContext.handlePageException(t);
      return;
    } finally {
      // Flushing comes before release because out belongs to pageContext and must not be used
      // after the context is released.
      out.flush();   
      factory.releasePageContext(pageContext);
    }
  }

}
