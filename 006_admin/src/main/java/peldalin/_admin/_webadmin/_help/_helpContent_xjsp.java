/*
 * Renders one help document inside a white framed layout. The page request parameter names a file
 * in the help folder, and that file's output is included into the inner table after a grey spacer
 * row. isHelpPage checks the parameter first, and when it returns false the table is sent with no
 * included content. The stylesheet link and the include path are both built from the
 * webAppAdminPrefix request attribute.
 */
package peldalin._admin._webadmin._help;

import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _helpContent_xjsp extends JspHttpJspPage {

  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(
      new JspFunctionMapperParam[] {});

  // true if the page path stays within the help folder
  private static boolean isHelpPage(String page) {
    // A null page is accepted here without further checks.
    if (page == null)
      return true;
    // Backslashes become slashes first, so both separators split segments alike: a\..\b becomes
    // a/../b, which is rejected at the .. segment.
    String path = page.replace('\\', '/');
    // Lowercasing catches both %2e and %2E, so any percent-encoded dot anywhere in the value, as
    // in %2e%2e/x, is rejected.
    if (path.toLowerCase().indexOf("%2e") >= 0)
      return false;
    // StringTokenizer skips empty tokens, so a//b yields only a and b.
    StringTokenizer st = new StringTokenizer(path, "/");
    while (st.hasMoreTokens()) {
      String segment = st.nextToken();
      int semi = segment.indexOf(';');
      // Anything from the first semicolon on is dropped before the comparison, so a segment such
      // as ..;x is treated as .. and rejected.
      if (semi >= 0)
        segment = segment.substring(0, semi);
      // Only a segment that is exactly two dots fails; names such as ... or a..b pass.
      if (segment.equals(".."))
        return false;
    }
    return true;
  }

  public void _jspService(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    _helpContent_xjsp thisPage = this;
    PageContext pageContext = _jspxFactory.getPageContext(thisPage, request, response,
        "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    JspWriter out = pageContext.getOut();
    try {
      out.print("\r\n");
      out.print("\r\n");

    String webAppAdminPrefix = (String) request.getAttribute( "webAppAdminPrefix" );
    String page = request.getParameter( "page" );
    String link = request.getParameter( "link" );

    boolean isMsie = false;
    String userAgent = request.getHeader( "user-agent" );
    if (userAgent != null  &&  userAgent.indexOf( "MSIE" ) > 0)
    	isMsie = true;

    // The grey header row uses a spacer 350 pixels wide and 15 pixels high, or 1 pixel high for
    // MSIE.
    int spacerHeight = 15;
    if (isMsie)	// IE gets a 1 pixel high spacer
    	spacerHeight = 1;

      out.print("\r\n");
      out.print("\r\n");
      out.print("<html>\r\n");
      out.print("\r\n");
      out.print("<head>\r\n");
      out.print("\t<link rel=\"stylesheet\" type=\"text/css\" href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/styleIE.css\">\r\n");
      out.print("</head>\r\n");
      out.print("\r\n");
      out.print("<body bottommargin=\"0\" leftmargin=\"20\" rightmargin=\"0\" topmargin=\"0\">\r\n");
      out.print("\r\n");
      out.print("<table bgcolor=\"#FFFFFF\" border=\"8\" cellspacing=\"12\" cellpadding=\"12\" width=\"100%\">\r\n");
      out.print("<tr>\r\n");
      out.print("\t<td width=\"100%\">\r\n");
      out.print("\t\t<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"0\" cellpadding=\"12\" width=\"95%\">\r\n");
      out.print("\t\t\t<tr>\r\n");
      out.print("\t\t\t\t<td bgcolor=\"#E5E5E5\"><img src=\"images/spacer.gif\" width=\"350\" height=\"");
      out.print(String.valueOf( spacerHeight ));
      out.print("\" border=\"0\" alt=\"\"></td>\r\n");
      out.print("\t\t\t</tr>\r\n");
      out.print("\t\t\t\r\n");
      out.print("\t\t\t");
      // With prefix /webadmin and page roles_help.html, this includes
      // /webadmin/help/roles_help.html. Passing false skips flushing before the include, so the
      // included output lands in this page's buffer between the spacer row and the closing tags.
      if (isHelpPage(page))
        pageContext.include(webAppAdminPrefix + "/help/" + page, false);
      out.print("\r\n");
      out.print("\t\t\t\r\n");
      out.print("\t\t</table>\r\n");
      out.print("\t</td>\r\n");
      out.print("</tr>\r\n");
      out.print("</table>\r\n");
      out.print("\r\n");
      out.print("</body>\r\n");
      out.print("\r\n");
      out.print("</html>");
    } catch (Throwable t) {
      pageContext.handlePageException(t);
    } finally {
      out.flush();
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
