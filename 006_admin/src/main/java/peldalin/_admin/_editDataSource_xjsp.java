/*
 * Renders the HTML form for adding or editing a data source, which posts to /admin/AddDataSource
 * or /admin/EditDataSource depending on the Boolean request attribute "adding". _jspService fills
 * the name, class and description fields from request parameters when adding, or from the
 * DataSourceConfig held in ServletExec.dataSources when editing. When editing, it also looks the
 * data source up through JNDI and writes one text field per bean property. escapeHtml is applied
 * to the values placed inside input VALUE attributes.
 */
package peldalin._admin;

import com.seldabex.servletexec.BeanUtilities;
import com.seldabex.servletexec.DataSourceConfig;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Page class whose _jspService writes the whole response in one pass; the dependency array and the
 * function mapper (built with an empty parameter array) are per-instance fields.
 */
public final class _editDataSource_xjsp
  extends com.seldabex.servletexec.JspHttpJspPage
  implements com.seldabex.servletexec.JspFileDependencies {

  // File Dependency support
  private com.seldabex.servletexec.JspFileDependency[]
    jsp_na_file_dependencies = {
      new com.seldabex.servletexec.JspFileDependency(
        "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 
          1055798366000L),
      new com.seldabex.servletexec.JspFileDependency(
        "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 
          1056061363000L),
      new com.seldabex.servletexec.JspFileDependency(
        "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 
          1051645223000L),
      new com.seldabex.servletexec.JspFileDependency(
        "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 
          1051645223000L),
      new com.seldabex.servletexec.JspFileDependency(
        "d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 
          1055798366000L) };
  /**
   * Returns the field itself rather than a copy, so every caller sees the same array instance.
   */
  public com.seldabex.servletexec.JspFileDependency[]
    getFileDependencies() {
      return jsp_na_file_dependencies;
  }

  // Function mapper support
  private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = 
    new com.seldabex.servletexec.JspFunctionMapper(
      new com.seldabex.servletexec.JspFunctionMapperParam[] 
        { });

  // escape text for use inside an HTML attribute value
  private static String escapeHtml(String s) {
    // Null comes back unchanged, so callers that must not print the text "null" test for null
    // first, as the three form fields further down do.
    if (s == null)
      return null;
    // The buffer starts at the input length and grows as entities are added; for example a<b"c
    // becomes a&lt;b&quot;c.
    StringBuffer sb = new StringBuffer(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        // Escaping the single quote lets the result sit inside a single-quoted attribute as well
        // as a double-quoted one.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  public void _jspService(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {

    // Setup variables
    response.setContentType("text/html; charset=iso-8859-1");
    javax.servlet.jsp.JspFactory jspxFactory = 
      javax.servlet.jsp.JspFactory.getDefaultFactory();
    // No HTTP session is requested and the writer auto-flushes; the context obtained here must be
    // released in the finally block at the end of the method.
    javax.servlet.jsp.PageContext pageContext =
      jspxFactory.getPageContext(this, request, response, "null", false, 8, true);
    javax.servlet.ServletConfig config = pageContext.getServletConfig();
    javax.servlet.ServletContext application = pageContext.getServletContext();
    _editDataSource_xjsp  page = this;
    javax.servlet.jsp.JspWriter out  = pageContext.getOut();

    // Any Throwable from the body goes to handlePageException, and the finally block flushes
    // output and releases the page context whether or not the body failed.
    try {

      // Body of the JSP
      out.print((String) "\r\n\r\n");
      out.print((String) "\r\n\r\n");
  

  // Check to see if there is an error object set in the request
  boolean writeError = false;
  // A missing attribute leaves writeError false; when it is true, a save-failure banner is printed
  // under the page title.
  Boolean bWriteError = (Boolean) request.getAttribute("writeError");
  if (bWriteError != null)
    writeError = bWriteError.booleanValue();
  
  // check if the browser is Internet Explorer  
  boolean bInternetExplorer = false;
  String userAgent = request.getHeader("user-agent");
  // indexOf must be greater than zero, so a header that begins with MSIE does not match; a match
  // widens every input field from 40 to 70 characters.
  if(userAgent != null && userAgent.indexOf("MSIE") > 0)
    bInternetExplorer = true;
  
  // Check to see if there is a message object in the request
  String message = (String) request.getAttribute("message");

  out.print((String) "\r\n\t\r\n");


	// helpLink is a non-null constant, so the header later takes the branch that appends &link= to
	// the help URL.
	String helpPage = "dataSources_help.html";
	String helpLink = "config_add_ds";

	// check if we're adding the page (vs editing it)
	boolean bAdding=(boolean) ((Boolean) request.getAttribute("adding")).booleanValue();
	
	// bAdding is unboxed from the "adding" attribute with no null check, so whatever forwards to
	// this page must always set it.
	String title = "";
	String action = "";
	String dataSourceName = "";
	
	// get the name of the data source that we want to edit
	dataSourceName=request.getParameter("dataSourceName");
	
	DataSourceConfig dsConfig = null;
	
	// The stored configuration is looked up only when a dataSourceName parameter is present;
	// otherwise dsConfig stays null.
	if (dataSourceName != null) {
		// recover the current Data Source configuration object 
		dsConfig = (DataSourceConfig) ServletExec.dataSources.get(dataSourceName);
	}
		
	// The choice sets both the visible title and the servlet the form posts to.
	if (bAdding) {
		title = "Add Data Source";
		action = "/admin/AddDataSource";
	} else { 
		title = "Edit Data Source";
		action = "/admin/EditDataSource";
	}
	
	// size of the input fields
	String size="40";
	if (bInternetExplorer)
		size = "70";
	String className = "";
	String description = "";
	
	// When adding, the fields echo back any values already submitted, and a missing parameter
	// leaves null, which shows as an empty field.
	if (bAdding) {
		// retrieve parameters that describe the data source
		className = request.getParameter("dataSourceClass");
		description = request.getParameter("dataSourceDescr");
	} else {
		// The edit path reads straight from dsConfig, so it needs a dataSourceName parameter that
		// matches a key in ServletExec.dataSources.
		className=dsConfig.className;
		description=dsConfig.description;
	}

  out.print((String) "\r\n\r\n");
  out.print((String) "<html>\r\n\r\n<head>\r\n\t<title>\"");
  out.print(title);
  out.print((String) "\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
  // The action is joined to the context path; with context "/se" while editing, the form posts to
  // /se/admin/EditDataSource.
  out.print(request.getContextPath() + action);
  out.print((String) "\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
// With the constants above, this yields
// /admin/help/default.jsp?page=dataSources_help.html&link=config_add_ds under the context path.
if (helpLink == null) {
  out.print((String) "\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
  out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage);
  out.print((String) "','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
} else {
  out.print((String) "\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
  out.print(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink);
  out.print((String) "','');\">Help</a>\r\n\t\t\t\t\t");
}
  out.print((String) "\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
  out.print(title);
  out.print((String) "</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message attribute is written verbatim between the title bar and the form table.
if (message != null)
  {
  out.print((String) "\r\n\t");
  out.print(message);
  out.print((String) "\r\n");
  }
  out.print((String) "\r\n\r\n");
if (writeError)
  {
  out.print((String) "\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
  }
  out.print((String) "\r\n");

  out.print((String) "\r\n\r\n\t");

// Table Header
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n"+
          "	<tr><td width=\"18%\">&nbsp;\r\n"+
          "		<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");

  out.print((String) "\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\t\r\n\t");
  out.print((String) "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">&nbsp;&nbsp;Data Source Name:</td>\r\n\t\t<td class=\"tdNormal\">\t\t\r\n\t\t\t");
// Only when editing, the name as loaded goes into a hidden field, so the submission carries both
// the original name and the text field's value, which the user may change.
if (!bAdding) {
  out.print((String) "\r\n\t\t\t\r\n\t\t\t\t<INPUT TYPE=HIDDEN NAME=\"oldDataSourceName\" VALUE=\"");
  out.print(escapeHtml(dataSourceName));
  out.print((String) "\">\r\n\t\t\t\r\n\t\t\t");
}
  out.print((String) "\t\t\t\r\n\t\t\t<INPUT TYPE=TEXT NAME=\"dataSourceName\" VALUE=\"");
  // The null check yields an empty field when adding without a name parameter.
  out.print(dataSourceName==null ? "" : escapeHtml(dataSourceName));
  out.print((String) "\" SIZE=\"");
  out.print(size);
  out.print((String) "\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\t\r\n\t");
  out.print((String) "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Data Source Class:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<INPUT TYPE=text NAME=\"dataSourceClass\" VALUE=\"");
  out.print(className==null ? "" : escapeHtml(className));
  out.print((String) "\" SIZE=\"");
  out.print(size);
  out.print((String) "\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\r\n\t");
  out.print((String) "\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Description:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<INPUT TYPE=text NAME=\"dataSourceDescr\" VALUE=\"");
  out.print(description==null ? "" : escapeHtml(description));
  out.print((String) "\" SIZE=\"");
  out.print(size);
  out.print((String) "\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\r\n");
// Only the edit form gets a property section: the footer and header below close the first table
// and open a second one titled Data Source Properties.
if (!bAdding) { 
  out.print((String) "\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t");
 
// Table Footer
out.print(	"		</table>\r\n"+
					"	</td></tr>\r\n"+
					"</table>");

  out.print((String) "\r\n\r\n\t");

// Table Header
out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n"+
          "	<tr><td width=\"18%\">&nbsp;\r\n"+
          "		<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");

  out.print((String) "\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td colspan=\"2\" align=\"center\" class=\"tdHeader\">Data Source Properties</td>\r\n\t</tr>\r\n\t\t\t\r\n\t");

					// ds stays null if the JNDI lookup below fails.
					Object ds = null;

					// remember the current thread context classloader
					ClassLoader oldContextCL = Thread.currentThread()
						.getContextClassLoader();

					// The thread's context class loader is switched to ServletExec.sysClassLoader
					// for the lookup and restored in finally, even when the lookup throws; any
					// exception is swallowed and leaves ds null.
					try {
						// set the thread context classloader to be the system classloader
						Thread.currentThread()
							.setContextClassLoader(ServletExec.sysClassLoader);

						// look up the data source
						Context envCtx = new InitialContext(ServletExec.dsEnv);
						if (envCtx != null) {
							// The JNDI name is "jdbc/" plus the submitted name; for example, the
							// name orders is looked up as jdbc/orders.
							ds = envCtx.lookup("jdbc/" + dataSourceName);
						}
					}catch (Exception e) {
					} finally {
						Thread.currentThread().setContextClassLoader(oldContextCL);
					}
					
					try {
						// Any exception thrown while listing or reading properties ends the
						// property rows silently, and the submit row and footer are still written.
						Collection props = BeanUtilities.getDataSourceProperties(ds);
						
						Iterator propIter=props.iterator();
							
						int i = 0;
						
						while (propIter.hasNext()) {
  out.print((String) "\r\n\t\r\n\t\t\t");
  out.print((String) "\r\n\t\t\t<INPUT TYPE=HIDDEN NAME=\"numProps\" VALUE=\"");
  out.print(props.size());
  out.print((String) "\">\r\n\t\t\t");
	
							// Each element of the collection is cast to String and used both as
							// the row label and as part of the input name.
							String propName = (String) propIter.next();
							
  out.print((String) "\r\n\t\t\t<tr>\r\n\t\t\t\t<td align=\"right\" class=\"tdNormal\">");
  out.print(propName);
  out.print((String) "&nbsp;&nbsp;&nbsp;</td>\r\n\t\t\t\t\t\r\n\t\t\t");
  out.print((String) "\r\n\t\t\t");
	

							// If neither the live data source nor the stored config gives a value,
							// or the value is the text null in any case, the placeholder is shown;
							// escaped, it appears in the attribute as &lt;null&gt;.
							String null_text = "<null>";
							String propertyValue = null;
							// The value is read from the looked-up data source object first; a
							// failure here only leaves propertyValue null.
							try {
								// errors while reading a property are ignored
								propertyValue = BeanUtilities.getProperty(ds,propName);	
							} catch(Exception iae) {
									// nothing to do
							}
							
							// if the property has no value, take it from the
							// data source configuration
							if (propertyValue == null || propertyValue.equalsIgnoreCase("null")) {
								// The fallback finds the property's position in dsConfig.propNames
								// and reads the value at the same position in propValues, so the
								// two lists must stay in step; a missing name, a null dsConfig or
								// any other failure is caught and leaves the value null.
								try {
									int index = dsConfig.propNames.indexOf(propName);
									propertyValue=(String) dsConfig.propValues.elementAt(index);
								} catch (Exception ex) {
									// nothing to do 
								}
							}
							
							//if we cant find the value of the property set the value to <null>
							if (propertyValue == null || propertyValue.equalsIgnoreCase("null"))
								propertyValue=null_text;
							
  // Each property field is named with the fixed prefix seldabex_ plus the property name; for
  // example, property user becomes seldabex_user.
  out.print((String) "\r\n\t\t\t\t\t\t\r\n\t\t\t<td class=\"tdNormal\">&nbsp;&nbsp;&nbsp;<INPUT TYPE=TEXT NAME=\"seldabex_");
  out.print(propName);
  out.print((String) "\" VALUE=\"");
  out.print(escapeHtml(propertyValue));
  out.print((String) "\"  SIZE=\"");
  out.print(size);
  out.print((String) "\"></td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t");
						}
					}catch (Exception e) {
					} 
} 
  out.print((String) "\r\n\r\n\t");
  // The Submit and Reset row is written for both modes, into the properties table when editing and
  // into the first table when adding, and is followed by the closing table footer.
  out.print((String) "\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"></td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<P><input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;<INPUT class=\"button\" TYPE=\"reset\" VALUE=\"Reset\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t");
 
// Table Footer
out.print(	"		</table>\r\n"+
					"	</td></tr>\r\n"+
					"</table>");

  out.print((String) "\r\n\r\n");
  // Page footer with spacer images; it also closes the form, div, body and html elements opened in
  // the header.
  out.print((String) "<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
  out.print(request.getContextPath());
  out.print((String) "/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.samplevendor.example/\"><font color=\"#666666\">Sample Vendor Corp.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
  out.print((String) "\r\n\t\t\t\t");

    } catch (Throwable t) {
        // Hands any failure from the page body to the container's error handling for this page
        // context.
        pageContext.handlePageException(t);
    } finally {
      // Output is flushed before the page context is released, since releasing it gives the writer
      // back to the factory.
      out.flush();
      jspxFactory.releasePageContext(pageContext);
      }
  }


}
