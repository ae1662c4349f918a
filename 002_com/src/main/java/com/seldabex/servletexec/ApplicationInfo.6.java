/*
 * Parses the children of deployment-descriptor elements (servlet, filter-mapping, listener, and
 * the nested init-param and security-role-ref) from a DOM tree into this class's public tables and
 * vectors. Each parser walks the element's child nodes and takes a sub-element's text only when
 * containsOnlyPCData accepts its first child. Most single-valued sub-elements may appear once;
 * duplicates, unknown elements and missing required elements are reported through logError
 * together with the descriptor path ddPath. parseServlet hands nested init-param and
 * security-role-ref elements to their own parsers, which fill hashtables that end up in the
 * JSServletConfig stored under the servlet name. Errors are logged rather than thrown, so an
 * invalid element is dropped and parsing of the rest goes on.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ApplicationInfo implements InfoIntf
{
   /**
    * Application context passed to every JSServletConfig built here; its application class loader
    * is also used to load listener classes.
    */
   private ApplServletContext
      context;
   /**
    * Maps servlet name to JSServletConfig; a later servlet element with a name already used
    * replaces the earlier entry, because Hashtable.put overwrites.
    */
   public Hashtable
      servletsPrefs = new Hashtable();
   /**
    * Parallel lists filled in step: the same index of urlFilterMappings, urlFilterMappingsInternal
    * and urlFilterNames describes one URL mapping, the same index of servletFilterMappings and
    * servletFilterNames one servlet-name mapping, and the same index of listenerClasses and
    * listenerInstances one listener. Repeated entries are appended, not merged.
    */
   public Vector
      listenerClasses = new Vector(),
      listenerInstances = new Vector(),
      urlFilterMappings = new Vector(),
      urlFilterMappingsInternal = new Vector(),
      urlFilterNames = new Vector(),
      servletFilterMappings = new Vector(),
      servletFilterNames = new Vector();

   /**
    * Reads one filter-mapping element, reusing childNode as the loop cursor once its child list
    * has been taken. A mapping needs a filter-name and one target, either url-pattern or
    * servlet-name; the first target seen wins and any later target of either kind is reported as
    * an extra tag.
    */
   private void parseFilterMapping (Node childNode, String ddPath)
   {
      String
         filterName = null,
         urlPattern = null,
         servletName = null;
      Node
         pcDataNode;
      NodeList
         childNodeList = childNode.getChildNodes();

      // Children are visited by index; #text and #comment nodes match no branch that reports them,
      // so they are ignored.
      for (int j = 0; j < childNodeList.getLength(); j++)
      {
         childNode = childNodeList.item(j);
         if (childNode.getNodeName().equals("filter-name"))
         {
            // Only the first filter-name counts; later ones are reported and ignored.
            if (filterName != null)
            {
               Object[] args = {"filter-mapping", "filter-name"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               pcDataNode = childNode.getFirstChild();
               if (containsOnlyPCData(pcDataNode))
               {
                  if (pcDataNode.getNodeValue() != null)
                  {
                     filterName = pcDataNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (childNode.getNodeName().equals("url-pattern"))
         {
            // A target of either kind already set blocks this one, so for servlet-name followed by
            // url-pattern the url-pattern is reported as extra and the mapping goes by servlet
            // name.
            if ((urlPattern != null) || (servletName != null))
            {
               Object[] args = {"filter-mapping", "url-pattern"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               pcDataNode = childNode.getFirstChild();
               if (containsOnlyPCData(pcDataNode))
               {
                  if (pcDataNode.getNodeValue() != null)
                  {
                     urlPattern = pcDataNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (childNode.getNodeName().equals("servlet-name"))
         {
            if ((urlPattern != null) || (servletName != null))
            {
               Object[] args = {"filter-mapping", "servlet-name"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               pcDataNode = childNode.getFirstChild();
               if (containsOnlyPCData(pcDataNode))
               {
                  if (pcDataNode.getNodeValue() != null)
                  {
                     servletName = pcDataNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if ((!childNode.getNodeName().equals("#text"))
            && (!childNode.getNodeName().equals("#comment")))
         {
            // The argument array fills the message template's placeholders in order: parent
            // element first, then the offending child.
            Object[] args = {"filter-mapping", childNode.getNodeName()};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
         }
      }
      // A filter-name whose text containsOnlyPCData rejected also counts as missing here, so the
      // whole mapping is dropped.
      if (filterName == null)
      {
         Object[] args = {"filter-mapping", "filter-name"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      }
      else
      {
         if ((urlPattern == null) && (servletName == null))
         {
            Object[] args = {"filter-mapping", "url-pattern or servlet-name"};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
         }
         else
         {
            // Exactly one of urlPattern and servletName is non-null at this point, so each mapping
            // lands in only one group of vectors.
            if (urlPattern != null)
            {
               urlFilterMappings.addElement(urlPattern);
               // The raw pattern and its CanonicalizePath form are stored at the same index,
               // keeping the three URL vectors aligned.
               urlFilterMappingsInternal.addElement(CanonicalizePath(urlPattern));
               urlFilterNames.addElement(filterName);
            }
            else
            {
               servletFilterMappings.addElement(servletName); // stuff servlet name in
               servletFilterNames.addElement(filterName);     // also stuff filter name
            }
         }
      }
   }
   /**
    * Reads one listener element and loads and instantiates every listener-class it names; more
    * than one listener-class inside one listener element is not reported, each is loaded in turn.
    */
   private void parseListener (Node childNode, String ddPath)
   {
      String
         className;
      Node
         pcDataNode;
      NodeList
         childNodeList = childNode.getChildNodes();

      for (int j = 0; j < childNodeList.getLength(); j++)
      {
         childNode = childNodeList.item(j);
         if (childNode.getNodeName().equals("listener-class"))
         {
            pcDataNode = childNode.getFirstChild();
            if (containsOnlyPCData(pcDataNode))
            {
               // Empty or rejected content skips the listener-class silently, with no error
               // message.
               if (pcDataNode.getNodeValue() != null) className = pcDataNode.getNodeValue().trim();
               else continue;
            }
            else continue;
            try
            {
               // newInstance needs an accessible no-argument constructor; a failure to load or
               // construct lands in the catch blocks below.
               Class myClass = context.getApplClassLoader().loadClass(className);
               Object myInstance = myClass.newInstance();
               // Both vectors are appended only after the instance exists, so a failed class
               // leaves them the same length.
               listenerClasses.addElement(className);
               listenerInstances.addElement(myInstance);
            }
            catch (Exception e1)
            {
               Object[] args = {className};
               // Listener failures go to standard output and the exception log rather than to
               // logError with ddPath.
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
               ServletExec.logException(e1);
            }
            catch (Error e2)
            {
               Object[] args = {className};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"),args));
               ServletExec.logException(e2);
            }
         }
         else if ((!childNode.getNodeName().equals("#text"))
            && (!childNode.getNodeName().equals("#comment")))
         {
            Object[] args = {"listener", childNode.getNodeName()};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"),args),ddPath);
         }
      }
   }
   /**
    * Reads one servlet element by stepping through the siblings from its first child, collecting
    * single-valued fields, init params and security role refs. A JSServletConfig is built and
    * stored only when a name and exactly one of servlet-class or jsp-file were found.
    */
   private void parseServlet (Node childNode, String ddPath)
   {
      boolean
         gotAnIconTag = false,
         usingServletClass = false,
         usingJspFile = false;
      String
         servletSmallIcon = null,
         servletLargeIcon = null,
         servletName = null,
         servletDisplayName = null,
         servletDescription = null,
         servletClass = null,
         jspFile = null,
         tagName;
      Hashtable
         initParams = new Hashtable(),
         securityRoles = new Hashtable();
      int
         loadOrder = -1;
      Node
         pcDataNode,
         textNode;
   
      // An element with no child nodes at all is reported and produces no config.
      if ((childNode = childNode.getFirstChild()) == null)
      {
         Object[] args = {"servlet"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
         return;
      }
      do
      {
         tagName = childNode.getNodeName();
         if (tagName.equals("icon"))
         {
            // Only the first icon element is read; duplicates of small-icon or large-icon inside
            // it are reported with servlet as the parent element.
            if (!gotAnIconTag)
            {
               // got a legal icon tag
               gotAnIconTag = true;
               NodeList childNodeList = childNode.getChildNodes();
               for (int j = 0; j < childNodeList.getLength(); j++)
               {
                  Node iconChild = childNodeList.item(j);
                  if (iconChild.getNodeName().equals("small-icon"))
                  {
                     if (servletSmallIcon != null)
                     {
                        Object[] args = {"servlet", "small-icon"};
                        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                     }
                     else
                     {
                        pcDataNode = iconChild.getFirstChild();
                        if (containsOnlyPCData(pcDataNode))
                        {
                           if (pcDataNode.getNodeValue() != null)
                           {
                              servletSmallIcon = pcDataNode.getNodeValue().trim();
                           }
                        }
                     }
                  }
                  else if (iconChild.getNodeName().equals("large-icon"))
                  {
                     if (servletLargeIcon != null)
                     {
                        Object[] args = {"servlet", "large-icon"};
                        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
                     }
                     else
                     {
                        pcDataNode = iconChild.getFirstChild();
                        if (containsOnlyPCData(pcDataNode))
                        {
                           if (pcDataNode.getNodeValue() != null)
                           {
                              servletLargeIcon = pcDataNode.getNodeValue().trim();
                           }
                        }
                     }
                  }
                  else if ((!iconChild.getNodeName().equals("#text"))
                     && (!iconChild.getNodeName().equals("#comment")))
                  {
                     Object[] args = {"servlet", iconChild.getNodeName()};
                     logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
                  }
               }
            }
            else
            {
               Object[] args = {"servlet", "icon"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
         }
         else if (tagName.equals("servlet-name"))
         {
            if (servletName != null)
            {
               Object[] args = {"servlet", "servlet-name"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     servletName = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("display-name"))
         {
            if (servletDisplayName != null)
            {
               Object[] args = {"servlet", "display-name"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     servletDisplayName = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("description"))
         {
            if (servletDescription != null)
            {
               Object[] args = {"servlet", "description"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               // Unlike the other fields, an empty description element is reported instead of
               // being skipped.
               if ((textNode = childNode.getFirstChild()) == null)
               {
                  Object[] args = {"servlet", "description", "description"};
                  logError(MessageFormat.format(ErrorMsg.getMessage("ERR_CONTAINS_EMPTY_TAG"), args), ddPath);
               }
               else if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     servletDescription = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("servlet-class"))
         {
            // The using flags are set as soon as a tag is seen, even when its text is rejected;
            // for example an empty servlet-class followed by jsp-file logs a tag conflict, leaves
            // both values null and ends in ERR_BAD_SERVLET_TAG1.
            if (usingServletClass)
            {
               Object[] args = {"servlet", "servlet-class"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else if (usingJspFile)
            {
               Object[] args = {"servlet", "servlet-class", "jsp-file"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_TAG_CONFLICT"), args), ddPath);
            }
            else
            {
               usingServletClass = true;   // only one servlet or jsp
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     servletClass = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("jsp-file"))
         {
            if (usingJspFile)
            {
               Object[] args = {"servlet", "jsp-file"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else if (usingServletClass)
            {
               Object[] args = {"servlet", "jsp-file", "servlet-class"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_TAG_CONFLICT"), args), ddPath);
            }
            else
            {
               usingJspFile = true;
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     jspFile = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("init-param"))
         {
            // Parameters from repeated init-param elements accumulate in the same initParams
            // table.
            parseInitParams(childNode,ddPath,initParams);
         }
         else if (tagName.equals("load-on-startup"))
         {
            // loadOrder stays -1 when no load-on-startup is present. Text 3 gives 3, while -5 is
            // clamped to 0 below; non-numeric text throws a NumberFormatException that is
            // swallowed, leaving the previous value, so with no earlier tag it becomes 0. A
            // repeated tag is not reported and the last parsable value wins.
            textNode = childNode.getFirstChild();
            try
            {
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     loadOrder = Integer.parseInt(textNode.getNodeValue().trim());
                  }
               }
            }
            catch (Exception e) {}
            // Clamping means a present load-on-startup always yields a value of at least 0.
            if (loadOrder < 0)
            {
               loadOrder = 0;
            }
         }
         else if (tagName.equals("security-role-ref"))
         {
            parseSecurityRoleRef(childNode,ddPath,securityRoles);
         }
         else if ((!tagName.equals("#text"))
            && (!tagName.equals("#comment")))
         {
            Object[] args = {"servlet", tagName};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
         }
      } while ((childNode = childNode.getNextSibling()) != null);
   
      // The checks run in order and report only the first problem, so a missing servlet-name hides
      // a missing servlet-class or jsp-file.
      if (servletName == null)
      {
         Object[] args = {"servlet", "servlet-name"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      }
      else if ((servletClass == null) && (jspFile == null))
      {
         logError(ErrorMsg.getMessage("ERR_BAD_SERVLET_TAG1"),ddPath);
      }
      else if ((servletClass != null) && (jspFile != null))
      {
         logError(ErrorMsg.getMessage("ERR_BAD_SERVLET_TAG2"),ddPath);
      }
      else
      {
         // servletClass is null for a JSP servlet; the JSP path is set separately through
         // setJspName.
         JSServletConfig config = new JSServletConfig(context,servletName,servletClass,
                                                      initParams,loadOrder);
         config.setSmallIcon(servletSmallIcon);
         config.setLargeIcon(servletLargeIcon);
         config.setDisplayName(servletDisplayName);
         config.setDescription(servletDescription);
         config.setJspName(jspFile);              // jspFile may equal null
         config.setSecurityRoles(securityRoles);
         servletsPrefs.put(servletName,config);
      }
   }
   /**
    * Reads one init-param into initParams keyed by param name; param-name and param-value are
    * required and description is optional. A second init-param with the same name replaces the
    * first.
    */
   private void parseInitParams (Node childNode, String ddPath, Hashtable initParams)
   {
      Node
         textNode;
      String
         tagName,
         paramName = null,
         paramValue = null,
         paramDescr = null;
      InitParam
         param;

      // childNode becomes the first child and then steps through the siblings; the reassignment
      // does not affect the caller's reference.
      childNode = childNode.getFirstChild();
      if (childNode == null)
      {
         Object[] args = {"init-param"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), ddPath);
         return;
      }
      do
      {
         tagName = childNode.getNodeName();
         if (tagName.equals("param-name"))
         {
            if (paramName != null)
            {
               Object[] args = {"init-param", "param-name"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     paramName = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("param-value"))
         {
            if (paramValue != null)
            {
               Object[] args = {"init-param", "param-value"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     paramValue = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (tagName.equals("description"))
         {
            if (paramDescr != null)
            {
               Object[] args = {"init-param", "description"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
            }
            else
            {
               textNode = childNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     paramDescr = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if ((!tagName.equals("#text"))
            && (!tagName.equals("#comment")))
         {
            Object[] args = {"init-param", tagName};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
         }
      } while ((childNode = childNode.getNextSibling()) != null);

      // A value whose text containsOnlyPCData rejected counts as missing, so the tag can be
      // present and still produce ERR_MISSING_TAG.
      if (paramName == null)
      {
         Object[] args = {"init-param", "param-name"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      }
      else if (paramValue == null)
      {
         Object[] args = {"init-param", "param-value"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      }
      else
      {
         // paramDescr may be null when no description was given.
         param = new InitParam(paramName,paramValue,paramDescr);
         initParams.put(paramName,param);
      }
   }
   /**
    * Reads one security-role-ref into securityRoles keyed by role-name; role-name and role-link
    * are required and description is optional.
    */
   private void parseSecurityRoleRef (Node childNode, String ddPath, Hashtable securityRoles)
   {
      Node
         secNode;
      SecurityRoleRef
         secRoleRef;
      NodeList
         secNodeList = childNode.getChildNodes();
      String
         secDescr = null,
         secName = null,
         secLink = null;
      Node
         textNode;

      for (int j = 0; j < secNodeList.getLength(); j++)
      {
         secNode = secNodeList.item(j);
         if (secNode.getNodeName().equals("description"))
         {
            // The break leaves the remaining children unread, but the checks after the loop still
            // run. If role-name and role-link came before the duplicate, the reference is still
            // stored; a duplicate role-name seen before any role-link ends with a missing
            // role-link error.
            if (secDescr != null)
            {
               Object[] args = {"security-role-ref", "description"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
               break;   // abort parsing this security-role-ref
            }
            else
            {
               textNode = secNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     secDescr = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (secNode.getNodeName().equals("role-name"))
         {
            if (secName != null)
            {
               Object[] args = {"security-role-ref", "role-name"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
               break;   // abort parsing this security-role-ref
            }
            else
            {
               textNode = secNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     secName = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if (secNode.getNodeName().equals("role-link"))
         {
            if (secLink != null)
            {
               Object[] args = {"security-role-ref", "role-link"};
               logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
               break;   // abort parsing this security-role-ref
            }
            else
            {
               textNode = secNode.getFirstChild();
               if (containsOnlyPCData(textNode))
               {
                  if (textNode.getNodeValue() != null)
                  {
                     secLink = textNode.getNodeValue().trim();
                  }
               }
            }
         }
         else if ((!secNode.getNodeName().equals("#text"))
            && (!secNode.getNodeName().equals("#comment")))
         {
            Object[] args = {"security-role-ref", secNode.getNodeName()};
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
         }
      }
      // As in the other parsers, rejected text counts as missing, and only the first missing field
      // is reported.
      if (secName == null)
      {
         Object[] args = {"security-role-ref", "role-name"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      }
      else if (secLink == null)
      {
         Object[] args = {"security-role-ref", "role-link"};
         logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
      }
      else
      {
         secRoleRef = new SecurityRoleRef(secDescr, secName, secLink);
         // Role refs with the same role-name inside one servlet replace each other in
         // securityRoles.
         securityRoles.put(secName, secRoleRef);
      }
   }
}
