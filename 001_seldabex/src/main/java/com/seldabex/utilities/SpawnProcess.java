package com.seldabex.utilities;

import com.seldabex.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * JVM will execute commands and read their outputs. For now, only use the windows "start"
 * command to do the spawning. OSprefix used in OS command syntax, RunPrefix includes path
 */
public class SpawnProcess {
    /**
     * Static, so every instance shares the last prefix computed by any constructor.
     */
    private static String OSprefix; // OS dependent prefix used in the command. "" is default
    private static String RunPrefix; // Run dependent prefix used in the command. Includes the Path
    private static String OS;
    private static boolean Verbose = true;
    private static boolean CombineOuts = false;
    public boolean Debug = false;
    private static String returnOutput = "";
    private static String returnError = "";
    /**
     * Holds 0xDEAD until some process's exit value has been read; being static, it reflects the
     * last run of any instance.
     */
    private static int spStatus = 0xDEAD;

    public SpawnProcess() {
        // this is the constructor; only set the OS prefix.
        // /B /MIN means start in background.
	    // /D means start in directory.

        OS = System.getProperty("os.name");
        if (OS.startsWith("Windows")) {
            // Only an os.name ending in "NT" gets the prefix without /D; every other Windows name
            // passes the directory through /D.
            if (OS.endsWith("NT")) {
		// Windows NT
                OSprefix = "cmd /c start /B /MIN ";
            } else {
                OSprefix = "cmd /c start /B  /MIN /D ";
            }
        } else {
            OSprefix = ""; // assume Unix...
        }
    }

    public SpawnProcess(boolean verbose) {
        this();
        Verbose = verbose;
    }

    public SpawnProcess(boolean verbose, boolean combineOut, boolean _debug) {
        this();
        Verbose = verbose;
        CombineOuts = combineOut;
        Debug = _debug;
    }

