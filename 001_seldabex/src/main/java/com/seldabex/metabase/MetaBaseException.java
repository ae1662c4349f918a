/*
 * Checked exception carrying only a message, declared by the native metabase calls.
 */
package com.seldabex.metabase;

public class MetaBaseException extends java.lang.Exception
{
	public MetaBaseException(String s)
	{
		super(s);
	}
}
