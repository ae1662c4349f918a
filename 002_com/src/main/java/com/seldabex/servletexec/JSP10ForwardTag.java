package com.seldabex.servletexec;

import java.io.PrintStream;
import java.text.MessageFormat;

final public class JSP10ForwardTag
    extends JSP10Tag
{
    private String page;
    private boolean pageIsReqTimeAttr = false;

    public boolean parseXml( JSP10ParseXmlInfo info )
    {
        extractXmlAttributes( info.currentNode );

        if ( !storeAttributes() )
            return ( false );

        return ( parseXmlNodeForParamTags( info.currentNode,
                                           info.parsedPage.getJspElementPrefix() ) );
    }

    public int parse(JSP10ParseInfo info)
    {
        int pos;
        boolean hasBody = false;

        filedata = info.filedata;
        // Attributes are scanned from just past "<jsp:forward".
        bodyBegin = info.nextpos + "<jsp:forward".length();
        StringBuffer hasBodyFlag = new StringBuffer();

        pos = findClosingTag( bodyBegin, hasBodyFlag );

        if (pos == -1)
        {
            Object args[] = { "forward" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        // findClosingTag reports through hasBodyFlag whether the tag ended with ">" rather than
        // "/>".
        if ( hasBodyFlag.toString().equalsIgnoreCase( "true" ) )
        {
            hasBody = true;
        }

        //this substring includes everything between <jsp:forward and " />"
        if ( !extractAttributes( filedata.substring( bodyBegin, pos ) ) )
            return ( -1 );

        if ( !storeAttributes() )
            return ( -1 );

        //no body to the <jsp:forward ... /> tag
        if ( !hasBody )
            return ( pos + 1 );

        //the tag at <filedata,pos> has a body which may contain
        //<jsp:param > tags
        bodyBegin = pos + 1;
        // Only the first closing tag is matched, so nested forward tags are not supported.
        bodyEnd = filedata.indexOf("</jsp:forward>", bodyBegin);

        if (bodyEnd == -1)
        {
            Object args[] = { "forward" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        //group all the <jsp:param ... /> tags into paramNames,
        //paramValues, and paramIsRTAttr variables in
        //parseBodyForParamTags()
        if ( !parseBodyForParamTags( filedata.substring( bodyBegin, bodyEnd ) ) )
            return ( -1 );

        //bodyEnd should really point to the last character before
        //the </jsp:forward> tag has started (which should be
        //whitespace except for the <jsp:param ... /> tags
        bodyEnd --;

        //the next token to be parsed is the characters
        //past the greater than '>' of the </jsp:forward>
        return ( ( bodyEnd + 1 ) + "</jsp:forward>".length() );
    }

    private boolean storeAttributes()
    {
        String name;

        // Exactly one attribute, named "page", is accepted.
        if ( attrNames.size() == 0 )
        {
            Object args[] = { "forward" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                                                    "ERR_JSP_ATTR_REQUIRED"),
                                                    args));
            return ( false );
        }

        if ( attrNames.size() > 1 )
        {
            Object args[] = { "forward" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                                                    "ERR_JSP_ONLY_ONE_ATTR"),
                                                    args));
            return ( false );
        }

        name = ( String )attrNames.elementAt( 0 );

        if ( !name.equals( "page" ) )
        {
            Object args[] = { "forward", "page", name };
            System.out.println(MessageFormat.format(
                                    ErrorMsg.getMessage( "ERR_JSP_ONLY_ATTR" ),
                                    args));
            return ( false );
        }

        page = ( String )attrValues.elementAt( 0 );
        // A request-time page value is emitted as a Java expression, not as a quoted literal.
        pageIsReqTimeAttr = ( ( Boolean )attrIsRTAttr.elementAt( 0 ) ).booleanValue();

        return ( true );
    }

    /**
     * The <code>formatXml</code> method converts a JSP:Forward element
     * to its XML representation.
     *
     * @param sb a <code>StringBuffer</code> in which to place the result
     * of this method.
     * @param prefix a <code>String</code> containing the prefix to be
     * prepended to each element of the JSP.
     */
    public void formatXml( StringBuffer sb, String prefix )
    {
        sb.append( "<" +  prefix + "forward " );

        formatAttributesXml( sb );

        if ( this.paramNames.size() > 0 )
        {
            sb.append( ">" );
            formatParamsXml( sb, prefix );
            sb.append( "</" + prefix + "forward>" );
        }
        else
        {
            sb.append( "/>" );
        }
        sb.append( ServletExec.NL );
    }

    public void format(JSP10FormatInfo info)
    {
        PrintStream out = info.out;
        String indent = info.indent;

        // The "if ( true )" wrapper keeps the statements after the generated return reachable as
        // far as the compiler can tell.
        out.println(indent + "if ( true )");
        out.println(indent + "{");

        String queryString = this.getParamQueryString();

        if (this.pageIsReqTimeAttr)
        {
            if (queryString.length() > 0)
            {
                out.println(indent
                    + "    pageContext.forward( String.valueOf( "
                    + page
                    + " ) + "
                    + queryString
                    + " );");
            }
            else
            {
                out.println(indent + "    pageContext.forward( String.valueOf( " + page + " ) );");
            }
        }
        else
        {
            if (queryString.length() > 0)
            {
                // A literal page is placed in quotes unescaped, so a quote character in page would
                // break the generated source.
                out.println(indent + "    pageContext.forward( \"" + page + "\" + " + queryString + " );");
            }
            else
            {
                out.println(indent + "    pageContext.forward( \"" + page + "\" );");
            }
        }

        //Stop processing the page after the forward; the "if ( true )"
        //wrapper keeps the code that follows reachable for the compiler
        out.println(indent + "    return;");

        out.println(indent + "}");
    }
}
