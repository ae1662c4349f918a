package com.seldabex.servletexec;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds what is read from a deployment descriptor: error pages, tag libraries, JSP property
 * groups, resource references and locale encodings. Problems are reported through logError with
 * the descriptor path, and parsing goes on rather than throwing.
 */
public class ApplicationInfo {
    private static final String HTTP_PROTOCOL = "http://";
    /**
     * The three errorCode vectors grow together, one element each per accepted error-page, so
     * index i in each refers to the same entry. The three errorException vectors follow the same
     * rule. Add to or remove from them only in step.
     */
    public Vector errorCode = new Vector();
    public Vector errorPageForCode = new Vector();
    public Vector errorPageForCodeInternal = new Vector();
    public Vector errorException = new Vector();
    public Vector errorPageForException = new Vector();
    public Vector errorPageForExceptionInternal = new Vector();
    private Hashtable taglibs = new Hashtable();
    private Hashtable taglibsInternal = new Hashtable();
    private Vector jspPropertyGroups = new Vector();
    private Hashtable resourceEnvRefs = new Hashtable();
    private Hashtable resourceRefs = new Hashtable();
    /**
     * Maps locale to encoding. A later mapping for the same locale replaces the earlier one.
     */
    public Hashtable localeEncoding = new Hashtable();

