package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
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
import javax.servlet.UnavailableException;
import javax.servlet.jsp.JspTagException;

public class ApplServletContext implements ServletContext, Context
{
  private ApplicationInfo info;
  private ApplClassLoader applLoader;

  public ApplClassLoader getApplClassLoader(){return applLoader;}

  public ApplicationInfo getApplicationInfo(){return info;}

  /**
   * Constructor with ApplicationInfo object.
   */
  public ApplServletContext(ApplicationInfo applInfo, 
			    Vector libEntries)
  {
    info = applInfo;
    if(applLoader == null)
      applLoader = new ApplClassLoader(info,
				       libEntries);
  }

  public ApplServletContext(){}

  /**
   * Creates a servlet instance out of the given class.
   */
  private Servlet CreateServlet(Class c, String slName, JSServletConfig config)
    throws ServletException
  {
    try {
      if(!implementsServlet(c)){
        return null;
      }
      if(info.unavailableServlets.get(slName) != null)
        throw new UnavailableException("Servlet is Unavailable - " + slName);

      Servlet servlet = (Servlet)c.newInstance();
      setServletName(servlet,slName);
      setServletHostInfo(servlet,info);
      servlet.init(config);
      info.servlets.put(slName,servlet);
      return servlet;
    }
    catch(InstantiationException e){
      ServletExec.logException(e);
    }
    catch(IllegalAccessException e){
      ServletExec.logException(e);
    }

    return null;
  }

  /**
   * Returns true if the given class either is or implements the Servlet
   * interface.
   */
  private static boolean implementsServlet(Class c){
    Class[] intfs = c.getInterfaces();
    if(intfs != null){
      for(int i = 0 ; i < intfs.length; i++){
        Class intf = intfs[i];
        if(intf.getName().equals("javax.servlet.Servlet"))
          return true;
        else if(implementsServlet(intf))
          return true;
      }
    }

    Class superClass = c.getSuperclass();
    if(superClass != null)
      return implementsServlet(superClass);

    return false;
  }

  /**
   * Sets the name of a servlet, via reflection.
   */
  public static void setServletName(Servlet servlet, String name){
    try{
      Class c = servlet.getClass();
      Method m = c.getMethod("setServletName",name.getClass());
      if(m != null)
        m.invoke(servlet,name);
    }catch(Exception e){
    }
  }

  /**
   * Sets the serverHostInfo inside a servlet, via reflection.
   */
  private static void setServletHostInfo(Servlet servlet, 
					 ApplicationInfo info)
  {
    try{
      Class c = servlet.getClass();
      Method m = c.getMethod("setServletHostInfo",
			     Class.forName("com.seldabex.servletexec."+
					   "ApplicationInfo"));
      if(m != null)
        m.invoke(servlet,info);
    }
    catch(Exception e){
    }
  }

  /**
   * Loads and initializes an unconfigured servlet.
   */
  public Servlet loadUnconfiguredServlet(String slName)
    throws ServletException
  {
    synchronized(info.servletsLock){
      if(!info.servletsLock.containsKey(slName))
        info.servletsLock.put(slName,new String(slName));
    }

    synchronized(info.servletsLock.get(slName))
      {
	try {
	  Class c = applLoader.loadClass(slName,true);
	  return CreateServlet(c, 
			       slName, 
			       new JSServletConfig(this, 
						   slName));
	}
	catch(java.lang.ClassNotFoundException e){
	  ServletExec.logException(e);
	}

	return null;
      }
  }

