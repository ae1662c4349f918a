/*
 * Turns a client certificate passed in as one delimited text string into an X509Certificate whose
 * getters return the fields read from that string. The string constructor walks the label/value
 * token pairs once and fills the protected fields, and checkValidity, the getters and toString
 * only read those fields afterwards. The DER form is kept as base64 text: getEncoded and
 * getTBSCertificate decode it with fromBase64, and both verify methods hand the decoded bytes to
 * the platform X.509 CertificateFactory. toBase64 and the static pr2six table form the codec, and
 * many of the other X509Certificate methods return null, 0 or false.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * X.509 client certificate built from a string of label and value tokens
 * delimited by '&amp;' and '#'. The string ends with an END label.
 * Only the fields carried in the string are available; signature and
 * extension data are not supported, but verify checks the signature of
 * the DER form (CB) of the certificate.
 */
public class ClientCert extends X509Certificate{

    /**
     * Both bounds default to the epoch and are reset to it when a date fails to parse, so a
     * certificate whose end date is missing or unreadable fails checkValidity for any later date
     * as expired.
     */
    protected Date validStart = new Date(0);
    protected Date validEnd = new Date(0);

    /**
     * Stays zero unless an SN value parses as hexadecimal.
     */
    protected BigInteger serialNumber = new BigInteger("0");

    protected String issuerDN  = null;
    protected String subjectDN = null;
    protected String keysize;
    protected String secret_keysize;
    protected String cipher;
    protected String certPEM = null;
    /**
     * Holds base64 text, not raw bytes; a null value makes getEncoded return null and both verify
     * methods throw.
     */
    protected String certDER = null;
    protected String certVersion = null;

    protected String signatureAlgorithm = null;

    public ClientCert(){
    }

