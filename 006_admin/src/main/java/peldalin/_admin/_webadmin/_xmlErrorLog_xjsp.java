/*
 * Renders an HTML admin page that lists the deployment-descriptor parsing errors for one web
 * application. The request must carry attributes: "applInfo" (the application, whose name fills
 * the title and whose xmlParsingErrors fill the table), "webAppAdminPrefix" (the base for every
 * stylesheet, script, image and help URL), and optionally "message" and "writeError". _jspService
 * reads these, then writes a header bar, the optional message and save-failure notice, the
 * numbered error table and a footer. Any failure while writing is handed to the page context's
 * exception handling, and the writer is flushed and the context released on every exit path.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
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

public final class _xmlErrorLog_xjsp extends JspHttpJspPage implements JspFileDependencies {

	/**
	 * Fragments that were inlined into this page, each paired with a long value; the container
	 * reads them through getFileDependencies.
	 */
	private JspFileDependency [] fileDependencies = new JspFileDependency [] {
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",1055798369000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",1056146554000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",1051221463000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",1051221463000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",1054759528000L),
	};

	/**
	 * Returns the field itself rather than a copy, so changes a caller makes to the array are
	 * visible here.
	 */
	public JspFileDependency [] getFileDependencies() { return fileDependencies; }

  private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[0]);

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
  {
    // Set before any output reaches the writer, so that the ISO-8859-1 charset applies to
    // everything printed below.
    response.setContentType("text/html; charset=iso-8859-1");

    JspFactory factory = JspFactory.getDefaultFactory();

    // No session is requested (needsSession is false) and autoflush is on; the same context must
    // be released in the finally block.
    PageContext          pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);

		javax.servlet.ServletConfig config = pageContext.getServletConfig();

    javax.servlet.ServletContext application = pageContext.getServletContext();

    _xmlErrorLog_xjsp page = this;

    JspWriter out = pageContext.getOut();

    try {

//
// Variables accessed by this Page
//

	String thisPagePath = "";
	// Filled from the request's context path by the init section; every asset URL below starts
	// with it.
	String contextPrefix = null;
	String webAppAdminPrefix = null;
	ApplicationInfo applInfo = null;
	String addit_help_link = null;
	// Stays false unless the request carries a "writeError" Boolean; only then is the save-failure
	// notice printed.
	boolean writeError = false;

		Boolean oWriteError;

		String message = null;

  // init.jspf begin
  contextPrefix = request.getContextPath();
	out.print("\r\n");
  // init.jspf end
	out.print("\r\n\r\n");

		// jsp:useBean id="applInfo" class="com.seldabex.servletexec.ApplicationInfo" scope="request"
		applInfo = (ApplicationInfo)request.getAttribute("applInfo");
		// /jsp:useBean

		// jsp:useBean id="oWriteError" class="java.lang.Boolean" scope="request"
		oWriteError = (Boolean)request.getAttribute("writeError");
		// A missing attribute leaves writeError at its false default instead of throwing.
		if (oWriteError != null)
			writeError = oWriteError.booleanValue();
		// /jsp:useBean

		// browser detection result is not used by this page
		boolean bMSIE = false;
		String USER_AGENT = request.getHeader("user-agent");
		if (USER_AGENT != null && USER_AGENT.indexOf("MSIE") > 0)
			bMSIE = true; //IE

		// Both attributes are optional at this point; if webAppAdminPrefix is absent, string
		// concatenation inserts the text "null" into every URL built from it.
		message = (String)request.getAttribute("message");

		webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");

	out.print("\r\n\r\n");

String helpPage;

		String pageName = "xmlErrorLog_help.jsp";

		// Example: contextPrefix "/ctx" and webAppAdminPrefix "/admin" give
		// "/ctx/admin/help/xmlErrorLog_help.jsp".
		helpPage = contextPrefix + webAppAdminPrefix + "/help/" + pageName;

		// addit_help_link is never assigned in this page, so helpLink is null and the first branch
		// at the help link is the one taken.
		String helpLink = addit_help_link;

	out.print("\r\n\r\n");
	out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
	// applInfo is dereferenced here without a check; if the attribute is missing, the resulting
	// NullPointerException is routed to handlePageException by the catch below.
	out.print( applInfo.getName() + ": ServletExec web.xml Parsing Errors");
	out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
	// thisPagePath is empty, so the form posts back to the bare context path.
	out.print( contextPrefix + thisPagePath);
	out.print("\" METHOD=\"POST\">\r\n\r\n");
	out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
	if (helpLink == null) {
	out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
	// The help window URL nests the page path as a query value, e.g.
	// "/ctx/admin/help/default.jsp?page=/ctx/admin/help/xmlErrorLog_help.jsp".
	out.print( contextPrefix + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage);
	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
	} else {
	out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
	out.print( contextPrefix + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink);
	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
	}
	out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n");
	out.print("\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	out.print( applInfo.getName() + ": ServletExec web.xml Parsing Errors");
	out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
	// The message text is written as given between the title bar and the error table.
	if (message != null) {
	out.print("\r\n\t");
	out.print( message );
	out.print("\r\n");
	}
	out.print("\r\n\t\t\r\n");
	if (writeError == true) {
	out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
	}
	out.print("\t\t\r\n\t\r\n");

	out.print("\r\n\r\n\t");

/***************************  Beginning of Table Section ************************/
	out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n");
	out.print("\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
	out.print("\r\n\r\n");
	out.print("\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n");
	out.print("\r\n");
	out.print("\t<tr>\r\n");
	out.print("\t\t<td align=\"center\" class=\"tdHeader\" colspan=\"2\">ServletExec encountered the following errors upon parsing a user-defined Deployment Descriptor. If you submit changes using the ServletExec Admin pages now, your existing Web.xml file will be overwritten with the erroneous data omitted.</td>\r\n");
	out.print("\t<tr>\r\n");
	out.print("\r\n");
	out.print("\t");
	// The list is read through size() and elementAt(i), and each entry is cast to String. An empty
	// list leaves only the heading row and the two separator rows.
	for (int i = 0; i < applInfo.xmlParsingErrors.size(); i++) {
	out.print("\r\n");
	out.print("\t\r\n\t<tr>\r\n");
	out.print("\t\t<td align=\"center\" class=\"tdNormal\">");
	// Rows are numbered from 1, so index 0 is shown as "1.".
	out.print( String.valueOf(i+1) );
	out.print(".</td>\r\n");
	out.print("\t\t<td>");
	out.print( (String)applInfo.xmlParsingErrors.elementAt(i) );
	out.print("</td>\r\n");
	out.print("\t</tr>\r\n");
	out.print("\t\t\r\n\t");
	}
	out.print("\t\t\r\n");
	out.print("\r\n");
	out.print("\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n");
	out.print("  \r\n");
	out.print("\t");
	out.print("\t\t</table>\r\n");
	out.print("\t</td></tr>\r\n");
	out.print("</table>");
	out.print("     \r\n");
	out.print("\t    \t   \r\n");

/***************************  End of Table Section ************************/

	out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
	out.print( contextPrefix + webAppAdminPrefix);
	out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor Company</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n");
	out.print("</FORM></div></body></HTML>");
	out.print("\r\n");

			}  // end page body

			catch (Throwable t) {
				// Passing the throwable lets the page context run its error handling. The return
				// still runs the finally block.
				pageContext.handlePageException(t); // this will cause the error page to be invoked
				return;
			}

			finally {

				// Flushing in finally pushes out whatever part of the page was written, even after
				// a failure part way through.
				out.flush();

				// Returns the page context obtained at the top to the factory. This is done on
				// every path, so contexts are not held after the request ends.
				factory.releasePageContext(pageContext);

			}

  }
}
