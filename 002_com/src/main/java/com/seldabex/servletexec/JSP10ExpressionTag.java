/*
 * Reads a JSP expression from "<%=" … "%>" page text or from an XML node, keeping the same
 * filedata and index fields as a declaration. It then writes it as a CDATA-wrapped expression
 * element, or as a generated Java statement that prints String.valueOf of the escaped expression
 * to out.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

final public class JSP10ExpressionTag extends JSP10Tag
{
    public int parse(JSP10ParseInfo info)
    {
        filedata = info.filedata;
        bodyBegin = info.nextpos + "<%=".length();
        // Returning -1 below reports an unterminated tag to the caller.
        int pos = filedata.indexOf("%>", bodyBegin);
        if (pos == -1)
        {
            //There's no closing %> for the <%= tag
            Object args[] = { "expression" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }
        else
        {
            // For "<%= a %>" at nextpos 0, bodyBegin is 3, pos is 6 and bodyEnd is 5, so 8 is
            // returned and the body is " a ".
            bodyEnd = pos - 1;

            //Next parse pos should point immediately after the end of this tag
            return (pos + "%>".length());
        }
    }

    public boolean parseXml(JSP10ParseXmlInfo info)
    {
        filedata = "";
        bodyBegin = 0;
        // These values mark XML-sourced text with no end index, so format and formatXml use all of
        // filedata.
        bodyEnd = -1;
        return parseXmlNodeForFiledata( info.currentNode );
    }

    public void formatXml( StringBuffer sb, String prefix )
    {
        sb.append( "<" + prefix + "expression><![CDATA[" );
        if (bodyEnd == -1)
        {
            if (bodyBegin == 0)
            {
                sb.append( filedata );
            }
            else
            {
                sb.append( filedata.substring(bodyBegin) );
            }
        }
        else
        {
            sb.append( filedata.substring(bodyBegin, bodyEnd + 1) );
        }
        sb.append( "]]></" + prefix + "expression>" );
        sb.append( ServletExec.NL );
    }

    public void format(JSP10FormatInfo info)
    {
        if (bodyEnd == -1)
        {
            if (bodyBegin == 0)
            {
                // Wrapping in String.valueOf lets an expression of any type, primitive or object,
                // be printed.
                info.out.println(info.indent + "out.print( String.valueOf( " + JSP10Tag.escapeScriptingElement(filedata) + " ) );");
            }
            else
            {
                info.out.println(info.indent
                    + "out.print( String.valueOf( "
                    + JSP10Tag.escapeScriptingElement(filedata.substring(bodyBegin)) + " ) );");
            }
        }
        else
        {
            info.out.println(info.indent
                + "out.print( String.valueOf( "
                + JSP10Tag.escapeScriptingElement(filedata.substring(bodyBegin, bodyEnd + 1)) + " ) );");
        }
    }
}
