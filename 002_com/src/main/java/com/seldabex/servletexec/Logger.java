/*
 * Buffers timestamped log lines in memory and writes them to a file on a background thread.
 * ServletLog queues lines and wakes run, which drains the queue through WriteToLog; that method
 * rolls the file over once it passes slogRolloverLimit bytes. Start launches the thread and opens
 * the file; Shutdown flushes, writes a closing line, closes the file and stops the thread.
 * slogBuffer, slog and the running flag are shared between callers and the writer thread.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

public final class Logger extends Thread
{
    /**
     * Extra capacity added to slogBufferLimit when sizing the queue; PrefChanged compares the
     * queue's capacity with this sum to detect a changed limit.
     */
    public static final int LOGBUF_BUFFER = 100;
    public boolean slogEnabled = true;
    /**
     * With 40, the 41st queued line wakes the writer.
     */
    public int slogBufferLimit = 40;
    public int slogRolloverLimit = 100*1024; 
    public String slogName;
    private File slogFile = null;
    private RandomAccessFile slog = null;
    private Vector slogBuffer = null;
    private boolean running = false;    
    // set while PrefChanged turns logging off, so Shutdown leaves the writer thread waiting
    private boolean pausing = false;
    
    public Logger( String logName, String appName )
    {
        slogName = logName;
    	this.setName("ServletExec: Logger: host="+appName);
    }

    public Logger( String logName, String appName, String appContext )
    {
        slogName = logName;
    	this.setName("ServletExec: Logger: host="+appName+ ", app=" + appContext);
    }
    
    public void Start()
    {
        // The thread starts even with logging off; the queue then stays null and ServletLog drops
        // every message.
        this.start();
        if (slogEnabled)
            StartServletLog();
    }

    public void StartServletLog()
    {
        try 
        {
            slogFile = new File(slogName);
            
            // Mode "rw" creates a missing file without truncating an existing one, and the seek
            // makes new lines append.
            slog = new RandomAccessFile(slogFile, "rw");

            if (slogFile.exists() && slogFile.length() > 0)
            {
                slog.seek(slogFile.length());
            }

            // The queue must exist before the next call, or ServletLog would drop the start
            // message.
            slogBuffer = new Vector(slogBufferLimit + LOGBUF_BUFFER);
            ServletLog(StatusMsg.getMessage("LOGGING_STARTED"));
        } 
        catch (Exception e)
        {
            ServletExec.logException(e);
        }
    }


    public void PrefChanged()
    {
        if (slogEnabled)
        {
            if (slogFile == null)
                StartServletLog();
            else
            {
                // Pending lines are written before the queue is replaced, so a limit change loses
                // none.
                if (slogBuffer.capacity() != (slogBufferLimit + LOGBUF_BUFFER))
                {
                    WriteToLog();
                    slogBuffer = new Vector(slogBufferLimit + LOGBUF_BUFFER);
                }
            }
        }
        else
        {
            // The writer thread keeps waiting, so turning logging on again wakes it as before.
            pausing = true;
            Shutdown();
            pausing = false;
        }
    }

    public void ServletLog(String msg)
    {
        if (slogEnabled && slogBuffer != null)
        {
            slogBuffer.addElement("[" + new Date() + "] " + msg);
            // No notify while the writer runs, since WriteToLog keeps looping until the queue is
            // empty and picks up new lines.
            if (!running && slogBuffer.size() > slogBufferLimit)
            {
                // awaken the thread
                //
                synchronized(this)
                {
                    notify();
                }
            }
        }
    }

    public void FlushBuffer() 
    {
      if (!running)
      {
        // awaken the thread
        //
        synchronized(this)
        {
          notify();
        }
      }
    }
    
    public void RolloverServletLog()
    {
        try 
        {
            // The file is closed before renaming so it is not held open.
            slog.close();
            slog = null;
            
            int i = 1;
            // If log.1 and log.2 exist, the loop settles on log.3.
            File f = new File(slogName + ".1");

            // find the first unused numbered rollover file name
            while (f.exists()) 
                f = new File(slogName + "." + (++i));

            slogFile.renameTo(f);
            slogFile = new File(slogName);
            slog = new RandomAccessFile(slogFile, "rw");
            
            // a non-empty file here means the rename did not happen
            if (slogFile.exists() && slogFile.length() > 0)
            {
                slog.seek(slogFile.length());
                System.out.println(ErrorMsg.getMessage("ERR_FAILED_TO_ROLL"));
            }
        } 
        catch (IOException e)
        {
            ServletExec.logException(e);
        }   
    }
    
    private void WriteToLog()
    {
        try
        {            
            while (slogBuffer != null && slogBuffer.size() > 0)
            {
                slog.write((((String)slogBuffer.firstElement())
                            + ServletExec.NL).getBytes());
                // A line is removed only after its write succeeds; an exception ends the loop and
                // leaves it at the head.
                slogBuffer.removeElementAt(0);
                
                // rollover
                if (slogFile.length() > slogRolloverLimit)
                    RolloverServletLog();
            }
        }
        catch (Exception e) 
        {
            ServletExec.logException(e);
        }
        catch (Error e) 
        {
            ServletExec.logException(e);
        }
    }
    
    public void run()
    {
        while (true) 
        {
            try
            {
                // Cleared before waiting so ServletLog and FlushBuffer know a notify is needed.
                running = false;

                try
                {
                    synchronized(this)
                    {
                        wait();
                    }
                }
                catch (InterruptedException ignoreInt) {}

                running = true;

                WriteToLog();
            }
            catch (ThreadDeath e)
            {
                // ThreadDeath comes from stop() in Shutdown and ends the thread.
                return;
            }
        }
    }
    
    public void Shutdown() 
    {
        try
        {
            // A null slogFile means logging was never started or is already shut down.
            if (slogFile != null)
            {
                // empty the queue
                WriteToLog();
                
                try
                {
                    // end of log message
                    slog.write((
                                "[" + new Date() + "] " + 
                                StatusMsg.getMessage("LOGGING_STOPPED") + "" + 
                                ServletExec.NL).getBytes());
                    slog.close();
                    slogFile = null;
                    slog = null;
                    // With these cleared, ServletLog drops messages and PrefChanged restarts the
                    // log through its slogFile null check.
                    slogBuffer = null;
                }
                catch (IOException e) 
                {
                    ServletExec.logException(e);
                }
            }
        }
        finally
        {
            // stop() runs even if flushing fails, ending the writer thread through ThreadDeath,
            // unless PrefChanged is only turning logging off.
            if (!pausing)
                this.stop();    
        }
    }
}
