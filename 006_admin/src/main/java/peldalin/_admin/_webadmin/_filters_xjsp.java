/*
 * Renders the HTML page for managing a web application's filters: it reads the application info, a
 * message, an error flag and a URL prefix from request attributes. It then writes a header, a
 * table of filter names and a footer to the page writer. The form posts to the SetFilters path
 * under that prefix. Each filter row carries an edit link and a remove checkbox, and the Add
 * Filter and Remove buttons both submit under the name "action". getFileDependencies exposes the
 * array of included fragment paths, each paired with a long value.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/*
    Created by ServletExec
*/

public final class _filters_xjsp extends JspHttpJspPage implements JspFileDependencies
{
    /**
     * One entry per fragment whose markup is written inline in _jspService, in the same order:
     * init, header, table header, table footer, footer.
     */
    private JspFileDependency[] fileDependencies = new JspFileDependency[] {
        new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L ),
        new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L ),
        new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L ),
        new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L ),
        new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L )
    };

    /**
     * Returns the field itself rather than a copy, so any change a caller makes to the array is
     * seen by later calls.
     */
    public JspFileDependency[] getFileDependencies()
    {
        return fileDependencies;
    }


    private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
    });




    /**
     * Sets the content type, obtains a page context and its writer, then writes the whole page
     * inside one try block. Any Throwable goes to handlePageException, and the finally block
     * flushes and releases the context on both paths.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // Set before the writer is obtained, because under the Servlet API a charset given after
        // getWriter has no effect on the writer's encoding.
        response.setContentType("text/html; charset=iso-8859-1");

        JspFactory factory = JspFactory.getDefaultFactory();

        // Asks for no session, so rendering this page does not create one, and asks for autoflush.
        // The context must be handed back through releasePageContext, which the finally block
        // does.
        PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        _filters_xjsp page = this;
        JspWriter out = pageContext.getOut();

        try
        {
            out.print("\r\n\r\n");


//
// init.jspf, if OK, continue
//


//
// set all variable declarations
//
com.seldabex.servletexec.ApplicationInfo applInfo;
boolean writeError = false;
boolean isMSIE = false;
String message, webAppAdminPrefix;

//
// create local variable for shorter references
//
out.print("\r\n\r\n");
// The cast and later uses assume the attribute is present; if it is absent, the read of
// orderedFilterNames below throws a NullPointerException, which the catch block passes to
// handlePageException.
applInfo = (com.seldabex.servletexec.ApplicationInfo) request.getAttribute("applInfo");

// errors during save
if (((Boolean) request.getAttribute("writeError")) != null) {
  // Only a present attribute changes the flag; when it is missing, writeError keeps its default of
  // false and no error banner is written.
  writeError = ((Boolean) request.getAttribute("writeError")).booleanValue();
}

// check for MSIE browser type
String agent = request.getHeader("user-agent");
// The test needs "MSIE" after index 0: "Mozilla/4.0 (compatible; MSIE 6.0)" sets the flag, but a
// header that starts with "MSIE" leaves it false.
if (agent != null && agent.indexOf("MSIE") > 0) {
  isMSIE = true;
}

// message set for user, show it
message = (String) request.getAttribute("message");

// set the prefix for all JSP pages
webAppAdminPrefix = (String) request.getAttribute("webAppAdminPrefix");

out.print("\r\n\r\n");

String TITLE_SUFFIX = ": Manage Filters";
// With a prefix of "/admin" this gives "/admin/SetFilters", and the context path is prepended
// again wherever it is used, both in the form action and in each edit link.
String servletName = webAppAdminPrefix + "/SetFilters";
Vector filterNames = applInfo.orderedFilterNames;
String helpPage = "filters_help.html";
// Because this stays null, the header always takes the first help branch below, which links to the
// help page without a link parameter.
String helpParam = null;


//
// header.jspf, if OK, continue
//
out.print("\r\n\r\n"); out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");  out.print(String.valueOf((applInfo.getName() + TITLE_SUFFIX))); out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\""); out.print(String.valueOf(request.getContextPath() + servletName)); out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t"); if ( helpParam == null ) {
// Builds, for example, "<context>/admin/help/default.jsp?page=filters_help.html" and passes it to
// openHelpWindow with an empty second argument.
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage )); out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"); } else { 
// Reached only when helpParam is set, in which case "&link=" plus its value is appended to the
// same help URL.
out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpParam )); out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"); } 
out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"); out.print(String.valueOf(applInfo.getName() + TITLE_SUFFIX) ); out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");  if ( message != null ) {  
// The message attribute is written as given, with no escaping, directly below the title bar.
out.print("\r\n\t"); out.print(String.valueOf( message )); out.print("\r\n");   } 
out.print("\r\n\t\t\r\n");  if ( writeError ) { 
// Written only when the writeError attribute held Boolean true.
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n"); } 
out.print("\t\t\r\n\t\r\n");
out.print("\r\n\r\n\t");


//
// tableHeader.jspf, if OK, continue
//
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
// An empty list yields a single notice row and only the Add Filter button, so no Remove button
// appears when there is nothing to remove.
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\t\t\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdheader\">Filter Name</td>\r\n\t\t<td align=\"center\" class=\"tdheader\">Remove</td>\r\n\t</tr>\r\n   \r\n");out.print("\r\n"); if (filterNames.size() == 0) { 
out.print("  \r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdnormal\" colspan=\"2\"><span class=\"alertText\">* There are currently no filters defined. </span><p class=\"content\"> Click <b>Add Filter</b> to add a new filter.</p></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"2\"><p><input class=\"button\" type=submit name=\"action\" value=\"Add Filter\"></p></td>\r\n\t</tr>\r\n\t \r\n"); } else { 

      String filt;
      // Iterates in the Vector's own order, so rows appear in the order the application info holds
      // them.
      for (int i = 0; i < filterNames.size(); i++) { 
         // Each element must be a String; any other type throws ClassCastException and ends
         // rendering through handlePageException.
         filt = (String) filterNames.elementAt(i);
// All checkboxes share the name "remove", so a POST carries one remove value per checked filter.
// The edit link passes the name unencoded in the query string, e.g.
// "?action=edit&filterName=gzip".
out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"70%\" class=\"tdNormal\"><a href=\""); out.print(String.valueOf(request.getContextPath() + servletName + "?action=edit&filterName=" + filt)); out.print("\">"); out.print(String.valueOf(filt)); out.print("</a></td>\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\""); out.print(String.valueOf(filt)); out.print("\"></td>\r\n\t</tr>\r\n\t\t\r\n\t"); } 
// Both buttons use the name "action", so the submitted value, "Add Filter" or "Remove", tells the
// receiving servlet which one was pressed.
out.print("\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\" width=\"85%\"><input class=\"button\" type=submit name=\"action\" value=\"Add Filter\"></td>\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n\t</tr>\r\n\t\t\t\r\n"); } 
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t \r\n\t"); 

//
// tableFooter.jspf, if OK, continue
//

out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

out.print("\r\n\r\n");


//
// footer.jspf, if OK, continue
//
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\""); out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix)); out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>"); 

out.print("\r\n");
        }
        catch (Throwable t)
        {
            // Returning here still runs the finally block, so the writer is flushed and the
            // context released after the error is handled.
            pageContext.handlePageException(t);
            return;
        }
        finally
        {
            // Flushing comes before release because the writer belongs to the page context that
            // releasePageContext gives back to the factory.
            out.flush();
            factory.releasePageContext(pageContext);
        }
    }
}
