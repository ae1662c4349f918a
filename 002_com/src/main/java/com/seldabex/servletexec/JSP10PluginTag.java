/*
 * Parses a jsp:plugin element from either the plain JSP syntax or an XML DOM node, and keeps its
 * attributes, its nested params and an optional fallback body. Both parse paths run
 * validateAttributes before accepting the tag. The values gathered here are later read by
 * formatXml, which rebuilds XML syntax, and by format, which emits Java statements that print an
 * OBJECT tag wrapping an EMBED tag. The attribute vectors and param vectors are inherited state
 * filled during parsing, and format indexes them assuming validation has passed.
 */
package com.seldabex.servletexec;

import java.io.PrintStream;
import java.text.MessageFormat;

public final class JSP10PluginTag extends JSP10Tag
{
   /**
    * Raw fallback content, null until a fallback element is parsed; a second fallback is rejected
    * while this is non-null.
    */
   protected String fallback=null;

   /**
    * Requires at least one child node, then reads attributes from the element itself and walks its
    * children for params and fallback.
    */
   public boolean parseXml( JSP10ParseXmlInfo info )
   {
      // <jsp:plugin...>
      org.w3c.dom.Node node=info.currentNode.getFirstChild();

      // A plugin element with no children is rejected because a body is required.
      if (node == null)
      {
         Object[] args={ "plugin" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BODY_REQUIRED"),args));
         return false;
      }

      // extract attributes from jsp:plugin element
      extractXmlAttributes(info.currentNode);

      if (!validateAttributes())
      {
         return false;
      }

      // The prefix is the page's JSP element prefix, so child names are matched as prefix plus
      // "params" or "fallback".
      return parseXmlBody(node,info.parsedPage.getJspElementPrefix());
   }

   /**
    * Returns the scan position just past the closing plugin tag, or -1 on any error after printing
    * a message.
    */
   public int parse( JSP10ParseInfo info )
   {
      filedata=info.filedata;
      // For example, with nextpos 10 the attribute text starts at 21, just after the 11-character
      // "<jsp:plugin".
      bodyBegin=info.nextpos+"<jsp:plugin".length();


      // find closing '>' of the jsp:plugin tag
      StringBuffer hasBodyFlag=new StringBuffer();
      // findClosingTag returns the position of the start tag's closing '>' and writes a body flag
      // into the buffer; the flag must read "true" for the tag to be accepted.
      int pos=findClosingTag(bodyBegin,hasBodyFlag);

      if (pos == -1)
      {
         Object[] args={ "plugin" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args));
         return -1;
      }

      boolean hasBody=false;
      if (hasBodyFlag.toString().equalsIgnoreCase("true"))
      {
         hasBody=true;
      }

      if (!hasBody)
      {
         Object[] args={ "plugin" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BODY_REQUIRED"),args));
         return -1;
      }


      // extract attributes from jsp:plugin tag
      if (!extractAttributes(filedata.substring(bodyBegin,pos)))
      {
         return -1;
      }

      if (!validateAttributes())
      {
         return -1;
      }

      // The body starts after the '>' of the start tag and ends at the first "</jsp:plugin>" after
      // it.
      bodyBegin=pos+1;
      bodyEnd=filedata.indexOf("</jsp:plugin>",bodyBegin);
      if (bodyEnd == -1)
      {
         Object[] args={ "plugin" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args));
         return -1;
      }

      if (!parseBody(filedata.substring(bodyBegin,bodyEnd)))
      {
         return -1;
      }

      // return the next position to scan beyond this tag
      return bodyEnd+"</jsp:plugin>".length();
   }

