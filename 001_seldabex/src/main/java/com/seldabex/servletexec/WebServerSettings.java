/*
 * Holds the web server's settings (listener port, backlog, thread pool bounds, shutdown wait, key
 * store and client authentication, access log options) and keeps them in step with an XML file.
 * The constructor reads that file through read, which walks the <web-server> children and hands
 * the <ssl> and <access-log> blocks to their own readers. If no root element comes back, it writes
 * a file of defaults instead. Setters only change fields, so a caller must call write afterwards
 * to persist them, and write rebuilds the whole document from the current fields.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WebServerSettings extends Settings {

  /**
   * Codes kept in sslClientAuth; createSSLElement writes them as NONE, OPTIONAL and REQUIRED, and
   * readSSLSettings maps those words back to these numbers.
   */
  public static final int NO_SSL_CLIENT_AUTH = 0;
  public static final int SSL_CLIENT_AUTH_OPTIONAL = 1;
  public static final int SSL_CLIENT_AUTH_REQUIRED = 2;

  /**
   * Codes kept in accessLogsFormat; createAccessLogElement writes them as NONE, COMMON and
   * COMBINED, and readAccessLogSettings maps the words back.
   */
  public static final int ACCESS_LOGS_NONE = 0;
  public static final int ACCESS_LOGS_COMMON = 1;
  public static final int ACCESS_LOGS_COMBINED = 2;

  // <web-server>

  public static final int DEFAULT_PORT = 8080;
  public static final int DEFAULT_BACK_LOG = 50;
  public static final int DEFAULT_MIN_THREADS = 5;
  public static final int DEFAULT_MAX_THREADS = 20;
  public static final int DEFAULT_SHUTDOWN_WAIT_PERIOD = 5;
  public static final boolean DEFAULT_SSL = false;
  public static final String DEFAULT_SSL_KEY_STORE_TYPE = "JKS";
  public static final String DEFAULT_SSL_KEY_STORE_PASS = "keystorepw";
  public static final String DEFAULT_SSL_PROTOCOL = "TLS";
  public static final String DEFAULT_SSL_ALGORITHM = "SunX509";
  /**
   * Equal to NO_SSL_CLIENT_AUTH, so a fresh instance asks for no client certificate.
   */
  public static final int DEFAULT_SSL_CLIENT_AUTH = 0;
  /**
   * Equal to ACCESS_LOGS_COMMON, so the default format is written out as COMMON.
   */
  public static final int DEFAULT_ACCESS_LOGS_FORMAT = 1;
  public static final boolean DEFAULT_ACCESS_LOGS_RESOLVE_HOSTS = false;
  public static final int DEFAULT_ACCESS_LOGS_BUFFER_LIMIT = 40;
  public static final int DEFAULT_ACCESS_LOGS_ROLLOVER_LIMIT = 100;
  public static final int DEFAULT_ACCESS_LOGS_BACKUPS_LIMIT = 10;

  /**
   * Each field starts at its default, and the readers assign a field only when its tag parses, so
   * a missing or malformed tag leaves the default in place.
   */
  private int port = DEFAULT_PORT;
  private int backLog = DEFAULT_BACK_LOG;
  private int minThreads = DEFAULT_MIN_THREADS;
  private int maxThreads = DEFAULT_MAX_THREADS;
  private int shutdownWaitPeriod = DEFAULT_SHUTDOWN_WAIT_PERIOD;
  private boolean ssl = DEFAULT_SSL;

  public int getPort() {
    return port;
  }

  public int getBackLog() {
    return backLog;
  }

  public int getMinThreads() {
    return minThreads;
  }

  public int getMaxThreads() {
    return maxThreads;
  }

  public int getShutdownWaitPeriod() {
    return shutdownWaitPeriod;
  }

  public boolean getSSL() {
    return ssl;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setBackLog(int backLog) {
    this.backLog = backLog;
  }

  public void setMinThreads(int minThreads) {
    this.minThreads = minThreads;
  }

  public void setMaxThreads(int maxThreads) {
    this.maxThreads = maxThreads;
  }

  public void setShutdownWaitPeriod(int shutdownWaitPeriod) {
    this.shutdownWaitPeriod = shutdownWaitPeriod;
  }

  public void setSSL(boolean ssl) {
    this.ssl = ssl;
  }

  /**
   * Null until the constructor stores its default key store path; a <key-store> tag in the file
   * then replaces it.
   */
  private String sslKeyStoreFile = null;
  private String sslKeyStoreType = DEFAULT_SSL_KEY_STORE_TYPE;
  private String sslKeyStorePass = DEFAULT_SSL_KEY_STORE_PASS;
  /**
   * Starts at the same default as the key store password, but the two come from separate tags and
   * setters, so changing one leaves the other as it was.
   */
  private String sslKeyPass = DEFAULT_SSL_KEY_STORE_PASS;
  private String sslProtocol = DEFAULT_SSL_PROTOCOL;
  private String sslAlgorithm = DEFAULT_SSL_ALGORITHM;
  private int sslClientAuth = DEFAULT_SSL_CLIENT_AUTH;

  public String getSSLKeyStoreFile() {
    return sslKeyStoreFile;
  }

  public String getSSLKeyStoreType() {
    return sslKeyStoreType;
  }

  public String getSSLKeyStorePass() {
    return sslKeyStorePass;
  }

  public String getSSLKeyPass() {
    return sslKeyPass;
  }

  public String getSSLProtocol() {
    return sslProtocol;
  }

  public String getSSLAlgorithm() {
    return sslAlgorithm;
  }

  public int getSSLClientAuth() {
    return sslClientAuth;
  }

  public void setSSLKeyStoreFile(String keyStoreFile) {
    sslKeyStoreFile = keyStoreFile;
  }

  public void setSSLKeyStoreType(String keyStoreType) {
    sslKeyStoreType = keyStoreType;
  }

  public void setSSLKeyStorePass(String keyStorePass) {
    sslKeyStorePass = keyStorePass;
  }

  public void setSSLKeyPass(String keyPass) {
    sslKeyPass = keyPass;
  }

  public void setSSLProtocol(String protocol) {
    sslProtocol = protocol;
  }

  public void setSSLAlgorithm(String algorithm) {
    sslAlgorithm = algorithm;
  }

  public void setSSLClientAuth(int clientAuth) {
    sslClientAuth = clientAuth;
  }

  private int accessLogsFormat = DEFAULT_ACCESS_LOGS_FORMAT;
  /**
   * Null until the constructor stores its default directory; a <directory> tag inside <access-log>
   * then replaces it.
   */
  private String accessLogsDir = null;
  private boolean accessLogsResolveHosts = DEFAULT_ACCESS_LOGS_RESOLVE_HOSTS;
  private int accessLogsBufferLimit = DEFAULT_ACCESS_LOGS_BUFFER_LIMIT;
  private int accessLogsRolloverLimit = DEFAULT_ACCESS_LOGS_ROLLOVER_LIMIT;
  private int accessLogsBackupsLimit = DEFAULT_ACCESS_LOGS_BACKUPS_LIMIT;

  public int getAccessLogsFormat() {
    return accessLogsFormat;
  }

  public String getAccessLogsDir() {
    return accessLogsDir;
  }

  public boolean getAccessLogsResolveHosts() {
    return accessLogsResolveHosts;
  }

  public int getAccessLogsBufferLimit() {
    return accessLogsBufferLimit;
  }

  public int getAccessLogsRolloverLimit() {
    return accessLogsRolloverLimit;
  }

  public int getAccessLogsBackupsLimit() {
    return accessLogsBackupsLimit;
  }

  public void setAccessLogsFormat(int format) {
    accessLogsFormat = format;
  }

  public void setAccessLogsDir(String dir) {
    accessLogsDir = dir;
  }

  public void setAccessLogsResolveHosts(boolean resolveHosts) {
    accessLogsResolveHosts = resolveHosts;
  }

  public void setAccessLogsBufferLimit(int bufferLimit) {
    accessLogsBufferLimit = bufferLimit;
  }

  public void setAccessLogsRolloverLimit(int rolloverLimit) {
    accessLogsRolloverLimit = rolloverLimit;
  }

  public void setAccessLogsBackupsLimit(int backupsLimit) {
    accessLogsBackupsLimit = backupsLimit;
  }

  /**
   * The file that the constructor reads and that every later write replaces; it is fixed at
   * construction.
   */
  private String pathToXmlFile = null;

  /**
   * The two default paths are assigned before reading, so a matching tag in the file overrides
   * them and a missing tag keeps them. When getRootElement returns null, write saves every current
   * value, these two included, as a new file.
   */
  public WebServerSettings(String pathToXmlFile, String defaultAccessLogsDir,
     String defaultSSLKeyStoreFile) {

    this.pathToXmlFile = pathToXmlFile;
    this.accessLogsDir = defaultAccessLogsDir;
    this.sslKeyStoreFile = defaultSSLKeyStoreFile;
      
    Element docElement = getRootElement(pathToXmlFile);

    if (docElement == null) {
      write();	// create a default settings file
    }
    else {
      read(docElement);
    }
  }

  /**
   * Fills the fields from the parsed root element. Problems are printed and skipped rather than
   * thrown, so a bad file still yields a usable object built from defaults plus whatever tags did
   * parse.
   */
  private void read(Element docElement) {
    Node currentNode = null;

    String topTag = docElement.getTagName();
    // A wrong root tag stops the whole read and leaves every field at its default or constructor
    // value; unlike the null-root case, no file is written.
    if (!topTag.equals("web-server")) {
      Object[] args = { "web-server", topTag };
      System.out.println(MessageFormat.format(
        ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"), args));
      return;
    }

    /*
     * Walk the sub-elements of <web-server>
     */ 
    currentNode = docElement.getFirstChild();
    // An element with no children at all is reported and nothing is read; an element holding only
    // whitespace passes this check and is then skipped node by node.
    if (currentNode == null) {
      Object[] args = { "web-server" };
      System.out.println(MessageFormat.format(
        ErrorMsg.getMessage("ERR_EMPTY_TAG"), args));
      return;
    }
    // Walks the siblings directly. Whitespace between tags arrives as #text nodes and comments as
    // #comment nodes, and both fall through to the empty branch below.
    do {
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("port")) {
        try {
          // readInteger is given the element's first child. On an IllegalArgumentException the
          // previous value stays and only a message is printed, so the walk goes on to the next
          // tag; the other numeric tags follow the same pattern.
          port = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("back-log")) {
        try {
          backLog = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("min-threads")) {
        try {
          minThreads = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("max-threads")) {
        try {
          maxThreads = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("shutdown-wait-period")) {
        try {
          shutdownWaitPeriod = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("ssl")) {
        readSSLSettings(currentNode);
      }
      else if (currentNodeName.equals("access-log")) {
        readAccessLogSettings(currentNode);
      }
      else if (currentNodeName.equals("#text") ||
        currentNodeName.equals("#comment")) {
        // extraneous text or comment.
      }
      else {
        // Unknown tags are reported and skipped. Because write emits only known tags, an unknown
        // tag disappears from the file the next time write runs.
        Object[] args = { currentNodeName };
        System.out.println(MessageFormat.format(
          ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
      }
    } while ((currentNode = currentNode.getNextSibling()) != null);
  }

  /**
   * Reads the <ssl> children by index over the NodeList. A repeated tag is read again each time,
   * so the last occurrence wins; children left out keep their current values.
   */
  private void readSSLSettings(Node sslNode) {
    Node currentNode;
    NodeList childNodeList = sslNode.getChildNodes();

    for (int j = 0; j < childNodeList.getLength(); j++) {
      currentNode = childNodeList.item(j);
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("enabled")) {
        try {
          ssl = readBoolean(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("client-authentication")) {
        try {
          String auth = readString(currentNode.getFirstChild());
          // Matching ignores case and every word but NONE or OPTIONAL selects REQUIRED; for
          // example "none" gives 0, "Optional" gives 1, and "yes" or "false" gives 2.
          if (auth.equalsIgnoreCase("NONE"))
            sslClientAuth = NO_SSL_CLIENT_AUTH;
          else if (auth.equalsIgnoreCase("OPTIONAL"))
            sslClientAuth = SSL_CLIENT_AUTH_OPTIONAL;
          else	// anything else means REQUIRED
            sslClientAuth = SSL_CLIENT_AUTH_REQUIRED;
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("key-store")) {
        try {
          sslKeyStoreFile = readString(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("key-store-password")) {
        try {
          sslKeyStorePass = readString(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("key-password")) {
        try {
          sslKeyPass = readString(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("#text") ||
        currentNodeName.equals("#comment")) {
        // extraneous text or comment.
      }
      else {
        Object[] args = { currentNodeName };
        System.out.println(MessageFormat.format(
          ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
      }
    }
  }

  /**
   * Reads the <access-log> children the same way as readSSLSettings: by index, with the last
   * duplicate winning and bad values reported but not fatal.
   */
  private void readAccessLogSettings(Node accessLogNode) {
    Node currentNode;
    NodeList childNodeList = accessLogNode.getChildNodes();

    for (int j = 0; j < childNodeList.getLength(); j++) {
      currentNode = childNodeList.item(j);
      String currentNodeName = currentNode.getNodeName();
      if (currentNodeName.equals("format")) {
        try {
          String format = readString(currentNode.getFirstChild());
          // Matching ignores case and every word but NONE or COMBINED selects COMMON; for example
          // "combined" gives 2, while a misspelling such as "COMBINE" gives 1.
          if (format.equalsIgnoreCase("NONE"))
            accessLogsFormat = ACCESS_LOGS_NONE;
          else if (format.equalsIgnoreCase("COMBINED"))
            accessLogsFormat = ACCESS_LOGS_COMBINED;
          else	// anything else means COMMON
            accessLogsFormat = ACCESS_LOGS_COMMON;
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("directory")) {
        try {
          accessLogsDir = readString(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("resolve-hosts")) {
        try {
          accessLogsResolveHosts = readBoolean(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("buffer-limit")) {
        try {
          accessLogsBufferLimit = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("rollover-limit")) {
        try {
          accessLogsRolloverLimit = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("backups-limit")) {
        try {
          accessLogsBackupsLimit = readInteger(currentNode.getFirstChild());
        }
        catch (IllegalArgumentException iae) {
          Object[] args = { "webserver.xml", currentNodeName };
          System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_INVALID_TAG_VALUE"), args));
        }
      }
      else if (currentNodeName.equals("#text") ||
        currentNodeName.equals("#comment")) {
        // extraneous text or comment.
      }
      else {
        Object[] args = { currentNodeName };
        System.out.println(MessageFormat.format(
          ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
      }
    }
  }


  /**
   * Brings two files outside the XML into line with the current port: it rewrites a stop script
   * under bin and the srvrport entry in config/bluedragon-server.properties. It returns true only
   * if both writes finish, and write does not call it, so callers that change the port must invoke
   * it themselves.
   */
  public boolean updateBlueDragonBuiltInWebserverPort() {
    String[] stopScript = new String[6];
    String scriptExt = "";

    String homeDir = ServletExecServer.getHomeDirectory();
    // Turns the int port into decimal text, for example 8080 into "8080", for both the script line
    // and the properties entry.
    String port = new String("" + this.port);

    // The script syntax follows the host OS: a name starting with "Windows" gets a .bat file using
    // set and %VAR%, any other gets a .sh file using plain assignment and $VAR.
    if (System.getProperty("os.name").startsWith("Windows")) {
      scriptExt = ".bat";
      stopScript[0] = "@echo off";
      stopScript[1] = 
	"set JAVA_HOME="+homeDir + "jre";
      stopScript[2] = 
	"set NEW_CLASSPATH="+homeDir + "install";
      // The stop class is run with the current port after -port, so the script must be regenerated
      // whenever the port changes.
      stopScript[3] = "\"%JAVA_HOME%\\bin\\java\" -classpath \"%NEW_CLASSPATH%\" StopServletExec -port "+port;
      stopScript[4] = "set NEW_CLASSPATH=";
      stopScript[5] = "set JAVA_HOME=";
    }
    else {
      scriptExt = ".sh";
      stopScript[0] = "#!/bin/sh";
      stopScript[1] = "JAVA_HOME="+homeDir + "jre";
      stopScript[2] = "NEW_CLASSPATH="+homeDir + "install";
      stopScript[3] = "\"$JAVA_HOME/bin/java\" -classpath \"$NEW_CLASSPATH\" StopServletExec -port "+port;
      stopScript[4] = "NEW_CLASSPATH=";
      stopScript[5] = "JAVA_HOME=";
    }

    try {
      // The script file name is built from the home directory, the bin folder and the extension
      // chosen above, and Instance.buildFile writes the six lines to it.
      String file = homeDir+ServletExec.FS+"bin"+ServletExec.FS+"StopBlueDragon"+scriptExt;
      Instance.buildFile(file, stopScript);

      // The existing properties file is loaded first so that its other keys survive, and only
      // srvrport is replaced before the file is stored again.
      File props = new File(homeDir + "/config/bluedragon-server.properties");
      FileInputStream fin = new FileInputStream(props);
      Properties jtagProps = new Properties();
      jtagProps.load(fin);
      fin.close();
      jtagProps.put("srvrport", port);

      FileOutputStream fout = new FileOutputStream(props);
      // Properties.store writes the entries back in its own order and escaping; comments and
      // layout from the original file are not kept.
      jtagProps.store(fout, null);
      fout.close();

      return true;
    }
    catch (Throwable t) {
       ServletExec.logException(t);
       return false;
    }
  }

  /**
   * Serializes every current field into a fresh <web-server> fragment and saves it to
   * pathToXmlFile. Nothing is merged with the old file, so the result always holds the seven known
   * sub-elements in a fixed order.
   */
  public boolean write() {
    boolean updateBdBuiltInPortConfigs = true;

    DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();
    Document document = docBuilder.newDocument();
    DocumentFragment doc = document.createDocumentFragment();
    Element webServer = document.createElement("web-server");
    doc.appendChild(webServer);
    // The leading newline puts the first child on its own line; appendSubElement then places each
    // child after the indent string it is given.
    webServer.appendChild(document.createTextNode("\n"));

    Element portElement = createElement(document, "port", port);
    Element backLogElement = createElement(document, "back-log", backLog);
    Element minThreadsElement =
      createElement(document, "min-threads", minThreads);
    Element maxThreadsElement =
      createElement(document, "max-threads", maxThreads);
    Element shutdownWaitPeriodElement =
      createElement(document, "shutdown-wait-period", shutdownWaitPeriod);
    Element sslElement = createSSLElement(document);
    Element accessLogElement = createAccessLogElement(document);

    // Children are appended in the order read expects to see them, each indented by four spaces,
    // with the nested blocks using eight.
    appendSubElement("    ", document, webServer, portElement);
    appendSubElement("    ", document, webServer, backLogElement);
    appendSubElement("    ", document, webServer, minThreadsElement);
    appendSubElement("    ", document, webServer, maxThreadsElement);
    appendSubElement("    ", document, webServer, shutdownWaitPeriodElement);
    appendSubElement("    ", document, webServer, sslElement);
    appendSubElement("    ", document, webServer, accessLogElement);
    // Merges adjacent text nodes from the indent and newline pieces into single nodes before the
    // fragment is written.
    webServer.normalize();

    // The result is whatever writeXmlFile reports, so false means the file was not saved.
    return updateBdBuiltInPortConfigs && writeXmlFile(pathToXmlFile, doc);
  }

  /**
   * Builds the <ssl> block from the current fields, turning the client authentication code back
   * into the word that readSSLSettings accepts.
   */
  private Element createSSLElement(Document doc) {
    Element sslElement = doc.createElement("ssl");
    sslElement.appendChild(doc.createTextNode("\n"));
    Element enabledElement = createElement(doc, "enabled", ssl);
    Element clientAuthElement;
    // Only 0 and 1 have their own words; any other code, such as 2 or an out-of-range 7, is
    // written as REQUIRED, which readSSLSettings reads back as 2.
    if (sslClientAuth == NO_SSL_CLIENT_AUTH) {
      clientAuthElement = createElement(doc, "client-authentication", "NONE");
    }
    else if (sslClientAuth == SSL_CLIENT_AUTH_OPTIONAL) {
      clientAuthElement =
        createElement(doc, "client-authentication", "OPTIONAL");
    }
    else {
      clientAuthElement =
        createElement(doc, "client-authentication", "REQUIRED");
    }
    Element keyStoreElement = createElement(doc, "key-store", sslKeyStoreFile);
    Element keyStorePassElement = createElement(doc,
      "key-store-password", sslKeyStorePass);
    Element keyPassElement = createElement(doc, "key-password", sslKeyPass);
    appendSubElement("        ", doc, sslElement, enabledElement);
    appendSubElement("        ", doc, sslElement, clientAuthElement);
    appendSubElement("        ", doc, sslElement, keyStoreElement);
    appendSubElement("        ", doc, sslElement, keyStorePassElement);
    appendSubElement("        ", doc, sslElement, keyPassElement);
    // The trailing four-space text node puts the closing </ssl> at the same indent as its opening
    // tag.
    sslElement.appendChild(doc.createTextNode("    "));
    return sslElement;
  }

  /**
   * Builds the <access-log> block from the current fields, turning the format code back into the
   * word that readAccessLogSettings accepts.
   */
  private Element createAccessLogElement(Document doc) {
    Element accessLogElement = doc.createElement("access-log");
    accessLogElement.appendChild(doc.createTextNode("\n"));
    Element formatElement;
    // Only 0 and 2 have their own words; any other code, 1 or out of range, is written as COMMON,
    // which reads back as 1.
    if (accessLogsFormat == ACCESS_LOGS_NONE) {
      formatElement = createElement(doc, "format", "NONE");
    }
    else if (accessLogsFormat == ACCESS_LOGS_COMBINED) {
      formatElement = createElement(doc, "format", "COMBINED");
    }
    else {	// COMMON
      formatElement = createElement(doc, "format", "COMMON");
    }
    Element dirElement = createElement(doc, "directory", accessLogsDir);
    Element resolveHostsElement = createElement(doc,
      "resolve-hosts", accessLogsResolveHosts);
    Element bufferLimitElement = createElement(doc,
      "buffer-limit", accessLogsBufferLimit);
    Element rolloverLimitElement = createElement(doc,
      "rollover-limit", accessLogsRolloverLimit);
    Element backupsLimitElement = createElement(doc,
      "backups-limit", accessLogsBackupsLimit);
    appendSubElement("        ", doc, accessLogElement, formatElement);
    appendSubElement("        ", doc, accessLogElement, dirElement);
    appendSubElement("        ", doc, accessLogElement, resolveHostsElement);
    appendSubElement("        ", doc, accessLogElement, bufferLimitElement);
    appendSubElement("        ", doc, accessLogElement, rolloverLimitElement);
    appendSubElement("        ", doc, accessLogElement, backupsLimitElement);
    // The trailing four-space text node aligns the closing </access-log> with its opening tag.
    accessLogElement.appendChild(doc.createTextNode("    "));
    return accessLogElement;
  }

}
