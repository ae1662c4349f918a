/*
 * Builds the HTML admin pages for one web application's servlet load order, tag library map and
 * URL mappings, and applies the changes posted back from them. Each Set method reads the action
 * parameter and either shows an edit form or changes the application's tables. It then calls
 * applInfo.WriteDD() and redraws the list page, passing that call's boolean result as the
 * write-error flag. Tag libraries live in two Hashtables, the raw URI-to-location map and an
 * internal map keyed by canonicalized paths. Every add, edit and remove touches both maps so they
 * stay in step. Values typed in by users go through escapeHtml before they are written into page
 * text or attributes.
 */
package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet used to administer Web applications
 */

public final class ApplAdminServlet extends HttpServlet
{
  // Controls the table layout and input field sizes of the generated admin pages.
  private static boolean msie = true;

  /**
   * Same value as AdminServlet.StandardFooter; ReturnTagLibs prints AdminServlet's copy directly,
   * while the other pages print this field.
   */
  public static final String StandardFooter = AdminServlet.StandardFooter;

  //***************************************************************************
  // Servlet Methods
  //***************************************************************************

  /**
   * Updates the load order of an application's servlets or removes servlets
   *
   * @param      request     Servlet Request
   * @param      response    Servlet Response
   * @param      reqNA       Internal Request Object
   * @param      output      HTML output stream
   * @param      postArgs    Request Arguments
   * @param      info        Server information
   * @param      applInfo    Application server information
   * @exception      IOException  If an I/O error occurs
   */
  private static void SetServlets(HttpServletRequest request,
                                  HttpServletResponse response,
                                  Request reqNA, PrintWriter output,
                                  String postArgs, ServerHostInfo info,
                                  ApplicationInfo applInfo)
                                                  throws IOException
  {
    // Stays false on the add and edit paths, because those paths return a form without calling
    // WriteDD.
    boolean writeError = false;
    // The action parameter is decoded with the character encoding derived from the admin CHARSET
    // message, so localized button labels compare correctly.
    String enc = Response.convertCharSetToCharEncoding(
                                   AdminMsg.getMessage("CHARSET"));
    String action = reqNA.getParameter("action", enc);
    String message = null;
    int i = 0;

    // Actions are compared with localized button labels because a submit button posts its
    // displayed value. "edit" comes from a plain link, so only the add button makes the first
    // argument true.
    if (action.equals(ApplAdminMsg.getMessage(
            "ADD_SERVLET_BUTTON")) || action.equals("edit"))
      ReturnEditServlet(
         (action.equals(ApplAdminMsg.
                            getMessage("ADD_SERVLET_BUTTON"))),
         null, request, output, info, applInfo, false);
    else {
      // Reached both for an unknown action and for the known ones, so WriteDD and the redisplay at
      // the end of this block always run on this path.
      if (action.equals(ApplAdminMsg.getMessage("UPDATE_BUTTON"))) {
        // Walks indexed fields servletName0, servletName1, and so on, until the first missing
        // index. i is incremented inside the name expression, so the matching load order is read
        // at i - 1. For example, the first pass reads servletName0, i becomes 1, and loadOrder0 is
        // read.
        while (true) {
          String servletName =
                      request.getParameter(new StringBuffer("servletName").
                      append(i++).toString());
          if (servletName == null)
            break;
          // The config is looked up by the posted name, so the change lands on the shared entry in
          // applInfo.servletsPrefs.
          JSServletConfig config =
                  (JSServletConfig)applInfo.servletsPrefs.get(servletName);
          try {
            // new Integer throws NumberFormatException both for text such as "abc" and for a
            // missing loadOrder field (null), so either case stores -1.
            Integer loadOrder = new Integer(request.getParameter(
                                      new StringBuffer("loadOrder").
                                          append((i - 1)).toString()));
            config.loadOrder = loadOrder;  // assuming it was a number
          } catch (NumberFormatException e) {
            config.loadOrder = -1;
          }
        }
        message = new StringBuffer("<P CLASS=\"infoText\">").
                   append(ApplAdminMsg.getMessage(
                   "SERVLET_ORDER_UPDATED")).append("</P>").toString();
      } else if (action.equals(ApplAdminMsg.
                                 getMessage("REMOVE_BUTTON"))) {
          // we could have more than one servlet to remove
          String[] servletNames = request.getParameterValues("remove");
          // If no remove checkbox was ticked, getParameterValues returns null, nothing is removed,
          // and message stays null so no notice is printed.
          if (servletNames != null) {
            for (i = 0; i < servletNames.length; i++)
              applInfo.servletsPrefs.remove(servletNames[i]);
            // The success notice is set once for the whole batch, however many names were posted.
            message = new StringBuffer("<P CLASS=\"infoText\">").
                       append(ApplAdminMsg.getMessage(
                       "SERVLET_REMOVED_SUCCESS")).append("</P>").toString();
          }
      } else {
          // An unrecognized action is only logged to standard output, with the method name, the
          // action and the application name as format arguments. The page is still rewritten and
          // redrawn.
          Object args[] =
                 { "SetServlets", action, applInfo.getName() };
          System.out.println(MessageFormat.format(ErrorMsg.
                                   getMessage("ERR_BAD_ACTION"), args));  
      }
      // Runs after every branch of this block, including the unknown-action branch.
      writeError = applInfo.WriteDD();
      ReturnServlets(message, request, output, info, applInfo, writeError);
    }
  }

