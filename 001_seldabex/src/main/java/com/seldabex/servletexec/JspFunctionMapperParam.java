package com.seldabex.servletexec;

import java.lang.reflect.Method;
import java.text.MessageFormat;

/**
*
* <p>Object representing the parameters to the constructor of a JspFunctionMapper</p>
*<pre>
<code>
Class [] params = new Class [] { Object.class };
JspFunctionMapperParam fmp;
fmp = new JspFunctionMapperParam ( "prefixEmails", "assemble", Emails.class, "assemble", params );
JspFunctionMapper fMap = new JspFunctionMapper( new JspFunctionMapperParam[] { fmp } );
</code>
</pre>
*
*/
public class JspFunctionMapperParam
{
	private String		prefix;
	private String		functionName;
	private Method		method						= null;

	/**
	 * Looks up only methods declared directly on functionClass, not inherited ones. On failure it
	 * logs and leaves method null, and the mapper then drops this entry.
	 */
	public JspFunctionMapperParam (String prefix, String functionName, Class functionClass, String methodName, Class[] methodArgs)
	{
		this.prefix = prefix;
		this.functionName = functionName;

		try
		{
			method = functionClass.getDeclaredMethod(methodName, methodArgs);
		}
		catch (Exception e)
		{
			Object args[] = new Object[] { methodName };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_METHOD_NOT_FOUND"), args));
			ServletExec.logException(e);
		}
	}


	/**
	 * <p>Get the prefix</p>
	 * 
     * @return prefix associated with this function
     */
	public String getPrefix()
	{
		return prefix;
	}


	/**
	 * <p>Get the function name</p>
	 * 
     * @return function name
     */
	public String getFunctionName()
	{
		return functionName;
	}


	/**
	 * <p>Get the method</p>
	 * 
     * @return method
     */
	public Method getMethod()
	{
		return method;
	}
}
