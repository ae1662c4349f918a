package com.seldabex.servletexec;

import java.util.Date;
import java.util.Hashtable;

/**
 * Decodes and checks 15-character license keys and reads the fields packed into the resulting
 * 64-bit value. Each field sits on a fixed, scattered set of bit positions given by the arrays
 * below.
 */
public class MsgPoolInit
{
   /**
    * Five characters, a dash, three characters, a dash and five characters: 13 coded characters in
    * all.
    */
   private static final int LICENSE_LEN = 15;

   //Values for validity bits
   protected static final int VALID_FULL_VALUE = 0xff;
   /**
    * Full keys store an 8-bit hash and eval keys a 6-bit one; these are the all-ones values
    * expected from random XOR hash.
    */
   protected static final int VALID_EVAL_VALUE = 0x3f;

   //Begin of Product data.
   protected static final int BEGIN_PRODUCT = 1;
   public static final int SERVLETEXEC = 1;
   public static final int JTURBO_JDBC10 = 2;
   public static final int JTURBO_JDBC20 = 3;
   public static final int JTURBO_JDBC30 = 4;
   public static final int JTURBO_SERVER = 5;
   public static final int BLUEDRAGON_SERVER_STANDARD = 6;
   public static final int BLUEDRAGON_SERVER_ADVANCED = 7;
   public static final int BLUEDRAGON_J2EE = 8;
   /**
    * Product is stored in 3 bits plus 1, so 1..8 fills the whole range; a new product needs a
    * wider band.
    */
   protected static final int END_PRODUCT = 8;

   //Begin of Versioning data.
   protected static final int BEGIN_MAJ_VERSION = 1;//Major version
   /**
    * Stored in 4 bits plus 1, so 1..16 is every value the band can hold.
    */
   protected static final int END_MAJ_VERSION = 16;

   protected static final int BEGIN_MIN_VERSION = 0;//Minor version
   /**
    * Stored in 3 bits with no offset, so 0..7.
    */
   protected static final int END_MIN_VERSION = 7;

   //Begin user license key data.
   protected static final int BEGIN_MODE = 1;
   public static final int EVAL = 1;
   public static final int FULL = 2;
   public static final int TRIAL = 3;
   /**
    * Two stored bits plus 1 give 1..4; only 4 is rejected.
    */
   protected static final int END_MODE = 3;

   //Begin Expiration data.
   protected static final int BEGIN_EXP_MONTH = 1;
   protected static final int END_EXP_MONTH = 12;

   protected static final int BEGIN_EXP_DAY = 1;
   protected static final int END_EXP_DAY = 31;

   protected static final int BEGIN_EXP_YEAR = 2000;
   /**
    * Seven stored bits plus 2000 give 2000..2127.
    */
   protected static final int END_EXP_YEAR = 2127;

   //Begin CPU constants
   public static final int CPU_UNLIMITED = 0; //Zero indicates
   //that the license does not limit the
   //number of CPUs.
   public static final int CPU_1 = 1; //Single CPU.
   public static final int CPU_2 = 2; //Double CPU.
   public static final int CPU_4 = 4; //Quad CPU.

   //Begin Distribution data.or number of Clients is licensed.
   protected static final int BEGIN_DIST = 1;
   public static final int DIRECT = 1; //Sold directly.
   public static final int DOMESTIC_RESELLER = 2; //Domestic Reseller
   public static final int INTL_RESELLER = 3; //Reseller outside USA.
   protected static final int END_DIST = 3;

   //Serial number.
   protected static final int BEGIN_SERIAL = 0;
   /**
    * 19 bits, so every stored serial is in range: 0..524287.
    */
   protected static final int END_SERIAL = (1 << 19) - 1;

   //For use, storing the above information in a pool key.

   //The band of License key bits for product data
   protected static final int[] productBits = new int[]
   {
      50, 23, 5
   };

   //The band of License key bits for mode data
   protected static final int[] modeBits = new int[]
   {
      21, 36
   };

