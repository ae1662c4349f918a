/*
 * Renders the administration page that lists a web application's security constraints as one HTML
 * form posting to the EditConstraint URL. _jspService reads request attributes set before this
 * page runs (applInfo, writeError, message, webAppAdminPrefix), then writes the header, an
 * optional message and error notice, one table row per constraint and the footer. Each row
 * identifies its constraint only by "constraint:" plus its position in the Vector from
 * getSecurityConstraints, in both the edit link and the remove checkbox. getFileDependencies hands
 * out a fixed list of fragment files, each paired with a long value; the list does not change
 * while the page runs.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityConstraint;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _constraints_xjsp 
	extends JspHttpJspPage 
	implements JspFileDependencies
{
	/**
	 * getFileDependencies returns this same array rather than a copy, so a caller that changes an
	 * element changes this instance's list.
	 */
	private JspFileDependency[] fileDependencies = 
		{ 
		  new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L)
		, new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L)
		, new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L)
		, new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L)
		, new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)
		};
	public JspFileDependency[] getFileDependencies()
		{ return fileDependencies; }
	/**
	 * Replaces each of the five HTML-special characters with its entity reference and copies every
	 * other character unchanged. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. A null
	 * argument throws NullPointerException at s.length(). The buffer starts at the input length
	 * and grows as entities are added.
	 */
	private static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	/**
	 * The mapper is built from an empty parameter array, so it maps no functions.
	 */
	private JspFunctionMapper functionMapper = new JspFunctionMapper( 
        new JspFunctionMapperParam [] { 
        });
	/**
	 * Writes the whole page in one pass. Request attributes are read first, then the HTML is
	 * printed in document order; dynamic parts are chosen by plain if/else on those attributes and
	 * on the constraint list.
	 */
	public void _jspService(HttpServletRequest  request, HttpServletResponse response)
		throws ServletException, IOException {
		// The content type is set before the writer is obtained so that the ISO-8859-1 charset
		// applies to everything printed.
		response.setContentType("text/html; charset=iso-8859-1");
		JspFactory _jspFactory = JspFactory.getDefaultFactory();
		// The page asks for no session (false) and turns auto-flush on (true), so a full buffer is
		// flushed rather than raising an overflow.
		PageContext pageContext = _jspFactory.getPageContext(
			this,
			request,  
			response, 
			"null",
			false,
			8,
			true);
		ServletConfig config = pageContext.getServletConfig();
		ServletContext application = pageContext.getServletContext();
		_constraints_xjsp page = this;
		JspWriter out = pageContext.getOut();
		try {
			out.print("\r\n");
			out.print("\r\n");
			out.print("\r\n");

        /*
         *  attributes
         */
       out.print("\r\n");
        // applInfo must be present: its getSecurityConstraints and getName are called
        // unconditionally, and a missing attribute ends in a NullPointerException handed to
        // handlePageException.
        ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
		boolean writeError = false;
		// writeError stays false when the attribute is absent; an attribute of another type than
		// Boolean fails the cast with ClassCastException.
		Boolean writeErrorAttr = (Boolean)request.getAttribute("writeError");
		if (writeErrorAttr != null)
		{
			writeError = writeErrorAttr.booleanValue();
		}

		// scrollOffset becomes 1 only when "MSIE" occurs after the first character of the
		// user-agent. In "Mozilla/4.0 (compatible; MSIE 6.0)" indexOf returns 25, giving 1; with
		// no such header it stays 0.
		int scrollOffset = 0;
		String userAgent = request.getHeader("user-agent");
		if (userAgent != null)
			if (userAgent.indexOf("MSIE") > 0)
				scrollOffset = 1;

		String message = (String)request.getAttribute("message");
		String webAppAdminPrefix = (String)request.getAttribute("webAppAdminPrefix");
       out.print("\r\n");
       out.print("\r\n");

// With a prefix of "/admin", addConstraintUrl is "/admin/EditConstraint". The context path is
// prepended later for both the form action and the edit links. A null prefix concatenates as the
// text "null".
String pageTitle = ": Manage Security Constraints";
String addConstraintUrl = webAppAdminPrefix + "/EditConstraint";
Vector v = applInfo.getSecurityConstraints();
String helpLocation = "constraints_help.html";
// jumpToItemInPage is never reassigned, so the help link below always takes the branch without the
// &link parameter.
String jumpToItemInPage = null;

        /*
         *  headers
         */
       out.print("\r\n");
       out.print("\r\n");
       out.print("<HTML>\r\n");
       out.print("\r\n");
       out.print("<head>\r\n");
       out.print("\t<title>\"");
out.print(String.valueOf( applInfo.getName() + pageTitle ));
       out.print("\"</title>\r\n");
       out.print("\t<link rel=\"stylesheet\" href=\"");
// The context path plus the admin prefix is the base for every stylesheet, script and image URL on
// the page.
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/styleIE.css\" type=\"text/css\">\r\n");
       out.print("\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n");
       out.print("</head>\r\n");
       out.print("\r\n");
       out.print("<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n");
       out.print("\r\n");
       out.print("<div>\r\n");
       out.print("\r\n");
       out.print("<FORM ACTION=\"");
out.print(String.valueOf(request.getContextPath() + addConstraintUrl ));
       out.print("\" METHOD=\"POST\">\r\n");
       out.print("\r\n");
       out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/top_bkgd.gif\">\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td width=\"655\" height=\"28\">\t\r\n");
       out.print("\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
       out.print("\t\t\t\t<tr>\r\n");
       out.print("\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n");
       out.print("\t\t\t\t\t\t");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("\r\n");
       out.print("\t\t\t\t\t\t<img src=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">");
       out.print("&nbsp;");
       out.print("\r\n");
       out.print("\t\t\t\t\t\t");
if ( jumpToItemInPage == null ) {
       out.print("\r\n");
       out.print("\t\t\t\t\t\r\n");
       out.print("\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
// With context "/ctx" and prefix "/admin" this yields
// /ctx/admin/help/default.jsp?page=constraints_help.html, passed to openHelpWindow from
// webadmin.js.
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpLocation));
       out.print("','');\">Help</a>\r\n");
       out.print("\t\t\t\t\t\t\r\n");
       out.print("\t\t\t\t\t\t");
} else {
       out.print("\r\n");
       out.print("\t\t\t\t\t\t\t\r\n");
       out.print("\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix + "/help/default.jsp?page=" + helpLocation + "&link=" + jumpToItemInPage));
       out.print("','');\">Help</a>\r\n");
       out.print("\t\t\t\t\t\t\r\n");
       out.print("\t\t\t\t\t\t");
}
       out.print("\r\n");
       out.print("\t\t\t\t\t</td>\r\n");
       out.print("\t\t\t\t\t<td>\r\n");
       out.print("\t\t\t\t\t</td>\r\n");
       out.print("\t\t\t\t</tr>\r\n");
       out.print("\t\t\t</table>\t\t\r\n");
       out.print("\t\t</td>\r\n");
       out.print("\t\t<td height=\"28\" width=\"100%\">\r\n");
       out.print("\t\t\t<table height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
       out.print("\t\t\t\t<tr>\r\n");
       out.print("\t\t\t\t\t<td>");
       out.print("&nbsp;");
       out.print("</td>\r\n");
       out.print("\t\t\t\t</tr>\r\n");
       out.print("\t\t\t</table>\r\n");
       out.print("\t\t</td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("</table>\r\n");
       out.print("\t\t  \r\n");
       out.print("<table width=\"100%\" height=\"11\" background=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td><img src=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("</table>\r\n");
       out.print("\r\n");
       out.print("<table width=\"100%\" height=\"33\" background=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td nowrap class=\"headerTitle\">");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
       out.print("&nbsp;");
out.print(String.valueOf( applInfo.getName() + pageTitle ));
       out.print("</td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("</table>\r\n");
       out.print("\r\n");
// The message block appears only when a message attribute was set, and the error paragraph only
// when writeError is true. The two are independent, so both can show at once.
if ( message != null ) {
       out.print("\r\n");
       out.print("\t");
out.print(String.valueOf( message ));
       out.print("\r\n");
}
       out.print("\r\n");
       out.print("\t\t\r\n");
if ( writeError ) {
       out.print("\r\n");
       out.print("\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
       out.print("\t\t\r\n");
       out.print("\t\r\n");
       out.print("\r\n");
       out.print("\r\n");
       out.print("\t");
       out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n");
       out.print("\t<tr><td width=\"18%\">");
       out.print("&nbsp;");
       out.print("\r\n");
       out.print("\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
       out.print("\r\n");
       out.print("\t\r\n");
       out.print("\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n");
       out.print("\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td align=\"center\" class=\"tdHeader\">Security Constraint</td>\r\n");
       out.print("\t\t<td align=\"center\" class=\"tdHeader\">Remove</td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("\t\r\n");
// An empty list gets a notice row and only an Add Constraint button; the Remove button is written
// only when at least one constraint exists.
if ( v.isEmpty() ) {
       out.print("\r\n");
       out.print("\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td class=\"tdNormal\" colspan=\"2\"><span class=\"alertText\">* There are currently no constraints defined.</span></td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td class=\"tdNormal\" colspan=\"2\"><input class=\"button\" type=submit name=\"action\" value=\"Add Constraint\"></td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("\t\t\r\n");
} else {
   v.elements();
       out.print("\r\n");
       out.print("\t\t\r\n");
       out.print("\t");
// constraintNumber starts at -1 and is incremented at the top of each pass, so it always equals i.
// The first constraint is "constraint:0", the third "constraint:2".
int constraintNumber = -1;
   for (int i = 0 ; i < v.size() ; i++ ) {
       SecurityConstraint securityConstraint = ((SecurityConstraint)(v.elementAt(i)));
       String displayName = securityConstraint.getName();
       constraintNumber++;
       out.print("\r\n");
       out.print("\t\t\t\t\r\n");
       out.print("\t<tr>\r\n");
       out.print("\t\t<td align=\"center\" width=\"55%\" class=\"tdNormal\">\r\n");
       out.print("\t\t\t");
// A name that is null or empty gets the placeholder {un-named:N} with the same index. Real names
// go through escapeHtml, so characters such as < or & display literally instead of breaking the
// markup.
if ( displayName != null && displayName.length() > 0) {
       out.print("\r\n");
       out.print("\t\t\t<a href=\"");
// Example link: /ctx/admin/EditConstraint?action=edit&Name=constraint:2 for the third constraint.
// It is a plain GET link, separate from the POST form.
out.print(String.valueOf(request.getContextPath() + addConstraintUrl + "?action=edit&Name=constraint:" + constraintNumber ));
       out.print("\" >");
out.print(escapeHtml( displayName ));
       out.print("</a>\r\n");
       out.print("\t\t\t");
} else {
       out.print("\r\n");
       out.print("\t\t\t<a href=\"");
out.print(String.valueOf(request.getContextPath() + addConstraintUrl + "?action=edit&Name=constraint:" + constraintNumber ));
       out.print("\">{un-named:");
out.print(String.valueOf( constraintNumber ));
       out.print("}");
       out.print("\t\t\t\t</a>\r\n");
       out.print("\t\t\t");
}
       out.print("\r\n");
       out.print("\t\t</td>\r\n");
       // Every checkbox shares the name "remove", so checking several submits one "remove" value
       // per checked box, each carrying that constraint's index.
       out.print("\t\t<td align=center width=\"15%\" class=\"tdNormal\"><input type=checkbox name=\"remove\" value=\"");
out.print(String.valueOf( "constraint:" + constraintNumber ));
       out.print("\"></td>\r\n");
       out.print("\t</tr>\r\n");
       out.print("\t\t\r\n");
       out.print("\t");
}
       out.print("\r\n");
       out.print("\r\n");
       out.print("\t<tr>\r\n");
       // Both buttons share the name "action"; only the clicked one is submitted, so the handler
       // tells adding from removing by the value "Add Constraint" or "Remove".
       out.print("\t\t<td class=\"tdNormal\" align=\"center\"><input class=\"button\" type=submit name=\"action\" value=\"Add Constraint\"></td>\r\n");
       out.print("\t\t<td class=\"tdNormal\" align=\"center\"><input class=\"button\" type=submit name=\"action\" value=\"Remove\"></td>\r\n");
       out.print("\t</tr>\t\r\n");
       out.print("\t\t\r\n");
}
       out.print("\r\n");
       out.print("\r\n");
       // This closing separator row and the table ends are written after both branches, so the
       // table is closed whether or not constraints exist.
       out.print("\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n");
       out.print("\r\n");
       out.print("\t");
       out.print("\t\t</table>\r\n");
       out.print("\t</td></tr>\r\n");
       out.print("</table>");
       out.print("\r\n");
       out.print("\r\n");
       out.print("<br>");
       out.print("&nbsp;");
       out.print("\r\n");
       out.print("<br>");
       out.print("&nbsp;");
       out.print("\r\n");
       out.print("<br>");
       out.print("&nbsp;");
       out.print("\r\n");
       out.print("\r\n");
       // The footer is written unconditionally after the constraint table.
       out.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n");
       out.print("\r\n");
       out.print("<tr>\r\n");
       out.print("    <td background=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(String.valueOf(request.getContextPath() + webAppAdminPrefix ));
       out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n");
       out.print("</tr>\r\n");
       out.print("<tr>\r\n");
       out.print("    <td class=\"footertext\"><center>");
       out.print("&nbsp;");
       out.print("&nbsp;Copyright ");
       out.print("&copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n");
       out.print("</tr>\r\n");
       out.print("\r\n");
       out.print("</table>\r\n");
       out.print("\r\n");
       // Closing the form here keeps every button and checkbox inside the single form that posts
       // to the EditConstraint URL.
       out.print("</FORM></div></body></HTML>");
       out.print("\r\n");
		} catch (Throwable t) {
			pageContext.handlePageException(t);
		} finally {
			// Flushing and releasing happen in finally, so the page context is returned to the
			// factory even after an exception.
			out.flush();
			_jspFactory.releasePageContext(pageContext);
		}
	}
}
