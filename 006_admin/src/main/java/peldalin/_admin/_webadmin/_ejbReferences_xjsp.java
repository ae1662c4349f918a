/*
 * Renders an HTML admin page listing the EJB references of one web application; the container
 * drives it through _jspService. Request attributes set before this page runs supply the
 * application info, an optional save-failure flag, a header message and the URL prefix for admin
 * resources. Each reference name becomes a link to an edit action plus a removal checkbox, all
 * inside one POST form aimed at the SetEjbRef path. With no references, only an Add button is
 * shown. escapeHtml guards the names written into markup, and getFileDependencies hands the
 * container a fixed list of fragment files.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Implements JspFileDependencies so the container can ask this instance for the dependency array
 * declared below.
 */
public final class _ejbReferences_xjsp extends JspHttpJspPage implements JspFileDependencies {



  // JspFileDependencies methods 
  private JspFileDependency jsp_na_file_dependencies[] = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)
  };
  /**
   * Returns the field itself rather than a copy, so a caller that changes an element changes what
   * later calls see.
   */
  public JspFileDependency[] getFileDependencies() {
    return jsp_na_file_dependencies;
  }

  /**
   * Returns null for null input; otherwise replaces the five HTML-special characters, so "a<b&'"
   * becomes "a&lt;b&amp;&#39;". The buffer starts at the input length and grows as entities
   * lengthen the output.
   */
  private static String escapeHtml(String s) {
    if ( s == null ) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length());
    for ( int i = 0; i < s.length(); i++ ) {
      char c = s.charAt(i);
      switch ( c ) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        // Every other character, including non-ASCII ones, is copied unchanged, and the response
        // charset then decides how it is encoded.
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // function mapper for this page 
  private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
  });

  public void _jspService(HttpServletRequest request,
			  HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // Set before any output so the writer encodes in ISO-8859-1, the same charset URLEncoder uses
    // for the edit links below.
    response.setContentType( "text/html; charset=iso-8859-1" );
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    // No session is requested, and with autoflush on a full buffer is flushed rather than raising
    // an overflow error.
    PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
			"null", false, 8, true);
    ServletConfig config = pageContext.getServletConfig();
    ServletContext application = pageContext.getServletContext();
    _ejbReferences_xjsp thisPage = this;
    JspWriter out = pageContext.getOut();
    // One handler covers all output below. If the applInfo attribute is missing, for example,
    // getName throws a NullPointerException, which reaches handlePageException.
    try { 





      out.print("\r\n\r\n");
      out.print("\r\n\r\n");


/***
	application to which this command belongs
*/

ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");


/***
	flag to control marking an error to write save
*/

boolean writeError = false;
// The attribute is optional. When it is absent the flag stays false and no error banner is
// printed.
Boolean tempError = (Boolean)request.getAttribute("writeError");
if ( tempError != null ) {
	writeError = tempError.booleanValue();
}


/***
	flag set when the user-agent is IE
*/

boolean isIE = false;
// A request with no user-agent header leaves isIE false.
String userAgent = request.getHeader("user-agent");
if ( userAgent != null ) {
	if ( userAgent.indexOf("MSIE") > 0 ) {
		isIE = true;
	}
}


/***
	get the message to display in the header
*/

String message = (String)request.getAttribute("message");


/***
	get the prefix for all webadmin URLS
*/

String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");




      out.print("\r\n\r\n");

// The name is escaped because it is printed as markup in the title cell. A null name gives "null:
// Manage EJB References", since escapeHtml returns null and concatenation prints it as text.
String pageTitle = escapeHtml(applInfo.getName()) + ": Manage EJB References";


// The form action and every edit link derive from this path. With prefix /webadmin, the form posts
// to the context path plus /webadmin/SetEjbRef.
String actionToSet = webAppAdminPrefix + "/SetEjbRef";


// May be null or empty, and either case takes the no-references branch below.
Hashtable ejbReferences = applInfo.getEjbRef();


String helpPageTopic  = "ejbReferences_help.html";
String helpAnchor = null;


      // The title text is built again from applInfo rather than reusing pageTitle, with the same
      // escaping.
      out.print("\r\n\r\n<HTML>\r\n\r\n<head>\r\n\t<title>\"");
      out.print( escapeHtml(applInfo.getName()) + ": Manage EJB References" );
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      // Each resource URL is the context path plus the prefix plus a fixed path. With context
      // /admin and prefix /webadmin this gives /admin/webadmin/styleIE.css.
      out.print( (String)request.getContextPath() + webAppAdminPrefix );
      out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( (String)request.getContextPath() + webAppAdminPrefix );
      out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print( (String)request.getContextPath() + actionToSet );
      out.print("\" METHOD=\"POST\">\r\n\r\n");
      out.print( "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/top_bkgd.gif\">" );
      out.print("\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t");
      out.print( "<table width=\"655\" height=\"28\" background=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" );
      out.print("\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t");
      out.print( "<img src=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">" );
      out.print("&nbsp;\r\n\t\t\t\t\t\t");

// helpAnchor is null here, so the link is .../help/default.jsp?page=ejbReferences_help.html. The
// else branch would append &link= and the anchor.
if ( helpAnchor == null ) {
		
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t");
      out.print( "<a class=\"headerLink\" href=\"javascript:openHelpWindow('" + (String)request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPageTopic + "','');\">Help</a>" );
      out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");

}
else {
		
      out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t");
      out.print( "<a class=\"headerLink\" href=\"javascript:openHelpWindow('" + (String)request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPageTopic + "&link=" + helpAnchor + "','');\">Help</a>" );
      out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");

}
	
      out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t");
      out.print( "<table height=\"28\" background=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" );
      out.print("\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n");
      out.print( "<table width=\"100%\" height=\"11\" background=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" );
      out.print("\r\n\t<tr>\r\n\t\t");
      out.print( "<td><img src=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/top2_bkgd.gif\" border=\"0\"></td>" );
      out.print("\r\n\t</tr>\r\n</table>\r\n\r\n");
      out.print( "<table width=\"100%\" height=\"33\" background=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">" );
      out.print("\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print( pageTitle );
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

// Printed only when the message attribute is set.
if ( message != null ) {
	
      out.print("\r\n\t");
      out.print( message );
      out.print("\r\n");

}
	
      out.print("\r\n\t\t\r\n");

// Shown only when the writeError attribute held Boolean.TRUE.
if ( writeError == true ) {
	
      out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

}
	
      out.print("\t\t\r\n\t\r\n");




      out.print("\r\n\r\n\t");
      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">" );
      out.print("\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t");
      out.print( "<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );
      out.print("\r\n\t\r\n\t\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">EJB Reference</td>\r\n\t\t\t<td align=\"center\" class=\"tdHeader\">Remove</td></tr><tr>\r\n\t\t</tr>\r\n\t\t\r\n\t\t\r\n\t\t");

// The null test comes first, so isEmpty is never called on a null table.
if ( ejbReferences != null && !ejbReferences.isEmpty() ) {

// Keys come out in the Hashtable's internal order, not sorted.
Enumeration ejbRefNames = ejbReferences.keys();
String currName;
while ( ejbRefNames.hasMoreElements() ) {
	// Each key is cast to String. A key of any other type throws ClassCastException, which goes to
	// the Throwable handler.
	currName = (String)ejbRefNames.nextElement();

      out.print("\r\n\t\t\t\t\r\n\t\t\t\t");
      out.print( "<tr>" );
      out.print("\r\n\t\t\t\t\t");
      // The name is URL-encoded for the query string and HTML-escaped for the link text. The
      // separator is written as &amp; because it sits inside an href attribute. An encoding
      // failure is caught by the Throwable handler.
      out.print( "<td align=\"center\" width=\"85%\" class=\"tdNormal\"><a href=\"" + escapeHtml((String)request.getContextPath() + actionToSet) + "?action=EditEjbRef&amp;refName=" + URLEncoder.encode(currName, "ISO-8859-1") + "\">" + escapeHtml(currName) + "</a></td>" );
      out.print("\r\n\t\t\t\t\t");
      // The checkbox value is the escaped name. The browser unescapes it, so each checked box
      // posts the plain name under the parameter remove.
      out.print( "\r\n\t\t\t\t\t<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\"" + escapeHtml(currName) + "\"></td>" );
      out.print("\r\n\t\t\t\r\n\t\t\t\t</tr>\t\r\n");
      out.print( "\t\t\t\t\r\n" );
      out.print("\t\t\t");

}
	
      out.print("\r\n\t\t\t\r\n\t\t\t");
      out.print( "<tr>" );
      out.print("\r\n\t\t\t\t");
      // Both buttons share the name action, so the posted action parameter carries the label of
      // the pressed button: Add EJB Reference or Remove.
      out.print( "<td align=\"left\" width=\"85%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Add EJB Reference\"></td>" );
      out.print("\r\n\t\t\t\t");
      out.print( "<td align=\"center\" width=\"15%\" class=\"tdNormal\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>" );
      out.print("\r\n\t\t\t</tr>\r\n\t\t\r\n\t\t");

}
else {
	
      out.print("\r\n\t\t\t<tr>\r\n\t\t\t\t");
      out.print( "<td class=\"tdNormal\" colspan=2><span class=\"alertText\">* There are currently no EJB references defined.</span><p class=\"content\">Click <b>Add EJB Reference</b> to add an EJB reference.</p></td>" );
      out.print("\r\n\t\t\t</tr>\r\n\t\t\t\r\n\t\t\t");
      out.print( "<tr>" );
      out.print("\r\n\t\t\t\t");
      // Even with no references, the Add button submits through the same form and action name as
      // in the list branch.
      out.print( "<td class=\"tdnormal\" colspan=\"2\"><p><input class=\"button\" type=submit name=\"action\" value=\"Add EJB Reference\"></p></td>" );
      out.print("\r\n\t\t\t</tr>\r\n\t\t");

}
	
      out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
      out.print( "\t\t</table>\r\n\t</td></tr>\r\n</table>" );
      out.print("     \r\n\t\r\n");
      out.print( "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">" );
      out.print("\r\n\r\n<tr>\r\n    ");
      out.print( "<td background=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" + (String)request.getContextPath() + webAppAdminPrefix + "/images/spacer.gif\" height=\"35\" width=\"100%\"></td>" );
      // Closes the FORM opened in the header, so every checkbox and button above is submitted with
      // it.
      out.print("\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
      out.print("\r\n\t\t\t");
  } catch (Throwable t) {
    // The return happens after the page exception is handled, and the finally block still flushes
    // and releases the context.
    pageContext.handlePageException( t );
    return;
  } 
 finally {
    // Flushing comes first because releasePageContext hands the context and its writer back to the
    // factory.
    out.flush();
    _jspxFactory.releasePageContext( pageContext );
  }
}
}
