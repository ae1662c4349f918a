/*
 * Loads a web application's deployment descriptor, WEB-INF/web.xml, into public fields. ReadDD
 * checks the file and parses it with a shared entity resolver. It then hands the root element to
 * processDD, which walks the top-level children and dispatches each known element to a parse
 * method; unknown elements are logged and the walk carries on. The parse methods check their
 * element's children, report duplicates and missing required tags through logError, and store
 * results in the shared tables and vectors. After the walk, processDD appends default mappings,
 * and postProcessDD then cross-checks security roles, so processDD must run first.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Holds the parsed descriptor state for one web application; the alias vectors are filled
 * alongside the servlet-name vectors, so an alias and its servlet share an index.
 */
public final class ApplicationInfo implements InfoIntf {

  /**
   * Static, so one resolver instance is set on every DocumentBuilder this class creates, across
   * all applications.
   */
  private static WebXmlEntityResolver resolver = new WebXmlEntityResolver();

  // Root directory of the web application; WEB-INF is resolved against it
  private String location;

  // Reference to corresponding ServletContext instance
  private ApplServletContext context;

  // DOM representing the web.xml
  private Document parsedXmlDoc;

  // The small-icon associated with the web application
  public String smallIcon = null;

  // The large-icon associated with the web application
  public String largeIcon = null;

  // The display-name associated with this web application
  public String displayName = null;

  // The description associated with this web application
  public String description = null;

  // The distributable flag associated with this web application
  public boolean distributable = false;

  // The context init parameters for this app. The <key,value> pair is
  // <param-name, InitParam object>
  public Hashtable contextParams = new Hashtable();

  // The servlet configurations for this application. The <key,value> pair is
  // <servlet-name, JSServletConfig object>
  public Hashtable servletsPrefs = new Hashtable();

  // The Exact Aliases and internal Exact Aliases
  public Vector exactAliases = new Vector();

  /**
   * Checked instead of exactAliases when deciding whether the "/admin" default mapping is already
   * present.
   */
  public Vector exactAliasesInternal = new Vector();

  // The Prefix Aliases and internal Prefix Aliases (i.e. /servlet/*)
  public Vector prefixAliases = new Vector();

  public Vector prefixAliasesInternal = new Vector();

  // The Suffix Aliases
  public Vector suffixAliases = new Vector();

  // The ServletNames associated with each alias.
  public Vector exactServlets = new Vector();

  public Vector prefixServlets = new Vector();

  /**
   * Index-aligned with suffixAliases; the default "*.jsp" alias is paired here with
   * "JSP10Servlet".
   */
  public Vector suffixServlets = new Vector();

  // The security-constraint elements for this application.
  public Vector securityConstraints = new Vector(0, 1);

  // The security-role elements for this application, keyed by role-name.
  protected Hashtable securityRoles = new Hashtable();

  // The Filters that are initialized for this application.
  public Hashtable filters = new Hashtable();

