/*
 * Renders the body of the log viewer as HTML: a table headed by a summary of how many entries from
 * which log are shown, one monospace row per log line, and the shared footer. It reads three
 * request attributes set by the handler that forwards here: "args", "lines" and
 * "webAppAdminPrefix". getFileDependencies reports the fragments the output is assembled from.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplAdminServlet;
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

public final class _viewLogEntries_xjsp extends JspHttpJspPage implements JspFileDependencies {
  private JspFileDependency[] jsp_na_file_dependencies = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L),
  };
  public JspFileDependency[] getFileDependencies() { return jsp_na_file_dependencies; }
  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[] { });
  
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // No session is requested, and autoflush lets long log listings stream out past the buffer.
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _viewLogEntries_xjsp page = this;
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    try {
      out.print("\r\n\r\n");
      out.print("\r\n\r\n");

		// Needs at least two elements, args[0] the entry count and args[1] the log name; a shorter
		// array throws, and the catch below handles it.
		Object[] args = (Object[]) request.getAttribute("args");
		// Must be non-null and hold Strings; an empty Vector leaves only the summary row.
		Vector lines = (Vector) request.getAttribute("lines");

		String prefix = (String) request.getAttribute("webAppAdminPrefix");

      out.print("\r\n\r\n    ");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      out.print("     \r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdHeader\">");
      // With args {"50", "app.log"} this prints Displaying the last 50 entries of app.log.
      out.print( String.valueOf("Displaying the last " + args[0] + " entries of " + args[1]) );
      out.print(".</td>\r\n\t</tr>\r\n\t\t\t\t\r\n\t");
 for ( int i = 0; i < lines.size(); i++ ) { 
      out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td bgcolor=#E5E5E5 style=\"font-size:9pt; font-family:MONOSPACE\">");
      // Each line goes through encodeHTML before output, and the cast fails for any element that
      // is not a String.
      out.print( String.valueOf(com.seldabex.servletexec.ApplAdminServlet.encodeHTML((String)lines.elementAt(i))) );
      out.print("</td>\r\n\t</tr>\r\n\r\n\t");
}
      out.print("\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\t\t\t\t\r\n    ");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("     \r\n\r\n");
      // The footer ends by closing a form, div, body and HTML element that this method never opens
      // itself.
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( String.valueOf(request.getContextPath() + prefix) );
      out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
}
catch(Throwable e) {
  // Failures are handed to the page context and not rethrown; the finally block still flushes the
  // output and releases the context.
  pageContext.handlePageException(e);
  return;
}
finally {
  out.flush();
  factory.releasePageContext(pageContext);
}
  }
}
