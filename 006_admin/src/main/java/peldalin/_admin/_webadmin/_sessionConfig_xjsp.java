/*
 * Renders an HTML admin form that shows one web application's current session-tracking settings
 * and posts edits to the SetSessionConfiguration path under the admin prefix. _jspService first
 * reads request attributes that the forwarding code must have set (applInfo, writeError, message,
 * webAppAdminPrefix). It then copies values out of the session manager configuration, converting
 * millisecond values to seconds or minutes, and writes the header, the form rows and the footer in
 * that order. Most rows appear only when applInfo.getNaExtensionsEnabled() is true, and the cookie
 * rows also need cookies to be enabled. Beyond the two instance fields, no state is kept between
 * requests.
 */
package peldalin._admin._webadmin;

public final class _sessionConfig_xjsp	 
    extends com.seldabex.servletexec.JspHttpJspPage 
    implements com.seldabex.servletexec.JspFileDependencies {

    /**
     * Lists the included fragment files, each paired with a long value. getFileDependencies hands
     * this list out to satisfy the JspFileDependencies interface.
     */
    private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {
	new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L)
	,new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L)
	,new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L)
	,new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L)
	,new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)
    };
    
    /**
     * Returns the field itself, not a copy, so a caller that changes an element changes this
     * page's list.
     */
    public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
	return fileDependencies;
    }
    
    private com.seldabex.servletexec.JspFunctionMapper functionMapper =
	new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] {
	});
    
    /**
     * Builds the whole page in one pass, and every value comes from this request's attributes and
     * headers. Any failure after the page context exists ends in the catch block, and the context
     * is released in finally.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request,
	javax.servlet.http.HttpServletResponse response)
	throws javax.servlet.ServletException, java.io.IOException {
	// Sets the content type before the page context and its writer exist, so the iso-8859-1
	// charset applies to everything written through out.
	response.setContentType("text/html; charset=iso-8859-1");
	javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
	// Passes needsSession false, so rendering this page does not itself create an HTTP session for
	// the admin user. It also passes a buffer size and autoflush true, and the error page URL
	// argument is the literal string "null".
	javax.servlet.jsp.PageContext pageContext = 
	    _jspxFactory.getPageContext(this, request, response, "null", false, 8, true
	);
	javax.servlet.ServletConfig config = pageContext.getServletConfig();
	javax.servlet.ServletContext application = pageContext.getServletContext();
	Object page = this;
	javax.servlet.jsp.JspWriter out = pageContext.getOut();
	try {

	    out.print('\r');
	    out.print('\n');
	    out.print('\r');
	    out.print('\n');
	    // Precondition: the caller must store an ApplicationInfo under "applInfo". If it is
	    // missing, the first use at the configuration lookup throws NullPointerException, which
	    // the catch block passes to handlePageException.
	    com.seldabex.servletexec.ApplicationInfo applInfo = (com.seldabex.servletexec.ApplicationInfo)request.getAttribute("applInfo");
	    boolean writeError = false;
	    // writeError stays false unless a Boolean was stored under "writeError". When true, the
	    // save-failure paragraph is shown further down.
	    Boolean boolWriteError = (Boolean)request.getAttribute("writeError");
	    if (boolWriteError != null) writeError = boolWriteError.booleanValue();
	    boolean isIE = false;
	    String browser = request.getHeader("user-agent");
	    // The test is indexOf > 0 rather than >= 0, so a user-agent string that starts with "MSIE"
	    // does not set isIE. Only an occurrence after the first character counts.
	    if (browser != null && browser.indexOf("MSIE") > 0) isIE = true;
	    String message = (String)request.getAttribute("message");
	    // Every URL on the page is built from the context path plus this prefix. If the attribute
	    // is absent, string concatenation inserts the text "null" instead.
	    String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
	    out.print('\r');
	    out.print('\n');
	    out.print('\r');
	    out.print('\n');
	    // The cast assumes the wrapper returns an SESessionManagerConfiguration. Any other type
	    // raises ClassCastException, which is handled like any other page exception.
	    com.seldabex.servletexec.session.SESessionManagerConfiguration sessionConfig = 
	    (com.seldabex.servletexec.session.SESessionManagerConfiguration)applInfo.getSessionManagerWrapper().getConfiguration();
	    String h1String = ": Configure Session Tracking";
	    // Example: with a prefix of "/admin" the target is "/admin/SetSessionConfiguration", and
	    // the form action further prefixes it with the request's context path.
	    String submitTarget = webAppAdminPrefix + "/SetSessionConfiguration";
	    
	    boolean sessionTracking = sessionConfig.getSessionsEnabled();
	    boolean urlRewriting = sessionConfig.getUrlRewritingEnabled();
	    boolean protocolSwitchRewriting = sessionConfig.getProtSwitchRewriteEnabled();
	    boolean cookies = sessionConfig.getCookiesEnabled();
	    boolean persistence = sessionConfig.getPersistenceEnabled();
	    boolean cookieSecureEnabled = sessionConfig.getCookieSecureEnabled();
	     
	    String swapDirectory = sessionConfig.getSwapDirectoryName();
	    // The stored interval is in milliseconds but the form labels it Seconds. Integer division
	    // truncates, so 90500 is shown as 90.
	    int swapInterval = sessionConfig.getSwapInterval() / 1000;
	    int maxResidents = sessionConfig.getMaxResidents();
	    int maxSessions = sessionConfig.getMaxSessions();
	    // Converted from milliseconds to seconds the same way as the swap interval, and displayed
	    // with a Seconds label.
	    int inavalidationInterval = sessionConfig.getInvalidationInterval() / 1000;
	    // Converts milliseconds to whole minutes by dividing twice and truncating. 1800000 becomes
	    // 30, and 90000 becomes 1.
	    int sessionTimeout = sessionConfig.getSessionTimeout() / 1000 / 60;                        
	        
	    String cookieName = sessionConfig.getCookieName();
	    String cookieComment = sessionConfig.getCookieComment();
	    String cookieDomain = sessionConfig.getCookieDomain();
	    // Unlike the interval values, the cookie maximum age is shown exactly as stored, with no
	    // unit conversion.
	    int cookieMaxAge = sessionConfig.getCookieMaxAge();
	    String cookiePath = sessionConfig.getCookiePath();
	    
	    String urlSessionIdPrefix = sessionConfig.getUrlSessionIdPrefix();
	    
	    // Shows the runtime class of the manager held inside the wrapper, not the wrapper's own
	    // class.
	    String sessionManagerClassName = applInfo.getSessionManagerWrapper().getWrappedManager().getClass().getName();
	    
	    String helpPage = "sessionConfig_help.jsp";
	    // helpLink is a local set to null and never reassigned, so the help-link expression always
	    // takes its first branch, without a link parameter.
	    String helpLink = null;
	    out.print('\r');
	    out.print('\n');
	    out.print('\r');
	    out.print('\n');
	    // The title wraps the application name and h1String in literal double quotes, for example
	    // "MyApp: Configure Session Tracking" with the quotes included.
	    out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
	    out.print( String.valueOf( applInfo.getName() + h1String ) );
	    out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    // Loads webadmin.js, which must define the openHelpWindow function called by the Help link
	    // below.
	    out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body b");
	    out.print("gcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" ");
	    out.print("marginheight=\"0\">\r\n\r\n");
	    out.print("<div>");
	    out.print("\r\n\r\n<FORM ACTION=\"");
	    out.print( String.valueOf( request.getContextPath() + submitTarget ) );
	    out.print("\" METHOD=\"POST\">\r\n\r\n<table cell");
	    out.print("padding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table ");
	    out.print("width=\"655\" height=\"28\" background=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<t");
	    out.print("r>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r");
	    out.print("\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"");
	    out.print("middle\">&nbsp;\r\n\t\t\t\t\t\t");
	    // Example of the first branch: with context path "/ctx" and prefix "/admin", the link
	    // calls openHelpWindow with "/ctx/admin/help/default.jsp?page=sessionConfig_help.jsp" and
	    // an empty second argument.
	    out.print( helpLink == null ? 
	    "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"
		+ request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" 
		+ helpPage 
		+ "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"
	    :
	    "\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('"
		+ request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" 
		+ helpPage 
		+ "&link=" 
		+ helpLink
		+ "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"
	    );
	    out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table");
	    out.print(">\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" b");
	    out.print("ackground=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0");
	    out.print("\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</t");
	    out.print("d>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t");
	    out.print("\t<td><img src=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"10");
	    out.print("0%\" height=\"33\" background=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td");
	    out.print(" nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
	    out.print( String.valueOf( applInfo.getName() + h1String  ) );
	    out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
	    // An optional status message is written verbatim into the page, so any markup it contains
	    // is rendered.
	    if (message != null) {
	    out.print("\r\n\t");
	    out.print( String.valueOf( message ) );
	    out.print("\r\n");
	    }
	    out.print("\r\n\t\t\r\n");
	    // Shown when the request carried writeError true, meaning the preceding save step reported
	    // a failure.
	    if (writeError) {
	    out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletEx");
	    out.print("ec.log for error messages.</SPAN></P>\r\n");
	    }
	    out.print("\t\t\r\n\t\r\n");
	    out.print("\r\n\r\n    ");
	    out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td wid");
	    out.print("th=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AF");
	    out.print("B9AC\" width=\"92%\">");
	    out.print("\r\n\r\n    <tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n   \r\n    ");
	    // Gates every editable field except Session Timeout. When the extensions flag is false,
	    // the form offers only the timeout row and the buttons.
	    if (applInfo.getNaExtensionsEnabled()) {
	    out.print("\r\n\r\n    <tr>\r\n        <td align=\"right\" width=\"25%\" class=\"tdHeader\">Session Trac");
	    out.print("king:</td> \r\n\t");
	    // Each on/off setting becomes a pair of radio buttons sharing one name. The current
	    // boolean decides which one carries checked, so the form always submits "true" or "false"
	    // for that name. The same pattern is used for URL rewriting, protocol switch rewriting,
	    // cookies, persistence and cookie secure.
	    if (sessionTracking) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"sessiontracking\" value=\"true\" c");
	    out.print("hecked>Enabled\r\n\t\t<input type=radio name=\"sessiontracking\" value=\"false\">Disabled</td>");
	    out.print("\r\n\t");
	    } else {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"sessiontracking\" value=\"true\">Enabl");
	    out.print("ed\r\n\t\t<input type=radio name=\"sessiontracking\" value=\"false\" checked>Disabled</td>");
	    out.print("\r\n\t");
	    }
	    out.print("\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">URL Rewritin");
	    out.print("g:</td>\r\n\t");
	    if (urlRewriting) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"urlrewriting\" value=\"true\" checked");
	    out.print(">Enabled\r\n\t\t<input type=radio name=\"urlrewriting\" value=\"false\">Disabled</td>\r\n\t");
	    } else {
	    out.print("\r\n\t    <td class=\"tdNormal\"><input type=radio name=\"urlrewriting\" value=\"true\">Enabl");
	    out.print("ed\r\n\t    <input type=radio name=\"urlrewriting\" value=\"false\" checked>Disabled</td>\r");
	    out.print("\n\t");
	    }
	    out.print("\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdheader\">Protocol Switc");
	    out.print("h Rewriting:</td>\r\n\t");
	    if (protocolSwitchRewriting) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"protswitchrewriting\" value=\"true\" c");
	    out.print("hecked>Enabled\r\n\t\t<input type=radio name=\"protswitchrewriting\" value=\"false\">Disabl");
	    out.print("ed</td>\r\n\t");
	    } else {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"protswitchrewriting\" value=\"true\">En");
	    out.print("abled\r\n\t\t<input type=radio name=\"protswitchrewriting\" value=\"false\" checked>Disabl");
	    out.print("ed</td>\r\n\t");
	    }
	    out.print("\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t<td align=\"right\" nowrap class=\"tdHeader\">Cookies:</td>");
	    out.print("\r\n\t");
	    if (cookies) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"cookies\" value=\"true\" checked>Enab");
	    out.print("led\r\n\t\t<input type=radio name=\"cookies\" value=\"false\">Disabled</td>\r\n\t");
	    } else {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"cookies\" value=\"true\">Enabled\r\n\t");
	    out.print("\t<input type=radio name=\"cookies\" value=\"false\" checked>Disabled</td>\r\n\t");
	    }
	    out.print("\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t<td align=\"right\" nowrap class=\"tdHeader\">Persistence");
	    out.print(":</td>\r\n\t");
	    if (persistence) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"persistence\" value=\"true\" checked>E");
	    out.print("nabled\r\n\t\t<input type=radio name=\"persistence\" value=\"false\">Disabled</td>\r\n\t");
	    } else {
	    out.print("\r\n\t    <td class=\"tdNormal\"><input type=radio name=\"persistence\" value=\"true\">Enable");
	    out.print("d\r\n\t    <input type=radio name=\"persistence\" value=\"false\" checked>Disabled</td>\r\n\t");
	    }
	    out.print("\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Maximum Resid");
	    out.print("ents:</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"maxresidents\" VALUE=");
	    // The quote characters are joined around a String, so Java concatenates them as text
	    // rather than adding them as numbers. For 500 this prints "500" with the quotes.
	    out.print( '"' + String.valueOf( maxResidents ) + '"' );
	    out.print(" SIZE=4></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">");
	    out.print("Maximum Sessions:</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"maxsessions");
	    out.print("\" VALUE=");
	    out.print( '"' + String.valueOf( maxSessions ) + '"' );
	    out.print(" SIZE=4></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">");
	    out.print("Swap Directory:</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"swapdirecto");
	    out.print("ry\" VALUE=");
	    // String.valueOf turns a null swap directory into the visible text "null" inside the
	    // field.
	    out.print( '"' + String.valueOf( swapDirectory ) + '"' );
	    out.print(" SIZE=70></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">");
	    out.print("Swap Interval:</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"swapinterval");
	    out.print("\" VALUE=");
	    out.print( '"' + String.valueOf( swapInterval ) + '"' );
	    out.print(" SIZE=4>&nbsp;Seconds</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=");
	    out.print("\"tdHeader\">Invalidation Interval:</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=tex");
	    // The posted parameter name is "inavalidationinterval", spelled exactly as written here.
	    // Whatever reads the submission receives it under that name.
	    out.print("t NAME=\"inavalidationinterval\" VALUE=");
	    out.print( '"' + String.valueOf( inavalidationInterval ) + '"' );
	    out.print(" SIZE=4>&nbsp;Secon");
	    out.print("ds</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Embed");
	    out.print("ded SessionID Prefix:</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"url");
	    out.print("SessionIdPrefix\" VALUE=");
	    out.print( '"' + String.valueOf( urlSessionIdPrefix ) + '"' );
	    out.print(" SIZE=35></td>\r\n\t</tr>\r\n\t");
	    out.print("\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Manager Class Name:</t");
	    out.print("d>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"sessionManagerClassName\" VAL");
	    out.print("UE=");
	    // Shows the manager's class name as an editable text field named sessionManagerClassName.
	    out.print( '"' + String.valueOf( sessionManagerClassName ) + '"' );
	    out.print(" SIZE=70></td>\r\n\t</tr>\r\n\t\r\n    ");
	    }
	    // Rendered whether or not the extensions flag is set, so the timeout is the one value
	    // always editable here.
	    out.print("\r\n\r\n    <tr>\r\n        <td align=\"right\" nowrap class=\"tdHeader\" width=\"25%\">Session");
	    out.print(" Timeout:</td>\r\n\t    <td class=\"tdNormal\"><input type=text size=4 name=\"sessionTime");
	    out.print("out\" value=\"");
	    out.print( String.valueOf( sessionTimeout ) );
	    out.print("\">&nbsp;Minutes</td>\r\n    </tr> \r\n\r\n    ");
	    // The cookie rows depend on the cookies flag as stored, not on the radio button above.
	    // Enabling cookies in the form only reveals these fields after a submit and reload.
	    if (applInfo.getNaExtensionsEnabled() && cookies) {
	    out.print("\t\r\n     \r\n\t<tr><td colspan=\"2\" height=\"2\" bgcolor=\"#ffffff\"></td></tr>\r\n\t\t\t");
	    out.print("\r\n\t<tr>\r\n\t    <td align=\"right\" width=\"40%\" nowrap class=\"tdHeader\">Cookie Name");
	    out.print(":</td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"cookiename\" VALUE=");
	    out.print( '"' + String.valueOf( cookieName ) + '"' );
	    out.print(" SIZE=35></td>\r\n\t</tr>\r\n\t");
	    out.print("\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Cookie Comment:</td>");
	    out.print("\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"cookiecomment\" VALUE=");
	    out.print( '"' + String.valueOf( cookieComment ) + '"' );
	    out.print(" SIZE=35></td>\r\n\t</tr>\r\n\t");
	    out.print("\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Cookie Domain:</td>\r");
	    out.print("\n\r\n\t");
	    // A null domain produces an input with no VALUE attribute, so the field appears empty. The
	    // other string fields would show the text "null" instead.
	    if (cookieDomain != null) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"cookiedomain\" VALUE=");
	    out.print( '"' + String.valueOf( cookieDomain ) + '"' );
	    out.print(" SIZE=35></td>\r\n\t");
	    } else {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"cookiedomain\" SIZE=35></td>\r\n");
	    out.print("\t");
	    }
	    out.print("\t\t\r\n\t</tr>\r\n\t");
	    out.print("\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Cookie Maximum Age:</");
	    out.print("td>\r\n\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"cookiemaxage\" VALUE=");
	    out.print( '"' + String.valueOf( cookieMaxAge ) + '"' );
	    out.print(" SIZE=35></td>\r\n\t</tr>\r\n\t");
	    out.print("\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Cookie Path:</td>\r\n");
	    out.print("\t    <td class=\"tdNormal\"><INPUT TYPE=text NAME=\"cookiepath\" VALUE=");
	    out.print( '"' + String.valueOf( cookiePath ) + '"' );
	    out.print(" SIZE=35></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t    <td align=\"right\" nowrap class=\"tdHeader\">Cooki");
	    out.print("e Secure:</td>\r\n\r\n\t");
	    // Same radio pattern as the settings above, but labelled True and False instead of Enabled
	    // and Disabled.
	    if (cookieSecureEnabled) {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"cookiesecure\" value=\"true\" checked>Tr");
	    out.print("ue\r\n\t\t<input type=radio name=\"cookiesecure\" value=\"false\">False</td>\r\n\t");
	    } else {
	    out.print("\r\n\t\t<td class=\"tdNormal\"><input type=radio name=\"cookiesecure\" value=\"true\">True \r\n\t\t<");
	    out.print("input type=radio name=\"cookiesecure\" value=\"false\" checked>False</td>\r\n\t");
	    }
	    out.print("\r\n\t</tr>\r\n\t\r\n    ");
	    }
	    // Reset restores the values written into this response, not any values saved since the
	    // page was rendered.
	    out.print("\r\n\t\r\n\t<tr>\r\n\t    <td class=\"tdNormal\"></td><td class=\"tdNormal\"><p><input cl");
	    out.print("ass=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"re");
	    out.print("set\" value=\"Reset\"></td>\r\n\t</tr>\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></");
	    out.print("tr>\r\n\r\n    ");
	    out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
	    out.print("     \r\n\r\n");
	    out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cel");
	    out.print("lpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
	    out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
	    out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=");
	    out.print("\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decorati");
	    out.print("on:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Sample Sof");
	    out.print("tware Group, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</");
	    out.print("table>\r\n\r\n</FORM>");
	    out.print("</div>");
	    out.print("</body></HTML>");
	    out.print('\r');
	    out.print('\n');
	    out.print('\t');
	} catch (Throwable t) {
	    pageContext.handlePageException(t);
	} finally {
	    out.flush();
	    _jspxFactory.releasePageContext(pageContext);
	}
    }
}
