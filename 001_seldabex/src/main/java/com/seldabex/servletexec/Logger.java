package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Servlet Logger.
 * Maintains a buffer used to store messages during normal ServletExec
 * operation. By storing them rather than writing them immediately
 * the performance of the Web Server is maximized. Once the buffer holds
 * more than slogBufferLimit messages, a thread is started to dump the
 * messages to disk.
 *
 * NOTE: The buffer will be dynamically sized by the preference system.
 *
 */

public final class Logger implements Runnable
{
   // Initial allocation size of buffer
   public static final int LOGBUF_BUFFER = 100;

   // internal turn logging on or off flag
   public boolean slogEnabled = true;

   // default buffer limit. Used only for allocation -- overidden
   // dynamically based on user preferences
   public static int slogBufferLimit = 40;

   // log file name and parameters
   public String slogName;
   /**
    * 102400 bytes. WriteToLog rolls the file over before any write that would push it past this
    * size.
    */
   public static int slogRolloverLimit = 100 * 1024;
   /**
    * Highest backup suffix kept. With 9, files .1 through .9 exist and the oldest is deleted.
    */
   public static int slogMaxBackups = 9;

   // log file and i/o stream
   private File slogFile = null;
   private RandomAccessFile slog = null;

   // log buffer queue
   private Vector slogBuffer = null;

   // thread used to drain the buffer
   private Thread runner = null;

   // thread name
   private String threadName;

   /**
    * Constructor - new object
    */
   public Logger( String slogName, String hostName, String appName )
   {
      this.slogName = slogName;

      threadName = ProductInfo.PRODUCT_NAME + ": Logger: host=" + hostName +
                   ", app=" + appName;
   }

   /**
    * Starts the logger thread if necessary. Called whenever the buffer
    * has accumulated more than slogBufferLimit messages.
    */
   public void Start()
   {
      if ( !slogEnabled )
         return;

      // Checked twice: once without the lock as a cheap test, and again under the lock so two
      // callers can't both start a thread.
      if ( runner == null || !runner.isAlive() )
      {
         synchronized(this)
         {
            if ( runner == null || !runner.isAlive() )
            {
               // The file must be open before the thread starts writing to it.
               if ( slogFile == null )
                  StartServletLog();

               runner = new Thread( this );
               runner.setName( threadName );     // add host and app name

               runner.start();
            }
         }
      }
   }

   /**
    * Start a new log file
    */
   public void StartServletLog ()
   {
      try
      {
         slogFile = new File( slogName );
         slog = new RandomAccessFile( slogFile, "rw" );

         // Appends to an existing log instead of overwriting it from the start.
         if ( slogFile.exists() && slogFile.length() > 0 )
            slog.seek( slogFile.length() );

         // create the new buffer
         slogBuffer = new Vector( slogBufferLimit + LOGBUF_BUFFER );

         ServletLog( StatusMsg.getMessage( "LOGGING_STARTED" ));
      }
      catch ( Exception e )
      {
         ServletExec.logException( e );
      }
   }

   /**
    * Called when preferences are updated.
    */
   public void PrefChanged()
   {
      if ( slogEnabled )
      {
         // Turn on logging if needed
         if ( slogFile == null )
            StartServletLog();
         else
         {
            // Resync the buffer size to the preferences if necessary
            if ( slogBuffer.capacity() != slogBufferLimit + LOGBUF_BUFFER )
            {
               // Write to the file first, then reallocate the buffer
               WriteToLog();
               slogBuffer = new Vector( slogBufferLimit + LOGBUF_BUFFER );
            }
         }
      }
      else
         Shutdown();     // Shutdown the logging
   }

   /**
    * Add text to the buffer
    */
   public void ServletLog( String msg )
   {
      if ( slogEnabled )
      {
         // Should never happen...
         if ( slogBuffer == null )
         {
            slogBuffer = new Vector( slogBufferLimit + LOGBUF_BUFFER );
            System.err.println( "ERROR: Needed to reallocate servlet log buffer!!!" );
         }

         // Add the message to the buffer
         slogBuffer.addElement( "[" + new Date() + "] " + msg );

         // Time to run the thread to dump the log?
         if ( slogBuffer.size() > slogBufferLimit )
            Start();      // Could be another thread starting

      }
   }

   /**
    * Flush the log buffer. Used to ensure the log is entirely flushed before
    * the server exits
    */
   public void FlushBuffer()
   {
      WriteToLog();
   }

