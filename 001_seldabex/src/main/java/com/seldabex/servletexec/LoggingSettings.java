/*
 * Loads logging settings into static fields of ServletExec and Logger, preferring logging.xml in
 * the preferences folder and falling back to logging.properties when the XML yields no root
 * element, has the wrong root element or has an empty root. ReadLoggingPrefs drives the flow:
 * ReadLoggingXml walks the DOM tree and returns false once it has processed it. Only when it
 * returns true are the properties parsed, after which WriteLoggingPrefs rebuilds logging.xml from
 * the current field values. Unparseable values are reported on standard output and leave the
 * previous field value in place. Directory settings are skipped in both formats while
 * ServletExec.overrideLogProps is true.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.text.MessageFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class LoggingSettings extends Settings
{
  /**
   * Text of the comment placed at the top of each generated logging.xml; both rollover elements
   * are documented in units of 1K bytes.
   */
  private static final String loggingHdr = "\r\n\r\n" +
    "    This file contains the Logging Properties. " + "\r\n\r\n" +
    "    <servletexec> element has three subelements: " + "\r\n" +
    "        <dir> element      = directory to place ServletExec.log files " + "\r\n" +
    "        <backups> element  = max number of ServletExec.log file backups " + "\r\n" +
    "        <rollover> element = rollover size limit specified in 1K bytes for ServletExec.log " + "\r\n" +
    "    <servlet> element has four subelements: " + "\r\n" +
    "        <dir> element      = directory to place Servlet.log files " + "\r\n" +
    "        <backups> element  = max number of Servlet.log file backups " + "\r\n" +
    "        <rollover> element = rollover size limit specified in 1K bytes for Servlet.log " + "\r\n" +
    "        <buffer> element   = the number of Servlet.log entries that are buffered in memory " + "\r\n\r\n";

  /**
   * Entry point; a successful XML read ends it early, so the properties path and the rewrite run
   * only as a fallback.
   */
  public static void ReadLoggingPrefs() {
    // read the logging.xml file; nothing more to do if it was read
    if (!ReadLoggingXml()) return;

    // read in the logging.properties file
    String proppath = ServletExec.prefFolder + "logging.properties";
    Properties servers = new Properties();
    ReadProperties(servers,proppath);

    // process the ServletExec.log property settings...
    String temp = (String)servers.get("servletexec.log.backups");
    if (temp != null) {
      try {
        // A non-numeric value such as "ten" throws here, is reported and logged, and
        // max_se_backups keeps its prior value.
        ServletExec.max_se_backups = Integer.parseInt(temp);
      } catch (NumberFormatException e) {
        Object [] args = new Object[] { "servletexec.log.backups" };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
        ServletExec.logException(e);
      }
    }
    temp = (String)servers.get("servletexec.log.rollover");
    if (temp != null) {
      try {
        ServletExec.se_log_rollover = Integer.parseInt(temp);
      } catch (NumberFormatException e) {
        Object [] args = new Object[] { "servletexec.log.rollover" };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
        ServletExec.logException(e);
      }
    } else {
      // Unlike backups, an absent rollover key does not keep the old value but forces
      // se_log_rollover to -1.
      ServletExec.se_log_rollover = -1; 
    }
    // While log properties are overridden, neither directory key is applied, although the numeric
    // keys still are.
    if (ServletExec.overrideLogProps == false) {
      temp = (String)servers.get("servletexec.log.dir");
      if (temp != null) {
        ServletExec.logDir = temp;
        // The separator is appended only when missing, so "logs" becomes "logs" plus FS while a
        // value already ending in FS is left unchanged.
        if (!ServletExec.logDir.endsWith(ServletExec.FS)) ServletExec.logDir += ServletExec.FS;
      }
      temp = (String)servers.get("servletexec.servlet.log.dir");
      if (temp != null) {
        ServletExec.servletLogsDir = temp;
        if (!ServletExec.servletLogsDir.endsWith(ServletExec.FS)) ServletExec.servletLogsDir += ServletExec.FS;
      }
    }

    // write out the logging.xml file, and delete the logging.properties file only if that worked
    if (!WriteLoggingPrefs()) {
      // Deletion happens only when WriteLoggingPrefs returns false, which mirrors the result of
      // writeXmlFile for the new logging.xml.
      File f = new File(proppath);
      f.delete();
    }
  }

  /**
   * Returns true to ask the caller for the properties fallback and false once the whole tree under
   * the root has been walked, even if some values inside it were rejected.
   */
  private static boolean ReadLoggingXml() {
    String filepath = ServletExec.prefFolder + "logging.xml";

    Element docElement = getRootElement(filepath);

    // A null root element from getRootElement means the fallback path runs.
    if (docElement == null) return true;

    Node currentNode = null;
    String topTag = docElement.getTagName();
    if (!topTag.equals("logging")) {
      Object [] args = new Object[] { "logging", topTag };
      System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"),args));
      // A root element with another tag name is reported and treated like a missing file.
      return true;
    } else {
      // The first child is often a whitespace text node rather than an element, which the loop
      // below skips by name.
      currentNode = docElement.getFirstChild();
      if (currentNode == null) {
        Object [] args = new Object[] { "logging" };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TAG"),args));
        return true;
      }
    }

    // Walks every sibling at the top level of the root, starting from its first child; a do-while
    // works because the first child was checked for null above.
    do {
      NodeList childNodeList;
      Node currentChildNode;
      String currentChildNodeName;

      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("servletexec")) {
        childNodeList = currentNode.getChildNodes();
        for (int j=0; j<childNodeList.getLength();j++){
          currentChildNode = childNodeList.item(j);
          currentChildNodeName = currentChildNode.getNodeName();
          // Read <servletexec> <backups> field
          if (currentChildNodeName.equals("backups")) {
            try {
              // The value is taken from the first child of the element, normally its text node.
              ServletExec.max_se_backups = readInteger(currentChildNode.getFirstChild());
            } catch (NumberFormatException e) {
              Object [] args = new Object[] { "<servletexec> subelement <backups>", currentChildNode.getFirstChild().getNodeValue() };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
              ServletExec.logException(e);
            } catch (IllegalArgumentException e) {
              Object [] args = new Object[] { "logging.xml", currentChildNodeName };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
            }
          }
          // Read <servletexec> <rollover> field
          else if (currentChildNodeName.equals("rollover")) {
            try {
              // Stored as written, with no scaling, unlike the servlet rollover below.
              ServletExec.se_log_rollover = readInteger(currentChildNode.getFirstChild());
            } catch (NumberFormatException e) {
              Object [] args = new Object[] { "<servletexec> subelement <rollover>", currentChildNode.getFirstChild().getNodeValue() };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
              ServletExec.logException(e);
            } catch (IllegalArgumentException e) {
              Object [] args = new Object[] { "logging.xml", currentChildNodeName };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
            }
          }
          // Read <servletexec> <dir> field
          else if (currentChildNodeName.equals("dir")) {
            // if the log properties are overridden then don't allow dir to be overriden
            if (ServletExec.overrideLogProps == false) {
              try {
                ServletExec.logDir = readString(currentChildNode.getFirstChild());
              } catch (IllegalArgumentException e) {
                Object [] args = new Object[] { "logging.xml", currentChildNodeName };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
              }
              // Runs even when readString failed, so the previous logDir is checked and given a
              // trailing separator.
              if (!ServletExec.logDir.endsWith(ServletExec.FS)) ServletExec.logDir += ServletExec.FS;
            }
          } else if (!currentChildNodeName.equals("#text") && !currentChildNodeName.equals("#comment")) {
            Object [] args = new Object[] { currentChildNodeName };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
          }
        } // for
      }
      else if (currentNodeName.equals("servlet")) {
        childNodeList = currentNode.getChildNodes();
        for (int j=0; j<childNodeList.getLength();j++){
          currentChildNode = childNodeList.item(j);
          currentChildNodeName = currentChildNode.getNodeName();
          // Read <servlet> <dir> field
          if (currentChildNodeName.equals("dir")) {
            // if the log properties are overridden then don't allow dir to be overriden
            if (ServletExec.overrideLogProps == false) {
              try {
                ServletExec.servletLogsDir = readString(currentChildNode.getFirstChild());
              } catch (IllegalArgumentException e) {
                Object [] args = new Object[] { "logging.xml", currentChildNodeName };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
              }
              // Same rule as logDir: a failed read leaves the old value, which still gets the
              // separator appended.
              if (!ServletExec.servletLogsDir.endsWith(ServletExec.FS)) ServletExec.servletLogsDir += ServletExec.FS;
            }
          }
          // Read <servlet> <backups> field
          else if (currentChildNodeName.equals("backups")) {
            try {
              Logger.slogMaxBackups = readInteger(currentChildNode.getFirstChild());
            } catch (NumberFormatException e) {
              Object [] args = new Object[] { "<servlet> subelement <backups>", currentChildNode.getFirstChild().getNodeValue() };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
              ServletExec.logException(e);
            } catch (IllegalArgumentException e) {
              Object [] args = new Object[] { "logging.xml", currentChildNodeName };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
            }
          }
          // Read <servlet> <rollover> field
          else if (currentChildNodeName.equals("rollover")) {
            try {
              // The kilobyte value is turned into bytes, e.g. <rollover>64</rollover> stores 65536
              // in slogRolloverLimit.
              Logger.slogRolloverLimit = readInteger(currentChildNode.getFirstChild()) * 1024;
            } catch (NumberFormatException e) {
              Object [] args = new Object[] { "<servlet> subelement <rollover>", currentChildNode.getFirstChild().getNodeValue() };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
              ServletExec.logException(e);
            } catch (IllegalArgumentException e) {
              Object [] args = new Object[] { "logging.xml", currentChildNodeName };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
            }
          }
          // Read <servlet> <buffer> field
          else if (currentChildNodeName.equals("buffer")) {
            try {
              Logger.slogBufferLimit = readInteger(currentChildNode.getFirstChild());
            } catch (NumberFormatException e) {
              Object [] args = new Object[] { "<servlet> subelement <buffer>", currentChildNode.getFirstChild().getNodeValue() };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"),args));
              ServletExec.logException(e);
            } catch (IllegalArgumentException e) {
              Object [] args = new Object[] { "logging.xml", currentChildNodeName };
              System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"),args));
            }
          } else if (!currentChildNodeName.equals("#text") && !currentChildNodeName.equals("#comment")) {
            Object [] args = new Object[] { currentChildNodeName };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
          }
        } // for
      } else if (!currentNodeName.equals("#text") && !currentNodeName.equals("#comment")) {
        Object [] args = new Object[] { currentNodeName };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
      }
    } while( (currentNode = currentNode.getNextSibling()) != null);

    // Reaching here means the XML was used, so ReadLoggingPrefs skips the properties file.
    return false;
  }

  /**
   * Serializes the current in-memory settings into logging.xml and returns the result of
   * writeXmlFile.
   */
  public static boolean WriteLoggingPrefs() {
    DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
    Document document = docBuilder.newDocument();


    // Create a DocumentFragment to contain everything and
    // include the generated comment.
    DocumentFragment doc = document.createDocumentFragment();
    // The header comment sits in the fragment ahead of the logging root element, so it is written
    // before that element.
    Comment cmt = document.createComment(loggingHdr);
    appendComment(document,doc,cmt);


    Element logging = document.createElement("logging");
    doc.appendChild(logging);
    // The newline and indent text nodes only lay out the output; the reader ignores them as #text
    // nodes.
    logging.appendChild(document.createTextNode("\n"));

    Element servletexecElement = document.createElement("servletexec");
    servletexecElement.appendChild(document.createTextNode("\n"));

    Element backupsElement = createElement(document,"backups",ServletExec.max_se_backups);
    Element rolloverElement = createElement(document,"rollover",ServletExec.se_log_rollover);
    Element seDirElement = createElement(document,"dir",ServletExec.logDir);

    // Elements are written as backups, rollover, dir; the reader accepts any order, so this order
    // is just layout.
    appendSubElement("        ",document,servletexecElement,backupsElement);
    appendSubElement("        ",document,servletexecElement,rolloverElement);
    appendSubElement("        ",document,servletexecElement,seDirElement);
    // Indents the closing servletexec tag to match its opening tag.
    servletexecElement.appendChild(document.createTextNode("    "));

    Element servletElement = document.createElement("servlet");
    servletElement.appendChild(document.createTextNode("\n"));

    Element servletBufferElement = createElement(document,"buffer",Logger.slogBufferLimit);
    Element servletBackupsElement = createElement(document,"backups",Logger.slogMaxBackups);
    // Converted back to kilobytes by integer division, so 65536 writes 64 while a byte limit such
    // as 1500 would write 1.
    Element servletRolloverElement = createElement(document,"rollover",Logger.slogRolloverLimit/1024);
    Element servletDirElement = createElement(document,"dir",ServletExec.servletLogsDir);

    appendSubElement("        ",document,servletElement,servletBufferElement);
    appendSubElement("        ",document,servletElement,servletBackupsElement);
    appendSubElement("        ",document,servletElement,servletRolloverElement);
    appendSubElement("        ",document,servletElement,servletDirElement);
    servletElement.appendChild(document.createTextNode("    "));

    appendSubElement("    ",document,logging,servletexecElement);
    appendSubElement("    ",document,logging,servletElement);

    // Merges adjacent text nodes created by the separate indentation appends into single nodes
    // before writing.
    logging.normalize();

    String filepath = ServletExec.prefFolder + "logging.xml";
    // The file is written to the same preferences-folder path that ReadLoggingXml reads from.
    return writeXmlFile(filepath,doc);

  }

}
