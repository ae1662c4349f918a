/*
 * Renders the admin page that shows the running Java VM and operating system and offers a POST
 * form for changing VM launch settings, which posts to the context path plus /admin/SetVMSettings.
 * _jspService reads two request attributes and several system properties. It then writes the
 * header, any notices, a settings table and a footer, all through one JspWriter. The fields that
 * fill the form are static fields on ServletExec, and which rows appear depends on
 * ServletExec.context.getServerType(), ServletExec.javaVM, the JDK flags and whether java.version
 * starts with "1.1". A Throwable from any step goes to the page context's exception handling, and
 * the finally block flushes the writer and releases the context.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspFileDependency;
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

/**
 * Exposes the fragment files whose content is written inline by _jspService, each paired with a
 * long value, through getFileDependencies.
 */
public final class _vmSettings_xjsp extends JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {
  /**
   * There are five entries, in the order the fragments are included: init, header, tableHeader,
   * tableFooter and footer.
   */
  private JspFileDependency[] jsp_na_file_dependencies = {
 new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L),
 new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",1056061363000L),
 new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L),
 new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L),
 new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L) };
  /**
   * Returns the field itself rather than a copy, so every caller receives the same array instance.
   */
  public JspFileDependency[] getFileDependencies() { return jsp_na_file_dependencies; }
  /**
   * The parameter array is empty, so no function is registered with this mapper.
   */
  private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = 
    new com.seldabex.servletexec.JspFunctionMapper(new com.seldabex.servletexec.JspFunctionMapperParam[] {
  });

/**
 * Builds the whole response in one pass with no loops. Each section is printed in document order,
 * and conditionals choose which rows and which checked radio buttons appear.
 */
