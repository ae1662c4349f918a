/*
 * Handles the jsp:useBean action. Its attributes are read either from JSP source text (parse) or
 * from an XML node (parseXml), are checked in storeAttributes, and any body is parsed into a
 * nested page of its own. formatXml writes the action back out as XML. format emits Java that
 * first declares the bean variable from the chosen scope's attribute, then creates and stores the
 * bean if that lookup gave null, and then runs the body's code. The creator code tests and assigns
 * the variable that the finder declares, so the finder must be emitted first.
 */
package com.seldabex.servletexec;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

public final class JSP10UseBeanTag extends JSP10Tag
{
    /**
     * Codes stored in scope; -1 means no scope attribute was given, and every formatter treats
     * that the same as page scope.
     */
    private static final int PAGE_SCOPE           = 1;
    private static final int REQUEST_SCOPE        = 2;
    private static final int SESSION_SCOPE        = 3;
    private static final int APPL_SCOPE           = 4;

    /**
     * When true, parsedBody holds the body's parsed tags, which formatXml and formatBeanCreator2
     * walk.
     */
    private boolean hasBody           = false;
    private JSP10ParsedPage parsedBody;
    private String id                 = null;
    private int    scope              = -1;
    private String clazz              = null;
    private String type               = null;
    private String beanName           = null;
    private boolean beanNameIsReqTimeAttr = false;

    public boolean parseXml(JSP10ParseXmlInfo info)
    {
        // Standard Syntax for a Tag:
        //   <prefix:name attr1=value1 attr2=value2* />
        //      for a Tag without a body, or
        //   <prefix:name attr1=value1 attr2=value2*>
        //       <-- body -->
        //   </prefix:name>
        //      to define a Tag with a body.
        
        // First extract and validate attributes
        boolean result;
        // The inherited extractor fills the parallel lists attrNames, attrValues and attrIsRTAttr,
        // which storeAttributes reads by index.
        extractXmlAttributes(info.currentNode);

        result = storeAttributes(info.parsedPage, info.info);
        if (result == false)
            return false;

        // Next see if there are more child nodes left (whose parent would be
        // this node), i.e. does this node have a body?
        Node node = info.currentNode.getFirstChild();

        // A node with no children is an empty useBean, so parsing ends once the attributes have
        // been checked.
        if (node == null) // no more
            return true;

        // Ah, looks like we have a body
        hasBody = true;

        // This useBean had a body, so parse it recursively!
        parsedBody = new JSP10ParsedPage();    

        // Parsing starts at the first child and goes into a fresh page, so the body's tags collect
        // in parsedBody rather than in the enclosing page.
        result = JSP10Servlet.parseXmlNode(
            info.info, info.req, node, parsedBody);
        if (result != true)
            return false;

        return true;
    }

