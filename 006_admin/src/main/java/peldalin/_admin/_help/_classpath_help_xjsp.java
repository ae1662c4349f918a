/*
 * Writes the body of the classpath help topic as bare table rows, with no html or body element, so
 * it only renders properly inside an enclosing table. _jspService gets a page context from the
 * default JSP factory and writes a header row. It then picks one of three explanatory paragraphs
 * from the server type reported by the static ServletExec.context, and closes the row. Any
 * throwable goes to the page context's exception handling, and the finally block flushes and
 * releases the context on every path.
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

public final class _classpath_help_xjsp extends JspHttpJspPage {
    private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      response.setContentType("text/html; charset=iso-8859-1");
      JspFactory _jspFactory = JspFactory.getDefaultFactory();
      // Passing false for needsSession means the page neither creates nor joins an HTTP session,
      // and true for autoflush makes the writer flush itself when its buffer fills instead of
      // failing.
      PageContext pageContext = _jspFactory.getPageContext(this, request, response, "null", false, 8, true);
      ServletConfig config = pageContext.getServletConfig();
      ServletContext application = pageContext.getServletContext();
      _classpath_help_xjsp thisPage = this;
      JspWriter out = pageContext.getOut();
      try {
      out.print("\r\n"
        + "\r\n"
        + "<tr>\r\n"
        + "\t<td class=\"contentHeader\"><b>Java Virtual Machine (VM) Classpath Page</b></td>\r\n"
        + "</tr>\r\n"
        + "\r\n"
        + "<tr>\r\n"
        + "\t<td>\r\n"
        + "\t\t<font class=\"content\">\r\n"
          );
  // Type 4 and type 5 each get a one-sentence note pointing at the start file. Every other value
  // falls through to the full instructions in the else branch.
  if (ServletExec.context.getServerType() == 4)
    {
      out.print(
        "\r\n"
        + "\r\n"
        + "<P>The StartServletExec file defines the VM Classpath for ServletExec Server.</P>\r\n"
        + "\r\n"
          );
 }  else if (ServletExec.context.getServerType() == 5)
    {
      out.print(
        "\r\n"
        + "\r\n"
        + "<P>The StartServletExec file defines the VM Classpath for ServletExec/AS.</P>\r\n"
        + "\r\n"
          );
 }  else
    {
      out.print(
        "\r\n"
        + "\r\n"
        + "<P>ServletExec automatically includes the directories and archives it requires in the Java VM classpath.\r\n"
        + "Use this page to add additional directories or archives to the Java VM classpath for ServletExec.  Java classes in \r\n"
        + "directories and archives listed on this page are visible to all web applications.  To make a java class only visible \r\n"
        + "to a specific web application, it should be placed in the web application's lib or classes folder.</P>\r\n"
        + "<ul>\r\n"
        + "\t<li>You must specify classpath directories as absolute (full) paths (for example: <tt>C:\\myclasses</tt>).\r\n"
        + "\t<li>When adding JAR (<tt>.jar</tt>) or Zip (<tt>.zip</tt>) archive files, you must specify the full path (for example: <tt>C:\\archives\\myJar.jar</tt>).\r\n"
        + "\t<li>Enter multiple directories or archives one at at time--each time you use the Submit button to add a directory or archive, \r\n"
        + "\ta new blank text field will be added to the form.\r\n"
        + "</ul>\r\n"
        + "\r\n"
          );
 } 
      // This closing markup runs after whichever branch was taken, so the font, td and tr opened
      // in the first print are always closed.
      out.print(
        "\r\n"
        + "\t\t</font>\r\n"
        + "\t</td>\r\n"
        + "</tr>\r\n"
          );
      } catch (Throwable t) {
        pageContext.handlePageException(t);
      } finally {
        // The writer belongs to the page context, so it must be flushed before releasePageContext
        // hands the context back to the factory.
        out.flush();
        _jspFactory.releasePageContext(pageContext);
      }
    }
}
