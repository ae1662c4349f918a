/*
 * Renders the admin page that lists every data source in the shared ServletExec.dataSources table.
 * Each source gets one table row with an edit link, its description, an availability status and a
 * removal checkbox, all inside a form that posts to the context path plus /admin/SetDataSources.
 * Two optional request attributes, "writeError" and "message", add an error banner and a message
 * above the table. The status of each source comes from a JNDI lookup under "jdbc/<name>", run
 * while the thread's context class loader is swapped to a system loader and then restored in a
 * finally block. Names and descriptions pass through htmlEncode before output, and any Throwable
 * goes to the page context's exception handler.
 */
package peldalin._admin;

import com.seldabex.servletexec.DataSourceConfig;
import com.seldabex.servletexec.ServletExec;

import java.util.Enumeration;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.jsp.JspFactory;

public final class _dataSources_xjsp extends com.seldabex.servletexec.JspHttpJspPage
  implements com.seldabex.servletexec.JspFileDependencies {

  /**
   * Each entry pairs the path of an included page fragment with a timestamp in milliseconds.
   * getFileDependencies returns this same array, not a copy, so any caller shares it with the
   * page.
   */
  private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {
      new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000l),
      new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000l),
      new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000l),
      new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000l),
      new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000l),
  };

  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
    return fileDependencies;
  }

  /**
   * Escapes the five characters that are special in HTML text and in quoted attribute values, so
   * the result can go inside value="..." or between tags. For example, a<b&"c" becomes
   * a&lt;b&amp;&quot;c&quot;. A null argument is rendered as the text "null" by String.valueOf.
   * Every other character, including non-ASCII ones, is copied unchanged.
   */
  private static String htmlEncode(Object value) {
    String s = String.valueOf(value);
    // The input length is only the starting capacity. Each escape adds several characters, so the
    // buffer grows as needed.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private com.seldabex.servletexec.JspFunctionMapper funcMapper =
      new com.seldabex.servletexec.JspFunctionMapper(
          new com.seldabex.servletexec.JspFunctionMapperParam[] {
          });

  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, ServletException {

    // The content type and charset are set before the page context and its writer are obtained, so
    // the ISO-8859-1 encoding applies to everything written afterwards.
    response.setContentType("text/html; charset=iso-8859-1");
    javax.servlet.jsp.JspFactory _jspFactory = JspFactory.getDefaultFactory();
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.ServletContext application = null;
    Object page = this;
    javax.servlet.jsp.JspWriter out = null;

    // The arguments ask for no session and for autoflush of the page buffer. config and
    // application are taken from this context but are not used again below.
    pageContext = _jspFactory.getPageContext (this, request, response, "null", false, 8, true);
    config = pageContext.getServletConfig ();
    application = pageContext.getServletContext ();
    out = pageContext.getOut ();

    try {

      out.print(
          "\r\n\r\n");

      out.print(
          "\r\n\r\n");

  boolean writeError = false;
  // When the attribute is absent, writeError stays false. A value that is not a Boolean throws
  // ClassCastException, which reaches the outer catch and handlePageException.
  Boolean err = (Boolean)request.getAttribute("writeError");
  if (err != null) 
      writeError = err.booleanValue();
  
  boolean isMSIE = false;
  String ua = request.getHeader("user-agent");
  if (ua != null && ua.indexOf("MSIE") > 0)
      isMSIE = true;
      
  // A null message means the message block further down is skipped entirely.
  String msg = (String)request.getAttribute("message");
  
  

      out.print(
          "\r\n\r\n");

  String pgTitle = "Manage Data Sources";
  String action = "/admin/SetDataSources";
  
  // The names are enumerated straight from the shared table before any HTML is written. Each row
  // later fetches its DataSourceConfig from the same table by key.
  Enumeration dsNames = ServletExec.dataSources.keys();
  Context jndiCtx = null;
  
  // The context is built with the environment held in dsEnv. Any failure here is swallowed and
  // leaves jndiCtx null, so every row then shows Unavailable instead of the page failing.
  try {
    jndiCtx = new InitialContext(ServletExec.dsEnv);
  } catch (Exception e) {}
  
  String helpFile = "dataSources_help.html";
  String helpLink = null;// Use this if you want to specify an anchor

      out.print(
          "\r\n\r\n<html>\r\n\r\n<head>\r\n\t<title>\"");

      out.print( String.valueOf(pgTitle) );

      out.print(
          "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");

      // The add and remove buttons and the remove checkboxes all post here. For example, an empty
      // context path gives the action /admin/SetDataSources.
      out.print( String.valueOf(request.getContextPath()+action) );

      out.print(
          "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

    // Check if we have a contextual link
    if (helpLink == null) {

      out.print(
          "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");

      // For example, context path "/se" yields
      // /se/admin/help/default.jsp?page=dataSources_help.html, passed to openHelpWindow from
      // admin.js.
      out.print( String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + helpFile) );

      out.print(
          "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");

    } else {

      out.print(
          "\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");

      // In this branch the anchor is appended as a second query parameter, for example
      // ...?page=dataSources_help.html&link=top.
      out.print( String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + helpFile + "&link=" + helpLink) );

      out.print(
          "','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

    }

      out.print(
          "\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");

      out.print( String.valueOf(pgTitle) );

      out.print(
          "</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

    // The message is written only when the request attribute was set.
    if (msg != null) {

      out.print(
          "\r\n\t");

    out.print(msg);

      out.print(
          "\r\n");

    }

      out.print(
          "\r\n\r\n");

    // The banner appears only when the caller put Boolean.TRUE under "writeError".
    if (writeError) {

      out.print(
          "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

    }

      out.print(
          "\r\n");

      out.print(
          "\r\n\r\n\t");

	// This string opens the outer layout table and the inner bordered table. The closing tags are
	// written after the rows, near the end of the method.
	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n" +
	"\t<tr><td width=\"18%\">&nbsp;\r\n" + 
	"\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">" + 
	"");

      out.print(
          "\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=center class=\"tdHeader\">Data Source Name</td>\r\n\t\t<td align=center class=\"tdHeader\">Description</td>\r\n\t\t<td align=center class=\"tdHeader\">Status</td>\r\n\t\t<td align=center class=\"tdHeader\">Remove</td>\r\n\t</tr>\r\n\t\t\r\n");

      out.print(
          "\r\n");

  // A null enumeration and an empty one take the same path: the "no data sources" row, which
  // offers only an Add button.
  if (dsNames != null && dsNames.hasMoreElements()) {
    // The loader is saved before the swap so the finally block can put it back even if writing a
    // row throws.
    ClassLoader currentCL = Thread.currentThread().getContextClassLoader();
    
    try {
    
      // Use the system classloader as context classloader for the JNDI lookups
      Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);
    
      while (dsNames.hasMoreElements()) {
      
    String dsName = (String)dsNames.nextElement();
    DataSourceConfig ds = (DataSourceConfig)ServletExec.dataSources.get(dsName);

      out.print(
          "\r\n\t\t\t\t\r\n\t");

	// The name is HTML-escaped both in the link target and in the visible text. For example, the
	// name a<b appears as a&lt;b in both places.
	out.print("\r\n\t<tr>\r\n" + 
	"\t\t<td align=center width=\"25%\" class=\"tdNormal\">\r\n" + 
	"\t\t\t<a href=\"" + request.getContextPath() + "/admin/SetDataSources?action=editDataSource&dataSourceName=" + htmlEncode(dsName) +"\">" + htmlEncode(dsName) + "</a>\r\n" +
	"\t\t</td>\r\n" + 
	"\t\t\t\t\r\n" + 
	"\t\t");

      out.print(
          "\r\n\t\t<td align=center width=\"45%\" class=\"tdNormal\">");

	// The description is escaped the same way as the name, so markup stored in it shows as literal
	// text.
	out.print(htmlEncode(ds.description));

      out.print(
          "</td>\r\n\t\t\t\t\r\n\t\t");

      out.print(
          "\r\n\t\t");

    Object dsObject = null;
    
    // For example, a source named orders is looked up as "jdbc/orders". Any lookup exception is
    // swallowed and leaves dsObject null.
    try {
      if (jndiCtx != null)
        dsObject = jndiCtx.lookup("jdbc/" + dsName);
    } catch (Exception e) {}
    
    // Any non-null object bound under that name counts as Available and is shown in green. A null
    // result or a failed lookup shows Unavailable.
    if (dsObject != null) {

      out.print(
          "\r\n\t\t\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\" style=\"color: green\">Available</td>\r\n\t\t\r\n\t\t");

    } else {

      out.print(
          "\r\n\t\t\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\">Unavailable</td>\r\n\t\t\r\n\t\t");

    }

      out.print(
          "\r\n\t\t\t\t\r\n\t\t");

      out.print(
          "\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\"");

      // Each checked box submits one "remove" parameter carrying the escaped name, so a single
      // post can remove several sources.
      out.print( htmlEncode(dsName) );

      out.print(
          "\"></td>\r\n\t</tr>\r\n\t\r\n\t");

      } // end while
    } finally
    {
      // restore the original classloader
      Thread.currentThread().setContextClassLoader(currentCL);
    }

      // Both submit buttons are named "action", so only the value of the button pressed ("Add Data
      // Source" or "Remove") is posted with the form.
      out.print(
          "\r\n\t\t\t\t\t\t\r\n\t<tr>\r\n\t\t<td align=center width=\"25%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add Data Source\"></td>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=center width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n\t</tr>\r\n\t\r\n");

  } else { // No data sources defined

      out.print(
          "\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"4\"><span class=\"alertText\">* There are currently no data sources defined. <p class=\"content\">Click <b>Add Data Source</b> to add a new data source.</span></p></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"4\"><input class=\"button\" type=submit name=\"action\" value=\"Add Data Source\"></td>\r\n\t</tr>\r\n\t\r\n");

  }

      out.print(
          "\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t");

	// These tags close the two tables opened before the header row. Both the populated branch and
	// the empty branch need them.
	out.print("\t\t</table>\r\n" + 
	"\t</td></tr>\r\n" + 
	"</table>");

      out.print(
          "\r\n\r\n");

      out.print(
          "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");

      out.print( String.valueOf(request.getContextPath()) );

      out.print(
          "/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Software Co.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");

      out.print(
          "\r\n");

    } catch (Throwable t) {
      // Once the handler has processed the throwable, the method returns. The finally block below
      // still runs.
      pageContext.handlePageException (t);
      return;
    } finally {
      // On every path, including after handlePageException, the writer is flushed and the page
      // context is handed back to the factory.
      out.flush();
      _jspFactory.releasePageContext(pageContext);
    }
  }
}
