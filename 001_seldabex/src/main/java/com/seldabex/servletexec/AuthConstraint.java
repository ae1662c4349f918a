package com.seldabex.servletexec;

import java.util.Vector;

/*
 *  Class to hold security roles allowed to access
 *  a protected resource, with an optional description.
 */
public class AuthConstraint
{
   /**
    * Stays null until setRoleNames is called. Until then addRoleName throws NullPointerException,
    * while clearRoleNames does nothing.
    */
   private Vector roleNames = null;
   private String description = null;

   public void setRoleNames(Vector names) {roleNames = names;}
   public void setDescription(String s) {description = s;}

   public Vector getRoleNames() {return roleNames;}
   public String getDescription() {return description;}

   /**
    * Adds to the Vector passed to setRoleNames itself, so the caller's Vector changes too.
    */
   public void addRoleName(String roleName) {roleNames.addElement(roleName);}
   public void clearRoleNames() {if (roleNames != null) roleNames.removeAllElements();}
}
