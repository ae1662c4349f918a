package com.seldabex.servletexec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

/*
 *  This class implements the servlet context of a web application.
 */
public final class ApplServletContext implements Context
{
   /**
    * Null info makes getServlet and the log methods return quietly; every other method here reads
    * info without a check.
    */
   private ApplicationInfo info;
   private ApplClassLoader applLoader;
   /**
    * Context attributes for this application only. Being a Hashtable, it throws
    * NullPointerException for a null name or value, so a stored value is never null.
    */
   private Hashtable conAttributes = new Hashtable();

   public ApplClassLoader getApplClassLoader()
   {
      return applLoader;
   }

   /*
    *  context constructor, which creates a class loader instance for
    *  the application and the supplied library entries.
    */
   public ApplServletContext (ApplicationInfo i, Vector libEntries)
   {
      info = i;
      // One class loader per context. Every servlet class of the application is loaded through it.
      applLoader = new ApplClassLoader(info, libEntries);
   }

   /**
    *  Instantiate and initialize the given servlet class and register
    *  the instance under the given servlet name.
    *
    *  @param c Class of the servlet to load
    *  @param slName Servlet name to be used for the servlet
    *  @param config ServletConfig for the servlet
    */
   private Servlet CreateServlet (Class c, String slName, JSServletConfig config) throws ServletException
   {
      ClassLoader prevcl = null;

      try {
         // The thread context class loader calls do not exist on JDK 1.1. On later JVMs the switch
         // lets code run during init find application classes through the context loader.
         if (!ServletExec.JDK11)
         {
            // change context classloader to servlets classloader
            prevcl = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(applLoader);
         }
         // does this class implement the Servlet interface?
         if (HostServletContext.implementsServlet(c)) {
            // construct a Servlet instance using a no arg constructor
            Servlet servlet = (Servlet)c.newInstance();
            ServletExec.setServletName(servlet, slName);
            ServletExec.setServletHostInfo(servlet, info);
            // init runs before the instance is put into info.servlets. If init throws
            // ServletException, the servlet is never registered and the exception reaches the
            // caller.
            servlet.init(config);
            info.servlets.put(slName, servlet);
            return servlet;
         }
      } catch (InstantiationException ie) {
         ServletExec.logException(ie);
      } catch (IllegalAccessException iae) {
         ServletExec.logException(iae);
      } finally {
         // Runs on every exit path, including a throwing init, so the request thread never keeps
         // the application loader.
         if (!ServletExec.JDK11)
            // restore context classloader
            Thread.currentThread().setContextClassLoader(prevcl);
      }
      return null;
   }

   public Servlet loadUnconfiguredServlet(String slName) throws ServletException
   {
      // servletsLock maps each servlet name to its own lock object. new String gives a distinct
      // instance, so no other code holding an equal string can hold the same monitor.
      synchronized (info.servletsLock) {
         if (!info.servletsLock.containsKey(slName))
            info.servletsLock.put(slName, new String(slName));
      }

      // we synchronize on the servlet name to allow the class loading
      // to occur without interference from other threads (i.e., getServlet).
      synchronized (info.servletsLock.get(slName))
      {
         try {
            // Passing true resolves the class before an instance is created.
            Class c = applLoader.loadClass(slName, true);
            // create a JSServletConfig for the unconfigured servlet
            JSServletConfig config = new JSServletConfig(this,slName);
            // CreateServlet registers the new instance under slName, so later getServlet calls
            // find it.
            return CreateServlet(c, slName, config);
         } catch (ClassNotFoundException e) {
            ServletExec.logException(e);
         }
         return null;
      }
   }

