/*
 * Holds one web application's deployment settings in mostly public collections and writes them
 * into a DOM document as web.xml-style elements. Each private format method reads one group of
 * settings and appends its elements directly to the document's root element, so callers must pass
 * a Document that already has a root. Those methods share that root, so the order in which they
 * are called is the order of the groups in the output. Groups kept in Hashtables come out in the
 * table's enumeration order, which is not insertion order, while Vector-backed groups keep their
 * index order.
 */
package com.seldabex.servletexec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Keeps the settings as parallel collections, for example an alias Vector paired by index with a
 * servlet-name Vector, so code that fills one of a pair must fill its partner at the same index.
 */
public final class ApplicationInfo implements InfoIntf {

    private ServerHostInfo info;
    private String location;
    /**
     * Read only when naExtensionsEnabled is true, so it must be non-null by then; it supplies the
     * swap, size, persistence and tracking values of the session block.
     */
    public SEHttpSessionContext sessionContext;

    public String smallIcon = null;
    public String largeIcon = null;
    public String displayName = null;
    public String description = null;
    /**
     * Values are cast to JSServletConfig by formatServlets, so every value stored here must be of
     * that type.
     */
    public Hashtable servletsPrefs = new Hashtable();
    /**
     * Paired by index with exactServlets: exactAliases.elementAt(i) is the URL pattern for the
     * servlet named at exactServlets.elementAt(i); the two must stay the same length.
     */
    public Vector exactAliases = new Vector();
    public Vector prefixAliases = new Vector();
    public Vector suffixAliases = new Vector();
    /**
     * Must hold at least as many entries as exactAliases, because the mapping loop takes one name
     * for every alias.
     */
    public Vector exactServlets = new Vector();
    public Vector prefixServlets = new Vector();
    public Vector suffixServlets = new Vector();
    /**
     * When non-null, formatServletMappings writes it as the servlet mapped to the pattern "/".
     */
    public String defaultServlet = null;
    /**
     * Keys are file extensions and values are MIME type strings; both are cast to String when
     * written.
     */
    public Hashtable mimeMapping = new Hashtable();
    /**
     * Written in index order, so the position of a name in this Vector is its position in the
     * welcome-file list.
     */
    public Vector welcomeFiles = new Vector();
    /**
     * Maps a taglib URI to its location, both Strings.
     */
    private Hashtable taglibs = new Hashtable();
    protected Hashtable securityRoles = new Hashtable();
    public Vector listenerClasses = new Vector();
    /**
     * Maps a filter name to its FilterInfo; the key, not anything stored in the FilterInfo,
     * becomes the written filter-name.
     */
    public Hashtable filters = new Hashtable();
    /**
     * Paired by index with urlFilterNames: pattern i is mapped to filter name i.
     */
    public Vector urlFilterMappings = new Vector();
    public Vector urlFilterNames = new Vector();
    /**
     * Paired by index with servletFilterNames: servlet name i is mapped to filter name i.
     */
    public Vector servletFilterMappings = new Vector();
    public Vector servletFilterNames = new Vector();

    /**
     * Starts false; while it stays false, formatSessionConfig writes only the session timeout.
     */
    private boolean naExtensionsEnabled = false;

