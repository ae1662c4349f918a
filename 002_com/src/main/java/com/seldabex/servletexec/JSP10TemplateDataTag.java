/*
 * Holds a run of literal template text as the slice of filedata from bodyBegin to bodyEnd
 * inclusive, where a bodyEnd of -1 means the slice runs to the end of the string. formatXml writes
 * the slice as a CDATA-wrapped text element for the XML view of the page. format emits Java
 * out.print statements that carry the escaped text into the generated code. parseXml resets the
 * range to the whole string and lets the inherited helper fill filedata from the current XML node.
 */
package com.seldabex.servletexec;

public final class JSP10TemplateDataTag extends JSP10Tag
{
    public JSP10TemplateDataTag()
    {
    }

    public JSP10TemplateDataTag(String filedata, int bodyBegin, int bodyEnd)
    {
        this.filedata  = filedata;
        this.bodyBegin = bodyBegin;
        this.bodyEnd   = bodyEnd;
    }

    public boolean parseXml(JSP10ParseXmlInfo info)
    {
        this.filedata      = "";
        this.bodyBegin     = 0;
        // bodyBegin 0 with bodyEnd -1 selects all of filedata in both formatters.
        this.bodyEnd       = -1;

        return parseXmlNodeForFiledata(info.currentNode);
    }

    public void formatXml(StringBuffer buffer, String taglibPrefix)
    {
        // trash. Perhaps this should throw an exception or something.
        if (bodyEnd != -1 && bodyBegin > bodyEnd)
            return;

        buffer.append("<").append(taglibPrefix);
        buffer.append("text>");
        buffer.append("<![CDATA[");
 
        if (bodyEnd == -1)
        {
            if (bodyBegin == 0)
                buffer.append(filedata.replace("]]>", "]]]]><![CDATA[>"));
            else
                buffer.append(filedata.substring(bodyBegin).replace("]]>", "]]]]><![CDATA[>"));
        }
        else
            buffer.append(filedata.substring(bodyBegin, bodyEnd + 1).replace("]]>", "]]]]><![CDATA[>"));

        buffer.append("]]>");
        buffer.append("</").append(taglibPrefix);
        buffer.append("text>");
        buffer.append(ServletExec.NL);
    }

    public void format(JSP10FormatInfo info)
    {
        String edata;

        if (bodyEnd == -1)
        {
            if (bodyBegin == 0)
                edata = escapeTemplateData(filedata);
            else
                edata = escapeTemplateData(filedata.substring(bodyBegin));
        }
        else
        {
            // trash. Perhaps this should throw an exception or something.
            if (bodyBegin > bodyEnd)
                return;

            edata = escapeTemplateData(filedata.substring(bodyBegin, bodyEnd + 1));
        }

        // Split the output into pieces of at most 65535 characters.
        int pos;
        // Text longer than 65535 characters is emitted as several consecutive prints, each with a
        // literal of at most 65535 characters.
        while (edata.length() > 65535)
        {
            // If the cut falls right after backslashes, pos backs off past the whole run, so no
            // escape pair is split; with backslashes at 65533 and 65534, pos drops to 65533 and
            // both go into the next piece.
            pos = 65535;
            // don't split an escaped "\", else it will cause errors
            while (edata.charAt(pos - 1) == '\\')
                --pos;
            info.out.println(info.indent + "out.print( \"" + edata.substring(0, pos) + "\" );");
            edata = edata.substring(pos);
        }

        // The remainder, or the whole text when it is short, goes into a final print; empty text
        // still emits out.print( "" ).
        info.out.println(info.indent + "out.print( \"" + edata + "\" );");
    }
}
