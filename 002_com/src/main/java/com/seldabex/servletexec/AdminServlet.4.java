/*
 * Renders admin pages that show the tail of a log file and that shut the server down.
 * ViewLogEntries decodes posted form fields, draws the log-selection form, then reads the chosen
 * file and prints its most recent lines as an escaped HTML table. ReturnShutdown prints the
 * confirmation button and Shutdown performs the shutdown; both first check rootuser. Each page
 * ends with StandardFooter.
 */
package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Vector;
import javax.servlet.http.HttpServlet;

public final class AdminServlet extends HttpServlet
{
  public static final String StandardFooter =
    AdminMsg.getMessage("STANDARD_FOOTER");

  private static void ViewLogEntries(Request request, Response response,
                                     PrintWriter output,
				     String postArgs, ServerHostInfo info)
    throws IOException
  {
    String      logfile = null;
    int         entries = -1;

    // Posted fields are matched by name without regard to case; a repeated field overwrites the
    // earlier value.
    if (postArgs != null) {
      String enc =
        Response.convertCharSetToCharEncoding(AdminMsg.getMessage("CHARSET"));
      Decoder de = new Decoder(postArgs, enc);
      NVPair  nvp;
      while ((nvp = de.getNVPair()) != null) {
        if (nvp.name.equalsIgnoreCase("logfile")) {
          logfile = nvp.value;
        } 
	else if (nvp.name.equalsIgnoreCase("entries")) {
	  try {
	    entries = Integer.parseInt(nvp.value);
	  }
	  catch (NumberFormatException ignore) {
	    entries = 25;
	  }
	} 
      }
    }
    // A missing, unparsable, zero or negative count falls back to 25.
    if (entries <= 0) entries = 25;
    // The form is drawn even when no log was posted, preselecting Servlet.log; the file itself is
    // read only when a logfile value was posted.
    if (logfile == null) {
      DisplayViewLogsForm(request, response, output, info, entries,
			  "Servlet.log");
    }
    else {
      DisplayViewLogsForm(request, response, output, info, entries, logfile);
    }
    if (logfile != null) {
      try {
	FileInputStream fis;
	boolean         selog = false;
	// Names that are empty or contain '/', '\\', the platform separator or NUL raise
	// FileNotFoundException, which the catch below reports as a display error.
	if (!isLogFileName(logfile)) {
	  throw new FileNotFoundException(logfile);
	}
	if (logfile.startsWith("Servlet.log")) {
          // The buffer is flushed only for the exact current log name, so rotated files such as
          // Servlet.log.1 are read as they are.
          if (logfile.equalsIgnoreCase("Servlet.log"))
	    info.logger.FlushBuffer();
	  // 11 is the length of "Servlet.log"; any suffix is appended to slogName, e.g.
	  // "Servlet.log.2" opens slogName + ".2".
	  if (logfile.length() > 11)
	      fis =
	        new FileInputStream(info.logger.slogName +
                                    logfile.substring(11));
          else
	    fis =
	      new FileInputStream(info.logger.slogName);
        }
	else if (logfile.startsWith("ServletExec.log")) {
	  fis = new FileInputStream(ServletExec.seLogPath + logfile);
	  selog = true;
	}
	else {
	  fis = new FileInputStream(ServletExec.seLogPath + logfile);
	}
	BufferedReader br = new BufferedReader(new InputStreamReader(fis));
        String         line;
	Vector         lines = new Vector();
	boolean        dspEntry = false;
	// A line starting with '[' begins an entry and sets dspEntry; lines that follow without '['
	// inherit that decision, so multi-line entries stay whole or are dropped together.
	while ((line = br.readLine()) != null) {
	  if (line.length() != 0 && line.charAt(0) == '[') {
	    if (!selog) {
	      dspEntry = true;
	    }
	    else if (selog && !rootuser) {
	      // In ServletExec.log, when rootuser is false and column 31 holds '(', an entry is kept
	      // only if it contains "(" + serverHost + ")" past index 0; lines without that marker are
	      // always kept.
	      if (line.length() > 31 && line.charAt(31) == '(') {
	        if (line.indexOf("(" + info.serverHost + ")") > 0) {
	          // entry contains hostname
	          dspEntry = true;
	        }
	        else {
	          dspEntry = false;
	        }
	      }
	      else {
		dspEntry = true;
	      }
	    }
	    else {
	      dspEntry = true;
	    }
	  }
	  if (dspEntry) {
	    // The vector holds at most `entries` lines, dropping the oldest first; with entries = 25,
	    // adding a 26th kept line removes element 0, leaving the last 25 lines of the file.
	    if (lines.size() == entries) lines.removeElementAt(0);
	    lines.addElement(line);
	  }
	}
	br.close();
	// Display the lines
        output.print("<p><TABLE WIDTH=\"96%\" BORDER=0 CELLSPACING=2 CELLPADDING=6 bgcolor=#ffcc66>");
	Object[] msgArgs = {
	  new Integer(entries),
          encodeHTML(logfile)
	};
	output.print("<th>" +
		     MessageFormat.format(AdminMsg.getMessage("LAST_X_ENTRIES"),
					  msgArgs) +
		     "</th>");
	for (int i = 0; i < lines.size(); i++) {
          output.print("<tr><td bgcolor=#ffffee style=\"font-size:9pt\"><tt>");
          output.print(encodeHTML((String) lines.elementAt(i)));
          output.print("</tt></td></tr>");
        }
        output.print("</table>");
      }
      catch (Exception e) {
        // Any failure while opening or reading prints the count and escaped name in DISPLAY_ERROR,
        // then the exception text, and also logs it.
        output.print("</td></tr></table>");
        Object[] msgArgs = {
	  new Integer(entries),
          encodeHTML(logfile)
	};
	output.print("<P class=\"alertText\">" +
		     MessageFormat.format(AdminMsg.getMessage("DISPLAY_ERROR"),
					  msgArgs) +
		     "<P>");
	Object[] msgArgs1 = {
	  encodeHTML(String.valueOf(e))
	};
	output.print("<P class=\"alertText\">" +
		     MessageFormat.format(AdminMsg.getMessage("CAUGHT_EXCEPTION"),
					  msgArgs1));
	ServletExec.logException(e);
	output.print("</P>");
      }
    }
    output.print(StandardFooter);
  }

