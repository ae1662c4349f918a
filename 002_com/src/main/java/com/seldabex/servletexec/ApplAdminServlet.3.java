/*
 * Handles the add and edit screens for one application's servlets. EditServlet takes a submitted
 * form and checks it. It turns the form's numbered rows into init parameters and security role
 * references, stores a new JSServletConfig in the application's servletsPrefs table, calls WriteDD
 * and then hands off to a page renderer. ReturnEditServlet draws the same form as HTML and is also
 * where every validation error goes. The two methods share a naming contract: rows are named
 * argName0, argName1, … and roleName0, roleName1, …, and the reader stops at the first missing
 * index, so the renderer must number its rows without gaps. htmlEncode escapes the stored and
 * submitted values written into the page, and isWhiteSpace decides which fields count as empty.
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
 * All members shown here are static, so the page state comes only from the request parameters and
 * the ApplicationInfo passed in.
 */
public final class ApplAdminServlet extends HttpServlet {

   /**
    * Chooses the wider input sizes (70, 50 and 30 columns instead of 40, 30 and 16). Because it is
    * static, one value applies to every request.
    */
   private static boolean msie = true;

   /**
    * The closing HTML is taken from AdminServlet, so this page and the AdminServlet pages end the
    * same way.
    */
   public static final String StandardFooter = AdminServlet.StandardFooter;


