/*
 * Abstract HttpSession base that declares the container-specific state hooks (tracking mechanism,
 * invalidation flag, manager link, access times) and implements the event fan-out shared by
 * concrete sessions such as JdbcSession. sessionDidActivate and sessionWillPassivate walk the
 * session's own attributes and call each one that implements HttpSessionActivationListener. The
 * three attribute event methods instead fetch ApplicationInfo from the manager's configuration and
 * pass the event to every HttpSessionAttributeListener, first among the application listeners,
 * then among the tag library listeners. They require getSessionManager() to return a manager whose
 * configuration is an SESessionManagerConfiguration.
 */
package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ApplicationInfo;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionEvent;

/**
 * Abstract session class used by the SessionManager.
 */
public abstract class Session implements HttpSession
{


   /**
    * Reassigned at the start of every attribute event method, so the listener lists always come
    * from the configuration as it is at that moment.
    */
   private ApplicationInfo applInfo = null;


   public abstract boolean isSessionTrackingMechanismDetermined();


   public abstract boolean isUsingCookies();


   public abstract boolean isUsingUrlRewriting();


   public abstract boolean isInvalidated();


   public abstract void setSessionManager(SessionManager sessionManager);


   public abstract void setNewSession(boolean isNew);


   public abstract void setSessionTrackingMechanismDetermined(boolean determined);


   public abstract void setUsingCookies(boolean usingCookies);


   public abstract void setUsingUrlRewriting(boolean usingUrlRewriting);


   /**
    * In JdbcSession this moves the previous current time into the last-accessed slot before
    * storing the new time, so two calls are needed before the last-accessed time reflects a real
    * request.
    */
   public abstract void setLastAccessedTime(long time);


   public abstract SessionManager getSessionManager();


   public abstract long getCurrentAccessedTime();


   /**
    * One HttpSessionEvent is built and shared by every activation listener found; attribute values
    * of other types are skipped.
    */
   public void sessionDidActivate()
   {
      HttpSessionEvent hse = new HttpSessionEvent(this);

      String name;
      Object value;

      // The order of calls follows whatever order getAttributeNames() yields (Hashtable keys in
      // JdbcSession), not any order set here.
      Enumeration attributeNames = getAttributeNames();

      // For each object in this session...
      while (attributeNames.hasMoreElements())
      {
         name = (String)attributeNames.nextElement();
         value = getAttribute(name);

         // If this is an instance of HttpSessionActivationListener...
         if (value instanceof HttpSessionActivationListener)

            ((HttpSessionActivationListener)value).sessionDidActivate(hse);
      }
   }


   /**
    * Mirrors sessionDidActivate for passivation, using the same attribute walk and one shared
    * event object.
    */
   public void sessionWillPassivate()
   {
      HttpSessionEvent hse = new HttpSessionEvent(this);

      String name;
      Object value;

      Enumeration attributeNames = getAttributeNames();

      // For each object in this session...
      while (attributeNames.hasMoreElements())
      {
         name = (String)attributeNames.nextElement();
         value = getAttribute(name);

         // If this is an instance of HttpSessionActivationListener...
         if (value instanceof HttpSessionActivationListener)

            ((HttpSessionActivationListener)value).sessionWillPassivate(hse);
      }
   }


   public void sessionAttributeAddedEvent(HttpSessionBindingEvent event)
   {
      // The cast assumes an SESessionManagerConfiguration; any other configuration type throws
      // ClassCastException before any listener is called.
      applInfo =((SESessionManagerConfiguration)this.getSessionManager().getConfiguration()).getApplInfo();
      
      // With no ApplicationInfo configured there is no listener list, so the event is dropped
      // without error.
      if (applInfo == null)
		{
			return;
		}
     
      
      // Application listeners are called in registration order before tag library listeners; if
      // one throws, the remaining listeners in both lists are not called.
      for (int i = 0; i < applInfo.listenerInstances.size(); i++)
      {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener)
         {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeAdded(event);
         }
      }
      
      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++)
      {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener)
         {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeAdded(event);
         }
      }
      
   }


   /**
    * Same lookup, null check and listener order as the added event, but calls attributeRemoved.
    */
   public void sessionAttributeRemovedEvent(HttpSessionBindingEvent event)
   {
      applInfo =((SESessionManagerConfiguration)this.getSessionManager().getConfiguration()).getApplInfo();
      
      if (applInfo == null)
		{
			return;
		}
     
      
      for (int i = 0; i < applInfo.listenerInstances.size(); i++)
      {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener)
         {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeRemoved(event);
         }
      }
      
      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++)
      {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener)
         {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeRemoved(event);
         }
      }

   }


   /**
    * Same lookup, null check and listener order as the added event, but calls attributeReplaced.
    */
   public void sessionAttributeReplacedEvent(HttpSessionBindingEvent event)
   {
      applInfo =((SESessionManagerConfiguration)this.getSessionManager().getConfiguration()).getApplInfo();
      
      if (applInfo == null)
		{
			return;
		}
     
      
      for (int i = 0; i < applInfo.listenerInstances.size(); i++)
      {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener)
         {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeReplaced(event);
         }
      }
      
      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++)
      {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener)
         {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeReplaced(event);
         }
      }
   }


}
