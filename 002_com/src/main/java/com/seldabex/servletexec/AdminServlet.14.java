/*
 * Carries out administrative actions on the web applications of one server host: it builds a new
 * application's directory tree with a starter web.xml, reloads and removes applications, and
 * registers an application with the host. ServerHostInfo holds four parallel Vectors of names,
 * paths, locations and ApplicationInfo objects, which AddApplication, removeApplication and the
 * reload branch change together, so one index must refer to the same application in all four.
 * Reload runs removeApplication and then AddApplication for each selected name. Problems are
 * collected as formatted message strings in Vectors rather than thrown, and each form handler ends
 * by drawing a page through the Return* or EditApplication helpers.
 */
package com.seldabex.servletexec;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

/**
 * The class is final, and the methods shown are static and keep no state of their own; they work
 * only on the arguments they are given.
 */
public final class AdminServlet extends HttpServlet
{
    /**
     * Does nothing, and writes nothing to the response, unless the form carried a "create"
     * parameter. Under applLocation it builds the context root, WEB-INF, WEB-INF/web.xml,
     * WEB-INF/classes and WEB-INF/lib, and records every failure as a message. Only when no step
     * failed does it go on to the edit page.
     */
    private static void CreateAppDirectoryStructure (Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException 
    {
        if (request.getParameter("create") != null )
        {
            // Holds one formatted message per failed step; the initial capacity is 0 and it grows
            // by one, so a run where every step succeeds allocates no slots.
            Vector vec = new Vector(0,1);
            String applName = request.getParameter("applName");
            String applPath = request.getParameter("applPath");
            String applLocation = request.getParameter("applLocation");

            String pathToContextRoot = applLocation;
            String pathToWebInf = (pathToContextRoot + ServletExec.FS + "WEB-INF");
            String pathToWebXml = (pathToWebInf + ServletExec.FS + "web.xml");
            String pathToClasses = (pathToWebInf + ServletExec.FS + "classes");
            String pathToLib = (pathToWebInf + ServletExec.FS + "lib");

            // Success is judged by calling exists() after mkdirs, not by mkdirs' return value; a
            // directory that already existed is never checked for writability.
            File contextPath = new File(pathToContextRoot);
            if (!contextPath.exists())
            {
                contextPath.mkdirs();

                if (!contextPath.exists())
                {
                    Object args[] = { pathToContextRoot };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
                }
                else if (!contextPath.canWrite())
                {
                    Object args[] = { pathToContextRoot };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
                }
            }

            // WEB-INF is created and checked in the same way. Because mkdirs also creates missing
            // parents, this step can still succeed when the context-root step above added a write
            // message.
            File webInf = new File(pathToWebInf);
            if (!webInf.exists())
            {
                webInf.mkdirs();

                if (!webInf.exists())
                {
                    Object args[] = { pathToWebInf };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
                }
                else if (!webInf.canWrite())
                {
                    Object args[] = { pathToWebInf };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
                }
            }



            File webXml = new File(pathToWebXml);
            // web.xml is written only when it is absent, so an existing descriptor is never
            // overwritten, and only when WEB-INF exists and is writable; otherwise the step is
            // skipped without a message of its own.
            if (!webXml.exists() && webInf.exists() && webInf.canWrite())
            {
                try
                {
                    // escape markup characters so the generated web.xml stays well-formed
                    String displayName = (applName == null) ? null
                        : applName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                    FileOutputStream fOut = new FileOutputStream(webXml);
                    PrintWriter fileWriter = new PrintWriter(fOut);
                    fileWriter.print(
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + ServletExec.NL);
                    fileWriter.print(
                        "<!DOCTYPE web-app PUBLIC '-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN' 'http://java.sun.com/j2ee/dtds/web-app_2_3.dtd'>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "<web-app>" + 
                        ServletExec.NL);
                    // When applName is null, displayName is null too, and string concatenation
                    // then writes the literal text null inside display-name.
                    fileWriter.print(
                        "  <display-name>" + displayName + "</display-name>" + 
                        ServletExec.NL);
                    // The descriptor maps six extensions (jpg, txt, jpeg, gif, htm and html), each
                    // in its own mime-mapping block.
                    fileWriter.print(
                        "  <mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <extension>jpg</extension>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <mime-type>image/jpeg</mime-type>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  </mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  <mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <extension>txt</extension>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <mime-type>text/plain</mime-type>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  </mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  <mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <extension>jpeg</extension>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <mime-type>image/jpeg</mime-type>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  </mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  <mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <extension>gif</extension>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <mime-type>image/gif</mime-type>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  </mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  <mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <extension>htm</extension>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <mime-type>text/html</mime-type>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  </mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  <mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <extension>html</extension>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "    <mime-type>text/html</mime-type>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "  </mime-mapping>" + 
                        ServletExec.NL);
                    fileWriter.print(
                        "</web-app>");
                    fileWriter.close();
                    fOut.close();

                    // checkError is read after close because PrintWriter swallows IOExceptions
                    // from its writes and its close and keeps an error flag instead; a failed
                    // write therefore shows up here, not in the catch below.
                    if (fileWriter.checkError())
                    {
                        Object args[] = { pathToWebXml };
                        vec.addElement(MessageFormat.format (AdminMsg.getMessage("TROUBLE_WRITING1"), args));
                    }
                }
                catch (IOException e)
                {
                    // The catch mostly sees FileOutputStream failing to open the file; the message
                    // carries both the path and the exception text.
                    Object args[] = { pathToWebXml, e.toString() };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("TROUBLE_WRITING2"), args));
                }
            }

            // classes and lib are treated like WEB-INF and are tried even when earlier steps
            // failed, so a single request reports every problem at once.
            File classes = new File(pathToClasses);
            if (!classes.exists())
            {
                classes.mkdirs();

                if (!classes.exists())
                {
                    Object args[] = { pathToClasses };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
                }
                else if (!classes.canWrite())
                {
                    Object args[] = { pathToClasses };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
                }
            }

            File lib = new File(pathToLib);
            if (!lib.exists())
            {
                lib.mkdirs();

                if (!lib.exists())
                {
                    Object args[] = { pathToLib };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_CREATE"), args));
                }
                else if (!lib.canWrite())
                {
                    Object args[] = { pathToLib };
                    vec.addElement(MessageFormat.format (AdminMsg.getMessage("UNABLE_TO_WRITE"), args));
                }
            }

            // If any message was recorded, the user returns to the add-application error page with
            // the submitted name, path and location, and the edit page is not shown.
            if (!vec.isEmpty())
            {
                ReturnAddApplicationErrors(info, request, response, output, applName, applPath, applLocation, vec);
                return;
            }

            // This is reached only when the error list is empty; it passes request.PostArgs()
            // rather than the postArgs argument.
            EditApplication (true, request, response, output, request.PostArgs(), info);
        }
    }

    /**
     * Chooses what to do by comparing the submitted action with AdminMsg message texts, after
     * decoding the parameter with the encoding derived from the CHARSET message. A request with no
     * action parameter makes action.equals throw NullPointerException. Every branch except
     * add/edit ends by redrawing the application list with whatever message that branch set.
     */
    private static void SetApplications(Request request, Response response, PrintWriter output, String postArgs, ServerHostInfo info) throws IOException
    {
        String enc = Response.convertCharSetToCharEncoding(AdminMsg.getMessage ("CHARSET"));
        String action = request.getParameter("action", enc);

        String message = null;
        boolean writeError = false;

        // Add and edit both open the edit page, and the flag is true only for the add button;
        // returning here skips the list page.
        if (action.equals (AdminMsg.getMessage("ADD_WEB_APP_BUTTON")) || action.equals ("editApp"))
        {
            ReturnEditApplication (action.equals (AdminMsg.getMessage("ADD_WEB_APP_BUTTON")), 
                null, request, response, output, info, false);
            return;
        }
        else if (action.equals (AdminMsg.getMessage("RELOAD_BUTTON")))
        {
            // Each checked "reload" box supplies one application name. If no box was checked,
            // message stays null and the list is redrawn without a notice.
            String[] applNames = request.getParameterValues("reload");
            boolean success = true;
            if (applNames != null)
            {
                try
                {
                    // Any exception stops the remaining names. For example, a name no longer in
                    // info.applName gives index -1, so elementAt(-1) throws, and the catch turns
                    // that into the reload-error notice.
                    for (int i = 0; i < applNames.length; i++)
                    {
                        String applName = applNames[i];
                        // All settings are read before removeApplication below, because removal
                        // deletes the entries at this index from all four lists.
                        int index = info.applName.indexOf(applName);
                        String applPath = (String)info.applPath.elementAt(index);
                        String applLocation = (String)info.applLocation.elementAt(index);
                        boolean extsEnabled = ((ApplicationInfo)info.applications.elementAt(index)).getNaExtensionsEnabled();
                        boolean cacheEnabled = ((ApplicationInfo)info.applications.elementAt(index)).isCacheEnabled();
                        boolean serveStatic = ((ApplicationInfo)info.applications.elementAt(index)).getServeStatic();
                        boolean isImplicit = ((ApplicationInfo)info.applications.elementAt(index)).isImplicitWebApp();

                        // Passing false keeps the application's files. The application is then
                        // added again with the same name, path, location and flags, which rebuilds
                        // its ApplicationInfo and its sorted position.
                        removeApplication(false, info, applNames[i]);
                        Vector vecOfDirectoryStructureErrors = AddApplication(info, applName, applPath, applLocation, extsEnabled, cacheEnabled, serveStatic, isImplicit);
                        // AddApplication returns null on success, so both a null and an empty
                        // Vector count as success.
                        if (vecOfDirectoryStructureErrors != null && vecOfDirectoryStructureErrors.size() > 0)
                        {
                            success = false;
                            Object[] args = { applName };
                            System.out.println(MessageFormat.format(AdminMsg.getMessage("UNABLE_TO_RELOAD_APP"), args));
                            // A two-element list that ends in the marker comes from the
                            // ApplicationInfo constructor failing. The marker is dropped so only
                            // the real message is printed; for example, ["bad path", "NOT DIR
                            // PROBLEM"] prints just "bad path".
                            if (vecOfDirectoryStructureErrors.size() == 2 && ((String)vecOfDirectoryStructureErrors.elementAt(1)).equals("NOT DIR PROBLEM"))
                            {
                                vecOfDirectoryStructureErrors.removeElementAt(1);
                            }
                            for (int x=0; x < vecOfDirectoryStructureErrors.size(); x++)
                            {
                                System.out.println(vecOfDirectoryStructureErrors.elementAt(x));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Unlike the remove branch, this branch logs the exception before marking the
                    // reload as failed.
                    ServletExec.logException(e);
                    success = false;
                }

                if (success)
                {
                    message = "<P CLASS=\"infoText\">" + AdminMsg.getMessage("APP_RELOAD_SUCCESS") + "</P>";
                }
                else
                {
                    message = "<P CLASS=\"errorText\">" + AdminMsg.getMessage("APP_RELOAD_ERROR") + "</P>";
                }
            }
        }
        else if(action.equals(AdminMsg.getMessage("REMOVE_BUTTON")))
        {
            // Remove passes true, so the application's files are deleted as well. The prefs are
            // written after each removal, and writeError keeps the result of the last write, which
            // is later passed to ReturnApplications.
            String[] applNames = request.getParameterValues("remove");
            boolean success = true;
            if (applNames != null)
            {
                try 
                
                {
                    for (int i = 0; i < applNames.length; i++)
                    {
                        removeApplication(true, info, applNames[i]);
                        writeError = info.WriteApplicationPrefs();
                    }
                }

                catch (Exception e) { success = false; }

                // An exception anywhere in the loop stops the remaining removals and shows the
                // remove-error notice; names already handled stay removed.
                if (success)
                    message = "<P CLASS=\"infoText\">" + 
                        AdminMsg.getMessage("APP_REMOVE_SUCCESS") + 
                        "</P>";
                else
                    message = "<P CLASS=\"errorText\">" + 
                        AdminMsg.getMessage("APP_REMOVE_ERROR") + 
                        "</P>";
            }
        }
        else
        {
            // An unrecognised action is only printed to standard output; the list page is still
            // drawn, with no message.
            Object[] args = { action };
            System.out.println(MessageFormat.format (AdminMsg.getMessage ("BAD_SET_APP_ACTION"), args));
        }

        // message is null unless the reload or remove branch received at least one name.
        ReturnApplications (message, request, response, output, info, writeError);
    }

    /**
     * Checks that the application is in place on disk, builds its ApplicationInfo, inserts it into
     * the host's four parallel lists and loads its external servlets. It returns null on success
     * or a Vector of message strings on failure, so callers must check for both null and empty.
     */
    private static Vector AddApplication (ServerHostInfo info,
        String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit)
    {
        Vector vecOfDirectoryStructureErrors = new Vector(0,1);

        // make sure application location and structure are valid
        if (!location.toLowerCase().endsWith(".war"))
        {
            File contextRootFolder = new File(location);
            if (!contextRootFolder.exists())
            {
                Object[] args = { location, name };
                vecOfDirectoryStructureErrors.addElement(MessageFormat.format(ErrorMsg.getMessage("ERR_ROOT_FOLDER_NOT_FOUND"), args));
            }
            String pathToWebInf = location + ServletExec.FS + "WEB-INF";
            File webInfFolder = new File(pathToWebInf);
            if (!webInfFolder.exists())
            {
                Object[] args = { pathToWebInf };
                vecOfDirectoryStructureErrors.addElement(MessageFormat.format(ErrorMsg.getMessage("ERR_WEB_INF_FOLDER_NOT_FOUND"), args));
            }
            String pathToWebXml = pathToWebInf + ServletExec.FS + "web.xml";
            File webXml = new File(pathToWebXml);
            if (!webXml.exists())
            {
                Object[] args = { pathToWebXml };
                vecOfDirectoryStructureErrors.addElement(MessageFormat.format(ErrorMsg.getMessage("ERR_WEB_XML_NOT_FOUND"), args));
            }
            if (!vecOfDirectoryStructureErrors.isEmpty())
            {
                // Layout problems return before any ApplicationInfo is built, so the host's lists
                // are left untouched.
                System.out.println(ErrorMsg.getMessage("ERR_APP_NOT_IN_PLACE"));
                return vecOfDirectoryStructureErrors;
            }
        }
        else
        {
            File warFile = new File(location);
            if (!warFile.exists())
            {
                Object[] args = { location };
                vecOfDirectoryStructureErrors.addElement(MessageFormat.format(ErrorMsg.getMessage("ERR_WAR_NOT_FOUND"), args));
            }
            if (!vecOfDirectoryStructureErrors.isEmpty())
            {
                System.out.println(ErrorMsg.getMessage("ERR_APP_NOT_IN_PLACE"));
                return vecOfDirectoryStructureErrors;
            }
        }

        ApplicationInfo applInfo;

        try 
        { 
            // Only IllegalArgumentException is turned into messages; any other exception from the
            // constructor passes up to the caller.
            applInfo = new ApplicationInfo(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit); 
        }
        catch (IllegalArgumentException e)
        {
            if (e.getMessage() != null)
            {
                vecOfDirectoryStructureErrors.addElement(e.getMessage());
            }
            else
            {
                vecOfDirectoryStructureErrors.addElement("Exception with no message");
            }
            // marks the errors as not being directory structure problems
            vecOfDirectoryStructureErrors.addElement("NOT DIR PROBLEM");

            // At this point the Vector has exactly two elements, the message and the marker, which
            // is the shape SetApplications tests for.
            return vecOfDirectoryStructureErrors; 
        }

        // Here we are adding the application to the applInfo lists,
        // which are kept ordered by descending path length.
        int size = info.applPath.size();

        // The new entry goes before the first entry with a strictly shorter path, at the same
        // index in all four lists. Example: with paths /a/b and /x and a new path /cc, /cc is not
        // longer than /a/b but is longer than /x, so it goes in at index 1, giving /a/b, /cc, /x.
        // A path of equal length goes after the entries already there.
        int k = 0;
        for (; k < size; k++)
        {
            String temp = (String)info.applPath.elementAt (k);

            if (path.length() > temp.length())
            {
                info.applName.insertElementAt(name, k);
                info.applPath.insertElementAt(path, k);
                info.applLocation.insertElementAt(location, k);
                info.applications.insertElementAt (applInfo, k);
                break;
            }
        }

        // k equals size only when the loop ended without a break, which includes an empty list, so
        // the application is appended at the end.
        if (k == size)
        {
            info.applName.addElement (name);
            info.applPath.addElement (path);
            info.applLocation.addElement(location);
            info.applications.addElement (applInfo);
        }

        // indexOf returns the first match, so if another application already uses this name, that
        // earlier entry is the one checked here and whose servlets are loaded.
        int index = info.applName.indexOf(name);
        if (index < 0)
        {
            Object[] args = { name };
            String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_ADD_APP_FAILED"), args);
            System.out.println(msg);
            vecOfDirectoryStructureErrors.addElement(msg);
            return vecOfDirectoryStructureErrors;
        }
        ApplicationInfo addedApplInfo = (ApplicationInfo)info.applications.elementAt(index);

        // External servlets are loaded only after the entry is in all four lists.
        addedApplInfo.LoadExternalServlets();

        return null;
    }

    // Shuts the application down, drops it from the server's lists and from every
    // security role; its files are deleted only when deleteFiles is true.
    public static void removeApplication (boolean deleteFiles, ServerHostInfo info, String applName)
    {
        // An unknown name returns quietly, so removing the same name twice does no harm.
        int index = info.applName.indexOf(applName);
        if (index < 0)
        {
            /* nothing to remove */
            return;
        }
        String applPath = (String)info.applPath.elementAt(index);
        String applLocation = (String)info.applLocation.elementAt(index);
        ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt(index);
        // Shutdown runs while the entry is still in the lists; DeleteFiles later uses the local
        // applInfo reference after the entries are gone.
        applInfo.Shutdown();
        info.applName.removeElementAt(index);
        info.applPath.removeElementAt(index);
        info.applLocation.removeElementAt(index);
        info.applications.removeElementAt(index);
        if (deleteFiles)
        {
            applInfo.DeleteFiles();
        }
        // Each role in ServletExec.Roles drops the application by name whatever deleteFiles is, so
        // a reload also removes the application from every role.
        Enumeration rlist = ServletExec.Roles.elements();
        while (rlist.hasMoreElements())
        {
            SecurityRole srole = (SecurityRole)rlist.nextElement();
            srole.delApp(applName);
        }
    }
}
