/*
 * Renders the admin HTML page that lists one web application's JSP property groups, using values
 * that the forwarding code leaves as request attributes. _jspService reads applInfo, writeError,
 * message and webAppAdminPrefix from the request. It then writes a header with a help link, the
 * optional message and error banner, a table with one row per property group, and a footer. Each
 * row links to the edit action by the group's list index and carries a remove checkbox. The whole
 * page is one POST form to EditJspPropertyGroup under the admin prefix, and getFileDependencies
 * exposes the fixed list of included fragment files.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.JspPropertyGroup;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _jspPropertyGroups_xjsp extends JspHttpJspPage
  implements JspFileDependencies {
  /**
   * Fragment files that this page depends on, each paired with a long value; getFileDependencies
   * returns this same array, not a copy.
   */
  private JspFileDependency[] fileDependencies = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)
  };
  public JspFileDependency[] getFileDependencies() {
    return fileDependencies;
  }
  private JspFunctionMapper functionMapper = new JspFunctionMapper(new
    JspFunctionMapperParam[] {
  });
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
    throws ServletException, IOException {
    // Set before the page context and writer are obtained, so the charset is already fixed when
    // the writer is created.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    // Arguments in order: this servlet, request, response, the error page string, no session
    // needed, the buffer size 8, and autoflush on.
    PageContext pageContext = _jspxFactory.getPageContext(this, request,
      response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _jspPropertyGroups_xjsp page = this;
    JspWriter out = pageContext.getOut();
    // Any Throwable raised while rendering goes to handlePageException, and the finally block
    // flushes and releases the page context whether rendering succeeded or failed.
    try {
      out.print("\r\n\r\n");

      boolean writeError = false;

      ApplicationInfo applInfo;

      applInfo =
      (com.seldabex.servletexec.ApplicationInfo)request.getAttribute("applInfo");
     
      // The error banner is off unless the forwarding code stored a Boolean here; an absent
      // attribute leaves writeError false.
      Boolean boolObj = ((Boolean)request.getAttribute("writeError"));
      if (boolObj != null)
        writeError = boolObj.booleanValue();

      // for ie
      int msieFlag = 0;
      String userAgent = request.getHeader("user-agent");
      if (userAgent != null) {
        if (userAgent.indexOf("MSIE") > 0)
          msieFlag = 1;
      }
      // If non-null, this text is printed as-is between the title bar and the error banner; if
      // null, nothing is printed there.
      String message = (String)request.getAttribute("message");

      //Contextpath, for use in resources
      String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");      out.print("\r\n\r\n");
      out.print("\r\n\r\n");
      // The applInfo attribute must be set before this page is reached; if it is null, this call
      // throws, and the catch block hands the exception to handlePageException.
      Vector jspPropertyGroups = applInfo.getJspPropertyGroups();

      // Dynamic values
      String pageName   = "jspPropertyGroups";
      String pageTitle  = ": Manage JSP Property Groups";
      // The form target is the prefix plus the edit servlet path. For example, with prefix
      // "/admin" it is "/admin/EditJspPropertyGroup", and the context path is prepended when it is
      // written at 92.
      String formAction = webAppAdminPrefix + "/EditJspPropertyGroup";

      // Help
      String help = pageName + "_help.html";
      // helpLink is never reassigned, so the test at 101 always takes the first branch and the
      // help URL never carries a link parameter.
      String helpLink = null;
      out.print("\r\n\r\n");
      out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
      out.print( applInfo.getName()+pageTitle );
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print( request.getContextPath()+formAction );
      out.print("\" METHOD=\"POST\">\r\n\r\n");
      out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
      if (helpLink == null) {
        out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        // With pageName "jspPropertyGroups", this produces
        // ".../help/default.jsp?page=jspPropertyGroups_help.html".
        out.print( request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+help );
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
      } else {
        out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        out.print( request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+help+"&link="+helpLink );
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
      }
      out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print( applInfo.getName()+pageTitle );
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      if (message != null) {
        out.print("\r\n\t");
        out.print( message );
        out.print("\r\n");
      }
      out.print("\r\n\t\t\r\n");
      // The banner appears only when writeError is true; the message printed above does not affect
      // it.
      if (writeError) {
        out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
      }
      out.print("\t\t\r\n\t\r\n");
      out.print("\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">JSP Property Group</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Remove</td>\r\n\t</tr>\r\n\r\n\t");
      // With no groups, only the Add button is offered, since there is nothing to remove.
      if (jspPropertyGroups.isEmpty()) {
        out.print("\r\n\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdnormal\" colspan=\"2\"><span class=\"alertText\">* There are currently no JSP property groups defined.</span><p class=\"content\">Click <b>Add JSP Property Group </b> to add a new group.</p></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"2\"><input class=\"button\" type=\"submit\" name=\"action\" value=\"Add JSP Property Group\"></td>\r\n\t\t</tr>\t\r\n\t\r\n\t");
      }
      else {
        // The loop index i is the only identifier sent back, in both the edit link and the remove
        // checkbox. The handler must therefore see the groups in the same order as they were
        // listed here.
        for( int i=0; i < jspPropertyGroups.size(); i++ ) {
          Vector urlPatterns =
          ((JspPropertyGroup)jspPropertyGroups.elementAt(i)).getUrlPatterns();
          out.print("\r\n\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"55%\" class=\"tdNormal\">\r\n\t\t\t<a href=\"");
          // For the third group (i = 2), the link ends in "?action=edit&Name=jspPropGrp:2".
          out.print( request.getContextPath()+formAction+
          "?action=edit&Name=jspPropGrp:"+i );
          out.print("\" >\r\n\t\t\r\n\t\t\t");
          for( int j=0; j < urlPatterns.size(); j++ ) {
            if (j == 0) {
              out.print("\r\n\t\t\t\t\t");
              out.print( (String)urlPatterns.elementAt(j) );
              out.print("\r\n\t\t\t\t");
            }
            else {
              out.print("\r\n\t\t\t\t\t,");
              out.print( (String)urlPatterns.elementAt(j) );
              out.print("\r\n\t\t\t\t");
            }
          }
          out.print("\r\n\t\t\t</a></td>\r\n\t\r\n\t\t\t");
          // Checkbox values are the prefix plus the index, such as "constraint:0". When several
          // boxes are checked, the form sends several "remove" values.
          out.print("\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\">\r\n\t\t\t<input type=checkbox name=\"remove\" value=\"constraint:");
          out.print( i );
          out.print("\"></td>\r\n\t\t</tr>\r\n\t\t\t\r\n\t\t");
        }
        // Both buttons are named "action", so the submitted value ("Add JSP Property Group" or
        // "Remove") tells the handler which operation was requested.
        out.print("\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\" width=\"85%\"><input class=\"button\" type=submit name=\"action\" value=\"Add JSP Property Group\"></td>\r\n\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n\t\t</tr>\r\n\t\t\t   \t\r\n\t");
      }
      out.print("\r\n\r\n    <tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("     \r\n\r\n");
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( request.getContextPath()+webAppAdminPrefix );
      out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Acme Software Co.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
      out.print("\r\n");
    }
    catch( Throwable t ) {
      // Passes the failure to the page context, which decides how it is reported.
      pageContext.handlePageException( t );
    }
    finally {
      // The flush comes before the release because the writer belongs to the page context that
      // releasePageContext gives back to the factory.
      out.flush();
      _jspxFactory.releasePageContext( pageContext );
    }
  }
}
