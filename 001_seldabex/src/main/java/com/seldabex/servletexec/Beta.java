/*
 * Holds a compile-time beta switch and a fixed expiry date, and builds the messages shown once a
 * beta has expired. expired() prints a console banner. getExpiredHdr and getExpiredMsg return
 * separate byte arrays, header first and HTML body second, which together form a complete HTTP/1.0
 * response.
 */
package com.seldabex.servletexec;

import java.text.DateFormat;
import java.util.Calendar;

public class Beta {

    public static final boolean BETA = false;

    /** 
     * The expiry date of the beta
     */
 
    private static final int EXPIRY_YEAR = 2007;
    /**
     * This value goes straight into Calendar.set, which counts months from zero, so it is one less
     * than the month's usual number.
     */
    private static final int EXPIRY_MONTH = 10;
    private static final int EXPIRY_DAY = 30;

    private static boolean EXPIRED = false;
    private static String EXPIRED_DATE;

    /**
     * When the EXPIRED flag is set, prints a framed banner with the BETA_EXPIRED1 and
     * BETA_EXPIRED2 status messages to standard output; returns the flag in either case.
     */
    public static boolean expired() {

	if (EXPIRED) {
	    System.out.println(" ");
	    System.out.println("********************************************************************");
	    System.out.println("******                                                        ******");
	    System.out.println("******      "+StatusMsg.getMessage("BETA_EXPIRED1")+"        ******");
	    System.out.println("******  "+StatusMsg.getMessage("BETA_EXPIRED2")+" ******");
	    System.out.println("******                                                        ******");
	    System.out.println("********************************************************************");
	    System.out.println(" ");
	}
	return EXPIRED;
    }

    public static String getExpiredDate() {
	return EXPIRED_DATE;
    }

    /**
     * Formats the expiry date with a DateFormat style constant such as DateFormat.SHORT or
     * DateFormat.LONG in the default locale. The time of day stays at the current moment, but a
     * date-only format does not show it.
     */
    public static String getExpiredDate(int style) {

        Calendar expire = Calendar.getInstance();
	DateFormat dtFormat = DateFormat.getDateInstance(style);
	// Calendar month is zero based
	expire.set(EXPIRY_YEAR, EXPIRY_MONTH, EXPIRY_DAY);

	return dtFormat.format(expire.getTime());
    }

    /**
     * The header ends with a blank line (the double CRLF), so the HTML from getExpiredMsg can
     * follow directly. getBytes uses the platform default charset.
     */
    public static byte[] getExpiredHdr() {


        StringBuffer reply = new StringBuffer();

        reply.append("HTTP/1.0 200 OK\r\n" +
		     "Server: " + ProductInfo.PRODUCT_NAME +
		     "AS/"+ServletExec.VERSION+"\r\n");

        reply.append("MIME-Version: 1.0\r\n" +
		     "Content-type: text/html\r\n\r\n");

        return reply.toString().getBytes();


    }

    public static byte[] getExpiredMsg () {

	StringBuffer reply = new StringBuffer();

	reply.append("<html><head><title>" + ProductInfo.PRODUCT_NAME + " Beta Has Expired</title></head><body bgcolor=#ffffff>");
	reply.append("<center><h2><font color=#FF0000>" + ProductInfo.PRODUCT_NAME + " Beta Has Expired</font></h2>");
	reply.append("<p>The request could not be processed because the " + ProductInfo.PRODUCT_NAME + " beta has expired.");
	reply.append("<p>Please contact the site administrator.</center></body></html>");

	return reply.toString().getBytes();
    }
}
