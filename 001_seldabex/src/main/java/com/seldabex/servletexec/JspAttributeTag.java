package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Node;

/*
 * The <jsp:attribute> standard action.
 * 
 * This can only show up inside of a standard or custom action tag.
 * It sets the attribute named by the name attribute
 * to the body of the <jsp:attribute> tag.
*/
final
public
class JspAttributeTag //////////////////////////////////////////////////////////////////////////////////// JspAttributeTag
extends JspBaseTag
{
    private String  attrName = null;
    private boolean trim = true;


    // parse the XML source coming from the XML parser
    @Override
    public
    boolean parseXml ( JspParseXmlInfo info )
    {
        // In XML syntax an empty element has no child node, and a body is required.
        Node childNode = info.currentNode.getFirstChild();
        if ( childNode == null )
        {
            Object[] args = { "attribute" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BODY_REQUIRED" ), args ));
            return false;
        }

        // extract the XML attributes of the <jsp:attribute> tag
        if ( !extractXmlAttributes ( info ) )
        {
            return false;
        }

        // verify the attributes of our attribute name and value
        if ( !storeAttributes ( info.parsedPage, true ) )
        {
            return false;
        }

        // parse the body of the <jsp:attribute> tag
        parsedBody = new JspParsedPage( info.parsedPage );

        if ( !info.jspServlet.parseXmlNode ( info.req,
                childNode,
                parsedBody,
                info.isTagFile,
                info.filename,
                sourcePath,
                info.rootNodeLocation,
                functionMapperName ) )
        {
            return false;
        }

        // if <jsp:attribute> tag contains only xmlfragment
        // objects, create a single JspTemplateDataTag to
        // represent the XML text, and set parsedBody
        // to contain only this one JspTemplateDataTag
        if ( containsOnlyXmlFragments () )
        {
            // put the text of the <jsp:attribute> tag into filedata
            filedata = "";
            bodyBegin = 0;
            // bodyEnd is -1 before the body text is collected; parseXmlNodeForFiledata is expected
            // to fill filedata and set the bounds.
            bodyEnd = -1;
            if ( !parseXmlNodeForFiledata ( info.currentNode ) )
            {
                return false;
            }

            // trim the attribute value, if required
            if ( trim )
            {
                filedata = filedata.trim ();
            }

            // create a JspTemplateDataTag for this attribute
            JspTemplateDataTag templTag =
                new JspTemplateDataTag ( filedata,
                                         bodyBegin,
                                         bodyEnd,
                                         info.jspServlet.generateSMAP,
                                         startLine - 1,
                                         sourcePath );
            // validate the template expressions
            if ( !templTag.validTemplateExpressions ( info.parsedPage ) )
            {
                return false;
            }

            // replace parsedBody with a new one holding only the
            // JspTemplateDataTag, as service and validatePage item
            parsedBody = new JspParsedPage( info.parsedPage );
            parsedBody.addServiceTag ( templTag );
            parsedBody.addValidatePageTag ( templTag );
        }

        // verify the attribute value
        if ( !verifyAttributeValue ( info.parsedPage.getTagAction() ) )
        {
            return false;
        }

        return true;
    }


    // return true if the body of <jsp:attribute> only contains xmlfragments
    private
    boolean containsOnlyXmlFragments ()
    {
        for ( int i = 0; i < parsedBody.getServiceTagSize (); i++ )
        {
            if ( !( parsedBody.getServiceTag ( i ) instanceof JspXmlFragment ) )
            {
                return false;
            }
        }

        return true;
    }


    // parse the <jsp:attribute> tag from the page text
    @Override
    public
    int parse ( JspParseInfo info )
    {
        filedata = info.filedata;
        bodyBegin = info.nextpos + "<jsp:attribute".length();
        StringBuffer hasBodyFlag = new StringBuffer();
        int pos = findClosingTag( bodyBegin, hasBodyFlag );
        if ( pos == -1 )
        {
            Object[] args = { "attribute" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
            return -1;
        }

        // A self-closing <jsp:attribute/> leaves the flag other than "true" and is rejected, since
        // the value comes from the body.
        if ( !hasBodyFlag.toString().equalsIgnoreCase( "true" ))
        {
            Object[] args = { "attribute" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BODY_REQUIRED" ), args ));
            return -1;
        }

        if ( !extractAttributes ( 
                filedata.substring( bodyBegin, pos ),
                info.parsedPage.getScriptingInvalid(),
                info.parsedPage.ignoreEL(), null ))
        {
            return -1;
        }

        if ( !storeAttributes ( info.parsedPage, false ))
        {
            return -1;
        }

        bodyBegin = pos+1;
        bodyEnd = bodyBegin;

        // The start and end markers are passed so nested <jsp:attribute> elements are matched to
        // their own close tags.
        findBodyEnd ("<jsp:attribute", "</jsp:attribute>");

        if ( bodyEnd == filedata.length() )
        {
            Object[] args = { "attribute" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
            return -1;
        }

        // bodyEnd then points at the last body character, before the '<' of the close tag.
        bodyEnd = bodyEnd-1;

        String value = extractAttributeValue ();
        if ( trim ) value = value.trim();

        parsedBody = new JspParsedPage( info.parsedPage );
        parsedBody.setEncoding ( info.parsedPage.getEncoding() );

        try
        {
            int lineOffset = getLineOffset ( info.jspServlet, info.nextpos );
            // Trimming drops leading blank lines, so each one counts toward lineOffset to keep
            // SMAP line numbers aligned. CRLF counts once: for "\r\n  x" the offset grows by 1.
            if( trim && info.jspServlet.generateSMAP )
            {
                // count the line breaks removed by trimming the value
                String tmp = extractAttributeValue();
               
                for( int i = 0; i < tmp.length(); i ++ )
                {
                    if( tmp.charAt( i ) == '\r' )
                    {
                        ++ lineOffset;
                        if( ( i + 1 ) < tmp.length())
                        {
                            if( tmp.charAt( i + 1 ) == '\n' )
                                i++;
                        }
                    }
                    else if( tmp.charAt( i ) == '\n' )
                        ++ lineOffset;
                    else if (( tmp.charAt( i ) != ' ' ) && ( tmp.charAt( i ) != '\t' ))
                        break;
                }
            }
            
            if ( !info.jspServlet.parseFile ( info.req, value.getBytes( parsedBody.getEncoding() ),
                                          parsedBody, info.isTagFile, info.filename, lineOffset, sourcePath ))
            {
                return -1;
            }
        }

        catch ( UnsupportedEncodingException e )
        {
            ServletExec.logException ( e );
            return -1;
        }

        if ( !verifyAttributeValue ( info.parsedPage.getTagAction() ))
        {
            return -1;
        }

        // Points just past "</jsp:attribute>": bodyEnd + 1 is the '<', plus the close tag's
        // length.
        return bodyEnd + "</jsp:attribute>".length() + 1;
    }

    /**
     * Accepts only name, which is required, and trim, each at most once and never as a runtime
     * expression. xmlns attributes are allowed in XML syntax only. Any trim value other than
     * "true", ignoring case, turns trimming off.
     */
    private
    boolean storeAttributes ( JspParsedPage parsedPage, boolean usesXmlSyntax )
    {
        boolean trimSet = false;

        if ( attrNames.size() == 0 )
        {
            Object[] args = { "attribute" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED" ), args ));
            return false;
        }

        for ( int i = 0; i < attrNames.size(); i++ )
        {
            String name = (String)attrNames.elementAt( i );
            String value = (String)attrValues.elementAt( i );
            boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt( i )).booleanValue();

            if ( name.equals( "name" ) )
            {
                if ( attrName != null )
                {
                    Object[] args = { "attribute", "name" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ));
                    return false;
                }

                if ( isRTAttr )
                {
                    Object[] args = { "attribute", "name" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ));
                    return false;
                }

                attrName = value;
            }

            else if ( name.equals( "trim" ) )
            {
                if ( trimSet )
                {
                    Object[] args = { "attribute", "trim" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ));
                    return false;
                }

                if ( isRTAttr )
                {
                    Object[] args = { "attribute", "trim" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ));
                    return false;
                }

                trimSet = true;

                if ( value.equalsIgnoreCase( "true" ) )
                {
                    trim = true;
                }

                else
                {
                    trim = false;
                }
            }
            else if ( name.startsWith( "xmlns:" ) || name.equals( "xmlns" ) )
            {
                // namespace attributes are only allowed in XML syntax
                if ( !usesXmlSyntax )
                {
                    Object[] args = { "attribute", name };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ));
                    return false;
                }
            }

            else
            {
                Object[] args = { "attribute", name };
                System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ));
                return false;
            }
        }

        if ( attrName == null )
        {
            Object[] args = { "attribute", "name" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ));
            return false;
        }

        return true;
    }


    // formats this element as it would be represented in a JSPX page
    @Override
    public
    int formatXmlView ( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage )
    {
        sb.append ( "<" + prefix + "attribute "
            + prefix + "id=\"" + jspId++ + "\" " );

        if ( isRootElementInIncludedXmlFile )
            sb.append ( "xmlns=\"\" " );

        formatAttributesForXmlView ( sb, parsedPage.ignoreEL() );
        sb.append ( ">" );
        sb.append ( ServletExec.NL );

        for ( int i=0; i<parsedBody.getValidatePageTagSize(); i++ )
        {
            JspBaseTag tag = parsedBody.getValidatePageTag( i );
            jspId = tag.formatXmlView( sb, prefix, jspId, parsedBody );
        }

        sb.append ( "</" + prefix 
            + "attribute>" );
        sb.append ( ServletExec.NL );

        return jspId;        
    }


    @Override
    public
    void format ( JspFormatInfo info )
    {
        // Handle the parsedBody
        for ( int i=0; i<parsedBody.getServiceTagSize(); i++ )
        {
            JspBaseTag tag = parsedBody.getServiceTag( i );

            tag.setFormatBeginLine( info.currentFormatLine ); 
            tag.format( info );
            tag.setFormatNumLines( info.currentFormatLine ); 
        }
    }


    @Override
    public
    void formatSMAP ( JspSMAPFormatInfo info )
    {
        // the body is only mapped when it holds dynamic elements
        formatSMAPTag( info );

        if ( containsDynamicElements() )
        {
            formatSMAPBody( info , parsedBody );
        }
    }

    private
    String extractAttributeValue ()
    {
        // getBodyData gives null for an empty body
        String value = getBodyData();
        return ( value == null ) ? "" : value;
    }

    /**
     * Appends one entry to each of the parallel vectors, so they must stay the same length. The
     * value stored is this tag, not a string.
     */
    public
    void addAttribute ( Vector names, Vector values, Vector isRTAttr, Vector isELAttr, Vector isAttrTag )
    {
        names.addElement ( attrName );
        values.addElement ( this );

        // Dynamic bodies are runtime but not EL; template-only text with an expression is runtime
        // EL; anything else is a static value.
        if ( containsDynamicElements() )
        {
            isRTAttr.addElement ( Boolean.TRUE );
            isELAttr.addElement ( Boolean.FALSE );
        }

        else if ( containsExpression() )
        {
            isRTAttr.addElement ( Boolean.TRUE );
            isELAttr.addElement ( Boolean.TRUE );
        }

        else
        {
            isRTAttr.addElement ( Boolean.FALSE );
            isELAttr.addElement ( Boolean.FALSE );
        }

        isAttrTag.addElement ( Boolean.TRUE );
    }

    /**
     * Assumes the body is exactly one JspTemplateDataTag; callers check containsDynamicElements
     * first.
     */
    public
    String getTemplateData()
    {
        // An empty body is the empty string.
        if ( parsedBody.getServiceTagSize() == 0 )
            return "";

        JspTemplateDataTag tag = (JspTemplateDataTag)parsedBody.getServiceTag( 0 );
        return tag.getTemplateData();
    }


    @Override
    public
    JspParsedPage getParsedBody ()
    {
        return parsedBody;
    }


    // verify that the attribute meets the Tag action
    // attribute requirements in the TLD for this action
    private
    boolean verifyAttributeValue ( JspTagAction tagAction )
    {
        if ( tagAction != null )
        {
            JspTagActionAttr actionAttr =
                (JspTagActionAttr)tagAction.attributes.get( attrName );

            // Names not declared in the TLD pass here.
            if ( actionAttr != null )
            {
                if ( actionAttr.fragment )
                {
                    // if the body of the attribute contains
                    // any scriptlets or template expressions, it's not a fragment
                    if ( containsScriptletsOrExpressions( parsedBody ) )
                    {
                        Object[] args = { attrName };
                        System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_BAD_JSP_FRAGMENT" ), args ));
                        return false;
                    }
                }

                else if ( !actionAttr.rtexprvalue && containsDynamicElements() )
                {
                    Object[] args = { attrName };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_BAD_ATTR_VALUE" ), args ));
                    return false;
                }
            }
        }

        return true;
    }


    // return true if the attribute body contains any dynamic elements
    // such as expressions, scriptlets, actions, etc.
    public
    boolean containsDynamicElements ()
    {
        // If more than one element is in the body, then it is
        // compose of more than just template data
        if ( parsedBody.getServiceTagSize() > 1 )
            return true;

        // An empty body holds no dynamic elements.
        if ( parsedBody.getServiceTagSize() == 0 )
            return false;

        JspBaseTag tag = parsedBody.getServiceTag( 0 );

        if ( !( tag instanceof JspTemplateDataTag ))
            return true;

        return false;
    }


    // return true if the attribute body is template data only
    // and that template data contains a template expression
    public
    boolean containsExpression ()
    {
        // If more than one element is in the body, then it is
        // compose of more than just template data
        if ( parsedBody.getServiceTagSize() != 1 )
            return false;

        JspBaseTag tag = parsedBody.getServiceTag( 0 );

        if ( !( tag instanceof JspTemplateDataTag ))
            return false;

        if ( nextTemplateExpression ( getTemplateData(), 0 ) == -1 )
            return false;

        return true;
    }
}
