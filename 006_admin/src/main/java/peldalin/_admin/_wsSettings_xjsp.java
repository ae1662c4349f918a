/*
 * Renders the admin page's web server settings form as HTML, all within _jspService. The request
 * attributes writeError and message and the static flag AdminServlet.wsSettingsChanged decide
 * which notices appear above the form. The field values are read from the settings object returned
 * by getSettings() each time the page is rendered. The form posts to the SetWSSettings path under
 * the request's context path, so this class only displays values and stores nothing itself. All
 * output goes through the page context's JspWriter, which is flushed and released in a finally
 * block whether or not rendering throws.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ServletExecServer;


/**
 * Acts as the page servlet and also implements the file-dependency interface, answering
 * getFileDependencies with the fixed array below.
 */
public final class _wsSettings_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies

  {

    /**
     * Each entry pairs the absolute path of an included fragment (init, header, table header,
     * table footer, footer) with a long value. The array is built once per page instance and
     * returned as it is by getFileDependencies.
     */
    private com.seldabex.servletexec.JspFileDependency[] fileDependencies = { 
        new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L), 
        new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L), 
        new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L), 
        new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L), 
        new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L), 
    };
    public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
        return fileDependencies;
    }

    private com.seldabex.servletexec.JspFunctionMapper functionMapper = 
        new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[0]);
        

    /**
     * Builds the whole response for one request. Locals such as message and writeError live only
     * for this call, while the settings object and the changed flag are shared by every request.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws javax.servlet.ServletException, java.io.IOException
    {
      
        // Set before any output is written, so the ISO-8859-1 charset applies to the writer
        // obtained from the page context below.
        response.setContentType("text/html; charset=iso-8859-1");

        javax.servlet.jsp.JspFactory _jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        // Requests no session for this page (needsSession false), an 8 KB output buffer and
        // autoflush on. The same pageContext must be passed back to releasePageContext in the
        // finally block.
        javax.servlet.jsp.PageContext pageContext = _jspFactory.getPageContext(this, request, response, "null", false, 8, true);
        javax.servlet.ServletConfig config = pageContext.getServletConfig();
        javax.servlet.ServletContext application = pageContext.getServletContext();

      _wsSettings_xjsp page = this;

       javax.servlet.jsp.JspWriter out = pageContext.getOut();
       



// Everything from here to the footer runs inside this try. Any exception, including a
// ClassCastException from a request attribute of the wrong type, goes to handlePageException
// instead of escaping the method.
try {
   out.print("\r\n\r\n");
 
/* Start Object Declaration Block */
	boolean writeError = false;
	 
	// The attribute must be a Boolean if present. When it is absent, writeError stays false and no
	// save-failure notice is printed.
	Boolean writeErrorAttribute = (Boolean) request.getAttribute("writeError");
	 
	if (writeErrorAttribute != null)
	{
		writeError =  writeErrorAttribute.booleanValue();
	}
	 
	// browser detection result is not used by this page
	boolean isIE = false;
	 
	String userAgent = request.getHeader("user-agent");

	if (userAgent != null)	
	{
		if (userAgent.indexOf ("MSIE") > 0)
			isIE = true;
	}

	// May be null, in which case the message block prints nothing. It is printed as raw HTML, so a
	// value set by the caller can carry its own markup.
	String message =  (String) request.getAttribute("message");
 

/* End Object Declaration Block */

   out.print("\r\n\r\n");

 
/* Start Object Settings Block */
 
	String title 		= "Web Server Settings";
	// Joined to the context path to form the form's action. For example, a context path of /se
	// gives /se/admin/SetWSSettings.
	String saveAction		= "/admin/SetWSSettings";	
	
	//	If the settings were changed display an informational 
	//	message indicating that the settings were changed and 
	//	the server must be restarted for the settings to take 
	//	effect.
	 
	if (AdminServlet.wsSettingsChanged)
		message =  "<P CLASS=\"errorText\">! Web Server Settings have been " +
		"modified. Restart ServletExec for changes to take effect.</P>";

	String helpPage = "wsSettings_help.html";
	// Left null, so the first branch of the help link test below is the one taken.
	String helpLink = null;
	

/* End Object Settings Block */


   out.print("\r\n\r\n");