   /**
    * Add and edit requests both come here, and the adding flag selects the duplicate-name rules
    * and the page shown afterwards. Each validation failure redraws the form with an error and
    * returns before servletsPrefs is changed, so a rejected request leaves the stored config as it
    * was. On success the order is: remove the old entry (edit only), build the new config, store
    * it, call WriteDD, then render.
    */
   private static void EditServlet( boolean adding,
                                    HttpServletRequest request,
                                    HttpServletResponse response,
                                    PrintWriter output,
                                    String postArgs,
                                    ServerHostInfo info,
                                    ApplicationInfo applInfo )
      throws IOException {

      // Holds the result of WriteDD, which is passed on so that the next page can show the
      // WRITE_ERROR notice.
      boolean writeError = false;
      // Read the servlet settings from the form
      String servletName = request.getParameter( "servletName" );
      String servletClass = request.getParameter( "servletClass" );
      String jspFile = request.getParameter( "jspFile" );

      String smallIcon = request.getParameter( "smallIcon" );
      String largeIcon = request.getParameter( "largeIcon" );
      String displayName = request.getParameter( "displayName" );
      String description = request.getParameter( "description" );



      // A servlet name is required, and a name made only of whitespace counts as missing.
      if ( isWhiteSpace( servletName ) ) {
         String errorMsg = "<P CLASS=\"errorText\">" + ApplAdminMsg.getMessage( "SERVLET_NAME_MISSING" ) + "</P>";
         ReturnEditServlet( adding, errorMsg, request, output, info, applInfo, false );
         return;
      }
      // Setting a blank class to null makes the later checks and the stored config treat it as
      // absent.
      if ( isWhiteSpace( servletClass ) ) {
         servletClass = null;
      }
      // strip .class extension
      if ( servletClass != null && servletClass.endsWith( ".class" ) ) {
         // Drops the six characters of ".class": "Hello.class" (11 characters) becomes
         // substring(0, 5), which is "Hello". A value of just ".class" becomes empty, so it then
         // fails the next check unless a JSP file is given.
         servletClass = servletClass.substring( 0, servletClass.length() - 6 );
      }
      // Exactly one of class and JSP file must be given: this check rejects the case where neither
      // is given, and the next one rejects the case where both are.
      if ( isWhiteSpace( servletClass ) && isWhiteSpace( jspFile ) ) {
         String errorMsg = "<P CLASS=\"errorText\">" + ApplAdminMsg.getMessage( "CLASS_OR_JSP" ) + "</P>";
         ReturnEditServlet( adding, errorMsg, request, output, info, applInfo, false );
         return;
      }
      if ( !isWhiteSpace( servletClass ) && !isWhiteSpace( jspFile ) ) {
         String errorMsg = "<P CLASS=\"errorText\">" + ApplAdminMsg.getMessage( "ONE_OR_OTHER" ) + "</P>";
         ReturnEditServlet( adding, errorMsg, request, output, info, applInfo, false );
         return;
      }
      // Blank optional fields are stored as null, and the form later shows them as empty inputs.
      smallIcon = isWhiteSpace( smallIcon ) ? null : smallIcon;
      largeIcon = isWhiteSpace( largeIcon ) ? null : largeIcon;
      displayName = isWhiteSpace( displayName ) ? null : displayName;
      description = isWhiteSpace( description ) ? null : description;

      // Servlet names must be unique, except for JSP10Servlet.
      // If not unique return an error.
      if ( adding
           && applInfo.servletsPrefs.get( servletName ) != null
           && !servletName.equals( "JSP10Servlet" ) ) {
         // Reached only when adding a name that servletsPrefs already holds, other than
         // JSP10Servlet. For JSP10Servlet the put further down replaces the existing entry. The
         // name is escaped because the message is written as raw HTML.
         Object[] args1 = new Object[1];
         args1[0] = htmlEncode( servletName );
         String errorMsg = "<P CLASS=\"errorText\">" + MessageFormat.format( ApplAdminMsg.getMessage( "SERVLET_ALREADY_CONFIGURED" ), args1 ) + "</P>";
         ReturnEditServlet( adding, errorMsg, request, output, info, applInfo, false );
         return;
      }
      // New servlets get -1. An edit keeps the load order of the config it replaces, because the
      // form has no field for it.
      int loadOrder = -1;
      if ( !adding ) {
         // If the servlet name changed and the new name already exists
         // return an error.
         String oldServletName = request.getParameter( "oldServletName" );
         // A changed name must not collide with another entry. Keeping the same name is allowed,
         // because that entry is the one being replaced.
         if ( !oldServletName.equals( servletName ) ) {
            if ( applInfo.servletsPrefs.containsKey( servletName ) ) {
               Object[] args1 = new Object[1];
               args1[0] = htmlEncode( servletName );
               String errorMsg = "<P CLASS=\"errorText\">" + MessageFormat.format( ApplAdminMsg.getMessage( "SERVLET_ALREADY_CONFIGURED" ), args1 ) + "</P>";
               ReturnEditServlet( adding, errorMsg, request, output, info, applInfo, false );
               return;
            }
         }
         // The old entry is removed only after every check has passed, so a failed edit still
         // finds the entry under the old name, and ReturnEditServlet relies on that.
         JSServletConfig oldConfig = ( JSServletConfig ) applInfo.servletsPrefs.get( oldServletName );
         loadOrder = oldConfig.getLoadOrder();
         applInfo.servletsPrefs.remove( request.getParameter( "oldServletName" ) );
      }

      // Get Security-Role-Ref
      Hashtable securityRoles = new Hashtable();
      // Reads roleName0, roleName1, … until the first index that has no parameter at all. A blank
      // name or blank link drops that row but the scan goes on, so rows 0 and 2 filled with row 1
      // blank yield two references. If a role name repeats, the later row wins.
      int j = 0;
      while ( true ) {
         String parmName = "roleName" + j;
         String roleName = request.getParameter( parmName );
         if ( roleName == null ) {
            break;
         }
         if ( !isWhiteSpace( roleName ) ) {
            parmName = "roleLink" + j;
            String roleLink = request.getParameter( parmName );
            if ( !isWhiteSpace( roleLink ) ) {
               parmName = "roleDescription" + j;
               String roleDescription = request.getParameter( parmName );
               if ( isWhiteSpace( roleDescription ) ) {
                  roleDescription = null;
               }
               SecurityRoleRef ref = new SecurityRoleRef( roleDescription, roleName, roleLink );
               securityRoles.put( roleName, ref );
            }
         }
         j++;
      }

      // Loop through servlet arguments
      Hashtable initArgs = new Hashtable();
      // Init parameters are read with the same scan: it stops at the first absent argName index
      // and skips rows whose name or value is blank. A repeated name keeps the last value, and a
      // blank description is stored as null.
      int i = 0;
      while ( true ) {
         String parmName = "argName" + Integer.toString( i );
         String argName = request.getParameter( parmName );
         if ( argName == null ) {
            break;
         }
         if ( !isWhiteSpace( argName ) ) {
            parmName = "argValue" + Integer.toString( i );
            String argValue = request.getParameter( parmName );
            if ( !isWhiteSpace( argValue ) ) {
               parmName = "argDescription" + Integer.toString( i );
               String argDescription = request.getParameter( parmName );
               if ( isWhiteSpace( argDescription ) ) {
                  argDescription = null;
               }
               InitParam initParam = new InitParam( argName, argValue, argDescription );
               initArgs.put( argName, initParam );
            }
         }
         i++;
      }

      // A new config replaces the old one completely, and only the load order carries over. A
      // renamed servlet is stored under its new name, because the old key was already removed.
      JSServletConfig config = new JSServletConfig( applInfo.getContext(), servletName, servletClass, initArgs, loadOrder );
      config.setSmallIcon( smallIcon );
      config.setLargeIcon( largeIcon );
      config.setDisplayName( displayName );
      config.setDescription( description );
      config.setJspName( jspFile );
      config.setSecurityRoles( securityRoles );
      applInfo.servletsPrefs.put( servletName, config );

      // Called after the put, so the change is in servletsPrefs before WriteDD runs. Its boolean
      // result only decides whether the next page shows the write error.
      writeError = applInfo.WriteDD();

      // After an add, the user goes back to the servlet list. After an edit, the form is redrawn
      // from the config just saved.
      if ( adding ) {
         Object[] args = new Object[2];
         args[0] = htmlEncode( servletName );
         args[1] = ApplAdminMsg.getMessage( "ADDED" );
         // Back to servlet page
         ReturnServlets( "<P CLASS=\"infoText\">" + MessageFormat.format( ApplAdminMsg.getMessage( "SUCCESSFUL_SERVLET_ACTION" ), args ) + "</P>",
                         request, output, info, applInfo, writeError );
      }
      else {
         Object[] args = new Object[2];
         args[0] = htmlEncode( servletName );
         args[1] = ApplAdminMsg.getMessage( "UPDATED" );
         // Back to servlet configuration page
         ReturnEditServlet( false, "<P CLASS=\"infoText\">" + MessageFormat.format( ApplAdminMsg.getMessage( "SUCCESSFUL_SERVLET_ACTION" ), args ) + "</P>",
                            request, output, info, applInfo, writeError );
      }
   }


