package com.seldabex.servletexec;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * Holds one jsp:param element: a single name and a single value, handed on to the enclosing tag
 * through addParameter.
 */
public final class JspParamTag extends JspBaseTag
{
   private String attrName = null;
   private Object attrValue = null;
   private boolean attrValueIsReqTimeAttr = false;
   private boolean attrValueIsELAttr = false;
   private boolean attrValueIsParsedPage = false;

   /** Parses this tag's body or information.
    * @param info  Contains various data needed for parsing
    * @return false if an error occurred
    */
   public boolean parseXml(JspParseXmlInfo info)
   {
      // The attributes must be extracted before the body is walked, since the jsp:attribute tags
      // found there receive these lists.
      if (!extractXmlAttributes(info)) {
         return false;
      }

      Node childNode = info.currentNode.getFirstChild();

      // An element with no children has only its own attributes to check.
      if (childNode == null) {
         return storeAttributes(true);
      }

      // Parse XML body node (could be jsp:attribute or other JSP tags)

      parsedBody = new JspParsedPage(info.parsedPage);

      // Only the tags listed in xmlAttrBodyTags are accepted in the body; a failure there aborts
      // the whole element.
      if (!info.jspServlet.parseXmlBodyNode(info.req,
                                            childNode,
                                            parsedBody,
                                            info.isTagFile,
                                            info.filename,
                                            JspServlet.xmlAttrBodyTags,
                                            sourcePath,
                                            info.rootNodeLocation,
                                            functionMapperName))
      {
         return false;
      }

      // Add this tag's attributes to the jsp:attribute tags found in the body

      if ((parsedBody.getServiceTagSize() > 0)
       || (parsedBody.getAttributeTagSize() > 0))
      {
         // Each jsp:attribute child adds itself into the same attribute lists, so storeAttributes
         // sees them alongside the plain attributes.
         for (int i = 0; i < parsedBody.getAttributeTagSize(); i++)
         {
            JspAttributeTag tag = parsedBody.getAttributeTag(i);
            tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag);
         }
      }

