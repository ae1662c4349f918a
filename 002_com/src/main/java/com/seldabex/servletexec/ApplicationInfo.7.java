/*
 * Reads the children of deployment descriptor DOM elements into per-application settings: servlet
 * mappings, session configuration, MIME mappings and the welcome-file list. Each parse method
 * walks one element's child nodes, acts only on known child names, and reports problems through
 * logError with a message from ErrorMsg and the descriptor file name. Servlet mappings are stored
 * in public parallel Vectors kept sorted by pattern length, longest first, while session values go
 * into private fields seeded from SEHttpSessionContext defaults. The haveSessionConfig flag and
 * the size of welcomeFiles make a second session-config or welcome-file-list element be reported
 * and skipped.
 */
package com.seldabex.servletexec;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Contains all information pertaining to a web application.
 */
public final class ApplicationInfo implements InfoIntf {

    // config file extensions

    private int parsedSessionTimeout =
        SEHttpSessionContext.DEFAULT_INVALIDATION_TIME / 60 / 1000;

    /**
     * Defaults are scaled by integer division: this one and the swap interval below are divided by
     * 1000 (60000 becomes 60), and the session timeout above is divided by 60 and then by 1000
     * (1800000 becomes 30). A value read from the descriptor replaces the field directly, with no
     * scaling.
     */
    private int parsedInvalidationInterval =
        SEHttpSessionContext.DEFAULT_INVALIDATION_INTERVAL / 1000;

    /**
     * Replaced only when swap-interval text parses as a decimal int; otherwise this scaled default
     * stays.
     */
    private int parsedSwapInterval =
        SEHttpSessionContext.DEFAULT_SWAP_INTERVAL / 1000;

    /**
     * Holds the trimmed text of swap-directory as given, with no parsing, so any non-empty text is
     * accepted.
     */
    private String parsedSwapDirectory =
        SEHttpSessionContext.DEFAULT_SWAP_DIRECTORY;

    /**
     * Like the other int settings, a NumberFormatException from the descriptor text leaves the
     * default in place and logs ERR_BAD_SESSION_CONFIG.
     */
    private int parsedMaxSessions =
        SEHttpSessionContext.DEFAULT_MAX_SESSIONS;

    private int parsedMaxResidents =
        SEHttpSessionContext.DEFAULT_MAX_RESIDENTS;

    /**
     * Default kept when persistence is absent or its first child is rejected by
     * containsOnlyPCData.
     */
    private boolean parsedPersistence =
        SEHttpSessionContext.DEFAULT_PERSISTENCE;

    private boolean parsedCookies =
        SEHttpSessionContext.DEFAULT_COOKIES;

    /**
     * Default kept when protocol-switch-rewriting is absent; this is the only boolean setting that
     * the descriptor can enable only with the word true.
     */
    private boolean parsedProtSwitch =
        SEHttpSessionContext.DEFAULT_PROTOCOL_SWITCH_REWRITING;

    private boolean parsedUrlRewrite =
        SEHttpSessionContext.DEFAULT_URL_REWRITING;

    private boolean parsedSessionTracking =
        SEHttpSessionContext.DEFAULT_SESSIONS_ENABLED;

    // mapping settings

    public Vector exactAliases = new Vector();
    /**
     * Each Internal vector holds CanonicalizePath of the pattern at the same index in its twin,
     * and the matching Servlets vector holds the servlet name at that index; all are inserted at
     * one index together so positions stay aligned.
     */
    public Vector exactAliasesInternal = new Vector();
    public Vector prefixAliases = new Vector();
    public Vector prefixAliasesInternal = new Vector();
    public Vector suffixAliases = new Vector();
    /**
     * Suffix patterns have no Internal twin; suffixServlets lines up index by index with
     * suffixAliases.
     */
    public Vector exactServlets = new Vector();
    public Vector prefixServlets = new Vector();
    public Vector suffixServlets = new Vector();
    /**
     * Set by a url-pattern of exactly "/"; a later mapping with that pattern overwrites the
     * earlier servlet name without any error.
     */
    public String defaultServlet = null;

    /**
     * Keys are extensions with one leading dot removed and values are MIME type strings; a
     * repeated extension replaces the earlier type.
     */
    public Hashtable mimeMapping = new Hashtable();