  /**
   * Loads and initializes a configured servlet.
   */
  public Servlet loadConfiguredServlet(String name)
    throws ServletException
  {
    synchronized(info.servletsLock){
      if(!info.servletsLock.containsKey(name)){
        info.servletsLock.put(name, new String(name));
      }
    }
    synchronized(info.servletsLock.get(name)){
      JSServletConfig config = (JSServletConfig)info.servletsPrefs.get(name);
      if (config != null){
	try {
          if(config.getClassName() != null){
	    Class c = applLoader.loadClass(config.getClassName(),true);
            return CreateServlet(c,name,config);
          }
          else if (config.getJspName() != null){
            JspServlet servlet = (JspServlet)getServlet("JspServlet");
            if(servlet == null){
              return null;
            }
            return servlet.getServlet(name, config);
          }
	}
	catch(java.lang.ClassNotFoundException e){
	  ServletExec.logException(e);
	}
        catch(IOException ioe){
          ServletExec.logException(ioe);
        }
        catch(JspTagException jte){
          throw new ServletException(jte);
        }
      }
      return null;
    }
  }

  public Servlet getServlet(String name) throws ServletException{
    if(info==null)
      return null;
    Servlet servlet = (Servlet)info.servlets.get(name);
    if(servlet == null){
      synchronized(info.servletsLock){
        if(!info.servletsLock.containsKey(name)){
	  info.servletsLock.put(name, new String(name));
        }
      }
      synchronized(info.servletsLock.get(name)){
        servlet = (Servlet)info.servlets.get(name);
        if(servlet == null){
          servlet = loadConfiguredServlet(name);
        }
      }
    }
    return servlet;
  }

  /**
  * Not implemented.
  */
  public Enumeration getServlets(){
    return new Hashtable().keys();
  }

  /**
   * Not implemented.
   */
  public Enumeration getServletNames(){
    return new Hashtable().keys();
  }

  /**
   * Logs an error message
   */
  public void log(Exception exception, String msg) {
    if(info!=null){
      info.logger.ServletLog(msg);
      StringWriter swriter = new StringWriter();
      PrintWriter pwriter = new PrintWriter(swriter);
      exception.printStackTrace(pwriter);
      info.logger.ServletLog(swriter.toString());
    }
  }

  /**
   * Logs an error message
   */
  public void log(String msg){
    if(info!=null)
      info.logger.ServletLog(msg);
  }

 /**
   * Logs the given message and throwable.
   */
  public void log(String msg, Throwable t)
  {
    if(info!=null){
      info.logger.ServletLog(msg);
      StringWriter swriter = new StringWriter();
      PrintWriter pwriter = new PrintWriter(swriter);
      t.printStackTrace(pwriter);
      info.logger.ServletLog(swriter.toString());
    }
  }

  /**
  * Returns the location to which the given path relates to.
  * @param path a String specifying a virtual path.
  * @return the path that corresponds to the path argument,
  * or null if this translation cannot be done
  */
  public String getRealPath(String path) {
    String docDirLocal = null;
    Request req = ((Request)info.getServerHostInfo().
          getContext().requestsPerThread.get());
    if (req != null){
      if (!req.shouldComputeRealPathLocally()) {
        return info.getServerHostInfo().getContext().getRealPath(path);
      }
    }
    if (docDirLocal == null) {
      docDirLocal = info.getLocation();
    }

    // replace all slashes with file.separator (slash on unix, backslash on NT)
    path = path.replace('/', ServletExec.FS.charAt(0));

    // if path is simply a separator then return the application location
    if (path.equals(ServletExec.FS)) {
      return docDirLocal;
    }
    // starts with a slash, so concat documentDirectory and path
    else if (path.startsWith(ServletExec.FS)) {
      return docDirLocal + path.substring(1);
    }
    // something weird (ie. ../hello.html) so just concat with separator
    else {
      return docDirLocal + path;
    }
  }

