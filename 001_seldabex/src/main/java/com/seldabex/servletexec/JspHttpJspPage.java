/*
 * Base class for generated JSP pages that maps the servlet lifecycle onto the JSP one: init stores
 * the config and then calls jspInit, destroy calls jspDestroy, and service passes each request to
 * the subclass's _jspService.
 */
package com.seldabex.servletexec;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

abstract public class JspHttpJspPage implements HttpJspPage
{
	private ServletConfig config;

	public final ServletConfig getServletConfig() { return config; }
	public String getServletInfo() 
	{ 
	    return StatusMsg.getMessage("GENERATED_SERVLET_INFO"); 
	}
	public void jspInit() {}
	public void jspDestroy() {}

	public final void init(ServletConfig config) throws ServletException
	{
		this.config = config;
		jspInit();
	}

	public final void destroy() 
	{ 
		jspDestroy(); 
	}

	public final void service(ServletRequest req, ServletResponse rsp)
		throws ServletException, IOException
	{ 
		// The casts assume an HTTP request and response, so any other kind throws
		// ClassCastException here.
		_jspService((HttpServletRequest)req, (HttpServletResponse)rsp); 
	}

	abstract public void _jspService(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;
}
