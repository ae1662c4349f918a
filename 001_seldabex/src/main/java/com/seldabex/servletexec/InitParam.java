/*
 * Holds one named init parameter and its description. Its value is resolved on demand by
 * substituting the installation home and application root placeholders, then passing any changed
 * value through FileHelper.validateFilePath.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.util.StringHelper;

public final class InitParam {

  private String name;
  private String valueOrig;
  private String description;
  private ApplicationInfo applInfo = null;
  private String valueModified = null;
  
  public static final String INSTALLATION_HOME_KEY = "${com.seldabex.installationHome}";
  public static final String APPLICATION_ROOT_KEY = "${com.seldabex.appRoot}";

  public InitParam(String pName,String pValue, String pDescription, ApplicationInfo applInfo) {
     this.name = pName;
     this.valueOrig = pValue;
     this.description = pDescription;
     this.applInfo = applInfo;
  }

  public String getName() {
    return name;
  }

  public String getValueOrig() {
    return valueOrig;
  }

  public String getValue() {
    return getValueModified();
  }
  
  public String getDescription() {
    return description;
  }
  
  /**
   * The substituted value is computed once and cached, but validateFilePath runs again on every
   * call while the value differs from the original. For example, "${com.seldabex.appRoot}/conf"
   * with location "/apps/shop" becomes "/apps/shop/conf".
   */
  protected String getValueModified()
  {
    if(valueModified == null)
      valueModified = modifyParamValue(valueOrig);
    
    if(!valueModified.equals(valueOrig))
      valueModified = FileHelper.validateFilePath(valueModified);
    
    return valueModified;
    
  }
  
  public String modifyParamValue(String val)
  {
     // nothing to substitute in a blank value.
     if((StringHelper.isWhiteSpace(val)))
     {
        return val;
     }
     
     val = StringHelper.replace(val, INSTALLATION_HOME_KEY, ServletExec.homeDir);
     
     // applInfo must be non-null for any non-blank value, because getLocation is called whether or
     // not the key appears.
     val = StringHelper.replace(val, APPLICATION_ROOT_KEY, applInfo.getLocation());
     return val;
     
  }
}
