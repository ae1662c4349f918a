package com.seldabex.servletexec;

/**
 * Holds the begin and end indexes of a run of HTML in a JSP file.
 */
final public class JSP10HTMLInfo
{
    //--- Beginning index of HTML
    public int begin;

    //--- End of the HTML.
    public int end;

    /**
     * Constructor for a case.
     *
     * @param begin <code>int</code> which indicates the beginning index of
     *      the HTML in the JSP file
     * @param end <code>int</code> which indicates the ending index of the HTML
     *      in the JSP file.
     */
    public JSP10HTMLInfo(int begin, int end)
    {
        // The same inclusive or exclusive convention must be used for begin and end by every
        // reader of this object; the class itself enforces no order between them.
        this.begin = begin;
        this.end = end;
    }
}