   //The band of License key bits for serial number data
   protected static final int[] serialBits = new int[]
   {
      3, 0, 54, 29, 35, 60, 16, 44, 51, 25,
      8, 28, 45, 55, 18, 63, 13, 58, 46
   };

   //For use only in non-evaluation mode.

   //The band of License key bits for the maximum length
   //of a message pool
   protected static final int[] majorVersionBits = new int[]
   {
      47, 40, 10, 7
   };
   //The band of License key bits for the minimum length
   //of a message pool
   protected static final int[] minorVersionBits = new int[]
   {
      4, 17, 31
   };
   //The band of License key bits for the number of CPUs licensed
   protected static final int[] cpuBits = new int[]
   {
      1, 62, 26
   };
   //The band of the License key bits for the number of clients licensed
   protected static final int[] distBits = new int[]
   {
      59, 38, 15
   };

   //For use only in Full mode

   //The band of License key bits for the random number.
   protected static final int[] fullRandomBits = new int[]
   {
      48, 56, 12, 22, 61, 37, 9, 43
   };
   //The band of License key bits for the hash.
   protected static final int[] fullHashBits = new int[]
   {
      52, 2, 19, 34, 33, 27, 57, 6
   };

   //For use only in Eval mode

   //The band of License key bits for Expiration Month.
   protected static final int[] expMonthBits = new int[]
   {
      48, 56, 12, 22
   };
   //The band of License key bits for Expiration day,
   //starting with right most bit.
   protected static final int[] expDayBits = new int[]
   {
      61, 37, 9, 43, 52
   };
   //The band of License key bits for Expiration year.
   protected static final int[] expYearBits = new int[]
   {
      2, 19, 34, 33, 27, 6, 57
   };
   //The band of License key bits for the random number.
   protected static final int[] evalRandomBits = new int[]
   {
      47, 40, 10, 7, 4, 17
   };
   //The band of License key bits for the hash.
   protected static final int[] evalHashBits = new int[]
   {
      31, 1, 62, 26, 59, 38
   };

   //The band of License key bits not in use
   protected static final int[] spareBits = new int[]
   {
      11, 14, 20, 24, 30, 32, 39, 41, 42, 49, 53
   };

   /**
    * Maps each allowed key character to a 5-bit value. Characters not listed make decode fail.
    */
   private static final Hashtable decodeChars = new Hashtable();

   static
   {
      decodeChars.put(new Character('A'), new Integer( 14));
      decodeChars.put(new Character('B'), new Integer( 0));
      decodeChars.put(new Character('C'), new Integer( 27));
      decodeChars.put(new Character('D'), new Integer( 3));
      decodeChars.put(new Character('E'), new Integer( 29));
      decodeChars.put(new Character('F'), new Integer( 16));
      decodeChars.put(new Character('G'), new Integer( 7));
      decodeChars.put(new Character('H'), new Integer( 23));
      decodeChars.put(new Character('6'), new Integer( 2));
      decodeChars.put(new Character('J'), new Integer( 26));
      decodeChars.put(new Character('K'), new Integer( 24));
      decodeChars.put(new Character('L'), new Integer( 18));
      decodeChars.put(new Character('M'), new Integer( 28));
      decodeChars.put(new Character('N'), new Integer( 4));
      decodeChars.put(new Character('7'), new Integer( 5));
      decodeChars.put(new Character('P'), new Integer( 6));
      decodeChars.put(new Character('Q'), new Integer( 1));
      decodeChars.put(new Character('R'), new Integer( 8));
      decodeChars.put(new Character('S'), new Integer( 9));
      decodeChars.put(new Character('T'), new Integer( 10));
      decodeChars.put(new Character('U'), new Integer( 30));
      decodeChars.put(new Character('V'), new Integer( 31));
      decodeChars.put(new Character('W'), new Integer( 25));
      decodeChars.put(new Character('X'), new Integer( 21));
      decodeChars.put(new Character('Y'), new Integer( 12));
      decodeChars.put(new Character('Z'), new Integer( 20));
      decodeChars.put(new Character('2'), new Integer( 11));
      decodeChars.put(new Character('3'), new Integer( 19));
      decodeChars.put(new Character('4'), new Integer( 15));
      decodeChars.put(new Character('5'), new Integer( 22));
      decodeChars.put(new Character('8'), new Integer( 13));
      decodeChars.put(new Character('9'), new Integer( 17));
   }

