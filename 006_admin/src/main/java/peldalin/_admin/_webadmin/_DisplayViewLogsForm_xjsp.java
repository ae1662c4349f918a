/*
 * Renders the admin View Logs form page: a header with a help link, an optional message and error
 * banner, a log file selector, an entry count field and, unless the page is included, a footer.
 * Every input comes from request attributes, and each one except applInfo and webAppAdminPrefix
 * has a default when absent. The form posts to ViewLogEntries under the context path and admin
 * prefix. The class also reports, through getFileDependencies, a fixed list of five fragment
 * files, each with a long value.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _DisplayViewLogsForm_xjsp 
	extends JspHttpJspPage
	implements JspFileDependencies { 
	/**
	 * Returns the field array itself, so callers see the same five entries.
	 */
	public JspFileDependency[] getFileDependencies() {
		return fileDependencies;
	}

	/**
	 * Each entry pairs a fragment path (init, header, tableHeader, tableFooter, footer) with a
	 * fixed long value.
	 */
	private JspFileDependency[] fileDependencies = {
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 
			1055798369000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 
			1056146554000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 
			1051221463000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 
			1051221463000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 
			1054759528000L)};

	private JspFunctionMapper funcMapper
		= new JspFunctionMapper(new JspFunctionMapperParam[0]);
	public void _jspService(HttpServletRequest request, 
                          HttpServletResponse response)
		throws ServletException, IOException {

		response.setContentType("text/html; charset=iso-8859-1");
		JspFactory _jspFactory = JspFactory.getDefaultFactory();
		PageContext pageContext = _jspFactory.getPageContext(this,
			request, response, "null", false, 8, true);
		javax.servlet.ServletConfig config = pageContext.getServletConfig();
		javax.servlet.ServletContext application = pageContext.getServletContext();
		_DisplayViewLogsForm_xjsp page = this;
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		try {
			out.print("\r\n\r\n");
			out.print("\r\n\r\n");
	// This attribute must be set before the page runs, because the page calls getName() on it and
	// reads logger.slogName from it further down.
	com.seldabex.servletexec.ApplicationInfo applInfo = (com.seldabex.servletexec.ApplicationInfo)request.getAttribute("applInfo");

	/*
	 *	writeError - a flag indicating if an error occurred
	 */
	boolean writeError = false;
	// An absent attribute keeps writeError false. If it is present, its Boolean value decides
	// whether the error banner is shown.
	Boolean wrErr = (Boolean)request.getAttribute("writeError");
	if (wrErr != null)
		writeError = wrErr.booleanValue();

	boolean msie = false;
	String ua = request.getHeader("user-agent");
	// The flag needs "MSIE" at an index above 0. For example "Mozilla/4.0 (compatible; MSIE 6.0)"
	// finds it mid-string and sets msie.
	if ( ua != null && ua.indexOf("MSIE") > 0 )
		msie = true;

	/*
	 *	Message - an optional message to display at the top of the page.
	 */
	String message = (String)request.getAttribute("message");
	
	/*
	 *	webAppAdminPrefix - the ServletExec Admin path below the context path.
	 */
	String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");

			out.print("\r\n\r\n");


/*
 *	Page title and context-sensitive help info.
 */
final String titleSuffix = ": View&nbsp;Logs";
// The help page name becomes the page parameter of the help link in the header.
String helpPage = "DisplayViewLogsForm_help.html";
// Because helpLink stays null, the header takes the branch whose URL has no &link parameter.
String helpLink = null;

/*
 *	Action is the servlet that handles the posting of this form.
 */
final String viewLogsAction = webAppAdminPrefix + "/ViewLogEntries";

// The count defaults to 25 when no Integer attribute is given, and the value is echoed back into
// the entries text field.
int entries = 25;
Integer nint = (Integer)request.getAttribute("entries");
if (nint != null)
	entries = nint.intValue();

// The log name defaults to Servlet.log. It is compared as an exact string with each option label
// to mark the selected one.
String viewLog = (String)request.getAttribute("viewLog");
if (viewLog == null)
	viewLog = "Servlet.log";

// When true, the page leaves out the footer and the closing FORM, body and HTML tags, so an
// enclosing page must close them.
boolean isInclude = false;
Boolean inc = (Boolean)request.getAttribute("isInclude");
if (inc != null)
	isInclude = inc.booleanValue();

			out.print("\r\n\r\n");
			out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
			// The title is printed inside literal double quotes, for example "Name:
			// View&nbsp;Logs" with the quotes included.
			out.print(String.valueOf(( applInfo.getName()+titleSuffix )));
			out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
			// Static asset URLs join the context path and the admin prefix. For example "/app"
			// with "/admin" gives "/app/admin/styleIE.css".
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
			out.print(String.valueOf(( request.getContextPath() + viewLogsAction )));
			out.print("\" METHOD=\"POST\">\r\n\r\n");
			out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
			// Both branches point at help/default.jsp. Only the second adds &link=, so with a
			// prefix of "/admin" this branch yields
			// "/admin/help/default.jsp?page=DisplayViewLogsForm_help.html".
			if (helpLink == null) { 
			out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage)));
			out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
			}else{
			out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink )));
			out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
			}
			out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n");
			out.print("<table width=\"100%\" height=\"33\" background=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			out.print(String.valueOf(( applInfo.getName()+titleSuffix )));
			out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
			if (message != null) { 
			out.print("\r\n\t");
			// The message is printed as-is, so it may carry its own HTML.
			out.print(String.valueOf( message ));
			out.print("\r\n");
			} 
			out.print("\r\n\t\t\r\n");
			if (writeError) { 
			out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
			} 
			out.print("\t\t\r\n\t\r\n");
			out.print("\r\n\r\n\t");
			out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
			out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=right width=\"40%\" class=\"tdHeader\">Log File:</td>\r\n\t\t<td class=\"tdNormal\"><select name=\"logfile\">\r\n\t\t\r\n\t\t");
			out.print("\r\n\t\t");
			// The base log is offered only if a file exists at slogName. Its label is the literal
			// Servlet.log whatever slogName holds.
			if(new File(applInfo.logger.slogName).exists()) { 
				if (viewLog.equals("Servlet.log")){
			out.print("\r\n\t\t\t\t<option selected>Servlet.log\r\n\t\t\t");
				}else{
			out.print("\r\n\t\t\t\t<option>Servlet.log\r\n\t\t\t");
				} 
			} 
			// Rotated logs are probed as slogName.1, slogName.2 and so on, and the loop stops at
			// the first number with no file. For example, with .1 and .2 present and .3 missing,
			// two options are written and index ends at 3, while a later .4 is never listed.
			int index = 1;
			while(new File(applInfo.logger.slogName + "." + index).exists()) {
				// Options carry no value attribute, and the selected check compares viewLog with
				// "Servlet.log." plus the index, e.g. "Servlet.log.2".
				if(viewLog.equals( "Servlet.log." + index )){ 
			out.print("\r\n\t\t\t\t\t<option selected>Servlet.log.");
			out.print(String.valueOf( index ));
			out.print(" \r\n\t\t\t\t");
				} else { 
			out.print("\r\n\t\t\t\t\t<option>Servlet.log.");
			out.print(String.valueOf( index ));
			out.print(" \r\n\t\t\t\t");
				}
				++index;
			}
			out.print("\r\n\t\t</select>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=right nowrap width=\"40%\" class=\"tdHeader\">Display Last:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=8 name=\"entries\" value=\"");
			// The text field is pre-filled with the current count, so resubmitting keeps the last
			// choice.
			out.print(String.valueOf( entries ));
			out.print("\"><B>entries</B></td>\r\n\t</tr>\r\n\t\r\n    <tr>\r\n        <td class=\"tdNormal\"></td> \r\n        <td class=\"tdNormal\">\r\n        \t<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"View Log File\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\">\r\n        </td>\r\n    </tr>\r\n    \r\n    <tr class=\"seperator\"><td colspan=\"2\"></td></tr></table>\r\n\r\n    ");
			out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
			out.print("     \r\n\r\n");
			// A standalone page gets the footer, which closes the form and the document.
			if (!isInclude) { 
			out.print("\r\n\t");
			out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
			out.print(String.valueOf(( request.getContextPath() + webAppAdminPrefix )));
			out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
			out.print("\r\n");
			} 
			out.print("\t\r\n\t\r\n");
		} 
		catch (Throwable throwable) {
			// A missing applInfo or any other failure thrown above ends up in this handler.
			pageContext.handlePageException(throwable);
		} finally { 
			// This runs in every case, so partial output is flushed and the page context released.
			out.flush(); 
			_jspFactory.releasePageContext(pageContext);
		}
	}
}
