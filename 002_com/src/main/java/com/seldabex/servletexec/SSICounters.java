package com.seldabex.servletexec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

final public class SSICounters
{

    private static final String counterHdr ="# \n\n" +
        "# This file contains the SSI counters.\n" +
        "# \n" +
        "# <counter name>.value - the value of the counter\n" +
        "# <counter name>.zero  - the last time the counter was zeroed\n";

    private String serverHost;

    private String appName;

    /** A Hashtable of counter names and values. The counter name is the
        given name, or for one of the special counters 
            daycnt    
            weekcnt   
            monthcnt  
            totalcnt  
        the real path of the page followed by the counter name.
     */
    public Hashtable cntValues = new Hashtable();
   
    /** A Hashtable of counter names and their last reset date. The counter
        name is the given name, or for one of the special counters 
           daycnt    
           weekcnt   
           monthcnt  
           totalcnt
        the real path of the page followed by the counter name.
     */
    public Hashtable cntZeros  = new Hashtable();


    public SSICounters(String serverHost, String appName)
    {
        this.serverHost = serverHost;
        this.appName = appName;
        ReadCounterPrefs();
    }


    public void destroy()
    {
        WriteCounterPrefs();
    }


    /** get the value of a counter from the counter hashtable

        @param  req     the current HttpServletRequest
        @param  counter the name of the counter
        @param  incr    if true, increment the countes value

        @return the value of the counter, starting at "0" if it doesn't exist

    */
    public synchronized String getCounterValue(HttpServletRequest req, 
                                               String counter, boolean incr)
    {
        String cntName = getCounterName(req, counter);
        String count = (String)cntValues.get(cntName);
        // A new counter starts at "0" with a zero date of now, so counterReset always finds a date
        // for it.
        if (count == null) {
            cntValues.put(cntName, "0");
            cntZeros.put(cntName, new Date());
            count = new String("0");
        }
        else if (cntZeros.get(cntName) == null) {
            cntZeros.put(cntName, new Date());
        }
        // now check to see if any periods need to be reset
        if (counterReset(counter, cntName))
            count = (String)cntValues.get(cntName);
        if (incr) {
            // Values are stored as decimal strings. A non-numeric value read from the file makes
            // parseInt throw a NumberFormatException.
            count = String.valueOf(Integer.parseInt(count) + 1);
            cntValues.put(cntName, count);
        }
        return count;
    }


    /** get the last zero date of a counter from the counter hashtable

        @param  req     the current HttpServletRequest
        @param  counter the name of the counter 

        @return the last zero date of the counter or the current 
                date if it doesn't exist

    */
    public synchronized Date getCounterZero(HttpServletRequest req, 
                                            String counter)
    {
        String cntName = getCounterName(req, counter);
        Date lastzero = (Date)cntZeros.get(cntName);
        // Creates the counter, as getCounterValue does, so asking for the date also starts the
        // counter at "0".
        if (lastzero == null) {
            Date now = new Date();
            cntValues.put(cntName, "0");
            cntZeros.put(cntName, now);
            lastzero = now;
        }
        // now check to see if any periods need to be reset
        if (counterReset(counter, cntName))
            lastzero = (Date)cntZeros.get(cntName);
        return lastzero;
    }

    // create a counter name based on the page URI for the special 
    // counters; other counters keep their given name

    private String getCounterName(HttpServletRequest req, String counter)
    {
        String cntName = null;
        // Only these four names are kept per page, keyed as the page's real path, then FS, then
        // the name. Every other name is shared across all pages.
        if (counter.equals("daycnt")  ||
            counter.equals("weekcnt") || 
            counter.equals("monthcnt")||
            counter.equals("totalcnt"))
            cntName = new StringBuffer(String.valueOf(req.getRealPath(
                                    ((Request)req).URI()))).append(
                                    ServletExec.FS).append(counter).toString();
        else
            cntName = counter;
        return cntName;
    }


    // check to see if a counter should be 0'd based on type

