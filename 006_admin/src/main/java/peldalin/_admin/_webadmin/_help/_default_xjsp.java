/*
 * Builds the help frameset. A 220-pixel left column and a 65-pixel top row divide the window into
 * four frames, filled row by row with the logo, the top bar, the contents index and the main help
 * frame. The main frame loads helpContent.jsp and passes on the page request parameter, which
 * defaults to home_help.html, plus an optional link parameter as a URL fragment. Because both
 * values come straight from the query string, the whole main URL goes through escapeHtml before it
 * is written into the src attribute.
 */
package peldalin._admin._webadmin._help;

import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _default_xjsp extends JspHttpJspPage {

  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(
      new JspFunctionMapperParam[] {});

  // escapes a value for use inside a double-quoted HTML attribute
  private static String escapeHtml(String value) {
    // Example: a&b"c becomes a&amp;b&quot;c. A null value throws; the only caller passes a
    // concatenated string, which is never null.
    StringBuffer sb = new StringBuffer();
    // Each character is examined once; anything other than the five listed characters is copied
    // unchanged, so the output is never shorter than the input.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote is also escaped, so the result fits inside a single-quoted attribute as
        // well.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    _default_xjsp thisPage = this;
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
    // With no page parameter, the main frame opens the help home page.
    if (page == null)
    {
    	page = "home_help.html";
    }

    // For example, context /app, prefix /webadmin and page roles_help.html give
    // /app/webadmin/help/helpContent.jsp?page=roles_help.html.
    String pageUrl = request.getContextPath() + webAppAdminPrefix
                     + "/help/helpContent.jsp?page="
                     + page;

    String link = request.getParameter( "link" );
    if (link != null)
    {
    	// With link=top, the URL above ends in roles_help.html#top, and the browser scrolls the
    	// loaded page to that anchor.
    	pageUrl += "#" + link;
    }

    boolean isMsie = false;
    String userAgent = request.getHeader( "user-agent" );
    // indexOf returns -1 when MSIE is absent; because the test is greater than 0, a match at the
    // very start of the header is not counted either.
    if (userAgent != null  &&  userAgent.indexOf( "MSIE" ) > 0)
    	isMsie = true;

    int frameBorder = 0;
    if (isMsie)	// add some space between the two frames in IE
	    frameBorder = 1;

      out.print("\r\n");
      out.print("\r\n");
      out.print("<html>\r\n");
      out.print("\r\n");
      // The cols and rows values make a two-by-two grid, and the four frames below fill it left to
      // right, top row first.
      out.print("<frameset  cols=\"220,*\" rows=\"65,*\" frameborder=\"");
      out.print(String.valueOf( frameBorder ));
      out.print("\" bordercolor=\"#8B0A0A\">\r\n");
      out.print("    <frame name=\"left_top\"\tsrc=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/logo_top.html\"\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\">\r\n");
      out.print("\t<frame name=\"top\"\t\tsrc=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/top.html\"\t\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\">\r\n");
      // This is the contents index, whose base target of main makes its links replace the page
      // shown in the main frame below.
      out.print("    <frame name=\"left\"\t\tsrc=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/contents.jsp\"\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"yes\" frameborder=\"0\">\r\n");
      out.print("\t<frame name=\"main\"\t\tsrc=\"");
      // The escaped form is what reaches the attribute: for example, page=a"b is written as
      // a&quot;b, so the value cannot end the src attribute early.
      out.print(String.valueOf( escapeHtml( pageUrl ) ));
      out.print("\"\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"yes\" frameborder=\"0\">\r\n");
      out.print("</frameset>\r\n");
      out.print("\r\n");
      out.print("</html>\r\n");
    } catch (Throwable t) {
      pageContext.handlePageException(t);
    } finally {
      out.flush();
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
