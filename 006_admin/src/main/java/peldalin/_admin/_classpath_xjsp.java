/*
 * Renders an admin HTML page that shows the VM classpath and, for most server types, lets the user
 * edit it. The caller can set the request attributes "writeError" and "message" to control the
 * error banner and info text, and the server type or AdminServlet.classpathChanged may replace
 * that text. For server types other than 4 and 5, each ServletExec.classpath entry becomes an
 * editable "path" field in a form that posts to the SetClasspath action. For types 4 and 5, the
 * java.class.path system property is listed read-only. A page context from the default JspFactory
 * supplies the writer, and it is flushed and released in the finally block whatever happens.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ServletExec;

import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _classpath_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies   {

  /**
   * Returned as-is by getFileDependencies; each entry pairs an included fragment path with a long
   * value that the container can check against that fragment.
   */
  private com.seldabex.servletexec.JspFileDependency fileDependencies[] =  {
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)  
  };

  /**
   * Returns the field itself, not a copy, so any caller shares this array with the page.
   */
  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies()
  {
    return fileDependencies;
  }

/**
 * Built from an empty parameter array, so no functions are mapped for this page.
 */
private com.seldabex.servletexec.JspFunctionMapper functionMapper = new com.seldabex.servletexec.JspFunctionMapper(
new com.seldabex.servletexec.JspFunctionMapperParam[] { 
});


  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
                throws javax.servlet.ServletException, java.io.IOException {
    // Set before the page context creates its writer, so the charset is in place before any output
    // is written.
    response.setContentType("text/html; charset=iso-8859-1");

  final JspFactory _factory = JspFactory.getDefaultFactory();
  // No session is requested, and autoflush is true, so a full buffer is flushed instead of raising
  // an error; this context must be released in the finally block.
  final PageContext pageContext = _factory.getPageContext(this, request, response, "null", false, 8, true);
  final ServletConfig config = pageContext.getServletConfig();
  final ServletContext application = pageContext.getServletContext();

        final _classpath_xjsp page = this;
    final JspWriter out = pageContext.getOut();
    try {
        out.print("\r\n\r\n");
out.print("\r\n\r\n");
 
  boolean writeError = false;
  // The attribute is set by whoever dispatched to this page; when it is absent, writeError stays
  // false. A non-Boolean value throws ClassCastException, which is caught below and passed to
  // handlePageException.
  Boolean writeErrorValue = (Boolean) request.getAttribute("writeError");
  if (writeErrorValue != null)
    writeError = writeErrorValue.booleanValue();

  boolean msieFlag = false;
  String uAgent = request.getHeader("user-agent");
  // This flag only widens the text inputs: an MSIE agent gets size 100, and any other agent, or a
  // missing header, gets size 60.
  if ((uAgent != null) && (uAgent.indexOf("MSIE") > 0))
    msieFlag = true;

  // May be null, in which case no message paragraph is written, unless the server-type checks
  // below assign one.
  String message = (String) request.getAttribute("message");

out.print("\r\n\r\n");
	//PAGE SETTINGS
	
	String pageTitle = "Java Virtual Machine (VM) Classpath";
	// Appended to the context path to form the form's POST target; for example, context "/se"
	// gives "/se/admin/SetClasspath".
	String application_type = "/admin/SetClasspath";
	String inputSize = (msieFlag)?"100":"60";
	String helpLink;
	//END PAGE SETTINGS
	
	if (ServletExec.context.getServerType() == 4)
	  message = "<P CLASS=\"infoText\">The StartServletExec file defines the VM Classpath for ServletExec Server.</P>";
    else if (ServletExec.context.getServerType() == 5)
	  message = "<P CLASS=\"infoText\">The StartServletExec file defines the VM Classpath for ServletExec/AS.</P>";
    else if (AdminServlet.classpathChanged)
      message = "<P CLASS=\"infotext\">! VM Classpath has been modified. <BR>Restart the web server for changes to take effect.</P>";

	// Passed to the help page as its page parameter; with context "/se" the link opens
	// "/se/admin/help/default.jsp?page=classpath_help.jsp".
	String currentPage  = "classpath_help.jsp";
	helpLink = null;
  
out.print("\r\n\r\n");
out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
out.print(pageTitle);
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print(request.getContextPath());
out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(request.getContextPath());
out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
out.print(request.getContextPath()+application_type);
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
if (helpLink == null){
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(request.getContextPath()+"/admin/help/default.jsp?page="+currentPage);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
} else {
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(request.getContextPath()+"/admin/help/default.jsp?page="+currentPage+"&link="+helpLink);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
}
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(pageTitle);
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message is written verbatim, so the HTML paragraphs assigned above render as markup.
if (message != null) {
out.print("\r\n\t");
out.print(message);
out.print("\r\n");
}
out.print("\r\n\r\n");
      // END INIT
      if (writeError) {
    
// Shown under the header only when the dispatching code reported a failed save through the
// writeError attribute.
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
out.print("\r\n");
out.print("\r\n\r\n");

  // server types 4 and 5 take their classpath from the StartServletExec file, so it is only shown
  if (ServletExec.context.getServerType() != 4 &&
      ServletExec.context.getServerType() != 5) {
    
out.print("\r\n\r\n\t");
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\t\r\n\t<tr><td align=\"center\" class=\"tdHeader\">Java VM Classpath</td></tr>\r\n        \t\r\n \t");
out.print("\r\n\t");
// The size is re-read on every pass. Entries are cast to String, so a non-String entry throws and
// is handled at the catch. Every field shares the name "path", so the submitted form sends the
// values as repeated parameters in display order.
for (int i = 0; i < ServletExec.classpath.size(); i++) {
out.print("\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t<input type=text size=\"");
out.print( inputSize);
out.print("\" name=\"path\" value=\"");
out.print((String)ServletExec.classpath.elementAt(i));
out.print("\">\r\n\t\t</td>\r\n\t</tr>\t\r\n\t\r\n\t");
} // end for
// One extra empty "path" field lets the user add a single new entry per submission.
out.print("\r\n    \r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(inputSize);
out.print("\" name=\"path\"></td>\r\n\t</tr>\r\n\t\r\n    <tr>\r\n    \t<td class=\"tdNormal\"><p><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" value=\"Reset\"></td>\r\n \t</tr>\r\n \t\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\t\r\n\t");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("\r\n\t\r\n");
} else {
    // Built only for the read-only view; each classpath element is followed by a line break.
    StringBuffer classpath= new StringBuffer();
    // Each character of the separator counts as a delimiter, and empty tokens are skipped. So
    // "a.jar:b.jar" with ":" yields "a.jar<br>b.jar<br>", and "a.jar::b.jar" still yields two
    // entries.
    StringTokenizer st = new StringTokenizer(System.getProperty("java.class.path"),System.getProperty("path.separator"));
    while (st.hasMoreTokens())
      classpath.append(st.nextToken()+"<br>");
out.print("\t\r\n\t");
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"1\"></td></tr>\r\n\t\r\n\t<tr><td align=\"center\" class=\"tdHeader\">Java VM Classpath</td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t<table><tr><td class=\"tdNormal\">");
// Printing the buffer writes its accumulated text through toString.
out.print(classpath);
out.print("</td></tr></table>\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"1\"></td></tr>\r\n\t\r\n\t");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("\r\n\r\n");
} // end if
out.print("  \t   \r\n\r\n");
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n");
// The footer is written for both branches, after the classpath table closes.
out.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
out.print(request.getContextPath());
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Acme Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n\t\t\r\n\t\r\n\t\t\r\n");
      } catch( Throwable e ) {
          // Any Throwable, including errors, goes to the page context. Output already auto-flushed
          // cannot be withdrawn.
          pageContext.handlePageException( e );
    } finally {
        // Flushing before release ensures buffered output reaches the response even when an
        // exception occurred; the release then returns the context to the factory that issued it.
        out.flush();
        _factory.releasePageContext( pageContext );
    }

  }
}
