package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import org.w3c.dom.Node;

/**
 * Holds the parsed deployment information of one web application: servlet mappings split by kind
 * of url-pattern, JSP property groups, security constraints, EJB references and filter
 * url-patterns. It resolves request URLs against them.
 */
public class ApplicationInfo {

    /**
     * Path passed to error logging when all EJB references are bound again; it starts as null.
     */
    private String ddPath = null;

    // The ServletContext for the application
    private ApplServletContext context;

    // ServletMappings by kind of url-pattern
    public Vector exactAliases = new Vector();
    public Vector prefixAliases = new Vector();
    /**
     * Patterns here must start with "*.": getServletName drops the first character and matches the
     * rest, and getDynamicAliases drops two for the adapter.
     */
    public Vector suffixAliases = new Vector();

    // servlet used when no alias matches
    public String defaultServlet = null;

    /**
     * Order in this list matters only for ties in getJspPropertyGroup, where the earlier group is
     * kept.
     */
    private Vector jspPropertyGroups = new Vector(); // JspPropertyGroups of
                                                     // the application

    public Vector securityConstraints = new Vector(0, 1); // SecurityConstraints
                                                          // of the application

    // Hashtable of all EJB references
    private Hashtable ejbRefs = new Hashtable();

    // Hashtable of all EJB local references
    private Hashtable ejbLocalRefs = new Hashtable();

    // url-patterns of the filter mappings
    public Vector urlFilterMappingsInternal = new Vector();

