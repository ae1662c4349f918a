/*
 * Presents an included request whose parameters come from a caller-supplied table merged with the
 * wrapped request's own, while every other servlet call is forwarded. The constructor fills that
 * table once, and getParameter, getParameterNames and getParameterValues then read only from it.
 * The engine-specific accessors cast the wrapped request to Request, so the wrapper must be built
 * around one. The include depth counter lives on this wrapper alone and is not pushed to the
 * wrapped request.
 */
package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Wraps an HttpServletRequest for a server-side include, keeping its own parameter table while
 * passing all other calls to the wrapped request. It is a request wrapper, so the engine's
 * request dispatcher finds the engine's request inside it.
 */
public final class SSIRequest extends HttpServletRequestWrapper implements HttpServletRequest, RequestIntf {
   
   /**
    * Same object as passed to super, kept so it can be called directly, including through casts to
    * Request.
    */
   private HttpServletRequest req;
   /**
    * Shared with the caller: the constructor writes the merged values into the very table it was
    * given, so the caller sees them too. Each name maps to a String array.
    */
   public Hashtable parameters = null;
   /**
    * Nesting depth of server-side includes, starting at 0; only the two accessors at the end read
    * or write it.
    */
   private int includeLevel = 0;
   
   /**
    * params must be non-null, since containsKey is called on it for every parameter of the wrapped
    * request.
    */
   public SSIRequest (HttpServletRequest request, Hashtable params) {
      super(request);
      req = request;
      parameters = params;
      Enumeration paramNames = req.getParameterNames();

      String name;
      String[] origvalues;

      // merge the request's own parameters after the given ones
      while (paramNames.hasMoreElements()){
         name = (String)paramNames.nextElement();
         origvalues = req.getParameterValues(name);

         // For a name present in both, the result is a new array with the given values first and
         // then the request's. Example: params a=["x"] and request a=1,2 give a=["x","1","2"].
         if (parameters.containsKey(name)){
            String[] old = (String[]) parameters.get(name);
            String[] values = new String[old.length + origvalues.length];
            
            for (int i=0; i<old.length; i++){
               values[i] = old[i];
            }
            
            // j walks the request's values from 0 while i continues from old.length, so the copy
            // fills exactly the remaining origvalues.length slots.
            for (int i=old.length, j=0; i<values.length; i++, j++){
               values[i] = origvalues[j];
            }
            
            parameters.put(name, values);   
         }
         else{
            // Names found only in the request keep the same array object the wrapped request
            // returned.
            parameters.put(name, origvalues);            
         }
      }
   }
    
   /**
    * This and the other engine-specific methods throw ClassCastException if the wrapped request is
    * not a Request.
    */
   public String  URL () {
      return ((Request)req).URL();
   }
   
   public void   setURL (String s) {
      ((Request)req).setURL(s);
   }
   
   public String  URI () {
      return ((Request)req).URI();
   }

   public void   setURI (String s) {
      ((Request)req).setURI(s);
   }

   public boolean   getInvoker () {
      return ((Request)req).getInvoker();
   }
   
   public void   setInvoker (boolean b) {
      ((Request)req).setInvoker(b);
   }
   
   public int   getServletPathLen () {
      return ((Request)req).getServletPathLen();
   }

   public void   setServletPathLen (int i) {
      ((Request)req).setServletPathLen(i);
   }


   public Hashtable  getSecRoleRefs () {
      return ((Request)req).getSecRoleRefs();
   }
   
   public void   setSecRoleRefs (Hashtable h) {
      ((Request)req).setSecRoleRefs(h);
   }
   
   //
   // javax.servlet.ServletRequest
   //
   
   public Object getAttribute (String name) {
      // Attributes live on the wrapped request, so values set through this wrapper stay on that
      // request.
      return req.getAttribute(name);
   }

   public void setAttribute(String name, Object o) {
      req.setAttribute(name, o);
   }

   public Enumeration getAttributeNames() {
      return req.getAttributeNames();
   }

   public String getCharacterEncoding() {
      return req.getCharacterEncoding();
   }

   public int getContentLength() {
      return req.getContentLength();
   }

   public String getContentType() {
      return req.getContentType();
   }

   public ServletInputStream getInputStream() throws IOException {
      return req.getInputStream();
   }

   /**
    * Returns the first value of the merged array, or null when the name is absent; the null check
    * on parameters only matters if the public field is cleared later.
    */
   public String getParameter(String name) {
      if (parameters != null) {
         String[] values = (String[]) parameters.get(name);
         return ((values == null) ? null : values[0]);
      }
      
      return null;
   }

