package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

/**
 * JSP10JspWriter is the JSPEngine implementation class for the javax.servlet.
 * jsp.JspWriter abstract class.
 * */
public final class JSP10JspWriter extends JspWriter {
  /**
   * The response's writer is fetched only when output is first written or the writer is closed.
   */
  private HttpServletResponse rsp;
  private char[] buffer;
  private PrintWriter writer;
  private int index;
  private boolean sentData;

  /**
   * Creates a new JSP10JspWriter instance.
   * */
  public JSP10JspWriter( HttpServletResponse rsp,
                         int bufferSize,
                         boolean autoFlush ) {
    // bufferSize is given in kilobytes; e.g. 8 gives an 8192-char buffer. 0 means no buffering.
    super( bufferSize * 1024, autoFlush );
    writer = null;
    index = 0;
    sentData = false;
    this.rsp = rsp;
    // No array is allocated when unbuffered; getRemaining() and write() test for that case.
    if ( bufferSize != 0 ) {
      buffer = new char[bufferSize * 1024];
    }
    else {
      buffer = null;
    }
  }

  /**
   * Writes a line separator to the buffer. The line separator is defined
   * by the system property line.separator.
   * @throws java.io.IOException
   */
  public final void newLine() throws IOException {
    // Goes through the base class write(char[]), which in turn calls write(char[],int,int) here.
    super.write( System.getProperty( "line.separator" ).toCharArray() );
  }

  /**
   * Prints a boolean value to the buffer. The string produced by
   * String.valueOf( boolean ) is written to the buffer.
   * @param b A boolean value.
   * @throws java.io.IOException
  */
  public final void print( boolean b ) throws IOException {
    super.write( String.valueOf( b ).toCharArray() );
  }

  /**
   * Prints a character value to the buffer.
   * @param c A character value.
   * @throws java.io.IOException
  */
  public final void print( char c ) throws IOException {
    super.write( String.valueOf( c ).toCharArray() );
  }

  /**
   * Prints an integer value to the buffer. The string produced by
   * String.valueOf( int ) is written to the buffer.
   * @param i An int value.
   * @throws java.io.IOException
  */
  public final void print( int i ) throws IOException {
    super.write( String.valueOf( i ).toCharArray() );
  }

  /**
   * Prints a long integer value to the buffer. The string produced by
   * String.valueOf( long ) is written to the buffer.
   * @param l A long value.
   * @throws java.io.IOException
  */
  public final void print( long l ) throws IOException {
    super.write( String.valueOf( l ).toCharArray() );
  }

  /**
   * Prints a floating point value to the buffer. The string produced by
   * String.valueOf( float ) is written to the buffer.
   * @param f A float value.
   * @throws java.io.IOException
  */
  public final void print( float f ) throws IOException {
    super.write( String.valueOf( f ).toCharArray() );
  }

  /**
   * Prints a double value to the buffer. The string produced by
   * String.valueOf( double ) is written to the buffer.
   * @param d A double value.
   * @throws java.io.IOException
  */
  public final void print( double d ) throws IOException {
    super.write( String.valueOf( d ).toCharArray() );
  }

  /**
   * Prints an array of characters to the buffer.
   * @param s An array of characters.
   * @throws java.io.IOException
  */
  public final void print( char[] s ) throws IOException {
    this.write( s );
  }

  /**
   * Prints a string to the buffer. A null string is printed as "null".
   * @param s A string.
   * @throws java.io.IOException
  */
  public final void print( String s ) throws IOException {
    // Matches PrintWriter behaviour, where a null string prints as the four characters "null".
    if ( s == null ) s = "null";
    super.write( s.toCharArray() );
  }

  /**
   * Prints a string representation of an object to the buffer. The string
   * produced by String.valueOf( Object ) is written to the buffer.
   * @param obj An Object.
   * @throws java.io.IOException
  */
  public final void print( Object obj ) throws IOException {
    super.write( String.valueOf( obj ).toCharArray() );
  }

  /**
   * Writes a line separator to the buffer. The line separator is defined
   * by the system property line.separator.
   * @throws java.io.IOException
  */
  public final void println() throws IOException {
    newLine();
  }

