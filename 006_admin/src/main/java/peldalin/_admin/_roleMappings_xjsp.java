/*
 * Renders an admin page where each web application's security roles can be mapped to container
 * roles, as an HTML form posted to the context path plus /admin/SetMappings. The page reads
 * request attributes set before it runs: "info" holds parallel vectors of applications and their
 * names, "message" holds optional text and "writeError" holds an optional flag. It also reads the
 * container-wide role table. For every application role it writes a table row with hidden
 * applName<N> and roleName<N> fields and, when container roles exist, a containerRole<N> select
 * whose matching option is preselected. N comes from one counter shared across all applications,
 * so the submitted fields line up per row.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityRole;
import com.seldabex.servletexec.ServerHostInfo;
import com.seldabex.servletexec.ServletExec;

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

public final class _roleMappings_xjsp extends
    JspHttpJspPage implements JspFileDependencies
{
    /**
     * Fragments the page includes, each given a path and a long value; getFileDependencies hands
     * this list out.
     */
    private JspFileDependency jsp_na_file_dependencies[] =
    {
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf", 1055798366000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf", 1056061363000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf", 1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf", 1051645223000L),
        new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf", 1055798366000L)
    };

    /**
     * Returns the field array itself rather than a copy, so callers share its entries.
     */
    public JspFileDependency[] getFileDependencies()
    {
        return this.jsp_na_file_dependencies;
    }

    private JspFunctionMapper jsp_na_func_mapper = new JspFunctionMapper( new JspFunctionMapperParam[]
    {
    } );

    /**
     * Writes the whole page through the page context's writer. Any Throwable is routed to the page
     * context's error handling, and the finally block always flushes and releases the context, on
     * success and on failure alike.
     */
    public void _jspService( HttpServletRequest request, HttpServletResponse response )
    throws ServletException, IOException
    {
        response.setContentType("text/html; charset=iso-8859-1");
        JspFactory _jspxFactory = JspFactory.getDefaultFactory();
        // Asks for no session, with autoflush on; the error page argument is the four-letter
        // string "null", not a null reference.
        PageContext pageContext = _jspxFactory.getPageContext( this, request, response, "null", false, 8, true);
        ServletConfig config = pageContext.getServletConfig();
        ServletContext application = pageContext.getServletContext();
        _roleMappings_xjsp page = this;
        JspWriter out = pageContext.getOut();
        try
        {
            out.print("\r\n\r\n");
            out.print("\r\n\r\n");
        
	boolean writeError = false;
	// An absent attribute leaves writeError false; a non-Boolean value throws ClassCastException,
	// which reaches handlePageException.
	Boolean is_writeError = (Boolean)request.getAttribute("writeError");
	if( is_writeError != null )
		writeError = is_writeError.booleanValue();
	int cnt = 0;
	boolean IE = false;
	String useragent = request.getHeader("user-agent");
	// The test needs "MSIE" after the first character, so a header that starts with it leaves IE
	// false.
	if( useragent != null && useragent.indexOf("MSIE") > 0 )
		IE = true;
		
	// A null message means no message block is written above the table.
	String error = (String)request.getAttribute("message");

        out.print("\r\n\r\n");

	String pageTitle = "Manage Role Mapping";
	String setMappingsPath = "/admin/SetMappings";
	
	// Required: the row loop dereferences info, so a missing attribute ends in a
	// NullPointerException handled by the catch below.
	ServerHostInfo info = 	(ServerHostInfo)request.getAttribute("info");
	// Built once per request and reused for every row's select, so every row offers the same
	// container roles in the same order.
	Vector containerRoles = AdminServlet.HashKeysToVector( ServletExec.Roles );
	
	
	String helpPage = "roleMappings_help.html";
	String helpAnchor = null;

        out.print("\r\n\r\n");
        out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
        out.print( pageTitle );
        out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
        out.print( request.getContextPath() );
        out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
        out.print( request.getContextPath() );
        out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
        out.print( request.getContextPath() + setMappingsPath );
        out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
        // helpAnchor is set to null just above, so this branch runs and the help link carries only
        // page=roleMappings_help.html.
        if (helpAnchor == null)
{
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow(");
        out.print("'" + 
                      request.getContextPath() + 
                      "/admin/help/default.jsp?page=" + 
                      helpPage + "'"
                   );
        out.print(",");
        out.print("''");
        out.print(");\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
} else
{
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow(");
        out.print("'" + 
                      request.getContextPath() + 
                      "/admin/help/default.jsp?page=" + 
                      helpPage +
                      "&link=" + helpAnchor + "'"
                   );
        out.print(",");
        out.print("''");
        out.print(");\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
}
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t</td>\r\n\t\t\t\t\t<td>\r\n\t\t\t\t\t</td>\r\n\t\t\t\t</tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t\t\r\n\t\t<td height=\"28\" width=\"100%\">\r\n\t\t\t<table height=\"28\" background=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/top_bkgd.gif\" width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr><td>&nbsp;</td></tr>\r\n\t\t\t</table>\r\n\t\t</td>\r\n\t</tr>\r\n</table>\r\n\t\t\r\n<table width=\"100%\" height=\"11\" background=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/top2_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td><img src=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/top2_bkgd.gif\" border=\"0\"></td>\r\n\t</tr>\r\n</table>\r\n\r\n<table width=\"100%\" height=\"33\" background=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/top3_bkgd.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t<tr>\r\n\t\t<td nowrap class=\"headerTitle\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
        out.print( pageTitle );
        out.print("</td>\r\n\t</tr>\r\n</table>\r\n\r\n");
// The message text is written as-is into the HTML, before the table.
if( error != null )
{
out.print("\r\n\t");
        out.print( error );
        out.print("\r\n");
}
out.print("\r\n\r\n");
// Shown when the attribute flags a failed save, in addition to any message.
if( writeError )
{
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
}
out.print("\r\n");

        out.print("\r\n\r\n\t");
        out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
        out.print("\r\n\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\t<tr>\r\n\t\t\t<td align=\"center\" width=\"30%\" class=\"tdHeader\">Web Application Name</td>\r\n\t\t\t<td align=\"center\" width=\"35%\" class=\"tdHeader\">Web Application Role</td>\r\n\t\t\t<td align=\"center\" width=\"35%\" class=\"tdHeader\">Container Role</td>\r\n\t</tr>\r\n\t\t\r\n");

	// One counter spans all applications, so row suffixes keep climbing across them; for example,
	// two applications with 2 and 1 roles give suffixes 0 and 1, then 2.
	int mappingIdx = 0;
	
	// applications and applName are read as parallel vectors, so index j of each must describe the
	// same application.
	for(int j=0; j < info.applications.size(); j++)
	{
		ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(j);
		String applName=(String)info.applName.elementAt(j);
		
		// Row order follows the key order this helper returns; each key is looked up again in the
		// same table further down.
		Vector roles = AdminServlet.HashKeysToVector( applInfo.securityRoles );
		
		for(int y=0; y < roles.size() ; y++)
		{
			String role = (String)roles.elementAt(y);
out.print("\r\n\t\t\t\t\r\n\t\t<tr>\r\n\t\t\t<td align=\"center\" width=\"30%\" class=\"tdNormal\"><input type=\"hidden\" name=\"applName");
        out.print( String.valueOf(mappingIdx) );
        out.print("\" value=\"");
        out.print( applName );
        out.print("\">");
        out.print( applName );
        out.print("</td>\r\n\t\t\t<td align=\"center\" width=\"35%\" class=\"tdNormal\"><input type=\"hidden\" name=\"roleName");
        out.print( String.valueOf(mappingIdx) );
        out.print("\" value=\"");
        out.print( role );
        out.print("\">");
        out.print( role );
        out.print("</td>\r\n\t\t\t<td align=\"center\" width=\"35%\" class=\"tdNormal\">\r\n\t\t\t\t\r\n\t\t");
out.print("\r\n\t\t");
      
	String m_GroupName = null;
	String m_UserName = null;
	
	// With no container roles, no select is written, so the submitted rows carry no
	// containerRole<N> field.
	if( containerRoles.size() > 0 )
	{
	
out.print("\r\n\t\t\r\n\t\t\t<SELECT NAME=\"containerRole");
	
	        out.print( mappingIdx );
	        out.print("\">\r\n\r\n\t\t\t");
	
		// The options have no value attribute, so the browser submits the option text: either a
		// container role name or "<Not Mapped>".
		for(int i=0; i<containerRoles.size(); i++)
		{
			String containerRole = (String)containerRoles.elementAt(i);
			// Reads the role's current group string from the SecurityRole stored under this role
			// name in the application's table.
			String groupName = ((SecurityRole)applInfo.securityRoles.get(role)).getGroupString();
			
			// The Not Mapped option is written once, just before the first container role, and it
			// is preselected when the group string is null or empty.
			if( i == 0)
			{	
				//if no mapping
				if( groupName == null || groupName.equals("") )
				{
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<OPTION SELECTED>&lt;Not Mapped&gt;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
				}
				else
				{
	out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<OPTION>&lt;Not Mapped&gt;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
				} //end if
			} //first option

			// The match is an exact, case-sensitive equals. If a non-empty group string matches no
			// container role, no option is marked, and the browser falls back to the first option,
			// Not Mapped.
			if( groupName != null && groupName.equals(containerRole) )
			{
out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<OPTION SELECTED>");
	        out.print( containerRole );
	        out.print("\r\n\t\t\t\t\r\n\t\t\t\t");
			}
			else	
			{
out.print("\r\n\t\t\t\t\r\n\t\t\t\t\t<OPTION>");
	        out.print( containerRole );
	        out.print("\r\n\t\t\t\t\r\n\t\t\t\t");
			} //end if
	
		} //end for
	
out.print("\r\n\t\t\t\r\n\t\t\t</SELECT>\r\n\t\t\r\n\t\t");
	}
	else
	{
	//for display only

out.print("\r\n\t\t\r\n\t\t\t<td class=\"tdNormal\" colspan=\"3\"><span class=\"alertText\">* There are currently no roles defined.</span>\r\n\t\t\r\n\t\t");

	} //end if
	
out.print("\r\n\t\t\r\n\t\t\t</td>\r\n\t\t</tr>\r\n\t\t\r\n\t\t");
		// Incremented only after a row is complete, so the final value equals the number of rows
		// written.
		mappingIdx++;

		}//end for of roles
	} //end for of apps
	
	// With no rows at all, a notice replaces the Submit and Reset buttons, so an empty form cannot
	// be posted.
	if( mappingIdx == 0)
	{
out.print("\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"3\">\r\n\t\t\t<span class=\"alertText\">* There are currently no role mappings defined.</span>\r\n\t\t</td>\r\n\t</tr>\r\n\r\n");
	}
	else if( mappingIdx > 0)
	{
out.print("\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"3\">\r\n\t\t\t<INPUT class=\"button\" TYPE=submit value=\"Submit\">\r\n\t\t\t&nbsp;<INPUT class=\"button\" TYPE=\"reset\" value=\"Reset\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n");
	}
	
out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"3\"></td></tr>\r\n\r\n\t");
        out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");
        out.print("\r\n\r\n");
        out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
        out.print( request.getContextPath() );
        out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Sample Vendor Inc.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
        out.print("\r\n\r\n\t\t\r\n\r\n");
        }
        // Catch any Exception, process JSP error page if there is one
        catch( Throwable T )
        {
            // The return ends the method after the error is handled, but the finally block still
            // runs.
            pageContext.handlePageException( T );
            return;
        }
        finally
        {
            // Flushing before the release makes sure buffered output reaches the response before
            // the page context is given back to the factory.
            out.flush();
            _jspxFactory.releasePageContext( pageContext );
        }
    } // _jspService()
} // public final class _roleMappings_xjsp extends JspHttpJspPage implements JspFileDependencies
