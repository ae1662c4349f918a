/*
 * Serves a request body as a servlet input stream, handing out at most getContentLength() bytes in
 * total. Bytes come first from the request's PostArgsBytes buffer and then from the client
 * connection, read natively or through SERequest.readClient depending on the server type. Every
 * read method funnels into read(byte[]), which calls nativeRead. The argsRead counter is shared
 * with available(). Once no content remains, nativeRead throws, and read(byte[]) reports that as
 * -1.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletInputStream;

public class SEInputStream extends ServletInputStream
{
  /**
   * Handle passed to the native readClient calls; SERequest constructs the stream with 0.
   */
  private long cmdPB;

  private Request request;

  /**
   * Count of content bytes already served; nativeRead clamps each read so it never passes the
   * content length.
   */
  private int argsRead = 0;

  public SEInputStream(long pb, Request req)
  {
    cmdPB = pb;
    request = req;
  }

  /**
   * Pulls bytes one at a time through read() until len is reached, a newline is copied (and
   * counted), or the stream ends. Returns -1 only when no byte was read.
   */
  public int readLine(byte[] b, int off, int len) throws IOException
  {
    int count = 0, c;
    if (len <= 0)
      return 0;

    while (count < len && (c = read()) != -1)
    {
      b[off++] = (byte) c;
      count++;

      if (c == '\n')
        break;
    }
    return count > 0 ? count : -1;
  }

  public int read() throws IOException
  {
    // The mask maps a 0xFF byte to 255, so only a real end of stream yields -1.
    byte[] buffer = new byte[1];
    int numBytes = read(buffer, 0, 1);
    if (numBytes == 1)
      return buffer[0] & 0xff;
    else
      return -1;
  }

  public int read(byte[] b) throws IOException
  {
    try
    {
      // Copies into the start of b and ignores any offset; an IOException (no content left, or
      // unknown server) becomes end of stream.
      byte[] data = nativeRead(b.length);
      if (data == null)
        return -1;
      System.arraycopy(data, 0, b, 0, data.length);
      return data.length;
    }
    catch (IOException ioe)
    {
      return -1;
    }
  }

  // Form data not yet consumed is served first from the postArgs buffer and
  // then from the client connection; anything else is an error.

  private byte[] nativeRead(int len) throws IOException
  {
    // Set only when this call reaches the end of the content, and passed on only to the IIS native
    // read.
    boolean lastRead = false;
    if (!request.readPostGet && request.getContentLength() != -1
        && (request.getContentLength() - argsRead) > 0) // form data?
    {
      int remaining = request.getContentLength() - argsRead;
      // E.g. content length 100, argsRead 60, len 64: len is clamped to 40 and lastRead becomes
      // true.
      if (len >= remaining)
      {
        len = remaining;
        lastRead = true;
      }
      byte[] b = new byte[len];
      
      // Is remaining data in the postArgs buffer?
      if (argsRead + len <= request.PostArgsBytes().length)
        System.arraycopy(request.PostArgsBytes(), argsRead, b, 0, len);
      else
      {
        // Split case, e.g. buffer of 50, argsRead 30, len 40: inBuff 20 bytes come from the
        // buffer, and the other 20 are read from the client into b starting at offset 20.
        int toRead = len;
        int inBuff = 0;

        // Is some of it in the postArgs buffer?
        if (argsRead < request.PostArgsBytes().length)
        {
          inBuff = request.PostArgsBytes().length - argsRead;
          System.arraycopy(request.PostArgsBytes(), argsRead, b, 0, inBuff);
          toRead -= inBuff;
        }

        // Read the rest of it
        while (toRead > 0)
        {
          // Native reads may return fewer bytes than asked, so the loop repeats and inBuff
          // advances the destination offset.
          byte[] readBytes;
          if (ServletExec.context.getServerType() == SEServletContext.IIS)
            readBytes = ISAPINativeLib.readClient(cmdPB, toRead, lastRead);
          else if (ServletExec.context.getServerType() == SEServletContext.NS)
            readBytes = NSAPINativeLib.readClient(cmdPB, toRead);
          else if (ServletExec.context.getServerType() == SEServletContext.DB)
            readBytes = NSAPINativeLib.readClient(cmdPB, toRead);
          else
            readBytes = ((SERequest) request).readClient(toRead);

          System.arraycopy(readBytes, 0, b, inBuff, readBytes.length);
          toRead -= readBytes.length;
          inBuff += readBytes.length;
        }
      }
      // The counter moves by the full clamped len only after b is filled.
      argsRead += len;
      request.readPostInput = true;
      return b;
    }
    else
    {
      // No form data left to read

      if (ServletExec.context.getServerType() == SEServletContext.IIS)
        throw new IOException(ErrorMsg.getMessage("ERR_SERVER_UNABLE_TO_READ_DATA"));
      
      else if (ServletExec.context.getServerType() == SEServletContext.NS)
        throw new IOException(ErrorMsg.getMessage("ERR_SERVER_UNABLE_TO_READ_DATA"));
     
      else if (ServletExec.context.getServerType() == SEServletContext.DB)
        throw new IOException(ErrorMsg.getMessage("ERR_SERVER_UNABLE_TO_READ_DATA"));
      
      else
      {
        Object[] args = { ServletExec.OS, ServletExec.context.getServerInfo()  };
        throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_UNRECOGNIZED_OS_SERVER"), args));
      }
    }
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    // Reads through a temporary array of len and copies it to off; when b is null the bytes are
    // still consumed and counted.
    byte[] data = new byte[len];
    int numBytes = read(data);
    if (numBytes > 0 && b != null)
      System.arraycopy(data, 0, b, off, numBytes);
    return numBytes;
  }

  public void close() throws IOException
  {
  }

  public int available() throws IOException
  {
    // Reports the unread content bytes; past that, known server types give 0 and an unknown type
    // throws.
    if (!request.readPostGet && request.getContentLength() != -1
        && (request.getContentLength() - argsRead) > 0) // form data?
      return (request.getContentLength() - argsRead);
    else
    {
      if (ServletExec.context.getServerType() == SEServletContext.IIS)
        return 0;
      else if (ServletExec.context.getServerType() == SEServletContext.NS)
        return 0;
      else if (ServletExec.context.getServerType() == SEServletContext.DB)
        return 0;
      else if (ServletExec.context.getServerType() == SEServletContext.SE)
        return 0;
      else if (ServletExec.context.getServerType() == SEServletContext.AS)
        return 0;
      else
      {
        Object[] args = { ServletExec.OS, ServletExec.context.getServerInfo()  };
        throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_UNRECOGNIZED_OS_SERVER"), args));
      }
    }
  }
}
