package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.jsp.el.FunctionMapper;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class JspBaseTag is the base class for all parsed tags.
 */

public class JspBaseTag
{
   private static final int INSIDE_COMMENT = 1;
   private static final int INSIDE_COMMENT_HAS_DATA = 2;
   private static final int HAS_DATA = 3;
   private static final int NO_DATA = 4;

   protected static final int PAGE_SCOPE        = 1;
   protected static final int REQUEST_SCOPE     = 2;
   protected static final int SESSION_SCOPE     = 3;
   protected static final int APPL_SCOPE        = 4;

   /**
    *  the complete source file
    */
   protected String       filedata;

   /**
    *  index of the beginning of the body
    */
   protected int          bodyBegin;

   /**
    *  index of the end of the body (-1 if none)
    */
   protected int          bodyEnd;

   /**
    *  the source file containing the tag
    */
   protected String       sourcePath                    = null;

   /**
    *  first line of tag, or -1 (for xml files)
    */
   protected int          startLine                     = -1;

   /**
    *  last line of tag, or -1 (for xml files)
    */
   protected int          endLine                       = -1;

   protected int          formatBeginLine               = -1;
   protected int          formatNumLines                = -1;

   // these contain info for the tag's attributes and their values
   protected Vector       attrNames                     = new Vector();
   protected Vector       attrValues                    = new Vector();
   protected Vector       attrIsRTAttr                  = new Vector();
   protected Vector       attrIsELAttr                  = new Vector();
   protected Vector       attrIsAttrTag                 = new Vector();

   // these contain info for the tag's param body elements
   protected Vector       paramNames                    = new Vector();
   protected Vector       paramValues                   = new Vector();
   protected Vector       paramIsRTAttr                 = new Vector();
   protected Vector       paramIsELAttr                 = new Vector();
   protected Vector       paramIsAttrTag                = new Vector();

   protected JspParsedPage parsedBody                   = null;

   // the list of tag extension libraries
   protected Hashtable    tagExtensions = null;

   protected String       functionMapperName = "jsp_na_func_mapper";

   /**
    *  info passed into parse() & parseXml()
    */
   protected ParseInfo    parseInfo         = null;

   /**
    *  parsed page associated with this tag
    */
   protected JspParsedPage parsedPage        = null;

   protected boolean      isRootElementInIncludedXmlFile = false;


   public void setRootElementInIncludedXmlFile(boolean value)
   {
      isRootElementInIncludedXmlFile = value;
   }


   public JspParsedPage getParsedBody()
   {
      return parsedBody;
   }

   public void setTagExtensions(JspParsedPage parsedPage)
   {
      tagExtensions = (Hashtable)((parsedPage.getTagExtensions()).clone());

      // each call takes the next function mapper number of the page
      Integer num = parsedPage.getVariableNameNum("jsp_na_func_mapper");
      if (null == num)
      {
         num = new Integer(1);
      } 
      else 
      {
         num = new Integer(num.intValue() + 1);
      }
      parsedPage.setVariableNameNum("jsp_na_func_mapper", num);
      functionMapperName = "jsp_na_func_mapper" + num;

      this.parsedPage = parsedPage;
   }

   public Hashtable getTagExtensions()
   {
      return tagExtensions;
   }

   public void setFunctionMapperName(String name)
   {
      functionMapperName = name;
   }

   public String getFunctionMapperName()
   {
      return functionMapperName;
   }

   public void setSourcePath(String path)
   {
      sourcePath = path;
   }


   public void setStartLine(int line)
   {
      startLine = line;
   }


   public void setEndLine(int line)
   {
      endLine = line;
   }


   public int parse( JspParseInfo info )
   {
      parseInfo = info;
      filedata = info.filedata;
      return -1;
   }

   public boolean parseXml( JspParseXmlInfo info )
   {
      parseInfo = info;
      return false;
   }

   /**
    * @param jspId the jspId to use for this tag
    * 
    * @return int the number to use for the next jspId (if there are any more tags)
    */
   public int formatXmlView( StringBuffer sb, String indent, int jspId, JspParsedPage parsedPage)
   {
      return jspId;
   }

   public void formatAttributesForXmlView( StringBuffer sb, boolean ignoreEL )
   {
      for( int i = 0; i < attrNames.size(); i++ )
      {
         boolean isAttrTag = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();
         if( isAttrTag )
            continue;

         if( attrValues.elementAt(i) instanceof JspParsedPage )
            continue;

         boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
         boolean isELAttr = ((Boolean)attrIsELAttr.elementAt(i)).booleanValue();
         sb.append( attrNames.elementAt(i) );
         sb.append( "=\"" );
         if( isRTAttr  && !isELAttr )
         {
            sb.append( "%= " );
            sb.append( formatAttributeValueForXmlView( (String)attrValues.elementAt(i), ignoreEL) );
            sb.append( " %" );
         }
         else
         {
            sb.append( formatAttributeValueForXmlView( (String)attrValues.elementAt(i), ignoreEL) );
         }
         sb.append( "\" " );
      }
   }

   public String[] validate()
   {
      return null;
   }

   public void format( JspFormatInfo info )
   {
      Object[] args = { "JspBaseTag.format()" };
      System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_METHOD_CALL"), args) );
   }

   public void formatSMAP( JspSMAPFormatInfo info )
   {
   }

   public void formatSMAPTag(JspSMAPFormatInfo info)
   {
      for (int line = startLine; line <= endLine; ++line)
      {
         JspSMAPLineInfo lineInfo = new JspSMAPLineInfo(line,
            info.getFileEntry(sourcePath), 1, formatBeginLine,
            formatNumLines, this.getClass(), (line == startLine));
         info.addLineEntry(lineInfo);
      }
   }

   public void formatSMAPOneToOneTag(JspSMAPFormatInfo info, String data)
   {
      int lineNum = 1;
      boolean insideComment = false;

      for (int line = startLine; line <= endLine; ++line, ++lineNum)
      {
         String currentLine = getLine(data, lineNum);
         currentLine = currentLine.trim();
         int lineState = getLineState(currentLine, insideComment);

         switch (lineState)
         {
            case INSIDE_COMMENT:
            case INSIDE_COMMENT_HAS_DATA:
               insideComment = true;
               break;
            case HAS_DATA:
            case NO_DATA:
               insideComment = false;
               break;
         }

         if (lineState != INSIDE_COMMENT_HAS_DATA &&
             lineState != HAS_DATA)
            continue;

         JspSMAPLineInfo lineInfo = new JspSMAPLineInfo(line, info.getFileEntry(sourcePath), 1,
            formatBeginLine + lineNum - 1, 1, this.getClass(), (line == startLine));
         info.addLineEntry(lineInfo);
      }
   }

