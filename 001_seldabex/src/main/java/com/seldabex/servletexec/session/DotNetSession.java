/*
 * Presents .NET-handler session state through the servlet session API. The constructor copies the
 * id, new flag, timeout and cookie mode out of a DotNetSessionData and adopts its data Hashtable
 * as the attribute table. Every setAttribute or removeAttribute therefore edits the same table
 * that DotNetSessionManager.tellDotNet later hands back to the request. Changing calls set a dirty
 * flag, and invalidate only sets flags; at request end the listener checks isInvalidated first,
 * then isDirty, to decide what to report. setSessionManager must be called before
 * getServletContext or getSessionContext give anything useful, which createSession does.
 */
package com.seldabex.servletexec.session;

import com.seldabex.servletexec.SERequest;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSessionContext;

/**
 * A session whose state comes from the ServletExec .NET handler through a
 * {@link com.seldabex.servletexec.session.DotNetSessionData} object.
 * Only objects accepted by
 * {@link com.seldabex.servletexec.session.DotNetSessionData#isSupportedType(Object)}
 * can be stored in it, and attributes whose names start with "Static." are
 * read-only.
 **/
public class DotNetSession extends Session
{
    /**
     * Starts true because the choice between cookies and URL rewriting is already known from the
     * .NET data at construction.
     */
    protected boolean isSessionTrackingMechanismDetermined = true;
    protected boolean isUsingCookies = false;
    protected boolean isUsingUrlRewriting = false;
    protected boolean isInvalidated = false;
    protected SessionManager sessionManager = null;
    protected boolean isNewSession = true;
    /**
     * creationTime and lastAccessedTime hold -1 here because the .NET data carries neither value.
     */
    protected long creationTime;
    protected long lastAccessedTime;
    protected long currentAccessedTime;
    /**
     * Set by attribute changes, invalidate and setMaxInactiveInterval; the request-end listener
     * sends the data back only when this is true and the session is not invalidated.
     */
    protected boolean dirty = false;
    /**
     * When sessionData's table is non-null this is the same Hashtable object, so attribute edits
     * change what tellDotNet returns to .NET.
     */
    protected Hashtable attributes = null;
    protected String id;
    /**
     * Held in seconds, while the .NET side keeps whole minutes.
     */
    protected int sessionTimeout;
    protected HttpServletRequest req;
    protected SERequest nacRequest;
    protected DotNetSessionData sessionData;

    public DotNetSession (DotNetSessionData sessionData)
    {
        this.sessionData = sessionData;
        id = sessionData.getId ();
        isNewSession = sessionData.getIsNew ();
        creationTime = -1; // This is unknown for .NET
        lastAccessedTime = -1; // This is unknown for .NET
        currentAccessedTime = System.currentTimeMillis ();
        // The .NET timeout is in minutes; for example 20 becomes 1200 seconds for
        // getMaxInactiveInterval.
        sessionTimeout = sessionData.getTimeout () * 60;
        // Cookieless .NET sessions are tracked by URL rewriting instead, so exactly one of the two
        // flags ends up true.
        isUsingCookies = (sessionData.getIsCookieless () ? false : true);
        if (!isUsingCookies)
            isUsingUrlRewriting = true;
        setAttributes (sessionData.getData ());
    }

    public DotNetSessionData getData ()
    {
        return sessionData;
    }
    
    /**
     * A null table is replaced by an empty one so lookups never hit null; a non-null table is
     * shared rather than copied.
     */
    private void setAttributes (Hashtable attributes)
    {
        if (attributes == null)
            this.attributes = new Hashtable ();
        else
            this.attributes = attributes;
    }

    public boolean isSessionTrackingMechanismDetermined ()
    {
        return isSessionTrackingMechanismDetermined;
    }
   
    public boolean isUsingCookies ()
    {
        return isUsingCookies;
    }
    
    public boolean isUsingUrlRewriting ()
    {
        return isUsingUrlRewriting;
    }

    public boolean isInvalidated ()
    {
        return isInvalidated;
    }

    public void setSessionManager (SessionManager sessionManager)
    {
        this.sessionManager = sessionManager;
    }
    
    public void setNewSession (boolean b)
    {
        isNewSession = b;
    }
   
    public void setSessionTrackingMechanismDetermined (boolean b)
    {
        isSessionTrackingMechanismDetermined = b;
    }
    
    public void setUsingCookies (boolean b)
    {
        isUsingCookies = b;
    }
        
    public void setUsingUrlRewriting (boolean b)
    {
        isUsingUrlRewriting = b;
    }

    /**
     * Not used for .NET sessions.
     **/
    public void setLastAccessedTime (long t)
    {
    }

