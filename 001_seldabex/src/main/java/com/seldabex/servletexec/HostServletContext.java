/*
 * Acts as the servlet context for one virtual server. It maps URIs to files and reports
 * engine-wide facts. getRealPath is the hub: it defers to the Request bound to the calling thread,
 * or else resolves against additional mapped directories, a per-host document root or the root set
 * through setRootDocDir. getResource, getResourceAsStream and getResourcePaths all build on
 * getRealPath. MIME type, server info and version queries are forwarded to ServletExec.context,
 * and every other ServletContext method only prints the bad-method-call message with its own name.
 */
package com.seldabex.servletexec;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

public final class HostServletContext implements ServletContext {
/**
 * Supplies the virtual server name used to find mapped directories, the per-host document root and
 * files.
 */
private ServerHostInfo info;

   //keep track of the Request being handled on the current thread.
   protected ThreadLocal requestsPerThread = new ThreadLocal();
   /**
    * Fallback document root; while it is null and the calling thread has no Request, getRealPath
    * returns null.
    */
   private String rootDocDir = null;
   
   public String getRootDocDir() {
      return rootDocDir;
   }
   
   public void setRootDocDir(String docDir) {
      rootDocDir = docDir;
   }
   
   public HostServletContext(ServerHostInfo host_info) {
     info = host_info;
   }

