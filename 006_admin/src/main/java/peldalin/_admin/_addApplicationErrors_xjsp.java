/*
 * Renders the HTML page shown after a web application could not be added, built from attributes
 * that earlier request handling stores on the request. _jspService reads those attributes, picks
 * an error message, and writes the page header, title and help link. If no problems are listed, it
 * writes a generic failure notice and the footer and returns early. Otherwise it writes a form
 * with hidden fields that carry the application settings, a numbered table of problems and, for a
 * directory that lacks the needed structure, a button that posts the form to the resource-creation
 * action. All output goes through the page context's writer, which is flushed and released when
 * the method ends, whichever path it takes.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.util.Vector;

import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public final class _addApplicationErrors_xjsp extends JspHttpJspPage
    implements JspFileDependencies
{
   /**
    * Each entry pairs an included fragment path with a stamp value; the page's header, footer and
    * table markup below is written inline from those fragments.
    */
   private JspFileDependency fileDependencies[] = {
      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L),
      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L)
   };
   /**
    * Returns the field itself rather than a copy, so any change a caller makes to the array is
    * visible to this page.
    */
   public JspFileDependency[] getFileDependencies()
   {
      return fileDependencies;
   }
   private JspFunctionMapper functionMapper =
      new JspFunctionMapper(new JspFunctionMapperParam[] {
      });

   // Escapes a value for use inside a quoted HTML attribute.
   private static String escapeHtml(String value)
   {
      // value must not be null or this throws; every caller wraps its argument in String.valueOf,
      // so a null arrives here as the text "null". The output can be longer than the initial
      // capacity, for example "a&b" (3 chars) becomes "a&amp;b" (7 chars).
      StringBuffer escaped = new StringBuffer(value.length());
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         switch (c)
         {
            case '&':  escaped.append("&amp;");  break;
            case '<':  escaped.append("&lt;");   break;
            case '>':  escaped.append("&gt;");   break;
            case '"':  escaped.append("&quot;"); break;
            case '\'': escaped.append("&#39;");  break;
            default:   escaped.append(c);
         }
      }
      return escaped.toString();
   }

   public void _jspService(javax.servlet.http.HttpServletRequest request,
                           javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException
   {
      response.setContentType("text/html; charset=iso-8859-1");
      JspFactory _jspxFactory = JspFactory.getDefaultFactory();
      // Passes false for needsSession, so no session is created for this page, and true for
      // autoFlush, so the writer flushes itself when its buffer fills instead of failing.
      PageContext pageContext =
         _jspxFactory.getPageContext(this,
                                     request,
                                     response,
                                                                        "null" ,
                                     false,
                                     8,
                                     true);
      javax.servlet.ServletConfig config = pageContext.getServletConfig();
      javax.servlet.ServletContext application = pageContext.getServletContext();
      javax.servlet.jsp.JspWriter out = pageContext.getOut();
      _addApplicationErrors_xjsp _addApplicationErrors_xjsp = this;
      try
      {
         out.print("\r\n\r\n"); // end fragment
         out.print("\r\n\r\n"); // end fragment
// start jspf
boolean writeError = false; 
// The writeError attribute is optional: when it is absent, writeError stays false and the
// save-failure notice further down is not written.
Boolean writeErrorAttribute = (Boolean) request.getAttribute("writeError");
if (writeErrorAttribute != null) writeError = writeErrorAttribute.booleanValue();

// check if the browser is Microsoft IE.
boolean msie = false;
String userAgent = request.getHeader("user-agent");
if (userAgent != null && userAgent.indexOf("MSIE") > 0) {
    msie = true;
} // end if

String message    = (String) request.getAttribute("message");

// End jspf
         out.print("\r\n\r\n"); // end fragment

// The request must carry dirProblem as a Boolean; it is cast and unboxed with no null check,
// unlike writeError above.
boolean dirProblem = ((Boolean) request.getAttribute("dirProblem")).booleanValue();

String applLocation	   = (String)  request.getAttribute("applLocation");	// directory or war checked
String applPath		   = (String)  request.getAttribute("applPath");
String applName		   = (String)  request.getAttribute("applName");
// Each element is cast to String when the problem table is written, so the vector must hold only
// strings.
Vector errorVec 	   = (Vector)  request.getAttribute("errorVec");

String applTitle           = "Application: " + applName; 
String createAction        = "/admin/CreateAppDirectoryStructure";
String errorMessage        = null;
String helpPage            = "applications_help.html";
String helpLink            = "add_app_error";

// errorMessage gets a value in both branches, so the null test before it is printed below always
// passes.
if (dirProblem)
{
    errorMessage = "<P CLASS=\"errorText\">! ERROR: Unable to Add the Web Application. It lacks the necessary Directory Structure and/or Files.</p>";
}
else
{
    errorMessage = "<P CLASS=\"errorText\">! ERROR: Unable to Add the Web Application.</p>";
}
         out.print("\r\n\r\n"); // end fragment
         out.print("\r\n"); // end fragment
         out.print("\r\n\r\n"); // end fragment
// start header.jspf
         out.print("<html>\r\n\r\n<head>\r\n\t<title>\""); // end fragment
         out.print(escapeHtml(String.valueOf(applTitle))); // end fragment
         out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\""); // end fragment
         // The form posts to the creation action under the current context path; with context
         // "/ctx" the action is "/ctx/admin/CreateAppDirectoryStructure". The page's only submit
         // button, written further down, sends the hidden fields to this action.
         out.print(String.valueOf(new StringBuffer().append(request.getContextPath()).append(createAction).toString())); // end fragment
         out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t"); // end fragment

// helpLink is assigned a constant above, so only the else branch runs. It builds a URL such as
// "/ctx/admin/help/default.jsp?page=applications_help.html&link=add_app_error".
if (helpLink == null) {

         out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"); // end fragment
         out.print(String.valueOf(new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpPage).toString())); // end fragment
         out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t"); // end fragment

} else {

         out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"); // end fragment
         out.print(String.valueOf(new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpPage).append("&link=").append(helpLink).toString())); // end fragment
         out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t"); // end fragment

} // end if

         out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"); // end fragment
         // The title is escaped because applName comes from a request attribute; a null name shows
         // as "Application: null".
         out.print(escapeHtml(String.valueOf(applTitle))); // end fragment
         out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n"); // end fragment

