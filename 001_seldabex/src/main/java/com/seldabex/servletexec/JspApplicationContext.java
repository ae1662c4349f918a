package com.seldabex.servletexec;

import java.util.Vector;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELContextEvent;
import javax.el.ELContextListener;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.VariableMapper;
import javax.servlet.ServletContext;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.el.ImplicitObjectELResolver;
import javax.servlet.jsp.el.ScopedAttributeELResolver;

import org.apache.el.lang.VariableMapperImpl;

/**
 * The JSP 2.1 application context: one per servlet context, kept as an attribute of it. It makes
 * the EL context of each page context, resolving names through the implicit objects, the
 * resolvers added by the application, maps, resource bundles, lists, arrays, beans and the scoped
 * attributes, in that order.
 */
public final class JspApplicationContext implements javax.servlet.jsp.JspApplicationContext
{
  private static final String ATTRIBUTE_NAME = JspApplicationContext.class.getName();

  private final CompositeELResolver addedResolvers = new CompositeELResolver();
  private final Vector listeners = new Vector();
  private ELResolver resolver = null;

  private JspApplicationContext() {}

  /**
   * Synchronized on the class, so two threads cannot both find no attribute and install different
   * instances for one context.
   */
  public static synchronized JspApplicationContext getInstance(ServletContext context)
  {
    JspApplicationContext appContext =
      (JspApplicationContext)context.getAttribute(ATTRIBUTE_NAME);
    if (appContext == null) {
      appContext = new JspApplicationContext();
      context.setAttribute(ATTRIBUTE_NAME, appContext);
    }
    return appContext;
  }

  public void addELResolver(ELResolver elResolver)
  {
    // resolver is set on the first createELContext; additions after that are refused.
    if (resolver != null)
      throw new IllegalStateException("addELResolver called after the application served a page");
    addedResolvers.add(elResolver);
  }

  public ExpressionFactory getExpressionFactory()
  {
    return JspPageContext.expressionFactory;
  }

  public void addELContextListener(ELContextListener listener)
  {
    listeners.addElement(listener);
  }

  /**
   * Makes the EL context of a page context; the page context is put in it under JspContext, where
   * the implicit object and scoped attribute resolvers look for it.
   */
  public ELContext createELContext(JspContext pageContext)
  {
    // The first call builds the resolver chain and closes addELResolver.
    ELContext elContext = new PageELContext(getResolver());
    elContext.putContext(JspContext.class, pageContext);

    ELContextEvent event = new ELContextEvent(elContext);
    // Listeners are told in the order they were added, after the page context is put in.
    for (int i = 0; i < listeners.size(); i++)
      ((ELContextListener)listeners.elementAt(i)).contextCreated(event);

    return elContext;
  }

  private synchronized ELResolver getResolver()
  {
    if (resolver == null) {
      CompositeELResolver r = new CompositeELResolver();
      r.add(new ImplicitObjectELResolver());
      // Application resolvers come right after the implicit objects: they can shadow maps, beans
      // and scoped attributes, but not implicit objects.
      r.add(addedResolvers);
      r.add(new MapELResolver());
      r.add(new ResourceBundleELResolver());
      r.add(new ListELResolver());
      r.add(new ArrayELResolver());
      r.add(new BeanELResolver());
      // Last, so any top-level name nothing earlier resolves is looked up in the page, request,
      // session and application scopes.
      r.add(new ScopedAttributeELResolver());
      resolver = r;
    }
    return resolver;
  }

  /**
   * A page's own EL context has no functions; the generated code wraps it with the page's
   * function mapper (el.ELContextWrapper).
   */
  private static final class PageELContext extends ELContext
  {
    private final ELResolver resolver;
    private VariableMapper variableMapper = null;

    PageELContext(ELResolver resolver)
    {
      this.resolver = resolver;
    }

    public ELResolver getELResolver()
    {
      return resolver;
    }

    public FunctionMapper getFunctionMapper()
    {
      return null;
    }

    public VariableMapper getVariableMapper()
    {
      // Made on first use; an EL context that never asks for variables never creates one.
      if (variableMapper == null)
        variableMapper = new VariableMapperImpl();
      return variableMapper;
    }
  }
}
