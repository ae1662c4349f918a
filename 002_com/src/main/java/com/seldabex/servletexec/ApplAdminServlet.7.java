package com.seldabex.servletexec;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Vector;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Admin pages for one web application. Each Return method renders a form that posts to the
 * matching Set method. That method decodes the fields, updates the ApplicationInfo, rewrites
 * web.xml and renders the form again. The Set methods depend on the field order the Return methods
 * emit.
 */
public final class ApplAdminServlet extends HttpServlet {

  // true if the user-agent is msie
  private static boolean msie = true;

  // the footer template
  public static final String StandardFooter = AdminServlet.StandardFooter;

  /**
   * Encodes a text value for inclusion in HTML content or attribute values.
   * @param s The text to encode.
   * @return The encoded text, or null if s is null.
   */
  private static String encodeHtml(String s) {
    // Null passes through as null, so callers substitute "" first where the result is put into
    // markup. Both quote kinds are escaped so the result fits inside a quoted attribute as well as
    // element content; for example, a"b<c becomes a&quot;b&lt;c.
    if (s == null)
      return null;
    // The 16 extra characters leave room for a few entity expansions before the buffer has to
    // grow.
    StringBuffer buf = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&':  buf.append("&amp;");  break;
        case '<':  buf.append("&lt;");   break;
        case '>':  buf.append("&gt;");   break;
        case '"':  buf.append("&quot;"); break;
        case '\'': buf.append("&#39;");  break;
        default:   buf.append(c);
      }
    }
    return buf.toString();
  }

  /**
   * Prints out the application options.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   * @param writeError true if an error occured trying to write the web.xml file.
   */
  private static void ReturnOptions(HttpServletRequest request, PrintWriter output,
                                    ServerHostInfo info, ApplicationInfo applInfo,
                                    boolean writeError) throws IOException {
    // The form posts to the SetOptions action, and the page title is the application name followed
    // by the localized heading.
    output.print(StandardHeader(request.getContextPath() + "/admin?SetOptions",
                 applInfo.getName() + ": " +
                 ApplAdminMsg.getMessage("APPLICATION_OPTIONS"),
                 info.serverHost, request.getHeader("USER-AGENT")));
    if (writeError)   // unable to write the web.xml file
      output.println(AdminMsg.getMessage("WRITE_ERROR"));
    output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
    String argSize = msie ? "50" : "30";
    // Small Icon
    String small = (applInfo.smallIcon == null) ? "" : applInfo.smallIcon;
    output.print("<tr>");
    output.print("<td align=right width=\"40%\" nowrap class=\"headerText\">"
               + ApplAdminMsg.getMessage("SMALL_ICON") + "</TD>");
    output.print("<td bgcolor=#ffffee class=\"normalText\">" +
                 "<input type=text size=" + argSize +
                 " name=\"smallIcon\" value=\"" + encodeHtml(small) + "\"></td>");
    output.print("<td align=center bgcolor=#ffffee width=\"20%\">");
    // Icon paths are taken relative to the application, so the context path is prepended: "/app"
    // plus "/img/s.gif" gives "/app/img/s.gif". An empty path gets a non-breaking space so the
    // cell still renders.
    if (small.length() > 0)
      output.print("<img src=\"" + encodeHtml(request.getContextPath() + small) + "\">");
    else
      output.print("&nbsp;");
    output.print("</td></tr>");
    // Large Icon
    String large = (applInfo.largeIcon == null) ? "" : applInfo.largeIcon;
    output.print("<tr>");
    output.print("<td align=right NOWRAP class=\"headerText\">"
               + ApplAdminMsg.getMessage("LARGE_ICON") + "</td>");
    output.print("<td bgcolor=#ffffee class=\"normalText\">" +
                 "<input type=text size=" + argSize +
                 " name=\"largeIcon\" value=\"" + encodeHtml(large) + "\"></td>");
    output.print("<td align=center bgcolor=#ffffee width=\"20%\">");
    if (large.length() > 0)
      output.print("<img src=\"" + encodeHtml(request.getContextPath() + large) + "\">");
    else
      output.print("&nbsp;");
    output.print("</td></tr>");
    // Display Name
    output.print("<tr>");
    output.print("<td align=right width=\"40%\" nowrap class=\"headerText\">"
               + ApplAdminMsg.getMessage("DISPLAY_NAME") + "</td>");
    String displayName = (applInfo.displayName == null) ? "" : applInfo.displayName;
    output.print("<td colspan=2 bgcolor=#ffffee class=\"normalText\">" +
                 "<input type=text size=" + argSize + " name=\"displayName\" value=\"" +
                 encodeHtml(displayName) + "\"></td>");
    output.print("</tr>");
    // Description
    argSize = msie ? "60" : "40";
    output.print("<tr>");
    output.print("<td align=right valign=top width=\"40%\" nowrap class=\"headerText\">"
               + ApplAdminMsg.getMessage("DESCRIPTION") + "</td>");
    output.print("<td colspan=2 bgcolor=#ffffee class=\"normalText\">" +
                 "<textarea name=\"description\" ROWS=4 COLS=" +
                 argSize + " WRAP=\"SOFT\">");
    // A null description leaves the text area empty. The text is encoded because textarea content
    // is still parsed for entities and its closing tag.
    if (applInfo.description != null)
      output.print(encodeHtml(applInfo.description));
    output.print("</TEXTAREA></td>");
    output.print("</tr>");
    // end of table
    output.println ("</TABLE><P>" +
                    "<input type=\"Submit\" name=\"Submit\" value=\"" +
                    ApplAdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
    output.println("&nbsp;<INPUT TYPE=\"reset\" VALUE=\"" +
                   ApplAdminMsg.getMessage("RESET_BUTTON") + "\">");
    // help info
    output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                   "BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    output.println(ApplAdminMsg.getMessage("HELP_OPTIONS"));
    output.println("</ul>");
    output.println("</td></tr></table>");
    output.println(StandardFooter);
  }

  /**
   * Retrieves the application options and updates the web.xml file.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param postArgs A String that contains the POST arguments.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   */
  private static void SetOptions(HttpServletRequest request, PrintWriter output,
                                 String postArgs, ServerHostInfo info,
                                 ApplicationInfo applInfo) throws IOException {
    NVPair currentNVPair;
    boolean writeError = false;
    // With no POST body nothing is changed or written, and the current options are just shown
    // again. With a body, web.xml is rewritten even if no field matched. A true result from
    // WriteDD is passed on as the write-error flag.
    if (postArgs != null) {
      // convert the charset key to a charEncoding value
      String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      // Each getNVPair call consumes the next pair, so the fields below must be read in the same
      // order the form posts them. A pair whose name does not match is still consumed, and its
      // field keeps the old value.
      Decoder dec = new Decoder(postArgs, enc);
      // get smallIcon
      if ((currentNVPair = dec.getNVPair()) != null &&
          currentNVPair.name.equalsIgnoreCase("smallIcon")) {
        // A blank or whitespace-only entry clears the setting to null, so it is shown as an empty
        // field. Anything else is stored trimmed. The three fields below follow the same rule.
        if (isWhiteSpace(currentNVPair.value))
          applInfo.smallIcon = null;
        else
          applInfo.smallIcon = currentNVPair.value.trim();
      }
      // get largeIcon
      if ((currentNVPair = dec.getNVPair()) != null &&
          currentNVPair.name.equalsIgnoreCase("largeIcon")) {
        if (isWhiteSpace(currentNVPair.value))
          applInfo.largeIcon = null;
        else
          applInfo.largeIcon = currentNVPair.value.trim();
      }
      // get displayName
      if ((currentNVPair = dec.getNVPair()) != null &&
          currentNVPair.name.equalsIgnoreCase("displayName")) {
        if (isWhiteSpace(currentNVPair.value))
          applInfo.displayName = null;
        else
          applInfo.displayName = currentNVPair.value.trim();
      }
      // get description
      if ((currentNVPair = dec.getNVPair()) != null &&
          currentNVPair.name.equalsIgnoreCase("description")) {
        if (isWhiteSpace(currentNVPair.value))
          applInfo.description = null;
        else
          applInfo.description = currentNVPair.value.trim();
      }
      // get distributable
      if ((currentNVPair = dec.getNVPair()) != null &&
          currentNVPair.name.equalsIgnoreCase("distributable")) {
        // Any value other than "true" (in any case) sets false. The flag stays unchanged only when
        // no matching pair arrives.
        if (currentNVPair.value.equalsIgnoreCase("true"))
          applInfo.distributable = true;
        else
          applInfo.distributable = false;
      }
      // write the web.xml file
      writeError = applInfo.WriteDD();
    }
    // return the application options
    ReturnOptions(request, output, info, applInfo, writeError);
  }

  /**
   * Prints out the servlet context initialization parameters.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   * @param writeError true if an error occured trying to write the web.xml file.
   */
  private static void ReturnInitParams(HttpServletRequest request,
                                       PrintWriter output, ServerHostInfo info,
                                       ApplicationInfo applInfo,
                                       boolean writeError) throws IOException {
    output.print(StandardHeader(request.getContextPath() + "/admin?SetInitParams",
                 applInfo.getName() + ": " +
                 ApplAdminMsg.getMessage("INIT_PARAMTERS"),
                 info.serverHost, request.getHeader("USER-AGENT")));
    if (writeError)   // unable to write the web.xml file
      output.println(AdminMsg.getMessage("WRITE_ERROR"));

    // print header info
    output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">");
    // print header column titles
    output.print("<th>" + ApplAdminMsg.getMessage("NAME_CAP") + "</th>");
    output.print("<th>" + ApplAdminMsg.getMessage("VALUE_CAP") + "</th>");
    output.print("<th>" + ApplAdminMsg.getMessage("OPTIONAL_DESCR") + "</th>");

    String argSize = msie ? "30" : "16";
    // print entry fields for a new init param
    output.print("<tr>");
    // The first row is always empty so that a new parameter can be added. SetInitParams drops it
    // when it is left blank.
    output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                 argSize + " name=\"paramName\"></td>");
    output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                 argSize + " name=\"paramValue\"></td>");
    output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                 argSize + " name=\"paramDescription\"></td>");
    output.print("</tr>");

    // print fields for each context param
    InitParam param;
    String key, desc;
    // Keys are copied to a Vector and each InitParam is then looked up by key. Row order follows
    // that Vector, not the order in which the params were entered.
    Vector paramKeys = AdminServlet.HashKeysToVector(applInfo.contextParams);
    for (int i=0; i<paramKeys.size(); i++) {
      key = (String)paramKeys.elementAt(i);
      param = (InitParam)applInfo.contextParams.get(key);
      desc = param.getDescription();
      if (desc == null)
        desc = "";
      output.print("<tr>");
      // Each row posts paramName, paramValue and paramDescription in that order, which is the
      // triple SetInitParams reads.
      output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                   argSize + " name=\"paramName\"        value=\"" + encodeHtml(param.getName()) + "\"></td>");
      output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                   argSize + " name=\"paramValue\"       value=\"" + encodeHtml(param.getValue()) + "\"></td>");
      output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                   argSize + " name=\"paramDescription\" value=\"" + encodeHtml(desc) + "\"></td>");
      output.print("</tr>");
    }
    output.print("</TABLE><P>" +
                 "<input type=\"Submit\" name=\"Submit\" value=\"" +
                 ApplAdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
    output.print("&nbsp;<INPUT TYPE=\"reset\" VALUE=\"" +
                 ApplAdminMsg.getMessage("RESET_BUTTON") + "\">");
    // help info
    output.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                   "BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    output.print(ApplAdminMsg.getMessage("HELP_INIT_PARAMS"));
    output.println("</td></tr></table>");
    output.print(StandardFooter);
  }

  /**
   * Retrieves the servlet context initialization parameters and updates the web.xml file.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param postArgs A String that contains the POST arguments.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   */
  private static void SetInitParams(HttpServletRequest request,
                                    PrintWriter output, String postArgs,
                                    ServerHostInfo info,
                                    ApplicationInfo applInfo) throws IOException {
    NVPair paramName, paramValue, paramDescription;
    boolean writeError = false;
    if (postArgs != null) {
      // convert the charset key to a charEncoding value
      String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      // All existing context params are discarded before decoding, so only rows sent in this post
      // survive. A post with no paramName pairs leaves none.
      Decoder dec = new Decoder(postArgs, enc);
      // clear all current params
      applInfo.contextParams.clear();
      // Reading stops at the first pair not named paramName, such as the Submit button. Each
      // paramName pair is taken to be followed by its value pair and then its description pair.
      while ((paramName = dec.getNVPair()) != null &&
             paramName.name.equalsIgnoreCase("paramName")) {
        paramValue       = dec.getNVPair();
        paramDescription = dec.getNVPair();
        String name  = paramName.value;
        String value = paramValue.value;
        String description = paramDescription.value;
        // Rows with an empty name or value are dropped, which includes the entry row when it is
        // left blank. Names, values and descriptions are stored untrimmed. A repeated name
        // replaces the earlier row, so the last one wins.
        if (name.length() > 0 && value.length() > 0)
          applInfo.contextParams.put(name, new InitParam(name, value, description));
      }
      // write the updated web.xml file
      writeError = applInfo.WriteDD();
    }
    // display the current context params
    ReturnInitParams(request, output, info, applInfo, writeError);
  }

  /**
   * Prints out the welcome files for the application.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   * @param writeError true if an error occured trying to write the web.xml file.
   */
  private static void ReturnWelcomeFiles(HttpServletRequest request,
                                         PrintWriter output, ServerHostInfo info,
                                         ApplicationInfo applInfo,
                                         boolean writeError) throws IOException {
    output.print(StandardHeader(request.getContextPath() + "/admin?SetWelcomeFiles",
                 applInfo.getName() + ": " +
                 ApplAdminMsg.getMessage("WELCOME_FILES_TITLE"),
                 info.serverHost, request.getHeader("USER-AGENT")));
    if (writeError)   // unable to write the web.xml file
      output.println(AdminMsg.getMessage("WRITE_ERROR"));

    // print header info
    output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                 "width=\"96%\" bgcolor=#ffcc66>");
    // print header column titles
    output.print("<th>" + ApplAdminMsg.getMessage("WELCOME_FILES_HDR") + "</th>");

    String argSize = msie ? "100" : "60";
    // print an entry field for a new welcome file
    output.print("<tr>");
    // An empty first row lets a new welcome file be added. SetWelcomeFiles skips it when it is
    // left blank.
    output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                 argSize + " name=\"welcomeFile\"></td>");
    output.print("</tr>");
    // print fields for each welcome file
    String welcomeFile;
    for (int i=0; i<applInfo.welcomeFiles.size(); i++) {
      welcomeFile = (String)applInfo.welcomeFiles.elementAt(i);
      output.print("<tr>");
      output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                   argSize + " name=\"welcomeFile\" value=\"" + encodeHtml(welcomeFile) + "\"></td>");
      output.print("</tr>");
    }
    // end of table
    output.print("</TABLE><P>" +
                 "<input type=\"Submit\" name=\"Submit\" value=\"" +
                 ApplAdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
    output.print("&nbsp;<INPUT TYPE=\"reset\" VALUE=\"" +
                 ApplAdminMsg.getMessage("RESET_BUTTON") + "\">");
    // help info
    output.println("<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                   "BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    output.print(ApplAdminMsg.getMessage("HELP_WELCOME_FILES"));
    output.print("</TD></TR></TABLE></P>");
    output.print(StandardFooter);
  }

  /**
   * Retrieves the welcome files for the application and updates the web.xml file.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param postArgs A String that contains the POST arguments.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   */
  private static void SetWelcomeFiles(HttpServletRequest request,
                                      PrintWriter output, String postArgs,
                                      ServerHostInfo info,
                                      ApplicationInfo applInfo) throws IOException {
    NVPair welcomeFile;
    boolean writeError = false;
    if (postArgs != null) {
      // convert the charset key to a charEncoding value
      String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      // The welcome file list is rebuilt from the post in submitted order. The old list is cleared
      // first, so any entry not sent back is removed.
      Decoder dec = new Decoder(postArgs, enc);
      // clear all current welcome files
      applInfo.welcomeFiles.removeAllElements();
      while ((welcomeFile = dec.getNVPair()) != null &&
             welcomeFile.name.equalsIgnoreCase("welcomeFile")) {
        // Whitespace-only entries are skipped. Others are stored untrimmed, and duplicates are
        // kept.
        if (!isWhiteSpace(welcomeFile.value))
          applInfo.welcomeFiles.addElement(welcomeFile.value);
      }
      // write the updated web.xml file
      writeError = applInfo.WriteDD();
    }
    // display the current welcome files
    ReturnWelcomeFiles(request, output, info, applInfo, writeError);
  }

  /**
   * Prints out the configured listener classes.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   * @param writeError true if an error occured trying to write the web.xml file.
   */
  private static void ReturnListeners(HttpServletRequest request,
                                      PrintWriter output, ServerHostInfo info,
                                      ApplicationInfo applInfo,
                                      boolean writeError) throws IOException {
    output.print(StandardHeader(request.getContextPath() + "/admin?SetListeners",
                 applInfo.getName() + ": " +
                 ApplAdminMsg.getMessage("LISTENERS_TITLE"),
                 info.serverHost, request.getHeader("USER-AGENT")));
    if (writeError)   // unable to write the web.xml file
      output.println(AdminMsg.getMessage("WRITE_ERROR"));

    // print header info
    output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                 "width=\"96%\" bgcolor=#ffcc66>");
    // print header column titles
    output.print("<th>" + ApplAdminMsg.getMessage("LISTENERS_HDR") + "</th>");

    String argSize = msie ? "100" : "60";
    // print an entry field for a new context listener class
    output.print("<tr>");
    output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                 argSize + " name=\"listener\"></td>");
    output.print("</tr>");
    // print fields for each context listener class
    String listener;
    for (int i=0; i<applInfo.listenerClasses.size(); i++) {
      listener = (String)applInfo.listenerClasses.elementAt(i);
      output.print("<tr>");
      output.print("<td align=center BGCOLOR=#ffffee CLASS=\"normalText\"><input type=text size=" +
                   argSize + " name=\"listener\" value=\"" + encodeHtml(listener) + "\"></td>");
      output.print("</tr>");
    }
    // end of table
    output.print("</TABLE><P>" +
                 "<input type=\"Submit\" name=\"Submit\" value=\"" +
                 ApplAdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
    output.print("&nbsp;<INPUT TYPE=\"reset\" VALUE=\"" +
                 ApplAdminMsg.getMessage("RESET_BUTTON") + "\">");
    // help info
    output.println("<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                   "BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    output.print(ApplAdminMsg.getMessage("HELP_LISTENERS"));
    output.print("</TD></TR></TABLE></P>");
    output.print(StandardFooter);
  }

  /**
   * Retrieves the listener classes and updates the web.xml file.
   * @param request The HttpServletRequest.
   * @param output The output stream.
   * @param postArgs A String that contains the POST arguments.
   * @param info A reference to the ServerHostInfo object for the requested application.
   * @param applInfo A reference to the ApplicationInfo object for the requested application.
   */
  private static void SetListeners(HttpServletRequest request,
                                   PrintWriter output, String postArgs,
                                   ServerHostInfo info,
                                   ApplicationInfo applInfo) throws IOException {
    NVPair listener;
    boolean writeError = false;
    if (postArgs != null) {
      // convert the charset key to a charEncoding value
      String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      // listenerClasses and listenerInstances are parallel lists: entry i of one is the class name
      // of entry i of the other. Copies are taken before both are cleared, so a listener that is
      // still in the post keeps its running instance instead of being created again.
      Decoder dec = new Decoder(postArgs, enc);
      // clone the current listener lists
      Vector tempClasses   = (Vector)applInfo.listenerClasses.clone();
      Vector tempInstances = (Vector)applInfo.listenerInstances.clone();
      // remove all listeners
      applInfo.listenerClasses.removeAllElements();
      applInfo.listenerInstances.removeAllElements();
      // re-add any listeners that have not been removed by the user
      // and create instances of any new listeners
      while ((listener = dec.getNVPair()) != null &&
             listener.name.equalsIgnoreCase("listener")) {
        if (!isWhiteSpace(listener.value)) {
          // Matching is exact and case-sensitive on the class name. An existing class posted twice
          // gets both entries pointing at the one reused instance. A new class posted twice is
          // instantiated twice.
          int i = tempClasses.indexOf(listener.value);
          // if the listener does not exist then create a new instance
          if (i == -1) {
            try {
              // New classes are loaded through the application's class loader and need an
              // accessible no-argument constructor. The class and instance are added before
              // contextInitialized runs, so a listener whose event throws stays in the lists. Only
              // a failed load or construction leaves it out.
              Class c = ((ApplServletContext)applInfo.getContext()).
                         getApplClassLoader().loadClass(listener.value);
              Object o = c.newInstance();
              applInfo.listenerClasses.addElement(listener.value);
              applInfo.listenerInstances.addElement(o);
              // Send a newly instantiated ServletContextListener a
              // contextInitialized event.
              if (o instanceof ServletContextListener) {
                // Only newly created instances that implement ServletContextListener get this
                // event. Reused instances are not initialized again.
                ServletContextListener scl = (ServletContextListener)o;
                scl.contextInitialized(new ServletContextEvent(applInfo.getContext()));
              }
            } catch (Exception e) {
              // A listener that fails to load or construct is reported and skipped, and the
              // remaining posted listeners are still processed.
              Object[] args = { listener.value };
              System.out.println(
                MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
              ServletExec.logException(e);
            }
          }
          // the listener already exists so add it to the current listener lists
          else {
            applInfo.listenerClasses.addElement(listener.value);
            applInfo.listenerInstances.addElement(tempInstances.elementAt(i));
          }
        }
      }
      // delete the cloned listener lists
      tempClasses.removeAllElements();
      // Clearing the copies drops only these temporary references; instances kept above stay in
      // applInfo's lists. Listeners left out of the post are removed without any contextDestroyed
      // event from this method.
      tempInstances.removeAllElements();
      // write the updated web.xml file
      writeError = applInfo.WriteDD();
    }
    // display the current listener classes
    ReturnListeners(request, output, info, applInfo, writeError);
  }

}