   private int getLineState(String line, boolean insideComment)
   {
      if (!insideComment && (line.length() == 0 || line.startsWith("//")))
         return NO_DATA;

      int pos = 0;
      int nextPos = 0;
      boolean hasData = false;

      while (pos < line.length())
      {
         // are we currently inside a comment, or looking for the beginning of one?
         if (insideComment)
         {
            // look for a comment ending
            nextPos = line.indexOf("*/", pos);
         }
         else
         {
            // look for a comment beginning
            nextPos = line.indexOf("/*", pos);
         }

         if (nextPos != -1)
         {
            // found a comment marker
            if (insideComment)
            {
               // we've just finished a comment
               insideComment = false;
            }
            else
            {
               // this is the beginning of a comment
               insideComment = true;
               // if this is not at the beginning of the line, it counts as data
               if (nextPos != 0)
                  hasData = true;
            }
            pos = nextPos + 2;
         }
         else
         {
            // there are no more comment markers
            if (!insideComment)
               // we're not looking for the end of a comment, so this line has data
               hasData = true;
            break;
         }
      }

      if (insideComment)
      {
         if (hasData)
            return INSIDE_COMMENT_HAS_DATA;
         else
            return INSIDE_COMMENT;
      }
      else
      {
         if (hasData)
            return HAS_DATA;
         else
            return NO_DATA;
      }
   }

   private String getLine(String s, int lineNum)
   {
      int currentLineNum = 1;
      int beginLine = 0;

      for (int i=0; i<s.length(); ++i)
      {
         if (s.charAt(i) == '\r')
         {
            ++currentLineNum;
            if (currentLineNum == lineNum + 1)
               return s.substring(beginLine, i);
            if (i + 1 < s.length() && s.charAt(i + 1) == '\n')
               ++i;
            if (currentLineNum == lineNum)
               beginLine = i + 1;
         }
         else if (s.charAt(i) == '\n')
         {
            ++currentLineNum;
            if (currentLineNum == lineNum + 1)
               return s.substring(beginLine, i);
            if (currentLineNum == lineNum)
               beginLine = i + 1;
         }
      }

      return s.substring(beginLine);
   }

   public void formatSMAPAttrs(JspSMAPFormatInfo info)
   {
      formatSMAPAttrs(info, null);
   }

   public void formatSMAPAttrs(JspSMAPFormatInfo info, JspTagAction tagAction)
   {
      for (int i=0; i<attrNames.size(); ++i)
      {
         boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
         boolean isAttrTag = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();
         boolean isFrag = false;

         if (tagAction != null)
         {
            String name = (String)attrNames.elementAt(i);
            JspTagActionAttr actionAttr = (JspTagActionAttr)tagAction.attributes.get(name);
            if (actionAttr != null)
               isFrag = actionAttr.fragment;
         }
         
         if (isAttrTag && isRTAttr && !isFrag)
         {
            JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt(i);
            tag.formatSMAP(info);
         }
      }
   }

   public void formatSMAPParams(JspSMAPFormatInfo info)
   {
      for (int i=0; i<paramNames.size(); ++i)
      {
         boolean isRTAttr = ((Boolean)paramIsRTAttr.elementAt(i)).booleanValue();
         boolean isAttrTag = ((Boolean)paramIsAttrTag.elementAt(i)).booleanValue();
         
         if (isAttrTag && isRTAttr)
         {
            JspAttributeTag tag = (JspAttributeTag)paramValues.elementAt(i);
            tag.formatSMAP(info);
         }
      }
   }

   public void formatSMAPBody(JspSMAPFormatInfo info, JspParsedPage parsedBody)
   {
      for (int i=0; i<parsedBody.getServiceTagSize(); ++i)
         (parsedBody.getServiceTag(i)).formatSMAP(info);
   }

   public int findClosingTag(int pos)
   {
      while (pos < filedata.length() && filedata.charAt(pos) != '>') {
         if (filedata.charAt(pos) == '"') {
            // skip quoted string
            ++pos;
            while (pos < filedata.length() && filedata.charAt(pos) != '"')
               ++pos;
         } else if (filedata.charAt(pos) == '\'') {
            // skip quoted string
            ++pos;
            while (pos < filedata.length() && filedata.charAt(pos) != '\'')
               ++pos;
         }
         ++pos;
      }

      if (pos >= filedata.length())
         // error - no closing tag
         return -1;

      return pos;
   }


   /**
    *  Return index of the closing '>' of the tag and append "true" to the flag
    *  if the tag is not self-closing.
    */
   public int findClosingTag(int pos, StringBuffer hasBodyFlag)
   {
      while (true)
      {
         while( pos < filedata.length() && filedata.charAt(pos) != '>' )
         {
            if (filedata.charAt(pos) == '"')
            {
               // skip quoted string
               for( ++pos; pos < filedata.length() && filedata.charAt(pos) != '"'; ++pos );
            }
            else if (filedata.charAt(pos) == '\'')
            {
               // skip quoted string
               for( ++pos; pos < filedata.length() && filedata.charAt(pos) != '\''; ++pos );
            }
            ++pos;
         }
         if (pos >= filedata.length())
            // error - no closing tag
            return -1;

         char c = filedata.charAt(pos - 1);
         if (c == '\\' || c == '%')
         {
            ++pos;
            continue;
         }
         if (c != '/')
            hasBodyFlag.append("true");
         break;
      }

      return pos;
   }

   /*
    * Extract the attributes from this XML tag by examining the
    * DOM's NamedNodeMap.
    */
   protected boolean extractXmlAttributes( JspParseXmlInfo info )
   {
      // the XML format is assumed to be JSP 2.0 or earlier
      boolean isJspAPI20orEarlier = true;
      return extractXmlAttributes( info.currentNode, info.parsedPage.getScriptingInvalid(), info.parsedPage.ignoreEL(),
                                   null, isJspAPI20orEarlier);
   }

   protected boolean extractXmlAttributes( Node node, boolean scriptingInvalid, boolean ignoreEL, 
                                           FunctionMapper funcMapper, boolean isJspAPI20orEarlier )
   {
      NamedNodeMap attributes = node.getAttributes();
      for( int i = 0; i < attributes.getLength(); i++ )
      {
         Node attr = attributes.item( i );
         attrNames.addElement( attr.getNodeName() );
         attrIsAttrTag.addElement( new Boolean( false) );
         String value = attr.getNodeValue();
         boolean containsEL = false;
         if( !ignoreEL  )
         {
            if( isJspAPI20orEarlier )
            {
               if( nextAttributeExpression( value, 0 ) == -1 )
                  containsEL = false;
               else
                  containsEL = true;
            }
            else
            {
               if( nextAttributeExpressionUnifiedEL( value, 0 ) == -1 )
                  containsEL = false;
               else
                  containsEL = true;
            }
         }
         value = unescapeXmlAttributeValue( value );
         if( value.startsWith( "%=" ) )
         {
            if( scriptingInvalid )
            {
               Object[] args2 = { "request-time attribute value" };
               System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_SCRIPTING_INVALID"), args2) );
               return false;
            }
            attrValues.addElement( value.substring("%=".length(),value.length()-"%".length()) );
            attrIsRTAttr.addElement( new Boolean( true) );
            attrIsELAttr.addElement( new Boolean( false) );
         }
         else if( containsEL )
         {
            if( isJspAPI20orEarlier )
            {
               if( !validAttributeExpressions( value, funcMapper ) )
                  return false;
            }
            else
            {
               if( !validAttributeExpressionsUnifiedEL( value, funcMapper ) )
                  return false;            
            }
            attrValues.addElement( value );
            attrIsRTAttr.addElement( new Boolean( true) );
            attrIsELAttr.addElement( new Boolean( true) );
         }
         else
         {
            attrValues.addElement( value );
            attrIsRTAttr.addElement( new Boolean( false) );
            attrIsELAttr.addElement( new Boolean( false) );
         }
      }
      return true;
   }

