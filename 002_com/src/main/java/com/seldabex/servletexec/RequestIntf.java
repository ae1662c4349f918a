/*
 * Declares the request accessors through which the server attaches application info, context path,
 * URL and URI, adds or removes query parameters, and tracks invoker use, servlet path length,
 * security role references and include nesting level.
 */
package com.seldabex.servletexec;

import java.util.Hashtable;

public interface RequestIntf
{
   public ApplicationInfo getApplicationInfo();

   public void setApplicationInfo(ApplicationInfo appInfo);

   public void setContextPath(String cPath);

   public void addQueryParameters(String params);

   public void removeQueryParameters(String params);

   public String URL();

   public void setURL(String url);

   public String URI();

   public void setURI(String uri);

   public boolean getInvoker();

   public void setInvoker(boolean isInvoke);

   public int getServletPathLen();

   public void setServletPathLen(int pathLen);

   public Hashtable getSecRoleRefs();

   public void setSecRoleRefs(Hashtable refs);

   public int getIncludeLevel();

   public void setIncludeLevel(int iLevel);
}
