/*
 * Serves the servlet engine's admin console: service() picks a handler from the request's path
 * info and, for most paths, ends by forwarding to a JSP under /admin. Static .css, .js, .html,
 * .gif and .jpg files are streamed from the classpath. Any other .jsp path is dispatched to its
 * generated servlet. Each named action decodes the POST body or parameters, changes static
 * settings held by ServletExec, ServletExecServer, Logger or the current ServerHostInfo, saves
 * them with a Write* call, and hands a message and a writeError flag to the page. A host's
 * application lists (applName, applPath, applLocation, applications) are parallel vectors that
 * AddApplication and removeApplication keep in step. Every non-static request must first pass
 * allowIP against the host's allow lists.
 */
package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.XADataSource;

/**
 * All handlers are static and share global settings, while service() is synchronized on the one
 * servlet instance, so admin requests through this servlet run one at a time.
 */
public final class AdminServlet extends HttpServlet {
	
	/*========================================================== constants ===*/
	
	private static final int DEFAULT_ENTRIES = 25;
	/**
	 * Log file shown by the view-logs form when the request names none.
	 */
	private static final String DEFAULT_VIEWLOG = "Servlet.log";
	
	/**
	 * Monitor page refresh interval, used whenever the posted interval is missing or does not
	 * parse.
	 */
	public static final int DEFAULT_REFRESH_INTERVAL = 10;
	
	public static final int MIN_LOG = 10;
	public static final int MAX_LOG = 200;
	public static final int MIN_ROLL = 8;
	public static final int MAX_ROLL = 5000;
	
	/**
	 * Set to true by SetVMSettings, SetClasspath, SetVMOptions, SetSELogging and SetWSSettings
	 * after saving; nothing in this class sets them back to false.
	 */
	public static boolean vmSettingsChanged = false;
	public static boolean classpathChanged = false;
	public static boolean vmOptionsChanged = false;
	public static boolean seLoggingChanged = false;
	public static boolean wsSettingsChanged = false;
	
	/**
	 * Action values compared with the "action" parameter next to the localized button labels, so
	 * an edit link can send a fixed word that does not depend on the language of the labels.
	 */
	private static final String EDIT_SERVER_ACTION = "editServer";
	public static final String EDIT_DS_ACTION = "editDataSource";
	public static final String EDIT_APP_ACTION = "editApp";
	
	/*========================================================= variables ====*/
	
	private static final byte[] LOCAL_IP = { 127, 0, 0, 1 };
	/**
	 * Filled once in the static initializer: one row of three localized column headings each for
	 * the role, user and group tables.
	 */
	private static String[][] Rtitles;
	/**
	 * Entity name of each column, row by row in the same order as Rtitles.
	 */
	private static String[][] Rorder;
		
	/*================================================= public methods ====*/
	
