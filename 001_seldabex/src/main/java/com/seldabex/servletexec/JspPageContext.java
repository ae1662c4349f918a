/*
 * Implements the JSP page context for one request: initialize stores the servlet, request,
 * response and settings, opens a session only when the page needs one, sets up EL resolution
 * through the application context, and creates the buffered writer, while release clears that
 * per-request state so the object can be reused. Attribute calls route by scope constant to a
 * local Hashtable for page scope, or to the request, session or servlet context, and SESSION_SCOPE
 * calls throw when the page was initialized without a session. pushBody and popBody keep a stack
 * of replaced writers, so getOut always returns the innermost one. forward, include and
 * handlePageException resolve relative paths against the servlet path and dispatch with a response
 * wrapper around the current writer.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.el.ExpressionEvaluatorImpl;
import com.seldabex.servletexec.el.VariableResolverImpl;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.ErrorData;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

import org.apache.el.ExpressionFactoryImpl;

public final class JspPageContext extends PageContext
{
  /**
   * Shared by every page context in the JVM; getExpressionEvaluator hands out this one evaluator
   * rather than a per-page one.
   */
  public static ExpressionFactory expressionFactory = new ExpressionFactoryImpl();
  public static ExpressionEvaluator elEvaluator = new ExpressionEvaluatorImpl(expressionFactory);

  private Servlet servlet;
  private ServletRequest request;
  private ServletResponse response;
  private String errorPageURL;
  private boolean needsSession;
  private int bufferSize;
  private boolean autoFlush;
  private ServletConfig config;
  private ServletContext application;
  private HttpSession session = null;
  private JspWriter writer;
  /**
   * Holds page-scope attributes; it is created once and only emptied by release, so a reused
   * context keeps the same table.
   */
  private Hashtable pageAttributes = new Hashtable();
  /**
   * Stack of the writers that pushBody replaced, innermost last; popBody restores from its end.
   */
  private Vector bodyContentVector = new Vector();
  /**
   * Current body writer on top of the stack, or null when output goes straight to writer.
   */
  private javax.servlet.jsp.JspWriter bodyContent = null;
  private ELResolver elResolver;
  private VariableResolver varResolver;
  private ELContext elContext = null;
  protected JspApplicationContext applicationContext;

  /**
   * Created through factory method
   */
  JspPageContext() {}

  /**
   * Prepares this context for a request.
   */
  public final void initialize(Servlet servlet,
                               ServletRequest request,
                               ServletResponse response,
                               String errorPageURL,
                               boolean needsSession,
                               int bufferSize,
                               boolean autoFlush)
    throws IOException,
           IllegalStateException,
           IllegalArgumentException
  {
    this.servlet = servlet;
    this.request = request;
    this.response = response;
    this.errorPageURL = errorPageURL;
    this.needsSession = needsSession;
    this.bufferSize = bufferSize;
    this.autoFlush = autoFlush;

    // the session is set up before the JspWriter is created

    config = servlet.getServletConfig();
    // The config must come from the servlet before the context can be read from it.
    application = config.getServletContext();

    if (needsSession) {
      // The request is cast to HttpServletRequest, and the no-argument getSession creates a
      // session when the request has none.
      session = ((HttpServletRequest)request).getSession();
    }

    // Must run before getELContext on the next line, because getELContext builds its ELContext
    // from applicationContext.
    applicationContext = JspApplicationContext.getInstance(application); 
    elResolver = getELContext().getELResolver();
    varResolver = new VariableResolverImpl(getELContext());

    // The writer wraps the HTTP response with the requested buffer size and auto-flush mode, and
    // getOut returns it until a body is pushed.
    writer = new JspWriter((HttpServletResponse)response, bufferSize,
                           autoFlush);
  }

  /**
   * Clears the per-request state.
   */
  public final void release()
  {
    servlet = null;
    request = null;
    response = null;
    errorPageURL = null;
    config = null;
    application = null;
    session = null;
    writer = null;
    bodyContent = null;
    // Page attributes and the body stack are emptied rather than replaced; elContext and the
    // resolvers are left as they are, so the next initialize keeps the same ELContext.
    pageAttributes.clear();
    bodyContentVector.removeAllElements();
  }

  public final void setAttribute(String name, Object value)
  {
    if (name == null) {
      throw new NullPointerException("setAttribute was passed null for name");
    }

    // A null value removes the name, so setAttribute("x", null) leaves no page attribute "x"
    // rather than storing null.
    if (value == null) {
      removeAttribute(name);
      return;
    }

    pageAttributes.put(name, value);
  }

  public final void setAttribute(String name, Object value, int scope)
  {
    if (name == null) {
      throw new NullPointerException("setAttribute was passed null for name");
    }

    // Checked before the null-value branch, so even a removal through SESSION_SCOPE throws on a
    // page without a session.
    if (needsSession == false && scope == SESSION_SCOPE) {
      throw new IllegalStateException
        ("setAttribute was passed SESSION_SCOPE " +
         "but page does not participate in a session");
    }

    if (value == null) {
      removeAttribute(name, scope);
      return;
    }

         // A scope that matches none of the four constants falls through and is silently ignored,
         // and a null session makes SESSION_SCOPE a no-op.
         if (scope == PAGE_SCOPE) setAttribute(name, value);
    else if (scope == REQUEST_SCOPE) request.setAttribute(name, value);
    else if (scope == SESSION_SCOPE) {
      if (session != null) session.putValue(name, value);
    }
    else if (scope == APPLICATION_SCOPE)  {
      application.setAttribute(name, value);
    }
  }

  public final Object getAttribute(String name)
  {
    if (name == null) {
      throw new NullPointerException("getAttribute was passed null for name");
    }

    return pageAttributes.get(name);
  }

  public final Object getAttribute(String name, int scope)
  {
    if (name == null) {
      throw new NullPointerException("getAttribute was passed null for name");
    }

    if (needsSession == false && scope == SESSION_SCOPE) {
      throw new IllegalStateException
        ("getAttribute was passed SESSION_SCOPE " +
         "but page does not participate in a session");
    }

         // Unknown scopes and a missing session both end at the final return null.
         if (scope == PAGE_SCOPE) return getAttribute(name);
    else if (scope == REQUEST_SCOPE) return request.getAttribute(name);
    else if (scope == SESSION_SCOPE) {
      if (session != null) return session.getValue(name);
    }
    else if (scope == APPLICATION_SCOPE) {
      return application.getAttribute(name);
    }

    return null;
  }

  public final Object findAttribute(String name)
  {
    if (name == null) {
      throw new NullPointerException("findAttribute was passed null for name");
    }

    // Scopes are searched from narrowest to widest and the first non-null value wins; a name set
    // in both request and application scope returns the request value.
    Object value = null;
  
    if ((value = getAttribute(name)) != null) return value;
    if ((value = request.getAttribute(name)) != null) return value;
    // The session is skipped when the page has none, so only application scope is left after
    // request scope.
    if (session != null) {
      if ((value = session.getValue(name)) != null) return value;
    }
    return application.getAttribute(name);
  }

  public final void removeAttribute(String name)
  {
    if (name == null) {
      throw new NullPointerException
        ("removeAttribute was passed null for name");
    }

    pageAttributes.remove(name);
  }

  public final void removeAttribute(String name, int scope)
  {
    if (name == null) {
      throw new NullPointerException
        ("removeAttribute was passed null for name");
    }

    if (needsSession == false && scope == SESSION_SCOPE) {
      throw new IllegalStateException
        ("removeAttribute was passed SESSION_SCOPE " +
         "but page does not participate in a session");
    }

         if (scope == PAGE_SCOPE) removeAttribute(name);
    else if (scope == REQUEST_SCOPE) request.removeAttribute(name);
    else if (scope == SESSION_SCOPE) {
      if (session != null) session.removeValue(name);
    }
    else if (scope == APPLICATION_SCOPE)  {
      application.removeAttribute(name);
    }
  }

  public final int getAttributesScope(String name)
  {
    if (name == null) {
      throw new NullPointerException
        ("getAttributesScope was passed null for name");
    }

    // Uses the same order as findAttribute and returns 0, which matches no scope constant, when
    // the name is in none of them.
    if (getAttribute(name) != null) return PAGE_SCOPE;
    if (request.getAttribute(name) != null) return REQUEST_SCOPE;
    if (session != null && session.getValue(name) != null) {
      return SESSION_SCOPE;
    }
    if (application.getAttribute(name) != null) return APPLICATION_SCOPE;
    return 0;
  }

  public final Enumeration getAttributeNamesInScope(int scope)
  {
    if (needsSession == false && scope == SESSION_SCOPE) {
      throw new IllegalStateException
        ("getAttributeNamesInScope was passed SESSION_SCOPE " +
         "but page does not participate in a session");
    }

         // Unlike the other scoped methods this one does not check name, and it returns null for
         // an unknown scope or a missing session.
         if (scope == PAGE_SCOPE) return pageAttributes.keys();
    else if (scope == REQUEST_SCOPE) return request.getAttributeNames();
    else if (scope == SESSION_SCOPE) {
      if (session != null) {
        return session.getAttributeNames();
      }
    }
    else if (scope == APPLICATION_SCOPE) {
      return application.getAttributeNames();
    }

    return null;
  }

  public final javax.servlet.jsp.JspWriter getOut()
  {
    // While a body is pushed, all page output goes to the innermost body writer rather than to the
    // response writer.
    if (bodyContent == null) return writer;
    else return bodyContent;
  }

  public final HttpSession getSession()
  {
    return session;
  }

  public final Object getPage()
  {
    return servlet;
  }

  public final ServletRequest getRequest()
  {
    return request;
  }

  public final ServletResponse getResponse()
  {
    return response;
  }

  public final Exception getException()
  {
    return null;
  }

  public final ServletConfig getServletConfig()
  {
    return config;
  }

  public final ServletContext getServletContext()
  {
    return application;
  }

  public final void forward(String relativeUrlPath)
    throws ServletException, IOException
  {
    forward (relativeUrlPath, false);
  }

  public final void forward(String relativeUrlPath, boolean isDueToErrorHandlingMechanism)
    throws ServletException, IOException
  {
    try {
        // Buffered page output is discarded first so that only the target's output reaches the
        // client.
        getOut().clear();
    } catch( IOException e ){
        // the buffer could not be cleared, so data was already sent
        throw new IllegalStateException( ErrorMsg.getMessage( "ERR_JSP_FORWARD_DATA_SENT"));
    }

    // The path is read with charAt(0) before any check, so an empty path ends in
    // StringIndexOutOfBoundsException.
    String absolutePath = relativeUrlPath;

    // if the URL isn't absolute we'll concatenate it to the
    // current servlet path

    if (absolutePath.charAt(0) != '/') {
      // Relative paths are resolved against the current servlet path, and a null result is treated
      // as a path that cannot be resolved.
      absolutePath =
        JspServlet.getAbsoluteUrlPath
          (((HttpServletRequest)request).getServletPath(),
           relativeUrlPath);

      if (absolutePath == null) {
        Object[] args = { relativeUrlPath };
        throw new IllegalArgumentException
          (MessageFormat.format
            (ErrorMsg.getMessage("ERR_JSP_FORWARD_BAD_PATH"), args));
      }
    }

    // Requires the servlet context to be an ApplServletContext; the dispatcher is looked up with
    // the current request as well as the path.
    RequestDispatcher rd = ((ApplServletContext)application).getRequestDispatcher
                 (absolutePath, request);

    if (rd == null) {
      Object[] args = { absolutePath };
      throw new IllegalArgumentException
        (MessageFormat.format
          (ErrorMsg.getMessage("ERR_JSP_FORWARD_NO_DISPATCHER"), args));
    }

    // The wrapper ties the target's output to the current writer, which may be a pushed body.
    JspResponseWrapper responseWrapper = new JspResponseWrapper
      ((HttpServletResponse)response, getOut());
      
    // Error forwarding goes through the SERequestDispatcher-specific method, so the dispatcher
    // must be of that type on this path.
    if (isDueToErrorHandlingMechanism) {
     ((SERequestDispatcher)rd).internalForwardForErrorHandlingMechanism(request, responseWrapper);
    }
    else {
     rd.forward(request, responseWrapper);
    } 
  }

 /**
  * include(String urlPath) 
  * spec : The current out writer will be flushed before the include.
  */
  public final void include(String relativeUrlPath)
    throws ServletException, IOException
  {
    include(relativeUrlPath, true);
  }

  public final void handlePageException (Exception e)
    throws ServletException, IOException
  {
    handlePageException((Throwable)e);
  }

  public final void handlePageException(Throwable e)
    throws ServletException, IOException {
    // Reflection failures are unwrapped so the error page sees the exception thrown by the page
    // itself, not the InvocationTargetException.
    Throwable t;

    // unwrap any reflection exception
    if (e instanceof InvocationTargetException) {
      t = ((InvocationTargetException)e).getTargetException();
    }
    else {
      t = e;
    }

    try {
        // If the buffer cannot be cleared, the method logs and returns without throwing, so the
        // caller sees the error as handled.
        getOut().clear();
    } catch( IOException ioe){
        // output was already sent, so the error page can't be shown;
        // report the problem instead
        System.out.println(ErrorMsg.getMessage("ERR_JSP_ERR_PAGE1") );
        System.out.println(ErrorMsg.getMessage("ERR_JSP_ERR_PAGE2") );
        t.printStackTrace();
        return;
    }

    // Both a null URL and the literal text "null" mean there is no error page; the exception is
    // then rethrown wrapped in a ServletException.
    if (errorPageURL == null || errorPageURL.equals("null")) {
      throw new ServletException(t);
    }

    // These request attributes are what getErrorData reads back; the status is always set to 500
    // here, and the message only when the throwable has one.
    request.removeAttribute("javax.servlet.include.servlet_path");  
    request.setAttribute("javax.servlet.jsp.jspException", t);
    request.setAttribute("javax.servlet.error.exception", t);
    request.setAttribute("javax.servlet.error.status_code",new Integer(500));  
    request.setAttribute("javax.servlet.error.exception_type", t.getClass());
        
    if( t.getMessage() != null ){
    	request.setAttribute("javax.servlet.error.message", t.getMessage());
    }

    if (request instanceof HttpServletRequest) {
      request.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequest)request).getRequestURI());    
    } else if (request instanceof HttpServletRequestWrapper) {
      request.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequestWrapper)request).getRequestURI());        
    }
  
    request.setAttribute("javax.servlet.error.servlet_name", "JspServlet");
    
    // true selects the error-handling dispatch in forward; the stack trace is printed only after
    // that forward returns normally.
    forward(errorPageURL, true);            
    t.printStackTrace();

    return;
  }

  /**
   * Each call saves the current writer on the stack and wraps it in a new body. Two calls leave
   * the stack as [writer, B1] with B2 current.
   */
  public BodyContent pushBody ()
  {
    if (bodyContent == null) {
      bodyContentVector.addElement (writer);
      bodyContent = new JspBodyContent (writer);
    }
    else {
      bodyContentVector.addElement(bodyContent);
      bodyContent = new JspBodyContent(bodyContent);
    }

    return (BodyContent)bodyContent;
  }

  public javax.servlet.jsp.JspWriter popBody() {
    // From [writer, B1] with B2 current, a pop makes B1 current and leaves [writer]; the next pop
    // finds one element, clears the stack, sets bodyContent to null and returns writer.
    if (bodyContentVector.size() > 1) {
      // The saved element may be a BodyContent or a writer pushed by pushBody(Writer).
      bodyContent = (javax.servlet.jsp.JspWriter)bodyContentVector.
                                  elementAt(bodyContentVector.size() - 1);
      bodyContentVector.removeElementAt(bodyContentVector.size() - 1);

      return bodyContent;
    }
    else { 
      bodyContent = null;
      bodyContentVector.removeAllElements();
      return writer;
    }
  }

  /**
   * As in pushBody(), the writer it replaces goes on the stack so popBody can restore it.
   */
  public javax.servlet.jsp.JspWriter pushBody(Writer w) {
    if (bodyContent == null) bodyContentVector.addElement(writer);
    else bodyContentVector.addElement(bodyContent);
    // Unlike pushBody(), the new top is a plain JspWriter around w rather than a BodyContent, and
    // it does not wrap the previous writer.
    bodyContent = new JspWriter(w);
    return bodyContent;
  }

  public ExpressionEvaluator getExpressionEvaluator()
  {
      return elEvaluator;
  }
 
  public VariableResolver getVariableResolver()
  {
      // Built in initialize over this context's ELContext, so it is null until initialize has run.
      return this.varResolver;
  }

  public void include(String relativeUrlPath, boolean flush)
    throws ServletException, IOException
  {
    if( flush ){
      // Flushing first sends the page's buffered output ahead of the included content, keeping the
      // two in order.
      getOut().flush();
    }

    String absolutePath = relativeUrlPath;

    // if the URL isn't absolute we'll concatenate it to the
    // current servlet path

    if (absolutePath.charAt(0) != '/') {
      // check to see if we are already in a "include"
      String rootPath =
        (String)((HttpServletRequest)request).getAttribute
               ("javax.servlet.include.servlet_path");

      // Inside a nested include the including page's path is kept in this request attribute, so
      // relative paths resolve against it rather than the outer servlet path.
      if (rootPath == null) {
        rootPath = ((HttpServletRequest)request).getServletPath();
      }

      absolutePath = JspServlet.getAbsoluteUrlPath(rootPath, absolutePath);

      if (absolutePath == null) {
        Object[] args = { relativeUrlPath };
        throw new IllegalArgumentException
          (MessageFormat.format
            (ErrorMsg.getMessage("ERR_JSP_INCLUDE_BAD_PATH"), args));
      }
    }

    // Unlike forward, the output is not cleared, and the included resource writes through the
    // current writer.
    RequestDispatcher rd =
      ((ApplServletContext)application).getRequestDispatcher(absolutePath, request);

    if (rd == null) {
      Object[] args = { absolutePath };
      throw new IllegalArgumentException
        (MessageFormat.format
          (ErrorMsg.getMessage("ERR_JSP_INCLUDE_NO_DISPATCHER"), args));
    }

    // the included output goes through the current writer
    rd.include(request, 
               new JspResponseWrapper
               ((HttpServletResponse)response, getOut()));
  }

  /**
   * Builds ErrorData from the error attributes of the request.
   * The status code is -1 when no status attribute is set.
   */
  public ErrorData getErrorData ()
  {
    // The attributes are cast directly, so a status code stored as something other than an
    // Integer, or a URI stored as something other than a String, throws ClassCastException.
    Integer sc = (Integer)request.getAttribute("javax.servlet.error.status_code");
 
    int status_code=-1;
    if( sc != null){
       status_code = sc.intValue();
    }
    
    return new ErrorData( (Throwable)request.getAttribute("javax.servlet.error.exception"),
                          status_code,
                                    (String)request.getAttribute("javax.servlet.error.request_uri"),
                                    (String)request.getAttribute("javax.servlet.error.servlet_name"));
  }
  
  public ELContext getELContext() {
    // Created lazily on first use and then kept for the life of the object; applicationContext
    // must already be set, which initialize does before its first call.
    if (elContext == null) {
      elContext = applicationContext.createELContext(this);
    }
    return this.elContext;
  }
}
