/*
 * Renders the admin HTML form for viewing and editing one web application's table of file
 * extensions and MIME types. The single request handler reads values that earlier code placed on
 * the request: the application info, a message, a save-error flag and the admin URL prefix. It
 * then writes the head, banner, optional notices, the editable table and the footer to the page
 * writer, in that order. The form posts back to the SetMimeMappings path under the admin prefix.
 * The included page fragments are reported through getFileDependencies.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * JSP Class Name: _mimeMappings_xjsp
 */

   
public final class _mimeMappings_xjsp extends JspHttpJspPage implements JspFileDependencies {  
    
  /**
   * Each entry pairs the path of an included fragment with a long value. The array is returned as
   * is by getFileDependencies to meet the JspFileDependencies interface.
   */
  private JspFileDependency[] fileDependencies = {
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L), 
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L), 
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L), 
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L), 
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L), 

  };  
          
  public JspFileDependency[] getFileDependencies()  {
    return fileDependencies;
  }        
    
  /**
   * Built from an empty parameter array, so this mapper holds no function mappings.
   */
  private JspFunctionMapper funcMapper =
			new  JspFunctionMapper(new JspFunctionMapperParam[0]);
        
  public void _jspService( HttpServletRequest request,
                               HttpServletResponse response) throws ServletException, IOException {      
     
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();    
    // Passes false for the session flag, so getting this context does not need or create an HTTP
    // session.
    PageContext pageContext = factory.getPageContext(this, request, response, "null", false, 8, true); 
    pageContext.getServletConfig();
    pageContext.getServletContext();
    Object page = this;
    JspWriter out = pageContext.getOut();
     
    try {
 out.print( "\r\n\r\n" ); 
out.print( "\r\n\r\n" ); 
 
	// Precondition: applInfo must be set on the request, because its name and mimeMapping are read
	// below without a null check. Without it, a NullPointerException reaches the catch block.
	ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute( "applInfo");
	boolean writeError = false;
	// An absent attribute leaves writeError false, so the save-failure notice appears only when a
	// Boolean true was set.
	Boolean writeErrorFlag = (Boolean) request.getAttribute( "writeError");
	if (writeErrorFlag != null)
	    writeError = writeErrorFlag.booleanValue();
	int isIE = 0;
	String userAgent = request.getHeader( "user-agent");
	// The test is greater than zero, not at least zero. A typical "Mozilla/4.0 (compatible; MSIE
	// 6.0)" matches, but an agent string that starts with "MSIE" at index 0 does not.
	if (userAgent != null && userAgent.indexOf( "MSIE") > 0)
	    isIE = 1;
	String message = (String) request.getAttribute( "message");
	String webAppAdminPrefix = (String) request.getAttribute("webAppAdminPrefix");

out.print( "\r\n\r\n" ); 

 
	// Required Variables
	String titleSuffix = ": Set MIME Mapping";		// String: page title
	// The context path is added when this is printed. With context "/app" and prefix "/admin", the
	// form posts to "/app/admin/SetMimeMappings".
	String formAction = webAppAdminPrefix + "/SetMimeMappings"; // Action attribute of the FORM tag
	// Internet Explorer gets wider text fields: 40 instead of 30 characters.
	String inputSize = isIE != 0 ? "40" : "30"; 			// Size attribute of INPUT tags
	// The row order on the page follows this vector, which is built from the mapping's keys.
	Vector mimeKeys = AdminServlet.HashKeysToVector(applInfo.mimeMapping);	// items in the list
	String helpPage = "mimeMappings_help.html";	// String: custom help link: target page
	String helpLink = null;		// String: custom help link: link within help page

out.print( "\r\n\r\n" ); 
out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");

 //	Display and Help text
out.print(applInfo.getName()+titleSuffix);
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");

 // Header
out.print(request.getContextPath()+formAction);
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");

 // helpLink is set to null just above, so this branch is the one taken. The link then reads
 // ".../help/default.jsp?page=mimeMappings_help.html", and the else branch would only add "&link="
 // plus the anchor.
 if (helpLink == null) {
	out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
	out.print(request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+helpPage);
	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
	}
	else {
	out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
	out.print(request.getContextPath()+webAppAdminPrefix+"/help/default.jsp?page="+helpPage+"&link="+helpLink);
	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
	}
out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(applInfo.getName()+titleSuffix);
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

	// Error message

	if (message != null) {
	out.print("\r\n\t");
	out.print(message);
	out.print("\r\n");
	}
out.print("\r\n\t\t\r\n");

	// Save failure notice

	if (writeError) {
	out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
	}
out.print("\t\t\r\n\t\r\n");

 // Table Header:
out.print("\r\n\r\n    ");
// The header row and the blank entry row come first, and each existing mapping adds one row after
// them.
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
// This first pair of inputs has no value, so a new mapping can be typed in. Every row reuses the
// names "extension" and "mimeType", so the POST carries two parallel lists of values, matched by
// position.
out.print("     \r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">&nbsp;Extension</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">&nbsp;Mime type</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormalTight\">&nbsp;<input type=text size=\"");
out.print(inputSize);
out.print("\" name=\"extension\">&nbsp;</td>\r\n\t\t<td align=\"center\" class=\"tdNormalTight\">&nbsp;<input type=text size=\"");
out.print(inputSize);
out.print("\" name=\"mimeType\">&nbsp;</td>\r\n\t</tr>\r\n\t\t\r\n\t");

		for (int i = 0; i < mimeKeys.size(); i++) {
			String extension = (String) mimeKeys.elementAt(i);
			// The type is looked up by the same key taken from the vector. If the map no longer
			// holds that key, String.valueOf below prints the text "null" into the field.
			String mimeType = (String) applInfo.mimeMapping.get(extension);
	out.print("\t  \r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormalTight\">&nbsp;<input type=text size=\"");
	out.print(inputSize);
	out.print("\" name=\"extension\" value=\"");
	out.print(String.valueOf(extension));
	out.print("\">&nbsp;</td>\r\n\t\t<td align=\"center\" class=\"tdNormalTight\">&nbsp;<input type=text size=\"");
	out.print(inputSize);
	out.print("\" name=\"mimeType\" value=\"");
	out.print(String.valueOf(mimeType));
	out.print("\">&nbsp;</td>\r\n\t</tr>\r\n\r\n\t");
		}

// Reset only restores the values printed into the fields. Nothing is saved until the form is
// submitted to formAction.
out.print("\r\n\t\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"2\"><p>&nbsp;<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\"></td>\r\n\t</tr>\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("     \r\n\t\t\r\n");

 // Footer
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(request.getContextPath()+webAppAdminPrefix);
out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
out.print( "\r\n" ); 
 
    } 

    catch( Throwable t ) {
      // Any Throwable from rendering, including a missing attribute, is passed to the page
      // context. The return still runs the finally block.
      pageContext.handlePageException(t);
      return;
    } 
         finally { 
	  // The output is flushed before the context is released, so buffered HTML is sent before the
	  // page context is handed back to the factory.
	  out.flush();
      factory.releasePageContext(pageContext);
    }
  } 
}
