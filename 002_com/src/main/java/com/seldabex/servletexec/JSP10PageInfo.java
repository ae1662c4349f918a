package com.seldabex.servletexec;

import javax.servlet.jsp.HttpJspPage;

/**
 * Information about a JSP page served by the JSPEngine.
*/

public final class JSP10PageInfo {
  /**
   * The HttpJspPage object (instance of a servlet) that services requests
   * for this page.
  **/
  public HttpJspPage servlet;

  /**
   * The last modified time of the page.
  **/
  public long lastModified;

  /**
   * The next time to compare timestamps.
  **/
  public long pageCheckTime;

 public JSP10PageInfo( HttpJspPage servlet, long lastModified, int pageCheckSeconds ) {
   this.servlet = servlet;

   this.lastModified = lastModified;
   // Seconds are turned into milliseconds; e.g. 5 seconds sets the next check 5000 ms from now.
   this.pageCheckTime = System.currentTimeMillis() + 1000 * pageCheckSeconds;
 }

 public JSP10PageInfo( long lastModified ) {
   this.servlet = null;

   this.lastModified = lastModified;
   // A check time of 0 is always in the past, so the first timestamp check happens right away.
   this.pageCheckTime = 0;
 }
}
