/*
 * Buffers access-log lines in memory and appends them to a log file from a background thread,
 * rolling the file into numbered backups when it would grow past a byte limit. Callers add lines
 * through AccessLog, which wakes the thread once the buffer is over its limit. WriteToLog then
 * drains the buffer under this object's lock, which is also taken by Shutdown, FlushBuffer and
 * SettingsChanged. Settings are read at construction and again in SettingsChanged, which starts,
 * resizes or stops logging as the enabled flag changes.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.Vector;

public final class AccessLogger implements Runnable {
    
    /**
     * Slack added to the configured limit when sizing the buffer Vector; SettingsChanged compares
     * the capacity against this sum to detect a changed limit.
     */
    public static final int LOGBUF_BUFFER = 100;
    
    public boolean alogEnabled;     // Access Log Enabled
    public int alogBufferLimit;     // Access Log Buffer Size
    public int alogRolloverLimit;   // Access Log Max Filesize
    public int alogBackupsLimit;    // Access Log Backup Count
    public String alogName;
    private File alogFile = null;
    private RandomAccessFile alog = null;
    private Vector alogBuffer = null;
    private Thread runner = null;
    private boolean stopThread;
    
    public AccessLogger(WebServerSettings webServerSettings) {
        
        // Initial setting ...
        updateSettings(webServerSettings);
        
        // Start the thread ...
        if(alogEnabled) {
            startLogging();
        }
    }
    
    private void updateSettings(WebServerSettings webServerSettings) {
        
        // A format of 0 turns logging off; any other value turns it on.
        if(webServerSettings.getAccessLogsFormat() == 0) {
            alogEnabled = false;
        } else {
            alogEnabled = true;
        }
        
        alogName = webServerSettings.getAccessLogsDir() + ServletExec.FS + "access.log";
        alogBufferLimit = webServerSettings.getAccessLogsBufferLimit();
        // Converted to bytes, e.g. 512 becomes 524288, to match the file length checked in
        // WriteToLog.
        alogRolloverLimit = webServerSettings.getAccessLogsRolloverLimit() * 1024;    // rollover value is in kilobytes
        alogBackupsLimit = webServerSettings.getAccessLogsBackupsLimit();
        
    }
    
    private void startLogging() {
        
        // Open the log file, then start the thread
        try {
            alogFile = new File(alogName);
            alog = new RandomAccessFile(alogFile, "rw");
            // Moving to the end of an existing file makes new lines append rather than overwrite
            // earlier content.
            if(alogFile.exists()) {
                if(alogFile.length() > 0) {
                    alog.seek(alogFile.length());
                }
            }
            alogBuffer = new Vector(alogBufferLimit + LOGBUF_BUFFER);
        } catch(Exception e) {
            // On failure the thread is still started; on a first start the buffer stays null, so
            // AccessLog drops messages.
            ServletExec.logException(e);
        }
        
        runner = new Thread(this);
        runner.setName("ServletExec: Access Logger");
        // Cleared before starting so that a logger restarted after stopLogging waits again instead
        // of returning at once.
        stopThread = false;
        runner.start();
    }
    
    private void stopLogging() {
        try {
            // Buffered lines are written before the file is closed, and the finally block stops
            // the thread even if closing fails.
            WriteToLog();
            try {
                alog.close();
            } catch(java.io.IOException e) {
                ServletExec.logException(e);
            }
        } finally {
            // Shut the thread down
            stopThread();
        }
    }
    
    private void resumeThread() {
        synchronized(this) {
            notify();
        }
    }
    
    private void stopThread() {
        // The flag is set before notify so the woken thread sees it, and run checks it before
        // waiting in case no thread is waiting yet.
        stopThread = true;
        synchronized(this) {
            notify();
        }
    }
    
    public void AccessLog(String msg) {
        if(alogEnabled && (alogBuffer != null)) {
            alogBuffer.addElement(msg);
            // The thread is woken only past the limit, e.g. on the 51st line with a limit of 50;
            // smaller batches wait for a later wake, FlushBuffer or shutdown.
            if(alogBuffer.size() > alogBufferLimit) {
                resumeThread();
            }
        }
    }
    
    private void RolloverAccessLog() {
        try {
            alog.close();
            alog = null;
            File aNewLog, aOldLog;
            int i;
            // With a backup limit of 3: access.log.3 is deleted, .2 becomes .3, .1 becomes .2,
            // then the current file becomes .1.
            aOldLog = new File(alogName + "." + alogBackupsLimit);
            if(aOldLog.exists()) {
                aOldLog.delete();
            }
            
            for(i = alogBackupsLimit; i > 1 ; ) {
                aNewLog = new File(alogName + "." + i);
                aOldLog = new File(alogName + "." + --i);
                if(!Logger.rollLogFile(aOldLog, aNewLog)) {
                    Object[] args = {alogName + "." + (i)};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_ROLL"), args));
                }
            }
            if(!Logger.rollLogFile(alogFile, aOldLog)) {
                Object[] args = {alogName};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_ROLL"), args));
            }
            
            alogFile = new File(alogName);
            alog = new RandomAccessFile(alogFile, "rw");
            // A reopened file that still has content means the roll did not move it, so writing
            // continues at its end and the failure is reported.
            if(alogFile.exists()) {
                if(alogFile.length() > 0) {
                    alog.seek(alogFile.length());
                    Object[] args = {alogName};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_ROLL_2"), args));
                }
            }
        } catch(java.io.IOException e) {
            ServletExec.logException(e);
        }
    }
    
    private void WriteToLog() {
        synchronized(this) {
            try {
                // Each line is removed only after it is written, so a failure leaves it first in
                // the buffer for the next drain.
                while((alogBuffer != null) && (alogBuffer.size() > 0)) {
                    String s = (String)alogBuffer.firstElement() + ServletExec.NL;
                    byte[] bytes = s.getBytes();
                    // The check runs before writing, so a line that would push the file past the
                    // limit goes into a fresh file after rollover.
                    if((alog.length() + bytes.length) > alogRolloverLimit) {
                        RolloverAccessLog();
                    }
                    alog.write(bytes);
                    alogBuffer.removeElementAt(0);
                }
            } catch(java.lang.Throwable t) {
                ServletExec.logException(t);
            }
        }
    }
    
    public void run() {
        
        try {
            
            while(alogEnabled) {
                
                // Sleep until we need to write
                synchronized(this) {
                    try {
                        if(!stopThread) {
                            // An interrupt or any other wake just leads to a write pass.
                            wait();     // Sleep until AccessLog notifies us
                        }
                    } catch(InterruptedException e) {
                    }
                }
                
                // Stop if we are signaled to stop
                if(stopThread) {
                    return;
                }
                
                // Write the Buffer!
                WriteToLog();
                
            }
        } catch(Throwable t) {
            ServletExec.logException(t);
        }
    }
    
    public void Shutdown() {
        if(alogEnabled) {
            stopLogging();
        }
    }
    
    public void SettingsChanged(WebServerSettings webServerSettings) {
        
        boolean oldAlogEnabled = alogEnabled;
        
        updateSettings(webServerSettings);
        
        if(alogEnabled) {
            // Going from disabled to enabled opens the file again and starts a new thread.
            if(!oldAlogEnabled) {
                // need to start the logging service ...
                startLogging();
            } else {
                // still enabled, resize the buffer if necessary ...
                if(alogBuffer.capacity() != (alogBufferLimit + LOGBUF_BUFFER)) {
                    // flush, then reallocate the buffer with the new size
                    WriteToLog();
                    alogBuffer = new Vector(alogBufferLimit + LOGBUF_BUFFER);
                }
            }
        } else {
            if(oldAlogEnabled) {
                // need to shutdown logging ...
                stopLogging();
            }
        }
    }
    
    public void FlushBuffer() {
        WriteToLog();
    }
    
}