    /**
     * Writes one filter element per entry of filters, in the order filter-name, display-name,
     * description, filter-class, then init-params, with an icon element first when the filter has
     * either icon.
     */
    private void formatFilters(Document doc) {
        if (filters.isEmpty()) return;
        Element webApp = doc.getDocumentElement();
        Enumeration keys = filters.keys();
        if (keys != null) {
            for (; keys.hasMoreElements();) {
                Text t;
                String filterName = (String)keys.nextElement();
                // This local info hides the ServerHostInfo field of the same name for the rest of
                // the loop.
                FilterInfo info = (FilterInfo)filters.get(filterName);
                Element filterTag = doc.createElement("filter");
                // The icon element is always built but attached only when at least one icon
                // exists, so a filter with no icons gets no empty icon element.
                Element iconTag = doc.createElement("icon");
                String smallIcon = info.getSmallIcon();
                String largeIcon = info.getLargeIcon();
                if (smallIcon != null) {
                    Element smallIconTag = doc.createElement("small-icon");
                    t = doc.createTextNode(smallIcon);
                    smallIconTag.appendChild(t);
                    iconTag.appendChild(smallIconTag);
                }
                if (largeIcon != null) {
                    Element largeIconTag = doc.createElement("large-icon");
                    t = doc.createTextNode(largeIcon);
                    largeIconTag.appendChild(t);
                    iconTag.appendChild(largeIconTag);
                }
                if ((smallIcon != null) || (largeIcon != null)) {
                    filterTag.appendChild(iconTag);
                }
                Element filterNameTag = doc.createElement("filter-name");
                t = doc.createTextNode(filterName);
                filterNameTag.appendChild(t);
                filterTag.appendChild(filterNameTag);
                String displayName = info.getDisplayName();
                if (displayName != null) {
                    Element displayNameTag = doc.createElement("display-name");
                    t = doc.createTextNode(displayName);
                    displayNameTag.appendChild(t);
                    filterTag.appendChild(displayNameTag);
                }
                String description = info.getDescription();
                if (description != null) {
                    Element descriptionTag = doc.createElement("description");
                    t = doc.createTextNode(description);
                    descriptionTag.appendChild(t);
                    filterTag.appendChild(descriptionTag);
                }
                // filter-class is written with no null check, unlike the optional elements above
                // it.
                Element filterClassTag = doc.createElement("filter-class");
                t = doc.createTextNode(info.getFilterClass());
                filterClassTag.appendChild(t);
                filterTag.appendChild(filterClassTag);
                // Each init-param becomes param-name and param-value, plus a description only when
                // the InitParam has one; the parameter order follows the Hashtable's enumeration.
                Hashtable initParams = info.getInitParams();
                Enumeration names = initParams.keys();
                for (; names.hasMoreElements(); ) {
                    Element initParamTag = doc.createElement("init-param");
                    Element paramNameTag = doc.createElement("param-name");
                    String paramName = (String)names.nextElement();
                    t = doc.createTextNode(paramName);
                    paramNameTag.appendChild(t);
                    initParamTag.appendChild(paramNameTag);
                    InitParam p = (InitParam)initParams.get(paramName);
                    Element paramValueTag = doc.createElement("param-value");
                    String paramValue = p.getValue();
                    t = doc.createTextNode(paramValue);
                    paramValueTag.appendChild(t);
                    initParamTag.appendChild(paramValueTag);
                    String paramDescription = p.getDescription();
                    if (paramDescription != null) {
                        Element paramDescriptionTag = doc.createElement("description");
                        t = doc.createTextNode(paramDescription);
                        paramDescriptionTag.appendChild(t);
                        initParamTag.appendChild(paramDescriptionTag);
                    }
                    filterTag.appendChild(initParamTag);
                }
                // The filter is attached only after all its children are built, so each filter
                // element appears complete and once.
                webApp.appendChild(filterTag);
            }
        }
    }

