/*
 * Renders and processes the admin form for adding or editing a web application entry held in a
 * ServerHostInfo. EditApplication reads the submitted fields, trims and normalizes them, and
 * checks the name and context path against the configured applications. It then either redraws the
 * form through ReturnEditApplication with an error, updates caching and static-serving flags in
 * place, or hands the entry to AddApplication. Error strings returned by AddApplication are shown
 * by ReturnAddApplicationErrors as a numbered table. Successful changes are saved through
 * info.WriteApplicationPrefs, and its result is passed on as writeError to the page that is drawn
 * next.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

/**
 * The methods shown are all static and take the request, output writer and ServerHostInfo as
 * arguments. State between pages travels only through those arguments and through hidden form
 * fields.
 */
final public class AdminServlet extends HttpServlet
{

    /**
     * Footer markup closes every page drawn here. It is looked up once, when the class
     * initializes, so the same text is used for the life of the class.
     */
    public static final String StandardFooter =
                AdminMsg.getMessage("STANDARD_FOOTER");


    /** This method returns either the
     *     ServletExec "Add Application"  page
     *  or the ServletExec "Edit Application" page
     *
     * error = null indicates that no error message
     *             should be returned to the browser.
     */
    private static void ReturnEditApplication(boolean adding,
                                              String error,
                                              Request request,
                                              Response response,
                                              PrintWriter output,
                                              ServerHostInfo info,
                                              boolean writeError)
    throws IOException
    {
        // In edit mode this raw request value selects the entry whose path, location and
        // ApplicationInfo are shown. In add mode the name is only needed by the hidden and text
        // fields below.
        String      applName = request.getParameter("applName");
        String      applPath = null;
        String      applLocation = null;
        ApplicationInfo applInfo = null;
        boolean naExtensionsEnabled = false;

        // An add has no stored entry, so when the form is redrawn after an error the NA extensions
        // radio defaults to the value just submitted. A missing value falls back to Disabled.
        if(adding) {
            output.println(StandardHeader(request.getRequestURI() +
                              "?AddApplication",
                              AdminMsg.getMessage("ADD_WEB_APP"),
                              info.serverHost,
                              request.getHeader("USER-AGENT") ));
            // preserve check box values from before error display
            if("enabled".equals(request.getParameter("naExtensions")))
                naExtensionsEnabled = true;
        } else {
            // getting ready for an EDIT app
            output.println(StandardHeader(request.getRequestURI() +
                              "?EditApplication",
                              AdminMsg.getMessage("EDIT_WEB_APP"),
                              info.serverHost,
                              request.getHeader("USER-AGENT") ));
            // info.applName, info.applications, info.applPath and info.applLocation are read as
            // parallel Vectors sharing one index. indexOf matches with equals, so the name must
            // match exactly. A name that is not found gives -1, and elementAt(-1) then throws
            // ArrayIndexOutOfBoundsException.
            int index = info.applName.indexOf(applName);
            applInfo = (ApplicationInfo) info.applications.elementAt(index);
            applPath = (String) info.applPath.elementAt(index);
            applLocation = (String) info.applLocation.elementAt(index);
            naExtensionsEnabled = applInfo.getNaExtensionsEnabled();
        }

        // error is already-built HTML and is printed unescaped. null means no message line.
        if(error != null)
            output.println(error);

        // writeError is the value returned by WriteApplicationPrefs on the success paths. Every
        // error path passes false.
        if(writeError)
            output.println(AdminMsg.getMessage("WRITE_ERROR"));


        // applInfo stays null in add mode, so the !adding test must come first; the short-circuit
        // && then never dereferences it.
        if( (!adding) && (applInfo.isImplicitWebApp()) )
                output.println("<p><span class=\"alertText\">" +
                        AdminMsg.getMessage("IMPLICIT_WEB_APP") +
                        "</span></p>");

        output.println("<TABLE width=\"96%\" BORDER=0 CELLSPACING=2 " +
                       "CELLPADDING=6 bgcolor=#ffcc66>");

        output.print("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
              "bgcolor=#ffcc66 WIDTH=\"96%\">");

        // Width of the three text inputs: 70 characters when msie is true, otherwise 40.
        String  argSize = (msie ? "70" : "40");


        // The old* hidden fields record the values as they were when this edit page was drawn.
        // EditApplication compares them with the submitted fields to decide what changed.
        // naExtensionsEnabled prints as "true" or "false" and is read back with Boolean parsing.
        if(!adding){
            output.print("<INPUT TYPE=HIDDEN NAME=\"oldApplName\" VALUE=\"" +
                         htmlEncode(applName) + "\">");
            output.print("<INPUT TYPE=HIDDEN NAME=\"oldApplPath\" VALUE=\"" +
                         htmlEncode(applPath) + "\">");
            output.print("<INPUT TYPE=HIDDEN NAME=\"oldApplLocation\" VALUE=\"" +
                         htmlEncode(applLocation) + "\">");
            output.print("<INPUT TYPE=HIDDEN NAME=\"oldNaExtensionsEnabled\" VALUE=\"" +
                         naExtensionsEnabled + "\">");
        }

        // Implicit applications show name, context path and location as plain text. They still
        // submit all three under the same field names through hidden inputs, so EditApplication
        // sees them as unchanged.
        if( (!adding) && (applInfo.isImplicitWebApp()) ) {
            output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                         AdminMsg.getMessage("APPLICATION_NAME") + "</td>");
            output.print("<td bgcolor=#ffffee class=\"normalText\">" +
                         htmlEncode(applName) +"</td></tr>");
            output.print("<INPUT TYPE=HIDDEN NAME=\"applName\" VALUE=\"" +
                         htmlEncode(applName) + "\">");
            
            output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                         AdminMsg.getMessage("URL_CONTEXT") + "</td>");
            output.print("<td bgcolor=#ffffee class=\"normalText\">" +
                         htmlEncode(applPath) +"</td></tr>");
            output.print("<INPUT TYPE=HIDDEN NAME=\"applPath\" VALUE=\"" +
                         htmlEncode(applPath) + "\">");
            
