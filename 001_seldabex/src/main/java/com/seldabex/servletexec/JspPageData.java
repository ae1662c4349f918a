/*
 * Builds the XML view of a parsed JSP page for PageData: the constructor writes the whole document
 * into a StringBuffer once, and getInputStream returns a stream over its UTF-8 bytes. The element
 * prefix is the first JSP prefix an XML page declares, otherwise "jsp:". An XML page with its own
 * root element keeps that element and its attributes; every other page is wrapped in a prefixed
 * root element carrying the JSP namespace and the output of the parsed root tags. jspId is passed
 * through each formatXmlView call and taken back from it, so ids keep increasing across the
 * document.
 */
package com.seldabex.servletexec;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.servlet.jsp.tagext.PageData;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class JspPageData extends PageData
{
  StringBufferInputStream in = null;
  JspParsedPage parsedPage = null;

  /**
   * len only sets the buffer's starting capacity; the document can grow past it.
   */
  public JspPageData(JspParsedPage parsedPage, int len, boolean isXml)
  {
    this.parsedPage = parsedPage;
    StringBuffer sb = new StringBuffer(len);

    Node rootNode = null;
    String prefix = null;
    int jspId = 1;

    if (isXml) {
      Vector prefixes = parsedPage.getJspElementPrefixes();

      if (prefixes.size() > 0) {
        prefix = (String)prefixes.elementAt(0);
      }
      else {
        prefix = "jsp:";
      }
    }
    else {
      prefix = "jsp:";
    }

    if (isXml && parsedPage.getHasRootElement()) {
      // if this is an XML page that uses the root element
      // use the root element (other than <jsp:root>) as the
      // XML document root element
      rootNode = ((JspRootTag)parsedPage.getValidatePageTag(0)).getNode();

      sb.append("<" + rootNode.getNodeName());

      NamedNodeMap attributes = rootNode.getAttributes();

      if (attributes.getLength() > 0) {
        for (int i = 0; i < attributes.getLength(); i++) {
          Node attr = attributes.item(i);

          // A value containing a double quote is written in single quotes, so a"b becomes
          // name='a"b'.
          if (attr.getNodeValue().indexOf('\"') == -1) {
            sb.append(" " + attr.getNodeName() + "=\"" +
                      attr.getNodeValue() + "\"");
          }
          else {
            sb.append(" " + attr.getNodeName() + "=\'" +
                      attr.getNodeValue() + "\'");
          }
        }
      }
        
      sb.append(">");
    }
    else {
      // Dropping the prefix's last character removes the colon, so "jsp:" declares xmlns:jsp.
      sb.append("<" + prefix +
                "root xmlns:" + prefix.substring(0, prefix.length()-1) +
                "=\"http://java.sun.com/JSP/Page\"");
    
      if (isXml == false) {
        // JSP page
        // append the taglib stuff to the <jsp:root> tag
        for (int i = 0; i < parsedPage.getValidateRootTagSize(); i++) {
          // Each root tag returns the next free id, which the following tag starts from.
          jspId = parsedPage.getValidateRootTag(i).
            formatXmlView(sb, prefix, jspId, parsedPage);
        }    
      }
      else {
        // XML page (.jspx)
        // append anything other than <jsp:root> to <jsp:root>
        for (int i = 0; i < parsedPage.getValidateRootTagSize(); i++) {
          boolean isXmlRootTag =
            parsedPage.getValidateRootTagIsXml(i);

          // Root tags marked as XML root tags are left out here because this root element already
          // stands for them.
          if (isXmlRootTag == false) {
            jspId = parsedPage.getValidateRootTag(i).
              formatXmlView(sb, prefix, jspId, parsedPage);
          }
        }
      }

      sb.append(">");
      sb.append(ServletExec.NL);
      sb.append(ServletExec.NL);
    }

    if (isXml) {
      // generate default directive tags if necessary
      if (parsedPage.getPageEncoding() == null) {
        // Default directives are added only when the page set no encoding or content type, and
        // each takes the next id; with jspId at 3 this directive gets id 3 and jspId becomes 4.
        sb.append("<" + prefix + "directive.page " + prefix + "id=\"" +
                  jspId++ + "\" pageEncoding=\"UTF-8\"/>");
        sb.append(ServletExec.NL);
        sb.append(ServletExec.NL);
      }

      if (parsedPage.getContentType() == null) {
        sb.append("<" + prefix + "directive.page " + prefix + "id=\"" +
                  jspId++ + "\" contentType=\"text/xml; charset=UTF-8\"/>");
        sb.append(ServletExec.NL);
        sb.append(ServletExec.NL);
      }
    }

    // append everything not appended above to the XML document
    for (int i = 0; i < parsedPage.getValidatePageTagSize(); i++) {
      jspId = parsedPage.getValidatePageTag(i).formatXmlView(sb, prefix, jspId,
                                                             parsedPage);
    }

    if (isXml && parsedPage.getHasRootElement()) {
      // The closing tag matches whichever root element was opened above.
      sb.append("</" + rootNode.getNodeName() + ">");
    }
    else {
      sb.append("</" + prefix + "root>");
    }

    // Each char holds one UTF-8 byte, so the stream yields the UTF-8 encoding of the page.
    in = new StringBufferInputStream(new String(sb.toString().getBytes(StandardCharsets.UTF_8),
                                                StandardCharsets.ISO_8859_1));
  }

  public InputStream getInputStream()
  {
    return in;
  }

  public void reset()
  {
    // Rewinds the stream to its start, so the same XML view can be read again.
    in.reset();
  }
}