    /**
     * Writes URL-pattern filter mappings first and servlet-name filter mappings second, each group
     * in Vector index order.
     */
    private void formatFilterMappings(Document doc) {
        Element webApp = doc.getDocumentElement();
        if (!urlFilterMappings.isEmpty()) {
            for (int i = 0; i < urlFilterMappings.size(); i++) {
                Text t;
                Element filterMappingTag = doc.createElement("filter-mapping");
                Element filterNameTag = doc.createElement("filter-name");
                Element urlPatternTag = doc.createElement("url-pattern");
                // Reads the name Vector at the same index as the pattern Vector; if urlFilterNames
                // is shorter than urlFilterMappings, elementAt throws
                // ArrayIndexOutOfBoundsException.
                String filterName = (String)urlFilterNames.elementAt(i);
                String urlPattern = (String)urlFilterMappings.elementAt(i);
                t = doc.createTextNode(filterName);
                filterNameTag.appendChild(t);
                filterMappingTag.appendChild(filterNameTag);
                t = doc.createTextNode(urlPattern);
                urlPatternTag.appendChild(t);
                filterMappingTag.appendChild(urlPatternTag);
                webApp.appendChild(filterMappingTag);
            }
        }
        // Produces the same filter-mapping element, but with servlet-name in place of url-pattern.
        if (!servletFilterMappings.isEmpty()) {
            for (int i = 0; i < servletFilterMappings.size(); i++) {
                Text t;
                Element filterMappingTag = doc.createElement("filter-mapping");
                Element filterNameTag = doc.createElement("filter-name");
                Element servletNameTag = doc.createElement("servlet-name");
                // servletFilterNames must be at least as long as servletFilterMappings for the
                // same reason as the URL loop.
                String filterName = (String)servletFilterNames.elementAt(i);
                String servletName = (String)servletFilterMappings.elementAt(i);
                t = doc.createTextNode(filterName);
                filterNameTag.appendChild(t);
                filterMappingTag.appendChild(filterNameTag);
                t = doc.createTextNode(servletName);
                servletNameTag.appendChild(t);
                filterMappingTag.appendChild(servletNameTag);
                webApp.appendChild(filterMappingTag);
            }
        }
    }

    /**
     * Writes one listener element, with a single listener-class child, per entry, in index order.
     */
    private void formatListeners(Document doc) {
        if (listenerClasses.isEmpty()) return;
        Element webApp = doc.getDocumentElement();
        for (int i = 0; i < listenerClasses.size(); i++) {
            Element listenerTag = doc.createElement("listener");
            Element listenerClassTag = doc.createElement("listener-class");
            Text clazz = doc.createTextNode((String)listenerClasses.elementAt(i));
            listenerClassTag.appendChild(clazz);
            listenerTag.appendChild(listenerClassTag);
            webApp.appendChild(listenerTag);
        }
    }

