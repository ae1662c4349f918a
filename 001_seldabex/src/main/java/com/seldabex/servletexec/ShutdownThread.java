package com.seldabex.servletexec;

public final class ShutdownThread extends Thread
{
	private long sleepTime = 0;

	public ShutdownThread(long time)
	{
		setName( ProductInfo.PRODUCT_NAME + ": ShutdownThread" );
		sleepTime = time;
		// The thread starts itself in the constructor, so creating the object schedules the exit.
		start();
	}

	public void run()
	{
		try {
			// An interrupted sleep still falls through to exit, so shutdown only comes earlier,
			// never is cancelled.
			sleep(sleepTime);
		}
		catch (Exception e) {}
		catch (Error err) {}

		// The following will cause the Java VM
		// to shutdown and terminate processing.
		System.exit(0);
	}
}
