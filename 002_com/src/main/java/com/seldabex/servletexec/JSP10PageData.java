package com.seldabex.servletexec;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.jsp.tagext.PageData;

/**
 * JSP10PageData is the JSPEngine implementation of the javax.servlet.jsp.tagext.PageData
 * API.
**/

public class JSP10PageData extends PageData {

  StringBufferInputStream in = null;

  /**
   * Creates a new JSP10PageData instance.
  **/
  public JSP10PageData(JSP10ParsedPage parsedPage, int len) {
    int i;
    // len is only a starting capacity; the buffer grows as needed.
    StringBuffer sb = new StringBuffer(len);
    String prefix = parsedPage.getJspElementPrefix();
    // add starting tag
    sb.append(new StringBuffer("<jsp:root xmlns:").append(prefix.substring(0, prefix.length() - 1)).
              append("=\"http://java.sun.com/JSP/Page\"").toString());
    // add the root tag elements
    for (i = 0; i < parsedPage.getValidateRootTagSize(); i++) {
      // Root tag elements are written inside the opening root tag, before its closing '>'.
      parsedPage.getValidateRootTag(i).formatXml(sb, prefix);
    }
    // close starting tag
    sb.append(">");
    sb.append(ServletExec.NL);
    sb.append(ServletExec.NL);
    // add the page tag elements
    for (i = 0; i < parsedPage.getValidatePageTagSize(); i++) {
      parsedPage.getValidatePageTag(i).formatXml(sb, prefix);
    }
    // The whole XML view is built once here; getInputStream() returns the same stream every time.
    sb.append("</jsp:root>"); // add closing tag
    // Each char holds one UTF-8 byte, so the stream yields the UTF-8 encoding of the page.
    in = new StringBufferInputStream(new String(sb.toString().getBytes(StandardCharsets.UTF_8),
                                                StandardCharsets.ISO_8859_1));
  }

  /**
   * Returns the XML view of the page as an InputStream.
   * @return the data associated with an InputStream.
   */
  public InputStream getInputStream() { return in; }

  /**
   * Reset this object such that the stream from the next call to
   * getInputStream will have the data from the start.
  **/
  public void reset() { in.reset(); }
}
