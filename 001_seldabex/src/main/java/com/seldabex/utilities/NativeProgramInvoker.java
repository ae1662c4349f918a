/*
 * Runs native commands on Windows by writing them into a batch file in the system temp directory,
 * running that batch file as a child process, and reading back the output it redirected into a
 * text file in the same directory. The string-form runCmd overloads all end in the four-argument
 * runCmd. It writes "@echo off" plus the command with a "> outfile" redirect, starts the batch
 * through the array-form runCmd, which waits for it, and then reads the output file with
 * convertToString(InputStream). For multi-line commands the lines go into a second batch file that
 * the first one calls. Every runCmd overload is static synchronized, so within one JVM the shared
 * batch and output files serve one run at a time.
 */
package com.seldabex.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

public abstract class NativeProgramInvoker
{
	protected static boolean DEBUG                 = true;
	/**
	 * Stays 'C' unless the static initializer finds a drive letter in java.library.path.
	 */
	protected static char    osDrive               = 'C';
    protected static String  BATCH_FILE_NAME       = "com.seldabex.runExecutable.bat";
    protected static String  BATCH_FILE_NAME_MULTIPLE = "com.seldabex.runExecutable_multiple.bat";
    /**
     * The name is fixed, so each run overwrites the same batch file in java.io.tmpdir.
     */
    protected static File    batchFile             = new File(System.getProperty("java.io.tmpdir"), BATCH_FILE_NAME);
    protected static File    batchFileMultiple = new File(System.getProperty("java.io.tmpdir"), BATCH_FILE_NAME_MULTIPLE);
    /**
     * runCmd resolves this name against the parent directory of whichever batch file it is given.
     */
    static 			 String  OUT_FILE_NAME          = "com.seldabex.runExecutable.output.txt";

    static {
      // derive the OS drive letter from the Windows system32 entry of the library path
      String path = System.getProperty("java.library.path");
      if (path != null) {
        // The match is case-sensitive and needs the trailing ';', so a system32 entry at the very
        // end of the path is not found.
        int pos = path.indexOf(":\\Windows\\system32;");
        if (pos > 0) {
          // The drive letter is the character just before the colon, so "D:\Windows\system32;"
          // gives 'D'; pos > 0 guarantees that character exists.
          pos--;
          osDrive = path.charAt(pos);
        }
      }
    }

    protected static void log(Throwable t)
    {
      t.printStackTrace();
    }

    protected static void log(String s)
    {
      System.out.println(s);
    }

