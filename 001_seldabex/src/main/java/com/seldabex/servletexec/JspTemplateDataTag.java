/*
 * Represents template text from a <jsp:text> element, which may be wrapped in <jsp:body>, as the
 * character range bodyBegin to bodyEnd of filedata. That range is set by the constructor, by parse
 * for standard syntax, or by parseXml for XML syntax. format emits the body, splitting it into
 * plain text segments and EL expressions according to the page's EL settings. formatXmlView writes
 * the same text as a jsp:text element with CDATA content. validTemplateExpressions checks the EL
 * in the body before it is accepted.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

import org.w3c.dom.Node;

/*
 * This JspTemplateDataTag represents the tag <jsp:text> in a Jsp
 * file; represents the template data, or flat text that's to be
 * passed to the out stream as-is.
 */

public final class JspTemplateDataTag extends JspBaseTag
{
   public JspTemplateDataTag() { }


   /**
    * SMAP source lines are computed only when generateSMAP is true. An end of -1 means the text
    * runs to the end of filedata, so the end line is taken from the last character.
    */
   public JspTemplateDataTag(
      String filedata,
      int begin,
      int end,
      boolean generateSMAP,
      int lineOffset,
	  String sourcePath
   ) {
      this.filedata = filedata;
      bodyBegin = begin;
      bodyEnd = end;
      if (generateSMAP) {
         setSourcePath(sourcePath);
         setStartLine(
            JspServlet.getLineNumber(filedata, begin) + lineOffset
         );
         if (end == -1) {
            setEndLine(
               JspServlet.getLineNumber(
                  filedata,
                  (filedata.length() -1)
               ) +
               lineOffset
            );
         }
         else {
            setEndLine(
               JspServlet.getLineNumber(filedata, end) +
               lineOffset
            );
         }
      }
   }


