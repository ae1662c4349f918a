package com.seldabex.servletexec;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * The javax.servlet.jsp.JspFactory is the abstract factory class used by
 * jsp implementation classes to obtain implementation dependent objects.
 * Some jsp objects are only available during request servicing, so this
 * class allows the container to supply the <code>PageContext</code> object
 * when <code>JspFactory.getPageContext( )</code> is called.
 *
 * @see       javax.servlet.jsp.JspFactory
 * @see       javax.servlet.jsp.PageContext
 */
final public class JspFactory extends javax.servlet.jsp.JspFactory {

    /**
     * Constructor for the JspFactory object
     */
    JspFactory() {
    }

    /**
     * This method is invoked by the container to get a PageContext
     * object.
     *
     * @param servlet the Servlet instance
     * @param request the ServletRequest object
     * @param response the ServletReponse object
     * @param errorPageURL the URL of the error page (if any) else null
     * @param needsSession whether this page needs to maintain session state
     * @param buffer the output buffer size of this page
     * @param autoflush true if automatic flushing happens for buffer overflow
     * @return              The pageContext value
     */
    public final PageContext getPageContext(Servlet servlet,
            ServletRequest request, ServletResponse response,
            String errorPageURL, boolean needsSession, int buffer,
            boolean autoflush) {
        // An IOException from initialize is discarded and the context is still returned, possibly
        // only partly set up.
        JspPageContext pc = new JspPageContext();
        try {
            pc.initialize(servlet, request, response, errorPageURL,
                    needsSession, buffer, autoflush);
        } catch (IOException e) {
        }
        return pc;
    }

    /**
     * Releases the PageContext object by calling
     * <code>PageContext.release( )</code>.
     */
    public final void releasePageContext(PageContext pc) {
        pc.release();
    }

    /**
     * Returns meta information about this JSP implementation.
     */
    public final javax.servlet.jsp.JspEngineInfo getEngineInfo() {
        return new JspEngineInfo();
    }

    @Override
    public javax.servlet.jsp.JspApplicationContext
            getJspApplicationContext(ServletContext context) {
        // One JspApplicationContext per ServletContext is taken from getInstance rather than
        // created here.
        return JspApplicationContext.getInstance(context);
    }
}
