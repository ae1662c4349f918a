/*
 * Wraps one help topic in the standard help layout. The page request parameter names a file under
 * /admin/help/, which is included into the middle of an outer bordered table. Before any layout is
 * written, isWithinHelpFolder rejects page names that contain a ".." path segment, and the request
 * is answered with 404. The user-agent header only chooses the height of a spacer row, and the
 * link parameter is read but not used by the shown code.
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

public final class _helpContent_xjsp extends JspHttpJspPage {
    private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

    // true if the page name stays within the /admin/help/ folder
    private static boolean isWithinHelpFolder(String page) {
        // A null page passes, because the include below then just uses the string "null" in its
        // path.
        if (page == null)
            return true;
        String decoded;
        try {
            // A name that URLDecoder cannot decode, such as one ending in a bare %, is rejected
            // rather than checked.
            decoded = java.net.URLDecoder.decode(page, "UTF-8");
        } catch (Exception e) {
            return false;
        }
        // Both the raw and the once-decoded forms are scanned. So "..%2Fx" is caught through its
        // decoded form "../x", and a name with no escapes is checked twice to the same result.
        String[] names = { page, decoded };
        for (int n = 0; n < names.length; n++) {
            // Backslashes are mapped to slashes first, so "a\..\b" splits into "a", "..", "b" just
            // as "a/../b" does.
            String[] segments = names[n].replace('\\', '/').split("/");
            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                // Everything from the first semicolon on is dropped before the comparison. So
                // "..;x" counts as "..", and so does a segment padded with spaces, since it is
                // trimmed.
                int semi = segment.indexOf(';');
                if (semi >= 0)
                    segment = segment.substring(0, semi);
                if (segment.trim().equals(".."))
                    return false;
            }
        }
        return true;
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType("text/html; charset=iso-8859-1");
      JspFactory _jspFactory = JspFactory.getDefaultFactory();
      PageContext pageContext = _jspFactory.getPageContext(this, request, response, "null", false, 8, true);
      ServletConfig config = pageContext.getServletConfig();
      ServletContext application = pageContext.getServletContext();
      _helpContent_xjsp thisPage = this;
      JspWriter out = pageContext.getOut();
      try {
      out.print("\r\n"
        + "\r\n"
          );
  String page = request.getParameter("page");
  String linkName = request.getParameter("link");
  if (!isWithinHelpFolder(page)) {
      // Returning inside the try still runs the finally block, so the writer is flushed and the
      // page context released even on this path.
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
  }

    // spacer height is 1 for IE, 15 for other browsers
    boolean isIE = false;
    String userAgent = request.getHeader("user-agent");
    if (userAgent != null && userAgent.indexOf("MSIE") > 0)
        isIE = true;

    // The height is used for the first spacer row in the inner table: 1 pixel for agents whose
    // header contains MSIE past index 0, and 15 for all others.
    int lineHeight = 15;
    if (isIE)
        lineHeight = 1;
      out.print(
        "\r\n"
        + "\r\n"
        + "<html>\r\n"
        + "\r\n"
        + "<head>\r\n"
        + "\t<link rel=\"stylesheet\" type=\"text/css\" href=\"" + request.getContextPath() +"/admin/help/styleIE.css\">\r\n"
        + "</head>\r\n"
        + "\r\n"
        + "<body bottommargin=\"0\" leftmargin=\"20\" rightmargin=\"0\" topmargin=\"0\">\r\n"
        + "\r\n"
        + "<table bgcolor=\"#FFFFFF\" border=\"8\" cellspacing=\"12\" cellpadding=\"12\" width=\"100%\">\r\n"
        + "<tr>\r\n"
        + "\t<td width=\"100%\">\r\n"
        + "\t\t<table bgcolor=\"#FFFFFF\" border=\"0\" cellspacing=\"0\" cellpadding=\"12\" width=\"95%\">\r\n"
        + "\t\t\t<tr>\r\n"
        + "\t\t\t\t<td bgcolor=\"#E5E5E5\"><img src=\"images/spacer.gif\" width=\"350\" height=\""
          );
      out.print(String.valueOf(lineHeight));
      out.print(
        "\" border=\"0\" alt=\"\"></td>\r\n"
        + "\t\t\t</tr>\r\n"
        + "\t\t\t\r\n"
        + "\t\t\t"
          );
  // The checked page name is appended to /admin/help/, so page=license_help.html includes
  // /admin/help/license_help.html. Passing false means the current output is not flushed before
  // the included resource writes into the same table.
  pageContext.include("/admin/help/" + page, false);
      out.print(
        "\r\n"
        + "\t\t\t\r\n"
        + "\t\t</table>\r\n"
        + "\t</td>\r\n"
        + "</tr>\r\n"
        + "</table>\r\n"
        + "\r\n"
        + "</body>\r\n"
        + "\r\n"
        + "</html>"
          );
      } catch (Throwable t) {
        pageContext.handlePageException(t);
      } finally {
        out.flush();
        _jspFactory.releasePageContext(pageContext);
      }
    }
}
