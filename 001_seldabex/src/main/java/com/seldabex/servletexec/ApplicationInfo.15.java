package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import com.seldabex.servletexec.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Node;

/**
 * Holds information about a Web application.
 *
 */
public class ApplicationInfo {

  private boolean     wasUnpacked = false; // unpacked WAR file
  private String      name;
  private String      path;
  private String      prefFolder;
  private SESessionManagerConfiguration config = null;
  private boolean     serveStatic = true; // are we serving static content?
  private ApplServletContext context;
  public  Logger      logger;
  public  String      displayName = null;
  public  Hashtable   servlets = new Hashtable();
  public  Hashtable   servletsPrefs = new Hashtable(); // hashtable jsServletConfig objects
  private Vector      jspPropertyGroups = new Vector();
  public  Hashtable   unavailableServlets = new Hashtable();
  public  String      authMethod = null;
  public  String      realmName = null;
  public  String      formLoginPage = null;
  public  String      formErrorPage = null;

  /**
  * Destroy and remove a servlet instance and mark it as unavailable.
  *
  * @param servlet the servlet to destroy
  */

  public void destroyUnavailableServlet(Servlet servlet) {
    // Without a name nothing is destroyed.
    String name = servlet.getServletConfig().getServletName();
    if (name == null) {
      System.out.println(ErrorMsg.getMessage("ERR_NO_NAME"));
      return;
    }
    // A servlet no longer in the table counts as already released and is not destroyed a second
    // time.
    if (servlets.containsKey(name) == false) {
      Object args[] = {name};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ALREADY_RELEASED"), args));
      return;
    }

    // Errors from destroy are logged, and the servlet is still removed and marked unavailable.
    try {servlet.destroy();} catch (Exception e) {ServletExec.logException(e);} catch (Error e) {ServletExec.logException(e);}

    servlets.remove(name);
    // The name is stored as both key and value, so only key lookups matter.
    unavailableServlets.put(name, name);
  }

  /**
  * Shut down this application: destroys its servlets, filters and session
  *  manager, unbinds env entries and EJB refs, fires the context destroyed
  *  event and shuts down the logger.
  *
  */

