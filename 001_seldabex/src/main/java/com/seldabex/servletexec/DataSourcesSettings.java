/*
 * Loads the server-wide data sources from datasources.xml in the preference folder into
 * ServletExec.dataSources, binding each in JNDI as it is read, and writes the table back as XML.
 * ReadDataSourcesPrefs walks the datasource elements and collects name, description, class and
 * property name/value pairs into a DataSourceConfig. It hands each config to
 * AddDataSourceToContext, which builds the object by reflection under the system class loader.
 * WriteDataSourcesPrefs rebuilds the same element layout from the table, adds a header comment and
 * saves it through the Settings helpers.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.Context;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  Read and write the datasources.xml file, which holds the server-wide data sources
 *  (ServletExec.dataSources), and bind each data source into JNDI as "jdbc/" + its name.
 *  @see Settings
 */
public final class DataSourcesSettings extends Settings
{
  /**
   * Placed as an XML comment above the root element, it documents the layout that
   * ReadDataSourcesPrefs expects.
   */
  private static final String dataSourcesHdr = "\r\n\r\n" +
    "    This file contains the data sources. " + "\r\n\r\n" +
    "    <datasource> elements have three or more subelements: " + "\r\n" +
    "        <name> element        = name of the data source, bound in JNDI as jdbc/<name> " + "\r\n" +
    "        <description> element = description of the data source " + "\r\n" +
    "        <class> element       = DataSource, ConnectionPoolDataSource or XADataSource class " + "\r\n" +
    "        <property> elements have two subelements: " + "\r\n" +
    "            <name> element  = name of a bean property of the class " + "\r\n" +
    "            <value> element = value the property is set to " + "\r\n\r\n";

