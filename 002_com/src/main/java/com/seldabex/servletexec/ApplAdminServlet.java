/*
 * Serves the per-application administration pages of the servlet engine: each request first passes
 * allowAdminRequest, then is routed by its raw query string to a handler that either renders a
 * settings page or applies posted form values. service resolves the host record from the global
 * serverHosts table and the application record from that host before dispatching, and every
 * handler writes HTML straight to the response writer. The static msie and rootuser flags are
 * rewritten on each request and shared by all requests, and service is synchronized so that one
 * request at a time runs through an instance.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ApplAdminServlet extends HttpServlet {
  private static final int DEFAULT_ENTRIES = 25;
  private static final String DEFAULT_VIEWLOG = "Servlet.log";
  /**
   * Starts true, but each request that passes the admin check resets it to false, and it turns
   * true again only for a matching user-agent; being static, the value persists between requests.
   */
  private static boolean msie = true;
  /**
   * Set by allowAdminRequest to separate a server-wide administrator (true) from a host-level one
   * (false); it decides which IP allow list is applied.
   */
  private static boolean rootuser = false;
  private static final String EDIT_TAG_LIB_ACTION = "editTagLib";
  
  public synchronized void service (HttpServletRequest req, 
                                    HttpServletResponse res) 
                                    throws ServletException, IOException
  {
    // The content type and charset are set before getWriter is called, because the servlet API
    // only applies a charset given before the writer is obtained.
    res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
    // The container's own request and response wrappers supply the server host name, the
    // credentials and the posted form arguments used below.
    Request reqNA = (Request)SERequestDispatcher.getWrappedRequest(req);
    Response resNA = (Response)SERequestDispatcher.getWrappedResponse(res);
    PrintWriter output = res.getWriter();
    String serverHost = reqNA.getServerHost();
    // A host name absent from serverHosts leaves info null, and the next statement then throws.
    ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get(serverHost);
    // applPath and applications are kept in parallel: the position of the context path plus a
    // slash (for example "/shop/" for context "/shop") in applPath picks the ApplicationInfo at
    // the same position.
    ApplicationInfo applInfo = 
      (ApplicationInfo)info.applications.elementAt(info.applPath.indexOf(req.getContextPath()+"/"));

    // On any failed check the error page has already been written, so service just returns without
    // dispatching.
    if (! allowAdminRequest(req, res, reqNA, output, info)) return;
    msie = false;
    String agent = req.getHeader("user-agent");
    // The test is indexOf > 0, so the marker must appear after the first character; a user-agent
    // that begins with it leaves msie false.
    if (agent != null && agent.indexOf("MSIE") > 0) msie = true;
    
    // The whole raw query string is the command, so extra parameters defeat the exact matches;
    // only the names also tested with startsWith accept trailing data.
    String queryArgs = req.getQueryString();
      
    // A request with no query string gets the frameset page, the same as an explicit default.html.
    if (queryArgs == null || queryArgs.equalsIgnoreCase("default.html")) {
      ReturnDefault(req, res, output, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("contents.html")) {
      ReturnContents(req, res, output, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("errorLog.html")) {
      ReturnXmlErrorLog(output, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("help.html")) {
      ReturnAbout(req, output);
    }
    else if (queryArgs.equalsIgnoreCase("servlets.html")) {
      ReturnServlets(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetServlets") || queryArgs.startsWith("SetServlets")) {
      SetServlets(req, res, reqNA, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("EditServlet")) {
      // Edit and add share one handler, told apart by the first argument: false for EditServlet,
      // true for AddServlet.
      EditServlet(false, req, res, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("AddServlet")) {
      EditServlet(true, req, res, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("loaded.html")) {
      ReturnLoadedServlets(req, output, info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("mappings.html")) {
      ReturnMappings(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetMappings")) {
      SetMappings(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("filters.html")) {
      ReturnFilters(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetFilters") || queryArgs.startsWith("SetFilters")) {
      SetFilters(req, reqNA, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("EditFilter")) {
      EditFilter(false, req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("AddFilter")) {
      EditFilter(true, req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("filtermappings.html")) {
      ReturnFilterMappings(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetFilterMappings")) {
      SetFilterMappings(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("options.html")) {
      ReturnOptions(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetOptions")) {
      SetOptions(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("initParams.html")) {
      ReturnInitParams(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetInitParams")) {
      SetInitParams(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("welcomeFiles.html")) {
      ReturnWelcomeFiles(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetWelcomeFiles")) {
      SetWelcomeFiles(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("sessionConfiguration.html")) {
      ReturnSessionConfiguration(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetSessionConfiguration")) {
      SetSessionConfiguration(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("mimeMappings.html")) {
      ReturnMimeMappings(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetMimeMappings")) {
      SetMimeMappings(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("errorPages.html")) {
      ReturnErrorPages(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetErrorPages")) {
      SetErrorPages(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("viewlogs.html")) {
      ReturnViewLogs(req, output, info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("ViewLogEntries")) {
      ViewLogEntries(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("listeners.html")) {
      ReturnListeners(req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetListeners")) {
      SetListeners(req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("taglibs.html")) {
      ReturnTagLibs(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetTagLibs") || queryArgs.startsWith("SetTagLibs")) {
      SetTagLibs(req, reqNA, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("EditTagLib")) {
      EditTagLib(false, req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("AddTagLib")) {
      EditTagLib(true, req, output, reqNA.PostArgs(), info, applInfo);
    }
    else if (queryArgs.equalsIgnoreCase("access")) {
      // The security pages are matched by bare words rather than by .html names.
      ReturnAccess(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("EditAccess")) {
      EditAccess(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("roles")) {
      ReturnRoles(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("EditRoles")) {
      EditRoles(null, req, reqNA, output, reqNA.PostArgs(), info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("constraints")) {
      ReturnConstraints(null, req, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("EditConstraint") || queryArgs.startsWith("EditConstraint")) {
      EditConstraint(null, req, reqNA, output, info, applInfo, false);
    }
    else if (queryArgs.equalsIgnoreCase("SetConstraint") || queryArgs.startsWith("SetConstraint")) {
      SetConstraint(null, req, reqNA, output, reqNA.PostArgs(), info, applInfo, false);
    }
    else {
      // The frameset is written before the unknown command is logged, so the caller still gets a
      // usable page.
      ReturnDefault(req, res, output, applInfo);
      Object info2[] = {queryArgs};
      // The query string fills the first placeholder of the localized message, which goes to
      // standard output rather than to the servlet log.
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_APPL_ADMIN_REQ"), info2));
    }
    return;
  }

  /**
   * Returns true when the caller may administer this application; on each false path an error page
   * has already been printed, and for absent or wrong credentials a 401 status with a Basic
   * challenge is also set so the browser prompts again. The checks run in order: the SSL
   * requirement, the server-type short cut, the server-wide account, the host account, and finally
   * the IP allow list that belongs to the account that matched.
   */
  private boolean allowAdminRequest(HttpServletRequest request, 
                                    HttpServletResponse response,
                                    Request reqNA,
                                    PrintWriter output,
                                    ServerHostInfo info)
                                    throws IOException
  {
    if (ServletExec.adminSSLRequired && !request.isSecure()) {
      output.print(ErrorPageMsg.getMessage("ADMIN_REQUIRES_SSL"));
      return false;
    }

    
    // Server type 4 grants root access at once, skipping the credential and IP checks.
    if (ServletExec.context.getServerType() == 4) { 
      rootuser = true;
      return true;
    }
    
    
    StringBuffer username = new StringBuffer();
    StringBuffer password = new StringBuffer();
    
    // An empty server-wide username turns authentication off and treats every caller as root,
    // though the root IP allow list below still applies.
    if (ServletExec.username.length() > 0) {
      // UsernamePassword fills the two buffers from the request; false means no credentials were
      // sent.
      if (!reqNA.UsernamePassword(username, password)) {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
        output.print(ErrorPageMsg.getMessage("NO_USERNAME_PASSWORD"));
        return false;
      }
      // Server-wide account: the username must match, and the password is compared unless the
      // server type is 0 and the OS is Windows NT or Windows 2000, in which case a matching
      // username is enough.
      if (ServletExec.username.equals(username.toString()) &&
          ((ServletExec.context.getServerType() == 0 &&
            (ServletExec.OS.equalsIgnoreCase("Windows NT") || 
             ServletExec.OS.equalsIgnoreCase("Windows 2000"))) ||
           ServletExec.password.equals(password.toString()))) {
        rootuser = true;
      }
      else if (info.getUsername().length() > 0 && 
               info.getUsername().equals(username.toString()) &&
               ((ServletExec.context.getServerType() == 0 && 
                 (ServletExec.OS.equalsIgnoreCase("Windows NT") || 
                  ServletExec.OS.equalsIgnoreCase("Windows 2000"))) ||
                info.getPassword().equals(password.toString()))) {
        rootuser = false;
      }
      else {
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
        output.print(ErrorPageMsg.getMessage("BAD_USERNAME_PASSWORD"));
        return false;
      }
    }
    else {
      rootuser = true;
    }
  
    // Root callers are checked against the server-wide allow list and host users against the
    // host's own list, each with its own error message.
    if (rootuser) {
      if (!AdminServlet.allowIP(request.getRemoteAddr(), ServletExec.allow)) {
        output.print(ErrorPageMsg.getMessage("ADMIN_BAD_IP"));
        return false;
      }
    }
    else {
      if (!AdminServlet.allowIP(request.getRemoteAddr(), info.allow)) {
        output.print(ErrorPageMsg.getMessage("BAD_IP"));
        return false;
      }
    }
  
    return true;
  }

  /**
   * Writes a two-column frameset with a 170-pixel navigation frame that loads contents.html. The
   * main frame opens errorLog.html when the deployment descriptor produced parsing errors and
   * options.html otherwise. URLs are built from the context path, so context "/shop" yields
   * "/shop/admin?contents.html".
   */
  private static void ReturnDefault(HttpServletRequest request,
                                    HttpServletResponse response, 
                                    PrintWriter output, 
                                    ApplicationInfo applInfo) 
                                    throws IOException
  {
    output.print("<html><head><title>" + ApplAdminMsg.getMessage("SE_ADMIN") + "</title></head>");
    output.print("<frameset cols=\"170, *\">");
    output.print("<frame src=\"" + request.getContextPath() + "/admin?contents.html\" name=\"contents\">");
    // The null test comes first, so an application that never recorded parsing errors goes
    // straight to the options page.
    if (applInfo.xmlParsingErrors != null && applInfo.xmlParsingErrors.size() > 0) {
      output.print("<frame src=\"" + request.getContextPath() + "/admin?errorLog.html\" name=\"main\"> MARGINWIDTH=0 MARGINHEIGHT=0 NORESIZE");
    }
    else {
      output.print("<frame src=\"" + request.getContextPath() + "/admin?options.html\" name=\"main\"> MARGINWIDTH=0 MARGINHEIGHT=0 NORESIZE");
    }
    // The NOFRAMES body is shown only by browsers without frame support and asks the user to
    // install one that has it.
    output.print("<NOFRAMES><BODY BGCOLOR=#FFFFFF><CENTER><H2>" + ApplAdminMsg.getMessage("SE_ADMIN") + "</H2></CENTER>");
    output.print(ApplAdminMsg.getMessage("NEEDS_FRAMES"));
    output.print("<UL><A HREF=\"http://home.netscape.com/\">" + "Netscape Navigator</A> (version 3.0 or higher)<BR>");
    output.print("<A HREF=\"http://www.microsoft.com/\">" + "Microsoft Internet Explorer</A> (version 3.0 or higher)</UL>");
    output.print(ApplAdminMsg.getMessage("INSTALL_BROWSER"));
    output.print("</BODY></NOFRAMES></FRAMESET></HTML>");
  }

  /**
   * Lists the stored deployment-descriptor parsing errors as a numbered table under a heading
   * about writing the descriptor without the bad data. It expects xmlParsingErrors to be non-null,
   * which the frameset only guarantees when it links here itself.
   */
  private static void ReturnXmlErrorLog(PrintWriter output, ApplicationInfo applInfo) throws IOException
  {
    output.print("<html><head><title>" + ApplAdminMsg.getMessage("PARSING_ERRORS") + "</title></head>");
    output.print("<body><p>" + ApplAdminMsg.getMessage("DD_PARSING_ERRORS") + "<br>");
    output.print("</p></hr>");
    output.print("<h3>" + ApplAdminMsg.getMessage("WRITE_WO_BAD_DATA") + "</h3>");
    
    output.print("<table border=0>");
    for (int i=0; i < applInfo.xmlParsingErrors.size(); i++) {
      // Rows are numbered from i+1, so the first stored error is shown as "1.".
      output.print("<tr><td>" + (i+1) + ".</td><td>" + (String)applInfo.xmlParsingErrors.elementAt(i) + "</td></tr>");
    }
    output.print("</table></body></html>");
  }
}
