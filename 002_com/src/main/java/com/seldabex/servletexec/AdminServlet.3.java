/*
 * Renders the ServletExec admin pages for license registration, administrator settings and log
 * selection, writing HTML straight to the supplied PrintWriter. SetRegister decodes the submitted
 * form query into name/value pairs. It updates the static license and admin fields held on
 * ServletExec and saves them through WriteServerPrefs. It then hands off to ReturnRegister, which
 * redraws the form from those same static fields. ReturnViewLogs draws the log form with default
 * values through DisplayViewLogsForm. Each page opens with StandardHeader and closes with the
 * shared StandardFooter, and visible text comes from AdminMsg message keys.
 */
package com.seldabex.servletexec;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Every member here is static, so the page methods share state only through the static fields of
 * ServletExec and the arguments they pass each other.
 */
public final class AdminServlet extends HttpServlet
{
   /**
    * Resolved once when the class is loaded. Each page method here ends by printing it, so a later
    * change to the message bundle is not picked up by this field.
    */
   public static final String StandardFooter = AdminMsg.getMessage("STANDARD_FOOTER");

   /**
    * Draws the license table from ServletExec.mode, then the administrator settings table, then
    * buttons and help chosen by OS and server type. PasswordOK and KeyOK add alert rows only when
    * false. key is echoed into the serial field on the unlicensed form. error adds a write-error
    * line at the top.
    */
   private static void ReturnRegister(Request req, Response res, PrintWriter out, boolean PasswordOK, boolean KeyOK, String key, boolean error)
         throws IOException
   {
      // If ServletExec.mode is not 0, the server is already licensed.
      boolean licensed = ServletExec.mode != 0;

      // The form action is the current URI with the SetRegister query appended, so the submit
      // buttons drawn below post back with that query.
      out.print(StandardHeader(req.getRequestURI() + "?SetRegister", AdminMsg.getMessage("REGISTER_SE"), null, req.getHeader("USER-AGENT")));

      // error is the boolean that WriteServerPrefs returned inside SetRegister; true puts the
      // write-error message above both tables.
      if (error)
         out.println(AdminMsg.getMessage("WRITE_ERROR"));

      // License key information
      out.print("<P><TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");

      if (licensed) {
         // Cleared only in the server type 4 case below; it alone decides whether the Unregister
         // button is drawn.
         boolean allowReset = true;

         String serverKey = ServletExec.serial;

         // Server is currently licensed.
         if (ServletExec.context.getServerType() == 4)
         {
            // The debugger shows a fixed label instead of the license key
            // and can't be unregistered.
            serverKey = "-- ServletExec Debugger --";
            allowReset = false;
         }

         out.println("<TR><TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">" + AdminMsg.getMessage("LICENSE_KEY") + "</TD>");
         out.println("<TD CLASS=\"normalText\" BGCOLOR=#ffffee>" + serverKey + "</TD></TR>");
         out.println("<TR><TD ALIGN=RIGHT CLASS=\"headerText\">" + AdminMsg.getMessage("MODE") + "</TD>");

         // Mode 2 is the full registration that shows a CPU label; any other nonzero mode, such as
         // the 1 set for an evaluation key, shows the expiry date instead.
         if (ServletExec.mode == 2)
         {
            Object msgArgs[] = { "" };
                   
            // cpus comes from MsgPoolInit.getHosts during registration. 0 is labelled as more than
            // four CPUs, and any value outside 0, 1, 2 and 4 falls to the default, so 3 prints as
            // "error 3" with the quotes.
            switch (ServletExec.cpus) {
            case 0:
                msgArgs[0] = "> 4-CPU Server";
                break;
            case 1:
                msgArgs[0] = "1-CPU Server";
                break;
            case 2:
                msgArgs[0] = "2-CPU Server";
                break;
            case 4:
                msgArgs[0] = "4-CPU Server";
                break;
            default:
                msgArgs[0] = "\"error" + " " + ServletExec.cpus +"\"";
                break;            
            }
            
            // Server type 4 replaces whatever label the switch chose, so its REGISTERED text is
            // filled with development.
            if (ServletExec.context.getServerType() == 4)
               msgArgs[0] = "development";
               
            out.println("<TD CLASS=\"normalText\" BGCOLOR=#ffffee>" + MessageFormat.format(AdminMsg.getMessage("REGISTERED"), msgArgs) + "</TD></TR>");
         }
         else
         {
            DateFormat formatter;
            formatter = DateFormat.getDateInstance(DateFormat.LONG);
	         // expDate is set by SetRegister when it accepts or rejects an evaluation key; here it
	         // is printed in the default locale's long date style.
	         Object msgArgs[] = { formatter.format(ServletExec.expDate.getTime()) };
            out.println("<TD CLASS=\"normalText\" BGCOLOR=#ffffee>" + MessageFormat.format(AdminMsg.getMessage("EVALUATION_EXPIRES_ON"), msgArgs) + "</TD></TR>");
         }

         out.println("</TABLE>");

         // A licensed server other than the debugger gets an Unregister button.
         if (allowReset) {
            out.println("<p><input type=\"Submit\" name=\"Unregister\" value=\"" + AdminMsg.getMessage("UNREGISTER_BUTTON") + "\">");
         }
      }
      else
      {
         // Server is not currently licensed.
         if (!KeyOK)
         {
            // If the detected License Key wasn't valid, add a line to alert the user.
            out.println("<TR><TD COLSPAN=2 ALIGN=CENTER CLASS=\"errorText\" BGCOLOR=#ffffff>! " + AdminMsg.getMessage("INVALID_LICENSE_KEY") + "</TD></TR>");
         }

         out.println("<TR><TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">" + AdminMsg.getMessage("LICENSE_KEY") + "</TD>");

         // key is null on first display and after an unregister; after a Register attempt it holds
         // the submitted serial, so a rejected key stays in the box for correction.
         if (key == null) {
            out.println("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><input type=text size=33 name=\"serial\"></TD></TR>");
         }
         else {
            // the submitted key is echoed back, so escape it for the attribute
            String safeKey = key.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
            // safeKey replaces the ampersand first, so the &quot;, &lt; and &gt; entities added
            // afterwards are not escaped a second time into &amp;quot; and the like.
            out.println("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><input type=text size=33 name=\"serial\" value=\"" + safeKey + "\"></TD></TR>");
         }

         out.println("<TR><TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">" + AdminMsg.getMessage("MODE") + "</TD>");

         out.println("<TD CLASS=\"normalText\" BGCOLOR=#ffffee>" + AdminMsg.getMessage("NOT_REGISTERED") + "</TD></TR>");

         Object msgArgs[] = { new Integer(3) };
         out.println(MessageFormat.format(AdminMsg.getMessage("NOT_REGISTERED_HELP"), msgArgs));

         out.println("</TABLE>");

         out.println("<p><input type=\"Submit\" name=\"Register\" value=\"" + AdminMsg.getMessage("REGISTER_BUTTON") + "\"></p>");
      }

      // Administrator username, password and access settings

      out.print("<P><HR NOSHADE></p>");

      out.print("<P><TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#FFCC66 WIDTH=\"96%\">");

      // PasswordOK arrives false when SetRegister saw differing password entries on a licensed
      // server, and also when it had no query to parse.
      if (!PasswordOK)
      {
         out.print("<TR><TD COLSPAN=2 ALIGN=CENTER CLASS=\"alertText\" BGCOLOR=#ffffee>");
         out.print(AdminMsg.getMessage("PASSWORD_MISMATCH"));
         out.print("</TD></TR>");
      }

      // The stored username and password are written back into the inputs, so a submit without
      // edits resends the same values.
      String uname = ServletExec.username;
      String passw = ServletExec.password;

      // These fields stay disabled until the server is licensed.

      out.print("<TR><TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">" + AdminMsg.getMessage("ADMIN_USERNAME") + "</TD>");
      // On an unlicensed server the inputs are disabled; browsers do not submit disabled fields,
      // and SetRegister's mode check ignores these settings in that case anyway.
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><input type=text size=15 name=\"rootusername\" value=\"" + uname + "\" " + (licensed ? "" : "disabled=\"true\"") + "></TD></TR>");

      // When these rows are omitted, SetRegister compares its default empty rootpassword and
      // confirmpassword pairs, which match, so on a licensed server PasswordOK comes out true and
      // the empty string is stored as the password.
      if (!(((ServletExec.OS.equalsIgnoreCase("Windows NT")) || (ServletExec.OS.equalsIgnoreCase("Windows 2000")))
            && (ServletExec.context.getServerType() == 0))) {
         // No password fields for server type 0 on Windows NT/2000 (IIS).
         out.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("ADMIN_PASSWORD") + "</TD>");
         out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><input type=password size=15 name=\"rootpassword\" value=\"" + passw + "\" " + (licensed ? "" : "disabled=\"true\"") + "></TD></TR>");
         out.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"normalText\">" + AdminMsg.getMessage("CONFIRM_PASSWORD") + "</TD>");
         out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><input type=password size=15 name=\"confirmpassword\" value=\"" + passw + "\" " + (licensed ? "" : "disabled=\"true\"") + "></TD></TR>");
      }

