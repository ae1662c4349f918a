/*
 * Holds a page's servlet, last-modified value, raw bytes and next check time; the two-argument
 * constructor leaves servlet null and pageCheckTime zero.
 */
package com.seldabex.servletexec;

import javax.servlet.Servlet;

public final class JSPPageInfo
{

  public JSPPageInfo( Servlet s, long l, int checkTime, byte[] data )
  {
    servlet = s;
    lastModified = l;
    // checkTime is in seconds, so 5 gives now plus 5000 ms.
    pageCheckTime = System.currentTimeMillis() + checkTime*1000;
    filedata = data;
  }

  public JSPPageInfo( long l, byte[] data )
  {
    lastModified = l;
    filedata = data;
  }

  public Servlet servlet;
  public long lastModified;
  public long pageCheckTime;
  public byte [] filedata;
}
