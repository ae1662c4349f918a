/*
 * Builds the help window's frameset. It reads the page and link request parameters to choose what
 * the main frame shows, and the user-agent header to choose the frame border. A 2 by 2 grid holds
 * a logo frame, a top bar, the contents.jsp navigation list and the main content frame. The main
 * frame's URL always goes through helpContent.jsp, and only that URL is passed through escapeHtml
 * before it is written into the src attribute.
 */
package peldalin._admin._help;

import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _default_xjsp extends JspHttpJspPage {
    private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

    // escapes text for use inside a quoted HTML attribute value
    private static String escapeHtml(String text) {
        // Works in a single pass per character, so an ampersand produced by an entity is never
        // escaped again. For example, a"b&c becomes a&quot;b&amp;c. A null text throws
        // NullPointerException.
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&': escaped.append("&amp;"); break;
            case '<': escaped.append("&lt;"); break;
            case '>': escaped.append("&gt;"); break;
            case '"': escaped.append("&quot;"); break;
            // The single quote is escaped too, so the result can be placed inside either single-
            // or double-quoted attribute values.
            case '\'': escaped.append("&#39;"); break;
            default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType("text/html; charset=iso-8859-1");
      JspFactory _jspFactory = JspFactory.getDefaultFactory();
      PageContext pageContext = _jspFactory.getPageContext(this, request, response, "null", false, 8, true);
      ServletConfig config = pageContext.getServletConfig();
      ServletContext application = pageContext.getServletContext();
      _default_xjsp thisPage = this;
      JspWriter out = pageContext.getOut();
      try {
      out.print("\r\n"
        + "\r\n"
          );
  String page = request.getParameter("page");
    // A missing page parameter falls back to home_help.html. An empty string is kept as given.
    if (page == null)
        page = "home_help.html";
    // The parameter is appended unencoded and only HTML-escaped later. For example, page=a&b
    // yields ...?page=a&amp;b in the attribute, which the browser decodes back to a&b when it
    // requests the frame.
    String contentPage = request.getContextPath() + "/admin/help/helpContent.jsp?page=" + page;

    // if there's a link, set #link
    String linkName = request.getParameter("link");
    // The link parameter becomes a fragment, for example page=debug_help.html&link=x gives
    // ...helpContent.jsp?page=debug_help.html#x. The fragment is added after the query string, so
    // it is not sent to helpContent.jsp but scrolls the loaded page.
    if (linkName != null)
        contentPage += ("#" + linkName);

    // IE gets a frame border of 1, other browsers 0
    boolean isIE = false;
    String userAgent = request.getHeader("user-agent");
    // The test needs a match past index 0, which holds for agents such as "Mozilla/4.0
    // (compatible; MSIE 6.0)".
    if (userAgent != null && userAgent.indexOf("MSIE") > 0)
        isIE = true;

    int border = 0;
    if (isIE)
        border = 1;

      out.print(
        "\r\n"
        + "\r\n"
        + "<html>\r\n"
        + "\r\n"
        + "<frameset  cols=\"220,*\" rows=\"65,*\" frameborder=\""
          );
      out.print(String.valueOf(border));
      out.print(
        "\" bordercolor=\"#8B0A0A\">\r\n"
        + "    <frame name=\"left_top\"\tsrc=\"" + request.getContextPath() +"/admin/help/logo_top.html\"\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\">\r\n"
        + "\t<frame name=\"top\"\t\tsrc=\"" + request.getContextPath() +"/admin/help/top.html\"\t\t\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"no\" frameborder=\"0\">\r\n"
        + "    <frame name=\"left\"\t\tsrc=\"" + request.getContextPath() +"/admin/help/contents.jsp\"\t\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"yes\" frameborder=\"0\">\r\n"
        + "\t<frame name=\"main\"\t\tsrc=\""
          );
      // contentPage is escaped because it carries the page and link parameters. The other
      // attribute values are built only from the context path.
      out.print(escapeHtml(String.valueOf(contentPage)));
      out.print(
        "\"\t\t\t\t\t\t\t\t\t\t\t\tmarginwidth=\"0\" marginheight=\"0\" scrolling=\"yes\" frameborder=\"0\">\r\n"
        + "</frameset>\r\n"
        + "\r\n"
        + "</html>\r\n"
          );
      } catch (Throwable t) {
        pageContext.handlePageException(t);
      } finally {
        out.flush();
        _jspFactory.releasePageContext(pageContext);
      }
    }
}
