/*
 * Builds the HTML pages of the servlet administration tool: editing one servlet's configuration,
 * listing loaded servlets so they can be reloaded or unloaded, and editing alias and MIME-type
 * filter mappings. Each Set method reads the posted form, changes the shared ServerHostInfo (its
 * servlet map, preference tables and parallel alias vectors), writes preferences where the page
 * edits them, and then calls the matching Return method to redraw the page with a status message.
 * The Return methods write a StandardHeader whose form posts back to this request's URI with the
 * handler's name as the query, then optional warnings, a table of inputs filled from the info
 * state, help text and StandardFooter. Servlet names, aliases and MIME types placed into cells and
 * input values go through escapeHtml.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;

/**
    * This class generates the html for the administration tool.
    */

public final class AdminServlet extends HttpServlet
{
    /*
     * msie, the class's flag in AdminServlet.java: when true, the pages use wider input fields and
     * split the loaded-servlets table before its button row.
     */

    public static final String	StandardFooter = AdminMsg.getMessage("STANDARD_FOOTER");

    /**
     * Escapes the five characters that are special in HTML text and in quoted attribute values.
     * For example, a<"b" becomes a&lt;&quot;b&quot;. A null input returns null.
     */
    private static String escapeHtml(String s)
    {
        if (s == null)
            return null;

        // The capacity only fits an input with nothing to escape; the buffer grows when an entity
        // such as &quot; replaces a single character.
        StringBuffer sb = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);

            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // The apostrophe uses a numeric reference, so a value inside a single-quoted
                // attribute cannot end that attribute early.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }

        return sb.toString();
    }



    /**
     * Adds a servlet (adding true) or replaces an existing one. It rejects a blank name or class,
     * and rejects a name that is already configured when adding. It then drops the configuration
     * under oldServletName, keeping its load order and load-at-init flag, and builds a new
     * JSServletConfig from the form and the posted argument rows. Finally it stores and writes the
     * servlet preferences and redraws either the servlet list or the edit page.
     */
    private static void EditServlet(boolean adding, Request request, Response response,
            PrintWriter output, String pArgs, ServerHostInfo info) throws IOException
    {
        // Holds the result of WriteServletsPrefs and is handed on to the page that is redrawn; it
        // stays false on the validation-error paths.
        boolean infoError = false;
        // -1 and false are kept when no old configuration is found, which is the normal case when
        // adding a new servlet.
        int order = -1;
        boolean load = false;
        String servletName = request.getParameter("servletName");
        String servletClass = request.getParameter("servletClass");

        // trim() makes a whitespace-only name or class such as "   " count as missing.
        if (servletName == null || servletName.trim().length() == 0 || servletClass == null
                || servletClass.trim().length() == 0)
        {
            String message = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("SERVLET_NAME_REQUIRED")
                    + "</P>";
            ReturnEditServlet(adding, message, request, response, output, info, false);
        }
        else
        {
            //
            //	Error check scenario: configuring a servlet for a name which
            // is already configured for a servlet.
            //

            if (adding == true && info.servletsPrefs.get(servletName) != null)
            {
                String message = "<P CLASS=\"errorText\">"
                        + AdminMsg.getMessage("SERVLET_ALREADY_CONFIGURED") + "</P>";
                ReturnEditServlet(adding, message, request, response, output, info, false);
                return;
            }

            //
            // We need to remove the servlet, and re-configure it.
            // The old name is looked up, not the new one.
            //

            String oldServletName = request.getParameter("oldServletName");
            // The old name is used so that a rename finds the previous entry; when adding, this
            // lookup can return null and the defaults above are kept.
            JSServletConfig servletConfig = info.getServlet(oldServletName);

            if (servletConfig != null)
            {
                order = servletConfig.getLoadOrder();
                load = servletConfig.getLoadAtInit();
            }

            //
            // Ok, Remove the servlet, and then re-add it
            //

            info.removeServlet(oldServletName);

            String servletCodeBase = request.getParameter("servletCodeBase");

            if (servletClass.endsWith(".class"))
            {
                // Six is the length of ".class", so "MyServlet.class" (15 characters) becomes
                // "MyServlet" (9 characters).
                servletClass = servletClass.substring(0, servletClass.length() - 6);
            }

            String argName;
            String argValue;
            String argOp;
            int i = 0;
            Vector argNames = new Vector();
            Vector argValues = new Vector();
            Vector argOps = new Vector();
            NVPair p;
            String ename;
            String evalue;

            // The charset named in the message bundle is converted to an encoding name, which the
            // Decoder uses to decode the raw post body.
            String encoding = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

            String buf = pArgs;
            Decoder d = new Decoder(buf, encoding);

            // The loop walks the decoded pairs in posted order and only acts on a pair named
            // argName followed by the current index. With pairs argName0, argValue0, argName1, the
            // first matches at i=0, argValue0 fails to match argName1 and is passed over, and
            // argName1 then matches. Names and values are read again through request.getParameter
            // rather than from the pair.
            while ((p = d.getNVPair()) != null)
            {
                ename = "argName" + Integer.toString(i);

                if (p.name.equals(ename))
                {
                    //
                    // We have at least one argument name. 
                    //

                    argName = request.getParameter(ename);

                    // A row with an empty name is dropped, but i still advances, so the next row
                    // (argName1, argName2, ...) can still be matched.
                    if (argName == null || argName.length() == 0)
                    {
                        i++;
                        continue;
                    }

                    evalue = "argValue" + Integer.toString(i);
                    argValue = request.getParameter(evalue);

                    // A row that has a name but no value is dropped in the same way.
                    if (argValue == null || argValue.length() == 0)
                    {
                        i++;
                        continue;
                    }

                    // Picks the quote character recorded for this argument: a single quote when
                    // the value holds a double quote after its first character, otherwise a double
                    // quote. For a"b, indexOf returns 1, so ' is stored.
                    if (argValue.indexOf('"') > 0)
                    {
                        argOp = "'";
                    }
                    else
                    {
                        argOp = "\"";
                    }

                    // The three vectors grow together, so index k of argNames, argValues and
                    // argOps always describes the same argument.
                    argNames.addElement(argName);
                    argValues.addElement(argValue);
                    argOps.addElement(argOp);

                    i++;
                }
            }

            JSServletConfig servlet;
            servlet = new JSServletConfig(info.context, servletName,
                    servletClass, servletCodeBase, "no", argNames, argValues, argOps);

            // Carries over the old entry's load order and load-at-init flag, so an edit does not
            // change when or whether the servlet is loaded at startup.
            servlet.setLoadOrder(order);
            servlet.setLoadAtInit(load);

            // Keyed by the new name; the duplicate check above only guards the adding case.
            info.servletsPrefs.put(servlet.getServletName(), servlet);

            // Servlets loaded at init are appended at the end of initOrder.
            if (servlet.getLoadAtInit())
                info.initOrder.addElement(servlet.getServletName());

            infoError = info.WriteServletsPrefs();

            String message;
            // Adding returns to the servlet list page, while an update stays on the edit page in
            // non-adding mode with the success message.
            if (adding == true)
            {
                message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("SERVLET_ADDED_SUCCESS")
                        + "</P>";

                ReturnServlets(message, request, response, output, info, infoError);
            }
            else
            {
                message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("SERVLET_UPDATED_SUCCESS")
                        + "</P>";
                ReturnEditServlet(false, message, request, response, output, info, infoError);
            }
        }
    }



    //
    // Loaded Servlets
    //

    private static void ReturnLoadedServlets(String message, Request request, Response response,
            PrintWriter output, ServerHostInfo info) throws IOException
    {
        // The form posts to this URI with the query SetLoaded, the same handler name
        // SetLoadedServlets reports in its bad-action log message.
        output.print(StandardHeader(request.getRequestURI() + "?SetLoaded",
                AdminMsg.getMessage("LOADED_SERVLETS"), info.serverHost, true, false,
                request.getHeader("USER-AGENT")));

        if (message != null)
        {
            output.println(message);
        }

        // A root web-application warning is added whenever applPath contains "/"; the alias and
        // filter pages make the same check.
        if (info.applPath.contains("/"))
        {
            output.println(AdminMsg.getMessage("WARNING_ROOT_WEB_APP"));
        }

        output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 "
                + "CELLPADDING=6 bgcolor=#ffcc66>");
        output.println("<th>" + AdminMsg.getMessage("SERVLET_NAME") + "</th>");
        output.println("<th>" + AdminMsg.getMessage("SERVLET_INFO") + "</th>");
        output.println("<th>" + AdminMsg.getMessage("RELOAD") + "</th>");
        output.println("<th>" + AdminMsg.getMessage("UNLOAD") + "</th>");

        // Names come from the keys of info.servlets, and each name is then looked up again in that
        // map to get its Servlet instance.
        Vector servlets = HashKeysToVector(info.servlets);

        // With no loaded servlets a single row spans all four columns and the table is closed
        // here, so no action buttons are written.
        if (servlets.size() == 0)
        {
            output.println("<tr bgcolor=#ffffff><td colspan=4><span class=\"alertText\">"
                    + AdminMsg.getMessage("NO_LOADED_SERVLETS") + "</span></td></tr>");
            output.println("</table>");
        }
        else
        {
            Servlet servlet;
            String servletName;

            for (int i = 0; i < servlets.size(); i++)
            {
                servletName = (String)servlets.elementAt(i);
                servlet = (Servlet)info.servlets.get(servletName);

                output.println("<tr>");

                output.println("<td align=center width=\"20%\" bgcolor=#ffffee "
                        + "class=\"normalText\">" + escapeHtml(servletName) + "</td>");

                // A null or empty info string is shown as a bold NOT_AVAILABLE message instead.
                if (servlet.getServletInfo() != null && servlet.getServletInfo().length() != 0)
                {
                    output.println("<td align=center width=\"50%\" bgcolor=#ffffee "
                            + "class=\"normalText\">" + servlet.getServletInfo() + "</td>");
                }
                else
                {
                    output.print("<td align=center width=\"50%\" bgcolor=#ffffee "
                            + "class=\"normalText\"><b>" + ApplAdminMsg.getMessage("NOT_AVAILABLE")
                            + "</b></td>");
                }

                output.print("<td align=center width=\"15%\" bgcolor=#ffffee "
                        + "class=\"normalText\">");

                // The checkbox values are the escaped names; SetLoadedServlets collects the ticked
                // ones with getParameterValues("reload") and getParameterValues("unload").
                output.println("<input type=checkbox name=\"reload\" value=\"" + escapeHtml(servletName)
                        + "\"></td>");

                output.print("<td align=center width=\"15%\" bgcolor=#ffffee "
                        + "class=\"normalText\">");

                output.println("<input type=checkbox name=\"unload\" value=\"" + escapeHtml(servletName)
                        + "\"></td>");

                output.println("</tr>");
            }

            if (msie)
            {
                output.println("</table>");
                output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
            }

            // All four buttons are submits named action, so the label of the clicked button
            // arrives as the action value. SetLoadedServlets compares that value with the same
            // message keys, so labels and comparisons must come from the same bundle.
            output.println("<tr bgcolor=#ffffff>");

            output.println("<td align=center width=\"20%\" "
                    + "class=\"normalText\"><input type=submit name=\"action\" value=\""
                    + AdminMsg.getMessage("RELOAD_ALL_BUTTON") + "\"></td>");

            output.println("<td align=center width=\"50%\" "
                    + "class=\"normalText\"><input type=submit name=\"action\" value=\""
                    + AdminMsg.getMessage("UNLOAD_ALL_BUTTON") + "\"></td>");

            output.println("<td align=center width=\"15%\" "
                    + "class=\"normalText\"><input type=submit name=\"action\" value=\""
                    + AdminMsg.getMessage("RELOAD_BUTTON") + "\"></td>");

            output.println("<td align=center width=\"15%\" "
                    + "class=\"normalText\"><input type=submit name=\"action\" value=\""
                    + AdminMsg.getMessage("UNLOAD_BUTTON") + "\"></td>");

            output.println("</tr>");
            output.println("</table>");
        }

        // The help table is printed whether or not any servlets are loaded.
        output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 "
                + "CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");

        output.println(AdminMsg.getMessage("HELP_LOADED_SERVLETS"));

        output.println("</td></tr></table>");

        output.println(StandardFooter);
    }



    /**
     * Dispatches on the localized label of the clicked button, changes info.servlets to match, and
     * then redraws the loaded-servlets page, with a status message only after a reload.
     */
    private static void SetLoadedServlets(Request request, Response response, PrintWriter output,
            String postArgs, ServerHostInfo info) throws IOException
    {
        // Starts true and becomes false on the first load failure; later successes do not reset
        // it, so a single failure gives the error message.
        boolean loadSuccessful = true;
        String encoding = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

        String action = request.getParameter("action", encoding);
        String message = null;

        // Only names still present in info.servlets are removed and destroyed; other names are
        // ignored, and message stays null, so the page shows no status.
        if (action.equals(AdminMsg.getMessage("UNLOAD_BUTTON")))
        {
            String names[] = request.getParameterValues("unload");

            if (names != null)
            {
                boolean servletLoaded;
                Servlet servlet;

                for (int i = 0; i < names.length; i++)
                {
                    servletLoaded = info.servlets.containsKey(names[i]);

                    if (servletLoaded == true)
                    {
                        // The entry is taken out of the map before destroy is called, so the map
                        // no longer holds the servlet being shut down.
                        servlet = (Servlet)info.servlets.remove(names[i]);

                        if (servlet != null)
                            servlet.destroy();
                    }
                }
            }
        }
        else if (action.equals(AdminMsg.getMessage("UNLOAD_ALL_BUTTON")))
        {
            Enumeration e = info.servlets.keys();
            Servlet servlet;

            String servletName;

            while (e.hasMoreElements())
            {
                servletName = (String)e.nextElement();
                servlet = (Servlet)info.servlets.remove(servletName);

                if (servlet != null)
                    servlet.destroy();
            }
        }
        else if (action.equals(AdminMsg.getMessage("RELOAD_ALL_BUTTON")))
        {
            // Each loaded servlet is removed and destroyed, then loaded again by name, first as a
            // configured servlet and, when that returns null, as an unconfigured one. A failure is
            // logged and clears loadSuccessful, but the loop goes on to the next name.
            Enumeration e = info.servlets.keys();
            Servlet servlet;
            String servletName;

            while (e.hasMoreElements())
            {
                servletName = (String)e.nextElement();
                servlet = (Servlet)info.servlets.remove(servletName);

                if (servlet != null)
                    servlet.destroy();

                try
                {
                    servlet = info.context.loadConfiguredServlet(servletName);

                    if (servlet == null)
                    {
                        servlet = info.context.loadUnconfiguredServlet(servletName);
                    }
                }
                catch (UnavailableException uae)
                {
                    ServletExec.logException(uae);
                    loadSuccessful = false;
                }
                catch (ServletException se)
                {
                    ServletExec.logException(se);
                    loadSuccessful = false;
                }
            }

            // This branch returns after redrawing, so the shared ReturnLoadedServlets call at the
            // end is not reached and the page is written only once.
            if (loadSuccessful)
            {
                message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("SERVLETS_RELOADED_SUCCESS")
                        + "</P>";
            }
            else
            {
                message = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("SERVLETS_RELOADED_ERROR")
                        + "</P>";
            }

            ReturnLoadedServlets(message, request, response, output, info);
            return;
        }
        else if (action.equals(AdminMsg.getMessage("RELOAD_BUTTON")))
        {
            // containsKey only decides whether a current instance is destroyed first; a ticked
            // name that is not loaded is still loaded through the same
            // configured-then-unconfigured sequence.
            String names[] = request.getParameterValues("reload");

            if (names != null)
            {
                boolean servletLoaded;
                Servlet servlet;

                for (int i = 0; i < names.length; i++)
                {
                    servletLoaded = info.servlets.containsKey(names[i]);

                    if (servletLoaded == true)
                    {
                        servlet = (Servlet)info.servlets.remove(names[i]);

                        if (servlet != null)
                            servlet.destroy();
                    }

                    try
                    {
                        servlet = info.context.loadConfiguredServlet(names[i]);

                        if (servlet == null)
                        {
                            servlet = info.context.loadUnconfiguredServlet(names[i]);
                        }
                    }
                    catch (UnavailableException uae)
                    {
                        ServletExec.logException(uae);
                        loadSuccessful = false;
                    }
                    catch (ServletException se)
                    {
                        ServletExec.logException(se);
                        loadSuccessful = false;
                    }
                }

                // A message is set only when at least one reload box was ticked; with none,
                // message stays null and the page shows no status.
                if (loadSuccessful)
                    message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("SERVLETS_RELOADED_SUCCESS")
                            + "</P>";
                else
                    message = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("SERVLETS_RELOADED_ERROR")
                            + "</P>";
            }
        }
        else
        {
            // An unrecognized action is logged to standard output, with "SetLoaded" as argument
            // {0} and the posted label as {1}, and the page is redrawn unchanged.
            Object[] args =
            {
                "SetLoaded", action
            };

            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_ADMIN_ACTION"),
                    args));
        }

        ReturnLoadedServlets(message, request, response, output, info);
    }



    //
    //Alias Section
    //

    private static void ReturnAliases(Request request, Response response, PrintWriter output,
            ServerHostInfo info, boolean infoError) throws IOException
    {
        // The form posts to this URI with the query SetAliases; the blank row, then every prefix
        // alias and then every suffix alias, share the field names servletAlias and servletNames.
        output.print(StandardHeader(request.getRequestURI() + "?SetAliases",
                AdminMsg.getMessage("SERVLET_ALIASES"), info.serverHost,
                request.getHeader("USER-AGENT")));

        // Set when SetAliases could not write the alias preferences.
        if (infoError)
        {
            output.println(AdminMsg.getMessage("WRITE_ERROR"));
        }

        String s;

        if (info.applPath.contains("/"))
        {
            output.println(AdminMsg.getMessage("WARNING_ROOT_WEB_APP"));
        }

        output.println("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 " + "bgcolor=#ffcc66 WIDTH=\"96%\">");
        output.println("<th>" + AdminMsg.getMessage("ALIAS_HDR") + "</th>");
        output.println("<th>" + AdminMsg.getMessage("SERVLET_NAMES") + "</th>");

        // The msie flag only chooses the input width here: 40 characters instead of 25.
        String argSize = (msie) ? "40" : "25";
        // The first row is always empty, so a new alias can be typed in; SetAliases skips it when
        // it is left blank.
        output.print("<tr>");
        output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                + "<input type=text size=" + argSize + " name=\"servletAlias\"></td>");
        output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                + "<input type=text size=" + argSize + " name=\"servletNames\"></td>");
        output.print("</tr>");

        Vector v1;
        int j;
        int size = info.prefixAliases.size();

        // prefixAliases and prefixServlets are parallel: entry j of one names the alias and entry
        // j of the other holds its Vector of servlet names.
        for (j = 0; j < size; j++)
        {
            s = (String)info.prefixAliases.elementAt(j);	// get servlet alias
            v1 = (Vector)info.prefixServlets.elementAt(j);	// get servlet name(s)

            output.print("<tr>");
            output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                    + "<input type=text size=" + argSize + " name=\"servletAlias\" value=\"" + escapeHtml(s)
                    + "\"></td>");
            output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                    + "<input type=text size=" + argSize + " name=\"servletNames\" value=\"");

            // Servlet names are joined with commas, the separator that SetAliases splits on, so
            // ["a", "b"] is shown as a,b.
            for (int i = 0; i < v1.size(); i++)
            {
                output.print(escapeHtml((String)v1.elementAt(i)));

                // A comma is written only between names, never after the last one.
                if (i + 1 < v1.size())
                    output.print(",");
            }

            output.print("\"></td>");
            output.print("</tr>");
        }

        // Suffix rows follow the prefix rows under the same field names; SetAliases tells them
        // apart only by a leading '*' in the alias.
        size = info.suffixAliases.size();

        for (j = 0; j < size; j++)
        {
            s = (String)info.suffixAliases.elementAt(j);	// get file extensions
            v1 = (Vector)info.suffixServlets.elementAt(j);	// get servlet name(s)

            output.print("<tr>");
            output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                    + "<input type=text size=" + argSize + " name=\"servletAlias\" value=\"" + escapeHtml(s)
                    + "\"></td>");
            output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                    + "<input type=text size=" + argSize + " name=\"servletNames\" value=\"");

            for (int i = 0; i < v1.size(); i++)
            {
                output.print(escapeHtml((String)v1.elementAt(i)));

                if (i + 1 < v1.size())
                    output.print(",");
            }

            output.print("\"></td>");
            output.print("</tr>");
        }

        output.print("</TABLE><P>");
        output.print("<input type=\"Submit\" name=\"Submit\" value=\""
                + AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");

        output.print("&nbsp;<INPUT TYPE=\"reset\" value=\"" + AdminMsg.getMessage("RESET_BUTTON")
                + "\">");

        // extra alias help for server type 5
        if (ServletExec.context.getServerType() == 5)
            output.print(AdminMsg.getMessage("HELP_ALIAS_AS"));

        // The general alias help is printed for every server type.
        output.print(AdminMsg.getMessage("HELP_ALIAS"));

        output.print(StandardFooter);
    }



    /**
     * Rebuilds the prefix and suffix alias tables from the posted rows, keeping each table sorted
     * longest first, writes them with WriteAliasesPrefs, and redraws the page.
     */
    private static void SetAliases(Request request, Response response, PrintWriter output,
            String pArgs, ServerHostInfo info) throws IOException
    {
        boolean infoError = false;
        StringTokenizer st;
        Vector names;
        String temp;
        int size;

        // Without a post body nothing is cleared or written, and the page is simply redrawn from
        // the current state.
        if (pArgs != null)
        {
            String encoding = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));

            Decoder d = new Decoder(pArgs, encoding);
            NVPair alias;
            NVPair servletNames;

            // All four vectors are emptied first, so the posted rows replace the whole set, and a
            // row cleared on the page removes that alias.
            info.prefixAliases.removeAllElements();
            info.prefixServlets.removeAllElements();
            info.suffixAliases.removeAllElements();
            info.suffixServlets.removeAllElements();

            // read alias / servlet names pairs until the first other field
            while ((alias = d.getNVPair()) != null && alias.name.equalsIgnoreCase("servletAlias"))
            {
                // Takes the next pair as this row's names field, which relies on servletAlias and
                // servletNames arriving in alternation as ReturnAliases writes them.
                servletNames = d.getNVPair();

                // A row with an empty alias or an empty names field is skipped, which covers the
                // blank entry row.
                if (alias.value.length() <= 0 || servletNames.value.length() <= 0)
                    continue;

                // StringTokenizer drops empty tokens and each name is trimmed, so "a, ,b" is not
                // split into an empty name; "a, b" gives ["a", "b"].
                st = new StringTokenizer(servletNames.value, ",");
                names = new Vector();

                while (st.hasMoreTokens())
                {
                    names.addElement(st.nextToken().trim());
                }

                // keep the aliases ordered longest (most specific) first

                if (alias.value.charAt(0) == '*')
                {
                    // The alias is inserted before the first existing suffix that is strictly
                    // shorter. With ["*.jsp"], "*.html" (6 characters) goes to index 0, while
                    // "*.htm" (5 characters, not longer than 5) falls through to the end.
                    size = info.suffixAliases.size();
                    int i;

                    for (i = 0; i < size; i++)
                    {
                        temp = (String)info.suffixAliases.elementAt(i);

                        if (alias.value.length() > temp.length())
                        {
                            info.suffixAliases.insertElementAt(alias.value, i);
                            info.suffixServlets.insertElementAt(names, i);
                            break;
                        }
                    }

                    // i equal to size means no shorter entry was found, so the alias and its names
                    // are appended, keeping both vectors aligned.
                    if (i == size)
                    {
                        info.suffixAliases.addElement(alias.value);
                        info.suffixServlets.addElement(names);
                    }
                }
                else
                {
                    // Prefix aliases are stored with a leading slash, so "servlet" becomes
                    // "/servlet" before its length is compared.
                    if (alias.value.charAt(0) != '/')
                        alias.value = '/' + alias.value;

                    // Uses the same longest-first insertion rule as the suffix table, so among
                    // equal lengths the earlier posted alias stays first.
                    size = info.prefixAliases.size();
                    int i;

                    for (i = 0; i < size; i++)
                    {
                        temp = (String)info.prefixAliases.elementAt(i);

                        if (alias.value.length() > temp.length())
                        {
                            info.prefixAliases.insertElementAt(alias.value, i);
                            info.prefixServlets.insertElementAt(names, i);
                            break;
                        }
                    }

                    if (i == size)
                    {
                        info.prefixAliases.addElement(alias.value);
                        info.prefixServlets.addElement(names);
                    }
                }
            }

            // The write result becomes infoError, which makes ReturnAliases print WRITE_ERROR.
            infoError = info.WriteAliasesPrefs();
        }

        ReturnAliases(request, response, output, info, infoError);
    }



    //
    //MIME  to servlet Filter section
    //

    private static void ReturnFilters(Request request, Response response, PrintWriter output,
            ServerHostInfo info, boolean infoError) throws IOException
    {
        // The form posts to this URI with the query SetFilters; each row pairs a MIME type with
        // one servlet name taken from info.servletFilters.
        output.print(StandardHeader(request.getRequestURI() + "?SetFilters",
                AdminMsg.getMessage("SERVLET_FILTERS"), info.serverHost,
                request.getHeader("USER-AGENT")));

        if (infoError)
        {
            output.println(AdminMsg.getMessage("WRITE_ERROR"));
        }

        String s0, s1;

        if (info.applPath.contains("/"))
        {
            output.println(AdminMsg.getMessage("WARNING_ROOT_WEB_APP"));
        }

        output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
        output.print("<th>" + AdminMsg.getMessage("MIME_TYPE") + "</th>");
        output.print("<th>" + AdminMsg.getMessage("SERVLET_NAME") + "</th>");

        // As on the alias page, the msie flag only widens the input fields.
        String argSize = (msie) ? "40" : "25";

        // An empty row comes first so that a new MIME type and servlet pair can be entered.
        output.print("<tr>");
        output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                + "<input type=text size=" + argSize + " name=\"mimeType\"></td>");
        output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                + "<input type=text size=" + argSize + " name=\"servletName\"></td>");
        output.print("</tr>");

        // One row is written per map entry, in the order the keys enumeration returns them, using
        // the key as the MIME type and the mapped value as the servlet name.
        Enumeration e = info.servletFilters.keys();

        if (e != null)
        {
            while (e.hasMoreElements())
            {
                s0 = (String)e.nextElement();					// get filter mime-type
                s1 = (String)info.servletFilters.get(s0);		// get servlet name

                output.print("<tr>");
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                        + "<input type=text size=" + argSize + " name=\"mimeType\" value=\"" + escapeHtml(s0)
                        + "\"></td>");
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\">"
                        + "<input type=text size=" + argSize + " name=\"servletName\" value=\"" + escapeHtml(s1)
                        + "\"></td>");
                output.print("</tr>");
            }
        }

        output.print("</table><p>");
        output.print("<input type=\"Submit\" name=\"Submit\" value=\""
                + AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");

        output.print("&nbsp;<INPUT TYPE=\"reset\" value=\"" + AdminMsg.getMessage("RESET_BUTTON")
                + "\"></CENTER>");

        // The filter help is placed in its own grey table below the submit and reset buttons.
        output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 "
                + "CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
        output.println("<tr><td bgcolor=#eeeeee>");

        output.print(AdminMsg.getMessage("HELP_FILTERS"));

        output.println("</td></tr></table>");

        output.print(StandardFooter);
    }

}