   /**
    * Turns a key into its 64-bit form and rejects it unless the mode, the random/hash check and
    * every field of that mode are in range. Throws IllegalArgumentException with a numbered error
    * code; a null key throws from length().
    */
   public static final long decode(String license)
   throws IllegalArgumentException
   {
      if (license.length() != LICENSE_LEN)
         throw new IllegalArgumentException(
            "invalid license - error code 1a");

      if (license.charAt(5) != '-' || license.charAt(9) != '-')
         throw new IllegalArgumentException(
            "invalid license - error code 1b");

      // The first coded character fills bits 0-4, the next bits 5-9, and so on. The 13th lands at
      // shift 60, so only its low four bits fit in the long.
      long internalLicense = 0;
      int shift = 0;
      for (int i = 0; i < license.length(); i++)
      {
         // Dashes carry no bits and do not advance the shift.
         if (i == 5 || i == 9)
            continue;

         Integer iValue =
            (Integer) decodeChars.get(new Character(license.charAt(i)));
         if (iValue == null)
            throw new IllegalArgumentException(
               "invalid license - error code 2: " + license.charAt(i));

         long bits = iValue.intValue();
         bits = bits << shift*5;
         shift++;

         internalLicense = internalLicense | bits;
      }

      int mode = 0;
      try
      {
         // Mode is read first because it decides which bit bands mean what.
         mode = MsgPoolInit.getMode(internalLicense);
      }
      catch(IllegalArgumentException e)
      {
         throw new IllegalArgumentException
            ("invalid license - error code 3");
      }

      // Anything not FULL, so both EVAL and TRIAL, takes the expiring-key checks below.
      if (mode == FULL)
      {
         // The hash band must be the bitwise complement of the random band: for random 0x5a, the
         // hash must be 0xa5.
         int valid = MsgPoolInit.getIntRandom(internalLicense);
         valid = valid ^ MsgPoolInit.getIntHash(internalLicense);
         if (valid != VALID_FULL_VALUE)
            throw new IllegalArgumentException
               ("invalid license - error code 4");
         try
         {
            // Return values are dropped; these calls only run the range checks.
            MsgPoolInit.getPoolType(internalLicense);
            MsgPoolInit.getMsgID(internalLicense);
            MsgPoolInit.getPoolMaxSize(internalLicense);
            MsgPoolInit.getPoolMinSize(internalLicense);
            MsgPoolInit.getHosts(internalLicense);
            MsgPoolInit.getClients(internalLicense);
         }
         catch(IllegalArgumentException e)
         {
            throw new IllegalArgumentException
               ("invalid license - error code 5");
         }
      }
      else
      {
         // Same complement rule over 6 bits, e.g. random 0x15 needs hash 0x2a.
         int valid = MsgPoolInit.getExtRandom(internalLicense);
         valid = valid ^ MsgPoolInit.getExtHash(internalLicense);
         if (valid != VALID_EVAL_VALUE)
            throw new IllegalArgumentException
               ("invalid license - error code 6");
         try
         {
            MsgPoolInit.getPoolType(internalLicense);
            MsgPoolInit.getMsgID(internalLicense);
            MsgPoolInit.getMsgMonth(internalLicense);
            MsgPoolInit.getMsgDay(internalLicense);
            MsgPoolInit.getMsgYear(internalLicense);
         }
         catch(IllegalArgumentException e)
         {
            throw new IllegalArgumentException
               ("invalid license - error code 7: " + e.getMessage());
         }
      }

      return internalLicense;
   }

