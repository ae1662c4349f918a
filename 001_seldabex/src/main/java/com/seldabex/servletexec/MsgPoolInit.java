/*
 * Validates a 15-character license key of the form XXXXX-XXX-XXXXX, packs it into a 64-bit value,
 * and reads fields back out of that value. decode maps each of the 13 non-dash characters to 5
 * bits through decodeChars. It then checks a random/hash pair that must XOR to a fixed value, and
 * range-checks the fields that belong to the key's mode. Every getter takes the long returned by
 * decode and pulls scattered bits out through getBits, using one of the position tables below. The
 * getters don't recheck the random/hash pair, so a value should come from decode before it is
 * read. Full and evaluation keys reuse the same bit positions for different fields, which is why
 * most getters first reject the other mode.
 */
package com.seldabex.servletexec;

import java.util.Date;
import java.util.Hashtable;

public class MsgPoolInit {

  /**
   * Five characters, a dash, three characters, a dash and five characters; the dashes carry no
   * bits.
   */
  private static final int LICENSE_LEN = 15;

  /**
   * decode requires the 8-bit full random XOR full hash to equal 255 and the 6-bit evaluation pair
   * to equal 63, so every hash bit must be the complement of the matching random bit.
   */
  protected static final int VALID_FULL_VALUE = 255;
  protected static final int VALID_EVAL_VALUE = 63;

  /**
   * Stored as a 4-bit value plus one, so 1 to 16 can be encoded, but getPoolType accepts only 1 to
   * 10.
   */
  protected static final int BEGIN_PRODUCT = 1;
  public static final int SERVLETEXEC = 1;
  public static final int JTURBO_JDBC10 = 2;
  public static final int JTURBO_JDBC20 = 3;
  public static final int JTURBO_JDBC30 = 4;
  public static final int JTURBO_SERVER = 5;
  public static final int BLUEDRAGON_SERVER_STANDARD = 6;
  public static final int BLUEDRAGON_SERVER_JX = 7;
  public static final int BLUEDRAGON_J2EE = 8;
  public static final int BLUEDRAGON_NET = 9;
  public static final int BLUEDRAGON_J2EE_WLS = 10;
  protected static final int END_PRODUCT = 10;

  protected static final int BEGIN_EDITION = 0;
  public static final int ENTERPRISE = 0;
  public static final int STANDARD = 1;
  public static final int CPU_64_BIT = 2;
  protected static final int END_EDITION = 2;

  protected static final int BEGIN_MAJ_VERSION = 1;
  protected static final int END_MAJ_VERSION = 16;
  protected static final int BEGIN_MIN_VERSION = 0;
  protected static final int END_MIN_VERSION = 7;

  /**
   * Stored in two bits plus one, giving 1 to 4, and getMode rejects 4. TRIAL keys take the
   * evaluation path in decode and in the getters, since those test only for EVAL or FULL.
   */
  protected static final int BEGIN_MODE = 1;
  public static final int EVAL = 1;
  public static final int FULL = 2;
  public static final int TRIAL = 3;
  protected static final int END_MODE = 3;

  protected static final int BEGIN_EXP_MONTH = 1;
  protected static final int END_EXP_MONTH = 12;
  protected static final int BEGIN_EXP_DAY = 1;
  protected static final int END_EXP_DAY = 31;
  protected static final int BEGIN_EXP_YEAR = 2000;
  protected static final int END_EXP_YEAR = 2127;
  
  public static final int CPU_UNLIMITED = 0;
  public static final int CPU_1 = 1;
  public static final int CPU_2 = 2;
  public static final int CPU_4 = 4;

  protected static final int BEGIN_DIST = 1;
  public static final int DIRECT = 1;
  public static final int DOMESTIC_RESELLER = 2;
  public static final int INTL_RESELLER = 3;
  public static final int VAR_OEM = 4;
  protected static final int END_DIST = 4;

  /**
   * The 19 serialBits give exactly 0 to 524287, so every 19-bit value passes getMsgID.
   */
  protected static final int BEGIN_SERIAL = 0;
  protected static final int END_SERIAL = 524287;

  /**
   * Each table lists bit positions in the packed long; getBits puts the first listed position at
   * result bit 0, the second at bit 1, and so on.
   */
  protected static final int[] productBits = {50,23,5,11};
  protected static final int[] modeBits = {21,36};
  protected static final int[] serialBits = 
    {3,0,54,29,35,60,16,44,51,25,8,28,45,55,18,63,13,58,46};

