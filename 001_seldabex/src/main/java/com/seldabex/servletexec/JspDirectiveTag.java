/*
 * Recognises the six JSP directive kinds (include, page, taglib, tag, attribute and variable),
 * reads their attributes and applies each one to the JspParsedPage being built. Text syntax enters
 * through parse, which finds the directive word and its terminator in the page text, and XML
 * syntax enters through parseXml; both fill the inherited attrNames, attrValues and attrIsRTAttr
 * vectors and then call the matching process method. Include directives parse the included file
 * recursively, saving and restoring the "na.jsp.directive.include.uri" attribute around the nested
 * parse. Taglib directives locate a TLD through a URI mapping, a jar entry or a file, or build one
 * from a tag directory listing, then walk its DOM into a JspTagLibraryInfo registered under the
 * prefix. Fields set while parsing (uri, prefix, tagdir, isXml and the duplicate flags) are read
 * again by formatXmlView when the XML view is written, so parsing must happen first.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.HttpJspPage;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Each instance handles a single directive. Its uri, prefix and tagdir fields start null, and
 * validTagLibDirective reports a repeated attribute if they are already set, so a second taglib
 * validation on the same instance fails. Errors are reported by printing a localized ErrorMsg text
 * and returning false, or -1 from parse; nothing is thrown to the caller.
 */
public final class JspDirectiveTag extends JspBaseTag
{
    /**
     * Codes stored in the directive field to tell the kinds apart. parse, parseXml and
     * formatXmlView branch on them, and getDirectiveType exposes them to callers.
     */
    final public static int INCLUDE   = 1;
    final public static int PAGE      = 2;
    final public static int TAGLIB    = 3;
    final public static int TAG       = 4;
    final public static int ATTRIBUTE = 5;
    final public static int VARIABLE  = 6;

    /**
     * Stays -1 for an instance built with the no-argument constructor until parse or parseXml
     * recognises the directive. formatXmlView writes nothing for -1 or for INCLUDE.
     */
    private int directive = -1;

    /**
     * Returns one of the codes above, or -1 while the kind is still unknown.
     */
    public int getDirectiveType() { return( directive ); }

    /**
     * Filled from the taglib attributes by validTagLibDirective. After a successful validation
     * exactly one of uri and tagdir is non-null, and getTagLibUriXmlView builds the namespace URI
     * from whichever one is set.
     */
    private String  uri = null;
    /**
     * Taglib prefix, also set by validTagLibDirective. It is the key under which the library is
     * stored in the page's tag extensions and the xmlns prefix written in the XML view.
     */
    private String  prefix = null;
    /**
     * Context path of a tag directory. It is accepted only when it equals /WEB-INF/tags or lies
     * below /WEB-INF/tags/, and the directory must exist on disk.
     */
    private String  tagdir = null;
    /**
     * Location of the TLD, written as a side effect of getTLDPath. parseTagFile reads it
     * afterwards to decide whether tag files come from a jar (a path ending in .jar) or from the
     * file system. It stays null on the tagdir path, because getTLDPath is not called there.
     */
    private String  tldPath = null;
    /**
     * Set by parseXml before any processing. It makes processTagDirective reject pageEncoding,
     * makes formatPageXmlView show UTF-8 for pageEncoding, and is copied into the
     * JspTagLibraryInfo by processTLD.
     */
    private boolean isXml = false;
    // See comments in validTagLibDirective for a description of the following:
    private boolean duplicateTagLib = false;
    /**
     * Set together with duplicateTagLib when neither the earlier registration of this prefix nor
     * the current page comes from a tag file. formatXmlView then prints a diagnostic instead of
     * writing a second xmlns declaration for the same prefix.
     */
    private boolean duplicateTagLib_inSameJspTranslationUnit = false;

    /**
     * Used for directives found in page text or in XML elements; parse or parseXml fills in the
     * kind and the attributes later.
     */
    public JspDirectiveTag() { }

    /**
     * Builds an include directive directly from a file path. A single non-runtime "file" attribute
     * is exactly what processIncludeDirective demands, so the object can be processed without any
     * attribute extraction.
     */
    public JspDirectiveTag( String file )
    {
        directive = INCLUDE;
        attrNames.addElement( "file" );
        attrValues.addElement( file );
        attrIsRTAttr.addElement( Boolean.FALSE );
    }

    /**
     * Builds a taglib directive from a namespace prefix and a namespace URI. The URI scheme
     * chooses the second attribute: "urn:jsptagdir:" yields a tagdir, "urn:jsp:tld:" and
     * "urn:jsptld:" yield a uri with the scheme removed, and anything else becomes the uri
     * unchanged. For example, "urn:jsptld:/WEB-INF/a.tld" gives uri "/WEB-INF/a.tld". Each case
     * produces the two attributes that validTagLibDirective requires. attrIsRTAttr is left empty
     * because taglib processing does not read it.
     */
    public JspDirectiveTag( String prefix, String value )
    {
        directive = TAGLIB;
        attrNames.addElement( "prefix" );
        attrValues.addElement( prefix );
        if(value.startsWith("urn:jsptagdir:")) {
            attrNames.addElement("tagdir");
            attrValues.addElement(value.substring( "urn:jsptagdir:".length()));
        }
        else if(value.startsWith("urn:jsp:tld:")) {
            attrNames.addElement("uri");
            attrValues.addElement( value.substring( "urn:jsp:tld:".length() ) );
        }
        else if(value.startsWith("urn:jsptld:")) {
            attrNames.addElement("uri");
            attrValues.addElement( value.substring( "urn:jsptld:".length() ) );
        }
        else {
            // A value without one of the URN schemes is kept whole, so an absolute URI is later
            // resolved through getTLDPath and the configured taglib URI mappings.
            attrNames.addElement("uri");
            attrValues.addElement( value );
        }
    }

    /**
     * Handle XML-based JSP file.
     */
    @Override
    public boolean parseXml( JspParseXmlInfo xmlInfo )
    {
        // Recorded first because processTagLibDirective, processTagDirective and the XML-view
        // formatting all consult isXml.
        isXml = true;

        // Taglib objects arrive here from the two-argument constructor with their attributes
        // already in place. For them no XML attribute extraction happens, and the element-name
        // dispatch below is skipped entirely.
        if ( directive == TAGLIB ) {
            if (! processTagLibDirective(xmlInfo.info,xmlInfo.req,xmlInfo.parsedPage,
                                         xmlInfo.jspServlet) )
                {
                    return( false );
                }
            else { return( true ); }
        }
        else {
            // For every other directive the attributes are read off the current XML element into
            // the inherited vectors. The kind is not known yet; it is derived from the element
            // name below.
            if (! extractXmlAttributes(xmlInfo) ) { return( false ); }
        }

        // The local name after one of the page's JSP element prefixes picks the directive, so
        // "jsp:directive.tag" sets TAG. An element matching none of the names leaves directive
        // unchanged, and the method still returns true.
        String name = xmlInfo.currentNode.getNodeName();

        // <jsp:directive.page>

        if ( matchesXmlElement(name,xmlInfo.parsedPage.getJspElementPrefixes(),"directive.page") ) {
            directive = PAGE;
            // The page directive is forbidden in tag files, while tag, attribute and variable
            // directives are allowed only in tag files. Each violation prints its own message and
            // fails before any attribute is applied.
            if (xmlInfo.isTagFile) {
                System.out.println( ErrorMsg.getMessage("ERR_TAG_FILE_PAGE_DIRECTIVE") );
                return( false );
            }
            if (! processPageDirective(xmlInfo.info,xmlInfo.parsedPage) ) {
                return( false );
            }
        }
        
        // <jsp:directive.include>

        else if ( matchesXmlElement(name,xmlInfo.parsedPage.getJspElementPrefixes(),"directive.include") ) {
            // The include path is resolved and the included file is parsed at once, so its content
            // flows into the same parsedPage as the including page.
            directive = INCLUDE;
            if (! processIncludeDirective(xmlInfo.info,xmlInfo.req,xmlInfo.parsedPage,
                                          xmlInfo.jspServlet,xmlInfo.isTagFile,0) )
                {
                    return( false );
                }
        }

        // <jsp:directive.tag>

        else if ( matchesXmlElement(name,xmlInfo.parsedPage.getJspElementPrefixes(),"directive.tag") ) {
            directive = TAG;
            // Tag directives describe a tag file as a whole, so a JSP page carrying one is
            // rejected here.
            if (xmlInfo.isTagFile == false) {
                System.out.println( ErrorMsg.getMessage("ERR_JSP_FILE_TAG_DIRECTIVE") );
                return( false );
            }
            if (! processTagDirective(xmlInfo.info,xmlInfo.parsedPage) ) {
                return( false );
            }
        }

        // <jsp:directive.attribute>

        else if ( matchesXmlElement(name,xmlInfo.parsedPage.getJspElementPrefixes(),"directive.attribute") ) {
            directive = ATTRIBUTE;
            if (xmlInfo.isTagFile == false) {
                System.out.println(ErrorMsg.getMessage("ERR_JSP_FILE_ATTR_DIRECTIVE"));
                return( false );
            }
            // Receives the whole xmlInfo rather than just the page, because the deferred-attribute
            // version check needs the parse information.
            if (! processAttributeDirective(xmlInfo) ) {
                return( false );
            }
        }

        // <jsp:directive.variable>

        else if ( matchesXmlElement(name,xmlInfo.parsedPage.getJspElementPrefixes(),"directive.variable") ) {
            directive = VARIABLE;
            if (xmlInfo.isTagFile == false) {
                System.out.println( ErrorMsg.getMessage("ERR_JSP_FILE_VAR_DIRECTIVE") );
                return( false );
            }
            if (! processVariableDirective(xmlInfo.info,xmlInfo.parsedPage) ) {
                return( false );
            }
        }

        return( true );
    }

    /**
     * Parse JSP file for directive tags.
     */
    @Override
    public int parse( JspParseInfo parseInfo )
    {
        // Parses one directive starting at parseInfo.nextpos and returns the index just past it,
        // or -1 after printing an error. The text is kept in the inherited filedata field because
        // bodyBegin and bodyEnd index into it.
        this.filedata = parseInfo.filedata;
        // bodyEndPos becomes the index of the terminator ("/>" or "%>"), endDirective the start of
        // the attribute text, and endPos the value returned: the first index after the terminator.
        int bodyEndPos = -1;
        int endDirective = -1;
        int endPos = -1;

        // jsp:directive.page

        if ( filedata.regionMatches(false,parseInfo.nextpos, // get current position in data
                                    "<jsp:directive.page",0,"<jsp:directive.page".length()) )
            {
                // The XML-style form is matched case-sensitively at nextpos. For
                // "<jsp:directive.page", which is 19 characters long, at nextpos 40 the attribute
                // text begins at 59.
                directive = PAGE;
                bodyBegin = parseInfo.nextpos + "<jsp:directive.page".length();

                // The directive ends at the first "/>" after the element name. If none is left in
                // the text, the directive is unterminated and the parse fails.
                bodyEndPos = filedata.indexOf( "/>", bodyBegin );
                if (bodyEndPos == -1) {
                    Object[] args = { "directive.page" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args) );
                    return( -1 );
                }
                // In this form the element name takes the place of the directive word, so the
                // attribute text starts right after it.
                endDirective = bodyBegin;
                // Skips the two terminator characters so that the caller resumes after "/>".
                endPos = bodyEndPos + "/>".length();
            }

        // jsp:directive.include

