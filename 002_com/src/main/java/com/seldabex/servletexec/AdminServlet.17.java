/*
 * Builds the HTML pages of a web administration interface: a shared page header with inline CSS, a
 * footer string, checks on which client IP addresses may reach it, and monitor pages for sessions
 * and requests. Each monitor page draws a table with one row for the server host itself, one row
 * per web application and a total row. Application rows come from the applName and applications
 * vectors of ServerHostInfo, read by the same index. Each page posts back to the request URI with
 * a query naming its handler, and SetMonSessions applies the posted action before redrawing
 * through ReturnMonSessions.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import javax.servlet.http.HttpServlet;

/**
 * AdminServlet returns builtin HTML pages that
 * provide a web-based interface to the
 * ServletExec system.
 */
public final class AdminServlet extends HttpServlet
{
  /**
   * Get servlet information.
   *
   * @return	servlet information
   */
  public String getServletInfo()
  {
    return StatusMsg.getMessage ("ADMIN_SERVLET_INFO");
  }

  /**
   * Returns the opening of every admin page: HTML head with a CSS block, the optional logging
   * script, and a body that opens a margin DIV, a POST form to action and an H2 title. The DIV and
   * FORM are left open, so the caller must write the page body after this string. The servhost
   * value is shown only when it is non-null and more than two server hosts exist.
   */
  public static String StandardHeader(String action, String title,
                                      String servhost, boolean useblack, boolean includelog, String useragent)
  {
    // Decided once from the User-Agent header by clientIsUnix; it picks between two style sets
    // that differ in font order and size, usually by 2pt.
    boolean unix = clientIsUnix (useragent);
    StringBuffer header = new StringBuffer("<HTML><HEAD><TITLE>").append(title).append("</TITLE>\n");
    header.append( "<STYLE TYPE=\"TEXT/CSS\">\n" );
    header.append( "<!--\n" );

    // Unix clients get Helvetica first and larger font sizes
    if ( unix ) {
      header.append( "H2, H3, H4, H5 { font-family: Helvetica, Verdana, Arial, sans-serif }\n" );
      header.append( "TH          { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 12pt; font-weight: bold }\n" );
      header.append( ".headerText { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 12pt; font-weight: bold }\n" );
      header.append( "P, UL, LI, BLOCKQUOTE { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 12pt }\n" );
      header.append( ".normalText { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 12pt }\n" );
      header.append( ".smallText  { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 10pt }\n" );
      header.append( ".alertText  { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 12pt; font-weight: bold; color: red }\n" );
      header.append( ".errorText  { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 16pt; font-weight: bold; color: red }\n" );
      header.append( ".infoText   { font-family: Helvetica, Verdana, Arial, sans-serif; font-size: 16pt; font-weight: bold; color: green }\n" );
    }
    else {
      header.append( "H2, H3, H4, H5 { font-family: Verdana, Helvetica, Arial, sans-serif }\n" );
      header.append( "TH          { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 10pt; font-weight: bold }\n" );
      header.append( ".headerText { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 10pt; font-weight: bold }\n" );
      header.append( "P, UL, LI, BLOCKQUOTE { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 10pt }\n" );
      header.append( ".normalText { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 10pt }\n" );
      header.append( ".smallText  { font-family: Verdana, Helvetica, Arial, sans-serif; font-size:  8pt }\n" );
      header.append( ".alertText  { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 10pt; font-weight: bold; color: red }\n" );
      header.append( ".errorText  { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 14pt; font-weight: bold; color: red }\n" );
      header.append( ".infoText   { font-family: Verdana, Helvetica, Arial, sans-serif; font-size: 14pt; font-weight: bold; color: green }\n" );
    }
    // With useblack, links stay black and turn bold on hover, and the BODY tag below also gets a
    // grey ALINK.
    if (useblack) { 
      header.append( "a:link      { color: black; text-decoration: underline }\n" );
      header.append( "a:visited   { color: black; text-decoration: underline }\n" );
      header.append( "a:hover     { color: black; font-weight: bold; text-decoration: underline }\n" );
    }
    header.append( "-->\n" );
    header.append( "</STYLE>\n" );
    // The script goes inside HEAD, so it must be appended before HEAD is closed below.
    if ( includelog ) {
      AppendLoggingScript(header);
    }
    header.append("</HEAD><BODY BGCOLOR=#FFFFFF");
    if (useblack) { header.append(" ALINK=#999999"); }
    header.append("><DIV STYLE=\"margin: 2%\">\n" );
    // The action URL is inserted as given, with no escaping, so callers pass their own request URI
    // plus a handler query such as "?SetMonSessions".
    header.append("<FORM ACTION=\"").append(action).append("\" METHOD=\"POST\">\n");
    header.append("<H2>").append(title);
    // Server host line is shown only when there are more than two server hosts
    if ( servhost != null && ServletExec.serverHosts.size() > 2 ) {
      Object[] args = { servhost };
      // FOR_VS is a MessageFormat pattern whose {0} receives the server host name, set on a second
      // line under the title.
      header.append("<BR>&nbsp;&nbsp;").append(MessageFormat.format(AdminMsg.getMessage ("FOR_VS"), args));
    }
    header.append("</H2>\n");
    return header.toString();
  }

