/*
 * Builds a ServletContext from a web-server info string: the constructor and setServerInfo both
 * store the string and call setServerType, which sorts it into one of the server constants and,
 * for some servers, a sub-type. Classifying a server can also clear the static
 * ServletExec.autoConnectionClose flag, so creating or updating an instance changes process-wide
 * state. getMimeType reads the shared ServletExec suffix and mimetype vectors, getServerInfo may
 * append a version, and the version methods return fixed numbers. Most other methods print a
 * formatted error message to standard output and return null or nothing instead of throwing.
 */
package com.seldabex.servletexec;

import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
  * A minimal ServletContext that determines the type of the
  * web server; most methods only report that they are not
  * supported.
  */
public final class SEServletContext implements ServletContext {

  // server constants
  public static final int IIS       = 0;
  public static final int ASIP      = 1;
  public static final int NS        = 2;
  public static final int WT        = 3;
  public static final int SE        = 4;
  public static final int AS        = 5;
  public static final int DB        = 6;

  // server sub-type constants
  public static final int ISAPI     = 0;
  public static final int NSAPI     = 1;
  public static final int APACHE    = 2;

  // instance variables
  private String          serverInfo;
  /**
   * One of the server constants, or -1 when setServerType matches none of its prefixes or
   * suffixes.
   */
  private int             serverType;
  /**
   * One of the sub-type constants only when serverType is AS and a prefix matches; otherwise -1.
   */
  private int             serverSubType;

  /**
   * Constructor.
   */
  public SEServletContext(String serverInfo) {
    this.serverInfo = serverInfo;
    // This must follow the assignment because setServerType reads serverInfo; a null serverInfo
    // throws NullPointerException there.
    setServerType();
  }

