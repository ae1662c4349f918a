/*
 * Holds an unsigned 16-bit value, 0 to 65535, in an int so that values above 32767 stay positive;
 * both constructors reject out-of-range input with IllegalArgumentException.
 */
package com.seldabex.NET.lang;

public class Short
   extends Number
   implements Comparable
{
   public static final int MIN_VALUE = 0;
   public static final int MAX_VALUE = 65535;

   private int value;

   public Short(int value)
   {
      this.value = value;
      if (this.value < 0 || this.value > MAX_VALUE)
         throw new IllegalArgumentException( "Value out of range. "
            + "Value:\"" + value + "\"" );
   }

   public Short(String s) throws NumberFormatException
   {
      // Non-numeric text, or text beyond int's range, throws NumberFormatException from parseInt
      // before the range check runs.
      value = java.lang.Integer.parseInt(s);
      if (value < 0 || value > MAX_VALUE)
         throw new IllegalArgumentException( "Value out of range. "
            + "Value:\"" + s + "\"" );
   }

   public byte byteValue()
   {
      return (byte)value;
   }

   public short shortValue()
   {
      // The cast keeps the low 16 bits, so 65535 comes back as -1.
      return (short)value;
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
      // Both values lie in 0..65535, so the difference cannot overflow.
      return value - ((Short)b).value;
   }

   public String toString()
   {
      return String.valueOf(value);
   }
}
