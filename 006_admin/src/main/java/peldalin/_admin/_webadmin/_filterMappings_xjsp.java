/*
 * Renders an admin HTML form for editing a web application's filter mappings and posts it back to
 * a SetFilterMappings path under the admin prefix. All input arrives as request attributes: an
 * ApplicationInfo whose parallel vectors hold the URL-pattern and servlet-name mappings, an
 * optional message, a save-failure flag and the admin URL prefix. _jspService reads these and then
 * writes the page in a fixed order: a header with the title and help link, a URL-pattern table, a
 * servlet-name table with the submit buttons, and a footer. Each table starts with one blank row
 * for a new mapping. One row follows for each stored mapping, with its dispatcher checkboxes
 * checked to match.
 */
package peldalin._admin._webadmin;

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
 * A final page class that serves the form and also reports the fragment files it depends on
 * through JspFileDependencies.
 */
public final class _filterMappings_xjsp extends JspHttpJspPage
	implements JspFileDependencies
{
	/**
	 * Five fragment entries, each pairing a path with a long value; the array is held per instance
	 * and handed out by getFileDependencies.
	 */
	private JspFileDependency[] fileDependencies = new JspFileDependency[] {
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf",
			1055798369000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf",
			1056146554000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf",
			1051221463000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf",
			1051221463000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf",
			1054759528000L)};

	/**
	 * Returns the field itself, not a copy, so a caller that writes into the array changes what
	 * later calls see.
	 */
	public JspFileDependency[]	getFileDependencies()
	{
		return(fileDependencies);
	}
