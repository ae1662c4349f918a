package com.seldabex.servletexec.session;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

/**
 * This class listens for application startup and request completion events. It
 * looks up the configured .NET session manager during application startup
 * event and stores it so that it can be retrieved later at request completion
 * time.
 **/
public class DotNetSessionManagerListener
    implements ServletContextListener, ServletRequestListener
{
    private DotNetSessionManager sessionManager = null;

    public void contextInitialized (ServletContextEvent event)
    {
        ServletContext application = event.getServletContext ();
        // If init has not stored the manager yet, this is null and requestDestroyed will fail on
        // any request that has a session.
        sessionManager = (DotNetSessionManager) application.getAttribute (
            DotNetSessionManager.SCOPE_KEY_SESSION_MANAGER_INSTANCE);
    }

    public void contextDestroyed (ServletContextEvent event)
    {
    }

    public void requestInitialized (ServletRequestEvent event)
    {
    }

    public void requestDestroyed (ServletRequestEvent event)
    {
        HttpServletRequest req = (HttpServletRequest) event.getServletRequest ();
        Session session = (Session) req.getAttribute (DotNetSessionManager.SCOPE_KEY_SESSION);
        if (session != null)
        {
            // Invalidation is checked first, so data changes made before invalidate are not sent.
            if (session.isInvalidated ())
            {
                sessionManager.tellDotNet (req, DotNetSessionManager.SESSION_INVALIDATED);
            }
            else if (((DotNetSession) session).isDirty ())
                sessionManager.tellDotNet (req, DotNetSessionManager.UPDATE_SESSION_DATA);
        }
    }
}