    public int parse(JSP10ParseInfo info)
    {
        // Standard Syntax for a Tag:
        //   <prefix:name attr1=value1 attr2=value2* />
        //       for a Tag without a body, or
        //   <prefix:name attr1=value1 attr2=value2*>
        //       <-- body -->
        //   </prefix:name>
        //       to define a Tag with a body.

        filedata = info.filedata;

        // Save the beginning of the tag body (right after the tag name).
        bodyBegin = info.nextpos + "<jsp:useBean".length();
 
        // Let's look for the closing tag: either / (empty body) or >.
        StringBuffer closeSlash = new StringBuffer();
        // bodyBegin sits just past the 12 characters of "<jsp:useBean"; for example, a tag at
        // offset 100 gives 112. findClosingTag returns -1 when no end is found, and it reports
        // through closeSlash whether a body follows.
        int tagend = findClosingTag(bodyBegin, closeSlash);

        if (tagend == -1)
        {
            Object[] args = { "useBean" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        // Only the text "true", in any case, marks the tag as having a body.
        if (closeSlash.toString().equalsIgnoreCase("true"))
            hasBody = true;

        // We need to extract and validate the attributes.
        if (extractAttributes(
            filedata.substring(bodyBegin, tagend)) != true)
        {
            // Only the text between the tag name and the closing position is handed to the
            // attribute extractor.
            return -1;
        }

        if (storeAttributes(info.parsedPage, info.info) == false)
            return -1;

        // For a tag without a body, the return value is the offset just past the tag, where the
        // caller resumes scanning.
        if (hasBody == false)
        {
            // If no body tag, then that's all, folks.
            return tagend + 1;
        }

        // Now let's find where the body ends.
        bodyBegin = tagend + 1;
        // At this point bodyEnd is the index of the end tag's '<', so substring(bodyBegin,
        // bodyEnd) is exactly the body text.
        bodyEnd = filedata.indexOf("</jsp:useBean>", bodyBegin);

        if (bodyEnd == -1)
        {
            Object[] args = { "useBean" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
        }

        // This useBean had a body, so let's parse it recursively!
        parsedBody = new JSP10ParsedPage();
        // Parse the body with the enclosing page's encoding
        parsedBody.setEncoding(info.parsedPage.getEncoding());

        try
        {
            // The body text is turned into bytes with the page's encoding and handed to parseFile,
            // which fills parsedBody; an encoding name that Java does not support is logged and
            // fails the tag.
            boolean result = JSP10Servlet.parseFile(info.info, info.req, 
                filedata.substring(bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()), parsedBody);
            if (result == false)
                return -1;
        }
        catch (UnsupportedEncodingException uee)
        {
            ServletExec.logException(uee);
            return -1;
        }

        // Move bodyEnd back one so that it points at the last character of the body.
        --bodyEnd;

        // After the decrement bodyEnd is inclusive; for example, with the end tag at 150, bodyEnd
        // is 149 and the return is 149 + 1 + 14 = 164, just past "</jsp:useBean>".
        return bodyEnd + 1 + "</jsp:useBean>".length();
    }
    /**
     * Walks the parallel attribute lists and assigns each known name once, rejecting duplicates,
     * unknown names and request-time values for every attribute except beanName. It then requires
     * id, requires class or type, rejects class together with beanName, and, when both class and
     * type are given, checks that type is assignable from class. Each failure prints one message
     * and returns false.
     */
    private boolean storeAttributes(JSP10ParsedPage parsedPage, InfoIntf info)
    {
        // A tag with no attributes at all is rejected up front with the general required-attribute
        // message.
        if (attrNames.size() == 0)
        {
            Object[] args = { "useBean" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
            return false;
        }
    
        for (int i = 0; i < attrNames.size(); ++i)
        {
            String name = (String) attrNames.elementAt(i);
            String value = (String) attrValues.elementAt(i);

            boolean isRTAttr;

            // Entry i of attrIsRTAttr says whether value i came from a request-time expression
            // rather than a literal.
            isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();

            if (name.equals("id"))
            {
                if (id != null)
                {
                    Object[] args = { "useBean", "id" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }
                if (isRTAttr)
                {
                    Object[] args = { "useBean", "id" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
                    return false;
                }
                else
                {
                    // beanIDs belongs to the page being parsed, so a second useBean with the same
                    // id on that page fails here; a body gets its own parsed page and list.
                    if (parsedPage.beanIDs.contains(value))
                    {
                        Object[] args = { value };
                        System.out.println(MessageFormat.format(
                             ErrorMsg.getMessage("ERR_JSP_ID_CONFLICT"), args));
                        return false;
                    }
                    else
                    {
                        this.id = value;
                        parsedPage.beanIDs.addElement(this.id);
                    }
                }
            }
            else if (name.equals("scope"))
            {
                if (scope != -1)
                {
                    Object[] args = { "useBean", "scope" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }
                if (isRTAttr)
                {
                    Object[] args = { "useBean", "scope" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
                    return false;
                }

                // Values are compared case-sensitively, so "Session" is rejected as an invalid
                // scope.
                if (value.equals("page"))
                    scope = PAGE_SCOPE;
                else if (value.equals("request"))
                    scope = REQUEST_SCOPE;
                else if (value.equals("session"))
                    scope = SESSION_SCOPE;
                else if (value.equals("application"))
                    scope = APPL_SCOPE;
                else
                {
                    Object[] args = { value };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_INVALID_SCOPE"), args));
                    return false;
                }
            }
            else if (name.equals("class"))
            {
                if (clazz != null)
                {
                    Object[] args = { "useBean", "class" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }

                if (isRTAttr)
                {
                    Object[] args = { "useBean", "class" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
                    return false;
                }
                else
                {
                    clazz = value;
                }
            }
            else if (name.equals("type"))
            {
                if (type != null)
                {
                    Object[] args = { "useBean", "type" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }

                if (isRTAttr)
                {
                    Object[] args = { "useBean", "type" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
                    return false;
                }
                else
                {
                    type = value;
                }
            }
            else if (name.equals("beanName"))
            {
                if (beanName != null)
                {
                    Object[] args = { "useBean", "beanName" };
                    System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
                    return false;
                }

                // beanName may be a request-time expression; remember which
                // so the generated code quotes it only when it is a literal.
                beanName = value;
                beanNameIsReqTimeAttr = isRTAttr;
            }
            else
            {
                // Any name outside id, scope, class, type and beanName fails the tag.
                Object[] args = { "useBean", name };
                System.out.println(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
                return false;
            }
        }

        // id must be present because the generated code uses it both as the variable name and as
        // the attribute key.
        if (id == null)
        {
            Object[] args = { "useBean", "id" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
            return false;
        }
    
        // At least one of these is needed to give the generated variable a declared type.
        if (clazz == null && type == null)
        {
            Object[] args = { "useBean", "class", "type" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED4"), args));
            return false;
        }

        // class and beanName both name what to instantiate, so they may not appear together.
        if (clazz != null && beanName != null)
        {
            Object[] args = { "useBean", "class", "beanName" };
            System.out.println(MessageFormat.format(
                ErrorMsg.getMessage("ERR_JSP_ATTR_CONFLICT"), args));
            return false;
        }

        // There is a relationship between class and type that needs to be
        // verified.  If specified, the type must either be a superclass of the
        // class, or an interface implemented by the class.  This should mean
        // then that the type has to be assignable from the class.
        Class classclazz = null;
        Class typeclazz = null;
        // Class.forName loads both names, uninitialized, through the loader the page's own classes
        // come from (as for the page directive's extends); an unloadable name fails the page.
        if ( clazz != null && type != null )
        {
            try
            {
                // Application servlets use their application's loader; otherwise the server's
                // custom loader is used when set, and this class's own loader when it is not.
                ClassLoader loader = info.isAppServlet()
                    ? ((ApplServletContext)info.getContext()).getApplClassLoader()
                    : (ServletExec.customClassLoader != null ? ServletExec.customClassLoader
                                                            : JSP10UseBeanTag.class.getClassLoader());
                classclazz = Class.forName( clazz, false, loader );
                typeclazz = Class.forName( type, false, loader );
            }
            catch ( ClassNotFoundException ce )
            {
                ServletExec.logException( ce );
                return false;
            }

            // For example, type java.util.List with class java.util.ArrayList passes, while the
            // reverse pairing is rejected.
            if ( typeclazz.isAssignableFrom( classclazz ) == false )
            {
                Object[] arguments =
                {
                    clazz, type
                };
                System.out.println(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_ASSIGNABLE"),
                    arguments));
                return false;
            }
        }

        return true;
    }

    /**
     * Writes the action as an XML element with its attributes; body tags come from parsedBody's
     * validate-page list, and each one formats itself into the same buffer.
     */
    public void formatXml(StringBuffer buffer, String taglibPrefix)
    {
        buffer.append("<").append(taglibPrefix);
        buffer.append("useBean ");
 
        formatAttributesXml(buffer);

        if ( hasBody == true )
        {
            buffer.append(">");
            buffer.append(ServletExec.NL);

            for (int i = 0; i < parsedBody.getValidatePageTagSize(); ++i)
            {
                JSP10Tag tag = parsedBody.getValidatePageTag(i);
                tag.formatXml(buffer, taglibPrefix);
            }

            buffer.append(ServletExec.NL);
            buffer.append("</").append(taglibPrefix);
            buffer.append("useBean>");
        }
        else
        {
            buffer.append("/>");
        }

        buffer.append(ServletExec.NL);
    }

    /**
     * The finder's declaration has to come first, because the creator code tests and assigns the
     * same variable.
     */
    public void format(JSP10FormatInfo info)
    {
        formatBeanFinder(info.out, info.indent);
        formatBeanCreator(info.info, info.out, info.indent, info.parsedPage, info.jsp10servlet);
    }

    /**
     * Emits one declaration that reads the attribute named by id from the scope object and casts
     * it to type when given, else to class; for example, id cart, class Cart and session scope
     * give Cart cart = (Cart)session.getAttribute( "cart" );.
     */
    public void formatBeanFinder(PrintStream out, String indent)
    {
        if (scope == REQUEST_SCOPE)
        {
            if (type != null)
            {
                out.println(indent + type + " " + id + " = (" + type + ")request.getAttribute( \"" + id + "\" );");
            }
            else
            {
                out.println(indent + clazz + " " + id + " = (" + clazz + ")request.getAttribute( \"" + id + "\" );");
            }
        }
        else if (scope == SESSION_SCOPE)
        {
            if (type != null)
            {
                out.println(indent + type + " " + id + " = (" + type + ")session.getAttribute( \"" + id + "\" );");
            }
            else
            {
                out.println(indent + clazz + " " + id + " = (" + clazz + ")session.getAttribute( \"" + id + "\" );");
            }
        }
        else if (scope == APPL_SCOPE)
        {
            if (type != null)
            {
                out.println(indent + type + " " + id + " = (" + type + ")application.getAttribute( \"" + id + "\" );");
            }
            else
            {
                out.println(indent + clazz + " " + id + " = (" + clazz + ")application.getAttribute( \"" + id + "\" );");
            }
        }
        else
        {
            // default is pageContext
            if (type != null)
            {
                out.println(indent + type + " " + id + " = (" + type + ")pageContext.getAttribute( \"" + id + "\" );");
            }
            else
            {
                out.println(indent + clazz + " " + id + " = (" + clazz + ")pageContext.getAttribute( \"" + id + "\" );");
            }
        }
    }

    /**
     * Emits if ( id == null ) around the creation code. For session and application scope it locks
     * the scope object, reads the attribute again and creates the bean only if it is still null,
     * so two requests sharing that scope do not each create and store a bean. Request, page and
     * unset scope go straight to formatBeanCreator2.
     */
    public void formatBeanCreator(InfoIntf info, PrintStream out, String indent, JSP10ParsedPage parsedPage, JSP10Servlet jsp10servlet)
    {
        // if ( someColor == null )
        // {
        //     someColor = new SomeColor();
        //
        //     pageContext.setAttribute( "someColor", someColor );
        //
        //     out.print(...);
        //     out.println(...);
        // }

        // Do the bulk of the body code
        out.println(indent + "if ( " + id + " == null )");
        out.println(indent + "{");

        // Session and application scope are shared between requests, so the
        // bean creation is wrapped in a synchronized block for them.
        if (scope == SESSION_SCOPE)
        {
            out.println(indent + "    synchronized ( session )");
            out.println(indent + "    {");

            // Look the bean up again while holding the lock.
            if (type != null)
            {
                out.println(indent + "        " + id + " = (" + type + ")session.getAttribute( \"" + id + "\" );");
            }
            else
            {
                out.println(indent + "        " + id + " = (" + clazz + ")session.getAttribute( \"" + id + "\" );");
            }

            out.println(indent + "        if ( " + id + " == null )");
            out.println(indent + "        {");

            // The indent gains eight spaces, so the four-space prefix that formatBeanCreator2 adds
            // places its lines inside the inner if.
            formatBeanCreator2(info, out, indent + "        ", parsedPage, jsp10servlet); // Insert "        "

            out.println(indent + "        }");

            out.println(indent + "    }");
        }
        else if (scope == APPL_SCOPE)
        {
            out.println(indent + "    synchronized ( application )");
            out.println(indent + "    {");

            // Look the bean up again while holding the lock.
            if (type != null)
            {
                out.println(indent + "        " + id + " = (" + type + ")application.getAttribute( \"" + id + "\" );");
            }
            else
            {
                out.println(indent + "        " + id + " = (" + clazz + ")application.getAttribute( \"" + id + "\" );");
            }

            out.println(indent + "        if ( " + id + " == null )");
            out.println(indent + "        {");

            formatBeanCreator2(info, out, indent + "        ", parsedPage, jsp10servlet); // Insert "        "

            out.println(indent + "        }");

            out.println(indent + "    }");
        }
        else
        {
            formatBeanCreator2(info, out, indent, parsedPage, jsp10servlet);
        }

        out.println(indent + "}");
    }

    /**
     * Emits the creation statement, the store into the matching scope, and, when there is a body,
     * the body's generated code. All of this sits inside the caller's null test, so it runs only
     * when the lookup found no bean.
     */
    public void formatBeanCreator2(InfoIntf info, PrintStream out, String indent, JSP10ParsedPage parsedPage, JSP10Servlet jsp10servlet)
    {
        // With only type given there is nothing to instantiate, so the generated code throws
        // InstantiationException when the bean was not found in its scope.
        if ( clazz == null && beanName == null )
        {
            out.println(indent + "    throw new InstantiationException( \"Failed to find bean in specified scope.\" );");
            return;
        }

        if (clazz != null)
        {
            if (type != null)
            {
                // The new instance is cast to type when given; storeAttributes has already checked
                // that type is assignable from class.
                out.println(indent + "    " + id + " = (" + type + ")new " + clazz + "();");
            }
            else
            {
                out.println(indent + "    " + id + " = (" + clazz + ")new " + clazz + "();");
            }
        }
        else
        {
            // beanName is either a literal bean name or a request-time
            // expression; java.beans.Beans.instantiate() does the loading.
            if ( beanNameIsReqTimeAttr )
            {
                // type is always set on this path, because storeAttributes requires class or type
                // and forbids class together with beanName. A request-time beanName is pasted in
                // as an expression, while a literal is quoted, so my.Bean becomes "my.Bean".
                out.println(indent + "    " + id + " = (" + type + ")java.beans.Beans.instantiate( this.getClass().getClassLoader(), " + beanName + " );");
            }
            else
            {
                out.println(indent + "    " + id + " = (" + type + ")java.beans.Beans.instantiate( this.getClass().getClassLoader(), \"" + beanName + "\" );");
            }
        }

        // Now, let's add it to its respective area.
        if (scope == REQUEST_SCOPE)
        {
            // Stores the bean under the id string in the same scope the finder read from, so the
            // next lookup of this id finds it.
            out.println(indent + "    request.setAttribute( \"" + id + "\", " + id + " );");
        }
        else if (scope == SESSION_SCOPE)
        {
            out.println(indent + "    session.setAttribute( \"" + id + "\", " + id + " );");
        }
        else if (scope == APPL_SCOPE)
        {
            out.println(indent + "    application.setAttribute( \"" + id + "\", " + id + " );");
        }
        else
        {
            out.println(indent + "    pageContext.setAttribute( \"" + id + "\", " + id + " );");
        }

        // Because this code sits inside the generated null test, the body runs only when the bean
        // was created on this pass, not when it already existed.
        if (hasBody)
        {
            out.println(indent + "    if ( " + id + " != null )");
            out.println(indent + "    {");

            // Body tags are formatted into the same output with eight more spaces of indent,
            // placing them inside the generated if block.
            JSP10FormatInfo fi = new JSP10FormatInfo(info, out, indent + "        ", parsedPage, jsp10servlet); // Insert "        "

            // Uses the body's service-tag list, whereas formatXml walks the validate-page list.
            for (int i = 0; i < parsedBody.getServiceTagSize(); ++i)
            {
                JSP10Tag tag = parsedBody.getServiceTag(i);
                tag.format(fi);
            }

            out.println(indent + "    }");
        }
    }
}
