/*
 * Renders the help text for the Java VM settings page as table rows (no html or body tags), and
 * chooses which setting descriptions to list from runtime fields on ServletExec. It first computes
 * two flags, one from the operating system string and one from the javaVM and JDK13 fields. The
 * server type then picks between a short list of only System Output and System Error and a full
 * list. In the full list the Java VM and JITC items appear only when their flags are set.
 */
package peldalin._admin._help;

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

public final class _vmSettings_help_xjsp extends JspHttpJspPage {

	private JspFunctionMapper funcMapper
		= new JspFunctionMapper(new JspFunctionMapperParam[0]);
	public void _jspService(HttpServletRequest request, 
                          HttpServletResponse response)
		throws ServletException, IOException {

		response.setContentType("text/html; charset=iso-8859-1");
		JspFactory _jspFactory = JspFactory.getDefaultFactory();
		// The arguments ask the factory for a context with no session (false) and with autoflush
		// on (true).
		PageContext pageContext = _jspFactory.getPageContext(this,
			request, response, "null", false, 8, true);
		javax.servlet.ServletConfig config = pageContext.getServletConfig();
		javax.servlet.ServletContext application = pageContext.getServletContext();
		_vmSettings_help_xjsp page = this;
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		try {
			out.print("\r\n\r\n");
	// This is set only when ServletExec.OS begins with "Windows", and the match is case-sensitive.
	// For example "Linux" leaves it false, so the Java VM item is left out.
	boolean showJavaVm = false;
	if (ServletExec.OS.startsWith("Windows")) 
	{
		showJavaVm = true;
	}

	boolean showJitc = false;
	// The empty then-branch leaves showJitc false when javaVM is 1 or 3, or when it is 0 and JDK13
	// is true. Any other case, such as javaVM 2, or 0 with JDK13 false, sets it true.
	if (( ServletExec.javaVM == 1 ) || 
			(ServletExec.javaVM == 3) || (( ServletExec.javaVM ==0) && (ServletExec.JDK13)) )
	{		
	}
	else
	{
		showJitc = true;
	}

			out.print("\r\n\r\n<tr>\r\n\t<td class=\"contentHeader\"><b>Java Virtual Machine (VM) Settings Page</b></td>\r\n</tr>\r\n\r\n<tr>\r\n\t<td>\r\n\t\t<font class=\"content\">\r\n<P>Use this page to configure the Java Virtual Machine (JVM) used by ServletExec.\r\n\r\n");
// server types 4 and 5 configure the JVM outside of ServletExec
if ((ServletExec.context.getServerType() == 4 ) || (ServletExec.context.getServerType() == 5))
{
			out.print("\r\n\r\n<P>Additional JVM settings can be configured in the <tt>StartServletExec</tt> batch/script file. \r\nSee the ServletExec User Guide for additional information.\r\n\t\r\n<UL>\r\n\t<LI><b>System Output</b>&#151;sets the System Output Stream for the Java VM. \r\n\t    The specified class must extend java.io.PrintStream. (default=com.seldabex.servletexec.SESystemOutputStream).\r\n\t<LI><b>System Error</b>&#151;sets the System Error Output Stream for the Java VM. \r\n\t    The specified class must extend java.io.PrintStream. (default=com.seldabex.servletexec.SESystemOutputStream).\r\n</UL>\r\n\r\n");
}
else
{
			// Only this branch opens a list whose items depend on the two flags.
			out.print("\r\n\r\n<UL>\r\n");
	// the Java VM choice is only offered on Windows
	if (showJavaVm)
	{
                out.print("\r\n\t<LI><b>Java VM</b>&#151;sets VM to Sun Classic, Sun HotSpot Client, Sun HotSpot Server, or IBM (default=Sun Classic for JDK 1.2, Sun HotSpot Client for JDK 1.3.0 and Sun HotSpot Server for JDK 1.3.1 and \t\t\tgreater).\r\n");
	}
			out.print("\t\r\n");

	if (showJitc)
	{
                out.print("\r\n\t<LI><b>JITC</b>&#151;enables/disables JITC if one is present (default=enabled).\r\n");
	}
	
			// The heap, verbose, class GC and stream items are written whatever the flags hold.
			out.print("\t\r\n\t<LI><b>Minimum Heap Size</b>&#151;displays the initial heap size (default=4096K, minimum=4096K).\r\n\t<LI><b>Maximum Heap Size</b>&#151;displays the maximum heap size (default=65536K, minimum=4096K).\r\n\t<LI><b>Verbose GC</b>&#151;indicates whether garbage collection messages will be sent to System Output (default=disabled).\r\n\t<LI><b>Verbose</b>&#151;indicates whether Java VM messages will be sent to System Output (default=disabled).\r\n\t<LI><b>Class GC</b>&#151;enables/disables class garbage collection (default=enabled).\r\n\t<LI><b>System Output</b>&#151;sets the System Output Stream for the Java VM. \r\n\t    The specified class must extend java.io.PrintStream. (default=com.seldabex.servletexec.SESystemOutputStream).\r\n\t<LI><b>System Error</b>&#151;sets the System Error Output Stream for the Java VM. \r\n\t    The specified class must extend java.io.PrintStream. (default=com.seldabex.servletexec.SESystemOutputStream).\r\n</UL>\r\n\r\n");
    
    // if ServletExec
    }

			out.print("\r\n\t\t</font>\r\n\t</td>\r\n</tr>\r\n\r\n");
		} 
		catch (Throwable throwable) {
			// Any Throwable, errors included, goes to the page context's handler rather than
			// straight out of the method.
			pageContext.handlePageException(throwable);
		} finally { 
			// This runs after success or failure, so buffered text is written and the context is
			// handed back to the factory.
			out.flush(); 
			_jspFactory.releasePageContext(pageContext);
		}
	}
}
