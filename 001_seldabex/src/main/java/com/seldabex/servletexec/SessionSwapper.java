/*
 * Runs a low-priority background thread that keeps the number of in-memory sessions at or below
 * the configured resident limit by swapping out the oldest session. startRunning and stopRunning
 * control the thread through the volatile stayAlive flag and an interrupt. run rereads the
 * configuration on each pass.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import com.seldabex.servletexec.session.SessionManager;

public final class SessionSwapper implements Runnable
{
	private SessionManager				sessionManager		= null;
	private Thread						runner				= null ;
	private volatile boolean			stayAlive 			= true ;
	private String						threadName			= null ;

	public SessionSwapper( SessionManager sessionManager, String hostName, String appName )
	{
		this.sessionManager	= sessionManager;

		if (appName == null) {
			this.threadName	= ProductInfo.PRODUCT_NAME + ": SessionSwapper: host=" + hostName;
		}
		else {
			this.threadName	= ProductInfo.PRODUCT_NAME + ": SessionSwapper: host=" +
				hostName + ", app=" + appName;
		}
	}


	public void startRunning()
	{
		stayAlive = true;
		// A new thread is created only when none is alive, so repeated calls do not start a second
		// swapper.
		if ( runner == null  ||  !runner.isAlive() ) {

			// only do this if thread is currently not running

			runner = new Thread(this);
			runner.setName(threadName);
			runner.setPriority(Thread.MIN_PRIORITY);
			runner.start();
		}
	}

	public void stopRunning()
	{
		stayAlive = false;
		if ( runner != null ) {
			try {
				runner.interrupt();
				// The interrupt wakes a sleeping run loop, which then sees stayAlive as false. The
				// join waits at most 3000 ms, and the reference is cleared even if the thread is
				// still running.
				runner.join(3000);
			}
			catch (InterruptedException e) {
				;
	  		}
	  		finally {
		  		runner = null;
	  		}
		}
	}

	public void run()
	{
		while(stayAlive) { // thread loop

		try {
			SESessionManagerConfiguration config	= (SESessionManagerConfiguration)sessionManager.getConfiguration();
			boolean				sessionsEnabled	= config.getSessionsEnabled();
			int maxSessions		= config.getMaxSessions();
			int maxResidents	= config.getMaxResidents();
			int swapInterval	= config.getSwapInterval();

			// If sessions are disabled, or the session limit does not exceed the resident limit,
			// run returns and the thread ends until startRunning is called again.
			if ( sessionsEnabled && maxSessions > maxResidents )
			{

				try {
					Thread.sleep(swapInterval);
				}
				catch (InterruptedException e) {

					if (!stayAlive) {
						return;
					}
				}

				// Example: 120 active sessions with 30 swapped gives 90 in memory. With
				// maxResidents at 50, swapOldestSession is called until the difference is 50 or
				// less. The cast requires the manager to be an SEHttpSessionContext.
				int numMemSessions = sessionManager.getNumCurrentActiveSessions() - sessionManager.getNumSwappedSessions();
				while (numMemSessions > maxResidents) {

					((SEHttpSessionContext)sessionManager).swapOldestSession();

					if (!stayAlive) {
						return;
					}

					numMemSessions = sessionManager.getNumCurrentActiveSessions() - sessionManager.getNumSwappedSessions();
				}
			}
			else {
				// non-swapping
				return;
			}

		} catch (Exception e) {
			// Failures are logged and the loop continues, so swapping is retried after the next
			// sleep.
			ServletExec.logException(e);
		} catch (Error e) {
			ServletExec.logException(e);
		}
		} // end thread loop

	}

}
