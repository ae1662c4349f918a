/*
 * Renders an HTML admin page that lists each web application's current active, swapped and maximum
 * active session counts with column totals, and reloads itself on a timer. The one request method,
 * _jspService, reads a ServerHostInfo and optional flags from request attributes and picks the
 * refresh interval. It then sets a Refresh header and writes the page top to bottom into the
 * JspWriter. A POST form around the tables carries per-application reset checkboxes, reset buttons
 * and an interval field to the SetMonSessions path. The page context comes from JspFactory and is
 * released in a finally block after the writer is flushed.
 */
package peldalin._admin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.ServerHostInfo;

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
 * Final page class whose only request entry is _jspService; it also answers getFileDependencies
 * for the dependency interface it implements.
 */
public final class _monSessions_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies  {
// d:\cvsroot\SE5.0\ServletExec\sources\admin\init.jspf
// d:\cvsroot\SE5.0\ServletExec\sources\admin\header.jspf
// d:\cvsroot\SE5.0\ServletExec\sources\admin\tableHeader.jspf
// d:\cvsroot\SE5.0\ServletExec\sources\admin\tableFooter.jspf
// d:\cvsroot\SE5.0\ServletExec\sources\admin\footer.jspf

private com.seldabex.servletexec.JspFileDependency[] fileDependencies = new com.seldabex.servletexec.JspFileDependency[] {

new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L),
new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",1056061363000L),
new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L),
new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L),
new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L)};

/**
 * Returns the same array instance on every call, so any caller that changes an element changes it
 * for all later callers; each entry pairs an included fragment's path with a long value.
 */
public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() { 
        return fileDependencies; 
} 

/**
 * Built with an empty parameter array, so it holds no function mappings.
 */
private com.seldabex.servletexec.JspFunctionMapper functionMapper=new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] { 
});
    
/**
 * Works in one pass: read request state, compute values and headers, then stream HTML in document
 * order; any Throwable goes to the page context and cleanup always runs.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
  // Set before the writer is obtained at the getOut call, so the output is encoded as iso-8859-1
  // and the header goes out before any body text.
  response.setContentType("text/html; charset=iso-8859-1");

    JspFactory factory = JspFactory.getDefaultFactory();
    // needsSession is false, so this page does not ask for an HTTP session, and autoflush is true.
    PageContext pageContext = factory.getPageContext(this, request, response,
                                                      "null", false, 8, true);
  ServletConfig config = pageContext.getServletConfig();
  ServletContext application = pageContext.getServletContext();
  final Object page = this;
      
  JspWriter out = pageContext.getOut();
  try {  
    out.print( "\r\n\r\n" );
    out.print( "\r\n\r\n" );
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
boolean writeError = false;
// A missing attribute leaves writeError false; only a Boolean true stored under "writeError" turns
// on the save-failure banner printed further down.
Boolean writeErrorFlag = (Boolean)request.getAttribute("writeError");
if (writeErrorFlag != null)
   writeError = writeErrorFlag.booleanValue();

boolean msdom=false;
// msdom becomes true only when the header is present and contains "MSIE" at a position past index
// 0; with no user-agent it stays false.
String useragent = request.getHeader("user-agent");
if(useragent != null) {
        if (useragent.indexOf("MSIE") > 0)
                msdom = true;
}

// Optional text, written into the page only when non-null.
String message = (String)request.getAttribute("message");

 
        /* -------- End JSP 'Scriptlet' code ------- */
 
out.print( "\r\n\r\n" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
String			title;
String			actionPath;

// Must be set by the caller: the table loop dereferences info with no null check, so a missing
// attribute throws there and the exception reaches handlePageException.
ServerHostInfo info = (ServerHostInfo)request.getAttribute("info");
// Default of 10 seconds, kept when neither source below yields a number.
int refreshInterval = 10;
// A newRefreshInterval request attribute takes precedence over the query string.
Integer count = (Integer) request.getAttribute("newRefreshInterval");
if (count != null)
    refreshInterval = count.intValue();
else {
    // The query string is read as one parameter: everything after the first 16 characters (the
    // length of "refreshInterval=") is parsed, so "refreshInterval=30" gives 30.
    String sRefreshInterval = request.getQueryString();
    if (sRefreshInterval != null) {
        try {
            // A shorter query string makes substring throw and a non-numeric tail makes parseInt
            // throw; both are caught and leave the previous value, 10.
            refreshInterval = Integer.parseInt(sRefreshInterval.substring("refreshInterval=".length()));
        }
        catch (Exception e) {
        }
    }
}
// These three totals start at zero and are summed inside the application loop, so an empty
// application list prints zeros in the Total row.
int totalActiveSessions = 0;
int totalMaxActiveSessions = 0;
int totalNumSwappedSessions = 0;

	title = "Monitor Sessions";
	
	actionPath="/admin/SetMonSessions";
	

	
	// Reloads the page after refreshInterval seconds and passes the interval back in the query
	// string for the parse above; for interval 30 and context path "/ctx" the value is 30;
	// URL="/ctx/admin/monSessions.jsp?refreshInterval=30".
	response.setHeader("Refresh", "" + refreshInterval + "; URL=\"" + request.getContextPath() + "/admin/monSessions.jsp?refreshInterval=" + refreshInterval + "\"");

 
        /* -------- End JSP 'Scriptlet' code ------- */
 
out.print( "\r\n\r\n" );
    
// Name of the help page passed to openHelpWindow in the header link below.
String helpPage="monSessions_help.html";
String helpLink=null;

 out.print( "<html>\r\n\r\n<head>\r\n\t<title>\"" ); 
    
out.print( String.valueOf( title) ); 
    
out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"" ); 
    
