package com.seldabex.servletexec;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

/**
 * JSP10JspFactory is the JSPEngine implementation class for the
 * javax.servlet.jsp.JspFactory abstract class.
 */
public final class JSP10JspFactory extends JspFactory {

  /**
   * Constructs a JSP10JspFactory instance.
   */
  JSP10JspFactory() {
  }

  /**
   * Returns a PageContext instance for the specified Servlet.
   * Callers of this method should call releasePageContext() to release any
   * resources held by this PageContext instance.
   * @param servlet The requesting Servlet.
   * @param request The current request being handled by the Servlet.
   * @param response The response for the current request.
   * @param errorPageURL The path to the error page.
   * @param needsSession Must be true if the Servlet is participating in a
   * session, otherwse false.
   * @param bufferSize The size of the buffer in kilobytes that should be used.
   * @param autoflush If true, the buffer should be flushed whenever it is full,
   * otherwise an IOException that buffer overflow should be raised instead.
   * @return A fully initialized PageContext instance that is usable by the
   * Servlet.
   */
  public final PageContext getPageContext(Servlet servlet,
                                          ServletRequest request,
                                          ServletResponse response,
                                          String errorPageURL,
                                          boolean needsSession,
                                          int bufferSize,
                                          boolean autoflush) {
    // A new context is made on each call; nothing is pooled or reused between requests.
    JSP10PageContext pageContext = new JSP10PageContext();
    // An IOException from initialize() is dropped, so the context can come back only partly set
    // up.
    try {
      pageContext.initialize(servlet, request, response, errorPageURL,
                             needsSession, bufferSize, autoflush);
    }
    catch (IOException e) {
      // ignored
    }
    return pageContext;
  }

  /**
   * Callers of getPageContext() should call this method to release any resources 
   * associated with the PageContext instance.
   * @param pageContext PageContext instance to release.
   */
  public final void releasePageContext(PageContext pageContext) {
    // Clears the context's references and page attributes.
    pageContext.release();
  }

  /**
   * Returns a JspEngineInfo instance from which the JSPEngine implementation class
   * information may be obtained.
   * @return A valid JspEngineInfo instance.
   */
  public final JspEngineInfo getEngineInfo() {
    // A new info object is created on every call.
    return new JSP10JspEngineInfo();
  }

  /**
   * Returns the core's application context for the given servlet context.
   */
  public final JspApplicationContext getJspApplicationContext( ServletContext context ) {
    return com.seldabex.servletexec.JspApplicationContext.getInstance( context );
  }
}
