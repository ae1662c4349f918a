/*
 * Renders the HTML form that adds one tag library mapping to a web application, or edits one,
 * pairing a taglib URI with a location. It reads request attributes set before the page runs: the
 * application info, the error flag, the message, the admin path prefix and the add/edit flag. In
 * edit mode it looks up the current location by the tagLibURI parameter and adds a hidden field
 * holding that original URI. The form posts to an AddTagLib or EditTagLib path under the admin
 * prefix. All markup goes through the page context's JspWriter, which is flushed and released when
 * the request ends, even on failure.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplAdminServlet;
import com.seldabex.servletexec.ApplicationInfo;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _editTagLibs_xjsp  extends com.seldabex.servletexec.JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {
  /**
   * Each entry pairs a file path with a long value; the array is built once per page instance and
   * handed out by getFileDependencies.
   */
  private com.seldabex.servletexec.JspFileDependency[] jsp_na_file_dependencies = new com.seldabex.servletexec.JspFileDependency[] {   new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",1055798369000L),
   new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",1056146554000L),
   new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",1051221463000L),
   new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",1051221463000L),
   new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",1054759528000L),
  };

  /**
   * Returns the field itself rather than a copy, so a caller that changes an element changes what
   * later callers see.
   */
  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() { return jsp_na_file_dependencies; }
  private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] {  });

  // Escapes characters that would break out of an HTML attribute value.
  private static String escapeHtml(String s) {
    // The buffer is sized to the input length, which is only a minimum, since each escaped
    // character grows to four or more. A null argument throws NullPointerException here, so
    // callers must convert or guard null first. For example, a"b<c comes out as a&quot;b&lt;c.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Ampersand is replaced along with the other four characters, so an existing entity such as
      // "&lt;" comes out as "&amp;lt;" and shows literally in the field instead of being decoded.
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

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, java.io.IOException {
    // The content type and charset are set before any output is written, so the page text is sent
    // as ISO-8859-1.
    response.setContentType( "text/html; charset=iso-8859-1" );
    JspFactory _jspFactory = JspFactory.getDefaultFactory();
    // The page asks for no session (needsSession false) and turns autoflush on, so a full buffer
    // is flushed instead of raising an overflow.
    PageContext pageContext = _jspFactory.getPageContext(this,request,response,"null",false,8,true);
    ServletConfig config = pageContext.getServletConfig();
    ServletContext application = pageContext.getServletContext();
    Object page = this;
    JspWriter out = pageContext.getOut();

    try { 
      out.print( "\r\n\r\n" );

      out.print( "\r\n\r\n" );

	// Required: applInfo is dereferenced unconditionally for the title, and in edit mode for the
	// tag library lookup, so a missing attribute ends in a NullPointerException.
	ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute( "applInfo" );
	
	boolean writeError = false;
	// When no writeError attribute is set, the error banner stays off.
	Boolean writeBoolean = (Boolean)request.getAttribute("writeError");
	if ( writeBoolean != null )
		writeError = writeBoolean.booleanValue();	
	
	boolean ie = false;
	String userAgent = request.getHeader("user-agent");
	if( userAgent != null )
		ie = ( userAgent.indexOf( "MSIE" ) > 0 );
	String message = (String)request.getAttribute("message");
	String context = (String)request.getAttribute("webAppAdminPrefix");
	
      out.print( "\r\n\r\n" );
 // No null check here, so the caller must set the adding attribute. Without it the unboxing
 // throws, and the catch block passes the exception to handlePageException.
 boolean isAdd = ((Boolean)request.getAttribute("adding")).booleanValue();

	String tagLibURI = request.getParameter("tagLibURI"); //Old name used to find Location
	String location = null;
	String helpTitle;
	String helpPage;
	String helpLink;	
	String action;
	
	helpPage = "tagLibs_help.html";
	helpLink = "config_add_taglib";		
	
	if(isAdd){
		helpTitle = ": Add Tag Library";
		// The action is relative to the admin prefix; the context path is added in front when it
		// is written. For a context path /admin and a prefix /webadmin, the form posts to
		// /admin/webadmin/AddTagLib.
		action = context + "/AddTagLib";
	}else{
		helpTitle = ": Edit Tag Library";
		action = context + "/EditTagLib";
		// Edit mode only: location stays null when adding, so the Location field then starts out
		// empty.
		location = (String)applInfo.getTagLibs().get(tagLibURI);
	}	

	// Both text inputs get the same width: 40 for agents matched as MSIE, 30 otherwise.
	String size = ie ? "40" : "30";

	
	
      out.print( "\r\n\t\r\n" );
      out.print( "<HTML>\r\n\r\n<head>\r\n\t<title>\"" );
      out.print( applInfo.getName() + helpTitle );
      out.print( "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"" );
      out.print( request.getContextPath() + action );
      out.print( "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t" );
 if (helpLink==null){ 
      out.print( "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
      out.print( request.getContextPath() + context + "/help/default.jsp?page="+helpPage );
      out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );
} else { 
      out.print( "\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" );
      // With the values assigned above, the help URL becomes
      // .../help/default.jsp?page=tagLibs_help.html&link=config_add_taglib.
      out.print( request.getContextPath() + context + "/help/default.jsp?page="+helpPage+"&link="+helpLink );
      out.print( "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );
 } 
      out.print( "\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
      out.print( applInfo.getName() + helpTitle );
      out.print( "</td>\r\n\t</tr>\r\n</table>\r\n\r\n" );
 // The message is written as it stands, without escaping, so any markup it holds is rendered as
 // HTML.
 if ( message != null ) { 
      out.print( "\r\n\t" );
      out.print( message );
      out.print( "\r\n" );
}
      out.print( "\r\n\t\t\r\n" );
 if ( writeError ) { 
      // The banner text is fixed; the detail of the failure is not passed to this page.
      out.print( "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n" );
}
      out.print( "\t\t\r\n\t\r\n" );

      out.print( "\r\n\r\n" );
 // Only edit mode posts the original URI in a hidden field, next to the editable tagLibURI field.
 // The submitted form then carries both the original key and the new value.
 if (!isAdd) { 
      out.print( "\r\n\t<INPUT TYPE=HIDDEN NAME=\"oldTagLibURI\" VALUE=\"" );
      // String.valueOf turns a missing parameter into the text null, so escapeHtml never receives
      // null here.
      out.print( escapeHtml( String.valueOf( tagLibURI ) ) );
      out.print( "\">\r\n" );
}
      out.print( "\t\r\n\r\n\t" );
      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );
      out.print( "\r\n\t" );
      out.print( "\r\n    <tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Taglib URI</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Location</td>\r\n\t</tr>\r\n\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT NAME=\"tagLibURI\" VALUE=\"" );
      // A blank URI shows an empty field. Any other value is escaped so that quotes or angle
      // brackets cannot end the VALUE attribute early.
      out.print( (ApplAdminServlet.isWhiteSpace(tagLibURI) ? "" : escapeHtml(tagLibURI)) );
      out.print( "\" SIZE=\"" );
      out.print( size );
      out.print( "\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT NAME=\"location\"  VALUE=\"" );
      // The same rule as the URI field applies to the location found in edit mode.
      out.print( (ApplAdminServlet.isWhiteSpace(location) ? "" : escapeHtml(location)) );
      out.print( "\"SIZE=\"" );
      out.print( size );
      out.print( "\"></td>\r\n\t</tr>\r\n\t<tr>\r\n\t\t<td colspan=\"2\" class=\"tdNormal\"><INPUT class=\"button\" TYPE=submit VALUE=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=reset VALUE=\"Reset\"></td>\r\n\t</tr>\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    " );
      out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );
      out.print( "     \r\n\r\n" );

      // The footer markup below closes the FORM, div, body and HTML elements opened in the header.
      out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
      out.print( request.getContextPath() + context );
      out.print( "/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>" );
      out.print( "\r\n\t\t" );
   } catch( Throwable ex ) {
      pageContext.handlePageException( ex );
   } finally {
      // Buffered output is flushed first, because releasePageContext hands the page context and
      // its writer back to the factory. Both steps run whether the page finished or failed.
      out.flush();
      _jspFactory.releasePageContext( pageContext );
   }
}
}
