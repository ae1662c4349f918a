/*
 * Renders an HTML administration form for an application's error-page mappings, which posts to the
 * SetErrorPages path under the admin URL prefix. _jspService reads its inputs from request
 * attributes set before it runs: the application info, a save-failure flag, an optional message
 * and the admin prefix. It then writes the header, two editable tables and the footer in one pass
 * through a JspWriter taken from a PageContext. Each table has one blank row for a new entry,
 * followed by one row per stored mapping, read by index from paired vectors on the application
 * info.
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
 * Both fields are set once at construction and never written afterward here, so concurrent
 * requests share them and keep no per-request state in the instance.
 */
public final class _errorPages_xjsp 
    extends com.seldabex.servletexec.JspHttpJspPage implements JspFileDependencies {


     /**
      * Names the five included fragments (init, header, table header, table footer and footer),
      * each paired with a fixed modification stamp.
      */
     private JspFileDependency[] fileDependencies = 
	 new JspFileDependency[] {
    		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",1055798369000L),
    		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",1056146554000L),
    		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",1051221463000L),
    		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",1051221463000L),
    		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",1054759528000L)
    	};
     /**
      * Returns the field itself rather than a copy, so a caller that replaces an element changes
      * this page's own list.
      */
     public JspFileDependency[] getFileDependencies() {
	      return fileDependencies;
     }
  /**
   * Built from an empty parameter array, so no expression-language functions are mapped for this
   * page.
   */
  private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
  });
  public void _jspService(HttpServletRequest request, HttpServletResponse response) 
      throws ServletException, IOException
  { 
    // The content type is set before the page context is created, so the writer it hands out
    // encodes in ISO-8859-1.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // No session is requested (false), and 8 is passed as the buffer size with autoflush on;
    // nothing below reads the session.
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true);
    pageContext.getServletConfig();
    pageContext.getServletContext();
	 _errorPages_xjsp page = this;
	 // The writer and context are obtained before the try because the finally block must flush and
	 // release them on every path.
	 JspWriter out = pageContext.getOut();
try
{

out.print("\r\n\r\n");

			// Retrieve ApplicationInfo
			ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute( "applInfo" );
		
			// Did saving the settings fail?
			boolean writeError = false;
			// A missing attribute leaves writeError false, so the error banner shows only when the
			// attribute is a Boolean holding true; an attribute of another type throws
			// ClassCastException, which the catch below handles.
			Boolean writeErrorAttr = (Boolean) request.getAttribute( "writeError" );
			if( writeErrorAttr != null)
				writeError = writeErrorAttr.booleanValue();
	
			// Are we dealing with Internet Explorer?
			boolean msie = false;
			String userAgent = request.getHeader( "user-agent" );
			// indexOf must be above zero, so "MSIE" has to appear after the first character; for
			// "Mozilla/4.0 (compatible; MSIE 6.0)" the index is 25 and msie becomes true, while a
			// null header leaves it false.
			if (userAgent != null && userAgent.indexOf( "MSIE" ) > 0)
			{
				msie = true;
			}

	String message = (String) request.getAttribute("message");
// If this attribute is missing, the concatenations below put the text "null" into every admin URL,
// since Java renders a null reference that way.
String webAppAdminPrefix = (String) request.getAttribute( "webAppAdminPrefix" );
out.print("\r\n\r\n");

	String title = ": Manage Error Pages";
	String submitForm = webAppAdminPrefix + "/SetErrorPages";
	// Every text input on the page uses this width: 40 characters for Internet Explorer, 30
	// otherwise.
	String textLength = msie ? "40" : "30";
	String helpPage = "errorPages_help.html";
	String helpLink = null;
out.print("\r\n\r\n");
out.print( "<HTML>\r\n\r\n<head>\r\n\t<title>\"" );
// applInfo is dereferenced here first; without the attribute this throws NullPointerException,
// which ends up in handlePageException.
out.print( String.valueOf(applInfo.getName() + title) );
out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"" );
out.print( String.valueOf(request.getContextPath() + submitForm) );
out.print( "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
// With helpLink null, the help URL is context path + prefix +
// "/help/default.jsp?page=errorPages_help.html".
if ( helpLink == null ) { 
out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage) );
out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
 }  else { 
out.print( "\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink) );
out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
 } 
out.print( "\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
out.print( String.valueOf(applInfo.getName() + title) );
out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message, when set, is printed as given between the title bar and the first table.
if( message != null ) { 
out.print( "\r\n\t" );
out.print( String.valueOf(message) );
out.print( "\r\n");
} 
out.print( "\r\n\t\t\r\n");
if ( writeError ) { 
out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
} 
out.print( "\t\t\r\n\t\r\n");



out.print( "\r\n\r\n    " );
		
out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );

// This blank row comes first, so the submitted errorCode and location lists always begin with one
// pair meant for a new entry, ahead of the stored ones.
out.print( "     \r\n\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">&nbsp;&nbsp;HTTP Error Code</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">&nbsp;&nbsp;Location</td>\r\n\t</tr>\r\n\t\t\r\n\t<tr><td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"errorCode\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"location\"></td>\r\n\t</tr>\r\n\t\r\n\t");

	String errorCodeValue;
	String errorLocation;
	
	// errorCode and errorPageForCode are parallel: the loop is bounded by errorCode's size and
	// reads the same index from both, so errorPageForCode must be at least as long or elementAt
	// throws. With two codes stored, the table shows the blank row plus two filled rows. Elements
	// must be Strings because of the casts.
	for( int idx = 0; idx < applInfo.errorCode.size(); idx++ )
	{
		errorCodeValue = (String) applInfo.errorCode.elementAt( idx );
		errorLocation = (String) applInfo.errorPageForCode.elementAt( idx );

out.print( "\t  \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"errorCode\" value=\"" );
// String.valueOf writes a null element as the text "null" inside the value attribute.
out.print( String.valueOf(errorCodeValue) );
out.print( "\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"location\" value=\"" );
out.print( String.valueOf(errorLocation) );
out.print( "\"></td> \r\n\t</tr>\r\n\t\r\n\t");

	}
	
out.print( "\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t" );
		
out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );
		
