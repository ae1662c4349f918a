/*
 * Provides the SessionManager for requests whose session lives in the .NET handler. No sessions
 * are kept here; each one is built per request from the DotNetSessionData on the wrapped
 * SERequest. init publishes this instance in the servlet context, where
 * DotNetSessionManagerListener picks it up. createSession stores the session in a request
 * attribute, so that at request end tellDotNet can either invalidate the .NET session or push the
 * shared data back.
 */
package com.seldabex.servletexec.session;

import com.seldabex.servletexec.SERequest;
import com.seldabex.servletexec.SERequestDispatcher;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This is the session manager for the .NET session data handler.
 **/
public class DotNetSessionManager extends SessionManager
{
    protected static final String SCOPE_KEY_SESSION = "com.seldabex.servletexec.session.DotNetSession";
    protected static final String SCOPE_KEY_SESSION_MANAGER_INSTANCE = "com.seldabex.servletexec.session.DotNetSessionManager";
    protected SessionManagerConfiguration config = null;
    protected int sessionIdLength = 24;
    protected int maxActive = 0;
    public static final int SESSION_INVALIDATED = 0;
    public static final int UPDATE_SESSION_DATA = 1;

    public DotNetSessionManager ()
    {
    }

    public void init (SessionManagerConfiguration config)
    {
        this.setConfiguration (config);
        // The listener's contextInitialized reads this attribute to get the manager.
        config.getServletContext ().setAttribute (SCOPE_KEY_SESSION_MANAGER_INSTANCE,
                                                  this);
    }

    public void setConfiguration (SessionManagerConfiguration config)
    {
        this.config = config;
    }

    public SessionManagerConfiguration getConfiguration ()
    {
        return config;
    }

    public Session getSessionById (String sessionId,
                                   HttpServletRequest req,
                                   boolean updateAccessTime)
    {
    	// Ids are never resolved here: a non-null id means the native adapter is sending session
    	// ids instead of .NET data, so this throws, and a null id gives null.
    	if (sessionId != null)
    		throw new IllegalArgumentException ("SessionID is not null (" +
                sessionId + "). Check the configuration of your SE native " +
                "adapter (webadapter.properties) to ensure that it is setup " +
                "to use the .NET handler.");
        return null;
    }

    public Session createSession (HttpServletRequest req)
    {
        Session session = null;
        SERequest nacRequest = (SERequest) SERequestDispatcher.getWrappedRequest (req);
        DotNetSessionData sessionData = nacRequest.getSessionData ();
        // When the request carries no session data, no session is made and null is returned.
        if (sessionData != null)
        {
            session = new DotNetSession (sessionData);
            session.setSessionManager (this);
            // This request attribute is how requestDestroyed and tellDotNet find the session
            // again.
            req.setAttribute (SCOPE_KEY_SESSION, session);
            session.sessionDidActivate ();
        }
        return session;
    }

    public void removeSession (Session session)
    {
        // Only flags the session; .NET learns of it at request end through tellDotNet.
        session.invalidate ();
    }

    public Enumeration getSessionIds ()
    {
        // Sessions are not tracked here, so id listings and counts report null, -1 or 0.
        return null;
    }

    public int getMaxActiveSessions ()
    {
        return -1;
    }

    public void resetMaxActiveSessions ()
    {
    }

    public int getNumCurrentActiveSessions ()
    {
        return -1;
    }

    public int getNumSwappedSessions ()
    {
        return 0;
    }

    public boolean isSessionSwapped (String id)
    {
        return false;
    }

    public void destroy ()
    {
    }

    public Enumeration getIds ()
    {
        // Unlike getSessionIds, this gives an empty enumeration rather than null.
        return new Hashtable ().keys ();
    }

    public HttpSession getSession (String sessionId)
    {
        return null;
    }

    protected void tellDotNet (HttpServletRequest req,
                               int message)
    {
        SERequest nacRequest = (SERequest) SERequestDispatcher.getWrappedRequest (req);
        // Any message value other than these two does nothing.
        if (message == SESSION_INVALIDATED)
            nacRequest.invalidateSession ();
        else if (message == UPDATE_SESSION_DATA)
        {
            // Assumes createSession stored a DotNetSession under this key; otherwise the cast or
            // the getData call fails.
            DotNetSession session =
                (DotNetSession) req.getAttribute (SCOPE_KEY_SESSION);
            // The data holds the attribute table the session edited, so setting it sends every
            // change and the timeout back.
            nacRequest.setSessionData (session.getData ());
        }
    }
}
