package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ErrorMsg;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionContext;

/**
 * Implementation of the Session interface required by the JdbcSessionManager.
 */
public class JdbcSession extends Session implements Serializable
{


   protected boolean isSessionTrackingMechanismDetermined = false;
   protected boolean isUsingCookies = false;
   protected boolean isUsingUrlRewriting = false;
   protected boolean isInvalidated = false;
   protected transient SessionManager sessionManager = null;
   protected boolean isNewSession = true;
   protected long creationTime;
   protected long lastAccessedTime;
   protected long currentAccessedTime;
   protected Hashtable attributes = new Hashtable();
   protected String id;
   protected int sessionTimeout;


   /**
    * Constructor to initialize each new session.
    *
    * @param   sessionManager        SessionManager of this session
    * @param   id                    ID stored in this session
    * @param   creationTime          Time this session was created
    */
   public JdbcSession(SessionManager sessionManager, String id, long creationTime)
   {
      this.sessionManager = sessionManager;
      this.id = id;
      this.creationTime = creationTime;
      // -1 marks "no previous access"; setLastAccessedTime shifts currentAccessedTime into
      // lastAccessedTime on each access.
      this.lastAccessedTime = -1;
      this.currentAccessedTime = creationTime;

      boolean cookiesEnabled =
         ((SessionManagerConfiguration)sessionManager.getConfiguration()).getCookiesEnabled();

      boolean urlRewriting =
         ((SessionManagerConfiguration)sessionManager.getConfiguration()).getUrlRewritingEnabled();

      // With cookies disabled there is nothing left to negotiate, so the tracking mechanism is
      // fixed now: URL rewriting if enabled, otherwise neither flag is set.
      if (!cookiesEnabled)
      {
         isSessionTrackingMechanismDetermined = true;

         if (urlRewriting)
            isUsingUrlRewriting = true;
      }
   }


   public boolean isSessionTrackingMechanismDetermined()
   {
      return(isSessionTrackingMechanismDetermined);
   }


   public boolean isUsingCookies()
   {
      return(isUsingCookies);
   }


   public boolean isUsingUrlRewriting()
   {
      return(isUsingUrlRewriting);
   }


   public boolean isInvalidated()
   {
      return(isInvalidated);
   }


   public void setSessionManager(SessionManager sessionManager)
   {
      this.sessionManager = sessionManager;
   }


   public void setNewSession(boolean isNew)
   {
      this.isNewSession = isNew;
   }


   public void setSessionTrackingMechanismDetermined(boolean determined)
   {
      isSessionTrackingMechanismDetermined = determined;
   }


   public void setUsingCookies(boolean usingCookies)
   {
      isUsingCookies = usingCookies;
   }


   public void setUsingUrlRewriting(boolean usingUrlRewriting)
   {
      isUsingUrlRewriting = usingUrlRewriting;
   }


   /**
    * Records a new access: the previous current time becomes the last accessed time. For example,
    * created at 100 and then set to 200 and 300 gives last=200, current=300.
    */
   public void setLastAccessedTime(long time)
   {
      this.lastAccessedTime = currentAccessedTime;
      this.currentAccessedTime = time;
   }


   public SessionManager getSessionManager()
   {
      return(sessionManager);
   }


   public long getCurrentAccessedTime()
   {
      return(currentAccessedTime);
   }


   /**
    * Look for and return the object with the specified name, representing
    * an attribute associated with this session.
    *
    * @param   name  Attribute to look for
    */
   public Object getAttribute(String name)
   {
      return(attributes.get(name));
   }


   /**
    * Return an enumeration of Strings containing the names of all of the
    * attributes associated with this session.
    */
   public Enumeration getAttributeNames()
   {
      return(attributes.keys());
   }


   /**
    * Return the time this session was created.
    */
   public long getCreationTime()
   {
      return(creationTime);
   }


   /**
    * Return the identifier assigned to this session.
    */
   public String getId()
   {
      return(id);
   }


   /**
    * Return the last time the client sent a request associated with this session.
    */
   public long getLastAccessedTime()
   {
      // The next call to getLastAccessedTime() needs to return -1 if this
      // is a new session
      if (isNewSession)
         return(-1);
      else
         return(lastAccessedTime);
   }


   /**
    * Return the maximum time interval, in seconds, that the SessionManager
    * will keep this session open between client accesses.
    */
   public int getMaxInactiveInterval()
   {
      return(sessionTimeout);
   }


   public ServletContext getServletContext()
   {
      return(((SessionManagerConfiguration)sessionManager.getConfiguration())
         .getServletContext());
   }


   public HttpSessionContext getSessionContext()
   {
      return((HttpSessionContext)getSessionManager());
   }


   public Object getValue(String name)
   {
      // This method calls getAttribute(), which returns an object (could be
      // any type of object, not just a String)
      return(getAttribute(name));
   }


   /**
    * Copies the names into a fresh array, so changes to the array do not affect the session's
    * attributes.
    */
   public String[] getValueNames()
   {
      // Get the names of the attributes
      Enumeration namesEnum = getAttributeNames();

      // Create a new vector to hold the attribute names
      Vector namesVec = new Vector();

      // For each attribute name...
      while (namesEnum.hasMoreElements())

         // Add the name to the vector
         namesVec.addElement((String)namesEnum.nextElement());

      // Create a new String array large enough to hold the attribute names
      String[] names = new String[namesVec.size()];

      // For each attribute name...
      for (int i = 0; i < names.length; i++)

         // Transfer the attribute name from the vector to the array
         names[i] = (String)namesVec.elementAt(i);

      return(names);
   }


   /**
    * Explicitly (manually) invalidate this session.
    */
   public void invalidate()
   {
      // Only sets the flag; removal from storage is left to whoever checks isInvalidated, such as
      // the request listener that deletes the stored session.
      isInvalidated = true;
   }


   /**
    * Return true if the session has been received from the client, but not
    * yet marked as bound. Return false if the session is from a prior request.
    */
   public boolean isNew()
   {
      return(isNewSession);
   }


   public void putValue(String name, Object value)
   {
      setAttribute(name, value);
   }


   public void removeAttribute(String name)
   {
      attributes.remove(name);
   }


   public void removeValue(String name)
   {
      removeAttribute(name);
   }


   /**
    * Associate an object with this session, referenced by the specified name.
    */
   public void setAttribute(String name, Object value)
   {
      // A null value removes the attribute
      if (value == null)
      {
         removeAttribute(name);
         return;
      }

      // If the attribute is not Serializable...
      if (!SessionHelper.isSerializable(value))
      {
         Object[] args = {name};
         throw(
            new IllegalArgumentException(
               MessageFormat.format(
                  ErrorMsg.getMessage(
                     "ERR_SESSION_ATTRIBUTE_NOT_SERIALIZABLE"),
                        args)));
      }

      // Hashtable rejects null names and values with a NullPointerException.
      attributes.put(name, value);
   }


   /**
    * Set the maximum time interval, in seconds, that the SessionManager
    * will keep this session open between client accesses.
    */
   public void setMaxInactiveInterval(int interval)
   {
      this.sessionTimeout = interval;
   }


}
