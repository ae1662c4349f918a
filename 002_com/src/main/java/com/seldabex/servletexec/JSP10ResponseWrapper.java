/*
 * Wraps an HTTP response so that everything written through getWriter goes into a given JspWriter,
 * and the byte stream is refused. It also clears the JspWriter's buffer before resetting the
 * wrapped response.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.jsp.JspWriter;

public class JSP10ResponseWrapper extends HttpServletResponseWrapper
{
    PrintWriter writer;
    JspWriter   jspWriter;

    public JSP10ResponseWrapper(HttpServletResponse response, JspWriter jspWriter)
    {
       super(response);
       // The PrintWriter wraps the JspWriter, so what it writes lands in the JspWriter.
       writer = new PrintWriter(jspWriter);
       this.jspWriter = jspWriter;
    }

    public ServletOutputStream getOutputStream()  throws IOException
    {
       // Every call throws, so only character output through the writer can be used.
       throw new IllegalStateException(ErrorMsg.getMessage("ERR_WRITER_ALREADY_CALLED"));
    }

    public PrintWriter getWriter() throws IOException
    {
       return writer;
    }

    public void flushBuffer() throws IOException 
    {
       // The PrintWriter is flushed into the JspWriter before the wrapped response is flushed.
       writer.flush();
       super.flushBuffer();
    }

    public void resetBuffer()
    {
       if (isCommitted())
          throw new IllegalStateException(
                                ErrorMsg.getMessage("ERR_RESET_FAILED"));

       // Any IOException from clearing the buffer is swallowed and the reset continues.
       try {
          jspWriter.clearBuffer();
       } catch ( IOException ioe) {}

       super.resetBuffer();
    }

    public void reset()
    {
       if (isCommitted())
          throw new IllegalStateException(
                                ErrorMsg.getMessage("ERR_RESET_FAILED"));

       try {
          jspWriter.clearBuffer();
       } catch ( IOException ioe) {}

       super.reset();
    }

}
