/*
 * Loads the server settings into static ServletExec fields at startup and saves them back as XML.
 * ReadServerPrefs tries servletexec.xml first and turns its elements into the same property keys
 * that servers.properties uses, so both sources end in UpdateServerPrefs. oem.properties is read
 * only while the mode is still 0 after that. UpdateServerPrefs checks the serial with
 * checkSerialNumber, which sets ServletExec.mode, before it builds the virtual-server table,
 * because the mode decides each host's allow list. After reading, the two properties files are
 * deleted and WriteServerPrefs rewrites servletexec.xml from the in-memory state.
 */
package com.seldabex.servletexec;

import com.seldabex.servletexec.util.StringHelper;

import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every member shown is static, and reads and writes act on shared static fields of ServletExec
 * such as serial, mode, serverHosts and the response-header flags.
 */
public final class ServletExecSettings extends Settings
{
   /**
    * Wall-clock milliseconds of the last settings load or save; stays 0 until UpdateServerPrefs or
    * WriteServerPrefs first runs.
    */
   private static long virtualServerLastUpdateTime = 0 ;

   public static void setVirtualServerLastUpdateTime()
   {
      virtualServerLastUpdateTime = System.currentTimeMillis();
   }

   public static long getVirtualServerLastUpdateTime()
   {
      return virtualServerLastUpdateTime;
   }


	/**
	 * WriteServerPrefs places this text in an XML comment ahead of the root element, so it must
	 * never contain a double hyphen, which XML forbids inside comments.
	 */
	private static final String serversHdr =
    "\r\n"+
    "\r\n"+
    "    This file contains the settings for ServletExec. \r\n"+
    "\r\n"+
    "    <serial> element                = ServletExec's serial number. \r\n"+
    "    <use-iis-ext-mapping> element   = set to true to enable the use of IIS extension mappings \r\n"+
    "                                      for suffix aliases. \r\n"+
    "    <auto-connection-close> element = set to true to have ServletExec automatically insert a \r\n"+
    "                                      \"Connection: close\" response header when necessary.\r\n"+
    "                                      This value *must* be set to true when SE runs behind the built-in webserver.\r\n"+
    "                                      And it *must* be set to false when SE runs behind a production-grade webserver\r\n"+
    "                                      such as IIS, Apache, or SunONE/SJSWS, since those webservers will handle the\r\n"+
    "                                      inserting of that response header as needed.\r\n"+
    "    <x-powered-by> element          = set to true to have ServletExec automatically insert a \r\n"+
    "                                      \"X-Powered-By\" response header.\r\n"+
    "\r\n"+
    "    <virtual-server> elements have these subelements: \r\n"+
    "        <name> element            = name of this virtual server \r\n"+
    "        <allow> element           = allowed IP addresses \r\n"+
    "        <context-sharing> element = enabled/disabled \r\n"+
    "\r\n";

   /*
   ** This does the job of figuring out the type of registration, either an
   ** expired evaluation, evaluation started, or non-expired registered
   */

