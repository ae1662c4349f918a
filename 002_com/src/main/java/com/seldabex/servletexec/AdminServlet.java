/*
 * Serves an HTML admin console in which every request is first passed through allowAdminRequest
 * and then dispatched on its query string to a handler that either renders a page or applies
 * posted settings. The static msie and rootuser flags are written during each call to service and
 * read by later code in the same call; for example, ReturnDefault reads rootuser to choose the
 * start page. allowAdminRequest checks in a fixed order: SSL if required, then Basic credentials
 * against the global admin account or the virtual host's account, then the client IP against the
 * allow list that matches the account. Handlers for "Set..." and "Add..."/"Edit..." queries
 * receive request.PostArgs(), while the clientIsUnix helpers test a user agent for X11.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class AdminServlet extends HttpServlet
{
	private static final int DEFAULT_ENTRIES = 25;
	private static final String DEFAULT_VIEWLOG = "Servlet.log";
	// the default refresh interval
	private static final int DEFAULT_REFRESH_INTERVAL = 10;
	// the minimum number of log entries to read
	public static final int MIN_LOG = 10;
	// the maximum number of log entries to read
	public static final int MAX_LOG = 200;
	// the minimum number of log rolls to search through
	public static final int MIN_ROLL = 8;
	// the maximum number of log rolls to search through
	public static final int MAX_ROLL = 5000;
	// true if the client is MSIE
	private static boolean msie = false;
	// true if logged in with the main admin username and password
	// or if no admin username is configured
	private static boolean rootuser = false;
	// indicates if the Virtual Machine settings have been changed
	private static boolean vmSettingsChanged = false;
        // indicates if the Classpath settings have been changed
	private static boolean classpathChanged = false;
	// indicates if the VM Options have been changed
	private static boolean vmOptionsChanged = false;
	// indicates if the VM Properties have been changed
	private static boolean vmPropertiesChanged = false;
	// indicates if the Security options have been changed
	private static boolean securityManagerChanged = false;
	// indicates if Servlet Engine logging options have been changed
	private static boolean seLoggingChanged = false;
	// indicates action to edit a server
	private static final String EDIT_SERVER_ACTION = "editServer";
	// indicates action to edit Servlet
	public static final String EDIT_SERVLET_ACTION = "edit";
	// indicates action to edit JDBC data source
	public static final String EDIT_DS_ACTION = "editDataSource";
	// indicates action to edit Application
	public static final String EDIT_APP_ACTION = "editApp";

    /**
     * Declared synchronized, so calls on one servlet instance run one at a time. The static flags
     * msie and rootuser are set early in this method and are then read by the handlers it calls.
     */
    public synchronized void service(
			HttpServletRequest req,
			HttpServletResponse res) throws ServletException, IOException
	{
		// must set content type first
		res.setContentType(new StringBuffer("text/html; charset=")
				.append(AdminMsg.getMessage("CHARSET")).toString());

		// The container must pass its own Request and Response types, because the code calls their
		// extra methods (getServerHost, PostArgs, UsernamePassword). Any other type fails here
		// with a ClassCastException.
		Request request = (Request)req;
		Response response = (Response)res;
		// The writer is taken after setContentType because, under the servlet API, the charset is
		// fixed when getWriter is first called.
		PrintWriter output = res.getWriter();

		// check security

		String serverHost = request.getServerHost();
		// The host entry is keyed by the request's server host. allowAdminRequest uses it only
		// when the supplied credentials do not match the global admin account.
		ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get(serverHost);

		// A false result means an error page, or a 401 response with its Basic challenge, has
		// already been written, so nothing more is output.
		if (!allowAdminRequest(request, response, output, info))
			return;

		// get any "Get" arguments
		String queryArgs = request.getQueryString();

		// Reset on every request, because the field is static and would otherwise keep the
		// previous client's value.
		msie = false;

		String agent = request.getHeader("user-agent");
		// The token must be found at an index above zero, so a header that begins with it leaves
		// the flag false.
		if (agent != null && agent.indexOf("MSIE") > 0)
			msie = true;

		// The tests run top to bottom and the first match wins. Exact names are compared ignoring
		// case, while prefix tests with startsWith are case-sensitive. For example, "setservers"
		// matches through equalsIgnoreCase, but "setserversX" matches no branch and falls through
		// to the default page.
		if ((queryArgs == null) || queryArgs.equalsIgnoreCase("default.html"))
			ReturnDefault(request, response, output);
		else if (queryArgs.equalsIgnoreCase("contents.html"))
			ReturnContents(request, response, output, info);
		else if (queryArgs.equalsIgnoreCase("shutdown.html"))
			ReturnShutdown(request, response, output, info);
		else if (queryArgs.equalsIgnoreCase("Shutdown"))
			Shutdown(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("vmsettings.html"))
			ReturnVMSettings(request, response, output, false);
		else if (queryArgs.equalsIgnoreCase("classpath.html"))
			ReturnClasspath(request, response, output, false);
		else if (queryArgs.equalsIgnoreCase("vmoptions.html"))
			ReturnVMOptions(request, response, output, false);
		else if (queryArgs.equalsIgnoreCase("vmproperties.html"))
			ReturnVMProperties(request, response, output);
		else if (queryArgs.equalsIgnoreCase("optpkgs.html"))
		    ReturnOptionalPackages(request, response, output);
		else if (queryArgs.equalsIgnoreCase("SetVMSettings"))
			SetVMSettings(request, response, output, request.PostArgs());
		else if (queryArgs.equalsIgnoreCase("SetClasspath"))
			SetClasspath(request, response, output, request.PostArgs());
		else if (queryArgs.equalsIgnoreCase("SetVMOptions"))
			SetVMOptions(request, response, output, request.PostArgs());
		else if (queryArgs.equalsIgnoreCase("SetVMProperties"))
			SetVMProperties(request, response, output, request.PostArgs());
		else if (queryArgs.equalsIgnoreCase("selogging.html"))
			ReturnSELogging(request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetSELogging"))
			SetSELogging(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("debug.html"))
			ReturnDebug(request, response, output, info);
		else if (queryArgs.equalsIgnoreCase("SetDebug"))
			SetDebug(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("servers.html"))
			ReturnServers(null, request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetServers")
				|| queryArgs.startsWith("SetServers"))
			SetServers(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("AddServer"))
			EditServer(true, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("EditServer"))
			EditServer(false, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("security.html"))
			ReturnSecurity(request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetSecurity"))
			SetSecurity(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("datasources.html"))
			ReturnDataSources(null, request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetDataSources")
				|| queryArgs.startsWith("SetDataSources"))
			SetDataSources(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("AddDataSource"))
			EditDataSource(true, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("EditDataSource"))
			EditDataSource(false, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("applications.html"))
			ReturnApplications(null, request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetApplications")
				|| queryArgs.startsWith("SetApplications"))
			SetApplications(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("CreateAppDirectoryStructure")
				|| queryArgs.startsWith("CreateAppDirectoryStructure"))
			CreateAppDirectoryStructure(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("AddApplication"))
			EditApplication(true, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("EditApplication"))
			EditApplication(false, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("roles.html"))
			ReturnRoleMgt(null, request, response, output, info, null);
		else if (queryArgs.equalsIgnoreCase("users.html"))
			ReturnUserMgt(null, request, response, output, info, null);
		else if (queryArgs.startsWith("SetRole"))
			SetRole(request, response, output, request.PostArgs(), info);
		else if (queryArgs.startsWith("ReturnRole"))
			SetRole(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("rolemappings.html"))
			ReturnRoleMappings(null, request, response, output, info, null);
		else if (queryArgs.equalsIgnoreCase("SetMappings"))
			SetMappings(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("servlets.html")) {
            ReturnServlets(null, request, response, output, info, false);
        } else if (queryArgs.equalsIgnoreCase("SetServlets")
                || queryArgs.startsWith("SetServlets"))
            SetServlets(request, response, output, request.PostArgs(), info);
        else if (queryArgs.equalsIgnoreCase("AddServlet"))
            EditServlet(true, request, response, output, request.PostArgs(), info);
        else if (queryArgs.equalsIgnoreCase("EditServlet"))
            EditServlet(false, request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("aliases.html"))
			ReturnAliases(request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetAliases"))
			SetAliases(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("filters.html"))
			ReturnFilters(request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetFilters"))
			SetFilters(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("logging.html"))
			ReturnLogging(request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetLogging"))
			SetLogging(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("viewlogs.html"))
			ReturnViewLogs(request, response, output, info);
		else if (queryArgs.equalsIgnoreCase("ViewLogEntries"))
			ViewLogEntries(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("loaded.html"))
			ReturnLoadedServlets(null, request, response, output, info);
		else if (queryArgs.equalsIgnoreCase("SetLoaded"))
			SetLoadedServlets(request, response, output, request.PostArgs(), info);
		else if (queryArgs.equalsIgnoreCase("register.html"))
			ReturnRegister(request, response, output, true, true, null, false);
		else if (queryArgs.equalsIgnoreCase("SetRegister"))
			SetRegister(request, response, output, request.PostArgs());
		else if (queryArgs.equalsIgnoreCase("about.html"))
			ReturnAbout(request, output);
		else if (queryArgs.equalsIgnoreCase("session.html"))
			ReturnSession(request, response, output, info, false);
		else if (queryArgs.equalsIgnoreCase("SetSession"))
			SetSession(request, response, output, request.PostArgs(), info);
                else if (queryArgs.equalsIgnoreCase("monrequests.html"))
                        ReturnMonRequests(request, response, output, info, DEFAULT_REFRESH_INTERVAL);
                else if (queryArgs.startsWith("monrequests.html="))
                {
                    // A query such as "monrequests.html=30" yields the substring "30" and a
                    // refresh interval of 30. For "monrequests.html=abc", parseInt throws
                    // NumberFormatException and the page is built with the default of 10. The
                    // catch also wraps the handler call, so any exception thrown while rendering
                    // causes a second render with the default interval.
                    try
                    {
                        String intStr = queryArgs.substring("monrequests.html=".length());
                        ReturnMonRequests(request, response, output, info, Integer.parseInt(intStr));
                    }
                    catch (Exception e)
                    {
                        ReturnMonRequests(request, response, output, info, DEFAULT_REFRESH_INTERVAL);
                    }
                }
                else if (queryArgs.equalsIgnoreCase("SetMonRequests"))
			SetMonRequests(request, response, output, request.PostArgs(), info);
                else if (queryArgs.equalsIgnoreCase("monsessions.html"))
			ReturnMonSessions(request, response, output, info, DEFAULT_REFRESH_INTERVAL);
                else if (queryArgs.startsWith("monsessions.html="))
                {
                    // Same parsing as the requests monitor: the text after "monsessions.html="
                    // becomes the interval, and any exception falls back to 10.
                    try
                    {
                        String intStr = queryArgs.substring("monsessions.html=".length());
                        ReturnMonSessions(request, response, output, info, Integer.parseInt(intStr));
                    }
                    catch (Exception e)
                    {
                        ReturnMonSessions(request, response, output, info, DEFAULT_REFRESH_INTERVAL);
                    }
                }
                else if (queryArgs.equalsIgnoreCase("SetMonSessions"))
			SetMonSessions(request, response, output, request.PostArgs(), info);
                else if (queryArgs.equalsIgnoreCase("monthreads.html"))
			ReturnMonThreads(request, response, output, info, DEFAULT_REFRESH_INTERVAL);
                else if (queryArgs.startsWith("monthreads.html="))
                {
                    // Same parsing for the threads monitor: the text after "monthreads.html="
                    // becomes the interval, falling back to 10 on any exception.
                    try
                    {
                        String intStr = queryArgs.substring("monthreads.html=".length());
                        ReturnMonThreads(request, response, output, info, Integer.parseInt(intStr));
                    }
                    catch (Exception e)
                    {
                        ReturnMonThreads(request, response, output, info, DEFAULT_REFRESH_INTERVAL);
                    }
                }
                else if (queryArgs.equalsIgnoreCase("SetMonThreads"))
			SetMonThreads(request, response, output, request.PostArgs(), info);
        else if (queryArgs.equalsIgnoreCase("groups.html"))
            ReturnGroups(request, response, output, info, false);
        else if (queryArgs.equalsIgnoreCase("SetGroups"))
            SetGroups(request, response, output, request.PostArgs(), info);
        else if (queryArgs.equalsIgnoreCase("resources.html"))
            ReturnResources(request, response, output, info, false);
        else if (queryArgs.equalsIgnoreCase("SetResources"))
            SetResources(request, response, output, request.PostArgs(), info);
		else
		{
			// An unknown query still gets the frameset page. The query text is logged to standard
			// output as argument {0} of the ERR_ADMIN_REQ message.
			ReturnDefault(request, response, output);
			Object[] args = {queryArgs};
			System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_ADMIN_REQ"), args));
		}
	}

	/**
	 * Returns true only when every check passes, and as a side effect sets the static rootuser
	 * flag that later handlers read. Each false path has already written its own error body, so
	 * the caller only needs to stop.
	 */
	private boolean allowAdminRequest(
			Request request,
			Response response,
			PrintWriter output,
			ServerHostInfo info) throws IOException
	{
		// The SSL rule is checked before any credentials, so a plain-HTTP request is refused
		// without being asked for a password.
		if (ServletExec.adminSSLRequired && !request.isSecure())
		{
			output.print(ErrorPageMsg.getMessage("ADMIN_REQUIRES_SSL"));
			return false;
		}
		// check username & password
		StringBuffer username = new StringBuffer();
		StringBuffer password = new StringBuffer();

		// An empty configured admin username turns off the credential checks entirely and makes
		// every caller root. Only the IP check against the global allow list then applies.
		if (ServletExec.username.length() > 0)
		{
			// Fills the two buffers from the request. A false result is answered with 401 and a
			// WWW-Authenticate Basic challenge so the browser asks for credentials.
			if (!request.UsernamePassword(username, password))
			{
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
				output.print(ErrorPageMsg.getMessage("NO_USERNAME_PASSWORD"));
				return false;
			}
			// check the admin username & password,
			// else check the virtual host username & password;
			// the password is not checked for server type 0 on Windows NT/2000
			if (ServletExec.username.equals(username.toString()) &&
				((ServletExec.context.getServerType() == 0 &&
				(ServletExec.OS.equalsIgnoreCase("Windows NT") ||
				(ServletExec.OS.equalsIgnoreCase("Windows 2000")))) ||
				ServletExec.password.equals(password.toString())))
			{
				// Global admin match: the username must equal the configured one, and either the
				// server-type/OS exemption applies or the password matches. On any OS other than
				// the two named, both username and password must match.
				rootuser = true;
			}
			else if (info.getUsername().length() > 0 &&
				info.getUsername().equals(username.toString()) &&
				((ServletExec.context.getServerType() == 0 &&
				(ServletExec.OS.equalsIgnoreCase("Windows NT") ||
				(ServletExec.OS.equalsIgnoreCase("Windows 2000")))) ||
				info.getPassword().equals(password.toString())))
			{
				// Host-level match: the host username must be non-empty, so a blank host account
				// cannot be matched by a blank supplied username. Such a caller is not root and is
				// limited to the host's allow list.
				rootuser = false;
			}
			else
			{
				// Neither account matched, so the same 401 Basic challenge is sent with a
				// different message, letting the browser prompt again.
				response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
				response.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
				output.print(ErrorPageMsg.getMessage("BAD_USERNAME_PASSWORD"));
				return false;
			}
		}
		else
			rootuser = true;

		// check IP address
		if (rootuser)
		{
			// The allow list depends on the account: root callers are checked against the global
			// list, and host users against the host entry's list. Each case writes its own error
			// message.
			if (!allowIP(request.getRemoteAddr(), ServletExec.allow))
			{
				output.print(ErrorPageMsg.getMessage("ADMIN_BAD_IP"));
				return false;
			}
		}
		else
		{
			if (!allowIP(request.getRemoteAddr(), info.allow))
			{
				output.print(ErrorPageMsg.getMessage("BAD_IP"));
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes a two-frame page: a 180-pixel contents frame on the left and a main frame. Both frame
	 * URLs are the request URI plus a query, so each frame calls back into service and is
	 * dispatched there.
	 */
	private static void ReturnDefault(Request request,
			Response response, PrintWriter output) throws IOException
	{
		output.print(new StringBuffer("<html><head><title>")
			.append(AdminMsg.getMessage("SE_ADMIN"))
			.append("</title></head>").toString());

		output.print("<frameset cols=\"180, *\">");
		output.print(new StringBuffer("<frame src=\"")
			.append(request.getRequestURI())
			.append("?contents.html\" name=\"contents\">").toString());
		output.print(new StringBuffer("<frame src=\"")
			.append(request.getRequestURI())
			.append("?").toString());
		// Reads the rootuser flag set by allowAdminRequest earlier in the same request. Only root
		// users with mode 0 are sent to the registration page; everyone else gets the about page.
		if ( rootuser && (ServletExec.mode == 0))
			output.print("register.html");
		else
			output.print("about.html");
		output.print("\" name=\"main\" MARGINWIDTH=0 MARGINHEIGHT=0 NORESIZE>");
		// Fallback body shown by browsers without frame support, built from localized messages and
		// fixed markup.
		output.print("<NOFRAMES><BODY BGCOLOR=#FFFFFF><CENTER><H2>ServletExec Admin</H2></CENTER>");
		output.print(AdminMsg.getMessage("NEEDS_FRAMES"));
		output.print("<UL><A HREF=\"http://home.netscape.com/\">Netscape Navigator</A> (version 3.0 or higher)<BR>");
		output.print("<A HREF=\"http://www.microsoft.com/\">Microsoft Internet Explorer</A> (version 3.0 or higher)</UL>");
		output.print(AdminMsg.getMessage("INSTALL_BROWSER"));
		output.print("</BODY></NOFRAMES>");
		output.print("</FRAMESET></HTML>");
	}

	/**
	 * A null request is logged and treated as not Unix, rather than being passed to the string
	 * overload.
	 */
	public static boolean clientIsUnix( HttpServletRequest request )
	{
	    if ( request == null )
	    {
			System.out.println(ErrorMsg.getMessage("ERR_NULL_REQUEST"));
			return false;
		}

		return clientIsUnix(request.getHeader("USER-AGENT"));
	}

	// true if the user agent names an X11 client
	public static boolean clientIsUnix(String userAgent)
	{
		// A missing header counts as not Unix.
		if(userAgent == null)
			return false;

		// The test is a case-sensitive substring search anywhere in the string, including index 0.
		// For example, "X11; Linux" returns true, and "x11" returns false.
		if(userAgent.indexOf("X11") == -1)
			return false;
		return true;
	}
}
