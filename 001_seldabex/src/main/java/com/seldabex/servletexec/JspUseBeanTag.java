/*
 * Parses a jsp:useBean action, either from JSP text or from an XML DOM node, checks its
 * attributes, and generates Java source that looks the bean up in its scope and creates it when it
 * is absent. It also writes an XML view of the tag and SMAP data. Both parse and parseXml collect
 * parallel attribute vectors through inherited extraction methods and merge in any jsp:attribute
 * children. They then hand everything to storeAttributes, which fills id, scope, clazz, type and
 * beanName and records id in the page's beanIDs. format reads those fields, so it must run only
 * after a successful parse. It emits the finder code first and then the creator code, which
 * declares nothing new and relies on the variable the finder declared.
 */
package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;

import org.w3c.dom.Node;

final public class JspUseBeanTag extends JspBaseTag
{
    // From <jsp:useBean>
    private boolean hasBody = false;
    
    // From <jsp:useBean ...attributes... />
    private String id = null;
    /**
     * A value of -1 means no scope attribute has been stored yet, and storeAttributes uses it to
     * reject a repeated scope attribute. If the tag has no scope attribute the field stays -1, and
     * every formatter then falls through to its page-context branch.
     */
    private int scope = -1;
    private String clazz = null;
    private String type = null;
    /**
     * Holds either the attribute's String value or, when no string value could be taken, the raw
     * element from attrValues. formatBeanCreator2 casts that raw element to JspAttributeTag, and
     * beanNameIsAttrTag marks which of the two forms is held.
     */
    private Object beanName = null;
    // If beanName was extracted from attribute value with <%= tag
    private boolean beanNameIsReqTimeAttr = false;
    // If beanName was extracted from an EL expression
    private boolean beanNameIsELAttr = false;
    // If beanName was specified using jsp:attribute syntax
    private boolean beanNameIsAttrTag = false;
    
    
    /**
     * Parse a <jsp:useBean> action in XML syntax.
     */
    public boolean parseXml( JspParseXmlInfo info )
    {
        // Extract the number of attributes, the names and the values.
        //
        if ( extractXmlAttributes( info ) == false )
        {
            // A false result from attribute extraction stops parsing before any body is read.
            return( false );
        }
        
        // Get the first child node.
        //
        Node childNode = info.currentNode.getFirstChild();
        
        // If there is no child node then we now have all of the attribute
        // information.
        //
        if ( childNode == null )
        {
            // A childless element carries all of its attributes on the element itself, so they can
            // be validated right away.
            return( storeAttributes( info.parsedPage, info.info, true ) );
        }
        
        // There is at least one child node. Determine if the first child node
        // is a <jsp:attribute> or <jsp:body>.
        //
        hasBody = true;
        
        // The child page takes the enclosing parsed page as its parent, so body tags are collected
        // apart from the page's own tags.
        parsedBody = new JspParsedPage( info.parsedPage );
        
        // The first pass is limited to the tag set in JspServlet.xmlAttrBodyTags, so that
        // jsp:attribute and jsp:body children can be picked out.
        if ( info.jspServlet.parseXmlBodyNode( info.req, childNode, parsedBody, info.isTagFile, info.filename, JspServlet.xmlAttrBodyTags, sourcePath, info.rootNodeLocation, functionMapperName ) == false )
        {
            return( false );
        }
        
        // Did it find any service or attribute tags?
        //
        if ( parsedBody.getServiceTagSize() > 0 || parsedBody.getAttributeTagSize() > 0 )
        {
            // It found some service or attribute tags so add the attributes.
            //
            for ( int i = 0; i < parsedBody.getAttributeTagSize(); i++ )
            {
                // Each jsp:attribute child appends its name and value to the same parallel vectors
                // that were filled from the element's own attributes, so storeAttributes sees both
                // kinds in one list.
                JspAttributeTag tag = parsedBody.getAttributeTag( i );
                
                tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
            }
            return( storeAttributes( info.parsedPage, info.info, true ) );
        }
        
        // It didn't find service nor attribute tags. Let's check for standard tags.
        parsedBody = new JspParsedPage( info.parsedPage );
        
        if ( info.jspServlet.parseXmlNode( info.req, childNode, parsedBody, info.isTagFile, info.filename, sourcePath, info.rootNodeLocation, functionMapperName ) == false )
        {
            return( false );
        }
        
        // The XML form reports success only as a boolean, unlike parse, which returns a position
        // in the text.
        return( storeAttributes( info.parsedPage, info.info, true ) );
    }
    
    
    /**
     * Parse a <jsp:useBean ... /> or <jsp:useBean ...> ... </jsp:useBean> action.
     */
    public int parse( JspParseInfo info )
    {
        filedata = info.filedata;
        // info.nextpos points at the opening '<', so this skips the 12 characters of
        // "<jsp:useBean". For example, a nextpos of 10 gives a bodyBegin of 22, which is where the
        // attribute text starts.
        bodyBegin = info.nextpos + "<jsp:useBean".length();
        
        StringBuffer bufHasBody = new StringBuffer();
        
        // Find the end of the <jsp:useBean ...> action and determine if it is of
        // the form <jsp:useBean ... /> or of the form <jsp:useBean ...> ... </jsp:useBean>
        // (with a body). The return value is the index in "filedata" of the matching 
        // greater than sign.
        int pos = findClosingTag( bodyBegin, bufHasBody );
        
        if ( pos == -1 )
        {
            Object[] args = new Object[] { "useBean" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ) );
            
            return( -1 );
        }
        