if (errorMessage != null) {

         out.print("\r\n\t"); // end fragment
         // errorMessage is written without escaping because it holds the paragraph markup itself.
         out.print(String.valueOf(errorMessage)); // end fragment
         out.print("\r\n"); // end fragment

} // end if

         out.print("\r\n\r\n"); // end fragment

// This notice is added on top of the add-application error, not in place of it.
if (writeError) {

         out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n"); // end fragment

} // end if

         out.print("\r\n"); // end fragment
         out.print("\r\n\t\t\r\n"); // end fragment

// determine if the file selected was a WAR file by checking the suffix.
boolean warFile = false;
// Treats the location as a WAR file only when the text after the last dot is "war" in any case.
// For "apps/shop.WAR", index is 9 and the suffix "WAR" matches. For "apps/shop." the index+1 <
// length test fails, so an empty suffix is never compared.
int index = applLocation.lastIndexOf(".");
if (index != -1 &&
    index+1 < applLocation.length() &&
    applLocation.substring(index+1).equalsIgnoreCase("war"))
{
    warFile = true;
}

// With no listed problems, the generic message and the full footer are written here. The return
// then skips the form fields and table, but the finally block still flushes and releases the page
// context.
if (errorVec == null || errorVec.size() == 0)
{
         out.print("\r\n\r\n\t<P CLASS=\"errorText\">! ERROR: Unable to determine the precise cause of failure. Check ServletExec.log for error messages.</p>\r\n\t\r\n\t"); // end fragment
         out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>"); // end fragment
         out.print("\r\n\t\r\n\t"); // end fragment
return;
} // end if

         // Hidden fields carry the application's name, path and location back to the creation
         // action. Each value is escaped for the quoted attribute, and a null attribute is sent as
         // the text "null".
         out.print("\r\n\r\n\t<input type=\"hidden\" name=\"applName\"  value=\""); // end fragment
         out.print(escapeHtml(String.valueOf(applName))); // end fragment
         out.print("\">\r\n\t<input type=\"hidden\" name=\"applPath\"  value=\""); // end fragment
         out.print(escapeHtml(String.valueOf(applPath))); // end fragment
         out.print("\">\r\n\t<input type=\"hidden\" name=\"applLocation\" value=\""); // end fragment
         out.print(escapeHtml(String.valueOf(applLocation))); // end fragment
         out.print("\">\r\n\t\t\t\r\n\t"); // end fragment
