/*
 * Maps the public ids of the 2.2 and 2.3 web application DTDs to copies bundled on the classpath.
 * Any other id, or an IOException while opening one, gives null, which leaves resolution to the
 * parser's default.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class WebXmlEntityResolver implements EntityResolver {
	public InputSource resolveEntity(String publicId, String systemId) {
		try {
			if (publicId.equals("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN")) {
				URL webAppURL = this.getClass().getResource("/javax/servlet/resources/web-app_2_2.dtd");
				return new InputSource(webAppURL.openStream());
			} else if (publicId.equals("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN")) {
				URL webAppURL = this.getClass().getResource("/javax/servlet/resources/web-app_2_3.dtd");
				return new InputSource(webAppURL.openStream());
			}
		} catch (IOException e) {
			System.err.println(ErrorMsg.getMessage("ERR_DTD_NOT_FOUND"));
		}
		return null;
	}
}
