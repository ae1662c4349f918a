/*
 * Holds settings read from a web application's deployment descriptor and builds them from DOM
 * element nodes: error pages, tag library mappings, resource-env-ref and resource-ref entries, and
 * security constraints. Each private parse method takes one element node plus ddPath, walks its
 * child nodes, keeps the trimmed text of each expected child, and passes each problem it detects
 * (a repeated, unknown or missing child, or an empty element where it checks for one) to logError
 * together with ddPath. Whitespace text and comment nodes are skipped everywhere, so only element
 * children count. A method stores a result in the shared fields only when its required children
 * are present, so a bad element is reported and dropped while the caller can go on with the next
 * one. Entries keyed by name or URI replace earlier ones in the hashtables, while the vectors keep
 * every accepted entry in document order.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The public vectors and private hashtables declared here are the only state the parse methods
 * below write to; each method appends to or puts into them directly and returns nothing.
 */
public final class ApplicationInfo implements InfoIntf
{
  public String description = null;
  /**
   * errorCode, errorPageForCode and errorPageForCodeInternal are parallel: parseErrorPage appends
   * to all three in one step, so index i in each refers to the same error-page element.
   */
  public Vector errorCode = new Vector();
  public Vector errorPageForCode = new Vector();
  public Vector errorPageForCodeInternal = new Vector();
  /**
   * errorException, errorPageForException and errorPageForExceptionInternal form a second parallel
   * set, appended together for error pages keyed by exception type.
   */
  public Vector errorException = new Vector();
  public Vector errorPageForException = new Vector();
  public Vector errorPageForExceptionInternal = new Vector();

  /**
   * Maps each taglib-uri as written to its taglib-location; a repeated URI replaces the earlier
   * location.
   */
  private Hashtable taglibs = new Hashtable();
  /**
   * Both the key and the value pass through CanonicalizePath, and this table is filled in the same
   * step as taglibs.
   */
  private Hashtable taglibsInternal = new Hashtable();  // Canonical path
  /**
   * Maps resource-env-ref-name to the ResourceEnvRef built for it; a later entry with the same
   * name replaces the earlier one.
   */
  private Hashtable resourceEnvRefs = new Hashtable();
  
  /**
   * Maps res-ref-name to its ResourceRef, with the same replace-on-repeat behaviour as
   * resourceEnvRefs.
   */
  private Hashtable resourceRefs = new Hashtable();
  /**
   * Vector(0, 1) starts with no storage and grows by one slot whenever it fills; each accepted
   * security-constraint element adds one SecurityConstraint in document order.
   */
  public Vector securityConstraints = new Vector(0, 1);

