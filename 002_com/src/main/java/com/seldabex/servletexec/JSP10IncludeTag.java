package com.seldabex.servletexec;

import java.io.PrintStream;
import java.text.MessageFormat;

/**
 * The JSP include tag instructs the JSP container to include the result
 * of another web component in the response.
 * <p>The syntax is as follows:</p>
 * <pre>
 *   &lt;jsp:include page="relative_URL" flush="true|false" /&gt;
 * </pre>
 * <p>or like this:</p>
 * <pre>
 *   &lt;jsp:include page="relative_URL" flush="true|false"&gt;
 *     { &lt;jsp:param name="parameter1" value="parameter1" /&gt; }&nbsp;...
 *   &lt;/jsp:include&gt;
 * </pre>
 * <p><em>page</em> may be specified as a relative URL, or may be specified as
 * a value returned by a request time expression:<br>
 * <br>
 * &nbsp;&nbsp;&nbsp;
 * <em>&lt;%= N_URL_expression %&gt;</em></p>
 * <p>Argument names and values are case sensitive. flush cannot accept a
 * request time expression.</p>
**/

public final class JSP10IncludeTag extends JSP10Tag {
  private String page;
  private boolean flush = false;

  // indicates if attribute is dynamic or static 
  private boolean pageIsReqTimeAttr = false;

  /**
   * Parses this tag.
   * */
  public boolean parseXml( JSP10ParseXmlInfo info ) {
    // Attributes are read from the XML node before the checks in storeAttributes(), which
    // validates them.
    extractXmlAttributes( info.currentNode );
    if ( !storeAttributes() ) return false;

    // Nested param elements are recognised by the page's own JSP element prefix, not a fixed one.
    return
      parseXmlNodeForParamTags( info.currentNode, 
                                info.parsedPage.getJspElementPrefix() ); 
  }

  /**
   * Parses this tag.
   * */
  public int parse( JSP10ParseInfo info ) {
    boolean hasBody;
    String hasBodyFlag;
    StringBuffer sb = new StringBuffer();

    // get filedata from info
    filedata = info.filedata;

    // nextpos is always at the beginning of a tag
    bodyBegin = info.nextpos + "<jsp:include".length();

    // find close of include element
    // note sb contains the hasBody flag
    int pos = findClosingTag( bodyBegin, sb );
    // A tag with no closing '>' or "/>" aborts the parse; -1 tells the caller parsing failed.
    if ( pos == -1 ) {
      Object[] args = { "include" };
      System.out.println(
        MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ) );
      return -1;
     }

    // determine if this element has a body
    hasBodyFlag = sb.toString();
    // The hasBody flag is returned as text by findClosingTag() through sb; only "true", in any
    // case, means a body follows.
    hasBody = (hasBodyFlag.equalsIgnoreCase( "true" ) ? true : false );

    // extract attributes before <param> elements are parsed
    // because the following string "/>" can appear within a
    // <param> element
    if ( !extractAttributes( filedata.substring( bodyBegin, pos ) ) )
      return -1;

    // Validation runs before the body is scanned, so a bad attribute list fails fast even when
    // params follow.
    if ( !storeAttributes() ) return -1;

    if ( hasBody == false ) {
      // no body, just return pos plus 1 to skip over close tag
      // for example:
      // 
      // <jsp:include page="navbar.html" /> blah, blah, blah
      //  
      // pos here points to '/' so return pos + 1
      // to skip the terminating '>' 

      return pos + 1;
    }
    

    // pos points to '>', so bump past
    bodyBegin = pos + 1;

    // find the end tag of the element
    bodyEnd = filedata.indexOf( "</jsp:include>", bodyBegin );
    // An opening tag with a body but no matching end tag is a parse error.
    if ( bodyEnd == -1 ) {
      Object[] args = { "include" };
      System.out.println(
        MessageFormat.format( ErrorMsg.getMessage( "ERR_JSP_NO_END" ), args ) );
      return -1;
    }

    // Only the text strictly between '>' and the end tag is scanned for param elements.
    if ( !parseBodyForParamTags( filedata.substring( bodyBegin, bodyEnd ) ) )
      return -1;

    // at the end, next scan should start after the close tag:
    //
    //            <jsp:include page="navbar.html">
    //  bodyBegin ----^
    //            </jsp:include> blah, blah, blah
    //                         nextpos --^
    //

