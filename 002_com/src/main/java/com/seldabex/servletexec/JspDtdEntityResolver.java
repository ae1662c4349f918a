/*
 * Maps the public IDs of the JSP tag library 1.1 and 1.2 DTDs to copies on the classpath, so a SAX
 * parser reads them locally. Any other ID returns null, which tells the parser to use its default
 * resolution.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JspDtdEntityResolver implements EntityResolver {

	public InputSource resolveEntity(String publicId, String systemId) {
		try {
			if (
				"-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.1//EN".equals(publicId)) {
				URL jspDtdURL = getClass().getResource("/javax/servlet/jsp/resources/web-jsptaglibrary_1_1.dtd");
				return new InputSource(jspDtdURL.openStream());
			}
			if (
				"-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.2//EN".equals(publicId)) {
				URL jspDtdURL = getClass().getResource("/javax/servlet/jsp/resources/web-jsptaglibrary_1_2.dtd");
				return new InputSource(jspDtdURL.openStream());
			}
		} catch (IOException e) {
			// A read failure is logged and null returned, leaving resolution to the parser.
			ServletExec.logException(e);
		}
		return null;
	}
}