   /**
    *  Instanciate a configured servlet using the recorded ServletConfig
    *
    *  @param name Recorded servlet name
    */
   public Servlet loadConfiguredServlet(String name) throws ServletException
   {
      synchronized (info.servletsLock) {
         if (!info.servletsLock.containsKey(name))
            info.servletsLock.put(name, new String(name));
      }

      // we synchronize on the servlet name to allow the class loading
      // to occur without interference from other threads (i.e., getServlet).
      synchronized (info.servletsLock.get(name))
      {
         // Holds configurations keyed by servlet name. An unknown name gets null here and the
         // method returns null.
         JSServletConfig config =
            (JSServletConfig)info.servletsPrefs.get(name);

         if (config != null)
         {
           try {
             // does this servlet config refer to a class name?
             if (config.getClassName() != null) {
                Class c = applLoader.loadClass(config.getClassName(), true);
                return CreateServlet(c, name, config);
             }
              // Does this servlet config referto a JSP?
              else if (config.getJspName() != null) {
                 // A JSP-backed config is served by the JSP10Servlet. It is fetched through
                 // getServlet, which locks a different name; monitors are reentrant, so a nested
                 // call on the same name does not deadlock.
                 JSP10Servlet servlet =
                 (JSP10Servlet)getServlet("JSP10Servlet");
                 if (servlet != null)
                    return servlet.getServlet(null, null,
                    config.getJspName());
              }
           } catch (ClassNotFoundException e) {
              ServletExec.logException(e);
           } catch (IOException ioe) {
              ServletExec.logException(ioe);
           }
         }
         return null;
      }
   }

   /**
    *  Get a servlet instance by name. If it has not been loaded yet,
    *  the configured servlet is loaded, instantiated and initialized.
    *
    *  @param name Servlet name
    */
   public Servlet getServlet(String name) throws ServletException
   {
      if (info == null)
         return null;

      // Unsynchronized fast path for servlets that are already loaded.
      Servlet servlet = (Servlet)info.servlets.get(name);

      // has anybody used this servlet before?
      if (servlet == null) {
         synchronized (info.servletsLock) {
            if (!info.servletsLock.containsKey(name))
               info.servletsLock.put(name, new String(name));
         }
         // we synchronize on the servlet name to allow the class loading
         // to occur without interference from other threads (i.e., another getServlet).
         synchronized (info.servletsLock.get(name))
         {
            // Checked again under the lock, so two threads that both missed above do not each
            // create and init the same servlet.
            servlet = (Servlet)info.servlets.get(name);
            if (servlet == null)
            {
               servlet = loadConfiguredServlet(name);
            }
         }
      }
      return servlet;
   }

   /**
    *  Returns an empty enumeration.
    */
   public Enumeration getServlets()
   {
      // Each call returns a fresh, empty enumeration; no servlets are ever listed.
      return new Hashtable().keys();
   }

   /**
    *  Returns an empty enumeration.
    */
   public Enumeration getServletNames()
   {
      return new Hashtable().keys();
   }

   /**
    *  Record an error message with a Exception object in the ServletContext
    *  log
    *
    *  @param exception Exception to print
    *  @param msg String to print first
    */
   public void log(Exception exception, String msg)
   {
      if (info == null)
         return;

      // The message and the stack trace are written as two separate log entries.
      info.logger.ServletLog(msg);
      StringWriter swriter = new StringWriter();
      PrintWriter pwriter = new PrintWriter(swriter);
      exception.printStackTrace(pwriter);
      info.logger.ServletLog(swriter.toString());
   }

   /**
    *  Log given string
    *
    *  @param msg String to log
    */
   public void log (String msg)
   {
      if (info != null)
         info.logger.ServletLog(msg);
   }

   /**
    *  Record a message and stack trace for a Throwable.
    */
   public void log(String msg, Throwable t)
   {
      if (info != null)
      {
         info.logger.ServletLog(msg);
         StringWriter swriter = new StringWriter();
         PrintWriter pwriter = new PrintWriter(swriter);
         t.printStackTrace(pwriter);
         info.logger.ServletLog(swriter.toString());
      }
   }

   /**
    *  Return real path for the path string parameter.
    *  <br>eg. if path is "/index.html" and DocRoot is "C:\docroots\default"
    *  returns "C:\docroots\default\index.html".
    *
    *  @param path Path to resolve to real path
    *
    */
   public String getRealPath (String path)
   {
      // Decoding happens before the separator swap, so encoded slashes become separators too. The
      // result is appended straight to getLocation, so the location must end with a separator. For
      // example, location "C:\root\" and path "/a/b.html" give "C:\root\a\b.html".
      path = Decoder.decode(path);

      path = path.replace('/',ServletExec.FS.charAt(0));
      // check for file == current directory case
      if (path.equals(ServletExec.FS))
         return info.getLocation();
      // does it start with the / file separator char?
      if (path.startsWith(ServletExec.FS))
         return info.getLocation() + path.substring(1);
      else
         return info.getLocation() + path;

   }

