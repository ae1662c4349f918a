package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the servlet mappings read from a deployment descriptor, split by url-pattern kind, plus
 * the servlet mapped to "/".
 */
public class ApplicationInfo
{
  public Vector exactAliases = new Vector<>();
  public Vector prefixAliases = new Vector<>();
  public Vector suffixAliases = new Vector<>();
  public String defaultServlet = null;

  /**
   * Reads one init-param element and stores it in initParams keyed by its trimmed name;
   * description is optional. Problems are logged against ddPath, never thrown.
   */
  private void parseInitParams(Node initParamNode, String ddPath, Hashtable initParams)
  {
    String paramName = null;
    String paramValue = null;
    String paramDescr = null;

    Node currentNode = initParamNode.getFirstChild();
    if (currentNode == null) {
      Object[] args = {"init-param"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"),args),ddPath);
      return;
    }

    // A continue inside this do-while still runs the getNextSibling test, so a duplicate tag is
    // skipped and the first value kept.
    do {
      String currentNodeName = currentNode.getNodeName();

      if (currentNodeName.equals("param-name")) {
        if (paramName != null) {
          Object[] args = {"init-param","param-name"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        // If the element's text is not accepted here, the field stays null and is reported as
        // missing after the loop.
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          paramName = textNode.getNodeValue().trim();
        }
      }
      else if (currentNodeName.equals("param-value")) {
        if (paramValue != null) {
          Object[] args = {"init-param","param-value"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          paramValue = textNode.getNodeValue().trim();
        }
      }
      else if (currentNodeName.equals("description")) {
        if (paramDescr != null) {
          Object[] args = {"init-param","description"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          paramDescr = textNode.getNodeValue().trim();
        }
      }
      else if (!currentNodeName.equals("#text") && !currentNodeName.equals("#comment")) {
        Object[] args = {"init-param",currentNodeName};
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
      }

    } while ((currentNode = currentNode.getNextSibling()) != null);

    // Now validate.
    if (paramName == null) {
      Object[] args = {"init-param","param-name"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }
    if (paramValue == null) {
      Object[] args = {"init-param","param-value"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }

    // Now add it.
    initParams.put(paramName,new InitParam(paramName,paramValue,paramDescr));
  }

  /**
   * Reads one security-role-ref element into securityRoles keyed by role-name; role-name and
   * role-link are required.
   */
  private void parseSecurityRoleRef(Node childNode, String ddPath, Hashtable securityRoles)
  {
        String secDescr = null;
        String secName = null;
        String secLink = null;

        // Handle each separately for error checking.
        NodeList secNodeList = childNode.getChildNodes();
        for (int j=0; j < secNodeList.getLength(); j++) {
          Node secNode = secNodeList.item(j);
          if (secNode.getNodeName().equals("description")) {
            if (secDescr != null) {
              Object[] args = {"security-role-ref","description"};
              logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
              // Here a duplicate ends the scan of all remaining children, unlike the other
              // parsers; what was read so far is still validated and may be stored.
              break;
            }
            Node textNode = secNode.getFirstChild();
            if (containsOnlyPCData(textNode) &&
              (textNode.getNodeValue() != null)) {
              secDescr = textNode.getNodeValue().trim();
            }
          }
          else if (secNode.getNodeName().equals("role-name")) {
            if (secName != null) {
              Object[] args = {"security-role-ref","role-name"};
              logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
              break;
            }
            Node textNode = secNode.getFirstChild();
            if (containsOnlyPCData(textNode) &&
              (textNode.getNodeValue() != null)) {
              secName = textNode.getNodeValue().trim();
            }
          }
          else if (secNode.getNodeName().equals("role-link")) {
            if (secLink != null) {
              Object[] args = {"security-role-ref","role-link"};
              logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
              break;
            }
            Node textNode = secNode.getFirstChild();
            if (containsOnlyPCData(textNode) &&
              (textNode.getNodeValue() != null)) {
              secLink = textNode.getNodeValue().trim();
            }
          }
          else if (secNode.getNodeName().equals("#text") || secNode.getNodeName().equals("#comment")) {
            continue;
          }
          else {
            Object[] args = {"security-role-ref",secNode.getNodeName()};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
          }
        }
        if (secName == null) {
          Object[] args = {"security-role-ref","role-name"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
          return;
        }
        if (secLink == null) {
          Object[] args = {"security-role-ref","role-link"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
          return;
        }

        // Now add it.
        securityRoles.put(secName,new SecurityRoleRef(secDescr,secName,secLink));
  }

  /**
   * Sorts one servlet-mapping into defaultServlet or one of the three alias lists by the form of
   * its url-pattern.
   */
  private void parseServletMapping(Node n, String ddPath)
  {
    String servletName = null;
    String urlPattern = null;

    NodeList childNodeList = n.getChildNodes();
    for (int j=0; j < childNodeList.getLength(); j++) {

      Node childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("servlet-name")) {
        if (servletName != null) {
          Object[] args = {"servlet-mapping","servlet-name"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          servletName = textNode.getNodeValue().trim();
        }
      }
      else if (childNode.getNodeName().equals("url-pattern")) {
        if (urlPattern != null) {
          Object[] args = {"servlet-mapping","url-pattern"};
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"),args),ddPath);
          continue;
        }
        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) &&
          (textNode.getNodeValue() != null)) {
          urlPattern = textNode.getNodeValue().trim();
        }
      }
      else if (!childNode.getNodeName().equals("#text") && !childNode.getNodeName().equals("#comment")) {
        Object[] args = {"servlet-mapping",childNode.getNodeName()};
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
      }
    }

    // Now validate.
    if (servletName == null) {
      Object[] args = {"servlet-mapping","servlet-name"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }
    if (urlPattern == null) {
      Object[] args = {"servlet-mapping","url-pattern"};
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"),args),ddPath);
      return;
    }

    // Now add it.

    // A url-pattern of "/" names the application's default servlet.

    if (urlPattern.equals("/")) {
      defaultServlet = servletName;
    }
    else if (urlPattern.startsWith("*.")) {
      ServletMapping.addMapping(suffixAliases,new ServletMapping(servletName,urlPattern));
    } else if (urlPattern.endsWith("/*")) {
      if (!urlPattern.startsWith("/")) {
        urlPattern = "/" + urlPattern;
      }
      ServletMapping.addMapping(prefixAliases,new ServletMapping(servletName,urlPattern));
    } else {
      if (!urlPattern.startsWith("/")) {
        urlPattern = "/" + urlPattern;
      }
      ServletMapping.addMapping(exactAliases,new ServletMapping(servletName,urlPattern));
    }
  }

}
