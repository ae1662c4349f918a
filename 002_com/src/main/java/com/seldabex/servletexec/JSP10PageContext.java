package com.seldabex.servletexec;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import com.seldabex.servletexec.el.VariableResolverImpl;

import javax.el.ELContext;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

/**
 * JSP10PageContext is the JSPEngine implementation class for the javax.servlet.
 * jsp.PageContext abstract class.
**/

public final class JSP10PageContext extends PageContext {

  private Servlet servlet;
  private ServletRequest request;
  private ServletResponse response;
  private String errorPageURL;
  private boolean needsSession;
  private int bufferSize;
  private boolean autoFlush;
  private ServletConfig config;
  private ServletContext application;
  /**
   * Stays null unless initialize() is asked for a session, and all session-scope operations test
   * for that.
   */
  private HttpSession session = null;
  private JspWriter writer;
  private Hashtable pageAttributes = new Hashtable();
  /**
   * Stack of writers saved by pushBody(); the last element is the one enclosing the current body.
   */
  private Vector bodyContentVector = new Vector();
  private BodyContent bodyContent = null;
  private ELContext elContext = null;

  /**
   * Constructs a JSP10PageContext instance.
  **/
  JSP10PageContext() {}

  /**
   * Initializes this PageContext instance.<br>
   * <br>
   * This method is called by JspFactory.getPageContext() in order to initialize
   * state for a PageContext instance.
   * @param servlet The requesting Servlet.
   * @param request The current request being handled by the Servlet.
   * @param response The response for the current request.
   * @param errorPageURL The path to the error page.
   * @param needsSession Must be true if the Servlet is participating in a
   * session, otherwse false.
   * @param bufferSize The size of the buffer in kilobytes that should be used.
   * @param autoFlush If true, the buffer should be flushed whenever it is full,
   * otherwise an IOException that buffer overflow should be raised instead.
  **/
  public final void initialize( Servlet servlet,
                                ServletRequest request,
                                ServletResponse response,
                                String errorPageURL,
                                boolean needsSession,
                                int bufferSize,
                                boolean autoFlush )
    throws IOException, IllegalStateException, IllegalArgumentException {

    this.servlet = servlet;
    this.request = request;
    this.response = response;
    this.errorPageURL = errorPageURL;
    this.needsSession = needsSession;
    this.bufferSize = bufferSize;
    this.autoFlush = autoFlush;
    // The servlet must already be initialized; a null config makes the next line throw.
    config = servlet.getServletConfig();
    application = config.getServletContext();
    if ( needsSession )
      session = ( (HttpServletRequest)request ).getSession();
    writer = new JSP10JspWriter( (HttpServletResponse)response,
                                 bufferSize,
                                 autoFlush );
  }

  /**
   * Resets the state of this PageContext.<br>
   * <br>
   * This method is called by JspFactory.releasePageContext() to uninitialize
   * this PageContext instance.
  **/
  public final void release() {
    // Also drops the nested body writer stack; bufferSize and autoFlush are left, and initialize()
    // overwrites them.
    servlet = null; request = null; response = null; errorPageURL = null;
    config = null; application = null; session = null; writer = null; elContext = null;
    bodyContent = null;
    pageAttributes.clear();
    bodyContentVector.removeAllElements();
  }

  /***** Attribute methods *****/

  /**
   * Registers the name and value specified with page scope semantics.
   * Equivalent to setAttribute(name,attribute,PageContext.PAGE_SCOPE).
   * @param name The attribute name.
   * @param attribute The attribute object.
  **/
  public final void setAttribute( String name, Object attribute ) {
    pageAttributes.put( name, attribute );
  }

  /**
   * Registers the name and value specified with appropriate scope semantics.
   * @param name The attribute name.
   * @param o The attribute object.
   * @param scope the page scope of this attribute.
  **/
  public final void setAttribute( String name, Object o, int scope ) {
    if ( scope == PageContext.PAGE_SCOPE )
      setAttribute( name, o );
    else if ( scope == PageContext.REQUEST_SCOPE )
      request.setAttribute( name, o );
    else if ( scope == PageContext.SESSION_SCOPE ) {
      // Session scope writes are silently dropped when the page has no session.
      if ( session != null ) session.putValue( name, o );
    }
    else if ( scope == PageContext.APPLICATION_SCOPE )
      application.setAttribute( name, o );
  }

  /**
   * Returns the object associated with the name in the page scope.
   * Equivalent to getAttribute(name, PageContext.PAGE_SCOPE).
   * @param name The name of the attribute to retrieve.
   * @return The object associated with the name in page scope, or
   * null if not found.
  **/
  public final Object getAttribute( String name ) {
    return pageAttributes.get( name );
  }

