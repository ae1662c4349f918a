/*
 * Stands for one plain node of a JSP XML document. parseXml stores the current DOM node and, for
 * an element that has children, parses them into a nested parsedBody. formatXmlView writes the
 * node back as XML text, recursing through parsedBody and passing jspId from child to child.
 * format emits Java out.print statements that rebuild the node at request time and evaluate EL
 * found in attribute values and text. parseXml must run first, because every other method reads
 * node.
 */
package com.seldabex.servletexec;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class JspXmlFragment extends JspBaseTag
{
   /**
    * Set by parseXml and read by every formatting method; null until parsing has run.
    */
   private Node node = null;

   private static String escapeXmlText( String s )
   {
      // '&' is replaced first so the entities added by the later replacements are not escaped
      // again, e.g. "<a&" becomes "&lt;a&amp;".
      return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" );
   }

   private static String escapeJavaString( String s )
   {
      // Backslashes are doubled before quotes are escaped, so the backslash added in front of each
      // quote stays single: a"b becomes a\"b.
      return s.replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
   }

   @Override
   public boolean parseXml( JspParseXmlInfo info )
   {
      node = info.currentNode;

      // if it is not an element, we are done
      if ( node.getNodeType() != Node.ELEMENT_NODE )
         return true;

      Node childNode = node.getFirstChild();

      // An element with no children keeps parsedBody null, which makes both formatting methods
      // emit a self-closing tag.
      if ( childNode == null )
         return true;

      // set up the parsedBody
      parsedBody = new JspParsedPage( info.parsedPage );

      // now parse the children nodes
      return info.jspServlet.parseXmlNode( info.req,
                                           childNode, // this is the node
                                           parsedBody,
                                           info.isTagFile,
                                           info.filename,
                                           sourcePath,
                                           info.rootNodeLocation,
                                           functionMapperName );
   }

   /**
    * Returns jspId as advanced by the children, so the caller can hand it on to the next sibling.
    */
   @Override
   public int formatXmlView( StringBuffer sb, String indent,
                      int jspId, JspParsedPage page )
   {
      switch ( node.getNodeType() )
      {
         case Node.ELEMENT_NODE:
         {
            sb.append( "<" + node.getNodeName() );

            // The root of an included XML file is given an empty default namespace.
            if ( isRootElementInIncludedXmlFile )
               sb.append( " xmlns=\"\"" );

            NamedNodeMap attributes = node.getAttributes();

            if ( attributes.getLength() > 0 )
            {
               for ( int i = 0; i < attributes.getLength(); i++ )
               {
                  Node attr = attributes.item( i );

                  // A value containing a double quote is wrapped in single quotes instead.
                  if ( attr.getNodeValue().indexOf( '"' ) == -1 )
                     sb.append(" " + attr.getNodeName() + "=\"" + escapeXmlText( attr.getNodeValue() ) + "\"" );
                  else
                     sb.append(" " + attr.getNodeName() + "=\'" + escapeXmlText( attr.getNodeValue() ) + "\'" );
               }
            }

            // now check to see if there are more children
            if ( parsedBody == null )
               sb.append( "/>" );
            else
            {
               sb.append( ">" );

               // Each child appends itself and returns the jspId for the next one.
               for ( int i = 0; i < parsedBody.getValidatePageTagSize(); i++ )
                  jspId = parsedBody.getValidatePageTag( i ).formatXmlView(
                             sb, indent, jspId, parsedBody );

               sb.append( "</" + node.getNodeName() + ">" );
            }
            break;
         }

         case Node.TEXT_NODE:
         {
            // Whitespace-only text nodes are dropped from the view.
            if ( node.getNodeValue().trim().length() > 0 )
               sb.append( escapeXmlText( node.getNodeValue() ) );
            break;
         }

         case Node.CDATA_SECTION_NODE:
         {
            // CDATA content is copied unescaped inside its markers.
            sb.append( "<![CDATA[" + node.getNodeValue() + "]]>" );
            break;
         }

         default:
            break;
      }

      return jspId;
   }

   /**
    * Writes generated Java statements through println, each prefixed with info.indent.
    */
   @Override
   public void format( JspFormatInfo info )
   {
      String attrDelim;	// the attribute delimiter

      switch ( node.getNodeType() )
      {
         case Node.ELEMENT_NODE:
         {
            String elementName = node.getNodeName();

            println( info, info.indent + "out.print( \"<" + elementName + "\" );" );

            NamedNodeMap attributes = node.getAttributes();

            if ( attributes.getLength() > 0 )
            {
               for ( int i = 0; i < attributes.getLength(); i++ )
               {
                  Node attr = attributes.item( i );
                  String attrValue = attr.getNodeValue();
                  boolean isExpressionAttrValue = false;
                  // When the page ignores EL, expression syntax in attribute values is printed
                  // literally.
                  if ( !info.parsedPage.ignoreEL() )
                  {
                     // A result of -1 from nextAttributeExpression means no expression was found
                     // from index 0.
                     isExpressionAttrValue = ! ( nextAttributeExpression( attrValue, 0 ) == -1 );
                  }

                  if ( isExpressionAttrValue )
                  {
                     String attrName = attr.getNodeName();

                     println( info,
                              info.indent + "out.print( \" "+ attrName + "=\\\"\" + "
                                + formatAttributeValueWithExpression( attrValue, info.parsedPage )
                                + " + \"\\\"" + "\" );" );
                  }
                  else
                  {
                     // The double-quote delimiter is written as \" so that it sits inside the
                     // generated Java string literal.
                     if ( attrValue.indexOf( '"' ) == -1 )
                        attrDelim = "\\\"";	// double quotes
                     else
                        attrDelim = "\'";	// single quotes

                     println( info,
                              info.indent + "out.print( \" " + attr.getNodeName() + "=" + attrDelim + escapeJavaString( attrValue ) + attrDelim + "\" );" );
                  }
               }
            }

            // now check to see if there are more children
            if ( parsedBody == null )
            {
               println( info, info.indent + "out.print( \"/>\" );" );
            }
            else
            {
               println( info, info.indent + "out.print( \">\" );" );

               for ( int i = 0; i < parsedBody.getServiceTagSize(); i++ )
               {
                  JspBaseTag tag = parsedBody.getServiceTag( i );

                  // Each child's first generated line and line count are recorded around its
                  // format call, since format advances info.currentFormatLine.
                  tag.setFormatBeginLine( info.currentFormatLine );
                  tag.format( info );
                  tag.setFormatNumLines( info.currentFormatLine );
               }

               println( info, info.indent + "out.print( \"</" + elementName + ">\" );" );
            }
            break;
         }

         case Node.TEXT_NODE:
         {
            String text = node.getNodeValue();

            // Blank text is skipped, matching formatXmlView.
            if ( text.trim().length() == 0 )
               break;	// just skip this blank space

            if ( info.parsedPage.ignoreEL() )
            {
               formatTemplateData( info, escapeXmlFragment( text ));
            }
            else
            {
               // start marks the first character not yet printed; offset is where the next search
               // begins and, after the search, where the found expression starts.
               int start = 0;
               int end = 0;
               int offset = 0;
               while(start < text.length())
               {
                  if (info.parsedPage.isDeferredSyntaxAsStringLiteralAllowed())
                  {
                     offset = nextTemplateExpression(text, offset);
                  }
                  else // unified EL syntax
                  {
                     offset = nextTemplateExpressionUnifiedEL(text, offset);
                  }
                  if (offset == -1) break; // Nothing was found so break out
                  // Need to output the data from the start position to the offset position
                  if (offset > 0) {
                     formatTemplateData(info,
                        escapeXmlFragment(text.substring(start, offset)));
                  }
                  start = offset;
                  // The expression runs from start up to and including the first '}' after it.
                  end = text.indexOf('}', start); // find the end location
                  // With no closing brace, the loop stops and everything from start, including the
                  // unmatched opener, is printed as template data.
                  if (end == -1) {
                     break; // No end found, break out of the loop
                  }
                  String expr;
                  if ((end + 1) < text.length()) {
                     expr = text.substring(start, end + 1);
                  } else {
                     expr = text.substring(start);
                  }
                  expr = escapeXmlFragment(expr);
                  formatExpression(info, expr);
                  // Example: for "a${x}b", if the search returns 1, then "a" is printed as data,
                  // end is 4, "${x}" is formatted as an expression, and start becomes 5. When no
                  // further expression is found, "b" is printed after the loop.
                  start = offset = end + 1;
               }
               if (start < text.length()) {
                  formatTemplateData(info, escapeXmlFragment(text.substring(start)));
               }
            }
            break;
         }

         case Node.CDATA_SECTION_NODE:
         {
            // Unlike formatXmlView, only the CDATA content is printed, without the CDATA markers.
            println( info, info.indent + "out.print( \"" + escapeXmlFragment( node.getNodeValue() ) + "\" );" );
            break;
         }

         default:
            break;
      }
   }

   @Override
   public void formatSMAP( JspSMAPFormatInfo info )
   {
      // Text and CDATA nodes add no source-map entries; only elements do.
      if ( node.getNodeType() != Node.ELEMENT_NODE )
         return;

      // first print the current tag
      formatSMAPTag( info );

      // then print the body
      if ( parsedBody != null )
         formatSMAPBody( info, parsedBody );
   }
}