out.print( String.valueOf( request.getContextPath() + actionPath) ); 
    
out.print( "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t" ); 
    
// With helpLink left null, the URL carries only the page parameter; a non-null helpLink would
// append a link parameter to the same URL.
if(helpLink == null){  
out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" ); 
    
out.print( String.valueOf( request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage) ); 
    
out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t" ); 
    
} 
else{ 
out.print( "\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" ); 
    
out.print( String.valueOf( request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink) ); 
    
out.print( "','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t" ); 
    
} 
out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" ); 
    
out.print( String.valueOf( request.getContextPath()) ); 
    
out.print( "/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" ); 
    
out.print( String.valueOf( title) ); 
    
out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
if (message != null) {

 
        /* -------- End JSP 'Scriptlet' code ------- */
 
out.print( "\r\n\t" ); 
// Written as-is into the HTML, directly under the title bar.
out.print( String.valueOf( message) ); 
out.print( "\r\n" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
}

 
        /* -------- End JSP 'Scriptlet' code ------- */
 
out.print( "\r\n\r\n" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
if (writeError)
	out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
				

 
        /* -------- End JSP 'Scriptlet' code ------- */
 
out.print( "\r\n" ); 
out.print( "\r\n\r\n\t" ); 
// Outer layout table wrapping the session grid; the grid has five columns, matching the colspan of
// its separator rows.
out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">" ); 
out.print( "\r\n\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"5\"></td></tr>\r\n\t\r\n\t<tr>\t\r\n\t\t<td align=\"center\" class=\"tdHeader\">Web Application Name</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Current Active</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Current Swapped</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Max Active</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Reset Max Active</td>\r\n\t</tr>\r\n\t\t\r\n" ); 
out.print( "\t\r\n" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    


for (int iii = 0; iii < info.applName.size(); iii++) {
	// applName and applications are read by the same index, so element iii of both vectors must
	// describe the same application and applications must have at least as many elements as
	// applName.
	String applName = (String) info.applName.elementAt(iii);
	ApplicationInfo vaInfo =
		(ApplicationInfo) info.applications.elementAt(iii);

 
        /* -------- End JSP 'Scriptlet' code ------- */
 
out.print( "\r\n\t\t\t\r\n\t" ); 
out.print( "\r\n\t<tr>\r\n\t\t<td align=center class=\"tdNormal\"><a href=\"" ); 
    
out.print( String.valueOf(request.getContextPath()) ); 
    
out.print( "/admin/sessionDetail.jsp?contextIndex=" ); 
    
// The detail link identifies the application by its position iii in the vectors, not by name.
out.print( String.valueOf(iii) ); 
    
out.print( "\">" ); 
out.print( String.valueOf( applName) ); 
out.print( "</a></td>\r\n\t\t\t\t\t\t\t\r\n\t\t" ); 
out.print( "\r\n\t\t<td align=center class=\"tdNormal\">\r\n\t\t" ); 
    
// Each count is fetched once for display and again for the running total, so the total row sums
// the values read on the second call.
out.print( String.valueOf( vaInfo.getSessionManagerWrapper().getNumCurrentActiveSessions() ) ); 
    
out.print( "</td>\r\n\t\t" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
totalActiveSessions += vaInfo.getSessionManagerWrapper().getNumCurrentActiveSessions();

 
        /* -------- End JSP 'Scriptlet' code ------- */
out.print( "\r\n\t\t\t\t\r\n\t\t" ); 
out.print( "\r\n\t\t<td align=center class=\"tdNormal\">\r\n\t\t" ); 
    
out.print( String.valueOf( vaInfo.getSessionManagerWrapper().getNumSwappedSessions() ) ); 
    
out.print( "</td>\r\n\t\t" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
totalNumSwappedSessions += vaInfo.getSessionManagerWrapper().getNumSwappedSessions();

 
        /* -------- End JSP 'Scriptlet' code ------- */
out.print( "\r\n\t\t\t\r\n\t\t" ); 
out.print( "\r\n\t\t<td align=center class=\"tdNormal\">\r\n\t\t" ); 
    
out.print( String.valueOf( vaInfo.getSessionManagerWrapper().getMaxActiveSessions() ) ); 
    
out.print( "</td>\r\n\t\t" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
totalMaxActiveSessions += vaInfo.getSessionManagerWrapper().getMaxActiveSessions();

 
        /* -------- End JSP 'Scriptlet' code ------- */
out.print( "\r\n\t\t\t\t\r\n\t\t" ); 
// Every row's checkbox shares the name "reset", so a submit sends one value per checked
// application, each value being the application name.
out.print( "\r\n\t\t<td align=center class=\"tdNormal\"><input type=checkbox name=\"reset\" value=\"" ); 
out.print( String.valueOf(applName) ); 
out.print( "\"></td>\r\n\t</tr>\r\n\t\r\n" ); 
 
    /* -------- Start JSP 'Scriptlet' code ------- */
    
}

 
        /* -------- End JSP 'Scriptlet' code ------- */
out.print( "\r\n\t\t\r\n\t" ); 
out.print( "\r\n\t<tr>\r\n\t\t<td align=center width=\"36%\" class=\"tdNormal\"><b>Total</b></td>\r\n\t\t\t\t\r\n\t\t" ); 
out.print( "\r\n\t\t<td align=center width=\"16%\" class=\"tdNormal\"><b>" ); 
    
// Totals are printed only after the loop has visited every application.
out.print( String.valueOf(totalActiveSessions) ); 
    
out.print( "</b></td>\r\n\t\t\t\t\r\n\t\t" ); 
out.print( "\r\n\t\t<td align=center width=\"16%\" class=\"tdNormal\"><b>" ); 
    
out.print( String.valueOf(totalNumSwappedSessions) ); 
    
out.print( "</b></td>\r\n\t\t\t\t\r\n\t\t" ); 
out.print( "\r\n\t\t<td align=center width=\"16%\" class=\"tdNormal\"><b>" ); 
    
out.print( String.valueOf(totalMaxActiveSessions) ); 
    
out.print( "</b></td>\r\n\t\t\t\t\r\n\t\t" ); 
// Both reset buttons and the interval button share the name "action"; the handler tells them apart
// by the submitted value "Reset All", "Reset" or "Update Refresh Interval".
out.print( "\r\n\t\t<td align=center width=\"16%\" class=\"tdNormal\">&nbsp;</td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td width=\"36%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td width=\"16%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td width=\"16%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=center width=\"16%\" class=\"tdNormal\"><input  class=\"button\" type=submit name=\"action\" value=\"Reset All\"></td>\r\n\t\t<td align=center width=\"16%\" class=\"tdNormal\"><input  class=\"button\" type=submit name=\"action\" value=\"Reset\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"5\"></td></tr>\r\n\r\n\t" ); 
out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" ); 
out.print( "\r\n\t\t\r\n\t" ); 
out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">" ); 
out.print( "\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=center class=\"tdHeader\"><b>Refresh Interval</b></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td align=center class=\"tdNormal\"><input type=text size=5 name=interval value=\"" ); 
// Prefills the field with the interval in effect for this response, whether it came from the
// attribute, the query string or the default.
out.print( String.valueOf(refreshInterval) ); 
out.print( "\">&nbsp;Seconds</td>\r\n\t</tr>\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input class=\"button\" type=submit class=\"normalText\" name=\"action\" value=\"Update Refresh Interval\"></td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t" ); 
out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" ); 
out.print( "\r\n\r\n" ); 
out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"" ); 
out.print( String.valueOf( request.getContextPath()) ); 
out.print( "/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" ); 
out.print( String.valueOf( request.getContextPath()) ); 
out.print( "/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#666666\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>" ); 
 out.print( "\r\n" ); 
  } catch (Throwable t) {
 // Hands any error raised while building the page to the page context instead of letting it
 // propagate.
 pageContext.handlePageException(t);
  } finally {
    // Flushes buffered output before the page context is released; both run even when an exception
    // was handled.
    out.flush();
    factory.releasePageContext(pageContext);
  }   
}

}
