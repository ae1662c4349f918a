/*
 * Tracks HTTP sessions for a server host or for one web application. It creates sessions with
 * random SHA-derived ids, invalidates idle ones on a background thread, moves the least recently
 * used ones to files when memory limits apply, and reloads those files after a restart. Every
 * session lives in one Hashtable keyed by id, a second table marks the ids whose values are on
 * disk, and two Vectors keep resident and swapped ids in least-to-most-recent order so eviction
 * can pick a victim. The server-level constructor reads settings from session.properties under the
 * host's preference folder, converting a legacy Session.pref file if needed; both constructors
 * then prepare the swap directory, reload leftover swap files and start the swapper and
 * invalidation thread. Shutdown stops both threads before writing or discarding sessions, and
 * application contexts forward session and attribute events to the application's listeners.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import sun.misc.BASE64Encoder;

/**
 * Implements the servlet HttpSessionContext interface but keeps its real lookup in getTheSession,
 * and is its own Runnable so the invalidation thread executes run on this instance. A swapped-out
 * session stays in sessions as an object whose values were moved to a file; only the
 * swappedSessions entry for its id marks it as swapped.
 */
public final class SEHttpSessionContext implements HttpSessionContext, Runnable {

   // This comment is placed at the top of the session properties file
   private static final String sessionHdr = "# \n\n" + 
                                            "# This file contains the Session Tracking settings.\n" + 
                                            "# \n" +
                                            "# session.inavalidationinterval  - interval in msecs for checking if sessions are invalid\n" + 
                                            "# session.swapinterval           - interval in msecs for checking if too many sessions are in memory\n" + 
                                            "# session.persistence            - enables/disables restoring of sessions after a server restart\n" + 
                                            "# session.swapdirectory          - directory where sessions are stored when they are swapped out\n" + 
                                            "# session.maxresidents           - the number of sessions allowed to be in memory at one time\n" + 
                                            "# session.maxsessions            - the total number of allowed sessions\n" + 
                                            "# session.invalidationtime       - time in msecs a session can be unused before being invalidated\n" + 
                                            "# enable.sessions                - enables/disables session tracking\n" + 
                                            "# enable.cookies                 - enables/disables use of Cookies for sending session ID\n" + 
                                            "# enable.urlrewriting            - enables/disables URL Rewriting for sending session ID\n" + 
                                            "# enable.protocolswitchrewriting - enables/disables URL Rewriting on a protocol switch\n" +
                                            "# session.cookie.name            - named used for session ID Cookie\n" +
                                            "# session.cookie.comment         - comment sent with session ID Cookie\n" +
                                            "# session.cookie.domain          - domain sent with session ID Cookie\n" +
                                            "# session.cookie.maxage          - maximum age of the session ID Cookie\n" +
                                            "# session.cookie.path            - path sent with session ID Cookie\n" +
                                            "# session.cookie.secure          - if true, secure field is sent with session ID Cookie\n";

   /**
    * Length of every generated id: a 20-byte SHA digest encodes to 28 Base64 characters, the last
    * one '=' padding, so keeping 27 drops the padding.
    */
   public  static final int SESSIONIDLEN = 27;

   /**
    * These defaults are mutable statics read when an instance's fields are initialised, so
    * changing one affects contexts created afterwards, not existing ones; intervals are
    * milliseconds.
    */
   public  static int     DEFAULT_INVALIDATION_INTERVAL = 10000;
   public  static int     DEFAULT_SWAP_INTERVAL = 10000;
   public  static boolean DEFAULT_PERSISTENCE = true;
   public  static String  DEFAULT_SWAP_DIRECTORY = "sessionSwap";
   public  static int     DEFAULT_MAX_RESIDENTS = 1024;
   /**
    * Equal to the resident default, so out of the box swapOldestSession and createSession
    * invalidate sessions rather than writing them to disk.
    */
   public  static int     DEFAULT_MAX_SESSIONS = 1024;
   /**
    * 1800000 ms is 30 minutes.
    */
   public  static int     DEFAULT_INVALIDATION_TIME = 1800000;
   public  static boolean DEFAULT_COOKIES = true;
   public  static boolean DEFAULT_URL_REWRITING = false;
   public  static boolean DEFAULT_PROTOCOL_SWITCH_REWRITING = false;
   public  static boolean DEFAULT_SESSIONS_ENABLED = true;

   /* Order is from least recently to most */
   private Vector  orderedSessions = new Vector();
   
   /**
    * Ids of swapped-out sessions, oldest access first; the first element is the one invalidated
    * when the total session limit is reached.
    */
   private Vector  orderedSwappedSessions = new Vector();

   /**
    * Every tracked session keyed by id, swapped ones included; its monitor also guards creation
    * and lookup in createSession and getTheSession.
    */
   private Hashtable sessions = new Hashtable();

   /**
    * Acts as a set of swapped ids: the value stored is always the empty string and only the
    * presence of the key counts.
    */
   private Hashtable swappedSessions = new Hashtable();

   /**
    * Counter mixed into each id digest so that two ids made in the same millisecond still digest
    * different inputs.
    */
   private long    nextId = 0;

   /**
    * Shared SHA instance, left null if the algorithm is unavailable; it is only used inside the
    * synchronized nextSessionId because a MessageDigest keeps state between update and digest.
    */
   private MessageDigest md = null;

   private BASE64Encoder base64Encoder = new BASE64Encoder();

   private SecureRandom random = new SecureRandom();

   /**
    * Created in the constructors after swapped sessions are reloaded; the setters for
    * maxresidents, maxsessions and sessionsEnabled start or stop it.
    */
   private SessionSwapper swapper;

   /**
    * Thread executing run; null while stopped, and replaced rather than restarted because a Java
    * Thread can be started only once.
    */
   private Thread invalidator;

   private String serverHost;

   /**
    * Application name or <code>null</code> if server-level context
    */
   private String applName = null;

   /**
    * Handed to the stream that restores swapped values so classes from the application can be
    * resolved; null for the server-level context.
    */
   private ApplClassLoader applLoader = null;

   /**
    * Source of listener instances; when null every event method returns at once.
    */
   private ApplicationInfo applInfo = null;

   /**
    * Location of swap files
    */
   private String swapDirectoryPath;

