/*
 * Holds a type name as text and returns it unchanged from getType and toString.
 */
package com.seldabex.NET.lang;

public class UnsupportedType
{
   private String type;

   public UnsupportedType(String s)
   {
      type = s;
   }

   public String getType()
   {
      return type;
   }

   public String toString()
   {
      return type;
   }
}
