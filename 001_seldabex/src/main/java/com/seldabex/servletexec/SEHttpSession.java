/*
 * Holds one HTTP session's attributes and timing data for a SessionManager, and putValue sorts
 * each attribute value into a serializable or a non-serializable table. The manager reference and
 * both tables are transient, so Java serialization keeps only the id, the times, the flags and the
 * interval. A restored instance needs setSessionManager, and init or setAttributes, before use,
 * because field initializers do not run on deserialization. setLastAccessedTime shifts the access
 * times and notifies the manager through updateOrder. invalidate empties both tables before asking
 * the manager to remove the session.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.session.Session;
import com.seldabex.servletexec.session.SessionHelper;
import com.seldabex.servletexec.session.SessionManager;
import com.seldabex.servletexec.session.SessionManagerConfiguration;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionContext;

// Attributes are kept in two tables: serializable values and non-serializable values.
public final class SEHttpSession extends Session implements Serializable {

	private transient SEHttpSessionContext sessionManager = null;
	private transient Hashtable valuesUnSer = new Hashtable();
	private transient Hashtable valuesSer = new Hashtable();
	
	private String sessionId;      
	private long creationTime;
	private long lastAccessedTime;  
	private long currentAccessedTime;
	/**
	 * While true, getLastAccessedTime reports -1 whatever time has been recorded.
	 */
	private boolean newSession = true;
	/**
	 * Settled in the constructor when cookies are disabled; otherwise it stays false until
	 * setSessionTrackingMechanismDetermined is called.
	 */
	private boolean sessionTrackingMechanismDetermined = false;
	private boolean usingCookies = false;
	private boolean usingURL = false;
	private int maxInactive;	
	private boolean invalidated = false;

	public SEHttpSession (SessionManager sessionManager, String id) {
		creationTime = System.currentTimeMillis();
		lastAccessedTime = -1;
		currentAccessedTime = creationTime;		
		setSessionManager(sessionManager);
		sessionId = id;
		
		SessionManagerConfiguration config = sessionManager.getConfiguration();		
		int invalidationTime = config.getSessionTimeout();
		boolean cookiesEnabled = config.getCookiesEnabled();
		boolean urlRewriting = config.getUrlRewritingEnabled();
				
		// The configured timeout is treated as milliseconds and maxInactive as seconds: 1800000
		// gives 1800. Integer division drops the remainder, so 1500 gives 1.
		maxInactive= invalidationTime/1000;
		
		// With cookies and URL rewriting both disabled, the mechanism counts as determined while
		// usingCookies and usingURL both stay false.
		if ( !cookiesEnabled ) {
			sessionTrackingMechanismDetermined = true;
			if ( urlRewriting ) { usingURL = true; }			
		}
	}

	public boolean isInvalidated() {
		return invalidated;
	}
	
	public void setSessionManager (SessionManager sessionManager) {
		this.sessionManager=SessionHelper.castToNacSessionManager(sessionManager);
	}

	private void setValuesUnSer ( Hashtable h) {
		valuesUnSer = h;
	}
	
	private void setValuesSer (Hashtable h) {
		valuesSer = h;
	}
	
	/**
	 * Replaces both tables with empty ones and drops any attributes; this is needed after
	 * deserialization because the transient tables are null then.
	 */
	public void init () {
		setValuesSer( new Hashtable() );       
		setValuesUnSer( new Hashtable() );
	}
	
	public void setAttributes (Map m, boolean allSerializable) {

		// The map must be a Hashtable, because it is adopted without a copy as the serializable
		// table itself; the non-serializable table is left as it was.
		if (allSerializable) { 
			setValuesSer((Hashtable) m); 
		}
		else {
			Iterator it = m.keySet().iterator();
			while ( it.hasNext() ) {
				String name = (String) it.next();
				Object value = (Object) m.get(name);
				putValue(name, value);
			}
		}
	}
	
	public void setNewSession (boolean b) {
		newSession = b;
	}
	
	public void setSessionTrackingMechanismDetermined (boolean b) {
		sessionTrackingMechanismDetermined = b;
	}

	public void setUsingCookies (boolean b) {
		usingCookies = b;
	}
	
	public void setUsingUrlRewriting (boolean b) {
		usingURL = b;
	}

	public void setLastAccessedTime (long t) {
		// The previous current time moves into lastAccessedTime: created at t0 and then called
		// with t1 gives last t0 and current t1.
		lastAccessedTime = currentAccessedTime;
		currentAccessedTime = t;

		sessionManager.updateOrder(sessionId);
	}

	public String getId () {
		return sessionId;
	}

	public HttpSessionContext getSessionContext () {
		return sessionManager;
	}

	public SessionManager getSessionManager () {
		return sessionManager;
	}
	
	public javax.servlet.ServletContext getServletContext () {
		SessionManagerConfiguration config = sessionManager.getConfiguration();
		return config.getServletContext();
	}

	public long getCreationTime () {
		return creationTime;
	}

	public long getLastAccessedTime () {
		if (newSession) { return -1; }
		return lastAccessedTime;
	}

	public long getCurrentAccessedTime () {
		return currentAccessedTime;
	}

	public void invalidate () {
		// The flag is set before the tables are emptied and before the manager is asked to remove
		// this session.
		invalidated = true;
		removeValuesSer();
		removeValuesUnser();
		sessionManager.removeSession(this);
	}

	private void removeValuesSer() {
		Enumeration keys = valuesSer.keys();
		while (keys.hasMoreElements()) {

			String key = (String) keys.nextElement();
			removeValue(key);            
		}
	}
	
	private void removeValuesUnser() {
		Enumeration keys = valuesUnSer.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			removeValue(key);            
		} 
	}    
		
	public void setAttribute (java.lang.String name, java.lang.Object value) {
		putValue(name, value);
	}

	public Object getAttribute(java.lang.String name) {
		return getValue(name);
	}

	public void removeAttribute(java.lang.String name) {
		removeValue(name);
	}

	public Enumeration getAttributeNames() {
		// Names are copied into a new Vector, so the returned enumeration does not see later
		// changes; serializable names come first.
		if (valuesSer.size()==0 && valuesUnSer.size()==0) {
			Vector v = new Vector();
			return v.elements();
		}

		Vector v = new Vector(valuesSer.size()+valuesUnSer.size());

		Enumeration serKeys = valuesSer.keys();
		while (serKeys.hasMoreElements()) {
			v.addElement(serKeys.nextElement());
		}
		
		Enumeration unSerKeys = valuesUnSer.keys();
		while (unSerKeys.hasMoreElements()) {
			v.addElement(unSerKeys.nextElement());
		}

		return v.elements();
	}

	public String[] getValueNames() {
		Enumeration namesEnum = getAttributeNames();
		Vector v = new Vector();
		while (namesEnum.hasMoreElements()) {v.addElement((String)namesEnum.nextElement());}
		String[] names = new String[v.size()];
		for (int i=0; i<names.length; ++i) { names[i] = (String)v.elementAt(i); }
		return names;
	}

	public void putValue(java.lang.String name, java.lang.Object value) {
		// A name lives in only one table; putting a value of the other kind under an existing
		// name drops the old entry. A null value removes the attribute.
		if (value == null) {
			removeValue(name);
			return;
		}
		if (SessionHelper.isSerializable(value)) {
			valuesUnSer.remove(name);
			valuesSer.put(name, value);
		}
		else {
			valuesSer.remove(name);
			valuesUnSer.put(name, value);
		}
	}

	public Object getValue(java.lang.String name) {

		// The serializable table is searched first; null is returned when the name is in neither
		// table.
		Object o = valuesSer.get(name);
		if (o!=null) { return o; }

		return valuesUnSer.get(name);
	}

	public void removeValue(java.lang.String name) {

		// Only one table is changed: if the serializable table held the name, the non-serializable
		// table is not searched.
		Object val = valuesSer.remove(name);

		if (val==null) {
			val = valuesUnSer.remove(name);
		}
	}

	public boolean isNew() {
		return newSession;
	}

	public boolean isSessionTrackingMechanismDetermined() {
		return sessionTrackingMechanismDetermined;
	}

	public boolean isUsingCookies () {
		return usingCookies;
	}

	public boolean isUsingUrlRewriting () {
		return usingURL;
	}

	public int getMaxInactiveInterval() {
		return maxInactive;
	}

	public void setMaxInactiveInterval(int interval) {
		// The value is stored as given, in seconds, with no conversion, unlike the constructor,
		// which divides the configured timeout by 1000.
		maxInactive = interval;
	}
}
