/*
 * Handles the setProperty action of a JSP page. It parses the tag either from page text or from an
 * XML node, checks its attributes and keeps them in fields, then writes Java source that sets a
 * bean property at request time, or re-emits the tag as XML. Both parse paths end in
 * storeAttributes, so the fields hold checked values only after a successful parse. format relies
 * on beanName and property being non-null.
 */
package com.seldabex.servletexec;

import java.io.PrintStream;
import java.text.MessageFormat;

public final class JSP10SetPropertyTag extends JSP10Tag
{
    private String beanName = null;
    private String property = null;
    private String param = null;
    private String propValue = null;
    /**
     * True when the value attribute was a request-time expression, so format writes it as Java
     * code rather than as a quoted string.
     */
    private boolean propValueIsReqTimeAttr = false;

    /**
     * Returns false when storeAttributes rejects the attributes, and it has already printed the
     * message; unlike parse, there is no text position to return.
     */
    public boolean parseXml(JSP10ParseXmlInfo pinfo)
    {
        // Initialize attr names/values
        extractXmlAttributes( pinfo.currentNode );

        // Store the attribute values we need
        if (!storeAttributes())
            return false;

        return true;
    }

    public int parse(JSP10ParseInfo pinfo)
    {
        filedata = pinfo.filedata; // page text to search
        bodyBegin = pinfo.nextpos + "<jsp:setProperty".length(); // position just past the tag name

        // findClosingTag reports through this buffer whether the tag has a body; only the text
        // "true", in any case, counts as a body.
        StringBuffer hasBodyFlag = new StringBuffer();
        int endpos;

        // -1 means no closing bracket was found; the error is printed and -1 tells the caller the
        // parse failed.
        if ((endpos = findClosingTag(bodyBegin, hasBodyFlag)) == -1)
        {
            Object[] arguments = {"setProperty"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), arguments));
            return -1;
        }

        boolean hasBody = false;
        if (hasBodyFlag.toString().equalsIgnoreCase("true"))
            hasBody = true;

        // Initialize attr names/values
        if (!extractAttributes(filedata.substring(bodyBegin, endpos)))
            return -1;

        // Store the attribute values we need
        if (!storeAttributes())
            return -1;

        // A self-closing tag ends at endpos, so parsing resumes one character later.
        if (!hasBody)
            return (endpos+1);

        // This tag has a body; skip to the end tag

        bodyBegin = endpos+1;
        // The body is skipped unparsed; only the matching end tag is searched for.
        bodyEnd = filedata.indexOf("</jsp:setProperty>", bodyBegin);

        if (bodyEnd == -1)
        {
            Object[] arguments = {"setProperty"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), arguments));
            return -1;
        }
        // bodyEnd becomes the last body character. For example, an end tag found at 100 gives
        // bodyEnd 99, and endpos below becomes 100 + 18 = 118, the first character after the end
        // tag.
        bodyEnd--;

        endpos = bodyEnd+1;
        endpos += "</jsp:setProperty>".length();

        return endpos;
    }

    //============================================================================

    private boolean storeAttributes()
    {
        // An empty attribute list is rejected up front with a general message, before the
        // per-attribute checks run.
        if (attrNames.size() == 0)
        {
            Object[] arguments = {"setProperty"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), arguments));
            return false;
        }

        // Process all the attributes we found
        for (int i=0; i<attrNames.size(); i++)
        {
            String name = (String) attrNames.elementAt(i);
            String value = (String) attrValues.elementAt(i);
            // Names, values and request-time flags sit at the same index in three parallel
            // vectors.
            boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i)).booleanValue();
            
            // Store the attribute values we need
            if (name.equals("name"))
            {
                // The fields start null, so a second occurrence of the same attribute is caught
                // here.
                if (beanName != null)
                {
                    Object[] arguments = {"setProperty", "name"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arguments));
                    return false;
                }
                else if (isRTAttr)
                {
                    // name, property and param are written into generated source as quoted
                    // literals, so only value may be a request-time expression.
                    Object[] arguments = {"setProperty", "name"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arguments));
                    return false;
                }
                beanName = value;
            }
            else
            if (name.equals("property"))
            {
                if (property != null)
                {
                    Object[] arguments = {"setProperty", "property"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arguments));
                    return false;
                }
                else if (isRTAttr)
                {
                    Object[] arguments = {"setProperty", "property"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arguments));
                    return false;
                }
                property = value;
            }
            else
            if (name.equals("param"))
            {
                if (param != null)
                {
                    Object[] arguments = {"setProperty", "param"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arguments));
                    return false;
                }
                else if (isRTAttr)
                {
                    Object[] arguments = {"setProperty", "param"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), arguments));
                    return false;
                }
                param = value;
            }
            else
            if (name.equals("value"))
            {
                if (propValue != null)
                {
                    Object[] arguments = {"setProperty", "value"};
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), arguments));
                    return false;
                }
                propValue = value;
                // value alone may carry a request-time flag, which format later reads.
                propValueIsReqTimeAttr = isRTAttr;
            }
            else
            {
                // Any attribute other than name, property, param or value fails the whole tag.
                Object[] arguments = {"setProperty", name};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), arguments));
                return false;
            }
        }

        if (beanName == null)
        {
            Object[] arguments = {"setProperty", "name"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), arguments));
            return false;
        }

        if (property == null)
        {
            Object[] arguments = {"setProperty", "property"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), arguments));
            return false;
        }

        // param and value both supply the new property value, so at most one is allowed. With
        // neither, format reads the request parameter named like the property.
        if ((param != null) && (propValue != null))
        {
            Object[] arguments = {"setProperty", "param", "value"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_CONFLICT"), arguments));
            return false;
        }

        return true;
    }

    /**
     * Writes an empty element with the given prefix, followed by ServletExec.NL. For example,
     * prefix "jsp:" gives <jsp:setProperty ... />. Any body is not written.
     */
    public void formatXml(StringBuffer sbuf, String jspNS)
    {
        sbuf.append("<" + jspNS + "setProperty ");
        formatAttributesXml(sbuf);
        sbuf.append("/>");
        sbuf.append(ServletExec.NL);
    }

    public void format(JSP10FormatInfo finfo)
    {
        PrintStream out = finfo.out;

        String indent = finfo.indent;

        // The braces scope the local bean variable, so several setProperty blocks in one generated
        // method do not clash. For example, name "cart" yields findAttribute("cart").
        out.println(indent + "{");
        out.println(indent + "    Object bean = pageContext.findAttribute( \"" + beanName + "\" );");
        out.println(indent + "    if ( bean == null )");
        out.println(indent + "        throw new IllegalArgumentException( \"The object '" + beanName + "' must be defined before the setProperty action\" );");

        // "*" copies request parameters onto the bean, and param and value are ignored. The page
        // encoding is passed only when convertRequestParams is set; otherwise null is passed.
        if (property.equals("*"))
        {
            if (!finfo.jsp10servlet.convertRequestParams)
                out.println(indent + "    JSP10Servlet.setProperties( bean, request, null );");
            else
                out.println(indent + "    JSP10Servlet.setProperties( bean, request, \""+finfo.parsedPage.getEncoding()+"\" );");
            out.println(indent + "}");
            return;
        }

        if (propValue != null)
        {
            // A request-time value is inserted unquoted as a Java expression; a literal is escaped
            // and quoted.
            if (propValueIsReqTimeAttr)
                out.println(indent + "    JSP10Servlet.setPropertyRT( bean, \"" + property + "\", " + propValue + " );");
            else
                out.println(indent + "    JSP10Servlet.setProperty( bean, \"" + property + "\", \"" + escapeAttributeValue(propValue) + "\" );");
            out.println(indent + "}");
            return;
        }

        // param defaults to the property name. This writes the field, so later calls see it set.
        if (param == null)
            param = property;

        // getParameterValues passes every value of the parameter, with the page encoding only when
        // convertRequestParams is set.
        if (!finfo.jsp10servlet.convertRequestParams)
            out.println(indent + "    JSP10Servlet.setProperty( bean, \"" + property + "\", request.getParameterValues( \"" + param + "\" ), null );");
        else
            out.println(indent + "    JSP10Servlet.setProperty( bean, \"" + property + "\", request.getParameterValues( \"" + param + "\" ), \""+finfo.parsedPage.getEncoding()+"\" );");
        out.println(indent + "}");
    }
}
