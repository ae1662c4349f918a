package com.seldabex.servletexec;
import com.seldabex.servletexec.session.Session;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.Filter;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplicationInfo
{
    private String              name;
    private String              path;
    private String              location;
    private ApplServletContext  context;          // the application context

    public  Vector              errorCode                 = new Vector();

    /******************************************************************************************************/
    // Web application security elements

    public  Vector              securityConstraints       = new Vector(0,1);
    public  Hashtable           securityRoles             = new Hashtable();

    /******************************************************************************************************/
    // Web application listener elements

    public  Vector              listenerClasses           = new Vector();
    public  Vector              listenerInstances         = new Vector();

    /******************************************************************************************************/
    // Internal vectors of the security constraint info

    public  Vector              exactConstraint           = new Vector();
    public  Vector              prefixConstraint          = new Vector();
    public  Vector              suffixConstraint          = new Vector();

    /******************************************************************************************************/
    // Web application filter elements

    public  Hashtable           filters                   = new Hashtable();
    public  Hashtable           filterInstances           = new Hashtable();

    /******************************************************************************************************/
    // Web application login element

    public  String              authMethod                = null;
    public  String              formLoginPage             = null;
    public  String              formErrorPage             = null;

    /******************************************************************************************************/
    // Web application extension elements

    // available extensions are the ones included in this package (the wars' jar files included)
    // required extensions are the ones that are required by this package (the wars' jar files required)

    public  Hashtable           availableExtensions       = new Hashtable();
    public  Hashtable           requiredExtensions        = new Hashtable();

    /******************************************************************************************************/
    // Web application listener elements for tag libraries

    public  Vector              tagLibListenerInstances   = new Vector();

    /******************************************************************************************************/
    // Utility methods

    private Vector getUnpackedLibEntries(File dir)
    {
        // get the lib entries if the servlet container has unpacked the war file

        Vector libEntries = new Vector();

        try
        {
            String[] list = dir.list();

            if (list != null)
            {
                for (int i=0; i < list.length; i++)
                {
                    if (list[i].equalsIgnoreCase("WEB-INF"))
                    {
                        File webInfFolder = new File(dir.getAbsolutePath()+ServletExec.FS+list[i]);
                        String[] webInfContents = webInfFolder.list();

                        if (webInfContents != null)
                        {
                            for (int j=0; j < webInfContents.length; j++)
                            {
                                if (webInfContents[j].equalsIgnoreCase("lib"))
                                {
                                    File libFolder = new File(webInfFolder.getAbsolutePath()+ServletExec.FS+webInfContents[j]);

                                    if (libFolder != null && libFolder.isDirectory())
                                    {
                                        String[] libContents = libFolder.list();

                                        if (libContents != null)
                                        {
                                            for (int k=0; k < libContents.length; k++)
                                            {
                                                String path = libFolder.getAbsolutePath()+ServletExec.FS+libContents[k];
                                                libEntries.addElement(path);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Object[] args1 = { e.toString() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXCEPTION"),args1));
        }

        return libEntries;
    }

    private void getExtensions()
    {
        // location is concatenated without a separator, so it must already end with one.
        String libFolder = location+"WEB-INF"+ServletExec.FS+"lib";
        File f = new File(libFolder);
        
        if (!f.exists())
        {
        	// no lib directory exists, return
            return;
        }

        String[] jars = f.list();

        for (int i = 0; i < jars.length; i++)
        {
            String jar = jars[i];
            
            // Only entries ending in ".jar", matched case-sensitively, are scanned. Both the
            // available and required extensions are collected from each jar.
            if (jar.endsWith(".jar"))
            {
            	// get the available extension first
            	AvailableExtension.getJarExtensions(libFolder+ServletExec.FS+jar,availableExtensions);
            	// get the required extension next
            	RequiredExtension.getJarExtensions(libFolder+ServletExec.FS+jar,requiredExtensions);
            }
        }
    }
    
    /**
     * The server-wide extensions are tried first, then the ones packaged in this application. The
     * first extension of a correct version satisfies the requirement. The first unmet requirement
     * throws, and no further requirements are checked.
     */
    private void checkRequiredExtensions()
    {
    	// check if the extensions are available in the servlet engine, if not throw an error
    	
    	Enumeration enumeration = requiredExtensions.keys();
    	
    	while (enumeration.hasMoreElements())
    	{
    		String reqName = (String)enumeration.nextElement();
    		RequiredExtension reqExt = (RequiredExtension)requiredExtensions.get(reqName);
    		String extName = reqExt.getExtensionName();
    		
    		// check servlet engine available extensions first
    		
    		boolean found = false;
    		AvailableExtension availExt = (AvailableExtension)(ServletExec.availableExtensions.get(extName));
    		if (availExt != null)
    		{
    			found = reqExt.correctVersion(availExt);
    		}
    		
    		// if we have not found one that is good, check this application's available extensions 
    		
			if (!found)
			{
	    		availExt = (AvailableExtension)(availableExtensions.get(extName));
	    		if (availExt != null)
	    		{
	    			found = reqExt.correctVersion(availExt);    			
	    		}				
			}
			
			if (!found)
			{
				Object[] args = { name, reqExt };
				throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_REQ_EXTENSION"),args));
			}
    	}
    }

    /**
     * Interfaces are compared by name rather than by Class identity, so a Filter interface loaded
     * by another class loader still matches. Superinterfaces and superclasses are searched
     * recursively.
     */
    public static boolean implementsFilter(Class c)
    {
        Class[] intfs = c.getInterfaces();

        if (intfs != null)
        {
            for (int i=0; i < intfs.length; i++)
            {
                Class intf = (Class)intfs[i];
                if (intf.getName().equals("javax.servlet.Filter"))
                {
                    return true;
                }

                if (implementsFilter(intf))
                {
                    return true;
                }
            }
        }

        Class superClass = c.getSuperclass();
        if (superClass != null)
        {
            return implementsFilter(superClass);
        }

        return false;
    }

    private void instantiateListeners()
    {
        // store the listener instances in the order of listenerClasses

        for (int i=0; i < listenerClasses.size(); i++)
        {
            String className = null;

            try
            {
                className = (String)listenerClasses.elementAt(i);
                Class c = context.getApplClassLoader().loadClass(className,true);
                Object o = c.newInstance();
                // A class that fails to load or instantiate is skipped. listenerInstances keeps
                // the configured order but may be shorter than listenerClasses, so indexes of the
                // two do not correspond.
                listenerInstances.addElement(o);
            }
            catch (Exception e)
            {
                Object args[] = { className };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
                ServletExec.logException(e);
            }
            catch (Error e)
            {
                // Errors such as a missing dependency are caught as well, so one bad listener does
                // not stop the rest from being created.
                Object args[] = { className };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
                ServletExec.logException(e);
            }
        }
    }

    private void instantiateFilters()
    {
        Enumeration enumeration = filters.keys();

        while (enumeration.hasMoreElements())
        {
            String filterName = (String)enumeration.nextElement();
            addFilterInstance(filterName);
        }
    }

    private void removeFilters()
    {
        Enumeration enumeration = filterInstances.keys();

        while (enumeration.hasMoreElements())
        {
            String filterName = (String)enumeration.nextElement();
            removeFilterInstance(filterName);
        }
    }

    public void addFilterInstance(String filterName)
    {
        FilterInfo filterInfo = (FilterInfo)filters.get(filterName);
        String filterClass = filterInfo.getFilterClass();

        try
        {
            Class c = context.getApplClassLoader().loadClass(filterClass,true);
            // A class that is not a Filter is reported and skipped. Nothing is thrown and no
            // instance is stored.
            if (!implementsFilter(c))
            {
                Object[] args = { filterClass };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_FILTER_CLASS"),args));
                return;
            }

            Filter filter = (Filter)c.newInstance();
            // init runs before the instance is stored, so only initialized filters appear in
            // filterInstances. If init throws, the filter is never stored.
            filter.init(filterInfo);
            filterInstances.put(filterName,filter);
            // Cached chains are cleared after every add or remove so that they do not hold a stale
            // set of filters.
            clearCachedFilterChains();
        }
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
    }

    public void removeFilterInstance(String filterName)
    {
        // Removing an unknown name is harmless. destroy runs only when an instance was present,
        // but the cached chains are cleared either way.
        Filter filter = (Filter)filterInstances.remove(filterName);
        if (filter != null)
        {
            filter.destroy();
        }
        clearCachedFilterChains();
    }

    private AuthConstraint getAuthConstraint(Request req, Response rsp, String path) throws IllegalStateException,
                                                                                               IOException
    {
        // This method returns an AuthConstraint object if the requested servlet is protected;
        //  it returns null if the servlet is unprotected.

        if ((authMethod == null) || (authMethod.equals("NONE")))
        {
            return null;
        }

        if (authMethod.equals("FORM"))
        {
            if (path.endsWith("/j_security_check"))
            {
                // retrieve the AuthConstraint object from the session
                AuthConstraint ac = null;
                Session session = (Session)req.getSession(false);
                if ((session != null) && !session.isInvalidated())
                {
                    // The login form post is expected to find its AuthConstraint in the session
                    // under this key. Without a live session or the attribute, the user is sent to
                    // the error page.
                    ac = (AuthConstraint)session.getAttribute("com.seldabex.servletexec.authConstraint");
                }
                if (ac == null)
                {
                    sendRedirectToFormErrorPage(req,rsp);
                    // Each rejection in this class writes the response (redirect, challenge or
                    // error) first, then throws IllegalStateException.
                    throw new IllegalStateException("Failed to retrieve stored auth constraint");
                }
                return ac;
            }
            else
            {
                // The login and error pages are never protected, so an unauthenticated user can
                // reach them.
                if (req.getServletPath().equals(formLoginPage))
                {
                    return null;
                }

                if (req.getServletPath().equals(formErrorPage))
                {
                    return null;
                }
            }
        }

        // no security constraints, so nothing is protected
        if ((securityConstraints == null) || (securityConstraints.isEmpty()))
        {
            return null;
        }

        String rMethod = req.getMethod();

        InternalSecurityConstraint iSC = null;

        int urlNum = 0;

        // first, check the exact constraint elements

        for (urlNum = 0; urlNum < this.exactConstraint.size(); urlNum++)
        {
            iSC = (InternalSecurityConstraint)this.exactConstraint.elementAt(urlNum);
            String urlPattern = iSC.getUrlPattern();

            if (matchesExactAlias(urlPattern,path,false))
            {
                // The method comparison is case-sensitive.
                if (rMethod.equals(iSC.getHttpMethod()))
                {
                    return checkTransportGuarantee(req,rsp,iSC);
                }
            }
        }

        // now check the prefix constraints

        for (urlNum = 0; urlNum < this.prefixConstraint.size(); urlNum++)
        {
            iSC = (InternalSecurityConstraint)this.prefixConstraint.elementAt(urlNum);
            String urlPattern = iSC.getUrlPattern();

            if (matchesPrefixAlias(urlPattern,path,false))
            {
                if (rMethod.equals(iSC.getHttpMethod()))
                {
                    return checkTransportGuarantee(req,rsp,iSC);
                }
            }
        }

        // now check the suffix constraints

        for (urlNum = 0; urlNum < this.suffixConstraint.size(); urlNum++)
        {
            iSC = (InternalSecurityConstraint)this.suffixConstraint.elementAt(urlNum);
            String urlPattern = iSC.getUrlPattern();

            if (matchesSuffixAlias(urlPattern,path,false))
            {
                if (rMethod.equals(iSC.getHttpMethod()))
                {
                    return checkTransportGuarantee(req,rsp,iSC);
                }
            }
        }

        // the requested url is not part of any security constraint
        return null;
    }

    private AuthConstraint checkTransportGuarantee(Request req,
                                                   Response rsp,
                                                   InternalSecurityConstraint iSC)
        throws IllegalStateException, IOException
    {
        // The check applies only to non-secure requests. Any CONFIDENTIAL or INTEGRAL entry
        // rejects the request, and other connection types let it pass.
        if (iSC.getSupportedConnectionTypes() != null && !req.isSecure())
        {
            // reject an insecure connection if the constraint requires a confidential or integral transport
            for (int i = 0; i < iSC.getSupportedConnectionTypes().size(); i++)
            {
                String type = (String)iSC.getSupportedConnectionTypes().elementAt(i);
                if (type.equals("CONFIDENTIAL") || type.equals("INTEGRAL"))
                {
                    sendTransportGuaranteeFailure(rsp);
                    throw new IllegalStateException("Transport is not secure");
                }
            }
        }
        
        // A null role list means the constraint only governs transport, so the resource is treated
        // as unprotected.
        if (iSC.getPermittedRoles() == null)
        {
            return null;
        }
        
        AuthConstraint auth = new AuthConstraint();
        auth.setRoleNames(iSC.getPermittedRoles());
        return auth;
    }
    
    private void authenticateUser(Request req, Response rsp, AuthConstraint ac, String path)
        throws IllegalStateException, IOException
    {
        StringBuffer remoteUsr = new StringBuffer();
        StringBuffer remotePwd = new StringBuffer();
        boolean Authenticated  = false;

        if (authMethod.equals("BASIC") || authMethod.equals("DIGEST"))
        {
            // The Authorization header is supposed to contain the following elements:
            // authType userName:password
            // Retrieve the next token in the passed in authorization string (the usr name and password)
            //  and check it
            req.UsernamePassword(remoteUsr, remotePwd);
        }
        else if (authMethod.equals("FORM"))
        {
            if (path.endsWith("/j_security_check"))
            {
                // extract userName/password from request parameters
                String j_username = req.getParameter("j_username");
                String j_password = req.getParameter("j_password");
                if ((j_username == null) || (j_password == null))
                {
                    System.out.println(ErrorMsg.getMessage("ERR_BAD_FORM_AUTH_REQUEST"));
                    sendRedirectToFormErrorPage(req,rsp);
                    throw new IllegalStateException("Received bad form auth. /j_security_check request");
                }
                // An empty password is accepted here, but an empty user name is rejected.
                if (j_username.length() == 0)
                {
                    sendRedirectToFormErrorPage(req,rsp);
                    throw new IllegalStateException("No username in /j_security_check request");
                }
                remoteUsr.append(j_username);
                remotePwd.append(j_password);
            }
            else
            {
                // retrieve name from session
                Session session = (Session)req.getSession(false);
                if ((session != null) && !session.isInvalidated())
                {
                    // The cast must match the type stored under this key after a successful FORM
                    // login.
                    remoteUsr = (StringBuffer)session.getAttribute("com.seldabex.servletexec.authUser");
                    if (remoteUsr != null)
                    {
                        Authenticated = true;
                    }
                }
            }
        }
        else if (authMethod.equals("CLIENT-CERT"))
        {
            Object tmp = req.getAttribute("javax.servlet.request.X509Certificate");

            if (tmp != null && (tmp instanceof X509Certificate[]))
            {
                X509Certificate[] cert = (X509Certificate[])tmp;

                if (cert.length > 0)
                {
                    // Only the first certificate of the array is used for the user name.
                    Principal principal = cert[0].getSubjectDN();

                    if (principal != null)
                    {
                        String name = principal.getName();

                        // now pull out the e-mail name
                        int beginPos = name.indexOf("EMAILADDRESS=");
                        if (beginPos != -1)
                        {
                            beginPos += "EMAILADDRESS=".length(); // skip past the key word
                            // The value runs to the next comma, or to the end of the DN when it is
                            // the last element.
                            int endPos = name.indexOf(',',beginPos);

                            if (endPos != -1)
                            {
                                name = name.substring(beginPos,endPos).trim();
                            }
                            else
                            {
                                name = name.substring(beginPos).trim();
                            }

                            remoteUsr.append(name);
                            // For CLIENT-CERT the e-mail value from the certificate is the
                            // identity, and no password lookup follows.
                            Authenticated = true;
                        }
                    }
                }
            }
        }

        // remoteUsr can be null here because the FORM branch replaces it with the session
        // attribute. It is empty when no credentials were found, when the certificate DN has no
        // EMAILADDRESS key, or when authMethod matches none of the branches above.
        if ((remoteUsr == null) || (remoteUsr.length() == 0))
        {
            sendAuthenticateResponse(req,rsp,ac,path);
            throw new IllegalStateException("Did not receive a username");
        }

        // Verify the password if we haven't already authenticated the user.
        if (!Authenticated)
        {
            SecurityUser su = (SecurityUser)ServletExec.Users.get(remoteUsr.toString());

            String pwd = null;
            if (su != null)
            {
                pwd =  su.getPassword();
            }

            // Passwords are compared as UTF-8 bytes. An unknown user, a user without a stored
            // password and a wrong password all fail the same way and send the same failure
            // response.
            if ((pwd == null) || (remotePwd == null)
                || !MessageDigest.isEqual(remotePwd.toString().getBytes("UTF-8"), pwd.getBytes("UTF-8")))
            {
                sendAuthenticateFailureResponse(req,rsp);
                throw new IllegalStateException("Invalid username and password");
            }

            if (authMethod.equals("FORM"))
            {
                Session session = (Session)req.getSession(false);
                if ((session == null) || session.isInvalidated())
                {
                    sendRedirectToFormErrorPage(req,rsp);
                    throw new IllegalStateException("No session present for FORM auth");
                }
                // The StringBuffer itself is stored. On later requests it is read back at the
                // authUser lookup and sets Authenticated, so the password is not checked again for
                // this session.
                session.setAttribute("com.seldabex.servletexec.authUser",remoteUsr);
            }
        }

        // Now assign to req the user name so that the user role determination can be done
        req.setUser(remoteUsr.toString());
    }

    private void authorizeAccess(Request req, Response rsp, AuthConstraint ac, String path)
        throws IllegalStateException, IOException
    {
        boolean Authorized = false;

        // Access is granted as soon as any one permitted role maps through this application's role
        // table to a server role that contains the user.
        Enumeration roles = ac.getRoleNames().elements();
        while (roles.hasMoreElements())
        {
            String acRole = (String)roles.nextElement();
            if (acRole.equals("*"))
            {
                roles = this.securityRoles.keys();
                if (roles != null)
                {
                    acRole = (String)roles.nextElement();
                }
                else
                {
                    acRole = "";
                }
            }

            SecurityRole waR = (SecurityRole)securityRoles.get(acRole);
            SecurityRole sR  = (SecurityRole)ServletExec.Roles.get(waR.getGroupString());

            if (sR != null)
            {
                if (sR.isUserInRole(req.getUser()))
                {
                    Authorized = true;
                    break;
                }
            }
        }

        if (!Authorized)
        {
            sendUnauthorizedResponse(req,rsp,ac,path);
            throw new IllegalStateException("Not authorized");
        }

        // now check for and get the stored FORM requested resource prior to login
        if (authMethod.equals("FORM"))
        {
            String reqResource = null;
            Session session = (Session)req.getSession(false);
            if ((session == null) || session.isInvalidated())
            {
                sendRedirectToFormErrorPage(req,rsp);
                throw new IllegalStateException("Failed to retrieve stored requested resource");
            }
            // The stored resource is removed before the redirect, so it is used at most once. The
            // redirect target is prefixed with the context path.
            reqResource = (String)session.getAttribute("com.seldabex.servletexec.FORMlogin");
            session.removeAttribute("com.seldabex.servletexec.FORMlogin");
            if ((reqResource != null) && !reqResource.equals(""))
            {
                // redirect to requested resource
                rsp.sendRedirect(req.getContextPath()+reqResource);
                // The exception follows a successful redirect, not a failure.
                throw new IllegalStateException("Redirect for Form auth.");
            }
        }
    }

    public void requestInitializedEvent(Request req)
    {
        ServletRequestEvent sre = new ServletRequestEvent(this.context,req);

        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestInitialized(sre);
            }
        }

        // Tag library listeners are always notified after the application's own listeners.
        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestInitialized(sre);
            }
        }
    }

    public void requestDestroyedEvent(Request req)
    {
        // Note that we iterate in the reverse order
        ServletRequestEvent sre = new ServletRequestEvent(this.context,req);

        // Destroy events run in reverse order, so the first listener notified on initialization is
        // the last notified here.
        for (int i=listenerInstances.size()-1; i != -1; i--)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestDestroyed(sre);
            }
        }

        // Tag library listeners are also walked in reverse, and they run before none of the
        // application listeners.
        for (int i=tagLibListenerInstances.size()-1; i != -1; i--)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestListener)
            {
                ServletRequestListener listener = (ServletRequestListener)o;
                listener.requestDestroyed(sre);
            }
        }
    }

    public void requestAttributeAddedEvent(ServletRequestAttributeEvent srae)
    {
        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeAdded(srae);
            }
        }

        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeAdded(srae);
            }
        }
    }

    public void requestAttributeRemovedEvent(ServletRequestAttributeEvent srae)
    {
        // Note that we iterate in the forward order

        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeRemoved(srae);
            }
        }

        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeRemoved(srae);
            }
        }
    }

    public void requestAttributeReplacedEvent(ServletRequestAttributeEvent srae)
    {
        for (int i=0; i < listenerInstances.size(); i++)
        {
            Object o = listenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeReplaced(srae);
            }
        }

        for (int i=0; i < tagLibListenerInstances.size(); i++)
        {
            Object o = tagLibListenerInstances.elementAt(i);

            if (o instanceof ServletRequestAttributeListener)
            {
                ServletRequestAttributeListener listener = (ServletRequestAttributeListener)o;
                listener.attributeReplaced(srae);
            }
        }
    }

    public void return404(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        res.setStatus(HttpServletResponse.SC_NOT_FOUND);
        // errorCode holds status codes as strings. The built-in page is written only when "404" is
        // not configured, but the status is set either way.
        if (errorCode.indexOf("404") == -1)
        {
            res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
            String cp = req.getContextPath();
            // The root application has an empty context path, so the message shows "/" instead.
            if ((cp == null) || cp.equals(""))
            {
                cp = "/";
            }
            Object[] args = { cp };
            res.getWriter().print(MessageFormat.format(ErrorPageMsg.getMessage("FILE_NOT_FOUND_IN_APP"),args));
        }
    }
}
