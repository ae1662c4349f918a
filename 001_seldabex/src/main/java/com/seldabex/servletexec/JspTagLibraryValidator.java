/*
 * Pairs a TagLibraryValidator with the prefix and URI under which a library is used on a page,
 * along with the init parameters collected through setInitParam. setValidator must be called
 * before validate, because validate uses the validator directly. validate hands over the
 * parameters, runs the validator on the page data and releases it. Any messages are printed to
 * standard output together with the page path and its XML view. The method returns true only when
 * no messages come back.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.StringHelper;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.servlet.jsp.tagext.PageData;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.ValidationMessage;

public class JspTagLibraryValidator {

  private String prefix;
  private String uri;
  private TagLibraryValidator validator;
  private Hashtable initParams = new Hashtable();
  private String description = null;
  public void setDescription(String d) { description = d; }
  public String getDescription() { return description; }


  public JspTagLibraryValidator(String prefix, String uri) {
      this.prefix = prefix;
      this.uri = uri;
  }

  public boolean validate(PageData pagedata) {
      // The parameters are handed over on every call, before validation, because the same
      // validator instance is released after each run.
      validator.setInitParameters(initParams);
      ValidationMessage[] result = validator.validate(prefix,uri,pagedata);
      // The message array was already returned, so it can still be read after the release.
      validator.release();
      // Report any problems, returning a boolean
      // which indicates whether validation passed.
      // Any returned message counts as a failure;
      // no messages means there were no problems.
    if (result == null || result.length < 1) {
      return true;
    }
    else {
      // log each problem
      for (int i = 0; i < result.length; i++) {
        String valMessage = result[i].getMessage();
        String valId = result[i].getId();
        Object[] args = { valMessage };
        System.out.println( MessageFormat.format(
                          ErrorMsg.getMessage("ERR_JSP_VALIDATION"), args)
                          + " the jsp:id is " + valId );
                // The page data must be a JspPageData; any other PageData implementation would
                // fail this cast with a ClassCastException.
                JspPageData sePageData = (JspPageData) pagedata;
                String filePath = sePageData.parsedPage
                                            .getAbsolutePath();
                String s = "The problem was with the XML representation "
                           + "of this file: " + filePath;
                System.out.println(s);
                s = "Here is the XML representation of that file:";
                System.out.println(s);
                // The full XML view is printed once for each message, so three messages print it
                // three times.
                try {
                   s = StringHelper
                      .convertToString(pagedata.getInputStream());
                   System.out.println(s);
                } catch (IOException ex) {
                   s = StringHelper
                      .convertToString(ex);
                   System.out.println(s);
                }
      }
      return false;
     } 
  }
  
  public void setValidator(TagLibraryValidator v) {
      validator = v;
  }
  
  public void setInitParam(String name, String value) {
      initParams.put(name,value);
  }
}
