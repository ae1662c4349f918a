/*
 * Renders an admin page that lists the servlets loaded in one web application, writing HTML to the
 * page's JspWriter. _jspService first reads request attributes set before the page runs: the
 * ApplicationInfo, an optional message, a save-error flag and the admin URL prefix. It then writes
 * a header, a two-column table of servlet names and their info strings, and a footer. Every
 * resource URL joins the context path with the prefix. Any Throwable from the body goes to the
 * page context's exception handling, and the writer is flushed and the context released on every
 * path.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Besides serving the page, reports its included fragment files, each paired with a long value,
 * through getFileDependencies.
 */
public final class _loadedServlets_xjsp
       extends JspHttpJspPage
       implements JspFileDependencies {

    /**
     * Holds one entry per included fragment: init, header, table header, table footer and footer,
     * each with its own long value.
     */
    private JspFileDependency[] jsp_na_file_dependencies =
        new JspFileDependency[] {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L),
    };

    /**
     * Returns the field itself, not a copy, so a caller that writes into the array changes what
     * later calls return.
     */
    public JspFileDependency[] getFileDependencies() {
        return jsp_na_file_dependencies;
    }

    /**
     * Built from an empty parameter array, so it maps no functions, and _jspService never reads
     * it.
     */
    private JspFunctionMapper jsp_na_func_mapper =
        new JspFunctionMapper(
          new JspFunctionMapperParam[] {
        });

    /**
     * Needs the request attribute applInfo to be set; without it the first getName call throws a
     * NullPointerException, which the catch below passes to handlePageException.
     */
    public void _jspService(HttpServletRequest request,
                            HttpServletResponse response)
        throws ServletException, IOException {

        response.setContentType("text/html; charset=iso-8859-1");

        JspFactory _jspFactory = JspFactory.getDefaultFactory();
        // Passes the error page URL as the text "null", asks for no session, a buffer size of 8
        // and autoflush on. The returned context supplies the writer and must go back through
        // releasePageContext, which the finally block does.
        PageContext pageContext = _jspFactory.getPageContext(
                                      this, request, response, "null",
                                      false, 8, true);
        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        JspHttpJspPage page = this;
        JspWriter out = pageContext.getOut();

        try {

            out.print("\r\n\r\n");
            out.print("\r\n\r\n");

	
	// Get our application object from the request
	ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
	
	// Are we erroring when we saved??
	Boolean writeErrorValue = (Boolean)request.getAttribute("writeError");
	
	// A missing writeError attribute leaves this false, and only a Boolean attribute can set it,
	// because any other type fails the cast above.
	boolean writeError = false;    //assume not	
	if (writeErrorValue != null)
		writeError = writeErrorValue.booleanValue();
	  
	// Becomes 1 only when the user-agent contains MSIE at an index above 0; no header, or a header
	// that starts with MSIE, keeps it 0.
	int  isMsie  = 0;	//assume not
  	String agent = request.getHeader("user-agent");
	
	if (agent != null)
	{	
		if (agent.indexOf("MSIE") > 0)
			isMsie = 1;
	}			
		
	String message = (String) (request.getAttribute("message"));       
	String webAppAdminPrefix = (String)(request.getAttribute("webAppAdminPrefix"));
	
	out.print("\r\n\r\n");
        
	String helpPage        = null;
	String helpLink        = null;
	String pageTitleSuffix = ": View Loaded Servlets";
	String formPath        = null;
        String menuWidth = isMsie != 0 ? "40" : "30";
        // helpLink stays null on this page, so the Help link below takes the else branch and
        // carries only the page name.
        helpPage="loadedServlets_help.html";    //$NON-NLS-1$
	
	out.print("\r\n\r\n");

        out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
        out.print(String.valueOf (new StringBuffer().append(applInfo.getName()).append(pageTitleSuffix).toString()));
        out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
        // The context path and the prefix are joined with no separator, so the prefix must bring
        // its own leading slash. For example, with context path "/admin" and prefix "/wa", the
        // stylesheet URL becomes "/admin/wa/styleIE.css".
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(formPath).toString()));
        out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