    /**
     * Reads one error-page element. It needs a location and exactly one of error-code or
     * exception-type. A repeated child is logged and the first value is kept.
     */
    private void parseErrorPage(Node n, String ddPath) {
        String code = null;
        String exceptionType = null;
        String location = null;
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("error-code")) {
                if (code != null) {
                    Object[] args = { "error-page", "error-code" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = childNode.getFirstChild();
                // getNodeValue is called only after containsOnlyPCData accepts the node, so that
                // check has to stay first. A child that fails either test is skipped without a
                // message and counts as absent.
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                code = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("exception-type")) {
                if (exceptionType != null) {
                    Object[] args = { "error-page", "exception-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                exceptionType = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("location")) {
                if (location != null) {
                    Object[] args = { "error-page", "location" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                location = textNode.getNodeValue().trim();
                continue;
            }
            // Whitespace between elements and XML comments appear as "#text" and "#comment" nodes.
            // They are skipped quietly, while any other unknown child is logged and the scan goes
            // on.
            if (childNode.getNodeName().equals("#text") || childNode.getNodeName().equals("#comment")) {
                continue;
            }
            Object[] args = { "error-page", childNode.getNodeName() };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
        // Location is checked first, so an entry without one is dropped whatever else it has.
        if (location == null) {
            Object[] args = { "error-page", "location" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        // Neither code nor exception-type, or both, is an error and nothing is recorded. Otherwise
        // exactly one set of parallel vectors gets a new element.
        if (code == null) {
            if (exceptionType == null) {
                logError(ErrorMsg.getMessage("ERR_BAD_ERR_PAGE_TAG1"), ddPath);
            } else {
                errorException.addElement(exceptionType);
                errorPageForException.addElement(location);
                // The path is kept both as written and in canonical form, in matching positions.
                errorPageForExceptionInternal.addElement(CanonicalizePath(location));
            }
        } else {
            if (exceptionType != null) {
                logError(ErrorMsg.getMessage("ERR_BAD_ERR_PAGE_TAG2"), ddPath);
                return;
            }
            errorCode.addElement(code);
            errorPageForCode.addElement(location);
            errorPageForCodeInternal.addElement(CanonicalizePath(location));
        }
    }

    /**
     * Children of jsp-config are handled in document order. taglib entries go to the taglib maps,
     * and each jsp-property-group becomes one JspPropertyGroup.
     */
    private void parseJspConfig(Node n, String ddPath) {
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("taglib")) {
                parseTagLib(childNode, ddPath);
                continue;
            }
            if (childNode.getNodeName().equals("jsp-property-group")) {
                // Property groups keep document order in a Vector, unlike taglibs, which are keyed
                // by URI.
                jspPropertyGroups.addElement(new JspPropertyGroup(this, childNode, ddPath));
                continue;
            }
            if (childNode.getNodeName().equals("#text") || childNode.getNodeName().equals("#comment"))
                continue;
            Object[] args = { "jsp-config", childNode.getNodeName() };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
    }

    /**
     * Reads one taglib element. It needs both taglib-uri and taglib-location, and a repeated
     * taglib-uri is logged with the first value kept.
     */
    private void parseTagLib(Node n, String ddPath) {
        String uri = null;
        String location = null;
        NodeList childNodeList = n.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {
            Node childNode = childNodeList.item(j);
            if (childNode.getNodeName().equals("taglib-uri")) {
                if (uri != null) {
                    Object[] args = { "taglib", "taglib-uri" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                uri = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("taglib-location")) {
                if (location != null) {
                    Object[] args = { "taglib", "taglib-location" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    break;
                }
                Node textNode = childNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                location = textNode.getNodeValue().trim();
                continue;
            }
            if (childNode.getNodeName().equals("#text") || childNode.getNodeName().equals("#comment"))
                continue;
            Object[] args = { "taglib", childNode.getNodeName() };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
        // Both values must be non-null before the puts below, since Hashtable rejects null keys
        // and values.
        if (uri == null) {
            Object[] args = { "taglib", "taglib-uri" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (location == null) {
            Object[] args = { "taglib", "taglib-location" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        taglibs.put(uri, location);
        // keep the scheme as written and canonicalize only the part after it
        if (uri.toLowerCase().startsWith(HTTP_PROTOCOL))
            taglibsInternal.put(uri.substring(0, HTTP_PROTOCOL.length()) + CanonicalizePath(uri.substring(HTTP_PROTOCOL.length())),
                    CanonicalizePath(location));
        else
            taglibsInternal.put(CanonicalizePath(uri), CanonicalizePath(location));
    }

    /**
     * Walks the locale-encoding-mapping children by sibling links. Each mapping that has both a
     * locale and an encoding is stored in localeEncoding.
     */
    private void parseLocaleEncoding(Node n, String ddPath) {
        String locale = null;
        String encoding = null;
        Node childNode = n.getFirstChild();
        do {
            if (childNode.getNodeName().equals("locale-encoding-mapping")) {
                NodeList cNodeList = childNode.getChildNodes();
                for (int k = 0; k < cNodeList.getLength(); k++) {
                    Node cNode = cNodeList.item(k);
                    if (cNode.getNodeName().equals("locale")) {
                        Node textNode = cNode.getFirstChild();
                        if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                            continue;
                        locale = textNode.getNodeValue().trim();
                        continue;
                    }
                    if (cNode.getNodeName().equals("encoding")) {
                        Node textNode = cNode.getFirstChild();
                        if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                            continue;
                        encoding = textNode.getNodeValue().trim();
                        continue;
                    }
                    if (cNode.getNodeName().equals("#text") || cNode.getNodeName().equals("#comment"))
                        continue;
                    Object[] args = { "locale-encoding-mapping", cNode.getNodeName() };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
                }
                if (locale == null) {
                    Object[] args = { "locale", "locale-encoding-mapping" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
                    return;
                }
                if (encoding == null) {
                    Object[] args = { "encoding", "locale-encoding-mapping" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
                    return;
                }
                localeEncoding.put(locale, encoding);
            } else if (!childNode.getNodeName().equals("#text") && !childNode.getNodeName().equals("#comment")) {
                Object[] args = { "taglib", childNode.getNodeName() };
                logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
        } while ((childNode = childNode.getNextSibling()) != null);
    }

    /**
     * Reads one resource-env-ref element. Name and type are required, the description may stay
     * null, and the result is stored under its name, replacing any earlier entry with that name.
     */
    private void parseResourceEnvRef(Node n, String ddPath) {
        String name = null;
        String type = null;
        String description = null;
        Node currentNode = n.getFirstChild();
        // The do-while below reads currentNode before any null test, so an element with no
        // children has to be stopped here.
        if (currentNode == null) {
            Object[] args = { "resource-env-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }
        // In a do-while, continue jumps to the while condition, so every continue below still
        // moves on to the next sibling.
        do {
            String currentNodeName = currentNode.getNodeName();
            if (currentNodeName.equals("resource-env-ref-name")) {
                if (name != null) {
                    Object[] args = { "resource-env-ref", "resource-env-ref-name" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                name = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("resource-env-ref-type")) {
                if (type != null) {
                    Object[] args = { "resource-env-ref", "resource-env-ref-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                type = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "resource-env-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                description = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("#text") || currentNodeName.equals("#comment"))
                continue;
            Object[] args = { "resource-env-ref", currentNodeName };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        } while ((currentNode = currentNode.getNextSibling()) != null);
        if (name == null) {
            Object[] args = { "resource-env-ref", "resource-env-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (type == null) {
            Object[] args = { "resource-env-ref", "resource-env-ref-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        // setDescription may receive null when no description element was given.
        ResourceEnvRef ref = new ResourceEnvRef(name, type);
        ref.setDescription(description);
        resourceEnvRefs.put(name, ref);
    }

    /**
     * Reads one resource-ref element. res-ref-name, res-type and res-auth are required, while
     * description and res-sharing-scope are optional. A repeated child is logged and the first
     * value is kept.
     */
    private void parseResourceRef(Node n, String ddPath) {
        String name = null;
        String type = null;
        String auth = null;
        String description = null;
        String scope = null;
        // As in parseResourceEnvRef, this guard is needed because the loop dereferences the first
        // child unconditionally.
        Node currentNode = n.getFirstChild();
        if (currentNode == null) {
            Object[] args = { "resource-ref" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
            return;
        }
        do {
            String currentNodeName = currentNode.getNodeName();
            if (currentNodeName.equals("res-ref-name")) {
                if (name != null) {
                    Object[] args = { "resource-ref", "res-ref-name" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                name = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("res-type")) {
                if (type != null) {
                    Object[] args = { "resource-ref", "res-type" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                type = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("res-auth")) {
                if (auth != null) {
                    Object[] args = { "resource-ref", "res-auth" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                auth = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("description")) {
                if (description != null) {
                    Object[] args = { "resource-ref", "description" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                description = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("res-sharing-scope")) {
                if (scope != null) {
                    Object[] args = { "resource-ref", "res-sharing-scope" };
                    logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                    continue;
                }
                Node textNode = currentNode.getFirstChild();
                if (containsOnlyPCData(textNode) == false || textNode.getNodeValue() == null)
                    continue;
                scope = textNode.getNodeValue().trim();
                continue;
            }
            if (currentNodeName.equals("#text") || currentNodeName.equals("#comment"))
                continue;
            Object[] args = { "resource-ref", currentNodeName };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        } while ((currentNode = currentNode.getNextSibling()) != null);
        // Required fields are checked in the order name, type, auth, and only the first one
        // missing is reported.
        if (name == null) {
            Object[] args = { "resource-ref", "res-ref-name" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (type == null) {
            Object[] args = { "resource-ref", "res-type" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        if (auth == null) {
            Object[] args = { "resource-ref", "res-auth" };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            return;
        }
        ResourceRef ref = new ResourceRef(name, type, auth);
        ref.setDescription(description);
        // Scope stays null when res-sharing-scope is absent. No default is applied here.
        ref.setScope(scope);
        // Keyed by res-ref-name, so a second resource-ref with the same name replaces the first.
        resourceRefs.put(name, ref);
    }
}
