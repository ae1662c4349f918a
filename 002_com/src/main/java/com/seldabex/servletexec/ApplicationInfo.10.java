/*
 * Holds one web application's state inside the servlet engine: its servlet instances and configs,
 * security roles, login settings, session context and logger. LoadExternalServlets orders the
 * configured servlets by load order and loads them through the context. Shutdown tears the
 * application down in a fixed order: servlets, filters, sessions, context and logger. The private
 * send methods turn the authMethod value into a 401, a 403 or a redirect to the form login or
 * error page. UnzipWarFile explodes a WAR under a destination folder and reports its WEB-INF/lib
 * entries, while DeleteFiles and DeleteDirectory remove the application's preference folder.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpSession;
import org.w3c.dom.Node;

// Manages a web application's lifecycle, security roles and authentication
// responses, plus WAR unpacking and path handling.
public final class ApplicationInfo implements InfoIntf
{

    // indicates whether or not a WAR file was unpacked for this application
    private boolean wasUnpacked = false;

    // server host information
    private ServerHostInfo info;

    // web application name
    private String name;

    // web application path
    private String path;

    // web application context
    private ApplServletContext context;

    // servlet and html page file cache - one per web application
    public String peldaLinFolder = null;

    // deployment descriptor info
    public String displayName = null;
    /**
     * Keyed by servlet name; each value is cast to Servlet, and Shutdown calls destroy on each
     * non-null entry.
     */
    public Hashtable servlets = new Hashtable();
    /**
     * Keyed by servlet name; each value is cast to JSServletConfig, whose loadOrder
     * LoadExternalServlets uses to choose and order the servlets it loads.
     */
    public Hashtable servletsPrefs = new Hashtable();
    /**
     * Keyed by web-app role name with SecurityRole values; LoadRoleMappings looks roles up here
     * before linking them to container roles.
     */
    protected Hashtable securityRoles = new Hashtable();
    /**
     * Compared by the three authentication send methods against BASIC, DIGEST, FORM and CLIENT. It
     * is dereferenced with equals, so it must be set before any of them runs, and any other value
     * makes each of them write nothing.
     */
    public String authMethod = null;
    /**
     * Placed between quotes in the Basic realm challenge of the WWW-Authenticate header.
     */
    public String realmName = null;
    /**
     * Appended to the real path of the application root to check that the page exists, then
     * appended to the context path for the redirect. Its first character is read, so it must be
     * non-empty.
     */
    public String formLoginPage = null;
    /**
     * Used the same way as formLoginPage, but as the target after a failed FORM login.
     */
    public String formErrorPage = null;
    /**
     * Shut down by Shutdown after the servlets and filters are gone.
     */
    public SEHttpSessionContext sessionContext;
    /**
     * Shut down as the final step of Shutdown.
     */
    public Logger logger;

    /**
     * Shutdown the application.  This method will call servlet.destroy() for
     * all of the application's servlets.
     */
    public void Shutdown()
    {
        // Each teardown step has its own try block, so an Exception or Error in one step, such as
        // a servlet's destroy throwing, is logged and the next step still runs.
        try
        {
            // Names whose entry is null are skipped. The enumeration follows the Hashtable's
            // order, so servlets are destroyed in no set order.
            Enumeration enumeration = servlets.keys();
            while (enumeration != null && enumeration.hasMoreElements())
            {
                String slName = (String) enumeration.nextElement();
                if (slName != null)
                {
                    Servlet servlet = (Servlet) servlets.get(slName);
                    if (servlet != null)
                    {
                        ServletExec.CallServletDestroy(servlet);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
        catch (Error e)
        {
            ServletExec.logException(e);
        }

        try
        {
            removeFilters();
        }
        catch (Exception e) {
            ServletExec.logException(e);
        }
        catch (Error e)
        {
            ServletExec.logException(e);
        }

        try
        {
            sessionContext.Shutdown ();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
        catch (Error e)
        {
            ServletExec.logException(e);
        }

        // cleanup ApplServletContext
        context.contextDestroyedEvent();

        try
        {
            logger.Shutdown();
        }
        catch (Exception e) {
            ServletExec.logException(e);
        }
        catch (Error e)
        {
            ServletExec.logException(e);
        }

	}

    /**
     * Delete the application's folder and everything in it.
     */
    public void DeleteFiles()
    {
        // Delete the top level folder (e.g. prefs/host_name/app_name)
        String dirName = new StringBuffer(String.valueOf(ServletExec.prefFolder))
                            .append(info.serverHost)
                            .append(ServletExec.FS)
                            .append(name)
                            .toString();
        // The folder path is prefFolder, the host name and the application name joined directly,
        // with a separator only between host and name. DeleteDirectory then removes that folder
        // and its contents.
        try
        {
            File dir = new File(dirName);
            DeleteDirectory(dir);
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
    }

    /**
     *  Deletes the contents of the specified directory recursively.
     */
    private static void DeleteDirectory(File dir)
    {
        // Works depth first: each child directory is emptied and removed by a recursive call
        // before this directory is deleted, because File.delete fails on a directory that still
        // has entries. A failed delete is printed and the walk goes on, so one locked file leaves
        // its parent directories in place while its siblings are still removed.
        String[] list = dir.list();

        for (int i=0; i<list.length; i++)
        {
            // Get the absolute path of the current directory
            // list item.
            String path = new StringBuffer(dir.getAbsolutePath())
                                .append(ServletExec.FS)
                                .append(list[i])
                                .toString();

            File f = new File(path);
            if (f.isDirectory())
            {
                // This is a directory, so recursively
                // call this method to delete it.
                DeleteDirectory(f);
            }
            else
            {
                // This is a file, so just delete it.
                if (!f.delete())
                {
                    Object[] args = { path };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
                }
            }
        }

        // Runs after all children are handled, so it fails if any child could not be deleted.
        if (!dir.delete())
        {
            Object[] args = { dir.getAbsolutePath() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
        }
    }

    /**
     * Error pages are not written here; always returns false.
     */
    public boolean ReturnErrorPage(String errPage, ServletRequest request, ServletResponse response)
    {
        return false;
    }

    /**
     * Load all of the application's external servlets in the order specified.
     */
    public void LoadExternalServlets()
    {
        // Builds two vectors, names and order, kept in step so that index i of one matches index i
        // of the other. A loadOrder of -1 is skipped and 0 is appended wherever the enumeration
        // reaches it. Any other value is inserted before the first stored order greater than it,
        // so equal values keep their arrival order. Example with arrivals a=5, b=0, c=3, d=5:
        // [a5], then [a5,b0], then [c3,a5,b0], then [c3,a5,b0,d5].
        try
        {
            Enumeration enumeration = servletsPrefs.keys();
            Vector names = new Vector();
            Vector order = new Vector();
            while (enumeration.hasMoreElements())
            {
                String slName = (String) enumeration.nextElement();

                JSServletConfig config = (JSServletConfig) servletsPrefs.get(slName);

                // append loadOnStartup=0 as is
                if (config.loadOrder == 0)
                {
                    names.addElement(slName);
                    order.addElement(new Integer(config.loadOrder));

                // skip loadOnStartup=-1
                }
                else if (config.loadOrder != -1)
                {
                    int i;
                    // insert this servlet name and loadOrder in the correct order
                    for (i=0; i<order.size(); i++)
                    {
                        if (config.loadOrder < ((Integer) order.elementAt(i)).intValue())
                        {
                            names.insertElementAt(slName, i);
                            order.insertElementAt(new Integer(config.loadOrder), i);
                            break;
                        }
                    }

                    // append it if it's bigger than all of them
                    if (i == order.size())
                    {
                        names.addElement(slName);
                        order.addElement(new Integer(config.loadOrder));
                    }
                }
            }

            // Each servlet is loaded by name through the context. A ServletException, including
            // UnavailableException, is logged and the next servlet still loads.
            for (int i=0; i<names.size(); i++)
            {
                try
                {
                    context.loadConfiguredServlet((String) names.elementAt(i));
                }
                catch (UnavailableException ue)
                {
                    ServletExec.logException(ue);
                }
                catch (ServletException e)
                {
                    ServletExec.logException(e);
                }
            }
        }
        catch (Throwable t)
        {
            // Any other failure, such as a bad cast of a servletsPrefs value, stops the whole load
            // and is only logged.
            ServletExec.logException (t);
        }
    }

    /**
     * Expand the war file into the dest directory and return the
     * paths of its WEB-INF/lib/ entries.
     */
    private Vector UnzipWarFile(String war, String dest)
    {
        // dest must end with one separator character, because the exploded folder is dest without
        // its last character and each entry path is dest plus the entry name. A missing WAR
        // returns an empty vector and leaves wasUnpacked unchanged.
        Vector libEntries = new Vector();

        File warFile = new File(war);
        Object[] args = { war };

        // error out if the war file does not exist
        if (!warFile.exists())
        {
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
            return libEntries;
        }

        System.out.println(MessageFormat.format(StatusMsg.getMessage("UNPACKING_WAR"), args));

        // If the exploded application directory already exists,
        // nuke it!
        File destDir = new File(dest.substring(0, dest.length()-1));
        // Any earlier exploded copy is removed first, so no files from it remain among the new
        // entries.
        if (destDir.exists())
            ApplicationInfo.DeleteDirectory(destDir);

        try
        {
            // Open the ZIP file
            ZipInputStream zis = new ZipInputStream(new FileInputStream(warFile));
            // The canonical root gets a trailing separator, so for a root ending in app, a path
            // under a sibling folder app2 does not match the prefix.
            String destRoot = destDir.getCanonicalPath() + File.separator;

            // get the first entry
            ZipEntry zentry = zis.getNextEntry();

            // Entry names use '/', which is replaced with the first character of ServletExec.FS to
            // build the local path.
            while (zentry != null)
            {
                // Append the entry name to dest, converting forward
                // slashes to the native file separator.
                String path = new StringBuffer(dest)
                                    .append(zentry.getName().replace('/', ServletExec.FS.charAt(0)))
                                    .toString();

                // skip entries that would land outside the destination directory
                if (!new File(path).getCanonicalPath().startsWith(destRoot))
                {
                    // The next entry must be fetched before continue, or the loop would test the
                    // same entry forever.
                    zentry = zis.getNextEntry();
                    continue;
                }

                if (zentry.isDirectory())
                {
                    File f = new File(path);
                    // mkdirs returns false when the folder already exists, so exists is tested
                    // again after it to accept a folder that appeared in between; only a real
                    // failure is printed.
                    if (!(f.exists() || f.mkdirs() || f.exists()))
                    {
                        Object[] args1 = { path };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_DIR"), args1));
                    }
                }
                else // a file
                {
                    // save the LIB entry
                    String entryName = zentry.getName();
                    // The prefix test ignores case, so web-inf/LIB/x.jar is also recorded. The
                    // full local path is stored, not the entry name.
                    if (entryName.regionMatches(true, 0, "WEB-INF/lib/", 0, "WEB-INF/lib/".length()))
                    {
                        libEntries.addElement(path);
                    }

                    // Strip out the file name and make sure all
                    // of the directories leading up to it exist.
                    File f = new File(path);
                    // The parent folder is created even when no directory entry came before the
                    // file, since ZIP archives need not list their folders.
                    f = new File(f.getParent());
                    if (!(f.exists() || f.mkdirs() || f.exists()))
                    {
                        Object[] args1 = { f.getPath() };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE_DIR"), args1));
                    }

                    // Copy the file from the ZIP file to the
                    // local file system.
                    byte [] filedata = new byte[4096];
                    FileOutputStream fs = new FileOutputStream(path);
                    int bytesRead;
                    do
                    {
                        // ZipInputStream.read returns -1 at the end of the current entry, not at
                        // the end of the archive, so this loop copies exactly one entry in
                        // 4096-byte chunks.
                        bytesRead = zis.read(filedata, 0, filedata.length);
                        if (bytesRead != -1)
                            fs.write(filedata, 0, bytesRead);
                    }
                    while (bytesRead != -1);
                    fs.close();
                }

                // get the next entry
                zentry = zis.getNextEntry();
            }
            zis.close();
        }
        catch (Exception e)
        {
            // Any I/O error stops the unpack at that entry; the returned vector holds the lib
            // paths gathered so far.
            ServletExec.logException(e);
        }

        System.out.println(MessageFormat.format(StatusMsg.getMessage("UNPACKED_WAR"), args));

        // set the unpacked flag
        wasUnpacked = true;

        return libEntries;
     }

    /**
     * Remove any instances of /./, /../, or // in a path.
     */
    public static String CanonicalizePath(String path)
    {
        // Delegates with logErrors set to true, so an attempt to climb above the root is printed.
        return CanonicalizePath(path, true);
    }

    /**
     * Remove any instances of /./, /../, or // in a path.
     */
    public static String CanonicalizePath(String path, boolean logErrors)
    {
        // First check to see if it contains any of these.
        // If not, just quickly return the given path.
        if (path.indexOf("../") == -1 &&
            path.indexOf("./") == -1 &&
            path.indexOf("//") == -1)
        {
            // Fast path: a path with none of ../, ./ or // is returned untouched. This also covers
            // the empty string before charAt(0) is reached below.
            return path;
        }

        // Tokenize the path.
        StringTokenizer st = new StringTokenizer(path, "/");

        // Go through the path, token by token, and
        // form a vector of directories.
        Vector dirs = new Vector();
        // StringTokenizer drops empty tokens, so repeated slashes collapse. Example: /a/./b/../c/
        // gives the tokens a, ., b, .., c; the stack ends as [a, c], and the result is /a/c/ once
        // the leading and trailing slashes are restored.
        while (st.hasMoreTokens())
        {
            String dir = st.nextToken();
            if (dir.equals(".."))
            {
                // A .. with nothing left to pop would climb above the root, as in /../x. The
                // original path is then returned unchanged rather than a shortened one.
                if (dirs.size() == 0)
                {
                    // Trying to go higher than the root,
                    // which is not a valid way.
                    if (logErrors)
                    {
                        Object[] args = { path };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_PATH"), args));
                    }
                    return path;
                }
                dirs.removeElementAt(dirs.size()-1);
            }
            else if (!dir.equals("."))
            {
                dirs.addElement(dir);
            }
        }

        // Now form a new path using the directory vector.
        StringBuffer canonPath = new StringBuffer(path.length());
        if (path.charAt(0) == '/')
            canonPath.append("/");
        for (int i=0; i<dirs.size(); i++)
        {
            canonPath.append((String)dirs.elementAt(i));
            if (i+1 < dirs.size())
                canonPath.append("/");
        }

        // If it ends in a / then add that on too.
        if (path.charAt(path.length()-1) == '/')
            canonPath.append("/");

        return canonPath.toString();
    }

    /**
     * Stores the trimmed text of n's first child as displayName, but only when containsOnlyPCData
     * accepts that child. Only the first display-name is kept; a later one is logged as an extra
     * top-level tag and ignored.
     */
    private void parseUserDataConstraint(Node n, String ddPath)
    {
        if (displayName != null)
        {
            Object[] args = { "display-name" };
            logError( MessageFormat.format(ErrorMsg.getMessage ("ERR_EXTRA_TOP_TAGS"), args), ddPath);
            return;
        }
        Node textNode = n.getFirstChild ();
        if (containsOnlyPCData (textNode))
        {
            /*
            *  The node value of the text node is stored as the display name.
            */
            if (textNode.getNodeValue() != null)
            {
                displayName = textNode.getNodeValue().trim ();
            }
        }
    }

    /**
     * Reads rolemappings.properties from peldaLinFolder and links web-app roles to container roles
     * in both directions. The container role gets the web-app role through addApp, and the web-app
     * role gets the container role's name through addGroup. Lines are split on CR and LF, and
     * lines starting with # are skipped.
     */
    private void LoadRoleMappings()
    {
        try
        {
            String filepath = new StringBuffer(String.valueOf(peldaLinFolder))
                .append("rolemappings.properties").toString();
            String pref = ServletExec.ReadFile(filepath);
        if (pref != null)
        {
            StringTokenizer st = new StringTokenizer(pref, "\r\n");
            String name = null;
            while (st.hasMoreTokens())
            {
              String property = st.nextToken();
              if (property.length() > 0 && property.charAt(0) != '#')
              {
                  // Tokens are split on both '=' and ',' and consumed in pairs, so manager=admin
                  // links manager to admin, and a=b,c=d gives the pairs (a,b) and (c,d). A
                  // trailing unpaired token, such as c in a=b,c, gets an empty container role and
                  // is skipped.
                  StringTokenizer stl = new StringTokenizer(property, "=,");
                  while(stl.hasMoreTokens())
                  {
                      String waRoleName = stl.nextToken();
                      String cRoleName = null;
                      if(stl.hasMoreTokens())
                          cRoleName = stl.nextToken();
                      else
                          cRoleName = "";
                      if (cRoleName != null && !cRoleName.equals(""))
                      {
                         SecurityRole waRole = (SecurityRole) securityRoles.get(waRoleName);
                         // An unknown web-app role or container role is only reported on standard
                         // output, and the rest of the file is still processed.
                         if (waRole != null)
                         {
                            SecurityRole SERole = (SecurityRole) ServletExec.Roles.get(cRoleName);
                            if(SERole != null)
                            {
                                SERole.addApp(waRole);
                                waRole.addGroup(SERole.getName());
                            }
                            else
                            {
                                System.out.println("Container role used in mapping no longer exists.");
                            }
                         }
                         else
                         {
                            System.out.println("previously mapped Web-App role, no longer exists.");
                         }

                     }
                 }
            }
          }
        }
      }
        catch (Exception e)
        {
            // A failure stops the remaining mappings; links already made stay in place.
            ServletExec.logException(e);
        }
  }

    /**
     * Answers a request that has no credentials yet. BASIC and DIGEST both answer 401 with a Basic
     * realm challenge, FORM redirects to the login page, and CLIENT answers 403 with a
     * no-client-certificate message.
     */
    private void sendAuthenticateResponse(Request req, Response rsp, AuthConstraint ac, String path)
    throws java.io.IOException
    {
        if (authMethod.equals("BASIC") || authMethod.equals("DIGEST"))
        {
            rsp.setStatus(rsp.SC_UNAUTHORIZED);
            rsp.setContentType(new StringBuffer()
                    .append("text/html; charset=")
                    .append(AdminMsg.getMessage("CHARSET"))
                    .toString());
              // Form the WWW-Authenticate header
            rsp.setHeader("WWW-Authenticate", new StringBuffer()
                            .append("Basic realm=\"")
                            .append(realmName)
                            .append("\"")
                            .toString());
            rsp.getWriter().print(ErrorPageMsg.getMessage("APP_NO_USERNAME_PASSWORD"));
        }
        else if (authMethod.equals("FORM"))
        {
            sendRedirectToFormLoginPage(req, rsp, path, ac);
        }
        else if (authMethod.equals("CLIENT"))
        {
            // deny
            rsp.setStatus(rsp.SC_FORBIDDEN);
            rsp.setContentType(new StringBuffer()
                    .append("text/html; charset=")
                    .append(AdminMsg.getMessage("CHARSET"))
                    .toString());

            rsp.getWriter().print(ErrorPageMsg.getMessage("APP_NO_CLIENT_CERT"));
        }
    }

    /**
     * Answers a failed login. BASIC and DIGEST repeat the 401 challenge with the bad-credentials
     * message, and FORM redirects to the error page. CLIENT and any other method write nothing.
     */
    private void sendAuthenticateFailureResponse(Request req, Response rsp)
    throws java.io.IOException
    {
        if (authMethod.equals("BASIC") || authMethod.equals("DIGEST"))
        {
            rsp.setStatus(rsp.SC_UNAUTHORIZED);
            rsp.setContentType(new StringBuffer()
                    .append("text/html; charset=")
                    .append(AdminMsg.getMessage("CHARSET"))
                    .toString());
          // Form the WWW-Authenticate header
            rsp.setHeader("WWW-Authenticate", new StringBuffer()
                            .append("Basic realm=\"")
                            .append(realmName)
                            .append("\"")
                            .toString());
            rsp.getWriter().print(ErrorPageMsg.getMessage("APP_BAD_USERNAME_PASSWORD"));
        }
        else if (authMethod.equals("FORM"))
        {
            sendRedirectToFormErrorPage(req, rsp);
        }
    }

    /**
     * Answers an authenticated user who is not authorized. BASIC and DIGEST send 401 with a fresh
     * challenge; FORM and CLIENT answer 403. All three use the same not-authorized message.
     */
    private void sendUnauthorizedResponse(Request req, Response rsp, AuthConstraint ac, String path)
    throws java.io.IOException
    {
        if (authMethod.equals("BASIC") || authMethod.equals("DIGEST"))
        {
            rsp.setStatus(rsp.SC_UNAUTHORIZED);
            rsp.setContentType(new StringBuffer()
                    .append("text/html; charset=")
                    .append(AdminMsg.getMessage("CHARSET"))
                    .toString());
            // Form the WWW-Authenticate header
            rsp.setHeader("WWW-Authenticate", new StringBuffer()
                            .append("Basic realm=\"")
                            .append(realmName)
                            .append("\"")
                            .toString());
            rsp.getWriter().print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
        }
        else if (authMethod.equals("FORM"))
        {
            // display page that user is unauthorized
            rsp.setStatus(rsp.SC_FORBIDDEN);
            rsp.setContentType(new StringBuffer()
                    .append("text/html; charset=")
                    .append(AdminMsg.getMessage("CHARSET"))
                    .toString());

            rsp.getWriter().print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
        }
        else if (authMethod.equals("CLIENT"))
        {
            rsp.setStatus(rsp.SC_FORBIDDEN);
            rsp.setContentType(new StringBuffer()
                    .append("text/html; charset=")
                    .append(AdminMsg.getMessage("CHARSET"))
                    .toString());

            rsp.getWriter().print(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED"));
        }
    }


    /**
     * Answers 403 with the transport-not-secure message, whatever authMethod is.
     */
    private void sendTransportGuaranteeFailure(Response rsp)
    throws java.io.IOException
    {
        // display page that transport guarantee is not met
        rsp.setStatus(rsp.SC_FORBIDDEN);
        rsp.setContentType(new StringBuffer()
                .append("text/html; charset=")
                .append(AdminMsg.getMessage("CHARSET"))
                .toString());

        rsp.getWriter().print(ErrorPageMsg.getMessage("TRANSPORT_NOT_SECURE"));
    }

    /**
     * Removes the authUser attribute from a live session, so a failed FORM login leaves no user
     * recorded, then redirects to formErrorPage.
     */
    private void sendRedirectToFormErrorPage(Request req, Response rsp)
    throws java.io.IOException
    {
        SEHttpSession session = (SEHttpSession)req.getSession(false);
        if  (session != null && session.getInvalidated() != true)
        {
            session.removeAttribute("com.seldabex.servletexec.authUser");
        }

        // Check if error page exists
        File f = new File(new StringBuffer(String.valueOf(req.getRealPath(ServletExec.FS))).append(formErrorPage).toString());
        // The existence check uses the real path of the application root, while the redirect uses
        // the context path and adds / when the page is relative. For example, context /shop and
        // error.html give /shop/error.html. If the file is missing, only a console message is
        // printed and no response is written.
        if (f != null && f.exists())
        {
            // redirect to error page
            if  (formErrorPage.charAt(0) == '/')
            {
                rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(formErrorPage).toString());
            }
            else
            {
                rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append("/").append(formErrorPage).toString());
            }
        }
        else
        {
            System.out.println(new StringBuffer().append("ERROR: no FORM auth error page! ")
                        .append(f).toString());
        }
    }

    /**
     * Creates the session if needed and stores the requested path and the AuthConstraint under the
     * FORMlogin and authConstraint keys before redirecting, so a later request in the same session
     * can read them.
     */
    private void sendRedirectToFormLoginPage(Request req, Response rsp, String path, AuthConstraint ac)
    throws java.io.IOException
    {
        HttpSession session = req.getSession(true);
        session.setAttribute("com.seldabex.servletexec.FORMlogin", path);
        session.setAttribute("com.seldabex.servletexec.authConstraint", ac);

        // Check if login page exists
        File f = new File(new StringBuffer(String.valueOf(req.getRealPath(ServletExec.FS))).append(formLoginPage).toString());
        // Resolved the same way as the error page: checked on disk under the real root path, then
        // redirected under the context path with / added for a relative page. A missing page
        // prints a console message and sends nothing.
        if (f != null && f.exists())
        {
            // redirect to login page
            if  (formLoginPage.charAt(0) == '/')
            {
                rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(formLoginPage).toString());
            }
            else
            {
                rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append("/").append(formLoginPage).toString());
            }
        }
        else
        {
            System.out.println(new StringBuffer().append("ERROR: no FORM auth login page! ")
                        .append(f).toString());
        }
    }

}
