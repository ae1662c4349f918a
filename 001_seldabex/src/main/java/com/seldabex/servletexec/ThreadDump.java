/*
 * Runs a background thread that periodically appends a snapshot of threads to a log file.
 * startRunning opens the file and starts the thread, run alternates Dump with a sleep of
 * ServletExec.threadDumpSleepTimeInMillis, and stopRunning ends the loop and closes the file. The
 * stayAlive flag and the slog file are shared between the caller and the runner thread. Because
 * slog is opened only through startRunning, Dump relies on that call coming first.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public final class ThreadDump implements Runnable {

    public boolean slogEnabled = true;

    public String slogName;

    private File slogFile = null;

    private RandomAccessFile slog = null;

    private Thread runner = null;

    private String threadName;

    private boolean stayAlive = true;

    public ThreadDump(String slogName) {
        this.slogName = slogName;
        threadName = ProductInfo.PRODUCT_NAME + ": ThreadDump";
    }

    public void startRunning() {
        if (!slogEnabled)
            return;

        stayAlive = true;
        // A thread that is still running is reused with only its flag reset, and the file is
        // reopened only when a new thread is made.
        if (runner == null || !runner.isAlive()) {
            runner = new Thread(this);
            runner.setName(threadName);
            prepFile();
            runner.start();
        }
    }

    private void prepFile() {
        try {
            slogFile = new File(slogName);
            System.out.println("The ThreadDump log is located at " + slogFile.getAbsolutePath());
            slog = new RandomAccessFile(slogFile, "rw");

            // The file exists at this point because opening it in rw mode creates it. A non-empty
            // file is appended to after a start marker; an empty one gets no marker.
            if (slogFile.exists() && slogFile.length() > 0) {
                slog.seek(slogFile.length());
                slog.writeBytes("Start output " + new Date() + ServletExec.NL);
            }
        } catch (IOException e) {
            ServletExec.logException(e);
        }
    }

    public void run() {
        while (stayAlive) {
            Dump();
            try {
                Thread.sleep(ServletExec.threadDumpSleepTimeInMillis);
            } catch (InterruptedException e) {
                // stopRunning clears stayAlive before interrupting, so its interrupt ends the
                // loop; any other interrupt just starts the next dump early.
                if (!stayAlive)
                    break;
            }
        }
    }

    public void stopRunning() {
        stayAlive = false;
        if (runner != null) {
            try {
                runner.interrupt();
                // Waits at most three seconds for the runner. The reference is then cleared so
                // that a later startRunning builds a fresh thread.
                runner.join(3000);
            } catch (InterruptedException ie) {} finally {
                runner = null;
            }
        }
        if (slog != null) {
            try {
                slog.close();
                slog = null;
            } catch (Throwable t) {
                ServletExec.logException(t);
            }
        }
    }

    private void Dump() {
        // Takes the parent of the runner's own group so that threads in sibling groups are listed
        // too; enumerate also descends into subgroups.
        ThreadGroup adam = Thread.currentThread().getThreadGroup().getParent();

        int num = adam.activeCount();
        if (num > 0) {
            Thread[] list = new Thread[num];
            int x = adam.enumerate(list);

            // activeCount is only an estimate, so enumerate can fill fewer slots, and only the x
            // filled entries are written.
            if (x != num)
                System.out.println("ThreadDump: warning: not all active threads retrieved! (active = " + (num)
                        + ", retrieved = " + x + ")");

            try {
                slog.writeBytes(new Date() + ": " + ServletExec.NL);

                for (int i = 0; i < x; i++) {
                    slog.writeBytes("\t");
                    // Names beginning with "/" are written without a group prefix. For example, a
                    // live, non-daemon, uninterrupted thread W of priority 5 in group main gives a
                    // tab, "main::W", a tab, "5", a tab, then "alive" followed by spaces.
                    if (!list[i].getName().startsWith("/"))
                        slog.writeBytes(list[i].getThreadGroup().getName() + "::");
                    slog.writeBytes(list[i].getName() + "\t");
                    slog.writeBytes(Integer.toString(list[i].getPriority()) + "\t");
                    if (list[i].isAlive())
                        slog.writeBytes("alive ");
                    else
                        slog.writeBytes(" ");
                    if (list[i].isDaemon())
                        slog.writeBytes("daemon ");
                    else
                        slog.writeBytes(" ");
                    if (list[i].isInterrupted())
                        slog.writeBytes("intrpt ");
                    else
                        slog.writeBytes(" ");
                    slog.writeBytes(ServletExec.NL);
                }
            } catch (Exception e) {
                ServletExec.logException(e);
            }
        } else
            System.out.println("ThreadDump: ERROR: No active threads!!!");
    }
}