public void _jspService(HttpServletRequest request, HttpServletResponse response)
					throws ServletException, IOException
{
  // The content type is set before the page context and writer are obtained, so the iso-8859-1
  // charset applies to everything printed later.
  response.setContentType("text/html; charset=iso-8859-1");
  JspFactory factory_na = JspFactory.getDefaultFactory();
  // The false argument means the page context does not require a session for this page, and the
  // final true turns on autoflush for the buffered writer.
  PageContext pageContext = factory_na.getPageContext (
	this, request, response, "null", false, 8, true);
  ServletConfig config = pageContext.getServletConfig();
  ServletContext application = pageContext.getServletContext();
  _vmSettings_xjsp page_na = this;
  // Every print call below goes to this writer, which the finally block flushes.
  JspWriter out = pageContext.getOut();
  try {
    out.print("\r\n\r\n");
 
// =====================================================================================
// INCLUDE FILE:  init.jspf
// =====================================================================================


	// Get the messages, if any

		boolean			writeError = false;
		
		// The attribute is optional and left false when absent. A value that is not a Boolean
		// throws ClassCastException, which the catch block hands to handlePageException.
		Boolean	errFnd = (Boolean)request.getAttribute("writeError");
		
		if (errFnd != null)
			writeError = errFnd.booleanValue();
		
		// See if user agent is IE	
		boolean isIE = false;
		// The User-Agent header may be absent, hence the null check before it is searched.
		String userAgent=request.getHeader("user-agent");
	
		if (userAgent!=null)
			if(userAgent.indexOf("MSIE")> 0)
			isIE=true;
	
		// Get message if any
		String message = (String)request.getAttribute("message");
	
	// ---------------------------------------------------------------------------------
	// END OF FILE
	// ---------------------------------------------------------------------------------

    out.print("\r\n\r\n");


	// Page-specific initialization
	String title = "Java Virtual Machine (VM) Settings";
	// Appended to the context path to form the form action. For example, context path "/se" gives
	// "/se/admin/SetVMSettings", and the root context, whose path is empty, gives
	// "/admin/SetVMSettings".
	String actionPage = "/admin/SetVMSettings";

    // Either property may be null. The vmName null case is handled in building vmDescription, and
    // vmInfo is checked before the warning and before its own row.
    String vmName = System.getProperty("java.vm.name");
    String vmInfo = System.getProperty("java.vm.info");
    String vmDescription;

    // The description is the name, version, the word "from" and the vendor, joined by spaces; when
    // no name is reported it starts at the version.
    if (vmName == null)
        vmDescription = System.getProperty("java.version") + " from " + System.getProperty("java.vendor");
    else
        vmDescription = vmName + " " + System.getProperty("java.version") + " from " + System.getProperty("java.vendor");

	// Handle message if JVM changed via Admin
    if (ServletExec.context.getServerType() != 4  &&
        ServletExec.context.getServerType() != 5 )
    {
        // When the static flag is set, this notice replaces any message read from the request
        // attribute. For server types other than 4 and 5 it asks for the web server to be
        // restarted.
        if (com.seldabex.servletexec.AdminServlet.vmSettingsChanged == true)
            message = "<p class=\"infoText\">! VM Settings have been modified.<br>Restart the web server for changes to take effect.</p>";
    }
    else
    {
        // For server types 4 and 5 the same notice asks for ServletExec to be restarted instead.
        if (com.seldabex.servletexec.AdminServlet.vmSettingsChanged == true)
            message = "<p class=\"infoText\">! VM Settings have been modified.<br>Restart ServletExec for changes to take effect.</P>";
    }

	String helpPage = "vmSettings_help.jsp";
	// Because helpLink stays null, the header always takes the first branch and links to
	// default.jsp?page=vmSettings_help.jsp with no link parameter.
	String helpLink = null;
	
	// ---------------------------------------------------------------------------------
	// Include standard header stuff
	// ---------------------------------------------------------------------------------
	
// =====================================================================================
// INCLUDE FILE:  header.jspf
// =====================================================================================
    out.print("\r\n\r\n");
    out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
    out.print( String.valueOf(title) );
    out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
    // Every resource URL is prefixed with the context path so the page resolves under whatever
    // path it is deployed at. The root context yields, for example, "/admin/styleIE.css".
    out.print( String.valueOf(request.getContextPath()) );
    out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
    out.print( String.valueOf(request.getContextPath()) );
    out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n");
    out.print("\r\n<div>\r\n\r\n<FORM ACTION=\"");
    // The form opened here wraps every input on the page and is closed in the footer text.
    out.print( String.valueOf(request.getContextPath() + actionPage) );
    out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
    out.print( String.valueOf(request.getContextPath()) );
    out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
    out.print( String.valueOf(request.getContextPath()) );
    out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
    out.print( String.valueOf(request.getContextPath()) );
    out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
	// Both branches open the same help page; the second also appends "&link=" and helpLink.
	if (helpLink == null) {
    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
    out.print( String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage) );
    out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
	} else {
    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
    out.print( String.valueOf(request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink) );
    out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
	} 
    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t");
    out.print("\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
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

		// ---------------------------------------------------------------------------------
		// Show messages if any
		// ---------------------------------------------------------------------------------
	
		if (message != null) {
    out.print("\r\n\t");
    // The message is written unescaped because it carries its own paragraph markup, as the
    // VM-settings notice above does.
    out.print( String.valueOf(message) );
    out.print("\r\n");
		}
	
    out.print("\r\n\r\n");
	// Set only from the writeError request attribute read earlier.
	if (writeError == true) {
    out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
	}
    out.print("\r\n");
    out.print("\r\n\t\r\n");
    out.print("\r\n");
    out.print("\r\n");


   // The warning needs both properties to be present, the VM name to contain "HotSpot", and vmInfo
   // to equal "interpreted mode" exactly. It is suppressed when ServletExec.vmOptions contains
   // "-Xint", that is, when interpreted mode was asked for explicitly.
   if (vmName != null && vmInfo != null)
   {
       if (vmName.indexOf("HotSpot") != -1)
       {
           if (vmInfo.equals("interpreted mode") &&
               !ServletExec.vmOptions.contains("-Xint"))
           {

    out.print("\r\n\r\n \t<p class=\"infoText\">WARNING - you are running with a HotSpot VM in interpreted mode.  \r\n\tFor improved performance you shoud run in mixed mode by passing the VM the option -Xmixed.</p>\t\t\r\n\r\n");
 
		}
	}
}

    out.print("\r\n\r\n\t");
    // Opens the outer layout table and the inner settings table; both are closed in the text
    // printed just before the footer.
    out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
    out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t");
    out.print("\r\n\t<tr>    \r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"25%\">Current Java VM:</td>\r\n\t\t<td class=\"tdNormal\">");
    out.print( String.valueOf(vmDescription) );
    out.print("</td>\r\n\t</tr>\r\n\t\r\n\t");
 // The info row is skipped entirely when the property is null.
 if (vmInfo != null) {
    out.print("\r\n\t\r\n\t<tr>    \r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"25%\">Current VM Info:</td>\r\n\t\t<td class=\"tdNormal\">");
    out.print( String.valueOf(vmInfo) );
    out.print("</td>\r\n\t</tr>\r\n\r\n\t");
 }
    out.print("\r\n\r\n\t");
    out.print("\r\n\t");
	// The JITC row is shown unless a HotSpot VM (1, 3) or the classic VM on JDK 1.3 is selected
	if ((ServletExec.javaVM != 1) && (ServletExec.javaVM != 3) &&
		((ServletExec.javaVM != 0) || !ServletExec.JDK13) ) {
    out.print("\r\n\t           \r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\" width=\"25%\">Current JITC:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t");
		// A null or empty java.compiler property is shown as "none".
		String jitCompiler = System.getProperty("java.compiler");
		if (jitCompiler != null && jitCompiler.length() > 0) {
    out.print("\r\n\t\t\t\r\n\t\t\t\t");
    out.print( String.valueOf(jitCompiler) );
    out.print("\r\n\t\t\t\r\n\t\t\t");
		} else {
    out.print("\r\n\t\t\t\r\n\t\t\t\tnone\r\n\t\t\t");
		} //end if
    out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n\t");
	} //end if
    out.print("\r\n\t     \r\n\t");
    out.print("\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Operating System:</td> \r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t");
    // Printed as name, version, "on", and architecture, all taken from system properties.
    out.print( String.valueOf(System.getProperty("os.name") + " " + System.getProperty("os.version") + " on " + System.getProperty("os.arch")) );
    out.print(" \r\n\t\t</td>\r\n\t</tr>\r\n\t    \r\n\t");
    out.print("\r\n\t");
	// The editable VM section appears only for server types other than 4 and 5. For types 4 and 5
	// the form holds only the System Output and System Error fields and the buttons.
	if ( (ServletExec.context.getServerType() != 5) &&
		 (ServletExec.context.getServerType() != 4) ) {
    out.print("\r\n       \r\n\t\t");
    out.print("\r\n\t\t<tr><td colspan=\"2\" height=\"2\" bgcolor=\"#ffffff\"></td></tr>\r\n\t\t\t\r\n\t\t");
    out.print("\r\n\t\t");
 	    // The Selected Java VM row needs ServletExec.OS to start with "Windows", a case-sensitive
 	    // prefix test.
 	    if (ServletExec.OS.startsWith("Windows")) {

    out.print("\r\n\t\t\r\n\t\t\t<tr>\r\n\t\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Selected Java VM:</td>\r\n\t\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t\t");
 			// Exactly one radio in the group is checked. Value 1 checks HOTSPOT, 3 checks
 			// SERVER_HOTSPOT, 2 checks IBM, and any other value, 0 included, falls to the last
 			// branch, which checks CLASSIC.
 			if (ServletExec.javaVM == 1) {		//   Sun HotSpot Client

    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t");
		// The CLASSIC option is left out when either JDK14 or JRE13 is true. The last branch
		// offers it unconditionally because it is the checked option there.
		if (!ServletExec.JDK14 && !ServletExec.JRE13) {

    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"CLASSIC\">Sun Classic\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
		}

    out.print(" \r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"HOTSPOT\" checked>Sun HotSpot Client \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\">Sun HotSpot Server \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"IBM\">IBM\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 			} else if (ServletExec.javaVM == 3) {		//   Sun HotSpot Server

    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
		if (!ServletExec.JDK14 && !ServletExec.JRE13) {

    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"CLASSIC\">Sun Classic \r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t");
		}

    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"HOTSPOT\">Sun HotSpot Client \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\" checked>Sun HotSpot Server \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"IBM\">IBM\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 			} else if (ServletExec.javaVM == 2) {		//   IBM

    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t");
		if (!ServletExec.JDK14 && !ServletExec.JRE13) {

    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"CLASSIC\">Sun Classic \r\n\t\t\t\t\t\r\n\t\t\t\t\t\t");
		}

    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"HOTSPOT\">Sun HotSpot Client \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\">Sun HotSpot Server \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"IBM\" checked>IBM\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 			} else {		//   Sun Classic

    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"CLASSIC\" checked>Sun Classic \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"HOTSPOT\">Sun HotSpot Client \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\">Sun HotSpot Server \r\n\t\t\t\t\t\t<input type=radio name=\"javaVM\" value=\"IBM\">IBM\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
 			} 

    out.print("\r\n\t\t\t\t</td>\r\n\t\t\t</tr>\r\n\t\t");
 	    } 

    out.print("\r\n\r\n\t\t");
    out.print("\r\n\t\t");
	   	// The test matches the Current JITC row, so the editable JITC choice appears exactly when
	   	// the read-only row does. For example, javaVM 2 shows it, javaVM 1 or 3 hides it, and
	   	// javaVM 0 shows it only when JDK13 is false.
	   	if ((ServletExec.javaVM != 1) &&
			  (ServletExec.javaVM != 3) &&
			  ((ServletExec.javaVM != 0) || !ServletExec.JDK13)) {

    out.print("\r\n\t\t   \r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">JITC:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
 	      // Like the radio pairs below, the input name matches the static field and the checked
 	      // value mirrors the field's current state.
 	      if (ServletExec.enableJITC == true) {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"enableJITC\" value=\"true\" checked>Enabled\r\n\t\t\t\t\t<input type=radio name=\"enableJITC\" value=\"false\">Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
 	      	} else {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"enableJITC\" value=\"true\">Enabled\r\n\t\t\t\t\t<input type=radio name=\"enableJITC\" value=\"false\" checked>Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
 	      	} 

    out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t");
 	    } 

    out.print("\r\n\r\n\t\t");
    out.print("\r\n\t\t<tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr>\r\n\t\t\t\t\r\n\t\t");
    out.print("\r\n\t\t");
	 // The stack size fields are offered only when java.version begins with "1.1"; otherwise they
	 // are not part of the form at all.
	 if (System.getProperty("java.version").startsWith("1.1")) {

    out.print("\r\n\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Native Stack Size:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<INPUT TYPE=text NAME=\"nativeStackSize\" VALUE=\"");
    // Sizes are printed as text into the value attribute and labelled in K bytes, so the submitted
    // value is read in that unit.
    out.print( String.valueOf(ServletExec.nativeStackSize) );
    out.print("\" SIZE=10> K Bytes\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Java Stack Size:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<INPUT TYPE=text NAME=\"javaStackSize\" VALUE=\"");
    out.print( String.valueOf(ServletExec.javaStackSize) );
    out.print("\" SIZE=10> K Bytes\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\r\n\t\t");
 	} 

    out.print("\r\n\r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Minimum Heap Size:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t<INPUT TYPE=text NAME=\"minHeapSize\" VALUE=\"");
    // The heap fields are present whenever the server-type block is, regardless of the Java
    // version.
    out.print( String.valueOf(ServletExec.minHeapSize) );
    out.print("\" SIZE=10> K Bytes\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Maximum Heap Size:</td>\r\n\t\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"maxHeapSize\" VALUE=\"");
    out.print( String.valueOf(ServletExec.maxHeapSize) );
    out.print("\" SIZE=10> K Bytes\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Verbose GC:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
	 if (ServletExec.enableVerboseGC == true) {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"enableVerboseGC\" value=\"true\" checked>Enabled\r\n\t\t\t\t\t<input type=radio name=\"enableVerboseGC\" value=\"false\">Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } else {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"enableVerboseGC\" value=\"true\">Enabled\r\n\t\t\t\t\t<input type=radio name=\"enableVerboseGC\" value=\"false\" checked>Disabled\r\n\t\t\t\t\t\r\n\t\t\t\t");
	 } 

    out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Verbose:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
	 if (ServletExec.verbose == true) {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"verbose\" value=\"true\" checked>Enabled\r\n\t\t\t\t\t<input type=radio name=\"verbose\" value=\"false\">Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } else {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"verbose\" value=\"true\">Enabled\r\n\t\t\t\t\t<input type=radio name=\"verbose\" value=\"false\" checked>Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } 

    out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\t\r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Class GC:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
	 if (ServletExec.enableClassGC == true) {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"enableClassGC\" value=\"true\" checked>Enabled\r\n\t\t\t\t\t<input type=radio name=\"enableClassGC\" value=\"false\">Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } else {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"enableClassGC\" value=\"true\">Enabled\r\n\t\t\t\t\t<input type=radio name=\"enableClassGC\" value=\"false\" checked>Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } 

    out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\r\n\t\t");
	 // The same "1.1" version test gates the Async GC and Verify rows.
	 if (System.getProperty("java.version").startsWith("1.1")) {

    out.print("\r\n\t\t\r\n\t\t");
    out.print("\t\t\t\t\r\n\t\t<tr>\t\t\t\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Async GC:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
	 // The field stores the disabling flag, so the "Enabled" button posts value false and
	 // "Disabled" posts true.
	 if (ServletExec.disableAsyncGC == false) {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"disableAsyncGC\" value=\"false\" checked>Enabled\r\n\t\t\t\t\t<input type=radio name=\"disableAsyncGC\" value=\"true\">Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } else {

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"disableAsyncGC\" value=\"false\">Enabled\r\n\t\t\t\t\t<input type=radio name=\"disableAsyncGC\" value=\"true\" checked>Disabled\r\n\t\t\t\t\r\n\t\t\t\t");
	 } 

    out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\t\t\t\t\r\n\t\t");
    out.print("\r\n\t\t<tr>\r\n\t\t\t<td align=\"right\" nowrap class=\"tdHeader\">Verify:</td>\r\n\t\t\t<td class=\"tdNormal\">\r\n\t\t\t\t");
	 	// Value 0 checks NONE and 2 checks ALL; any other value, for example 1, falls through to
	 	// REMOTE.
	 	if (ServletExec.verify == 0) {		//   none

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"NONE\" checked>None\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"REMOTE\">Remote\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"ALL\">All\r\n\t\t\t\t\r\n\t\t\t\t");
	 	} else if (ServletExec.verify == 2) {		//   all

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"NONE\">None\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"REMOTE\">Remote\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"ALL\" checked>All\r\n\t\t\t\t\r\n\t\t\t\t");
	 	} else {		//   remote

    out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"NONE\">None\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"REMOTE\" checked>Remote\r\n\t\t\t\t\t<input type=radio name=\"verify\" value=\"ALL\">All\r\n\t\t\t\t\r\n\t\t\t\t");
	 	} 

    out.print("\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\t\r\n\t\t");
	 }



    out.print("\r\n\t\t\t\t\r\n\t");
	  } //end if server type
    out.print("\r\n\t\r\n\t");
    out.print("\r\n\t<tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">System Output:</td>\r\n\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"systemOut\" VALUE=\"");
    // These two fields appear for every server type, outside the server-type block.
    out.print( String.valueOf(ServletExec.systemOut) );
    out.print("\" size=\"70\"></td>\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">System Error:</td>\r\n\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"systemErr\" VALUE=\"");
    out.print( String.valueOf(ServletExec.systemErr) );
    // Under the HTML form rules, only the clicked submit button's name is sent, so the handler can
    // tell "Submit" from "setDefaults". Reset restores the prefilled values in the browser without
    // a request.
    out.print("\" size=\"70\"></td>\t\t\t\t\t\t\t\t\r\n\t</tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"></td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<input class=\"button\" type=\"Submit\" name=\"Submit\" value=\"Submit\">&nbsp;\r\n\t\t\t<input class=\"button\" type=\"reset\" value=\"Reset\">&nbsp;\r\n\t\t\t<input class=\"button\" type=\"submit\" name=\"setDefaults\" value=\"Set Defaults\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t");
    out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
    out.print("\r\n\r\n");
    out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
    out.print( String.valueOf(request.getContextPath()) );
    out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
    out.print( String.valueOf(request.getContextPath()) );
    // Closes the form opened in the header along with the div, body and html elements.
    out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
    out.print("\r\n\t\t\r\n\t\t\t\r\n\t\t    ");
  } catch (Throwable t) {
  	// Any failure while printing, including a bad request attribute cast, ends up here. The return
  	// is followed by the finally block, which still runs.
  	pageContext.handlePageException (t);
  	return;
  } finally {
    // The writer is flushed before the context is released so buffered output reaches the response
    // before the page context is handed back.
    out.flush();
    factory_na.releasePageContext (pageContext);
  }
}
}
