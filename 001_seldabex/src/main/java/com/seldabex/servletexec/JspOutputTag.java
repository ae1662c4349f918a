/*
 * Handles the jsp:output action, which is allowed only in XML syntax. It copies the
 * omit-xml-declaration and doctype settings onto the enclosing parsed page rather than onto the
 * tag. parseXml merges nested attribute actions into the inherited attribute lists and then calls
 * storeAttributes, which validates the values against whatever the page already holds. The action
 * adds nothing to the XML view and generates no Java code.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

import org.w3c.dom.Node;

/**
 * Represents a jsp:output JSP standard action.
 */
public final class JspOutputTag extends JspBaseTag {

  public boolean parseXml(JspParseXmlInfo info) {
    if (!extractXmlAttributes(info)) {
      return false;
    }

    Node childNode = info.currentNode.getFirstChild();
    if (childNode == null) {
      return storeAttributes(info.parsedPage);
    }

    parsedBody = new JspParsedPage(info.parsedPage);

    // Nested content is parsed against the XML attribute-body tag set so that jsp:attribute
    // actions are recognised.
    if (!info.jspServlet.parseXmlBodyNode(info.req, childNode, parsedBody, info.isTagFile, info.filename, JspServlet.xmlAttrBodyTags, sourcePath, info.rootNodeLocation, functionMapperName)) {
      return false;
    }

    // The body must hold attribute actions and nothing else. Both an empty parse result and any
    // service tag give the same error.
    if (parsedBody.getServiceTagSize() <= 0 && parsedBody.getAttributeTagSize() <= 0) {

      // Generate error message
      Object[] arg = { "output" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EMPTY_ACTION"), arg));
      return false;
    }
    if (parsedBody.getServiceTagSize() > 0) {

      // Generate error message
      Object[] arg = { "output" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EMPTY_ACTION"), arg));
      return false;
    }
    else {
      for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
        JspAttributeTag tag = parsedBody.getAttributeTag(i);
        tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag);
      }
    }
    return storeAttributes(info.parsedPage);
  }

  public int parse(JspParseInfo info) {
    Object[] arg = { "output" };
    // Standard JSP syntax always fails here, because the action is valid only in XML documents.
    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_XML_SPECIFIC"), arg));
    return -1;
  }

  private boolean storeAttributes(JspParsedPage parsedPage) {
    for (int i = 0; i < attrNames.size(); i++) {
      String name = (String) attrNames.elementAt(i);
      boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i)).booleanValue();
      boolean isAttrTag = ((Boolean) attrIsAttrTag.elementAt(i)).booleanValue();
      String value = null;

      if (!isAttrTag) {
        value = (String) attrValues.elementAt(i);
      }
      else {
        if (!isRTAttr) {
          JspAttributeTag tag = (JspAttributeTag) attrValues.elementAt(i);
          value = tag.getTemplateData();
        }
      }

      if (name.equals("omit-xml-declaration")) {
        // The setting is stored on the page, so several jsp:output actions add to one state. A
        // repeat is accepted only with the same value, and a differing value reports a duplicate.
        if (parsedPage.getOmitXmlDeclaration() == null || parsedPage.getOmitXmlDeclaration().equals(value)) {
          if (isRTAttr) {

            // Generate error message
            Object[] arg = { "output", "omit-xml-declaration" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arg));
            return false;
          }
          else if (value.equals("yes") || value.equals("true") || value.equals("no") || value.equals("false")) {
            parsedPage.setOmitXmlDeclaration(value);
          }
          else {

            // Generate error message
            Object[] arg = { value };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_INVALID_OMIT"), arg));
            return false;
          }
        }
        else {

          // Generate error message
          Object[] arg = { "omit-xml-declaration" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), arg));
          return false;
        }
      }
      else if (name.equals("doctype-system")) {
        if (parsedPage.getDoctypeSystem() == null || parsedPage.getDoctypeSystem().equals(value)) {
          parsedPage.setDoctypeSystem(value);
        }
        else {

          // Generate error message
          Object[] arg = { "doctype-system" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), arg));
          return false;
        }
      }
      else if (name.equals("doctype-root-element")) {
        if (parsedPage.getDoctypeRoot() == null || parsedPage.getDoctypeRoot().equals(value)) {
          parsedPage.setDoctypeRoot(value);
        }
        else {

          // Generate error message
          Object[] arg = { "doctype-root-element" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), arg));
          return false;
        }
      }
      else if (name.equals("doctype-public")) {
        if (parsedPage.getDoctypePublic() == null || parsedPage.getDoctypePublic().equals(value)) {
          parsedPage.setDoctypePublic(value);
        }
        else {

          // Generate error message
          Object[] arg = { "doctype-public" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), arg));
          return false;
        }
      }
      else if (name.startsWith("xmlns:") || name.equals("xmlns")) {
        // Namespace declarations are accepted and ignored.
      }
      else {

        // Generate error message
        Object[] arg = { "output", name };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), arg));
        return false;
      }
    }

    // These checks use the page state gathered so far, so they can fail on values set by an
    // earlier action. For example, doctype-public without doctype-system fails, and doctype-system
    // without doctype-root-element also fails.
    if (parsedPage.getDoctypeSystem() == null) {
      if (parsedPage.getDoctypeRoot() != null || parsedPage.getDoctypePublic() != null) {

        // Generate error message
        Object[] arg = { "output", "doctype-system" };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), arg));
        return false;
      }
    }
    else {
      if (parsedPage.getDoctypeRoot() == null) {

        // Generate error message
        Object[] arg = { "output", "doctype-root-element" };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), arg));
        return false;
      }
    }
    return true;
  }

  /** This method is not applicable for this tag. */
  public int formatXmlView(StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage) {
    // No id is used, so the next element gets the same jspId.
    return jspId;
  }

  /**
   * This method is not applicable for this tag.  No output.
   * @param formatInfo JspFormatInfo to hold temporary data.
   */
  public void format(JspFormatInfo formatInfo) {}
}
