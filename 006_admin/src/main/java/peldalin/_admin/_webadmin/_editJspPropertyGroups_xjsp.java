/*
 * Renders the HTML admin form for adding or editing one JSP property group of a web application,
 * posting to SetJspPropertyGroup under the admin prefix. All input arrives as request attributes
 * set before this page runs: the application info, the action name, the list of groups, the
 * selected group's index string, a message and a write-error flag. _jspService gets a page context
 * and writer from the default JspFactory, then writes the header. Next it writes either fields
 * pre-filled from the chosen group (edit or Submit) or blank fields (add), and finally the shared
 * submit row and footer. Every string taken from a group passes through escapeHtml before it
 * reaches an attribute value or textarea.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspPropertyGroup;

import java.util.Vector;

public final class _editJspPropertyGroups_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {
    /**
     * Included fragment files this page declares as dependencies, each paired with a long value.
     * getFileDependencies hands out this same array rather than a copy.
     */
    private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {
 new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",1055798369000L),
 new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",1056146554000L),
 new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",1051221463000L),
 new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",1051221463000L),
 new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",1054759528000L)
};

    /**
     * Returns the field itself, so a caller that writes into the array changes the page's own
     * dependency list.
     */
    public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
        return fileDependencies;
    }

    private com.seldabex.servletexec.JspFunctionMapper funcMapper = new com.seldabex.servletexec.JspFunctionMapper(
                    new com.seldabex.servletexec.JspFunctionMapperParam[] { });

    // escapes text written into HTML attribute values and element content
    private static String escapeHtml(String s) {
        // Null in gives null out, so callers that need text replace null with an empty string
        // first, as the icon, display name and description fields do before calling.
        if (s == null) return null;
        // Initial capacity is the input length; the buffer grows when entities expand the text,
        // for example "a<b" (3 chars) becomes "a&lt;b" (6 chars).
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each input character is examined once and replaced at most once, so entities added
            // here are never escaped a second time within one call. For example, Tom & "Jerry"
            // becomes Tom &amp; &quot;Jerry&quot;. Double quotes matter because every value is
            // written inside a double-quoted value attribute.
            switch (c) {
                // The ampersand is replaced like any other character in a single pass, so an input
                // that already holds "&lt;" comes out as "&amp;lt;" and shows literally in the
                // browser.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the whole page in one pass. It first sets the content type, then builds the page
     * context, reads request attributes, and writes the header, the branch-specific form body, the
     * shared submit row and the footer. Any exception thrown along the way is passed to the page
     * context, and the finally block always flushes and releases the context.
     */
    public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws javax.servlet.ServletException, java.io.IOException
    {

        // Set before the page context and its writer are created, so the ISO-8859-1 charset
        // applies to all the HTML written below.
        response.setContentType("text/html; charset=iso-8859-1");

        javax.servlet.jsp.JspFactory _jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
        // The page asks for no session and turns autoflush on. Output that outgrows the writer
        // buffer is therefore flushed to the client rather than raising a buffer overflow.
        javax.servlet.jsp.PageContext pageContext = _jspFactory.getPageContext(this, request, response,
                                      "null", false, 8, true);
        javax.servlet.ServletConfig config = pageContext.getServletConfig();
        javax.servlet.ServletContext application = pageContext.getServletContext();
        _editJspPropertyGroups_xjsp this_ = this;
        javax.servlet.jsp.JspWriter out = pageContext.getOut();
        try {
        out.print("\r\n\r\n");
out.print("\r\n\r\n");

// Required: getName is called on this object for both the title and the header, with no null
// check.
ApplicationInfo applInfo = 
	(ApplicationInfo)request.getAttribute("applInfo");

// Defaults to false. Only a Boolean attribute holding true turns on the error banner, and a
// missing attribute counts as no error.
boolean writeError = false;
Boolean  webPropWriteError = 
	(Boolean)request.getAttribute("writeError");
	
if (webPropWriteError != null)
	writeError = (webPropWriteError.booleanValue());
	
// determine if we are IE and size controls appropriately

int isMSxx = 0;
String browser = request.getHeader("user-agent");

// The flag is set only when "MSIE" appears after the first character of the user agent. For
// example, "Mozilla/4.0 (compatible; MSIE 6.0)" gives an index greater than 0, so isMSxx becomes
// 1. A missing header leaves the flag at 0.
if (browser != null) {
	if (browser.indexOf("MSIE") > 0) 
		isMSxx=1;
}

String message = (String)request.getAttribute("message");	// errors from last action

// Context path and Web Application path for SE
String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");

out.print("\r\n\r\n");

String helpLink = "config_add_jsp";
String helpPage = "jspPropertyGroups_help.html";

// Compared with equals below with no null check, so the attribute must be present. The branches
// recognise "Add JSP Property Group", "edit" and "Submit".
String action = (String)request.getAttribute("reqNAaction");
String jpgTitle = "";
// Relative to the context path, which is prepended when the FORM tag is written. For example,
// context "/admin" and prefix "/webadmin" give the action "/admin/webadmin/SetJspPropertyGroup".
String formAction = webAppAdminPrefix + "/SetJspPropertyGroup";

// Both values have the form "label:index". jspPropGrp comes back from the hidden field this page
// writes, and grpName is used for a plain edit request.
String jspPropGrp = (String)request.getAttribute("jspPropGrp");
String grpName = (String)request.getAttribute("grpName");

// Assigned only inside the edit branch, from the selected group's lists.
Vector urlPatterns = null;
Vector preLude = null;
Vector coda = null;

Vector grps = (Vector)request.getAttribute("grps");
int numGrps = 0;
	
// Any action other than the add action gets the Edit title, including "edit" and "Submit".
if ((action.equals("Add JSP Property Group"))) 
	jpgTitle = ": Add JSP Property Group";
else 
	jpgTitle = ": Edit JSP Property Group";
	
// These strings feed the size attribute of every text input and the COLS of the description
// textarea. They are widened when the browser check found MSIE.
String fldWidth = "60";
String descWidth = "40";

if (isMSxx == 1){
	fldWidth = "100";
	descWidth = "60";
}
// The application name plus the add/edit suffix forms the page title. The stylesheet and script
// are loaded from the context path followed by the admin prefix.
out.print(
		"\t\t\r\n\r\n<HTML>\r\n\r\n<head>\r\n\t<title>\"" + 
		applInfo.getName() + jpgTitle +
		"\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" +
		request.getContextPath() + webAppAdminPrefix +
		"/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" +
		request.getContextPath() + webAppAdminPrefix +
		"/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
// Opens the POST form that wraps everything up to the footer, then starts the banner tables whose
// images all resolve under the context path and admin prefix.
out.print( request.getContextPath() +formAction +
"\" " +
"METHOD=\"POST\">" +
// ICON - HEAD BORDER 
"\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
if (helpLink == null) { 
out.print( 
"\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" +
request.getContextPath()+ webAppAdminPrefix +
"/help/default.jsp?page=" + helpPage + "','" +
"');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"  
);
} else { 
// Builds a help URL carrying both page and link, for example
// .../help/default.jsp?page=jspPropertyGroups_help.html&link=config_add_jsp, opened through
// openHelpWindow from the loaded script.
out.print( 
"\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" +
request.getContextPath()+ webAppAdminPrefix +
"/help/default.jsp?page=" + helpPage + "&link=" + helpLink + "','" +
"');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t"  
);
} 
// Closes the icon row and writes the background strips. The application name and title are
// repeated in the header cell.
out.print( 
"\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>" +
"\r\n\t\t" +
"<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" +
request.getContextPath()+ webAppAdminPrefix +
"/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" +
applInfo.getName()+jpgTitle +
"</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
 // Shown only when a message attribute was set.
 if (message != null) {
out.print( 
"\r\n\t");
// Written verbatim with no escaping, so any markup in the message reaches the page as-is.
out.print(message);
out.print( 
"\r\n");
 }
out.print( 
"\r\n\t\t" +
"\r\n");
 // A Boolean true in the writeError attribute adds the save-failure banner above the form.
 if (writeError) {
out.print( 
"\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
 }
out.print( 
"\t\t" +
"\r\n\t" +
"\r\n");
out.print( 
"\r\n\r\n");
  
// Both edit and Submit show the selected group's current values. After a Submit, the group is
// found again through the hidden jspPropGrp field written below.
if ((action.equals("edit")) || (action.equals("Submit"))) {
		
	int currIdx = 0;
	// Parses the text after the first colon. For "jspPropGrp:3" the colon is at index 10, so
	// substring(11) gives "3" and currIdx becomes 3. Text with no colon is parsed whole, and a
	// non-number throws NumberFormatException, which the catch block hands to the page context.
	if (action.equals("Submit")) currIdx = Integer.parseInt(jspPropGrp.substring(jspPropGrp.indexOf(":")+1,jspPropGrp.length()));
	else currIdx = Integer.parseInt(grpName.substring(grpName.indexOf(":")+1,grpName.length()));
	
	JspPropertyGroup jpg = null;

	// -1 is the index the add form posts, and it selects the last element of grps. Any other value
	// indexes grps directly, and an index outside its size throws to the catch block.
	if (currIdx == -1) jpg = (JspPropertyGroup)grps.lastElement();
	else jpg = (JspPropertyGroup)grps.elementAt(currIdx);
	
	// a single edit group request will only show non-empty groups (including new ones)
	if (jpg != null) {
		
		// Null fields become empty strings so the length checks and escaping below never see null.
		String smallIcon = (jpg.getSmallIcon() == null?"":jpg.getSmallIcon());
		String smallIconPreview = "&nbsp;";
		// The preview image is shown only for a non-empty path. Its src is the context path
		// followed by the icon path, so "/images/s.gif" under context "/admin" shows
		// "/admin/images/s.gif".
		if (smallIcon.length() > 0) smallIconPreview = "<img src=\"" + request.getContextPath() + escapeHtml(smallIcon) + "\">";
		
		String largeIcon = (jpg.getLargeIcon() == null?"":jpg.getLargeIcon());
		String largeIconPreview = "&nbsp;";
		if (largeIcon.length() > 0) largeIconPreview = "<img src=\"" + request.getContextPath() + escapeHtml(largeIcon) + "\">";
		
		String displayName2 = (jpg.getDisplayName() == null?"":jpg.getDisplayName());
		String description2 = (jpg.getDescription() == null?"":jpg.getDescription());
		
// Echoes currIdx into the hidden field, including -1. A group that was reached through -1 is
// therefore looked up as the last element again on the next Submit.
out.print( 
"\r\n\t\r\n\t\t<input type=hidden name=jspPropGrp value=\"jspPropGrp:");
out.print(currIdx);
out.print( 
"\" >\r\n\t\t\t\t\t\t\t\t\t\r\n\t\t" +
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t\r\n\t\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" width=\"30%\" class=\"tdHeader\">Small Icon:</td>\r\n\t    \t<td class=\"tdNormal\"><input type=text size=\"");
// Each text input's size comes from the browser-dependent width chosen earlier.
out.print(fldWidth);
out.print( 
"\" name=\"smallIcon\" value=\"");
out.print(escapeHtml(smallIcon));
out.print( 
"\"></td>\r\n\t    \t<td align=center width=\"20%\" class=\"tdNormal\">");
out.print(smallIconPreview);
out.print( 
"</td>\r\n\t\t</tr>\r\n\r\n\t\t" + 
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Large Icon:</td>\r\n\t\t    <td class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"largeIcon\" value=\"");
out.print(escapeHtml(largeIcon));
out.print( 
"\"></td>\r\n\t\t    <td align=center class=\"tdNormal\" width=\"20%\">");
out.print(largeIconPreview);
out.print( 
"</td>\r\n\t\t</tr>\r\n\r\n\t\t" + 
"\r\n\t\t<tr>\r\n\t\t\t<td align=right width=\"30%\" nowrap class=\"tdHeader\">Display Name:</td>\r\n\t\t    <td colspan=\"2\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print("\"name=\"displayName\" value=\"");
out.print(escapeHtml(displayName2));
out.print("\" ></td>\r\n\t\t</tr>\r\n\t\t\t\t\t\r\n\t\t" +
"\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" valign=\"top\" width=\"30%\" nowrap class=\"tdHeader\">Description:</td>\r\n\t\t    <td colspan=\"2\" class=\"tdNormal\">\r\n\t\t        <textarea name=\"description\" ROWS=4 COLS=\"");
out.print(descWidth);
out.print("\" WRAP=\"SOFT\">");
out.print(escapeHtml(description2));
out.print("</textarea>\r\n\t\t    </td>\r\n\t\t</tr>\r\n\r\n\t\t" + 
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">EL Ignored:</td>" +
"\r\n\t\t\t");
 // Both radios share the name elignored, so only the checked one posts. Which one starts checked
 // mirrors the group's current boolean.
 if (jpg.getElIgnored()) { 
out.print(
"\r\n\t\t\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=radio name=\"elignored\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input type=radio name=\"elignored\" value=\"false\">Disabled</td>" +
"\r\n\t\t\t");
 } else {
out.print(
"\r\n\t\t\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=radio name=\"elignored\" value=\"true\">Enabled\r\n\t\t\t\t<input type=radio name=\"elignored\" value=\"false\" checked>Disabled</td>" +
"\r\n\t\t\t");
 }
out.print(
"\r\n\t\t</tr>\r\n\r\n\t\t" +
"<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Scripting Invalid:</td>" + 
"\r\n\t\t\t");
 if (jpg.getScriptingInvalid()) { 
out.print(
"\r\n\t\t\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=radio name=\"scriptinginvalid\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input type=radio name=\"scriptinginvalid\" value=\"false\">Disabled</td>" +
"\r\n\t\t\t");
 } else {
out.print(
"\r\n\t\t\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=radio name=\"scriptinginvalid\" value=\"true\">Enabled\r\n\t\t\t\t<input type=radio name=\"scriptinginvalid\" value=\"false\" checked>Disabled</td>" +
"\r\n\t\t\t");
 }
out.print(
"\r\n\t\t</tr>" +
"\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Page Encoding:</TD>" + 
"\r\n\t\t\t");
 // A null page encoding gives an empty input; otherwise the stored value is escaped into it.
 if (jpg.getPageEncoding() == null) { 
out.print(
"\r\n\t\t\t\t<TD colspan=\"2\" CLASS=\"tdNormal\"><INPUT TYPE=text NAME=\"pageencoding\" VALUE=\"\" SIZE=8></TD>" + 
"\r\n\t\t\t");
 } else { 
out.print(
"\r\n\t\t\t\t<TD colspan=\"2\" CLASS=\"tdNormal\"><INPUT TYPE=text NAME=\"pageencoding\" VALUE=\"");
out.print(escapeHtml(jpg.getPageEncoding()));
out.print("\" SIZE=8></TD>" + 
"\r\n\t\t\t");
 } 
out.print(
"\r\n\t\t</tr>" +
"\r\n\t\t\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Is XML:</TD>" + 
"\r\n\t\t\t");
 // The XML setting is shown through its string form, so null leaves the field empty rather than
 // showing true or false.
 if (jpg.getIsXmlString() == null) { 
out.print(
"\r\n\t\t\t\t<TD colspan=\"2\" CLASS=\"tdNormal\"><INPUT TYPE=text NAME=\"isxml\" VALUE=\"\" SIZE=8></TD>" + 
"\r\n\t\t\t");
 } else { 
out.print(
"\r\n\t\t\t\t<TD colspan=\"2\" CLASS=\"tdNormal\"><INPUT TYPE=text NAME=\"isxml\" VALUE=\"");
out.print(escapeHtml(jpg.getIsXmlString()));
out.print("\" SIZE=8></TD>" + 
"\r\n\t\t\t");
 } 
// Closes the settings table and opens the URL patterns table. A blank input comes first so a new
// pattern can be typed, followed by one pre-filled row per existing pattern. All rows share the
// name urlPattern, so the form posts them as repeated values of one parameter.
out.print(
"\r\n\t\t</tr>" +
	           "\r\n\t\t\t\t" +
    "\r\n\t\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n    \t"  +
"\t\t</table>\r\n\t</td></tr>\r\n</table>" + 
"     \r\n\r\n\t\t" +
"\r\n\t\t\r\n\t\t" +
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">URL Patterns</td>\t" +
"\r\n\t\t</tr>\r\n\t\t\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"urlPattern\"></td>\r\n\t\t</tr>" +
"\r\n\t\t\t" +
"\r\n\t\t");

					// The list must be non-null because size is called on it. An empty list leaves
					// only the blank row.
					urlPatterns = jpg.getUrlPatterns();

					for (int urpcnt = 0; urpcnt < urlPatterns.size(); urpcnt++) {
						String urlp = (String)urlPatterns.elementAt(urpcnt);
		
out.print( 
"\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"urlPattern\" value=\"");
out.print(escapeHtml(urlp));
out.print( 
"\"></td>\r\n\t\t</tr>" +
"\r\n\t\t" +
"\r\n\t\t");
		
					}
		
out.print( 
"\r\n\t\t\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n    \t"  +
"\t\t</table>\r\n\t</td></tr>\r\n</table>" + 
"     \r\n\t\t\t\t\t\r\n\t\t" +
"\r\n\t\t" +
"\r\n\t\t" +
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Include Preludes</td>" +
"\r\n\t\t</tr>\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"includePrelude\"></td>\r\n\t\t</tr>" +
"\r\n\t\t\t\t\t" +
"\r\n\t\t");

					// Preludes follow the same pattern as the URL patterns: one blank
					// includePrelude input, then one pre-filled row per stored entry.
					preLude = jpg.getIncludePreludes();

					for (int lcnt = 0; lcnt < preLude.size(); lcnt++) {
						String prld = (String)preLude.elementAt(lcnt);
		
out.print( 
"\r\n" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"includePrelude\" value=\"");
out.print(escapeHtml(prld));
out.print( 
"\"></td>\r\n\t\t</tr>" +
"\r\n\t\t\t\t" +
"\r\n\t\t");
		
					}
		
out.print( 
"\r\n\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n    \t"  +
"\t\t</table>\r\n\t</td></tr>\r\n</table>" + 
"     \r\n\t\t\t\t\t\r\n\t\t" +
"\r\n\t\t" +
"\r\n\t\t" +
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Include Codas</td>" +
"\r\n\t\t</tr>\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"includeCoda\"></td>\r\n\t\t</tr>" +
"\r\n\t\t\t\t\t" +
"\r\n\t\t");
		
					// Codas repeat the same layout under the name includeCoda. The loop reuses the
					// variable names from the preludes loop, which is legal because each is scoped
					// to its own for statement.
					coda = jpg.getIncludeCodas();

					for (int lcnt = 0; lcnt < coda.size(); lcnt++) {
						String prld = (String)coda.elementAt(lcnt);
		
out.print(
"\r\n" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"includeCoda\" value=\"");
out.print(escapeHtml(prld));
out.print( 
"\"></td>\r\n\t\t</tr>" +
"\r\n\t\t" +
"\r\n\t\t");
		
					}
		
// The codas table is left open here. Its separator row and closing tags come from the shared
// output after both branches, which also supplies the submit row.
out.print( 
"\r\n\t\t\t\t" +
"\r\n\t\t");
	
		}
		
	}  else if (action.equals("Add JSP Property Group")) {
		
// The add form posts index -1 in the hidden field, which the edit branch later resolves to the
// last element of grps. All fields start empty and both radio groups default to Disabled (false
// checked).
out.print( 
"\r\n\t" +
"\r\n\t\t<input type=hidden name=jspPropGrp value=\"jspPropGrp:-1\">" +
"\r\n\t\t\t\t\t\t\t" +
"\r\n\t\t");
out.print(
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\r\n" + 
"\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t\t" + 
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Small Icon:</td>\r\n\t    \t<td class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);	
out.print("\" name=\"smallIcon\" value=\"\"></td>\r\n\t\t</tr>\r\n\r\n\t\t" + 
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Large Icon:</td>\r\n\t\t    <td class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print("\" name=\"largeIcon\" value=\"\"></td>\r\n\t\t</tr>\r\n\r\n\t\t" + 
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Display Name:</td>\r\n\t\t    <td class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print("\"name=\"displayName\" value=\"\" ></td>\r\n\t\t</tr>\r\n\t\t\t\t\t\r\n\t\t" + 
"\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" valign=\"top\" nowrap width=\"25%\" class=\"tdHeader\">Description:</td>\r\n\t\t    <td class=\"tdNormal\">\r\n\t\t        <textarea name=\"description\" ROWS=4 COLS=\"");
out.print(descWidth);
out.print("\" WRAP=\"SOFT\"></textarea>\r\n\t\t    </td>\r\n\t\t</tr>\r\n\r\n\t\t" +
"\r\n\t\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">EL Ignored:</TD>\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"elignored\" value=\"true\">Enabled\r\n\t\t\t<input type=radio name=\"elignored\" value=\"false\" checked>Disabled</td>\r\n\t\t</tr>\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Scripting Invalid:</td>\t\t\t\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"scriptinginvalid\" value=\"true\">Enabled\r\n\t\t\t<input type=radio name=\"scriptinginvalid\" value=\"false\" checked>Disabled</td>\r\n\t\t</tr>\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Page Encoding:</td>\r\n\t\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"pageencoding\" VALUE=\"\" SIZE=8></td>\r\n\t\t</tr>\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap width=\"25%\" class=\"tdHeader\">Is XML:</TD>\r\n\t\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"isxml\" VALUE=\"\" SIZE=8></td>\r\n\t\t</tr>" +
			
	"\r\n\t\t\t\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\r\n    \t" +
"\t\t</table>\r\n\t</td></tr>\r\n</table>"+
"     \r\n\r\n\t\t" +
	"\r\n\t\t\r\n\t\t" +
	"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">URL Patterns</td>" +
"\r\n\t\t</tr>" +
"\r\n" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
// Each list section in the add form has a single blank input, because a new group has no stored
// patterns, preludes or codas yet.
out.print(fldWidth);
out.print("\" name=\"urlPattern\"></td>\r\n\t\t</tr>" +
"\t\t\t\t" +
"\r\n" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n    \t"  + 
"\t\t</table>\r\n\t</td></tr>\r\n</table>"+ 
"     \r\n\t\t\t\t\t\r\n\t\t" +
"\r\n\t\t" + 
"\r\n\t\t" +
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t" +
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Include Preludes</td>" +
"\r\n\t\t</tr>" +
"\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
out.print(fldWidth);
out.print( 
"\" name=\"includePrelude\"></td>\r\n\t\t</tr>" +
"\r\n" + 
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n    \t"  +
"\t\t</table>\r\n\t</td></tr>\r\n</table>"+ 
"     \r\n\t\t\t\t" +
"\r\n\t\t" +
"\r\n\t\t\r\n\t\t" +
"<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" + 
"\r\n\t\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Include Codas</td>" +
"\r\n\t\t</tr>" +
"\r\n\t\t" +
"\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
// Like the edit branch, this leaves the codas table open for the shared closing output below.
out.print(fldWidth);
out.print( 
"\" name=\"includeCoda\"></td>\r\n\t\t</tr>" +
"\r\n\r\n\t" +
	"");
	
	}
// Adds the Submit and Reset buttons as the last row of whichever codas table was opened, then
// closes it. The submit button posts the parameter action=Submit along with the fields.
out.print( 
"\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"4\"><p><input class=\"button\" type=submit name=\"action\" value=\"Submit\">&nbsp;<input class=\"button\" type=reset name=\"action\" value=\"Reset\"></p></td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n    " + 
"\t\t</table>\r\n\t</td></tr>\r\n</table>" + 
"     " +
"\r\n\t\t" +
"\r\n");

// FOOTER
out.print( 
"<br>&nbsp;" +
"\r\n<br>&nbsp;" +
"\r\n<br>&nbsp;" +
"\r\n\r\n" +
"<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"" +     
request.getContextPath() +webAppAdminPrefix +  
"/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" +     
request.getContextPath() +webAppAdminPrefix +  
"/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Vendor Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>" +
"\r\n");

        } catch( Throwable e) {
            // Any Throwable, including parse errors and missing attributes, is delegated to the
            // page context, which decides how the failure is reported.
            pageContext.handlePageException( e);
        } finally {
            // Flushing before release sends any buffered HTML to the response. Releasing then
            // returns the page context to the factory on both the normal and the exception path.
            out.flush();
            _jspFactory.releasePageContext( pageContext);
        }
    }
}
