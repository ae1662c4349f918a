/*
 * Supplies the JSP tag library 1.1 and 1.2 DTDs from the classpath when a parser asks for them by
 * public ID, so descriptors parse without fetching the DTD from its system ID. Any other entity
 * gets null, which leaves SAX to its default resolution; an IOException is logged and also yields
 * null.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class JspDtdEntityResolver implements EntityResolver
{
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
	{
		try
		{
			if ( "-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.1//EN".equals( publicId ) )
			{
				URL jspDtdURL = getClass().getResource(
					"/javax/servlet/jsp/resources/web-jsptaglibrary_1_1.dtd" );
				return new InputSource( jspDtdURL.openStream() );
			}
			else if ( "-//Sun Microsystems, Inc.//DTD JSP Tag Library 1.2//EN".equals( publicId ) )
			{
				URL jspDtdURL = getClass().getResource(
					"/javax/servlet/jsp/resources/web-jsptaglibrary_1_2.dtd" );
				return new InputSource( jspDtdURL.openStream() );
			}
			else
			{
				return null;
			}
		}
		catch ( IOException e ) { ServletExec.logException( e ); return null; }
	}
}
