/*
 * Wraps a response whose output must go through a JspWriter: getWriter hands out one PrintWriter
 * over the JspWriter, getOutputStream always throws IllegalStateException, and both reset methods
 * clear the JspWriter's buffer before the wrapped response's.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper whose writer writes to a javax.servlet.jsp.JspWriter.
 * Resetting the response also clears the JspWriter's buffer, and
 * getOutputStream() is not available.
 */

public class JspResponseWrapper extends HttpServletResponseWrapper
{
    PrintWriter writer;
    javax.servlet.jsp.JspWriter jspWriter;


    public JspResponseWrapper(
        HttpServletResponse response,
        javax.servlet.jsp.JspWriter jspWriter)
    {
        super(response);
        // Created once per wrapper, so every getWriter call returns the same instance.
        this.writer = new PrintWriter(jspWriter);
        this.jspWriter = jspWriter;
    }


    public ServletOutputStream getOutputStream() throws IOException
    {
        throw new IllegalStateException(ErrorMsg.getMessage("ERR_WRITER_ALREADY_CALLED"));
    }

    public PrintWriter getWriter() throws IOException
    {
        return writer;
    }


    public void flushBuffer() throws IOException
    {
        // Flushes the PrintWriter first so text it holds reaches the JspWriter before the wrapped
        // response is flushed.
        writer.flush();
        super.flushBuffer();
    }


    public void resetBuffer()
    {
        if (isCommitted())
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_RESET_FAILED"));

        try
        {
            // An IOException from clearBuffer is ignored and the reset carries on.
            jspWriter.clearBuffer();
        }
        catch (IOException e)
        {
        }

        super.resetBuffer();
    }


    public void reset()
    {
        if (isCommitted())
            throw new IllegalStateException(ErrorMsg.getMessage("ERR_RESET_FAILED"));

        try
        {
            jspWriter.clearBuffer();
        }
        catch (IOException e)
        {
        }

        super.reset();
    }
}
