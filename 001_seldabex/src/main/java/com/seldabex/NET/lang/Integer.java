/*
 * Holds an unsigned 32-bit value, 0 to 4294967295, in a long; both constructors reject
 * out-of-range input with IllegalArgumentException, and the int, short and byte views keep only
 * the low bits.
 */
package com.seldabex.NET.lang;

public class Integer
   extends Number
   implements Comparable
{
   public static final long MIN_VALUE = 0;
   public static final long MAX_VALUE = 4294967295L;

   private long value;

   public Integer(long value)
   {
      this.value = value;
      if (this.value < 0 || this.value > MAX_VALUE)
         throw new IllegalArgumentException( "Value out of range. "
            + "Value:\"" + value + "\"" );
   }

   public Integer(String s) throws NumberFormatException
   {
      // Non-numeric text, or text beyond long's range, throws NumberFormatException from parseLong
      // before the range check runs.
      value = java.lang.Long.parseLong(s);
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
      return (short)value;
   }

   public int intValue()
   {
      // The cast keeps the low 32 bits, so 4294967295 comes back as -1.
      return (int)value;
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
      return java.lang.Long.compare(value, ((Integer)b).value);
   }

   public String toString()
   {
      return String.valueOf(value);
   }
}
