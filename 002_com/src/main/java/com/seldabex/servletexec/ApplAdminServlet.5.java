/*
 * Builds the per-application administration pages of a servlet engine as HTML: a list of the
 * loaded servlets, the URL-to-servlet mapping update, the filter list and the add or edit filter
 * action. Each method writes a complete page to the supplied PrintWriter, taking labels and help
 * text from ApplAdminMsg. SetMappings and EditFilter change the vectors and tables held by the
 * ApplicationInfo they receive. They then call WriteDD and pass its boolean result to the page
 * they render as the write-error flag. The static msie flag is shared by all calls and changes
 * table layout.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public final class ApplAdminServlet extends HttpServlet {

    /**
     * Static and initialised to true; it chooses the argument field size in ReturnLoadedServlets
     * and, in ReturnFilters, whether the button row goes in a separate table.
     */
    private static boolean msie = true;

    /**
     * Taken from AdminServlet so that application pages and server admin pages end with the same
     * markup.
     */
    final static public String StandardFooter =
        AdminServlet.StandardFooter;

    /**
     * Replaces the five HTML-special characters with entity references so text can sit in element
     * content or in a double-quoted attribute. For example, a<"b" becomes a&lt;&quot;b&quot;. Null
     * comes back as null. The buffer starts at the input length and grows when entities make the
     * result longer.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '&': buf.append("&amp;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Writes a whole page: a header, a two-column table with one row per key of applInfo.servlets,
     * a help box and the footer. Row order is the order returned by HashKeysToVector.
     */
    private static void ReturnLoadedServlets(HttpServletRequest request,
        PrintWriter output, ServerHostInfo info, ApplicationInfo applInfo)
        throws IOException {

        output.print(StandardHeader(null, applInfo.getName() + ": " +
            ApplAdminMsg.getMessage("LOADED_SERVLETS"), info.serverHost,
            request.getHeader("USER-AGENT")));

        output.print("<TABLE BORDER=" + 0 + " CELLSPACING=" +
            2 + " CELLPADDING=" + 6 + " bgcolor=" + "#ffcc66" +
            " width=\"96%\">");

        output.print("<th>" + ApplAdminMsg.getMessage("SERVLET_NAME") + "</th>");
        output.print("<th>" + ApplAdminMsg.getMessage("SERVLET_INFO") + "</th>");

        String argSize = msie ? "40" : "30";

        // Each name from the key vector is looked up again in applInfo.servlets to get its Servlet
        // object.
        Vector servlets = AdminServlet.HashKeysToVector(applInfo.servlets);
        for (int i = 0; i < servlets.size(); i++) {

            String servletName = (String)servlets.elementAt(i);
            Servlet servlet = (Servlet)applInfo.servlets.get(servletName);

            output.print("<tr>");

            output.print("<td align=" + "center" + " bgcolor=" + "#ffffee" +
                " class=\"normalText\">" + escapeHtml(servletName) + "</td>");

            // A null and an empty servlet info string both produce the bold NOT_AVAILABLE cell.
            // Any other info text is printed as returned.
            if (servlet.getServletInfo() == null ||
                servlet.getServletInfo().length() == 0) {
                output.print("<td align=" + "center" + " bgcolor=" + "#ffffee" +
                    " class=\"normalText\"><b>" +
                    ApplAdminMsg.getMessage("NOT_AVAILABLE") +
                    "</b></td>");
            }
            else {
                output.print("<td align=" + "center" + " bgcolor=" + "#ffffee" +
                    " class=\"normalText\">" + servlet.getServletInfo() +
                    "</td>");
            }

            output.print("</tr>");
        }

        output.print("</TABLE>");

        output.print("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2" +
            " CELLPADDING=6 BGCOLOR=#EEEEEE>");
        output.print("<tr><td bgcolor=#eeeeee>");
        output.print(ApplAdminMsg.getMessage("HELP_LOADED"));
        output.print("</td></tr></table>");

        output.print(StandardFooter);
    }

    /**
     * With null postArgs nothing is changed and the current mappings are shown with writeError
     * false. Otherwise every mapping list and the default servlet are replaced by what the form
     * submits, so a pattern left out of the submission is dropped.
     */
    private static void SetMappings(HttpServletRequest request,
        PrintWriter output, String postArgs, ServerHostInfo info,
        ApplicationInfo applInfo)
        throws IOException {

        boolean writeError = false;

        if (postArgs != null) {

            // The form text is decoded with the encoding derived from the admin CHARSET message,
            // the same character set the admin pages declare.
            String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
            Decoder dec = new Decoder(postArgs, enc);
            NVPair urlPattern;

            // The alias, internal-alias and servlet vectors are parallel and must stay
            // index-aligned. That is why all of them are cleared together before rebuilding.
            applInfo.prefixAliases.removeAllElements();
            applInfo.prefixAliasesInternal.removeAllElements();
            applInfo.prefixServlets.removeAllElements();
            applInfo.suffixAliases.removeAllElements();
            applInfo.suffixServlets.removeAllElements();
            applInfo.exactAliases.removeAllElements();
            applInfo.exactAliasesInternal.removeAllElements();
            applInfo.exactServlets.removeAllElements();
            applInfo.defaultServlet = null;

            // Pairs are read two at a time, pattern then servlet name. The first pair whose name
            // is not urlPattern ends the loop, and any pairs after it are ignored.
            while ((urlPattern = dec.getNVPair()) != null) {

                // we should always get a urlPattern then a servlet name

                if (!urlPattern.name.equalsIgnoreCase("urlPattern")) {
                    break;
                }
                NVPair servletName = dec.getNVPair();

                // A blank pattern or servlet name makes the loop skip that mapping and go on to
                // the next pair.
                if (isWhiteSpace(urlPattern.value) ||
                    isWhiteSpace(servletName.value)) {
                    continue;
                }
                if (urlPattern.value.length() > 0 &&
                    servletName.value.length() > 0) {

                    if (urlPattern.value.startsWith("*.")) {

                        // Keeps suffixAliases ordered longest first. The new pattern goes before
                        // the first entry that is strictly shorter, so patterns of equal length
                        // keep submission order. For example, with ["*.html", "*.js"], adding
                        // "*.htm" (5 chars) passes "*.html" (6) and is inserted at index 1 ahead
                        // of "*.js" (4).
                        int size = applInfo.suffixAliases.size();
                        int i;

                        for (i = 0; i < size; i++) {
                            String temp =
                                (String) applInfo.suffixAliases.elementAt(i);
                            if (urlPattern.value.length() > temp.length()) {
                                applInfo.suffixAliases.insertElementAt(
                                    urlPattern.value, i);
                                applInfo.suffixServlets.insertElementAt(
                                    servletName.value, i);
                                break;
                            }
                        }
                        // When the loop finds no shorter entry, including when the list is empty,
                        // i equals size and the pattern is appended at the end.
                        if (i == size) {
                            applInfo.suffixAliases.addElement(urlPattern.value);
                            applInfo.suffixServlets.addElement(
                                servletName.value);
                        }
                    }
                    else if (urlPattern.value.endsWith("/*")) {

                        if (urlPattern.value.startsWith("/") == false) {
                            urlPattern.value = '/' + urlPattern.value;
                        }
                        // The same longest-first insertion applies here, with all three prefix
                        // vectors written at the same index. The internal vector holds the
                        // CanonicalizePath form of the pattern.
                        int size = applInfo.prefixAliases.size();
                        int i;

                        for (i = 0; i < size; i++) {
                            String temp =
                                (String) applInfo.prefixAliases.elementAt(i);
                            if (urlPattern.value.length() > temp.length()) {
                                applInfo.prefixAliases.insertElementAt(
                                    urlPattern.value, i);
                                applInfo.prefixAliasesInternal.insertElementAt(
                                    ApplicationInfo.CanonicalizePath(urlPattern.value), i);
                                applInfo.prefixServlets.insertElementAt(
                                    servletName.value, i);
                                break;
                            }
                        }
                        if (i == size) {
                            applInfo.prefixAliases.addElement(urlPattern.value);
                            applInfo.prefixAliasesInternal.addElement(
                                ApplicationInfo.CanonicalizePath(urlPattern.value));
                            applInfo.prefixServlets.addElement(
                                servletName.value);
                        }
                    }
                    else if (urlPattern.value.equals("/")) {
                        // If "/" is submitted more than once, the last servlet name wins.
                        applInfo.defaultServlet = servletName.value;
                    }
                    else {

                        // Exact paths get the same slash normalisation and the same longest-first
                        // ordering as prefixes.
                        if (urlPattern.value.startsWith("/") == false) {
                            urlPattern.value = '/' + urlPattern.value;
                        }
                        int size = applInfo.exactAliases.size();
                        int i;

                        for (i = 0; i < size; i++) {
                            String temp =
                                (String) applInfo.exactAliases.elementAt(i);
                            if (urlPattern.value.length() > temp.length()) {
                                applInfo.exactAliases.insertElementAt(
                                    urlPattern.value, i);
                                applInfo.exactAliasesInternal.insertElementAt(
                                    ApplicationInfo.CanonicalizePath(urlPattern.value), i);
                                applInfo.exactServlets.insertElementAt(
                                    servletName.value, i);
                                break;
                            }
                        }
                        if (i == size) {
                            applInfo.exactAliases.addElement(urlPattern.value);
                            applInfo.exactAliasesInternal.addElement(
                                ApplicationInfo.CanonicalizePath(urlPattern.value));
                            applInfo.exactServlets.addElement(
                                servletName.value);
                        }
                    }
                }
            }

            // We always need to have the following mappings present

            if (applInfo.prefixAliases.contains("/servlet/*") == false) {
                applInfo.prefixAliases.addElement("/servlet/*");
                applInfo.prefixAliasesInternal.addElement("/servlet/*");
                applInfo.prefixServlets.addElement("invoker");
            }
            if (applInfo.exactAliases.contains("/admin") == false) {
                applInfo.exactAliases.addElement("/admin");
                applInfo.exactAliasesInternal.addElement("/admin");
                applInfo.exactServlets.addElement("ApplAdminServlet");
            }
            if (applInfo.suffixAliases.contains("*.jsp") == false) {
                applInfo.suffixAliases.addElement("*.jsp");
                applInfo.suffixServlets.addElement("JSP10Servlet");
            }

            // The flag returned here is passed on so that ReturnMappings can report it.
            writeError = applInfo.WriteDD();

        }

        ReturnMappings(request, output, info, applInfo, writeError);
    }
    
    /**
     * Renders the filter list inside a form that posts to the context path plus
     * "/admin?SetFilters". The message is printed unescaped, so callers pass finished HTML. Each
     * filter gets an edit link and a remove checkbox.
     */
    private static void ReturnFilters(String message,
        HttpServletRequest request, PrintWriter output,
        ServerHostInfo info, ApplicationInfo applInfo,
        boolean writeError) throws IOException {

        output.print(AdminServlet.StandardHeader(
            request.getContextPath() + "/admin?SetFilters",
            applInfo.getName() + ": " + ApplAdminMsg.getMessage("CAP_CONFIG_FILTERS"),
            info.serverHost, true, false,
            request.getHeader("USER-AGENT")));

        if (message != null) {
            output.println(message);
        }
        if (writeError) {
            output.println(AdminMsg.getMessage("WRITE_ERROR"));
        }

        output.println("<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=" +
            2 + " CELLPADDING=" + 6 + " bgcolor=" + "#ffcc66" + ">");

        output.println("<th bgcolor=#ffcc66>" + ApplAdminMsg.getMessage("FILTER_NAME") +
            "</th>");

        output.println("<th bgcolor=#ffcc66>" + ApplAdminMsg.getMessage("REMOVE") +
            "</th>");

        Vector filters = AdminServlet.HashKeysToVector(applInfo.filters);

        // With no filters, the page shows a single alert row instead of filter rows. Only the add
        // button is offered, placed below the closed table.
        if (filters.size() != 0) {

            for (int i = 0; i < filters.size(); i++) {

                // The escaped name is reused as the link's query value, as the link text and as
                // the checkbox value.
                String name = escapeHtml((String)filters.elementAt(i));

                output.println("<tr bgcolor=#ffffff>");

                output.println("<td align=" + "center" + " width=\"70%\"" +
                    " bgcolor=" + "#ffffee" + " class=\"normalText\">" +
                    "<a href=\"" + escapeHtml(request.getRequestURI()) + "?" + "SetFilters" +
                    "=" + "null" + "&" + "action" + "=" + "edit" + "&" + "filterName" +
                    "=" + name + "\">" + name + "</a></td>");

                output.print("<td align=" + "center" + " width=\"15%\"" +
                    " bgcolor=" + "#ffffee" + " class=\"normalText\">");
                output.println("<input type=checkbox" + " name=\"" + "remove" +
                    "\"" + " value=\"" + name + "\">" + "</td>");

                output.println("</tr>");
            }

            // When msie is set, the filter table is closed and the buttons get their own table.
            // Otherwise the button row continues the filter table.
            if (msie) {
                output.println("</table>");
                output.println("<TABLE WIDTH=\"96%\" BORDER=0" +
                    " CELLSPACING=2 CELLPADDING=6>");
            }

            output.println("<tr bgcolor=#ffffff>");

            output.println("<td align=center width=\"70%\" class=\"normalText\">" +
                "<input type=submit name=\"" + "action" + "\"" + " value=\"" +
                ApplAdminMsg.getMessage("ADD_FILTER_BUTTON") + "\"" + "></td>");

            output.println("<td align=center width=\"15%\" class=\"normalText\">" +
                "<input type=submit name=\"" + "action" + "\"" + " value=\"" +
                ApplAdminMsg.getMessage("REMOVE_BUTTON") + "\"" + "></td>");

            output.println("</tr>");

            output.println("</table>");
        }
        else {
            // The empty-list layout uses an alert row with colspan 4 in place of filter rows, then
            // closes the table.
            output.println("<tr bgcolor=#ffffff><td colspan=" +
                4 + "><span class=\"alertText\">" +
                ApplAdminMsg.getMessage("ADD_FILTER_MESSAGE") +
                "</span></td></tr>");

            output.println("</table>");

            output.println("<p><input type=submit name=\"" + "action" + "\"" +
                " value=\"" +
                ApplAdminMsg.getMessage("ADD_FILTER_BUTTON") + "\">" + "</p>");

        }

        output.println(ApplAdminMsg.getMessage("QUICK_HELP_FILTERS"));

        output.println(StandardFooter);
    }

    /**
     * Adds a filter when adding is true and otherwise updates the one named by oldFilterName.
     * Validation runs in a fixed order: name, class, then name conflict. Any failure re-renders
     * the edit form with an error and leaves applInfo unchanged.
     */
    private static void EditFilter(boolean adding,
        HttpServletRequest request, PrintWriter output, String postArgs,
        ServerHostInfo info, ApplicationInfo applInfo)
        throws IOException {

        boolean writeError = false;
        String filterName = request.getParameter("filterName");
        String filterClass = request.getParameter("filterClass");
        String smallIcon = request.getParameter("smallIcon");
        String largeIcon = request.getParameter("largeIcon");
        String displayName = request.getParameter("displayName");
        String description = request.getParameter("description");

        if (isWhiteSpace(filterName)) {

            String errorMsg = "<P CLASS=\"errorText\">" +
                ApplAdminMsg.getMessage("FILTER_NAME_MISSING") + "</P>";

            ReturnEditFilter(adding, errorMsg, request, output,
                info, applInfo, false);
            return;
        }

        if (isWhiteSpace(filterClass)) {

            String errorMsg = "<P CLASS=\"errorText\">" +
                ApplAdminMsg.getMessage("FILTER_CLASS_MISSING") + "</P>";

            ReturnEditFilter(adding, errorMsg, request, output,
                info, applInfo, false);
            return;
        }

        // Optional fields that are blank are stored as null rather than as whitespace.
        smallIcon = isWhiteSpace(smallIcon) ? null : smallIcon;
        largeIcon = isWhiteSpace(largeIcon) ? null : largeIcon;
        displayName = isWhiteSpace(displayName) ? null : displayName;
        description = isWhiteSpace(description) ? null : description;

        // When adding, a name already present in applInfo.filters is rejected.
        if (adding && applInfo.filters.get(filterName) != null) {

            Object[] args = {
                escapeHtml(filterName) };

            String errorMsg = "<P CLASS=\"errorText\">" +
                MessageFormat.format(ApplAdminMsg.getMessage("FILTER_ALREADY_CONFIGURED"),
                args) + "</P>";

            ReturnEditFilter(adding, errorMsg, request, output,
                info, applInfo, false);
            return;
        }

        // An update may rename the filter unless the new name belongs to a different filter. The
        // old entry and its instance are removed before the new one is stored, so keeping the same
        // name replaces the filter in place.
        if (adding == false) {

            String oldFilterName = request.getParameter("oldFilterName");

            if (oldFilterName.equals(filterName) == false &&
                applInfo.filters.containsKey(filterName)) {

                Object[] args = {
                    escapeHtml(filterName) };

                String errorMsg="<P CLASS=\"errorText\">" +
                    MessageFormat.format(ApplAdminMsg.getMessage("FILTER_ALREADY_CONFIGURED"),
                    args) + "</P>";

                ReturnEditFilter(adding, errorMsg, request, output,
                    info, applInfo, false);
                return;
            }

            applInfo.filters.remove(oldFilterName);
            applInfo.removeFilterInstance(oldFilterName);
        }

        Hashtable initArgs = new Hashtable();

        // Init parameters are read from numbered fields argName0, argValue0, argDescription0 and
        // so on, until the first index with no argName parameter. A blank name or value skips only
        // that index. For example, with argName0="a", argName1 blank, argName2="b" and no
        // argName3, the parameters are a and b. A repeated name keeps the value from its highest
        // index.
        for (int i = 0; true; i++) {

            String parmName = "argName" + Integer.toString(i);
            String argName = request.getParameter(parmName);
            if (argName == null) {
                break;
            }
            if (isWhiteSpace(argName)) {
                continue;
            }

            parmName = "argValue" + Integer.toString(i);
            String argValue = request.getParameter(parmName);
            if (isWhiteSpace(argValue)) {
                continue;
            }

            parmName = "argDescription" + Integer.toString(i);
            String argDescription = request.getParameter(parmName);
            if (isWhiteSpace(argDescription)) {
                argDescription = null;
            }

            InitParam initParam = new InitParam(argName, argValue,
                argDescription);

            initArgs.put(argName, initParam);
        }

        // The new FilterInfo is stored under filterName and registered through addFilterInstance
        // before the descriptor is written.
        FilterInfo filterInfo = new FilterInfo(smallIcon, largeIcon, filterName,
            displayName, description, filterClass, initArgs, applInfo.getContext());
        applInfo.filters.put(filterName,filterInfo);
        applInfo.addFilterInstance(filterName);

        writeError = applInfo.WriteDD();

        // After an add, the filter list is shown. After an update, the edit form is shown again.
        // Both carry SUCCESSFUL_SERVLET_ACTION formatted with the escaped name and an ADDED or
        // UPDATED label.
        if (adding) {

            Object[] args = {
                escapeHtml(filterName), ApplAdminMsg.getMessage("ADDED") };

            ReturnFilters("<P CLASS=\"infoText\">" +
                MessageFormat.format(ApplAdminMsg.getMessage("SUCCESSFUL_SERVLET_ACTION"), args) +
                "</P>", request, output, info, applInfo, writeError);
        }
        else {

            Object[] args = {
                escapeHtml(filterName), ApplAdminMsg.getMessage("UPDATED") };

            ReturnEditFilter(false, "<P CLASS=\"infoText\">" +
                MessageFormat.format(ApplAdminMsg.getMessage("SUCCESSFUL_SERVLET_ACTION"), args) +
                "</P>", request, output, info, applInfo, writeError);
        }
    }
}