   /**
    * Like each method below that only reports a message, this formats ERR_BAD_METHOD_CALL with its
    * own signature, prints it to standard output and returns null.
    */
   public Servlet getServlet(String name) throws ServletException {
      Object[] oa = {"HostServletContext.getServlet(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public Enumeration getServlets() {
      Object[] oa = {"HostServletContext.getServlets()"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public Enumeration getServletNames() {
      Object[] oa = {"HostServletContext.getServletNames()"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public void log(java.lang.Exception exception, String msg) {
      Object[] oa = {"HostServletContext.log(Exception, String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
   }

   public void log(String msg) {
      Object[] oa = {"HostServletContext.log(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
   }

   public void log(String msg, Throwable t) {
      Object[] oa = {"HostServletContext.log(String, Throwable)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
   }

   // Try to retrieve the current Request from the ThreadLocal.
   // If there is none, fall back to the root doc dir.
   public String getRealPath(String path) {
      String root_dir, retSt;
      // see if this call came in on a Request.
      Request req = (Request)this.requestsPerThread.get();
      if (req != null) {
         //if it came in on a request then just
         //return the result of the request's method.
         return req.getRealPath(path);
      }
      //no Request and no root dir, return nothing.
      if (rootDocDir == null) {
         return null;
      }
      
      // This is the default root; it is replaced below only when the server type is 5 and a
      // per-host root exists.
      root_dir = rootDocDir;
      
      //no Request context available, so resolve the
      //path against the root doc dir.
    if (ServletExec.context.getServerType() == 5) {
      // check if there is any special mapped dir for this path.
      retSt = getAddlDocDirPath(path);
      if ( retSt != null) {
        return retSt;
      }

      // check if there is a virtual host doc dir.
      root_dir = (String) SERequest.root.get(info.getName().toLowerCase());
      if(root_dir == null){
        root_dir = rootDocDir;
      }
    }
    // Only the first character of ServletExec.FS is used as the separator. A path of just "/"
    // resolves to the root itself. Otherwise the leading separator is dropped and the rest is
    // appended with no separator added, e.g. root "C:\docs\" and "/a/b.html" with FS "\" give
    // "C:\docs\a\b.html".
    if ( !path.replace('/',ServletExec.FS.charAt(0)).equals(ServletExec.FS)) {
      path = path.replace('/',ServletExec.FS.charAt(0));
      if ( path.startsWith(ServletExec.FS)) {
       return root_dir + path.substring(1);
      }
      else {
       return root_dir + path;
      }
    }
    else {
     return root_dir;
    }
   }

    /**
     * Maps a URI using this virtual server's additional doc directories, or those under "default"
     * when the server has none; it returns null if no key matches. A key matches the whole path or
     * a prefix followed by '/', and the rest of the path is appended with separators converted.
     * For example, key "/docs" mapped to "D:\extra\" turns "docs/x/y.txt" into "/docs/x/y.txt" and
     * then "D:\extra\x\y.txt" when FS is "\". Hashtable enumeration order is unspecified, so when
     * keys such as "/a" and "/a/b" both match, either may win.
     */
    protected String getAddlDocDirPath(String path) {
      String seVirtualServerName = info.getName();
      Hashtable addl_dirs_hash = (Hashtable)SERequest.additionalDocDirs.get(seVirtualServerName);

     if(addl_dirs_hash == null && !seVirtualServerName.equals("default"))
       addl_dirs_hash = (Hashtable)SERequest.additionalDocDirs.get("default");

      if(addl_dirs_hash == null)
        return null;

      Enumeration keys = addl_dirs_hash.keys();

      //make sure uri starts with '/'.
      if(keys.hasMoreElements() && !path.startsWith("/")) {
        path = new String("/" + path);
      }

      while(keys.hasMoreElements())
      {
       String url = (String)keys.nextElement();

       if(path.equals(url))
        return (String)addl_dirs_hash.get(url);

       if(path.startsWith(url+ '/'))
       {
          String realPath = (String)addl_dirs_hash.get(url);

          // A path of exactly the key plus "/" has no tail, so the mapped directory is returned
          // unchanged.
          if(path.length() > url.length() +1)
          {
             String tail = path.substring(url.length() +1); //tag on the end portion.

             //make sure all slashes are in correct FS for this platform.
             tail = tail.replace('/', ServletExec.FS.charAt(0));
             realPath +=  tail;
          }
          return realPath;
       }
      }

      return null;
    }

   public String getMimeType(String file) {
      return ServletExec.context.getMimeType(file);
   }

   public String getServerInfo() {
      return ServletExec.context.getServerInfo();
   }

   public Object getAttribute(String name) {
      Object[] oa = {"HostServletContext.getAttribute(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public Enumeration getAttributeNames() {
      Object[] oa = {"HostServletContext.getAttributeNames()"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public void setAttribute(String name, Object o) {
      Object[] oa = {"HostServletContext.setAttribute(String, Object)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
   }

   public void removeAttribute(String name) {
      Object[] oa = {"HostServletContext.removeAttribute(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
   }

   public RequestDispatcher getRequestDispatcher(String uripath) {
      Object[] oa = {"HostServletContext.getRequestDispatcher(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public RequestDispatcher getRequestDispatcher(String uripath, ServletRequest req) {
      Object[] oa = {"HostServletContext.getRequestDispatcher(String, ServletRequest)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public ServletContext getContext(String uripath) {
      Object[] oa = {"HostServletContext.getContext(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public URL getResource(String uripath) {
      String path = getRealPath(uripath);
      if (path != null) {
         AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getName(), uripath);
         if (f.exists()) {
            try {
               if (path.charAt(0) == '/') {
                  return new URL("file://" + path);
               }
               return new URL("file:///" + path);
            }
            catch (MalformedURLException me) {
               ServletExec.logException(me);
            }
         }
      }
      return null;
   }

   /**
    * Returns null when the path cannot be resolved, the file does not exist, or opening it throws
    * FileNotFoundException, which is swallowed.
    */
   public InputStream getResourceAsStream(String uripath) {
      String path = getRealPath(uripath);
      if (path != null) {
         AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getName(), uripath);
         if (f.exists()) {
            try {
               return f.getInputStream();
            } catch (FileNotFoundException e) {
            }
         }
      }
      return null;
   }

   /**
    * Only URIs starting with "/" are accepted. A trailing "/" is added, so "/images" becomes
    * "/images/", and the set is built from both that URI and its real directory.
    */
   public Set getResourcePaths(String path) {
      if (!path.startsWith("/"))
         return null;
      if (!path.endsWith("/"))
         path += "/";
      String root = getRealPath(path);
      if (root == null)
         return null;
      return new FileResourceSet(path, root);
   }

   public int getMajorVersion() {
      return ServletExec.context.getMajorVersion();
   }

   public int getMinorVersion() {
      return ServletExec.context.getMinorVersion();
   }

   public Enumeration getInitParameterNames() {
      Object[] oa = {"HostServletContext.getInitParameterNames()"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public String getInitParameter(String name) {
      Object[] oa = {"HostServletContext.getInitParameter(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public RequestDispatcher getNamedDispatcher(String name) {
      Object[] oa = {"HostServletContext.getNamedDispatcher(String)"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public String getServletContextName() {
      Object[] oa = {"HostServletContext.getServletContextName()"};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), oa));
      return null;
   }

   public String getContextPath() {
      // the host context is always at the root.
      return "";
   }
}