out.print( "\r\n\t\t\r\n\t" );
		
out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );

// This table reuses the field name "location". The form therefore submits a single location list,
// with the error-code rows first and the exception rows after them, and only position tells the
// two groups apart.
out.print( "\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\t\t\r\n    <tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Java Exception</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Location</td>\r\n\t</tr>\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"exception\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"location\"></td>\r\n\t</tr>\r\n\t\t\r\n\t");

	String exceptionValue;
	String exceptionLocation;
	
	// Same pairing rule as above: errorPageForException is read at each index of errorException
	// and must be at least as long.
	for( int idx = 0; idx < applInfo.errorException.size(); idx++ )
	{
		exceptionValue = (String) applInfo.errorException.elementAt( idx );
		exceptionLocation = (String) applInfo.errorPageForException.elementAt( idx );

out.print( "\t\r\n\t\t  \r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"exception\" value=\"" );
out.print( String.valueOf(exceptionValue) );
out.print( "\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"" );
out.print( String.valueOf(textLength) );
out.print( "\" name=\"location\" value=\"" );
out.print( String.valueOf(exceptionLocation) );
out.print( "\"></td> \r\n\t</tr>\r\n\t\t\r\n\t");

	}
	
// Submit posts every row of both tables together; Reset returns each input to the value printed on
// this page.
out.print( "\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdnormal\" colspan=\"3\"><p>&nbsp;<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\"></td>\r\n\t</tr>\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    " );
		
out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );
		
out.print( "     \r\n\r\n" );

// Page footer
out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"" );
// Footer images use the same context path plus admin prefix as the header, so they resolve under
// the same admin directory.
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
out.print( String.valueOf(request.getContextPath() + webAppAdminPrefix) );
out.print( "/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Sample Vendor Ltd.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>" );
out.print( "\r\n" );
}
catch( Throwable e )
{
  // Any throwable from the page body goes to the page context, including those from missing or
  // mistyped request attributes.
  pageContext.handlePageException( e );
}
finally
{
  // The flush sends whatever markup is still buffered. Because this is in finally, the release
  // below runs even when handlePageException itself throws, so the context always goes back to the
  // factory.
  out.flush();
  factory.releasePageContext( pageContext );
}
}
}
