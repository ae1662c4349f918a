package com.seldabex.servletexec;

import javax.servlet.jsp.HttpJspPage;

/**
 * This class contains the information about a JSP page.
 *
 */
public final class JspPageInfo
{
	/**
	 * The servlet
	 */	
	public HttpJspPage servlet;
	public JspTagAction tagAction;

	/**
	 * The time the page was last modified
	 */
	public long lastModified;
	
	/**
	 * The next time the page should be checked for modifications
	 */
	public long pageCheckTime;


	/**
	 * Construct information about a page
	 * @param servlet 			servlet instance
	 * @param lastModified 		time that the page was last modifed
	 * @param pageCheckSeconds 	delay in seconds until the page is
	 * 							next checked for changes
	 */
	public JspPageInfo(HttpJspPage servlet, long lastModified, int pageCheckSeconds)
	{
		this.servlet 		= servlet;
		this.lastModified 	= lastModified;
		// Example: a 30-second delay gives a check time 30000 ms after now. The product is
		// computed in int, so very large delays overflow before widening to long.
		this.pageCheckTime 	= System.currentTimeMillis() + (pageCheckSeconds * 1000);
	}
	
	/**
	 * Used for tag files; servlet stays null in this form, so exactly one of the two is set.
	 */
	public JspPageInfo(JspTagAction tagAction, long lastModified, int pageCheckSeconds)
	{
		this.tagAction 		= tagAction;
		this.lastModified 	= lastModified;
		this.pageCheckTime 	= System.currentTimeMillis() + (pageCheckSeconds * 1000);
	}
	
}
