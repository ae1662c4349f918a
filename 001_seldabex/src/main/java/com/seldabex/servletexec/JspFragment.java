/*
 * Abstract base for JSP fragments that keeps the JSP context and parent tag given at construction;
 * subclasses still supply invoke.
 */
package com.seldabex.servletexec;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.tagext.JspTag;

public abstract class JspFragment extends javax.servlet.jsp.tagext.JspFragment
{
	protected JspContext jspContext;
	protected JspTag     parentTag;

	public JspFragment (JspContext jspContext, JspTag parentTag)
	{
		this.jspContext = jspContext;
		this.parentTag = parentTag;
	}

	public JspContext getJspContext ()
	{
		return this.jspContext;
	}
}