    /**
     * exec services, directory is the complete full path
     * command is the actual run Command
     * On Windows the directory is placed into the run prefix of the spawned command
     */
    public boolean execute(String directory, String command) {
        if (OS.startsWith("Windows")) {
            // For "C:\Program Files\x" the prefix becomes ...C:"\Program Files\x"\ so the path
            // after the drive is quoted.
            int dir = directory.indexOf(":\\");
            if (dir != -1) {
                RunPrefix = OSprefix + directory.substring(0, (dir + 2))
                        + "\"" + directory.substring(dir + 2) + "\"\\";
            } else { // no :\ in directory string, not a root
                // Without a drive colon only a closing quote is appended after the directory.
                RunPrefix = OSprefix + directory + "\"";
            }
        } else {
            RunPrefix = ""; // assume Unix running, NOT Windows Prefix
        }
        
        try {
            try { // Short delay before spawning
                Thread.currentThread().sleep(500); // wait 0.5 sec
            } catch (InterruptedException e) {
            }

            /* On NT the command is trimmed of surrounding spaces, tabs, newlines, etc.
             */

           Process p;
            // Only on NT the command is trimmed and appended without a separating space; elsewhere
            // a space is inserted between prefix and command.
            if (OS.endsWith("NT")) {
                if (Debug) {
                    Environment.log.println("Executing#NT# " + RunPrefix + command.trim());
                }
                p = Runtime.getRuntime().exec(RunPrefix + command.trim());
            } else {
                if (Debug) {
                    Environment.log.println("Executing# " + RunPrefix + " " + command);
                }
                p = Runtime.getRuntime().exec(RunPrefix + " " + command);
            }

            try { // Delay to give JVM chance to execute process
                Thread.currentThread().sleep(1000); // wait 1.0 sec before calling executeResults
            } catch (InterruptedException e) {
            }
            // executeResults returns true on every normal path, so this branch is reached only if
            // that changes; exceptions go to the catch below.
            if (!executeResults(p)) {
                if (Debug) {
                    Environment.log.println("SpawnProcess.execute() Failed!");
                }
                return false;
            }
            if (Debug) {
                Environment.log.println("SpawnProcess.execute() Completed.");
            }
            // Called after the polling loop has already seen the process exit, so it returns at
            // once.
            p.waitFor();            
            return true;

        } // END TRY

        catch (Exception e) {
            Environment.log.println("Exception in SpawnProcess: " + command + " "
                    + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * executeResults is how both the Standard and Error streams are read.
     * The outputs are stored and, when Verbose is set, written to the log.
     */
    private boolean executeResults(Process p) throws IOException {

      BufferedInputStream standard = new BufferedInputStream(p.getInputStream());
      ByteArrayOutputStream standardOut = new ByteArrayOutputStream();

      BufferedInputStream err   = new BufferedInputStream(p.getErrorStream());
      ByteArrayOutputStream errorOut;

      if (CombineOuts) {
        // When outputs are combined, error bytes go into the standard buffer and both getters
        // return the same text.
        errorOut = standardOut;
      } else {
        errorOut = new ByteArrayOutputStream();
      }

        boolean processDone = false;
        boolean errDone = false;
        boolean standardDone = false;
        int len = 1;
        byte b[] = new byte[4096];    // allocated once and reused for each iteration

        // The loop runs until the process has ended and both of its outputs have been read.
        while (
          (processDone == false) ||
          (errDone == false) ||
          (standardDone == false)) {

             if (!errDone) {

                if (err.available() > 0) {
                    // Reads at most 4096 bytes per stream per pass, one pass per second, so large
                    // output is collected slowly.
                    len = err.read(b);
                    if (len == -1) {
                      errDone = true;
                    }
                    else {
                      errorOut.write(b,0,len);
                    }
             
                } else if (processDone) {
                    errDone = true;
                }

            } //END if (!errDone)

            if (!standardDone) {

                if (standard.available() > 0) {
                    len = standard.read(b);
                    if (len == -1) {
                      standardDone = true;
                    }
                    else {
                      standardOut.write(b, 0, len);
                    }
                    
                } else if (processDone) {
                    standardDone = true;
                }

            } //END if (!standardDone)

            if (!processDone) {
                try {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, which serves as the poll.
                    spStatus = p.exitValue(); // When the process completes, this won't throw an exception
                    processDone = true;
                } catch (IllegalThreadStateException ie1) {
                }
            } //END if (!ProcessDone)

            try { // Delay between polls
                Thread.currentThread().sleep(1000); // wait 1 sec
            } catch (InterruptedException ie) {
            }

        }
        if (Verbose) {
            Environment.log.println("SpawnProcess: exit status=" + spStatus);
        }

        //
        // Pass the values to user
        //
        returnOutput = standardOut.toString();
        returnError = errorOut.toString();

        if (standardOut.size() > 0 && Verbose) {
            Environment.log.println(standardOut.toString());
        }
        if (errorOut.size() > 0 && Verbose) {
            Environment.log.println(errorOut.toString());
        }

        if (Debug) {
            Environment.log.println("SpawnProcess: stdOut:\n" + standardOut.toString());
            Environment.log.println("SpawnProcess: errOut:\n" + errorOut.toString());
        }
        return true;
    }

    /**
     * Returns the Error output of the last executed command.
     */
    public String getErrorOut() {
        return returnError;
    }

    /**
     * Returns the Standard output of the last executed command.
     */
    public String getStdOutput() {
        return returnOutput;
    }

    /**
     * Status from the executed command
     *
     */
    public int getPstatus() {
        return spStatus;
    }

    /**
     * test SpawnProcess; args[0] is the directory, args[1] the command
     */
    public static void main(String[] args) {
        Environment.log.println("start...");
        String Dir2 = "C:\\Program Files\\Example Vendor\\BlueDragon\\bin";
        String Cmd2 = " InstallNTService.exe -n \"BlueDragon (default)\" -start StartBlueDragon.bat -stop  StopBlueDragon.bat";
        // args[0] replaces the default directory and args[1] the default command.
        if (args.length > 0) {
            Environment.log.println("args[0]=" + args[0]);
            Dir2 = args[0];
            if (args.length > 1) {
                Environment.log.println("args[1]=" + args[1]);
                Cmd2 = args[1];
            }
        }
        Environment.log.println("Spawning: " + Dir2 + "::" + Cmd2);
        SpawnProcess sp = new SpawnProcess(true);
        sp.execute(Dir2, Cmd2);
    }
}
