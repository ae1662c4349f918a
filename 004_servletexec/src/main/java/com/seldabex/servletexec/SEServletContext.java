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
 *  SEServletContext is one of the Servlet API Interface classes.
 */
final public class SEServletContext implements ServletContext {

    // serverType
    static public final int IIS = 0;    // Microsoft IIS
    static public final int NS = 2;     // Netscape / iPlanet / Sun ONE Web Server
    static public final int SE = 4;     // New Atlanta
    static public final int AS = 5;     // out of process, server info ending in ServletExec.AS_INFO
    static public final int DB = 6;     // DynaBase

    // serverSubType
    static public final int ISAPI = 0;  // Microsoft IIS
    static public final int NSAPI = 1;  // Netscape / iPlanet / Sun ONE Web Server
    static public final int APACHE = 2; // Apache

    // the following are stored in the serverSubTypePerThread ThreadLocal
    static public final Integer ISAPI_PER_THREAD = new Integer(ISAPI);
    static public final Integer NSAPI_PER_THREAD = new Integer(NSAPI);
    static public final Integer APACHE_PER_THREAD = new Integer(APACHE);

    /**
     * One-shot flags: setServerInfo guards the in-process info, and setServerType guards the
     * switch to AS.
     */
    private boolean setServerInfo = true;
    private boolean setServerType = true;
    private String serverInfo;
    private int serverType;
    /**
     * Only filled in the out-of-process case, one value per thread; these are the per-thread
     * counterparts of serverInfo and the sub type.
     */
    private ThreadLocal serverInfoPerThread = new ThreadLocal();
    private ThreadLocal serverSubTypePerThread = new ThreadLocal();

    /**
     * Constructs an instance of SEServletContext
     *
     *  @param  sInfo   the "servlet container" information.
     */
    public SEServletContext(String sInfo) {
        setServerInfo(sInfo);
    }