    /**
     * Returns "" for a null stream; closing the reader also closes the stream passed in.
     */
    public static String convertToString(InputStream is) throws IOException
    {
      StringBuffer buf = new StringBuffer();
      if (is != null) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String s = null;
        int lineCount = 0;
        while ((s = reader.readLine()) != null)
        {
          // A separator goes only before the second and later lines, and readLine strips
          // terminators, so "a\r\nb\r\n" becomes "a\nb" with no trailing newline.
          if (++lineCount > 1) {
            buf.append('\n');
          }
          buf.append(s);
        }
        reader.close();
      }
      return buf.toString().trim();
    }

    /**
     * Joins with single spaces; a null array, an empty array or {""} all yield null rather than
     * "".
     */
    public static String convertToString(String[] s)
    {
      String result = null;
      StringBuffer buf = new StringBuffer();
      if (s != null) {
        for (int i = 0; i < s.length; i++) {
          if (i > 0) {
            buf.append(' ');
          }
          buf.append(s[i]);
        }
      }
      return ((buf.length() == 0) ? null : buf.toString());
    }

    /**
     * Splits on spaces but rejoins a token that opens a quote without closing it, up to the next
     * token containing a quote; `run "a b" c` gives run, "a b" (quotes kept), c. Runs of spaces
     * collapse, because StringTokenizer skips empty tokens. A null input gives an empty array.
     */
    public static String[] convertToStringArray(String s)
    {
      if (DEBUG) {
        log("entering convertToStringArray");
      }

      String[] result = new String[0];

      if (s != null) {
        ArrayList args = new ArrayList();
        s = s.trim();
        StringTokenizer tok = new StringTokenizer(s, " ");
        while (tok.hasMoreTokens()) {
          String tok_current = tok.nextToken();
          // A token such as "x" that already closes its own quote stays as one element; an
          // unclosed quote takes in every remaining token.
          if ((tok_current.charAt(0) == '"') && (tok_current.indexOf('"', 1) == -1)) {
            StringBuffer buf = new StringBuffer();
            buf.append(tok_current);
            while (tok.hasMoreTokens()) {
              tok_current = tok.nextToken();
              buf.append(' ');
              buf.append(tok_current);
              if (tok_current.indexOf('"') != -1) {
                break;
              }
            }
            args.add(buf.toString());
          } else {
            args.add(tok_current);
          }
        }
        result = (String[])args.toArray(new String[0]);
      }

      if (DEBUG) {
        StringBuffer msg = new StringBuffer();
        msg.append("convertToStringArray was passed: |" + s + "\"");
        msg.append(" which has been converted to the following String Array:");
        for (int i = 0; i < result.length; i++) {
          msg.append("\n");
          msg.append(result[i]);
        }
        msg.append("\nleaving convertToStringArray");
        log(msg.toString());
      }

      return result;
    }

    /**
     * Adds the delimiter only at the ends that lack it, so "abc" with '"' becomes "\"abc\"". A
     * lone "\"" already matches at both ends and comes back unchanged, and null or empty is
     * returned as is.
     */
    public static String enclose(String s, char delimiter)
    {
      if ((s != null) && (s.length() > 0)) {
        if (s.charAt(0) != delimiter) {
          s = delimiter + s;
        }
        if (s.charAt(s.length() - 1) != delimiter) {
          s = s + delimiter;
        }
      }
      return s;
    }

    public static synchronized String runCmd_multiple(String cmd)
    {
      // Always uses the static batchFile as the launcher and batchFileMultiple for the command
      // lines.
      return runCmd(cmd, batchFile, true, batchFileMultiple);
    }

    /**
    * Executes a native command and returns the output (if successful; an empty string if not)
    */
    public static synchronized String runCmd(String cmd)
    {
      return runCmd(cmd, batchFile);
    }

    public static synchronized String runCmd(String cmd, File batchFile)
    {
      return runCmd(cmd, batchFile, false, null);
    }

    /**
    * Executes a native command and returns the output (if successful; an empty string if not)
    * NOTE: The method is synchronized so that only one run is ever being executed
    * through the batch file at any given time.
    */
    public static synchronized String runCmd(String cmd, File batchFile, boolean isCmdMultiple, File batchFileMultiple)
    {
      // Stays "" whenever writing, running or reading fails.
      String result = "";

      if (DEBUG) {
        log("batchFile.getAbsolutePath()=" + batchFile.getAbsolutePath() + " will be used to run:");
        log(cmd);
        log("");
      }

      boolean problem = false;

      File outFile = new File(batchFile.getParentFile(), OUT_FILE_NAME);

      FileOutputStream outStream = null;
      PrintStream out = null;

      // The command lines go verbatim, with no redirect, into batchFileMultiple. The launcher then
      // calls it and redirects everything it prints into outFile.
      if (isCmdMultiple) {
	      try {
	        // cmd has lots of lines, write them all out to the batch file
	        outStream = new FileOutputStream(batchFileMultiple);
	        out = new PrintStream(outStream);
	        out.println("@echo off");
	        StringBuffer buf = new StringBuffer();
	        buf.append(cmd);
	        out.print(buf.toString());
	      } catch (IOException e) {
	        problem = true;
	        log(e);
	      } finally {
	        try {
	          if (out != null) {
	            out.close();
	          }
	          if (outStream != null) {
	            outStream.close();
	          }
	        } catch (IOException e) {
	          log(e);
	        }
	        // If opening the launcher file throws, its finally block then finds null instead of
	        // the streams already closed here.
	        out = null;
	        outStream = null;
	      }
	      
	      if(!problem) {
	      	//write cmd multiple to batchfile
	        cmd = "call \"" + batchFileMultiple.getAbsolutePath() + "\"";
		      try {
		        outStream = new FileOutputStream(batchFile);
		        out = new PrintStream(outStream);
		        out.println("@echo off");
		        StringBuffer buf = new StringBuffer();
		        buf.append(cmd);
		        buf.append(" > ");
		        buf.append("\"" + outFile.getAbsolutePath() + "\"");
		        out.print(buf.toString());
		      } catch (IOException e) {
		        problem = true;
		        log(e);
		      } finally {
		        try {
		          if (out != null) {
		            out.close();
		          }
		          if (outStream != null) {
		            outStream.close();
		          }
		        } catch (IOException e) {
		          log(e);
		        }
		      }	      	
	      }

      } else {
	      // cmd has only a single line
	      try {
	        outStream = new FileOutputStream(batchFile);
	        out = new PrintStream(outStream);
	        out.println("@echo off");
	        StringBuffer buf = new StringBuffer();
	        buf.append(cmd);
	        buf.append(" > ");
	        buf.append("\"" + outFile.getAbsolutePath() + "\"");
	        // With the batch in C:\Temp and cmd "dir", this writes: dir >
	        // "C:\Temp\com.seldabex.runExecutable.output.txt".
	        out.print(buf.toString());
	      } catch (IOException e) {
	        problem = true;
	        log(e);
	      } finally {
	        try {
	          if (out != null) {
	            out.close();
	          }
	          if (outStream != null) {
	            outStream.close();
	          }
	        } catch (IOException e) {
	          log(e);
	        }
	      }
      }

      // Now we will execute the batch file:
      if (!problem) {
        // The batch path is passed as a single argument, so a path with a space stays whole.
        problem = !runCmd(new String[] { batchFile.getAbsolutePath() });
        // Success here only means the batch ran to completion; its exit code is never checked, so
        // a failing command still has its output read.
        if (!problem) {
          InputStream in = null;
          if (DEBUG) {
            log("about to read: " + outFile.getAbsolutePath());
          }
          try
          {
            in = new FileInputStream(outFile);
            // result is assigned only after the whole file is read, so any read error leaves it
            // "".
            result = convertToString(in);
          } catch(Throwable t) {
            log(t);
          } finally {
            try {
              if (in != null)
                in.close();
            } catch(Throwable t2) {
            }
          }          
        }
      }
      return result;
    }

    public static synchronized boolean runCmd(String[] cmd)
    {
      return runCmd(cmd, null);
    }

    /**
     * Reads and discards the stream on a daemon thread so the child never stalls on a full pipe,
     * and the thread cannot keep the JVM alive.
     */
    private static void drain(final InputStream in)
    {
      Thread t = new Thread() {
        public void run() {
          byte[] buf = new byte[1024];
          try {
            while (in.read(buf) != -1) {
            }
          } catch (IOException ignored) {
          }
        }
      };
      t.setDaemon(true);
      t.start();
    }

    // returns false if the command could not be run to completion
    public static synchronized boolean runCmd(String[] cmd, File workingDir)
    {
      // Set to false by any Throwable, including a failed exec or an interrupted waitFor.
      boolean success = true;

      if (DEBUG) {
        log("runCmd() will execute the following command: " + convertToString(cmd));
      }

      Process p = null;

      try {
        Runtime rt = Runtime.getRuntime();
        if (workingDir == null) {
          // exec(String[]) passes each element as a separate argument without splitting it on
          // spaces.
          p = rt.exec(cmd);
        } else {
          p = rt.exec(cmd, null, workingDir);
        }
        // Blocks until the process exits while its output pipes are drained in the background.
        drain(p.getInputStream());
        drain(p.getErrorStream());
        // The exit value of the process is not examined.
        p.waitFor();
      } catch (Throwable t) {
        success = false;
        log(t);
      }
      finally {
        // Closes all three pipes, ignoring close errors; a drain thread still reading one then
        // stops on its IOException or end of stream.
        if (p != null) {
          InputStream is   = p.getInputStream();
          OutputStream os  = p.getOutputStream();
          InputStream err  = p.getErrorStream();
          if (is != null) {
            try {
              is.close();
            } catch (IOException ignored) {
            }
          }
          if (os != null) {
            try {
              os.close();
            } catch (IOException ignored) {
            }
          }
          if (err != null) {
            try {
              err.close();
            } catch (IOException ignored) {
            }
          }
        }
      }

      if (DEBUG) {
        log("runCmd() is about to return " + success);
      }

      return success;
    }
}
