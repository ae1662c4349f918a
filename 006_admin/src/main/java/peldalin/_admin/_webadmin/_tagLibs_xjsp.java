/*
 * Renders the tag-library management page for one application as HTML, using values that an
 * earlier handler must place on the request: the application record under "applInfo", plus the
 * optional "writeError", "message" and "webAppAdminPrefix". _jspService writes a header with the
 * title and a help link, then any message or save-failure notice, then a table with one row per
 * tag-library URI, then a footer. All of this sits inside one form that posts to prefix +
 * "/SetTagLibs". getFileDependencies hands the container the list of page fragments the output is
 * built from.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _tagLibs_xjsp extends JspHttpJspPage implements JspFileDependencies {
  /**
   * Each entry pairs the path of a fragment merged into this page with a fixed long value;
   * getFileDependencies returns this same array reference, so every caller shares it.
   */
  private JspFileDependency[] jsp_na_file_dependencies = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L),
  };
  public JspFileDependency[] getFileDependencies() { return jsp_na_file_dependencies; }
  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[] { });
  
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // The page asks for no session and turns autoflush on, so output beyond the buffer is sent to
    // the client instead of raising an overflow.
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _tagLibs_xjsp page = this;
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    try {
      out.print("\r\n\r\n");
      out.print("\r\n\r\n");

		// Must be non-null: getTagLibs and getName are called on it without a check, and any
		// exception from that lands in the catch below.
		ApplicationInfo criteria = (ApplicationInfo) request.getAttribute("applInfo");
		
		boolean writeError = false;
		// An absent attribute leaves writeError false, so the error notice appears only when the
		// caller stored Boolean.TRUE.
		Boolean werr = (Boolean) request.getAttribute("writeError");
		if (werr != null)
			writeError = werr.booleanValue();
			
		int mozilla = 0;
		String agent = request.getHeader("user-agent");
		if (agent != null) {
			if (agent.indexOf("MSIE") > 0)
				mozilla = 1;
		}
		
		// Both may be null. A null message skips the message block, while a null prefix is
		// concatenated as the text "null" into every link.
		String message = (String) request.getAttribute("message");
		String prefix = (String) request.getAttribute("webAppAdminPrefix");

      out.print("\r\n\r\n");

		String pageTitle = ": Manage Tag Libraries";
		// With context path "/ctx" and prefix "/admin", the form and the edit links target
		// "/ctx/admin/SetTagLibs".
		String postAction = prefix + "/SetTagLibs";

		// Keys are cast to String as tag-library URIs; a null or empty table selects the
		// empty-state branch further down.
		Hashtable tagLibs = criteria.getTagLibs();
		String helpPage = "tagLibs_help.html";
		String isa = null; 

      out.print("\r\n\r\n");
      out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
      // For an application named "shop" this writes shop: Manage Tag Libraries, wrapped in literal
      // quote marks inside the title element.
      out.print( String.valueOf(criteria.getName() + pageTitle) );
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print( String.valueOf(request.getContextPath() + postAction) );
      out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
      if (isa == null) { 
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      // The link runs the browser function openHelpWindow with a URL such as
      // "/ctx/admin/help/default.jsp?page=tagLibs_help.html".
      out.print( String.valueOf(request.getContextPath() + prefix + "/help/default.jsp?page=" + helpPage) );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
       } else { 
      out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( String.valueOf(request.getContextPath() + prefix + "/help/default.jsp?page=" + helpPage + "&link=" + isa) );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
       } 
      out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print( String.valueOf(criteria.getName() + pageTitle) );
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
 

		if ( message != null ) { 
      out.print("\r\n\t");
      out.print( String.valueOf(message) );
      out.print("\r\n");
 } 
      out.print("\r\n\t\t\r\n");

		if ( writeError ) { // save failed
      out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
 } 
      out.print("\t\t\r\n\t\r\n");
      out.print("\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Taglib URI</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Remove</td>\r\n\t</tr>\r\n  \t\t\r\n\t");
 // Rows follow the Hashtable's key enumeration order, which is neither alphabetical nor insertion
 // order.
 if ( tagLibs != null && ! tagLibs.isEmpty() ) { 
 		Enumeration i = tagLibs.keys();
 		while ( i.hasMoreElements() ) {
 			String tagLibURI = (String) i.nextElement();
      out.print("\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"85%\" class=\"tdNormal\"><a href=\"");
      // Each URI becomes a GET link back to the same handler, for example
      // "/ctx/admin/SetTagLibs?action=editTagLib&tagLibURI=" followed by the URI exactly as
      // stored.
      out.print( String.valueOf(request.getContextPath() + postAction + "?action=" + "editTagLib" + "&tagLibURI=" + tagLibURI) );
      out.print("\">");
      out.print( String.valueOf(tagLibURI) );
      // The checkbox value is the URI itself, so submitting sends one "remove" parameter per
      // ticked row, several under the same name when more than one is ticked.
      out.print("</a></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=\"checkbox\" name=\"remove\" value=\"");
      out.print( String.valueOf(tagLibURI) );
      out.print("\"></td>\r\n\t\t</tr> \r\n\t\t\t\t\r\n\t\t");
} 
      // Both buttons are named "action"; only the clicked one is sent, so its label, "Add TagLib"
      // or "Remove", tells the handler what to do.
      out.print("\r\n\t\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"85%\" class=\"tdNormal\"><input class=\"button\" type=\"submit\" name=\"action\" value=\"Add TagLib\"></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=\"submit\" name=\"action\" value=\"Remove\"></td>\r\n\t\t</tr>\r\n\t\t\r\n\t");
} else {
      // With nothing to remove, the empty state offers only the Add TagLib button.
      out.print("\r\n\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"2\"><span class=\"alertText\">* There are currently no tag libraries defined.</span><p class=\"content\">Click <b>Add TagLib</b> to add a new tag library.</p></td>\r\n\t\t</tr>\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"2\"><p>&nbsp;<input class=\"button\" type=submit name=\"action\" value=\"Add TagLib\"></p></td>\r\n\t\t</tr>\r\n\t\r\n\t");
}
      out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("     \r\n\t\r\n");
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      // Closes the form opened in the header, so every input above belongs to the single POST to
      // postAction.
      out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
      out.print("\r\n");
}
catch(Throwable e) {
  // Any failure, including a missing applInfo, is passed to the page context's error handling, and
  // the method then returns normally instead of propagating it.
  pageContext.handlePageException(e);
  return;
}
finally {
  // Runs on both paths: buffered output is flushed and the page context is returned to the
  // factory, which must happen once per request.
  out.flush();
  factory.releasePageContext(pageContext);
}
  }
}