   /**
    *  Returns the MIME type of the specified file, or null if the MIME type
    *  is not known. The MIME type is determined by either the configuration
    *   file MIME mappings or the servlet context's default MIME mappings
    *
    *  @param file Name of file for which we are requesting the MIME type.
    */
   public String getMimeType (String file)
   {
      if (file == null)
         return null;

      // Only the text after the last dot counts, so "a.tar.gz" looks up "gz" and "name." looks up
      // the empty suffix. The lookup is case-sensitive. Suffixes the application does not map fall
      // back to the global context.
      int pos = file.lastIndexOf('.');
      if (pos >= 0) {
        String suffix = file.substring(pos + 1);
        String mimeType = (String)info.mimeMapping.get(suffix);
        if (mimeType != null)
          return mimeType;
      }
      return ServletExec.context.getMimeType(file);
   }

   /**
    *  Return the server info of the global servlet context.
    */
   public String getServerInfo ()
   {
      return ServletExec.context.getServerInfo();
   }

   /**
    *  Returns the servlet container attribute with the given name, or
    *  null if there is no attribute by that name
    *
    *  @param name a String specifying the name of the attribute
    */
   public Object getAttribute(String name)
   {
      return conAttributes.get(name);
   }

   /**
    *  Returns an Enumeration containing the attribute names available
    *  within this servlet context.
    */
   public Enumeration getAttributeNames()
   {
      return conAttributes.keys();
   }

   /**
    *  Saves the specified attribute in the servlet container.
    *
    *  @param name String specifying the name of the attribute
    *  @param o  The Object to be stored
    */
   public void setAttribute( String name, Object o )
   {
      // Hashtable cannot hold null, so a non-null old value means exactly "already present". The
      // replaced event carries the old value, while the added event carries the new one.
      boolean replaced = false;
      Object oldValue = conAttributes.get(name);
      if (oldValue != null)
         replaced = true;
      conAttributes.put(name, o);

      if (replaced)
         contextAttributeReplacedEvent (
            new ServletContextAttributeEvent (this, name, oldValue) );
      else
         contextAttributeAddedEvent (
            new ServletContextAttributeEvent (this, name, o) );
   }

   /**
    *  Removes the attribute with the given name from the servlet context.
    *  After removal, subsequent calls to getAttribute to retrieve the
    *  attribute's value will return null.
    *
    *  @param name String specifying the name of the attribute to be removed
    *
    */
   public void removeAttribute (String name)
   {
      // The removed event fires even when no such attribute existed; its value is then null.
      Object value = conAttributes.remove(name);

      contextAttributeRemovedEvent (
         new ServletContextAttributeEvent (this, name, value) );
   }

   /**
    *  Returns a RequestDispatcher object for the given Servlet, or null if
    *  could not find any Servlet object.
    *
    *  @param uripath URI to be converted to a RequestDispatcher object
    */
   public RequestDispatcher getRequestDispatcher(String uripath)
   {
      return getRequestDispatcher(uripath, null);
   }

