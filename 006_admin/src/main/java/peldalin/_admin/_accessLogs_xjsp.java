/*
 * Renders the HTML admin page for access-log settings. It reads two optional request attributes,
 * then writes a header, an optional message and error notice, a form prefilled from the server's
 * current access-log settings, and a footer. All output goes through one JspWriter taken from a
 * PageContext that is created at the start of _jspService and released in its finally block.
 * Settings are read through ServletExecServer.getSettings() again for each field, so the form
 * shows their values at the moment of rendering.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExecServer;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

/**
 * The class is final and implements JspFileDependencies by exposing the fragment files listed
 * below; _jspService is the only request entry point it defines.
 */
public final class _accessLogs_xjsp extends JspHttpJspPage implements JspFileDependencies {

  /**
   * Each entry pairs a fragment file path with a long value; the array holds five entries, for the
   * init, header, table header, table footer and footer fragments.
   */
  private JspFileDependency fileDependencies[] = {
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
    new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
  };

  /**
   * Returns the field itself rather than a copy, so a caller that writes into the array changes
   * what later calls see.
   */
  public JspFileDependency [] getFileDependencies() {
    return fileDependencies;
  }

  private JspFunctionMapper funcMapper = new JspFunctionMapper( 
    new JspFunctionMapperParam[] {
    });

