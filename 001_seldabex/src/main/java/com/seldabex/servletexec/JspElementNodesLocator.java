/*
 * Parses a document with SAX and records the start and end line of each element as a tree of
 * JspElementNodeLocation objects. startElement pushes a new entry with the locator's current line.
 * endElement pops it, stores the end line and appends it to the enclosing entry, so siblings end
 * up in document order. locateNodes runs the parse and returns the entry of the first element.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayInputStream;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;
import org.xml.sax.helpers.XMLReaderFactory;

public class JspElementNodesLocator extends DefaultHandler implements ContentHandler
{
	private JspElementNodeLocation root = null;
	/**
	 * Stack of open elements; its top is the innermost element being read.
	 */
	private Stack currentNode = new Stack();
	private Locator locator;

	public JspElementNodesLocator()
	{
		super();
	}

	@Override
	public void setDocumentLocator( Locator locator )
	{
		this.locator = locator;
	}

	@Override
	public void startElement(
		String uri, String localName, String qname, Attributes attributes )
		throws SAXException
	{
		JspElementNodeLocation node = new JspElementNodeLocation();
		node.startLine = locator.getLineNumber();
		currentNode.push( node );

		if ( root == null )
		{
			root = node;
		}
	}

	@Override
	public void endElement(
		String uri, String localName, String qname )
		throws SAXException
	{
		JspElementNodeLocation node = (JspElementNodeLocation)currentNode.pop();
		node.endLine = locator.getLineNumber();

		if ( ! currentNode.empty() )
		{
			JspElementNodeLocation parent = (JspElementNodeLocation)currentNode.peek();
			// The top element has no enclosing entry and is reached only through root.
			parent.children.addElement( node );
		}
	}

	public static JspElementNodeLocation locateNodes( byte[] filebytes )
	{
		JspElementNodesLocator nodesLocator = new JspElementNodesLocator();
		// Gives startElement a locator even if the parser never calls setDocumentLocator.
		nodesLocator.setDocumentLocator( new LocatorImpl() );
		XMLReader parser = null;
		try
		{
			parser = XMLReaderFactory.createXMLReader();
		}
		catch ( Exception e )
		{
			ServletExec.logException( e );
			return null;
		}
		parser.setContentHandler( nodesLocator );
		try
		{
			parser.parse( new InputSource( new ByteArrayInputStream( filebytes ) ) );
		}
		catch ( SAXParseException e )
		{
			// parse errors are ignored; the nodes located so far are returned
		}
		catch ( Exception e2 )
		{
			Exception e = e2;
			// Unwraps the exception embedded in a SAXException so the log shows the underlying
			// cause; any such failure returns null.
			if ( e instanceof SAXException )
			{
				e = ((SAXException)e).getException();
			}
			ServletExec.logException( e );
			return null;
		}

		return nodesLocator.root;
	}
}