   /**
    * Built once in the constructor from the host and, for applications, the app name, and reused
    * for each new invalidation thread.
    */
   private String invalidatorThreadName;

   private ServletContext context;

   /**
    * Volatile so the invalidation thread sees a stop request from stopRunningInvalidator without
    * further locking.
    */
   private volatile boolean stayAlive = true;
   
   /**
    * High-water mark of sessions.size(), raised in createSession and when swap files are reloaded.
    */
   private int maxActiveSessions = 0;

   public int getMaxActiveSessions() {
      return maxActiveSessions;
   }
   
   /**
    * Restarts the high-water mark from the current count, e.g. 40 sessions now after a peak of 300
    * gives 40.
    */
   public void resetMaxActiveSessions() {
      maxActiveSessions = sessions.size();
   }
   
   /**
    * Counts swapped-out sessions too, since they stay in sessions; getNumMemSessions subtracts
    * those.
    */
   public int getCurrentActiveSessions() {
      return sessions.size();
   }

   // define and set defaults for all session properties

   private int     inavalidationinterval = DEFAULT_INVALIDATION_INTERVAL;
   private int     swapinterval = DEFAULT_SWAP_INTERVAL;
   private boolean persistence = DEFAULT_PERSISTENCE;
   private String  swapdirectory = DEFAULT_SWAP_DIRECTORY;
   private int     maxresidents = DEFAULT_MAX_RESIDENTS;
   private int     maxsessions = DEFAULT_MAX_SESSIONS;
   private int     invalidationtime = DEFAULT_INVALIDATION_TIME;
   private boolean cookies = DEFAULT_COOKIES;
   private boolean urlrewriting = DEFAULT_URL_REWRITING;
   private boolean protocolswitchrewriting = DEFAULT_PROTOCOL_SWITCH_REWRITING;
   private boolean sessionsEnabled = DEFAULT_SESSIONS_ENABLED;

   /**
    * Server-level default; the application constructor replaces it with JSESSIONID.
    */
   private String  cookieName = "sesessionid";
   private String  cookieComment = "ServletExec Session Tracking Cookie";
   private String  cookieDomain = null;
   private int     cookieMaxAge = -1; // cookie deleted when browser exits
   private String  cookiePath = "/";
   private boolean cookieSecure = false;

   public String getCookieName() {
      return cookieName;
   }

   public String getCookieComment() {
      return cookieComment;
   }

   public String getCookieDomain() {
      return cookieDomain;
   }

   public int getCookieMaxAge() {
      return cookieMaxAge;
   }

   public String getCookiePath() {
      return cookiePath;
   }

   public boolean getCookieSecure() {
      return cookieSecure;
   }

   public void setCookieName(String name) {
      cookieName = name;
   }

   public void setCookieComment(String comment) {
      cookieComment = comment;
   }

   public void setCookieDomain(String domain) {
      cookieDomain = domain;
   }

   public void setCookieMaxAge(int maxAge) {
      cookieMaxAge = maxAge;
   }

   public void setCookiePath(String path) {
      cookiePath = path;
   }

   public void setCookieSecure(boolean secure) {
      cookieSecure = secure;
   }

   /**
    * Getters report the values loaded from the properties file or set later; interval and time
    * values are milliseconds.
    */
   public int getInavalidationInterval()                 { return inavalidationinterval; }
   public int getSwapinterval()                      { return swapinterval;          }
   public boolean getPersistence()                       { return persistence;           }
   public String getSwapdirectory()                   { return swapdirectory;         }
   public int getMaxresidents()                      { return maxresidents;          }
   public int getMaxsessions()                       { return maxsessions;           }
   public int getInvalidationtime()                  { return invalidationtime;      }
   public boolean getCookiesEnabled()                    { return cookies;               }
   public boolean getUrlrewriting()                      { return urlrewriting;          }
   public boolean getProtocolswitchrewriting()           { return protocolswitchrewriting;          }
   public boolean getSessionsEnabled()                   { return sessionsEnabled;       }
   public String getSwapDirectoryPath()                { return swapDirectoryPath;     }

   public void setInavalidationInterval(int value)      { inavalidationinterval = value; }
   public void setSwapinterval(int value)            { swapinterval = value;          }
   public void setPersistence(boolean value)             { persistence = value;           }
   /**
    * Sets the swap location directly, bypassing the host/swapdirectory layout. A separator is
    * appended when missing because file names are later joined by plain concatenation, e.g.
    * "/var/swap" becomes "/var/swap" plus FS, then id and ".data". Failures to create or write are
    * only printed, never thrown.
    */
   public void setSwapDirectoryPath(String path) {
      // make sure the path ends with a separator
      if (path.endsWith(ServletExec.FS)) {
         swapDirectoryPath = path;
      }
      else {
         swapDirectoryPath = path + ServletExec.FS;
      }

      // create the directory if it doesn't exist
      File f = new File(swapDirectoryPath);
      // mkdirs adds in any intermediate directories,
      // where as mkdir will simply fail
      f.mkdirs();
      // mkdirs also returns false when the directory already exists, so existence is rechecked
      // instead of relying on its result.
      if (!f.exists()) {
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
      }
      else if (!f.canWrite()) {
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
      }
   }
   /**
    * Rebuilds the path as preference folder, host and directory name; unlike the application
    * constructor it includes no application name, and files already in the previous directory stay
    * where they are.
    */
   public void setSwapdirectory(String directory) {
      swapdirectory = directory;
      swapDirectoryPath = ServletExec.prefFolder + serverHost +
                          ServletExec.FS + swapdirectory + ServletExec.FS;
      // create the directory if it doesn't exist
      File f = new File(swapDirectoryPath);
      f.mkdirs();
      if (!f.exists()) {
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
      }
      else if (!f.canWrite()) {
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
      }
   }
   /**
    * Swapping only applies when more sessions are allowed than may stay resident: maxsessions 2048
    * with maxresidents 1024 starts the swapper, while 1024 and 1024 stops it and leaves eviction
    * to createSession.
    */
   public void setMaxresidents(int value) {
      maxresidents = value;
      if (sessionsEnabled && maxsessions > maxresidents) {
         swapper.startRunning();
      }
      else {
         swapper.stopRunning();
      }
   }
   /**
    * Same rule as setMaxresidents, re-evaluated with the new total limit.
    */
   public void setMaxsessions(int value) {
      maxsessions = value;
      if (sessionsEnabled && maxsessions > maxresidents) {
         swapper.startRunning();
      }
      else {
         swapper.stopRunning();
      }
   }
   public void setInvalidationtime(int value)               { invalidationtime = value;      }
   public void setCookiesEnabled(boolean value)            { cookies = value;               }
   public void setUrlrewriting(boolean value)              { urlrewriting = value;          }
   public void setProtocolswitchrewriting(boolean value)   { protocolswitchrewriting = value;         }

