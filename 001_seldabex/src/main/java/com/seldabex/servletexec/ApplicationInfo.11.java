package com.seldabex.servletexec;

import com.seldabex.servletexec.session.SESessionManagerConfiguration;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the settings parsed from one web application's deployment descriptor: session
 * configuration, MIME mappings, welcome files and external libraries. Problems are logged against
 * the descriptor path and parsing continues, rather than stopping.
 */
public class ApplicationInfo {

  private String			path;
	/**
	 * Stays at this default unless a session-manager element supplies a name.
	 */
	private String			parsedSessionManagerClassName = "com.seldabex.servletexec.SEHttpSessionContext";
  private SESessionManagerConfiguration	config = null;
  /**
   * Maps a file extension without its leading dot to a MIME type. A later mapping for the same
   * extension replaces the earlier one.
   */
  public Hashtable			mimeMapping = new Hashtable();
  /**
   * Welcome file names in descriptor order, trimmed.
   */
  public Vector				welcomeFiles = new Vector();
  /**
   * External library entries in descriptor order, trimmed.
   */
  public Vector				externalLibs = new Vector();

  /**
   * Selects strict mode when false. In that mode unknown elements are reported and any
   * session-config extension elements are discarded.
   */
  private boolean			naExtensionsEnabled = false;

  // The following 2 indicators track how the session config extensions
  // relate to the naExtensionsEnabled attribute in the deployment descriptor
  private boolean			ddMissingNaExtensions = true;
  /**
   * Set from the last session-config parsed. True when at least one element beyond session-timeout
   * was present.
   */
  private boolean			anyNaSessionExtensionsExist = false;


