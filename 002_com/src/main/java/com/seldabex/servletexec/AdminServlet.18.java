/*
 * Builds the HTML admin pages for monitoring request counts and threads, and for listing security
 * roles and users, printing markup straight to the given PrintWriter. Each Set* handler compares
 * the submitted action value with localized button labels from AdminMsg, applies any change
 * (resetting peak request counts or stopping named threads), parses a refresh interval that
 * defaults to 10 seconds, and then calls the matching Return* method to redraw the page. The
 * Return* methods share one layout: StandardHeader, a data table, a button row that is split into
 * its own table when msie is set, a help panel and StandardFooter. Listing and killing threads
 * both start from the root thread group found by getAdam. The role and user pages answer 401 with
 * a Basic challenge unless rootuser is set.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

/* This servlet handles admin requests. */
public final class AdminServlet extends HttpServlet
{

    /**
     * Looked up once at class initialization and printed at the end of each page written below.
     */
    public static final String StandardFooter = AdminMsg.getMessage("STANDARD_FOOTER");

    
    /**
     * Handles the monitor-requests form. A reset sets maxRequests to currentRequests, so the peak
     * restarts from the present load. Any action it does not recognize is logged to standard
     * output, and the page is still redrawn with the default interval.
     */
    private static void SetMonRequests(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo serverInfo) throws IOException {
   
        // The localized CHARSET message is turned into a Java encoding name, which is used to
        // decode the action parameter; that parameter carries the label of the button that was
        // pressed.
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

        String action = request.getParameter("action", enc);

        // Kept when no interval is posted or it fails to parse; for example "abc" leaves the page
        // refreshing every 10 seconds.
        int refreshInt = 10;

        // Branches are chosen by comparing against the localized labels, so the form and this code
        // must read their labels from the same AdminMsg keys.
        if (action.equals(AdminMsg.getMessage("RESET_BUTTON"))) {
	    String applNames[] = request.getParameterValues("reset");
	    if (applNames != null) {
		for (int i = 0; i < applNames.length; i++) {
		    String applName = applNames[i];
		    // The value "none" stands for the server-wide counter rather than an application.
		    if (applName.equals("none")) {
			serverInfo.maxRequests = serverInfo.currentRequests;
		    }
		    else {
			// The position of the name in serverInfo.applName selects the entry at the same
			// position in serverInfo.applications, so the two lists must stay aligned index for
			// index.
			int index = serverInfo.applName.indexOf(applName);
			ApplicationInfo applInfo = (ApplicationInfo)serverInfo.applications.elementAt(index);
			applInfo.maxRequests = applInfo.currentRequests;
		    }
		}
	    }
	    String intStr = request.getParameter("interval");
	    if (intStr != null) {
		// Any parse failure is swallowed and the default of 10 is kept.
		try {
		    refreshInt = Integer.parseInt(intStr);
		}
		catch(Exception nfe) {
		}
	    }
        }
	else if (action.equals(AdminMsg.getMessage("RESET_ALL_BUTTON"))) {
	    // Reset all clears the server-wide peak and then every application's peak, whatever boxes
	    // were checked.
	    serverInfo.maxRequests = serverInfo.currentRequests;
	    for (int i = 0; i < serverInfo.applications.size(); i++) {
		ApplicationInfo applInfo = (ApplicationInfo)serverInfo.applications.elementAt(i);
		applInfo.maxRequests = applInfo.currentRequests;
	    }
	    String intStr = request.getParameter("interval");
	    if (intStr != null) {
		try {
		    refreshInt = Integer.parseInt(intStr);
		}
		catch(Exception nfe) {
		}
	    }
	}
	else if (action.equals(AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON"))) {
	    String intStr = request.getParameter("interval");
	    if (intStr != null) {
		try {
		    refreshInt = Integer.parseInt(intStr);
		}
		catch(Exception nfe) {
		}
	    }
	}
	else {
	    // The unrecognized label is inserted into the localized message pattern as its first
	    // argument.
	    Object args[] = { action };
	    System.out.println(MessageFormat.format(AdminMsg.getMessage("BAD_SET_MON_REQUESTS_ACTION"), args));
	}

	// Every branch ends here, so the monitor page is always redrawn with the chosen interval.
	ReturnMonRequests(request, response, output, serverInfo, refreshInt);
    }

    
    /**
     * Writes the thread monitor page: one row for each named thread in the JVM's thread tree,
     * showing its group, start time and priority, plus a kill checkbox for request threads. The
     * form posts back to the SetMonThreads handler.
     */
    private static void ReturnMonThreads(Request request, Response response, PrintWriter output, ServerHostInfo serverInfo, int refreshInterval) throws IOException {
      
        // set header which causes page to be refreshed
        response.setHeader("Refresh", String.valueOf(refreshInterval)+"; URL=\""+request.getRequestURI()+"?monthreads.html="+refreshInterval+"\"");
        // The browser reloads the page after refreshInterval seconds through the monthreads.html
        // query; for example, an interval of 10 yields the header value 10;
        // URL="<uri>?monthreads.html=10".
        output.print(StandardHeader(request.getRequestURI()+"?SetMonThreads", AdminMsg.getMessage("MONITOR_THREADS"), null, true, false, request.getHeader("USER-AGENT")));

	output.print("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
	output.print("<th>"+AdminMsg.getMessage("THREAD_NAME")+"</th>");
	output.print("<th>"+AdminMsg.getMessage("THREAD_GROUP")+"</th>");
	output.print("<th>"+AdminMsg.getMessage("START_TIME")+"</th>");
	output.print("<th>"+AdminMsg.getMessage("PRIORITY")+"</th>");
	output.print("<th>"+AdminMsg.getMessage("KILL")+"</th>");
		     
	// Starting from the root group, rather than the current thread's group, also lists threads
	// that belong to sibling and parent groups.
	ThreadGroup adam = getAdam(Thread.currentThread().getThreadGroup());
        
	// activeCount is only an estimate, so the array can be larger than the number of threads
	// filled in; the loop therefore stops at the count that enumerate returns.
	int num = adam.activeCount();
        
	if (num > 0) {
	    Thread[] list = new Thread[num];
            
	    int x = adam.enumerate(list);
            
	    for (int i = 0; i < x; i++) {
		Thread t = list[i];
		if (t != null) {
		    String name = t.getName();
		    if (name != null) {
			output.println("<tr>");

			// thread name
			output.println("<td align=center width=\"40%\" bgcolor=#ffffee class=\"normalText\">"+ escapeHtml(name) +"</td>");

			// thread group name
			ThreadGroup tg = t.getThreadGroup();
			if (tg == null) {
			    output.println("<td align=center width=\"10%\" bgcolor=#ffffee class=\"normalText\">Not Available</td>");
			}
			else {
			    output.println("<td align=center width=\"10%\" bgcolor=#ffffee class=\"normalText\">"+ escapeHtml(tg.getName()) +"</td>");
			}

			// thread start time formatted for humans
			int beginTime;
			// The start time is read from the thread name itself: the text between "time=" and the
			// next comma, parsed as epoch milliseconds. A name holding "time=1000," gives a Date
			// built from 1000.
			if ((beginTime=name.indexOf("time=")) == -1) {
			    output.println("<td align=center width=\"30%\" bgcolor=#ffffee class=\"normalText\">Not Available</td>");
			}
			else {
			    try {
				// Skip past the marker so that the substring starts at the first digit.
				beginTime += "time=".length();
				int endTime = name.indexOf(',',beginTime);
				if (endTime == -1) {
				    output.println("<td align=center width=\"30%\" bgcolor=#ffffee class=\"normalText\">Not Available</td>");
				}
				else {
				    String time = name.substring(beginTime,endTime).trim();
				    Date d = new Date(Long.parseLong(time));
				    output.println("<td align=center width=\"30%\" bgcolor=#ffffee class=\"normalText\">"+ d +"</td>");
				}
			    }
			    catch(Exception e) {
				// A non-numeric time value causes a NumberFormatException and is shown as Not
				// Available instead of breaking the page.
				output.println("<td align=center width=\"30%\" bgcolor=#ffffee class=\"normalText\">Not Available</td>");
			    }
			}

			// thread priority
			output.println("<td align=center width=\"10%\" bgcolor=#ffffee class=\"normalText\">"+ t.getPriority() +"</td>");

			// kill thread checkbox
			if (name.startsWith("ServletExec: request:")) {
			    // Only threads named with the "ServletExec: request:" prefix get a checkbox. The
			    // escaped name is decoded again by the browser, so the exact thread name is
			    // posted, and killThread needs that exact name to find the thread.
			    output.print("<td align=center width=\"10%\" bgcolor=#ffffee class=\"normalText\">");
			    output.println("<input type=checkbox name=\"kill\" value=\""+escapeHtml(name)+"\"></td>");
			}
			else {
			    output.print("<td align=center width=\"10%\" bgcolor=#ffffee class=\"normalText\">&nbsp;</td>");
			}

			output.println("</tr>");
		    }
		}
	    }
	}

        // When msie is set, the data table is closed and a plain table is opened, so that the
        // button row does not take the yellow background.
        if (msie) {
	    output.println("</table>");
	    output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
	}

	output.println("<tr bgcolor=#ffffff>");
	output.println("<td width=\"40%\">&nbsp;</td>");
	output.println("<td width=\"10%\">&nbsp;</td>");
	output.println("<td align=center width=\"30%\" class=\"normalText\">&nbsp;</td>");
	output.println("<td align=center width=\"10%\" class=\"normalText\">&nbsp;</td>");
        // This label must equal the KILL_BUTTON text that SetMonThreads compares the action
        // against.
        output.println("<td align=center width=\"10%\" class=\"normalText\"><input type=submit name=\"action\" value=\""+AdminMsg.getMessage("KILL_BUTTON")+"\"></td>");
        output.println("</tr>");
        output.println("</table>");
        output.println("<TABLE WIDTH=\"40%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#ffcc66>");
        output.println("<tr bgcolor=#ffcc66>");
        output.println("<td align=center bgcolor=#ffcc66 class=\"normalText\"><b>"+AdminMsg.getMessage("REFRESH_INTERVAL")+"</b></td></tr>");
        output.println("<tr bgcolor=#ffffff>");
        // The field is prefilled with the current interval and posted as "interval", which each
        // Set* branch parses.
        output.println("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text class=\"normalText\" size=5 name=interval value="+refreshInterval+">&nbsp;"+AdminMsg.getMessage("SECONDS")+"</td></tr>");

        if (msie) {
	    output.println("</table>");
	    output.println("<TABLE WIDTH=\"40%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
	}

	output.println("<tr bgcolor=#ffffff>");
        // The same UPDATE_INTERVAL_BUTTON label selects the interval-only branch in SetMonThreads.
        output.println("<td align=center class=\"normalText\"><input type=submit class=\"normalText\" name=\"action\" value=\""+AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON")+"\"></td></tr>");
	output.println("</table>");

	output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
	output.println("<tr><td bgcolor=#eeeeee>");
	output.print(AdminMsg.getMessage("HELP_MON_THREADS"));
	output.println("</td></tr></table>");
	output.print(StandardFooter);
    }


    /**
     * Handles the thread-monitor form: Kill stops each checked thread by name and then reads the
     * interval, while Update only reads the interval. Any other label is logged, and the page is
     * still redrawn.
     */
    private static void SetMonThreads(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo serverInfo) throws IOException {
   
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

        String action = request.getParameter("action", enc);

        int refreshInt = 10;

        if (action.equals(AdminMsg.getMessage("KILL_BUTTON"))) {
	    String threadNames[] = request.getParameterValues("kill");
	    if (threadNames != null) {
		for (int i = 0; i < threadNames.length; i++) {
		    String threadName = threadNames[i];
		    // Names are processed in the order they were posted; a name that no longer matches any
		    // live thread is simply skipped by killThread.
		    killThread(threadName);
		}
	    }
	    String intStr = request.getParameter("interval");
	    if (intStr != null) {
		try {
		    refreshInt = Integer.parseInt(intStr);
		}
		catch(Exception nfe) {
		}
	    }
        }
	else if (action.equals(AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON"))) {
	    String intStr = request.getParameter("interval");
	    if (intStr != null) {
		try {
		    refreshInt = Integer.parseInt(intStr);
		}
		catch(Exception nfe) {
		}
	    }
	}
	else {
	    Object args[] = { action };
	    System.out.println(MessageFormat.format(AdminMsg.getMessage("BAD_SET_MON_THREADS_ACTION"), args));
	}

	// The refresh interval passed on here is the one placed into both the Refresh header and the
	// interval field.
	ReturnMonThreads(request, response, output, serverInfo, refreshInt);
    }


    /**
     * Climbs the parent chain recursively until getParent returns null, which marks the root
     * group; the recursion depth equals the nesting depth of the groups.
     */
    private static ThreadGroup getAdam(ThreadGroup tg) {
 	ThreadGroup parent = tg.getParent();
 	if (parent == null) {
 	    return tg;
 	}
 	else {
 	    return getAdam(parent);
 	}
    }

    /**
     * Replaces the five characters that matter in HTML text and quoted attributes with entities,
     * and returns null for null input. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
     */
    private static String escapeHtml(String s) {
	if (s == null) {
	    return null;
	}
	// The initial capacity equals the input length; the buffer grows when entities make the output
	// longer.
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

    /**
     * Enumerates every thread under the root group and stops the first one whose name matches
     * exactly, then returns, so among threads sharing a name only the first one found is stopped.
     */
    private static void killThread(String name) {
 	ThreadGroup adam = getAdam(Thread.currentThread().getThreadGroup());
 	int num = adam.activeCount();
 	if (num > 0) {
 	    Thread[] list = new Thread[num];
 	    int x = adam.enumerate(list);
            for (int i = 0; i < x; i++) {
		// Entries below x were filled in by enumerate, so each of them holds a thread.
		if (name.equals(list[i].getName())) {
		    list[i].stop();
		    return;
		}
	    }
	}
    }


    /**
     * Writes the role table when rootuser is set. Each role gets a row linking to EditRole, a list
     * of its users linking to EditUser, and the distinct application names the role is attached
     * to. Only roles with no applications can be removed.
     */
    private static void ReturnRoleMgt(String message, Request request, Response response, PrintWriter output, ServerHostInfo serverInfo, String args) throws IOException {
        if (rootuser == false) {
            // root / admin user did not authenticate so send not authorized error response
	    response.setStatus(401);
	    // The Basic challenge makes the browser ask for admin credentials and retry the request.
	    response.setHeader("WWW-Authenticate","Basic realm=\"ServletExec Admin\"");
	    output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

        output.print(StandardHeader(request.getRequestURI()+"?SetRole", AdminMsg.getMessage("ROLE_MGMT"), null, true, false, request.getHeader("USER-AGENT")));

        if (message != null) {
	    output.println(message);
	}

	output.print("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
	output.print("<th align=center width=22.5%>"+AdminMsg.getMessage("ROLES")+"</th>");
	output.print("<th align=center width=22.5%>"+AdminMsg.getMessage("USERS")+"</th>");
	output.print("<th align=center width=22.5%>"+AdminMsg.getMessage("APPLICATIONS")+"</th>");
	output.print("<th align=center width=10%>"+AdminMsg.getMessage("REMOVE")+"</th>");

	String user = null;
	String role = null;
	Object RUG = null;
	String group = null;
	// The number of roles only decides whether to print the empty-list alert row or the role rows.
	int num = ServletExec.Roles.size();
	boolean remove = false;

        if (num == 0) {
            output.println("</tr><tr bgcolor=#ffffff><td colspan=5><span class=\"alertText\">"+
                           AdminMsg.getMessage("NO_ROLES")+
                           "</span></td></tr>");
        }
        else {
            output.println("</tr><tr bgcolor=#ffffff>");

	    // Rows follow the order of the keys that HashKeysToVector returns from ServletExec.Roles.
	    Vector v = HashKeysToVector(ServletExec.Roles);
            Enumeration e = v.elements();

            while (e.hasMoreElements()) {
                String s = null;
                role = (String)e.nextElement();

                Enumeration le = null;
                boolean none = true;

                output.println("<td align=center width=22.5% bgcolor=#ffffee class=\"normalText\"><a href=\""+request.getRequestURI()+"?SetRole&action=EditRole&Name="+escapeHtml(role)+"\">"+escapeHtml(role)+"</a></td>");
            
                output.println("<td align=center width=22.5% bgcolor=#ffffee class=\"normalText\">");
                SecurityRole r = (SecurityRole)ServletExec.Roles.get(role);
                // The keys of the role's user table are user names, and each one becomes an
                // EditUser link.
                Hashtable list = r.getUsers();
                if (!list.isEmpty()) {
                    le = list.keys();
                    none = true;
                    while (le.hasMoreElements()) {
                        s = (String)le.nextElement();
                        output.println("<a href=\""+request.getRequestURI()+"?SetRole&action=EditUser&Name="+escapeHtml(s)+"\">"+escapeHtml(s)+"</a>&nbsp;");
                        none = false;
                    }
                }
                else {
                    output.println("--none--");
                }
                output.println("</td>");

		list = r.getApps();
		output.print("<td align=center width=22.5% bgcolor=#ffffee class=\"normalText\">");
		// A role with no applications gets a removal checkbox whose value is the role name, and it
		// sets remove so that the Remove button is shown.
		if (list.isEmpty()) {
		    output.print(AdminMsg.getMessage("NO_APP"));
		    output.println("</td>");
		    // checkbox value will be the role
		    output.print("<td align=center width=10% bgcolor=#ffffee class=\"normalText\">");
		    output.println("<input type=checkbox name=\"kill\" value=\""+escapeHtml(role)+"\"></td>");
		    remove = true;
		}
		else {

                    // collect distinct app names for display
                    Hashtable waList = new Hashtable();
                    // The apps table holds SecurityRole entries; only the first path seen for each
                    // application name is kept, so two entries from the app "shop" list it once.
                    Enumeration waRnames = list.keys();
                    while (waRnames.hasMoreElements()) {
                        SecurityRole waRole = (SecurityRole)list.get(waRnames.nextElement());
                        // check if app name already in hashtable
                        if (!waList.containsKey(waRole.getAppName())) {
                            waList.put(waRole.getAppName(), waRole.getAppPath());
                        }
                    }
                    waRnames = HashKeysToVector(waList).elements();
                    while (waRnames.hasMoreElements()) {
                        String waAppName = (String)waRnames.nextElement();
                        String waPathName = (String)waList.get(waAppName);
                        output.println(escapeHtml(waAppName) + "&nbsp;&nbsp;");
                    }
		    output.println("</td>");
		    
		    // Roles that are attached to applications get an empty cell instead of a checkbox.
		    output.print("<td width=10% bgcolor=#ffffee ></td>");
		}

                output.println("</tr>");

            } // END OF while
        }
        
        if (msie) {
            output.println("</table>");
            output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>"); 
        }

        output.println("<tr bgcolor=#ffffff>");
        output.println("<td align=center width=22.5% class=\"normalText\">"); 

        // The button value is "New " followed by the localized Role text, so the handler receiving
        // it must build the same string.
        output.print("<P><INPUT TYPE=submit name=action value=\"New "+AdminMsg.getMessage("Role")+"\"></P>"); 
        output.println("<td align=center width=22.5% class=\"normalText\">"); 

        output.print("<P><INPUT TYPE=submit name=action value=\"New "+AdminMsg.getMessage("User")+"\"></P>"); 
        output.println("<td width=22.5% class=\"normalText\">&nbsp;</td>"); 

        // The Remove button and the hidden Type=Role marker are written only when at least one row
        // has a checkbox.
        if (remove) {
	    output.println("<td width=10% align=center class=\"normalText\">");
	    output.print("<P><INPUT TYPE=submit name=action value=\""+AdminMsg.getMessage("REMOVE_BUTTON")+"\"></P>"); 
	    output.print("<INPUT TYPE=hidden name=Type value=\"Role\">"); 
	}
	else {
	    output.println("<td width=10%></td>");
	}
	output.println("</tr></table>");

        output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
	output.println("<tr><td bgcolor=#eeeeee>");
	output.print(AdminMsg.getMessage("HELP_ROLE_MGMT"));
	output.println("</td></tr></table>");
        output.print(StandardFooter);
    }


    /**
     * Writes the user table when rootuser is set. It mirrors ReturnRoleMgt, but every user can be
     * removed, so each row gets a checkbox and the Remove button is always shown.
     */
    private static void ReturnUserMgt(String message, Request request, Response response, PrintWriter output, ServerHostInfo serverInfo, String args) throws IOException {
        if (rootuser == false) {
            // root / admin user did not authenticate so send not authorized error response
	    response.setStatus(401);
	    response.setHeader("WWW-Authenticate","Basic realm=\"ServletExec Admin\"");
	    output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
            return;
        }

        output.print(StandardHeader(request.getRequestURI()+"?SetRole", AdminMsg.getMessage("USER_MGMT"), null, true, false, request.getHeader("USER-AGENT")));

        if (message != null) {
	    output.println(message);
	}

	output.print("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
	output.print("<th align=center width=22.5%>"+AdminMsg.getMessage("USERS")+"</th>");
	output.print("<th align=center width=22.5%>"+AdminMsg.getMessage("ROLES")+"</th>");
	output.print("<th align=center width=10%>"+AdminMsg.getMessage("REMOVE")+"</th>");

	String user = null;
	String role = null;
	Object RUG = null;
	String group = null;
	int num = ServletExec.Users.size();

        if (num == 0) {
            output.println("</tr><tr bgcolor=#ffffff><td colspan=5><span class=\"alertText\">"+
                           AdminMsg.getMessage("NO_USERS")+
                           "</span></td></tr>");
        }
        else {
            output.println("</tr><tr bgcolor=#ffffff>");
            // Rows follow the key order that HashKeysToVector returns from ServletExec.Users.
            Vector v = HashKeysToVector(ServletExec.Users);
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                String s = null;
                user = (String)e.nextElement();

                Enumeration le = null;
                boolean none = true;

                output.println("<td align=center width=22.5% bgcolor=#ffffee class=\"normalText\"><a href=\""+request.getRequestURI()+"?SetRole&action=EditUser&Name="+escapeHtml(user)+"\">"+escapeHtml(user)+"</a></td>");
            
                output.println("<td align=center width=22.5% bgcolor=#ffffee class=\"normalText\">");
                SecurityUser u = (SecurityUser)ServletExec.Users.get(user);
                // The keys of the user's role table are role names, and each one becomes an
                // EditRole link back to the role editor.
                Hashtable list = u.getRoles();
                if (!list.isEmpty()) {
                    le = list.keys();
                    none = true;
                    while (le.hasMoreElements()) {
                        s = (String)le.nextElement();
                        output.println("<a href=\""+request.getRequestURI()+"?SetRole&action=EditRole&Name="+escapeHtml(s)+"\">"+escapeHtml(s)+"</a>&nbsp;");
                        none = false;
                    }
                }
                else {
                    output.println("--none--");
                }
                output.println("</td>");

		// Checkboxes use the name "kill" as on the role page; the hidden Type field written below
		// tells the handler whether the values are users or roles.
		output.print("<td align=center width=10% bgcolor=#ffffee class=\"normalText\">");

		// checkbox value will be the user id
		output.println("<input type=checkbox name=\"kill\" value=\""+escapeHtml(user)+"\"></td>");
		output.println("</tr>");
	    }
        }

        if (msie) {
            output.println("</table>");
            output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>"); 
        }

        output.println("<tr bgcolor=#ffffff>");
        output.println("<td align=center width=22.5% class=\"normalText\">"); 
        output.print("<P><INPUT TYPE=submit name=action value=\"New "+AdminMsg.getMessage("User")+"\"></P>"); 
        output.println("<td align=center width=22.5% class=\"normalText\">"); 
        output.print("<P><INPUT TYPE=submit name=action value=\"New "+AdminMsg.getMessage("Role")+"\"></P>"); 

        output.println("<td width=10% align=center class=\"normalText\">");
        output.print("<P><INPUT TYPE=submit name=action value=\""+AdminMsg.getMessage("REMOVE_BUTTON")+"\"></P>"); 
        // Type=User marks the posted kill values as user ids rather than role names.
        output.print("<INPUT TYPE=hidden name=Type value=\"User\">"); 
	output.println("</tr></table>");

        output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
	output.println("<tr><td bgcolor=#eeeeee>");
	output.print(AdminMsg.getMessage("HELP_USER_MGMT"));
	output.println("</td></tr></table>");

        output.print(StandardFooter);
    }

 }
