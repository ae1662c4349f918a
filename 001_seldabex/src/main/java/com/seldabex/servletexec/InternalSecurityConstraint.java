package com.seldabex.servletexec;

/**
 * Holds one security constraint: a URL pattern, an HTTP method, and vectors of permitted roles and
 * connection types.
 */
public class InternalSecurityConstraint {

   private String        urlPattern              = null;
   private String        httpMethod              = null;
   private java.util.Vector permittedRoles           = null;
   private java.util.Vector supportedConnectionTypes = null;

   /**
    * The vectors are stored as given, so changes the caller makes to them later show up through
    * the getters.
    */
   public InternalSecurityConstraint(String pattern, String method, java.util.Vector roles, java.util.Vector conTypes)
   {
      urlPattern              = pattern;
      httpMethod              = method;
      permittedRoles          = roles;
      supportedConnectionTypes = conTypes;
   }

   /**
    * Sets the URL pattern of the constraint.
    */
   public void setUrlPattern(String pattern)
   {
      urlPattern = pattern;
   }

   /**
    * Sets the HTTP Method that the constraint is for
    */
   public void setHttpMethod(String method)
   {
      httpMethod = method;
   }
   /**
    * Sets the permitted role(s) for the constraint
    */
   public void setPermittedRoles(java.util.Vector roles)
   {
      permittedRoles = roles;
   }
   /**
    * Sets the supported connection types for the constraint.
    */
   public void setSupportedConnectionTypes(java.util.Vector connectionTypes)
   {
      supportedConnectionTypes = connectionTypes;
   }

   /**
    * Returns the URL Pattern
    */
   public String getUrlPattern()
   {
      return urlPattern;
   }

   /**
    * Returns the HTTP Method to which the constraint applies
    */
   public String getHttpMethod()
   {
      return httpMethod;
   }

   /**
    * Returns a Vector of strings which are the permitted roles for the given
    * constraint
    */
   public java.util.Vector getPermittedRoles()
   {
      return permittedRoles;
   }

   /**
    * Returns the supported connection types.
    */
   public java.util.Vector getSupportedConnectionTypes()
   {
      return supportedConnectionTypes;
   }
}
