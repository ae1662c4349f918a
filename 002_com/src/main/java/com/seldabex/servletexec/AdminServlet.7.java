/*
 * Renders and processes the admin pages that manage virtual servers kept in
 * ServletExec.serverHosts, a shared table keyed by lower-cased host name. SetServers reads the
 * submitted "action". It either opens the add/edit form through ReturnEditServer, or it removes
 * the checked hosts and then redisplays the list through ReturnServers. EditServer checks a
 * submitted form, tears down the old entry on a rename, updates or creates the ServerHostInfo, and
 * persists everything with WriteServerPrefs. It then answers with the list page after an add, or
 * with the refreshed form after an edit. Host names and field values go through escapeHtml before
 * they are written into HTML text or attributes.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

final public class AdminServlet extends HttpServlet {

  /**
   * Built once when the class loads, and printed at the end of both the list page and the edit
   * form.
   */
  public static final String StandardFooter = AdminMsg.getMessage("STANDARD_FOOTER");

  /**
   * Replaces the five HTML-special characters with entities and copies every other character
   * unchanged; for example a<b"c becomes a&lt;b&quot;c. A null input is returned as null. The
   * buffer starts at the input length and grows as entities are added.
   */
  private static String escapeHtml(String s) {
    if (s == null) return s;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the virtual-server list page, whose form posts back to ?SetServers. Without rootuser it
   * answers 401 with a Basic challenge and writes nothing else. The optional message and the
   * WRITE_ERROR notice appear above the table when given.
   */
  private static final void ReturnServers(String message, Request request, Response response, PrintWriter output, ServerHostInfo info, boolean writeError) throws IOException {
    if (!rootuser) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      response.setHeader("WWW-Authenticate","Basic realm=\"ServletExec Admin\"");
      output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }

    output.print(StandardHeader(request.getRequestURI() + "?SetServers",
                                AdminMsg.getMessage("CONFIG_VS"),
                                null,true,false,
                                request.getHeader("USER-AGENT")));

    if (message != null) output.println(message);
    if (writeError) output.println(AdminMsg.getMessage("WRITE_ERROR"));

    output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
    output.println("<th>" + AdminMsg.getMessage("VS_NAME") + "</th>");
    output.println("<th>" + AdminMsg.getMessage("REMOVE") + "</th>");

    // The keys are the lower-cased names stored by EditServer, so the links and checkboxes carry
    // lower-case names. The rows follow the table's enumeration order.
    Enumeration enumeration = ServletExec.serverHosts.keys();
    if (enumeration != null) {
      while (enumeration.hasMoreElements()) {
        String hostName = (String)enumeration.nextElement();
        // skip the "internal" vhost
        if (hostName.equalsIgnoreCase("internal")) continue;

        output.println("<tr>");
        // The link sends action=editServer, which SetServers routes to ReturnEditServer in edit
        // mode, and serverName identifies the host to load.
        output.println("<td align=center width=\"55%\" bgcolor=#ffffee class=\"normalText\"><a href=\"" + request.getRequestURI() + "?SetServers=null&action=" + "editServer" +"&serverName=" + escapeHtml(hostName) + "\">" + escapeHtml(hostName) + "</a></td>");

        // The default host gets an empty cell in place of a checkbox, so it can never be submitted
        // for removal; SetServers also skips it.
        if (!hostName.equalsIgnoreCase("default")) {
          output.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
          output.println("<input type=checkbox name=\"remove\" value=\"" + escapeHtml(hostName) + "\"></td>");
          output.println("</tr>");
        } else {
          output.println("<td align=center width=\"15%\" bgcolor=#ffffee>&nbsp;</td></tr>");
        }
      }

      // Both branches end with the single closing table tag after the button row, so exactly one
      // table is left open at that point.
      if (msie) {
        // close the first table and put the buttons in a table of their own for IE
        output.println("</table>");
        output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
      }

      output.println("<tr bgcolor=#ffffff>");
      // SetServers compares the submitted action with these same localized messages, so each
      // button label and its dispatch must come from the same message key.
      output.println("<td align=center width=\"55%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" + AdminMsg.getMessage("ADD_SERVER_BUTTON") + "\"></td>");
      output.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" + AdminMsg.getMessage("REMOVE_SERVERS_BUTTON") + "\"></td>");
      output.println("</tr>");
      output.println("</table>");
    } else {
      // Shown only when the enumeration itself is null; an empty but non-null enumeration still
      // shows the header row and the buttons.
      output.println("<tr bgcolor=#ffffff><td colspan=4><span class=\"alertText\">" + AdminMsg.getMessage("NO_VS") + "</span></td></tr>");
      output.println("</table>");
      output.println("<p><input type=submit name=\"action\" value=\"" + AdminMsg.getMessage("ADD_VS_BUTTON") + "\"></p>");
    }

    output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    output.println(AdminMsg.getMessage("HELP_VS"));
    output.println("</td></tr></table>");
    output.print(StandardFooter);
  }

  /**
   * Checks the form in a fixed order and stops at the first failure: duplicate name on add, rename
   * of default, rename onto an existing name, blank name, blank servlets folder, username/password
   * pairing, blank allow list. Each failure redisplays the form with an error and leaves
   * serverHosts untouched.
   */
  private static final void EditServer(boolean adding, Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException {
    boolean writeError = false;

    String  hostName      = request.getParameter("serverName");
    String  rootFolder    = null;
    String  servletFolder = request.getParameter("servletsFolder");
    String  userName      = request.getParameter("username");
    String  password      = request.getParameter("password");
    // Because a missing password becomes "", the later password null checks never fire; only the
    // blank-text checks matter.
    if (password == null) password = "";
    String  allowedIPs    = request.getParameter("allow");
    String  errorPage     = request.getParameter("errorPage");
    String  oldHostName   = request.getParameter("oldServerName");
    boolean contextSharing = false;
    String contextSharingStr = request.getParameter("contextSharing");
    // Only "enabled", in any letter case, turns sharing on; a missing value or any other value
    // leaves it off.
    if ((contextSharingStr != null) && (contextSharingStr.equalsIgnoreCase("enabled"))) {
        contextSharing = true;
    }

    ServerHostInfo oldHost = null;
    // Lookups use the lower-cased name because entries are stored under lower-cased keys.
    if (adding && ServletExec.serverHosts.get(hostName.toLowerCase()) != null) {
      String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("VS_ALREADY_CONFIGURED") + "</P>";
      ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
      return;
    } else if (oldHostName != null && hostName != null && !hostName.equals(oldHostName)) {

      // cannot change the name of the 'Default' virtual server
      if (oldHostName.equalsIgnoreCase("default")) {
        String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("VS_DEFAULT_NAME_CHANGE") + "</P>";
        ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
        return;
      }

      // changing virtual host name..
      if (!hostName.equalsIgnoreCase(oldHostName) && ServletExec.serverHosts.get(hostName.toLowerCase()) != null) {
        String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("VS_ALREADY_CONFIGURED") + "</P>";
        ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
        return;
      }
      // oldHost is set only when the name changed. For a case-only rename such as Foo to foo, the
      // collision check passes because equalsIgnoreCase matches. The old entry is then removed
      // below and recreated under the same key "foo".
      oldHost = (ServerHostInfo)ServletExec.serverHosts.get(oldHostName.toLowerCase());
    }
    ServerHostInfo host = null;

    // Whitespace-only names are rejected, but an accepted name is stored untrimmed.
    if (hostName == null || hostName.trim().length() == 0) {
      String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("SERVER_NAME_REQUIRED") + "</P>";
      ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
      return;
    }

    if (servletFolder == null || servletFolder.trim().length() == 0) {
      String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("SERVLETS_FOLDER_REQUIRED") + "</P>";
      ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
      return;
    } else {
      // A trailing separator is added when missing; with FS of "/", "/srv/servlets" becomes
      // "/srv/servlets/".
      if (!servletFolder.endsWith(ServletExec.FS)) servletFolder += ServletExec.FS;
    }


    // prevent from requiring users to type in a username or password, if running under IIS
    boolean credsOk = true;
    // Under this OS and server-type test the pairing check is skipped. The same test hides the
    // password field in ReturnEditServer.
    if ((ServletExec.OS.equalsIgnoreCase("Windows NT") || ServletExec.OS.equalsIgnoreCase("Windows 2000")) && ServletExec.context.getServerType() == 0 ) {
      credsOk = false;
    }

    if (credsOk) {
      // but make sure both username AND password are supplied
      if (userName != null && userName.trim().length() > 0) {
        if (password == null || password.trim().length() == 0) {
          String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("PASSWORD_REQUIRED") + "</P>";
          ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
          return;
        }
      }
      // Example: username blank and password "x" gives USERNAME_REQUIRED, while both blank passes.
      if (password != null && password.trim().length() > 0) {
        if (userName == null || userName.trim().length() == 0) {
          String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("USERNAME_REQUIRED") + "</P>";
          ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
          return;
        }
      }
    }

    if (allowedIPs == null || allowedIPs.trim().length() == 0) {
      String errorMsg = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("ALLOWED_IPS_REQUIRED") + "</P>";
      ReturnEditServer(adding, errorMsg, request, response, output, info, writeError);
      return;
    }

    // On a rename the old entry is shut down, removed and stripped of its saved preference folder
    // before the new configuration is stored. The folder path uses oldHostName as submitted, not
    // lower-cased. Failed deletions are printed, and any exception is logged without stopping the
    // update.
    if (oldHost != null) {
      // Shutdown ServerHostInfo
      oldHost.Shutdown();
      // remove from serverHosts Hashtable
      ServletExec.serverHosts.remove(oldHostName.toLowerCase());
      try {
        // remove saved preferences for this virtual server
        File prefDir = new File(ServletExec.prefFolder + oldHostName);
        // Files are deleted first because File.delete removes a directory only when it is empty.
        String[] prefFiles = prefDir.list();
        for (int i = 0; i < prefFiles.length; i++) {
          File f = new File(ServletExec.prefFolder + oldHostName + ServletExec.FS + prefFiles[i]);
          if (!f.delete()) System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), new Object[] { ServletExec.prefFolder + oldHostName + ServletExec.FS + prefFiles[i] }));
        }
        if (!prefDir.delete()) {
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), new Object[] { ServletExec.prefFolder + oldHostName }));
        }
      } catch (Exception e) { ServletExec.logException(e); }
    }

    // After a rename the old key is gone and the new name was checked to be free, except in a
    // case-only rename where both share one key. So this branch runs only for edits that keep the
    // same lower-cased name.
    if (ServletExec.serverHosts.containsKey(hostName.toLowerCase())) {
      // updating an already configured virtual server...
      host = (ServerHostInfo)ServletExec.serverHosts.get(hostName.toLowerCase());
      host.setServletsFolder(servletFolder);

      // For server type 4 the stored credentials are left as they are, since the form shows them
      // blank.
      if (ServletExec.context.getServerType() != 4) {
	host.setUsername(userName);
	host.setPassword(password);
      }

      // The allow text is passed to setAllow as typed, whereas a new host receives the trimmed
      // text decoded by DecodeAllow.
      if (allowedIPs != null && allowedIPs.trim().length() != 0)
        host.setAllow(allowedIPs);
      else
        host.setAllow(null);

      // Here the error page is trimmed and a blank value becomes null; the new-host path passes
      // errorPage as submitted.
      if (errorPage != null && errorPage.trim().length() != 0)
        host.setErrorPage(errorPage.trim());
      else
        host.setErrorPage(null);

      host.setContextSharing(contextSharing);

    } else {
      // configuring a new virtual server...

      // server type 4 does not let the admin configure userName or
      // password for a vhost, just set them to blank
      if (ServletExec.context.getServerType() == 4) {
	userName = "";
	password = "";
      }

      String allowStr = null;
      if (allowedIPs != null && allowedIPs.trim().length() != 0)
        allowStr = allowedIPs.trim();
      // The host object keeps the name as typed, while the table key below is lower-cased.
      host = new ServerHostInfo(
				null,
				servletFolder,
				hostName,
				userName,
				password,
				ServletExec.DecodeAllow(allowStr),
				errorPage,
				contextSharing);

      ServletExec.serverHosts.put(hostName.toLowerCase(), host);
    }

    // keep track of whether there was a write error to the
    // persistent preferences file.
    writeError = ServletExec.WriteServerPrefs();

    // After an edit, the form is rebuilt from the stored entry. ReturnEditServer looks up the
    // serverName parameter, so a renamed host shows under its new name.
    if (adding) {
      ReturnServers("<P CLASS=\"infoText\">" + AdminMsg.getMessage("VS_ADDED_SUCCESS") + "</P>", request, response, output, info, writeError);
    } else {
      ReturnEditServer(false, "<P CLASS=\"infoText\">" + AdminMsg.getMessage("VS_UPDATED_SUCCESS") + "</P>", request, response, output, info, writeError);
    }
    return;
  }

  /**
   * Builds the add or edit form, posting to ?AddServer or ?EditServer. Fields start blank and the
   * allow list starts as "*.*.*.*"; in edit mode they are filled from the host found under the
   * lower-cased serverName parameter. If no host is found, the defaults stay in place.
   */
  private static final void ReturnEditServer(boolean adding, String message, Request request, Response response, PrintWriter output, ServerHostInfo info, boolean writeError) throws IOException {
    String hostName       = request.getParameter("serverName");
    ServerHostInfo host   = null;
    String rootFolder     = "";
    String servletsFolder = "";
    String uname          = "";
    String passw          = "";
    String allowedIPs     = "*.*.*.*";
    String errorPage      = "";
    boolean contextSharing = false;

    if (adding) {
      output.println(StandardHeader(request.getRequestURI() + "?AddServer",
                                    AdminMsg.getMessage("ADD_VS"),
                                    null,
                                    request.getHeader("USER-AGENT")));
      // In add mode, including after a rejected add, the form starts empty rather than echoing the
      // submitted values.
      hostName = "";
    } else {
      output.println(StandardHeader(request.getRequestURI() + "?EditServer",
                                    AdminMsg.getMessage("EDIT_VS"),
                                    null,
                                    request.getHeader("USER-AGENT")));

      // After a rejected edit, the fields show the stored values, not the submitted ones.
      host = (ServerHostInfo)ServletExec.serverHosts.get(hostName.toLowerCase());
      if (host != null) {
        rootFolder     = host.getRootFolder();
        servletsFolder = host.getServletsFolder();

	// for server type 4, set username/passwd fields to blank,
	// since we don't let the admin configure them
	if (ServletExec.context.getServerType() == 4)
	  uname = "";
	else
	  uname = host.getUsername();

	if (ServletExec.context.getServerType() == 4)
	  passw = "";
	else
	  passw = host.getPassword();

        // The stored allow list is turned back into text with EncodeAllow; a null list keeps the
        // "*.*.*.*" default.
        if (host.allow != null)
          allowedIPs = ServletExec.EncodeAllow(host.allow);

        if (host.errorPage != null)
          errorPage = host.errorPage;

        contextSharing = host.isContextSharing();
      }
    }

    if (message != null) output.println(message);
    if (writeError) output.println(AdminMsg.getMessage("WRITE_ERROR"));

    // remember the original name so that a rename can be detected
    if (!adding) {
      // EditServer compares this hidden value with the submitted serverName to decide whether the
      // host is being renamed.
      output.print("<INPUT TYPE=HIDDEN NAME=\"oldServerName\" VALUE=\"" + escapeHtml(hostName) + "\">");
    }

    output.println("<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");

    // just make this a bit larger if msie
    String dirSize = msie ? "60" : "40";
    
    output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("SERVER_NAME") + "</TD>");
    output.print("<TD COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"serverName\" VALUE=\"" + escapeHtml(hostName) + "\" SIZE=30></TD></TR>");
    output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("SERVLETS_DIRECTORY") + "</TD>");
    output.print("<TD COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"servletsFolder\" VALUE=\"" + escapeHtml(servletsFolder) + "\" SIZE=" + dirSize + "></TD></TR>");

    output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("USERNAME") + "</TD>");
    output.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"username\" VALUE=\"" + escapeHtml(uname) + "\" SIZE=15></TD>");

    // The same test as in EditServer. Leaving out the password input means no password parameter
    // is sent, which EditServer turns into "". The two empty cells keep the row at four columns.
    if ((ServletExec.OS.equalsIgnoreCase("Windows NT") || ServletExec.OS.equalsIgnoreCase("Windows 2000")) && (ServletExec.context.getServerType() == 0)) {
      // create the columns so as to maintain formatting
      output.print("<TD BGCOLOR=#ffffee WIDTH=0></TD><TD BGCOLOR=#ffffee WIDTH=0></TD>");
    } else {
      output.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("PASSWORD") + "</TD>");
      output.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"password\" VALUE=\"" + escapeHtml(passw) + "\" SIZE=15></TD>");
    }

    output.print("</TR><TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("ALLOWED_IPS") + "</TD>");
    output.print("<TD COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"allow\" VALUE=\"" + escapeHtml(allowedIPs) + "\" SIZE=30></TD></TR>");
    output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("ERROR_PAGE") + "</TD>");
    output.print("<TD COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"errorPage\" VALUE=\"" + escapeHtml(errorPage) + "\" SIZE=30></TD></TR>");
    output.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("CONTEXT_SHARING") + "</TD>");
    // The checked radio reflects the stored setting, and only the "enabled" value is read back as
    // on.
    if (contextSharing) {
        output.print("<td COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"contextSharing\" value=\"enabled\" checked>Enabled ");
        output.print("<input type=radio name=\"contextSharing\" value=\"disabled\">Disabled</td></tr>");
    } else {
        output.print("<td COLSPAN=3 CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"contextSharing\" value=\"enabled\">Enabled ");
        output.print("<input type=radio name=\"contextSharing\" value=\"disabled\" checked>Disabled</td></tr>");
    }
            
    output.print("</TABLE>");
    output.print("<P><INPUT TYPE=submit value=\"" + AdminMsg.getMessage("SUBMIT_BUTTON") + "\">&nbsp;");

    output.print("<INPUT TYPE=reset value=\"" + AdminMsg.getMessage("RESET_BUTTON") + "\"></P>");

    // The help text is chosen by the same OS/server-type test and by whether the form is adding or
    // editing.
    if ((ServletExec.OS.equalsIgnoreCase("Windows NT") || ServletExec.OS.equalsIgnoreCase("Windows 2000")) && (ServletExec.context.getServerType() == 0)) {
      if (adding) {
        output.print(AdminMsg.getMessage("HELP_VS_ADD_IIS"));
      } else {
        output.print(AdminMsg.getMessage("HELP_VS_EDIT_IIS"));
      }
    } else {
      if (adding) {
        output.print(AdminMsg.getMessage("HELP_VS_ADD"));
      } else {
        output.print(AdminMsg.getMessage("HELP_VS_EDIT"));
      }
    }

    output.print(StandardFooter);
    return;
  }

  /**
   * Handles posts from the list page: it checks rootuser, decodes "action" with the charset named
   * by the CHARSET message so localized labels compare equal, and dispatches. Every path except
   * opening the form ends by redisplaying the list.
   */
  private static final void SetServers(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException {
    String[] serverHostNames;
    String action = null;
    String message = null;
    boolean writeError = false;

    if (!rootuser) {
      response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      response.setHeader("WWW-Authenticate","Basic realm=\"ServletExec Admin\"");
      output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }

    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
    action = request.getParameter("action", enc);
    // "editServer" comes from the per-host links, and the add button's label selects add mode.
    if (action.equals(AdminMsg.getMessage("ADD_SERVER_BUTTON")) || action.equals("editServer")) {
      ReturnEditServer(action.equals(AdminMsg.getMessage("ADD_SERVER_BUTTON")), null, request, response, output, info, false);
      return;
    } else if (action.equals(AdminMsg.getMessage("REMOVE_SERVERS_BUTTON"))) {
      // The checkbox values are lower-case keys. Default and unknown names are skipped, so a name
      // sent twice is removed once and then skipped on the second pass.
      serverHostNames = request.getParameterValues("remove");
      if (serverHostNames != null) {
        for (int i = 0; i < serverHostNames.length; i++) {
          String hostName = serverHostNames[i];
          if (hostName.equalsIgnoreCase("default")) continue;
          ServerHostInfo host = (ServerHostInfo)ServletExec.serverHosts.get(hostName.toLowerCase());
          if (host == null) continue;
          host.Shutdown();
          ServletExec.serverHosts.remove(hostName.toLowerCase());
          try {
            // remove saved preferences for this virtual server
            File prefDir = new File(ServletExec.prefFolder + hostName);
            String[] prefFiles = prefDir.list();
            for (int j = 0; j < prefFiles.length; j++) {
              File f = new File(ServletExec.prefFolder + hostName + ServletExec.FS + prefFiles[j]);
              if (!f.delete()) System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), new Object[] { ServletExec.prefFolder + hostName + ServletExec.FS + prefFiles[j] }));
            }
            // The folder is removed after its files for the same empty-directory reason as in
            // EditServer. Exceptions are logged and the loop moves on to the next host.
            if (!prefDir.delete()) {
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), new Object[] { ServletExec.prefFolder + hostName }));
            }
          } catch (Exception e) { ServletExec.logException(e); }
        }
        // keep track of whether there was a write error to the
        // persistent preferences file.
        writeError = ServletExec.WriteServerPrefs();
      }
    } else {
      // An unrecognised action is printed, and the list is still redisplayed below.
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), new Object[] { "SetServers", action }));
    }
    // message stays null on every path that reaches here, so only the write-error notice can
    // appear above the list.
    ReturnServers(message, request, response, output, info, writeError);
    return;
  }

}
