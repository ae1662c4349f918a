/*
 * Renders the admin page for editing the Java VM startup options as an HTML form that posts to the
 * context path plus /admin/SetVMOptions. _jspService reads request attributes and the User-Agent
 * header first, then writes the shared header, then one text input per entry in
 * ServletExec.vmOptions, then the footer, all through one JspWriter. The static
 * AdminServlet.vmOptionsChanged flag swaps in a restart notice. Text taken from the options list
 * goes through escapeHtml before it is placed in an attribute value.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _vmOptions_xjsp extends JspHttpJspPage implements JspFileDependencies {

	/**
	 * Pairs each included fragment path with a long value, and getFileDependencies hands this list
	 * to the container.
	 */
	private JspFileDependency[] fileDependencies = new JspFileDependency[] {
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
		new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
	};

	/**
	 * Returns the field itself rather than a copy, so a caller that changes an element changes
	 * this page's list.
	 */
	public JspFileDependency[] getFileDependencies() {
		return fileDependencies;
	}

	/**
	 * Built from an empty parameter array, so it carries no function mappings.
	 */
	private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
	});

	// Escapes text for use in HTML content and attribute values.
	private static String escapeHtml(String text) {
		// Walks the text once and replaces the four characters &, <, > and " with entities,
		// leaving all others as they are. For example, -Dx="a<b" becomes -Dx=&quot;a&lt;b&quot;.
		// Single quotes are not replaced. A null argument throws, which is why callers wrap values
		// in String.valueOf first.
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

// end of declarations.

	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	    // The content type is set before the page context and writer are obtained, so the charset
	    // is fixed before any output is written.
	    response.setContentType("text/html; charset=iso-8859-1");
	    JspFactory _jspFactory = JspFactory.getDefaultFactory();
	    // Requests a page context with no session and with autoflush on, and takes from it the
	    // writer used for every print below.
	    PageContext pageContext = _jspFactory.getPageContext(this, request, response, "null", false, 8, true);
	    ServletConfig config = pageContext.getServletConfig();
	    ServletContext application = pageContext.getServletContext();
	    Object page = this;
	    JspWriter out = pageContext.getOut();

	// Every write sits inside this try, so any failure, including a bad cast of a request
	// attribute, reaches handlePageException and the finally block.
	try {

		out.print("\r\n\r\n");
/*______________________________________________ admin/init.jspf start ______________________________________________*/
		String cp = request.getContextPath();
		
		boolean writeError = false;

		// The cast assumes the attribute is a Boolean. Another type throws ClassCastException and
		// ends in the catch. A missing attribute leaves writeError false.
		Boolean be = (Boolean)request.getAttribute("writeError");
		if (be != null && be.booleanValue())
			writeError = true;

		//Determine IE or non-IE Browser
		boolean isIE = false;
		String agent = request.getHeader("user-agent");
		// The check requires MSIE at an index above zero. A header containing "Mozilla/4.0
		// (compatible; MSIE 6.0)" sets isIE, while a header that starts with MSIE does not.
		if (agent != null)
			isIE = (agent.indexOf("MSIE") > 0);

		// Null unless a handler stored a String under "message". A non-String value throws on the
		// cast.
		String message = (String) request.getAttribute("message");
		
		
/*______________________________________________ admin/init.jspf end ______________________________________________*/

		out.print("\r\n\r\n");

		/* Configuration/settings */
		String tableTitle = "Java Virtual Machine (VM) Options";
		String FormAction = "/admin/SetVMOptions";
		// Input width follows the browser check: 100 characters for IE and 60 for other browsers.
		// Both the existing-option inputs and the blank input use it.
		String size = (isIE) ? "100":"60";
		// While the static flag is set, this notice replaces any message passed in the request.
		if (AdminServlet.vmOptionsChanged)
			message = "<p class=\"infoText\">! VM Options have been modified.<br>Restart ServletExec for changes to take effect.</P>";
			

     	
/*______________________________________________ admin/header.jspf start ______________________________________________*/


	String help_page = "vmOptions_help.html";
	String help_link = null;

	out.print("\r\n\r\n");
    out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
            	out.print(String.valueOf(tableTitle));
                out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
            	out.print(String.valueOf((cp+FormAction)));
                out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

// help_link is assigned null just above, so this branch runs. With cp "/ctx" the link opens
// /ctx/admin/help/default.jsp?page=vmOptions_help.html.
if (help_link == null) {

					out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
            		out.print(String.valueOf((cp+"/admin/help/default.jsp?page="+help_page)));
                	out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");

} else {

					out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
            		out.print(String.valueOf((cp+"/admin/help/default.jsp?page="+help_page+"&link="+help_link)));
                	out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

}

				out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
            	out.print(String.valueOf(request.getContextPath()));
                out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            	out.print(String.valueOf(tableTitle));
                out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");


	// The message is written as-is, without escapeHtml, so it can carry its own markup, as the
	// restart notice does.
	if (message != null) {

			out.print("\r\n\t");
        	out.print(String.valueOf(message));
    		out.print("\r\n");

	}

		out.print("\r\n\r\n");

	// Adds the save-failed paragraph only when the request attribute was Boolean true.
	if (writeError) {

			out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

	}

		out.print("\r\n");

/*______________________________________________ admin/header.jspf end ______________________________________________*/

		out.print("\r\n\r\n\t");
		out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
		out.print("\r\n\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\r\n\t<tr><td class=\"tdHeader\">Java VM Options</td>   \t\r\n    \t\t \r\n");
		out.print("\r\n");

	// Produces one row per list element, in index order. Every input is named "option", so the
	// submitted form repeats that parameter once per row. An empty list yields no rows here.
	for (int i=0; i < ServletExec.vmOptions.size(); i++) {

		out.print("\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\">\r\n\t\t\t<input type=text size=\"");
		out.print(String.valueOf(size));
		out.print("\" name=\"option\" value=\"");
		// Each element is cast to String. A null element is written as the text "null", and quotes
		// inside an option are escaped so they cannot end the value attribute early.
		out.print(escapeHtml(String.valueOf((String) ServletExec.vmOptions.elementAt(i))));
		out.print("\">\r\n\t\t</td>\r\n\t</tr>\r\n");

	}

		// Always adds one extra empty "option" input after the existing ones, so a new option can
		// be entered even when the list is empty.
		out.print("\r\n\r\n\t<tr>\r\n\t\t<td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
    	out.print(String.valueOf(size));
    	out.print("\" name=\"option\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\">\t    \r\n\t\t\t<p><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">\r\n\t\t\t&nbsp;<INPUT class=\"button\" TYPE=\"reset\" value=\"Reset\">\r\n\t    </td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td></td></tr>\r\n\t\r\n\t");
		out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
		out.print("\r\n\t\t\r\n");
		// The footer images are addressed through the context path, in the same way as the header
		// images.
		out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
    	out.print(String.valueOf(request.getContextPath()));
		out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
    	out.print(String.valueOf(request.getContextPath()));
		out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Software Company, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
		out.print("\r\n");


	} catch (Throwable _jsp_error) {
		// Delegates the error to the container's page-exception handling. The finally block still
		// flushes and releases after this return.
		pageContext.handlePageException(_jsp_error);
		return;
	} finally {
		// Runs on both success and error. The flush must come before the release, because the
		// writer belongs to the page context being released.
		out.flush();
		_jspFactory.releasePageContext(pageContext);
	}

    }


}
