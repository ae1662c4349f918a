/*
 * Writes an HTML table fragment of help text for the session configuration admin page. Before this
 * page runs, the request must carry an "applInfo" attribute. From it the page reads whether
 * extensions are enabled and, through the session manager's configuration, whether cookies are
 * enabled. With extensions on it prints the full list of settings, and adds the cookie settings
 * only when cookies are enabled. With extensions off it prints only the session timeout entry. All
 * output goes through the page context's writer, which is flushed and released after each request.
 */
package peldalin._admin._webadmin._help;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.session.SESessionManagerConfiguration;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Page class with one service method that writes the help markup; it holds no per-request state in
 * fields.
 */
public final class _sessionConfig_help_xjsp extends JspHttpJspPage {

    /**
     * Built from an empty parameter array, so no functions are mapped, and the service method
     * never reads it.
     */
    private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[]{

    });

    public void _jspService(HttpServletRequest request, HttpServletResponse
        response) throws ServletException, IOException {

        // Set before the page context obtains the writer, since under the servlet API a charset
        // set after the response writer exists has no effect.
        response.setContentType("text/html; charset=iso-8859-1");

        JspFactory factory = JspFactory.getDefaultFactory();

        // Passing true for needsSession means a session is obtained for this request. The context
        // supplies the writer used below and is released in the finally block, so each request
        // takes and returns exactly one.
        PageContext pageContext = factory.getPageContext(this, request,
                           response, "null", true, 8, true);

        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        JspHttpJspPage page = this;

        JspWriter out = pageContext.getOut();
        HttpSession session = pageContext.getSession();

        try {

    
// If the attribute is absent, applInfo is null and the next statement throws. The catch block then
// hands that exception to handlePageException instead of printing help.
ApplicationInfo applInfo =
	(ApplicationInfo) request.getAttribute("applInfo");
// The cast requires the wrapper's configuration to be this session manager configuration type; any
// other type throws ClassCastException, which the catch block also handles.
SESessionManagerConfiguration smc = (SESessionManagerConfiguration)
	applInfo.getSessionManagerWrapper().getConfiguration();
// Read up front but consulted only inside the extensions branch, so a disabled-extensions page
// ignores it.
boolean cookiesEnabled = smc.getCookiesEnabled();

            // The header row is printed in every case, before the branch is chosen.
            out.print("\r\n\r\n<tr>\r\n\t<td class=\"contentHeader\"><b>Session Configuration Page</b></td>\r\n</tr>\r\n\r\n<tr>\r\n\t<td>\r\n\t\t<font class=\"content\">\r\n\r\n");
// Example: extensions on and cookies off prints the full settings list without the cookie block.
// Extensions off prints only the timeout item, whatever the cookie flag holds.
if (applInfo.getNaExtensionsEnabled()) {
            out.print("\r\n\r\n\t\t\t<P>Configure session tracking for the web application from this page.</P>\r\n\t\t\t<UL>\r\n\t\t\t\t<LI><b>Session Tracking</b>&#151;enables/disables session tracking (default=enabled).\r\n\t\t\t\t<LI><b>URL Rewriting</b>&#151;enables/disables URL rewriting for sending session ID (default=disabled).  URL rewriting \r\n\t\t\t\tor cookies must be enabled.  If URL rewriting and cookies are enabled then URL rewriting will only be used with clients \r\n\t\t\t\tthat don't accept cookies.\r\n\t\t\t\t<LI><b>Protocol Switch Rewriting</b>&#151;enables/disables URL rewriting on a protocol switch from http to https \r\n\t\t\t\tor vice-versa (default=disabled).\r\n\t\t\t\t<LI><b>Cookies</b>&#151;enables/disables use of Cookies for sending session ID (default=enabled).  URL rewriting or \r\n\t\t\t\tcookies must be enabled.  If URL rewriting and cookies are enabled then cookies will be used unless the client does not \r\n\t\t\t\taccept cookies.\r\n\t\t\t\t<LI><b>Persistence</b>&#151;enables/disables restoring of sessions after ServletExec is restarted (default=enabled).  If persistence \r\n\t\t\t\tis disabled then sessions will be lost over a restart.\r\n\t\t\t\t<LI><b>Max Residents</b>&#151;the number of sessions allowed to be in memory at one time (default=1024).\r\n\t\t\t\t<LI><b>Max Sessions</b>&#151;the total number of allowed sessions (default=1024).  This includes the number of sessions in \r\n\t\t\t\tmemory and the number of sessions swapped to disk.\r\n\t\t\t\t<LI><b>Swap Directory</b>&#151;directory where sessions are stored when they are swapped out.\r\n\t\t\t\t<LI><b>Swap Interval</b>&#151;interval in seconds for checking if too many sessions are in memory (default=10).  If there are \r\n\t\t\t\ttoo many sessions in memory then some will be swapped to disk.\r\n\t\t\t\t<LI><b>Invalidation Interval</b>&#151;interval in seconds for checking for sessions that have been inactive for too long (default=10).  Sessions \r\n\t\t\t\tthat have been inactive for too long are invalidated.\r\n\t\t\t\t<LI><b>Session Timeout</b>&#151;Number of minutes a session can remain inactive before being invalidated. Can be any positive integer (default=30). \r\n\t\t\t\t<LI><b>Embedded SessionID Prefix</b>&#151;If URL rewriting is enabled, this is the url path parameter prefix used for the session ID (default is <code>;jsessionid=</code>).\r\n\t\t\t\t<LI><b>Session Manager Class Name</b>&#151;The fully-qualified package name of the SessionManager implementation to be used by this web application (default=com.seldabex.servletexec.SEHttpSessionContext).\r\n\t\t\t</UL>\r\n\r\n\t");
// The cookie block is nested under the extensions check, so cookie help never appears without the
// full list.
if (cookiesEnabled) {
            out.print("\r\n\t\r\n\t\t\t<P>The following settings are specific to the cookie used for sending the session ID.</P>\r\n\t\t\t<UL>\r\n\t\t\t\t<LI><b>Cookie Name</b>&#151;name used for session ID cookie (default=JSESSIONID). \r\n\t\t\t\t<LI><b>Cookie Comment</b>&#151;comment sent with session ID cookie (default=ServletExec Session Tracking Cookie). \r\n\t\t\t\t<LI><b>Cookie Domain</b>&#151;domain sent with session ID cookie (default=&lt;blank&gt;). \r\n\t\t\t\t<LI><b>Cookie Max Age</b>&#151;maximum age of session ID cookie (default=-1). \r\n\t\t\t\t<LI><b>Cookie Path</b>&#151;path sent with session ID cookie (default=/&lt;web app context path&gt;). \r\n\t\t\t\t<LI><b>Cookie Secure</b>&#151;if true, secure field gets sent with session ID cookie (default=false).\r\n\t\t\t</UL>\r\n\t");
}
            out.print("\r\n\r\n");
} else {
            out.print("\r\n\r\n\t\t\t<P>Configure session tracking for the web application from this page. \r\n\t\t\tFor additional session tracking configuration settings, enable ServletExec Extensions from the <b>Configure Web Application</b> admin page.</P>\r\n\t\t\t<UL>\r\n\t\t\t\t<LI><b>Session Timeout</b>&#151;Number of minutes a session can remain inactive before being invalidated. Can be any positive integer (default=30). \r\n\t\t\t</UL>\r\n\t\t\t\r\n");
}
            // Closes the font, cell and row opened before the branch, so both branches end with
            // balanced markup.
            out.print("\r\n\r\n\t\t</font>\r\n\t</td>\r\n</tr>\r\n");

        } catch (Throwable _t) {
            // Catches any Throwable, Errors included, so no failure escapes without the page
            // context handling it.
            pageContext.handlePageException(_t);
        } finally {
            // Flushing in finally sends buffered output even after an exception, and it runs
            // before the context that owns the writer is released.
            out.flush();
            factory.releasePageContext(pageContext);
        }

   }
}
