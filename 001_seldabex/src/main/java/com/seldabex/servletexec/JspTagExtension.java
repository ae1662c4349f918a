/*
 * Turns one custom tag-library action on a JSP page into checked data and then into generated Java
 * that drives its tag handler. parse (standard syntax) and parseXml (XML syntax) find the action
 * in the tag library registered for its prefix and read its attributes into the inherited vectors.
 * They convert fragment attributes into parsed pages, parse the body into a child page, and end in
 * storeAttributes, which checks the attributes and builds tagData. format then picks
 * formatSimpleTag or formatClassicTag from the handler class; validate, formatXmlView and
 * formatSMAP read the same state. A parse call must succeed before any of those methods is used.
 */
package com.seldabex.servletexec;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorManager;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.SimpleTag;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TryCatchFinally;
import javax.servlet.jsp.tagext.ValidationMessage;
import javax.servlet.jsp.tagext.VariableInfo;

import org.w3c.dom.Node;

/**
 * Final subclass of JspBaseTag. The inherited filedata, bodyBegin, bodyEnd, parsedBody and the
 * parallel vectors attrNames, attrValues, attrIsRTAttr, attrIsELAttr and attrIsAttrTag carry one
 * action's state from parsing through code generation on the same instance.
 */
public final class JspTagExtension
        extends JspBaseTag {
    /**
     * Namespace prefix the action was written with. Either parse method sets it, and it is reused
     * for the closing tag, the generated variable names, the XML view and EL formatting.
     */
    private String  prefix;
    /**
     * Local tag name after the prefix and colon. It is the key into the library's action table and
     * part of every generated variable name.
     */
    private String  action;
    /**
     * Definition of this action from the tag library, found by name during parsing. It stays null
     * if parsing never reached the lookup or the name was unknown, and isUseable reports that.
     */
    private JspTagAction tagAction;
    /**
     * Built by storeAttributes from the values known at translation time, with request-time values
     * stored as TagData.REQUEST_TIME_VALUE. It is handed to the TagExtraInfo for validation and
     * variable info, and read when variable names come from attributes.
     */
    private TagData tagData = null;
    /**
     * Starts true and is cleared once the body holds text or service tags. While true,
     * formatSimpleTag sets no jspBody fragment and formatClassicTag may emit the short empty-tag
     * code.
     */
    private boolean emptyAction = true;
    /**
     * Set when the action's bodycontent is "empty" (case ignored). Any service tag in the body, or
     * any body content in standard syntax, then fails the parse.
     */
    private boolean bodyContentIsEmpty = false;
    /**
     * Set when bodycontent is "tagdependent". It changes parsing only when the handler is a
     * SimpleTag.
     */
    private boolean bodyContentIsTagDependent = false;
    /**
     * True only for a SimpleTag handler with a tagdependent body. Such a body is stored as one
     * template-data tag instead of being parsed, and formatXmlView echoes it as escaped raw text.
     */
    private boolean simpleTagBodyIsTagDependent = false;
    /**
     * Set when the parsed body held at least one service tag. formatXmlView then prints the nested
     * tags rather than raw tagdependent text.
     */
    private boolean hasBodyTag = false;
    /**
     * Maps a dynamic attribute's namespace prefix to its tag library URI. storeAttributes fills
     * it, and the String formatSetDynamicProperty reads it to quote the URI in the generated
     * setDynamicAttribute call.
     */
    private Hashtable dynAttrUris = new Hashtable();

    
    /**
     * Parses the action from a DOM element of an XML-syntax page. It returns false after printing
     * a message on any failure and true once attributes, body and tagData are ready. A body with
     * child nodes is parsed twice: once to collect nested service and attribute tags, and again
     * from scratch when that first pass found neither.
     */
    public boolean parseXml( JspParseXmlInfo info ) {
        // <prefix:mySimpleTag attr1="value1">whatever</prefix:mySimpleTag>
    	boolean hasBody = false;
        // Keeps the parse context in the inherited field for the base-class helpers.
        parseInfo = info;
        prefix = info.prefix;
        // The tag library registered for this prefix supplies the action table. The action name is
        // the node name minus the prefix and colon, e.g. node "c:forEach" with prefix "c" gives
        // substring(2) = "forEach".
        Hashtable tagActions = ((JspTagLibraryInfo) info.parsedPage.getTagExtensions().get(prefix)).tagExtActions;        
        // get the tag name after the prefix:
        action = info.currentNode.getNodeName().substring( prefix.length() + 1 );
        // look up the action in the tag library
        tagAction = (JspTagAction) tagActions.get(action);
        // An action name missing from the library aborts the parse with a message naming both
        // action and prefix.
        if (tagAction == null) {
            Object args[] = { action, prefix };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_ACTION"),args));
            return false;
        }
        // Adds tag-file dependencies to the enclosing page as soon as the action is known; it does
        // nothing for handlers that are not tag files.
        updateDependencies( info.parsedPage );
        // note whether the tag's body content is empty or tagdependent
        if (tagAction.bodycontent != null) {
            // Both checks compare case-insensitively, and a null bodycontent leaves both flags
            // false.
            if (tagAction.bodycontent.equalsIgnoreCase("empty")) {
                bodyContentIsEmpty = true;
            }

            if (tagAction.bodycontent.equalsIgnoreCase("tagdependent")) {
                bodyContentIsTagDependent = true;
            }
        }
        // get the tag attributes
        if (!extractXmlAttributes( info )) {
            // Fails when the element's attributes cannot be read into the inherited name, value
            // and flag vectors that every later step indexes in parallel.
            return false;
        }
        // convert values of standard attributes (representing JspFragments)
        // to JspParsedPage objects
        if (!convertStandardFragmentAttributes( info, tagAction, -1 )) {
            // Passing -1 as the position tells the shared converter to take the fragment line
            // offset from startLine, since an XML node has no character position.
            return false;
        }
        // if there aren't any following nodes then we're ok
        Node childNode = info.currentNode.getFirstChild();
        // An element with no child nodes is a bodiless action. Attributes are checked at once,
        // parsedBody stays null and emptyAction stays true.
        if (childNode == null) {
            // check attributes
            if (!storeAttributes( info.parsedPage, true )) {
                return false;
            }

            // return
            return true;
        }
        // get tag body
        hasBody = true;
        // The body gets its own page chained to the enclosing one and marked with this action, so
        // nested elements can see which action they sit in.
        parsedBody = new JspParsedPage( info.parsedPage );
        parsedBody.setTagAction( tagAction );
        // if our tag extension is a simple tag handler then
        // set the flag that indicates whether we are in a tagdependent body or not
        // we do this so that when a nested jsp:attribute element is parsed,
        // that element will know whether it exists in an action with a
        // tagdependent body or not.
        if (SimpleTag.class.isAssignableFrom( tagAction.tagclazz ) && bodyContentIsTagDependent) {
            // handle tagdependent
            simpleTagBodyIsTagDependent = true;
            // Set on the child page before the body is parsed, so nested jsp:attribute elements
            // already know the enclosing body is tagdependent.
            parsedBody.setSimpleTagBodyIsTagDependent( true );
        }

        // parse all XML nodes and bodies within this extension
        if (!info.jspServlet.parseXmlBodyNode( info.req, childNode, parsedBody, info.isTagFile, info.filename, JspServlet.xmlAttrBodyTags,
                                          sourcePath, info.rootNodeLocation, functionMapperName )) {
            // First pass over the children with JspServlet.xmlAttrBodyTags. Only its service and
            // attribute tag counts are used to choose between the two branches below.
            return false;
        }

        // check whether we have nested tags (service tags or attribute tags)
        if (parsedBody.getServiceTagSize() <= 0 && parsedBody.getAttributeTagSize() <= 0) {
            // we don't have any tags inside
            // if our body was supposed to be empty then there's always a problem
            if (bodyContentIsEmpty) {
                // In this branch the element has child nodes but no tags, so an empty-bodied
                // action fails even when those nodes are only whitespace text.
                Object args[] = { action };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EMPTY_ACTION"),args));
                return false;
            }

            // our body wasn't empty so we wipe out the existing parse page
            // and start over
            emptyAction = false;
            // The first-pass page is thrown away and the body is parsed again from a fresh page.
            // emptyAction was cleared just before, because child nodes without tags still count as
            // content.
            parsedBody = new JspParsedPage( info.parsedPage );
            // if we're dealing with an XML simple tag handler with a
            // tagdependent body then special case
            if (simpleTagBodyIsTagDependent) {
                // Resets the inherited text fields so parseXmlNodeForTagDependentFiledata can
                // gather the element's raw text. A bodyEnd of -1 is the value formatXmlView reads
                // as "up to the end of filedata".
                filedata = "";
                bodyBegin = 0;
                bodyEnd = -1;
                if (!parseXmlNodeForTagDependentFiledata( info.currentNode )) {
                    return false;
                }

                // The gathered text becomes one template-data tag with line offset 0. It runs from
                // bodyBegin through bodyEnd, as left by the collector.
                JspTemplateDataTag templTag = new JspTemplateDataTag( filedata, bodyBegin, bodyEnd, info.jspServlet.generateSMAP,
                                                                  0, sourcePath );
                // Expressions inside the template text are checked against the enclosing page, and
                // a failure aborts the parse.
                if (!templTag.validTemplateExpressions( info.parsedPage )) {
                    return false;
                }

                // The same tag is added as a service tag, which code generation uses, and as a
                // validate-page tag, which formatXmlView uses.
                parsedBody.addServiceTag( templTag );
                parsedBody.addValidatePageTag( templTag );
            } else {
                // otherwise semi-normal parse
                if (!info.jspServlet.parseXmlNode( info.req, childNode, parsedBody, info.isTagFile, info.filename,
                                               sourcePath, info.rootNodeLocation, functionMapperName )) {
                    // Second pass with the ordinary node parser, which fills the fresh parsedBody
                    // with the real body content.
                    return false;
                }
            }
        } else {
            // we have one or more tags inside
            // if we're supposed to be empty then we have a problem
            if (parsedBody.getServiceTagSize() > 0 && bodyContentIsEmpty) {
                // Attribute tags alone are allowed inside an empty-bodied action; only service
                // tags make its body illegal.
                Object args[] = { action };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EMPTY_ACTION"),args));
                return false;
            }

            // we have one or more tags inside so we must not be empty
            if (parsedBody.getServiceTagSize() > 0) {
                // hasBodyTag makes formatXmlView print the nested tags instead of raw text.
                emptyAction = false;
                hasBodyTag = true;
            }

            // we've parsed our body and have at least 1 attribute tag
            // inside this tag. The attribute tag needs to know it's name
            // (from the jsp:attribute action attribute 'name' we recorded while
            // processing the tag's attributes) as well as the list of ALL
            // attributes, in case the attribute tag happens to have a jsp:body and
            // it needs to inherit the action's attributes (although it is not
            // allowed to have a jsp:attribute, the attribute tag may be left
            // empty and that still constitutes the same thing as a jsp:body)
            for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
                // This runs before storeAttributes, so every attribute tag receives the vectors as
                // extracted and fragment-converted. That includes the attribute tags' own entries,
                // which are present in attrNames and flagged in attrIsAttrTag.
                JspAttributeTag tag = parsedBody.getAttributeTag( i );
                tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
            }
        }

        // check attributes
        if (!storeAttributes( info.parsedPage, true )) {
            // true allows xmlns and xmlns:* attributes, which are legal only in XML syntax.
            return false;
        }

        // if this is a simple tag then its body cannot contain
        // scriptlets or expressions, otherwise report an error
        if (SimpleTag.class.isAssignableFrom( tagAction.tagclazz ) && containsScriptletsOrExpressions( parsedBody )) {
            // The check runs on the body kept after any second pass, so it inspects the final set
            // of service tags.
            System.out.println(ErrorMsg.getMessage("ERR_BAD_JSP_FRAGMENT2"));
            return false;
        }

        // On success parsedBody, tagData and the body flags are ready for format, validate and
        // formatXmlView.
        return true;
    }

    /**
     * Parses the action in standard syntax from filedata, where info.nextpos is the '<' of the
     * start tag. It returns the position just after the whole action or -1 on error. For "<c:out
     * value=...", nextpos 0 and prefix "c" give pos 3 ('o'), and the scan stops at the space at 6,
     * so action is "out".
     */
    public int parse( JspParseInfo info ) {
        // <mySimpleTag>whatever</mySimpleTag>
        boolean hasBody = false;
        parseInfo = info;
        filedata = info.filedata;
        prefix = info.prefix;
        // move past the '<' and prefix of the begin tag <prefix:myTag ...=...></prefix:myTag>
        int pos = info.nextpos + 1 + prefix.length();
        // move past the ':'
        //                 <prefix:myTag ...=...></prefix:myTag>
        //                        ^
        pos++;
        // nextpos walks from the first name character to the first space, CR, LF, tab, '/' or '>',
        // which ends the action name.
        int nextpos = pos;
        // get the tag name between the prefix: and either a space, \r, \n, \t, '/' or '>'
        JspTagLibraryInfo tagLibInfo = (JspTagLibraryInfo) info.parsedPage.getTagExtensions().get(prefix);
        // tagLibInfo is kept because the second body pass below hands it to parseFile.
        Hashtable tagActions = tagLibInfo.tagExtActions;
        while (true) {
            if ((filedata.charAt( nextpos ) == ' ') || (filedata.charAt( nextpos ) == '\r') || (filedata.charAt( nextpos ) == '\n') ||
                    (filedata.charAt( nextpos ) == '\t') || (filedata.charAt( nextpos ) == '/') || (filedata.charAt( nextpos ) == '>')) {
                break;
            }

            nextpos++;
        }

        // save the action (tag name)
        action = filedata.substring( pos, nextpos );
        // look up the action in the tag library
        tagAction = (JspTagAction) tagActions.get(action);
        // An action name missing from the library aborts the parse with a message naming both
        // action and prefix.
        if (tagAction == null) {
            Object args[] = { action, prefix };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_ACTION"),args));
            return -1;
        }

        // Adds tag-file dependencies to the enclosing page once the action is known.
        updateDependencies( info.parsedPage );
        // bodycontent decides the empty and tagdependent flags, compared case-insensitively; null
        // leaves both false.
        if (tagAction.bodycontent != null) {
            if (tagAction.bodycontent.equalsIgnoreCase("empty")) {
                bodyContentIsEmpty = true;
            }

            if (tagAction.bodycontent.equalsIgnoreCase("tagdependent")) {
                bodyContentIsTagDependent = true;
            }
        }

        // get the tag attributes
        bodyBegin = nextpos;
        // findClosingTag reports through this buffer whether the start tag opens a body ("true")
        // or closes itself. It returns the position ending the start tag, or -1 when there is
        // none.
        StringBuffer hasBodyFlag = new StringBuffer();
        pos = findClosingTag( bodyBegin, hasBodyFlag );
        if (pos == -1) {
            Object args[] = { "extension" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args));
            return -1;
        }

        // Any flag text other than "true" (case ignored) is treated as a self-closing tag.
        if (hasBodyFlag.toString().equalsIgnoreCase( "true" )) {
            hasBody = true;
        }

        // Attributes are extracted only when text lies between the action name and the end of the
        // start tag; with none, fragment conversion is skipped as well.
        if ((pos - (bodyBegin)) > 0) {
            if (!extractAttributes( filedata.substring( bodyBegin, pos ), info, null )) {
                return -1;
            }

            // convert values of standard attributes (representing JspFragments)
            // to JspParsedPage objects
            if (!convertStandardFragmentAttributes( info, tagAction )) {
                return -1;
            }
        }

        // A bodiless action ends here. false rejects xmlns attributes in standard syntax, and pos
        // + 1 is the index just past the start tag's end.
        if (!hasBody) {
            // check attributes
            if (!storeAttributes( info.parsedPage, false )) {
                return -1;
            }

            // return
            return pos + 1;
        }

        // move past the '>'
        //                 <prefix:myTag ...=...></prefix:myTag>
        //                                       ^
        bodyBegin = pos + 1;
        // find tag body
        bodyEnd = bodyBegin;
        // findBodyEnd searches from bodyBegin using these texts. It leaves bodyEnd at the '<' of
        // the matching closing tag, or at filedata.length() when no closing tag is found.
        String startTag = '<' + prefix + ':' + action;
        String endTag = "</" + prefix + ':' + action + '>';
        findBodyEnd( startTag, endTag );
        // if we didn't find the closing tag (ie the search went to the end of the
        // file) then we have a problem
        if (bodyEnd == filedata.length()) {
            // Reaching the end of the file without a closing tag is reported as a missing end tag
            // for the extension.
            Object args[] = { "extension" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args));
            return -1;
        }
        // parse tag body
        parsedBody = new JspParsedPage( info.parsedPage );
        // The body gets its own page chained to the enclosing one and marked with this action for
        // nested parsing.
        parsedBody.setTagAction( tagAction );
        // if our tag extension is a simple tag handler then
        // set the flag that indicates whether we are in a tagdependent body or not
        // we do this so that when a nested jsp:attribute element is parsed,
        // that element will know whether it exists in an action with a
        // tagdependent body or not.
        if (SimpleTag.class.isAssignableFrom( tagAction.tagclazz ) && bodyContentIsTagDependent) {
            // handle tagdependent
            simpleTagBodyIsTagDependent = true;
            // Set before parsing the body so nested jsp:attribute elements know the enclosing body
            // is tagdependent.
            parsedBody.setSimpleTagBodyIsTagDependent( true );
        }

        // Line offset of the start tag position. It is passed to both body passes and to the
        // template-data tag so their line numbers are counted from where the action begins.
        int lineOffset = getLineOffset( info.jspServlet, info.nextpos );
        try {
            // The body text between bodyBegin and bodyEnd is encoded with the page encoding and
            // parsed first with the attribute/body tag set. An unsupported encoding is logged and
            // fails the parse.
            if (!info.jspServlet.parseTagBody( info.req, filedata.substring( bodyBegin, bodyEnd ).getBytes( parsedBody.getEncoding() ),
                                          parsedBody, info.isTagFile, info.filename, JspServlet.attrBodyTags,
                                          JspServlet.attrBodyTagClass, lineOffset, sourcePath )) {
                return -1;
            }
        } catch( UnsupportedEncodingException e ) {
            ServletExec.logException( e );
            return -1;
        }

        // check whether we have nested tags (service tags or attribute tags)
        if (parsedBody.getServiceTagSize() <= 0 && parsedBody.getAttributeTagSize() <= 0) {
            // Any characters between the tags, even whitespace, make the action non-empty. So
            // "<p:a></p:a>" keeps emptyAction true while "<p:a> </p:a>" clears it.
            if (bodyBegin != bodyEnd) {
                emptyAction = false;
            }

            // we don't have any tags inside
            // if our body was supposed to be empty then there's a problem
            if (!emptyAction && bodyContentIsEmpty) {
                // Only an empty-bodied action that actually has characters in its body fails here;
                // an adjacent start and end tag is accepted.
                Object args[] = { action };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EMPTY_ACTION"),args));
                return -1;
            }

            // wipe out the existing parse page
            // and start over, this time parsing it as a file
            parsedBody = new JspParsedPage( info.parsedPage );
            // Second pass from a fresh page. A normal body is parsed as a whole file with the tag
            // library info, while a tagdependent simple-tag body is kept verbatim as template
            // text.
            if (!simpleTagBodyIsTagDependent) {
                try {
                    String s = filedata.substring( bodyBegin, bodyEnd );
                    byte bytes[] = s.getBytes( parsedBody.getEncoding() );
                    // The same body bytes, encoded with the page encoding, are parsed again by the
                    // full file parser with the original line offset.
                    if (!info.jspServlet.parseFile( info.req, bytes, parsedBody, tagLibInfo, info.isTagFile, info.filename,
                                                lineOffset, sourcePath )) {
                        return -1;
                    }
                } catch( UnsupportedEncodingException e ) {
                    ServletExec.logException( e );
                    return -1;
                }
            } else {
                // handle tagdependent
                // the body is treated as literal template text
                JspTemplateDataTag templTag = new JspTemplateDataTag( filedata, bodyBegin, bodyEnd - 1, info.jspServlet.generateSMAP,
                                                                  lineOffset, sourcePath );
                // The template tag above receives bodyEnd - 1, the last body character, because
                // bodyEnd still indexes the '<' of the closing tag. Its expressions are then
                // checked against the enclosing page.
                if (!templTag.validTemplateExpressions( info.parsedPage )) {
                    return -1;
                }

                // Added as both service tag and validate-page tag, so code generation and the XML
                // view see the same single text block.
                parsedBody.addServiceTag( templTag );
                parsedBody.addValidatePageTag( templTag );
            }
        } else {
            // we have one or more tags inside
            // if we're supposed to be empty then we have a problem
            if (parsedBody.getServiceTagSize() > 0 && bodyContentIsEmpty) {
                // Attribute tags alone are allowed in an empty-bodied action; only nested service
                // tags are rejected.
                Object args[] = { action };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EMPTY_ACTION"),args));
                return -1;
            }

            // we have one or more tags inside so we must not be empty
            if (parsedBody.getServiceTagSize() > 0) {
                // hasBodyTag makes formatXmlView print the nested tags instead of raw text.
                emptyAction = false;
                hasBodyTag = true;
            }

            // we've parsed our body and have at least 1 attribute tag
            // inside this tag. The attribute tag needs to know it's name
            // (from the jsp:attribute action attribute 'name' we recorded while
            // processing the tag's attributes) as well as the list of ALL
            // attributes, in case the attribute tag happens to have a jsp:body and
            // it needs to inherit the action's attributes (although it is not
            // allowed to have a jsp:attribute, the attribute tag may be left
            // empty and that still constitutes the same thing as a jsp:body)
            for (int i = 0; i < parsedBody.getAttributeTagSize(); i++) {
                // Runs before storeAttributes, so each attribute tag gets the vectors as extracted
                // and fragment-converted.
                JspAttributeTag tag = parsedBody.getAttributeTag( i );
                tag.addAttribute( attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag );
            }
        }

        // check attributes
        if (!storeAttributes( info.parsedPage, false )) {
            // false rejects xmlns attributes, which standard syntax does not allow.
            return -1;
        }

        // if this is a simple tag then its body cannot contain
        // scriptlets or expressions, otherwise report an error
        if (SimpleTag.class.isAssignableFrom( tagAction.tagclazz ) && containsScriptletsOrExpressions( parsedBody )) {
            // The simple-tag check inspects the body kept after any second pass.
            System.out.println(ErrorMsg.getMessage("ERR_BAD_JSP_FRAGMENT2"));
            return -1;
        }

        // bodyEnd must point to the last char in the body
        bodyEnd--;
        // the returned position is the end of the closing tag </prefix:action>:
        // skip the "</", the prefix, the ':', the tag name and the '>'
        int nextposNew = (bodyEnd + 1) + 2 + prefix.length() + 1 + action.length() + 1;
        // For "<c:x>hi</c:x>" at 0: bodyBegin is 5, findBodyEnd leaves bodyEnd at 7, and the
        // decrement makes it 6. The result is 7 + 2 + 1 + 1 + 1 + 1 = 13, just past the final '>'.
        // The decremented bodyEnd lets formatXmlView use substring(bodyBegin, bodyEnd + 1) = "hi".
        return nextposNew;
    }

    /**
     * Acts only when the action is implemented by a tag file. It adds the tag file's path as a
     * dependency, then instantiates the handler class and adds every file it reports if it
     * implements JspFileDependencies.
     */
    private void updateDependencies( JspParsedPage parsedPage ) {
        if (tagAction.isTagFile) {
            parsedPage.addDependency( new JspFileDependency( tagAction.dependencyPath ) );
            try {
                // Instantiation needs an accessible no-argument constructor. Any exception here is
                // logged, the remaining dependencies are skipped and the parse goes on.
                Object o = tagAction.tagclazz.newInstance();
                if (o instanceof JspFileDependencies) {
                    JspFileDependency dependencies[] = ((JspFileDependencies) o).getFileDependencies();
                    for (int j = 0; j < dependencies.length; j++) {
                        parsedPage.addDependency( dependencies[j] );
                    }
                }
            } catch( Exception e ) {
                ServletExec.logException( e );
            }
        }
    }

    /**
     * Checks the extracted attributes against the action definition, builds tagData and checks
     * variables whose names come from attributes. It prints the first problem and returns false.
     * attrValues may by now hold Strings, JspParsedPage fragments or JspAttributeTag objects, and
     * every vector is read at the same index i.
     */
    private boolean storeAttributes( JspParsedPage parsedPage,boolean usesXmlSyntax ) {
        // check required and dynamic attributes
        for (int i = 0; i < attrNames.size(); i++) {
            String name = (String) attrNames.elementAt(i);
            // xmlns:* and xmlns attributes are only allowed in XML syntax
            if (name.startsWith( "xmlns:" ) || name.equals( "xmlns" )) {
                // In XML syntax namespace declarations are skipped rather than checked against the
                // TLD. In standard syntax they are an error.
                if (usesXmlSyntax) {
                    continue;
                } else {
                    Object args[] = { action, name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"),args));
                    return false;
                }
            }

            // An attribute not declared in the TLD is accepted only as a dynamic attribute. That
            // needs both the TLD's dynamic-attributes flag and a handler class implementing
            // DynamicAttributes.
            if (!tagAction.attributes.containsKey( name )) {
                if (!tagAction.dynamicAttributes) {
                    // attribute not defined in the TLD and the tag disallows dynamic
                    // attributes
                    Object args[] = { action, name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ACTION_ATTR1"),args));
                    return false;
                }

                // tag allows dynamic attributes but the tag class doesn't implement
                // the DynamicAttributes interface
                if (!DynamicAttributes.class.isAssignableFrom( tagAction.tagclazz )) {
                    Object args[] = { action, name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TAG_CLASS"),args));
                    return false;
                }

                // For "x:color" the prefix "x" must name a tag library on the page, and its URI is
                // recorded. A name without a colon records nothing and later gets a null
                // namespace.
                int pos = name.indexOf( ':' );
                // if we have a dynamic attribute in the form prefix:dynAttr then look
                // up the tag library associated with the prefix and store the taglib
                // uri in a table so we have it handy when we output the setDynamicAttribute() call
                if (pos != -1) {
                    String prefix = name.substring( 0, pos );
                    JspTagLibraryInfo tagLibInfo = (JspTagLibraryInfo) parsedPage.getTagExtensions().get(prefix);
                    if (tagLibInfo == null) {
                        Object args[] = { name };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_DYN_ATTR"),args));
                        return false;
                    }

                    // A repeated prefix simply stores the same library's URI again under the same
                    // key.
                    dynAttrUris.put( prefix, tagLibInfo.getURI() );
                }
            } else {
                // A declared attribute is rejected when it carries a request-time value but the
                // TLD sets rtexprvalue false.
                JspTagActionAttr attr = (JspTagActionAttr) tagAction.attributes.get(name);
                // check for invalid use of request time value
                if (((Boolean) attrIsRTAttr.elementAt(i)).booleanValue() && !attr.rtexprvalue) {
                    // attribute defined in the TLD as not allowing
                    // request time values and we have one
                    Object args[] = { name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ACTION_ATTR2"),args));
                    return false;
                }
            }
        }
        // check missing required attributes
        for (Enumeration enum1 = tagAction.attributes.keys(); enum1.hasMoreElements();) {
            String name = (String) enum1.nextElement();
            JspTagActionAttr attr = (JspTagActionAttr) tagAction.attributes.get(name);
            // Every TLD attribute marked required must appear by name in attrNames. A value
            // supplied through a jsp:attribute counts, because it is listed there as well.
            if (attr.required) {
                if (!attrNames.contains( name )) {
                    // required attribute not specified
                    Object args[] = { action, name };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ACTION_REQ_ATTR"),args));
                    return false;
                }
            }
        }

        // create tag data, only attributes are available at this time
        Hashtable attrs = new Hashtable();
        // TagData maps each non-xmlns name to its literal value, to the template text of a static
        // jsp:attribute, or to TagData.REQUEST_TIME_VALUE for request-time values and for
        // attribute tags with dynamic content. A repeated name keeps the last value.
        for (int i = 0; i < attrNames.size(); i++) {
            String name = (String) attrNames.elementAt(i);
            // skip any xmlns:* or xmlns atttributes
            if (name.startsWith( "xmlns:" ) || name.equals( "xmlns" )) {
                continue;
            }

            Object value = attrValues.elementAt(i);
            boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i)).booleanValue();
            if (value instanceof JspAttributeTag) {
                JspAttributeTag tag = (JspAttributeTag) value;
                // if we have dynamic elements in the jsp:attribute tag then
                // we treat the attribute as a request time value, otherwise
                // get the text associated with the jsp:attribute tag
                if (tag.containsDynamicElements()) {
                    attrs.put( name, TagData.REQUEST_TIME_VALUE );
                } else {
                    attrs.put( name, tag.getTemplateData() );
                }
            } else {
                if (isRTAttr) {
                    attrs.put( name, TagData.REQUEST_TIME_VALUE );
                } else {
                    attrs.put( name, value ); // String
                }
            }
        }

        // Built before the variable checks below because they read attribute values through
        // tagData.
        tagData = new TagData( attrs );
        // check variables from attributes
        for (int i = 0; i < tagAction.variables.size(); i++) {
            JspTagVariableInfo vinfo = (JspTagVariableInfo) tagAction.variables.elementAt(i);
            // A variable named by an attribute needs that attribute present with a literal value.
            // Its name is written into generated declarations at translation time, so a missing or
            // request-time value fails here.
            String attrName = vinfo.getNameFromAttribute();
            // if we have a 'nameFromAttribute'
            if (attrName != null) {
                Object name = tagData.getAttribute( attrName );
                if (name == null) {
                    // we don't have the value of the attribute
                    Object args[] = { attrName };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_ATTR"),args));
                    return false;
                } else if (name == TagData.REQUEST_TIME_VALUE) {
                    // the value of the attribute is only known at request time
                    Object args[] = { attrName };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_ATTR"),args));
                    return false;
                }
            }
        }

        // no errors!
        return true;
    }

    /**
     * Appends this action's element to the XML view of the page and returns the next unused jsp
     * id. The start tag gets jspId as its id and the counter advances by one. It then carries the
     * attributes and either ends with "/>" or opens a body holding qualifying JspAttributeTag
     * values and the body content, followed by a closing tag.
     */
    public int formatXmlView( StringBuffer sb, String jspElementPrefix, int jspId, JspParsedPage parsedPage ) {
        sb.append( "<" + prefix + ":" + action + " " + jspElementPrefix + "id=\"" + jspId++ + "\" " );
        // A root element that comes from an included XML file resets the default namespace to
        // empty.
        if (isRootElementInIncludedXmlFile) {
            sb.append( "xmlns=\"\" " );
        }
        formatAttributesForXmlView( sb, parsedPage.ignoreEL() );
        // A value that is a JspAttributeTag but not flagged in attrIsAttrTag forces the long form,
        // with that attribute written as a nested element.
        boolean formatAttributeAsTag = false;
        for (int i = 0; i < attrNames.size(); i++) {
            boolean isAttrTag = ((Boolean) attrIsAttrTag.elementAt(i)).booleanValue();
            if (!isAttrTag && attrValues.elementAt(i) instanceof JspAttributeTag) {
                formatAttributeAsTag = true;
                break;
            }
        }
        // The long form is also used whenever the body has validate-page tags; otherwise the
        // element closes itself.
        if (formatAttributeAsTag || (parsedBody != null && parsedBody.getValidatePageTagSize() > 0)) {
            sb.append( ">" );
            sb.append( ServletExec.NL );
            if (formatAttributeAsTag) {
                for (int i = 0; i < attrNames.size(); i++) {
                    boolean isAttrTag = ((Boolean) attrIsAttrTag.elementAt(i)).booleanValue();
                    if (!isAttrTag && attrValues.elementAt(i) instanceof JspAttributeTag) {
                        JspAttributeTag tag = (JspAttributeTag) attrValues.elementAt(i);
                        tag.formatXmlView( sb, jspElementPrefix, jspId, parsedPage );
                    }
                }
            }
            // A tagdependent simple-tag body without nested service tags is echoed as escaped raw
            // text. bodyEnd of -1 (XML syntax) means up to the end of filedata; otherwise bodyEnd
            // is the inclusive last body character.
            if (simpleTagBodyIsTagDependent && !hasBodyTag) {
                if (bodyEnd == -1) {
                    sb.append( escapeForXmlView( filedata.substring( bodyBegin ) ) );
                } else {
                    sb.append( escapeForXmlView( filedata.substring( bodyBegin, bodyEnd + 1 ) ) );
                }
            } else {
                for (int i = 0; i < parsedBody.getValidatePageTagSize(); i++) {
                    // Each validate-page tag of the body writes itself and returns the updated id,
                    // which threads through the loop.
                    jspId = parsedBody.getValidatePageTag( i ).formatXmlView( sb, jspElementPrefix, jspId, parsedBody );
                }
            }

            sb.append( ServletExec.NL );
            sb.append( "</" );
            sb.append( prefix );
            sb.append( ":" );
            sb.append( action );
            sb.append( ">" );
        } else {
            sb.append( "/>" );
        }
        sb.append( ServletExec.NL );
        return jspId;
    }

    /**
     * Returns null when the action has no TagExtraInfo or its validate call reports no messages.
     * Otherwise it returns the formatted messages, built from tagData as left by storeAttributes.
     */
    public String[] validate() {
        String result[] = null;
        if (tagAction.teinfo != null) {
            ValidationMessage result2[] = tagAction.teinfo.validate( tagData );
            result = prepValidationMessagesForOutput( result2 );
        }
        return result;
    }

    private String[] prepValidationMessagesForOutput( ValidationMessage msgs[] ) {
        String preppedMessages[] = null;
        // For n messages the result has n + 1 entries: index 0 names prefix and action, and each
        // later entry wraps one message text. Two messages give three strings.
        if (msgs != null && msgs.length > 0) {
            preppedMessages = new String[msgs.length + 1];
            Object args[] = { prefix, action };
            preppedMessages[0] = MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_INVALID_ATTR"),args);
            for (int i = 0; i < msgs.length; i++) {
                Object args2[] = { msgs[i].getMessage() };
                preppedMessages[i + 1] = MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_VALIDATION"),args2);
            }
        }
        return preppedMessages;
    }

    public void format( JspFormatInfo info ) {
        // SimpleTag handlers get the single doTag call; every other handler gets the classic
        // start/body/end protocol.
        if (SimpleTag.class.isAssignableFrom( tagAction.tagclazz )) {
            formatSimpleTag( info );
        } else {
            formatClassicTag( info );
        }
    }

    // <c:slug x = "5"/>
    public void formatSimpleTag( JspFormatInfo info ) {
        // Emits code that creates the simple handler, then sets context, parent, attributes, jsp
        // id and jspBody in that order. It then calls doTag and only afterwards declares and syncs
        // AT_BEGIN and AT_END variables. NESTED variables are not handled in this path.
        String indent = info.indent;
        // get tag variables
        VariableInfo varinfo[] = null;
        // Variable info comes from the TagExtraInfo given tagData. Without one, an empty array
        // makes the declare and sync helpers fall back to the TLD variable list.
        if (tagAction.teinfo != null) {
            varinfo = tagAction.teinfo.getVariableInfo( tagData );
        } else {
            varinfo = new VariableInfo[0];
        }

        // get a unique variable name
        String namePrefix = prefix + '_' + action;
        // The page keeps one counter per prefix_action, so each occurrence of the same action gets
        // its own handler variable, e.g. the second c:out becomes c_out_tag2.
        Integer num = (Integer) info.parsedPage.getVariableNameNum( namePrefix );
        if (num == null) {
            num = new Integer( 1 );
        } else {
            num = new Integer( num.intValue() + 1 );
        }

        info.parsedPage.setVariableNameNum( namePrefix, num );
        // The raw name is then passed through the page's replacement of characters illegal in Java
        // names, since prefix or action may contain them.
        String tagHandlerName = namePrefix + "_tag" + num;
        // replace characters that aren't legal in a Java variable name
        tagHandlerName = JspServlet.replaceIllegalVariableNameChars( tagHandlerName );
        // declare tag handler
        // if this is an inner class, the class name will be qualified with $ instead of a dot.
        // we need to create instances of them correctly
        if (tagAction.tagclass.indexOf( "$" ) != -1) {
            // if this is a deeply nested class, declare the intermediate variables
            int outerNum = 1;
            int pos = 0;
            // For tagclass "a.Outer$Mid$Inner" the loop emits "a.Outer h_outer1 = new a.Outer();"
            // and then "a.Outer.Mid h_outer2 = h_outer1.new Mid();". The handler is finally
            // created as h_outer2.new Inner(). The generated code needs no-argument constructors
            // at every level.
            while ((pos = tagAction.tagclass.indexOf( "$", pos + 1 )) != -1) {
                String outerClass = tagAction.tagclass.substring( 0, pos ).replace( '$', '.' );
                if (outerNum == 1) {
                    println( info, indent + outerClass + " " + tagHandlerName + "_outer" + outerNum + " = new " + outerClass + "();" );
                } else {
                    // prevPos is the previous '$', so the substring between it and pos is the
                    // simple name of the intermediate class, e.g. "Mid".
                    int prevPos = tagAction.tagclass.lastIndexOf( "$", pos - 1 );
                    String innerClass = tagAction.tagclass.substring( prevPos + 1, pos );
                    println( info, indent + outerClass + " " + tagHandlerName + "_outer" + outerNum + " = " + tagHandlerName + "_outer"
                                           + (outerNum - 1) + ".new " + innerClass + "();" );
                }

                outerNum++;
            }

            // now instantiate the class, extracting only the inner class, not the outer class(es)
            String innerClass = tagAction.tagclass.substring( tagAction.tagclass.lastIndexOf( "$" ) + 1 );
            // outerNum - 1 is the last outer variable declared, which owns the innermost class
            // instance.
            println( info, indent + tagAction.tagclass.replace( '$', '.' ) + " " + tagHandlerName + " = " + tagHandlerName + "_outer"
                                   + (outerNum - 1) + ".new " + innerClass + "();" );
        } else {
            // A top-level handler class is created directly with its no-argument constructor.
            println( info, indent + tagAction.tagclass + " " + tagHandlerName + " = new " + tagAction.tagclass + "();" );
        }

        //
        // set jsp context
        println( info, indent + tagHandlerName + ".setJspContext( " + info.pageContext + " );" );
        // if we have a parent
        if (info.parent != null) {
            // info.parent is the expression for the enclosing handler; when it is null no
            // setParent call is emitted.
            println( info, indent + tagHandlerName + ".setParent( " + info.parent + " );" );
        }

        //
        // set tag attributes
        String name;
        // Each attribute becomes one setter call by kind: TLD fragment attributes get a
        // JspFragment, other declared ones a typed setter, and undeclared ones
        // setDynamicAttribute. xmlns attributes produce no call.
        for (int i = 0; i < attrNames.size(); i++) {
            name = (String) attrNames.elementAt(i);
            // skip any namespace attributes
            if (name.startsWith( "xmlns:" ) || name.equals( "xmlns" )) {
                continue;
            }

            Object value = attrValues.elementAt(i);
            boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i)).booleanValue();
            boolean isELAttr = ((Boolean) attrIsELAttr.elementAt(i)).booleanValue();
            JspTagActionAttr actionAttr = (JspTagActionAttr) tagAction.attributes.get(name);
            if (actionAttr != null) {
                // A fragment value is either the page built by convertStandardFragmentAttributes
                // or a jsp:attribute whose parsed body is used.
                if (actionAttr.fragment) {
                    if (value instanceof JspAttributeTag) {
                        formatSetJSPFragment( info, indent, tagHandlerName, tagAction.tagclazz, name,
                                              ((JspAttributeTag) value).getParsedBody() );
                    } else {
                        formatSetJSPFragment( info, indent, tagHandlerName, tagAction.tagclazz, name, (JspParsedPage) value );
                    }
                } else {
                    if (value instanceof String) {
						// Unified EL handling, with deferred #{...} values, is used only when the
						// action is not at JSP 2.0 or earlier and the page does not treat deferred
						// syntax as a string literal.
						boolean useUnifiedELSyntax = 
							!isJspAPI20orEarlier(tagAction) && 
							!info.parsedPage.isDeferredSyntaxAsStringLiteralAllowed();

						if( useUnifiedELSyntax )
	                        formatSetPropertyUnifiedEL( info, indent, tagHandlerName, 
									tagAction.tagclazz, name, (String)value, 
	                                isRTAttr, isELAttr, actionAttr );
						else
	                        formatSetProperty( info, indent, tagHandlerName, tagAction.tagclazz,
	                                name, (String)value, isRTAttr, isELAttr, actionAttr );
                    } else {
                        // jsp:attribute values go through the attribute-tag overload, which may
                        // evaluate the body into a buffer.
                        formatSetProperty( info, indent, tagHandlerName, tagAction.tagclazz, name,
                                           (JspAttributeTag) value, isRTAttr, isELAttr );
                    }
                }
            } else {
                if (value instanceof String) {
                    // Undeclared attributes can only reach here after storeAttributes accepted
                    // them as dynamic attributes.
                    formatSetDynamicProperty( info, indent, tagHandlerName, info.parsedPage, name, (String) value, isRTAttr, isELAttr );
                } else {
                    formatSetDynamicProperty( info, indent, tagHandlerName, info.parsedPage, name, (JspAttributeTag) value,
                                              isRTAttr, isELAttr );
                }
            }
        }

        // set jsp id
        if (tagAction.implementsJspIdConsumer()) {
            // The id from createJspId is written as a string literal in the generated call.
            println( info, indent + tagHandlerName + ".setJspId(\"" + createJspId( info ) + "\");" );
        }

        //
        // set jspBody JspFragment
        if (!emptyAction) {
            // The body becomes a fragment for the property named jspBody, so the handler's
            // setJspBody must accept a JspFragment. An empty action gets no body fragment at all.
            formatSetJSPFragment( info, indent, tagHandlerName, tagAction.tagclazz, "jspBody", parsedBody );
        }

        // start tag processing
        println( info, indent + "try {" );
        // through SimpleTag, so that the call may throw what SimpleTag.doTag() declares
        println( info, indent + "    ((javax.servlet.jsp.tagext.SimpleTag) " + tagHandlerName + ").doTag();" );
        // SkipPageException ends a page's generated code by returning. Inside a tag file it is
        // rethrown wrapped so the exception reaches the caller.
        println( info, indent + "} catch ( SkipPageException e ) {" );
        if (!info.isTagFile) {
            println( info, indent + "    return;" );
        } else {
            println( info, indent + "    " +
            		"throw new SkipPageException( \"the tag file contains a simple tag that threw a SkipPageException\", e );" );
        }
        // Scripting variables are declared and synced only after doTag returns, so they take
        // whatever values the handler left in the page context.
        println( info, indent + "}" );
        // declare AT_BEGIN variables
        formatDeclareVars( info, indent, varinfo, VariableInfo.AT_BEGIN );
        // declare AT_END variables
        formatDeclareVars( info, indent, varinfo, VariableInfo.AT_END );
        // synchronize AT_BEGIN variables
        formatSyncVars( info, indent, varinfo, VariableInfo.AT_BEGIN );
        // synchronize AT_END variables
        formatSyncVars( info, indent, varinfo, VariableInfo.AT_END );
    }

    /**
     * Emits the classic protocol. Handler and result variables and the AT_BEGIN declarations come
     * first, followed by a block with NESTED declarations, setPageContext, setParent, attribute
     * setters and doStartTag. Body code depends on the handler kind, followed by doEndTag, an
     * optional try/catch/finally, release and the SKIP_PAGE check. AT_END variables are declared
     * and synced after the block.
     */
    public void formatClassicTag( JspFormatInfo info ) {
        String indent = info.indent;
        // get tag variables
        VariableInfo varinfo[] = null;
        if (tagAction.teinfo != null) {
            varinfo = tagAction.teinfo.getVariableInfo( tagData );
        } else {
            varinfo = new VariableInfo[0];
        }

        // get a unique variable name
        Integer num = (Integer) info.parsedPage.getVariableNameNum( prefix + "_" + action );
        // Shares the per-page counter with simple tags, so handler and result names carry the same
        // number, e.g. c_if_tag3 and c_if_result3.
        if (num == null) {
            num = new Integer( 1 );
        } else {
            num = new Integer( num.intValue() + 1 );
        }

        info.parsedPage.setVariableNameNum( prefix + "_" + action, num );
        String tagHandlerName = prefix + "_" + action + "_tag" + num;
        String tagResultName = prefix + "_" + action + "_result" + num;
        // replace characters that aren't legal in a Java variable name
        tagHandlerName = JspServlet.replaceIllegalVariableNameChars( tagHandlerName );
        tagResultName = JspServlet.replaceIllegalVariableNameChars( tagResultName );
        // declare tag handler
        println( info, indent + tagAction.tagclass + " " + tagHandlerName + " = new " + tagAction.tagclass + "();" );
        // declare tag start value
        println( info, indent + "int " + tagResultName + " = Tag.EVAL_PAGE;" );
        // declare AT_BEGIN variables
        formatDeclareVars( info, indent, varinfo, VariableInfo.AT_BEGIN );
        // The brace opens a block for NESTED variables and the handler setup. AT_BEGIN variables
        // are declared before it so they stay visible after the block closes.
        println( info, indent + "{" ); // line up variables
        // declare nested variables
        formatDeclareVars( info, indent + "    ", varinfo, VariableInfo.NESTED );
        // set page context
        println( info, indent + "    " + tagHandlerName + ".setPageContext( " + info.pageContext + " );" );
        // set parent
        if (info.simpleParent != null) {
            // A simple-tag ancestor, when present, is used as the parent expression in place of
            // info.parent.
            println( info, indent + "    " + tagHandlerName + ".setParent( " + info.simpleParent + " );" );
        } else {
            println( info, indent + "    " + tagHandlerName + ".setParent( " + info.parent + " );" );
        }

        String name;
        // Same attribute handling as for simple tags, one level deeper inside the block.
        for (int i = 0; i < attrNames.size(); i++) {
            name = (String) attrNames.elementAt(i);
            // skip any namespace attributes
            if (name.startsWith( "xmlns:" ) || name.equals( "xmlns" )) {
                continue;
            }

            Object value = attrValues.elementAt(i);
            boolean isRTAttr = ((Boolean) attrIsRTAttr.elementAt(i)).booleanValue();
            boolean isELAttr = ((Boolean) attrIsELAttr.elementAt(i)).booleanValue();
            JspTagActionAttr actionAttr = (JspTagActionAttr) tagAction.attributes.get(name);
            if (actionAttr != null) {
                if (actionAttr.fragment) {
                    // fragment
                    if (value instanceof JspAttributeTag) {
                        formatSetJSPFragment( info, indent + "    ", tagHandlerName, tagAction.tagclazz, name,
                                              ((JspAttributeTag) value).getParsedBody() );
                    } else {
                        formatSetJSPFragment( info, indent + "    ", tagHandlerName, tagAction.tagclazz, name, (JspParsedPage) value );
                    }
                } else {
                    // not a standard action fragment attribute
                    if (value instanceof String) {
                        boolean useUnifiedELSyntax =
        					!isJspAPI20orEarlier(tagAction) && 
        					!info.parsedPage.isDeferredSyntaxAsStringLiteralAllowed();
        					
                    	if( useUnifiedELSyntax )
                    		formatSetPropertyUnifiedEL(info, indent + "    ", tagHandlerName, 
        								tagAction.tagclazz, name, (String)value, isRTAttr, isELAttr,
        								actionAttr);
                    	else
	                        formatSetProperty( info, indent + "    ", tagHandlerName, tagAction.tagclazz, name,
	                                           (String) value, isRTAttr, isELAttr, actionAttr );
                    } else {
                        formatSetProperty( info, indent + "    ", tagHandlerName, tagAction.tagclazz, name,
                                           (JspAttributeTag) value, isRTAttr, isELAttr );
                    }
                }
            } else {
                if (value instanceof String) {
                    formatSetDynamicProperty( info, indent + "    ", tagHandlerName, info.parsedPage, name, (String) value, isRTAttr,
                                              isELAttr );
                } else {
                    formatSetDynamicProperty( info, indent + "    ", tagHandlerName, info.parsedPage, name, (JspAttributeTag) value,
                                              isRTAttr, isELAttr );
                }
            }
        }

        // set jsp id
        if (tagAction.implementsJspIdConsumer()) {
            println( info, indent + "    " + tagHandlerName + ".setJspId(\"" + createJspId( info ) + "\");" );
        }

        // The try opens before doStartTag, so doCatch receives anything thrown by the start, body
        // and end calls. It closes after doEndTag and the AT_BEGIN sync.
        if (TryCatchFinally.class.isAssignableFrom( tagAction.tagclazz )) {
            println( info, "" );
            println( info, indent + "    try {" );
            println( info, "" );
        }

        // With optimizeEmptyTags on and no body, the doStartTag result is not tested and only
        // variables are synced. Otherwise BodyTag is checked before IterationTag because BodyTag
        // extends IterationTag in the JSP API.
        if (emptyAction && info.jspServlet.optimizeEmptyTags) {
            println( info, indent + "    " + tagResultName + " = " + tagHandlerName + ".doStartTag();" );
            formatEmptyActionTag( info, indent + "    ", tagResultName, tagHandlerName, varinfo );
        } else {
            println( info, indent + "    " + tagResultName + " = " + tagHandlerName + ".doStartTag();" );
            if (BodyTag.class.isAssignableFrom( tagAction.tagclazz )) {
                // body tag
                formatBodyTag( info, indent + "    ", tagResultName, tagHandlerName, varinfo );
            } else if (IterationTag.class.isAssignableFrom( tagAction.tagclazz )) {
                // iteration tag
                formatIterationTag( info, indent + "    ", tagResultName, tagHandlerName, varinfo );
            } else {
                // tag
                formatTag( info, indent + "    ", tagResultName, tagHandlerName, varinfo );
            }
        }
        // doEndTag's result overwrites the start result, and the SKIP_PAGE test below reads it.
        println( info, indent + "    " + tagResultName + " = " + tagHandlerName + ".doEndTag();" );
        // AT_BEGIN variables are synced once more after doEndTag so code after the tag sees their
        // final values.
        formatSyncVars( info, indent + "    ", varinfo, VariableInfo.AT_BEGIN );
        if (TryCatchFinally.class.isAssignableFrom( tagAction.tagclazz )) {
            println( info, "" );
            println( info, indent + "    } catch ( Throwable t ) {" );
            println( info, indent + "        " + tagHandlerName + ".doCatch( t );" );
            println( info, indent + "    } finally {" );
            println( info, indent + "        " + tagHandlerName + ".doFinally();" );
            println( info, indent + "    }" );
            println( info, "" );
        }

        // release tag handler
        println( info, indent + "    " + tagHandlerName + ".release();" );
        // skip page if requested
        println( info, indent + "    if ( " + tagResultName + " == Tag.SKIP_PAGE )" );
        // SKIP_PAGE returns from a page's generated code; inside a tag file it becomes a thrown
        // SkipPageException.
        if (!info.isTagFile) {
            println( info, indent + "        return;" );
        } else {
            println( info, indent + "        " + 
            		"throw new SkipPageException( \"the tag file contains a classic tag that returned SKIP_PAGE\" );" );
        }
        // Closes the block opened before setPageContext, ending the scope of NESTED variables and
        // the result checks.
        println( info, indent + "}" );
        // declare AT_END variables
        formatDeclareVars( info, indent, varinfo, VariableInfo.AT_END );
        // synchronize AT_END variables
        formatSyncVars( info, indent, varinfo, VariableInfo.AT_END );
    }

    //
    //Helper methods
    //
    private void formatEmptyActionTag( JspFormatInfo info, String indent, String tagResultName, String tagHandlerName,
                                       VariableInfo varinfo[] ) {
        // an empty tag has no body to evaluate, only synchronize the variables
        // synchronize nested variables
        formatSyncVars( info, indent, varinfo, VariableInfo.NESTED );
        // synchronize AT_BEGIN variables
        formatSyncVars( info, indent, varinfo, VariableInfo.AT_BEGIN );
    }

    /**
     * Emits body code for BodyTag handlers. EVAL_BODY_BUFFERED pushes a body, hands it to
     * setBodyContent and calls doInitBody, while EVAL_BODY_INCLUDE writes straight to the current
     * out. In both cases the repeat loop runs inside a try whose finally pops the body for the
     * buffered case; any other result skips the body.
     */
    private void formatBodyTag( JspFormatInfo info, String indent, String tagResultName, String tagHandlerName, VariableInfo varinfo[] ) {
        //**SET THE BODY ****************************************************************
        // if EVAL_BODY_BUFFERED was returned, change the jspWriter
        // NOTE: (out) is a local variable name in each JSP class instance
        println( info, indent + "if ( ( " + tagResultName + " == BodyTag.EVAL_BODY_BUFFERED ) ||" );
        println( info, indent + "     ( " + tagResultName + " == Tag.EVAL_BODY_INCLUDE ) )" );
        println( info, indent + "{" );
        println( info, indent + "    if ( " + tagResultName + " == BodyTag.EVAL_BODY_BUFFERED )" );
        // out is reassigned so every nested generated write goes into the BodyContent until
        // popBody restores it.
        println( info, indent + "        out = (" + info.pageContext + ").pushBody();" );
        println( info, indent + "    try {" );
        println( info, indent + "        if ( " + tagResultName + " == BodyTag.EVAL_BODY_BUFFERED )" );
        println( info, indent + "        {" );
        println( info, indent + "            " + tagHandlerName + ".setBodyContent( (BodyContent)out );" );
        println( info, indent + "            " + tagHandlerName + ".doInitBody();" );
        println( info, indent + "        }" );
        //**EVAL THE BODY ****************************************************************
        formatIterationTagInclude( info, indent + "        ", tagResultName, tagHandlerName, varinfo );
        println( info, indent + "    } finally { " );
        println( info, indent + "        if ( " + tagResultName + " == BodyTag.EVAL_BODY_BUFFERED )" );
        println( info, indent + "            out = (" + info.pageContext + ").popBody();" );
        println( info, indent + "    }" );
        println( info, indent + "}" );
    }

    /**
     * Emits body code for iteration handlers that are not BodyTags. EVAL_BODY_INCLUDE runs the
     * repeat loop, and EVAL_BODY_BUFFERED makes the generated code throw IllegalStateException at
     * request time.
     */
    private void formatIterationTag( JspFormatInfo info, String indent, String tagResultName, String tagHandlerName,
                                     VariableInfo varinfo[] ) {
        //**EVAL THE BODY ****************************************************************
        // if EVAL_BODY_INCLUDE was returned, write the body data
        println( info, indent + "if ( " + tagResultName + " == Tag.EVAL_BODY_INCLUDE )" );
        println( info, indent + "{" );
        formatIterationTagInclude( info, indent + "    ", tagResultName, tagHandlerName, varinfo );
        println( info, indent + "}" );
        println( info, indent + "else if ( " + tagResultName + " == BodyTag.EVAL_BODY_BUFFERED )" );
        println( info, indent + "{" );
        println( info, indent + "    " +
        		"throw new IllegalStateException( \"A tag which doesn't implement BodyTag can't return EVAL_BODY_BUFFERED\" );" );
        println( info, indent + "}" );
    }

    /**
     * Emits a do-while loop that syncs NESTED and AT_BEGIN variables, formats each service tag of
     * the body, and repeats while doAfterBody returns EVAL_BODY_AGAIN. Both scopes are synced
     * again after the loop ends.
     */
    private void formatIterationTagInclude( JspFormatInfo info, String indent, String tagResultName, String tagHandlerName,
                                            VariableInfo varinfo[] ) {
        //**EVAL THE BODY ****************************************************************
        // get the parsed body
        println( info, indent + "do" );
        println( info, indent + "{" );
        // synchronize nested variables
        formatSyncVars( info, indent + "    ", varinfo, VariableInfo.NESTED );
        // synchronize AT_BEGIN variables
        formatSyncVars( info, indent + "    ", varinfo, VariableInfo.AT_BEGIN );
        if (parsedBody != null && parsedBody.getServiceTagSize() > 0) {
            // Child format context for the nested tags, four spaces deeper and given this
            // handler's variable name. The generated file name, id prefix, current id and page
            // context are copied in.
            JspFormatInfo formatInfo = new JspFormatInfo( info.info, info.out, indent + "    ", info.parsedPage, info.jspServlet,
                                                          info.isTagFile, info.currentFormatLine, tagHandlerName );
            formatInfo.jfilename = info.jfilename;
            formatInfo.jspIdPrefix = info.jspIdPrefix;
            formatInfo.jspId = info.jspId;
            formatInfo.pageContext = info.pageContext;
            for (int i = 0; i < parsedBody.getServiceTagSize(); i++) {
                JspBaseTag tag = parsedBody.getServiceTag( i );
                // Each nested tag records where its generated code starts and how far it runs,
                // using the shared line counter before and after formatting.
                tag.setFormatBeginLine( formatInfo.currentFormatLine );
                tag.format( formatInfo );
                tag.setFormatNumLines( formatInfo.currentFormatLine );
            }

            // Line counter and jsp id are copied back so code emitted after the loop continues
            // numbering where the nested tags stopped.
            info.currentFormatLine = formatInfo.currentFormatLine;
            info.jspId = formatInfo.jspId;
        }

        // check AfterBody()
        println( info, indent + "} while ( " + tagHandlerName + ".doAfterBody() == IterationTag.EVAL_BODY_AGAIN );" );
        // synchronize nested variables
        formatSyncVars( info, indent, varinfo, VariableInfo.NESTED );
        // synchronize AT_BEGIN variables
        formatSyncVars( info, indent, varinfo, VariableInfo.AT_BEGIN );
    }

    /**
     * Emits body code for plain Tag handlers. Variables are synced once, then the body is emitted
     * once with no loop under EVAL_BODY_INCLUDE, and EVAL_BODY_BUFFERED throws
     * IllegalStateException at request time.
     */
    private void formatTag( JspFormatInfo info, String indent, String tagResultName, String tagHandlerName,
                            VariableInfo varinfo[] ) {
        //**EVAL THE BODY ****************************************************************
        // synchronize nested variables
        formatSyncVars( info, indent, varinfo, VariableInfo.NESTED );
        // synchronize AT_BEGIN variables
        formatSyncVars( info, indent, varinfo, VariableInfo.AT_BEGIN );
        // if EVAL_BODY_INCLUDE was returned write the body data
        println( info, indent + "if ( " + tagResultName + " == Tag.EVAL_BODY_INCLUDE )" );
        println( info, indent + "{" );
        // Formats the body's service tags into a child context and copies the line counter and jsp
        // id back afterwards, as in the loop helper.
        if (parsedBody != null && parsedBody.getServiceTagSize() > 0) {
            JspFormatInfo formatInfo = new JspFormatInfo( info.info, info.out, indent + "    ", info.parsedPage, info.jspServlet,
                                                          info.isTagFile, info.currentFormatLine, tagHandlerName );
            formatInfo.jfilename = info.jfilename;
            formatInfo.jspIdPrefix = info.jspIdPrefix;
            formatInfo.jspId = info.jspId;
            formatInfo.pageContext = info.pageContext;
            for (int i = 0; i < parsedBody.getServiceTagSize(); i++) {
                JspBaseTag tag = parsedBody.getServiceTag( i );
                tag.setFormatBeginLine( formatInfo.currentFormatLine );
                tag.format( formatInfo );
                tag.setFormatNumLines( formatInfo.currentFormatLine );
            }

            info.currentFormatLine = formatInfo.currentFormatLine;
            info.jspId = formatInfo.jspId;
        }

        println( info, indent + "}" );
        println( info, indent + "else if ( " + tagResultName + " == BodyTag.EVAL_BODY_BUFFERED )" );
        println( info, indent + "{" );
        println( info, indent + "    " +
        		"throw new IllegalStateException( \"A tag which doesn't implement BodyTag can't return EVAL_BODY_BUFFERED\" );" );
        println( info, indent + "}" );
    }

    /**
     * Emits "Type name = null;" for each variable of the given scope whose declare flag is set. A
     * non-empty TagExtraInfo result wins. Otherwise the TLD list is used, with the name taken from
     * name-given or from the literal value of the attribute in tagData, which storeAttributes
     * checked is present and not a request-time value.
     */
    private void formatDeclareVars( JspFormatInfo info, String indent, VariableInfo varinfo[], int scope ) {
        if (varinfo != null && varinfo.length > 0) { // TEI is available
            for (int i = 0; i < varinfo.length; i++) {
                if (varinfo[i].getDeclare() && varinfo[i].getScope() == scope) {
                    println( info, indent + varinfo[i].getClassName() + " " + varinfo[i].getVarName() + " = null;" );
                }
            }
        } else { // no TEI, use TagData to retrieve variable info
            for (int i = 0; i < tagAction.variables.size(); i++) {
                JspTagVariableInfo vinfo = (JspTagVariableInfo) tagAction.variables.elementAt(i);
                if (vinfo.getDeclare() && vinfo.getScope() == scope) {
                    String name;
                    if (vinfo.getNameGiven() != null) {
                        name = vinfo.getNameGiven();
                    } else {
                        name = tagData.getAttributeString( vinfo.getNameFromAttribute() );
                    }

                    println( info, indent + vinfo.getClassName() + " " + name + " = null;" );
                }
            }
        }
    }

    /**
     * Emits an assignment from findAttribute on the page context, cast to the variable's class,
     * for every variable of the given scope whether declared here or not. A NESTED
     * java.lang.String variable item yields "item = (java.lang.String)(pageContext).findAttribute(
     * "item" );".
     */
    private void formatSyncVars( JspFormatInfo info, String indent, VariableInfo varinfo[], int scope ) {
        if (varinfo != null && varinfo.length > 0) { // TEI is available
            for (int i = 0; i < varinfo.length; i++) {
                if (varinfo[i].getScope() == scope) {
                    println( info, indent + varinfo[i].getVarName() + " = (" + varinfo[i].getClassName() + ")("
                                           + info.pageContext + ").findAttribute( \"" + varinfo[i].getVarName() + "\" );" );
                }
            }
        } else { // no TEI, use TagData to retrieve variable info
            for (int i = 0; i < tagAction.variables.size(); i++) {
                JspTagVariableInfo vinfo = (JspTagVariableInfo) tagAction.variables.elementAt(i);
                if (vinfo.getScope() == scope) {
                    String name;
                    if (vinfo.getNameGiven() != null) {
                        name = vinfo.getNameGiven();
                    } else {
                        name = tagData.getAttributeString( vinfo.getNameFromAttribute() );
                    }

                    println( info, indent + name + " = (" + vinfo.getClassName() + ")(" + info.pageContext
                                           + ").findAttribute( \"" + name + "\" );" );
                }
            }
        }
    }

    /**
     * Sets a declared attribute from a jsp:attribute. With no dynamic elements it reduces to the
     * template text and the String overload. Otherwise the generated code pushes a BodyContent,
     * formats the attribute body into it, converts the buffered string by the setter's parameter
     * type and passes it to the setter found by introspection. The body is popped in a finally
     * block.
     */
    private void formatSetProperty( JspFormatInfo info, String indent, String tagHandlerName, Class c, String name, JspAttributeTag tag,
                                    boolean isRTAttr, boolean isELAttr ) {
        // if we don't have any dynamic elements
        // then we have effectively plain text,
        // pass the template data instead.
        if (!tag.containsDynamicElements()) {
            // The flags pass through unchanged and actionAttr is null, so the String overload
            // looks the definition up by name itself.
            formatSetProperty( info, indent, tagHandlerName, c, name, tag.getTemplateData(), isRTAttr, isELAttr, null );
            return;
        }

        println( info, indent + "out = (" + info.pageContext + ").pushBody();" );
        println( info, indent + "try {" );
        tag.setFormatBeginLine( info.currentFormatLine );
        tag.format( info );
        tag.setFormatNumLines( info.currentFormatLine );
        // get the beaninfo
        BeanInfo beanInfo = null;
        try {
            // Introspection runs at translation time on the handler class; a failure is printed
            // and leaves beanInfo null.
            beanInfo = Introspector.getBeanInfo( c );
        } catch( IntrospectionException e ) {
            e.printStackTrace();
        }

        if (beanInfo == null) {
            Object args[] = { c.getName() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BEAN_INFO"),args));
            return;
        }

        // get its property descriptors
        PropertyDescriptor pd[] = beanInfo.getPropertyDescriptors();
        boolean foundSetterMethod = false;
        for (int i = 0; i < pd.length; i++) {
            // Properties are matched by exact name, and the first matching descriptor decides the
            // outcome.
            if (pd[i].getName().equals( name )) {
                // get the set method
                Method method = pd[i].getWriteMethod();
                // A property without a setter is a translation-time IllegalArgumentException.
                if (method == null) {
                    Object args[] = { c.getName(), name };
                    throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"),args));
                }
                // get the set method's parameter types
                Class pt[] = method.getParameterTypes();
                // if the set method takes a single argument
                if (pt.length == 1) {
                    // Only one-argument setters are handled. A matching property whose setter
                    // takes another count leaves the loop running and ends in the not-found
                    // exception below.
                    String propClass = pt[0].getName();
                    // Conversion order is the descriptor's own property editor, then each wrapper
                    // and primitive type, String, an editor registered with PropertyEditorManager,
                    // and finally the raw string. An int setter, for example, gets
                    // Integer.valueOf(text).intValue().
                    if (pd[i].getPropertyEditorClass() != null) {
                        // if the property defines a property editor class then retrieve it
                        println( info, indent + "java.beans.PropertyEditor na_pe_" + name + " = (java.beans.PropertyEditor)Class.forName( \""
                                               + pd[i].getPropertyEditorClass().getName() + "\" ).newInstance();" );
                        // set the property editor's text
                        println( info, indent + "na_pe_" + name + ".setAsText( ((javax.servlet.jsp.tagext.BodyContent)out).getString() );" );
                        // invoke the property editor's getValue() and pass it to the set method
                        println( info, indent + tagHandlerName + "." + method.getName() + "( (" + propClass + ")na_pe_" + name
                                               + ".getValue() );" );
                    } else if (propClass.equals( "java.lang.Boolean" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Boolean.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "boolean" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Boolean.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).booleanValue() );" );
                    } else if (propClass.equals( "java.lang.Byte" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Byte.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "byte" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Byte.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).byteValue() );" );
                    } else if (propClass.equals( "java.lang.Character" )) {
                        // Character and char setters receive only the first character of the
                        // buffered text.
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( new Character( ((javax.servlet.jsp.tagext.BodyContent)out).getString().charAt(0) ) );" );
                    } else if (propClass.equals( "char" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( ((javax.servlet.jsp.tagext.BodyContent)out).getString().charAt(0) );" );
                    } else if (propClass.equals( "java.lang.Double" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Double.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "double" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Double.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).doubleValue() );" );
                    } else if (propClass.equals( "java.lang.Integer" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Integer.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "int" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Integer.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).intValue() );" );
                    } else if (propClass.equals( "java.lang.Float" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Float.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "float" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Float.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).floatValue() );" );
                    } else if (propClass.equals( "java.lang.Long" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Long.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "long" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Long.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).longValue() );" );
                    } else if (propClass.equals( "java.lang.Short" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Short.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ) );" );
                    } else if (propClass.equals( "short" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( Short.valueOf( ((javax.servlet.jsp.tagext.BodyContent)out).getString() ).shortValue() );" );
                    } else if (propClass.equals( "java.lang.String" )) {
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( ((javax.servlet.jsp.tagext.BodyContent)out).getString() );" );
                    } else if (PropertyEditorManager.findEditor( pt[0] ) != null) {
                        // check if there is a Java bean editor available for the type
                        println( info, indent + "java.beans.PropertyEditor na_pe_" + name + " = (java.beans.PropertyEditor)Class.forName( \""
                                               + PropertyEditorManager.findEditor( pt[0] ).getClass().getName() + "\" ).newInstance();" );
                        // The editor class found now, at translation time, is named in the
                        // generated code, which loads and instantiates it itself.
                        println( info, indent + "na_pe_" + name + ".setAsText( ((javax.servlet.jsp.tagext.BodyContent)out).getString() );" );
                        println( info, indent + tagHandlerName + "." + method.getName() + "( (" + propClass + ")na_pe_" + name
                                               + ".getValue() );" );
                    } else {
                        // Any other parameter type receives the buffered String as is.
                        println( info, indent + tagHandlerName + "." + method.getName()
                                               + "( ((javax.servlet.jsp.tagext.BodyContent)out).getString() );" );
                    }

                    foundSetterMethod = true;
                    break;
                }
            }
        }

        // foundSetterMethod stays false when no property matched or the match had a setter of the
        // wrong arity.
        if (!foundSetterMethod) {
            // we can't find a setter method for the property
            throw new IllegalArgumentException( "JspServlet: formatSetProperty(): bean \"" + c.getName() + "\" doesn't have a \""
                                                + name + "\" property" );
        }

        // The finally that pops the body is reached only when a setter was emitted.
        println( info, indent + "} finally {" );
        println( info, indent + "    out = (" + info.pageContext + ").popBody();" );
        println( info, indent + "}" );
    }

    // NOTE: No support for properties that are arrays since there doesn't seem to be
    // a set method without an index. Should there be support for indexes? Should indexes
    // be handled by array attribute name[n] and treat each one as a scalar property?
    private void formatSetProperty( JspFormatInfo info, String indent, String tagHandlerName, Class c, String name, String value,
                                    boolean isRTAttr, boolean isELAttr, JspTagActionAttr actionAttr ) {
        // get the beaninfo
        BeanInfo beanInfo = null;
        // Emits the setter call for a declared attribute given as a string. A request-time
        // scriptlet is pasted as code, a single ${...} is evaluated straight to the setter's type,
        // and literal or mixed-EL text becomes a String expression converted by parameter type. A
        // failed introspection prints an error and emits nothing; no writable one-argument
        // property of that name throws IllegalArgumentException.
        try {
            beanInfo = Introspector.getBeanInfo( c );
        } catch( IntrospectionException e ) {
            e.printStackTrace();
        }

        if (beanInfo == null) {
            Object args[] = { c.getName() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BEAN_INFO"),args));
            return;
        }

        // get its property descriptors
        PropertyDescriptor pd[] = beanInfo.getPropertyDescriptors();
        // The attribute-tag overload passes null, so the TLD definition is looked up by name here.
        if (actionAttr == null) {
            actionAttr = (JspTagActionAttr) tagAction.attributes.get(name);
        }

        for (int i = 0; i < pd.length; i++) {
            if (pd[i].getName().equals( name )) {
                // get the set method
                Method method = pd[i].getWriteMethod();
                if (method == null) {
                    Object args[] = { c.getName(), name };
                    throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"),args));
                }
                // get the set method's parameter types
                Class pt[] = method.getParameterTypes();
                // if the set method takes a single argument
                if (pt.length == 1) {
                    String propClass = pt[0].getName();
                    // for a request time scriptlet value, output the value directly.
                    if (isRTAttr && !isELAttr) {
                        // the TLD may specify a type other than what the
                        // method accepts, catch the problem here
                        if (actionAttr.type != null && !actionAttr.type.equals( propClass )) {
                            // Runs only when the TLD names a type, and compares exact class names.
                            // TLD type java.lang.Integer with a setter taking int is therefore
                            // rejected.
                            Object args[] = { c.getName() + "." + method.getName() + "()", propClass, actionAttr.type, name };
                            throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_TYPE"),args));
                        }
                        // The scriptlet expression text becomes the argument verbatim, so its Java
                        // type must suit the setter.
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                        return;
                    }

                    // if our attribute contains an EL expression AND is a pure expression (single ${xxx})
                    if (isELAttr && value.startsWith( "${" ) && value.endsWith( "}" ) && value.indexOf( "${", 1 ) == -1) {
                        // A pure expression such as "${x}" (starts with ${, ends with }, no second
                        // ${) is evaluated straight to the property type. Primitives are requested
                        // as their wrapper and unboxed, and char takes the first character of a
                        // String result. "a${x}" and "${x}${y}" fall through to string handling.
                        if (propClass.equals( "boolean" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Boolean", info.pageContext,
                                                                                         prefix, info.parsedPage ) + ").booleanValue() );" );
                        } else if (propClass.equals( "byte" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Byte", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").byteValue() );" );
                        } else if (propClass.equals( "char" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.String", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").charAt(0) );" );
                        } else if (propClass.equals( "double" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Double", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").doubleValue() );" );
                        } else if (propClass.equals( "int" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Integer", info.pageContext,
                                                                                         prefix, info.parsedPage ) + ").intValue() );" );
                        } else if (propClass.equals( "float" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Float", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").floatValue() );" );
                        } else if (propClass.equals( "long" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Long", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").longValue() );" );
                        } else if (propClass.equals( "short" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Short", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").shortValue() );" );
                        } else {
                            // Any other type is requested from the evaluator as the setter's own
                            // parameter class name.
                            println( info, indent + tagHandlerName + "." + method.getName() + "( "
                                                   + formatAttributeValueWithExpression( value, propClass, info.pageContext, prefix,
                                                                                         info.parsedPage ) + " );" );
                        }

                        return;
                    }

                    // EL text mixing literals and expressions is evaluated to a String first, then
                    // converted like a literal.
                    if (isELAttr) {
                        // convert our attribute value to a String expression
                        value = formatAttributeValueWithExpression( value, "java.lang.String", info.pageContext, prefix, info.parsedPage );
                    } else {
                        // Literal text is escaped by formatAttributeValue and then quoted: single
                        // quotes for char types, producing a char literal, and double quotes
                        // otherwise. Literal "x" for a char setter becomes 'x'.
                        if (propClass.equals( "java.lang.Character" ) || propClass.equals( "char" )) {
                            value = "'" + formatAttributeValue( value, info.parsedPage.ignoreEL() ) + '\'';
                        } else {
                            value = '"' + formatAttributeValue( value, info.parsedPage.ignoreEL() ) + '"';
                        }
                    }

                    // if the property defines a property editor class then retrieve it
                    if (pd[i].getPropertyEditorClass() != null) {
                        // A property editor named by the bean's descriptor takes precedence over
                        // all built-in conversions, and its getValue result is cast to the
                        // setter's type.
                        println( info, indent + "java.beans.PropertyEditor na_pe_" + name + " = (java.beans.PropertyEditor)Class.forName( \""
                                               + pd[i].getPropertyEditorClass().getName() + "\" ).newInstance();" );
                        // set the property editor's text
                        println( info, indent + "na_pe_" + name + ".setAsText( " + value + " );" );
                        // invoke the property editor's getValue() and pass it to the set method
                        println( info, indent + tagHandlerName + "." + method.getName() + "( (" + propClass + ")na_pe_" + name
                                               + ".getValue() );" );
                    } else if (propClass.equals( "java.lang.Boolean" )) {
                        // if the argument is of an String type that we can parse then we
                        // convert the string to its type and pass it to the set method
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Boolean.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "boolean" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Boolean.valueOf( " + value
                                               + " ).booleanValue() );" );
                    } else if (propClass.equals( "java.lang.Byte" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Byte.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "byte" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Byte.valueOf( " + value + " ).byteValue() );" );
                    } else if (propClass.equals( "java.lang.Character" )) {
                        // Character setters wrap the quoted char literal from above.
                        println( info, indent + tagHandlerName + "." + method.getName() + "( new Character( " + value + " ) );" );
                    } else if (propClass.equals( "char" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                    } else if (propClass.equals( "java.lang.Double" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Double.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "double" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Double.valueOf( " + value
                                               + " ).doubleValue() );" );
                    } else if (propClass.equals( "java.lang.Integer" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Integer.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "int" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Integer.valueOf( " + value
                                               + " ).intValue() );" );
                    } else if (propClass.equals( "java.lang.Float" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Float.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "float" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Float.valueOf( " + value
                                               + " ).floatValue() );" );
                    } else if (propClass.equals( "java.lang.Long" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Long.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "long" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Long.valueOf( " + value + " ).longValue() );" );
                    } else if (propClass.equals( "java.lang.Short" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Short.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "short" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Short.valueOf( " + value + " ).shortValue() );" );
                    } else if (propClass.equals( "java.lang.String" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                    } else if (PropertyEditorManager.findEditor( pt[0] ) != null) {
                        // check if there is a Java bean editor available for the type
                        println( info, indent + "java.beans.PropertyEditor na_pe_" + name + " = (java.beans.PropertyEditor)Class.forName( \""
                                               + PropertyEditorManager.findEditor( pt[0] ).getClass().getName() + "\" ).newInstance();" );
                        // The editor class found at translation time is instantiated by name in
                        // the generated code and fed the value as text.
                        println( info, indent + "na_pe_" + name + ".setAsText( " + value + " );" );
                        println( info, indent + tagHandlerName + "." + method.getName() + "( (" + propClass + ")na_pe_" + name
                                               + ".getValue() );" );
                    } else {
                        // Any other parameter type gets the quoted or evaluated string expression
                        // unchanged.
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                    }

                    return;
                }
            }
        }

        // we can't find a setter method for the property
        throw new IllegalArgumentException( "JspServlet: formatSetProperty(): bean \"" + c.getName() + "\" doesn't have a \""
                                            + name + "\" property" );
    }

    /**
     * Works like the String formatSetProperty, but after the ${...} case it also handles deferred
     * syntax. A pure #{...} value goes to the unified EL formatter when the TLD declares a
     * deferred value or method, and otherwise throws IllegalStateException. A literal on a
     * deferred attribute also goes to that formatter, and every other value is converted exactly
     * as in the older method.
     */
    private void formatSetPropertyUnifiedEL(JspFormatInfo info, String indent,
    			String tagHandlerName, Class c, String name, String value, 
    			boolean isRTAttr, boolean isELAttr, JspTagActionAttr actionAttr) 
	{
        // get the beaninfo
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo( c );
        } catch( IntrospectionException e ) {
            e.printStackTrace();
        }

        if (beanInfo == null) {
            Object args[] = { c.getName() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BEAN_INFO"),args));
            return;
        }

        // get its property descriptors
        PropertyDescriptor pd[] = beanInfo.getPropertyDescriptors();
        // Looks the definition up by name when the caller passed none.
        if (actionAttr == null) {
            actionAttr = (JspTagActionAttr) tagAction.attributes.get(name);
        }

        for (int i = 0; i < pd.length; i++) {
            if (pd[i].getName().equals( name )) {
                // get the set method
                Method method = pd[i].getWriteMethod();
                if (method == null) {
                    Object args[] = { c.getName(), name };
                    throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"),args));
                }
                // get the set method's parameter types
                Class pt[] = method.getParameterTypes();
                // if the set method takes a single argument
                if (pt.length == 1) {
                    String propClass = pt[0].getName();
                    // for a request time scriptlet value, output the value directly.
                    if (isRTAttr && !isELAttr) {
                        // the TLD may specify a type other than what the
                        // method accepts, catch the problem here
                        if (actionAttr.type != null && !actionAttr.type.equals( propClass )) {
                            Object args[] = { c.getName() + "." + method.getName() + "()", propClass, actionAttr.type, name };
                            throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_TYPE"),args));
                        }
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                        return;
                    }

                    // if our attribute contains an EL expression AND is a pure expression (single ${xxx})
                    if (isELAttr && value.startsWith( "${" ) && value.endsWith( "}" ) && value.indexOf( "${", 1 ) == -1) {
                        if (propClass.equals( "boolean" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Boolean", info.pageContext,
                                                                                         prefix, info.parsedPage ) + ").booleanValue() );" );
                        } else if (propClass.equals( "byte" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Byte", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").byteValue() );" );
                        } else if (propClass.equals( "char" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.String", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").charAt(0) );" );
                        } else if (propClass.equals( "double" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Double", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").doubleValue() );" );
                        } else if (propClass.equals( "int" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Integer", info.pageContext,
                                                                                         prefix, info.parsedPage ) + ").intValue() );" );
                        } else if (propClass.equals( "float" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Float", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").floatValue() );" );
                        } else if (propClass.equals( "long" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Long", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").longValue() );" );
                        } else if (propClass.equals( "short" )) {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( ("
                                                   + formatAttributeValueWithExpression( value, "java.lang.Short", info.pageContext, prefix,
                                                                                         info.parsedPage ) + ").shortValue() );" );
                        } else {
                            println( info, indent + tagHandlerName + "." + method.getName() + "( "
                                                   + formatAttributeValueWithExpression( value, propClass, info.pageContext, prefix,
                                                                                         info.parsedPage ) + " );" );
                        }

                        return;
                    }

					// These TLD flags decide the deferred handling below.
					boolean rtexprvalue = actionAttr.rtexprvalue;
					boolean deferredValue = actionAttr.getIsDeferredValue();
					boolean deferredMethod = actionAttr.getIsDeferredMethod();
                    // a pure deferred expression (single #{xxx})
                    if( isELAttr && value.startsWith("#{") && value.endsWith("}") && (value.indexOf("#{",1) == -1))
                    {
						// "#{bean.total}" on an attribute declared deferred-value produces a
						// setter call built by the unified EL formatter. The same text on an
						// attribute with neither deferred flag is a translation error naming tag,
						// attribute and value.
						if( deferredValue || deferredMethod )
						{
		                        // The formatter receives the TLD's deferred type and method
		                        // signature together with the rtexprvalue and deferred flags.
		                        println( info, indent + tagHandlerName + "." + method.getName() + "( ("
										+ formatAttributeValueWithExpressionUnifiedEL(
												value, 
												actionAttr.getDeferredValueType(),
												actionAttr.getDeferredMethodSignature(),
												info.pageContext, prefix, 
												info.parsedPage, 
												rtexprvalue, deferredValue,
												deferredMethod, actionAttr ) + " );" );
								return;
						}
                    	else
							throw new IllegalStateException( 
								MessageFormat.format( 
									ErrorMsg.getMessage("ERR_JSP_DEFERRED_SYNTAX_USED_ILLEGALLY_01"), 
									new Object[] { tagAction.name, name, value }) );
                    }
					else if (((!isELAttr) && (deferredValue || deferredMethod)))
					{
	                        // A non-EL value on a deferred attribute is also wrapped by the
	                        // unified formatter instead of being passed as a plain string.
	                        println( info, indent + tagHandlerName + "." + method.getName() + "( ("
									+ formatAttributeValueWithExpressionUnifiedEL(
											value, 
											actionAttr.getDeferredValueType(),
											actionAttr.getDeferredMethodSignature(),
											info.pageContext, prefix, 
											info.parsedPage, 
											rtexprvalue, deferredValue,
											deferredMethod, actionAttr ) + " );" );
							return;
							
					}
                    // Values not taken by the deferred cases fall back to the string conversions
                    // of the older method.
                    if (isELAttr) {
                        // convert our attribute value to a String expression
                        value = formatAttributeValueWithExpression( value, "java.lang.String", info.pageContext, prefix, info.parsedPage );
                    } else {
                        if (propClass.equals( "java.lang.Character" ) || propClass.equals( "char" )) {
                            value = "'" + formatAttributeValue( value, info.parsedPage.ignoreEL() ) + '\'';
                        } else {
                            value = '"' + formatAttributeValue( value, info.parsedPage.ignoreEL() ) + '"';
                        }
                    }

                    // if the property defines a property editor class then retrieve it
                    if (pd[i].getPropertyEditorClass() != null) {
                        println( info, indent + "java.beans.PropertyEditor na_pe_" + name + " = (java.beans.PropertyEditor)Class.forName( \""
                                               + pd[i].getPropertyEditorClass().getName() + "\" ).newInstance();" );
                        // set the property editor's text
                        println( info, indent + "na_pe_" + name + ".setAsText( " + value + " );" );
                        // invoke the property editor's getValue() and pass it to the set method
                        println( info, indent + tagHandlerName + "." + method.getName() + "( (" + propClass + ")na_pe_" + name
                                               + ".getValue() );" );
                    } else if (propClass.equals( "java.lang.Boolean" )) {
                        // if the argument is of an String type that we can parse then we
                        // convert the string to its type and pass it to the set method
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Boolean.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "boolean" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Boolean.valueOf( " + value
                                               + " ).booleanValue() );" );
                    } else if (propClass.equals( "java.lang.Byte" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Byte.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "byte" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Byte.valueOf( " + value + " ).byteValue() );" );
                    } else if (propClass.equals( "java.lang.Character" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( new Character( " + value + " ) );" );
                    } else if (propClass.equals( "char" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                    } else if (propClass.equals( "java.lang.Double" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Double.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "double" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Double.valueOf( " + value
                                               + " ).doubleValue() );" );
                    } else if (propClass.equals( "java.lang.Integer" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Integer.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "int" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Integer.valueOf( " + value
                                               + " ).intValue() );" );
                    } else if (propClass.equals( "java.lang.Float" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Float.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "float" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Float.valueOf( " + value
                                               + " ).floatValue() );" );
                    } else if (propClass.equals( "java.lang.Long" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Long.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "long" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Long.valueOf( " + value + " ).longValue() );" );
                    } else if (propClass.equals( "java.lang.Short" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Short.valueOf( " + value + " ) );" );
                    } else if (propClass.equals( "short" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( Short.valueOf( " + value + " ).shortValue() );" );
                    } else if (propClass.equals( "java.lang.String" )) {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                    } else if (PropertyEditorManager.findEditor( pt[0] ) != null) {
                        // check if there is a Java bean editor available for the type
                        println( info, indent + "java.beans.PropertyEditor na_pe_" + name + " = (java.beans.PropertyEditor)Class.forName( \""
                                               + PropertyEditorManager.findEditor( pt[0] ).getClass().getName() + "\" ).newInstance();" );
                        // The editor class found at translation time is instantiated by name in
                        // the generated code and fed the value as text.
                        println( info, indent + "na_pe_" + name + ".setAsText( " + value + " );" );
                        println( info, indent + tagHandlerName + "." + method.getName() + "( (" + propClass + ")na_pe_" + name
                                               + ".getValue() );" );
                    } else {
                        println( info, indent + tagHandlerName + "." + method.getName() + "( " + value + " );" );
                    }

                    return;
                }
            }
        }

        // we can't find a setter method for the property
        throw new IllegalArgumentException( "JspServlet: formatSetPropertyUnifiedEL(): bean \"" + c.getName() + "\" doesn't have a \""
                                            + name + "\" property" );
    }

    /**
     * Sets an undeclared attribute given as a jsp:attribute. Static content reduces to its
     * template text. Otherwise the body is formatted into a pushed BodyContent, its string is
     * passed on as a request-time value, and popBody runs in a finally block.
     */
    private void formatSetDynamicProperty( JspFormatInfo info, String indent, String tagHandlerName, JspParsedPage parsedPage, String name,
                                           JspAttributeTag tag, boolean isRTAttr, boolean isELAttr ) {
        if (!tag.containsDynamicElements()) {
            formatSetDynamicProperty( info, indent, tagHandlerName, parsedPage, name, tag.getTemplateData(), isRTAttr, isELAttr );
            return;
        }

        // the attribute has dynamic elements, so evaluate its body into a
        // buffer and pass the buffer's string value as the attribute value
        println( info, indent + "out = (" + info.pageContext + ").pushBody();" );
        println( info, indent + "try {" );
        // The indent on info is raised for the nested format and restored right after, so later
        // output from the same info keeps its original indentation.
        String origIndent = info.indent;
        info.indent = info.indent + "    ";
        tag.setFormatBeginLine( info.currentFormatLine );
        tag.format( info );
        tag.setFormatNumLines( info.currentFormatLine );
        info.indent = origIndent;
        // isRTAttr true and isELAttr false make the String overload paste the buffer-reading
        // expression unquoted.
        formatSetDynamicProperty( info, indent + "    ", tagHandlerName, parsedPage, name,
                                  "((javax.servlet.jsp.tagext.BodyContent)out).getString()", true, false );
        println( info, indent + "} finally {" );
        println( info, indent + "    out = (" + info.pageContext + ").popBody();" );
        println( info, indent + "}" );
    }

    /**
     * Emits setDynamicAttribute(uri, localName, value). For "x:color" with x mapped to u it emits
     * setDynamicAttribute( "u", "color", ... ). Without a colon uri stays null, and the
     * concatenation writes the literal null, so the call passes a null namespace.
     */
    private void formatSetDynamicProperty( JspFormatInfo info, String indent, String tagHandlerName, JspParsedPage parsedPage,
                                           String name, String value, boolean isRTAttr, boolean isELAttr ) {
        String uri = null;
        int pos = name.indexOf( ':' );
        // if we have a dynamic attribute in the form prefix:dynAttr then use
        // the taglib uri stored for the prefix and strip the prefix from the name
        if (pos != -1) {
            String prefix = name.substring( 0, pos );
            // This local prefix exists only inside the block; the EL formatting below uses the
            // action's own prefix field.
            uri = '"' + (String) dynAttrUris.get(prefix) + '"';
            name = name.substring( pos + 1 );
        }

        // EL values are evaluated to a String, request-time values pasted as code, and literals
        // escaped and wrapped in double quotes.
        if (isELAttr) {
            println( info, indent + tagHandlerName + ".setDynamicAttribute( " + uri + ", \"" + name + "\", "
                                   + formatAttributeValueWithExpression( value, "java.lang.String", info.pageContext, prefix, info.parsedPage )
                                   + " );" );
        } else if (isRTAttr) {
            println( info, indent + tagHandlerName + ".setDynamicAttribute( " + uri + ", \"" + name + "\", " + value + " );" );
        } else {
            println( info, indent + tagHandlerName + ".setDynamicAttribute( " + uri + ", \"" + name + "\", \""
                                   + formatAttributeValue( value, info.parsedPage.ignoreEL() ) + "\" );" );
        }
    }

    /**
     * Emits a setter call that passes a new instance of a generated fragment class named
     * handler_property, e.g. "new c_x_tag1_jspBody( pageContext, c_x_tag1 )". It then queues the
     * fragment page on the enclosing page. The setter must take exactly
     * javax.servlet.jsp.tagext.JspFragment, or IllegalArgumentException is thrown; a failed
     * introspection prints an error and emits nothing.
     */
    private void formatSetJSPFragment( JspFormatInfo info, String indent, String tagHandlerName, Class c, String name,
                                       JspParsedPage parsedFragment ) {
        // get the beaninfo
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo( c );
        } catch( IntrospectionException e ) {
            e.printStackTrace();
        }

        if (beanInfo == null) {
            Object args[] = { c.getName() };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BEAN_INFO"),args));
            return;
        }

        // get its property descriptors
        PropertyDescriptor pd[] = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < pd.length; i++) {
            if (pd[i].getName().equals( name )) {
                // get the set method
                Method method = pd[i].getWriteMethod();
                if (method == null) {
                    Object args[] = { c.getName(), name };
                    throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"),args));
                }
                // get the set method's parameter types
                Class pt[] = method.getParameterTypes();
                // if the set method takes a single argument
                if (pt.length == 1) {
                    // The type is checked by class name, so a setter taking a supertype of
                    // JspFragment is rejected too.
                    String propClass = pt[0].getName();
                    // ensure that our property accepts a JspFragment object
                    if (!propClass.equals( "javax.servlet.jsp.tagext.JspFragment" )) {
                        Object args[] = { c.getName() + "." + method.getName() + "()", propClass,
                                         "javax.servlet.jsp.tagext.JspFragment", name };
                        throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_TYPE"),args));
                    }
                    // Our set method accepts a JspFragment so we generate the correct code
                    // <method>( new <tagHandlerName>_<property>( page context, <tagHandlerName> ) )
                    println( info, indent + tagHandlerName + "." + method.getName() + "( new " + tagHandlerName + "_" + name + "( "
                                           + info.pageContext + ", " + tagHandlerName + " ) );" );
                    // register the fragment with the page so its class is formatted later
                    parsedFragment.setTagAction( tagAction );
                    // The fragment's format context gets a fixed indent and -1 as its start line,
                    // plus the handler variable and property name that make up the fragment class
                    // name.
                    JspFormatInfo formatInfo = new JspFormatInfo( info.info, info.out, "                ", parsedFragment,
                                                                  info.jspServlet, info.isTagFile, -1, tagHandlerName, name );
                    info.parsedPage.addFragment( formatInfo );
                    return;
                }
            }
        }

        throw new IllegalArgumentException( "JspServlet: formatSetJSPFragment(): bean \"" + c.getName() + "\" doesn't have a \""
                                            + name + "\" property" );
    }

    /**
     * Standard-syntax entry: the start tag position is passed so fragment line offsets are derived
     * from it.
     */
    private boolean convertStandardFragmentAttributes( JspParseInfo info, JspTagAction tagAction )
	{
		boolean isJspAPI20orEarlier = isJspAPI20orEarlier(tagAction);
		return convertStandardFragmentAttributes(info.req, info.parsedPage, tagAction,
				info.jspServlet, info.isTagFile, info.filename, info.nextpos,
				isJspAPI20orEarlier);
    }

    /**
     * XML-syntax entry: the caller passes -1, which makes the shared method use startLine - 1 as
     * the line offset.
     */
    private boolean convertStandardFragmentAttributes( JspParseXmlInfo info, JspTagAction tagAction, int nextpos )
	{
		boolean isJspAPI20orEarlier = isJspAPI20orEarlier(tagAction);
		return convertStandardFragmentAttributes(info.req, info.parsedPage, tagAction,
				info.jspServlet, info.isTagFile, info.filename, nextpos,
				isJspAPI20orEarlier);
    }

    /**
     * Replaces the string value of each TLD fragment attribute in attrValues with a parsed page of
     * that text, so later steps see a JspParsedPage. Non-fragment and undeclared attributes are
     * left untouched. It returns false on parse errors, an unsupported encoding, or scriptlets or
     * expressions inside a fragment.
     */
    private boolean convertStandardFragmentAttributes(HttpServletRequest req,
		JspParsedPage parsedPage, JspTagAction tagAction, JspServlet jspServlet,
		boolean isTagFile, String filename, int nextpos, boolean isJsp20_orEarlier)
	{
        for (int i = 0; i < attrNames.size(); i++) {
            String name = (String) attrNames.elementAt(i);
            if (tagAction.attributes.containsKey( name )) {
                // attribute defined in the TLD
                JspTagActionAttr attr = (JspTagActionAttr) tagAction.attributes.get(name);
                if (attr.fragment) {
                    // JspFragment
					String value = (String)attrValues.elementAt(i);
                    // The fragment page chains to the enclosing page, uses the action's required
                    // JSP version and the page encoding, and is marked as not coming from template
                    // text.
                    JspParsedPage parsedValue = new JspParsedPage( parsedPage );

					parsedValue.setJspVersion(tagAction.getRequiredVersion());

                    parsedValue.isValueFromTemplateText = false;

					parsedValue.setEncoding(parsedPage.getEncoding());

					// Unless one of the two set checks reports an explicit setting, #{ is treated
					// as a string literal exactly when the action is at JSP 2.0 or earlier.
					if (	(! parsedValue.getIsDeferredSyntaxAllowedAsStringLiteralSet())	&&
							(! parsedValue.getDeferredSyntaxAllowedAsStringLiteralSet()))
					{
						parsedValue.setIsDeferredSyntaxAllowedAsStringLiteral(isJsp20_orEarlier);
					}
                    try {
                        int lineOffset = 0;
						// -1 marks XML syntax, where startLine - 1 is used; otherwise the offset
						// comes from the character position.
						if( nextpos != -1 )
                       		lineOffset = getLineOffset(jspServlet, nextpos);
						else
                       		lineOffset = startLine -1;
                        if (!jspServlet.parseFile( req, value.getBytes( parsedValue.getEncoding() ),
                                                parsedValue, isTagFile, filename, lineOffset, sourcePath )) {
                            return false;
                        }
                    } catch( UnsupportedEncodingException e ) {
                        ServletExec.logException( e );
                        return false;
                    }
                    // if the value of our simple tag handler(JspFragment) standard action
                    // attribute contains scriptlets or expressions then we have a problem
                    if (containsScriptletsOrExpressions( parsedValue )) {
                        Object args[] = { name };
                        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_JSP_FRAGMENT"),args));
                        return false;
                    }

                    // The parsed page replaces the string at the same index, so the parallel flag
                    // vectors still line up.
                    attrValues.setElementAt( parsedValue, i );
                }
            }
        }

        return true;
    }

    //
    // SMAP
    //
    public void formatSMAP( JspSMAPFormatInfo info ) {
        // Writes source-map entries for the start tag, then its attributes, then the body when one
        // was parsed.
        formatSMAPTag( info );
        formatSMAPAttrs( info, tagAction );
        if (parsedBody != null) {
            formatSMAPBody( info, parsedBody );
        }
    }

    public boolean isUseable() {
        boolean result = true;
        // usable only if the tag action exists and is itself usable
        result = tagAction != null && tagAction.isUseable();
        return result;
    }

    public String getPrefix() {
        // Holds whatever the last parse call set; it is null before parsing.
        return prefix;
    }
}