      out.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("ALLOWED_IPS") + "</TD>");
      // EncodeAllow renders the stored allow value as the text that SetRegister later parses back
      // with DecodeAllow.
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><input type=text size=33 name=\"allow\" value=\"" + ServletExec.EncodeAllow(ServletExec.allow) + "\" " + (licensed ? "" : "disabled=\"true\"") + "></TD></TR>");

      // Server types 4, 2 and 6 get no SSL option.
      if (!((ServletExec.context.getServerType() == 4) ||
            (ServletExec.context.getServerType() == 2) ||
            (ServletExec.context.getServerType() == 6))) {
         out.print("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("REQUIRE_SSL") + "</TD>");
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>");
         // Exactly one radio is checked, following adminSSLRequired; SetRegister treats any
         // submission other than the value true, including no sslRequired pair, as false.
         out.print("<input type=radio" + (licensed ? "" : " disabled") + " name=\"sslRequired\" value=\"true\"" + (ServletExec.adminSSLRequired ? " checked>" : ">") + AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio" + (licensed ? "" : " disabled") + " name=\"sslRequired\" value=\"false\"" + (ServletExec.adminSSLRequired ? ">" : " checked>") + AdminMsg.getMessage("DISABLED") + "</td>");
      }

      // Buttons and help text

      out.print("</TABLE><p><input type=\"Submit\" name=\"Submit\" value=\"" + AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
      out.print("&nbsp;<INPUT TYPE=\"reset\" value=\"" + AdminMsg.getMessage("RESET_BUTTON") + "\">");

      if (ServletExec.context.getServerType() == 5)
      {
         out.print(AdminMsg.getMessage("UPDATE_STOP_SERVLETEXEC"));
      }

      // The help choice repeats the OS and server-type tests used for the password and SSL rows
      // above, so the help text matches the fields that were drawn.
      if (((ServletExec.OS.equalsIgnoreCase("Windows NT")) || (ServletExec.OS.equalsIgnoreCase("Windows 2000")))
            && (ServletExec.context.getServerType() == 0))
      {
         out.println(AdminMsg.getMessage("HELP_REGISTER_IIS"));
      }
      else if ((ServletExec.context.getServerType() == 4) ||
               (ServletExec.context.getServerType() == 2) ||
               (ServletExec.context.getServerType() == 6))
      {
         out.println(AdminMsg.getMessage("HELP_REGISTER_DBG_NSAPI"));
      }
      else
      {
         out.println(AdminMsg.getMessage("HELP_REGISTER"));
      }

      out.println(StandardFooter);
   }

   /**
    * Gathers the submitted pairs, then acts once the decoder is exhausted. Register validates the
    * key and sets mode, serial and cpus or expDate. Unregister resets the license and admin
    * settings. Otherwise the admin fields are saved if the server is licensed. Register is tested
    * before Unregister, so a query holding both registers.
    */
   private static void SetRegister(Request req, Response res, PrintWriter out, String query)
         throws IOException
   {
      boolean register = false;
      boolean unregister = false;
      boolean PasswordOK = false;
      boolean KeyOK = false;
      NVPair serial = null;
      boolean error = false;

      // In the debugger only the root user may change the registration.
      if (ServletExec.context.getServerType() == 4
          && !rootuser) {
         // The 401 with a Basic challenge asks the browser for credentials; nothing is changed or
         // saved and no form is drawn.
         res.setStatus(401);
         res.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
         out.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
         return;
      }

      // With no query the flags keep their false defaults, so the form is redrawn with both the
      // password and the invalid-key alerts.
      if (query != null)
      {
         // The query is decoded with the character encoding that Response maps from the CHARSET
         // message.
         String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
         Decoder dec = new Decoder(query, enc);
         // rootpassword and confirmpassword start as empty pairs so the comparison below still
         // works when those rows were not drawn; the other pairs start null.
         NVPair temp, rootusername = null, rootpassword = new NVPair("", ""), confirmpassword = new NVPair("", ""), allow = null, sslRequired = null;

         // Each pass reads one pair; the actions run only in the pass where getNVPair returns
         // null, so every field is known first. A repeated name keeps its last value.
         while (true)
         {
            if ((temp = dec.getNVPair()) == null)
            {
               if (register)
               {
                  PasswordOK = true;

                  try
                  {
                     // Any IllegalArgumentException raised while decoding or reading the key lands
                     // in the catch below.
                     long key = MsgPoolInit.decode(serial.value);

                     // Only pool type 1 is accepted; any other value is reported on the console as
                     // an invalid product and clears mode.
                     if (MsgPoolInit.getPoolType(key) != 1)
                     {
                        // invalid product
                        ServletExec.mode = 0;
                        Object msgArgs2[] = { new Integer(MsgPoolInit.getPoolType(key)) };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_PRODUCT"), msgArgs2));
                        KeyOK = false;
                     }
                     else
                     {
                        if (MsgPoolInit.getMode(key) == 2)
                        {
                           if ("4.1.1.28".startsWith(MsgPoolInit.getPoolMaxSize(key) + "."))
                           {
                              // cpus is the value ReturnRegister later maps to a CPU label through
                              // its switch.
                              ServletExec.cpus = MsgPoolInit.getHosts(key);
                              ServletExec.mode = 2;
                              ServletExec.serial = serial.value;
                              KeyOK = true;

                              // WriteServerPrefs runs after mode, cpus and serial are set; its
                              // result becomes error, which ReturnRegister shows as a write error.
                              error = ServletExec.WriteServerPrefs();
                           }
                           else
                           {
                              // invalid server version
                              ServletExec.mode = 0;
                              Object msgArgs2[] = { MsgPoolInit.getPoolMaxSize(key) + ".x" };
                              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_VERSION"), msgArgs2));
                              KeyOK = false;
                           }                           
                        }
                        else
                        { 
                           // Evaluation key
                           ServletExec.expDate = new GregorianCalendar();
                           // clear() drops the current date and time so only the month, day and
                           // year from the key are set; a key month of 12 is stored as 11.
                           ServletExec.expDate.clear();
                           ServletExec.expDate.set(Calendar.MONTH, MsgPoolInit.getMsgMonth(key) - 1); // MONTH is 0-based
                           ServletExec.expDate.set(Calendar.DATE, MsgPoolInit.getMsgDay(key));
                           ServletExec.expDate.set(Calendar.YEAR, MsgPoolInit.getMsgYear(key));

                           // check to see if this "evaluation" server has expired
                           if (MsgPoolInit.expired(key))
                           {
                              // An expired key clears mode but leaves expDate set to the past date
                              // that the console message prints.
                              ServletExec.mode = 0;
                              DateFormat formatter;
                              formatter = DateFormat.getDateInstance(DateFormat.LONG);
                              Object msgArgs2[] = { formatter.format(ServletExec.expDate.getTime()) };
                              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_KEY_EXPIRED"), msgArgs2));
                              KeyOK = false;
                           }
                           else
                           {
                              ServletExec.mode = 1;
                              ServletExec.serial = serial.value;
                              KeyOK = true;

                              error = ServletExec.WriteServerPrefs();
                           }
                        }
                     }
                  }
                  catch (IllegalArgumentException e)
                  {
                     // Every rejection path sets mode to 0 even if a license was active before,
                     // and nothing is saved, so the page then shows the unlicensed form with the
                     // rejected key echoed.
                     ServletExec.mode = 0;
                     String msg = e.getMessage();
                     Object msgArgs1[] = { msg };
                     System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_REGISTRATION_FAILURE"), msgArgs1));
                     KeyOK = false;
                  }
               }
               else if (unregister)
               {
                  // allow is written in place at indexes 0 to 3, so it must be non-null with at
                  // least four entries; the reset values are then saved like any other change.
                  ServletExec.mode = 0;
                  KeyOK = false;
                  ServletExec.serial = "null";
                  ServletExec.username = "";
                  ServletExec.password = "";
                  ServletExec.allow[0] = -1;
                  ServletExec.allow[1] = -1;
                  ServletExec.allow[2] = -1;
                  ServletExec.allow[3] = -1;

                  error = ServletExec.WriteServerPrefs();
               }
               else
               {
                  // just validate password fields and save to properties
                  KeyOK = true;
                  // Admin settings are saved only while licensed; on an unlicensed server the
                  // submit just marks PasswordOK true, as those fields were drawn disabled.
                  if (ServletExec.mode != 0)
                  {
                     // A mismatch saves nothing, not even the username, allow list or SSL choice,
                     // and leaves PasswordOK false for the alert row.
                     if (rootpassword.value.equals(confirmpassword.value))
                     {
                        PasswordOK = true;
                        ServletExec.username = rootusername.value;
                        ServletExec.password = rootpassword.value;
                        // An empty allow entry stores null instead of a decoded value.
                        if ((allow.value == null) || (allow.value.length() == 0))
                           ServletExec.allow = null;
                        else
                           ServletExec.allow = ServletExec.DecodeAllow(allow.value);

                        if ((sslRequired != null) && sslRequired.value.equalsIgnoreCase("true"))
                        {
                           ServletExec.adminSSLRequired = true;
                        }
                        else
                        {
                           ServletExec.adminSSLRequired = false;
                        }

                        error = ServletExec.WriteServerPrefs();
                     }
                  }
                  else
                  {
                     PasswordOK = true;
                  }
               }
               break;
            }
            else if (temp.name.equals("serial"))
               serial = temp;
            else if (temp.name.equals("Register"))
               register = true;
            else if (temp.name.equals("Unregister"))
               unregister = true;
            else if (temp.name.equals("rootusername"))
               rootusername = temp;
            else if (temp.name.equals("rootpassword"))
               rootpassword = temp;
            else if (temp.name.equals("confirmpassword"))
               confirmpassword = temp;
            else if (temp.name.equals("allow"))
               allow = temp;
            else if (temp.name.equals("sslRequired"))
               sslRequired = temp;
         }
      }
      // A register attempt passes the submitted serial back for echoing; unregister passes true
      // for both flags so no alert rows appear.
      if (register)
         ReturnRegister(req, res, out, PasswordOK, KeyOK, serial.value, error);
      else if (unregister)
         ReturnRegister(req, res, out, true, true, null, error);
      else
         ReturnRegister(req, res, out, PasswordOK, KeyOK, null, error);
   }

   /***********************************************************************
   * Return About Dialog information.
   ***********************************************************************/
   public static void ReturnAbout(HttpServletRequest req, PrintWriter out)
         throws IOException
   {
      // Server type 4 gets the debugger title; both titles carry the same version string that
      // SetRegister checks keys against.
      if (ServletExec.context.getServerType() == 4) {
         out.print(StandardHeader("", "ServletExec Debugger 4.1.1.28", null, req.getHeader("USER-AGENT")));
      } else {
         out.print(StandardHeader("", "New Atlanta ServletExec 4.1.1.28", null, req.getHeader("USER-AGENT")));
      }

      out.println(AdminMsg.getMessage("TECHNICAL_SUPPORT"));
      out.println(StandardFooter);
   }

   /**
    * Draws only the selection form, with no log content, and closes the page with the footer,
    * which DisplayViewLogsForm leaves to its caller.
    */
   private static void ReturnViewLogs(Request req, Response res, PrintWriter out, ServerHostInfo info)
         throws IOException
   {
      // defaults: last 25 entries of Servlet.log
      DisplayViewLogsForm(req, res, out, info, 25, "Servlet.log");

      out.print(StandardFooter);
   }

   /**
    * Lists the log files it finds on disk in a select box, marking viewLog as selected, and
    * prefills the entries box with entries; the help text depends on which logs were found.
    */
   private static void DisplayViewLogsForm(Request req, Response res, PrintWriter out, ServerHostInfo info,
                                           int entries, String viewLog)
         throws IOException
   {
      out.print(StandardHeader(req.getRequestURI() + "?ViewLogEntries", AdminMsg.getMessage("VIEW_LOGS2"), info.serverHost, req.getHeader("USER-AGENT")));
      out.println("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 WIDTH=\"96%\">");
      out.print("<TR>");
      out.print("<TD ALIGN=RIGHT WIDTH=\"40%\" CLASS=\"headerText\">" + AdminMsg.getMessage("LOG_FILE") + "</TD>");
      out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><select name=\"logfile\">");

      /*
       * List every existing log in the selection box:
       *
       * 1) Servlet.log and its numbered copies.
       * 2) ServletExec.log and its numbered copies.
       * 3) For the root user, ServletExecNative.log.
       */

      boolean servletLogExists = false;
      // The probe uses the full slogName path while the option text is the bare name, so viewLog
      // must be given as that bare name to be selected.
      File f = new File(info.logger.slogName);
      if (f.exists()) {
         servletLogExists = true;
         if (viewLog.equals("Servlet.log")) {
            out.print("<option selected>Servlet.log");
         } else {
            out.print("<option>Servlet.log");
         }
      }

      // Numbered copies are probed from .1 upward and the scan stops at the first gap, so if .1
      // and .3 exist but .2 does not, only .1 is listed.
      int x = 1;
      while (true) {
         f = new File(info.logger.slogName + "." + x);
         if (f.exists()) {
            if (viewLog.equals("Servlet.log." + x)) {
               out.print("<option selected>Servlet.log." + x);
            } else {
               out.print("<option>Servlet.log." + x);
            }
            x++;
         } else {
            break;
         }
      }

      boolean servletexecLogExists = false;

      // seLogPath may not be set
      if (ServletExec.seLogPath != null) {
          // seLogPath is joined to the file name with plain string concatenation, so it must end
          // in a path separator for these probes to find the files.
          f = new File(ServletExec.seLogPath + "ServletExec" + ".log");
          if (f.exists()) {
             servletexecLogExists = true;
             if (viewLog.equals("ServletExec.log")) {
                out.print("<option selected>ServletExec.log");
             } else {
                out.print("<option>ServletExec.log");
             }
          }

          int x1 = 1;
          while (true) {
             f = new File(ServletExec.seLogPath + "ServletExec" + ".log." + x1);
             if (f.exists()) {
                // A numbered copy alone also sets servletexecLogExists, so the help text counts it
                // even when ServletExec.log itself is missing.
                servletexecLogExists = true;
                if (viewLog.equals("ServletExec.log." + x1)) {
                   out.print("<option selected>ServletExec.log." + x1);
                } else {
                   out.print("<option>ServletExec.log." + x1);
                }
                x1++;
             } else {
                break;
             }
          }
            
      }    

      boolean servletexecNativeLogExists = false;
      // Only the root user gets the native log, and unlike the other logs no numbered copies of it
      // are probed.
      if (rootuser) {
         f = new File(ServletExec.seLogPath + "ServletExec" + "Native.log");
         if (f.exists()) {
            servletexecNativeLogExists = true;
            if (viewLog.equals("ServletExecNative.log")) {
               out.print("<option selected>ServletExecNative.log");
            } else {
               out.print("<option>ServletExecNative.log");
            }
         }
      }

      out.print("</select>");
      out.print("</td></tr>");
      out.print("<tr>");
      out.print("<td align=right NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">" + AdminMsg.getMessage("DISPLAY_LAST") + "</td>");
      out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
                "<input type=text size=8 name=\"entries\" value=\"" + entries + "\">" +
                " <B>" + AdminMsg.getMessage("ENTRIES") + "</B></td>");
      out.print("</tr></table>");
      out.print("<p><input type=\"Submit\" value=\"" + AdminMsg.getMessage("VIEW_LOG_FILE_BUTTON") +
                "\">&nbsp;<input type=reset value=\"" + AdminMsg.getMessage("RESET_BUTTON") + "\"></p>");
      out.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
      out.println("<tr><td bgcolor=#eeeeee>");

      // Both the ServletExec and native logs give the combined help; only one of them gives its
      // own text; neither gives the Servlet-only help.
      if (servletexecLogExists && servletexecNativeLogExists) {
         out.println(AdminMsg.getMessage("HELP_LOGS_ALL"));
      } else if (servletexecLogExists) {
         out.println(AdminMsg.getMessage("HELP_LOGS_SERVLET_SE"));
      } else if (servletexecNativeLogExists) {
         // this is only visible to root
         out.println(AdminMsg.getMessage("HELP_LOGS_SERVLET_SE_NATIVE"));
      } else {
         out.println(AdminMsg.getMessage("HELP_LOGS_SERVLET"));
      }

      out.println("</td></tr></table>");
   }

   /**
    * Escapes the ampersand and angle brackets and turns each space into &nbsp; so runs of spaces
    * keep their width. Quotes pass through, so the result suits element text rather than attribute
    * values. For example "a  <b>" becomes "a&nbsp;&nbsp;&lt;b&gt;". A null argument throws
    * NullPointerException at in.length().
    */
   private static String encodeHTML(String in)
   {
      // The input length is only a starting capacity; the buffer grows as entities make the output
      // longer.
      StringBuffer out = new StringBuffer(in.length());
      int i;

      for (i=0; i<in.length(); i++)
      {
         char c = in.charAt(i);
         switch (c)
         {
            case '&':
               out.append("&amp;");
               break;
            case '>':
               out.append("&gt;");
               break;
            case '<':
               out.append("&lt;");
               break;
            case ' ':
               out.append("&nbsp;");
               break;
            default:
               out.append(c);
               break;
         }
      }

      return out.toString();
   }
}
