package com.seldabex.servletexec;

/**
 * Title:        ServletExec
 * Description:  background thread that swaps sessions out of memory
 */

public final class SessionSwapper implements Runnable {
	SEHttpSessionContext sessionContext;
    private Thread runner = null;
    private volatile boolean stayAlive = true;
	private String threadName = null;

	public SessionSwapper(SEHttpSessionContext sessionContext, String hostName) {
		this(sessionContext, hostName, null);
	}

	public SessionSwapper(SEHttpSessionContext sessionContext, String hostName, String appName) {
		this.sessionContext = sessionContext;
		if (appName == null)
			threadName = "ServletExec: SessionSwapper: host=" + hostName;
		else
			threadName = "ServletExec: SessionSwapper: host=" + hostName + ", app=" + appName;
    }
    
    // Call to start running.
    public void startRunning() {
		stayAlive = true;
		// A second call while the thread is still alive only resets stayAlive and starts no new
		// thread.
		if (runner == null || !runner.isAlive()) { // start a thread unless one is running
			runner = new Thread(this);
			runner.setName(threadName);
			runner.setPriority(Thread.MIN_PRIORITY);
			runner.start();
		}
    } 
    
    // Call to stop the thread.
    public void stopRunning() {
		stayAlive = false;
		if (runner != null) {
			try {
				runner.interrupt();
				// Waits at most 3 s; runner is cleared even if the thread is still running, so a
				// later startRunning may start a second one.
				runner.join(3000);	// wait at most 3 sec for thread to exit
			} catch (InterruptedException ignore) {
			} finally {
				runner = null;
			}
		}
    } 
    
    public void run() {
		while (stayAlive) {
			try {
				int maxSessions = sessionContext.getMaxsessions();
				int maxResidents = sessionContext.getMaxresidents();
				int swapInterval = sessionContext.getSwapinterval();
				int numMemSessions = 0;
				boolean sessionsEnabled = sessionContext.getSessionsEnabled();

				// Sessions disabled or not enough sessions to 
				// warrant swapping, so exit the loop.
				if (!sessionsEnabled || maxSessions <= maxResidents)
					break;

				// Sleep for swapInterval msec.
				try {
					Thread.sleep(swapInterval);
				} catch (InterruptedException ie) {
		  			// An interrupt that is not a stop request just cuts the sleep short, and a
		  			// swap pass follows.
		  			if (!stayAlive)
		    			return; // exits thread
				}
				
				// Swap sessions until our number of available sessions
				// in memory is equal to or less than our number of maximum sessions
				// in memory allowed.
				numMemSessions = sessionContext.getNumMemSessions();
				while (numMemSessions > maxResidents) {
					// free up the sessions
					sessionContext.swapOldestSession();
					numMemSessions = sessionContext.getNumMemSessions();
	
					// stop swapping if we were asked to exit
					if (!stayAlive)
		    			return; // exits thread
				}
			} catch (Exception ex) {
				// log and keep the swapper running
				ServletExec.logException(ex);
			} catch (Error err) {
				ServletExec.logException(err);
			}
		}
    } 
}