   private static void checkSerialNumber()
   {
      // A missing serial, or the literal "null" that updateSerial and ReadServerPrefs store as a
      // placeholder, returns at once and leaves mode as it was.
      if (ServletExec.serial == null ||
          ServletExec.serial.equals("null"))
         return;
      else
      {
         try
         {
            long		msg_pool;

            // decode packs the serial into one long that the MsgPoolInit getters below take apart;
            // a serial it rejects throws IllegalArgumentException, which the catch below handles.
            msg_pool = MsgPoolInit.decode(ServletExec.serial);

            int providedPoolType = MsgPoolInit.getPoolType(msg_pool);
            int expectedPoolType = 1;
            // Any pool type other than 1 forces mode 0 and prints the type that was found.
            if (providedPoolType != expectedPoolType)
            {
               ServletExec.mode = 0;

               Object[] productArgs =
                  { "Product Identifier=" + providedPoolType };

               System.out.println(MessageFormat.format
                  (ErrorMsg.getMessage("ERR_INVALID_PRODUCT"), productArgs));
               return;
            }

            if (MsgPoolInit.getMode(msg_pool) == 2)
            {
               // The dot keeps major numbers apart: if getPoolMaxSize returns 5, VERSION "5.1"
               // passes, but "6.0" and "50.1" both fail.
               if (!ServletExec.VERSION.startsWith(
                                             MsgPoolInit.getPoolMaxSize(msg_pool) + ".") )
               {
                  ServletExec.mode = 0;

                  Object[] versionArgs =
                     { MsgPoolInit.getPoolMaxSize(msg_pool) + ".x" };

                  System.out.println(MessageFormat.format
                     (ErrorMsg.getMessage("ERR_INVALID_VERSION"), versionArgs));
                  return;
               }

               // cpus is set only on this path; the other outcomes leave it unchanged.
               ServletExec.cpus = MsgPoolInit.getHosts(msg_pool);
               ServletExec.mode = 2;
               return;
            }
            else
            {
               // clear() zeroes every field, the time of day included, before month, day and year
               // are set; Calendar months count from 0, so a month of 3 from the serial is stored
               // as index 2.
               ServletExec.expDate = new GregorianCalendar();
               ServletExec.expDate.clear();
               ServletExec.expDate.set(Calendar.MONTH,
                                       MsgPoolInit.getMsgMonth(msg_pool) - 1);
               ServletExec.expDate.set(Calendar.DATE,
                                       MsgPoolInit.getMsgDay(msg_pool));
               ServletExec.expDate.set(Calendar.YEAR,
                                       MsgPoolInit.getMsgYear(msg_pool));

               // expDate is set on both outcomes, so the expired branch can print the date in its
               // message.
               if (!MsgPoolInit.expired(msg_pool))
               {
                  ServletExec.mode = 1;
                  return;
               }
               else
               {
                  ServletExec.mode = 0;

                  DateFormat formatter =
                     DateFormat.getDateInstance(DateFormat.LONG);

                  Object[] args =
                     { formatter.format(ServletExec.expDate.getTime()) };

                  System.out.println(MessageFormat.format
                     (ErrorMsg.getMessage("ERR_WHEN_EXPIRED"), args));
                  return;
               }
            }
         }
         catch (IllegalArgumentException iae)
         {
            // Any IllegalArgumentException raised while decoding drops mode to 0 and prints both
            // the generic message and the exception text.
            ServletExec.mode = 0;

            System.out.println(
               ErrorMsg.getMessage("ERR_FAILED_TO_REGISTER"));

            System.out.println(iae.getMessage());

            return;
         }
      }
   }

   /**
    * Collects distinct virtual-server names from keys of the form prefix.host.servlets or
    * prefix.host.name; for example prefix.Shop.servlets and prefix.shop.name yield "shop" once.
    * Returns null when no name is found, and "default" is held back so it can be put first.
    */
   private static String[] extractServerHostNames (Properties prop)
   {
      String[] serverHostNames = null;

      Enumeration keys =  prop.keys();

      List names = new ArrayList();

      boolean gotDefault = false ;

      while(keys.hasMoreElements())
      {
         String key = (String) keys.nextElement(); 

         if (key.startsWith(ProductInfo.PRODUCT_NAMEl + "."))
         {
            String name = null;
                        
            // ".servlets" has 9 characters and ".name" has 5, so each substring drops the prefix
            // with its dot in front and the suffix behind: prefix.shop.servlets gives "shop".
            // Other keys, such as .allow ones, leave name null and are skipped.
            if (key.endsWith(".servlets"))
               name = (key.substring(ProductInfo.PRODUCT_NAMEl.length()+1,
                           key.length()-9));
            else if (key.endsWith(".name"))
               name = (key.substring(ProductInfo.PRODUCT_NAMEl.length()+1,
                           key.length()-5));                                                    
                  
            if (name != null)
            {
               String hostName = name.toLowerCase();

               // Names are compared after lowercasing, so case variants of one host collapse into
               // a single entry.
               if (!names.contains(hostName))
               {	
                  if (hostName.equals("default"))  // avoid Default in display
                  {
                     gotDefault = true ;
                     continue ;
                  }
                  names.add(hostName);
               }
            }
         }
      }
                  
      if (names.size() > 0)
      {
         serverHostNames = (String[]) names.toArray(new String[0]);
         serverHostNames = StringHelper.sort(serverHostNames);		
      }

      // "default" goes in at index 0 after sorting, so it always leads: names beta, alpha and
      // default give default followed by the sorted rest. When only default was found, v starts
      // empty and the result has one element.
      if ( gotDefault )
      {
         Vector v = new Vector();
         if (serverHostNames != null)
            v = StringHelper.vectorize(serverHostNames);
         v.add(0, "default");	
         serverHostNames = (String[]) v.toArray(new String[0]);
      }

      return serverHostNames;
   }	

