package com.seldabex.servletexec;

import java.io.PrintStream;

final public class JSP10FormatInfo
{
    public InfoIntf                 info;          // Context information for the formatting phase
    public PrintStream              out;           // Stream to which code is printed
    public String                   indent;        // String used to format the code
    /**
     * Null when the element sits directly in the page rather than inside another tag.
     */
    public String                   parent;        // Name of the containing JSP10Tag
                                                   // (if object is contained, not null)
    public JSP10ParsedPage          parsedPage;    // Reference back to object model
    public JSP10Servlet             jsp10servlet;  // Reference back to JSP10Servlet

    //Constructor for objects contained in JSP10Tag objects
    public JSP10FormatInfo(InfoIntf info,
                           PrintStream out,
                           String indent,
                           JSP10ParsedPage parsedPage,
                           JSP10Servlet jsp10servlet,
                           String parent)
    {
        this.info = info;
        this.out = out;
        this.indent = indent;
        this.parsedPage = parsedPage;
        this.jsp10servlet = jsp10servlet;
        this.parent = parent;
    }

    //Constructor for objects contained in JSP10ParsedPage objects
    public JSP10FormatInfo(InfoIntf info,
                           PrintStream out,
                           String indent,
                           JSP10ParsedPage parsedPage,
                           JSP10Servlet jsp10servlet)
    {
        this.info = info;
        this.out = out;
        this.indent = indent;
        this.parsedPage = parsedPage;
        this.jsp10servlet = jsp10servlet;
        // Page-level elements have no containing tag.
        this.parent = null;
    }
}