  /* The ReadDD method checks for the existence of a web.xml file to parse.
   * If the file is not present or readable, no further action is performed
   * and a message is displayed to the console; if it is not readable, an
   * ERR_DD_READ_FAILURE error is also added to the XML parse log. If the
   * file is present and readable, processDD is called to parse it.
   */
  private void ReadDD() {

    // Verify the existence of the web.xml file.
    String ddPath = location + "WEB-INF"
    + ServletExec.FS + "web.xml";
    // ddPath is joined by plain concatenation, so location must already end with a separator; with
    // location "/apps/shop/" and FS "/", ddPath is "/apps/shop/WEB-INF/web.xml".
    try {

      File f = new File(ddPath);
      // A missing web.xml only prints a notice and returns, leaving every field at its default and
      // parsedXmlDoc null.
      if (!f.exists()) {
        Object[] args = {ddPath};
        System.out.println(
          MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"),args)
        );
        return;
      }

      // Verify read access to the web.xml file.
      if (!f.canRead()){
        Object[] args = {ddPath};
        System.out.println(
          MessageFormat.format(
            ErrorMsg.getMessage("ERR_NEED_READ_ACCESS"), args
          )
        );
        // Unlike the missing-file case, an unreadable file also leaves an entry in the XML parse
        // log.
        addToXmlParseLog(ErrorMsg.getMessage("ERR_DD_READ_FAILURE"));
        return;
      }

    // Parse the web.xml file.
    DocumentBuilderFactory docBuilderFactory =
      ServletExec.getDocumentBuilderFactory();
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    // Every parse goes through the shared static resolver, which supplies external entities such
    // as the DTD when the parser asks for them.
    docBuilder.setEntityResolver(resolver);
    // If parsing throws, control jumps to the handlers below and parsedXmlDoc stays unset; it is
    // assigned only after both processing passes return.
    Document doc = docBuilder.parse(f);
    Element docElement = doc.getDocumentElement();
    // normalize merges adjacent text nodes throughout the tree, so each element read later through
    // getFirstChild sees its text as one node rather than split pieces.
    docElement.normalize();

    // process the web.xml deployment descriptor.
    processDD(docElement, ddPath);

    // Perform our own check for any semantics the parser can't catch.
    postProcessDD(docElement, ddPath);

    // Retain the DOM.
    parsedXmlDoc = doc;

    } catch (SAXParseException err) {

      // SAXParseException is caught before its superclass SAXException so that the line number and
      // system id of the failing spot can be reported.
      Object[] args = {
        new Integer(err.getLineNumber()), err.getSystemId()
      };
      System.out.println(
        MessageFormat.format(
          ErrorMsg.getMessage("ERR_PARSING_TLD"),args
        )
      );
      ServletExec.logException(err);

    } catch (SAXException e) {
      // A SAXException may wrap the exception that caused it; the wrapped one is logged when
      // present because it carries the underlying cause, otherwise the SAXException itself.
      Exception x = e.getException();
      if (x != null)
      ServletExec.logException(x);
      else
      ServletExec.logException(e);

    } catch (Exception exc) {
      // Any other failure, such as a ParserConfigurationException from newDocumentBuilder or an
      // IOException from parse, is logged and swallowed, so no checked or runtime exception leaves
      // ReadDD.
      ServletExec.logException(exc);
    }
  }

