/*
 * Carries the same context as JSP10ParseInfo for the XML form of a page, with a DOM Node in place
 * of the page text and position. Every field is public and can be reassigned by whoever holds the
 * object.
 */
package com.seldabex.servletexec;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;

public final class JSP10ParseXmlInfo
{
	public InfoIntf info;
	public HttpServletRequest req;
	public JSP10ParsedPage parsedPage;
	public Node currentNode;
	public String prefix;
	
	public JSP10ParseXmlInfo(InfoIntf info, HttpServletRequest req, JSP10ParsedPage parsedPage, Node currentNode)
	{
		this.info = info;
		this.req = req;
		this.parsedPage = parsedPage;
		this.currentNode = currentNode;
		prefix = null;
	}
	
	public JSP10ParseXmlInfo(InfoIntf info, HttpServletRequest req, JSP10ParsedPage parsedPage, Node currentNode, String prefix)
	{
		this.info = info;
		this.req = req;
		this.parsedPage = parsedPage;
		this.currentNode = currentNode;
		this.prefix = prefix;
	}
}
