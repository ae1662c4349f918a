/*
 * Renders the left-hand help index: an orange column 220 pixels wide with four headings
 * (Application, Servlets, Filters, Security), each heading followed by links that open
 * helpContent.jsp with a page parameter naming one help document. Three request attributes must be
 * set before this page runs: webAppAdminPrefix, an ApplicationInfo under applInfo and a Boolean
 * under unix. The unix flag picks the font sizes, and the ApplicationInfo decides whether the
 * external libraries link appears. A base target of main sends every link into the frame of that
 * name, which the frameset in _default_xjsp fills with helpContent.jsp.
 */
package peldalin._admin._webadmin._help;

import com.seldabex.servletexec.ApplicationInfo;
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

/**
 * Each request is handled entirely inside _jspService with local variables, so the instance keeps
 * no per-request state between calls.
 */
public final class _contents_xjsp extends JspHttpJspPage {

  /**
   * Built from an empty parameter array, so this mapper holds no function mappings.
   */
  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(
      new JspFunctionMapperParam[] {});

  public void _jspService(HttpServletRequest request,
      HttpServletResponse response) throws ServletException, IOException {
    // Setting the content type before the writer is taken makes ISO-8859-1 the encoding of
    // everything printed below; all the fixed markup is plain ASCII.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    _contents_xjsp thisPage = this;
    // The false argument asks for no session, and the true argument turns on autoflush, so a full
    // buffer is written to the response rather than raising an overflow error.
    PageContext pageContext = _jspxFactory.getPageContext(thisPage, request, response,
        "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
    // All markup goes through this buffered writer, which the finally block flushes.
    JspWriter out = pageContext.getOut();
    try {
      out.print("\r\n");
      out.print("\r\n");

    // These values are request attributes, so whatever forwards to this page must set all three
    // before it runs.
    ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute( "applInfo" );
	String webAppAdminPrefix = (String) request.getAttribute( "webAppAdminPrefix" );
	// If the unix attribute is missing, booleanValue is called on null and throws
	// NullPointerException, which the catch block passes to handlePageException.
	boolean unix = ((Boolean) request.getAttribute( "unix" )).booleanValue();

      out.print("\r\n");
      out.print("\r\n");
      out.print("<html>\r\n");
      out.print("<head>\r\n");
      // The style rules sit inside HTML comment markers so that a browser which does not
      // understand style elements will not display them as text.
      out.print("\t<style type=\"text/css\">\r\n");
      out.print("\t\t<!--\r\n");
      out.print("\t\t        \r\n");
      out.print("\t\t");

    // Unix gets the larger sizes, 12pt titles and 10pt links, against 10pt and 9pt otherwise; its
    // font list also puts Helvetica before Verdana.
    if (unix)
    {

      out.print("\r\n");
      out.print("\r\n");
      out.print("\t\t\t.title    { font-family: tahoma, Helvetica, Verdana, Arial, sans-serif; color: #FFCC00; font-size: 12pt; font-weight: bold }\r\n");
      out.print("\t\t\ta:link    { font-family: tahoma, Helvetica, Verdana, Arial, sans-serif; color: White;   font-size: 10pt; text-decoration: none }\r\n");
      out.print("\t\t\ta:visited { font-family: tahoma, Helvetica, Verdana, Arial, sans-serif; color: White;   font-size: 10pt; text-decoration: none }\r\n");
      out.print("\r\n");
      out.print("\t\t");

	}
	else
	{

      out.print("\r\n");
      out.print("\r\n");
      out.print("\t\t\t.title    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #FFCC00; font-size: 10pt; font-weight: bold }\r\n");
      out.print("\t\t\ta:link    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: White;   font-size:  9pt; text-decoration: none }\r\n");
      out.print("\t\t\ta:visited { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: White;   font-size:  9pt; text-decoration: none }\r\n");
      out.print("\r\n");
      out.print("\t\t");

	}

      out.print("\r\n");
      out.print("\t\t        \r\n");
      // The hover rule lies outside the branch, so both platforms share it.
      out.print("\t\ta:hover   { color: Yellow; text-decoration: underline;  }\r\n");
      out.print("\t\t-->\r\n");
      out.print("\t</style>\r\n");
      // With this base target, every link below opens in the frame named main, not in this narrow
      // index frame.
      out.print("\t<base target=\"main\">\r\n");
      out.print("</head>\r\n");
      out.print("\r\n");
      out.print("<body bottommargin=\"0\" leftmargin=\"0\" marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\">\r\n");
      out.print("\r\n");
      // The 220-pixel width equals the two spacer cells below, 15 plus 205, and matches the
      // 220-pixel column of the frameset; the height of 100%, together with the stretching last
      // row, lets the orange background fill the whole frame.
      out.print("<table bgcolor=\"#BA5B00\" border=\"0\" width=\"220\" height=\"100%\">\r\n");
      out.print("\t<tr>\r\n");
      // This first row only fixes the column widths through spacer images; the relative src
      // resolves against this page's own URL in the help folder.
      out.print("\t\t<td width=\"15\"><img src=\"images/spacer.gif\" width=\"15\" height=\"1\" border=\"0\" alt=\"\"></td>\r\n");
      out.print("\t\t<td width=\"205\"><img src=\"images/spacer.gif\" width=\"205\" height=\"1\" border=\"0\" alt=\"\"></td>\r\n");
      out.print("\t</tr>\r\n");
      out.print("\t<tr>\r\n");
      out.print("\t\r\n");
      out.print("\t<tr>\r\n");
      out.print("\t\t<td width=\"15\"></td>\r\n");
      out.print("\t\t<td valign=\"top\">\r\n");
      out.print("\t\t\t<span class=\"title\"><b>Application</b></span><br>\r\n");
      out.print("\t\t\t<span style=\"line-height: 0.90\">\r\n");
      // Every link is built the same way: context path, then webAppAdminPrefix, then the
      // helpContent.jsp path with its page parameter. With context /app and prefix /webadmin, this
      // one becomes /app/webadmin/help/helpContent.jsp?page=options_help.html. A null prefix would
      // be joined in as the text null.
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=options_help.html\">display&nbsp;options</a><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=initParams_help.html\">init&nbsp;parameters</a><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=welcomeFiles_help.html\">welcome&nbsp;files</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      // This target is a JSP, not static HTML; helpContent.jsp pulls it in through
      // pageContext.include, so it runs as a page when it is included.
      out.print("/help/helpContent.jsp?page=sessionConfig_help.jsp\">session&nbsp;tracking</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=mimeMappings_help.html\">MIME&nbsp;mapping</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=errorPages_help.html\">error&nbsp;pages</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=tagLibs_help.html\">tag&nbsp;libraries</A><BR>\r\n");
      out.print("\t\t\t");

			// The external libraries entry is printed only when getNaExtensionsEnabled returns
			// true; if the applInfo attribute is missing, this call throws NullPointerException.
			if (applInfo.getNaExtensionsEnabled())
			{

      out.print("\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=externalLibs_help.html\">external&nbsp;libraries</A><BR>\r\n");
      out.print("\t\t\t");

			}

      out.print("\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=listeners_help.html\">listeners</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=envEntries_help.html\">environment&nbsp;entries</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=ejbReferences_help.html\">ejb&nbsp;references</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      // The last link of each group has no trailing BR, because the spacer image below supplies
      // the break before the next heading.
      out.print("/help/helpContent.jsp?page=DisplayViewLogsForm_help.html\">view&nbsp;logs</A>\r\n");
      out.print("\t\t\t</span>\r\n");
      // This 6-pixel spacer separates the groups. Its path uses only the context path and a fixed
      // /admin segment, not webAppAdminPrefix.
      out.print("\t\t\t<br><img src=\"");
      out.print(String.valueOf( request.getContextPath() ));
      out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n");
      out.print("\t\t</td>\r\n");
      out.print("\t</tr>\r\n");
      out.print("\t\r\n");
      // The Servlets, Filters and Security groups repeat the Application row layout: an empty
      // 15-pixel cell, then a title span and a span of links with tightened line height.
      out.print("\t<tr>\r\n");
      out.print("\t\t<td width=\"15\"></td>\r\n");
      out.print("\t\t<td valign=\"top\">\r\n");
      out.print("\t\t\t<span class=\"title\"><b>Servlets</b></span><br>\r\n");
      out.print("\t\t\t<span style=\"line-height: 0.90\">\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=returnServlets_help.html\">manage</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=servletMappings_help.html\">mapping</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=loadedServlets_help.html\">view&nbsp;loaded</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=jspPropertyGroups_help.html\">jsp&nbsp;property&nbsp;groups</A>\r\n");
      out.print("\t\t\t</span>\r\n");
      out.print("\t\t\t<br><img src=\"");
      out.print(String.valueOf( request.getContextPath() ));
      out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n");
      out.print("\t\t</td>\r\n");
      out.print("\t</tr>\r\n");
      out.print("\t\r\n");
      out.print("\t<tr>\r\n");
      out.print("\t\t<td width=\"15\"></td>\r\n");
      out.print("\t\t<td valign=\"top\">\r\n");
      out.print("\t\t\t<span class=\"title\"><b>Filters</b></span><br>\r\n");
      out.print("\t\t\t<span style=\"line-height: 0.90\">\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=filters_help.html\">manage</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=filterMappings_help.html\">mapping</A>\r\n");
      out.print("\t\t\t</span>\r\n");
      out.print("\t\t\t<br><img src=\"");
      out.print(String.valueOf( request.getContextPath() ));
      out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n");
      out.print("\t\t</td>\r\n");
      out.print("\t</tr>\r\n");
      out.print("\t\r\n");
      out.print("\t<tr>\r\n");
      out.print("\t\t<td width=\"15\"></td>\r\n");
      out.print("\t\t<td valign=\"top\">\r\n");
      out.print("\t\t\t<span class=\"title\"><b>Security</b></span><br>\r\n");
      out.print("\t\t\t<span style=\"line-height: 0.90\">\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=accessControl_help.html\">access&nbsp;control</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=roles_help.html\">roles</A><BR>\r\n");
      out.print("\t\t\t\t&nbsp;&nbsp;<a href=\"");
      out.print(String.valueOf( request.getContextPath() + webAppAdminPrefix ));
      out.print("/help/helpContent.jsp?page=constraints_help.html\">constraints</A>\r\n");
      out.print("\t\t\t</span>\r\n");
      out.print("\t\t\t<br><img src=\"");
      out.print(String.valueOf( request.getContextPath() ));
      out.print("/admin/images/spacer.gif\" height=\"6\"><br>\r\n");
      out.print("\t\t</td>\r\n");
      out.print("\t</tr>\r\n");
      out.print("\r\n");
      out.print("\t<tr>\r\n");
      out.print("\t\t<td width=\"15\"></td>\r\n");
      // This filler row takes up the remaining height, so the table and its background reach the
      // bottom of the frame.
      out.print("\t\t<td height=\"100%\"><img src=\"images/spacer.gif\" width=\"1\" height=\"100%\" border=\"0\" alt=\"\"></td>\r\n");
      out.print("\t</tr>\r\n");
      out.print("</table>\r\n");
      out.print("\r\n");
      out.print("</body>\r\n");
      out.print("</html>");
    } catch (Throwable t) {
      // Any Throwable raised while rendering, including a NullPointerException from a missing
      // attribute, is handed to the page context for error handling.
      pageContext.handlePageException(t);
    } finally {
      // This runs after success and after failure alike. The flush must come before
      // releasePageContext, because the page context and its writer must not be used once they are
      // released.
      out.flush();
      _jspxFactory.releasePageContext(pageContext);
    }
  }
}
