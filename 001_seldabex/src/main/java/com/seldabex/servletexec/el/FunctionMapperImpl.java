package com.seldabex.servletexec.el;

import com.seldabex.servletexec.JspFunctionMapperParam;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.el.FunctionMapper;

/**
 * Adapts either a legacy javax.servlet.jsp.el.FunctionMapper or a table of function parameters to
 * the javax.el.FunctionMapper API; the constructor used fixes which source resolveFunction
 * consults.
 */
public final class FunctionMapperImpl extends FunctionMapper {

  private final javax.servlet.jsp.el.FunctionMapper fnMapper_Legacy;
  private boolean isLegacy = false;;
  private Hashtable functions = new Hashtable();

  public FunctionMapperImpl(javax.servlet.jsp.el.FunctionMapper fnMapper) {
    this.fnMapper_Legacy = fnMapper;
    isLegacy = true;
  }

  public FunctionMapperImpl(JspFunctionMapperParam[] functionsArray) {
    this.fnMapper_Legacy = null;
    init(functionsArray);
  }

  /**
   * Builds a two-level table, prefix to (function name to Method). Calling it again merges into
   * the existing table, and a later entry with the same prefix and name replaces the earlier one.
   */
  public void init(JspFunctionMapperParam[] functionsArray) {

    for (int i = 0; i < functionsArray.length; i++) {
      JspFunctionMapperParam func = functionsArray[i];

      /*
       * The top level of the data structure is a Hashtable to manage the tag
       * libraries. Add a second-level Hashtable if necessary to store its
       * information.
       */
      if (!functions.containsKey(func.getPrefix()))
        functions.put(func.getPrefix(), new Hashtable());

      Hashtable taglib = (Hashtable) functions.get(func.getPrefix());
      /*
       * Entries without a resolved Method are skipped, so such functions
       * cannot be resolved through this mapper.
       */
      if (func.getMethod() != null)
        taglib.put(func.getFunctionName(), func.getMethod());
    }
  }

  /**
   * Returns null when the prefix is unknown or the name has no Method stored under that prefix.
   */
  public Method getMethod(String prefix, String localName) {

    Method m = null;

    Hashtable taglib = (Hashtable) functions.get(prefix);
    if (taglib != null)
      m = (Method) taglib.get(localName);

    return m;
  }


  /* (non-Javadoc)
   * @see javax.el.FunctionMapper#resolveFunction(java.lang.String, java.lang.String)
   */
  public Method resolveFunction(String prefix, String localName) {
    // In legacy mode the local table is never consulted, even if init was called afterwards.
    if (isLegacy)
      return this.fnMapper_Legacy.resolveFunction(prefix, localName);
    else
      return getMethod(prefix, localName);
  }


}