   /*
    * Extract the attributes from this non-XML tag, treating the page as
    * JSP 2.0 or earlier.
    */
   protected boolean extractAttributes( String attrStr, boolean scriptingInvalid, boolean ignoreEL, 
                                        FunctionMapper funcMapper )
   {
      return extractAttributes( attrStr, scriptingInvalid, ignoreEL, true, funcMapper );
   }

   public static boolean isJspAPI20orEarlier( JspTagAction tagAction )
   {
      return JspEngineInfo.isJsp20_orEarlier( tagAction.getRequiredVersion() );
   }

   public static boolean isJspAPI20orEarlier( ParseInfo info )
   {
      String jspVersion = null;
      if( info.tagLibInfo != null )
         jspVersion = info.tagLibInfo.getRequiredVersion();
      if( jspVersion == null )
      {
         JspParsedPage parsedPage = info.parsedPage;
         String prefix = info.prefix;
         JspTagLibraryInfo tagLibInfo = (JspTagLibraryInfo)parsedPage.getTagExtensions().get( prefix );
         if( (tagLibInfo == null) && (info instanceof JspParseXmlInfo) )
            tagLibInfo = (JspTagLibraryInfo)parsedPage.getTagExtensions_noParent().get( prefix );
         jspVersion = tagLibInfo.getRequiredVersion();
      }
      return JspEngineInfo.isJsp20_orEarlier( jspVersion );
   }

   /*
    * Extract the attributes from this non-XML tag, taking the JSP version
    * from the parse info.
    */
   protected boolean extractAttributes( String attrStr, JspParseInfo info, FunctionMapper funcMapper )
   {
      boolean isJspAPI20orEarlier = isJspAPI20orEarlier( info );
      return extractAttributes( attrStr, info.parsedPage.getScriptingInvalid(), info.parsedPage.ignoreEL(), 
                                isJspAPI20orEarlier, funcMapper );
   }


   /*
    * Extract the attributes from this non-XML tag.
    * If this tag is in a JSP 2.0 or earlier page, expressions are found with
    * the original expression language, otherwise with the Unified EL.
    * If ignoreEL is true, no expressions are looked for.
    */
   protected boolean extractAttributes( String attrStr, boolean scriptingInvalid, boolean ignoreEL, 
                                        boolean isJspAPI20orEarlier, FunctionMapper funcMapper )
   {
      // The expression format is:  name="value" or name='value'.  If the value contains
      // quotes they can be escaped by backslashes.  The
      // attribute names can't contain blanks, tabs, newlines, etc.

      if( (attrStr == null) || (attrStr.length() <= 0) )
         return true;

      int oldpos = 0;// next char to parse
      int newpos = 0;
      while( oldpos < attrStr.length() )
      {
         // Get the attribute name
         newpos = attrStr.indexOf( (int)'=', oldpos );
         if( newpos == -1 )
            break;// nothing more to parse
         String name = attrStr.substring( oldpos, newpos ).trim();

         // skip over any blanks after the = sign
         for( oldpos=newpos+1; 
              (oldpos < attrStr.length()) &&
                ((attrStr.charAt(oldpos) == ' ') || (attrStr.charAt(oldpos) == '\t') || 
                 (attrStr.charAt(oldpos) == '\n') || (attrStr.charAt(oldpos) == '\r')); 
              oldpos++ );

         if (oldpos == attrStr.length())
            break; // nothing more to parse

         char endChar = ' ';
         if( attrStr.charAt(oldpos) == '\"' )
         {
            endChar = '\"';
            oldpos++; // skip '\"'
         }
         else if( attrStr.charAt(oldpos) == '\'' )
         {
            endChar = '\'';
            oldpos++; // skip '\''
         }
         else
         {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_PARAMS_NOT_QUOTED") );
            return false;
         }

         // Get the attribute's value, skipping each backslash and the char it escapes
         for( newpos = oldpos-1 ; 
              (++newpos < attrStr.length()) && (attrStr.charAt(newpos) == '\\'); newpos++ ); 
         while( (newpos < attrStr.length()) && (attrStr.charAt(newpos) != endChar) )
         {
            for( ++newpos ; 
                 (newpos < attrStr.length()) && (attrStr.charAt(newpos) == '\\'); newpos += 2 ); 
         }
   
         // the attribute's value has ended
         String value;
         if( newpos >= attrStr.length() )
         {
            // remainder of the string is the value (and the tag may not be properly formed)
            value = attrStr.substring( oldpos );
            oldpos = attrStr.length();
         }
         else
         {
            value = attrStr.substring( oldpos, newpos );
            oldpos = newpos+1; // skip over the ending endChar
         }

         // add this attribute to our list
         attrNames.addElement( name );
         attrIsAttrTag.addElement( new Boolean( false) );
         boolean containsEL = false;
         if( !ignoreEL )
         {
            if( isJspAPI20orEarlier )
            {
               if( nextAttributeExpression( value, 0 ) == -1 )
                  containsEL = false;
               else
                  containsEL = true;
            }
            else
            {
               if( nextAttributeExpressionUnifiedEL( value, 0 ) == -1 )
                  containsEL = false;
               else
                  containsEL = true;
            }
         }
         value = unescapeAttributeValue( value, ignoreEL, isJspAPI20orEarlier );
         if( value.startsWith( "<%=" ) )
         {
            if( scriptingInvalid )
            {
               Object[] args2 = { "request-time attribute value" };
               System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_SCRIPTING_INVALID"), args2) );
               return false;
            }
            attrValues.addElement( value.substring("<%=".length(),value.length()-"%>".length()) );
            attrIsRTAttr.addElement( new Boolean( true) );
            attrIsELAttr.addElement( new Boolean( false) );
         }
         else if( containsEL )
         {
            if( isJspAPI20orEarlier )
            {
               if( !validAttributeExpressions( value, funcMapper ) )
                  return false;
            }
            else
            {
               if( !validAttributeExpressionsUnifiedEL( value, funcMapper ) )
                  return false;
            }
            attrValues.addElement( value );
            attrIsRTAttr.addElement( new Boolean( true) );
            attrIsELAttr.addElement( new Boolean( true) );
         }
         else
         {
            attrValues.addElement( value );
            attrIsRTAttr.addElement( new Boolean( false) );
            attrIsELAttr.addElement( new Boolean( false) );
         }
      }

      return true;
   }


