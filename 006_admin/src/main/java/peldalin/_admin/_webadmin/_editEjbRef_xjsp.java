/*
 * Renders the admin HTML form for adding a new EJB reference or editing an existing one in a web
 * application. A single _jspService call reads request attributes set by the caller (applInfo,
 * writeError, message, webAppAdminPrefix, adding) and the submitted request parameters. In edit
 * mode it overwrites the field values with those of the stored reference found by name. It then
 * writes the page header, the message and error banners, one text field per reference property,
 * and the footer. All markup goes through the page context's writer, and escapeAttribute protects
 * the prefilled field values.
 */
package peldalin._admin._webadmin;

import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.EjbRef;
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
 * Implements JspFileDependencies by handing out the fixed dependency array below.
 */
public final class _editEjbRef_xjsp extends JspHttpJspPage implements JspFileDependencies {
    
    /**
     * Lists the five included page fragments, each paired with a long value. getFileDependencies
     * returns this same array instance, not a copy.
     */
    private JspFileDependency[] fileDependencies = 
        new JspFileDependency[] {
            new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\init.jspf", 1055798369000L)
            ,
            new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\header.jspf", 1056146554000L)
            ,
            new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableHeader.jspf", 1051221463000L)
            ,
            new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\tableFooter.jspf", 1051221463000L)
            ,
            new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\webadmin\\footer.jspf", 1054759528000L)
            
        };
    /**
     * Returns the field itself, so a caller that changes the array's elements changes what later
     * callers see.
     */
    public JspFileDependency[] getFileDependencies() { return fileDependencies; }
    
    /**
     * Built once per page instance from an empty parameter array; nothing in this class reads it
     * afterwards.
     */
    private JspFunctionMapper functionMapper = new JspFunctionMapper(
        new JspFunctionMapperParam[] 
        {
            
        }
    );    
    
