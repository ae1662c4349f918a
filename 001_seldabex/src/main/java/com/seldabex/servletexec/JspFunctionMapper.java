package com.seldabex.servletexec;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.servlet.jsp.el.FunctionMapper;

/**
 * This class defines the mapping between functions and classes.  It also
 * exposes a method, resolveFunction(), that returns the appropriate
 * implementation of a function.
 */
public class JspFunctionMapper implements FunctionMapper
{
    /**
     * A map of taglib namespaces to a map of function names to class methods
     */
    private Hashtable functions;

    /**
     * Groups the functions by prefix. A null method still registers its prefix, but no function is
     * added under it. A later entry with the same prefix and name replaces an earlier one.
     */
    public JspFunctionMapper( JspFunctionMapperParam[] functions )
    {
        this.functions = new Hashtable();

        for (int i = 0; i < functions.length; i++)
        {
            JspFunctionMapperParam func = functions[i];
            if (!this.functions.containsKey( func.getPrefix() ))
            // If we do not already have this taglib, insert it
            {
                this.functions.put( func.getPrefix(), new Hashtable() );
            }

            // Get the current prefix (taglib) mapping
            Hashtable taglib = (Hashtable)this.functions.get( func.getPrefix() );

            if (func.getMethod() != null)
            { taglib.put( func.getFunctionName(), func.getMethod() ); }
        }
    }

    /**
     * Returns null when the prefix or the function name is unknown.
     */
    public Method resolveFunction( String prefix, String localName )
    {
        Hashtable taglib = (Hashtable)this.functions.get( prefix );
        if (taglib != null)
        {
            return (Method)taglib.get( localName );
        }
        return null;
    }
}
