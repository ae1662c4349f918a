/*
 * Writes log output to a named file. It stamps each new line with a bracketed date, rolls the file
 * over once it passes ServletExec.se_log_rollover kilobytes, and can copy output into a memory
 * buffer shared by the class. Every write path funnels into write(byte[]), which mirrors the bytes
 * to a native debug output for some server types, checks rollover, writes the stamp and the bytes,
 * captures them, and then decides whether the next write starts a line.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

public class SESystemOutputStream extends OutputStream
{
   /**
    * Static, so one startBuffer/stopBuffer pair captures output from every instance; buffer is
    * non-null only between those two calls.
    */
   private static boolean bufferOutput = false;
   private static ByteArrayOutputStream buffer = null;
   
   /**
    * Starts true so that the first write to a fresh stream is stamped.
    */
   private boolean writeTimestamp = true;
   private String name;
   private File file;
   private FileOutputStream out;
   
   public SESystemOutputStream(String name) throws IOException
   {
      this.name = name;
      init();
   }
   
   private void init() throws IOException
   {
      file = new File(name);
      // Opening by name truncates any existing file, so init serves both for construction and for
      // reopening after a rollover.
      out = new FileOutputStream(name);
   }
   
   public static void startBuffer() {
      // Captures cannot nest: a second start without a stop throws.
      if (bufferOutput) {
         throw new IllegalStateException("Output is already being buffered");
      }
      bufferOutput = true;
      buffer = new ByteArrayOutputStream();
   }
   
   public static ByteArrayOutputStream stopBuffer() {
      if (!bufferOutput) {
         return new ByteArrayOutputStream();
      }
      // Hands back a copy of the captured bytes and ends the capture; when no capture is active an
      // empty stream is returned rather than null.
      ByteArrayOutputStream tmp = new ByteArrayOutputStream(buffer.size());
      tmp.write(buffer.toByteArray(), 0, buffer.size());
      bufferOutput = false;
      buffer = null;
      return tmp;
   }
   
   public void write(int b) throws IOException
   {
      byte[] bytes = new byte[1];
      bytes[0] = (byte) b;
      write(bytes);
   }

   public void write(byte[] b) throws IOException
   {
      // mirror the output to the native debugger where the server type supports it
      switch (ServletExec.context.getServerType())
      {
         case 0:
            ISAPINativeLib.outputDebugString(b);
            break;
         case 2:
            if (ServletExec.OS.startsWith("Windows"))
               NSAPINativeLib.outputDebugString(b);
            break;
         case 6:
            if (ServletExec.OS.startsWith("Windows"))
               NSAPINativeLib.outputDebugString(b);
            break;
      }  
      
      // Checked before writing, so a file can pass the limit by one write; with se_log_rollover
      // 100 the switch happens once the file is over 102400 bytes.
      if (file.length() > ServletExec.se_log_rollover * 1024) {
         out.close();
         ServletExec.RollOverServletExecLog(name);
         init();
      }
      
      if (writeTimestamp) {
         String stamp = new StringBuffer("[").append(new Date())
                                             .append("] ").toString();
         out.write(stamp.getBytes());
         writeTimestamp = false;
      }
      
      out.write(b);
      
      // The captured copy holds the caller's bytes only, without the timestamp that went to the
      // file.
      if (bufferOutput) {
         buffer.write(b,0,b.length);
      }

      // Only a write consisting of exactly \r, \n or \r\n marks a line end; a longer array that
      // ends in a newline does not stamp the next write.
      if (b.length == 1) {
         if (b[0] == '\r' || b[0] == '\n') {
            writeTimestamp = true;
         }
      }
      else if (b.length == 2)
      {
         if (b[0] == '\r' && b[1] == '\n') {
            writeTimestamp = true;
         }
      }
   }
   
   public void write(byte[] b, int off, int len) throws IOException
   {
      // The slice is copied so that it passes through the single-array path and its rollover,
      // stamping and capture.
      byte[] copy = new byte[len];
      System.arraycopy(b, off, copy, 0, len);
      write(copy);
   }

   public void close() throws IOException
   {
      out.close();
   }
   
   public void flush() throws IOException
   {
      out.flush();
   }
}
