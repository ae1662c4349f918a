/*
 * Holds a page's servlet, its last-modified stamp and the wall-clock time in milliseconds at which
 * the page is next due for a check.
 */
package com.seldabex.servletexec;

import javax.servlet.Servlet;

public final class JIPageInfo
{
   public Servlet servlet;
   public long    lastModified;
   public long    pageCheckTime;

   public JIPageInfo(Servlet servlet,
                     long lastModified,
                     int pageCheckSeconds)
   {
       this.servlet = servlet;
       this.lastModified = lastModified;
       // Seconds become milliseconds from now: 30 seconds gives currentTimeMillis() + 30000.
       this.pageCheckTime = System.currentTimeMillis() + (pageCheckSeconds*1000);
   }
}