      return storeAttributes(true);
   }

   /** Parses this tag's body or information.
    * @param info  Contains various data needed for parsing
    * @return the position where parsing stopped, -1 if an error occurred
    */
   public int parse(JspParseInfo info)
   {
      this.filedata = info.filedata;

      // Find the attributes in the param tag and extract them

      bodyBegin = info.nextpos + "<jsp:param".length();

      StringBuffer hasBodyFlag = new StringBuffer();

      // findClosingTag returns the position of the closing ">" and writes "true" into hasBodyFlag
      // when the tag is not self-closing.
      int pos = findClosingTag(bodyBegin, hasBodyFlag);

      if (pos == -1)
      {
         Object[] args = {"param"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
         return -1;
      }

      if (!extractAttributes(filedata.substring(bodyBegin, pos),
                             info.parsedPage.getScriptingInvalid(),
                             info.parsedPage.ignoreEL(),
                             null))
         return -1;

      // Determine if flag is set for the <param> tag to have a closing </param> tag

      if (!hasBodyFlag.toString().equalsIgnoreCase("true"))
      {
         if (!storeAttributes(false))
            return -1;

         // Return postion after the closing ">"

         return (pos + 1);
      }

      // The body starts after the ">" and ends at the first "</jsp:param>"; nested param elements
      // would end it early.
      bodyBegin = pos + 1;
      bodyEnd = filedata.indexOf("</jsp:param>", bodyBegin);

      if (bodyEnd == -1)
      {
         Object[] args = {"param"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
         return -1;
      }

      parsedBody = new JspParsedPage(info.parsedPage);
      // The body is re-encoded to bytes with the page encoding so that parseTagBody decodes it the
      // same way.
      parsedBody.setEncoding(info.parsedPage.getEncoding());

      try
      {
         // The line offset keeps line numbers in body errors relative to the whole file.
         int lineOffset = getLineOffset(info.jspServlet, info.nextpos);
         if (!info.jspServlet.parseTagBody(info.req,
                                           filedata.substring(bodyBegin, bodyEnd).getBytes(parsedBody.getEncoding()),
                                           parsedBody,
                                           info.isTagFile,
                                           info.filename,
                                           JspServlet.attrBodyTags,
                                           JspServlet.attrBodyTagClass,
                                           lineOffset,
                                           sourcePath))
            return -1;
      }
      catch (UnsupportedEncodingException e)
      {
         ServletExec.logException(e);
         return -1;
      }

      // Add this tag's attributes to the jsp:attribute tags found in the body

      if ((parsedBody.getServiceTagSize() > 0)
       || (parsedBody.getAttributeTagSize() > 0))
      {
         for (int i = 0; i < parsedBody.getAttributeTagSize(); i++)
         {
            JspAttributeTag tag = parsedBody.getAttributeTag(i);
            tag.addAttribute(attrNames, attrValues, attrIsRTAttr, attrIsELAttr, attrIsAttrTag);
         }
      }

      if (!storeAttributes(false))
         return -1;

      // Return postion after the closing "</param>"

      bodyEnd--;
      return (bodyEnd + 1 + "</jsp:param>".length());
   }

   /**
    * Validates the collected attributes and keeps exactly one name and one value; usesXmlSyntax is
    * true only from parseXml, where xmlns attributes are allowed.
    */
   private boolean storeAttributes(boolean usesXmlSyntax)
   {
      boolean trimSet = false;

      // Retrieve the name and value attribute

      if (attrNames.size() < 2)
      {
         Object[] args = {"param", "name", "value"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED2"), args));
         return false;
      }

      for (int i = 0; i < attrNames.size(); i++)
      {
         String name = (String)attrNames.elementAt(i);
         boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(i)).booleanValue();
         boolean isELAttr = ((Boolean)attrIsELAttr.elementAt(i)).booleanValue();
         boolean isAttrTag = ((Boolean)attrIsAttrTag.elementAt(i)).booleanValue();

         String value = null;

         // A jsp:attribute body that is not request-time yields its template text; a request-time
         // one leaves value null here.
         if (!isAttrTag)
            value = (String)attrValues.elementAt(i);
         else if (!isRTAttr) {
            JspAttributeTag tag = (JspAttributeTag)attrValues.elementAt(i);
            value = tag.getTemplateData();
         }

         if (name.equals("name"))
         {
            if (attrName != null) {
               Object[] args = {"param", "name"};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
               return false;
            }

            // The name must be known at translation time, so a request-time name is rejected.
            if (isRTAttr) {
               Object[] args = {"param", "name"};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
               return false;
            }

            attrName = value;
         }
         else if (name.equals("value"))
         {
            // Checked before assignment so a duplicate value attribute fails instead of silently
            // replacing the first.
            if (attrValue != null) {
               Object[] args = {"param", "value"};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE2"), args));
               return false;
            }

            if (value != null) {
               attrValue = value;
               attrValueIsReqTimeAttr = isRTAttr;
               attrValueIsELAttr = isELAttr;
            }
            else {
               // Store JspParsedPage instead of value

               attrValue = attrValues.elementAt(i);
               attrValueIsParsedPage = true;
               attrValueIsReqTimeAttr = true;
            }
         }
         // Only jspx files can have xmlns:ns
         else if (name.startsWith("xmlns:")
               || name.equals("xmlns"))
         {
            if (!usesXmlSyntax) {
               Object[] args = {"param", name};
               System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
               return false;
            }
         }
         else
         {
            Object[] args = {"param", name};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
            return false;
         }
      }

      // Both checks run after the loop so that an element with two attributes but, say, two xmlns
      // declarations still fails.
      if (attrName == null) {
         Object[] args = {"param", "name"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
         return false;
      }

      if (attrValue == null) {
         Object[] args = {"param", "value"};
         System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED1"), args));
         return false;
      }

      return true;
   }

   public int formatXmlView(StringBuffer sb, 
                            String prefix,
                            int jspId,
                            JspParsedPage parsedPage)
   {
      // jspId is incremented after use, so this element takes the current id and its children
      // start from the next one.
      sb.append("<" + prefix + "param" + " " +
                prefix + "id" + "=\"" + jspId++ + "\" ");

      // The root element of an included XML file resets the default namespace.
      if (isRootElementInIncludedXmlFile) {
         sb.append("xmlns" + "=\"\" ");
      }

      formatAttributesForXmlView(sb, parsedPage.ignoreEL());

      if (parsedBody != null)
      {
         sb.append(">");
         sb.append(ServletExec.NL);

         for (int i = 0; i < parsedBody.getValidatePageTagSize(); i++)
         {
            jspId = parsedBody.getValidatePageTag(i).formatXmlView(sb, prefix, jspId, parsedBody);
         }

         sb.append("</" + prefix + "param" + ">");
      }
      else
         sb.append("/>");

      sb.append(ServletExec.NL);
      return jspId;
   }

   /** Formats the tag.
    * @param info  Contains various data needed for formatting
    */
   public void format(JspFormatInfo info)
   {
   }

   /** Adds this parameter to lists which will be used to configure a tag handler.
    * @param names List of parameter names
    * @param values List of parameter values
    * @param isRTAttr List indicating which values are from a request-time attribute
    * @param isELAttr List indicating which values are from an EL expression
    * @param isAttrTag List indicating which values are from a JspParsedPage
    */
   public void addParameter(Vector names, Vector values, Vector isRTAttr, Vector isELAttr, Vector isAttrTag)
   {
      names.addElement(attrName);
      values.addElement(attrValue);

      if (attrValueIsReqTimeAttr) {
         isRTAttr.addElement(Boolean.TRUE);
      }
      else {
         isRTAttr.addElement(Boolean.FALSE);
      }

      if (attrValueIsELAttr) {
         isELAttr.addElement(Boolean.TRUE);
      }
      else {
         isELAttr.addElement(Boolean.FALSE);
      }

      if (attrValueIsParsedPage) {
         isAttrTag.addElement(Boolean.TRUE);
      }
      else {
         isAttrTag.addElement(Boolean.FALSE);
      }
   }
}