  protected static final int[] editionBits = {14,20};
  protected static final int[] majorVersionBits = {47,40,10,7};
  protected static final int[] minorVersionBits = {4,17,31};
  protected static final int[] cpuBits = {1,62,26};
  protected static final int[] distBits = {59,38,15};

  /**
   * These occupy the same positions as expMonthBits, expDayBits and expYearBits, so the same bits
   * hold either the check pair or an expiry date, depending on mode.
   */
  protected static final int[] fullRandomBits = 
    {48, 56, 12, 22, 61, 37, 9, 43};
  protected static final int[] fullHashBits = 
    {52,2,19,34,33,27,57,6};

  protected static final int[] expMonthBits = {48,56,12,22};
  protected static final int[] expDayBits = {61,37,9,43,52};
  protected static final int[] expYearBits = {2,19,34,33,27,6,57};

  /**
   * These reuse the positions of the version, cpu and dist fields, so those fields can't coexist
   * with the evaluation check pair.
   */
  protected static final int[] evalRandomBits = {47,40,10,7,4,17};
  protected static final int[] evalHashBits = {31,1,62,26,59,38};

  protected static final int[] spareBits = {24,30,32,39,41,42,49,53};

  /**
   * Maps each of 32 accepted characters to a distinct value from 0 to 31; lookup is
   * case-sensitive, and any other character fails decode with error code 2.
   */
  private static final Hashtable decodeChars = new Hashtable();
  static {
    decodeChars.put(new Character('A'), new Integer(14));
    decodeChars.put(new Character('B'), new Integer(0));
    decodeChars.put(new Character('C'), new Integer(27));
    decodeChars.put(new Character('D'), new Integer(3));
    decodeChars.put(new Character('E'), new Integer(29));
    decodeChars.put(new Character('F'), new Integer(16));
    decodeChars.put(new Character('G'), new Integer(7));
    decodeChars.put(new Character('H'), new Integer(23));
    decodeChars.put(new Character('6'), new Integer(2));
    decodeChars.put(new Character('J'), new Integer(26));
    decodeChars.put(new Character('K'), new Integer(24));
    decodeChars.put(new Character('L'), new Integer(18));
    decodeChars.put(new Character('M'), new Integer(28));
    decodeChars.put(new Character('N'), new Integer(4));
    decodeChars.put(new Character('7'), new Integer(5));
    decodeChars.put(new Character('P'), new Integer(6));
    decodeChars.put(new Character('Q'), new Integer(1));
    decodeChars.put(new Character('R'), new Integer(8));
    decodeChars.put(new Character('S'), new Integer(9));
    decodeChars.put(new Character('T'), new Integer(10));
    decodeChars.put(new Character('U'), new Integer(30));
    decodeChars.put(new Character('V'), new Integer(31));
    decodeChars.put(new Character('W'), new Integer(25));
    decodeChars.put(new Character('X'), new Integer(21));
    decodeChars.put(new Character('Y'), new Integer(12));
    decodeChars.put(new Character('Z'), new Integer(20));
    decodeChars.put(new Character('2'), new Integer(11));
    decodeChars.put(new Character('3'), new Integer(19));
    decodeChars.put(new Character('4'), new Integer(15));
    decodeChars.put(new Character('5'), new Integer(22));
    decodeChars.put(new Character('8'), new Integer(13));
    decodeChars.put(new Character('9'), new Integer(17));
  }

