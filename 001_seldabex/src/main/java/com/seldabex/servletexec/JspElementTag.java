/*
 * Handles a jsp:element action in both standard and XML syntax. parse or parseXml reads the tag's
 * attributes and any body, then storeAttributes sorts them into the element name and the list of
 * attributes to emit. Attributes other than name and xmlns reach the element only through
 * jsp:attribute bodies, and plain ones are rejected. format later writes Java that prints the
 * start tag, each attribute, the body tags and the matching end tag. formatXmlView and formatSMAP
 * produce the XML view and source map from the same parsed state, so parsing must run before any
 * formatting method.
 */
package com.seldabex.servletexec;

import java.util.Vector;

import org.w3c.dom.Node;

final public class JspElementTag extends JspBaseTag {

    /**
     * One attribute to write on the generated element. value is a String for static text, or the
     * JspAttributeTag itself when isAttrTag is set, in which case the generated code formats that
     * tag into a buffer to get the text.
     */
    class JspElementAttr {
        public String name;
        public Object value;
        public boolean isRTAttr;
        public boolean isAttrTag;
        public JspElementAttr(String name, Object value, boolean isRTAttr, boolean isAttrTag) {
            this.name = name;
            this.value = value;
            this.isRTAttr = isRTAttr;
            this.isAttrTag = isAttrTag;
        }
    }

    /**
     * True when the action has a body. parse sets it from the start tag, and parseXml sets it when
     * the node has children. formatXmlView uses it to choose between a self-closing element and an
     * open/close pair.
     */
    private boolean hasBody = false;

    /**
     * Holds a String for literal, request-time or EL names, or the JspAttributeTag itself when the
     * name comes from a jsp:attribute without plain template text. The three flags below pick how
     * the name is printed, and formatting checks EL before request-time.
     */
    private Object elementName = null;
    private boolean elementNameIsReqTimeAttr = false;
    private boolean elementNameIsAttrTag = false;
    private boolean elementNameIsELAttr = false;
    /**
     * JspElementAttr entries filled by storeAttributes in the order the attributes appear in the
     * lists.
     */
    private Vector elementAttributes = new Vector();

