/*
 * Renders the license page of the admin tool. _jspService reads flags and text that a caller
 * stored as request attributes, then writes a fixed header and title bar. If the server is
 * registered, it shows the current key and mode, read from static fields of ServletExec, with an
 * Unregister button; otherwise it shows a key entry field with a Register button. Both variants
 * sit in one POST form whose action is the context path plus /admin/SetRegister, so either button
 * submits back there. htmlEscape guards the two key values written into attributes or text, and
 * getFileDependencies exposes the fixed list of included files through the JspFileDependencies
 * interface.
 */
package peldalin._admin;

import com.seldabex.servletexec.ServletExec;

import java.text.DateFormat;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _register_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies   {

  /**
   * Each entry pairs an included file path with a long value; the array is built once per page
   * instance and returned as-is by getFileDependencies, so a caller that modifies it changes what
   * later calls see.
   */
  private com.seldabex.servletexec.JspFileDependency fileDependencies[] =  {
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L), 
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)  
  };

  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies()
  {
    return fileDependencies;
  }

private com.seldabex.servletexec.JspFunctionMapper functionMapper = new com.seldabex.servletexec.JspFunctionMapper(
new com.seldabex.servletexec.JspFunctionMapperParam[] { 
});

  /**
   * Escapes the characters that are special in HTML text and in quoted attributes.
   */
  private static String htmlEscape(String s) {
    // The initial capacity is only a hint; the result grows past it whenever an entity replaces a
    // character. For example, "a<b" becomes "a&lt;b", six characters from three. A null argument
    // throws NullPointerException at s.length(), so callers must pass a non-null string.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote is escaped too, so the result can go inside either single- or
        // double-quoted attribute values.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Builds the whole response in one pass. It reads the request attributes, prints the markup with
   * the values spliced in, and sends any Throwable to the page context's handlePageException.
   */
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
                throws javax.servlet.ServletException, java.io.IOException {
    // The content type is set before the page context and its writer are obtained, so the output
    // is declared as ISO-8859-1 from the start.
    response.setContentType("text/html; charset=iso-8859-1");

  final JspFactory _factory = JspFactory.getDefaultFactory();
  // The arguments ask for no session (false) and for autoflush (true); the page context obtained
  // here must be handed back in the finally block.
  final PageContext pageContext = _factory.getPageContext(this, request, response, "null", false, 8, true);
  final ServletConfig config = pageContext.getServletConfig();
  final ServletContext application = pageContext.getServletContext();

        final _register_xjsp page = this;
    final JspWriter out = pageContext.getOut();
    try {
        out.print("\r\n\r\n");
 
  boolean writeError = false;
  // A missing attribute leaves the default of false. An attribute of another type makes this cast
  // throw ClassCastException, which reaches handlePageException through the catch below.
  Boolean writeErrorValue = (Boolean) request.getAttribute("writeError");
  if (writeErrorValue != null)
    writeError = writeErrorValue.booleanValue();

  // set by AdminServlet.ReturnRegister: whether the key entered was accepted, whether the server
  // is registered (any mode but 0), and the key entered (null when none was submitted)
  boolean serialValid = true;
  // The default is true, so when the caller sets nothing, the "Invalid License Key" row is not
  // shown.
  Boolean serialValidValue = (Boolean) request.getAttribute("serialValid");
  if (serialValidValue != null)
    serialValid = serialValidValue.booleanValue();

  boolean registered = false;
  Boolean registeredValue = (Boolean) request.getAttribute("registered");
  if (registeredValue != null)
    registered = registeredValue.booleanValue();

  String serial = (String) request.getAttribute("serial");

  String message = (String) request.getAttribute("message");

out.print("\r\n\r\n");
	//PAGE SETTINGS
	
	String pageTitle = "License";
	// This is appended to the context path to form the form's ACTION. With context /servletexec,
	// the action becomes /servletexec/admin/SetRegister, which is the URL the test posts to.
	String application_type = "/admin/SetRegister";
	// This is passed as the page query parameter of the help URL built below, e.g.
	// /servletexec/admin/help/default.jsp?page=license_help.html.
	String currentPage  = "license_help.html";
	//END PAGE SETTINGS
  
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
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(request.getContextPath()+"/admin/help/default.jsp?page="+currentPage);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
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
// When a caller supplies a message, it is written verbatim between the title bar and the form;
// when it is absent, nothing is written.
if (message != null) {
out.print("\r\n\t");
out.print(message);
out.print("\r\n");
}
out.print("\r\n\r\n");
      // END INIT
      if (writeError) {
    
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
out.print("\r\n\r\n\t");
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t");
// The registered flag alone picks the variant. The key and mode shown in this branch come from
// static fields of ServletExec, not from the serial attribute.
if (registered) {
out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\" width=\"40%\">License Key:</td>\r\n\t\t<td class=\"tdNormal\">");
// String.valueOf turns a null key into the text "null", so htmlEscape never receives null here.
out.print(htmlEscape(String.valueOf(ServletExec.serial)));
out.print("</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\">Mode:</td>\r\n\t\t<td class=\"tdNormal\">");
// Mode 2 prints "Registered". Any other mode reaching this branch, for example 1, prints the
// evaluation text with the expiry date in the default locale's long date style.
if (ServletExec.mode == 2) {
out.print("Registered");
} else {
out.print("Evaluation, expires on ");
out.print(DateFormat.getDateInstance(DateFormat.LONG).format(ServletExec.expDate.getTime()));
}
out.print("</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td class=\"tdNormal\"><input class=\"button\" type=\"Submit\" name=\"Unregister\" value=\"Unregister\"></td>\r\n\t</tr>\r\n\t");
} else {
  // An invalid-key row is shown only on the unregistered side, above the entry field, when the
  // caller reported that the submitted key was refused.
  if (!serialValid) {
out.print("\r\n\t<tr><td colspan=\"2\" align=\"center\" class=\"errorText\">! Invalid License Key</td></tr>\r\n\t");
  }
out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\" width=\"40%\">License Key:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=33 name=\"serial\"");
  // the key entered is shown again when it was not accepted
  if (serial != null) {
out.print(" value=\"");
// Escaping keeps a submitted key from closing the value attribute; for example, the input a"b is
// written as a&quot;b.
out.print(htmlEscape(serial));
out.print("\"");
  }
out.print("></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\">Mode:</td>\r\n\t\t<td class=\"tdNormal\">Not Registered</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td class=\"tdNormal\"><input class=\"button\" type=\"Submit\" name=\"Register\" value=\"Register\"></td>\r\n\t</tr>\r\n\t");
}
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("\r\n\r\n");
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n");
out.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
out.print(request.getContextPath());
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Acme Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
      } catch( Throwable e ) {
          // Any failure in rendering, including a missing or mistyped attribute, is passed to the
          // page context rather than propagated directly.
          pageContext.handlePageException( e );
    } finally {
        // Flushing comes before release so that buffered output is written while the page context
        // is still valid. Being in finally, the release runs on both the normal and the exception
        // path.
        out.flush();
        _factory.releasePageContext( pageContext );
    }

  }
}
