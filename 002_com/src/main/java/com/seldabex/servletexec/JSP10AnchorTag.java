/*
 * Parses one HTML anchor start tag in JSP source and emits Java statements that print it with its
 * href value passed through response.encodeURL. parse must run first: it records the span of the
 * tag and the span of the href value in fields that format then reads. When the tag has no href
 * attribute, format prints the whole tag as plain template text. For <a href="x.jsp">, format
 * prints <a href=" , then encodeURL("x.jsp"), then the rest of the tag starting with the closing
 * quote.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

public final class JSP10AnchorTag extends JSP10Tag
{
    /**
     * Starts true and is cleared only when parse finds no href.
     */
    private boolean foundhref = true;
    private int hrefValueBegin;
    private int hrefValueEnd;
        
    public int parse(JSP10ParseInfo info)
    {
        filedata = info.filedata;
        bodyBegin = info.nextpos;
        // bodyEnd is used as the index of the last character of the tag; -1 means the end was not
        // found, and parse then returns -1 after printing a message.
        bodyEnd = findClosingTag(bodyBegin + "<a".length());
        if (bodyEnd == -1)
        {
            Object[] args = {"anchor"};
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args) );
            return -1;
        }

        // The first candidate position is just past "<a". The scan gives up once "href" could no
        // longer end at or before bodyEnd.
        hrefValueBegin = bodyBegin + "<a".length();
        boolean matched = false;
        do
        {
            // A case-insensitive scan for "href" one char at a time; it matches only a whole
            // attribute name, preceded by whitespace and followed by whitespace or '='.
            if(!(filedata.regionMatches(true, hrefValueBegin, "href", 0, 4)
                    && Character.isWhitespace(filedata.charAt(hrefValueBegin - 1))
                    && (filedata.charAt(hrefValueBegin + 4) == '='
                        || Character.isWhitespace(filedata.charAt(hrefValueBegin + 4)))))
            {
                hrefValueBegin++;
            }
            else
            {
                matched = true;
                break;
            }
        }while((hrefValueBegin+4) <= bodyEnd);

        // Finding the href attribute	
        if(matched)
            hrefValueBegin +=4;	
        else
        {
            foundhref = false;
            // With no href, the tag is consumed whole and left for format to print as it stands.
            return bodyEnd+1;
        }

        // Skipping stuff between href and its equal '='
        while(filedata.charAt(hrefValueBegin) != '=')
        {
            // Any character between the name and '=' is skipped, not only whitespace.
            if(hrefValueBegin > bodyEnd)
            {
                System.out.println(ErrorMsg.getMessage("ERR_JSP_NO_HREF"));
                return -1;
            }
            else
            {
                hrefValueBegin++;
            }
        }
        ++hrefValueBegin;

        // Skipping spaces (if any) between '=' and the begin of the attribute value
        while(filedata.charAt(hrefValueBegin) == ' ')
        {
            // Only the space character is skipped here; a tab or newline after '=' becomes the
            // first char of an unquoted value.
            if(hrefValueBegin > bodyEnd)
            {
                System.out.println(ErrorMsg.getMessage("ERR_JSP_NO_HREF"));
                return -1;
            }
            else
            {
                hrefValueBegin++;
            }
        }

        // Skipping an optional beginning '"' or '
        char endChar = ' ';
        // With a quote, the value ends at the matching quote; without one, it ends at the next
        // space or at bodyEnd.
        if(filedata.charAt(hrefValueBegin) == '"')
        {
            endChar = '"';
            hrefValueBegin++;
        }
        else if(filedata.charAt(hrefValueBegin) == '\'')
        {
            endChar = '\'';
            hrefValueBegin++;
        }

        // Finding the end of the attribute value
        hrefValueEnd = hrefValueBegin;
        while(filedata.charAt(hrefValueEnd) != endChar)
        {
            // An unquoted value that reaches bodyEnd stops there, leaving that char out of the
            // value; a quoted value that runs past bodyEnd is an error.
            if((hrefValueEnd != bodyEnd) || (endChar != ' '))
            {
                if(hrefValueEnd <= bodyEnd)
                {
                    hrefValueEnd++;
                }
                else 
                {
                    System.out.println(ErrorMsg.getMessage("ERR_JSP_BAD_HREF"));
                    return -1;
                }
            }
            else
            {
                break;
            }
        }

        // The next parse position is just past the tag.
        return bodyEnd + 1;
    }

    public void format(JSP10FormatInfo info)
    {
        if(foundhref)
        {
            // The opening quote sits before hrefValueBegin and the closing quote at hrefValueEnd,
            // so both stay in the surrounding template text.
            String hrefValue = filedata.substring(hrefValueBegin, hrefValueEnd);
            info.out.println(info.indent + "out.print( \""
                    + escapeTemplateData(filedata.substring(bodyBegin, hrefValueBegin)) + "\" );");
            if (hrefValue.startsWith("<%="))
            {
                // A value written as an expression has its first three and last two chars
                // stripped, and the rest is emitted as Java code inside String.valueOf; for <%=
                // url %> that leaves " url ".
                hrefValue = hrefValue.substring(3,hrefValue.length()-2);
                info.out.println(info.indent + "out.print( response.encodeURL( String.valueOf( " 
                        + hrefValue + ") ) );");
            }
            else
            {
                // Any other value is emitted as a Java string literal as it stands, without
                // escapeTemplateData.
                info.out.println(info.indent + "out.print( response.encodeURL( \"" + hrefValue + "\" ) );");
            }
            info.out.println(info.indent + "out.print( \""
                    + escapeTemplateData(filedata.substring(hrefValueEnd, bodyEnd+1)) + "\" );");
        }
        else
        {
            info.out.println(info.indent + "out.print( \""
                    + escapeTemplateData(filedata.substring(bodyBegin, bodyEnd+1)) + "\" );");
        }
    }
}
