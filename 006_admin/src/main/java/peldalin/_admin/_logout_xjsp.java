/*
 * Ends the caller's session and shows a logout page whose message depends on the application's
 * configured authentication method. _jspService first invalidates the session. It then reads
 * authMethod from the application info and reduces it to one of three cases, and finally prints a
 * fixed table layout with the matching message, the container version and the footer rows. Errors
 * go to the page context, and the writer is flushed and the context released afterwards.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplServletContext;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _logout_xjsp extends JspHttpJspPage {

 private JspFunctionMapper jsp_na_func_mapper =
   new JspFunctionMapper (new JspFunctionMapperParam[] {  });

 public void _jspService(HttpServletRequest request,
   HttpServletResponse response)
   throws ServletException, IOException {
  response.setContentType("text/html; charset=iso-8859-1");

  JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  // Unlike the login page, this context is requested with a session (fifth argument true). As a
  // result, getSession below returns a session even when the client sent none, and invalidate
  // always has one to end.
  PageContext pageContext = _jspxFactory.getPageContext(this, request,
    response, "null", true, 8, true);

  pageContext.getServletConfig();
  ServletContext application = pageContext.getServletContext();
  _logout_xjsp page = this;
  JspWriter out = pageContext.getOut();
  HttpSession session = pageContext.getSession();
  try {
   // The session is invalidated before anything is written, so it is gone whichever message
   // follows. If this call throws, nothing below runs and the throwable goes to
   // handlePageException.
   session.invalidate();

   // The servlet context is cast to the container's ApplServletContext to reach the application
   // info that holds the configured login method.
   String authMethod = ((ApplServletContext) application).getApplicationInfo().authMethod;
   boolean noAuth = false;
   boolean browserCloseOnly = false;
   // Three outcomes follow. Null or NONE means the application is unprotected. With BASIC or
   // CLIENT-CERT the browser resends its credentials or certificate on each request, so ending the
   // session cannot log the user out. Any other value, for example FORM, falls through to the
   // successful-logout message.
   if (authMethod == null || authMethod.equals("NONE")) {
    noAuth = true;
   } else if (authMethod.equals("BASIC") || authMethod.equals("CLIENT-CERT")) {
    browserCloseOnly = true;
   }
   
   out.print("\r\n\r\n<html>\r\n<head>\r\n\t<title>ServletExec Administration Logout Page</title>\r\n\t<link rel=\"stylesheet\" type=\"text/css\" href=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/styleIE.css\">\r\n</head>\r\n\r\n<body bgcolor=");
   out
     .print(
      "\"#DCE0C7\" leftmargin=\"0\" topmargin=\"0\">\r\n<div style=\"margin: 10%\" valign=\"middle\" align=\"center\">\r\n\r\n");
   out
     .print(
      "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" align=\"center\">\r\n\t<tr>\t\t\r\n\t\t");
   out
     .print(
      "<td width=\"193\" height=\"40%\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"193\" height=\"40%\" border=\"0\"></td>\r\n\t\t\r\n\t\t");
   out
     .print(
      "<td width=\"10\" height=\"40%\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"10\" height=\"40%\" border=\"0\"></td>\r\n\t\t\r\n\t\t");
   out
     .print(
      "<td height=\"40%\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   // This third-column spacer is 250 pixels wide, whereas the login page uses 193; the bottom row
   // repeats the same width.
   out
     .print(
      "/login/images/spacer.gif\" width=\"250\" height=\"40%\" border=\"0\"></td>\r\n\t</tr>\r\n\t\r\n");
   out.print("\t<tr>\t\t\t\r\n\t\t");
   out
     .print(
      "<td width=\"193\" height=\"148\" align=\"left\" valign=\"bottom\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/loginLogo.jpg\" width=\"193\" height=\"148\" border=\"0\" alt=\"\"></td>\r\n\t\t\r\n\t\t");
   out
     .print(
      "<td width=\"10\" height=\"148\" align=\"left\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"10\" height=\"148\" border=\"0\"></td>\r\n\t\t\r\n\t\t");
   // nowrap keeps each message on exactly the two lines split by its explicit br.
   out
     .print(
      "<td class=\"loginNormal\" align=\"left\" valign=\"middle\" nowrap>\r\n");
   out.print("\t\t\t");
   // Only one of the three messages is written, and noAuth is tested first.
   if (noAuth) {
    out
      .print(
       "\t\r\n\t\t\t\t\t\r\n\t\t\t\tThe ServletExec Administration web application<br>\r\n\t\t\t\tis not protected so you cannot logout.\r\n\t\t\t\r\n\t\t\t");
   } else if (browserCloseOnly) {
    out
      .print(
       "\t\r\n\t\t\t\t\t\r\n\t\t\t\tTo logout from the ServletExec Administration<br>\r\n\t\t\t\tweb application, you must close the browser.\r\n\t\t\t\r\n\t\t\t");
   } else {
    out
      .print(
       "\r\n\t\t\t\t\r\n\t\t\t\tYou have successfully logged out from the<br>\r\n\t\t\t\tServletExec Administration web application.\r\n\r\n\t\t\t");
   }
   out.print("\t\t\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n");
   out.print("\t<tr>\t\t\r\n\t\t");
   out
     .print(
      "<td class=\"loginDisclaim\" valign=\"top\" colspan=\"3\">\r\n\t\t\t");
   out
     .print(
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   Version ");
   // The version shown comes from the container on each request.
   out.print(String.valueOf(ServletExec.getVersion()));
   out
     .print(
      "<br>\r\n\t\t\t");
   out
     .print(
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   Copyright &copy; 1997-2004 Example Vendor Corp<br>\r\n\t\t\t");
   out
     .print(
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   All rights reserved.\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n");
   out.print("\t<tr>\t\t\r\n\t\t");
   out
     .print(
      "<td width=\"193\" height=\"100%\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"193\" height=\"100%\" border=\"0\"></td>\r\n\t\t\r\n\t\t");
   out
     .print(
      "<td width=\"10\" height=\"100%\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"10\" height=\"100%\" border=\"0\"></td>\r\n\t\t\r\n\t\t");
   out
     .print(
      "<td height=\"100%\"><img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"250\" height=\"100%\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n</div>\r\n</body>\r\n</html>\r\n");

  } catch (Throwable t) {
   // A failure at any point, including the invalidate call, is passed to the page context, and the
   // finally block still runs after the return.
   pageContext.handlePageException(t);
   return;
  } finally {
   // The flush and release run on success and failure alike, returning the page context to the
   // factory.
   out.flush();
   _jspxFactory.releasePageContext(pageContext);
  }
 }
}