  private static String GLOBAL_MIME_FILE =
    "com/seldabex/servletexec/mime.types";
  private static Map mimeMappings = defineGlobalMimeMappings();
  private static String getMimeMappingString(String file)
  {
    StringBuffer mimetypes = new StringBuffer();
    BufferedReader bReader = null;
    InputStream in = null;
    try {
      in = ClassLoader.getSystemResourceAsStream(file);
      bReader = new BufferedReader(new InputStreamReader(in));
      String line;
      while((line = bReader.readLine()) != null)
	{
	  line = line.trim();
	  if(line.length() > 0 && !line.startsWith("#"))
	    {
	      StringTokenizer st = new StringTokenizer(line,
						       " \t");
	      if(st.hasMoreTokens())
		{
		  String type = st.nextToken();
		  while(st.hasMoreTokens())
		    mimetypes.append(type+","+st.nextToken()+";");
		}
	    }
	}
    }
    catch(Throwable t){
      ServletExec.logException(t);
    }
    finally
      {
	try{bReader.close();}catch(Throwable t){}
	try{in.close();}catch(Throwable t){}
      }
    return mimetypes.toString();
  }
  private static Map defineGlobalMimeMappings(){
  	Map m = new HashMap();
    StringTokenizer st;
    String mappings = getMimeMappingString(GLOBAL_MIME_FILE);
    st = new StringTokenizer(mappings,";");
    while(st.hasMoreTokens()) {
    	String token = st.nextToken();
    	int sep = token.indexOf(',');
    	String type = token.substring(0,sep);
    	String extension = token.substring(sep + 1);
    	m.put(extension,type);
    }
    return m;
  }

  /**
   * Searches the application's mime mappings and then the global mime
   * mappings for the mime type matching the file extension. If none is
   * found, the method defers to the Webserver's ServletContext to check
   * for a mapping.
   */
  public String getMimeType(String file) {
    if (file == null)
      return null;
    String mimeType = null;
    // get the extension
    int pos = file.lastIndexOf('.');
    if (pos >= 0) {
      String suffix = file.substring(pos + 1);
      mimeType = (String)info.mimeMapping.get(suffix);
      if (mimeType == null) {
        mimeType = (String)mimeMappings.get(suffix);
      }
    }
    if (mimeType == null) {
      mimeType = ServletExec.context.getMimeType(file);
    }
    return mimeType;
  }

  /**
   * Returns the server info reported by the Webserver's ServletContext.
   */
  public String getServerInfo() {
    return ServletExec.context.getServerInfo();
  }

  /**
   * Constructs ServletContext attributes list.
   */
  private Hashtable conAttributes = new Hashtable();

  /**
   * Returns an attribute.
   */
  public Object getAttribute(String name) {
    return conAttributes.get(name);
  }

  /**
   * Returns an enumeration of attributes.
   */
  public Enumeration getAttributeNames() {
    return conAttributes.keys();
  }

  /**
   * Sets an attribute.
   */
  public void setAttribute(String name, Object o) {
    boolean replaced = false;

    if (o != null) {
      // check to see if this previously exists
      Object oldValue = conAttributes.get(name);
      if (oldValue != null)
        replaced = true;

      conAttributes.put(name, o);

      if (replaced)
        contextAttributeReplacedEvent(new ServletContextAttributeEvent(this,
                                      name, oldValue));
      else
        contextAttributeAddedEvent(new ServletContextAttributeEvent(this,
                                   name, o));
    }
    else {
      removeAttribute(name);
    }
  }

  /**
   * Removes an attribute.
   */
  public void removeAttribute(String name) {
    Object value = conAttributes.remove(name);
    contextAttributeRemovedEvent(new ServletContextAttributeEvent(this,
                                 name, value));
  }

