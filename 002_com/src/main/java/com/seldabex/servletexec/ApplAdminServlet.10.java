/*
 * Renders and handles the admin form for a web application's security constraints. EditConstraint
 * branches on the decoded "action" parameter: a remove request deletes the checked constraints,
 * rewrites the descriptor through applInfo.WriteDD and hands off to ReturnConstraints. Edit and
 * submit requests print a form pre-filled from one constraint, picked by the index after the colon
 * in a "prefix:N" value. An add request prints the same form empty. Every page past the remove
 * branch ends with shared buttons, help text and footer. Text taken from stored values goes
 * through escapeHtml before it lands in a quoted attribute or cell.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public final class ApplAdminServlet extends HttpServlet
{
  /**
   * Only read here: true picks the wider text fields ("20" rather than "15") and makes the closing
   * section end the open table and start a new one.
   */
  private static boolean msie = true;

  /**
   * Printed as the last output of every form page this class renders.
   */
  public final static String StandardFooter=AdminServlet.StandardFooter;

  /**
   * Transport guarantee choices shown as radio buttons; when a constraint has no user data
   * constraint, "NONE" is the one pre-checked.
   */
  private static String[] constraintTypes =
  {
    "NONE",
    "INTEGRAL",
    "CONFIDENTIAL",
  };
  private static int      constraintTypesLen = constraintTypes.length;
  /**
   * Seven entries, matching the literal 7 used by the method checkbox loops below.
   */
  private static final String[] Methods = {"GET","POST","HEAD","PUT","DELETE",
                "OPTIONS","TRACE"};

  /**
   * String.valueOf turns null into the text "null" rather than throwing. Each of the five
   * characters that could end a quoted attribute or open a tag is replaced by its entity, so a<"b"
   * becomes a&lt;&quot;b&quot;.
   */
  private static String escapeHtml(Object value)
  {
    String s = String.valueOf(value);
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
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


  /**
   * Dispatches on the action parameter. The remove branch returns early through ReturnConstraints.
   * Every other branch writes a header, the message, the writeError notice and the matching form
   * body to output. The page then ends with buttons, help and footer, so an unrecognised action
   * yields a page with no form fields.
   */
  private static void EditConstraint(String   message,
                                                   HttpServletRequest request,
                                                   Request reqNA,
                                                   PrintWriter            output,
                                                   ServerHostInfo         info,
                                                   ApplicationInfo        applInfo,
                                                   boolean                writeError)
    throws IOException
  {
    // Request parameters are decoded with the encoding derived from the CHARSET message, so they
    // match the charset the pages are served in.
    String enc = Response.convertCharSetToCharEncoding(
      AdminMsg.getMessage("CHARSET"));
    String action = reqNA.getParameter("action", enc);
    Vector sCs = applInfo.getSecurityConstraints();
    int scNr = 0;
    if (action.equals(ApplAdminMsg.getMessage("REMOVE_BUTTON")))
    {
       // Null when no remove checkbox was ticked, which selects the failure message below. Each
       // value is "prefix:N", and N is the constraint's index in sCs.
       String[] constraintNames = request.getParameterValues("remove");
       if (constraintNames != null)
       {
         // Flags are sized to the current vector, so an index at or past sCs.size() throws
         // ArrayIndexOutOfBoundsException. A non-numeric suffix throws NumberFormatException, and
         // a duplicate index just sets the same flag again.
         boolean[] list = new boolean[sCs.size()];
         for (int i=0; i<constraintNames.length; i++)
         {
           String sCname = constraintNames[i];
           // Text after the first colon is parsed, so "SConstraint:2" gives 2. With no colon,
           // indexOf returns -1, the start becomes 0 and the whole string is parsed.
           scNr = Integer.parseInt(sCname.substring(sCname.indexOf(":")+1,
                  sCname.length()));
           list[scNr] = true;
         }
         // Removing from the highest index down keeps lower indices valid. With five constraints
         // and flags on 1 and 3, index 3 goes first, so the element at 1 is still the one that was
         // flagged.
         for (int i=sCs.size()-1; i>=0; i--)
           if (list[i])
             sCs.removeElementAt(i);
         message = ApplAdminMsg.getMessage("CONSTRAINT_REMOVED_SUCCESS");
       }
       else
       {
         message = ApplAdminMsg.getMessage("CONSTRAINT_REMOVED_FAILURE");
       }
      // The WriteDD result replaces the caller's writeError and is passed on so the constraint
      // list can show the write failure.
      writeError = applInfo.WriteDD();
      ReturnConstraints(message, request, output, info, applInfo, writeError);
      return;
    }

    String title;
    if (action.equals(ApplAdminMsg.getMessage("ADD_CONSTRAINT_BUTTON")))
      title=ApplAdminMsg.getMessage("ADD_SECURITY_CONSTRAINT");
    else
      title=ApplAdminMsg.getMessage("EDIT_SECURITY_CONSTRAINTS");
    output.print(AdminServlet.StandardHeader(
      request.getContextPath()+"/admin?SetConstraint", 
      applInfo.getName() + ": " + title,
      info.serverHost, true, false, 
      request.getHeader("USER-AGENT")));
    if (message != null)
        output.println(message);
    if (writeError)
        output.println(AdminMsg.getMessage("WRITE_ERROR"));
    // Edit reads the index from the "Name" parameter, while Submit reads it back from the hidden
    // SConstraint field this form prints below.
    if (action.equals("edit") || action.equals("Submit"))
    {
      if (action.equals("Submit"))
      {
        String SConstraint = reqNA.getParameter("SConstraint", enc);
        scNr = Integer.parseInt(SConstraint.substring(
               SConstraint.indexOf(":")+1,
               SConstraint.length()));
      }
      else
      {
        String sCname = reqNA.getParameter("Name", enc);
        scNr = Integer.parseInt(sCname.substring(sCname.indexOf(":")+1,
                                                  sCname.length()));
      }
      SecurityConstraint sC = null;
      // -1 is the index the add form posts in its hidden field, and it resolves to the last
      // constraint in the vector.
      if (scNr == -1)
        sC = (SecurityConstraint) sCs.lastElement();
      else
        sC = (SecurityConstraint)sCs.elementAt(scNr);
      Enumeration e = sCs.elements();
      boolean found = false;
      if (sC != null)
      {
        output.println(
          "<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
        // Carries the same index back on Submit. When scNr is -1 it stays -1, so each resubmission
        // again targets the last element.
        output.println(
          "<input type=hidden name=SConstraint value=\"SConstraint:" + 
                  scNr + "\">");
        // Fetched here because scNr is reused below as the row counter for these collections.
        Vector collections = sC.getWebResourceCollections();
        output.println(
                  "<tr bgcolor=#ffffff>");
        output.println(
          "<th bgcolor=#ffcc66>"+ApplAdminMsg.getMessage("DISPLAY_NAME"));
        output.print(
          "</td><td colspan=2 bgcolor=#ffffee><input type=text name=SCname size=40 value=\"");
        if (sC.getName() != null)
        {
          output.print(escapeHtml(sC.getName()));
        }
        output.print("\"></td>");
        output.print("</tr>");
        output.println("</TABLE>");
        String argSize = (msie? "20" : "15");
        output.println(
            "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 "+
            "bgcolor=#ffcc66 width=\"96%\">");
        output.println(
            "<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">"+
            ApplAdminMsg.getMessage("AUTH_CONSTRAINT")+"</TD></TR>");
        output.println("<TR><TH>"+ApplAdminMsg.getMessage("ROLES")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("DESCRIPTION_OPT")+"</TH></TR>");
        output.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
        String ee = null;
        e = null;
        int cnt = -1;
        output.println("<table CELLSPACING=2 CELLPADDING=5><tr>");
        // Role names come from applInfo.securityRoles through AdminServlet.HashKeysToVector. With
        // no roles the loop never runs, so even the "*" box is missing.
        e = AdminServlet.HashKeysToVector(applInfo.securityRoles).elements();
        // the first pass (cnt == -1) emits the "*" (all roles) checkbox
        while( e.hasMoreElements())
        {
          // The first pass (cnt == -1) consumes no role and prints the "*" all-roles box, so the
          // loop runs once more than there are roles.
          if (cnt == -1)
          {
            ee = "*";
            output.print("<TD CLASS=\"normalText\"  ALIGN=center "+
                "COLSPAN=5><INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\"*\"");  
          }
          else
          {
            ee = (String)e.nextElement(); 
            output.print("<TD CLASS=\"normalText\"><INPUT TYPE=CHECKBOX "+
              "NAME=\"SCroles\" VALUE=\""+escapeHtml(ee)+"\"");
          }
          boolean checked=false;

          // A box is pre-checked when its value, including the literal "*", appears among the auth
          // constraint's role names; without an auth constraint nothing is checked.
          if (sC.getAuthConstraint() != null)
          {
            Enumeration ce= sC.getAuthConstraint().getRoleNames().elements();
            String eee;
            while( ce.hasMoreElements())
            {
              eee = (String)ce.nextElement();
              if (eee.equals(ee))
              {
                checked=true;
                break;
              }
            }
            if (checked == true)
            {
              output.print(" CHECKED ");
            }
          }
          if (cnt == -1)
            output.println(">"+ApplAdminMsg.getMessage("ALL_ROLES")+"&nbsp;</td>");
          else
            output.println(">"+escapeHtml(ee)+"</td>");
          // After "*", cnt becomes 0 and a new row starts, so "*" sits alone on its five-column
          // row. Roles then break every fifth: with 7 roles, rows hold 5 and then 2.
          cnt++;
          if ((cnt %5)==0)
            output.println("</tr><tr>");
        }
        output.println("</table>");
        output.print("</TD>"+
           "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
           "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"SCdesc\" VALUE=\"");
        if ((sC.getAuthConstraint() != null) &&
            (sC.getAuthConstraint().getDescription() != null))
        {
          output.print(escapeHtml(sC.getAuthConstraint().getDescription()));
        }
        output.println("\"></TD></TR>");
        output.println("</TABLE>");
        output.println(
            "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 "+
            "bgcolor=#ffcc66 width=\"96%\">");
        output.println("<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">"+
           ApplAdminMsg.getMessage("DATA_CONSTRAINT")+"</TD></TR>");
        output.println("<TR><TH>"+ApplAdminMsg.getMessage("TRANSPORT")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("DESCRIPTION_OPT")+"</TH></TR>");
        output.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
        // The edit form names this radio group "UDCtype" plus the constraint index, while the add
        // form uses plain "UDCtype".
        for (int i=0; i < constraintTypesLen; i++)
        {
          output.print("<input type=radio "+
              "name=\"UDCtype"+scNr+"\" value=\"" +
              constraintTypes[i] + "\" ");
          if (sC.getUserDataConstraint() != null)
          {
            // An option is checked when the stored transport guarantee equals it, and an
            // empty-string guarantee prints "checked" on every option.
            if (sC.getUserDataConstraint().getTransportGuarantee().
              equals(constraintTypes[i]) ||
              sC.getUserDataConstraint().getTransportGuarantee().equals(""))
                output.print("checked ");
          }
          else if (constraintTypes[i].equals("NONE"))
              output.print("checked ");
          output.println(">" + constraintTypes[i]);
        }
        output.println("</TD>");
        output.println(
           "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
           "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"UDCdesc\" VALUE=\"");
        if ((sC.getUserDataConstraint() != null) &&
            (sC.getUserDataConstraint().getDescription() != null))
          output.print(escapeHtml(sC.getUserDataConstraint().getDescription()));
        output.println("\"></TD></TR>");
        output.println("</TABLE>");
        output.println(
          "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 "+
          "bgcolor=#ffcc66 width=\"96%\">");
        output.println(
          "<TR><TD COLSPAN=4 ALIGN=CENTER CLASS=\"headerText\">"+
          ApplAdminMsg.getMessage("RSRC_NAME")+"</TD></TR>");
        output.println("<TR><TH>"+
          ApplAdminMsg.getMessage("NAME")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("URL_PATTERNS")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("METHODS")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("DESCRIPTION_OPT")+"</TH></TR>");
        // scNr now indexes collections, not constraints. Each row's fields carry that index, so
        // two collections give RCnameSC0 and RCnameSC1.
        for (scNr = 0; scNr < collections.size(); scNr++)
        {
           WebResourceCollection wRC =
               (WebResourceCollection)collections.elementAt(scNr);
           String resourceName = wRC.getName();

           output.println("<TR>");
           output.println(
             "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
             "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCnameSC"+scNr+
             "\" VALUE=\"" + escapeHtml(wRC.getName()) + "\"></TD>");
           output.println(
             "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">" +
             "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCurlsSC" + scNr +
             "\" VALUE=\"");
          // Each URL pattern is written into the one value attribute followed by a space and a
          // line separator, so all patterns share one text field.
          e = wRC.getUrlPatterns().elements();
          while (e.hasMoreElements())
          {
            output.println(escapeHtml(e.nextElement()) + " ");
          }
          output.println("\"></TD>");
          output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
          // A method box is checked when the collection's HTTP method list contains that name; a
          // null list leaves all seven unchecked.
          for (int i=0; i<7; i++)
          {
            output.print("<INPUT TYPE=CHECKBOX NAME=\"RCmethodsSC"+scNr+
              "\" VALUE=\""+Methods[i]+"\" ");
            if (wRC.getHttpMethods() != null)
            {  
              e= wRC.getHttpMethods().elements();
              boolean checked=false;
              while( e.hasMoreElements())
              {
                ee = (String)e.nextElement();
                if (ee.equals(Methods[i]))
                {
                  checked=true;
                  break;
                }
              }
              if (checked)
                output.print("CHECKED ");
            }
            output.println("> " + Methods[i]);
          }
          output.println("</TD>");
          output.println(
            "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
            "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCdescSC"+scNr+
            "\" VALUE=\"");
          if (wRC.getDescription() != null)
            output.print(escapeHtml(wRC.getDescription()));
          output.println("\"></TD>");
          output.println("</TR>");
        }
        // After the loop scNr equals collections.size(), so this blank row for a new collection
        // takes the next index, for example RCnameSC2 after two rows.
        output.println("<TR>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT "+
          "SIZE="+argSize+" NAME=\"RCnameSC"+scNr+"\" VALUE=\"\"></TD>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
          "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCurlsSC"+
          scNr+"\" VALUE=\"\"></TD>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
        for (int i=0; i<7; i++)
        {
          output.println(
            "<INPUT TYPE=CHECKBOX NAME=\"RCmethodsSC"+scNr+
            "\" VALUE=\""+Methods[i]+"\"> " + Methods[i]);
        }
        output.println("</TD>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
          "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCdescSC"+scNr+
          "\" VALUE=\"\"></TD>");
        output.println("</TR>");
        output.println("</TABLE><BR>");
      }
    }
    else if (action.equals(ApplAdminMsg.getMessage("ADD_CONSTRAINT_BUTTON")))
    {
        // Add form: the hidden index -1 makes the following Submit resolve to the vector's last
        // constraint.
        output.println(
          "<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
        output.println(
          "<input type=hidden name=SConstraint value=\"SConstraint:-1\">");
        output.println(
          "<tr bgcolor=#ffffff>");
        output.println(
          "<th bgcolor=#ffcc66>"+ApplAdminMsg.getMessage("DISPLAY_NAME"));
        output.print("</th><td colspan=2 bgcolor=#ffffee><input type=text name=SCname size=40 value=\"\"></td>");
        output.print("</tr>");
        output.println("</TABLE>");
        String argSize = (msie? "20" : "15");
        output.println(
            "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 "+
            "width=\"96%\">");
        output.println(
            "<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">"+
            ApplAdminMsg.getMessage("AUTH_CONSTRAINT")+"</TD></TR>");
        output.println("<TR><TH>"+ApplAdminMsg.getMessage("ROLES")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("DESCRIPTION_OPT")+"</TH></TR>");
        output.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
        String ee = null;
        Enumeration e = null;
        int cnt = -1;
        output.print("<table CELLSPACING=2 CELLPADDING=5><tr>");
        e = AdminServlet.HashKeysToVector(applInfo.securityRoles).elements();
        // Same "*"-first, break-every-fifth layout as the edit form, but no box is pre-checked.
        while( e.hasMoreElements())
        {
          if (cnt == -1)
          {
            ee = "*";
            output.print(
                "<TD CLASS=\"normalText\"  ALIGN=center COLSPAN=5><INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\""+ee+"\"");
            output.println(">"+ApplAdminMsg.getMessage("ALL_ROLES")+"&nbsp;</td>");
          }
            else
            {
              ee = (String)e.nextElement(); 
              output.print("<TD CLASS=\"normalText\"><INPUT TYPE=CHECKBOX NAME=\"SCroles\" VALUE=\""+escapeHtml(ee)+"\"");
              output.print(">"+escapeHtml(ee)+"</td>");
            }
          cnt++;
          if ((cnt %5)==0)
            output.print("</tr><tr>");
        }
        output.print("</table>");
        output.println(
           "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
           "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"SCdesc\" VALUE=\"\"></TD></TR>");
        output.println("</TABLE>");
        output.println(
            "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 "+
            "bgcolor=#ffcc66 width=\"96%\">");
        output.println("<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">"+
          ApplAdminMsg.getMessage("DATA_CONSTRAINT")+"</TD></TR>");
        output.println(
          "<TR><TH>"+ApplAdminMsg.getMessage("TRANSPORT")+"</TH>");
        output.println(
          "<TH>"+ApplAdminMsg.getMessage("DESCRIPTION_OPT")+"</TH></TR>");
        output.println("<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
        // A new constraint starts with "NONE" selected.
        for (int i=0; i < constraintTypesLen; i++)
        {
          output.print("<input type=radio "+
              "name=\"UDCtype\" value=\"" + constraintTypes[i] + "\" ");
          if (constraintTypes[i].equals("NONE"))
            output.print("checked ");
          output.println(">" + constraintTypes[i]);
        }
        output.println("</TD>");
        output.println(
           "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
           "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"UDCdesc\" VALUE=\"\"></TD></TR>");
        output.println("</TABLE>");
        output.println(
          "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 "+
          "bgcolor=#ffcc66 width=\"96%\">");
        output.println(
          "<TR><TD COLSPAN=4 ALIGN=CENTER CLASS=\"headerText\">"+
          ApplAdminMsg.getMessage("RSRC_NAME")+"</TD></TR>");
        output.println("<TR><TH>"+ApplAdminMsg.getMessage("NAME")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("URL_PATTERNS")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("METHODS")+"</TH>");
        output.println("<TH>"+ApplAdminMsg.getMessage("DESCRIPTION_OPT")+"</TH></TR>");
        // scNr is still its initial 0 on this path, so the single blank resource row uses the
        // suffix SC0.
        output.println("<TR>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
          "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCnameSC"+scNr+
          "\" VALUE=\"\"></TD>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
          "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCurlsSC"+scNr+
          "\" VALUE=\"\"></TD>");
        output.println("<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">");
        for (int i=0; i<7; i++)
        {
          output.println(
            "<INPUT TYPE=CHECKBOX NAME=\"RCmethodsSC"+scNr+
            "\" VALUE=\""+Methods[i]+"\"> " + Methods[i]);
        }
        output.println("</TD>");
        output.println(
          "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\">"+
          "<INPUT TYPE=TEXT SIZE="+argSize+" NAME=\"RCdescSC"+
          scNr+"\" VALUE=\"\"></TD>");
        output.println("</TR>");
        output.println("</TABLE><BR>");
    }
    // When msie is true, closes the open table and starts a fresh 96%-wide table for the buttons.
    if (msie)
    {
      output.println("</table>");
      output.println(
        "<TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6>");
    }
    output.println("<tr bgcolor=#ffffff>");
    // The button is named "action", so its label becomes the action parameter of the next request
    // to this method.
    output.println("<p><input type=submit name=\"action\" value=\""+
      ApplAdminMsg.getMessage("SUBMIT_BUTTON")+"\">");
    output.println("&nbsp;<input type=reset name=\"action\" value=\""+
      ApplAdminMsg.getMessage("RESET_BUTTON")+"\"></p>");
    output.println("</tr>");
    output.println("</table>");

    // Help text for editing constraints, shown after the buttons on every page this method renders
    // past the remove branch.
    output.println(
      "<P><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 BGCOLOR=#EEEEEE>");
    output.println("<tr><td bgcolor=#eeeeee>");
    output.println(
       ApplAdminMsg.getMessage("HELP_EDIT_WEBAPP_CONSTRAINTS"));
    output.println("</td></tr></table>");
    output.println(StandardFooter);
  }
}
