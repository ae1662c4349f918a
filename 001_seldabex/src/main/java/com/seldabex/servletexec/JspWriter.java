/*
 * Provides the page's JspWriter. Every print and println overload turns its value into a char
 * array and sends it to write(char[], int, int). That method copies data into a buffer of
 * bufferSize * 1024 chars, or writes straight to the underlying Writer when there is no buffer or
 * the data is too big. The Writer is fetched lazily from the response. A full buffer is flushed
 * when autoFlush is set and otherwise raises an IOException. sentData records that output has
 * reached the Writer, which makes clear() fail. flush discards the buffer when the unwrapped
 * response is this package's Response with a content length of zero.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of JspWriter.
 */
final public class JspWriter extends javax.servlet.jsp.JspWriter
{
    private HttpServletResponse rsp = null;
    private char [] buffer = null;
    private Writer writer = null;
    private int index = 0;
    private boolean sentData = false;
    /**
     * Holds the platform line separator, which is written for every println.
     */
    private static final char [] newLine = System.getProperty( "line.separator" ).toCharArray();
    private HttpServletResponse unWrappedResponse = null;
    
    
    /**
     * Constructor for an unbuffered writer that writes to the given writer.
     * @param writer a java.io.Writer.
     */
    public JspWriter( Writer writer )
    {
        // A buffer size of 0 sends every write directly to the given Writer, and getRemaining
        // reports 0.
        super( 0, true );
        this.writer = writer;
    }
    
    
    public JspWriter( HttpServletResponse rsp, int bufferSize, boolean autoFlush )
    {
        // bufferSize is given in kilobytes. We need to convert it to the number
        // of chars.
        super( bufferSize * 1024, autoFlush );
        
        this.rsp = rsp;
        
        // The response is unwrapped so that doAction can examine the underlying Response even when
        // the page was given a wrapper.
        unWrappedResponse = (HttpServletResponse) SERequestDispatcher.getWrappedResponse( rsp );
        
        if ( bufferSize != 0 )
        {
            // The size is in kilobytes, so 8 gives an 8192-char buffer. A size of 0 leaves buffer
            // null, which the write and getRemaining methods handle.
            buffer = new char[ bufferSize * 1024 ];
        }
        else
        {
            buffer = null;
        }
    }
    
    
    public final void newLine() throws IOException
    {
        write( newLine );
    }
    
    
    public final void print( boolean b ) throws IOException
    {
        write( String.valueOf( b ).toCharArray() );
    }
    
    
    public final void print( char c ) throws IOException
    {
        write( String.valueOf( c ).toCharArray() );
    }
    
    
    public final void print( int i ) throws IOException
    {
        write( String.valueOf( i ).toCharArray() );
    }
    
    
    public final void print( long l ) throws IOException
    {
        write( String.valueOf( l ).toCharArray() );
    }
    
    
    public final void print( float f ) throws IOException
    {
        write( String.valueOf( f ).toCharArray() );
    }
    
    
    public final void print( double d ) throws IOException
    {
        write( String.valueOf( d ).toCharArray() );
    }
    
    
    public final void print( char[] s ) throws IOException
    {
        write( s );
    }
    
    
    public final void print( String s ) throws IOException
    {
        // A null String prints the four characters "null".
        if ( s == null )
        {
            write( String.valueOf( "null" ).toCharArray() );
        }
        else
        {
            write( s.toCharArray() );
        }
    }
    
    
    public final void print( Object obj ) throws IOException
    {
        write( String.valueOf( obj ).toCharArray() );
    }
    
    
    public final void println() throws IOException
    {
        newLine();
    }
    
    
    public final void println( boolean x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( char x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( int x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( long x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( float x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( double x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( char[] x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( String x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void println( Object x ) throws IOException
    {
        print( x );
        newLine();
    }
    
    
    public final void clear() throws IOException
    {
        // clear refuses once any data has reached the Writer, while clearBuffer below discards
        // buffered data unconditionally.
        if ( sentData )
        {
            throw new IOException( ErrorMsg.getMessage( "ERR_JSP_DATA_ALREADY_WRITTEN" ) );
        }
        
        index = 0;
    }
    
    
    public final void clearBuffer() throws IOException
    {
        index = 0;
    }
    
    
    private boolean doAction()
    {
        // Only this package's Response is checked. A declared content length of zero makes flush
        // drop the buffered output, and any other response always allows output.
        if ( ( unWrappedResponse != null ) && ( unWrappedResponse instanceof com.seldabex.servletexec.Response ) )
        {
            Response response = (Response) unWrappedResponse;
            
            if ( response.getContentLength() == 0 )
            {
                return( false );
            }
            else
            {
                return( true );
            }
        }
        else
        {
            // Return true because response isn't a Response class.
            return( true );
        }
    }
    
    
    public final void flush() throws IOException
    {
        if ( doAction() == false )
        {
            clearBuffer();
            return;
        }
        
        // An empty buffer writes nothing and leaves sentData unchanged.
        if ( index > 0 )
        {
            writeToWriter( buffer, 0, index );
            
            index = 0;
            sentData = true;
        }
    }
    
    
    public final void close() throws IOException
    {
        flush();
        closeWriter();
    }
    
    
    public final int getRemaining()
    {
        if ( buffer == null )
        {
            return( 0 );
        }
        else
        {
            return( buffer.length - index );
        }
    }
    
    
    /**
     * Case example with an 8192-char buffer and index 8000. A len of 500 does not fit in the 192
     * free chars, so the buffer is flushed (when autoFlush is set) and the data is then copied in.
     * A len of 9000 is flushed the same way and then, being at least the buffer length, written
     * straight out.
     */
    public void write( char[] b, int off, int len ) throws IOException
    {
        if ( bufferSize == 0 )
        {
            writeToWriter( b, off, len );
            
            index = 0;
            sentData = true;
            return;
        }
        
        if ( ( buffer.length - index ) < len )
        {
            // The written data will not fit in the local buffer. We will need to flush.
            if ( ! autoFlush )
            {
                throw new IOException( ErrorMsg.getMessage( "ERR_JSP_NO_MORE_ROOM" ) );
            }
            else
            {
                flush();
            }
        }
        
        // Data exactly as long as the buffer also takes the direct path, because the test is
        // strict.
        if ( buffer.length > len )
        {
            System.arraycopy( b, off, buffer, index, len );
            
            index += len;
        }
        else // ( buffer.length <= len )
        {
            // The written data is larger than the local buffer, so write it
            // directly out.
            if ( ! autoFlush )
            {
                throw new IOException( ErrorMsg.getMessage( "ERR_JSP_DATA_TOO_BIG" ) );
            }
            else
            {
                writeToWriter( b, off, len );
                
                index = 0;
                sentData = true;
            }
        }
    }
    
    
    public void writeToWriter( char[] b, int off, int len ) throws IOException
    {
        if ( writer == null )
        {
            // When the stream constructor did not supply a Writer, the response's Writer is
            // fetched on first use and then kept.
            writer = rsp.getWriter();
        }
        writer.write( b, off, len );
        // If servlet is wrapped then let the JspResponseWrapper flush the writer.
        if ( !( rsp instanceof JspResponseWrapper ) )
        {
            writer.flush();
        }
    }
    
    
    public final void closeWriter() throws IOException
    {
        if ( writer == null )
        {
            writer = rsp.getWriter();
        }
        writer.close();
    }
}
