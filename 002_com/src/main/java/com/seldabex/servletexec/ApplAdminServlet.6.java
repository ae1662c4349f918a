/*
 * Renders and processes the HTML admin pages for one web application's servlet filters: a form to
 * add or edit a single filter, the handling of actions posted from the filter list, and a page
 * that shows and replaces the filter mappings. SetFilters either hands off to ReturnEditFilter for
 * add and edit, or removes the checked filters and then calls appl.WriteDD() and redisplays the
 * list with ReturnFilters. SetFilterMappings rebuilds the application's five mapping vectors from
 * the posted form, calls WriteDD, and renders them again through ReturnFilterMappings. The vectors
 * are index-aligned, so entry j of a pattern vector belongs with entry j of its name vector. The
 * static msie flag sets every input width on these pages.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public final class ApplAdminServlet extends HttpServlet {

    /**
     * Chooses between the wider and narrower SIZE values for every text input below. For example,
     * the filter name field is 70 wide when this is true and 40 otherwise.
     */
    private static boolean msie = true;

    /**
     * Shared with AdminServlet so these pages close with the same markup as the other admin pages.
     */
    public static final String StandardFooter = AdminServlet.StandardFooter;

    /**
     * Escapes the five characters that could end or break an HTML attribute value. For example,
     * a"b<c becomes a&quot;b&lt;c. A null input returns null rather than an empty string.
     */
    private static String encodeAttr(String s) {
        if (s == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Writes the full add or edit form for one filter. The filterName request parameter names the
     * filter. In edit mode, that name must be a key in appl.filters, because the getters are
     * called on the lookup result without a null check. error_msg and write_error let a caller
     * redisplay the form with a message above it.
     */
    private static void ReturnEditFilter(boolean add,
                                         String error_msg,
                                         HttpServletRequest req,
                                         PrintWriter out,
                                         ServerHostInfo hostinfo,
                                         ApplicationInfo appl,
                                         boolean write_error)
                                         throws IOException {

        // Get the name of the filter being edited

        String filterName = ((ServletRequest)req).getParameter("filterName");

        // These stay null in add mode, so the later fields render empty and the init-param loop is
        // skipped.
        FilterInfo filterInfo = null;
        String smallIcon = null;
        String largeIcon = null;
        String displayName = null;
        String description = null;

        // Print out headers and such

        if (add) {
            // The header's target differs by mode (?AddFilter or ?EditFilter), so the submitted
            // form reaches the matching handler.
            out.println(StandardHeader(req.getRequestURI()+"?AddFilter",
                                       appl.getName() + ": " +
                                       ApplAdminMsg.getMessage("ADD_FILTER"),
                                       hostinfo.serverHost,
                                       req.getHeader("USER-AGENT")));
        }
        else { // EDIT
            out.println(StandardHeader(req.getRequestURI()+"?EditFilter",
                                       appl.getName() + ": " +
                                       ApplAdminMsg.getMessage("EDIT_FILTER"),
                                       hostinfo.serverHost,
                                       req.getHeader("USER-AGENT")));

            // Set up the FilterInfo object being modified

            filterInfo = (FilterInfo)appl.filters.get(filterName);

            // Set up the icons and display name and description

            smallIcon = filterInfo.getSmallIcon();
            largeIcon = filterInfo.getLargeIcon();
            displayName = filterInfo.getDisplayName();
            description = filterInfo.getDescription();
        }

        // error_msg is written as-is, so a caller can pass ready-made HTML.
        if (error_msg != null) {
            out.println(error_msg);
        }

        if (write_error) {
            out.println(AdminMsg.getMessage("WRITE_ERROR"));
        }

        out.println("<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 " +
                    "CELLPADDING=6 bgcolor=#ffcc66>");
        // The same width goes to the name, class, display name and description inputs. It is
        // changed again before the icon rows and again before the parameter table.
        String argSize = msie ? "70" : "40";

        // Filter name

        out.println("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                    ApplAdminMsg.getMessage("FILTER_NAME_HDR") + "</TD>");
        out.print("<TD colspan=2 bgcolor=#ffffee CLASS=\"normalText\">");

        // Only in edit mode is the name also sent back in a hidden field, so the posted form
        // carries both the original name and the possibly changed one.
        if (!add) {
            out.print("<INPUT TYPE=HIDDEN NAME=\"oldFilterName\" VALUE=\"" +
                      encodeAttr(filterName) + "\">");
        }

        // A name that isWhiteSpace reports as blank is shown as an empty field rather than echoed
        // back.
        out.print("<INPUT TYPE=TEXT NAME=\"filterName\" VALUE=\"" +
                  (isWhiteSpace(filterName) ? "" : encodeAttr(filterName)) +
                  "\" SIZE=" + argSize + ">");
        out.println("</TD></TR>");

        // Filter class name

        out.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" +
                  ApplAdminMsg.getMessage("FILTER_CLASS") + "</TD>");
        out.print("<TD colspan=2 BGCOLOR=#ffffee CLASS=\"normalText\">" +
                  "<INPUT TYPE=text NAME=\"filterClass\" VALUE=\"");

        // In add mode the class comes from the request, so a form redisplayed after an error keeps
        // what was typed. In edit mode it comes from the stored FilterInfo.
        String filterClass =
            add ? ((ServletRequest)req).getParameter("filterClass") :
                  filterInfo.getFilterClass();
        out.print(isWhiteSpace(filterClass) ? "" : encodeAttr(filterClass));

        out.println("\" SIZE=" + argSize + "></TD></TR>");

        out.println("<tr><td colspan=3 height=2 bgcolor=#ffffff></td></tr>");

        // Display name

        out.print("<tr>");
        out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" +
                  ApplAdminMsg.getMessage("DISPLAY_NAME") + "</TD>");
        // A null display name becomes an empty value instead of the text "null".
        out.print("<td colspan=2 bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"displayName\" value=\"" +
                  (displayName == null ? "" : encodeAttr(displayName)) + "\"></td>");
        out.print("</tr>");

        // Description

        out.print("<tr>");
        out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" +
                  ApplAdminMsg.getMessage("DESCRIPTION") + "</TD>");
        out.print("<td colspan=2 bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"description\" value=\"" +
                  (description == null ? "" : encodeAttr(description)) + "\"></td>");
        out.print("</tr>");

        // Small Icon

        argSize = msie ? "50" : "30";
        // A blank small icon is turned into "", which also suppresses the preview below.
        String small = isWhiteSpace(smallIcon) ? "" : smallIcon;

        out.print("<tr>");
        out.print("<td align=right NOWRAP class=\"headerText\" width=\"40%\">" +
                  ApplAdminMsg.getMessage("SMALL_ICON") + "</TD>");
        out.print("<TD bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"smallIcon\" value=\"" +
                  encodeAttr(small) + "\"></td>");
        out.print("<td align=center bgcolor=#ffffee width=\"20%\">");

        // The preview URL is the context path followed by the stored icon path. For example,
        // "/app" plus "/images/f.gif" gives src="/app/images/f.gif".
        if (small.length() > 0) {
            out.print("<img src = \"" + encodeAttr(req.getContextPath() + smallIcon) + "\">");
        }
        else {
            out.print("&nbsp;");
        }

        out.print("</td></tr>");

        // Large Icon

        String large = (largeIcon == null ? "" : largeIcon);

        out.print("<tr>");
        out.print("<td align=right NOWRAP class=\"headerText\" width=\"40%\">" +
                  ApplAdminMsg.getMessage("LARGE_ICON") + "</TD>");
        out.print("<TD bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"largeIcon\" value=\"" +
                  (largeIcon == null ? "" : encodeAttr(largeIcon)) + "\"></td>");
        out.print("<td align=center bgcolor=#ffffee width=\"20%\">");

        // The large icon is only checked for null, not for blank. A value of "   " therefore still
        // produces an img tag, unlike the small icon.
        if (large.length() > 0) {
            out.print("<img src = \"" + encodeAttr(req.getContextPath() + largeIcon) + "\">");
        }
        else {
            out.print("&nbsp;");
        }

        out.print("</td></tr>");
        out.print("</TABLE>");

        // Initialization parameters

        argSize = msie ? "30" : "16";
        // The parameter table has three input columns, hence the narrowest widths (30 or 16).
        out.println("<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 " +
                    "CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
        out.println("<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">" +
                    ApplAdminMsg.getMessage("INIT_PARAMS") + "</TD></TR>");
        out.println("<TR><TH>" + ApplAdminMsg.getMessage("NAME") + "</TH>");
        out.println("<TH>" + ApplAdminMsg.getMessage("VALUE") + "</TH>");
        out.println("<TH>" + ApplAdminMsg.getMessage("DESCRIPTION_OPT") + "</TH></TR>");

        // i is declared outside both loops so that the blank rows go on numbering from where the
        // existing parameters stop.
        int i = 0;

        if (filterInfo != null) {
            // The key enumeration is advanced once per pass of a loop bounded by size(). This
            // relies on the table having exactly size() keys while the form is being written.
            Enumeration initArgNames = filterInfo.getInitParams().keys();
            for (i = 0; i < filterInfo.getInitParams().size(); i++) {
                String initArgName = (String)initArgNames.nextElement();
                InitParam initParam = (InitParam)filterInfo.getInitParams().get(initArgName);
                String value = initParam.getValue();

                String argDescription = initParam.getDescription();
                if (argDescription == null) {
                    argDescription = "";
                }

                // Each row's fields carry the row index, as in argName0, argValue0 and
                // argDescription0, which keeps a name, its value and its description grouped in
                // the posted form.
                out.println("<TR><TD align=center BGCOLOR=#ffffee " +
                            "CLASS=\"normalText\">" +
                            "<INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argName" + i + "\"" +
                            " VALUE=\"" + encodeAttr(initArgName) + "\"></TD>");
                out.println("<TD align=center BGCOLOR=#ffffee " + "CLASS=\"normalText\">" +
                            "<INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argValue" + i + "\"" +
                            " VALUE=\"" + encodeAttr(value) + "\"></TD>");
                out.println("<TD align=center BGCOLOR=#ffffee " + "CLASS=\"normalText\">" +
                            "<INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argDescription" + i + "\"" +
                            " VALUE=\"" + encodeAttr(argDescription) + "\"></TD></TR>");
            }
        }

        // There are at least three rows and always at least one blank row. With 0 parameters, rows
        // 0 to 2 are all blank. With 2, numRows is 3 and one blank row, argName2, is added. With
        // 5, numRows is 6 and the single blank row is index 5.
        int numRows = (i < 3 ? 3 : i + 1);

        for (; i < numRows; i++) {

            // Empty input rows for new initialization parameters

            out.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
                        "<INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argName" + i + "\"></TD>");
            out.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
                        "<INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argValue" + i + "\"></TD>");
            out.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
                        "<INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argDescription" + i + "\"></TD></TR>");
        }

        out.println("</TABLE>");
        out.println("<p><INPUT TYPE=submit VALUE=\"" +
                    ApplAdminMsg.getMessage("SUBMIT_BUTTON") +
                    "\">&nbsp;<INPUT TYPE=reset VALUE=\"" +
                    ApplAdminMsg.getMessage("RESET_BUTTON") + "\"></p>");
        // The localized quick-help text goes between the buttons and the footer.
        out.println(ApplAdminMsg.getMessage("QUICK_HELP_EDIT_FILTER"));
        out.print(StandardFooter);
    }

    /**
     * Acts on the action button posted from the filter list. Add and edit end by drawing a form
     * and return early. Remove and any unrecognized action both go on to WriteDD and a redisplay
     * of the list.
     */
    private static void SetFilters(HttpServletRequest req,
                                   Request request,
                                   PrintWriter out,
                                   String post_args,
                                   ServerHostInfo hostinfo,
                                   ApplicationInfo appl)
                                   throws IOException {
        boolean write_error = false;

        // Get the action the user selected

        String charSet = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
        // The action value is decoded with the character encoding derived from the admin CHARSET
        // message, so localized button labels compare correctly below.
        String action = request.getParameter("action", charSet);

        String msg = null;

        // Button labels are compared against the localized message text, while edit is matched by
        // the literal "edit".
        if (action.equals(ApplAdminMsg.getMessage("ADD_FILTER_BUTTON")) ||
            action.equals("edit")) {
            // The add flag is true only for the Add button. The early return means nothing is
            // written and the list is not redisplayed.
            ReturnEditFilter(action.equals(ApplAdminMsg.getMessage("ADD_FILTER_BUTTON")),
                             null, req, out, hostinfo, appl, false);
            return;
        }

        // Either remove a filter or some other action that is not recognized

        else if (action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
            // Every checked remove box contributes one filter name. The servlet API returns null
            // when none are checked, and in that case nothing is removed and no message is set.
            String[] filterNames = ((ServletRequest)req).getParameterValues("remove");

            if (filterNames != null) {
                // Each name is dropped both from the filters map and through removeFilterInstance.
                for (int i = 0; i < filterNames.length; i++) {
                    appl.filters.remove(filterNames[i]);
                    appl.removeFilterInstance(filterNames[i]);
                }

                msg = "<P CLASS=\"infoText\">" +
                      ApplAdminMsg.getMessage("FILTER_REMOVED_SUCCESS") +
                      "</P>";
            }
        }
        else {
            // Unrecognized action - log message

            Object [] args = { "SetFilters", action, appl.getName() };
            // The bad action is only logged to standard output, formatted into ERR_BAD_ACTION with
            // the method name, the action and the application name. Processing still continues to
            // the write below.
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_ACTION"), args));
        }

        // WriteDD runs even when nothing was removed. Its result becomes the write_error flag
        // shown on the redisplayed list.
        write_error = appl.WriteDD();
        ReturnFilters(msg, req, out, hostinfo, appl, write_error);
    }

    /**
     * Writes two tables: URL-pattern mappings and servlet-name mappings. Each starts with a blank
     * row for a new entry, followed by one row per existing mapping. Every row repeats the same
     * field names, so the posted data is an ordered run of pattern-and-filter pairs, which
     * SetFilterMappings reads back in order.
     */
    private static void ReturnFilterMappings(HttpServletRequest req,
                                             PrintWriter out,
                                             ServerHostInfo hostinfo,
                                             ApplicationInfo appl,
                                             boolean write_error)
                                             throws IOException {
        // The header's target is built from the context path rather than the request URI, so the
        // form always posts to the /admin SetFilterMappings handler.
        out.print(StandardHeader(req.getContextPath() + "/admin?SetFilterMappings",
                                 appl.getName() + ": " + ApplAdminMsg.getMessage("FILTER_MAPPINGS"),
                                 hostinfo.serverHost, req.getHeader("USER-AGENT")));

        String argSize = msie ? "40" : "30";

        if (write_error) {
            out.println(AdminMsg.getMessage("WRITE_ERROR"));
        }

        out.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");

        out.print("<th>" + ApplAdminMsg.getMessage("URL_PATTERN") + "</th>");
        out.print("<th>" + ApplAdminMsg.getMessage("FILTER_NAME") + "</th>");

        // Print an extra row for the new entry

        out.print("<tr>");
        out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"urlPattern\"></td>");
        out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"filterName\"></td>");
        out.print("</tr>");

        // urlFilterNames is read at the same index as urlFilterMappings, so it must be at least as
        // long.
        int size = appl.urlFilterMappings.size(), j;
        for (j = 0; j < size; j++) {
            String urlPattern = (String)appl.urlFilterMappings.elementAt(j);
            String filterName = (String)appl.urlFilterNames.elementAt(j);
            out.print("<tr>");
            out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                      "<input type=text size=" + argSize + " name=\"urlPattern\"" +
                      " value=\"" + encodeAttr(urlPattern) + "\"></td>");
            out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                      "<input type=text size=" + argSize + " name=\"filterName\"" +
                      " value=\"" + encodeAttr(filterName) + "\"></td>");
            out.print("</tr>");
        }

        out.print("</TABLE>");

        out.println("<br><br>");

        out.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");

        out.print("<th>" + ApplAdminMsg.getMessage("SERVLET_NAME") + "</th>");
        out.print("<th>" + ApplAdminMsg.getMessage("FILTER_NAME") + "</th>");

        // Print an extra row for the new entry

        out.print("<tr>");
        out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"servletName\"></td>");
        out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                  "<input type=text size=" + argSize + " name=\"filterName\"></td>");
        out.print("</tr>");

        // The servlet-name pass reuses j and size, with servletFilterNames index-aligned to
        // servletFilterMappings.
        size = appl.servletFilterMappings.size();
        for (j = 0; j < size; j++) {
            String servletName = (String)appl.servletFilterMappings.elementAt(j);
            String filterName = (String)appl.servletFilterNames.elementAt(j);
            out.print("<tr>");
            out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                      "<input type=text size=" + argSize + " name=\"servletName\"" +
                      " value=\"" + encodeAttr(servletName) + "\"></td>");
            out.print("<td align=center bgcolor=#ffffee class=\"normalText\">" +
                      "<input type=text size=" + argSize + " name=\"filterName\"" +
                      " value=\"" + encodeAttr(filterName) + "\"></td>");
            out.print("</tr>");
        }

        out.print("</TABLE>");

        out.print("<P><input type=\"Submit\" name=\"Submit\" value=\"" +
                  ApplAdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
        out.print("&nbsp;<INPUT TYPE=\"reset\" VALUE=\"" +
                  ApplAdminMsg.getMessage("RESET_BUTTON") + "\">");
        out.print("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                  "BGCOLOR=#EEEEEE>");
        out.print("<tr><td bgcolor=#eeeeee>");
        out.print(ApplAdminMsg.getMessage("HELP_FILTER_MAPPINGS"));
        out.print("</td></tr></table>");

        out.print(StandardFooter);
    }

    /**
     * Replaces every filter mapping with the rows posted from ReturnFilterMappings. When post_args
     * is null, nothing is changed or written and the current mappings are just shown.
     */
    private static void SetFilterMappings(HttpServletRequest req,
                                          PrintWriter out,
                                          String post_args,
                                          ServerHostInfo hostinfo,
                                          ApplicationInfo appl)
                                          throws IOException {
        boolean write_error = false;

        if (post_args != null) {

            String charSet = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
            Decoder decoder = new Decoder(post_args, charSet);
            NVPair mapping;

            // All five vectors are cleared before parsing, so the posted rows become the complete
            // set. A mapping absent from the post is gone afterward.
            appl.urlFilterMappings.removeAllElements();
            appl.urlFilterMappingsInternal.removeAllElements();
            appl.urlFilterNames.removeAllElements();
            appl.servletFilterMappings.removeAllElements();
            appl.servletFilterNames.removeAllElements();

            while ((mapping = decoder.getNVPair()) != null &&
                  (mapping.name.equalsIgnoreCase("urlPattern") ||
                   mapping.name.equalsIgnoreCase("servletName"))) {
                // This assumes a filterName pair follows. Its value is dereferenced in the check
                // below without a null test.
                NVPair filterName = decoder.getNVPair();
                // A row is kept only if both fields are non-empty and not blank. Clearing either
                // field on the page is therefore how a mapping gets deleted.
                if (!isWhiteSpace(mapping.value) &&
                    !isWhiteSpace(filterName.value) &&
                    mapping.value.length() > 0 && filterName.value.length() > 0) {
                     if (mapping.name.equalsIgnoreCase("urlPattern")) {
                        appl.urlFilterMappings.addElement(mapping.value);
                        // The canonicalized form of the pattern is stored at the same index as the
                        // raw one, keeping urlFilterMappingsInternal aligned with
                        // urlFilterMappings.
                        appl.urlFilterMappingsInternal.addElement(ApplicationInfo.CanonicalizePath(mapping.value));
                        appl.urlFilterNames.addElement(filterName.value);
                    }
                    else {
                        appl.servletFilterMappings.addElement(mapping.value);
                        appl.servletFilterNames.addElement(filterName.value);
                    }
                }
            }

            // The result of WriteDD becomes the write_error flag that ReturnFilterMappings shows
            // above the tables.
            write_error = appl.WriteDD();
        }

        ReturnFilterMappings(req, out, hostinfo, appl, write_error);
    }

}