   /**
    * Enabling restarts the invalidation thread and applies the swapper rule; disabling stops both,
    * after which createSession returns null.
    */
   public void setSessionsEnabled(boolean value) {
      sessionsEnabled = value;
      if (sessionsEnabled) {
         startRunningInvalidator();
         if (maxsessions > maxresidents) {
            swapper.startRunning();
         }
         else {
            swapper.stopRunning();
         }
      }
      else {
         stopRunningInvalidator();
         swapper.stopRunning();
      }
   }

   public ServletContext getServletContext() {
      return context;
   }

   /**
    * Server-level context: settings come from the host's properties file and the swap directory
    * sits under the host's preference folder. The steps run in dependency order: preferences are
    * read before the swap path is built because swapdirectory may come from them, and swap files
    * are reloaded before the swapper and invalidator start, so both threads see the restored
    * sessions.
    */
   public SEHttpSessionContext(String host, ServletContext servletContext)
   {
      // cache the thread name
      invalidatorThreadName = "ServletExec: Session Invalidation Thread: host=" +
                              host;
      context = servletContext;

      try {
         // "SHA" selects SHA-1, whose 20-byte digest SESSIONIDLEN depends on; a failure is only
         // printed and md stays null.
         md = MessageDigest.getInstance("SHA");
      }
      catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }
      Object[] args1 = {host};
      System.out.println(MessageFormat.format(StatusMsg.getMessage("INIT_SESSION_TRACKING"), args1));

      serverHost = host;

      ReadSessionPrefs();

      swapDirectoryPath = ServletExec.prefFolder + serverHost +
                          ServletExec.FS + swapdirectory + ServletExec.FS;
      // create the directory if it doesn't exist
      File f = new File(swapDirectoryPath);
      f.mkdirs();
      if (!f.exists()) {
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
      }
      else if (!f.canWrite() && (ServletExec.context.getServerType() != 4)) {
         // no write-access warning for server type 4
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
      }
      InitSwappedSessions();

      swapper = new SessionSwapper(this, host);
      swapper.startRunning();

      startRunningInvalidator();