        else if ( filedata.regionMatches(false,parseInfo.nextpos,
                                         "<jsp:directive.include",0,"<jsp:directive.include".length()) )
            {
                // Same scheme as the page form. The remaining XML-style branches differ only in
                // the element name they match and the kind they set.
                directive = INCLUDE;
                bodyBegin = parseInfo.nextpos + "<jsp:directive.include".length();

                bodyEndPos = filedata.indexOf( "/>", bodyBegin );
                if (bodyEndPos == -1) {
                    Object[] args = { "directive.include" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args) );
                    return( -1 );
                }
                endDirective = bodyBegin;
                endPos = bodyEndPos + "/>".length();
            }

        // jsp:directive.tag

        else if ( filedata.regionMatches(false,parseInfo.nextpos,
                                         "<jsp:directive.tag",0,"<jsp:directive.tag".length()) )
            {
                directive = TAG;
                bodyBegin = parseInfo.nextpos + "<jsp:directive.tag".length();

                bodyEndPos = filedata.indexOf( "/>", bodyBegin );
                if (bodyEndPos == -1) {
                    Object[] args = { "directive.tag" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args) );
                    return( -1 );
                }
                endDirective = bodyBegin;
                endPos = bodyEndPos + "/>".length();
            }

        // jsp:directive.attribute

        else if ( filedata.regionMatches(false,parseInfo.nextpos,
                                         "<jsp:directive.attribute",0,"<jsp:directive.attribute".length()) )
            {
                directive = ATTRIBUTE;
                bodyBegin = parseInfo.nextpos + "<jsp:directive.attribute".length();

                bodyEndPos = filedata.indexOf( "/>", bodyBegin );
                if (bodyEndPos == -1) {
                    Object[] args = { "directive.attribute" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args) );
                    return( -1 );
                }
                endDirective = bodyBegin;
                endPos = bodyEndPos + "/>".length();
            }

        // jsp:directive.variable

        else if ( filedata.regionMatches(false,parseInfo.nextpos,
                                         "<jsp:directive.variable",0,"<jsp:directive.variable".length()) )
            {
                directive = VARIABLE;
                bodyBegin = parseInfo.nextpos + "<jsp:directive.variable".length();

                bodyEndPos = filedata.indexOf( "/>", bodyBegin );
                if (bodyEndPos == -1) {
                    Object[] args = { "directive.variable" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args) );
                    return( -1 );
                }
                endDirective = bodyBegin;
                endPos = bodyEndPos + "/>".length();
            }

        // <%@

        else {
            // Any other text is taken to be the "<%@" form, so nextpos must point at that opener;
            // its three characters are skipped.
            bodyBegin = parseInfo.nextpos + "<%@".length();

            // skip white space between <%@ and directive string

            int beginDirective = bodyBegin;
            // Skips spaces, tabs, carriage returns and newlines, so that several blanks or a line
            // break between "<%@" and the word are accepted. The loop stops at the first other
            // character.
            while( filedata.charAt(beginDirective) == ' '  ||
                   filedata.charAt(beginDirective) == '\t' ||
                   filedata.charAt(beginDirective) == '\n' ||
                   filedata.charAt(beginDirective) == '\r')
                {
                    beginDirective++;
                }
            
            // Words are compared as case-sensitive prefixes, so the order of tests matters.
            // "taglib" must be tested before "tag"; otherwise "<%@ taglib" would be read as a tag
            // directive whose attribute text starts with "lib".
            if ( filedata.regionMatches(false,beginDirective,"include",0,"include".length()) ) {
                directive = INCLUDE;
                endDirective = beginDirective + "include".length();
            }
            else if ( filedata.regionMatches(false,beginDirective,"page",0,"page".length()) ) {
                directive = PAGE;
                endDirective = beginDirective + "page".length();
            }

            else if ( filedata.regionMatches(false,beginDirective,"taglib",0,"taglib".length()) ) {
                directive = TAGLIB;
                endDirective = beginDirective + "taglib".length();
            }

            else if ( filedata.regionMatches(false,beginDirective,"tag",0,"tag".length()) ) {
                directive = TAG;
                endDirective = beginDirective + "tag".length();
            }
            else if ( filedata.regionMatches(false,beginDirective,"attribute",0,"attribute".length()) ) {
                directive = ATTRIBUTE;
                endDirective = beginDirective + "attribute".length();
            }
            else if ( filedata.regionMatches(false,beginDirective,"variable",0,"variable".length()) ) {
                directive = VARIABLE;
                endDirective = beginDirective + "variable".length();
            }

            else {
                // A word matching none of the six kinds ends the parse with an error.
                System.out.println( ErrorMsg.getMessage("ERR_JSP_BAD_DIRECTIVE") );
                return( -1 );
            }
            // The first "%>" after the directive word closes the directive.
            bodyEndPos = filedata.indexOf( "%>", endDirective );
            if (bodyEndPos == -1) {
                Object[] args = { "directive" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args) );
                return( -1 );
            }
            endPos = bodyEndPos + "%>".length();
        }

        // bodyEnd is the last character before the terminator, inclusive. Worked example for the
        // text <%@ page x="y" %> at index 0: the word ends at 8 and "%>" is found at 15. So
        // bodyEnd is 14, the attribute text is the substring from 8 to 15, and the method returns
        // 17.
        bodyEnd = bodyEndPos - 1;

        // Splits the attribute text into the inherited name, value and runtime-flag vectors,
        // honouring the page's scripting-invalid and EL-ignored settings. If extraction reports
        // failure, the parse returns -1.
        if ( ! extractAttributes(filedata.substring(endDirective,bodyEndPos),
                                 parseInfo.parsedPage.getScriptingInvalid(),
                                 parseInfo.parsedPage.ignoreEL(),null) )
            {
                return( -1 );
            }

        // The dispatch mirrors parseXml, except that taglib directives reach
        // processTagLibDirective here with attributes taken from the text, and the include
        // receives the directive's start position.
        if ( directive == INCLUDE ) {
            if (! processIncludeDirective(parseInfo.info,parseInfo.req,parseInfo.parsedPage,
                                          parseInfo.jspServlet,parseInfo.isTagFile,parseInfo.nextpos) )
                {
                    return( -1 );
                }
        }
        else if ( directive == PAGE ) {
            if (parseInfo.isTagFile) {
                System.out.println( ErrorMsg.getMessage("ERR_TAG_FILE_PAGE_DIRECTIVE") );
                return( -1 );
            }
            if (! processPageDirective(parseInfo.info,parseInfo.parsedPage) )
                return( -1 );
        }
        else if ( directive == TAGLIB ) {
            if (! processTagLibDirective(parseInfo.info,parseInfo.req,parseInfo.parsedPage,
                                         parseInfo.jspServlet) )
                {
                    return( -1 );
                }
        }

        else if ( directive == TAG ) {
            if (parseInfo.isTagFile == false) {
                System.out.println( ErrorMsg.getMessage("ERR_JSP_FILE_TAG_DIRECTIVE") );
                return( -1 );
            }
            if (! processTagDirective(parseInfo.info,parseInfo.parsedPage) ) {
                return( -1 );
            }
        }
        else if ( directive == ATTRIBUTE ) {
            if (parseInfo.isTagFile == false) {
                System.out.println( ErrorMsg.getMessage("ERR_JSP_FILE_ATTR_DIRECTIVE") );
                return( -1 );
            }
            if (! processAttributeDirective(parseInfo) ) {
                return( -1 );
            }
        }
        else if ( directive == VARIABLE ) {
            if (parseInfo.isTagFile == false) {
                System.out.println( ErrorMsg.getMessage("ERR_JSP_FILE_VAR_DIRECTIVE") );
                return( -1 );
            }
            if (! processVariableDirective(parseInfo.info,parseInfo.parsedPage) ) {
                return( -1 );
            }
        }

        return( endPos );
    }

    /**
     * Checks that the include has exactly one attribute, named "file", with a literal value, then
     * chooses where to read the file from. A relative path on a page loaded from a jar, marked by
     * the "na.jsp.directive.include.jar" attribute, is read from that jar. Any path beginning with
     * "/", and any path on a page without that marker, goes to the file system. The marker is
     * looked up on the request, or on the servlet context when no request is supplied.
     */
    public boolean processIncludeDirective(ApplicationInfo info, HttpServletRequest req,
                                           JspParsedPage parsedPage, JspServlet jspServlet,
                                           boolean isTagFile, int nextpos)
    {
        // An include with no attributes fails; so does one with more than one, even if one of them
        // is "file".
        if ( attrNames.size() == 0 ) {
            Object[] args = { "include" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args) );
            return( false );
        }
        if ( attrNames.size() > 1 ) {
            Object[] args = { "include" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ATTR"),args) );
            return( false );
        }
        String name = (String) attrNames.elementAt( 0 );
        if ( name.equals("file") == false ) {
            Object[] args = { "include", "file", name };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ATTR"),args) );
            return( false );
        }

        // A runtime expression cannot name the file, because the file is read now, while the page
        // is being parsed.
        boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt( 0 )).booleanValue();
        if ( isRTAttr ) {
            Object[] args = { "include", "file" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"),args) );
            return( false );
        }

        // If the including page was loaded from a JAR file (the jar attribute is set) and the
        // include file path doesn't start with slash ("/"), the path is relative to the
        // location in the JAR file where the including page was loaded from.

        String path = (String) attrValues.elementAt( 0 );

        if (req != null) {
            if (path.charAt(0) != '/'  &&
                req.getAttribute("na.jsp.directive.include.jar") != null)
                {
                    return( processIncludeDirectiveForJar(info,req,parsedPage,jspServlet,isTagFile) );
                }
            else {
                return( processIncludeDirectiveForFileSystem(info,req,parsedPage,jspServlet,isTagFile) );
            }
        }
        else {
            if (path.charAt(0) != '/'  &&
                jspServlet.getServletHostInfo().getContext().getAttribute("na.jsp.directive.include.jar") != null)
                {
                    return( processIncludeDirectiveForJar(info,req,parsedPage,jspServlet,isTagFile) );
                }
            else {
                return( processIncludeDirectiveForFileSystem(info,req,parsedPage,jspServlet,isTagFile) );
            }
        }
    }

    /**
     * Reads an included file out of the jar the including page came from. The included path is
     * resolved against the URI stored in "na.jsp.directive.include.uri". That attribute is then
     * pointed at the included file for the duration of the nested parse, so that includes inside
     * it resolve relative to it, and the previous value is put back afterwards. Request attributes
     * are used when a request exists, otherwise servlet context attributes.
     */
    private boolean processIncludeDirectiveForJar(ApplicationInfo info, HttpServletRequest req,
                                                  JspParsedPage parsedPage, JspServlet jspServlet,
                                                  boolean isTagFile)
    {
        String uriPath = (String) attrValues.elementAt( 0 );

        // Fetched unconditionally, but used only when req is null.
        ApplServletContext ctx = jspServlet.getServletHostInfo().getContext();

        // oldUriPath is the URI of the page currently being processed. It is restored on
        // req/ctx after the included file has been parsed.

        String oldUriPath = null;
        String jarPath    = null;

        if (req != null) {
            oldUriPath = (String) req.getAttribute("na.jsp.directive.include.uri");
            jarPath    = (String) req.getAttribute("na.jsp.directive.include.jar");
        }
        else {
            oldUriPath = (String) ctx.getAttribute("na.jsp.directive.include.uri");
            jarPath    = (String) ctx.getAttribute("na.jsp.directive.include.jar");
        }

        // resolve the include path relative to the current page's URI

        String absolutePath = JspServlet.getAbsoluteUrlPath( oldUriPath, uriPath );

        // A null result means the relative path could not be resolved against oldUriPath. This is
        // reported as a bad value of the file attribute.
        if (absolutePath != null) {
            uriPath = absolutePath;
        }
        else {
            Object[] args = { "include", "file", uriPath };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"),args));
            return( false );
        }

        // Nested include directives are handled by recursion, so oldUriPath is kept
        // on the stack while the attribute holds the URI of the included file.

        if (req != null) { req.setAttribute( "na.jsp.directive.include.uri", uriPath ); }
        else { ctx.setAttribute( "na.jsp.directive.include.uri", uriPath ); }

        // read the included file from the jar file

        byte[] filebytes = JspServlet.readFileInJar( jarPath, uriPath );
        // Without the bytes nothing is parsed and the include fails.
        if (filebytes == null) { return( false ); }

        // Records the jar path, not the entry inside it, as a dependency of the page being parsed.
        parsedPage.addDependency( new JspFileDependency( jarPath ) );

        // The syntax of the included file is judged from its own bytes and name, independent of
        // the including page's syntax.
        boolean xml = JspTagFile.isXmlPage( filebytes, uriPath );

        if (! xml) {
            // Remembered by reference, so that a nested page directive that assigns a new encoding
            // object can be detected afterwards and flagged as an encoding change.
            String origEncoding = parsedPage.getEncoding();

            // The source label joins jar and entry with a colon: "/lib/t.jar" and "/inc/a.jsp"
            // give "/lib/t.jar:/inc/a.jsp". substring(1) drops the first character, the leading
            // slash of the resolved URI, giving "inc/a.jsp".
            if ( ! jspServlet.parseFile(req,filebytes,parsedPage,isTagFile,
                                        jarPath + ":" + uriPath, 0, uriPath.substring(1)) )
                {
                    return( false );
                }
            if (origEncoding != parsedPage.getEncoding()) {
                parsedPage.setEncodingChanged( true );
            }
        }
        else {
            // the included file is an XML-based JSP

            if ( ! jspServlet.parseXmlFile(req,filebytes,parsedPage,isTagFile,
                                           jarPath + ":" + uriPath, uriPath.substring(1),true) )
                {
                    return( false );
                }
        }

        // Restores the including page's URI so that later relative includes in that page resolve
        // against it again. If there was no earlier value, the attribute is simply removed.
        if (req != null) {
            req.removeAttribute( "na.jsp.directive.include.uri" );
            if (oldUriPath != null) {
                req.setAttribute( "na.jsp.directive.include.uri", oldUriPath );
            }
        }
        else {
            ctx.removeAttribute( "na.jsp.directive.include.uri" );
            if (oldUriPath != null) {
                ctx.setAttribute( "na.jsp.directive.include.uri", oldUriPath );
            }
        }

        return( true );
    }

    /**
     * Resolve a relative include path against the path of the current JSP page. When
     * the page is itself included, its path is taken from the
     * "javax.servlet.include.servlet_path" and "javax.servlet.include.path_info"
     * request attributes.
     */
    private String getAbsolutePath( final HttpServletRequest req, final String oldUriPath,
                                    final String uriPath )
    {
        // Chooses the base path in this order. First comes the servlet path plus path info that a
        // request dispatcher include stores in the javax.servlet.include attributes. Next comes
        // the URI of the file currently being included through an include directive. Last comes
        // the request's own servlet path plus path info. For example, servlet_path "/app" with
        // path_info "/p.jsp" gives the base "/app/p.jsp", and JspServlet.getAbsoluteUrlPath
        // resolves the relative path against it; callers treat null as unresolvable.
        String rootPath = (String) req.getAttribute("javax.servlet.include.servlet_path");

        if (rootPath != null) {
            String pathInfo = (String) req.getAttribute("javax.servlet.include.path_info");
            if (pathInfo != null) {
                rootPath += pathInfo;
            }
        }
        else if (oldUriPath != null) {
            // inside an include directive: resolve against the including file

            rootPath = oldUriPath;
        }
        else {
            rootPath = req.getServletPath();
                
            String pathInfo = req.getPathInfo();

            if (pathInfo != null) {
                rootPath += pathInfo;
            }
        }
                
        return( JspServlet.getAbsoluteUrlPath(rootPath,uriPath) );
    }

    /**
     * Reads an included file from the web application's directory. Two values are built: uriPath,
     * the context-relative URI, and path, the real file system path passed to readFile and
     * recorded as a dependency. With a request, the include URI attribute is set for the nested
     * parse and restored afterwards, as in the jar case. Without one, relative paths are resolved
     * against the including page's file path and no attribute is touched.
     */
    private boolean processIncludeDirectiveForFileSystem(ApplicationInfo info, HttpServletRequest req,
                                                         JspParsedPage parsedPage, JspServlet jspServlet,
                                                         boolean isTagFile)
    {
        // uriPath is the context-relative path of the included file

        String path    = (String) attrValues.elementAt( 0 );
        String uriPath = null;

        String oldUriPath = null;

        if (req != null) {
            oldUriPath = (String) req.getAttribute("na.jsp.directive.include.uri");

            // First pass with a request: only the URI is resolved here, so that the attribute can
            // be updated before the nested parse starts.
            uriPath = path;
            if (uriPath.charAt(0) != '/') {
                String absolutePath = getAbsolutePath( req, oldUriPath, uriPath );
                if (absolutePath != null) { uriPath = absolutePath; }
                else {
                    Object[] args = { "include", "file", uriPath };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"),args) );
                    return( false );
                }
            }
            // From this point on, nested relative includes inside the included file resolve
            // against uriPath.
            req.setAttribute( "na.jsp.directive.include.uri", uriPath );
        }

        if (req == null) {
            if (path.charAt(0) == '/') {
                uriPath = path;
                // With no request, absolute include paths are mapped to disk through the servlet
                // context.
                path = info.getContext().getRealPath( path );
            }
            else {
                // path is relative to the page's file, parsedPage.getAbsolutePath()

                String absolutePath = JspServlet.getAbsoluteFilePath( parsedPage.getAbsolutePath(), path );
                // Here the resolved file system path serves as both uriPath and path, so the label
                // and the dependency both use the real path.
                if (absolutePath != null) { uriPath = path = absolutePath; }
                else {
                    Object[] args = { "include", "file", path };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"),args));
                    return( false );
                }
            }
        }
        else {
            if (path.charAt(0) == '/') {
                uriPath = path;
                // getRealPath maps the context-relative path onto the file system.
                path = req.getRealPath( path );
            }
            else {
                // Handle relative path name.

                String absolutePath = getAbsolutePath( req, oldUriPath, path );
                // Repeats the first-pass resolution. The local oldUriPath still holds the saved
                // value rather than the one just stored, so getAbsolutePath returns the same URI
                // as before, which is then mapped to disk.
                if (absolutePath != null) { uriPath = absolutePath; path = req.getRealPath(uriPath); }
                else {
                    Object[] args = { "include", "file", path };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"),args));
                    return( false );
                }
            }
        }

        // readFile receives the disk path, the application name and the URI; a null result aborts
        // the include.
        byte[] filebytes = JspServlet.readFile( path, info.getName(), uriPath );
        if (filebytes == null) { return( false ); }

        parsedPage.addDependency( new JspFileDependency( path ) );

        boolean xml;
        // Tag files are classified by content and name alone. Pages also pass the page's is-XML
        // setting and the application's servlet API 2.3-or-earlier flag.
        if ( isTagFile ) { xml = JspTagFile.isXmlPage( filebytes, uriPath ); }
        else {
            xml = JspServlet.isXmlPage( filebytes, uriPath, parsedPage.getIsXmlString(),
                                        info.getServletAPI23orEarlier() );
        }

        if (! xml) {

            // parse the included file now

            String origEncoding = parsedPage.getEncoding();

            // Same nested parse as in the jar case, but labelled with the disk path.
            if ( ! jspServlet.parseFile(req,filebytes,parsedPage,isTagFile,
                                        path, 0, uriPath.substring(1)) )
                {
                    return( false );
                }
            if (origEncoding != parsedPage.getEncoding()) {
                parsedPage.setEncodingChanged( true );
            }
        }
        else {

            // the included file is an XML-based JSP

            if ( ! jspServlet.parseXmlFile(req,filebytes,parsedPage,isTagFile,
                                           path, uriPath.substring(1),true) )
                {
                    return( false );
                }
        }

        // Only the request branch pushed a value, so only that branch restores one.
        if (req != null) {
            req.removeAttribute( "na.jsp.directive.include.uri" );
            if (oldUriPath != null) {
                req.setAttribute( "na.jsp.directive.include.uri", oldUriPath );
            }
        }

        return( true );
    }

    /**
     * Applies each attribute of a page directive to parsedPage, in order. Most attributes may
     * appear again, in this directive or a later one, but only with the same value; a different
     * value prints ERR_JSP_ATTR_MULTIPLE and stops. import accumulates instead, and pageEncoding
     * may be given only once. An unknown attribute name fails the directive. Values applied before
     * a failing attribute stay applied.
     */
    private boolean processPageDirective(ApplicationInfo info, JspParsedPage parsedPage)
    {
        if ( attrNames.size() == 0 ) {
            Object[] args = { "page" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args) );
            return( false );
        }

        for (int i = 0; i < attrNames.size(); i++ ) {
            String name  = (String) attrNames.elementAt( i );
            String value = (String) attrValues.elementAt( i );

            if ( name.equals("language") ) {
                // For example, language="java" twice passes, but java followed by any other value
                // fails; "java" is the only language accepted.
                if ( parsedPage.getLang() != null  &&  parsedPage.getLang().equals(value) == false ) {
                    Object[] args = { "language" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("java") == false ) {
                    Object[] args = { value };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_LANG_NOT_SUPPORTED"),args) );
                    return( false );
                }
                parsedPage.setLang( value );
            }
            else if ( name.equals("extends") ) {
                // The extends class is recorded first, then loaded through the application class
                // loader and checked. It must implement HttpJspPage and expose final public
                // init(ServletConfig), getServletConfig(), destroy() and service(ServletRequest,
                // ServletResponse). Any exception while loading or checking is reported as class
                // not found.
                if ( parsedPage.getExtend() != null  &&  parsedPage.getExtend().equals(value) == false ) {
                    Object[] args = { "extends" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setExtend( value );
                try {
                    Class c = info.getContext().getApplClassLoader().loadClass( value );

                    if ( HttpJspPage.class.isAssignableFrom(c) == false ) {
                        Object[] args = { value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID"),args) );
                        return( false );
                    }
                    // The servlet interface classes are resolved with Class.forName, which uses
                    // the loader of this class, not the application loader.
                    if ( methodFinal(c,"init",new Class[] { Class.forName("javax.servlet.ServletConfig") }) == false ) {
                        Object[] args = { "init", value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"),args) );
                        return( false );
                    }
                    if ( methodFinal(c,"getServletConfig",null) == false ) {
                        Object[] args = { "getServletConfig", value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"),args) );
                        return( false );
                    }
                    if ( methodFinal(c,"destroy",null) == false ) {
                        Object[] args = { "destroy", value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"),args) );
                        return( false );
                    }
                    if ( methodFinal(c,"service",new Class[] {Class.forName("javax.servlet.ServletRequest"),
                                                              Class.forName("javax.servlet.ServletResponse")}) == false )
                        {
                            Object[] args = { "service", value };
                            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"),args) );
                            return( false );
                        }
                }
                catch (Exception e) {
                    Object[] args = { value };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_NOT_FOUND"),args) );
                    ServletExec.logException( e );
                    return( false );
                }
            }
            else if ( name.equals("import") ) {
                // Comma-separated imports are trimmed and added one by one: "java.util.*,
                // java.io.File" adds "java.util.*" and "java.io.File". StringTokenizer skips empty
                // pieces, such as the middle of "a,,b". No repeat check applies to imports.
                StringTokenizer st = new StringTokenizer( value, "," );

                while ( st.hasMoreTokens() ) {
                    parsedPage.addImport( st.nextToken().trim() );
                }
            }
            else if ( name.equals("session") ) {
                // The stored boolean is compared in text form through String.valueOf. After
                // session="false", a later session="true" conflicts, while "false" again passes.
                // Any value other than "false" turns the session on.
                if ( parsedPage.getSessionSet()  &&  String.valueOf(parsedPage.getSession()).equals(value) == false ) {
                    Object[] args = { "session" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("false") ) { parsedPage.setSession( false ); }
                else { parsedPage.setSession( true ); }
            }
            else if ( name.equals("buffer") ) {
                // When a buffer is already set, the new value is normalised before comparison:
                // "8kb" and "8K" become "8", and "none" becomes "0". The result is then compared
                // with the stored size in text form. value itself is replaced, so the parse below
                // sees the stripped form.
                if ( parsedPage.getBufferSet() ) {
                    String temp = value.toLowerCase();

                    if ( temp.endsWith("kb") ) { temp = value.substring( 0, value.length() - 2 ); value = temp; }
                    else if ( temp.endsWith("k") ) { temp = value.substring( 0, value.length() - 1 ); value = temp; }
                    else if ( temp.equals("none") ) { value = "0"; }

                    if ( String.valueOf(parsedPage.getBuffer()).equals(value) == false ) {
                        Object[] args = { "buffer" };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                        return( false );
                    }
                }
                // Stores the size as an integer: "none" gives 0, and both "16kb" and "16" give 16.
                // Text that Integer.parseInt rejects, such as "big", is reported as a bad buffer
                // value.
                if ( value.equals("none") ) { parsedPage.setBuffer( 0 ); }
                else {
                    String temp = value.toLowerCase();
                    if ( temp.endsWith("kb") ) {
                        temp = value.substring( 0, value.length() - 2 );
                    }
                    else if ( temp.endsWith("k") ) {
                        temp = value.substring( 0, value.length() - 1 );
                    }
                    try {
                        parsedPage.setBuffer( Integer.parseInt(temp) );
                    }
                    catch (Exception e) {
                        Object[] args = { "page", "buffer", value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"),args) );
                        return( false );
                    }
                }
            }
            else if ( name.equals("autoFlush") ) {
                // Any value other than "false" turns autoFlush on.
                if ( parsedPage.getAutoFlushSet()  &&  String.valueOf(parsedPage.getAutoFlush()).equals(value) == false ) {
                    Object[] args = { "autoFlush" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("false") ) { parsedPage.setAutoFlush( false ); }
                else { parsedPage.setAutoFlush( true ); }
            }
            else if ( name.equals("isThreadSafe") ) {
                // Same repeat rule as session: any value other than "false" means thread-safe.
                if ( parsedPage.getIsThreadSafeSet()  &&  String.valueOf(parsedPage.getIsThreadSafe()).equals(value) == false ) {
                    Object[] args = { "isThreadSafe" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("false") ) { parsedPage.setIsThreadSafe( false ); }
                else { parsedPage.setIsThreadSafe( true ); }
            }
            else if ( name.equals("info") ) {
                if ( parsedPage.getInfo() != null  &&  parsedPage.getInfo().equals(value) == false ) {
                    Object[] args = { "info" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setInfo( value );
            }
            else if ( name.equals("isErrorPage") ) {
                // Unlike session and autoFlush, only the exact value "true" turns this flag on;
                // anything else stores false.
                if ( parsedPage.getIsErrorPageSet()  &&  String.valueOf(parsedPage.getIsErrorPage()).equals(value) == false ) {
                    Object[] args = { "isErrorPage" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsErrorPage( true ); }
                else { parsedPage.setIsErrorPage( false ); }
            }
            else if ( name.equals("errorPage") ) {
                if ( parsedPage.getErrorPage() != null  &&  parsedPage.getErrorPage().equals(value) == false ) {
                    Object[] args = { "errorPage" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setErrorPage( value );
            }
            else if ( name.equals("contentType") ) {
                if ( parsedPage.getContentType() != null  &&  parsedPage.getContentType().equals(value) == false ) {
                    Object[] args = { "contentType" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                // The content type's charset sets the page encoding only while neither the
                // page-encoding configuration element nor a pageEncoding attribute has set one.
                // Attributes are handled in order, so a pageEncoding earlier in the directive
                // suppresses this step, and one later in the directive overrides its result.
                parsedPage.setContentType( value );

                // If no page encoding is set and the content type specifies a charset,
                // convert the charset into a Java encoding name, set it as the page
                // encoding and mark the encoding as changed.

                if ((parsedPage.getJspPageEncoding() == null) &&
                    (parsedPage.getPageEncoding() == null))
                    {
                        String charset = Response.getCharSetFromContentType(value);
                        if (charset != null) {
                            parsedPage.setEncoding( Response.convertCharSetToCharEncoding(charset) );
                            parsedPage.setEncodingChanged( true );
                        }
                    }
            }
            else if ( name.equals("pageEncoding") ) {
                // Unlike the other attributes, pageEncoding is rejected on its second occurrence
                // even when the value is the same.
                if ( parsedPage.getPageEncoding() != null ) {
                    Object[] args = { "pageEncoding" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }

                // The pageEncoding attribute must match the page-encoding element
                // when that is set.

                if ((parsedPage.getJspPageEncoding() != null) &&
                    (value.equalsIgnoreCase(parsedPage.getJspPageEncoding()) == false))
                    {
                        // Compared case-insensitively, so "utf-8" matches a configured "UTF-8".
                        Object[] args = { "page-encoding element", parsedPage.getJspPageEncoding(),
                                          "pageEncoding attribute", value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ENC_MISMATCH"),args) );
                        return( false );
                    }

                parsedPage.setPageEncoding( value );

                // The Java encoding name is taken from the attribute only when no page-encoding
                // element exists; when one exists, the two values were just shown to agree.
                if (parsedPage.getJspPageEncoding() == null) {
                    parsedPage.setEncoding( Response.convertCharSetToCharEncoding(value) );
                    parsedPage.setEncodingChanged( true );
                }
            }

            else if ( name.equals("isELIgnored") ) {
                // Same repeat rule and exact-"true" test as isErrorPage. The two attributes below
                // follow the same pattern.
                if ( parsedPage.getIsELIgnoredSet()  &&  String.valueOf(parsedPage.getIsELIgnored()).equals(value) == false ) {
                    Object[] args = { "isELIgnored" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsELIgnored( true ); }
                else { parsedPage.setIsELIgnored( false ); }
            }
            else if ( name.equals("deferredSyntaxAllowedAsLiteral") ) {
                if ( parsedPage.getIsDeferredSyntaxAllowedAsStringLiteralSet()  &&  
                    String.valueOf(parsedPage.getIsDeferredSyntaxAllowedAsStringLiteral()).equals(value) == false ) {
                    Object[] args = { "deferredSyntaxAllowedAsLiteral" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsDeferredSyntaxAllowedAsStringLiteral( true ); }
                else { parsedPage.setIsDeferredSyntaxAllowedAsStringLiteral( false ); }
            }
            else if ( name.equals("trimDirectiveWhitespaces") ) {
                if ( parsedPage.getIsTrimDirectiveWhitespacesSet()  &&  String.valueOf(parsedPage.getIsTrimDirectiveWhitespaces()).equals(value) == false ) {
                    Object[] args = { "trimDirectiveWhitespaces" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsTrimDirectiveWhitespaces( true ); }
                else { parsedPage.setIsTrimDirectiveWhitespaces( false ); }
            }
            else {
                // Unknown names, including misspellings and different letter case, fail the
                // directive.
                Object[] args = { "page", name };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"),args) );
                return( false );
            }
        }

        // a buffer of zero combined with an autoFlush value of "false" is not allowed

        if ((parsedPage.getBuffer() == 0) && (parsedPage.getAutoFlush() == false)) {
            // Checked against the page state accumulated so far, not just this directive. After an
            // earlier autoFlush="false", a directive that sets buffer="none" fails here.
            System.out.println(ErrorMsg.getMessage("ERR_JSP_BAD_AUTO_FLUSH"));
            return( false );            
        }

        return( true );
    }

    /**
     * Handle "tag" directive.
     */
    private boolean processTagDirective(ApplicationInfo info, JspParsedPage parsedPage)
    {
        // Applies a tag directive's attributes to parsedPage, using the same repeat rule as page
        // directives: a different value for an attribute already set fails, and unknown names
        // fail.
        if ( attrNames.size() == 0 ) {
            Object[] args = { "tag" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args) );
            return( false );
        }

        // Label used in messages that name the directive.
        String tagName = "directive.tag";

        for (int i = 0; i < attrNames.size(); i++ ) {
            String name  = (String) attrNames.elementAt( i );
            String value = (String) attrValues.elementAt( i );

            if ( name.equals("display-name") ) {
                if ( parsedPage.getDisplayName() != null  &&  parsedPage.getDisplayName().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setDisplayName( value );
            }
            else if ( name.equals("body-content") ) {
                if ( parsedPage.getBodyContent() != null  &&  parsedPage.getBodyContent().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setBodyContent( value );
            }
            else if ( name.equals("dynamic-attributes") ) {
                // Any dynamic-attributes value turns dynamic attributes on and names the map; a
                // repeat must name the same map.
                if ( parsedPage.getDynamicAttributesSet()  &&  parsedPage.getDynamicAttributesMapName().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setDynamicAttributes( true );
                parsedPage.setDynamicAttributesMapName( value );
            }
            else if ( name.equals("small-icon") ) {
                if ( parsedPage.getSmallIcon() != null  &&  parsedPage.getSmallIcon().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setSmallIcon( value );
            }
            else if ( name.equals("large-icon") ) {
                if ( parsedPage.getLargeIcon() != null  &&  parsedPage.getLargeIcon().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setLargeIcon( value );
            }
            else if ( name.equals("description") ) {
                if ( parsedPage.getDescription() != null  &&  parsedPage.getDescription().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setDescription( value );
            }
            else if ( name.equals("example") ) {
                if ( parsedPage.getExample() != null  &&  parsedPage.getExample().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setExample( value );
            }
            else if ( name.equals("language") ) {
                if ( parsedPage.getLang() != null  &&  parsedPage.getLang().equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("java") == false ) {
                    Object[] args = { value };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_LANG_NOT_SUPPORTED"),args) );
                    return( false );
                }
                parsedPage.setLang( value );
            }
            else if ( name.equals("import") ) {
                // Imports accumulate exactly as in a page directive.
                StringTokenizer st = new StringTokenizer( value, "," );

                while ( st.hasMoreTokens() ) {
                    parsedPage.addImport( st.nextToken().trim() );
                }
            }
            else if ( name.equals("pageEncoding") ) {
                // Rejected in XML syntax, where isXml was set by parseXml. In text syntax it
                // behaves like the page attribute, except that the encoding is set unconditionally
                // and there is no comparison against a page-encoding element.
                if (isXml) {
                    Object[] args = { tagName, name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_INVALID_XML_ATTR"),args) );
                    return( false );
                }
                if ( parsedPage.getPageEncoding() != null ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                parsedPage.setPageEncoding( value );
                parsedPage.setEncoding( Response.convertCharSetToCharEncoding(value) );
                parsedPage.setEncodingChanged( true );
            }
            else if ( name.equals("isELIgnored") ) {
                if ( parsedPage.getIsELIgnoredSet()  &&  String.valueOf(parsedPage.getIsELIgnored()).equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsELIgnored( true ); }
                else { parsedPage.setIsELIgnored( false ); }
            }
            else if ( name.equals("deferredSyntaxAllowedAsLiteral") ) {
                // Not applicable to JSP 2.0 (or earlier).
                if (JspEngineInfo.isJsp20_orEarlier(parsedPage.getJspVersion())) {
                    // The version test uses the page's JSP version, so for 2.0 and earlier the
                    // attribute is rejected before its repeat check runs.
                    Object[] args = { tagName, name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_FOR_GIVEN_SPEC_VERSION"),args) );
                    return( false );
                }
                if ( parsedPage.getIsDeferredSyntaxAllowedAsStringLiteralSet()  &&  
                    String.valueOf(parsedPage.getIsDeferredSyntaxAllowedAsStringLiteral()).equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsDeferredSyntaxAllowedAsStringLiteral( true ); }
                else { parsedPage.setIsDeferredSyntaxAllowedAsStringLiteral( false ); }
            }
            else if ( name.equals("trimDirectiveWhitespaces") ) {
                if ( parsedPage.getIsTrimDirectiveWhitespacesSet()  &&  String.valueOf(parsedPage.getIsTrimDirectiveWhitespaces()).equals(value) == false ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                if ( value.equals("true") ) { parsedPage.setIsTrimDirectiveWhitespaces( true ); }
                else { parsedPage.setIsTrimDirectiveWhitespaces( false ); }
            }
            else {
                // The message names "directive.tag" and the offending attribute.
                Object[] args = { tagName, name };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"),args) );
                return( false );
            }
        }

        return( true );
    }

    /**
     * Parse JSP file for taglib directive.
     */
    private boolean processTagLibDirective(ApplicationInfo info, HttpServletRequest req,
                                           JspParsedPage parsedPage, JspServlet jspServlet)
    {
        // Validation fills uri, prefix and tagdir. If the prefix is already registered, the
        // library is taken to be in place and success is returned without reading a TLD. Otherwise
        // the uri form or the tagdir form is processed.
        if (validTagLibDirective(info,req,parsedPage) == false) { return( false ); }
        else if (duplicateTagLib == true) { return( true ); }
        else if (uri != null) {
            return( processTagLibWithUri(info,req,parsedPage,jspServlet) );
        }
        else {
            return( processTagLibWithTagDir(info,req,parsedPage,jspServlet) );
        }
    }
    
    /**
     * The JSP page uses the tag library with a tagdir attribute.
     * Gather the list of tag files, and use that to construct an implicit
     * TLD document. This document will be handled normally by processTLD.
     */

    private boolean processTagLibWithTagDir(ApplicationInfo info, HttpServletRequest req,
                                            JspParsedPage parsedPage, JspServlet jspServlet)
    {
        // Builds an implicit TLD for a tag directory. Every .tag and .tagx file in the directory
        // becomes a tag-file entry. An implicit.tld in the same directory may set tlib-version and
        // jsp-version, which otherwise default to 1.0 and 2.0. The generated XML is parsed and
        // handed to processTLD like any other TLD. result stays false until processTLD runs or no
        // tag files are found, so early returns and exceptions report failure.
        boolean result = false;
        // prevcl and gotPrevcl let the finally block restore the thread's context class loader
        // only if it was actually replaced.
        ClassLoader prevcl = null;
        boolean gotPrevcl = false;
        File f = null;
        try {
            f = new File(info.getContext().getRealPath(tagdir));
            
            // Only the direct children of the directory are examined; subdirectories are not
            // descended into.
            File[] files = f.listFiles();
            
            File implicitTldFile = null;
            Collection tagFiles = new ArrayList();
            
            for (int i = 0; i < files.length; i++) {
                String currentFileName = files[i].getName();
                
                // implicit.tld is matched by exact name and is not itself a tag. Other names count
                // only with a .tag or .tagx suffix.
                if("implicit.tld".equals(currentFileName)) {
                    implicitTldFile = files[i];
                    
                } else if(currentFileName.endsWith(".tag") || currentFileName.endsWith(".tagx")) {
                    tagFiles.add(files[i]);
                }
            }
            
            // A directory without tag files succeeds without registering any library under the
            // prefix.
            if (!tagFiles.isEmpty()) {
                String tLibVersion = "1.0";
                String jspVersion = "2.0";
                
                InputSource input = null;
                Document doc = null;
                
                prevcl = Thread.currentThread().getContextClassLoader();
                gotPrevcl = true;
                
                // The XML parser runs with the class loader held in sysClassLoader as the context
                // loader; the finally block puts the previous one back.
                Thread.currentThread().setContextClassLoader( ServletExec.sysClassLoader );
                
                // I create and config the builder here so that the custom EntityResolver 
                // can be set.
                
                DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
                // The shared builder is given JspServlet's entity resolver before each parse in
                // this class.
                docBuilder.setEntityResolver( JspServlet.resolver );
                
                if (implicitTldFile != null) {
                    input = new InputSource(new FileInputStream(implicitTldFile));
                    doc = docBuilder.parse( input );
                    Element docElement = doc.getDocumentElement();
                    
                    // processImplicitTLD returns null for an unsupported jsp-version or an
                    // unexpected element, which fails the taglib. A wrong root element yields an
                    // empty map, so the defaults stay in force.
                    Map implicitSettings = processImplicitTLD( docElement );
                    
                    if (implicitSettings == null) { 
                        Object[] args = { implicitTldFile.getPath() };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_DD"),args) );
                        return( result );
                    }
                    
                    String implicit_tLibVersion = (String) implicitSettings.get("tlib-version");
                    String implicit_jspVersion = (String) implicitSettings.get("jsp-version");
                    
                    // Blank values are ignored, so an empty element does not wipe out a default.
                    if (!StringHelper.isWhiteSpace(implicit_tLibVersion)) {
                        tLibVersion = implicit_tLibVersion;
                    }
                    
                    if (!StringHelper.isWhiteSpace(implicit_jspVersion)) {
                        jspVersion = implicit_jspVersion;
                    }
                }
                
                // For tagdir "/WEB-INF/tags/shop" holding price.tag and cart.tagx, the generated
                // document has short-name "shop" and tag-file entries named "price" and "cart",
                // with paths "/WEB-INF/tags/shop/price.tag" and "/WEB-INF/tags/shop/cart.tagx".
                StringBuffer sb = new StringBuffer();
                sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>");
                sb.append("<taglib>");
                sb.append("<tlib-version>" + tLibVersion +"</tlib-version>");
                sb.append("<jsp-version>" + jspVersion +"</jsp-version>");
                
                // The root tag directory is named "tags". Deeper directories use the rest of the
                // path with slashes turned into dashes, so "/WEB-INF/tags/a/b" gives "a-b".
                if(tagdir.equals("/WEB-INF/tags/") || tagdir.equals("/WEB-INF/tags")) {
                    sb.append("<short-name>tags</short-name>");
                } else {
                    sb.append("<short-name>" + tagdir.substring("/WEB-INF/tags/".length()).replace('/','-') + "</short-name>");
                }
                Iterator it = tagFiles.iterator();
                while(it.hasNext()) {
                    String tagFileName = ((File)it.next()).getName();
                    sb.append("<tag-file>");
                    if(tagFileName.endsWith(".tag")) {
                        // The tag name is the file name minus its suffix: "price.tag" gives
                        // "price".
                        sb.append("<name>" + tagFileName.substring(0, tagFileName.length()-(".tag".length())) + "</name>");
                    } else {
                        sb.append("<name>" + tagFileName.substring(0, tagFileName.length()-(".tagx".length())) + "</name>");
                    }
                    // Avoids a doubled slash when tagdir already ends with one.
                    if(tagdir.endsWith("/")){
                        sb.append("<path>" + tagdir + tagFileName + "</path>");
                    } else {
                        sb.append("<path>" + tagdir + "/" + tagFileName + "</path>");
                    }
                    sb.append("</tag-file>");
                }
                sb.append("</taglib>");
                
                input = new InputSource( new StringReader(sb.toString()) );
                doc = docBuilder.parse( input );
                
                // Adjacent text nodes are merged so that each element's whole value sits in one
                // child, which is the node the parse helpers read with getFirstChild.
                Element docElement = doc.getDocumentElement();
                
                // merge adjacent text nodes
                
                docElement.normalize();
                
                // uri is null on this path; processTLD stores the library under the prefix and
                // records tagdir on it.
                result = processTLD( info, docElement, prefix, uri, parsedPage, jspServlet, req );
            } else {
                result = true;
            }
            
        } catch (SAXParseException err) {
            // SAXParseException is caught before its superclass SAXException, so the line number
            // and system id of a malformed TLD can be reported.
            Object[] args = { new Integer(err.getLineNumber()), err.getSystemId() };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_TLD"),args) );
            ServletExec.logException( err );
            return( result );
        } catch (SAXException e) {
            // A wrapped exception is logged in place of its wrapper.
            Exception x = e.getException();
            if (x != null) {
                ServletExec.logException( x );
                e.printStackTrace();
            } else {
                ServletExec.logException( e );
            }
            return( result );
        } catch (Exception exc) {
            ServletExec.logException( exc );
            return (result);
        } finally {
            if( gotPrevcl ) {
                Thread.currentThread().setContextClassLoader( prevcl );
            }
        }
        
        return( result );        
    }
    
    
    /**
     * The JSP page uses the tag library with a uri attribute.
     * 
     */
    private boolean processTagLibWithUri(ApplicationInfo info, HttpServletRequest req,
            JspParsedPage parsedPage, JspServlet jspServlet)
    {
        // Resolves a uri-form taglib. getTLDPath sets tldPath and returns the jar entry to look
        // for, or null for an http: or ftp: URI with no known location. Such a URI is then looked
        // up in the configured taglib URI mappings and loaded as a system resource; without a
        // mapping it fails. Otherwise the TLD is read from the named entry of a .jar file or from
        // a plain file, then parsed and passed to processTLD.
        InputSource input = null;
        boolean wellKnown = false;
        String zentryName = getTLDPath( info, req );
        // getTLDPath returns null only for URIs starting with http: or ftp:, so whenever this
        // branch fails, the no-mapping message below is printed.
        if (zentryName == null) { // absolute URI
            // we don't know the location of the tag library
            // use the configured taglib URI mappings to see if it's a well-known tag library
            Properties map = ServletExec.getTaglibUriMappings();
            if (map != null && map.containsKey(uri)) {
                // The mapped value names a resource on the system class path.
                InputStream is = ClassLoader.getSystemResourceAsStream((String)map.get(uri));
                if (is != null) {
                    input = new InputSource(is);
                    if (input != null) { wellKnown = true; }
                }
            }
            if (!wellKnown || input == null) {
                if (uri.startsWith("http:") || uri.startsWith("ftp:")) {
                    Object[] args = { uri };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_MAPPING"),args));
                }
                return( false );
            }
        }
        ZipFile         zipfile = null;
        ClassLoader     prevcl  = null;
        boolean         gotPrevcl = false;
        try {
            // A mapped TLD already has its input; tldPath is opened only for TLDs that were not
            // mapped.
            if ( !wellKnown  &&  tldPath != null ) {
                if ( tldPath.endsWith(".jar") ) {
                    // Entries are scanned until one whose name equals zentryName, by default
                    // "META-INF/taglib.tld"; directory entries are skipped.
                    for (Enumeration entries = (zipfile = new ZipFile(tldPath)).entries();
                         entries.hasMoreElements();
                         /* empty */)
                    {
                        ZipEntry zentry = (ZipEntry) entries.nextElement();
                        if ( zentry != null  &&  zentry.isDirectory() == false ) {
                            if ( zentry.getName().equals(zentryName) ) {
                                input = new InputSource( zipfile.getInputStream(zentry) );
                                break;
                            }
                        }
                    }
                    if (input == null) {
                        Object[] args = { tldPath };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_TLD"),args) );
                        return( false );
                    }
                }
                else {
                    // Non-jar locations go through the file system abstraction and must name an
                    // existing regular file.
                    AbstractFile f = ServletExec.filesystem.getFileByURI( tldPath, info.getName(), uri );
                    if (! f.exists()  ||  f.isFile() == false) {
                        Object[] args = { tldPath };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_TLD2"),args) );
                        return( false );
                    }
                    input = new InputSource( f.getInputStream() );
                }
            }

            prevcl = Thread.currentThread().getContextClassLoader();
            gotPrevcl = true;

            Thread.currentThread().setContextClassLoader( ServletExec.sysClassLoader );

            // I create and config the builder here so that the custom EntityResolver 
            // can be set.

            DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
            docBuilder.setEntityResolver( JspServlet.resolver );
            Document doc = docBuilder.parse( input );
            Element docElement = doc.getDocumentElement();
            
            // merge adjacent text nodes

            docElement.normalize();
            return( processTLD(info,docElement,prefix,uri,parsedPage,jspServlet,req) );
        }
        catch (SAXParseException err) {
            // Same SAXParseException handling as on the tagdir path.
            Object[] args = { new Integer(err.getLineNumber()), err.getSystemId() };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_TLD"),args) );
            ServletExec.logException( err );
            return( false );
        }
        catch (SAXException e) {
            Exception x = e.getException();
            if (x != null) {
                ServletExec.logException( x );
                e.printStackTrace();
            }
            else { ServletExec.logException( e ); }
            return( false );
        }
        catch (Exception exc) { ServletExec.logException( exc ); return (false); }
        finally {
            if( gotPrevcl ) { Thread.currentThread().setContextClassLoader( prevcl ); }
            // The zip file is closed only here, after parsing, because the InputSource streams
            // straight from one of its entries; closing it earlier would cut the stream off. Close
            // failures are ignored.
            if ( zipfile !=  null ) { try { zipfile.close(); } catch (IOException ioe) { } zipfile = null; }
        }
    }
    
    /** Determine if a taglib directive is valid (doesn't have duplicate attributes, etc.).
     */
    private boolean validTagLibDirective(ApplicationInfo info, HttpServletRequest req,
                                         JspParsedPage parsedPage)
    {
        // Exactly two attributes are required. Since no name may appear twice, and uri may not be
        // combined with tagdir, the only accepted combinations are prefix with uri and prefix with
        // tagdir.
        if ( attrNames.size() != 2 ) {
            Object[] args = { "taglib", "prefix", "uri or tagdir" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED2"),args) );
            return( false );
        }
        for (int i = 0; i < attrNames.size(); i++ ) {
            String name  = (String) attrNames.elementAt( i );
            String value = (String) attrValues.elementAt( i );
            if ( name.equals("uri") ) {
                // The fields are checked for null, so a repeat inside one directive is caught.
                // They also stay set after the call, which is why validation can run only once per
                // instance.
                if ( uri != null ) {
                    Object[] args = { "uri" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                uri = value;
            }
            else if ( name.equals("prefix") ) {
                if ( prefix != null ) {
                    Object[] args = { "prefix" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                prefix = value;
            }
            else if ( name.equals("tagdir") ) {
                if ( tagdir != null ) {
                    Object[] args = { "tagdir" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                tagdir = value;
            }
            else {
                Object[] args = { "taglib", name };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"),args) );
                return( false );
            }
        }
        if (uri != null && tagdir != null) {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_TAGLIB_ATTR_CONFLICT") );
            return( false );
        }
        if (tagdir != null) {
            // Accepts "/WEB-INF/tags" itself and anything under "/WEB-INF/tags/", such as
            // "/WEB-INF/tags/shop"; "/WEB-INF/tagsx" is rejected.
            if (tagdir.startsWith( "/WEB-INF/tags/" ) == false  &&
                tagdir.equals( "/WEB-INF/tags" ) == false)
                {
                    System.out.println( ErrorMsg.getMessage("ERR_JSP_INVALID_TAGDIR") );
                    return( false );
                }
            File f = null;
            // The directory must exist on disk, resolved through the context or through the
            // request.
            if (req == null) { f = new File( info.getContext().getRealPath(tagdir) ); }
            else { f = new File( req.getRealPath(tagdir) ); }
            if ( ! f.exists() ) {
                System.out.println( ErrorMsg.getMessage("ERR_JSP_TAGDIR_NOT_FOUND") );
                return( false );
            }
        }

        // Two cases: Page author attempts to use the same prefix to refer to two
        //            different taglib URI's
        //            Page author uses the same prefix and same taglib URI more than once
        
        if (parsedPage.getTagExtensions().containsKey( prefix )) {
            // Any reuse of a prefix marks this directive as a duplicate, and
            // processTagLibDirective then skips the TLD.
            duplicateTagLib = true;
            JspTagLibraryInfo tempTagLibInfo = (JspTagLibraryInfo)parsedPage.getTagExtensions().get(prefix);
            // Conflicts are enforced only when neither this page nor the earlier registration
            // comes from a tag file. A prefix redeclared by a tag file is accepted as a duplicate
            // without comparing URIs.
            if (!parsedPage.isValueFromTagFile  &&  !tempTagLibInfo.parsedPage.isValueFromTagFile) {
                duplicateTagLib_inSameJspTranslationUnit = true; // for formatXmlView
                // Reusing a prefix requires the same uri, or the same tagdir, as the earlier
                // declaration. For example, prefix "c" bound first to one uri and then to another
                // fails with ERR_JSP_TAGLIB_CONFLICT.
                if (uri != null) {
                    if ((tempTagLibInfo.getURI() == null) ||
                        (tempTagLibInfo.getURI().equals(uri) == false))
                        {
                            Object[] args = { prefix };
                            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAGLIB_CONFLICT"),args) );
                            return( false );
                        }
                }
                if (tagdir != null) {
                    if ((tempTagLibInfo.getTagDir() == null) ||
                        (tempTagLibInfo.getTagDir().equals(tagdir) == false))
                        {
                            Object[] args = { prefix };
                            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAGLIB_CONFLICT"),args) );
                            return( false );
                        }
                }
            }
        }

        if (parsedPage.isNonJSPTag(prefix)) {
            Object[] args = { prefix };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TAGLIB"),args) );
            return( false );
        }

        return( true );
    }

    // Sets the field tldPath as side-effect

    private String getTLDPath(ApplicationInfo info, HttpServletRequest req) {
        // default name of the TLD entry inside a jar file
        String zentryName = "META-INF/taglib.tld";

        // Resolution order: first, when a request exists, the application's internal taglib map by
        // uri; then the tldTaglibs map, which also supplies a jar entry name; finally, for a uri
        // not starting with http: or ftp:, the uri itself mapped to disk. The default entry name
        // "META-INF/taglib.tld" is returned unless tldTaglibs supplied another one.
        if (req != null) {
            tldPath = (String) info.getTagLibsInternal().get( uri );
        }

        if (tldPath != null) {            
            // Map values starting with "/" are relative to the application location, others to its
            // WEB-INF directory. "/x/a.tld" gives the location plus "x/a.tld", and "a.tld" gives
            // the location plus "/WEB-INF/a.tld".
            if (tldPath.charAt(0) == '/') {
                tldPath = info.getLocation() + tldPath.substring(1);
            }
            // Relative path: look for the TLD in /WEB-INF.
            else {
                tldPath = info.getLocation() + "/WEB-INF/" + tldPath;
            }
        }
        else {
            tldPath = (String) info.tldTaglibs.get( uri );
            if (tldPath != null) { zentryName = (String) info.tldTaglibsZentry.get( uri ); }
        }

        if (tldPath == null) {
            // null tells processTagLibWithUri to try the configured URI mappings instead.
            if (uri.startsWith("http:") || uri.startsWith("ftp:")) { return( null ); }
            else if (req == null) { tldPath = info.getContext().getRealPath( uri ); }
            else {
                if ( uri.charAt(0) == '/' ) { tldPath = req.getRealPath( uri ); }
                else {
                    // A relative uri is resolved against the on-disk directory of the current
                    // servlet. For a real path "/srv/app/shop/index.jsp", the backward scan stops
                    // at the last separator, and "t.tld" becomes "/srv/app/shop/t.tld". Both
                    // forward and back slashes count as separators.
                    String temp = req.getRealPath( req.getServletPath() );

                    int pos = temp.length() - 1;
                    while ( temp.charAt(pos) != '/'  &&  temp.charAt(pos) != '\\' ) { pos--; }

                    tldPath = temp.substring( 0, pos + 1 ) + uri;
                }
            }
        }

        return( zentryName );
    }

    /**
     * Returns the trimmed text of the node's first child when the inherited containsOnlyPCData
     * check accepts that child, otherwise null. A node with no children also prints
     * ERR_EMPTY_TOP_TAG.
     */
    private String getNodeValue( Node n ) {
        String val    = null;
        String nodeName = n.getNodeName();

        Node child = n.getFirstChild();
        if ( child == null ) {
            Object[] args = { nodeName };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            return( val );
        }
        else if ( containsOnlyPCData(child) ) {
            if ( child.getNodeValue() != null ) { val = child.getNodeValue().trim(); }
        }
        return( val );
    }

    /**
     * Trims the value of n itself, not of its child, so callers pass the text node. A null node or
     * a null value gives null.
     */
    private static String getNodeValueTrimmed( Node n ) {
        String result = null;
        if (n != null) {
            result = n.getNodeValue();
            if (result != null) { result = result.trim(); }
        }
        return( result );
    }
    
    /**
     * Process the implicit.tld document.
     */
    private Map processImplicitTLD(Element docElement) {
        // Reads only tlib-version and jsp-version from implicit.tld, into a map keyed by element
        // name. A root other than taglib gives an empty map after a message. A jsp-version that
        // isJsp20_orGreater rejects, or any element other than these two, short-name, text and
        // comments, gives null.
        Map implicitSettings = new HashMap();
        
        String topTag = docElement.getTagName();
        
        // Verify we have a valid top element name.
        if ( topTag.equals("taglib") == false ) {
            Object[] args = { topTag };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TOP_ELEMENT"),args) );
            return( implicitSettings );
        }
        
        Node currentNode = docElement.getFirstChild();
        for ( ; currentNode != null; currentNode = currentNode.getNextSibling() )
        {
            String currentNodeName = currentNode.getNodeName();
            // Values are read for every child, including text and comment nodes, before the name
            // is examined.
            String val = getNodeValue( currentNode );
            if(val != null) {
                val = val.trim();
            }                    
            if ( currentNodeName.equals("tlib-version") ) {
                if (val != null) { implicitSettings.put(currentNodeName, val); }
            }
            else if ( currentNodeName.equals("jsp-version") ) {
                if ( val != null ) {
                    if (JspEngineInfo.isJsp20_orGreater(val) == false) {
                        Object[] o = { val };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_IMPLICIT_JSP_VERSION"),o) );
                        implicitSettings = null;
                        return( implicitSettings );
                    }
                    else {
                        implicitSettings.put(currentNodeName, val);
                    }
                }
            }
            else if ( ( (currentNodeName.equals("short-name")) ||
                        (currentNodeName.equals("#text")) ||
                        (currentNodeName.equals("#comment"))) )
            {
                // ignore for this pass
            }
            else {
                Object[] o = { currentNodeName };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_IMPLICIT_TLD_ELEMENT"),o));
                implicitSettings = null;
                return( implicitSettings );
            }
        }
        
        return( implicitSettings );
    }
    
    /**
     * Walks the children of a parsed TLD root and fills a new JspTagLibraryInfo for the prefix.
     * Top-level value elements keep their first value and only warn on repeats, as do unknown
     * elements. Validator, tag, function and tag-file entries are validated, and an error in any
     * of them fails the library. The library is added to parsedPage's tag extensions exactly once,
     * either at the first tag-file or at the end.
     */
    private boolean processTLD(ApplicationInfo info, Element docElement, String prefix, 
                               String uri, JspParsedPage parsedPage, JspServlet jspServlet, HttpServletRequest req )
    throws JspTagException
    {
        String  topTag = docElement.getTagName();

        // Verify we have a valid top element name.

        if ( topTag.equals("taglib") == false ) {
            Object[] args = { topTag };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TOP_ELEMENT"),args) );
            return( false );
        }
        // A taglib root with no child nodes at all is rejected.
        Node currentNode = docElement.getFirstChild();
        if ( currentNode == null ) {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_EMPTY_TAG") );
            return( false );
        }

        // parsedPage.prefix is overwritten with this library's prefix before anything else is
        // parsed.
        parsedPage.prefix = prefix;
        JspTagLibraryInfo tagLibInfo = new JspTagLibraryInfo( prefix, uri, parsedPage );
        boolean tagLibInfoStored = false;
        tagLibInfo.setTagDir(tagdir);

        // Same prefix and same tag library imported more than once: validators
        // are only registered once.

        boolean tagLibraryAlreadyDefined = false;

        // getTagLibraryInfos is scanned for a library with the same uri. If one exists, this
        // library's validators are not registered a second time.
        TagLibraryInfo[] tagLibs = tagLibInfo.getTagLibraryInfos();

        for (int i = 0; i < tagLibs.length; i++) {
            if ((uri != null) && uri.equals(tagLibs[i].getURI())) { tagLibraryAlreadyDefined = true; break; }
        }

        // The top most tag is verified, now parse the remaining sub tags.

        while (true)
        {
            String currentNodeName = currentNode.getNodeName();

            if ( currentNodeName.equals("tlibversion") ) { parseTlibVersion11(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("tlib-version") ) { parseTlibVersion12(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("jspversion") ) { parseJspVersion11(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("jsp-version") ) { parseJspVersion12(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("shortname") ) { parseShortName11(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("short-name") ) { parseShortName12(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("uri") ) { parseURI(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("display-name") ) { parseDisplayName(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("small-icon") ) { parseSmallIcon(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("large-icon") ) { parseLargeIcon(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("info") ) { parseInfo(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("description") ) { parseDescription(currentNode,tagLibInfo); }
            else if ( currentNodeName.equals("validator") ) {
                if (tagLibraryAlreadyDefined == false  &&  duplicateTagLib == false) {
                    if (parseValidator(currentNode,tagLibInfo,parsedPage,info) == false) { return( false ); }
                }
            }
            else if ( currentNodeName.equals("listener") ) {
                // ignore
            }
            else if ( currentNodeName.equals("tag") ) {
                if (parseTag(currentNode,tagLibInfo,info) == false) { return( false ); }
            }
            else if ( currentNodeName.equals("function") ) {
                if (parseFunction(currentNode,tagLibInfo,info) == false) { return( false ); }
            }
            else if ( currentNodeName.equals("tag-file") ) {
                // The library is registered before the first tag file is parsed, so it is already
                // visible in the page's tag extensions while parseTagFile runs. tagLibInfoStored
                // prevents a second registration after the loop.
                parsedPage.addTagExtension(prefix,tagLibInfo);
                tagLibInfoStored = true;
                if (parseTagFile(currentNode,tagLibInfo,req,jspServlet,parsedPage) == false) { return( false ); }
            }
            else if ( currentNodeName.equals("taglib-extension") ) {
                // ignore
            }
            else if ( (currentNodeName.equals("#text")) ||
                      (currentNodeName.equals("#comment")) ) 
                {
                    // ignore
                }
            else {
                // Unknown top-level elements are reported but do not fail the TLD.
                Object[] args = { currentNodeName };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args) );
            }
            if ( (currentNode = currentNode.getNextSibling()) == null ) { break; }
        }
        
        // A TLD with neither jsp-version nor jspversion is treated as requiring 1.2.
        if ( tagLibInfo.getRequiredVersion() == null ) { tagLibInfo.setRequiredVersion( "1.2" ); }
        // Records which syntax the declaring page used.
        tagLibInfo.setIsXml( isXml );
        if (tagLibInfoStored == false) {
            parsedPage.addTagExtension(prefix,tagLibInfo);
        }
        return( true );
    }

    /**
     * The TLD 1.1 and 1.2 spellings, tlibversion and tlib-version, fill the same field, so a TLD
     * with both reports the second as extra and keeps the first. Empty elements and repeats only
     * print messages; neither stops processTLD. The helpers below follow the same pattern.
     */
    private void parseTlibVersion11( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getTagLibVersion() != null ) {
            Object[] args = { "tlibversion" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "tlibversion" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setTagLibVersion( val );
                }
            }
        }
    }

    private void parseTlibVersion12( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getTagLibVersion() != null ) {
            Object[] args = { "tlib-version" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "tlib-version" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setTagLibVersion( val );
                }
            }
        }
    }

    /**
     * jspversion and jsp-version set the required JSP version. When neither appears, processTLD
     * fills in 1.2 after the loop.
     */
    private void parseJspVersion11( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getRequiredVersion() != null ) {
            Object[] args = { "jspversion" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "jspversion" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setRequiredVersion( val );
                }
            }
        }
    }

    private void parseJspVersion12( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getRequiredVersion() != null ) {
            Object[] args = { "jsp-version" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "jsp-version" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setRequiredVersion( val );
                }
            }
        }
    }

    /**
     * shortname and short-name share one field, so only the first of them is kept.
     */
    private void parseShortName11( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getShortName() != null ) {
            Object[] args = { "shortname" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "shortname" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setShortName( val );
                }
            }
        }
    }

    private void parseShortName12( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getShortName() != null ) {
            Object[] args = { "short-name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "short-name" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setShortName( val );
                }
            }
        }
    }

    /**
     * The uri element is stored as the library's reliable URN, separately from the uri the
     * directive used to find the TLD.
     */
    private void parseURI( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getReliableURN() != null ) {
            Object[] args = { "uri" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "uri" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setReliableURN( val );
                }
            }
        }
    }

    private void parseDisplayName( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getDisplayName() != null ) {
            Object[] args = { "display-name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else { 
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "display-name" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setDisplayName( val );
                }
            }
        }
    }

    private void parseSmallIcon( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getSmallIcon() != null ) {
            Object[] args = { "small-icon" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else {
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "small-icon" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setSmallIcon( val );
                }
            }
        }
    }

    private void parseLargeIcon( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getLargeIcon() != null ) {
            Object[] args = { "large-icon" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else {
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "large-icon" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setLargeIcon( val );
                }
            }
        }
    }

    /**
     * info and description both write the info string, so whichever comes second is reported as
     * extra and ignored.
     */
    private void parseInfo( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getInfoString() != null ) {
            Object[] args = { "info" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else {
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "info" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setInfoString( val );
                }
            }
        }
    }

    /**
     * Tests getInfoString, the field it shares with info.
     */
    private void parseDescription( Node n, JspTagLibraryInfo tagLibInfo ) {
        if ( tagLibInfo.getInfoString() != null ) {
            Object[] args = { "description" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"),args) );
        }
        else {
            Node currentChild = n.getFirstChild();
            if ( currentChild == null ) {
                Object[] args = { "description" };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args) );
            }
            else if ( containsOnlyPCData(currentChild) ) {
                if ( currentChild.getNodeValue() != null ) {
                    String val = currentChild.getNodeValue().trim();
                    tagLibInfo.setInfoString( val );
                }
            }
        }
    }

    /**
     * Builds a validator entry from a validator element. The entry carries the library's prefix
     * and its XML-view namespace URI from getTagLibUriXmlView. validator-class is loaded through
     * the application class loader and instantiated with its no-argument constructor; init-param
     * elements become init parameters; at most one description is accepted. On success the entry
     * is added to parsedPage's validators.
     */
    private boolean parseValidator( Node n, JspTagLibraryInfo tagLibInfo, JspParsedPage parsedPage,
                                    ApplicationInfo info )
    {
        JspTagLibraryValidator validator = new JspTagLibraryValidator( tagLibInfo.getPrefixString(),
                                                                       getTagLibUriXmlView() );
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item( j );
            if ( childNode.getNodeName().equals("validator-class") ) {
                Node textNode = childNode.getFirstChild();
                if (textNode != null) {
                    String validatorClass = getNodeValueTrimmed( textNode );
                    Class c = null;
                    try {
                        c = info.getContext().getApplClassLoader().loadClass( validatorClass );
                    }
                    catch (Exception e) {
                        Object[] args = { "validator-class", validatorClass };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND"),args) );
                        ServletExec.logException( e );
                        return( false );
                    }
                    // A class that is not a TagLibraryValidator fails the cast, and this is
                    // reported as a creation error.
                    try { validator.setValidator( (TagLibraryValidator) c.newInstance() ); }
                    catch (Exception e) {
                        Object[] args = { validatorClass };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CREATE_VALIDATOR"), args) );
                        ServletExec.logException( e );
                        return( false );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("init-param") ) {
                // A malformed init-param fails the whole validator, and with it the library.
                if (parseInitParam(childNode,validator) == false) { return( false ); }
            }
            else if ( childNode.getNodeName().equals("description") ) {
                if ( validator.getDescription() != null ) { // check if already set
                    Object[] args = { "validator", "description" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        validator.setDescription( getNodeValueTrimmed(textNode) );
                    }
                }
            }
        }

        parsedPage.addTagValidator( validator );
        return( true );
    }

    /**
     * Turns a tag element into a JspTagAction stored under its name in the library. name and
     * tag-class (or tagclass) are required. The handler class is loaded as soon as it is read; the
     * optional TagExtraInfo class is loaded then and instantiated only after all children are
     * seen. Repeats of single-valued elements fail, unknown elements only warn, and a name already
     * used in this library fails.
     */
    private boolean parseTag( Node n, JspTagLibraryInfo tagLibInfo, ApplicationInfo info )
    {
        JspTagAction tagAction = new JspTagAction(false);

        // Tracked separately because the boolean field on tagAction cannot tell "not given" from
        // false.
        boolean dynamicAttributesSet = false;

        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item( j );
            if ( childNode.getNodeName().equals("name") ) { // Required
                if ( tagAction.name != null ) {
                    Object[] args = { "tag", "name" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.name = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( (childNode.getNodeName().equals("tagclass")) ||
                 (childNode.getNodeName().equals("tag-class")) ) // Required
                {
                    if ( tagAction.tagclass != null ) {
                        Object[] args = { "tag", childNode.getNodeName() };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                        return( false );
                    }
                    else {
                        Node textNode = childNode.getFirstChild();
                        if (textNode != null) {
                            tagAction.tagclass = getNodeValueTrimmed( textNode );
                            try {
                                tagAction.tagclazz = info.getContext().getApplClassLoader().loadClass( tagAction.tagclass );
                            }
                            catch (Exception e) {
                                // The message includes the tag name only when name appeared
                                // earlier among the children and is at most 512 characters long;
                                // otherwise the shorter message without it is used.
                                if ( tagAction.name != null  &&  tagAction.name.length() <= 512) {
                                    Object[] args = { childNode.getNodeName(), tagAction.name, tagAction.tagclass };
                                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND2"), args) );
                                }
                                else {
                                    Object[] args = { childNode.getNodeName(), tagAction.tagclass };
                                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND"), args) );
                                }
                                ServletExec.logException( e );
                                return( false );
                            }
                        }
                    }
                }
            else if ( (childNode.getNodeName().equals("teiclass")) ||
                 (childNode.getNodeName().equals("tei-class")) )
                {
                    if ( tagAction.teiclass != null ) {
                        Object[] args = { "tag", childNode.getNodeName() };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                        return( false );
                    }
                    else {
                        Node textNode = childNode.getFirstChild();
                        if (textNode != null) {
                            tagAction.teiclass = getNodeValueTrimmed( textNode );
                            try {
                                tagAction.teiclazz = info.getContext().getApplClassLoader().loadClass( tagAction.teiclass );
                            }
                            catch (Exception e) {
                                Object[] args = { childNode.getNodeName(), tagAction.teiclass };
                                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND"), args) );
                                ServletExec.logException( e );
                                return( false );
                            }
                        }
                    }
                }
            else if ( (childNode.getNodeName().equals("bodycontent")) ||
                 (childNode.getNodeName().equals("body-content")) )
                {
                    if ( tagAction.bodycontent != null ) {
                        Object[] args = { "tag", childNode.getNodeName() };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                        return( false );
                    }
                    else {
                        Node textNode = childNode.getFirstChild();
                        if (textNode != null) {
                            tagAction.bodycontent = getNodeValueTrimmed( textNode );
                        }
                    }
                }
            else if ( childNode.getNodeName().equals("display-name") ) {
                if ( tagAction.displayname != null ) {
                    Object[] args = { "tag", "display-name" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.displayname = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("small-icon") ) {
                if ( tagAction.smallicon != null ) {
                    Object[] args = { "tag", "small-icon" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.smallicon = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("large-icon") ) {
                if ( tagAction.largeicon != null ) {
                    Object[] args = { "tag", "large-icon" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.largeicon = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("info") ) {
                if ( tagAction.info != null ) {
                    Object[] args = { "tag", "info" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.info = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("description") ) {
                // description writes the same info field as info, so a tag that has both reports
                // the second as a repeat and fails.
                if ( tagAction.info != null ) {
                    Object[] args = { "tag", "description" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.info = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("variable") ) {
                if (parseVariable(childNode,tagAction) == false) { return( false ); }
            }
            else if ( childNode.getNodeName().equals("attribute") ) {
                if (parseAttribute(childNode,tagAction,tagLibInfo) == false) { return( false ); }
            }
            else if ( childNode.getNodeName().equals("dynamic-attributes") ) {
                if ( dynamicAttributesSet ) {
                    Object[] args = { "tag", "dynamic-attributes" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    dynamicAttributesSet = true;
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        String temp = getNodeValueTrimmed( textNode );
                        // Only "true", in any letter case, enables dynamic attributes.
                        if (temp.equalsIgnoreCase( "true" )) { tagAction.dynamicAttributes = true; }
                        else { tagAction.dynamicAttributes = false; }
                    }
                }
            }
            else if ( childNode.getNodeName().equals("example") ) {
                if ( tagAction.example != null ) {
                    Object[] args = { "tag", "example" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) {
                        tagAction.example = getNodeValueTrimmed( textNode );
                    }
                }
            }
            else if ( childNode.getNodeName().equals("tag-extension") ) {
                // ignore
            }
            else if ( (childNode.getNodeName().equals("#text")) ||
                      (childNode.getNodeName().equals("#comment")) ) 
                {
                    // ignore
                }
            else {
                Object[] args = { childNode.getNodeName() };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args) );
            }
        }

        // Required elements are checked after the loop, so their order inside the tag element does
        // not matter.
        if ( tagAction.name == null ) {
            Object[] args = { "tag", "name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }
        if ( tagAction.tagclass == null ) {
            Object[] args = { "tag", "tag-class" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }
        if ( tagAction.tagclass == null ) {
            Object[] args = { "tag", "body-content" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }

        // Make sure the tag name doesn't conflict with a previous tag name
        // in the same tag library.

        if ( tagLibInfo.tagExtActions.containsKey(tagAction.name) ) {
            Object[] args = { "tag", tagAction.name };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAG_NAME_CONFLICT"),args) );
            return( false );
        }

        // The TagExtraInfo instance is created only after the name checks have passed.
        if ( tagAction.teiclass != null ) {
            try { tagAction.teinfo = (TagExtraInfo) tagAction.teiclazz.newInstance(); }
            catch (Exception e) {
                Object[] args = { e };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CREATE_TEI"),args) );
                return( false );
            }
        }
        // createTagInfo builds the library-level tag description from the collected fields before
        // the action is stored.
        tagAction.createTagInfo( tagLibInfo );

        // At this point the tag seems to have all the correct information,
        // add it to the tag libraries information.

        tagLibInfo.tagExtActions.put( tagAction.name, tagAction );
        return( true );
    }

    /**
     * Turns a function element into a JspFunction after checking it against the class it names.
     * name, function-class and function-signature are required and may each appear once. The
     * function name must be new in this library, the class must be public, and the signature must
     * match a public static method declared directly on that class.
     */
    private boolean parseFunction(Node n, JspTagLibraryInfo tagLibInfo, ApplicationInfo info) {
        String name = null;
        String functionClass = null;
        String functionSignature = null;
        String description = null;
        String displayName = null;
        String smallIcon = null;
        String largeIcon = null;
        String example = null;

        NodeList childNodeList = n.getChildNodes();

        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item( j );
            if ( childNode.getNodeName().equals("description") ) {
                if ( description != null ) { // check if already set
                    Object[] args = { "function", "description" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { description = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("display-name") ) {
                if ( displayName != null ) { // check if already set
                    Object[] args = { "function", "display-name" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { displayName = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("small-icon") ) {
                if ( smallIcon != null ) { // check if already set
                    Object[] args = { "function", "small-icon" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { smallIcon = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("large-icon") ) {
                if ( largeIcon != null ) { // check if already set
                    Object[] args = { "function", "large-icon" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { largeIcon = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("name") ) {
                if ( name != null ) { // check if already set
                    Object[] args = { "function", "name" }; // Required , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { name = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("function-class") ) {
                if ( functionClass != null ) { // check if already set
                    Object[] args = { "function", "function-class" }; // Required, only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { functionClass = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("function-signature") ) {
                if ( functionSignature != null ) { // check if already set
                    Object[] args = { "function", "function-signature" }; // Required, only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { functionSignature = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("example") ) {
                if ( example != null ) { // check if already set
                    Object[] args = { "function", "example" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { example = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("function-extension") ) {
                // ignore
            }
            else if ( (childNode.getNodeName().equals("#text")) ||
                      (childNode.getNodeName().equals("#comment")) ) 
                {
                    // ignore
                }
            else {
                Object[] args = { childNode.getNodeName() };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args) );
            }
        }

        if ( name == null ) {
            Object[] args = { "function", "name" }; // Required, only once
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }
        if ( functionClass == null ) {
            Object[] args = { "function", "function-class" }; // Required, only once
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }
        if ( functionSignature == null ) {
            Object[] args = { "function", "function-signature" }; // Required, only once
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }

        // Make sure the function name doesn't conflict with a previous function name
        // in the same tag library.

        if ( (tagLibInfo.numFunctions() > 0)  &&  (tagLibInfo.getFunction(name) != null) ) {
            Object[] args = { "function", name };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_CONFLICT"), args) );
            return( false );
        }

        // Check that the function class is valid.

        Class funcClass = null;

        try {
            // Loaded through the application class loader; a missing class, or any other exception
            // here, is reported as function class not found.
            funcClass = info.getContext().getApplClassLoader().loadClass( functionClass );

            if ( Modifier.isPublic(funcClass.getModifiers()) == false ) {
                Object[] args = { functionClass };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_CLASS_NOT_PUBLIC"), args) );
                return( false );
            }
        }
        catch (Exception e) {
            Object[] args = { functionClass };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_CLASS_NOT_FOUND"), args) );
            ServletExec.logException( e );
            return( false );
        }

        // Validate the functionSignature.
        // -------------------------------
        // Expected syntax, EBNF-style:
        //     function-sig ::= return-type S? method-name S? "(" S? parameter S? ( "," S? parameter )* ")"
        //     parameter ::= fully-qualified-classname
        //     parameter ::= primitive-type
        //     parameter ::= fully-qualified-classname "[]"
        //     parameter ::= primitive-type[]
        //     fully-qualified-classname ::= package-name . java-identifier
        //     package-name ::= java-identifier | package-name . java-identifier
        //     primitive-type ::= boolean | byte | char | short | int | long | float | double
        // S indicates whitespace.
        //
        // Example: functionSignature="int getCount()"

        int beginpos = functionSignature.indexOf( '(' );
        // The parameter list runs from the first "(" to the last ")"; a signature missing either
        // is invalid.
        int endpos   = functionSignature.lastIndexOf( ')' );

        if (beginpos == -1  ||  endpos == -1) {
            Object[] args = { functionSignature };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_SIGNATURE_INVALID"), args) );
            return( false );
        }

        // The method name is the last space-separated word before "(". "java.lang.String trim(
        // java.lang.String )" gives "trim", and "int f (int)" gives "f" once the text is trimmed.
        String methodName = functionSignature.substring( 0, beginpos ).trim();
        int spacePos = methodName.lastIndexOf( ' ' );

        if (spacePos != -1) { methodName = methodName.substring( spacePos + 1 ); }

        // The text between the parentheses is split on commas, so "java.lang.String,int" yields
        // two parameter names.
        Vector methodParams = extractMethodParameters( functionSignature.substring(beginpos + 1,endpos).trim() );

        Class[] methodParamClasses = new Class[ methodParams.size() ];

        for ( int i = 0; i < methodParams.size(); i++ ) {
            // Array parameters are rewritten to descriptor form before loading, so "int[]" is
            // looked up as "[I".
            String paramClassName = convertToInternalClassName( (String) methodParams.elementAt(i) );

            Class paramClass;
            try { paramClass = getClass(info,paramClassName); }
            catch (Exception e) {
                Object[] args = { paramClassName };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_PARAM_CLASS_NOT_FOUND"), args) );
                ServletExec.logException( e );
                return( false );
            }

            methodParamClasses[ i ] = paramClass;
        }

        Method m;
        // getDeclaredMethod considers only methods declared by funcClass itself and matches
        // parameter types exactly, so an inherited method is not found.
        try { m = funcClass.getDeclaredMethod(methodName,methodParamClasses); }
        catch (Exception e) {
            Object[] args = { methodName };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_METHOD_NOT_FOUND"), args) );
            ServletExec.logException( e );
            return( false );
        }

        // The method must be both public and static; each failure has its own message.
        if (Modifier.isPublic(m.getModifiers()) == false) {
            Object[] args = { methodName };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_METHOD_NOT_PUBLIC"), args) );
            return( false );
        }
        if (Modifier.isStatic(m.getModifiers()) == false) {
            Object[] args = { methodName };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_FUNCTION_METHOD_NOT_STATIC"), args) );
            return( false );
        }

        // At this point the function seems to have all the correct information,
        // add it to the tag library's information.

        JspFunction function = new JspFunction( name, functionClass, functionSignature );
        // Optional metadata is copied as collected; items that were not given stay null.
        function.setDescription( description );
        function.setDisplayName( displayName );
        function.setSmallIcon( smallIcon );
        function.setLargeIcon( largeIcon );
        function.setExample( example );

        // The parsed method name and parameter list are stored alongside the raw signature.
        function.setMethodName( methodName );
        function.setMethodParameters( methodParams );

        tagLibInfo.addFunction( function );
        return( true );
    }

    /**
     * Primitive names and one-dimensional primitive arrays are mapped to class literals, because
     * Class.forName cannot load them under those names. Any other name, including descriptor forms
     * such as "[I" or "[Ljava.lang.String;", goes to Class.forName with initialisation turned on,
     * using the application class loader.
     */
    private Class getClass(ApplicationInfo info, String className) throws ClassNotFoundException {
        if (className.equals("boolean") == true) { return( boolean.class ); }
        if (className.equals("char") == true) { return( char.class ); }
        if (className.equals("byte") == true) { return( byte.class ); }
        if (className.equals("short") == true) { return( short.class ); }
        if (className.equals("int") == true) { return( int.class ); }
        if (className.equals("long") == true) { return( long.class ); }
        if (className.equals("float") == true) { return( float.class ); }
        if (className.equals("double") == true) { return( double.class ); }
        if (className.equals("boolean[]") == true) { return( boolean[].class ); }
        if (className.equals("char[]") == true) { return( char[].class ); }
        if (className.equals("byte[]") == true) { return( byte[].class ); }
        if (className.equals("short[]") == true) { return( short[].class ); }
        if (className.equals("int[]") == true) { return( int[].class ); }
        if (className.equals("long[]") == true) { return( long[].class ); }
        if (className.equals("float[]") == true) { return( float[].class ); }
        if (className.equals("double[]") == true) { return( double[].class ); }

        return( Class.forName(className,true,info.getContext().getApplClassLoader()) );
    }

    /**
     * Rewrites a source-style array type into the binary name that Class.forName accepts; a name
     * without "[]" is returned unchanged. The element type is everything before the first "[]",
     * and each "[]" adds one "[".
     */
    private String convertToInternalClassName(String className) {
        // Input:  java.lang.String[]
        // Output: [Ljava.lang.String;

        // count number of array elements (could be e.g. int[][][])
        int numArrays = 0;

        int endPos = className.indexOf( "[]" );
        if (endPos != -1) {
            int pos = endPos;
            numArrays++;
            // Each further "[]" is searched for two characters past the previous match: "int[][]"
            // finds pairs at 3 and 5, giving two dimensions.
            while ((pos = className.indexOf("[]",pos + 2)) != -1) { numArrays++; }
        }
        if (numArrays == 0) { return( className ); }
        else {
            // output: e.g. [[[L, followed by className from start to endPos, followed by ;
            // or, for a primitive element type, e.g. [[[I

            StringBuffer internalName = new StringBuffer( className.length() );

            for (int i = 0; i < numArrays; i++) { internalName.append( "[" ); }

            String elementName = className.substring(0,endPos);
            String[] primitives = { "boolean", "char", "byte", "short", "int", "long", "float", "double" };
            for (int i = 0; i < primitives.length; i++) {
                if (primitives[i].equals(elementName)) {
                    // The letter at the same index as the matching primitive name is appended.
                    // "int" is at index 4, so "int[][]" becomes "[[I".
                    internalName.append( "ZCBSIJFD".charAt(i) );
                    return( internalName.toString() );
                }
            }

            // Reference types become "L" plus the name plus ";", so "java.lang.String[]" gives
            // "[Ljava.lang.String;".
            internalName.append( "L" );
            internalName.append( elementName );
            internalName.append( ";" );

            return( internalName.toString() );
        }
    }

    // ---------------------------------------------------------
    // Return a Vector containing the comma separated method
    // parameters, e.g.
    //
    //     java.lang.String,int => {java.lang.String,int}
    // ---------------------------------------------------------

    public static Vector extractMethodParameters(String s) {
        // Splitting is left to StringHelper.vectorize, with a comma as the separator.
        return( StringHelper.vectorize(s,",") );
    }

    /**
     * Turns a tag-file element into a JspTagAction produced by the tag file parser. name and path
     * are required once each, and the name must be new in this library. The tag file is read from
     * the jar holding the TLD when tldPath ends in .jar, and from the web application's files
     * otherwise. A null action fails the library. Values given in the TLD override those declared
     * in the tag file.
     */
    private boolean parseTagFile( Node n, JspTagLibraryInfo tagLibInfo, HttpServletRequest req,
                                  JspServlet jspServlet, JspParsedPage parsedPage )
    throws JspTagException
    {
        String name = null;
        String path = null;
        String description = null;
        String displayName = null;
        String smallIcon = null;
        String largeIcon = null;
        String example = null;

        NodeList childNodeList = n.getChildNodes();

        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item( j );

            if ( childNode.getNodeName().equals("name") ) {   // Required, only once
                if ( name != null ) { // check if already set
                    Object[] args = { "tag-file", "name" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { name = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("path") ) {
                if ( path != null ) { // check if already set
                    Object[] args = { "tag-file", "path" }; // Required, only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { path = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("display-name") ) {
                if ( displayName != null ) { // check if already set
                    Object[] args = { "tag-file", "display-name" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { displayName = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("small-icon") ) {
                if ( smallIcon != null ) { // check if already set
                    Object[] args = { "tag-file", "small-icon" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { smallIcon = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("large-icon") ) {
                if ( largeIcon != null ) { // check if already set
                    Object[] args = { "tag-file", "large-icon" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { largeIcon = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("description") ) {
                if ( description != null ) { // check if already set
                    Object[] args = { "tag-file", "description" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { description = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("example") ) {
                if ( example != null ) { // check if already set
                    Object[] args = { "tag-file", "example" }; // Optional , only once
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = childNode.getFirstChild();
                    if (textNode != null) { example = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( childNode.getNodeName().equals("tag-extension") ) {
                // ignore
            }
            else if ( (childNode.getNodeName().equals("#text")) ||
                      (childNode.getNodeName().equals("#comment")) ) 
                {
                    // ignore
                }
            else {
                Object[] args = { childNode.getNodeName() };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args) );
            }
        }

        if ( name == null ) {
            Object[] args = { "tag-file", "name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }

        if ( path == null ) {
            Object[] args = { "tag-file", "path" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }

        // Make sure the tag name doesn't conflict with a previous tag name
        // in the same tag library.

        if ( tagLibInfo.tagExtActions.containsKey(name) ) {
            Object[] args = { "tag-file", name };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAG_NAME_CONFLICT"),args) );
            return( false );
        }

        JspTagAction tagAction;
        if ( tldPath != null  &&  tldPath.endsWith(".jar") ) {
            tagAction = jspServlet.getTagFileParser().getTagAction(req,name,path,tldPath,tagLibInfo);
        }
        else { tagAction = jspServlet.getTagFileParser().getTagAction(req,name,path,null,tagLibInfo); } // use file system

        if ( tagAction == null ) { return( false ); }
        else {
            // tag-file can override the info element from the tag file
            if (description != null) { tagAction.info = description; }
            
            // set display name
            if (displayName != null) { tagAction.displayname = displayName ; }
            
            // set small icon
            if (smallIcon != null) { tagAction.smallicon = smallIcon; }
            
            // set large icon
            if (largeIcon != null) { tagAction.largeicon = largeIcon; }
            
            // set example
            if (example != null) { tagAction.example = example; }

            // createTagInfo receives the TLD's name and path; the action is then stored under
            // tagAction.name.
            tagAction.createTagInfo( tagLibInfo, name, path );
            tagLibInfo.tagExtActions.put( tagAction.name, tagAction );
            return( true );
        }
    }

    /**
     * Adds one attribute element to a tag. name must be present, once, and unique within the tag.
     * required, rtexprvalue and fragment are true only for "true" or "yes" in any letter case, and
     * may repeat with the last value winning. deferred-value and deferred-method need a JSP
     * version above 2.0 for the tag, and read their nested type or method-signature.
     */
    private boolean parseAttribute( Node childNode, JspTagAction tagAction, JspTagLibraryInfo tagLibInfo )
    {
        JspTagActionAttr actionAttr = new JspTagActionAttr();
        String name = null;
        boolean fragmentSet = false;

        // The version check uses the tag action's required JSP version, not the page's.
        String jspVersion = tagAction.getRequiredVersion();
        boolean isJspAPI20orEarlier = JspEngineInfo.isJsp20_orEarlier(jspVersion);
        boolean isDeferredValueTypeSet = false;
        boolean isDeferredMethodSignatureSet = false;

        NodeList attrList = childNode.getChildNodes();

        for (int k = 0; k < attrList.getLength(); k++) {
            Node attrNode = attrList.item( k );

            String nodeName = attrNode.getNodeName();
            if ( nodeName.equals("name") ) { // Required
                if ( name != null ) { // check if already set
                    Object[] args = { "attribute", nodeName };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { name = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( nodeName.equals("type") ) {
                if ( actionAttr.type != null ) { // check if already set
                    Object[] args = { "attribute", nodeName };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { actionAttr.type = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( nodeName.equals("required") ) {
                Node textNode = attrNode.getFirstChild();
                if (textNode != null) {
                    String value = getNodeValueTrimmed( textNode );
                    if ( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ) { actionAttr.required = true; }
                    else { actionAttr.required = false; }
                }
            }
            else if ( nodeName.equals("rtexprvalue") ) {
                Node textNode = attrNode.getFirstChild();
                if (textNode != null) {
                    String value = getNodeValueTrimmed( textNode );
                    if ( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ) { actionAttr.rtexprvalue = true; }
                    else { actionAttr.rtexprvalue = false; }
                }
            }
            else if ( nodeName.equals("description") ) {
                if ( actionAttr.description != null ) { // check if already set
                    Object[] args = { "attribute", nodeName };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { actionAttr.description = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( nodeName.equals("fragment") ) {
                Node textNode = attrNode.getFirstChild();
                if (textNode != null) {
                    String value = getNodeValueTrimmed( textNode );
                    if ( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ) { actionAttr.fragment = true; }
                    else { actionAttr.fragment = false; }
                    fragmentSet = true;
                }
            }
            else if ( nodeName.equals("deferred-value") ) {
                if ( isJspAPI20orEarlier ) {
                    Object[] args = { "attribute", nodeName };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VERSION_INCORRECT"), args) );
                    return( false );
                }
                else {
                    // The attribute is marked deferred even when no type child follows.
                    actionAttr.setIsDeferredValue( true );

                    NodeList subNodes = attrNode.getChildNodes();
                    for (int m = 0; m < subNodes.getLength(); m++) {
                        Node currentNode = subNodes.item( m );
                        String currentNodeName = currentNode.getNodeName();

                        if ( currentNodeName.equals("type") ) {
                            Node textNode = currentNode.getFirstChild();
                            if ( textNode != null ) {
                                isDeferredValueTypeSet = true;
                                actionAttr.setDeferredValueType( getNodeValueTrimmed(textNode) );
                            }
                        }
                    }
                }
            }
            else if ( nodeName.equals("deferred-method") ) {
                if ( isJspAPI20orEarlier ) {
                    Object[] args = { "attribute", nodeName };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VERSION_INCORRECT"), args) );
                    return( false );
                }
                else {
                    actionAttr.setIsDeferredMethod( true );

                    NodeList subNodes = attrNode.getChildNodes();
                    for (int m = 0; m < subNodes.getLength(); m++) {
                        Node currentNode = subNodes.item( m );
                        String currentNodeName = currentNode.getNodeName();

                        if ( currentNodeName.equals("method-signature") ) {
                            Node textNode = currentNode.getFirstChild();
                            if ( textNode != null ) {
                                isDeferredMethodSignatureSet = true;
                                actionAttr.setDeferredMethodSignature( getNodeValueTrimmed(textNode) );
                            }
                        }
                    }
                }
            }
        }

        if ( name == null ) {
            Object[] args = { "attribute", "name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }
        if ( tagAction.attributes.containsKey(name) ) {
            Object[] args = { "attribute", name };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_CONFLICT"), args) );
            return( false );
        }

        // A fragment attribute is always a runtime expression of type JspFragment.

        if ((fragmentSet) && (actionAttr.fragment)) {
            // fragmentSet guards the override, so an attribute without a fragment element keeps
            // its declared type; a true fragment forces rtexprvalue and the JspFragment type.
            actionAttr.rtexprvalue = true;
            actionAttr.type = "javax.servlet.jsp.tagext.JspFragment";
        }

        tagAction.attributes.put( name, actionAttr );
        return( true );
    }

    /**
     * Adds a variable element to a tag. Exactly one of name-given and name-from-attribute is
     * required. The class defaults to java.lang.String, and declare is true unless it is "false"
     * in any letter case. scope maps "AT_BEGIN" to 1, "AT_END" to 2, and anything else, including
     * an absent scope, to 0. Variables from a TLD carry no alias.
     */
    private boolean parseVariable(Node childNode, JspTagAction tagAction)
    {
        String nameGiven = null;
        String nameFromAttribute = null;
        String variableClass = null; // fully qual Java class name for variable's value
        String declare = null;
        String scope = null;
        String description = null;

        NodeList attrList = childNode.getChildNodes();

        for (int k = 0; k < attrList.getLength(); k++) {
            Node attrNode = attrList.item( k );

            if ( attrNode.getNodeName().equals("name-given") ) {
                if ( nameGiven != null ) { // check if already set
                    Object[] args = { "variable", "name-given" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { nameGiven = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( attrNode.getNodeName().equals("name-from-attribute") ) {
                if ( nameFromAttribute != null ) { // check if already set
                    Object[] args = { "variable", "name-from-attribute" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { nameFromAttribute = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( attrNode.getNodeName().equals("variable-class") ) {
                if ( variableClass != null ) { // check if already set
                    Object[] args = { "variable", "variable-class" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { variableClass = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( attrNode.getNodeName().equals("declare") ) {
                if ( declare != null ) { // check if already set
                    Object[] args = { "variable", "declare" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { declare = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( attrNode.getNodeName().equals("scope") ) {
                if ( scope != null ) { // check if already set
                    Object[] args = { "variable", "scope" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { scope = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( attrNode.getNodeName().equals("description") ) {
                if ( description != null ) { // check if already set
                    Object[] args = { "variable", "description" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { description = getNodeValueTrimmed( textNode ); }
                }
            }
        }

        if ( (nameGiven == null) && (nameFromAttribute == null) ) {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_VARIABLE_TAG1") );
            return( false );
        }
        if ( (nameGiven != null) && (nameFromAttribute != null) ) {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_VARIABLE_TAG2") );
            return( false );
        }
        if ( variableClass == null ) { variableClass = "java.lang.String"; }
        boolean declareBool = true;
        if ( (declare != null) && (declare.equalsIgnoreCase("false")) ) { declareBool = false; }
        // scope: 0 = NESTED, 1 = AT_BEGIN, 2 = AT_END
        int scopeInt = 0;
        if ( scope != null ) {
            if ( scope.equalsIgnoreCase("AT_BEGIN") ) { scopeInt = 1; }
            else if ( scope.equalsIgnoreCase("AT_END") ) { scopeInt = 2; }
        }

        tagAction.variables.addElement( new JspTagVariableInfo(nameGiven,nameFromAttribute,variableClass,
                                         declareBool,scopeInt,null) );
        return( true );
    }

    /**
     * Reads one param-name and one param-value, each at most once and both required, and sets them
     * on the validator. Other children are ignored.
     */
    private boolean parseInitParam( Node childNode, JspTagLibraryValidator validator ) {
        String name = null;
        String value = null;

        NodeList attrList = childNode.getChildNodes();

        for (int k = 0; k < attrList.getLength(); k++) {
            Node attrNode = attrList.item( k );

            if ( attrNode.getNodeName().equals("param-name") ) { // Required
                if ( name != null ) { // check if already set
                    Object[] args = { "init-param", "param-name" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { name = getNodeValueTrimmed( textNode ); }
                }
            }
            else if ( attrNode.getNodeName().equals("param-value") ) { // Required
                if ( value != null ) { // check if already set
                    Object[] args = { "init-param", "param-value" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args) );
                    return( false );
                }
                else {
                    Node textNode = attrNode.getFirstChild();
                    if (textNode != null) { value = getNodeValueTrimmed( textNode ); }
                }
            }
        }

        if ( name == null ) {
            Object[] args = { "init-param", "param-name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }
        if ( value == null ) {
            Object[] args = { "init-param", "param-value" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args) );
            return( false );
        }

        validator.setInitParam( name, value );
        return( true );
    }

    /**
     * Returns true only when c exposes a public method with that name and those parameter types,
     * inherited ones included since getMethod is used, and that method is final. A missing method
     * throws NoSuchMethodException, which is caught and gives false. A null paramTypes means no
     * parameters.
     */
    private static boolean methodFinal(Class c, String methodName, Class[] paramTypes) {
        try {
            Method m = c.getMethod( methodName, paramTypes );
            if ((m == null) || (Modifier.isFinal(m.getModifiers()) == false)) { return( false ); }
            return( true );
        }
        catch (Exception e) {
            return( false );
        }
    }

    private void outputDuplicateTaglib_debugInfo() {
        String uriOrTaglibDiagnosticMsg;
        // Reports which prefix was reused, and with which uri or tagdir, in place of a namespace
        // declaration.
        if (uri != null) { uriOrTaglibDiagnosticMsg = "the uri is \"" + uri + "\""; }
        else { uriOrTaglibDiagnosticMsg = "the tagdir is \"" + tagdir + "\""; }
        {
            Object[] args = { prefix, uriOrTaglibDiagnosticMsg };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAGLIB_PREFIX_ALREADY_USED"), args) );
        }
    }

    /**
     * Appends this directive to the XML view and returns the next free jsp:id. Page, tag,
     * attribute and variable directives become elements and use one id each. Taglib becomes an
     * xmlns declaration without an id. Include directives and unknown kinds add nothing.
     */
    @Override
    public int formatXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage ) {
        if ( directive == PAGE ) {
            jspId = formatPageXmlView( sb, prefix, jspId, parsedPage );
        }
        else if ( directive == TAGLIB ) {
            // A prefix declared twice in one translation unit is written once; the repeat prints a
            // diagnostic instead, because an XML element cannot carry the same xmlns attribute
            // twice.
            if (duplicateTagLib_inSameJspTranslationUnit == false) { formatTagLibXmlView( sb ); }
            else { outputDuplicateTaglib_debugInfo(); }
        }
        else if ( directive == TAG ) {
            jspId = formatTagXmlView( sb, prefix, jspId, parsedPage );
        }
        else if ( directive == ATTRIBUTE ) {
            jspId = formatAttributeXmlView( sb, prefix, jspId, parsedPage );
        }
        else if ( directive == VARIABLE ) {
            jspId = formatVariableXmlView( sb, prefix, jspId, parsedPage );
        }
        return( jspId );
    }

    /**
     * Writes a directive.page element. For XML-syntax pages, the pageEncoding value is swapped for
     * "UTF-8" while the attributes are written and put back afterwards, so the stored attribute
     * keeps its original value. For example, jspId 5 writes id="5" and returns 6.
     */
    public int formatPageXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage ) {
        int pageEncodingIndex = 0;
        Object origPageEncoding = null;

        if (isXml) {
            for ( ; pageEncodingIndex < attrNames.size(); pageEncodingIndex++) {
                String name  = (String) attrNames.elementAt( pageEncodingIndex );
                if (name.equals("pageEncoding") == true) {
                    origPageEncoding = attrValues.elementAt( pageEncodingIndex );
                    // pageEncodingIndex keeps the matching position after the break, so the
                    // restore below writes back into the same slot.
                    attrValues.setElementAt( "UTF-8", pageEncodingIndex );
                    break;
                }
            }
        }
        sb.append( "<" + prefix + "directive.page " + prefix + "id=\"" + (jspId++) + "\" " );
        // When isRootElementInIncludedXmlFile is set, an empty default namespace declaration is
        // written on the element.
        if (isRootElementInIncludedXmlFile) { sb.append( "xmlns=\"\" " ); }
        formatAttributesForXmlView( sb, parsedPage.ignoreEL() );

        sb.append( "/>" );

        sb.append( ServletExec.NL );
        sb.append( ServletExec.NL );

        // Restores only when a pageEncoding attribute was found and replaced.
        if (isXml  &&  origPageEncoding != null) {
            attrValues.setElementAt( origPageEncoding, pageEncodingIndex );
        }

        return( jspId );
    }

    /**
     * Builds the namespace URI for the library in the XML view. A uri without "://" gets the
     * "urn:jsptld:" prefix, so "/WEB-INF/a.tld" becomes "urn:jsptld:/WEB-INF/a.tld"; a uri
     * containing "://" is used as it is. A tagdir becomes "urn:tagdir:" followed by the directory.
     */
    private String getTagLibUriXmlView() {
        // namespace URI of the tag library in the XML view

        StringBuffer sb = new StringBuffer();

        if (uri != null) {
            if (uri.indexOf("://") == -1) { sb.append( "urn:jsptld:" ); }
            sb.append( uri );
        }
        else {
            sb.append( "urn:tagdir:" );
            sb.append( tagdir );
        }
        return( sb.toString() );
    }

    /**
     * Output taglib directive in XML View format, as a namespace declaration.
     */
    public void formatTagLibXmlView( StringBuffer sb ) {
        // Appended on a new, indented line as an attribute, for example
        // xmlns:c="urn:jsptld:/WEB-INF/c.tld" for prefix c.
        sb.append( ServletExec.NL );        
        sb.append( "          xmlns:" );
        sb.append( prefix );
        sb.append( "=\"" );
        sb.append( getTagLibUriXmlView() );
        sb.append( "\"" );
    }

    /**
     * Output 'tag' directive in XML View format.
     */
    public int formatTagXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage ) {
        // Same layout as the page element: id, optional namespace reset, the recorded attributes,
        // then two line breaks.
        sb.append( "<" + prefix + "directive.tag " + prefix + "id=\"" + (jspId++) + "\" " );
        if (isRootElementInIncludedXmlFile) { sb.append( "xmlns=\"\" " ); }
        formatAttributesForXmlView( sb, parsedPage.ignoreEL() );

        sb.append( "/>" );

        sb.append( ServletExec.NL );
        sb.append( ServletExec.NL );

        return( jspId );
    }

    /**
     * Output 'attribute' directive in XML View format.
     */
    public int formatAttributeXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage ) {
        // Same layout as formatTagXmlView, with the attribute element name.
        sb.append( "<" + prefix + "directive.attribute " + prefix + "id=\"" + (jspId++) + "\" " );
        if (isRootElementInIncludedXmlFile) { sb.append( "xmlns=\"\" " ); }
        formatAttributesForXmlView( sb, parsedPage.ignoreEL() );

        sb.append( "/>" );

        sb.append( ServletExec.NL );
        sb.append( ServletExec.NL );

        return( jspId );        
    }

    /**
     * Output 'variable' directive in XML View format.
     */
    public int formatVariableXmlView( StringBuffer sb, String prefix, int jspId, JspParsedPage parsedPage ) {
        // Same layout as formatTagXmlView, with the variable element name.
        sb.append( "<" + prefix + "directive.variable " + prefix + "id=\"" + (jspId++) + "\" " );
        if (isRootElementInIncludedXmlFile) { sb.append( "xmlns=\"\" " ); }
        formatAttributesForXmlView( sb, parsedPage.ignoreEL() );

        sb.append( "/>" );

        sb.append( ServletExec.NL );
        sb.append( ServletExec.NL );

        return( jspId );
    }

    /**
     * Extracting attribute values and add the attribute to the tag file attributes list.
     */
    private boolean processAttributeDirective( ParseInfo parseInfo ) {
        // Builds a tag file attribute from an attribute directive and registers it on parsedPage
        // under its name. Unlike attributes in a TLD, rtexprvalue starts true and is turned off
        // only by "false" or "no". Types must not be primitive, and name is required and must not
        // repeat an earlier attribute directive. The deferred attributes need a JSP version above
        // 2.0 and may each appear once.
        ApplicationInfo info = parseInfo.info;
        JspParsedPage parsedPage = parseInfo.parsedPage;

        if ( attrNames.size() == 0 ) {
            Object[] args = { "attribute" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args) );
            return( false );
        }

        JspTagActionAttr actionAttr = new JspTagActionAttr();
        String actionName = null;

        boolean fragmentSet = false;
        actionAttr.rtexprvalue = true;

        // The version is judged by the inherited helper on the parse info, which both parse and
        // parseXml supply.
        boolean isJspAPI20orEarlier = isJspAPI20orEarlier( parseInfo );
        boolean isDeferredValueSet = false;
        boolean isDeferredValueTypeSet = false;
        boolean isDeferredMethodSet = false;
        boolean isDeferredMethodSignatureSet = false;

        for (int i = 0; i < attrNames.size(); i++ ) {
            String name  = (String) attrNames.elementAt( i );
            String value = (String) attrValues.elementAt( i );
            if ( name.equals("name") ) {
                if ( actionName != null ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                actionName = value;
            }
            else if ( name.equals("required") ) {
                // required and fragment are true only for "true" or "yes", in any letter case.
                if ( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ) { actionAttr.required = true; }
                else { actionAttr.required = false; }
            }
            else if ( name.equals("fragment") ) {
                if ( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") ) { actionAttr.fragment = true; }
                else { actionAttr.fragment = false; }
                fragmentSet = true;
            }
            else if ( name.equals("rtexprvalue") ) {
                if ( value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") ) { actionAttr.rtexprvalue = false; }
                else { actionAttr.rtexprvalue = true; }
            }
            else if ( name.equals("type") ) {
                if ( actionAttr.type != null ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                // Primitive types such as "int" are refused, while a wrapper such as
                // "java.lang.Integer" is accepted.
                if ( (value.equals("boolean")) || (value.equals("char")) || (value.equals("byte")) ||
                     (value.equals("short")) || (value.equals("int")) ||
                     (value.equals("long")) || (value.equals("float")) || (value.equals("double")))
                    {
                        Object[] args = { value };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_TYPE"),args) );
                        return( false );                        
                    }
                actionAttr.type = value;
            }
            else if ( name.equals("description") ) {
                if ( actionAttr.description != null ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                actionAttr.description = value;
            }
            else if ( name.equals("deferredValue") ) {
                if ( isJspAPI20orEarlier ) {
                    Object[] args = { "attribute", name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VERSION_INCORRECT"),args) );
                    return( false );
                }
                if ( isDeferredValueSet ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                isDeferredValueSet = true;
                // Any value other than "true" or "yes" sets the flag to false, but still counts as
                // the one permitted occurrence.
                boolean result = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
                actionAttr.setIsDeferredValue( result );
            }
            else if ( name.equals("deferredValueType") ) {
                if ( isJspAPI20orEarlier ) {
                    Object[] args = { "attribute", name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VERSION_INCORRECT"),args));
                    return( false );
                }
                if ( isDeferredValueTypeSet ) {
                    Object[] args = { name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args));
                    return( false );
                }
                isDeferredValueTypeSet = true;
                actionAttr.setDeferredValueType( value );
            }
            else if ( name.equals("deferredMethod") ) {
                if ( isJspAPI20orEarlier ) {
                    Object[] args = { "attribute", name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VERSION_INCORRECT"),args) );
                    return( false );
                }
                if ( isDeferredMethodSet ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                isDeferredMethodSet = true;
                boolean result = value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes");
                actionAttr.setIsDeferredMethod( result );
            }
            else if ( name.equals("deferredMethodSignature") ) {
                if ( isJspAPI20orEarlier ) {
                    Object[] args = { "attribute", name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VERSION_INCORRECT"),args) );
                    return( false );
                }
                if ( isDeferredMethodSignatureSet ) {
                    Object[] args = { name };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                isDeferredMethodSignatureSet = true;
                actionAttr.setDeferredMethodSignature( value );
            }
            else {
                Object[] args = { "attribute", name };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"),args) );
                return( false );
            }
        }

        if ( actionName == null ) {
            Object[] args = { "attribute", "name" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"),args) );
            return( false );
        }

        // A name already registered by an earlier attribute directive in this tag file conflicts.
        Hashtable tagFileAttributes = parsedPage.getTagFileAttributes();

        if ( tagFileAttributes.containsKey(actionName) ) {
            Object[] args = { actionName };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAG_ATTR_CONFLICT"),args) );
            return( false );
        }

        // A fragment attribute is always a runtime expression of type JspFragment.

        if ((fragmentSet) && (actionAttr.fragment)) {
            // A true fragment overrides any type and rtexprvalue given in the directive.
            actionAttr.rtexprvalue = true;
            actionAttr.type = "javax.servlet.jsp.tagext.JspFragment";
        }

        // If a 'type' value is not specified for an attribute assume the
        // value type is java.lang.String.

        if (actionAttr.type == null) { actionAttr.type = "java.lang.String"; }

        // An attribute without a type has just been given java.lang.String, which a later variable
        // directive's name-from-attribute requires.
        parsedPage.addTagFileAttribute( actionName, actionAttr );
        return( true );
    }

    /**
     * Extract variable attribute information and add the variable to the tag file variables list.
     */
    private boolean processVariableDirective( ApplicationInfo info, JspParsedPage parsedPage ) {
        // Validates a variable directive against the tag file's earlier attribute and variable
        // directives, then registers it. The checks consult only what is already registered, so an
        // attribute named by name-from-attribute must be declared before the variable directive.
        // Repeated attributes and unknown names fail.
        if ( attrNames.size() == 0 ) {
            Object[] args = { "variable" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args) );
            return( false );
        }

        String nameGiven         = null;
        String nameFromAttribute = null;
        String alias             = null;
        String variableClass     = null;
        String declare           = null;
        String scope             = null;
        String description       = null;

        for (int i = 0; i < attrNames.size(); i++ ) {
            String name  = (String) attrNames.elementAt( i );
            String value = (String) attrValues.elementAt( i );
            if ( name.equals("name-given") ) {
                if ( nameGiven != null ) {
                    Object[] args = { "name-given" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                nameGiven = value;
            }
            else if ( name.equals("name-from-attribute") ) {
                if ( nameFromAttribute != null ) {
                    Object[] args = { "name-from-attribute" };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                nameFromAttribute = value;
            }
            else if ( name.equals("alias") ) {
                if ( alias != null ) {
                    Object[] args = { "alias" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                alias = value;
            }
            else if ( name.equals("variable-class") ) {
                if ( variableClass != null ) {
                    Object[] args = { "variable-class" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args) );
                    return( false );
                }
                variableClass = value;
            }
            else if ( name.equals("declare") ) {
                if ( declare != null ) {
                    Object[] args = { "declare" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                declare = value;
            }
            else if ( name.equals("scope") ) {
                if ( scope != null ) {
                    Object[] args = { "scope" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                scope = value;
            }
            else if ( name.equals("description") ) {
                if ( description != null ) {
                    Object[] args = { "description" };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"),args) );
                    return( false );
                }
                description = value;
            }
            else {
                Object[] args = { "variable", name };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"),args) );
                return( false );
            }
        }

        // Exactly one of name-given and name-from-attribute must be present.

        if ( (nameGiven == null) && (nameFromAttribute == null) ) {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_VARIABLE_DIR1") );
            return( false );
        }
        if ( (nameGiven != null) && (nameFromAttribute != null) ) {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_VARIABLE_DIR2") );
            return( false );
        }

        // A name-given must differ from every earlier variable's name-given, from every attribute
        // name and from the dynamic-attributes map name.
        if (nameGiven != null) {
            // The name must not be used by another variable directive.

            Vector tagFileVariables = parsedPage.getTagFileVariables();
            for (int j = 0; j < tagFileVariables.size(); j++ ) {
                JspTagVariableInfo varInfo = (JspTagVariableInfo) tagFileVariables.elementAt( j );

                if (varInfo.getNameGiven() != null) {
                    if (varInfo.getNameGiven().equals(nameGiven)) {
                        Object[] args = { nameGiven };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_CONFLICT"),args) );
                        return( false );
                    }
                }
            }
            
            // The name must not be used by an attribute directive.

            Hashtable tagFileAttributes = parsedPage.getTagFileAttributes();
            if (tagFileAttributes.containsKey(nameGiven)) {
                Object[] args = { nameGiven };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ATTR_CONFLICT"),args) );
                return( false );
            }

            // The name must not be the dynamic attributes map name.

            if ( (parsedPage.getDynamicAttributesMapName() != null) &&
                 (parsedPage.getDynamicAttributesMapName().equals(nameGiven)) )
                {
                    Object[] args = { nameGiven };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_DYN_ATTR_CONFLICT"),args) );
                    return( false );
                }
        }
        // name-from-attribute needs an alias that is neither an attribute name nor an earlier
        // name-given.
        if (nameFromAttribute != null) {
            if (alias == null) {
                Object[] args = { nameFromAttribute };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ALIAS_MISSING"),args) );
                return( false );                
            }
            else {
                // Check whether the alias corresponds to any of the attribute directives.
  
                Hashtable tagFileAttributes = parsedPage.getTagFileAttributes();
                if (tagFileAttributes.containsKey(alias)) {
                    Object[] args = { alias };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ALIAS_CONFLICT1"),args) );
                    return( false );
                }

                // Check variable directives to assure that this alias isn't already used

                Vector tagFileVariables = parsedPage.getTagFileVariables();
                for (int j = 0; j < tagFileVariables.size(); j++ ) {
                    JspTagVariableInfo varInfo = (JspTagVariableInfo) tagFileVariables.elementAt( j );

                    if (varInfo.getNameGiven() != null) {
                        if (varInfo.getNameGiven().equals(alias)) {
                            Object[] args = { alias };
                            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ALIAS_CONFLICT2"),args) );
                            return( false );
                        }
                    }
                }
            }

            // The referenced attribute must exist, be a required java.lang.String
            // and not accept runtime expressions.

            JspTagActionAttr actionAttr = (JspTagActionAttr) parsedPage.getTagFileAttributes().get( nameFromAttribute );
            // Worked case: an attribute directive name="var" with no type, required="true" and
            // rtexprvalue="false" passes, since its type defaulted to String. Leaving rtexprvalue
            // out fails, because attribute directives default it to true; leaving required out
            // fails as well.
            if (actionAttr == null) {
                Object[] args = { nameFromAttribute };
                System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ATTR_MISSING"),args) );
                return( false );
            }
            else {
                if ((actionAttr.type == null) || (actionAttr.type.equals("java.lang.String") == false)) {
                    Object[] args = { nameFromAttribute };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ATTR_TYPE"),args) );
                    return( false );
                }
                if (actionAttr.required == false) {
                    Object[] args = { nameFromAttribute };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ATTR_REQ"),args) );
                    return( false );
                }
                if (actionAttr.rtexprvalue) {
                    Object[] args = { nameFromAttribute };
                    System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_ATTR_RT"),args) );
                    return( false );
                }
            }

            // There should not be more than one variable directive with the same
            // name-from-attribute value.

            Vector tagFileVariables = parsedPage.getTagFileVariables();            
            // No two variable directives may take their name from the same attribute.
            for (int j = 0; j < tagFileVariables.size(); j++) {
                JspTagVariableInfo varInfo = (JspTagVariableInfo) tagFileVariables.elementAt( j );

                if (varInfo.getNameFromAttribute() != null) {
                    if (varInfo.getNameFromAttribute().equals(nameFromAttribute)) {
                        Object[] args = { nameFromAttribute };
                        System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_VAR_CONFLICT"),args) );
                        return( false );
                    }
                }
            }
        }
        if ((alias != null) && (nameFromAttribute == null)) {
            // if the alias attribute appears in the variable directive, then the
            // name-from-attribute attribute must also be present

            Object[] args = { alias };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ALIAS_ATTR_MISSING"),args) );
            return( false );
        }

        // Same defaults and scope mapping as variables in a TLD, with the alias kept.
        if ( variableClass == null ) { variableClass = "java.lang.String"; }
        boolean declareBool = true;
        if ( (declare != null) && (declare.equalsIgnoreCase("false")) ) { declareBool = false; }
        // scope: 0 = NESTED, 1 = AT_BEGIN, 2 = AT_END
        int scopeInt = 0;
        if ( scope != null ) {
            if ( scope.equalsIgnoreCase("AT_BEGIN") ) { scopeInt = 1; }
            else if ( scope.equalsIgnoreCase("AT_END") ) { scopeInt = 2; }
        }

        parsedPage.addTagFileVariable( new JspTagVariableInfo(nameGiven,nameFromAttribute,variableClass,
                                        declareBool,scopeInt,alias) );
        return( true );
    }
}
