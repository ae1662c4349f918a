/*
 * Plain holder for one tag attribute's settings, filled and read through its public fields.
 */
package com.seldabex.servletexec;

public class JSP10TagActionAttr
{
    public boolean required       = false;
    public boolean rtexprvalue    = false;
    public String  type           = null;
    public String  description    = null;
}
