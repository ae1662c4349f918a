/*
 * Renders the HTML form for adding or editing one filter of a web application in the admin
 * console. Request attributes supply the application info, the add/edit flag, the admin URL
 * prefix, an optional message and a save-failure flag, while request parameters supply the filter
 * name and class. In edit mode the filter's stored settings and init parameters are read from the
 * application's filter map and written into the form fields through escapeHtml; in add mode only
 * the posted name and class fill the form. The form posts to AddFilter or EditFilter under the
 * admin prefix, with init parameters sent as numbered argName/argValue/argDescription field
 * triples followed by blank rows. The service method gets a page context first and flushes and
 * releases it in a finally block.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplAdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.FilterInfo;
import com.seldabex.servletexec.InitParam;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * Satisfies JspFileDependencies by handing out the fixed list of included page fragments declared
 * below.
 */
public final class _editFilter_xjsp extends JspHttpJspPage implements JspFileDependencies {

  /**
   * Each entry pairs the path of an included fragment (init, header, table header, table footer,
   * footer) with a long value.
   */
  private JspFileDependency[] fileDependencies = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
	  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
	  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
	  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
	  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)
	};

  /**
   * Returns the field itself rather than a copy, so a caller that changes an element changes it
   * for every later caller too.
   */
  public JspFileDependency[] getFileDependencies() {
    return fileDependencies;
  }

  private JspFunctionMapper functionMapper = new JspFunctionMapper
    (
      new JspFunctionMapperParam[]
      {
      }
    );

  // Escapes characters that would break out of an HTML attribute value.
  private static String escapeHtml(String s) {
    // A null input gives back null, not an empty string, so callers that want a blank field test
    // for null first, as the display name and description fields do.
    if (s == null)
      return null;
    // Capacity starts at the input length because the output is never shorter: each replaced
    // character only grows it, for example a"b<c becomes a&quot;b&lt;c.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // Only these four characters are replaced; every other character is copied unchanged.
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void
    _jspService
      (HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    // Set before the page context and writer are obtained, so it is in place before any output is
    // written.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory jspFactory = JspFactory.getDefaultFactory();
    // No session is requested (false), and the buffer argument is 8 with autoflush on, so a full
    // buffer is flushed to the client rather than raising an overflow.
    PageContext pageContext = jspFactory.getPageContext(this, request, response, "null",
         false, 8, true);
    ServletConfig config = pageContext.getServletConfig();
    ServletContext application = pageContext.getServletContext();
    Object page = this;
    JspWriter out = pageContext.getOut();
    // All output runs inside this try, so any Throwable, including a NullPointerException from a
    // missing request attribute, is passed to handlePageException.
    try {
      out.print("\r\n\r\n");
      out.print("\r\n\r\n");
// Required: it is dereferenced for the page title and, in edit mode, for the filter map.
ApplicationInfo appInfo = (ApplicationInfo)request.getAttribute("applInfo");

boolean writeError = false;

// Optional attribute; when it is absent the save-failure banner stays hidden.
Boolean alreadySaved = (Boolean) request.getAttribute ("writeError");
	
if (alreadySaved != null)
	writeError = alreadySaved.booleanValue ();

boolean isMSIE = false;
String userAgent = request.getHeader ("user-agent");

// Set only when "MSIE" is found at an index above 0; the flag is used only to pick wider input
// fields below.
if ((userAgent != null) && (userAgent.indexOf ("MSIE") > 0))
	isMSIE = true;
	
String message = (String) request.getAttribute ("message");
String webAppAdminPrefix = (String) request.getAttribute ("webAppAdminPrefix");

      out.print("\r\n\r\n");
// Required: if the attribute is missing, unboxing fails and control goes to the exception handler.
boolean adding = ((Boolean) request.getAttribute("adding")).booleanValue();

String filterName = request.getParameter("filterName");
String filterClass = null;

FilterInfo fi = null;
String smallIcon = null;
String largeIcon = null;
String displayName = null;
String description = null;

String helpPage = "filters_help.html";
String helpLink = "config_add_filter";

String action;
String titleText;

// Add mode echoes the posted filterClass, while edit mode ignores that parameter and takes the
// class from the stored FilterInfo.
if (adding == true) 
{
	titleText = ": Add Filter";
	action = webAppAdminPrefix + "/AddFilter";
	filterClass = request.getParameter("filterClass");
} 
else 
{
	titleText = ": Edit Filter";
	action = webAppAdminPrefix +"/EditFilter";

	// An empty filterName field falls back to the hidden oldFilterName this form posts in edit
	// mode, so the page reloads the filter under the name it was stored with.
	if (filterName.length() == 0)
		filterName = request.getParameter("oldFilterName");

	// The name must be a key of appInfo.filters. fi is non-null only in edit mode, and the
	// parameter table later uses that to decide whether to list stored init parameters.
	fi = (FilterInfo)appInfo.filters.get(filterName);	
	filterClass = fi.getFilterClass();
	
	smallIcon = fi.getSmallIcon();
	largeIcon = fi.getLargeIcon();
	displayName = fi.getDisplayName();
	description = fi.getDescription();
}

// MSIE gets 70, 50 and 30 columns, other browsers 40, 30 and 16; these sizes are used for the main
// fields, the icon fields and the parameter cells.
String inputFieldSize = isMSIE ? "70" : "40";
String inputFieldSize2 = isMSIE ? "50" : "30";
String inputFieldSize3 = isMSIE ? "30" : "16";

// The small icon is blanked when isWhiteSpace says so, but the large icon is blanked only when
// null; the blanked values feed both the text fields and the image tests.
String smallIcon2 = ApplAdminServlet.isWhiteSpace (smallIcon) ? "" : smallIcon;
String largeIcon2 = (largeIcon == null) ? "" : largeIcon;

       
      out.print("\r\n\r\n");
      out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
      out.print( appInfo.getName () + titleText );
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print( request.getContextPath() + action );
      out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
// helpLink is a non-null constant above, so the URL built here carries both parameters, e.g.
// /help/default.jsp?page=filters_help.html&link=config_add_filter after the prefix.
if (helpLink == null) 
{      
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( request.getContextPath() + webAppAdminPrefix +"/help/default.jsp?page=" + helpPage );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
      
} else {
	
      out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink );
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
      out.print( appInfo.getName () + titleText );
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      // The optional message attribute is shown under the title only when present.
      if (message != null) {
      out.print("\r\n\t");
      out.print( message );
      out.print("\r\n");
      }
      out.print("\r\n\t\t\r\n");
      if (writeError) {
      out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
      }
      out.print("\t\t\r\n\t\r\n");
      out.print("\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      out.print("\r\n \r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t\t\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Filter Name:</td>\r\n\t\t<td colspan=\"2\" class=\"tdNormal\">\t  \r\n\t\t\t");
      // Only edit mode emits the hidden oldFilterName, carrying the name the filter was loaded
      // under so the next request can read it back, as the empty-name fallback above does.
      if (!adding) 
{
      out.print("\r\n\t\t\t\t<INPUT TYPE=HIDDEN NAME=\"oldFilterName\" VALUE=\"");
      out.print( escapeHtml(filterName) );
      out.print("\">\r\n\t\t\t");
      
}      
      out.print("\t\t\r\n\t\t\t<INPUT TYPE=TEXT NAME=\"filterName\" VALUE=\"");
      // A name that isWhiteSpace accepts renders as an empty field rather than as its raw
      // characters.
      out.print( ApplAdminServlet.isWhiteSpace(filterName) ? "" : escapeHtml(filterName) );
      out.print("\" SIZE=\"");
      out.print( inputFieldSize );
      out.print("\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\t\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Filter Class:</td>\r\n\t\t<td colspan=\"2\" class=\"tdNormal\"><INPUT TYPE=text NAME=\"filterClass\" Value=\"");
      out.print( ApplAdminServlet.isWhiteSpace(filterClass) ? "" : escapeHtml(filterClass) );
      out.print("\" SIZE=\"");
      out.print( inputFieldSize );
      out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\t \r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Display Name:</td>\r\n\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=text size=\"");
      out.print( inputFieldSize );
      out.print("\" name=\"displayName\" value=\"");
      out.print( (displayName == null) ? "" : escapeHtml(displayName) );
      out.print("\"></td>\r\n\t</tr>\r\n\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Description:</td>\r\n\t\t<td colspan=\"2\" class=\"tdNormal\"><input type=text size=\"");
      out.print( inputFieldSize );
      out.print("\" name=\"description\" value=\"");
      out.print( (description == null) ? "" : escapeHtml(description) );
      out.print("\"></td>\r\n\t</tr>\r\n        \r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Small Icon:</TD>\r\n\t\t<td class=\"tdNormal\"><input type=text size=\"");
      out.print( inputFieldSize2 );
      out.print("\" name=\"smallIcon\" value=\"");
      out.print( escapeHtml(smallIcon2) );
      out.print("\"></td>\r\n\t\t<td align=c\"enter\" class=\"tdNormal\" width=\"20%\">\r\n\t\t\t");
// A non-empty smallIcon2 means smallIcon passed the whitespace test, so the raw value is used
// here, prefixed with the context path and escaped as a whole.
if (smallIcon2.length() > 0) 
{      
      out.print("\r\n\t\t\t\t<img src =\"");
      out.print( escapeHtml(request.getContextPath() + smallIcon) );
      out.print("\">\r\n\t\t\t");
} else { 
      out.print("\r\n\t\t\t\t&nbsp;\r\n\t\t\t");
}      
      out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"40%\">Large Icon:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=\"");
      out.print( inputFieldSize2 );
      out.print("\" name=\"largeIcon\" value=\"");
      out.print( escapeHtml(largeIcon2) );
      out.print("\"></td>\r\n\t\t<td align=\"center\" width=\"20%\" class=\"tdNormal\">\t\r\n\t\t\t");
// The same rule as the small icon: the image cell appears only when the blanked value is
// non-empty, otherwise a non-breaking space fills it.
if (largeIcon2.length() > 0) 
{      
      out.print("\r\n\t\t\t\t<img src = \"");
      out.print( escapeHtml(request.getContextPath() + largeIcon) );
      out.print("\" >\r\n\t\t\t");
} else { 
      out.print("\r\n\t\t\t\t&nbsp;\r\n\t\t\t");
}      
      out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n\t");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("\r\n\r\n");
      out.print("\r\n");
      out.print("\r\n");
      out.print("\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      out.print("\r\n\t\t\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td colspan=\"3\" align=\"center\" class=\"tdHeader\">Initialization Parameters</td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Name</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Value</td>\r\n\t\t<td align=\"center\" class=\"tdHeader\">Description</td>\r\n\t</tr>\r\n\t\t\r\n\t");

	// One counter numbers the field triples across stored and blank rows, so names stay unique:
	// argName0, argValue0, argDescription0, then suffix 1, and so on.
	int argCount = 0;
	
	if (fi != null)
	{
		// The key enumeration advances once per row, and the loop bound is the map's size, so
		// nextElement is called exactly that many times as long as the map does not change during
		// rendering.
		Enumeration e = fi.getInitParams ().keys ();

		for (; argCount < fi.getInitParams ().size (); argCount++)
		{
			String name = (String) e.nextElement ();
			InitParam p = (InitParam) fi.getInitParams ().get (name);
			
			String paramValue = p.getValue ();
			String paramDescription = p.getDescription ();
			
			// A missing description is shown as an empty field; the name and value go straight to
			// escapeHtml.
			if (paramDescription == null)
				paramDescription = "";
      out.print("\t\t\t\t\r\n\t\t\t\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
      out.print( inputFieldSize3 );
      out.print("\" NAME=\"argName");
      out.print( argCount );
      out.print("\" VALUE=\"");
      out.print( escapeHtml(name) );
      out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
      out.print( inputFieldSize3 );
      out.print("\" NAME=\"argValue");
      out.print( argCount );
      out.print("\" VALUE=\"");
      out.print( escapeHtml(paramValue) );
      out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
      out.print( inputFieldSize3 );
      out.print("\" NAME=\"argDescription");
      out.print( argCount );
      out.print("\" VALUE=\"");
      out.print( escapeHtml(paramDescription) );
      out.print("\"></td>\r\n\t</tr>\r\n\t\t\t\r\n\t\t");

		}		
	}

	// blank rows: fill up to three rows in total, or add one after existing parameters
	int args = (argCount < 3) ? 3 : argCount + 1;
	
	// Worked cases: no stored parameters gives blank rows 0–2; two stored gives one blank row, 2;
	// five stored fills rows 0–4 and adds blank row 5.
	for (; argCount < args; argCount++)
	{
		
      out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
      out.print( inputFieldSize3 );
      out.print("\" NAME=\"argName");
      out.print( argCount );
      out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
      out.print( inputFieldSize3 );
      out.print("\" NAME=\"argValue");
      out.print( argCount );
      out.print("\"></td>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><INPUT TYPE=TEXT SIZE=\"");
      out.print( inputFieldSize3 );
      out.print("\" NAME=\"argDescription");
      out.print( argCount );
      out.print("\"></td>\r\n\t</tr>\t\t\t\t\t\t\r\n\t\r\n\t");

	}
	
      // Submit posts every field above in one request; Reset restores the values as rendered.
      out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"3\"><p><INPUT class=\"button\" TYPE=submit VALUE=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=reset VALUE=\"Reset\"></p></td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t\r\n\t");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("\r\n\t\t\r\n");
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software Inc.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
      out.print("\r\n");
    } catch (Throwable t) {
      // The page context decides how the failure is reported, since this page passes no usable
      // error page of its own.
      pageContext.handlePageException(t);
    } finally {
      // The flush comes before the release so buffered output reaches the response before the page
      // context is returned to the factory.
      out.flush();
      jspFactory.releasePageContext(pageContext);
    }
  }
}
