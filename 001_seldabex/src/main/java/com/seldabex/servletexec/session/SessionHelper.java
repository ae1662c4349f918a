package com.seldabex.servletexec.session;

import com.seldabex.servletexec.SEHttpSessionContext;
import com.seldabex.servletexec.ServletExec;

import java.io.Externalizable;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * Provides a collection of methods for the setup and use of the session
 * managment facilities in a servletExec environment.
 */
public final class SessionHelper
{

	public static final int SERIALIZABLE_TYPE = 0;
	public static final int UNSERIALIZABLE_TYPE = 1;
	public static final int ANY_TYPE = 2;

	/**
	 * Returns the session manager as an SEHttpSessionContext, or
	 * <code>null</code> if it is not one.
	 */
	public static final SEHttpSessionContext castToNacSessionManager(
			SessionManager sessionManager )
	{
		if( isNacImpl( sessionManager ) )
			return (SEHttpSessionContext) sessionManager;
		else
			return null;
	}

	/**
	 * Do a quick check to see if the session manager class can be cast into a
	 * SEHttpSessionContext.
	 * 
	 * @param sessionManager the session manager to check
	 */
	public static final boolean isNacImpl( SessionManager sessionManager )
	{
		return sessionManager instanceof SEHttpSessionContext;
	}

	/**
	 * Creates and returns a SessionManager given by the class name.
	 * 
	 * @param sessionManagerClassName specifies the class name of the
	 *            SessionManager
	 * @return SessionManager, or <code>null</code> if it could not be created
	 */
	public static final synchronized SessionManager createWebAppSessionManager(
			String sessionManagerClassName )
	{
		SessionManager sessionManager = null;
		if( sessionManagerClassName != null && sessionManagerClassName.trim().length() > 0 )
		{
			try
			{
				// Load and initialize the class with the context class loader.
				Class sessionManagerClass = Class.forName( sessionManagerClassName, true, Thread
						.currentThread().getContextClassLoader() );
				sessionManager = (SessionManager) sessionManagerClass.newInstance();
			}
			catch( Exception e )
			{
				ServletExec.logException( e );
			}
		}
		return sessionManager;
	}

	/**
	 * Returns the difference in seconds from the last access to a session, to
	 * the current time.
	 * 
	 * @param session the session
	 * @return a long value representing the time difference in seconds
	 */
	public static final long getInactiveTime( Session session )
	{
		// Integer division truncates: 2999 ms of inactivity counts as 2 seconds.
		return (System.currentTimeMillis() - session.getCurrentAccessedTime()) / 1000;
	}

	/**
	 * Gets the names of the objects associated with this session, filtered
	 * by type.
	 * 
	 * @param session the session object
	 * @param desiredType <br>
	 * <b>SERIALIZABLE_TYPE</b> - only objects implementing
	 * java.io.Serializable or java.io.Externalizable <br>
	 * <b>UNSERIALIZABLE_TYPE</b> - only objects not implementing
	 * java.io.Serializable or java.io.Externalizable <br>
	 * @return a Collection of names of the objects
	 */
	public static final Collection getAttributeNamesByType( Session session, int desiredType )
	{
		Collection filteredNames = new ArrayList();

		Enumeration attributeNames = session.getAttributeNames();
		while( attributeNames.hasMoreElements() )
		{
			String name = (String) attributeNames.nextElement();
			Object value = session.getAttribute( name );
			boolean serializable = isSerializable( value );
			if( desiredType == UNSERIALIZABLE_TYPE && !serializable )
				filteredNames.add( name );
			else if( desiredType == SERIALIZABLE_TYPE && serializable )
				filteredNames.add( name );
		}
		return filteredNames;
	}

	/**
	 * Return <code>true</code> if the object is serializable.
	 * 
	 * @param object the object to check
	 * @return <code>true</code> if the object is serializable
	 */
	public static final boolean isSerializable( Object object )
	{
		// Externalizable already extends Serializable, so the second check never changes the
		// result. Null gives false.
		return object instanceof Serializable || object instanceof Externalizable;
	}

	/**
	 * Gets the attributes for the session and stores them in a
	 * <code>Map</code>.
	 * 
	 * @param session the session
	 * @return a <code>Map</code> containing attributes for the session
	 */
	public static final Map getAttributeMap( Session session )
	{
		return getAttributeMapByType( session, ANY_TYPE );
	}

	/**
	 * Gets the attributes for the session according to the
	 * <code>desiredType</code> and stores them in a <code>Map</code>.
	 * 
	 * @param session the session
	 * @param desiredType <br>
	 * <b>SERIALIZABLE_TYPE</b> - only objects implementing
	 * java.io.Serializable or java.io.Externalizable <br>
	 * <b>UNSERIALIZABLE_TYPE</b> - only objects not implementing
	 * java.io.Serializable or java.io.Externalizable <br>
	 * <b>ANY_TYPE</b> - all objects <br>
	 * @return a <code>Map</code> containing attributes for the session
	 */
	public static final Map getAttributeMapByType( Session session, int desiredType )
	{
		Map map = new Hashtable();

		Enumeration attributeNames = session.getAttributeNames();
		while( attributeNames.hasMoreElements() )
		{
			String name = (String) attributeNames.nextElement();
			Object value = session.getAttribute( name );
			if( desiredType == ANY_TYPE )
				map.put( name, value );
			else
			{
				boolean serializable = isSerializable( value );
				if( desiredType == UNSERIALIZABLE_TYPE && !serializable )
					map.put( name, value );
				else if( desiredType == SERIALIZABLE_TYPE && serializable )
					map.put( name, value );
			}
		}
		return map;
	}

}