  /**
   * Checks that each role named in an auth-constraint has a matching security-role entry, logging
   * ERR_ROLE_NOT_DEFINED with the constraint's name for each one missing; it only logs and changes
   * no state. It must run after processDD has filled both securityConstraints and securityRoles,
   * which lets a security-role appear after the constraint that uses it. Constraints with no
   * auth-constraint or no role list are skipped.
   */
  private void postProcessDD(Element docElement, String ddPath) {

    // Make sure all roles used in security constraints are defined.
    if (securityConstraints == null || securityConstraints.isEmpty()) {
      return; // nothing to do
    }

    // enumerate the elements of the security-constraint vector
    for (Enumeration constraints = securityConstraints.elements();
      constraints.hasMoreElements(); ) {

      SecurityConstraint sC = (SecurityConstraint) constraints.nextElement();
      AuthConstraint auth = sC.getAuthConstraint();
      if (auth == null) {
        continue;
      }
      Vector roleNames = auth.getRoleNames();
      if ( roleNames == null ) {
        continue;
      }

      // check each role defined by this security-constraint
      for (int j = 0; j < roleNames.size(); j++) {
        String roleName = (String) roleNames.elementAt(j);
        // The wildcard "*" is not a role name, so it needs no security-role declaration.
        if (roleName.equals("*")) {
          continue;
        }
        // Lookup is by exact, case-sensitive key, so a constraint naming "Admin" does not match a
        // security-role "admin".
        if (!securityRoles.containsKey(roleName)) {
          Object[] args = {sC.getName(),roleName};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage( "ERR_ROLE_NOT_DEFINED" ), args), ddPath
          );
        }
      }
    }
  }

  /**
   * Walks the root's direct children once, in document order, dispatching each element by tag
   * name. The four flags record which reference elements appeared, so a warning is printed once
   * per kind after the walk, however many times the element occurs. Pseudo servlet configs are
   * registered before the walk and default mappings are added after it.
   */
  private void processDD(Element docElement, String ddPath) {

    boolean resourceEnvRefFound = false;
    boolean   envEntryFound = false;
    boolean     ejbRefFound = false;
    boolean resourceRefFound = false;
    Node       currentNode = null;
    boolean badTopElement = false;

    // Make sure top element is web-app; if not log an error.
    String topTag = docElement.getTagName();
    // A wrong root is logged but the method continues: currentNode stays null, so no children are
    // read, yet the pseudo servlets and default mappings are still added.
    if (!topTag.equals("web-app")) {
      badTopElement = true;
      Object[] args = { topTag };
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"), args), ddPath
      );
    }

    // Make sure top element contains at least one webapplication element..
    if (!badTopElement) {
      currentNode = docElement.getFirstChild();
      // An empty web-app is logged as an error but still ends up with the default mappings.
      if (currentNode == null) {
        logError(ErrorMsg.getMessage("ERR_EMPTY_TAG"), ddPath);
      }
    }

    // Add pseudo servlet config that handles JSP requests, and add its prefs.
    JSServletConfig config = new JSServletConfig(
      context,
      "JSP10Servlet",
      "com.seldabex.servletexec.JSP10Servlet",
      new Hashtable(),
      -1);
    // Registered before any servlet element is parsed; the key matches the servlet name paired
    // with "*.jsp" after the walk.
    servletsPrefs.put("JSP10Servlet",config);

    // If admin is enabled, add a pseudo servlet config for admin requests.
    if (ServletExec.adminEnabled) {
      config = new JSServletConfig(
        context,
        "ApplAdminServlet",
        "com.seldabex.servletexec.ApplAdminServlet",
        new Hashtable(),
        -1);
      servletsPrefs.put("ApplAdminServlet", config);
    }

    // Only direct children of web-app are visited here; nested elements are left to each parse
    // method.
    if (currentNode != null) do {

      // Check for the web-app elements and process the information.
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("icon")) {
        parseIcon(currentNode, ddPath);

        } else if (currentNodeName.equals("display-name")) {
          parseDisplayName(currentNode, ddPath);
        } else if (currentNodeName.equals("description")) {
          parseDescription(currentNode, ddPath);
        } else if (currentNodeName.equals("distributable")) {
          parseDistributable(currentNode);
        } else if (currentNodeName.equals("context-param")) {
          parseContextParam(currentNode, ddPath);
        } else if (currentNodeName.equals("filter")) {
          parseFilter(currentNode, ddPath);
        } else if (currentNodeName.equals("filter-mapping")) {
          parseFilterMapping(currentNode, ddPath);
        } else if (currentNodeName.equals("listener")) {
          parseListener(currentNode, ddPath);
        } else if (currentNodeName.equals("servlet")) {
          parseServlet(currentNode, ddPath);
        } else if (currentNodeName.equals("servlet-mapping")) {
          parseServletMapping(currentNode, ddPath);
        } else if (currentNodeName.equals("session-config")) {
          parseSessionConfig(currentNode, ddPath);
        } else if (currentNodeName.equals("mime-mapping")) {
          parseMimeMapping(currentNode, ddPath);
        } else if (currentNodeName.equals("welcome-file-list")) {
          parseWelcomeFileList(currentNode, ddPath);
        } else if (currentNodeName.equals("error-page")) {
          parseErrorPage(currentNode, ddPath);
        } else if (currentNodeName.equals("taglib")) {
          parseTagLib(currentNode, ddPath);
        } else if (currentNodeName.equals("resource-env-ref")) {
          parseResourceEnvRef(currentNode, ddPath);
          // The flag only triggers the later warning; the element is still handed to its parse
          // method.
          resourceEnvRefFound = true;
        } else if (currentNodeName.equals("resource-ref")) {
          parseResourceRef(currentNode, ddPath);
          resourceRefFound = true;
        } else if (currentNodeName.equals("security-constraint")) {
          parseSecurityConstraint(currentNode, ddPath);
        } else if (currentNodeName.equals("login-config")) {
          parseLoginConfig(currentNode, ddPath);
        } else if (currentNodeName.equals("security-role")) {
          parseSecurityRole(currentNode, ddPath);
        } else if (currentNodeName.equals("env-entry")) {
          parseEnvEntry(currentNode, ddPath);
          envEntryFound = true;
        } else if (currentNodeName.equals("ejb-ref")) {
          parseEjbRef(currentNode, ddPath);
          ejbRefFound = true;
        } else if (
          (currentNodeName.equals("#text")) ||
          (currentNodeName.equals("#comment"))
        ) {
          // In a do-while, continue jumps to the condition, which fetches the next sibling, so
          // whitespace and comments are skipped without stalling on the same node.
          continue;
        } else {
          Object[] args = {currentNodeName};
          // Unknown elements are logged and skipped; the walk carries on with the next sibling.
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args), ddPath
          );
        }
      } while((currentNode = currentNode.getNextSibling()) != null);

    // add special mappings ("invoker", admin and "JSP10Servlet") if not defined.
    if (!prefixAliasesInternal.contains("/servlet/*")) {
      prefixAliases.addElement("/servlet/*");
      prefixAliasesInternal.addElement("/servlet/*");
      prefixServlets.addElement("invoker");
    }
    // Added only when admin is enabled, matching the ApplAdminServlet config registered above; an
    // existing "/admin" entry in the internal list takes precedence.
    if (ServletExec.adminEnabled &&
      !exactAliasesInternal.contains("/admin")) {
      exactAliases.addElement("/admin");
      exactAliasesInternal.addElement("/admin");
      exactServlets.addElement("ApplAdminServlet");
    }
    // Unlike the two checks above, this one looks at suffixAliases directly, since there is no
    // internal suffix list.
    if (!suffixAliases.contains("*.jsp")) {
      suffixAliases.addElement("*.jsp");
      suffixServlets.addElement("JSP10Servlet");
    }

    // Each of the four blocks below prints two console lines, the warning and the descriptor path,
    // and writes nothing to the parse log.
    if (resourceEnvRefFound) {
      Object[] args = {"resource-env-ref"};
      System.out.println(
        "ServletExec: " +
        MessageFormat.format(
          ErrorMsg.getMessage("WARN_NOT_SUPPORTED"), args)
      );
      System.out.println(
        "ServletExec: " +
        "DD file = " + ddPath
      );
    }

    if (envEntryFound) {
      Object[] args = {"env-entry"};
      System.out.println(
        "ServletExec: " +
        MessageFormat.format(
          ErrorMsg.getMessage("WARN_NOT_SUPPORTED"), args)
      );
      System.out.println(
        "ServletExec: " +
        "DD file = " + ddPath
      );
    }

    if (ejbRefFound) {
      Object[] args = {"ejb-ref"};
      System.out.println(
        "ServletExec: " +
        MessageFormat.format(
          ErrorMsg.getMessage("WARN_NOT_SUPPORTED"), args)
      );
      System.out.println(
        "ServletExec: " +
        "DD file = " + ddPath
      );
    }

    if (resourceRefFound) {
      Object[] args = {"resource-ref"};
      System.out.println(
        "ServletExec: " +
        MessageFormat.format(
          ErrorMsg.getMessage("WARN_NOT_SUPPORTED"), args)
      );
      System.out.println(
        "ServletExec: " + "DD file = " + ddPath
      );
    }
  }

  private void parseIcon(Node n, String ddPath) {

    // Either icon being set means an earlier icon element supplied one, so this whole element is
    // rejected as extra; an earlier icon with neither child leaves both null, and a later one is
    // still read.
    if ((smallIcon != null) || (largeIcon != null)) {
      Object[] args = {"web-app","icon"};
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
      );
      return;
    }

    NodeList childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++) {

      Node childNode = childNodeList.item(j);
      // Children are matched by tag name in any order; whitespace and comment nodes fall through
      // to the skip branch below.
      if (childNode.getNodeName().equals("small-icon")) {

        if (smallIcon != null) {
          Object[] args = {"icon","small-icon"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
          );
          continue;
        }
        Node textNode = childNode.getFirstChild();
        // Only the first child is read, after containsOnlyPCData vets it; the value is trimmed, so
        // "<small-icon> a.gif </small-icon>" yields "a.gif", and a null node value leaves the
        // field unset.
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue() != null) {
            smallIcon = textNode.getNodeValue().trim();
          }
        }
      } else if (childNode.getNodeName().equals("large-icon")) {

        if (largeIcon != null) {
          Object[] args = {"icon","large-icon"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
          );
          continue;
        }
        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue() != null) {
            largeIcon = textNode.getNodeValue().trim();
          }
        }
      } else if (
        (childNode.getNodeName().equals("#text")) ||
        (childNode.getNodeName().equals("#comment"))
      ) {
        continue;
      } else {
        Object[] args = {"icon", childNode.getNodeName()};
        logError(
          MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath
          );
      }
    }
  }

  private void parseDisplayName(Node n, String ddPath) {

    // Checked first, so a second display-name is logged and ignored and the first value is kept.
    if (displayName != null) {
      Object[] args = {"display-name"};
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage( "ERR_EXTRA_TOP_TAGS" ), args), ddPath
      );
      return;
    }
    Node textNode = n.getFirstChild();
    if (containsOnlyPCData(textNode)) {
      if (textNode.getNodeValue()!= null) {
        displayName = textNode.getNodeValue().trim();
      }
    }
  }

  private void parseDescription(Node n, String ddPath) {

    if (description != null) {
      Object[] args = {"description"};
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage( "ERR_EXTRA_TOP_TAGS" ), args), ddPath
      );
      return;
    }

    Node currentChild = n.getFirstChild();
    // An empty description element is logged here, whereas an empty display-name goes straight to
    // containsOnlyPCData.
    if (currentChild == null) {
      Object[] args = {"description"};
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage( "ERR_EMPTY_TOP_TAG" ), args), ddPath);
      return;
    }

    if (containsOnlyPCData(currentChild)) {
      if (currentChild.getNodeValue() != null) {
        description = currentChild.getNodeValue().trim();
      }
    }
  }

  private void parseDistributable(Node n) {
    // Presence alone sets the flag; any content of the element is ignored.
    distributable = true;
  }

  /**
   * Collects one context-param; the local description shadows the field of the same name, so a
   * parameter's description never changes the application's description. Both param-name and
   * param-value are required: if either is missing, the error is logged and nothing is stored. A
   * later context-param with the same name replaces the earlier one in contextParams.
   */
  private void parseContextParam(Node n, String ddPath) {

    String name = null;
    String value = null;
    String description = null;

    NodeList childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++) {

      Node childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("param-name"))  {

        if (name != null) {
          Object[] args = {"context-param","param-name"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage( "ERR_EXTRA_TAGS" ), args), ddPath
          );
          continue;
        }

        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue() != null) {
            name = textNode.getNodeValue().trim();
          }
        }

      } else if (childNode.getNodeName().equals("param-value")) {

        if (value != null) {
          Object[] args = {"context-param","param-value"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage( "ERR_EXTRA_TAGS" ), args), ddPath
          );
          continue;
        }

        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue() != null) {
            value = textNode.getNodeValue().trim();
          }
        }

      } else if (childNode.getNodeName().equals("description")) {

        if (description != null) {
          Object[] args = { "context-param", "description" };
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage( "ERR_EXTRA_TAGS" ), args), ddPath
          );
          break;
        }
        Node textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue()!= null) {
            description = textNode.getNodeValue().trim();
          }
        }
      } else if (
        (childNode.getNodeName().equals("#text")) ||
        (childNode.getNodeName().equals("#comment"))
        ) {
          continue;
      } else {
        Object[] args = {"context-param", childNode.getNodeName()};
        logError(
          MessageFormat.format(
            ErrorMsg.getMessage( "ERR_INVALID_SUB_ELEMENT" ), args), ddPath
        );
      }
    }

    // Checked only after all children are read, so param-name and param-value may come in either
    // order.
    if (name == null) {
      Object[] args = {"context-param","param-name"};
      logError(
        MessageFormat.format
        (ErrorMsg.getMessage( "ERR_MISSING_TAG" ), args), ddPath
      );
      return;
    }
    if (value == null) {
      Object[] args = {"context-param","param-value"};
      logError(
        MessageFormat.format
        (ErrorMsg.getMessage( "ERR_MISSING_TAG" ), args), ddPath
      );
      return;
    }
    contextParams.put(name, new InitParam(name,value,description));
  }

  /**
   * Builds a FilterInfo from one filter element and stores it in filters under its filter-name,
   * replacing any earlier filter of the same name. filter-name and filter-class are required;
   * without either, the error is logged and nothing is stored. Each single-valued child is read
   * once, and later duplicates are logged and skipped. init-param may repeat.
   */
  private void parseFilter(Node n, String ddPath) {

    Node currentNode = n.getFirstChild();
    if (currentNode == null) {
      Object[] args = {"filter"};
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath
      );
      return;
    }

    boolean gotAnIconTag = false;
    String filterSmallIcon = null;
    String filterLargeIcon = null;
    String filterName = null;
    String filterDisplayName = null;
    String filterDescription = null;
    String filterClass = null;
    Hashtable initParams = new Hashtable();

    do {
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("icon")) {

        // Rejects the whole second icon element, including any small-icon or large-icon it holds;
        // continue still advances, because the do-while fetches the next sibling in its condition.
        if (gotAnIconTag) {
          Object[] args = {"filter", "icon"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
          );
          continue;
        }

        gotAnIconTag = true;

        NodeList childNodeList = currentNode.getChildNodes();
        for (int j = 0; j < childNodeList.getLength(); j++) {

          Node childNode = childNodeList.item(j);
          if (childNode.getNodeName().equals("small-icon")) {

            if (filterSmallIcon != null) {
              Object[] args = {"filter", "small-icon"};
              logError(
                MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
              );
              continue;
            }

            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode)) {
              if (textNode.getNodeValue() != null) {
                filterSmallIcon = textNode.getNodeValue().trim();
              }
            }
          } else if (childNode.getNodeName().equals("large-icon")) {

            if (filterLargeIcon != null) {
              Object[] args = {"filter", "large-icon"};
              logError(
                MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
              );
              continue;
            }

            Node textNode = childNode.getFirstChild();
            if (containsOnlyPCData(textNode)) {
              if (textNode.getNodeValue() != null) {
                filterLargeIcon = textNode.getNodeValue().trim();
              }
            }
          } else if (
            (childNode.getNodeName().equals("#text")) ||
            (childNode.getNodeName().equals("#comment"))
          ) {
            continue;
          } else {
            Object[] args = { "filter", childNode.getNodeName() };
            logError(
              MessageFormat.format(
                ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath
            );
          }
        }

      } else if (currentNodeName.equals("filter-name")) {

        if (filterName != null) {
        Object[] args = { "filter", "filter-name" };
        logError(
          MessageFormat.format(ErrorMsg.getMessage( "ERR_EXTRA_TAGS" ), args),
            ddPath);
        continue;
      }

      Node textNode = currentNode.getFirstChild();
      if (containsOnlyPCData(textNode)) {
        if (textNode.getNodeValue() != null) {
          filterName = textNode.getNodeValue().trim();
        }
      }

      } else if (currentNodeName.equals("display-name")) {

        if (filterDisplayName != null) {
          Object[] args = {"filter", "display-name"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
            );
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue()!= null) {
            filterDisplayName = textNode.getNodeValue().trim();
          }
        }

      } else if (currentNodeName.equals("description")) {

        if (filterDescription != null) {
          Object[] args = {"filter", "description"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
            );
          continue;
        }
        Node currentChild = currentNode.getFirstChild();
        // An empty description inside a filter is logged but is not fatal; the filter is still
        // stored if its name and class are present.
        if (currentChild == null) {
          Object[] args = {"filter","description","description"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_CONTAINS_EMPTY_TAG"), args), ddPath
            );
        } else if (containsOnlyPCData(currentChild)) {
          if (currentChild.getNodeValue() != null) {
            filterDescription = currentChild.getNodeValue().trim();
          }
        }

      } else if (currentNodeName.equals("filter-class")) {

        if (filterClass != null) {
          Object[] args = {"filter", "filter-class"};
          logError(
            MessageFormat.format(
              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath
            );
          continue;
        }
        Node textNode = currentNode.getFirstChild();
        if (containsOnlyPCData(textNode)) {
          if (textNode.getNodeValue()!= null) {
            filterClass = textNode.getNodeValue().trim();
          }
        }

      } else if (currentNodeName.equals("init-param")) {
        // Every init-param is given the same initParams table, which is then passed into the
        // FilterInfo below.
        parseInitParams(currentNode,ddPath,initParams);
      } else if (
        (currentNodeName.equals("#text")) ||
        (currentNodeName.equals("#comment"))
      ) {
        continue;

      } else {
        Object[] args = {"filter", currentNodeName };
        logError(
          MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath
        );
      }
    } while((currentNode = currentNode.getNextSibling()) != null);

    // Checked after the walk, so filter-name may appear anywhere among the children.
    if (filterName == null) {
      Object[] args = {"filter", "filter-name"};
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath
        );
      return;
    }
    if (filterClass == null) {
      Object[] args = { "filter", "filter-class" };
      logError(
        MessageFormat.format(
          ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath
        );
      return;
    }
    FilterInfo info = new FilterInfo(
      filterSmallIcon,
      filterLargeIcon,
      filterName,
      filterDisplayName,
      filterDescription,
      filterClass,
      initParams,
      context);
    filters.put(filterName, info);
  }
}
