/*
 * Identifies the hosting web server. setServerInfo stores the server info string and derives a
 * type code (IIS, NS, SE, AS, DB or -1) from its prefix, also setting
 * ServletExec.autoConnectionClose. Info strings ending in ServletExec.AS_INFO give type AS and are
 * also kept per thread, together with a per-thread subtype. getServerInfo and getServerSubType
 * read back this state, and getMimeType maps file suffixes through ServletExec's parallel suffix
 * and mimetype vectors. Apart from the version getters, the remaining ServletContext methods only
 * print an ERR_BAD_METHOD_CALL message and return null or nothing.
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

public final class SEServletContext implements ServletContext
{
  /**
   * Type codes returned by getServerType; they are not contiguous, and -1 marks an unrecognized
   * server.
   */
  public static final int IIS = 0;

  public static final int NS = 2;

  public static final int SE = 4;

  public static final int AS = 5;
  
  public static final int DB = 6;

  // Server Subtype
  public static final int ISAPI = 0;

  public static final int NSAPI = 1;

  public static final int APACHE = 2;

  /**
   * Shared boxed subtype codes stored in the per-thread map; an unrecognized server gets a fresh
   * -1 instead.
   */
  public static final Integer ISAPI_PER_THREAD = new Integer(ISAPI);

  public static final Integer NSAPI_PER_THREAD = new Integer(NSAPI);

  public static final Integer APACHE_PER_THREAD = new Integer(APACHE);

  /**
   * One-shot flag: only the first setServerInfo call fixes serverInfo and runs the in-process type
   * detection.
   */
  private boolean setServerInfo = true;
  
  /**
   * One-shot flag so the AS defaults are applied only once, however many threads report in.
   */
  private boolean setServerType = true;
  
  private String serverInfo;

  private int serverType; // one of IIS, NS, SE, AS, DB, or -1

  /**
   * Per-thread info string and subtype, filled in only for info strings ending in AS_INFO.
   */
  private ThreadLocal serverInfoPerThread = new ThreadLocal();

  private ThreadLocal serverSubTypePerThread = new ThreadLocal();

  public SEServletContext(String info)
  {
    // Being the first call, this fixes serverInfo and serverType for the whole context.
    setServerInfo(info);
  }

  /**
   * Unsupported here: prints an ERR_BAD_METHOD_CALL message naming the method and returns null
   * rather than throwing.
   */
  public Servlet getServlet(String name) throws ServletException
  {
    Object[] args = { "SEServletContext.getServlet()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public Enumeration getServlets()
  {
    Object[] args = { "SEServletContext.getServlets()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public Enumeration getServletNames()
  {
    Object[] args = { "SEServletContext.getServletNames()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public void log(Exception exception, String msg)
  {
    Object[] args = { "SEServletContext.log()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
  }

  public void log(String msg)
  {
    Object[] args = { "SEServletContext.log()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
  }

  public String getRealPath(String path)
  {
    // Besides the usual message, prints ERR_ALT_METHOD_CALL naming HttpServletRequest.getRealPath
    // as the alternative.
    Object[] args = { "SEServletContext.getRealPath()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args));
    Object[] args2 = { "HttpServletRequest.getRealPath()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_ALT_METHOD_CALL"), args2));
    return null;
  }

  public String getMimeType(String file)
  {
    if (file == null)
      return null;

    int pos = file.lastIndexOf('.');
    if (pos >= 0)
    {
      // The suffix keeps its dot and is compared ignoring case, e.g. "index.HTML" gives ".HTML".
      // The first matching index that also exists in the mimetype vector wins. Names without a dot
      // get null.
      String suffix = file.substring(pos);

      // The scan holds the suffix vector's lock so the vector is not changed while it is indexed.
      synchronized (ServletExec.suffix)
      {
        for (int i = 0; i < ServletExec.suffix.size(); i++)
        {
          if (suffix.equalsIgnoreCase((String) ServletExec.suffix.elementAt(i)))
            if (i < ServletExec.mimetype.size())
              return (String) ServletExec.mimetype.elementAt(i);
        }
        return null;
      }
    }
    else
      return null;
  }

  private String getServerInfoPlusServletEngineInfo()
  {
    return serverInfo + " " + ProductInfo.PRODUCT_NAME + "/"
        + ServletExec.VERSION;
  }

  public String getServerInfo()
  {
    // IIS, NS and DB append the product name and version. AS prefers this thread's raw info string
    // and falls back to the appended form. SE and -1 return serverInfo unchanged.
    if (serverType == IIS || serverType == NS || serverType == DB)
      return getServerInfoPlusServletEngineInfo();
    else if (serverType == AS)
    {
      Object info = serverInfoPerThread.get();
      // Not set for this thread
      if (info == null)
        info = getServerInfoPlusServletEngineInfo();
      return (String) info;
    }
    else
      return serverInfo;
  }

  public void setServerInfo(String sInfo)
  {
    boolean inProcess = !sInfo.endsWith(ServletExec.AS_INFO);

    // On the first call with an AS_INFO string, setServerType(false) runs before the thread-local
    // info is stored. The second setServerType call below is therefore what gives the thread its
    // subtype.
    if (setServerInfo)
    {
      serverInfo = sInfo; // e.g. Microsoft-IIS/5.0
      setServerType(inProcess);
      setServerInfo = false;
    }
    
    // For every later call with an AS_INFO string, this branch refreshes the calling thread's info
    // and subtype. Later in-process strings change nothing.
    if (!inProcess)
    {
      serverInfoPerThread.set(sInfo);
      setServerType(inProcess);
    }
  }
  
  private static boolean indicatesSunWebServer(String value)
  {
    return value != null && (value.startsWith("Netscape") || 
        value.startsWith("iPlanet") || value.startsWith("Sun ONE Web Server") ||
        value.startsWith("Sun Java System Web Server") || value.startsWith("SJSWS"));
  }
  
  private static Integer getServerSubTypeMapping(String sInfo)
  {
    Integer result = null;
    // A null info string maps to null; an info string matching none of the prefixes maps to -1.
    if (sInfo != null) 
    {
      if (sInfo.startsWith("Microsoft"))
        result = ISAPI_PER_THREAD;
      else if (indicatesSunWebServer(sInfo))
        result = NSAPI_PER_THREAD;
      else if (sInfo.startsWith("Apache"))
        result = APACHE_PER_THREAD;
      else
        result = new Integer(-1);
    }
    return result;
  }

  private void setServerType(boolean inProcess)
  {
    // AS branch: the type and connection-close flag are set once. Each thread's subtype comes from
    // its own info string, and the return skips the in-process prefix checks.
    if (!inProcess)
    {
      if (setServerType)
      {
        serverType = AS;
        ServletExec.autoConnectionClose = false;
        setServerType = false;
      }
      
      String sInfo = (String) serverInfoPerThread.get();
      serverSubTypePerThread.set(getServerSubTypeMapping(sInfo));

      return;
    }

    // In-process detection by prefix. DB and unrecognized servers leave autoConnectionClose as it
    // was.
    if (serverInfo.startsWith("Microsoft"))
    {
      serverType = IIS;
      ServletExec.autoConnectionClose = false;
    }
    else if (indicatesSunWebServer(serverInfo))
    {
      serverType = NS;
      ServletExec.autoConnectionClose = false;
    }
    else if (serverInfo.startsWith("Acme Labs"))
    {
      serverType = SE;
      ServletExec.autoConnectionClose = true;
    }
    else if (serverInfo.startsWith("DynaBase"))
    {
      serverType = DB;
    }
    else
      serverType = -1;
  }

  public int getServerType()
  {
    return serverType;
  }

  public int getServerSubType()
  {
    // Threads that never reported their own info fall back to mapping serverInfo.
    Integer subType = (Integer) serverSubTypePerThread.get();
    if (subType == null)
      subType = getServerSubTypeMapping(serverInfo);
    return subType.intValue();
  }

  public Object getAttribute(String name)
  {
    Object[] args = { "SEServletContext.getAttribute()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public Enumeration getAttributeNames()
  {
    Object[] args = { "SEServletContext.getAttributeNames()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public ServletContext getContext(String uripath)
  {
    Object[] args = { "SEServletContext.getContext()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public String getContextPath()
  {
    Object[] args = { "SEServletContext.getContextPath()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public int getMajorVersion()
  {
    // Together with getMinorVersion this reports servlet API version 2.5.
    return 2;
  }

  public int getMinorVersion()
  {
    return 5;
  }

  public URL getResource(String uripath)
  {
    Object[] args = { "SEServletContext.getResource()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public InputStream getResourceAsStream(String uripath)
  {
    Object[] args = { "SEServletContext.getResourceAsStream()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public RequestDispatcher getRequestDispatcher(String uripath)
  {
    Object[] args = { "SEServletContext.getRequestDispatcher()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
    return null;
  }

  public void log(String msg, Throwable t)
  {
    Object[] args = { "SEServletContext.log()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
  }

  public void setAttribute(String name, Object o)
  {
    Object[] args = { "SEServletContext.setAttribute()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
  }

  public void removeAttribute(String name)
  {
    Object[] args = { "SEServletContext.removeAttribute()" };
    System.out
        .println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"),
            args));
  }

  public Enumeration getInitParameterNames()
  {
    Object[] args = { "SEServletContext.getInitParameterNames()" };
    System.out.println(MessageFormat.format(ErrorMsg
        .getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public String getInitParameter(String name)
  {
    Object[] args = { "SEServletContext.getInitParameter()" };
    System.out.println(MessageFormat.format(ErrorMsg
        .getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public RequestDispatcher getNamedDispatcher(String name)
  {
    Object[] args = { "SEServletContext.getNamedDispatcher()" };
    System.out.println(MessageFormat.format(ErrorMsg
        .getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public String getServletContextName()
  {
    Object[] args = { "SEServletContext.getServletContextName()" };
    System.out.println(MessageFormat.format(ErrorMsg
        .getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }

  public Set getResourcePaths(String path)
  {
    Object[] args = { "SEServletContext.getResourcePaths()" };
    System.out.println(MessageFormat.format(ErrorMsg
        .getMessage("ERR_BAD_METHOD_CALL"), args));
    return null;
  }
}
