package com.seldabex.servletexec;

import java.io.Externalizable;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionActivationListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;

/**
 * Attributes live in two tables split by serializability; both are transient and are restored
 * through setValuesSer and setValuesUnSer.
 */
public final class SEHttpSession implements HttpSession, Serializable  {

  /**
   * Used to store objects that are neither Serializable nor Externalizable
   */
  private  transient Hashtable valuesUnSer  = new Hashtable();
  /**
   * Used to store Serializable or Externalizable objects (including Strings)
   */
  private  transient Hashtable valuesSer    = new Hashtable();
  /**
   * Session Context (Will be SEHttpSessionContext)
   */
  private  transient HttpSessionContext context = null;
  /**
   * Id associated with Session
   */
  private  String    sessionId;

  /**
   * Time when created
   */
  private long creationTime;
  /**
   * Last time accessed
   */
  private long lastAccessedTime;
  /**
   * Last time accessed from browser
   */
  private long currentAccessedTime;
  /**
   * Is request for a new session ?
   */
  private  boolean   newSession = true;
  /**
   * Is server trying to determine if client supports cookie ?
   */
  private  boolean   cookieSupportDetermined = false;
  /**
   * Is client using cookies ?
   */
  private  boolean   usingCookies = false;
  /**
   * Is client using URL-rewriting ?
   */
  private  boolean   usingURL = false;
  /**
   * Maximum time in seconds between requests to keep session alive
   */
  private  int       maxInactive;
  /**
   * Has the session been invalidated?
   */
  private  boolean   invalidated = false;
  /**
   * Accessor for invalidated.
   */
  public boolean getInvalidated() {
    return invalidated;
  }
  /**
   * Return a reference to the valuesSer Hashtable
   */
  public Hashtable getValuesSer() {
    return valuesSer;
  }
  /**
   * Set Context, if unknown at initialization
   */
  public void setContext(HttpSessionContext context) {
    this.context = context;
  }
  /**
   * Set valuesUnSer, if unknown at initialization
   */

  public void setValuesUnSer(Hashtable valuesUnSer) {
      this.valuesUnSer = valuesUnSer;
  }
  /**
   * Set valuesSer, if unknown at initialization
   */
  public void setValuesSer(Hashtable valuesSer) {
    this.valuesSer = valuesSer;
  }
  /**
   * Is this a new request ?
   */
  public void setNewSession(boolean newSession) {
    this.newSession = newSession;
  }
  /**
   * Has server determined cookie support, if
   * unknown at initialization
   */
  public void setCookieSupportDetermined(boolean cookieSupportDetermined) {
    this.cookieSupportDetermined = cookieSupportDetermined;
  }
  /**
   * Is client using cookies ?, if unknown at initialization
   */
  public void setUsingCookies(boolean usingCookies) {
    this.usingCookies = usingCookies;
  }
  /**
   * Is client using URL Rewriting, if unknown at initialization
   */
   public void setUsingURL(boolean usingURL) {
    this.usingURL = usingURL;
  }
  /**
   * Records a new access: the previous current time becomes the
   * last accessed time.
   */
  public void setLastAccessedTime(long time) {
    // lastAccessedTime always lags by one access, so it reports the previous request rather than
    // the current one.
    lastAccessedTime = currentAccessedTime;
    currentAccessedTime = time;
    // Time change may change order, inform Session Context
    ((SEHttpSessionContext) context).updateOrder(sessionId);
  }


