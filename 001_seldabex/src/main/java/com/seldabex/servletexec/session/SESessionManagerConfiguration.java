/*
 * Holds the tuning values for the SE session manager: timer intervals, persistence settings,
 * limits on resident and total sessions, and the cluster host and swap path. Each field starts
 * from its DEFAULT_ constant or an inline literal and changes only through its setter. The
 * ApplicationInfo kept here is what Session and SessionManager read to find listener instances, so
 * it must be set before their event methods run.
 */
package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ApplicationInfo;

/**
 * Implementation of the SessionManagerConfiguration class required by the
 * SESessionManager.
 */
public class SESessionManagerConfiguration extends SessionManagerConfiguration
{


   // Fields needed to implement the state machine

   public static final int DEFAULT_INVALIDATION_INTERVAL = 10000;
   public static final int DEFAULT_SWAP_INTERVAL = 10000;

   // Fields needed to implement persistence

   public static final boolean DEFAULT_PERSISTENCE = true;
   public static final String DEFAULT_SWAP_DIRECTORY_NAME = "sessionSwap";
   public static final int DEFAULT_MAX_RESIDENTS = 1024;
   public static final int DEFAULT_MAX_SESSIONS = 1024;

   // Fields needed to implement the state machine
   private int invalidationInterval = DEFAULT_INVALIDATION_INTERVAL;
   private int swapInterval = DEFAULT_SWAP_INTERVAL;

   // Fields needed to implement persistence
   private boolean persistenceEnabled = DEFAULT_PERSISTENCE;
   private String swapDirectoryName = DEFAULT_SWAP_DIRECTORY_NAME;
   private int maxResidents = DEFAULT_MAX_RESIDENTS;
   private int maxSessions = DEFAULT_MAX_SESSIONS;

   //Cluster information
   private String swapDirectoryPath ="DEFAULT_SWAP_DIRECTORY_PATH";
   private String serverHost="default";
   
   /**
    * Stays null until setApplInfo is called; while it is null, Session's attribute event methods
    * return without notifying anyone, but SessionManager's event methods read its listener lists
    * directly.
    */
   private ApplicationInfo applInfo = null;

   public int getInvalidationInterval() {
      return invalidationInterval;
   }

   public int getSwapInterval() {
      return swapInterval;
   }

   public boolean getPersistenceEnabled() {
      return persistenceEnabled;
   }

   public String getSwapDirectoryName() {
      return swapDirectoryName;
   }

   public int getMaxResidents() {
      return maxResidents;
   }

   public int getMaxSessions() {
      return maxSessions;
   }

   public String getServerHost()
   {
      return serverHost;
   }

   public ApplicationInfo getApplInfo()
	{
      return applInfo;
   }

   /**
    * Setters store the value exactly as given, with no range, sign or null check, so callers are
    * responsible for passing usable values.
    */
   public void setInvalidationInterval(int i) {
      invalidationInterval = i;
   }

   public void setSwapInterval(int i) {
      swapInterval = i;
   }

   public void setPersistenceEnabled(boolean b) {
      persistenceEnabled = b;
   }

   public void setSwapDirectoryName(String s) {
      swapDirectoryName = s;
   }

   public void setMaxResidents(int i) {
      maxResidents = i;
   }

   public void setMaxSessions(int i) {
      maxSessions = i;
   }

   public String getSwapDirectoryPath() {
      return swapDirectoryPath;
   }

   public void setSwapDirectoryPath( String s) {
      swapDirectoryPath=s;
   }

   public void setServerHost(String host)
   {
      serverHost=host;
   }

   public void setApplInfo(ApplicationInfo info)
	{
		applInfo = info;
   }


   /**
    * Starts from the superclass text, then appends only the swap interval and the invalidation
    * interval, separated by a newline; the persistence, limit and cluster fields are left out.
    */
   public String toString()
   {
      StringBuffer buf = new StringBuffer();

      buf.append(super.toString());

      // Display the swap interval
      buf.append("swapInterval=" + getSwapInterval());
      buf.append('\n');

      // Display the invalidation interval
      buf.append("invalidationInterval=" + invalidationInterval);

      return(buf.toString());
   }


}
