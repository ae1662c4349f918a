/*
 * Abstract secure class loader that keeps the InfoIntf given at construction.
 */
package com.seldabex.servletexec;

import java.security.SecureClassLoader;

public abstract class SEClassLoader extends SecureClassLoader
{
  public InfoIntf info;

  public SEClassLoader(InfoIntf info)
  {
    this.info = info;
  }

}
