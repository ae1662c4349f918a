/*
 * Renders the HTML admin form that lists a web application's context initialization parameters so
 * they can be edited and posted back. _jspService reads four request attributes (applInfo,
 * writeError, message, webAppAdminPrefix), which the forwarding code must set before this page
 * runs. It then writes a header, one blank row for a new parameter, one row per existing
 * parameter, and a footer. Every row repeats the same three input names (paramName, paramValue,
 * paramDescription), so the posted fields come back in row order. Stored values pass through
 * escapeAttribute before they go into value attributes.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.InitParam;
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

public final class _initParams_xjsp extends JspHttpJspPage implements JspFileDependencies {
    /**
     * Fragment files this page's markup depends on, each paired with a long stamp;
     * getFileDependencies hands this array out.
     */
    private JspFileDependency[] fileDependencies = {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000l),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000l),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000l),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000l),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000l),
    };

    /**
     * Returns the field itself, not a copy, so a caller that changes an element changes this
     * page's list.
     */
    public JspFileDependency[] getFileDependencies() {
        return fileDependencies;
    }

    //
    // escape text for use inside a double-quoted HTML attribute
    //
    private static String escapeAttribute(String text) {
        // Starts with the input's length as capacity and grows as entities lengthen the text; a"b
        // (3 chars) becomes a&quot;b (8 chars). Null text would throw at text.length().
        StringBuffer escaped = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only these four characters are replaced and apostrophes pass through unchanged;
            // every call in this page writes into a double-quoted value attribute.
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private JspFunctionMapper functionMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {});
	/**
	 * Writes the whole page in one pass. Any Throwable thrown while writing goes to the page
	 * context's exception handling, and the writer is flushed and the context released on every
	 * path.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response)
		 throws ServletException, IOException {
		// Set before the page context and writer are obtained, so output is encoded as ISO-8859-1.
		response.setContentType("text/html; charset=iso-8859-1");
		JspFactory _jspxFactory = JspFactory.getDefaultFactory();
		// Requests a page context with no session and autoflush on; the "null" error page is
		// passed as a literal string.
		PageContext pageContext = _jspxFactory.getPageContext(this,
			request, response, "null", false, 8, true);
		pageContext.getServletConfig();
		pageContext.getServletContext();
		_initParams_xjsp page = this;
		JspWriter out = pageContext.getOut();

		try {

      out.print("\r\n\r\n");
      out.print("\r\n\r\n");
      //
      // Check for a forwarded-attribute.  If it exists, the processing of this page probably wants to use it
      //
      ApplicationInfo applInfo = (ApplicationInfo) request.getAttribute("applInfo");

      // writeError stays false when the attribute is absent. A non-Boolean attribute would throw
      // ClassCastException, which the outer catch handles.
      boolean writeError = false;
      Boolean attrBoolean = (Boolean) request.getAttribute("writeError");
      if (attrBoolean != null)  writeError = attrBoolean.booleanValue();
      //
      // determine if we're using IE
      //
      boolean IE = false;
      String browser = request.getHeader("user-agent");
      // The test is > 0, not >= 0, so a header that starts with "MSIE" does not count.
      // "Mozilla/4.0 (compatible; MSIE 6.0)" finds MSIE at index 25, so IE becomes true.
      if (browser != null && browser.indexOf("MSIE") > 0) IE = true;

      //
      // Check for a message, and if one is present, display it
      //
      String message = (String) request.getAttribute("message");
      //
      // Determine path prefix where the web admin files were mapped under
      //
      String prefix = (String) request.getAttribute("webAppAdminPrefix");

      out.print("\r\n\r\n");
      //
      // assign some page-level variables
      //
      final String pageTitle = ": Manage Initialization Parameters";
      // If webAppAdminPrefix is missing, string concatenation yields "null/SetInitParams", and
      // every asset URL below gets the same "null" segment.
      String action       = prefix + "/SetInitParams";
      // Input boxes are 30 characters wide for IE and 16 for other browsers; every text input
      // below uses this width.
      String inputTxtSz   = true == IE ? "30" : "16";
      // Needs applInfo to be present; if it is missing, this dereference throws
      // NullPointerException and the page goes to handlePageException. The parameter names are
      // copied out of contextParams into a Vector that the loop below walks by index.
      Vector paramNames = AdminServlet.HashKeysToVector (applInfo.contextParams);
      String helpPage     = "initParams_help.html";
      // helpLink is never reassigned, so the help anchor is always built by the first branch, with
      // no link parameter.
      String helpLink = null;
      out.print("\r\n\r\n");
      // The title text is wrapped in literal double quotes, so the browser shows them around the
      // name.
      out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
      out.print(String.valueOf(applInfo.getName() + pageTitle  ));
      out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
      // Asset URLs are context path + prefix + relative path. With context "/admin" and prefix
      // "/webadmin" this gives "/admin/webadmin/styleIE.css".
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
      // The form posts to context path + prefix + "/SetInitParams". It stays open until the
      // footer, so every parameter row is submitted together.
      out.print(String.valueOf(request.getContextPath() + action ));
      out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t<img src=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");
      if (helpLink == null) {
        out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        // With context "/admin" and prefix "/webadmin" the link opens
        // "/admin/webadmin/help/default.jsp?page=initParams_help.html".
        out.print(String.valueOf(request.getContextPath() + prefix + "/help/default.jsp?page=" + helpPage ));
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
      } else {
        out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        out.print(String.valueOf(request.getContextPath() + prefix + "/help/default.jsp?page=" + helpPage + "&link=" + helpLink ));
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
      }
      out.print("\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\t\t\r\n\t\t</td>\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td>&nbsp;</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t  \r\n<table width=\"100%\" height=\"11\" background=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      out.print(String.valueOf(applInfo.getName() + pageTitle ));
      out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
      // The message is written as-is, with no escaping, and only when the attribute is set.
      if (message != null) {
       out.print("\r\n\t");
       out.print(String.valueOf(message ));
       out.print("\r\n");
      }
      out.print("\r\n\t\t\r\n");
      // The error banner appears only when the forwarding code set writeError to TRUE.
      if (writeError == true) {
       out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
      }
      out.print("\t\t\r\n\t\r\n");
      out.print("\r\n\r\n  ");
      out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");
      // The first data row has empty inputs for adding a parameter, using the same three names as
      // the existing rows.
      out.print("\r\n\r\n  <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n  <tr>\r\n      <td align=\"center\" class=\"tdHeader\">Name</td>\r\n      <td align=\"center\" class=\"tdHeader\">Value</td>\r\n      <td align=\"center\" class=\"tdHeader\">Description</td>\r\n  </tr>\r\n\r\n  <tr>\r\n      <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
      out.print(String.valueOf(inputTxtSz ));
      out.print("\" name=\"paramName\"></td>\r\n\t  <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
      out.print(String.valueOf(inputTxtSz ));
      out.print("\" name=\"paramValue\"></td>\r\n\t  <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
      out.print(String.valueOf(inputTxtSz ));
      out.print("\" name=\"paramDescription\"></td>\r\n  </tr>\r\n\r\n  ");
      for (int i = 0; i < paramNames.size(); i++) {
        // Each name is looked up again in contextParams. A name with no entry would leave nvp null
        // and throw on the next line.
        InitParam nvp = (InitParam) applInfo.contextParams.get((String)paramNames.elementAt(i));
        // A null description becomes an empty string, so the input shows blank rather than the
        // text "null".
        String nvpDescription = (nvp.getDescription() == null) ? "" : nvp.getDescription();
        out.print("\r\n  <tr>\r\n      <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
        out.print(String.valueOf(inputTxtSz ));
        out.print("\" name=\"paramName\" value=\"");
        // Name, value and description are all escaped before being placed in value attributes. A
        // value a<b"c is written as a&lt;b&quot;c.
        out.print(escapeAttribute(String.valueOf(nvp.getName() )));
        out.print("\"></td>\r\n      <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
        out.print(String.valueOf(inputTxtSz ));
        out.print("\" name=\"paramValue\" value=\"");
        out.print(escapeAttribute(String.valueOf(nvp.getValue() )));
        out.print("\"></td>\r\n      <td align=\"center\" class=\"tdNormal\"><input type=text size=\"");
        out.print(String.valueOf(inputTxtSz ));
        out.print("\" name=\"paramDescription\" value=\"");
        out.print(escapeAttribute(String.valueOf(nvpDescription )));
        out.print("\"></td>\r\n  </tr>\r\n  ");
      }
      // Submit posts every row at once. Reset restores the inputs to the values rendered here.
      out.print("\r\n\r\n  <tr>\r\n      <td class=\"tdnormal\" colspan=\"3\"><p>&nbsp;<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<input class=\"button\" type=\"reset\" value=\"Reset\"></td>\r\n  </tr>\r\n  <tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t\r\n  ");
      out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
      out.print("     \r\n\t\r\n");
      out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n<tr>\r\n    <td background=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      out.print("/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
      out.print(String.valueOf(request.getContextPath() + prefix ));
      // Closes the form, div, body and document opened in the header.
      out.print("/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n</tr>\r\n<tr>\r\n    <td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n</tr>\r\n\r\n</table>\r\n\r\n</FORM></div></body></HTML>");
      out.print("\r\n\t\t\r\n");

		} catch (Throwable t) {

		  // Handles any Throwable raised while writing, including a missing applInfo or a failed
		  // cast.
		  pageContext.handlePageException(t);

        } finally {

          // Flushes before releasing, because releasePageContext hands the context and its writer
          // back to the factory and neither should be used afterward.
          out.flush();
          _jspxFactory.releasePageContext(pageContext);

        }
      }
}
