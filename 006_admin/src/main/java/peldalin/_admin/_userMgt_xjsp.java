/*
 * Renders the "Manage Users" admin page as one HTML form. The page has a header with a help link,
 * an optional message and a save-error notice, and a three-column table with one row per key of
 * ServletExec.Users. Each row holds a link to edit the user, a link for each of its roles, and a
 * removal checkbox, and the page ends with a footer. Every piece of output goes through one
 * JspWriter taken from a page context that _jspService creates first and releases in its finally
 * block. The form posts to the context path plus /admin/SetRole. The New User, New Role and Remove
 * buttons all use the name action, so the value sent is that of the button clicked.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityUser;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Implementing JspFileDependencies makes the included fragment list reachable through that
 * interface type.
 */
public final class _userMgt_xjsp extends JspHttpJspPage implements JspFileDependencies{
  /**
   * Lists the five fragment files written into this page: init, header, table header, table footer
   * and footer. Each is paired with a long value.
   */
  private JspFileDependency[] jsp_na_file_dependencies = {
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L),
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",1056061363000L),
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L),
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L),
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L),
                                      };
  /**
   * Returns the field itself rather than a copy, so a caller that writes into the array changes
   * what every later call sees.
   */
  public JspFileDependency[] getFileDependencies(){ return jsp_na_file_dependencies;
  }
  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[]{});
  /**
   * Builds the whole response in a single pass. Any Throwable is passed to handlePageException,
   * including a ClassCastException from the casts below or a failure from URLEncoder. The finally
   * block flushes and releases the page context whether or not rendering succeeded.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    // The charset is set before the writer is obtained, so the page matches the ISO-8859-1
    // encoding used for the name links below.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // Passing false for needsSession means no HTTP session is created for this page. Passing true
    // for autoflush lets a full buffer be flushed instead of raising an overflow error.
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _userMgt_xjsp page = this;
    JspWriter out = pageContext.getOut();
    try {
    out.print("\r\n\r\n");
    out.print("\r\n\r\n");
//  Error stuff
  boolean writeError = false;
  { Boolean tmp = (Boolean)request.getAttribute("writeError");
  // A missing attribute leaves writeError false, and a non-Boolean value throws ClassCastException
  // into the catch block.
  if(tmp != null) writeError = tmp.booleanValue(); }
//  Mac stuff
  boolean isMac = false;
  String ua = request.getHeader("user-agent");
  if ((ua != null) && (ua.indexOf("MSIE") > 0)) { isMac = true; };
//  Message stuff
  String message = (String)request.getAttribute("message");
out.print("\r\n\r\n");

//  #declaration

String pageTitle = "Manage Users";
String formAction = "/admin/SetRole";
String logoTitle = null;
// The count is taken once here. Both the empty-table notice and the Remove button test this value
// rather than the live collection.
int numUsers = ServletExec.Users.size();
String helpPage = "userMgt_help.html";
// helpLink stays null in this page, so the help link is built by the first branch, without a link
// parameter.
String helpLink = null;
out.print("\r\n\r\n");
//  #include-jspf
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	This file contains specific HTML for the header.
//
//////////////////////////////////////////////////////////////////////////////////////////////////////////////

out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
//  #expr
  String _xcl_expr3 = pageTitle;
out.print(String.valueOf(_xcl_expr3));
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
//  #expr
  String _xcl_expr4 = request.getContextPath();
out.print(String.valueOf(_xcl_expr4));
out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
//  #expr
  String _xcl_expr5 = request.getContextPath();
out.print(String.valueOf(_xcl_expr5));
out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
//  #expr
  String _xcl_expr6 = request.getContextPath() + formAction;
// For example, a context path of /ctx gives /ctx/admin/SetRole, and all three submit buttons post
// there.
out.print(String.valueOf(_xcl_expr6));
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
//  #expr
  String _xcl_expr7 = request.getContextPath();
out.print(String.valueOf(_xcl_expr7));
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
//  #expr
  String _xcl_expr8 = request.getContextPath();
out.print(String.valueOf(_xcl_expr8));
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
//  #expr
  String _xcl_expr9 = request.getContextPath();
out.print(String.valueOf(_xcl_expr9));
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
if (helpLink == null){
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
//  #expr
  String _xcl_expr10 = request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage;
// With a context path of /ctx this gives /ctx/admin/help/default.jsp?page=userMgt_help.html, which
// is passed to openHelpWindow in the href.
out.print(String.valueOf(_xcl_expr10));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
}else{
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
//  #expr
  String _xcl_expr11 = request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink;
// Reached only when helpLink is non-null; it appends &link= and that value after the page
// parameter.
out.print(String.valueOf(_xcl_expr11));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
}
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
//  #expr
  String _xcl_expr12 = request.getContextPath();
out.print(String.valueOf(_xcl_expr12));
out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
//  #expr
  String _xcl_expr13 = request.getContextPath();
out.print(String.valueOf(_xcl_expr13));
out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
//  #expr
  String _xcl_expr14 = request.getContextPath();
out.print(String.valueOf(_xcl_expr14));
out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
//  #expr
  String _xcl_expr15 = request.getContextPath();
out.print(String.valueOf(_xcl_expr15));
out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
//  #expr
  String _xcl_expr16 = pageTitle;
out.print(String.valueOf(_xcl_expr16));
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

// The notice area is written only when the message attribute is present.
if (message != null){
out.print("\r\n\t");
out.print(String.valueOf(message));
out.print("\r\n");

}
out.print("\r\n\r\n");

// The save-failure notice appears only when the writeError attribute is a Boolean true.
if (writeError){
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

}
out.print("\r\n");

out.print("\r\n\r\n\t");
//  #include-html='/admin/tableHeader.jspf'

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//	This file contains the header for CSS table formatting.
//  The footer for this table is in tableFooter.jspf
//
//////////////////////////////////////////////////////////////////////////////////////////////////
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\t");
out.print("\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\" width=\"22.5%\">Users</td>\r\n\t\t<td align=\"center\" class=\"tdheader\" width=\"22.5%\">Roles</td>\r\n\t\t<td align=\"center\" class=\"tdheader\" width=\"10%\">Remove</td>\r\n\t</tr>\t\t\r\n\r\n");

   // With no users, one row spanning all three columns replaces the user rows, and the Remove
   // button further down is left out for the same count.
   if (numUsers == 0){
out.print("\r\n\r\n\t<tr><td class=\"tdNormal\" colspan=\"3\"><span class=\"alertText\">* There are currently no users defined.</span></td></tr>\r\n\t\r\n");

   	}else{
   		// Loops over a Vector of the keys of Users built by HashKeysToVector rather than over
   		// Users itself, so the row order comes from that helper.
   		Enumeration userTmp  = AdminServlet.HashKeysToVector(ServletExec.Users).elements();
            
            while(userTmp.hasMoreElements()){
				Object user = null;
				user = userTmp.nextElement();
out.print("\r\n\t\t\r\n\t<tr>\r\n\t\t");


// A key that is not a String throws ClassCastException here, which ends rendering through the
// catch block.
user = (String)user;
String onclick = null;
int userLink = 1;

out.print("\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\">\r\n\t\t\t<a href=\"");
//  #expr
  String _xcl_expr18 = request.getContextPath();
out.print(String.valueOf(_xcl_expr18));
out.print("/admin/SetRole?action=EditUser&Name=");
// The name is URL-encoded in ISO-8859-1 for the query string and then passed through encodeHTML
// for the attribute. For example, "a b&c" becomes a+b%26c before encodeHTML.
out.print(AdminServlet.encodeHTML(URLEncoder.encode(String.valueOf(user), "ISO-8859-1")));
out.print("\">");
// The visible link text is only HTML-encoded, so it shows the name as stored.
out.print(AdminServlet.encodeHTML(String.valueOf(user)));
out.print("</a>\r\n\t\t</td>\r\n\r\n\t\t");
out.print("\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\">\r\n\t\t\t");
// Each user is looked up again by its key, and its roles are the keys of the Hashtable from
// getRoles. The order of those keys is not specified by java.util.Hashtable.
Hashtable roles = ((SecurityUser)ServletExec.Users.get(user)).getRoles();
// An empty role table prints --none-- in the Roles cell instead of links.
if (!roles.isEmpty()){
	Enumeration allRoles = roles.keys();
	boolean addBreak = true;
	while(allRoles.hasMoreElements()){
		String tmp = (String)allRoles.nextElement();
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t<a href=\"");
//  #expr
  String _xcl_expr19 = request.getContextPath();
out.print(String.valueOf(_xcl_expr19));
out.print("/admin/SetRole?action=EditRole&Name=");
// Uses the same two encoding steps as the user link, but with action=EditRole.
out.print(AdminServlet.encodeHTML(URLEncoder.encode(String.valueOf(tmp), "ISO-8859-1")));
out.print("\">");
out.print(AdminServlet.encodeHTML(String.valueOf(tmp)));
out.print("</a>&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t");
addBreak = false;
	}
}else{
out.print("\r\n\t\t\t\r\n\t\t\t\t--none--\r\n\t\t\t\r\n\t\t\t");
}
out.print("\t\t\t\t\r\n\t\t</td>\r\n\t\t\t\t\r\n\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\"> <input type=checkbox name=\"kill\" value=\"");
// Each checked box sends another kill parameter carrying the HTML-encoded user name. A Remove
// click therefore submits one kill value per selected user.
out.print(AdminServlet.encodeHTML(String.valueOf(user)));
out.print("\"></td>\r\n\t</tr>\r\n\t\r\n\t");
}
out.print("\r\n\r\n");
}
out.print("\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\"><INPUT class=\"button\" TYPE=submit name=action value=\"New User\"></td>\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\"><INPUT class=\"button\" TYPE=submit name=action value=\"New Role\"></td>\r\n\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\">\r\n\t\t\t");

			// The Remove button and the hidden Type=User field are written only when users exist.
			if (numUsers > 0){
out.print("\r\n\t\t\t\r\n\t\t\t\t<INPUT class=\"button\" TYPE=submit name=action value=\"Remove\">\r\n\t\t\t\t<INPUT TYPE=hidden name=Type value=\"User\">\r\n\t\t\t");
}else{
out.print("\r\n\t\t\r\n\t\t\t\t&nbsp;\r\n\t\t\t");
}
out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t\r\n\t");

out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
//  #include-html='/admin/tableFooter.jspf'
out.print("\r\n\r\n");
//  #include-jspf
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
//
//	This file contains specific HTML for the footer.
//
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
//  #expr
  String _xcl_expr22 = request.getContextPath();
out.print(String.valueOf(_xcl_expr22));
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
//  #expr
  String _xcl_expr23 = request.getContextPath();
out.print(String.valueOf(_xcl_expr23));
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor, Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n\t\t");
    }catch(Throwable t){
      // A failure can occur after part of the page has already been written; handlePageException
      // receives it either way.
      pageContext.handlePageException(t);
    }finally{
      out.flush();
      // Releasing returns the page context to the factory, so it comes after the last flush
      // through out.
      factory.releasePageContext(pageContext);
    }
  }
}
