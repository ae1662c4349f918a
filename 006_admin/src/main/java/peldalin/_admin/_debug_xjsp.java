/*
 * Renders the debug settings admin page as HTML: a header with a help link, an optional message
 * and an error notice, then a form with one Enabled/Disabled radio pair for each of four static
 * debug flags, followed by a footer. Two request attributes, "writeError" and "message", control
 * the notices; they are read before any markup is written. The form posts to the context path plus
 * "/admin/SetDebug". The page also reports the fragment files it depends on through
 * getFileDependencies, and each request runs the same sequence: obtain a PageContext, write
 * through its writer, then flush and release it in a finally block.
 */
package peldalin._admin;

/**
 * Implements JspFileDependencies so the container can ask the page which fragment files it was
 * built from.
 */
public final class _debug_xjsp
              extends com.seldabex.servletexec.JspHttpJspPage
			  implements com.seldabex.servletexec.JspFileDependencies {

	
	/**
	 * Holds five entries, each pairing a fragment path with a long value; the init, header, table
	 * header, table footer and footer fragments appear in that order.
	 */
	private com.seldabex.servletexec.JspFileDependency[] jsp_na_file_dependencies = {
		new com.seldabex.servletexec.JspFileDependency(
			"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",
				 1055798366000L
		),
		new com.seldabex.servletexec.JspFileDependency(
			"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",
				 1056061363000L
		),
		new com.seldabex.servletexec.JspFileDependency(
			"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",
				 1051645223000L
		),
		new com.seldabex.servletexec.JspFileDependency(
			"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",
				 1051645223000L
		),
		new com.seldabex.servletexec.JspFileDependency(
			"d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",
				 1055798366000L
		)
	};
	/**
	 * Hands back the field itself, so every caller gets the same array instance and shares its
	 * elements.
	 */
	public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
		return jsp_na_file_dependencies;
	}

	private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = new com.seldabex.servletexec.JspFunctionMapper(
		new com.seldabex.servletexec.JspFunctionMapperParam [] {
		}
	);

	/**
	 * Builds the whole response in one pass; every string goes through the page context's writer,
	 * and all branching reads request attributes or static flags, so nothing is kept between
	 * requests.
	 */
	public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
						throws javax.servlet.ServletException, java.io.IOException{
		// Set before the writer is obtained, so the ISO-8859-1 charset governs the output written
		// below.
		response.setContentType("text/html; charset=iso-8859-1");


		javax.servlet.jsp.JspFactory jspFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
		// Passes false for the session argument so no session is created, 8 as the buffer size and
		// true for autoflush; the returned context must be handed back in the finally block.
		javax.servlet.jsp.PageContext pageContext = jspFactory.getPageContext(
			this,
			request,
			response, 
			"null",
			false,
			8,
			true
		);




		
		
		javax.servlet.ServletConfig config = pageContext.getServletConfig();
		pageContext.getServletContext();
		javax.servlet.jsp.JspWriter out = pageContext.getOut();
		try {
			
			out.print("\r\n\r\n");


//Sort out if we should write an ERROR message.
boolean showError = false;
// The cast runs inside the try, so a non-Boolean "writeError" attribute throws ClassCastException
// and goes to handlePageException; when the attribute is absent, showError stays false.
Boolean writeError = (Boolean)request.getAttribute("writeError");
if (writeError!=null)
  showError = writeError.booleanValue();

int count = 0;

boolean msie = false;
String userAgent = request.getHeader("user-agent");
if (userAgent!=null)
{
  if (userAgent.indexOf("MSIE")>0)
    msie=true;
}

// A null attribute leaves message null and suppresses the message block further down.
String message = (String)request.getAttribute("message");

	
			



out.print("\r\n\r\n");



String title;
String setDebugPath;
String helpPage;
String helpLink = null; 

// The title appears twice, in the title tag and in the header bar; setDebugPath forms the form
// action and helpPage becomes the help URL's page parameter.
title = "Debug";
setDebugPath = "/admin/SetDebug";
helpPage = "debug_help.html";


	
out.print("\r\n\r\n");
out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
out.print(title);
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print(request.getContextPath());
out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(request.getContextPath());
out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
// For a context path of "/app" the action is "/app/admin/SetDebug"; under the root context
// getContextPath returns "" and the action is "/admin/SetDebug".
out.print(request.getContextPath() + setDebugPath);
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

	if (helpLink==null){ 

out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
// With helpPage "debug_help.html" and context "/app" this produces
// "/app/admin/help/default.jsp?page=debug_help.html" as the argument to openHelpWindow.
out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");

	} else { 

out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink);
out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 } 
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
out.print(request.getContextPath());
out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
out.print(title);
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");

   // The message text is written exactly as stored in the attribute, between two line breaks.
   if (message!=null){ 

out.print("\r\n\t");
out.print(message);
out.print("\r\n");
 } 
out.print("\r\n\r\n");

   // True only when "writeError" was set to Boolean.TRUE; Boolean.FALSE and an absent attribute
   // both skip the notice.
   if (showError){ 

out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

   } 
out.print("\r\n");



			//Write out the body.
			out.print("\r\n\r\n\t");
			out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=right class=\"tdHeader\">Request:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t");

                        // Each of the four flags is read from the ServletExec class at render
                        // time, and the matching radio is pre-checked; both radios in a pair share
                        // one name, so the form submits "true" or "false" once per flag.
                        if (com.seldabex.servletexec.ServletExec.debugRequest){ 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugRequest\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input type=radio name=\"debugRequest\" value=\"false\">Disabled</td>\r\n\t\t\t\t\r\n\t\t\t");

                        } else { 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugRequest\" value=\"true\">Enabled\r\n\t\t\t\t<input type=radio name=\"debugRequest\" value=\"false\" checked>Disabled\r\n\t\t\t\r\n\t\t\t");

                        } 
