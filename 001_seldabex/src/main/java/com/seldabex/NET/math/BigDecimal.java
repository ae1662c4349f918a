/*
 * Parses decimal text into a java.math.BigDecimal, then throws NumberFormatException when the
 * value falls below MIN_VALUE or above MAX_VALUE; malformed text already fails in the superclass
 * constructor.
 */
package com.seldabex.NET.math;

public class BigDecimal
   extends java.math.BigDecimal
{
   public static final java.math.BigDecimal MAX_VALUE =
      new java.math.BigDecimal("79228162514264337593543950335");
   public static final java.math.BigDecimal MIN_VALUE =
      new java.math.BigDecimal("-79228162514264337593543950335");

   public BigDecimal(String s) throws NumberFormatException
   {
      super(s);
      if (compareTo(MIN_VALUE) < 0 || compareTo(MAX_VALUE) > 0)
         throw new NumberFormatException( "Value out of range. "
            + "Value:\"" + s + "\"" );
   }
}
