/*
 * Lists what an implementation exposes about one servlet host: its context, paths and credentials,
 * the loaded servlets with per-name config, the untrusted, last-modified and lock tables, a set of
 * permission flags, readable and writable directory lists, tag libraries, and a file cache keyed
 * by URL.
 */
package com.seldabex.servletexec;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface InfoIntf {

    boolean isAppServlet();
    Context getContext();
    String getServletsFolder();
    String getServerHost();
    String getUsername();
    String getPassword();
    Vector getSuffixAliases();
    Vector getSuffixServlets();
    Hashtable getServlets();
    JSServletConfig getServletConfig(String name);
    void destroyServlet(Servlet s);
    Hashtable getServletsUntrusted();
    Hashtable getServletsLastMod();
    Hashtable getServletsLock();
    String GetClassFileName(String name);
    String GetZipJarFileName(String name, String type);
    boolean getNetworkingListen();
    boolean getNetworkingConnect();
    boolean getExecute();
    boolean getLink();
    boolean getPropertiesRead();
    boolean getPropertiesWrite();
    boolean getClassloader();
    boolean getSetFactory();
    boolean getPrintJobAccess();
    boolean getClipboardAccess();
    Vector getReadDirs();
    Vector getWriteDirs();
    /**
     * Receives the message together with the current request and response, so an implementation
     * can write the error page to that response.
     */
    boolean ReturnErrorPage(String message, ServletRequest req, 
    												ServletResponse res);
    String getContextPath();
    Hashtable getTagLibsInternal();
    String getLocation();
    boolean isCacheEnabled();
    /**
     * getCachedFile and putCachedFile share the same url key, so a lookup with a given url finds
     * what was stored under that url.
     */
    FileCacheInfo getCachedFile(String url);
    void putCachedFile(String url, FileCacheInfo fci);
    	
}