    /**
     * Parses an ejb-ref.
     * 
     * @param n
     *            a Node element
     */
    private void parseEjbRef(Node n, String ddPath) {

        // Whitespace between tags is a child node, so an element holding only blanks is not
        // reported as empty; it fails later on the first missing mandatory tag instead.
        Node currentNode = n.getFirstChild();
        if (currentNode == null) {
            Object[] args = { "ejb-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }

        // mandatory, at most one of each
        String name = null;
        String type = null;
        String home = null;
        String remote = null;

        // optional stuff
        String link = null;
        String description = null;

        // only one of each of these tags is used; extras are reported
        do {
            // The first tag of each kind with usable text wins, and later ones are logged and
            // ignored. If the first has no text or fails containsOnlyPCData, the variable stays
            // null, so a later tag of the same kind is taken without a warning.
            String currentNodeName = currentNode.getNodeName();
            Node textNode;
            if (currentNodeName.equals("ejb-ref-name")) {
                if (name != null) {
                    logError("An ejb-ref tag can only have 1 ejb-ref-name tag. Extras were found and ignored.", ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            // Whitespace-only text trims to "", which is not null and so counts as
                            // present for the mandatory checks below.
                            name = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-ref-type")) {
                if (type != null) {
                    Object[] args = { "ejb-ref", "ejb-ref-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            type = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("home")) {
                if (home != null) {
                    Object[] args = { "ejb-ref", "home" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            home = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("remote")) {
                if (remote != null) {
                    Object[] args = { "ejb-ref", "remote" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            remote = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-link")) {
                if (link != null) {
                    Object[] args = { "ejb-ref", "ejb-link" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            link = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "ejb-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            description = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("#text") || currentNodeName.equals("#comment")) {
                // text and comments are ignored
            } else {
                // Any other node, such as a CDATA section or processing instruction, is reported
                // as an invalid sub-element, but parsing goes on.
                Object[] args = { "ejb-ref", currentNodeName };
                logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        } while ((currentNode = currentNode.getNextSibling()) != null);

        // check if all the mandatory stuff was found; if not log an error
        if (name == null) {
            // Checks stop at the first missing mandatory tag, so only one missing tag is reported
            // per element and nothing is stored or bound.
            Object[] args = { "ejb-ref", "ejb-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        if (type == null) {
            Object[] args = { "ejb-ref", "ejb-ref-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        if (home == null) {
            Object[] args = { "ejb-ref", "home" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        if (remote == null) {
            Object[] args = { "ejb-ref", "remote" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        // got all the stuff, now let's create an EjbRef object
        EjbRef ref = new EjbRef(name, type, home, remote);

        // set optional stuff
        ref.setLink(link);
        // Link and description stay null when their tags were absent. The table is keyed by name,
        // so a later ejb-ref with the same name replaces this one. The bind is tried at once; if
        // it fails, the reference stays in the table.
        ref.setDescription(description);

        // add it to the table
        ejbRefs.put(name, ref);

        // bind it right away
        bindEjbRef(name, home, ddPath);
    }

    /*
     * Instantiates the home class through the application class loader and
     * binds the instance under the given name; logs and returns false on
     * failure.
     */
    public boolean bindEjbRef(String name, String home, String ddPath) {
        try {
            // A new InitialContext is built on every call from ServletExec.dsEnv.
            Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);

            // The class is loaded and initialized through the application's class loader, so the
            // home class must be visible there. newInstance needs an accessible no-argument
            // constructor.
            Class c = Class.forName(home, true, context.getApplClassLoader());
            Object ejbHome = c.newInstance();
            // rebind replaces whatever is already bound under this name, so binding all references
            // again does not fail on names bound earlier.
            ctx.rebind(name, ejbHome);
            return true;
        } catch (Exception e) {
            Object[] args = { name, home };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EJB_REF_BIND"), args), ddPath);
            ServletExec.logException(e);
            return false;
        }
    }

    /**
     * bind all ejb references
     */
    private void bindAllEjbRefs() {
        // check for ejbRefs first
        if (ejbRefs == null || ejbRefs.isEmpty())
            return;
        // Every stored reference is bound again, in Hashtable order rather than descriptor order.
        // A failure is logged and the loop goes on.
        Enumeration refs = ejbRefs.elements();
        while (refs.hasMoreElements()) {
            EjbRef ref = (EjbRef) refs.nextElement();
            // Error messages use the ddPath field here, not a per-parse path.
            bindEjbRef(ref.getName(), ref.getHome(), ddPath);
        }
    }

    /**
     * Parses an ejb-local-ref.
     * 
     * @param n
     *            a Node element
     */
    private void parseEjbLocalRef(Node n, String ddPath) {

        // Same rules as parseEjbRef, with local-home and local in place of home and remote.
        Node currentNode = n.getFirstChild();
        if (currentNode == null) {
            Object[] args = { "ejb-local-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }

        // mandatory, at most one of each
        String name = null;
        String type = null;
        String home = null;
        String local = null;

        // optional stuff
        String link = null;
        String description = null;

        // only one of each of these tags is used; extras are reported
        do {
            String currentNodeName = currentNode.getNodeName();
            Node textNode;
            if (currentNodeName.equals("ejb-ref-name")) {
                if (name != null) {
                    logError("An ejb-local-ref tag can only have 1 ejb-ref-name tag. Extras were found and ignored.",
                            ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            name = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-ref-type")) {
                if (type != null) {
                    Object[] args = { "ejb-local-ref", "ejb-ref-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            type = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("local-home")) {
                if (home != null) {
                    Object[] args = { "ejb-local-ref", "local-home" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            home = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("local")) {
                if (local != null) {
                    Object[] args = { "ejb-local-ref", "local" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            local = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("ejb-link")) {
                if (link != null) {
                    Object[] args = { "ejb-local-ref", "ejb-link" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            link = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "ejb-local-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                    // get the text if any
                    textNode = currentNode.getFirstChild();
                    if (containsOnlyPCData(textNode)) {
                        if (textNode.getNodeValue() != null) {
                            description = textNode.getNodeValue().trim();
                        }
                    }
                }
            } else if (currentNodeName.equals("#text") || currentNodeName.equals("#comment")) {
                // text and comments are ignored
            } else {
                Object[] args = { "ejb-local-ref", currentNodeName };
                logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        } while ((currentNode = currentNode.getNextSibling()) != null);

        // check if all the mandatory stuff was found; if not log an error
        if (name == null) {
            Object[] args = { "ejb-local-ref", "ejb-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (type == null) {
            Object[] args = { "ejb-local-ref", "ejb-ref-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (home == null) {
            Object[] args = { "ejb-local-ref", "local-home" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (local == null) {
            Object[] args = { "ejb-local-ref", "local" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }

        // got all the stuff, now let's create an EjbLocalRef object
        EjbLocalRef ref = new EjbLocalRef(name, type, home, local);

        // set optional stuff
        ref.setLink(link);
        ref.setDescription(description);

        // Keyed by name, so a duplicate name replaces the earlier entry. Unlike ejb-ref, local
        // references are only stored here, not bound.
        ejbLocalRefs.put(name, ref);
    }

    /**
     * Compares the URL with the exact, prefix and suffix aliases, in that
     * order, and then falls back to the default servlet. The servlet path,
     * path info, invoker flag and prefix length of the first match are
     * appended to the given buffers.
     * 
     * @param urlString
     *            a String representation of the servlet path and path info.
     * @return a String representing the name of the requested servlet, or
     *         null if nothing matches.
     */
    public String getServletName(String urlString, StringBuffer servletPath, StringBuffer pathInfo,
            StringBuffer invoker, StringBuffer prefixLen) {

        // loop through the exact aliases first
        int size = exactAliases.size();
        // Within each kind the first mapping in list order wins, not the longest pattern. Results
        // are appended to the buffers, so any content they already hold is kept.
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) exactAliases.elementAt(j);
            String alias = sm.getUrlPatternCanon();
            if (urlString.equals(alias)) {
                servletPath.append(urlString);
                // For an exact match prefixLen is the whole URL length, since URL and alias are
                // equal.
                prefixLen.append(Integer.toString(alias.length()));
                return sm.getServletName();
            }
        }

        // loop through the prefixAliases next
        size = prefixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) prefixAliases.elementAt(j);
            String alias = sm.getUrlPatternCanon();
            // remove the trailing "/*"
            // e.g. /prefix-alias/*
            int servletPathLen = alias.length() - 2;
            alias = alias.substring(0, servletPathLen);
            // now the alias is only the "/prefix-alias" part
            if (urlString.startsWith(alias)) {
                // "/app" itself matches with servletPath "/app", empty pathInfo and prefixLen 4.
                if (urlString.length() == servletPathLen) {
                    // e.g. "/prefix-alias"
                    // servlet is identified
                    servletPath.append(urlString);
                    prefixLen.append(Integer.toString(servletPathLen));
                    return sm.getServletName();
                } else {
                    // longer URL string - first check to make sure that it is a
                    // true substring
                    // e.g. urlString = "/prefix-alias/remaining"
                    // something like
                    // "/prefix-alias-stuff-remaining" should not go to this mapping
                    char c = urlString.charAt(servletPathLen);
                    // If this character is not '/', as for "/apple", the loop moves on to the next
                    // prefix mapping rather than stopping.
                    if (c == '/') {
                        // urlString should be "/prefix-alias/remaining"
                        String s = sm.getServletName();
                        if (!s.equals("invoker")) {
                            // Example: "/app/x/y" gives servletPath "/app" and pathInfo "/x/y".
                            servletPath.append(urlString.substring(0, servletPathLen));
                            pathInfo.append(urlString.substring(servletPathLen));
                            prefixLen.append(Integer.toString(servletPathLen));
                            return s;
                        } else {
                            // A mapping to the servlet named "invoker" takes the servlet name from
                            // the URL instead of the mapping.
                            invoker.append("true");
                            // the servlet name is the next path segment of the
                            // remaining string, starting at servletPathLen + 1
                            int endpos = urlString.indexOf('/', servletPathLen + 1);
                            String n;
                            if (endpos != -1) {
                                n = urlString.substring(servletPathLen + 1, endpos);
                                servletPath.append(urlString.substring(0, endpos));
                                pathInfo.append(urlString.substring(endpos));
                            } else {
                                n = urlString.substring(servletPathLen + 1);
                                servletPath.append(urlString);
                            }
                            // prefixLen is the mapping's prefix length, 8 in the example above,
                            // not the length of servletPath.
                            prefixLen.append(Integer.toString(servletPathLen));
                            return n;
                        }
                    }
                }
            }
        }

        // loop through the suffixAliases next
        size = suffixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(j);
            String alias = sm.getUrlPattern();
            // Uses the raw pattern, not the canonical one; dropping the first character turns
            // "*.jsp" into ".jsp". A suffix match appends nothing to prefixLen or pathInfo.
            if (urlString.endsWith(alias.substring(1))) {
                servletPath.append(urlString);
                return sm.getServletName();
            }
        }

        // if we get this far, see if defaultServlet has been set
        if (defaultServlet != null) {
            servletPath.append(urlString);
            // append(int) writes the same digits as Integer.toString. The whole URL becomes the
            // servlet path, so "/a/b" gives 4.
            prefixLen.append(urlString.length());
            return defaultServlet;
        }

        // Nothing is appended to any buffer when null is returned.
        return null;
    }

    /**
     * Finds the JspPropertyGroup whose url-pattern best matches the given URL.
     * An exact match beats a prefix match, which beats a suffix match; among
     * matches of the same kind the longer pattern wins.
     */
    public JspPropertyGroup getJspPropertyGroup(String url) {

        JspPropertyGroup foundGrp = null;
        String foundUrlPattern = null;
        boolean foundIsExact = false;
        boolean foundIsPrefix = false;
        boolean foundIsSuffix = false;

        for (int i = 0; i < jspPropertyGroups.size(); i++) {
            JspPropertyGroup grp = (JspPropertyGroup) jspPropertyGroups.elementAt(i);
            String urlPattern = grp.getBestMatchingUrlPattern(url);
            if (urlPattern == null) {
                // no url-pattern of this group matches
            } else if (foundGrp == null) {
                foundGrp = grp;
                foundUrlPattern = urlPattern;
                if (urlPattern.startsWith("*.")) {
                    foundIsSuffix = true;
                } else {
                    if (urlPattern.endsWith("/*")) {
                        foundIsPrefix = true;
                    } else {
                        foundIsExact = true;
                    }
                }
            } else if (urlPattern.startsWith("*.")) {
                // A suffix pattern only competes with an earlier suffix; once a prefix or exact
                // match is held it is ignored.
                if (foundIsSuffix) {
                    // use the more specific suffix
                    if (urlPattern.length() > foundUrlPattern.length()) {
                        foundGrp = grp;
                        foundUrlPattern = urlPattern;
                    }
                }
            } else if (urlPattern.endsWith("/*")) {
                if (foundIsSuffix) {
                    // prefix takes precedence over suffix
                    foundGrp = grp;
                    foundUrlPattern = urlPattern;
                    foundIsSuffix = false;
                    foundIsPrefix = true;
                } else if (foundIsPrefix) {
                    // more specific prefix
                    if (urlPattern.length() > foundUrlPattern.length()) {
                        foundGrp = grp;
                        foundUrlPattern = urlPattern;
                    }
                }
                // an exact match takes precedence over a prefix
            } else {
                // An exact pattern replaces any prefix or suffix result, and neither of those ever
                // replaces an exact one.
                if (foundIsSuffix || foundIsPrefix) {
                    // exact takes precedence
                    foundGrp = grp;
                    foundUrlPattern = urlPattern;
                    foundIsSuffix = false;
                    foundIsPrefix = false;
                    foundIsExact = true;
                } else if (foundIsExact) {
                    // more specific exact
                    if (urlPattern.length() > foundUrlPattern.length()) {
                        foundGrp = grp;
                        foundUrlPattern = urlPattern;
                    }
                }
            }
        }

        // Null when the list is empty or no group has a matching pattern.
        return foundGrp;
    }

    /**
     * Returns true if the URL matches one of the suffix aliases. Anything
     * from a null character after the last '.' of the URL on is ignored.
     * 
     * @param urlString
     *            a String representation of the servlet path and path info.
     * @return true if a suffix alias matches.
     */
    public boolean matchesSuffix(String urlString) {
        // verify that the passed URL does not have the special marker in it
        // if it does then strip it off

        // get the index of the last . in the urlstring
        int dotIndex = urlString.lastIndexOf('.');

        // check that I didnt find a negative index
        if (dotIndex != -1) {
            // now check for a null char after the last dot
            // if you hit a null char then you know
            // the urlstring has a mark
            int nullIndex = urlString.indexOf("\000", dotIndex);
            // if it's not -1 then you have a null
            // so chop off urlstring at this point
            if (nullIndex != -1)
                urlString = urlString.substring(0, nullIndex);
        }

        // loop through the suffix aliases
        int size = suffixAliases.size();
        // Example: "/x.jsp" followed by a null character and more text is matched as "/x.jsp". A
        // null character before the last dot is kept, and a URL without a dot is used unchanged.
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(j);
            if (matchesSuffixAlias(sm.getUrlPattern(), urlString, true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True for "/" and any path starting with '/' that has no '*' anywhere; null and "" are false.
     */
    static public boolean isExactAlias(String alias) {
        return (alias != null && alias.length() > 0 && alias.charAt(0) == '/' && alias.indexOf('*') == -1);
    }

    static public boolean isPrefixAlias(String alias) {
        return (alias != null && alias.length() > 0 && alias.charAt(0) == '/' && alias.endsWith("/*"));
    }

    static public boolean isSuffixAlias(String alias) {
        // Needs "*." plus at least one more character, so "*." alone is rejected.
        return (alias != null && alias.startsWith("*.") && alias.length() >= 3);
    }

    public Collection getDynamicAliases(boolean lowerCase, boolean forAdapter) {
        Collection aliasesExact = new HashSet();
        Collection aliasesPrefix = new HashSet();
        Collection aliasesSuffix = new HashSet();

        Collection aliases = new ArrayList(3);
        aliases.add(aliasesExact);
        aliases.add(aliasesPrefix);
        aliases.add(aliasesSuffix);

        // loop through the exact aliases first

        String alias;
        int numAliases = exactAliases.size();
        for (int i = 0; i < numAliases; i++) {
            ServletMapping sm = (ServletMapping) exactAliases.elementAt(i);
            // Servlet mappings contribute their canonical pattern; filter and security patterns
            // below are used as stored.
            alias = sm.getUrlPatternCanon();
            if (lowerCase)
                alias = alias.toLowerCase();

            aliasesExact.add(alias);
        }

        // loop through the prefix aliases next
        numAliases = prefixAliases.size();
        for (int i = 0; i < numAliases; i++) {
            ServletMapping sm = (ServletMapping) prefixAliases.elementAt(i);
            alias = sm.getUrlPatternCanon();
            if (forAdapter)
                alias = alias.substring(0, alias.length() - 1); // adapter:
                                                                // "/prefix/"
            if (lowerCase)
                alias = alias.toLowerCase();

            aliasesPrefix.add(alias);
        }

        // loop through the suffix aliases next
        numAliases = suffixAliases.size();
        for (int i = 0; i < numAliases; i++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(i);
            alias = sm.getUrlPatternCanon();
            if (forAdapter)
                alias = alias.substring(2); // adapter: "suffix"
            if (lowerCase)
                alias = alias.toLowerCase();

            aliasesSuffix.add(alias);
        }

        // loop through filter mappings
        Enumeration filterAliases = urlFilterMappingsInternal.elements();
        while (filterAliases.hasMoreElements()) {
            alias = (String) filterAliases.nextElement();
            // Filter and security patterns are classified here. One that fits no kind, such as "*"
            // or "/a*b", is left out of all three sets.
            if (isExactAlias(alias)) {
                if (lowerCase)
                    alias = alias.toLowerCase();
                aliasesExact.add(alias);
            } else if (isPrefixAlias(alias)) {
                if (forAdapter)
                    alias = alias.substring(0, alias.length() - 1); // adapter:
                                                                    // "/prefix/"
                if (lowerCase)
                    alias = alias.toLowerCase();
                aliasesPrefix.add(alias);
            } else if (isSuffixAlias(alias)) {
                if (forAdapter)
                    alias = alias.substring(2); // adapter: "suffix"
                if (lowerCase)
                    alias = alias.toLowerCase();
                aliasesSuffix.add(alias);
            }
        }

        // loop through the url-patterns of the security constraints
        Enumeration constraints = securityConstraints.elements();
        while (constraints.hasMoreElements()) {
            SecurityConstraint sC = (SecurityConstraint) constraints.nextElement();
            // Null constraints, collections, collection entries and pattern lists are skipped
            // rather than failing.
            if (sC == null)
                continue;

            Vector collections = sC.getWebResourceCollections();
            if (collections == null)
                continue;

            int collSize = collections.size();

            for (int i = 0; i < collSize; i++) {
                WebResourceCollection wrc = (WebResourceCollection) collections.elementAt(i);
                if (wrc == null)
                    continue;

                Vector patterns = wrc.getUrlPatternsInternal();
                if (patterns == null)
                    continue;

                int patSize = patterns.size();

                for (int j = 0; j < patSize; j++) {
                    alias = (String) patterns.elementAt(j);
                    if (isExactAlias(alias)) {
                        if (lowerCase)
                            alias = alias.toLowerCase();
                        aliasesExact.add(alias);
                    } else if (isPrefixAlias(alias)) {
                        if (forAdapter)
                            alias = alias.substring(0, alias.length() - 1); // adapter:
                                                                            // "/prefix/"
                        if (lowerCase)
                            alias = alias.toLowerCase();
                        aliasesPrefix.add(alias);
                    } else if (isSuffixAlias(alias)) {
                        if (forAdapter)
                            alias = alias.substring(2); // adapter: "suffix"
                        if (lowerCase)
                            alias = alias.toLowerCase();
                        aliasesSuffix.add(alias);
                    }
                }
            }
        }
        return aliases;
    }

    /**
     * Returns true if a default servlet is set or the URL matches one of the
     * exact, prefix or suffix servlet aliases.
     */
    public boolean isServletAlias(String urlString) {

        // if there is a default servlet, no need to check other aliases
        if (defaultServlet != null) {
            // With a default servlet every URL counts as a servlet alias, so the mapping lists are
            // not consulted.
            return true;
        }

        // loop through the exactAliases first
        int size = exactAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) exactAliases.elementAt(j);
            if (matchesExactAlias(sm.getUrlPatternCanon(), urlString, true)) {
                return true;
            }
        }

        // loop through the prefixAliases next
        size = prefixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) prefixAliases.elementAt(j);
            if (matchesPrefixAlias(sm.getUrlPatternCanon(), urlString, true)) {
                return true;
            }
        }

        // loop through the suffixAliases next
        size = suffixAliases.size();
        for (int j = 0; j < size; j++) {
            ServletMapping sm = (ServletMapping) suffixAliases.elementAt(j);
            // Suffix patterns are passed raw, exact and prefix ones canonical, the same choice as
            // in getServletName.
            if (matchesSuffixAlias(sm.getUrlPattern(), urlString, true)) {
                return true;
            }
        }

        return false;
    }

    /*
     * Return true if there is a URL filter mapping for this URL.
     */
    public boolean isFilterAlias(String urlString) {

        String alias;
        Enumeration aliases = urlFilterMappingsInternal.elements();
        while (aliases.hasMoreElements()) {
            alias = (String) aliases.nextElement();
            // Each filter pattern is tried against all three matchers without being classified
            // first; the first match returns true.
            if (matchesPrefixAlias(alias, urlString, true) || matchesSuffixAlias(alias, urlString, true)
                    || matchesExactAlias(alias, urlString, true))
                return true;
        }
        return false;
    }

    /*
     * Return true if a URL pattern of a web resource collection matches this
     * URL.
     */
    public boolean isWebResourceCollectionAlias(String urlString) {
        boolean result = false;

        Enumeration constraints = securityConstraints.elements();
        while (constraints.hasMoreElements()) {
            SecurityConstraint sC = (SecurityConstraint) constraints.nextElement();
            if (sC == null)
                continue;

            Vector collections = sC.getWebResourceCollections();
            if (collections == null)
                continue;

            int collSize = collections.size();

            for (int i = 0; i < collSize; i++) {
                WebResourceCollection wrc = (WebResourceCollection) collections.elementAt(i);
                if (wrc == null)
                    continue;

                Vector patterns = wrc.getUrlPatternsInternal();
                if (patterns == null)
                    continue;

                int patSize = patterns.size();

                for (int j = 0; j < patSize; j++) {
                    String alias = (String) patterns.elementAt(j);
                    // Returns on the first matching pattern of any constraint; nulls at every
                    // level are skipped.
                    if (matchesExactAlias(alias, urlString, true) || matchesPrefixAlias(alias, urlString, true)
                            || matchesSuffixAlias(alias, urlString, true)) {
                        return true;
                    }
                }
            }
        }
        return result;
    }
}
