/*
 * Serves a request body to servlets, first from the post bytes the request already holds and then
 * from the web server through a native or WAI read. The counter argsRead tracks how much of the
 * declared content length has been handed out. Every read path ends in nativeRead, which never
 * returns more than what remains: read() and readLine() use the three-argument read, which uses
 * read(byte[]). Once the body is used up, its length is unknown, or readPostGet is set, nativeRead
 * throws and read(byte[]) reports -1.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletInputStream;

/**
 * Input stream for servlets to read the client request content.
 * It sets the request.readPostInput flag to true in case the servlet starts
 * reading the input stream and doesn't finish.
 */
public class SEInputStream extends ServletInputStream    {
    /*
     * Native request handle passed to the server's read routine
     */
    private int cmdPB;
    /**
     * SE Request of Servlet
     */
    private Request request;
    /**
     * Body bytes already returned to the caller. It is measured against the content length and
     * against the buffered post bytes.
     */
    private int argsRead = 0;

    public SEInputStream(int cmdPB, Request request) {
        this.cmdPB = cmdPB;
        this.request = request;
    }

    /**
     * Reads bytes up to and including the next newline.
     */
    public int readLine(byte[] b, int off, int len) throws IOException {
      int c;
      int i=0;
      if (len <= 0) return 0;
      // Stops after len bytes, after a newline, or at end of stream. For input "ab\ncd" and len 10
      // it returns 3, with the newline kept.
      while (i < len && (c=read()) != -1) {
        b[off++] = (byte) c;
        i++;
        if (c == '\n') break;
      }
      return (i > 0) ? i : -1;
  }
  public int read() throws IOException {
    byte [] b = new byte [1];
    int n = read(b, 0, 1);
    // Masking keeps a byte value of 0xFF as 255 so it is not taken for end of stream.
    return (n == 1) ? (b[0] & 0xff) : -1;   }

    public int read(byte[] b) throws IOException {
        byte [] in;
        try {
            in = nativeRead(b.length);
        } catch(java.io.IOException e) {
            // The IOException that nativeRead throws when no body remains becomes the usual -1
            // end-of-stream result.
            return -1;
         }
        if(in != null) {
            System.arraycopy(in, 0, b, 0, in.length);
            return in.length;
        } else {
            return -1;
        }
    }
    // Server types: 0 = ISAPI, 2 and 6 = NSAPI, other = WAI request
    private byte[] nativeRead(int len) throws IOException {
        // A body is served only when readPostGet is false, the content length is known, and bytes
        // remain.
        if( request.readPostGet == false && request.getContentLength() != -1 && (request.getContentLength() - argsRead)>0) {
            boolean atEnd = false;
            // The request is clamped to what remains. With content length 100, argsRead 90 and len
            // 50, len becomes 10 and atEnd is set.
            if((request.getContentLength() - argsRead)<=len) {
                len = request.getContentLength() - argsRead;
                atEnd = true;
            }
            byte []tmp = new byte[len];
            // Reaches beyond the already buffered post data
            if((argsRead+len) > request.PostArgsBytes().length) {
                int internalRead = len;
                int cursor = 0;
                if(argsRead < request.PostArgsBytes().length) {
                    cursor = request.PostArgsBytes().length-argsRead;
                    System.arraycopy(request.PostArgsBytes(),argsRead,tmp,0,cursor);
                    internalRead = internalRead - cursor;
                }
                // A server read may return fewer bytes than asked, so the loop keeps reading and
                // moves cursor until internalRead reaches zero.
                while(internalRead > 0) {
                    byte [] tmp1 = null;
                    if(ServletExec.context.getServerType() == 0) {
                        // Only this server type is told whether the read reaches the end of the
                        // body.
                        tmp1 = com.seldabex.servletexec.ISAPINativeLib.readClient(cmdPB,internalRead,atEnd);
                    } else if(ServletExec.context.getServerType() == 2) {
                        tmp1 = com.seldabex.servletexec.NSAPINativeLib.readClient(cmdPB,internalRead);
                    } else if(ServletExec.context.getServerType() == 6) {
                        tmp1 = com.seldabex.servletexec.NSAPINativeLib.readClient(cmdPB,internalRead);
                    } else {
                        tmp1 = ((WAIRequest)request).readClient(internalRead);
                    }
                    System.arraycopy(tmp1,0,tmp,cursor,tmp1.length);
                    internalRead -= tmp1.length;
                    cursor += tmp1.length;
                }
            } else {
                // all requested bytes are already buffered in the request
                System.arraycopy(request.PostArgsBytes(),(int)argsRead,tmp,0,len);
            }
            argsRead += len; 
            request.readPostInput = true;
            return tmp;
        } else {
            // Each branch throws, so callers always see an exception when no body is left.
            if(ServletExec.context.getServerType() == 0) {
                throw new IOException(ErrorMsg.getMessage("ERR_SERVER_UNABLE_TO_READ_DATA"));
            } else if(ServletExec.context.getServerType() == 2) {
                throw new IOException(ErrorMsg.getMessage("ERR_SERVER_UNABLE_TO_READ_DATA"));
            } else if(ServletExec.context.getServerType() == 6) {
                throw new IOException(ErrorMsg.getMessage("ERR_SERVER_UNABLE_TO_READ_DATA"));
            }
            String[] args = { ServletExec.OS, ServletExec.context.getServerInfo() };
            throw new IOException( MessageFormat.format(ErrorMsg.getMessage("ERR_UNRECOGNIZED_OS_SERVER"),args) );            
        }
    }   

    public int read(byte[] b, int off, int len) throws IOException {
        // A temporary buffer is needed because read(byte[]) always fills from index 0, while the
        // caller asked for offset off.
        byte[] tempBuf = new byte[len];
        int bytesRead = read(tempBuf);
        if (bytesRead > 0 && b != null)
             System.arraycopy(tempBuf, 0, b, off, bytesRead);
        return bytesRead;
    }

    public int available() throws IOException {
        // This reports only the filled portion that hasn't been read yet;
        // zero means none available.
        if( request.readPostGet == false && request.getContentLength() != -1 && (request.getContentLength() - argsRead)>0) {
            // Counts all remaining declared bytes, whether buffered or still on the server. With
            // content length 100 and argsRead 40 it returns 60.
            return (int)(request.getContentLength() - argsRead);
        } else {
            // Known server types report zero; any other type throws.
            if(ServletExec.context.getServerType() == 0) {
                return 0;
            } else if(ServletExec.context.getServerType() == 2) {
                return 0;
            } else if(ServletExec.context.getServerType() == 6) {
                return 0;
            } else if(ServletExec.context.getServerType() == 5) {
                return 0;
            } else {
                String args[] = { ServletExec.OS, ServletExec.context.getServerInfo() };
                 throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_UNRECOGNIZED_OS_SERVER"),args));
            }
        }
    }
    /**
     * Does nothing, so closing leaves the request and any unread body untouched.
     */
    public void close() throws IOException { }

}