   /**
    * Enumerates the keys of the merged table; an empty Vector supplies an empty enumeration when
    * the table has been set to null.
    */
   public Enumeration getParameterNames() {
      if (parameters != null) {
         return parameters.keys();
      }
      
      Vector e = new Vector();
      return e.elements();
   }

   /**
    * Returns the stored array itself, so changes made by the caller alter the table.
    */
   public String[] getParameterValues(String name) {
      if (parameters != null) {
         return (String[]) parameters.get(name);
      }
      
      return null;
   }

   public String getProtocol() {
      return req.getProtocol();
   }

   public String getRealPath(String path) {
      return req.getRealPath(path);
   }

   public String getRemoteAddr() {
      return req.getRemoteAddr();
   }

   public String getRemoteHost() {
      return req.getRemoteHost();
   }

   public String getScheme() {
      return req.getScheme();
   }

   public String getServerName() {
      return req.getServerName();
   }

   public int getServerPort() {
      return req.getServerPort();
   }
   
   //
   //  javax.servlet.http.HttpServletRequest
   //

   public String getAuthType() {
      return req.getAuthType();
   }

   public long getDateHeader(String name) {
      return req.getDateHeader(name) ;
   }

   public String getHeader(String name) {
      return req.getHeader(name);
   }

   public Enumeration getHeaderNames() {
      return req.getHeaderNames();
   }

   public int getIntHeader(String name) {
      return req.getIntHeader(name);
   }

   public String getMethod() {
      return req.getMethod();
   }

   public String getPathInfo() {
      return req.getPathInfo();  
   }

   public String getPathTranslated() {
      return req.getPathTranslated();  
   }

   public String getQueryString() {
      return req.getQueryString();
   }

   public String getRemoteUser() {
      return req.getRemoteUser();
   }

   public String getRequestURI() {
      return req.getRequestURI();    
   }

   public String getServletPath() {
      return req.getServletPath();
   }

   public BufferedReader getReader() throws IOException {    
      return req.getReader(); 
   }

   public Cookie[] getCookies() {
      return req.getCookies();
   }


   /**
    * Always asks the wrapped request to create a session if none exists.
    */
   public HttpSession getSession() {
      return req.getSession(true);
   }
   
   public HttpSession getSession(boolean create) {
      return req.getSession(create);
   }

   public String getRequestedSessionId() {
      return req.getRequestedSessionId();
   }

   public boolean   isRequestedSessionIdValid() {
      return req.isRequestedSessionIdValid();
   }
   
   public boolean   isRequestedSessionIdFromCookie() {
      return req.isRequestedSessionIdFromCookie();
   }
   
   public boolean   isRequestedSessionIdFromUrl() {
      return req.isRequestedSessionIdFromUrl();
   }
   
   /**
    * Both spellings report the wrapped request's isRequestedSessionIdFromUrl result.
    */
   public boolean   isRequestedSessionIdFromURL() {
      return req.isRequestedSessionIdFromUrl();
   }
   
   public RequestDispatcher getRequestDispatcher(String url) {
      return req.getRequestDispatcher(url);
   }

   public Enumeration getHeaders(String header) {
      return req.getHeaders(header);
   }

   public String getContextPath() {
      return(req.getContextPath());
   }
   
   public void setContextPath(String s) {
      ((Request)req).setContextPath(s);
   }
   
   public ApplicationInfo getApplicationInfo() {
      return ((Request)req).getApplicationInfo();
   }

   public void setApplicationInfo(ApplicationInfo appInfo) {
      ((Request)req).setApplicationInfo(appInfo);
   }
   
   public java.security.Principal getUserPrincipal() {
      return req.getUserPrincipal();
   }
   
   public Enumeration getLocales() {
      return req.getLocales();
   }
   
   public boolean isSecure() {
      return req.isSecure();
   }
   
   public void removeAttribute(String name) {
      req.removeAttribute(name);
   }

   public Locale getLocale() {
      return req.getLocale();
   }
      
   public boolean isUserInRole(String user) {
      return req.isUserInRole(user);
   }
   
   public void addQueryParameters(String s) {
      ((Request)req).addQueryParameters(s);
   }
   
   public void removeQueryParameters(String s) {
      ((Request)req).removeQueryParameters(s);
   }
   
   public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
      req.setCharacterEncoding(enc); 
   }
   
   /**
    * Read from the wrapped request rather than from the merged table that getParameter uses.
    */
   public java.util.Map getParameterMap() {
      return req.getParameterMap();
   }
   
   public StringBuffer getRequestURL() {
      return req.getRequestURL();
   }
   
   /**
    * Returns the depth stored by setIncludeLevel, or 0 if it was never called.
    */
   public int getIncludeLevel() {
      return includeLevel;
   }
   
   public void setIncludeLevel(int level) {
      includeLevel = level;
   }

}
