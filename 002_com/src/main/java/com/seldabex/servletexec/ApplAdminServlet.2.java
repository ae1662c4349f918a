/*
 * Builds the per-application administration pages as HTML written straight to a PrintWriter: a
 * menu of links into the admin servlet, a form for viewing the tail of the application's servlet
 * log, and a table for configuring servlets. Each static routine takes the request, the writer and
 * the ApplicationInfo or ServerHostInfo describing the application, then emits a page: usually
 * AdminServlet's shared header, a body with localized text from ApplAdminMsg, and the shared
 * footer. Log viewing is a round trip. ReturnViewLogs draws the form, and its posted "logfile" and
 * "entries" fields come back to ViewLogEntries, which redraws the form with those values and
 * appends the chosen file's last lines. The servlet table numbers its form fields with a running
 * counter so posted values can be matched back to their servlets.
 */
package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every routine shown is static and writes into the writer it is given. The servlet keeps no
 * per-request state of its own.
 */
public final class ApplAdminServlet extends HttpServlet
{

    // indicates Microsoft Internet Explorer
    private static boolean msie = true;

    /**
     * Reuses AdminServlet's footer string, so pages from both admin areas end the same way.
     */
    public static final String StandardFooter =
        AdminServlet.StandardFooter;

    /**
     * Writes the menu page: a styled title with the application name, then groups of links for
     * "Application", "Servlets", "Filters", an optional "SSI" group and "Security". The links
     * point into the admin servlet under the request's context path.
     */
    private static void ReturnContents(
        HttpServletRequest request, HttpServletResponse response,
        PrintWriter out, ApplicationInfo applInfo) throws IOException
    {
        // Unix clients get a Helvetica-first font stack with sizes one point larger for links and
        // two for titles (12pt title, 10pt links). Other clients get a Verdana-first stack (10pt,
        // 9pt).
        boolean unix = AdminServlet.clientIsUnix(request);
        out.println("<HTML><HEAD>");
        out.println("<STYLE TYPE=\"TEXT/CSS\">");
        out.println("<!--");
        if (unix)
        {
            out.println(".title    { font-family: Helvetica, Verdana,  Arial, sans-serif; color: #FFCC00; font-size: 12pt; font-weight: bold }");
            out.println("a:link    { font-family: Helvetica, Verdana,  Arial, sans-serif; color: #CCCCCC; font-size: 10pt; font-weight: bold; text-decoration: none }");
            out.println("a:visited { font-family: Helvetica, Verdana,  Arial, sans-serif; color: #CCCCCC; font-size: 10pt; font-weight: bold; text-decoration: none }");
        }
        else
        {
            out.println(".title    { font-family: Verdana, Helvetica, Arial, sans-serif; color: #FFCC00; font-size: 10pt; font-weight: bold }");
            out.println("a:link    { font-family: Verdana, Helvetica, Arial, sans-serif; color: #CCCCCC; font-size:  9pt; font-weight: bold; text-decoration: none }");
            out.println("a:visited { font-family: Verdana, Helvetica, Arial, sans-serif; color: #CCCCCC; font-size:  9pt; font-weight: bold; text-decoration: none }");
        }
        out.println("a:hover   { color: #FFFFFF; text-decoration: underline }");
        out.println("-->");
        out.println("</STYLE>");
        // Every link on this page opens in the window or frame named "main" rather than replacing
        // the menu itself.
        out.println("<BASE TARGET=\"main\">");
        out.println("</HEAD>");
        out.println("<BODY BGCOLOR=#006666 ALINK=#FFFFFF><DIV STYLE=\"margin: 0\">");
        out.println("<TABLE BORDER=0 CELLSPACING=0 CELLPADDING=6>");
        // The application-name heading follows the same unix split, 13pt versus 11pt, and
        // overrides the size set by the title class.
        int headerSize = (unix ? 13 : 11);
        out.println("<TR><TD><SPAN CLASS=\"title\" STYLE=\"font-size: " +
            headerSize + "pt\">" + applInfo.getName() + "</SPAN></TD></TR>");
        out.println("<TR><TD><SPAN CLASS=\"title\">" +
           ApplAdminMsg.getMessage("APPLICATION") + "</SPAN><BR>");
        out.println("<SPAN STYLE=\"line-height: 0.95\">");
        // Each link is the context path plus "/admin?" and a page token; for example, a context
        // path of "/shop" gives "/shop/admin?options.html".
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?options.html\">" +
                  ApplAdminMsg.getMessage("OPTIONS") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?initParams.html\">" +
                  ApplAdminMsg.getMessage("INIT_PARAMETERS") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?welcomeFiles.html\">" +
                  ApplAdminMsg.getMessage("WELCOME_FILES") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?sessionConfiguration.html\">" +
                  ApplAdminMsg.getMessage("SESSION_TRACKING") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?mimeMappings.html\">" +
                  ApplAdminMsg.getMessage("MIME_MAPPINGS") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?errorPages.html\">" +
                  ApplAdminMsg.getMessage("ERROR_PAGES") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?taglibs.html\">" +
                  ApplAdminMsg.getMessage("TAG_LIBRARIES") + "</A><BR>");

        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?listeners.html\">" +
                  ApplAdminMsg.getMessage("LISTENERS") + "</A><BR>");

        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?viewlogs.html\">" +
                  ApplAdminMsg.getMessage("VIEW_LOGS") + "</A><BR>");
        out.print("</SPAN></TD></TR>");
        out.println("<TR><TD><SPAN CLASS=\"title\">" +
           ApplAdminMsg.getMessage("SERVLETS") + "</SPAN><BR>");
        out.println("<SPAN STYLE=\"line-height: 0.95\">");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?servlets.html\">" +
                  ApplAdminMsg.getMessage("CONFIGURE") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?mappings.html\">" +
                  ApplAdminMsg.getMessage("MAPPINGS") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?loaded.html\">" +
                  ApplAdminMsg.getMessage("LOADED") + "</A><BR>");
        out.print("</SPAN></TD></TR>");
        out.println("<TR><TD><SPAN CLASS=\"title\">" +
           ApplAdminMsg.getMessage("FILTERS") + "</SPAN><BR>");
        out.println("<SPAN STYLE=\"line-height: 0.95\">");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?filters.html\">" +
                  ApplAdminMsg.getMessage("CONFIGURE") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?filtermappings.html\">" +
                  ApplAdminMsg.getMessage("MAPPINGS") + "</A><BR>");
        out.print("</SPAN></TD></TR>");

        // add "SSI" links if SSIServlet is mapped to a suffix
        int index = applInfo.suffixServlets.indexOf("SSIServlet");
        // suffixServlets and suffixAliases are read as parallel vectors: the position of the first
        // "SSIServlet" entry picks its alias from the same position. Only that first mapping
        // produces links, and when there is none the SSI group is left out.
        if (index != -1)
        {
            // get SSIServlet alias
            String alias = (String)applInfo.suffixAliases.elementAt(index);

            out.println("<TR><TD><SPAN CLASS=\"title\">" +
               ApplAdminMsg.getMessage("SSI") + "</SPAN><BR>");
            out.println("<SPAN STYLE=\"line-height: 0.95\">");
            // The alias loses its first character before being appended to "/ssiadmin". Both SSI
            // pages are then selected by the query token after "?".
            out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/ssiadmin" +
                      alias.substring(1) + "?counters.html\">" +
                      ApplAdminMsg.getMessage("COUNTERS") + "</A><BR>");
            out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/ssiadmin" +
                      alias.substring(1) + "?filecache.html\">" +
                      ApplAdminMsg.getMessage("FILE_CACHE") + "</A>");
            out.println("</SPAN></TD></TR>");
        }

        // add "Security" tree
        out.println("<TR><TD><SPAN CLASS=\"title\">" +
           ApplAdminMsg.getMessage("SECURITY") + "</SPAN><BR>");
        out.println("<SPAN STYLE=\"line-height: 0.95\">");
        // The security links use bare tokens (access, roles, constraints) rather than the ".html"
        // page names used by the groups above.
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?access\">" +
                  ApplAdminMsg.getMessage("ACCESS") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?roles\">" +
                  ApplAdminMsg.getMessage("ROLEDEFN") + "</A><BR>");
        out.print("&nbsp;&nbsp;<A HREF=\"" + request.getContextPath() + "/admin?constraints\">" +
                  ApplAdminMsg.getMessage("CONSTRAINTS") + "</A><BR>");
        out.print("</SPAN></TD></TR>");

        out.print("</TABLE></CENTER></BODY></HTML>");
    }

    /**
     * Delegates entirely to AdminServlet, so the about page is identical in both admin areas.
     */
    private static void ReturnAbout(HttpServletRequest request,
           PrintWriter out) throws IOException
    {
        AdminServlet.ReturnAbout(request, out);
    }

    /**
     * First visit to the log viewer. Only the form is drawn, preselecting "Servlet.log" and 25
     * entries, and no log content is read until the form is posted to ViewLogEntries.
     */
    private static void ReturnViewLogs(HttpServletRequest request,
        PrintWriter out, ServerHostInfo info, ApplicationInfo appl)
        throws IOException
    {
        // show the form with the default values
        DisplayViewLogsForm(request, out, info, appl, 25, "Servlet.log");

        // write the standard footer
        out.print(StandardFooter);
    }

    /**
     * Draws a form posting to "/admin?ViewLogEntries" with a select named "logfile" and a text
     * field named "entries", the two fields ViewLogEntries decodes. viewLog decides which option
     * is marked selected, and entries fills the text field.
     */
    private static void DisplayViewLogsForm(HttpServletRequest request,
        PrintWriter out, ServerHostInfo info, ApplicationInfo appl,
        int entries, String viewLog) throws IOException
    {
        out.print(StandardHeader(request.getContextPath() + "/admin?ViewLogEntries",
            appl.getName() + ": " + ApplAdminMsg.getMessage("CAP_VIEW_LOGS"),
            info.serverHost, request.getHeader("USER-AGENT")));
        out.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
        out.print("<TR>");
        out.print("<TD ALIGN=RIGHT WIDTH=\"40%\" CLASS=\"headerText\">" +
           ApplAdminMsg.getMessage("LOG_FILE") + "</TD>");
        out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><select name=\"logfile\">");

        // see if Servlet.log exists
        File f = new File(appl.logger.slogName);
        if (f.exists())
        {
            if (viewLog.equals("Servlet.log"))
                out.print("<option selected>Servlet.log");
            else
                out.print("<option>Servlet.log");
        }

        // now check for rotated logs
        int x = 1;
        // Rotated logs are probed as slogName.1, slogName.2 and so on, stopping at the first gap.
        // With .1 and .3 present but .2 missing, only Servlet.log.1 is listed.
        while (true)
        {
            f = new File(appl.logger.slogName + "." + x);
            if (f.exists())
            {
                if (viewLog.equals("Servlet.log." + x))
                    out.print("<option selected>Servlet.log." + x);
                else
                    out.print("<option>Servlet.log." + x);
                ++x;
            }
            else
                break;
        }
        out.print("</select>");
        out.print("</tr>");
        out.print("<tr>");
        out.print("<td align=right NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">" +
                  ApplAdminMsg.getMessage("DISPLAY_LAST") + ": </td>");
        // entries is echoed back, so after a post the field shows the value actually used, for
        // example 25 when the user typed 0.
        out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=text size=8 name=\"entries\" value=\"" + entries +
                  "\">" + ApplAdminMsg.getMessage("ENTRIES") + "</td>");
        out.print("</tr>");
        out.print("</table>");
        out.print("<p><input type=\"Submit\" value=\"" +
                  ApplAdminMsg.getMessage("VIEW_LOG_FILE_BUTTON") +
                  "\">&nbsp;<INPUT TYPE=\"reset\"  value=\"" +
                  ApplAdminMsg.getMessage("RESET_BUTTON") + "\"></p>");

        // write the quick help
        out.println(ApplAdminMsg.getMessage("QUICK_HELP_VIEW_LOGS"));
    }

    // escapes HTML special characters in strings
    // prior to adding them to a "log entries" page
    private static String encodeHTML(String s)
    {
        // Spaces become &nbsp; so that the browser keeps the column alignment of log lines. A null
        // argument throws NullPointerException.
        StringBuffer b = new StringBuffer(s.length());
        for (int i=0; i<s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                // Only these four characters are rewritten; for example, "a < b" becomes
                // "a&nbsp;&lt;&nbsp;b". Every other character is copied unchanged.
                case '<':
                    b.append("&lt;"); break;
                case '>':
                    b.append("&gt;"); break;
                case '&':
                    b.append("&amp;"); break;
                case ' ':
                    b.append("&nbsp;"); break;
                default:
                    b.append(c); break;
            }
        }
        return b.toString();
    }

    /**
     * Handles the posted log form. It decodes the fields, redraws the form with the submitted
     * values, then appends the most recent lines of the selected file, or an error block if the
     * name is refused or the file cannot be read.
     */
    private static void ViewLogEntries(HttpServletRequest request,
        PrintWriter out, String postArgs, ServerHostInfo info,
        ApplicationInfo appl) throws IOException
    {
        // get the arguments
        String logfile = null;
        // -1 marks a value that was not supplied. With the check after the loop, a missing, zero,
        // negative or unparsable entries value all end up as 25.
        int entries = -1;
        if (postArgs != null)
        {
            NVPair n;
            // Field values are decoded with the character encoding derived from the admin
            // messages' CHARSET entry rather than a fixed encoding.
            String enc = Response.convertCharSetToCharEncoding(
                AdminMsg.getMessage("CHARSET"));
            Decoder d = new Decoder(postArgs, enc);
            // Field names are compared case-insensitively. A field sent twice keeps its last
            // value, because each match overwrites the earlier one.
            while ((n = d.getNVPair()) != null)
            {
                if (n.name.equalsIgnoreCase("logfile"))
                    logfile = n.value;
                else if (n.name.equalsIgnoreCase("entries"))
                {
                    try
                    {
                        entries = Integer.parseInt(n.value);
                    }
                    catch (NumberFormatException e)
                    {
                        entries = 25;
                    }
                }
            }
        }

        // default number of entries to display is 25
        if (entries <= 0)
            entries = 25;

        // redisplay the form
        if (logfile == null)
            DisplayViewLogsForm(request, out, info, appl, entries, "Servlet.log");
        else
            DisplayViewLogsForm(request, out, info, appl, entries, logfile);

        // verify that it is ok to view the log file
        if (logfile != null)
        {
            // A refused name is raised as an ordinary Exception so it takes the same path as file
            // errors: a bold message, the exception text and a logged exception.
            try
            {
                // only the current log or a rotated log ("Servlet.log.N")
                // may be viewed; anything else sent from the browser is refused
                if (!logfile.equals("Servlet.log") && !logfile.matches("Servlet\\.log\\.[0-9]+")) {
                    // String.matches must match the whole name, so values such as
                    // "Servlet.log.2x", "Servlet.log." or "servlet.log" are refused. The refused
                    // text goes into the error message.
                    Object args[] = { logfile };
                    throw new Exception(MessageFormat.format(
                        ApplAdminMsg.getMessage("VIEWING_DISALLOWED"), args));
                }

                // flush the buffer if we are viewing from the current log
                if (logfile.equalsIgnoreCase("Servlet.log"))
                    appl.logger.FlushBuffer();

                FileInputStream fis;
                // "Servlet.log" is 11 characters, so any longer accepted name is a rotated log
                // whose suffix is kept. "Servlet.log.3".substring(11) is ".3", which opens
                // slogName + ".3"; the plain name opens slogName itself.
                if (logfile.length() > 11)
                    fis = new FileInputStream(appl.logger.slogName +
                        logfile.substring(11));
                else
                    fis = new FileInputStream(appl.logger.slogName);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                String s;
                // Serves as a sliding window over the file. The whole file is read line by line,
                // but only the tail is kept.
                Vector lines = new Vector();

                // add lines to a vector keeping only the last N entries
                while ((s = br.readLine()) != null)
                {
                    // The window holds at most entries lines: once it is full, the oldest line is
                    // dropped before each new one. With entries=3 and lines a, b, c, d the result
                    // is b, c, d; a file shorter than entries is shown whole.
                    if (lines.size() == entries)
                        lines.removeElementAt(0); // remove first element
                    lines.addElement(s);
                }
                br.close();

                // display the log
                out.print("<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
                // The caption states the requested count, not the number of lines found. A 10-line
                // file viewed with entries=25 is captioned as the last 25 entries.
                Object args[] = { new Integer(entries), logfile };
                out.print("<th>" +
                          MessageFormat.format(ApplAdminMsg.getMessage("DISPLAYING_LAST_X_ENTRIES_OF"), args) +
                          ".</th>");
                for (int i=0; i<lines.size(); ++i)
                {
                    out.print("<tr><td bgcolor=#ffffee style=\"font-size:9pt; font-family:MONOSPACE\">");
                    // Each log line becomes one monospaced table row. encodeHTML makes markup
                    // characters in the log show as text and keeps runs of spaces at their width.
                    out.print(encodeHTML((String)lines.elementAt(i)));
                    out.print("</td></tr>");
                }
                out.print("</table>");
            }
            catch (Exception e)
            {
                // The file name comes from the request and the message from the exception, so both
                // are passed through encodeHTML before being placed in the page. The exception is
                // also handed to ServletExec.logException.
                Object args[] = { new Integer(entries), encodeHTML(logfile) };
                out.print("<B>" +
                          MessageFormat.format(
                          ApplAdminMsg.getMessage("UNABLE_TO_DISPLAY_SOME_LOG_ENTRIES"), args) +
                          ".</B><P>");
                Object args2[] = { encodeHTML(String.valueOf(e)) };
                out.print(MessageFormat.format(
                    ApplAdminMsg.getMessage("CAUGHT_EXCEPTION"), args2));
                ServletExec.logException(e);
            }
        }

        // write the standard footer
        out.print(StandardFooter);
    }

    /**
     * checks if the table contains only the implicit servlets.
     */
    private static boolean containsOnlyTheImplicitServlets(Vector servletNames, ApplicationInfo applInfo)
    {
        // Null or empty counts as only-implicit, so ReturnServlets shows the add-a-servlet prompt
        // instead of an empty table.
        if(servletNames==null || servletNames.isEmpty()){
            return true; // there is no servlet at all
        }
        for (int i =0; i<servletNames.size(); i++)
        {
            String servletName = (String)servletNames.elementAt(i);
            JSServletConfig servletConfig = (JSServletConfig) applInfo.servletsPrefs.get(servletName);

            // Returns false at the first name that is neither JSP10Servlet nor ApplAdminServlet,
            // or that is JSP10Servlet with init parameters. For example, {ApplAdminServlet,
            // JSP10Servlet with no parameters} gives true, while adding any other name gives
            // false.
            if (!( servletName.equals("JSP10Servlet") ||
                    servletName.equals("ApplAdminServlet") ) ||
                            (servletName.equals("JSP10Servlet") && servletConfig.getInitParameters().size()!=0 ))
            {

                return false;
            }
        }
        return true;
    }


    /**
     * writes a form to configure servlets
     */
    private static void ReturnServlets(String message,
        HttpServletRequest request, PrintWriter out, ServerHostInfo info,
        ApplicationInfo applInfo, boolean writeError) throws IOException
    {

        // The header's form posts to "/admin?SetServlets". message, when given, is printed as is
        // above the table, and writeError adds the admin write-error text after it.
        out.print(AdminServlet.StandardHeader(request.getContextPath() + "/admin?SetServlets",
            applInfo.getName() + ": " + ApplAdminMsg.getMessage("CAP_CONFIG_SERVLETS"),
            info.serverHost, true, false,
            request.getHeader("USER-AGENT")));

        if (message != null)
            out.println(message);
        if (writeError)
            out.println(AdminMsg.getMessage("WRITE_ERROR"));

        out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
        out.println("<th bgcolor=#ffcc66>" +
            ApplAdminMsg.getMessage("SERVLET_NAME") + "</th>");
        out.println("<th bgcolor=#ffcc66>" +
            ApplAdminMsg.getMessage("LOAD_ORDER") + "</th>");
        out.println("<th bgcolor=#ffcc66>" +
            ApplAdminMsg.getMessage("REMOVE") + "</th>");

        // names of the configured servlets
        Vector servletNames = AdminServlet.HashKeysToVector(applInfo.servletsPrefs);

        // list the servlets unless only the implicit ones are configured
        if (!containsOnlyTheImplicitServlets(servletNames, applInfo))
        {
            // the counter gives every listed servlet a unique number so that
            // the submitted form fields can be matched to their servlet
            int counter =-1;
            // Rows follow the order of the vector built from servletsPrefs' keys. Each row reads
            // that servlet's JSServletConfig for its class name, init parameters and load order.
            for (int i =0; i<servletNames.size(); i++)
            {
                String servletName = (String)servletNames.elementAt(i);
                JSServletConfig servletConfig = (JSServletConfig) applInfo.servletsPrefs.get(servletName);

                // leave out ApplAdminServlet and JSP10Servlet when they use their
                // standard classes, unless JSP10Servlet has init parameters
                if ( ! ( ( servletName.equals("ApplAdminServlet") &&
                        servletConfig.getClassName().equals("com.seldabex.servletexec.ApplAdminServlet") ) ||
                    ( servletName.equals("JSP10Servlet") &&
                        servletConfig.getClassName().equals("com.seldabex.servletexec.JSP10Servlet") &&
                        servletConfig.getInitParameters().size() == 0 ) ) )
                {
                    // counter starts at -1 and rises only for rows actually shown, so fields are
                    // numbered 0, 1, 2 without gaps even when implicit servlets are skipped. For
                    // example, names [ApplAdminServlet, A, B] give servletName0=A and
                    // servletName1=B, with loadOrder0 and loadOrder1 beside them.
                    counter++;
                    out.println("<tr bgcolor=#ffffff>");
                    // The name link reloads this same request URI with action=edit and the servlet
                    // name in the query, inserted as it stands.
                    out.println("<td align=center width=\"55%\" bgcolor=#ffffee class=\"normalText\"><a href=\"" +
                        request.getRequestURI() + "?SetServlets=null&action=" + "edit" +"&servletName="+ servletName +
                            "\">" + servletName + "</a></td>");
                    // keep the servlet name in a hidden form element
                    out.println("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
                    out.println("<input type=hidden name=\"servletName" + counter + "\" value=\""+servletName+"\">");
                    out.print("<input type=text name=\"loadOrder" + counter + "\" value=\"");
                    // A negative load order is shown as an empty field, so only non-negative
                    // orders display a number.
                    if (servletConfig.getLoadOrder() < 0)
                    {
                        out.print("");
                    }
                    else
                    {
                        out.print(servletConfig.getLoadOrder());
                    }
                    out.println("\" size=3></td>");
                    out.print("<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
                    // All checkboxes share the name "remove" and carry the servlet name as value.
                    // Ticking several submits one "remove" value per ticked servlet.
                    out.println("<input type=checkbox name=\"remove\" value=\"" +
                        servletName + "\"></td>");

                    out.println("</tr>");
                }
            }

            // When the flag is set, the data table is closed and the button row goes into a second
            // table without the orange background. Either way, the closing tag after the buttons
            // ends whichever table is then open.
            if (msie)
            {
                // for IE, close the table before the buttons and open a new one
                out.println("</table>");
                out.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
            }

            out.println("<tr bgcolor=#ffffff>");

            // row of "Add", "Update" and "Remove" buttons
            out.println("<td align=center width=\"55%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" +
                ApplAdminMsg.getMessage("ADD_SERVLET_BUTTON") + "\"></td>");
            out.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" +
                ApplAdminMsg.getMessage("UPDATE_BUTTON") + "\"></td>");
            out.println("<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\"action\" value=\"" +
                ApplAdminMsg.getMessage("REMOVE_BUTTON") + "\"></td>");
            out.println("</tr>");
            out.println("</table>");
        }
        else
        {
            // if there are no servlets then ask the user to add one
            out.println("<tr bgcolor=#ffffff><td colspan=4><span class=\"alertText\">" +
                ApplAdminMsg.getMessage("ADD_SERVLET_MESSAGE") +
                "</span></td></tr>");
            out.println("</table>");
            out.println("<p><input type=submit name=\"action\" value=\"" +
               ApplAdminMsg.getMessage("ADD_SERVLET_BUTTON") + "\"></p>");
        }

        // write the quick help
        out.println(ApplAdminMsg.getMessage("QUICK_HELP_SERVLETS"));

        // write the standard footer
        out.println(StandardFooter);
    }

}
