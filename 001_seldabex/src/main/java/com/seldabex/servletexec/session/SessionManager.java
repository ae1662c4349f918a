/*
 * Abstract base for session managers: subclasses supply configuration, lookup, creation, removal,
 * counting and swap queries, while this class fans session lifecycle events out to listeners. Both
 * event methods read ApplicationInfo from the configuration of the session's own manager. That
 * configuration must be an SESessionManagerConfiguration whose ApplicationInfo is not null. Each
 * HttpSessionListener in the application list and then in the tag library list is called.
 */
package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ApplicationInfo;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Abstract session manager class.
 */
public abstract class SessionManager
   implements HttpSessionContext
{


   /**
    * Overwritten on every event call from the session's configuration, so it only caches the most
    * recent lookup.
    */
   private ApplicationInfo applInfo = null;


   public abstract void init(SessionManagerConfiguration config);


   public abstract void setConfiguration(SessionManagerConfiguration config);


   public abstract SessionManagerConfiguration getConfiguration();


   public abstract Session getSessionById(
      String id, HttpServletRequest req, boolean create);


   public abstract Session createSession(HttpServletRequest req);


   public abstract void removeSession(Session session);


   public abstract Enumeration getSessionIds();


   public abstract int getMaxActiveSessions();


   public abstract void resetMaxActiveSessions();


   public abstract int getNumCurrentActiveSessions();


   public abstract int getNumSwappedSessions();


   public abstract boolean isSessionSwapped(String id);


   public abstract void destroy();


   public void sessionCreatedEvent(HttpSessionEvent event)
   {
      Session session = (Session)event.getSession();
      // The manager is taken from the event's session rather than from this object, so a session
      // linked to another manager uses that manager's listeners.
      SESessionManagerConfiguration sessionConfig = (SESessionManagerConfiguration)((SessionManager) session.getSessionManager()).getConfiguration();
      applInfo =sessionConfig.getApplInfo();

      // Created events reach application listeners first, in registration order, then tag library
      // listeners; an exception from any listener stops the rest.
      for(int i=0;i< applInfo.listenerInstances.size();i++)
      {
         Object o = applInfo.listenerInstances.elementAt(i);
         if(o instanceof HttpSessionListener)
         {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionCreated(event);
         }
      }
      
      for(int i=0;i< applInfo.tagLibListenerInstances.size();i++)
      {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if(o instanceof HttpSessionListener)
         {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionCreated(event);
         }
      }
   }


   public void sessionDestroyedEvent(HttpSessionEvent event)
   {
      Session session = (Session)event.getSession();
      SESessionManagerConfiguration sessionConfig = (SESessionManagerConfiguration)((SessionManager) session.getSessionManager()).getConfiguration();
      applInfo =sessionConfig.getApplInfo();

      // Application listeners are notified in reverse order of registration
      for(int i=applInfo.listenerInstances.size()-1; i!=-1;i--)
      {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionListener)
         {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionDestroyed(event);
         }
      }
      
      // Tag library listeners keep registration order on destruction too, unlike the application
      // list above.
      for(int i=0;i< applInfo.tagLibListenerInstances.size();i++)
      {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if(o instanceof HttpSessionListener)
         {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionDestroyed(event);
         }
      }
   }


}
