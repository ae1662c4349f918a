/*
 * Renders the HTML form used to add a new virtual server or to configure an existing one in the
 * admin pages. _jspService reads request attributes set before this page runs (adding, writeError,
 * message) and the serverName parameter, and fills the form defaults. In edit mode it replaces
 * those defaults with values from the ServerHostInfo found in ServletExec.serverHosts. It then
 * writes the page in order: header and help link, status text, input table, an optional mode
 * notice and the footer. Field values pass through htmlEscape before they go into attribute
 * values, and the page context taken at the start is released in the finally block.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplAdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServerHostInfo;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _editVirtualServer_xjsp extends JspHttpJspPage implements JspFileDependencies { 
  /**
   * Each entry pairs an included fragment's path with a long value. getFileDependencies hands this
   * list to the container.
   */
  private JspFileDependency[] jsp_na_file_dependencies = new JspFileDependency[] {
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",                1055798366000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",              1056061363000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",         1051645223000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",         1051645223000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",              1055798366000L)
};
/**
 * Returns the field itself, not a copy, so every caller shares the same array.
 */
public JspFileDependency[] getFileDependencies() { return jsp_na_file_dependencies; }
/**
 * Built with an empty parameter array, so the mapper holds no function mappings.
 */
private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[]{ 
});

  // escapes text for use inside an HTML attribute value
  private static String htmlEscape(String text) {
    // The buffer starts at the input length, because the output is never shorter. Each escaped
    // character only grows it, for example "a&b" (3 chars) becomes "a&amp;b" (7 chars).
    StringBuffer escaped = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Builds the whole response in one pass. Form defaults are decided before any HTML is written,
   * so all later output branches read only the local variables set in the first part.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
        throws java.io.IOException, ServletException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory defaultFactory = JspFactory.getDefaultFactory();
    // Arguments in order: no error page URL ("null" is a literal string), no session is created,
    // an output buffer size of 8, and autoflush on.
    PageContext pageContext = defaultFactory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    Object page = this;
    JspWriter out = pageContext.getOut();

    try {
      out.print( "\r\n\r\n" );
      out.print( "\r\n\r\n" );
 		boolean writeError = false;
		// The attribute is optional, and an absent value leaves writeError false. When it is
		// present it must be a Boolean or the cast throws, and the catch block below handles that.
		Boolean writeErrorAttr = (Boolean) request.getAttribute("writeError");
		if (writeErrorAttr != null)
		{
			writeError = writeErrorAttr.booleanValue();
		}

		int isIE = 0; // assume mozilla and if IE then set to 1
		String userAgent = request.getHeader("user-agent");
		// Uses > 0 rather than >= 0, so "MSIE" only counts when it is not at the very start of the
		// header. For example, "Mozilla/4.0 (compatible; MSIE 6.0)" gives a positive index and
		// sets isIE to 1.
		if ((userAgent != null) && (userAgent.indexOf("MSIE") > 0))
		{
			isIE = 1;
		}
// Printed verbatim further down, without htmlEscape, so any markup it holds is rendered as HTML.
String message = (String) request.getAttribute("message");
		
 		out.print( "\r\n\r\n" );

	String physicalPath = "";
	String readAccess = "";
	// Cast and unboxed with no null check, so the request must carry an "adding" Boolean
	// attribute. Without it the resulting exception goes to handlePageException.
	boolean adding = ((Boolean) request.getAttribute("adding")).booleanValue();
	String serverName = request.getParameter("serverName");
	ServerHostInfo serverHostInfo = null;
	String servletsFolder = "";
	String allowedIps = "*.*.*.*";
	String errorPage = "";
	String actionPage = null;
	boolean contextSharing = false;
	String pageTitle = null;
		
	// Add mode posts to AddServer and blanks serverName, so the name field starts empty whatever
	// parameter was sent.
	if (adding) {
		actionPage = "/admin/AddServer";
		pageTitle = "Add Virtual Server";
		serverName = "";
	}
	else {
		actionPage = "/admin/EditServer";
		pageTitle = "Configure Virtual Server";
		
		// get the virtual server by name
		if (!ApplAdminServlet.isWhiteSpace(serverName)) {
			serverHostInfo = (ServerHostInfo) ServletExec.serverHosts.get(serverName.toLowerCase());
		}
		
		if (serverHostInfo !=  null) {
			
			// Set the values of the servlet properties
			servletsFolder = serverHostInfo.getServletsFolder();
			if (servletsFolder == null)
				servletsFolder = "";
			
			// Only encoded when at least one address list is set. Otherwise the field keeps the
			// "*.*.*.*" default.
			if (serverHostInfo.allow_ipv4 != null || serverHostInfo.allow_ipv6 != null)
				allowedIps = ServletExec.EncodeAllow(serverHostInfo.allow_ipv4, serverHostInfo.allow_ipv6);
				
			if (serverHostInfo.errorPage != null)
				errorPage = serverHostInfo.errorPage;
			
			contextSharing = serverHostInfo.isContextSharing();
		}
	}

	String inputsize = null;
	String inHelpPage = "config_add_vs";
	String dHelpPage = "virtualServers_help.html";

	// Only the Servlets Directory field uses this width: 60 for IE and 40 for other browsers.
	if (isIE != 0) inputsize = "60"; else inputsize = "40";

 		out.print( "\r\n\r\n" );
 		out.print( "<html>\r\n\r\n<head>\r\n\t<title>\"" );
      out.print( String.valueOf(pageTitle) );
      out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n" );
      out.print( "<FORM ACTION=\"" );
      // For a context path "/ctx" in edit mode, the action becomes "/ctx/admin/EditServer".
      out.print( String.valueOf(request.getContextPath() + actionPage ) );
      out.print( "\" METHOD=\"POST\">\r\n\r\n" );
      out.print( "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t" );
      // inHelpPage is set to "config_add_vs" above, so the else branch runs. It builds
      // default.jsp?page=virtualServers_help.html&link=config_add_vs after the context path.
      if (inHelpPage == null) { 
      out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
      out.print( String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + dHelpPage ) );
      out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t" );
      } else { 
      out.print( "\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
      out.print( String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + dHelpPage + "&link=" + inHelpPage ) );
      out.print( "','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t" );
      } 
      out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t" );
      out.print( "\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
      out.print( String.valueOf(pageTitle) );
      out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n" );
      if (message != null) {
      out.print( "\r\n\t" );
      out.print( String.valueOf(message) );
      out.print( "\r\n" );
      } 
      out.print( "\r\n\r\n" );
      // Shows a fixed error banner when the writeError attribute above was true.
      if (writeError) {
      out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n" );
      } 
      out.print( "\r\n" );
      out.print( "\r\n\r\n" );
      if (!adding) {
      // Only emitted when editing, so the posted form carries the name the server had before the
      // user changed the Server Name field.
      out.print( "\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldServerName\" VALUE=\"" );
      out.print( htmlEscape(String.valueOf(serverName)) );
      out.print( "\">\r\n" );
      }
 		out.print( "\t\t\r\n\r\n\t" );
 		out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">" );
 		out.print( "\r\n\t\t\t\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t" );
 		out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Server Name:</td>\r\n\t\t<td colspan=\"3\" class=\"tdNormal\"><INPUT TYPE=text NAME=\"serverName\" VALUE=\"" );
      // Escaping keeps a name containing a quote from ending the attribute early. For example, a"b
      // is written as a&quot;b.
      out.print( htmlEscape(String.valueOf(serverName)) );
      out.print( "\" SIZE=30></td>\r\n\t</tr>\r\n\r\n\t" );
 		out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Servlets Directory:</td>\r\n\t\t<td colspan=\"3\" class=\"tdNormal\"><INPUT TYPE=text NAME=\"servletsFolder\" VALUE=\"" );
      out.print( htmlEscape(String.valueOf(servletsFolder)) );
      out.print( "\" SIZE=\"" );
      out.print( String.valueOf(inputsize) );
      out.print( "\"></td>\r\n\t</tr>\r\n\t\t\t\t\t\t\t\t\t\t\r\n\t" );
 		out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Allowed IPs:</td>\r\n" );
 // Mode 0 is the mode the notice further down calls Development. In that mode the Allowed IPs
 // field is rendered disabled, and under the HTML form rules a browser does not submit a disabled
 // field.
 if (ServletExec.mode == 0) { 
 		out.print( "\r\n\t\t<td COLSPAN=3 class=\"tdNormal\"><INPUT TYPE=text NAME=\"allow\" VALUE=\"" );
      out.print( htmlEscape(String.valueOf(allowedIps)) );
      out.print( "\" SIZE=30 disabled=\"true\"></td>\r\n" );
 } else { 
 		out.print( "\r\n\t\t<td COLSPAN=3 class=\"tdNormal\"><INPUT TYPE=text NAME=\"allow\" VALUE=\"" );
      out.print( htmlEscape(String.valueOf(allowedIps)) );
      out.print( "\" SIZE=30></td>\r\n" );
 } 
 		out.print( "\r\n\t</tr>\r\n\t\t\t\t\t\r\n\t" );
 		out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Error Page:</td>\r\n\t\t<td colspan=\"3\" class=\"tdNormal\"><INPUT TYPE=text NAME=\"errorPage\" VALUE=\"" );
      out.print( htmlEscape(String.valueOf(errorPage)) );
      out.print( "\" SIZE=30></td>\r\n\t</tr>\r\n\t\t \t\t\t\t\t\r\n\t" );
 		out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Context Sharing:</td>\r\n\t\t<td colspan=\"3\" class=\"tdNormal\">\r\n\t\t\t" );
 // Exactly one radio button is checked, matching the server's current setting. In add mode, or
 // when no server was found, Disabled is checked.
 if (contextSharing) { 
 		out.print( "\r\n\t\t\t\t<input type=radio name=\"contextSharing\" value=\"enabled\" checked>Enabled \r\n\t\t\t\t<input type=radio name=\"contextSharing\" value=\"disabled\">Disabled\r\n\t\t\t" );
 } else { 
 		out.print( "\r\n\t\t\t\t<input type=radio name=\"contextSharing\" value=\"enabled\">Enabled \r\n\t\t\t\t<input type=radio name=\"contextSharing\" value=\"disabled\" checked>Disabled\r\n\t\t\t" );
 } 
 		out.print( "\r\n\t\t</td>\r\n\t</tr>\t\t \t\t\t\t\t\r\n\t\t\t\t\t\r\n" );
 // Same mode test as the Allowed IPs field, so the notice appears exactly when that field is
 // disabled.
 if (ServletExec.mode == 0) { 
 		out.print( "\r\n\t<tr>\r\n\t\t<td colspan=\"4\" class=\"tdNormal\" ALIGN=CENTER>\r\n\t\t\t<table>\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t\t\t<font color=\"red\">\r\n\t\t\t\t\t\t\tIn <b>Development</b> mode, you may use ServletExec for development only with the following restrictions:\r\n\t\t\t\t\t\t\t<UL>\r\n\t\t\t\t\t\t\t<font color=\"red\">\r\n\t\t\t\t\t\t\t\t<LI>ServletExec will process a maximum of " );
      // The request limit in the notice is a fixed number printed as text, not read from any
      // setting.
      out.print( String.valueOf(3) );
      out.print( " concurrent client requests.\r\n\t\t\t\t\t\t\t\t<LI>The \"Allowed IPs\" feature on this page is not available.\r\n\t\t\t\t\t\t\t</font>\r\n\t\t\t\t\t\t\t</UL>\r\n\t\t\t\t\t\t</font>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n" );
 } 
 		out.print( "\r\n\r\n\t" );
 		out.print( "\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"></td>\r\n\t\t<td class=\"tdNormal\" colspan=\"3\"><INPUT class=\"button\" TYPE=submit value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=reset value=\"Reset\"></td>\r\n\t</tr>\r\n\t\t\t\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\r\n\t" );
 		out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );
 		out.print( "\r\n\r\n" );
 		out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
      out.print( String.valueOf(request.getContextPath()) );
      out.print( "/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#666666\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>" );
 		out.print( "\t\t" );

    } catch( Throwable t ) {
      // Any failure while building the page, including the casts above, goes to the page context's
      // exception handling. Output already written stays in the buffer.
      pageContext.handlePageException( t );
      return;
    } finally {
      // The finally block runs even after the return in the catch block, so buffered output is
      // flushed and the page context is always released.
      out.flush();
      defaultFactory.releasePageContext(pageContext);
    }
  }
}
