/*
 * Renders the HTML login form for the administration web application and explains a failed sign-in
 * when the page is shown again. A single _jspService call works in a fixed order. It reads the
 * user-agent to choose the input width and the bottom spacer height, then derives an error message
 * from the failed parameter and whether a session already exists. It then writes the page as a
 * sequence of prints to the page context's writer, splicing in the context path, those values and
 * the container version. Any throwable goes to the page context, and the writer is flushed and the
 * context released in every case.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _login_xjsp extends JspHttpJspPage {

 private JspFunctionMapper jsp_na_func_mapper =
   new JspFunctionMapper (new JspFunctionMapperParam[] {  });

 public void _jspService(HttpServletRequest request,
   HttpServletResponse response)
   throws ServletException, IOException {
  response.setContentType("text/html; charset=iso-8859-1");

  JspFactory _jspxFactory = JspFactory.getDefaultFactory();
  // The fifth argument false requests no session, so rendering this page never creates one. That
  // matters because the failed-login branch below relies on whether a session already exists.
  PageContext pageContext = _jspxFactory.getPageContext(this, request,
    response, "null", false, 8, true);

  pageContext.getServletConfig();
  pageContext.getServletContext();
  _login_xjsp page = this;
  JspWriter out = pageContext.getOut();
  try {
   out.print("\r\n\r\n");
   boolean bIE = false;
   String ua = request.getHeader("user-agent");
   // A missing header leaves bIE false. Because the test is indexOf > 0, the MSIE token counts
   // only when it appears after the first character of the header.
   if (ua != null && ua.indexOf("MSIE") > 0) {
    bIE = true;
   }
   
   // narrower input fields and no bottom spacer for Internet Explorer
   int inputSize = 18;
   // The defaults of 18 and 5 apply to every other client. inputSize feeds both the username and
   // password size attributes, and spacerHeight feeds the last spacer image in the form cell.
   int spacerHeight = 5;
   if (bIE) {
    inputSize = 17;
    spacerHeight = 0;
   }
   
   String errMsg = null;
   // Only the presence of the failed parameter is checked; its value is ignored.
   if (request.getParameter("failed") != null) {
    // getSession(false) looks for an existing session without creating one. If a session exists,
    // the failure is reported as bad credentials. If none came with this request, the second
    // message is chosen instead.
    if (request.getSession(false) != null) {
     errMsg = "Invalid username or password. Please try again.";
    } else {
     errMsg = "Failed to retrieve session. Either cookies are disabled or this page was accessed directly.";
    }
   }
   
   // Every stylesheet and image URL is prefixed with request.getContextPath(), so the resources
   // resolve under whatever path the application is mounted at.
   out.print("\r\n\r\n<html>\r\n<head>\r\n\t<title>ServletExec Administration Login Page</title>\r\n\t<link rel=\"stylesheet\" type=\"text/css\" href=\"");
   out.print(String.valueOf(request.getContextPath()));
   out.print(
    "/login/styleIE.css\">\r\n</head>\r\n\r\n<body bgcolor=");
   out
     .print(
      "\"#DCE0C7\" leftmargin=\"0\" topmargin=\"0\" onload=\"document.loginForm.j_username.focus()\">\r\n<div style=\"margin: 10%\" valign=\"middle\" align=\"center\">\r\n\r\n");
   // The form posts to j_security_check with the j_username and j_password field names of servlet
   // form-based login, so the container checks the credentials, not this page. The body's onload
   // script also focuses j_username, so renaming that field breaks both.
   out
     .print(
      "<form method=\"POST\" action=\"j_security_check\" name=\"loginForm\">\r\n\r\n");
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
   out
     .print(
      "/login/images/spacer.gif\" width=\"193\" height=\"40%\" border=\"0\"></td>\r\n\t</tr>\r\n\r\n");
   // The error row is written only when errMsg was set. Its cell spans all three columns of the
   // layout table.
   if (errMsg != null) {
    out.print("\r\n\r\n\t");
    out
      .print(
       "<tr>\r\n\t\t<td colspan=\"3\" height=\"10\" class=\"loginFailed\" nowrap>");
    out
      .print(
       "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    out.print(String.valueOf(errMsg));
    out.print("</td>\r\n\t</tr>\r\n\t\r\n");
   }
   out.print("\r\n\t\r\n\t");
   out
     .print(
      "<tr>\t\t\r\n\t\t<td width=\"193\" height=\"148\" align=\"left\" valign=\"bottom\"><img src=\"");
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
   out.print("<td class=\"loginNormal\" align=\"left\" valign=\"bottom\">\t\r\n");
   out.print("\t\t\t");
   out
     .print(
      "<b>Username:</b><br>\r\n\t\t\t<input type=\"text\" size=\"");
   out.print(String.valueOf(inputSize));
   out
     .print(
      "\" name=\"j_username\"><br>\r\n\t\t\t\r\n");
   out.print("\t\t\t");
   out
     .print(
      "<img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"1\" height=\"3\" border=\"0\"><br>\r\n\t\t\t\r\n");
   out.print("\t\t\t");
   out
     .print(
      "<b>Password:</b><br>\r\n\t\t\t<input type=\"password\" size=\"");
   out.print(String.valueOf(inputSize));
   out
     .print(
      "\" name=\"j_password\"><br>\r\n\t\t\t\r\n");
   out.print("\t\t\t");
   out
     .print(
      "<img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out
     .print(
      "/login/images/spacer.gif\" width=\"1\" height=\"18\" border=\"0\"><br>\r\n\t\t\t\r\n");
   out.print("\t\t\t");
   out
     .print(
      "<input class=\"loginButton\" type=\"submit\" name=\"submit\" value=\"Login\"><br>\r\n\t\t\t\r\n");
   out.print("\t\t\t");
   out
     .print(
      "<img src=\"");
   out.print(String.valueOf(request.getContextPath()));
   out.print("/login/images/spacer.gif\" width=\"1\" height=\"");
   // For MSIE clients this writes height="0", so the spacer image stays in the markup with no
   // height rather than being omitted.
   out.print(String.valueOf(spacerHeight));
   out.print("\" border=\"0\">\r\n");
   out.print("\t\t</td>\r\n\t</tr>\r\n\t\r\n\t\r\n");
   out.print("\t");
   out
     .print(
      "<tr>\t\r\n\t\t<td class=\"loginDisclaim\" valign=\"top\" colspan=\"3\">\r\n\t\t\t");
   out
     .print(
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   Version ");
   // The version text is fetched from the container on each request rather than being fixed in the
   // markup.
   out.print(String.valueOf(ServletExec.getVersion()));
   out
     .print(
      "<br>\r\n\t\t\t");
   out
     .print(
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   Copyright &copy; 1997-2004 Example Vendor Corp<br>\r\n\t\t\t");
   out
     .print(
      "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;   All rights reserved.\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t\r\n");
   out.print("\t");
   out
     .print(
      "<tr>\t\r\n\t\t<td width=\"193\" height=\"100%\"><img src=\"");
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
      "/login/images/spacer.gif\" width=\"193\" height=\"100%\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form>\r\n\r\n</div>\r\n</body>\r\n</html>\r\n");

  } catch (Throwable t) {
   // Any throwable raised while building or writing the page is handed to the page context. The
   // return still lets the finally block run.
   pageContext.handlePageException(t);
   return;
  } finally {
   // Flushing and releasing happen on both success and failure, so the page context obtained from
   // the factory is always given back.
   out.flush();
   _jspxFactory.releasePageContext(pageContext);
  }
 }
}