  /**
   * Read once when the class loads, so a later change to the message catalog does not reach this
   * string.
   */
  public static final String StandardFooter = AdminMsg.getMessage ("STANDARD_FOOTER");

  private static final byte [] LOCAL_IP = { 0x7f, 0, 0, 0x01 };

  //0,0=roleName,0,1=User,0,2=Group
  //1,0=User,1,1=role,1,2=group
  //2,0=group,2,1=user,2,2=role
  private static String[][] Rtitles = {
                                { AdminMsg.getMessage ("ROLENAME"), AdminMsg.getMessage ("ASSOCUSERS"), AdminMsg.getMessage ("ASSOCGROUPS") },
                                { AdminMsg.getMessage ("USERNAME"), AdminMsg.getMessage ("ASSOCROLES"), AdminMsg.getMessage ("MEMBERGROUPS") },
                                { AdminMsg.getMessage ("GROUPNAME"), AdminMsg.getMessage ("MEMBERUSERS"),  AdminMsg.getMessage ("ASSOCROLES")} };
  /**
   * Each row lists entity types in the same column order as the matching Rtitles row, so for row 1
   * "User", "Role", "Group" pair with USERNAME, ASSOCROLES and MEMBERGROUPS.
   */
  private static String[][] Rorder =  {
                                { "Role", "User", "Group" },
                                { "User", "Role", "Group" },
                                { "Group", "User", "Role" } };

  private static final String RUGhdr = "# \n# Roles, Users, and Groups \n#    (groups are not currently implemented";
  private static final String RMappingshdr = "# \n# Role mappings \n";
  
