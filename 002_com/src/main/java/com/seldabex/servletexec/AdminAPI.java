/*
 * Provides static administration operations on the per-host tables held in
 * ServletExec.serverHosts, covering servlet definitions, aliases, session settings, logging, web
 * applications and the host entries themselves. Most operations come in pairs: a short overload
 * passes the host key "default" to a full overload that rejects null arguments, looks up the
 * ServerHostInfo, changes its in-memory vectors or hashtables and then calls one of the
 * Write...Prefs methods. Servlets live in servletsPrefs, with a separate initOrder vector for
 * startup order. Aliases and applications are kept in parallel vectors that share one index and
 * are sorted longest key first. Failures surface as IllegalArgumentException whose text is an
 * ErrorMsg message filled in by MessageFormat.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

/**
 * Static administration methods for servlets, aliases, sessions, logging,
 * applications and virtual servers of a server host.
 */
public final class AdminAPI
{
/********************************************************/
/***  Servlet admin
/********************************************************/
   public static void addServlet(String name, String clazz, String codebase, Vector initNames, Vector initValues, int loadOrder)
   {
      // Passes the host key "default", so this overload works only when that exact key is present
      // in ServletExec.serverHosts; otherwise the full overload throws ERR_BAD_HOST.
      addServlet(name, clazz, codebase, initNames, initValues, loadOrder, "default");
   }