   protected static String formatAttributeValueForXmlView( String s, boolean ignoreEL )
   {
      StringBuffer sb = new StringBuffer( s.length() * 2 );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '\"':
            sb.append( "&quot;" );
            break;
          case '\'':
            sb.append( "&apos;" );
            break;
          case '<':
            sb.append( "&lt;" );
            break;
          case '>':
            sb.append( "&gt;" );
            break;
          case '&':
            sb.append( "&amp;" );
            break;
          case '\\':
            if( ignoreEL )
               sb.append( c );
            else
            {
               boolean beforeDollarSign = false;
               int j;
               for( j = i; j < s.length(); j++ )
               {
                  if( s.charAt(j) == '$' )
                  {
                     beforeDollarSign = true;
                     break;
                  }
                  if( s.charAt(j) != '\\' )
                     break;
               }
               if( beforeDollarSign )
               {
                  int numSlashes = j-i;
                  int odd = numSlashes % 2; // handle special '\${' case
                  if( odd == 1 )
                  {
                     int numXmlViewSlashes = 1;
                     if( numSlashes > 1 )
                        numXmlViewSlashes += numSlashes / 2;
                     for( int x = 0; x < numXmlViewSlashes; x++ )
                        sb.append( '\\' );
                     sb.append( "$" );
                  }
                  else
                  {
                     sb.append( "${'" );
                     for( int x = 0; x < numSlashes; x++ )
                        sb.append( '\\' );
                     sb.append( "'}$" );
                  }
                  i = j; // skip over these chars
               }
               else
                  sb.append( c );
            }
            break;
          default:
            sb.append( c );
            break;
         }
      }
      return sb.toString();
   }

   private static String unescapeAttributeValue( String s, boolean ignoreEL, boolean isJspAPI20orEarlier )
   {
      StringBuffer sb = new StringBuffer( s.length() * 2 );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '%' :
            if( ((i + 2) < s.length()) && (s.charAt(i+1) == '\\') && (s.charAt(i+2) == '>') )
            {
               sb.append( "%>" );
               i += 2; // skip over these chars             
            }
            else
               sb.append(c);
            break;
            
          case '<' :
            if( ((i + 2) < s.length()) && (s.charAt(i+1) == '\\') && (s.charAt(i+2) == '%') )
            {
               sb.append( "<%" );
               i += 2; // skip over these chars             
            }
            else
               sb.append(c);
            break;
            
          case '&':
            String temp = s.substring( i );
            if( temp.startsWith("&apos;") )
            {
               sb.append( '\'' );
               i += 5; // skip over these chars
            }
            else if( temp.startsWith("&quot;") )
            {
               sb.append( '\"' );
               i += 5; // skip over these chars
            }
            else
               sb.append(c);
            break;
             
          case '\\':
            if( (i+1) < s.length() )
            {
               if( s.charAt(i+1) == '\'' )
               {
                  sb.append( '\'' );
                  i++; // skip over these chars
               }
               else if( s.charAt(i+1) == '\"' )
               {
                  sb.append( '\"' );
                  i++; // skip over these chars
               }
               else if( s.charAt(i+1) == '\\' )
               {
                  if( ignoreEL )
                  {
                     sb.append( '\\' );
                     i++;
                  }
                  else
                  {
                     char[] elChars;
                     if( isJspAPI20orEarlier )
                     {
                        elChars = new char[1];
                        elChars[0] = '$';
                     }
                     else
                     {
                        elChars = new char[2];
                        elChars[0] = '$';
                        elChars[1] = '#';
                     }
                     boolean beforeDollarSignOrPoundSign = false;
                     for( int j = i+2; j < s.length(); j++ )
                     {
                        int k;
                        for( k = 0; k < elChars.length; k++ )
                        {
                           if( s.charAt(j) == elChars[k] )
                           {
                              beforeDollarSignOrPoundSign = true;
                              break;
                           }
                           if( s.charAt(j) != '\\' )
                              break;
                        }
                        // only further backslashes continue the search
                        if( k < elChars.length )
                           break;
                     }
                     if( !beforeDollarSignOrPoundSign )
                     {
                        sb.append( '\\' );
                        i++;
                     }
                     else
                     {
                        sb.append(c);
                     }
                  }
               }
               else
                  sb.append(c);
            }
            else
               sb.append(c);
            break;
          default:
            sb.append( c );
            break;
         }
      }

      return sb.toString();
   }

   private static String unescapeXmlAttributeValue( String s )
   {
      // values taken from the DOM are returned unchanged
      return s;
   }


   protected static String escapeTemplateData( String s, boolean ignoreEL )
   {
      StringBuffer sb = new StringBuffer( s.length() * 2 );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '\t':
            sb.append( "\\t" );
            break;
          case '\n':
            sb.append( "\\n" );
            break;
          case '\r':
            sb.append( "\\r" );
            break;
          case '\"':
            sb.append( "\\\"" );
            break;
          case '<':
            if( ((i + 2) < s.length()) && (s.charAt(i+1) == '\\') && (s.charAt(i+2) == '%') )
            {
               sb.append( "<%" );
               i += 2; // skip over these chars             
            }
            else
               sb.append(c);
            break;
          case '\\':
            if( !ignoreEL && ((i + 1) < s.length()) && ((s.charAt(i+1) == '$') || (s.charAt(i+1) == '#')) )
            {
               sb.append( s.charAt(i+1) );// only get 1 char, not 2 (\$ or \#)
               i++; // skip over these chars
            }
            else
               sb.append( "\\\\" );
            break;
          default:
            if( (c > 0x1f) && (c < 0x7f) )
               sb.append( c );
            else
            {
               // use the UNICODE encoding
               String uni = Integer.toHexString( (int)c );
               if( uni.length() == 1 )
                  sb.append( "\\u000" + uni );
               else if( uni.length() == 2 )
                  sb.append( "\\u00" + uni );
               else if( uni.length() == 3 )
                  sb.append( "\\u0" + uni );
               else 
                  sb.append( "\\u" + uni );
            }
            break;
         }
      }
      return sb.toString();
   }


   protected static String escapeForXmlView( String s )
   {
      return escapeForXmlView( s, false );
   }

   protected static String escapeForXmlView( String s, boolean isForCDATA )
   {
      int len = s.length();
      StringBuffer sb = new StringBuffer( len * 2 );
      for( int i = 0; i < len; i++ )
      {
         char c = s.charAt(i);
         if( (c > 0x1f) && (c < 0x7f) )
         {
            if( isForCDATA )
            {
               if( ((i + 2) < len) && (c == ']') && (s.charAt(i+1) == ']') && (s.charAt(i+2) == '>') )
               {
                  sb.append( "]]&gt;" );
                  i += 2;             
               }
               else
                  sb.append( c );
            }
            else
               sb.append( c );
         }
         else if( (c == '\n') || (c == '\t') || (c == '\r') )
         {
            sb.append( c );
         }
         else
         {
            // use the UNICODE encoding
            String uni = Integer.toString( (int)c );
           
            if( uni.length() == 1 )
               sb.append( "&#000" );
            else if( uni.length() == 2 )
               sb.append( "&#00" );
            else if( uni.length() == 3 )
               sb.append( "&#0" );
            else 
               sb.append( "&#" );
            sb.append( uni );
            sb.append( ";" );
         }
      }
      return sb.toString();
   }


   protected static String escapeXmlFragment( String s )
   {
      StringBuffer sb = new StringBuffer( s.length() * 2 );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '\t':
            sb.append( "\\t" );
            break;
          case '\n':
            sb.append( "\\n" );
            break;
          case '\r':
            sb.append( "\\r" );
            break;
          case '\"':
            sb.append( "\\\"" );
            break;
          case '\\':
            sb.append( "\\\\" );
            break;
          default:
            if( (c > 0x1f) && (c < 0x7f) )
               sb.append( c );
            else
            {
               // use the UNICODE encoding
               String uni = Integer.toHexString( (int)c );
               if( uni.length() == 1 )
                  sb.append( "\\u000" + uni );
               else if( uni.length() == 2 )
                  sb.append( "\\u00" + uni );
               else if( uni.length() == 3 )
                  sb.append( "\\u0" + uni );
               else 
                  sb.append( "\\u" + uni );
            }
            break;
         }
      }
      return sb.toString();
   }


   protected static String formatAttributeValueTextBeforeExpression( String s )
   {
      int numEndingSlashes = 0;
      int pos;
      // count how many ending slashes there are
      for( pos = s.length()-1; (pos >= 0) && (s.charAt(pos) == '\\'); pos-- )
         numEndingSlashes++;
      if( numEndingSlashes > 0 )
         s = s.substring( 0, s.length()-(numEndingSlashes/2) ); // remove half of the ending slashes,
                               // leave some for escapeTextForCompiler() though!
      s = unescapeSlashDollarSign( s, false );
      return escapeTextForCompiler( s ); // escape back the slashes the compiler needs!
   }


   private static String unescapeSlashDollarSign( String s, boolean ignoreEL )
   {
      return unescapeEL( s, ignoreEL );
   }


   private static String unescapeEL( String s, boolean ignoreEL )
   {
      if( ignoreEL )
         return s;
      StringBuffer sb = new StringBuffer( s.length() );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '\\':
            boolean beforeDollarSign = false;
            int j;
            for( j = i+1; j < s.length(); j++ )
            {
               if( (s.charAt(j) == '$') || (s.charAt(j) == '#') )
               {
                  beforeDollarSign = true;
                  break;
               }
               if( s.charAt(j) != '\\' )
                  break;
            }
            if( !beforeDollarSign )
               sb.append( c );
            else
            {
               int numSlashes = j-i;
               int odd = numSlashes % 2;
               if( odd == 1 )
               {
                  int numUnescapedSlashes = 0;
                  if( numSlashes > 1 )
                     numUnescapedSlashes += numSlashes / 2;
                  for( int x = 0; x < numUnescapedSlashes; x++ )
                     sb.append( '\\' );
                  sb.append( s.charAt(j) ); // only get 1 char, not 2 (\$ or \#)
                  i = j;
               }
               else
                  throw new IllegalStateException( "attribute value contains EL expression" );
            }
            break;
          default:
            sb.append( c );
            break;
         }
      }
      return sb.toString();
   }
   

   protected static String formatAttributeValue( String s, boolean ignoreEL )
   {
      if( ignoreEL )
         return escapeTextForCompiler( s );

      s = unescapeSlashDollarSign( s, ignoreEL );
      return escapeTextForCompiler( s );
   }


   protected static String escapeTextForCompiler( String s )
   {
      StringBuffer sb = new StringBuffer( s.length() * 2 );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '\t':
            sb.append( "\\t" );
            break;
          case '\n':
            sb.append( "\\n" );
            break;
          case '\r':
            sb.append( "\\r" );
            break;
          case '\"':
            sb.append( "\\\"" );
            break;
          case '\\':
            sb.append( "\\\\" );
            break;
          default:
            if( (c > 0x1f) && (c < 0x7f) )
               sb.append( c );
            else
            {
               // use the UNICODE encoding
               String uni = Integer.toHexString( (int)c );
               if( uni.length() == 1 )
                  sb.append( "\\u000" + uni );
               else if( uni.length() == 2 )
                  sb.append( "\\u00" + uni );
               else if( uni.length() == 3 )
                  sb.append( "\\u0" + uni );
               else 
                  sb.append( "\\u" + uni );
            }
            break;
         }
      }
      return sb.toString();
   }


   protected static String escapeScriptingElement( String s )
   {
      StringBuffer sb = new StringBuffer( s.length() * 2 );
      for( int i = 0; i < s.length(); i++ )
      {
         char c = s.charAt(i);
         switch( c )
         {
          case '%' :
            if( ((i + 2) < s.length()) && (s.charAt(i+1) == '\\') && (s.charAt(i+2) == '>') )
            {
               sb.append( "%>" );
               i += 2; // skip over these chars             
            }
            else
               sb.append(c);
            break;
            
          default:
            if( c < 0x100 )
               sb.append( c ); // the first 256 unicode chars are the same as iso8859-1 
            else
            {
               // use the UNICODE encoding
               String uni = Integer.toHexString( (int)c );
               if( uni.length() == 1 )
                  sb.append( "\\u000" + uni );
               else if( uni.length() == 2 )
                  sb.append( "\\u00" + uni );
               else if( uni.length() == 3 )
                  sb.append( "\\u0" + uni );
               else 
                  sb.append( "\\u" + uni );
            }
            break;
         }
      }
      return sb.toString();
   }


   public static String URLEncode( String s, String enc )
   {
      if( s == null )
         return "null";

      if( enc == null )
         enc = Request.DEFAULT_CHARACTER_ENCODING;

      try
      {
         // use Java's URL encode
         return URLEncoder.encode( s, enc );
      }
      catch( UnsupportedEncodingException e )
      {
         return URLEncoder.encode( s );
      }
   }


   /**
    * This method handles param names, values and expressions
    */
   protected String getParamQueryString( Vector dynParamNames, boolean ignoreEL )
   {
      StringBuffer queryString = new StringBuffer();
      int dynIndex = 0;

      if( paramNames.size() > 0 )
      {
         queryString.append( "\"?" );
         for( int i = 0; i < paramNames.size(); i++ )
         {
            String name = (String)paramNames.elementAt(i);
            Object value = paramValues.elementAt(i);
            Boolean isRTAttr = ((Boolean)paramIsRTAttr.elementAt(i)).booleanValue();
            Boolean isELAttr = ((Boolean)paramIsELAttr.elementAt(i)).booleanValue();
            Boolean isAttrTag = ((Boolean)paramIsAttrTag.elementAt(i)).booleanValue();
            queryString.append( URLEncode(unescapeSlashDollarSign( name, ignoreEL), null) );
            queryString.append( "=" );
            if( isAttrTag && isRTAttr )
            {
               queryString.append( "\" + " );
               queryString.append( "com.seldabex.servletexec.JspBaseTag.URLEncode( " );
               queryString.append( dynParamNames.elementAt(dynIndex++) );
               queryString.append( ", request.getCharacterEncoding() ) + \"" );
            }
            else if( isELAttr )
            {
               queryString.append( "\" + " );
               queryString.append( "com.seldabex.servletexec.JspBaseTag.URLEncode( " );
               queryString.append( formatAttributeValueWithExpression((String)value, parsedPage) );
               queryString.append( ", request.getCharacterEncoding() ) + \"" );
            }
            else if( isRTAttr )
            {
               queryString.append( "\" + " );
               queryString.append( "com.seldabex.servletexec.JspBaseTag.URLEncode( String.valueOf( " );
               queryString.append( value );
               queryString.append( " ), request.getCharacterEncoding() ) + \"" );
            }
            else
               queryString.append( URLEncode(unescapeSlashDollarSign((String)value, ignoreEL), null) );

            if( i+1 < paramNames.size() )
               queryString.append( "&" );
         }
         queryString.append( "\"" );
      }

      return queryString.toString();
   }


   protected boolean containsOnlyPCData( Node node )
   {
      if( node == null )
         return false;

      String name = node.getNodeName();
      String nameOfParent = node.getParentNode().getNodeName();
      if( node.getNodeType() == Node.TEXT_NODE )
      {
         if( (node.getNodeValue() != null) && (!node.getNodeValue().trim().equals("")) )
            return true;
         Object[] args = { name, nameOfParent };
         System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_VALUE"), args) );
         return false;
      }
      Object[] args = { name, node.getNodeValue(), nameOfParent, nameOfParent };
      System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"), args) );
      return false;
   }


   protected boolean parseXmlNodeForFiledata( Node currentNode )
   {
      Node currentChild = currentNode.getFirstChild();
      if( currentChild == null )
      {
         Object[] args = { currentNode.getNodeName() };
         System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args) );
         return false;
      }

      short type;
      do
      {
         type = currentChild.getNodeType();
         if( (type == Node.TEXT_NODE) || 
             (type == Node.CDATA_SECTION_NODE) )
         {
            String value = currentChild.getNodeValue();
            if( value != null )
               filedata += value;
         }
         else
         {
            Object[] args = { currentChild.getNodeName(), currentChild.getNodeValue(), 
                              currentNode.getNodeName(), currentNode.getNodeName() };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD"), args) );
            return false;
         }
      } 
      while( (currentChild = currentChild.getNextSibling()) != null );

      return true;
   }


   /*
    * Walk an XML node in a tag dependent body and append its text, CDATA,
    * elements, comments and processing instructions to filedata as raw
    * XML source.
    */
   protected boolean parseXmlNodeForTagDependentFiledata( Node currentNode )
   {
      Node currentChild = currentNode.getFirstChild();
      if( currentChild == null )
      {
         Object[] args = { currentNode.getNodeName() };
         System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args) );
         return false;
      }

      do
      {
         short type = currentChild.getNodeType();
         if( (type == Node.TEXT_NODE) || 
             (type == Node.CDATA_SECTION_NODE) )
         {
            String value = currentChild.getNodeValue();
            if( value != null )
               filedata += value;
         }
         else if( type == Node.ELEMENT_NODE )
         {
            // the element is written back as template text
            filedata += "<" + currentChild.getNodeName();
            if( currentChild.hasAttributes() )
            {
               NamedNodeMap attrs = currentChild.getAttributes();
               for( int i = 0; i < attrs.getLength(); i++ )
               {
                  Node attrNode = attrs.item( i );
                  filedata += " " + attrNode.getNodeName() + "=\"" + attrNode.getNodeValue() + "\"";
               }
            }
            filedata +=  ">";
            if( !parseXmlNodeForTagDependentFiledata(currentChild) )
               return false;
            filedata +=  "</" + currentChild.getNodeName() + ">";
         }
         else if( type == Node.COMMENT_NODE )
            filedata += "<!--" + currentChild.getNodeValue() + "-->";
         else if( type == Node.PROCESSING_INSTRUCTION_NODE )
            filedata += "<?" + currentChild.getNodeName() + " " +
                         currentChild.getNodeValue() + "?>";
         else
         {
            String nodeType = "";
            if( type == Node.DOCUMENT_FRAGMENT_NODE )
               nodeType = "DOCUMENT_FRAGMENT_NODE";
            else if( type == Node.DOCUMENT_NODE )
               nodeType = "DOCUMENT_NODE";
            else if( type == Node.DOCUMENT_TYPE_NODE )
               nodeType = "DOCUMENT_TYPE_NODE";
            else if( type == Node.ENTITY_NODE )
               nodeType = "ENTITY_NODE";
            else if( type == Node.ENTITY_REFERENCE_NODE )
               nodeType = "ENTITY_REFERENCE_NODE";
            else if( type == Node.NOTATION_NODE )
               nodeType = "NOTATION_NODE";
            else
               nodeType = Integer.toString( type );
            Object[] args = { nodeType };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_CHILD2"), args) );
            return false;
         }
      } 
      while( (currentChild = currentChild.getNextSibling()) != null );

      return true;
   }


   protected boolean containsScriptletsOrExpressions( JspParsedPage parsedFragment )
   {
      for( int i = 0; i < parsedFragment.getServiceTagSize(); i++ )
      {
         JspBaseTag tag = parsedFragment.getServiceTag(i);
         if( tag instanceof com.seldabex.servletexec.JspScriptletTag )
            return true;
         else if( tag instanceof com.seldabex.servletexec.JspExpressionTag )
            return true;
      }
      return false;
   }

   protected void println( JspFormatInfo info, String s )
   {
      info.out.println( s );
      info.currentFormatLine += 1;
   }


   protected int numLines( String s )
   {
      int lines = 0;
      for( int i = 0; i < s.length(); i++ )
      {
         if( s.charAt(i) == '\r' )
         {
            lines++;
            if( (i+1 < s.length()) && (s.charAt(i+1) == '\n') )
               i++;
         }
         else if( s.charAt(i) == '\n' )
            lines++;
      }
      return lines;
   }

   protected int getLineOffset(JspServlet jspServlet, int tagBegin)
   {
      if (!jspServlet.generateSMAP)
        return -1;

      // Get the line number for the part of the JSP that is
      // used to start the embedded tag.
      String startTag = filedata.substring(tagBegin, bodyBegin);
      int startTagLines = JspServlet.getLineNumber(startTag, bodyBegin - tagBegin - 1);

      // The offset is the position of the embedded tag minus
      // the position of the start tag in the JSP file.
      return startTagLines - 1 + (startLine - 1);
   }

   public void setFormatBeginLine( int currentFormatLine )
   {
      formatBeginLine = currentFormatLine;
   }


   public void setFormatNumLines( int currentFormatLine )
   {
      formatNumLines = currentFormatLine - formatBeginLine;
   }


   protected static int nextTemplateExpression( String data, int nextpos )
   {
      nextpos--;
      do
      {
         nextpos++;
         nextpos = data.indexOf( "${", nextpos );
      } 
      while( (nextpos > 0) && (data.charAt(nextpos-1) == '\\') );
      return nextpos;
   }


   protected static int nextTemplateExpressionUnifiedEL( String data, int nextpos )
   {
      nextpos--;
      do
      {
         nextpos++;
         int newNextPos = nextpos;
         nextpos = data.indexOf( "${", newNextPos );
         if( nextpos == -1 )
            nextpos = data.indexOf( "#{", newNextPos );
      } 
      while( (nextpos > 0) && (data.charAt(nextpos-1) == '\\') );
      return nextpos;
   }


   protected static int nextAttributeExpression( String data, int nextpos )
   {
      nextpos--;
      do
      {
         nextpos++;
         nextpos = data.indexOf( "${", nextpos );
         if( nextpos != -1 )
         {
            int numSlashes = 0;
            int pos;
            for( pos = nextpos-1; (pos >= 0) && (data.charAt(pos) == '\\'); pos-- )
               numSlashes++;
            if( (numSlashes == 0) || ((numSlashes % 2) == 0) )
               return nextpos;
         }
      }
      while( nextpos > 0 );
      return nextpos;
   }


   protected static int nextAttributeExpressionUnifiedEL( String data, int nextpos )
   {
      nextpos--;
      do
      {
         nextpos++;
         int newNextPos = nextpos;
         nextpos = data.indexOf( "${", newNextPos );
         if( nextpos == -1 )
            nextpos = data.indexOf( "#{", newNextPos );
         if( nextpos != -1 )
         {
            int numSlashes = 0;
            int pos;
            for( pos = nextpos-1; (pos >= 0) && (data.charAt(pos) == '\\'); pos-- )
               numSlashes++;
            if( (numSlashes == 0) || ((numSlashes % 2) == 0) )
               return nextpos;
         }
      }
      while( nextpos > 0 );
      return nextpos;
   }


   protected static boolean validAttributeExpressions( String data, FunctionMapper funcMapper )
   {
      int nextpos = 0;
      int pos = 0;
      while( pos < data.length() )
      {
         nextpos = nextAttributeExpression( data, nextpos );
         if( nextpos == -1 )
            break; // no more expressions
         pos = nextpos;
         nextpos = data.indexOf( '}', pos );
         if( nextpos == -1 )
         {
            Object[] args = { "failed to find end of expression" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_EXPRESSION"), args) );
            return false;
         }
         nextpos += 1;
         pos = nextpos;
      }
      return true;
   }

   
   protected static boolean validAttributeExpressionsUnifiedEL( String data, FunctionMapper funcMapper )
   {
      int nextpos = 0;
      int pos = 0;
      while( pos < data.length() )
      {
         nextpos = nextAttributeExpressionUnifiedEL( data, nextpos );
         if( nextpos == -1 )
            break; // no more expressions
         pos = nextpos;
         nextpos = data.indexOf( '}', pos );
         if( nextpos == -1 )
         {
            Object[] args = { "failed to find end of expression" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_EXPRESSION"), args) );
            return false;
         }
         nextpos += 1;
         pos = nextpos;
      }
      return true;
   }


   protected static boolean validTemplateExpressions( String data, FunctionMapper funcMapper, String defaultPrefix )
   {
      int nextpos = 0;
      int pos = 0;
      while( pos < data.length() )
      {
         nextpos = nextTemplateExpression( data, nextpos );
         if( nextpos == -1 )
            break; // no more expressions
         pos = nextpos;
         nextpos = data.indexOf( '}', pos );
         if( nextpos == -1 )
         {
            Object[] args = { "failed to find end of expression" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_EXPRESSION"), args) );
            return false;
         }
         nextpos += 1;
         pos = nextpos;
      }
      return true;
   }


   protected static boolean validTemplateExpressionsUnifiedEL( String data, FunctionMapper funcMapper, JspParsedPage parsedPage )
   {
      int nextpos = 0;
      int pos = 0;
      boolean isJsp20_orEarlier = JspEngineInfo.isJsp20_orEarlier( parsedPage.getJspVersion() );
      boolean isDeferredSyntaxAllowedAsStringLiteral = parsedPage.getIsDeferredSyntaxAllowedAsStringLiteral();
      while( pos < data.length() )
      {
         nextpos = nextTemplateExpressionUnifiedEL( data, nextpos );
         if( nextpos == -1 )
            break; // no more expressions
         if( parsedPage.isValueFromTemplateText && data.substring(nextpos).startsWith("#{") &&
             !isJsp20_orEarlier && !isDeferredSyntaxAllowedAsStringLiteral )
         {
            System.out.println( ErrorMsg.getMessage("ERR_JSP_DEFERRED_SYNTAX_NOT_ALLOWED_IN_TEMPLATE_TEXT") );
            return false;                    
         }
         pos = nextpos;
         nextpos = data.indexOf( '}', pos );
         if( nextpos == -1 )
         {
            Object[] args = { "failed to find end of expression" };
            System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_EXPRESSION"), args) );
            return false;
         }
         nextpos += 1;
         pos = nextpos;
      }
      return true;
   }


   protected static String formatAttributeValueWithExpression( String s, JspParsedPage parsedPage )
   {
      return formatAttributeValueWithExpression( s, "java.lang.String", "pageContext", null, parsedPage );
   }


   protected static String formatAttributeValueWithExpression( String s, String expType, String pageContext,
                                                             String defaultPrefix, JspParsedPage parsedPage )
   {
      StringBuffer sb = new StringBuffer();
      int nextpos = 0;
      int pos = 0;
      while( pos < s.length() )
      {
         nextpos = nextAttributeExpression( s, nextpos );
         if( nextpos == -1 )
            break; // no more expressions
         if( nextpos > pos )
         {
            if( pos != 0 )
               sb.append( " + " );
            sb.append( "\"" + formatAttributeValueTextBeforeExpression( s.substring(pos, nextpos) ) + "\"" );
         }
         pos = nextpos;
         nextpos = s.indexOf( '}', pos );
         if( nextpos == -1 )
            break;
         String expression;
         if( (nextpos+1) < s.length() )
            expression = s.substring( pos, nextpos+1 );
         else
            expression = s.substring( pos );
         if( pos != 0 )
            sb.append( " + " );

         String elContextName = "elContext";
         if( parsedPage != null )
         {
            Integer varNameNum = parsedPage.getVariableNameNum( "jsp_na_func_mapper" );
            if ( (varNameNum != null) && (varNameNum.intValue() > 0) )
               elContextName += varNameNum.toString();
         }

         sb.append( "(" +
                    expType + 
                    ")" + "elExpressionFactory" +
                    ".createValueExpression(" + elContextName + ", \"" +
                    escapeTextForCompiler(expression) + "\"" +
                    ", " +
                    expType + 
                    ".class).getValue(" + elContextName + ")" );
         nextpos += 1;
         pos = nextpos;
      }
      if( pos < s.length() )
      {
         if( pos != 0 )
            sb.append( " + " );
         sb.append( "\"" + formatAttributeValue( s.substring(pos), false  ) + "\"" );
      }
      return sb.toString();
   }

   
   protected static String formatAttributeValueWithExpressionUnifiedEL( String s, String valueType,
      String methodSignature, String pageContext, String defaultPrefix, JspParsedPage parsedPage, 
      boolean isRtExprValue, boolean isDeferredValue, boolean isDeferredMethod, JspTagActionAttr actionAttr )
   {
      StringBuffer sb = new StringBuffer();
      int nextpos = 0;
      int pos = 0;
      String elContextName = "elContext";
      if( parsedPage != null )
      {
         Integer varNameNum = parsedPage.getVariableNameNum( "jsp_na_func_mapper" );
         if ( (varNameNum != null) && (varNameNum.intValue() > 0) )
            elContextName += varNameNum.toString();
      }

      while( pos < s.length() )
      {
         nextpos = nextAttributeExpressionUnifiedEL( s, nextpos );
         if( nextpos == -1 )
            break; // no more expressions
         if( nextpos > pos )
         {
            if( pos != 0 )
               sb.append( " + " );
            sb.append( "\"" + formatAttributeValueTextBeforeExpression( s.substring(pos, nextpos) ) + "\"" );
         }
         pos = nextpos;
         nextpos = s.indexOf( '}', pos );
         if( nextpos == -1 )
            break;
         String expression;
         if( (nextpos+1) < s.length() )
            expression = s.substring( pos, nextpos+1 );
         else
            expression = s.substring( pos );
         if( pos != 0 )
            sb.append( " + " );

         if( isDeferredValue )
         {
            sb.append( "elExpressionFactory" +
                       ".createValueExpression(" + elContextName + ", \"" +
                       escapeTextForCompiler(expression) + "\"" +
                       ", " + 
                       valueType +
                       ".class))" );
         }
         else if( isDeferredMethod )
         {
            String expectedReturnType = actionAttr.getExpectedMethodReturnType();
            String expectedParamsString = actionAttr.getExpectedMethodParamsString();
            sb.append( "elExpressionFactory" +
                       ".createMethodExpression(" + elContextName + ", \"" +
                       escapeTextForCompiler(expression) + "\"" +
                       ", " + 
                       expectedReturnType + 
                       ", " +
                       expectedParamsString +
                       "))" );
         }
         nextpos += 1;
         pos = nextpos;
      }
      if( (pos < s.length()) || (pos == 0) )
      {
         if( pos != 0 )
            sb.append( " + " );

         String expression = s.substring( pos );
         if( isDeferredValue )
         {
            sb.append( "elExpressionFactory" +
                       ".createValueExpression(" + elContextName + ", \"" +
                       escapeTextForCompiler(expression) + "\"" +
                       ", " + 
                       valueType +
                       ".class))" );                       
            if( isRtExprValue )
               sb.append( ".getValue(" + elContextName + ")" );
         }
         else if( isDeferredMethod )
         {
            String expectedReturnType = actionAttr.getExpectedMethodReturnType();
            String expectedParamsString = actionAttr.getExpectedMethodParamsString();
            sb.append( "elExpressionFactory" +
                       ".createMethodExpression(" + elContextName + ", \"" +
                       escapeTextForCompiler(expression) + "\"" +
                       ", " + 
                       expectedReturnType + 
                       ", " +
                       expectedParamsString +
                       "))" );
         }
         else
            sb.append( "\"" + formatAttributeValue( expression, false  ) + "\"" );
      }
      return sb.toString();
   }


   protected static boolean matchesXmlElement( String elementName, Vector prefixes, String tag )
   {
      // return true if elementName is one of the tag lib prefixes followed by the 
      // passed in tag
      for( int i = 0; i < prefixes.size(); i++ )
      {
         String prefix = (String)prefixes.elementAt(i);
         if( elementName.equals(prefix+tag) )
            return true;
      }
      return false;
   }

   
   /*
    * This method is used to write template or HTML data escaped for the Java language.
    * The string passed into this method must already be escaped, as input strings have
    * to sometimes use very specific escaping sequences.  Since this method needs to
    * write a string that is already escaped, it cannot make assumptions that '\\' 
    * and other characters are meant to be escaped all the time.
    */
   protected void formatTemplateData( JspFormatInfo info, String escaped )
   {
      while( escaped.length() > 65535 )
      {
         int pos = 65535;
         while( ((pos > 0) && (escaped.charAt(pos-1) == '\\')) ||
                   (pos > 1) && (escaped.charAt(pos-1) == 'u') && (escaped.charAt(pos-2) == '\\') ||
                   (pos > 2) && (escaped.charAt(pos-2) == 'u') && (escaped.charAt(pos-3) == '\\') ||
                   (pos > 3) && (escaped.charAt(pos-3) == 'u') && (escaped.charAt(pos-4) == '\\') ||
                   (pos > 4) && (escaped.charAt(pos-4) == 'u') && (escaped.charAt(pos-5) == '\\') )
            pos--; // make sure we don't cut off an escape sequence at the end
         println( info, info.indent + "out.print( \"" +
                  escaped.substring(0, pos) + "\" );" );
         escaped = escaped.substring(pos);
      }
      println( info, info.indent + "out.print( \"" + escaped + "\" );" );
   }


   protected String getBodyData()
   {
      String data;
      if( bodyEnd == -1 )
      {
         // this tag has no body
         // either that or it's body is empty
         if( bodyBegin == 0 )
            data = filedata;
         else
            data = filedata.substring( bodyBegin );
      }
      else
      {
         if( bodyBegin > bodyEnd )
            // this tag's body is empty
            return null;
         data = filedata.substring( bodyBegin, bodyEnd+1 );
      }
      return data;
   }


   protected void findBodyEnd(String startTag, String endTag)
   {
      int skipEndTags = 0;

      while (bodyEnd < filedata.length())
      {
         if (filedata.regionMatches(bodyEnd, startTag, 0, startTag.length()))
         {
            // see if this is this tag or just a tag whose name starts the same

            int charAfterAction = filedata.charAt(bodyEnd+startTag.length());
            if( (charAfterAction == ' ') ||
                (charAfterAction == '\r') ||
                (charAfterAction == '\n') ||
                (charAfterAction == '\t') ||
                (charAfterAction == '>') )
            {
               // found another tag equivalent to us
               // need to see if it has an opening tag or not
               StringBuffer tagBodyContainsSameActionWithNonEmptyBody = new StringBuffer();
               bodyEnd = findClosingTag(bodyEnd+startTag.length(), tagBodyContainsSameActionWithNonEmptyBody);
               if (tagBodyContainsSameActionWithNonEmptyBody.toString().equalsIgnoreCase("true"))
               {
                  // found a similar tag with a body - need to skip
                  // it's ending tag
                  ++skipEndTags;
               }
            }
         } else if (filedata.regionMatches(bodyEnd, endTag, 0, endTag.length())) {
            --skipEndTags;
         }
         if (skipEndTags == -1)
            // found the ending tag we're looking for
            break;
         ++bodyEnd;
      }
   }


   protected void formatExpression( JspFormatInfo info, String expression )
   {
      // the only type supported is java.lang.String
      String type = "java.lang.String";
      String elContextName = "elContext";
      if (info.parsedPage != null)
      {
         Integer varNameNum = info.parsedPage.getVariableNameNum("jsp_na_func_mapper");
         if ( (varNameNum != null) && (varNameNum.intValue() > 0) )
            elContextName = elContextName + varNameNum.toString();
      }

      println( info, 
               new StringBuilder()
                       .append(info.indent)
                       .append("out.print(")
                       .append("elExpressionFactory")
                       .append(".createValueExpression(")
                       .append(elContextName)
                       .append(", \"")
                       .append(expression)
                       .append("\"")
                       .append(", ")
                       .append(type)
                       .append(".class).getValue(")
                       .append(elContextName)
                       .append("));").toString());
   }


   protected static String createJspId(JspFormatInfo info)
   {
      if ( null == info.jspIdPrefix )
      {
         StringBuffer sb = new StringBuffer(32);
         String name = info.jfilename;
         sb.append("jsp_").append(Math.abs(name.hashCode())).append('_');
         info.jspIdPrefix = sb.toString();
      }
      return info.jspIdPrefix + (info.jspId++);
   }

}