    /**
     * @deprecated
     * 
     *  Exists only for backward compatibility with servlet specifications < 2.1.
     *  The operation is not supported.
     * 
     *  @param  name    the servlet name.
     *  
     *  @return Servlet.
     *  
     *  @exception ServletException if it occurs.
     */
    public Servlet getServlet(String name) 
                throws ServletException {

        // This stub and the ones below only print a formatted message to standard output; callers
        // get null or nothing, and no exception is thrown.
        Object [] arguments = {"SEServletContext.getServlet()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * @deprecated
     *
     *  Exists only for backward compatibility with servlet specifications < 2.1.
     *  The operation is not supported.
     *  
     *  @return Enumeration.
     */
    public Enumeration getServlets() {

        Object [] arguments = {"SEServletContext.getServlets()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * @deprecated
     * 
     *  Exists only for backward compatibility with servlet specifications < 2.1.
     *  The operation is not supported.
     *  
     *  @return Enumeration.
     */
    public Enumeration getServletNames() {

        Object [] arguments = {"SEServletContext.getServletNames()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * @deprecated
     * 
     *  Exists only for backward compatibility with servlet specifications < 2.1.
     *  The operation is not supported.
     * 
     *  @param  exception   the exception.
     *  
     *  @param  msg the message.
     */
    public void log(Exception exception, String msg) {

        Object [] arguments = {"SEServletContext.log()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
    }

    /**
     * Not supported; reports a bad method call.
     *
     *  @param  msg the message.
     */
    public void log(String msg) {

        Object [] arguments = {"SEServletContext.log()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
    }

    /**
     *  Not supported; reports a bad method call, points to
     *  HttpServletRequest.getRealPath() instead and returns null.
     * 
     *  @param  uripath the given virtual path.
     *  
     *  @return String.
     */
    public String getRealPath(String uripath) {

        Object [] arguments = {"SEServletContext.getRealPath()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));

        // A second message names the request-level method to use instead.
        arguments = new Object[] {"HttpServletRequest.getRealPath()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ALT_METHOD_CALL"), arguments));

        return (null);
    }

    /**
     *  Returns a String containing the mime type file extension mapping for the
     *  specified file, or null if it can't be determined. The mapping is taken
     *  from ServletExec.suffix and ServletExec.mimetype.
     * 
     *  @param  file    the file name.
     */
    public String getMimeType(String file) {

        int pos;

        if (file == null)
            return (null);

        // The extension includes the dot, e.g. "a.tar.gz" gives ".gz"; a name with no dot yields
        // null.
        if ((pos = file.lastIndexOf('.')) >= 0) {
            String fileType = file.substring(pos);
            // Locks ServletExec.suffix, so other code that updates suffix under the same lock
            // cannot change it in the middle of the scan; mimetype itself is not locked here.
            synchronized (ServletExec.suffix) {
                for (int i = 0; i < ServletExec.suffix.size(); i++) {
                    // Matching ignores case, and suffix and mimetype are parallel lists indexed by
                    // the same position.
                    if (fileType.equalsIgnoreCase((String)ServletExec.suffix.elementAt(i))) {
                        // A suffix with no entry at the same position in mimetype is skipped and
                        // the scan goes on, so a later duplicate suffix can still match.
                        if (i < ServletExec.mimetype.size()) {
                            String mimeType = ((String)ServletExec.mimetype.elementAt(i));
                            return (mimeType);
                        }
                    }
                }
            }
        }
        return (null);
    }

    /**
     *  Returns the name and version of the servlet container on which the servlet
     *  is running.
     * 
     *  @return String.
     */
    public String getServerInfo() {

        // web server info followed by the ServletExec version
        if ((serverType == IIS) || (serverType == NS) || (serverType == DB)) {
            return (serverInfo + " " + "ServletExec" + "/" + "5.0.0.07");
        }
        if (serverType == AS) {
            // Returns the calling thread's own info string, or null if this thread never set one.
            return ((String)serverInfoPerThread.get());
        }
        // SE and unknown types (-1) return the info string unchanged.
        return (serverInfo);
    }

    /**
     *  Set the name and version of the servlet container on which the servlet
     *  is running.
     * 
     *  @param  sInfo   the servlet container information.
     */
    public void setServerInfo(String sInfo) {

        // Any info string ending in ServletExec.AS_INFO marks the out-of-process case; a null
        // sInfo throws NullPointerException here, including from the constructor.
        boolean inProcess = !sInfo.endsWith(ServletExec.AS_INFO);

        // in process the info is only set once; otherwise it is kept per thread
        if (inProcess) {
            // In process, only the first call takes effect: later calls with a different string
            // leave serverInfo and serverType unchanged, because setServerInfo is cleared right
            // after.
            if (setServerInfo) {
                serverInfo = sInfo;
                // serverInfo must be assigned before setServerType runs, since the in-process
                // branch reads it with startsWith.
                setServerType(inProcess);
                 setServerInfo = false;
            }
        } else {
           // Out of process, each thread keeps its own info string and every call overwrites it
           // for the calling thread; the per-thread value has to be stored before setServerType,
           // which reads it back.
           serverInfoPerThread.set(sInfo);
           // Unlike the in-process branch, this runs on every call so that each thread gets its
           // own sub type.
           setServerType(inProcess);
        }
    }

    /**
     * Set the servlet container type that is hosting ServletExec.
     *
     * @param inProcess the servlet engine runs within a web server process.
     */
    private void setServerType(boolean inProcess) {

        if (inProcess) {
            if (serverInfo.startsWith("Microsoft")) {
                serverType = IIS;
                // Prefix tests run in order and the first match wins; IIS, NS and AS clear
                // ServletExec.autoConnectionClose, while SE and DB leave it as it was.
                ServletExec.autoConnectionClose = false;
            } else if (serverInfo.startsWith("Netscape") || serverInfo.startsWith("iPlanet") || serverInfo.startsWith("Sun ONE Web Server")) {
                serverType = NS;
                ServletExec.autoConnectionClose = false;
            } else if (serverInfo.startsWith("New Atlanta")) {
                serverType = SE;
            } else if (serverInfo.startsWith("DynaBase")) {
                serverType = DB;
            } else {
                // An unrecognised prefix gives -1, which getServerInfo treats like SE and returns
                // the bare info string.
                serverType = -1;
            }
        } else {
            // serverType and autoConnectionClose are shared, so they are set to AS only once; the
            // per-thread sub type below is still recomputed on every call.
            if (setServerType) {
                serverType = AS;
                ServletExec.autoConnectionClose = false;
                setServerType = false;
            }
            /* serverSubType */
            String sInfo = (String)serverInfoPerThread.get();
            if (sInfo.startsWith("Microsoft")) {
                serverSubTypePerThread.set(ISAPI_PER_THREAD);
            } else if (sInfo.startsWith("Netscape") || sInfo.startsWith("iPlanet") || sInfo.startsWith("Sun ONE Web Server")) {
                serverSubTypePerThread.set(NSAPI_PER_THREAD);
            } else if (sInfo.startsWith("Apache")) {
                serverSubTypePerThread.set(APACHE_PER_THREAD);
            } else {
                // Any prefix not listed maps to sub type -1, the same way serverType uses -1 for
                // an unknown in-process server.
                serverSubTypePerThread.set(new Integer(-1));
            }
        }
    }

    /**
     *  Returns the servlet container type for the servlet container on which
     *  the servlet is running.
     *
     *  @return int.
     */
    public int getServerType() {
        return (serverType);
    }

    /**
     *  Returns the servlet container sub type for the servlet container on which
     *  the servlet is running.
     *
     *  @return int.
     *  @see #APACHE
     *  @see #ISAPI
     *  @see #NSAPI
     */
    public int getServerSubType() {
        // Throws NullPointerException on a thread that never called setServerInfo with an
        // out-of-process string, since nothing was stored for it.
        return ((Integer)serverSubTypePerThread.get()).intValue();
    }

    /**
     *  Not supported; reports a bad method call and returns null.
     * 
     *  @return Object.
     */
    public Object getAttribute(String name) {
        Object [] arguments = {"SEServletContext.getAttribute()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * Not supported; reports a bad method call and returns null.
     * 
     * @return   null
     */
    public Enumeration getAttributeNames() {
        Object [] arguments = {"SEServletContext.getAttributeNames()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     *  Not supported; reports a bad method call and returns null.
     * 
     *  @return ServletContext.
     */
    public ServletContext getContext(String uripath) {
        Object [] arguments = {"SEServletContext.getContext()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * Returns the major version of the Java Servlet API that this servlet 
     * container supports.
     * 
     * @return   2
     */
    public int getMajorVersion() {
        return (2);
    }

    /**
     * Returns the minor version of the Servlet API that this servlet container 
     * supports.
     * 
     * @return   4
     */
    public int getMinorVersion() {
        return (4);
    }

    /**
     *  Not supported; reports a bad method call and returns null.
     * 
     *  @return URL.
     */
    public URL getResource(String uripath) {
        Object [] arguments = {"SEServletContext.getResource()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     *  Not supported; reports a bad method call and returns null.
     * 
     *  @return InputStream.
     */
    public InputStream getResourceAsStream(String uripath) {
        Object [] arguments = {"SEServletContext.getResourceAsStream()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     *  Not supported; reports a bad method call and returns null.
     * 
     *  @return RequestDispatcher.
     */
    public RequestDispatcher getRequestDispatcher(String uripath) {
        Object [] arguments = {"SEServletContext.getRequestDispatcher()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * Not supported; reports a bad method call.
     * 
     * @param   msg   the message
     * @param   t   the exception
     */
    public void log(String msg, Throwable t) {
        Object [] arguments = {"SEServletContext.log()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
    }

    /**
     * Not supported; reports a bad method call.
     * 
     * @param   name - the attribute name
     * @param   o - the attribute value
     */
    public void setAttribute(String name, Object o) {
        Object [] arguments = {"SEServletContext.setAttribute()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
    }

    /**
     * Not supported; reports a bad method call.
     * 
     * @param   name   the name of the object to remove
     */
    public void removeAttribute(String name) {
        Object [] arguments = {"SEServletContext.removeAttribute()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
    }

    /**
     * Not supported; reports a bad method call and returns null.
     * 
     * @return   null
     */
    public Enumeration getInitParameterNames() {
        Object [] arguments = {"SEServletContext.getInitParameterNames()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * Not supported; reports a bad method call and returns null.
     * 
     * @param   name  the name of the parameter whose value is requested
     * 
     * @return   null
     */
    public String getInitParameter(String name) {
        Object [] arguments = {"SEServletContext.getInitParameter()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * Not supported; reports a bad method call and returns null.
     * 
     * @param   name   the name of the named dispatcher
     * 
     * @return   null
     */
    public RequestDispatcher getNamedDispatcher(String name) {
        Object [] arguments = {"SEServletContext.getNamedDispatcher()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    /**
     * Not supported; reports a bad method call and returns null.
     * 
     * @return   null
     */
    public String getServletContextName() {
        Object [] arguments = {"SEServletContext.getServletContextName()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }

    public Set getResourcePaths(String path) {
        Object [] arguments = {"SEServletContext.getResourcePaths()"};
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), arguments));
        return (null);
    }
}
