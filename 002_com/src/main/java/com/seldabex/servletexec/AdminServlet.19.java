/*
 * Serves admin pages that create, edit and remove security users and roles. It keeps the two-way
 * links between users and roles in the shared ServletExec.Users and ServletExec.Roles tables,
 * writes both tables to a users.properties file, and renders the role mapping screen. SetRole
 * dispatches on the "action" parameter: "New" and "Edit" render the form through ReturnRole,
 * "Chng" applies a submitted form, and "Rem" deletes the checked entries. After a change it calls
 * SaveRolesUsersGroups and then renders the user or role management screen. Names written into the
 * pages mostly pass through htmlEncode first.
 */
package com.seldabex.servletexec;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet
{
    /**
    standard footer
    **/
    public static final String StandardFooter =
	AdminMsg.getMessage("STANDARD_FOOTER");
    /**
     * Labels indexed by the row number ReturnRole computes: column 0 labels the name field and
     * column 1 labels the second list field.
     */
    private static String[][] Rtitles;
    /**
     * Row per form type, matched case-insensitively against the action suffix; column 0 names the
     * name input and column 1 names the list input. Row 0 is treated as a role and row 1 as a user
     * by the switches in ReturnRole.
     */
    private static String[][] Rorder;
    /**
    user roles mgt commands
    **/
    private static void SetRole(Request request, Response response, PrintWriter
				output, String postArgs, ServerHostInfo info)
				throws IOException
    {
	boolean writeError = false;
	boolean modified=false;
	SecurityUser User = null;
	// Only the root user may change roles; anyone else gets a 401 with a Basic challenge so the
	// browser prompts for credentials.
	if (rootuser == false)
	{
	   response.setStatus(401);
	   response.setHeader("WWW-Authenticate","Basic realm=\"ServletExec Admin\"");
	   output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
	   return;
	}
	String message = null;
	String enc =
	    Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	// The action is decoded with the encoding derived from the localized CHARSET, and its prefix
	// selects the branch below.
	String action = request.getParameter("action", enc);
	String type = null;

	if (action.startsWith("New"))
	{
	    // Skips four characters, that is "New" plus one more, so "New User" yields "User".
	    type = action.substring(4, action.length());
	    ReturnRole(action, null, request, response, output, info, false);
	}
	else if (action.startsWith("Edit"))
	{
	    String Name = request.getParameter("Name", enc);
	    // Without a Name parameter nothing is written for an Edit action.
	    if (Name != null)
		ReturnRole(action, null, request, response, output, info,
			   false);
	}
	else if (action.startsWith("Chng"))
	{
	    // "Chng" is four characters, so "ChngUser" gives "User"; ReturnRole builds exactly this
	    // action as the form target.
	    type = action.substring(4);
	    if (type.equals("User"))
	    {
		String user = request.getParameter("User");
		if (!"".equals(user))
		{
		    // An absent user is created; an existing one keeps its roles, which are reconciled
		    // against the submitted list below.
		    if (ServletExec.Users.get(user) == null)
		    {
			if (user != null)
			{
			    User = new SecurityUser(user);
			    ServletExec.Users.put(user,User);
			}
			else
			    System.out.println("no user name!!");
		    }
		    SecurityRole role = null;
		    String rn = "";
		    User = (SecurityUser)ServletExec.Users.get(user);
		    // The parameter name is the localized PASSWORD message, matching the name ReturnRole
		    // gives the password input.
		    String pwd = request.getParameter(
				 AdminMsg.getMessage("PASSWORD"));


		    // The password should be stored CLEAR TEXT, only when
		    // written to disk should it be encrypted.
		    User.setPassword(pwd);
		    String roles = request.getParameter("Role");
		    // first modify roles as necessary
		    StringTokenizer st = new StringTokenizer(roles,", ");
		    while (st.hasMoreTokens())
		    {
			rn = st.nextToken().trim();
			// add user to role
			User.addRole(rn);
			// now add role to user
			role =(SecurityRole)ServletExec.Roles.get(rn);
			if (role == null)
			{
			    role = new SecurityRole(rn);
			    ServletExec.Roles.put(rn,role);
			}
			role.addUser(user);
		    }
		    // now delete roles no longer wanted
		    rn = "";
		    st = null;
		    // Second pass: any role the user holds that is not in the submitted list is removed
		    // from both sides, and a role left with no users is dropped from Roles.
		    Hashtable rlist = User.getRoles();
		    Enumeration rle = rlist.keys();
		    boolean found = false;
		    while (rle.hasMoreElements())
		    {
			rn=(String)rle.nextElement();
			found=false;
			// loop through new role list to see if it is there
			st = new StringTokenizer(roles,", ");
			while (st.hasMoreTokens())
			{
			    if (st.nextToken().equals(rn))
			    {
				found=true;
				break;
			    }
			}
			if (!found)
			{
			    User.delRole(rn);
			    role = (SecurityRole)ServletExec.Roles.get(rn);
			    role.delUser(user);
			    if (role.getUsers().isEmpty())
				ServletExec.Roles.remove(rn);
			}
		    }
		}
		else
		{
		    message =
			"<P CLASS=\"errorText\">"+
			AdminMsg.getMessage("! ERROR: No user name entered; nothing created.") +
			"</P>";
		}
	    }
	    else if (type.equals("Role"))
	    {
		String role = request.getParameter("Role");
		if (!"".equals(role))
		{
		    if (ServletExec.Roles.get(role) == null)
			if (role != null)
			{
			    SecurityRole Role = new SecurityRole(role);
			    ServletExec.Roles.put(role,Role);
			}
		    String un = "";
		    SecurityUser user = null;
		    // The same two-way reconciliation as for users, with roles and users swapped; unknown
		    // user names are created without a password.
		    SecurityRole Role = (SecurityRole)ServletExec.Roles.get(role);
		    String users = request.getParameter("User");
		    // first modify users as necessary
		    StringTokenizer st = new StringTokenizer(users,", ");
		    while (st.hasMoreTokens())
		    {
			un = st.nextToken().trim();
			// add user to role
			Role.addUser(un);
			// now add role to user
			user =(SecurityUser)ServletExec.Users.get(un);
			if (user == null)
			{
			    user = new SecurityUser(un);
			    ServletExec.Users.put(un,user);
			}
			user.addRole(role);
		    }
		    // now delete users no longer wanted
		    un = "";
		    st = null;
		    Hashtable rlist = Role.getUsers();
		    Enumeration rle = rlist.keys();
		    boolean found = false;
		    while (rle.hasMoreElements())
		    {
			un = (String)rle.nextElement();
			// loop through new user list to see if it is there
			st = new StringTokenizer(users,", ");
			found = false;
			while (st.hasMoreTokens())
			    if (st.nextToken().equals(un) == true)
			    {
				found = true;
				break;
			    }

			if (!found)
			{ // has been removed from role
			    Role.delUser(un);
			    user = (SecurityUser)ServletExec.Users.get(un);
			    user.delRole(role);
			    // A user left in no role is removed from Users entirely, which also drops that
			    // user's password.
			    if (user.getRoles().isEmpty())
				// this user is not in any role anymore
				ServletExec.Users.remove(un);
			}
		    }
		}
		else
		{
		    message =
		       "<P CLASS=\"errorText\">"+
		       AdminMsg.getMessage("! ERROR: No role name entered; nothing created.")+
		       "</P>";
		}
	    }
	    // Set even when an error message was built, so the tables are saved and the management
	    // screen is shown in every Chng case.
	    modified=true;
	}
	else if (action.startsWith("Rem"))
	{
	    // For removals the kind comes from the "Type" parameter rather than the action suffix.
	    type = request.getParameter("Type");
	    if (type.equals("Role"))
	    {
		String[] roleNames = null;
	    	// "kill" carries the names checked on the management screen.
	    	if ((roleNames = request.getParameterValues("kill")) != null)
		{
		    // only roles not used by any application are removed
	       	    for (int i = 0; i < roleNames.length; i++)
			if (((SecurityRole)ServletExec.Roles.get(roleNames[i]))
				.getApps().isEmpty() == true)
		    {
			SecurityRole role = null;
			if ((role = (SecurityRole)ServletExec.Roles
				    .get(roleNames[i])) != null)
			{
			    // The role is taken off each member user; users left with no roles are kept here,
			    // unlike in the Chng branch.
			    Hashtable users = role.getUsers();
			    if (users != null)
			    {
				Enumeration enumeration = users.keys();
				// remove role from each user
				while (enumeration.hasMoreElements())
				{
				    String userName = (String)enumeration.nextElement();
				    SecurityUser user = (SecurityUser)ServletExec.Users
							    .get(userName);
				    user.delRole(roleNames[i]);
				}
			    }
			}
		        ServletExec.Roles.remove(roleNames[i]);
		    }
		    else
		    {
			Object [] args = { roleNames[i],
					   ((SecurityRole)ServletExec.Roles
					   .get(roleNames[i])).getAppString() };
			System.out.println(MessageFormat
					   .format(ErrorMsg.getMessage(
					   "ERR_ROLE_IN_USE"),args));
		    }
		    // This message is set even if some roles were kept because they were in use.
		    message =
			"<P CLASS=\"infoText\">" +
			AdminMsg.getMessage("Roles removed") +
			"</P>";
		}
	    }
	    if (type.equals("User"))
	    {
		String[] userNames = null;
		if ((userNames = request.getParameterValues("kill")) != null)
		{
		    for (int i = 0; i < userNames.length; i++)
		    {
			SecurityUser user = null;
			// Removes the user from every role it belongs to; roles left without users remain.
			if ((user = (SecurityUser)ServletExec.Users.get(userNames[i])) != null)
			{ // remove this user from each role it's in
			    Hashtable roles = user.getRoles();
			    if (roles != null)
			    {
				Enumeration enumeration = roles.keys();
				while (enumeration.hasMoreElements())
				{
                                    String roleName = (String)enumeration.nextElement();
				    SecurityRole role = (SecurityRole)ServletExec.Roles
								    .get(roleName);
				    role.delUser(userNames[i]);
				}
			    }
			}
			ServletExec.Users.remove(userNames[i]);
		    }
		    message =
			"<P CLASS=\"infoText\">" +
			AdminMsg.getMessage("Users removed") +
			"</P>";
		}
	    }
	    modified=true;
	}
	else
	{
	    Object [] args = { "SetRole", action };
	    System.out.println(MessageFormat
			       .format(ErrorMsg.getMessage(
			       "ERR_BAD_ADMIN_ACTION"),args));
	}
	if (modified)
	{
	    SaveRolesUsersGroups();
	    // For Rem this is the Type parameter, so the screen matches the kind of entry that was
	    // removed.
	    if (type.equals("User")) ReturnUserMgt (message,request,response,
				    output,info,null);
	    else ReturnRoleMgt(message,request,response,output,info,null);
	}
    }

    /**
    form for creating or editing a role or user
    **/
    private static void ReturnRole(String action, String message, Request
	request, Response response, PrintWriter output, ServerHostInfo info,
	boolean writeError) throws IOException
    {
	// True for "New" actions; the name field is then left blank and the list field is not
	// pre-filled.
	boolean create = false;
	String enc =
	    Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	// With no Name parameter the action suffix stands in, e.g. "New User" makes Name "User", which
	// then shows in the page title.
	String Name = request.getParameter("Name", enc);
	if (Name == null)
	    Name = action.substring(4, action.length());

	String Type = action.substring(4);
	int type;
	// type ends as the Rorder row whose first entry matches the suffix, and it indexes Rtitles and
	// both switches below.
	for (type=0;type<Rorder.length;type++)
	{
	    if (Type.equalsIgnoreCase(Rorder[type][0]))
		break;
	}
	if (action.startsWith("New"))
	{
	    create = true;
	    // The form posts back to SetRole with action "Chng" plus the type, so submitting reaches
	    // the Chng branch.
	    output.println(StandardHeader(request.getRequestURI() +
		"?SetRole&action=Chng"+htmlEncode(Type),
		AdminMsg.getMessage("CREATENEW")+htmlEncode(Name),
		info.serverHost,
		request.getHeader("USER-AGENT")));
	}
	else
	    output.println(StandardHeader(request.getRequestURI() +
		"?SetRole&action=Chng"+htmlEncode(Type),
		AdminMsg.getMessage("MODIFY")+htmlEncode(Type) + ": " + htmlEncode(Name),
		info.serverHost,
		request.getHeader("USER-AGENT")));
	if (message != null)
	    output.println(message);
	if (writeError)
	    output.println(AdminMsg.getMessage("WRITE_ERROR"));
	output.println(
	    "<TABLE width=\"96%\" " +
	    "BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
	// print header for setting name
	output.print (
		"<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
		Rtitles[type][0] +
		"</TD>");
	output.print(
		"<TD COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee>" +
		"<INPUT TYPE=text NAME=\"" +
		Rorder[type][0] +
		"\" VALUE=\"");
	if (! create)
	    // default name
	    output.print(htmlEncode(Name)+
		"\" SIZE=30></TD></TR>");
	else
	    // blank for new name
	    output.print(
		"\" SIZE=30></TD></TR>");
	if (Name != null)
	{
	    // now set up user/role/group section
	    output.print(
		"<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
		Rtitles[type][1] +
		"</TD>");
	    output.print(
		"<TD CLASS=\"normalText\" BGCOLOR=#ffffee>" +
		"<INPUT TYPE=text NAME=\"" +
		Rorder[type][1] + "\" VALUE=\"");
	    Hashtable list = null;
	    // Editing pre-fills the list field: a role shows its users and a user shows its roles,
	    // comma-joined, e.g. "alice,bob".
	    if (! create)
	    {
		switch (type)
		{
		case 0:
		    list =((SecurityRole)ServletExec.Roles.get(Name)).getUsers();
		    break;
		case 1:
		    list =((SecurityUser)ServletExec.Users.get(Name)).getRoles();
		    break;
		case 2:
		    break;
		}
		if (!list.isEmpty())
		{
		    Enumeration le = list.elements();
		    boolean none = true;
		    while (le.hasMoreElements())
			if (none)
			{
			    output.print(htmlEncode(String.valueOf(le.nextElement())));
			    none = false;
			}
			else
			    output.print("," + htmlEncode(String.valueOf(le.nextElement())));
		}
	    }
	    output.println("\" SIZE=50\"></TD></TR>");
	    // password field for users
	    if (type == 1)
	    {
		output.print(
		    "<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
		    AdminMsg.getMessage("PASSWORD") +
		    "</TD>");
		output.print(
		    "<TD COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee>" +
		    "<INPUT TYPE=password NAME=\"" +
		    AdminMsg.getMessage("PASSWORD") +
		    "\" VALUE=\"");
		// populate password, if it exists
		SecurityUser User = null;
		// The stored password, as returned by getPassword, is written into the field value.
		if ((User = (SecurityUser)ServletExec.Users.get(Name)) != null)
		    output.print(htmlEncode(User.getPassword()));
		output.println("\" SIZE=30\"></TD></TR>");
	    }
	}
	output.print("</TABLE>");

	output.print("<P><INPUT TYPE=submit value=\""+AdminMsg.getMessage("SUBMIT_BUTTON")+
		     "\">&nbsp;<INPUT TYPE=reset value=\""+AdminMsg.getMessage("RESET_BUTTON")+"\"></P>");
	output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
	output.println("<tr><td bgcolor=#eeeeee>");
	// this writes out help text
	switch (type)
	{
	case 0:
	    output.print(AdminMsg.getMessage("HELP_ROLE_DEFN"));
	    break;
	case 1:
	    output.print(AdminMsg.getMessage("HELP_USER_DEFN"));
	    break;
	case 2:
	    output.print(AdminMsg.getMessage("HELP_GROUP_DEFN"));
	    break;
	}
	output.println("</td></tr></table>");
	output.print(StandardFooter);
    }
    /**
    encodes text for output inside HTML content or attribute values
    **/
    private static String htmlEncode(String s)
    {
	// null is returned unchanged. Five characters are replaced, so a<b&"c" becomes
	// a&lt;b&amp;&quot;c&quot;, which covers both element text and quoted attribute values.
	if (s == null)
	    return null;
	StringBuffer sb = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++)
	{
	    char c = s.charAt(i);
	    switch (c)
	    {
	    case '&': sb.append("&amp;"); break;
	    case '<': sb.append("&lt;"); break;
	    case '>': sb.append("&gt;"); break;
	    case '"': sb.append("&quot;"); break;
	    case '\'': sb.append("&#39;"); break;
	    default: sb.append(c);
	    }
	}
	return sb.toString();
    }
    /**
    save roles and users to file
    **/
    public static boolean SaveRolesUsersGroups()
    {
	// Returns true on failure and false on success.
	FileOutputStream outStream = null;
	try
	{
	    // save users and roles to file
	    String filepath = ServletExec.prefFolder + ServletExec.FS + "users" +
			      ".properties";
	    File f = new File(filepath);
	    // An existing read-only file is not touched: ERR_WRITE_FAILED is logged and failure is
	    // reported. A missing file is created by the stream below.
	    if (f.exists() == true && f.canWrite() == false)
	    {
		Object [] args = { filepath };
		System.out.println(MessageFormat
			       .format(ErrorMsg.getMessage(
			       "ERR_WRITE_FAILED"),args));
		return true;
	    }
	    // Opening the stream replaces the whole file, so every role and user is rewritten on each
	    // save.
	    outStream = new FileOutputStream(f);
	    PrintStream out = new PrintStream(outStream);
	    Hashtable list = null;
	    // The header's last line has no newline; each record starts with "\n", which ends it.
	    out.print(
		"# \n" +
		"# Roles, Users, and Groups "+
		"\n#    (groups are not currently implemented"); // Groups are not here yet
	    //
	    // Enumerate through all roles
	    //
	    String name = null;
	    Enumeration RUGlist = null;
	    //
	    RUGlist = ServletExec.Roles.keys();
	    while (RUGlist.hasMoreElements())
	    {
		name = (String)RUGlist.nextElement();
		if (name != null)
		{
		    // Each role is written as a blank line, then "Role=name", then "Users=a,b", with the
		    // list empty when the role has no users.
		    out.println("\nRole="+name);
		    out.print("Users=");
		    // now find and print the users in this role
		    list = ((SecurityRole)ServletExec.Roles.get(name)).getUsers();
		    if (!list.isEmpty())
		    {
			Enumeration le = list.elements();
			boolean none = true;
			while (le.hasMoreElements())
			    if (none)
			    {
				out.print(le.nextElement());
				none = false;
			    }
			    else
				out.print("," + le.nextElement());
		    }
		}
	    }
	    RUGlist = null;
	    //
	    // Enumerate through all users
	    //
	    RUGlist = ServletExec.Users.keys();
	    while (RUGlist.hasMoreElements())
	    {
		name = (String)RUGlist.nextElement();
		if (name != null)
		{
		    out.println("\nUser="+name);
		    // output password
		    // this is the encoded password
		    out.println("Password="+((SecurityUser)ServletExec.Users.get(name)).getEncryptedPassword());
		    // -----------------------------
		    out.print("Roles=");
		    // now find and print the roles that this user belongs to
		    list = ((SecurityUser)ServletExec.Users.get(name)).getRoles();
		    if (!list.isEmpty())
		    {
			Enumeration le = list.elements();
			boolean none = true;
			while (le.hasMoreElements())
			    if (none)
			    {
				out.print(le.nextElement());
				none = false;
			    }
			    else
				out.print("," + le.nextElement());
		    }
		}
	    }
	    out.close();
	    outStream.close();
	    return false; // success
	}
	catch (Exception e)
	{
	    // Any exception during the write is logged and reported as failure.
	    ServletExec.logException(e);
	    return true;
	}
    }
    /**
    returns role mapping screen
    **/
    private static void ReturnRoleMappings(String message, Request request,
	Response response, PrintWriter output, ServerHostInfo info, String
	args) throws IOException
    {
	// The same root-user gate as SetRole.
	if (rootuser == false)
	{
	   response.setStatus(401);
	   response.setHeader("WWW-Authenticate","Basic realm=\"ServletExec Admin\"");
	   output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
	   return;
	}
	output.print(StandardHeader(request.getRequestURI()+ "?SetMappings",
		AdminMsg.getMessage("ROLE_MAPPING_MGMT"),
		info.serverHost,
		true,
		false,
		request.getHeader("USER-AGENT")));
	if (message != null)
	    output.println(message);
	// print out table header - web app name, app role, container role
	output.print(
		"<TABLE WIDTH=\"96%\" " +
		"BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
	output.print(
		"<th align=center width=30%>"+
		AdminMsg.getMessage("WEB_APP_NAME")+
		"</th>");
	output.print(
		"<th align=center width=35%>"+
		AdminMsg.getMessage("WEB_APP_ROLE")+
		"</th>");
	output.print(
		"<th align=center width=35%>"+
		AdminMsg.getMessage("CONTAINER_ROLE")+
		"</th>");

	// The keys of ServletExec.Roles are the container roles offered in every selector.
	Vector containerRoles = HashKeysToVector(ServletExec.Roles);
	// Counts rows across all applications, so the fields applName0, roleName0 and containerRole0,
	// then the ones suffixed 1, and so on, are unique within the form.
	int x = 0;
	for (int i = 0; i < info.applications.size(); i++)
	{
	    ApplicationInfo applInfo = null;
	    // applications and applName are read by the same index, so they must stay aligned.
	    applInfo = (ApplicationInfo)info.applications.elementAt(i);
	    String applName = (String)info.applName.elementAt(i);
	    Vector waRoles = HashKeysToVector(applInfo.securityRoles);
	    for (int j = 0; j < waRoles.size(); j++) {
		    String roleName = (String)waRoles.elementAt(j);
		    output.println("<tr>");
		    output.println(
			"<td align=center width=30% bgcolor=#ffffee class=" +
			"\"normalText\"><input type=\"hidden\" name=\"applName"+x+"\" value=\""+htmlEncode(applName)+"\">" +
			htmlEncode(applName) + "</td>");
		    output.println(
			"<td align=center width=35% bgcolor=#ffffee class=" +
			"\"normalText\"><input type=\"hidden\" name=\"roleName"+x+"\" value=\""+htmlEncode(roleName)+"\">" +
			htmlEncode(roleName) + "</td>");
		    output.println(
			"<td align=center width=35% bgcolor=#ffffee class=" +
			"\"normalText\">");
		    SecurityRole SErole = null;
		    String SEgroups = null;
		    if (containerRoles.size() > 0)
		    {
			output.print(
			    "<SELECT NAME=\"containerRole"+x+"\">");
			for (int k = 0; k < containerRoles.size(); k++)
			{
			    String containerRoleName = (String)containerRoles.elementAt(k);
			    // select current mapping as default
			    SErole = (SecurityRole)applInfo.securityRoles
								     .get(roleName);
			    SEgroups = SErole.getGroupString();
			    // One "<Not Mapped>" option is written before the first container role, and it is
			    // selected when the role's group string is null or empty.
			    if (k == 0)
			    {
				// no mapping?
				if (SEgroups != null && !SEgroups.equals(""))
				    output.print(
					"<OPTION>&lt;Not Mapped&gt;");
				else
				    output.print(
					"<OPTION SELECTED>&lt;Not Mapped&gt;");
			    }
			    // A container role is preselected only when it equals the role's group string
			    // exactly.
			    if (containerRoleName.equals(SEgroups))
				output.print(
				    "<OPTION SELECTED>"+containerRoleName);
			    else
				output.print(
				    "<OPTION>"+containerRoleName);
			}
		        output.print("</SELECT>");
		    }

		    else
			output.print("<span class=\"alertText\">"+AdminMsg.getMessage("NO_ROLES")+"</span>");
		    output.println("</td>");
		    output.println("</tr>");
		    x++;
		}
	}
	// No application declares any role, so a single message row replaces the table body.
	if (x == 0)
	    output.println("</tr><tr bgcolor=#ffffff><td colspan=5><span class=\"alertText\">"+AdminMsg.getMessage("NO_ROLE_MAPPINGS")+"</span></td></tr>");
	output.println("</table>");
	// Submit and reset are offered only when there is at least one row to map.
	if (x > 0)
	{
	    output.print(
		"<P><INPUT TYPE=submit value=\"" +
		AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
	    output.print(
		"&nbsp;<INPUT TYPE=\"reset\" value=\"" +
		AdminMsg.getMessage("RESET_BUTTON") + "\"></P>");
	}
	// output the help text
	output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
	output.println("<tr><td bgcolor=#eeeeee>");
	output.print(AdminMsg.getMessage("HELP_ROLE_MAPPINGS"));
	output.println("</td></tr></table>");
	output.print(StandardFooter);
    }
}