  public final static long decode(String license)
 	throws IllegalArgumentException {

    int i;
    int mode;
    int valid;
    long internalLicense = 0;
    long bits;
    int shift = 0;
    Integer iValue;

    if (license == null)
      throw new IllegalArgumentException("invalid license - null");

    if (license.length() != LICENSE_LEN)
      throw new IllegalArgumentException("invalid license - error code 1a");

    if (license.charAt(5) != '-' || license.charAt(9) != '-')
      throw new IllegalArgumentException("invalid license - error code 1b");

    // Skipping the two dashes leaves 13 characters; the k-th kept one is shifted left by 5k, so
    // the first lands in bits 0-4 and the third in bits 10-14.
    for (i=0; i<license.length(); i++) {
      if (i != 5 && i != 9) {
        iValue = (Integer) decodeChars.get(new Character(license.charAt(i)));
        if (iValue == null)
          throw new IllegalArgumentException     
            ("invalid license - error code 2: " + license.charAt(i));
        bits = iValue.intValue();
        bits <<= (shift++ * 5);
        internalLicense |= bits;
      }
    }

    // A mode value of 4 is reported as error code 3 before any mode-specific check runs.
    try {
      mode = getMode(internalLicense);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("invalid license - error code 3");
    }

    if (mode == MsgPoolInit.FULL) {
      // For example, random 90 (01011010) needs hash 165 (10100101), because 90 XOR 165 = 255.
      valid = getIntRandom(internalLicense) ^ getIntHash(internalLicense);
      if (valid != MsgPoolInit.VALID_FULL_VALUE)
        throw new IllegalArgumentException("invalid license - error code 4");
      try {
        // Return values are discarded; each call only range-checks a field, and any failure
        // becomes error code 5.
        getPoolType(internalLicense);
        getPoolSubType(internalLicense);
        getMsgID(internalLicense);
        getPoolMaxSize(internalLicense);
        getPoolMinSize(internalLicense);
        getHosts(internalLicense);
        getClients(internalLicense);
      } catch (IllegalArgumentException e) {
        throw new IllegalArgumentException("invalid license - error code 5");
      }
    }
    else {
      // Both EVAL and TRIAL keys land here, with 6-bit random and hash values that must XOR to 63.
      valid = getExtRandom(internalLicense) ^ getExtHash(internalLicense);
      if (valid != MsgPoolInit.VALID_EVAL_VALUE)
        throw new IllegalArgumentException("invalid license - error code 6");
      try {
        // The expiry fields are only range-checked here; comparing them with the current date is
        // left to expired.
        getPoolType(internalLicense);
        getMsgID(internalLicense);
        getMsgMonth(internalLicense);
        getMsgDay(internalLicense);
        getMsgYear(internalLicense);
      } catch (IllegalArgumentException e) {
        // Unlike code 5, this message appends the underlying field message.
        throw new IllegalArgumentException("invalid license - error code 7: " +
          e.getMessage());
      }
    }

    // This packed value is what every getter below expects as input.
    return internalLicense;
  }

  public final static int getPoolType(long internalLicense)
    throws IllegalArgumentException {
    int product = getBits(internalLicense,productBits) + 1;
    if (product < BEGIN_PRODUCT || product > END_PRODUCT)
      throw new IllegalArgumentException("Illegal value for product: " +
        product);
    return product;
  }

  public final static int getPoolSubType(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    // Two bits give 0 to 3, and 3 is rejected.
    int edition = getBits(internalLicense,editionBits);
    if (edition < BEGIN_EDITION || edition > END_EDITION)
      throw new IllegalArgumentException("Illegal value for edition: " +
        edition);
    return edition;
  }

  public final static int getMode(long internalLicense)
    throws IllegalArgumentException {
    int mode = getBits(internalLicense,modeBits) + 1;
    if (mode < BEGIN_MODE || mode > END_MODE)
      throw new IllegalArgumentException("Illegal value for mode: " + mode);
    return mode;
  }

  public final static int getMsgID(long internalLicense)
    throws IllegalArgumentException {
    int serial = getBits(internalLicense,serialBits); 
    if (serial < BEGIN_SERIAL || serial > END_SERIAL)
      throw new IllegalArgumentException("Illegal value for serial: " + serial);
    return serial;
  }

  public final static int getPoolMaxSize(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    // Four bits plus one give 1 to 16, all within range.
    int majorVersion = getBits(internalLicense,majorVersionBits) + 1;
    if (majorVersion < BEGIN_MAJ_VERSION || majorVersion > END_MAJ_VERSION)
      throw new IllegalArgumentException(
        "Illegal value for majorVersion: " + majorVersion);
    return majorVersion;
  }

  public final static int getPoolMinSize(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    // Three bits give 0 to 7, all accepted.
    int minorVersion = getBits(internalLicense,minorVersionBits);
    if (minorVersion < BEGIN_MIN_VERSION || minorVersion > END_MIN_VERSION)
      throw new IllegalArgumentException(
       "Illegal value for minorVersion: " + minorVersion);
    return minorVersion;
  }

  public final static int getHosts(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    // Three bits give 0 to 7, but only 0, 1, 2 and 4 pass.
    int cpu = getBits(internalLicense,cpuBits);
    if (cpu != CPU_UNLIMITED && cpu != CPU_1 && 
        cpu != CPU_2 && cpu != CPU_4)
      throw new IllegalArgumentException(
        "Illegal value for cpu: " + cpu);
    return cpu;
  }

