/*
 * Parses an HTML anchor start tag in a JSP page and generates servlet code that prints it, passing
 * the href value through response.encodeURL. parse runs first: it records the tag's span in
 * filedata and, when an href attribute is found, the offsets of its value. format then reads those
 * fields to emit three out.print calls: the text before the value, the encoded value, and the rest
 * of the tag. Without an href, the whole tag is printed as template data.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

final
public
class JspAnchorTag ///////////////////////////////////////////////////////////////////////////////////////// JspAnchorTag
extends JspBaseTag
{
    /**
     * Cleared by parse when no href attribute is found before bodyEnd; format then prints the tag
     * unchanged.
     */
    private boolean foundhref = true;
    /**
     * Start of the href value in filedata (inclusive), placed after any opening quote.
     */
    private int     hrefValueBegin;
    /**
     * End of the href value (exclusive), placed on the closing quote, space or bodyEnd.
     */
    private int     hrefValueEnd;
    

    @Override
    public
    int parse ( JspParseInfo info )
    {
        filedata  = info.filedata;
        bodyBegin = info.nextpos;
        // bodyEnd is treated as the index of the tag's last character, since format copies through
        // bodyEnd + 1.
        bodyEnd   = findClosingTag ( bodyBegin + "<a".length() );

        if ( bodyEnd == -1 )
        {
            Object[] args = {"anchor"};
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ));
            return -1;
        }

        hrefValueBegin = bodyBegin + "<a".length();

        // Case-insensitive scan for an attribute named "href": it must follow whitespace and be
        // followed by whitespace or '='.
        while ( !isHrefName ( hrefValueBegin ))
        {
            hrefValueBegin++;

            // Stop once "href" can no longer fit before bodyEnd, returning past the tag so it is
            // printed as is.
            if (( hrefValueBegin + 4 ) > bodyEnd )
            {
                foundhref = false;
                return bodyEnd + 1;
            }
        }

        hrefValueBegin += 4;

        while ( filedata.charAt ( hrefValueBegin ) != '=' )
        {
            if ( hrefValueBegin > bodyEnd )
            {
                System.out.println( ErrorMsg.getMessage( "ERR_JSP_NO_HREF" ));
                return -1;
            }
    
            hrefValueBegin++;
        }

        hrefValueBegin++;

        while ( filedata.charAt ( hrefValueBegin ) == ' ' )
        {
            if ( hrefValueBegin > bodyEnd )
            {
                System.out.println( ErrorMsg.getMessage( "ERR_JSP_NO_HREF" ));
                return -1;
            }
    
            hrefValueBegin++;
        }

        char endChar = ' ';

        if ( filedata.charAt ( hrefValueBegin ) == '\"' )
        {
            endChar = '\"';
            hrefValueBegin++;
        }

        else if ( filedata.charAt ( hrefValueBegin ) == '\'' )
        {
            endChar = '\'';
            hrefValueBegin++;
        }

        // Example: for <a href="x.jsp"> at offset 0, the value begins at 9 after the quote and
        // ends at 14 on the closing quote, giving x.jsp.
        hrefValueEnd = hrefValueBegin;

        // An unquoted value ends at the first space or at bodyEnd, so <a href=x.jsp> yields x.jsp
        // without the closing >.
        while (( filedata.charAt( hrefValueEnd ) != endChar ) && !(( hrefValueEnd == bodyEnd ) && ( endChar == ' ' )))
        {
            if ( hrefValueEnd > bodyEnd )
            {
                System.out.println( ErrorMsg.getMessage( "ERR_JSP_BAD_HREF" ));
                return -1;
            }
    
            hrefValueEnd++;
        }

        return bodyEnd + 1;
    }

    private boolean isHrefName ( int pos )
    {
        return filedata.regionMatches ( true, pos, "href", 0, 4 )
            && Character.isWhitespace ( filedata.charAt ( pos - 1 ))
            && (( filedata.charAt ( pos + 4 ) == '=' ) || Character.isWhitespace ( filedata.charAt ( pos + 4 )));
    }

    @Override
    public
    void format ( JspFormatInfo info )
    {
        if ( foundhref )
        {
            String hrefValue = filedata.substring ( hrefValueBegin, hrefValueEnd );

            info.out.println( info.indent + "out.print( \"" + escapeTemplateData ( filedata.substring( bodyBegin, hrefValueBegin ), info.parsedPage.ignoreEL() ) + "\" );" );

            // A value written as a JSP expression loses its 3-character opener and its final 2
            // characters, and the inner Java expression is encoded at run time.
            if ( hrefValue.startsWith ( "<%=" ))
            {
                hrefValue = hrefValue.substring ( 3, ( hrefValue.length() - 2 ));
                info.out.println( info.indent + "out.print( response.encodeURL( String.valueOf( " + hrefValue + ") ) );" );
            }

            else
            {
                info.out.println( info.indent + "out.print( response.encodeURL( \"" + hrefValue + "\" ) );" );
            }

            // Continuing the example, this prints the closing quote and >, taken from hrefValueEnd
            // through bodyEnd.
            info.out.println( info.indent + "out.print( \"" + escapeTemplateData ( filedata.substring( hrefValueEnd, bodyEnd + 1 ), info.parsedPage.ignoreEL() ) + "\" );" );
        }

        else
        {
            info.out.println( info.indent + "out.print( \"" + escapeTemplateData ( filedata.substring( bodyBegin, bodyEnd + 1 ), info.parsedPage.ignoreEL() ) + "\" );" );
        }
    }

}
