/*
 * Handles the <jsp:body> standard action, which supplies the body of an enclosing standard or
 * custom action, in both XML and ordinary JSP syntax. parseXml or parse reads from the enclosing
 * page whether a simple tag's body is tag dependent. If it is, the body text is kept as one
 * template data tag; otherwise it is parsed recursively into parsedBody. The later passes read
 * that flag and parsedBody, so a parse method must run first: formatXmlView writes the JSPX form,
 * format generates code for each body element, and formatSMAP maps source lines.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

/**
 * The <jsp:body> tag
 * Although <jsp:element> has a body
 * this is only for defining the
 * body of a standard or custom action
*/
final
public
class JspBodyTag
extends JspBaseTag
{
    /**
     * Copied from the enclosing page during parsing. It decides whether the body stays raw text or
     * is parsed as JSP, and formatXmlView and formatSMAP read it again.
     */
    private boolean simpleTagBodyIsTagDependent;

    // process a JSP page in XML syntax
    @Override
    public
    boolean parseXml ( JspParseXmlInfo info )
    {
        Node childNode = info.currentNode.getFirstChild ();
        // An empty <jsp:body/> element has no child and is rejected.
        if ( childNode == null )
        {
            Object[] args = { "body" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BODY_REQUIRED" ), args ));
            return false;
        }

        simpleTagBodyIsTagDependent = info.parsedPage.getSimpleTagBodyIsTagDependent();

        // parse the body of the <jsp:body> tag
        parsedBody = new JspParsedPage( info.parsedPage );

        if ( simpleTagBodyIsTagDependent )
        {
            // put the text of the <jsp:body> tag into filedata
            filedata = "";
            // Collection starts from an empty buffer with bodyEnd -1; if bodyEnd is still -1
            // afterwards, formatXmlView reads filedata through its end.
            bodyBegin = 0;
            bodyEnd = -1;
            if ( !parseXmlNodeForTagDependentFiledata ( info.currentNode ) )
            {
                return false;
            }

            // create a JspTemplateDataTag for this body
            JspTemplateDataTag templTag =
                new JspTemplateDataTag ( filedata,
                                         bodyBegin,
                                         bodyEnd,
                                         info.jspServlet.generateSMAP,
                                         0, // start at line index 0
                                         sourcePath );

            // validate the template expressions
            if ( !templTag.validTemplateExpressions ( info.parsedPage ) )
            {
                return false;
            }

            // add it to parsedBody
            parsedBody.addServiceTag ( templTag );
            // The same tag goes into both lists: the service list drives code generation in format
            // and the validate list drives formatXmlView.
            parsedBody.addValidatePageTag ( templTag );

            return true;
        }

        else
        {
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
        }

        return true;
    }

    // process a JSP page in non-XML syntax
    @Override
    public
    int parse ( JspParseInfo info )
    {
        filedata = info.filedata;
        simpleTagBodyIsTagDependent = info.parsedPage.getSimpleTagBodyIsTagDependent();
        bodyBegin = info.nextpos + "<jsp:body".length();
        StringBuffer hasBodyFlag = new StringBuffer();
        int pos = findClosingTag( bodyBegin, hasBodyFlag );

        if ( pos == -1 )
        {
            Object[] args = { "body" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
            return -1;
        }

        // Unless the flag reads true, the start tag is reported as missing its required body.
        if (!hasBodyFlag.toString().equalsIgnoreCase( "true" ))
        {
            Object[] args = { "body" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BODY_REQUIRED" ), args ));
            return -1;
        }

        bodyBegin = pos+1;
        // The first following </jsp:body> ends the body; bodyEnd is its start and is exclusive at
        // this point.
        bodyEnd = filedata.indexOf( "</jsp:body>", bodyBegin );

        if ( bodyEnd == -1 )
        {
            Object[] args = { "body" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
            return -1;
        }

        parsedBody = new JspParsedPage( info.parsedPage );
        parsedBody.setEncoding ( info.parsedPage.getEncoding() );

        if ( !simpleTagBodyIsTagDependent )
        {
            try
            {
                // The body is converted to bytes in the page's encoding and parsed as its own page
                // into parsedBody; an unsupported encoding is logged and fails the parse.
                int lineOffset = getLineOffset ( info.jspServlet, info.nextpos );
                if ( !info.jspServlet.parseFile ( info.req, filedata.substring( bodyBegin, bodyEnd ).getBytes( parsedBody.getEncoding() ),
                    parsedBody, info.isTagFile, info.filename, lineOffset, sourcePath ) )
                    return -1;
            }

            catch ( UnsupportedEncodingException e )
            {
                ServletExec.logException ( e );
                return -1;
            }
        }

        else
        {
            // bodyEnd - 1 passes the inclusive last character before </jsp:body>, matching the
            // inclusive end used by formatXmlView.
            JspTemplateDataTag templTag =
                new JspTemplateDataTag ( filedata,
                                         bodyBegin,
                                         bodyEnd - 1,
                                         info.jspServlet.generateSMAP,
                                         startLine - 1,
                                         sourcePath );
            // validate the template expressions
            if ( !templTag.validTemplateExpressions ( info.parsedPage ) )
            {
                return -1;
            }

            parsedBody.addServiceTag ( templTag );
            parsedBody.addValidatePageTag ( templTag );
        }

        // From here bodyEnd is the inclusive last body character. For example, a closing tag at 50
        // gives bodyEnd 49 and a return of 49 + 11 + 1 = 61, the index just after </jsp:body>.
        bodyEnd--;
        return bodyEnd +  "</jsp:body>".length() + 1;
    }


    // formats this element as it would be represented in a JSPX page
    @Override
    public
    int formatXmlView ( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage )
    {
        sb.append ( "<" + prefix + "body "
            + prefix + "id=\"" + jspId++ + "\"" );

        // xmlns="" undeclares any inherited default namespace when this element is the root of an
        // included XML file.
        if ( isRootElementInIncludedXmlFile )
            sb.append ( " xmlns=\"\"" );

        sb.append ( ">" );
        sb.append ( ServletExec.NL );

        if ( simpleTagBodyIsTagDependent )
        {
            // bodyEnd is -1 only when left unset on the XML path; otherwise it is the inclusive
            // last character of the body.
            if ( bodyEnd == -1 )
                sb.append ( escapeForXmlView( filedata.substring( bodyBegin ) ) );
            else
                sb.append ( escapeForXmlView( filedata.substring( bodyBegin, bodyEnd + 1 ) ) );
        }

        else
        {
            // Each nested tag writes its own view and returns the next free id, which is passed to
            // the following tag and finally returned to the caller.
            for ( int i=0; i<parsedBody.getValidatePageTagSize(); i++ )
            {
                JspBaseTag tag = parsedBody.getValidatePageTag( i );
                jspId = tag.formatXmlView( sb, prefix, jspId, parsedBody );
            }
        }

        sb.append ( "</" + prefix 
            + "body>" );
        sb.append ( ServletExec.NL );

        return jspId;        
    }


    @Override
    public
    void format ( JspFormatInfo info )
    {
        // Handle the parsedBody
        for( int i=0; i<parsedBody.getServiceTagSize(); i++ )
        {
            JspBaseTag tag = parsedBody.getServiceTag( i );

            // Each tag gets the output line where its code starts and, after formatting, the line
            // reached, from which its line count is set.
            tag.setFormatBeginLine( info.currentFormatLine ); 
            tag.format( info );
            tag.setFormatNumLines( info.currentFormatLine ); 
        }
    }


    @Override
    public
    void formatSMAP ( JspSMAPFormatInfo info )
    {
        // a tag dependent body is not mapped
        formatSMAPTag( info );

        // For a tag-dependent body only the tag itself is mapped, because that body was not parsed
        // into elements of its own.
        if ( !simpleTagBodyIsTagDependent )
        {
            formatSMAPBody( info , parsedBody );
        }
    }

}
