/*
 * Collects everything written through a JspWriter into an in-memory StringBuffer instead of
 * sending it on. A tag handler can then read the body as a string or reader, or copy it to another
 * writer with writeOut. Each print appends the value's string form, and each println also appends
 * the line separator from the line.separator system property. clear and clearBuffer both empty the
 * buffer.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;

/*
 * This object accumulates the JspWriter print calls into a string.
*/
final
public
class JspBodyContent ////////////////////////////////////////////////////////////////////////////////// JspBodyContent
extends BodyContent
{
    /**
     * Grows without limit; only clear and clearBuffer shrink it, while getString, getReader and
     * writeOut leave it intact.
     */
    private StringBuffer content;


    public
    JspBodyContent ( JspWriter writer )
    {
        // The given writer is handed to BodyContent as the enclosing writer; no method here writes
        // to it.
        super ( writer );
        content = new StringBuffer();
    }


    @Override
    public
    void write ( char[] cbuf, int off, int len )
    {
        for ( int i = 0; i < len; i++ )
        {
            // Indexes past the end of cbuf are skipped instead of raising an exception. For
            // example, off 2 and len 5 on a 4-character array appends only cbuf[2] and cbuf[3].
            if ( i+off < cbuf.length )
            {
                content.append( cbuf[ off+i ] );
            }
        }
    }


    public
    void newLine () throws IOException
    {
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void print ( boolean b ) throws IOException
    {
        content.append( b );
    }


    public
    void print ( char c ) throws IOException
    {
        content.append( c );
    }


    public
    void print ( int i ) throws IOException
    {
        content.append( i );
    }


    public
    void print ( long l ) throws IOException
    {
        content.append( l );
    }


    public
    void print ( float f ) throws IOException
    {
        content.append( f );
    }


    public
    void print ( double d ) throws IOException
    {
        content.append( d );
    }


    public
    void print ( char[] c ) throws IOException
    {
        content.append( c );
    }


    public
    void print ( String str ) throws IOException
    {
        // A null string is appended as the four characters null, as StringBuffer.append does.
        content.append( str );
    }


    public
    void print ( Object obj ) throws IOException
    {
        content.append( obj );
    }


    public
    void println () throws IOException
    {
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( boolean b ) throws IOException
    {
        content.append( b );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( char c ) throws IOException
    {
        content.append( c );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( int i ) throws IOException
    {
        content.append( i );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( long l ) throws IOException
    {
        content.append( l );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( float f ) throws IOException
    {
        content.append( f );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( double d ) throws IOException
    {
        content.append( d );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( char[] c ) throws IOException
    {
        content.append( c );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( String str ) throws IOException
    {
        content.append( str );
        content.append( System.getProperty( "line.separator" ));
    }


    public
    void println ( Object obj ) throws IOException
    {
        content.append( obj );
        content.append( System.getProperty( "line.separator" ));
    }


    @Override
    public
    void clear () throws IOException
    {
        content.setLength( 0 );
    }


    @Override
    public
    void clearBuffer () throws IOException
    {
        content.setLength( 0 );
    }


    @Override
    public
    void close () throws IOException
    {
        // Delegates to flush; the buffered content is not cleared here.
        flush();
    }


    public
    int getRemaining ()
    {
        // Always 0, because there is no fixed buffer size whose remainder could be reported.
        return 0;
    }


    public
    Reader getReader ()
    {
        // The reader is a snapshot of the content at call time; later writes do not reach it.
        return new StringReader( content.toString() );
    }


    public
    String getString ()
    {
        return content.toString();
    }


    public
    void writeOut ( Writer out ) throws IOException
    {
        // Copies the whole content without clearing it, so calling this twice writes the content
        // twice.
        out.write ( content.toString() );
    }

}
