/*
 * Implements the JSP 2.0 evaluator in two stages around a javax.el ExpressionFactory.
 * parseExpression compiles the text once, against a context that carries only the caller's
 * function mapper. It returns an Expression whose evaluate builds a fresh context around the
 * VariableResolver given to that call. Each context chains a resolver for top-level names ahead of
 * the standard map, bundle, list, array and bean resolvers. javax.el exceptions become
 * ELParseException while parsing and JSP ELException while evaluating.
 */
package com.seldabex.servletexec.el;

import java.util.Iterator;

import javax.el.ArrayELResolver;
import javax.el.BeanELResolver;
import javax.el.CompositeELResolver;
import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.ListELResolver;
import javax.el.MapELResolver;
import javax.el.ResourceBundleELResolver;
import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ELParseException;
import javax.servlet.jsp.el.Expression;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

/**
 * The JSP 2.0 expression evaluator, done by the given javax.el expression factory: top-level names
 * go to the caller's VariableResolver, properties of values to the standard resolvers, and
 * functions to the caller's FunctionMapper.
 */
public final class ExpressionEvaluatorImpl extends ExpressionEvaluator {

  private final ExpressionFactory factory;

  public ExpressionEvaluatorImpl(ExpressionFactory factory) {
    this.factory = factory;
  }

  public Expression parseExpression(String expression, Class expectedType, FunctionMapper fMapper)
    throws ELException {
    // Functions are bound when the expression is created, so the parse context needs the mapper
    // but no variable resolver; the evaluation context below is built the other way round.
    final EvaluatorELContext parseContext = new EvaluatorELContext(null, fMapper);
    final ValueExpression valueExpression;
    try {
      valueExpression = factory.createValueExpression(parseContext, expression, expectedType);
    }
    catch (javax.el.ELException e) {
      // Only the message is carried over; the ELParseException gets no cause.
      throw new ELParseException(e.getMessage());
    }
    return new Expression() {
      public Object evaluate(VariableResolver vResolver) throws ELException {
        try {
          // A new context on each call lets one parsed Expression be evaluated against different
          // resolvers, at the cost of rebuilding the resolver chain every time.
          return valueExpression.getValue(new EvaluatorELContext(vResolver, null));
        }
        catch (javax.el.ELException e) {
          throw new ELException(e.getMessage(), e);
        }
      }
    };
  }

  public Object evaluate(String expression, Class expectedType, VariableResolver vResolver,
                         FunctionMapper fMapper)
    throws ELException {
    // Parses anew on every call; nothing is cached between calls.
    return parseExpression(expression, expectedType, fMapper).evaluate(vResolver);
  }

  private static final class EvaluatorELContext extends ELContext {

    private final ELResolver resolver;
    private final javax.el.FunctionMapper functionMapper;

    EvaluatorELContext(VariableResolver vResolver, FunctionMapper fMapper) {
      // Order matters: the composite stops at the first resolver that marks the property resolved,
      // so a top-level name (base null) is answered by VariableELResolver before the others see
      // it. Property lookups fall through to the map, bundle, list, array and bean resolvers in
      // that order.
      CompositeELResolver r = new CompositeELResolver();
      r.add(new VariableELResolver(vResolver));
      r.add(new MapELResolver());
      r.add(new ResourceBundleELResolver());
      r.add(new ListELResolver());
      r.add(new ArrayELResolver());
      r.add(new BeanELResolver());
      resolver = r;
      // A null JSP mapper leaves the context with no function mapper rather than a wrapper around
      // null.
      functionMapper = (fMapper == null) ? null : new FunctionMapperImpl(fMapper);
    }

    public ELResolver getELResolver() {
      return resolver;
    }

    public javax.el.FunctionMapper getFunctionMapper() {
      return functionMapper;
    }

    public VariableMapper getVariableMapper() {
      return null;
    }
  }

  /**
   * Resolves the top-level names (base null) through a JSP 2.0 VariableResolver; read only.
   */
  private static final class VariableELResolver extends ELResolver {

    private final VariableResolver vResolver;

    VariableELResolver(VariableResolver vResolver) {
      this.vResolver = vResolver;
    }

    public Object getValue(ELContext context, Object base, Object property) {
      // Only base-null lookups with a resolver present are handled here; in every other case
      // propertyResolved stays false and the composite moves on.
      if (base != null || vResolver == null)
        return null;
      // Marked resolved before the lookup, so a name that resolves to null still counts as
      // resolved and is not passed on to the bean resolver.
      context.setPropertyResolved(true);
      try {
        return vResolver.resolveVariable(property.toString());
      }
      catch (ELException e) {
        // The JSP exception's root cause becomes the javax.el cause, and evaluate wraps it back
        // into a JSP ELException.
        throw new javax.el.ELException(e.getMessage(), e.getRootCause());
      }
    }

    public Class getType(ELContext context, Object base, Object property) {
      // The type is taken from the current value, so a null value gives a null type; getValue also
      // claims top-level names.
      Object value = getValue(context, base, property);
      return (value == null) ? null : value.getClass();
    }

    public void setValue(ELContext context, Object base, Object property, Object value) {
      // With a resolver present, a top-level write is refused; any other case returns without
      // marking the property resolved.
      if (base == null && vResolver != null)
        throw new javax.el.PropertyNotWritableException(String.valueOf(property));
    }

    public boolean isReadOnly(ELContext context, Object base, Object property) {
      if (base != null || vResolver == null)
        return false;
      context.setPropertyResolved(true);
      return true;
    }

    public Iterator getFeatureDescriptors(ELContext context, Object base) {
      return null;
    }

    public Class getCommonPropertyType(ELContext context, Object base) {
      // Top-level names are strings; for any other base this resolver offers no type.
      return (base == null) ? String.class : null;
    }
  }
}