    /**
     * Writes a servlet element for each configuration in servletsPrefs except the skipped
     * built-ins, following the same icon, name, display-name and description pattern as filters,
     * then class or JSP file, init-params, load-on-startup and security-role-refs.
     */
    private void formatServlets(Document doc) {
        if (servletsPrefs.isEmpty()) return;
        Element webApp = doc.getDocumentElement();
        // The loop takes the value for each key and uses the servlet name stored in the
        // configuration, not the key, for the skip test and the output.
        Enumeration keys = servletsPrefs.keys();
        if (keys != null) {
            for (; keys.hasMoreElements();) {
                Text t;
                JSServletConfig config = (JSServletConfig)
                        servletsPrefs.get(keys.nextElement());
                // The JSP10Servlet entry is skipped only when it has no init parameters, so a
                // JSP10Servlet that was given parameters is still written; ApplAdminServlet is
                // always skipped.
                String servletName = config.getServletName();
                // built-in servlets are not written out
                if ((servletName.equals("JSP10Servlet")
                        && (config.getInitParameters()).size() == 0)
                        || servletName.equals("ApplAdminServlet"))
                    continue;
                Element servletTag = doc.createElement("servlet");
                Element iconTag = doc.createElement("icon");
                String smallIcon = config.getSmallIcon();
                String largeIcon = config.getLargeIcon();
                if (smallIcon != null) {
                    Element smallIconTag = doc.createElement("small-icon");
                    t = doc.createTextNode(smallIcon);
                    smallIconTag.appendChild(t);
                    iconTag.appendChild(smallIconTag);
                }
                if (largeIcon != null) {
                    Element largeIconTag = doc.createElement("large-icon");
                    t = doc.createTextNode(largeIcon);
                    largeIconTag.appendChild(t);
                    iconTag.appendChild(largeIconTag);
                }
                if ((smallIcon != null) || (largeIcon != null)) {
                    servletTag.appendChild(iconTag);
                }
                Element servletNameTag = doc.createElement("servlet-name");
                t = doc.createTextNode(servletName);
                servletNameTag.appendChild(t);
                servletTag.appendChild(servletNameTag);
                String displayName = config.getDisplayName();
                if (displayName != null) {
                    Element displayNameTag = doc.createElement("display-name");
                    t = doc.createTextNode(displayName);
                    displayNameTag.appendChild(t);
                    servletTag.appendChild(displayNameTag);
                }
                String description = config.getDescription();
                if (description != null) {
                    Element descriptionTag = doc.createElement("description");
                    t = doc.createTextNode(description);
                    descriptionTag.appendChild(t);
                    servletTag.appendChild(descriptionTag);
                }
                // A class name takes precedence: when both a class name and a JSP name are set,
                // only servlet-class is written, and when neither is set, the servlet element has
                // neither child.
                if (config.getClassName() != null) {
                    Element servletClassTag = doc.createElement("servlet-class");
                    t = doc.createTextNode(config.getClassName());
                    servletClassTag.appendChild(t);
                    servletTag.appendChild(servletClassTag);
                } else if (config.getJspName() != null) {
                    Element jspFileTag = doc.createElement("jsp-file");
                    t = doc.createTextNode(config.getJspName());
                    jspFileTag.appendChild(t);
                    servletTag.appendChild(jspFileTag);
                }
                Hashtable initParams = config.getInitParameters();
                Enumeration names = initParams.keys();
                for (; names.hasMoreElements(); ) {
                    Element initParamTag = doc.createElement("init-param");
                    Element paramNameTag = doc.createElement("param-name");
                    String paramName = (String)names.nextElement();
                    t = doc.createTextNode(paramName);
                    paramNameTag.appendChild(t);
                    initParamTag.appendChild(paramNameTag);
                    InitParam p = (InitParam)initParams.get(paramName);
                    Element paramValueTag = doc.createElement("param-value");
                    String paramValue = p.getValue();
                    t = doc.createTextNode(paramValue);
                    paramValueTag.appendChild(t);
                    initParamTag.appendChild(paramValueTag);
                    String paramDescription = p.getDescription();
                    if (paramDescription != null) {
                        Element paramDescriptionTag = doc.createElement("description");
                        t = doc.createTextNode(paramDescription);
                        paramDescriptionTag.appendChild(t);
                        initParamTag.appendChild(paramDescriptionTag);
                    }
                    servletTag.appendChild(initParamTag);
                }
                // Only non-negative orders are written; for example, 0 gives load-on-startup "0",
                // and -1 omits the element.
                int loadOrder = config.getLoadOrder();
                if (loadOrder >= 0) {
                    Element loadOnStartupTag = doc.createElement("load-on-startup");
                    t = doc.createTextNode(String.valueOf(loadOrder));
                    loadOnStartupTag.appendChild(t);
                    servletTag.appendChild(loadOnStartupTag);
                }
                // A null or empty role table writes nothing; otherwise each role name in the table
                // gets one security-role-ref.
                Hashtable securityRoles = config.getSecurityRoles();
                if (securityRoles != null && !securityRoles.isEmpty()) {
                    Enumeration roleNames = securityRoles.keys();
                    while (roleNames.hasMoreElements()) {
                        Element securityRoleRefTag = doc.createElement("security-role-ref");
                        String roleName = (String)roleNames.nextElement();
                        SecurityRoleRef ref = (SecurityRoleRef)securityRoles.get(roleName);
                        // Reuses the servlet's description variable; this is safe because the
                        // servlet's own description was already written above.
                        description = ref.getDescription();
                        if (description != null) {
                            Element descriptionTag = doc.createElement("description");
                            t = doc.createTextNode(description);
                            descriptionTag.appendChild(t);
                            securityRoleRefTag.appendChild(descriptionTag);
                        }
                        Element roleNameTag = doc.createElement("role-name");
                        t = doc.createTextNode(roleName);
                        roleNameTag.appendChild(t);
                        securityRoleRefTag.appendChild(roleNameTag);
                        Element roleLinkTag = doc.createElement("role-link");
                        String roleLink = ref.getLink();
                        // role-link is always written, unlike the role's description, which is
                        // written only when present.
                        t = doc.createTextNode(roleLink);
                        roleLinkTag.appendChild(t);
                        securityRoleRefTag.appendChild(roleLinkTag);
                        servletTag.appendChild(securityRoleRefTag);
                    }
                }
                // Appending after the role loop keeps each servlet's children complete before it
                // joins the root.
                webApp.appendChild(servletTag);
            }
        }
    }

