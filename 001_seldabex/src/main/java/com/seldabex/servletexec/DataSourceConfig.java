/*
 * Holds a data source's description, class name and three property vectors as public fields, which
 * the constructor sets to the caller's own references.
 */
package com.seldabex.servletexec;

import java.util.Vector;

public class DataSourceConfig
{
   public DataSourceConfig(String description, String className, Vector propNames,
                    Vector propValues, Vector propOps)
   {
      this.description = description;
      this.className = className;
      this.propNames = propNames;
      this.propValues = propValues;
      this.propOps = propOps;
   }
   
   public String description, className;
   public Vector propNames, propValues, propOps;
}
