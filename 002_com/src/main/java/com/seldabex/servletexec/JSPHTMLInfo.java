/*
 * Holds a begin and end int pair set by the constructor.
 */
package com.seldabex.servletexec;

public final class JSPHTMLInfo
{
  public JSPHTMLInfo(int b, int e)
  {
    begin = b;
    end = e;
  }
  
  public int begin;
  public int end;
}