  /**
   * Each duplicate check below uses break, which leaves the whole child loop, so no element after
   * a repeated one is read. Elements already parsed keep their values.
   */
  private void parseSessionConfig(Node n, String ddPath)
  {
    boolean			haveSessionConfig = false;

    boolean			haveSessionTimeout = false;

    // servletexec recognized elements
		// NOTE: keep the variable names in alphabetic order

    boolean			haveCookieComment = false;
    boolean			haveCookieDomain = false;
    boolean			haveCookieMaxAge = false;
    boolean			haveCookieName = false;
    boolean			haveCookiePath = false;
    boolean			haveCookieSecure = false;
    boolean			haveCookies = false;
    boolean			haveInvalidationInterval = false;
    boolean			haveMaxResidents = false;
    boolean			haveMaxSessions = false;
    boolean			havePersistence = false;
    boolean			haveProtSwitch = false;
    boolean			haveSessionManagerClassName = false;
    boolean			haveSessionTrack = false;
    boolean			haveSwapDirectory = false;
    boolean			haveSwapInterval = false;
    boolean			haveUrlRewrite = false;
    boolean			haveUrlSessionIdPrefix = false;


    // make sure this is the only "session-config" element
    if (haveSessionConfig)
    {
      Object[] args = { "web-app", "session-config" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
      return;
    }

    haveSessionConfig = true;

    // create new config object and apply defaults
    config = new SESessionManagerConfiguration();

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("session-timeout"))
      {
        if (haveSessionTimeout)
        {
          Object[] args = { "session-config", "session-timeout" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSessionTimeout = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        // Values are applied only when the element holds plain character data with a value.
        // Otherwise the element is marked as seen but leaves the default in place.
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
						// turn minutes into milliseconds
            int parsedSessionTimeout = Integer.parseInt(textNode.getNodeValue().trim());
            // Minutes become milliseconds: 30 becomes 30 * 60 * 1000 = 1,800,000.
            config.setSessionTimeout(parsedSessionTimeout * 60 * 1000);
          }
          catch (NumberFormatException e)
          {
							// A value that is not an integer is logged and the default is kept.
							// The element still counts as present for the extension checks.
							Object[] args = { "session-timeout" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // session-timeout element
      else if (childNode.getNodeName().equals("invalidation-interval"))
      {
        if (haveInvalidationInterval)
        {
          Object[] args = { "session-config", "invalidation-interval" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveInvalidationInterval = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
						// turn seconds into milliseconds
            int parsedInvalidationInterval = Integer.parseInt(textNode.getNodeValue().trim());
            // Seconds become milliseconds: 60 becomes 60,000.
            config.setInvalidationInterval(parsedInvalidationInterval * 1000);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "invalidation-interval" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // invalidation-interval element
      else if (childNode.getNodeName().equals("swap-interval"))
      {
        if (haveSwapInterval)
        {
          Object[] args = { "session-config", "swap-interval" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSwapInterval = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
						// turn seconds into milliseconds
            int parsedSwapInterval = Integer.parseInt(textNode.getNodeValue().trim());
            // Seconds become milliseconds: 300 becomes 300,000.
            config.setSwapInterval(parsedSwapInterval * 1000);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "swap-interval" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // swap-interval element
      else if (childNode.getNodeName().equals("swap-directory"))
      {
        if (haveSwapDirectory)
        {
          Object[] args = { "session-config", "swap-directory" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSwapDirectory = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // Trimmed text is stored as given. An empty directory name is not rejected here.
          String parsedSwapDirectory = textNode.getNodeValue().trim();
          config.setSwapDirectoryName(parsedSwapDirectory);
        }
      } // swap-directory element
      else if (childNode.getNodeName().equals("max-sessions"))
      {
        if (haveMaxSessions)
        {
          Object[] args = { "session-config", "max-sessions" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveMaxSessions = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
            int parsedMaxSessions = Integer.parseInt(textNode.getNodeValue().trim());
            config.setMaxSessions(parsedMaxSessions);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "max-sessions" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // max-sessions element
      else if (childNode.getNodeName().equals("max-residents"))
      {
        if (haveMaxResidents)
        {
          Object[] args = { "session-config", "max-residents" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveMaxResidents = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
            int parsedMaxResidents = Integer.parseInt(textNode.getNodeValue().trim());
            config.setMaxResidents(parsedMaxResidents);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "max-residents" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // max-residents element
      else if (childNode.getNodeName().equals("persistence"))
      {
        if (havePersistence)
        {
          Object[] args = { "session-config", "persistence" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        havePersistence = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          boolean parsedPersistence;

					String val = textNode.getNodeValue().trim();
					// Any value other than "false", in any case, turns persistence on. Examples
					// are "no", "0" or a typo.
					if (val.equalsIgnoreCase("false")) {
						parsedPersistence = false;
					} else {
						parsedPersistence = true;
					}
          config.setPersistenceEnabled(parsedPersistence);
        }
      } // persistence element
      else if (childNode.getNodeName().equals("cookies"))
      {
        if (haveCookies)
        {
          Object[] args = { "session-config", "cookies" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookies = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedCookies;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, disables cookies. Every other value enables them.
					if (val.equalsIgnoreCase("false")) {
						parsedCookies = false;
					} else {
						parsedCookies = true;
					}
          config.setCookiesEnabled(parsedCookies);
        }
      } // cookies element
      else if (childNode.getNodeName().equals("protocol-switch-rewriting"))
      {
        if (haveProtSwitch)
        {
          Object[] args = { "session-config", "protocol-switch-rewriting" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveProtSwitch = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is false
          boolean parsedProtSwitch;

					String val = textNode.getNodeValue().trim();
					// This flag is the reverse of the other booleans: only "true", in any case,
					// enables it, and anything else disables it.
					if (val.equalsIgnoreCase("true")) {
						parsedProtSwitch = true;
					} else {
						parsedProtSwitch = false;
					}
          config.setProtSwitchRewriteEnabled(parsedProtSwitch);
        }
      } // protocol-switch-rewriting element
      else if (childNode.getNodeName().equals("url-rewriting"))
      {
        if (haveUrlRewrite)
        {
          Object[] args = { "session-config", "url-rewriting" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveUrlRewrite = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedUrlRewrite;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, disables URL rewriting. Every other value enables
					// it.
					if (val.equalsIgnoreCase("false")) {
						parsedUrlRewrite = false;
					} else {
						parsedUrlRewrite = true;
					}
          config.setUrlRewritingEnabled(parsedUrlRewrite);
        }
      } // url-rewriting element
      else if (childNode.getNodeName().equals("session-tracking"))
      {
        if (haveSessionTrack)
        {
          Object[] args = { "session-config", "session-tracking" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSessionTrack = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedSessionTracking;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, disables session tracking. Every other value
					// enables it.
					if (val.equalsIgnoreCase("false")) {
						parsedSessionTracking = false;
					} else {
						parsedSessionTracking = true;
					}
          config.setSessionsEnabled(parsedSessionTracking);
        }
      } // session-tracking element
      else if (childNode.getNodeName().equals("cookie-name"))
      {
        if (haveCookieName)
        {
          Object[] args = { "session-config", "cookie-name" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieName = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedCookieName = textNode.getNodeValue().trim();
          config.setCookieName(parsedCookieName);
        }
      } // cookie-name element
      else if (childNode.getNodeName().equals("cookie-comment"))
      {
        if (haveCookieComment)
        {
          Object[] args = { "session-config", "cookie-comment" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieComment = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedCookieComment = textNode.getNodeValue().trim();
          config.setCookieComment(parsedCookieComment);
        }
      } // cookie-comment element
      else if (childNode.getNodeName().equals("cookie-domain"))
      {
        if (haveCookieDomain)
        {
          Object[] args = { "session-config", "cookie-domain" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieDomain = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();

				// Protect Against null values
				String val = (textNode != null && textNode.getNodeValue() != null) ? textNode.getNodeValue().trim() : "null";

        // Text that reads literally "null" after trimming is treated the same as a missing domain,
        // so no domain is set for it.
        if (containsOnlyPCData(textNode) && (!val.equals("null")))
        {
          String parsedCookieDomain = textNode.getNodeValue().trim();
          config.setCookieDomain(parsedCookieDomain);
        }
      } // cookie-domain element
      else if (childNode.getNodeName().equals("max-cookie-age"))
      {
        if (haveCookieMaxAge)
        {
          Object[] args = { "session-config", "max-cookie-age" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieMaxAge = true;

        // get and parse text between tags--should be an integer
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          try {
            int parsedCookieMaxAge = Integer.parseInt(textNode.getNodeValue().trim());
            // The value is passed through unscaled, unlike the interval and timeout elements.
            config.setCookieMaxAge(parsedCookieMaxAge);
          }
          catch (NumberFormatException e)
          {
							Object[] args = { "max-cookie-age" };
	            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_SESSION_CONFIG"), args), ddPath);
          }
        }
      } // max-cookie-age element
      else if (childNode.getNodeName().equals("cookie-path"))
      {
        if (haveCookiePath)
        {
          Object[] args = { "session-config", "cookie-path" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookiePath = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedCookiePath = textNode.getNodeValue().trim();
          config.setCookiePath(parsedCookiePath);
        }
      } // cookie-path element
      else if (childNode.getNodeName().equals("cookie-secure"))
      {
        if (haveCookieSecure)
        {
          Object[] args = { "session-config", "cookie-secure" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveCookieSecure = true;

        // get and parse text between tags--should be a boolean
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // default is true
          boolean parsedCookieSecure;

					String val = textNode.getNodeValue().trim();
					// Only "false", in any case, turns the secure flag off. Every other value
					// turns it on.
					if (val.equalsIgnoreCase("false")) {
						parsedCookieSecure = false;
					} else {
						parsedCookieSecure = true;
					}
          config.setCookieSecureEnabled(parsedCookieSecure);
        }
      } // cookie-secure element
      else if (childNode.getNodeName().equals("url-session-id-prefix"))
      {
        if (haveUrlSessionIdPrefix)
        {
          Object[] args = { "session-config", "url-session-id-prefix" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveUrlSessionIdPrefix = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String parsedUrlSessionIdPrefix = textNode.getNodeValue().trim();
          config.setUrlSessionIdPrefix(parsedUrlSessionIdPrefix);
        }
      } // url-session-id-prefix element
      else if (childNode.getNodeName().equals("session-manager"))
      {
        if (haveSessionManagerClassName)
        {
          Object[] args = { "session-config", "session-manager" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
          break;
        }
        haveSessionManagerClassName = true;

        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          // This field is not reset when extensions turn out to be disabled, so a parsed class
          // name outlives the configuration reset below.
          parsedSessionManagerClassName = textNode.getNodeValue().trim();
        }
      } // session-manager element
      else if ( !naExtensionsEnabled &&
                !childNode.getNodeName().equals("#text") && 
                !childNode.getNodeName().equals("#comment") )
      {
        // Only report invalid elements when running in strict mode, i.e.
        // when naExtensionsEnabled is false.  Non-strict mode allows
        // other element names in the deployment descriptor.
        Object[] args = { "session-config", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node

    // Record whether every extension element was specified
    // with naExtensionsEnabled set.
    if ( naExtensionsEnabled && haveInvalidationInterval &&
            haveSwapInterval        && haveSwapDirectory &&
        haveMaxSessions         &&  haveMaxResidents &&
        havePersistence         &&  haveCookies &&
        haveProtSwitch          &&  haveUrlRewrite &&
        haveSessionTrack        &&  haveCookieName &&
        haveCookieComment       &&  haveCookieDomain &&
        haveCookieMaxAge        &&  haveCookiePath &&
        haveCookieSecure        &&  haveUrlSessionIdPrefix &&
        haveSessionManagerClassName )
    {
      ddMissingNaExtensions = false;
    }

    // Record whether any of the extension elements were specified.
    anyNaSessionExtensionsExist = ( haveInvalidationInterval ||
          haveSwapInterval  || haveSwapDirectory   ||
          haveMaxSessions   || haveMaxResidents || haveProtSwitch ||
          havePersistence   || haveCookies      || haveUrlRewrite ||
          haveSessionTrack  || haveCookieName   || haveCookieComment ||
          haveCookieDomain  || haveCookieMaxAge || haveCookiePath ||
          haveCookieSecure  || haveUrlSessionIdPrefix ||
          haveSessionManagerClassName );

    // Make sure the auto-generated session cookie is always set to the
    // context path.  If naExtensions are disabled and any of the
    // extensions were defined, undo everything.
    if (!naExtensionsEnabled && anyNaSessionExtensionsExist) {
      // The old object is kept just long enough to copy its timeout into the new one.
      SESessionManagerConfiguration origConfig = config;
      config = new SESessionManagerConfiguration();

      // Only retain the session timeout
      config.setSessionTimeout(origConfig.getSessionTimeout());
      // This forces the context path even if the descriptor gave a cookie-path, since that element
      // is itself an extension.
      config.setCookiePath(path);
    }

    // Cookie path was not specified: default the session cookie path
    // to the context path.
    else if (!haveCookiePath) {
      config.setCookiePath(path);
    }
  }

  /**
   * Reads one mime-mapping element into mimeMapping. Both extension and mime-type are required. If
   * either is missing, an error is logged and nothing is stored.
   */
  private void parseMimeMapping(Node n, String ddPath)
  {
    String	extension = null;
    String	mimeType = null;

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("extension"))
      {
        // A repeated extension is reported and ignored. The first value wins, and the loop goes
        // on.
        if (extension != null)
        {
          Object[] args = { "mime-mapping", "extension" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        }
        else
        {
          // get text between tags
          Node	textNode = childNode.getFirstChild();
          if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
          {
            extension = textNode.getNodeValue().trim();
          }
        }
      } //extension element
      else if (childNode.getNodeName().equals("mime-type"))
      {
        // A repeated mime-type is reported and ignored. The first value wins.
        if (mimeType != null)
        {
          Object[] args = { "mime-mapping", "mime-type" };
          logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
        }
        else
        {
          // get text between tags
          Node	textNode = childNode.getFirstChild();
          if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
          {
            mimeType = textNode.getNodeValue().trim();
          }
        }
      } // mime-type element
      else if (!childNode.getNodeName().equals("#text") && 
                !childNode.getNodeName().equals("#comment") )
      {
        Object[] args = { "mime-mapping", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node

    // make sure both extension and mime-type were specified
    if (extension == null)
    {
      Object[] args = { "mime-mapping", "extension" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
    }
    else if (mimeType == null)
    {
      Object[] args = { "mime-mapping", "mime-type" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_TAG"), args), ddPath);
    }
    else
    {
      // remove leading "." if specified
      if (extension.charAt(0) == '.')
      {
        mimeMapping.put(extension.substring(1), mimeType);
      }
      else
      {
        mimeMapping.put(extension, mimeType);
      }
    }
  }


  /**
   * Appends each welcome-file entry to welcomeFiles. A second list is rejected only if an earlier
   * list already added at least one entry. An empty earlier list does not block a later one.
   */
  private void parseWelcomeFileList(Node n, String ddPath)
  {
    // make sure there isn't already at least one "welcome-file" element
    if (welcomeFiles.size() > 0)
    {
      Object[] args = { "web-app", "welcome-file-list" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
      return;
    }

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("welcome-file"))
      {
        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String welcomeFile = textNode.getNodeValue().trim();
          // The entry is stored before the slash check, so a name that is reported still stays in
          // the list.
          welcomeFiles.addElement(welcomeFile);

          // single leading or trailing slash is bad
          if (welcomeFile.startsWith("/") || welcomeFile.endsWith("/"))
          {
            Object[] args = { welcomeFile };
            logError(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_WELCOME_FILE"), args), ddPath);
          }
        }
      } // welcome-file element
      else if (!childNode.getNodeName().equals("#text") && 
                !childNode.getNodeName().equals("#comment") )
      {
        Object[] args = { "welcome-file-list", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node
  }

	/**
	 * Appends each external-lib entry to externalLibs. As with welcome files, a second list is
	 * refused only when the first one produced entries.
	 */
	private void parseExternalLibList(Node n, String ddPath)
	{
    // make sure there isn't already at least one "external-lib" element
    if (externalLibs.size() > 0)
    {
      Object[] args = { "web-app", "external-lib-list" };
      logError(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TAGS"), args), ddPath);
      return;
    }

    // iterate through children
    NodeList	childNodeList = n.getChildNodes();
    for (int j = 0; j < childNodeList.getLength(); j++)
    {
      Node	childNode = childNodeList.item(j);
      if (childNode.getNodeName().equals("external-lib"))
      {
        // get text between tags
        Node	textNode = childNode.getFirstChild();
        if (containsOnlyPCData(textNode) && (textNode.getNodeValue() != null))
        {
          String externalLib = textNode.getNodeValue().trim();
          // Entries are kept as written after trimming. No path checks are made here.
          externalLibs.addElement(externalLib);
        }
      } // external-lib element
      else if (!childNode.getNodeName().equals("#text") &&
                !childNode.getNodeName().equals("#comment") )
      {
        Object[] args = { "external-lib-list", childNode.getNodeName() };
        logError(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_SUB_ELEMENT"), args), ddPath);
      }
    } // for each child node
	}
}