 /**
  * Constructor, gets session context and sessionID
  */
  public SEHttpSession(HttpSessionContext context, String sessionId) {
    creationTime = System.currentTimeMillis();
    lastAccessedTime = -1L;
    currentAccessedTime = creationTime;
    this.context = context;
    this.sessionId = sessionId;
    // The context gives the timeout in milliseconds; for example 1800000 becomes 1800 seconds.
    maxInactive  = ((SEHttpSessionContext)context).getInvalidationtime()/1000;
    // Cookies disabled: no need to detect support, use URL rewriting if enabled
    if(((SEHttpSessionContext)context).getCookiesEnabled() == false) {
      cookieSupportDetermined = true;
      if(((SEHttpSessionContext)context).getUrlrewriting()) {
        usingURL = true;
      }
    }
  }
  public String getId() {
    return sessionId;
  }
  public HttpSessionContext getSessionContext() {
    return context;
  }
  public SEHttpSessionContext getSESessionContext() {
    return (SEHttpSessionContext) context;
  }
  public ServletContext getServletContext() {
    return ((SEHttpSessionContext)context).getServletContext();
  }
 /*
  * Returning time session was created
  *     */
  public long getCreationTime() {

    return creationTime;
  }
  public long getLastAccessedTime() {
    // A new session reports -1 regardless of the stored value.
    if(newSession==true) {
      return -1L;
    } else {
      return lastAccessedTime;

    }

  }
  public long getCurrentAccessedTime() {
    return currentAccessedTime;

  }
  /**
   * Values are removed before invalidated is set, because removeValue throws once the flag is
   * true.
   */
  public void invalidate() {
    removeValuesSer();
    removeValuesUnser();
    ((SEHttpSessionContext) context).removeSession(sessionId);
    invalidated = true;
  }
  /**
   * Removing keys while enumerating a Hashtable does not throw, because its enumeration is not
   * fail-fast.
   */
  public void removeValuesSer() {
    Enumeration enum1 = valuesSer.keys();
    while(enum1.hasMoreElements()) {
      String name = (String) enum1.nextElement();
      removeValue(name);
    }
  }
  public void removeValuesUnser() {
    Enumeration enum1 = valuesUnSer.keys();
    while(enum1.hasMoreElements()) {
      String name = (String) enum1.nextElement();
      removeValue(name);
    }
  }

  public void setAttribute(String key, Object value) {
    // A null value removes the attribute, with the removed event fired.
    if (value == null) {
      removeAttribute(key);
    } else {
      putValue(key,value);
    }
  }
  public Object getAttribute(String name) {
    return getValue(name);
  }
  public void removeAttribute(java.lang.String name) {
    removeValue(name);
  }
  public Enumeration getAttributeNames() {
    if(invalidated == true) {
        throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
    }
    
    if((valuesSer.size()==0) && (valuesUnSer.size()==0)) {
      Vector vect = new Vector();
      return  vect.elements();
    } else {
        Vector vect = new Vector(valuesSer.size() + valuesUnSer.size());
        Enumeration enumObjs = valuesSer.keys();
        while (enumObjs.hasMoreElements())
            vect.addElement(enumObjs.nextElement());

        enumObjs = valuesUnSer.keys();
        while (enumObjs.hasMoreElements())
            vect.addElement(enumObjs.nextElement());

        return vect.elements();
    }
  }

  public void putValue(String name, Object value) {
      if(invalidated == true) {
          throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
      }
      
      // A name lives in only one table, so the old value is removed first; otherwise a type change
      // could leave it in both.
      Object old = getValue(name);
      boolean replace = (old != null);
      // remove the old value without firing the removed event
      if(replace == true) {
        // The old value still gets valueUnbound, but the context receives a replaced event instead
        // of a removed one.
        removeValue(name,false);
      }

      if(value instanceof HttpSessionBindingListener) {
          HttpSessionBindingListener hsbl = (HttpSessionBindingListener) value;
          hsbl.valueBound(new HttpSessionBindingEvent(this,name));
      }
      // Strings and other Serializable values go to valuesSer; everything else goes to
      // valuesUnSer.
      if(value instanceof java.io.Serializable || value instanceof java.io.Externalizable) {
        valuesSer.put(name, value);
      } else {
        valuesUnSer.put(name, value);
      }
      // notify the session context of the added or replaced attribute
      if(replace == true) {
          ((SEHttpSessionContext)context).sessionAttributeReplacedEvent(
              new HttpSessionBindingEvent(this,name,old));
      } else {
        ((SEHttpSessionContext)context).sessionAttributeAddedEvent(
            new HttpSessionBindingEvent(this,name,value));
      }

     return;
  }