  /**
   * Returns the object associated with the name in the specified scope,
   * or null.
   * @param name The name of the attribute to retrieve.
   * @param scope The associated scope of name.
   * @return The object associated with the name in the specified scope,
   * or null if not found.
  **/
  public final Object getAttribute( String name, int scope ) {
    if ( scope == PageContext.PAGE_SCOPE )
      return getAttribute( name );
    else if ( scope == PageContext.REQUEST_SCOPE )
      return request.getAttribute( name );
    else if ( scope == PageContext.SESSION_SCOPE ) {
      // Falls through to return null when there is no session.
      if ( session != null ) return session.getValue( name );
    }
    else if ( scope == PageContext.APPLICATION_SCOPE )
      return application.getAttribute( name );
    return null;
  }

  /**
   * Searches for the named attribute in page, request, session (if valid),
   * and application scope(s) in order and returns the value associated
   * or null.
   * @param name The name of the attribute to search for.
   * @return The object associated or null.
  **/
  public final Object findAttribute( String name ) {
    // Lookup order is page, request, session, application; the first non-null value wins.
    Object value = null;
    value = getAttribute( name );
    if ( value != null ) return value;
    value = request.getAttribute( name );
    if ( value != null ) return value;
    if ( session != null ) {
      value = session.getValue( name );
      if ( value != null ) return value;
    }
    return application.getAttribute( name );
  }

  /**
   * Removes the object reference associated with the given name from
   * page scope. Does nothing if no such object could be found.
   * @param name The name of the attribute to remove.
  **/
  public final void removeAttribute( String name ) {
    pageAttributes.remove( name );
  }

  /**
   * Removes the object reference associated with the given name and scope.
   * Does nothing if no such object could be found.
   * @param name The name of the attribute to remove.
   * @param scope The scope of the attribute to remove.
  **/
  public final void removeAttribute( String name, int scope ) {
    if ( scope == PageContext.PAGE_SCOPE )
      removeAttribute( name );
    else if ( scope == PageContext.REQUEST_SCOPE )
      request.removeAttribute( name );
    else if ( scope == PageContext.SESSION_SCOPE ) {
      if ( session != null ) session.removeValue( name );
    }
    else if ( scope == PageContext.APPLICATION_SCOPE )
      application.removeAttribute( name );
  }

  /**
   * Looks for the named attribute in page, request, session (if valid), and
   * application scope(s) in order and returns the associated scope, 
   * or 0.
   * @param name The name of the attribute to search for
   * @return the scope or 0
  **/
  public final int getAttributesScope( String name ) {
    // Returns 0, which is not a valid scope constant, when the name is found nowhere.
    if ( getAttribute( name ) != null ) return PageContext.PAGE_SCOPE;
    else if ( request.getAttribute( name ) != null )
      return PageContext.REQUEST_SCOPE;
    else if ( session != null && session.getValue( name ) != null )
      return PageContext.SESSION_SCOPE;
    else if ( application.getAttribute( name ) != null )
      return PageContext.APPLICATION_SCOPE;
    return 0;
  }

  /**
   * @param scope The scope of the Enumeration, one of PageContext.PAGE_SCOPE,
   * PageContext.REQUEST_SCOPE, PageContext.SESSION_SCOPE, or
   * PageContext.APPLICATION_SCOPE.
   * @return The enumeration of all the attribute names in the specified scope,
   * or null if the scope is invalid or there is no session.
  **/
  public final Enumeration getAttributeNamesInScope( int scope ) {
    if ( scope == PageContext.PAGE_SCOPE )
      return pageAttributes.keys();
    else if ( scope == PageContext.REQUEST_SCOPE )
      return request.getAttributeNames();
    else if ( scope == PageContext.SESSION_SCOPE ) {
      // With no session, this returns null rather than an empty enumeration.
      if ( session != null ) return session.getAttributeNames();
    }
    else if ( scope == PageContext.APPLICATION_SCOPE )
      return application.getAttributeNames();
    return null;
  }

  public final JspWriter getOut() {
    // Inside a pushBody() / popBody() pair, output goes to the innermost body content.
    if (bodyContent == null) {
      return writer;
    }
    else {
      return bodyContent;
    }
  }

  public final HttpSession getSession() { return session; }

  public final Object getPage() { return servlet; }

  public final ServletRequest getRequest() { return request; }

  public final ServletResponse getResponse() { return response; }

  /**
   * Always null here; the exception reaches an error page through the request attribute set in
   * handlePageException().
   */
  public final Exception getException() { return null; }

