/*
 * Builds the administration page that reports the running Java VM and lets an administrator edit
 * its launch settings as an HTML form. One static method does all the work. It first sends a 401
 * Basic challenge to callers without the root flag. Otherwise it passes StandardHeader the request
 * URI with "?SetVMSettings" appended, prints status messages, and writes a read-only table of VM,
 * compiler and OS facts taken from system properties. It then adds editable fields filled from
 * ServletExec's static settings, chosen by server type, OS and VM. Server type 4 stops after the
 * read-only rows. Type 5 skips the VM option rows but still gets the output, error and security
 * manager fields, the buttons and a help text.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * Only the VM settings page is shown here. rootuser and vmSettingsChanged are the class's flags,
 * declared in AdminServlet.java: the login check sets rootuser, the settings handlers set
 * vmSettingsChanged.
 */
public final class AdminServlet extends HttpServlet

{

   /**
    * StandardFooter is common to all pages.
    */

   public static final String StandardFooter =
      AdminMsg.getMessage("STANDARD_FOOTER");

   /*
    * Writes the Java VM settings page.
    */

   private static void ReturnVMSettings (Request request, Response response, PrintWriter output, boolean writeError) throws IOException {

      // Both branches at the java.vm.name test assign this before it is printed, so the null start
      // value is never written to the page.
      String javaVMInfo = null;

      // The check comes before any page output, so an unauthorised caller receives only the
      // status, the challenge header and the error message. The WWW-Authenticate header asks the
      // browser for Basic credentials in the named realm, and the early return keeps the header,
      // form and footer from being written.
      if (!rootuser) {
         response.setStatus (HttpServletResponse.SC_UNAUTHORIZED);
         response.setHeader ("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
         output.print (ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
         return;
      }

      output.print (StandardHeader (request.getRequestURI() + "?SetVMSettings", AdminMsg.getMessage("JAVA_VM_SETTINGS"), null, request.getHeader ("USER-AGENT")));

      // Server type 4 always gets its alert and never the write-error or changed notice. For type
      // 5 and every other type, writeError takes precedence, so when both writeError and
      // vmSettingsChanged are true only the write error appears.
      if (ServletExec.context.getServerType() == 4) {
         output.println ("<P CLASS=\"alertText\">" + AdminMsg.getMessage("VM_SETTINGS_FOR_SE_DBG") + "</P>");
      }
      else if (ServletExec.context.getServerType() == 5) {
         if (writeError) {
            output.println (AdminMsg.getMessage("WRITE_ERROR"));
         }
         else if (vmSettingsChanged) {
            output.println (AdminMsg.getMessage("VM_SETTINGS_MODIFIED_AS"));
         }
      }
      else if (writeError) {
         output.println (AdminMsg.getMessage("WRITE_ERROR"));
      }
      else if (vmSettingsChanged) {
         output.println (AdminMsg.getMessage("VM_SETTINGS_MODIFIED"));
      }

      // Either property may be null. That is why each later use of vmName and vmInfo is guarded by
      // its own null test.
      String vmName = System.getProperty ("java.vm.name");
      String vmInfo = System.getProperty ("java.vm.info");

      // The warning appears only when all of these hold: both properties exist, the VM name
      // contains "HotSpot", java.vm.info is exactly "interpreted mode", and the configured
      // vmOptions do not contain "-Xint". For example, an info value of "mixed mode" never
      // triggers it.
      if (vmName != null && vmInfo != null
            && vmName.indexOf ("HotSpot") != -1
            && vmInfo.equals ("interpreted mode")) {
         if (!ServletExec.vmOptions.contains ("-Xint")) {
            output.println (AdminMsg.getMessage("HOTSPOT_INTERPRETED"));
         }
      }

      // This table stays open across all later rows. It is closed either in the server type 4
      // early exit or after the security manager row.
      output.print ("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 WIDTH=\"96%\" bgcolor=#ffcc66><TR>");

      // Without java.vm.name the label is just version and vendor. For example, version 1.4.2 and
      // vendor V give "1.4.2 from V", and with a VM name N it becomes "N 1.4.2 from V".
      if (vmName == null) {
         javaVMInfo = System.getProperty ("java.version") + " from " + System.getProperty ("java.vendor");
      }

      else {
         javaVMInfo = vmName + " " + System.getProperty ("java.version") + " from " + System.getProperty ("java.vendor");
      }

      output.println ("<TD Align=right nowrap CLASS=\"headerText\" WIDTH=\"25%\">" + AdminMsg.getMessage("CURRENT_JAVA_VM") + "</td>");
      output.println ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + javaVMInfo + "</td></tr><tr>");

      // The VM info row is optional, so the table has no row here when java.vm.info is unset.
      if (vmInfo != null) {
         output.println ("<TD Align=right nowrap CLASS=\"headerText\" WIDTH=\"25%\">" + AdminMsg.getMessage("CURRENT_VM_INFO") + "</td>");

         output.println ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + vmInfo + "</td></tr><tr>");
      }

      // The empty then-branch means the current-compiler row is written only outside these
      // combinations. For example, javaVM 2 shows it, and javaVM 0 shows it only when JDK13 is
      // false. The same test reappears negated at the JITC radios and as-is in the help text
      // choice, so the three places stay consistent.
      if (ServletExec.javaVM == 1
            || ServletExec.javaVM == 3
            || (ServletExec.javaVM == 0 && ServletExec.JDK13)) {}

      else {
         output.println ("<TD Align=right nowrap CLASS=\"headerText\" WIDTH=\"25%\">" + AdminMsg.getMessage("CURRENT_JITC") + "</td>");

         String jitc = System.getProperty ("java.compiler");

         // An unset or empty java.compiler property is shown as "none" rather than left blank.
         if (jitc != null && jitc.length() > 0) {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + jitc);
         }

         else {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>none");
         }

         output.print (" </td></tr><tr>");
      }