            output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                         AdminMsg.getMessage("LOCATION") + "</td>");
            output.print("<td bgcolor=#ffffee class=\"normalText\">" +
                         htmlEncode(applLocation) +"</td></tr>");
            output.print("<INPUT TYPE=HIDDEN NAME=\"applLocation\" VALUE=\"" +
                         htmlEncode(applLocation) + "\">");
        } else {
            // creating a new app or modifying a user defined app
            output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                         AdminMsg.getMessage("APPLICATION_NAME") + "</td>");
            output.print("<td bgcolor=#ffffee class=\"normalText\"><input type=text " +
                         "size="  + argSize + " name=\"applName\" value=\"");
            // In add mode the text fields are always blank, even when redrawn after an error. In
            // edit mode they hold the stored values.
            output.print((adding ? "" : htmlEncode(applName)) + "\"></td></tr>");
            
            output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                         AdminMsg.getMessage("URL_CONTEXT") + "</td>");
            output.print("<td bgcolor=#ffffee class=\"normalText\"><input type=text " +
                         "size="  + argSize + " name=\"applPath\" value=\"");
            output.print((adding ? "" : htmlEncode(applPath)) + "\"></td></tr>");
            
            output.print( "<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                          AdminMsg.getMessage("LOCATION") + "</td>");
            output.print("<td bgcolor=#ffffee class=\"normalText\"><input type=text " +
                         "size="  + argSize + " name=\"applLocation\" value=\"");
            output.print((adding ? "" : htmlEncode(applLocation)) + "\"></td></tr>");
        }
        
        output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                     AdminMsg.getMessage("NA_EXTENSIONS") + "</td>");
        String selEnabled = "";
        String selDisabled = "";
        // Exactly one NA extensions radio is checked, so the next submit always sends either
        // "enabled" or "disabled".
        if(naExtensionsEnabled) // set default to last chosen value
            selEnabled = "checked";
        else
            selDisabled = "checked";
        
        output.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
                     "<input type=radio name=\"naExtensions\" value=\"enabled\" " +
                     selEnabled + ">Enabled ");
        output.print("<input type=radio name=\"naExtensions\" value=\"disabled\" " +
                     selDisabled + ">Disabled</td></tr>");
        
        output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                     AdminMsg.getMessage("FILE_CACHING") + "</td>");

        // Caching shows Disabled only for an existing entry whose cache is off; every add starts
        // on Enabled. This matches EditApplication, where a missing fileCaching value means true.
        if( (!adding) && (!applInfo.isCacheEnabled()) ) {
            output.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"fileCaching\" value=\"enabled\">Enabled ");
            output.print("<input type=radio name=\"fileCaching\" value=\"disabled\" checked>Disabled</td></tr>");
        } else {
            output.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee><input type=radio name=\"fileCaching\" value=\"enabled\" checked>Enabled ");
            output.print("<input type=radio name=\"fileCaching\" value=\"disabled\">Disabled</td></tr>");
        }



        // The serve-static row is drawn only for server types 0 and 2. For other types no
        // serveStatic field is sent, and EditApplication then defaults it to true.
        if( (ServletExec.context.getServerType() == 0) ||
            (ServletExec.context.getServerType() == 2) ) {
        output.print("<tr><td ALIGN=RIGHT NOWRAP CLASS=\"headerText\" WIDTH=\"25%\">" +
                     AdminMsg.getMessage("SERVE_STATIC") + "</td>");

        // As with caching, only an existing entry with static serving off checks the "Web Server"
        // option; otherwise ServletExec is checked.
        if( (!adding) && (!applInfo.getServeStatic()) ) {
            output.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
                         "<input type=radio name=\"serveStatic\" value=\"enabled\">ServletExec ");
            output.print("<input type=radio name=\"serveStatic\" value=\"disabled\" checked>Web Server</td></tr>");
        } else {
            output.print("<td CLASS=\"normalText\" BGCOLOR=#ffffee>" +
                         "<input type=radio name=\"serveStatic\" value=\"enabled\" checked>ServletExec ");
            output.print("<input type=radio name=\"serveStatic\" value=\"disabled\">Web Server</td></tr>");
        }

        }


        output.print("</table>");
        
        // provide a submit and reset button
        output.print("<p><input type=\"Submit\" name=\"Submit\" value=\"" +
                     AdminMsg.getMessage("SUBMIT_BUTTON") + "\">");
        output.print("&nbsp;<INPUT TYPE=\"reset\" value=\"" +
                     AdminMsg.getMessage("RESET_BUTTON") + "\"></CENTER>");
        
        // Server type 5 adds an alert paragraph: the add-application text when adding, or the
        // context-changed text when editing.
        if(ServletExec.context.getServerType() == 5){
            output.println("<P CLASS=\"alertText\">");
            if(adding){
                output.println(AdminMsg.getMessage("ADD_APP_TEXT"));
                output.println("</P><P CLASS=\"alertText\">");
            }else{
                output.println("<P CLASS=\"alertText\">");
                output.println(AdminMsg.getMessage("URL_CONTEXT_CHANGED"));
            }

            output.println("</P>");
        }

        // The help text depends on both the server-type group (0 or 2, or any other type) and the
        // mode, which gives four possible messages.
        if( (ServletExec.context.getServerType() == 0) ||
                (ServletExec.context.getServerType() == 2) ) {
            if(adding)
                output.print(AdminMsg.getMessage("HELP_ADD_APP_IN_PROCESS"));
            else
                output.print(AdminMsg.getMessage("HELP_EDIT_APP_IN_PROCESS"));
        } else {
            if(adding)
                output.print(AdminMsg.getMessage("HELP_ADD_APP"));
            else
                output.print(AdminMsg.getMessage("HELP_EDIT_APP"));
        }
        
        output.print(StandardFooter);
    }
    
    /**
     * This is a linear scan of info.applications that skips null elements and compares names with
     * case-sensitive equals. The first match is returned. A null name returns null without
     * scanning.
     */
    public static ApplicationInfo getApplInfo(ServerHostInfo info,
                                       String applName) {
        if (applName == null) return null;
        for (int i=0; i < info.applications.size(); i++) {
            ApplicationInfo applInfo =
                (ApplicationInfo)info.applications.elementAt(i);
            if (applInfo != null && applInfo.getName().equals(applName))
                return applInfo;
        }
        return null;
    }

    /**
     * This is the same scan as getApplInfo but on getPath. EditApplication passes paths already
     * wrapped in slashes, so a match needs the stored path to be in that exact form too, for
     * example "/shop/".
     */
    public static boolean contextPathInUse(ServerHostInfo info, String applPath) {
        if (applPath == null) return false;
        for (int i=0; i < info.applications.size(); i++) {
            ApplicationInfo applInfo =
                (ApplicationInfo)info.applications.elementAt(i);
            if (applInfo != null && applInfo.getPath().equals(applPath))
                return true;
        }
        return false;
    }

    private static void EditApplication(boolean adding,
                                        Request request,
                                        Response response,
                                        PrintWriter output,
                                        String postArgs,
                                        ServerHostInfo info)
    throws IOException
    {
        // This stays false unless a success path saves the prefs and WriteApplicationPrefs reports
        // a failure.
        boolean writeError = false;
        ApplicationInfo configuredAppl;
        String  applName = request.getParameter("applName");
        String  applPath = request.getParameter("applPath");
        String  applLocation = request.getParameter("applLocation");
        // NA extensions is on only for "enabled", in any case. File caching and serve-static start
        // true and are turned off only by "disabled", so an absent parameter keeps them on.
        String naExtensionsStr = request.getParameter("naExtensions");
        boolean naExtensions = false;
        if( (naExtensionsStr != null) && (naExtensionsStr.equalsIgnoreCase("enabled")) )
            naExtensions = true;

        String fileCachingStr = request.getParameter("fileCaching");
        boolean fileCaching = true;
        if( (fileCachingStr != null) && (fileCachingStr.equalsIgnoreCase("disabled")) )
            fileCaching = false;

        String serveStaticStr = request.getParameter("serveStatic");
        boolean serveStatic = true;
        if( (serveStaticStr != null) && (serveStaticStr.equalsIgnoreCase("disabled")) )
            serveStatic = false;

        // error checking for missing fields
        if ( (applName == null) ||
             (applName.trim().length() == 0) ||
             (applPath == null) ||
             (applPath.trim().length() == 0) ||
             (applLocation == null) ||
             (applLocation.trim().length() == 0) ) {
            // A name, path or location that is null or only whitespace redraws the form with this
            // message. Nothing is looked up or changed.
            String errorMsg = "<P CLASS=\"errorText\">" + 
               AdminMsg.getMessage("MISSING_REQ_FIELD") + "</P>";
            ReturnEditApplication(adding, errorMsg, request, response, output, info, false);

            return;
        }

        // Trimming happens only after the emptiness check, so "  shop " becomes "shop" for every
        // later comparison and for storage.
        applName     = applName.trim();
        applPath     = applPath.trim();
        applLocation = applLocation.trim();

        // Only a space or tab inside the trimmed name is rejected. Other whitespace characters
        // pass this check.
        if (applName.indexOf(' ')  != -1 || applName.indexOf('\t') != -1) {
            String errorMsg = "<P CLASS=\"errorText\">" + 
                AdminMsg.getMessage("APP_NAME_EMBEDDED_SPACES_NOT_ALLOWED")
                + "</P>";
            ReturnEditApplication(adding, errorMsg, request, response, output, info, false);
            return;
        }


        // ensure applPath always begins and ends with a /
        if (!applPath.startsWith("/"))
            applPath = "/" + applPath;
        // Together with the previous test this wraps the path in slashes: "shop" becomes "/shop"
        // and then "/shop/", while "/" stays "/". This runs before any comparison with oldApplPath
        // or a stored path.
        if (!applPath.endsWith("/")) {
            applPath += "/";
        }

        // The lookup uses the submitted name. isImplicit is copied to AddApplication only when
        // that name already exists, so an entry saved under a new name is added with isImplicit
        // false.
        configuredAppl = getApplInfo(info, applName);
        boolean isImplicit = false;

        if(configuredAppl != null) {
            isImplicit = configuredAppl.isImplicitWebApp();
        }

        if (adding) {
            // An add is refused if the name exists, and then if the normalized path is used by any
            // entry. Either refusal redraws the add form with the matching message.
            if (configuredAppl != null) {
                String errorMsg = "<P CLASS=\"errorText\">" + 
                   AdminMsg.getMessage("APP_ALREADY_CONFIGURED") + "</P>";
                ReturnEditApplication(adding,errorMsg, request, response, 
                                      output, info, false);
                return;
            }

            if (contextPathInUse(info, applPath)) {
                String errorMsg = "<P CLASS=\"errorText\">" + 
                   AdminMsg.getMessage("URL_CONTEXT_IN_USE") + "</P>";
                ReturnEditApplication(adding, errorMsg, request, response, 
                                      output, info, false);
                return;
            }

        } else {

            // Edit mode needs the hidden old* fields; a missing oldApplName, oldApplPath or
            // oldApplLocation throws NullPointerException in the comparison below.
            String  oldApplName = request.getParameter("oldApplName");
            String  oldApplPath = request.getParameter("oldApplPath");
            String  oldApplLocation = request.getParameter("oldApplLocation") ;
            // Boolean parsing gives true only for "true", ignoring case. A missing field gives
            // false.
            boolean oldApplNaExtensionsEnabled = (new Boolean(request.getParameter("oldNaExtensionsEnabled"))).booleanValue() ;

            // If only caching or serve-static changed, the entry found under the unchanged name is
            // updated in place and saved, without removing and re-adding it. For example,
            // switching fileCaching to "disabled" alone takes this path.
            if (oldApplName.equals(applName) &&
                oldApplPath.equals(applPath) &&
                oldApplLocation.equals(applLocation) &&
                oldApplNaExtensionsEnabled == naExtensions) {
                configuredAppl.setServeStatic(serveStatic);
                configuredAppl.setCacheEnabled(fileCaching);
                writeError = info.WriteApplicationPrefs() ;
                ReturnEditApplication(false, "<P CLASS=\"infoText\">" +
                   AdminMsg.getMessage("APP_UPDATED_SUCCESS") + "</P>", request,
                                      response, output, info, writeError);    
                return;
            }

             // On a rename, the new name must not belong to any entry. configuredAppl is reused
             // here for that lookup.
             if (!oldApplName.equals(applName)) {
                configuredAppl = getApplInfo(info, applName);
                if (configuredAppl != null) {
                    String errorMsg = "<P CLASS=\"errorText\">" + 
                      AdminMsg.getMessage("APP_ALREADY_CONFIGURED") + "</P>";
                    ReturnEditApplication(adding, errorMsg, request, response, output, info, false);
                    return;
                }

            }
            // The path is checked only when it changed, because an unchanged path would match the
            // application's own entry.
            if (!oldApplPath.equals(applPath)) { // check for conflict

                if (contextPathInUse(info, applPath)) {
                    String errorMsg = "<P CLASS=\"errorText\">" + 
                        AdminMsg.getMessage("URL_CONTEXT_IN_USE") + "</P>";
                     ReturnEditApplication(adding, errorMsg, request, response, output, info, false);
                     return;
                }
            }

            // no conflict with name or path, remove the existing config
            removeApplication(true, info, oldApplName);
        }

        // This is reached either from add mode after both conflict checks, or from edit mode after
        // the old entry was passed to removeApplication. AddApplication returns a Vector of error
        // strings, and null or empty means success.
        Vector vecOfDirectoryStructureErrors = null;

        // Now its time to do the work. Add the application
        vecOfDirectoryStructureErrors = AddApplication(info,
                                                       applName,
                                                       applPath,
                                                       applLocation,
                                                       naExtensions,
                                                       fileCaching,
                                                       serveStatic,
                                                       isImplicit);

        if((vecOfDirectoryStructureErrors != null) &&
           (vecOfDirectoryStructureErrors.size() != 0)) {

            // A two-element vector whose second element is "NOT DIR PROBLEM" is a marker. The
            // marker is removed and the remaining message is shown with dirProblem false, so no
            // Create button appears. Any other non-empty vector is shown as a directory problem.
            if( (vecOfDirectoryStructureErrors.size() == 2) &&
                (((String) vecOfDirectoryStructureErrors.elementAt(1)).equals("NOT DIR PROBLEM"))) {
                // Not a .war file, but not a dir,  print error message
                vecOfDirectoryStructureErrors.removeElementAt(1);
                ReturnAddApplicationErrors(info,
                                           request,
                                           response,
                                           output,
                                           applName,
                                           applPath,
                                           applLocation,
                                           vecOfDirectoryStructureErrors, false);
            } else
                ReturnAddApplicationErrors(info,
                                           request,
                                           response,
                                           output,
                                           applName,
                                           applPath,
                                           applLocation,
                                           vecOfDirectoryStructureErrors);
        } else {
            // On success, an add goes to the applications list page. An edit redraws its own page,
            // which looks the entry up again by the request's applName value.
            writeError = info.WriteApplicationPrefs() ;
            if(adding)
                ReturnApplications("<P CLASS=\"infoText\">" +
                   AdminMsg.getMessage("APP_ADDED_SUCCESS") + "</P>", request,
                                    response, output, info, writeError);
            else
                ReturnEditApplication(false, "<P CLASS=\"infoText\">" +
                   AdminMsg.getMessage("APP_UPDATED_SUCCESS") + "</P>", request,
                                       response, output, info, writeError);

        }
    }


    /**
     * Convenience overload that treats the errors as a directory problem, which allows the Create
     * button for non-.war locations.
     */
    private static void ReturnAddApplicationErrors(ServerHostInfo info,
                                                   Request request,
                                                   Response response,
                                                   PrintWriter output,
                                                   String applName,
                                                   String applPath,
                                                   String applLocation,
                                                   Vector errorVec)
    throws IOException
    {
        ReturnAddApplicationErrors(info, request, response, output, applName,
                                   applPath, applLocation, errorVec, true);
    }

    private static void ReturnAddApplicationErrors(ServerHostInfo info,
                                                   Request request,
                                                   Response response,
                                                   PrintWriter output,
                                                   String applName,
                                                   String applPath,
                                                   String applLocation,
                                                   Vector errorVec,
                                                   boolean dirProblem)
    throws IOException
    {
        // The page targets CreateAppDirectoryStructure. The hidden fields below resubmit the whole
        // request there when Create is pressed.
        output.print(StandardHeader(request.getRequestURI() +
                          "?CreateAppDirectoryStructure",
                          "Application: " + htmlEncode(applName),
                          info.serverHost,
                          request.getHeader("USER-AGENT") ));

        // dirProblem selects which error heading is shown above the table.
        if(dirProblem)
            output.print("<P CLASS=\"errorText\">" +
                          AdminMsg.getMessage("APP_ADDED_DIR_ERROR") + "</p>");
        else
            output.print("<P CLASS=\"errorText\">" +
                          AdminMsg.getMessage("APP_ADDED_ERROR") + "</p>");

        String warFile = null;
        boolean war = false;

        // The extension is the text after the last dot, compared with "war" ignoring case.
        // "/apps/shop.WAR" gives war true. "/apps/shop." is skipped because the dot is the last
        // character. "/apps/v1.2/shop" gives "2/shop", which is not war.
        int beginExtension = applLocation.lastIndexOf(".");
        if( (beginExtension != -1) &&
            (beginExtension+1 < applLocation.length()) ) {
            warFile = applLocation.substring(beginExtension+1);
            if(warFile.equalsIgnoreCase("war"))
                war = true;
        }


        // The name, path and location replayed here are the trimmed and normalized values. The
        // radio settings are replayed raw from the request, encoded, and a missing one is passed
        // to htmlEncode as null.
        if((errorVec != null) && (errorVec.size() != 0)) {
            output.println("<input type=\"hidden\" name=\"applName\"     " +
                           "value=\"" + htmlEncode(applName)     + "\">");
            output.println("<input type=\"hidden\" name=\"applPath\"     " +
                           "value=\"" + htmlEncode(applPath)     + "\">");
            output.println("<input type=\"hidden\" name=\"applLocation\" " +
                           "value=\"" + htmlEncode(applLocation) + "\">");
            output.println("<input type=\"hidden\" name=\"naExtensions\" " +
                           "value=\"" + htmlEncode(request.getParameter("naExtensions")) + "\">");
            output.println("<input type=\"hidden\" name=\"fileCaching\" " +
                           "value=\"" + htmlEncode(request.getParameter("fileCaching")) + "\">");
            output.println("<input type=\"hidden\" name=\"serveStatic\" " +
                           "value=\"" + htmlEncode(request.getParameter("serveStatic")) + "\">");

            output.println("<TABLE BORDER=0 CELLSPACING=2 CELLPADDING=6 " +
                            "bgcolor=#ffcc66 WIDTH=\"96%\">");

            output.print("<th>" +
                AdminMsg.getMessage("PROBLEM_NUMBER") + "</th>");
            output.println("<th>" +
                AdminMsg.getMessage("THE_PROBLEM") + "</th>");

            int i;
            // Problems are numbered from 1. Each error string is printed unescaped, so it may
            // carry markup.
            for(i = 0; i < errorVec.size(); i++) {
                String errorString = (String) errorVec.elementAt(i);
                output.print("<tr>");
                output.print("<td align=center bgcolor=#ffffee class=\"normalText\" " +
                              "width=\"10%\">" + (i+1) + "</td>");
                output.print("<td align=left bgcolor=#ffffee class=\"normalText\" " +
                              "width=\"90%\">" + errorString + "</td>");
                output.print("</tr>");
            }

            output.println("</table><p>");

            // Only allow creation of the application if error was caused
            // due to non-existent resource directory, not because it is a .war
            if(dirProblem && !war) {
                output.println("<input type=\"submit\" " +
                               "name=\"create\"       " +
                               "value=\"" + AdminMsg.getMessage("CREATE_RESOURCE_BUTTON") + "\">");

                // The second button goes back through browser history to the filled-in form,
                // without sending anything.
                output.println("&nbsp;<input type=\"button\" " +
                               "name=\"doNotCreate\"  " +
                               "value=\"" + AdminMsg.getMessage("MODIFY_CONFIG_BUTTON") + "\" " +
                               "  onClick=\"history.back();\"></p>");
            }
            output.println(StandardFooter);

        } else {
            // A null or empty error vector gets only the generic unknown-error message, with no
            // form fields or buttons.
            output.println("<P CLASS=\"errorText\">" +
                AdminMsg.getMessage("UNKNOWN_APP_ERROR") + "</p>");
            output.println("</table>" + StandardFooter) ;
        }
    }

    /**
     * Null in gives null out. Escapes the five HTML-special characters, e.g. "<a & 'b'>" becomes
     * "&lt;a &amp; &#39;b&#39;&gt;", so values are safe inside quoted attributes.
     */
    private static String htmlEncode(String s) {
        if (s == null) return null;
        // The buffer's starting size is the input length. It grows as multi-character escapes are
        // appended.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':  sb.append("&amp;");  break;
                case '<':  sb.append("&lt;");   break;
                case '>':  sb.append("&gt;");   break;
                case '"':  sb.append("&quot;"); break;
                case '\'': sb.append("&#39;");  break;
                default:   sb.append(c);
            }
        }
        return sb.toString();
    }

}
