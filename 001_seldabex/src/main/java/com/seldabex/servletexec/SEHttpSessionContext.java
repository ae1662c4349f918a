package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import com.seldabex.servletexec.session.Session;
import com.seldabex.servletexec.session.SessionHelper;
import com.seldabex.servletexec.session.SessionManager;
import com.seldabex.servletexec.session.SessionManagerConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;

import java.util.Base64;

/**
 * The SEHttpSessionContext class holds session objects, creates session ids,
 * manages the session data file swap directory and configuation settings.
 *
 */
public final class SEHttpSessionContext
	extends SessionManager
	implements Runnable
{
	private final static String SESSION_FILE_EXTENSION = ".data";

	private Hashtable         sessions        = new Hashtable();
	private Vector        orderedSessions = new Vector();  // fifo to swap out sessions

	private Hashtable         swappedSessions        = new Hashtable();
	/* orderedSwappedSessions keeps the ids of swapped sessions, oldest
	 * first, so a victim can be picked quickly when the maximum number
	 * of sessions is reached.
	 */
	private Vector        orderedSwappedSessions = new Vector();

	private long                      nextId          = 0;
	private MessageDigest             md              = null;
	private Base64.Encoder    base64Encoder   = Base64.getEncoder();

	private SecureRandom  secureRandom    = new SecureRandom();


	private int  maxActiveSessions = 0;

	/**
	 * @return maxActiveSessions
	 */
	public   int getMaxActiveSessions() { return maxActiveSessions; }
	/**
	 * Resets maxActiveSessions to the current number of sessions.
	 */
	public   void resetMaxActiveSessions() {
		maxActiveSessions = sessions.size();
	}
	/**
	 * @return the number of active sessions
	 */
	public   int getNumCurrentActiveSessions() { return sessions.size(); }
	/**
	 * @return the number of swapped sessions
	 */
	public   int getNumSwappedSessions() { return swappedSessions.size(); }


	private int invalidationinterval;
	private int swapinterval;
	private boolean persistence;
	private String swapdirectory;
	private int maxresidents;
	private int maxsessions;
	private int invalidationtime;

	private boolean cookies;
	private boolean urlrewriting;
	private boolean protocolswitchrewriting;

	private boolean sessionsEnabled;

	private String cookieName;
	private String cookieComment;
	private String cookieDomain;
	private int    cookieMaxAge;
	private String cookiePath;
	private boolean cookieSecure;

	private SESessionManagerConfiguration config = null;

	private String serverHost;
	private String applName = null;
	private ApplClassLoader applLoader = null;

	private ApplicationInfo  applInfo  = null;

	private String                 swapDirectoryPath;
	private SessionSwapper    swapper;
	private Thread                 invalidator;
	private String                 invalidatorThreadName;
	private ServletContext         context;

	private volatile boolean stayAlive = true;
	private boolean initialized = false;

	private void setCookieName(String s)
	{
		cookieName = s;
	}

	private void setCookieComment(String s)
	{
		cookieComment = s;
	}

	private void setCookieDomain(String s)
	{
		cookieDomain = s;
	}

	private void setCookieMaxAge(int i)
	{
		cookieMaxAge = i;
	}

	private void setCookiePath(String s)
	{
		cookiePath = s;
	}

	private void setCookieSecure(boolean b)
	{
		cookieSecure = b;
	}

	private void setInvalidationInterval(int in)
	{
		invalidationinterval = in;
	}

	private void setSwapinterval(int in)
	{
		swapinterval = in;
	}

	private void setPersistence(boolean b)
	{
		persistence = b;
	}

	private void setSwapDirectory(String s)
	{
		swapdirectory = s;
		// The swap path is built from the preferences folder, host, internal application name and
		// directory name, and ends with a separator so file names can be appended directly.
		swapDirectoryPath = ServletExec.prefFolder + serverHost + ServletExec.FS + ApplicationInfo.convertToInternalName(applName) + ServletExec.FS + swapdirectory + ServletExec.FS;

		// create the swap directory if it doesn't exist
		java.io.File dir = new java.io.File(swapDirectoryPath);
		// mkdirs() creates any missing parent directories. Failure is only reported, not thrown.
		dir.mkdirs();
		if (dir.exists() == false)
		{
			Object[] args = {swapDirectoryPath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"),args));
		}
		else if (dir.canWrite() == false && ServletExec.context.getServerType() != 4)
		{
			Object[] args = {swapDirectoryPath};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"),args));
		}
	}

	private void setMaxresidents(int in)
	{
		maxresidents = in;
		// The swapper runs only when sessions are enabled and more sessions are allowed than can
		// stay resident.
		if (sessionsEnabled && maxsessions > maxresidents) swapper.startRunning();
		else swapper.stopRunning();
	}

	private void setMaxsessions(int in)
	{
		maxsessions = in;
		if (sessionsEnabled && maxsessions > maxresidents) swapper.startRunning();
		else swapper.stopRunning();
	}

	private void setInvalidationtime(int in)
	{
		invalidationtime = in;
	}

	private void setCookiesEnabled(boolean b)
	{
		cookies = b;
	}

	private void setUrlrewriting(boolean b)
	{
		urlrewriting = b;
	}

	private void setProtocolswitchrewriting(boolean b)
	{
		protocolswitchrewriting = b;
	}

	private void setSessionsEnabled(boolean b)
	{
		sessionsEnabled = b;
		if (sessionsEnabled)
		{
			startRunningInvalidator();
			if (maxsessions > maxresidents) swapper.startRunning();
			else swapper.stopRunning();
		}
		else
		{
			stopRunningInvalidator();
			swapper.stopRunning();
		}
	}

	public SEHttpSessionContext()
	{
	}

	public ServletContext getServletContext()
	{
		return context;
	}


	// ------------------------------------------------- SessionManager methods

	public void setConfiguration(SessionManagerConfiguration conf)
	{
		config = (SESessionManagerConfiguration)conf ;
		// Before init the fields are set directly, because the swapper and invalidator threads do
		// not exist yet and the setters would start or stop them.
		if (initialized == true)
		{
			setSessionsEnabled(config.getSessionsEnabled());
			setMaxresidents(config.getMaxResidents());
			setMaxsessions(config.getMaxSessions());
		}
		else
		{
			sessionsEnabled = config.getSessionsEnabled();
			maxresidents = config.getMaxResidents();
			maxsessions = config.getMaxSessions();
		}
		setInvalidationtime(config.getSessionTimeout());
		setInvalidationInterval(config.getInvalidationInterval());
		setCookiesEnabled(config.getCookiesEnabled());
		setUrlrewriting(config.getUrlRewritingEnabled());
		setProtocolswitchrewriting(config.getProtSwitchRewriteEnabled());
		setCookieName(config.getCookieName());
		setCookieMaxAge(config.getCookieMaxAge());
		setCookiePath(config.getCookiePath());
		setCookieDomain(config.getCookieDomain());
		setCookieSecure(config.getCookieSecureEnabled());
		setCookieComment(config.getCookieComment());
		setSwapinterval(config.getSwapInterval());
		setPersistence(config.getPersistenceEnabled());
		// This comes last because setSwapDirectory needs serverHost and applName, which init sets
		// beforehand.
		setSwapDirectory(config.getSwapDirectoryName());
	}

	public SessionManagerConfiguration getConfiguration()
	{
		return config;
	}

	/**
	 * Initializes the manager once for its web application.
	 */
	public void init(SessionManagerConfiguration conf)
	{
		if (initialized == false)
		{
			SESessionManagerConfiguration c = (SESessionManagerConfiguration)conf;
			serverHost = c.getServerHost();
			applName = c.getApplInfo().getName();
			// The configuration must be applied before initForWebApp, which reads the swap path
			// and thread settings from it.
			setConfiguration(conf);
			initForWebApp();
			initialized = true;
		}
	}

	private void initForWebApp()
	{
		String serverHost = ProductInfo.PRODUCT_NAME + ": Session Invalidation Thread: host=" + this.serverHost + ", app=" + applName;
		invalidatorThreadName = serverHost;
		context = config.getServletContext();
		// The context class loader is kept so swapped attributes are deserialized with the
		// application's classes.
		applLoader = (ApplClassLoader)Thread.currentThread().getContextClassLoader();

		try
		{
			md = MessageDigest.getInstance("SHA");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		// set up and initialize any swapped sessions
		InitSwappedSessions();
		// initalize the swapper thread
		swapper = new SessionSwapper(this, this.serverHost, applName);
		swapper.startRunning();
		// start the invalidation thread
		startRunningInvalidator();
	}

	private void startRunningInvalidator()
	{
		//allow start after stop and destroy
		stayAlive = true;
		if (invalidator == null || invalidator.isAlive() == false)
		{
			invalidator = new Thread(this);
			invalidator.setName(invalidatorThreadName);
			invalidator.setPriority(Thread.MIN_PRIORITY);
			invalidator.start();
		}
	}

	private void stopRunningInvalidator()
	{
		stayAlive = false;
		if (invalidator != null)
		{
			try
			{
				invalidator.interrupt();
				// don't hang if thread it stuck
				invalidator.join(3000);
			}
			catch(InterruptedException ie)
			{
				// stop waiting
			}
			finally
			{
				invalidator = null;
			}
		}
	}

	public void run()
	{
		while(stayAlive)
		{
			try
			{
				if(sessionsEnabled)
				{
					try
					{
						Thread.sleep(invalidationinterval);
					}
					catch(InterruptedException ie)
					{
						// continue, thread will die if dead
						if(stayAlive == false) break;
					}

					// The Hashtable key enumeration tolerates sessions
					// being created or removed while we're in the loop.
					Enumeration ids = getSessionIds();
					long time = System.currentTimeMillis();
					while(ids.hasMoreElements())
					{
						String id = (String)ids.nextElement();
						Session session = (Session)sessions.get(id);
						if (session!= null)
						{
							try
							{
								long currentAccessed =  session.getCurrentAccessedTime();
								int  maxInactive = session.getMaxInactiveInterval();
								// A max inactive interval of -1 means the session never times out.
								// Seconds are converted to milliseconds here; for example 1800
								// gives an expiry 1,800,000 ms after the last access.
								if(maxInactive != -1)
									if(time >= currentAccessed + (maxInactive*1000))
									{
										// retrieve the deserialized version of the session
										if (isSessionSwapped(id)) {
											// A swapped session has no attributes in memory.
											// Reading it back first lets the destroy listeners and
											// unbinding see the real attributes.
											session = getSwappedSession(id);
										}
										/*
										 * fire sessionDestroyed() before the
										 * attributes are unbound, so the
										 * listeners can still find them
										 */
										sessionDestroyedEvent(new HttpSessionEvent(session));
										Enumeration names = session.getAttributeNames();
										String name = null;
										while(names.hasMoreElements())
										{
											name = (String)names.nextElement();
											Object value = session.getAttribute(name);
											// removeAttribute() is called before valueUnbound()
											if(value != null)
											{
												session.removeAttribute(name);
												HttpSessionBindingEvent event = new HttpSessionBindingEvent(session,name,value);
												if(value instanceof HttpSessionBindingListener)
												{
													((HttpSessionBindingListener)value).valueUnbound(event);
												}
												session.sessionAttributeRemovedEvent(event);
											}
										}
										// Removal from the maps comes before invalidate(), so the
										// session is not found again while it is being released.
										removeSession(session);
										// release access to members
										session.invalidate();
									}
							}
							catch(IllegalStateException ise)
							{
								// session has been invalidated by app before time was up
								// clean up resources
								removeSession(session);
								session.invalidate();
							}
							// check if we need to exit
							if(stayAlive == false) break;
						}
					}
					// The loop continues only while sessions are enabled. If they are disabled,
					// control falls through to the break below and the thread ends.
					continue;
				}
			}
			catch (Throwable t)
			{
				ServletExec.logException(t);
				// Any failure in one pass is logged and the thread keeps running, so one bad
				// session cannot stop invalidation.
				continue;
			}
			break;
		}
	}

	public void swapOldestSession()
	{
		// The oldest resident session is at the front because createSession appends ids and
		// updateOrder moves accessed ids to the end.
		String oldestId = (String)orderedSessions.firstElement();
		if(oldestId != null)
		{
			Session session = getSessionById(oldestId, null, false);
			// When residents equal the session limit there is nothing to swap to, so the oldest
			// session is invalidated instead of written out.
			if(maxresidents == maxsessions)
			{
				// in the special case of wanting the maximum of active
				// sessions to be the max allowable active sessions, we cannot
				// send the oldest session out for writing
				session.invalidate();
				return;
			}
			session.sessionWillPassivate();

			File file = new File(swapDirectoryPath + oldestId + SESSION_FILE_EXTENSION);
			// serialize session and attributes of type 0 only
			serializeSessionAndAttributes(session,file,0);
			// the write failed and the file was deleted, so the session stays resident
			if(file.exists() == false)
			{
				session.sessionDidActivate();
				return;
			}
			// reset session attributes to an empty Hashtable
			((SEHttpSession)session).setAttributes(new Hashtable(),true);

			// store id in collection of swapped sessions
			swappedSessions.put(oldestId, "");
			// remove id from collection of active session ids
			orderedSessions.removeElement(oldestId);
			// add id to collection of swapped session ids
			orderedSwappedSessions.addElement(oldestId);
		}

		// invalidate the oldest swapped session if the session limit is reached
		if(sessions.size() >= maxsessions)
		{
			String oldestSwappedId = (String)orderedSwappedSessions.firstElement();
			if(oldestSwappedId != null)
			{
				HttpSession swappedSession = (HttpSession)sessions.get(oldestSwappedId);
				if(swappedSession != null) swappedSession.invalidate();
			}
		}
	}

	public Enumeration getSessionIds()
	{
		return sessions.keys();
	}

	public Enumeration getIds()
	{
		return new Hashtable().keys();
	}

	public HttpSession getSession(String sessionId)
	{
		return null;
	}

	public Session getSessionById(String id, HttpServletRequest req, boolean updateLastAccessed)
	{
		Session session = null;
		// A swapped session is restored from disk on lookup and its swap file is consumed.
		if (swappedSessions.get(id) == null) session = (Session)sessions.get(id);
		else session = getSwappedSession(id);

		if(updateLastAccessed && session != null)
		{
			session.setLastAccessedTime(System.currentTimeMillis());
		}

		return session;
	}

	private Session getSwappedSession(String id)
	{
		synchronized(sessions)
		{
			// another thread may have restored the session already
			if (swappedSessions.get(id) == null) return (Session)sessions.get(id);
			Session session = readSwappedSessionAttributes(id);
			if (session != null) session.sessionDidActivate();
			return session;
		}
	}

	/**
	 *  Invoked when swapping out a session to disk.
	 *
	 *  Writes the session followed by a map of its attributes; type 2 writes all attributes.
	 */
	private void serializeSessionAndAttributes(Session session, File file, int type)
	{
		FileOutputStream fout = null;
		ObjectOutputStream out = null;

		IOException ioe = null;
		try
		{
			fout = new FileOutputStream(file);
			out = new ObjectOutputStream(fout);
			out.writeObject(session);
			Map map = null;
			// Type 2 is used at shutdown and writes every attribute. Any other type writes only
			// type-0 attributes.
			if (type == 2)
 				map = SessionHelper.getAttributeMap(session);
			else map = SessionHelper.getAttributeMapByType(session,0);
			out.writeObject(map);
		}
		catch(IOException e)
		{
			ioe = e;
		}
		finally
		{
			try
			{
				if(out != null) out.close();
				if(fout != null) fout.close();
			} catch (Exception e) {}
			out = null;
			fout = null;
		}
		// On a write error the partial file is deleted so a truncated swap file is never read back
		// later.
		if(ioe != null)
		{
			ServletExec.logException(ioe);
			file.delete();
		}
	}

	/**
	 *  Invoked when being swapped in from disk.
	 *
	 *  Read the serialized session attributes and assign them to the given session.
	 */
	private Session deserializeSessionAttributes(Session session, File file)
	{
		FileInputStream fin = null;
		SessionObjectInputStream in = null;

		try
		{
			fin = new FileInputStream(file);
			in = new SessionObjectInputStream(fin);
			in.setApplicationLoader(applLoader);
			// The session object stored first in the file is skipped. The in-memory session keeps
			// its identity and only the attribute map is restored.
			in.readObject(); // skip the serialized session object
			Hashtable attributes = (Hashtable)in.readObject();
			((SEHttpSession)session).setAttributes(attributes,true);
		}
		catch(Exception e)
		{
			ServletExec.logException(e);
			// If the attributes cannot be read, the session is invalidated and null is returned to
			// the caller.
			session.invalidate();
			session = null;
		}
		finally
		{
			try
			{
			if(in != null) in.close();
			if(fin != null) fin.close();
			} catch (Exception e) {}
			in = null;
			fin = null;
		}
		// The file is deleted whether or not reading succeeded, so each swap file is consumed at
		// most once.
		file.delete();
		return session;
	}

	/**
	 *  Read the serialized session attributes and assign them to the stored session.
	 */
	private Session readSwappedSessionAttributes(String id)
	{
		// remove from list of swapped sessions
		orderedSwappedSessions.removeElement(id);

		File file = new File(swapDirectoryPath + id + SESSION_FILE_EXTENSION);
		// the swap file is gone, so drop the session
		if(file.exists() == false)
		{
			sessions.remove(id);
			swappedSessions.remove(id);
			return null;
		}

		Session session = (Session)sessions.get(id);
		session = deserializeSessionAttributes(session, file);

  		swappedSessions.remove(id);
		return session;
	}

	public Session createSession(javax.servlet.http.HttpServletRequest req)
	{
		if(sessionsEnabled == false) return null;

		String sessionId = nextSessionId();
		SEHttpSession session = new SEHttpSession(this, sessionId);
		synchronized(sessions)
		{
			// This applies only when no swapping is configured (maxsessions <= maxresidents).
			// Making room evicts the oldest swapped session first, otherwise the oldest resident
			// one.
			if(maxsessions <= maxresidents && sessions.size() >= maxsessions)
			{
				if(orderedSwappedSessions.isEmpty() == false)
				{
					String oldestSwappedId = (String)orderedSwappedSessions.firstElement();
					if(oldestSwappedId != null)
					{
						HttpSession swappedSession = (HttpSession)sessions.get(oldestSwappedId);
						if(swappedSession != null) swappedSession.invalidate();
					}
				}
				else
				{
					String oldestId = (String)orderedSessions.firstElement();
					if(oldestId != null)
					{
						Session aSession = getSessionById(oldestId,null,false);
						// An id whose session can no longer be found is only dropped from the
						// order list, so no session is evicted in that case.
						if (aSession == null) orderedSessions.removeElement(oldestId);
						else aSession.invalidate();
					}
				}
			}
			sessions.put(sessionId, session);
			// maxActiveSessions records the high-water mark of the sessions map size.
			if(sessions.size() > maxActiveSessions) maxActiveSessions = sessions.size();
		}
		// New ids go to the end of the list, so the front stays the oldest candidate for swapping.
		orderedSessions.addElement(sessionId);
		return session;
	}

	/**
	 * remove session from all sessions cache and if the session has
	 * been swapped out, remove from the swapped session cache too
	 *
	 */
	public void removeSession(Session s) {
		String id = s.getId();
		sessions.remove(id);
		orderedSessions.removeElement(id);
		swappedSessions.remove(id);
		orderedSwappedSessions.removeElement(id);
	}


	/**
	 * Synchronized because the shared digest and counter must not be updated by two threads at
	 * once between update() and digest().
	 */
	private synchronized String nextSessionId()
	{
		// The counter wraps back to 1 before reaching Long.MAX_VALUE, so it never overflows into
		// negative values.
		if(nextId < Long.MAX_VALUE - 1) nextId+=1;
		else nextId = 1;
		long currentTime = System.currentTimeMillis();
		// The time, the counter and 16 fresh random bytes all feed the digest. Even two calls in
		// the same millisecond differ in counter and randomness.
		updateMessageDigest(currentTime);
		updateMessageDigest(nextId);
		byte[] random = new byte[16];
		secureRandom.nextBytes(random);
		md.update(random);
		byte[] shaId = md.digest();
		String base64Id = base64Encoder.encodeToString(shaId);
		// The last Base64 character is dropped and '/' becomes '-'. A 20-byte SHA digest encodes
		// to 28 characters ending in one '=' pad, so the id is 27 characters with no '/'.
		return base64Id.substring(0, base64Id.length() - 1).replace('/','-');
	}

	private void updateMessageDigest(long l)
	{
		// Feeds the long to the digest low byte first, all 8 bytes. For example, 0x0102 gives
		// 0x02, 0x01 and then six zero bytes.
		for(int i=0; i<8; i++)
		{
			md.update((byte)l);
			l >>>= 8;
		}
	}

	private void InitSwappedSessions()
	{
		File swapDir = new File(swapDirectoryPath);
		String[] files = swapDir.list();

		// the swap directory is missing or can't be read
		if(files == null) return;

		for(int i = 0; i < files.length; i++)
		{
			if(files[i].endsWith(SESSION_FILE_EXTENSION))
			{
				// Leftover swap files are deleted unless both sessions and persistence are
				// enabled. Otherwise they are loaded as swapped sessions.
				if(sessionsEnabled == false || persistence == false)
				{
					File file = new File(swapDirectoryPath + files[i]);
					file.delete();
				}
				else
					getSwappedSessionInfo(files[i].substring(0,files[i].length()-SESSION_FILE_EXTENSION.length()));
			}
		}
	}

	private void getSwappedSessionInfo(String id)
	{
		File file = new File(swapDirectoryPath + id + SESSION_FILE_EXTENSION);
		if(file.exists() == false) return;
		FileInputStream fin = null;
		ObjectInputStream in = null;
		boolean readProblem = false;

		try
		{
			fin = new FileInputStream(file);
			in = new ObjectInputStream(fin);
			Session session = (Session)in.readObject();
			session.setSessionManager(this);
			((SEHttpSession)session).init();
			sessions.put(id, session);
			if(sessions.size() > maxActiveSessions) maxActiveSessions = sessions.size();
			swappedSessions.put(id, "");
			// insert in orderedSwappedSessions sorted by getCurrentAccessedTime()
			boolean inserted = false;
			// Keeps orderedSwappedSessions sorted by last access, oldest first. Insertion happens
			// before the first session that was accessed later, and ties go after existing
			// entries.
			for(int i=0; i<orderedSwappedSessions.size(); i++)
			{
				String thisId = (String)orderedSwappedSessions.elementAt(i);
				Session thisSession = (Session)sessions.get(thisId);
				if(session.getCurrentAccessedTime() < thisSession.getCurrentAccessedTime())
				{
					orderedSwappedSessions.insertElementAt(id, i);
					inserted = true;
					break;
				}
			}
			if(!inserted) orderedSwappedSessions.addElement(id);
		}
		catch(Exception e)
		{
			readProblem = true;
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
					in = null;
				}
				catch(IOException ioe)
				{
				}
			}
			if(fin != null)
			{
				try
				{
					fin.close();
					fin = null;
				}
				catch(IOException ioe)
				{
				}
			}
		}
		// An unreadable swap file is deleted so it is not retried on the next start.
		if(readProblem)
		{
			try
			{
				file.delete();
			}
			catch(Exception e)
			{
				ServletExec.logException(e);
			}
		}
	}

	public void destroy()
	{
		// The threads are stopped before sessions are saved or unbound, so they cannot change
		// sessions during shutdown.
		Shutdown();
		initialized = false;
	}

	private void Shutdown()
	{
		Object args[] = {serverHost};
		stopRunningInvalidator();
		swapper.stopRunning();
		/*
		 * with persistence, save the sessions to the swap directory;
		 * otherwise unbind all session attributes
		 */
		if(sessionsEnabled)
		{
			if(persistence == true)
			{
				Enumeration ids = getSessionIds();
				while(ids.hasMoreElements())
				{
					String id = (String)ids.nextElement();
					Session session = (Session)sessions.get(id);
					// Only resident sessions are told they will passivate; swapped ones already
					// were when they were swapped out.
					if (swappedSessions.get(id) == null) session.sessionWillPassivate();
					// remove all attributes of type 1
					Collection nonAttrNames = SessionHelper.getAttributeNamesByType(session,1);
					Iterator it = nonAttrNames.iterator();
					while (it.hasNext()) {
						String name = (String)it.next();
						Object value = session.getAttribute(name);
						session.removeAttribute(name);
						// call attributed removed listeners
						callListenersAttributeRemoved(session,name,value);
					}

					// Swapped sessions already have their file on disk and are not written again.
					if (swappedSessions.get(id) == null) {
						File file = new File(swapDirectoryPath + id + SESSION_FILE_EXTENSION);
						// serialize session and all remaining attributes
						serializeSessionAndAttributes(session,file,2);
				  	}
				}
			}
			else
			{
				Enumeration ids = getSessionIds();
				while(ids.hasMoreElements())
				{
					String id = (String)ids.nextElement();
					Session session = getSessionById(id, null, false);
					Enumeration names = session.getAttributeNames();
					while(names.hasMoreElements())
					{
						String name = (String)names.nextElement();
						Object value = session.getAttribute(name);
						// removeAttribute() is called before valueUnbound()
						session.removeAttribute(name);
						// call attributed removed listeners
						callListenersAttributeRemoved(session,name,value);
					}
				}
			}
		}
	}

	private void  callListenersAttributeRemoved(Session session, String name, Object value) {
		HttpSessionBindingEvent event = new HttpSessionBindingEvent(session,name,value);
		if(value instanceof HttpSessionBindingListener)
		{
			((HttpSessionBindingListener)value).valueUnbound(event);
		}
		session.sessionAttributeRemovedEvent(event);
	}

	/**
	 *  Update the manager with access data for the last access.
	 */
	public void updateOrder(String id)
	{
		// Moves the id to the end, which marks it as most recently used for swapping order.
		orderedSessions.removeElement(id);
		orderedSessions.addElement(id);
	}

	/**
	 *  Returns true if the Session is swapped.
	 */
	public boolean isSessionSwapped(String id) {
		return (swappedSessions.get(id) != null);
	}
}
