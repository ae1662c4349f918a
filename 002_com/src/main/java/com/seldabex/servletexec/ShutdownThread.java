package com.seldabex.servletexec;

/**
 * Title:        ServletExec
 * Description:  exits the JVM after a delay
 */

public final class ShutdownThread extends Thread {
  private long sleepTime;

  public ShutdownThread(long time) {
    this.setName("ServletExec: ShutdownThread");
    sleepTime = time;
    // The thread starts from the constructor, so creating the object is enough to schedule the
    // exit.
    start();
  }

  public void run() {
    // Any interruption ends the wait early, and the JVM still exits.
    try { Thread.sleep(sleepTime); } catch (Exception ex) {} catch (Error e) {}
    System.exit(0);
  }
}