   /**
    * Registers a new servlet on one host. A loadOrder of -1 keeps it out of startup; any other
    * value is used as a position in initOrder. A name that already has a servletsPrefs entry is
    * rejected with ERR_SERVLET_NAME_CONFLICT, so changing a definition must go through
    * editServlet.
    */
   public static void addServlet(String name, String clazz, String codebase, Vector initNames, Vector initValues, int loadOrder, String host)
   {
      // Null checks put the parameter's name into the {0} slot of ERR_PARAM_IS_NULL through
      // MessageFormat, so the message names the offending argument.
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (clazz == null) {
         Object[] args = {"clazz"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      codebase = "";  // codebase is not supported; always empty

      // Missing init lists become empty vectors, so the quote loop below and the JSServletConfig
      // constructor always get non-null lists; names and values are paired by index.
      if (initNames == null) {
         initNames = new Vector();
      }

      if (initValues == null) {
         initValues = new Vector();
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      // The lookup uses host exactly as given, while addVirtualServer stores its keys with
      // toLowerCase(), so a host added there must be passed here in lower case to be found.
      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      // Only servletsPrefs is checked for a clash. A servlet that has a loaded instance but no
      // preference entry does not count as a conflict.
      if (info.servletsPrefs.get(name) != null) {
         throw new IllegalArgumentException(ErrorMsg.getMessage("ERR_SERVLET_NAME_CONFLICT"));
      }

      JSServletConfig config;
      Vector initOps = new Vector();

      // values containing a double quote are quoted with single quotes
      for (int i = 0; i < initValues.size(); i++) {
         // initOps gets one quote string per value, at the same index, and getServlets writes it
         // on both sides of the value. For example, value x"y is written as 'x"y', and value abc
         // as "abc".
         String argOp = ((String) initValues.elementAt(i)).indexOf('\"') >= 0 ? "'" : "\"";
         initOps.addElement(argOp);
      }

      // -1 is the only value that gives "no". Every other value gives "yes" and adds the name to
      // initOrder.
      if (loadOrder == -1) {
         config = new JSServletConfig(info.context, name, clazz, codebase, "no", initNames, initValues, initOps);
      } else {
         config = new JSServletConfig(info.context, name, clazz, codebase, "yes", initNames, initValues, initOps);
         // An index inside the current list inserts the name there and shifts later names back; an
         // index at or past the end appends it. With initOrder [a, b], loadOrder 1 gives [a, new,
         // b] and loadOrder 7 gives [a, b, new].
         if (loadOrder < info.initOrder.size()) {
            info.initOrder.insertElementAt(name, loadOrder);
         } else {
            info.initOrder.addElement(name);
         }
      }

      // WriteServletsPrefs is called last, after both initOrder and servletsPrefs have been
      // updated in memory.
      info.servletsPrefs.put(name, config);
      info.WriteServletsPrefs();
   }


   public static void removeServlet(String name)
   {
      removeServlet(name, "default");
   }

   /**
    * Removal is left to ServerHostInfo.removeServlet and is followed by WriteServletsPrefs. This
    * method does not check whether the name exists.
    */
   public static void removeServlet(String name, String host)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"hosts"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      info.removeServlet(name);
      info.WriteServletsPrefs();
   }


   public static void reloadServlet(String name)
   {
      reloadServlet(name, "default");
   }

   /**
    * Restarts one servlet. If info.servlets holds an instance under the name, that instance is
    * taken out of the table and destroy() is called on it; then the context loads the servlet
    * again from its configuration.
    */
   public static void reloadServlet(String name, String host)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      // containsKey is tested first, and the removed value is checked for null again before
      // destroy() is called on it.
      boolean loaded = info.servlets.containsKey(name);

      if (loaded) {
         Servlet servlet = (Servlet) info.servlets.remove(name);
         if (servlet != null) {
            servlet.destroy();
         }
      }

      // Load failures are only logged through ServletExec.logException and are not rethrown, so
      // the caller sees a normal return even when the reload failed after the old instance was
      // destroyed.
      try {
         info.context.loadConfiguredServlet(name);
      } catch (UnavailableException ue) {
         ServletExec.logException(ue);
      } catch (ServletException e) {
         ServletExec.logException(e);
      }
   }


   public static void editServlet(String name, String clazz, String codebase, Vector initNames, Vector initValues, int loadOrder)
   {
      editServlet(name, clazz, codebase, initNames, initValues, loadOrder, "default");
   }

   /**
    * Replaces a servlet definition. The old one is dropped through ServerHostInfo.removeServlet,
    * and a new JSServletConfig is built exactly as in addServlet. Unlike addServlet, there is no
    * name-conflict check.
    */
   public static void editServlet(String name, String clazz, String codebase, Vector initNames, Vector initValues, int loadOrder, String host)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (clazz == null) {
         Object[] args = {"clazz"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      codebase = "";  // codebase is not supported; always empty

      if (initNames == null) {
         initNames = new Vector();
      }

      if (initValues == null) {
         initValues = new Vector();
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      // The old entry is removed before the new config is built. The startup position below comes
      // only from the loadOrder argument, never from the servlet's previous place.
      info.removeServlet(name);

      JSServletConfig config;
      Vector initOps = new Vector();

      // values containing a double quote are quoted with single quotes
      for (int i = 0; i < initValues.size(); i++) {
         String argOp = ((String) initValues.elementAt(i)).indexOf('\"') >= 0 ? "'" : "\"";
         initOps.addElement(argOp);
      }

      if (loadOrder == -1) {
         config = new JSServletConfig(info.context, name, clazz, codebase, "no", initNames, initValues, initOps);
      } else {
         config = new JSServletConfig(info.context, name, clazz, codebase, "yes", initNames, initValues, initOps);
         if (loadOrder < info.initOrder.size()) {
            info.initOrder.insertElementAt(name, loadOrder);
         } else {
            info.initOrder.addElement(name);
         }
      }

      info.servletsPrefs.put(name, config);
      info.WriteServletsPrefs();
   }


   public static Hashtable getServlets()
   {
      return getServlets("default");
   }

   /**
    * Flattens one host's servlet setup into property-style strings. servlets.startup holds the
    * startup order. Each servlet gets servlet.<name>.code, servlet.<name>.codebase when cBase is
    * non-empty, and servlet.<name>.initArgs when it has init arguments.
    */
   public static Hashtable getServlets(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Hashtable h = new Hashtable();
      String temp = "";

      // Each name is followed by a space, and trim() removes the last one; for example, [a, b]
      // becomes "a b". An empty initOrder gives the empty string.
      for (int x = 0; x < info.initOrder.size(); x++) {
         temp += info.initOrder.elementAt(x) + " ";
      }

      h.put("servlets.startup", temp.trim());   // load order

      // Hashtable key order is unspecified, but each servlet writes only keys that contain its own
      // name, so the order does not change the result.
      Enumeration enumeration = info.servletsPrefs.keys();
      while (enumeration.hasMoreElements()) {
         String name = (String) enumeration.nextElement();
         JSServletConfig config = (JSServletConfig) info.servletsPrefs.get(name);
         // The class name comes from the stored config, not from the clazz text a caller passed.
         h.put("servlet." + name + ".code", config.getClassName());

         if (config.cBase.length() > 0) {
            h.put("servlet." + name + ".codebase", config.cBase);
         }

         if (config.argNames.size() > 0) {
            temp = "";

            // Builds name=<q>value<q> pairs with a comma after every pair except the last. With
            // names [x, y], values [1, 2] and double quotes, the result is x="1",y="2". The loop
            // is bounded by argNames, and argValues and argOps are read at the same index.
            for (int i = 0; i < config.argNames.size(); i++) {
               if ((i + 1) < config.argNames.size()) {
                  temp += ((String) config.argNames.elementAt(i) + "=" + config.argOps.elementAt(i) +
                                 (String) config.argValues.elementAt(i) + config.argOps.elementAt(i) + ",");
               } else {
                  temp += ((String) config.argNames.elementAt(i) + "=" + config.argOps.elementAt(i) +
                              (String) config.argValues.elementAt(i) + config.argOps.elementAt(i));
               }
            }

            h.put("servlet." + name + ".initArgs", temp);
         }
      }

      return h;
   }

/********************************************************/
/***  Aliases Admin
/********************************************************/
   public static void addAlias(String alias, Vector servlets)
   {
      addAlias(alias, servlets, "default");
   }

   /**
    * Adds an alias for a list of servlet names. An alias that starts with '*' is a suffix alias,
    * kept in suffixAliases/suffixServlets. Any other alias is a prefix alias, given a leading '/'
    * when missing and kept in prefixAliases/prefixServlets. An empty alias makes charAt(0) throw
    * StringIndexOutOfBoundsException.
    */
   public static void addAlias(String alias, Vector servlets, String host)
   {
      if (alias == null) {
         Object[] args = {"alias"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (servlets == null) {
         Object[] args = {"servlets"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      // Each vector pair is parallel by index and sorted from longest alias to shortest. An alias
      // equal to an existing one is not rejected: the copy is inserted after it, and removeAlias
      // and editAlias act only on the first match.
      if (alias.charAt(0) == '*') {
            int size = info.suffixAliases.size();
            int i;

            // The new alias is inserted before the first strictly shorter entry, so aliases of
            // equal length keep their insertion order. With [*.shtml, *.jsp], adding *.html
            // (length 6) passes *.shtml (7) and lands before *.jsp (5), giving [*.shtml, *.html,
            // *.jsp].
            for (i = 0; i < size; i++) {
               String temp = (String) info.suffixAliases.elementAt(i);
               if (alias.length() > temp.length()) {
                  info.suffixAliases.insertElementAt(alias, i);
                  info.suffixServlets.insertElementAt(servlets, i);
                  break;
               }
            }

            // i reaches size only when no shorter entry was found, which includes an empty list,
            // so the alias is appended at the end.
            if (i == size) {
               info.suffixAliases.addElement(alias);
               info.suffixServlets.addElement(servlets);
            }
      } else {
            // Prefix aliases are normalised to a leading '/', so "servlet" and "/servlet" refer to
            // the same entry in add, remove and edit.
            if (alias.charAt(0) != '/') {
               alias = '/' + alias;
            }

            int size = info.prefixAliases.size();
            int i;

            // Uses the same longest-first insertion as suffixes. [/servlet/admin, /servlet] plus
            // /app gives [/servlet/admin, /servlet, /app], because no existing entry is shorter
            // than /app.
            for (i = 0; i < size; i++) {
               String temp = (String) info.prefixAliases.elementAt(i);
               if (alias.length() > temp.length()) {
                  info.prefixAliases.insertElementAt(alias, i);
                  info.prefixServlets.insertElementAt(servlets, i);
                  break;
               }
            }

            if (i == size) {
               info.prefixAliases.addElement(alias);
               info.prefixServlets.addElement(servlets);
            }
      }

      // The caller's Vector object itself is stored, not a copy. Later changes the caller makes to
      // it show up in the host's alias table.
      info.WriteAliasesPrefs();
   }


   public static void removeAlias(String alias)
   {
      removeAlias(alias, "default");
   }

   /**
    * Removes the first entry whose text equals the alias exactly, after '/' normalisation for
    * prefix aliases. Falling out of both branches means no match was found, which throws
    * ERR_ALIAS_NOT_FOUND with the normalised alias as {0}.
    */
   public static void removeAlias(String alias, String host)
   {
      if (alias == null) {
         Object[] args = {"alias"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      if (alias.charAt(0) == '*') {
            int size = info.suffixAliases.size();
            for (int i = 0; i < size; i++) {
               String temp = (String) info.suffixAliases.elementAt(i);
               if (alias.equals(temp)) {
                  // Both vectors are shortened at the same index, so each alias stays paired with
                  // its servlet list.
                  info.suffixAliases.removeElementAt(i);
                  info.suffixServlets.removeElementAt(i);
                  // The method returns right after the removal, so the cached size is never used
                  // against the shortened vectors.
                  info.WriteAliasesPrefs();
                  return;
               }
            }
      } else {
            if (alias.charAt(0) != '/') {
               alias = '/' + alias;
            }

            int size = info.prefixAliases.size();
            for (int i = 0; i < size; i++) {
               String temp = (String) info.prefixAliases.elementAt(i);
               if (alias.equals(temp)) {
                  info.prefixAliases.removeElementAt(i);
                  info.prefixServlets.removeElementAt(i);
                  info.WriteAliasesPrefs();
                  return;
               }
            }
      }

      Object[] args = {alias};
      throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ALIAS_NOT_FOUND"), args));
   }


   public static void editAlias(String alias, Vector servlets)
   {
      editAlias(alias, servlets, "default");
   }

   /**
    * Replaces only the servlet list of an existing alias. The alias text and its place in the
    * longest-first order stay unchanged. Matching and the not-found error work as in removeAlias.
    */
   public static void editAlias(String alias, Vector servlets, String host)
   {
      if (alias == null) {
         Object[] args = {"alias"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (servlets == null) {
         Object[] args = {"servlets"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      if (alias.charAt(0) == '*') {
            int size = info.suffixAliases.size();
            for (int i = 0; i < size; i++) {
               String temp = (String) info.suffixAliases.elementAt(i);
               if (alias.equals(temp)) {
                  // setElementAt stores the caller's Vector object itself, so that object becomes
                  // the host's live list for this alias.
                  info.suffixServlets.setElementAt(servlets, i);
                  info.WriteAliasesPrefs();
                  return;
               }
            }
      } else {
            if (alias.charAt(0) != '/') {
               alias = '/' + alias;
            }

            int size = info.prefixAliases.size();
            for (int i = 0; i < size; i++) {
               String temp = (String) info.prefixAliases.elementAt(i);
               if (alias.equals(temp)) {
                  info.prefixServlets.setElementAt(servlets, i);
                  info.WriteAliasesPrefs();
                  return;
               }
            }
      }

      Object[] args = {alias};
      throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ALIAS_NOT_FOUND"), args));
   }


   public static Hashtable getAliases()
   {
      return getAliases("default");
   }

   /**
    * Returns prefix and suffix aliases together as keys, each mapped to its servlet names joined
    * by commas. /servlet with [a, b] gives "a,b", and an empty list gives "". If the same alias
    * text appears twice in a vector, the later list overwrites the earlier one in the result.
    */
   public static Hashtable getAliases(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Hashtable h = new Hashtable();
      int size = info.prefixAliases.size();
      String temp = "";
      for (int j = 0; j < size; j++) {
         String alias = (String) info.prefixAliases.elementAt(j);
         Vector names = (Vector) info.prefixServlets.elementAt(j);

         if (names.size() > 0) {
            for (int i = 0; i < names.size(); i++) {
               temp += names.elementAt(i);
               if ((i + 1) < names.size()) {
                  temp += ",";
               }
            }
         }
         h.put(alias, temp);
         // temp is reset after each put so the next alias starts from an empty string.
         temp = "";
      }

      size = info.suffixAliases.size();
      temp = "";
      for (int j = 0; j < size; j++) {
         String alias = (String) info.suffixAliases.elementAt(j);
         Vector names = (Vector) info.suffixServlets.elementAt(j);

         if (names.size() > 0) {
            for (int i = 0; i < names.size(); i++) {
               temp += names.elementAt(i);
               if ((i + 1) < names.size()) {
                  temp += ",";
               }
            }
         }
         h.put(alias, temp);
         temp = "";
      }

      return h;
   }

/********************************************************/
/***  Session Admin
/********************************************************/
   public static void editSessionSettings(Hashtable properties)
   {
      editSessionSettings(properties, "default");
   }

   /**
    * Applies recognised keys from properties, matched case-insensitively, to the host's session
    * context; unknown keys are ignored. Keys are handled in Hashtable order, which is unspecified.
    * WriteSessionPrefs runs once after the loop, so an exception part-way through leaves the
    * earlier keys applied in memory but not written by this call.
    */
   public static void editSessionSettings(Hashtable properties, String host)
   {
      if (properties == null) {
         Object[] args = {"properties"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Enumeration enumeration = properties.keys();
      while (enumeration.hasMoreElements()) {
         String name = (String) enumeration.nextElement();
         String value = (String) properties.get(name);

         // Boolean keys are set to true only by the text "true" in any case. Any other text, such
         // as "yes" or "1", sets false.
         if (name.equalsIgnoreCase("enable.sessions")) {
            if (value.equalsIgnoreCase("true")) {
               info.sessionContext.setSessionsEnabled(true);
            } else {
               info.sessionContext.setSessionsEnabled(false);
            }
         }
         else if (name.equalsIgnoreCase("enable.urlrewriting")) {
            if (value.equalsIgnoreCase("true")) {
               info.sessionContext.setUrlrewriting(true);
            } else {
               info.sessionContext.setUrlrewriting(false);
            }
         }
         else if (name.equalsIgnoreCase("enable.protocolswitchrewriting")) {
            if (value.equalsIgnoreCase("true")) {
               info.sessionContext.setProtocolswitchrewriting(true);
            } else {
               info.sessionContext.setProtocolswitchrewriting(false);
            }
         }
         else if (name.equalsIgnoreCase("enable.cookies")) {
            if (value.equalsIgnoreCase("true")) {
               info.sessionContext.setCookiesEnabled(true);
            } else {
               info.sessionContext.setCookiesEnabled(false);
            }
         }
         else if (name.equalsIgnoreCase("session.persistence")) {
            if (value.equalsIgnoreCase("true")) {
               info.sessionContext.setPersistence(true);
            } else {
               info.sessionContext.setPersistence(false);
            }
         }
         else if (name.equalsIgnoreCase("session.swapdirectory")) {
            // An empty directory string is ignored, so the current swap directory stays in place.
            if (value != null && value.length() > 0) {
               info.sessionContext.setSwapdirectory(value);
            }
         }
         else if (name.equalsIgnoreCase("session.swapinterval")) {
            // The value is taken in seconds and stored times 1000, so "30" becomes 30000. Zero and
            // negative numbers are silently ignored. Only text that Integer.parseInt rejects
            // throws ERR_ILLEGAL_VALUE, with the key as {0} and the value as {1}.
            if (value != null && value.length() > 0) {
               try {
                  int interval = Integer.parseInt(value);
                  if (interval > 0) {
                     info.sessionContext.setSwapinterval(interval * 1000);
                  }
               } catch (NumberFormatException e) {
                  Object[] args = {"session.swapinterval", value};
                  throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
               }
            }
         }
         else if (name.equalsIgnoreCase("session.maxresidents")) {
            if (value != null && value.length() > 0) {
               try {
                  int interval = Integer.parseInt(value);
                  if (interval > 0) {
                     // maxresidents is stored as given, with no conversion, when it is positive.
                     info.sessionContext.setMaxresidents(interval);
                  }
               } catch (NumberFormatException e) {
                  Object[] args = {"session.maxresidents", value};
                  throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
               }
            }
         }
         else if (name.equalsIgnoreCase("session.maxsessions")) {
            if (value != null && value.length() > 0) {
               try {
                  int interval = Integer.parseInt(value);
                  if (interval > 0) {
                     // maxsessions may not be lower than the maxresidents already in the context;
                     // with maxresidents 100, a value of 50 throws ERR_BAD_MAX_SESSION. That
                     // exception escapes the catch, which handles only NumberFormatException.
                     // Whether a maxresidents given in the same call is applied first depends on
                     // enumeration order.
                     if (interval < info.sessionContext.getMaxresidents()) {
                        throw new IllegalArgumentException(ErrorMsg.getMessage("ERR_BAD_MAX_SESSION"));
                     }
                     info.sessionContext.setMaxsessions(interval);
                  }
               } catch (NumberFormatException e) {
                  Object[] args = {"session.maxsessions", value};
                  throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
               }
            }
         }
         else if (name.equalsIgnoreCase("session.inavalidationinterval")) {
            if (value != null && value.length() > 0) {
               try {
                  int interval = Integer.parseInt(value);
                  if (interval > 0) {
                     // Taken in seconds and stored in milliseconds, like swapinterval; "60"
                     // becomes 60000.
                     info.sessionContext.setInavalidationInterval(interval * 1000);
                  }
               } catch (NumberFormatException e) {
                  Object[] args = {"session.inavalidationinterval", value};
                  throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
               }
            }
         }
         else if (name.equalsIgnoreCase("session.invalidationtime")) {
            if (value != null && value.length() > 0) {
               try {
                  int time = Integer.parseInt(value) ;
                  if (time > 0) {
                     // Taken in minutes and stored in milliseconds; "30" becomes 1800000.
                     info.sessionContext.setInvalidationtime(time * 60000);
                  }
               } catch (NumberFormatException e) {
                  Object[] args = {"session.invalidationtime", value};
                  throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
               }
            }
         }
         else if (name.equalsIgnoreCase("session.cookie.name")) {
            if (value != null && value.length() > 0) {
               info.sessionContext.setCookieName(value);
            }
         }
         else if (name.equalsIgnoreCase("session.cookie.comment")) {
            if (value != null && value.length() > 0) {
               info.sessionContext.setCookieComment(value);
            }
         }
         else if (name.equalsIgnoreCase("session.cookie.domain")) {
            // Unlike the other cookie strings, an empty domain clears the setting to null instead
            // of being ignored. getSessionSettings reports a null domain as the text "null".
            if (value != null && value.length() > 0) {
               info.sessionContext.setCookieDomain(value);
            } else {
               info.sessionContext.setCookieDomain(null);
            }
         }
         else if (name.equalsIgnoreCase("session.cookie.maxage")) {
            if (value != null && value.length() > 0) {
               try {
                  // The cookie max age is passed through with no unit conversion or range check,
                  // so zero and negative numbers are accepted.
                  info.sessionContext.setCookieMaxAge(Integer.parseInt(value));
               } catch (NumberFormatException e) {
                  Object[] args = {"session.cookie.maxage", value};
                  throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
               }
            }
         }
         else if (name.equalsIgnoreCase("session.cookie.path")) {
            if (value != null && value.length() > 0) {
               info.sessionContext.setCookiePath(value);
            }
         }
         else if (name.equalsIgnoreCase("session.cookie.secure")) {
            if (value.equalsIgnoreCase("true")) {
               info.sessionContext.setCookieSecure(true);
            } else {
               info.sessionContext.setCookieSecure(false);
            }
         }
      }
      // One write after the loop covers every key applied in this call.
      info.sessionContext.WriteSessionPrefs();
   }


   public static Hashtable getSessionSettings()
   {
      return getSessionSettings("default");
   }

   /**
    * Reports the session context under the same keys editSessionSettings accepts. Each number goes
    * through String.valueOf with no conversion here, unlike the seconds and minutes the edit
    * method divides nothing from and multiplies on input.
    */
   public static Hashtable getSessionSettings(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Hashtable h = new Hashtable();
      h.put("session.inavalidationinterval", String.valueOf(info.sessionContext.getInavalidationInterval()));
      h.put("session.swapinterval", String.valueOf(info.sessionContext.getSwapinterval()));
      h.put("session.persistence", String.valueOf(info.sessionContext.getPersistence()));
      h.put("session.swapdirectory", info.sessionContext.getSwapdirectory());
      h.put("session.maxresidents", String.valueOf(info.sessionContext.getMaxresidents()));
      h.put("session.maxsessions", String.valueOf(info.sessionContext.getMaxsessions()));
      h.put("session.invalidationtime", String.valueOf(info.sessionContext.getInvalidationtime()));
      h.put("enable.sessions", String.valueOf(info.sessionContext.getSessionsEnabled()));
      h.put("enable.cookies", String.valueOf(info.sessionContext.getCookiesEnabled()));
      h.put("enable.urlrewriting", String.valueOf(info.sessionContext.getUrlrewriting()));
      h.put("enable.protocolswitchrewriting", String.valueOf(info.sessionContext.getProtocolswitchrewriting()));
      h.put("session.cookie.name", info.sessionContext.getCookieName());
      h.put("session.cookie.comment", info.sessionContext.getCookieComment());
      // Hashtable rejects null values, so the cookie domain, the one value the edit method can set
      // to null, is given the text "null" instead.
      if (info.sessionContext.getCookieDomain() != null)
         h.put("session.cookie.domain", info.sessionContext.getCookieDomain());
      else
         h.put("session.cookie.domain", "null");
      h.put("session.cookie.maxage", String.valueOf(info.sessionContext.getCookieMaxAge()));
      h.put("session.cookie.path", info.sessionContext.getCookiePath());
      h.put("session.cookie.secure", String.valueOf(info.sessionContext.getCookieSecure()));

      return h;
   }

/********************************************************/
/***  Engine Logging Admin
/********************************************************/
   public static void editLoggingSettings(Hashtable properties)
   {
      // Changes engine-wide logging fields on ServletExec that all hosts share, so no host is
      // looked up. Unknown keys are ignored. WriteLoggingPrefs runs once after every key has been
      // applied.
      Enumeration enumeration = properties.keys();
      while (enumeration.hasMoreElements()) {
         String name = (String) enumeration.nextElement();
         String value = (String) properties.get(name);

         if (name.equalsIgnoreCase("servletexec.log.backups")) {
            try {
               // The backup count is stored as parsed, with no range check. Non-numeric text
               // throws ERR_ILLEGAL_VALUE and leaves any earlier keys from this call applied.
               ServletExec.max_se_backups = Integer.parseInt(value);
            } catch (NumberFormatException e) {
               Object[] args = {"servletexec.log.backups", value};
               throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
            }
         }
         else if (name.equalsIgnoreCase("servletexec.log.dir")) {
            // Directories always end up with a trailing ServletExec.FS; a value of logs becomes
            // logs followed by the separator, so file names can be appended directly.
            ServletExec.logDir = value;
            if (!ServletExec.logDir.endsWith(ServletExec.FS)) {
               ServletExec.logDir += ServletExec.FS;
            }
         }
         else if (name.equalsIgnoreCase("servletexec.servlet.log.dir")) {
            ServletExec.servletLogsDir = value;
            if (!ServletExec.servletLogsDir.endsWith(ServletExec.FS)) {
               ServletExec.servletLogsDir += ServletExec.FS;
            }
         }
      }

      ServletExec.WriteLoggingPrefs();
   }

   public static Hashtable getLoggingSettings()
   {
      // Returns the three engine values under the same keys editLoggingSettings reads. The
      // directories come back with their trailing separator.
      Hashtable h = new Hashtable();
      h.put("servletexec.log.backups", String.valueOf(ServletExec.max_se_backups));
      h.put("servletexec.log.dir", ServletExec.logDir);
      h.put("servletexec.servlet.log.dir", ServletExec.servletLogsDir);
      return h;
   }

/********************************************************/
/***  Servlet Logging Admin
/********************************************************/
   public static void editServletLoggingSettings(Hashtable properties)
   {
      editServletLoggingSettings(properties, "default");
   }

   /**
    * Updates the host logger's fields, then calls PrefChanged on the logger before
    * WriteLoggingPrefs on the host. Unknown keys are ignored, and a bad number throws after
    * earlier keys have already been applied to the logger.
    */
   public static void editServletLoggingSettings(Hashtable properties, String host)
   {
      if (properties == null) {
         Object[] args = {"properties"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Enumeration enumeration = properties.keys();
      while (enumeration.hasMoreElements()) {
         String name = (String) enumeration.nextElement();
         String value = (String) properties.get(name);

         if (name.equalsIgnoreCase("servlet.log.enabled")) {
            // Any value other than "true", in any case, turns servlet logging off.
            if (value.equalsIgnoreCase("true")) {
               info.logger.slogEnabled = true;
            } else {
               info.logger.slogEnabled = false;
            }
         }
         else if (name.equalsIgnoreCase("servlet.log.buffer")) {
            try {
               // The buffer limit is clamped to 10..200, so 5 becomes 10 and 500 becomes 200. The
               // field holds the raw parsed number until the clamp runs.
               info.logger.slogBufferLimit = Integer.parseInt(value);
               if (info.logger.slogBufferLimit < 10) {
                  info.logger.slogBufferLimit = 10;
               } else if (info.logger.slogBufferLimit > 200) {
                  info.logger.slogBufferLimit = 200;
               }
            } catch (NumberFormatException e) {
               Object[] args = {"servlet.log.buffer", value};
               throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
            }
         }
         else if (name.equalsIgnoreCase("servlet.log.rollover")) {
            try {
               // Rollover is given in kilobytes, clamped to 8..5000 and stored in bytes. For
               // example, 3 becomes 8 and then 8192, and 10000 becomes 5000 and then 5120000.
               info.logger.slogRolloverLimit = Integer.parseInt(value);
               if (info.logger.slogRolloverLimit < 8) {
                  info.logger.slogRolloverLimit = 8;
               } else if (info.logger.slogRolloverLimit > 5000) {
                  info.logger.slogRolloverLimit = 5000;
               }
               info.logger.slogRolloverLimit = info.logger.slogRolloverLimit * 1024;
            } catch (NumberFormatException e) {
               Object[] args = {"servlet.log.rollover", value};
               throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ILLEGAL_VALUE"), args));
            }
         }
      }

      info.logger.PrefChanged();
      info.WriteLoggingPrefs();
   }


   public static Hashtable getServletLoggingSettings()
   {
      return getServletLoggingSettings("default");
   }

   public static Hashtable getServletLoggingSettings(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Hashtable h = new Hashtable();
      h.put("servlet.log.enabled", String.valueOf(info.logger.slogEnabled));
      h.put("servlet.log.buffer", String.valueOf(info.logger.slogBufferLimit));
      // Dividing by 1024 turns the stored byte count back into the kilobyte figure
      // editServletLoggingSettings accepts; 8192 reads back as "8".
      h.put("servlet.log.rollover", String.valueOf(info.logger.slogRolloverLimit/1024));
      return h;
   }


   public static void flushServletLogging()
   {
      flushServletLogging("default");
   }

   /**
    * Looks up the host with the usual null and ERR_BAD_HOST checks, then calls FlushBuffer on that
    * host's logger.
    */
   public static void flushServletLogging(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      info.logger.FlushBuffer();
   }

/********************************************************/
/***  Application Admin
/********************************************************/
   public static void addApplication(String name, String path, String location)
   {
      // The short overloads use the "default" host and the flags naExtensions false, fileCaching
      // true and serveStatic true.
      addApplication(name, path, location, "default", false, true, true);
   }

   public static void addApplication(String name, String path, String location, String host)
   {
      addApplication(name, path, location, host, false, true, true);
   }

   public static void addApplication(String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic)
   {
      addApplication(name, path, location, "default", naExtensions, fileCaching, serveStatic);
   }

   /**
    * Registers a web application after checks in this order: null arguments, host lookup, name
    * conflict through AdminServlet.getApplInfo, path normalisation, URL conflict through
    * AdminServlet.contextPathInUse, then the location check inside AddApplication.
    */
   public static void addApplication(String name, String path, String location, String host, boolean naExtensions, boolean fileCaching, boolean serveStatic)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (path == null) {
         Object[] args = {"path"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (location == null) {
         Object[] args = {"location"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      if (AdminServlet.getApplInfo(info, name) != null) {
         throw new IllegalArgumentException(ErrorMsg.getMessage("ERR_APP_NAME_CONFLICT"));
      }

      // The path is normalised to start and end with '/' before the URL conflict check, so "app",
      // "/app" and "app/" all compare as "/app/".
      if (!path.startsWith("/")) {
         path = '/' + path;
      }

      if (!path.endsWith("/")) {
         path = path + '/';
      }

      if (AdminServlet.contextPathInUse(info, path)) {
         throw new IllegalArgumentException(ErrorMsg.getMessage("ERR_APP_URL_CONFLICT"));
      }

      // isImplicit is false for applications added here. Preferences are written only after
      // AddApplication returns, so a failed location check writes nothing.
      AddApplication(info, name, path, location, naExtensions, fileCaching, serveStatic, false);
      info.WriteApplicationPrefs();
   }


   /**
    * Checks the location, builds an ApplicationInfo and inserts it into four parallel vectors
    * (applName, applPath, applLocation, applications) at one shared index. Paths are kept longest
    * first, so [/shop/admin/, /] plus /shop/ gives [/shop/admin/, /shop/, /].
    */
   private static void AddApplication(ServerHostInfo info, String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic, boolean isImplicit)
   {
      checkApplicationLocation(name, location);

      // The ApplicationInfo is constructed before any vector is touched, so an exception from its
      // constructor leaves all four vectors unchanged.
      ApplicationInfo applInfo = new ApplicationInfo(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit);
      int size = info.applPath.size();
      int k;

      for (k = 0; k < size; k++) {
         String temp = (String) info.applPath.elementAt(k);

         // All four inserts use the same k, so a name, its path, its location and its
         // ApplicationInfo stay at one index. getApplications and reloadApplication rely on that
         // index.
         if (path.length() > temp.length()) {
            info.applName.insertElementAt(name, k);
            info.applPath.insertElementAt(path, k);
            info.applLocation.insertElementAt(location, k);
            info.applications.insertElementAt(applInfo, k);
            break;
         }
      }

      // k reaches size only when no shorter path exists, which includes an empty list, so the
      // application is appended.
      if (k == size) {
         info.applName.addElement(name);
         info.applPath.addElement(path);
         info.applLocation.addElement(location);
         info.applications.addElement(applInfo);
      }
   }


   /**
    * A location ending in .war, in any case, only has to exist. Any other location is treated as a
    * root folder and checked step by step: the folder, then WEB-INF inside it, then
    * WEB-INF/web.xml. The first missing piece is named in the error.
    */
   private static void checkApplicationLocation(String name, String location)
   {
      if (!location.toLowerCase().endsWith(".war")) {
         File contextRootFolder = new File(location);
         if (!contextRootFolder.exists()) {
            Object[] args = {location, name};
            throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_ROOT_FOLDER_NOT_FOUND"), args));
         }

         // Paths are joined with ServletExec.FS; a location of /apps/shop leads to /apps/shop, FS,
         // WEB-INF, FS, web.xml.
         String pathToWebInf = location + ServletExec.FS + "WEB-INF";
         File webInfFolder = new File(pathToWebInf);
         if (!webInfFolder.exists()) {
            Object[] args = {pathToWebInf};
            throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_WEB_INF_FOLDER_NOT_FOUND"), args));
         }

         String pathToWebXml = pathToWebInf + ServletExec.FS + "web.xml";
         File webXml = new File(pathToWebXml);
         if (!webXml.exists()) {
            Object[] args = {pathToWebXml};
            throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_WEB_XML_NOT_FOUND"), args));
         }
      }
      else {
         File warFile = new File(location);
         if (!warFile.exists()) {
            Object[] args = {location};
            throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_WAR_NOT_FOUND"), args));
         }
      }
   }


   public static void removeApplication(String name)
   {
      removeApplication(name, "default");
   }

   /**
    * Removal is delegated to AdminServlet.removeApplication with true as the first argument, the
    * same value editApplication passes, while reloadApplication passes false.
    * WriteApplicationPrefs runs afterwards.
    */
   public static void removeApplication(String name, String host)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      AdminServlet.removeApplication(true, info, name);
      info.WriteApplicationPrefs();
   }


   public static Hashtable getApplications()
   {
      return getApplications("default");
   }

   /**
    * Lists each application as application.<name>.path and application.<name>.location, reading
    * applName, applPath and applLocation at the same index.
    */
   public static Hashtable getApplications(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      Hashtable h = new Hashtable();
      for (int i = 0; i < info.applName.size(); i++) {
         h.put("application." + info.applName.elementAt(i) + ".path", info.applPath.elementAt(i));
         h.put("application." + info.applName.elementAt(i) + ".location", info.applLocation.elementAt(i));
      }

      return h;
   }


   public static void editApplication(String name, String path, String location)
   {
      editApplication(name, path, location, "default", false, true, true);
   }

   public static void editApplication(String name, String path, String location, String host)
   {
      editApplication(name, path, location, host, false, true ,true);
   }

   public static void editApplication(String name, String path, String location, boolean naExtensions, boolean fileCaching, boolean serveStatic)
   {
      editApplication(name, path, location, "default", naExtensions, fileCaching, serveStatic);
   }

   /**
    * Replaces an application. The old isImplicit flag is read first so it carries over, and the
    * new location is checked while the old entry is still registered. Then the old entry is
    * removed, the path is normalised and the application is added again in longest-path order.
    * Unlike addApplication, no name or URL conflict check is made.
    */
   public static void editApplication(String name, String path, String location, String host, boolean naExtensions, boolean fileCaching, boolean serveStatic)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (path == null) {
         Object[] args = {"path"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (location == null) {
         Object[] args = {"location"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      // When getApplicationInfo returns null for the name, isImplicit stays false for the re-added
      // entry.
      boolean isImplicit = false;
      ApplicationInfo applInfo = info.getApplicationInfo(name);
      if (applInfo != null)
         isImplicit = applInfo.isImplicitWebApp();

      // A bad location throws here, before removeApplication runs, so the old application is left
      // in place.
      checkApplicationLocation(name, location);
      AdminServlet.removeApplication(true, info, name);

      if (!path.startsWith("/")) {
         path = '/' + path;
      }

      if (!path.endsWith("/")) {
         path = path + '/';
      }

      AddApplication(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit);
      info.WriteApplicationPrefs();
   }


   public static void reloadApplication(String name)
   {
      reloadApplication(name, "default", false, true, true);
   }

   public static void reloadApplication(String name, String host)
   {
      reloadApplication(name, host, false, true, true);
   }

   public static void reloadApplication(String name, boolean naExtensions, boolean fileCaching, boolean serveStatic)
   {
      reloadApplication(name, "default", naExtensions, fileCaching, serveStatic);
   }

   /**
    * Rebuilds an application from its stored path and location with the given flags and its old
    * isImplicit value. It removes the entry through AdminServlet.removeApplication with false as
    * the first argument, then calls AddApplication. No preferences are written here.
    */
   public static void reloadApplication(String name, String host, boolean naExtensions, boolean fileCaching, boolean serveStatic)
   {
      if (name == null) {
         Object[] args = {"name"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host);

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      // The index of the name in applName selects the matching path, location and ApplicationInfo
      // in the parallel vectors. An unknown name gives -1, and elementAt(-1) throws
      // ArrayIndexOutOfBoundsException.
      int index = info.applName.indexOf(name);
      String path = (String) info.applPath.elementAt(index);
      String location = (String) info.applLocation.elementAt(index);
      boolean isImplicit = ((ApplicationInfo) info.applications.elementAt(index)).isImplicitWebApp();

      // Path, location and isImplicit are already held in locals, so they are still available to
      // the re-add after the removal.
      AdminServlet.removeApplication(false, info, name);
      AddApplication(info, name, path, location, naExtensions, fileCaching, serveStatic, isImplicit);
   }

/********************************************************/
/***  Virtual Server Admin
/********************************************************/
   public static void addVirtualServer(String servletsFolder, String username, String password, String allowedIPs, String errorPage, String host)
   {
      // Delegates with contextSharing false.
      addVirtualServer(servletsFolder, username, password, allowedIPs, errorPage, host, false);
   }

   /**
    * Creates a new host entry. Null username and password become empty strings. Null or blank
    * allowedIPs becomes null before DecodeAllow; any other value is trimmed.
    */
   public static void addVirtualServer(String servletsFolder, String username, String password, String allowedIPs, String errorPage, String host, boolean contextSharing)
   {
      if (servletsFolder == null) {
         Object[] args = {"servletsFolder"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (username == null) {
         username = "";
      }

      if (password == null) {
         password = "";
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      // The conflict check and the later put both use host.toLowerCase(), so host names that
      // differ only in case collide, and "Example" is stored under "example".
      if (ServletExec.serverHosts.get(host.toLowerCase()) != null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_HOST_CONFLICT"), args));
      }

      // After this step servletsFolder always ends with ServletExec.FS, matching what
      // editVirtualServer does.
      if (!servletsFolder.endsWith(ServletExec.FS)) {
         servletsFolder += ServletExec.FS;
      }

      String allowStr;
      if (allowedIPs == null || allowedIPs.trim().length() == 0) {
         allowStr = null;
      } else {
         allowStr = allowedIPs.trim();
      }

      // The ServerHostInfo receives the host name in its original case, while the table key is
      // lower-cased; the first constructor argument is null.
      ServerHostInfo info = new ServerHostInfo(null, servletsFolder, host, username, password, ServletExec.DecodeAllow(allowStr), errorPage, contextSharing);
      ServletExec.serverHosts.put(host.toLowerCase(), info);
      ServletExec.WriteServerPrefs();
   }


   /**
    * Removes a host in this order: Shutdown on its ServerHostInfo, removal from serverHosts,
    * deletion of the files in prefFolder + host and then that folder, and finally
    * WriteServerPrefs. The table lookup uses host.toLowerCase(), while the folder path uses host
    * as given.
    */
   public static void removeVirtualServer(String host)
   {
      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host.toLowerCase());

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      info.Shutdown();
      ServletExec.serverHosts.remove(host.toLowerCase());

      // delete the specific host preferences
      try {
         // Only files directly inside the host folder are deleted before the folder itself, and
         // each failed delete is printed to System.out without stopping the loop. If the folder is
         // missing, list() returns null, the resulting NullPointerException is caught and logged,
         // and WriteServerPrefs still runs.
         File prefDir = new File(ServletExec.prefFolder + host);
         String [] prefFiles = prefDir.list();

         for (int j=0; j<prefFiles.length; j++) {
            File f = new File(ServletExec.prefFolder + host + ServletExec.FS + prefFiles[j]);
            if (!f.delete()) {
               Object[] args = {(ServletExec.prefFolder + host + ServletExec.FS + prefFiles[j])};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
            }
         }

         if (!prefDir.delete()) {
            Object[] args = {(ServletExec.prefFolder + host)};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_DELETE"), args));
         }
      } catch (Exception e) {
         ServletExec.logException(e);
      }

      ServletExec.WriteServerPrefs();
   }


   /**
    * Updates an existing host, found by its lower-cased key, through its setters and then writes
    * server preferences. A null password becomes the empty string while username is passed as
    * given. Null or blank allowedIPs and errorPage become null; other error pages are trimmed, and
    * other allowedIPs text is passed untrimmed to setAllow.
    */
   public static void editVirtualServer(String servletsFolder, String username, String password, String allowedIPs, String errorPage, String host)
   {
      if (servletsFolder == null) {
         Object[] args = {"servletsFolder"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      if (password == null) {
         password = "";
      }

      if (host == null) {
         Object[] args = {"host"};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_PARAM_IS_NULL"), args));
      }

      ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(host.toLowerCase());

      if (info == null) {
         Object[] args = {host};
         throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_HOST"), args));
      }

      if (!servletsFolder.endsWith(ServletExec.FS)) {
         servletsFolder += ServletExec.FS;
      }

      info.setServletsFolder(servletsFolder);
      info.setUsername(username);
      info.setPassword(password);

      if (allowedIPs == null || allowedIPs.trim().length() == 0) {
         info.setAllow(null);
      } else {
         info.setAllow(allowedIPs);
      }

      if (errorPage == null || errorPage.trim().length() == 0) {
         info.setErrorPage(null);
      } else {
         info.setErrorPage(errorPage.trim());
      }

      ServletExec.WriteServerPrefs();
   }


   /**
    * Lists every host except the key "internal", in any case, under servletexec.<key>.servlets,
    * .username, .password, .allow and .errorpage. The key used is the lower-case table key.
    */
   public static Hashtable getVirtualServers()
   {
      Hashtable h = new Hashtable();
      Enumeration enumeration = ServletExec.serverHosts.keys();
      while (enumeration.hasMoreElements()) {
         String serverHost = (String) enumeration.nextElement();
         if (!serverHost.equalsIgnoreCase("internal")) {
            ServerHostInfo info = (ServerHostInfo) ServletExec.serverHosts.get(serverHost);

            h.put("servletexec." + serverHost + ".servlets", info.getServletsFolder());
            h.put("servletexec." + serverHost + ".username", info.getUsername());
            h.put("servletexec." + serverHost + ".password", info.getPassword());
            // The stored allow value is turned back into text through ServletExec.EncodeAllow.
            h.put("servletexec." + serverHost + ".allow", ServletExec.EncodeAllow(info.allow));

            // A null error page is reported as an empty string, because Hashtable cannot hold null
            // values.
            if (info.errorPage != null) {
               h.put("servletexec." + serverHost + ".errorpage", info.errorPage);
            } else {
               h.put("servletexec." + serverHost + ".errorpage", "");
            }
         }
      }
      return h;
   }
}
