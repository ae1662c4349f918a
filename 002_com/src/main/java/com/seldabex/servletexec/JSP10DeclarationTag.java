/*
 * Reads a JSP declaration, either from page text between "<%!" and "%>" or from an XML node, and
 * records its body as filedata plus bodyBegin and bodyEnd indexes. It then writes the body out
 * either as a CDATA-wrapped declaration element or as an escaped line of generated Java source. A
 * bodyEnd of -1 means there is no end index: formatters then use all of filedata when bodyBegin is
 * 0, or its tail from bodyBegin otherwise.
 */
package com.seldabex.servletexec;

import java.io.PrintStream;
import java.text.MessageFormat;

final public class JSP10DeclarationTag
    extends JSP10Tag
{
    public int parse( JSP10ParseInfo info )
    {
        filedata = info.filedata;
        bodyBegin = info.nextpos + "<%!".length();

        // The search starts after the opener, so the first "%>" that follows ends the declaration.
        int pos = filedata.indexOf( "%>", bodyBegin );
        if ( pos == -1 )
        {
            //--- There's no closing %> for the <%! tag
            Object args[] = new Object[] { "declaration" };
            System.out.println( MessageFormat.format(
                                    ErrorMsg.getMessage( "ERR_JSP_NO_END" ),
                                    args
                                )
                              );
            return ( -1 );
        }

        //--- The body consists of everything in between <%! and %>
        bodyEnd = pos - 1;

        // For "<%! int x; %>" at nextpos 0, bodyBegin is 3, pos is 11 and bodyEnd is 10, so 13 is
        // returned, the index just past the tag.
        return ( pos + "%>".length() );
    }

    public boolean parseXml( JSP10ParseXmlInfo info )
    {
        filedata = "";
        bodyBegin = 0;
        // With bodyEnd at -1 and bodyBegin at 0, both formatters take the whole of filedata as the
        // body.
        bodyEnd = -1;
        return ( parseXmlNodeForFiledata( info.currentNode ) );
    }

    public void formatXml( StringBuffer sb, String prefix )
    {
        sb.append( "<" + prefix + "declaration><![CDATA[" );
        if ( bodyEnd == -1 )
        {
            if ( bodyBegin == 0 )
            {
                sb.append( filedata );
            }
            else
            {
                sb.append( filedata.substring( bodyBegin ) );
            }
        }
        else
        {
            // bodyEnd is inclusive, hence the +1 for substring's exclusive end.
            sb.append( filedata.substring( bodyBegin,
                                           bodyEnd + 1 ) );
        }
        sb.append( "]]></" + prefix + "declaration>" );
        sb.append( ServletExec.NL );
    }

    public void format( JSP10FormatInfo info )
    {
        PrintStream out = info.out;
        String indent = info.indent;

        if ( bodyEnd == -1 )
        {
            if ( bodyBegin == 0 )
            {
                out.println( indent +
                             JSP10Tag.escapeScriptingElement( filedata )
                           );
            }
            else
            {
                out.println( indent +
                             JSP10Tag.escapeScriptingElement
                                 ( filedata.substring( bodyBegin ) )
                           );
            }
        }
        else
        {
            out.println
                ( indent +
                  JSP10Tag.escapeScriptingElement
                    ( filedata.substring( bodyBegin, bodyEnd + 1 ) ));
        }
        // Adds a blank line after the declaration in the generated source.
        out.print( ServletExec.NL );
    }
}