  /**
   * @deprecated
   */
  public Servlet getServlet(String name) throws ServletException {
    Object[] args = {"SEServletContext.getServlet()"};
    // The call is reported on standard output and the caller gets null, so callers must handle a
    // null result.
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  /**
   * @deprecated
   */
  public Enumeration getServlets() {
    Object[] args = {"SEServletContext.getServlets()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  /**
   * @deprecated
   */
  public Enumeration getServletNames() {
    Object[] args = {"SEServletContext.getServletNames()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  /**
   * @deprecated
   */
  public void log(Exception exception, String msg) {
    Object[] args = {"SEServletContext.log()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return;
  }

  public void log(String msg) {
    Object[] args = {"SEServletContext.log()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return;
  }

  /**
   * Not supported; reports HttpServletRequest.getRealPath() as the
   * alternative to use.
   */
  public String getRealPath(String path) {
    Object[] args = {"SEServletContext.getRealPath()"};
    // Two messages are printed: the first reports the unsupported call, the second names the
    // method to use instead.
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    // use alternative method
    args = new Object[] { "HttpServletRequest.getRealPath()" };
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_ALT_METHOD_CALL"), args));
    return null;
  }

  public String getMimeType(String file) {
    int pos;
    String type;
    String suffix;

    if (file == null)
      return null;

    // The suffix keeps its dot and follows the last dot anywhere in the string, so "Index.HTML"
    // gives ".HTML". A string with no dot returns null.
    if ((pos = file.lastIndexOf('.')) >= 0) {
      suffix = file.substring(pos);
      // The scan holds the suffix vector's lock so it is not changed mid-loop by other code
      // locking the same object; mimetype is read under that lock too.
      synchronized (ServletExec.suffix) {
        for (int i = 0; i < ServletExec.suffix.size(); i++) {
          // The match ignores case, and suffix entry i pairs with mimetype entry i. The first
          // suffix that has a type at its index wins; a suffix beyond the end of mimetype is
          // skipped and the scan goes on.
          if (suffix.equalsIgnoreCase((String) ServletExec.suffix.elementAt(i))) {
            if (i < ServletExec.mimetype.size()) {
              type = (String) ServletExec.mimetype.elementAt(i);
              return type;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the name and version of the web server; for IIS, Netscape
   * and DynaBase servers the ServletExec name and version are appended.
   */
  public String getServerInfo() {
    // Only the IIS, NS and DB types get the suffix; every other type, including -1, returns
    // serverInfo unchanged.
    if (    (serverType == IIS)
         || (serverType == NS)
         || (serverType == DB) ) {
      return serverInfo + " " + "ServletExec" + "/" + "4.1.1.28";
    }
    return serverInfo;
  }

  /**
   * Sets the server version/name string and determines the server type
   * from it.
   */
  public void setServerInfo(String sinfo) {
    this.serverInfo = sinfo;
    setServerType();
  }

  /**
   * Determines the server type and sub-type from the server info string.
   */
  private void setServerType() {
    // Reset first so a second call through setServerInfo cannot keep a sub-type from an earlier
    // string; every branch below sets serverType.
    serverSubType = -1;
    // The AS_INFO ending is tested before any prefix, so a string that ends with it is typed AS
    // even when its prefix would otherwise select IIS or NS; the prefix then picks only the
    // sub-type.
    if (serverInfo.endsWith(ServletExec.AS_INFO)) {
      serverType = AS;
      if (serverInfo.startsWith("Microsoft")) {
        serverSubType = ISAPI;
        // The shared flag is only ever cleared here, never set back to true, so once any instance
        // clears it, it stays false.
        ServletExec.autoConnectionClose = false;
      }
      else if (serverInfo.startsWith("Netscape") || serverInfo.startsWith("iPlanet")) {
        serverSubType = NSAPI;
        ServletExec.autoConnectionClose = false;
      }
      else if (serverInfo.length() > 19
             && serverInfo.substring(13, 19).equals("Apache")) {
        serverSubType = APACHE;
      }
    }
    else if (serverInfo.startsWith("Microsoft")) {
      serverType = IIS;
      ServletExec.autoConnectionClose = false;
    }
    else if (serverInfo.startsWith("AppleShareIP")) {
      serverType = ASIP;
    }
    else if (serverInfo.startsWith("Netscape") || serverInfo.startsWith("iPlanet")) {
      serverType = NS;
      ServletExec.autoConnectionClose = false;
    }
    else if (serverInfo.length() > 19
            && serverInfo.substring(13, 19).equals("Apache")) {
      serverType = WT;
    }
    else if (serverInfo.startsWith("New Atlanta")) {
      serverType = SE;
    }
    else if (serverInfo.startsWith("DynaBase")) {
      serverType = DB;
    }
    else {
      // An unrecognised string leaves both type and sub-type at -1.
      serverType = -1;
    }
  }

  /**
   * Convenience method to quickly determine the type of
   * server ServletExec is currently running on.
   *
   * @return one of the above server constants, or -1 if unknown.
   */
  public int getServerType() {
    return serverType;
  }

  /**
   * Convenience method to quickly determine the sub-type of
   * server ServletExec is currently running on.
   *
   * @return one of the above server sub-type constants, or -1.
   */
  public int getServerSubType() {
    return serverSubType;
  }

  public Object getAttribute(String name) {
    Object[] args = {"SEServletContext.getAttribute()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public Enumeration getAttributeNames() {
    Object[] args = {"SEServletContext.getAttributeNames()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public ServletContext getContext(String uripath) {
    Object[] args = {"SEServletContext.getContext()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  /**
   * Together with getMinorVersion this reports servlet API version 2.3 whatever the server is.
   */
  public int getMajorVersion() {
    return 2;
  }

  public int getMinorVersion() {
    return 3;
  }

  public URL getResource(String uripath) {
    Object[] args = {"SEServletContext.getResource()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public InputStream getResourceAsStream(String uripath) {
    Object[] args = {"SEServletContext.getResourceAsStream()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public RequestDispatcher getRequestDispatcher(String uripath) {
    Object[] args = {"SEServletContext.getRequestDispatcher()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public void log(String msg, Throwable t) {
    Object[] args = {"SEServletContext.log()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return;
  }

  public void setAttribute(String name, Object value) {
    Object[] args = {"SEServletContext.setAttribute()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return;
  }

  public void removeAttribute(String name) {
    Object[] args = {"SEServletContext.removeAttribute()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return;
  }

  public Enumeration getInitParameterNames() {
    Object[] args = {"SEServletContext.getInitParameterNames()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public String getInitParameter(String name) {
    Object[] args = {"SEServletContext.getInitParameter()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public RequestDispatcher getNamedDispatcher(String name) {
    Object[] args = {"SEServletContext.getNamedDispatcher()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public String getServletContextName() {
    Object[] args = {"SEServletContext.getServletContextName()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public Set getResourcePaths(String path) {
    Object[] args = {"SEServletContext.getResourcePaths()"};
    System.out.println(
      MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

}
