package com.seldabex.servletexec.el;

import java.util.Locale;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.FunctionMapper;
import javax.el.VariableMapper;

/**
 * A page's EL context seen with the page's own function mapper: everything but the functions
 * (resolver, variables, context objects, locale) comes from the wrapped context.
 */
public final class ELContextWrapper extends ELContext {

  private final ELContext context;
  private final FunctionMapper functionMapper;

  public ELContextWrapper(ELContext context, FunctionMapper functionMapper) {
    this.context = context;
    this.functionMapper = functionMapper;
  }

  /**
   * setPropertyResolved is not forwarded; resolvers mark this wrapper, not the wrapped context.
   */
  public ELResolver getELResolver() {
    return context.getELResolver();
  }

  /**
   * Falls back on the wrapped context's mapper when the page has none.
   */
  public FunctionMapper getFunctionMapper() {
    if (functionMapper != null)
      return functionMapper;
    return context.getFunctionMapper();
  }

  public VariableMapper getVariableMapper() {
    return context.getVariableMapper();
  }

  public Object getContext(Class key) {
    return context.getContext(key);
  }

  /**
   * Stored in the wrapped context, so the page context put there by createELContext is seen
   * through either object.
   */
  public void putContext(Class key, Object contextObject) {
    context.putContext(key, contextObject);
  }

  public Locale getLocale() {
    return context.getLocale();
  }

  /**
   * Forwarded too, so the wrapper and the wrapped context always report the same locale.
   */
  public void setLocale(Locale locale) {
    context.setLocale(locale);
  }
}
