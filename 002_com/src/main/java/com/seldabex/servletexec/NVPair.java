/*
 * Holds a mutable name and value string pair, and toString renders it as name=value.
 */
package com.seldabex.servletexec;

public final class NVPair
{
   public String name;
   public String value;

   public NVPair(String n, String v)
   {
      name=n;
      value=v;
   }

   public String toString()
   {
      return name + '=' + value;
   }
}