  /**
   * getRequestDispatcher
   */
  public RequestDispatcher getRequestDispatcher(String uripath)
  {
    return getRequestDispatcher(uripath, null);
  }
  public RequestDispatcher getRequestDispatcher(String uripath,
                                                ServletRequest request)
  {
    return getRequestDispatcher(uripath, request,
                                info.getAllowJspWorkhorse());
  }
  public RequestDispatcher getRequestDispatcher(String uripath,
                                                ServletRequest request,
                                                boolean allowJspWorkhorse)
  {
    String name = null;
    StringBuffer servletPath = new StringBuffer();
    StringBuffer pathInfo = new StringBuffer();
    StringBuffer invoker = new StringBuffer();
    StringBuffer prefixLen = new StringBuffer();

    if (uripath != null && uripath.length() > 0 && uripath.charAt(0) == '/')
    {
      String decodedURL = ServerHostInfo.removeQueryStringAndPathParams(
                                         uripath);
      decodedURL = Decoder.decode(decodedURL, true);
      Vector names = null;

      name = info.getServletName(decodedURL,
                                 servletPath, pathInfo,
                                 invoker, prefixLen);
      if (name == null) {
        // don't call getRealPath if this path matches a protected suffix
        if (info.matchesSuffix(decodedURL)) {
          return null;
        }

        // make sure it's in the docbase
        String canonPath = ApplicationInfo.CanonicalizePath(decodedURL, false);
        if (canonPath.indexOf("../") != -1)
        {
          return null;
        }

        String path = null;
        if (request != null)
           path = ((Request)request).getRealPath(decodedURL);
        else
          path = getRealPath(decodedURL);
        if (path == null)
        {
          return null;
        }

        // reject paths with trailing characters the file system may
        // resolve ambiguously
        if (path.endsWith("/") ||
            path.endsWith("\\") ||
            path.endsWith("+") ||
            path.endsWith(".") ||
            path.endsWith(" ") ||
            path.endsWith("\u0000"))
          return null;

        AbstractFile f;

        f = ServletExec.filesystem.getFileByURI(path, info.getName(), uripath);

        if (!f.exists() || !f.isFile() || !f.canRead() || f.length() < 0) {
          return null;
        }

        // don't allow case insensitiveness to trip us up on NT and OS/2
        try {
          if (!requestedCaseMatches(canonPath, path, f.getCanonicalPath()))
          {
            return null;
          }
        }
        catch (IOException e) {
          ServletExec.logException(e);
        }
      }
      else {
        names = new Vector(1);
        names.addElement(name);
      }

      return new SERequestDispatcher(uripath, servletPath.toString(),
                                     pathInfo.toString(),
                                     info, names, invoker.toString(),
                                     prefixLen.toString());
    }
    return null;
  }

  /**
   * Returns the specified context relative to the Virtual Server.
   *
   * @param uripath a string specifying the context path of the context to return
   */
  public ServletContext getContext(String uripath)
  {
    String contextPath = info.getPath();
    // look for an active Web Application with this context path
    ApplicationInfo matchingAppl = info.getServerHostInfo().
                                   getMatchingApplication(uripath);
    if (matchingAppl != null &&
        matchingAppl.getPath().equals(contextPath))
      return this;
    // if context sharing is enabled return the matching Web Application's
    // context
    if (info.getServerHostInfo().isContextSharing() &&
        matchingAppl != null)
      return matchingAppl.getContext();
    else
      return null;
  }

  /**
   * Returns a java.net.URL object pointing to the named resource relative
   * to the HTML document directory.
   *
   * @param uripath a String specifying the path of the resource
   */
  public URL getResource(String uripath)
  {
    if(info.isDefaultWebApplication()){
      return info.getServerHostInfo().getContext().getResource(uripath);
    }
    String path = getRealPath(uripath);
    if (path != null) {
      AbstractFile f = ServletExec.filesystem.getFileByURI(path,
                                                           info.getName(),
                                                           uripath);
      try {
        if (f.exists()) {
          if (path.charAt(0) == '/')
            return new URL("file://" + path);
          else
            return new URL("file:///" + path);
        }
      }
      catch (MalformedURLException e) {
        ServletExec.logException(e);
      }
    }
    return null;
  }

  /**
   * Returns the resource located at the named path as an InputStream.
   *
   * @param uripath a String specifying the path to the file
   */
  public InputStream getResourceAsStream(String uripath) {
    if(info.isDefaultWebApplication()){
      return info.getServerHostInfo().getContext().getResourceAsStream(uripath);
    }
    String path = getRealPath(uripath);
    if (path != null) {
      AbstractFile f = ServletExec.filesystem.getFileByURI(path,
                                                           info.getName(),
                                                           uripath);
      if (f.exists()) {
        try {
          return f.getInputStream();
          }
        catch (FileNotFoundException e) {
        }
      }
    }
    return null;
  }

