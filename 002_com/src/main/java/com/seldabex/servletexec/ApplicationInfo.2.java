/*
 * Runs each request for one web application through security checks, dispatch, filtering and
 * error-page handling. processApplRequest drives the flow: getAuthConstraint picks the constraint
 * that guards the path, authenticateUser and authorizeAccess check the user, and then a dispatcher
 * is chosen from the path, a welcome file or a configured 404 page. The security helpers stop a
 * request by sending a response first and then throwing IllegalStateException, which
 * processApplRequest catches and treats as "request finished". The public descriptor fields drive
 * both the request path and the private format methods that write them back out as web-app XML
 * elements.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public final class ApplicationInfo implements InfoIntf{

    private String                       location;
    /**
     * Source of every RequestDispatcher used below, both for normal targets and for configured
     * error pages.
     */
    private ApplServletContext           context;

    /**
     * Descriptor values; a null icon, display name or description means the matching element is
     * left out when formatting.
     */
    public String                        smallIcon = null;
    public String                        largeIcon = null;
    public String                        displayName = null;
    public String                        description = null;
    public boolean                       distributable = false;
    /**
     * Maps a key to an InitParam; the formatter reads each value's name, value and optional
     * description.
     */
    public Hashtable                     contextParams = new Hashtable();
    /**
     * Welcome file names, tried in this order against a directory; the first one that exists on
     * disk wins.
     */
    public Vector                        welcomeFiles = new Vector();
    /**
     * Parallel to errorPageForCodeInternal: the status code string at index i (such as "404") maps
     * to the error page location at the same index.
     */
    public Vector                        errorCode = new Vector();
    public Vector                        errorPageForCodeInternal = new Vector();
    /**
     * Parallel to errorPageForExceptionInternal: a fully qualified exception class name at index i
     * maps to the error page at the same index.
     */
    public Vector                        errorException = new Vector();
    public Vector                        errorPageForExceptionInternal = new Vector();
    /**
     * Scanned in order by getAuthConstraint; the first constraint whose URL and method both match
     * decides the request.
     */
    public Vector                        securityConstraints = new Vector(0, 1);
    /**
     * Keyed by role name as used in auth constraints; each SecurityRole supplies a group string
     * that is looked up in ServletExec.Roles.
     */
    protected Hashtable                  securityRoles = new Hashtable();
    /**
     * Live filters keyed by filter name; removeFilterInstance destroys the instance as it drops
     * it.
     */
    public Hashtable                     filterInstances = new Hashtable();
    /**
     * Parallel to urlFilterNames: the URL pattern at index i selects the filter name at the same
     * index.
     */
    public Vector                        urlFilterMappingsInternal = new Vector();
    public Vector                        urlFilterNames = new Vector();
    /**
     * Parallel to servletFilterNames: a servlet name at index i selects the filter name at the
     * same index.
     */
    public Vector                        servletFilterMappings = new Vector();
    public Vector                        servletFilterNames = new Vector();
    /**
     * One of null, "NONE", "BASIC", "DIGEST", "FORM" or "CLIENT" as compared below; null and
     * "NONE" turn all constraint checks off.
     */
    public String                        authMethod = null;
    
    /**
     * Removes the filter and calls destroy on it; an unknown name does nothing.
     */
    public void removeFilterInstance(String filterName) {
        Filter filter = (Filter) filterInstances.remove(filterName);
        if (filter != null)
            filter.destroy();
    }
    /**
     * Returns the AuthConstraint that guards this path, or null when none applies. A non-null
     * result means the caller must authenticate and authorize. Failures here send their own
     * response and then throw IllegalStateException.
     */
    private AuthConstraint getAuthConstraint
        (Request req, Response rsp, String path)
            throws IllegalStateException, IOException {
        // no auth method configured: nothing to check
        if (authMethod == null || authMethod.equals("NONE"))
        {
            return null;
        }
        // A FORM login post has no constraint of its own, so the constraint saved in the session
        // before the login page was shown is reused. Without it the login cannot be checked, so
        // the user is sent to the form error page.
        if (authMethod.equals("FORM") && path.endsWith("/j_security_check"))
        {
            AuthConstraint ac = null;
            SEHttpSession session;
            session = (SEHttpSession) req.getSession(false);
            if (session != null && !session.getInvalidated()) {
                ac = (AuthConstraint) session.getAttribute
                     ("com.seldabex.servletexec.authConstraint");
            }
            
            if (ac == null)
            {
                sendRedirectToFormErrorPage(req, rsp);
                throw new IllegalStateException
                    ("Failed to retrieve stored auth constraint");
            }
            return ac;
        }

        // see if we have any constraints that apply
        if (securityConstraints == null || securityConstraints.isEmpty() == true)
        {
            return null;
        }


        // Matching runs per constraint in three tiers (exact, then prefix, then suffix), and
        // within a tier the first pattern that matches wins. Each pattern vector is index-aligned
        // with the vector of the WebResourceCollection that owns it.
        int urlNum;
        String urlPattern;
    
        for (int scNum = 0; scNum < securityConstraints.size(); ++scNum)
        {
            SecurityConstraint sC = null;
            sC = (SecurityConstraint) securityConstraints.elementAt(scNum);
            WebResourceCollection wRC = null;
        
            // first check exact path matches
            Vector urlsExact = null;
            urlsExact = sC.getUrlPatternsExact();
            for (urlNum = 0; urlNum < urlsExact.size(); ++urlNum) {
                urlPattern = (String) urlsExact.elementAt(urlNum);
                if (path.equals(urlPattern))
                {
                    wRC = (WebResourceCollection) sC.getUrlPatternsExactWRC().elementAt(urlNum);
                    break;
                }
            }
            if (wRC == null) {
                // next check path prefix matches
                Vector urlsPrefix = null;
                urlsPrefix = sC.getUrlPatternsPrefix();
                for (urlNum = 0; urlNum < urlsPrefix.size(); ++urlNum) {
                    urlPattern = (String) urlsPrefix.elementAt(urlNum);
                    // Prefix patterns are tested with a plain startsWith on the stored string, so
                    // the tier matches whatever prefix form the constraint holds.
                    if (path.startsWith(urlPattern))
                    {
                        wRC = (WebResourceCollection) sC.getUrlPatternsPrefixWRC().elementAt(urlNum);
                        break;
                    }
                }
            }
            if (wRC == null) {
                // next check extension matches
                Vector urlsSuffix = null;
                urlsSuffix = sC.getUrlPatternsSuffix();
                for (urlNum = 0; urlNum < urlsSuffix.size(); ++urlNum) {
                    urlPattern = (String) urlsSuffix.elementAt(urlNum);
                    if (path.endsWith(urlPattern))
                    {
                        wRC = (WebResourceCollection) sC.getUrlPatternsSuffixWRC().elementAt(urlNum);
                        break;
                    }
                }
            }
        
            // at this point if we found a match, we have matched the url, now
            // check to see if there is a method restriction on the guard
            if (wRC != null)
            {
                // Both a null method list and an empty one mean the collection guards every HTTP
                // method.
                boolean methodMatch = false;
                // no method restrictions, set method to match and exit
                if (wRC.getHttpMethods() == null)
                {
                    methodMatch = true;
                }
                else
                {
                    // walk through list to see if the method is there
                    Enumeration methods = wRC.getHttpMethods().elements();
                    //Method restrictions exist, check them
                    if (methods.hasMoreElements())
                    {
                        String rMethod = req.getMethod();
                        while (methods.hasMoreElements())
                        {
                            try
                            {
                                if (rMethod.equals(methods.nextElement()))
                                {
                                    methodMatch = true;
                                    break;
                                }
                            }
                            catch (NoSuchElementException e)
                            {
                            }
                        }
                    }
                    //no methods found, treat as no methods
                    else
                    {
                        methodMatch = true;
                    }
                }
                // we didnt match the method so this constraint does not apply;
                // go on to the next one
                if (!methodMatch)
                {
                    continue;
                }
                
                //Check for Transport Security
                UserDataConstraint udc = sC.getUserDataConstraint();
                // A CONFIDENTIAL guarantee on a non-secure request is refused before any
                // authentication, with a failure response and then the throw.
                if (udc != null)
                {
                    if ((udc.getTransportGuarantee().equals("CONFIDENTIAL")) && !req.isSecure())
                    {
                         sendTransportGuaranteeFailure(rsp);
                         throw new IllegalStateException
                              ("Transport is not secure");
                    }
                }
                // The first constraint that matches both the URL and the method decides. Its
                // AuthConstraint is returned and later constraints are not looked at.
                return sC.getAuthConstraint();
            }
        }   // end of for loop
        return null;
    }

    /**
     * Works out a user name for the configured auth method and stores it on the request with
     * setUser. Users already proven by a client certificate or a FORM session skip the password
     * check. Everyone else is checked against ServletExec.Users. Any failure sends a response and
     * throws IllegalStateException.
     */
    private void authenticateUser(Request req, Response rsp, AuthConstraint ac, String path)
            throws IllegalStateException, IOException {
        
        StringBuffer remoteUsr = new StringBuffer() ;
        StringBuffer remotePwd = new StringBuffer() ;
        // Set when the user name comes from a source trusted as already verified (FORM session or
        // client certificate), which skips the password lookup below.
        boolean Authenticated = false;

        if (authMethod.equals("BASIC") || authMethod.equals("DIGEST"))
        {
            // Fills both buffers from the request's credentials for BASIC or DIGEST.
            req.UsernamePassword(remoteUsr, remotePwd);
        }
        else if (authMethod.equals("FORM"))
        {
            if (path.endsWith("/j_security_check"))
            {
                // credentials posted by the login form
                String j_username = req.getParameter("j_username");
                String j_password = req.getParameter("j_password");
                // A login post without both fields cannot be checked, so the user goes to the form
                // error page instead of a challenge.
                if (j_username == null || j_password == null ) {
                    System.out.println(ErrorMsg.getMessage("ERR_BAD_FORM_AUTH_REQUEST"));
                    sendRedirectToFormErrorPage(req, rsp);
                    throw new IllegalStateException
                        ("Received bad form auth. /j_security_check request");
                }
                remoteUsr.append(j_username);
                remotePwd.append(j_password);
            }
            else
            {
                // a verified session exists
                SEHttpSession session = (SEHttpSession) req.getSession(false);
                if (session != null && !session.getInvalidated())
                {
                    // Reassigns remoteUsr to the StringBuffer stored at login time; if the
                    // attribute is absent it becomes null, which the empty-user check below
                    // handles.
                    remoteUsr = (StringBuffer) session.getAttribute
                         ("com.seldabex.servletexec.authUser");
                    if (remoteUsr != null)
                        Authenticated = true;
                }
            }
        }
        else if (authMethod.equals("CLIENT"))
        {
            // get the username
            ClientCert cert = (ClientCert) req.getAttribute("javax.servlet.request.X509Certificate");
            if (cert != null && cert.getSubject() != null) {
                remoteUsr.append(cert.getSubject());
                Authenticated = true;
            }
        }

        // if no username at this point, EXIT!
        if (remoteUsr == null || remoteUsr.length() == 0)
        {
            sendAuthenticateResponse(req, rsp, ac, path);
            throw new IllegalStateException
                ("Did not receive a username");
        }

        if (!Authenticated)
        {
            // make sure user exists and password matches
            SecurityUser su = null;
            su = (SecurityUser) ServletExec.Users.get
                (remoteUsr.toString());
    
            String pwd = null;
            if (su != null)
                pwd = su.getPassword();
            // Rejects an unknown user (pwd stays null) as well as a wrong password. Example: user
            // "ann" with stored password "x1" sending "x2" gets the failure response.
            if (pwd == null || remotePwd == null ||
                remotePwd.toString().equals(pwd) == false)
            {
                sendAuthenticateFailureResponse(req, rsp);
                throw new IllegalStateException
                    ("Invalid username and password");
            }
            // Saves the verified name in the session, so later FORM requests take the session
            // branch above and skip the password check.
            if (authMethod.equals("FORM"))
            {
                SEHttpSession session;
                session = (SEHttpSession) req.getSession(false);
                if (session == null || session.getInvalidated())
                {
                    sendRedirectToFormErrorPage(req, rsp);
                    throw new IllegalStateException
                        ("No session present for FORM auth");
                }
                session.setAttribute
                     ("com.seldabex.servletexec.authUser", remoteUsr);
            }
        }
        
        /* if we got here we got the user, and we should remember him for
           the request so pass him on */
        req.setUser(remoteUsr.toString());
        
    }

    /**
     * Allows the request when the user holds at least one role named by the constraint. A web-app
     * role maps to a server role through its group string, and the server role is asked whether
     * the user is in it. FORM logins end here with a redirect back to the page first requested.
     */
    private void authorizeAccess(Request req, Response rsp, AuthConstraint ac, String path)
            throws IllegalStateException, IOException {

        boolean Authorized = false;
        Enumeration roles = ac.getRoleNames().elements();

        while (roles.hasMoreElements())
        {
            String acRole = (String) roles.nextElement();
            // if role of asterisk then match all roles
            if (acRole.equals("*"))
            {
                //If no Roles have been defined, we must deny
                roles = securityRoles.keys();
                if (roles.hasMoreElements()) acRole = (String) roles.nextElement();
                else break;
            }
            
            /* only the roles named in the constraint are checked; the user
               may hold more roles than the constraint asks for */

            SecurityRole waR = (SecurityRole) securityRoles.get(acRole);
            // The role name is resolved in two steps: the application role gives a group string,
            // and that string is the key into the server-wide ServletExec.Roles.
            SecurityRole sR = (SecurityRole) ServletExec.Roles.get
                (waR.getGroupString());
            if (sR != null && sR.isUserInRole(req.getUser()))
            {
                Authorized = true;
                break;
            }
            
        }
        if (!Authorized)
        {
            sendUnauthorizedResponse(req, rsp, ac, path);
            throw new IllegalStateException
                ("Not authorized");
        }

        // After a successful FORM login the saved target is read once and removed, so the redirect
        // happens only once. The IllegalStateException that follows is the normal way this request
        // ends, not a failure: processApplRequest catches it and returns.
        if (authMethod.equals("FORM"))
        {
            String reqResource = null;
            SEHttpSession session;
            session = (SEHttpSession) req.getSession(false);
            if (session == null || session.getInvalidated())
            {
                sendRedirectToFormErrorPage(req, rsp);
                throw new IllegalStateException
                    ("Failed to retrieve stored requested resource");
            }
            reqResource =
                (String) session.getAttribute
                ("com.seldabex.servletexec.FORMlogin");
            session.removeAttribute
                ("com.seldabex.servletexec.FORMlogin");

            // Example: context path "/shop" and a saved resource "/cart.jsp" redirect to
            // "/shop/cart.jsp". An empty or missing value lets processing continue to dispatch.
            if (reqResource != null && !reqResource.equals("")) {
                rsp.sendRedirect
                    (new StringBuffer(String.valueOf(req.getContextPath()))
                     .append(reqResource).toString());
                throw new IllegalStateException
                    ("Redirect for Form auth.");
            }
        }
    }

    /**
     * Handles one request for the application in order: security checks, choice of dispatcher,
     * filters, then forward. Security code that has already answered the client ends processing
     * through IllegalStateException. Exceptions from the forward go to a matching error page or
     * are rethrown.
     */
    public void processApplRequest
        (Request req, Response rsp) throws IOException,
                                           ServletException,
                                           Exception
    {
        RequestDispatcher rd = null;
        File f = null;
        // Security matching, dispatch and filter mapping all use this canonical servlet path
        // rather than the raw one.
        String path = CanonicalizePath(req.getServletPath(), false);
        if (ServletExec.debugRequest) {
            System.out.println
              (new StringBuffer
                ("ServletExec(DEBUG-Request): check security for - ")
                .append(path).toString());
        }

        // check security constraints
        try {
            AuthConstraint ac;
            ac = getAuthConstraint(req, rsp, path);
    
            // The auth type is recorded on the request before authentication, so it is already set
            // when authenticateUser and authorizeAccess run.
            if (ac != null)
            {
                if (authMethod.equals("BASIC"))
                {
                    req.setWebAppAuthType("BASIC");
                }
                else if (authMethod.equals("CLIENT"))
                {
                    req.setWebAppAuthType("CLIENT_CERT");
                }
                else if (authMethod.equals("FORM"))
                {
                    req.setWebAppAuthType("FORM");
                }
                else if (authMethod.equals("DIGEST"))
                {
                    req.setWebAppAuthType("DIGEST");
                }
    
                authenticateUser(req, rsp, ac, path);
                authorizeAccess(req, rsp, ac, path);
            }
        } catch (IllegalStateException e) { return; }

        // are we doing the root?
        if (path.length() <= 0) {
            // get the default path of the doc root
            rd = context.getRequestDispatcher("/");
        }
        else if (path.regionMatches(true, 0, "/WEB-INF/", 0, "/WEB-INF/".length()) ||
                 path.regionMatches(true, 0, "/META-INF/", 0, "/META-INF/".length())) {
            // when request is for /WEB-INF/ or /META-INF/
            rd = null;
        } else {
            // must append any extra path info
            String pathInfo = req.getPathInfo();
            String qryString = req.getQueryString();
            // Path info and query string are put back onto the servlet path. Example: path "/cat",
            // path info "/x" and query "a=1" ask for "/cat/x?a=1".
            if (pathInfo == null)
            {
                if (qryString == null) {
                    rd = context.getRequestDispatcher(path);
                } else {
                    rd = context.getRequestDispatcher(path + "?" + qryString);
                }
            }
            else
            {
                if (qryString == null) {
                    rd = context.getRequestDispatcher(path + pathInfo);
                } else {
                    rd = context.getRequestDispatcher(path + pathInfo + "?" + qryString);
                }
            }
            // if no dispatcher was found and the path ends with / get the welcome file
            if (rd == null && path.endsWith("/"))
            {
                // getWelcomeFile returns null only for a null real path; otherwise a mapping with
                // a null file means no welcome file exists.
                FileURIMapping fuMapping = getWelcomeFile(req.getRealPath(path));
                f = (fuMapping == null) ? null : fuMapping.getFile();

                if ( f != null ) {
                    rd = context.getRequestDispatcher(path + fuMapping.getUriPath());
                }
            }
        }

        if (rd == null)
        {
            // if the path does not end in '/' but there is a welcome
            // file available, redirect to the directory name with a '/'
            // appended to end to avoid bad relative links
            if (path.endsWith("/") == false) {
                FileURIMapping fuMapping = getWelcomeFile(req.getRealPath(path));
                f = (fuMapping == null) ? null : fuMapping.getFile();
                if (f != null) {
                    rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).append(path).append("/").toString());
                    return;
                }
            }

            // check to see if a 404 exists
            int i = errorCode.indexOf("404");
            if (i != -1) {
                String location = (String) errorPageForCodeInternal.elementAt(i);
                rd = context.getRequestDispatcher(location);
                // if good set attributes
                if (rd != null) {
                    // The error attributes are set only when the error page dispatcher exists, so
                    // the page can show the original URI and status.
                    req.setAttribute("javax.servlet.error.request_uri", req.getRequestURI());
                    req.setAttribute("javax.servlet.error.status_code", new Integer(404));
                    req.setAttribute("javax.servlet.error.message", "Not found");
                }
            }
        }


        // go through all the filter and see if there is any in this application
        // that need to be applied to the request
        if ( filterApplRequest(rd, path, req, rsp) == true ) {
            return;   // filtering has been done
        }


        // no dispatcher found: send a plain 404 page
        if (rd == null)
        {
            // Used only when no dispatcher, no 404 page and no filter applied; the charset comes
            // from the admin message set.
            rsp.setStatus(404);
            rsp.setContentType(new StringBuffer("text/html; charset=").append(AdminMsg.getMessage("CHARSET")).toString());
            rsp.getWriter().print(ErrorPageMsg.getMessage("FILE_NOT_FOUND_IN_APP"));
            return;
        }

        try {
            if (ServletExec.debugRequest) {
                System.out.println
                    (new StringBuffer
                     ("ServletExec(DEBUG-Request): begin internal forward - ")
                     .append(path).toString());
            }
            ((SERequestDispatcher) rd).forward(req, rsp, false);
            if (ServletExec.debugRequest) {
                System.out.println
                    (new StringBuffer
                     ("ServletExec(DEBUG-Request): end internal forward - ")
                     .append(path).toString());
            }
        }
        catch(Exception e) {
            // check to see if there handler to take care of
            int i = errorException.indexOf(e.getClass().getName());
            if (i != -1) {
                String location = (String) errorPageForExceptionInternal.elementAt(i);
                rd = context.getRequestDispatcher(location);
                // if good set attributes and forward
                if (rd != null) {
                    e.printStackTrace();

                    req.setAttribute("javax.servlet.error.request_uri", req.getRequestURI());
                    req.setAttribute("javax.servlet.error.exception_type", e.getClass());
                    if (e.getMessage() != null) req.setAttribute("javax.servlet.error.message", e.getMessage());
                    req.setAttribute("javax.servlet.error.exception", e);
                    rd.forward(req, rsp);
                    return;
                }
            }
            throw e;
        }
    }

    /**
     * Resolves a filesystem directory to its first existing welcome file. Backslashes become
     * slashes and a trailing slash is added. Example: "C:\site\docs" with welcome files
     * ["index.html","index.jsp"], where only index.jsp exists, gives the file
     * "C:/site/docs/index.jsp" with URI "index.jsp". With no match both parts are null but the
     * mapping itself is still returned.
     */
    public FileURIMapping getWelcomeFile(String dirPath)
    {
        if ( dirPath == null ) {
            return null;
        }

        File f = null;
        String welcomeFileURI = null;
        int size = welcomeFiles.size();
        dirPath = dirPath.replace('\\', '/');

        if ( dirPath.endsWith("/") == false ) {
            dirPath += ('/');   // add the slash if none
        }

        for ( int i = 0; i < size; i++ ) {
            f = new File( new StringBuffer(dirPath)
                            .append(welcomeFiles.elementAt(i))
                            .toString() );
            if ( f.exists() ) {
                welcomeFileURI = (String) welcomeFiles.elementAt(i);
                break;
            }
            else {
                f = null;   // make sure in null if no file was found
            }
        } // end for

        return new FileURIMapping(f, welcomeFileURI);
    }

    /**
     * Collects filter names that match the path and the target servlet and, if there are any, runs
     * them through an SEFilterChain. Returns true when the chain ran, which means the request was
     * handled here. Order: URL-pattern matches in mapping order, then servlet-name matches.
     */
    private boolean filterApplRequest(RequestDispatcher rd, String path, ServletRequest req, ServletResponse rsp)
    throws ServletException, IOException {

        // this list is the list of filters to apply
        Vector filters = new Vector();

        // 1. start checking the url pattern mappings.
        int size = urlFilterMappingsInternal.size();
        for ( int i = 0; i < size; i++ ) {
            String urlMapping = (String) urlFilterMappingsInternal.elementAt(i);

            if ( urlMapping.startsWith("/") && urlMapping.endsWith("/*") ) {
                urlMapping = urlMapping.substring(0, urlMapping.length() - 2);
                if ( path.startsWith(urlMapping) &&
                     (path.length() == urlMapping.length() || path.charAt(urlMapping.length()) == '/') ) {
                    // it is a prefix match
                    filters.addElement(urlFilterNames.elementAt(i));
                }
            }
            else if ( urlMapping.startsWith("*.") ) {
                // "*.jsp" keeps ".jsp" and matches any path that ends with it.
                if ( path.endsWith(urlMapping.substring(1)) ) {
                    // it is a suffix match
                    filters.addElement(urlFilterNames.elementAt(i));
                }
            }
            else {
                // it must be exact match mapping.  ex - /cat.jsp
                if ( path.equals(urlMapping) ) {
                    filters.addElement(urlFilterNames.elementAt(i));
                }
            }

        }

        // 2. now check out the servlet name matches
        if ( rd != null ) {
            String servletName = ((SERequestDispatcher) rd).getServletName();
            if ( servletName != null ) {
                int size2 = servletFilterMappings.size();
                for ( int i = 0; i < size2; i++ ) {
                    String servletMapping = (String) servletFilterMappings.elementAt(i);
                    if ( servletMapping.equals(servletName) ) {
                        filters.addElement(servletFilterNames.elementAt(i));
                    }
                }
            }
        }

        // no filters need to be applied, return right away
        if ( filters.size() == 0 ) {
            return false;
        }

        if (ServletExec.debugRequest) {
            System.out.println
                (new StringBuffer
                 ("ServletExec(DEBUG-Request): begin filtering - ")
                 .append(path).toString());
        }

        // need to compute the correct servletpath
        if (rd != null) {
            ((SERequestDispatcher) rd).setServletPathLen((Request) req);
        }
        // The chain gets this object, the dispatcher and the ordered filter names; the servlet
        // path length is set on the request beforehand so the target sees the right servlet path.
        SEFilterChain chain = new SEFilterChain(this, rd, filters);
        chain.doFilter(req, rsp);

        if (ServletExec.debugRequest) {
            System.out.println
                (new StringBuffer
                 ("ServletExec(DEBUG-Request): end filtering - ")
                 .append(path).toString());
        }
        return true;
    }

    /**
     * Writes one icon element with small-icon and/or large-icon children under the document root;
     * nothing is added when both are null.
     */
    private void formatIcon( Document doc ) {
        if ( smallIcon == null && largeIcon == null) {
            return;
        }

        Element webApp = doc.getDocumentElement();
        
        Element iconTag = doc.createElement("icon");

        if ( smallIcon != null ) {
            Element smallIconTag = doc.createElement( "small-icon" );
            Text t = doc.createTextNode(smallIcon);
            smallIconTag.appendChild(t);
            iconTag.appendChild(smallIconTag);
        }

        if ( largeIcon != null ) {
            Element largeIconTag = doc.createElement( "large-icon" );
            Text t = doc.createTextNode(largeIcon);
            largeIconTag.appendChild(t);
            iconTag.appendChild(largeIconTag);
        }

        webApp.appendChild(iconTag);
    }

    /**
     * Adds a display-name element under the root only when a display name is set.
     */
    private void formatDisplayName( Document doc ) {
        if ( displayName == null ) {
            return;
        }

        Element webApp = doc.getDocumentElement();
        Element displayNameTag = doc.createElement( "display-name" );
        Text t = doc.createTextNode(displayName);

        displayNameTag.appendChild(t);
        webApp.appendChild(displayNameTag);
    }

    /**
     * Adds a top-level description element under the root only when a description is set.
     */
    private void formatDescription( Document doc ) {
        if ( description == null ) {
            return;
        }

        Element webApp = doc.getDocumentElement();
        Element descriptionTag = doc.createElement( "description" );
        Text t = doc.createTextNode(description);

        descriptionTag.appendChild(t);
        webApp.appendChild(descriptionTag);
    }

    /**
     * The distributable element carries no content; its presence alone marks the flag as true.
     */
    private void formatDistributable( Document doc ) {
        if ( !distributable ) {
            return;
        }

        Element webApp = doc.getDocumentElement();
        Element distributableTag = doc.createElement("distributable");
        webApp.appendChild(distributableTag);
    }

    /**
     * Writes one context-param element per entry, with param-name, param-value and an optional
     * description. Hashtable enumeration order is unspecified, so the order of the elements is not
     * fixed.
     */
    private void formatContextParams( Document doc ) {
        if ( contextParams.isEmpty() ) {
            return;
        }

        Element webApp = doc.getDocumentElement();

        Enumeration keys = contextParams.keys();
        if ( keys != null ) {
            while ( keys.hasMoreElements() ) {
                InitParam initParam = (InitParam)
                    contextParams.get(keys.nextElement());
                // now put out context_param
                Element contextParamTag = doc.createElement("context-param");
                Element paramNameTag = doc.createElement( "param-name" );
                Text t = doc.createTextNode(initParam.getName());
                paramNameTag.appendChild(t);
                contextParamTag.appendChild(paramNameTag);
                Element paramValueTag = doc.createElement("param-value");
                t = doc.createTextNode(initParam.getValue());
                paramValueTag.appendChild(t);
                contextParamTag.appendChild(paramValueTag);
                if ( initParam.getDescription() != null ) {
                    Element descriptionTag = doc.createElement( "description" );
                    t = doc.createTextNode(initParam.getDescription());
                    descriptionTag.appendChild(t);
                    contextParamTag.appendChild(descriptionTag);
                }

                webApp.appendChild(contextParamTag);
             }
        }
    }
}
