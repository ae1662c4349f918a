/*
 * Holds one servlet's configuration: its name, class name and owning context, its init parameters
 * stored as InitParam objects keyed by name, its load order, and descriptive fields filled in
 * after construction. getInitParameter unwraps the InitParam value. When no parameters exist, the
 * names enumeration is empty rather than null.
 */
package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

final public class JSServletConfig implements ServletConfig
{
    private ServletContext context;
    private String         name;
    private String         cName;

    /**
     *  Hashtable of InitParam 
     *
     */
    public  Hashtable      initArgs = null;

    public  int            loadOrder;
    private String         smallIcon;
    private String         largeIcon;
    private String         displayName;
    private String         description;
    private String         jspFile;
    private Hashtable      securityRoles;

    /**
     * Short form: the class name doubles as the servlet name, init parameters stay null and load
     * order stays 0, so parameter lookups return null and the names enumerate empty.
     */
    public JSServletConfig(ServletContext con, String className)
    {
        context = con;
        name    = className;
        cName   = className;
    }

    /**
     * The descriptive fields start null and are filled later through the setters; args may be
     * null, which the parameter getters treat as having no parameters.
     */
    public JSServletConfig(ServletContext con, String name, 
                           String className, Hashtable args, int order)
    {
        context = con;
        this.name     = name;
        cName   = className;
        initArgs = args;
        loadOrder = order;
        smallIcon = null;
        largeIcon = null;
        displayName = null;
        description = null;
        jspFile = null;
        securityRoles = null;
    }

    public String getServletName()
    {
        return name;
    }

    public String getClassName()
    {
        return cName;
    }

    public ServletContext getServletContext()
    {
        return context;
    }

    /**
     * Returns the stored table itself, so changes the caller makes to it show up in later
     * getInitParameter results.
     */
    public Hashtable getInitParameters()
      {
        return initArgs;
      }


    public String getInitParameter(String name) 
    {
    	if (initArgs == null) return null;  //no init parameters specified

        // Table values must be InitParam instances; any other type stored here makes this cast
        // throw ClassCastException.
        InitParam param = (InitParam)initArgs.get(name);
        if (param == null) return null;

        return param.getValue();
    }

    public Enumeration getInitParameterNames()
    {
        // Returns an empty enumeration when no parameters were given.
        if (initArgs == null) return new Hashtable().keys();  //no init parameters specified
        return initArgs.keys();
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

    public int getLoadOrder() 
    {
        return loadOrder;
    }

    public String getJspName()
    {
        return jspFile;
    }

    /**
     * Returns the roles table as given to setSecurityRoles, or null if it was never set.
     */
    public Hashtable getSecurityRoles()
    {
        return securityRoles;
    }

    public void setSmallIcon(String s) 
    {
        smallIcon = s;
    }

    public void setLargeIcon(String s) 
    {
        largeIcon = s;
    }

    public void setDisplayName(String s) 
    {
        displayName = s;
    }

    public void setDescription(String s) 
    {
        description = s;
    }

    public void setLoadOrder(int order) 
    {
        loadOrder = order;
    }

    public void setJspName(String s)
    {
        jspFile = s;
    }

    public void setSecurityRoles(Hashtable h)
    {
        securityRoles = h;
    }
}
