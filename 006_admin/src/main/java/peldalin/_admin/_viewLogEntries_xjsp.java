/*
 * Renders a table of log lines. A header row is built from the two-element args request attribute.
 * Below it comes one row per element of the lines Vector, each HTML-encoded inside a tt element,
 * followed by the table footer and page footer. The page context is created at the start of
 * _jspService and released in its finally block.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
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

public final class _viewLogEntries_xjsp extends JspHttpJspPage implements JspFileDependencies{
  /**
   * Lists the three fragment files written into this page: table header, table footer and footer.
   */
  private JspFileDependency[] jsp_na_file_dependencies = {
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L),
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L),
                                      new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L),
                                      };
  /**
   * Returns the field itself rather than a copy, so writes into the array change later results.
   */
  public JspFileDependency[] getFileDependencies(){ return jsp_na_file_dependencies;
  }
  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[]{});
  /**
   * A null args or lines, an args array shorter than two, or a non-String line each throws. The
   * exception then goes to handlePageException.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    _viewLogEntries_xjsp page = this;
    JspWriter out = pageContext.getOut();
    try {
    out.print("\r\n\r\n");
out.print("\r\n\r\n");

    // Both values are read as request attributes with unchecked casts, and a wrong type throws
    // ClassCastException.
    Object[] args = (Object[])request.getAttribute("args");
    Vector lines = (Vector)request.getAttribute("lines");
out.print("\r\n\r\n\t");
//  #include-html='/admin/tableHeader.jspf'

//////////////////////////////////////////////////////////////////////////////////////////////////
//
//	This file contains the header for CSS table formatting.
//  The footer for this table is in tableFooter.jspf
//
//////////////////////////////////////////////////////////////////////////////////////////////////
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\t\r\n\t<tr>\t\r\n\t\t<td class=\"tdHeader\">");

// Concatenation accepts any object type, and a null element prints as "null". For example, args
// {100, "x.log"} gives "Displaying the last 100 entries of x.log."
String msg1 = "Displaying the last " + args[0] + " entries of " + args[1] + ".";

out.print(String.valueOf(msg1));
out.print("</td>\r\n\t</tr>\r\n\t\t\t\t\r\n\t");
  // Writes one row per element in Vector order. An empty Vector leaves only the header and
  // separator rows.
  for (int i = 0; i < lines.size(); i++)  {
out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"><tt>");
//  #expr
  String _xcl_expr14 = AdminServlet.encodeHTML((String)lines.elementAt(i));
out.print(String.valueOf(_xcl_expr14));
out.print("</tt></td>\r\n\t</tr>\r\n\t\r\n\t");

   }
out.print("\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\t\r\n\t\t\t\t\r\n\t");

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
  String _xcl_expr18 = request.getContextPath();
out.print(String.valueOf(_xcl_expr18));
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
//  #expr
  String _xcl_expr19 = request.getContextPath();
out.print(String.valueOf(_xcl_expr19));
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor, Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n");
    }catch(Throwable t){
      pageContext.handlePageException(t);
    }finally{
      out.flush();
      // Releasing returns the page context to the factory after the final flush.
      factory.releasePageContext(pageContext);
    }
  }
}