      output.print ("<TD Align=right nowrap CLASS=\"headerText\">" + AdminMsg.getMessage("OS") + "</td>" +
                    "<td CLASS=\"normalText\" BGCOLOR=#ffffee>" + System.getProperty ("os.name") + " " +
                    System.getProperty ("os.version") + " on " +
                    System.getProperty ("os.arch") + " </td></tr>");

      // For server type 4 the page is read-only. The table and page are closed here, so no input
      // fields, buttons or help text are written.
      if (ServletExec.context.getServerType() == 4) {
         output.print ("</table>");
         output.print (StandardFooter);
         return;
      }

      else if (ServletExec.context.getServerType() == 5) {}

      else {
         // Only server types other than 4 and 5 reach this block. It holds every editable VM
         // option, while type 5 continues straight to the output and security manager fields.
         output.println ("<tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr>");

         // The VM choice radios appear only when ServletExec.OS starts with "Windows". The checked
         // option follows javaVM: 1 selects the "HOTSPOT" value, 3 selects "SERVER_HOTSPOT", 2
         // selects "IBM", and any other value selects "CLASSIC".
         if (ServletExec.OS.startsWith ("Windows")) {
            output.print ("<tr>");
            output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("SELECTED_VM") + "</TD>");

            if (ServletExec.javaVM == 1) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>");

               // Sun Classic is not offered with JDK 1.4 or JRE 1.3.

               if (!(ServletExec.JDK14 || ServletExec.JRE13)) {
                  output.print ("<input type=radio name=\"javaVM\" value=\"CLASSIC\">Sun Classic ");
               }

               output.print ("<input type=radio name=\"javaVM\" value=\"HOTSPOT\" checked>Sun HotSpot Client ");
               output.print ("<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\">Sun HotSpot Server ");
               output.print ("<input type=radio name=\"javaVM\" value=\"IBM\">IBM</td>");
            }

            else if (ServletExec.javaVM == 3) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>");

