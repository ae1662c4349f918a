/*
 * Parses decimal text into a BigInteger limited to the unsigned 64-bit range, 0 to
 * 18446744073709551615, and throws NumberFormatException for any value outside it.
 */
package com.seldabex.NET.lang;

import java.math.BigInteger;

public class Long
   extends BigInteger
{
   public static final BigInteger MIN_VALUE = new BigInteger("0");
   public static final BigInteger MAX_VALUE = new BigInteger("18446744073709551615");

   public Long(String s) throws NumberFormatException
   {
      super(s);
      if (compareTo(MIN_VALUE) < 0 || compareTo(MAX_VALUE) > 0)
         throw new NumberFormatException( "Value out of range. "
            + "Value:\"" + s + "\"" );
   }
}
