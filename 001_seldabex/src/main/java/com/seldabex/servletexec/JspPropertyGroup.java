/*
 * Holds the settings of one jsp-property-group element read from a deployment descriptor, writes
 * them back out as DOM elements, and matches request URLs against the group's url patterns. The
 * DOM constructor walks the element's children once, filling the fields and reporting duplicates,
 * unknown sub-elements and a missing url-pattern through the ApplicationInfo it is given. format
 * later turns the fields into a new element appended under a jsp-config element. The two matching
 * methods read only the urlPatterns vector, so any change made through getUrlPatterns or
 * setUrlPatterns changes what they match.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

// Represents a <jsp-property-group> in web.xml
public final class JspPropertyGroup
{
    // instance variables
    private String description = null;
    /**
     * The descriptive strings stay null until a matching child element with usable text is read;
     * the constructor treats a non-null value as already seen when it checks for duplicates.
     */
    private String displayName = null;
    private String smallIcon = null;
    private String largeIcon = null;
    /**
     * Trimmed url-pattern strings in document order; format and both matching methods cast each
     * element to String, so anything else stored here through setUrlPatterns makes them throw
     * ClassCastException.
     */
    private Vector urlPatterns = new Vector();
    /**
     * Defaults to false here, but the DOM constructor sets it to true for descriptors of Servlet
     * API 2.3 or earlier before reading any el-ignored child.
     */
    private boolean elIgnored = false;
    private boolean scriptingInvalid = false;
    private boolean deferredSyntaxAllowedAsLiteral = false;
    private boolean trimDirectiveWhitespaces = false;
    private String pageEncoding = null;
    /**
     * Prelude and coda paths, trimmed, in document order; format writes one element per entry in
     * the same order.
     */
    private Vector includePreludes = new Vector();
    private Vector includeCodas = new Vector();
    /**
     * The trimmed is-xml text is kept as a string and not converted to a boolean; format writes it
     * back as-is when non-null.
     */
    private String isXmlString = null;


    // accessors
    public String getDescription() { return description; }
    public String getDisplayName() { return displayName; }
    public String getSmallIcon() { return smallIcon; }
    public String getLargeIcon() { return largeIcon; }
    /**
     * Returns the live vector rather than a copy, so adding to it changes what matchesUrlPattern
     * and getBestMatchingUrlPattern see.
     */
    public Vector getUrlPatterns() { return urlPatterns; }
    public boolean getElIgnored() { return elIgnored; }
    public boolean getScriptingInvalid() { return scriptingInvalid; }
    public boolean getDeferredSyntaxAllowedAsLiteral() { return deferredSyntaxAllowedAsLiteral; }
    public boolean getTrimDirectiveWhitespaces() { return trimDirectiveWhitespaces; }
    public String getPageEncoding() { return pageEncoding; }
    public Vector getIncludePreludes() { return includePreludes; }
    public Vector getIncludeCodas() { return includeCodas; }
    public String getIsXmlString() { return isXmlString; }

    // modifiers

    public void setDescription(String value) { description = value; }
    public void setDisplayName(String value) { displayName = value; }
    public void setSmallIcon(String value) { smallIcon = value; }
    public void setLargeIcon(String value) { largeIcon = value; }
    /**
     * Stores the caller's vector itself, so later changes the caller makes to it also change
     * matching and formatting here; a null argument makes size() in format and the matching
     * methods throw NullPointerException.
     */
    public void setUrlPatterns(Vector patterns) { urlPatterns = patterns; }

    public void setElIgnored(boolean value) { elIgnored = value; }
    public void setDeferredSyntaxAllowedAsLiteral(boolean value) { deferredSyntaxAllowedAsLiteral = value; }
    public void setTrimDirectiveWhitespaces(boolean value) { trimDirectiveWhitespaces = value; }
    public void setScriptingInvalid(boolean value) { scriptingInvalid = value; }
    public void setPageEncoding(String value) { pageEncoding = value; }
    public void setIncludePreludes(Vector preludes) { includePreludes = preludes; }
    public void setIncludeCodas(Vector codas) { includeCodas = codas; }
    public void setIsXmlString(String value) { isXmlString = value; }


    // constructors
    public JspPropertyGroup()
    {
    }


    /**
     * Reads each child of a jsp-property-group node in document order. Each string element
     * (description, display-name, icons, page-encoding, is-xml) and each boolean element may
     * appear once, while url-pattern, include-prelude and include-coda may repeat. A repeated
     * single-valued element logs ERR_EXTRA_TAGS and breaks out of the loop, so the children after
     * it are not read, but the url-pattern check after the loop still runs.
     */
    public JspPropertyGroup(
        ApplicationInfo info,
        Node node,
        String ddPath)
    {
        // For pre 2.4 deployment descriptors, EL is ignored by default.
        if (info.getServletAPI23orEarlier())
            elIgnored = true;

        // These variables are used to determine if a particular element was
        // already seen.  If we ever find that we get more than one for the same
        // element type, we know that we have an error and will stop processing.
        boolean elIgnoredSet = false;
        // The boolean fields start with a default value, so separate flags are needed to tell a
        // first el-ignored, scripting-invalid, deferred-syntax or trim element from a repeated
        // one; the string fields use non-null instead.
        boolean scriptingInvalidSet = false;
        boolean deferredSyntaxAllowedAsLiteralSet = false;
        boolean trimDirectiveWhitespacesSet = false;

        // Child nodes include whitespace text and comment nodes between elements; the final
        // else-if skips those and reports any other name not handled here.
        NodeList childNodeList = node.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++)
        {
            Node childNode = childNodeList.item(j);

            if (childNode.getNodeName().equals("description"))
            {
                // The duplicate test is only whether the field is already non-null, so if the
                // first description had no usable text the field stays null and a second
                // description is accepted.
                if (description != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "description";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                // Only the first child of the element is read; its value is stored, trimmed, only
                // after containsOnlyPCData accepts that node and its node value is non-null.
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                        description = textNode.getNodeValue().trim();
                }
            }
            else if (childNode.getNodeName().equals("display-name"))
            {
                if (displayName != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "display-name";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                        displayName = textNode.getNodeValue().trim();
                }
            }
            else if (childNode.getNodeName().equals("small-icon"))
            {
                if (smallIcon != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "small-icon";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                        smallIcon = textNode.getNodeValue().trim();
                }
            }
            else if (childNode.getNodeName().equals("large-icon"))
            {
                if (largeIcon != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "large-icon";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                        largeIcon = textNode.getNodeValue().trim();
                }
            }
            else if (childNode.getNodeName().equals("url-pattern"))
            {
                // url-pattern has no duplicate check: every occurrence with usable text adds one
                // trimmed entry, so two identical patterns are both stored.
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                    if (textNode.getNodeValue() != null)
                        urlPatterns.addElement(textNode.getNodeValue().trim());
            }
            else if (childNode.getNodeName().equals("el-ignored"))
            {
                if (elIgnoredSet == true)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "el-ignored";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                // The flag is set before the text is checked, so an el-ignored whose text is
                // rejected still counts as seen and a later one is reported as extra.
                elIgnoredSet = true;
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                    {
                        // Trimming first means text such as " TRUE " still sets the flag; this
                        // assignment also overrides the true default given to 2.3-or-earlier
                        // descriptors.
                        String tmp = textNode.getNodeValue().trim();
                        // Anything other than "true" (ignoring case) means false.
                        if (tmp.equalsIgnoreCase("true"))
                            elIgnored = true;
                        else
                            elIgnored = false;
                    }
                }
            }
            else if (childNode.getNodeName().equals("deferred-syntax-allowed-as-literal"))
            {
                if (deferredSyntaxAllowedAsLiteralSet == true)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "deferred-syntax-allowed-as-literal";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                deferredSyntaxAllowedAsLiteralSet = true;
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                    {
                        String tmp = textNode.getNodeValue().trim();
                        // Anything other than "true" (ignoring case) means false.
                        if (tmp.equalsIgnoreCase("true"))
                            deferredSyntaxAllowedAsLiteral = true;
                        else
                            deferredSyntaxAllowedAsLiteral = false;
                    }
                }
            }
            else if (childNode.getNodeName().equals("trim-directive-whitespaces"))
            {
                if (trimDirectiveWhitespacesSet == true)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "trim-directive-whitespaces";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                trimDirectiveWhitespacesSet = true;
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                    {
                        String tmp = textNode.getNodeValue().trim();
                        // Anything other than "true" (ignoring case) means false.
                        if (tmp.equalsIgnoreCase("true"))
                            trimDirectiveWhitespaces = true;
                        else
                            trimDirectiveWhitespaces = false;
                    }
                }
            }
            else if (childNode.getNodeName().equals("scripting-invalid"))
            {
                if (scriptingInvalidSet == true)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "scripting-invalid";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                scriptingInvalidSet = true;
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                    {
                        String tmp = textNode.getNodeValue().trim();
                        // Anything other than "true" (ignoring case) means false.
                        if (tmp.equalsIgnoreCase("true"))
                            scriptingInvalid = true;
                        else
                            scriptingInvalid = false;
                    }
                }
            }
            else if (childNode.getNodeName().equals("page-encoding"))
            {
                if (pageEncoding != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "page-encoding";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                        pageEncoding = textNode.getNodeValue().trim();
                }
            }
            else if (childNode.getNodeName().equals("include-prelude"))
            {
                // Preludes and codas, like url-pattern, accept repeats and keep document order.
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                    if (textNode.getNodeValue() != null)
                        includePreludes.addElement(textNode.getNodeValue().trim());
            }
            else if (childNode.getNodeName().equals("include-coda"))
            {
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                    if (textNode.getNodeValue() != null)
                        includeCodas.addElement(textNode.getNodeValue().trim());
            }
            else if (childNode.getNodeName().equals("is-xml"))
            {
                if (isXmlString != null)
                {
                    Object[] args = new Object[2];
                    args[0] = "jsp-property-group";
                    args[1] = "is-xml";
                    info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (info.containsOnlyPCData(textNode))
                {
                    if (textNode.getNodeValue() != null)
                        isXmlString = textNode.getNodeValue().trim();
                }
            }
            else if (!childNode.getNodeName().equals("#text") && !childNode.getNodeName().equals("#comment"))
            {
                // Reached for any element name not handled above; unlike a duplicate, this logs
                // ERR_INVALID_SUB_ELEMENT and keeps reading the remaining children.
                Object[] args = new Object[2];
                args[0] = "jsp-property-group";
                args[1] = childNode.getNodeName();
                info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        }
        // Runs after the loop even when it ended early, so a group whose url-pattern elements came
        // after a duplicate element is also reported as missing url-pattern.
        if (urlPatterns.size() <= 0)
        {
            Object[] args = new Object[2];
            args[0] = "jsp-property-group";
            args[1] = "url-pattern";
            info.logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
    }


    /**
     * Builds a new jsp-property-group element from the current fields and appends it, with
     * indentation text around it, to jspConfigTag. Output order is url-patterns, the four
     * booleans, page-encoding, preludes, codas, is-xml; description, display-name and the icons
     * are not written.
     */
    public void format(Document doc, Element jspConfigTag)
    {
        Element jspPrpGrpTag = doc.createElement("jsp-property-group");
        // The group opens with a newline and each child element is preceded by twelve spaces and
        // followed by a newline, so the serialised group has one child per indented line.
        Text text = doc.createTextNode("\n");
        jspPrpGrpTag.appendChild(text);

        // An empty urlPatterns vector writes no url-pattern element at all.
        for (int i=0; i<urlPatterns.size(); i++)
        {
            Element urlPatternTag = doc.createElement("url-pattern");
            text = doc.createTextNode("            ");
            jspPrpGrpTag.appendChild(text);
            text = doc.createTextNode((String)urlPatterns.elementAt(i));
            urlPatternTag.appendChild(text);
            jspPrpGrpTag.appendChild(urlPatternTag);
            text = doc.createTextNode("\n");
            jspPrpGrpTag.appendChild(text);
        }

        // The four boolean settings are written on every call, as "true" or "false", even when
        // they still hold their defaults.
        Element elIgnoredTag = doc.createElement("el-ignored");
        text = doc.createTextNode("            ");
        jspPrpGrpTag.appendChild(text);
        if (elIgnored)
            text = doc.createTextNode("true");
        else
            text = doc.createTextNode("false");
        elIgnoredTag.appendChild(text);
        jspPrpGrpTag.appendChild(elIgnoredTag);
        text = doc.createTextNode("\n");
        jspPrpGrpTag.appendChild(text);

        Element scriptingInvalidTag = doc.createElement("scripting-invalid");
        text = doc.createTextNode("            ");
        jspPrpGrpTag.appendChild(text);
        if (scriptingInvalid)
            text = doc.createTextNode("true");
        else
            text = doc.createTextNode("false");
        scriptingInvalidTag.appendChild(text);
        jspPrpGrpTag.appendChild(scriptingInvalidTag);
        text = doc.createTextNode("\n");
        jspPrpGrpTag.appendChild(text);

        Element deferredSyntaxTag = doc.createElement("deferred-syntax-allowed-as-literal");
        text = doc.createTextNode("            ");
        jspPrpGrpTag.appendChild(text);
        if (deferredSyntaxAllowedAsLiteral)
            text = doc.createTextNode("true");
        else
            text = doc.createTextNode("false");
        deferredSyntaxTag.appendChild(text);
        jspPrpGrpTag.appendChild(deferredSyntaxTag);
        text = doc.createTextNode("\n");
        jspPrpGrpTag.appendChild(text);

        Element trimDirectiveWhitespacesTag = doc.createElement("trim-directive-whitespaces");
        text = doc.createTextNode("            ");
        jspPrpGrpTag.appendChild(text);
        if (trimDirectiveWhitespaces)
            text = doc.createTextNode("true");
        else
            text = doc.createTextNode("false");
        trimDirectiveWhitespacesTag.appendChild(text);
        jspPrpGrpTag.appendChild(trimDirectiveWhitespacesTag);
        text = doc.createTextNode("\n");
        jspPrpGrpTag.appendChild(text);

        // page-encoding and is-xml are written only when non-null, that is when the descriptor or
        // a setter supplied them.
        if (pageEncoding != null)
        {
            Element pageEncodingTag = doc.createElement("page-encoding");
            text = doc.createTextNode("            ");
            jspPrpGrpTag.appendChild(text);
            text = doc.createTextNode(pageEncoding);
            pageEncodingTag.appendChild(text);
            jspPrpGrpTag.appendChild(pageEncodingTag);
            text = doc.createTextNode("\n");
            jspPrpGrpTag.appendChild(text);
        }

        for (int i=0; i<includePreludes.size(); i++)
        {
            Element includePreludeTag = doc.createElement("include-prelude");
            text = doc.createTextNode("            ");
            jspPrpGrpTag.appendChild(text);
            text = doc.createTextNode((String)includePreludes.elementAt(i));
            includePreludeTag.appendChild(text);
            jspPrpGrpTag.appendChild(includePreludeTag);
            text = doc.createTextNode("\n");
            jspPrpGrpTag.appendChild(text);
        }

        for (int i=0; i<includeCodas.size(); i++)
        {
            Element includeCodaTag = doc.createElement("include-coda");
            text = doc.createTextNode("            ");
            jspPrpGrpTag.appendChild(text);
            text = doc.createTextNode((String)includeCodas.elementAt(i));
            includeCodaTag.appendChild(text);
            jspPrpGrpTag.appendChild(includeCodaTag);
            text = doc.createTextNode("\n");
            jspPrpGrpTag.appendChild(text);
        }

        if (isXmlString != null)
        {
            Element isXmlTag = doc.createElement("is-xml");
            text = doc.createTextNode("            ");
            jspPrpGrpTag.appendChild(text);
            text = doc.createTextNode(isXmlString);
            isXmlTag.appendChild(text);
            jspPrpGrpTag.appendChild(isXmlTag);
            text = doc.createTextNode("\n");
            jspPrpGrpTag.appendChild(text);
        }

        // Eight spaces before the closing tag so it lines up with the opening tag, which is
        // indented by eight spaces below.
        text = doc.createTextNode("        ");
        jspPrpGrpTag.appendChild(text);

        // Indentation and a newline are added around the group inside jspConfigTag itself; the
        // group goes after any children jspConfigTag already has.
        text = doc.createTextNode("        ");
        jspConfigTag.appendChild(text);
        jspConfigTag.appendChild(jspPrpGrpTag);
        text = doc.createTextNode("\n");
        jspConfigTag.appendChild(text);
    }


    public String getBestMatchingUrlPattern(String url)
    {
        String foundUrlPattern = null;
        // At most one of these three flags is true at a time, and it records the kind of
        // foundUrlPattern.
        boolean foundIsExact = false;
        boolean foundIsPrefix = false;
        boolean foundIsSuffix = false;

        // Compare the URL to each of our URL patterns.
        for (int i=0; i<urlPatterns.size(); i++)
        {
            boolean matches = false;
            String urlPattern = (String)urlPatterns.elementAt(i);

            if (urlPattern.startsWith("*."))
            {
                // For "*.jsp", substring(1) is ".jsp", so "/x/page.jsp" matches and "/x/pagejsp"
                // does not.
                if (url.endsWith(urlPattern.substring(1)))
                    matches = true;
            }
            else if (urlPattern.endsWith("/*"))
            {
                if (url.startsWith(urlPattern.substring(0, urlPattern.length()-1)))
                    matches = true;
            }
            else
            {
                if (url.equals(urlPattern))
                    matches = true;
            }

            // Did this URL pattern match the URL we are testing?
            if (matches)
            {
                // If this is our first match, then this URL pattern is our
                // "best" match so far.
                if (foundUrlPattern == null)
                {
                    // The first match sets the kind flag; later matches are compared against it.
                    foundUrlPattern = urlPattern;
                    if (urlPattern.startsWith("*."))
                        foundIsSuffix = true;
                    else if (urlPattern.endsWith("/*"))
                        foundIsPrefix = true;
                    else
                        foundIsExact = true;
                }
                // This is not our first match, so if the URL pattern we are testing
                // is a suffix pattern and the previous best was also a suffix
                // pattern, but shorter, make this our new "best" match.
                else if (urlPattern.startsWith("*."))
                {
                    // A suffix match only replaces a shorter suffix, never a prefix or exact
                    // match; with "*.jsp" and "*.b.jsp" both matching, length 7 > 5 makes
                    // "*.b.jsp" the result.
                    if (foundIsSuffix && urlPattern.length() > foundUrlPattern.length())
                        foundUrlPattern = urlPattern;
                }
                else if (urlPattern.endsWith("/*"))
                {
                    // A prefix pattern replaces a previous suffix pattern, or a
                    // previous prefix pattern that is shorter than this one.
                    if (foundIsSuffix || (foundIsPrefix && urlPattern.length() > foundUrlPattern.length()))
                    {
                        // foundIsExact needs no reset because this branch is only taken when the
                        // current best is a suffix or prefix.
                        foundUrlPattern = urlPattern;
                        foundIsSuffix = false;
                        foundIsPrefix = true;
                    }
                }
                else
                {
                    // An exact match replaces a previous suffix or prefix pattern,
                    // or a previous exact match that is shorter than this one.
                    if (foundIsSuffix ||
                        foundIsPrefix ||
                        (foundIsExact && urlPattern.length() > foundUrlPattern.length()))
                    {
                        // Both other flags are cleared because the previous best may have been
                        // either a suffix or a prefix.
                        foundUrlPattern = urlPattern;
                        foundIsSuffix = false;
                        foundIsPrefix = false;
                        foundIsExact = true;
                    }
                }
            }
        }

        return foundUrlPattern;
    }


    /**
     * Answers whether any pattern matches url, using the same suffix, prefix and exact tests as
     * getBestMatchingUrlPattern but stopping at the first match; an empty urlPatterns vector gives
     * false.
     */
    public boolean matchesUrlPattern(String url)
    {
        boolean matches = false;

        // Compare the URL to each of our URL patterns.
        for (int i=0; i<urlPatterns.size(); i++)
        {
            String urlPattern = (String)urlPatterns.elementAt(i);

            if (urlPattern.startsWith("*."))
            {
                if (url.endsWith(urlPattern.substring(1)))
                {
                    matches = true;
                    break;
                }
            }
            else if (urlPattern.endsWith("/*"))
            {
                if (url.startsWith(urlPattern.substring(0, urlPattern.length()-1)))
                {
                    matches = true;
                    break;
                }
            }
            else
            {
                if (url.equals(urlPattern))
                {
                    matches = true;
                    break;
                }
            }
        }

        return matches;
    }
}
