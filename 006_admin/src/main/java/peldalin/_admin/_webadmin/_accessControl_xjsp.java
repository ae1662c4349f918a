/*
 * Renders the form for editing one web application's access-control settings: authentication
 * method, realm name, login form page and error page. _jspService first reads request attributes
 * (applInfo, writeError, message, webAppAdminPrefix), then writes the page through a JspWriter
 * obtained from a PageContext. The output is a header bar with a help link, an optional message
 * and an optional save-failure notice, the form rows pre-filled from the ApplicationInfo, and a
 * footer. The form posts to EditAccess under the admin prefix. getFileDependencies hands callers
 * of the JspFileDependencies interface the list of fragment files this page depends on.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplAdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;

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
*	Compiled page for the "Configure Access Control" screen of the ServletExec web admin.
**/

public final class _accessControl_xjsp extends JspHttpJspPage implements JspFileDependencies
  {
  /**
   * Five entries, each pairing a fragment path with a long value, in the order header setup,
   * header, table header, table footer, footer.
   */
  private JspFileDependency[] fileDependencies = {
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L),
  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L),
  };

  /**
   * Returns the field itself rather than a copy, so any element a caller replaces is seen by every
   * later caller.
   */
  public JspFileDependency[] getFileDependencies()
    {
    return fileDependencies;
    }

  /**
   * Built from an empty parameter array, so no functions are registered with this mapper.
   */
  private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {});

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException
    {
    // Set before the PageContext creates the writer, so the ISO-8859-1 charset applies to
    // everything printed through out.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory _jspxFactory = JspFactory.getDefaultFactory();
    // needsSession is false, so this page neither creates nor joins an HTTP session; autoflush is
    // true, so a full buffer is flushed rather than raising an overflow error.
    PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
    "null", false, 8, true);
    ServletConfig config = pageContext.getServletConfig();
    ServletContext application = pageContext.getServletContext();
    Object page = this;
    JspWriter out = pageContext.getOut();


    // Any Throwable raised while rendering goes to handlePageException, and the finally block
    // flushes and releases the context on both paths.
    try
      {
      out.print("\r\n\r\n");
      
		//	--- Get passed in values	---
		ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
		// Defaults to false when the writeError attribute is absent; only an explicit Boolean.TRUE
		// turns on the error notice.
		boolean writeError = false;
		Boolean writeErrorAttr = (Boolean)request.getAttribute("writeError");
		if (writeErrorAttr != null)
			writeError = writeErrorAttr.booleanValue();

		boolean ie = false;
		// The header may be missing, so it is null-checked before indexOf.
		String agent = request.getHeader("user-agent");
		// Requires "MSIE" after the first character: "Mozilla/4.0 (compatible; MSIE 6.0)" gives
		// index 25 and sets ie, while a string starting with "MSIE" gives 0 and leaves it false.
		if (agent != null  &&  agent.indexOf("MSIE") > 0) {
			ie = true;
		}

		//	--- Get general section, for the right column.	---
		String message = (String)request.getAttribute("message");
		// Every asset and link URL below is context path + this prefix + resource, e.g. context
		// "/admin" with prefix "/webadmin" gives "/admin/webadmin/styleIE.css".
		String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
	
      out.print("\r\n\r\n");
      	
		//	--- Page title, form target and help settings	---
		String browserTitle = ": Configure Access Control";
		// Relative to the context path; it is prefixed with request.getContextPath() when written
		// as the form ACTION.
		String actionDest = webAppAdminPrefix + "/EditAccess";
		
		//	--- Authentication method variables	---
		String[] authOptions = { "NONE", "BASIC", "FORM", "CLIENT-CERT"};
		// The four values are both the radio button values posted as AUTHMETHOD and their visible
		// labels.
		int authOptionsLen = authOptions.length;
		// Loop index for the radio buttons, declared here and starting at 0.
		int x = 0;

		String helpPage = "accessControl_help.html";
		// With helpLink null, the help anchor carries only the page parameter, e.g. prefix +
		// "/help/default.jsp?page=accessControl_help.html".
		String helpLink = null;

		
      out.print("\r\n\r\n");
      out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
      // applInfo must be present in the request, since it is dereferenced here; the title becomes
      // the application name followed by ": Configure Access Control".
      out.print( applInfo.getName() + browserTitle );
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      out.print( request.getContextPath() + actionDest );
      out.print("\" METHOD=\"POST\">\r\n\r\n");
      out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
      // Chooses between a help URL with only the page parameter and one that also appends "&link="
      // plus helpLink.
      if (helpLink == null)
				{
	
      out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");

				}
			else
				{
	
      out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
      out.print( request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink );
      out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");

				}
      out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n");
      out.print("<table width=\"100%\" height=\"11\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      out.print("<table width=\"100%\" height=\"33\" background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      // Repeats the same name-plus-title text in the visible header bar.
      out.print( applInfo.getName() + browserTitle );
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      
		//	--- Get message for the right column		--- 
		if (message != null) {
		
      out.print("\r\n\t");
      // Printed as given, so any markup the setter placed in the message becomes part of the page.
      out.print( message );
      out.print("\r\n");
      
		}
		
      out.print("\r\n\t\t\r\n");
      
		//	--- If writeError is set to true,	---
		//	--- make an error message	---
		if (writeError) {
		
      // Shown only when writeError is true, i.e. the previous save attempt reported failure.
      out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
      
		}
		
      out.print("\t\t\r\n\t\r\n");
      
		
		//	--- Now print out the contents of the right column,	---
		//	--- the actual form.	---
		
      out.print("\r\n\t\r\n\t");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      out.print("\r\n\t");
      
			//	--- Print out a line spacer	---

      out.print("\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td width=\"30%\" align=\"right\" class=\"tdHeader\">Authentication Method:</td>\r\n\t\t<td align=\"left\" class=\"tdNormal\"> ");
      out.print("\r\n\t\t\t");
      
			// Emits one radio button per option; at most one gets "checked" because authMethod can
			// equal at most one option, and DIGEST matches none of them.
			for ( ; x < authOptionsLen; x++)
			{
				
      out.print("\r\n\t\t\t\t<input type=radio name=\"AUTHMETHOD\" value=\"");
      out.print( authOptions[x] );
      out.print("\" \r\n\t\t\t\t");
      
					// With no stored method, the NONE button is pre-selected so the group never
					// renders with nothing checked.
					if(applInfo.authMethod == null)
					{
						if(authOptions[x].equals("NONE"))
						{
							
      out.print("\r\n\t\t\t\t\t\tchecked\r\n\t\t\t\t\t");
      
						}
					}
					else
					{
						// Comparison is exact and case-sensitive: a stored "basic" checks nothing,
						// "BASIC" checks the second button.
						if(applInfo.authMethod.equals(authOptions[x]))
						{
							
      out.print("\r\n\t\t\t\t\t\tchecked\r\n\t\t\t\t\t");
      
						}
						// There is no DIGEST button, so a stored "DIGEST" pre-selects BASIC
						// instead; for DIGEST the loop checks only BASIC and leaves NONE, FORM and
						// CLIENT-CERT unchecked.
						if(authOptions[x].equals("BASIC") && applInfo.authMethod.equals("DIGEST"))
						{
							
      out.print("\r\n\t\t\t\t\t\tchecked\r\n\t\t\t\t");
      
						}
					}
				
      out.print("\r\n\t\t\t\t>");
      out.print( authOptions[x] );
      out.print("\r\n\t\t\t");
      
			}
			
      out.print("\r\n\t\t</td>\r\n\t</tr>");
      out.print("\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\" width=\"30%\">Realm Name:</td>\r\n\t\t<td class=\"tdNormal\" nowrap><input type=text size=40 name=realm \r\n\t\t\tvalue=\"");
      // When the helper reports the stored realm as whitespace the field is left blank, otherwise
      // the stored value is pre-filled; the input posts under the name "realm".
      out.print( ApplAdminServlet.isWhiteSpace(applInfo.realmName) ? "" : applInfo.realmName );
      out.print("\">\r\n\t\t\t&nbsp;<span class=\"contentSM\">(valid for BASIC only)</span></td>\r\n\t</tr>");
      out.print("\r\n\t");
      out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" class=\"tdHeader\" width=\"30%\">Login Form:</td>\r\n\t\t<td class=\"tdNormal\" nowrap><input type=text size=40 name=login \r\n\t\t\tvalue=\"");
      // Same blank-or-value rule for the login page, posted as "login".
      out.print( ApplAdminServlet.isWhiteSpace(applInfo.formLoginPage) ? "" : applInfo.formLoginPage );
      out.print("\">\r\n\t\t\t&nbsp;<span class=\"contentSM\">(valid for FORM only)</span></td>\r\n\t</tr>");
      out.print("\r\n\t");
      out.print("\r\n\t<tr><td align=\"right\" class=\"tdHeader\" width=\"30%\">Error Page:</td>\r\n\t\t<td class=\"tdNormal\" nowrap><input type=text size=40 name=error \r\n\t\t\tvalue=\"");
      // Same rule for the error page, posted as "error".
      out.print( ApplAdminServlet.isWhiteSpace(applInfo.formErrorPage) ? "" : applInfo.formErrorPage );
      out.print("\">\r\n\t\t\t&nbsp;<span class=\"contentSM\">(valid for FORM only)</span></td>\r\n\t</tr>");
      out.print("\r\n\t\t");
      // Both buttons share the name "action"; only the submit button posts it, with value
      // "Submit", while reset just restores the pre-filled values in the browser.
      out.print("\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td class=\"tdNormal\"><p><input class=\"button\" type=submit name=\"action\" value=\"Submit\">&nbsp;<input class=\"button\" type=reset name=\"action\" value=\"Reset\"></p></td>\r\n\t</tr>\r\n");
      out.print("\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\t\t\r\n\t\r\n\t");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("\r\n\r\n");
      

//	--- Footer	---

      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print( request.getContextPath() + webAppAdminPrefix );
      out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#CCCCCC\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
      }
    catch (Throwable t)
      {
      // Passes the failure to the PageContext, which handles it on behalf of this page.
      pageContext.handlePageException(t);
      }
    finally
      {
      // Flushing must come before the release, because the writer belongs to the PageContext,
      // which must not be used after releasePageContext returns it to the factory.
      out.flush();
      _jspxFactory.releasePageContext(pageContext);
      }
    }
  }
