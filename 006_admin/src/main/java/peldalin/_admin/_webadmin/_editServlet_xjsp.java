/*
 * Renders the HTML form for adding a servlet to a web application or editing an existing one. The
 * form posts to AddServlet or EditServlet under the admin prefix. _jspService reads the request
 * attributes set before it runs (applInfo, adding, writeError, message, webAppAdminPrefix) and a
 * few request parameters. In edit mode it loads the servlet's JSServletConfig from
 * applInfo.servletsPrefs. It writes the page top to bottom: header and help link, status and error
 * text, the servlet's own fields, then tables of initialization parameters and security role
 * references, each with blank rows for new entries. Form field values and icon paths pass through
 * escapeHtml, and the page context obtained at the start is released in the finally block on every
 * path.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplAdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.InitParam;
import com.seldabex.servletexec.JSServletConfig;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityRoleRef;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Implements JspFileDependencies so the included page fragments listed in fileDependencies can be
 * reported through getFileDependencies.
 */
public final class _editServlet_xjsp extends JspHttpJspPage implements JspFileDependencies
{
  /**
   * Each entry pairs the path of an included page fragment with a fixed long value, and the array
   * is built once per instance.
   */
  private JspFileDependency[] fileDependencies = {
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L ),
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L ),
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L ),
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L ),
    new JspFileDependency( "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L ) };

  /**
   * Hands back the field array itself, not a copy, so a caller that writes into it changes what
   * later calls return.
   */
  public JspFileDependency[] getFileDependencies( ) {
    return fileDependencies;
  }

  /**
   * Built from an empty parameter array, so this mapper holds no function mappings.
   */
  private JspFunctionMapper functionMapper = new JspFunctionMapper( new JspFunctionMapperParam[0] ) ;

  // escape text placed inside an HTML attribute value
  private static String escapeHtml( String text ) {
    // Null input yields the four-letter text null, the same text String.valueOf prints for a null
    // reference.
    if (text == null)
      return "null";
    // The input length is only the starting capacity; each replaced character adds several more,
    // and the buffer grows as needed.
    StringBuffer buf = new StringBuffer( text.length() );
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt( i );
      // Only &, <, > and the double quote are replaced, since the output is written between double
      // quotes; for example a"b&c becomes a&quot;b&amp;c.
      switch (c) {
        case '&': buf.append( "&amp;" ); break;
        case '<': buf.append( "&lt;" ); break;
        case '>': buf.append( "&gt;" ); break;
        case '"': buf.append( "&quot;" ); break;
        default: buf.append( c );
      }
    }
    return buf.toString();
  }

  /**
   * Builds the whole response in one pass. Any Throwable thrown while writing goes to the page
   * context's exception handling, and in every case the writer is flushed and the context
   * released.
   */
  public void _jspService( HttpServletRequest request, HttpServletResponse response )
        throws ServletException, IOException
  {
    // initialize the page context
    response.setContentType( "text/html; charset=iso-8859-1" );
    // The content type and its charset are set before the page context and its writer are
    // obtained, because the servlet API applies the charset only to a writer fetched after it is
    // set.
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    // No session is requested, the buffer size is 8 and auto-flush is on; the context must be
    // handed back through releasePageContext, which the finally block does.
    PageContext pageContext = _jspxFactory.getPageContext( this, request, response,
      "null", false, 8, true );
    pageContext.getServletConfig();
    pageContext.getServletContext();
    // All markup below goes through this one writer and reaches the client when the buffer fills
    // or when the finally block flushes.
    JspWriter out = pageContext.getOut();
    JspHttpJspPage _jspx_page = this;

  try {
    // begin page template code

      out.print( "\r\n\r\n" );
      out.print( "\r\n\r\n" );
      	 
    // applInfo must be set as a request attribute before this page runs; its name, servletsPrefs
    // table and entries are read below without a null check.
    ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute("applInfo");

boolean writeError = false;

// writeError stays false when the attribute is absent; when it is true, an error paragraph is
// written under the title bar.
Boolean writeErrorValue = (Boolean) request.getAttribute("writeError");
if ( writeErrorValue != null )
    writeError = writeErrorValue.booleanValue();
    

    // isIE becomes 1 when the User-Agent header contains MSIE and only selects wider input sizes.
    // Because indexOf must be greater than zero, MSIE counts only when at least one character
    // comes before it.
    int isIE = 0;
    String ua = request.getHeader("user-agent");
    if (ua!=null && ua.indexOf("MSIE")>0)
        isIE = 1;
                           
// Printed below the title bar only when the attribute is non-null.
String message = (String) request.getAttribute("message");              
// Every admin URL on the page is the context path followed by this prefix. If the attribute is
// missing, string concatenation inserts the text null; for example /ctx plus null gives /ctxnull.
String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");                        

// variables used by forms in webadmin
Object obj = null;
Object value = null;


      out.print( "\r\n\r\n" );

String servletName = null;

// The adding attribute must be present, because unboxing a missing one throws
// NullPointerException, which the catch below hands to handlePageException. True selects the add
// form and false the edit form.
boolean adding = ((Boolean)request.getAttribute("adding")).booleanValue();
String title = null;
String page = null;
String link = null;
String submitURL = null;

// values for servlet config screen
servletName = request.getParameter("servletName");
// configName starts as the submitted name and is the key used to look up the entry. In edit mode
// oldServletName may replace it below, and the hidden oldServletName field sends it back.
String configName = servletName;
JSServletConfig servletConfig = null;
String smallIcon = null;
String largeIcon = null;
String displayName = null;
String description = null;

// page and link become query parameters of the help URL built in the header.
page = "returnServlets_help.html";
link = "config_add_servlet";

// In add mode servletConfig stays null, so the icons, display name and description start out null,
// and the parameter and role tables show only blank rows.
if (adding)
{
    // The form action is the context path plus submitURL; for example context /ctx and prefix
    // /webadmin give /ctx/webadmin/AddServlet.
    title = ": Add Servlet";
    // for add / edit submit to AddServlet / EditServlet
    submitURL = webAppAdminPrefix + "/AddServlet";
}
else
{
    // Edit mode takes its field defaults from the stored config, not from request parameters.
    title = ": Edit Servlet";
    // for add / edit submit to AddServlet / EditServlet
    submitURL = webAppAdminPrefix + "/EditServlet";

    // In edit mode servletName must name an entry in servletsPrefs, because the calls below
    // dereference the looked-up config without a null check.
    // A rejected edit still has its entry stored under the old name.
    String oldServletName = request.getParameter("oldServletName");
    // The old name is used only while it is still a key in servletsPrefs; otherwise the current
    // servletName remains the lookup key.
    if (oldServletName != null && applInfo.servletsPrefs.containsKey(oldServletName))
        configName = oldServletName;
    // The cast assumes every value in servletsPrefs is a JSServletConfig.
    servletConfig = (JSServletConfig) applInfo.servletsPrefs.get(configName);
    
    smallIcon = servletConfig.getSmallIcon();
    largeIcon = servletConfig.getLargeIcon();
    displayName = servletConfig.getDisplayName();
    description = servletConfig.getDescription();
}
    
    // make fields wider for IE
    String bigField = (isIE!=0) ? "70" : "50";
    // These sizes are text for SIZE attributes. The big size serves the name, class, JSP, display
    // name and description fields, the medium size the icon paths, and the small size the
    // parameter and role cells. Other browsers get 50, 30 and 16 instead of 70, 50 and 30.
    String mediumField = (isIE!=0) ? "50" : "30";
    String smallField = (isIE!=0) ? "30" : "16";
    
    // if not in add mode (editing servlet) then load from the servlet config
    String servletClass = adding ?
                            request.getParameter("servletClass") :
                            servletConfig.getClassName();
                            
    // Follows the same rule as servletClass: the add form echoes the submitted value and the edit
    // form reads the stored JSP name.
    String jspFile = adding ?
    					request.getParameter("jspFile") :
    					servletConfig.getJspName();
    
    // A small icon path for which isWhiteSpace returns true is replaced by an empty string, so the
    // field and the preview below show nothing.
    if (ApplAdminServlet.isWhiteSpace(smallIcon))
        smallIcon = "";
    // largeIcon is blanked only when null, so the length() check and String.valueOf call below
    // print an empty field and skip the preview.
    if (largeIcon==null)
        largeIcon = "";
                   

      out.print( "\r\n\r\n" );
      out.print( "<HTML>\r\n" );
      out.print( "\r\n" );
      out.print( "<head>\r\n" );
      out.print( "\t<title>\"" );
      // The title is the application name followed by the mode suffix, for example MyApp: Edit
      // Servlet.
      out.print( String.valueOf( applInfo.getName() + title ) );
      out.print( "\"</title>\r\n" );
      out.print( "\t<link rel=\"stylesheet\" href=\"" );
      out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
      out.print( "/styleIE.css\" type=\"text/css\">\r\n" );
      out.print( "\t<script LANGUAGE=\"JavaScript\" SRC=\"" );
      out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
      out.print( "/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n" );
      out.print( "</head>\r\n" );


      // Cached once and reused for the rest of the page; the few lines that still call
      // getContextPath get the same value for the same request.
      String contextPath = request.getContextPath();




      out.print( "\r\n" );
      out.print( "<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n" );
      out.print( "\r\n" );
      out.print( "<div>\r\n" );
      out.print( "\r\n" );
      out.print( "<FORM ACTION=\"" );
      out.print( String.valueOf( contextPath + submitURL ) );
      out.print( "\" METHOD=\"POST\">\r\n" );
      out.print( "\r\n" );
      out.print( "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/top_bkgd.gif\">\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td width=\"655\" height=\"28\">\t\r\n" );
      out.print( "\t\t\t<table width=\"655\" height=\"28\" background=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" );
      out.print( "\t\t\t\t<tr>\r\n" );
      out.print( "\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n" );
      out.print( "\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n" );
      out.print( "\t\t\t\t\t\t<img src=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n" );
      out.print( "\t\t\t\t\t\t" );

			// Chooses between a help URL that carries only the page parameter and one that also
			// carries link.
			if (link==null)
{ 

      out.print( "\r\n\t\t\t\t\t\r\n" );
			out.print("\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" + contextPath+webAppAdminPrefix + "/help/default.jsp?page=" + page + "','');\">Help</a>\r\n"); 

      out.print( "\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );
 
}
else
{ 

      out.print( "\r\n\t\t\t\t\t\t\t\r\n" );
			// With the values set above this gives
			// default.jsp?page=returnServlets_help.html&link=config_add_servlet under the admin
			// prefix.
			out.print("\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('" + contextPath+webAppAdminPrefix + "/help/default.jsp?page=" + page + "&link=" + link +"','');\">Help</a>\r\n"); 

      out.print( "\t\t\t\t\t\t\r\n\t\t\t\t\t\t" );
 
} 

      out.print( "\r\n" );
      out.print( "\t\t\t\t\t</td>\r\n" );
      out.print( "\t\t\t\t\t<td>\r\n" );
      out.print( "\t\t\t\t\t</td>\r\n" );
      out.print( "\t\t\t\t</tr>\r\n" );
      out.print( "\t\t\t</table>\t\t\r\n" );
      out.print( "\t\t</td>\r\n" );
      out.print( "\t\t<td height=\"28\" width=\"100%\">\r\n" );
      out.print( "\t\t\t<table height=\"28\" background=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" );
      out.print( "\t\t\t\t<tr>\r\n" );
      out.print( "\t\t\t\t\t<td>&nbsp;</td>\r\n" );
      out.print( "\t\t\t\t</tr>\r\n" );
      out.print( "\t\t\t</table>\r\n" );
      out.print( "\t\t</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "</table>\r\n" );
      out.print( "\t\t  \r\n" );
      out.print( "<table width=\"100%\" height=\"11\" background=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td><img src=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/top2_bkgd.gif\" border=\"0\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "</table>\r\n" );
      out.print( "\r\n" );
      out.print( "<table width=\"100%\" height=\"33\" background=\"" );
      out.print( String.valueOf( request.getContextPath() + webAppAdminPrefix ) );
      out.print( "/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" );
      out.print( String.valueOf( applInfo.getName() + title ) );
      out.print( "</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "</table>\r\n" );
      out.print( "\r\n" );
 // Optional status text from the previous request, written only when the attribute is set.
 if (message!=null) { 
      out.print( "\r\n" );
      out.print( "\t" );
      out.print( String.valueOf( message ) );
      out.print( "\r\n" );
 } 
      out.print( "\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "" );

		// Appears when the writeError attribute was true, after a failed save.
		if(writeError)
		{
			
      out.print( "\r\n" );
			out.print("\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
 
		} 

      out.print( "\t\t\r\n" );
      out.print( "\t\r\n" );

      out.print( "\r\n" );
      out.print( "\r\n" );
      out.print( "\t" );

      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n" );
      out.print( "\t<tr><td width=\"18%\">&nbsp;\r\n" );
      out.print( "\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );
      out.print( "\r\n" );
      out.print( "\t\r\n" );
      out.print( "\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n" );
      out.print( "\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"right\" nowrap class=\"tdHeader\">Servlet Name:</td>\r\n" );
      out.print( "\t\t<td colspan=\"2\" class=\"tdNormal\">\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t\t" );
 // Only the edit form carries oldServletName, so the submit can find the stored entry under the
 // key used here even if the visible name was changed.
 if (!adding) { 
      out.print( "\r\n" );
      out.print( "\t\t\t<INPUT TYPE=HIDDEN NAME=\"oldServletName\" VALUE=\"" );
      out.print( escapeHtml( String.valueOf( configName ) ) );
      out.print( "\">\r\n" );
      out.print( "\t\t" );
 } 
      out.print( "\t\t\r\n" );
      out.print( "\t\t<INPUT TYPE=TEXT NAME=\"servletName\" VALUE=\"" );
      // When isWhiteSpace returns true the field is left empty; the class and JSP fields below use
      // the same test.
      out.print( escapeHtml( ApplAdminServlet.isWhiteSpace(servletName) ? "" : servletName ) );
      out.print( "\" SIZE=\"" );
      out.print( String.valueOf(bigField) );
      out.print( "\" ></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\t\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Servlet Class:</td>\r\n" );
      out.print( "\t\t<td colspan=\"2\" CLASS=\"tdNormal\"><INPUT TYPE=text NAME=\"servletClass\" VALUE=\"" );
      out.print( escapeHtml( ApplAdminServlet.isWhiteSpace(servletClass) ? "" : servletClass ) );
      out.print( "\" SIZE=\"" );
      out.print( String.valueOf(bigField) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">JSP File:</td>\r\n" );
      out.print( "\t\t<td colspan=\"2\" class=\"tdNormal\"><INPUT TYPE=text NAME=\"jspFile\" VALUE=\"" );
      out.print( escapeHtml( ApplAdminServlet.isWhiteSpace(jspFile)?"":jspFile ) );
      out.print( "\" SIZE=\"" );
      out.print( String.valueOf(bigField) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Display Name:</td>\r\n" );
      out.print( "\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=text size=\"" );
      out.print( String.valueOf(bigField) );
      out.print( "\" name=\"displayName\" value=\"" );
      // A null display name or description becomes an empty field instead of the text null.
      out.print( escapeHtml( displayName == null ? "" : displayName ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Description:</td>\r\n" );
      out.print( "\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=text size=\"" );
      out.print( String.valueOf(bigField) );
      out.print( "\" name=\"description\" value=\"" );
      out.print( escapeHtml( description == null ? "" : description ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "        \r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=right nowrap class=\"tdHeader\" width=\"40%\">Small Icon:</td>\r\n" );
      out.print( "\t\t<td class=\"tdNormal\"><input type=text size=\"" );
      out.print( String.valueOf(mediumField) );
      out.print( "\" name=\"smallIcon\" value=\"" );
      out.print( escapeHtml( String.valueOf(smallIcon) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">\r\n" );
      out.print( "\t\t\t" );
// A preview image appears only for a non-empty path, with the path appended to the context path;
// for example /ctx plus /img/a.gif gives /ctx/img/a.gif. length() is called here, so smallIcon
// must be non-null at this point.
if (smallIcon.length()>0) { 
      out.print( "\r\n" );
      out.print( "\t\t\t\t<img src = \"" );
      out.print( escapeHtml( String.valueOf( contextPath + smallIcon ) ) );
      out.print( "\" >\r\n" );
      out.print( "\t\t\t" );
}else { 
      out.print( "\r\n" );
      out.print( "\t\t\t\t&nbsp;\r\n" );
      out.print( "\t\t\t" );
} 
      out.print( "\r\n" );
      out.print( "\t\t</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"right\" nowrap class=\"tdheader\" width=\"40%\">Large Icon:</td>\r\n" );
      out.print( "\t\t<td class=\"tdNormal\"><input type=text size=\"" );
      out.print( String.valueOf(mediumField) );
      out.print( "\" name=\"largeIcon\" value=\"" );
      out.print( escapeHtml( String.valueOf(largeIcon) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">\t\r\n" );
      out.print( "\t\t\t" );
// Follows the same preview rule as the small icon; largeIcon was made non-null earlier.
if (largeIcon.length()>0) { 
      out.print( "\r\n" );
      out.print( "\t\t\t\t<img src = \"" );
      out.print( escapeHtml( String.valueOf( contextPath + largeIcon ) ) );
      out.print( "\" >\r\n" );
      out.print( "\t\t\t" );
}else { 
      out.print( "\r\n" );
      out.print( "\t\t\t\t&nbsp;\r\n" );
      out.print( "\t\t\t" );
} 
      out.print( "\r\n" );
      out.print( "\t\t</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\r\n" );
      out.print( "    <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "    " );
      out.print( "\t\t</table>\r\n" );
      out.print( "\t</td></tr>\r\n" );
      out.print( "</table>" );
      out.print( "     \r\n" );
      out.print( "" );
      out.print( "\r\n" );

      out.print( "\r\n" );

      out.print( "\r\n" );

      out.print( "" );

      out.print( "\r\n" );
      out.print( "\t\t\t\t\r\n" );
      out.print( "\t" );

      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n" );
      out.print( "\t<tr><td width=\"18%\">&nbsp;\r\n" );
      out.print( "\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );
      out.print( "\r\n" );
      out.print( "\r\n" );
      out.print( "\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n" );
      out.print( "\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td colspan=\"3\" align=\"center\" class=\"tdHeader\">Initialization Parameters</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdHeader\">Name</td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdHeader\">Value</td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

// idx is declared outside the loop so that after the stored parameters it holds their count, and
// the blank rows continue the numbering from there.
int idx = 0;
if (servletConfig!=null)
{
    // Rows follow the hashtable's key order, so parameter order on screen is not fixed. The loop
    // counts to size() while it pulls keys, so the table must not change during rendering or the
    // count and the enumeration disagree.
    Enumeration argNames = servletConfig.initArgs.keys();
    for (idx=0;idx<servletConfig.initArgs.size();idx++)
    {
        String name = (String)argNames.nextElement();
        InitParam param = (InitParam)servletConfig.initArgs.get(name);
        
        // A null value is printed through String.valueOf and so shows as the text null, while a
        // null description is replaced by an empty string.
        String initValue = param.getValue();
        String initDesc = param.getDescription();
        if (initDesc==null)
            initDesc="";
		

      out.print( "\r\n" );
      out.print( "\t\t\t\t\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"argName" );
      // Field names are numbered from 0; for example the second parameter posts as argName1,
      // argValue1 and argDescription1.
      out.print( String.valueOf(idx) );
      out.print( "\" VALUE=\"" );
      out.print( escapeHtml( String.valueOf(name) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"argValue" );
      out.print( String.valueOf(idx) );
      out.print( "\" VALUE=\"" );
      out.print( escapeHtml( String.valueOf(initValue) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"argDescription" );
      out.print( String.valueOf(idx) );
      out.print( "\" VALUE=\"" );
      out.print( escapeHtml( String.valueOf(initDesc) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\t\r\n" );
      out.print( "\t\t" );
 
    }
      out.print( "\r\n" );
      out.print( "\t" );
} 
      out.print( "\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

	// Pads the table to at least three rows and always adds at least one blank row. For example, 0
	// stored parameters give blank rows 0, 1 and 2, 2 stored give blank row 2, and 5 stored give
	// last = 6 and one blank row 5.
	int last = (idx<3) ? 3 : (idx+1);
	while (idx<last) 
	{ 

      out.print( "\r\n" );
      out.print( "\t\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"argName" );
      out.print( String.valueOf(idx) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"argValue" );
      out.print( String.valueOf(idx) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"argDescription" );
      out.print( String.valueOf(idx) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\t\t\r\n" );
      out.print( "\t\r\n" );
      out.print( "\t" );
 idx++;
	} 
      out.print( "\r\n" );
      out.print( "\t\r\n" );
      out.print( "    <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "    " );
      out.print( "\t\t</table>\r\n" );
      out.print( "\t</td></tr>\r\n" );
      out.print( "</table>" );
      out.print( "     \r\n" );
      out.print( "" );
      out.print( "\r\n" );

      out.print( "\r\n" );

      out.print( "\r\n" );

      out.print( "\r\n" );
      out.print( "\r\n" );
      out.print( "\t" );

      out.print( "<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n" );
      out.print( "\t<tr><td width=\"18%\">&nbsp;\r\n" );
      out.print( "\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">" );
      out.print( "\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "    <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n" );
      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td colspan=\"3\" align=\"center\" class=\"tdHeader\">Security Role References</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdHeader\">Role Name</td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdHeader\">Role Link</td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

// refIdx numbers role rows from 0; after the loop it is the index of the single blank row for a
// new role.
int refIdx = 0;
if (servletConfig!=null)
{
    // In edit mode getSecurityRoles must return a table, because keys() is called on it directly.
    Hashtable roles = servletConfig.getSecurityRoles();
    Enumeration roleNames = roles.keys();
    while (roleNames.hasMoreElements())
    {
        // Rows follow the hashtable's key order; each key is the role name and maps to a
        // SecurityRoleRef.
        String name = (String)roleNames.nextElement();
        SecurityRoleRef role = (SecurityRoleRef)roles.get(name);
        // A null link is printed through String.valueOf as the text null, while a null description
        // becomes an empty field.
        String roleLink = role.getLink();
        String roleDesc = role.getDescription();
		

      out.print( "\r\n" );
      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"roleName" );
      out.print( String.valueOf(refIdx) );
      out.print( "\" VALUE=\"" );
      out.print( escapeHtml( String.valueOf(name) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"roleLink" );
      out.print( String.valueOf(refIdx) );
      out.print( "\" VALUE=\"" );
      out.print( escapeHtml( String.valueOf(roleLink) ) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"roleDescription" );
      out.print( String.valueOf(refIdx) );
      out.print( "\" VALUE=\"" );
      out.print( escapeHtml( roleDesc == null ? "" : roleDesc ) );
      out.print( "\"></TD>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\t\r\n" );
      out.print( "\t\t\t" );
 refIdx++;
    }
} 
      out.print( "\t\t\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t" );

      out.print( "\r\n" );
      out.print( "\t<tr>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"roleName" );
      // Exactly one blank role row follows the stored ones. For example, two stored roles give
      // roleName2, roleLink2 and roleDescription2, and in add mode the blank row is roleName0.
      out.print( String.valueOf(refIdx) );
      out.print( "\"></td>\r\n" );
      out.print( "\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"roleLink" );
      out.print( String.valueOf(refIdx) );
      out.print( "\"></td>\r\n" );
      out.print( "\t    <td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"" );
      out.print( String.valueOf(smallField) );
      out.print( "\" NAME=\"roleDescription" );
      out.print( String.valueOf(refIdx) );
      out.print( "\"></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\t\t\r\n" );
      out.print( "\t<tr>\t\t\t\r\n" );
      // Submit posts every field of the form to submitURL; Reset returns the fields to the values
      // rendered here.
      out.print( "\t\t<td colspan=\"3\" class=\"tdNormal\"><p><INPUT class=\"button\" TYPE=submit VALUE=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=reset VALUE=\"Reset\"></p></td>\r\n" );
      out.print( "\t</tr>\r\n" );
      out.print( "\r\n" );
      out.print( "    <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n" );
      out.print( "\t\r\n" );
      out.print( "    " );
      out.print( "\t\t</table>\r\n" );
      out.print( "\t</td></tr>\r\n" );
      out.print( "</table>" );
      out.print( "     \r\n" );
      out.print( "" );
      out.print( "\r\n" );

      out.print( "<br>&nbsp;\r\n" );
      out.print( "<br>&nbsp;\r\n" );
      out.print( "<br>&nbsp;\r\n" );
      out.print( "\r\n" );
      out.print( "<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n" );
      out.print( "\r\n" );
      out.print( "<tr>\r\n" );
      out.print( "    <td background=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"" );
      out.print( String.valueOf( contextPath + webAppAdminPrefix ) );
      out.print( "/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n" );
      out.print( "</tr>\r\n" );
      out.print( "<tr>\r\n" );
      out.print( "    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Sample Vendor Co.</font></a></b> All rights reserved.</center></td>\r\n" );
      out.print( "</tr>\r\n" );
      out.print( "\r\n" );
      out.print( "</table>\r\n" );
      out.print( "\r\n" );
      // Closes the form opened near the top, so every input above is sent in the one POST.
      out.print( "</FORM></div></body></HTML>" );
      out.print( "\r\n" );

    // end page template code
  } catch( Throwable t ) {
    // Exceptions, including those caused by a missing request attribute, go to the page context
    // and do not propagate from here.
    pageContext.handlePageException( t );
  } finally {
    // Flushing before release sends any buffered markup, and releasing returns the context to the
    // factory on both the normal and the exceptional path.
    out.flush();
    _jspxFactory.releasePageContext( pageContext );
  }

} // End of _jspService()
} // End of _editServlet_xjsp.java
