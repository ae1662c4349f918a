package com.seldabex.servletexec;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * A concrete implementation of the BodyContent class.
 * 
 * @see javax.servlet.jsp.tagext.BodyContent
 */
public final class JSP10BodyContent
    extends BodyContent
{
    //--------------------------- INSTANCE VARIABLES -----------------------//

    /**
     * Contents of the jsp tag body.
     */
    private StringBuffer content;

    //--------------------------- CONSTRUCTORS -----------------------------//

    /**
     * Creates a body content enclosed by the given writer.
     */
    public JSP10BodyContent( JspWriter writer )
    {
        //--- Call parent first.
        super( writer );

        //--- Create the string buffer with default initial capacity.
        this.content = new StringBuffer();
    }

    //--------------------------- PUBLIC METHODS ---------------------------//

    /**
     * Appends len characters of cbuf, starting at off, to the buffer.
     */
    public void write( char[] cbuf, int off, int len )
    {
        // Copies at most len characters and stops early at the end of cbuf, so an off+len past the
        // array end is truncated rather than raising an exception; a negative off is not guarded.
        for ( int i = 0; i < len && ( i + off ) < cbuf.length; i++ )
        {
            content.append( cbuf[off + i] );
        }
    }

    /**
     * Newline.
     * 
     * @throws java.io.IOException
     */
    public void newLine() throws IOException
    {
        // Uses the platform line separator, so the body text differs between Windows and Unix
        // hosts.
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a boolean to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( boolean b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append a char to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( char b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append an int to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( int b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append a long to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( long b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append a float to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( float b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append a double to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( double b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append a char[] to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( char[] b ) throws IOException
    {
        content.append( b );
    }

    /**
     * Append a String to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void print( String b ) throws IOException
    {
        // A null String appends "null" rather than nothing.
        content.append( b );
    }

    /**
     * Append an Object to the buffer (by calling String.valueOf( Object ) ).
     * 
     * @throws java.io.IOException
     */
    public void print( Object b ) throws IOException
    {
        // StringBuffer.append(Object) goes through String.valueOf, so a null argument appends the
        // four characters "null".
        content.append( b );
    }

    /**
     * Append a newline to the buffer.
     * 
     * @throws java.io.IOException
     */
    public void println() throws IOException
    {
        // Same separator as newLine(), so println() and newLine() produce identical output.
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a boolean to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( boolean b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a char to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( char b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append an int to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( int b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a long to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( long b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a float to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( float b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a double to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( double b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a char[] to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( char[] b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append a String to the buffer followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( String b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Append an Object to the buffer (by calling String.valueOf( Object ) )
     * followed by a newline.
     * 
     * @throws java.io.IOException
     */
    public void println( Object b ) throws IOException
    {
        // Value first, then the separator; both appends go to the same buffer with no flushing in
        // between.
        content.append( b );
        content.append( System.getProperty( "line.separator" ) );
    }

    /**
     * Clears the jsp body to the empty string.
     * 
     * @throws java.io.IOException
     */
    public void clear() throws IOException
    {
        // Unlike a bounded JspWriter, clear never fails here because nothing has been flushed to
        // the enclosing writer.
        content.setLength( 0 );
    }

    /**
     * Clears the jsp body to the empty string.
     * 
     * @throws java.io.IOException
     */
    public void clearBuffer() throws IOException
    {
        content.setLength( 0 );
    }

    /**
     * Close the stream by flushing it.
     * 
     * @throws java.io.IOException
     */
    public void close() throws IOException
    {
        //--- Call the flush method of this object.
        this.flush();
    }

    /**
     * This method returns a 0 because this buffer is unbounded.
     *
     * @return  0
     */
    public int getRemaining()
    {
        // The buffer grows without limit, so there is never a fixed remaining capacity to report.
        return 0;
    }

    /**
     * Return the value of this JSP10BodyContent as a Reader.
     */
    public Reader getReader()
    {
        // The reader works on a snapshot; later writes to this body do not show up in a reader
        // already returned.
        return ( new StringReader( content.toString() ) );
    }

    /**
     * Returns the value of this JSP10BodyContent as a String.
     */
    public String getString()
    {
        return ( content.toString() );
    }

    /**
     * Writes the content of this JSP10BodyContent into the Writer.
     * 
     * @throws java.io.IOException
     */
    public void writeOut( Writer out ) throws IOException
    {
        // Writes the whole body but leaves the buffer intact, so calling writeOut twice emits the
        // content twice.
        out.write( content.toString() );
    }
}
