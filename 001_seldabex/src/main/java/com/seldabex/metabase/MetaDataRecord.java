/*
 * Holds one metadata query or value: an identifier, attribute bits, a user type, a data type and
 * the data itself, with constants for each field. IMSAdminBase passes the first four fields to its
 * native calls, and its setData also sends the data. toString renders each field by name, falling
 * back to the number for unknown codes, and formats the data according to dataType.
 */
package com.seldabex.metabase;

public class MetaDataRecord
{
  /**
   * Identifiers are a base plus an offset: MD_KEYTYPE = 1000 + 2 = 1002 and MD_FILTER_LOAD_ORDER =
   * 2000 + 40 = 2040.
   */
  public final static int IIS_MD_SERVER_BASE = 1000;
  public final static int IIS_MD_HTTP_BASE = 2000;
  public final static int IIS_MD_VR_BASE = 3000;
  public final static int IIS_MD_FILE_PROP_BASE = 6000;

  public static final int MD_NO_IDENTIFIER = 0;
  public final static int MD_KEYTYPE = (IIS_MD_SERVER_BASE+2);

  public final static int MD_FILTER_LOAD_ORDER = (IIS_MD_HTTP_BASE+40);
  public static final int MD_FILTER_IMAGE_PATH = (IIS_MD_HTTP_BASE+41);
  public final static int MD_FILTER_ENABLED = (IIS_MD_HTTP_BASE+43);
  /**
   * This works out to 2000 + 168 = 2168.
   */
  public static final int MD_WEBSVCEXTRSTRCTIONS = (IIS_MD_HTTP_BASE+168);	

  // other
  public final static int MD_SERVER_COMMENT = (IIS_MD_SERVER_BASE+15);
  /**
   * This works out to 1000 + 23 = 1023.
   */
  public final static int MD_SERVER_BINDINGS = (IIS_MD_SERVER_BASE+23);
  public final static int MD_VR_PATH = (IIS_MD_VR_BASE+1);    //  3001
  public static final int MD_ACCESS_PERM = (IIS_MD_FILE_PROP_BASE+16);  // 6016
  public static final int MD_DIRECTORY_BROWSING = (IIS_MD_FILE_PROP_BASE+5); //6005
  public static final int MD_DEFAULT_LOAD_FILE = (IIS_MD_FILE_PROP_BASE+6);  // 6006
  public static final int MD_MIME_MAP = (IIS_MD_FILE_PROP_BASE+15);   // 6015
  public static final int MD_SCRIPT_MAPS = (IIS_MD_FILE_PROP_BASE+14);   // 6014

  /**
   * Attribute values are separate powers of two, so they combine: METADATA_INHERIT |
   * METADATA_ISINHERITED = 0x21.
   */
  public final static int METADATA_NO_ATTRIBUTES        = 0x00000000;
  public final static int METADATA_INHERIT              = 0x00000001;
  public final static int METADATA_PARTIAL_PATH         = 0x00000002;
  public final static int METADATA_SECURE               = 0x00000004;
  public final static int METADATA_REFERENCE            = 0x00000008;
  public final static int METADATA_VOLATILE             = 0x00000010;
  public final static int METADATA_ISINHERITED          = 0x00000020;
  public final static int METADATA_INSERT_PATH          = 0x00000040;
  public final static int METADATA_LOCAL_MACHINE_ONLY   = 0x00000080;

  /**
   * User type codes are distinct values, not bits, and toString matches them one at a time.
   */
  public final static int IIS_MD_UT_SERVER              = 1;
  public final static int IIS_MD_UT_FILE                = 2;
  public final static int IIS_MD_UT_WAM                 = 100;
  public final static int ASP_MD_UT_APP                 = 101;

  /**
   * Data type codes also decide how toString casts and prints data.
   */
  public final static int ALL_METADATA                  = 0;
  public final static int DWORD_METADATA                = 1;
  public final static int STRING_METADATA               = 2;
  public final static int BINARY_METADATA               = 3;
  public final static int EXPANDSZ_METADATA             = 4;
  public final static int MULTISZ_METADATA              = 5;

  private int identifier;
  private int attributes;
  private int userType;
  private int dataType;
  /**
   * data is left null by the constructor and set only through setData, and IMSAdminBase.setData
   * sends whatever it holds.
   */
  private Object data;

  public MetaDataRecord(int id, int attr, int userType, int dataType) {
    this.identifier = id;
    this.attributes = attr;
    this.userType = userType;
    this.dataType = dataType;
  }

  public int getIdentifier(){
    return identifier;
  }

  public int getAttributes(){
    return attributes;
  }

  public int getUserType(){
    return userType;
  }

  public int getDataType(){
    return dataType;
  }

  public Object getData(){
    return data;
  }

