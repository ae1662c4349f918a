/*
 * Serves the SSI servlet's admin pages over HTTP Basic credentials, then dispatches on the raw
 * query string. The query either renders the frameset, the contents menu, the counter table or the
 * file-cache form, or applies posted counter or cache changes and then re-renders the matching
 * page. At the start of each request, admin copies the servlet's host, counter tables and file
 * cache into static fields, and the rendering helpers read those fields. Because admin is static
 * and synchronized, one request at a time sets and uses them. The rootuser flag set during login
 * decides whether the cache size can be edited.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SSIAdmin
{
    private static boolean javaScriptEnabled = true;
 
    /**
     * Host passed to the standard page header.
     */
    private static String serverHost;
 
    /**
     * Maps each counter name to its value as a String; cntZeros maps the same names to the Date
     * each was last zeroed. Both are the servlet's own tables, so edits here change the live
     * counters.
     */
    private static Hashtable cntValues;
    private static Hashtable cntZeros;
 
    private static SSIFileCache ssiFileCache;
 
    private static String alias;
    /**
     * True for a user holding ServletExecAdminRole, false for the servlet's own configured user.
     */
    private static boolean rootuser;
 
    /**
     * Synchronized on the class because every helper below shares the static fields assigned here.
     */
    public static synchronized void admin(SSIServlet ssiServlet, HttpServletRequest req,
                             HttpServletResponse res)
	                     throws ServletException, IOException
    {
	    // The same charset name is turned into the decoding used for posted forms in SetCounters
	    // and SetFileCache.
	    res.setContentType("text/html; charset="+AdminMsg.getMessage("CHARSET"));
        PrintWriter output = res.getWriter();
 
        String queryArgs = req.getQueryString();
 
        StringBuffer username = new StringBuffer();
        StringBuffer password = new StringBuffer();
 
        serverHost = ssiServlet.serverHost;
 
        cntValues = ssiServlet.counters.cntValues;
        cntZeros  = ssiServlet.counters.cntZeros;
 
        ssiFileCache = ssiServlet.fileCache;
 
        // the frames link back to this page's own URI (its context path and SSI suffix)
        alias = htmlEncode(req.getRequestURI());
 
        String agent = req.getHeader("user-agent");
        if (agent != null)
        {
            // Requires MSIE after the first character, so "Mozilla/4.0 (compatible; MSIE 6.0)"
            // gives count 23 and disables the flag. With no header the flag keeps its value from
            // the previous request.
            int count = agent.indexOf("MSIE");
 
            if (count > 0)
                javaScriptEnabled = false;
            else
                javaScriptEnabled = true;
        }
 
        // the admin login: a user in the role ServletExecAdminRole with its password
        {
            // Fills the two buffers from the request; false sends a 401 with a Basic challenge so
            // the browser asks for credentials.
            if (!((Request) req).UsernamePassword(username, password))
            {
                res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                res.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
                output.print(ErrorPageMsg.getMessage("NO_USERNAME_PASSWORD"));
                return;
            }
 
            SecurityUser admin = (SecurityUser) ServletExec.Users.get(username.toString());
            // A full admin needs a known user who has the role and a matching password.
            if (admin == null || admin.getRoles().get("ServletExecAdminRole") == null || !password.toString().equals(admin.getPassword()))
            {
                // Fallback to the servlet's configured user: the username must be non-empty and
                // match, and the password must match too unless the server type is 0 and the OS is
                // named Windows NT or Windows 2000.
                if (ssiServlet.info.getUsername().length() > 0 && ssiServlet.info.getUsername().equals(username.toString()) && ((ServletExec.context.getServerType() == 0 && (ServletExec.OS.equalsIgnoreCase("Windows NT") || ServletExec.OS.equalsIgnoreCase("Windows 2000"))) || ssiServlet.info.getPassword().equals(password.toString())))
                {
                    rootuser = false;
                }
                else
                {
                    res.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    res.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
                    output.print(ErrorPageMsg.getMessage("BAD_USERNAME_PASSWORD"));
                    return;
                }
            }
            else
                rootuser = true;
        }
 
        // Query names are compared case-insensitively; a missing query or default.html gives the
        // frameset, and an unknown one gives the frameset plus a logged message.
        if (queryArgs != null && !queryArgs.equalsIgnoreCase("default.html"))
        {
            if (queryArgs.equalsIgnoreCase("contents.html"))
                ReturnContents(res, output);
            else if (queryArgs.equalsIgnoreCase("counters.html"))
                ReturnCounters(req, res, output);
            else if (queryArgs.equalsIgnoreCase("SetCounters"))
            {
                // PostArgs supplies the form body, which the Set methods decode.
                SetCounters(req, res, output, ((Request) req).PostArgs());
            }
            else if (queryArgs.equalsIgnoreCase("filecache.html"))
                ReturnFileCache(req, res, output);
            else if (queryArgs.equalsIgnoreCase("SetFileCache"))
            {
                SetFileCache(req, res, output, ((Request) req).PostArgs());
            }
            else
            {
                ReturnDefault(res, output);
                Object[] args = { queryArgs };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_ADMIN_REQ"), args));
            }
        }
        else
            ReturnDefault(res, output);
    }
 
    /**
     * Left frame holds the menu named contents; the right frame, named main, opens on the counters
     * page.
     */
    private static void ReturnDefault(HttpServletResponse response, PrintWriter output) throws IOException
    {
        output.print("<html><head><title>SSIServlet Administration</title></head>");
        output.print("<frameset cols=\"145, *\">");
        output.print("<frame src=\"" + alias + "?contents.html\"\tname=\"contents\">");
        output.print("<frame src=\"" + alias + "?counters.html\"\tname=\"main\">");
        output.print("</frameset>");
        output.print("</html>");
    }
 
    private static void ReturnContents(HttpServletResponse response, PrintWriter output) throws IOException
    {
        // Base target main makes the menu links load in the right-hand frame.
        output.print("<html><head><base target=\"main\"></head>");
        output.print("<h1>Contents</h1>");
        output.print("<p><a href=\"" + alias + "?counters.html\">\tCounters</a>");
        output.print("<p><a href=\"" + alias + "?filecache.html\">\tFile Cache</a>");
        output.print("</html>");
    }
 
    private static void ReturnCounters(HttpServletRequest request, HttpServletResponse response, PrintWriter output) throws IOException
    {
        // The header's form posts back to ?SetCounters, which is where the buttons in each row are
        // submitted.
        output.print(AdminServlet.StandardHeader(request.getRequestURI() + "?SetCounters", SSIAdminMsg.getMessage(SSIAdminMsg.SSI_COUNTERS), serverHost, request.getHeader("USER-AGENT")));
 
        output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
        output.print("<th>" + SSIAdminMsg.getMessage(SSIAdminMsg.NAME) + "</th>");
        output.print("<th>" + SSIAdminMsg.getMessage(SSIAdminMsg.VALUE) + "</th>");
        output.print("<th>" + SSIAdminMsg.getMessage(SSIAdminMsg.LAST_ZEROED) + "</th>");
        output.print("<th>" + SSIAdminMsg.getMessage(SSIAdminMsg.COMMANDS) + "</th>");
 
        // Rows come out in Hashtable order, not sorted by name.
        Enumeration enumeration = cntValues.keys();
 
        if (cntValues.size() > 0 && enumeration != null)
        {
            while (enumeration.hasMoreElements())
            {
                String name = (String) enumeration.nextElement();
                String value = (String) cntValues.get(name);
                Date zeroed = (Date) cntZeros.get(name);
 
                output.print("<tr>");
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\">" + htmlEncode(name) + "</td>");
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\">" + htmlEncode(value) + "</td>");
                // A counter never zeroed shows "null", from string concatenation of a missing
                // Date.
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\">" + zeroed + "</td>");
                // Both buttons are named after the counter, so a click posts counter=label and
                // SetCounters tells the action apart by the label text.
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=\"Submit\" name=\"" + htmlEncode(name) + "\" value=\"" +
                            SSIAdminMsg.getMessage(SSIAdminMsg.ZERO_BUTTON) + "\">");
                output.print("&nbsp;<input type=\"Submit\" name=\"" + htmlEncode(name) + "\" value=\"" + SSIAdminMsg.getMessage(SSIAdminMsg.REMOVE_BUTTON) + "\"></td>");
                output.print("</tr>");
            }
            output.print("</table>");
        }
        else
            output.print("<tr><td bgcolor=#ffffee class=\"alertText\" colspan=4>* " +
                        SSIAdminMsg.getMessage(SSIAdminMsg.NO_COUNTERS) + "</td></tr></table>");
 
        output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");
        output.println(SSIAdminMsg.getMessage(SSIAdminMsg.QUICK_HELP_COUNTERS));
        output.println("</td></tr></table>");
 
        output.print(AdminServlet.StandardFooter);
    }
 
    /**
     * String.valueOf turns null into the text "null"; five characters are escaped, so a"b<c
     * becomes a&quot;b&lt;c.
     */
    private static String htmlEncode(String text)
    {
        String s = String.valueOf(text);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
 
    /**
     * Each decoded pair names a counter and carries the label of the clicked button. Zero sets the
     * value to "0" and records the time; Remove deletes the counter from both tables. Any other
     * label is ignored, and with no posted body the page is simply re-rendered.
     */
    private static void SetCounters(HttpServletRequest request, HttpServletResponse response, PrintWriter output, String postArgs) throws IOException
    {
        NVPair nvp;
 
        if (postArgs != null)
        {
	        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
            Decoder dec = new Decoder(postArgs, enc);
 
            while ((nvp = dec.getNVPair()) != null)
            {
                String counter = nvp.name;
                String action  = nvp.value;
 
                if (action == null || action.length() <= 0)
                    continue;
                // Matched against the same localized labels ReturnCounters printed, so the two
                // must use identical messages.
                if (action.equalsIgnoreCase(SSIAdminMsg.getMessage(SSIAdminMsg.ZERO_BUTTON)))
                {
                    cntValues.put(counter, "0");
                    cntZeros.put(counter, new Date());
                }
                else if (action.equalsIgnoreCase(SSIAdminMsg.getMessage(SSIAdminMsg.REMOVE_BUTTON)))
                {
                    cntValues.remove(counter);
                    cntZeros.remove(counter);
                }
            }
        }
        ReturnCounters(request, response, output);
    }
 
    /**
     * Renders the cache form posting to ?SetFileCache; the radio pair reflects the enabled flag,
     * and the maximum size is shown in kilobytes.
     */
    private static void ReturnFileCache(HttpServletRequest request, HttpServletResponse response, PrintWriter output)
        throws IOException
    {
        output.print(AdminServlet.StandardHeader(request.getRequestURI() + "?SetFileCache", SSIAdminMsg.getMessage(SSIAdminMsg.SSI_FILE_CACHE), serverHost, request.getHeader("USER-AGENT")));
 
        output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
 
        output.print("<TR>");
        output.print("<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + SSIAdminMsg.getMessage(SSIAdminMsg.FILE_CACHE) + "</TD>");
        if (ssiFileCache.fileCacheEnabled)
        {
            output.print("<td bgcolor=#ffffee class=\"normalText\"><input type=radio name=\"filecacheenabled\" value=\"true\" checked>" +
                    SSIAdminMsg.getMessage(SSIAdminMsg.ENABLED) + " ");
            output.print("<input type=radio name=\"filecacheenabled\" value=\"false\">" +
                    SSIAdminMsg.getMessage(SSIAdminMsg.DISABLED) + "</td>");
        }
        else
        {
            output.print("<td bgcolor=#ffffee class=\"normalText\"><input type=radio name=\"filecacheenabled\" value=\"true\">" +
                    SSIAdminMsg.getMessage(SSIAdminMsg.ENABLED) + " ");
            output.print("<input type=radio name=\"filecacheenabled\" value=\"false\" checked>" +
                    SSIAdminMsg.getMessage(SSIAdminMsg.DISABLED) + "</td>");
        }
        output.print("</tr>");
 
        output.print("<tr>");
        output.print("<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" + SSIAdminMsg.getMessage(SSIAdminMsg.FILE_CACHE_SIZE) + "</td>");
        // Only a rootuser gets an editable size field; others see the value as text. Integer
        // division means 102400 bytes shows as 100.
        if (rootuser)
            output.print("<td bgcolor=#ffffee class=\"normalText\"><input type=text size=8 name=\"filecachemaxsize\" value=\"" +
                    ssiFileCache.fileCacheMaxSize / 1024 + "\"> K Bytes</td>");
        else
            output.print("<td bgcolor=#ffffee class=\"normalText\">" + ssiFileCache.fileCacheMaxSize / 1024 + " K Bytes</td>");
        output.print("</tr>");
 
        output.print("</table>");
 
        // The field names Submit and Flush Cache are the names SetFileCache matches.
        output.print("<p><input type=\"Submit\" name=\"Submit\" value=\"" + SSIAdminMsg.getMessage(SSIAdminMsg.SUBMIT_BUTTON) + "\">");
        output.print("&nbsp;<INPUT TYPE=reset value=\"" + SSIAdminMsg.getMessage(SSIAdminMsg.RESET_BUTTON) + "\">");
        output.print("&nbsp;&nbsp;&nbsp;&nbsp;<input type=\"Submit\" name=\"Flush Cache\" value=\"" + SSIAdminMsg.getMessage(SSIAdminMsg.FLUSH_CACHE_BUTTON) + "\">");
 
        output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");
        output.print(SSIAdminMsg.getMessage(SSIAdminMsg.QUICK_HELP_FILE_CACHE));
        output.println("</td></tr></table>");
 
        output.print(AdminServlet.StandardFooter);
    }
 
    /**
     * Applies posted pairs in the order they arrive, saves the preferences once if a body was
     * posted, and re-renders the form.
     */
    private static void SetFileCache(HttpServletRequest request, HttpServletResponse response, PrintWriter output, String postArgs) throws IOException
    {
        NVPair nvp;
       
        if (postArgs != null)
        {
	        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
            Decoder dec = new Decoder(postArgs, enc);
           
            while ((nvp = dec.getNVPair()) != null)
            {
                if (nvp.name.equalsIgnoreCase("filecacheenabled"))
                {
                    // Any value other than "true" disables the cache and empties it at once.
                    if (nvp.value.equalsIgnoreCase("true"))
                        ssiFileCache.fileCacheEnabled = true;
                    else
                    {
                        ssiFileCache.fileCacheEnabled = false;
                        ssiFileCache.fileCache.removeAllElements();
                    }
                }
                else if (nvp.name.equalsIgnoreCase("filecachemaxsize"))
                {
                    try
                    {
                        // The posted value is in kilobytes and is clamped to between 10 and 25000
                        // before conversion, so "5" becomes 10240 bytes and "30000" becomes
                        // 25600000.
                        ssiFileCache.fileCacheMaxSize = Integer.parseInt(nvp.value);
                        if (ssiFileCache.fileCacheMaxSize < 10)
                            ssiFileCache.fileCacheMaxSize = 10;
                        else if (ssiFileCache.fileCacheMaxSize > 25000)
                            ssiFileCache.fileCacheMaxSize = 25000;
                        ssiFileCache.fileCacheMaxSize = ssiFileCache.fileCacheMaxSize * 1024;
                        while (ssiFileCache.fileCacheMaxSize > ssiFileCache.fileCacheSize)
                        {
                            if (ssiFileCache.fileCache.isEmpty())
                                break;
                            ssiFileCache.fileCache.removeElement(ssiFileCache.fileCache.lastElement());
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        ServletExec.logException(e);
                        // A non-numeric value is logged and replaced with 100 KB, which is 102400
                        // bytes.
                        ssiFileCache.fileCacheMaxSize = 100 * 1024;
                    }
                }
                else if (nvp.name.equalsIgnoreCase("Flush Cache"))
                {
                    // Empties the cache without changing the enabled flag or the size.
                    ssiFileCache.fileCache.removeAllElements();
                    System.out.println(StatusMsg.getMessage("FLUSHED_SSI_CACHE"));
                }
                else if (nvp.name.equalsIgnoreCase("Submit"))
                {}
                else
                {
                    // Unknown field names are logged with their values and otherwise ignored.
                    Object[] args = { nvp.name, nvp.value };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_UNKOWN_SSI_SETTING"), args));
                }
            }
            // Runs for every posted body, including one that only flushes the cache.
            ssiFileCache.WriteFileCachePrefs();
        }
        ReturnFileCache(request, response, output);
    }
}
