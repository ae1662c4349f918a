/*
 * Handles the setProperty action. Both parse paths collect the attributes, fold in any values
 * supplied by nested attribute tags in the body, and then let storeAttributes check and store
 * name, property, param and value into the fields. format later turns those fields into a Java
 * block that looks the bean up through the page context and sets the property. The value comes
 * from a literal, a request-time expression, EL, an attribute body or request parameters.
 * formatXmlView and formatSMAP produce the XML view and the source-map entries.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

public final class JspSetPropertyTag extends JspBaseTag {
 
	private String beanName = null;
	private String property = null;
	private String param = null;
	/**
	 * propValue holds the value text as a String, or the JspAttributeTag itself when the value
	 * came from an attribute body. The three flags below tell format which of these cases applies.
	 */
	private Object propValue = null;
	private boolean propValueIsReqTimeAttr = false;
	private boolean propValueIsELAttr = false;
	private boolean propValueIsAttrTag = false;
 
	public boolean parseXml(JspParseXmlInfo jspParseXmlInfo) {
	
	    if (!extractXmlAttributes(jspParseXmlInfo)) return false;
	
	    // With no child nodes there is no body to scan, so the attributes of the element itself
	    // are final.
	    Node childNode = jspParseXmlInfo.currentNode.getFirstChild();
	    if (childNode == null) {
	        return storeAttributes(true);
	    }
	
	    parsedBody = new JspParsedPage(jspParseXmlInfo.parsedPage);
	
	    if (!jspParseXmlInfo.jspServlet.parseXmlBodyNode(jspParseXmlInfo.req, childNode, 
	            parsedBody, jspParseXmlInfo.isTagFile, jspParseXmlInfo.filename, 
	            JspServlet.xmlAttrBodyTags, sourcePath, jspParseXmlInfo.rootNodeLocation, 
	            functionMapperName)) {
	        return false;
	    }
	
	    // Only nested attribute tags matter in the body. If there are none, the parsed body is
	    // dropped, which also makes formatXmlView emit a self-closing element.
	    if (parsedBody.getAttributeTagSize() > 0) {
	        // add the attribute values found in the body to the attribute lists
	        for (int i=0; i<parsedBody.getAttributeTagSize(); i++) {
	            JspAttributeTag tag = parsedBody.getAttributeTag(i);
	            tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, 
	                    attrIsAttrTag);
	        }
	    } else {
	        parsedBody = null;
	    }
	
	    return storeAttributes(true);
	}
	
	public int parse(JspParseInfo jspParseInfo) {
	
	    boolean hasBody = false;
	
	    filedata = jspParseInfo.filedata;
	    // bodyBegin first points just past the tag name, so the attribute text runs from here to
	    // the closing position returned by findClosingTag.
	    bodyBegin = jspParseInfo.nextpos + "<jsp:setProperty".length();
	
	    StringBuffer hasBodyFlag = new StringBuffer();
	    // findClosingTag fills in hasBodyFlag. Its text "true", in any letter case, means a body
	    // follows that must end with the closing element.
	    int pos = findClosingTag(bodyBegin, hasBodyFlag);
	
	    if (pos == -1) {
	        Object[] args = { "setProperty" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_NO_END"), args));
	        return -1;
	    }
	
	    if (hasBodyFlag.toString().equalsIgnoreCase("true")) {
	        hasBody = true;
	    }
	
	    if (!extractAttributes(filedata.substring(bodyBegin, pos), 
				jspParseInfo.parsedPage.getScriptingInvalid(), 
				jspParseInfo.parsedPage.ignoreEL(),
	            null)) {
	        return -1;
	    }
	
	    if (!hasBody) {
	        if (!storeAttributes(false)) return -1;
	        // Without a body, the next parse position is the character after the closing position.
	        return (pos + 1);
	    }
	
	    bodyBegin = pos + 1;
	    // Here bodyEnd is the index of the closing element itself, which serves as an exclusive
	    // bound for the substring below. It is made inclusive only at the end.
	    bodyEnd = filedata.indexOf("</jsp:setProperty>", bodyBegin);
	
	    if (bodyEnd == -1) {
	    Object[] args = { "setProperty" };
	    System.out.println(MessageFormat.format(ErrorMsg
	            .getMessage("ERR_JSP_NO_END"), args));
	    return -1;
	    }
	
	    parsedBody = new JspParsedPage(jspParseInfo.parsedPage);
	    parsedBody.setEncoding(jspParseInfo.parsedPage.getEncoding());
	
	    try {
	        // line offset of this tag, used for the line numbers of errors in the body
	        int lineOffset = getLineOffset(jspParseInfo.jspServlet, jspParseInfo.nextpos);
	        if (!jspParseInfo.jspServlet.parseTagBody(jspParseInfo.req, filedata.substring(
	                bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()), 
	                parsedBody, jspParseInfo.isTagFile, jspParseInfo.filename, 
	                JspServlet.attrBodyTags, JspServlet.attrBodyTagClass, lineOffset,
	                sourcePath)) {
	            return -1;
	        }
	    } catch (UnsupportedEncodingException e) {
	        ServletExec.logException(e);
	        return -1;
	    }
	
	    if (parsedBody.getAttributeTagSize() > 0) {
	        // add the attribute values found in the body to the attribute lists
	        for (int i=0; i<parsedBody.getAttributeTagSize(); i++) {
	            JspAttributeTag tag = parsedBody.getAttributeTag(i);
	            tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, 
	                    attrIsAttrTag);
	        }
	    } else {
	        parsedBody = null;
	    }
	
	    if (!storeAttributes(false)) return -1;
	    // After the decrement, bodyEnd is the last body character, so the return value is the
	    // position just past "</jsp:setProperty>". For a closing element at index 100, bodyEnd
	    // becomes 99 and the method returns 99 + 1 + 18 = 118.
	    bodyEnd--;
	    return (bodyEnd + 1 + "</jsp:setProperty>".length());
	}

	/**
	 * Walks the collected attribute lists index by index and stores each known attribute once. It
	 * prints a message and fails on an empty list, a duplicate, a request-time name, property or
	 * param, or an unknown attribute. It also fails on xmlns attributes outside XML syntax, a
	 * missing name or property, or param given together with value.
	 */
	private boolean storeAttributes(boolean usesXmlSyntax) {
	
	    String name = null;
	    String value = null;
	    boolean isRTAttr = false;
	    boolean isELAttr = false;
	    boolean isAttrTag = false;

	    if (attrNames.size() == 0) {
	        Object[] args = { "setProperty" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                    .getMessage("ERR_JSP_ATTR_REQUIRED"), args));
	        return false;
	    }
	    for (int i=0; i<attrNames.size(); i++) {
	        //get attribute name, value and rt/el/attrtag flags
	        name = (String)attrNames.elementAt(i);
	        isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
	        isELAttr = ((Boolean)attrIsELAttr.elementAt(i)).booleanValue();
	        isAttrTag = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();
	        // value stays null only when the attribute comes from an attribute tag flagged
	        // request-time. A non-request-time attribute tag contributes its template text
	        // instead.
	        value = null;   //if this is null, isAttrTag is true
	        if (!isAttrTag) {
	            value = (String)attrValues.elementAt(i);
	        } else if (!isRTAttr) {
	            JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt(i);
	            value = tag.getTemplateData();
	        }
		
			if (name.equals("name")) {
				if (beanName != null) {
					Object[] args = { "setProperty", "name" };
					System.out.println(MessageFormat.format(ErrorMsg
						.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
					return false;
				}
				if (isRTAttr) {
					Object[] args = { "setProperty", "name" };
					System.out.println(MessageFormat.format(ErrorMsg
						.getMessage("ERR_JSP_RT_INVALID"), args));
					return false;
				}
				beanName = value;
			}

			else if (name.equals("property")) {
				if (property != null) {
					Object[] args = { "setProperty", "property" };
					System.out.println(MessageFormat.format(ErrorMsg
						.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
					return false;
				}
				if (isRTAttr) {
					Object[] args = { "setProperty", "property" };
					System.out.println(MessageFormat.format(ErrorMsg
						.getMessage("ERR_JSP_RT_INVALID"), args));
					return false;
				}
				property = value;
			}

			else if (name.equals("param")) {
				if (param != null) {
					Object[] args = { "setProperty", "param" };
					System.out.println(MessageFormat.format(ErrorMsg
						.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
					return false;
				}
				if (isRTAttr) {
					Object[] args = { "setProperty", "param" };
					System.out.println(MessageFormat.format(ErrorMsg
						.getMessage("ERR_JSP_RT_INVALID"), args));
					return false;
				}
				param = value;
			}

			else if (name.equals("value")) {
			    if (propValue != null) {
			        Object[] args = { "setProperty", "value" };
			        System.out.println(MessageFormat.format(ErrorMsg
			                .getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
			        return false;
			    }
			    // A string value, including template text taken from an attribute tag, is stored
			    // as text. Otherwise the attribute tag object itself is stored so that format can
			    // run its body.
			    if (value != null) {
			        propValue = value;
			        propValueIsReqTimeAttr = isRTAttr;
			        propValueIsELAttr = isELAttr;
			    } else {
			        propValue = attrValues.elementAt(i);
			        propValueIsAttrTag = true;
			    }
			}
			
			// allow xmlns attributes in the xml view since they will be ignored anyway
			else if (name.startsWith("xmlns:") || 
                name.equals("xmlns")) {
                
                // xmlns attributes are accepted, and otherwise ignored, only when the XML syntax
                // was used.
                if (!usesXmlSyntax) {
                    //we used tag syntax, but xml attributes were used, error
                    Object[] args = { "setProperty", name };
			        System.out.println(MessageFormat.format(ErrorMsg
			                .getMessage("ERR_JSP_BAD_ATTR"), args));
			        return false;
                }
            }

            else {
                Object[] args = { "setProperty", name };
                System.out.println(MessageFormat.format(ErrorMsg
                        .getMessage("ERR_JSP_BAD_ATTR"), args));
                return false;
            }
	    }
	
	    if (beanName == null) {
	        Object[] args = { "setProperty", "name" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
	        return false;
	    }
	
	    if (property == null) {
	        Object[] args = { "setProperty", "property" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
	        return false;
	    }
	
	    // param and value are two different sources for the property, so they may not appear
	    // together. With neither, format uses the request parameter named after the property.
	    if (param != null && propValue != null) {
	        Object[] args = { "setProperty", "param", "value" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_ATTR_CONFLICT"), args));
	        return false;
	    }

	    return true;
	}

	public int formatXmlView(StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage)
	{
	    // jspId is used for this element and then incremented, and nested body tags continue
	    // numbering from the returned value.
	    sb.append( "<" + prefix + "setProperty " + prefix + "id=\"" + jspId++ + "\" " );		
	    if (isRootElementInIncludedXmlFile) {
	        sb.append("xmlns=\"\" ");
	    }
	    formatAttributesForXmlView(sb, parsedPage.ignoreEL());
	
	    if (parsedBody == null) { 
	        sb.append( "/>" );
	    } else {
	        sb.append( ">" );
	        sb.append( ServletExec.NL );  
	        for (int i=0; i<parsedBody.getValidatePageTagSize(); i++) {
	            jspId = parsedBody.getValidatePageTag(i).formatXmlView(sb, prefix, jspId, parsedBody);
	        }
	        sb.append( "</" + prefix + "setProperty>" );
	    }
	    sb.append( ServletExec.NL );
	
	    return jspId;
	}
	
	public void format(JspFormatInfo jspFormatInfo) {
	
	    String indent = jspFormatInfo.indent;
	
	    // The generated code is wrapped in its own block, so the local bean variable cannot clash
	    // with other generated statements.
	    println(jspFormatInfo, indent + "{");
	    println(jspFormatInfo, indent + "    Object bean = (" + jspFormatInfo.pageContext 
	                    + ").findAttribute( \"" + beanName + "\" );");
	
	    println(jspFormatInfo, indent + "    if ( bean == null )");
	    println(jspFormatInfo, indent + "        throw new IllegalArgumentException( \"The object '" 
	                    + beanName + "' must be defined before the setProperty action\" );");
	
	    // A property of "*" passes the whole request to JspServlet.setProperties and ends the
	    // block. The page encoding is passed only when convertRequestParams is set.
	    if (property.equals("*")) {
	        if (!jspFormatInfo.jspServlet.convertRequestParams) {
	            println(jspFormatInfo, indent + "    JspServlet.setProperties( bean, request, null );");
	        } else {
	            println(jspFormatInfo, indent + "    JspServlet.setProperties( bean, request, \"" 
	                    + jspFormatInfo.parsedPage.getEncoding() + "\" );");
	        } 
	        println(jspFormatInfo, indent + "}");
	        return;
	    }
	
	    if (propValue != null) {
	        if (propValueIsELAttr) {
	            //check for the special circumstance when a single EL expression 
	            //is used.  In this case we don't add a JspAttributeTag.
	            boolean isSingleElConstruct = false;
	            int nextpos = 0;
	            // A single construct needs nextAttributeExpression to return 0 from position 0,
	            // and the first "}" at or after index 2 must be the last character. "${a.b}"
	            // passes the brace test (5 + 1 == 6), but "${a}x" does not (3 + 1 != 5).
	            nextpos = nextAttributeExpression((String)propValue, nextpos);
	            if (nextpos == 0) {
	                //make sure the value is only one EL construct: ${..}.
	                int closingBracePos = ((String)propValue).indexOf("}", 2);
	                if (closingBracePos != -1 && 
	                        closingBracePos + 1 == ((String)propValue).length()) {
	                    isSingleElConstruct = true;
	                }
	            }
	            
	            if (isSingleElConstruct) {
	                println(jspFormatInfo, indent + "    JspServlet.setPropertyEL( pageContext, bean, \"" + property
	                        + "\", \"" + formatAttributeValue((String)propValue, 
	                                jspFormatInfo.parsedPage.ignoreEL()) + "\", " + 
	                                functionMapperName + " );");
	            } else {
	                println( jspFormatInfo, indent + "    JspServlet.setProperty( bean, \"" 
	                        + property + "\", " 
	                        + formatAttributeValueWithExpression((String)propValue, 
	                                jspFormatInfo.parsedPage) + " );");
	            }
	        } else if (propValueIsReqTimeAttr) {
	            println(jspFormatInfo, indent + "    JspServlet.setPropertyRT( bean, \"" + property 
	                    + "\", " + propValue + " );");
	        } else if (!propValueIsAttrTag) {
	            println(jspFormatInfo, indent + "    JspServlet.setProperty( bean, \"" + property 
	                    + "\", \"" + formatAttributeValue((String)propValue, 
	                            jspFormatInfo.parsedPage.ignoreEL()) + "\" );");
	        } else {
	            // An attribute-tag value is rendered into a pushed body, and its text is read back
	            // from the BodyContent. popBody runs in finally, so the writer is restored even if
	            // the body throws.
	            println(jspFormatInfo, indent + "    out = (" + jspFormatInfo.pageContext + ").pushBody();");
	            println(jspFormatInfo, indent + "    try {");
	
	            // The attribute body is indented one level deeper. Its start line and line count
	            // are recorded around its formatting for the source map.
	            String origIndent = jspFormatInfo.indent;
	            jspFormatInfo.indent += "    ";
	
	            ((JspAttributeTag)propValue).setFormatBeginLine(jspFormatInfo.currentFormatLine);
	            ((JspAttributeTag)propValue).format(jspFormatInfo);
	            ((JspAttributeTag)propValue).setFormatNumLines(jspFormatInfo.currentFormatLine);

	            jspFormatInfo.indent = origIndent;
	
	            println(jspFormatInfo, indent + "        JspServlet.setProperty( bean, \"" + property 
	                + "\", ((javax.servlet.jsp.tagext.BodyContent)out).getString() );");
	            println(jspFormatInfo, indent + "    } finally {");
	            println(jspFormatInfo, indent + "        out = (" + jspFormatInfo.pageContext + ").popBody();");
	            println(jspFormatInfo, indent + "    }");
	        } 
	        println(jspFormatInfo, indent+"}");
	        return;
	    }
	
	    // With no value and no param, the request parameter with the same name as the property is
	    // used.
	    if (param == null) {
	        param = property;
	    }
	
	    if (!jspFormatInfo.jspServlet.convertRequestParams) {
	        println(jspFormatInfo, indent + "    JspServlet.setProperty( bean, \"" + property 
	                + "\", request.getParameterValues( \"" + param + "\" ), null );");
	    } else {
	        println(jspFormatInfo, indent + "    JspServlet.setProperty( bean, \"" + property 
	                + "\", request.getParameterValues( \"" + param + "\" ), \"" 
	                + jspFormatInfo.parsedPage.getEncoding() + "\" );");
	    } 
	    println(jspFormatInfo, indent+"}");
	}
	
	public void formatSMAP(JspSMAPFormatInfo jspSMAPFormatInfo) {
	
	    // Source-map entries for the tag itself come first, then those for its attributes.
	    formatSMAPTag(jspSMAPFormatInfo);
	    formatSMAPAttrs(jspSMAPFormatInfo);
	}
}
