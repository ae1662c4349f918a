/*
 * Renders the left navigation frame of the web-application admin pages as a fixed-width HTML
 * table. Each link is built from the request's context path, the "webAppAdminPrefix" request
 * attribute and a page name, and the links are grouped under Application, Servlets, Filters and
 * Security. The request must also carry an "applInfo" attribute: its name is shown in the title
 * and its extensions flag adds one link. _jspService gets a PageContext from the default
 * JspFactory and writes through that context's JspWriter; on both success and failure it flushes
 * the writer and releases the context.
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
 * Final page class whose single instance may serve many requests, so the only per-instance state
 * is the dependency array and the function mapper set up at construction.
 */
public final class _contents_xjsp extends JspHttpJspPage implements JspFileDependencies {

    /**
     * Filled by the instance initializer below before any request is served; it holds exactly one
     * entry, naming the included init.jspf fragment.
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
        // Hands out the field itself rather than a copy, so a caller that changes an element
        // changes what every later caller sees.
        return jsp_na_file_dependencies;
    }

    private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[] {});

    /**
     * Reads its inputs only from request attributes and headers, and writes the whole page in one
     * pass through the page context's writer.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

        // default settings
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory factory = JspFactory.getDefaultFactory();
        // Requests no session (needsSession false) and turns on autoflush, so this page never
        // creates an HTTP session on its own.
        PageContext pageContext = factory.getPageContext(
            this, request, response, "null", false, 8, true
        );
        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        JspHttpJspPage page = this;
        // The writer belongs to pageContext; the finally block flushes this same object before the
        // context is released.
        JspWriter out = pageContext.getOut();

        try {

            out.print("\r\n\r\n");

			final com.seldabex.servletexec.ApplicationInfo	applInfo;
			boolean		writeError	= false;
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
			
			// If the attribute is absent this is null, and StringBuffer.append then writes the
			// text "null" into every image and link URL below.
			webAppAdminPrefix	= (String) request.getAttribute("webAppAdminPrefix");

			out.print("\r\n\r\n");


	// Decides which of the two stylesheet blocks below is written.
	boolean isUnix = com.seldabex.servletexec.AdminServlet.clientIsUnix(request);

	// Cached for the link URLs; the image URLs below call request.getContextPath() again, which
	// returns the same value within one request.
	final String contextPath = request.getContextPath();

			out.print("\t\t");
			out.print("\r\n\r\n<html>\r\n<head>\r\n\t<style type=\"text/css\">\r\n\t\t<!--\r\n\t\t        \r\n\t\t");

		// The Unix block lists Helvetica before Verdana and uses larger sizes (12pt title, 10pt
		// links) with link colour #2D5353. The other block uses 10pt and 9pt with #666633.
		if (isUnix) {

			out.print("\r\n\t\t\t.title    { font-family: tahoma, Helvetica, Verdana,  Arial, sans-serif; color: #2D5353; font-size: 12pt; font-weight: bold }\r\n\t\t\ta:link    { font-family: tahoma, Helvetica, Verdana,  Arial, sans-serif; color: #2D5353; font-size: 10pt; text-decoration: none }\r\n\t\t\ta:visited { font-family: tahoma, Helvetica, Verdana,  Arial, sans-serif; color: #2D5353; font-size: 10pt; text-decoration: none }\r\n\t\t");
			 } else {

			out.print("\r\n\t\t\t.title    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #2D5353; font-size: 10pt; font-weight: bold }\r\n\t\t      a:link    { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #666633; font-size:  9pt; text-decoration: none }\r\n\t\t      a:visited { font-family: tahoma, Verdana, Helvetica, Arial, sans-serif; color: #666633; font-size:  9pt; text-decoration: none }\r\n\t\t");

		}

			// The base target "main" sends every link on this page into the frame named main
			// rather than this narrow frame. The hover rule follows both stylesheet branches, so
			// it applies to either.
			out.print("\r\n\t\t        \r\n\t\ta:hover   { color: #663333; text-decoration: underline;  }\r\n\t\t-->\r\n\t</style>\r\n\t<base target=\"main\">\r\n</head>\r\n\r\n<body bgcolor=\"#666666\" alink=\"#336699\" leftmargin=\"0\" topmargin=\"0\">\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" height=\"100%\" width=\"191\">\r\n\t");
 // left border image  
			out.print("\r\n\t<tr><td width=\"3\" rowspan=\"99\" height=\"100%\"><img src=\"");
			// For example, a context path "/admin" and prefix "/webapp" give
			// "/admin/webapp/images/left_shim.gif". A root context path is empty, giving
			// "/webapp/images/...".
			out.print( String.valueOf(new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()) );
			out.print("/images/left_shim.gif\" alt=\"\" width=\"3\" height=\"100%\" border=\"0\"></td>\r\n\t\t<td valign=\"top\">\r\n\r\n");
 // Title  
			out.print("\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\t    \r\n<tr>\r\n\t<td align=\"center\" colspan=\"2\" width=\"186\" height=\"28\" class=\"title\">\r\n\t\t<font color=\"#CCCCCC\" style=\"font-size:8 pt\">Web Application:</font>\r\n\t\t<br><font color=\"#FFFFFF\" style=\"font-size:9 pt\">");
			// A missing applInfo attribute makes this dereference throw; the catch below hands
			// that to handlePageException. A null name prints as "null".
			out.print( String.valueOf(applInfo.getName()) );
			out.print("</font>\r\n\t</td>\r\n</tr>\r\n\r\n<tr>\r\n\t<td><img src=\"");
			out.print( String.valueOf(new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()) );
			out.print("/images/nav_rim.gif\" alt=\"\" width=\"186\" height=\"27\" border=\"0\"></td>\r\n</tr>\r\n</table>\t  \r\n\r\n  \r\n");
			out.print("\t\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"6\" background=\"");
			out.print( String.valueOf(new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()) );
			out.print("/images/nav_bkgd.gif\" width=\"186\" height=\"100%\">\r\n<tr>\r\n\t<td width=\"18\">&nbsp;</td> \r\n\t<td>\r\n\t\t<span class=\"title\">Application</span><br>\r\n\t\t<span style=\"line-height: 0.95\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			// Each link URL is contextPath + prefix + page; with the values above this yields
			// "/admin/webapp/options.jsp".
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/options.jsp").toString()) );
			out.print("\" >display&nbsp;options</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/initParams.jsp").toString()) );
			out.print("\" >init&nbsp;parameters</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/welcomeFiles.jsp").toString()) );
			out.print("\" >welcome&nbsp;files</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/sessionConfig.jsp").toString()) );
			out.print("\" >session&nbsp;tracking</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/mimeMappings.jsp").toString()) );
			out.print("\" >MIME&nbsp;mapping</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/errorPages.jsp").toString()) );
			out.print("\" >error&nbsp;pages</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/tagLibs.jsp").toString()) );
			out.print("\" >tag&nbsp;libraries</A><BR>\r\n\t\t");
 // The only conditional link: external libraries appears only when the application reports
 // extensions enabled; every other link is always written.
 if (applInfo.getNaExtensionsEnabled()) { 
			out.print("\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/externalLibs.jsp").toString()) );
			out.print("\" >external&nbsp;libraries</A><BR>\r\n\t\t");
 } 
			out.print("\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/listeners.jsp").toString()) );
			out.print("\" >listeners</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/envEntries.jsp").toString()) );
			out.print("\" >environment&nbsp;entries</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/ejbReferences.jsp").toString()) );
			out.print("\" >ejb&nbsp;references</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/DisplayViewLogsForm.jsp").toString()) );
			// The view-logs link points at a form page and closes the Application group's span and
			// cell.
			out.print("\" >view&nbsp;logs</A><BR>\r\n\t\t</span>\r\n\t</td>\r\n</tr>\r\n\r\n");
 // manage servlets options  
			out.print("\r\n<tr>\r\n\t<td width=\"18\">&nbsp;</td>\r\n\t<td>\r\n\t\t<span class=\"title\">Servlets</span><br>\r\n\t\t<span style=\"line-height: 0.95\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			// The Servlets group starts here and uses the same contextPath + prefix pattern as the
			// Application links.
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/returnServlets.jsp").toString()) );
			out.print("\" >manage</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/servletMappings.jsp").toString()) );
			out.print("\" >mapping</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/loadedServlets.jsp").toString()) );
			out.print("\" >view&nbsp;loaded</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/jspPropertyGroups.jsp").toString()) );
			out.print("\" >jsp&nbsp;property&nbsp;groups</A><BR>\r\n\t\t</span>\r\n\t</td>\r\n</tr>\r\n\t\t\r\n");
 // manage filters options 
			out.print("\r\n<tr>\r\n\t<td width=\"18\">&nbsp;</td>\r\n\t<td>\r\n\t\t<span class=\"title\">Filters</span><br>\r\n\t\t<span style=\"line-height: 0.95\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/filters.jsp").toString()) );
			out.print("\" >manage</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/filterMappings.jsp").toString()) );
			out.print("\" >mapping</A><BR>\r\n\t\t</span>\r\n\t</td>\r\n</tr>\r\n\r\n");
 // security options  
			out.print("\r\n<tr>\r\n\t<td width=\"18\">&nbsp;</td>\r\n\t<td>\r\n\t\t<span class=\"title\">Security</span><br>\r\n\t\t<span style=\"line-height: 0.95\">\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/accessControl.jsp").toString()) );
			out.print("\" >access&nbsp;control</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/roles.jsp").toString()) );
			out.print("\" >roles</A><BR>\r\n\t\t\t&nbsp;&nbsp;<a href=\"");
			out.print( String.valueOf(new StringBuffer().append(contextPath).append(webAppAdminPrefix).append("/constraints.jsp").toString()) );
			// The last row has height 100% so the background table stretches to the bottom of the
			// frame; this string also closes both tables and the document.
			out.print("\" >constraints</A><BR>\r\n\t\t</span>\r\n\t</td>\r\n</tr>\r\n\r\n<tr>\r\n\t<td height=\"100%\">&nbsp;</td>\r\n</tr>\t\r\n</table>\r\n\r\n</td>\r\n</tr>\r\n</table>\r\n</body>\r\n</html>");

        } catch (Throwable t) {
            // Catches Throwable, so runtime errors such as a null attribute are also routed to the
            // page context's error handling; the finally block still runs before the return takes
            // effect.
            pageContext.handlePageException(t);
            return; // Return immediately because we handled the error.
        } finally {
            // Flushing must come before the release, because releasing hands the context and its
            // writer back to the factory.
            out.flush();
            factory.releasePageContext(pageContext);
        }
    }
}
