/*
 * Handles the per-application administration pages of the servlet container. service splits the
 * path info into an application name and a sub-path, then does one of three things: it streams a
 * bundled static resource, dispatches an admin JSP to its generated servlet, or routes a form post
 * to the handler for one section of the deployment descriptor. Each handler edits the shared
 * ApplicationInfo for that application, writes it back through WriteDD, and forwards to a JSP
 * under the admin prefix with attributes such as message and writeError. Helpers that touch naming
 * bindings, listeners, filters, servlets or the session manager switch the thread context class
 * loader to the application's loader and restore it in finally. service is synchronized, so one
 * servlet instance runs one admin request at a time.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import com.seldabex.servletexec.session.SessionHelper;
import com.seldabex.servletexec.session.SessionManager;
import com.seldabex.servletexec.session.SessionManagerWrapper;
import com.seldabex.servletexec.util.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ApplAdminServlet extends javax.servlet.http.HttpServlet {

    // Default entries for ViewLogs
    public static final int DEFAULT_ENTRIES=25;
    /**
     * Base log name accepted by ViewLogEntries, which rejects any requested name that does not
     * start with it. Any text after it is appended to the logger's real file name to reach a
     * related file in the same directory.
     */
    public static final String DEFAULT_VIEWLOG="Servlet.log";

    // Set to this value by the edit servlet forms
    public static final String EDIT_SERVLET_ACTION="edit";

    // Servlet Forwarding Actions
    private static final String EDIT_ENV_ENTRY_ACTION="EditEnvEntry";
    /**
     * These literal action values, together with EDIT_ENV_ENTRY_ACTION above, are compared with
     * equals in SetEnvEntry, SetEjbRef and SetTagLibs. The add actions are compared with localized
     * button labels from ApplAdminMsg instead, so only these edit values are fixed strings.
     */
    private static final String EDIT_EJB_REF_ACTION="EditEjbRef";
    /**
     * The comparison in SetTagLibs is case-sensitive, so the tag library list form must post
     * exactly this lower-case-first value.
     */
    private static final String EDIT_TAG_LIB_ACTION="editTagLib";

    /**
     * Resolves the target application from the first path segment. It then streams a static
     * resource, hands a JSP to its generated servlet, or calls the handler named by the rest of
     * the path; unknown paths go to handleError. Example: path info "/shop/SetMimeMappings" gives
     * application "shop" and sub-path "/SetMimeMappings".
     */
    public synchronized void service(HttpServletRequest req,
                                     HttpServletResponse res)
	throws ServletException, IOException {

	// Default HTML content type for generated pages; the static-resource branch below replaces it
	// per extension before anything is written.
	res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
	// Unwraps to the container's own Request and Response types, which provide PostArgs,
	// getServerHost and the two-argument getParameter that the handlers depend on.
	Request reqNA = (Request)SERequestDispatcher.getWrappedRequest(req);
	Response resNA = (Response)SERequestDispatcher.getWrappedResponse(res);

	// When this servlet is reached through an include, the include attribute holds the included
	// path info, so it is used in preference to the outer request's path info.
	String pathInfo = (String)req.getAttribute("javax.servlet.include.path_info");
	if(pathInfo == null){
	    pathInfo = req.getPathInfo();
	}

	// Without path info there is no application name, so the request is only logged to standard
	// output and gets no body.
	if (pathInfo == null) {
	    System.out.println("ApplAdminServlet must be invoked " +
			       "with path info - " + req.getRequestURI());
	    return;
	}

	// The search starts at index 1 to skip the leading slash. Example: "/shop/x.jsp" gives
	// endAppName 5 and name "shop"; "/shop" gives -1 and the whole remainder "shop".
	int endAppName = pathInfo.indexOf('/', 1);

	String webAppName;
	if (endAppName == -1) {
	    webAppName = pathInfo.substring(1);
        }
	else {
	    webAppName = pathInfo.substring(1, endAppName);
	}

	// JSP pages read the application name from this attribute; applInfo and cp are set the same
	// way further down.
	req.setAttribute("webAppName", webAppName);

	// The sub-path keeps its leading slash, e.g. "/x.jsp". A bare "/shop" leaves it empty, which
	// later selects the default page.
	if (endAppName == -1) {
	    pathInfo = "";
	} else {
	    pathInfo = pathInfo.substring(endAppName);
	}

	// Convert resource file requests to static file requests
	boolean isStatic=false;
	// Only these five extensions are served as static files. The content type is set here because
	// returnStaticResource does not set one itself.
	if (pathInfo.endsWith(".css")) {
	    isStatic=true;
	    res.setContentType("text/css");
	}
	else
	if (pathInfo.endsWith(".js")) {
	    isStatic=true;
	    res.setContentType("application/x-javascript");
	}
	else
	if (pathInfo.endsWith(".html")) {
	    isStatic=true;
	    res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
	}
	else
	if (pathInfo.endsWith(".gif")) {
	    isStatic=true;
	    res.setContentType("image/gif");
	}
	else
	if (pathInfo.endsWith(".jpg")) {
	    isStatic=true;
	    res.setContentType("image/jpeg");
	}

	// Static files return before the application is looked up, so they are served even for a name
	// that matches no configured application.
	if(isStatic){
	    returnStaticResource(req, res, pathInfo);
	    return;
	}

	// Build the admin prefix from the servlet path, as it is needed by some of the JSP pages
	String webAppAdminPrefix = (String)req.getAttribute("javax.servlet.include.servlet_path");
	// The prefix is the servlet path followed by the application name, e.g. servlet path "/admin"
	// and application "shop" give "/admin/shop". Every handler forwards to JSP names below this
	// prefix, so those requests come back here with a ".jsp" sub-path.
	if(webAppAdminPrefix == null){
	    webAppAdminPrefix = req.getServletPath();
        }
	webAppAdminPrefix += "/" + webAppName;
	req.setAttribute("webAppAdminPrefix", webAppAdminPrefix);

	// The host info is looked up by the server host the request arrived on; it holds the parallel
	// applName and applications vectors used next.
	PrintWriter output = res.getWriter();
	String serverHost = reqNA.getServerHost();
	ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get(serverHost);

	// applName and applications are parallel vectors: the position of the name in the first picks
	// the ApplicationInfo in the second. indexOf uses equals, so the name must match exactly.
	int appIndex = info.applName.indexOf(webAppName);
	ApplicationInfo applInfo = null;
	if (appIndex >= 0) {
	    applInfo = (ApplicationInfo)info.applications.elementAt(appIndex);
	}

	// The name comes straight from the request path, so it is HTML-encoded before being echoed
	// into the error page.
	if (applInfo == null) {
	    Object[] args = new Object[]{encodeHTML(webAppName)};
	    output.print(MessageFormat.format(
		ErrorPageMsg.getMessage("NO_WEB_APP_FOUND"), args));
	    return;
	}
	// The chosen ApplicationInfo is published for the JSP pages as the applInfo attribute.
	req.setAttribute("applInfo", applInfo);

	// Get the application context path
	String otherAppContextPath = applInfo.getContextPath();
	// Normalizes the context path for the pages: a blank path becomes "/", and a trailing slash is
	// dropped unless the path is just "/", so "/shop/" becomes "/shop".
	if (isWhiteSpace(otherAppContextPath))
      otherAppContextPath = "/";
	if( (otherAppContextPath.length() > 1) && otherAppContextPath.endsWith("/") )
	    otherAppContextPath = otherAppContextPath.substring(0, otherAppContextPath.length()-1);
	req.setAttribute("cp", otherAppContextPath);

	// check the caller's IP address against the allow/deny list.
	if (!AdminServlet.allowIP(req.getRemoteAddr(),
	    info.allow_ipv4, info.allow_ipv6)) {
	    output.print(ErrorPageMsg.getMessage("BAD_IP"));
	    return;
	}
	// Stores the result of AdminServlet.clientIsUnix as a Boolean attribute that the JSP pages can
	// read.
	req.setAttribute("unix", new Boolean(AdminServlet.clientIsUnix(req)));

	// A JSP sub-path is turned into the name of its generated servlet: "/help/x.jsp" becomes
	// "..._help._x_xjsp" and "/a.jsp" becomes "..._a_xjsp". The four characters cut from the end
	// are ".jsp".
	if (pathInfo.endsWith(".jsp")) {
	    String servletURL;
	    if (pathInfo.startsWith("/help/")) {
		servletURL = "/servlet/peldalin._admin._webadmin._help._" +
		    pathInfo.substring("/help/".length(), pathInfo.length()-4) + "_xjsp";
	    }
            else {
		servletURL = "/servlet/peldalin._admin._webadmin._" +
		    pathInfo.substring(1, pathInfo.length()-4) + "_xjsp";
	    }

	    RequestDispatcher rd=null;
	    try {
		// Uses the two-argument getRequestDispatcher of the container's Request. Any failure is
		// printed and leaves rd null, which is reported on the console below.
		rd = ((Request)req).getRequestDispatcher(servletURL, true);
	    }
            catch (Throwable t) {
		t.printStackTrace();
	    }
	    if (rd != null) {
		// A top-level request is forwarded. When this servlet is itself included, the page is
		// included instead, so the outer page keeps control of the response.
		if(req.getAttribute("javax.servlet.include.path_info") == null){
		    rd.forward(req, res);
		}
                else{
		    rd.include(req, res);
		}
	    }
            else {
		System.out.println("ServletExec: failed to get request " +
                    "dispatcher for a JSP page's generated servlet " +
                    "in ApplAdminServlet.");
	    }
	    return;
	}

	// An empty sub-path or "/default.html" shows the application's main admin page; every other
	// sub-path below names one form handler.
	if (pathInfo.length() == 0 || pathInfo.equals("/default.html")) {
	    RequestDispatcher rd =
		req.getRequestDispatcher(webAppAdminPrefix +
					 "/default.jsp");
	    rd.forward(req, res);
	}
	else
	if (pathInfo.equals("/SetOptions"))
	    SetOptions(req, res, reqNA.PostArgs(),
			applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetInitParams")){
	    // PostArgs returns the raw posted body. Each Set handler decodes it itself and relies on
	    // the fields arriving in the order the form posts them.
	    SetInitParams(req, res, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	}
	else if (pathInfo.equals("/SetWelcomeFiles"))
	    SetWelcomeFiles(req, res, reqNA.PostArgs(),
			    applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetSessionConfiguration"))
	    SetSessionConfiguration(req, res, reqNA.PostArgs(),
			            applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetMimeMappings"))
	    SetMimeMappings(req, res, reqNA.PostArgs(),
			    applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetErrorPages"))
	    SetErrorPages(req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetTagLibs"))
	    SetTagLibs(req, res, reqNA, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditTagLib"))
	    EditTagLib(false, req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/AddTagLib"))
	    EditTagLib(true, req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetExternalLibs"))
	    SetExternalLibs(req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetListeners"))
	    SetListeners(req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetEnvEntry"))
	    SetEnvEntry(req, res, reqNA, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditEnvEntry"))
	    EditEnvEntry(false, req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/AddEnvEntry"))
	    EditEnvEntry(true, req, res, reqNA.PostArgs(),
			  applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetEjbRef"))
	    SetEjbRef(req, res, reqNA, output, reqNA.PostArgs(),
			  info, applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditEjbRef"))
	    EditEjbRef(false, req, res, output, reqNA.PostArgs(),
			  info, applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/AddEjbRef"))
	    EditEjbRef(true, req, res, output, reqNA.PostArgs(),
			  info, applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/ViewLogEntries"))
	    ViewLogEntries(req, res, output, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetServlets"))
	    SetServlets(req, res, reqNA, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditServlet"))
	    EditServlet(false, req, res, reqNA.PostArgs(), applInfo,
		webAppAdminPrefix);
	else
	if (pathInfo.equals("/AddServlet"))
	    EditServlet(true, req, res, reqNA.PostArgs(), applInfo,
		webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetMappings"))
	    SetMappings(req, res, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditJspPropertyGroup"))
            EditJspPropertyGroup(null, req, res, reqNA, applInfo, false, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetJspPropertyGroup"))
            SetJspPropertyGroup(null, req, res, reqNA, reqNA.PostArgs(), applInfo, false, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetFilters"))
	    SetFilters(req, res, reqNA, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditFilter"))
	    EditFilter(false, req, res, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/AddFilter"))
	    EditFilter(true, req, res, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetFilterMappings"))
	    SetFilterMappings(req, res, reqNA.PostArgs(), applInfo, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditAccess"))
	    EditAccess(null, req, res, applInfo, false, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditRoles"))
	    EditRoles(null, req, res, reqNA, reqNA.PostArgs(), applInfo, false, webAppAdminPrefix);
	else
	if (pathInfo.equals("/EditConstraint"))
            EditConstraint(null, req, res, reqNA, applInfo, false, webAppAdminPrefix);
	else
	if (pathInfo.equals("/SetConstraint"))
            SetConstraint(null, req, res, reqNA, reqNA.PostArgs(), applInfo, false, webAppAdminPrefix);
	else
	    handleError(req, res, webAppAdminPrefix, pathInfo);
    }

    /**
     * Unknown sub-paths fall back to the main admin page. The path is logged after the forward, so
     * the user still gets a page.
     */
    private void handleError(HttpServletRequest req,
			     HttpServletResponse res,
			     String webAppAdminPrefix,
			     String pathInfo) throws IOException, ServletException {
        RequestDispatcher rd =
		req.getRequestDispatcher(webAppAdminPrefix +
                                         "/default.jsp");
        rd.forward(req, res);

	Object[] args = new Object[] {  pathInfo };
        System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_APPL_ADMIN_REQ"), args));
    }

    /** Returns static admin resources (style sheets, scripts, pages and images). */
    private void returnStaticResource(HttpServletRequest request,
				      HttpServletResponse response,
				      String pathInfo)
	throws IOException {
	// The admin jar's modification time serves as the Last-Modified time for every bundled
	// resource, because the resources are read from the class path. -1 marks a missing jar, and
	// then no Last-Modified header is sent.
	File seAdminJar = new File(ServletExec.homeDir + ServletExec.FS + "lib" + ServletExec.FS +
			      "ServletExecAdmin.jar");
	long seAdminLastMod;
	if(seAdminJar.exists())
	    seAdminLastMod = seAdminJar.lastModified();
        else
	    seAdminLastMod = -1L;

	// Check if the page has changed since last time this page was accessed
	if(seAdminJar.exists()
	    && request.getAttribute("javax.servlet.include.request_uri") == null)  // ensure top-level request
	{
	    // Only a top-level request with an If-Modified-Since header can get a 304; included
	    // requests always receive the content.
	    String ifModified = request.getHeader("If-Modified-Since");
	    if(ifModified != null)
	    {
		try 
		{
		    // Dates are in RFC 1123 format, e.g. Thu, 08 Jan 2004 01:35:58 GMT
		    SimpleDateFormat rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",Locale.ENGLISH);
		    // The parse with a ParsePosition does not throw on bad input. Any exception in the
		    // steps that follow is swallowed by the empty catch below, so an unreadable header
		    // simply gets the full resource.
		    Date d = rfc1123Format.parse(ifModified, new ParsePosition(0));
		    // Adjust the parsed time by the local time zone offset
		    Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		    cal.setTime(d);
		    TimeZone zone = cal.getTimeZone();
		    // The default time zone's offset at the parsed date is added to the parsed time, and
		    // the comparison is then made in whole seconds.
		    int offset = zone.getOffset(cal.get(Calendar.ERA),
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DATE),
						cal.get(Calendar.DAY_OF_WEEK),
						cal.get(Calendar.MILLISECOND)
						);
		    cal.add(Calendar.MILLISECOND, +offset);
		    long requestTime = cal.getTime().getTime()/1000;
		    long fileTime = seAdminLastMod / 1000;
		    // Only equality to the second produces a 304, so a client must send back the exact
		    // Last-Modified value it received.
		    if(requestTime == fileTime)
		    {
			response.setContentLength(0);
			response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			return;
		    }
		}
		catch(Exception e)
		{
		}
	    }
	}

	// Read and return static resources
	InputStream in =
	    Thread.currentThread().getContextClassLoader().getResourceAsStream("com/seldabex/servletexec/resources/webadmin"+pathInfo);
	// The resource is looked up below the webadmin resource folder through the context class
	// loader; for example "/style.css" is read from ".../resources/webadmin/style.css".
	if (in != null) {
	    if(seAdminLastMod != -1)
		response.setDateHeader("Last-Modified", seAdminLastMod);
	    // Images are copied as raw bytes in 4096-byte blocks. Text resources go through an
	    // InputStreamReader with the platform default charset and out through the response writer.
	    if(pathInfo.endsWith(".gif") || pathInfo.endsWith(".jpg")){
		OutputStream out = response.getOutputStream();
		int num;
		byte[] data = new byte[4096];
		while((num = in.read(data, 0, 4096)) != -1){
		    out.write(data, 0, num);
		}
	    }
            else{
		InputStreamReader isr = new InputStreamReader(in);
		PrintWriter out = response.getWriter();
		int num;
		char[] data = new char[4096];
		while((num = isr.read(data, 0, 4096)) != -1){
		    out.write(data, 0, num);
		}
		isr.close();
	    }
	    in.close();
	}
	else {
            // A missing resource produces only a console message and an empty body with the
            // content type already set.
            System.out.println("ServletExec: failed to get input stream " +
                "for static resource in ApplAdminServlet.");
	}
    }

    /**
    * Return a String representing any and all of the characters present in the
    * supplied String that have special meaning to HTML.
    * e.g. ('&', '<', '>', ' ').
    *
    * @param    s   The String to be converted.
    * @return   A String with all HTML special characters escaped.
    */
    public static String encodeHTML(String s) {
	// Spaces become &nbsp; so that runs of spaces survive in HTML, and quote characters pass
	// through unchanged. A null s throws NullPointerException at the first length call.
	int i, c;
	StringBuffer b = new StringBuffer(s.length());
	for (i = 0; i < s.length(); i++) {
	    c = s.charAt(i);
	    switch (c) {
		case '&':  b.append("&amp;");  break;
		case ' ':  b.append("&nbsp;");  break;
		case '<':  b.append("&lt;");  break;
		case '>':  b.append("&gt;");  break;
		default:   b.append((char)c); break;
	    }
	}
	return b.toString();
    }

    /**
     * Includes the log selection form first. When a log file was chosen, it then includes the last
     * requested lines of that file through viewLogEntries.jsp. Any failure after the form is
     * printed as messages under the form instead of aborting the page.
     */
    private static void ViewLogEntries(HttpServletRequest request,
				       HttpServletResponse response,
				       PrintWriter output,
				       String postArgs,
				       ApplicationInfo applInfo,
				       String webAppAdminPrefix) throws IOException, ServletException {
	String logfile = null;
	// entries stays -1 when no count is posted, and an unparsable count falls back to
	// DEFAULT_ENTRIES (25).
	int entries = -1;
	if(postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair nvp;
	    while((nvp = dec.getNVPair()) != null){
		if(nvp.name.equalsIgnoreCase("logfile")){
		    logfile = nvp.value;
		}
		else if(nvp.name.equalsIgnoreCase("entries")){
		    try {
			entries = Integer.parseInt(nvp.value);
		    }
		    catch (NumberFormatException e){
			entries = ApplAdminServlet.DEFAULT_ENTRIES;
		    }
		}
	    }
	}

	request.setAttribute("isInclude", new Boolean(true));
	// Only positive counts are handed to the form as the entries attribute.
	if(entries > 0)
	    request.setAttribute("entries", new Integer(entries));
	if (logfile != null)
	    request.setAttribute("viewLog", logfile);
	RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix +
		"/DisplayViewLogsForm.jsp");
	rd.include(request, response);

	if(logfile != null) {
	    try {
		// Names such as "Servlet.log" or "Servlet.log.1" pass. Anything else throws with the
		// VIEWING_DISALLOWED text, which the catch below prints.
		if (logfile.startsWith(DEFAULT_VIEWLOG) == false) {
		    Object[] args = new Object[] {  logfile };
		    throw new Exception(MessageFormat.format(
			ApplAdminMsg.getMessage("VIEWING_DISALLOWED"), args));
		}
		// Buffered log output is flushed first, so the current log shows recent writes. The
		// case-insensitive match here is on the exact base name only.
		if(logfile.equalsIgnoreCase("Servlet.log")){
		    applInfo.logger.FlushBuffer();
		}

		BufferedReader br;
		FileInputStream fis;
		// The text after the base name is appended to the logger's real path. With slogName
		// "/logs/app.log" and logfile "Servlet.log.2", logPath is "/logs/app.log.2". isLogFileOf
		// then requires it to stay in the same directory with the same name prefix.
		if(logfile.length() > DEFAULT_VIEWLOG.length()){
		    String logPath = applInfo.logger.slogName +
				logfile.substring(DEFAULT_VIEWLOG.length());
		    if (!isLogFileOf(applInfo.logger.slogName, logPath)) {
			Object[] args = new Object[] {  logfile };
			throw new Exception(MessageFormat.format(
			    ApplAdminMsg.getMessage("VIEWING_DISALLOWED"), args));
		    }
		    fis = new FileInputStream(logPath);
		}
		else{
		    fis = new FileInputStream(applInfo.logger.slogName);
		}
		// The file is decoded with the platform default charset.
		br = new BufferedReader(new InputStreamReader(fis));

		String line;
		Vector lines = new Vector();
		try {
		    while (( line = br.readLine()) != null) {
			// Keeps a window of the last entries lines: once the window is full, the oldest line
			// is dropped before the new one is added. With entries -1, meaning no count was
			// posted, the size never matches, so every line is kept.
			if (lines.size() == entries) {
			    lines.removeElementAt(0);
			}
			lines.addElement(line);
		    }
		}
		finally {
		    // The reader is closed in finally, so the file handle is released even when reading
		    // fails partway.
		    br.close();
		}

		// The count and the file name become the message arguments used by viewLogEntries.jsp.
		Object[] args = new Object[] {  new Integer(entries), logfile };
		request.setAttribute("args", args);
		request.setAttribute("lines", lines);
		rd = request.getRequestDispatcher(webAppAdminPrefix +
			   "/viewLogEntries.jsp");
		rd.include(request, response);
	    }
	    catch (Exception e) {
		// The file name came from the form and the exception text may contain markup characters,
		// so both are HTML-encoded before printing.
		Object[] args = new Object[] {new Integer(entries), encodeHTML(logfile) };
		output.print(
		    MessageFormat.format(ApplAdminMsg.getMessage(
			"UNABLE_TO_DISPLAY_SOME_LOG_ENTRIES"), args));
		args = new Object[] {  encodeHTML(String.valueOf(e))  };
		output.print(
		    MessageFormat.format(ApplAdminMsg.getMessage("CAUGHT_EXCEPTION"), args));
		ServletExec.logException(e);
	    }
	}
    }

    /**
     * Resolves both paths to canonical form, which also resolves ".." segments and symbolic links.
     * The target is accepted only when it sits in the same directory as the base log and its file
     * name starts with the base file name. Example: base /logs/app.log accepts /logs/app.log.1 but
     * rejects /logs/../etc/app.log.1.
     */
    private static boolean isLogFileOf(String logName, String logPath) throws IOException {
	File base = new File(logName).getCanonicalFile();
	File target = new File(logPath).getCanonicalFile();
	File baseDir = base.getParentFile();
	File targetDir = target.getParentFile();
	// If the base has no parent directory, the target must have none either; otherwise the two
	// parents must be equal.
	if (baseDir == null ? targetDir != null : !baseDir.equals(targetDir)) {
	    return false;
	}
	return target.getName().startsWith(base.getName());
    }

    /**
     * Returns true for a null or empty list, or when every entry is "JspServlet" with no init
     * parameters. Any other name, or a JspServlet with parameters, gives false. A "JspServlet"
     * entry must exist in servletsPrefs, because its config is read.
     */
    public static boolean containsOnlyTheImplicitServlets(Vector servlets, ApplicationInfo applInfo){
	if(servlets == null || servlets.isEmpty()){
	    return true;
	}
        int i = 0;
        while(i < servlets.size()){
	    String name = (String)servlets.elementAt(i);
	    JSServletConfig config = ((JSServletConfig)applInfo.servletsPrefs.get(name));
	    if(!name.equals("JspServlet")
		 || (name.equals("JspServlet") && config.getInitParameters().size() != 0)){
		return false;
	    }
	    i += 1;
	}
	return true;
    }

    // Add or edit a servlet
    private static void EditServlet(boolean adding, HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			        String webAppAdminPrefix) throws IOException, ServletException {
	// Validates the form and stops at the first problem, returning to editServlet.jsp with a
	// message and no change. For edits it then removes the old servlet under its old name. Finally
	// it builds a new JSServletConfig from the form, stores it under the new name and writes the
	// descriptor.
	boolean writeError = false;
	String servletName = request.getParameter("servletName");
	String servletClass = request.getParameter("servletClass");
	String jspFile = request.getParameter("jspFile");
	String smallIcon = request.getParameter("smallIcon");
	String largeIcon = request.getParameter("largeIcon");
	String displayName = request.getParameter("displayName");
	String description = request.getParameter("description");
	// The checks run in this order: a name is required, then exactly one of servlet class and JSP
	// file must be given.
	if(isWhiteSpace(servletName)){
	    String errorMsg = ApplAdminMsg.getMessage("SERVLET_NAME_MISSING");
	    ReturnEditServlet(adding, errorMsg, request, response, false, webAppAdminPrefix);
	    return;
	}
	if(isWhiteSpace(servletClass)){
	    servletClass = null;
	}

	// Automatically remove a trailing '.class'
	if((servletClass != null) && servletClass.endsWith(".class"))
	    servletClass = servletClass.substring(0, servletClass.length()-".class".length());

	// A class entered as "com.x.MyServlet.class" was already cut to "com.x.MyServlet" above.
	// Giving it together with a JSP file fails the next check with ONE_OR_OTHER.
	if(isWhiteSpace(servletClass) && isWhiteSpace(jspFile)){
	    String errorMsg = ApplAdminMsg.getMessage("CLASS_OR_JSP");
	    ReturnEditServlet(adding, errorMsg, request, response, false, webAppAdminPrefix);
	    return;
	}
	if(!isWhiteSpace(servletClass) && !isWhiteSpace(jspFile)){
	    String errorMsg = ApplAdminMsg.getMessage("ONE_OR_OTHER");
	    ReturnEditServlet(adding, errorMsg, request, response, false, webAppAdminPrefix);
	    return;
	}
	// Blank optional fields are stored as null rather than as empty or blank strings.
	smallIcon = isWhiteSpace(smallIcon) ? null : smallIcon;
	largeIcon = isWhiteSpace(largeIcon) ? null : largeIcon;
	displayName = isWhiteSpace(displayName) ? null : displayName;
	description = isWhiteSpace(description) ? null : description;

	// Adding a new servlet gives an error if one already exists with the same name
	if(adding
	    && applInfo.servletsPrefs.get(servletName) != null
	    && !servletName.equals("JspServlet")){
	    // Reached only when the name is taken by a servlet other than JspServlet. JspServlet may
	    // be added again; the put further down then replaces its entry.
	    Object[] args = new Object[] {servletName};
	    String errorMsg =
		MessageFormat.format(ApplAdminMsg.getMessage("SERVLET_ALREADY_CONFIGURED"), args);
	    ReturnEditServlet(adding, errorMsg, request, response, false, webAppAdminPrefix);
	    return;
	}

	// Remove the old servlet preferences
	int loadOrder = -1;
	// An edit removes the old entry first, because the name may have changed. oldServletName must
	// be posted and present in servletsPrefs, since its config is read for the load order.
	if(!adding){
	    // A different valid servlet name was submitted that is already in use
	    String oldServletName = request.getParameter("oldServletName");
	    // Renaming to a name held by another servlet is refused. Keeping the same name passes,
	    // because that entry is the one being replaced.
	    if(!oldServletName.equals(servletName) && applInfo.servletsPrefs.containsKey(servletName)){
		Object[] args = new Object[] {servletName};
		String errorMsg =
		    MessageFormat.format(ApplAdminMsg.getMessage("SERVLET_ALREADY_CONFIGURED"), args);
		ReturnEditServlet(adding, errorMsg, request, response, false, webAppAdminPrefix);
		return;
	    }

	    // Save the load on start order before removing the servlet
	    JSServletConfig oldConfig = (JSServletConfig)applInfo.servletsPrefs.get(oldServletName);
	    // The old load-on-startup order is carried over, since the form posted here does not carry
	    // it; SetServlets edits it separately.
	    loadOrder = oldConfig.getLoadOrder();
	    removeServlet(applInfo, request.getParameter("oldServletName"));
	}
	// Get the security role links

	Hashtable securityRoles = new Hashtable();
	// Role references come from numbered fields roleName0, roleLink0, roleDescription0 and so on,
	// until a roleName is missing. Rows with a blank name or link are skipped without ending the
	// loop, and a repeated name keeps the last row.
	int j = 0;
	while(true){
	    String parmName = "roleName" + j;
	    String roleName = request.getParameter(parmName);
	    if(roleName == null) {
		break;
	    }
	    if(!isWhiteSpace(roleName)){
		parmName = "roleLink" + j;
		String roleLink = request.getParameter(parmName);
		if(!isWhiteSpace(roleLink)){
		    parmName = "roleDescription" + j;
		    String roleDescription = request.getParameter(parmName);
		    if(isWhiteSpace(roleDescription))
			roleDescription = null;
		    SecurityRoleRef ref = new SecurityRoleRef(roleDescription, roleName, roleLink);
		    securityRoles.put(roleName, ref);
		}
	    }
	    j++;
	}

	// Construct the init parameters table
	Hashtable initArgs = new Hashtable();
	// Init parameters use the same numbered scheme: argName0, argValue0, argDescription0, and so
	// on. A row needs both a name and a value; a blank description becomes null.
	int i = 0;
	while(true){
	    String parmName = "argName" + Integer.toString(i);
	    String argName = request.getParameter(parmName);
	    if(argName == null) {
		break;
	    }
	    if(!isWhiteSpace(argName)){
		parmName = "argValue" + Integer.toString(i);
		String argValue = request.getParameter(parmName);
		if(!isWhiteSpace(argValue)){
		    parmName = "argDescription" + Integer.toString(i);
		    String argDescription = request.getParameter(parmName);
		    if(isWhiteSpace(argDescription))
			argDescription = null;
		    InitParam initParam = new InitParam(argName, argValue, argDescription, applInfo);
		    initArgs.put(argName, initParam);
		}
	    }
	    i++;
	}

	// Add the servlet and return a page to the user indicating success
	JSServletConfig config = new JSServletConfig(applInfo.getContext(), servletName, servletClass, initArgs, loadOrder);
	config.setSmallIcon(smallIcon);
	config.setLargeIcon(largeIcon);
	config.setDisplayName(displayName);
	config.setDescription(description);
	config.setJspName(jspFile);
	config.setSecurityRoles(securityRoles);
	applInfo.servletsPrefs.put(servletName, config);
	// The in-memory change stays in place whatever WriteDD returns; its result only reaches the
	// page as the writeError attribute.
	writeError = applInfo.WriteDD();

	// Adding returns to the servlet list, and editing returns to the edit form with an "updated"
	// message.
	if(adding){
	    Object[] args = new Object[] {servletName, ApplAdminMsg.getMessage("ADDED")};
	    request.setAttribute("message",
				 MessageFormat.format(ApplAdminMsg.getMessage("SUCCESSFUL_SERVLET_ACTION"), args));
	    request.setAttribute("writeError", new Boolean(writeError));
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/returnServlets.jsp");
	    rd.forward(request, response);
	}
        else{
	    Object[] args = new Object[] {servletName, ApplAdminMsg.getMessage("UPDATED")};
	    ReturnEditServlet(false,
			      MessageFormat.format(ApplAdminMsg.getMessage("SUCCESSFUL_SERVLET_ACTION"), args),
			      request, response, writeError, webAppAdminPrefix);
	}
    }

    /**
     * Shared exit for servlet edits: sets the page attributes and forwards to editServlet.jsp.
     * Forward failures are logged, not thrown, so callers can return straight after calling it.
     */
    private static void ReturnEditServlet(boolean adding, String message,
					  HttpServletRequest request,
					  HttpServletResponse response,
					  boolean writeError,
					  String webAppAdminPrefix){
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("adding", new Boolean(adding));
	request.setAttribute("message", message);
	try {
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/editServlet.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * Delegates to StringHelper.isWhiteSpace; every handler uses it to treat blank form fields as
     * not given.
     */
    public static boolean isWhiteSpace(String s){
	return StringHelper.isWhiteSpace(s);
    }

    /**
     * Handles the servlet list form. The add button and the edit action open the edit form; the
     * update button rewrites load orders; the remove button deletes the checked servlets; any
     * other action is logged. Except for the edit-form case, it then writes the descriptor and
     * returns to the servlet list.
     */
    private static void SetServlets(HttpServletRequest request,
				    HttpServletResponse response,
				    Request reqNA,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	// The action is decoded with the admin character set and compared with localized button labels
	// from ApplAdminMsg.
	String action = reqNA.getParameter("action", enc);
	String message = null;
	if(action.equals(ApplAdminMsg.getMessage("ADD_SERVLET_BUTTON")) ||
	    action.equals(EDIT_SERVLET_ACTION)){
	    ReturnEditServlet(action.equals(ApplAdminMsg.getMessage("ADD_SERVLET_BUTTON")),
		null, request, response, false, webAppAdminPrefix);
	    return;
	}
	else if(action.equals(ApplAdminMsg.getMessage("UPDATE_BUTTON"))){
            // Load orders come from the numbered fields servletName0/loadOrder0 and so on, until a
            // name is missing. A value is trimmed before parsing, so " 3 " gives 3; blank or
            // non-numeric values give -1.
            int i = 0;
            while(true){
		String servletName = request.getParameter("servletName" + i);
		if(servletName == null){
                    break;
                }
	        JSServletConfig config = ((JSServletConfig)applInfo.servletsPrefs.get(servletName));
                try{
		    String order = request.getParameter("loadOrder" + i);
		    if(isWhiteSpace(order)){
			config.loadOrder = -1;
		    }
                    else{
			Integer loadOrder = new Integer(order.trim());
			config.loadOrder = loadOrder.intValue();
		    }
		}
                catch(NumberFormatException e){
		    config.loadOrder = -1;
		}
		i += 1;
	    }
	    message = ApplAdminMsg.getMessage("SERVLET_ORDER_UPDATED");
        }
	else if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
	    // remove carries one value per checked box. With nothing checked, nothing is removed and
	    // message stays null.
	    String[] servletNames = request.getParameterValues("remove");
	    if(servletNames != null){
	        for(int i = 0; i < servletNames.length; ++i){
		    removeServlet(applInfo, servletNames[i]);
		}
		message = ApplAdminMsg.getMessage("SERVLET_REMOVED_SUCCESS");
	    }
	}
	else {
	    Object[] args = new Object[] {  "SetServlets",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
	}

	// Write the servlets to the deployment descriptor and return the servlets page
	writeError = applInfo.WriteDD();
	// The descriptor is written even for the update and unknown-action cases, so load order
	// changes are saved the same way as removals.
	request.setAttribute("message", message);
	request.setAttribute("writeError", new Boolean(writeError));
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/returnServlets.jsp");
	rd.forward(request, response);
    }

    /**
     * List form for environment entries, built like SetServlets. Removal deletes the table entry
     * and also unbinds the name from the naming context.
     */
    private static void SetEnvEntry(HttpServletRequest request,
				    HttpServletResponse response,
				    Request reqNA,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
	String message = null;
	if(action.equals(ApplAdminMsg.getMessage("ADD_ENV_ENTRY_BUTTON"))
		|| action.equals(EDIT_ENV_ENTRY_ACTION)){
	    ReturnEditEnvEntry(action.equals(ApplAdminMsg.getMessage("ADD_ENV_ENTRY_BUTTON")),
                null, request, response, webAppAdminPrefix);
	    return;
	}
	else if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
	    String[] entryNames = request.getParameterValues("remove");
	    if(entryNames != null){
	        for(int i = 0; i < entryNames.length; ++i){
		    // The table entry is removed first and the binding second; unbinding errors are
		    // ignored, so the table change always stands.
		    applInfo.getEnvEntry().remove(entryNames[i]);
                    unbindEnvEntry(applInfo, entryNames[i]);
		}
		message = ApplAdminMsg.getMessage("ENV_ENTRY_REMOVED_SUCCESS");
	    }
	}
	else {
	    Object[] args = new Object[] {  "SetEnvEntry",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
	}
	writeError = applInfo.WriteDD();
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/envEntries.jsp");
	rd.forward(request, response);
    }

    /**
     * Forwards to editEnvEntry.jsp with the adding flag and message; forward failures are logged.
     */
    private static void ReturnEditEnvEntry(boolean adding, String message,
					  HttpServletRequest request,
					  HttpServletResponse response,
					  String webAppAdminPrefix){
	request.setAttribute("adding", new Boolean(adding));
	request.setAttribute("message", message);
	try {
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/editEnvEntry.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * Builds the new EnvEntry first, then validates in this order: name, type, name not already
     * used, type allowed. The naming bind must succeed before the table is changed, so a failed
     * bind returns with the table as it was.
     */
    private static void EditEnvEntry(boolean adding, HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			        String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String message = null;
        Hashtable envEntries = applInfo.getEnvEntry();
	String oldentryName = request.getParameter("oldentryName");
        String entryName = request.getParameter("entryName");
        String value = request.getParameter("value");
        String type = request.getParameter("type");
        String description = request.getParameter("description");
        // A blank value or description is simply left unset on the entry.
        EnvEntry entry = new EnvEntry(entryName, type);
        if(!isWhiteSpace(value)) {
            entry.setValue(value);
        }
        if(!isWhiteSpace(description)){
            entry.setDescription(description);
        }
	if(isWhiteSpace(entryName)){
	    message = ApplAdminMsg.getMessage("ENV_ENTRY_NAME_REQUIRED");
	    ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
	    return;
	}
    if(isWhiteSpace(type)){
            message = ApplAdminMsg.getMessage("ENV_ENTRY_TYPE_REQUIRED");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
    }
    // For an add, the name must be new, the type must be one of the five accepted by
    // validEnvEntryType, and the bind must work before the entry is stored.
    if(adding)
    {
        if (envEntries.containsKey(entryName)) {
            message = ApplAdminMsg.getMessage("ENV_NAME_ALREADY_IN_USE");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        if(!validEnvEntryType(type)){
            message = ApplAdminMsg.getMessage("INVALID_ENV_TYPE");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        // The ddPath argument is passed as null.
        if(!bindEnvEntry(applInfo, entryName, type, value, null)){
            message = ApplAdminMsg.getMessage("BIND_ENV_FAILED");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        else{
            envEntries.put(entryName, entry);
        }
    }
    else{
        // Only a real rename is checked against existing names; keeping the old name skips the
        // check.
        if(!oldentryName.equals(entryName) && !isWhiteSpace(oldentryName))
        if (envEntries.containsKey(entryName)) {
            message = ApplAdminMsg.getMessage("ENV_NAME_ALREADY_IN_USE");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        if(!validEnvEntryType(type)){
            message = ApplAdminMsg.getMessage("INVALID_ENV_TYPE");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        // The old binding and table entry are saved before removal, so a failed bind can restore
        // both through restoreBinding.
        Object oldBound = lookupBinding(applInfo, oldentryName);
        Object oldEntry = envEntries.get(oldentryName);
        unbindEnvEntry(applInfo, oldentryName);
            envEntries.remove(oldentryName);
        // If the new bind fails, the old binding is restored when one existed and the old entry is
        // put back under its old name.
        if(!bindEnvEntry(applInfo, entryName, type, value, null)){
            restoreBinding(applInfo, oldentryName, oldBound);
            if(oldEntry != null)
                envEntries.put(oldentryName, oldEntry);
            message = ApplAdminMsg.getMessage("BIND_ENV_FAILED");
            ReturnEditEnvEntry(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        else{
            envEntries.put(entryName, entry);
        }
    }
	// The descriptor is written only after the naming context and the table agree on the new
	// entry.
	writeError = applInfo.WriteDD();
    if(adding){
        message = ApplAdminMsg.getMessage("ENV_ENTRY_ADDED_SUCCESS");
    }
    else{
        message = ApplAdminMsg.getMessage("ENV_ENTRY_UPDATED_SUCCESS");
    }

	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/envEntries.jsp");
	rd.forward(request, response);
    }

    /**
     * Only these five wrapper classes are accepted, by exact class name, so "java.lang.Long" and a
     * bare "Integer" are both rejected. type must not be null.
     */
    private static boolean validEnvEntryType(String type){
        if( type.equals("java.lang.Boolean") ||
            type.equals("java.lang.Integer") ||
            type.equals("java.lang.Double") ||
            type.equals("java.lang.Float") ||
            type.equals("java.lang.String") ){
            return true;
        }
        return false;
    }
    /**
     * List form for EJB references, built like SetEnvEntry. Removal deletes the reference from the
     * table and unbinds its name.
     */
    private static void SetEjbRef(HttpServletRequest request,
				    HttpServletResponse response,
				    Request reqNA,
				    PrintWriter output,
				    String postArgs,
                   ServerHostInfo info,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
	String message = null;
	if(action.equals(ApplAdminMsg.getMessage("ADD_EJB_REF_BUTTON"))
		|| action.equals(EDIT_EJB_REF_ACTION)){
	    ReturnEditEjbRef(action.equals(ApplAdminMsg.getMessage("ADD_EJB_REF_BUTTON")),
                null, request, response, webAppAdminPrefix);
	    return;
	}
	else if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
	    String[] refNames = request.getParameterValues("remove");
	    if(refNames != null){
	        for(int i = 0; i < refNames.length; ++i){
		    applInfo.getEjbRef().remove(refNames[i]);
                    unbindEjbRef(applInfo, refNames[i]);
		}
		message = ApplAdminMsg.getMessage("EJB_REF_REMOVED_SUCCESS");
	    }
	}
	else {
	    Object[] args = new Object[] {  "SetEjbRef",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
	}
	writeError = applInfo.WriteDD();
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/ejbReferences.jsp");
	rd.forward(request, response);
    }

    /**
     * Forwards to editEjbRef.jsp with the adding flag and message; forward failures are logged.
     */
    private static void ReturnEditEjbRef(boolean adding, String message,
					  HttpServletRequest request,
					  HttpServletResponse response,
					  String webAppAdminPrefix){
	request.setAttribute("adding", new Boolean(adding));
	request.setAttribute("message", message);
	try {
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/editEjbRef.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * Requires name, type, home and remote, checked in that order. It then binds the name using
     * the home value before storing the EjbRef. Edits follow the same save, unbind, rebind and
     * restore sequence as EditEnvEntry.
     */
    private static void EditEjbRef(boolean adding, HttpServletRequest request,
				    HttpServletResponse response,
				    PrintWriter output,
				    String postArgs,
                    ServerHostInfo info,
				    ApplicationInfo applInfo,
			        String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String message = null;
        Hashtable ejbRefs = applInfo.getEjbRef();
	    String oldrefName = request.getParameter("oldrefName");
        String refName = request.getParameter("refName");
        String type = request.getParameter("type");
        String home = request.getParameter("home");
        String remote = request.getParameter("remote");
        String link = request.getParameter("link");
        String description = request.getParameter("description");
        // The reference is built before validation; link and description are set only when they
        // are not blank.
        EjbRef ref = new EjbRef(refName, type, home, remote);
        if(!isWhiteSpace(link)){
            ref.setLink(link);
        }
        if(!isWhiteSpace(description)){
            ref.setDescription(description);
        }
	// Each missing field returns to the form with its own message, and nothing is bound or stored.
	if(isWhiteSpace(refName)){
	    message = ApplAdminMsg.getMessage("EJB_REF_NAME_REQUIRED");
	    ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
	    return;
	}
        if(isWhiteSpace(type)){
            message = ApplAdminMsg.getMessage("EJB_REF_TYPE_REQUIRED");
            ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        if(isWhiteSpace(home)){
            message = ApplAdminMsg.getMessage("EJB_REF_HOME_REQUIRED");
            ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        if(isWhiteSpace(remote)){
            message = ApplAdminMsg.getMessage("EJB_REF_REMOTE_REQUIRED");
            ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
            return;
        }
        if(adding)
        {
            if (ejbRefs.containsKey(refName)) {
                message = ApplAdminMsg.getMessage("EJB_REF_NAME_ALREADY_IN_USE");
                ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
                return;
            }
            // Only the name and home value are handed to the binding; type and remote live only in
            // the stored EjbRef.
            if(!bindEjbRef(applInfo, refName, home, null)){
                message = ApplAdminMsg.getMessage("BIND_EJB_REF_FAILED");
                ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
                return;
            }
            else{
                ejbRefs.put(refName, ref);
            }
        }
        else{
            // The rename check works as in EditEnvEntry: the new name must be unused unless it
            // equals the old one.
            if(!oldrefName.equals(refName) && !isWhiteSpace(oldrefName))
            if (ejbRefs.containsKey(refName)) {
                message = ApplAdminMsg.getMessage("EJB_REF_NAME_ALREADY_IN_USE");
                ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
                return;
            }
            // The old binding and reference are captured so a failed bind can restore both.
            Object oldBound = lookupBinding(applInfo, oldrefName);
            Object oldRef = ejbRefs.get(oldrefName);
            unbindEjbRef(applInfo, oldrefName);
            ejbRefs.remove(oldrefName);
            if(!bindEjbRef(applInfo, refName, home, null)){
                restoreBinding(applInfo, oldrefName, oldBound);
                if(oldRef != null)
                    ejbRefs.put(oldrefName, oldRef);
                message = ApplAdminMsg.getMessage("BIND_EJB_REF_FAILED");
                ReturnEditEjbRef(adding, message, request, response, webAppAdminPrefix);
                return;
            }
            else{
                ejbRefs.put(refName, ref);
            }
        }

	writeError = applInfo.WriteDD();
    if(adding){
        message = ApplAdminMsg.getMessage("EJB_REF_ADDED_SUCCESS");
    }
    else{
        message = ApplAdminMsg.getMessage("EJB_REF_UPDATED_SUCCESS");
    }

	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/ejbReferences.jsp");
	rd.forward(request, response);
    }

    /**
     * Calls ApplicationInfo.bindEjbRef with the application's class loader as context loader, so
     * naming code sees the application's classes. Any exception counts as failure, and the
     * previous loader is restored in finally.
     */
    private static boolean bindEjbRef(ApplicationInfo applInfo, String name, String home, String ddPath){
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try{
            Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
            return applInfo.bindEjbRef(name, home, null);
        }
        catch(Exception e){
            return false;
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }

    /**
     * Unbinds name from an InitialContext built from ServletExec.dsEnv, under the application's
     * class loader. Every exception is caught and ignored, so removing a name that was never bound
     * has no effect.
     */
    private static void unbindEjbRef(ApplicationInfo applInfo, String name){
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try{
            Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
            javax.naming.Context ctx =
                    new javax.naming.InitialContext(ServletExec.dsEnv);
            if(ctx != null)
                ctx.unbind(name);
        }
        catch(Exception e){
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }

    /**
     * Same steps as unbindEjbRef; environment entries and EJB references are both unbound from a
     * context built from ServletExec.dsEnv.
     */
    private static void unbindEnvEntry(ApplicationInfo applInfo, String name){
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try{
            Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
            javax.naming.Context ctx =
                    new javax.naming.InitialContext(ServletExec.dsEnv);
            if(ctx != null)
                ctx.unbind(name);
        }
        catch(Exception e){
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }

    /**
     * Returns the object bound to name, or null when the lookup fails for any reason. A null
     * result later tells restoreBinding that there is nothing to put back.
     */
    private static Object lookupBinding(ApplicationInfo applInfo, String name){
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try{
            Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
            return new javax.naming.InitialContext(ServletExec.dsEnv).lookup(name);
        }
        catch(Exception e){
            return null;
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }

    /**
     * Rebinds obj under name, replacing whatever is bound there. A null obj is skipped, and errors
     * are ignored.
     */
    private static void restoreBinding(ApplicationInfo applInfo, String name, Object obj){
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try{
            Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
            if(obj != null)
                new javax.naming.InitialContext(ServletExec.dsEnv).rebind(name, obj);
        }
        catch(Exception e){
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }

    /**
     * Calls ApplicationInfo.bindEnvEntry under the application's class loader. Any exception
     * counts as failure, and the previous loader is always restored.
     */
    private static boolean bindEnvEntry(ApplicationInfo applInfo, String name, String type, String value, String ddPath){
        ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
        try{
            Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
            return applInfo.bindEnvEntry(name, type, value, null);
        }
        catch(Exception e){
            return false;
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevcl);
        }
    }
    
    /**
     * List form for tag libraries. Each removal drops the URI from the public table and also from
     * the internal table keyed by internalTagLibURI, so the two stay in step.
     */
    private static void SetTagLibs(HttpServletRequest request,
				    HttpServletResponse response,
				    Request reqNA,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
	String message = null;
	if(action.equals(ApplAdminMsg.getMessage("ADD_TAGLIB_BUTTON"))
		|| action.equals(EDIT_TAG_LIB_ACTION)){
	    ReturnEditTagLib(action.equals(ApplAdminMsg.getMessage("ADD_TAGLIB_BUTTON")),
                null, request, response, webAppAdminPrefix);
	    return;
	}
	else if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
	    String[] tagLibURIs = request.getParameterValues("remove");
	    if(tagLibURIs != null){
	        for(int i = 0; i < tagLibURIs.length; ++i){
		    // The internal table uses ApplicationInfo.internalTagLibURI of the URI as its key, so
		    // removal has to apply the same conversion.
		    applInfo.getTagLibs().remove(tagLibURIs[i]);
                    applInfo.getTagLibsInternal().remove(
                        ApplicationInfo.internalTagLibURI(tagLibURIs[i]));
		}
		message = ApplAdminMsg.getMessage("TAGLIB_REMOVED_SUCCESS");
	    }
	}
	else {
	    Object[] args = new Object[] {  "SetTagLibs",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
	}
	writeError = applInfo.WriteDD();
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/tagLibs.jsp");
	rd.forward(request, response);
    }

    /**
     * Forwards to editTagLibs.jsp with the adding flag and message; forward failures are logged.
     */
    private static void ReturnEditTagLib(boolean adding, String message,
					  HttpServletRequest request,
					  HttpServletResponse response,
					  String webAppAdminPrefix){
	request.setAttribute("adding", new Boolean(adding));
	request.setAttribute("message", message);
	try {
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/editTagLibs.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * Requires a URI and a location. tagLibs maps the URI to the location as entered, and
     * tagLibsInternal maps the internal URI form to the canonicalized location; both are always
     * updated together.
     */
    private static void EditTagLib(boolean adding, HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			        String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        Hashtable tagLibs = applInfo.getTagLibs();
        Hashtable tagLibsInternal = applInfo.getTagLibsInternal();
	String oldTagLibURI = request.getParameter("oldTagLibURI");
        String tagLibURI = request.getParameter("tagLibURI");
        String location = request.getParameter("location");
	String message = null;
	if(isWhiteSpace(tagLibURI)){
	    message = ApplAdminMsg.getMessage("TAGLIB_URI_REQUIRED");
	    ReturnEditTagLib(adding, message, request, response, webAppAdminPrefix);
	    return;
	}
	if(isWhiteSpace(location)){
	    message = ApplAdminMsg.getMessage("TAGLIB_LOCATION_REQUIRED");
	    ReturnEditTagLib(adding, message, request, response, webAppAdminPrefix);
	    return;
	}
        // A location without a leading slash gets one, so "WEB-INF/x.tld" is stored as
        // "/WEB-INF/x.tld".
        if(!location.startsWith("/"))
            location = "/" + location;
        if(adding)
        {
            if (tagLibs.containsKey(tagLibURI)) {
	            message = ApplAdminMsg.getMessage("TAGLIB_URI_ALREADY_IN_USE");
	            ReturnEditTagLib(adding, message, request, response, webAppAdminPrefix);
                return;
            }
            else{
                // The location is canonicalized only for the internal table; the public table
                // keeps the slash-prefixed value as entered.
                tagLibs.put(tagLibURI, location);
                tagLibsInternal.put(ApplicationInfo.internalTagLibURI(tagLibURI),
                    ApplicationInfo.CanonicalizePath(location));
            }
        }
        else{
            // An edit to a URI already used by another entry is refused; an unchanged URI passes.
            if(!oldTagLibURI.equals(tagLibURI) && tagLibs.containsKey(tagLibURI)){
	            message = ApplAdminMsg.getMessage("TAGLIB_URI_ALREADY_IN_USE");
	            ReturnEditTagLib(adding, message, request, response, webAppAdminPrefix);
                return;
            }
            // The old URI is removed from both tables before the new one is added, which also
            // handles a rename.
            tagLibs.remove(oldTagLibURI);
            tagLibsInternal.remove(ApplicationInfo.internalTagLibURI(oldTagLibURI));
            tagLibs.put(tagLibURI, location);
            tagLibsInternal.put(ApplicationInfo.internalTagLibURI(tagLibURI),
                ApplicationInfo.CanonicalizePath(location));
        }
	writeError = applInfo.WriteDD();
    if(adding){
        message = ApplAdminMsg.getMessage("TAGLIB_ADDED_SUCCESS");
    }
    else{
        message = ApplAdminMsg.getMessage("TAGLIB_UPDATED_SUCCESS");
    }

	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/tagLibs.jsp");
	rd.forward(request, response);
    }

    private static void SetMappings(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	// setAppCacheTime is called before anything else, even when nothing was posted.
	applInfo.setAppCacheTime();
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair urlPattern;
	    // Explicit mappings are cleared before decoding so that the posted list fully replaces
	    // them. defaultServlet is reset too, so a post without "/" leaves no default servlet.
	    ServletMapping.removeExplicitMappings(applInfo.exactAliases);
	    ServletMapping.removeExplicitMappings(applInfo.prefixAliases);
	    ServletMapping.removeExplicitMappings(applInfo.suffixAliases);
	    applInfo.defaultServlet = null;
	    // The loop ends at the first field not named urlPattern, such as a submit button. The
	    // field after each pattern is read as its servlet name.
	    while((urlPattern = dec.getNVPair()) != null && urlPattern.name.equalsIgnoreCase("urlPattern")){
		NVPair servletName = dec.getNVPair();
		// A pair with either side blank is skipped. Its servlet-name field has already been read,
		// so the next pair still lines up.
		if(isWhiteSpace(urlPattern.value) || isWhiteSpace(servletName.value))
		    continue;
		// Example: "/a, *.do" for servlet S gives an exact mapping "/a" and a suffix mapping
		// "*.do", both to S.
		StringTokenizer st = new StringTokenizer(urlPattern.value, " ,");
		while(st.hasMoreElements()){
		    String currentPattern = st.nextToken();
		    if(currentPattern.equals("/")){
			applInfo.defaultServlet = servletName.value;
		    }
                    else if(currentPattern.startsWith("*.")){
			ServletMapping.addMapping(applInfo.suffixAliases,
				new ServletMapping(servletName.value, currentPattern));
		    }
                    else if(currentPattern.endsWith("/*")){
                        if(!currentPattern.startsWith("/"))
                            currentPattern = '/' + currentPattern;
			ServletMapping.addMapping(applInfo.prefixAliases,
				new ServletMapping(servletName.value, currentPattern));
		    }
                    else{
                        if(!currentPattern.startsWith("/"))
                            currentPattern = '/' + currentPattern;
			ServletMapping.addMapping(applInfo.exactAliases,
				new ServletMapping(servletName.value, currentPattern));
		    }
		}
	    }
	    // Implicit mappings are added back after the explicit ones are rebuilt, and then the
	    // descriptor is written.
	    ServletMapping.addImplicitMappings(applInfo.exactAliases, applInfo.prefixAliases, applInfo.suffixAliases);
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/servletMappings.jsp");
	rd.forward(request, response);
    }

    // Add or edit a filter
    private static void EditFilter(boolean adding, HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			        String webAppAdminPrefix) throws IOException, ServletException {
	// Same flow as EditServlet, for filters: validate, remove the old filter under its old name,
	// then build a FilterInfo and add its name to the end of orderedFilterNames. Editing a filter
	// therefore also moves it to the end of the filter order.
	boolean writeError = false;
	String message = null;
	String filterName = request.getParameter("filterName");
	String filterClass = request.getParameter("filterClass");
	String smallIcon = request.getParameter("smallIcon");
	String largeIcon = request.getParameter("largeIcon");
	String displayName = request.getParameter("displayName");
	String description = request.getParameter("description");
	if(isWhiteSpace(filterName)){
	    message = ApplAdminMsg.getMessage("FILTER_NAME_MISSING");
	    ReturnEditFilter(adding, message, request, response, false, webAppAdminPrefix);
	    return;
	}
	// A filter must have both a name and a class, checked in that order.
	if(isWhiteSpace(filterClass)){
	    message = ApplAdminMsg.getMessage("FILTER_CLASS_MISSING");
	    ReturnEditFilter(adding, message, request, response, false, webAppAdminPrefix);
	    return;
	}
	smallIcon = isWhiteSpace(smallIcon) ? null : smallIcon;
	largeIcon = isWhiteSpace(largeIcon) ? null : largeIcon;
	displayName = isWhiteSpace(displayName) ? null : displayName;
	description = isWhiteSpace(description) ? null : description;

	// Adding a new Filter gives an error if one already exists with the same name
	if(adding
	    && applInfo.filters.get(filterName) != null){
	    Object[] args = new Object[] {filterName};
	    message =
		MessageFormat.format(ApplAdminMsg.getMessage("FILTER_ALREADY_CONFIGURED"), args);
	    ReturnEditFilter(adding, message, request, response, false, webAppAdminPrefix);
	    return;
	}

	// Remove the old Filter preferences
	if(!adding){
	    // A different valid Filter name was submitted that is already in use
	    String oldFilterName = request.getParameter("oldFilterName");
	    // A rename to a name held by another filter is refused; keeping the same name passes.
	    if(!oldFilterName.equals(filterName)
		&& applInfo.filters.containsKey(filterName)){
		Object[] args = new Object[] {filterName};
		message =
		    MessageFormat.format(ApplAdminMsg.getMessage("FILTER_ALREADY_CONFIGURED"), args);
		ReturnEditFilter(adding, message, request, response, false, webAppAdminPrefix);
		return;
	    }

	    // The name list, the table and the running instance are removed together, so none of them
	    // keeps the old filter.
	    applInfo.orderedFilterNames.remove(oldFilterName);
	    applInfo.filters.remove(oldFilterName);
	    removeFilterInstance(applInfo, oldFilterName);
	}

	// Construct the init parameters table
	Hashtable initArgs = new Hashtable();
	int i = 0;
	while(true){
	    String parmName = "argName" + Integer.toString(i);
	    String argName = request.getParameter(parmName);
	    if(argName == null) {
		break;
	    }
	    if(!isWhiteSpace(argName)){
		parmName = "argValue" + Integer.toString(i);
		String argValue = request.getParameter(parmName);
		if(!isWhiteSpace(argValue)){
		    parmName = "argDescription" + Integer.toString(i);
		    String argDescription = request.getParameter(parmName);
		    if(isWhiteSpace(argDescription))
			argDescription = null;
		    InitParam initParam = new InitParam(argName, argValue, argDescription, applInfo);
		    initArgs.put(argName, initParam);
		}
	    }
	    i++;
	}

	// Add the Filter and return a page to the user indicating success
	applInfo.orderedFilterNames.addElement(filterName);
	// orderedFilterNames, filters and the filter instance are updated in that order for the new
	// name.
	FilterInfo filterInfo = new FilterInfo(
	    smallIcon, largeIcon, filterName, displayName, description,
	    filterClass, initArgs, applInfo.getContext());
	applInfo.filters.put(filterName, filterInfo);
	addFilterInstance(applInfo, filterName);
	writeError = applInfo.WriteDD();

	// The success text reuses the servlet action message, with the filter name as its subject.
	if(adding){
	    Object[] args = new Object[] {filterName, ApplAdminMsg.getMessage("ADDED")};
	    message = MessageFormat.format(ApplAdminMsg.getMessage("SUCCESSFUL_SERVLET_ACTION"), args); 
	    request.setAttribute("writeError", new Boolean(writeError));
	    request.setAttribute("message", message);
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/filters.jsp");
	    rd.forward(request, response);
	}
        else{
	    Object[] args = new Object[] {filterName, ApplAdminMsg.getMessage("UPDATED")};
	    ReturnEditFilter(false,
			      MessageFormat.format(ApplAdminMsg.getMessage("SUCCESSFUL_SERVLET_ACTION"), args),
			      request, response, writeError, webAppAdminPrefix);
	}
    }

    /**
     * Forwards to editFilter.jsp with writeError, adding and message; forward failures are logged.
     */
    private static void ReturnEditFilter(boolean adding, String message,
					  HttpServletRequest request,
					  HttpServletResponse response,
					  boolean writeError,
					  String webAppAdminPrefix){
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("adding", new Boolean(adding));
	request.setAttribute("message", message);
	try {
	    RequestDispatcher rd =
		request.getRequestDispatcher(webAppAdminPrefix + "/editFilter.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * List form for filters. The add button and the same "edit" value used for servlets open the
     * edit form; removal clears the name from the order list, the table and the running instance.
     */
    private static void SetFilters(HttpServletRequest request,
				    HttpServletResponse response,
				    Request reqNA,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
 	String message = null;
	// The edit action is compared with EDIT_SERVLET_ACTION, so the filter list form posts the same
	// value as the servlet list form.
	if(action.equals(ApplAdminMsg.getMessage("ADD_FILTER_BUTTON")) ||
	    action.equals(EDIT_SERVLET_ACTION)){
	    ReturnEditFilter(action.equals(ApplAdminMsg.getMessage("ADD_FILTER_BUTTON")),
		null, request, response, false, webAppAdminPrefix);
	    return;
	}
	else if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
	    String[] filterNames = request.getParameterValues("remove");
	    if(filterNames != null){
	        for(int i = 0; i < filterNames.length; ++i){
		    // Each checked filter is removed from all three places, in the same order as in
		    // EditFilter.
		    applInfo.orderedFilterNames.remove(filterNames[i]);
		    applInfo.filters.remove(filterNames[i]);
		    removeFilterInstance(applInfo, filterNames[i]);
		}
		message = ApplAdminMsg.getMessage("FILTER_REMOVED_SUCCESS");
	    }
	}
	else {
	    Object[] args = new Object[] {  "SetFilters",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
	}

	// Write the Filters to the deployment descriptor and return the Filters page
	writeError = applInfo.WriteDD();
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/filters.jsp");
	rd.forward(request, response);
    }

    /**
     * Rebuilds the filter mapping list from the posted form and clears cached filter chains first.
     * Each mapping is a urlPattern or servletName field, then a filter-name field, then any number
     * of dispatchers fields. Each target in the first field, split on spaces and commas, becomes
     * its own FilterMapping with the same filter name and dispatcher list.
     */
    private static void SetFilterMappings(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	applInfo.setAppCacheTime();
	if (postArgs != null){
	    String paramName_urlPattern = "urlPattern";
	    String paramName_servletName = "servletName";
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    // The whole list is replaced, so a post that omits a mapping removes it.
	    applInfo.filterMappingVec.removeAllElements();
	    applInfo.clearCachedFilterChains();
	    // The first field must exist and every mapping must be followed by another field such as a
	    // submit button, because mapping is read without a null check.
	    NVPair mapping = dec.getNVPair();
	    while(mapping.name.equalsIgnoreCase(paramName_urlPattern)
		|| mapping.name.equalsIgnoreCase(paramName_servletName)) {
		NVPair filterName = dec.getNVPair();
		// A blank target or filter name is skipped along with its dispatchers fields. If no
		// dispatchers field follows, the field already read becomes the next mapping.
		if(isWhiteSpace(mapping.value) || isWhiteSpace(filterName.value)) {
		    mapping = dec.getNVPair();
		    if(mapping.name.startsWith("dispatchers")) {
			// An empty mapping was submitted.  Skip trying to
			// process it since it is a no-op anyway.
			while((mapping = dec.getNVPair()) != null
			     && mapping.name.startsWith("dispatchers")) {
		    	}
		    }
		    continue;
		}
		StringTokenizer st = new StringTokenizer(mapping.value, " ,");
		Vector dispatchers = new Vector();
		// getDispatchers reads past the dispatchers fields, and the field it stops at is kept for
		// the next loop pass.
		NVPair nextPair = getDispatchers(dec, dispatchers);
		while(st.hasMoreElements()){
		    String currentPattern = st.nextToken();
		    FilterMapping fm = new FilterMapping(filterName.value);
		    if(mapping.name.equalsIgnoreCase(paramName_urlPattern)) {
		        fm.setUrlPattern(currentPattern);
                    } else {
		        fm.setServletName(currentPattern);
		    }
		    int i;
		    // Each mapping gets every collected dispatcher, in posted order.
		    for(i = 0; i < dispatchers.size(); ++i) {
			fm.addDispatcher((String)dispatchers.elementAt(i));
		    }
		    applInfo.filterMappingVec.addElement(fm);
		}
		// The field after the dispatchers decides whether the loop continues; any name other than
		// urlPattern or servletName ends it.
		mapping = nextPair;
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/filterMappings.jsp");
	rd.forward(request, response);
    }

    /**
     * Adds the value of each following field whose name starts with "dispatchers" to v, and
     * returns the first field that does not match, or null at the end of the input.
     */
    private static NVPair getDispatchers(Decoder dec, Vector v) {
	NVPair dispatcher;
	while((dispatcher = dec.getNVPair()) != null && dispatcher.name.startsWith("dispatchers")) {
	    v.addElement(dispatcher.value);
	}
	return dispatcher;
    }

    /**
     * Reads the five option fields in a fixed order: smallIcon, largeIcon, displayName,
     * description, distributable. One field is consumed per step even when its name does not
     * match, so a form that reorders or leaves out a field skips that setting.
     */
    private static void SetOptions(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair currentNVPair;
	    // Blank text values set the option to null, and other values are trimmed before storing.
	    if((currentNVPair = dec.getNVPair()) != null && currentNVPair.name.equalsIgnoreCase("smallIcon")){
		if(isWhiteSpace(currentNVPair.value)){
		    applInfo.smallIcon = null;
		}
                else{
		    applInfo.smallIcon = currentNVPair.value.trim();
		}
	    }
	    if((currentNVPair = dec.getNVPair()) != null && currentNVPair.name.equalsIgnoreCase("largeIcon")){
		if(isWhiteSpace(currentNVPair.value)){
		    applInfo.largeIcon = null;
		}
                else{
		    applInfo.largeIcon = currentNVPair.value.trim();
		}
	    }
	    if((currentNVPair = dec.getNVPair()) != null && currentNVPair.name.equalsIgnoreCase("displayName")){
		if(isWhiteSpace(currentNVPair.value)){
		    applInfo.displayName = null;
		}
                else{
		    applInfo.displayName = currentNVPair.value.trim();
		}
	    }
	    if((currentNVPair = dec.getNVPair()) != null && currentNVPair.name.equalsIgnoreCase("description")){
		if(isWhiteSpace(currentNVPair.value)){
		    applInfo.description = null;
		}
                else{
		    applInfo.description = currentNVPair.value.trim();
		}
	    }
	    // distributable is true only for "true" in any case; any other value sets it false.
	    if((currentNVPair = dec.getNVPair()) != null && currentNVPair.name.equalsIgnoreCase("distributable")){
		if(currentNVPair.value.equalsIgnoreCase("true")){
		    applInfo.distributable = true;
		}
                else{
		    applInfo.distributable = false;
		}
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/options.jsp");
	rd.forward(request, response);
    }

    /**
     * Replaces all context parameters with posted triples of name, value and description fields.
     * The loop ends at the first field not named paramName.
     */
    private static void SetInitParams(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    // The table is cleared first, so parameters left out of the form are removed.
	    applInfo.contextParams.clear();
	    NVPair paramName, paramValue, paramDescription;
	    while((paramName = dec.getNVPair()) != null
		    && paramName.name.equalsIgnoreCase("paramName")){
		paramValue = dec.getNVPair();
		paramDescription =dec.getNVPair();
		String name = paramName.value;
		String value = paramValue.value;
		String description = paramDescription.value;
		// Emptiness is tested with length here rather than isWhiteSpace, so a name or value of
		// only spaces is kept.
		if(name.length() > 0 && value.length() > 0){
		    applInfo.contextParams.put(name, new InitParam(name, value, description, applInfo));
		}
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/initParams.jsp");
	rd.forward(request, response);
    }

    /**
     * Replaces the welcome file list with every non-blank welcomeFile field, in posted order; that
     * order is the order kept in the list.
     */
    private static void SetWelcomeFiles(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	applInfo.setAppCacheTime();
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    applInfo.welcomeFiles.removeAllElements();
	    NVPair welcomeFile;
	    while((welcomeFile = dec.getNVPair()) != null && welcomeFile.name.equalsIgnoreCase("welcomeFile")){
		if(!isWhiteSpace(welcomeFile.value)){
		    applInfo.welcomeFiles.addElement(welcomeFile.value);
		}
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/welcomeFiles.jsp");
	rd.forward(request, response);
    }

    /**
     * Replaces the external library list with every non-blank externalLib field, in posted order.
     */
    private static void SetExternalLibs(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
    // Nothing is changed unless the application's extensions are enabled; otherwise the page is
    // simply shown again.
    if(applInfo.getNaExtensionsEnabled() && postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    applInfo.externalLibs.removeAllElements();
	    NVPair externalLib;
	    while((externalLib = dec.getNVPair()) != null && externalLib.name.equalsIgnoreCase("externalLib")){
		if(!isWhiteSpace(externalLib.value)){
		    applInfo.externalLibs.addElement(externalLib.value);
		}
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/externalLibs.jsp");
	rd.forward(request, response);
    }

    /**
     * Rebuilds the listener lists from the posted class names. A class already configured keeps
     * its existing instance; a new class is loaded and instantiated. listenerClasses and
     * listenerInstances are parallel vectors and are always appended in step.
     */
    private static void SetListeners(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);

	    // make clones of the listener vectors so existing listener instances can be reused
	    Vector tempClasses = (Vector)applInfo.listenerClasses.clone();
	    Vector tempInstances = (Vector)applInfo.listenerInstances.clone();
	    // Snapshots are taken first, so the live lists can be cleared and refilled in posted order
	    // while old instances are still reachable.
	    applInfo.listenerClasses.removeAllElements();
	    applInfo.listenerInstances.removeAllElements();
	    NVPair listener;
	    while((listener = dec.getNVPair()) != null && listener.name.equalsIgnoreCase("listener")){
		if(!isWhiteSpace(listener.value)){
		    // indexOf on the snapshot gives the slot of an existing class, and its instance sits
		    // at the same index in tempInstances.
		    int i = tempClasses.indexOf(listener.value);
		    if(i == -1){

			// new listener class, load the listener class and create an new instance
			ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
			try{
			    Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
			    // A new class is loaded through the application's class loader and created with
			    // its no-argument constructor. A ServletContextListener gets contextInitialized at
			    // once. A failure to load or instantiate is logged and leaves the class out of
			    // both lists.
			    Class c = applInfo.getContext().getApplClassLoader().loadClass(listener.value);
			    Object o = c.newInstance();
			    applInfo.listenerClasses.addElement(listener.value);
			    applInfo.listenerInstances.addElement(o);
			    if(o instanceof ServletContextListener){
				ServletContextListener scl = (ServletContextListener)o;
				scl.contextInitialized(new ServletContextEvent(applInfo.getContext()));
			    }
			}
			catch(Exception e){
			    Object[] args = new Object[] { listener.value };
			    System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_LISTENER_CLASS"), args));
			    ServletExec.logException(e);
			}
			finally{
			    Thread.currentThread().setContextClassLoader(prevcl);
			}
		    }
                    else{
			// A reused class keeps its existing instance and receives no second contextInitialized
			// call.
			applInfo.listenerClasses.addElement(listener.value);
			applInfo.listenerInstances.addElement(tempInstances.elementAt(i));
		    }
		}
	    }
	    tempClasses.removeAllElements();
	    tempInstances.removeAllElements();
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/listeners.jsp");
	rd.forward(request, response);
    }

    /**
     * Applies posted session settings to the current manager's configuration and, when a different
     * manager class is posted, replaces the manager. Numeric fields ignore values that are zero or
     * negative and log values that do not parse.
     */
    private static void SetSessionConfiguration(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;

    SessionManagerWrapper sessionManagerWrapper = applInfo.getSessionManagerWrapper();
	// The configuration object is changed in place while fields are applied; it is handed back to
	// the wrapper only when the manager class stays the same.
	SESessionManagerConfiguration config = (SESessionManagerConfiguration)sessionManagerWrapper.getConfiguration();

	// The current class name is kept so it can be compared with any posted sessionManagerClassName
	// and used to recreate the manager if the new one cannot be created.
	String currentSessionManagerClassName = sessionManagerWrapper.getWrappedManager().getClass().getName();
	String newSessionManagerClassName = currentSessionManagerClassName;

	if(postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair nvp;
	    while((nvp = dec.getNVPair()) != null){

		// Common Attributes
		if(nvp.name.equalsIgnoreCase("sessionTimeout") && !isWhiteSpace(nvp.value)){
			try{
		    	int newTimeout = Integer.parseInt(nvp.value);
		    	if(newTimeout > 0){
			    	// Minutes are stored as milliseconds, e.g. 30 becomes 1800000.
			    	config.setSessionTimeout(newTimeout * 60 * 1000);   // convert value to milliseconds
		    	}
			}
			catch(NumberFormatException e){
				ServletExec.logException(e);
			}
	    }
	    // With extensions disabled, only sessionTimeout is applied. With them enabled, the chain
	    // below picks the setting by field name, ignoring case.
	    if(!applInfo.getNaExtensionsEnabled()){
			continue;
        }
	    
	    // SE specific properties
	    else if(nvp.name.equalsIgnoreCase("sessiontracking")){
		boolean b = false;
		// Each on/off field is true only for "true" in any case, so an unexpected value turns the
		// feature off.
		if(nvp.value.equalsIgnoreCase("true"))
		    b = true;
		config.setSessionsEnabled(b);
	    }
            else if(nvp.name.equalsIgnoreCase("urlrewriting")){
		boolean b = false;
		if(nvp.value.equalsIgnoreCase("true"))
		    b = true;
		config.setUrlRewritingEnabled(b);
	    }
            else if(nvp.name.equalsIgnoreCase("protswitchrewriting")){
		boolean b = false;
		if(nvp.value.equalsIgnoreCase("true"))
		    b = true;
		config.setProtSwitchRewriteEnabled(b);
	    }
            else if(nvp.name.equalsIgnoreCase("cookies")){
		boolean b = false;
		if(nvp.value.equalsIgnoreCase("true"))
		    b = true;
		config.setCookiesEnabled(b);
	    }
            else if(nvp.name.equalsIgnoreCase("persistence")){
		boolean b = false;
		if(nvp.value.equalsIgnoreCase("true"))
		    b = true;
		config.setPersistenceEnabled(b);
	    }
            else if(nvp.name.equalsIgnoreCase("swapdirectory")){
		if(!isWhiteSpace(nvp.value)){
		    config.setSwapDirectoryName(nvp.value);
		}
	    }
            else if(nvp.name.equalsIgnoreCase("swapinterval")){
		if(!isWhiteSpace(nvp.value)){
			try{
		    	int interval = Integer.parseInt(nvp.value);
		    	if(interval > 0){
			    // The swap interval is entered in seconds and stored in milliseconds, e.g. 60
			    // becomes 60000.
			    config.setSwapInterval(interval * 1000);
		    	}
			}
			catch(NumberFormatException e){
				ServletExec.logException(e);
			}
		}
	    }
            else if(nvp.name.equalsIgnoreCase("maxresidents")){
		if(!isWhiteSpace(nvp.value)){
			try{
		    	int max = Integer.parseInt(nvp.value);
		    	if(max > 0){
			    config.setMaxResidents(max);
		    	}
                }
		    	catch(NumberFormatException e){
				ServletExec.logException(e);
			}
	    	}
        }
            else if(nvp.name.equalsIgnoreCase("maxsessions")){
		if(!isWhiteSpace(nvp.value)){
			try{
		    	int max = Integer.parseInt(nvp.value);
			if(max > 0){
				int newValue;
			    	int maxResidents = config.getMaxResidents();
				// maxsessions may not go below the current maxResidents: with maxResidents 100, a
				// posted 50 is raised to 100 and two console messages are printed. Fields are
				// applied in form order, so a maxresidents field posted earlier in the same form
				// is already in effect here.
				if(max < maxResidents){
				    	System.out.println(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION1"));
				    	System.out.println(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION2"));
				    	newValue = maxResidents;
				}
                else{
				    	newValue = max;
                }
				config.setMaxSessions(newValue);
			}
			}
			catch(NumberFormatException e){
				ServletExec.logException(e);
			}
		}
	    }
            else if(nvp.name.equalsIgnoreCase("inavalidationinterval")){
		    // The interval is entered in seconds and stored in milliseconds, and only positive
		    // values are kept.
		    if(!isWhiteSpace(nvp.value)){
			    try{
			    	int interval = Integer.parseInt(nvp.value);
			    	if(interval > 0){
			    	    config.setInvalidationInterval(interval * 1000);
			    	}
			    }
			    catch(NumberFormatException e){
				ServletExec.logException(e);
			    }
		    }
    	}
            else if(nvp.name.equalsIgnoreCase("cookiename")){
		if(!isWhiteSpace(nvp.value)){
		    config.setCookieName(nvp.value);
		}
	    }
            else if(nvp.name.equalsIgnoreCase("cookiecomment")){
		if(!isWhiteSpace(nvp.value)){
		    config.setCookieComment(nvp.value);
		}
	    }
            else if(nvp.name.equalsIgnoreCase("cookiedomain")){
		String domain;
		// A blank domain clears the setting by passing null; for the other cookie text fields, a
		// blank value leaves the old setting.
		if(!isWhiteSpace(nvp.value)){
		    domain = nvp.value;
		}
                else{
		    domain = null;
		}
		config.setCookieDomain(domain);
	    }
            else if(nvp.name.equalsIgnoreCase("cookiemaxage")){
		if(!isWhiteSpace(nvp.value)){
			try{
		    	// The cookie max age is passed through as given, with no range check.
		    	config.setCookieMaxAge(Integer.parseInt(nvp.value));
                }
			catch(NumberFormatException e){
				ServletExec.logException(e);
			}
		}
	    }
            else if(nvp.name.equalsIgnoreCase("cookiepath")){
		if(!isWhiteSpace(nvp.value)){
		    config.setCookiePath(nvp.value);
		}
	    }
            else if(nvp.name.equalsIgnoreCase("cookiesecure")){
		boolean b = false;
		// Secure cookies are on only for a non-blank "true" in any case.
		if(!isWhiteSpace(nvp.value)
			&& nvp.value.equalsIgnoreCase("true")){
		    b = true;
		}
		config.setCookieSecureEnabled(b);
	    }
            else if(nvp.name.equalsIgnoreCase("urlSessionIdPrefix")){
		if(!isWhiteSpace(nvp.value)){
		    config.setUrlSessionIdPrefix(nvp.value.trim());
		}
	    }
	    else if(nvp.name.equalsIgnoreCase("sessionManagerClassName") && !isWhiteSpace(nvp.value)){
		    newSessionManagerClassName = nvp.value.trim();
            }
            }

	    // The context loader is switched before any manager swap, so the new manager and its
	    // listeners are created with the application's loader; finally restores the old one.
	    ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());

	    try{
		// If the class is unchanged, the edited configuration is simply handed back to the
		// existing wrapper. Otherwise the old manager's custom listeners are removed, the old
		// manager is destroyed, and the new class is created and initialized.
		if(!newSessionManagerClassName.equals(currentSessionManagerClassName)){
		    boolean isManagerSupported = true;
		    // The DotNet manager class is refused unless ServletExec.isUsingAdapterType(1) is
		    // true; then the page gets SESSION_MANAGER_NOT_ALLOWED and the current manager stays.
		    if(!ServletExec.isUsingAdapterType(1)
		        && "com.seldabex.servletexec.session.DotNetSessionManager".equals(newSessionManagerClassName)){
			Object[] args = new Object[] {newSessionManagerClassName};
			request.setAttribute("message",
					     MessageFormat.format(ApplAdminMsg.getMessage("SESSION_MANAGER_NOT_ALLOWED"), args));
			isManagerSupported=false;
		    }

		    // user supplied a different manager class
		    if(isManagerSupported){

		        //remove listeners configured for the SessionManagerWrapper class before destroying the old manager
			applInfo.removeAllCustomSessionManagerListeners();

		        //shut down the current session manager
			applInfo.destroySessionManager();

			//create instance of new manager
			SessionManager newSessionManager = SessionHelper.createWebAppSessionManager(newSessionManagerClassName);
			// A null result means the new class could not be created. The previous class is then
			// recreated by name and initialized, and the page shows a reverting message. This is a
			// fresh instance of the previous class, since the old one has already been destroyed.
			if(newSessionManager != null){
	    			SessionManagerWrapper newSMW = new SessionManagerWrapper(newSessionManager);
	    			applInfo.setSessionManagerWrapper(newSMW); 
	    
			        //initialize the new session manager
				applInfo.initSessionManager();

				// Hook up any session manager specific listeners
			        if("com.seldabex.servletexec.session.JdbcSessionManager".equals(newSessionManagerClassName)){
				  // The JDBC and DotNet managers each need their own listener class added to the
				  // application after initialization.
				  applInfo.addListener("com.seldabex.servletexec.session.JdbcSessionManagerListener", true);
				}
				else if("com.seldabex.servletexec.session.DotNetSessionManager".equals(newSessionManagerClassName)){
				  applInfo.addListener("com.seldabex.servletexec.session.DotNetSessionManagerListener", true);
				}
			}
			else{		    
			    		// couldn't create the new session manager, revert to the previous one
			    		Object[] args = new Object[] { applInfo.getName(), 
									   applInfo.getSessionManagerWrapper().getWrappedManager().getClass().getName() };
			    		// The message names the class of the wrapper still installed, which is the
			    		// previous manager's class.
			    		String msg = MessageFormat.format(ApplAdminMsg.getMessage("REVERTING_TO_PREVIOUS_SESSION_MANAGER"), args);
			    		System.out.println(msg);
			    		Object[] args2 = new Object[] { msg };
			    		request.setAttribute("message", MessageFormat.format(ApplAdminMsg.getMessage("CUSTOM_ERROR"), args2));

  			    		// The recreated manager gets a new wrapper and is initialized like a newly
  			    		// chosen one.
  			    		SessionManager sessionManager = SessionHelper.createWebAppSessionManager(currentSessionManagerClassName);  
  			    		applInfo.setSessionManagerWrapper(new SessionManagerWrapper(sessionManager));
  			    		applInfo.initSessionManager();
		    	}
		    }
		}
		else{
		    // The edited configuration only takes effect through this call when the manager class
		    // is unchanged.
		    sessionManagerWrapper.setConfiguration(config);
		}
	    }
	    finally{
	        Thread.currentThread().setContextClassLoader(prevcl);
	    }

	    // The descriptor is written whenever a body was posted, including after a refused or
	    // reverted manager change.
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/sessionConfig.jsp");
	rd.forward(request, response);
    }

    /**
     * Replaces all MIME mappings with posted extension/mimeType pairs. The loop ends at the first
     * field not named extension, and a later pair with the same extension overwrites an earlier
     * one.
     */
    private static void SetMimeMappings(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    applInfo.mimeMapping.clear();
	    NVPair extension;
	    while((extension =dec.getNVPair()) != null && extension.name.equalsIgnoreCase("extension")){
		NVPair mimeType = dec.getNVPair();
		if(!isWhiteSpace(extension.value) && !isWhiteSpace(mimeType.value)){
		    // A leading dot is stripped, so ".txt" and "txt" give the same key.
		    if(extension.value.charAt(0) == '.'){ // check for leading '.'
			extension.value = extension.value.substring(1);
		    }
		    applInfo.mimeMapping.put(extension.value, mimeType.value);
		}
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/mimeMappings.jsp");
	rd.forward(request, response);
    }

    /**
     * Replaces both error-page lists. Each errorCode or exception field is followed by a location;
     * the location gets a leading slash if needed and is stored twice, once as given and once
     * canonicalized.
     */
    private static void SetErrorPages(HttpServletRequest request,
				    HttpServletResponse response,
				    String postArgs,
				    ApplicationInfo applInfo,
			   	    String webAppAdminPrefix) throws IOException, ServletException {
	boolean writeError = false;
	if (postArgs != null){
	    String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	    Decoder dec = new Decoder(postArgs, enc);
	    // All six vectors are cleared together. Each accepted pair appends to the code or the
	    // exception group of three, so each group stays parallel by index.
	    applInfo.errorCode.removeAllElements();
	    applInfo.errorException.removeAllElements();
	    applInfo.errorPageForCode.removeAllElements();
	    applInfo.errorPageForException.removeAllElements();
	    applInfo.errorPageForCodeInternal.removeAllElements();
	    applInfo.errorPageForExceptionInternal.removeAllElements();
	    NVPair errorCodeOrException;
	    while((errorCodeOrException = dec.getNVPair()) != null
		&& (errorCodeOrException.name.equalsIgnoreCase("errorCode")
			|| errorCodeOrException.name.equalsIgnoreCase("exception"))){
		// The location field is always read, even for a pair that is then skipped, so the next
		// pair still lines up.
		NVPair errorLocation = dec.getNVPair();
		if(errorCodeOrException.name.equalsIgnoreCase("errorCode")){
		    String code = errorCodeOrException.value;
		    String location = errorLocation.value;
		    if(!isWhiteSpace(code) && !isWhiteSpace(location)){
			applInfo.errorCode.addElement(code);
	                // Example: code "404" with location "err.html" is stored as "/err.html" and as
	                // its canonicalized form.
	                if(!location.startsWith("/")){
                            location = "/" + location;
                        }
			applInfo.errorPageForCode.addElement(location);
			applInfo.errorPageForCodeInternal.addElement(
                            ApplicationInfo.CanonicalizePath(location));
		    }
		}
		else if(errorCodeOrException.name.equalsIgnoreCase("exception")){
		    String exception = errorCodeOrException.value;
		    String location = errorLocation.value;
		    if(!isWhiteSpace(exception) && !isWhiteSpace(location)){
			applInfo.errorException.addElement(exception);
	                if(!location.startsWith("/")){
                            location = "/" + location;
                        }
			applInfo.errorPageForException.addElement(location);
			applInfo.errorPageForExceptionInternal.addElement(
                            ApplicationInfo.CanonicalizePath(location));
		    }
		}
	    }
	    writeError = applInfo.WriteDD();
	}
	request.setAttribute("writeError", new Boolean(writeError));
        RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/errorPages.jsp");
	rd.forward(request, response);
    }

    /** Returns information for this servlet. */
     public String getServletInfo() {
	return StatusMsg.getMessage("APPL_ADMIN_SERVLET_INFO");
    }

    /**
     * Replaces every security role with the posted rolename/description pairs; blank names are
     * skipped and a repeated name keeps the last pair.
     */
    private static void EditRoles(String message, HttpServletRequest request,
				  HttpServletResponse response,
				  Request reqNA,
				  String postArgs,
				  ApplicationInfo applInfo,
				  boolean writeError,
			   	  String webAppAdminPrefix) throws IOException, ServletException {
	String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	reqNA.getParameter("action", enc);

	SecurityRole role=null;

	Decoder dec = new Decoder(postArgs, enc);
	// The table is cleared before decoding, so roles left out of the form are removed.
	applInfo.securityRoles.clear();

	NVPair rolename, roledesc;
	// The loop ends at the first field not named rolename; each role's description is the next
	// field.
	while((rolename = dec.getNVPair()) != null && rolename.name.equalsIgnoreCase("rolename")){
	    roledesc = dec.getNVPair();
	    if(!isWhiteSpace(rolename.value))
	    {
		role = new SecurityRole(rolename.value); 
		if(!isWhiteSpace(roledesc.value))
		    role.setDescription(roledesc.value);
		// Each role records the application's name and path.
		role.setAppPath(applInfo.getName(), applInfo.getPath());
		role.setAppName(applInfo.getName());
		applInfo.securityRoles.put(rolename.value, role);
	    }
	}
	writeError = applInfo.WriteDD();

	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/roles.jsp");
	rd.forward(request, response);
    }

    /**
     * Stores the authentication method, realm and form pages, with blank fields stored as null,
     * and writes the descriptor.
     */
    private static void EditAccess(String message, HttpServletRequest request,
				  HttpServletResponse response,
				  ApplicationInfo applInfo,
				  boolean writeError,
			   	  String webAppAdminPrefix) throws IOException, ServletException {
	String authMethod = request.getParameter("AUTHMETHOD");
	authMethod = isWhiteSpace(authMethod) ? null : authMethod;
	String realmName = request.getParameter("realm");
	realmName = isWhiteSpace(realmName) ? null : realmName;
	String formLoginPage = request.getParameter("login");
	formLoginPage = isWhiteSpace(formLoginPage) ? null : formLoginPage;
	String formErrorPage = request.getParameter("error");
	formErrorPage = isWhiteSpace(formErrorPage) ? null : formErrorPage;

	// FORM authentication needs both a login page and an error page. Without them the page returns
	// ACCESS_MODIFIED_FAILURE and nothing is changed.
	if(authMethod != null && authMethod.equalsIgnoreCase("FORM"))
	{
	    if(formLoginPage == null || formErrorPage == null)
	    {
		request.setAttribute("writeError", new Boolean(writeError));
		request.setAttribute("message", ApplAdminMsg.getMessage("ACCESS_MODIFIED_FAILURE"));
		RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/accessControl.jsp");
		rd.forward(request, response);
		return;
	    }
	}

	// All four settings are replaced together, so a field left blank clears its setting.
	applInfo.authMethod = authMethod;
	applInfo.realmName = realmName;
	applInfo.formLoginPage = formLoginPage;
	applInfo.formErrorPage = formErrorPage;

	writeError = applInfo.WriteDD();

	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", ApplAdminMsg.getMessage("ACCESS_MODIFIED_SUCCESS"));
	RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/accessControl.jsp");
	rd.forward(request, response);
    }

    /**
     * The two constraint type names, with constraintTypesLen holding their count of 2.
     */
    private static String[] constraintTypes = { "NONE", "CONFIDENTIAL" };
    private static int constraintTypesLen = constraintTypes.length;

    /**
     * With the remove action, deletes the checked constraints by index and writes the descriptor.
     * Otherwise it forwards to the edit page with the action, the selected constraint id, its name
     * and the full list as attributes. SetConstraint also ends here to redisplay the page.
     */
    private static void EditConstraint(String message, HttpServletRequest request,
				  HttpServletResponse response,
				  Request reqNA,
				  ApplicationInfo applInfo,
				  boolean writeError,
			   	  String webAppAdminPrefix) throws IOException, ServletException {

	String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);

	Vector sCs = applInfo.getSecurityConstraints();

	int scNr = 0;

	Enumeration r = null; 

	// Remove values carry an index after their first colon, and the number after it is the
	// position in the constraint list.
	if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {  // do on remove	
	    String[] constraintNames = request.getParameterValues("remove");
	    if(constraintNames != null){
		boolean list[] = new boolean[sCs.size()];
		String sCname;
	        for(int i = 0 ; i < constraintNames.length ; i++){
		    			sCname = constraintNames[i];
		    			// With no colon, indexOf gives -1 and the whole value is parsed; a value
		    			// such as "x:2" yields 2.
		    			scNr = Integer.parseInt(sCname.substring(sCname.indexOf(":") + 1, sCname.length()));
		    			list[scNr] = true; 
		}

		// Indices are marked first and then removed from the end, so earlier removals do not shift
		// positions still to be removed. Example: removing 1 and 3 from five constraints deletes 3
		// first, then 1.
		for (int i = sCs.size()-1 ; i>=0 ; i--)
		   if (list[i]==true)
		       sCs.removeElementAt(i);

		message = ApplAdminMsg.getMessage("CONSTRAINT_REMOVED_SUCCESS");

	    }  else {
		message = ApplAdminMsg.getMessage("CONSTRAINT_REMOVED_FAILURE");
	    }
	    // Internal constraint data is rebuilt before writing, whether or not anything was removed.
	    applInfo.initInternalSecurityConstraints();
	    writeError = applInfo.WriteDD(); 
	    request.setAttribute("writeError", new Boolean(writeError));
	    request.setAttribute("message", message);
	    RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/constraints.jsp");
	    rd.forward(request, response);
            
	    return;
	    
	}
		
	// These attributes let editSecurityConstraint.jsp show the selected constraint; NAaction tells
	// it which action opened it.
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("message", message);
	request.setAttribute("NAaction" , action);
	request.setAttribute("SConstraint" , reqNA.getParameter("SConstraint", enc));
	request.setAttribute("sCname", reqNA.getParameter("Name", enc));
	request.setAttribute("sCs", sCs);
	try {
	    RequestDispatcher rd = request.getRequestDispatcher(
			webAppAdminPrefix + "/editSecurityConstraint.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * Public list of the seven HTTP method names, in this order.
     */
    public static final String[] Methods = {"GET","POST","HEAD","PUT","DELETE","OPTIONS","TRACE"};

    /**
     * SConstraint carries an index after its colon, and a negative number means a new constraint.
     * Submit rebuilds the constraint from posted fields in form order; edits change the existing
     * object in place. Remove deletes constraints by name. Afterwards internal data is rebuilt,
     * the descriptor written and the page shown again through EditConstraint.
     */
    private static void SetConstraint(String message, HttpServletRequest request,
				  HttpServletResponse response,
				  Request reqNA,
				  String postArgs,
				  ApplicationInfo applInfo,
				  boolean writeError,
			   	  String webAppAdminPrefix) throws IOException, ServletException {

	String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
	String SConstraint = reqNA.getParameter("SConstraint",enc);
	message = null;
	Vector sCs = applInfo.getSecurityConstraints();
	Enumeration constraints = sCs.elements();
	SecurityConstraint sC=null;
	AuthConstraint aC=null;
	Vector rCollections=null;
	String WebResourceName = null;
	String url = null;
	WebResourceCollection wRC = null;
	UserDataConstraint uDC = null;


	// Example: "x:2" selects the third constraint, and "x:-1" creates a new one.
	int scNr = Integer.parseInt(SConstraint.substring(SConstraint.indexOf(":") + 1, SConstraint.length()));
	if (scNr >= 0) {
	    sC = (SecurityConstraint)sCs.elementAt(scNr);
	    aC = sC.getAuthConstraint();
	    uDC = sC.getUserDataConstraint();

	 } else {
		sC = new SecurityConstraint(new Vector());
	}
	// The auth constraint is always replaced with an empty one, so roles are kept only if they are
	// posted again.
	aC = new AuthConstraint();
	aC.setRoleNames(new Vector(0,1));
	sC.setAuthConstraint(aC);

	// Resource collections are collected in a new vector; an edit keeps its old collections unless
	// at least one valid RCurls field arrives.
	rCollections = new Vector();

	if(action.equals(ApplAdminMsg.getMessage("SUBMIT_BUTTON"))) {  // do on add
	    message = ApplAdminMsg.getMessage("CONSTRAINT_ADDED_SUCCESS");
	    boolean newWRC = false;
	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair sConstraint;
	    if (aC!=null){
		aC.clearRoleNames();
	    }
	    while((sConstraint =dec.getNVPair()) != null){

		// SCname sets the name only when it is not blank.
		if (sConstraint.name.startsWith("SCname")){   
		    if (!isWhiteSpace(sConstraint.value)){
			sC.setName(sConstraint.value);
		    } 
		} else if (sConstraint.name.startsWith("SCdesc")){
		    // A blank SCdesc is ignored unless a description was already set earlier in this post;
		    // otherwise the value is stored.
		    if (isWhiteSpace(sConstraint.value) && (aC==null || aC.getDescription()==null)){ 			
    		    } else {
			if (aC==null){
		            aC = new AuthConstraint();
			    aC.setRoleNames(new Vector(0,1));
			    sC.setAuthConstraint(aC);
			}
			aC.setDescription(sConstraint.value);
		    }

		} else if (sConstraint.name.startsWith("SCroles")){
		    // Roles are split on commas and spaces and added one by one; the literal value "null"
		    // then removes the auth constraint from the constraint.
		    StringTokenizer st = new StringTokenizer(sConstraint.value,", ");
		    while (st.hasMoreTokens()){
			String s = st.nextToken();
			if (aC==null){
				aC = new AuthConstraint();
				aC.setRoleNames(new Vector(0,1));
				sC.setAuthConstraint(aC);
    	 	    }
			aC.addRoleName(s);
		    }  
		    // "null" here is the string the form posts when no role applies.
		    if (sConstraint.value.equals("null")==true || sConstraint.value==null){
			if (sC.getAuthConstraint() != null){
			   sC.removeAuthConstraint(aC);
			}
		    }
		} else if (sConstraint.name.startsWith("UDCdesc")){  
		    // A blank UDCdesc is ignored unless a description already exists, in which case it is
		    // cleared to null.
		    if (isWhiteSpace(sConstraint.value) && (uDC==null || uDC.getDescription()==null)){
    		    } else {
			if (uDC==null) {
			    uDC = new UserDataConstraint();
			    sC.setUserDataConstraint(uDC);
			}
			if(isWhiteSpace(sConstraint.value)){
			    sConstraint.value = null;
			}
			uDC.setDescription(sConstraint.value);
		    }
		} else if (sConstraint.name.startsWith("UDCtype")){
		    if (uDC==null) {
			uDC = new UserDataConstraint();
		        sC.setUserDataConstraint(uDC);
		    }
		    // A transport guarantee always creates the user data constraint if it is missing and
		    // stores the value as posted.
		    uDC.setTransportGuarantee(sConstraint.value); 
		}  else if (sConstraint.name.startsWith("RCname")){
		    // RCname must come before its RCurls. A collection is created only when both are
		    // non-empty, and later RCdesc and RCmethods fields apply to that latest collection.
		    WebResourceName = sConstraint.value;
		} else if (sConstraint.name.startsWith("RCurls")){
		    url = sConstraint.value;
		    if (WebResourceName==(String)null || WebResourceName.equals("") || url==(String)null || url.equals("")){
			newWRC = false;	
	    		} else {
			wRC = new WebResourceCollection(WebResourceName);	
			rCollections.addElement(wRC);
			sC.setWebResourceCollections(rCollections);
			newWRC = true;
			wRC.setName(WebResourceName);
			Vector tmp = new Vector();
		        StringTokenizer st = new StringTokenizer(url, ", ");
			while (st.hasMoreTokens()){
			    String s = st.nextToken();
			    tmp.addElement(s);
			}
			wRC.setUrlPatterns(tmp);
			sC.updateUrlPatterns();
			applInfo.setAppCacheTime();
		     }
		} else if (sConstraint.name.startsWith("RCdesc")){
		    // A resource description is stored only when a collection was just created and the
		    // value is not blank.
		    if (newWRC==true && isWhiteSpace(sConstraint.value) != true){
		        wRC.setDescription(sConstraint.value);
		    }
		} else if (sConstraint.name.startsWith("RCmethods")){
		    // Methods are split on commas and spaces and appended to the collection's existing
		    // method list.
		    if (newWRC){
			Vector tmp = wRC.getHttpMethods();
			if (tmp==null){
				tmp = new Vector();
			}
		        StringTokenizer st = new StringTokenizer(sConstraint.value, ", ");
			while (st.hasMoreTokens()){
			    String s = st.nextToken();
			    tmp.addElement(s);
			}
			wRC.setHttpMethods(tmp);
		    }
		} else if (sConstraint.name.equals("action") && scNr == -1){   // a new constraint is stored once the action field is reached
		    if(sC.getWebResourceCollections().size() == 0){
			message = ApplAdminMsg.getMessage("CONSTRAINT_ADDED_FAILURE");
			writeError=false;
		    } else {
			applInfo.securityConstraints.addElement(sC);
			applInfo.initInternalSecurityConstraints();
		        writeError = applInfo.WriteDD();
		        message = ApplAdminMsg.getMessage("CONSTRAINT_ADDED_SUCCESS");
		    }
		    request.setAttribute("writeError", new Boolean(writeError));
		    request.setAttribute("message", message);
		    RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/constraints.jsp");
		    rd.forward(request, response);
		    return;
    		}
	    }
	} else if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))){	
	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair sConstraint;
	    while((sConstraint = dec.getNVPair()) != null){
		// Each remove value is matched by name. constraints is one enumeration created before the
		// loop and never restarted, so each value continues the scan from where the previous one
		// stopped.
		if (sConstraint.name.equalsIgnoreCase("remove")){
		    while(constraints.hasMoreElements()){
			 sC = (SecurityConstraint)constraints.nextElement();
			if (sC.getName().equals(sConstraint.value)){
			     if (sCs.removeElement(sC)){
				 System.out.println("Security Constraint removal successful [" + sConstraint.value + "]");
			     } else {
				 System.out.println("Security Constraint removal FAILURE [" + sConstraint.value + "]");
			     }
			    break;
			} 
		    }
		}
	    } 
	} else {
	    Object[] args_msg = new Object[] {  "SetConstraint",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args_msg));
	}


	// Common tail for edits, removals and unknown actions: rebuild the internal data, write the
	// descriptor and show the edit page again.
	applInfo.initInternalSecurityConstraints();
	writeError = applInfo.WriteDD();
	EditConstraint(message, request, response, reqNA, applInfo, writeError, webAppAdminPrefix);
    }


    /**
     * With the remove action, deletes the checked JSP property groups by index, drops their
     * servlet mappings and writes the descriptor. Otherwise it forwards to the edit page with the
     * group list, message, action and selected group.
     */
    private static void EditJspPropertyGroup(String message, HttpServletRequest request,
				  HttpServletResponse response,
				  Request reqNA,
				  ApplicationInfo applInfo,
				  boolean writeError,
			   	  String webAppAdminPrefix) throws IOException, ServletException {
	String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
	Vector grps = applInfo.getJspPropertyGroups();
	int grpNr = 0;

	// After a failed add (no URL patterns) the action is switched to the add button, so the form
	// opens again in add mode.
	if(message != null && message.equals(ApplAdminMsg.getMessage("JSP_PROP_GRP_ADDED_FAILURE"))) {
	    action = ApplAdminMsg.getMessage("ADD_JSP_PROPERTY_GROUP_BUTTON");
	}
	if(action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
	    String[] grpNames = request.getParameterValues("remove");
	    if(grpNames != null){
		// Indices are marked first and removed from the end, as in EditConstraint, so positions
		// still to be removed do not shift.
		boolean list[] = new boolean[grps.size()];
		String grpName;
	        for(int i = 0; i < grpNames.length; i++){
		    grpName = grpNames[i];
		    grpNr = Integer.parseInt(grpName.substring(grpName.indexOf(":") + 1, grpName.length()));
		    list[grpNr] = true; 
		}

		for (int i = grps.size()-1; i >= 0; i--) {
		   if (list[i] == true) {
		   	JspPropertyGroup grp = (JspPropertyGroup)grps.elementAt(i);
		       grps.removeElementAt(i);
		   	// Each removed group's mappings are also taken out of the three alias tables.
		   	ServletMapping.removeJspPropertyGroupMappings(
		   	    applInfo.exactAliases,
			    applInfo.prefixAliases,
			    applInfo.suffixAliases,
			    grp);
		   }
		}

		message = ApplAdminMsg.getMessage("JSP_PROP_GRP_REMOVED_SUCCESS");
	    }
	    else {
		message = ApplAdminMsg.getMessage("JSP_PROP_GRP_REMOVED_FAILURE");
	    }

	    writeError = applInfo.WriteDD(); 
	    request.setAttribute("writeError", new Boolean(writeError));
	    request.setAttribute("message", message);
	    RequestDispatcher rd = request.getRequestDispatcher(webAppAdminPrefix + "/jspPropertyGroups.jsp");
	    rd.forward(request, response);
	    return;
	}

	// These attributes let editJspPropertyGroups.jsp show the selected group or an empty add form.
	request.setAttribute("writeError", new Boolean(writeError));
	request.setAttribute("grps", grps);
	request.setAttribute("message", message);
	request.setAttribute("reqNAaction", action);
	request.setAttribute("jspPropGrp", reqNA.getParameter("jspPropGrp", enc));
	request.setAttribute("grpName", reqNA.getParameter("Name", enc));
	try {
	    RequestDispatcher rd = request.getRequestDispatcher(
			webAppAdminPrefix + "/editJspPropertyGroups.jsp");
	    rd.forward(request, response);
	}
        catch (Throwable t) {
	    ServletExec.logException(t);
	}
    }

    /**
     * jspPropGrp carries an index after its colon, and a negative number creates a new group. On
     * submit, fields are matched by name prefix and collected first. At least one URL pattern is
     * required before the group is changed. The group's old mappings are removed before its
     * settings change and new ones are added afterwards, so the aliases follow the new URL
     * patterns.
     */
    private static void SetJspPropertyGroup(String message, HttpServletRequest request,
				  HttpServletResponse response,
				  Request reqNA,
				  String postArgs,
				  ApplicationInfo applInfo,
				  boolean writeError,
			   	  String webAppAdminPrefix) throws IOException, ServletException {
	String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
	String action = reqNA.getParameter("action", enc);
	String jspPropGrp = reqNA.getParameter("jspPropGrp", enc);
	message = null;
	Vector grps = applInfo.getJspPropertyGroups();
	JspPropertyGroup propGrp;

	// Example: "x:0" edits the first group, and "x:-1" starts a new one.
	int grpNr = Integer.parseInt(jspPropGrp.substring(
		jspPropGrp.indexOf(":") + 1, jspPropGrp.length()));
	if (grpNr >= 0) {
	    propGrp = (JspPropertyGroup)grps.elementAt(grpNr);
	}
        else {
	    propGrp = new JspPropertyGroup();
	}

	// Any action other than submit is only logged, and the descriptor is still written below.
	if(action.equals(ApplAdminMsg.getMessage("SUBMIT_BUTTON"))) {
	    message = ApplAdminMsg.getMessage("JSP_PROP_GRP_ADDED_SUCCESS");

	    String description = null;
	    String displayName = null;
	    String smallIcon = null;
	    String largeIcon = null;
	    Vector urlPatterns = new Vector();
	    boolean elIgnored = false;
	    boolean scriptingInvalid = false;
	    boolean deferredSyntaxAllowedAsStringLiteral = false;
	    boolean trimDirectiveWhitespaces = false;
	    String pageEncoding = null;
	    Vector includePreludes = new Vector();
	    Vector includeCodas = new Vector();
	    String isXmlString = null;

	    Decoder dec = new Decoder(postArgs, enc);
	    NVPair nvp;
	    // Repeated urlPattern, includePrelude and includeCoda fields are collected in order; for
	    // single-valued fields the last non-blank value wins.
	    while((nvp = dec.getNVPair()) != null){
		if (nvp.name.startsWith("description")){
		    if (!isWhiteSpace(nvp.value)){
			description = nvp.value;
		    } 
		} else if (nvp.name.startsWith("displayName")){
		    if (!isWhiteSpace(nvp.value)){
			displayName = nvp.value;
	    	      }
		} else if (nvp.name.startsWith("smallIcon")){
		    if (!isWhiteSpace(nvp.value)){
			smallIcon = nvp.value;
	    	      }
		} else if (nvp.name.startsWith("largeIcon")){
		    if (!isWhiteSpace(nvp.value)){
			largeIcon = nvp.value;
	    	      }
		} else if (nvp.name.startsWith("urlPattern")){
		    if (!isWhiteSpace(nvp.value)){
			urlPatterns.addElement(nvp.value);
	    	      }
		} else if (nvp.name.startsWith("elignored")){
		    // These flags are true only for the exact lower-case "true"; any other value,
		    // including "TRUE", sets them false.
		    if (nvp.value.equals("true")){
			elIgnored = true;
		    } else {
			elIgnored = false;
		    }
		} else if (nvp.name.startsWith("scriptinginvalid")){
		    if (nvp.value.equals("true")){
			scriptingInvalid = true;
		    } else {
			scriptingInvalid = false;
		    }
		} else if (nvp.name.startsWith("deferredsyntaxallowedasliteral")){
		    if (nvp.value.equals("true")){
			deferredSyntaxAllowedAsStringLiteral = true;
		    } else {
			deferredSyntaxAllowedAsStringLiteral = false;
		    }
		} else if (nvp.name.startsWith("trimdirectivewhitespaces")){
		    if (nvp.value.equals("true")){
			trimDirectiveWhitespaces = true;
		    } else {
			trimDirectiveWhitespaces = false;
		    }
		} else if (nvp.name.startsWith("pageencoding")){
		    if (!isWhiteSpace(nvp.value)){
			pageEncoding = nvp.value;
	    	      }
		} else if (nvp.name.startsWith("includePrelude")){
		    if (!isWhiteSpace(nvp.value)){
			includePreludes.addElement(nvp.value);
	    	      }
		} else if (nvp.name.startsWith("includeCoda")){
		    if (!isWhiteSpace(nvp.value)){
			includeCodas.addElement(nvp.value);
	    	      }
		} else if (nvp.name.startsWith("isxml")){
		    if (!isWhiteSpace(nvp.value)){
			isXmlString = nvp.value;
	    		      }
		}
	    } 

	    // Without URL patterns nothing is changed, and the failure message makes
	    // EditJspPropertyGroup reopen the add form.
	    if(urlPatterns.size() <= 0){
		message = ApplAdminMsg.getMessage("JSP_PROP_GRP_ADDED_FAILURE");
	    }
            else{
		// The old mappings are removed while the group still holds its old URL patterns.
		ServletMapping.removeJspPropertyGroupMappings(
		    applInfo.exactAliases,
		    applInfo.prefixAliases,
		    applInfo.suffixAliases,
		    propGrp);
		propGrp.setDescription(description);
		propGrp.setDisplayName(displayName);
		propGrp.setSmallIcon(smallIcon);
		propGrp.setLargeIcon(largeIcon);
		propGrp.setUrlPatterns(urlPatterns);
		propGrp.setElIgnored(elIgnored);
		propGrp.setDeferredSyntaxAllowedAsLiteral(deferredSyntaxAllowedAsStringLiteral);
		propGrp.setTrimDirectiveWhitespaces(trimDirectiveWhitespaces);
		propGrp.setScriptingInvalid(scriptingInvalid);
		propGrp.setPageEncoding(pageEncoding);
		propGrp.setIncludePreludes(includePreludes);
		propGrp.setIncludeCodas(includeCodas);
		propGrp.setIsXmlString(isXmlString);
		// A new group is added to the application only now, once its fields are filled in and
		// before its mappings are added.
		if (grpNr < 0)
		   applInfo.addJspPropertyGroup(propGrp);
		ServletMapping.addJspPropertyGroupMappings(
		    applInfo.exactAliases,
		    applInfo.prefixAliases,
		    applInfo.suffixAliases,
		    propGrp);
		applInfo.setAppCacheTime();
	   }
	} else {
	    Object[] args = new Object[] {  "SetJspPropertyGroup",
                                            action,
                                            applInfo.getName()
	                                 };
	    System.out.println(MessageFormat.format(
	        ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
	}

	// The descriptor is written for every action, including unrecognized ones and failed submits.
	writeError = applInfo.WriteDD(); 
	EditJspPropertyGroup(message, request, response, reqNA, applInfo, writeError, webAppAdminPrefix);
    }

    /**
     * Runs ApplicationInfo.removeFilterInstance under the application's class loader and always
     * restores the previous loader; exceptions pass to the caller.
     */
    private static void removeFilterInstance(ApplicationInfo applInfo, String filterName){
	ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
	try{
	    Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
	    applInfo.removeFilterInstance(filterName);
	}
	finally{
	    Thread.currentThread().setContextClassLoader(prevcl);
	}
    }

    /**
     * Runs ApplicationInfo.addFilterInstance under the application's class loader and always
     * restores the previous loader; exceptions pass to the caller.
     */
    private static void addFilterInstance(ApplicationInfo applInfo, String filterName){
	ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
	try{
	    Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
	    applInfo.addFilterInstance(filterName);
	}
	finally{
	    Thread.currentThread().setContextClassLoader(prevcl);
	}
    }

    /**
     * Runs ApplicationInfo.removeServlet under the application's class loader and always restores
     * the previous loader; exceptions pass to the caller.
     */
    private static void removeServlet(ApplicationInfo applInfo, String servletName){
	ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
	try{
	    Thread.currentThread().setContextClassLoader(applInfo.getContext().getApplClassLoader());
	    applInfo.removeServlet(servletName);
	}
	finally{
	    Thread.currentThread().setContextClassLoader(prevcl);
	}
    }

}
