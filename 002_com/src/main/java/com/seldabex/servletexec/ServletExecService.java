/*
 * Handles each request the web server hands over: it checks the expiry state, records the server
 * info once, and rebuilds a request line from the method, URI and query string. For methods other
 * than GET, it reads up to 0xC000 bytes of body data before passing both to
 * ServletExec.ProcessRequest. After a request is handled, a set ServletExec.shutdown flag starts a
 * thread that exits the JVM 5 seconds later.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

/**
 * Title:        ServletExec
 * Description:  WAI service that passes server requests to ServletExec
 */

public final class ServletExecService {
  /**
   * A complete raw HTTP response, status line and headers included, written as-is to the client.
   */
  private static final String IEMsg =
    "HTTP/1.0 500 Internal Error\r\n" +
    "Server: Netscape WAI\r\n" +
    "Content-type: text/html\r\n" +
    "\r\n" +
    "Error.  The ServletExec application encountered an unexpected " +
    "condition which prevented it from fulfilling the request.";

  private String  serverProtocol = null;
  private String  instanceName;
  /**
   * Cleared after the first Run, so the server info is set only once per instance.
   */
  private boolean setServerInfo = true;
  /**
   * Upper bound on body bytes read per request: 49152.
   */
  private static final int kFirstPostArgs = 0xC000;

  public ServletExecService(String name) {
    instanceName = name;
  }

  public String getServiceInfo() {
    return "ServletExec WAI 4.1.1.28";
  }

  /**
   * Builds "METHOD uri[?query] " with a trailing space; for example, GET on /servlet/x with query
   * a=1 gives "GET /servlet/x?a=1 ". Returns null when the method is missing.
   */
  private String getFirstLine(HttpServerRequest request, String uri) {
    StringBuffer line = new StringBuffer(1024);
    String value = null;

    if ((value = request.getRequestMethod()) != null) {
      line.append(value);
      line.append(" " + uri);

      if ((value = request.getRequestQuery()) != null)
        line.append("?" + value + " ");
      else
        line.append(" ");

      return line.toString();
    }

    Object[] args = {instanceName};
    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_METHOD"), args));
    return null;
  }

  private byte[] getPostArgs(HttpServerRequest request) {
    try {
      String value;

      if ((value = request.getRequestHeader("content-length")) != null) {
        // A non-numeric header throws NumberFormatException, which is caught below and yields
        // null; a missing header also yields null.
        int len = Integer.parseInt(value);

        //
        // if content-length is larger than the maximum size, just read
        // the data up to the maximum size
        //
        if (len > kFirstPostArgs)
          len = kFirstPostArgs;

        if (ServletExec.debugAS) 
          System.out.println("ServletExec(DEBUG-AS): reading " + len + " bytes of post args");

        byte[] postargs = new byte[len];
        byte[] temp     = new byte[4096];
        int    cnt;
        int    data_left = len;

        while (data_left > 0) {
          // The last read uses a buffer sized to the remainder; for example, 10000 bytes read as
          // 4096, 4096, then 1808.
          if (data_left < 4096) {
            temp = new byte[data_left];
          }

          cnt = request.ReadClient(temp);

          /*
           * if zero bytes were read, stop reading; the rest of the
           * POST data stays 0s.
           */
          if (cnt == 0) {
            data_left = 0;
          } else if (cnt > data_left) {
              // Copies only what still fits, so the write never runs past postargs.
              System.arraycopy(temp, 0, postargs, (len - data_left), data_left);
          } else {
            System.arraycopy(temp, 0, postargs, (len - data_left), cnt);
          }
          data_left -= cnt;
        }

        if (ServletExec.debugAS) 
          System.out.println("ServletExec(DEBUG-AS): finished reading post args");

        return postargs;
      }
    } catch (Exception e) {
      ServletExec.logException(e);
    }
    return null;
  }

  private byte[] processServletRequest(HttpServerRequest request, String uri) {
    //
    // get the first line of the request
    //
    String firstLine = getFirstLine(request, uri);
    if (firstLine == null) return null;

    //
    // read the post args for any request method other than GET
    //
    byte[] postargs = null;
    // Any method whose line does not start with "GET" gets its body read, so postargs stays null
    // for GET.
    if (!firstLine.startsWith("GET"))
      postargs = getPostArgs(request);
    return ServletExec.ProcessRequest(firstLine, postargs, request);
  }

  /**
   * Returns 0 on every path, including the expired-beta reply.
   */
  public int Run(HttpServerRequest request) {
    byte[] rsp = null;
    String value;

    if (Beta.expired()) {
      request.WriteClient(Beta.getExpiredReply());
      return 0;
    }

    if (setServerInfo) {
      ServletExec.setServerInfo(request.getServerSoftware() + " " + "ServletExec" + "AS/" + "4.1.1.28");
      setServerInfo = false;
    }

    if ((value = request.getRequestURI()) != null) {
      rsp = processServletRequest(request, value);
      //
      // if shutdown has been set to true, shutdown ServletExec after
      // the response has been sent to the client
      //
      if (ServletExec.shutdown)
        new ShutdownThread(5000);
      return 0;
    } else {
      Object[] args = {instanceName};
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_URI"), args));
    }

    if (rsp == null || rsp.length == 0)
      request.WriteClient(IEMsg.getBytes());
    else {
      // Writes the response in 4096-byte chunks and the final partial chunk in an array of its
      // exact length; a -1 from WriteClient stops the writing.
      byte[] buffer = new byte[4096];
      int length, pos = 0;

      while (true) {
        length = rsp.length - pos;
        if (length > 4096) {
          length = 4096;
          System.arraycopy(rsp, pos, buffer, 0, length);
          if (request.WriteClient(buffer) == -1)
            break;
        } else {
          byte[] lastBuf = new byte[length];
          System.arraycopy(rsp, pos, lastBuf, 0, length);
          if (request.WriteClient(lastBuf) == -1)
            break;
          break;
        }
        pos += length;
      }
    }

    //
    // if shutdown has been set to true, shutdown ServletExec after
    // the response has been sent to the client
    //
    if (ServletExec.shutdown)
      new ShutdownThread(5000);
    return 0;
  }

  /**
   * Returns the file's bytes, or null when the file is empty or an I/O error occurs.
   */
  private byte[] readFile(File f) {
    byte[] file = null;
    try {
      if (f.length() > 0) {
        int totalLen = (int)f.length(), 
            left = totalLen, 
            len = 0, 
            num = 0;
        InputStream in = new FileInputStream(f);
        file = new byte[totalLen];

        while (left > 0) {
          num = in.read(file, len, left);

          if (num == -1) {
            break;
          }
          len  += num;
          left -= num;
        }
        in.close();
      }
    } catch (FileNotFoundException e) {
      ServletExec.logException(e);
      return null;
    } catch (IOException e) {
      ServletExec.logException(e);
      return null;
    }
    return file;
  }
}