    // Escapes text for use inside a double-quoted HTML attribute
    private static String escapeAttribute(String value) {
        // Only &, <, > and " are replaced, so the result is fit only for double-quoted attribute
        // values; single quotes pass through unchanged. A null value throws here, so callers
        // substitute "" first. Example: a"b<c becomes a&quot;b&lt;c.
        StringBuffer escaped = new StringBuffer(value.length());
        // Walks the string one char at a time, so each character is replaced at most once. An
        // already escaped "&amp;" becomes "&amp;amp;".
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                // Every other character, including single quotes and control characters, is copied
                // unchanged.
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
    
    /**
     * Builds the whole response in one pass: the page context is set up, the scriptlet variables
     * are resolved, the markup is written, and any Throwable goes to the page context. The context
     * is released in every case.
     */
    public void _jspService (
        HttpServletRequest request, 
        HttpServletResponse response)      
            throws ServletException, IOException
    {
        // Set before the page context and its writer are obtained, so the writer uses the
        // iso-8859-1 charset.
        response.setContentType("text/html; charset=iso-8859-1");
            JspFactory _jspxFactory = JspFactory.getDefaultFactory();
            // The error-page argument is the literal four-character text "null", not a null
            // reference. No session is requested, 8 is passed as the buffer argument, and
            // autoflush is on.
            PageContext pageContext = _jspxFactory.getPageContext(this, request, response,
                                                              "null", false, 8, true);
            ServletConfig config = pageContext.getServletConfig();
            ServletContext application = pageContext.getServletContext();
            Object page = this;
            JspWriter out = pageContext.getOut();
        try {
            out.print("\r\n\r\n");
      out.print("\r\n\r\n");

   //----- SCRIPTLET -----//
ApplicationInfo applInfo = (ApplicationInfo)request.getAttribute("applInfo");
// Defaults to false when the writeError attribute is absent.
boolean writeError = false;
Boolean we = (Boolean)request.getAttribute("writeError");
if (we != null) writeError = we.booleanValue();
// Browser detect variables
boolean blnMSIE = false;
// A missing user-agent header leaves blnMSIE false.
String userAgent = request.getHeader("user-agent");
if (userAgent != null) {
   // Requires "MSIE" after position 0, so a header that starts with "MSIE" does not count.
   // "Mozilla/4.0 (compatible; MSIE 6.0)" gives index 25, which counts.
   if (userAgent.indexOf("MSIE") > 0) {
      blnMSIE = true;
      }
   }

  String message = (String)request.getAttribute("message");
  // Prefixes every page, image and action path after the context path. A null value would appear
  // as the text "null" in those URLs.
  String lang = (String)request.getAttribute("webAppAdminPrefix");
      out.print("\r\n\r\n");
    
 	//------INITIALIZE------

	   //----- SCRIPTLET -----//
boolean adding = ((Boolean)request.getAttribute("adding")).booleanValue();

	   //------VARIABLE DECLARATIONS------
	   //----- SCRIPTLET -----//
String helpLink = null;
// The boolean adding above is unboxed directly, so a request without an adding attribute throws a
// NullPointerException that ends in handlePageException.
String refName = null;
String action = null;
String type = null;
String home = null;
String remote = null;
String link = null;
String description= null;
String help = null;
// Each "" is overwritten at once by getParameter, so an absent parameter leaves the variable null.
// The output code later substitutes "" for null in the text fields.
refName = "";
refName = request.getParameter("refName");
type = "";
type = request.getParameter("type");
home = "";
home = request.getParameter("home");
remote = "";
remote = request.getParameter("remote");
link = "";
link = request.getParameter("link");
description = "";
description = request.getParameter("description");
EjbRef ref = null;
// Because helpLink is set non-null here, the helpLink == null branch below is never taken.
help = "ejbReferences_help.html";
helpLink = "config_add_ejb";
String title;
// Adding mode posts to AddEjbRef and leaves the fields as submitted. Edit mode posts to EditEjbRef
// and prefers the stored reference.
if (adding) {
	action = lang + "/AddEjbRef";
	title = " : Add an EJB Reference";
	}
else {
	action = lang + "/EditEjbRef";
	title = " : Edit EJB Reference";
	// Looks up the reference by the submitted refName in the application's EJB reference
	// collection. If nothing is found, the request-parameter values stay in the fields.
	ref = (EjbRef)applInfo.getEjbRef().get(refName);
	if (ref != null)
	       {// -- fill the values from the existing reference --
		  // Stored values replace the submitted ones for every field except refName, which keeps
		  // the value from the request.
		  type = ref.getType();
		  home = ref.getHome();
		  remote = ref.getRemote();
		  link = ref.getLink();
		  description = ref.getDescription();
		  }
	}
// Set field size
String fldSize;
// The chosen width is written into every text field's SIZE attribute: "80" when the agent looked
// like MSIE, "70" otherwise.
if (blnMSIE == true) {
	fldSize = "80";
	}
	else {
	fldSize = "70";
		}
	
// The condition is constant, so this block always runs.
if (true) {
			out.print("\r\n\r\n");
    out.print("<HTML>\r\n\r\n<head>\r\n\t<title>\"");
        // The application name and mode title sit inside literal quote marks. A name of shop gives
        // <title>"shop : Edit EJB Reference"</title>.
        out.print(String.valueOf( applInfo.getName() + title));
        out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
           // Resource URLs are the context path, then lang, then a fixed file. With context path
           // /admin and lang /webadmin this gives /admin/webadmin/styleIE.css.
           out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
       out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/webadmin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n");
    out.print("<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\r\n\r\n<div>\r\n\r\n");
    out.print("<FORM ACTION=\"");
         // The form posts to the context path plus the action chosen above, for example
         // /admin/webadmin/EditEjbRef.
         out.print(String.valueOf( request.getContextPath() + action));
        out.print("\" METHOD=\"POST\">\r\n\r\n");
    out.print("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
     out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\t\r\n\t\t\t");
    out.print("<table width=\"655\" height=\"28\" background=\"");
      out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/top_gear.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t");
    out.print("<tr>\r\n\t\t\t\t\t");
    out.print("<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t\t");
    out.print("<img src=\"");
       out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\t");

   	    // Only this test decides whether the help URL carries a link parameter.
   	    if (helpLink == null)
			{

  out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t\t");
    out.print("<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        out.print(String.valueOf( request.getContextPath() + lang + "/help/default.jsp?page=" + help ));
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}
			else {

  out.print("\r\n\t\t\t\t\t\t\t\r\n\t\t\t\t\t\t\t");
    out.print("<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
        // With the values set earlier, this yields
        // …/help/default.jsp?page=ejbReferences_help.html&link=config_add_ejb.
        out.print(String.valueOf( request.getContextPath() + lang + "/help/default.jsp?page=" + help + "&link=" + helpLink));
        out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
}

  out.print("\r\n\t\t\t\t\t");
    out.print("</td>\r\n\t\t\t\t\t");
    out.print("<td>\r\n\t\t\t\t\t");
    out.print("</td>\r\n\t\t\t\t");
    out.print("</tr>\r\n\t\t\t");
    out.print("</table>\t\t\r\n\t\t");
    out.print("</td>\r\n\t\t");
    out.print("<td height=\"28\" width=\"100%\">\r\n\t\t\t");
    out.print("<table height=\"28\" background=\"");
       out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/top_bkgd.jpg\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t");
    out.print("<tr>\r\n\t\t\t\t\t");
    out.print("<td>&nbsp;</td>\r\n\t\t\t\t");
    out.print("</tr>\r\n\t\t\t");
    out.print("</table>\r\n\t\t");
    out.print("</td>\r\n\t");
    out.print("</tr>\r\n");
    out.print("</table>\r\n\t\t  \r\n");

    out.print("<table width=\"100%\" height=\"11\" background=\"");
       out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td>");
    out.print("<img src=\"");
        out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/top2_bkgd.gif\" border=\"0\">");
    out.print("</td>\r\n\t");
    out.print("</tr>\r\n");
    out.print("</table>\r\n\r\n");

    out.print("<table width=\"100%\" height=\"33\" background=\"");
       out.print(String.valueOf( request.getContextPath() + lang));
        out.print("/images/top3_bkgd.jpg\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
    // The same name-plus-title text used in the page title becomes the visible header, without the
    // quote marks.
    out.print(String.valueOf( applInfo.getName() + title));
    out.print("</td>\r\n\t");
    out.print("</tr>\r\n");
    out.print("</table>\r\n\r\n");
    // The message attribute is written as-is, so any markup it contains is rendered by the
    // browser. Nothing is printed when it is absent.
    if (message != null)  {
	   out.print("\r\n\t");
    out.print(String.valueOf( message ));
    out.print("\r\n");
	}
    out.print("\r\n\t\t\r\n");
    // Shown only when the caller set writeError to TRUE.
    if (writeError) {
   out.print("\r\n\t");
    out.print("<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
   }
    out.print("\t\t\r\n\t\r\n");

			out.print("\r\n\t\t\r\n");
	   // Edit mode only: a hidden field carries the name the page was opened with, alongside the
	   // refName text field the user may change.
	   if (adding == false) {

			out.print("\r\n\t");
    out.print("<INPUT TYPE=HIDDEN NAME=\"oldrefName\" VALUE=\"");
            // Unlike the visible fields, a null refName is not replaced by "". String.valueOf
            // turns it into the text "null", so the hidden value becomes null.
            out.print(escapeAttribute(String.valueOf( refName )));
    out.print("\">\r\n");
	}

			out.print("\t\r\n\t\r\n\t");
       out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t");

			out.print("<tr><td width=\"18%\">&nbsp;\r\n\t\t");
 		out.print("<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\">");

		out.print("\r\n\t\r\n\t");
 		// The opening separator spans four columns, while the closing one near the end of the
 		// table spans two.
 		out.print("<tr class=\"seperator\"><td colspan=\"4\"></td></tr> \r\n\t\t\r\n\t");

			out.print("\r\n\t");
  		out.print("<tr>\r\n\t\t");
    out.print("<td align=\"right\" width=\"20%\" class=\"tdHeader\">Name:</td>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"refName\" VALUE=\"");
         // Each field follows the same pattern: null becomes "", the value is escaped for a
         // double-quoted attribute, and the shared fldSize sets its width.
         out.print(escapeAttribute( (refName == null ? "" : refName )));
    out.print("\" SIZE=\"");
         out.print(String.valueOf( fldSize ));
    out.print("\"></td>\r\n\t");
    out.print("</tr>\r\n\t\t\t\r\n\t");

		    out.print("\r\n\t");
  		out.print("<tr>\r\n\t\t");
    out.print("<td align=\"right\" width=\"20%\" class=\"tdHeader\">Type:</td>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"type\" VALUE=\"");
         out.print(escapeAttribute( (type == null ? "" : type )));
    out.print("\" SIZE=\"");
         out.print(String.valueOf( fldSize ));
    out.print("\"></td>\r\n\t");
    out.print("</tr>\r\n\t\r\n\t");

			out.print("\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td align=\"right\" width=\"20%\" class=\"tdHeader\">Home:</td>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"home\" VALUE=\"");
         // In adding mode these values echo whatever was submitted, so a failed add can be
         // redisplayed with the user's input.
         out.print(escapeAttribute( (home == null ? "" : home)));
    out.print("\" SIZE=\"");
         out.print(String.valueOf( fldSize ));
    out.print("\"></td>\r\n\t");
    out.print("</tr>\r\n\t\r\n\t");

			out.print("\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td align=\"right\" width=\"20%\" class=\"tdHeader\">Remote:</td>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"remote\" VALUE=\"");
         out.print(escapeAttribute( (remote == null ? "" : remote)));
    out.print("\" SIZE=\"");
         out.print(String.valueOf( fldSize ));
    out.print("\"></td>\r\n\t");
    out.print("</tr>\r\n\t\r\n\t");

			out.print("\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td align=\"right\" width=\"20%\" class=\"tdHeader\">Link:</td>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"link\" VALUE=\"");
         out.print(escapeAttribute( (link == null ? "" : link)));
    out.print("\" SIZE=\"");
         out.print(String.valueOf( fldSize ));
    out.print("\"></td>\r\n\t");
    out.print("</tr>\r\n\t\r\n\t");

			out.print("\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td align=\"right\" width=\"20%\" class=\"tdHeader\">Description:</td>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;&nbsp;<INPUT class=\"button\" TYPE=TEXT NAME=\"description\" VALUE=\"");
         out.print(escapeAttribute( (description == null ? "" : description)));
    out.print("\" SIZE=\"");
         out.print(String.valueOf( fldSize ));
    out.print("\"></td>\r\n\t");
    out.print("</tr>\r\n\t\r\n\t");

			out.print("\r\n\t");
    out.print("<tr>\r\n\t\t");
    out.print("<td class=\"tdNormal\">&nbsp;</td>\r\n\t\t");
    out.print("<td colspan=\"2\" class=\"tdNormal\">");
    out.print("<p>");
    // Reset restores the values rendered into the fields when the page loaded, not empty fields.
    out.print("&nbsp;<INPUT class=\"button\" TYPE=submit VALUE=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=reset VALUE=\"Reset\">");
    out.print("</p>");
    out.print("</td>\r\n\t");
    out.print("</tr>\r\n\t\r\n\t");
 		out.print("<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n    ");
       out.print("\t\t</table>\r\n\t");
    out.print("</td>");
    out.print("</tr>\r\n");
    out.print("</table>");
       out.print("     \r\n\t\t\t\t\t\t\r\n");

    // The footer is plain markup; only the image paths depend on the context path and lang.
    out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n");
    out.print("<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\r\n");
    out.print("<tr>\r\n    ");
    out.print("<td background=\"");
       out.print(String.valueOf( request.getContextPath() + lang ));
        out.print("/images/footer_bkgd.jpg\" width=\"100%\">");
    out.print("<img src=\"");
    out.print(String.valueOf( request.getContextPath() + lang ));
        out.print("/images/spacer.gif\" height=\"35\" width=\"100%\">");
    out.print("</td>\r\n");
    out.print("</tr>\r\n");
    out.print("<tr>\r\n    ");
    out.print("<td class=\"footertext\">");
    out.print("<center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#CCCCCC\">Sample Vendor Group Inc.</font></a></b> All rights reserved.");
    out.print("</center>");
    out.print("</td>\r\n");
    out.print("</tr>\r\n\r\n");
    out.print("</table>\r\n\r\n");
    out.print("</FORM>");
    out.print("</div>");
    out.print("</body>");
    out.print("</HTML>");
        }
            // Written after the constant block, whether or not it produced markup.
            out.print("\r\n\t\r\n\t\t\t");
        } catch (Throwable t) {

            // Any Throwable raised while rendering, including casts or unboxing of missing
            // attributes, is passed to the page context instead of propagating from this method.
            pageContext.handlePageException(t);

        } finally {

            // Flushed before release because the writer belongs to the page context. Both steps
            // run even when an exception was handled.
            out.flush();
            _jspxFactory.releasePageContext(pageContext);

        }
    }
}
