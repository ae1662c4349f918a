/*
 * Records one JSP tag variable's name, source attribute, alias, class, declare flag and scope as a
 * serializable value, and turns it into the servlet API's TagVariableInfo on request.
 */
package com.seldabex.servletexec;

import java.io.Serializable;

import javax.servlet.jsp.tagext.TagVariableInfo;

public class JspTagVariableInfo implements Serializable {
   public String nameGiven;
   public String nameFromAttribute;
   public String alias;
   public String className;
   public boolean declare;
   public int scope;

   /**
    * Arguments follow TagVariableInfo's own order, with alias appended last.
    */
   public JspTagVariableInfo(String nameGiven, String nameFromAttribute, String className, boolean declare, int scope, String alias) {
      this.nameGiven = nameGiven;
      this.nameFromAttribute = nameFromAttribute; 
      this.className = className;
      this.declare = declare;
      this.scope = scope;
      this.alias = alias;
   }

   public String getClassName() { return this.className; }
   public boolean getDeclare() { return this.declare; }
   public String getNameFromAttribute() { return this.nameFromAttribute; } 
   public String getNameGiven() { return this.nameGiven; }
   public String getAlias() { return this.alias; }
   public int getScope() { return this.scope; }
        
   /**
    * Builds a new TagVariableInfo from the current field values on every call; alias is not passed
    * along, so it is reachable only through getAlias.
    */
   public TagVariableInfo getTagVariableInfo() {
      return new TagVariableInfo(nameGiven, nameFromAttribute, className, declare, scope);
   }
}