  public void setIdentifier(int i){
     identifier = i;
  }
  public void setAttributes(int i){
     attributes = i;
  }
  public void setUserType(int i){
     userType = i;
  }
  public void setDataType(int i){
     dataType = i;
  }
  public void setData(Object data){
     this.data = data;
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("id=");
    // Identifiers without a case here, such as MD_KEYTYPE (1002) or MD_WEBSVCEXTRSTRCTIONS (2168),
    // print as plain numbers.
    switch(identifier) {
      case MD_SERVER_COMMENT:
        sb.append("MD_SERVER_COMMENT");
        break;
      case MD_SERVER_BINDINGS:
        sb.append("MD_SERVER_BINDINGS");
        break;
      case MD_FILTER_LOAD_ORDER:
        sb.append("MD_FILTER_LOAD_ORDER");
        break;
      case MD_FILTER_IMAGE_PATH:
        sb.append("MD_FILTER_IMAGE_PATH");
        break;
      case MD_FILTER_ENABLED:
        sb.append("MD_FILTER_ENABLED");
        break;
      case MD_VR_PATH:
        sb.append("MD_VR_PATH");
        break;
      case MD_ACCESS_PERM:
        sb.append("MD_ACCESS_PERM");
        break;
      case MD_DIRECTORY_BROWSING:
        sb.append("MD_DIRECTORY_BROWSING");
        break;
      case MD_DEFAULT_LOAD_FILE:
        sb.append("MD_DEFAULT_LOAD_FILE");
        break;
	  case MD_MIME_MAP:
	    sb.append("MD_MIME_MAP");
	    break;
	  case MD_SCRIPT_MAPS:
	    sb.append("MD_SCRIPT_MAPS");
	    break;
      default:
        sb.append(Integer.toString(identifier));
        break;
    }
    sb.append(", attrs=");
    // Zero prints METADATA_NO_ATTRIBUTES. Otherwise each known set bit adds its name with a
    // trailing comma, so 0x21 prints "METADATA_INHERIT,METADATA_ISINHERITED,", and bits outside
    // the eight known ones print nothing.
    if (attributes == 0) {
      sb.append("METADATA_NO_ATTRIBUTES,");
    } else {
      if ((attributes & METADATA_INHERIT) > 0) sb.append("METADATA_INHERIT,");
      if ((attributes & METADATA_PARTIAL_PATH) > 0) sb.append("METADATA_PARTIAL_PATH,");
      if ((attributes & METADATA_SECURE) > 0) sb.append("METADATA_SECURE,");
      if ((attributes & METADATA_REFERENCE) > 0) sb.append("METADATA_REFERENCE,");
      if ((attributes & METADATA_VOLATILE) > 0) sb.append("METADATA_VOLATILE,");
      if ((attributes & METADATA_ISINHERITED) > 0) sb.append("METADATA_ISINHERITED,");
      if ((attributes & METADATA_INSERT_PATH) > 0) sb.append("METADATA_INSERT_PATH,");
      if ((attributes & METADATA_LOCAL_MACHINE_ONLY) > 0) sb.append("METADATA_LOCAL_MACHINE_ONLY,");
    }
    sb.append(" user type=");
    switch(userType) {
      case IIS_MD_UT_SERVER:
        sb.append("IIS_MD_UT_SERVER");
        break;
      case IIS_MD_UT_FILE:
        sb.append("IIS_MD_UT_FILE");
        break;
      case IIS_MD_UT_WAM:
        sb.append("IIS_MD_UT_WAM");
        break;
      case ASP_MD_UT_APP:
        sb.append("ASP_MD_UT_APP");
        break;
      default:
        sb.append(Integer.toString(userType));
        break;
    }
    sb.append(", data type=");
    switch(dataType) {
      case ALL_METADATA:
        sb.append("ALL_METADATA");
        break;
      case DWORD_METADATA:
        sb.append("DWORD_METADATA");
        break;
      case STRING_METADATA:
        sb.append("STRING_METADATA");
        break;
      case BINARY_METADATA:
        sb.append("BINARY_METADATA");
        break;
      case EXPANDSZ_METADATA:
        sb.append("EXPANDSZ_METADATA");
        break;
      case MULTISZ_METADATA:
        sb.append("MULTISZ_METADATA");
        break;
      default:
        sb.append(Integer.toString(dataType));
        break;
    }
    sb.append(", data=");
    // data must hold the type that matches dataType, or the casts throw. DWORD needs an Integer,
    // and 255 prints "255(0xff)". BINARY needs a byte[], shown only by its length. MULTISZ needs a
    // String[], and {"a","b"} prints "[a],[b]". Every other data type, STRING included, is printed
    // by string concatenation, where null gives "null".
    switch(dataType) {
      case DWORD_METADATA:
        sb.append(data + "(0x" + Integer.toHexString(((Integer) data).intValue()) + ")");
        break;
      case BINARY_METADATA:
        sb.append("binary data of length " + ((byte[]) data).length);
        break;
      case MULTISZ_METADATA:
        String[] strings = (String[]) data;
        for (int i=0; i<strings.length; i++) {
          if (i == 0)
            sb.append("[" + strings[i] + "]");
          else
            sb.append(",[" + strings[i] + "]");
        }
        break;
      default:
        sb.append(data);
        break;
    }
    return sb.toString();
  }
}