	public synchronized void service(HttpServletRequest req,
		HttpServletResponse res) throws ServletException, IOException {
		
		// When this servlet is reached through an include, getPathInfo() returns the outer
		// request's value, so the include attribute is read first.
		String pathInfo = (String)req.getAttribute("javax.servlet.include.path_info");
		if (pathInfo == null) pathInfo = req.getPathInfo();
		// Without path info nothing can be routed; the reason is logged and an empty response is
		// returned.
		if (pathInfo == null) {
			System.out.println("AdminServlet must be invoked with path info - " + req.getRequestURI());
			return;
		}
		
		// handle any request for a file from the ServletExecAdmin.jar 
		// as a static resource
		boolean isStatic = false;
		// Static resources are recognized only by extension, and the content type is set here
		// because returnStaticResource copies bytes without setting one.
		if (pathInfo.endsWith(".css")) {
			isStatic = true;
			res.setContentType("text/css");
		}
		else if (pathInfo.endsWith(".js")) {
			isStatic = true;
			res.setContentType("application/x-javascript");
		}
		else if (pathInfo.endsWith(".html")) {
			isStatic = true;
			res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
		}
		else if (pathInfo.endsWith(".gif")) {
			isStatic = true;
			res.setContentType("image/gif");
		}
		else if (pathInfo.endsWith(".jpg")) {
			isStatic = true;
			res.setContentType("image/jpeg");
		}
		
		// Static resources skip the IP check and the request unwrapping below.
		if (isStatic) {
			returnStaticResource(req, res, pathInfo);
			return;
		}
		
		// Every dynamic page is HTML in the charset named by the CHARSET message.
		res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
		
		// The server's own Request type is needed for PostArgs() and for getParameter(name,
		// encoding), which the handlers use.
		Request request = (Request)SERequestDispatcher.getWrappedRequest(req);
		PrintWriter output = res.getWriter();
		
		String serverHost = request.getServerHost();
		// Host keys are compared as given here; the host must already be registered, because its
		// allow lists are read next.
		ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get(serverHost);
		
		// The remote address must match loopback, the host's allow list or the local machine
		// before any admin page or action runs.
		if (allowIP(req.getRemoteAddr(), info.allow_ipv4, info.allow_ipv6) == false) {
			output.print(ErrorPageMsg.getMessage("BAD_IP"));
			return;
		}
		
		// The JSP pages read the host settings and the Unix-client flag from these attributes.
		req.setAttribute("info", info);
		req.setAttribute("unix", new Boolean(clientIsUnix(req)));
		
		// JSP pages under /admin
		if (pathInfo.endsWith(".jsp")) {
			// ".jsp" is removed with length()-4, so "/admin/help/topic.jsp" becomes
			// "/servlet/peldalin._admin._help._topic_xjsp" and "/admin/vmSettings.jsp" becomes
			// "/servlet/peldalin._admin._vmSettings_xjsp"; any other path is expected to begin
			// with "/admin/".
			String servletURL;
			// JSP pages under /admin/help
			if (pathInfo.startsWith("/admin/help/"))
				servletURL = "/servlet/peldalin._admin._help._" + pathInfo.substring("/admin/help/".length(), pathInfo.length()-4) + "_xjsp";
			else
				servletURL = "/servlet/peldalin._admin._" + pathInfo.substring("/admin/".length(), pathInfo.length()-4) + "_xjsp";
			
			// A failure to build the dispatcher is printed and then handled like a null dispatcher
			// below.
			RequestDispatcher rd = null;
			try {
				rd = req.getRequestDispatcher(servletURL);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
			
			if (rd != null) {
				// The dispatch matches how this servlet was reached: a forward for a direct
				// request, an include when it was itself included.
				if (req.getAttribute("javax.servlet.include.path_info") == null)
					rd.forward(req, res);
				else
					rd.include(req, res);
			}
			else {
				System.out.println("ServletExec: failed to get request dispatcher for a JSP page's generated servlet in AdminServlet.");
			}
			
			return;
		}
		
		// default to the default admin page
		if (pathInfo.equals("/admin") || pathInfo.equals("/")) {
			req.getRequestDispatcher("/admin/default.jsp").forward(req,res);
		}
		
		else if (pathInfo.equals("/admin/register")) {
			ReturnRegister(req, res, true, null, false);
		}
		
		else if (pathInfo.equals("/admin/SetRegister")) {
			// The raw POST body is passed on, and SetRegister decodes it itself.
			SetRegister(req, res, output, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/viewlogs")) {
			DisplayViewLogsForm(req, res, DEFAULT_ENTRIES, DEFAULT_VIEWLOG, false);
		}
		
		else if (pathInfo.equals("/admin/ViewLogEntries")) {
			ViewLogEntries(req, res, output, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetVMSettings")) {
			SetVMSettings(req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetClasspath")) {
			SetClasspath(req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetVMOptions")) {
			SetVMOptions(req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetWSSettings")) {
			SetWSSettings(req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetAccessLogs")) {
			SetAccessLogs(req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetApplications")) {
			SetApplications(request, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/CreateAppDirectoryStructure")) {
			CreateAppDirectoryStructure(request, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/AddApplication")) {
			EditApplication(true, req, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/EditApplication")) {
			EditApplication(false, req, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetRole")) {
			SetRole(request, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/ReturnRole")) {
			// Both role paths go to SetRole, which decides what to do from the action prefix.
			SetRole(request, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetMappings")) {
			SetMappings(req, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetDataSources")) {
			SetDataSources(request, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/AddDataSource")) {
			EditDataSource(true, req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/EditDataSource")) {
			EditDataSource(false, req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetServers")) {
			SetServers(request, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/AddServer")) {
			EditServer(true, req, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/EditServer")) {
			EditServer(false, req, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetSELogging")) {
			SetSELogging(req, res, request.PostArgs());
		}
		
		else if (pathInfo.equals("/admin/SetDebug")) {
			SetDebug(req, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetMonRequests")) {
			SetMonRequests(request, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetMonSessions")) {
			SetMonSessions(request, res, request.PostArgs(), info);
		}
		
		else if (pathInfo.equals("/admin/SetMonThreads")) {
			SetMonThreads(request, res, request.PostArgs());
		}
		else {
			// default to the default admin page
			req.getRequestDispatcher("/admin/default.jsp").forward(req,res);
			// The fallback first forwards to the main page and then logs the unknown path, so the
			// user still sees a page.
			Object[] args = { pathInfo };
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_ADMIN_REQ"), args));		
		}
	}
	
	/**
	 * Reads "com/seldabex/servletexec/resources" plus the path through the system class loader and
	 * uses the modification time of lib/ServletExecAdmin.jar under the home directory for
	 * Last-Modified and for 304 replies.
	 */
	private void returnStaticResource(HttpServletRequest request, 
		HttpServletResponse response, String pathInfo) throws IOException {
		
		File seAdminJar = new File(ServletExec.homeDir + ServletExec.FS
			+ "lib" + ServletExec.FS + "ServletExecAdmin.jar");
		
		// cache the lastModified value from ServletExecAdmin.jar
		long seAdminLastMod;
		// -1 stands for an unknown time and stops the Last-Modified header from being sent further
		// down.
		if (seAdminJar.exists())
			seAdminLastMod = seAdminJar.lastModified();
		else
			seAdminLastMod = -1;
		
		// if we were not invoked via a JSP include
		// and we know the browser's If-Modified-Since
		// set the status code so that the browser will
		// just use its cached copy of the resource
		if (seAdminJar.exists()
			&& request.getAttribute("javax.servlet.include.request_uri") == null) {
			
			// A 304 is tried only for a direct request; an included resource is always copied into
			// the including page.
			String ifModified = request.getHeader("If-Modified-Since");
			if (ifModified != null) {
				
				// convert the If-Modified-Since date string to java.util.Date
				// browser should always use the date format shown
				// but just in case, we'll watch for Exceptions...
				try {
					// The English locale lets day and month names parse whatever the server's
					// default locale is; if parsing fails, parse returns null and the next steps
					// throw into the empty catch, so the resource is simply sent.
					SimpleDateFormat rfc1123Format = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
					Date d = rfc1123Format.parse(ifModified, new ParsePosition(0));
					
					// use a Calendar to convert to GMT (i.e. compensate for
					// daylight saving time), remember, lastModified is in GMT
					Calendar cal = Calendar.getInstance(Locale.ENGLISH);
					cal.setTime(d);
					TimeZone zone = cal.getTimeZone();
					// The text was parsed in the default time zone although it is GMT, so that
					// zone's offset is added back. Example: with an offset of +2h, "10:00:00 GMT"
					// parses as 08:00 UTC and becomes 10:00 UTC after the add.
					int offset = zone.getOffset(cal.get(Calendar.ERA),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DATE), cal.get(Calendar.DAY_OF_WEEK),
						cal.get(Calendar.MILLISECOND));
					cal.add(Calendar.MILLISECOND, offset);
					
					// millisecond values can vary, so just
					// convert them to UNIX timestamps to compare them
					long requestTime = cal.getTime().getTime()/1000;
					long fileTime = seAdminLastMod/1000;
					if (requestTime == fileTime) {
						// A 304 carries no body, so the length is set to zero before returning.
						response.setContentLength(0);
						// send back the 304 status code
						response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
						return;
					}
				}
				// do nothing, just get the resource
				catch (Exception e) { }
			}
		}
		
		// /login/* really refers to /admin/*
		if (pathInfo.startsWith("/login/"))
			pathInfo = "/admin/" + pathInfo.substring("/login/".length());
		
		// get a stream for the requested resource
		InputStream in = ClassLoader.getSystemResourceAsStream(
			"com/seldabex/servletexec/resources" + pathInfo);
		
		// If the resource is missing, only a console line is written and the response stays empty.
		if (in != null) {
		
			if (seAdminLastMod != -1)
				response.setDateHeader("Last-Modified", seAdminLastMod);
			
			// Images are copied as raw bytes, 4096 at a time; text is decoded with the platform
			// default charset and written through the response writer, which encodes with the
			// response charset.
			if (pathInfo.endsWith(".gif") || pathInfo.endsWith(".jpg")) {
				OutputStream out = response.getOutputStream();
				byte[] data = new byte[4096];
				int num;
				while ((num = in.read(data, 0, data.length)) != -1)
					out.write(data, 0, num);
			}
			else {
				// text resources are copied through a Reader and Writer
				InputStreamReader isr = new InputStreamReader(in);
				// The writer is taken only in this branch, because a response cannot give out both
				// its output stream and its writer.
				PrintWriter out = response.getWriter();
				char[] data = new char[4096];
				int num;
				while ((num = isr.read(data, 0, data.length)) != -1)
					out.write(data, 0, num);
				isr.close();
			}
			in.close();
		}
		else {
			// The full resource name is logged so that a wrong path is easy to see.
			System.out.println("ServletExec: failed to get input stream"
				+ " for static resource in AdminServlet - "
				+ "com/seldabex/servletexec/resources" + pathInfo);
		}
	}
	
	/*================================================ public methods ====*/
	
	public static boolean clientIsUnix(HttpServletRequest request) {
		// A null request is logged and treated as a client that is not Unix.
		if (request == null) {
			System.out.println(ErrorMsg.getMessage("ERR_NULL_REQUEST"));
			return false;
		}
		return clientIsUnix(request.getHeader("USER-AGENT"));
	}
	
	/**
	 * A client counts as Unix when its User-Agent contains "X11"; a missing header counts as not
	 * Unix.
	 */
	public static boolean clientIsUnix(String userAgent) {
		if (userAgent == null) return false;
		// The match is case-sensitive, so "x11" does not count.
		if (userAgent.indexOf("X11") == -1)
			return false;
		return true;
	}

	// Shorter form of StandardHeader with default values for the link and script flags.
	public static String StandardHeader(String action, String title, String serverHost, String userAgent) {
		// Black links are off and the includelog flag is false.
		return StandardHeader(action, title, serverHost, false, false, userAgent);
	}

	/**
	 * Builds the page head, the style sheet and the opening of a POST form whose target is action,
	 * and leaves an H2 title open and closed. The caller must print the body and StandardFooter
	 * after it. A client that clientIsUnix reports as Unix gets Helvetica first and fonts 2pt
	 * larger. The logging script of the older admin pages (includelog) is not kept: the logging
	 * page is a JSP page now.
	 */
	public static String StandardHeader(String action, String title,
	                                    String servhost, boolean useblack, boolean includelog, String useragent)
	{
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
		// Black links, together with the ALINK colour added to BODY below, are used only when useblack
		// is set.
		if (useblack) {
			header.append( "a:link      { color: black; text-decoration: underline }\n" );
			header.append( "a:visited   { color: black; text-decoration: underline }\n" );
			header.append( "a:hover     { color: black; font-weight: bold; text-decoration: underline }\n" );
		}
		header.append( "-->\n" );
		header.append( "</STYLE>\n" );
		header.append("</HEAD><BODY BGCOLOR=#FFFFFF");
		if (useblack) { header.append(" ALINK=#999999"); }
		header.append("><DIV STYLE=\"margin: 2%\">\n" );
		// The action and the title go into the markup unescaped, so callers pass text that is
		// already safe as HTML.
		header.append("<FORM ACTION=\"").append(action).append("\" METHOD=\"POST\">\n");
		header.append("<H2>").append(title);
		// Server host line is shown only when there are more than two server hosts
		if ( servhost != null && ServletExec.serverHosts.size() > 2 ) {
			Object[] args = { servhost };
			header.append("<BR>&nbsp;&nbsp;").append(MessageFormat.format(AdminMsg.getMessage ("FOR_VS"), args));
		}
		header.append("</H2>\n");
		return header.toString();
	}

	/**
	 * Read from AdminMsg once, when the class is initialized.
	 */
	public static final String StandardFooter = AdminMsg.getMessage ("STANDARD_FOOTER");
	
	/*================================================= private methods ====*/
	
	private static void ReturnRegister(HttpServletRequest request,
		HttpServletResponse response, boolean serialValid, String serial,
		boolean writeError) {
		
		// Any mode other than 0 counts as registered; SetRegister writes the mode values used
		// here.
		boolean registered = (ServletExec.mode != 0);
		
		// register.jsp shows its result only through these four attributes.
		request.setAttribute("serialValid", new Boolean(serialValid));
		request.setAttribute("writeError", new Boolean(writeError));
		request.setAttribute("registered", new Boolean(registered));
		request.setAttribute("serial", serial);
		
		try {
			request.getRequestDispatcher("/admin/register.jsp").forward(request,response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * Decodes the POST pairs, checks a posted serial through MsgPoolInit, sets ServletExec.mode,
	 * serial and related fields, saves the server prefs, and shows register.jsp again. Register
	 * wins when both buttons are posted, and the last "serial" pair posted is the one kept.
	 */
	private static void SetRegister(HttpServletRequest request,
		HttpServletResponse response, PrintWriter output, String postArgs)
		throws IOException {
		
		boolean register = false;     // should we register?
		boolean unregister = false;   // should we unregister?
		boolean serialValid = false;  // is serial valid
		NVPair serial = null;         // serial
		boolean writeError = false;   // did we have trouble writing serial to prefs?
		
		// With no POST body neither flag is set, so nothing is forwarded and the response stays
		// empty.
		if (postArgs != null) {
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			
			NVPair rootusername = null;
			NVPair rootpassword = new NVPair("","");
			NVPair confirm = new NVPair("","");
			NVPair allow = null;
			NVPair sslRequired = null;
			NVPair temp;
			
			// Only the serial field and the two button names count; any other pair is ignored.
			while ((temp = dec.getNVPair()) != null) {
				
				if (temp.name.equals("serial")) {
					serial = temp;
				}
				else if (temp.name.equals("Register")) {
					register = true;
				}
				else if (temp.name.equals("Unregister")) {
					unregister = true;
				} 
			}
			
			// Every failure below sets mode to 0 and leaves serialValid false, so the page reports
			// an invalid serial.
			if (register) {
				
				try {
					if (serial != null && serial.value != null) {
						// An IllegalArgumentException from decode or any getter goes to the catch
						// at the end, which logs ERR_REGISTRATION_FAILURE.
						long licenseKey = MsgPoolInit.decode(serial.value.trim());
						
						// make sure we got a ServletExec key
						if (MsgPoolInit.getPoolType(licenseKey) != 1) {
							
							ServletExec.mode = 0;
							Object[] args = { new Integer(
								MsgPoolInit.getPoolType(licenseKey)) };
							System.out.println(MessageFormat.format(
								ErrorMsg.getMessage("ERR_INVALID_PRODUCT"), args));
						}
						else if (MsgPoolInit.getMode(licenseKey) == 2) {
							// The key's value plus "." must be a prefix of the literal: a value of
							// 5 gives "5." and is accepted, while 4 gives "4." and is rejected.
							if (!"5.0.0.10".startsWith(MsgPoolInit.getPoolMaxSize(licenseKey) + ".")) {
								ServletExec.mode = 0;
								Object[] args = { MsgPoolInit.getPoolMaxSize(licenseKey) + ".x" };
								System.out.println(MessageFormat.format(
									ErrorMsg.getMessage("ERR_INVALID_VERSION"), args));
							}
							else {
								// The accepted key sets cpus, mode 2 and the serial, and then the
								// prefs are written; writeError carries the result to the page.
								ServletExec.cpus = MsgPoolInit.getHosts(licenseKey);
								ServletExec.mode = 2;
								ServletExec.serial = serial.value;
								serialValid = true;
								writeError = ServletExecSettings.WriteServerPrefs();
							}
						}
						else {
							// set the expDate so that, if ServletExec
							// is evaluating, we can report the date
							// that the key expired
							ServletExec.expDate = new GregorianCalendar();
							// clear() removes the current time before the date is built. The month
							// is given 1-based, so 1 is subtracted: month 3 becomes the Calendar
							// index 2, which is March.
							ServletExec.expDate.clear();
							ServletExec.expDate.set(Calendar.MONTH, MsgPoolInit.getMsgMonth(licenseKey)-1);
							ServletExec.expDate.set(Calendar.DAY_OF_MONTH, MsgPoolInit.getMsgDay(licenseKey));
							ServletExec.expDate.set(Calendar.YEAR, MsgPoolInit.getMsgYear(licenseKey));
							
							// An expired key sets mode 0, but expDate is kept so that the logged
							// message can show the expiry date.
							if (MsgPoolInit.expired(licenseKey)) {
								ServletExec.mode = 0;
								DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG);
								Object[] args = { formatter.format(ServletExec.expDate.getTime()) };
								System.out.println(MessageFormat.format(
									ErrorMsg.getMessage("ERR_KEY_EXPIRED"), args));
							}
							else {
								// An unexpired key of this kind sets mode 1 and is saved like a
								// mode 2 key.
								ServletExec.mode = 1;
								ServletExec.serial = serial.value;
								serialValid = true;
								writeError = ServletExecSettings.WriteServerPrefs();
							}
						}
					}
				}
				catch (IllegalArgumentException e) {
					ServletExec.mode = 0;
					String msg = e.getMessage();
					Object[] args = {msg};
					System.out.println(MessageFormat.format(
						ErrorMsg.getMessage("ERR_REGISTRATION_FAILURE"), args));
				}
			}
			else if (unregister) {
				// The serial is stored as the four-letter string "null", not as a null reference,
				// before the prefs are written.
				ServletExec.mode = 0;
				ServletExec.serial = "null";
				writeError = ServletExecSettings.WriteServerPrefs();
			}
		}
		// The serial text is shown back only after a Register attempt; after Unregister the page
		// gets serialValid true and no serial.
		if (register)
			ReturnRegister(request, response, serialValid, serial != null ? serial.value : null, writeError);
		else if (unregister) {
			ReturnRegister(request,response,true,null,writeError);
		}
	}
	
	/**
	 * The form is included when ViewLogEntries needs it at the top of the same response before the
	 * log lines, and forwarded when it is the whole page.
	 */
	private static void DisplayViewLogsForm(HttpServletRequest request,
		HttpServletResponse response, int entries, String viewLog,
		boolean doInclude) {
		
		request.setAttribute("entries", new Integer(entries));
		request.setAttribute("viewLog", viewLog);
		request.setAttribute("isInclude", new Boolean(doInclude));
		
		try {
			// Dispatch errors are logged, never thrown to the caller.
			if (doInclude)
				request.getRequestDispatcher("/admin/displayViewLogsForm.jsp").include(request, response);
			else
				request.getRequestDispatcher("/admin/displayViewLogsForm.jsp").forward(request, response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * Makes text HTML-safe for display: &, < and > become entities and every space becomes &nbsp;
	 * so runs of spaces stay visible. Quotes are not changed, and a null argument throws. Example:
	 * "a <b>" becomes "a&nbsp;&lt;b&gt;".
	 */
	public static String encodeHTML(String s) {
		// The buffer starts at the input length, and each entity grows it as needed.
		StringBuffer b = new StringBuffer(s.length());
		for (int i=0;i<s.length();i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&':
					b.append("&amp;");
					break;
				case '<':
					b.append("&lt;");
					break;
				case '>':
					b.append("&gt;");
					break;
				case ' ':
					b.append("&nbsp;");
					break;
				default:
					b.append(c);
			}
		}
		return b.toString();
	}
	
	/**
	 * Reads the named log file and shows its last lines under the view-logs form; read errors are
	 * printed in the page after the form instead of being thrown.
	 */
	private static void ViewLogEntries(HttpServletRequest request,
		HttpServletResponse response, PrintWriter output, String postArgs,
		ServerHostInfo info) throws IOException {
		
		String logfile = null;
		// -1 marks "not posted", and the check below turns it into the default.
		int entries = -1;
		
		if (postArgs != null) {
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			
			while ((nvp = dec.getNVPair()) != null) {
				if (nvp.name.equalsIgnoreCase("logfile"))
					logfile = nvp.value;
				else if (nvp.name.equalsIgnoreCase("entries")) {
					try {
						entries = Integer.parseInt(nvp.value);
					}
					catch (NumberFormatException e) {
						entries = DEFAULT_ENTRIES;
					}
				}
			}
		}
		
		// A missing, zero, negative or non-numeric count shows 25 lines.
		if (entries <= 0)
			entries = DEFAULT_ENTRIES;
		
		// The form comes first in every case, with the posted file or the default name selected.
		if (logfile == null)
			DisplayViewLogsForm(request, response, entries, DEFAULT_VIEWLOG, true);
		else
			DisplayViewLogsForm(request, response, entries, logfile, true);
		
		// Without a posted file name only the form is shown.
		if (logfile == null) return;
		
		// A name holding any path separator, or equal to "." or "..", fails the getName() test.
		// For example "sub/x.log" gives getName "x.log", which differs, and a
		// FileNotFoundException goes to the catch below.
		try {
			// log files are named directly within their log directory
			if (!new File(logfile).getName().equals(logfile)
				|| logfile.equals("..") || logfile.equals("."))
				throw new FileNotFoundException(logfile);
			
			boolean displayingAccessLog = false;
			FileInputStream fis;
			// Names starting with "access.log" are read from the access logs folder. For the
			// current file, "access.log" in any case, the buffered entries are written out first
			// so they appear; any other name is read from seLogDirPath, which is joined with no
			// separator and so must end with one.
			if (logfile.startsWith("access.log")) {
				if (logfile.equalsIgnoreCase("access.log")) {
					// flush the buffered access logs to disk
					ServletExecServer.getAccessLogger().FlushBuffer();
				}
				fis = new FileInputStream(ServletExecServer.getSettings().getAccessLogsDir() + ServletExec.FS + logfile);
				displayingAccessLog = true;
			}
			else
				fis = new FileInputStream(ServletExec.seLogDirPath + logfile);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			Vector lines = new Vector();
			String line;
			while ((line = br.readLine()) != null) {
				if (lines.size() == entries)
					lines.removeElementAt(0);
				lines.addElement(line);
			}
			
			// The JSP gets the count and the name for its heading, and the kept lines in file
			// order.
			Object[] args = { new Integer(entries), logfile };
			request.setAttribute("args", args);
			request.setAttribute("lines", lines);
			request.getRequestDispatcher("/admin/viewLogEntries.jsp").include(request, response);
		}
		catch (Exception e) {
			// Closing table tags are printed before the error text, ahead of DISPLAY_ERROR.
			output.print("</td></tr></table>");
			// The file name came from the request, so it is HTML-encoded before it goes into the
			// page, and so is the exception text.
			Object[] args = { new Integer(entries) , encodeHTML(logfile) };
			output.print(MessageFormat.format(AdminMsg.getMessage("DISPLAY_ERROR"), args));
			Object[] exceptionArgs = { encodeHTML(String.valueOf(e)) };
			output.print(MessageFormat.format(AdminMsg.getMessage("CAUGHT_EXCEPTION"), exceptionArgs));
			ServletExec.logException(e);
		}
	}
	
	/**
	 * Saves the VM settings either from the posted fields or, when setDefaults is present, from
	 * fixed defaults; it then writes the prefs, sets vmSettingsChanged and forwards to
	 * vmSettings.jsp. The prefs are written even when there was no POST body.
	 */
	private static void SetVMSettings(HttpServletRequest request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		// setDefaults takes priority, and any other posted fields are then ignored.
		if (request.getParameter("setDefaults") != null) {
			ServletExec.nativeStackSize      = 128;
			ServletExec.javaStackSize        = 400;
			ServletExec.minHeapSize          = 4096;
			ServletExec.maxHeapSize          = 65536;
			ServletExec.enableVerboseGC      = false;
			ServletExec.verbose              = false;
			ServletExec.enableJITC           = true;
			ServletExec.enableClassGC        = true;
			ServletExec.disableAsyncGC       = false;
			ServletExec.verify               = 1;
			ServletExec.javaVM               = 0;
			ServletExec.systemOut            = "com.seldabex.servletexec.SESystemOutputStream";
			ServletExec.systemErr            = "com.seldabex.servletexec.SESystemOutputStream";
		}
		else if (postArgs != null) {
			// A field missing from the POST keeps its current value, because only the names found
			// are assigned.
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			
			while ((nvp = dec.getNVPair()) != null) {
				if (nvp.name.equalsIgnoreCase("nativeStackSize")) {
					try {
						int size = Integer.parseInt(nvp.value);
						// Stack sizes must be at least 1, and both heap sizes below must be at
						// least 4096; a smaller value is logged as ERR_ILLEGAL_VALUE and the old
						// one stays (e.g. minHeapSize "2048").
						if (size >= 1) {
							ServletExec.nativeStackSize = size;
						}
						else {
							Object[] args = { "nativeStackSize", new Integer(size) };
							System.out.println(MessageFormat.format(
								ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
						}
					}
					catch (NumberFormatException e) {
						// Non-numeric text is logged, and the field keeps its previous value.
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("javaStackSize")) {
					try {
						int size = Integer.parseInt(nvp.value);
						if (size >= 1) {
							ServletExec.javaStackSize = size;
						}
						else {
							Object[] args = { "javaStackSize", new Integer(size) };
							System.out.println(MessageFormat.format(
								ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
						}
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("minHeapSize")) {
					try {
						int size = Integer.parseInt(nvp.value);
						if (size >= 4096) {
							ServletExec.minHeapSize = size;
						}
						else {
							Object[] args = { "minHeapSize", new Integer(size) };
							System.out.println(MessageFormat.format(
								ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
						}
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("maxHeapSize")) {
					try {
						int size = Integer.parseInt(nvp.value);
						if (size >= 4096) {
							ServletExec.maxHeapSize = size;
						}
						else {
							Object[] args = { "maxHeapSize", new Integer(size) };
							System.out.println(MessageFormat.format(
								ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
						}
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("enableVerboseGC")) {
					// Only "true", in any case, turns a flag on; any other posted value turns it
					// off.
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.enableVerboseGC = true;
					else
						ServletExec.enableVerboseGC = false;
				}
				else if (nvp.name.equalsIgnoreCase("verbose")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.verbose = true;
					else
						ServletExec.verbose = false;
				}
				else if (nvp.name.equalsIgnoreCase("enableJITC")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.enableJITC = true;
					else
						ServletExec.enableJITC = false;
				}
				else if (nvp.name.equalsIgnoreCase("enableClassGC")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.enableClassGC = true;
					else
						ServletExec.enableClassGC = false;
				}
				else if (nvp.name.equalsIgnoreCase("disableAsyncGC")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.disableAsyncGC = true;
					else
						ServletExec.disableAsyncGC = false;
				}
				else if (nvp.name.equalsIgnoreCase("verify")) {
					// NONE maps to 0 and ALL to 2; any other text, including an empty value, gives
					// 1.
					if (nvp.value.equalsIgnoreCase("NONE"))
						ServletExec.verify = 0;
					else if (nvp.value.equalsIgnoreCase("ALL"))
						ServletExec.verify = 2;
					else
						ServletExec.verify = 1;
				}
				else if (nvp.name.equalsIgnoreCase("javaVM")) {
					// HOTSPOT is 1, IBM 2 and SERVER_HOTSPOT 3; anything unknown gives 0.
					if (nvp.value.equalsIgnoreCase("HOTSPOT"))
						ServletExec.javaVM = 1;
					else if (nvp.value.equalsIgnoreCase("SERVER_HOTSPOT"))
						ServletExec.javaVM = 3;
					else if (nvp.value.equalsIgnoreCase("IBM"))
						ServletExec.javaVM = 2;
					else
						ServletExec.javaVM = 0;
				}
				else if (nvp.name.equalsIgnoreCase("systemOut")) {
					// Class names are stored as typed, without a check that the class exists.
					ServletExec.systemOut = nvp.value;
				}
				else if (nvp.name.equalsIgnoreCase("systemErr")) {
					ServletExec.systemErr = nvp.value;
				}
			}
		}
		
		// The result of the write is passed to the page as writeError.
		writeError = ServletExec.WriteVMSettingsPrefs();
		// The flag is set even when the save reported an error.
		vmSettingsChanged = true;
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/vmSettings.jsp").forward(request, response);
	}
	
	/**
	 * Replaces the whole classpath list with the posted "path" values in posted order, saves it
	 * unless the server type is 5, and shows classpath.jsp; without a POST body nothing changes.
	 */
	private static void SetClasspath(HttpServletRequest request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		if (postArgs != null) {
			// The list is emptied first, so a POST with no path fields leaves an empty classpath.
			ServletExec.classpath.removeAllElements();
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			while ((nvp = dec.getNVPair()) != null) {
				// The emptiness test runs before trimming, so a value made only of blanks is
				// stored as an empty entry.
				if (nvp.name.equalsIgnoreCase("path") && nvp.value.length() > 0)
					ServletExec.classpath.addElement(nvp.value.trim());
			}
			// With server type 5 the list is changed in memory only; writeError stays false and
			// the flag is still set.
			if (ServletExec.context.getServerType() != 5)
				writeError = ServletExec.WriteClasspathPrefs();
			classpathChanged = true;
		}
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/classpath.jsp").forward(request, response);
	}
	
	/**
	 * Works like SetClasspath for the "option" fields: the list is emptied and refilled in posted
	 * order, and it is always saved when a POST body exists.
	 */
	private static void SetVMOptions(HttpServletRequest request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		if (postArgs != null) {
			// As with the classpath, posting no option fields clears every VM option.
			ServletExec.vmOptions.removeAllElements();
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			while ((nvp = dec.getNVPair()) != null) {
				if (nvp.name.equalsIgnoreCase("option") && nvp.value.length() > 0)
					ServletExec.vmOptions.addElement(nvp.value.trim());
			}
			writeError = ServletExec.WriteVMOptions();
			vmOptionsChanged = true;
		}
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/vmOptions.jsp").forward(request, response);
	}
	
	/**
	 * Adds or edits a host. Checks run in order: a duplicate on add, a rename of "default", a
	 * rename onto an existing name, then an empty name. A renamed host is shut down, removed and
	 * its pref folder deleted; then the host is updated in place or created, the server prefs are
	 * saved, and the list page or the edit page is shown.
	 */
	private static void EditServer(boolean adding, HttpServletRequest request,
		HttpServletResponse response, String postArgs, ServerHostInfo info)
		throws IOException, ServletException {
		
		boolean writeError = false;
		
		String message = null;
		String hostName = request.getParameter("serverName");
		String servletFolder = request.getParameter("servletsFolder");
		String allowedIPs = request.getParameter("allow");
		String errorPage = request.getParameter("errorPage");
		String oldHostName = request.getParameter("oldServerName");
		
		// Context sharing is on only when the field is "enabled" in any case; absent or other
		// values turn it off.
		boolean contextSharing = false;
		String contextSharingStr = request.getParameter("contextSharing");
		if (contextSharingStr != null && contextSharingStr.equalsIgnoreCase("enabled")) {
			contextSharing = true;
		}
		
		// serverHosts keys are lower-case, so on add "Foo" clashes with an existing "foo".
		if (adding) {
			if (ServletExec.serverHosts.get(hostName.toLowerCase()) != null) {
				message = AdminMsg.getMessage("VS_ALREADY_CONFIGURED");
				ReturnEditServer(adding, message, request, response, false);
				return;
			}
		}
		ServerHostInfo oldHost = null;
		// A rename is seen only when both names are posted and differ exactly; for a change of
		// case alone, "Foo" to "foo", the equalsIgnoreCase guard below keeps the host from
		// clashing with itself.
		if (oldHostName != null && hostName != null && !hostName.equals(oldHostName)) {
			// The host named "default" cannot be renamed.
			if (oldHostName.equalsIgnoreCase("default")) {
				message = AdminMsg.getMessage("VS_DEFAULT_NAME_CHANGE");
				ReturnEditServer(adding, message, request, response, false);
				return;
			}
			
			// The new name may not belong to another configured host.
			if (!hostName.equalsIgnoreCase(oldHostName) && ServletExec.serverHosts.get(hostName.toLowerCase()) != null) {
				message = AdminMsg.getMessage("VS_ALREADY_CONFIGURED");
				ReturnEditServer(adding, message, request, response, false);
				return;
			}
			oldHost = (ServerHostInfo)ServletExec.serverHosts.get(oldHostName.toLowerCase());
		}
		
		ServerHostInfo host = null;
		
		// The name is checked only after the rename checks, but before anything is removed.
		if (hostName == null || hostName.trim().length() == 0) {
			message = AdminMsg.getMessage("SERVER_NAME_REQUIRED");
			ReturnEditServer(adding, message, request, response, false);
			return;
		}
		
		// The old host is shut down and taken out before the new one is stored. Its pref files are
		// deleted one by one and then the folder itself; each failure is logged and the rest go
		// on.
		if (oldHost != null) {
			oldHost.Shutdown();
			ServletExec.serverHosts.remove(oldHostName.toLowerCase());
			
			try {
				File prefDir = new File(ServletExec.prefFolder + oldHostName);
				// list() returns null when the folder is missing; the loop then throws, and the
				// catch below logs it.
				String[] prefFiles = prefDir.list();
				for (int i=0;i<prefFiles.length;i++) {
					File f = new File(ServletExec.prefFolder + oldHostName + ServletExec.FS + prefFiles[i]);
					if (!f.delete()) {
						Object[] args = { ServletExec.prefFolder + oldHostName + ServletExec.FS + prefFiles[i] };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
					}
				}
				// The folder can be deleted only once it is empty, which is why the files go
				// first.
				if (!prefDir.delete()) {
					Object[] args = { ServletExec.prefFolder + oldHostName };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
				}
			}
			catch (Exception e) {
				ServletExec.logException(e);
			}
		}
		
		// A non-empty servlet folder always ends with the file separator, e.g. "C:\servlets"
		// becomes "C:\servlets\".
		if (servletFolder != null && servletFolder.trim().length() > 0 && !servletFolder.endsWith(ServletExec.FS))
			servletFolder += ServletExec.FS;
		
		// An empty allow field becomes "*.*.*.*", so the checks that follow always see a non-empty
		// value.
		if (allowedIPs == null || allowedIPs.trim().length() == 0)
			allowedIPs = "*.*.*.*";
		
		// An existing host, edited without a rename or renamed only in case, is changed in place
		// so its running state is kept; otherwise a new ServerHostInfo is created with the decoded
		// allow list.
		if (ServletExec.serverHosts.containsKey(hostName.toLowerCase())) {
			host = (ServerHostInfo)ServletExec.serverHosts.get(hostName.toLowerCase());
			host.setServletsFolder(servletFolder);
			if (allowedIPs == null || allowedIPs.trim().length() == 0)
				host.setAllow(null);
			else
				host.setAllow(allowedIPs);
			if (errorPage == null || errorPage.trim().length() == 0)
				host.setErrorPage(null);
			else
				host.setErrorPage(errorPage.trim());
			host.setContextSharing(contextSharing);
		} else {
			String allowStr;
			if (allowedIPs == null || allowedIPs.trim().length() == 0)
				allowStr = null;
			else
				allowStr = allowedIPs.trim();
			// DecodeAllow turns the allow text into the form that ServerHostInfo stores.
			host = new ServerHostInfo(servletFolder, hostName,
				ServletExec.DecodeAllow(allowStr), contextSharing);
			host.setErrorPage(errorPage);
			ServletExec.serverHosts.put(hostName.toLowerCase(), host);
		}
		
		// Saved after the in-memory change, so a failed write still leaves the new settings active
		// until restart.
		writeError = ServletExecSettings.WriteServerPrefs();
		
		// After an add the host list page is shown; after an edit the edit page is shown again
		// with the success message.
		if (adding) {
			message = AdminMsg.getMessage("VS_ADDED_SUCCESS");
			request.setAttribute("message", message);
			request.setAttribute("writeError", new Boolean(writeError));
			request.getRequestDispatcher("/admin/virtualServers.jsp").forward(request, response);
		} else
			ReturnEditServer(false,
				AdminMsg.getMessage("VS_UPDATED_SUCCESS"),request,response,writeError);
	}
	
	/**
	 * Errors in the forward are logged, so callers can return right after calling this method.
	 */
	private static void ReturnEditServer(boolean adding, String message,
		HttpServletRequest request, HttpServletResponse response,
		boolean writeError) {
		
		request.setAttribute("adding", new Boolean(adding));
		request.setAttribute("writeError", new Boolean(writeError));
		request.setAttribute("message", message);
		
		try {
			request.getRequestDispatcher("/admin/editVirtualServer.jsp").forward(request, response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * Handles the host list actions. The action is compared with the localized button labels, so
	 * labels and buttons must come from the same AdminMsg text. Add and edit open the edit page;
	 * Remove shuts down and deletes each selected host except "default".
	 */
	private static void SetServers(Request request, HttpServletResponse response,
		String postArgs, ServerHostInfo info) throws IOException, ServletException {
		
		boolean writeError = false;
		String message = null;
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action", enc);
		
		// check what should be done
		if (action == null) {
			// The placeholder text normally matches no label and so falls into the unknown-action
			// branch below.
			action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		// Only the add label sets the edit page's adding flag; EDIT_SERVER_ACTION opens it in edit
		// mode.
		if (action.equals(AdminMsg.getMessage("ADD_SERVER_BUTTON"))
			|| action.equals(EDIT_SERVER_ACTION)) {
			
			ReturnEditServer(action.equals(AdminMsg.getMessage("ADD_SERVER_BUTTON")),null,request, response,false);
			return;
		}
		
		else if (action.equals(AdminMsg.getMessage("REMOVE_SERVERS_BUTTON"))) {
			
			// With no box checked, nothing is removed and no prefs are written.
			String[] serverHostNames = request.getParameterValues("remove");
			
			if (serverHostNames != null) {
				for (int i=0;i<serverHostNames.length;i++) {
					
					String hostName = serverHostNames[i];
					// "default" in any case is skipped, as is a name no longer configured.
					if (hostName.equalsIgnoreCase("default")) continue;
					
					ServerHostInfo host = (ServerHostInfo)ServletExec.serverHosts.get(hostName.toLowerCase());
					if (host == null) continue;
					// Each host is shut down before its map entry and pref folder are removed.
					host.Shutdown();
					ServletExec.serverHosts.remove(hostName.toLowerCase());
					
					File prefDir = new File(ServletExec.prefFolder + hostName);
					ApplicationInfo.DeleteDirectory(prefDir);
				}
				
				// Saved once after all removals.
				writeError = ServletExecSettings.WriteServerPrefs();
			}
		}
		
		else {
			// An unknown action is logged and also shown to the user through GENERIC_ERROR.
			Object[] args = { "SetServers", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/virtualServers.jsp").forward(request, response);
	}
	
	/**
	 * Sets the engine and servlet log options from the posted fields, saves them with
	 * LoggingSettings and sets seLoggingChanged; without a POST body nothing is saved and the page
	 * is shown as it is.
	 */
	private static void SetSELogging(HttpServletRequest request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		if (postArgs != null) {
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			
			while ((nvp = dec.getNVPair()) != null) {
				// Numbers are stored as parsed, with no range check here; text that does not parse
				// is logged and the old value stays.
				if (nvp.name.equalsIgnoreCase("max")) {
					try {
						ServletExec.max_se_backups = Integer.parseInt(nvp.value);
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("rollover")) {
					try {
						ServletExec.se_log_rollover = Integer.parseInt(nvp.value);
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("sedir")) {
					// Both folders get a trailing separator so that file names can be appended
					// straight onto them.
					ServletExec.logDir = nvp.value;
					if (!ServletExec.logDir.endsWith(ServletExec.FS))
						ServletExec.logDir += ServletExec.FS;
				}
				else if (nvp.name.equalsIgnoreCase("servletdir")) {
					ServletExec.servletLogsDir = nvp.value;
					if (!ServletExec.servletLogsDir.endsWith(ServletExec.FS))
						ServletExec.servletLogsDir += ServletExec.FS;
				}
				else if (nvp.name.equalsIgnoreCase("servletMax")) {
					try {
						Logger.slogMaxBackups = Integer.parseInt(nvp.value);
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("servletRollover")) {
					try {
						// The posted value is in kilobytes and is stored in bytes: 50 becomes
						// 51200.
						Logger.slogRolloverLimit = Integer.parseInt(nvp.value) * 1024;
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("servletBuffer")) {
					try {
						Logger.slogBufferLimit = Integer.parseInt(nvp.value);
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
			}
			
			// Written once after every field has been applied.
			writeError = LoggingSettings.WriteLoggingPrefs();
			seLoggingChanged = true;
		}
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/SELogging.jsp").forward(request, response);
	}
	
	/**
	 * Handles the data source list: add or edit opens the edit page, and Remove takes each checked
	 * name out of ServletExec.dataSources and out of JNDI, then saves. Other actions are logged as
	 * errors.
	 */
	private static void SetDataSources(Request request, HttpServletResponse response,
		String postArgs) throws IOException, ServletException {
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action", enc);
		String message = null;
		boolean writeError = false;
		
		// check what should be done
		if (action == null) {
			action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		if (action.equals(AdminMsg.getMessage("ADD_DATA_SOURCE_BUTTON"))
			|| action.equals(EDIT_DS_ACTION)) {
			
			// For an edit, a name missing from JNDI still opens the edit page, with a warning
			// message.
			if (action.equals(EDIT_DS_ACTION)) {
				String dataSourceName = request.getParameter("dataSourceName");
				if (dataSourceName != null) {
					Context ctx = null;
					Object ds = null;
					try {
						// Any lookup or context error is swallowed, leaving ds null, which brings
						// the warning below.
						ctx = new InitialContext(ServletExec.dsEnv);
						if (ctx != null)
							ds = ctx.lookup("jdbc/" + dataSourceName);
					} catch (Exception ex) {}
					// The warning is shown, but the configured entry is not changed here.
					if (ds == null)
						message = AdminMsg.getMessage("DATA_SOURCE_NOT_AVAILABE_WARNING");
				}
			}
			
			ReturnEditDataSource(action.equals(AdminMsg.getMessage("ADD_DATA_SOURCE_BUTTON")),message,request,response,false);
			return;
		}
		else if (action.equals(AdminMsg.getMessage("REMOVE_BUTTON"))) {
			// Entries are removed by exact name; a name that is not in the map is simply ignored.
			String[] dataSourceNames = request.getParameterValues("remove");
			
			if (dataSourceNames != null) {
				Context ctx = null;
				try {
					ctx = new InitialContext(ServletExec.dsEnv);
				}
				catch (Exception ex) { }
				for (int i=0;i<dataSourceNames.length;i++) {
					ServletExec.dataSources.remove(dataSourceNames[i]);
					
					// The thread's context class loader is set to ServletExec.sysClassLoader for
					// the unbind and restored in finally, even when unbind throws.
					ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
					try {
						Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);
						if (ctx != null)
							ctx.unbind("jdbc/" + dataSourceNames[i]);
					}
					catch (Exception je) {
						// just ignore this Exception
					}
					finally {
						Thread.currentThread().setContextClassLoader(prevcl);
					}
				}
				
				// Saved after all removals, and the success message is set even if some unbinds
				// failed.
				writeError = DataSourcesSettings.WriteDataSourcesPrefs();
				message = AdminMsg.getMessage("DATA_SOURCES_REMOVED_SUCCESS");
			}
		}
		else {
			Object[] args = { "SetDataSources", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/dataSources.jsp").forward(request, response);
	}
	
	/**
	 * Adds or edits a data source. It checks the name and class, makes sure the class yields a
	 * DataSource, ConnectionPoolDataSource or XADataSource, reads the bean property names of the
	 * current JNDI object, and takes the value of each from the form. It then stores the new
	 * configuration, binds it, saves, and shows the edit page again.
	 */
	private static void EditDataSource(boolean adding, HttpServletRequest request,
		HttpServletResponse response, String postArgs) {
		
		boolean writeError = false;
		String message;
		
		// The whole body runs with the system class loader as the thread context loader; the
		// finally at the end restores the previous one on every return path.
		ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);
			
			String dataSourceName = request.getParameter("dataSourceName");
			String dataSourceClass = request.getParameter("dataSourceClass");
			String dataSourceDescr = request.getParameter("dataSourceDescr");
			
			// Both the name and the class are required; the description may be empty.
			if (ApplAdminServlet.isWhiteSpace(dataSourceName)
				|| ApplAdminServlet.isWhiteSpace(dataSourceClass)) {
				
				message = AdminMsg.getMessage("DATA_SOURCE_NAME_REQUIRED");
				ReturnEditDataSource(adding,message,request,response,false);
				return;
			}
			
			// in case a .class file was selected
			if (dataSourceClass.endsWith(".class"))
				dataSourceClass = dataSourceClass.substring(0,dataSourceClass.length()-6);
			
			// A class name typed as "com.x.MyDS.class" has already been cut to "com.x.MyDS" above.
			Object o = null;
			try {
				// The instance is made with the no-arg constructor only to check its type, and is
				// then discarded. A missing class, constructor or access error is reported as an
				// instantiation error.
				o = Class.forName(dataSourceClass).newInstance();
				if ((o instanceof DataSource)
					|| (o instanceof ConnectionPoolDataSource)
					|| (o instanceof XADataSource)) {
					// ok
				}
				else {
					message = AdminMsg.getMessage("DATA_SOURCE_INVALID_CLASS");
					ReturnEditDataSource(adding,message,request,response,false);
					return;
				}
			}
			catch (Exception ex) {
				message = AdminMsg.getMessage("DATA_SOURCE_INSTANTIATION_ERROR");
				ReturnEditDataSource(adding,message,request,response,false);
				ServletExec.logException(ex);
				return;
			}
			
			// Adding looks up the new name and editing looks up the old one; the object found is
			// used only to list its bean properties, and a failed lookup leaves it null.
			Object ds = null;
			Context ctx = null;
			try {
				ctx = new InitialContext(ServletExec.dsEnv);
				// Editing needs oldDataSourceName from the form to find the running object.
				ds = ctx.lookup("jdbc/" + (adding ? dataSourceName : request.getParameter("oldDataSourceName")));
			} catch (Exception ex) {}
			
			// The duplicate check happens after the lookup, so the page reports a clash without
			// changing anything.
			if (adding) {
				// make sure the data source isn't already configured
				if (ServletExec.dataSources.get(dataSourceName) != null) {
					message = AdminMsg.getMessage("DATA_SOURCE_ALREADY_CONFIGURED");
					ReturnEditDataSource(adding,message,request,response,false);
					return;
				}
			}
			else {
				// unbind the data source from JNDI
				// and remove it from ServletExec's list
				String oldDataSourceName = request.getParameter("oldDataSourceName");
				// The old entry is removed and unbound before the new one is stored, so a rename
				// leaves nothing under the old name.
				if (oldDataSourceName != null) {
					ServletExec.dataSources.remove(oldDataSourceName);
					try {
						if (ctx != null)
							ctx.unbind("jdbc/" + oldDataSourceName);
					}
					catch (Exception ex) { }
				}
			}
			
			Vector propNames = new Vector();
			Vector propValues = new Vector();
			Vector propOps = new Vector();
			
			Collection dsProps = null;
			Iterator iter = null;
			
			try {
				// With no object found, or properties that cannot be read, the configuration gets
				// no properties at all.
				dsProps = BeanUtilities.getDataSourceProperties(ds);
				iter = dsProps.iterator();
			}
			catch (Exception ex) {}
			
			// Each property is read from the form field "seldabex_" plus its name.
			if (dsProps != null) {
				while (iter.hasNext()) {
					try {
						// The quote rule: a value with a double quote after its first character
						// gets a single quote, so `say "hi"` gets ', while `"x"` (quote at index
						// 0) gets ".
						String property = (String)iter.next();
						String parmName = "seldabex_" + property;
						String argValue = request.getParameter(parmName);
						
						// if argValue is "<null>", don't put the property in the Strings;
						// any other problem with a property is logged and the property skipped
						String argOp = argValue.indexOf('"') > 0 ? "'" : "\"";
						
						// The literal "<null>" leaves the property out, so it is not set at all
						// rather than set to an empty value.
						if (!argValue.equals("<null>")) {
							propNames.addElement(property);
							propValues.addElement(argValue);
							propOps.addElement(argOp);
						}
					} catch (Throwable t) {
						ServletExec.logException(t);
					}
				}
			}
			
			// The three vectors run in parallel: the entry at index i of each describes the same
			// property.
			DataSourceConfig dsConfig = new DataSourceConfig(
				dataSourceDescr, dataSourceClass, propNames, propValues,
				propOps);
			
			// The configuration is stored before binding. If the binding fails, the prefs are
			// still saved and the page reports the binding error.
			ServletExec.dataSources.put(dataSourceName, dsConfig);
			// AddDataSourceToContext returns false when it cannot bind the new object.
			if (DataSourcesSettings.AddDataSourceToContext(dataSourceName, dsConfig) == false) {
				writeError = DataSourcesSettings.WriteDataSourcesPrefs();
				message = AdminMsg.getMessage("DATA_SOURCE_BINDING_ERROR");
				ReturnEditDataSource(adding,message,request,response,writeError);
				return;
			}
			
			writeError = DataSourcesSettings.WriteDataSourcesPrefs();
			// On success the page opens in edit mode, adding=false, so a second submit updates
			// this entry and does not add it again.
			if (adding)
				ReturnEditDataSource(false,AdminMsg.getMessage("DATA_SOURCE_ADDED_SUCCESS"),request,response,writeError);
			else
				ReturnEditDataSource(false,AdminMsg.getMessage("DATA_SOURCE_UPDATED_SUCCESS"),request,response,writeError);
		}
		finally {
			Thread.currentThread().setContextClassLoader(prevcl);
		}
	}
	
	/**
	 * Forward errors are logged and not thrown, so callers just return after this call.
	 */
	private static void ReturnEditDataSource(boolean adding, String message,
		HttpServletRequest request, HttpServletResponse response,
		boolean writeError) {
		
		request.setAttribute("message", message);
		request.setAttribute("writeError", new Boolean(writeError));
		request.setAttribute("adding", new Boolean(adding));
		
		try {
			request.getRequestDispatcher("/admin/editDataSource.jsp").forward(request, response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * The same pattern for the web application edit page.
	 */
	private static void ReturnEditApplication(boolean adding, String message,
		HttpServletRequest request, HttpServletResponse response,
		boolean writeError) {
		
		request.setAttribute("message", message);
		request.setAttribute("writeError", new Boolean(writeError));
		request.setAttribute("adding", new Boolean(adding));
		
		try {
			request.getRequestDispatcher("/admin/editApplication.jsp").forward(request, response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * Finds a host's application by comparing internal names, after converting the given name with
	 * convertToInternalName; a null name or no match returns null.
	 */
	public static ApplicationInfo getApplInfo(ServerHostInfo info,
		String applName) {
		
		if (applName == null) return null;
		for (int i=0;i<info.applications.size();i++) {
			ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(i);
			// Null slots in the vector are skipped.
			if (applInfo != null && applInfo.getInternalName().equals(ApplicationInfo.convertToInternalName(applName)))
				return applInfo;
		}
		
		return null;
	}
	
	/**
	 * Tells whether any application of the host already uses this exact context path; a null path
	 * returns false.
	 */
	public static boolean contextPathInUse(ServerHostInfo info, String applPath) {
		if (applPath == null) return false;
		for (int i=0;i<info.applications.size();i++) {
			ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(i);
			// The comparison is exact, so callers normalize first; "/x/" and "/x" count as
			// different.
			if (applInfo != null && applInfo.getPath().equals(applPath))
				return true;
		}
		return false;
	}
	
	/**
	 * Adds a web application or edits an existing one. Fields are checked and the path normalized;
	 * on add, name and path must be free. On edit, if only the serveStatic and file caching
	 * options changed, they are set in place; otherwise the old application is removed and the new
	 * one added through AddApplication. Directory problems go to the errors page.
	 */
	private static void EditApplication(boolean adding,
		HttpServletRequest request, HttpServletResponse response,
		String postArgs, ServerHostInfo info) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		// get needed info from HttpServletRequest object
		String applName = request.getParameter("applName");
		String applPath = request.getParameter("applPath");
		String applLocation = request.getParameter("applLocation");
		
		// The defaults differ: extensions are on only for "enabled", while caching and static
		// serving stay on unless "disabled".
		String naExtensionsStr = request.getParameter("naExtensions");
		boolean naExtensions = false;
		if (naExtensionsStr != null && naExtensionsStr.equalsIgnoreCase("enabled")) {
			naExtensions = true;
		}
		
		String fileCachingStr = request.getParameter("fileCaching");
		boolean fileCaching = true;
		if (fileCachingStr != null && fileCachingStr.equalsIgnoreCase("disabled")) {
			fileCaching = false;
		}
		
		String serveStaticStr = request.getParameter("serveStatic");
		boolean serveStatic = true;
		if (serveStaticStr != null && serveStaticStr.equalsIgnoreCase("disabled")) {
			serveStatic = false;
		}
		
		// A field that is blank after trimming counts as missing.
		if (applName == null || applName.trim().length() == 0
			|| applPath == null || applPath.trim().length() == 0
			|| applLocation == null || applLocation.trim().length() == 0) {
			
			String errorMsg = AdminMsg.getMessage("MISSING_REQ_FIELD");
			ReturnEditApplication(adding, errorMsg, request, response, false);
			return;
		}
		else {
			// Values are trimmed before the later checks, so " app " and "app" are the same
			// application.
			applName = applName.trim();
			applPath = applPath.trim();
			applLocation = applLocation.trim();
		}

		// do not allow whitespace in app name
		// because it makes JSP urls painful
		if (applName.indexOf(' ') != -1 || applName.indexOf('\t') != -1) {
			String errorMsg = AdminMsg.getMessage("APP_NAME_EMBEDDED_SPACES_NOT_ALLOWED");
			ReturnEditApplication(adding, errorMsg, request, response, false);
			return;
		}
		
		// make sure context begins with '/' and ends with '/'
		if (!applPath.startsWith("/"))
			applPath = "/" + applPath;
		// The path always starts and ends with "/": "app" becomes "/app/", and "/" stays "/".
		if (!applPath.endsWith("/"))
			applPath = applPath + "/";
		
		// keep the implicit flag of an already configured application
		ApplicationInfo configuredAppl = getApplInfo(info, applName);
		// A rebuilt application keeps the implicit flag of the one it replaces; a new one gets
		// false.
		boolean isImplicit = false;
		if (configuredAppl != null) {
			isImplicit = configuredAppl.isImplicitWebApp();
		}
		
		if (adding) {
			// make sure the application is not already configured
			if (configuredAppl != null) {
				String errorMsg = AdminMsg.getMessage("APP_ALREADY_CONFIGURED");
				ReturnEditApplication(adding, errorMsg, request, response, false);
				return;
			}
			// make sure the context is not already in use
			if (contextPathInUse(info, applPath)) {
				String errorMsg = AdminMsg.getMessage("URL_CONTEXT_IN_USE");
				ReturnEditApplication(adding, errorMsg, request, response, false);
				return;
			}
		}
		else {
			// for each configured app, there is also a hidden input
			// field in the form with the old application data;
			// if the old app data hasn't changed, just update serveStatic
			// and fileCaching, otherwise delete the old application and
			// re-add the new one
			String oldApplName = request.getParameter("oldApplName");
			// The edit form sends the old values as hidden fields; they tell an in-place update
			// from a rebuild.
			String oldApplPath = request.getParameter("oldApplPath");
			String oldApplLocation = request.getParameter("oldApplLocation");
			// Only "true", in any case, parses as true; a missing field is false.
			boolean oldApplNaExtensionsEnabled = new Boolean(request.getParameter("oldNaExtensionsEnabled")).booleanValue();
			
			// With name, path, location and extensions unchanged, the running application is kept
			// and only its two flags change; nothing is reloaded.
			if (oldApplName.equals(applName) && oldApplPath.equals(applPath)
				&& oldApplLocation.equals(applLocation)
				&& oldApplNaExtensionsEnabled == naExtensions) {
				
				// the APP properties that were not editable can't have changed
				// and as long as oldAPP is the same as APP and we are not
				// adding a new app, we can assume that only serveStatic and/or
				// fileCaching have changed. so just update those values...
				configuredAppl.setServeStatic(serveStatic);
				// Prefs are written right away, and the edit page is shown again with the update
				// message.
				configuredAppl.setCacheEnabled(fileCaching);
				
				writeError = info.WriteApplicationPrefs();
				
				ReturnEditApplication(false,AdminMsg.getMessage("APP_UPDATED_SUCCESS"),request,response,writeError);
				return;
			}
			else {
				// make sure this app isn't already configured unless oldAppName == appName
				if (!oldApplName.equals(applName)) {
					// On a rename the new name must be free.
					configuredAppl = getApplInfo(info, applName);
					if (configuredAppl != null) {
						String errorMsg = AdminMsg.getMessage("APP_ALREADY_CONFIGURED");
						ReturnEditApplication(adding, errorMsg, request, response, false);
						return;
					}
				}
				// check to see if URL context has changed
				// and make sure it is not already in use
				if (!oldApplPath.equals(applPath)) {
					// A changed path must not be used by any other application.
					if (contextPathInUse(info, applPath)) {
						String errorMsg = AdminMsg.getMessage("URL_CONTEXT_IN_USE");
						ReturnEditApplication(adding, errorMsg, request, response, false);
						return;
					}
				}
			}
			
			// remove the existing application
			removeApplication(true, info, ApplicationInfo.convertToInternalName(oldApplName));
		}
		
		// On edit the old application has already been removed (and its files deleted) at this
		// point, so if AddApplication now reports errors, it is no longer configured.
		// AddApplication returns null on success or a vector of messages.
		Vector vecOfDirectoryStructureErrors = AddApplication(info,
			applName, applPath, applLocation, naExtensions, fileCaching,
			serveStatic, isImplicit, false, false);
		
		// in AddApplication(), we will not put the APP into the list
		// of configured APPs unless all of the proper files are in place...
		
		if (vecOfDirectoryStructureErrors != null && vecOfDirectoryStructureErrors.size() != 0) {
			// Two elements with "NOT DIR PROBLEM" second means the application object could not be
			// built, not that the folders are missing. The marker is removed and dirProblem is
			// false; any other error list sets dirProblem true.
			if (vecOfDirectoryStructureErrors.size() == 2 && ((String)vecOfDirectoryStructureErrors.elementAt(1)).equals("NOT DIR PROBLEM")) {
				vecOfDirectoryStructureErrors.removeElementAt(1);
				ReturnAddApplicationErrors(request, response, applName, applPath, applLocation, vecOfDirectoryStructureErrors, false);
			}
			else {
				ReturnAddApplicationErrors(request, response, applName, applPath, applLocation, vecOfDirectoryStructureErrors, true);
			}
		}
		else {
			// do this no matter whether we are adding or editing
			writeError = info.WriteApplicationPrefs();
			
			// An add goes back to the list page and an edit stays on the edit page; both got the
			// prefs write just above.
			if (adding) {
				request.setAttribute("message", AdminMsg.getMessage("APP_ADDED_SUCCESS"));
				request.setAttribute("writeError", new Boolean(writeError));
				request.getRequestDispatcher("/admin/applications.jsp").forward(request, response);
			}
			else
				ReturnEditApplication(false,AdminMsg.getMessage("APP_UPDATED_SUCCESS"),request,response,writeError);
		}
	}
	
	/**
	 * Puts the entered values and the error list on the request so the errors page can show them
	 * again.
	 */
	private static void ReturnAddApplicationErrors(HttpServletRequest request,
		HttpServletResponse response, String applName, String applPath,
		String applLocation, Vector errorVec, boolean dirProblem) {
		
		request.setAttribute("applLocation", applLocation);
		request.setAttribute("dirProblem", new Boolean(dirProblem));
		request.setAttribute("errorVec", errorVec);
		request.setAttribute("applName", applName);
		request.setAttribute("applPath", applPath);
		
		try {
			request.getRequestDispatcher("/admin/addApplicationErrors.jsp").forward(request,response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * Makes sure the application root, WEB-INF, a default web.xml, WEB-INF/classes and WEB-INF/lib
	 * all exist, collecting one message for each failure. If all is in place it goes on to
	 * EditApplication as an add with the same request; without the "create" parameter nothing is
	 * done and nothing is forwarded.
	 */
	private static void CreateAppDirectoryStructure(Request request,
		HttpServletResponse response, String postArgs, ServerHostInfo info)
		throws IOException, ServletException {
		
		// Only the "create" button starts the work; any other submit leaves the response empty.
		if (request.getParameter("create") != null) {
			Vector vec = new Vector(0,1);
			String applName = request.getParameter("applName");
			String applPath = request.getParameter("applPath");
			String applLocation = request.getParameter("applLocation");
			
			// The location is used as given, without trimming, and the sub-paths are joined with
			// the platform separator.
			String pathToContextRoot = applLocation;
			String pathToWebInf = pathToContextRoot + ServletExec.FS + "WEB-INF";
			String pathToWebXml = pathToWebInf + ServletExec.FS + "web.xml";
			String pathToClasses = pathToWebInf + ServletExec.FS + "classes";
			String pathToLib = pathToWebInf + ServletExec.FS + "lib";
			
			// try to create directories that don't already exist
			// make sure they already exist or we were able to create them
			// then make sure we can write to them
			
			File contextPath = new File(pathToContextRoot);
			// A folder is created only when missing; after mkdirs, existence is checked and then
			// write access. An existing folder is not checked for write access.
			if (!contextPath.exists()) {
				contextPath.mkdirs();
				if (!contextPath.exists()) {
					Object[] args = { pathToContextRoot };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
				}
				else if (!contextPath.canWrite()) {
					Object[] args = { pathToContextRoot };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
				}
			}
			
			File webInf = new File(pathToWebInf);
			if (!webInf.exists()) {
				webInf.mkdirs();
				if (!webInf.exists()) {
					Object[] args = { pathToWebInf };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
				}
				else if (!webInf.canWrite()) {
					Object[] args = { pathToWebInf };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
				}
			}
			
			File webXml = new File(pathToWebXml);
			// An existing web.xml is never replaced, and none is written when WEB-INF is missing
			// or not writable.
			if (!webXml.exists() && webInf.exists() && webInf.canWrite()) {
				
				try {
					// write a minimal web.xml; PrintWriter errors are detected via checkError()
					FileOutputStream fOut = new FileOutputStream(webXml);
					// PrintWriter hides write errors, so they are found with checkError() after
					// the writer is closed.
					PrintWriter fileWriter = new PrintWriter(fOut);
					
					fileWriter.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + ServletExec.NL);
					fileWriter.print("<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\"" + ServletExec.NL);
					fileWriter.print("         xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" + ServletExec.NL);
					fileWriter.print("         xsi:schemaLocation=\"http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd\"" + ServletExec.NL);
					fileWriter.print("         version=\"2.4\">" + ServletExec.NL);
					// The application name is written into the XML as given.
					fileWriter.print("  <display-name>" + applName + "</display-name>" + ServletExec.NL);
					fileWriter.print("  <mime-mapping>" + ServletExec.NL);
					fileWriter.print("    <extension>jpg</extension>" + ServletExec.NL);
					fileWriter.print("    <mime-type>image/jpeg</mime-type>" + ServletExec.NL);
					fileWriter.print("  </mime-mapping>" + ServletExec.NL);
					fileWriter.print("  <mime-mapping>" + ServletExec.NL);
					fileWriter.print("    <extension>txt</extension>" + ServletExec.NL);
					fileWriter.print("    <mime-type>text/plain</mime-type>" + ServletExec.NL);
					fileWriter.print("  </mime-mapping>" + ServletExec.NL);
					fileWriter.print("  <mime-mapping>" + ServletExec.NL);
					fileWriter.print("    <extension>jpeg</extension>" + ServletExec.NL);
					fileWriter.print("    <mime-type>image/jpeg</mime-type>" + ServletExec.NL);
					fileWriter.print("  </mime-mapping>" + ServletExec.NL);
					fileWriter.print("  <mime-mapping>" + ServletExec.NL);
					fileWriter.print("    <extension>gif</extension>" + ServletExec.NL);
					fileWriter.print("    <mime-type>image/gif</mime-type>" + ServletExec.NL);
					fileWriter.print("  </mime-mapping>" + ServletExec.NL);
					fileWriter.print("  <mime-mapping>" + ServletExec.NL);
					fileWriter.print("    <extension>htm</extension>" + ServletExec.NL);
					fileWriter.print("    <mime-type>text/html</mime-type>" + ServletExec.NL);
					fileWriter.print("  </mime-mapping>" + ServletExec.NL);
					fileWriter.print("  <mime-mapping>" + ServletExec.NL);
					fileWriter.print("    <extension>html</extension>" + ServletExec.NL);
					fileWriter.print("    <mime-type>text/html</mime-type>" + ServletExec.NL);
					fileWriter.print("  </mime-mapping>" + ServletExec.NL);
					fileWriter.print("</web-app>");
					
					// The writer is closed before checkError so that errors from the final flush
					// are counted.
					fileWriter.close();
					fOut.close();
					if (fileWriter.checkError()) {
						Object[] args = { pathToWebXml };
						vec.addElement(MessageFormat.format(AdminMsg.getMessage("TROUBLE_WRITING1"), args));
					}
				}
				catch (IOException e) {
					// This catch gets failures to open the file, e.g. a permission error on
					// WEB-INF.
					Object[] args = { pathToWebXml, e.toString()};
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("TROUBLE_WRITING2"), args));
				}
			}
			
			File classes = new File(pathToClasses);
			if (!classes.exists()) {
				classes.mkdirs();
				if (!classes.exists()) {
					Object[] args = { pathToClasses };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
				}
				else if (!classes.canWrite()) {
					Object[] args = { pathToClasses };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
				}
			}
			
			File lib = new File(pathToLib);
			if (!lib.exists()) {
				lib.mkdirs();
				if (!lib.exists()) {
					Object[] args = { pathToLib };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
				}
				else if (!lib.canWrite()) {
					Object[] args = { pathToLib };
					vec.addElement(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
				}
			}
			
			// if we had problems making or writing to each required file in /WEB-INF,
			// let the user know so they can fix it and try again
			if (!vec.isEmpty()) {
				// dirProblem true tells the errors page that these are folder or file problems.
				ReturnAddApplicationErrors(request, response, applName, applPath, applLocation, vec, true);
				return;
			}
			
			// EditApplication reads the same parameters again and runs its own checks, including
			// the duplicate name and path checks of an add.
			EditApplication(true, request, response, request.PostArgs(), info);
		}
	}
	
	/**
	 * Handles the application list: add or edit opens the edit page, Reload rebuilds each checked
	 * application with its current settings, and Remove deletes the checked ones with their files,
	 * saving prefs after each.
	 */
	private static void SetApplications(Request request,
		HttpServletResponse response, String postArgs, ServerHostInfo info)
		throws IOException, ServletException {
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action", enc);
		String message = null;
		boolean writeError = false;
		
		// check what should be done
		if (action == null) {
			action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		if (action.equals(AdminMsg.getMessage("ADD_WEB_APP_BUTTON"))
			|| action.equals(EDIT_APP_ACTION)) {
			
			ReturnEditApplication(action.equals(AdminMsg.getMessage("ADD_WEB_APP_BUTTON")), null, request, response, false);
			return;
		}
		
		// handle the Reload action
		else if (action.equals(AdminMsg.getMessage("RELOAD_BUTTON"))) {
			// The checkbox values are internal application names.
			String[] applNames = request.getParameterValues("reload");
			
			boolean success = true;
			
			if (applNames != null) {
				try {
					for (int i = 0; i < applNames.length; i++) {
						String internalApplName = applNames[i];
						// An unknown name gives -1, and the elementAt below throws; the catch logs
						// it and marks the reload failed, and the remaining names are skipped.
						int index = info.applName.indexOf(internalApplName);
						
						// Every setting is copied before the removal, because the removal deletes
						// the vector entries they come from.
						String externalApplName =((ApplicationInfo)(info.applications.elementAt(index))).getName();
						String applPath = (String)info.applPath.elementAt(index);
						String applLocation = (String)info.applLocation.elementAt(index);
						boolean extsEnabled = ((ApplicationInfo)(info.applications.elementAt(index))).getNaExtensionsEnabled();
						boolean extsEnabledAuto = ((ApplicationInfo)(info.applications.elementAt(index))).getAutoNaExtensions();
						boolean cacheEnabled = ((ApplicationInfo)(info.applications.elementAt(index))).isCacheEnabled();
						boolean serveStatic = ((ApplicationInfo)(info.applications.elementAt(index))).getServeStatic();
						boolean isImplicit = ((ApplicationInfo)(info.applications.elementAt(index))).isImplicitWebApp();
						
						// remove the application's server resources
						// and drop the reference to the ApplicationInfo object
						removeApplication(false, info, internalApplName);

						// removeApplication(false, ...) keeps the files, and AddApplication
						// rebuilds with the same name, path, location and flags. Errors for one
						// application are logged, and the loop goes on to the next.
						Vector vecOfDirectoryStructureErrors = AddApplication(info, externalApplName, applPath, applLocation, extsEnabled, cacheEnabled, serveStatic, isImplicit, false, extsEnabledAuto);
						
						if (vecOfDirectoryStructureErrors != null && vecOfDirectoryStructureErrors.size() > 0) {
							success = false;
							Object[] args = { externalApplName };
							System.out.println(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_RELOAD_APP"), args));
							// The construction-failure marker is removed so that only real
							// messages are printed.
							if (vecOfDirectoryStructureErrors.size() == 2 && ((String)vecOfDirectoryStructureErrors.elementAt(1)).equals("NOT DIR PROBLEM"))
								vecOfDirectoryStructureErrors.removeElementAt(1);
							for (int x = 0; x < vecOfDirectoryStructureErrors.size(); x++)
								System.out.println(vecOfDirectoryStructureErrors.elementAt(x));
						}
					}
				}
				catch (Exception e) {
					// Any exception ends the reload loop; the applications handled so far stay
					// rebuilt.
					ServletExec.logException(e);
					success = false;
				}
				
				if (success)
					message = AdminMsg.getMessage("APP_RELOAD_SUCCESS");
				else
					message = AdminMsg.getMessage("APP_RELOAD_ERROR");
			}
		}
		
		// handle the Remove application button
		else if (action.equals(AdminMsg.getMessage("REMOVE_BUTTON"))) {
			String[] applNames = request.getParameterValues("remove");
			
			boolean success = true;
			
			if (applNames != null) {
				try {
					for (int i = 0; i < applNames.length; i++) {
						String internalApplName = applNames[i];
						
						// true deletes the application's files as well as its runtime state.
						removeApplication(true,info,internalApplName);
						
						// Prefs are written after each removal, so the saved list follows any
						// partial progress.
						writeError = info.WriteApplicationPrefs();
					}
				}
				catch (Exception e) {
					// An exception stops the loop without logging and shows the remove error
					// message.
					success = false;
				}
				
				if (success)
					message = AdminMsg.getMessage("APP_REMOVE_SUCCESS");
				else
					message = AdminMsg.getMessage("APP_REMOVE_ERROR");
			}
		}
		
		else {
			Object[] args = { "SetApplications", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/applications.jsp").forward(request, response);
	}
	
	/**
	 * Tells whether a .war archive has a WEB-INF/web.xml entry, ignoring case and accepting either
	 * slash. A missing file, a null argument or an archive that cannot be read gives false.
	 */
	public static boolean hasWebXmlFile(File warFile) {
		if (warFile == null || !warFile.exists()) {
			return false;
		}
		
		boolean hasWebXmlFile = false;
		
		ZipFile archive = null;
		try {
			archive = new ZipFile(warFile);
			
			Enumeration entries = archive.entries();
			String entryName;
			ZipEntry entry;
			// Entry names are lower-cased before the test, so these patterns must stay in lower
			// case.
			String match01 = "web-inf/web.xml";	// lower case!
			String match02 = "web-inf\\web.xml";
			
			while (entries.hasMoreElements()) {
				entry = (ZipEntry)entries.nextElement();
				
				// we assume WEB-INF may be upper or lower case.
				// we assume web.xml may be upper or lower case.
				// we assume the separator may be a backslash.
				// we require that WEB-INF/<web.xml> immediately starts the string.
				entryName = entry.getName().toLowerCase();
				// startsWith also accepts longer names: "WEB-INF/web.xml.bak" matches too.
				if (entryName.startsWith(match01)
					|| entryName.startsWith(match02)) {
					
					hasWebXmlFile = true;
					break;
				}
			}
		}
		catch (Exception ex) {
		}
		finally {
			// The archive is closed on every path, and close errors are ignored.
			try {
				if (archive != null)
					archive.close();
			}
			catch (Throwable t) {
				
			}
		}
		
		return hasWebXmlFile;
	}
	
	/**
	 * Checks the files of an application and, if they are in place, builds its ApplicationInfo and
	 * inserts it into the host's four parallel vectors in order of decreasing path length. It
	 * returns null on success, or a vector of messages when something is missing; a failure to
	 * build the object adds the "NOT DIR PROBLEM" marker as the last element.
	 */
	static Vector AddApplication(ServerHostInfo info, String name,
		String path, String location, boolean naExtensions,
		boolean fileCaching, boolean serveStatic, boolean isImplicit, boolean ignoreWebXml, boolean naExtensionsAuto) {
		
		Vector vecOfDirectoryStructureErrors = new Vector(0,1);
		
		// make sure the required files are in place
		if (!location.toLowerCase().endsWith(".war")) {
			
			// A location not ending in ".war", in any case, is treated as an unpacked folder; all
			// missing-file messages are collected before returning.
			File contextRootFolder = new File(location);
			if (!contextRootFolder.exists()) {
				Object[] args = { location, name };
				vecOfDirectoryStructureErrors.addElement(
					MessageFormat.format(
						ErrorMsg.getMessage("ERR_ROOT_FOLDER_NOT_FOUND"), args));
			}
			
			String pathToWebInf = location + ServletExec.FS + "WEB-INF";
			File webInfFolder = new File(pathToWebInf);
			// ignoreWebXml skips the WEB-INF and web.xml checks, but the root folder must still
			// exist.
			if (!ignoreWebXml && !webInfFolder.exists()) {
				Object[] args = { pathToWebInf };
				vecOfDirectoryStructureErrors.addElement(
					MessageFormat.format(
						ErrorMsg.getMessage("ERR_WEB_INF_FOLDER_NOT_FOUND"), args));
			}
			
			String pathToWebXml = pathToWebInf + ServletExec.FS + "web.xml";
			File webXml = new File(pathToWebXml);
			if (!ignoreWebXml && !webXml.exists()) {
				Object[] args = { pathToWebXml };
				vecOfDirectoryStructureErrors.addElement(
					MessageFormat.format(
						ErrorMsg.getMessage("ERR_WEB_XML_NOT_FOUND"), args));
			}
			
			// check for any errors in the app's file structure
			if (!vecOfDirectoryStructureErrors.isEmpty()) {
				// Nothing is inserted when a check fails, so the host's lists stay unchanged.
				System.out.println(ErrorMsg.getMessage("ERR_APP_NOT_IN_PLACE"));
				return vecOfDirectoryStructureErrors;
			}
		}
		else {
			// A .war file must exist and hold a web.xml entry (see hasWebXmlFile).
			File warFile = new File(location);
			if (!warFile.exists()) {
				Object[] args = { location };
				vecOfDirectoryStructureErrors.addElement(
					MessageFormat.format(
						ErrorMsg.getMessage("ERR_WAR_NOT_FOUND"), args));
			}
			else if (!hasWebXmlFile(warFile)) {
				Object[] args = { warFile.toString() };
				vecOfDirectoryStructureErrors.addElement(
					MessageFormat.format(
						ErrorMsg.getMessage("ERR_WEB_XML_NOT_FOUND_IN_WAR"), args));
			}
			
			// check for any errors in the app's file structure
			if (!vecOfDirectoryStructureErrors.isEmpty()) {
				System.out.println(ErrorMsg.getMessage("ERR_APP_NOT_IN_PLACE"));
				return vecOfDirectoryStructureErrors;
			}
		}
		
		// try to create the application object;
		// on any error, push its message followed by the
		// "NOT DIR PROBLEM" marker onto the error vector and return
		ApplicationInfo applInfo;
		try {
			// The construction error's message, or a fixed text when it has none, is followed by
			// the marker that callers use to tell it from folder errors.
			applInfo = new ApplicationInfo(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit, null, null, naExtensionsAuto, true);
		}
		catch (IllegalArgumentException e) {
			if (e.getMessage() != null)
				vecOfDirectoryStructureErrors.addElement(e.getMessage());
			else
				vecOfDirectoryStructureErrors.addElement("Exception with no message");
			vecOfDirectoryStructureErrors.addElement("NOT DIR PROBLEM");
			return vecOfDirectoryStructureErrors;
		}
		catch (Exception e2) {
			if (e2.getMessage() != null)
				vecOfDirectoryStructureErrors.addElement(e2.getMessage());
			else
				vecOfDirectoryStructureErrors.addElement("Exception with no message");
			vecOfDirectoryStructureErrors.addElement("NOT DIR PROBLEM");
			return vecOfDirectoryStructureErrors;
		}
		
		// insert this application in the appropriate place
		// to be searched through for the longest match to the requested URI
		int size = info.applPath.size();
		String temp;
		int k;
		for (k = 0; k < size; k++) {
			temp = (String)info.applPath.elementAt(k);
			// All four vectors get the same index, so position i in each describes one
			// application.
			if (path.length() > temp.length()) {
				info.applName.insertElementAt(applInfo.getInternalName(), k);
				info.applPath.insertElementAt(path, k);
				info.applLocation.insertElementAt(location, k);
				info.applications.insertElementAt(applInfo, k);
				break;
			}
		}
		
		// Is the application's path the shortest in the list?
		if (k == size) {
			// put it to the back
			info.applName.addElement(applInfo.getInternalName());
			info.applPath.addElement(path);
			info.applLocation.addElement(location);
			info.applications.addElement(applInfo);
		}
		
		// null means success; callers check for a non-empty vector.
		return null;
	}
	
	/**
	 * Shuts down and unregisters one application by internal name, optionally deletes its files,
	 * and removes it from every security role.
	 */
	public static void removeApplication(boolean deleteFiles,
		ServerHostInfo info, String internalApplName) {
		
		// An unknown name returns quietly.
		int index = info.applName.indexOf(internalApplName);
		if (index < 0) return;
		
		String applPath = (String)info.applPath.elementAt(index);
		String applLocation = (String)info.applLocation.elementAt(index);
		// The entries are read before removal, since all four vectors lose the same index.
		ApplicationInfo applInfo = (ApplicationInfo)(info.applications.elementAt(index));
		
		// shut down the application
		applInfo.Shutdown();
		
		// drop the reference to the ApplicationInfo object
		info.applName.removeElementAt(index);
		// Shutdown has already run at this point, so the application stops while it can still be
		// found through the lists.
		info.applPath.removeElementAt(index);
		info.applLocation.removeElementAt(index);
		info.applications.removeElementAt(index);
		
		// Files are deleted only after the application is out of the lists.
		if (deleteFiles)
			applInfo.DeleteFiles();
		
		// remove any reference to this application from the roles that it used to be in
		Enumeration rlist = ServletExec.Roles.elements();
		// Roles refer to the application by its external name.
		while (rlist.hasMoreElements())
			((SecurityRole)rlist.nextElement()).delApp(applInfo.getName());
	}
	
	/**
	 * Returns the keys in sorted order, joined by commas without spaces; null or empty gives "".
	 * Example: keys {b, a, c} give "a,b,c".
	 */
	public static String HashtableToString(Hashtable h) {
		if (h == null) return "";
		Vector alpha = HashKeysToVector(h);
		String str = "";
		boolean first = true;
		for (int i=0;i<alpha.size();i++) {
			if (first) {
				str = (String)alpha.elementAt(i);
				first = false;
			}
			else {
				str += "," + (String)alpha.elementAt(i);
			}
		}
		return str;
	}
	
	/**
	 * Returns the Hashtable's String keys sorted by String.compareTo, built by insertion; a null
	 * table gives an empty vector.
	 */
	public static Vector HashKeysToVector(Hashtable h) {
		Vector alpha = new Vector();
		if (h == null) return alpha;
		Enumeration enumeration = h.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			boolean inserted = false;
			for (int i=0;i<alpha.size();i++) {
				// compareTo is case-sensitive, so upper case sorts first: "Zed" comes before
				// "apple". Each key is compared with the sorted part, so the work grows with the
				// square of the key count.
				if (key.compareTo((String)alpha.elementAt(i)) < 0) {
					alpha.insertElementAt(key,i);
					inserted = true;
					break;
				}
			}
			if (!inserted)
				alpha.addElement(key);
		}
		return alpha;
	}
	
	/**
	 * Checks the socket's peer address.
	 */
	public static boolean allowIP(Socket s, int[] allowedIPs, int[] allowedIPv6s) {
		return allowIP(s.getInetAddress().getAddress(),allowedIPs,allowedIPv6s);
	}
	
	/**
	 * Accepts an IPv6 text form (any ':') through InetAddress, or a dotted IPv4 address; text that
	 * cannot be parsed gives false.
	 */
	public static boolean allowIP(String ipStr, int[] allowedIPs, int[] allowedIPv6s) {
		// A literal that getByName rejects gives false, not an exception.
		if (ipStr.indexOf(':') != -1) {
			try { return allowIP(InetAddress.getByName(ipStr).getAddress(),allowedIPs,allowedIPv6s); }
			catch (Exception e) { return false; }
		}
		// Exactly four tokens are read; fewer throw and give false, and any extra tokens are
		// ignored.
		byte[] ip = new byte[4];
		StringTokenizer nums;
		nums = new StringTokenizer(ipStr, ".");
		int i = 0;
		while (i<4) {
			try {
				// Each octet is cast to a signed byte: "192" becomes -64, and "256" wraps to 0.
				ip[i] = (byte)Integer.parseInt(nums.nextToken());
				i++;
			}
			catch (Exception e) {
				return false;
			}
		}
		return allowIP(ip,allowedIPs,allowedIPv6s);
	}
	
	/**
	 * Allows loopback, any address on the allow lists, and, for IPv4, the local host's own
	 * address. The lists are flat int arrays, 4 values per IPv4 entry and 16 per IPv6 entry, and
	 * -1 in a slot matches any byte.
	 */
	public static boolean allowIP(byte[] ip, int[] allowedIPs, int[] allowedIPv6s) {
		
		// IPv6: the loopback address, then each 16-byte address of the list (-1 matches any byte)
		if (ip.length == 16) {
			// The IPv6 loopback list is tried first and then the host's list; a null list is
			// skipped.
			int[][] lists = { Constants.LOCAL_IP_v6, allowedIPv6s };
			for (int l = 0; l < lists.length; l++)
				for (int i = 0; lists[l] != null && i + 16 <= lists[l].length; i += 16) {
					// An entry matches when all 16 positions match; a trailing group of fewer than
					// 16 values is never tested.
					int j = 0;
					while (j < 16 && (lists[l][i+j] == -1 || ip[j] == (byte)lists[l][i+j])) j++;
					if (j == 16) return true;
				}
			return false;
		}
		
		if (ip[0] == LOCAL_IP[0]
			&& ip[1] == LOCAL_IP[1]
			&& ip[2] == LOCAL_IP[2]
			&& ip[3] == LOCAL_IP[3]) {
			return true;
		}
		
		if ("127.0.0.1".equals(
			"" + ip[0] + "." + ip[1] + "." +
			ip[2] + "." + ip[3])) {
			
			return true;
		}
		
		if (allowedIPs != null) {
			for (int i=0;i<allowedIPs.length;i+=4) {
				// Each allowed value is cast to byte before comparing, because the address bytes
				// are signed.
				if ((allowedIPs[i] == -1 || ip[0] == (byte)allowedIPs[i])
					&& (allowedIPs[i+1] == -1 || ip[1] == (byte)allowedIPs[i+1])
					&& (allowedIPs[i+2] == -1 || ip[2] == (byte)allowedIPs[i+2])
					&& (allowedIPs[i+3] == -1 || ip[3] == (byte)allowedIPs[i+3])) {
					
					return true;
				}
			}
		}
		
		// allow requests from the machine
		// that the web server is running on
		try {
			// The local host address is compared byte by byte on its first four bytes; a lookup
			// failure is ignored and the address is refused.
			byte[] localip = InetAddress.getLocalHost().getAddress();
			if (ip[0] == localip[0] && ip[1] == localip[1]
				&& ip[2] == localip[2] && ip[3] == localip[3])
				return true;
		}
		catch (Exception e) {}
		
		return false;
	}
	
	/*======================================================= initialize ====*/
	
	// class initializer for the role table titles and column order
	static {
		// The three rows are role, user and group tables; each row holds the heading for the name
		// column and for the two linked columns.
		Rtitles = new String[][]
			{{AdminMsg.getMessage("ROLENAME"),AdminMsg.getMessage("ASSOCUSERS"),AdminMsg.getMessage("ASSOCGROUPS")},
			{AdminMsg.getMessage("USERNAME"),AdminMsg.getMessage("ASSOCROLES"),AdminMsg.getMessage("MEMBERGROUPS")},
			{AdminMsg.getMessage("GROUPNAME"),AdminMsg.getMessage("MEMBERUSERS"),AdminMsg.getMessage("ASSOCROLES")}};
		// Each row names the entity shown in each column, in the same row order as Rtitles.
		Rorder = new String[][]
			{{"Role","User","Group"},{"User","Role","Group"},{"Group","User","Role"}};
	}
	
	/*================================================= servlet info ====*/
	
	public String getServletInfo() {
		// The text comes from the status message bundle.
		return StatusMsg.getMessage("ADMIN_SERVLET_INFO");
	}
	
	/**
	 * Resets the session peaks of the checked applications or of all of them, reads a new refresh
	 * interval, and shows monSessions.jsp. If no action is posted but an interval is, the request
	 * counts as an interval update.
	 */
	private static void SetMonSessions(Request request,
		HttpServletResponse response, String postArgs, ServerHostInfo info)
		throws IOException, ServletException {
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action", enc);
		String intStr = request.getParameter("interval");
		String message = null;
		int refreshInt = DEFAULT_REFRESH_INTERVAL;
		
		// check what should be done
		if (action == null) {
			// The refresh interval is reset to 10 on each request unless a valid interval is
			// posted.
			if (intStr != null)
				action = AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON");
			else
				action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		// The reset checkboxes hold internal application names; an unknown name makes indexOf
		// return -1 and elementAt throw.
		if (action.equals(AdminMsg.getMessage("RESET_BUTTON"))) {
			// get a list of webapps to reset
			String[] applNames = request.getParameterValues("reset");
			if (applNames != null) {
				for (int i=0;i<applNames.length;i++) {
					// reset the most sessions value for the appl
					String applName = applNames[i];
					// Internal names are found through applName, whose index matches the
					// applications vector.
					int index = info.applName.indexOf(applName);
					ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(index);
					applInfo.getSessionManagerWrapper().resetMaxActiveSessions();
				}
			}
			// get the new refresh interval value
			if (intStr != null) {
				// An interval that does not parse keeps the default 10.
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else if (action.equals(AdminMsg.getMessage("RESET_ALL_BUTTON"))) {
			for (int i=0;i<info.applications.size();i++) {
				ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(i);
				applInfo.getSessionManagerWrapper().resetMaxActiveSessions();
			}
			// get the new refresh interval value
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else if (action.equals(AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON"))) {
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else {
			Object[] args = { "SetMonSessions", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		request.setAttribute("newRefreshInterval", new Integer(refreshInt));
		request.getRequestDispatcher("/admin/monSessions.jsp").forward(request, response);
	}
	
	/**
	 * Same flow as SetMonSessions, but it resets request peaks and shows monRequests.jsp.
	 */
	private static void SetMonRequests(Request request,
		HttpServletResponse response, String postArgs, ServerHostInfo info)
		throws IOException, ServletException {
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action", enc);
		String intStr = request.getParameter("interval");
		String message = null;
		int refreshInt = DEFAULT_REFRESH_INTERVAL;
		
		// check what should be done
		if (action == null) {
			if (intStr != null)
				action = AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON");
			else
				action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		if (action.equals(AdminMsg.getMessage("RESET_BUTTON"))) {
			// get a list of webapps to reset
			String[] applNames = request.getParameterValues("reset");
			if (applNames != null) {
				for (int i=0;i<applNames.length;i++) {
					// reset the most requests value for the appl
					String applName = applNames[i];
					int index = info.applName.indexOf(applName);
					ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(index);
					// The peak is set to the current count, so counting starts again from the
					// present load: a peak of 40 with 3 active becomes 3.
					applInfo.maxRequests = applInfo.currentRequests;
				}
			}
			// get the new refresh interval value
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else if (action.equals(AdminMsg.getMessage("RESET_ALL_BUTTON"))) {
			for (int i=0;i<info.applications.size();i++) {
				ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(i);
				applInfo.maxRequests = applInfo.currentRequests;
			}
			// get the new refresh interval value
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else if (action.equals(AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON"))) {
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else {
			Object[] args = { "SetMonRequests", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		request.setAttribute("newRefreshInterval", new Integer(refreshInt));
		request.getRequestDispatcher("/admin/monRequests.jsp").forward(request, response);
	}
	
	/**
	 * Stops threads whose names were checked, reads a refresh interval, and shows monThreads.jsp;
	 * with no action but an interval, it updates the interval.
	 */
	private static void SetMonThreads(Request request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		String action = request.getParameter("action", enc);
		String intStr = request.getParameter("interval");
		String message = null;
		int refreshInt = DEFAULT_REFRESH_INTERVAL;
		
		// check what should be done
		if (action == null) {
			if (intStr != null)
				action = AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON");
			else
				action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		// Threads are found by name, one name for each checked box.
		if (action.equals(AdminMsg.getMessage("KILL_BUTTON"))) {
			// get a list of threads to kill
			String[] threadNames = request.getParameterValues("kill");
			if (threadNames != null) {
				for (int i=0;i<threadNames.length;i++) {
					String threadName = threadNames[i];
					killThread(threadName);
				}
			}
			// get the new refresh interval value
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else if (action.equals(AdminMsg.getMessage("UPDATE_INTERVAL_BUTTON"))) {
			if (intStr != null) {
				try { refreshInt = Integer.parseInt(intStr); }
				catch (Exception e) { /* do nothing */ }
			}
		}
		else {
			Object[] args = { "SetMonThreads", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		request.setAttribute("newRefreshInterval", new Integer(refreshInt));
		request.getRequestDispatcher("/admin/monThreads.jsp").forward(request, response);
	}
	
	/**
	 * Follows getParent() up to the root thread group, which has no parent.
	 */
	public static ThreadGroup getAdam(ThreadGroup tg) {
		ThreadGroup parent = tg.getParent(); 
		if (parent == null) 
			return tg; 
		return getAdam(parent);
	}
	
	/**
	 * Finds the first live thread with exactly this name anywhere in the JVM, starting from the
	 * root group, and calls Thread.stop on it; later threads with the same name are left running.
	 */
	private static void killThread(String name) {
		// get Adam's thread group
		ThreadGroup adam = getAdam(Thread.currentThread().getThreadGroup());
		
		// create an array of the active Threads
		int num = adam.activeCount();
		// activeCount is an estimate, so threads started after it was read may not fit into the
		// array and are missed.
		if (num > 0) {
			Thread[] list = new Thread[num];
			// enumerate returns how many slots it filled, so only those are scanned.
			int x = adam.enumerate(list);
			
			// iterate through all active Threads
			for (int i=0;i<x;i++) {
				// stop the first Thread w/ the specified name
				if (name.equals(list[i].getName())) {
					// Only the first match is stopped, and the method returns right after.
					list[i].stop();
					return;
				}
			}
		}
	}
	

	/**
	 * Manages users and roles by action prefix. "New" and "Edit" open the edit form; "Chng" plus a
	 * type saves one user with its roles or one role with its users, keeping both sides linked;
	 * "Rem" deletes checked users, or checked roles that no application uses. Changes are saved
	 * with SecuritySettings, and the user or role page is shown.
	 */
	private static void SetRole(Request request, HttpServletResponse response,
		String postArgs) throws IOException, ServletException {
		
		boolean modified = false;
		SecurityUser User = null;
		String message = null;
		
		String enc = Response.convertCharSetToCharEncoding(
			AdminMsg.getMessage("CHARSET"));	
		String action = request.getParameter("action", enc);
		
		String type = null;
		
		// check what should be done
		if (action == null) {
			action = AdminMsg.getMessage("MISSING_ACTION_MESSAGE");
		}
		
		// The prefixes are fixed words, not localized labels.
		if (action.startsWith("New")) {
			action.substring(4, action.length());
			ReturnRole(action, null, request, response);
		}
		else if (action.startsWith("Edit")) {
			// The form opens only when a Name is posted.
			String Name = request.getParameter("Name", enc);
			if (Name != null)
				ReturnRole(action, null, request, response);
		}
		else if (action.startsWith("Chng")) {
			// The type is what follows the prefix: "ChngUser" gives "User" and "ChngRole" gives
			// "Role".
			type = action.substring("Chng".length());
			if (type.equals("User")) {
				// An empty user name is reported as NO_USER_ERROR; a missing one makes the lookup
				// below return nothing.
				String user = request.getParameter("User");
				if (!"".equals(user)) {
					if (ServletExec.Users.get(user) == null) {
						// create new user
						if (user != null) {
							User = new SecurityUser(user);
							ServletExec.Users.put(user, User);
						}
						else
							System.out.println("no user name!!");
					}
					SecurityRole role = null;
					User = (SecurityUser)ServletExec.Users.get(user);
					// The password field's name comes from the PASSWORD message, so the form must
					// use the same localized text.
					String pwd = request.getParameter(
						AdminMsg.getMessage("PASSWORD"));
					User.setPassword(pwd);
					
					// update user's associated roles
					String roles = request.getParameter("Role");
					// Role names may be separated by commas, spaces or both: "admin, dev" gives
					// "admin" and "dev". A role that is missing is created.
					StringTokenizer st = new StringTokenizer(roles, ", ");					
					while (st.hasMoreTokens()) {
						String rn = st.nextToken().trim();
						
						User.addRole(rn);
						role = (SecurityRole)ServletExec.Roles.get(rn);
						if (role  == null) {
							// create new role
							role = new SecurityRole(rn);
							ServletExec.Roles.put(rn, role);
						}							
						role.addUser(user);						
					}
					
					// look for removed roles
					String rn = "";
					st = null;
					Hashtable rlist = User.getRoles();
					Enumeration rle = rlist.keys();
					boolean found = false;
					// Every role the user holds but that is not in the posted list is removed from
					// both sides; the list is tokenized again for each role.
					while (rle.hasMoreElements()) {
						rn = (String)rle.nextElement();
						found = false;
						st = new StringTokenizer(roles, ", ");
						while (st.hasMoreTokens())
							if (st.nextToken().equals(rn)) {
								found = true;
								break;
							}	
						if (found == false) {
						// remove Role from User
							User.delRole(rn);
							role = (SecurityRole)ServletExec.Roles.get(rn);
							role.delUser(user);
							// A role left with no users is deleted from ServletExec.Roles.
							if (role.getUsers().isEmpty()) {
								// delete role
								ServletExec.Roles.remove(rn);
							}							
						}						
					}
				}
				else
					message = AdminMsg.getMessage("NO_USER_ERROR");
			}
			else if (type.equals("Role")) {
				// Mirrors the user branch: posted users are linked both ways, missing users are
				// created, and unlisted users are unlinked.
				String role = request.getParameter("Role");
				if (!"".equals(role)) {
					if (ServletExec.Roles.get(role) == null) {
						// create new role
						if (role != null) {
							SecurityRole Role = new SecurityRole(role);
							ServletExec.Roles.put(role, Role);
						}
					}					
					SecurityUser user = null;
					SecurityRole Role = (SecurityRole)ServletExec.Roles.get(role);
					
					// update role's users
					String users = request.getParameter("User");
					// Same separators as for roles: commas and spaces.
					StringTokenizer st = new StringTokenizer(users, ", ");
					while (st.hasMoreTokens()) {
						String rn = st.nextToken().trim();
						
						Role.addUser(rn);
						user = (SecurityUser)ServletExec.Users.get(rn);
						if (user == null) {
							// create new user
							user = new SecurityUser(rn);
							ServletExec.Users.put(rn, user);
						}							
						user.addRole(role);						
					}
					
					// look for removed users
					String un = "";
					st = null;
					Hashtable rlist = Role.getUsers();
					Enumeration rle = rlist.keys();
					boolean found = false;
					while (rle.hasMoreElements()) {
						un = (String)rle.nextElement();
						st = new StringTokenizer(users, ", ");
						found = false;
						while (st.hasMoreTokens())
							if (st.nextToken().equals(un)) {
								found = true;
								break;
							}						
						if (found == false) {
						// delete user from role
							Role.delUser(un);
							user = (SecurityUser)ServletExec.Users.get(un);
							user.delRole(role);
							// A user left with no roles is deleted.
							if (user.getRoles().isEmpty()) {
								// delete user
								ServletExec.Users.remove(un);
							}														
						}											
					}
				}
				else
					message = AdminMsg.getMessage("NO_ROLE_ERROR");
			}
			// Saving is requested for any Chng action, even when an error message was set.
			modified = true;
		}
		
		else if (action.startsWith("Rem")) {
			// The type comes from the "Type" field, and the names come from the "kill" checkboxes.
			type = request.getParameter("Type");
			if (type.equals("Role")) {
				// get a list of roles to remove
				String[] roleNames = request.getParameterValues("kill");
				if (roleNames != null) {
					// for each role, remove references in users
					for (int i=0; i<roleNames.length; i++) {
						// A role with applications mapped to it is kept and logged as
						// ERR_ROLE_IN_USE; only unused roles are removed from each user and then
						// deleted.
						if (((SecurityRole)ServletExec.Roles.get(
							roleNames[i])).getApps().isEmpty()) {
							
							SecurityRole role = (SecurityRole)ServletExec.Roles.get(roleNames[i]);
							if (role != null) {
								Hashtable users = role.getUsers();
								if (users != null) {
									Enumeration enumeration = users.keys();
									String userName;
									while (enumeration.hasMoreElements()) {
										userName = (String)enumeration.nextElement();
										SecurityUser user = (SecurityUser)ServletExec.Users.get(userName);
										user.delRole(roleNames[i]);
									}
								}
							}
							ServletExec.Roles.remove(roleNames[i]);
						} else {
							Object[] args = { roleNames[i],
								((SecurityRole)ServletExec.Roles.get(
								roleNames[i])).getAppString()};
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ROLE_IN_USE"), args));									
						}
					}
					// The removed message is shown even when some roles were kept because they
					// were in use.
					message = AdminMsg.getMessage("ROLES_REMOVED");
				}
			}
			
			if (type.equals("User")) {
				// get a list of users to remove
				String[] userNames = request.getParameterValues("kill");
				if (userNames != null) {
					// for each user, remove references in roles
					for (int i=0;i<userNames.length;i++) {
						// Each user is taken out of every role it held before being deleted; a
						// name that is not found is only removed from the map.
						SecurityUser user = (SecurityUser)ServletExec.Users.get(userNames[i]);
						if (user != null) {
							Hashtable roles = user.getRoles();
							if (roles != null) {
								Enumeration enumeration = roles.keys();
								String roleName;
								while (enumeration.hasMoreElements()) {
									roleName = (String)enumeration.nextElement();
									SecurityRole role = (SecurityRole)ServletExec.Roles.get(roleName);
									role.delUser(userNames[i]);
								}
							}
						}
						ServletExec.Users.remove(userNames[i]);
					}
					message = AdminMsg.getMessage("USERS_REMOVED");
				}
			}
			modified = true;
		}
		else {
			Object[] args = { "SetRole", action };
			String s = MessageFormat.format(
				ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("message", message);
		
		boolean writeError = false;
		// Roles and users are written only after a Chng or Rem action.
		if (modified) {
			writeError = SecuritySettings.WriteRolesUsers();
			request.setAttribute("writeError", new Boolean(writeError));
		}
		// With no type, or type User, the user page is shown; otherwise the role page.
		if (type == null || type.equals("User")) 
			request.getRequestDispatcher("/admin/userMgt.jsp").forward(request, response);
		else
			request.getRequestDispatcher("/admin/roleMgt.jsp").forward(request, response);
	}
	
	/**
	 * Opens the user or role form. The name comes from the Name parameter or, when absent, from
	 * the action text after its first four characters, and the type is always taken from that part
	 * of the action.
	 */
	private static void ReturnRole(String action, String message, Request request, HttpServletResponse response) {
		
		String enc = Response.convertCharSetToCharEncoding(
			AdminMsg.getMessage("CHARSET"));	
		
		String Name = request.getParameter("Name", enc);	
		// The action must be at least four characters long.
		if (Name == null)
			Name = action.substring(4, action.length());
		// Example: "EditRole" gives the type "Role".
		String Type = action.substring(4);
		
		request.setAttribute("message", message);			
		request.setAttribute("action", action);
		request.setAttribute("Name", Name);
		request.setAttribute("Type", Type);
		
		try {
			request.getRequestDispatcher("/admin/returnRole.jsp").forward(request,response);
		}
		catch (Throwable t) {
			ServletExec.logException(t);
		}
	}
	
	/**
	 * Rebuilds the role mappings of one host from numbered form fields: row i holds applName i,
	 * roleName i and containerRole i. It clears the application links of every container role,
	 * maps each row's application role to its container role or marks it unmapped, saves with
	 * RoleMappingSettings, and shows roleMappings.jsp.
	 */
	private static void SetMappings(HttpServletRequest request, HttpServletResponse response, String postArgs, ServerHostInfo info) throws IOException, ServletException {
		
		String message = null;
		boolean writeError = false;
		
		String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
		boolean allRolesMapped = true;
		
		if (postArgs != null) {
			Decoder dec = new Decoder(postArgs, enc);
			NVPair data;
			
			// The arrays start with 20 slots and grow through ensureLength when a higher index
			// arrives.
			String warole[] = new String[20];	// web application role names
			String wa[] = new String[20];		// web application names
			String crole[] = new String[20];	// container role names
			int index = 0;
			int max = 0;
			
			while ((data = dec.getNVPair()) != null) {
				if (data.name.startsWith("applName")) {
					// The index is the text after the prefix: "applName3" gives 3; a suffix that
					// is not a number throws.
					index = Integer.parseInt(data.name.substring("applName".length()));
					wa = ensureLength(wa, index);
					wa[index] = data.value;
				}
				else if (data.name.startsWith("roleName")) {
					index = Integer.parseInt(data.name.substring("roleName".length()));
					warole = ensureLength(warole, index);
					warole[index] = data.value;
				}
				else if (data.name.startsWith("containerRole")) {
					index = Integer.parseInt(data.name.substring("containerRole".length()));
					crole = ensureLength(crole, index);
					crole[index] = data.value;
				}
				// max follows the highest index seen, and rows 0 to max are processed below.
				max = index > max ? index : max;
			}
			
			// Each array is grown to at least max + 1 so that every row index below is inside it.
			wa = ensureLength(wa, max);
			warole = ensureLength(warole, max);
			crole = ensureLength(crole, max);
			
			// map each web application name to its index
			Hashtable applNames = new Hashtable();
			
			// Maps each internal application name to its position in the host's vectors.
			if (info.applications.size() != 0) {
				for (int i=0;i<info.applications.size();i++) {
					ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(i);
					String applName = (String)info.applName.elementAt(i);
					applNames.put(applName, new Integer(i));
				}
			}
			
			// clear the application mappings of all container roles
			Enumeration cRoleList = ServletExec.Roles.elements();
			// All container roles lose their application links first, so mappings left out of this
			// POST are gone afterwards.
			while (cRoleList.hasMoreElements()) {
				SecurityRole cRole = (SecurityRole)cRoleList.nextElement();
				cRole.clearApp();				
			}
			
			ApplicationInfo applInfo = null;
			Enumeration eApps = null;
			SecurityRole waRole = null;
			// Each row's web application role loses its previous group and application before
			// being mapped again.
			for (int i=0;i<=max;i++) {
				applInfo = (ApplicationInfo)info.applications.elementAt((Integer)applNames.get(wa[i]));
				if (applInfo != null) {
					waRole = (SecurityRole)applInfo.securityRoles.get(warole[i]);
					if (waRole != null) {
						// map the web application role to the container role
						waRole.clearGroup();
						waRole.clearApp();
						// "<Not Mapped>" leaves the role unmapped; the warning goes to the log
						// only once per request.
						if (crole[i].equals("<Not Mapped>")) {
							if (allRolesMapped)
								System.out.println(AdminMsg.getMessage("SET_MAPPINGS_WARNING_LOG"));
							allRolesMapped = false;
						}
						else {
							// The link is kept on both sides: the web application role records the
							// container role, and the container role lists the web application
							// role.
							waRole.addGroup(crole[i]);
							waRole.setAppName(applInfo.getName());
							waRole.setAppPath(applInfo.getName(),applInfo.getPath());
							SecurityRole SERole = (SecurityRole)ServletExec.Roles.get(crole[i]);
							SERole.addApp(waRole);
						}
					}
				}
			}
			
			// Saves only this host's mappings.
			writeError = RoleMappingSettings.WriteRoleMappings(info);
			
			if (allRolesMapped)
				message = AdminMsg.getMessage("SET_MAPPINGS_SUCCESS");
			else 
				message = AdminMsg.getMessage("SET_MAPPINGS_WARNING");
		}
		else {
			Object[] args = { "SetMappings", AdminMsg.getMessage("MISSING_POST_ARGS_MESSAGE") };
			String s = MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"), args);
			System.out.println(s);
			Object[] args2 = { s };
			message = MessageFormat.format(AdminMsg.getMessage("GENERIC_ERROR"), args2);
		}
		
		request.setAttribute("writeError", new Boolean(writeError));
		request.setAttribute("message", message);
		
		request.getRequestDispatcher("/admin/roleMappings.jsp").forward(request,response);
	}
	
	/**
	 * Returns an array long enough for the index, growing to the larger of index+1 and twice the
	 * current length. Example: length 20 with index 25 gives 40, and with index 50 gives 51; an
	 * index that already fits returns the same array.
	 */
	private static String[] ensureLength(String[] a, int index) {
		if (index < a.length) return a;
		// Only the old slots are copied, and the new ones are null.
		String[] b = new String[Math.max(index + 1, a.length * 2)];
		System.arraycopy(a, 0, b, 0, a.length);
		return b;
	}
	
	
	/**
	 * Saves the built-in web server settings from the form or from fixed defaults, writes them,
	 * sets wsSettingsChanged and shows wsSettings.jsp; the write runs even without a POST body.
	 */
	private static void SetWSSettings(HttpServletRequest request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		// setDefaults restores the default port, thread counts, SSL options and keystore location.
		if (request.getParameter("setDefaults") != null) {
			ServletExecServer.getSettings().setPort(8080);
			ServletExecServer.getSettings().setBackLog(50);
			ServletExecServer.getSettings().setMinThreads(5);
			ServletExecServer.getSettings().setMaxThreads(20);
			ServletExecServer.getSettings().setShutdownWaitPeriod(5);
			ServletExecServer.getSettings().setSSL(false);
			ServletExecServer.getSettings().setSSLClientAuth(0);
			ServletExecServer.getSettings().setSSLKeyStoreFile(ServletExecServer.prefDir  + ServletExec.FS + "servletexec.keystore");
			ServletExecServer.getSettings().setSSLKeyStorePass("keystorepw");
			ServletExecServer.getSettings().setSSLKeyPass("keystorepw");
		}
		else if (postArgs != null) {
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			
			while ((nvp = dec.getNVPair()) != null) {
				if (nvp.name.equalsIgnoreCase("port")) {
					try {
						// Numbers are passed to the settings object unchecked; text that does not
						// parse is logged and the old value stays.
						ServletExecServer.getSettings().setPort(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("backlog")) {
					try {
						ServletExecServer.getSettings().setBackLog(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("minThreads")) {
					try {
						ServletExecServer.getSettings().setMinThreads(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("maxThreads")) {
					try {
						ServletExecServer.getSettings().setMaxThreads(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("shutdownWaitPeriod")) {
					try {
						ServletExecServer.getSettings().setShutdownWaitPeriod(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("ssl")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExecServer.getSettings().setSSL(true);
					else
						ServletExecServer.getSettings().setSSL(false);
				}
				else if (nvp.name.equalsIgnoreCase("clientAuth")) {
					// "none" gives 0 and "optional" 1; any other value, including an empty one,
					// gives 2.
					if (nvp.value.equalsIgnoreCase("none"))
						ServletExecServer.getSettings().setSSLClientAuth(0);
					else if (nvp.value.equalsIgnoreCase("optional"))
						ServletExecServer.getSettings().setSSLClientAuth(1);
					else
						ServletExecServer.getSettings().setSSLClientAuth(2);
				}
				else if (nvp.name.equalsIgnoreCase("keyStore")) {
					ServletExecServer.getSettings().setSSLKeyStoreFile(nvp.value);
				}
				// The page leaves the password fields empty: an empty field keeps the stored
				// password (webserver.xml cannot hold an empty one; it reads back as the default).
				else if (nvp.name.equalsIgnoreCase("keyStorePass")) {
					if (nvp.value.length() > 0)
						ServletExecServer.getSettings().setSSLKeyStorePass(nvp.value);
				}
				else if (nvp.name.equalsIgnoreCase("keyPass")) {
					if (nvp.value.length() > 0)
						ServletExecServer.getSettings().setSSLKeyPass(nvp.value);
				}
			}
		}
		
		// The flag is set even when the write failed.
		writeError = ServletExecServer.getSettings().write();
		wsSettingsChanged = true;
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/wsSettings.jsp").forward(request,response);
	}
	
	/**
	 * Saves the access log options from the form or from defaults, writes the settings and tells
	 * the access logger to use them, then shows accessLogs.jsp.
	 */
	private static void SetAccessLogs(HttpServletRequest request,
		HttpServletResponse response, String postArgs) throws IOException,
		ServletException {
		
		boolean writeError = false;
		
		if (request.getParameter("setDefaults") != null) {
			ServletExecServer.getSettings().setAccessLogsFormat(1);
			ServletExecServer.getSettings().setAccessLogsDir(ServletExecServer.getHomeDirectory() + "logs");
			ServletExecServer.getSettings().setAccessLogsResolveHosts(false);
			ServletExecServer.getSettings().setAccessLogsBufferLimit(40);
			ServletExecServer.getSettings().setAccessLogsRolloverLimit(100);
			ServletExecServer.getSettings().setAccessLogsBackupsLimit(10);
		}
		else if (postArgs != null) {
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			
			while ((nvp = dec.getNVPair()) != null) {
				if (nvp.name.equalsIgnoreCase("format")) {
					// NONE gives 0 and COMBINED 2; any other value gives 1.
					if (nvp.value.equalsIgnoreCase("NONE"))
						ServletExecServer.getSettings().setAccessLogsFormat(0);
					else if (nvp.value.equalsIgnoreCase("COMBINED"))
						ServletExecServer.getSettings().setAccessLogsFormat(2);
					else
						ServletExecServer.getSettings().setAccessLogsFormat(1);
				}
				else if (nvp.name.equalsIgnoreCase("directory")) {
					ServletExecServer.getSettings().setAccessLogsDir(nvp.value);
				}
				else if (nvp.name.equalsIgnoreCase("resolvehosts")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExecServer.getSettings().setAccessLogsResolveHosts(true);
					else
						ServletExecServer.getSettings().setAccessLogsResolveHosts(false);
				}
				else if (nvp.name.equalsIgnoreCase("bufferlimit")) {
					try {
						ServletExecServer.getSettings().setAccessLogsBufferLimit(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("rolloverlimit")) {
					try {
						ServletExecServer.getSettings().setAccessLogsRolloverLimit(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
				else if (nvp.name.equalsIgnoreCase("backupslimit")) {
					try {
						ServletExecServer.getSettings().setAccessLogsBackupsLimit(Integer.parseInt(nvp.value));
					}
					catch (NumberFormatException e) {
						ServletExec.logException(e);
					}
				}
			}
		}
		
		// The logger gets the new settings after the write, whether or not the write succeeded.
		writeError = ServletExecServer.getSettings().write();
		
		// inform the access logger that the settings have changed
		ServletExecServer.getAccessLogger().SettingsChanged(ServletExecServer.getSettings());
		
		request.setAttribute("writeError", new Boolean(writeError));
		request.getRequestDispatcher("/admin/accessLogs.jsp").forward(request, response);
	}
	
	/**
	 * Sets the four debug flags from the form or clears them all with setDefaults, and shows
	 * debug.jsp. This method does not write them to preferences.
	 */
	private static void SetDebug(HttpServletRequest request,
		HttpServletResponse response, String postArgs, ServerHostInfo info)
		throws IOException, ServletException {
		
		// setDefaults turns every debug flag off.
		if (request.getParameter("setDefaults") != null) {
			ServletExec.debugAS = false;
			ServletExec.debugRequest = false;
			ServletExec.debugThreadPool = false;
			ServletExec.debugWebAppLoader = false;
		}
		else if (postArgs != null) {
			String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
			Decoder dec = new Decoder(postArgs, enc);
			NVPair nvp;
			
			while ((nvp = dec.getNVPair()) != null) {
				if (nvp.name.equalsIgnoreCase("debugAS")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.debugAS = true;
					else
						ServletExec.debugAS = false;
				}
				else if (nvp.name.equalsIgnoreCase("debugRequest")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.debugRequest = true;
					else
						ServletExec.debugRequest = false;
				}
				else if (nvp.name.equalsIgnoreCase("debugThreadPool")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.debugThreadPool = true;
					else
						ServletExec.debugThreadPool = false;
				}
				else if (nvp.name.equalsIgnoreCase("debugWebAppLoader")) {
					if (nvp.value.equalsIgnoreCase("true"))
						ServletExec.debugWebAppLoader = true;
					else
						ServletExec.debugWebAppLoader = false;
				}
			}
		}
		
		// Unlike the other handlers, this page gets no writeError or message attribute.
		request.getRequestDispatcher("/admin/debug.jsp").forward(request, response);
	}
}