  public final static int getClients(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    // Three bits plus one give 1 to 8.
    int dist = getBits(internalLicense,distBits) + 1;
    return dist;
  }

  private final static int getIntRandom (long internalLicense) {
    // decode calls this only after a FULL mode was read, so the guard matters for other callers.
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    return getBits(internalLicense,fullRandomBits);
  }

  private final static int getIntHash (long internalLicense) {
    if (getMode(internalLicense) == EVAL)
      throw new IllegalArgumentException("This is an evaluation license key.");
    return getBits(internalLicense,fullHashBits);
  }

  public final static int getMsgMonth(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == FULL)
      throw new IllegalArgumentException("This is a full license key.");
    // Four bits give 0 to 15; 0 and 13 to 15 are rejected.
    int expMonth = getBits(internalLicense,expMonthBits);
    if (expMonth < BEGIN_EXP_MONTH || expMonth > END_EXP_MONTH)
      throw new IllegalArgumentException("Illegal value for expMonth: " +
        expMonth);
    return expMonth;
  }

  public final static int getMsgDay(long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == FULL)
      throw new IllegalArgumentException("This is a full license key.");
    // Five bits give 0 to 31, and only 0 is rejected, so day 31 passes for any month.
    int expDay = getBits(internalLicense,expDayBits);
    if (expDay < BEGIN_EXP_DAY || expDay > END_EXP_DAY)
      throw new IllegalArgumentException("Illegal value for expDay: " +
        expDay);
    return expDay;
  }

  // Returns 2000 to 2127
  public final static int getMsgYear (long internalLicense)
    throws IllegalArgumentException {
    if (getMode(internalLicense) == FULL)
      throw new IllegalArgumentException("This is a full license key.");
    int expYear = getBits(internalLicense,expYearBits) + 2000;
    if (expYear < BEGIN_EXP_YEAR || expYear > END_EXP_YEAR)
      throw new IllegalArgumentException("Illegal value for expYear: " +
        expYear);
    return expYear;
  }

  private final static int getExtRandom (long internalLicense)  {
    if (getMode(internalLicense) == FULL)
      throw new IllegalArgumentException("This is a full license key.");
    return getBits(internalLicense,evalRandomBits);
  }

  private final static int getExtHash (long internalLicense) {
    if (getMode(internalLicense) == FULL)
      throw new IllegalArgumentException("This is a full license key.");
    return getBits(internalLicense,evalHashBits);
  }

  /**
   * Builds an int whose bit i is the packed value's bit at valueBits[i]. For modeBits {21,36}, bit
   * 21 becomes bit 0 and bit 36 becomes bit 1, so with both set the result is 3 and getMode
   * returns 4.
   */
  private final static int getBits (long internalLicense, int[] valueBits) {
    int value = 0;
    long bitMask;
    long bit;
    int shift;

    for (int i=0; i<valueBits.length; i++) {
      bitMask = 1;
      bitMask <<= ((long) valueBits[i]);
      bit = internalLicense & bitMask;
      // The bit moves down by its position minus i, or up when the position is below i;
      // fullHashBits has position 6 at index 7, so that bit moves up one place.
      shift = valueBits[i] - i;
      if (shift >= 0)
        bit >>>= shift;
      else
        bit <<= (- shift);
      // The compound assignment narrows the long to int, which keeps the bit because it now sits
      // at position i, below 19 for every table here.
      value |= bit;
    }
    return value;
  }

  public final static boolean expired (long internalLicense) {
    // FULL keys never expire. EVAL and TRIAL keys compare the current time with midnight local
    // time at the start of the expiry day, so a key counts as expired for the whole of that day.
    if (getMode(internalLicense) == FULL)
      return false;
    Date expDate = getMsgDate(internalLicense);
    Date currentDate = new Date();
    return currentDate.after(expDate);
  }

  public final static Date getMsgDate(long internalLicense) {
    if (getMode(internalLicense) == FULL)
      throw new IllegalArgumentException("This is a full license key.");
    // Subtracting 1900 and 1 gives the deprecated constructor its years-since-1900 and zero-based
    // month; a day past the month's end, such as 31 with month 4, rolls into the next month.
    return new Date(getMsgYear(internalLicense) - 1900, 
       getMsgMonth(internalLicense) - 1, 
       getMsgDay(internalLicense));
  }
}
