package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Holds a jsp:params element and collects the name/value pairs of its jsp:param children into
 * parallel lists.
 */
public final class JspParamsTag extends JspBaseTag
{
   /** Parses this tag's body or information.
    * @param info  Contains various data needed for parsing
    * @return false if an error occurred
    */
   public boolean parseXml(JspParseXmlInfo info)
   {
      Node childNode = info.currentNode.getFirstChild();

      // An empty jsp:params adds no parameters and is not an error.
      if (childNode == null) {
         return true;
      }

      // Parse XML body node (could only be jsp:param)

      parsedBody = new JspParsedPage(info.parsedPage);

      // Only the tags in xmlAttrBodyParamTags are accepted, so the body can contain only
      // jsp:param.
      if (!info.jspServlet.parseXmlBodyNode(info.req,
                                            childNode,
                                            parsedBody,
                                            info.isTagFile,
                                            info.filename,
                                            JspServlet.xmlAttrBodyParamTags,
                                            sourcePath,
                                            info.rootNodeLocation,
                                            functionMapperName)) {
         return false;
      }

      // Retrieve the parameters from the param tags

      for (int i = 0; i < parsedBody.getParamTagSize(); i++)
      {
         JspParamTag tag = parsedBody.getParamTag(i);
         tag.addParameter(paramNames, paramValues, paramIsRTAttr, paramIsELAttr, paramIsAttrTag);
      }

      return true;
   }

   /** Parses this tag's body or information.
    * @param info  Contains various data needed for parsing
    * @return the position where parsing stopped, -1 if an error occurred
    */
   public int parse(JspParseInfo info)
   {
      this.filedata = info.filedata;

      // "<jsp:params>".length() - 1 skips "<jsp:params", leaving bodyBegin on the ">" or on
      // whitespace before it.
      bodyBegin = info.nextpos + "<jsp:params>".length() - 1;

      StringBuffer hasBodyFlag = new StringBuffer();

      // Determine if flag is set for the <params> tag to have a closing </params> tag

      int pos = findClosingTag(bodyBegin, hasBodyFlag);

      if (pos == -1)
      {
         Object[] args = {"params"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
         return -1;
      }

      // A self-closing jsp:params has no body and so adds no parameters.
      if (!hasBodyFlag.toString().equalsIgnoreCase("true"))
      {
         // Return postion after the closing ">"

         return (pos + 1);
      }

      bodyBegin = pos + 1;
      // The first "</jsp:params>" after the opening tag ends the body.
      bodyEnd = filedata.indexOf("</jsp:params>", bodyBegin);

      if (bodyEnd == -1)
      {
         Object[] args = {"params"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
         return -1;
      }

      parsedBody = new JspParsedPage(info.parsedPage);
      parsedBody.setEncoding(info.parsedPage.getEncoding());

      try
      {
         int lineOffset = getLineOffset(info.jspServlet, info.nextpos);
         if (!info.jspServlet.parseTagBody(info.req,
                                           filedata.substring(bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()),
                                           parsedBody,
                                           info.isTagFile,
                                           info.filename,
                                           JspServlet.attrBodyParamTags,
                                           JspServlet.attrBodyParamTagClass,
                                           lineOffset,
                                           sourcePath))
            return -1;
      }
      catch (UnsupportedEncodingException e)
      {
         ServletExec.logException(e);
         return -1;
      }

      // Retrieve the parameters from the param tags

      for (int i = 0; i < parsedBody.getParamTagSize(); i++)
      {
         JspParamTag tag = parsedBody.getParamTag(i);
         tag.addParameter(paramNames, paramValues, paramIsRTAttr, paramIsELAttr, paramIsAttrTag);
      }

      // Return postion after the closing "</params>"

      bodyEnd--;
      return (bodyEnd + 1 + "</jsp:params>".length());
   }

   public int formatXmlView(StringBuffer sb, 
                            String prefix,
                            int jspId,
                            JspParsedPage parsedPage)
   {
      sb.append("<" + prefix + "params" + " " +
                prefix + "id" + "=\"" + jspId++ + "\" ");

      if (isRootElementInIncludedXmlFile) {
         sb.append("xmlns" + "=\"\" ");
      }

      // parsedBody is null when the element had no body, so the XML view writes a self-closing
      // tag.
      if (parsedBody != null)
      {
         sb.append(">");
         sb.append(ServletExec.NL);

         for (int i = 0; i < parsedBody.getValidatePageTagSize(); i++)
         {
            jspId = parsedBody.getValidatePageTag(i).formatXmlView(sb, prefix, jspId, parsedBody);
         }

         sb.append("</" + prefix + "params" + ">");
      }
      else
         sb.append("/>");

      sb.append(ServletExec.NL);
      return jspId;
   }

   public void format(JspFormatInfo info)
   {
   }

   /** Adds the parameters in this tag to lists which will be used to configure a tag handler.
    * @param names List of parameter names
    * @param values List of parameter values
    * @param isRTAttr List indicating which values are from a request-time attribute
    * @param isELAttr List indicating which values are from an EL expression
    * @param isAttrTag List indicating which values are from a JspParsedPage
    */
   public void addParameters(Vector names, Vector values, 
                             Vector isRTAttr, Vector isELAttr,
                             Vector isAttrTag)
   {
      // Add the name, value, and java.lang.Boolean object to the respective vectors

      for (int i = 0; i < paramNames.size(); i++)
      {
         names.addElement(paramNames.elementAt(i));
         values.addElement(paramValues.elementAt(i));
         isRTAttr.addElement(paramIsRTAttr.elementAt(i));
         isELAttr.addElement(paramIsELAttr.elementAt(i));
         isAttrTag.addElement(paramIsAttrTag.elementAt(i));
      }
   }
}
