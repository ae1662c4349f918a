package com.seldabex.servletexec;

/**
 * Reports the JSP version; the supported list must stay in ascending order since lookups use its
 * last entry and fixed prefixes.
 */
final public class JspEngineInfo extends javax.servlet.jsp.JspEngineInfo {

   /** String constant for JSP Version 1.0 */
   public static final String JSP_VERSION_1_0 = "1.0";
   /** String constant for JSP Version 1.1 */
   public static final String JSP_VERSION_1_1 = "1.1";
   /** String constant for JSP Version 1.2 */
   public static final String JSP_VERSION_1_2 = "1.2";
   /** String constant for JSP Version 2.0 */
   public static final String JSP_VERSION_2_0 = "2.0";
   /** String constant for JSP Version 2.1 */
   public static final String JSP_VERSION_2_1 = "2.1";

   /** JSP Versions supported by this implementation */
   public static final String[] JSP_VERSIONS_SUPPORTED = new String[] {
          JSP_VERSION_1_0, JSP_VERSION_1_1, JSP_VERSION_1_2, JSP_VERSION_2_0, JSP_VERSION_2_1
   };

   JspEngineInfo() {
   }

   /**
    * Taken from the last array entry, so it is "2.1" while the list ends there.
    */
   public final static String getImplementationVersion() {
      // return the latest version
      return JSP_VERSIONS_SUPPORTED[(JSP_VERSIONS_SUPPORTED.length - 1)];
   }

   public final String getSpecificationVersion() {
      return getImplementationVersion();
   }

   /**
    * Determine if the jspVersion argument equals one of JSP 2.0 - or earlier.
    * @param jspVersion a String containing one of the JSP Version String constants
    * @return true if <code>jspVersion</code> equals one of the JSP 2.0 - or earlier version
    * string constants
    */
   public final static boolean isJsp20_orEarlier(final String jspVersion) {
      // Null gives false.
      boolean result = false;
      if (jspVersion != null) {
         // just check JSP versions up to and including 2.0
         for (int i = 0; i < 4; i++) {
            if (JSP_VERSIONS_SUPPORTED[i].equals(jspVersion)) {
               result = true;
               break;
            }
         }
      }
      return result;
   }

   /**
    * Determine if the jspVersion argument equals one of JSP 2.0 - or later.
    * @param jspVersion a String containing one of the JSP Version String constants
    * @return true if <code>jspVersion</code> equals one of the JSP 2.0 - or later version
    * string constants
    */
   public final static boolean isJsp20_orGreater(final String jspVersion) {
      // Anything not among the first three entries counts as 2.0 or later, including null and
      // unknown strings.
      boolean result = true;
      // going upwards
      for (int i = 0; i < 3; i++) {
         if (JSP_VERSIONS_SUPPORTED[i].equals(jspVersion)) {
            // found a version earlier than 2.0
            result = false;
            break;
         }
      }
      return result;
   }

}
