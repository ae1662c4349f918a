/*
 * Renders an HTML form for editing a web application's display options: small and large icon
 * paths, display name and description. The form posts to SetOptions under the admin prefix.
 * _jspService takes every input from request attributes that must be set before this page runs:
 * applInfo, writeError, message, webAppAdminPrefix and cp. It writes the header, an optional
 * message and error notice, the form table and the footer, in that order, to the PageContext's
 * writer. escapeHtml guards the application values placed into attributes, the title and the
 * textarea, and the page context is released in finally on every path.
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

/**
 * Exposes its included fragment list through getFileDependencies and serves the page through
 * _jspService.
 */
public final class _options_xjsp extends JspHttpJspPage implements JspFileDependencies {  
	/**
	 * Each entry pairs an included fragment path with a long value.
	 */
	private JspFileDependency[] fileDependencies = {
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000l),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000l),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000l),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000l),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000l),
	};

	/**
	 * Returns the field itself rather than a copy, so a caller that replaces an element changes
	 * this page's list.
	 */
	public JspFileDependency[] getFileDependencies( ) {
		return fileDependencies;
	}

	/**
	 * Replaces the five HTML-special characters with entities and passes all others through, so
	 * "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input yields the empty string, and
	 * the buffer grows past its initial capacity whenever entities are added.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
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

	/**
	 * Built from an empty parameter array, so this mapper maps no functions.
	 */
	private JspFunctionMapper funcMapper = new JspFunctionMapper( new JspFunctionMapperParam[ ] { } );
	public void _jspService(HttpServletRequest request, HttpServletResponse response) 
				throws java.io.IOException, ServletException {

		JspFactory factory = JspFactory.getDefaultFactory( );
	
		// The content type is set before the page context and its writer are created.
		response.setContentType( "text/html; charset=iso-8859-1" );
		// The page context is created without a session and with autoflush on. It supplies the
		// writer used below and must be released in finally.
		PageContext pageContext = factory.getPageContext( this, request, response, "null", false, 8, true );
		pageContext.getServletConfig( );
		pageContext.getServletContext( );
		_options_xjsp page = this;
		JspWriter out = pageContext.getOut( );
	
		try  {		


  out.print( "\r\n\r\n" );

// applInfo must be present, because its fields are read below without a null check. A missing
// attribute ends in a NullPointerException that the catch block passes to handlePageException.
ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");

boolean writeError = false;
// A missing writeError attribute leaves the flag false, while a present Boolean is unboxed.
Boolean writeErrorValue = (Boolean)request.getAttribute("writeError");
if(writeErrorValue != null) {
	writeError = writeErrorValue.booleanValue();
}


  out.print( "\r\n\r\n" );

// Internet Explorer gets wider input fields
int isIE = 0;
String userAgent = request.getHeader("user-agent");
// For "Mozilla/4.0 (compatible; MSIE 6.0)", MSIE is found at index 25, which is greater than 0, so
// isIE becomes 1.
if(userAgent != null && userAgent.indexOf("MSIE") > 0) {
	isIE = 1;
}
String message = (String)request.getAttribute("message");
String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
String titleSuffix = ": Set Display Options";
// A prefix of "/admin" gives "/admin/SetOptions", and the context path is added in front of it
// when the form tag is written.
String setOptionsAction = webAppAdminPrefix + "/SetOptions";
String inputSize = "30";
String textAreaCols = "40";
// Other browsers keep size 30 and 40 columns, while IE gets 50 and 60.
if(isIE != 0) {
	inputSize = "50";
	textAreaCols = "60";
}

// A null icon becomes "", which selects the &nbsp; branch, so the preview cell is never empty.
String smallIconPath = applInfo.smallIcon == null ? "" : applInfo.smallIcon;
String iconPrefix = (String)request.getAttribute("cp");
String smallIconHtml = null;
if(smallIconPath.length() > 0) {
	// cp is prepended as given and only the path is escaped. For example, cp "/ctx" and smallIcon
	// "/img/s.gif" give <img src="/ctx/img/s.gif">.
	smallIconHtml = "<img src=\"" + iconPrefix + escapeHtml(smallIconPath) + "\">";
} else {
	smallIconHtml = "&nbsp;";
}
String largeIconPath = applInfo.largeIcon == null ? "" : applInfo.largeIcon;
String largeIconHtml = null;
if(largeIconPath.length() > 0) {
	largeIconHtml = "<img src=\"" + iconPrefix + escapeHtml(largeIconPath) + "\">";
} else {
	largeIconHtml = "&nbsp;";
}
// Null name and description become "", so the fields render empty rather than showing the text
// "null".
String displayName = applInfo.displayName == null ? "" : applInfo.displayName;
String description = applInfo.description == null ? "" : applInfo.description;
String helpPage = "options_help.html";
String helpLink = null;


  // The escaped title is wrapped in literal double quotes. For example, an application named
  // "shop" gets the title "shop: Set Display Options", quotes included.
  out.print( "\r\n\r\n<HTML>\r\n\r\n<head>\r\n\t<title>\"" );
   out. print( escapeHtml(String.valueOf(applInfo.getName() + titleSuffix)) ); 
  out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" );
   // The stylesheet, the script and every image resolve under the context path plus the admin
   // prefix.
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"" );
   out. print( String.valueOf(request.getContextPath() + setOptionsAction) ); 
  out.print( "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t" );


			// With helpLink null, the URL carries only the page parameter. For example, context
			// "/app" and prefix "/admin" give /app/admin/help/default.jsp?page=options_help.html.
			// A non-null helpLink appends &link= and its value.
			if(helpLink == null) {
			
  out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage) ); 
  out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );

				} else {
				
  out.print( "\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink) ); 
  out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );

				}
			
  out.print( "\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
   // The header bar repeats the same escaped title text, this time without quotes.
   out. print( escapeHtml(String.valueOf(applInfo.getName() + titleSuffix)) ); 
  out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n" );


			// The message is written as given, above any error notice.
			if(message != null) {
				
  out.print( "\r\n\t" );

			    out.print(String.valueOf(message));
			    
  out.print( "\r\n" );

			}
			
  out.print( "\r\n\t\t\r\n" );


			// The save-failure notice appears only when the writeError attribute held true.
			if(writeError) {
				
  out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n" );

			}
			
  out.print( "\t\t\r\n\t\r\n" );


  out.print( "\r\n\r\n    " );

  out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );

  out.print( "     \r\n\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t\t   \t\t\r\n\t" );

  out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" width=\"30%\" class=\"tdHeader\">Small Icon:</td>\r\n    \t<td class=\"tdNormal\"><input type=text size=\"" );
   out. print( String.valueOf(inputSize) ); 
  // The input names smallIcon, largeIcon, displayName and description are the parameter names
  // posted to SetOptions.
  out.print( "\" name=\"smallIcon\" value=\"" );
   // Escaping keeps a quote inside the path from ending the value attribute early, so a"b is
   // written as a&quot;b.
   out. print( escapeHtml(smallIconPath) ); 
  out.print( "\"></td>\r\n    \t<td align=center width=\"20%\" class=\"tdNormal\">" );
   // Prints the prebuilt img tag or &nbsp; chosen earlier.
   out. print( String.valueOf(smallIconHtml) ); 
  out.print( "</td>\r\n\t</tr>\r\n\r\n\t" );

  out.print( "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Large Icon:</td>\r\n\t    <td class=\"tdNormal\"><input type=text size=\"" );
   out. print( String.valueOf(inputSize) ); 
  out.print( "\" name=\"largeIcon\" value=\"" );
   out. print( escapeHtml(largeIconPath) ); 
  out.print( "\"></td>\r\n\t    <td align=center class=\"tdNormal\" width=\"20%\">" );
   out. print( String.valueOf(largeIconHtml) ); 
  out.print( "</td>\r\n\t</tr>\r\n\r\n\t" );

  out.print( "\r\n\t<tr>\r\n\t\t<td align=right width=\"30%\" nowrap class=\"tdHeader\">Display Name:</td>\r\n\t    <td colspan=\"2\" class=\"tdNormal\"><input type=text size=\"" );
   out. print( String.valueOf(inputSize) ); 
  out.print( "\"name=\"displayName\" value=\"" );
   out. print( escapeHtml(displayName) ); 
  out.print( "\" ></td>\r\n\t</tr>\r\n\t\t\t\t\r\n\t" );
			
  out.print( "\t\t\r\n\t<tr>\r\n\t\t<td align=\"right\" valign=\"top\" width=\"30%\" nowrap class=\"tdHeader\">Description:</td>\r\n\t    <td colspan=\"2\" class=\"tdNormal\">\r\n\t        <textarea name=\"description\" ROWS=4 COLS=\"" );
   out. print( String.valueOf(textAreaCols) ); 
  out.print( "\" WRAP=\"SOFT\">" );
   // Escaping inside the textarea keeps a description containing "</textarea>" from closing the
   // element early.
   out. print( escapeHtml(description) ); 
  // Reset restores the values written into the fields by this page.
  out.print( "</textarea>\r\n\t    </td>\r\n\t</tr>\r\n\t\r\n    <tr>\r\n        <td class=\"tdNormal\">&nbsp;</td> \r\n        <td class=\"tdNormal\" colspan=\"2\"><p>&nbsp;<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\"></p></td>\r\n    </tr>\r\n    \r\n    <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n    " );

  out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );
    
  out.print( "     \r\n    \r\n" );


  // The footer images also resolve under the context path plus the admin prefix.
  out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
   out. print( String.valueOf(request.getContextPath() + webAppAdminPrefix) ); 
  out.print( "/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software Co.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>" );
  out.print( "\r\n\r\n" );

} catch( Throwable tt ) { 
		pageContext.handlePageException(tt);
		return;
	} finally {
		// The finally block runs after the return in catch as well, so buffered output is always
		// flushed and the page context is always released to the factory.
		out.flush( );
		factory.releasePageContext( pageContext );
	}
}
}
