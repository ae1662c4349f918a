package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.StringTokenizer;

/**
 * Decodes name-value pairs.  This class can be used to extract individual
 * NVPair objects from encoded arguments strings.
 */
public final class Decoder
{
   private String args, enc;
   private StringTokenizer st;


   /**
    * Constructor.
    */
   public Decoder(String args)
   {
  this.args = args;
  enc = null;
  // Delimiters are returned as tokens, so getNVPair can tell '=' and '&' apart from names and
  // values.
  st = new StringTokenizer(args, "=&", true);
   }

   /**
    * Constructor.
    */
   public Decoder(String args, String enc)
   {
  this.args = args;
  this.enc  = enc;
  st = new StringTokenizer(args, "=&", true);
   }

   /**
    * Reset the Decoder.
    */
   public void reset()
   {
  // Restarts from the first pair of the original args.
  st = new StringTokenizer(args, "=&", true);
   }

   /**
    * Gets a NVPair from this Decoder.  Returns null
    * when there are no more NVPairs.
    */
   public NVPair getNVPair()
   {
  String name  = null;
  String value = null;
  if (st.hasMoreTokens()) {
     name = st.nextToken();
     // skip any leading '&'s
     while (name.equals("&") && st.hasMoreTokens()) {
    name = st.nextToken();
     }
     name = decode(name);
     // a value follows only if the next token is '='
     if (st.hasMoreTokens() && st.nextToken().equals("=")
         && st.hasMoreTokens()) {
       // Reached only after '='. An '&' here means an empty value, as in "a=&b", and is consumed
       // so the next call starts at "b".
       value = st.nextToken();
       if (!value.equals("&")) {
           value = decode(value);
           // skip '&'
           if (st.hasMoreTokens()) st.nextToken();
       } else
           value = null;
     }
  }

  if (name != null) {
     // A name without '=' gets an empty value. The token after it was already consumed, so for
     // "a&b=1" the next call returns "b".
     if (value == null) value = "";

     // use the specified encoding to convert byte sequences to Unicode
     // 8859_1 => do nothing since it is the default conversion
     if (enc != null  &&  !enc.endsWith("8859_1")) {
    // Decoded chars hold raw bytes 0x00-0xFF, so 8859_1 recovers those bytes for decoding in enc;
    // "%C3%A9" becomes "é" with UTF-8. If enc is unsupported, name and value are returned in that
    // byte-per-char form.
    try {
       // get 8859_1 bytes previously stored in 16 bits char by decode(String)
       byte[] bytes = name.getBytes("8859_1");
       // convert to Unicode using the specified encoding
       name = new String(bytes, enc);

       bytes = value.getBytes("8859_1");
       value = new String(bytes, enc);
    } catch (UnsupportedEncodingException e) {
       Object[] args = { enc };
       System.out.println(
        MessageFormat.format (
         ErrorMsg.getMessage("ERR_ENC_NOT_SUPPORTED"), args));
    }
     }
     return new NVPair(name, value);
  } else
     return null;
   }


   /**
    * Converts an ASCII-encoded string to UTF-16 representation of the same
    * string.
    * Escaped sequences (%HH) are translated to 8 bits ISO 8859-1 (Latin 1)
    * values (0x00 to 0xFF) and stored into a char as its lower order byte
    * (0x0000 to 0x00FF).  It is up to the caller to convert this
    * 16 bits <String> to a bytes array using ISO 8859-1 encoding, followed by
    * a conversion of the bytes array to Unicode 16 using the correct encoding.
    * Escape sequences (%HH where HH is a number between 00 and ff) are
    * translated to their ASCII equivalent.
    * Plus (+) signs are converted to spaces.
    */
   public static String decode(String strIn)
   {
  return decode(strIn, false);
   }


   /**
    * Converts an ASCII-encoded string to UTF-16 representation of the same
    * string.
    * Escaped sequences (%HH) are translated to 8 bits ISO 8859-1 (Latin 1)
    * values (0x00 to 0xFF) and stored into a char as its lower order byte
    * (0x0000 to 0x00FF).  It is up to the caller to convert this
    * 16 bits <String> to a bytes array using ISO 8859-1 encoding, followed by
    * a conversion of the bytes array to Unicode 16 using the correct encoding.
    * Escape sequences (%HH where HH is a number between 00 and ff) are
    * translated to their ASCII equivalent.
    * Plus (+) signs are preserved when the uri flag is true and
    * converted to spaces otherwise.
    */
   public static String decode(String strIn, boolean uri)
   {
      int len = strIn.length();
      StringBuffer strOut = new StringBuffer(len);
      char AsciiChar;

      for (int i = 0; i < len; i++) {
    switch (strIn.charAt(i)) {
       case '+':
      if (uri) strOut.append('+');
      else     strOut.append(' ');
      break;

       case '%':
      // Needs two chars after '%'; otherwise, as in "a%4", the '%' is copied literally.
      if (i+2 < len) {
         char highChar = strIn.charAt(i+1);
         char lowChar  = strIn.charAt(i+2);
         if (highChar >= 'A' && highChar <= 'F')
        AsciiChar = (char)(highChar - 'A' + 10);
         else if (highChar >= 'a' && highChar <= 'f')
        AsciiChar = (char)(highChar - 'a' + 10);
         else if (highChar >= '0' && highChar <= '9')
        AsciiChar = (char)(highChar - '0');
         else {
        // Not a hex digit: only the '%' is copied and the following chars are handled as ordinary
        // input, so "%zz" stays "%zz".
        strOut.append(strIn.charAt(i));
        break;
         }
         AsciiChar *= 16;

         if (lowChar >= 'A' && lowChar <= 'F')
        AsciiChar += lowChar - 'A' + 10;
         else if (lowChar >= 'a' && lowChar <= 'f')
        AsciiChar += lowChar - 'a' + 10;
         else if (lowChar >= '0' && lowChar <= '9')
        AsciiChar += lowChar - '0';
         else {
        strOut.append(strIn.charAt(i));
        break;
         }

         if (AsciiChar >= 0 && AsciiChar < 256) {
        strOut.append(AsciiChar);
        // Skip the two hex digits just used, so "%41" yields 'A'.
        i += 2;
        break;
         } else {
        strOut.append(strIn.charAt(i));
        break;
         }
      } else {
         strOut.append(strIn.charAt(i));
         break;
      }

       default:
      strOut.append(strIn.charAt(i));
      break;
    }
      }
      return strOut.toString();
   }

}
