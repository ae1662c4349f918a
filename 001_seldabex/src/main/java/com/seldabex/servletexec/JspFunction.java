package com.seldabex.servletexec;

import java.util.Vector;

import javax.servlet.jsp.tagext.FunctionInfo;

/**
*
* <p>Provides extra information about a tag function, such as items for development tools.</p>
* 
*/
public class JspFunction extends FunctionInfo
{
	/**
	 * Extra descriptive data from the tag library descriptor, on top of what FunctionInfo keeps.
	 */
	private String		description			= null;
	private String		displayName			= null;
	private String		smallIcon			= null;
	private String		largeIcon			= null;
	private String		example				= null;
	/**
	 * The method name and parameter types are kept apart from the signature string held by
	 * FunctionInfo.
	 */
	private String		methodName;
	private Vector		methodParams;


	public JspFunction ( String name, String klass, String signature )
	{
		super(name, klass, signature);
	}


	/**
	 * <p>Set the description.</p>
	 * 
     * @param s description
     */
	public void setDescription(String s)
	{
		description = s;
	}


	/**
	 * <p>Set the display name.</p>
	 * 
     * @param s the name
     */
	public void setDisplayName(String s)
	{
		displayName = s;
	}


	/**
	 * <p>Set the small icon.</p>
	 * 
     * @param s the icon URL
     */
	public void setSmallIcon (String s)
	{
		smallIcon = s;
	}


	/**
	 * <p>Set the large icon.</p>
	 * 
     * @param s the icon URL
     */
	public void setLargeIcon (String s)
	{
		largeIcon = s;
	}


	/**
	 * <p>Set the example.</p>
	 * 
     * @param s the example
     */
	public void setExample (String s)
	{
		example = s;
	}


	/**
	 * <p>Get the description.</p>
	 * 
     * @return the description
     */
	public String getDescription()
	{
		return description;
	}


	/**
	 * <p>Get the display name.</p>
	 * 
     * @return the name
     */
	public String getDisplayName()
	{
		return displayName;
	}


	/**
	 * <p>Get the small icon URL.</p>
	 * 
     * @return the icon URL
     */
	public String getSmallIcon()
	{
		return smallIcon;
	}


	/**
	 * <p>Get the large icon URL.</p>
	 * 
     * @return the icon URL
     */
	public String getLargeIcon()
	{
		return largeIcon;
	}


	/**
	 * <p>Get the example.</p>
	 * 
     * @return the example
     */
	public String getExample()
	{
		return example;
	}


	/**
	 * <p>Sets the method name</p>
	 * 
	 * @param s name of method
	 */
	public void setMethodName (String s)
	{
		this.methodName = s;
	}
	
	
	/**
	 * <p>Sets the method parameters</p>
	 * 
	 * @param param vector of types
	 */
	public void setMethodParameters (Vector param)
	{
		// Stores the caller's Vector itself, so later changes to it are visible here.
		this.methodParams = param;
	}
	
	
	/**
	 * <p>Gets the name of the method</p>
	 * 
	 * @return name of method
	 */
	public String getMethodName ()
	{
		return this.methodName;
	}
	
	
	/**
	 * <p>Gets the method parameters</p>
	 * 
	 * @return vector of Strings containing the types of the parameters
	 */
	public Vector getMethodParameters ()
	{
		return this.methodParams;
	}
	
}
