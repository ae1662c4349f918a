/*
 * Handles a jsp:include action written in either standard or XML syntax. Parsing collects its
 * attributes and any nested attribute or param tags, storeAttributes checks them and turns them
 * into page and flush, and format writes Java source that calls include on the page context. Both
 * parse paths parse the body into a child page. They drop the body when it holds no service,
 * attribute or param tags; otherwise each nested attribute and param tag is given the shared
 * attribute and parameter lists before the check runs. formatSMAP and formatXmlView write source
 * map data and the XML view of the same state.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Node;

public final class JspIncludeTag extends JspBaseTag 
{
    /**
     * This is set only when the flush attribute is exactly "true"; any other value leaves it
     * false.
     */
    private boolean flush = false;
    /**
     * Holds either the page path or expression as a String, or the JspAttributeTag that supplies
     * it; pageIsAttrTag records which of the two it is.
     */
    private Object page = null;
    /**
     * format checks pageIsELAttr first, then pageIsReqTimeAttr, then pageIsAttrTag, and otherwise
     * treats page as a literal path.
     */
    private boolean pageIsReqTimeAttr = false, pageIsELAttr = false,
        pageIsAttrTag = false;

    /**
     * Returns false as soon as attribute extraction, body parsing or attribute checking fails.
     */
    public boolean parseXml ( com.seldabex.servletexec.JspParseXmlInfo info )
    {
        if ( !extractXmlAttributes(info) )
        {
            return false;
        }

        // An element with no child nodes has no body, so its attributes are checked directly.
        Node childNode = info.currentNode.getFirstChild();
        if ( childNode == null )
        {
            return storeAttributes(true);
        }

        parsedBody = new JspParsedPage(info.parsedPage);
        if ( !info.jspServlet.parseXmlBodyNode(info.req, childNode, 
            parsedBody, info.isTagFile, info.filename, JspServlet.xmlAttrBodyParamTags, 
            sourcePath, info.rootNodeLocation, functionMapperName) )
        {
            return false;
        }
        // A body with no service, attribute or param tags is dropped, so formatXmlView later
        // writes a self-closing element.
        if ( parsedBody.getServiceTagSize() <= 0 &&
            parsedBody.getAttributeTagSize() <= 0 &&
            parsedBody.getParamTagSize() <= 0 )
        {
            parsedBody = null;
        }
        else
        {
            JspAttributeTag _tempAttributeTag;
            for ( int ii = 0; ii < parsedBody.getAttributeTagSize(); ii++ )
            {
                _tempAttributeTag = parsedBody.getAttributeTag(ii);
                // Each nested attribute tag is given the same lists that inline attributes were
                // extracted into, so storeAttributes checks both kinds together.
                _tempAttributeTag.addAttribute(attrNames, attrValues, attrIsRTAttr, 
                    attrIsELAttr, attrIsAttrTag);
            }
            JspParamTag _tempParamTag;
            for ( int ii = 0; ii < parsedBody.getParamTagSize(); ii++ )
            {
                _tempParamTag = parsedBody.getParamTag(ii);
                _tempParamTag.addParameter(paramNames, paramValues, paramIsRTAttr, 
                    paramIsELAttr, paramIsAttrTag);
            }
        }

        return storeAttributes(true);
    }

	/**
	 * Returns the index just past the whole action in filedata, or -1 after printing an error
	 * message.
	 */
	public int parse( JspParseInfo info )
	{
		filedata = info.filedata;
		// Attribute text starts right after "<jsp:include". findClosingTag returns the end of the
		// start tag and reports through hasBodyFlag whether a body follows; -1 means the tag is
		// never closed.
		bodyBegin = info.nextpos + "<jsp:include".length();
		StringBuffer hasBodyFlag = new StringBuffer();
		int pos = findClosingTag(bodyBegin, hasBodyFlag);
		if (pos == -1)
		{
			Object[] args = {"include"};
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
			return -1;
		}

		boolean hasBody = false;
		if (hasBodyFlag.toString().equalsIgnoreCase("true"))
		{
			hasBody = true;
		}
		if (! extractAttributes(
		filedata.substring(bodyBegin,pos), 
            info.parsedPage.getScriptingInvalid(), 
			info.parsedPage.ignoreEL(), null))
		{
			return -1;
		}
		if (! hasBody)
		{
			if (! storeAttributes(false))
			{
				return -1;
			}
			// pos + 1 resumes parsing just after the last character of a bodyless start tag.
			return pos +1;
		}
		bodyBegin = pos +1;
		// The body runs from just after the start tag up to the first "</jsp:include>" that
		// follows it.
		bodyEnd = filedata.indexOf("</jsp:include>", bodyBegin);
		if (bodyEnd == -1)
		{
			Object[] args = {"include"};
			System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
			return -1;
		}

		parsedBody = new JspParsedPage(info.parsedPage);
		// The body text is turned back into bytes with the page's own encoding for parseTagBody;
		// if that encoding name is unsupported, the exception is logged and the parse fails.
		parsedBody.setEncoding(info.parsedPage.getEncoding());
        
        try
        {
	        // The offset is computed from where this action starts, so the body can be parsed with
	        // that line offset.
	        int lineOffset = getLineOffset(info.jspServlet,info.nextpos);
            if ( !info.jspServlet.parseTagBody
                (info.req, filedata.substring(bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()), 
		         parsedBody, info.isTagFile, info.filename, 
                 JspServlet.attrBodyParamTags, JspServlet.attrBodyParamTagClass, 
                 lineOffset, sourcePath) )
            {
            	return -1;
            }
        }
        catch (UnsupportedEncodingException ee)
        {
            ServletExec.logException(ee);
            return -1;
        }
        if ( parsedBody.getServiceTagSize() <= 0 &&
            parsedBody.getAttributeTagSize() <= 0 &&
            parsedBody.getParamTagSize() <= 0 )
        {
            parsedBody = null;
        }
        else
        {
            JspAttributeTag _tempAttributeTag;
            for ( int ii = 0; ii < parsedBody.getAttributeTagSize(); ii++ )
            {
                _tempAttributeTag = parsedBody.getAttributeTag(ii);
                _tempAttributeTag.addAttribute(attrNames, attrValues, attrIsRTAttr, 
                    attrIsELAttr, attrIsAttrTag);
            }
            JspParamTag _tempParamTag;
            for ( int ii = 0; ii < parsedBody.getParamTagSize(); ii++ )
            {
                _tempParamTag = parsedBody.getParamTag(ii);
                _tempParamTag.addParameter(paramNames, paramValues, paramIsRTAttr, 
                    paramIsELAttr, paramIsAttrTag);
            }
        }
		// After the check, the return value points just past the closing tag; for example, with
		// "</jsp:include>" found at index 100 it is 100 - 1 + 14 + 1 = 114.
		if (! storeAttributes(false))
		{
			return -1;
		}
		// must be pointing at "<" of "</jsp:include>"
		bodyEnd--;
		// +1 to skip ">" of "</jsp:include>"
		return (bodyEnd + "</jsp:include>".length() +1);
	}

