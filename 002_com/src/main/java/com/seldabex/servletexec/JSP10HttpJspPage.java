package com.seldabex.servletexec;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

/**
 * JSP10HttpJspPage is a convenience class that is implemented by the servlet
 * that is generated when a JSP page is compiled. It implements the javax.servlet.
 * jsp.HttpJspPage interface and provides a default implementation of the
 * javax.servlet.Servlet interface.
 * */
public abstract class JSP10HttpJspPage implements HttpJspPage {
  /**
   * Set only by init(); stays null until the container has called init(), so getServletConfig()
   * returns null before that.
   */
  private ServletConfig config;

  /**
   * Returns the ServletConfig object passed when this servlet was initialized.
   * @return the ServletConfig object passed when this servlet was initialized.
   */
  public final ServletConfig getServletConfig() {
    return config;
  }

  /**
   * Returns a generic text description of this servlet.
   * @return a generic text description of this servlet.
   */
  public String getServletInfo() {
    // The text comes from the message table under this key, not from the page itself.
    return StatusMsg.getMessage( "GENERATED_SERVLET_INFO" );
  }

  /**
   * This method is intended to be overridden to implement user servlet
   * initialization.
   */
  public void jspInit() {}

  /**
   * This method is intended to be overridden to implement user servlet
   * termination.
   */
  public void jspDestroy() {}

  /**
   * Initializes this servlet when it is first loaded. This method calls the
   * jspInit method.
   * @param config the ServletConfig for this servlet.
   * @throws ServletException if a servlet exception occurs while initializing
   * the servlet.
   */
  public final void init(ServletConfig config) throws ServletException {
    // Stored before jspInit() runs so that user initialization code can already call
    // getServletConfig().
    this.config = config;
    // init() is final, so jspInit() is the only hook a generated page has for its own setup.
    jspInit();
  }

  /**
   * Gracefully terminates this servlet. This method calls the jspDestroy
   * method.
   */
  public final void destroy() {
    // destroy() is final; jspDestroy() is the only termination hook for page code.
    jspDestroy();
  }

  /**
   * Services client HTTP requests and writes its responses back to the client.
   * This method converts ServletRequest and ServletResponse objects to their
   * HTTP counterparts, then calls the _jspService method.
   * @param req the ServletRequest object specifying information about the
   * client request.
   * @param rsp the ServletResponse object defining the response to send back
   * to the client.
   * @throws IOException if an I/O error occurs processing the request or
   * including the result in the response.
   * @throws ServletException if an exception occurs processing the request.
   */
  public final void service(ServletRequest req, ServletResponse rsp)
  throws ServletException, IOException {
    // The casts throw ClassCastException for non-HTTP requests; this page serves HTTP requests
    // only.
    _jspService((HttpServletRequest)req, (HttpServletResponse)rsp);
  }

  /**
   * Services client HTTP requests and writes its responses back to the client.
   * @param req the HttpServletRequest object specifying information about the
   * client request.
   * @param rsp the HttpServletResponse object defining the response to send
   * back to the client.
   * @throws IOException if an I/O error occurs processing the request or
   * including the result in the response.
   * @throws ServletException if an exception occurs processing the request.
   */
  public abstract void _jspService( HttpServletRequest req, 
                                    HttpServletResponse rsp )
  throws ServletException, IOException;
}
