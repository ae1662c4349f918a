/*
 * Implementers return their file dependency records, each a path with a timestamp.
 */
package com.seldabex.servletexec;

public interface JspFileDependencies
{
	public JspFileDependency[] getFileDependencies();
}