  /**
   * Returns the ServletConfig for this PageContext instance.
   * @return The ServletConfig for this PageContext instance.
  **/
  public final ServletConfig getServletConfig() { return config; }

  /**
   * Returns the ServletContext for this PageContext instance.
   * @return The ServletContext for this PageContext instance.
  **/
  public final ServletContext getServletContext() { return application; }

  /**
   * Forwards the current request to another resource.<br>
   * <br>
   * When this method is called, the current output buffer is cleared.
   * A path that does not start with '/' is resolved against the servlet
   * path of the current request.
   * @param relativeUrlPath Specifies the URL path (relative to the servlet
   * context) to where the request should be forwarded.
   * @throws IllegalStateException If data was already sent from the current
   * JspWriter.
   * @throws IllegalArgumentException If the path is invalid or no
   * RequestDispatcher instance could be obtained for the URL.
   * @throws ServletException The forwarded-to target can use it to wrap a
   * root cause exception as it deems fit.
   * @throws IOException Thrown if any I/O error occurred during forwarding.
  **/
  public final void forward( String relativeUrlPath )
    throws ServletException, IOException {

    try {
      // Only clear() is used, so a buffer that has already been flushed makes the forward fail
      // rather than mix outputs.
      getOut().clear();
    }
    catch ( IOException e ) {
      throw new IllegalStateException(
        ErrorMsg.getMessage( "ERR_JSP_FORWARD_DATA_SENT") );
    }

    // If the path is not fully-qualified, make it so by
    // using the path of the current page as the reference
    // point.
    if ( relativeUrlPath.charAt( 0 ) != '/' ) {
      // A relative path is resolved against the current servlet path; the first character is read,
      // so an empty path throws.
      String absolutePath = JSP10Servlet.getAbsoluteUrlPath(
        ((HttpServletRequest)request).getServletPath(), relativeUrlPath );
      if ( absolutePath == null ) {
        Object[] args = { relativeUrlPath };
        throw new IllegalArgumentException(
          MessageFormat.format(
            ErrorMsg.getMessage( "ERR_JSP_FORWARD_BAD_PATH" ), args ) );
      }
      relativeUrlPath = absolutePath;
    }

    // Now get the servlet to which to do the forward using
    // the desired path.
    RequestDispatcher rd =
      ( (Context)application ).getRequestDispatcher( relativeUrlPath, request );
    // A null dispatcher is reported as an illegal argument naming the resolved path.
    if ( rd == null ) {
      Object[] args = { relativeUrlPath };
      throw new IllegalArgumentException(
        MessageFormat.format(
          ErrorMsg.getMessage( "ERR_JSP_FORWARD_NO_DISPATCHER" ), args ) );
    }

    // Do the forward
    rd.forward( request, new JSP10ResponseWrapper( (HttpServletResponse)response,
                                                   getOut() ) );
  }

  /**
   * Causes the resource specified to be processed as part of the current
   * ServletRequest and ServletResponse being processed by the calling Servlet.
   * @param relativeUrlPath Specifies the URL path (relative to the servlet
   * context) of the resource to include.
   * @throws IllegalArgumentException If the path is invalid or no
   * RequestDispatcher instance could be obtained for the URL.
   * @throws ServletException The included target can use it to wrap a
   * root cause exception as it deems fit.
   * @throws IOException Thrown if any I/O error occurred during the include.
  **/
  public final void include( String relativeUrlPath )
    throws ServletException, IOException {

    // If the path is not fully-qualified, make it so by
    // using the path of the current page as the reference
    // point.
    if ( relativeUrlPath.charAt( 0 ) != '/' ) {
      // In an included page the base is the included servlet's path, so nested relative includes
      // resolve from the right directory.
      String rootPath = (String)( (HttpServletRequest)request ).getAttribute(
        "javax.servlet.include.servlet_path" );
      if ( rootPath == null )
        rootPath = ((HttpServletRequest)request).getServletPath();
      String absolutePath =
        JSP10Servlet.getAbsoluteUrlPath( rootPath, relativeUrlPath );
      if ( absolutePath == null ) {
        Object[] args = { relativeUrlPath };
        throw new IllegalArgumentException(
          MessageFormat.format(
            ErrorMsg.getMessage( "ERR_JSP_INCLUDE_BAD_PATH" ), args ) );
      }
      relativeUrlPath = absolutePath;
    }

    // Now get the servlet to which to do the include using
    // the desired path.
    RequestDispatcher rd =
      ( (Context)application ).getRequestDispatcher( relativeUrlPath, request );
    if ( rd == null ) {
      Object[] args = { relativeUrlPath };
      throw new IllegalArgumentException(
        MessageFormat.format(
          ErrorMsg.getMessage( "ERR_JSP_INCLUDE_NO_DISPATCHER" ), args ) );
    }

    // Do the include
    rd.include( request, new JSP10ResponseWrapper( (HttpServletResponse)response,
                                                   getOut() ) );
  }

