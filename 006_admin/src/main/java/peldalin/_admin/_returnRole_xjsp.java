/*
 * Renders the admin HTML form for creating or modifying a security role, user or group from
 * request attributes set before this page runs. _jspService reads the action, Name and Type
 * attributes and finds the row index i in the Types table whose first entry matches Type, ignoring
 * case. That index then selects the field labels, the input field names, the help page and which
 * registry is read for current members. For an existing role or user, the members are joined into
 * a comma-separated field value, and a user also gets a password row. The form posts back to
 * /admin/SetRole with action Chng followed by Type.
 */
package peldalin._admin;

import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityRole;
import com.seldabex.servletexec.SecurityUser;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _returnRole_xjsp extends JspHttpJspPage implements com.seldabex.servletexec.JspFileDependencies {

  /**
   * Each included fragment path is paired with a long value, and getFileDependencies returns this
   * same array to the container through the JspFileDependencies interface.
   */
  private com.seldabex.servletexec.JspFileDependency[] jsp_na_file_dependencies = {
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",1056061363000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L),
    new com.seldabex.servletexec.JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L),
  };

  public com.seldabex.servletexec.JspFileDependency[] getFileDependencies() {
    return jsp_na_file_dependencies;
  }

  /**
   * Built from an empty parameter array, so this mapper holds no function mappings.
   */
  private com.seldabex.servletexec.JspFunctionMapper jsp_na_func_mapper = new com.seldabex.servletexec.JspFunctionMapper( 
    new com.seldabex.servletexec.JspFunctionMapperParam[] {
    });

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {

    // The content type is set before getPageContext obtains the writer, so the ISO-8859-1 charset
    // applies to everything printed below.
    response.setContentType("text/html; charset=iso-8859-1");
    JspFactory factory = JspFactory.getDefaultFactory();
    // The page asks for no session, and autoflush is true, so a full output buffer is written out
    // rather than raising an overflow error.
    PageContext pagecontext = factory.getPageContext(this, request, response,
                      "null", false, 8, true);
    javax.servlet.ServletConfig config = pagecontext.getServletConfig();
    javax.servlet.ServletContext application = pagecontext.getServletContext();
    _returnRole_xjsp jsp = this;
    JspWriter out = pagecontext.getOut();
    try {
    out.print("\r\n\r\n\r\n\r\n");

	boolean writeError = false;
	// When the writeError attribute is absent, writeError stays false and the error banner further
	// down is not printed.
	Boolean writeErrorAttr = (Boolean)request.getAttribute("writeError");
	if ( writeErrorAttr != null )
		writeError = writeErrorAttr.booleanValue();

	String userAgent;
	int isIE = 0;
	// The check uses indexOf greater than zero, so a user agent that begins with MSIE leaves isIE
	// at 0.
	userAgent = request.getHeader("user-agent");
	if ( userAgent != null )
		if ( userAgent.indexOf("MSIE") > 0 )
			isIE = 1;

	String message                  = (String) request.getAttribute("message");

    out.print("\r\n\r\n");

	String REDIRECT = "";
	String action = (String) request.getAttribute("action"),
	    name = (String) request.getAttribute("Name"),
	    helpPage, helpLink = null;
	String Type = (String) request.getAttribute("Type");
	int isNew=0;
	// The form target is built from Type; for example, Type "Role" gives
	// /admin/SetRole?action=ChngRole.
	String returnPage = "/admin/SetRole?action=Chng" + Type;

 // Rows run parallel to the Types rows. Column 0 labels the entry being edited, column 1 labels
 // the member field, and column 2 is not printed by this page.
 String[][] tableNames = {
		          			{  "Role Name:",
		  				       "Users:",
		  				       "Associated Groups:" },

		          			{  "User Name:",
		  				       "Roles:",
		  				       "Associated Groups:" },

			          		{  "Group Name:",
		  				       "User Members:",
		  				       "Roles:" } };

 // The first entry of each row is matched against Type. The first two entries are also printed as
 // the NAME attributes of the entry field and the member field.
 String[][] Types = {
		 				{  "Role","User","Group" },

		 				{  "User","Role","Group" },

		 				{  "Group","User","Role" }  };

    int i;
	// For example, Type "user" stops the loop at i = 1. If no row matches, i ends at Types.length.
	for (i = 0; i < Types.length; i++)
		if (Type.equalsIgnoreCase(Types[i][0]))
			break;

 String pageTitle;
	// An action such as "NewRole" sets isNew, which blanks the name, member and password fields
	// below. Otherwise the title reads, for example, "Modify Role: admin" for Type "Role" and name
	// "admin".
	if (action.startsWith("New"))
	{
		isNew=1;
		pageTitle = "Create a New " + name;
	}
	else
	  pageTitle = "Modify " + Type + ": " + name;

	helpPage="";
	 // Only indexes 0 and 1 set a help page and anchor. Any other index leaves helpPage empty and
	 // helpLink null.
	 switch(i)
	 {
		 case 0:
			helpPage="roleMgt_help.html";
			helpLink="config_add_role";
			break;
			
		case 1:
			helpPage="userMgt_help.html";
			helpLink="config_add_user";
			break;
	 }

    out.print("\r\n\r\n<html>\r\n\r\n<head>\r\n\t<title>\"");
    out.print( pageTitle );
    out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
    out.print( request.getContextPath() );
    out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
    out.print( request.getContextPath() );
    out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
    out.print( request.getContextPath() + returnPage );
    out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
    out.print( request.getContextPath() );
    out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
    out.print( request.getContextPath() );
    out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
    out.print( request.getContextPath() );
    out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
    // With no helpLink, the help URL is built without the &link parameter.
    if ( helpLink == null )
{

    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
    out.print( request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage );
    out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");

}
else
{

    out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
    out.print( request.getContextPath() + "/admin/help/default.jsp?page=" + helpPage + "&link=" + helpLink );
    out.print("','');\">Help</a>\r\n\t\t\t\t\t\r\n\t\t\t\t\t");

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
    // The message attribute is printed unchanged between the page header and the form.
    if ( message != null )
{

    out.print("\r\n\t");
    out.print( message );
    out.print("\r\n");

}

    out.print("\r\n\r\n");
    // This banner only appears when the forwarding code set writeError to TRUE.
    if ( writeError )
{

    out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");

}

    out.print("\r\n");

    out.print("\r\n\r\n\t");
    out.print("<table border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\">");
    out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">");
    out.print( tableNames[i][0]);
    out.print("</td>\r\n\t\t<td class=\"tdNormal\"><INPUT TYPE=text NAME=\"");
    out.print(Types[i][0]);
    out.print("\" \r\n\t\t\t");
    // When editing, the current name is prefilled into the entry field. A new entry gets an empty
    // value.
    if ( isNew == 0 )
{

    out.print("\r\n\t\t\t\r\n\t\t\t\tVALUE=\"");
    out.print( name);
    out.print("\" SIZE=30>\t\t\r\n\t\t\t\r\n\t\t\t");

}
else 
{

    out.print("\r\n\t\t\t\r\n\t\t\t \tVALUE=\"\" SIZE=30>\r\n\t\t\t\r\n\t\t\t");

}

    out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\r\n");
    out.print("\r\n");

// The member row and the password row are only rendered when a Name attribute was supplied.
if ( name != null )
{

    out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">");
    out.print( tableNames[i][1] );
    out.print("</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<INPUT TYPE=text NAME=\"");
    out.print(Types[i][1]);
    out.print("\" \r\n\t\t\t");

        Hashtable members = null;
	String s = "";
	// For an existing entry, the role's users or the user's roles are read from the ServletExec
	// Roles or Users table, keyed by name.
	if ( isNew == 0 )
        {
		// we are editing the members of an existing role or user
		switch( i )
		{
			case 0:
				members = ((SecurityRole) ServletExec.Roles.get( name )).getUsers();		
			    break;
			case 1:
				members = ((SecurityUser) ServletExec.Users.get( name )).getRoles();		
			    break;
		}
		
		if ( !members.isEmpty() )
		{
			// On the first pass, the inner loop drains the enumeration, so the outer loop ends
			// after one pass. For example, members a, b and c give "a,b,c", in the Hashtable's
			// enumeration order rather than insertion order.
			Enumeration memberList = members.elements();
			boolean firstTime=true;
			while( memberList.hasMoreElements() )  
			{
				if ( firstTime )
				{
					firstTime=false;
					s = (String) memberList.nextElement();
					while( memberList.hasMoreElements() ) 
						s +=  "," + (String) memberList.nextElement();
				}
			}
		

    // The joined member list is prefilled into the wider, 50-column field so it can be edited as
    // one comma-separated string.
    out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\tVALUE=\"");
    out.print( s );
    out.print("\" SIZE=50>\t\r\n\t\t\t\t\t\r\n\t\t\t\t");
 }		
		else
        { // this doesn't have any members yet

    out.print("\r\n\t\t\t\r\n\t\t\t\t\tVALUE=\"\" SIZE=50>\r\n\t\t\t\t\r\n\t\t\t\t");

        }

	}
	else
	{
		//this is for a new entry

    out.print("\r\n\t\t\t\r\n\t\t\t\tVALUE=\"\" SIZE=50>\r\n\t\t\t\r\n\t\t\t");

	}

    out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t");
    // The password row is only rendered at index 1, the user row of the Types table.
    if (i==1)
	{ // this row is only shown for a user

    out.print("\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"right\" nowrap class=\"tdHeader\">Password:</td>\r\n\t\t<td class=\"tdNormal\">\r\n\t\t\t<INPUT TYPE=password NAME=\"Password:\" \r\n\t\t\t");

		// The user is looked up again by name. A null result is treated as a new user and leaves
		// the password field empty.
		SecurityUser user = (SecurityUser) ServletExec.Users.get( name );
		if ( user != null )
		{

    out.print("\r\n\t\t\t\r\n\t\t\t\tVALUE=\"");
    out.print( user.getPassword());
    out.print("\"SIZE=30>\r\n\r\n\t\t\t");

 }
	else
	{ // here we create a new user

    out.print("\r\n\t\t\t\r\n\t\t\t\tVALUE=\"\" SIZE=30>\r\n\t\t\t\t\r\n\t\t\t");

	}

    out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\t\t\r\n\t");

	} // end if

    out.print("\r\n\t\t\t\t\t\t\t\t\r\n");

}

    // The submit button posts the form to returnPage, and the reset button restores the prefilled
    // values.
    out.print("\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\"></td>\r\n\t\t<td class=\"tdNormal\">\t\t\r\n\t\t\t<INPUT class=\"button\" TYPE=submit value=\"Submit\">\r\n\t\t\t&nbsp;<INPUT class=\"button\" TYPE=reset value=\"Reset\">\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"2\"></td></tr>\r\n\t\r\n\t");
    out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

    out.print("\r\n\t\t\r\n");

    out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
    out.print( request.getContextPath() );
    out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
    out.print( request.getContextPath() );
    out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.vendor.example/\"><font color=\"#666666\">Example Software, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>");
    out.print("\r\n\r\n</form></div></body></html>");
    out.print("\r\n");

    } catch (Throwable e) {
      // Every Throwable from rendering goes to handlePageException. No error page was given to
      // getPageContext.
      pagecontext.handlePageException(e);
    } finally {
      // The finally block flushes and then releases the page context, so it goes back to the
      // factory even after an exception.
      out.flush();
      factory.releasePageContext(pagecontext);
    }
  }
}