  public int getMajorVersion() {
    return ServletExec.context.getMajorVersion();
  }
  public int getMinorVersion() {
    return ServletExec.context.getMinorVersion();
  }

  /**
   * Return an Enumeration of initialization parameters
   */
  public Enumeration getInitParameterNames() {
    return info.contextParams.keys();
  }

  /**
   * Return an initialization parameter
   */
  public String getInitParameter(String name) {
    InitParam param = (InitParam)info.contextParams.get(name);
    if (param == null)
      return null;
    return param.getValue();
  }


  /**
   * Return the display name of this Web application
   */
  public String getServletContextName() {
    return info.displayName;
  }

  /**
   * getNamedDispatcher
   */
  public RequestDispatcher getNamedDispatcher(String name)
  {
    if (info.servletsPrefs.containsKey(name) == false)
      return null;

    Vector names = new Vector(1);
    names.addElement(name);
    return new SERequestDispatcher("/servlet/"+name, "/servlet/"+name, "",
                                   info, names, "true", "8", true);
  }

  /**
   * Return a Set containing all resources paths within the context.
   */
  public Set getResourcePaths(String path)
  {
    if(info.isDefaultWebApplication()){
      return info.getServerHostInfo().
          getContext().getResourcePaths(path);
    }

    if (!path.startsWith("/"))
      return null;
    // make sure path ends with a slash
    if (!path.endsWith("/"))
      path = path + "/";
    String realPath = getRealPath(path);
    if (realPath == null)
      return null;

    return new FileResourceSet(path, realPath);
  }

  /**
   * Return the context path of this Web application
   */
  public String getContextPath()
  {
    return info.getContextPath();
  }

  /**
   * Call the context listeners while initializing the context.
   */
  public void contextInitializedEvent()
  {
    ServletContextEvent sce = new ServletContextEvent(this);

    // call listeners defined by web.xml first
    for (int i = 0; i < info.listenerInstances.size(); i++) {
      Object o = info.listenerInstances.elementAt(i);
      if (o instanceof ServletContextListener) {
        ServletContextListener listener = (ServletContextListener)o;
        listener.contextInitialized(sce);
      }
    }

    // call listeners defined by tag libraries next
    for (int i = 0; i < info.tagLibListenerInstances.size(); i++) {
      Object o = info.tagLibListenerInstances.elementAt(i);
      if (o instanceof ServletContextListener) {
        ServletContextListener listener = (ServletContextListener)o;
        listener.contextInitialized(sce);
      }
    }
  }

  /**
   * Call the context listeners while destroying the context.
   */
  public void contextDestroyedEvent()
  {
    ServletContextEvent sce = new ServletContextEvent(this);

    // call listeners defined by web.xml first, in reverse order
    for (int i = info.listenerInstances.size() - 1; i != -1; i--) {
      Object o = info.listenerInstances.elementAt(i);
      if (o instanceof ServletContextListener) {
        ServletContextListener listener =
          (ServletContextListener)o;
        listener.contextDestroyed(sce);
      }
    }

    // call listeners defined by the tag libraries next, in reverse order
    for (int i = info.tagLibListenerInstances.size() - 1; i != -1; i--) {
      Object o = info.tagLibListenerInstances.elementAt(i);
      if (o instanceof ServletContextListener) {
        ServletContextListener listener =
          (ServletContextListener)o;
        listener.contextDestroyed(sce);
      }
    }
  }

  /**
   * Call the context listeners when attribute is added to the context.
   */
  private void contextAttributeAddedEvent(ServletContextAttributeEvent scae)
  {
    // call listeners defined by web.xml first
    for (int i = 0; i < info.listenerInstances.size(); i++) {
      Object o = info.listenerInstances.elementAt(i);
      if (o instanceof ServletContextAttributeListener){
        ServletContextAttributeListener listener =
          (ServletContextAttributeListener)o;
        listener.attributeAdded(scae);
      }
    }

    // call listeners defined by tag libraries next
    for (int i = 0; i < info.tagLibListenerInstances.size(); i++) {
      Object o = info.tagLibListenerInstances.elementAt(i);
      if (o instanceof ServletContextAttributeListener){
        ServletContextAttributeListener listener =
          (ServletContextAttributeListener)o;
        listener.attributeAdded(scae);
      }
    }
  }