      System.out.println(MessageFormat.format(StatusMsg.getMessage("INITED_SESSION_TRACKING"), args1));
   }

   // Constructor with Application Name as additional parameter for Application Level Session Tracking

   public SEHttpSessionContext(
      String host,
      String applName,
      String webAppPath,
      ApplClassLoader applLoader,
      ApplicationInfo appInfo,
      ServletContext    servletContext)
   {
      // cache the thread name
      invalidatorThreadName = "ServletExec: Session Invalidation Thread: host=" +
                              host + ", app=" + applName;

      // Application-level context: no properties file is read, so defaults apply except the cookie
      // and URL-rewriting values below, and the swap directory gets the application name as an
      // extra level, e.g. prefFolder, host, app, swapdirectory.
      context = servletContext;

      try {
         md = MessageDigest.getInstance("SHA");
      }
      catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }
      Object[] args1 = {host, applName};
      System.out.println(MessageFormat.format(StatusMsg.getMessage("INIT_SESSION_TRACKING_FOR_APP"), args1));

      serverHost = host;
      this.applName   = applName;
      this.applLoader = applLoader;
      this.applInfo   = appInfo;
      /*
       * The JSESSIONID Cookie gets the path of the application.
       */
      // Enabling URL Rewriting by Default and setting the Cookie Name as JSESSIONID
      urlrewriting = true;
      cookieName = "JSESSIONID";
      // Scoping the cookie to webAppPath keeps browsers from sending one application's id with
      // requests for other paths on the host.
      cookiePath = webAppPath;

      swapDirectoryPath = ServletExec.prefFolder + serverHost +
                          ServletExec.FS + applName +
                          ServletExec.FS + swapdirectory + ServletExec.FS;

      // create the directory if it doesn't exist
      File f = new File(swapDirectoryPath);
      f.mkdirs();
      if (!f.exists()) {
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_CREATE"), args));
      }
      else if (!f.canWrite() && (ServletExec.context.getServerType() != 4)) {
         // no write-access warning for server type 4
         Object[] args = {swapDirectoryPath};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_NEED_WRITE_ACCESS"), args));
      }
      // Reloads this application's leftover swap files before its swapper starts.
      InitSwappedSessions();

      // The swapper also receives the application name, matching the per-application swap path.
      swapper = new SessionSwapper(this, host, applName);
      swapper.startRunning();

      startRunningInvalidator();

      System.out.println(MessageFormat.format(StatusMsg.getMessage("INITED_SESSION_TRACKING_FOR_APP"), args1));
   }


   /**
    * If the current thread is still alive only the flag is reset, so a second call while it runs
    * starts no new thread.
    */
   public void startRunningInvalidator() {
      stayAlive = true;
      if (invalidator == null) {
         invalidator = new Thread(this);
         invalidator.setName(invalidatorThreadName);
         // Minimum priority lets the expiry scan yield to other threads where the scheduler
         // honours priorities.
         invalidator.setPriority(Thread.MIN_PRIORITY);
         invalidator.start();
      }
      else if (!invalidator.isAlive()) {
         // A Thread that has already finished cannot be started again, so a new one is created
         // here; in the normal cycle the stop method clears the field, which leads to the create
         // branch above.
         invalidator = new Thread(this);
         invalidator.setName(invalidatorThreadName);
         invalidator.setPriority(Thread.MIN_PRIORITY);
         invalidator.start();
      }
   }

   /**
    * Clearing stayAlive first matters: the interrupt cuts the sleep short, and run then sees the
    * flag false and exits. The join waits at most 3000 ms, and the field is cleared in finally
    * even if the thread is still finishing, so the next start creates a fresh thread.
    */
   public void stopRunningInvalidator() {
      stayAlive = false;
      if (invalidator != null) {
         try {
            invalidator.interrupt();
            invalidator.join(3000);
         }
         catch (InterruptedException e) {}
         finally {
            invalidator = null;
         }
      }
   }

   /**
    * Each pass sleeps inavalidationinterval ms, then scans every id and invalidates sessions idle
    * longer than their own maximum inactive interval. An exception in a pass is logged and the
    * loop goes on; it ends when stayAlive turns false or sessions are disabled.
    */
   public void run() {
      // keep running until shutdown or until sessions are disabled
      while (stayAlive) {
         try {

            if (sessionsEnabled) {

               // sleep until it's time to recheck the session states

               try {
                  // An interrupt while stayAlive is still true only ends the sleep early, and the
                  // scan runs at once.
                  Thread.sleep(inavalidationinterval);
               }
               catch (InterruptedException e) {
                  if (!stayAlive) {
                     break;
                  }
               }

               // get the enumeration first or bad things happen...
               Enumeration enumeration = privateGetIds();
               // One timestamp serves the whole pass; the key enumeration of a Hashtable is not
               // fail-fast, so entries removed while the scan runs do not abort it.
               long time = System.currentTimeMillis();

               while (enumeration.hasMoreElements()) {

                  String id = (String)enumeration.nextElement();

                  // ok, now do a get

                  HttpSession session = (HttpSession)sessions.get(id);

                  // check against null in case something happened between
                  // the time of the enumeration before and now

                  if (session != null) {
                     try {
                        // A value of -1 means the access time has not been set yet.
                        long lastAccess = ((SEHttpSession)session).getCurrentAccessedTime();

                        // fall back to the creation time if the
                        // access time has not been set

                        if (lastAccess == -1) {
                           lastAccess = session.getCreationTime();
                        }
                        int maxInactive = session.getMaxInactiveInterval();
                        // The interval is in seconds and is multiplied as a long to avoid int
                        // overflow; e.g. last access 1,000,000 ms with 1800 s expires once time
                        // reaches 2,800,000. A value of -1 skips the check.
                        if (maxInactive != -1 && time >= lastAccess + (maxInactive * 1000L)) {
                           session.invalidate();
                        }
                     }
                     catch (IllegalStateException e) {
                        // in case the session was invalidated
                        // concurrently and before we get to it
                        session.invalidate();
                     }
                  }

                  if (!stayAlive) {
                     break;
                  }
               }
            }
            else {
               break;
            }
         }
         catch (Throwable t) {
            // Catching Throwable keeps one failed pass from ending the thread.
            ServletExec.logException(t);
         }
      }
   }

   /*
    * Number of sessions currently in memory.
    * Calculated by finding the number of sessions tracked
    * and subtracting the number of swapped sessions.
    */

   public int getNumMemSessions() {

      // Example: 10 tracked sessions with 3 swapped gives 7 resident.
      return sessions.size() - swappedSessions.size();
   }

   /*
    * find the oldest session and swap it out; when every session
    * must stay resident it is invalidated instead
    */

   public void swapOldestSession() {

      // this is the first one added and therefore, the oldest
      String oldestId = (String)orderedSessions.firstElement();

      // When maxresidents equals maxsessions, writing to disk would free no capacity, so the
      // oldest resident session is invalidated instead.
      if (oldestId != null) {
         SEHttpSession session = (SEHttpSession)getTheSession(oldestId);

         if (maxresidents == maxsessions) {
            session.invalidate();
            return;
         }

         // tell the user this session is about to passivate
         session.sessionWillPassivate();

         // Swap file layout shared with Shutdown and the readers: the session object first, then
         // the Hashtable from getValuesSer. After writing, the in-memory table is replaced by an
         // empty one, the id is marked swapped and moved from the resident order to the tail of
         // the swapped order.
         File f = new File(swapDirectoryPath + oldestId + ".data");
         try {
            FileOutputStream fout = new FileOutputStream(f);
            ObjectOutputStream out = new ObjectOutputStream(fout);
            out.writeObject(session);
            out.writeObject(session.getValuesSer());
            session.setValuesSer(new Hashtable());
            swappedSessions.put(oldestId, "");
            orderedSessions.removeElement(oldestId);
            out.close();
            fout.close();
            orderedSwappedSessions.addElement(oldestId);
         }
         catch (IOException e) {
            // A partial file is deleted after a write error.
            ServletExec.logException(e);
            f.delete();
         }
      }

      /* Invalidate oldest swapped session if the sessions are full */
      
      if (sessions.size() >= maxsessions) {
         // Swapped sessions still count toward maxsessions, so at the limit the least recently
         // used swapped one is invalidated to make room.
         String oldestSwappedId = (String)orderedSwappedSessions.firstElement();
         if (oldestSwappedId != null) {     
            HttpSession swappedSession = (HttpSession)sessions.get(oldestSwappedId);
            if (swappedSession != null) {
               swappedSession.invalidate();
            }
         }
      }
   }
   
   /**
    * Enumerates every id, swapped or not, for the invalidator and Shutdown.
    */
   private Enumeration privateGetIds() {
      return sessions.keys();
   }

   public Enumeration getIds() {
      // always empty; sessions are not exposed through this interface
      return new Hashtable().keys();
   }

   /**
    * The interface lookup gives null for any id; real lookups go through getTheSession.
    */
   public HttpSession getSession(String sessionId) {
      return null;
   }

   /**
    * Resident sessions come straight from the table, while swapped ones are first read back from
    * disk, so a lookup can cost file I/O and yields null if the swap file is gone. Holding the
    * sessions monitor keeps a concurrent createSession from changing the tables during a restore.
    */
   public HttpSession getTheSession(String sessionId) {
      synchronized (sessions) {
         if (swappedSessions.get(sessionId) == null) {
            return (HttpSession)sessions.get(sessionId);
         }
         else {
            return getSwappedSession(sessionId);
         }
      }
   }

   private HttpSession getSwappedSession(String sessionId) {

      // remove it so we can put it back at the head later

      orderedSwappedSessions.removeElement(sessionId);
      File f = new File(swapDirectoryPath + sessionId + ".data");
      // Without its file the session's values are gone, so the session is dropped entirely and
      // null returned.
      if (!f.exists()) {
         // have to eliminate the swap entry somewhere so its here
         sessions.remove(sessionId);
         swappedSessions.remove(sessionId);
         return null;
      }
      SEHttpSession session = (SEHttpSession)sessions.get(sessionId);
      FileInputStream fin = null;
      SessionObjectInputStream in = null;
      try {
         fin = new FileInputStream(f);
         in = new SessionObjectInputStream(fin);
         // The application loader lets the stream resolve classes of application-defined attribute
         // values.
         in.setApplicationLoader(applLoader);
         SEHttpSession swapped = (SEHttpSession)in.readObject();
         Hashtable values = (Hashtable)in.readObject();
         // The values, the second object in the file, are installed on the session object already
         // held in sessions, which is what gets returned.
         session.setValuesSer(values);
         in.close();
         fin.close();
      }
      catch (Exception e) {

         try {
            if (in != null) {
               in.close();
            }
            if (fin != null) {
               fin.close();
            }
            in = null;
            fin = null;
         }
         catch (Exception e1) {} // ignore

         // A session whose file cannot be read is invalidated and null is returned.
         session.invalidate();
         session = null;
      }

      // On both paths the swap marker and the file are removed.
      swappedSessions.remove(sessionId);
      f.delete();

      if (session != null) {
         session.sessionDidActivate();
      }

      return session;
   }


   /**
    * Returns null when sessions are disabled; otherwise the new id is appended to the caller's
    * buffer and the session returned, with creation listeners notified last.
    */
   public HttpSession createSession(StringBuffer id) {

      if (!sessionsEnabled) {
         return null;
      }

      // Generated before taking the sessions lock, since nextSessionId synchronizes on its own.
      String sessionId = nextSessionId();
      SEHttpSession session = new SEHttpSession(this, sessionId);

      // this is a race area

      synchronized (sessions) {
         
         // Nothing is evicted when swapping is possible (maxsessions greater than maxresidents) or
         // the table is below its limit. Example: both limits at 1024 with 1024 sessions present
         // means one is invalidated first, the oldest swapped session if there is one, else the
         // oldest resident.
         if (maxsessions > maxresidents || sessions.size() < maxsessions) {
           // don't need to do anything
         }
         else {
            
            if (!orderedSwappedSessions.isEmpty()) {
               String oldestSwappedId = (String)orderedSwappedSessions.firstElement();
               if (oldestSwappedId != null) {     
                  HttpSession swappedSession = (HttpSession)sessions.get(oldestSwappedId);
                  if (swappedSession != null) {
                     swappedSession.invalidate();
                  }
               }
            }
            else {
               /* All sessions are in memory; invalidate oldest active session */
               
               String oldestId = (String)orderedSessions.firstElement();
               if (oldestId != null) {
                  SEHttpSession oldSession = (SEHttpSession)getTheSession(oldestId);
                  if (oldSession == null) {
                     // the session is already gone; drop its stale ordering entry
                     orderedSessions.removeElement(oldestId);
                  }
                  else {
                     oldSession.invalidate();
                  }
               }
            }
         }
         
         sessions.put(sessionId, session);
         
         // Updates the high-water mark while still holding the lock, so the count matches the put.
         int currentCount = sessions.size();
         
         if (currentCount > maxActiveSessions) {
            maxActiveSessions = currentCount;
         }
      }
      
      // Appended at the tail of orderedSessions, marking it as most recently used.
      orderedSessions.addElement(sessionId);
      id.append(sessionId);
      // Listeners run outside the sessions lock, after the id is already in the caller's buffer.
      sessionCreatedEvent(new HttpSessionEvent(session));
      return session;
   }

   /**
    * A swapped session's values are first loaded back so removeValuesSer can act on them; then the
    * session leaves the table and the ordering and destroy listeners are told. An unknown id only
    * touches the vectors and fires no event.
    */
   public void removeSession(String sessionId) {
      if (swappedSessions.remove(sessionId) != null) {
         SEHttpSession s = (SEHttpSession)getSwappedSession(sessionId);
         if (s != null) {
            s.removeValuesSer();
         }
      }
      SEHttpSession session = (SEHttpSession)sessions.remove(sessionId);
      orderedSessions.removeElement(sessionId);
      if (session != null) {
         sessionDestroyedEvent(new HttpSessionEvent(session));
      }
   }

   /**
    * Synchronized because md and nextId are shared by all callers. The counter rises to
    * Long.MAX_VALUE - 1 and then wraps to 1; the digest input is 16 random bytes, then the time
    * and the counter at 8 bytes each.
    */
   private synchronized String nextSessionId() {
      if (nextId < (Long.MAX_VALUE - 1)) {
         ++nextId;
      }
      else {
         nextId = 1;
      }
      long currentTime = System.currentTimeMillis();
      // Create a unique Session ID by digesting random bytes, the
      // current time and an internal counter.
      byte[] seed = new byte[16];
      random.nextBytes(seed);
      md.update(seed);
      updateMessageDigest(currentTime);
      updateMessageDigest(nextId);
      // digest also resets md for the next call.
      byte[] shaId = md.digest();
      // Only '/' is replaced afterwards; '+' can still appear in ids.
      String base64Id = base64Encoder.encode(shaId);
      // Change invalid chars to a valid value - important since these
      // values will be sent to clients and may end up on a URL.
      return base64Id.replace('/', '-').substring(0, SESSIONIDLEN);
   }

   /**
    * Feeds a long into the digest low byte first, e.g. 0x0102 adds 0x02, 0x01 and six zero bytes;
    * the unsigned shift keeps a negative value from filling with ones.
    */
   private void updateMessageDigest(long number) {
      for (int i = 0; i < 8; i++) {
         md.update((byte)number);
         number = number >>> 8;
      }
   }

   /**
    * Applies keys from a loaded properties file and ignores unknown ones. A numeric value that
    * fails to parse is logged and the previous value kept; boolean keys become true only for
    * "true" in any letter case. Application contexts are refused with a message.
    */
   private void UpdateSessionPrefs(Properties prop)
   {        
      if (applName != null) {
         Object[] args = {"UpdateSessionPrefs"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESS_METHOD_CALL"), args));
         return;
      }
      Enumeration enumeration = prop.keys();

      while (enumeration.hasMoreElements()) {
         String name  = (String)enumeration.nextElement();
         String value = (String)prop.get(name);
         if (name.equals("session.inavalidationinterval")) {
            try {
               inavalidationinterval = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
               ServletExec.logException(e);
            }
         }
         else if (name.equals("session.swapinterval")) {
            try {
               swapinterval = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
               ServletExec.logException(e);
            }
         }
         else if (name.equals("session.persistence")) {
            if (value.equalsIgnoreCase("true")) {
               persistence = true;
            }
            else {
               persistence = false;
            }
         }
         else if (name.equals("session.swapdirectory")) {
            swapdirectory = value;
         }
         else if (name.equals("session.maxresidents")) {
            try {
               maxresidents = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
               ServletExec.logException(e);
            }
         }
         else if (name.equals("session.maxsessions")) {
            try {
               maxsessions = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
               ServletExec.logException(e);
            }
         }
         else if (name.equals("session.invalidationtime")) {
            try {
               invalidationtime = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
               ServletExec.logException(e);
            }
         }
         else if (name.equals("enable.sessions")) {
            if (value.equalsIgnoreCase("true")) {
               sessionsEnabled = true;
            }
            else {
               sessionsEnabled = false;
            }
         }
         else if (name.equals("enable.cookies")) {
            if (value.equalsIgnoreCase("true")) {
               cookies = true;
            }
            else {
               cookies = false;
            }
         }
         else if (name.equals("enable.urlrewriting")) {
            if (value.equalsIgnoreCase("true")) {
              urlrewriting = true;
            }
            else {
              urlrewriting = false;
            }
         }
         else if (name.equals("enable.protocolswitchrewriting")) {
            if (value.equalsIgnoreCase("true")) {
              protocolswitchrewriting = true;
            }
            else {
              protocolswitchrewriting = false;
            }
         }
         else if (name.equals("session.cookie.name")) {
            cookieName = value;
         }
         else if (name.equals("session.cookie.comment")) {
            cookieComment = value;
         }
         else if (name.equals("session.cookie.domain")) {
            // The literal "null" is what WriteSessionPrefs writes for an unset domain, so it
            // leaves cookieDomain unchanged.
            if (!value.equals("null")) {
               cookieDomain = value;
            }
         }
         else if (name.equals("session.cookie.maxage")) {
            try {
               cookieMaxAge = Integer.parseInt(value);
            }
            catch (NumberFormatException e) {
               ServletExec.logException(e);
            }
         }
         else if (name.equals("session.cookie.path")) {
            cookiePath = value;
         }
         else if (name.equals("session.cookie.secure")) {
            if (value.equalsIgnoreCase("true")) {
               cookieSecure = true;
            }
            else {
               cookieSecure = false;
            }
         }
      }
      // Checked after all keys because Properties enumerates in no fixed order; e.g. maxsessions
      // 500 with maxresidents 1024 is raised to 1024.
      if (maxsessions < maxresidents) {
         System.out.println(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION1"));
         System.out.println(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION2"));
         maxsessions = maxresidents;
      }
   }

   // this is called once
   private void ReadSessionPrefs()
   {
      // Called from the server-level constructor, before the swap path is built.
      if (applName != null) {
         Object[] args = {"ReadSessionPrefs"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESS_METHOD_CALL"), args));
         return;
      }

      // Prefers session.properties; if that cannot be read, the legacy Session.pref is parsed and
      // a new properties file is written either way.
      String proppath = ServletExec.prefFolder + serverHost + ServletExec.FS + "session.properties";

      Properties session = new Properties();
      if (ServletExec.ReadProperties(session, proppath)) {
         UpdateSessionPrefs(session);
      }
      else {
         // Properties file not found, Try reading old properties file Session.pref
         String filepath = ServletExec.prefFolder + serverHost + ServletExec.FS + "Session.pref";
         String pref = ServletExec.ReadFile(filepath);

         if (pref != null) {
            String name;
            String value;
            // Tokens alternate name and value, split on '=', CR and LF; a name with no value at
            // the end returns at once, skipping both the deletion of the legacy file and the write
            // of the new one.
            StringTokenizer st = new StringTokenizer(pref, "=\r\n");
            while (st.hasMoreTokens()) {
               name = st.nextToken();
               if (!st.hasMoreTokens()) {
                  return;
               }
               value = st.nextToken();
               if (name.equals("session.inavalidationinterval")) {
                  try {
                     inavalidationinterval = Integer.parseInt(value);
                  }
                  catch (NumberFormatException e) {
                     ServletExec.logException(e);
                  }
               }
               else if (name.equals("session.swapinterval")) {
                  try {
                     swapinterval = Integer.parseInt(value);
                  }
                  catch (NumberFormatException e) {
                     ServletExec.logException(e);
                  }
               }
               else if (name.equals("session.persistence")) {
                  if (value.equalsIgnoreCase("true")) {
                     persistence = true;
                  }
                  else {
                     persistence = false;
                  }
               }
               else if (name.equals("session.swapdirectory")) {
                  swapdirectory = value;
               }
               else if (name.equals("session.maxresidents")) {
                  try {
                     maxresidents = Integer.parseInt(value);
                  }
                  catch (NumberFormatException e) {
                     ServletExec.logException(e);
                  }
               }
               else if (name.equals("session.maxsessions")) {
                  try {
                     maxsessions = Integer.parseInt(value);
                     // Here the clamp runs as the key is read, against whichever maxresidents has
                     // been read up to that point.
                     if (maxsessions < maxresidents) {
                        System.out.println(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION1"));
                        System.out.println(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION2"));
                        maxsessions = maxresidents;
                     }
                  }
                  catch (NumberFormatException e) {
                     ServletExec.logException(e);
                  }
               }
               else if (name.equals("session.invalidationtime")) {
                  try {
                     invalidationtime = Integer.parseInt(value);
                  }
                  catch (NumberFormatException e) {
                     ServletExec.logException(e);
                  }
               }
               else if (name.equals("enable.sessions")) {
                  if (value.equalsIgnoreCase("true")) {
                     sessionsEnabled = true;
                  }
                  else {
                     sessionsEnabled = false;
                  }
               }
               else if (name.equals("enable.cookies")) {
                  if (value.equalsIgnoreCase("true")) {
                     cookies = true;
                  }
                  else {
                     cookies = false;
                  }
               }
               else if (name.equals("enable.urlrewriting")) {
                  if (value.equalsIgnoreCase("true")) {
                     urlrewriting = true;
                  }
                  else {
                     urlrewriting = false;
                  }
               }
               else if (name.equals("enable.protocolswitchrewriting")) {
                  if (value.equalsIgnoreCase("true")) {
                     protocolswitchrewriting = true;
                  }
                  else {
                     protocolswitchrewriting = false;
                  }
               }
               else if (name.equals("session.cookie.name")) {
                  cookieName = value;
               }
               else if (name.equals("session.cookie.comment")) {
                  cookieComment = value;
               }
               else if (name.equals("session.cookie.domain")) {
                  if (!value.equals("null")) {
                     cookieDomain = value;
                  }
               }
               else if (name.equals("session.cookie.maxage")) {
                  try {
                     cookieMaxAge = Integer.parseInt(value);
                  }
                  catch (NumberFormatException e) {
                     ServletExec.logException(e);
                  }
               }
               else if (name.equals("session.cookie.path")) {
                  cookiePath = value;
               }
               else if (name.equals("session.cookie.secure")) {
                  if (value.equalsIgnoreCase("true")) {
                     cookieSecure = true;
                  }
                  else {
                     cookieSecure = false;
                  }
               }
            }

            // Remove old Properties file
            File f = new File(filepath);
            // The legacy file is removed so later starts read only session.properties.
            f.delete();
         }
         // Write out the new Properties file
         WriteSessionPrefs();
      }
   }

   /**
    * Returns false when the file was written and true when writing is skipped or fails;
    * application contexts always get true without a write. Every setting follows the descriptive
    * header, and an unset domain is written as "null".
    */
   public boolean WriteSessionPrefs()
   {
      if (applName != null) {
         Object[] args = {"WriteSessionPrefs"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESS_METHOD_CALL"), args));
         return true;
      }
      try {
         String filepath = ServletExec.prefFolder + serverHost + ServletExec.FS + "session.properties";
         File f = new File(filepath);
         // An existing read-only file is reported and left unchanged.
         if (f.exists() && !f.canWrite()) {
            Object[] args = {filepath};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITE_FAILED"), args));
            return true;
         }

         // The whole file is rewritten on each call.
         FileOutputStream outStream = new FileOutputStream(f);
         PrintStream out = new PrintStream(outStream);
         out.print(sessionHdr);

         out.print("session.inavalidationinterval=" + inavalidationinterval + "\n");
         out.print("session.swapinterval=" + swapinterval + "\n");
         out.print("session.persistence=" + persistence + "\n");
         out.print("session.swapdirectory=" + swapdirectory + "\n");
         out.print("session.maxresidents=" + maxresidents + "\n");
         out.print("session.maxsessions=" + maxsessions + "\n");
         out.print("session.invalidationtime=" + invalidationtime + "\n");
         out.print("enable.sessions=" + sessionsEnabled + "\n");
         out.print("enable.cookies=" + cookies + "\n");
         out.print("enable.urlrewriting=" + urlrewriting + "\n");
         out.print("enable.protocolswitchrewriting=" + protocolswitchrewriting + "\n");
         out.print("session.cookie.name=" + cookieName + "\n");
         out.print("session.cookie.comment=" + cookieComment + "\n");
         out.print("session.cookie.domain=" + cookieDomain + "\n");
         out.print("session.cookie.maxage=" + cookieMaxAge + "\n");
         out.print("session.cookie.path=" + cookiePath + "\n");
         out.print("session.cookie.secure=" + cookieSecure + "\n");

         out.close();
         outStream.close();

         return false;
      }
      catch (Exception e) {
         ServletExec.logException(e);
         return true;
      }
   }

   /**
    * Runs during construction: each .data file in the swap directory is reloaded as a swapped
    * session when sessions and persistence are enabled, or deleted otherwise. Other file names are
    * ignored, and a missing directory makes list() return null, so nothing happens.
    */
   private void InitSwappedSessions()
   {
      File swapDir = new File(swapDirectoryPath);
      String[] files = swapDir.list();
      if (files == null) {
         return;
      }

      for (int i = 0; i < files.length; i++) {
         if (files[i].endsWith(".data")) {
            if (sessionsEnabled && persistence) {
               // Strips the 5-character ".data" suffix to recover the id.
               getSwappedSessionInfo(files[i].substring(0, files[i].length() - 5));
            }
            else {
               File f = new File(swapDirectoryPath + files[i]);
               f.delete();
            }
         }
      }
   }

   /**
    * Only the session object is read; it gets this context and empty value tables and is marked
    * swapped. The file stays on disk so getSwappedSession can load its values on first use, and a
    * file that cannot be read is deleted.
    */
   private void getSwappedSessionInfo(String sessionId)
   {

      File f = new File(swapDirectoryPath + sessionId + ".data");
      if (!f.exists()) {
         return;
      }

      FileInputStream fin = null;
      ObjectInputStream in = null;
      try {
         fin = new FileInputStream(f);
         in = new ObjectInputStream(fin);
         SEHttpSession s = (SEHttpSession)in.readObject();
         s.setContext(this);
         s.setValuesUnSer(new Hashtable());
         s.setValuesSer(new Hashtable());
         sessions.put(sessionId, s);
         
         // Reloaded sessions count toward the high-water mark as well.
         if (sessions.size() > maxActiveSessions) {
            maxActiveSessions = sessions.size();
         }
         
         swappedSessions.put(sessionId, "");

         // placement of this new session must adhere to
         // the order of sessions, either least to most
         // recently accessed

         boolean inserted = false;
         // Keeps orderedSwappedSessions sorted by access time: existing times 100 and 300 with a
         // new 200 inserts at index 1, while 400 falls through to the end.
         for (int i = 0; i < orderedSwappedSessions.size(); i++) {
            String id = (String)orderedSwappedSessions.elementAt(i);
            SEHttpSession session = (SEHttpSession)sessions.get(id);
            if (s.getCurrentAccessedTime() < session.getCurrentAccessedTime()) {
               // insert ahead of the compared element
               orderedSwappedSessions.insertElementAt(sessionId, i);
               inserted = true;
               break;
            }
         }
         if (!inserted) {
            // means we are either empty
            // or this is the youngest so say
            // last one

            orderedSwappedSessions.addElement(sessionId);
         }

         return;
      }
      catch (Exception e) {
         if (in != null) {
            try {
               in.close();
               in = null;
            }
            catch (IOException e1) {}
         }
         if (fin != null) {
            try {
               fin.close();
               fin = null;
            }
            catch (IOException e1) {}
         }
         // Deleting the unreadable file keeps it from being retried on the next start.
         f.delete();
      }
      finally {
         if (in != null) {
            try {
               in.close();
               in = null;
            }
            catch (IOException e) {}
         }
         if (fin != null) {
            try {
               fin.close();
               fin = null;
            }
            catch (IOException e) {}
         }
      }
   }

   /**
    * Stops the invalidator and swapper first so no thread changes the tables while they are
    * written. With persistence, each resident session is written in the swap layout so
    * InitSwappedSessions restores it on the next start; without persistence, each session is
    * looked up, which reloads and deletes any swap file, and its values are removed.
    */
   public void Shutdown()
   {
      Object[] args  = {serverHost};
      Object[] args1 = {serverHost, applName};

      if (applName == null) {
         System.out.println(MessageFormat.format(StatusMsg.getMessage("SHUTTING_SESSION_TRACKING"), args));
      }
      else {
         System.out.println(MessageFormat.format(StatusMsg.getMessage("SHUTTING_SESSION_TRACKING_FOR_APP"), args1));
      }

      stopRunningInvalidator();

      swapper.stopRunning();

      // Nothing is written or removed when sessions are disabled.
      if (sessionsEnabled) {
         if (persistence) {
            // persistence is set to true, than we need to get all the sessions
            // and swap them out if they are not already swapped
            Enumeration enumeration = privateGetIds();
            while (enumeration.hasMoreElements()) {
               String id = (String)enumeration.nextElement();
               SEHttpSession session = (SEHttpSession)sessions.get(id);

               if (swappedSessions.get(id) == null) {
                  // tell the user this session is about to passivate
                  session.sessionWillPassivate();
               }

               // Done for swapped and resident sessions alike, before any write.
               session.removeValuesUnser();

               // An already swapped session keeps its existing file, which holds its values.
               if (swappedSessions.get(id) == null) {
                  // If the session isn't already swapped out, then do so now
                  File f = new File(swapDirectoryPath + id + ".data");
                  try {
                     FileOutputStream fout = new FileOutputStream(f);
                     ObjectOutputStream out = new ObjectOutputStream(fout);
                     out.writeObject(session);
                     out.writeObject(session.getValuesSer());
                     out.close();
                     fout.close();
                  }
                  catch (IOException e) {
                     ServletExec.logException(e);
                     f.delete();
                  }
               }
            }
         }
         else { // persistence is set to false
            Enumeration enumeration = privateGetIds();
            while (enumeration.hasMoreElements()) {
               String id = (String)enumeration.nextElement();
               // For a swapped session getTheSession reads its values back and deletes its swap
               // file.
               SEHttpSession session = (SEHttpSession)getTheSession(id);
               session.removeValuesUnser();
               session.removeValuesSer();
            }
         }
      }

      if (applName == null) {
         System.out.println(MessageFormat.format(StatusMsg.getMessage("SHUT_SESSION_TRACKING"), args));
      }
      else {
         System.out.println(MessageFormat.format(StatusMsg.getMessage("SHUT_SESSION_TRACKING_FOR_APP"), args1));
      }
   }

   /**
    * Moving the id to the tail makes it most recently used and the last eviction candidate.
    */
   public void updateOrder(String sessionId) {
      orderedSessions.removeElement(sessionId);
      orderedSessions.addElement(sessionId);
   }

   /**
    * Creation events go to application listeners in list order, then to tag library listeners;
    * server-level contexts have no applInfo and fire nothing.
    */
   private void sessionCreatedEvent(HttpSessionEvent se) {
      if (applInfo == null) {
         return;
      }

      for (int i = 0; i < applInfo.listenerInstances.size(); i++) {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionListener) {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionCreated(se);
         }
      }

      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++) {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionListener) {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionCreated(se);
         }
      }

   }

   /**
    * Application listeners are visited from last to first, the reverse of creation, while tag
    * library listeners still run first to last.
    */
   private void sessionDestroyedEvent(HttpSessionEvent se) {
      if (applInfo == null) {
         return;
      }

      for (int i = applInfo.listenerInstances.size() - 1; i != -1; i--) {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionListener) {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionDestroyed(se);
         }
      }

      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++) {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionListener) {
            HttpSessionListener listener = (HttpSessionListener)o;
            listener.sessionDestroyed(se);
         }
      }

   }

   /**
    * Reaches every HttpSessionAttributeListener in both lists; other listener types fail the
    * instanceof test and are skipped.
    */
   public void sessionAttributeAddedEvent(HttpSessionBindingEvent se) {
      if (applInfo == null) {
         return;
      }

      for (int i = 0; i < applInfo.listenerInstances.size(); i++) {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener) {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeAdded(se);
         }
      }

      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++) {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener) {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeAdded(se);
         }
      }
   }

   /**
    * Same dispatch as the added event, calling attributeRemoved.
    */
   public void sessionAttributeRemovedEvent(HttpSessionBindingEvent se) {
      if (applInfo == null) {
         return;
      }

      for (int i = 0; i < applInfo.listenerInstances.size(); i++) {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener) {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeRemoved(se);
         }
      }

      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++) {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener) {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeRemoved(se);
         }
      }
   }

   /**
    * Same dispatch as the added event, calling attributeReplaced.
    */
   public void sessionAttributeReplacedEvent(HttpSessionBindingEvent se) {
      if (applInfo == null) {
         return;
      }

      for (int i = 0; i < applInfo.listenerInstances.size(); i++) {
         Object o = applInfo.listenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener) {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeReplaced(se);
         }
      }

      for (int i = 0; i < applInfo.tagLibListenerInstances.size(); i++) {
         Object o = applInfo.tagLibListenerInstances.elementAt(i);
         if (o instanceof HttpSessionAttributeListener) {
            HttpSessionAttributeListener listener = (HttpSessionAttributeListener)o;
            listener.attributeReplaced(se);
         }
      }
   }

}
