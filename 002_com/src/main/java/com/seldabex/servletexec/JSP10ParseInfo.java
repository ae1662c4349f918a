/*
 * Bundles the state passed between parse steps: the InfoIntf, the request, the JSP10ParsedPage
 * being filled, the page text and an int position into it. All fields are public and mutable.
 */
package com.seldabex.servletexec;

import javax.servlet.http.HttpServletRequest;

public final class JSP10ParseInfo
{
	public InfoIntf info;
	public HttpServletRequest req;
	public JSP10ParsedPage parsedPage;
	public String filedata;
	public int nextpos;
	public String prefix;
	
	/**
	 * Leaves prefix null; the other constructor is the same except that it also sets prefix.
	 */
	public JSP10ParseInfo(InfoIntf info, HttpServletRequest req, JSP10ParsedPage parsedPage, String filedata, int nextpos)
	{
		this.info = info;
		this.req = req;
		this.parsedPage = parsedPage;
		this.filedata = filedata;
		this.nextpos = nextpos;
		prefix = null;
	}
	
	public JSP10ParseInfo(InfoIntf info, HttpServletRequest req, JSP10ParsedPage parsedPage, String filedata, int nextpos, String prefix)
	{
		this.info = info;
		this.req = req;
		this.parsedPage = parsedPage;
		this.filedata = filedata;
		this.nextpos = nextpos;
		this.prefix = prefix;
	}
}