    /**
     * Kept in descriptor order; a non-empty list also marks that a welcome-file-list has already
     * been read.
     */
    public Vector welcomeFiles = new Vector();

    // flags

    private boolean haveSessionConfig = false;
    /**
     * When true, unknown children of session-config are not reported, and a complete set of
     * extension elements can clear ddMissingNaExtensions.
     */
    private boolean naExtensionsEnabled = false;

    /**
     * Starts true and is cleared only by parseSessionConfig when extensions are enabled and all
     * ten extension children were found; nothing in this class sets it back to true.
     */
    private boolean ddMissingNaExtensions = true;
    /**
     * Assigned on each accepted session-config: true when at least one of the ten extension
     * children appeared; session-timeout does not count.
     */
    private boolean anyNaSessionExtensionsExist = false;

    /**
     * Reads one servlet-mapping element, collecting servlet-name and url-pattern, then classifies
     * the pattern and stores it in one of four mapping kinds. Nothing is stored when either value
     * is missing.
     */
    private void parseServletMapping(Node elem, String fileName) {
        String servletName = null;
        String urlPattern = null;

        // process only known sub-elements and ignore comments or whitespace
        NodeList nodeList = elem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            // A servlet-name whose first child is rejected by containsOnlyPCData leaves
            // servletName null, so a later servlet-name in the same mapping is accepted instead of
            // being reported as extra.
            if (node.getNodeName().equals("servlet-name")) {
                if (servletName != null) {
                    Object[] args = { "servlet-mapping", "servlet-name" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), fileName);
                } else {
                    // Only the first child node is read, so text split across several children
                    // contributes only its first piece.
                    Node data = node.getFirstChild();
                    if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                        servletName = data.getNodeValue().trim();
                    }
                }
            } else if (node.getNodeName().equals("url-pattern")) {
                if (urlPattern != null) {
                    Object[] args = { "servlet-mapping", "url-pattern" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), fileName);
                } else {
                    Node data = node.getFirstChild();
                    if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                        urlPattern = data.getNodeValue().trim();
                    }
                }
            } else if (!node.getNodeName().equals("#text") &&
                       !node.getNodeName().equals("#comment")) {
                Object[] args = { "servlet-mapping", node.getNodeName() };
                logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args),
                    fileName);
            }
        }

        // servlet-name is checked first, so when both values are missing only the servlet-name
        // error is logged.
        if (servletName == null) {
            Object[] args = { "servlet-mapping", "servlet-name" };
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_MISSING_TAG"), args), fileName);
            return;
        } else if (urlPattern == null) {
            Object[] args = { "servlet-mapping", "url-pattern" };
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_MISSING_TAG"), args), fileName);
            return;
        }

        // suffix mapping: *.xyz
        if (urlPattern.startsWith("*.")) {
            int i = 0;
            // Insertion keeps the list ordered by length, longest first; because the test is
            // strictly greater, a new pattern lands after existing ones of equal length. Example:
            // with "*.html" and "*.js" (lengths 6 and 4), adding "*.jsp" (5) fails at index 0
            // because 5 > 6 is false, succeeds at index 1, and gives "*.html", "*.jsp", "*.js".
            for (int size = suffixAliases.size(); i < size; i++) {
                String s = (String)suffixAliases.elementAt(i);
                if (urlPattern.length() > s.length()) {
                    suffixAliases.insertElementAt(urlPattern, i);
                    suffixServlets.insertElementAt(servletName, i);
                    break;
                }
            }
            // After an insertion the size has grown past i, so this holds only when no shorter
            // entry was found, including an empty list, and the pattern is appended at the end.
            if (i == suffixAliases.size()) {
                suffixAliases.addElement(urlPattern);
                suffixServlets.addElement(servletName);
            }

        // prefix mapping: /ppp/*
        } else if (urlPattern.endsWith("/*")) {
            if (!urlPattern.startsWith("/")) {
                urlPattern = '/' + urlPattern;
            }
            int i = 0;
            for (int size = prefixAliases.size(); i < size; i++) {
                String s = (String)prefixAliases.elementAt(i);
                if (urlPattern.length() > s.length()) {
                    prefixAliases.insertElementAt(urlPattern, i);
                    // The canonical form is inserted at the same index i, keeping prefixAliases,
                    // prefixAliasesInternal and prefixServlets aligned.
                    prefixAliasesInternal.insertElementAt(
                        CanonicalizePath(urlPattern), i);
                    prefixServlets.insertElementAt(servletName, i);
                    break;
                }
            }
            // Reached only when the loop ran to the end without inserting, including when the list
            // was empty.
            if (i == prefixAliases.size()) {
                prefixAliases.addElement(urlPattern);
                prefixAliasesInternal.addElement(CanonicalizePath(urlPattern));
                prefixServlets.addElement(servletName);
            }

        // default mapping: /
        } else if (urlPattern.equals("/")) {
            defaultServlet = servletName;

        // exact mapping: /ppp
        } else {
            // Any pattern not caught above is an exact path, for example "index.html" becomes
            // "/index.html"; a pattern already present is inserted again after its equal-length
            // entries.
            if (!urlPattern.startsWith("/")) {
                urlPattern = '/' + urlPattern;
            }
            int i = 0;
            for (int size = exactAliases.size(); i < size; i++) {
                String s = (String)exactAliases.elementAt(i);
                if (urlPattern.length() > s.length()) {
                    exactAliases.insertElementAt(urlPattern, i);
                    exactAliasesInternal.insertElementAt(
                        CanonicalizePath(urlPattern), i);
                    exactServlets.insertElementAt(servletName, i);
                    break;
                }
            }
            // Appending to all three vectors here keeps the index alignment the loop above relies
            // on.
            if (i == exactAliases.size()) {
                exactAliases.addElement(urlPattern);
                exactAliasesInternal.addElement(CanonicalizePath(urlPattern));
                exactServlets.addElement(servletName);
            }
        }
    }

    /**
     * Reads the accepted session-config element into the parsed fields. The local flags record
     * which children have been seen so a repeat can be reported, and after the loop they set the
     * two extension summary fields.
     */
    private void parseSessionConfig(Node elem, String fileName) {
        boolean sessionTimeoutFound = false;
        boolean invalidationIntervalFound = false;
        boolean swapIntervalFound = false;
        boolean swapDirectoryFound = false;
        boolean maxSessionsFound = false;
        boolean maxResidentsFound = false;
        boolean persistenceFound = false;
        boolean cookiesFound = false;
        boolean protoSwitchFound = false;
        boolean urlRewritingFound = false;
        boolean sessionTrackingFound = false;

        // only the first occurrence of session config is used
        if (haveSessionConfig) {
            Object[] args = { "web-app", "session-config" };
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), fileName);
            return;
        } else {
            haveSessionConfig = true;
        }

        // process only known sub-elements and ignore comments or whitespace
        NodeList nodeList = elem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            // session-timeout is the only child handled here that is left out of the extension
            // checks after the loop.
            if (node.getNodeName().equals("session-timeout")) {
                if (sessionTimeoutFound) {
                    Object[] args =
                        { "session-config", "session-timeout" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                sessionTimeoutFound = true;
                Node data = node.getFirstChild();
                // Integer.parseInt runs on the trimmed text, so " 45 " gives 45, while "45m" or an
                // empty string throws NumberFormatException, which is logged and leaves the
                // previous value.
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    try {
                        parsedSessionTimeout =
                            Integer.parseInt(data.getNodeValue().trim());
                    } catch (NumberFormatException e) {
                        Object[] args = { "session-timeout" };
                        logError(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"),
                            args), fileName);
                    }
                }
            } else if (node.getNodeName().equals("invalidation-interval")) {
                if (invalidationIntervalFound) {
                    Object[] args =
                        { "session-config", "invalidation-interval" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                invalidationIntervalFound = true;
                Node data = node.getFirstChild();
                // Same handling as session-timeout: parsed text replaces the field, bad text is
                // logged and ignored.
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    try {
                        parsedInvalidationInterval =
                            Integer.parseInt(data.getNodeValue().trim());
                    } catch (NumberFormatException e) {
                        Object[] args = { "invalidation-interval" };
                        logError(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"),
                            args), fileName);
                    }
                }
            } else if (node.getNodeName().equals("swap-interval")) {
                if (swapIntervalFound) {
                    Object[] args =
                        { "session-config", "swap-interval" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                swapIntervalFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    try {
                        parsedSwapInterval =
                            Integer.parseInt(data.getNodeValue().trim());
                    } catch (NumberFormatException e) {
                        Object[] args = { "swap-interval" };
                        logError(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"),
                            args), fileName);
                    }
                }
            } else if (node.getNodeName().equals("swap-directory")) {
                if (swapDirectoryFound) {
                    Object[] args =
                        { "session-config", "swap-directory" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                swapDirectoryFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    // Any text is accepted here; there is no check that the directory exists.
                    parsedSwapDirectory = data.getNodeValue().trim();
                }
            } else if (node.getNodeName().equals("max-sessions")) {
                if (maxSessionsFound) {
                    Object[] args =
                        { "session-config", "max-sessions" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                maxSessionsFound = true;
                Node data = node.getFirstChild();
                // A value such as "-1" parses and is stored as-is; no range is enforced here.
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    try {
                        parsedMaxSessions =
                            Integer.parseInt(data.getNodeValue().trim());
                    } catch (NumberFormatException e) {
                        Object[] args = { "max-sessions" };
                        logError(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"),
                            args), fileName);
                    }
                }
            } else if (node.getNodeName().equals("max-residents")) {
                if (maxResidentsFound) {
                    Object[] args =
                        { "session-config", "max-residents" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                maxResidentsFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    try {
                        parsedMaxResidents =
                            Integer.parseInt(data.getNodeValue().trim());
                    } catch (NumberFormatException e) {
                        Object[] args = { "max-residents" };
                        logError(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"),
                            args), fileName);
                    }
                }
            } else if (node.getNodeName().equals("persistence")) {
                if (persistenceFound) {
                    Object[] args =
                        { "session-config", "persistence" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                persistenceFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    // Trimming first means " False " still matches the comparison below.
                    String s = data.getNodeValue().trim();
                    // only "false" (ignore case, ignore whitespace)
                    // will disable persistence; everything else will enable it
                    if (s.equalsIgnoreCase("false")) {
                        parsedPersistence = false;
                    } else {
                        parsedPersistence = true;
                    }
                }
            } else if (node.getNodeName().equals("cookies")) {
                if (cookiesFound) {
                    Object[] args =
                        { "session-config", "cookies" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                cookiesFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    // only "false" (ignore case, ignore whitespace)
                    // will disable cookies; everything else will enable them
                    String s = data.getNodeValue().trim();
                    if (s.equalsIgnoreCase("false")) {
                        parsedCookies = false;
                    } else {
                        parsedCookies = true;
                    }
                }
            } else if (node.getNodeName().equals("protocol-switch-rewriting")) {
                if (protoSwitchFound) {
                    Object[] args =
                        { "session-config", "protocol-switch-rewriting" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                protoSwitchFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    // only "true" (ignore case, ignore whitespace)
                    // will enable protocol switch; everything else will disable it
                    String s = data.getNodeValue().trim();
                    if (s.equalsIgnoreCase("true")) {
                        parsedProtSwitch = true;
                    } else {
                        parsedProtSwitch = false;
                    }
                }
            } else if (node.getNodeName().equals("url-rewriting")) {
                if (urlRewritingFound) {
                    Object[] args =
                        { "session-config", "url-rewriting" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                urlRewritingFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    // only "false" (ignore case, ignore whitespace)
                    // will disable URL rewriting; everything else will enable it
                    String s = data.getNodeValue().trim();
                    if (s.equalsIgnoreCase("false")){
                        parsedUrlRewrite = false;
                    } else {
                        parsedUrlRewrite = true;
                    }
                }
            } else if (node.getNodeName().equals("session-tracking")) {
                if (sessionTrackingFound) {
                    Object[] args =
                        { "session-config", "session-tracking" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                    break;
                }
                sessionTrackingFound = true;
                Node data = node.getFirstChild();
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    // only "false" (ignore case, ignore whitespace)
                    // will disable session tracking; everything else
                    // will enable it
                    String s = data.getNodeValue().trim();
                    if (s.equalsIgnoreCase("false")){
                        parsedSessionTracking = false;
                    } else {
                        parsedSessionTracking = true;
                    }
                }

            // Only log errors for invalid sub-elements when the extensions
            // are not enabled.
            } else if (!naExtensionsEnabled &&
                       !node.getNodeName().equals("#text") &&
                       !node.getNodeName().equals("#comment")) {
                Object[] args = { "session-config", node.getNodeName() };
                logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args),
                    fileName);
            }
        }

        // The first test is to determine if all NA session settings
        // are present.  The second test is to detect if any of them
        // are present.
        if ( naExtensionsEnabled && invalidationIntervalFound &&
             swapIntervalFound && swapDirectoryFound && maxSessionsFound &&
             maxResidentsFound && persistenceFound && cookiesFound &&
             protoSwitchFound && urlRewritingFound && sessionTrackingFound ) {
            // session-timeout is not required for this; since the flag is only ever cleared, one
            // complete session-config leaves it false.
            ddMissingNaExtensions = false;
        }

        // Unlike the test above, this ignores naExtensionsEnabled, so extension children are
        // counted even when the extensions are off.
        anyNaSessionExtensionsExist = invalidationIntervalFound ||
            swapIntervalFound || swapDirectoryFound || maxSessionsFound ||
            maxResidentsFound || persistenceFound || cookiesFound ||
            protoSwitchFound || urlRewritingFound || sessionTrackingFound;
    }

    /**
     * Reads one mime-mapping element into mimeMapping; both extension and mime-type are required,
     * extension is checked first, and a repeated child is reported while the first value is kept.
     */
    private void parseMimeMapping(Node elem, String fileName) {
        String extension = null;
        String mimeType = null;

        // process only known sub-elements and ignore comments or whitespace
        NodeList nodeList = elem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);

            if (node.getNodeName().equals("extension")) {
                if (extension != null) {
                    Object[] args =
                        { "mime-mapping", "extension" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                } else {
                    Node data = node.getFirstChild();
                    if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                        extension = data.getNodeValue().trim();
                    }
                }
            } else if (node.getNodeName().equals("mime-type")) {
                if (mimeType != null) {
                    Object[] args =
                        { "mime-mapping", "mime-type" };
                    logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args),
                        fileName);
                } else {
                    Node data = node.getFirstChild();
                    if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                        mimeType = data.getNodeValue().trim();
                    }
                }
            } else if (!node.getNodeName().equals("#text") &&
                       !node.getNodeName().equals("#comment")) {
                Object[] args =
                    { "mime-mapping", node.getNodeName() };
                logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args),
                    fileName);
            }
        }

        // When either value is missing nothing is added to mimeMapping.
        if (extension == null) {
            Object[] args =
                { "mime-mapping", "extension" };
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_MISSING_TAG"), args), fileName);
            return;
        } else if (mimeType == null) {
            Object[] args =
                { "mime-mapping", "mime-type" };
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_MISSING_TAG"), args), fileName);
            return;
        }

        // auto-strip a leading '.' if present
        if (extension.startsWith(".")) {
            mimeMapping.put(extension.substring(1), mimeType);
        } else {
            mimeMapping.put(extension, mimeType);
        }
    }

    /**
     * Fills welcomeFiles from welcome-file children in document order; unlike the mapping
     * elements, several welcome-file children are expected and each one is appended.
     */
    private void parseWelcomeFileList(Node elem, String fileName) {
        // there should only be one welcome-file-list, ignore any others
        if (welcomeFiles.size() > 0) {
            Object[] args =
                { "web-app", "welcome-file-list" };
            logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), fileName);
            return;
        }

        // process only known sub-elements and ignore comments or whitespace
        NodeList nodeList = elem.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeName().equals("welcome-file")) {
                Node data = node.getFirstChild();
                // An empty welcome-file whose first child is rejected by containsOnlyPCData adds
                // nothing and logs nothing.
                if (containsOnlyPCData(data) && data.getNodeValue()!=null) {
                    String welcomeFile = data.getNodeValue().trim();
                    welcomeFiles.addElement(welcomeFile);
                    // file names starting or ending with a '/' character
                    // are kept but reported as errors
                    if (welcomeFile.startsWith("/") ||
                        welcomeFile.endsWith("/")) {
                        Object[] args = { welcomeFile };
                        logError(MessageFormat.format(
                            ErrorMsg.getMessage("ERR_BAD_WELCOME_FILE"), args),
                            fileName);
                    }
                }
            } else if (!node.getNodeName().equals("#text") &&
                       !node.getNodeName().equals("#comment")) {
                Object[] args =
                    { "welcome-file-list", node.getNodeName() };
                logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args),
                    fileName);
            }
        }
    }
}
