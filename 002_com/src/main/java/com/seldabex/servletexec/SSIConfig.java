/*
 * Supplies servlet configuration from a given context, servlet name and Hashtable of init
 * parameters. The table is kept by reference, so later changes made by the caller show up in
 * lookups.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public final class SSIConfig implements ServletConfig
{
    private ServletContext context;
    private String name;
    private Hashtable initParms;

    public SSIConfig(ServletContext servletContext, String name, Hashtable parms)
    {
        context = servletContext;
        this.name = name;
        initParms = parms;
    }

    public ServletContext getServletContext()
    {
        return context;
    }

    public String getInitParameter(String name)
    {
        // An absent name yields null; a null name throws NullPointerException from Hashtable.
        return (String) initParms.get(name);
    }

    public Enumeration getInitParameterNames()
    {
        return initParms.keys();
    }

    public String getServletName()
    {
        return name;
    }

}
