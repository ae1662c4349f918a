package com.seldabex.servletexec;

/**
 * Holds the begin/end position pair of one HTML segment of the parsed page.
 */
public final class JspHTMLInfo
{
   // Holds a begin/end position pair for an HTML segment of the parsed page.

   public int begin, end;

   public JspHTMLInfo( int src_begin, int src_end )
   {
      begin = src_begin;
      end = src_end;
   }
}