   public static boolean rollLogFile( File oldLog, File newLog )
   {
      int tries = 0;

      if ( oldLog.exists() )
      {
         // try a few times b/c if the log file is locked by another application,
         // the rename may fail
         while ( !oldLog.renameTo( newLog ))
         {
            // if we've tried 3 times in a row, fail
            if ( ++tries == 3 )
               return false;
         }
      }

      return true;
   }

   private void RolloverServletLog ()
   {
      try
      {
         // close the current log
         slog.close();
         slog = null;

         // delete the oldest log
         File oldLog = new File( slogName + "." + slogMaxBackups );

         if ( oldLog.exists() )
            oldLog.delete();

         File newLog;

         // roll logs (ie Catalina.out.3 becomes Catalina.out.4)
         for ( int i = slogMaxBackups; i > 1; )
         {
            newLog = new File( slogName + "." + i );
            oldLog = new File( slogName + "." + (--i) );

            if ( !rollLogFile( oldLog, newLog ))
            {
               Object[] args = { slogName + "." + i };
               System.out.println( MessageFormat.format(
                  ErrorMsg.getMessage( "ERR_FAILED_TO_ROLL" ), args ));
            }
         }

         // roll current log (ie Catalina.out becomes Catalina.out.1)
         if ( !rollLogFile( slogFile, oldLog ))
         {
            Object[] args = { slogName };
            System.out.println( MessageFormat.format(
               ErrorMsg.getMessage( "ERR_FAILED_TO_ROLL" ), args ));
         }

         // open the new log
         slogFile = new File( slogName );
         slog = new RandomAccessFile( slogFile, "rw" );

         // If the file still has content after reopening, the rename failed. Writing continues at
         // its end and a warning is printed.
         if ( slogFile.exists() && slogFile.length() > 0 )
         {
            slog.seek( slogFile.length());

            Object[] args = { slogName };
            System.out.println( MessageFormat.format(
               ErrorMsg.getMessage( "ERR_FAILED_TO_ROLL_2" ), args ));
         }
      }
      catch ( IOException e )
      {
         ServletExec.logException( e );
      }
   }

   /**
    * Output the current buffer to the log file.
    * Rolls the log file over when it would exceed slogRolloverLimit.
    */
   private void WriteToLog()
   {
      synchronized(this)
      {
         try
         {
            // Each message is removed only after its write succeeds. If the write fails, the
            // message stays at the head of the buffer.
            while ( slogBuffer != null && slogBuffer.size() > 0 )
            {
               String s = ((String)slogBuffer.firstElement() + ServletExec.NL);
               byte[] bytes = s.getBytes();

               // should we roll the log file?
               if ( slog.length() + bytes.length > slogRolloverLimit )
                  RolloverServletLog();

               // write the message to the log file
               slog.write( bytes );

               slogBuffer.removeElementAt ( 0 );
            }
         }
         catch ( Throwable t )
         {
            ServletExec.logException( t );
         }
      }
   }

   /**
    * Thread to dump the buffer to disk
    */
   @Override
   public void run ()
   {
      try
      {
         WriteToLog();
      }
      catch ( Throwable t )
      {
         ServletExec.logException( t );
      }
   }

   /**
    * Shutdown the logging services. This is a blocking operation.
    */
   public void Shutdown()
   {
      try
      {
         if ( slogFile != null )
         {
            // Drain the buffer before we continue
            WriteToLog();

            // Write the closing message and close the log
            try
            {
               // The closing line is written straight to the file after the buffer is drained. The
               // buffer is then set to null, so later calls to WriteToLog do nothing.
               slog.write( ("[" + new Date() + "] " + StatusMsg.getMessage( "LOGGING_STOPPED" ) + ServletExec.NL).getBytes() );

               slog.close();
               slogFile = null;
               slog = null;
               slogBuffer = null;
            }
            catch ( IOException e )
            {
               ServletExec.logException( e );
            }
         }
      }
      catch ( Throwable e )
      {
         // Even when the drain fails, the runner thread gets up to 3000 ms to finish before the
         // error is rethrown.
         if ( runner != null )
         {
            try
            {
               runner.join( 3000 );
            }
            catch ( InterruptedException e1 )
            {
               // Ignore - we tried to be nice.
            }
            finally
            {
               // Make sure we null out the runner thread
               runner = null;
            }
         }

         throw e;
      }

      // wait only a few seconds for the thread to finish
      if ( runner != null )
      {
         try
         {
            runner.join( 3000 );
         }
         catch ( InterruptedException e )
         {
            // Ignore - we tried to be nice.
         }
         finally
         {
            // Make sure we null out the runner thread
            runner = null;
         }
      }
   }

}
