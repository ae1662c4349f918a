/*
 * Holds one web application's deployment settings and maps request URLs to servlet names. The
 * private parse methods each take one DOM element (login-config, security-role, env-entry,
 * ejb-ref) and walk its children. Problems are reported through logError with the file path, and
 * parsing continues. Results land in the auth and form-page fields or in the role, env-entry and
 * EJB-reference tables. The URL methods strip the query string or session id, then test the exact
 * aliases, then the prefix aliases, then the suffix aliases, then the default servlet. Each alias
 * Vector is read by index in step with a servlet Vector, so the paired lists must stay the same
 * length and order.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.Servlet;
import org.w3c.dom.Node;

public final class ApplicationInfo implements InfoIntf
{
   /**
    * Application name. parseSecurityRole copies it into every SecurityRole it builds, because the
    * loop's local name is out of scope by then.
    */
   private String     name;
   /**
    * Servlets keyed by the name from their ServletConfig. destroyServlet treats a missing key as
    * already released and removes the key after destroy is attempted.
    */
   public  Hashtable  servlets           = new Hashtable();
        
   /**
    * Exact URL aliases. Entry j maps to exactServlets entry j. A match needs full string equality
    * with the URL after the query string or session id is cut off.
    */
   public Vector      exactAliasesInternal = new Vector();
   public Vector      prefixAliasesInternal = new Vector();

   /**
    * Suffix aliases. The first character is always skipped before comparing, so "*.jsp" is matched
    * as ".jsp". Entry j maps to suffixServlets entry j.
    */
   public Vector suffixAliases =           new Vector();
   
   /**
    * Servlet names, index-aligned with exactAliasesInternal, prefixAliasesInternal and
    * suffixAliases respectively.
    */
   public Vector exactServlets =   new Vector();
   public Vector prefixServlets =   new Vector();
   public Vector suffixServlets =   new Vector();

   /**
    * Servlet used when no alias matches. While it is non-null, isServletAlias answers true for any
    * URL.
    */
   public String      defaultServlet     = null;

   /**
    * SecurityRole objects keyed by role name. A later role with the same name replaces the earlier
    * one.
    */
   protected Hashtable securityRoles        = new Hashtable();
   /**
    * EnvEntry objects keyed by entry name. A repeated name replaces the earlier entry.
    */
   private   Hashtable envEntries           = new Hashtable();
   /**
    * EjbRef objects keyed by ejb-ref-name. A repeated name replaces the earlier reference.
    */
   private   Hashtable ejbRefs              = new Hashtable();

   /** One of BASIC, FORM, NONE, CLIENT-CERT */
   public    String    authMethod           = null;
   /**
    * Trimmed realm-name text from login-config. Stays null if the element is missing or empty.
    */
   public    String    realmName            = null;
   /**
    * Set together with formErrorPage, and only when a form-login-config gives both pages. It also
    * serves as the marker that a form-login-config was already accepted.
    */
   public    String    formLoginPage        = null;
   public    String    formErrorPage        = null;

   /**
    * Set on the first parseLoginConfig call. Any further login-config element is then reported and
    * ignored.
    */
   private boolean haveLoginConfig= false;

   //---------------------------------------------------------------------
   /**
    * Parse the passed <code>login-config</code> DOM tree.
    */
   private void parseLoginConfig(Node page_node, String path)
   {
      // Only the first login-config element of the application is processed.
      if (haveLoginConfig)
      {
         // ERR_EXTRA_TAGS
         Object[] args = { "web-app", "login-config" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
         return;
      }
      // Set before the children are examined, so even an empty first login-config blocks later
      // ones.
      haveLoginConfig = true;

      Node n = page_node.getFirstChild();
      // An element without children returns here, before the NONE default at the end, so
      // authMethod keeps its current value.
      if (n == null) return;  // ignore if empty
      do // "auth-method" | "realm-name" | "form-login-config"
      {
         String name = n.getNodeName();
         if (name.equals("auth-method"))
         {
            // Duplicates are detected through the field itself. An earlier auth-method that
            // produced no text leaves it null, so a later one is then accepted.
            if (authMethod != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "login-config", "auth-method" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               // Text is taken only when containsOnlyPCData accepts the first child and it has a
               // value. Surrounding whitespace is trimmed, so " FORM " becomes "FORM".
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) && 
                   (text_node.getNodeValue() != null))
                  authMethod = text_node.getNodeValue().trim();
               // authMethod can still be null here if the element text is empty or not plain
               // character data. In that case the checks below are skipped.
               if ((authMethod != null) && authMethod.equals("DIGEST"))
               {
                  // ERR_NOT_SUPPORTED
                  Object[] args = { "login-config", "auth-method" };
                  // DIGEST is reported as unsupported, but the value stays in authMethod.
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_NOT_SUPPORTED"), args), path);
               }
               else
               if ((authMethod != null)                &&
                   (!authMethod.equals("BASIC"))       && 
                   (!authMethod.equals("FORM"))        && 
                   (!authMethod.equals("CLIENT-CERT")))
               {
                  // ERR_INVALID_AUTHMETHOD
                  Object[] args = { "login-config", "auth-method", authMethod };
                  // Any value other than BASIC, FORM or CLIENT-CERT is reported and still kept.
                  // The comparisons are case-sensitive, so "basic" takes this branch.
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_INVALID_AUTHMETHOD"), args), path);
               }
            }
         }
         else
         if (name.equals("realm-name"))
         {
            // Same rule as auth-method: only a non-null realmName counts as an earlier occurrence.
            if (realmName != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "login-config", "realm-name" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) && 
                   (text_node.getNodeValue() != null))
                  realmName = text_node.getNodeValue().trim();
            }
         }
         else
         if (name.equals("form-login-config"))
         {
            // A form-login-config counts as already seen only after one set both pages. A first
            // element missing a page does not block a second.
            if (formLoginPage != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "login-config", "form-login-config" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               // An element with no child nodes at all gets the empty-tag error, and no pages are
               // read.
               Node o = n.getFirstChild();
               if (o == null)
               {
                  // ERR_EMPTY_TOP_TAG
                  Object[] args = { "form-login-config" };
                  logError(MessageFormat.format(
                     ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args), path);
               }
               else
               {
                  // Pages are gathered in locals so the fields change only when both are present.
                  // A half-filled block leaves formLoginPage and formErrorPage untouched.
                  String loginPage = null;
                  String errorPage = null;
                  do // "form-login-page" | "form-error-page"
                  {
                     String name2 = o.getNodeName();
                     if (name2.equals("form-login-page"))
                     {
                        if (loginPage != null)
                        {
                           // ERR_EXTRA_TAGS
                           Object[] args = { "form-login-config", 
                                             "form-login-page" };
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), 
                              path);
                        }
                        else
                        {
                           Node text_node = o.getFirstChild();
                           if ((containsOnlyPCData(text_node)) &&
                              (text_node.getNodeValue() != null))
                              loginPage = text_node.getNodeValue().trim();
                        }
                     }
                     else
                     if (name2.equals("form-error-page"))
                     {
                        if (errorPage != null)
                        {
                           // ERR_EXTRA_TAGS
                           Object[] args = { "form-login-config", 
                                             "form-error-page" };
                           logError(MessageFormat.format(
                              ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), 
                              path);
                        }
                        else
                        {
                           Node text_node = o.getFirstChild();
                           if ((containsOnlyPCData(text_node)) &&
                               (text_node.getNodeValue() != null))
                              errorPage = text_node.getNodeValue().trim();
                        }
                     }
                     else
                     if ((!name2.equals("#text")) &&
                         (!name2.equals("#comment")))
                     {
                        // ERR_INVALID_SUB_ELEMENT
                        Object[] args = { "form-login-config", name2 };
                        logError(MessageFormat.format(
                           ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), 
                           args), path);
                     }
                  } while ((o = o.getNextSibling()) != null);
                  // Each missing page is reported separately, so a block with neither page logs
                  // two errors.
                  if (loginPage == null)
                  {
                     // ERR_MISSING_TAG
                     Object[] args = { "form-login-config", "form-login-page" };
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
                  }
                  if (errorPage == null)
                  {
                     // ERR_MISSING_TAG
                     Object[] args = { "form-login-config", "form-error-page" };
                     logError(MessageFormat.format(
                        ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
                  }
                  // Both pages are assigned together, which keeps formLoginPage and formErrorPage
                  // either both null or both set.
                  if ((loginPage != null) && (errorPage != null))
                  {
                     formLoginPage = loginPage;
                     formErrorPage = errorPage;
                  }
               }
            }
         }
         else
         if ((!name.equals("#text")) &&
             (!name.equals("#comment")))
         {
            // ERR_INVALID_SUB_ELEMENT
            Object[] args = { "login-config", name };
            // Any element child other than auth-method, realm-name or form-login-config is
            // reported. DOM text nodes (whitespace between tags) and comment nodes are skipped
            // silently.
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), path);
         }
      } while ((n = n.getNextSibling()) != null);
      // Without a usable auth-method the method becomes NONE. An invalid or DIGEST value reaching
      // this point is left as it is.
      if (authMethod == null)
         authMethod = "NONE";
   }

   //---------------------------------------------------------------------
   /**
    * Parse the passed <code>security-role</code> DOM tree.
    */
   private void parseSecurityRole(Node page_node, String path)
   {
      // A security-role with no child nodes is reported and produces no role.
      Node n = page_node.getFirstChild();
      if (n == null)
      {
         // ERR_EMPTY_TOP_TAG
         Object[] args = { "security-role" };
         logError(MessageFormat.format(ErrorMsg.getMessage(
            "ERR_EMPTY_TOP_TAG"), args), path);
         return;
      }

      // Locals collect at most one role-name and one description. The first usable occurrence
      // wins, and later ones are reported as extra.
      String  role  = null;
      String  desc  = null;

      do // "role-name" | "description"
      {
         String name = n.getNodeName();
         if (name.equals("role-name"))
         {
            if (role != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "security-role", "role-name" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  role = text_node.getNodeValue().trim();
            }
         }
         else
         if (name.equals("description"))
         {
            if (desc != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "security-role", "description" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  desc = text_node.getNodeValue().trim();
            }
         }
         else
         if ((!name.equals("#text")) &&
             (!name.equals("#comment")))
         {
            // ERR_INVALID_SUB_ELEMENT
            Object[] args = { "security-role", name };
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), path);
         }
      } while ((n = n.getNextSibling()) != null);

      // role-name is the only required child. Without it nothing is stored, while a missing
      // description just stays null.
      if (role == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "security-role", "role-name" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }

      // The role is built only after all children are read, so it carries the trimmed name and the
      // description, which may be null.
      SecurityRole securityRole = new SecurityRole(role);
      securityRole.setDescription(desc);
      // The loop's local name is out of scope here, so this name is the application-name field,
      // not the element name.
      securityRole.setAppName(name);
      securityRole.setAppPath(name, getPath());
      // Stored under the role name. A second security-role with the same name overwrites the first
      // without any error.
      securityRoles.put(role, securityRole);
   }
 
   //---------------------------------------------------------------------
   /**
    * Parse the passed <code>env-entry</code> DOM tree.
    */
   private void parseEnvEntry(Node page_node, String path)
   {
      // An env-entry with no child nodes is reported and nothing is stored.
      Node n = page_node.getFirstChild();
      if (n == null)
      {
         // ERR_EMPTY_TOP_TAG
         Object[] args = { "env-entry" };
         logError(MessageFormat.format(ErrorMsg.getMessage(
            "ERR_EMPTY_TOP_TAG"), args), path);
         return;
      }

      // The local name shadows the application-name field for the rest of this method, so the loop
      // uses name2 for element names.
      String  name  = null;
      String  type  = null;
      String  value = null;
      String  desc  = null;

      do // "env-entry-name" | "env-entry-type" | 
         // "env-entry-value" | "description"
      {
         // Each known child fills its local once. Repeats are reported while the first usable
         // value is kept. Unknown element names are reported, and text and comment nodes are
         // skipped.
         String name2 = n.getNodeName();
         if (name2.equals("env-entry-name"))
         {
            if (name != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "env-entry", "env-entry-name" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  name = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("env-entry-type"))
         {
            if (type != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "env-entry", "env-entry-type" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  type = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("env-entry-value"))
         {
            if (value != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "env-entry", "env-entry-value" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  value = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("description"))
         {
            if (desc != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "env-entry", "description" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  desc = text_node.getNodeValue().trim();
            }
         }
         else
         if ((!name2.equals("#text")) &&
             (!name2.equals("#comment")))
         {
            // ERR_INVALID_SUB_ELEMENT
            Object[] args = { "env-entry", name2 };
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), path);
         }
      } while ((n = n.getNextSibling()) != null);

      // Name and type are required and checked in that order. Only the first missing one is
      // reported, because each check returns.
      if (name == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "env-entry", "env-entry-name" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }
      if (type == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "env-entry", "env-entry-type" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }
 
      // The value and description are optional and may be passed as null.
      EnvEntry entry = new EnvEntry(name, type);
      entry.setValue(value);
      entry.setDescription(desc);
      // Stored under the entry name. A duplicate env-entry-name replaces the earlier entry.
      envEntries.put(name, entry);
   }
 
   //---------------------------------------------------------------------
   /**
    * Parse the passed <code>ejb-ref</code> DOM tree.
    */
   private void parseEjbRef(Node page_node, String path)
   {
      // An ejb-ref with no child nodes is reported and produces no reference.
      Node n = page_node.getFirstChild();
      if (n == null)
      {
         // ERR_EMPTY_TOP_TAG
         Object[] args = { "ejb-ref" };
         logError(MessageFormat.format(ErrorMsg.getMessage(
            "ERR_EMPTY_TOP_TAG"), args), path);
         return;
      }

      // One local per allowed child. ejb-ref-name, ejb-ref-type, home and remote are required;
      // ejb-link, description and run-as are optional.
      String  name   = null;
      String  type   = null;
      String  home   = null;
      String  remote = null;
      String  link   = null;
      String  desc   = null;
      String  runas  = null;

      do // "ejb-ref-name" | "ejb-ref-type" | "home" | 
         // "remote" | "ejb-link" | "description" | "run-as"
      {
         String name2 = n.getNodeName();
         if (name2.equals("ejb-ref-name"))
         {
            // A duplicate ejb-ref-name is reported with a literal message, unlike the other
            // duplicates, which use the ERR_EXTRA_TAGS text.
            if (name != null)
               logError("An ejb-ref tag can only have 1 ejb-ref-name tag. Extras were found and ignored.", path);
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  name = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("ejb-ref-type"))
         {
            if (type != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "ejb-ref", "ejb-ref-type" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  type = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("home"))
         {
            if (home != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "ejb-ref", "home" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  home = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("remote"))
         {
            if (remote != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "ejb-ref", "remote" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  remote = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("ejb-link"))
         {
            if (link != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "ejb-ref", "ejb-link" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  link = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("description"))
         {
            if (desc != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "ejb-ref", "description" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  desc = text_node.getNodeValue().trim();
            }
         }
         else
         if (name2.equals("run-as"))
         {
            if (runas != null)
            {
               // ERR_EXTRA_TAGS
               Object[] args = { "ejb-ref", "run-as" };
               logError(MessageFormat.format(
                  ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), path);
            }
            else
            {
               Node text_node = n.getFirstChild();
               if ((containsOnlyPCData(text_node)) &&
                   (text_node.getNodeValue() != null))
                  runas = text_node.getNodeValue().trim();
            }
         }
         else
         if ((!name2.equals("#text")) &&
             (!name2.equals("#comment")))
         {
            // ERR_INVALID_SUB_ELEMENT
            Object[] args = { "ejb-ref", name2 };
            logError(MessageFormat.format(
               ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), path);
         }
      } while ((n = n.getNextSibling()) != null);

      // Required children are checked in the order name, type, home, remote. The method returns at
      // the first one missing, so at most one missing-tag error is logged per ejb-ref.
      if (name == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "ejb-ref", "ejb-ref-name" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }
      if (type == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "ejb-ref", "ejb-ref-type" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }
      if (home == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "ejb-ref", "home" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }
      if (remote == null)
      {
         // ERR_MISSING_TAG
         Object[] args = { "ejb-ref", "remote" };
         logError(MessageFormat.format(
            ErrorMsg.getMessage("ERR_MISSING_TAG"), args), path);
         return;
      }
 
      // Link, description and run-as are set even when null, since the constructor takes only the
      // four required values.
      EjbRef ejbRef = new EjbRef(name, type, home, remote);
      ejbRef.setLink(link);
      ejbRef.setDescription(desc);
      ejbRef.setRunAs(runas);
      // Keyed by ejb-ref-name, so a repeated name replaces the earlier reference.
      ejbRefs.put(name, ejbRef);
   }

   //---------------------------------------------------------------------
   public String getServletName(String  urlString, StringBuffer servlet_path, 
                                StringBuffer path_info, StringBuffer invoker_used, 
                                StringBuffer path_prefix_length)
   {
      // Strip off query string or session id, if any
      int endOfURL = urlString.indexOf('?');
      // If ";jsessionid=" occurs, the cut is made there instead of at '?'. For example "/a/b?x=1"
      // becomes "/a/b".
      int idpos = urlString.indexOf(";jsessionid=");
      if (idpos != -1) endOfURL = idpos;
      // endOfURL is -1 only when neither marker occurs, and then the URL is used whole.
      if (endOfURL != -1) urlString = urlString.substring(0, endOfURL);
        
      // The results go out through the caller's StringBuffers, which are appended to and never
      // cleared, so callers are expected to pass empty buffers. The first exact alias in Vector
      // order wins.
      int size = exactAliasesInternal.size();
      int j;
   
      String alias;
      // check for exact aliases
      for (j = 0; j < size; j++)
      {
         // Exact matching is case-sensitive and compares the whole stripped URL.
         alias = (String) exactAliasesInternal.elementAt(j);
         if (urlString.equals(alias))
         {
            servlet_path.append(urlString);
            // For an exact match the whole URL is the servlet path, path_info is left empty, and
            // the prefix length is the alias length as decimal text.
            path_prefix_length.append(Integer.toString(alias.length()));
            return (String) exactServlets.elementAt(j);
         }
      }

      // Prefix aliases are tried in Vector order, and the first one that matches ends the search.
      size = prefixAliasesInternal.size();
      // next look for prefix matches.
      for (j = 0; j < size; j++)
      {
         alias = (String)prefixAliasesInternal.elementAt(j);
         int servletPathLen = alias.length() - "/*".length();
         alias = alias.substring(0, servletPathLen);

         // startsWith alone is not enough: "/servletx" starts with "/servlet" but fails the
         // following separator check, and the loop moves on.
         if ( urlString.startsWith( alias ) )
         {
            // The URL equals the prefix without a trailing slash, for example "/servlet", so there
            // is no path info.
            if (urlString.length() == servletPathLen)
            {
               // exact match
               servlet_path.append(urlString);
               path_prefix_length.append(Integer.toString(servletPathLen));
               return (String) prefixServlets.elementAt(j);
            }
            // Safe to index here because the URL is longer than the prefix. Only a '/' right after
            // the prefix counts as a match.
            char c = urlString.charAt(servletPathLen);
            if (c == '/')
            {
               String s = (String) prefixServlets.elementAt(j);
               // The servlet mapped as "invoker" names the target servlet inside the URL, so the
               // name returned is taken from the next path segment.
               if (s.equals("invoker"))
               {
                  invoker_used.append("true");
                  // For "/servlet/Hello/extra" with prefix length 8, the search starts at 9 and
                  // finds '/' at 14. The name is "Hello", servlet_path is "/servlet/Hello",
                  // path_info is "/extra" and the prefix length is "8".
                  int endpos = urlString.indexOf('/', servletPathLen+1);
                  String n;
                  if (endpos != -1)
                  {
                     n = urlString.substring(servletPathLen+1, endpos);
                     servlet_path.append(urlString.substring(0, endpos));
                     // With no further slash, as in "/servlet/Hello", the whole URL becomes the
                     // servlet path and path_info stays empty.
                     path_info.append(urlString.substring(endpos));
                  }
                  else
                  {
                     n = urlString.substring(servletPathLen+1);
                     servlet_path.append(urlString);
                  }
                  path_prefix_length.append(Integer.toString(servletPathLen));
                  return n;
               }
               else 
               {
                  // Normal prefix servlet. For "/servlet/Hello/extra", servlet_path is "/servlet"
                  // and path_info is "/Hello/extra".
                  servlet_path.append(urlString.substring(0, servletPathLen));
                  path_info.append(urlString.substring(servletPathLen));
                  path_prefix_length.append(Integer.toString(servletPathLen));
                  return s;  
               }
            }
         }
      }  
   
      // Suffix matching here is case-sensitive and runs only after no exact or prefix alias
      // matched.
      size = suffixAliases.size();
          
      //Process suffix aliases
      for (j=0; j<size; j++)
      {
         alias = (String)suffixAliases.elementAt(j);
         // With alias "*.jsp", "/a/page.jsp" matches but "/a/page.JSP" does not.
         if (urlString.endsWith(alias.substring(1))) // Skip * at beginning
         {
            servlet_path.append(urlString);
            // A suffix match leaves path_info and path_prefix_length untouched.
            return (String)suffixServlets.elementAt(j);    
         }   
      }  
 
      // Last resort: the whole URL is the servlet path and path_info is empty.
      if (defaultServlet != null)
      {
         servlet_path.append(urlString);
         // StringBuffer.append(int) writes the length as decimal text, the same form the other
         // branches produce with Integer.toString.
         path_prefix_length.append(urlString.length());
         return defaultServlet;
      }
            
      // No alias and no default servlet: the buffers are left unchanged and null tells the caller
      // no servlet applies.
      return null;
   }

   public boolean matchesSuffix(String urlString)
   {

      // Strip off query string or session id, if any
      int endOfURL = urlString.indexOf('?');
      // The same query-string and session-id cut as in getServletName, applied before decoding.
      int idpos = urlString.indexOf(";jsessionid=");
      if (idpos != -1) endOfURL = idpos;
      if (endOfURL != -1) urlString = urlString.substring(0, endOfURL);

      // Decoding comes before the suffix test, so an escaped dot or escaped letters in the
      // extension are compared in their decoded form.
      urlString = Decoder.decode( urlString );

      // Cut at a NUL character following the last dot
      int dotIndex = urlString.lastIndexOf( '.' );
      if (dotIndex != -1 )
      {
         // "\00" is the character with code zero. Everything from the first such character after
         // the last dot is dropped before the comparison.
         int nullIndex = urlString.indexOf( "\00", dotIndex );
         if( nullIndex != -1 )
            urlString = urlString.substring( 0, nullIndex );
      }

      int size = suffixAliases.size();
      String alias;

      // Lower-casing happens after decoding, so escaped letters that decode to upper case are
      // folded too.
      urlString = urlString.toLowerCase();

      for (int j=0; j<size; j++)
      {
         alias = (String)suffixAliases.elementAt(j);
         // Drops the leading character of the alias and lower-cases the rest, so "*.JSP" and
         // "*.jsp" both compare as ".jsp".
         alias = alias.substring(1).toLowerCase();
         // "/dir/Page.JSP" lower-cases to "/dir/page.jsp" and matches ".jsp".
         if (urlString.endsWith( alias ))
            return true;
      }

      // Only suffix aliases are consulted; exact and prefix aliases never make this return true.
      return false;
   } 

   public boolean isServletAlias(String urlString)
   {
      // A default servlet makes every URL count as an alias, and the URL is not even inspected.
      if( defaultServlet != null )  
         return true;

      // Strip off query string or session id, if any
      int endOfURL = urlString.indexOf('?');
      // The same cut as in getServletName. Unlike matchesSuffix, no decoding is done here.
      int idpos = urlString.indexOf(";jsessionid=");
      if (idpos != -1) endOfURL = idpos;
      if (endOfURL != -1) urlString = urlString.substring(0, endOfURL);
        
      int size = exactAliasesInternal.size();
      int j;
   
      String alias;

      // check for exact aliases
      for (j = 0; j < size; j++)
      {
         alias = (String) exactAliasesInternal.elementAt(j);
         if (urlString.equals(alias))
         {
            return true;
         }
      }

      size = prefixAliasesInternal.size();
      // next look for prefix matches.
      for (j = 0; j < size; j++)
      {
         alias = (String)prefixAliasesInternal.elementAt(j);
         int servletPathLen = alias.length() - "/*".length();
         alias = alias.substring(0, servletPathLen);

         if (urlString.startsWith( alias ))
         {
            if (urlString.length() == servletPathLen)
            {
               // exact match
               return true;
            }
            // Reached only when the URL is longer than the prefix, so the index is within range.
            char c = urlString.charAt(servletPathLen);
            if (c == '/')
            {
               return true;
            }
         }
      }  
   
      size = suffixAliases.size();
          
      // Suffix matching here ignores case, while getServletName's suffix step is case-sensitive.
      // "/x.JSP" passes here against "*.jsp" even though getServletName's suffix loop would not
      // select it.
      urlString = urlString.toLowerCase();
      //Process suffix aliases
      for (j=0; j<size; j++)
      {
         alias = (String)suffixAliases.elementAt(j);
         alias = alias.substring(1).toLowerCase(); // Skip * at beginning
         if( urlString.endsWith( alias ))
            return true;
      }  
 
      // No exact, prefix or suffix alias matched and there is no default servlet.
      return false;
   }
   
   /*
   This destroy method will destroy only one servlet.
   */
   public void destroyServlet(Servlet servlet)
   {
      // The key into servlets comes from the servlet's own config.
      String name = servlet.getServletConfig().getServletName();
      // Without a name the servlet cannot be found in the table, so only a message is printed and
      // destroy is not called.
      if (name == null)
      {
         System.out.println(ErrorMsg.getMessage("ERR_NO_NAME"));
         return;
      }
      else
      if (!servlets.containsKey(name))
      {
         // A name absent from servlets counts as already released, and destroy is not called a
         // second time.
         Object[] args = { name };
         System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_ALREADY_RELEASED"), args)); 
         return;
      }
      // Both Exception and Error from the destroy call are logged and swallowed, so the table
      // entry is still removed afterwards.
      try
      {
         ServletExec.CallServletDestroy(servlet);
      }
      catch (Exception exception)
      {
         ServletExec.logException(exception);
      }
      catch (Error error)
      {
         ServletExec.logException(error);
      }
      // Removal happens only after the destroy attempt, whether it succeeded or threw.
      servlets.remove(name);
   }
}