  /**
   * Prints a boolean value to the buffer followed by a line separator.
   * @param x A boolean value.
   * @throws java.io.IOException
  */
  public final void println( boolean x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints a character value to the buffer followed by a line separator.
   * @param x A character value.
   * @throws java.io.IOException
  */
  public final void println( char x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints an integer value to the buffer followed by a line separator.
   * @param x An int value.
   * @throws java.io.IOException
  */
  public final void println( int x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints a long integer value to the buffer followed by a line separator.
   * @param x A long value.
   * @throws java.io.IOException
  */
  public final void println( long x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints a floating point value to the buffer followed by a line separator.
   * @param x A float value.
   * @throws java.io.IOException
  */
  public final void println( float x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints a double value to the buffer followed by a line separator.
   * @param x A double value.
   * @throws java.io.IOException
  */
  public final void println( double x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints an array of characters to the buffer followed by a line separator.
   * @param x An array of character value.
   * @throws java.io.IOException
  */
  public final void println( char[] x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints a string to the buffer followed by a line separator.
   * @param x A String value.
   * @throws java.io.IOException
  */
  public final void println( String x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Prints a string representation of an object to the buffer followed by
   * a line separator.
   * @param x An Object value.
   * @throws java.io.IOException
  */
  public final void println( Object x ) throws IOException {
    print( x );
    newLine();
  }

  /**
   * Clears the current contents of the buffer. If the buffer has
   * already been flushed, this method will throw an IOException, since some
   * of the data to be cleared has already been sent then.
   * @throws java.io.IOException
  */
  public final void clear() throws IOException {
    // Once any data has reached the client it can't be taken back, so clear() fails instead of
    // dropping output without notice.
    if ( sentData ) {
      throw new IOException(
      ErrorMsg.getMessage( "ERR_JSP_DATA_ALREADY_WRITTEN" ) );
    }
    index = 0;
  }

  /**
   * Clears the current contents of the buffer. If the buffer has already
   * been flushed then clearBuffer() does not set an error.
  */
  public final void clearBuffer() throws IOException {
    // Unlike clear(), this discards the buffer even after earlier output was sent.
    index = 0;
  }

  /**
   * Flushes the content of the buffer by writing it to the underlying
   * PrintWriter.
  */
  public final void flush() throws IOException {
    // An empty buffer doesn't touch the writer, so flushing without output leaves sentData false.
    if ( index > 0 ) {
      writeToWriter( buffer, 0, index );
      index = 0;
      sentData = true;
    }
  }

  /**
   * Closes the buffer. This method flushes the buffer, and then closes
   * the underlying PrintWriter.
  */
  public final void close() throws IOException {
    flush();
    closeWriter();
  }

  /**
   * Returns the number of unused characters in the buffer. If no buffer
   * is being used, this method returns 0.
   * @return The number of unused characters in the buffer.
   */
  public final int getRemaining() {
    // Unbuffered writers report no room at all.
    if ( buffer == null ) return 0;
    return buffer.length - index;
  }

  /**
   * Writes a subset of a character array to the buffer.
   * @param b Character array.
   * @param off Offset from which to start writing characters.
   * @param len Number of characters to write.
   * @throws java.io.IOException
   */
  public void write( char[] b, int off, int len ) throws IOException {
    // Unbuffered: every write goes straight to the response and counts as sent data.
    if ( bufferSize == 0 ) {
      writeToWriter( b, off, len );
      index = 0;
      sentData = true;
      return;
    }
    // Without autoFlush, any write that would overflow fails, even if it could be sent directly.
    if ( buffer.length - index < len ) {
      if ( autoFlush ) // buffer will overflow, flush it
        flush();
      else throw new IOException(
        ErrorMsg.getMessage( "ERR_JSP_NO_MORE_ROOM" ) );
    }
    // Data the buffer can hold is copied in after the flush above; a block as large as the whole
    // buffer or larger goes straight out.
    if ( buffer.length > len ) {
      System.arraycopy( b, off, buffer, index, len );
      index += len;
    }
    else {
      // data does not fit in the buffer, send it
      // directly to the response
      if ( autoFlush )
        writeToWriter( b, off, len );
      else throw new IOException(
        ErrorMsg.getMessage( "ERR_JSP_DATA_TOO_BIG" ) );
      // Reached only after a direct write, since the other branch has thrown.
      index = 0;
      sentData = true;
    }
  }

  /**
   * Writes the specified chars directly to the PrintWriter.
   * @param buffer An array of characters to write to the PrintWriter.
   * @param off The offset of the first character to write.
   * @param len The number of characters to write.
   * @throws java.io.IOException
   */
  public void writeToWriter( char[] buffer, int off, int len )
  throws IOException {
    // getWriter() is called only once output is needed, so pages that write nothing never fix the
    // response's writer.
    if ( writer == null ) writer = rsp.getWriter();
    writer.write( buffer, off, len );
    // the writer of a wrapped response is not flushed here
    if ( !(rsp instanceof JSP10ResponseWrapper) )
      writer.flush();
  }

  /**
   * Closes the underlying PrintWriter.
   * @throws java.io.IOException
   */
  public final void closeWriter() throws IOException {
    // Fetches the writer even when nothing was written, so that close() still closes the response
    // writer.
    if ( writer == null ) writer = rsp.getWriter();
    writer.close();
  }
}
