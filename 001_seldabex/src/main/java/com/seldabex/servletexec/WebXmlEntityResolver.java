/*
 * Maps the web application DTD public identifiers for versions 2.2 and 2.3 to DTD copies loaded
 * from the classpath, and returns null for any other identifier so the parser resolves it in its
 * default way.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WebXmlEntityResolver implements EntityResolver {

  public WebXmlEntityResolver() {
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) {
    try {
      if ("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN".equals(publicId)) {
        URL webAppURL = getClass().getResource("/javax/servlet/resources/web-app_2_2.dtd");
        return new InputSource(webAppURL.openStream());
      }
      else if ("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN".equals(publicId)) {
        URL webAppURL = getClass().getResource("/javax/servlet/resources/web-app_2_3.dtd");
        return new InputSource(webAppURL.openStream());
      }
      else {
        return null;
      }
    }
    catch (IOException ioe) {
      // A stream that cannot be opened is reported and treated like an unknown identifier.
      System.err.println(ErrorMsg.getMessage("ERR_DTD_NOT_FOUND"));
      return null;
    }
  }
}
