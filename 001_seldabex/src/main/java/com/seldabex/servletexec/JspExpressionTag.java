/*
 * Parses a JSP scripting expression written either as <%= ... %> or as jsp:expression and records
 * where its text lies in filedata. Later it emits the text as a Java out.print call, or wraps it
 * in CDATA for the XML view. Both parse paths refuse the tag when the page marks scripting
 * invalid.
 */
package com.seldabex.servletexec;

final public class JspExpressionTag extends JspBaseTag {

    public int parse(JspParseInfo info) {
        if (info.parsedPage.getScriptingInvalid()) {
            Object[] args = { "scripting expression" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_SCRIPTING_INVALID"), args));
            return -1;
        }
        filedata = info.filedata;
        // The match is case-sensitive, and anything else is taken to start with "<%=". bodyEnd is
        // the index of the last expression character. For "<%=x%>" at position 0, bodyBegin is 3,
        // bodyEnd is 3 and the returned next position is 6.
        if (filedata.regionMatches(false, info.nextpos, "<jsp:expression>", 0,
                "<jsp:expression>".length())) {
            bodyBegin = info.nextpos + "<jsp:expression>".length();
            int pos = filedata.indexOf("</jsp:expression>", bodyBegin);
            if (pos == -1) {
                Object[] args = { "expression" };
                System.out.println(java.text.MessageFormat.format(
                                   ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
                return -1;
            }
            bodyEnd = pos - 1;
            return (pos + "</jsp:expression>".length());
        } else {
            bodyBegin = info.nextpos + "<%=".length();
            int pos = filedata.indexOf("%>", bodyBegin);
            if (pos == -1) {
                Object[] args = { "expression" };
                System.out.println(java.text.MessageFormat.format(
                                   ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
                return -1;
            }
            bodyEnd = pos - 1;
            return (pos + "%>".length());
        }
    }

    public boolean parseXml(JspParseXmlInfo info) {
        if (info.parsedPage.getScriptingInvalid()) {
            Object[] args = { "scripting expression" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_SCRIPTING_INVALID"), args));
            return false;
        }
        // Starts from an empty body, so only the text collected from the node counts.
        filedata = "";
        bodyBegin = 0;
        bodyEnd = -1;
        return parseXmlNodeForFiledata(info.currentNode);
    }

    public int formatXmlView(StringBuffer sb, String prefix,
                             int jspId, JspParsedPage parsedPage) {
        sb.append("<" + prefix + "expression " + prefix + "id=\"" + jspId++ + "\"");
        if (isRootElementInIncludedXmlFile) {
            sb.append(" xmlns=\"\"");
        }
        sb.append("><![CDATA[");
        sb.append(escapeForXmlView(getBodyData(), true));
        sb.append("]]></" + prefix + "expression>");
        sb.append(ServletExec.NL);
        return jspId;
    }

    public void format(JspFormatInfo info) {
        String data = getBodyData();
        // The line counter is advanced by the expression's lines because its text is copied
        // verbatim into the generated statement.
        info.currentFormatLine += numLines(data);
        println(info, info.indent + "out.print( String.valueOf( " + escapeScriptingElement(data) + " ) );");
    }

    public void formatSMAP(JspSMAPFormatInfo info) {
        formatSMAPTag(info);
    }
}
