/*
 * Walks a request through a list of filter names and then hands it to the target resource. Each
 * doFilter call moves the shared chainIndex past names until one maps to a Filter instance in the
 * application, then passes this chain to that filter, so the filter's own chain call resumes the
 * walk. When the names run out, the request is forwarded through the dispatcher. A failure there
 * may go to an error page configured for that exception class.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public final class SEFilterChain implements FilterChain {
    private ApplicationInfo applInfo;
    private RequestDispatcher rd;
    private Vector filters;
    /**
     * Position of the next filter name to try. It is never reset, so a chain makes one pass
     * through its filters.
     */
    private int chainIndex = 0; 

    public SEFilterChain(ApplicationInfo applInfo, RequestDispatcher rd, Vector filters) {
        this.applInfo = applInfo;
        this.rd = rd;        
        this.filters = filters;
    }       
    
    public void doFilter(ServletRequest request, ServletResponse response) 
        throws ServletException, IOException {
        boolean forward = false;
        if(chainIndex != filters.size()) {            
            Filter filter;
            while(chainIndex < filters.size()) {
                // The post-increment moves past names with no filter instance, so they are skipped
                // rather than retried.
                String name = (String)filters.elementAt(chainIndex++);
                            
                filter = (Filter)applInfo.filterInstances.get(name);
                if (filter != null) {
                    filter.doFilter(request, response, this);
                    // Returning here is correct because the filter continues the chain by calling
                    // back into this method.
                    break;
                } else if (chainIndex == filters.size()) {
                    // no more filters - process the resource itself
                    forward = true;
                }
            }            
        } else {
            forward = true;
        }       
        if (forward) {
            // With no dispatcher, the client gets a 404 page and no forward is tried.
            if (rd == null) {
                // no dispatcher for this resource
                ((HttpServletResponse)response).setStatus(404);
                response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
                response.getWriter().print(ErrorPageMsg.getMessage("FILE_NOT_FOUND_IN_APP"));
                return;
            }
            try {
                ((SERequestDispatcher)rd).forward(request, response, false); 
            } catch (Exception e) {
                // see if there's an error page for this exception type
                int i = applInfo.errorException.indexOf(e.getClass().getName());
                // errorException and errorPageForExceptionInternal are read as parallel vectors,
                // so index i picks the page for that exception. Only the exact class name matches,
                // not a superclass.
                if (i != -1) {
                    String ep = (String)applInfo.errorPageForExceptionInternal.elementAt(i);
                                             
                    rd = ((ServletContext)applInfo.getContext()).getRequestDispatcher(ep);
                    if (rd != null) {                            
                        e.printStackTrace();
                        request.setAttribute("javax.servlet.error.exception_type", e.getClass());
                        request.setAttribute("javax.servlet.error.exception", e);
                        rd.forward(request, response); 
                        return;
                    }
                }
                // Reached when no error page matches or its dispatcher is null; the original
                // exception is wrapped.
                throw new ServletException(e);
            }
        }
    }
}