        // Did it find the <jsp:useBean> action to have a body?
        if ( bufHasBody.toString().equalsIgnoreCase( "true" ) )
        {
            hasBody = true;
        }
        
        // Extract the number of attributes, the names and the values, and their types.
        if ( extractAttributes( filedata.substring( bodyBegin, pos ), info.parsedPage.getScriptingInvalid(), info.parsedPage.ignoreEL(), null ) == false )
        {
            return( -1 );
        }
        
        // Does the <jsp:useBean ...> action have a body?
        if ( hasBody == false )
        {
            // No body so add the attributes.
            if ( storeAttributes( info.parsedPage, info.info, false ) == false )
            {
                return( -1 );
            }
            
            // A self-closing tag consumes the input up to and including its '>', so parsing
            // resumes at pos + 1.
            return( pos + 1 );
        }
        
        // Look for the ending </jsp:useBean> tag.
        bodyBegin = pos + 1;
        // The end of the body is the first "</jsp:useBean>" after the start tag's '>'.
        bodyEnd = filedata.indexOf( "</jsp:useBean>", bodyBegin );
        
        if ( bodyEnd == -1 )
        {
            Object[] args = new Object[] { "useBean" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ) );
            
            return( -1 );
        }
        
        // Parse body of <jsp:useBean ...> ... </jsp:useBean>.
        parsedBody = new JspParsedPage( info.parsedPage );
        parsedBody.setEncoding( info.parsedPage.getEncoding() );
        
        // The line offset lets the separately parsed body report line numbers relative to the
        // whole file.
        int lineOffset = getLineOffset( info.jspServlet, info.nextpos );
        
        try
        {
            // The body text is turned back into bytes in the page's encoding, because parseTagBody
            // takes bytes. The first pass again looks only for the attribute/body tag set.
            if ( info.jspServlet.parseTagBody( info.req, filedata.substring( bodyBegin, bodyEnd ).getBytes( parsedBody.getEncoding() ), parsedBody, info.isTagFile, info.filename, JspServlet.attrBodyTags, JspServlet.attrBodyTagClass, lineOffset, sourcePath ) == false )
            {
                return( -1 );
            }
        }
        catch( UnsupportedEncodingException exception )
        {
            ServletExec.logException( exception );
            return( -1 );
        }
        
        // Did it find any service or attribute tags?
        if ( parsedBody.getServiceTagSize() > 0 || parsedBody.getAttributeTagSize() > 0 )
        {
            // It found some service or attribute tags so add the attributes.
            for ( int i = 0; i < parsedBody.getAttributeTagSize(); i++ )
            {
                JspAttributeTag tag = parsedBody.getAttributeTag( i );
                
                // Each jsp:attribute found in the body joins the element's attributes in the
                // parallel vectors before validation.
                tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
            }
        }
        else
        {
            // It didn't find service nor attribute tags. Let's next check for standard tags.
            parsedBody = new JspParsedPage( info.parsedPage );
            parsedBody.setEncoding( info.parsedPage.getEncoding() );
            
            try
            {
                // This fallback parses the same substring as a full page into a fresh
                // JspParsedPage, so nothing from the first pass carries over.
                if ( info.jspServlet.parseFile( info.req, filedata.substring( bodyBegin, bodyEnd ).getBytes( parsedBody.getEncoding() ), parsedBody, info.isTagFile, info.filename, lineOffset, sourcePath ) == false )
                {
                    return( -1 );
                }
            }
            catch( UnsupportedEncodingException exception )
            {
                ServletExec.logException( exception );
                return( -1 );
            }
        }
        
        // Add the attributes that we have found so far.
        if ( storeAttributes( info.parsedPage, info.info, false ) == false )
        {
            return( -1 );
        }
        
        bodyEnd -= 1;
        
        // The decrement and the +1 cancel out, so the result is the index just past
        // "</jsp:useBean>" (14 characters). For example, a closing tag starting at 100 returns
        // 114.
        return( bodyEnd + 1 + "</jsp:useBean>".length() );
    }
    
    
    /**
     * Store the attributes in the local variables.
     */
    private boolean storeAttributes( JspParsedPage parsedPage, ApplicationInfo info, boolean usesXmlSyntax )
    {
        // Check the attributes.
        if ( attrNames.size() == 0 )
        {
            // An empty attribute list cannot contain the required id, so it is rejected before the
            // loop.
            Object[] args = new Object[] { "useBean" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED" ), args ) );
            
            return( false );
        }
        
        // Index i addresses the same attribute in all five parallel vectors: attrNames,
        // attrValues, attrIsRTAttr, attrIsELAttr and attrIsAttrTag.
        for ( int i = 0; i < attrNames.size(); i++ )
        {
            // Get the name, value and type of this attribute.
            String name = (String) attrNames.elementAt( i );
            boolean isRTAttr = ( (Boolean) attrIsRTAttr.elementAt( i ) ).booleanValue();
            boolean isELAttr = ( (Boolean) attrIsELAttr.elementAt( i ) ).booleanValue();
            boolean isAttrTag = ( (Boolean) attrIsAttrTag.elementAt( i ) ).booleanValue();
            
            String value = null;
            
            // A plain attribute supplies its string directly, and a jsp:attribute without a
            // request-time value supplies its template data. A request-time jsp:attribute leaves
            // value null, which the beanName branch later relies on.
            if ( isAttrTag == false )
            {
                value = (String) attrValues.elementAt( i );
            }
            else if ( isRTAttr == false )
            {
                JspAttributeTag tag = (JspAttributeTag) attrValues.elementAt( i );
                
                // Get its template data.
                value = tag.getTemplateData();
            }
            
            // Every branch below rejects a second occurrence of the same name by checking whether
            // its field is already set.
            if ( name.equals( "id" ) )
            {
                if ( id != null )
                {
                    Object[] args = new Object[] { "useBean", "id" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
                    
                    return( false );
                }
                
                // Don't allow the "id" attribute to have a request time attribute value.
                if ( isRTAttr )
                {
                    Object[] args = new Object[] { "useBean", "id" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
                    
                    return( false );
                }
                
                // Confirm that this id is unique.
                if ( parsedPage.beanIDs.contains( value ) )
                {
                    Object[] args = new Object[] { value };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ID_CONFLICT" ), args ) );
                    
                    return( false );
                }
                
                id = value;
                parsedPage.beanIDs.addElement( id );
            }
            else if ( name.equals( "scope" ) )
            {
                if ( scope != -1 )
                {
                    Object[] args = new Object[] { "useBean", "scope" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
                    
                    return( false );
                }
                
                // Don't allow the "scope" attribute to have a request time attribute value.
                if ( isRTAttr )
                {
                    Object[] args = new Object[] { "useBean", "scope" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
                    
                    return( false );
                }
                
                // The match is case-sensitive, so "Session" is rejected, and each accepted value
                // maps to the matching PageContext constant.
                if ( value.equals( "page" ) )
                {
                    scope = javax.servlet.jsp.PageContext.PAGE_SCOPE;
                }
                else if ( value.equals( "request" ) )
                {
                    scope = javax.servlet.jsp.PageContext.REQUEST_SCOPE;
                }
                else if ( value.equals( "session" ) )
                {
                    scope = javax.servlet.jsp.PageContext.SESSION_SCOPE;
                }
                else if ( value.equals( "application" ) )
                {
                    scope = javax.servlet.jsp.PageContext.APPLICATION_SCOPE;
                }
                else
                {
                    Object[] args = new Object[] { value };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_INVALID_SCOPE" ), args ) );
                    
                    return( false );
                }
            }
            else if ( name.equals( "class" ) )
            {
                if ( clazz != null )
                {
                    Object[] args = new Object[] { "useBean", "class" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
                    
                    return( false );
                }
                
                // Don't allow the "class" attribute to have a request time attribute value.
                if ( isRTAttr )
                {
                    Object[] args = new Object[] { "useBean", "class" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
                    
                    return( false );
                }
                
                // The class name is only stored here, and it is loaded and checked against type
                // after the loop.
                clazz = value;
            }
            else if ( name.equals( "type" ) )
            {
                if ( type != null )
                {
                    Object[] args = new Object[] { "useBean", "type" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
                    
                    return( false );
                }
                
                // Don't allow the "type" attribute to have a request time attribute value.
                if ( isRTAttr )
                {
                    Object[] args = new Object[] { "useBean", "type" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
                    
                    return( false );
                }
                
                type = value;
            }
            else if ( name.equals( "beanName" ) )
            {
                if ( beanName != null )
                {
                    Object[] args = new Object[] { "useBean", "beanName" };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
                    
                    return( false );
                }
                
                // beanName is the only attribute that accepts request-time and EL values, and the
                // flags it keeps decide how formatBeanCreator2 emits the name.
                if ( value != null )
                {
                    beanName = value;
                    beanNameIsReqTimeAttr = isRTAttr;
                    beanNameIsELAttr = isELAttr;
                }
                else
                {
                    // A null value here means a request-time jsp:attribute, or an element with no
                    // template data. The element itself is kept, and generated code will render it
                    // at request time.
                    beanName = attrValues.elementAt( i );
                    beanNameIsAttrTag = true;
                }
            }
            // xmlns and xmlns: attributes are only allowed in XML syntax.
            else if ( name.startsWith( "xmlns:" ) || name.equals( "xmlns" ) )
            {
                if ( usesXmlSyntax == false )
                {
                    Object[] args = new Object[] { "useBean", name };
                    System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ) );
                    
                    return( false );
                }
            }
            else
            {
                Object[] args = new Object[] { "useBean", name };
                
                System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_BAD_ATTR" ), args ) );
                
                return( false );
            }
        }
        
        // These checks run after all attributes have been seen, because the rules involve more
        // than one attribute.
        if ( id == null )
        {
            Object[] args = new Object[] { "useBean", "id" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ) );
            
            return( false );
        }
        // At least one of class and type is required. A tag with only type, or with type and
        // beanName, is therefore valid.
        if ( clazz == null && type == null )
        {
            Object[] args = new Object[] { "useBean", "class", "type" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED4" ), args ) );
            
            return( false );
        }
        else if ( clazz != null && beanName != null )
        {
            Object[] args = new Object[] { "useBean", "class", "beanName" };
            System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_ATTR_CONFLICT" ), args ) );
            
            return( false );
        }
        
        if ( clazz != null && type != null )
        {
            // Confirm that the type is assignable from the class.
            Class clazzClass = null;
            Class typeClass = null;
            
            try
            {
                // Both classes are loaded with initialization through the application class
                // loader, so their static initializers run at translation time. A missing class is
                // logged and fails the parse.
                clazzClass = Class.forName( clazz, true, info.getContext().getApplClassLoader() );
                typeClass = Class.forName( type, true, info.getContext().getApplClassLoader() );
            }
            catch( ClassNotFoundException exception )
            {
                ServletExec.logException( exception );
                return( false );
            }
            
            // The test requires type to be a supertype or interface of class. For example, class
            // java.util.ArrayList with type java.util.List passes, while the reverse pairing
            // fails.
            if ( !typeClass.isAssignableFrom( clazzClass ) )
            {
                Object[] args = new Object[] { clazz, type };
                System.out.println( MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_CLASS_NOT_ASSIGNABLE" ), args ) );
                
                return( false );
            }
        }
        
        return( true );
    }
    
    
    /**
     * Format the <jsp:useBean> tag in XML syntax.
     */
    public int formatXmlView( StringBuffer sb, String jspPrefix, int jspId, JspParsedPage parsedPage )
    {
        // The post-increment writes the current id and passes the next one on. For example, a
        // jspId of 5 writes jsp:id="5", and the children start numbering at 6.
        sb.append( "<" + jspPrefix + "useBean " + jspPrefix + "id=\"" + (jspId++) + "\" " );
        
        // isRootElementInIncludedXmlFile is inherited, and when it is set the element is given an
        // empty default namespace.
        if ( isRootElementInIncludedXmlFile )
        {
            sb.append( "xmlns=\"\" " );
        }
        
        formatAttributesForXmlView( sb, parsedPage.ignoreEL() );
        
        if ( hasBody )
        {
            sb.append( ">" );
            sb.append( ServletExec.NL );
            
            // Each child returns the next free jspId, which is threaded through so that ids stay
            // unique in document order.
            for ( int i = 0; i < parsedBody.getValidatePageTagSize(); i++ )
            {
                jspId = parsedBody.getValidatePageTag( i ).formatXmlView( sb, jspPrefix, jspId, parsedBody );
            }
            
            sb.append( "</" + jspPrefix + "useBean>" );
        }
        else
        {
            sb.append( "/>" );
        }
        
        sb.append( ServletExec.NL );
        
        // Returning jspId lets the caller keep numbering after this element and its children.
        return( jspId );
    }
    
    
    /**
     * Format the <jsp:useBean> tag.
     */
    public void format( JspFormatInfo info )
    {
        String varName = null;
        
        // If scripting is invalid then we can't keep the id of the <jsp:useBean>. We need to
        // generate a unique id.
        
        if ( info.parsedPage.getScriptingInvalid() )
        {
            // When scripting is invalid, the bean's id is not used as the Java variable name. The
            // first free name of the form jsp_usebean_N is used instead, and it is added to
            // beanIDs so the next useBean tag skips it. For example, if jsp_usebean_1 is taken,
            // jsp_usebean_2 is chosen.
            int counter = 1;
            while ( true )
            {
                varName = "jsp_usebean_" + counter++;
                
                if ( info.parsedPage.beanIDs.contains( varName ) == false )
                {
                    info.parsedPage.beanIDs.addElement( varName );
                    break;
                }
            }
        }
        else
        {
            varName = id;
        }
        
        // The finder declares varName, so it must be emitted before the creator code that assigns
        // and tests it.
        formatBeanFinder( info, varName );
        formatBeanCreator( info, varName );
    }
    
    
    /**
     * Emits one declaration that reads the attribute named by id from the scope's object and casts
     * it to type, or to clazz when type is absent. Page scope and an unset scope both use the
     * info.pageContext expression. For example, session scope, id "b" and class x.Bean give:
     * x.Bean b = (x.Bean)session.getAttribute( "b" );
     */
    public void formatBeanFinder( JspFormatInfo info, String varName )
    {
        String indent = info.indent;
        
        if ( scope == javax.servlet.jsp.PageContext.REQUEST_SCOPE )
        {
            if ( type != null )
            {
                println( info, indent + type + " " + varName + " = (" + type + ")request.getAttribute( \"" + id + "\" );" );
            }
            else
            {
                println( info, indent + clazz + " " + varName + " = (" + clazz + ")request.getAttribute( \"" + id + "\" );" );
            }
        }
        else if ( scope == javax.servlet.jsp.PageContext.SESSION_SCOPE )
        {
            if ( type != null )
            {
                println( info, indent + type + " " + varName + " = (" + type + ")session.getAttribute( \"" + id + "\" );" );
            }
            else
            {
                println( info, indent + clazz + " " + varName + " = (" + clazz + ")session.getAttribute( \"" + id + "\" );" );
            }
        }
        else if ( scope == javax.servlet.jsp.PageContext.APPLICATION_SCOPE )
        {
            if ( type != null )
            {
                println( info, indent + type + " " + varName + " = (" + type + ")application.getAttribute( \"" + id + "\" );" );
            }
            else
            {
                println( info, indent + clazz + " " + varName + " = (" + clazz + ")application.getAttribute( \"" + id + "\" );" );
            }
        }
        else
        {
            if ( type != null )
            {
                println( info, indent + type + " " + varName + " = (" + type + ")(" + info.pageContext + ").getAttribute( \"" + id + "\" );" );
            }
            else
            {
                println( info, indent + clazz + " " + varName + " = (" + clazz + ")(" + info.pageContext + ").getAttribute( \"" + id + "\" );" );
            }
        }
    }
    
    
    /**
     * Emits the null check that guards creation. For session and application scope the attribute
     * is read again inside a synchronized block on the scope object, so that concurrent requests
     * which both saw null create and store only one bean.
     */
    public void formatBeanCreator( JspFormatInfo info, String varName )
    {
        String indent = info.indent;
        
        println( info, indent + "if ( " + varName + " == null )" );
        println( info, indent + "{" );
        
        if ( scope == javax.servlet.jsp.PageContext.SESSION_SCOPE )
        {
            println( info, indent + "    synchronized ( session )" );
            println( info, indent + "    {" );
            
            if ( type != null )
            {
                println( info, indent + "        " + varName + " = (" + type + ")session.getAttribute( \"" + id + "\" );" );
            }
            else
            {
                println( info, indent + "        " + varName + " = (" + clazz + ")session.getAttribute( \"" + id + "\" );" );
            }
            println( info, indent + "        if ( " + varName + " == null )" );
            println( info, indent + "        {" );
            
            formatBeanCreator2( info, varName, indent + "        " );
            
            println( info, indent + "        }" );
            println( info, indent + "    }" );
        }
        else if ( scope == javax.servlet.jsp.PageContext.APPLICATION_SCOPE )
        {
            println( info, indent + "    synchronized ( application )" );
            println( info, indent + "    {" );
            
            if ( type != null )
            {
                println( info, indent + "        " + varName + " = (" + type + ")application.getAttribute( \"" + id + "\" );" );
            }
            else
            {
                println( info, indent + "        " + varName + " = (" + clazz + ")application.getAttribute( \"" + id + "\" );" );
            }
            println( info, indent + "        if ( " + varName + " == null )" );
            println( info, indent + "        {" );
            
            formatBeanCreator2( info, varName, indent + "        " );
            
            println( info, indent + "        }" );
            println( info, indent + "    }" );
        }
        else
        {
            formatBeanCreator2( info, varName, indent );
        }
        
        println( info, indent + "}" );
    }
    
    
    /**
     * Emits the code that instantiates the bean, stores it in its scope under id, and then runs
     * the body's service tags. indent is the caller's nesting level, and every emitted line is
     * indented four more spaces.
     */
    public void formatBeanCreator2( JspFormatInfo info, String varName, String indent )
    {
        if ( clazz == null && beanName == null )
        {
            // With neither class nor beanName, only type was given, so a bean missing from its
            // scope makes the generated code throw instead of creating one.
            println( info, indent + "    throw new InstantiationException( \"Failed to find bean in specified scope.\" );" );
        }
        else
        {
            if ( clazz != null )
            {
                if ( type != null )
                {
                    println( info, indent + "    " + varName + " = (" + type + ")new " + clazz + "();" );
                }
                else
                {
                    println( info, indent + "    " + varName + " = (" + clazz + ")new " + clazz + "();" );
                }
            }
            else
            {
                if ( beanNameIsELAttr )
                {
                    // An EL beanName is turned into a Java expression by
                    // formatAttributeValueWithExpression before being passed to Beans.instantiate.
                    println( info, indent + "    " + varName + " = (" + type + ")java.beans.Beans.instantiate( this.getClass().getClassLoader(), " + formatAttributeValueWithExpression( (String) beanName, info.parsedPage ) + " );" );
                }
                else if ( beanNameIsReqTimeAttr )
                {
                    // A request-time beanName is inserted as a Java expression as it stands, not
                    // as a quoted literal.
                    println( info, indent + "    " + varName + " = (" + type + ")java.beans.Beans.instantiate( this.getClass().getClassLoader(), " + beanName + " );" );
                }
                else if ( beanNameIsAttrTag == false )
                {
                    // A static beanName becomes a quoted string literal.
                    println( info, indent + "    " + varName + " = (" + type + ")java.beans.Beans.instantiate( this.getClass().getClassLoader(), \"" + beanName + "\" );" );
                }
                else
                {
                    // A jsp:attribute beanName is rendered into a pushed body, and the text it
                    // produces becomes the bean name. The finally block pops the body, so out is
                    // restored even if instantiation throws.
                    println( info, indent + "    out = (" + info.pageContext + ").pushBody();" );
                    println( info, indent + "    try {" );
                    
                    // info.indent is raised while the attribute tag formats itself and then
                    // restored, because the tag reads the shared info.
                    String origIndent = info.indent;
                    info.indent = info.indent + "        ";
                    
                    ( (JspAttributeTag) beanName ).setFormatBeginLine( info.currentFormatLine );
                    
                    ( (JspAttributeTag) beanName ).format( info );
                    
                    ( (JspAttributeTag) beanName ).setFormatNumLines( info.currentFormatLine );
                    
                    info.indent = origIndent;
                    
                    println( info, indent + "        " + varName + " = (" + type + ")java.beans.Beans.instantiate( this.getClass().getClassLoader(), ((javax.servlet.jsp.tagext.BodyContent)out).getString() );" );
                    println( info, indent + "    } finally {" );
                    
                    println( info, indent + "        out = (" + info.pageContext + ").popBody();" );
                    println( info, indent + "    }" );
                }
            }
            
            // The bean is stored under the id attribute, not under varName. Page scope and an
            // unset scope both store through the pageContext expression.
            if ( scope == javax.servlet.jsp.PageContext.REQUEST_SCOPE )
            {
                println( info, indent + "    request.setAttribute( \"" + id + "\", " + varName + " );" );
            }
            else if ( scope == javax.servlet.jsp.PageContext.SESSION_SCOPE )
            {
                println( info, indent + "    session.setAttribute( \"" + id + "\", " + varName + " );" );
            }
            else if ( scope == javax.servlet.jsp.PageContext.APPLICATION_SCOPE )
            {
                println( info, indent + "    application.setAttribute( \"" + id + "\", " + varName + " );" );
            }
            else
            {
                println( info, indent + "    (" + info.pageContext + ").setAttribute( \"" + id + "\", " + varName + " );" );
            }
            
            // Format what ever is in the body.
            if ( hasBody && parsedBody.getServiceTagSize() > 0 )
            {
                println( info, indent + "    if ( " + varName + " != null )" );
                println( info, indent + "    {" );
                
                // The separate JspFormatInfo gives the body deeper indentation while sharing the
                // same output, page and line counter.
                JspFormatInfo formatInfo2 = new JspFormatInfo( info.info, info.out, indent + "        ", info.parsedPage, info.jspServlet, info.isTagFile, info.currentFormatLine );
                formatInfo2.pageContext = info.pageContext;
                
                for ( int i = 0; i < parsedBody.getServiceTagSize(); i++ )
                {
                    JspBaseTag tag = parsedBody.getServiceTag( i );
                    
                    tag.setFormatBeginLine( formatInfo2.currentFormatLine );
                    
                    tag.format( formatInfo2 );
                    
                    tag.setFormatNumLines( formatInfo2.currentFormatLine );
                }
                // The body's line count is copied back so that lines emitted after it are numbered
                // correctly.
                info.currentFormatLine = formatInfo2.currentFormatLine;
                
                println( info, indent + "    }" );
            }
        }
    }
    
    
    public void formatSMAP( JspSMAPFormatInfo info )
    {
        formatSMAPTag( info );
        formatSMAPAttrs( info );
        // parsedBody is only assigned when a body was parsed, so a self-closing tag has no body to
        // map.
        if (parsedBody != null) formatSMAPBody( info, parsedBody );
    }
}
