/*
 * Runs a background thread that repeatedly writes a listing of the threads in its parent thread
 * group to a log file, sleeping ServletExec.threadDump between listings. Start() launches the
 * thread and then opens the log in read-write mode, adding a start marker when the file already
 * has content.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;

public final class ThreadDump extends Thread {
	public boolean	slogEnabled = true;
	public String	slogName;

	private File		slogFile = null;
	private RandomAccessFile	slog = null;

	private boolean	running = false;

	public ThreadDump(String thLogName) {
		this.slogName = thLogName;
		setName("ServletExec: ThreadDump");
	}

	public void Start() {
		start();
		if (slogEnabled) {
			try {
				slogFile = new File(slogName);
				System.out.println("ThreadDump log at " + slogFile.getAbsolutePath());
				slog = new RandomAccessFile(slogFile, "rw");
				if (slogFile.exists() && slogFile.length() > 0) {
					// Seeks to the end so new output is appended after earlier dumps rather than
					// overwriting them.
					slog.seek(slogFile.length());
					slog.writeBytes("Start output " + new Date() + ServletExec.NL);
				}

			} catch (IOException e) {
				ServletExec.logException(e);
			}
		}
	}

	public void run() {
		for (;;) {
			running = false;
			try {
				// Each cycle dumps first and then sleeps, both while holding this object's
				// monitor.
				synchronized (this) {
					Dump();
					Thread.sleep(ServletExec.threadDump);
				}
			} catch (InterruptedException e) {
				this.stop();
			}

			running = true;
		}
	}

	/* write the active threads of the parent thread group to the log file */
	private void Dump() {
		// Uses the parent of the current thread's group, so threads in sibling groups are listed
		// as well.
		ThreadGroup	adam = Thread.currentThread().getThreadGroup().getParent();

		int	num = adam.activeCount();
		if (num > 0) {
			Thread[]	list = new Thread[num];
			// enumerate can fill fewer slots than activeCount reported if threads end between the
			// two calls, so only the first x entries are written.
			int			x = adam.enumerate(list);
			if (x != num)
				System.out.println("ThreadDump: warning: not all active threads retrieved!" +
					" (active = " + num + ", retrieved = " + x + ")");

			try {
				slog.writeBytes(new Date() + ": " + ServletExec.NL);

				for (int i = 0; i < x; i++) {
					slog.writeBytes("\t");
					// Names not starting with a slash get their group name as a prefix, as in
					// main::worker.
					if (!list[i].getName().startsWith("/"))
						slog.writeBytes(list[i].getThreadGroup().getName() + "::");
					slog.writeBytes(list[i].getName() + "\t");
					slog.writeBytes(Integer.toString(list[i].getPriority()) + "\t");
					if ( list[i].isAlive() ) {
						slog.writeBytes("alive ");
					} else {slog.writeBytes(" ");}
					if ( list[i].isDaemon() ) {
						slog.writeBytes("daemon ");
					} else
						slog.writeBytes(" ");
					if ( list[i].isInterrupted() ) {
						slog.writeBytes("intrpt ");
					} else
						slog.writeBytes(" ");
					slog.writeBytes(ServletExec.NL);
				}
			} catch (Exception e) {
				System.out.println("ThreadDump exception");
			}
		} else {
			System.out.println("ThreadDump: ERROR: No active threads!!!");
		}
	}
}