    /**
     * Reads one error-page element: takes the first error-code, exception-type and location
     * children, then requires a location and exactly one of code or exception type. For example,
     * error-code 404 with location /nf.jsp appends "404" to errorCode, "/nf.jsp" to
     * errorPageForCode and CanonicalizePath("/nf.jsp") to errorPageForCodeInternal.
     */
    private void parseErrorPage (Node n, String ddPath)
    {
      String code = null;
      String exceptionType = null;
      String location = null;
      Object[] args;

      NodeList childNodeList = n.getChildNodes();
      for (int j = 0; j < childNodeList.getLength(); j++) {
        Node childNode = childNodeList.item(j);
        if (childNode.getNodeName().equals("error-code")) {
          // A repeated error-code is reported and ignored, so the first value wins; exception-type
          // behaves the same way.
          if (code != null) {
            args = new Object[] {"error-page", "error-code"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          } else {
            // Text is kept only when containsOnlyPCData accepts the first child and that child has
            // a value; otherwise code stays null and is later treated as absent.
            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
              code = textNode.getNodeValue().trim();
          }
        } else if (childNode.getNodeName().equals("exception-type")) {
          if (exceptionType != null) {
            args = new Object[] {"error-page", "exception-type"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          } else {
            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
              exceptionType = textNode.getNodeValue().trim();
          }
        } else if (childNode.getNodeName().equals("location")) {
          if (location != null) {
            args = new Object[] {"error-page", "location"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            // A second location is reported and ends the scan, so children after it are not
            // examined; the first location is still used.
            break;
          } else {
            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
              location = textNode.getNodeValue().trim();
          }
        } else if (!childNode.getNodeName().equals("#text") &&
          !childNode.getNodeName().equals("#comment")) {
          // Any element child other than the three expected names is reported as an invalid
          // sub-element, and the loop carries on with the next child.
          args = new Object[] {"error-page", childNode.getNodeName()};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
      }
      // Location is checked first, so an element missing both location and code reports only the
      // missing location and stores nothing.
      if (location == null) {
        args = new Object[] {"error-page", "location"};
        logError(MessageFormat.format(
          ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
        return;
      }
      // Exactly one of error-code and exception-type must be present: neither gives
      // ERR_BAD_ERR_PAGE_TAG1, both give ERR_BAD_ERR_PAGE_TAG2, and in either case no vector is
      // touched.
      if (code == null) {
        if (exceptionType == null) {
          logError(ErrorMsg.getMessage("ERR_BAD_ERR_PAGE_TAG1"), ddPath);
          return;
        }
        // All three exception vectors are appended in one step so their indices stay aligned.
        errorException.addElement(exceptionType);
        errorPageForException.addElement(location);
        errorPageForExceptionInternal
          .addElement(ApplicationInfo.CanonicalizePath(location));
      } else {
        if (exceptionType != null) {
          logError(ErrorMsg.getMessage("ERR_BAD_ERR_PAGE_TAG2"), ddPath);
          return;
        }
        errorCode.addElement(code);
        errorPageForCode.addElement(location);
        errorPageForCodeInternal
          .addElement(ApplicationInfo.CanonicalizePath(location));
      }
    }

    /**
     * Reads one taglib element through its NodeList, keeping the first taglib-uri and
     * taglib-location; both are required, and the URI is checked first, so each element reports at
     * most one missing tag.
     */
    private void parseTagLib (Node n, String ddPath)
    {
      String uri = null;
      String location = null;
      Object[] args;

      NodeList childNodeList = n.getChildNodes();
      for (int j = 0; j < childNodeList.getLength(); j++) {
        Node childNode = childNodeList.item(j);
        if (childNode.getNodeName().equals("taglib-uri")) {
          if (uri != null) {
            args = new Object[] {"taglib", "taglib-uri"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          } else {
            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
              uri = textNode.getNodeValue().trim();
          }
        } else if (childNode.getNodeName().equals("taglib-location")) {
          if (location != null) {
            args = new Object[] {"taglib", "taglib-location"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            // As with error-page locations, a second taglib-location is reported and stops the
            // scan, leaving the first one in place.
            break;
          } else {
            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
              location = textNode.getNodeValue().trim();
          }
        } else if (!childNode.getNodeName().equals("#text") &&
          !childNode.getNodeName().equals("#comment")) {
          args = new Object[] {"taglib", childNode.getNodeName()};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
        }
      }
      if (uri == null) {
        args = new Object[] {"taglib", "taglib-uri"};
        logError(MessageFormat.format(
          ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
        return;
      }
      if (location == null) {
        args = new Object[] {"taglib", "taglib-location"};
        logError(MessageFormat.format(
          ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
        return;
      }
      // Both tables are updated together; Hashtable.put replaces any entry already under the same
      // key, so a repeated URI keeps the location from the last valid taglib element.
      taglibs.put(uri, location);
      taglibsInternal.put(ApplicationInfo.CanonicalizePath(uri),
        ApplicationInfo.CanonicalizePath(location));
    }

  /**
   * Walks the children of one resource-env-ref by sibling links rather than a NodeList; name and
   * type are required, while description is optional and stays null when absent.
   */
  private void parseResourceEnvRef(Node n, String ddPath)
  {
    String name = null;
    String type = null;
    // This local shadows the public description field, so the field is not changed by this method.
    String description = null;
    Object[] args;
    Node currentNode = n.getFirstChild();
    // Only an element with no child nodes at all is reported as empty; one holding only whitespace
    // has a text child when the parser keeps whitespace, passes this check and then fails the
    // missing-name check below.
    if (currentNode == null) {
      args = new Object[] {"resource-env-ref"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
      return;
    }

    // A do-while works here because currentNode was checked non-null above; the loop ends when
    // getNextSibling returns null.
    do {
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("resource-env-ref-name")) {
        if (name != null) {
          args = new Object[] {"resource-env-ref", "resource-env-ref-name"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            name = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("resource-env-ref-type")) {
        if (type != null) {
          args = new Object[] {"resource-env-ref", "resource-env-ref-type"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            type = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("description")) {
        if (description != null) {
          args = new Object[] {"resource-env-ref", "description"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            description = textNode.getNodeValue().trim();
        }
      } else if (!currentNodeName.equals("#text") &&
        !currentNodeName.equals("#comment")) {
        args = new Object[] {"resource-env-ref", currentNodeName};
        logError(MessageFormat.format(
          ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } while ((currentNode = currentNode.getNextSibling()) != null);

    // Name is checked before type, so at most one missing tag is reported and nothing is stored.
    if (name == null) {
      args = new Object[] {"resource-env-ref", "resource-env-ref-name"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      return;
    }
    if (type == null) {
      args = new Object[] {"resource-env-ref", "resource-env-ref-type"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      return;
    }
    // The description passed on may be null when the element had none.
    ResourceEnvRef ref = new ResourceEnvRef(name, type);
    ref.setDescription(description);
    resourceEnvRefs.put(name, ref);
  }

  /**
   * Uses the same sibling walk as parseResourceEnvRef for a resource-ref element; res-ref-name,
   * res-type and res-auth are required and checked in that order, while description and
   * res-sharing-scope are optional and passed on as null when absent.
   */
  private void parseResourceRef(Node n, String ddPath)
  {
    String name = null;
    String type = null;
    String auth = null;
    // This local also shadows the public description field.
    String description = null;
    String scope = null;
    Object[] args;

    Node currentNode = n.getFirstChild();
    if (currentNode == null) {
      args = new Object[] {"resource-ref"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
      return;
    }

    do {
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("res-ref-name")) {
        if (name != null) {
          args = new Object[] {"resource-ref", "res-ref-name"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            name = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("res-type")) {
        if (type != null) {
          args = new Object[] {"resource-ref", "res-type"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            type = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("res-auth")) {
        if (auth != null) {
          args = new Object[] {"resource-ref", "res-auth"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            auth = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("description")) {
        if (description != null) {
          args = new Object[] {"resource-ref", "description"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            description = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("res-sharing-scope")) {
        if (scope != null) {
          args = new Object[] {"resource-ref", "res-sharing-scope"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            scope = textNode.getNodeValue().trim();
        }
      } else if (!currentNodeName.equals("#text") &&
        !currentNodeName.equals("#comment")) {
        args = new Object[] {"resource-ref", currentNodeName};
        logError(MessageFormat.format(
          ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } while ((currentNode = currentNode.getNextSibling()) != null);
    // Only the first missing required tag is reported, because each check returns at once.
    if (name == null) {
      args = new Object[] {"resource-ref", "res-ref-name"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      return;
    }
    if (type == null) {
      args = new Object[] {"resource-ref", "res-type"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      return;
    }
    if (auth == null) {
      args = new Object[] {"resource-ref", "res-auth"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      return;
    }
    // A repeated res-ref-name replaces the earlier ResourceRef in resourceRefs.
    ResourceRef ref = new ResourceRef(name, type, auth);
    ref.setDescription(description);
    ref.setScope(scope);
    resourceRefs.put(name, ref);
  }

  /**
   * Builds one SecurityConstraint from its children: any number of web-resource-collection
   * elements, at most one auth-constraint and one user-data-constraint, and a display-name. A
   * fault inside a child drops only that child, but the constraint itself is stored only if at
   * least one collection is accepted.
   */
  private void parseSecurityConstraint(Node n, String ddPath)
  {
    // Collects each valid web-resource-collection in document order and is handed to the
    // SecurityConstraint at the end.
    Vector webResourceCollections = new Vector();
    AuthConstraint authConstraint = null;
    UserDataConstraint userDataConstraint = null;
    String displayName = null;
    Object[] args;

    Node currentNode = n.getFirstChild();
    if (currentNode == null) {
      args = new Object[] {"security-constraint"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
      return;
    }

    do {
      String currentNodeName = currentNode.getNodeName();
      // display-name has no repeat check, so a later valid display-name overwrites an earlier one.
      if (currentNodeName.equals("display-name")) {
        Node currentSubNode = currentNode.getFirstChild();
        if (currentSubNode == null) {
          args = new Object[] {"display-name"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
        } else {
          // textNode is the same node as currentSubNode, read again from currentNode.
          Node textNode = currentNode.getFirstChild();
          if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null)
            displayName = textNode.getNodeValue().trim();
        }
      } else if (currentNodeName.equals("web-resource-collection")) {
        // An empty collection is reported but does not stop the other children from being parsed.
        Node currentSubNode = currentNode.getFirstChild();
        if (currentSubNode == null) {
          args = new Object[] {"web-resource-collection"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
        } else {
          String webResourceName = null;
          // url-pattern and http-method may repeat, and each valid one is appended, so a
          // collection with no http-method child gets an empty httpMethods vector rather than
          // null.
          Vector urlPatterns = new Vector(0, 1);          
          Vector httpMethods = new Vector(0, 1);
          String description = null;
          do {
            String currentSubNodeName = currentSubNode.getNodeName();
            if (currentSubNodeName.equals("web-resource-name")) {
              if (webResourceName != null) {
                args = new Object[] {"web-resource-collection", "web-resource-name"};
                logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
              } else {
                Node textNode = currentSubNode.getFirstChild();
                if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                  webResourceName = textNode.getNodeValue().trim();
                }
              }
            } else if (currentSubNodeName.equals("url-pattern")) {
              Node textNode = currentSubNode.getFirstChild();
              if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                urlPatterns.addElement(textNode.getNodeValue().trim());
              }
            } else if (currentSubNodeName.equals("http-method")) {
              Node textNode = currentSubNode.getFirstChild();
              if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                httpMethods.addElement(textNode.getNodeValue().trim());
              }
            } else if (currentSubNodeName.equals("description")) {
              if (description != null) {
                args = new Object[] {"web-resource-collection", "description"};
                logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
              } else {
                Node textNode = currentSubNode.getFirstChild();
                if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                  description = textNode.getNodeValue().trim();
                }
              }
            } else if (!currentSubNodeName.equals("#text") &&
              !currentSubNodeName.equals("#comment")) {
              args = new Object[] {"web-resource-collection", currentSubNodeName};
              logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
            }
          } while ((currentSubNode = currentSubNode.getNextSibling()) != null);
          // A collection without web-resource-name is reported and dropped, while the other
          // collections of this constraint are kept.
          if (webResourceName == null) {
            args = new Object[] {"web-resource-collection", "web-resource-name"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
          } else {
            WebResourceCollection collection = 
                        new WebResourceCollection(webResourceName);
            collection.setUrlPatterns(urlPatterns);          
            collection.setHttpMethods(httpMethods);
            collection.setDescription(description);
            webResourceCollections.addElement(collection);
          }
        }
      } else if (currentNodeName.equals("auth-constraint")) {
        // authConstraint stays null when there is no auth-constraint child; once one is seen it is
        // non-null, and that is how a second one is detected and reported below.
        if (authConstraint == null) {
          // Create authConstraint object, even if there are no roles
          authConstraint = new AuthConstraint();
          Node currentSubNode = currentNode.getFirstChild();
          Vector roleNames = new Vector(0, 1);         
          String description = null;
          if (currentSubNode != null) {
            do {
              String currentSubNodeName = currentSubNode.getNodeName();
              if (currentSubNodeName.equals("role-name")) {
                Node textNode = currentSubNode.getFirstChild();
                if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                  roleNames.addElement(textNode.getNodeValue().trim());
                }
              } else if (currentSubNodeName.equals("description")) {
                // The description already stored on authConstraint serves as the repeat check, so
                // the first description wins.
                if (authConstraint.getDescription() != null) {
                  args = new Object[] {"auth-constraint", "description"};
                  logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                  Node textNode = currentSubNode.getFirstChild();
                  if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                    authConstraint.setDescription(textNode.getNodeValue().trim());
                  }
                }
              } else if (!currentSubNodeName.equals("#text") &&
                !currentSubNodeName.equals("#comment")) {
                args = new Object[] {"auth-constraint", currentSubNodeName};
                logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
              }
            } while ((currentSubNode = currentSubNode.getNextSibling()) != null);
          }
          // roleNames may be empty, for example for an empty auth-constraint element, which gives
          // an AuthConstraint with no roles rather than a null one.
          authConstraint.setRoleNames(roleNames);
          Enumeration newroles = roleNames.elements();
          while (newroles.hasMoreElements()) {
            String s = (String) newroles.nextElement();
          }
        } else {
          args = new Object[] {"security-constraint", "auth-constraint"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        }
      } else if (currentNodeName.equals("user-data-constraint")) {
        // userDataConstraint is set only after a valid transport-guarantee, so when one
        // user-data-constraint fails, a later one in the same constraint is still parsed.
        if (userDataConstraint != null) {
          args = new Object[] {"security-constraint", "user-data-constraint"};
          logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        } else {
          String transportGuarantee = null;
          String description = null;          
          Node currentSubNode = currentNode.getFirstChild();
          if (currentSubNode == null) {
            // An empty user-data-constraint is reported with ERR_EMPTY_TOP_TAG and leaves
            // userDataConstraint null.
            args = new Object[] {"user-data-constraint", "description"};
            logError(MessageFormat.format(
              ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
          } else {
            do {
              String currentSubNodeName = currentSubNode.getNodeName();
              if (currentSubNodeName.equals("transport-guarantee")) {
                if (transportGuarantee != null) {
                  args = new Object[] {"user-data-constraint", "transport-guarantee"};
                  logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                  Node textNode = currentSubNode.getFirstChild();
                  if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                    transportGuarantee = textNode.getNodeValue().trim();
                  }
                }
              } else if (currentSubNodeName.equals("description")) {
                if (description != null) {
                  args = new Object[] {"user-data-constraint", "description"};
                  logError(MessageFormat.format(
                    ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                } else {
                  Node textNode = currentSubNode.getFirstChild();
                  if (containsOnlyPCData(textNode) && textNode.getNodeValue() != null) {
                    description = textNode.getNodeValue().trim();
                  }
                }
              } else if (!currentSubNodeName.equals("#text") &&
                !currentSubNodeName.equals("#comment")) {
                args = new Object[] {"user-data-constraint", currentSubNodeName};
                logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
              }
            } while ((currentSubNode = currentSubNode.getNextSibling()) != null);
            // transport-guarantee is required and description is optional; without it the element
            // is reported and nothing is kept.
            if (transportGuarantee == null) {
              args = new Object[] {"user-data-constraint", "transport-guarantee"};
              logError(MessageFormat.format(
                ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
            } else {
              userDataConstraint = new UserDataConstraint(transportGuarantee);
              userDataConstraint.setDescription(description);
            }
          }
        }
      } else if (!currentNodeName.equals("#text") &&
          !currentNodeName.equals("#comment")) {
        args = new Object[] {"security-constraint", currentNodeName};
        logError(MessageFormat.format(
          ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }  
    } while ((currentNode = currentNode.getNextSibling()) != null);
    
    // When every collection was missing or dropped, the whole constraint is discarded, including
    // any auth and user-data constraints parsed above.
    if (webResourceCollections.isEmpty()) {
      args = new Object[] {"security-constraint", "web-resource-name"};
      logError(MessageFormat.format(
        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      return;
    }
    // displayName, authConstraint and userDataConstraint may each still be null when set on the
    // new SecurityConstraint.
    SecurityConstraint sC = 
                   new SecurityConstraint(webResourceCollections);
    sC.setName(displayName);
    sC.setAuthConstraint(authConstraint);
    sC.setUserDataConstraint(userDataConstraint);
    securityConstraints.addElement(sC);
  }
}
