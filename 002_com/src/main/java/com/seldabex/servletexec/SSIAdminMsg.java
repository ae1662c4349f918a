/*
 * Looks up the localized text for the SSI admin pages. The bundle
 * com.seldabex.servletexec.SSIAdmin is loaded for the default locale once, when the class is
 * initialized. getMessage returns the key itself when the bundle failed to load or lacks that key,
 * so pages still render with the raw key names.
 */
package com.seldabex.servletexec;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class SSIAdminMsg {
 
   /**
    * Each constant is a bundle key and, if the lookup fails, also the text shown. SetCounters
    * compares posted button labels with these lookups, so the zero and remove labels must differ.
    */
   public static final String ZERO_BUTTON = "ZERO_BUTTON";
   public static final String VALUE = "VALUE";
   public static final String NAME = "NAME";
   public static final String NO_COUNTERS = "NO_COUNTERS";
   public static final String FILE_CACHE_SIZE = "FILE_CACHE_SIZE";
   public static final String DISABLED = "DISABLED";
   public static final String SSI_COUNTERS = "SSI_COUNTERS";
   public static final String FLUSH_CACHE_BUTTON = "FLUSH_CACHE_BUTTON";
   public static final String COMMANDS = "COMMANDS";
   public static final String FILE_CACHE = "FILE_CACHE";
   public static final String SUBMIT_BUTTON = "SUBMIT_BUTTON";
   public static final String LAST_ZEROED = "LAST_ZEROED";
   public static final String SSI_FILE_CACHE = "SSI_FILE_CACHE";
   public static final String ENABLED = "ENABLED";
   public static final String RESET_BUTTON = "RESET_BUTTON";
   public static final String REMOVE_BUTTON = "REMOVE_BUTTON";
   
   // SSI Admin Interface Help
 
   public static final String QUICK_HELP_COUNTERS = "QUICK_HELP_COUNTERS";
   public static final String QUICK_HELP_FILE_CACHE =
                              "QUICK_HELP_FILE_CACHE";
   
   private static ResourceBundle resourceBundle = null;
   
   static
   {
      try
      {
         // use default locale
         resourceBundle = ResourceBundle.getBundle(
                          "com.seldabex.servletexec.SSIAdmin",
                          Locale.getDefault());
      }
      catch (Exception e)
      {
         // The failure is only logged; resourceBundle stays null and every lookup falls back to
         // its key.
         ServletExec.logException(e);
      }
   }
   
   public static String getMessage(String key)
   {
      if (resourceBundle != null)
      {
         try {
            // A missing key throws and is swallowed, falling through to return the key.
            return resourceBundle.getString(key);
         } catch (MissingResourceException e) {}
      }
      return key;
   }
}