  /**
   * Reads datasources.xml into ServletExec.dataSources and binds each data source. A missing
   * file leaves the list empty.
   */
  public static void ReadDataSourcesPrefs() {
    String filepath = ServletExec.prefFolder + "datasources.xml";

    Element docElement = getRootElement(filepath);
    if (docElement == null) return;

    // A root element with any other tag is reported and nothing is loaded, so entries already in
    // ServletExec.dataSources stay as they were.
    String topTag = docElement.getTagName();
    if (!topTag.equals("datasources")) {
      Object [] args = new Object[] { "datasources", topTag };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"),args));
      return;
    }

    // Only direct datasource children are read; whitespace text and comments between them are
    // passed over silently, and any other element is reported and skipped.
    for (Node currentNode = docElement.getFirstChild(); currentNode != null;
         currentNode = currentNode.getNextSibling()) {
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("datasource")) {
        String name = null;
        String description = null;
        String className = null;
        // The three vectors grow together, one entry per named property, so index i of each
        // describes the same property; AddDataSourceToContext and WriteDataSourcesPrefs rely on
        // that pairing.
        Vector propNames = new Vector();
        Vector propValues = new Vector();
        Vector propOps = new Vector();

        NodeList childNodeList = currentNode.getChildNodes();
        for (int j=0; j<childNodeList.getLength(); j++) {
          Node currentChildNode = childNodeList.item(j);
          String currentChildNodeName = currentChildNode.getNodeName();
          // An IllegalArgumentException while reading one child is reported with that child's tag,
          // and the loop goes on with the next child, so one bad value drops only that child.
          try {
            if (currentChildNodeName.equals("name")) {
              // A repeated name, description or class element overwrites the earlier value, so the
              // last one wins.
              name = readString(currentChildNode.getFirstChild());
            } else if (currentChildNodeName.equals("description")) {
              description = readText(currentChildNode);
            } else if (currentChildNodeName.equals("class")) {
              className = readString(currentChildNode.getFirstChild());
            } else if (currentChildNodeName.equals("property")) {
              String propName = null;
              // A property with no value element gets "", whereas one with no name element is
              // dropped at the check below.
              String propValue = "";
              NodeList propNodeList = currentChildNode.getChildNodes();
              for (int k=0; k<propNodeList.getLength(); k++) {
                Node propNode = propNodeList.item(k);
                if (propNode.getNodeName().equals("name")) {
                  propName = readString(propNode.getFirstChild());
                } else if (propNode.getNodeName().equals("value")) {
                  propValue = readText(propNode);
                }
              }
              if (propName != null) {
                propNames.addElement(propName);
                propValues.addElement(propValue);
                // the quote that encloses the value: ' when the value holds a ", else "
                propOps.addElement(propValue.indexOf('"') > 0 ? "'" : "\"");
              }
            } else if (!currentChildNodeName.equals("#text") && !currentChildNodeName.equals("#comment")) {
              Object [] args = new Object[] { currentChildNodeName };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
            }
          } catch (IllegalArgumentException e) {
            Object [] args = new Object[] { "datasources.xml", currentChildNodeName };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
          }
        }

        // a data source without a name or class is left out
        if (name != null && className != null) {
          DataSourceConfig dsConfig = new DataSourceConfig(description, className,
                                                           propNames, propValues, propOps);
          // put replaces an earlier entry of the same name, and the rebind replaces its JNDI
          // binding, so a later duplicate datasource wins. A failed binding is only logged, and
          // the entry still stays in the table.
          ServletExec.dataSources.put(name, dsConfig);
          AddDataSourceToContext(name, dsConfig);
        }
      } else if (!currentNodeName.equals("#text") && !currentNodeName.equals("#comment")) {
        Object [] args = new Object[] { currentNodeName };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
      }
    }
  }

  /** The element's text as written, "" when it has none. */
  private static String readText(Node n) {
    Node text = n.getFirstChild();
    if (text == null || text.getNodeValue() == null) return "";
    return text.getNodeValue();
  }

  /**
   * Instantiates the data source class, sets its properties and binds it in JNDI as
   * "jdbc/" + name (replacing an earlier binding). Returns false, after logging the cause, when
   * any step fails.
   */
  public static boolean AddDataSourceToContext(String name, DataSourceConfig dsConfig) {
    // The caller's context class loader is saved so that the finally block can restore it on every
    // path, including failure.
    ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
    try {
      // The system class loader stays in place through instantiation, the property setters and the
      // InitialContext calls.
      Thread.currentThread().setContextClassLoader(ServletExec.sysClassLoader);

      // The class needs a public no-argument constructor; a failure here, as anywhere in the try,
      // ends in false below.
      Object ds = Class.forName(dsConfig.className).newInstance();
      if (dsConfig.propNames != null) {
        for (int i = 0; i < dsConfig.propNames.size(); i++) {
          BeanUtilities.setProperty(ds, (String) dsConfig.propNames.elementAt(i),
                                    (String) dsConfig.propValues.elementAt(i));
        }
      }
      // The context is built from ServletExec.dsEnv on each call, and the name is prefixed, so
      // "Sales" is bound as "jdbc/Sales".
      Context ctx = new javax.naming.InitialContext(ServletExec.dsEnv);
      ctx.rebind("jdbc/" + name, ds);
      return true;
    } catch (Throwable t) {
      ServletExec.logException(t);
      return false;
    } finally {
      Thread.currentThread().setContextClassLoader(prevcl);
    }
  }

  /**
   * Writes ServletExec.dataSources to datasources.xml. As writeXmlFile, returns true when the
   * write failed.
   */
  public static boolean WriteDataSourcesPrefs() {
    DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
    Document document = docBuilder.newDocument();

    // The fragment lets the header comment sit before the root element as its sibling; the
    // fragment, not the document, is what gets written.
    DocumentFragment doc = document.createDocumentFragment();
    Comment cmt = document.createComment(dataSourcesHdr);
    appendComment(document,doc,cmt);

    Element datasources = document.createElement("datasources");
    doc.appendChild(datasources);
    // Whitespace is added by hand as text nodes: a newline after each opening tag and, before each
    // closing tag, its indentation (four spaces for datasource, eight for property).
    datasources.appendChild(document.createTextNode("\n"));

    // Data sources are written in the order that the table's keys() yields, which need not match
    // the order in which they were read.
    Enumeration names = ServletExec.dataSources.keys();
    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      DataSourceConfig dsConfig = (DataSourceConfig) ServletExec.dataSources.get(name);

      Element datasourceElement = document.createElement("datasource");
      datasourceElement.appendChild(document.createTextNode("\n"));
      appendSubElement("        ",document,datasourceElement,createElement(document,"name",name));
      appendSubElement("        ",document,datasourceElement,createElement(document,"description",dsConfig.description));
      appendSubElement("        ",document,datasourceElement,createElement(document,"class",dsConfig.className));
      if (dsConfig.propNames != null) {
        for (int i = 0; i < dsConfig.propNames.size(); i++) {
          Element propertyElement = document.createElement("property");
          propertyElement.appendChild(document.createTextNode("\n"));
          appendSubElement("            ",document,propertyElement,
                           createElement(document,"name",(String) dsConfig.propNames.elementAt(i)));
          appendSubElement("            ",document,propertyElement,
                           createElement(document,"value",(String) dsConfig.propValues.elementAt(i)));
          propertyElement.appendChild(document.createTextNode("        "));
          appendSubElement("        ",document,datasourceElement,propertyElement);
        }
      }
      datasourceElement.appendChild(document.createTextNode("    "));
      appendSubElement("    ",document,datasources,datasourceElement);
    }

    // normalize merges adjacent text nodes, such as the added newlines and indents, before the
    // file is written.
    datasources.normalize();

    String filepath = ServletExec.prefFolder + "datasources.xml";
    return writeXmlFile(filepath,doc);
  }
}
