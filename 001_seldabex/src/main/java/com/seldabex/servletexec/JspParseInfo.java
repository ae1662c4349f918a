/*
 * Bundles what a tag's parse method needs to read the tag from JSP source text: the request, the
 * whole file text, where the tag starts, the servlet doing the parsing, and whether the page is a
 * tag file. Four constructors chain into the last one, which alone assigns the fields. When a
 * constructor is given no tagLibInfo it passes null, and when it is given no prefix it uses
 * parsedPage.prefix.
 */
package com.seldabex.servletexec;

import javax.servlet.http.HttpServletRequest;

public final class JspParseInfo extends ParseInfo
{
   public HttpServletRequest req;
   public String filedata;
   /**
    * Index in filedata where the tag starts. JspParamTag adds the length of "<jsp:param" to it to
    * reach the attributes, and passes it to getLineOffset.
    */
   public int nextpos;
   public JspServlet jspServlet;
   public boolean isTagFile;
   public String filename;

   public JspParseInfo(ApplicationInfo info, HttpServletRequest req,
                       JspParsedPage parsedPage, String filedata, int nextpos,
                       JspServlet jspServlet, boolean isTagFile, String filename)
   {
      this(info, req, parsedPage, null, filedata, nextpos, jspServlet, isTagFile, filename);
   }

   public JspParseInfo(ApplicationInfo info, HttpServletRequest req,
                       JspParsedPage parsedPage, JspTagLibraryInfo tagLibInfo,
                       String filedata, int nextpos, JspServlet jspServlet,
                       boolean isTagFile, String filename)
   {
      // Reading parsedPage.prefix here means this constructor and the first one need a non-null
      // parsedPage.
      this(info, req, parsedPage, tagLibInfo, filedata, nextpos, jspServlet,
           isTagFile, filename, parsedPage.prefix);
   }

   public JspParseInfo(ApplicationInfo info, HttpServletRequest req,
                       JspParsedPage parsedPage, String filedata, int nextpos,
                       JspServlet jspServlet, boolean isTagFile, String filename,
                       String prefix)
   {
      this(info, req, parsedPage, null, filedata, nextpos, jspServlet,
           isTagFile, filename, prefix);
   }

   public JspParseInfo(ApplicationInfo info, HttpServletRequest req,
                       JspParsedPage parsedPage, JspTagLibraryInfo tagLibInfo,
                       String filedata, int nextpos, JspServlet jspServlet,
                       boolean isTagFile, String filename, String prefix)
   {
      this.info = info;
      this.req = req;
      this.parsedPage = parsedPage;
      this.tagLibInfo = tagLibInfo;
      this.filedata = filedata;
      this.nextpos = nextpos;
      this.jspServlet = jspServlet;
      this.isTagFile = isTagFile;
      this.filename = filename;
      this.prefix = prefix;
   }
}