   /**
    *  Returns a RequestDispatcher object for the given Servlet, or null if
    *  could not find any Servlet object.
    *
    *  @param uripath
    *  @param request
    */
   public RequestDispatcher getRequestDispatcher(String uripath,
                                                 ServletRequest request)
   {
      String name = null;

      StringBuffer servletPath = new StringBuffer();
      StringBuffer pathInfo    = new StringBuffer();
      StringBuffer invoker     = new StringBuffer();
      StringBuffer prefixLen   = new StringBuffer();

      // Only paths starting with "/" get a dispatcher. Null, empty or relative paths return null.
      if ((uripath != null) && (uripath.length() > 0))
      {
         if (uripath.charAt(0) == '/')
         {
            Vector names = null;

            // The four StringBuffers are filled by getServletName as output values for the
            // dispatcher.
            name = info.getServletName(uripath, servletPath, pathInfo,
                                       invoker, prefixLen);

            if (name != null)
            {
               // create a list for the servlet names
               names = new Vector(1);
               // add the servlet name to the list
               names.addElement(name);
            }
            else
            {
               // A path that matches a suffix mapping but resolves to no servlet name is refused
               // here, not served as a file.
               if (info.matchesSuffix(uripath))
                  return null;

               // reject paths that escape the application root
               String canonPath = ApplicationInfo.CanonicalizePath(
                                      Decoder.decode(uripath), false);
               if (canonPath.indexOf("../") != -1)
                  return null;

               // see if the file exists on the file system
               // translate uripath to physical path
               String path = getRealPath(uripath);

               if (path == null)
                  return null;

               // A query string is not part of the file name.
               int pos = path.indexOf('?');
               if (pos != -1)
                  path = path.substring(0, pos);

               // Names ending in a separator or in any of these characters are refused rather than
               // looked up as files.
               if (path.endsWith("/")     ||
                   path.endsWith("\\")    ||
                   path.endsWith("+")     ||
                   path.endsWith(".")     ||
                   path.endsWith(" ")     ||
                   path.endsWith("\0"))
               {
                  return null;
               }

               // create a file object from the real path
               AbstractFile f = ServletExec.filesystem.getFileByURI(path,
                                                                    info.getServerHost(),
                                                                    uripath);

               // Only an existing, readable regular file gets a dispatcher.
               if (!f.exists() ||
                   !f.isFile() ||
                   !f.canRead() ||
                    f.length() < 0)
                  return null;
            }
            // names is null when the target is a plain file rather than a servlet.
            return new SERequestDispatcher(uripath, servletPath.toString(),
                                           pathInfo.toString(), info,
                                           names, invoker.toString(),
                                           prefixLen.toString());
          }
      }
      return null;
   }

   /**
    *  Returns a ServletContext object that corresponds to a specified
    *  URL on the server (e.g. getContext("/myapps")). If the path matches
    *  this application, this context is returned. Otherwise, when context
    *  sharing is enabled, the matching application's context or the
    *  host context is returned; else null.
    *
    *  @param uripath Path for which context should be returned
    */
   public ServletContext getContext(String uripath)
   {
      String contextPath = info.getPath();
      // The longest-matching application decides. An exact match on this context's path returns
      // this context, even without context sharing.
      ApplicationInfo matchingAppl = info.getServerHostInfo().getMatchingApplication(uripath);
      // if context path is the same return this context
      if (matchingAppl != null && matchingAppl.getPath().equals(contextPath))
         return this;
      // return a shared context
      if (info.getServerHostInfo().isContextSharing())
      {
         // With sharing enabled, a path that matches no application goes to the host's context.
         if (matchingAppl == null)
            return info.getServerHostInfo().getContext();
         else
            return matchingAppl.getContext();
      }
      return null;
   }

   /**
    * Returns a URL to the resource that is mapped to a specified path.
    * The path is interpreted as relative to current context root.
    * So ServletContext.getResource("/index.html") returns the resource
    * mapped to /index.html in this context.
    *
    *  @param uripath Path for which we return URL
    */
   public URL getResource(String uripath)
   {
      String path = getRealPath(uripath);
      if (path != null)
      {
         // create an abstract file object from the real path
         AbstractFile f = ServletExec.filesystem.getFileByURI (path,
                                                               info.getServerHost(),
                                                               uripath);
         if (f.exists())
         {
            try
            {
               if (path.charAt(0) == '/')
                  return new URL("file://" + path);
               else
                  return new URL("file:///" + path);
            }
            catch (MalformedURLException e)
            {
               ServletExec.logException(e);
            }
         }
      }
      return null;
   }

   /**
    *  This method returns the resource located at the named path
    *  as an InputStream object in the same manner as in getResource.
    *
    *  @param uripath Path for which input stream is returned
    */
   public InputStream getResourceAsStream(String uripath)
   {
      String path = getRealPath(uripath);
      if (path != null)
      {
         // create an abstract file object from the real path
         AbstractFile f = ServletExec.filesystem.getFileByURI (path,
                                                               info.getServerHost(),
                                                               uripath);
         if (f.exists())
         {
            try
            {
               // The caller owns the returned stream and must close it.
               return f.getInputStream();
            }
            catch (FileNotFoundException fnf)
            {
               return null;
            }
         }
      }
      return null;
   }