  /**
   * Builds the whole page in one pass; the content type is set before the page context and writer
   * are obtained, so the charset applies to everything printed afterwards.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)  throws ServletException, IOException {
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // Asks for no session (the false argument) and for autoflush (the final true); the page
    // context supplies the writer, config and application objects used below and must be released
    // in the finally block.
    PageContext pageContext 
      = factory.getPageContext(this, request, response, "null", false, 8, true);
    ServletConfig config = pageContext.getServletConfig();
    ServletContext application = pageContext.getServletContext();
    Object page = this;
    JspWriter out = pageContext.getOut();
    try {
      out.print("\r\n\r\n");
      
        boolean writeError = false;
      
        // A missing attribute leaves writeError false; an attribute of a type other than Boolean
        // throws ClassCastException here, which reaches the catch block and handlePageException.
        Boolean temp = (Boolean) request.getAttribute("writeError");
      
        if(temp != null)
        {                
            writeError = temp.booleanValue();
        }

        // user agent check for Internet Explorer
        int IE = 0; 
        String agent = request.getHeader("user-agent");
        if(agent != null && agent.indexOf("MSIE") > 0) 
            IE = 1;

        // May be null, in which case nothing is printed for it further down; when present it is
        // written into the page body as it is.
        String message = (String) request.getAttribute("message");
      
      
      out.print("\r\n\r\n");
      
        // title is printed twice, in the browser title element and in the header bar, so changing
        // it here changes both.
        String title      = "Access Log Settings";
        String actionPath = "/admin/SetAccessLogs";
        String helpPage   = "accessLogs_help.html";
        String helpLink   = null;
      
      out.print("\r\n\r\n");
      out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
      out.print( String.valueOf(title) );
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      // The form action is the context path followed by actionPath; with a context path of "/se"
      // it becomes "/se/admin/SetAccessLogs".
      out.print( String.valueOf(new StringBuffer().append(request.getContextPath()).append(actionPath).toString()) );
      out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
      
						// Chooses between a help URL with only the page parameter and one that
						// also appends "&link=" plus helpLink; with helpLink null as set above,
						// the URL is the context path plus
						// "/admin/help/default.jsp?page=accessLogs_help.html".
						if (helpLink == null)
						{
						
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( String.valueOf(new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpPage).toString()) );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
      
						}
						else
						{
						
      out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( String.valueOf(new StringBuffer().append(request.getContextPath()).append("/admin/help/default.jsp?page=").append(helpPage).append("&link=").append(helpLink).toString()) );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
      
						}
						
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print( String.valueOf(title) );
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      
if (message != null)
{

      out.print("\r\n\t");
      out.print( String.valueOf(message) );
      out.print("\r\n");
      
}

      out.print("\r\n\r\n");
      
// Shown only when the writeError attribute was Boolean true; the error text points the user to
// ServletExec.log.
if (writeError)
{

      out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
      
}

      out.print("\r\n");
      out.print("\r\n\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
      out.print("\r\n\t");
      out.print("\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t");
      
		// Maps the numeric format to the checked radio: 0 checks None, 2 checks Combined, and
		// every other value, such as 1 or 7, falls through to Common, so exactly one radio is
		// checked in each case. The setting is fetched once per comparison, up to twice.
		if(ServletExecServer.getSettings().getAccessLogsFormat() == 0)
		{	
			// none is selected
		
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap width=\"40%\" class=\"tdHeader\">Format:</td>\r\n\t\t");
      out.print("\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"format\" value=\"none\" checked>None\r\n\t\t\t<input type=radio name=\"format\" value=\"common\">Common\r\n\t\t\t<input type=radio name=\"format\" value=\"combined\">Combined</td>\r\n\t\t");
      out.print("\r\n\t</tr>\r\n\t");
      
		}
		else if (ServletExecServer.getSettings().getAccessLogsFormat() == 2)
		{
			// combined is selected
		
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap width=\"40%\" class=\"tdHeader\">Format:</td>\r\n\t\t");
      out.print("\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"format\" value=\"none\">None\r\n\t\t\t<input type=radio name=\"format\" value=\"common\">Common\r\n\t\t\t<input type=radio name=\"format\" value=\"combined\" checked>Combined</td>\r\n\t\t");
      out.print("\r\n\t</tr>\r\n\t");
      
		}
		else
		{	
			//common is the only left
		
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap width=\"40%\" class=\"tdHeader\">Format:</td>\r\n\t\t");
      out.print("\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"format\" value=\"none\">None\r\n\t\t\t<input type=radio name=\"format\" value=\"common\" checked>Common\r\n\t\t\t<input type=radio name=\"format\" value=\"combined\">Combined</td>\r\n\t\t");
      out.print("\r\n\t</tr>\r\n\t");
      
		}
		
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap class=\"tdHeader\">Directory:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=51 name=\"directory\" \r\n\t\t\tvalue=\"");
      // String.valueOf turns a null directory into the text "null", which would then appear in the
      // text field.
      out.print( String.valueOf(ServletExecServer.getSettings().getAccessLogsDir()) );
      out.print("\"></td>\r\n\t</tr>\r\n\t");
      out.print("\r\n\t");
      out.print("<tr>\t\t\r\n\t\t<td align=right nowrap class=\"tdHeader\">Resolve Hosts:</td>\r\n\t\t");
      
			// Exactly one of the two resolveHosts radios is checked, matching the boolean setting;
			// the posted values are the strings "true" and "false".
			if(ServletExecServer.getSettings().getAccessLogsResolveHosts())
			{
			
      out.print("\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"resolveHosts\" value=\"true\" checked>Enabled\r\n\t\t\t<input type=radio name=\"resolveHosts\" value=\"false\">Disabled</td>\r\n\t\t");
      
			}
			else
			{
			
      out.print("\r\n\t\t\t<td class=\"tdNormal\"><input type=radio name=\"resolveHosts\" value=\"true\">Enabled\r\n\t\t\t<input type=radio name=\"resolveHosts\" value=\"false\" checked>Disabled</td>\r\n\t\t");
      
			}
			
      out.print("\r\n\t</tr>\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap class=\"tdHeader\">Buffer Limit:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=17 name=\"bufferLimit\" \r\n\t\t\tvalue=\"");
      // Numeric limits are printed with String.valueOf, so each field shows the plain decimal
      // value; for example, 0 prints as "0".
      out.print( String.valueOf(ServletExecServer.getSettings().getAccessLogsBufferLimit()) );
      out.print("\"></td>\r\n\t</tr>\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap class=\"tdHeader\">Rollover Limit:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=17 name=\"rolloverLimit\" \r\n\t\t\tvalue=\"");
      out.print( String.valueOf(ServletExecServer.getSettings().getAccessLogsRolloverLimit()) );
      out.print("\"></TD>\r\n\t</tr>\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=right nowrap class=\"tdHeader\">Backups Limit:</td>\r\n\t\t<td class=\"tdNormal\"><input type=text size=17 name=\"backupsLimit\" \r\n\t\t\tvalue=\"");
      out.print( String.valueOf(ServletExecServer.getSettings().getAccessLogsBackupsLimit()) );
      // Both submit buttons post the same form, and a browser sends only the name of the button
      // pressed, so a request carries either "Submit" or "setDefaults". The reset button only
      // restores the values printed into the form and sends no request.
      out.print("\"></TD>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t<td class=\"tdNormal\"><p><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\">\r\n\t&nbsp;<input class=\"button\" type=\"Submit\" name=\"setDefaults\" value=\"Set Defaults\"></p></td> \r\n\t");
      out.print("\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\t\t\r\n\t");
      out.print("\r\n\t");
      // Closes the inner and outer settings tables opened before the format row.
      out.print( String.valueOf("\t\t</table>\r\n\t</td></tr>\r\n</table>") );
      out.print("\r\n\r\n");
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( String.valueOf(request.getContextPath()) );
      out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
      out.print("\r\n\t\t");
    } catch(Throwable e) {
      // Any Throwable raised while writing, including runtime exceptions from the settings
      // getters, goes to the page context's exception handling; the finally block still runs after
      // the return.
      pageContext.handlePageException(e);
      return;
    } finally {
      // Flushing comes before releasing because the writer belongs to the page context; the
      // finally block runs on both the normal path and the exception path.
      out.flush();
      factory.releasePageContext(pageContext);
    }
  }
}
