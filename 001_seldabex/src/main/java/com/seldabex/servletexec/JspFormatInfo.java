package com.seldabex.servletexec;

import java.io.PrintStream;

/**
 * When processing a JSP page, we produce a corresponding Java source file.
 * For each tag in the JSP page, however, there is a corresponding bit of
 * Java code in the Java source file.  Thus there is a relationship between
 * line numbers of the JSP pages source and the Java source.  This class is
 * used to maintain state about the Java source file being created for each
 * tag.  This is a syntactic shorthand for each format() method.
 */
public final class JspFormatInfo 
{
    public String  attrName;
    /**
     * Line reached so far in the generated Java source; tags record it before and after formatting
     * to map JSP lines to Java lines.
     */
    public int     currentFormatLine;
    public boolean isTagFile;
    public String  jfilename      = null;
    /**
     * Counter for ids in generated output; starts at 1.
     */
    public int     jspId          = 1;
    public String  jspIdPrefix    = null;
    public JspParsedPage  parsedPage;
    public PrintStream out;
    public JspServlet     jspServlet;
    public ApplicationInfo info;
    public String  indent;
    public String  parent;
    /**
     * Name of the page context expression written into generated code; every forward and
     * findAttribute call uses it.
     */
    public String  pageContext    = "pageContext";
    public String  simpleParent;

    /**
     * The fullest constructor; used when the code being formatted belongs to a named attribute, so
     * attrName is kept.
     */
    public JspFormatInfo (ApplicationInfo info,
                          PrintStream     out,
                          String          indent, 
                          JspParsedPage   parsedPage,
                          JspServlet      jspServlet, 
                          boolean         isTagFile,
                          int             currentFormatLine,
                          String          parent,
                          String          attrName) 
    {
        this.info              = info;
        this.out               = out;
        this.indent            = indent;
        this.parsedPage        = parsedPage;
        this.jspServlet        = jspServlet;
        this.isTagFile         = isTagFile;
        this.currentFormatLine = currentFormatLine;
        this.parent            = parent;
        this.simpleParent      = null;
        this.attrName          = attrName;
    }

    //
    // The passed in 'parent' parameter may be null.
    //
    public JspFormatInfo (ApplicationInfo info,
                          PrintStream     out,
                          String          indent, 
                          JspParsedPage   parsedPage,
                          JspServlet      jspServlet,
                          boolean         isTagFile, 
                          int             currentFormatLine, 
                          String          parent )
    {
        this.info              = info;
        this.out               = out;
        this.indent            = indent;
        this.parsedPage        = parsedPage;
        this.jspServlet        = jspServlet;
        this.isTagFile         = isTagFile;
        this.currentFormatLine = currentFormatLine;
        this.parent            = parent;
        this.simpleParent      = null;
        this.attrName          = null;
    }

    /**
     * No parent and no attribute name; both are left null, as is simpleParent.
     */
    public JspFormatInfo (ApplicationInfo info,
                          PrintStream     out,
                          String          indent, 
                          JspParsedPage   parsedPage,
                          JspServlet      jspServlet, 
                          boolean         isTagFile,
                          int             currentFormatLine )
    {
        this.info              = info;
        this.out               = out;
        this.indent            = indent;
        this.parsedPage        = parsedPage;
        this.jspServlet        = jspServlet;
        this.isTagFile         = isTagFile;
        this.currentFormatLine = currentFormatLine;
        this.parent            = null;
        this.simpleParent      = null;
        this.attrName          = null;
    }

}
