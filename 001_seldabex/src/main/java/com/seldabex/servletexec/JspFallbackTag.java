/*
 * Reads the body of a jsp:fallback action and stores it as plain text on the parsed page with
 * setFallback. When the body starts with a jsp:body element, only that element's content is used.
 * The action produces no generated Java. formatXmlView writes the stored text back out, or a
 * self-closing element when there is none.
 */
package com.seldabex.servletexec;

import org.w3c.dom.Node;

final public class JspFallbackTag extends JspBaseTag {

    String fallback = null;
    
    public boolean parseXml(JspParseXmlInfo info) {
        //
        // Nothing to do if the node has no children
        //
        Node childNode = info.currentNode.getFirstChild();
        // An empty node returns without calling setFallback, so the page's fallback is left as it
        // was.
        if (childNode == null) {
            return true;
        }
        //
        // Locate the first child element; if it is a body element,
        // use its content as the fallback
        //
        Node firstElementChild;
        for (firstElementChild = info.currentNode.getFirstChild();
             firstElementChild != null;
             firstElementChild = firstElementChild.getNextSibling()) {
            if (firstElementChild.getNodeType() == Node.ELEMENT_NODE) {
                break;
            }
        }
        // Only the first child element is tested, against the page's JSP prefixes; text and other
        // nodes before it are skipped.
        if (firstElementChild != null
            && firstElementChild.getNodeName() != null
            && matchesXmlElement(firstElementChild.getNodeName(),
                                 info.parsedPage.getJspElementPrefixes(),
                                 "body")) {
            filedata = "";
            if (!parseXmlNodeForFiledata(firstElementChild)) {
                return false;
            }
        } else {
            filedata = "";
            if (!parseXmlNodeForFiledata(info.currentNode)) {
                return false;
            }
        }

	fallback = filedata;
	info.parsedPage.setFallback(fallback);
	return true;
    }
    
    public int parse(JspParseInfo info) {

        filedata = info.filedata;
        // The offset lands just after "<jsp:fallback", where findClosingTag starts looking for the
        // end of the start tag. A tag without a body returns pos + 1 and leaves fallback null.
        bodyBegin = info.nextpos + "<jsp:fallback>".length() - 1;
        StringBuffer hasBodyFlag = new StringBuffer();
        int pos = findClosingTag(bodyBegin, hasBodyFlag);
        if (pos == -1) {
            Object[] args = { "fallback" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }
        if (!hasBodyFlag.toString().equalsIgnoreCase("true")) {
            return (pos + 1);
        }

        bodyBegin = pos + 1;
        bodyEnd = filedata.indexOf("</jsp:fallback>", bodyBegin);
        if (bodyEnd == -1) {
            Object[] args = { "fallback" };
            System.out.println(java.text.MessageFormat.format(
                               ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }
        bodyEnd--;
        // newpos is just past the end tag. For example, "<jsp:fallback>abc</jsp:fallback>" at 0
        // gives bodyBegin 14, bodyEnd 16, a fallback of "abc" and newpos 32.
        int newpos = bodyEnd + 1 + "</jsp:fallback>".length();

        //
        // Skip any spaces/blank lines
        //
        int beginBodyTag = bodyBegin;
        while (beginBodyTag < bodyEnd &&
               (filedata.charAt(beginBodyTag) == ' ' ||
                filedata.charAt(beginBodyTag) == '\r' ||
                filedata.charAt(beginBodyTag) == '\n' ||
                filedata.charAt(beginBodyTag) == '\t')) {
            beginBodyTag++;
        }
        //
        // Now see if there is a <jsp:body> tag immediately under the
        // <jsp:fallback> tag; if so, treat that as the fallback, rather than
        // the whole body of the  <jsp:fallback>.
        //
        if (filedata.regionMatches(false, beginBodyTag, "<jsp:body>", 0,
            "<jsp:body>".length())) {
            // Text after "</jsp:body>" up to the fallback end tag is dropped, but parsing still
            // resumes at newpos.
            bodyBegin = beginBodyTag + "<jsp:body>".length();
            int endBodyTag = filedata.indexOf("</jsp:body>", bodyBegin);
            if (endBodyTag == -1) {
                Object[] args = { "body" };
                System.out.println(java.text.MessageFormat.format(
                                   ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
                return -1;
            }
            bodyEnd = endBodyTag - 1;
        }
	// bodyEnd is the index of the last body character
	fallback = filedata.substring(bodyBegin, bodyEnd + 1);
	info.parsedPage.setFallback(fallback);

        return newpos;
    }

    public int formatXmlView(StringBuffer sb, String prefix,
                             int jspId, JspParsedPage parsedPage) {
        sb.append("<" + prefix + "fallback " + prefix + "id=\"" + jspId++ + "\" ");
        if (isRootElementInIncludedXmlFile) {
            sb.append("xmlns=\"\" ");
        }
        if (fallback != null) {
            sb.append(">");
            sb.append(escapeForXmlView(fallback));
            sb.append("</" + prefix + "fallback>");
        } else {
            sb.append("/>");
        }
        sb.append(ServletExec.NL);
        return jspId;
    }

    public void format(JspFormatInfo info) {
        // the fallback is stored on the parsed page while parsing; nothing to generate
    }
}
