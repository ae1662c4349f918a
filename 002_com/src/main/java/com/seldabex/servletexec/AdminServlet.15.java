/*
 * Renders the administration page for one web application's session-tracking settings as an HTML
 * form. It first refuses non-admin callers with a Basic-auth challenge. It then writes a shared
 * header, optional notices, and one table row per setting, read from the session context of the
 * given ServerHostInfo. Boolean settings become radio pairs, and numeric and path settings become
 * text fields; stored times are scaled to seconds or minutes. Cookie-specific rows and help appear
 * only when cookies are currently enabled. Buttons, help text and the shared footer close the
 * page.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

/**
 * Final class whose shown member is a private static helper; the helper takes everything it needs
 * as parameters and reads no instance fields.
 */
final public class AdminServlet extends HttpServlet {

   /**
    * Resolved once, when the class is initialised, and printed as the very last output of the
    * rendered page.
    */
   static public final String StandardFooter = AdminMsg.getMessage("STANDARD_FOOTER");

   /**
    * Generates a HTML form to configure the sessions.
    *
    * @param   httpReq          Request object from the servlet
    * @param   httpResp         Response object from the servlet
    * @param   out              PrintWriter object to output the page
    * @param   SEcfgSession     The ServerHostInfo instance of the current webapp
    * @param   bWriteError      If true it print a error message before the form
    *
    */
   private static void ReturnSession( Request httpReq,
                                      Response httpResp, 
                                      PrintWriter out,
                                      ServerHostInfo SEcfgSession,
                                      boolean bWriteError) throws IOException
   {

      // Check for Admin user
      if (rootuser == false)
      {
         // A 401 status with a Basic challenge for the admin realm makes the browser ask for
         // credentials; the return that follows ensures no part of the form is written for such a
         // caller.
         httpResp.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
         httpResp.setHeader("WWW-Authenticate", "Basic " +
         "realm=\"ServletExec Admin\"");
         out.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
         return;
      }

      // The first argument is the request URI with "?SetSession" appended, so a request for
      // /admin/x passes "/admin/x?SetSession"; the server host name and the browser's User-Agent
      // header go along with the localised title.
      out.print(StandardHeader(
         httpReq.getRequestURI() + "?SetSession",
         AdminMsg.getMessage("SESSION_TRACKING_HDR1"),
         SEcfgSession.serverHost,
         httpReq.getHeader("USER-AGENT")
         ));

      // Printed above the table, so the user sees that the last save failed while the form still
      // shows the values currently held in the session context.
      if (bWriteError)
         out.println(AdminMsg.getMessage("WRITE_ERROR"));

      // The test matches a slash anywhere in applPath, so both "/" and "/shop" produce the
      // warning.
      if (SEcfgSession.applPath.contains("/"))
         out.println(AdminMsg.getMessage("WARNING_ROOT_WEB_APP"));

      // All settings share this one table; each row is closed and the next opened with
      // "</tr><tr>", and the last fixed row is closed on its own before the optional cookie block.
      out.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 WIDTH=\"96%\" bgcolor=#ffcc66><TR>");