   // The very first virtual server ALWAYS has to be the "default" servers,
   // which could come from the property file or be written in here for backward
   // compatibility.

   private static void UpdateServerPrefs(Properties prop)
   {
      // The timestamp is taken before any host is built.
      setVirtualServerLastUpdateTime();

      // The serial is read and checked first so that mode is settled before the allow lists below
      // depend on it; unlike updateSerial, a missing serial stays null here.
      ServletExec.serial = (String) prop.get(ProductInfo.PRODUCT_NAMEl + ".serial");

      checkSerialNumber();

      String[] serverHostNames = extractServerHostNames(prop);

      if (serverHostNames != null)
      {
         for (int i=0; i<serverHostNames.length; i++)
         {
            String hostName = serverHostNames[i];
            // Because extractServerHostNames puts "default" at index 0 whenever it exists, a
            // different first name means none was configured, so createDefaultVs supplies one.
            if ((i == 0) && !hostName.equals("default")) 
            {
            	// backward compatibility -- create a default VS
            	createDefaultVs();     	
            }

            // Hosts already in serverHosts are left as they are, so a repeated read does not
            // replace them; only createDefaultVs above replaces an entry.
            if (ServletExec.serverHosts.get(hostName) == null)
            {         
               String key = ProductInfo.PRODUCT_NAMEl + "." + hostName + ".servlets";

               String servletsFolder = (String) prop.get(key);

               String allowStr;

               // In mode 0 every host gets the wildcard pattern whatever its .allow key says; in
               // other modes a missing .allow key falls back to the same pattern.
               if (ServletExec.mode == 0) // Evaluation
                  allowStr = "*.*.*.*, [*:*:*:*:*:*:*:*]";
               else
               {
                  allowStr = (String) prop.get(ProductInfo.PRODUCT_NAMEl +
                                               "." + hostName + ".allow");

                  if (allowStr == null)
                     allowStr = "*.*.*.*, [*:*:*:*:*:*:*:*]";
               }

               boolean contextSharing = false;

               String contextSharingStr =
                  (String) prop.get(ProductInfo.PRODUCT_NAMEl +
                                    "." + hostName + ".contextsharing");

               // Only the word "enabled", in any letter case, turns sharing on; other text or no
               // key leaves it off.
               if (contextSharingStr != null &&
                  contextSharingStr.equalsIgnoreCase("enabled"))
                  contextSharing = true;

               ServerHostInfo info = new ServerHostInfo(servletsFolder, hostName,
                  ServletExec.DecodeAllow(allowStr), contextSharing);
               // The error page is null when its key is absent; WriteServerPrefs writes it back
               // only when it is non-empty.
               info.setErrorPage((String) prop.get(ProductInfo.PRODUCT_NAMEl + "." + hostName + ".errorpage"));

               ServletExec.serverHosts.put(hostName, info);
            }
         }
      }

      String useiis = (String)prop.get(ProductInfo.PRODUCT_NAMEl + ".useiisextmapping");

      // Each flag can only move one way here: useIISExtMapping only to true, autoConnectionClose
      // and xPoweredBy only to false; any other text leaves the current value.
      if (useiis != null)
         if (useiis.equalsIgnoreCase("true"))
            ServletExec.useIISExtMapping = true;

      // With server type 4 autoConnectionClose is forced true and the stored setting is ignored.
      if(ServletExec.context.getServerType() == 4) // built-in webserver
         ServletExec.autoConnectionClose = true;
      else
      {
         String autoClose = (String)prop.get(ProductInfo.PRODUCT_NAMEl + ".auto.connection.close");
         if (autoClose != null)
            if (autoClose.equalsIgnoreCase("false"))
               ServletExec.autoConnectionClose = false;
      }

      String pwrBy = (String)prop.get(ProductInfo.PRODUCT_NAMEl + ".x.powered.by");
         if (pwrBy != null)
            if (pwrBy.equalsIgnoreCase("false"))
               ServletExec.xPoweredBy = false ;
   }

	/**
	 * Builds the "default" host with no servlets folder, sharing off, and an allow table of four
	 * IPv4 and sixteen IPv6 entries, all -1, in the two-array shape the ServerHostInfo constructor
	 * takes. The put replaces any existing "default" entry.
	 */
	private static void createDefaultVs()
	{
      int[] temp_ipv4 = { -1, -1, -1, -1 };

      int[] temp_ipv6 =
      { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };

      int [][] temp = { null , null };

      temp[0] = temp_ipv4;
      temp[1] = temp_ipv6;

      ServerHostInfo info = new ServerHostInfo (null, "default", temp, false);
      ServletExec.serverHosts.put("default", info);	
	}	