    // return bodyEnd + "</jsp:include>".length
    // which points past the end of the close tag
      bodyEnd--; // point to the last character of the body
    // Net result is bodyEnd + length of "</jsp:include>" (14); e.g. an end tag at 100 gives 114,
    // the first character after '>'.
    return bodyEnd + 1 + "</jsp:include>".length();
  }

  /**
   * Stores the attributes that are found when the tag is parsed.
   * */
  private boolean storeAttributes() {
    // check number of attributes
    if ( attrNames.size() < 1 ) {
      // With no attributes at all, the required page attribute is reported as missing.
      Object[] args = { "include", "page" };
      System.out.println( MessageFormat.format(
        ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ) );
      return false;
    }
    // At most page and flush may appear, so more than two attributes is rejected before names are
    // checked.
    if ( attrNames.size() > 2 ) {
      Object[] args = { "include", "page", "flush" };
      System.out.println( MessageFormat.format(
        ErrorMsg.getMessage( "ERR_JSP_ONLY_ATTR2" ), args ) );
      return false;
    }

    // specific attribute names/values
    int i;
    int size = attrNames.size();
    String flushVal = null;
    for ( i = 0; i < size; i++ ) {
      String name = (String)attrNames.elementAt( i );
      String value = (String)attrValues.elementAt( i );
      boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt( i )).booleanValue();
      if ( name.equals( "page" ) ) {
        // A second page attribute is an error rather than overriding the first.
        if ( this.page != null ) {
          Object[] args = { "include", "page" };
          System.out.println( MessageFormat.format(
            ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
          return false;
        }
        page = value;
        pageIsReqTimeAttr = isRTAttr;
      }
      else if ( name.equals( "flush" ) ) {
        if ( flushVal != null ) {
          Object[] args = { "include", "flush" };
          System.out.println( MessageFormat.format(
            ErrorMsg.getMessage( "ERR_JSP_ATTR_MULTIPLE2" ), args ) );
          return false;
        }
        // flush must be known when the page is translated, so a request time value is refused.
        if ( isRTAttr ) {
          Object[] args = { "include", "flush" };
          System.out.println( MessageFormat.format(
            ErrorMsg.getMessage( "ERR_JSP_RT_INVALID" ), args ) );
          return false;
        }
        flushVal = value;
      }
    }

    // make sure we got a page
    if ( page == null ) {
      // Also catches a list of one or two attributes that holds no page, such as flush alone.
      Object[] args = { "include", "page" };
      System.out.println( MessageFormat.format(
        ErrorMsg.getMessage( "ERR_JSP_ATTR_REQUIRED1" ), args ) );
      return false;
    }

    // convert flush to boolean - default is false
    if ( flushVal != null && flushVal.equals( "true" ) )
      flush = true;

    // Only the exact lower-case "true" turns flushing on; any other value leaves the default
    // false.
    return true;
  }

  /**
   * Writes this tag in XML syntax; the self-closing form is used when there are no params.
   */
  public void formatXml( StringBuffer sb, String jspElementPrefix ) {
    // add starting tag
    sb.append( new StringBuffer(
      "<").append( jspElementPrefix ).append( "include " ).toString() );

    formatAttributesXml( sb );
    if ( paramNames.size() > 0 ) {
      sb.append( ">" );
      formatParamsXml( sb, jspElementPrefix );
      sb.append( new StringBuffer(
        "</").append( jspElementPrefix ).append( "include>" ).toString() );
    }
    else {
      sb.append( "/>" );
    }
    // Each tag ends with the server line separator so the XML view has one element per line.
    sb.append( ServletExec.NL );
  }

  /**
   * Generates the code for this tag in the servlet generated from the page.
   * */
  public void format( JSP10FormatInfo info ) {
    // Emits Java source for the generated servlet; flush comes first so buffered output precedes
    // the included content.
    PrintStream out = info.out;
    String indent = info.indent;
    if ( flush ) {
      out.println( indent + "out.flush();" );
    }
    String queryString = getParamQueryString();
    // A request time page is emitted as Java code wrapped in String.valueOf; a static page becomes
    // a string literal.
    if ( pageIsReqTimeAttr ) {
      if ( queryString.length() > 0 ) {
        out.println( indent + "pageContext.include( String.valueOf( " +
                     page + " ) + " + queryString + " );" );
      }
      else {
        out.println( indent + "pageContext.include( String.valueOf( " +
                     page + " ) );" );
      }
    }
    else {
      if ( queryString.length() > 0 ) {
        out.println( indent + "pageContext.include( \"" + page + "\" + " +
                     queryString + " );" );
      }
      else {
        // The page value is put between quotes as it stands; a quote inside it would end the Java
        // literal early.
        out.println( indent + "pageContext.include( \"" + page + "\" );" );
      }
    }
  }
}