if (helpLink != null)  { 
        out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).append("/help/default.jsp?page=").append(helpPage).append("&link=").append(helpLink).toString()));
        out.print("','");
        out.print(String.valueOf (""));
        out.print("');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} else { 
        out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        // With the example values above, this writes
        // openHelpWindow('/admin/wa/help/default.jsp?page=loadedServlets_help.html',''), and the
        // second argument is always empty.
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).append("/help/default.jsp?page=").append(helpPage).toString()));
        out.print("','");
        out.print(String.valueOf (""));
        out.print("');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
        out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        // Repeats the title text from the head element in the visible header bar, so both show the
        // application name followed by ": View Loaded Servlets".
        out.print(String.valueOf (new StringBuffer().append(applInfo.getName()).append(pageTitleSuffix).toString()));
        out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
	// The optional message is written verbatim between the header and the table; when the
	// attribute is absent, nothing is written here.
	if (message != null)
	{
        out.print("\r\n\t");
        out.print(String.valueOf (message));
        out.print("\r\n");

	} 
        out.print("\r\n\t\t\r\n");
	// Shown only when the writeError flag read above is true, telling the user the settings save
	// failed.
	if (writeError)
	{
        out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

	}
        out.print("\t\t\r\n\t\r\n");
        out.print("\r\n\r\n\t");
        out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
        out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Servlet Name</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Servlet Information</td>\r\n\t</tr>\r\n\t\t\r\n\t");
	// applInfo.servlets must offer size and get. An empty collection yields a single row spanning
	// both columns instead of any servlet rows.
	if (applInfo.servlets.size()==0)
	{
	
        out.print("\r\n\r\n\t\t<tr>\r\n\t\t\t<td class=\"tdNormal\" colspan=\"2\"><span class=\"alertText\">* There are currently no servlets loaded.</span></td>\r\n\t\t</tr>\r\n\t\r\n\t");

	}
	else
	{	
		// Names come from AdminServlet.HashKeysToVector, and rows are written in that Vector's
		// order. Each name is then used to look its Servlet back up in applInfo.servlets.
		Vector servletNames = AdminServlet.HashKeysToVector(applInfo.servlets); 
		for (int i=0; i < servletNames.size(); i++)
		{
			String servletName = (String)servletNames.elementAt(i);
			Servlet servlet = (Servlet)applInfo.servlets.get(servletName);	
        out.print("\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><em class=\"bold\">");
        out.print(String.valueOf (servletName));
        out.print("</em></td>\r\n\r\n\t\t\t");
				
			// getServletInfo is called once per check and once more for output. A null and an
			// empty string both print Not Available, so a servlet returning "" looks the same as
			// one returning null.
			if (servlet.getServletInfo() == null || servlet.getServletInfo().length()==0)
			{
        out.print("\r\n\t\t\t\t<td align=\"center\" class=\"tdNormal\"><b>Not Available</b></td>\r\n\t\t\t");

			}
			else
			{  
        out.print("\r\n\t\t\t\t<td align=\"center\" class=\"tdNormal\">");
        out.print(String.valueOf (servlet.getServletInfo()));
        out.print("</td>\r\n\t\t\t");

			}
        out.print("\r\n\t\t</tr>\r\n\t\t\t\r\n\t\t");

		}
        out.print("\r\n\t\r\n\t");

	}
        // Closes the inner table and its outer cell after either branch, so the empty and
        // non-empty paths leave the same table structure.
        out.print("\r\n\t\r\n    <tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
        out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
        out.print("     \r\n\r\n");
        // The footer resolves its background and spacer images under the same context path and
        // prefix as the header images.
        out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
        out.print(String.valueOf (new StringBuffer().append(request.getContextPath()).append(webAppAdminPrefix).toString()));
        out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
        out.print("\r\n");

        } catch (Throwable ex) {
          // Catching Throwable sends errors as well as exceptions to the page context's handler,
          // which decides how the failure reaches the client.
          pageContext.handlePageException(ex);
        } finally {
          // The flush comes before the release, so buffered HTML is written while the context is
          // still held. Because both run in finally, they happen whether the body finished or
          // threw.
          out.flush();
          _jspFactory.releasePageContext(pageContext);
        }
    }
}
