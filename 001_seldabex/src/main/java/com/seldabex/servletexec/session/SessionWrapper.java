package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ErrorMsg;

import java.io.Serializable;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

/**
 * Adds the invalidated-state checks and the attribute events on top of the wrapped Session. All
 * storage stays in the wrapped session.
 */
public class SessionWrapper extends Session implements Serializable
{
    // wrap any session objects
    Session session = null;

    // need wrapped manager to send into proxy sessions
    // so that events can get captured properly
    SessionManagerWrapper sessionManagerWrapper = null;

    /**
     * Constructs a wrapper around the given session.
     */
    public SessionWrapper(Session session,
                               SessionManagerWrapper sessionManagerWrapper)
    {
        this.session = session;
        this.sessionManagerWrapper = sessionManagerWrapper;
    }

    public String getId()
    {
        return session.getId();
    }

    /**
     * Get the session manager responsible for handling this session
     *
     * @return SessionManager object
     */
    public HttpSessionContext getSessionContext()
    {
        // This returns the session's own manager, not the wrapper, so calls made through this
        // context fire no wrapper events.
        return session.getSessionManager();
    }


    /**
     * Get the servlet context of the wrapped session
     *
     * @return ServletContext object
     */
    public ServletContext getServletContext()
    {
        return session.getServletContext();
    }

