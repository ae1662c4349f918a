/*
 * Builds the left-hand navigation page of the help frameset as a full HTML document. Its style
 * block, topic groups and links change with two inputs: a Boolean request attribute named "unix",
 * and the server type from the static ServletExec.context. Every link points at helpContent.jsp
 * with a page parameter naming a help file. The base tag sends each click to the frame named main,
 * so the chosen topic loads in the content frame while this list stays in place. Output is written
 * in fixed order as one table: General, Virtual Machine, an optional Web Server group, then Web
 * Applications, Data Sources, Advanced and Monitoring.
 */
package peldalin._admin._help;

import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _contents_xjsp extends JspHttpJspPage {
    private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType("text/html; charset=iso-8859-1");
      JspFactory _jspFactory = JspFactory.getDefaultFactory();
      // As with the other help pages, no session is requested and the writer autoflushes.
      PageContext pageContext = _jspFactory.getPageContext(this, request, response, "null", false, 8, true);
      ServletConfig config = pageContext.getServletConfig();
      ServletContext application = pageContext.getServletContext();
      _contents_xjsp thisPage = this;
      JspWriter out = pageContext.getOut();
      try {
      out.print("\r\n"
        + "\r\n"
          );
  // The caller must set the "unix" attribute to a Boolean before this page runs. If it is missing,
  // unboxing throws NullPointerException. If it has another type, the cast throws
  // ClassCastException. Either way the catch block below passes the throwable to
  // handlePageException before any markup beyond the two leading line breaks is written.
  boolean unix = ((Boolean)request.getAttribute("unix")).booleanValue();
      out.print(
        "\r\n"
        + "\r\n"
        + "<html>\r\n"
        + "<head>\r\n"
        + "\t<style type=\"text/css\">\r\n"
        + "\t\t<!--\r\n"
        + "\t\t        \r\n"
        + "\t\t"
          );
  // The two branches define the same three rules, title, a:link and a:visited. On unix, Helvetica
  // comes before Verdana and the sizes are larger: 12pt titles and 10pt links, against 10pt and
  // 9pt otherwise.
  if (unix)
    {
      out.print(
        "\r\n"
        + "\r\n"
        + "\t\t\t"
+ ".title    { font-family: tahoma, Helvetica, Verdana, Arial, sans-serif; color: #FFCC00; font-size: 12pt; font-weight: bold }"
+ "\r\n"
+ "\t\t\t"
+ "a:link    { font-family: tahoma, Helvetica, Verdana, Arial, sans-serif; color: White;   font-size: 10pt; text-decoration: none }"
+ "\r\n"
+ "\t\t\t"
+ "a:visited { font-family: tahoma, Helvetica, Verdana, Arial, sans-serif; color: White;   font-size: 10pt; text-decoration: none }"
+ "\r\n"
+ "\r\n"
+ "\t\t"
          );
 } else {
      out.print(
        "\r\n"
        + "\r\n"
        + "\t\t\t"
+ ".title    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #FFCC00; font-size: 10pt; font-weight: bold }"
+ "\r\n"
+ "\t\t\t"
+ "a:link    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: White;   font-size:  9pt; text-decoration: none }"
+ "\r\n"
+ "\t\t\t"
+ "a:visited { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: White;   font-size:  9pt; text-decoration: none }"
+ "\r\n"
+ "\r\n"
+ "\t\t"
          );
 } 
      // The a:hover rule is shared by both branches and is written after them. It sets only colour
      // and underline, so hovered links keep the font family and size from the platform-specific
      // link rules above.
      out.print(
        "\r\n"
+ "\t\t        \r\n"
+ "\t\t"
+"a:hover   { color: Yellow; text-decoration: underline;  }"
+"\r\n"
+ "\t\t-->\r\n"
        + "\t</style>\r\n"
        + "\t<base target=\"main\">\r\n"
        + "</head>\r\n"
        + "\r\n"
        + "<body bottommargin=\"0\" leftmargin=\"0\" marginheight=\"0\" marginwidth=\"0\" rightmargin=\"0\" topmargin=\"0\">\r\n"
        + "\r\n"
        + "<table bgcolor=\"#BA5B00\" border=\"0\" width=\"220\" height=\"100%\">\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"><img src=\"images/spacer.gif\" width=\"15\" height=\"1\" border=\"0\" alt=\"\"></td>\r\n"
        + "\t\t<td width=\"205\"><img src=\"images/spacer.gif\" width=\"205\" height=\"1\" border=\"0\" alt=\"\"></td>\r\n"
        + "\t</tr>\r\n"
        + "\t<tr>\r\n"
        + "\t\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>General</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=license_help.html\">license</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=viewLogs_help.html\">view&nbsp;logs</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
        + "\t\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>Virtual&nbsp;Machine</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=vmSettings_help.jsp\">settings</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=classpath_help.jsp\">classpath</a><br>\r\n"
        + "\t\t\t"
          );
  // The options link appears only when the server type is neither 5 nor 4. For example, type 4
  // hides it, and any other value such as 1 shows it.
  if (ServletExec.context.getServerType() != 5 && ServletExec.context.getServerType() != 4)
    {
      out.print(
        "\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=vmOptions_help.html\">options</a><br>\r\n"
        + "\t\t\t"
          );
 } 
      // These two links and the closing of the Virtual Machine group run for every server type,
      // whether or not the options link was written.
      out.print(
        "\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=vmSystemProperties_help.html\">system&nbsp;properties</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=vmOptionalPackages_help.html\">optional&nbsp;packages</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
        + "\t\r\n"
          );
  // The whole Web Server group, with its settings and access-log links, appears only for server
  // type 4. For type 5 the Virtual Machine group is followed directly by Web Applications.
  if (ServletExec.context.getServerType() == 4)
    {
      out.print(
        "\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>Web&nbsp;Server</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=wsSettings_help.html\">settings</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=accessLogs_help.html\">access&nbsp;logs</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
          );
 } 
      // From here the remaining groups are written in one fixed block with no conditions. Each
      // follows the same row pattern: an empty 15-pixel cell, a title span, a span of links and a
      // 6-pixel spacer.
      out.print(
        "\r\n"
        + "\t\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>Web&nbsp;Applications</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=applications_help.html\">manage</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=userMgt_help.html\">users</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=roleMgt_help.html\">roles</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=roleMappings_help.html\">role&nbsp;mapping</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
        + "\t\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>Data&nbsp;Sources</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=dataSources_help.html\">manage</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
        + "\t\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>Advanced</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=virtualServers_help.html\">virtual&nbsp;servers</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=manageLogs_help.html\">manage&nbsp;logs</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=debug_help.html\">debug</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
        + "\t\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td valign=\"top\">\r\n"
        + "\t\t\t<span class=\"title\"><b>Monitoring</b></span><br>\r\n"
        + "\t\t\t<span style=\"line-height: 0.90\">\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=monRequests_help.html\">requests</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=monSessions_help.html\">sessions</a><br>\r\n"
        + "\t\t\t\t&nbsp;&nbsp;<a href=\"" + request.getContextPath() +"/admin/help/helpContent.jsp?page=monThreads_help.html\">threads</a>\r\n"
        + "\t\t\t</span>\r\n"
        + "\t\t\t<br><img src=\"" + request.getContextPath() +"/admin/images/spacer.gif\" height=\"6\"><br>\r\n"
        + "\t\t</td>\r\n"
        + "\t</tr>\r\n"
        + "\r\n"
        + "\t<tr>\r\n"
        + "\t\t<td width=\"15\"></td>\r\n"
        + "\t\t<td height=\"100%\"><img src=\"images/spacer.gif\" width=\"1\" height=\"100%\" border=\"0\" alt=\"\"></td>\r\n"
        + "\t</tr>\r\n"
        + "</table>\r\n"
        + "\r\n"
        + "</body>\r\n"
        + "</html>"
          );
      } catch (Throwable t) {
        // Thrown exceptions, including a missing or mistyped "unix" attribute, are handed to the
        // page context, which deals with the error for this request.
        pageContext.handlePageException(t);
      } finally {
        // Flushing comes before release because the writer is owned by the page context that
        // releasePageContext returns to the factory.
        out.flush();
        _jspFactory.releasePageContext(pageContext);
      }
    }
}
