/*
 * Renders an HTML admin form that lists a web application's welcome files so they can be edited
 * and posted back. The service method first reads request attributes: application info, a
 * write-error flag, a message and the admin URL prefix. It then writes the header, the form rows
 * and the footer straight to the page writer. Each stored welcome file becomes a text input named
 * welcomeFile, and an empty input of the same name comes first, so the submitted form carries
 * every value under one parameter name. The page context is obtained at the start and released in
 * the finally block.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;

public final class _welcomeFiles_xjsp extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {

  /**
   * Fragment files included into this page, each paired with a long value; the array is handed out
   * through getFileDependencies.
   */
  private com.seldabex.servletexec.JspFileDependency[] fileDependencies = {

    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)};

  /**
   * Returns the field's array reference itself, so callers see the same array this page holds.
   */
  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() { return fileDependencies; }

  private com.seldabex.servletexec.JspFunctionMapper funcMapper = new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] { });

  /**
   * Returns null for null input; otherwise copies characters one at a time, replacing the five
   * characters &, <, >, double quote and single quote with entities, so a"b becomes a&quot;b. The
   * buffer starts at the input length and grows as entities lengthen it.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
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

  public void _jspService(javax.servlet.http.HttpServletRequest request,
                          javax.servlet.http.HttpServletResponse response)
    throws javax.servlet.ServletException, java.io.IOException {

    // The content type is set before the page context is created and its writer is obtained.
    response.setContentType("text/html; charset=iso-8859-1");
    javax.servlet.jsp.JspFactory _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
    // The false argument means no session is created for this page, and the final true asks the
    // writer to flush on its own when its buffer fills.
    javax.servlet.jsp.PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
    javax.servlet.ServletConfig config = pageContext.getServletConfig();
    javax.servlet.ServletContext application = pageContext.getServletContext();
    _welcomeFiles_xjsp page = this;
    javax.servlet.jsp.JspWriter out = pageContext.getOut();
    try {
        out.print("\r\n\r\n");
        
	// The page needs this attribute: getName and welcomeFiles are called on it later without a
	// null check.
	ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
	
	// check if some save settings failed badly
	boolean writeError = false;
	// A missing attribute leaves writeError false; a present Boolean alone decides whether the
	// error banner appears.
	Boolean tmp = (Boolean)request.getAttribute("writeError");
	if (tmp != null) {
		writeError = tmp.booleanValue(); 
	}
	
	// detect Internet Explorer
	int is_msie  = 0;	
	String user_agent = request.getHeader("user-agent");
	// The flag is set only when the header exists and indexOf finds MSIE past position zero; its
	// only use is choosing the text-field width.
	if (user_agent != null && user_agent.indexOf("MSIE") > 0)
		is_msie = 1;
		
	// check for messages
	String message = (String)request.getAttribute("message");
	
	// webAppAdminPrefix is the prefix for the admin ui
	String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
	
	
        out.print("\r\n\r\n");
 
String pageTitle = ": Set Welcome Files";
// The context path is prepended when the form is written, so context /admin and prefix /webadmin
// post to /admin/webadmin/SetWelcomeFiles.
String actionURL = webAppAdminPrefix + "/SetWelcomeFiles";
// The wider fields are used only when is_msie is nonzero.
String textFieldSize = is_msie != 0 ? "100" : "60";
String helpURL = "welcomeFiles_help.html";
// helpLink stays null here, so the first help branch below is taken; the else branch would append
// &link= to the help URL.
String helpLink = null;


        out.print("\r\n\r\n");
        out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
        // The app name is joined to pageTitle, so a name of Shop gives Shop: Set Welcome Files,
        // and the literal quotes around it are printed inside the title as well.
        out.print( applInfo.getName() + pageTitle );
        out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
        out.print( request.getContextPath() + actionURL );
        out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
// Both branches build the same help URL; they differ only in the extra link parameter.
if (helpLink == null) { 
        out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        out.print( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpURL );
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} else { 
        out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        out.print( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpURL + "&link=" + helpLink );
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} 
        out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        out.print( applInfo.getName() + pageTitle );
        out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message is written verbatim, and only when the attribute is set.
if (message != null) { 
        out.print("\r\n\t");
        out.print( message);
        out.print("\r\n");
} 
        out.print("\r\n\t\t\r\n");
// The banner prints only when the request's writeError attribute was Boolean true.
if (writeError) { 
        out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
} 
        out.print("\t\t\r\n\t\r\n");
        out.print("\r\n\r\n  ");
 /*** page config ***/ 
        out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
        // This first, empty input lets a new welcome file be added alongside the existing ones.
        out.print("\r\n\r\n  <tr class=\"seperator\"><td></td></tr>\r\n  <tr>\r\n      <td align=\"center\" class=\"tdHeader\">Welcome Files</td>\r\n  <tr>\r\n  \r\n  <tr>\r\n\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
        out.print( textFieldSize );
        out.print("\" name=\"welcomeFile\"></td>\r\n  </tr>\r\n\r\n  ");
//  ALL USER added FILES 
			String welcomeFile = null;
			// Each element is cast to String; an element of another type throws
			// ClassCastException, which the catch below passes to handlePageException.
			for(int i = 0; i < applInfo.welcomeFiles.size();i++) {
				welcomeFile = (String)applInfo.welcomeFiles.elementAt(i);
		 	
        out.print("\r\n\t\t\r\n  <tr>\r\n      <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
        out.print( textFieldSize );
        out.print("\" name=\"welcomeFile\" value=\"");
        // Escaping keeps quotes and angle brackets in a file name from closing the value
        // attribute, so a"b.html is sent as a&quot;b.html and shown unchanged in the field.
        out.print( escapeHtml(welcomeFile) );
        out.print("\"></td>\r\n  </tr>\r\n\t\r\n  ");
  }  
        // The Reset button returns every field to the value it was rendered with, and the
        // new-entry field to empty.
        out.print("\r\n\t\r\n  <tr>\r\n      <td class=\"tdNormal\" colspan=\"2\"><p><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\"></td>\r\n  </tr>\r\n  <tr class=\"seperator\"><td></td></tr>\r\n  \r\n  ");
 /*** page config end ***/ 
        out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
        out.print("     \r\n\t    \t   \r\n");
        out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
        out.print( request.getContextPath() + webAppAdminPrefix );
        out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.samplevendor.example/\"><font color=\"#CCCCCC\">Sample Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
        out.print("\r\n");

    } catch (Throwable t) {
       // Every Throwable from the rendering above goes to the page context; the return still lets
       // the finally block run.
       pageContext.handlePageException(t);
       return;
    } finally {
       // The writer belongs to the page context, so it is flushed before the context is released
       // to the factory.
       out.flush();
       _jspxFactory.releasePageContext(pageContext);
    }
  }

}
