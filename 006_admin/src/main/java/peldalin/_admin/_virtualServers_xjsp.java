/*
 * Renders the admin page that lists virtual servers as an HTML form, which posts back to the
 * SetServers path under the web application's context. _jspService gets a page context and its
 * writer, then reads the writeError and message request attributes left by whoever forwarded here.
 * It then writes the head, banner, server table and footer in one pass. Server names come from the
 * keys of the shared static serverHosts table, which the page only reads. Whatever happens, the
 * finally block flushes the writer and releases the page context.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _virtualServers_xjsp extends JspHttpJspPage implements JspFileDependencies {
  /**
   * Pairs each included fragment with a long value; getFileDependencies returns this array as the
   * JspFileDependencies interface requires.
   */
  private JspFileDependency[] fileDependencies = { 
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",1056061363000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L)
  };
    public JspFileDependency[] getFileDependencies() { return fileDependencies; }

  private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

  /**
   * Builds the whole response in order into one JspWriter. Any Throwable raised while reading
   * attributes or writing goes to handlePageException instead of escaping the method.
   */
  public void _jspService(HttpServletRequest   request,  HttpServletResponse   response)throws ServletException, IOException {
    // The content type and charset are set before the page context and writer exist, so the
    // ISO-8859-1 encoding applies to everything printed later.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory defaultFactory = JspFactory.getDefaultFactory();
    PageContext   pageContext = defaultFactory.getPageContext(this, request, response, "null", false, 8, true);
    ServletConfig config      = pageContext.getServletConfig();
    ServletContext    application = pageContext.getServletContext();          
    _virtualServers_xjsp  page        = this;                                 

    JspWriter out = pageContext.getOut();
    try {

      out.print("\r\n\r\n");

/*******************
INIT CODE
*******************/

/**************************************
HTML HEADER INCLUDES
Sets up head section.
Opens body and sets up MAIN table.
**************************************/

out.print("\r\n\r\n");

/******************
TABLE HEADER
Table setup stuff.
******************/
// writeError is false by default (no errors)
boolean writeError = false;
// The attribute must be a Boolean if present, since a value of another type fails the cast and
// lands in the catch block. When it is absent, writeError keeps its false default.
Boolean errorCode = (Boolean)request.getAttribute("writeError");
if (errorCode != null)
{
	writeError = errorCode.booleanValue();
}

// flag Internet Explorer browsers
int IE_flag = 0;
String browserType = request.getHeader("user-agent");
if (browserType != null && browserType.indexOf("MSIE") > 0)
{ IE_flag = 1; }

// get the message
String message = null;
Object messageObj = (Object)request.getAttribute("message");	
if (messageObj != null)
{
	// Any non-null message attribute must be a String, or the cast throws and the error goes to
	// handlePageException.
	message = (String)messageObj;
}

out.print("\r\n\r\n");

String contentType ="Manage Virtual Servers";

String action = "/admin/SetServers";

/**************************
SETUP NESTING TABLE
Variables used.
**************************/
Enumeration keys = ServletExec.serverHosts.keys();
String helpPage = "virtualServers_help.html";
String helpLink = null;

out.print("\r\n\r\n");
// The title text is wrapped in literal double-quote characters, so the browser title shows the
// name inside quotes.
out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
out.print(String.valueOf(contentType));
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
// The form target is the context path followed by the action, so a context of "/ctx" posts to
// "/ctx/admin/SetServers".
out.print(String.valueOf(request.getContextPath()+action));
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
// helpLink is set to null just above, so this branch builds the plain help URL, e.g.
// "/ctx/admin/help/default.jsp?page=virtualServers_help.html" under a "/ctx" context.
if (helpLink==null) {
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(String.valueOf(request.getContextPath()+"/admin/help/default.jsp?page="+helpPage));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
} else {
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(String.valueOf(request.getContextPath()+"/admin/help/default.jsp?page="+helpPage+"&link="+helpLink));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
}
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath() ));
out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(String.valueOf(contentType));
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message is written as-is with no escaping, so any markup it carries reaches the page
// unchanged.
if (message!=null) {
out.print("\r\n\t");
out.print(String.valueOf(message));
out.print("\r\n");
}
out.print("\r\n\r\n");
// The save-failure banner appears only when the forwarding code set writeError to Boolean.TRUE.
if(writeError)
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
out.print("\r\n");
out.print("\r\n\r\n\t");

/********************
TABLE BODY
Main table content.
********************/
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdheader\" align=\"center\">Virtual Server Name</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Remove</td>\r\n\t</tr>\t\r\n\t\t\r\n");
out.print("\r\n");
 
	// display rows
	if (keys == null) {
		// This branch shows only an Add Server button, with no Remove Server button, because there
		// are no rows to select for removal.
		out.print("\r\n\r\n\t<tr>\r\n\t\t<td colspan=\"4\" class=\"alertText\">* There are currently no virtual servers defined. <p class=\"content\">Click <b>Add Server</b> to add a new virtual server.</p></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add Server\"></td>\r\n\t</tr>\r\n\t\r\n");
	} else {
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			// Keys equal to "internal" in any letter case are skipped completely, so that host
			// never gets a row, an edit link or a remove box.
			if (!key.equalsIgnoreCase("internal")) {
out.print("\r\n\t\t\r\n\t\t\t");
// Each listed server name links to the SetServers edit action, with the raw key passed as
// serverName.
out.print("\r\n\t\t\t<tr>\r\n\t\t\t\t<td align=\"center\" width=\"55%\" class=\"tdNormal\">\r\n\t\t\t\t\t<a href=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/SetServers?action=editServer&serverName=");
out.print(String.valueOf(key));
out.print("\">");
out.print(String.valueOf(key));
out.print("</a>\r\n\t\t\t\t</td>\r\n\r\n\t\t\t");

				// The "default" server, matched in any case, still gets its edit link but gets an
				// empty cell instead of a checkbox, so the form can never submit it for removal.
				if (!key.equalsIgnoreCase("default")) {
out.print("\r\n\t\t\t\r\n\t\t\t\t");
// Every checked box adds one "remove" parameter whose value is the key. Several checked servers
// therefore arrive as repeated values of the same parameter name.
out.print(" \r\n\t\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\"");
out.print(String.valueOf(key));
out.print("\"></td>\r\n\t\t\r\n\t\t\t");

				}
				else {
out.print("\r\n\t\t\t\r\n\t\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t\t\r\n\t\t\t");

				}
out.print("\r\n\t\t\t\r\n\t\t\t</tr>\r\n\t\t\t\r\n\t\t");

			}
out.print("\r\n\t");

		}
// Both submit buttons share the name "action", so the posted action value is whichever caption was
// clicked, "Add Server" or "Remove Server".
out.print("\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"55%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add Server\"></td>\r\n\t\t<td align=\"center\" width=\"25%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove Server\"></td>\r\n\t</tr>\r\n\r\n");

	}
out.print("\r\n\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

/**************************************************************
FOOTER
Anything after Table Init will go at the top here (overflow).
Footer and ending tags set up here.
**************************************************************/
out.print("\r\n\r\n");

/************************
HTML FOOTER INCLUDES
Closes MAIN table, body, html.
************************/
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(String.valueOf( request.getContextPath() ));
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n");

    } catch(Throwable e) {
      // handlePageException is given the Throwable here and decides how the error is reported to
      // the client.
      pageContext.handlePageException(e);
    } finally {
      // The flush must come before the release because the writer belongs to the page context, and
      // releasing the context first would leave buffered output unsent.
      out.flush();
      defaultFactory.releasePageContext(pageContext);
    }
  }
}
