/*
 * Manages a time-limited trial mode. It holds a flag that expired() reports, a fixed expiry day
 * that can be formatted for display, and a ready-made raw HTTP response announcing the expiry.
 */
package com.seldabex.servletexec;

import java.text.DateFormat;
import java.util.Calendar;

/**
 *  This class manages beta time stamping.
 */

public class Beta {

    public final static boolean BETA = false; // Set to true to enable beta.

    private final static int EXPIRY_YEAR = 2001;
    private final static int EXPIRY_MONTH = 5;
    private final static int EXPIRY_DAY = 30;
    private static boolean EXPIRED = false; // Set to true to expire beta.

    private static String EXPIRED_DATE;

    /**
     * Prints a boxed notice built from two localized status messages only when the flag is set,
     * and returns the flag in either case.
     */
    public static boolean expired() {
        if (EXPIRED) {
            System.out.println(" ");
            System.out.println("********************************************************************");
            System.out.println("******                                                        ******");
            System.out.println("******      " + StatusMsg.getMessage("BETA_EXPIRED1") + "        ******");
            System.out.println("******  " + StatusMsg.getMessage("BETA_EXPIRED2") + " ******");
            System.out.println("******                                                        ******");
            System.out.println("********************************************************************");
            System.out.println(" ");
        }
        return EXPIRED;
    }

    public static String getExpiredDate() { return EXPIRED_DATE; }

    public static String getExpiredDate(int style) {
        // Starts from the current instant and overwrites year, month and day, so the time of day
        // is carried along but dropped by the date-only formatter. Calendar months count from
        // zero, and style is a DateFormat constant such as DateFormat.LONG.
        Calendar expiredDate = Calendar.getInstance();
        DateFormat formatter = DateFormat.getDateInstance(style);

        expiredDate.set(EXPIRY_YEAR, EXPIRY_MONTH, EXPIRY_DAY);
        return formatter.format(expiredDate.getTime());
    }

    public static byte[] getExpiredReply() {
        StringBuffer reply = new StringBuffer();
        // The status line and headers end in CRLF, and the empty line after Content-type separates
        // them from the HTML body. getBytes encodes with the platform default charset.
        reply.append("HTTP/1.0 200 OK\r\nServer: ServletExecAS/4.1.1.28\r\n");
        reply.append("MIME-Version: 1.0\r\nContent-type: text/html\r\n\r\n");
        reply.append("<html><head><title>ServletExec Beta Has Expired</title></head><body bgcolor=#ffffff>");
        reply.append("<center><h2><font color=#FF0000>ServletExec Beta Has Expired</font></h2>");
        reply.append("<p>The request could not be processed because the ServletExec beta has expired.");
        reply.append("<p>Please contact the site administrator.</center></body></html>");
        return reply.toString().getBytes();
    }
}
