package com.seldabex.servletexec;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public final class JSServletConfig implements ServletConfig
{

  private ServletContext context;
  private String name;
  private String cName;

  public String cBase;
  public boolean ldAtInit;
  public Vector argNames;
  public Vector argValues;
  public Vector argOps;
  /**
   * True only when built by the Hashtable constructor; it decides whether init parameters come
   * from initArgs or from the argNames/argValues vectors.
   */
  private boolean appServlet = false;
  public Hashtable initArgs;
  public int loadOrder; 
  public String smallIcon; 
  public String largeIcon; 
  public String displayName; 
  public String description; 
  public String jspFile; 
  public Hashtable securityRoles;

  
  public JSServletConfig( ServletContext con, String className )
  {
    context = con;
    name = className;
    cName = className;
    ldAtInit = false;
    argNames = null;
    argValues = null;
    argOps = null;
  }
  
  public JSServletConfig( ServletContext con, String servName,
                          String className, String codeBase, String loadAtInit,
                          Vector names, Vector values, Vector ops )
  {
    context = con;
    name = servName;
    cName = className;
    cBase = codeBase;
    // loadAtInit must not be null; any value other than "yes", in any case, means false.
    if ( loadAtInit.equalsIgnoreCase( "yes" ) )
      ldAtInit = true;
    else
      ldAtInit = false;
    argNames = names;
    argValues = values;
    argOps = ops;
  }
  
  /**
   * Application servlet form: init parameters are InitParam objects keyed by name in _initArgs.
   */
  public JSServletConfig( ServletContext con, String servName, 
                          String className, Hashtable _initArgs,
                          int _loadOrder )
  {
    context = con;
    name = servName;
    cName = className;
    ldAtInit = false;
    cBase = null;
    argNames = null;
    argValues = null;
    argOps = null;

    appServlet = true;
    initArgs = _initArgs;
    loadOrder = _loadOrder;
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

  public boolean getLoadAtInit()
  {
    return ldAtInit;
  }

  public void setLoadAtInit( boolean ld )
  {
    ldAtInit = ld;
  }
  
  public ServletContext getServletContext()
  {
    return context;
  }

  /**
   * Returns null for configs not built from a Hashtable, even when argNames holds parameters.
   */
  public Hashtable getInitParameters()
  {
    if ( appServlet )
    {
      return initArgs;
    }
    else
    {
      return null;
    }
  }
  
  /**
   * Application servlets look names up exactly in initArgs; the other forms match names
   * case-insensitively and return the first match.
   */
  public String getInitParameter( String name )
  { 
    if ( appServlet )
    {
      // initArgs must not be null when appServlet is true, or this throws.
      InitParam param = (InitParam)initArgs.get( name );
      if ( param == null )
      {
        return null;
      }
      else
      {
        return param.getValue();
      }
    }
    else
    {
      if ( argNames == null )
      {
        return null;
      }

      for ( int i = 0; i < argNames.size(); i++ )
      {
        if ( ((String)argNames.elementAt( i )).equalsIgnoreCase( name ) )
          return (String)argValues.elementAt( i );
      }
    
      return null;
    }
  }

  public Enumeration getInitParameterNames()
  {
    if ( appServlet )
    {
      return initArgs.keys();
    }
    else
    {
      if ( argNames != null )
      {
        return argNames.elements();
      }
      else
      {
        // An empty enumeration is returned instead of null when no parameters are set.
        Vector empty = new Vector();
        return empty.elements();      
      }
    }
  }
  
  /**
   * Get the <tt>smallicon</tt> for the servlet.
   *
   * @return  the <tt>smallicon</tt>
   */ 
  public String getSmallIcon()
  {
     return smallIcon;  
  }
  
  /**
   * Get the <tt>largeicon</tt> for the servlet.
   *
   * @return  the <tt>largeicon</tt>
   */   
  public String getLargeIcon()
  {
    return largeIcon;
  }
  
  /**
   * Get the <tt>displayname</tt> for the servlet.
   *
   * @return  the <tt>displayname</tt>
   */   
  public String getDisplayName()
  {
    return displayName;
  }
  
  /**
   * Get the <tt>description</tt> for the servlet.
   *
   * @return  the <tt>description</tt>
   */   
  public String getDescription()
  {
    return description;
  }

  /**
   * Get the <tt>loadOrder</tt> for the servlet.
   *
   * @return  the <tt>loadOrder</tt>
   */   
  public int getLoadOrder()
  {
    return loadOrder;
  }

  /**
   * Get the <tt>jsp-file</tt> for the servlet.
   *
   * @return  the <tt>jsp-file</tt>
   */   
  public String getJspName()
  {
    return jspFile;
  }
  
  
  /**
   * Get Hashtable of security-roles
   *
   * @return  the security-roles Hashtable
   */   
  public Hashtable getSecurityRoles()
  {
    return securityRoles;
  }

  
  /**
   * Set the smallIcon value
   *
   * @param s  the smallIcon value
   */
  public void setSmallIcon(String s)
  {
    smallIcon = s;
  }

  /**
    * Set the largeIcon value
    *
    * @param s  the largeIcon value
   */ 
  public void setLargeIcon(String s)
  {
    largeIcon = s;
  }   
	
   /**
    * Set the displayName value
    * 
    * @param s  the displayName value
    */     	    
  public void setDisplayName(String s)
  { 
    displayName = s;
  }
   
   /**
    * Set the description value
    *
    * @param s  the description value
    */ 
  public void setDescription(String s)
  { 
    description = s;
  }
   
   /**
    * Set the loadOrder value
    *
    * @param order  the loadOrder value
    */ 
  public void setLoadOrder(int order)
  { 
    loadOrder = order;
  }

    /**
     * Set the jspName value
     *
     * @param s  the jspName value
     */ 
  public void setJspName(String s)
  { 
    jspFile = s;
  }
   
   /**
    * Set the securityRoles value  
    *
    * @param h  Hashtable of security-roles
    */ 
  public void setSecurityRoles(Hashtable h)
  { 
    securityRoles = h;
  }

}