               // Sun Classic is not offered with JDK 1.4 or JRE 1.3.

               if (!(ServletExec.JDK14 || ServletExec.JRE13)) {
                  output.print ("<input type=radio name=\"javaVM\" value=\"CLASSIC\">Sun Classic ");
               }

               output.print ("<input type=radio name=\"javaVM\" value=\"HOTSPOT\">Sun HotSpot Client ");
               output.print ("<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\" checked>Sun HotSpot Server ");
               output.print ("<input type=radio name=\"javaVM\" value=\"IBM\">IBM</td>");
            }

            else if (ServletExec.javaVM == 2) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee>");

               // Sun Classic is not offered with JDK 1.4 or JRE 1.3.

               if (!(ServletExec.JDK14 || ServletExec.JRE13)) {
                  output.print ("<input type=radio name=\"javaVM\" value=\"CLASSIC\">Sun Classic ");
               }

               output.print ("<input type=radio name=\"javaVM\" value=\"HOTSPOT\">Sun HotSpot Client ");
               output.print ("<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\">Sun HotSpot Server ");
               output.print ("<input type=radio name=\"javaVM\" value=\"IBM\" checked>IBM</td>");
            }

            else {
               // This fallback branch prints the "CLASSIC" option checked regardless of JDK14 or
               // JRE13. The other three branches omit it when either flag is set.
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"javaVM\" value=\"CLASSIC\" checked>Sun Classic ");
               output.print ("<input type=radio name=\"javaVM\" value=\"HOTSPOT\">Sun HotSpot Client ");
               output.print ("<input type=radio name=\"javaVM\" value=\"SERVER_HOTSPOT\">Sun HotSpot Server ");
               output.print ("<input type=radio name=\"javaVM\" value=\"IBM\">IBM</td>");
            }

            output.println ("</tr>");
         }

         // This is the exact negation of the compiler-row condition, so the JITC radios appear
         // exactly when the current compiler row was shown above. The checked radio mirrors
         // ServletExec.enableJITC.
         if (ServletExec.javaVM != 1
               && ServletExec.javaVM != 3
               && (ServletExec.javaVM != 0 || !ServletExec.JDK13)) {
            output.print ("<TR>" +
                          "<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">JITC:</TD>");

            if (ServletExec.enableJITC) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"enableJITC\" value=\"true\" checked>" + AdminMsg.getMessage("ENABLED") + " ");

               output.print ("<input type=radio name=\"enableJITC\" value=\"false\">" + AdminMsg.getMessage("DISABLED") + "</td>");
            }

            else {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"enableJITC\" value=\"true\">" + AdminMsg.getMessage("ENABLED") + " ");

               output.print ("<input type=radio name=\"enableJITC\" value=\"false\" checked>" + AdminMsg.getMessage("DISABLED") + "</td>");
            }
         }

         output.println ("</tr><tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr><tr>");

         // The native and Java stack size fields are offered only when java.version starts with
         // "1.1". Both fields, like the heap sizes, are labelled in K bytes and prefilled with the
         // current ServletExec values.
         if (System.getProperty ("java.version").startsWith ("1.1")) {
            output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("NATIVE_STACK_SIZE") + "</td>");

            output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"nativeStackSize\" VALUE=\"" + ServletExec.nativeStackSize + "\" SIZE=10> K Bytes</TD>");

            output.print ("</tr><tr>");

            output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("JAVA_STACK_SIZE") + "</td>");

            output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"javaStackSize\" VALUE=\"" + ServletExec.javaStackSize + "\" SIZE=10> K Bytes</TD>");

            output.print ("</tr><tr>");
         }

         // The minimum and maximum heap fields are always present for these server types, whatever
         // the VM version or OS.
         output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("MIN_HEAP_SIZE") + "</td>");

         output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"minHeapSize\" VALUE=\"" + ServletExec.minHeapSize + "\" SIZE=10> K Bytes</TD>");

         output.print ("</tr><tr>");

         output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("MAX_HEAP_SIZE") + "</td>");

         output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"maxHeapSize\" VALUE=\"" + ServletExec.maxHeapSize + "\" SIZE=10> K Bytes</TD>");

         output.print ("</tr><tr>");

         output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("VERBOSE_GC") + "</TD>");

         // Each on/off setting uses the same pattern. Two radios share the field name, and the
         // "checked" attribute goes on whichever value matches the current ServletExec flag.
         if (ServletExec.enableVerboseGC) {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"enableVerboseGC\" value=\"true\" checked>" + AdminMsg.getMessage("ENABLED") + " ");

            output.print ("<input type=radio name=\"enableVerboseGC\" value=\"false\">" + AdminMsg.getMessage("DISABLED") + "</td>");
         }

         else {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"enableVerboseGC\" value=\"true\">" + AdminMsg.getMessage("ENABLED") + " ");

            output.print ("<input type=radio name=\"enableVerboseGC\" value=\"false\" checked>" + AdminMsg.getMessage("DISABLED") + "</td>");
         }

         output.print ("</tr><tr>");

         output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("VERBOSE") + "</TD>");

         if (ServletExec.verbose) {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"verbose\" value=\"true\" checked>" + AdminMsg.getMessage("ENABLED") + " ");

            output.print ("<input type=radio name=\"verbose\" value=\"false\">" + AdminMsg.getMessage("DISABLED") + "</td>");
         }

         else {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"verbose\" value=\"true\">" + AdminMsg.getMessage("ENABLED") + " ");

            output.print ("<input type=radio name=\"verbose\" value=\"false\" checked>" + AdminMsg.getMessage("DISABLED") + "</td>");
         }

         output.print ("</tr><tr>");

         output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("CLASS_GC") + "</TD>");

         if (ServletExec.enableClassGC) {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"enableClassGC\" value=\"true\" checked>" + AdminMsg.getMessage("ENABLED") + " ");

            output.print ("<input type=radio name=\"enableClassGC\" value=\"false\">" + AdminMsg.getMessage("DISABLED") + "</td>");
         }

         else {
            output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"enableClassGC\" value=\"true\">" + AdminMsg.getMessage("ENABLED") + " ");

            output.print ("<input type=radio name=\"enableClassGC\" value=\"false\" checked>" + AdminMsg.getMessage("DISABLED") + "</td>");
         }

         // The async GC and verify rows share the java.version "1.1" test used for the stack
         // sizes, so later VMs get neither.
         if (System.getProperty ("java.version").startsWith ("1.1")) {
            output.print ("</tr><tr>");

            output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("ASYNC_GC") + "</TD>");

            // This setting is inverted. The "Enabled" radio carries value "false" because the
            // field submits disableAsyncGC directly, so an unset flag checks "Enabled".
            if (!ServletExec.disableAsyncGC) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"disableAsyncGC\" value=\"false\" checked>" + AdminMsg.getMessage("ENABLED") + " ");

               output.print ("<input type=radio name=\"disableAsyncGC\" value=\"true\">" + AdminMsg.getMessage("DISABLED") + "</td>");
            }

            else {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"disableAsyncGC\" value=\"false\">" + AdminMsg.getMessage("ENABLED") + " ");

               output.print ("<input type=radio name=\"disableAsyncGC\" value=\"true\" checked>" + AdminMsg.getMessage("DISABLED") + "</td>");
            }

            output.print ("</tr><tr>");

            output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("VERIFY") + "</TD>");

            // Verify maps 0 to "NONE" and 2 to "ALL", and any other value checks "REMOTE".
            if (ServletExec.verify == 0) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"verify\" value=\"NONE\" checked>" + AdminMsg.getMessage("NONE") + " ");

               output.print ("<input type=radio name=\"verify\" value=\"REMOTE\">" + AdminMsg.getMessage("REMOTE"));

               output.print ("<input type=radio name=\"verify\" value=\"ALL\">" + AdminMsg.getMessage("ALL") + "</td>");
            }

            else if (ServletExec.verify == 2) {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"verify\" value=\"NONE\">" + AdminMsg.getMessage("NONE") + " ");

               output.print ("<input type=radio name=\"verify\" value=\"REMOTE\">" + AdminMsg.getMessage("REMOTE"));

               output.print ("<input type=radio name=\"verify\" value=\"ALL\" checked>" + AdminMsg.getMessage("ALL") + "</td>");
            }

            else {
               output.print ("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"verify\" value=\"NONE\">" + AdminMsg.getMessage("NONE") + " ");

               output.print ("<input type=radio name=\"verify\" value=\"REMOTE\" checked>" + AdminMsg.getMessage("REMOTE"));

               output.print ("<input type=radio name=\"verify\" value=\"ALL\">" + AdminMsg.getMessage("ALL") + "</td>");
            }
         }

         output.println ("</tr>");
      }

      // Server type 5 and all other non-4 types reach this separator. The output, error and
      // security manager fields below are therefore shown for both.
      output.println ("<tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr>");

      output.print ("</tr><tr>");
      output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("SYSTEM_OUTPUT") + "</td>");
      // The current values are concatenated into the VALUE attributes as they stand. A null
      // setting therefore appears as the text "null" in the field.
      output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"systemOut\" VALUE=\"" + ServletExec.systemOut + "\" SIZE=45></TD>");

      output.print ("</tr><tr>");
      output.print ("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("SYSTEM_ERROR") + "</td>");
      output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"systemErr\" VALUE=\"" + ServletExec.systemErr + "\" SIZE=45></TD>");

      output.print ("<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + AdminMsg.getMessage("SECURITY_MANAGER") + "</td>");
      output.print ("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"securityManager\" VALUE=\"" + ServletExec.securityManager + "\" SIZE=45></TD>");

      output.print ("</tr></table>");

      // The two submit buttons carry different names, "Submit" and "setDefaults". A browser sends
      // only the name of the button that was clicked, so the receiving handler can tell a save
      // from a reset to defaults.
      output.println ("<p><input type=\"Submit\" name=\"Submit\" value=\"" + AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
      output.println ("&nbsp;<INPUT TYPE=\"reset\" value=\"" + AdminMsg.getMessage("RESET_BUTTON") + "\">");
      output.println ("&nbsp;<input type=\"submit\" name=\"setDefaults\" value=\"" + AdminMsg.getMessage("SET_DEFAULTS_BUTTON") + "\"></p>");

      output.println ("<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");

      output.println ("<tr><td bgcolor=#eeeeee>");

      // The help text is chosen in this order: server type 5 first, then Windows against other
      // OSes. Within each OS the choice depends on the same VM and JDK13 test that decided whether
      // compiler information was shown.
      if (ServletExec.context.getServerType() == 5) {
         output.print (AdminMsg.getMessage("HELP_JVM_AS"));
      }

      else if (ServletExec.OS.startsWith ("Windows")) {
         if (ServletExec.javaVM == 1
               || ServletExec.javaVM == 3
               || (ServletExec.javaVM == 0 && ServletExec.JDK13)) {
            output.print (AdminMsg.getMessage("HELP_JVM_WIN_NO_JITC"));
         }

         else {
            output.print (AdminMsg.getMessage("HELP_JVM_WIN_JITC"));
         }
      }

      else {
         if (ServletExec.javaVM == 1 ||
               ServletExec.javaVM == 3
               || (ServletExec.javaVM == 0 && ServletExec.JDK13)) {
            output.print (AdminMsg.getMessage("HELP_JVM_NO_JITC"));
         }

         else {
            output.print (AdminMsg.getMessage("HELP_JVM_JITC"));
         }
      }

      output.println ("</td></tr></table></p>");
      // Every path that gets past the root check ends with StandardFooter, whether here or in the
      // server type 4 early return.
      output.print (StandardFooter);
   }

}