   /**
    * Runs only when neither servletexec.xml nor servers.properties could be read. It always
    * creates the default host and, unlike UpdateServerPrefs, reads no per-host keys or
    * x.powered.by and does not look at the server type.
    */
   private static void UpdateOemPrefs(Properties prop)
   {
      updateSerial(prop);

      // add <virtual-server name="default"/>
      createDefaultVs();

      String useiis = (String)prop.get(ProductInfo.PRODUCT_NAMEl + ".useiisextmapping");

      if (useiis != null)
         if (useiis.equalsIgnoreCase("true"))
            ServletExec.useIISExtMapping = true;

      String autoClose = (String)prop.get(ProductInfo.PRODUCT_NAMEl + ".auto.connection.close");
         if (autoClose != null)
            if (autoClose.equalsIgnoreCase("false"))
               ServletExec.autoConnectionClose = false;
   }


   private static void updateSerial(Properties prop)
   {
      ServletExec.serial = (String)prop.get(ProductInfo.PRODUCT_NAMEl + ".serial");

      // We need to set this to make sure that WriteServerPrefs()
      // will write something that will not confusion later.

      if (ServletExec.serial == null)
         ServletExec.serial = "null";

      // For the "null" placeholder checkSerialNumber returns at once, so a missing serial leaves
      // mode unchanged.
      checkSerialNumber();
   }

   /**
    * Tries the sources in order, applies defaults when none could be read, removes the properties
    * files and rewrites servletexec.xml. Failures are logged and then rethrown to the caller.
    */
   public static void ReadServerPrefs () throws Exception, Error
   {
      // These flags mean failure and start true, so a source that is never tried counts as failed;
      // when the XML reads fine, problemReadingProperties stays true, and oem.properties, if read,
      // only updates the serial.
      boolean problemReadingXml = true;
      boolean problemReadingProperties = true;
      boolean problemReadingOem = true;


      try
      {
         // ReadServerXml returns true on failure, so servers.properties is tried only when the XML
         // could not be used.
         problemReadingXml = ReadServerXml ();

         String proppath = ServletExec.prefFolder + "servers.properties";

         if ( problemReadingXml )
         {
            Properties servers = new Properties();

            problemReadingProperties = !ReadProperties (servers, proppath);

            if (!problemReadingProperties) UpdateServerPrefs (servers);
         }


         String oemPropPath = ServletExec.prefFolder + "oem.properties";

         // oem.properties is consulted only while mode is still 0, that is, while no serial has
         // been accepted.
         if (ServletExec.mode == 0)
         {
            Properties servers = new Properties();                                         
            problemReadingOem = !ReadProperties(servers, oemPropPath);

            if (!problemReadingOem)
            {
               if ( problemReadingXml && problemReadingProperties )
                  UpdateOemPrefs(servers);
               else
                  updateSerial(servers);
            }
         }

         // removes the obsolete Prefs files
         File f = new File(oemPropPath);

         // The files are deleted whether or not they were read, so from then on servletexec.xml is
         // the only source; the result of delete is ignored.
         if ( f.exists() )
            f.delete();

         f = new File(proppath);

         if ( f.exists() )
            f.delete();

         // if for some reason we are not able
         // to read anything use the default
         // values.

         if ( problemReadingXml && problemReadingProperties &&
              problemReadingOem )
         {
            // Reached only when all three sources failed; problemReadingOem also stays true when
            // mode was not 0, since the OEM file was then never tried.
            ServletExec.serial = "null";
            ServletExec.mode = 0;
            createDefaultVs();
         }

         // Writing after the deletion carries whatever was read from the properties files over
         // into servletexec.xml.
         WriteServerPrefs();
      }
      catch (Exception e)
      {
         // The exception is logged and rethrown unchanged; Error is caught the same way below so
         // it also reaches the log.
         ServletExec.logException(e);
         throw e;
      }
      catch (Error err)
      {
         ServletExec.logException(err);
         throw err;
      }
   }

