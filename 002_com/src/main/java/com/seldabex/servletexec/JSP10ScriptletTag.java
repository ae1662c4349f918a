/*
 * Holds one scriptlet's Java code and writes it out either as XML CDATA or as indented, escaped
 * source lines. The code is held as filedata together with a start index and an end index, both
 * inclusive. When the end index is -1 the code runs to the end of filedata.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

public final class JSP10ScriptletTag extends JSP10Tag
{
   public int parse( JSP10ParseInfo info )
   {
      filedata=info.filedata;
      bodyBegin=info.nextpos+"<%".length();


      int pos=filedata.indexOf("%>",bodyBegin);
      if (pos == -1)
      {
         Object[] args={ "scriptlet" };
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"),args));
         return -1;
      }
      // bodyEnd is inclusive: in "<% x; %>" at position 0, bodyBegin is 2, "%>" is at 6, bodyEnd
      // is 5, and the return value is 8.
      bodyEnd=pos-1;

      // return the next position to scan beyond this tag
      return pos+"%>".length();


   }

   public boolean parseXml( JSP10ParseXmlInfo info )
   {
      // These markers mean the whole filedata is the scriptlet code, which parseXmlNodeForFiledata
      // fills in from the node.
      filedata="";
      bodyBegin=0;
      bodyEnd=-1;
      return parseXmlNodeForFiledata(info.currentNode);
   }

   public void formatXml( StringBuffer buf, String prefix )
   {
      buf.append("<"+prefix+"scriptlet><![CDATA[");


      // write the contents of the scriptlet (without the <% and %>)
      if (bodyEnd == -1)
      {
         if (bodyBegin == 0)
         {
            buf.append(filedata);
         }
         else
         {
            buf.append(filedata.substring(bodyBegin));
         }
      }
      else
      {
         // One is added because substring's end index is exclusive and bodyEnd is inclusive.
         buf.append(filedata.substring(bodyBegin,bodyEnd+1));
      }

      buf.append("]]></"+prefix+"scriptlet>");

      buf.append(ServletExec.NL);
   }

   public void format( JSP10FormatInfo ffi )
   {
      if (bodyEnd == -1)
      {
         if (bodyBegin == 0)
         {
            // The body is passed through escapeScriptingElement before it is written as a line of
            // generated code.
            ffi.out.println(ffi.indent+JSP10Tag.escapeScriptingElement(filedata));
         }
         else
         {
            ffi.out.println(ffi.indent+JSP10Tag.escapeScriptingElement(filedata.substring(bodyBegin)));
         }
      }
      else
      {
         ffi.out.println(ffi.indent+JSP10Tag.escapeScriptingElement(filedata.substring(bodyBegin,bodyEnd+1)));
      }
   }

}
