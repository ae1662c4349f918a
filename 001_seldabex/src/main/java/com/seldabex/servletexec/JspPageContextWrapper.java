/*
 * Wraps another PageContext and gives it a separate page scope: page-scope attribute calls use a
 * local Hashtable, while other scopes, the writer stack, dispatching and error handling all
 * delegate to the wrapped context. The wrapped context's page scope is hidden, so findAttribute
 * and getAttributesScope report nothing for names held only there. The constructor takes the
 * application context from the wrapped object and builds its own ELContext and VariableResolver
 * bound to this wrapper, so EL lookups see the local page scope. initialize and release do
 * nothing, since the wrapped context owns the request state.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.el.VariableResolverImpl;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.ErrorData;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;
import javax.servlet.jsp.tagext.BodyContent;

public final class JspPageContextWrapper extends PageContext {
  
  /**
   * The context all non-page-scope work is passed to; it may itself be a wrapper, which allows
   * nesting.
   */
  protected PageContext pc;

  private Hashtable pageAttributes = new Hashtable();
  private ELContext elContext = null;
  protected JspApplicationContext applicationContext;
  private ELResolver elResolver;
  private VariableResolver varResolver;

  /**
   * Only the two types of this package are accepted; any other PageContext raises
   * ClassCastException. A nested wrapper reuses the innermost page context's application context.
   */
  private static JspApplicationContext getApplicationContext(PageContext pc) {
    if( pc instanceof JspPageContextWrapper)
       return ((JspPageContextWrapper)pc).applicationContext;
    else return ((JspPageContext)pc).applicationContext;
  }
    
  public JspPageContextWrapper(PageContext pc) {
      this.pc = pc;
      // Must be set before getELContext is called on the next line, which builds the ELContext
      // from it.
      applicationContext = getApplicationContext(pc);
      elResolver = getELContext().getELResolver();
      varResolver = new VariableResolverImpl(getELContext());
  }

  public final void initialize(Servlet servlet,
                               ServletRequest request,
                               ServletResponse response,
                               String errorPageURL,
                               boolean needsSession,
                               int bufferSize,
                               boolean autoFlush)
    throws IOException,
           IllegalStateException,
           IllegalArgumentException {
  }

  public final void release() {
  }

  public final void setAttribute(String name, Object value) {
    if (name == null) {
      throw new NullPointerException("setAttribute was passed null for name");
    }

    if (value == null) {
      removeAttribute(name);
      return;
    }

    pageAttributes.put(name, value);
  }

  public final void setAttribute(String name, Object value, int scope) {
    if (name == null) {
      throw new NullPointerException("setAttribute was passed null for name");
    }

    // Non-page scopes go to the wrapped context, which also applies its own session check and
    // treats a null value as removal.
    if (scope == PAGE_SCOPE) setAttribute(name, value);
    else pc.setAttribute(name, value, scope);
  }

  public final Object getAttribute(String name) {
    if (name == null) {
      throw new NullPointerException("getAttribute was passed null for name");
    }

    return pageAttributes.get(name);
  }

  public final Object getAttribute(String name, int scope) {
    if (name == null) {
      throw new NullPointerException("getAttribute was passed null for name");
    }

    if (scope == PAGE_SCOPE) return getAttribute(name);
    else return pc.getAttribute(name, scope);
  }

  public final Object findAttribute(String name) {
    if (name == null) {
      throw new NullPointerException("findAttribute was passed null for name");
    }

    Object value = null;
  
    if ((value = getAttribute(name)) != null) return value;
    // A value that the wrapped context found in its own page scope is discarded: a name set only
    // in the outer page scope yields null, while one in request scope is returned.
    if ((value = pc.findAttribute(name)) != null) {
      // values from the wrapped page scope are not visible here
      if (pc.getAttributesScope(name) == PageContext.PAGE_SCOPE) return null;
    }

    return value;
  }

  public final void removeAttribute(String name) {
    if (name == null) {
      throw new NullPointerException
        ("removeAttribute was passed null for name");
    }

    pageAttributes.remove(name);
  }

  public final void removeAttribute(String name, int scope) {
    if (name == null) {
      throw new NullPointerException
        ("removeAttribute was passed null for name");
    }

    if (scope == PAGE_SCOPE) removeAttribute(name);
    else pc.removeAttribute(name, scope);
  }

  public final int getAttributesScope(String name) {
    if (name == null) {
      throw new NullPointerException
        ("getAttributesScope was passed null for name");
    }

    if (getAttribute(name) != null) return PAGE_SCOPE;

    // The wrapped result is reported unchanged except for PAGE_SCOPE, which becomes 0 because that
    // page scope is not this wrapper's.
    int scope = pc.getAttributesScope(name);

    // the wrapped page scope is not visible here
    if (scope == PAGE_SCOPE) return 0;

    return scope;
  }

  public final Enumeration getAttributeNamesInScope(int scope) {
    // Page scope lists only local names; other scopes, including the wrapped context's session
    // check, are handled by the wrapped context.
    if (scope == PAGE_SCOPE) return pageAttributes.keys();
    else return pc.getAttributeNamesInScope(scope);
  }

  public final javax.servlet.jsp.JspWriter getOut() {
    return pc.getOut();
  }

  public final HttpSession getSession() {
    return pc.getSession();
  }

  public final Object getPage() {
    return pc.getPage();
  }

  public final ServletRequest getRequest() {
    return pc.getRequest();
  }

  public final ServletResponse getResponse() {
    return pc.getResponse();
  }

  public final Exception getException() {
    return pc.getException();
  }

  public final ServletConfig getServletConfig() {
    return pc.getServletConfig();
  }

  public final ServletContext getServletContext() {
    return pc.getServletContext();
  }

  public final void forward(String relativeUrlPath)
    throws ServletException, IOException {
    pc.forward(relativeUrlPath);
  }

  public final void include(String relativeUrlPath)
    throws ServletException, IOException {
    pc.include(relativeUrlPath);
  }

  public final void handlePageException (Exception e)
    throws ServletException, IOException {
    pc.handlePageException(e);
  }

  public final void handlePageException(Throwable e)
    throws ServletException, IOException {
    pc.handlePageException(e);
  }

  public BodyContent pushBody ()
  {
    // Body pushes and pops act on the wrapped context's stack, so both contexts share the same
    // current writer.
    return pc.pushBody();
  }

  public javax.servlet.jsp.JspWriter popBody() {
    return pc.popBody();
  }

  public javax.servlet.jsp.JspWriter pushBody(Writer w) {
    return pc.pushBody(w);
  }
  public ExpressionEvaluator getExpressionEvaluator()
  {
    // The evaluator comes from the wrapped context, but the variable resolver below is this
    // wrapper's own, bound to its ELContext.
    return pc.getExpressionEvaluator();
  }
  public VariableResolver getVariableResolver()
  {
    return varResolver;
  }
  public void include(String s, boolean b)
    throws ServletException, IOException
  {
    pc.include(s, b);
  }
  public ErrorData getErrorData()
  {
    return pc.getErrorData();
  }
  public ELContext getELContext() {
    // Created on first use with this wrapper as the page context, so EL resolution goes through
    // the local page scope.
    if (elContext == null) {
      elContext = applicationContext.createELContext(this);
    }
    return this.elContext;
  }
}