/* Start Header Block */
		
	out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
	out.print(String.valueOf( title ));
	out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
	out.print(String.valueOf( request.getContextPath() ));
	out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" "+
		"SRC=\"");
	out.print(String.valueOf( request.getContextPath() ));
	out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>"+
		"\r\n\r\n");
out.print("<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" ");
out.print("rightmargin=\"0\">\r\n");
out.print("\r\n<div>\r\n");
out.print("\r\n<FORM ACTION=\"");
out.print(String.valueOf( request.getContextPath() + saveAction ));
out.print("\" METHOD=\"POST\">\r\n");
out.print("\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" "+
		"width=\"100%\" background=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" "+
		"height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" "+
		"border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" "+
		"valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+
		"\r\n\t\t\t\t\t<img src=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" "+
		"height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t"+
		"\r\n\t\t\t\t\t");
 	// With helpLink null, the link opens /admin/help/default.jsp?page=wsSettings_help.html under
 	// the context path. Otherwise &link= and the helpLink value are appended to that URL.
 	if (helpLink == null) {
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" "+
		"href=\"javascript:openHelpWindow('");
out.print(String.valueOf( request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage ));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
  } else {
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" "+
		"href=\"javascript:openHelpWindow('");
out.print(String.valueOf( request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink ));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 }
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t"+
		"\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t"+
		"\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" "+
		"background=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" "+
		"cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n"+
		"\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" "+
		"height=\"11\" background=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" "+
		"border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>"+
		"\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" "+
		"border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;"+
		"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(String.valueOf( title ));
out.print("</td>\r\n\t</tr>\r\n</table>\r\n");
 
/* End Header Block */

   out.print("\r\n");

/* Start Message Block */
 	if (message != null) {
out.print("\r\n\t");
out.print(String.valueOf( message ));
out.print("\r\n");
  }
out.print("\r\n\r\n");
 	// Printed only when the writeError attribute was Boolean true. The text points the user to the
 	// server log rather than showing the failure detail.
 	if (writeError) {
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save "+
		"failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
  }
out.print("\r\n");
 
/* End Message Block */

   out.print("\r\n\r\n\t");
   out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" "+
		"width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t"+
		"<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" "+
		"bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; "+
		"\"margin-right:12px\">");
   out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>"+
		"\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\">Port:"+
		"</td>\r\n\t\t<td class=\"tdNormal\" nowrap><input type=text size=17 "+
		"name=\"port\" \r\n\t\t\tvalue=\"");
// Each text field is prefilled with the current setting, converted with String.valueOf. Submitting
// without edits therefore sends back the values already in force, and the Reset button returns the
// fields to these printed values.
out.print(String.valueOf( ServletExecServer.getSettings().getPort() ));
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Back Log:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=text size=17 name=\"backlog\" \r\n\t\t\tvalue=\"");
out.print(String.valueOf( ServletExecServer.getSettings().getBackLog() ));
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Min. Threads:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=text size=17 name=\"minThreads\" \r\n\t\t\tvalue=\"");
out.print(String.valueOf( ServletExecServer.getSettings().getMinThreads() ));
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Max. Threads:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=text size=17 name=\"maxThreads\" \r\n\t\t\tvalue=\"");
out.print(String.valueOf( ServletExecServer.getSettings().getMaxThreads() ));
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Shutdown Wait Period:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=text size=17 name=\"shutdownWaitPeriod\" "+
		"\r\n\t\t\tvalue=\"");
out.print(String.valueOf( ServletExecServer.getSettings().getShutdownWaitPeriod() ));
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t");
   out.print("\r\n\t<tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr>\r\n"+
		"\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\" width=\"40%\">"+
		"SSL:</td>\r\n\t\t");
 	// Exactly one of the two ssl radio buttons is marked checked, so the form always submits a
 	// value of either true or false for ssl.
 	if (ServletExecServer.getSettings().getSSL()) {
out.print("\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<input type=radio "+
		"name=\"ssl\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input "+
		"type=radio name=\"ssl\" value=\"false\">Disabled\r\n\t\t\t</td>"+
		"\r\n\t\t");
  } else {
out.print("\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<input type=radio name=\"ssl\" value=\"true\">Enabled\r\n"+
		"\t\t\t\t<input type=radio name=\"ssl\" value=\"false\" checked>Disabled"+
		"\r\n\t\t\t</td>\r\n\t\t");
 }
