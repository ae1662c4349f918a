/*
 * Holds one filter's settings from the deployment descriptor and gives them back both to the
 * application and, through the FilterConfig methods, to the filter itself at init. Init-parameter
 * lookups go through a table of InitParam entries and return each entry's value.
 */
package com.seldabex.servletexec;

import java.util.Hashtable;
import java.util.Enumeration;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

/**
 * One filter element of a web application: its descriptive settings, its class and its init
 * parameters (InitParam values keyed by name). It is also the FilterConfig given to the filter's
 * init.
 */
public class FilterInfo implements FilterConfig
{
    private String         smallIcon;
    private String         largeIcon;
    private String         filterName;
    private String         displayName;
    private String         description;
    private String         filterClass;
    /**
     * Keyed by parameter name. The table is kept as given and must not be null, because both
     * init-parameter methods read it directly.
     */
    private Hashtable      initParams;
    private ServletContext context;

    public FilterInfo(String smallIcon, String largeIcon, String filterName, String displayName,
                      String description, String filterClass, Hashtable initParams,
                      ServletContext context)
    {
        this.smallIcon   = smallIcon;
        this.largeIcon   = largeIcon;
        this.filterName  = filterName;
        this.displayName = displayName;
        this.description = description;
        this.filterClass = filterClass;
        this.initParams  = initParams;
        this.context     = context;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public ServletContext getServletContext()
    {
        return context;
    }

    /**
     * An unknown name gives null, as FilterConfig requires, instead of raising an exception.
     */
    public String getInitParameter(String name)
    {
        InitParam param = (InitParam)initParams.get(name);
        if (param == null) return null;
        return param.getValue();
    }

    public Enumeration getInitParameterNames()
    {
        return initParams.keys();
    }

    /**
     * This is the same table that the parameter lookups read, so changes made through it show up
     * in getInitParameter.
     */
    public Hashtable getInitParams()
    {
        return initParams;
    }

    public String getFilterClass()
    {
        return filterClass;
    }

    public String getSmallIcon()
    {
        return smallIcon;
    }

    public String getLargeIcon()
    {
        return largeIcon;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getDescription()
    {
        return description;
    }
}