  private static boolean isLogFileName(String name)
  {
    return name.length() > 0 &&
           name.indexOf('/') < 0 &&
           name.indexOf('\\') < 0 &&
           name.indexOf(File.separatorChar) < 0 &&
           name.indexOf('\0') < 0;
  }

  private static void ReturnShutdown(Request request, Response response,
				     PrintWriter output, ServerHostInfo info)
    throws IOException
  {
    // When rootuser is false the response is 401 with a Basic challenge and only the error message
    // is written.
    if (!rootuser) {
      response.setStatus(401);
      response.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
      output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }
    
    // Server type 4 uses the SE_DBG messages; every other type uses SE_AS and adds help text.
    if (ServletExec.context.getServerType() == 4) {
      output.print(StandardHeader(request.getRequestURI() + "?Shutdown",
				  AdminMsg.getMessage("SE_DBG_SHUTDOWN"), null,
				  request.getHeader("USER-AGENT")));
    }
    else {
      output.print(StandardHeader(request.getRequestURI() + "?Shutdown",
				  AdminMsg.getMessage("SE_AS_SHUTDOWN"), null,
				  request.getHeader("USER-AGENT")));
      output.print(AdminMsg.getMessage("SE_AS_SHUTDOWN_HELP"));
    }
    output.print("<p><input type=\"Submit\" name=\"Shutdown\" value=\"" +
		 AdminMsg.getMessage("SHUTDOWN_BUTTON") + "\"></p>");
    output.print(StandardFooter);
  }

  private static void Shutdown(Request request, Response response,
			       PrintWriter output, String postArgs,
			       ServerHostInfo info)
    throws IOException
  {
    if (!rootuser) {
      response.setStatus(401);
      response.setHeader("WWW-Authenticate", "Basic realm=\"ServletExec Admin\"");
      output.print(ErrorPageMsg.getMessage("NOT_ADMIN_USER"));
      return;
    }

    // The shutdown runs before any page output, and the header here receives serverHost, whereas
    // ReturnShutdown passes null.
    ServletExec.Shutdown();

    if (ServletExec.context.getServerType() == 4) {
      output.print(StandardHeader(request.getRequestURI() + "?Shutdown",
				  AdminMsg.getMessage("SE_DBG_SHUTDOWN"),
				  info.serverHost,
				  request.getHeader("USER-AGENT")));
      output.print(AdminMsg.getMessage("SE_DBG_SHUTDOWN_TXT") +
		   "</CENTER>");
    }
    else {
      output.print(StandardHeader(request.getRequestURI() + "?Shutdown",
				  AdminMsg.getMessage("SE_AS_SHUTDOWN"),
				  info.serverHost,
				  request.getHeader("USER-AGENT")));
      output.print(AdminMsg.getMessage("SE_AS_SHUTDOWN_TXT") +
		   "</CENTER>");
    }
    output.print(StandardFooter);
  }

}