    /**
     * Reads tokens in label, value order and keeps the last value seen for each field, so a
     * repeated label overwrites the earlier one.
     */
    public ClientCert(String certBuf) {

        // VS/VE dates put the year after the time and DS/DE dates put it before the time; both
        // parse English month names and end with a time zone.
        SimpleDateFormat dFmtMixed =
            new SimpleDateFormat("MMM dd HH:mm:ss yyyy z", Locale.ENGLISH);
        SimpleDateFormat dFmtOrder =
            new SimpleDateFormat("MMM dd yyyy HH:mm:ss z", Locale.ENGLISH);

        /* tokens are delimited by '&' and '#' */
        StringTokenizer st = new StringTokenizer( certBuf, "&#" );

        // each label token is followed by its value token,
        // for example IN for Issuer DN, DN for Subject DN, SN for serial number
        String toke = st.nextToken(); /* label */

        do{
            // Labels are matched with startsWith in this order, so a longer label such as DNX is
            // taken as DN, and the END test comes only after all field labels.
            if ( toke.startsWith( "IN" ) ){
                /* Issuer DN */
                issuerDN = st.nextToken();
            }
            else if ( toke.startsWith( "DN" ) ) {
                /* Subject DN */
                subjectDN = st.nextToken();
            }
            else if ( toke.startsWith( "SN" ) ) {
                /* Serial Number of the client cert */
                try {
                    // The value is read into toke first so that the error message below can show
                    // the token that failed to parse.
                    toke = st.nextToken(); /* read value */
                    serialNumber = new BigInteger(toke, 16);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    Object[] args = { toke };
                    System.out.println( MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SERIAL"), args ));
                }
            }
            else if ( toke.startsWith( "VS" ) ) {
                /* Date certificate valid from */
                toke = st.nextToken(); /* read value */
                // A date that does not match the format makes the catch block restore the epoch
                // default rather than keep an earlier value.
                try {
                    validStart = dFmtMixed.parse(toke);
                }
                catch (Exception e){
                    validStart = new Date(0);
                    e.printStackTrace();
                    Object[] args = { toke };
                    System.out.println( MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_START"), args ));
                    System.out.println(dFmtMixed);
                }
            }
            else if ( toke.startsWith( "VE" ) ) {
                /* Date certificate valid until */
                toke = st.nextToken(); /* read value */
                try {
                    validEnd = dFmtMixed.parse(toke);
                }
                catch (Exception e){
                    validEnd = new Date(0);
                    e.printStackTrace();
                    Object[] args = { toke };
                    System.out.println( MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_END"), args ));
                    System.out.println(dFmtMixed);
                }
            }
            else if ( toke.startsWith( "DS" ) ) {
                /* Date certificate valid from */
                toke = st.nextToken(); /* read value */
                try {
                    validStart = dFmtOrder.parse(toke);
                }
                catch (Exception e){
                    validStart = new Date(0);
                    e.printStackTrace();
                    Object[] args = { toke };
                    System.out.println( MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_START"), args ));
                    System.out.println(dFmtOrder);
                }
            }
            else if ( toke.startsWith( "DE" ) ) {
                /* Date certificate valid until */

                toke = st.nextToken(); /* read value */
                try {
                    validEnd = dFmtOrder.parse(toke);
                }
                catch (Exception e){
                    validEnd = new Date(0);
                    e.printStackTrace();
                    Object[] args = { toke };
                    System.out.println( MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_END"), args ));
                    System.out.println(dFmtOrder);
                }
            }
            else if ( toke.startsWith( "CV" ) ) {
                /* X509 Certificate Version */
                certVersion = st.nextToken(); /* read value */
            }
            else if ( toke.startsWith( "SA" ) ) {
                /* Signature Algorithm Name */
                signatureAlgorithm = st.nextToken(); /* read value */
            }
            else if ( toke.startsWith( "CB" ) ) {
                /* X509 Certificate in DER format */
                certDER = st.nextToken(); /* read value */
            }
            else if ( toke.startsWith( "CA" ) ) {
                /* X509 Certificate in PEM format */
                certPEM = st.nextToken(); /* read value */
            }
            else if ( toke.startsWith( "CI" ) ) {
                /* X509 Certificate Cipher Suite */
                cipher = st.nextToken(); /* read value */
            }
            else if ( toke.startsWith( "KY" ) ) {
                /* X509 Certificate Key Size */
                keysize = st.nextToken(); /* read value */
            }
            else if ( toke.startsWith( "END" ) ) {
                // Returns at once, so any tokens after END are not read.
                return;
            }
            else{
                // An unknown label is reported through the ErrorMsg message, formatted with that
                // label.
                Object[] args = { toke };
                System.out.println( MessageFormat.format(
                ErrorMsg.getMessage("ERR_UNKNOWN_CERT"), args ));
                // Its value is still consumed so that the next nextToken call lands on a label and
                // the pairs stay aligned.
                toke = st.nextToken(); /* ignore value */
            }

            // The loop ends when this was the final token, so a last label is only handled if a
            // value or another token follows it.
            toke = st.nextToken(); /* read next label */
        } while( st.hasMoreTokens());

    }

    /**
     * Checks that the current date lies within the validity period.
     */
    public void checkValidity()
        throws CertificateExpiredException, CertificateNotYetValidException{

        Date now = new Date();
        checkValidity(now);
    }

    /**
     * Checks that the given date lies within the validity period.
     */
    public void checkValidity(Date date)
        throws CertificateExpiredException, CertificateNotYetValidException
    {
        // Both bounds are inclusive: a date equal to validStart or to validEnd passes, and the
        // not-yet-valid test runs before the expired test.
        if ( validStart.compareTo(date)> 0  ) { // validity period starts after the date
            throw new CertificateNotYetValidException("X509Certificate");
        } else if ( validEnd.compareTo(date) < 0 ){
            // validity period ended before the date => expired
            throw new CertificateExpiredException("X509Certificate");
        }

    }

    /**
     * Returns the date of the end of certificate's validity period.
     */
    public Date getNotAfter(){
        return validEnd;
    }


    /**
     * Returns the date of the start of certificate's validity period.
     */
    public Date getNotBefore(){
        return validStart;
    }


    /**
     * Returns the issuer's DN.
     */
    public Principal getIssuerDN(){
        // A new ClientPrincipal is built from the stored issuer string on every call.
        return new ClientPrincipal(issuerDN);
    }

    public boolean[] getIssuerUniqueID(){
        return null;
    }


    public Principal getSubjectDN(){
        return new ClientPrincipal(subjectDN);
    }

    protected String getSubject(){
        return subjectDN;
    }


    public boolean[] getSubjectUniqueID(){
        return null;
    }


    /** Not supported. */
    public int getBasicConstraints(){
        return 0;
    }


    /**
     * Returns the serial number.
     */
    public BigInteger getSerialNumber(){
        return serialNumber;
    }

    /**
     * Returns the signature algorithm used.
     */
    public String getSigAlgName(){
        return signatureAlgorithm;
    }

    /** Not supported. */
    public String getSigAlgOID(){
        return null;
    }

    /** Not supported. */
    public byte[] getSigAlgParams(){
        return null;
    }

    /** Not supported. */
    public byte[] getSignature(){
        return null;
    }

    /**
     * Decodes the same certDER text as getEncoded, so both return equal bytes.
     */
    public byte[] getTBSCertificate(){

        return fromBase64(certDER);
    }


    /**
     * Returns the DER encoded X509 certificate.
     */
    public byte[] getEncoded(){

        return fromBase64(certDER);
    }


    /**
     * Gets the X.509 version to which this certificate
     * complies.
     */
    public int getVersion(){

        // Integer.parseInt throws NumberFormatException for a null or non-numeric CV value, which
        // makes this return 0.
        try {
        return Integer.parseInt( certVersion );
        }
        catch( NumberFormatException e1 ){}
        return 0;
    }

    // for certificate signature verification
    public PublicKey getPublicKey(){
        return null;
    }

    public boolean[] getKeyUsage(){
        return null;
    }

    /**
     * Verifies the signature of the DER encoded certificate with the key.
     */
    public void verify(PublicKey key)
        throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
               NoSuchProviderException, SignatureException{
        // Checked first so that a certificate without a CB value fails with a CertificateException
        // rather than a parse of null bytes.
        if (certDER == null)
            throw new CertificateException("X509Certificate");
        // The decoded DER is parsed into a platform certificate, and its verify does the signature
        // check and throws whatever exception that check raises.
        CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(getEncoded())).verify(key);
    }

    public void verify(PublicKey key, String sigProvider)
        throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
               NoSuchProviderException, SignatureException{
        if (certDER == null)
            throw new CertificateException("X509Certificate");
        CertificateFactory.getInstance("X.509").generateCertificate(
            new ByteArrayInputStream(getEncoded())).verify(key, sigProvider);
    }

    public Set getCriticalExtensionOIDs(){
        return null;
    }

    public byte[] getExtensionValue(String oid){
        return null;
    }

    public Set getNonCriticalExtensionOIDs(){
        return null;
    }

    public boolean hasUnsupportedCriticalExtension(){
        return false;
    }

    public boolean equals(Object other){
        return false;
    }

    public int hashCode(){
        return 0;
    }

    public String toString(){
        // A null version stands for a certificate that never received a CV value, and then no text
        // is built.
        if(certVersion != null){
            String buf = "IssuerDN:\n    " + issuerDN +
            "\nSubjectDN:\n    " + subjectDN;
            buf = buf + "\nValid from " + validStart + " to " + validEnd;
            buf = buf + "\nSerialNumber:    " + serialNumber.toString(16);
            buf = buf + "\nPEM:\n";
            int i = 0;
            int Len = certPEM.length();

            // Breaks the PEM text into indented lines of 64 characters; for a length of 150 this
            // gives 0 to 64 and 64 to 128 here and then 128 to 150 below.
            while(i + 64 < Len){
                buf = buf + "    " + certPEM.substring(i, i + 64) + "\n";
                i = i + 64;
            }
            // The remainder always gets a line, so a length of exactly 128 ends with 64 to 128,
            // and an empty PEM gives one indented empty line.
            buf = buf + "    " + certPEM.substring(i, Len) + "\n";
            return buf;
       }
       else
        return null;
    }


    /**
     * Returns an array of bytes of binary data decoded from ASCII.
     * Returns null if the string is null.
     */
    public byte[] fromBase64(String string){
        int nprbytes = 0;
        // Returns null for null input, which getEncoded and getTBSCertificate pass straight on
        // when certDER is unset.
        if(string == null) return null;

        // Uses the platform default charset, which maps base64 characters one byte each.
        byte[] bufin = (byte[]) (string.getBytes());
        int i = string.length() - 1;

        // count the leading base64 characters
        for(nprbytes = 0; nprbytes < bufin.length && pr2six[bufin[nprbytes] & 0xff] <= 63; nprbytes++)
            ;

        // Allocates 3 bytes per started group of 4; for 8 characters that is (8 + 3) / 4 * 3 = 6.
        int nbytesdecoded = (nprbytes + 3) / 4 * 3;
        byte[] bufout = new byte[nbytesdecoded];
        i = 0;

        int j;
        // Decodes whole groups while more than 4 characters remain, leaving the last 1 to 4
        // characters to the tail steps below; with 8 characters the loop runs once and the tail
        // writes the other 3 bytes.
        for(j = 0; nprbytes > 4; j += 4){
            bufout[i++] = (byte) (pr2six[bufin[j]] << 2 | pr2six[bufin[j + 1]] >> 4);
            bufout[i++] = (byte) (pr2six[bufin[j + 1]] << 4 | pr2six[bufin[j + 2]] >> 2);
            bufout[i++] = (byte) (pr2six[bufin[j + 2]] << 6 | pr2six[bufin[j + 3]]);
            nprbytes -= 4;
        }

        // Each tail step needs one more character: 2 characters give 1 byte, 3 give 2, 4 give 3.
        if(nprbytes > 1)
            bufout[i++] = (byte) (pr2six[bufin[j]] << 2 | pr2six[bufin[j + 1]] >> 4);
        if(nprbytes > 2)
            bufout[i++] = (byte) (pr2six[bufin[j + 1]] << 4 | pr2six[bufin[j + 2]] >> 2);
        if(nprbytes > 3)
            bufout[i++] = (byte) (pr2six[bufin[j + 2]] << 6 | pr2six[bufin[j + 3]]);
        // Subtracts the unused part of the last group, (4 - nprbytes) & 3; for 7 characters, 3 are
        // left after the loop, so (4 - 3) & 3 = 1 and 9 - 1 = 8 bytes remain.
        nbytesdecoded -= 4 - nprbytes & 3;
        // Copies into an exact-size array so that callers see no trailing zero bytes.
        byte[] decoded = new byte[nbytesdecoded];
        System.arraycopy(bufout, 0, decoded, 0, nbytesdecoded);
        return decoded;
    }


  /**
   * Converts bytes to base64 encoding.
   */
  public String toBase64(byte[] string){
    int i, j;
    int len = string.length;
    // Sizes the output for every started group of 3 input bytes; 4 bytes give (4 + 2) / 3 * 4 = 8
    // characters.
    byte p[] = new byte[(len + 2) / 3 * 4];
    j = 0;

    // Encodes whole 3-byte groups; the masks drop the sign bits that shifting a negative byte
    // would carry.
    for(i = 0; i < (len - 2); i += 3){
      p[j++] = (byte) basis_64[(string[i] >> 2) & 077];
      p[j++] = (byte) basis_64[((string[i] & 3) << 4) |
          ((string[i + 1] & 0xF0) >> 4)];
      p[j++] = (byte) basis_64[((string[i + 1] & 0xF) << 2) |
          ((string[i + 2] & 0xC0) >> 6)];
      p[j++] = (byte) basis_64[string[i + 2] & 077];
    }

    // Handles the 1 or 2 bytes left over: 4 input bytes leave one, which becomes 2 characters and
    // two '=', while 5 leave two, which become 3 characters and one '='.
    if(i < len){
      p[j++] = (byte) basis_64[(string[i] >> 2) & 077];
      if(i == (len - 1)){
        p[j++] = (byte) basis_64[((string[i] & 3) << 4)];
        p[j++] = (byte) '=';
      }
      else{
        p[j++] = (byte) basis_64[((string[i] & 3) << 4) |
            ((string[i + 1] & 0xF0) >> 4)];
        p[j++] = (byte) basis_64[((string[i + 1] & 0xF) << 2)];
      }
      // Writes the final '=' that both leftover cases need.
      p[j++] = '=';
    }
    return new String(p, 0, j);
  }

  private static byte[] basis_64 = (byte[]) ("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").getBytes();
  /**
   * Filled once in the static block and shared by all instances; it is indexed by byte value and
   * read only by fromBase64.
   */
  private static byte pr2six[];

  static {
      // Entries 0 to 63 are digit values; an entry of 64 is above the limit that fromBase64
      // counts, so a byte with that entry ends the count.
      byte[] bs = new byte[256];
      bs[0] = 64;
      bs[1] = 64;
      bs[2] = 64;
      bs[3] = 64;
      bs[4] = 64;
      bs[5] = 64;
      bs[6] = 64;
      bs[7] = 64;
      bs[8] = 64;
      bs[9] = 64;
      bs[10] = 64;
      bs[11] = 64;
      bs[12] = 64;
      bs[13] = 64;
      bs[14] = 64;
      bs[15] = 64;
      bs[16] = 64;
      bs[17] = 64;
      bs[18] = 64;
      bs[19] = 64;
      bs[20] = 64;
      bs[21] = 64;
      bs[22] = 64;
      bs[23] = 64;
      bs[24] = 64;
      bs[25] = 64;
      bs[26] = 64;
      bs[27] = 64;
      bs[28] = 64;
      bs[29] = 64;
      bs[30] = 64;
      bs[31] = 64;
      bs[32] = 64;
      bs[33] = 64;
      bs[34] = 64;
      bs[35] = 64;
      bs[36] = 64;
      bs[37] = 64;
      bs[38] = 64;
      bs[39] = 64;
      bs[40] = 64;
      bs[41] = 64;
      bs[42] = 64;
      bs[43] = 62;
      bs[44] = 64;
      bs[45] = 64;
      bs[46] = 64;
      bs[47] = 63;
      bs[48] = 52;
      bs[49] = 53;
      bs[50] = 54;
      bs[51] = 55;
      bs[52] = 56;
      bs[53] = 57;
      bs[54] = 58;
      bs[55] = 59;
      bs[56] = 60;
      bs[57] = 61;
      bs[58] = 64;
      bs[59] = 64;
      bs[60] = 64;
      bs[61] = 64;
      bs[62] = 64;
      bs[63] = 64;
      bs[64] = 64;


      bs[66] = 1;
      bs[67] = 2;
      bs[68] = 3;
      bs[69] = 4;
      bs[70] = 5;
      bs[71] = 6;
      bs[72] = 7;
      bs[73] = 8;
      bs[74] = 9;
      bs[75] = 10;
      bs[76] = 11;
      bs[77] = 12;
      bs[78] = 13;
      bs[79] = 14;
      bs[80] = 15;
      bs[81] = 16;
      bs[82] = 17;
      bs[83] = 18;
      bs[84] = 19;
      bs[85] = 20;
      bs[86] = 21;
      bs[87] = 22;
      bs[88] = 23;
      bs[89] = 24;
      bs[90] = 25;
      bs[91] = 64;

      bs[92] = 64;
      bs[93] = 64;
      bs[94] = 64;
      bs[95] = 64;
      bs[96] = 64;
      bs[97] = 26;
      bs[98] = 27;
      bs[99] = 28;
      bs[100] = 29;
      bs[101] = 30;
      bs[102] = 31;
      bs[103] = 32;
      bs[104] = 33;
      bs[105] = 34;
      bs[106] = 35;
      bs[107] = 36;
      bs[108] = 37;
      bs[109] = 38;
      bs[110] = 39;
      bs[111] = 40;
      bs[112] = 41;
      bs[113] = 42;
      bs[114] = 43;
      bs[115] = 44;
      bs[116] = 45;
      bs[117] = 46;
      bs[118] = 47;
      bs[119] = 48;
      bs[120] = 49;
      bs[121] = 50;
      bs[122] = 51;
      bs[123] = 64;
      // Every byte value from 124 up is outside the alphabet.
      for (int i=124; i<256; i++) {
         bs[i] = (byte) (64);
      }

      // Publishes the finished table only after every entry is set.
      pr2six = bs;
  }


} //end ClientCert