  /**
   * Flushes the current writer first when flush is true, then includes as above.
  **/
  public final void include( String relativeUrlPath, boolean flush )
    throws ServletException, IOException {
    if ( flush )
      getOut().flush();
    include( relativeUrlPath );
  }

  /***** Expression language: a JSP 1.0 page has none; these hand on to the core's *****/

  public final ExpressionEvaluator getExpressionEvaluator() { return JspPageContext.elEvaluator; }

  public final VariableResolver getVariableResolver() {
    return new VariableResolverImpl( getELContext() );
  }

  public final ELContext getELContext() {
    if ( elContext == null )
      elContext = JspApplicationContext.getInstance( application ).createELContext( this );
    return elContext;
  }

  /**
   * Processes the exception passed in, using the JSP error handling
   * mechanism.
   * @param e The page exception as raised on the offending JSP page.
   * @throws javax.servlet.ServletException if no error page is set, or for
   * any ServletException that occurs while forwarding to the error page.
   * @throws java.io.IOException for any I/O level exceptions that occur in
   * the process of handling the page exception.
  **/
  public final void handlePageException( Exception e )
    throws ServletException, IOException {
    handlePageException( (Throwable)e );
  }

  /**
   * Processes the exception passed in, using the JSP error handling
   * mechanism. If an error page is set, the request is forwarded to it,
   * otherwise the exception is thrown wrapped in a ServletException.
   * @param t The page exception as raised on the offending JSP page.
   * @throws javax.servlet.ServletException if no error page is set, or for
   * any ServletException that occurs while forwarding to the error page.
   * @throws java.io.IOException for any I/O level exceptions that occur in
   * the process of handling the page exception.
  **/
  public final void handlePageException( Throwable t )
    throws ServletException, IOException {

    // If the exception is an invocation exception,
    // unwrap it.
    if ( t instanceof InvocationTargetException ) {
      // Unwraps reflection wrappers so the error page sees the page's real exception.
      t = ( (InvocationTargetException)t ).getTargetException();
    }

    // If the output cannot be cleared because data was already
    // sent, simply output the exception.
    try {
      // If output was already sent, nothing is forwarded; the exception is only logged, and the
      // request ends without an error.
      getOut().clear();
    }
    catch ( IOException e ) {
      System.out.println( ErrorMsg.getMessage( "ERR_JSP_ERR_PAGE1" ) );
      System.out.println( ErrorMsg.getMessage( "ERR_JSP_ERR_PAGE2" ) );
      t.printStackTrace();
      return;
    }
    // The literal string "null" is treated the same as no error page.
    if ( errorPageURL == null || errorPageURL.equals( "null" )) {
      throw new ServletException( t );
    }

    // Dispatch to the error page.
    request.removeAttribute( "javax.servlet.include.servlet_path" );
    // The error page finds the exception under this attribute.
    request.setAttribute( "javax.servlet.jsp.jspException", t );
    forward( errorPageURL );

    // Output the exception
    t.printStackTrace();
  }

  /**
   * Returns a new BodyContent wrapping the current JspWriter and saves that
   * writer. Subsequent calls to getOut() return the new BodyContent until
   * the complementary call to popBody().
   * @return The new BodyContent (a JspWriter).
  **/
  public BodyContent pushBody() {
    if (bodyContent == null) {
      // The first push saves the page writer; each nested one saves the enclosing body content.
      bodyContentVector.addElement(writer);
      bodyContent = new JSP10BodyContent(writer);
    }
    else {
      bodyContentVector.addElement(bodyContent);
      bodyContent = new JSP10BodyContent(bodyContent);
    }
    return bodyContent;
  }

  /**
   * Updates the value returned by getOut(), returning it to what it was prior
   * to the matching pushBody().
   * @return the JspWriter saved by the matching pushBody().
  **/
  public JspWriter popBody() {
    // More than one saved writer means an enclosing body content is still on top to go back to.
    if (bodyContentVector.size() > 1) {
      bodyContent = (BodyContent)bodyContentVector.elementAt(bodyContentVector.size() - 1);
      bodyContentVector.removeElementAt(bodyContentVector.size() - 1);
      return bodyContent;
    }
    else {
      bodyContent = null;
      bodyContentVector.removeAllElements();
      // The stack is emptied when leaving the outermost body, so getOut() returns the page writer.
      return writer;
    }
  }
}