out.print("\r\n\t\t\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\" width=\"40%\">Client Authentication:</td>"+
		"\r\n\t\t");
 	// getSSLClientAuth is mapped onto the three radio buttons: 0 checks None, 1 checks Optional,
 	// and any other value, for example 2 or -1, checks Required. The getter is called again for
 	// the second test rather than cached.
 	if (ServletExecServer.getSettings().getSSLClientAuth() == 0) {
out.print("\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<input type=radio name=\"clientAuth\" "+
		"value=\"none\" checked>None\r\n\t\t\t\t<input type=radio "+
		"name=\"clientAuth\" value=\"optional\">Optional\r\n\t\t\t\t"+
		"<input type=radio name=\"clientAuth\" value=\"required\">"+
		"Required\r\n\t\t\t</td>\r\n\t\t");
  } else if (ServletExecServer.getSettings().getSSLClientAuth() == 1) {
out.print("\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<input type=radio name=\"clientAuth\" "+
		"value=\"none\">None\r\n\t\t\t\t<input type=radio "+
		"name=\"clientAuth\" value=\"optional\" checked>Optional\r\n"+
		"\t\t\t\t<input type=radio name=\"clientAuth\" value=\"required\">"+
		"Required\r\n\t\t\t</td>\r\n\t\t");
  } else {
out.print("\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<input type=radio name=\"clientAuth\" "+
		"value=\"none\">None\r\n\t\t\t\t<input type=radio "+
		"name=\"clientAuth\" value=\"optional\">Optional\r\n\t\t\t\t"+
		"<input type=radio name=\"clientAuth\" value=\"required\" checked>"+
		"Required\r\n\t\t\t</td>\r\n\t\t");
 }
out.print("\r\n\t\t\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Key Store:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=text size=75 name=\"keyStore\" \r\n\t\t\tvalue=\"");
// The key store field is wider (size 75) than the numeric fields (size 17), since it holds a file
// path rather than a number.
out.print(String.valueOf( ServletExecServer.getSettings().getSSLKeyStoreFile() ));
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Key Store Password:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=password size=17 name=\"keyStorePass\" \r\n\t\t\t"+
		"value=\"");
// The stored passwords are not sent to the browser; an empty field keeps them (SetWSSettings).
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" "+
		"class=\"tdHeader\">Key Password:</td>\r\n\t\t<td class=\"tdNormal\" "+
		"nowrap><input type=password size=17 name=\"keyPass\" \r\n\t\t\t"+
		"value=\"");
// The form has two submit buttons named Submit and setDefaults, so the handler can tell which was
// pressed from which name appears in the posted parameters. Reset only clears edits in the browser
// and sends nothing.
out.print("\"></td>\r\n\t</tr> \r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">"+
		"&nbsp;</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<input "+
		"class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;"+
		"\r\n\t\t\t<input class=\"button\" type=\"reset\" value=\"Reset\">&nbsp"+
		";\r\n\t\t\t<input class=\"button\" type=\"Submit\" name=\"setDefaults\" "+
		"value=\"Set Defaults\">\r\n\t\t</td>\r\n\t</tr> \r\n\t\r\n\t<tr "+
		"class=\"seperator\"><td colspan=\"2\"></td></tr>\t\t\r\n\t\r\n\t");
	    out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	    out.print("\r\n\r\n");
 
/* Start Footer Block */
	out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n"+
		"<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" "+
		"width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
	out.print(String.valueOf( request.getContextPath() ));
	out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
	out.print(String.valueOf( request.getContextPath() ));
	out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>"+
		"\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&"+
		"nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:"+
		"none\" target=\"_blank\" href=\"http://www.vendor.example/\">"+
		"<font color=\"#666666\">Example Software Company</font></a>"+
		"</b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>"+
		"\r\n\r\n</form></div></body></html>");
 
/* End Footer Block */

  } catch (Throwable t) {
    // Passes every throwable, including Errors, to the page context to handle. Whatever part of
    // the page was already buffered or sent stays part of the response.
    pageContext.handlePageException(t);
  } finally {
    // Runs after both a normal finish and a handled exception, so buffered HTML is always pushed
    // out before the page context is released on the next line.
    out.flush();
    _jspFactory.releasePageContext(pageContext);
  }
}
}