  public void Shutdown() {
    ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
    try {
      // Switches to the application's class loader so code run by destroy methods and listeners
      // resolves the application's classes. The caller's loader is restored in the finally block.
      Thread.currentThread().setContextClassLoader(context.getApplClassLoader());

      // destroy all servlets

      try {
        // Servlets are destroyed but left in the table. Each step below has its own catch so one
        // failure never skips the later steps, which run in order: filters, sessions, env entries,
        // the context destroyed event, then the logger.
        Enumeration enumeration = servlets.keys();

        while (enumeration != null && enumeration.hasMoreElements()) {
          try {
            String slName = (String)enumeration.nextElement();
            if (slName != null) {
              Servlet servlet = (Servlet)servlets.get(slName);
              if (servlet != null) {
                servlet.destroy();
              }
            }
          } catch (Throwable t) {
            ServletExec.logException(t);
          }
        }
      } catch (Throwable t) {
        ServletExec.logException(t);
      }
      
      try {
        // destroy all filters
        removeFilters();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

      try {
        // destroySessions
        destroySessionManager();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }
      
      try {
        unbindEnvEntriesEjbRefs();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

      try {
        context.contextDestroyedEvent();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

      try {
        logger.Shutdown();
      } catch (Throwable t) {
        ServletExec.logException(t);
      }

    } finally {
      // restore the context classloader
      Thread.currentThread().setContextClassLoader(prevcl);
    }
  }

  /**
  * Delete the prefs folder together with all of its files.
  *
  */

  public void DeleteFiles() {
    try {
      // Any exception, including a missing preferences folder, is logged instead of thrown.
      File dir = new File(prefFolder);
      DeleteDirectory(dir);
    }catch (Exception e) {ServletExec.logException(e);}
  }

  /**
  * Recursively remove a directory and its files.
  *
  * @param dir java.io.File
  */

  public static void DeleteDirectory(File dir) {
    // The argument must be an existing directory, because list() returns null otherwise. Children
    // are removed first since a directory that still has entries cannot be deleted.
    String fList[] = dir.list();
    for (int i = 0; i < fList.length; i++) {
      String path = new StringBuffer(dir.getAbsolutePath()).append(ServletExec.FS).append(fList[i]).toString();
      File f = new File(path);
      if (f.isDirectory()) {
        DeleteDirectory(f);
      } else {
        // A failed delete is only reported and the walk continues, so the directory delete below
        // can then fail too.
        if (f.delete() == false) {
          Object args[] = {path};
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
        }
      }
    }
    if (dir.delete() == false) {
      Object args[] = {dir.getAbsolutePath()};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
    }
  }

  /**
  * Writes no error page and always returns false.
  *
  */

  public boolean ReturnErrorPage(String errPage, ServletRequest request, ServletResponse response) {
    return false;
  }

  /**
  * Load up all "load-on-startup" servlets in order of their load order.
  *
  */

  private void LoadOnStartupServlets() {
    try {
      // make two vectors; one with the load order and one with the
      // servlet names
      // read each servlet config and insert item into the next
      // highest order position if there is one in the hashtable
      Enumeration enumeration = servletsPrefs.keys();
      Vector names = new Vector();
      Vector order = new Vector();

      while (enumeration.hasMoreElements()) {
        String slName = (String)enumeration.nextElement();
        JSServletConfig config = (JSServletConfig)servletsPrefs.get(slName);
        // A load order of 0 is appended at the current end without a position search, and -1 marks
        // a servlet that is not loaded at startup.
        if (config.loadOrder == 0) {
          names.addElement(slName);
          order.addElement(new Integer(config.loadOrder));
        } else if (config.loadOrder != -1) {
          int i;
          // Inserts before the first strictly greater order, so servlets with equal orders keep
          // the hashtable's enumeration order, which is unspecified. With orders [2, 5], a new 3
          // goes in at index 1.
          for (i = 0; i < order.size(); i++) {
            if (config.loadOrder < ((Integer)order.elementAt(i)).intValue()) {
              names.insertElementAt(slName, i);
              order.insertElementAt(new Integer(config.loadOrder), i);
              break;
            }
          }
          // No greater order was found, so the servlet goes last.
          if (i == order.size()) {
            names.addElement(slName);
            order.addElement(new Integer(config.loadOrder));
          }
        }
      }

      // iterate thru these vectors and load each servlet with
      // its name
      for (int i = 0; i < names.size(); i++) {
        // A failure to load one servlet is logged and the remaining servlets are still loaded.
        try {
          context.loadConfiguredServlet((String)names.elementAt(i));
        } catch (UnavailableException ue) {
          ServletExec.logException(ue);
        } catch (ServletException e) {
          ServletExec.logException(e);
        }
      }
    } catch (Throwable t) {
      ServletExec.logException(t);
    }
  }

  /**
  * Unzip a war file to a given destination directory.
  *
  * @param war      java.lang.String
  * @param dest     java.lang.String
  * @return the paths of the extracted WEB-INF/lib/ entries
  */

  private Vector UnzipWarFile(String war, String dest) {
    Vector libEntries = new Vector();
    File   warFile = new File(war);

    Object args[] = {war};
    if (warFile.exists() == false) {
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
      return libEntries;
    }

    System.out.println(MessageFormat.format(StatusMsg.getMessage("UNPACKING_WAR"), args));

    // Remove application directory and create a new one.
    File destDir = new File(dest.substring(0, dest.length()-1)); // get rid of the file separator
    if (destDir.exists()) {
      DeleteDirectory(destDir);
    }

    try {
      ZipInputStream zis = new ZipInputStream(new FileInputStream(warFile));

      // Each entry's canonical path must equal the destination or start with the destination plus
      // a separator, so names that climb out with ".." are reported and skipped. The added
      // separator keeps a sibling such as "/apps/web2" from passing as inside "/apps/web".
      String destCanon = destDir.getCanonicalPath();
      String destPrefix = destCanon.endsWith(File.separator) ? destCanon : destCanon + File.separator;

      // loop thru entries
      ZipEntry zentry = zis.getNextEntry();
      while (zentry != null) {
        // Entry names always use '/', so they are converted to the local separator before being
        // appended to the destination, which already ends in one.
        String path = new StringBuffer(dest).append(zentry.getName().
                                                      replace('/', ServletExec.FS.charAt(0))).toString();
        String entryCanon = new File(path).getCanonicalPath();
        if (entryCanon.equals(destCanon) == false && entryCanon.startsWith(destPrefix) == false) {
          Object args1[] = {zentry.getName()};
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_PATH"), args1));
          zentry = zis.getNextEntry();
          continue;
        }
        if (zentry.isDirectory()) {
            File f = new File(path);
            if (f.exists() == false && f.mkdirs() == false) {
              if (f.exists() == false) {
                Object args1[] = {path};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_DIR"), args1));
              }
            }
        } else {
          String entryName = zentry.getName();
          // The prefix test ignores case, so "web-inf/LIB/x.jar" is also reported. The returned
          // paths are the extracted file paths, not entry names.
          if (entryName.regionMatches(true, 0, "WEB-INF/lib/", 0, "WEB-INF/lib/".length())) {
            libEntries.addElement(path);
          }

            File f = new File(path);
            // The parent directory is created here because an archive may list a file without
            // listing its directory entry first.
            f = new File(f.getParent());
            if (f.exists() == false && f.mkdirs() == false) {
              if (f.exists() == false) {
                Object args1[] = {f.getPath()};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_DIR"), args1));
              }
            }

            // extract it
            byte filedata[] = new byte[4096];
            int  bytesRead;
            FileOutputStream fs = new FileOutputStream(path);
            // Copies in 4096-byte blocks until read returns -1 at the end of the current entry.
            do {
              bytesRead = zis.read(filedata, 0, filedata.length);
              if (bytesRead != -1) {
                fs.write(filedata, 0, bytesRead);
              }
            } while (bytesRead != -1);
            fs.close();
        }

        zentry = zis.getNextEntry();
      }

      zis.close();
    } catch (Exception e) {
      ServletExec.logException(e);
    }

    System.out.println(MessageFormat.format(StatusMsg.getMessage("UNPACKED_WAR"), args));

    wasUnpacked = true;

    return libEntries;

  }


   /**
    * Return an equivalent path without "./", "../" and "//" characters.
    * <br><b>Note:</b> If an error occurs the original path is returned.
    * @param path the path to canonicalize
    * @return the canonical path
    */
  public static String CanonicalizePath(String path) {
    return CanonicalizePath(path, true);
  }

  public static String CanonicalizePath(String path, boolean logErrors) {

    // Paths with no "./", "../" or "//" are returned unchanged without tokenizing.
    if (path.indexOf("../") == -1 &&
        path.indexOf("./")  == -1 &&
        path.indexOf("//")  == -1) {
      return path;  // path is okay as is
    }

    // tokenize path

    StringTokenizer st = new StringTokenizer(path, "/");
    Vector dirs = new Vector();
    while (st.hasMoreTokens()) {
      String dir = st.nextToken();
      if (dir.equals("..")) {
        // A ".." with nothing left to remove would climb above the root, so the original path is
        // returned unchanged and logged only when logErrors is true.
        if (dirs.size() == 0) {
          // we can't go up past our root directory
          if (logErrors == true) {
            Object args[] = {path};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_PATH"), args));
          }
          return path;
        }
        dirs.removeElementAt(dirs.size()-1);
      } else if (dir.equals(".") == false) {
        dirs.addElement(dir);
      }
    }

    StringBuffer canonPath = new StringBuffer(path.length());
    if (path.charAt(0) == '/') {
      canonPath.append("/");  // absolute path
    }
    for (int i = 0; i < dirs.size(); i++) {
      canonPath.append(dirs.elementAt(i));
      if ((i+1) < dirs.size()) {
        canonPath.append("/");
      }
    }
    if (path.charAt(path.length()-1) == '/') {
      canonPath.append("/");  // preserve trailing slash
    }

    return canonPath.toString();
  }

  //<!ELEMENT display-name (#PCDATA)>
  private void parseUserDataConstraint(Node n, String ddPath) {
    // Only the first display-name is kept, and any later one is logged as an extra top-level tag.
    // The text is trimmed and taken only when the element holds plain character data.
    if (displayName != null) {
      Object args[] = {"display-name"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args), ddPath);
      return;
    }

    Node textNode = n.getFirstChild();
    if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
      displayName = textNode.getNodeValue().trim();
    }
  }

  /**
  * Send an authenticate response.
  *
  * An authenticate response shows the name of the realm that contains this resource and asks the user to
  * enter a username and password.
  *
  * @param req Request object
  * @param rsp Response object
  * @param path String object
  */

  private void sendAuthenticateResponse(Request req, Response rsp, AuthConstraint ac, String path) throws IOException {

    // check the authentication method
    if (authMethod.equals("BASIC") || authMethod.equals("DIGEST")) {
      // send BASIC authenticate response
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      // authMethod must be set before any of these responses are sent. If realmName is null, the
      // realm is sent as the text "null".
      rsp.setHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"").append(realmName).append("\"").toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("APP_NO_USERNAME_PASSWORD"));
    } else if (authMethod.equals("FORM")) {
      // send redirect to FORM login page
      sendRedirectToFormLoginPage(req, rsp, path, ac);
    } else if (authMethod.equals("CLIENT-CERT")) {
      rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("APP_NO_CLIENT_CERT"));
    }
  }

  /**
  * Send an authenticate failure response.
  *
  * An authenticate failure response tells the user that the authentication failed and asks the user
  * to enter a username and password.
  *
  * @param req Request object
  * @param rsp Response object
  */

  private void sendAuthenticateFailureResponse(Request req, Response rsp) throws IOException {

    // check the authentication method
    if (authMethod.equals("BASIC") || authMethod.equals("DIGEST")) {
      // send BASIC authenticate response
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      rsp.setHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"").append(realmName).append("\"").toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("APP_BAD_USERNAME_PASSWORD"));
    } else if (authMethod.equals("FORM")) {
      sendRedirectToFormErrorPage(req, rsp);
    }
  }

  /**
  * Send an unauthorized response.
  *
  * An unauthorized response shows the name of the realm that contains this resource and asks the user to
  * enter a different username and password.
  *
  * @param req Request object
  * @param rsp Response object
  */

  private void sendUnauthorizedResponse(Request req, Response rsp, AuthConstraint ac, String path) throws IOException {

    // check the authentication method
    if (authMethod.equals("BASIC") || authMethod.equals("DIGEST")) {
      // send BASIC authenticate response
      rsp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      rsp.setHeader("WWW-Authenticate", new StringBuffer("Basic realm=\"").append(realmName).append("\"").toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
    } else if (authMethod.equals("FORM")) {
      // send HTTP error status
      rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
    } else if (authMethod.equals("CLIENT-CERT")) {
      rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
      rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
      PrintWriter writer = rsp.getWriter();
      writer.print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
    }
  }

  private void sendTransportGuaranteeFailure(Response rsp) throws IOException {
    rsp.setStatus(HttpServletResponse.SC_FORBIDDEN);
    rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
    PrintWriter writer = rsp.getWriter();
    writer.print(ErrorPageMsg.getMessage("TRANSPORT_NOT_SECURE"));
  }

  private void sendRedirectToFormErrorPage(Request req, Response rsp) throws IOException {

    // remove the "com.seldabex.servletexec.authUser" attribute if we have a valid session
    Session session = (Session)req.getSession(false);
    // The authenticated user is cleared only from a session that is still valid.
    if ((session != null) && ((session.isInvalidated() == false))) {
      session.removeAttribute("com.seldabex.servletexec.authUser");
    }

    // The page must be non-empty. A page without a leading '/' gets one added, so both "/err.jsp"
    // and "err.jsp" resolve under the context path.
    if (formErrorPage.charAt(0) == '/') {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(formErrorPage).toString());
    } else {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append("/").append(formErrorPage).toString());
    }
  }

  private void sendRedirectToFormLoginPage(Request req, Response rsp, String path, AuthConstraint ac) throws IOException {
    // save the requested path information in "com.seldabex.servletexec.FORMlogin"
    HttpSession session = req.getSession(true);
    session.setAttribute("com.seldabex.servletexec.FORMlogin", path);
    session.setAttribute("com.seldabex.servletexec.authConstraint", ac);

    if (formLoginPage.charAt(0) == '/') {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(formLoginPage).toString());
    } else {
      rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append("/").append(formLoginPage).toString());
    }
  }

  /** 
  * Return the list of preludes for the resource mapped to <code>url</code>.
  * 
  * @param url the resource url
  * @return the preludes of all matching JSP property groups
  * @see JspPropertyGroup#matchesUrlPattern(String)
  */
  public Vector getPreludes(String url) {
    Vector preludes = new Vector();
    // Preludes from every matching group are joined in group order, and duplicates are kept.
    for (int i = 0; i < jspPropertyGroups.size(); i++) {
      JspPropertyGroup grp = (JspPropertyGroup)jspPropertyGroups.elementAt(i);
      if (grp.matchesUrlPattern(url) == true) {
        Vector tmp = grp.getIncludePreludes();
        for (int j = 0; j < tmp.size(); j++) {
          preludes.addElement(tmp.elementAt(j));
        }
      }
    }
    return preludes;
  }

  /** 
  * Return the list of codas for the resource mapped to <code>url</code>.
  * 
  * @param url the resource url
  * @return the codas of all matching JSP property groups
  * @see JspPropertyGroup#matchesUrlPattern(String)
  */
  public Vector getCodas(String url) {
    Vector codas = new Vector();
    // Codas are gathered the same way as preludes: every matching group in order, duplicates kept.
    for (int i = 0; i < jspPropertyGroups.size(); i++) {
      JspPropertyGroup grp = (JspPropertyGroup)jspPropertyGroups.elementAt(i);
      if (grp.matchesUrlPattern(url) == true) {
        Vector tmp = grp.getIncludeCodas();
        for (int j = 0; j < tmp.size(); j++) {
          codas.addElement(tmp.elementAt(j));
        }
      }
    }
    return codas;
  }

  /**
  * Returns true if this is the "default-app" application and it does not
  * serve static content.
  */

  public boolean isDefaultWebApplication() {
    // Both conditions are required, so a "default-app" that serves static content is not treated
    // as the default application.
    if (name.equals("default-app") && serveStatic == false) {
      return true;
    } else {
      return false;
    }
  }

  /**
  * Removes a servlet configuration and servlet and destroys the servlet.
  * This method will always remove the servlet config. If <code>this.servlets</code>
  * contains the servlet this method will call servlet.destroy and remove 
  * the servlet from the servlets hashtable.
  * @param servletName
  */
  public void removeServlet(String servletName) {

    // The configuration is removed even when no instance was ever created, and destroy runs only
    // for an instance that was in the table.
    servletsPrefs.remove(servletName);

    Servlet servlet = (Servlet)servlets.remove(servletName);

    try {if (servlet != null) {servlet.destroy();}} catch (Exception e) {ServletExec.logException(e);} catch (Error e) {ServletExec.logException(e);}
  }

}
