/*
 * Handles admin-console requests that edit security-role mappings and debug-logging switches.
 * SetMappings decodes posted rows that pair a web-app role with a container role. It relinks the
 * roles held by each ApplicationInfo and in ServletExec.Roles, writes every application's mappings
 * to disk through SaveRoleMappings, and then renders the page through ReturnRoleMappings.
 * ReturnDebug renders radio buttons for four static ServletExec debug flags. SetDebug applies the
 * posted choices to those flags and then calls ReturnDebug so the page shows the new state. Each
 * request handler first checks rootuser and stops with a 401 Basic challenge when it is false.
 */
package com.seldabex.servletexec;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet
{
  /**
   * Loaded once when the class initializes, from the admin message bundle, and printed as the last
   * output of pages such as ReturnDebug.
   */
  public static final String StandardFooter =
    AdminMsg.getMessage ("STANDARD_FOOTER");

  private static void SetMappings (Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException {
    // A non-admin gets HTTP 401 with a Basic challenge so the browser prompts for credentials; no
    // mapping is changed.
    if (!rootuser) {
      response.setStatus (HttpURLConnection.HTTP_UNAUTHORIZED);
      response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
      output.print (ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }
    String enc = Response.convertCharSetToCharEncoding (AdminMsg.getMessage ("CHARSET"));

    // Turns false at the first row posted as "<Not Mapped>"; it also limits the console warning to
    // one print per request.
    boolean allRolesMapped = true;
    Decoder dec = new Decoder (postArgs,enc);
    // Row numbers index these arrays directly; an array grows when a posted row is past its end.
    String[] warole = new String[20];
    String[] wa = new String[20];
    String[] crole = new String[20];
    // index keeps the row number of the last recognized field; max keeps the highest row seen, and
    // the relinking loop below runs from 0 to max inclusive.
    int index = 0;
    int max = 0;

    // form fields carry their row number as a suffix, e.g. "roleName3"
    NVPair data;
    while ((data = dec.getNVPair()) != null) {
      if (data.name.startsWith ("applName")) {
        // 8 is the length of "applName", so the rest is the row number, e.g. "applName12" gives
        // 12; a non-numeric suffix makes parseInt throw NumberFormatException out of this method.
        index = Integer.parseInt (data.name.substring(8));
        wa = growRows (wa, index);
        wa[index] = data.value;
      }
      else if (data.name.startsWith ("roleName")) {
        index = Integer.parseInt (data.name.substring(8));
        warole = growRows (warole, index);
        warole[index] = data.value;
      }
      else if (data.name.startsWith ("containerRole")) {
        // 13 is the length of "containerRole".
        index = Integer.parseInt (data.name.substring(13));
        crole = growRows (crole, index);
        crole[index] = data.value;
      }
      // A field with none of the three prefixes leaves index unchanged, so it cannot raise max.
      max = ((index > max) ? index : max);
    }

    ApplicationInfo applInfo;
    String applName;
    // Maps each application name to its position in info.applications so a posted name can find
    // its ApplicationInfo; if two applications share a name, the later position wins.
    Hashtable applNames = new Hashtable();

    if (info.applications.size() != 0) {
      for (int i = 0; i < info.applications.size(); i++) {
        applInfo = (ApplicationInfo) info.applications.elementAt(i);
        applName = (String) info.applName.elementAt(i);
        applNames.put(applName, new Integer(i));
      }
    }

    // Every container role drops its application links first, so only the rows in this post are
    // linked afterward.
    Enumeration cRoleList = ServletExec.Roles.elements();
    SecurityRole cRole = null;
    while (cRoleList.hasMoreElements()) {
      cRole = (SecurityRole) cRoleList.nextElement();
      cRole.clearApp();
    }

    applInfo = null;
    Enumeration eApps = null;
    SecurityRole waRole = null;
    // Row i is expected to carry all three fields, since wa[i], warole[i] and crole[i] are all
    // read for it.
    for (int i = 0; i <= max; i++) {
      applInfo = (ApplicationInfo) info.applications.elementAt(((Integer) applNames.get(wa[i])).intValue());
      if (applInfo != null) {
        waRole = (SecurityRole) applInfo.securityRoles.get(warole[i]);
        if (waRole != null) {
          // Clearing groups and app before any new mapping leaves each posted web-app role mapped
          // to at most one container role.
          waRole.clearGroup();
          waRole.clearApp();
          // "<Not Mapped>" is the form's value for "no container role"; the role stays with no
          // group and no app.
          if (crole[i].equals("<Not Mapped>")) {
            if (allRolesMapped) {
              Object[] args = {};
              System.out.println(MessageFormat.format(AdminMsg.getMessage("SET_MAPPINGS_WARNING"),args));
            }
            allRolesMapped = false;
          }
          else {
            // The link is set both ways: the web-app role records the group, app name and path,
            // and the container role named by crole[i] gains this role through addApp. crole[i]
            // must be a key of ServletExec.Roles, or SERole is null.
            waRole.addGroup(crole[i]);
            waRole.setAppName(applInfo.getName());
            waRole.setAppPath(applInfo.getName(),applInfo.getPath());

            SecurityRole SERole = (SecurityRole) ServletExec.Roles.get(crole[i]);
      
            SERole.addApp(waRole);
          }
        }
      }
    }
    // Called only after every row is applied, so each file reflects the full post; its return
    // value is not used.
    SaveRoleMappings(info);
    String message = null;
    // The page text uses the success style only when no row was "<Not Mapped>"; otherwise it
    // repeats the warning in error style.
    if (allRolesMapped) {
      message = (new StringBuffer("<P CLASS=\"infoText\">")).append(AdminMsg.getMessage("SET_MAPPINGS_SUCCESS")).append("</P>").toString();
    }
    else {
      message = (new StringBuffer("<P CLASS=\"errorText\">")).append(AdminMsg.getMessage("SET_MAPPINGS_WARNING")).append("</P>").toString();
    }
    ReturnRoleMappings(message,request,response,output,info,null);
  }

  /**
   * Returns the same array when index fits; otherwise returns a copy of length index + 1. For
   * example, length 20 and index 25 give length 26, with slots 20 to 25 null.
   */
  private static String[] growRows (String[] rows, int index) {
    if (index < rows.length) {
      return rows;
    }
    String[] grown = new String[index + 1];
    System.arraycopy (rows, 0, grown, 0, rows.length);
    return grown;
  }

  /**
   * For each application, overwrites rolemappings.properties in its servlets folder with a comment
   * header and one "roleName=groupString" line per key of its securityRoles. An exception for one
   * application is logged and the loop goes on to the next. The return value is false in every
   * case.
   */
  public static boolean SaveRoleMappings (ServerHostInfo info) {
    if (info.applications.size() != 0) {
      for (int i = 0; i < info.applications.size(); i++) {
        ApplicationInfo applInfo = (ApplicationInfo) info.applications.elementAt(i);
        try {
          // The file name is appended with no separator added, so the folder string supplies any
          // trailing separator.
          String filepath = (new StringBuffer(String.valueOf(applInfo.getServletsFolder()))).append("rolemappings.properties").toString();
          File f = new File (filepath);
          // An existing read-only file only gets a console message here; the FileOutputStream
          // below still tries to open it, and a failure there lands in the catch.
          if (f.exists() && !f.canWrite()) {
            Object[] args = {filepath};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITE_FAILED"),args));
          }
          FileOutputStream outStream = new FileOutputStream (f);
          PrintStream out = new PrintStream (outStream);
          out.print ("# \n# Role mappings \n");
          Hashtable list = applInfo.securityRoles;
          // Lines are written in Hashtable enumeration order, not sorted by role name.
          Enumeration rolelist = list.keys();
          String name = null;
          while (rolelist.hasMoreElements()) {
            name = (String) rolelist.nextElement();
            if (name != null) {
              out.println ((new StringBuffer(name)).append("=").append(((SecurityRole) list.get(name)).getGroupString()).toString());
            }
          }
          out.close();
          outStream.close();
        } catch (Exception e) {
          ServletExec.logException(e);
        }
      }
    }
    return false;
  }


  /**
   * Builds a form with one row per flag (AS, Request, Servlet Loader, Web App Loader). Each row
   * has a true/false radio pair whose field name matches the name SetDebug checks.
   */
  private static void ReturnDebug(Request request, Response response, PrintWriter output, ServerHostInfo info) throws IOException {
    if (!rootuser) {
      response.setStatus (HttpURLConnection.HTTP_UNAUTHORIZED);
      response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
      output.print (ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }
    // The form's target is the request URI with "?SetDebug" appended; the user agent is passed on
    // to StandardHeader.
    output.print (StandardHeader((new StringBuffer(String.valueOf(request.getRequestURI()))).append("?SetDebug").toString(),"Debug",info.serverHost,request.getHeader("USER-AGENT")));
    output.print ("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 WIDTH=\"96%\" bgcolor=#ffcc66><TR>");

    output.print ("<TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">AS</TD>");
    // The "checked" attribute goes on the radio that matches the flag's current value, so an
    // unchanged submit posts the same state back.
    if (ServletExec.debugAS) {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugAS\" value=\"true\" checked>")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugAS\" value=\"false\">")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    else {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugAS\" value=\"true\">")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugAS\" value=\"false\" checked>")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    output.print ("</tr><tr>");
    
    output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">Request</td>");
    if (ServletExec.debugRequest) {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugRequest\" value=\"true\" checked>")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugRequest\" value=\"false\">")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    else {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugRequest\" value=\"true\">")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugRequest\" value=\"false\" checked>")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    output.print ("</tr><tr>");

    output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">Servlet Loader</td>");
    if (ServletExec.debugServletLoader) {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugServletLoader\" value=\"true\" checked>")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugServletLoader\" value=\"false\">")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    else {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugServletLoader\" value=\"true\">")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugServletLoader\" value=\"false\" checked>")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    output.print ("</tr><tr>");

    output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">Web App Loader</td>");
    if (ServletExec.debugWebAppLoader) {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugWebAppLoader\" value=\"true\" checked>")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugWebAppLoader\" value=\"false\">")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    else {
      output.print ((new StringBuffer("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"debugWebAppLoader\" value=\"true\">")).append (AdminMsg.getMessage("ENABLED")).append (" ").toString());
      output.print ((new StringBuffer("<input type=radio name=\"debugWebAppLoader\" value=\"false\" checked>")).append (AdminMsg.getMessage("DISABLED")).append ("</td>").toString());
    }
    output.print ("</tr>");

    output.print ("</table>");

    // Three buttons: Submit posts the radio values, reset only restores the form in the browser,
    // and setDefaults is the parameter SetDebug checks for first.
    output.print ((new StringBuffer("<p><input type=\"Submit\" name=\"Submit\" value=\"")).append (AdminMsg.getMessage("SUBMIT_BUTTON")).append ("\">").toString());
    output.print ((new StringBuffer("&nbsp;<INPUT TYPE=\"reset\" value=\"")).append (AdminMsg.getMessage("RESET_BUTTON")).append ("\">").toString());
    output.print ((new StringBuffer("&nbsp;<INPUT TYPE=\"Submit\" name=\"setDefaults\" value=\"")).append (AdminMsg.getMessage("SET_DEFAULTS_BUTTON")).append ("\">").toString());
    output.println ("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE><tr><td bgcolor=#eeeeee><H3><FONT COLOR=\"#003366\">QuickHelp</FONT></H3><P>Use this page to configure the logging of ServletExec debug messages to ServletExec.log.<p><HR COLOR=\"#003366\"><UL><LI><b>AS</b>&#151;enables/disables the logging of debug messages in the ServletExec AS adapter communications code. <LI><b>Request</b>&#151;enables/disables the logging of debug messages in the request processing code.<LI><b>Servlet Loader</b>&#151;enables/disables the logging of debug messages in the servlet classloader code.<LI><b>Web App Loader</b>&#151;enables/disables the logging of debug messages in the web app classloader code.</UL></td></tr></table>");
    output.print (StandardFooter);
  }

  private static void SetDebug(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException {
    if (!rootuser) {
      response.setStatus (HttpURLConnection.HTTP_UNAUTHORIZED);
      response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
      output.print (ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }
    // setDefaults takes precedence: all four flags become false and any posted radio values are
    // ignored.
    if (request.getParameter("setDefaults") != null) {
      ServletExec.debugAS                = false;
      ServletExec.debugRequest           = false;
      ServletExec.debugServletLoader     = false;
      ServletExec.debugWebAppLoader      = false;
    }
    else if (postArgs != null) {
      String enc = Response.convertCharSetToCharEncoding (AdminMsg.getMessage ("CHARSET"));
      Decoder dec = new Decoder (postArgs,enc);
      NVPair nvp;
      while ((nvp = dec.getNVPair()) != null) {
        // Names are matched ignoring case. Any value other than "true" (ignoring case) turns a
        // flag off, and a flag absent from the post keeps its value.
        if (nvp.name.equalsIgnoreCase("debugAS")) {
          if (nvp.value.equalsIgnoreCase("true")) {
            ServletExec.debugAS = true;
          }
          else {
            ServletExec.debugAS = false;
          }
        }
        else if (nvp.name.equalsIgnoreCase("debugRequest")) {
          if (nvp.value.equalsIgnoreCase("true")) {
            ServletExec.debugRequest = true;
          }
          else {
            ServletExec.debugRequest = false;
          }
        }
        else if (nvp.name.equalsIgnoreCase("debugServletLoader")) {
          if (nvp.value.equalsIgnoreCase("true")) {
            ServletExec.debugServletLoader = true;
          }
          else {
            ServletExec.debugServletLoader = false;
          }
        }
        else if (nvp.name.equalsIgnoreCase("debugWebAppLoader")) {
          if (nvp.value.equalsIgnoreCase("true")) {
            ServletExec.debugWebAppLoader = true;
          }
          else {
            ServletExec.debugWebAppLoader = false;
          }
        }
      }
    }
    // Re-rendering here shows the flags as they now stand, through the same admin check and form.
    ReturnDebug (request,response,output,info);
  }

}