   /**
    * Product code 1..8, matching the constants above.
    */
   public static final int getPoolType(long internalLicense)
   throws IllegalArgumentException
   {
      //All data stored as offsets from zero
      //We want all data to be at least 1
      int product = getBits(internalLicense, productBits) + 1;
      if (product < BEGIN_PRODUCT || product > END_PRODUCT)
         throw new IllegalArgumentException
            ("Illegal value for product: " + product);

      return product;
   }

   /**
    * Called by nearly every other reader, so a bad mode fails them all.
    */
   public static final int getMode(long internalLicense)
   throws IllegalArgumentException
   {
      //All data stored as offsets from zero
      //We want all data to be at least 1
      int mode = getBits(internalLicense, modeBits) + 1;
      if (mode < BEGIN_MODE || mode > END_MODE)
         throw new IllegalArgumentException("Illegal value for mode: " + mode);

      return mode;
   }

   /**
    * Serial number, 0..524287.
    */
   public static final int getMsgID(long internalLicense)
   throws IllegalArgumentException
   {
      int serial = getBits(internalLicense, serialBits);
      //No need to add 1

      if (serial < BEGIN_SERIAL || serial > END_SERIAL)
         throw new IllegalArgumentException
            ("Illegal value for serial: " + serial);

      return serial;
   }

   /**
    * Only for non-EVAL keys. Reads the 4-bit band the constants call major version, as 1..16.
    */
   public static final int getPoolMaxSize(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == EVAL)
         throw new IllegalArgumentException
            ("This is an evaluation license key.");

      //All data stored as offsets from zero
      //We want all data to be at least 1
      int majorVersion = getBits(internalLicense, majorVersionBits) + 1;
      if (majorVersion < BEGIN_MAJ_VERSION || majorVersion > END_MAJ_VERSION)
         throw new IllegalArgumentException
            ("Illegal value for majorVersion: " + majorVersion);

