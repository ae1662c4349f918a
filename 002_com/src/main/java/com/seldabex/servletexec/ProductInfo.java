/*
 * Constants naming the product, where PRODUCT_TYPE selects SERVLETEXEC and the name is given in
 * normal and lower case.
 */
package com.seldabex.servletexec;

public final class ProductInfo
{
   public static final int SERVLETEXEC = 0;
   public static final int UNIFY = 1;

   public static final int PRODUCT_TYPE = SERVLETEXEC;

   public static final String PRODUCT_NAME = "ServletExec";

   //Lower-case form of the product name
   public static final String PRODUCT_NAMEl = "servletexec";
}