    /**
     * Writes exact, prefix and suffix mappings in that order, then the default servlet, skipping
     * the three pairs that map built-in servlets.
     */
    private void formatServletMappings(Document doc) {
        Element webApp = doc.getDocumentElement();
        if (!exactAliases.isEmpty()) {
            // The two enumerations advance together, one name per alias, which keeps the index
            // pairing; a missing name makes nextElement throw NoSuchElementException.
            Enumeration urlEnum = exactAliases.elements();
            Enumeration nameEnum = exactServlets.elements();
            while (urlEnum.hasMoreElements()) {
                Text t;
                Element servletMappingTag = doc.createElement("servlet-mapping");
                Element servletNameTag = doc.createElement("servlet-name");
                Element urlPatternTag = doc.createElement("url-pattern");
                String urlPattern = (String)urlEnum.nextElement();
                String servletName = (String)nameEnum.nextElement();
                // Both enumerations have already advanced before this check, so continuing drops
                // just this pair and leaves later pairs aligned.
                if (urlPattern.equals("/admin")
                        && servletName.equals("ApplAdminServlet")) continue;
                t = doc.createTextNode(servletName);
                servletNameTag.appendChild(t);
                servletMappingTag.appendChild(servletNameTag);
                t = doc.createTextNode(urlPattern);
                urlPatternTag.appendChild(t);
                servletMappingTag.appendChild(urlPatternTag);
                webApp.appendChild(servletMappingTag);
            }
        }
        if (!prefixAliases.isEmpty()) {
            Enumeration urlEnum = prefixAliases.elements();
            Enumeration nameEnum = prefixServlets.elements();
            while (urlEnum.hasMoreElements()) {
                Text t;
                Element servletMappingTag = doc.createElement("servlet-mapping");
                Element servletNameTag = doc.createElement("servlet-name");
                Element urlPatternTag = doc.createElement("url-pattern");
                String urlPattern = (String)urlEnum.nextElement();
                String servletName = (String)nameEnum.nextElement();
                if (urlPattern.equals("/servlet/*")
                        && servletName.equals("invoker")) continue;
                t = doc.createTextNode(servletName);
                servletNameTag.appendChild(t);
                servletMappingTag.appendChild(servletNameTag);
                t = doc.createTextNode(urlPattern);
                urlPatternTag.appendChild(t);
                servletMappingTag.appendChild(urlPatternTag);
                webApp.appendChild(servletMappingTag);
            }
        }
        if (!suffixAliases.isEmpty()) {
            Enumeration urlEnum = suffixAliases.elements();
            Enumeration nameEnum = suffixServlets.elements();
            while (urlEnum.hasMoreElements()) {
                Text t;
                Element servletMappingTag = doc.createElement("servlet-mapping");
                Element servletNameTag = doc.createElement("servlet-name");
                Element urlPatternTag = doc.createElement("url-pattern");
                String urlPattern = (String)urlEnum.nextElement();
                String servletName = (String)nameEnum.nextElement();
                // Only "*.jsp" mapped to JSP10Servlet is dropped, matching the JSP10Servlet skip
                // in formatServlets.
                if (urlPattern.equals("*.jsp")
                        && servletName.equals("JSP10Servlet")) continue;
                t = doc.createTextNode(servletName);
                servletNameTag.appendChild(t);
                servletMappingTag.appendChild(servletNameTag);
                t = doc.createTextNode(urlPattern);
                urlPatternTag.appendChild(t);
                servletMappingTag.appendChild(urlPatternTag);
                webApp.appendChild(servletMappingTag);
            }
        }
        // The default servlet needs no alias entry; its url-pattern is fixed to "/".
        if (defaultServlet != null) {
            Text t;
            Element servletMappingTag = doc.createElement("servlet-mapping");
            Element servletNameTag = doc.createElement("servlet-name");
            Element urlPatternTag = doc.createElement("url-pattern");
            t = doc.createTextNode(defaultServlet);
            servletNameTag.appendChild(t);
            servletMappingTag.appendChild(servletNameTag);
            t = doc.createTextNode("/");
            urlPatternTag.appendChild(t);
            servletMappingTag.appendChild(urlPatternTag);
            webApp.appendChild(servletMappingTag);
        }
    }