   /**
    * info.nextpos must point at the start of "<jsp:text>". For example, a nextpos of 10 gives a
    * bodyBegin of 20. The method returns the index just past "</jsp:text>", or -1 when an end tag
    * is missing or the EL is invalid.
    */
   public int parse(JspParseInfo info) {
      filedata = info.filedata;
      bodyBegin = info.nextpos + "<jsp:text>".length();
      int pos = filedata.indexOf("</jsp:text>", bodyBegin);
      if (pos == -1) {
         Object[] args = { "text" };
         System.out.println(MessageFormat.format(
            ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
         return -1;
      }
      // bodyEnd is the index of the last body character, so the range is inclusive. An empty
      // "<jsp:text></jsp:text>" gives bodyEnd = bodyBegin - 1.
      bodyEnd = pos - 1;

      // check for a jsp:body element wrapping the text

      int bgnBdy = bodyBegin;
      int endBdy = 0;
      // Only leading blanks, tabs and line breaks are skipped, to test whether the first real
      // content is <jsp:body>.
      while (bgnBdy < bodyEnd) {
         if (filedata.charAt(bgnBdy) == ' '
             || filedata.charAt(bgnBdy) == '\r'
             || filedata.charAt(bgnBdy) == '\n'
             || filedata.charAt(bgnBdy) == '\t') {
            bgnBdy++;
         }
         else {
            break;
         }
      }
      // Passing false to regionMatches makes this comparison case-sensitive.
      if (filedata.regionMatches(false,
                                 bgnBdy,
                                 "<jsp:body>",
                                 0,
                                 "<jsp:body>".length())) {
         bgnBdy = bgnBdy + "<jsp:body>".length();
         bodyBegin = bgnBdy;
         endBdy = filedata.indexOf("</jsp:body>", bgnBdy);
         if (endBdy == -1) {
            Object[] args = { "body" };
            System.out.println(MessageFormat.format(
               ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
            return -1;
         }
         endBdy = endBdy - 1;
         bodyEnd = endBdy;
      }
      // The EL check runs only after the final range is known, so it sees the <jsp:body> content
      // rather than the wrapper.
      if (!validTemplateExpressions(info.parsedPage)) {
        return -1;
      }
      return (pos + "</jsp:text>".length());
   }


   /**
    * filedata and the range are reset first, and parseXmlNodeForFiledata then fills them from the
    * chosen node. The first element child is used if it is a body element under any of the page's
    * JSP prefixes; otherwise the whole current node is used.
    */
   public boolean parseXml(JspParseXmlInfo info) {
      filedata = "";
      bodyBegin = 0;
      bodyEnd = -1;
      Node bodyNode = info.currentNode.getFirstChild();
      // skip to the first element child
      while (bodyNode != null)
      {
         if (bodyNode.getNodeType() != Node.ELEMENT_NODE) {
            bodyNode = bodyNode.getNextSibling();
         }
         else {
            break;
         }
      }

      if (bodyNode != null
          && bodyNode.getNodeName() != null
          && matchesXmlElement(bodyNode.getNodeName(),
                               info.parsedPage.getJspElementPrefixes(),
                               "body")) {
         if (!parseXmlNodeForFiledata(bodyNode)) {
            return false;
         }
      }
      else {
         if (!parseXmlNodeForFiledata(info.currentNode)) {
            return false;
         }
      }
      return validTemplateExpressions(info.parsedPage);
   }


   /**
    * Returns the next free jsp:id. With no body data it returns jspId unchanged and writes
    * nothing; otherwise, for example, jspId 5 writes id="5" and returns 6.
    */
   public int formatXmlView(
      StringBuffer sb,
      String prefix,
      int jspId,
      JspParsedPage parsedPage
   ) {
      String data = getBodyData();
      if (data == null) {
         return jspId;
      }
      sb.append(
         "<" + prefix + "text " +
         prefix + "id=\"" + jspId++ + "\""
      );
      // Declares an empty default namespace on the element when it is the root of an included XML
      // file.
      if (isRootElementInIncludedXmlFile) {
         sb.append(" xmlns=\"\"");
      }
      sb.append("><![CDATA[");
      sb.append(escapeForXmlView(data, true));
      sb.append("]]></" + prefix + "text>");
      sb.append(ServletExec.NL);

      return jspId;
   }


   public void format(JspFormatInfo info) {
      String data = getBodyData();
      if (data == null) {
         return;
      }

      // When directive whitespace trimming is on, a body that is only whitespace produces no
      // output.
      if (info.parsedPage.isTrimDirectiveWhitespaces()
          && data.trim().equals("")) {
         return;
      }

      // When EL is ignored, the whole body goes out as template data in one piece.
      if (info.parsedPage.ignoreEL()) {
        formatTemplateData(
           info,
           escapeTemplateData(data, true)
        );
        return;
      }

      int pos = 0;
      int nextpos = 0;

      // Each pass finds the next expression start with the scanner that matches the page's
      // deferred-syntax setting, emits the text before it, and takes the expression up to the
      // first '}'; braces are not nested. For "a ${x} b", "a " is emitted as text, then "${x}" as
      // an expression, then pos becomes 6 and the leftover " b" is emitted after the loop.
      while (pos < data.length()) {
         if (info.parsedPage.isDeferredSyntaxAsStringLiteralAllowed())  {
           nextpos = nextTemplateExpression(data, nextpos);
         }
         else {
           nextpos = nextTemplateExpressionUnifiedEL(data, nextpos);
         }
         if (nextpos == -1) {
            break;
         }
         else if (nextpos > 0) {
            // grab, escape, and append any intervening template data
            String tmpData = data.substring(pos, nextpos);
            tmpData = escapeTemplateData(
               tmpData,
               info.parsedPage.ignoreEL()
            );
            formatTemplateData(info, tmpData);
         }

         pos = nextpos;
         nextpos = data.indexOf('}', pos);
         // An expression with no closing brace stops the loop with pos at its start, so the rest
         // of the body is emitted as template data below.
         if (nextpos == -1) {
            break;
         }
         String expression = null;
         // Both branches take the text through the closing brace; the else branch covers a brace
         // that is the last character.
         if (nextpos + 1 < data.length()) {
            // grab and append the expression
            expression = data.substring(pos, nextpos + 1);
         } else {
            expression = data.substring(pos);
         }

         expression = escapeTemplateData(
           expression,
           info.parsedPage.ignoreEL()
         );

         formatExpression(info, expression);

         nextpos = nextpos + 1;
         pos = nextpos;
      }

      if (pos < data.length()) {
         // grab, escape, and append any remaining template data
         String data1 = data.substring(pos);
         data1 = escapeTemplateData(
            data1,
            info.parsedPage.ignoreEL()
         );
         formatTemplateData(info, data1);
      }
   }


   // Returns the body text, or an empty string if there is none
   public String getTemplateData() {
      String data = getBodyData();
      if (data == null)
         return "";
      else
         return data;
   }

   public void formatSMAP(JspSMAPFormatInfo info) {
      formatSMAPTag(info);
   }


   // Returns true if there are no invalid EL expressions in the tag's
   // template data
   public boolean validTemplateExpressions(JspParsedPage parsedPage) {

    // No check is needed when EL is ignored, because format then emits the body as plain text.
    if (parsedPage.ignoreEL())  {
       return true;
    }
    else {
       // Uses the same choice of scanner that format uses, so validation and output treat the same
       // text as expressions.
       if (parsedPage.isDeferredSyntaxAsStringLiteralAllowed()) {
         return validTemplateExpressions(getTemplateData(), null, null);
       }
       else {
         return validTemplateExpressionsUnifiedEL(getTemplateData(), null, parsedPage);
       }
    }
   }
}
