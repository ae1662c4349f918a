/*
 * Buffers servlet response bytes and sends them to one of two places. With no filter and outside a
 * chain, they go to the client through native server write calls; otherwise they go into a pipe
 * that is read back through getPipedInput. Bytes collect in buffer until it fills or flush runs,
 * and on direct output any non-null header from the response goes out before the body. The first
 * native write that returns a nonzero status sets failure; after that every native write returns
 * -1 without sending, so each later send throws an IOException. committed turns true on the first
 * send either way and then blocks setBufferSize.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.MessageFormat;

import javax.servlet.ServletOutputStream;

public final class JSOutputStream extends ServletOutputStream 
{
    /**
     * Default and smallest buffer size; setBufferSize ignores anything lower.
     */
    private static final int MIN_BUFF_SIZE = 8192;
    /**
     * Passed unchanged to the ISAPINativeLib and NSAPINativeLib writeClient calls.
     */
    private int  cmdPB;
    private Response response;
    private byte[] buffer;
    private int  buff_size;
    /**
     * Count of bytes held in buffer and not yet sent.
     */
    public int getBuffLen()
    {
        return buff_len;
    }
    private int  buff_len = 0;
    private boolean closed = false;
    private boolean committed = false;
    private boolean resettingBuffer = false;

    /**
     * While true, flush (and so close) sends nothing; write still sends when the buffer fills.
     */
    public void resettingBuffer (boolean b)
    {
        resettingBuffer = b;
    }

    private boolean failure = false;
    private PipedInputStream pipedIn = null;
    private PipedOutputStream pipedOut = null;
    private boolean inChain = false;


    public JSOutputStream(int pb, Response r)
    {
        buff_size = MIN_BUFF_SIZE;
        cmdPB = pb;
        response = r;
        buffer = new byte[buff_size];
    }

    /**
     * Drops the current pipe so the next piped write starts a fresh pair, and reopens the stream;
     * buffered bytes are kept.
     */
    public void reset()
    {
        pipedIn = null;
        pipedOut = null;
        open();
    }

    public void open()
    {
        closed = false;
    }

    public void setInChain(boolean b)
    {
        inChain = b;
    }

    public PipedInputStream getPipedInput()
    {
        return pipedIn;
    }
    
    private String getHeader()
        throws IOException
    {
        return response.getResponseHeader();
    }
        

    /**
     * Buffered bytes go out before the pipe is closed, so a reader of the pipe sees all the data
     * and then end of stream.
     */
    public void close() throws IOException
    {
        flush();

        if (pipedOut != null)
        {
            pipedOut.close();
        }
        closed = true;
    }

    public void flush() throws IOException
    {
        if (resettingBuffer)
        {
            return;
        }
        String hdr = getHeader();

        // Routing is decided again on each send, so the destination follows the current filter and
        // chain state.
        if (response.getFilter() == null && !inChain)
        {
            if (hdr != null)
            {
                // The length passed is the byte count of the encoded header, not its char count.
                byte[] hdrBytes = hdr.getBytes();
                byte error = nativeWrite( hdrBytes, hdrBytes.length, true);
                if(error != 0)
                {
                    Object[] args = {new Integer(error)};
    
                    throw new IOException( MessageFormat.format(
                                           ErrorMsg.getMessage("ERR_WRITING_RSP_HDR"),
                                           args
                                         ));
                }
            }
            if (buff_len > 0)
            {
                byte error = nativeWrite(buffer, buff_len);
                // The buffer is emptied before the status check, so a failed body write is not
                // retried by a later flush.
                buff_len = 0;
                if(error != 0)
                {
                    Object[] args = {new Integer(error)};
            
                    throw new IOException( MessageFormat.format(
                                           ErrorMsg.getMessage("ERR_WRITING_RSP_BDY"), 
                                           args
                                         ));
                }
            }
        }
        else
        {
            if (buff_len > 0)
            {
                writePipedData( buffer, 0, buff_len );
                buff_len = 0;
            }
        }
    }


    public void write(int b) throws IOException
    {
        byte[] c = new byte[1];
        c[0] = (byte) b;
        write( c, 0, 1);
    }

    public void write(byte[] b) throws IOException
    {
        write( b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        int room = buff_size - buff_len;

        // When the data fills the buffer exactly or more, the buffer is topped up and sent, then
        // whole buffer-sized chunks are copied through it and sent, and the remainder stays
        // buffered. With buff_size 8192, buff_len 8000 and len 20000: room is 192, one full buffer
        // goes out, two loop passes send 16384 more, and 3424 bytes remain as buff_len.
        if (len >= room)
        {
            String hdr = getHeader();

            System.arraycopy( b, off, buffer, buff_len, room);
            buff_len += room;

            if (response.getFilter() == null && !inChain)
            {
                if (hdr != null)
                {
                    byte[] hdrBytes = hdr.getBytes();
                    byte error = nativeWrite( hdrBytes, hdrBytes.length, true);
                    if(error != 0)
                    {
                        Object[] args = {new Integer(error)};
    
                        throw new IOException( MessageFormat.format(
                                               ErrorMsg.getMessage("ERR_WRITING_RSP_HDR"), 
                                               args
                                             ));
                    }
                }
                byte error = nativeWrite( buffer, buff_len );
                if(error != 0)
                {
                    Object[] args = {new Integer(error)};
            
                    throw new IOException( MessageFormat.format(
                                           ErrorMsg.getMessage("ERR_WRITING_RSP_BDY"), 
                                           args
                                         ));
                }
            }
            else
            {
                writePipedData( buffer, 0, buff_len );
            }
            buff_len = 0;

            int len_rem = len - room;
            int offset = off+room;

            // Chunks in this loop skip the header step and report ERR_WRITING_OUTPUT rather than
            // ERR_WRITING_RSP_BDY on failure.
            while ( len_rem >= buff_size)
            {
                System.arraycopy( b, offset, buffer, 0, buff_size );
                buff_len = buff_size;

                if (response.getFilter() == null && !inChain)
                {
                    byte error = nativeWrite( buffer, buff_len );
                    if(error != 0)
                    {
                        Object[] args = new Object[1];
                        args[0] = new Integer(error);

                        throw new IOException( MessageFormat.format(
                                                ErrorMsg.getMessage("ERR_WRITING_OUTPUT"), 
                                                args
                                             ));
                    }
                }
                else
                {
                    writePipedData( buffer, 0, buff_len );
                }
                len_rem -= buff_size;
                offset += buff_size;
                buff_len = 0;
            }

            if (len_rem > 0)
            {
                System.arraycopy( b, offset, buffer, 0, len_rem);
                buff_len = len_rem;
            }
        }
        else
        {
            // The data fits with room to spare, so it is only copied and nothing is sent.
            System.arraycopy( b, off, buffer, buff_len, len);
            buff_len += len;
        }
    }

    private byte nativeWrite( byte[] b, int len) throws IOException
    {
        return nativeWrite(b, len, false);
    }

    private byte nativeWrite( byte[] b, int len, boolean hdr) throws IOException
    {

        // Checked before closed, so after a failure even a closed stream returns -1 instead of
        // throwing.
        if(failure)
        {
            return -1;
        }

        if (closed)
        {
            throw new IOException(ErrorMsg.getMessage("ERR_STREAM_CLOSED"));
        }

        // Set before the write is attempted, so a failed write still counts as committed.
        committed = true;
        byte status;

        // Server types 2 and 6 use the same NSAPI call. Any type not listed needs the response's
        // request to be a WAIRequest, whose write takes no header flag, so header bytes go out
        // like body bytes.
        switch (ServletExec.context.getServerType())
        {
            case 0:
            {
                status = ISAPINativeLib.writeClient( cmdPB, b, len, hdr );
                break;
            }
            case 2:
            {
                status = NSAPINativeLib.writeClient( cmdPB, b, len, hdr );
                break;
            }
            case 6:
            {
                status = NSAPINativeLib.writeClient( cmdPB, b, len, hdr );
                break;
            }
            default:
            {
                status = ((WAIRequest)response.getRequest()).writeClient( b, len );
                break;
            }
        }

        if(status != 0)
        {
            failure = true;
        }

        return status;
    }

    private void writePipedData( byte[] b, final int off, final int len )
        throws IOException
    {
        // The pipe pair is made on first use and kept until reset.
        if (pipedOut == null)
        {
            pipedIn = new GrowPipedInputStream();
            pipedOut = new PipedOutputStream(pipedIn);
        }
        // Written a byte at a time: only receive(int) of GrowPipedInputStream grows its buffer,
        // and an array write would fill and block once 16384 bytes wait unread.
        for (int i = off; i < off + len; i++)
        {
            pipedOut.write(b[i]);
        }
        committed = true;
    }

    public void setBufferSize( final int size )
    {
        // The size can change only before anything is buffered or sent, so swapping in a new array
        // loses no data.
        if (committed || buff_len > 0) 
        {
            throw new IllegalStateException( ErrorMsg.getMessage("ERR_DATA_WRITTEN") );
        }
        // Sizes below 8192 are ignored without error and the current size stays.
        if (size >= MIN_BUFF_SIZE)
        {
            buff_size = size;
            buffer = new byte[buff_size];
        }
    }

    public int getBufferSize() 
    {
        return buff_size;
    }

    public boolean isCommitted()
    {
        return committed;
    }

    public void resetBuffer()
    {
        // Discards bytes not yet sent; bytes already sent and the committed flag are unchanged.
        buff_len = 0;
    }

}
