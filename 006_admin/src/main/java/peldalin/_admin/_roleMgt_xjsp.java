/*
 * Builds the role-management admin page as HTML. It reads the optional request attributes
 * "writeError" and "message", then writes the header, help link and title bar. Next comes a POST
 * form to the SetRole servlet with a table that has one row per entry in ServletExec.Roles,
 * showing the role's users and the distinct names of its applications. Roles with no applications
 * get a "kill" checkbox, and the Remove button appears only when at least one such role exists.
 * The service method writes through the writer of a page context taken from the default
 * JspFactory, and it flushes that writer and releases the context in its finally block.
 */
package peldalin._admin;

import com.seldabex.servletexec.AdminServlet;
import com.seldabex.servletexec.JspFileDependencies;
import com.seldabex.servletexec.JspFileDependency;
import com.seldabex.servletexec.JspFunctionMapper;
import com.seldabex.servletexec.JspFunctionMapperParam;
import com.seldabex.servletexec.JspHttpJspPage;
import com.seldabex.servletexec.SecurityRole;
import com.seldabex.servletexec.ServletExec;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

public final class _roleMgt_xjsp extends JspHttpJspPage implements JspFileDependencies {

    /**
     * One slot per included fragment, filled by the instance initializer below;
     * getFileDependencies hands out this same array object.
     */
    private JspFileDependency[] fileDependencies = new JspFileDependency[5];

    /**
     * Returns the field itself rather than a copy, so a caller that writes into the array changes
     * what this page reports.
     */
    public JspFileDependency[] getFileDependencies() {
        return this.fileDependencies;
    }