   /**
    * Returns true on failure and false on success, matching the problem flags in ReadServerPrefs.
    */
   private static boolean ReadServerXml()
   {
      String	filepath = ServletExec.prefFolder + "servletexec.xml";

      Element	docElement = getRootElement (filepath);
      // A file that is missing or cannot be parsed yields no root element and counts as failure.
      if( docElement == null )
         return true;

      Node currentNode = null;

      String topTag = docElement.getTagName();

      if (!topTag.equals("servletexec"))
      {
         Object[] args = { "servletexec", topTag };

         System.out.println(MessageFormat.format
            (ErrorMsg.getMessage("ERR_BAD_TOP_ELEMENT"), args));
         return true;
      }

      // The first child may be a whitespace text node; the loop walks every sibling from here.
      currentNode = docElement.getFirstChild();

      if (currentNode == null)
      {
         Object[] args = { "servletexec" };

         System.out.println(MessageFormat.format
            (ErrorMsg.getMessage("ERR_EMPTY_TAG"), args));
         return true;
      }

      try
      {
         Properties prop = new Properties();

         do
         {
            String currentNodeName = currentNode.getNodeName();

            // Each top-level setting is stored under the same key servers.properties uses, so
            // UpdateServerPrefs handles both sources alike.
            if (currentNodeName.equals("serial"))
               prop.put(ProductInfo.PRODUCT_NAMEl + ".serial",
                        readString(currentNode.getFirstChild()));
            else if (currentNodeName.equals("use-iis-ext-mapping"))
               prop.put(ProductInfo.PRODUCT_NAMEl + ".useiisextmapping",
                        readString(currentNode.getFirstChild()));
            else if (currentNodeName.equals("auto-connection-close"))
               prop.put(ProductInfo.PRODUCT_NAMEl + ".auto.connection.close",
                        readString(currentNode.getFirstChild()));
            else if (currentNodeName.equals("x-powered-by"))
               prop.put(ProductInfo.PRODUCT_NAMEl + ".x.powered.by",
                        readString(currentNode.getFirstChild()));
            else if (currentNodeName.equals("virtual-server"))
            {
               String name = null;

               NodeList childNodeList = currentNode.getChildNodes();

               // Keys for the other children use the name read so far, so a name element must come
               // before them for their values to attach to that host.
               for (int j=0;j<childNodeList.getLength();j++)
               {
                  Node currentChildNode = childNodeList.item(j);

                  String currentChildNodeName =
                     currentChildNode.getNodeName();

                  if (currentChildNodeName.equals("name"))
                  {
                     name = readString(currentChildNode.getFirstChild());
                     // Lowercased to match the lowercased names extractServerHostNames produces.
                     name = name.toLowerCase();

                     String keyName = ProductInfo.PRODUCT_NAMEl + "." +
                        name + ".name";

                     prop.put(keyName, name);
                  }
                  else if (currentChildNodeName.equals("servlets"))
                  {
                     String keyName = ProductInfo.PRODUCT_NAMEl + "." +
                        name + ".servlets";

                     String value = null;

                     try
                     {
                        value = readString(currentChildNode.getFirstChild());

                        // A blank servlets value is not stored, so the host ends up with a null
                        // servlets folder.
                        if (value != null && value.trim().length() > 0)
                           prop.put(keyName, value);
                     }
                     catch (IllegalArgumentException iae)
                     {
                        // value not set
                     }
                  }
                  else if (currentChildNodeName.equals("allow"))
                  {
                     prop.put(ProductInfo.PRODUCT_NAMEl + "." + name +
                        ".allow", readString(currentChildNode.getFirstChild()));
                  }
                  else if (currentChildNodeName.equals("error-page"))
                  {
                     prop.put(ProductInfo.PRODUCT_NAMEl + "." + name +
                        ".errorpage", readString(currentChildNode.getFirstChild()));
                  }
                  else if (currentChildNodeName.equals("context-sharing"))
                  {
                     prop.put(ProductInfo.PRODUCT_NAMEl + "." + name +
                        ".contextsharing", readString(currentChildNode.getFirstChild()));
                  }
                  else if (!currentChildNodeName.equals("#text") &&
                           !currentChildNodeName.equals("#comment"))
                  {
                     Object[] args = { currentChildNodeName };

                     System.out.println(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
                  }
               }
            }
            else if (!currentNodeName.equals("#text") &&
                     !currentNodeName.equals("#comment"))
            {
               Object[] args = { currentNodeName };

               System.out.println(MessageFormat.format
                  (ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
            }
         } while ( (currentNode=currentNode.getNextSibling()) != null);

         // UpdateServerPrefs runs inside the try, so a failure while applying the values also
         // marks the XML read as failed.
         UpdateServerPrefs (prop);

         return false;
      }
      catch (Throwable t)
      {
         // Any Throwable, Errors included, is logged and reported as failure so the caller falls
         // back to servers.properties.
         Object[] args = { "servletexec.xml" };

         System.out.println(MessageFormat.format
            (ErrorMsg.getMessage("ERR_FAILED_TO_PARSE"), args));

         ServletExec.logException(t);

         return true;
      }
   }


   /**
    * Rebuilds servletexec.xml from the current in-memory state. It writes only name, allow,
    * context-sharing and a set error-page for each host, so servlets values are not written back.
    * Host order follows serverHosts enumeration.
    */
   public static boolean WriteServerPrefs()
   {
      // Writing also counts as an update of the virtual-server state.
      setVirtualServerLastUpdateTime();
      DocumentBuilder	docBuilder = ServletExec.getDocumentBuilder();
      Document		document = docBuilder.newDocument();
      // The fragment holds the header comment followed by the root element, so the comment comes
      // ahead of the root element in the file.
      DocumentFragment	doc = document.createDocumentFragment();

      Comment		cmt;		
      cmt = document.createComment(ServletExecSettings.serversHdr);
      appendComment (document, doc, cmt);
                 
      Element		servletexec = document.createElement("servletexec");
      doc.appendChild(servletexec);

      // DOM adds no formatting, so line breaks and indents are inserted as text nodes by hand,
      // with appendSubElement taking the indent string for each child.
      servletexec.appendChild(document.createTextNode("\n"));

      Element		serialElement =
         createElement(document, "serial", ServletExec.serial);

      Element		useIISExtMappingElement =
         createElement(document, "use-iis-ext-mapping", ServletExec.useIISExtMapping);

      Element     autoConnectionCloseElement =
         createElement(document, "auto-connection-close", ServletExec.autoConnectionClose);

      Element     xPoweredByElement =
         createElement(document, "x-powered-by", ServletExec.xPoweredBy);

      appendSubElement("    ", document, servletexec, serialElement);

      appendSubElement("    ", document, servletexec, useIISExtMappingElement);

      appendSubElement("    ", document, servletexec, autoConnectionCloseElement);

      appendSubElement("    ", document, servletexec, xPoweredByElement);


      Enumeration hostKeys = ServletExec.serverHosts.keys();

      while (hostKeys.hasMoreElements())
      {
         String serverHost = (String) hostKeys.nextElement();

         Element	virtualServerElement =
            document.createElement("virtual-server");

         virtualServerElement.appendChild(document.createTextNode("\n"));

         Element		vs_nameElement =
            createElement(document, "name", serverHost);

         ServerHostInfo info =
            (ServerHostInfo)ServletExec.serverHosts.get(serverHost);

         // EncodeAllow turns the two address arrays back into the allow text that DecodeAllow
         // reads on the next load.
         Element		vs_allowElement =
            createElement(document, "allow",
                          ServletExec.EncodeAllow(info.allow_ipv4, info.allow_ipv6));

         Element 		vs_contextsharingElement = null;

         // The written words "enabled" and "disabled" match what UpdateServerPrefs accepts when
         // reading.
         if (info.isContextSharing())
             vs_contextsharingElement =
                createElement(document, "context-sharing", "enabled");
         else
           vs_contextsharingElement =
              createElement(document, "context-sharing", "disabled");


         appendSubElement("        ", document, virtualServerElement,
                          vs_nameElement);

         appendSubElement("        ", document, virtualServerElement,
                          vs_allowElement);

         appendSubElement("        ", document, virtualServerElement,
                          vs_contextsharingElement);

         if (info.errorPage != null && info.errorPage.length() > 0)
            appendSubElement("        ", document, virtualServerElement, createElement(document, "error-page", info.errorPage));

         // Indents the closing virtual-server tag to the level of its opening tag.
         virtualServerElement.appendChild(document.createTextNode("    "));

         appendSubElement("    ", document, servletexec, virtualServerElement);
      }

      // normalize merges adjacent text nodes left by the manual formatting.
      servletexec.normalize();

      String filepath = ServletExec.prefFolder + "servletexec.xml";

      // The result of writeXmlFile is returned as this method's result.
      return writeXmlFile (filepath, doc);
   }

}