    public SessionManager getSessionManager ()
    {
        return sessionManager;
    }
    
    public long getCurrentAccessedTime ()
    {
        return currentAccessedTime;
    }

    public Object getAttribute (String name)
    {
        return attributes.get (name);
    }
    
    public Enumeration getAttributeNames ()
    {
        return attributes.keys ();
    }

    public long getCreationTime ()
    {
        return creationTime;
    }

    public String getId ()
    {
        return id;
    }

    /**
     * The constructor stores -1 and setLastAccessedTime does nothing, so this yields -1 unless a
     * subclass changes the field.
     */
    public long getLastAccessedTime ()
    {
        if (isNewSession)
            return -1;
        return lastAccessedTime;
    }

    public int getMaxInactiveInterval ()
    {
        return sessionTimeout;
    }

    /**
     * Throws NullPointerException if no manager has been set yet.
     */
    public ServletContext getServletContext ()
    {
        return sessionManager.getConfiguration ().getServletContext ();
    }

    /**
     * @deprecated 
     **/
    public HttpSessionContext getSessionContext ()
    {
        return getSessionManager ();
    }

    /**
     * @deprecated Use getAttribute(String name) instead
     **/
    public Object getValue (String name)
    {
        return getAttribute (name);
    }

    /**
     * @deprecated Use getAttributeNames() instead
     **/
    public String[] getValueNames ()
    {
        // Names go into a Vector first because an Enumeration gives no count for sizing the array.
        Enumeration namesEnum = getAttributeNames ();
        Vector namesVec = new Vector ();
        while (namesEnum.hasMoreElements ())
            namesVec.addElement ((String) namesEnum.nextElement ());
        String[] names = new String [namesVec.size ()];
        for (int i = 0; i < names.length; ++i)
            names [i] = (String) namesVec.elementAt (i);
        return names;
    }

    /**
     * Only flags the session: attributes stay and later calls still work. The listener sees
     * isInvalidated at request end and tells .NET to drop the session.
     */
    public void invalidate ()
    {
        dirty = true;
        isInvalidated = true;
    }

    public boolean isNew ()
    {
        return isNewSession;
    }

    /**
     * @deprecated Use setAttribute(String name, Object value)
     **/
    public void putValue (String name, Object value)
    {
        setAttribute (name, value);
    }

    public void removeAttribute (String name)
    {
        // The read-only check comes first, so a "Static." attribute is never removed; dirty is set
        // even when the name was absent.
        if (DotNetSessionData.isReadOnlyName (name))
            throw new IllegalArgumentException (
                "Unable to remove the read-only session attribute whose name is " +
                name + ".");
        dirty = true;
        attributes.remove (name);
    }

    /**
     * @deprecated Use removeAttribute(String name)
     **/
    public void removeValue (String name)
    {
        removeAttribute (name);
    }

    public void setAttribute (String name, Object value)
    {
        // Checked before the null test, so passing null for a "Static." name throws instead of
        // removing the attribute.
        if (DotNetSessionData.isReadOnlyName (name))
            throw new IllegalArgumentException (
                "Unable to set the read-only session attribute named " +
                name + ".");
        // A null value removes the attribute, as the servlet API defines.
        if (value == null)
        {
            removeAttribute (name);
            return;
        }
        // Only types the .NET handler can serialize are allowed.
        if (!DotNetSessionData.isSupportedType (value))
            throw new IllegalArgumentException (
                "Unable to set a " + value.getClass ().getName () +
                " object into the session. .NET sessions " +
                "do not support it.");
        dirty = true;
        attributes.put (name, value);
    }

    public boolean isDirty ()
    {
        return dirty;
    }

    public void setMaxInactiveInterval (int interval)
    {
        // The .NET session timeout is measured in minutes as an integer
        if (interval < 0)
            throw new IllegalArgumentException (
                ".NET session timeouts cannot be negative.");
        // Seconds become minutes with BigDecimal rounding mode 0, which rounds up: 90 gives 2
        // minutes, 61 gives 2, and 120 gives 2.
        BigDecimal i = new BigDecimal (interval);
        BigDecimal answer = i.divide (new BigDecimal (60), 0);
        interval = answer.intValue ();
        // Zero seconds would give zero minutes, so one minute is the floor;
        // setMaxInactiveInterval(0) stores 60 seconds.
        if (interval <= 0)
            interval = 1;
        dirty = true;
        // The stored seconds stay a whole-minute multiple that matches what is sent to .NET, so 90
        // reads back as 120.
        sessionTimeout = interval * 60;
        // Writing through to sessionData means the new timeout travels with the data on the
        // UPDATE_SESSION_DATA path.
        sessionData.setTimeout (interval);
    }
}