    /**
     * Escapes the five characters that are special in HTML text and quoted attributes, so names
     * can be written into both safely. A null input returns null, and an empty string comes back
     * empty. For example, a<"b> becomes a&lt;&quot;b&gt;.
     */
    private static String htmlEncode(String s) {
        if (s == null) {
            return null;
        }
        // The length of s is only the starting capacity; the buffer grows when replacements
        // lengthen the text, since each '<' turns into four characters.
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

    {
        // Each entry pairs a fragment path with the long value passed as its second argument; the
        // indexes 0 to 4 fill the five slots allocated above.
        fileDependencies[0] = new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\init.jspf",1055798366000L);
        fileDependencies[1] = new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\header.jspf",1056061363000L);
        fileDependencies[2] = new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableHeader.jspf",1051645223000L);
        fileDependencies[3] = new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\tableFooter.jspf",1051645223000L);
        fileDependencies[4] = new JspFileDependency("d:\\cvsroot\\SE5.0\\ServletExec\\sources\\admin\\footer.jspf",1055798366000L);
    }

    /**
     * Built from an empty parameter array, so this mapper maps no functions.
     */
    private JspFunctionMapper funcMapper = new JspFunctionMapper(new JspFunctionMapperParam[] {
    });

    public void _jspService (HttpServletRequest request, HttpServletResponse response) throws ServletException, java.io.IOException {
        // Set before any output is written, so the charset covers the whole page; it matches the
        // ISO-8859-1 used below when names are URL-encoded.
        response.setContentType("text/html; charset=iso-8859-1");

        JspFactory factory = JspFactory.getDefaultFactory();
        // The page context is created without a session (false) and with autoflush on (true); it
        // must be released in the finally block at the end.
        PageContext pageContext = factory.getPageContext (this, request, response, "null", false, 8, true);
        pageContext.getServletConfig();
        pageContext.getServletContext();
        _roleMgt_xjsp page =this;
        JspWriter out = pageContext.getOut();

        try {
    
            out.print("\r\n\r\n");
            out.print("\r\n\r\n");

	boolean writeError = false;
	// If the attribute is absent, writeError stays false; a value that is not a Boolean throws
	// ClassCastException, which the catch block passes to handlePageException.
	Boolean writeErrorObj = (Boolean) request.getAttribute ("writeError");
	if (writeErrorObj != null)
	{
		writeError = writeErrorObj.booleanValue ();
	}


	int msieIndex = 0;
	boolean isIE = false;
	String userAgent = request.getHeader("user-agent");
	if (userAgent != null) {
		// isIE becomes true only when "MSIE" occurs after position 0; for example, "Mozilla/4.0
		// (compatible; MSIE 6.0)" gives index 25, while -1 or 0 leave it false.
		msieIndex = userAgent.indexOf("MSIE");
		if (msieIndex > 0)
			isIE = true;
	}


	// Optional; when present it is printed between the title bar and the role table.
	String existsMessage = (String) request.getAttribute("message");

out.print("\r\n\r\n");

String pageTitle = "Manage Roles";
String setRolePath = "/admin/SetRole";
	String viewHandler = null;
	String action = null;

	// The role count is read once; zero selects the single "no roles defined" row instead of the
	// per-role loop.
	int setLength = ServletExec.Roles.size();

	// set once any role has no applications; enables the Remove button
	int allowKill = 0;

	String helpFile = "roleMgt_help.html";
	String helpLink = null;


out.print("\r\n\r\n");
out.print("<html>\r\n\r\n<head>\r\n\t<title>\"");
out.print( pageTitle );
out.print("\"</title>\r\n\t<link rel=\"stylesheet\" href=\"");
out.print( request.getContextPath() );
out.print("/admin/styleIE.css\" type=\"text/css\">\r\n\t<script LANGUAGE=\"JavaScript\" SRC=\"");
out.print( request.getContextPath() );
out.print("/admin/admin.js\" TYPE=\"text/javascript\"></script>\t\r\n</head>\r\n\r\n<body bgcolor=\"#DEDFD6\" leftmargin=\"0\" topmargin=\"0\" rightmargin=\"0\">\r\n\r\n<div>\r\n\r\n<FORM ACTION=\"");
out.print( request.getContextPath() + setRolePath );
out.print("\" METHOD=\"POST\">\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" background=\"");
out.print( request.getContextPath() );
out.print("/admin/images/top_bkgd.gif\">\r\n\t<tr>\r\n\t\t<td width=\"655\" height=\"28\">\r\n\t\t\t<table width=\"655\" height=\"28\" background=\"");
out.print( request.getContextPath() );
out.print("/admin/images/top_gear.gif\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\r\n\t\t\t\t<tr>\r\n\t\t\t\t\t<td width=\"100%\" align=\"left\" valign=\"middle\" class=\"headerLink\">\r\n\t\t\t\t\t&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n\t\t\t\t\t<img src=\"");
out.print( request.getContextPath() );
out.print("/admin/images/icon_help.gif\" alt=\"Help\" width=\"16\" height=\"13\" border=\"0\" align=\"middle\">&nbsp;\r\n\t\t\t\t\t\r\n\t\t\t\t\t");
// With helpLink null this branch runs, so with context path "/se" the link target is
// "/se/admin/help/default.jsp?page=roleMgt_help.html".
if ( (helpLink == null) ) {
out.print("\r\n\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print( request.getContextPath() + "/admin/help/default.jsp?page=" + helpFile );
out.print("','');\">Help</a>\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t");
 } else {
out.print("\r\n\t\t\t\t\t\t\r\n\t\t\t\t\t\t<a class=\"headerLink\" href=\"javascript:openHelpWindow('");
out.print( request.getContextPath() + "/admin/help/default.jsp?page=" + helpFile + "&link=" + helpLink );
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
if ( (existsMessage != null) ) {
                    out.print("\r\n\t");
                    out.print( existsMessage );
                    out.print("\r\n");
                }
out.print("\r\n\r\n");
// The error banner appears only when the request carried Boolean true under "writeError".
if ( (writeError) ) {
out.print("\r\n\t<P><SPAN CLASS=\"errorText\">! ERROR - Settings Save failed.  Check ServletExec.log for error messages.</SPAN></P>\r\n");
 }
out.print("\r\n");


	out.print("\r\n\r\n\t");


		
		String  tableStyle = "border=\"0\" cellspacing=\"2\" cellpadding=\"6\" width=\"100%\"";
		String  mainTableStyle  = "border=\"0\" cellspacing=\"1\" cellpadding=\"2\" bgcolor=\"#AFB9AC\" width=\"92%\" style=\"margin-left: 12px\"; \"margin-right:12px\"";



	out.print("<table ");
	out.print( tableStyle );
	out.print(">\r\n\t<tr><td width=\"18%\">&nbsp;\r\n\t\t<table ");
	out.print( mainTableStyle );
	out.print(">");


	out.print("\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\r\n\t<tr>\r\n\t\t<td class=\"tdHeader\" align=\"center\" width=\"22.5%\">Roles</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\" width=\"22.5%\">Users</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\" width=\"22.5%\">Applications</td>\r\n\t\t<td class=\"tdHeader\" align=\"center\" width=\"10%\"  >Remove</td>\r\n\t</tr>\t\t\t\r\n\t\r\n");


	// With no roles the loop never runs, so allowKill stays 0 and the Remove button is not shown.
	if (setLength == 0)
	{


out.print("\r\n\r\n\t<tr>\r\n\t\t<td class=\"tdNormal\" colspan=\"4\"><span class=\"alertText\">* There are currently no roles defined.</span></td>\r\n\t</tr>\r\n\r\n");
}
	else {
		// Role names come from the keys of the Roles table through the AdminServlet helper, and
		// rows appear in the order that helper returns.
		Vector allKeys =  AdminServlet.HashKeysToVector(ServletExec.Roles);

		
		for (Enumeration sE = allKeys.elements(); sE.hasMoreElements();) {
			String roleName = (String) sE.nextElement();

			
	out.print("\r\n\r\n\t<tr>\r\n\t\t");

	out.print("\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\">\r\n\t\t\t<a href=\"");
	out.print(request.getContextPath());
	out.print("/admin/SetRole?action=EditRole&Name=");
	// The query value is URL-encoded in ISO-8859-1 and the link text is HTML-escaped; a role named
	// a&b gives Name=a%26b in the href and a&amp;b as visible text.
	out.print(URLEncoder.encode(roleName, "ISO-8859-1"));
	out.print("\">");
	out.print(htmlEncode(roleName));
	out.print("</a>\r\n\t\t</td>\r\n\t\t\t\t\r\n\t\t");


	
	out.print("\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\">\r\n\t\t\t");

			// The key was just taken from the same table, and the cast assumes every value there
			// is a SecurityRole.
			SecurityRole sr = (SecurityRole) ServletExec.Roles.get(roleName);
			Hashtable users = sr.getUsers();

			if (!users.isEmpty()) {
				// Each key of the users table is printed as a name linking to the EditUser action;
				// an empty table prints --none-- instead.
				for (Enumeration u = users.keys(); u.hasMoreElements();) {
					String user_name = (String) u.nextElement();

					
	out.print("\r\n\t\t\t\t\r\n\t\t\t\t<a href=\"");
	out.print(request.getContextPath());
	out.print("/admin/SetRole?action=EditUser&Name=");
	out.print(URLEncoder.encode(user_name, "ISO-8859-1"));
	out.print("\">");
	out.print(htmlEncode(user_name));
	out.print("</a>&nbsp;\r\n\t\t\t\t\r\n\t\t\t\t");


				}
			} else {
	out.print(" \r\n\t\t\t\r\n\t\t\t\t--none--\r\n\t\t\t\r\n\t\t\t");
			}
	out.print("\t\t\t\t\r\n\t\t</td>\r\n\t\t\t\t\r\n\r\n\t\t");
	

	
	out.print("\r\n\t\t");

			// The values in this table are SecurityRole entries, one per application, and several
			// of them can carry the same application name.
			Hashtable apps = sr.getApps();

	out.print("\r\n\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\">\r\n\t\t\t\t\r\n\t\t");
 // A role with no applications ends its row with a checkbox named kill whose value is the escaped
 // role name, so each checked box submits one kill parameter with the Remove action.
 if (apps.isEmpty()) {

	out.print("\r\n\t\t\t\r\n\t\t--none--\t\t\t\t\t\r\n\t\t</td>\r\n\t\t<td align=\"center\" width=\"10%\" class=\"tdNormal\"><input type=checkbox name=\"kill\" value=\"");
	out.print(htmlEncode(roleName));
	out.print("\"></td>\r\n\t\t\t\r\n\t\t");

	allowKill = 1;
 } else {

			// Removes duplicate application names and keeps the path of the first entry seen for
			// each name; two entries both named shop yield a single shop in the cell. Only the
			// keys are read afterwards.
			Hashtable dupCheck = new Hashtable();
			Enumeration appKeys = apps.keys();

			while(appKeys.hasMoreElements()) {
				
				SecurityRole secRole = (SecurityRole) apps.get(appKeys.nextElement());

				if(!(dupCheck.containsKey(secRole.getAppName()))) {
					dupCheck.put(secRole.getAppName(), secRole.getAppPath());
				}

			}

			Vector appNames = AdminServlet.HashKeysToVector(dupCheck);


			for(Enumeration appNameEnum = appNames.elements(); appNameEnum.hasMoreElements(); ) {

				String key = (String)appNameEnum.nextElement();

	out.print("\r\n\t\t\t\r\n\t\t\t\t");
	out.print(htmlEncode(key));
	out.print("&nbsp;&nbsp;\r\n\t\t\t\r\n\t\t\t");

			}
	out.print("\r\n\t\t\t\r\n\t\t\t</td>\r\n\t\t\t\r\n\t\t\t");
	// An empty fourth cell keeps the four columns aligned; roles that have applications cannot be
	// selected for removal.
	out.print("\r\n\t\t\t<td class=\"tdNormal\" align=\"center\" width=\"10%\"></td>\r\n\t\t\r\n\t\t");
}
	out.print("\r\n\t\t\r\n\t</tr>\r\n\t");

		}
		
	out.print("\r\n\t\r\n");
	}

	// Each submit button sends its label as the action parameter to the SetRole servlet through
	// the form's POST.
	out.print("\t\r\n\t\r\n\t<tr>\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\"><INPUT class=\"button\" TYPE=submit name=action value=\"New Role\"></td>\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\"><INPUT class=\"button\" TYPE=submit name=action value=\"New User\"></td>\r\n\t\t<td align=\"center\" width=\"22.5%\" class=\"tdNormal\">&nbsp;</td>\r\n\t\t<td align=\"center\" width=\"10%\"   class=\"tdNormal\">\r\n\t\t\t");
// The Remove button and the hidden Type=Role field are written only when the loop found at least
// one role without applications.
if ( (allowKill != 0) ) {
out.print("\r\n\t\t\t\r\n\t\t\t\t<INPUT class=\"button\" TYPE=submit name=action value=\"Remove\">\r\n\t\t\t\t<INPUT TYPE=hidden name=Type value=\"Role\">\r\n\t\t\t");
 } else {
out.print("\r\n\t\t\r\n\t\t\t\t&nbsp;\r\n\t\t\t");
 }
out.print("\r\n\t\t</td>\r\n\t</tr>\r\n\t\r\n\t<tr class=\"seperator\"><td colspan=\"4\"></td></tr>\r\n\t\r\n\t");




	// Closes the inner role table and then the outer layout table opened before the header row.
	out.print("\t\t</table>\r\n\t</td></tr>\r\n</table>");

out.print("\r\n\t\t\r\n");


out.print("<br>&nbsp;\r\n<br>&nbsp;\r\n<br>&nbsp;\r\n\r\n<table border=\"0\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" height=\"35\">\r\n\t<tr>\r\n\t\t<td background=\"");
out.print( request.getContextPath() );
out.print("/admin/images/footer_bkgd.jpg\" width=\"100%\"><img src=\"");
out.print( request.getContextPath() );
out.print("/admin/images/spacer.gif\" height=\"35\" width=\"100%\"></td>\r\n\t</tr>\r\n\r\n\t<tr>\r\n\t\t<td class=\"footertext\"><center>&nbsp;&nbsp;Copyright &copy; 1997-2003 <b><a style=\"text-decoration:none\" target=\"_blank\" href=\"http://www.seldabex.com/\"><font color=\"#666666\">New Atlanta Communications, LLC.</font></a></b> All rights reserved.</center></td>\r\n\t</tr>\r\n</table>\r\n\r\n</form></div></body></html>");
out.print("\r\n\t\t\r\n");

} catch( Throwable e ) {
    // Any Throwable raised while writing, including an IOException from the writer, is passed to
    // the page context; the return still lets the finally block run.
    pageContext.handlePageException( e );
    return;
}
finally {
    // Runs on both the normal path and the exception path, so buffered output is flushed and the
    // page context taken from the factory is always released.
    out.flush();
    factory.releasePageContext( pageContext );
}



    }

}
