/*
 * Pairs one TagLibraryValidator with the prefix and URI that the page uses for its library, plus
 * init parameters collected through setInitParam. validate passes the current parameter table to
 * the validator, runs it on the page data and then releases it. Each message the validator returns
 * is printed to standard output, and any message at all makes validate return false. setValidator
 * has to be called before validate, because the validator field starts out null.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;

public class JSP10TagLibraryValidator
{
    private String prefix;
    private String uri;
    private TagLibraryValidator validator;
    /**
     * Gathered by setInitParam and passed whole to the validator on each validate call.
     */
    private Hashtable initParams = new Hashtable();
    private String description = null;

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public JSP10TagLibraryValidator(String prefix, String uri)
    {
        this.prefix = prefix;
        this.uri    = uri;
    }

    public boolean validate(PageData page)
    {
        // Let's call setInitParameters because somebody might have modified
        // the hashtable since the last time we called this
        validator.setInitParameters(initParams);
        // Runs after setInitParameters, so the validator always sees the parameters as they are at
        // this call.
        ValidationMessage[] msgs = validator.validate(prefix, uri, page);
        validator.release(); // XXX Move this and setInitParameters elsewhere?
        // Both a null result and an empty array count as a pass.
        if (msgs != null && msgs.length >= 1)
        {
            for (int i = 0; i < msgs.length; i++)
            {
                // The message text is the only argument filled into the ERR_JSP_VALIDATION
                // pattern.
                Object[] args = { msgs[i].getMessage() };
                System.out.println(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_JSP_VALIDATION"),args));
            }
            return false;
        }
        else
            return true;
    }

    public void setValidator(TagLibraryValidator tlv)
    {
        this.validator = tlv;
    }

    public void setInitParam(String key, String value)
    {
        initParams.put(key, value);
    }
}
