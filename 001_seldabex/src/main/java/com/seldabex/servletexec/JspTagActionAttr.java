/*
 * Holds the descriptor data for one attribute of a tag library tag: whether it is required,
 * whether it accepts runtime expressions or fragments, its type, and whether it takes a deferred
 * value or a deferred method. Setting a non-blank deferred method signature parses it right away
 * into two strings of Java source text: a return type ending in ".class", and a "new Class[]
 * {...}" initializer for the parameter types. The getters return these strings. Until a signature
 * is parsed, they return defaults that describe a void method with no parameters.
 */
package com.seldabex.servletexec;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

/**
 * This class contains information about a given attribute
 * for a taglib defined tag.
 */
public class JspTagActionAttr implements Serializable
{
   public boolean required = false;

   public void setIsDeferredValue(boolean value) {
       isDeferredValue = value;
   }

   public boolean getIsDeferredValue() {
       return isDeferredValue;
   }

   /**
    * A null type leaves both the type and the deferred flag untouched. A non-null type is trimmed
    * and also marks the attribute as a deferred value.
    */
   public void setDeferredValueType(String type) {
	   if (type != null) {
		 	deferredValueType = type.trim();
	       isDeferredValue = true;
       }
   }

   /**
    * An explicit type always wins; otherwise a deferred value defaults to java.lang.Object and any
    * other attribute defaults to java.lang.String.
    */
   public String getDeferredValueType() {
	   if (deferredValueType != null)
		  return deferredValueType;
	   else if (getIsDeferredValue())
		  return "java.lang.Object";
	   else 
			return "java.lang.String";
   }

   public void setIsDeferredMethod(boolean value) {
       isDeferredMethod = value;
   }

   public boolean getIsDeferredMethod() {
       return isDeferredMethod;
   }

   /**
    * The deferred-method flag is set even for a null or blank signature. Only a non-blank
    * signature is stored and parsed, so this call can throw the IllegalStateException from
    * parseMethodSignature.
    */
   public void setDeferredMethodSignature(String signature) {
	   isDeferredMethod = true;
	   if (signature != null) {
	      signature = signature.trim();
	      if (signature.length() > 0) {
		     deferredMethodSignature = signature;
		     parseMethodSignature();
	      }
	   }
   }

   /**
    * Derives the expected return type and parameter types from
    * the deferred method signature.
    *
    * @throws IllegalStateException if the signature has no parameter list
    */
   private void parseMethodSignature() {
	  // The first '(' and the last ')' bound the parameter list.
	  int beginpos = deferredMethodSignature.indexOf('(');
	  int endpos = deferredMethodSignature.lastIndexOf(')');
	  if (beginpos == -1 || endpos == -1) {
		 Object[] args = { deferredMethodSignature };
		 throw new IllegalStateException(MessageFormat.format(
		 	ErrorMsg.getMessage("ERR_JSP_METHOD_SIGNATURE_INVALID"), args));
	  }
	  else {
		 //  Determine return type
		 String beforeParams = deferredMethodSignature.substring(0, beginpos).trim();
		 int spacePos = beforeParams.lastIndexOf(' ');
		 // With no space before the parenthesis, as in "foo(int)", there is no return type and the
		 // literal text "null" is used. For "java.lang.String getName(int)", the method name is
		 // cut off, leaving "java.lang.String", which becomes "java.lang.String.class".
		 if (spacePos == -1)
		 	 expectedMethodReturnType_asString = "null";
		 else {
			 //  Drop the method name; the last remaining token
		 	 //  is the return type.
			 beforeParams = beforeParams.substring(0, spacePos).trim();
  		     spacePos = beforeParams.lastIndexOf(' ');
		 	 String tempReturnType = beforeParams.substring(spacePos + 1);
		 	 // A void return type leaves the field as it was, which is "java.lang.Void.class"
		 	 // unless an earlier parse changed it.
		 	 if (!tempReturnType.equals("void"))
		 	   expectedMethodReturnType_asString = tempReturnType+".class";
		 }
	     
		 //  Determine types of method parameters, if any
		 //  Extract parameters between '(' and ')'.
		 Vector methodParams = JspDirectiveTag.extractMethodParameters(
		 						deferredMethodSignature.substring(beginpos+1,endpos).trim()
		 					);
		 //  Build a Class[] initializer expression from the parameter types
		 StringBuffer methodParamsBuff = new StringBuffer("new Class[] {"); 
		 // Each extracted parameter type gets ".class" appended. For example, int and
		 // java.lang.String give "new Class[] {int.class, java.lang.String.class}", and an empty
		 // list gives "new Class[] {}".
		 for (int i=0; i<methodParams.size(); i++) {
			if (i>0)
			   methodParamsBuff.append(", "); 
			methodParamsBuff.append(methodParams.elementAt(i));
			methodParamsBuff.append(".class");
		 }
		 methodParamsBuff.append('}');
		 expectedMethodParamsString = methodParamsBuff.toString();
	  }
   }

   public String getExpectedMethodReturnType() {
   	  return expectedMethodReturnType_asString;
   }

   public String getExpectedMethodParamsString() {
   	  return expectedMethodParamsString;
   }

   public String getDeferredMethodSignature() {
   	  return deferredMethodSignature;
   }
   

   public boolean rtexprvalue = false;

   public String type = null;

   public String description = null;

   public boolean fragment = false;
   
   private boolean isDeferredValue = false;

   private String deferredValueType = null;

   private boolean isDeferredMethod = false;

   private String deferredMethodSignature = null;

   private String expectedMethodReturnType_asString = "java.lang.Void.class";

   private String expectedMethodParamsString = "new Class[] {}";
}
