/*
 * Forwards every SessionManager call to one wrapped manager. Sessions it hands out are wrapped in
 * a SessionWrapper that points back to this wrapper, so attribute changes and invalidate() go
 * through code that fires listeners. createSession fires a created event unless the request's
 * application info reports isUsingDotNetSessionManager. removeSession fires a destroyed event,
 * removes the attributes one at a time, and only then drops the session from the wrapped manager.
 */
package com.seldabex.servletexec.session;

import com.seldabex.servletexec.Request;
import com.seldabex.servletexec.SERequestDispatcher;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;

public class SessionManagerWrapper extends SessionManager
{
    /**
     * Target of all delegated calls, set once in the constructor and exposed by getWrappedManager.
     */
    private SessionManager sessionManager;

    public SessionManagerWrapper( SessionManager sessionManager )
    {
        this.sessionManager = sessionManager;
    }

    public Enumeration getIds()
    {
        return sessionManager.getIds();
    }


    public HttpSession getSession( String sessionID )
    {
        return sessionManager.getSession( sessionID );
    }


    public void init( SessionManagerConfiguration config )
    {
        sessionManager.init( config );
    }


    public void setConfiguration(SessionManagerConfiguration config)
    {
        sessionManager.setConfiguration( config );
    }


    public SessionManagerConfiguration getConfiguration()
    {
        return sessionManager.getConfiguration();
    }


    public Session getSessionById(String sessionId,
                                       HttpServletRequest request,
                                       boolean updateAccessTime)
    {
        Session sess = sessionManager.getSessionById( sessionId,
                                                           request,
                                                           updateAccessTime );

        // A null result passes through. Otherwise each call builds a new SessionWrapper, so two
        // lookups of one id give distinct wrapper objects around the same session.
        if ( sess == null )
            return null;
        else
            return (Session)(new SessionWrapper(sess,this));
    }

    /**
     * Create a new session
     *
     * @param  req request from client
     * @return any new session that was created
     */
    public Session createSession(HttpServletRequest req)
    {
        Session sess = sessionManager.createSession( req );

        if( sess == null )
            return null;

        SessionWrapper sessionWrapper = new SessionWrapper(sess,this);

        // Requires that the unwrapped request is this server's Request, since the cast would
        // otherwise throw ClassCastException.
        Request request = (Request)(SERequestDispatcher.getWrappedRequest(req));
        if (!request.getApplicationInfo().isUsingDotNetSessionManager())
            sessionCreatedEvent(new HttpSessionEvent(sessionWrapper));

        return (Session)sessionWrapper;
    }

    /**
     * Fire the session destroyed event, remove all the attributes of the
     * given session and remove it from the wrapped session manager.
     *
     * @param  sess session to remove
     */
    public void removeSession(Session sess)
    {
        if (sess!=null)
        {
            // The destroyed event fires before any attribute is removed, so listeners can still
            // read the session's attributes.
            sessionDestroyedEvent( new HttpSessionEvent(sess) );

            // Remove each attribute so that unbind and removal events are fired
            Enumeration sessionKeys = sess.getAttributeNames();
            // The cast requires a SessionWrapper, as this class produces.
            // SessionWrapper.invalidate calls this method before invalidating the inner session,
            // because removeAttribute throws IllegalStateException once the session is
            // invalidated.
            while ( sessionKeys.hasMoreElements() )
                ((SessionWrapper)sess).removeAttribute( (String)sessionKeys.nextElement() );

            // Removal from the wrapped manager comes last, after all listeners have run.
            sessionManager.removeSession(sess);
        }
    }


    public  Enumeration getSessionIds()
    {
        return sessionManager.getSessionIds();
    }

    public int getMaxActiveSessions()
    {
        return sessionManager.getMaxActiveSessions();
    }

    public void resetMaxActiveSessions()
    {
        sessionManager.resetMaxActiveSessions();
    }


    public int getNumCurrentActiveSessions()
    {
        return sessionManager.getNumCurrentActiveSessions();
    }

    public int getNumSwappedSessions()
    {
        return sessionManager.getNumSwappedSessions();
    }

    public boolean isSessionSwapped(String sessionID)
    {
        return sessionManager.isSessionSwapped( sessionID );
    }

    public void destroy()
    {
        sessionManager.destroy();
    }

    public SessionManager getWrappedManager()
    {
        return sessionManager;
    }

}