  public Object getValue(String name) {
      if(invalidated == true) {
          throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
      }
      Object value = valuesSer.get(name);
      if(value == null) {
        return valuesUnSer.get(name);
      } else {
        return value;
      }
  }

  public void removeValue(String name) {
    removeValue(name,true);
  }

  private void removeValue(String name, boolean firevent) {
      if(invalidated == true) {
          throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
      }

    Object value = valuesSer.remove(name);
    if(value == null) {
      value = valuesUnSer.remove(name);
    }
    // Removing a name that is absent does nothing and fires no event.
    if(value != null) {
      HttpSessionBindingEvent event =
          new HttpSessionBindingEvent(this, name, value);

      if( value instanceof HttpSessionBindingListener )  {
        HttpSessionBindingListener hsbl = (HttpSessionBindingListener) value;
        hsbl.valueUnbound(event);
      }
      if(firevent == true) {
        ((SEHttpSessionContext) context).sessionAttributeRemovedEvent(event);
      }
    }
  }

  public String[] getValueNames() {
      if(invalidated == true) {
          throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
      }
      String[] names;
      // Returns null rather than an empty array when there are no attributes, unlike
      // getAttributeNames.
      if((valuesSer.size()==0) && (valuesUnSer.size()==0)) {
        return null;
      } else {
        names = new String[valuesSer.size() + valuesUnSer.size()];
      }
      int i = 0;
      Enumeration enum1 = valuesSer.keys();
      while(enum1.hasMoreElements()) {
        names[i++] = (String) enum1.nextElement();
      }
      enum1 = valuesUnSer.keys();
      while(enum1.hasMoreElements()) {
        names[i++] = (String) enum1.nextElement();
      }
      return names;
  }

  // Is this a new session ?
  public  boolean isNew() {
      if(invalidated == true) {
          throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
      }
      return newSession;
  }

  // Has client been determined to support cookie ?
  public boolean isCookieSupportDetermined() {
    return cookieSupportDetermined;
  }

   // Is client using cookies if it has been determined ?
  public boolean isUsingCookies() {
    return usingCookies;
  }

  // Is client using URL-rewriting ?
  public boolean isUsingUrlRewriting() {
    return usingURL;

  }

  // get maximum time between requests to keep session alive
  public int getMaxInactiveInterval() {
      if(invalidated == true) {
          throw new java.lang.IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
      }
    return maxInactive;
  }

  // set maximum time between requests to keep session alive
  public void setMaxInactiveInterval(int sec) {
    // This has no invalidated check, unlike the getter.
    maxInactive = sec;
  }

    /**
     * Notifies each attribute (that implements HttpSessionActivationListener)
     * that this session has been activated.
    */
    public void sessionDidActivate() {
        HttpSessionEvent hse = new HttpSessionEvent(this);
        Enumeration e = valuesSer.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Object obj = valuesSer.get(key);
            if (obj instanceof HttpSessionActivationListener) {
                ((HttpSessionActivationListener)obj).sessionDidActivate(hse);
            }
        }
        e = valuesUnSer.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Object obj = valuesUnSer.get(key);
            if (obj instanceof HttpSessionActivationListener) {
                ((HttpSessionActivationListener)obj).sessionDidActivate(hse);
            }
        }
    }

    /**
     * Notifies each attribute (that implements HttpSessionActivationListener)
     * that this session is about to be passivated.
     */
    public void sessionWillPassivate() {
        HttpSessionEvent hse = new HttpSessionEvent(this);
        Enumeration e = valuesSer.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Object obj = valuesSer.get(key);
            if (obj instanceof HttpSessionActivationListener) {
                ((HttpSessionActivationListener)obj).sessionWillPassivate(hse);
            }
        }
        e = valuesUnSer.keys();
        while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Object obj = valuesUnSer.get(key);
            if (obj instanceof HttpSessionActivationListener) {
                ((HttpSessionActivationListener)obj).sessionWillPassivate(hse);
            }
        }
    }
}