    /**
     * Always appends exactly one session-config element; its timeout comes from getSessionTimeout
     * and is written as a decimal string.
     */
    private void formatSessionConfig(Document doc) {
        Element webApp = doc.getDocumentElement();
        Element sessionConfigTag = doc.createElement("session-config");
        Text t;
        Element sessionTimeoutTag = doc.createElement("session-timeout");
        int sessionTimeout = getSessionTimeout();
        t = doc.createTextNode(String.valueOf(sessionTimeout));
        sessionTimeoutTag.appendChild(t);
        sessionConfigTag.appendChild(sessionTimeoutTag);
        // With the flag set, nine more elements follow the timeout: invalidation interval, swap
        // interval and swap directory, then maximum sessions, maximum residents, persistence,
        // cookies, protocol-switch rewriting, URL rewriting and session tracking, most read from
        // sessionContext.
        if (naExtensionsEnabled) {
            Element invalIntTag = doc.createElement("invalidation-interval");
            int invalInt = getInvalidationInterval();
            t = doc.createTextNode(String.valueOf(invalInt));
            invalIntTag.appendChild(t);
            sessionConfigTag.appendChild(invalIntTag);
            Element swapIntTag = doc.createElement("swap-interval");
            int swapInt = getSwapInterval();
            t = doc.createTextNode(String.valueOf(swapInt));
            swapIntTag.appendChild(t);
            sessionConfigTag.appendChild(swapIntTag);
            Element swapDirTag = doc.createElement("swap-directory");
            // The swap directory is written as a path string, whereas the intervals and counts are
            // written as decimal numbers.
            String swapDir = sessionContext.getSwapDirectoryPath();
            t = doc.createTextNode(swapDir);
            swapDirTag.appendChild(t);
            sessionConfigTag.appendChild(swapDirTag);
            Element maxSessionTag = doc.createElement("max-sessions");
            int maxSessions = sessionContext.getMaxsessions();
            t = doc.createTextNode(String.valueOf(maxSessions));
            maxSessionTag.appendChild(t);
            sessionConfigTag.appendChild(maxSessionTag);
            Element maxResidentTag = doc.createElement("max-residents");
            int maxResidents = sessionContext.getMaxresidents();
            t = doc.createTextNode(String.valueOf(maxResidents));
            maxResidentTag.appendChild(t);
            sessionConfigTag.appendChild(maxResidentTag);
            Element persistenceTag = doc.createElement("persistence");
            // String.valueOf turns the persistence value into its text form; the boolean settings
            // below become "true" or "false".
            t = doc.createTextNode(String.valueOf(sessionContext.getPersistence()));
            persistenceTag.appendChild(t);
            sessionConfigTag.appendChild(persistenceTag);
            Element cookiesTag = doc.createElement("cookies");
            boolean cookies = sessionContext.getCookiesEnabled();
            t = doc.createTextNode(String.valueOf(cookies));
            cookiesTag.appendChild(t);
            sessionConfigTag.appendChild(cookiesTag);
            Element protSwitchTag = doc.createElement("protocol-switch-rewriting");
            boolean protocolSwitchRewriting = sessionContext.getProtocolswitchrewriting();
            t = doc.createTextNode(String.valueOf(protocolSwitchRewriting));
            protSwitchTag.appendChild(t);
            sessionConfigTag.appendChild(protSwitchTag);
            Element urlRewriteTag = doc.createElement("url-rewriting");
            boolean urlRewriting = sessionContext.getUrlrewriting();
            t = doc.createTextNode(String.valueOf(urlRewriting));
            urlRewriteTag.appendChild(t);
            sessionConfigTag.appendChild(urlRewriteTag);
            Element sessionTrackTag = doc.createElement("session-tracking");
            boolean sessionTrack = sessionContext.getSessionsEnabled();
            t = doc.createTextNode(String.valueOf(sessionTrack));
            sessionTrackTag.appendChild(t);
            sessionConfigTag.appendChild(sessionTrackTag);
        }
        // The session block is attached even when it holds only the timeout.
        webApp.appendChild(sessionConfigTag);
    }

