/*
 * Declares what the engine reads from a unit holding servlets: its context, name, credentials,
 * servlet table and configs, session manager wrapper, context path, tag libraries, location and a
 * string-keyed file cache, plus hooks to destroy a servlet and return an error page.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SessionManagerWrapper;

import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface InfoIntf
{
  public boolean getServletAPI23orEarlier();
  public boolean isAppServlet();
  public Context getContext();
  public String getServletsFolder();
  public String getName();
  public String getUsername();
  public String getPassword();
  public Hashtable getServlets();
  public JSServletConfig getServletConfig(String key);
  /**
   * Takes the servlet instance itself rather than its name.
   */
  public void destroyServlet(javax.servlet.Servlet p_s);
  public com.seldabex.servletexec.session.SessionManagerWrapper getSessionManagerWrapper();
  public boolean ReturnErrorPage(String p_ServletName, javax.servlet.ServletRequest req, javax.servlet.ServletResponse res);
  
  //This path in context/uri space specifies the start of an application.
  public String getContextPath();
  public Hashtable getTagLibsInternal();
  public String getLocation();
  
  //File cache access.
  public boolean isCacheEnabled();
  public FileCacheInfo getCachedFile(String key);
  public void putCachedFile(String key, FileCacheInfo fci);
}
