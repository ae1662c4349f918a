/*
 * Holds product identity, version and default setting constants as statics, and at class load
 * appends to VERSION a revision number that getRevision parses from the BUILD_ISSUE keyword
 * string. isModeBD and getIIS7_dllName expose a fixed flag and a DLL name built from PRODUCT.
 */
package com.seldabex.servletexec;

public final class ProductInfo{
  public static final int SERVLETEXEC_TYPE = 0;
  public static final int BLUEDRAGON_TYPE = 1;

  public static int PRODUCT_TYPE = SERVLETEXEC_TYPE; // default is ServletExec
  public static String PRODUCT_NAME = "ServletExec";
  public static String PRODUCT_NAMEl = PRODUCT_NAME.toLowerCase();
  public static String EDITION = "AS";
  public static String VERSION = "6.0.0.2";
  public static String PRODUCT = PRODUCT_NAME;
  public static String PRODUCT_PATH = PRODUCT_NAME;
  /**
   * baseVERSION is a compile-time constant, so it already reads "7.1" here even though it is
   * declared further down, giving "ServletExec 7.1".
   */
  public static String PRODUCT_VERSION = PRODUCT_NAME + " " + ProductInfo.baseVERSION;

  public static final String dotNetGacPublicKeyToken = "f26d87c038af5f98";

  public static String BUILD_ISSUE = "$Revision: 1.39 $ $Date: 2010-04-19 22:27:41 $";
  public static final String VERSIONbase = "7,1,0,";
  public static final String VERSIONbaseA = "7.1.0";
  public static final String baseVERSION = "7.1";
  public static final String fileVERSION = "_71";
  public static final String altVERSION = "7.0";
  public static final String betaVersion = "";

  public static final String serverPortD = "8080";
  public static final String adapterPortD = "9999";

  public static int minHeapSize = 4096;
  public static int maxHeapSize = 65536;

  public static final boolean IS_MODE_BD = false;

  static{
    String revision = getRevision();
    VERSION += '_' + revision;
  }

  // extracts the revision number from the BUILD_ISSUE keyword string
  public static String getRevision(){
    String revision = "";
    // si points just past "Revision:" and ei at the following '$', so the trimmed slice is "1.39".
    int si = BUILD_ISSUE.indexOf("Revision:") + "Revision:".length();
    int ei = BUILD_ISSUE.indexOf('$', si);
    revision = BUILD_ISSUE.substring(si, ei).trim();
    int i = revision.indexOf('.');
    int j = revision.indexOf('.', i + 1);

    // With a single dot only the part after it is kept, so "1.39" gives "39"; a revision with no
    // dot yields "XXX".
    if(i >= 0){
      if(j<0){
        revision = revision.substring(i + 1, revision.length());
      }else{
        i = j + 1;
        j = revision.indexOf('.', i + 1);
        revision = revision.substring(i, j) + revision.substring(j, revision.length());
      }
    }else if(i<0){
      revision = "XXX";
    }
    return revision;
  }

  public static boolean isModeBD(){
    return IS_MODE_BD;
  }

  public static String getIIS7_dllName(){
    return PRODUCT + ".JX.HttpHandler.dll";
  }

}