    private boolean counterReset(String counter, String cntName)
    {
        if (counter.equals("daycnt")) {
            Date now = new Date();
            Date lastZero = (Date)cntZeros.get(cntName);
            // A day counter resets when the day of month or the month changes. The year is not
            // compared.
            if (now.getDate() != lastZero.getDate() ||
                now.getMonth() != lastZero.getMonth()) {
                cntValues.put(cntName, "0");
                cntZeros.put(cntName, now);
                return true;
            }
        }
        else if (counter.equals("weekcnt")) {
            Date now = new Date();
            Date lastZero = (Date)cntZeros.get(cntName);
            // Days until the next Sunday, counted from the weekday of the last reset. For example,
            // a last reset on Wednesday the 29th of January gives getDay 3, so zeroDays is 4 and
            // zeroDate is 33, which the switch below rolls over to the 2nd of February.
            int zeroDays = 7 - lastZero.getDay();
            int zeroDate  = lastZero.getDate() + zeroDays;
            int zeroMonth = lastZero.getMonth();
            int zeroYear = lastZero.getYear();
            int febdays = 28;
            // getYear counts years from 1900, so divisibility by 4 gives the same answer as it
            // would on the full year.
            if (lastZero.getYear() % 4 == 0) febdays++;
            switch (zeroMonth) {
                case 0: // January
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth++; }
                    break; 
                case 1: // February
                    if (zeroDate > febdays) { zeroDate -= febdays; zeroMonth++;}
                    break;
                case 2: // March
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth++; }
                    break;
                case 3: // April
                    if (zeroDate > 30) { zeroDate -= 30; zeroMonth++; }
                    break;
                case 4: // May
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth++; }
                    break;
                case 5: // June
                    if (zeroDate > 30) { zeroDate -= 30; zeroMonth++; }
                    break;
                case 6: // July
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth++; }
                    break;
                case 7: // August
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth++; }
                    break;
                case 8: // September
                    if (zeroDate > 30) { zeroDate -= 30; zeroMonth++; }
                    break;
                case 9: // October
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth++; }
                    break;
                case 10: // November
                    if (zeroDate > 30) { zeroDate -= 30; zeroMonth++; }
                    break;
                case 11: // December
                    // December rolls over into January of the following year.
                    if (zeroDate > 31) { zeroDate -= 31; zeroMonth = 0; zeroYear++;}
                    break;
                default:
            }
            // Reset once today is on or after the computed Sunday. The stored zero date then
            // becomes now, not that Sunday.
            if ((now.getYear()  > zeroYear) ||
                (now.getYear()  == zeroYear && now.getMonth() > zeroMonth) ||
                (now.getYear()  == zeroYear && now.getMonth() == zeroMonth &&
                 now.getDate() >= zeroDate)) {
                cntValues.put(cntName, "0");
                cntZeros.put(cntName, now);
                return true;
            }
        }
        else if (counter.equals("monthcnt")) {
            // reset whenever the month differs from the last reset
            Date now = new Date();
            Date lastZero = (Date)cntZeros.get(cntName);
            // A month counter resets when the month changes. The year is not compared.
            if (now.getMonth() != lastZero.getMonth()) {
                cntValues.put(cntName, "0");
                cntZeros.put(cntName, now);
                return true;
            }
        }
        return false;
    }


    /**
        Fills the counter tables from the given properties, using the
        <counter name>.value and <counter name>.zero keys
     */
    private void UpdateCounterPrefs(Properties prop)
    {
        Enumeration enumeration = prop.keys();
        while(enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            String val = (String)prop.get(key);
            if (key.endsWith(".value")) {
                // ".value" is 6 characters, so this strip leaves the bare counter name.
                cntValues.put(key.substring(0, key.length()-6), val);
            }
            else if (key.endsWith(".zero")) {
                // The writer emits "null" when a counter has no zero date. Such entries are
                // skipped, and unparsable dates are logged and left out. Dates are read in the
                // Date.toString form that WriteCounterPrefs writes.
                if (!val.equals("null")) {
                    try {
                        cntZeros.put(key.substring(0, key.length()-5), 
                                 new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy",
                                     Locale.US).parse(val));
                    }
                    catch (Exception e) {
                        ServletExec.logException(e);
                    }
                }
            }
        }
    }


    /**
        Reads the SSI counter preferences from ssicounters.properties if it
        exists, otherwise reads them in from SSICounters.pref
     */
    private void ReadCounterPrefs()
    {
        try {
            String proppath;
            if (appName != null)
                proppath = new StringBuffer(String.valueOf(
                            ServletExec.prefFolder)).append(serverHost).append(
                            ServletExec.FS).append(appName).append(
                            ServletExec.FS).append("ssicounters.properties")
                            .toString();
            else
                proppath = new StringBuffer(String.valueOf(
                            ServletExec.prefFolder)).append(serverHost).append(
                            ServletExec.FS).append("ssicounters.properties")
                            .toString();
            String pref = ServletExec.ReadFile(proppath);
            if (pref != null) {
                Properties counters = new Properties();
                // '=' and line breaks are all separators, so a key or value cannot contain '='.
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                while(st.hasMoreTokens()) {
                    String key = st.nextToken().trim();
                    if (key.length() > 0 && key.charAt(0) != '#') {
                        // A key with no value after it ends the read, and nothing from this file
                        // is applied.
                        if (!st.hasMoreTokens()) return;
                        String val = st.nextToken().trim();
                        counters.put(key, val);
                    }
                }
                UpdateCounterPrefs(counters);
                // Returning here skips the legacy file and the rewrite.
                return;
            }
            String filepath;
            if (appName != null)
                filepath = new StringBuffer(String.valueOf(
                            ServletExec.prefFolder)).append(serverHost).append(
                            ServletExec.FS).append(appName).append(
                            ServletExec.FS).append("SSICounters.pref").toString();
            else
                filepath = new StringBuffer(String.valueOf(
                            ServletExec.prefFolder)).append(serverHost).append(
                            ServletExec.FS).append("SSICounters.pref").toString();
            pref = ServletExec.ReadFile(filepath);
            if (pref != null) {
                StringTokenizer st = new StringTokenizer(pref, "=\r\n");
                // The legacy file alternates lines, a value entry and then a zero-date entry for
                // the same name.
                boolean cntValue = true;
                while(st.hasMoreTokens()) {
                    String key = st.nextToken();
                    if (!st.hasMoreTokens()) return;
                    String val = st.nextToken();
                    if (cntValue) {
                        cntValues.put(key, val);
                        cntValue = false;
                    }
                    else {
                        cntZeros.put(key, new Date(val));
                        cntValue = true;
                    }
                }
                // The legacy file is removed only after all its entries have been loaded.
                File file = new File(filepath);
                file.delete();
            }
            // This also runs when neither file exists, creating a properties file that holds only
            // the header.
            WriteCounterPrefs();
        }
        catch (SecurityException e) {
            ServletExec.logException(e);
        }
        catch (Exception e) {
            ServletExec.logException(e);
        }
    }


    /**
        Writes counter values to a file.
     */
    private void WriteCounterPrefs()
    {
        try {
            String filepath;
            if (appName != null)
                filepath = new StringBuffer(String.valueOf(
                            ServletExec.prefFolder)).append(serverHost).append(
                            ServletExec.FS).append(appName).append(
                            ServletExec.FS).append("ssicounters.properties")
                            .toString();
            else
                filepath = new StringBuffer(String.valueOf(
                            ServletExec.prefFolder)).append(serverHost).append(
                            ServletExec.FS).append("ssicounters.properties")
                            .toString();
            File file = new File(filepath);
            // An existing read-only file is reported and left as is. A missing file is created by
            // FileOutputStream.
            if (file.exists()) {
                if (!file.canWrite()) {
                    Object[] args = new Object [] { filepath };
                    System.err.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_WRITE_FAILED"), args));
                    return;
                }
            }
            FileOutputStream outStream = new FileOutputStream(file);
            PrintStream out = new PrintStream(outStream);
            out.print(counterHdr);
            // Each counter is written as two lines, name.value and name.zero, matching what
            // UpdateCounterPrefs parses.
            Enumeration enumeration = cntValues.keys();
            while (enumeration.hasMoreElements()) {
                String name = (String)enumeration.nextElement();
                out.print(new StringBuffer(String.valueOf(name)).append(
                              ".value=").append(cntValues.get(
                              name)).append("\n").toString());
                out.print(new StringBuffer(String.valueOf(name)).append(
                              ".zero=").append(cntZeros.get(
                              name)).append("\n").toString());
            }
            out.close();
            outStream.close();
        }
        catch (SecurityException e) {
            ServletExec.logException(e);
        }
        catch (Exception e) {
            ServletExec.logException(e);
        }
    }

}
