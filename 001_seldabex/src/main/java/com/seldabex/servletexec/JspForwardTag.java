/*
 * Turns a jsp:forward action, written either as a native tag or as an XML element, into checked
 * attributes and then into generated Java that forwards the request. parse or parseXml extracts
 * the tag's own attributes, optionally parses a body for jsp:attribute and jsp:param children, and
 * copies those children into the inherited attribute and param vectors. storeAttributes then sets
 * page, together with flags recording whether its value is EL, a request-time expression or a
 * jsp:attribute body object. format reads that state to emit a block that calls forward on the
 * page context and then leaves the page, so parsing must succeed first; formatXmlView and
 * formatSMAP work from the same state.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Node;

public final class JspForwardTag extends JspBaseTag 
{
    //
    // jsp:forward attributes (only one allowed)
    //
    private Object page;
    /**
     * Set when page came from a request-time expression; format then wraps it in String.valueOf
     * rather than quoting it.
     */
    private boolean pageIsReqTimeAttr = false;
    /**
     * Set when page is an EL value; format passes it through formatAttributeValueWithExpression
     * instead of emitting it as text.
     */
    private boolean pageIsELAttr = false;
    /**
     * Set when page holds the attribute object itself instead of a String, which format casts to
     * JspAttributeTag and renders into a generated variable.
     */
    private boolean pageIsAttrTag = false;

    //
    // jsp:forward in an xml jsp file
    //
    public boolean parseXml (JspParseXmlInfo parseInfo)
    {
	// The whole tag fails if the element's attributes cannot be extracted.
	if (!extractXmlAttributes(parseInfo)) {return false;}

	Node childNode = parseInfo.currentNode.getFirstChild();
	// An element with no children has no body to scan, so only its own attributes are checked;
	// passing true marks XML syntax, which lets xmlns attributes through.
	if (childNode == null) {return storeAttributes(true);}

	//
	// Parse the body of the jsp:forward tag looking for attribute, param children.
	//
	parsedBody = new JspParsedPage(parseInfo.parsedPage);
	// The body goes into a fresh page built from the enclosing one, and only the tag set in
	// xmlAttrBodyParamTags is accepted there.
	if (!parseInfo.jspServlet.parseXmlBodyNode(parseInfo.req,
						   childNode,
						   parsedBody,
						   parseInfo.isTagFile,
						   parseInfo.filename,
						   JspServlet.xmlAttrBodyParamTags,
						   sourcePath,
						   parseInfo.rootNodeLocation,
						   functionMapperName)) 
        {
	    return false;
	}

	//
	// If the body was consumed (attribute/param tag found) make sure to add the attributes
	// of the jsp:forward tag to the jsp:attribute/param tags just parsed.  Otherwise, set the
	// ParsedPage object to null.
	//
	if ((parsedBody.getServiceTagSize() <= 0)
	&&  (parsedBody.getAttributeTagSize() <= 0)
	&&  (parsedBody.getParamTagSize()     <= 0)) 
        {
	    // With no service, attribute or param tags the body has nothing to contribute, so it is
	    // dropped and formatXmlView later writes a self-closing element.
	    parsedBody = null;
	} 
        else 
        {
            int i;
	    // Each jsp:attribute child appends itself to this tag's attribute vectors, so
	    // storeAttributes checks body attributes alongside inline ones; param children fill the
	    // param vectors that format reads.
	    for (i=0; i<parsedBody.getAttributeTagSize(); i++) 
            {
		JspAttributeTag tag = (JspAttributeTag)parsedBody.getAttributeTag(i);
		tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
	    }
	    for (i=0; i<parsedBody.getParamTagSize(); i++) 
            {
		JspParamTag tag = (JspParamTag)parsedBody.getParamTag(i);
		tag.addParameter( paramNames, paramValues, paramIsRTAttr, paramIsELAttr, paramIsAttrTag );
	    }
	}
	return storeAttributes(true);
    }

    //
    // jsp:forward obtained from native tag <jsp:forward>
    //
    public int parse (JspParseInfo parseInfo) 
    {
        int pos;
	filedata  = parseInfo.filedata;
	// Scanning starts right after the tag name: "<jsp:forward" is 12 characters, so a tag whose
	// '<' is at nextpos 40 starts at 52.
	bodyBegin = parseInfo.nextpos + "<jsp:forward".length();
	boolean   hasBody = false;
	StringBuffer endTagFound = new StringBuffer();
	// The text between bodyBegin and pos holds the attributes, and endTagFound receives "true"
	// when the start tag opens a body.
	pos = findClosingTag( bodyBegin, endTagFound );
	if (pos == -1) 
        {
            Object[] args = { "forward" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
	    return -1;
	}

	if (endTagFound.toString().equalsIgnoreCase("true")) {hasBody = true;}

	// The attribute text is read under the enclosing page's scripting-invalid and ignore-EL
	// settings.
	if (!extractAttributes( filedata.substring( bodyBegin, pos ),
                                parseInfo.parsedPage.getScriptingInvalid(),
                                parseInfo.parsedPage.ignoreEL(),
				null))
        {
	    return -1;
	}
        // A tag without a body ends here, and the caller resumes just after the start tag.
        if (!hasBody) 
        { 
            if (!storeAttributes(false)) {return -1;}
            return pos+1;
        }
        bodyBegin = pos + 1;
	// The body runs up to the first closing tag after the start tag; without one the tag is
	// reported as unterminated.
	bodyEnd   = filedata.indexOf( "</jsp:forward>", bodyBegin );
	if (bodyEnd == -1) 
        {
            Object[] args = { "forward" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
	    return -1;
	}

	//
	// Parse the body of the <jsp:forward> tag looking for <jsp:param>, <jsp:attribute>, etc.
	// attributes.
	//
	parsedBody = new JspParsedPage( parseInfo.parsedPage );
	// The body inherits the page encoding because the body substring is turned back into bytes
	// with it for parseTagBody.
	parsedBody.setEncoding(parseInfo.parsedPage.getEncoding());
	try 
        {
            // The offset comes from the tag's start position in the file and is handed to the body
            // parser together with the body bytes.
            int lineOffset = getLineOffset(parseInfo.jspServlet,
                                           parseInfo.nextpos);
	    if (!parseInfo.jspServlet.parseTagBody( parseInfo.req,
                    filedata.substring(bodyBegin,bodyEnd).getBytes(
                	                       parsedBody.getEncoding()),
                    parsedBody,
                    parseInfo.isTagFile,
                    parseInfo.filename,
                    JspServlet.attrBodyParamTags,
                    JspServlet.attrBodyParamTagClass,
                    lineOffset,
		    sourcePath)) 
            {
	        return -1;
            }
	}
        catch( java.io.UnsupportedEncodingException e )
        {
            // An encoding the runtime cannot handle fails the tag; the exception is logged, not
            // rethrown.
            ServletExec.logException( e );
            return -1;
        }

	//
	// If the body was consumed (parameter tag found) make sure to add the attributes
	// of the jsp:forward tag to the jsp:attribute/param tags just parsed.  Otherwise, set the
	// ParsedPage object to null.
	//
	if ((parsedBody.getServiceTagSize() <= 0)
	&&  (parsedBody.getAttributeTagSize() <= 0)
	&&  (parsedBody.getParamTagSize() <= 0)) 
        {
	    parsedBody = null;
	}
        else 
        {
            int i;
	    for (i=0; i<parsedBody.getAttributeTagSize(); i++) 
            {
		JspAttributeTag tag = (JspAttributeTag)parsedBody.getAttributeTag(i);
		tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
	    }
	    for (i=0; i<parsedBody.getParamTagSize(); i++) 
            {
		JspParamTag tag = (JspParamTag)parsedBody.getParamTag(i);
		tag.addParameter( paramNames, paramValues, paramIsRTAttr, paramIsELAttr, paramIsAttrTag );
	    }
	}

	if (!storeAttributes(false)) {return -1;}
        // Return the position just past the closing tag
	bodyEnd--;
	// The decrement and the +1 cancel out, so the result is bodyEnd plus 14, the length of
	// "</jsp:forward>"; bodyEnd 200 returns 214, the first index after the closing tag.
	return bodyEnd+1+"</jsp:forward>".length();
    }

    /**
     * Requires exactly one page attribute, allows xmlns declarations only in XML syntax and
     * rejects any other name; each error is printed to standard output and reported by returning
     * false.
     */
    private boolean storeAttributes (boolean usesXmlSyntax) 
    {
	//
	// At least one attribute is required
	//
	if (attrNames.size() == 0) 
        {
            Object[] args = { "forward" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED" ), args ));
	    return false;
	}

	//
	// Walk through each attribute name=value pair examining for the page attribute.
	//
        int i;
	for (i=0; i<attrNames.size(); i++) 
        {
	    // The five attribute vectors are parallel and are read together at index i.
	    String  name        = (String)attrNames.elementAt(i);
	    boolean isRTAttr    = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
	    boolean isELAttr    = ((Boolean)attrIsELAttr.elementAt(i)).booleanValue();
	    boolean isAttrTag   = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();
	    String  value       = null;
            // A plain attribute gives a String and a non-request-time jsp:attribute gives its
            // template text, while a request-time jsp:attribute leaves value null.
            if (!isAttrTag)
            {
	        value = (String)attrValues.elementAt(i);
            }
            else if (!isRTAttr)
            {
                JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt(i);
                value = tag.getTemplateData();
            }

	    if (name.equals( "page" )) 
            {
                // A second page attribute, whether inline or from a body, is rejected.
                if (page == null)
                {
	            if (value != null) 
                    {
	                page          = value;
	                pageIsReqTimeAttr = isRTAttr;
                        pageIsELAttr = isELAttr;
	            }
                    else
                    {
                        // With no String available, the attribute object itself is kept so format
                        // can generate code that renders it.
                        page = attrValues.elementAt(i);
                        pageIsAttrTag = true;
                    }
                }
                else
                {
                    Object[] args = { "forward", name };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ));
		    return false;
                }
	    }
	    else if (name.startsWith( "xmlns:" ) 
                  || name.equals( "xmlns" ))
            {
		// In native syntax an xmlns attribute is treated like any unknown attribute.
		if (!usesXmlSyntax) 
                {
                    Object[] args = { "forward", name };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ));
		    return false;
		}
	    } 
            else 
            {
                Object[] args = { "forward", name };
                System.out.println(MessageFormat.format(
                    ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ));
	        return false;
	    }
	}

	// Reaching here without page means every attribute given was an xmlns declaration.
	if (page == null) 
        {
            Object[] args = { "forward", "page" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ));
	    return false;
	}
	return true;
    }

    /**
     * Writes the XML view element, takes one id for itself and passes the counter through the body
     * tags, returning the next unused id; with jspId 5 and no body it writes id 5 and returns 6.
     */
    public int formatXmlView (StringBuffer      sb, 
                              String            prefix, 
                              int               jspId,
                              JspParsedPage   parsedPage) 
    {
	sb.append( "<"+prefix+"forward "+prefix+"id=\""+(jspId++)+"\" " );

	// The root element of an included XML file resets the default namespace with an empty xmlns.
	if (isRootElementInIncludedXmlFile) 
        {
	    sb.append( "xmlns=\"\" ");
	}
	formatAttributesForXmlView( sb, parsedPage.ignoreEL() );

	if (parsedBody == null) 
        {
	    sb.append( "/>" );
	} 
        else 
        {
	    sb.append( ">" );
	    sb.append( ServletExec.NL );
	    //
	    // Try and unravel the jsp:forward tag's body looking for <jsp:param>'s
	    //
            int i;
	    // Body tags are written in order, each returning the next free id for the following one.
	    for (i=0; i<parsedBody.getValidatePageTagSize(); i++) 
            {
		jspId = parsedBody.getValidatePageTag(i).formatXmlView( sb, prefix, jspId, parsedBody );
	    }
	    sb.append( "</"+prefix+"forward>" );
	}
        sb.append( ServletExec.NL );
	return jspId;
    }

    public void format (JspFormatInfo info) 
    {
	String indent = info.indent;
	// Putting the forward inside if (true) keeps the trailing return or throw from making the
	// generated code after it unreachable to the Java compiler.
	println( info, indent + "if ( true )" );
	println( info, indent + "{" );

	Vector dynParamNames = new Vector();
        int i;
	// Only params whose value is a request-time jsp:attribute body get code here; each one is
	// rendered into a generated String variable whose name is passed on to getParamQueryString.
	for (i=0; i<paramNames.size(); i++) 
        {
	    Boolean theIsRTAttr    = (Boolean)paramIsRTAttr.elementAt(i);
	    Boolean theIsAttrTag   = (Boolean)paramIsAttrTag.elementAt(i);
	    if (theIsAttrTag.booleanValue() && theIsRTAttr.booleanValue()) 
            {
	        Object theValue = paramValues.elementAt(i);
                
                String paramName = null;
                int j = 1;
                // Takes the first jsp_include_paramN not yet in beanIDs and records it there, so
                // several forwards in one page get distinct variables; if jsp_include_param1 is
                // taken, jsp_include_param2 is used.
                while (true)
                {
                    paramName = "jsp_include_param" + j;
                    if (!info.parsedPage.beanIDs.contains(paramName))
                    {
		        info.parsedPage.beanIDs.addElement( paramName );
		        dynParamNames.addElement(paramName);
                        break;
                    }
                    j++;
                }

		// The body is rendered into a pushed BodyContent and read back as a String, and the
		// popBody in the finally block restores out even if rendering throws.
		println( info, indent + "    out = (" + info.pageContext 
                                    + ").pushBody();" );
		println( info, indent + "    String " 
                                    + paramName + " = null;" );
		println( info, indent + "    try {" );

                // Keep the current indent level and indent the attribute body
                String myIndent = info.indent;
                // info is shared with the tags formatted later, so the raised indent must be
                // restored afterwards.
                info.indent = info.indent + "    ";

                // Generate the code that dynamically builds the parameter value
                ((JspAttributeTag)theValue).setFormatBeginLine( info.currentFormatLine );
                ((JspAttributeTag)theValue).format( info );
                ((JspAttributeTag)theValue).setFormatNumLines( info.currentFormatLine );

                // Reset the indent level to what it was before
                info.indent = myIndent;

		println( info, indent + "        " + paramName + " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();" );
		println( info, indent + "    } finally {" );
		println( info, indent + "        out = (" + info.pageContext + ").popBody();" );
		println( info, indent + "    }" );
	    }
	}
	// An empty result means there are no params; otherwise it is a Java expression appended to the
	// target with +.
	String paramQS = getParamQueryString( dynParamNames, info.parsedPage.ignoreEL() );

	// Four forms of target are emitted: EL through formatAttributeValueWithExpression, a
	// request-time expression in String.valueOf, a rendered jsp:attribute body in a generated
	// variable, or a quoted literal.
	if (pageIsELAttr) 
        {
            if (paramQS.length() > 0)
            {
	        println( info, indent + "    (" + info.pageContext 
                                        + ").forward( " 
                                        + formatAttributeValueWithExpression( (String)page, info.parsedPage ) 
                                        + " + " + paramQS + " );" );
            }
            else
            {
	        println( info, indent + "    (" + info.pageContext 
                                        + ").forward( " 
                                        + formatAttributeValueWithExpression( (String)page, info.parsedPage ) 
                                        + " );" );
            }
        }
        else if (pageIsReqTimeAttr) 
	{
            if (paramQS.length() > 0)
            {
	        println( info, indent + "    (" + info.pageContext + ").forward( String.valueOf( " + page + " ) + " + paramQS + " );" );
            }
            else
            {
	        println( info, indent + "    (" + info.pageContext + ").forward( String.valueOf( " + page + " ) );" );
            }
	}
        else if (pageIsAttrTag)
        {
            // Generate the code that dynamically builds the page String value
            String paramName = null;
            int j = 1;
            // Uses the same unique-name search as the params, with the jsp_forward_page prefix;
            // the chosen name is recorded after the loop.
            while (true)
            {
                paramName = "jsp_forward_page" + j;
                if (!info.parsedPage.beanIDs.contains(paramName))
                {
                    break;
                }
                j++;
            }

	    info.parsedPage.beanIDs.addElement( paramName );

	    println( info, indent + "    out = (" + info.pageContext + ").pushBody();" );
	    println( info, indent + "    String " + paramName + " = null;" );
	    println( info, indent + "    try {" );

            // Keep the current indent level and indent the attribute body
            String myIndent = info.indent;
            info.indent = info.indent + "    ";

            ((JspAttributeTag)page).setFormatBeginLine( info.currentFormatLine );
            ((JspAttributeTag)page).format( info );
            ((JspAttributeTag)page).setFormatNumLines( info.currentFormatLine );

            // Reset the indent level to what it was before
            info.indent = myIndent;

	    println( info, indent + "        " + paramName + " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();" );
	    println( info, indent + "    } finally {" );
	    println( info, indent + "        out = (" + info.pageContext + ").popBody();" );
	    println( info, indent + "    }" );

            if (paramQS.length() > 0)
            {
	        println( info, indent + "    (" + info.pageContext + ").forward( " + paramName + " + " + paramQS + " );" );
            }
            else
            {
	        println( info, indent + "    (" + info.pageContext + ").forward( " + paramName + " );" );
            }
        }
	else 
        {
            if (paramQS.length() > 0)
            {
	        // A literal page value is emitted inside quotes as a Java string.
	        println( info, indent + "    (" + info.pageContext + ").forward( \"" + page + "\" + " + paramQS + " );" );
            }
            else
            {
	        println( info, indent + "    (" + info.pageContext + ").forward( \"" + page + "\" );" );
            }
	}

	// A page servlet leaves its service code with return, while a tag file throws
	// SkipPageException so the page that invoked it stops as well.
	if (!info.isTagFile)
            { println( info, indent + "    return;" ); }
	else
            { println( info, indent + "    throw new SkipPageException( \"the tag file performed a forward\" );" ); }

	println( info, indent + "}" );
    }

    public void formatSMAP (JspSMAPFormatInfo info) 
    {
        // Source-map entries are written for the tag, then its attributes, then its params.
        formatSMAPTag(info);
        formatSMAPAttrs(info);
        formatSMAPParams(info);
    }
}
