package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

/**
 * A mutable name/value pair together with the encoding its strings were last decoded with.
 */
public final class NVPair {

  /**
   * Name.
   */
  public String name;

  /**
   * Value.
   */
  public String value;

  /**
   * Specifies the character encoding used for this name-value pair.
   * The ServletExec default is ISO 8859-1 (Latin-1).
   */
  public String enc = "8859_1";

  public NVPair(String n, String v) {
    name = n;
    value = v;
  }

  /**
   * Returns a string representing this compound value.
   */
  public String toString() {
    return name + '=' + value;
  }

  private boolean isOrigEncoding(String enc) {
    // Suffix match, so any encoding name ending in the current one counts as the same.
    return (enc != null && enc.endsWith(this.enc));
  }

   /**
    * Returns null, after logging, if the current encoding is unsupported.
    */
   public byte[] getBytes(String s) {
     byte[] result = null;
     try {
       result = s.getBytes(enc);
     } catch (UnsupportedEncodingException e) {
       Object[] args = { enc };
       System.out.println(MessageFormat.format(
        ErrorMsg.getMessage("ERR_ENC_NOT_SUPPORTED"), (Object[])args));
     }
     return result;
   }

  /**
   * Converts this name-value pair from its original encoding to a new encoding.
   */
  public void convertEncoding(String newEnc) {
    // Re-reads the bytes produced by the old encoding as newEnc. enc changes only if both strings
    // convert; a null newEnc or a matching encoding leaves the pair untouched.
    if (newEnc != null && !isOrigEncoding(newEnc)) {
      byte[] bytesName = getBytes(name);
      byte[] bytesValue = getBytes(value);
      try {
        name = new String(bytesName, newEnc);
        value = new String(bytesValue, newEnc);
        enc = newEnc;
      } catch (UnsupportedEncodingException e)  {
        Object[] args = { newEnc };
        System.out.println(MessageFormat.format(
         ErrorMsg.getMessage("ERR_ENC_NOT_SUPPORTED"), (Object[])args));
      }
    }
  }

}
