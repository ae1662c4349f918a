/*
 * Parses a jsp:getProperty action in native or XML syntax, checks its name and property
 * attributes, and generates Java that prints the named property of an object found in page-context
 * scope. parse or parseXml fills the inherited attribute vectors, including any jsp:attribute
 * children found in a body, and storeAttributes then copies the two required values into beanName
 * and property. format reads only those two fields, so it relies on a successful parse;
 * formatXmlView and formatSMAP write the XML view and source-map entries from the same state.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

public final class JspGetPropertyTag extends JspBaseTag 
{
    //
    // jsp:getProperty attributes
    //
    private String beanName = null;
    /**
     * Both fields stay null until storeAttributes assigns them, and a non-null value there marks a
     * duplicate.
     */
    private String property = null;

    //
    // jsp:getProperty in an xml jsp file
    //
    public boolean parseXml (JspParseXmlInfo parseInfo) 
    {
	if (!extractXmlAttributes(parseInfo)) {return false;}

	Node child = parseInfo.currentNode.getFirstChild();
	// An element with no children is checked directly, with XML syntax allowing xmlns attributes.
	if (child == null) {return storeAttributes(true);}

	// Parse the body of the jsp:getProperty tag looking for attribute tags contents.
	parsedBody = new JspParsedPage(parseInfo.parsedPage);
	// Only the attribute-body tag set is accepted in this body, with no param tags as jsp:forward
	// allows.
	if (!parseInfo.jspServlet.parseXmlBodyNode(parseInfo.req,
						   child,
						   parsedBody,
						   parseInfo.isTagFile,
						   parseInfo.filename,
						   JspServlet.xmlAttrBodyTags,
						   sourcePath,
						   parseInfo.rootNodeLocation,
						   functionMapperName)) 
        {
	    return false;
	}

	// Look for one or more attribute tags
	if (parsedBody.getAttributeTagSize() > 0)
	    for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) 
            {
	        // Each jsp:attribute child appends itself to the attribute vectors so it is checked
	        // like an inline attribute; with none the body is dropped and the XML view becomes
	        // self-closing.
	        JspAttributeTag tag = parsedBody.getAttributeTag(i);
		tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
	    }
	else
            parsedBody = null;
	return storeAttributes(true);
    }

    public int parse (JspParseInfo parseInfo) 
    {
	filedata  = parseInfo.filedata;
	// "<jsp:getProperty" is 16 characters, so a tag whose '<' is at nextpos 10 is scanned from 26.
	bodyBegin = parseInfo.nextpos + "<jsp:getProperty".length();
	boolean   hasBody        = false;
	StringBuffer endTagFound = new StringBuffer();
	int pos = findClosingTag( bodyBegin, endTagFound );
	if (pos == -1) 
        {
            Object[] args = { "getProperty" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
	    return -1;
	}

	// The text before pos holds the attributes, and endTagFound reads "true" when the start tag
	// opens a body.
	if (endTagFound.toString().equalsIgnoreCase("true")) {hasBody = true;}

	if (!extractAttributes( filedata.substring( bodyBegin, pos ),
                                parseInfo.parsedPage.getScriptingInvalid(),
                                parseInfo.parsedPage.ignoreEL(),
				null)) 
        {
	    return -1;
	}

	// A tag without a body is complete here, and the caller resumes just after the start tag.
	if (!hasBody) 
        {
            if (!storeAttributes(false)) {return -1;}
            return pos+1;
        }
        bodyBegin = pos + 1;
	// The body ends at the first closing tag after the start tag.
	bodyEnd = filedata.indexOf( "</jsp:getProperty>", bodyBegin );
	if (bodyEnd == -1) 
        {
            Object[] args = { "getProperty" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
	    return -1;
	}

	//
	// Parse the body of the <jsp:getProperty> tag looking for <jsp:attribute> bodies
	//
	parsedBody = new JspParsedPage( parseInfo.parsedPage );
	// The body bytes are produced with this encoding, so it must match the page's before
	// parseTagBody runs.
	parsedBody.setEncoding(parseInfo.parsedPage.getEncoding());
	try 
        {
            int lineOffset = getLineOffset(parseInfo.jspServlet,
                                           parseInfo.nextpos);
	    if (!parseInfo.jspServlet.parseTagBody( parseInfo.req,
                    filedata.substring(bodyBegin,bodyEnd).getBytes(
                                               parsedBody.getEncoding() ),
                    parsedBody,
                    parseInfo.isTagFile,
                    parseInfo.filename,
                    JspServlet.attrBodyTags,
                    JspServlet.attrBodyTagClass,
                    lineOffset,
		    sourcePath)) 
            {
	        return -1;
	    }
	}
        catch( java.io.UnsupportedEncodingException e )
        {
            ServletExec.logException( e );
            return -1;
        }

	// Look for one or more attribute tags
	if (parsedBody.getAttributeTagSize() > 0) 
        {
	    for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) 
            {
		JspAttributeTag tag = parsedBody.getAttributeTag(i);
		tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
	    }
	}
	else
	    parsedBody = null;

	if (!storeAttributes(false)) {return -1;}
	// Return the position just past the closing tag
	bodyEnd--;
	// The result is bodyEnd plus 18, the length of "</jsp:getProperty>"; bodyEnd 300 returns 318.
	return bodyEnd+1+"</jsp:getProperty>".length();
    }

    /**
     * Requires exactly one name and one property, both as fixed text, allows xmlns only in XML
     * syntax and rejects any other name; each error is printed and returns false.
     */
    private boolean storeAttributes (boolean usesXmlSyntax) 
    {
	// At least one attribute is required
	if (attrNames.size() == 0) 
        {
            Object[] args = { "getProperty" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED" ), args ));
	    return false;
	}

        int i;
	for (i=0; i<attrNames.size(); i++) 
        {
	    String  name        = (String)attrNames.elementAt(i);
	    boolean isRTAttr    = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
	    boolean isAttrTag   = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();
	    // value stays null only for a request-time jsp:attribute, and the isRTAttr checks below
	    // reject that case before null could be stored.
	    String  value    = null;
            if (!isAttrTag) 
            {
		value = (String)attrValues.elementAt(i);
	    } 
            else
            if (!isRTAttr)
            {
                JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt(i);
                value = tag.getTemplateData();
            }
            if (name.equals( "name" )) 
            {
		if (beanName != null) 
                {
                    Object[] args = { "getProperty", "name" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ));
		    return false;
		}
		// format writes both values into quoted string literals, so a request-time value is
		// refused.
		if (isRTAttr) 
                {
                    Object[] args = { "getProperty", "name" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ));
		    return false;
		}
		beanName = value;
	    } 
            else 
            if (name.equals( "property" )) 
            {
		if (property != null) 
                {
                    Object[] args = { "getProperty", "property" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ));
		    return false;
		}
		if (isRTAttr) 
                {
                    Object[] args = { "getProperty", "property" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ));
		    return false;
		}
		property = value;
	    } 
            else 
            if (name.startsWith( "xmlns:" ) 
                  || name.equals( "xmlns" ))
            {
		if (!usesXmlSyntax) 
                {
                    Object[] args = { "getProperty", name };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ));
		    return false;
		}
	    } 
            else 
            {
                Object[] args = { "getProperty", name };
                System.out.println(MessageFormat.format(
                    ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ));
	        return false;
	    }
	}

	// Both attributes are required, so a missing one is reported after all names have been
	// checked.
	if (beanName == null) 
        {
            Object[] args = { "getProperty", "name" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ));
	    return false;
	}
	if (property == null) 
        {
            Object[] args = { "getProperty", "property" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ));
	    return false;
	}
	return true;
    }

    /**
     * Writes the XML view element with one id for itself, passes the counter through the body tags
     * and returns the next unused id.
     */
    public int formatXmlView (StringBuffer      sb, 
                              String            prefix, 
                              int               jspId,
                              JspParsedPage   parsedPage) 
    {
	sb.append( "<"+prefix+"getProperty "+prefix+"id=\""+(jspId++)+"\" " );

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
	    // Try and unravel the jsp:getProperty tag's body looking for <jsp:attribute>'s
            int i;
	    for (i=0; i<parsedBody.getValidatePageTagSize(); i++) 
            {
		jspId = parsedBody.getValidatePageTag(i).formatXmlView( sb, prefix, jspId, parsedBody );
	    }
	    sb.append( "</"+prefix+"getProperty>" );
	}
        sb.append( ServletExec.NL );
	return jspId;
    }

    /**
     * The generated code looks the object up with findAttribute, throws IllegalArgumentException
     * if it is absent, and prints JspServlet.getProperty for the property; the outer braces keep
     * the local variable bean from clashing with other generated code.
     */
    public void format (JspFormatInfo info) 
    {
	String indent = info.indent;

	println( info, indent + "{" );
	println( info, indent + "    Object bean = (" + info.pageContext + ").findAttribute( \"" + beanName + "\" );" );
	println( info, indent + "    if ( bean == null )" );
	println( info,
                 indent + "        throw new IllegalArgumentException( \"The object '" + beanName + "' must be defined before the getProperty action\" );" );

	println( info, indent + "    out.print( JspServlet.getProperty( bean, \"" + property + "\" ) );" );

	println( info, indent + "}" );
    }

    public void formatSMAP (JspSMAPFormatInfo info) 
    {
        formatSMAPTag(info);
        // Only the tag and its attributes get source-map entries, since this tag collects no
        // params.
        formatSMAPAttrs(info);
    }
}
