package com.seldabex.servletexec.el;

import javax.el.ELContext;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.VariableResolver;

/**
 * The JSP 2.0 variable resolver of a page context: a name is resolved by the resolver of the
 * page's EL context, so it sees the implicit objects and the scoped attributes.
 */
public final class VariableResolverImpl implements VariableResolver {

  private final ELContext context;

  public VariableResolverImpl(ELContext context) {
    this.context = context;
  }

  public Object resolveVariable(String pName) throws ELException {
    try {
      // Cleared first so the flag left by an earlier lookup on this shared context is not taken
      // for this one.
      context.setPropertyResolved(false);
      // A null base asks the chain for a top-level name.
      return context.getELResolver().getValue(context, null, pName);
    }
    catch (javax.el.ELException e) {
      throw new ELException(e.getMessage(), e);
    }
  }
}
