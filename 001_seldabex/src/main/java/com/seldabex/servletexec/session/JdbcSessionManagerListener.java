package com.seldabex.servletexec.session;

import java.sql.Connection;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

/**
 * Persists or deletes JDBC-backed sessions when each request ends, using markers the session
 * manager put on the request.
 */
public class JdbcSessionManagerListener
   implements ServletContextListener, ServletRequestListener
{


   private JdbcSessionManager sessionManager = null;


   public JdbcSessionManagerListener()
   {
   }


   public void contextInitialized(ServletContextEvent event)
   {
      // Get the application object
      ServletContext application = event.getServletContext();


      // The manager must already be stored in the context under this key when the context starts;
      // otherwise sessionManager stays null and requestDestroyed fails whenever a session marker
      // is present.
      sessionManager = (JdbcSessionManager)application.getAttribute(
         JdbcSessionManager.SCOPE_KEY_SESSION_MANAGER_INSTANCE);
   }


   public void contextDestroyed(ServletContextEvent event)
   {
   }


   public void requestInitialized(ServletRequestEvent event)
   {
   }


   public void requestDestroyed(ServletRequestEvent event)
   {
      HttpServletRequest req = (HttpServletRequest)event.getServletRequest();

      // If this is the first request in a new session...
      if (req.getAttribute(JdbcSessionManager.SCOPE_KEY_SESSION_CREATED) != null)
      {
         // Get the new session from the request object
         Session session = (Session)req.getAttribute(JdbcSessionManager.SCOPE_KEY_SESSION);

         // If this session has not been invalidated...
         if (session != null && !session.isInvalidated())

            // Persist this session in the database
            sessionManager.persistSession(session, null);
      }
      else if (req.getAttribute(JdbcSessionManager.SCOPE_KEY_SESSION_RETRIEVED) != null)
      {
         // Get the open database connection from the request object
         Connection con = (Connection)req.getAttribute(
            JdbcSessionManager.SCOPE_KEY_JDBC_CONNECTION);

         // Get the current session from the request object
         Session session = (Session)req.getAttribute(JdbcSessionManager.SCOPE_KEY_SESSION);

         if (session != null)
         {
            // If this session has been invalidated...
            if (session.isInvalidated())

               // Delete this session from the database
               sessionManager.deleteSession(session, con, true);
            else
               // Persist this session in the database
               sessionManager.persistSession(session, con);
         }
      }
   }


}