   /**
    * Redraws the add or edit form. When adding, the class and JSP fields are refilled from the
    * request and the remaining fields start empty. When editing, every field except the servlet
    * name comes from the stored config, so a rejected edit shows the stored values rather than the
    * rejected ones. When writeError is true, the WRITE_ERROR notice is printed under the message.
    */
   private static void ReturnEditServlet( boolean adding,
                                          String message,
                                          HttpServletRequest request,
                                          PrintWriter output,
                                          ServerHostInfo info,
                                          ApplicationInfo applInfo,
                                          boolean writeError )
      throws IOException {

      String servletName = request.getParameter( "servletName" );
      // configName is the servletsPrefs key to read. It starts as the submitted name, which after
      // a successful edit is the key the new config was stored under.
      String configName = servletName;

      JSServletConfig config = null;

      String smallIcon = null;
      String largeIcon = null;
      String displayName = null;
      String description = null;

      // Prepare screen header
      if ( adding ) {
         // The URI argument carries AddServlet or EditServlet as its query string, matching the
         // adding flag.
         output.println( StandardHeader( request.getRequestURI() + "?AddServlet",
                                         applInfo.getName() + ": " + ApplAdminMsg.getMessage( "ADD_SERVLET" ),
                                         info.serverHost,
                                         request.getHeader( "USER-AGENT" ) ) );
      }
      else {
         output.println( StandardHeader( request.getRequestURI() + "?EditServlet",
                                         applInfo.getName() + ": " + ApplAdminMsg.getMessage( "EDIT_SERVLET" ),
                                         info.serverHost,
                                         request.getHeader( "USER-AGENT" ) ) );

         // Get servlet config. A rejected edit still has its entry stored under the old name.
         String oldServletName = request.getParameter( "oldServletName" );
         // After a successful rename, oldServletName is no longer a key, so the submitted name is
         // used instead.
         if ( oldServletName != null && applInfo.servletsPrefs.containsKey( oldServletName ) ) {
            configName = oldServletName;
         }
         // Edit mode expects a config under configName, and its fields fill the form below.
         config = ( JSServletConfig ) applInfo.servletsPrefs.get( configName );

         smallIcon = config.getSmallIcon();
         largeIcon = config.getLargeIcon();
         displayName = config.getDisplayName();
         description = config.getDescription();
      }

      if ( message != null ) {
         output.println( message );
      }
      if ( writeError ) {
         output.println( AdminMsg.getMessage("WRITE_ERROR" ) );
      }

      // Prepare servlet details table
      output.println( "<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>" );

      // Servlet name
      String argSize = ( msie ) ? "70" : "40";
      output.println( "<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\">" + ApplAdminMsg.getMessage( "SERVLET_NAME_HDR" ) + "</TD>" );
      output.print( "<TD colspan=2 bgcolor=#ffffee CLASS=\"normalText\">" );
      if ( !adding ) {
         // The hidden field carries the key the config is stored under, which lets the next submit
         // find and replace that entry.
         output.print( "<INPUT TYPE=HIDDEN NAME=\"oldServletName\" VALUE=\"" + htmlEncode( configName ) + "\">" );
      }
      // The name always comes from the request, even when editing, so a rejected new name stays in
      // the box.
      output.print( "<INPUT TYPE=TEXT NAME=\"servletName\" VALUE=\"" + ( isWhiteSpace( servletName ) ? "" : htmlEncode( servletName ) ) + "\" SIZE=" + argSize + ">" );
      output.println( "</TD></TR>" );

      // Servlet class
      output.print( "<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" + ApplAdminMsg.getMessage( "SERVLET_CLASS" ) + "</TD>" );
      output.print( "<TD colspan=2 BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=text NAME=\"servletClass\" VALUE=\"" );

      // When adding there is no stored config yet, so the submitted value is echoed back.
      String servletClass = ( adding ) ? request.getParameter( "servletClass" ) : config.getClassName();
      output.print( isWhiteSpace( servletClass ) ? "" : htmlEncode( servletClass ) );
      output.println( "\" SIZE=" + argSize + "></TD></TR>" );

      // JSP filename
      output.print( "<TR><TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" + ApplAdminMsg.getMessage( "JSP_FILE" ) + "</TD>" );
      output.print( "<TD colspan=2 BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=text NAME=\"jspFile\" VALUE=\"" );

      String jspFile = ( adding ) ? request.getParameter( "jspFile" ) : config.getJspName();
      output.println( isWhiteSpace( jspFile ) ? "" : htmlEncode( jspFile ) );
      output.println( "\" SIZE=" + argSize + "></TD></TR>" );

      output.println( "<tr><td colspan=3 height=2 bgcolor=#ffffff></td></tr>" );
      
      // Display name
      output.print( "<tr>" );
      output.print( "<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" + ApplAdminMsg.getMessage( "DISPLAY_NAME" ) + "</TD>" );
      output.print( "<td colspan=2 bgcolor=#ffffee class=\"normalText\"><input type=text size=" + argSize + " name=\"displayName\" value=\"" + ( displayName == null ? "" : htmlEncode( displayName ) ) + "\"></td>" );
      output.print( "</tr>" );
      // Description
      output.print( "<tr>" );
      output.print( "<TD ALIGN=RIGHT NOWRAP CLASS=\"headerText\" width=\"40%\">" + ApplAdminMsg.getMessage( "DESCRIPTION" ) + "</TD>" );
      output.print( "<td colspan=2 bgcolor=#ffffee class=\"normalText\"><input type=text size=" + argSize + " name=\"description\" value=\"" + ( description == null ? "" : htmlEncode( description ) ) + "\"></td>" );
      output.print( "</tr>" );
      // Small icon
      argSize = ( msie ) ? "50" : "30";
      // An icon path is shown as text and, when set, previewed with an img tag.
      String small = ( isWhiteSpace( smallIcon ) ? "" : smallIcon );
      output.print( "<tr>" );
      output.print( "<td align=right NOWRAP class=\"headerText\" width=\"40%\">" + ApplAdminMsg.getMessage( "SMALL_ICON" ) + "</TD>" );
      output.print( "<TD bgcolor=#ffffee class=\"normalText\"><input type=text size=" + argSize + " name=\"smallIcon\" value=\"" + htmlEncode( small ) + "\"></td>" );
      output.print( "<td align=center bgcolor=#ffffee width=\"20%\">" );
      if ( small.length() > 0 ) {
         // The preview path is the context path plus the icon value: "/app" with "/img/s.gif"
         // gives "/app/img/s.gif".
         output.print( "<img src = \"" + htmlEncode( request.getContextPath() + smallIcon ) + "\">" );
      }
      else {
         output.print( "&nbsp;" );
      }
      output.print( "</td></tr>" );
      // Large icon
      String large = ( largeIcon == null ? "" : largeIcon );
      output.print( "<tr>" );
      output.print( "<td align=right NOWRAP class=\"headerText\" width=\"40%\">" + ApplAdminMsg.getMessage( "LARGE_ICON" ) + "</TD>" );
      output.print( "<TD bgcolor=#ffffee class=\"normalText\"><input type=text size=" + argSize + " name=\"largeIcon\" value=\"" + htmlEncode( large ) + "\"></td>" );
      output.print( "<td align=center bgcolor=#ffffee width=\"20%\">" );
      if ( large.length() > 0 ) {
         output.print( "<img src = \"" + htmlEncode( request.getContextPath() + largeIcon ) + "\">" );
      }
      else {
         output.print( "&nbsp;" );
      }
      output.print( "</td></tr>" );
      output.print( "</TABLE>" );

      // Prepare arguments table
      argSize = ( msie ) ? "30" : "16";
      output.println( "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">" );
      // Arguments header
      output.println( "<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">" + ApplAdminMsg.getMessage( "INIT_PARAMS" ) + "</TD></TR>" );
      output.println( "<TR><TH>" + ApplAdminMsg.getMessage( "NAME" ) + "</TH>" );
      output.println( "<TH>" + ApplAdminMsg.getMessage( "VALUE" ) + "</TH>" );
      output.println( "<TH>" + ApplAdminMsg.getMessage( "DESCRIPTION_OPT" ) + "</TH></TR>" );

      // i is left at the number of filled rows, so the blank rows below carry on the numbering.
      int i = 0;

      if ( config != null ) {
         // Loop through servlet arguments
         Enumeration initArgNames = config.initArgs.keys();
         // Loops size() times, so nextElement is called once for each key.
         for ( i = 0; i < config.initArgs.size(); i++ ) {
            String initArgName = ( String ) initArgNames.nextElement();
            InitParam initParam = ( InitParam ) config.initArgs.get( initArgName );
            String value = initParam.getValue();
            String argDescription = initParam.getDescription();
            if ( argDescription == null ) {
               argDescription = "";
            }
            // Arguments form
            output.println( "<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argName" + i + "\" VALUE=\"" + htmlEncode( initArgName ) + "\"></TD>" );
            output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argValue" + i + "\" VALUE=\"" + htmlEncode( value ) + "\"></TD>" );
            output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argDescription" + i + "\" VALUE=\"" + htmlEncode( argDescription ) + "\"></TD></TR>" );
         }
      }
      // The table always has at least three rows and always ends with one blank row. With 0
      // parameters, rows 0–2 are blank. With 2, rows 0–1 are filled and row 2 is blank. With 5,
      // rows 0–4 are filled and row 5 is blank. The numbering must have no gaps because
      // EditServlet stops at the first missing argName.
      int numRows = ( i < 3 ? 3 : i + 1 );
      for ( ; i < numRows; i++ ) {
         // Arguments form
         output.println( "<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argName" + i + "\"></TD>" );
         output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argValue" + i + "\"></TD>" );
         output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"argDescription" + i + "\"></TD></TR>" );
      }
      output.println( "</TABLE>" );

      output.println( "<P><TABLE width=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66 width=\"96%\">" );
      // Security References header
      output.println( "<TR><TD COLSPAN=3 ALIGN=CENTER CLASS=\"headerText\">" + ApplAdminMsg.getMessage( "SECURITY_ROLE_REFS" ) + "</TD></TR>" );
      // Security References headers
      output.println( "<TH>" + ApplAdminMsg.getMessage( "ROLE_NAME" ) + "</TH>" );
      output.println( "<TH>" + ApplAdminMsg.getMessage( "ROLE_LINK" ) + "</TH>" );
      output.println( "<TH>" + ApplAdminMsg.getMessage( "DESCRIPTION_OPT" ) + "</TH></TR>" );

      // Stored roles are numbered from 0, and one blank row at the next index lets the user add
      // another role.
      int j = 0;
      if ( config != null ) {
         Hashtable securityRoles = config.getSecurityRoles();
         Enumeration roleNames = securityRoles.keys();
         while ( roleNames.hasMoreElements() ) {
            String roleName = ( String ) roleNames.nextElement();
            SecurityRoleRef ref = ( SecurityRoleRef ) securityRoles.get( roleName );
            String roleLink = ref.getLink();
            String roleDescription = ref.getDescription();
            output.println( "<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"roleName" + j + "\" VALUE=\"" + htmlEncode( roleName ) + "\"></TD>" );
            output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"roleLink" + j + "\" VALUE=\"" + htmlEncode( roleLink ) + "\"></TD>" );
            // A role without a description is shown as an empty box, so resubmitting it stores
            // null again.
            output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"roleDescription" + j + "\" VALUE=\"" + ( roleDescription == null ? "" : htmlEncode( roleDescription ) ) + "\"></TD></TR>" );
            j++;
         }
      }
      // Security Reference form 
      output.println( "<TR><TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"roleName" + j + "\"></TD>" );
      output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"roleLink" + j + "\"></TD>" );
      output.println( "<TD align=center BGCOLOR=#ffffee CLASS=\"normalText\"><INPUT TYPE=TEXT SIZE=" + argSize + " NAME=\"roleDescription" + j + "\"></TD></TR>" );
      output.println( "</TABLE>" );

      output.println( "<p><INPUT TYPE=submit VALUE=\"" + ApplAdminMsg.getMessage( "SUBMIT_BUTTON" ) + "\">" +
                      "&nbsp;<INPUT TYPE=reset VALUE=\"" + ApplAdminMsg.getMessage( "RESET_BUTTON" ) + "\"></p>" );
      output.println( ApplAdminMsg.getMessage( "QUICK_HELP_EDIT_SERVLET" ) );
      output.print( StandardFooter );
   }


   /**
    * Returns true for null, for an empty string, or for text made only of characters that trim
    * removes (codes up to U+0020), such as " \t".
    */
   public static boolean isWhiteSpace( String s ) {
      if ( s == null || s.trim().equals( "" ) ) {
         return true;
      }
      return false;
   }


   /**
    * Escapes the five characters that can end HTML text or a quoted attribute, so a"b<c becomes
    * a&quot;b&lt;c. A null input is returned as null.
    */
   private static String htmlEncode( String s ) {
      if ( s == null ) {
         return s;
      }
      // The buffer starts at the input length and grows when entities make the result longer.
      StringBuffer sb = new StringBuffer( s.length() );
      for ( int k = 0; k < s.length(); k++ ) {
         char c = s.charAt( k );
         switch ( c ) {
            case '&': sb.append( "&amp;" ); break;
            case '<': sb.append( "&lt;" ); break;
            case '>': sb.append( "&gt;" ); break;
            case '"': sb.append( "&quot;" ); break;
            case '\'': sb.append( "&#39;" ); break;
            default: sb.append( c );
         }
      }
      return sb.toString();
   }
}
