/*
 * Public parse-context fields, all null until a subclass or caller sets them.
 */
package com.seldabex.servletexec;

public abstract class ParseInfo {
    public JspParsedPage parsedPage = null;
    public String prefix = null;    

    public ApplicationInfo info = null;
    public JspTagLibraryInfo tagLibInfo = null;
}