/**
 * Turns the collected attributes into page and flush, printing a message and returning false for a
 * missing page, a repeated page or flush, a request-time flush, or any other attribute name; xmlns
 * attributes are skipped only in XML syntax.
 */
private boolean storeAttributes(boolean usesXmlSyntax)
{
	// An empty attribute list fails early with the same message as a missing page.
	if (attrNames.size() < 1)
	{
		Object[] args = {"include","page"};
		System.out.println(MessageFormat.format(
			ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
		return false;
	}
	String flushVal = null;
	for (int paramCount = 0; paramCount < attrNames.size(); paramCount++)
	{
		String name = (String)attrNames.elementAt(paramCount);
        boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(paramCount)).booleanValue();
        boolean isELAttr = ((Boolean)attrIsELAttr.elementAt(paramCount)).booleanValue();
        boolean isAttrTag = ((Boolean)attrIsAttrTag.elementAt(paramCount)).booleanValue();
        // Inline attributes carry a String, and an attribute tag that is not request-time gives
        // its template data. A request-time attribute tag leaves value null, so the tag object
        // itself is stored.
        String value = null;
        if ( !isAttrTag )
        {
            value = (String)attrValues.elementAt(paramCount);
        }
        else if ( !isRTAttr )
        {
            JspAttributeTag _tempAttributeTag = (JspAttributeTag)attrValues.elementAt(paramCount);
            value = _tempAttributeTag.getTemplateData();
        }

		if ( name.equals("page") )
		{
			// page starts out null, so a second page attribute is rejected.
			if (page != null)
			{
				Object[] args = {"include","page"};
				System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
				return false;
			}
            if (value != null)
            {
                page = value;
                pageIsReqTimeAttr = isRTAttr;
                pageIsELAttr = isELAttr;
            }
            else
            {
                // The JspAttributeTag object is kept so that format can emit code that runs it and
                // captures its output.
                page = attrValues.elementAt(paramCount);
                pageIsAttrTag = true;
            }
		}
		else if ( name.equals("flush") ) 
		{
			if (flushVal != null)
			{
				Object[] args = {"include","flush"};
				System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"),args));
				return false;
			}
			// flush must be a literal; a request-time value is rejected before flushVal is set.
			if ( isRTAttr )
			{
				Object[] args = {"include", "flush"};
				System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
				return false;
			}
			flushVal = value;
		} 
		else if ( (name.startsWith("xmlns:") || (name.equals("xmlns"))) &&
            usesXmlSyntax )
        {
            // ignore any xml namespace attributes
        }
		else
		{
			Object[] args = {"include",name};
			System.out.println(MessageFormat.format(
					ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
			return false;
		}
	}
	if (page == null)
	{
		Object[] args = {"include","page"};
		System.out.println(MessageFormat.format(
				ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
		return false;
	}
	if (flushVal != null)
	{
		// Only the exact lowercase "true" sets flush, so "TRUE" or "false" both leave it false.
		if (flushVal.equals("true"))
		{
			flush = true;
		}
	}
	return true;
}

	/**
	 * Writes Java statements into the generated page. It first emits code that evaluates each
	 * request-time param attribute tag into a new local String, then writes the include call in
	 * the form that the page flags select.
	 */
	public void format(JspFormatInfo info)
	{
        String indent = info.indent;
        String varName = null;
        Boolean isRTAttr, isAttrTag;
        Vector dynParamNames = new Vector();
        for ( int ii = 0; ii < paramNames.size(); ii++ )
        {
            isRTAttr = (Boolean)paramIsRTAttr.elementAt(ii);
            isAttrTag = (Boolean)paramIsAttrTag.elementAt(ii);
            // Only params given by request-time attribute tags need generated evaluation code; the
            // names of their variables are gathered in dynParamNames and passed to
            // getParamQueryString.
            if ( isAttrTag && isRTAttr )
            {
                Object value = paramValues.elementAt(ii);
                String paramName = null;
                // The pushed body captures the attribute tag's output, and the generated finally
                // block pops it even if evaluation throws.
                println(info,indent + "out = (" + info.pageContext + ").pushBody();");
                int jj = 1;
                // Tries jsp_include_param1, 2 and so on until a name is not in beanIDs, then
                // registers it so later tags cannot reuse it; with jsp_include_param1 already
                // taken, for example, this picks jsp_include_param2.
                while ( true )
                {
                    paramName = "jsp_include_param" + jj;
                    if ( !info.parsedPage.beanIDs.contains(paramName) )
                    {
                        info.parsedPage.beanIDs.addElement(paramName);
                        dynParamNames.addElement(paramName);
                        println(info,indent + "String " + paramName + " = null;");
                        println(info,indent + "try {");
                        String origIndent = info.indent;
                        // The indent is deepened so the tag's code sits inside the generated try
                        // block, and its begin line and line count are recorded around the format
                        // call.
                        info.indent = info.indent + "    ";
                        ((JspAttributeTag)value).setFormatBeginLine(info.currentFormatLine);
                        ((JspAttributeTag)value).format(info);
                        ((JspAttributeTag)value).setFormatNumLines(info.currentFormatLine);
                        info.indent = origIndent;
                        println(info,indent + "    " + paramName + 
                            " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
                        println(info,indent + "} finally {");
                        println(info,indent + "    out = (" + info.pageContext + ").popBody();");
                        println(info,indent + "}");
                        break;
                    }
                    jj++;
                }
            }
        }
		String queryString = getParamQueryString(dynParamNames, info.parsedPage.ignoreEL());
        if ( pageIsELAttr )
        {
            // When the query string is not empty, it is joined with + after the page expression in
            // the generated call.
            if (queryString.length() > 0)
            {
                println(info,indent + "    (" + info.pageContext + ").include( " + 
                    formatAttributeValueWithExpression((String)page, info.parsedPage) + 
                    " + " + queryString + ", " + flush + " );");
            }
            else
            {
                println(info,indent + "    (" + info.pageContext + ").include( " + 
                    formatAttributeValueWithExpression((String)page, info.parsedPage) + 
                    ", " + flush + " );");
            }
        }
        else if ( pageIsReqTimeAttr )
        {
            if (queryString.length() > 0)
            {
                // String.valueOf lets a request-time expression of any type serve as the path.
                println(info,indent + "(" + info.pageContext + ").include( String.valueOf( " + 
                    page + " ) + " + queryString + ", " + flush + " );");
            }
            else
            {
                println(info,indent + "(" + info.pageContext + ").include( String.valueOf( " + 
                    page + " ), " + flush + " );");
            }
        }
		else
		{
            // A page supplied by an attribute tag is evaluated like the dynamic params, into a new
            // jsp_include_pageN variable, and the method returns right after emitting the include.
            if ( pageIsAttrTag )
            {
                println(info,indent + "out = (" + info.pageContext + ").pushBody();");
                int jj = 1;
                while ( true )
                {
                    varName = "jsp_include_page" + jj;
                    if ( !info.parsedPage.beanIDs.contains(varName) )
                    {
                        info.parsedPage.beanIDs.addElement(varName);
                        println(info,indent + "String " + varName + " = null;");
                        println(info,indent + "try {");
                        String origIndent = info.indent;
                        info.indent = info.indent + "    ";
                        ((JspAttributeTag)page).setFormatBeginLine(info.currentFormatLine);
                        ((JspAttributeTag)page).format(info);
                        ((JspAttributeTag)page).setFormatNumLines(info.currentFormatLine);
                        info.indent = origIndent;
                        println(info,indent + "    " + varName + 
                            " = ((javax.servlet.jsp.tagext.BodyContent)out).getString();");
                        println(info,indent + "} finally {");
                        println(info,indent + "    out = (" + info.pageContext + ").popBody();");
                        println(info,indent + "}");

                        if (queryString.length() > 0)
                        {
                            println(info,indent + "(" + info.pageContext + ").include( " + 
                                varName + " + " + queryString + ", " + flush + " );");
                        }
                        else
                        {
                            println(info,indent + "(" + info.pageContext + ").include( " + 
                                varName + ", " + flush + " );");
                        }
                        return;
                    }
                    jj++;
                }
            }
            
			// A literal page is placed between double quotes in the generated source.
			if (queryString.length() > 0)
			{
				println(info,indent + "(" + info.pageContext + ").include( \"" + page + 
					"\" + " + queryString + ", " + flush + " );");
			}
			else
			{
				println(info,indent + "(" + info.pageContext + ").include( \"" + page + 
					"\", " + flush + " );");
			}
		}
	}
    /**
     * Source map entries are written for the tag itself first, then for its attributes, then for
     * its params.
     */
    public void formatSMAP( JspSMAPFormatInfo info )
	{
        formatSMAPTag(info);
        formatSMAPAttrs(info);
        formatSMAPParams(info);
    }

    /**
     * Appends this action to the XML view with an id taken from jspId and returns the next unused
     * id, counting any ids used by body tags; with jspId 5 and no body, for example, the element
     * gets id 5 and 6 is returned.
     */
    public int formatXmlView ( StringBuffer sb, String prefix, int jspId, 
        JspParsedPage parsedPage )
    {
        sb.append("<" + prefix + "include " + prefix + "id=\"" + jspId++ + "\" ");
        if ( isRootElementInIncludedXmlFile )
        {
            // When isRootElementInIncludedXmlFile is set, the element also declares an empty
            // default namespace.
            sb.append("xmlns=\"\" ");
        }
        formatAttributesForXmlView(sb, parsedPage.ignoreEL());
        if ( parsedBody != null )
        {
            sb.append(">");
            sb.append(ServletExec.NL);
            for ( int ii = 0; ii < parsedBody.getValidatePageTagSize(); ii++ )
            {
                // Each body tag formats itself and returns the next id, which is passed on through
                // the loop.
                jspId = parsedBody.getValidatePageTag(ii).formatXmlView(sb, prefix, jspId, parsedBody);
            }
            sb.append("</" + prefix + "include>");
        }
        else
        {
            sb.append("/>");
        }
        sb.append(ServletExec.NL);

        return jspId;
    }
}