  /**
   * Call the context listeners when attribute is removed from the context.
   */
  private void contextAttributeRemovedEvent(ServletContextAttributeEvent scae)
  {
    // call listeners defined by web.xml first
    for (int i = 0; i < info.listenerInstances.size(); i++) {
      Object o = info.listenerInstances.elementAt(i);
      if(o instanceof ServletContextAttributeListener){
        ServletContextAttributeListener listener =
           (ServletContextAttributeListener)o;
        listener.attributeRemoved(scae);
      }
    }

    // call listeners defined by tag libraries next
    for (int i = 0; i < info.tagLibListenerInstances.size(); i++) {
      Object o = info.tagLibListenerInstances.elementAt(i);
      if(o instanceof ServletContextAttributeListener){
        ServletContextAttributeListener listener =
           (ServletContextAttributeListener)o;
        listener.attributeRemoved(scae);
      }
    }
  }

  /**
   * Call the context listeners when attribute is replaced in the context.
   */
  private void contextAttributeReplacedEvent(ServletContextAttributeEvent scae)
  {
    // call listeners defined by web.xml first
    for (int i = 0; i < info.listenerInstances.size(); i++) {
      Object o = info.listenerInstances.elementAt(i);
      if (o instanceof ServletContextAttributeListener) {
        ServletContextAttributeListener listener =
          (ServletContextAttributeListener)o;
        listener.attributeReplaced(scae);
      }
    }

    // call listeners defined by tag libraries next
    for (int i = 0; i < info.tagLibListenerInstances.size(); i++) {
      Object o = info.tagLibListenerInstances.elementAt(i);
      if (o instanceof ServletContextAttributeListener) {
        ServletContextAttributeListener listener =
          (ServletContextAttributeListener)o;
        listener.attributeReplaced(scae);
      }
    }
  }

  /**
   * Ensures that the passed-in file path matches the canonicalizedFilepath
   * in case, regardless of the return value of File.exists().
   * Only matters for case-insensitive file systems (Windows).
   *
   * Three file paths affect the string comparison:
   * 1. url - the incoming URL string
   * 2. filepath - the "URL string + docbase" path name
   * 3. canonicalizedFilepath - the canonical representation of the filepath
   *
   * The last url.length() chars of filepath are compared with the last
   * url.length() chars of canonicalizedFilepath, skipping over the docbase
   * on the left-hand side of the strings.
   *
   * Example:
   *
   * url has a value of /docs/index.htm
   * filepath has a value of "c:/docbase/docs/index.htm" and
   * canonicalizedFilepath has a value of:  "c:/docbase/DoCs/index.htm"
   *
   * This results in a comparison of "/docs/index.htm" against
   * "/DoCs/index.htm", which returns false.
   */
  public static boolean requestedCaseMatches(String url,
    String filepath,
    String canonicalizedFilepath) {

    if (url == null || filepath == null || canonicalizedFilepath == null) {
	    return false;
    }

    // only Windows file systems are checked; elsewhere the case always matches
    if( !ServletExec.OS.startsWith("Windows") ) {
      return true;
    }

    int numCharsToCompare = url.length();
    int filepathLen = filepath.length();
    int canonPathLen = canonicalizedFilepath.length();

    if( numCharsToCompare > filepathLen || numCharsToCompare > canonPathLen ) {
	    return false;
    }

    return ( filepath.regionMatches (
             false,
             (filepathLen - numCharsToCompare),
             canonicalizedFilepath,
             (canonPathLen - numCharsToCompare),
             numCharsToCompare
         )
    );
  }

}