  //***************************************************************************
  // TagLibs Methods
  //***************************************************************************

  /**
   * Retrieves tag library information for an application
   *
   * @param      message     Message for displaying on confirmation page
   * @param      request     Servlet request
   * @param      output      HTML output stream
   * @param      info      Server host information
   * @param      applInfo    Application server information
   * @param      writeError  Error indicator
   * @exception      IOException  If an I/O error occurs
   */
  private static void ReturnTagLibs(String message,
                                    HttpServletRequest request,
                                    PrintWriter output, ServerHostInfo info,
                                    ApplicationInfo applInfo,
                                    boolean writeError)
                                             throws IOException
  {
    // The raw map keyed by the URI as typed, with each location as its value. Rows follow the
    // Hashtable's enumeration order, which is not sorted.
    Hashtable taglibs = applInfo.getTagLibs();

    // The page's form posts to the context path plus /admin?SetTagLibs, which brings the remove
    // and add buttons back into SetTagLibs.
    output.print(AdminServlet.StandardHeader(new StringBuffer(
                     String.valueOf(request.getContextPath())).
                     append("/admin?SetTagLibs").toString(),
                       new StringBuffer(String.valueOf(applInfo.getName())).
                     append(": ").
                     append(ApplAdminMsg.getMessage(
                              "CONFIGURE_TAG_LIBRARIES")).toString(),
                     info.serverHost, true, false,
                     request.getHeader("USER-AGENT")));

    // The message is HTML built by the caller and is printed as is, without escaping.
    if (message != null)
      output.println(message);
    if (writeError == true)
      output.println(AdminMsg.getMessage("WRITE_ERROR"));

    output.println(
      "<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
    // Display column names in a table row
    output.println(new StringBuffer("<th bgcolor=#ffcc66>").
                     append(ApplAdminMsg.getMessage("TAGLIB_URI")).
                     append("</th>").toString());
    output.println(new StringBuffer("<th bgcolor=#ffcc66>").
                    append(ApplAdminMsg.getMessage("REMOVE")).
                     append("</th>").toString());
    // A null or empty table takes the else branch, which offers only the add button.
    if (taglibs != null && !taglibs.isEmpty()) {
      Enumeration tagLibURIs = taglibs.keys();
      while (tagLibURIs.hasMoreElements()) {
        String tagLibURI = (String)tagLibURIs.nextElement();
        // Write table cell containing
        // link to edit the tag library
        output.println("<tr bgcolor=#ffffff>");
        // The link carries action=editTagLib, which SetTagLibs sends to ReturnEditTagLib with
        // adding false. The ampersands are written as &amp; because they sit inside an HTML
        // attribute.
        output.println((new StringBuffer(
                         "<td align=center width=\"85%\" bgcolor=#ffffee class=\"normalText\">"
                         )).
                        append("<a href=\"").append(escapeHtml(request.getRequestURI())).
                        append("?SetTagLibs=null&amp;action=").append("editTagLib").
                        append("&amp;tagLibURI=").append(escapeHtml(tagLibURI)).append("\">").
                        append(escapeHtml(tagLibURI)).append("</a></td>").toString());
        // write the checkbox
        output.print(
                "<td align=center width=\"15%\" bgcolor=#ffffee class=\"normalText\">");
        // Each checkbox posts its URI under the shared name "remove", so SetTagLibs gets every
        // ticked URI at once from getParameterValues.
        output.println(new StringBuffer(
                         "<input type=checkbox name=\"remove\" value=\"").
                        append(escapeHtml(tagLibURI)).append("\"></td>").toString());
        output.println("</tr>");
      }
      // When msie is set, the colored table is closed and a plain one is opened, so the button row
      // is drawn without the orange background.
      if (msie == true) {
        output.println("</table>"); // begin new table for msie
        output.println(
           "<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
      }
      // write data, button row
      output.println("<tr bgcolor=#ffffff>");
      // This button's value is the same label that SetTagLibs tests for, so pressing it routes to
      // the add form.
      output.println(new StringBuffer(
                       "<td align=center width=\"85%\" class=\"normalText\"><input type=submit name=\"action\" value=\"").
                      append(ApplAdminMsg.
                         getMessage("ADD_TAGLIB_BUTTON")).
                      append("\"></td>").toString());
      output.println(new StringBuffer(
                       "<td align=center width=\"15%\" class=\"normalText\"><input type=submit name=\"action\" value=\"").
                      append(ApplAdminMsg.
                         getMessage("REMOVE_BUTTON")).
                      append("\"></td>").toString());
      output.println("</tr>");
      output.println("</table>");
    } else { // no tag libraries for this application
      // The colspan row keeps the notice inside the table that was opened with the header cells,
      // before that table is closed.
      output.println(
              (new StringBuffer("<tr bgcolor=#ffffff><td colspan=4>"))
               .append("<span class=\"alertText\">").
                append(ApplAdminMsg.getMessage("NO_TAG_LIBRARIES")).
                 append("</span>").
                  append("</td></tr>").toString());
      output.println("</table>");
      // With nothing to remove, only the add button is offered.
      output.println(new StringBuffer("<p><input type=submit name=\"action\" value=\"").
                      append(ApplAdminMsg.
                         getMessage("ADD_TAGLIB_BUTTON")).
                      append("\"></p>").toString());
    }

    // help section writes
    output.println( "<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    // The help text is taken from the message bundle and printed without escaping.
    output.println(ApplAdminMsg.getMessage("HELP_TAGLIB"));
    output.println("</td></tr></table>");
    output.println(AdminServlet.StandardFooter);
  }

  /**
   * Configures preferences for a tag library
   *
   * @param      request     Servlet Request
   * @param      reqNA       Internal Request Object
   * @param      output      HTML output stream
   * @param      postArgs    Request Arguments
   * @param      info        Server information
   * @param      applInfo    Application server information
   * @exception      IOException  If an I/O error occurs
   */
  private static void SetTagLibs(HttpServletRequest request,
                                  Request reqNA, PrintWriter output,
                                  String postArgs, ServerHostInfo info,
                                  ApplicationInfo applInfo)
                                             throws IOException
  {
    // Stays false on the add and edit paths, which show a form and never call WriteDD.
    boolean writeError = false;
    int i;
    String enc = Response.convertCharSetToCharEncoding(
                               AdminMsg.getMessage("CHARSET"));
    String action = reqNA.getParameter("action", enc);
    String message = null;

    // "editTagLib" comes from the link on each URI in the list page. Only the add button label
    // makes adding true.
    if (action.equals(ApplAdminMsg.getMessage(
                                                  "ADD_TAGLIB_BUTTON")) ||
        action.equals("editTagLib"))
      ReturnEditTagLib(
                      (action.equals(ApplAdminMsg.getMessage(
                                                                 "ADD_TAGLIB_BUTTON"))),
                      null, request, output, info, applInfo);
    else {
      // Any other action is logged below and ends in a rewrite and a redisplay, just as in
      // SetServlets.
      if (action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON"))) {
        // we could have more than one tag library to remove
        String[] tagLibURIs = request.getParameterValues("remove");
        // A null result means no checkbox was ticked, so neither table changes and no notice is
        // shown.
        if (tagLibURIs != null) {
          for (i = 0; i < tagLibURIs.length; i++) {
            // The raw map is keyed by the URI exactly as posted.
            applInfo.getTagLibs().remove(tagLibURIs[i]);
            // The internal map is keyed by the canonical form, the same one-argument
            // CanonicalizePath used when EditTagLib adds an entry, so the removal finds the
            // matching key.
            applInfo.getTagLibsInternal().remove(
                   ApplicationInfo.CanonicalizePath(tagLibURIs[i]));
          }
          message = new StringBuffer("<P CLASS=\"infoText\">").
                     append(ApplAdminMsg.getMessage(
                     "TAGLIB_REMOVED_SUCCESS")).append("</P>").toString();
        }
      } else {
          Object args[] =
                 { "SetTagLibs", action, applInfo.getName() };
          System.out.println(MessageFormat.format(ErrorMsg.
                                   getMessage("ERR_BAD_ACTION"), args));  
      }
      // Runs on every non-form path, including an unknown action.
      writeError = applInfo.WriteDD();
      ReturnTagLibs(message, request, output, info, applInfo, writeError);
    }
  }

  /**
   * Prints a page that is used to edit or add to the tag
   * library map from the web.xml file
   */
   private static void ReturnEditTagLib(boolean adding, String message,
                                       HttpServletRequest request,
                                       PrintWriter output, ServerHostInfo info,
                                       ApplicationInfo applInfo) throws IOException{
    // Absent when the add button was pressed. On a redraw after a failed validation it holds the
    // value the user submitted.
    String tagLibURI = request.getParameter("tagLibURI");
    String location = null;
    Hashtable tagLibURIs = null;

    // Add and edit headers use different query targets on the request URI, so the posted form
    // shows which mode it came from.
    if (adding == true) {
      output.println(StandardHeader(new StringBuffer(
                      String.valueOf(request.getRequestURI())).
                      append("?AddTagLib").toString(),
                      new StringBuffer(String.valueOf(applInfo.getName())).
                      append(": ").
                      append(ApplAdminMsg.getMessage(
                              "ADD_TAGLIB")).toString(),
                      info.serverHost, request.getHeader("USER-AGENT")));
    } else {
      output.println(StandardHeader(new StringBuffer(
                      String.valueOf(request.getRequestURI())).
                      append("?EditTagLib").toString(),
                      new StringBuffer(String.valueOf(applInfo.getName())).
                      append(": ").
                      append(ApplAdminMsg.getMessage(
                              "EDIT_TAGLIB")).toString(),
                      info.serverHost, request.getHeader("USER-AGENT")));
      // Only edit mode reads the stored location. A URI not found in the table leaves location
      // null, and the field is drawn empty.
      tagLibURIs = applInfo.getTagLibs();
      location = (String)tagLibURIs.get(tagLibURI);
    }
    // Used by EditTagLib to show a validation error above the redrawn form.
    if (message != null)
      output.println(message);

    // When msie is set, inputs are 40 characters wide; otherwise they are 30.
    String argSize = msie ? "40" : "30";
    // The hidden original URI lets EditTagLib tell a changed location apart from a rename by
    // comparing it with the new tagLibURI.
    if (adding == false) {
      output.print(new StringBuffer(
                     "<INPUT TYPE=HIDDEN NAME=\"oldTagLibURI\" VALUE=\"").
                    append(escapeHtml(tagLibURI)).append("\">").toString());
    }
    // Header cells and one input row for the URI and location pair.
    output.println("<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
    output.println(new StringBuffer("<th bgcolor=#ffcc66>").
                     append(ApplAdminMsg.getMessage("TAGLIB_URI")).
                     append("</th>").toString());
    output.println(new StringBuffer("<th bgcolor=#ffcc66>").
                      append(ApplAdminMsg.getMessage("TAGLIB_LOCATION")).
                       append("</th>").toString());

    output.println("<tr><td align=\"center\" bgcolor=#ffffee>");
    // The URI field is echoed back from the request. In add mode the location field is never
    // filled from the request, so after an add error the user has to type the location again.
    output.println(new StringBuffer(
                     "<INPUT TYPE=TEXT NAME=\"tagLibURI\" VALUE=\"").
                    append((isWhiteSpace(tagLibURI) ? "" : escapeHtml(tagLibURI))).
                     append("\" SIZE=").append(argSize).append(">").toString());
    output.println("</td><td align=\"center\" bgcolor=#ffffee>");
    // Location input. Its posted value is checked, and given a leading slash, in EditTagLib.
    output.println(new StringBuffer(
                     "<INPUT TYPE=TEXT NAME=\"location\"  VALUE=\"").
                    append((isWhiteSpace(location) ? "" : escapeHtml(location))).
                     append("\" SIZE=").append(argSize).append(">").toString());
    output.println("</td></tr>");
    output.println("</table>");

    // The reset button restores the values the page was drawn with, not the stored ones.
    output.println(new StringBuffer("<p><INPUT TYPE=submit VALUE=\"").
                      append(ApplAdminMsg.getMessage("SUBMIT_BUTTON")).
                       append("\">&nbsp;<INPUT TYPE=reset VALUE=\"").
                        append(ApplAdminMsg.getMessage("RESET_BUTTON")).
                         append("\"></p>").toString());

    // If we are adding a tagLib, or editing an existing one, let
    // the user know what they are doing.
    if (adding == true) {
      // Help text that matches the mode, taken from the message bundle.
      output.println(ApplAdminMsg.getMessage("HELP_TAGLIB_ADD"));
    } else {
      output.println(ApplAdminMsg.getMessage("HELP_TAGLIB_EDIT"));
    }
    // Prints this class's footer, which is the same as AdminServlet's.
    output.print(StandardFooter);
    return;
  }

  /**
   * Adds or edits an entry in the tag
   * library information for the application. Outputs
   * a message indicating whether the deed was done
   * successfully or not.
   */
  private static void EditTagLib(boolean adding, HttpServletRequest request,
                                 PrintWriter output, String postArgs,
                                 ServerHostInfo info,
                                 ApplicationInfo applInfo)
                                            throws IOException
  {
    // Stays false unless the code reaches WriteDD. Every validation failure returns earlier.
    boolean writeError = false;
    // Both maps are shared objects of applInfo, so the puts and removes below change the
    // application's live configuration directly.
    Hashtable tagLibs = applInfo.getTagLibs();
    Hashtable tagLibsInternal = applInfo.getTagLibsInternal();
    // Only present when the form was drawn in edit mode.
    String oldTagLibURI = request.getParameter("oldTagLibURI");
    String tagLibURI = request.getParameter("tagLibURI");
    String location = request.getParameter("location");

    // On a failed check the form is redrawn with an error and the method returns before any table
    // changes or any write.
    if (isWhiteSpace(tagLibURI)) {
      // uri is null or contains only whitespace, tell admin to enter name
      String errorMsg = new StringBuffer("<P CLASS=\"errorText\">").
                         append(ApplAdminMsg.
                         getMessage("TAGLIB_URI_REQUIRED")).
                          append("</P>").toString();
      ReturnEditTagLib(adding, errorMsg, request, output, info, applInfo);
      return;
    }

    // A location such as "tlds/x.tld" that passes this check is turned into "/tlds/x.tld" just
    // below.
    if (isWhiteSpace(location)) {
      // location is null or contains only whitespace, tell admin to enter location
      String errorMsg = new StringBuffer("<P CLASS=\"errorText\">").
                           append(ApplAdminMsg.
                           getMessage("TAGLIB_LOCATION_REQUIRED")).
                           append("</P>").toString();
      ReturnEditTagLib(adding, errorMsg, request, output, info, applInfo);
      return;
    }

    // add a '/' prefix to the location string if it doesn't already has one
    if (!location.startsWith("/"))
      location = new StringBuffer("/").append(location).toString();

    // add/edit the attribute parameters
    if (adding == true) {
      // Don't allow different specifications of the same tag library
      if (tagLibs.containsKey(tagLibURI)) {
        // Adding a URI that is already in the raw map is refused, and the existing entry is left
        // as it was.
        String errorMsg = new StringBuffer("<P CLASS=\"errorText\">").
                              append(ApplAdminMsg.
                              getMessage("TAGLIB_URI_ALREADY_IN_USE")).
                              append("</P>").toString();
        ReturnEditTagLib(adding, errorMsg, request, output, info, applInfo);
        return;
      } else {
        // The raw map keeps the URI and location as typed. The internal map stores the canonical
        // form of both.
        tagLibs.put(tagLibURI, location);
        tagLibsInternal.put(
               ApplicationInfo.CanonicalizePath(tagLibURI), ApplicationInfo.CanonicalizePath(location));
      }
    } else { // modify an existing tagLib
      // Same URI means only the location changed: the old pair is dropped and put again. The
      // removal uses the two-argument CanonicalizePath with false, while the put uses the
      // one-argument form.
      if (oldTagLibURI.equals(tagLibURI)) {
        // still have the same tag library uri
        tagLibs.remove(oldTagLibURI);
        tagLibsInternal.remove(
               ApplicationInfo.CanonicalizePath(oldTagLibURI, false));
        tagLibs.put(tagLibURI, location);
        tagLibsInternal.put(
               ApplicationInfo.CanonicalizePath(tagLibURI),
               ApplicationInfo.CanonicalizePath(location));
      } else {
        // possibly changed the name of the tag library
        // make sure new name isn't already being used,
        if (tagLibs.containsKey(tagLibURI)) {
          // A rename onto a URI that is already in use is refused before anything is removed, so
          // the original entry survives.
          String errorMsg = new StringBuffer("<P CLASS=\"errorText\">").
              append(ApplAdminMsg.
              getMessage("TAGLIB_URI_ALREADY_IN_USE")).
              append("</P>").toString();
          ReturnEditTagLib(adding, errorMsg, request, output, info, applInfo);
          return;
        }
        // OK, everything checks out, remove old tag library from tables
        tagLibs.remove(oldTagLibURI);
        // The old key is removed before the new one is added, so after the rename only the new URI
        // remains in both maps.
        tagLibsInternal.remove(
               ApplicationInfo.CanonicalizePath(oldTagLibURI, false));
        // Add the new entry to the tag library tables
        tagLibs.put(tagLibURI, location);
        tagLibsInternal.put(
               ApplicationInfo.CanonicalizePath(tagLibURI),
               ApplicationInfo.CanonicalizePath(location));
      }
    }
    // Write the changes out
    writeError = applInfo.WriteDD();
    // Reached only after a successful change. The notice says added or updated according to the
    // mode, and writeError carries the result of WriteDD.
    if (adding == true) {
      ReturnTagLibs(new StringBuffer("<P CLASS=\"infoText\">").
                    append(ApplAdminMsg.
                    getMessage("TAGLIB_ADDED_SUCCESS")).
                    append("</P>").toString(),
                    request, output, info, applInfo, writeError);
    } else {
      ReturnTagLibs(new StringBuffer(
                     "<P CLASS=\"infoText\">").
                    append(ApplAdminMsg.
                    getMessage("TAGLIB_UPDATED_SUCCESS")).
                    append("</P>").toString(),
                    request, output, info, applInfo, writeError);
    }
    return;
  }

  //***************************************************************************
  // Mapping Methods
  //***************************************************************************

  /**
   * Displays alias mapping information for an application
   *
   * @param      request     Servlet request
   * @param      output      HTML output stream
   * @param      info      Server host information
   * @param      applInfo    Application server information
   * @param      writeError  Error indicator
   * @exception      IOException  If an I/O error occurs
   */
  private static void ReturnMappings(HttpServletRequest request,
                                     PrintWriter output, ServerHostInfo info,
                                     ApplicationInfo applInfo,
                                     boolean writeError) throws IOException {

    // The page's form posts to the context path plus /admin?SetMappings.
    output.print(StandardHeader(new StringBuffer(
                      String.valueOf(request.getContextPath())).
                      append("/admin?SetMappings").toString(),
                       new StringBuffer(String.valueOf(applInfo.getName())).
                      append(": ").
                      append(ApplAdminMsg.
                      getMessage("SERVLET_MAPPINGS")).toString(),
                      info.serverHost, request.getHeader("USER-AGENT")));
    // Unlike ReturnTagLibs, this page takes no message argument; it shows only the write-error
    // notice.
    if (writeError == true)
      output.println(AdminMsg.getMessage("WRITE_ERROR"));

    output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
    output.print(new StringBuffer("<th>").
                  append(ApplAdminMsg.getMessage("URL_PATTERN")).
                   append("</th>").toString());
    output.print(new StringBuffer("<th>").
                   append(ApplAdminMsg.getMessage("SERVLET_NAME")).
                    append("</th>").toString());
    // Same width rule as the tag library form: 40 when msie is set, 30 otherwise.
    String argSize = msie ? "40" : "30";

    // First row is always empty, for new additions
    output.print("<tr>");
    // Every row uses the same field names, urlPattern and servletName, so the submission carries
    // both lists in row order, with the blank first row first.
    output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                  append(argSize).append(" name=\"urlPattern\"></td>").
                  toString());
    output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                    append(argSize).append(" name=\"servletName\"></td>").
                     toString());
      output.print("</tr>");

    // now print out the application's mappings (urlpatterns to servlet names)
    // exact pattern mappings
    int size = applInfo.exactAliases.size();
    // exactAliases and exactServlets are parallel vectors read at the same index. The count comes
    // from the alias vector.
    for (int j = 0; j < size; j++) {
      String urlPattern = (String)applInfo.exactAliases.elementAt(j);
      String servletName = (String)applInfo.exactServlets.elementAt(j);
      // The admin mapping that reaches this servlet is left out of the list. It is skipped only
      // when both the pattern and the servlet name match, so /admin mapped to another servlet is
      // still shown.
      if (urlPattern.equals("/admin") &&
                       servletName.equals("ApplAdminServlet"))
        continue;
      output.print("<tr>");
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                    append(argSize).append(" name=\"urlPattern\" value=\"").
                     append(escapeHtml(urlPattern)).append("\"></td>").toString());
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                    append(argSize).append(" name=\"servletName\" value=\"").
                     append(escapeHtml(servletName)).append("\"></td>").toString());
      output.print("</tr>");
    }
    // prefix-path pattern mappings
    size = applInfo.prefixAliases.size();
    // Prefix patterns use their own parallel vectors, prefixAliases and prefixServlets, indexed
    // the same way.
    for (int j = 0; j < size; j++) {
      String urlPattern = (String)applInfo.prefixAliases.elementAt(j);
      String servletName = (String)applInfo.prefixServlets.elementAt(j);
      // The invoker mapping is hidden only for this exact pattern and servlet name pair.
      if (urlPattern.equals("/servlet/*") && servletName.equals("invoker"))
        continue;
      output.print("<tr>");
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                    append(argSize).append(" name=\"urlPattern\" value=\"").
                     append(escapeHtml(urlPattern)).append("\"></td>").toString());
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                     append(argSize).append(" name=\"servletName\" value=\"").
                      append(escapeHtml(servletName)).append("\"></td>").toString());
      output.print("</tr>");
    }
    // extension pattern mappings
    size = applInfo.suffixAliases.size();
    for (int j = 0; j < size; j++) {
      String urlPattern = (String)applInfo.suffixAliases.elementAt(j);
      String servletName = (String)applInfo.suffixServlets.elementAt(j);
      // For example, *.jsp mapped to JSP10Servlet is hidden, while *.jsp mapped to any other
      // servlet is listed.
      if (urlPattern.equals("*.jsp") &&
                    servletName.equals("JSP10Servlet"))
        continue;
      output.print("<tr>");
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                     append(argSize).append(" name=\"urlPattern\" value=\"").
                       append(escapeHtml(urlPattern)).append("\"></td>").toString());
       output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                     append(argSize).append(" name=\"servletName\" value=\"").
                       append(escapeHtml(servletName)).append("\"></td>").toString());
        output.print("</tr>");
    }
    // Default servlet mapping
     if (applInfo.defaultServlet != null) {
      // A default servlet is shown as the pattern "/". String.valueOf turns the stored object into
      // the displayed name.
      output.print("<tr>");
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                     append(argSize).append(" name=\"urlPattern\" value=\"/\"></td>").
                      toString());
      output.print(new StringBuffer("<td align=center bgcolor=#ffffee class=\"normalText\"><input type=text size=").
                     append(argSize).append(" name=\"servletName\" value=\"").
                      append(escapeHtml(String.valueOf(applInfo.defaultServlet))).append("\"></td>").toString());
      output.print("</tr>");
    }

    // Ends the mapping table, then adds submit and reset buttons with localized labels.
    output.print(new StringBuffer("</TABLE><P><input type=\"Submit\" name=\"Submit\" value=\"").
                  append(ApplAdminMsg.getMessage("SUBMIT_BUTTON")).
                   append("\">").toString());
    output.print(new StringBuffer("&nbsp;<INPUT TYPE=\"reset\" VALUE=\"").
                  append(ApplAdminMsg.getMessage("RESET_BUTTON")).
                   append("\">").toString());

    // help section writes
    output.print("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
    output.print("<tr><td bgcolor=#eeeeee>");
    // Help text for mappings, printed without escaping.
    output.print(ApplAdminMsg.getMessage("HELP_MAPPINGS"));
    output.print("</td></tr></table>");
    output.print(StandardFooter);
  }

  /**
   * Encodes a plain text value for inclusion in HTML text or attributes
   */
  private static String escapeHtml(String s)
  {
    // A null value is returned as null, not as an empty string.
    if (s == null)
      return null;
    // The buffer starts at the input length and grows when entities are added, for example "a<b"
    // (3 chars) becomes "a&lt;b" (6 chars).
    StringBuffer sb = new StringBuffer(s.length());
    // Each character is copied or replaced on its own. For example, say "hi" becomes say
    // &quot;hi&quot;, and a&b becomes a&amp;b.
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      switch (c) {
        case '&':  sb.append("&amp;");  break;
        case '<':  sb.append("&lt;");   break;
        case '>':  sb.append("&gt;");   break;
        case '"':  sb.append("&quot;"); break;
        // Apostrophes become a numeric entity, so a value cannot close a single-quoted attribute.
        case '\'': sb.append("&#39;");  break;
        default:   sb.append(c);
      }
    }
    // Characters other than these five are copied unchanged, including non-ASCII ones.
    return sb.toString();
  }

}