    /**
     * Return the creation time of the wrapped session
     *
     * @return long creation time
     */
    public long getCreationTime()
    {
        // Calling this on an invalidated session throws IllegalStateException instead of returning
        // a stale time.
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));
        else
          return session.getCreationTime();
    }

    /**
     * Return the last accessed time of the wrapped session
     * @return time in ms
     */
    public long getLastAccessedTime()
    {
        // Unlike most getters here, this has no invalidated check, so it still answers after
        // invalidate().
        return session.getLastAccessedTime();
    }

    /**
     * Invalidate the session. Unbind any objects bound to the session.
     */
    public void invalidate()
    {
        // A second invalidate() throws here, so the removal and its events run only once.
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        // Removal comes first, while the session is still valid. The attribute reads and removals
        // inside it would throw once the session below is marked invalidated.
        sessionManagerWrapper.removeSession(this);
        session.invalidate();
    }

    /**
     * Associate the value with the supplied name with this session. If the
     * value is null, remove the attribute instead. If the value implements
     * HttpSessionBindingListener, call the
     * HttpSessionBindingListener.valueBound() method on that value before
     * storing it.
     *
     * @param name name of the value
     * @param value object representing the value
     */
    public void setAttribute(String name, Object value)
    {
        // The invalidated check is made before anything changes, so a failed call leaves the
        // attributes as they were.
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        // Setting a null value is the same as removing the attribute, including the removed event.
        if (value == null)
            removeAttribute(name);
        else
        {
            // Boolean indicates whether we are replacing an
            // existing session attribute (true) or adding a new one (false).
            boolean replaced = false;

            // Obtain the value of the session
            // attribute (if any) that we are replacing.
            Object oldValue = getAttribute(name);

            // An existing value is removed quietly so that only a replaced event fires, not a
            // removed one. The old value's valueUnbound is still called.
            if (oldValue != null)
            {
                // We will need to call any replace listeners.
                replaced = true;

                // Remove the old session attribute
                // without calling any listeners.
                removeAttribute(name, false);
            }

            // If the session attribute implements
            // the HttpSessionBindingListener interface,
            // notify that it is being bound.
            if (value instanceof HttpSessionBindingListener)
            {
                // valueBound runs before the value is stored. If the listener throws, the
                // attribute is never set, and any old value has already been removed.
                HttpSessionBindingEvent event =
                    new HttpSessionBindingEvent(this, name);

                ((HttpSessionBindingListener) value).valueBound(event);
            }

            // Add the session attribute to the session.
            session.setAttribute(name,value);

            // If we are replacing an existing session attribute,
            // call all the SessionAttributeReplaced listeners on
            // the current session.
            if (replaced)
            {
                // Following the servlet API, the replaced event carries the old value, not the new
                // one.
                HttpSessionBindingEvent event =
                    new HttpSessionBindingEvent(this, name, oldValue);

                sessionAttributeReplacedEvent(event);
            }
            else
            {
                // Session attribute is just being added.
                // Call any SessionAttributeAdded listeners.
                HttpSessionBindingEvent event =
                    new HttpSessionBindingEvent(this, name, value);

                // The added event carries the new value.
                sessionAttributeAddedEvent(event);
            }
        }
    }

    /**
     * Return the object bound with the given name in this session, or null if
     * there is no object bound with that name.
     *
     * @param  name name of attribute to return
     * @return object representing the attribute value
     */
    public Object getAttribute(String name)
    {
        // Every public read checks the invalidated state first, which is what raises
        // IllegalStateException after invalidate().
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        return session.getAttribute(name);
    }


    /**
     * Remove the object bound with the specified name from this session. If the
     * session does not have an object bound with the specified name, this is a
     * no-op.
     * <p>
     * If the object implements the HttpSessionBindingListener interface, call
     * it's valueUnbound() method.
     *
     * @param  name name of value to remove
     **/
    public void removeAttribute(String name)
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        // The public form always notifies listeners. Only setAttribute uses the quiet form, when
        // it replaces a value.
        removeAttribute(name, true);
    }

    /**
     * Remove the object bound with the specified name from this session.
     * If the session does not have an object bound with the specified name,
     * this is a no-op.
     * <p>
     * If the object implements the HttpSessionBindingListener interface,
     * call its valueUnbound() method.
     * <p>
     * If the specified boolean is true, fires the session attribute
     * removed event.
     *
     * @param name name of value to remove.
     * @param notify calls listeners if true, doesn't if false.
     */
    private void removeAttribute(String name, boolean notify)
    {
        // Obtain the session attribute being removed (if any).
        Object value = getAttribute(name);

        // A name that is not bound fires no events; a null value counts as not bound.
        if (value != null)
        {
            // Remove the session attribute from the current session.
            session.removeAttribute(name);

            // Construct an event to call the SessionAttributeRemoved listeners
            // (if any) or to call the UnBind method if the attribute implements
            // the HttpSessionBindingListener interface.
            HttpSessionBindingEvent event =
                new HttpSessionBindingEvent(this, name, value);

            // If the session attribute implements the
            // HttpSessionBindingListener interface,
            // notify that it is being removed.
            if (value instanceof HttpSessionBindingListener)
            {
                ((HttpSessionBindingListener) value).valueUnbound(event);
            }

            // If the caller asked to handle listeners,
            // notify that the session attribute is being removed.
            if (notify)
            {
                // The removed event fires after valueUnbound, and only once the attribute is
                // already gone from the session.
                sessionAttributeRemovedEvent(event);
            }
        }
    }

    /**
     * Return the names of the attributes bound to this session.
     *
     * @return an Enumeration of the session's attribute names.
     */
    public Enumeration getAttributeNames()
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        return session.getAttributeNames();
    }


    /**
     * Bind the named value to this session.
     *
     * @param  name name of the value to set
     * @param value value to set
     */
    public void putValue(String name, Object value)
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        this.setAttribute(name, value);
    }

    /**
     * Return the value bound with the given name in this session.
     *
     * @param  name name of the value to return
     * @return the bound value, or null
     **/
    public Object getValue(String name)
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        return this.getAttribute(name);
    }

    /**
     * Remove the named value from this session
     *
     * @param  name name of value to remove
     **/
    public void removeValue(String name)
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        this.removeAttribute(name);
    }


    /**
     * Return a String[] containing the names of all the values bound to this
     * session.
     *
     * @return String[] containing names of bound attributes
     **/
    public String[] getValueNames()
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        return session.getValueNames();
    }

    /**
     * Return true if and only if the session has been created during the
     * current request.
     *
     * @return true if the session has been created during the current request
     */
    public boolean isNew()
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        return session.isNew();
    }


    /**
     * Return the max inactive interval for this session.
     *
     * @return int interval (in seconds) session is allowed to remain inactive
     */
    public int getMaxInactiveInterval()
    {
        if (session.isInvalidated())
          throw new IllegalStateException(ErrorMsg.getMessage("ERR_SESSION_INVALIDATED"));

        return session.getMaxInactiveInterval();
    }

    /**
     * Set the max inactive interval for this session.
     *
     * @param interval interval (in seconds) session is allowed to remain inactive
     */
    public void setMaxInactiveInterval(int interval)
    {
        // No invalidated check is made here, so the interval can still be changed after
        // invalidate().
        session.setMaxInactiveInterval(interval);
    }

    /**
     * Log off a session. Does nothing.
     */
    public void logout()
    {

    }

    public boolean isSessionTrackingMechanismDetermined()
    {
        return session.isSessionTrackingMechanismDetermined();
    }

    public boolean isUsingCookies()
    {
        return session.isUsingCookies();
    }

    public boolean isUsingUrlRewriting()
    {
        return session.isUsingUrlRewriting();
    }

    /**
     * isInvalidated returns status of invalidate flag
     *
     * @return boolean
     */

    public boolean isInvalidated()
    {
        return session.isInvalidated();
    }

    public void setNewSession(boolean newSession)
    {
        session.setNewSession(newSession);
    }

    public void setSessionTrackingMechanismDetermined(boolean determined)
    {
        session.setSessionTrackingMechanismDetermined(determined);
    }

    public void setUsingCookies(boolean usingCookies)
    {
        session.setUsingCookies(usingCookies);
    }

    public void setUsingUrlRewriting(boolean usingUrlRewriting)
    {
        session.setUsingUrlRewriting(usingUrlRewriting);
    }

    /**
     * Update lastAccessedTime for a given session
     *
     * @param t time to count as lastAccessedTime
     */
    public void setLastAccessedTime(long t)
    {
        session.setLastAccessedTime(t);
    }

    /**
     * get the manager instance for this session
     *
     * @return Session Mgr
     */
    public SessionManager getSessionManager()
    {
        // Returns the wrapped session's own manager, not the SessionManagerWrapper, so calls made
        // through it skip the wrapper's events.
        return session.getSessionManager();
    }


    public long getCurrentAccessedTime()
    {
        return session.getCurrentAccessedTime();
    }


   /** 
    * Set the session manager for a session
    * @param    mgr   Session Manager
    */
    public void setSessionManager (SessionManager mgr)
    {
        session.setSessionManager(mgr);
    }

    public Session getWrappedSession()
    {
        // Gives direct access to the wrapped session; changes made through it fire no listener
        // events.
        return session;
    }

}