   /**
    * Checks for at least three attributes, then for type, code and codebase; type must be exactly
    * "bean" or "applet", compared case-sensitively.
    */
   private boolean validateAttributes()
   {

      // make sure we have at least 3 attributes
      if (attrNames.size() < 3)
      {
         Object[] args={ "plugin","type","code","codebase" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED3"),args));
         return false;
      }


      // validate type attr
      int i=attrNames.indexOf("type");
      if (i == -1)
      {
         Object[] args={ "plugin","type" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"),args));
         return false;

      }

      // Names and values are parallel vectors, so the index of a name gives its value.
      String s=(String)attrValues.elementAt(i);
      if (!s.equals("bean") && !s.equals("applet"))
      {
         Object[] args={ s };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TYPE"),args));
         return false;
      }


      // validate code attr
      i=attrNames.indexOf("code");
      if (i == -1)
      {
         Object[] args={ "plugin","code" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"),args));
         return false;
      }


      // validate codebase attr
      i=attrNames.indexOf("codebase");
      if (i == -1)
      {
         Object[] args={ "plugin","codebase" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"),args));
         return false;
      }

      return true;
   }

   /**
    * Walks the node and its following siblings; only params and fallback elements are processed,
    * while text and comment nodes are skipped.
    */
   private boolean parseXmlBody( org.w3c.dom.Node node,String prefix )
   {
      do
      {
         String nodeName=node.getNodeName();


         // <jsp:params>
         if (nodeName.equals(prefix+"params"))
         {
            // An empty params element is accepted without parsing anything.
            org.w3c.dom.Node child=node.getFirstChild();
            if ((child != null) && !parseXmlNodeForParamTags(child,prefix))
            {
               return false;
            }
         }


         // <jsp:fallback>
         else if (nodeName.equals(prefix+"fallback"))
         {
            if (fallback != null)
            {
               Object[] args={ "plugin","fallback" };
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_TAG"),args));
               return false;
            }

            // process this node, and then put result into filedata
            if (!parseXmlNodeForFiledata(node))
            {
               return false;
            }
            // parseXmlNodeForFiledata leaves the processed node's content in filedata, which is
            // copied here as the fallback text.
            fallback=filedata;
         }

         else if (nodeName.equals("#text") || nodeName.equals("#comment"))
         {

            // ignore
         }
         else
         {
            // Any other element is reported but the walk goes on, so it does not make the parse
            // fail.
            Object[] args={ nodeName };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"),args));
         }

      } while ((node=node.getNextSibling()) != null);

      return true;
   }

   /**
    * Scans the text between the plugin start and end tags for literal "<jsp:params>" and
    * "<jsp:fallback>" openers, matched case-sensitively; anything else in the body is skipped.
    */
   private boolean parseBody( String body )
   {
      int pos=0;
      int nextpos=0;


      // scan the body for jsp:params and jsp:fallback tags
      while (true)
      {
         // pos moves only past processed tags, so the loop mainly ends when no further '<' is
         // found.
         if (!(pos < body.length())) break;

         // nextpos is the search cursor for the next '<'.
         nextpos=body.indexOf('<',nextpos);
         if (nextpos == -1)
         {
            break;
         }

         boolean foundTag=false;


         // jsp:params
         if (body.regionMatches(false,nextpos,"<jsp:params>",0,"<jsp:params>".length()))
         {
            // The end tag is searched from the start of the body, and the text between the opener
            // and that end tag is parsed for param tags.
            foundTag=true;

            pos=nextpos+"<jsp:params>".length();
            nextpos=body.indexOf("</jsp:params>");
            if (nextpos == -1)
            {
               Object[] args={ "params" };
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args));
               return false;
            }

            if (!parseBodyForParamTags(body.substring(pos,nextpos)))
            {
               return false;
            }
            // Both cursors resume just after the closing params tag.
            nextpos+="</jsp:params>".length();
            pos=nextpos;
         }


         // jsp:fallback
         else if (body.regionMatches(false,nextpos,"<jsp:fallback>",0,"<jsp:fallback>".length()))
         {
            foundTag=true;

            pos=nextpos+"<jsp:fallback>".length();
            nextpos=body.indexOf("</jsp:fallback>");
            if (nextpos == -1)
            {
               Object[] args={ "fallback" };
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"),args));
               return false;
            }

            if (fallback != null)
            {
               Object[] args={ "plugin","fallback" };
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_TAG"),args));
               return false;
            }
            // The fallback text is kept as it is; format escapes it later when writing it out.
            fallback=body.substring(pos,nextpos);
            nextpos+="</jsp:fallback>".length();
            pos=nextpos;
         }

         if (!foundTag)
         {
            // A '<' that starts neither known tag is stepped over so the next indexOf finds the
            // following one.
            nextpos+=1;
         }
      }

      return true;
   }

   /**
    * Writes the tag back as XML using the given prefix; the params and fallback children are
    * written only when present.
    */
   public void formatXml( StringBuffer buf,String prefix )
   {
      buf.append("<"+prefix+"plugin ");
      formatAttributesXml(buf);


      // close tag if no body
      if ((paramNames.size() <= 0) && (fallback == null))
      {
         // With no params and no fallback the element is self-closed.
         buf.append("/>");
      }


      // close start tag
      else
      {
         buf.append(">");


         // write out param tags
         if (paramNames.size() > 0)
         {
            buf.append("<"+prefix+"params>");
            formatParamsXml(buf,prefix);
            buf.append("</"+prefix+"params>");
            buf.append(ServletExec.NL);
         }


         // write out fallback
         if (fallback != null)
         {
            buf.append("<"+prefix+"fallback>");
            buf.append(fallback);
            buf.append("</"+prefix+"fallback>");
            buf.append(ServletExec.NL);
         }

         buf.append("</"+prefix+"plugin>");
      }

      buf.append(ServletExec.NL);
   }

   /**
    * Emits Java source lines, each prefixed with the indent, that print an OBJECT tag carrying
    * PARAM tags and, inside COMMENT and NOEMBED, an EMBED tag with the fallback text.
    */
   public void format( JSP10FormatInfo ffi )
   {
      PrintStream out=ffi.out;
      String indent=ffi.indent;
      // Default version used in the type strings; for example, jreversion="1.2" with type applet
      // gives "application/x-java-applet;version=1.2".
      String plugin_version="1.1";

      // use the jreversion attribute as the plugin version, if given
      int i=attrNames.indexOf("jreversion");
      if (i != -1)
      {
         // The OBJECT start tag is printed in pieces with print, so each optional attribute can be
         // added before println closes it with '>'.
         plugin_version=(String)attrValues.elementAt(i);
      }

      // java.lang.PrintStream.println(<JSP:PLUGIN...>)
      out.println(indent+"out.print( \"<OBJECT classid=\\\"clsid:8AD9C840-044E-11D1-B3E9-00805F499D93\\\"\" );");


      // java.lang.PrintStream.println(align="...")
      i=attrNames.indexOf("align");
      if (i != -1)
      {
         out.println(indent+"out.print( \" align=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }


      // java.lang.PrintStream.println(height="...")
      i=attrNames.indexOf("height");
      if (i != -1)
      {
         // A runtime-expression value is written as Java code wrapped in String.valueOf, while a
         // literal value is copied into the printed string.
         if (((Boolean)attrIsRTAttr.elementAt(i)).booleanValue())
         {
            out.println(indent+"out.print( \" height=\\\"\" + String.valueOf( "+attrValues.elementAt(i)+" ) + \"\\\"\" );");
         }
         else
         {
            out.println(indent+"out.print( \" height=\\\""+attrValues.elementAt(i)+"\\\"\" );");
         }
      }


      // java.lang.PrintStream.println(hspace="...")
      i=attrNames.indexOf("hspace");
      if (i != -1)
      {
         out.println(indent+"out.print( \" hspace=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }


      // java.lang.PrintStream.println(name="...")
      i=attrNames.indexOf("name");
      if (i != -1)
      {
         out.println(indent+"out.print( \" name=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }


      // java.lang.PrintStream.println(vspace="...")
      i=attrNames.indexOf("vspace");
      if (i != -1)
      {
         out.println(indent+"out.print( \" vspace=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }


      // java.lang.PrintStream.println(title="...")
      i=attrNames.indexOf("title");
      if (i != -1)
      {
         out.println(indent+"out.print( \" title=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }


      // java.lang.PrintStream.println(width="...")
      i=attrNames.indexOf("width");
      if (i != -1)
      {
         if (((Boolean)attrIsRTAttr.elementAt(i)).booleanValue())
         {
            out.println(indent+"out.print( \" width=\\\"\" + String.valueOf( "+attrValues.elementAt(i)+" ) + \"\\\"\" );");
         }
         else
         {
            out.println(indent+"out.print( \" width=\\\""+attrValues.elementAt(i)+"\\\"\" );");
         }
      }


      // java.lang.PrintStream.println(codebase="...")
      i=attrNames.indexOf("iepluginurl");
      // The iepluginurl attribute is written as the OBJECT codebase, separate from the
      // java_codebase PARAM below.
      if (i != -1)
      {
         out.println(indent+"out.print( \" codebase=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }


      // complete opening OBJECT tag
      out.println(indent+"out.println( \">\" );");


      // java.lang.PrintStream.println(<PARAM name="java_code" ...>)
      i=attrNames.indexOf("code");
      // code and codebase are looked up without a -1 check, because validateAttributes has already
      // required them.
      out.println(indent+"out.println( \"<PARAM name=\\\"java_code\\\" value=\\\""+attrValues.elementAt(i)+"\\\">\" );");


      // java.lang.PrintStream.println(<PARAM name="java_codebase" ...>)
      i=attrNames.indexOf("codebase");
      out.println(indent+"out.println( \"<PARAM name=\\\"java_codebase\\\" value=\\\""+attrValues.elementAt(i)+"\\\">\" );");


      // java.lang.PrintStream.println(<PARAM name="type" ...>)
      i=attrNames.indexOf("type");
      // type is known to be either "applet" or "bean", so any value other than "applet" selects
      // the bean MIME type.
      if (((String)attrValues.elementAt(i)).equals("applet"))
      {
         out.println(indent+"out.println( \"<PARAM name=\\\"type\\\" value=\\\"application/x-java-applet;version="+plugin_version+"\\\">\" );");
      }
      else
      {
         out.println(indent+"out.println( \"<PARAM name=\\\"type\\\" value=\\\"application/x-java-bean;version="+plugin_version+"\\\">\" );");
      }


      // java.lang.PrintStream.println(<PARAM name="archive" ...>)
      i=attrNames.indexOf("archive");
      if (i != -1)
      {
         out.println(indent+"out.println( \"<PARAM name=\\\"archive\\\" value=\\\""+attrValues.elementAt(i)+"\\\">\" );");
      }


      // java.lang.PrintStream.println(<PARAM name="name" ...>)
      i=attrNames.indexOf("name");
      if (i != -1)
      {
         out.println(indent+"out.println( \"<PARAM name=\\\"name\\\" value=\\\""+attrValues.elementAt(i)+"\\\">\" );");
      }


      // write out <PARAM> tags
      for (int j=0; j < paramNames.size(); j++)
      {
         String value=(String)paramValues.elementAt(j);
         Boolean isRTAttr=(Boolean)paramIsRTAttr.elementAt(j);

         if (isRTAttr.booleanValue())
         {
            out.println(indent+"out.println( \"<PARAM name=\\\""+paramNames.elementAt(j)+"\\\" value=\\\"\" + String.valueOf( "+value+" ) + \"\\\">\" );");
         }
         else
         {
            out.println(indent+"out.println( \"<PARAM name=\\\""+paramNames.elementAt(j)+"\\\" value=\\\""+value+"\\\">\" );");
         }
      }


      // COMMENT tag
      out.println(indent+"out.println( \"<COMMENT>\" );");


      // <EMBED>
      i=attrNames.indexOf("type");
      if (((String)attrValues.elementAt(i)).equals("applet"))
      {
         out.println(indent+"out.print( \"<EMBED type=\\\"application/x-java-applet;version="+plugin_version+"\\\"\" );");
      }
      else
      {
         out.println(indent+"out.print( \"<EMBED type=\\\"application/x-java-bean;version="+plugin_version+"\\\"\" );");
      }

      // The EMBED tag repeats the OBJECT attributes, but code and codebase become java_code and
      // java_codebase attributes.
      i=attrNames.indexOf("code");
      out.println(indent+"out.print( \" java_code=\\\""+attrValues.elementAt(i)+"\\\"\" );");

      i=attrNames.indexOf("codebase");
      out.println(indent+"out.print( \" java_codebase=\\\""+attrValues.elementAt(i)+"\\\"\" );");

      i=attrNames.indexOf("align");
      if (i != -1)
      {
         out.println(indent+"out.print( \" align=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      i=attrNames.indexOf("archive");
      if (i != -1)
      {
         out.println(indent+"out.print( \" archive=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      i=attrNames.indexOf("height");
      if (i != -1)
      {
         if (((Boolean)attrIsRTAttr.elementAt(i)).booleanValue())
         {
            out.println(indent+"out.print( \" height=\\\"\" + String.valueOf( "+attrValues.elementAt(i)+" ) + \"\\\"\" );");
         }
         else
         {
            out.println(indent+"out.print( \" height=\\\""+attrValues.elementAt(i)+"\\\"\" );");
         }
      }

      i=attrNames.indexOf("hspace");
      if (i != -1)
      {
         out.println(indent+"out.print( \" hspace=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      i=attrNames.indexOf("name");
      if (i != -1)
      {
         out.println(indent+"out.print( \" name=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      i=attrNames.indexOf("vspace");
      if (i != -1)
      {
         out.println(indent+"out.print( \" vspace=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      i=attrNames.indexOf("title");
      if (i != -1)
      {
         out.println(indent+"out.print( \" title=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      i=attrNames.indexOf("width");
      if (i != -1)
      {
         if (((Boolean)attrIsRTAttr.elementAt(i)).booleanValue())
         {
            out.println(indent+"out.print( \" width=\\\"\" + String.valueOf( "+attrValues.elementAt(i)+" ) + \"\\\"\" );");
         }
         else
         {
            out.println(indent+"out.print( \" width=\\\""+attrValues.elementAt(i)+"\\\"\" );");
         }
      }

      // nspluginurl is written as the EMBED pluginspage attribute.
      i=attrNames.indexOf("nspluginurl");
      if (i != -1)
      {
         out.println(indent+"out.print( \" pluginspage=\\\""+attrValues.elementAt(i)+"\\\"\" );");
      }

      // write out paramName="paramValue" for each param tag
      for (int j=0; j < paramNames.size(); j++)
      {
         String paramValue=(String)paramValues.elementAt(j);

         // A runtime-expression value is spliced in as Java code wrapped in String.valueOf, as in
         // the PARAM tags above.
         if (((Boolean)paramIsRTAttr.elementAt(j)).booleanValue())
         {
            out.println(indent+"out.print( \" "+paramNames.elementAt(j)+"=\\\"\" + String.valueOf( "+paramValue+" ) + \"\\\"\" );");
         }
         else
         {
            out.println(indent+"out.print( \" "+paramNames.elementAt(j)+"=\\\""+paramValue+"\\\"\" );");
         }
      }

      out.println(indent+"out.println( \">\" );");

      // <NOEMBED>
      out.println(indent+"out.println( \"<NOEMBED>\" );");
      out.println(indent+"out.println( \"</COMMENT>\" );");

      if (fallback != null)
      {
         // Escaping turns the stored fallback text into a Java string literal that the generated
         // code prints.
         out.println(indent+"out.println( \""+JSP10Tag.escapeTemplateData(fallback)+"\" );");
      }
      out.println(indent+"out.println( \"</NOEMBED></EMBED>\" );");

      // complete closing tag for plugin tag
      out.println(indent+"out.println( \"</OBJECT>\" );");


   }

}
