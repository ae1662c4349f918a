/*
 * Parses a jsp:invoke action written in either XML or standard JSP syntax, checks its attributes,
 * and emits Java source that runs a named fragment. parseXml or parse fills the inherited
 * attribute lists and merges any nested attribute actions into them. Either one then calls
 * storeAttributes, which validates the lists and sets the fragment, var, varReader and scope
 * fields. format reads those fields to write the generated code, formatXmlView writes the XML view
 * of the action, and formatSMAP adds source-map data. storeAttributes rejects a field that is
 * already set, so it can succeed only once per instance.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

/**
 * Represents a jsp:invoke JSP standard action.
 */
public final class JspInvokeTag extends JspBaseTag {

  /**
   * Set by storeAttributes; fragmentName is required, and at most one of varName and varReaderName
   * may be non-null.
   */
  private String fragmentName = null;
  private String varName = null;
  private String varReaderName = null;
  // -1 = not set, 1 = page, 2 = request, 3 = session, 4 = application
  private int scope = -1;

  public boolean parseXml(JspParseXmlInfo info) {

    // The action is accepted only inside a tag file, in both syntaxes.
    if (!info.isTagFile) {

      // Generate error message
      System.out.println(ErrorMsg.getMessage("ERR_JSP_FILE_INVOKE_ACTION"));
      return false;
    }

    if (!extractXmlAttributes(info)) {
      return false;
    }

    Node childNode = info.currentNode.getFirstChild();
    if (childNode == null) {
      // With no child nodes, parsedBody stays unset, so the XML view is written as an empty
      // element.
      return storeAttributes(true);
    }

    parsedBody = new JspParsedPage(info.parsedPage);

    // Nested content is parsed against the XML attribute-body tag set, so it may hold
    // jsp:attribute actions.
    if (!info.jspServlet.parseXmlBodyNode(info.req, childNode, parsedBody, info.isTagFile, info.filename, JspServlet.xmlAttrBodyTags, sourcePath, info.rootNodeLocation, functionMapperName)) {
      return false;
    }

    // Each nested attribute action adds its name and value to the same lists that storeAttributes
    // reads. The body is kept when it holds service tags, so formatXmlView can write them.
    if (parsedBody.getServiceTagSize() > 0 || parsedBody.getAttributeTagSize() > 0) {
      for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
        JspAttributeTag tag = parsedBody.getAttributeTag(i);
        tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag);
      }
    }
    else {
      parsedBody = null;
    }
    return storeAttributes(true);
  }

  public int parse(JspParseInfo info) {

    if (!info.isTagFile) {

      // Generate error message
      System.out.println(ErrorMsg.getMessage("ERR_JSP_FILE_INVOKE_ACTION"));
      return -1;
    }

    filedata = info.filedata;
    // Attribute text starts just after the literal "<jsp:invoke".
    bodyBegin = info.nextpos + "<jsp:invoke".length();
    StringBuffer hasBodyFlag = new StringBuffer();
    int pos = findClosingTag(bodyBegin, hasBodyFlag);

    if (pos == -1) {

      // Generate error message
      Object[] arg = { "invoke" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), arg));
      return -1;
    }

    if (!extractAttributes(filedata.substring(bodyBegin, pos), info.parsedPage.getScriptingInvalid(), info.parsedPage.ignoreEL(), null)) {
      return -1;
    }

    // Unless findClosingTag put the text true (in any case) into hasBodyFlag, the tag has no body
    // and parsing resumes just after pos.
    if (!hasBodyFlag.toString().equalsIgnoreCase("true")) {
      if (!storeAttributes(false)) {
        return -1;
      }
      return pos + 1;
    }

    // This action may have a jsp:attribute or jsp:body action in its body.
    // Parse the body as a nested <jsp:attribute> body.

    bodyBegin = pos + 1;
    // The first "</jsp:invoke>" after the start tag ends the body, so the body is not matched
    // against nested invoke actions.
    bodyEnd = filedata.indexOf("</jsp:invoke>", bodyBegin);

    if (bodyEnd == -1) {

      // Generate error message
      Object[] arg = { "invoke" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), arg));
      return -1;
    }

    parsedBody = new JspParsedPage(info.parsedPage);
    parsedBody.setEncoding(info.parsedPage.getEncoding());

    try {
      // The line offset makes line numbers reported for the body line up with the enclosing file.
      int lineOffset = getLineOffset(info.jspServlet, info.nextpos);

      // The body text is turned back into bytes in the page's encoding, and an unsupported
      // encoding fails the parse.
      if (!info.jspServlet.parseTagBody(info.req, (filedata.substring(bodyBegin, bodyEnd)).getBytes(parsedBody.getEncoding()), parsedBody, info.isTagFile, info.filename, JspServlet.attrBodyTags, JspServlet.attrBodyTagClass, lineOffset, sourcePath)) {
        return -1;
      }
    }
    catch (UnsupportedEncodingException ex) {
      ServletExec.logException(ex);
      return -1;
    }
    
    if (parsedBody.getServiceTagSize() > 0 || parsedBody.getAttributeTagSize() > 0) {
      for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
        JspAttributeTag tag = parsedBody.getAttributeTag(i);
        tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag);
      }
    }
    else {
      parsedBody = null;
    }

    if (!storeAttributes(false)) {
      return -1;
    }

    // The return value is the index just past the closing tag. For example, if "</jsp:invoke>"
    // starts at 100, the method returns 99 + 1 + 13 = 113, while bodyEnd keeps 99 as the last body
    // index.
    bodyEnd--;  
    return (bodyEnd+1 + "</jsp:invoke>".length());
  }

  private boolean storeAttributes(boolean usesXmlSyntax) {

    // At least one attribute is required; the later check also requires that one of them is
    // fragment.
    if (attrNames.size() == 0) {

      // Generate error message
      Object[] arg = { "invoke" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), arg));
      return false;
    }

    for (int i = 0; i < attrNames.size(); i++) {
      String name = (String) attrNames.elementAt(i);
      boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i)).booleanValue();
      boolean isAttrTag = ((Boolean) attrIsAttrTag.elementAt(i)).booleanValue();
      // If an attribute comes from a nested attribute action, its value is that action's template
      // data. A runtime value stays null, but every known name rejects runtime values before the
      // value is used.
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

      if (name.equals("fragment")) {
        // A repeated fragment attribute fails here, since the field starts as null.
        if (fragmentName != null) {

          // Generate error message
          Object[] arg = { "invoke", "fragmentName" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arg));
          return false;
        }
        else {
          if (isRTAttr) {

            // Generate error message
            Object[] arg = { "invoke", "fragmentName" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arg));
            return false;
          }
          else {
            fragmentName = value;
          }
        }
      }
      else if (name.equals("scope")) {
        if (scope != -1) {

          // Generate error message
          Object[] arg = { "invoke", "scope" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arg));
          return false;
        }
        else {
          if (isRTAttr) {

            // Generate error message
            Object[] arg = { "invoke", "scope" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arg));
            return false;
          }
          else {
            // Maps the scope name to the codes in the field comment. Any other text, including a
            // differently cased name, is rejected.
            if (value.equals("page")) {
              scope = 1;
            }
            else if (value.equals("request")) {
              scope = 2;
            }
            else if (value.equals("session")) {
              scope = 3;
            }
            else if (value.equals("application")) {
              scope = 4;
            }
            else {

              // Generate error message
              Object[] arg = { value };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_INVALID_SCOPE"), arg));
              return false;
            }
          }
        }
      }
      else if (name.equals("var")) {
        if (varName != null) {

          // Generate error message
          Object[] arg = { "invoke", "var" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arg));
          return false;
        }
        else {
          if (isRTAttr) {

            // Generate error message
            Object[] arg = { "invoke", "var" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arg));
            return false;
          }
          else {
            varName = value;
          }
        }
      }
      else if (name.equals("varReader")) {
        if (varReaderName != null) {

          // Generate error message
          Object[] arg = { "invoke", "varReader" };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arg));
          return false;
        }
        else {
          if (isRTAttr) {

            // Generate error message
            Object[] arg = { "invoke", "varReader" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arg));
            return false;
          }
          else {
            varReaderName = value;
          }
        }
      }
      else if (name.startsWith("xmlns:") || name.equals("xmlns")) {
        // Namespace declarations are allowed only in XML syntax and are otherwise ignored.
        if (!usesXmlSyntax) {

          // Generate error message
          Object[] arg = { "invoke", name };
          System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), arg));
          return false;
        }
      }
      else {

        // Generate error message
        Object[] arg = { "invoke", name };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), arg));
        return false;
      }
    }

    if (fragmentName == null) {

      // Generate error message
      Object[] arg = { "invoke", "fragment" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), arg));
      return false;
    }

    // var and varReader exclude each other, because both name the attribute that receives the
    // fragment output.
    if (varName != null && varReaderName != null) {

      // Generate error message
      Object[] arg = { "invoke", "var", "varReader" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_CONFLICT"), arg));
      return false;
    }

    // A scope is meaningful only when the output is stored, so it needs var or varReader.
    if (scope != -1 && varName == null && varReaderName == null) {

      // Generate error message
      Object[] arg = { "invoke" };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_SCOPE_CONFLICT"), arg));
      return false;
    }
    return true;
  }

  public int formatXmlView(StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage) {

    // The id is used and then incremented, so nested tags start from the next number. For example,
    // a call with 5 writes id="5" and passes 6 to the first child; the return value is the next
    // unused id.
    sb.append("<"+prefix+"invoke "+prefix+"id=\"" + jspId++ + "\" ");

    if (isRootElementInIncludedXmlFile) {
      sb.append("xmlns=\"\" ");
    }

    formatAttributesForXmlView(sb, parsedPage.ignoreEL());

    // With no kept body, the element is self-closing.
    if (parsedBody == null) {
      sb.append("/>");
    }
    else {
      sb.append(">");
      sb.append(ServletExec.NL);

      for (int i = 0; i < parsedBody.getValidatePageTagSize(); i++) {
        jspId = parsedBody.getValidatePageTag(i).formatXmlView(sb, prefix, jspId, parsedBody);
      }
      sb.append("</"+prefix+"invoke>");
    }
    sb.append(ServletExec.NL);

    return jspId;
  }

  public void format(JspFormatInfo formatInfo) {
    String indent = formatInfo.indent;

    // In session scope, the generated code fails at runtime when the calling page has no session.
    if (scope == 3) {
      println(formatInfo, indent + "if ( session == null )");
      println(formatInfo, indent + "    throw new IllegalStateException( \"invoke tag's scope was set to SESSION but calling page has sessions disabled\" );");
    }

    // Without var or varReader, the fragment writes straight to the current output.
    if (varName == null && varReaderName == null) {
      println(formatInfo, indent + "if ( " + fragmentName + " != null )");
      println(formatInfo, indent + "    " + fragmentName + ".invoke( null );");
    }
    else {
      // A counter stored in the page, keyed by fragment name, keeps the generated locals unique.
      // For example, two captured invocations of fragment f declare jsp_f_writer1 and then
      // jsp_f_writer2.
      Integer num = (Integer) formatInfo.parsedPage.getVariableNameNum("jsp_" + fragmentName + "_writer");
      if (num == null) {
        num = new Integer(1);
      }
      else {
        num = new Integer(num.intValue() + 1);
      }
      formatInfo.parsedPage.setVariableNameNum("jsp_" + fragmentName + "_writer", num);
      String writerName = "jsp_" + fragmentName + "_writer" + num;
      println(formatInfo, indent + "java.io.StringWriter " + writerName + " = new java.io.StringWriter();");
      println(formatInfo, indent + "if ( " + fragmentName + " != null )");
      println(formatInfo, indent + "    " + fragmentName + ".invoke( " + writerName + " );");

      String valueString;
      if (varName != null) {
        valueString = "" + writerName + ".toString()"; 
      }
      else {
        // varReader receives a Reader over the captured text rather than the String itself.
        valueString = "new java.io.StringReader( " + writerName + ".toString() )";
      }
      String scopeString;
      if (scope == 2) {
        scopeString = "PageContext.REQUEST_SCOPE";
      }
      else if (scope == 3) {
        scopeString = "PageContext.SESSION_SCOPE";
      }
      else if (scope == 4) {
        scopeString = "PageContext.APPLICATION_SCOPE";
      }
      else {
        scopeString = "PageContext.PAGE_SCOPE";
      }

      if (varName != null) {
        println(formatInfo, indent + "getJspContext().setAttribute( \"" + varName + "\", " + valueString + ", " + scopeString + " );");
      }
      else {
        println(formatInfo, indent + "getJspContext().setAttribute( \"" + varReaderName + "\", " + valueString + ", " + scopeString + " );");
      }
    }
  }

  public void formatSMAP(JspSMAPFormatInfo formatInfo) {
    formatSMAPTag(formatInfo);
    formatSMAPAttrs(formatInfo);
  }
}
