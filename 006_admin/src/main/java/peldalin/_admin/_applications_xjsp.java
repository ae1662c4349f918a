/*
 * Renders the admin page that lists the configured web applications as an HTML form posting to the
 * set-applications action. It reads three request attributes: an optional error flag, an optional
 * message and a host-info object whose parallel name and path vectors drive the table. For each
 * application it looks up its ApplicationInfo and emits one row with an edit link, a launch link
 * and reload and remove checkboxes. An empty list gives a prompt row instead. The page context
 * comes from the default JspFactory and is flushed and released in a finally block, and any
 * Throwable goes to the page context's exception handler.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServerHostInfo;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _applications_xjsp
    extends JspHttpJspPage
    implements JspFileDependencies
{

    /**
     * Each entry pairs an included fragment path with a long value; getFileDependencies hands out
     * this same array object on every call.
     */
    private JspFileDependency[] jsp_na_file_dependencies = {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L) };

    /**
     * Returns the field itself rather than a copy, so all callers see one shared array.
     */
    public JspFileDependency[] getFileDependencies()
    {
        return jsp_na_file_dependencies;
    }

    /**
     * Built from a zero-length parameter array, so the mapper holds no function entries.
     */
    private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

    // Escapes text for safe output inside HTML content and attribute values
    private static String escapeHtml(String text)
    {
        // Presized to the input length; each character maps to one or more output characters, so
        // the buffer grows when escapes occur, and a null text throws NullPointerException here.
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only these five characters are replaced, everything else is copied, e.g. a<b"c
            // becomes a&lt;b&quot;c.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, java.io.IOException
    {

        // The content type and charset are set before the page context and its writer are
        // obtained, so the header is in place before any byte is written.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory defaultFactory = JspFactory.getDefaultFactory();
        // Per the JspFactory signature: no session is required, the buffer size is 8 and autoflush
        // is on, so the writer flushes as the buffer fills instead of failing on overflow.
        PageContext pageContext = defaultFactory.getPageContext(this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        _applications_xjsp page = this;
        JspWriter out = pageContext.getOut();
        try
        {
            out.print("\r\n\r\n");
            out.print("\r\n\r\n");
            
	boolean writeError = false;
	
	// The attribute is optional and absence leaves writeError false; a value of another type
	// throws ClassCastException, which the outer catch passes to handlePageException.
	Boolean writeErrorAttribute = (Boolean) request.getAttribute("writeError");
	
	if( writeErrorAttribute != null )  {
		writeError = writeErrorAttribute.booleanValue();
	}
	
	int counter = 0;
	
	String userAgent = request.getHeader( "user-agent" );
	if( userAgent != null && userAgent.indexOf( "MSIE" ) > 0 ) {
		int isMsie = 1;
	}

	// When present this message is later printed as-is without escaping, so it can carry its own
	// markup.
	String message = (String) request.getAttribute("message");
            out.print("\r\n\r\n");

	String title = "Manage Web Applications";
	String actionPath = "/admin/SetApplications";


	// Must be set by whoever forwards here: its applName vector is read at the table step, and a
	// missing attribute throws NullPointerException there, ending in handlePageException.
	ServerHostInfo info = (ServerHostInfo)request.getAttribute("info");

	
	String helpPage = "applications_help.html";
	String helpLink = null;
            out.print("\r\n\r\n");
            out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
            out.print(String.valueOf(title));
            out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t");
            out.print("<script LANGUAGE=\"JavaScript\" SRC=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
            // The form posts to context path plus actionPath, e.g. a context path of /se gives
            // /se/admin/SetApplications.
            out.print(String.valueOf( new StringBuffer().append(request.getContextPath()).append( actionPath ).toString() ));
            out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
            // helpLink is still null at this point, so the first branch runs and yields context
            // path + /admin/help/default.jsp?page=applications_help.html inside the openHelpWindow
            // call.
            if (helpLink == null) {
                out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
                out.print(String.valueOf( new StringBuffer().append(request.getContextPath()).append( "/admin/help/default.jsp?page=" ).append(helpPage).toString()));
                out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
            } else {
                out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
                out.print(String.valueOf( new StringBuffer().append(request.getContextPath()).append( "/admin/help/default.jsp?page=" ).append(helpPage).append("&link=").append(helpLink).toString()));
                out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
            }
            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
            out.print(String.valueOf(request.getContextPath()));
            out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            out.print(String.valueOf(title));
            out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
            // The message block and the error banner below are each emitted only when their value
            // was supplied.
            if (message != null) {
                out.print("\r\n\t");
                out.print(String.valueOf(message));
                out.print("\r\n");
            }
            out.print("\r\n\r\n");
            if (writeError) {
                out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
            }
            out.print("\r\n");
            out.print("\r\n\r\n\t");
            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
            out.print(" \r\n\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\r\n\t<tr> \r\n\t\t<td class=\"tdHeader\" align=\"center\">Configure</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Edit</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Reload</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Remove</td>\r\n\t</tr> \r\n \r\n");
                   // Zero applications produce a single prompt row with the Add button; otherwise
                   // one row per application follows, then a button row. All submit buttons share
                   // the name action, so the handler tells them apart by value.
                   if( info.applName.size() == 0 ) { 
                out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td colspan=\"4\"><span class=\"alertText\">* There are currently no applications defined.</span> <p class=\"content\">Click <b>Add Web Application</b> to add a new web application.</p></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"4\"><p><input class=\"button\" type=submit name=\"action\" value=\"Add Web Application\"></p></td>\r\n\t</tr>\r\n\r\n");
        } else {
            // Both vectors are read at the same index, so applPath must be at least as long as
            // applName or elementAt throws ArrayIndexOutOfBoundsException.
            for(int i=0; i < info.applName.size(); i++) {
           		String applName = (String) info.applName.elementAt(i);
			String applPath = (String) info.applPath.elementAt(i);
			
		       	// The returned object is dereferenced at once, so a lookup that yields null throws
		       	// NullPointerException for the whole page.
		       	ApplicationInfo applInfo = AdminServlet.getApplInfo( info, applName );

			String name = applInfo.getName();
			String adminAlias = applInfo.getAdminAlias();
                out.print("\r\n\r\n\t<tr>\r\n\t\t");
                out.print("\r\n\t\t<td align=\"center\" width=\"40%\" class=\"boxed\">\r\n\t\t\t<span class=\"content\">\r\n\t\t\t\t<strong><a href=\"");
                out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/SetApplications?action=editApp&applName=");
                // The edit link uses the name from ApplicationInfo, while the launch link and
                // checkboxes use the vector's applName; the one-argument URLEncoder.encode uses
                // the platform default encoding and turns spaces into plus signs, e.g. my app
                // becomes my+app.
                out.print(String.valueOf(URLEncoder.encode(name)));
                out.print("\">");
                // The same name is HTML-escaped for the visible link text, since it may contain
                // markup characters.
                out.print(escapeHtml(String.valueOf(name)));
                out.print("</a></strong>\r\n\t\t\t</span>\r\n\t\t</td>\r\n\t\t\r\n\t\t");
                out.print("\r\n\t\t<td align=\"center\" width=\"25%\" class=\"tdNormal\">\r\n\t\t\tLaunch &raquo;<br><strong><a target=\"_blank\" href=\"");
                out.print(String.valueOf(request.getContextPath()));
                out.print("/webadmin/");
                out.print(String.valueOf(URLEncoder.encode(applName)));
                out.print("\">web.xml</a></strong></span>\r\n\t\t</td>\r\n\t\t\r\n\t\t");
                // Checkbox values are entity-escaped; the browser decodes them, so the reload
                // parameter arrives with the original names, one value per ticked box.
                out.print("\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><input type=checkbox name=\"reload\" value=\"");
                out.print(escapeHtml(String.valueOf(applName)));
                out.print("\"></td> \r\n\t\t\t\r\n\t\t");
                // The remove checkboxes mirror reload, so one row can be ticked for both and the
                // submitted action value decides which list is used.
                out.print("\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\"");
                out.print(escapeHtml(String.valueOf(applName)));
                out.print("\"></td>\r\n\t</tr>\r\n\t\t\r\n\t");
            }
                // This button row follows the loop only in the non-empty branch, so Reload and
                // Remove appear only when there are checkboxes to submit.
                out.print("\r\n\t\t\t\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"40%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add Web Application\"></td>\r\n\t\t<td width=\"25\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Reload\"></td>\r\n\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n\t</tr>\r\n\r\n");
        }
                out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\r\n\t");
                out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
                out.print(" \r\n\r\n");
                out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
                out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
                out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
            out.print("\r\n");
        }
        catch(Throwable e)
        {
            // Any Throwable, Errors included, is handed to the page context; the return still runs
            // the finally block.
            pageContext.handlePageException(e);
            return;
        }
        finally
        {
            // Runs on success and failure alike; the flush comes before the release because the
            // writer belongs to the page context being released.
            out.flush();
            defaultFactory.releasePageContext(pageContext);
        }
    }
}