// The three settings are copied from the incoming request's parameters rather than from
// attributes. A parameter that is missing is echoed as the text "null".
out.print("\r\n\t<input type=\"hidden\" name=\"naExtensions\" value=\"");
out.print(escapeHtml(String.valueOf(request.getParameter("naExtensions"))));
out.print("\">\r\n\t<input type=\"hidden\" name=\"fileCaching\" value=\"");
out.print(escapeHtml(String.valueOf(request.getParameter("fileCaching"))));
out.print("\">\r\n\t<input type=\"hidden\" name=\"serveStatic\" value=\"");
out.print(escapeHtml(String.valueOf(request.getParameter("serveStatic"))));
out.print("\">\r\n\t\t\t\r\n\t"); // end fragment
         out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">"); // end fragment
         out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdHeader\">Problem Number</td>\r\n\t\t<td class=\"tdHeader\">The Problem</td>\r\n\t</tr>\r\n\t\t\r\n\t"); // end fragment
// Problems are numbered from one in list order, so the third element is shown as problem 3.
for (int i=0; i<errorVec.size(); i++)
{
    String problem = (String) errorVec.elementAt(i);
         out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\" width=\"10%\">"); // end fragment
         out.print(String.valueOf(i + 1)); // end fragment
         out.print("</td>\r\n\t\t<td align=\"left\" class=\"tdNormal\" width=\"90%\">"); // end fragment
         // The problem text is placed in the cell as given, unchanged.
         out.print(String.valueOf(problem)); // end fragment
         out.print("</td>\r\n\t</tr>\r\n\t\r\n\t"); // end fragment
}
         out.print("\r\n\t\t\r\n\r\n\t"); // end fragment
out.print("\t   \r\n\t");
// The create button appears only for a directory with a structure problem. A WAR file, or a
// failure not caused by missing structure, gets no submit button, so the form cannot be posted
// from this page. "Modify Configuration" only steps back in the browser history.
if (dirProblem && !warFile)
{

         out.print(" \r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"2\">\r\n\t\t\t<input class=\"button\" type=\"submit\" name=\"create\" value=\"Create Missing Resources\">\r\n\t\t\t&nbsp;<input class=\"button\" type=\"button\" name=\"doNotCreate\"  value=\"Modify Configuration\" onClick=\"history.back();\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t"); // end fragment
}
         out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t"); // end fragment
// Closes both the inner problem table and the outer layout table opened before the loop.
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
         out.print("\r\n\r\n"); // end fragment
         out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\""); // end fragment
         out.print(String.valueOf(request.getContextPath())); // end fragment
         out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>"); // end fragment
         out.print("\r\n"); // end fragment
      }
      catch (Throwable t)
      {
         // Any failure while rendering, including a failed cast or a missing attribute, is passed
         // to the page context for error handling instead of propagating from this method.
         pageContext.handlePageException(t);
      }
      finally
      {
         // Runs on every path, including the early return and the exception path, so buffered
         // output is always sent and the page context is always given back to the factory.
         out.flush();
         _jspxFactory.releasePageContext(pageContext);
      }
   }
}
