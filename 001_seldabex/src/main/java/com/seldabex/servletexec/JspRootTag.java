/*
 * Handles the jsp:root element of a JSP page in XML syntax. parseXml records the node, marks the
 * parsed page as having a root element, checks the attributes, requires a body and then passes the
 * first child to the servlet's parseXmlNode. parse, used for standard syntax, always rejects the
 * element. Errors are printed to standard output and signalled by a false or -1 return.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

import org.w3c.dom.Node;

/**
 * Represents the <code>&lt;jsp:root&gt;</code> JSP standard action.
 */

public final class JspRootTag extends JspBaseTag
{
    private String attrVersion; // Required
    /**
     * Set at the start of parseXml, before any check, so it holds the node even when parsing
     * fails.
     */
    private Node node;

    /**
     * The class constructor.
     */
    public JspRootTag()
    {
        attrVersion = null;
    }

    public Node getNode()
    {
        return node;
    }

    /**
     * Parses the current <code>&lt;jsp:root&gt;</code> element.
     */
    public boolean parseXml(JspParseXmlInfo info)
    {
        // Save the node
        this.node = info.currentNode;

        // Marked before the attribute checks, so the page is flagged as having a root element even
        // if this method then returns false.
        info.parsedPage.setHasRootElement(true);

        if (!extractXmlAttributes(info))
            return false;

        if (!storeAttributes(info.parsedPage, true))
            return false;

        // Only the first child is handed to parseXmlNode; an element with no children is rejected
        // with ERR_JSP_BODY_REQUIRED.
        Node childNode = info.currentNode.getFirstChild();

        if (childNode == null)
        {
            Object[] args = new Object[1];
            args[0] = "root";
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BODY_REQUIRED"), args));
            return false;
        }

        // Register this tag for page validation.
        info.parsedPage.addValidatePageTag(this);

        // The result of parsing the body becomes the result of this method.
        return info.jspServlet.parseXmlNode(
            info.req,
            childNode,
            info.parsedPage,
            info.isTagFile,
            info.filename,
            sourcePath,
            info.rootNodeLocation,
            functionMapperName);
    }


    /**
     * Parses the current <code>&lt;jsp:root&gt;</code> element.
     */
    public int parse(JspParseInfo info)
    {
        // <jsp:root> is only supported when parsing a JSP XML document.
        Object[] args = new Object[1];
        args[0] = "root";
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_XML_SPECIFIC"), args));
        return -1;
    }


    public void format(JspFormatInfo info)
    {
        // Nothing is formatted for <jsp:root>.
    }


    /**
     * Checks the inherited attrNames, attrValues and attrIsRTAttr vectors, read together by index.
     * version must appear once, as a literal rather than a runtime expression, and name a version
     * JspServlet supports; xmlns and xmlns: attributes are accepted without being stored only when
     * usesXmlSyntax is true, which parseXml always passes; any other name is rejected.
     */
    private boolean storeAttributes(JspParsedPage parsedPage, boolean usesXmlSyntax)
    {
        if (attrNames.size() == 0)
        {
            Object[] args = new Object[1];
            args[0] = "root";
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
            return false;
        }

        for (int i=0; i<attrNames.size(); i++)
        {
            String name = (String)attrNames.elementAt(i);
            String value = (String)attrValues.elementAt(i);
            boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();

            if (name.equals("version"))
            {
                // attrVersion is an instance field, so a second parse with the same tag object
                // would find it already set and report version as repeated.
                if (attrVersion != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "root";
                    args[1] = "version";
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }
                else if (isRTAttr)
                {
                    Object[] args = new Object[2];
                    args[0] = "root";
                    args[1] = "version";
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
                    return false;
                }
                attrVersion = value;
            }
            else if (name.startsWith("xmlns:") || name.equals("xmlns"))
            {
                if (!usesXmlSyntax)
                {
                    Object[] args = new Object[2];
                    args[0] = "attribute";
                    args[1] = name;
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
                    return false;
                }
                // Namespace attributes are accepted but not stored.
            }
            else
            {
                Object[] args = new Object[2];
                args[0] = "root";
                args[1] = name;
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
                return false;
            }
        }

        // With only xmlns attributes present, the loop succeeds but version is still null, so this
        // reports ERR_JSP_ATTR_REQUIRED1.
        if (attrVersion == null)
        {
            Object[] args = new Object[2];
            args[0] = "root";
            args[1] = "version";
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
            return false;
        }
        else if (!JspServlet.isSupportedJspVersion(attrVersion))
        {
            Object[] args = new Object[1];
            args[0] = attrVersion;
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_VERSION"), args));
            return false;
        }

        return true;
    }

}