      out.print("<TD ALIGN=RIGHT NOWRAP WIDTH=\"40%\" CLASS=\"headerText\">"
         + AdminMsg.getMessage("SESSION_TRACKING_HDR2") +
         "</TD>");
      // Each boolean setting is a pair of radio buttons sharing one name, with "checked" on the
      // button that matches the stored value; only the selected button's value is sent on submit.
      if (SEcfgSession.sessionContext.getSessionsEnabled())
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"sessiontracking\" value=\"true\" checked>" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"sessiontracking\" value=\"false\">" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }
      else
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"sessiontracking\" value=\"true\">" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"sessiontracking\" value=\"false\" checked>" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }

      out.print("</tr><tr>");
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("URL_REWRITING")+ "</td>");

      // Same radio pattern for URL rewriting, submitted under the name "urlrewriting".
      if (SEcfgSession.sessionContext.getUrlrewriting())
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"urlrewriting\" value=\"true\" checked>" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"urlrewriting\" value=\"false\">" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }
      else
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"urlrewriting\" value=\"true\">" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"urlrewriting\" value=\"false\" checked>" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }

      out.print("</tr><tr>");
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
         AdminMsg.getMessage("PROTOCOL_SWITCH_REWRITING") +
         "</td>");
      // Same pattern for protocol-switch rewriting, submitted as "protswitchrewriting".
      if (SEcfgSession.sessionContext.getProtocolswitchrewriting())
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"protswitchrewriting\" value=\"true\" checked>" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"protswitchrewriting\" value=\"false\">" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }
      else
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"protswitchrewriting\" value=\"true\">" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"protswitchrewriting\" value=\"false\" checked>" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }
      out.print("</tr><tr>");
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
         AdminMsg.getMessage("COOKIES") +
         "</td>");
      // This radio shows the stored cookie setting; the cookie rows further down depend on the
      // stored value, not on this selection, so switching it on shows no cookie fields until the
      // page is rendered again.
      if (SEcfgSession.sessionContext.getCookiesEnabled())
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"cookies\" value=\"true\" checked>" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"cookies\" value=\"false\">" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }
      else
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"cookies\" value=\"true\">" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"cookies\" value=\"false\" checked>" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }

      out.print("</tr><tr>");
      // Persistence
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("PERSISTENCE") +
                "</td>");
      // Same pattern for session persistence, submitted as "persistence".
      if (SEcfgSession.sessionContext.getPersistence())
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"persistence\" value=\"true\" checked>" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"persistence\" value=\"false\">" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }
      else
      {
         out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
            "<input type=radio name=\"persistence\" value=\"true\">" +
            AdminMsg.getMessage("ENABLED") + " ");
         out.print("<input type=radio name=\"persistence\" value=\"false\" checked>" +
            AdminMsg.getMessage("DISABLED") + "</td>");
      }

      out.print("</tr><tr>");
      // Maxresidents
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("MAX_RESIDENTS") +
                "</td>");
      // Numeric limits are concatenated straight into the value attribute, so the field shows the
      // stored number as text.
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"maxresidents\" VALUE=\"" +
                SEcfgSession.sessionContext.getMaxresidents() +
                "\" SIZE=17></TD>");

      out.print("</tr><tr>");
      // Maxsessions
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("MAX_SESSIONS") +
                "</td>");
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"maxsessions\" VALUE=\"" +
                SEcfgSession.sessionContext.getMaxsessions() +
                "\" SIZE=17></TD>");

      out.print("</tr><tr>");
      // Swapdirectory
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("SWAP_DIRECTORY") +
                "</td>");
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"swapdirectory\" VALUE=\"" +
                SEcfgSession.sessionContext.getSwapdirectory() +
                "\" SIZE=17></TD>");

      out.print("</tr><tr>");
      // Swapinterval
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("SWAP_INTERVAL") +
                "</td>");
      // The stored swap interval is in milliseconds and is shown in seconds, e.g. 30000 becomes
      // 30, with the localised SECONDS label after the field.
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"swapinterval\" VALUE=\"" +
                SEcfgSession.sessionContext.getSwapinterval()/1000 +
                "\" SIZE=10> " + AdminMsg.getMessage("SECONDS") + "</TD>");

      out.print("</tr><tr>");
      // Invalidationinterval
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("INVALIDATION_INTERVAL") +
                "</td>");
      // The field name is spelled "inavalidationinterval"; whatever reads the submitted form must
      // use the same spelling. The value is shown in seconds, e.g. 60000 becomes 60.
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"inavalidationinterval\" VALUE=\"" +
                SEcfgSession.sessionContext.getInavalidationInterval()/1000 +
                "\" SIZE=10> " + AdminMsg.getMessage("SECONDS") + "</TD>");

      out.print("</tr><tr>");
      // Invalidationtime
      out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
                AdminMsg.getMessage("INVALIDATION_TIME") +
                "</td>");
      // Dividing by 60000 shows minutes, e.g. a stored 1800000 ms appears as 30.
      out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"invalidationtime\" VALUE=\"" +
                SEcfgSession.sessionContext.getInvalidationtime()/60000 +
                "\" SIZE=10> " + AdminMsg.getMessage("MINUTES") + "</TD>");

      out.print("</tr>");

      // The cookie block is written only when cookies are currently enabled; it starts with a thin
      // white spacer row that separates it from the general settings.
      if (SEcfgSession.sessionContext.getCookiesEnabled())
      {
         // Cookie information
         out.println("<tr><td colspan=2 height=2 bgcolor=#ffffff></td></tr>");
         out.print("<TR>");
         // Cookie name
         out.print("<TD ALIGN=RIGHT WIDTH=\"40%\" NOWRAP CLASS=\"headerText\">" +
            AdminMsg.getMessage("COOKIE_NAME") +
            "</td>");
         out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"cookiename\" VALUE=\"" +
            SEcfgSession.sessionContext.getCookieName() +
            "\" SIZE=35></TD>");
         out.print("</tr><tr>");
         // Cookie comment
         out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
            AdminMsg.getMessage("COOKIE_COMMENT") +
            "</td>");
         out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"cookiecomment\" VALUE=\"" +
            SEcfgSession.sessionContext.getCookieComment() +
            "\" SIZE=35></TD>");
         out.print("</tr><tr>");
         // Cookie domain
         out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
            AdminMsg.getMessage("COOKIE_DOMAIN") +
            "</td>");
         // When the domain is null, the field is written with no value attribute, so the input is
         // empty; concatenating null would otherwise put the text "null" into it.
         if (SEcfgSession.sessionContext.getCookieDomain() != null)
         {
            out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"cookiedomain\" VALUE=\"" +
               SEcfgSession.sessionContext.getCookieDomain() +
               "\" SIZE=35></TD>");
         }
         else
            out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"cookiedomain\" SIZE=35></TD>");
         // Cookie max age
         out.print("</tr><tr>");
         out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
            AdminMsg.getMessage("COOKIE_MAX_AGE") +
            "</td>");
         // Max age is written as stored, with no unit conversion, unlike the interval fields
         // above.
         out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"cookiemaxage\" VALUE=\"" +
            SEcfgSession.sessionContext.getCookieMaxAge() +
            "\" SIZE=35></TD>");
         // Cookie path
         out.print("</tr><tr>");
         out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
            AdminMsg.getMessage("COOKIE_PATH") +
            "</td>");
         out.print("<TD CLASS=\"normalText\" BGCOLOR=#ffffee><INPUT TYPE=text NAME=\"cookiepath\" VALUE=\"" +
            SEcfgSession.sessionContext.getCookiePath() +
            "\" SIZE=35></TD>");
         // Cookie secure
         out.print("</tr><tr>");
         out.print("<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" +
            AdminMsg.getMessage("COOKIE_SECURE") +
            "</td>");
         // This radio pair uses the literal labels True and False instead of the localised ENABLED
         // and DISABLED texts used by the other pairs.
         if (SEcfgSession.sessionContext.getCookieSecure())
         {
            out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
               "<input type=radio name=\"cookiesecure\" value=\"true\" checked>True ");
            out.print("<input type=radio name=\"cookiesecure\" value=\"false\">False</td>");
         }
         else
         {
            out.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
               "<input type=radio name=\"cookiesecure\" value=\"true\">True ");
            out.print("<input type=radio name=\"cookiesecure\" value=\"false\" checked>False</td>");
         }
         out.print("</tr>");
      }
      out.print("</table>");
      // Both submit buttons have names, and a browser sends only the name of the button that was
      // clicked. A handler can therefore tell a normal save ("Submit") from a request for defaults
      // ("setDefaults").
      out.print("<p><input type=\"Submit\" name=\"Submit\" value=\"" +
         AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
      // A reset button returns the fields to the values written here, which are the stored
      // settings, without contacting the server.
      out.print("&nbsp;<INPUT TYPE=\"reset\" value=\"" +
         AdminMsg.getMessage("RESET_BUTTON") + "\">");
      out.print("&nbsp;<INPUT TYPE=\"Submit\" name=\"setDefaults\" value=\"" +
         AdminMsg.getMessage("SET_DEFAULTS_BUTTON") + "\">");
      // A separate grey table below the buttons holds the help text.
      out.println("<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
      out.println("<tr><td bgcolor=#eeeeee>");
      // The cookie help is added under the same condition as the cookie rows, so help is shown
      // only for fields that are visible.
      out.print(AdminMsg.getMessage("HELP_SESSION"));
      if (SEcfgSession.sessionContext.getCookiesEnabled())
         out.print(AdminMsg.getMessage("HELP_SESSION_COOKIES"));
      // The closing list tag is written once, after both help messages, whichever of them were
      // printed.
      out.print("</UL>");
      out.println("</td></tr></table>");
      // The shared footer string from the class constant ends the page.
      out.print(StandardFooter);
   }
}