   /**
    *  Returns the major version of the Servlet spec supported by this
    *  servlet engine.
    */
   public int getMajorVersion()
   {
      return ServletExec.context.getMajorVersion();
   }

   /**
    *  This method will return the version number of the Servlet spec
    *  supported by this servlet engine.
    */
   public int getMinorVersion()
   {
      return ServletExec.context.getMinorVersion();
   }

   /**
    *  Returns an Enumeration of String objects containing the names of the
    *  Servlet's context initialization parameters.
    *
    */
   public Enumeration getInitParameterNames()
   {
      return info.contextParams.keys();
   }

   /**
    *
    *  Returns a String containing the value of the named context-wide initialization
    *  parameter, or null if the parameter does not exist.
    *
    *  @param name is a String specifying the name of the parameter
    *  @return     the parameter value. Returns null if
    *              the parameter does not exist.
    */
   public String getInitParameter(String name)
   {
      InitParam param = (InitParam)info.contextParams.get(name);
      if (param == null)
         return null;
      return param.getValue();
   }

   /**
    *  Returns a {@link RequestDispatcher} object which acts as a wrapper
    *  for the servlet named <code>name</code>.
    *  <p>
    *  Returns <code>null</code> if the servlet cannot be
    *  wrapped by a <code>RequestDispatcher</code>.
    *
    *  @param name            The servlet name to use in selecting a servlet to
    *                         access
    *  @return                A RequestDispatcher or <code>null</code> if the
    *                         servlet is not configured.
    */
   public RequestDispatcher getNamedDispatcher(String name)
   {
      // Only servlets that have a stored configuration can be dispatched by name. Unknown names
      // return null.
      if (!info.servletsPrefs.containsKey(name))
         return null;

      Vector names = new Vector(1);
      names.addElement(name);
      // The dispatcher targets "/servlet/" plus the name, with an empty path info. For example,
      // "foo" gives "/servlet/foo".
      return new SERequestDispatcher("/servlet/" + name, "/servlet/" + name, 
                                     "", info, names, "true", "8", true);
   }

   /**
    * Return a sting with the context display name.
    *
    * @return 	Context display name.
    */
   public String getServletContextName()
   {
      return info.displayName;
   }

   /**
    * Returns a Set containing the directory and resource paths (Strings)
    * of the resources contained in the given directory of the web
    * application. The path must start with "/" and is interpreted
    * relative to the current web application root.
    *
    *  @param path Whose contained files we are listing
    */
   public Set getResourcePaths(String path)
   {
      // is path slash-prefixed and slash-suffixed?
      if (!path.startsWith("/"))
          return null;
      // A null path throws NullPointerException at the check above. A missing trailing slash is
      // added, so "/WEB-INF" is listed as "/WEB-INF/".
      if (!path.endsWith("/"))
          path = path + "/";

      String realPath = getRealPath(path);
      if (realPath == null)
          return null;

      return new FileResourceSet(path, realPath);
   }

   /**
    * contextInitialized event notification.
    */
   public void contextInitializedEvent()
   {
      // One event object is shared by all listeners. Application listeners are notified in list
      // order, then tag library listeners.
      ServletContextEvent sce = new ServletContextEvent(this);

      // notify application listeners
      for(int i=0; i<info.listenerInstances.size(); i++)
      {
         Object o = info.listenerInstances.elementAt(i);
         if (o instanceof ServletContextListener)
         {
            ServletContextListener listener = (ServletContextListener)o;
            listener.contextInitialized(sce);
         }
      }

      // notify tag library listeners
      for(int i=0; i<info.tagLibListenerInstances.size(); i++)
      {
         Object o = info.tagLibListenerInstances.elementAt(i);
         if (o instanceof ServletContextListener)
         {
            ServletContextListener listener = (ServletContextListener)o;
            listener.contextInitialized(sce);
         }
      }
   }

