/*
 * Renders the admin "View Logs" form as HTML. It first reads request attributes supplied by
 * whatever dispatches here: entries, viewLog, isInclude, info, and optionally message and
 * writeError. It then writes the page header with a help link and fills a logfile drop-down by
 * checking which log files exist on disk, marking as selected the option whose name equals
 * viewLog. The form posts the chosen logfile and the entries count to /admin/ViewLogEntries under
 * the context path. All output goes through one JspWriter taken from a PageContext, which is
 * flushed and released in the finally block.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServerHostInfo;
import com.seldabex.servletexec.ServletExec;
import com.seldabex.servletexec.ServletExecServer;

import java.io.File;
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
 * The page class is final and extends the container's JspHttpJspPage, so the container calls
 * _jspService once per request. It also reports its included fragments through
 * JspFileDependencies.
 */
public final class _displayViewLogsForm_xjsp
	extends JspHttpJspPage
	implements JspFileDependencies {
	/**
	 * Each entry pairs the path of an included fragment with a long timestamp for that file. The
	 * array is built once per instance and handed out unchanged by getFileDependencies.
	 */
	private JspFileDependency[] fileDependencies =
		{
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",
				1055798366000l),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",
				1056061363000l),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",
				1051645223000l),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",
				1051645223000l),
			new JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",
				1055798366000l)};
	/**
	 * Returns the same array instance each time, so any change a caller makes to it is visible to
	 * later callers.
	 */
	public JspFileDependency[] getFileDependencies() {
		return fileDependencies;
	}
	private JspFunctionMapper functionMapper =
		new JspFunctionMapper(new JspFunctionMapperParam[] {
		});
	/**
	 * The base name of the access log. Rotated copies are probed as access.log.1, access.log.2 and
	 * so on.
	 */
	private static final String WAS_ACCESS_LOG = "access.log";
	/**
	 * The prefix for the server's own logs. The code probes ServletExec.log, then
	 * ServletExec.log.N, then ServletExecNative.log.
	 */
	private static final String SERVLET_EXEC_LOG = "ServletExec";
	/**
	 * Builds the whole page in one pass. The request must carry the Integer "entries" and the
	 * Boolean "isInclude" attributes. If either is missing, the unboxing below throws a
	 * NullPointerException, which the catch block passes to handlePageException.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		// The content type is set before getPageContext, so it is in place before the writer
		// produces any output.
		response.setContentType("text/html; charset=iso-8859-1");
		JspFactory jspxf = JspFactory.getDefaultFactory();
		// Asks for a page context without a session (the false argument) and with auto-flush on
		// (the final true). The context supplies the config, application and out objects used
		// below.
		PageContext pageContext =
			jspxf.getPageContext(
				this,
				request,
				response,
				"null",
				false,
				8,
				true);
		ServletConfig config = pageContext.getServletConfig();
		ServletContext application = pageContext.getServletContext();
		Object page = this;
		JspWriter out = pageContext.getOut();
		try {
    out.print(""); out.print("\r\n");
 out.print("\r\n");
	String title,entriesAction;
	int entries; String helpPage, viewLog;
	String helpLink; ServerHostInfo info;
	boolean isInclude;
	 out.print("\r\n\r\n");


	Boolean writeErrorAttr; String msg;
	boolean blnIE, writeError = false;

	  // writeError stays false unless the attribute is present. A Boolean.FALSE attribute also
	  // leaves it false.
	  writeErrorAttr = (Boolean)request.getAttribute("writeError");

	if ( writeErrorAttr != null )  writeError = writeErrorAttr.booleanValue();
	  blnIE = false;
	String clientAgent = request.getHeader("user-agent");
	if ( ( clientAgent != null ) && ( clientAgent.indexOf( "MSIE" ) > 0 ) )
	      {  blnIE = true; }
	 msg = (String)request.getAttribute( "message" );
    out.print("\r\n");
 out.print("\r\n");
	title = "View Logs";
	entriesAction = "/admin/ViewLogEntries";
	// Unlike message and writeError, entries and isInclude are required here. viewLog must also be
	// non-null whenever any log file exists, because it is compared with equals() in the option
	// loops below.
	info   = (ServerHostInfo)request.getAttribute("info");
	entries  = ((Integer)request.getAttribute("entries")).intValue();
	viewLog   = (String)request.getAttribute("viewLog");
	isInclude = ((Boolean)request.getAttribute("isInclude")).booleanValue();
	helpPage = "viewLogs_help.html";
	helpLink = null;
	 out.print("\r\n");
 out.print("\r\n");
 out.print("<html>\r\n");
 out.print("\r\n");
 out.print("<head>\r\n");
 out.print("\t<title>\"");
 out.print(String.valueOf(title));
 out.print("\"</title>\r\n");
 out.print("\t<link rel=\"stylesheet\" href=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/styleIE.css\" type=\"text/css\">\r\n");
 out.print("\t<script LANGUAGE=\"JavaScript\" SRC=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n");
 out.print("</head>\r\n");
 out.print("\r\n");
 out.print("<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n");
 out.print("\r\n");
 out.print("<div>\r\n");
 out.print("\r\n");
 out.print("<FORM ACTION=\"");
 // The form action is the context path followed by entriesAction. For example, a context path of
 // "/se" gives "/se/admin/ViewLogEntries", and the root context ("") gives
 // "/admin/ViewLogEntries".
 out.print(String.valueOf( new StringBuffer().append(request.getContextPath()).append(entriesAction).toString() ));
 out.print("\" METHOD=\"POST\">\r\n");
 out.print("\r\n");
 out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/top_bkgd.gif\">\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td width=\"655\" height=\"28\">\r\n");
 out.print("\t\t\t<table width=\"655\" height=\"28\" background=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
 out.print("\t\t\t\t<tr>\r\n");
 out.print("\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n");
 out.print("\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n");
 out.print("\t\t\t\t\t<img src=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n");
 out.print("\t\t\t\t\t\r\n");
 out.print("\t\t\t\t\t");
// helpLink is assigned null a few lines up, so this branch builds the help URL with only the page
// parameter.
if (helpLink == null) {
 out.print("\r\n");
 out.print("\t\t\t\t\t\r\n");
 out.print("\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
 // For a context path of "/se", the URL becomes
 // "/se/admin/help/default.jsp?page=viewLogs_help.html", and the openHelpWindow script from
 // admin.js opens it.
 out.print(String.valueOf( new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpPage).toString() ));
 out.print("','');\">Help</a>\r\n");
 out.print("\t\t\t\t\t\t\r\n");
 out.print("\t\t\t\t\t");
} else {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t\r\n");
 out.print("\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
 out.print(String.valueOf( new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpPage).append("&link=").append(helpLink).toString() ));
 out.print("','');\">Help</a>\r\n");
 out.print("\t\t\t\t\t\r\n");
 out.print("\t\t\t\t\t");
}
 out.print("\r\n");
 out.print("\t\t\t\t\t\r\n");
 out.print("\t\t\t\t\t</td>\r\n");
 out.print("\t\t\t\t\t<td>\r\n");
 out.print("\t\t\t\t\t</td>\r\n");
 out.print("\t\t\t\t</tr>\r\n");
 out.print("\t\t\t</table>\r\n");
 out.print("\t\t</td>\r\n");
 out.print("\t\t\r\n");
 out.print("\t\t<td height=\"28\" width=\"100%\">\r\n");
 out.print("\t\t\t<table height=\"28\" background=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
 out.print("\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n");
 out.print("\t\t\t</table>\r\n");
 out.print("\t\t</td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("</table>\r\n");
 out.print("\t\t\r\n");
 out.print("<table width=\"100%\" height=\"11\" background=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td><img src=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("</table>\r\n");
 out.print("\r\n");
 out.print("<table width=\"100%\" height=\"33\" background=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
 out.print(String.valueOf(title));
 out.print("</td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("</table>\r\n");
 out.print("\r\n");
// The message attribute is written into the page as-is, only when it is present.
if ( msg != null ) {
 out.print("\r\n");
 out.print("\t");
 out.print(String.valueOf(msg));
 out.print("\r\n");
}
 out.print("\r\n");
 out.print("\r\n");
// This banner appears only when the writeError attribute is Boolean.TRUE.
if ( writeError ) {
 out.print("\r\n");
 out.print("\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
 out.print("\r\n");
 out.print("\r\n");
 out.print("\r\n");
 out.print("\t");
 out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n");
 out.print("\t<tr><td width=\"18%\">&nbsp;\r\n");
 out.print("\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
 out.print("\r\n");
 out.print("\r\n");
 out.print("\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\t\r\n");
 out.print("\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td align=\"right\" width=\"40%\"\" class=\"tdheader\">Log File:</td>\r\n");
 out.print("\t\t<td class=\"tdNormal\">\r\n");
 // Options below carry no value attribute, so the browser submits the option text (the bare file
 // name) as the logfile parameter.
 out.print("\t\t\t<select name=\"logfile\">\r\n");
 out.print("\t\t\r\n");
 out.print("\t\t\t");
 out.print("\r\n");
 out.print("\t\t\t");
// access logs are only listed for server type 4
if(ServletExec.context.getServerType() == 4) {

// The path is joined with ServletExec.FS between the directory and the name. The unrotated
// access.log is listed only if that exact file exists.
if (new File(ServletExecServer.getSettings().getAccessLogsDir()+
				ServletExec.FS +WAS_ACCESS_LOG).exists()){
				
				// Only the option whose text equals viewLog gets the selected attribute. If none
				// matches, the browser falls back to its default choice.
				if (viewLog.equals(WAS_ACCESS_LOG)) {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t<option selected>");
 out.print(String.valueOf(WAS_ACCESS_LOG));
 out.print("\r\n");
 out.print("\t\t\t\t    ");
					} else {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t<option>");
 out.print(String.valueOf(WAS_ACCESS_LOG));
 out.print("\r\n");
 out.print("\t\t\t\t\t");
 
					}
				} //end if file exists
// The loop stops at the first missing number. For example, if access.log.1, access.log.2 and
// access.log.4 exist, only .1 and .2 are listed, because i=3 fails the exists() test.
for(int i=1; new File(ServletExecServer.getSettings().getAccessLogsDir()+
					ServletExec.FS+WAS_ACCESS_LOG+"."+i).exists(); i++) {
					int logNum=i;
				
				// The compared name is rebuilt the same way it is printed, so "access.log.2" is
				// selected when viewLog is exactly that string.
				if (viewLog.equals(WAS_ACCESS_LOG+"."+logNum)) {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t\t<option selected>");
 out.print(String.valueOf(WAS_ACCESS_LOG ));
 out.print(".");
 out.print(String.valueOf(logNum));
 out.print("\r\n");
 out.print("\t\t\t\t\t    ");
					} else {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t\t<option>");
 out.print(String.valueOf(WAS_ACCESS_LOG));
 out.print(".");
 out.print(String.valueOf(logNum));
 out.print("\r\n");
 out.print("\t\t\t\t\t\t");
 
					}
				}
			}
 out.print("\r\n");
 out.print("\r\n");
 out.print("\t\t\t");
 out.print("\r\n");
 out.print("\t\t\t");
 
            int servletExecLog = 0;
            // When seLogDirPath is null, neither ServletExec.log nor its numbered copies are
            // probed or listed.
            if(ServletExec.seLogDirPath!=null) {
                // Here the log file name is formed by appending straight to seLogDirPath with no
                // separator, unlike the access-log path, which inserts ServletExec.FS. seLogDirPath
                // must already end with a separator for these names to resolve.
                if (new File(ServletExec.seLogDirPath+SERVLET_EXEC_LOG+".log").exists()){
		            int logNum = 1;
                    // This is the same selection rule as for access.log, applied to the unrotated
                    // server log.
                    if (viewLog.equals(SERVLET_EXEC_LOG+".log")) {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t<option selected>");
 out.print(String.valueOf(SERVLET_EXEC_LOG));
 out.print(".log\r\n");
 out.print("\t\t\t\t\t");
 
                    } else {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t<option>");
 out.print(String.valueOf(SERVLET_EXEC_LOG));
 out.print(".log\r\n");
 out.print("\t\t\t\t\t");
 
                    }
                }
                // The same first-gap rule as the access-log loop applies. With ServletExec.log.1
                // and ServletExec.log.3 present, only .1 is offered.
                for(int logNum = 1; new File(ServletExec.seLogDirPath+SERVLET_EXEC_LOG+".log."+logNum).exists(); logNum++) {
                    if (viewLog.equals(SERVLET_EXEC_LOG+".log."+logNum)) {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t\t<option selected>");
 out.print(String.valueOf(SERVLET_EXEC_LOG ));
 out.print(".log.");
 out.print(String.valueOf(logNum));
 out.print("\r\n");
 out.print("\t\t\t\t\t\t");
 
                    } else {
 out.print("\r\n");
 out.print("\t\t\t\t\t\t\t<option>");
 out.print(String.valueOf(SERVLET_EXEC_LOG));
 out.print(".log.");
 out.print(String.valueOf(logNum));
 out.print("\r\n");
 out.print("\t\t\t\t\t\t");
 
                    }
                }
            }
                int logNum = 0;
            // This check runs whether or not seLogDirPath was null above, and uses the same
            // separator-less concatenation.
            if (new File(ServletExec.seLogDirPath+SERVLET_EXEC_LOG+"Native.log").exists()){
                    logNum=1;
                    // ServletExecNative.log is offered last and has no numbered copies.
                    if (viewLog.equals(SERVLET_EXEC_LOG+"Native.log")) {
 out.print("\r\n");
 out.print("\t\t\t\t\t<option selected>");
 out.print(String.valueOf(SERVLET_EXEC_LOG));
 out.print("Native.log\r\n");
 out.print("\t\t\t\t");
 
                    } else {
 out.print("\r\n");
 out.print("\t\t\t\t\t<option>");
 out.print(String.valueOf(SERVLET_EXEC_LOG));
 out.print("Native.log\r\n");
 out.print("\t\t\t\t");
 
                    }
                }
 out.print("\r\n");
 // The drop-down closes after all probes, so the option order is: access logs, server log,
 // numbered server logs, then the native log.
 out.print("\t\t\t</select>\r\n");
 out.print("\t\t</td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("\t\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td align=\"right\" nowrap width=\"40%\" class=\"tdHeader\">Display Last:</td>\r\n");
 // The field is pre-filled with the entries attribute as a plain integer. The posted value is
 // whatever the user types, unvalidated here.
 out.print("\t\t<td class=\"tdNormal\"><input type=text size=8 name=\"entries\" value=\"");
 out.print(String.valueOf(entries));
 out.print("\"> <B>Entries</B></td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("\t\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td class=\"tdNormal\"></td>\r\n");
 out.print("\t\t<td class=\"tdNormal\">\t\t\r\n");
 out.print("\t\t\t<input class=\"button\" type=\"Submit\" value=\"View Log File\">&nbsp;<input class=\"button\" type=reset value=\"Reset\">\t\t\r\n");
 out.print("\t\t</td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("\r\n");
 out.print("\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\t\r\n");
 out.print("\t\r\n");
 out.print("\t");
 out.print("\t\t</table>\r\n");
 out.print("\t</td></tr>\r\n");
 out.print("</table>");
 out.print("\r\n");
 out.print("\r\n");
 out.print("");
// When isInclude is true, the footer and the closing form, div, body and html tags are all left
// out, so the surrounding page has to supply them.
if( !isInclude ) { 
 out.print("\r\n");
 out.print("\t");
 out.print("<br>&nbsp;\r\n");
 out.print("<br>&nbsp;\r\n");
 out.print("<br>&nbsp;\r\n");
 out.print("\r\n");
 out.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td background=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
 out.print(String.valueOf(request.getContextPath()));
 out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("\r\n");
 out.print("\t<tr>\r\n");
 out.print("\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n");
 out.print("\t</tr>\r\n");
 out.print("</table>\r\n");
 out.print("\r\n");
 out.print("</form></div></body></html>");
 out.print("\r\n");
}
 out.print("\t\r\n\t\t");

		} catch (Throwable e) {
			// Any Throwable thrown while rendering, including the NullPointerExceptions noted
			// above, is handed to the page context. The return leaves _jspService, but the finally
			// block still runs.
			pageContext.handlePageException(e);
			return;
		} finally {
			// Flushing here pushes out buffered HTML on both the normal and the exceptional path,
			// before the page context is released.
			out.flush();
			// Returns the page context to the factory. Nothing may use pageContext or out after
			// this call.
			jspxf.releasePageContext(pageContext);
		}
	}
}
