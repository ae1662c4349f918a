/*
 * Renders an HTML admin page that lists each web application's current and maximum request counts,
 * with a total row, and lets the user reset maxima or change how often the page reloads. The page
 * reads everything from the request: the "info" attribute supplies the parallel lists of
 * application names and ApplicationInfo records, while "writeError", "message" and
 * "newRefreshInterval" come from whatever handler forwards here after a save. The refresh interval
 * is resolved first, then turned into a Refresh header that reloads this same page with the
 * interval in its query string, so the value survives each reload. The form posts to
 * /admin/SetMonRequests, and any exception is passed to the page context before the writer is
 * flushed and released.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.ServerHostInfo;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _monRequests_xjsp extends com.seldabex.servletexec.JspHttpJspPage 
implements com.seldabex.servletexec.JspFileDependencies {
	/**
	 * Each entry pairs the absolute path of an included page fragment with a fixed number;
	 * getFileDependencies hands this array to the container.
	 */
	private com.seldabex.servletexec.JspFileDependency[] jsp_na_file_dependencies = {
		new com.seldabex.servletexec.JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",
				1055798366000L),
		new com.seldabex.servletexec.JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",
				1056061363000L),
		new com.seldabex.servletexec.JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",
				1051645223000L),
		new com.seldabex.servletexec.JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",
				1051645223000L),
		new com.seldabex.servletexec.JspFileDependency(
				"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",
				1055798366000L) 
		};
	
	/**
	 * Returns the field itself, so callers see and share the same array instance.
	 */
	public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
		return jsp_na_file_dependencies;
	}
	private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = 
		new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] {
				
		});
	
	/**
	 * Builds the whole response in one pass: it sets the headers, resolves the refresh interval,
	 * writes the header markup, the per-application table with totals, the interval form and the
	 * footer, all inside a try whose finally always releases the page context.
	 */
	public void
	_jspService(HttpServletRequest request, HttpServletResponse response)
		throws java.io.IOException, ServletException {

        // The content type and charset are set before the page context and its writer are
        // obtained, so the writer encodes output as ISO-8859-1.
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory _jspxFactory = JspFactory.getDefaultFactory();
        // The page context is requested without a session and with autoflush on; every out.print
        // below goes through its writer.
        PageContext pageContext = _jspxFactory.getPageContext(this,
                      request, response,
			"null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        JspWriter out = pageContext.getOut();
        try {
								out.print( "\r\n\r\n");
      out.print( "\r\n\r\n");
      boolean writeError = false;	// flag used to indicate error while saving data
										// If the attribute is absent, writeError stays false and
										// the save-failure paragraph further down is not written.
										Boolean b = (Boolean)request.getAttribute("writeError");
										if( b != null )
										    writeError = b.booleanValue();

										boolean msie = false;	// set for MSIE user agents
										String ua = request.getHeader("user-agent");
										if( ua != null && ua.indexOf("MSIE") > 0 )
												msie = true;

										// When non-null, this text is printed as-is just below the
										// title bar.
										String message = (String)request.getAttribute("message");
										
      out.print( "\r\n\r\n");

String pageTitle = "Monitor Requests";
String action = "/admin/SetMonRequests";
// This attribute must be set before this page runs; a null value throws inside the loop below, and
// that exception reaches handlePageException.
ServerHostInfo info = (ServerHostInfo)request.getAttribute("info");
// Default used when neither the attribute nor a parsable query string gives a value.
int	interval = 10;

// Running sums filled by the application loop and printed in the Total row.
int	totalCurrent = 0;
int	totalMax = 0;

// get the interval from the user request
Integer interval2 = (Integer)request.getAttribute("newRefreshInterval");
// A value from a just-submitted form takes priority over the one carried in the reload URL.
if( interval2 != null ) {
	interval = interval2.intValue();
}
else {
	// The query string is only read when no "newRefreshInterval" attribute was set, which is the
	// case on the automatic reloads driven by the Refresh header.
	String qstring = request.getQueryString();
	if( qstring != null ) {
		try {
			// Skips the parameter name by length alone, so the interval must be the only
			// parameter. For example, "refreshInterval=30" gives 30. "refreshInterval=30&x=1"
			// fails to parse, and any string shorter than the prefix throws, so in both cases the
			// interval stays 10. The Refresh header then becomes, for context "/app", 30;
			// URL="/app/admin/monRequests.jsp?refreshInterval=30".
			interval = Integer.parseInt(qstring.substring("refreshInterval=".length()));
		}
		catch( Exception e ) {}
	}
}

// Setup the refresh header to reload this page after the interval
response.setHeader("Refresh", interval+"; URL=\""+request.getContextPath()+"/admin/monRequests.jsp?refreshInterval="+interval+"\"");

 // The help link opens default.jsp with this file name as its page parameter.
 String helpFile = "monRequests_help.html";
 String anchor = null;
      out.print( "\r\n\r\n<html>\r\n\r\n<head>\r\n\t<title>\"");
      out.print( String.valueOf(pageTitle));
      out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print( String.valueOf(request.getContextPath()+action));
      out.print( "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
      // The help URL gets an extra link parameter only when an anchor is set. With anchor null, it
      // is /admin/help/default.jsp?page=monRequests_help.html under the context path.
      if (anchor == null) {
      out.print( "\r\n\t\t\t\t\t");
      out.print( "\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( String.valueOf(request.getContextPath()+"/admin/help/default.jsp?page="+helpFile));
      out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t");
      out.print( "\r\n\t\t\t\t\t");
      } else {
      out.print( "\r\n\t\t\t\t\t\t");
      out.print( "\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( String.valueOf(request.getContextPath()+"/admin/help/default.jsp?page="+helpFile+"&link="+anchor));
      out.print( "','');\">Help</a>\r\n\t\t\t\t\t");
      out.print( "\r\n\t\t\t\t\t");
      }
      out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t");
      out.print( "\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n");
      out.print( "<table width=\"100%\" height=\"11\" background=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      out.print( "<table width=\"100%\" height=\"33\" background=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print( String.valueOf(pageTitle));
      out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      if (message != null ) {
      out.print( "\r\n\t");
      out.print( String.valueOf(message));
      out.print( "\r\n");
      }
      out.print( "\r\n\r\n");
      // Set by the forwarding handler when saving the settings failed.
      if( writeError ) {
      out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
      }
      out.print( "\r\n");
      out.print( "\r\n\r\n\t");
      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
      out.print( "\r\n\t");
      out.print( "\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Web Application Name</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Current Requests</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Maximum Requests</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Reset Maximum Requests</td>\r\n\t</tr>\r\n\t\t");
      out.print( "\r\n\t\r\n");
      // Both lists are read by the same index, so applications must hold at least as many entries
      // as applName. An application name at index 2 is always paired with the ApplicationInfo at
      // index 2.
      for( int i=0;i < info.applName.size();i++ ) {
										String applName = (String)info.applName.elementAt(i);
										ApplicationInfo info2 = (ApplicationInfo)info.applications.elementAt(i);
      out.print( "\r\n\t\t\t\r\n\t");
      out.print( "\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"40%\" class=\"tdNormal\">");
      out.print( String.valueOf(applName));
      out.print( "</td>\r\n\t\t\t\r\n\t\t");
      out.print( "\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">");
      out.print( String.valueOf(info2.currentRequests));
      out.print( "</td>\r\n\t\t");
  												// Added while the row is written, so the totals
  												// cover exactly the rows shown.
  												totalCurrent += info2.currentRequests;	
      out.print( "\r\n\t\t\t\r\n\t\t");
      out.print( "\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">");
      out.print( String.valueOf(info2.maxRequests));
      out.print( "</td>\r\n\t\t");
  												totalMax += info2.maxRequests;	
      out.print( "\r\n\t\t\t\t\r\n\t\t");
      // Every row's checkbox shares the name "reset" and carries the application name as its
      // value, so the POST lists each ticked application as a separate reset value.
      out.print( "\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><input type=checkbox name=\"reset\" value=\"");
      out.print( String.valueOf(applName));
      out.print( "\"></td>\r\n\t</tr>\r\n\t\r\n");
      }
      out.print( "\r\n\t\t\r\n\t");
      out.print( "\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"40%\" class=\"tdNormal\"><b>Total</b></td>\r\n\t\t\t\r\n\t\t");
      out.print( "\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><b>");
      // With two applications at 3 and 4 current requests, this prints 7; the maximum column is
      // summed the same way.
      out.print( String.valueOf(totalCurrent));
      out.print( "</b></td>\r\n\t\t\t\t\r\n\t\t");
      out.print( "\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><b>");
      out.print( String.valueOf(totalMax));
      out.print( "</b></td>\r\n\t\t\t\t\r\n\t\t");
      // All three submit buttons are named "action", so the handler tells the buttons apart by the
      // posted value: "Reset All", "Reset" or "Update Refresh Interval".
      out.print( "\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">&nbsp;</td>\r\n\t</tr>\r\n\t\t\r\n\t<tr>\r\n\t\t<td width=\"40%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td width=\"20%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Reset All\"></td>\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Reset\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\r\n\t");
      out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print( "\r\n\r\n\t");
      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
      out.print( "\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Refresh Interval</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=5 name=interval value=\"");
      // The field is prefilled with the interval that is actually in effect, so a resubmit keeps
      // the same value unless the user edits it.
      out.print( String.valueOf(interval));
      out.print( "\">&nbsp;Seconds</td>\r\n\t</tr>\r\n\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\" colspan=\"4\"><input class=\"button\" type=submit name=\"action\" value=\"Update Refresh Interval\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t");
      out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print( "\r\n\r\n");
      out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( String.valueOf(request.getContextPath()));
      out.print( "/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor Ltd.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
      out.print( "\r\n");
      } catch( Throwable t) {
             // Any Throwable raised while building the page, including one from a missing "info"
             // attribute, goes to the page context's error handling instead of escaping the
             // method.
             pageContext.handlePageException(t);
      } finally {
             // The buffered output is flushed before the page context is released, so the writer
             // is still usable here; the release runs even when an error was handled.
             out.flush();
             _jspxFactory.releasePageContext(pageContext);
      }
	}
}