  /**
   * Check for acceptable IP addresses for adminservlet access
   * @return  <code>boolean</code> true if IP is accepted, false otherwise
   */
  public static boolean allowIP (Socket s, int[] allowIPs)
  {
    // Uses the remote peer's raw address bytes from the socket and hands them to the byte-array
    // check.
    return allowIP(s.getInetAddress().getAddress(), allowIPs);
  }
  /**
   * Check for acceptable IP addresses for adminservlet access
   * @return  <code>boolean</code> true if IP is accepted, false otherwise
   */
  public static boolean allowIP (String addr, int[] allowIPs)
  {
      byte[] ip = new byte[4];
      StringTokenizer toks = new StringTokenizer( addr, "." );
      // If not right format
      try {
      for (int i = 0; i < 4; i++)
        ip[i] = (byte)Integer.parseInt(toks.nextToken());
      }
      catch (Exception e) {
        return false;
      }
      return allowIP(ip, allowIPs);
  }
  /**
   * Check for acceptable IP addresses for adminservlet access
   * @return  <code>boolean</code> true if IP is accepted, false otherwise
   */
  public static boolean allowIP (byte ip[], int[] allowIPs)
  {
    // Check if local, 127.0.0.1
    if (ip[0] == LOCAL_IP[0] &&
        ip[1] == LOCAL_IP[1] &&
        ip[2] == LOCAL_IP[2] &&
        ip[3] == LOCAL_IP[3]) {
      return true;
    }
    if ("127.0.0.1".equals(new StringBuffer(String.valueOf(ip[0])).append(".").append(ip[1]).append(".").append(ip[2]).append(".").append(ip[3]).toString())) {
      return true;
    }
 
    // Check against the allowed IP addresses, four entries per address; -1 matches any byte.
    if ( allowIPs != null ) {
      // allowIPs holds addresses as consecutive groups of four ints, so its length must be a
      // multiple of four. Each entry is cast to a byte before comparing, so 192 matches the signed
      // byte -64. For example, {192, 168, -1, -1} admits any 192.168.x.x address.
      for (int i = 0; i < allowIPs.length; i+=4) {
        if ( (allowIPs[i] == -1 || ip[0] == (byte)allowIPs[i]) &&
             (allowIPs[i+1] == -1 || ip[1] == (byte)allowIPs[i+1]) &&
             (allowIPs[i+2] == -1 || ip[2] == (byte)allowIPs[i+2]) &&
             (allowIPs[i+3] == -1 || ip[3] == (byte)allowIPs[i+3]) ) {
          return true;
        }
      }
    }

    // Check if the address is the local host's own address.
    try  {
      // Last chance: the client counts as local if it matches the host's own address. A failed
      // lookup is ignored and falls through to false.
      byte [] local = InetAddress.getLocalHost().getAddress();

      if (ip[0] == local[0] &&
          ip[1] == local[1] &&
          ip[2] == local[2] &&
          ip[3] == local[3]) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }
  
  private static void ReturnMonSessions (Request request, Response response,
		  PrintWriter out, ServerHostInfo servhostInfo, int refreshInterval)
      throws IOException
  {
    int i;
    int totalCurrent = 0;
    int totalMax = 0;

    // Tells the browser to reload after refreshInterval seconds. For interval 10 and URI /admin
    // the header is 10; URL="/admin?monsessions.html=10", so the interval travels in the query and
    // survives the reload.
    response.setHeader ("Refresh", new StringBuffer(String.valueOf(refreshInterval)).append("; URL=\"").append(request.getRequestURI()).append("?monsessions.html=").append(refreshInterval).append("\"").toString());
    // The form posts to the same URI with "?SetMonSessions", which routes the submitted buttons
    // and checkboxes to SetMonSessions.
    out.print(StandardHeader (new StringBuffer(String.valueOf(request.getRequestURI())).append("?SetMonSessions").toString(),AdminMsg.getMessage ("MONITOR_SESSIONS"), servhostInfo.serverHost, true, false, request.getHeader("USER-AGENT")));

    out.print ("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("WEB_APP_NAME")).append("</th>").toString());
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("CURRENT_ACTIVE")).append("</th>").toString());
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("MAX_ACTIVE")).append("</th>").toString());
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("RESET_MAX_ACTIVE")).append("</th>").toString());

    // First row is the server host's own session context; its checkbox value "none" is how
    // SetMonSessions tells it apart from application names.
    out.println("<tr>");
    out.println("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\">-</td>");
    out.println(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(servhostInfo.sessionContext.getCurrentActiveSessions()).append("</td>").toString());
    // getCurrentActiveSessions and getMaxActiveSessions are each called twice, once to print and
    // once to total, so a count that changes in between can make a row disagree with the total.
    totalCurrent = totalCurrent + servhostInfo.sessionContext.getCurrentActiveSessions();
    out.print(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(servhostInfo.sessionContext.getMaxActiveSessions()).append("</td>").toString());
    totalMax = totalMax + servhostInfo.sessionContext.getMaxActiveSessions();
    out.print ("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">");
    out.println ("<input type=checkbox name=\"reset\" value=\"none\"></td>");
    out.println ("</tr>");

    // applName and applications are parallel: entry i of applName names the ApplicationInfo at
    // entry i of applications, so both vectors must be kept the same length and order.
    for (i = 0; i < servhostInfo.applName.size(); i++) {
        String applicationName = (String)servhostInfo.applName.elementAt(i);
	ApplicationInfo applInfo = (ApplicationInfo)servhostInfo.applications.elementAt(i);

	  out.println("<tr>");
	  out.println(new StringBuffer("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\">").append(applicationName).append("</td>").toString());
	  out.println(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(applInfo.sessionContext.getCurrentActiveSessions()).append("</td>").toString());
	  totalCurrent = totalCurrent + applInfo.sessionContext.getCurrentActiveSessions();
	  out.print(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(applInfo.sessionContext.getMaxActiveSessions()).append("</td>").toString());
	  totalMax = totalMax + applInfo.sessionContext.getMaxActiveSessions();
	  out.print ("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">");
	  // The checkbox value is the application name itself; SetMonSessions looks it up again in
	  // applName to find which sessionContext to reset.
	  out.println(new StringBuffer("<input type=checkbox name=\"reset\" value=\"").append(applicationName).append("\"></td>").toString());
	  out.println ("</tr>");
    }

    // Totals add the host row and every application row; for a host with 2 current sessions and
    // two applications with 3 and 5, the current total is 10.
    out.println("<tr>");
    out.println("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\"><b>Total</b></td>");
    out.println(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\"><b>").append(totalCurrent).append("</b></td>").toString());
    out.print(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\"><b>").append(totalMax).append("</b></td>").toString());
    out.print ("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">&nbsp;</td>");
    out.println ("</tr>");

    // Internet Explorer Hack
    if (msie) {
      out.println ("</table>");
      out.println ("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>"); }

    out.println("<tr bgcolor=#ffffff>");
    out.println("<td width=\"40%\">&nbsp;</td>");
    out.println("<td width=\"20%\">&nbsp;</td>");
    // Both submit buttons are named action and carry localized labels; SetMonSessions compares the
    // posted label text to decide what to do.
    out.println(new StringBuffer("<td align=center width=\"20%\" class=\"normalText\"><input type=submit name=\"action\" value=\"").append(AdminMsg.getMessage ("RESET_ALL_BUTTON")).append("\"></td>").toString());
    out.println(new StringBuffer("<td align=center width=\"20%\" class=\"normalText\"><input type=submit name=\"action\" value=\"").append(AdminMsg.getMessage ("RESET_BUTTON")).append("\"></td>").toString());
    out.println("</tr>");
    out.println ("</table>");

    out.println ("<TABLE WIDTH=\"40%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#ffcc66>");
    out.println("<tr bgcolor=#ffcc66>");
    out.println(new StringBuffer("<td align=center bgcolor=#ffcc66 class=\"normalText\"><b>").append(AdminMsg.getMessage ("REFRESH_INTERVAL")).append("</b></td></tr>").toString());
    out.println("<tr bgcolor=#ffffff>");
    // The interval field is prefilled with the interval in use, so an update without edits keeps
    // the same value.
    out.println(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text class=\"normalText\" size=5 name=interval value=").append(refreshInterval).append(">&nbsp;").append(AdminMsg.getMessage ("SECONDS")).append("</td></tr>").toString());

    // Internet Explorer Hack
    if (msie) {
      out.println ("</table>");
      out.println ("<TABLE WIDTH=\"40%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>"); }

    out.println("<tr bgcolor=#ffffff>");
    out.println(new StringBuffer("<td align=center class=\"normalText\"><input type=submit class=\"normalText\" name=\"action\" value=\"").append(AdminMsg.getMessage ("UPDATE_INTERVAL_BUTTON")).append("\"></td></tr>").toString());
    out.println ("</table>");

    out.println ("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
    out.println("<tr><td bgcolor=#eeeeee>");
    out.print( AdminMsg.getMessage ("HELP_MON_SESSIONS") );
    out.println("</td></tr></table>");
    out.print (StandardFooter);
  }


  /**
   * Handles a post from the session monitor page, then always redraws it. The interval starts at
   * 10 seconds and is replaced only by a posted interval that parses as an int; a missing or bad
   * value keeps 10.
   */
  private static void SetMonSessions (Request request, Response response,
		  PrintWriter out, String args, ServerHostInfo servhostInfo)
      throws IOException
  {
    // The action parameter is decoded with the character encoding that matches the admin messages'
    // CHARSET, so localized button labels compare equal to the message strings below.
    String encoding = Response.convertCharSetToCharEncoding(AdminMsg.getMessage ("CHARSET"));
    // The dispatch key is the button's visible label, so the three checks below must use the same
    // message keys as the buttons drawn by ReturnMonSessions.
    String action = request.getParameter( "action", encoding );
    int refreshInterval = 10;
    int i;
    String appname;

    // Action was "Reset": reset the selected maximums
    if ( action.equals(AdminMsg.getMessage ("RESET_BUTTON")) ) {
      // Only checked boxes are posted; with none checked getParameterValues gives null and nothing
      // is reset.
      String [] resetNames = request.getParameterValues( "reset" );
      if ( resetNames != null ) {
        for ( int z = 0; z < resetNames.length; z++ ) {
          appname = resetNames[z];
          // "none" marks the server host row; any other value must be a name found in applName,
          // whose index selects the matching ApplicationInfo.
          if ( appname.equals("none")) {
		servhostInfo.sessionContext.resetMaxActiveSessions();
          } else { 
		i = servhostInfo.applName.indexOf(appname);
		ApplicationInfo applicationInfo = (ApplicationInfo)
                                   servhostInfo.applications.elementAt( i );
		applicationInfo.sessionContext.resetMaxActiveSessions();
          }
        }
      }
      // Unlike the action, interval is read without the explicit encoding, since it is expected to
      // be digits only.
      String interval = request.getParameter( "interval" );
      if ( interval != null ) {
        try {
          refreshInterval = Integer.parseInt( interval );
        }
        catch (Exception e) {
        }
      }
    }
    // Action was "ResetAll"
    else if ( action.equals(AdminMsg.getMessage ("RESET_ALL_BUTTON")) ) {
	// Reset all clears the host's maximum and then every application's, whatever boxes were
	// checked.
	servhostInfo.sessionContext.resetMaxActiveSessions();
        for (i = 0; i < servhostInfo.applications.size(); i++) {
		ApplicationInfo applicationInfo = (ApplicationInfo)
                                                      servhostInfo.applications.elementAt(i);
		applicationInfo.sessionContext.resetMaxActiveSessions();
	}
      String interval = request.getParameter( "interval" );
      if ( interval != null ) {
        try {
          refreshInterval = Integer.parseInt( interval );
        }
        catch (Exception e) {
        }
      }
    }
    // Action was "UpdateInterval"
    else if ( action.equals(AdminMsg.getMessage ("UPDATE_INTERVAL_BUTTON")) ) {
      String interval = request.getParameter( "interval" );
      if ( interval != null ) {
        try {
          refreshInterval = Integer.parseInt( interval );
        }
        catch (Exception e) {
        }
      }
    }
    else {
        // An unknown action is only logged to standard output; the page is still redrawn with the
        // default interval of 10.
        Object[] args2 = { action };
        System.out.println( MessageFormat.format(AdminMsg.getMessage ("BAD_SET_MON_SESSIONS_ACTION"), args2) );
    }
    // Redraw with the interval just chosen, which also resets the Refresh header to that interval.
    ReturnMonSessions (request, response, out, servhostInfo, refreshInterval);
  }

  /**
   * Same layout as ReturnMonSessions, but the columns show current and maximum request counts read
   * from the currentRequests and maxRequests fields of the host and each application. The form
   * posts to "?SetMonRequests", and the Refresh URL uses "monrequests.html" to carry the interval.
   */
  private static void ReturnMonRequests (Request request, Response response,
		  PrintWriter out, ServerHostInfo servhostInfo, int refreshInterval)
      throws IOException
  {
    int i;
    int totalCurrent = 0;
    int totalMax = 0;

    response.setHeader ("Refresh", new StringBuffer(String.valueOf(refreshInterval)).append("; URL=\"").append(request.getRequestURI()).append("?monrequests.html=").append(refreshInterval).append("\"").toString());
    out.print(StandardHeader (new StringBuffer(String.valueOf(request.getRequestURI())).append("?SetMonRequests").toString(),AdminMsg.getMessage ("MONITOR_REQUESTS"), servhostInfo.serverHost, true, false, request.getHeader("USER-AGENT")));

    out.print ("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("WEB_APP_NAME")).append("</th>").toString());
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("CURRENT_REQUESTS")).append("</th>").toString());
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("MAX_REQUESTS")).append("</th>").toString());
    out.print(new StringBuffer("<th>").append(AdminMsg.getMessage ("RESET_MAX_REQUESTS")).append("</th>").toString());

    out.println("<tr>");
    out.println("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\">-</td>");
    // Host row checkbox again uses "none" so a handler can tell it from application names.
    out.println(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(servhostInfo.currentRequests).append("</td>").toString());
    totalCurrent = totalCurrent + servhostInfo.currentRequests;
    out.print(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(servhostInfo.maxRequests).append("</td>").toString());
    totalMax = totalMax + servhostInfo.maxRequests;
    out.print ("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">");
    out.println ("<input type=checkbox name=\"reset\" value=\"none\"></td>");
    out.println ("</tr>");

    

    // Walks applName and applications in step, as in ReturnMonSessions, so both must hold the same
    // number of entries.
    for (i = 0; i < servhostInfo.applName.size(); i++) {
        String application = (String)servhostInfo.applName.elementAt(i);
	ApplicationInfo applInfo = (ApplicationInfo)servhostInfo.applications.elementAt(i);

	  out.println("<tr>");
	  out.println(new StringBuffer("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\">").append(application).append("</td>").toString());
	  out.println(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(applInfo.currentRequests).append("</td>").toString());
	  totalCurrent = totalCurrent + applInfo.currentRequests;
	  out.print(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">").append(applInfo.maxRequests).append("</td>").toString());
	  totalMax = totalMax + applInfo.maxRequests;
	  out.print ("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">");
	  // The application name is both the row label and the checkbox value that a reset handler
	  // matches back against applName.
	  out.println(new StringBuffer("<input type=checkbox name=\"reset\" value=\"").append(application).append("\"></td>").toString());
	  out.println ("</tr>");
    }

    // Totals include the host row; for a host with 1 current request and applications with 4 and
    // 0, the current total is 5.
    out.println("<tr>");
    out.println("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\"><b>Total</b></td>");
    out.println(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\"><b>").append(totalCurrent).append("</b></td>").toString());
    out.print(new StringBuffer("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\"><b>").append(totalMax).append("</b></td>").toString());
    out.print ("<td align=center width=\"20%\" bgcolor=#ffffee class=\"normalText\">&nbsp;</td>");
    out.println ("</tr>");

    // Internet Explorer Hack
    if (msie) {
      out.println ("</table>");
      out.println ("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>"); }

    out.println("<tr bgcolor=#ffffff>");
    out.println("<td width=\"40%\">&nbsp;</td>");
    out.println("<td width=\"20%\">&nbsp;</td>");
    out.println(new StringBuffer("<td align=center width=\"20%\" class=\"normalText\"><input type=submit name=\"action\" value=\"").append(AdminMsg.getMessage ("RESET_ALL_BUTTON")).append("\"></td>").toString());
    out.println(new StringBuffer("<td align=center width=\"20%\" class=\"normalText\"><input type=submit name=\"action\" value=\"").append(AdminMsg.getMessage ("RESET_BUTTON")).append("\"></td>").toString());
    out.println("</tr>");
    out.println ("</table>");

    out.println ("<TABLE WIDTH=\"40%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#ffcc66>");
    out.println("<tr bgcolor=#ffcc66>");
    out.println( new StringBuffer("<td align=center bgcolor=#ffcc66 class=\"normalText\"><b>").append(AdminMsg.getMessage ("REFRESH_INTERVAL")).append("</b></td></tr>").toString());
    out.println("<tr bgcolor=#ffffff>");
    out.println(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text class=\"normalText\" size=5 name=interval value=").append(refreshInterval).append(">&nbsp;").append(AdminMsg.getMessage ("SECONDS")).append("</td></tr>").toString());

    // Internet Explorer Hack
    if (msie) {
      out.println ("</table>");
      out.println ("<TABLE WIDTH=\"40%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>"); }

    out.println("<tr bgcolor=#ffffff>");
    out.println(new StringBuffer("<td align=center class=\"normalText\"><input type=submit class=\"normalText\" name=\"action\" value=\"").append(AdminMsg.getMessage ("UPDATE_INTERVAL_BUTTON")).append("\"></td></tr>").toString());
    out.println ("</table>");

    out.println ("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
    out.println("<tr><td bgcolor=#eeeeee>");
    out.print( AdminMsg.getMessage ("HELP_MON_REQUESTS") );
    out.println("</td></tr></table>");
    out.print (StandardFooter);
  }

}
