package com.seldabex.servletexec;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletOutputStream;

/**
 * Servlet output stream that buffers the response body and writes the header and body to the
 * native server layer chosen by the server type.
 */
final public class JSOutputStream extends ServletOutputStream
{
    /**
     * The smallest buffer allowed; setBufferSize ignores any request below this.
     */
    private final static int MIN_BUFF_SIZE = 8192;
 
    private long   cmdPB;
    private Response response;

    private byte[] buffer;
    private int    buff_size = MIN_BUFF_SIZE;
    public  int    getBuffLen()
      {
        return buff_len;
      }
    private int    buff_len  = 0;

    private boolean closed = false;
    private boolean committed = false;
    private boolean resettingBuffer = false;
    /**
     * While this flag is true, flush() does nothing, so neither the header nor the body is
     * written.
     */
    public  void    resettingBuffer(boolean b)
      {
        resettingBuffer = b;
      }

    /** 
     *  Set to true once the native layer returns an error on a write;
     *  all later native writes are then skipped and report an error.
     */
    private boolean failure = false;


    public JSOutputStream(long pb, Response r)
      {
        this.cmdPB    = pb;
        response      = r;

        buffer = new byte[MIN_BUFF_SIZE];
      }

    private String getHeader()
      throws IOException
      {
        return response.getResponseHeader();
      }

    public void open()
      {
        closed = false;
      }

    /** 
     * Flushes and closes the output stream for this response. 
     *
     * After close() no more output may be written to the native layer.
     */
    public void close()
      throws IOException
      {
        // The stream is flushed before it is marked closed, because nativeWrite refuses to write
        // once closed is true.
        flush();

        closed = true;
      }

    /** 
     * Flushes this output stream.
     */
    public void flush()
      throws IOException
      {
        if(resettingBuffer) return;

        // Whenever the response returns a header, it is written ahead of the buffered body, with
        // the header flag set.
        String  hdr_data = getHeader();

        if (hdr_data != null) 
          {
            byte    error_code = nativeWrite(hdr_data.getBytes(), hdr_data.getBytes().length, true);
    
            if (error_code != 0) 
              {
                Object [] args = { new Integer(error_code) };
                throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITING_RSP_HDR"),args));
              }
          }

        if (buff_len > 0) 
          {
            byte error_code  = nativeWrite(buffer, buff_len);
    
            // buff_len is cleared before the error is checked, so the buffered bytes are dropped
            // even when the write fails.
            buff_len = 0;
    
            if (error_code != 0) 
              {
                Object [] args = { new Integer(error_code) };
                throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITING_RSP_BDY"), args));
              }
          }
      }

    /** 
     * Writes the specified <code>byte</code> to this output stream. 
     */
    final public void write(int b)
      throws IOException
      {
        // Delegates to the array form, so single-byte writes follow the same buffering rules.
        byte [] c = new byte[1];
        c[0] = (byte) b;
        write(c, 0, 1);
      }

    /** 
     * Writes a <code>byte</code> array to the ServletOutputStream.
     */
    final public void write(byte[] b)
      throws IOException
      {
        write(b, 0, b.length);
      }