    public boolean parseXml(JspParseXmlInfo info) {
        if (!extractXmlAttributes(info)) {
            return false;
        }
        // A node without children has no body, so only its own attributes are stored.
        Node childNode = info.currentNode.getFirstChild();
        if (childNode == null) {
            return storeAttributes(info.parsedPage, true);
        }
        hasBody = true;
        parsedBody = new JspParsedPage(info.parsedPage);
        // The body is parsed first with attribute-body tags allowed, so jsp:attribute children
        // become attribute tags rather than output.
        if (!info.jspServlet.parseXmlBodyNode(info.req, childNode,
                parsedBody, info.isTagFile,
                info.filename, JspServlet.xmlAttrBodyTags, sourcePath,
                info.rootNodeLocation, functionMapperName)) {
            return false;
        }
        if (parsedBody.getServiceTagSize() > 0 ||
            parsedBody.getAttributeTagSize() > 0) {
            //
            // We saw something other than template text.
            // Attach all possible attributes to any jsp:attribute tags
            // we saw in the body.
            //
            for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
                JspAttributeTag tag = parsedBody.getAttributeTag(i);
                // The element's own attribute lists are handed to every jsp:attribute tag.
                // storeAttributes runs afterwards and reads those same lists, treating entries
                // flagged isAttrTag as JspAttributeTag values.
                tag.addAttribute(attrNames,
                                 attrValues,
                                 attrIsRTAttr,
                                 attrIsELAttr,
                                 attrIsAttrTag);
            }
        } else {
            // Only template text was found, so the body is parsed again into a fresh page as
            // ordinary content, and the first result is discarded.
            parsedBody = new JspParsedPage(info.parsedPage);
            if (!info.jspServlet.parseXmlNode(info.req, childNode,
                    parsedBody, info.isTagFile, info.filename,
		    sourcePath, info.rootNodeLocation, functionMapperName)) {
                return false;
            }
        }
        // usesXmlSyntax is true here, which lets xmlns attributes through.
        return storeAttributes(info.parsedPage, true);
    }

    public int parse(JspParseInfo info) {
        filedata = info.filedata;
        // bodyBegin first points just past "<jsp:element", where the attribute text starts.
        // findClosingTag returns the index ending the start tag and reports through the flag
        // whether a body follows.
        bodyBegin = info.nextpos + "<jsp:element".length();
        StringBuffer hasBodyFlag = new StringBuffer();
        int pos = findClosingTag(bodyBegin, hasBodyFlag);

        if (pos == -1) {
            Object[] args = { "element" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }
        if (hasBodyFlag.toString().equalsIgnoreCase("true")) {
            hasBody = true;
        }
        // Only the text between the tag name and the end of the start tag is scanned, using the
        // page's scripting-invalid and ignore-EL settings.
        if (!extractAttributes(filedata.substring(bodyBegin, pos),
                               info.parsedPage.getScriptingInvalid(),
                               info.parsedPage.ignoreEL(),
                               null)) {
            return -1;
        }
        if (!hasBody) {
            if (!storeAttributes(info.parsedPage, false)) {
                return -1;
            }
            // pos + 1 is the first character after a start tag that has no body.
            return (pos + 1);
        }

        bodyBegin = pos + 1;
        // The search starts at the first body character, and a missing end tag is an error.
        bodyEnd = filedata.indexOf("</jsp:element>", bodyBegin);
        if (bodyEnd == -1) {
            Object[] args = { "element" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        parsedBody = new JspParsedPage(info.parsedPage);
        parsedBody.setEncoding(info.parsedPage.getEncoding());
        // lineOffset ties the lines of the separately parsed body back to their place in the page.
        int lineOffset = getLineOffset(info.jspServlet, info.nextpos);
        try {
            // The body text is turned back into bytes with the page's encoding before parsing, and
            // attribute-body tags are allowed so jsp:attribute children are recognized.
            if (!info.jspServlet.parseTagBody(info.req,
                       filedata.substring(bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()),
                       parsedBody, info.isTagFile, info.filename,
                       JspServlet.attrBodyTags, JspServlet.attrBodyTagClass,
                       lineOffset, sourcePath)) {
                return -1;
            }
        } catch (java.io.UnsupportedEncodingException e) {
	    ServletExec.logException(e);
            return -1;
        }
        if (parsedBody.getServiceTagSize() > 0 ||
            parsedBody.getAttributeTagSize() > 0) {
            //
            // We saw something other than template text.
            // Attach all possible attributes to any jsp:attribute tags
            // we saw in the body.
            //
            for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
                JspAttributeTag tag = parsedBody.getAttributeTag(i);
                // Same hand-off as in parseXml, so storeAttributes below sees the jsp:attribute
                // entries.
                tag.addAttribute(attrNames,
                                 attrValues,
                                 attrIsRTAttr,
                                 attrIsELAttr,
                                 attrIsAttrTag);
            }
        } else {
            // The body is template text only, so the same bytes are parsed again as an ordinary
            // file into a fresh page.
            parsedBody = new JspParsedPage(info.parsedPage);
            parsedBody.setEncoding(info.parsedPage.getEncoding());
            try {
                if (!info.jspServlet.parseFile(info.req,
                                       filedata.substring(bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()),
                                       parsedBody, info.isTagFile,
                  		       info.filename, lineOffset, sourcePath)) {
                    return -1;
                }
            } catch (java.io.UnsupportedEncodingException e) {
	        ServletExec.logException(e);
                return -1;
            }
        }

        if (!storeAttributes(info.parsedPage, false)) {
            return -1;
        }
        // bodyEnd becomes the index of the last body character, and the return adds back the 14
        // characters of the end tag. For example, an end tag at index 100 gives bodyEnd 99 and a
        // return of 114, just past the tag.
        bodyEnd--;
        return bodyEnd + "</jsp:element>".length() + 1;
    }

    /**
     * Fails with a printed message when there are no attributes, a repeated name, an xmlns outside
     * XML syntax, a plain attribute other than name, or no name. For jsp:attribute entries the
     * value is the tag's template data unless the entry is request-time. A null value therefore
     * means the JspAttributeTag itself must be stored and formatted later.
     */
    private boolean storeAttributes(JspParsedPage parsedPage,
                                    boolean usesXmlSyntax) {
        if (attrNames.size() == 0) {
            Object[] args = { "element" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
            return false;
        }
        for (int i = 0; i < attrNames.size(); i++) {
            String name = (String)attrNames.elementAt(i);
            boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
            boolean isELAttr = ((Boolean)attrIsELAttr.elementAt(i)).booleanValue();
            boolean isAttrTag = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();
            String value = null;
            if (!isAttrTag) {
                value = (String)attrValues.elementAt(i);
            } else if (!isRTAttr) {
                JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt(i);
                value = tag.getTemplateData();
            }
            if (name.equals("name")) {
                if (elementName != null) {
                    Object[] args = { "element", "name" };
                    System.out.println(java.text.MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }
                if (value != null) {
                    elementName = value;
                    elementNameIsReqTimeAttr = isRTAttr;
                    elementNameIsELAttr = isELAttr;
                } else {
                    // No text is available, so the attribute tag itself becomes the name and is
                    // buffered when the page is generated.
                    elementName = attrValues.elementAt(i);
                    elementNameIsAttrTag = true;
                }
            } else if (name.startsWith("xmlns:") || name.equals("xmlns")) {
                // xmlns attributes are only allowed when the page
                // uses XML syntax
                if (!usesXmlSyntax) {
                    // In XML syntax an xmlns attribute is accepted but not kept, so it never
                    // appears in the generated element.
                    Object[] args = { "element", name };
                    System.out.println(java.text.MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
                    return false;
                }
            } else if (isAttrTag) {
                // A non-null value here comes only from template data, so isRTAttr is false and
                // the text is stored as static. Otherwise the tag object is kept with isAttrTag
                // set.
                if (value != null) {
                    elementAttributes.addElement(new JspElementAttr(name,
                                                 value, isRTAttr, false));
                } else {
                    elementAttributes.addElement(new JspElementAttr(name,
                                                 attrValues.elementAt(i),
                                                 false, true));
                }
            } else {
                // A plain attribute other than name or xmlns is refused, because element
                // attributes have to come from jsp:attribute.
                Object[] args = { "element", name };
                System.out.println(java.text.MessageFormat.format(
                    ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
                return false;
            }
        }
        // A name is required even when other attributes were supplied.
        if (elementName == null) {
            Object[] args = { "element", "name" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
            return false;
        }
        return true;
    }

    /**
     * Writes the element with the next jsp:id, then each body tag in turn, threading the counter
     * through their formatXmlView calls and returning the first unused id.
     */
    public int formatXmlView(StringBuffer sb, String prefix,
                             int jspId, JspParsedPage parsedPage) {
        sb.append("<" + prefix + "element " + prefix + "id=\"" + jspId++ + "\" ");
        // An empty xmlns resets the default namespace when this element is the root of an included
        // XML file.
        if (isRootElementInIncludedXmlFile) {
            sb.append("xmlns=\"\" ");
        }
        formatAttributesForXmlView(sb, parsedPage.ignoreEL());
        if (hasBody) {
            sb.append(">");
            sb.append(ServletExec.NL);
            for (int i = 0; i < parsedBody.getValidatePageTagSize(); i++) {
                jspId = parsedBody.getValidatePageTag(i)
                    .formatXmlView(sb, prefix, jspId, parsedBody);
            }
            sb.append("</" + prefix + "element>");
        } else {
            sb.append("/>");
        }
        sb.append(ServletExec.NL);
        return jspId;
    }

    /**
     * The steps must run in this order because the variable created for a buffered name in
     * formatOpeningTag is reused to print the end tag.
     */
    public void format(JspFormatInfo info) {
        String varName = formatOpeningTag( info );
        formatElementAttributes( info );
        formatBodyClosingTag( info, varName );
    }

    /**
     * Returns the generated variable that holds a buffered name, or null for the other three name
     * forms.
     */
    public String formatOpeningTag(JspFormatInfo info) {
        String varName = null;
        if (elementNameIsELAttr) {
            println(info, info.indent + "out.print( \"<\" + " + formatAttributeValueWithExpression((String)elementName, info.parsedPage) + " );");
        } else if (elementNameIsReqTimeAttr) {
            println(info, info.indent + "out.print( \"<\" + String.valueOf( " + elementName + " ) );");
        } else if (elementNameIsAttrTag) {
            // The name is produced by running the attribute tag's body into a pushed BodyContent
            // and reading it with getString. The generated finally block pops the body so out is
            // restored even if the body throws.
            println(info, info.indent + "out = (" + info.pageContext + ").pushBody();");
            int i = 1;
            // Picks the first jsp_element_nameN not already in beanIDs and registers it, so
            // elements in one page get distinct locals. For example, with 1 and 2 taken the result
            // is jsp_element_name3.
            while (info.parsedPage.beanIDs.contains(varName = "jsp_element_name" + i)) {
                i++;
            }
            info.parsedPage.beanIDs.addElement(varName);
            println(info, info.indent + "String " + varName + " = null;");
            println(info, info.indent + "try {");
            String origIndent = info.indent;
            info.indent = info.indent + "    ";
            ((JspAttributeTag)elementName).setFormatBeginLine(info.currentFormatLine);
            ((JspAttributeTag)elementName).format(info);
            ((JspAttributeTag)elementName).setFormatNumLines(info.currentFormatLine);
            info.indent = origIndent;
            println(info, info.indent + "    " + varName + " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
            println(info, info.indent + "} finally {");
            println(info, info.indent + "    out = (" + info.pageContext + ").popBody();");
            println(info, info.indent + "}");
            println(info, info.indent + "out.print( \"<\" + " + varName + " );");
        } else {
            // Literal names go into the generated string literal through formatAttributeValue.
            println(info, info.indent + "out.print( \"<" + formatAttributeValue((String)elementName, info.parsedPage.ignoreEL()) + "\" );");
        }
        return varName;
    }

    /**
     * Emits each stored attribute as name="value" after the element name, in storage order.
     * Buffered values reuse the pushBody, getString and popBody pattern with a fresh
     * jsp_element_attrN local, chosen the same way as the element name's.
     */
    private void formatElementAttributes(JspFormatInfo info) {
        for (int i = 0; i < elementAttributes.size(); i++) {
            JspElementAttr attr = (JspElementAttr)elementAttributes.elementAt(i);
            if (attr.isRTAttr) {
                println(info, info.indent + "out.print( \" " + attr.name + "=\\\"\" + String.valueOf( " + attr.value + " ) + \"\\\"\" );");
            } else if (attr.isAttrTag) {
                println(info, info.indent + "out = (" + info.pageContext + ").pushBody();");
                int j = 1;
                String attrName;
                while (info.parsedPage.beanIDs.contains(attrName = "jsp_element_attr" + j)) {
                    j++;
                }
                info.parsedPage.beanIDs.addElement(attrName);
                println(info, info.indent + "String " + attrName + " = null;");
                println(info, info.indent + "try {");
                String origIndent = info.indent;
                info.indent = info.indent + "    ";
                ((JspAttributeTag)attr.value).setFormatBeginLine(info.currentFormatLine);
                ((JspAttributeTag)attr.value).format(info);
                ((JspAttributeTag)attr.value).setFormatNumLines(info.currentFormatLine);
                info.indent = origIndent;
                println(info, info.indent + "    " + attrName + " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
                println(info, info.indent + "} finally {");
                println(info, info.indent + "    out = (" + info.pageContext + ").popBody();");
                println(info, info.indent + "}");
                println(info, info.indent + "out.print( \" " + attr.name + "=\\\"\" +  " + attrName + " + \"\\\"\" );");
            } else {
                println(info, info.indent + "out.print( \" " + attr.name + "=\\\"" + formatAttributeValue((String)attr.value, info.parsedPage.ignoreEL()) + "\\\"\" );");
            }
        }
    }

    private void formatBodyClosingTag(JspFormatInfo info, String varName) {
        // Body tags are formatted only when the body parsed into service tags; otherwise the
        // element is closed with "/>".
        if (parsedBody != null && parsedBody.getServiceTagSize() > 0) {
            println(info, info.indent + "out.print( \">\" );");
            for (int x = 0; x < parsedBody.getServiceTagSize(); x++) {
                String origIndent = info.indent;
                JspBaseTag tag = parsedBody.getServiceTag(x);
                tag.setFormatBeginLine(info.currentFormatLine);
                tag.format(info);
                tag.setFormatNumLines(info.currentFormatLine);
                // A nested tag may change the indent, so it is reset before the next tag.
                info.indent = origIndent;
            }
            // EL and request-time names are emitted again for the end tag, so their expressions
            // are evaluated a second time. A buffered name reuses varName instead.
            if (elementNameIsELAttr) {
                println(info, info.indent + "out.print( \"</\" + " + formatAttributeValueWithExpression((String)elementName, info.parsedPage) + " + \">\" );");
            } else if (elementNameIsReqTimeAttr) {
                println(info, info.indent + "out.print( \"</\" + String.valueOf( " + elementName + " ) + \">\" );");
            } else if (!elementNameIsAttrTag) {
                println(info, info.indent + "out.print( \"</" + formatAttributeValue((String)elementName, info.parsedPage.ignoreEL()) + ">\" );");
            } else {
                println(info, info.indent + "out.print( \"</\" + " + varName + " + \">\" );");
            }
        } else {
            println(info, info.indent + "out.print( \"/>\" );");
        }
    }

    /**
     * Source-map entries cover the tag, its attributes and, when present, the parsed body.
     */
    public void formatSMAP(JspSMAPFormatInfo info) {
        formatSMAPTag(info);
        formatSMAPAttrs(info);
        if (parsedBody != null) {
            formatSMAPBody(info, parsedBody);
        }
    }
}