   /**
    * contextDestroyed event notification.
    */
   public void contextDestroyedEvent()
   {
      ServletContextEvent sce = new ServletContextEvent(this);

      // notify application listeners
      for(int i=info.listenerInstances.size()-1; i!=-1; i--)
      {
         // Each list is walked in reverse, so listeners are destroyed in the opposite order to
         // their initialization within that list. Application listeners still go before tag
         // library listeners.
         Object o = info.listenerInstances.elementAt(i);
         if (o instanceof ServletContextListener)
         {
            ServletContextListener listener = (ServletContextListener)o;
            listener.contextDestroyed(sce);
         }
      }

      // notify tag library listeners
      for(int i=info.tagLibListenerInstances.size()-1; i!=-1; i--)
      {
         Object o = info.tagLibListenerInstances.elementAt(i);
         if (o instanceof ServletContextListener)
         {
            ServletContextListener listener = (ServletContextListener)o;
            listener.contextDestroyed(sce);
         }
      }
   }

   /**
    * contextAttributeAdded event notification.
    *
    * @param scae the ServletContextAttributeEvent.
    */
   private void contextAttributeAddedEvent(ServletContextAttributeEvent scae)
   {
      // notify application listeners
      for(int i=0; i<info.listenerInstances.size(); i++)
      {
         // Only listeners that implement ServletContextAttributeListener are notified. A listener
         // that throws stops the rest from being notified, and the attribute stays stored.
         Object o = info.listenerInstances.elementAt(i);
         if (o instanceof ServletContextAttributeListener)
         {
            ServletContextAttributeListener listener =
               (ServletContextAttributeListener)o;

            listener.attributeAdded(scae);
         }
      }

      // notify tag library listeners
      for(int i=0; i<info.tagLibListenerInstances.size(); i++)
      {
         Object o = info.tagLibListenerInstances.elementAt(i);
         if (o instanceof ServletContextAttributeListener)
         {
            ServletContextAttributeListener listener =
               (ServletContextAttributeListener)o;

            listener.attributeAdded(scae);
         }
      }
   }

   /**
    * contextAttributeRemoved event notification.
    *
    * @param scae the ServletContextAttributeEvent.
    */
   private void contextAttributeRemovedEvent(ServletContextAttributeEvent scae)
   {
      // notify application listeners
      for(int i=0; i<info.listenerInstances.size(); i++)
      {
         // Same order as for added events: application listeners first, then tag library
         // listeners.
         Object o = info.listenerInstances.elementAt(i);
         if (o instanceof ServletContextAttributeListener)
         {
            ServletContextAttributeListener listener =
               (ServletContextAttributeListener)o;

            listener.attributeRemoved(scae);
         }
      }

      // notify tag library listeners
      for(int i=0; i<info.tagLibListenerInstances.size(); i++)
      {
         Object o = info.tagLibListenerInstances.elementAt(i);
         if (o instanceof ServletContextAttributeListener)
         {
            ServletContextAttributeListener listener =
               (ServletContextAttributeListener)o;

            listener.attributeRemoved(scae);
         }
      }
   }

   /**
    * contextAttributeReplaced event notification.
    *
    * @param scae the ServletContextAttributeEvent.
    */
   private void contextAttributeReplacedEvent(ServletContextAttributeEvent scae)
   {
      // notify application listeners
      for(int i=0; i<info.listenerInstances.size(); i++)
      {
         // The event passed in carries the value that was replaced, not the new one.
         Object o = info.listenerInstances.elementAt(i);
         if (o instanceof ServletContextAttributeListener)
         {
            ServletContextAttributeListener listener =
               (ServletContextAttributeListener)o;

            listener.attributeReplaced(scae);
         }
      }

      // notify tag library listeners
      for(int i=0; i<info.tagLibListenerInstances.size(); i++)
      {
         Object o = info.tagLibListenerInstances.elementAt(i);
         if (o instanceof ServletContextAttributeListener)
         {
            ServletContextAttributeListener listener =
               (ServletContextAttributeListener)o;

            listener.attributeReplaced(scae);
         }
      }
   }
}
