package com.seldabex.servletexec;

import javax.servlet.jsp.JspEngineInfo;

/**
 * JSP10JspEngineInfo is the JSP Engine implementation class for the
 * javax.servlet.jsp.JspEngineInfo abstract class.
**/

public final class JSP10JspEngineInfo extends JspEngineInfo {

  /**
   * Constructs a JSP10JspEngineInfo object.
  **/
  JSP10JspEngineInfo() {
  }

  /**
   * Asks for the version of the JSP engine, per human-readable convention, such
   * as "1.2beta3".
   * @return The implementation version number as a String.
   */
  public final String getImplementationVersion() {
    // Both versions are fixed strings returned by the engine, not read from configuration.
    return "1.2";
  }

  /**
   * Asks for the version of the JSP specification, per human-readable
   * convention, such as "1.2beta3" supported by the underlying JSPEngine.
   * @return The specification version number as a String.
   */
  public final String getSpecificationVersion() {
    return "1.2";
  }
}
