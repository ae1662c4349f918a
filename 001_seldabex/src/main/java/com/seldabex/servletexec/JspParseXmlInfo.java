/*
 * Carries the state a tag's parseXml method needs when the page is an XML document: the tag's DOM
 * node, the servlet doing the parsing, the request, the file name and the root node location.
 * JspParamTag and JspParamsTag look at the first child of currentNode to find a body. They pass
 * req, isTagFile, filename and rootNodeLocation on to parseXmlBodyNode. The constructors chain to
 * the ten-argument one, which alone assigns every field.
 */
package com.seldabex.servletexec;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;

public final class JspParseXmlInfo extends ParseInfo
{
   public HttpServletRequest req;
   /**
    * The element being parsed. If it has no first child, JspParamTag and JspParamsTag skip body
    * parsing.
    */
   public Node currentNode;
   public JspServlet jspServlet;
   public boolean isTagFile;
   public String filename;
   public JspElementNodeLocation rootNodeLocation;

   public JspParseXmlInfo(ApplicationInfo info, HttpServletRequest req,
                          JspParsedPage parsedPage, Node currentNode,
                          JspServlet jspServlet, boolean isTagFile,
                          String filename, JspElementNodeLocation rootNodeLocation)
   {
      // Taking the prefix from parsedPage dereferences it, so constructors without a prefix
      // argument need a non-null parsedPage.
      this(info, req, parsedPage, currentNode, jspServlet, isTagFile, filename,
           rootNodeLocation, parsedPage.prefix);
   }

   public JspParseXmlInfo(ApplicationInfo info, HttpServletRequest req,
                          JspParsedPage parsedPage, JspTagLibraryInfo tagLibInfo,
                          Node currentNode, JspServlet jspServlet, boolean isTagFile,
                          String filename, JspElementNodeLocation rootNodeLocation)
   {
      this(info, req, parsedPage, tagLibInfo, currentNode, jspServlet, isTagFile,
           filename, rootNodeLocation, parsedPage.prefix);
   }

   public JspParseXmlInfo(ApplicationInfo info, HttpServletRequest req,
                          JspParsedPage parsedPage, Node currentNode,
                          JspServlet jspServlet, boolean isTagFile,
                          String filename, JspElementNodeLocation rootNodeLocation,
                          String prefix)
   {
      this(info, req, parsedPage, null, currentNode, jspServlet, isTagFile, filename,
           rootNodeLocation, prefix);
   }

   public JspParseXmlInfo(ApplicationInfo info, HttpServletRequest req,
                          JspParsedPage parsedPage, JspTagLibraryInfo tagLibInfo,
                          Node currentNode, JspServlet jspServlet, boolean isTagFile,
                          String filename, JspElementNodeLocation rootNodeLocation,
                          String prefix)
   {
      this.info = info;
      this.req = req;
      this.parsedPage = parsedPage;
      this.tagLibInfo = tagLibInfo;
      this.currentNode = currentNode;
      this.jspServlet = jspServlet;
      this.isTagFile = isTagFile;
      this.filename = filename;
      this.rootNodeLocation = rootNodeLocation;
      this.prefix = prefix;
   }
}
