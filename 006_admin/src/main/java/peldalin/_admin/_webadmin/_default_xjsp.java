/*
 * Renders the top-level admin frameset: a 205-pixel left frame named "contents" that loads
 * contents.jsp, and a frame named "main" for everything else. The main frame opens options.jsp, or
 * xmlErrorLog.jsp when the application object in the "applInfo" request attribute holds XML
 * parsing errors. A noframes fallback tells the user that a frames-capable browser is required.
 * Request handling follows the same pattern of page context, writer, and flush-then-release.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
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

/**
 * Final page class; apart from construction-time fields it keeps no state between requests.
 */
public final class _default_xjsp extends JspHttpJspPage implements JspFileDependencies {

    /**
     * Set by the instance initializer to a single entry naming the included init.jspf fragment.
     */
    private JspFileDependency[] jsp_na_file_dependencies;
    {
        jsp_na_file_dependencies = new JspFileDependency[1];
        jsp_na_file_dependencies[0] = new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L);
    }

    /**
     * <p>Returns this JSP page's file dependencies.</p>
     * @return the array of this JSP page's file dependencies.
     */
    public JspFileDependency[] getFileDependencies () {
        // Returns the field itself, not a copy.
        return jsp_na_file_dependencies;
    }

    private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[] {});

    /**
     * Computes three URLs from request attributes, then writes them into the frameset markup.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        // default settings
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory factory = JspFactory.getDefaultFactory();
        // No session is required and autoflush is on, matching the navigation page.
        PageContext pageContext = factory.getPageContext(
            this, request, response, "null", false, 8, true
        );
        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        JspHttpJspPage page = this;
        JspWriter out = pageContext.getOut();

        try {

            out.print("\r\n\r\n");

			final com.seldabex.servletexec.ApplicationInfo			applInfo;
			boolean														writeError	= false;
			boolean	internetExplorer;
			final String message, webAppAdminPrefix;
			
	//	get the application info object set by the calling page
			applInfo	= (com.seldabex.servletexec.ApplicationInfo) request.getAttribute("applInfo");

	//	error-write flag set by the calling page
			if ((request.getAttribute("writeError") != null) && (((Boolean) request.getAttribute("writeError")).booleanValue())) {
				writeError	= true;
			}

	//	find if using IE	
			internetExplorer	= false;
			{
				final String userAgent	= request.getHeader("user-agent");
				
				if ((userAgent != null) && ((userAgent.indexOf("MSIE")) > 0)) {
					internetExplorer = true;
				}
			}
				
      	//	find if there is any message to display
			message	= (String) request.getAttribute("message");
			
			// A missing attribute is null here, and every URL built below then contains the text
			// "null".
			webAppAdminPrefix	= (String) request.getAttribute("webAppAdminPrefix");

			out.print("\r\n\r\n");

	final String contextPath, mainUrl, contentsUrl;

	// Unlike the navigation page, contextPath here already includes the prefix: "/admin" +
	// "/webapp" gives "/admin/webapp".
	contextPath		= new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString();
	// Null or empty error list means the options page, so "/admin/webapp/options.jsp"; a list of
	// size two gives "/admin/webapp/xmlErrorLog.jsp". A missing applInfo throws here and reaches
	// the catch below.
	mainUrl			= (applInfo.xmlParsingErrors == null || applInfo.xmlParsingErrors.size()<=0) ? 
						new StringBuffer().append(contextPath).append("/options.jsp").toString()
						: new StringBuffer().append(contextPath).append("/xmlErrorLog.jsp").toString()
						;
	// Loaded into the frame named "contents".
	contentsUrl = new StringBuffer().append(contextPath).append("/contents.jsp").toString();

			out.print("\r\n\r\n<html>\r\n<head>\r\n<title>ServletExec Admin</title>\r\n</head>\r\n\r\n<frameset cols=\"205, *\">\r\n\r\n<frame src=\"");
			out.print( String.valueOf(contentsUrl) );
			out.print("\" name=\"contents\" marginwidth=\"0\" marginheight=\"0\" >\r\n<frame src=\"");
			// The frame is named "main", which is the target the navigation page's base element
			// points its links at.
			out.print( String.valueOf(mainUrl) );
			out.print("\" name=\"main\" marginwidth=\"0\" marginheight=\"0\" scrolling=\"yes\" noresize>\r\n\r\n<noframes>\r\n\r\n<body bgcolor=\"#2D5353\" alink=\"#336699\" leftmargin=\"0\" topmargin=\"0\"><div align=\"center\">\r\n<p style=\"font-family: tahoma, arial, sans-serif\"; \"color: #2D5353\"; \"font-size: 12pt\"; \"font-weight: bold;\">ServletExec Admin</p></div>\r\n<p style=\"font-family: tahoma, arial, sans-serif\"; \"color: #2D5353\"; \"font-size: 10pt\"; >\r\nAdministration pages require a frames-capable browser. We recommend one of the following:\r\n<ul><a href=\"http://home.netscape.com/\">Netscape Navigator</A> (version 3.0 or higher)<BR>\r\n<a href=\"http://www.microsoft.com/\">Microsoft Internet Explorer</A> (version 3.0 or higher)</ul>\r\nPlease download and install one of these browsers now.</p>\r\n</body>\r\n\r\n</noframes>\r\n</frameset>\r\n</html>");

        } catch (Throwable t) {
            // Any Throwable, including a failure while building the URLs, goes to the page
            // context's error handling before the finally block runs.
            pageContext.handlePageException(t);
            return; // Return immediately because we handled the error.
        } finally {
            // Flush before release, since the writer belongs to the page context being released.
            out.flush();
            factory.releasePageContext(pageContext);
        }
    }
}