    final public void write(byte b[], int offset, int len)
      throws IOException
      {
        /** 
         *   If the data fits in the remaining buffer space, it is only buffered.
         *   Otherwise the buffer is filled up and written to the native layer
         *   (after the header, if any), then the rest is written in buffer-sized
         *   chunks, and whatever is left over is kept in the buffer.
         */

        int     remainingBuffer = buff_size - buff_len;

        // If len equals the remaining space exactly, the buffer is filled and written straight
        // away. For example, with a size of 8192, 8000 bytes buffered and 192 more written, one
        // 8192-byte write goes out.
        if(len >= remainingBuffer) 
          {
            String  hdr_data  = getHeader();

            // The buffer is first topped up to full size, so the first native body write is always
            // exactly buff_size bytes.
            System.arraycopy(b, offset, buffer, buff_len, remainingBuffer);
            buff_len += remainingBuffer;

            if (hdr_data != null) 
              {
                byte    error_code = nativeWrite(hdr_data.getBytes(), hdr_data.getBytes().length, true);
        
                if (error_code != 0) 
                  {
                    Object [] args = { new Integer(error_code) };
                    throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITING_RSP_HDR"), args));
                  }
              }

            byte error_code  = nativeWrite(buffer, buff_len);

            if (error_code != 0) 
              {
                Object [] args = { new Integer(error_code) };
                throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITING_RSP_BDY"), args));
              }

            buff_len = 0;

            offset   = offset + remainingBuffer;

            // After this line, remainingBuffer holds the count of caller bytes not yet sent. For
            // example, with size 8192, 100 bytes buffered and len 20000, 8092 bytes are used to
            // fill the buffer, leaving 11908, which gives one more full chunk and 3716 bytes kept
            // in the buffer.
            remainingBuffer = len - remainingBuffer;

            while(remainingBuffer >= buff_size) 
             {
               System.arraycopy(b, offset, buffer, 0, buff_size);
               buff_len = buff_size;

               error_code  = nativeWrite(buffer, buff_len);

               if (error_code != 0) 
                 {
                   Object [] args = { new Integer(error_code) };
                   throw new IOException(MessageFormat.format(ErrorMsg.getMessage("ERR_WRITING_OUTPUT"), args));
                 }

               remainingBuffer -= buff_size;
               offset          += buff_size;

               buff_len = 0;
             }

            // A tail shorter than buff_size stays buffered until the next write or flush.
            if (remainingBuffer > 0)
            {
               System.arraycopy(b, offset, buffer, 0, remainingBuffer);
               buff_len = remainingBuffer;
            }

          } 
        else 
          {
            System.arraycopy(b, offset, buffer, buff_len, len);
            buff_len += len;
          }
      }

    private byte nativeWrite(byte b[], int len)
      throws IOException
      {
        return nativeWrite(b, len, false);
      }

    private byte nativeWrite(byte b[], int len, boolean header)
      throws IOException
      {
        // After the first native error, every later write returns -1 without touching the native
        // layer. Callers then raise an IOException.
        if (failure) return -1;

        if (closed) 
          {
            throw new IOException(ErrorMsg.getMessage("ERR_STREAM_CLOSED"));
          }

        // The response is marked committed before the native call, so it counts as committed even
        // if that write fails.
        committed = true;

        byte error_code;

        // The server type selects the native path. Only type 0 passes the close-connection flag,
        // and it passes it only with the header.
        switch(ServletExec.context.getServerType())
        {
          case 0:
                  if (header)
                    {
                      error_code = ISAPINativeLib.writeClient(cmdPB, b, len, 
                                          header, response.closeConnection());
                      break;
                    }
                  error_code = ISAPINativeLib.writeClient(cmdPB, b, len,
                                                          header, false);
                  break;
          case 2:
          case 6:
                  error_code = NSAPINativeLib.writeClient(cmdPB, b, len, header);
                  break;
          default:
                  error_code = ((SERequest)response.getRequest()).writeClient(b,len, header);
                  break;
        }

        if( error_code != 0 )
        {
           failure = true;
        }
        return error_code;
      }

    /** 
     * Sets the preferred buffer size for the body of the response. The servlet container uses a buffer at least as large as the size requested.
     *
     * @param size The preferred buffer size	         
     */
    public void setBufferSize(int size)
      {
        // The size can be changed only before anything has been written or buffered; otherwise an
        // IllegalStateException is thrown.
        if (committed || (buff_len > 0)) 
          {
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_DATA_WRITTEN"));
          }
        // A size below the minimum is ignored silently, so the current size stays as it is.
        if (size >= MIN_BUFF_SIZE) 
          {
            buff_size = size;
            buffer    = new byte[buff_size];
          }
      }

    /** 
     * Returns the actual buffer size used for the response.
     *
     * @return The actual buffer size used for the response	         
     */
    public int getBufferSize()
      {
        return buff_size;
      }

    /** 
     * Returns a boolean indicating if the response has been committed.
     *
     * @return True if response has been committed; false if not
     */
    public boolean isCommitted()
      {
        return committed;
      }

    /** 
     * Clears the content of the underlying buffer in the response without clearing headers or status code. 
     */
    public void resetBuffer()
      {
        // Only the length is reset. Bytes already sent to the native layer are not recalled, and
        // the header is left untouched.
        buff_len = 0;
      }

}
