package com.seldabex.servletexec;

import java.text.MessageFormat;

/**
 * JSP comment tag, disregarded by the JSP Engine.
**/

public final class JSP10PageCommentTag extends JSP10Tag {

  /**
   * Parses this tag.
   * */
  public int parse( JSP10ParseInfo info ) {
    // get filedata from info
    filedata = info.filedata;
    // nextpos is always at the beginning of a tag
    // position is adjusted to skip the "<%--"
    int adjustedBegin = info.nextpos + "<%--".length();
    // find the end of the comment
    int pos = filedata.indexOf( "--%>", adjustedBegin );
    // An unclosed comment is a parse error; the message names the comment element.
    if ( pos == -1 ) {
      Object[] args = { "comment" };
      System.out.println( MessageFormat.format(
        ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED" ), args ) );
      return -1;
    }
    // Resumes scanning just past "--%>"; e.g. a terminator at 40 gives 44. Nothing inside is kept.
    return pos + "--%>".length();
  }
}
