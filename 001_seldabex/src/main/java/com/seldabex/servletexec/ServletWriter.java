/*
 * Wraps a Writer as the PrintWriter for a servlet response and drops output and flushes while the
 * underlying product Response reports a content length of zero. Every overridden write, print,
 * println, printf, format, append and flush asks doAction first. When the call is skipped, the
 * fluent ones return this, so call chains keep working. The content length is read again on every
 * call, so output stops as soon as it becomes zero. Methods not overridden here, such as close and
 * checkError, behave as in PrintWriter.
 */
package com.seldabex.servletexec;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;

import javax.servlet.http.HttpServletResponse;

public final class ServletWriter extends PrintWriter
{
	private HttpServletResponse rsp					= null;
	private HttpServletResponse unWrappedResponse	= null;

	public ServletWriter(HttpServletResponse rsp, Writer writer)
	{
		super( writer );
		this.rsp		= rsp;
		// Stores the response returned by SERequestDispatcher.getWrappedResponse. doAction tests
		// only this object, never rsp.
		this.unWrappedResponse	= (HttpServletResponse)SERequestDispatcher.getWrappedResponse(rsp);
	}

	private boolean doAction()
	{
		// Any other response type, or none at all, lets output through. For the product Response
		// only a length of exactly zero suppresses output, so a negative or positive length still
		// writes.
		if (unWrappedResponse == null || !(unWrappedResponse instanceof com.seldabex.servletexec.Response) ) {
			return true;
		} else {
			return ( ((com.seldabex.servletexec.Response)unWrappedResponse).getContentLength() != 0 );
		}
	}

	public void flush()
	{
		if (doAction() ) {
			super.flush();
		}
	}

	public void write(int c)
	{
		if (doAction() ) {
			super.write( c );
		}
	}

	public void write(char[] buf, int off, int len)
	{
		if (doAction() ) {
			super.write( buf, off, len );
		}
	}
	public void write(char[] buf)
	{
		if (doAction() ) {
			super.write( buf );
		}
	}

	public void write(String s, int off, int len)
	{
		if (doAction() ) {
			super.write( s, off, len );
		}
	}

	public void write(String s)
	{
		if (doAction() ) {
			super.write( s );
		}
	}

	public void print(boolean b)
	{
		if (doAction() ) {
			super.print( b );
		}
	}

	public void print(char c)
	{
		if (doAction() ) {
			super.print( c );
		}
	}

	public void print(int i)
	{
		if (doAction() ) {
			super.print( i );
		}
	}

	public void print(long l)
	{
		if (doAction() ) {
			super.print( l );
		}
	}

	public void print(float f)
	{
		if (doAction() ) {
			super.print( f );
		}
	}

	public void print(double d)
	{
		if (doAction() ) {
			super.print( d );
		}
	}

	public void print(char[] s)
	{
		if (doAction() ) {
			super.print( s );
		}
	}

	public void print(String s)
	{
		if (doAction() ) {
			super.print( s );
		}
	}

	public void print(Object obj)
	{
		if (doAction() ) {
			super.print( obj );
		}
	}

	public void println()
	{
		if (doAction() ) {
			super.println();
		}
	}

	public void println(boolean x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(char x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(int x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(long x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(float x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(double x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(char[] x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(String x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public void println(Object x)
	{
		if (doAction() ) {
			super.println( x );
		}
	}

	public PrintWriter printf(String format, Object... args)
	{
		// When output is suppressed the format is never applied, so a format string that does not
		// match its arguments raises no exception either.
		if (doAction() ) {
			return super.printf( format, args );
		}
		return this;
	}

	public PrintWriter printf(Locale l, String format, Object... args)
	{
		if (doAction() ) {
			return super.printf( l, format, args );
		}
		return this;
	}

	public PrintWriter format(String format, Object... args)
	{
		if (doAction() ) {
			return super.format( format, args );
		}
		return this;
	}
	
	public PrintWriter format(Locale l, String format, Object... args)
	{
		if (doAction() ) {
			return super.format( l, format, args );
		}
		return this;
	}

	public PrintWriter append(CharSequence csq)
	{
		if (doAction() ) {
			return super.append( csq );
		}
		return this;
	}

	public PrintWriter append(CharSequence csq, int start, int end)
	{
		if (doAction() ) {
			return super.append( csq, start, end );
		}
		return this;
	}

	public PrintWriter append(char c)
	{
		if (doAction() ) {
			return super.append( c );
		}
		return this;
	}

}
