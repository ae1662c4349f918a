/*
 * Builds an HTML admin page that lists the Java VM optional packages held in
 * ServletExec.availableExtensions, one table row per entry, inside a form that posts to the
 * SetOptPkgs action. _jspService does all the work in one pass. It reads the optional writeError
 * and message request attributes, then writes a fixed header with a help link, the status lines,
 * the package table and a footer, all through the page context's JspWriter. The fileDependencies
 * array is exposed through getFileDependencies for the JspFileDependencies interface. Any
 * throwable raised while rendering goes to the page context, and the writer is flushed and the
 * context released on every exit.
 */
package peldalin._admin;

import com.seldabex.servletexec.AvailableExtension;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.ServletExec;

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
 * ServletExec compiled admin page listing the VM optional packages.
 */
public final class _optionalPackages_xjsp
	extends JspHttpJspPage
	implements JspFileDependencies

{

	/**
	 * Included files this page was compiled from, with their timestamps.
	 */
	private JspFileDependency[] fileDependencies =
		{
			new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
			new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
			new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
			new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
			new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
		};
	/**
	 * Returns the field's array itself rather than a copy, so every caller shares the same five
	 * entries.
	 */
	public JspFileDependency[] getFileDependencies()
	{
	    return fileDependencies;
	}

	/**
	 * Built from an empty parameter array, so this mapper holds no function mappings.
	 */
	private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[]{});


	/**
	 * Renders the optional packages page.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		// Set before any output is written, because the content type and charset must be fixed
		// before the response body starts.
		response.setContentType("text/html; charset=iso-8859-1");
		JspFactory _jspxFactory = JspFactory.getDefaultFactory();
		// Requests a page context with no session (false), a buffer size argument of 8 and
		// autoflush on (true). The factory owns this context until releasePageContext in the
		// finally block hands it back.
		PageContext pageContext = _jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
		ServletConfig config = pageContext.getServletConfig();
		ServletContext application = pageContext.getServletContext();
		Object page = this;
		JspWriter out = pageContext.getOut();


		// All the code that writes output is inside this try, so any failure reaches
		// handlePageException, including a bad cast of a request attribute.
		try
		{
    
out.print("\r\n\r\n");


out.print("\r\n\r\n");
// writeError stays false when the writeError attribute is absent. A value that is present must be
// a Boolean; otherwise the cast throws ClassCastException, which the catch block handles.
boolean writeError = false;


Boolean tempWriteError = (Boolean) request.getAttribute("writeError");
if (tempWriteError != null)
{

	writeError = tempWriteError.booleanValue();
}

boolean useSVG = false;

String agent = request.getHeader("user-agent");
if (agent != null && agent.indexOf("MSIE") > 0)

	useSVG = true;
// message is null unless a String attribute named message was set on the request; when present it
// is written verbatim below the title bar.
String message = (String)request.getAttribute("message");

out.print("\r\n\r\n");


String title = "Java Virtual Machine (VM) Optional Packages";
String actionPath = "/admin/SetOptPkgs";
String helpPage = "vmOptionalPackages_help.html";
// helpLink is never reassigned, so the check below always takes its first branch and the help URL
// carries only the page parameter. For example, a context path of /app gives
// /app/admin/help/default.jsp?page=vmOptionalPackages_help.html.
String helpLink = null;

out.print("\r\n\r\n");
out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
out.print(String.valueOf(title));
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
// The form action joins the context path and actionPath; with a context path of /app this prints
// /app/admin/SetOptPkgs.
out.print(String.valueOf(request.getContextPath()+actionPath));
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 if (helpLink == null) { 
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(String.valueOf(request.getContextPath()+ "/admin/help/default.jsp?page="+
				helpPage));
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
 } else { 
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print(String.valueOf(request.getContextPath()+ "/admin/help/default.jsp?page="+
				helpPage+"&link="+helpLink));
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
out.print(String.valueOf(title));
out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
 // The message is printed as-is, only when set, and no surrounding markup is added.
 if (message!= null) {
out.print("\r\n\t");
out.print(String.valueOf(message));
out.print("\r\n");
 } 
out.print("\r\n\r\n");
 // The error paragraph appears only when the writeError attribute was Boolean true.
 if (writeError) { 
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
 } 
out.print("\r\n");
out.print("\r\n\r\n\t");
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t");
out.print("<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
// The header defines four columns, and the separator rows and the empty-state row use colspan 4 to
// match.
out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Name</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Specification</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Implementation</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\">Location</td>\r\n\t</tr>\r\n\r\n\t");
 // Checks the size first so that an empty collection gets the single notice row in the else branch
 // instead of a table with no body rows.
 if (ServletExec.availableExtensions.size() > 0) {
		// Rows appear in whatever order the keys enumeration yields, and no sorting is done here.
		Enumeration keys = ServletExec.availableExtensions.keys();
		String key;
		AvailableExtension ext;

		while (keys.hasMoreElements())
        	{
		// Each key is cast to String and used both as the displayed name and to look up its
		// AvailableExtension.
		key = (String)keys.nextElement();
          	ext = (AvailableExtension)ServletExec.availableExtensions.get(key);
out.print("\r\n\t\t\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" class=\"boxed\"><span class=\"content\"><strong>");
out.print(String.valueOf(key));
// The Specification cell stacks vendor and version, and the Implementation cell stacks vendor,
// version and vendor ID, separated by br tags.
out.print("</strong></span></td>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\">");
out.print(String.valueOf(ext.getSpecVendor()));
out.print("<br>");
out.print(String.valueOf(ext.getSpecVersion()));
out.print("</td>\r\n\t\t\t<td align=\"center\" class=\"tdNormal\">");
out.print(String.valueOf(ext.getImplVendor()));
out.print("<br>");
out.print(String.valueOf(ext.getImplVersion()));
out.print("<br>");
out.print(String.valueOf(ext.getImplVendorID()));
out.print("</td>\r\n\t\t\t<td class=\"tdNormal\">");
// The Location cell shows the extension's path and, unlike the other cells, is not centered.
out.print(String.valueOf(ext.getPath()));
out.print("</td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t");
}
} else {
// The four-column notice row keeps the table well formed when no packages are present.
out.print("\r\n\t\r\n\t\t<tr>\r\n\t\t\t<td colspan=\"4\"><span class=\"alertText\">* No Java Virtual Machine (VM) Optional Packages are present.</span></td>\r\n\t\t</tr>\r\n\r\n\t");
} 
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\t\t\r\n\t\r\n\t");
out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
out.print("\r\n\r\n");
out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print(String.valueOf(request.getContextPath()));
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Software Vendor, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n");
		}
		catch (Throwable t)
		{
		   	// Passes the failure to the page context for the container's error handling, and the
		   	// finally block still runs after the return.
		   	pageContext.handlePageException(t);
		   	return;
		}
		finally
		{
			// Flushing must come before release because the writer belongs to the page context.
			// This order runs both on success and after a handled exception.
			out.flush();
			_jspxFactory.releasePageContext(pageContext);
		}
	}
}
