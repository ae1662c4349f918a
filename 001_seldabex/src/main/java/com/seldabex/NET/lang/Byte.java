/*
 * Holds an unsigned 8-bit value, 0 to 255, in a short so that values above 127 stay positive; both
 * constructors reject out-of-range input with IllegalArgumentException.
 */
package com.seldabex.NET.lang;

public class Byte
   extends Number
   implements Comparable
{
   public static final short MIN_VALUE = 0;
   public static final short MAX_VALUE = 255;

   private short value;

   public Byte(short value)
   {
      this.value = value;
      if (this.value < 0 || this.value > MAX_VALUE)
         throw new IllegalArgumentException( "Value out of range. "
            + "Value:\"" + value + "\"" );
   }

   public Byte(String s) throws NumberFormatException
   {
      value = java.lang.Short.parseShort(s);
      if (value < 0 || value > MAX_VALUE)
         throw new IllegalArgumentException( "Value out of range. "
            + "Value:\"" + s + "\"" );
   }

   public byte byteValue()
   {
      // The narrowing cast keeps the low eight bits, so 200 comes back as -56.
      return (byte)value;
   }

   public short shortValue()
   {
      return value;
   }

   public int intValue()
   {
      return value;
   }

   public long longValue()
   {
      return value;
   }

   public float floatValue()
   {
      return value;
   }

   public double doubleValue()
   {
      return value;
   }

   public int compareTo(Object b)
   {
      // Both values lie in 0..255, so the difference cannot overflow; a non-Byte argument throws
      // ClassCastException.
      return value - ((Byte)b).value;
   }

   public String toString()
   {
      return String.valueOf(value);
   }
}
