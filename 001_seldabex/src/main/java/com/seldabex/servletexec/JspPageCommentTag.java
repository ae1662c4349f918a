/*
 * Skips a JSP comment block: it returns the index just after the first "--%>" found after the
 * opening marker, or -1 with an error when there is none.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

/**
 * Represents a comment action.
 */
public final class JspPageCommentTag extends JspBaseTag {

  public int parse(JspParseInfo info) {
    filedata = info.filedata;
    int pos = filedata.indexOf("--%>", info.nextpos + "<%--".length());
    if (pos == -1) {

      // Generate error message
      Object[] arg = { "comment" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), arg));
      return -1;
    }
    return pos + "--%>".length();
  }
}
