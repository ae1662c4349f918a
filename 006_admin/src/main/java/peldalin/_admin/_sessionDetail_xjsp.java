/*
 * Renders an admin HTML page that lists the active sessions of one web application, chosen by the
 * contextIndex request parameter. The page reads a ServerHostInfo from the request attribute
 * "info" and uses the index to take the application's name and ApplicationInfo from two parallel
 * vectors. It then walks that application's session ids, looks each session up without creating
 * one, and prints one table row per session between fixed header and footer markup. Request
 * attributes "writeError" and "message" set by the caller switch on an error banner and an extra
 * message under the title. All output goes through one PageContext, which is flushed and released
 * when the page ends, even on failure.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServerHostInfo;
import com.seldabex.servletexec.session.Session;
import com.seldabex.servletexec.session.SessionHelper;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Page servlet for the session list; it also reports the fragment files whose markup is inlined
 * into _jspService.
 */
public final class _sessionDetail_xjsp extends JspHttpJspPage implements JspFileDependencies
{
    /**
     * Each entry pairs the path of an included fragment with a long value; the array is returned
     * as is by getFileDependencies.
     */
    private JspFileDependency[] fileDependencies = {
        new JspFileDependency ("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
        new JspFileDependency ("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
        new JspFileDependency ("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
        new JspFileDependency ("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
        new JspFileDependency ("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
    };


    public JspFileDependency[] getFileDependencies()
    {
        return fileDependencies;
    }

    /**
     * No parameters are mapped, so this page has no expression-language functions to resolve.
     */
    private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {});

    public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        // The content type is set before the page context and writer are created, so the writer
        // encodes output as ISO-8859-1.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory factory = JspFactory.getDefaultFactory();
        // Passing false for the session flag means rendering this page does not create or join an
        // HTTP session for the admin user.
        PageContext pageContext = factory.getPageContext (this, request, response, 
                    "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        Object obj = this;
        JspWriter out = pageContext.getOut();
        try
        {
            out.print( "\r\n\r\n" );
            out.print( "\r\n\r\n" );

            // init.jspf: error flag, browser detection and page message
            boolean writeError = false;
            // The caller sets this attribute when a save failed; if it is absent the flag stays
            // false and no error banner is printed.
            Boolean writeErrorAttribute = (Boolean) request.getAttribute ("writeError");
            if (writeErrorAttribute != null)
                writeError = writeErrorAttribute.booleanValue ();

            boolean isIE = false;
            String userAgent = request.getHeader ("user-agent");
            if (userAgent != null && userAgent.indexOf ("MSIE") > 0)
                isIE = true;

            // May be null; when present it is printed unchanged below the title, so it may hold
            // markup.
            String message = (String) request.getAttribute ("message");
            out.print( "\r\n\r\n" );

            String contextIndex = request.getParameter ("contextIndex");
            ServerHostInfo info = (ServerHostInfo) request.getAttribute ("info");
            // contextIndex must be present and hold a decimal integer after trimming; otherwise an
            // exception is thrown and handled by the catch block below.
            Integer index = new Integer (contextIndex.trim ());
            // applName and applications are read at the same position, so they must stay in
            // matching order: for contextIndex " 2 " both lookups use element 2.
            String appName = (String) info.applName.elementAt (index.intValue ());
            ApplicationInfo appInfo = (ApplicationInfo) info.applications.elementAt (index.intValue ());

            String title = "Session details for web-app: " + appName;
            // The form posts back to this same page with the same index, so the Refresh button
            // re-renders the list for the same application.
            String formPath = "/admin/sessionDetail.jsp?contextIndex=" + index;

            // The enumeration is read only once: the empty check peeks at it and the loop below
            // consumes it.
            Enumeration sessionIds = appInfo.getSessionManagerWrapper().getSessionIds();

            String helpPage = "monSessions_help.html";
            String helpLink = "sessions";
            out.print( "\r\n\r\n" );

            // header.jspf
            out.print( "<html>\r\n\r\n<head>\r\n\t<title>\"" );
            out.print(title); out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" );
            out.print(request.getContextPath()); out.print( "/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
            out.print(request.getContextPath()); out.print( "/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"" );
            out.print(request.getContextPath() + formPath); out.print( "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t" );
            // helpLink is the constant "sessions" here, so the else branch runs and builds
            // .../admin/help/default.jsp?page=monSessions_help.html&link=sessions.
            if (helpLink == null)
            {
                out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
                out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage); out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t" );
            }
            else
            {
                out.print( "\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
                out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink); out.print( "','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t" );
            }
            out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
            out.print(title); out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n" );
            if (message != null)
            {
                out.print( "\r\n\t" );
                out.print(message); out.print( "\r\n" );
            }
            out.print( "\r\n\r\n" );
            // The banner text is fixed; only the writeError flag from the request decides whether
            // it appears.
            if (writeError)
            {
                out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n" );
            }
            out.print( "\r\n" );

            out.print( "\r\n\r\n\t" );

            out.print( "\r\n\t\t   \t\t                           \r\n\t" );

            // tableHeader.jspf
            out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">" );
            out.print( "\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"7\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Session Id</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Creation Time</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Last Accessed Time</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Inactive Time</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Max Inactive Time</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Num Attributes</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Swapped</td>\r\n\t</tr>\r\n\t\r\n" );
            // hasMoreElements does not consume an id, so when ids exist the loop still sees all of
            // them; with none, a single notice row is printed and the loop body never runs.
            if (sessionIds == null || !sessionIds.hasMoreElements())
            {
                out.print( "\r\n\r\n\t<tr>\r\n\t\t<td colspan=\"7\" class=\"alertText\">This application has no active sessions.</td>\r\n\t</tr>\r\n\r\n" );
            }
            out.print( "\r\n\t\t\t\r\n" );
            // The null test is repeated so a null enumeration skips the loop as well as triggering
            // the notice row.
            while (sessionIds != null && sessionIds.hasMoreElements())
            {
                String sessionId = (String)sessionIds.nextElement();
                // Each id comes from the same session manager wrapper, and the false flag makes
                // the lookup only find an existing session, never start one for the admin request.
                Session session = appInfo.getSessionManagerWrapper().getSessionById(sessionId, request, false /* do not create a new session */);

                out.print( "\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"40%\" class=\"tdNormal\">\r\n\t\t\t<a href=\"" );
                out.print(request.getContextPath()); out.print( "/admin/sessionAttributes.jsp?sessionId=" );
                // The id is URL-encoded for the query string of the attributes link but printed
                // unencoded as the visible link text; contextIndex is passed on as the raw
                // parameter, not the trimmed index.
                out.print(URLEncoder.encode(sessionId)); out.print( "&contextIndex=" );
                out.print(contextIndex); out.print( "\">" );
                out.print(sessionId); out.print( "</a>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">" );
                // Both times are millisecond timestamps wrapped in Date, so each cell shows
                // Date.toString output in the server's default time zone.
                out.print(new Date(session.getCreationTime())); out.print( "</td>\r\n\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">" );
                out.print(new Date(session.getCurrentAccessedTime())); out.print( "</td>\r\n\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">" );
                // The inactive time comes from SessionHelper, while the next cell shows the
                // session's own maximum inactive interval.
                out.print(SessionHelper.getInactiveTime(session)); out.print( "</td>\r\n\t\t\t\t\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">" );
                out.print(session.getMaxInactiveInterval()); out.print( "</td>\r\n\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">\r\n\t\t\t" );
                // A null name array is shown as 0; otherwise the cell shows the array length, so a
                // session with three attributes prints 3.
                out.print(session.getValueNames() == null ? "0" : String.valueOf(session.getValueNames().length)); out.print( "\r\n\t\t</td>\r\n\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">" );
                // Printed as the boolean text true or false, reporting whether the manager holds
                // this session as swapped.
                out.print(appInfo.getSessionManagerWrapper().isSessionSwapped(sessionId)); out.print( "</td>\r\n\t</tr>\r\n\r\n" );
            }

            // The Refresh button submits the form opened in the header, which posts to formPath.
            out.print( "\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"left\" colspan=\"7\" class=\"tdNormal\"><input  class=\"button\" type=\"submit\" name=\"submit\" value=\"Refresh\"></td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"7\"></td></tr>\r\n\r\n\t" );

            // tableFooter.jspf
            out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );

            out.print( "\r\n\r\n" );

            // footer.jspf
            out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
            out.print(request.getContextPath()); out.print( "/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Acme Web Systems Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>" );
            out.print( "\r\n" );
        }
        catch (Throwable t)
        {
            // Any failure, including a bad index or a missing info attribute, is passed to the
            // page context to report; the finally block still runs after the return.
            pageContext.handlePageException (t);
            return;
        }
        finally
        {
            // Output is flushed before the page context is released, so buffered markup reaches
            // the response before the writer is handed back to the factory.
            out.flush();
            factory.releasePageContext(pageContext);
        }
    }
}
