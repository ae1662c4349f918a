/*
 * Parses a scriptlet in either the "<jsp:scriptlet>" element form or the "<% ... %>" form and
 * records the body bounds in the inherited filedata fields. It later emits that body as Java
 * source, as an XML-view element and as one-to-one source-map lines. Parsing fails with a printed
 * message when the page disables scripting or when no closing marker is found.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

public final class JspScriptletTag extends JspBaseTag {
 
	public int parse(JspParseInfo jspParseInfo) {
	
	    if (jspParseInfo.parsedPage.getScriptingInvalid()) {
	        Object[] args = { "scriptlet" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_SCRIPTING_INVALID"), args));
	        return -1;
	    }
	
	    filedata = jspParseInfo.filedata;
	    // The element form is matched case-sensitively at the current position. Otherwise the tag
	    // is taken to start with "<%".
	    if (filedata.regionMatches(false, jspParseInfo.nextpos,
	            "<jsp:scriptlet>", 0, "<jsp:scriptlet>".length())) {

	        bodyBegin = jspParseInfo.nextpos + "<jsp:scriptlet>".length();
	        int pos = filedata.indexOf("</jsp:scriptlet>", bodyBegin);
	        if (pos == -1) {
	            Object[] args = { "scriptlet" };
	            System.out.println(MessageFormat.format(ErrorMsg
	                    .getMessage("ERR_JSP_NO_END"), args));
	            return -1;
	        } else {
	            // bodyEnd is inclusive, pointing at the last character before the end marker. The
	            // return value is the position just after the marker, where parsing resumes.
	            bodyEnd = pos - 1;
	            return (pos + "</jsp:scriptlet>".length());
	        }
	    }
	
	    bodyBegin = jspParseInfo.nextpos + "<%".length();
	    int pos = filedata.indexOf("%>", bodyBegin);
	    if (pos == -1) {
	        Object[] args = { "scriptlet" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_NO_END"), args));
	        return -1;
	    } else {
	        bodyEnd = pos - 1;
	        return (pos + "%>".length());
	    }
	}
	
	public boolean parseXml(JspParseXmlInfo jspParseXmlInfo) {
	
	    if (jspParseXmlInfo.parsedPage.getScriptingInvalid()) {
	        Object[] args = { "scriptlet" };
	        System.out.println(MessageFormat.format(ErrorMsg
	                .getMessage("ERR_JSP_SCRIPTING_INVALID"), args));
	        return false;
	    }
	
	    // In the XML path the body text comes from the DOM node. The string-based bounds are
	    // therefore reset to an empty range before the node is read.
	    filedata = "";
	    bodyBegin = 0;
	    bodyEnd = -1;
	
	    return parseXmlNodeForFiledata(jspParseXmlInfo.currentNode);
	}
    
	public int formatXmlView(StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage)
	{
	    sb.append( "<" + prefix + "scriptlet " + prefix + "id=\"" + jspId++ + "\"" );
	    if (isRootElementInIncludedXmlFile) {
	        sb.append(" xmlns=\"\"");
	    }
	    sb.append( "><![CDATA[" );
	    sb.append( escapeForXmlView(getBodyData(), true) );
	    sb.append( "]]></" + prefix + "scriptlet>" );
	    sb.append( ServletExec.NL );
	
	    return jspId;
	}
	
	public void format(JspFormatInfo jspFormatInfo) {
	
	    String indent = jspFormatInfo.indent;
	    String data = getBodyData();
	    jspFormatInfo.currentFormatLine += numLines(data);
	
	    println(jspFormatInfo, indent + escapeScriptingElement(data));
	}
	
	public void formatSMAP(JspSMAPFormatInfo jspSMAPFormatInfo) {
	
	    formatSMAPOneToOneTag(jspSMAPFormatInfo, getBodyData());
	}
}
