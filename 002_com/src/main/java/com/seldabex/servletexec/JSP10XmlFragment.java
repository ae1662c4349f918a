/*
 * Serializes a DOM node and its subtree into XML text stored in filedata, then writes that text
 * either straight into a buffer or as Java out.print statements. parseXml must run first, since
 * formatXml and format only read the filedata it fills. appendNode dispatches on node type and
 * recurses through appendElementNode for each child in sibling order.
 */
package com.seldabex.servletexec;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class JSP10XmlFragment extends JSP10Tag
{
  public boolean parseXml(JSP10ParseXmlInfo parseXmlInfo)
  {	  
    StringBuffer buf = new StringBuffer();
    // The stored text always starts with a newline, ahead of the fragment's first tag or text.
    buf.append( ServletExec.NL );
    appendNode( parseXmlInfo.currentNode, buf );
    filedata = buf.toString();
    return true;
  }

  private void appendNode(Node node, StringBuffer buf)
  {
	  // Only element, CDATA and text nodes are written; comments, processing instructions and any
	  // other node types add nothing.
	  switch ( node.getNodeType() )
	  {	  
	    case Node.ELEMENT_NODE:
	      appendElementNode( node, buf );
	      break;
	      
	    case Node.CDATA_SECTION_NODE:
	      appendCDATANode( node, buf );
	      break;
	      
	    case Node.TEXT_NODE:
	      appendTextNode( node, buf );
	      break;
	  }
  }

  private void appendCDATANode(Node node, StringBuffer buf)
  {
    buf.append( new StringBuffer( "<![CDATA[" ).append( node.getNodeValue() ).append( "]]>" ).toString() );
  }

  private void appendTextNode(Node node, StringBuffer buf)
  {
    buf.append( node.getNodeValue() );
  }
  
  private void appendElementNode(Node node, StringBuffer buf)
  {
    Node attr;
    
    buf.append( new StringBuffer( "<" ).append( node.getNodeName() ).toString() );

    NamedNodeMap attrList = node.getAttributes();
    
    if ( attrList.getLength() > 0 )
    {	  
      for ( int i = 0; i < attrList.getLength(); i++ )
      {
    	attr = attrList.item( i );
        // A value holding a double quote is wrapped in single quotes instead, so the quote does
        // not end the attribute early.
        if ( attr.getNodeValue().indexOf( '"' ) == -1 )
          buf.append( new StringBuffer( " " ).append( attr.getNodeName() ).append( "=\"" ).append( attr.getNodeValue() ).append( "\"" ).toString() );
        else
          buf.append( new StringBuffer( " " ).append( attr.getNodeName() ).append( "='" ).append( attr.getNodeValue() ).append( "'" ).toString() );
      }
    }

    // A childless element becomes self-closing, e.g. <br/>, followed by a newline; otherwise an
    // open tag, the children, and a matching close tag.
    Node nextNode = node.getFirstChild();
    
    if ( nextNode == null )
    {
      buf.append("/>");
      buf.append(ServletExec.NL);
    }
    else
    {
      buf.append(">");
      buf.append(ServletExec.NL);
      do
      {
        appendNode(nextNode, buf);
      } while ( (nextNode = nextNode.getNextSibling()) != null);
      
      buf.append( new StringBuffer( "</" ).append( node.getNodeName() ).append( ">" ).toString() );
      buf.append( ServletExec.NL );
    }
  }
  
  public void formatXml(StringBuffer buf)
  {
    buf.append(filedata);
    buf.append(ServletExec.NL);
  }
  
  public void format(JSP10FormatInfo formatInfo)
  {
    // Split the escaped text into chunks of at most 65535 characters,
    // never ending a chunk on a backslash
    String data = JSP10Tag.escapeXmlFragment(filedata);
    int endIndex;
    // Each pass prints one statement and drops that prefix, so a 70000-character escape result
    // gives one 65535-character statement and one of 4465.
    while ( data.length() > 65535 )
    {
      endIndex = 65535;
      // If indices 65533 and 65534 are both backslashes, endIndex falls to 65533 and those two
      // characters start the next chunk.
      while (data.charAt(endIndex-1) == '\\')
        --endIndex;
      formatInfo.out.println(new StringBuffer(String.valueOf(formatInfo.indent)).append("out.print( \"").append(data.substring(0,endIndex)).append("\" );").toString());
      data = data.substring(endIndex);
    }
    formatInfo.out.println(new StringBuffer(String.valueOf(formatInfo.indent)).append("out.print( \"").append(data).append("\" );").toString());
  }
}
