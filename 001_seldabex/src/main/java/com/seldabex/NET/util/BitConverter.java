package com.seldabex.NET.util;

/**
 * Converts Java values to and from the bytes that the .NET side of the adapter writes and reads
 * with its BitConverter: little-endian (low byte first), a bool as one byte (1 or 0), a char as
 * two bytes, a float or double as its IEEE 754 bits, and a string as the two-byte (UTF-16LE)
 * form of each of its chars, with no length.
 */
public class BitConverter
{
   /**
    * .NET writes a bool as a single byte, so true is 1 and false is 0, not a four-byte int.
    */
   public static byte[] getBytes(boolean value)
   {
      byte[] bytes = new byte[1];
      bytes[0] = (byte) (value ? 1 : 0);
      return bytes;
   }

   public static byte[] getBytes(short value)
   {
      return toBytes(value, 2);
   }

   public static byte[] getBytes(int value)
   {
      return toBytes(value, 4);
   }

   public static byte[] getBytes(long value)
   {
      return toBytes(value, 8);
   }

   public static byte[] getBytes(float value)
   {
      return toBytes(Float.floatToIntBits(value), 4);
   }

   public static byte[] getBytes(double value)
   {
      return toBytes(Double.doubleToLongBits(value), 8);
   }

   public static byte[] getBytes(String value)
   {
      // Two bytes per char with the low byte first, so "A" gives 0x41 0x00. A char outside the BMP
      // stays as its two surrogate chars.
      byte[] bytes = new byte[value.length() * 2];
      for (int i = 0; i < value.length(); i++)
      {
         char c = value.charAt(i);
         bytes[2 * i] = (byte) c;
         bytes[2 * i + 1] = (byte) (c >>> 8);
      }
      return bytes;
   }

   /** The int in the first four bytes, low byte first. */
   public static int ToInt32(byte[] bytes)
   {
      // Masking with 0xFF stops a negative byte from sign-extending into the higher bytes. Needs
      // at least four bytes; any bytes after the fourth are ignored.
      return (bytes[0] & 0xFF)
         | ((bytes[1] & 0xFF) << 8)
         | ((bytes[2] & 0xFF) << 16)
         | ((bytes[3] & 0xFF) << 24);
   }

   /** The char in the first two bytes, low byte first. */
   public static char ToChar(byte[] bytes)
   {
      return (char) ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8));
   }

   private static byte[] toBytes(long value, int length)
   {
      byte[] bytes = new byte[length];
      for (int i = 0; i < length; i++)
      {
         // Shifting by 8*i takes byte i counted from the low end, so 0x01020304 with length 4
         // gives 04 03 02 01.
         bytes[i] = (byte) (value >>> (8 * i));
      }
      return bytes;
   }
}