    /**
     * Writes one mime-mapping per extension, with extension before mime-type, in Hashtable
     * enumeration order.
     */
    private void formatMimeMappings(Document doc) {
        if (mimeMapping.isEmpty()) return;
        Element webApp = doc.getDocumentElement();
        // Keys and values are taken from the same table, so each extension is paired with its own
        // MIME type.
        Enumeration extensions = mimeMapping.keys();
        while (extensions.hasMoreElements()) {
            Text t;
            Element mimeMappingTag = doc.createElement("mime-mapping");
            String extension = (String)extensions.nextElement();
            String mimeType = (String)mimeMapping.get(extension);
            Element extensionTag = doc.createElement("extension");
            t = doc.createTextNode(extension);
            extensionTag.appendChild(t);
            mimeMappingTag.appendChild(extensionTag);
            Element mimeTypeTag = doc.createElement("mime-type");
            t = doc.createTextNode(mimeType);
            mimeTypeTag.appendChild(t);
            mimeMappingTag.appendChild(mimeTypeTag);
            webApp.appendChild(mimeMappingTag);
        }
    }

    /**
     * Builds a single welcome-file-list holding every entry in index order, and writes nothing
     * when the Vector is empty.
     */
    private void formatWelcomeFileList(Document doc) {
        if (welcomeFiles.isEmpty()) return;
        Element webApp = doc.getDocumentElement();
        // A single list element wraps all the entries, unlike mime or taglib mappings, where each
        // entry gets its own top-level element.
        Element welcomeFileListTag = doc.createElement("welcome-file-list");
        for (int i = 0; i < welcomeFiles.size(); i++) {
            Element welcomeFileTag = doc.createElement("welcome-file");
            Text t = doc.createTextNode((String)welcomeFiles.elementAt(i));
            welcomeFileTag.appendChild(t);
            welcomeFileListTag.appendChild(welcomeFileTag);
        }
        // The list is attached only after all its children are added.
        webApp.appendChild(welcomeFileListTag);
    }

    /**
     * Writes one taglib element per URI, with taglib-uri before taglib-location.
     */
    private void formatTagLibs(Document doc) {
        if (taglibs.isEmpty()) return;
        Element webApp = doc.getDocumentElement();
        Enumeration uriS = taglibs.keys();
        while (uriS.hasMoreElements()) {
            Text t;
            Element taglibTag = doc.createElement("taglib");
            Element taglibUriTag = doc.createElement("taglib-uri");
            Element taglibLocationTag = doc.createElement("taglib-location");
            String uri = (String)uriS.nextElement();
            // This local location hides the class's location field; the value comes from the
            // taglibs table for the current URI.
            String location = (String)taglibs.get(uri);
            t = doc.createTextNode(uri);
            taglibUriTag.appendChild(t);
            taglibTag.appendChild(taglibUriTag);
            t = doc.createTextNode(location);
            taglibLocationTag.appendChild(t);
            taglibTag.appendChild(taglibLocationTag);
            webApp.appendChild(taglibTag);
        }
    }

}
