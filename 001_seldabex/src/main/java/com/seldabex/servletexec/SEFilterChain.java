package com.seldabex.servletexec;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A FilterChain is single-use: chainIndex advances on each call, so one instance serves one
 * request pass through the filters.
 */
public final class SEFilterChain implements FilterChain {

    private ApplicationInfo applInfo;
    private RequestDispatcher rd;
    private Vector filters;
    private boolean includeFilterChain;
    private int chainIndex = 0;

    /**
     * Constructor for a forward filter chain.
     */
    public SEFilterChain (ApplicationInfo applInfo, RequestDispatcher rd, Vector filters) {
        this.applInfo = applInfo;
        this.rd = rd;
        this.filters = filters;
        includeFilterChain = false;
    }

    /**
     * Constructor for an include (includeFilterChain true) or forward filter chain.
     */
    public SEFilterChain (ApplicationInfo applInfo, RequestDispatcher rd, Vector filters, boolean includeFilterChain) {
        this.applInfo = applInfo;
        this.rd = rd;
        this.filters = filters;
        this.includeFilterChain = includeFilterChain;
    }

    /**
     * Execute the chain of filters.
     *
     * Each call invokes the doFilter() method of the next filter in the chain;
     * once all filters have been processed, the target resource is processed.
     * Each doFilter() method can choose to pass the request and
     * response on to the next filter or end the processing of the request.
     */
    public void doFilter (ServletRequest request, ServletResponse response)
    throws ServletException, IOException {        
        boolean processResource = false;
        
        // Filter names with no instance in filterInstances are skipped. If the last name has none,
        // the target resource is processed without any filter running.
        if ( chainIndex != filters.size() ) {
           // still can process filters
            while ( chainIndex < filters.size() )  {
                String filterName = (String)filters.elementAt( chainIndex );
                chainIndex++;

                Filter filter = (Filter)applInfo.filterInstances.get( filterName );
                
                if (filter != null) {
                    // The filter calls back into this chain to continue; break stops this call
                    // from also running later filters or the resource.
                    filter.doFilter(request, response, this);
                    break;
                }
                else if (chainIndex == filters.size()) {
                  // reached the last filter
                    processResource = true;
                }
            }
        }
        else {
           // all the filters have been processed
            processResource = true;
        }

        // processResource is false after a filter has been invoked; the resource is then reached
        // only through that filter's own call to doFilter.
        if (processResource) {
           // finished processing filters, now process actual target
           // since there may be no filters, also handle servlet here
            if (rd == null) {
                // Without a dispatcher the request gets a 404. This expects the wrapped response
                // to unwrap to the container's Response.
                Response origResponse = (Response)SERequestDispatcher.getWrappedResponse(response);
                ApplicationInfo appInfo = origResponse.getApplicationInfo();
                appInfo.return404((HttpServletRequest)request, (HttpServletResponse)response);
                return;
            }
            try {
                if (includeFilterChain) {
                    ((SERequestDispatcher)rd).include(request, response, true);
                }
                else {
                    ((SERequestDispatcher)rd).internalForward(request, response, false);
                }
            }
            catch (Throwable t) {
                // A matching exception error page is forwarded to; otherwise the throwable is
                // rethrown wrapped in a ServletException.
                int i = applInfo.getErrorHandlerIndex(t);

                if (i != -1) {
                    String location = (String)applInfo.errorPageForExceptionInternal.elementAt(i);
                    rd = applInfo.getContext().getRequestDispatcher(location, request);

                    if (rd != null) {
                        t.printStackTrace();
                        request.setAttribute("javax.servlet.error.request_uri", ((HttpServletRequest)request).getRequestURI());
                        request.setAttribute("javax.servlet.error.exception_type", t.getClass());
                        if (t.getMessage() != null)
                            request.setAttribute("javax.servlet.error.message", t.getMessage());
                        request.setAttribute("javax.servlet.error.exception", t);
                        ((SERequestDispatcher)rd).internalForward(request, response);
                        return;
                    }
                }

                throw new ServletException(t);
            }
        }
    }
    
}