out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td align=right class=\"tdHeader\">Web App Loader:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t");

                        if (com.seldabex.servletexec.ServletExec.debugWebAppLoader){ 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugWebAppLoader\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input type=radio name=\"debugWebAppLoader\" value=\"false\">Disabled</td>\r\n\t\t\t\t\r\n\t\t\t");

                        } else { 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugWebAppLoader\" value=\"true\">Enabled\r\n\t\t\t\t<input type=radio name=\"debugWebAppLoader\" value=\"false\" checked>Disabled\r\n\t\t\t\r\n\t\t\t");

                        } 
out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td align=right class=\"tdHeader\">AS:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t");

                        if (com.seldabex.servletexec.ServletExec.debugAS){ 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugAS\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input type=radio name=\"debugAS\" value=\"false\">Disabled</td>\r\n\t\t\t\t\r\n\t\t\t");

                        } else { 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugAS\" value=\"true\">Enabled\r\n\t\t\t\t<input type=radio name=\"debugAS\" value=\"false\" checked>Disabled\r\n\t\t\t\r\n\t\t\t");

                        } 
out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td align=right class=\"tdHeader\">Thread Pool:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t");

                        if (com.seldabex.servletexec.ServletExec.debugThreadPool){ 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugThreadPool\" value=\"true\" checked>Enabled\r\n\t\t\t\t<input type=radio name=\"debugThreadPool\" value=\"false\">Disabled</td>\r\n\t\t\t\t\r\n\t\t\t");

                        } else { 

out.print("\r\n\t\t\t\r\n\t\t\t\t<input type=radio name=\"debugThreadPool\" value=\"true\">Enabled\r\n\t\t\t\t<input type=radio name=\"debugThreadPool\" value=\"false\" checked>Disabled\r\n\t\t\t\r\n\t\t\t");

                        } 
// Submit and Set Defaults are both submit buttons with different names, so the form handler can
// tell which was pressed from which parameter arrives; Reset only restores the checked state the
// page was rendered with.
out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\t\t\t\t\t\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;\r\n\t\t\t<input class=\"button\" type=\"reset\" value=\"Reset\">&nbsp;\r\n\t\t\t<input class=\"button\" type=\"Submit\" name=\"setDefaults\" value=\"Set Defaults\">\r\n\t\t</td>\r\n\t</tr> \r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("\r\n\r\n");
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
out.print(request.getContextPath());
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(request.getContextPath());
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n");

		} catch (Throwable ex) {
			// Any Throwable raised while writing, including the cast failure above, is passed to
			// the page context for handling instead of propagating from the method.
			pageContext.handlePageException(ex);
		} finally {
			// Runs on success and failure alike, so buffered output is sent before the context is
			// released; releasing first would leave the writer belonging to a returned context.
			out.flush();			
			
			jspFactory.releasePageContext(pageContext);
		}
	}

}