      return majorVersion;
   }

   /**
    * Only for non-EVAL keys; 0..7.
    */
   public static final int getPoolMinSize(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == EVAL)
         throw new IllegalArgumentException
            ("This is an evaluation license key.");

      int minorVersion = getBits(internalLicense, minorVersionBits);
      //No need to add 1

      if (minorVersion < BEGIN_MIN_VERSION || minorVersion > END_MIN_VERSION)
         throw new IllegalArgumentException
            ("Illegal value for minorVersion: " + minorVersion);

      return minorVersion;
   }

   /**
    * Only for non-EVAL keys. Any of 0..7 can be stored, but only 0, 1, 2 and 4 pass; 0 means no
    * CPU limit.
    */
   public static final int getHosts(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == EVAL)
         throw new IllegalArgumentException
            ("This is an evaluation license key.");

      int cpu = getBits(internalLicense, cpuBits);
      //No need to add 1

      if (cpu != CPU_UNLIMITED && cpu != CPU_1
          && cpu != CPU_2 && cpu !=  CPU_4)
         throw new IllegalArgumentException
            ("Illegal value for cpu: " + cpu);

      return cpu;
   }

   /**
    * Only for non-EVAL keys. Three bits plus 1 give 1..8 with no range check, so values above
    * INTL_RESELLER come back as they are.
    */
   public static final int getClients(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == EVAL)
         throw new IllegalArgumentException
            ("This is an evaluation license key.");

      //All data stored as offsets from zero
      //We want all data to be at least 1
      int dist = getBits(internalLicense, distBits) + 1;

      return dist;
   }

   /**
    * Full-key random band. It shares bit positions with the eval expiry bands.
    */
   private static final int getIntRandom(long internalLicense)
   {
      if (getMode(internalLicense) == EVAL)
         throw new IllegalArgumentException
            ("This is an evaluation license key.");

      return getBits(internalLicense, fullRandomBits);
   }

   private static final int getIntHash(long internalLicense)
   {
      if (getMode(internalLicense) == EVAL)
         throw new IllegalArgumentException
            ("This is an evaluation license key.");

      return getBits(internalLicense, fullHashBits);
   }

   /**
    * Not for FULL keys. Four bits hold 0..15; 0 and 13..15 are rejected.
    */
   public static final int getMsgMonth(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == FULL)
         throw new IllegalArgumentException
            ("This is a full license key.");

      int expMonth = getBits(internalLicense, expMonthBits);
      //No need to add 1

      if (expMonth < BEGIN_EXP_MONTH || expMonth > END_EXP_MONTH)
         throw new IllegalArgumentException
            ("Illegal value for expMonth: " + expMonth);

      return expMonth;
   }

   /**
    * Not for FULL keys. Five bits hold 0..31; 0 is rejected. The day is not checked against the
    * month.
    */
   public static final int getMsgDay(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == FULL)
         throw new IllegalArgumentException
            ("This is a full license key.");

      int expDay = getBits(internalLicense, expDayBits);
      //No need to add 1

      if (expDay < BEGIN_EXP_DAY || expDay > END_EXP_DAY)
         throw new IllegalArgumentException
            ("Illegal value for expDay: " + expDay);

      return expDay;
   }

   /**
    * Not for FULL keys.
    */
   public static final int getMsgYear(long internalLicense)
   throws IllegalArgumentException
   {
      if (getMode(internalLicense) == FULL)
         throw new IllegalArgumentException
            ("This is a full license key.");

      //Year stored as an offset from 2000
      int expYear = getBits(internalLicense, expYearBits) + 2000;

      if (expYear < BEGIN_EXP_YEAR || expYear > END_EXP_YEAR)
         throw new IllegalArgumentException
            ("Illegal value for expYear: " + expYear);

      return expYear;
   }

   /**
    * Eval random band. It reuses the bits that full keys use for version.
    */
   private static final int getExtRandom(long internalLicense)
   {
      if (getMode(internalLicense) == FULL)
         throw new IllegalArgumentException
            ("This is a full license key.");

      return getBits(internalLicense, evalRandomBits);
   }

   private static final int getExtHash(long internalLicense)
   {
      if (getMode(internalLicense) == FULL)
         throw new IllegalArgumentException
            ("This is a full license key.");

      return getBits(internalLicense, evalHashBits);
   }

   /**
    * Collects the bit at valueBits[i] into bit i of the result, so the first array entry is the
    * lowest bit. For productBits {50, 23, 5}: key bit 50 becomes bit 0, 23 becomes bit 1, 5
    * becomes bit 2.
    */
   private static final int getBits(long internalLicense,
                                    int[] valueBits)
   {
      long bitMask;
      long bit;
      int value = 0;
      int shift;

      for (int i = 0; i < valueBits.length; i++)
      {
         bitMask = (long) 1 << valueBits[i];
         bit = internalLicense & bitMask;
         // A position below i needs a left shift; none of the current arrays have one, but the
         // branch keeps the routine general.
         shift = valueBits[i] - i;
         if (shift >= 0)
            bit = bit >>> shift;
         else
            bit = bit << - shift;

         value |= bit;
      }

      return value;
   }

   /**
    * Full keys never expire. Other keys count as expired once the current time is past midnight at
    * the start of the stored date, so the expiry day itself already counts.
    */
   public static final boolean expired(long internalLicense)
   {
      if (getMode(internalLicense) == FULL)
         return false;

      Date expDate = getMsgDate(internalLicense);
      Date currentDate = new Date();
      return currentDate.after(expDate);
   }

   /**
    * Local midnight of the stored expiry date. The Date constructor takes year minus 1900 and a
    * zero-based month; a day past the month's end, such as 31 in a 30-day month, rolls into the
    * next month.
    */
   public static final Date getMsgDate(long internalLicense)
   {
      if (getMode(internalLicense) == FULL)
         throw new IllegalArgumentException
            ("This is a full license key.");

      return new Date(getMsgYear(internalLicense) - 1900,
	              getMsgMonth(internalLicense) - 1,
                      getMsgDay(internalLicense));
   }
}