private JspFunctionMapper functionMapper = new JspFunctionMapper(
	new JspFunctionMapperParam[] {
});


  /**
   * Gets a PageContext with no session and autoflush on, then writes the whole page through its
   * JspWriter. Any Throwable goes to handlePageException, and the finally block flushes the writer
   * and then releases the context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
  {
    // The content type is set before the page context and writer exist, so the ISO-8859-1 charset
    // covers everything written below.
    response.setContentType("text/html; charset=iso-8859-1");

    JspFactory factory = JspFactory.getDefaultFactory();
    PageContext _jspx_page_context = factory.getPageContext(this,request,response,"null",false,8,true);
    _jspx_page_context.getServletConfig();
    _jspx_page_context.getServletContext();
    JspWriter out = _jspx_page_context.getOut();

    try {
            out.print("\r\n\r\n");
            out.print("\r\n\r\n");

String webAppAdminPrefix = null;  
String message = null;
ApplicationInfo applInfo = null;


// Precondition: the caller must set this attribute, because applInfo is dereferenced below for the
// title and for both mapping tables with no null check.
applInfo = (ApplicationInfo) request.getAttribute("applInfo");


boolean writeError = false;

//check whether saving the settings failed
Boolean writeErrorAttr = (Boolean) request.getAttribute("writeError");
// A missing writeError attribute leaves the flag false, so the error paragraph appears only when
// the caller stores Boolean.TRUE.
if (writeErrorAttr != null)
	writeError = writeErrorAttr.booleanValue();

//determine client browser for styling
boolean isIE = false;
String UserAgent = request.getHeader("user-agent");
// Only a match after position 0 counts. "Mozilla/4.0 (compatible; MSIE 6.0)" gives index 25, which
// sets isIE to true, while a header that starts with "MSIE" gives 0 and is styled as non-IE.
if ( (UserAgent != null) && (UserAgent.indexOf("MSIE") > 0) )
	isIE = true;

message = (String) request.getAttribute("message");


// The prefix goes after the context path in every link, image and stylesheet URL below; for
// example, context "/ctx" and prefix "/admin" give "/ctx/admin/styleIE.css".
webAppAdminPrefix = (String) request.getAttribute("webAppAdminPrefix");

            out.print("\r\n\r\n");

String title = ": Set Filter Mapping";
// With prefix "/admin" the action becomes "/admin/SetFilterMappings", and the form tag prepends
// the context path, giving "/ctx/admin/SetFilterMappings" as the POST target.
String action = (new StringBuffer()).append(webAppAdminPrefix).append("/SetFilterMappings").toString();
// Fixed order of dispatcher names; the loops below index it 0..3, or 0..2 for the blank
// servlet-name row, so reordering it changes which checkboxes each row gets.
String dispatchers[] = {"INCLUDE", "FORWARD", "REQUEST", "ERROR"};
// Width in characters of every text input on the page: IE clients get 34 and all others get 18.
String textsize = isIE ? "34" : "18";
String helpPage = "filterMappings_help.html";

//optional
String helpLink = null;


            out.print("\r\n\r\n<HTML>\r\n\r\n<head>\r\n\t<title>\"");
            // The title is the application name followed by ": Set Filter Mapping", for example
            // "shop: Set Filter Mapping"; the same string is written again in the header bar
            // further down.
            out.print(applInfo.getName() + title );
            out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(action).toString());
            out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
if(helpLink == null){
            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).append("/help/default.jsp?page=").append(helpPage).toString());
            out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
} else {
            out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).append("/help/default.jsp?page=").append(helpPage).append("&link=").append(helpLink).toString());
            out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
            out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            out.print(applInfo.getName() + title);
            out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message is written as-is, with no wrapping element, and a null message writes nothing.
if (message != null) {
            out.print("\r\n\t");
            out.print(message);
            out.print("\r\n");
}
            out.print("\r\n\t\t\r\n");
// When the save flag is set, the error text is shown and the rest of the form still renders from
// whatever applInfo holds.
if (writeError) {
            out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
            out.print("\t\t\r\n\t\r\n");

            out.print("\r\n\t\r\n\t");

// URL pattern mappings table

            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");

            out.print("\r\n\t\r\n");
            out.print("\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>");
            out.print("\r\n\t");
            out.print("\r\n\t<tr>");
            out.print("\r\n\t\t<td align=\"center\" class=\"tdHeader\">URL Pattern</td>");
            out.print("\r\n\t\t<td align=\"center\"class=\"tdHeader\">Filter Name</td>\r\n\t\t<td align=\"center\"class=\"tdHeader\">Dispatchers</td>\r\n\t</tr>");
            out.print("\r\n\t\t");
            // Blank row for adding a URL-pattern mapping; its inputs use the same names
            // (urlPattern, filterName, dispatchers) as the stored rows, so the post carries one
            // text value per row and one value per ticked box.
            out.print("\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"urlPattern\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"filterName\"></td>\r\n\t\t");
            out.print("\r\n\t\t<td class=\"tdNormal\"><table align=\"center\">");
            out.print("\r\n\t\t<td align=\"left\" class=\"tdNormal\">\t\r\n\t\t\t");

   // All four dispatcher checkboxes are offered, unchecked, in the new URL row.
   for (int i = 0; i <= 3; i++) {
            out.print(" \r\n\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"dispatchers\" VALUE=\"");
            out.print(dispatchers[i]);
            out.print("\">");
            out.print(dispatchers[i]);
            out.print("<br>\r\n\t\t\t");

    }

            out.print("   \r\n\t\t</td></table>");
            out.print("</td>\r\n\t</tr>\r\n\t\t\r\n\t");

          
	// urlFilterMappings sets the row count, and urlFilterNames and urlFilterDispatchers are read
	// at the same index. Each must hold at least as many elements, or elementAt throws
	// ArrayIndexOutOfBoundsException, which the catch passes to handlePageException.
	int numFilters = applInfo.urlFilterMappings.size();
	   for (int i = 0; i < numFilters; i++) {
		String urlMapping = (String)applInfo.urlFilterMappings.elementAt(i);
		String filterName = (String)applInfo.urlFilterNames.elementAt(i);
	    // Each dispatcher entry is a Vector of names tested with contains against the dispatchers
	    // array. For example, a list ["REQUEST","FORWARD"] checks the FORWARD and REQUEST boxes
	    // and leaves INCLUDE and ERROR unchecked.
	    Vector dispatcherList = (Vector)applInfo.urlFilterDispatchers.elementAt(i);
	

            out.print("\r\n\r\n");
            out.print("\t<tr>");
            out.print("\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"urlPattern\" value=\"");
            // The stored pattern and filter name are written into the value attributes as-is, so
            // the user edits the current values in place.
            out.print(urlMapping);
            out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"filterName\" value=\"");
            out.print(filterName);
            out.print("\"></td>\r\n\t\t");
         
          
          
            out.print("<td class=\"tdNormal\"><table align=\"center\">\r\n\t\t<td align=\"left\" class=\"tdNormal\">\r\n\t\t\t");

	// Every stored URL row lists all four dispatchers in the same order, checked or not, so a
	// row's posted dispatcher values are exactly the boxes ticked when Submit is pressed.
	for (int j = 0; j <= 3; j++) {
            out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t");

    				 // contains compares with String.equals, which is case-sensitive, so a stored
    				 // "request" would leave the REQUEST box unchecked.
    				 if (dispatcherList.contains( dispatchers[j] ))  { 

            out.print("\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"dispatchers\" VALUE=\"");
            out.print(dispatchers[j]);
            out.print("\"CHECKED>");
            out.print(dispatchers[j]);
            out.print("<br> \r\n\t\t\t\t");
  
   		} else {
            out.print("\t\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"dispatchers\" VALUE=\"");
            out.print(dispatchers[j]);
            out.print("\" >");
            out.print(dispatchers[j]);
            out.print("<br> \t\r\n\t\t\t\t");
    }  

	     }

            out.print(" \r\n\t\t</td></table>");
            out.print("</td>\r\n\t</tr>\r\n\t");
            out.print("\r\n\t");
 }
            out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>");
            out.print("\r\n\r\n\t");

            out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

            out.print("\r\n\t\r\n");

// Servlet name mappings table

            out.print("\r\n\r\n\t");
            out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");

            out.print("\r\n\t\r\n");
            out.print("\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>");
            out.print("\r\n\t");
            out.print("\r\n\t<tr>");
            out.print("\r\n\t\t<td align=\"center\" class=\"tdheader\">Servlet Name</td>");
            out.print("\r\n\t\t<td align=\"center\" class=\"tdheader\">Filter Name</td>\r\n\t\t<td align=\"center\" class=\"tdheader\">Dispatchers</td>\r\n\t</tr>");
            out.print("\r\n\t\t");
            // Blank row for a new servlet-name mapping; it is posted under servletName, filterName
            // and dispatchers.
            out.print("\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"servletName\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"filterName\"></td>");
            out.print("\r\n\t\t<td class=\"tdNormal\"><table align=\"center\">");
            out.print("\r\n\t\t<td align=\"left\" class=\"tdNormal\">\t ");
            out.print("\r\n\t\t\t");

   // Bound 2 offers only INCLUDE, FORWARD and REQUEST for a new servlet-name mapping, so ERROR
   // appears only on stored servlet rows.
   for (int i = 0; i <= 2; i++) {
            out.print(" \r\n\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"dispatchers\" VALUE=\"");
            out.print(dispatchers[i]);
            out.print("\">");
            out.print(dispatchers[i]);
            out.print("<br>\r\n\t\t\t");

   }

            out.print("   \r\n\t\t</td></table>");
            out.print("</td>\r\n\t</tr>\r\n\t\t\r\n\t");

       
    // The same parallel-vector rule as the URL table applies: servletFilterNames and
    // servletFilterDispatchers are read at every index below servletFilterMappings.size(), and an
    // empty mappings vector leaves only the blank row.
    int numServlets = applInfo.servletFilterMappings.size();
	   for (int i = 0; i < numServlets; i++) {
		String servletMapping = (String)applInfo.servletFilterMappings.elementAt(i);
		String servletFilterName = (String)applInfo.servletFilterNames.elementAt(i);
	    Vector servletDispatcherList = (Vector)applInfo.servletFilterDispatchers.elementAt(i);

            out.print("\r\n\r\n");
            out.print("\t<tr>");
            out.print("\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"servletName\" value=\"");
            out.print(servletMapping);
            out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
            out.print(textsize);
            out.print("\" name=\"filterName\" value=\"");
            out.print(servletFilterName);
            out.print("\"></td>\r\n\t\t");
         
          
          
            out.print("<td class=\"tdNormal\"><table align=\"center\">\r\n\t\t<td align=\"left\" class=\"tdNormal\">\r\n\t\t\t");

	// All four dispatchers, as in the URL rows, so that a stored ERROR dispatcher on a
	// servlet-name mapping is shown and posted back with the row instead of being dropped.
	for (int j = 0; j <= 3; j++) {
            out.print("\r\n\t\t\t\t");

    				 // A stored dispatcher name that is not one of the four in the array is never
    				 // shown, because only those four are tested.
    				 if (servletDispatcherList.contains( dispatchers[j] ))  {

            out.print("\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"dispatchers\" VALUE=\"");
            out.print(dispatchers[j]);
            out.print("\"CHECKED>");
            out.print(dispatchers[j]);
            out.print("<br> \r\n\t\t\t\t");

   		} else {
            out.print("\t\r\n\t\t\t\t\t<INPUT TYPE=CHECKBOX NAME=\"dispatchers\" VALUE=\"");
            out.print(dispatchers[j]);
            out.print("\" >");
            out.print(dispatchers[j]);
            out.print("<br> \t\r\n\t\t\t\t");
    }  

	     }

            out.print(" \r\n\t\t</td></table>");
            out.print("</td>\r\n\t</tr>\r\n\t");
            out.print("\r\n\t");
 }
            out.print("\r\n\t");

    
            out.print("\r\n\t<tr>");
            // Submit and Reset sit at the bottom of the servlet-name table but belong to the
            // single form opened in the header. One submit therefore posts both tables together,
            // and Reset restores the values and check states as they were rendered.
            out.print("\r\n\t\t<td colspan=\"3\" class=\"tdNormal\"><P><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" VALUE=\"Reset\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t");
            out.print("<tr class=\"seperator\"><td colspan=\"3\"></td></tr></table>\r\n\r\n\t");

            out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

            out.print("\r\n\t\t\t\t\r\n");

// footer table

            out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
            // The footer images follow the same context-path-plus-prefix rule as the header.
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
            out.print((new StringBuffer()).append(request.getContextPath()).append(webAppAdminPrefix).toString());
            out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
            out.print("\r\n");
    } catch (Throwable e) {
      // Any exception thrown while rendering goes to handlePageException instead of propagating
      // directly, including a ClassCastException from a request attribute of the wrong type.
      _jspx_page_context.handlePageException(e);
    } finally {
      // Flushing first pushes any buffered HTML to the response before releasePageContext returns
      // the context to the factory.
      out.flush();
      factory.releasePageContext(_jspx_page_context);
    }
  }
}
