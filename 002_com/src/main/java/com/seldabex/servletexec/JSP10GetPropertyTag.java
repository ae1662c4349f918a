package com.seldabex.servletexec;

import java.io.PrintStream;
import java.text.MessageFormat;

final public class JSP10GetPropertyTag
    extends JSP10Tag
{
    private String beanName = null;
    private String property = null;

    public boolean parseXml( JSP10ParseXmlInfo info )
    {
        extractXmlAttributes( info.currentNode );
        return ( storeAttributes() );
    }

    public int parse(JSP10ParseInfo info)
    {
        int pos;
        boolean hasBody = false;

        filedata = info.filedata;
        // Attributes are scanned from just past "<jsp:getProperty"; a body, if present, is skipped
        // apart from finding its end.
        bodyBegin = info.nextpos + "<jsp:getProperty".length();
        StringBuffer hasBodyFlag = new StringBuffer();

        pos = findClosingTag( bodyBegin, hasBodyFlag );

        if (pos == -1)
        {
            //write error message
            Object args[] = { "getProperty" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        if ( hasBodyFlag.toString().equalsIgnoreCase( "true" ) )
        {
            hasBody = true;
        }

        //extract the attribute names and values in the tag into
        //JSP10Tag's attrNames, attrValues, and attrIsRTAttr variables
        if ( !extractAttributes( filedata.substring( bodyBegin, pos ) ) )
            return ( -1 );

        if ( !storeAttributes() )
            return ( -1 );

        if ( !hasBody )
            return ( pos + 1 );

        bodyBegin = pos + 1;
        bodyEnd = filedata.indexOf("</jsp:getProperty>", bodyBegin);
        if (bodyEnd == -1)
        {
            Object args[] = { "getProperty" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        // Makes bodyEnd inclusive so that bodyEnd + 1 is where the closing tag starts.
        bodyEnd --;

        return ( ( bodyEnd + 1 ) + "</jsp:getProperty>".length() );
    }

    /**
     * Retrieves the attribute names and values parsed from the
     * mark-up text JSP page and stores them as fields of this object.
     *
     * @return a <code>boolean</code> indicating success or failure of
     * this operation.
     */
    private boolean storeAttributes()
    {
        String name;
        String value;
        boolean isRTAttr;

        if ( attrNames.size() == 0 )
        {
            Object args[] = { "getProperty" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                                                        "ERR_JSP_ATTR_REQUIRED"
                                                    ),
                                                    args));
            return ( false );
        }

        for ( int i = 0; i < attrNames.size(); i++ )
        {
            name = ( String )attrNames.elementAt( i );
            value = ( String )attrValues.elementAt( i );
            isRTAttr = ( ( Boolean )attrIsRTAttr.elementAt( i ) ).booleanValue();

            if ( name.equals( "name" ) )
            {
                // A duplicate name attribute is rejected rather than overwritten.
                if ( beanName != null )
                {
                    Object args[] = { "getProperty", "name" };
                    System.out.println(MessageFormat.format(
                                                ErrorMsg.getMessage(
                                                            "ERR_JSP_ATTR_MULTIPLE2"
                                                        ),
                                                args));
                    return ( false );
                }

                // Bean and property names must be known when the code is generated, so
                // request-time values are refused.
                if ( isRTAttr )
                {
                    Object args[] = { "getProperty", "name" };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage(
                                                                    "ERR_JSP_RT_INVALID"
                                                                ),
                                                            args));
                    return ( false );
                }

                beanName = value;
            }
            else if ( name.equals( "property" ) )
            {
                if ( property != null )
                {
                    Object args[] = { "getProperty", "property" };
                    System.out.println(MessageFormat.format(
                                                ErrorMsg.getMessage(
                                                            "ERR_JSP_ATTR_MULTIPLE2"
                                                        ),
                                                args));
                    return ( false );

                }

                if ( isRTAttr )
                {
                    Object args[] = { "getProperty", "property" };
                    System.out.println(MessageFormat.format(
                                                ErrorMsg.getMessage(
                                                        "ERR_JSP_RT_INVALID"
                                                    ),
                                                args));
                    return ( false );
                }

                property = value;
            }
            else
            {
                //getProperty does not allow any attributes except
                //name and property
                Object args[] = { "getProperty", name };
                System.out.println(MessageFormat.format(
                                        ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ),
                                        args));
                return ( false );
            }
        }

        // Both attributes are required. Each missing one is reported separately, name first.
        if ( beanName == null )
        {
            Object args[] = { "getProperty", "name" };
            System.out.println( MessageFormat.format(
                                    ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ),
                                    args ));
            return ( false );
        }

        if ( property == null )
        {
            Object args[] = { "getProperty", "property" };
            System.out.println( MessageFormat.format(
                                    ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ),
                                    args ));
            return ( false );
        }

        return ( true );
    }

    /**
     * The <code>formatXml</code> method converts a JSP:GetProperty
     * element to its XML representation.
     *
     * @param sb a <code>StringBuffer</code> in which to place the result
     *      of this method.
     * @param prefix a <code>String</code> containing the prefix to be
     *      prepended to each element of the JSP.
     */
    public void formatXml( StringBuffer sb, String prefix )
    {
        sb.append( "<" + prefix + "getProperty " );

        //place all of the attributes of this jsp:getProperty into the
        //string buffer as follows:
        //name1="value1" name2="value2"
        formatAttributesXml( sb );
        sb.append( "/>" );
        sb.append( ServletExec.NL );
    }

    /**
     * Formats the beans getProperty method into a jsp java file.
     *
     * @param info the output stream and indent used to print the
     * generated java code.
     */

    public void format( JSP10FormatInfo info )
    {
        PrintStream out = info.out;
        String indent = info.indent;
        out.println( indent + "{" );
        // findAttribute searches every scope, so the bean may come from page, request, session or
        // application.
        out.println( indent + "    Object bean = pageContext.findAttribute( \"" + beanName + "\" );" );
        out.println( indent + "    if ( bean == null )" );
        // The bean name goes into the generated source unescaped, like the property below.
        out.println( indent + "        throw new IllegalArgumentException( \"The object '" + beanName + "' must be defined before the getProperty action\" );" );
        out.println( indent + "    out.print( JSP10Servlet.getProperty( bean, \"" + property + "\" ) );" );
        out.println( indent + "}" );
    }
}
