/*
 * Dispatches a request inside an application to either a servlet, found by the first entry of the
 * name list, or a static file, for both forward and include. Forward and include each put the
 * target's ApplicationInfo on the unwrapped request, fire request initialized and destroyed events
 * when the context path differs, and put the caller's ApplicationInfo back in a finally block.
 * Before dispatching, they find the filter mappings for the matching dispatcher type for the URI
 * path and cache them per path in the ApplicationInfo. When mappings match, they run an
 * SEFilterChain that is given this dispatcher; otherwise they call the target directly. Servlet
 * targets rewrite parts of the request state only for the duration of the call, while static
 * targets stream the file, sometimes through a per-path byte cache.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* This class is an implementation of the request dispatcher interface
*
*/

public final class SERequestDispatcher implements RequestDispatcher
{
    /**
     * Used only by includeServlet, which sets it as the include path_info attribute when it is
     * non-empty.
     */
    private String pathInfo;
    /**
     * Holds the text after the first '?' of the constructor's URI. It is null when there was no
     * '?' and empty when the '?' came last.
     */
    private String queryString;
    /**
     * Holds the URI path without its query string, relative to the target context. Code prepends
     * the target context path to it when building a URI. It is also the key into all three
     * filter-chain caches and the input for the real path and MIME type lookups.
     */
    private String uripath;    
    /**
     * Read only by includeServlet, which sets it as the include servlet_path attribute when it is
     * non-empty.
     */
    private String servletPath;
    private ApplicationInfo info;
    /**
     * A null vector selects a static-file target instead of a servlet. Only element 0 is ever
     * read.
     */
    private Vector servletNames;
    /**
     * True only when the constructor's string is exactly "true". It lets a servlet that is not
     * registered be loaded through loadUnconfiguredServlet.
     */
    private boolean invoker;
    /**
     * Holds the servlet path length handed to the request. It stays -1 when the constructor string
     * is empty or not a valid integer.
     */
    private int prefixLen = -1;
    /**
     * When true, forward attributes are not recorded, and the request's context path, URI, invoker
     * flag and servlet path length are left as the caller had them.
     */
    private boolean isNamedDispatcher;

    /**
     * Returns null for a null or empty name list. Because of this, a static-file target never
     * matches servlet-name filter mappings.
     */
    public String getServletName()
    {
        if (servletNames == null || servletNames.size() == 0)
            return null;

        return (String) servletNames.elementAt(0);
    }

    /**
     * Called just before a forward or error filter chain runs, so the chain's filters see the
     * target's servlet path length.
     */
    public void setServletPathLen(Request req)
    {
        req.setServletPathLen(prefixLen);
    }

    /**
     * Takes the invoker flag and the prefix length as strings, and creates a dispatcher that is
     * not a named dispatcher.
     */
    public SERequestDispatcher(String uripath, String servletPath, String pathInfo,
                               ApplicationInfo info, Vector names,
                               String invoker, String prefixLen)
    {
        init(uripath, servletPath, pathInfo, info, names, invoker, prefixLen, false);
    }

    public SERequestDispatcher(String uripath, String servletPath, String pathInfo,
                               ApplicationInfo info, Vector names,
                               String invoker, String prefixLen, boolean isNamedDispatcher)
    {
        init(uripath, servletPath, pathInfo, info, names, invoker, prefixLen, isNamedDispatcher);
    }

    /**
     * The uripath, invoker and prefixLen arguments are dereferenced, so none of them may be null.
     * Example: "/a/b?x=1" gives uripath "/a/b" and queryString "x=1"; "/a/b?" gives queryString
     * ""; "/a/b" gives null.
     */
    private void init(String uripath, String servletPath, String pathInfo, ApplicationInfo info,
                      Vector names, String invoker, String prefixLen, boolean isNamedDispatcher)
    {
        int endOfURL = uripath.indexOf('?');
        if (endOfURL != -1)
        {
            this.uripath = uripath.substring(0, endOfURL);
            if ((endOfURL + 1) == uripath.length())
                this.queryString = "";
            else
                this.queryString = uripath.substring(endOfURL + 1);
        }
        else
        {
            this.uripath = uripath;
            this.queryString = null;
        }
        this.servletPath = servletPath;
        this.pathInfo = pathInfo;
        this.info = info;
        this.servletNames = names;

        // The comparison is case-sensitive, so "True" or "TRUE" leaves invoker false.
        if (invoker.equals("true"))
            this.invoker = true;
        else 
            this.invoker = false;

        // For example, "12" stores 12. For "abc", parseInt throws, the exception is ignored, and
        // the field keeps its initial value of -1.
        if (prefixLen.length() > 0)
        {
            try
            {
                this.prefixLen = Integer.parseInt(prefixLen);
            }
            catch (Exception e) { }
        }
        else
            this.prefixLen = -1;

        this.isNamedDispatcher = isNamedDispatcher;
    }
    
    /**
     * Dispatches without forward attributes and without forward filters, and adds the query string
     * to the request parameters.
     */
    public void internalForward(ServletRequest request, ServletResponse response)
    throws ServletException, IOException
    {
        internalForward(request, response, true);
    }
    
    /**
     * The addQueryParams flag decides whether the target's query string is merged into the request
     * parameters while a servlet target runs.
     */
    public void internalForward(ServletRequest request, ServletResponse response, boolean addQueryParams)
    throws ServletException, IOException
    {
    	forward(request, response, addQueryParams, true);
    }
    
    /**
     * Internal forward used by the error handling mechanism.  Unlike a plain
     * internal forward, the javax.servlet.forward attributes are set.
     * 
     * @param request the servlet request
     * @param response the servlet response
     */
    protected void internalForwardForErrorHandlingMechanism(ServletRequest request, ServletResponse response)
    throws ServletException, IOException
    {
        // Passes true for internalForward and for the error flag. The forward attributes are
        // therefore recorded, and error-dispatcher filters are used instead of forward filters.
        forward(request, response, true, true, true);
    }
    
    /**
     * Strips every ServletRequestWrapper layer down to the innermost request. If unwrapping
     * throws, it stops and returns the layer it had reached. The forward and include methods cast
     * the result to Request, so the innermost object must be the container's Request.
     */
    public static ServletRequest getWrappedRequest(ServletRequest request)
    {
        try
        {
            while (request instanceof ServletRequestWrapper)
                request = ((ServletRequestWrapper)request).getRequest();
        }
        catch (Exception ex) { }
        return request;
    }
    
    /**
     * Strips every ServletResponseWrapper layer in the same way. If unwrapping throws, it returns
     * the last layer reached.
     */
    public static ServletResponse getWrappedResponse(ServletResponse response)
    {
        try
        {
            while (response instanceof ServletResponseWrapper)
                response = ((ServletResponseWrapper)response).getResponse();
        }
        catch (Exception ex) { }
        return response;
    }
    
    /**
     * Called from forward's finally block, so the forward attributes do not stay on the request
     * after the dispatch returns.
     */
    private static void clearJavaxForwardRequestAttributes(ServletRequest request)
    {
        for (int i = 0; i < Constants.JAVAX_FORWARD_REQUEST_ATTRIBUTE_NAMES.length; i++)
            request.removeAttribute(Constants.JAVAX_FORWARD_REQUEST_ATTRIBUTE_NAMES[i]);
    }
    
    /**
     * This is the external entry point. It adds query parameters, runs the forward filters and
     * records the forward attributes.
     */
    @Override
    public void forward(ServletRequest request, ServletResponse response)
    throws ServletException, IOException
    {
        forward(request, response, true, false);
    }
    
    /**
     * Variant of the RequestDispatcher method 'forward'.
     * 
     * @param request the servlet request
     * @param response the servlet response
     * @param addQueryParams indicates whether query params should be added
     * @param internalForward indicates whether this is an internal forward
     */
    public void forward(ServletRequest request, ServletResponse response, boolean addQueryParams,
                         boolean internalForward) 
    throws ServletException, IOException
    {
    	forward(request, response, addQueryParams, internalForward, false);
    }
    
    /**
     * Shared by every forward variant. It moves the request into the target application, records
     * the forward attributes when needed, and dispatches through a filter chain or directly. It
     * then restores the application and flushes and closes the response.
     */
    public void forward(ServletRequest request, ServletResponse response, boolean addQueryParams,
                                          boolean internalForward, boolean isForErrorHandlingMechanism)
    throws ServletException, IOException
    {
    	// Throws ClassCastException if the innermost request is not the container's Request type.
    	Request wrappedRequest = (Request) getWrappedRequest(request);
    	
        // Discards any uncommitted output the caller had buffered. Under the servlet API, this
        // throws IllegalStateException once the response is committed.
        response.resetBuffer();
        
        // Saved here so the finally block can return the request to the caller's application.
        ApplicationInfo origApplInfo = wrappedRequest.getApplicationInfo();
        wrappedRequest.setApplicationInfo(info);
        
        boolean switchedContext = false;
        // The context counts as switched only when the two context paths differ. Only then do the
        // target application's request listeners receive the initialized and destroyed events
        // around the dispatch.
        if (!origApplInfo.getContextPath().equals(info.getContextPath()))
        {
            switchedContext = true;
        }
        
        if (switchedContext)
            info.requestInitializedEvent(wrappedRequest);
        
        // Attributes are recorded for an external forward and for an error-handling forward, but
        // not for a plain internal forward. A named dispatcher never records them.
        if (!isNamedDispatcher && ((!internalForward) || isForErrorHandlingMechanism))
        {
	        // If request_uri is already present, for example because an enclosing forward set it,
	        // none of the five attributes are overwritten.
	        if (request.getAttribute("javax.servlet.forward.request_uri") == null)
	        {
	        	// These values come from the unwrapped request before forwardServlet rewrites its
	        	// path, so they describe the caller's URI.
	        	request.setAttribute("javax.servlet.forward.request_uri", wrappedRequest.getRequestURI());
	            request.setAttribute("javax.servlet.forward.context_path", wrappedRequest.getContextPath());
				
	            // The servlet path, path info and query string attributes are set only when the
	            // request has a non-null value for them.
	            if (wrappedRequest.getServletPath() != null)
	                request.setAttribute("javax.servlet.forward.servlet_path", wrappedRequest.getServletPath());
	
	            if (wrappedRequest.getPathInfo() != null)
	                request.setAttribute("javax.servlet.forward.path_info", wrappedRequest.getPathInfo());

	            if (wrappedRequest.getQueryString() != null)
	                request.setAttribute("javax.servlet.forward.query_string", wrappedRequest.getQueryString());
	        }
        }
        
        try
        {
            // For an internal forward, error-dispatcher filters are consulted only when the error
            // flag is set. A plain internal forward goes straight to the target.
            if (internalForward)
            {
                // Error filters run only for the error-handling forward; otherwise, or when no
                // error filter matches, the target is dispatched directly.
                if (!isForErrorHandlingMechanism ||
                    !filterSERequestDispatcherError(request, response, info))
                {
                    // A non-null name list sends the request to a servlet; otherwise the static
                    // file at uripath is served.
                    if (servletNames != null)
                        forwardServlet((HttpServletRequest)request, (HttpServletResponse)response,
                                       addQueryParams, wrappedRequest);
                    else
                        forwardStaticPage((HttpServletRequest)request, (HttpServletResponse)response);
                }
            }
            else
            {
                // A true result means the forward filter chain ran, and the direct dispatch below
                // is skipped.
                if (!filterSERequestDispatcherForward(request, response, info))
                {
                    if (servletNames != null)
                        forwardServlet((HttpServletRequest)request, (HttpServletResponse)response,
                            addQueryParams, wrappedRequest);
                    else
                        forwardStaticPage((HttpServletRequest)request, (HttpServletResponse)response);
                }
            }
        }
        finally
        {
        	// The forward attributes are cleared first. The destroyed event then fires while the
        	// target's ApplicationInfo is still on the request, and only afterwards is the
        	// caller's ApplicationInfo restored.
        	clearJavaxForwardRequestAttributes(request);
            if (switchedContext)
                info.requestDestroyedEvent(wrappedRequest);
            wrappedRequest.setApplicationInfo(origApplInfo);
        }

        // Flushes any buffered output that is not yet committed. The close call applies only when
        // the response passed in is the container's own Response type, because the response is not
        // unwrapped here.
        if (!response.isCommitted())
            response.flushBuffer();
        if (response instanceof Response)
            ((Response)response).close();
    }

    /**
     * Looks up the forward filter names for uripath in a per-application cache. A null entry means
     * the list has not been computed yet. It returns true only when a non-empty list was found and
     * its chain has run.
     */
    private boolean filterSERequestDispatcherForward(ServletRequest req, ServletResponse rsp,
                                                     ApplicationInfo applInfo)
    throws ServletException, IOException 
    {                
        Vector filters_url = null;
        Vector filters_servlet = null;
    
        // A servlet-name mapping of "*" matches any named servlet target.
        final String ANY_SERVLET = "*";
        
        // Most common case, the cachedForwardFilterChains contains the cached filter chain for the uripath
        // If not, we will need to find the matching URL pattern or Servlet name to determine the Filter chain

        filters_url = (Vector) applInfo.cachedForwardFilterChains.get(uripath);
        if (filters_url == null)
        {
                filters_url = new Vector();
                filters_servlet = new Vector();
                
                // Cache miss, need to search for matching URL and Servlet names
                int size = applInfo.filterMappingVec.size();
                for (int i = 0; i < size; i++)
                {
                    FilterMapping fm = (FilterMapping) applInfo.filterMappingVec.elementAt(i);
                    // Only mappings that declare the forward dispatcher are considered.
                    if (fm.containsForwardDispatcher())
                    {
                        if (fm.isUrlMapping())
                        {
                            String urlMapping = fm.getUrlPatternCanon();
                            
                            // The prefix, suffix and exact matchers are tried in turn. The filter
                            // name is added once on the first match, even if more than one matcher
                            // would succeed.
                            if (ApplicationInfo.matchesPrefixAlias(urlMapping, uripath, false))
                                filters_url.addElement(fm.getFilterName());
                            else if (ApplicationInfo.matchesSuffixAlias(urlMapping, uripath, false))
                                filters_url.addElement(fm.getFilterName());
                            else if (ApplicationInfo.matchesExactAlias(urlMapping, uripath, false))
                                filters_url.addElement(fm.getFilterName());
                        }
                        else
                        {
                            // A static target yields null here, so servlet-name mappings are
                            // skipped for it.
                            String servletName = getServletName();
                            if (servletName != null)
                            {
                                String servletMapping = fm.getServletName();
                                if( servletMapping.equals(ANY_SERVLET) ||
                                    servletMapping.equals(servletName) )
                                    filters_servlet.addElement(fm.getFilterName());
                            }
                        }
                    }
                }
            // URL-matched filters come before servlet-name filters, each group in declaration
            // order. For example, mappings [S1 servlet, U1 url, S2 servlet] give [U1, S1, S2].
            filters_url.addAll(filters_servlet);
            
            // An empty result is cached as the shared Constants.EMPTY_VECTOR, so later lookups for
            // this path hit the cache instead of scanning the mappings again.
            if (filters_url.isEmpty())
            {
                applInfo.cachedForwardFilterChains.put(uripath, Constants.EMPTY_VECTOR);
            }
            else
            {
                // The cache key is the URI path alone. The stored list, including its servlet-name
                // part, is therefore reused by any dispatcher with the same path.
                applInfo.cachedForwardFilterChains.put(uripath, filters_url);
            }
        }
        // Returning false tells forward to dispatch to the target directly.
        if (filters_url.isEmpty())
            return false;
        
        // The servlet path length of the request is set before the chain runs so that filters see
        // the target's servlet path; a named dispatcher keeps the caller's.
        if (!isNamedDispatcher)
            setServletPathLen((Request)req);        
        // The chain is given this dispatcher along with the list of filter names.
        SEFilterChain chain = new SEFilterChain(applInfo, this, filters_url);
        chain.doFilter(req, rsp);
        return true;
    }
    
    /**
     * Uses the same caching scheme as the forward lookup, but keeps its own error cache. Only URL
     * mappings that declare the error dispatcher count, so servlet-name mappings never add error
     * filters.
     */
    private boolean filterSERequestDispatcherError(ServletRequest req, ServletResponse rsp,
                                                     ApplicationInfo applInfo)
    throws ServletException, IOException 
    {        
        Vector filters_url = null;
    
        // Most common case, the cachedErrorFilterChains contains the cached filter chain for the uripath
        
        filters_url = (Vector) applInfo.cachedErrorFilterChains.get(uripath);
        if (filters_url == null)
        {
            filters_url = new Vector();
            
            // Cache miss, need to search the original filterMappingVec Vector for matching
            int size = applInfo.filterMappingVec.size();
            for (int i = 0; i < size; i++)
            {
                FilterMapping fm = (FilterMapping) applInfo.filterMappingVec.elementAt(i);
                
                // For the error dispatcher, only URL patterns are used,
                // so we search only for matching URL patterns
                if (fm.containsErrorDispatcher() && 
                    fm.isUrlMapping())
                {
                    String urlMapping = fm.getUrlPatternCanon();
                    // The first matcher that succeeds adds the filter name once, and the order of
                    // mappings is kept.
                    if (ApplicationInfo.matchesPrefixAlias(urlMapping, uripath, false))
                        filters_url.addElement(fm.getFilterName());
                    else if (ApplicationInfo.matchesSuffixAlias(urlMapping, uripath, false))
                        filters_url.addElement(fm.getFilterName());
                    else if (ApplicationInfo.matchesExactAlias(urlMapping, uripath, false))
                        filters_url.addElement(fm.getFilterName());
                }
            }
            // An empty result is cached as Constants.EMPTY_VECTOR, so paths with no error filters
            // are not scanned again.
            if (filters_url.isEmpty())
            {
                applInfo.cachedErrorFilterChains.put(uripath, Constants.EMPTY_VECTOR);
            }
            else
            {
                applInfo.cachedErrorFilterChains.put(uripath, filters_url);
            }
        }
        if (filters_url.isEmpty())
            return false;
        
        // Unlike the forward lookup, this sets the servlet path length even for a named
        // dispatcher.
        setServletPathLen((Request)req);        
        SEFilterChain chain = new SEFilterChain(applInfo, this, filters_url);
        chain.doFilter(req, rsp);
        return true;
    } 

    /**
     * Builds the include filter list the same way the forward lookup does, URL matches first and
     * servlet-name matches after, in a separate include cache. It does not set the servlet path
     * length on the request.
     */
    private boolean filterSERequestDispatcherInclude(ServletRequest req, ServletResponse rsp,
                                                     ApplicationInfo applInfo)
    throws ServletException, IOException 
    {                
        Vector filters_url = null;
        Vector filters_servlet = null;
    
        final String ANY_SERVLET = "*";
        
        // Most common case, the cachedIncludeFilterChains contains the cached filter chain for the uripath
        // If not, we will need to find the matching URL pattern or Servlet name to determine the Filter chain

        filters_url = (Vector) applInfo.cachedIncludeFilterChains.get(uripath);
        if (filters_url == null)
        {
                filters_url = new Vector();
                filters_servlet = new Vector();
                
                // Cache miss, need to search for matching URL and Servlet names
                int size = applInfo.filterMappingVec.size();
                for (int i = 0; i < size; i++)
                {
                    FilterMapping fm = (FilterMapping) applInfo.filterMappingVec.elementAt(i);
                    // Only mappings that declare the include dispatcher are considered.
                    if (fm.containsIncludeDispatcher())
                    {
                        if (fm.isUrlMapping())
                        {
                            String urlMapping = fm.getUrlPatternCanon();
                            
                            if (ApplicationInfo.matchesPrefixAlias(urlMapping, uripath, false))
                                filters_url.addElement(fm.getFilterName());
                            else if (ApplicationInfo.matchesSuffixAlias(urlMapping, uripath, false))
                                filters_url.addElement(fm.getFilterName());
                            else if (ApplicationInfo.matchesExactAlias(urlMapping, uripath, false))
                                filters_url.addElement(fm.getFilterName());
                        }
                         else
                        {
                        	// For a static target this is null, so only URL mappings can apply.
                        	String servletName = getServletName();
                            if (servletName != null)
                            {
                                String servletMapping = fm.getServletName();
                                if( servletMapping.equals(ANY_SERVLET) ||
                                    servletMapping.equals(servletName) )
                                {
                                    filters_servlet.addElement(fm.getFilterName());
                                }
                            }
                        }
                    }
                }
            // Servlet-name matches are appended after all URL matches.
            filters_url.addAll(filters_servlet);
            
            // Empty results are cached as the shared empty vector, just as in the forward lookup.
            if (filters_url.isEmpty())
            {
                applInfo.cachedIncludeFilterChains.put(uripath, Constants.EMPTY_VECTOR);
            }
            else
            {
                applInfo.cachedIncludeFilterChains.put(uripath, filters_url);
            }                
        }
        if (filters_url.isEmpty())
            return false;
        
        // The chain is built with an extra true argument, which the forward and error chains do
        // not pass.
        SEFilterChain chain = new SEFilterChain(applInfo, this, filters_url, true);
        chain.doFilter(req, rsp);
        return true;
    } 
    
    /**
     * Runs the named servlet as a forward target. For a dispatcher that is not named, it first
     * points the request's context path, URI, invoker flag and servlet path length at the target.
     * It puts those values, the query parameters, the security role refs and the include
     * attributes back in a finally block.
     */
    private void forwardServlet(HttpServletRequest request, HttpServletResponse response,
                                boolean addQueryParams, Request wrappedRequest)
    throws ServletException, IOException
    {
        // Only the first name is used, so the name list must not be empty.
        String name = (String)servletNames.elementAt(0);
        
        // The include attributes of any enclosing include are saved and removed, so the forwarded
        // servlet does not see them. The finally block puts them back.
        String[] attributeValues = getJavaxIncludeRequestAttributes(request);
        clearJavaxIncludeRequestAttributes(request);
        
        Servlet servlet = null;
        try
        {
            // getServlet returns null for a servlet that is not registered. Only invoker
            // dispatchers then try to load it by name.
            if ((servlet = info.getContext().getServlet(name)) == null)
            {
                // If the servlet is not registered, try loading it dynamically,
                // which can only happen if using the invoker servlet
                if (invoker)
                    servlet = info.getContext().loadUnconfiguredServlet(name);
            }
        }
        catch (UnavailableException ue)
        {
            // Servlet failed to initialize.  This indicates a serious
            // problem with the servlet.
            info.unavailableServlets.put(name, name);
            
            // An initialization failure is recorded in unavailableServlets and answered with a 404
            // status, error attributes and a message body instead of an exception. The request URI
            // attribute holds the caller's URI, because nothing has been rewritten yet.
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            request.setAttribute("javax.servlet.error.status_code", new Integer(404));
            request.setAttribute("javax.servlet.error.message", "File Not Found: " + name);
            request.setAttribute("javax.servlet.error.request_uri", wrappedRequest.URI());
            response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
            response.getWriter().print(ErrorPageMsg.getMessage("SERVLET_UNAVAILABLE") + 
                                       " (servlet name = " + name + ")");
            Object[] args = {name};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_SERVLET_UNAVAILABLE"), args));
            return;
        }
        
        // The servlet is still null when it is not registered and the dispatcher is not an
        // invoker, or when loading it returned null. That case goes to the ServletException branch
        // at the end.
        if (servlet != null)
        {
            String origPath = null;
            String origURI = null;
            boolean origInv = false;
            int origLen = -1;
            
            // A named dispatcher leaves all of this path state as the caller had it.
            if (!isNamedDispatcher)
            {
	            origPath = request.getContextPath();
	            origURI = wrappedRequest.URI();
	            origInv = wrappedRequest.getInvoker();
	            origLen = wrappedRequest.getServletPathLen();
	
	            wrappedRequest.setContextPath(info.getContextPath());
	            // The URI is the target context path plus uripath. For example, "/shop" plus
	            // "/cart/view" gives "/shop/cart/view".
	            wrappedRequest.setURI(info.getContextPath()+uripath);
	            wrappedRequest.setInvoker(invoker);
	            wrappedRequest.setServletPathLen(prefixLen);
	
	            // Query parameters are added only when requested. The finally block removes them
	            // under the same condition.
	            if (addQueryParams)
	                wrappedRequest.addQueryParameters(queryString);
            }
            
            // Saved so the caller's role refs come back after the target runs.
            Hashtable origSecRoleRefs = wrappedRequest.getSecRoleRefs();

            // Use the security role refs of the target servlet while it runs
            JSServletConfig config = info.getServletConfig(name);
            // When the target has no JSServletConfig, the caller's role refs stay in effect during
            // the call.
            if (config != null) wrappedRequest.setSecRoleRefs(config.getSecurityRoles());
            
            try
            {
                // RuntimeException, IOException and ServletException thrown here propagate
                // unchanged. Other checked exceptions are wrapped in a ServletException.
                servlet.service(request, response);
            }
            catch (RuntimeException rte) { throw rte; }
            catch (IOException ioe) { throw ioe; }
            catch (UnavailableException ue)
            {
                // Servlet failed during service.  This indicates a serious
                // problem with the servlet.
                info.destroyUnavailableServlet(servlet);
                
                // An UnavailableException thrown during service destroys the servlet and is
                // answered with a 404 page instead of propagating. For a named dispatcher, origURI
                // is null here.
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                request.setAttribute("javax.servlet.error.status_code", new Integer(404));
                request.setAttribute("javax.servlet.error.message", "File Not Found: " + name);
                request.setAttribute("javax.servlet.error.request_uri", origURI);
                response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
                response.getWriter().print(ErrorPageMsg.getMessage("SERVLET_UNAVAILABLE") + 
                                           " (servlet name = " + name + ")");
                Object[] args = {name};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_SERVLET_UNAVAILABLE"), args));
            }
            catch (ServletException se) { throw se; }
            catch (Exception e) { throw new ServletException(e); }
            finally
            {
                // Mirrors the condition under which the query parameters were added, so parameters
                // are removed only when they were added.
                if (!isNamedDispatcher && addQueryParams)
                    wrappedRequest.removeQueryParameters(queryString);

                // Restored before the path state so that the role refs go back even if the target
                // threw.
                wrappedRequest.setSecRoleRefs(origSecRoleRefs);
                
                // Clearing and then restoring leaves exactly the include attribute values that
                // were present before the dispatch. Any include attributes the target set are
                // dropped.
                clearJavaxIncludeRequestAttributes(request);
                setJavaxIncludeRequestAttributes(request, attributeValues);

                // Path and URI are restored in finally, so the caller and its error handling see
                // the caller's request again even when the target throws.
                if (!isNamedDispatcher)
                {
	                wrappedRequest.setContextPath(origPath);
	                wrappedRequest.setURI(origURI);
	                wrappedRequest.setInvoker(origInv);
	                wrappedRequest.setServletPathLen(origLen);
                }
            }
        }
        else
        {
            // Failing to obtain the servlet is logged and thrown. The thrown message is passed
            // through ServletExec.htmlEscape, while the logged one is not.
            Object[] args = {name};
            String msg = MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_SERVLET"), args);
            System.out.println(msg);
            String msg_htmlEscaped = ServletExec.htmlEscape(msg);
            throw new ServletException(msg_htmlEscaped);
        }
    }

    /**
     * Serves the file behind uripath for a forward. It sets the content type, length and
     * Last-Modified headers, and answers a matching If-Modified-Since with 304. A null real path,
     * or a file that is missing, unreadable or empty, is logged and answered with a 500 page.
     */
    private void forwardStaticPage(HttpServletRequest request, HttpServletResponse response)
    throws IOException
    {
        // The path is decoded with the two-argument Decoder.decode form. includeStaticPage uses
        // the one-argument form.
        String path = request.getRealPath(Decoder.decode(uripath, true));
        if (path != null)
        {
            AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getName(), uripath);    
    
            // A zero-length file fails this check in the same way as a missing file.
            if (f.exists() && f.canRead() && (f.length() > 0) )
            {
                // Check if the file has been modified since the time
                // reported by the browser in the 'If-Modified-Since'
                // request header.
                String ifModified = request.getHeader("If-Modified-Since");
                if (ifModified != null)
                {
                    try
                    {
                        SimpleDateFormat rfc1123Format =
                            new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
                        // When parsing fails, this parse overload returns null instead of
                        // throwing. The setTime call below then throws, the catch block absorbs
                        // it, and the file is sent in full.
                        Date d = rfc1123Format.parse(ifModified, new ParsePosition(0));
                        
                        // convert from GMT to our time zone
                        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                        cal.setTime(d);
                        TimeZone zone = cal.getTimeZone();
                        // The default zone's offset, computed from the parsed date's fields, is
                        // added in milliseconds to the parsed instant before the comparison.
                        int offset =
                            zone.getOffset(cal.get(Calendar.ERA), cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                            cal.get(Calendar.DAY_OF_WEEK), cal.get(Calendar.MILLISECOND));
                        cal.add(Calendar.MILLISECOND, offset);
                        
                        // Both times are truncated to whole seconds, because HTTP dates carry no
                        // milliseconds. Example with a zero offset: a lastModified of 5,000,750 ms
                        // gives 5000 s, a header instant of 5,000,000 ms also gives 5000 s, and
                        // the two match.
                        long requestTime = cal.getTime().getTime() / 1000;
                        long fileTime = f.lastModified() / 1000;
    
                        // Only an exact match in seconds gives 304. A file older or newer than the
                        // header date is sent in full.
                        if (requestTime == fileTime)
                        {
                            response.setContentLength(0);
                            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                            return;
                        }
                    }
                    catch (Exception e)
                    {
                        // If for any reason we are not able to parse this
                        // header, we will just send back to file as normal
                    }
                }
                
                // The MIME type comes from the target application's context using uripath. When no
                // type is known, text/html is used.
                String mimeType = info.getContext().getMimeType(uripath);
                if (mimeType == null)
                    mimeType = "text/html";
                response.setContentType(mimeType);
                response.setContentLength((int)f.length());
                response.setDateHeader("Last-Modified", f.lastModified());
                
                // Stays false for any response that is not the container's Response type. Such
                // responses send text files through the writer and other files through
                // getOutputStream.
                boolean canGetOutStream = false;
                if (response instanceof Response)
                    canGetOutStream = ((Response)response).canGetOutputStream();
                
                // Check file cache (for binary data only)
                if (canGetOutStream && info.isCacheEnabled())
                {
                    FileCacheInfo fci = info.getCachedFile(path);
                    if(fci != null && f.lastModified() == fci.lastModified)
                    {
                        OutputStream out = response.getOutputStream();
                        out.write(fci.fileData);
                        return;
                    }
                }
                
                // Text is copied through the response writer only when the output stream is
                // unavailable. InputStreamReader decodes the bytes with the platform default
                // charset.
                if (!canGetOutStream && mimeType.startsWith("text/"))
                {
                    InputStreamReader in = new InputStreamReader(f.getInputStream());
                    PrintWriter out = response.getWriter();
                    char data[] = new char[4096];
                    int num;
                    while ((num = in.read(data, 0, 4096)) != -1)
                        out.write(data, 0, num);
                    in.close();
                }
                else
                {
                    InputStream in = f.getInputStream();
                    OutputStream out = response.getOutputStream();
                    byte data[] = new byte[4096];
                    int num;
                    
                    // Add file cache and add to response
                    if (info.isCacheEnabled())
                    {
                        // The cache buffer is sized from the file length read earlier, while each
                        // chunk is both sent and copied into it.
                        byte fdata[] = new byte[(int)f.length()];
                        int pos = 0;
                        
                        while ((num = in.read(data, 0, 4096)) != -1)
                        {                        
                            out.write(data, 0, num);
                            // Copy into file cache array buffer, if caching is enabled
                            System.arraycopy(data, 0, fdata, pos, num);
                            pos += num;
                        }
                        // The cached entry stores the bytes together with the file's lastModified,
                        // which the hit check above compares against.
                        info.putCachedFile(path, new FileCacheInfo(fdata, f.lastModified()));
                    }
                    else
                    {
                        while ((num = in.read(data, 0, 4096)) != -1)
                            out.write(data, 0, num);
                    }
                    in.close();
                }
                
                // Every success path returns before the error response below, which only the two
                // failure branches reach.
                return;
            }
            else
            {
                Object[] args = {uripath, path};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_URIPATH"), args));
            }
        }
        else
        {
            Object[] args = {uripath};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_REAL_PATH"), args));
        }
        // Both failure branches end here with a 500 status and an HTML message page in the
        // configured charset.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
        response.getWriter().print(ErrorPageMsg.getMessage("INTERNAL_ERROR"));
    }

    /**
     * This is the external entry point, and it runs the include filters before the target.
     */
    @Override
    public void include(ServletRequest request, ServletResponse response)
    throws ServletException, IOException
    {
        include(request, response, false);
    }
    
    /**
     * Variant of the RequestDispatcher method 'include'.
     * 
     * @param request the servlet request
     * @param response the servlet response
     * @param includeFromFilterChain indicates whether the include filters have already been applied
     */
    public void include(ServletRequest request, ServletResponse response, boolean includeFromFilterChain)
    throws ServletException, IOException
    {
    	// Unlike forward, this neither resets the buffer nor flushes or closes the response. The
    	// included output therefore joins the caller's output.
    	Request wrappedRequest = (Request) getWrappedRequest(request);
        
        ApplicationInfo origApplInfo = wrappedRequest.getApplicationInfo();
        wrappedRequest.setApplicationInfo(info);
        
        boolean switchedContext = false;
        if (!origApplInfo.getContextPath().equals(info.getContextPath()))
        {
            switchedContext = true;
        }
        
        if (switchedContext)
            info.requestInitializedEvent(wrappedRequest);
            
        // The include level rises by one for the duration of the include. The finally block lowers
        // it again even when the target throws.
        wrappedRequest.setIncludeLevel(wrappedRequest.getIncludeLevel()+1);
        
        try
        {
            // When the flag is set, the filter lookup is skipped, so the include filters do not
            // run a second time for the same include.
            if (includeFromFilterChain)
            {
                if (servletNames != null)
                    includeServlet(request, response, wrappedRequest);
                else
                    includeStaticPage(request, response);
            }
            else if (!filterSERequestDispatcherInclude(request, response, info))
            {            
                if (servletNames != null)
                    includeServlet(request, response, wrappedRequest);
                else
                    includeStaticPage(request, response);
            }
        }
        finally
        {
            // Undoes the earlier increment. The destroyed event then fires before the caller's
            // ApplicationInfo is restored.
            wrappedRequest.setIncludeLevel(wrappedRequest.getIncludeLevel()-1);
            if (switchedContext)
                info.requestDestroyedEvent(wrappedRequest);
            wrappedRequest.setApplicationInfo(origApplInfo);
        }
    }
    
    /**
     * Returns one slot per name in Constants.JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES, with null for
     * an absent attribute. Any value that is not a String throws ClassCastException here.
     */
    private static String[] getJavaxIncludeRequestAttributes(ServletRequest request)
    {
        String[] javaxRequestAttributeValues =
            new String[Constants.JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES.length];
            
        for (int i = 0; i < javaxRequestAttributeValues.length; i++)
        {
            javaxRequestAttributeValues[i] =
                (String) request.getAttribute(Constants.JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES[i]);
        }
        return javaxRequestAttributeValues;
    }
    
    private static void clearJavaxIncludeRequestAttributes(ServletRequest request)
    {
        for (int i = 0; i < Constants.JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES.length; i++)
            request.removeAttribute(Constants.JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES[i]);
    }
    
    /**
     * Only non-null slots are written back, so an attribute that was absent before stays absent.
     */
    private static void setJavaxIncludeRequestAttributes(ServletRequest request, String[] values)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] != null)
                request.setAttribute(Constants.JAVAX_INCLUDE_REQUEST_ATTRIBUTE_NAMES[i], values[i]);
        }
    }
    
    /**
     * Runs the named servlet as an include target. Unlike forwardServlet, it does not rewrite the
     * request's path state. The target learns its own path from the include attributes, which it
     * sets only for a dispatcher that is not named. Failures become ServletExceptions rather than
     * 404 pages.
     */
    public void includeServlet(ServletRequest request, ServletResponse response, Request wrappedRequest)
    throws ServletException, IOException
    {
        // Only the first name is used, so the name list must not be empty.
        String name = (String)servletNames.elementAt(0);
            
        // The enclosing include's attributes are saved and removed before this include's own
        // values are set. The finally block puts them back.
        String[] attributeValues = getJavaxIncludeRequestAttributes(request);
        clearJavaxIncludeRequestAttributes(request);
        
        if (!isNamedDispatcher)
        {
            // The request URI is the target context path plus uripath, and it excludes the query
            // string.
            request.setAttribute("javax.servlet.include.request_uri", info.getContextPath() + uripath);
            request.setAttribute("javax.servlet.include.context_path", info.getContextPath());
            
            // An empty servlet path or path info is not set as an attribute.
            if (servletPath != null && servletPath.length() > 0)
                request.setAttribute("javax.servlet.include.servlet_path", servletPath);
    
            if (pathInfo != null && pathInfo.length() > 0)
                request.setAttribute("javax.servlet.include.path_info", pathInfo);
    
            // A non-empty query string is both exposed as an attribute and merged into the request
            // parameters. The finally block removes the parameters for any dispatcher that is not
            // named.
            if (queryString != null && queryString.length() > 0)
            {
                request.setAttribute("javax.servlet.include.query_string", queryString);
                wrappedRequest.addQueryParameters(queryString);
            }
        }
        
        try
        {
            Servlet servlet = null;
            try
            {
                if ((servlet = info.getContext().getServlet(name)) == null)
                {
                    // If the servlet is not registered, try loading it dynamically,
                    // which can only happen if using the invoker servlet
                    if (invoker)
                        servlet = info.getContext().loadUnconfiguredServlet(name);
                }
            }
            catch (UnavailableException ue)
            {
                // Servlet failed to initialize.  This indicates a serious
                // problem with the servlet.
                info.unavailableServlets.put(name, name);
                // Unlike forward, an initialization failure here is thrown as a ServletException
                // after being recorded in unavailableServlets.
                throw new ServletException(ue);
            }
    
            if (servlet != null)
            {
                try
                {
                    servlet.service(request, response);
                }
                catch (RuntimeException rte) { throw rte; }
                catch (IOException ioe) { throw ioe; }
                catch (UnavailableException ue)
                {
                    // Servlet failed during service.  This indicates a serious
                    // problem with the servlet.
                    info.destroyUnavailableServlet(servlet);
                    // An UnavailableException thrown during service destroys the servlet and
                    // propagates wrapped in a ServletException.
                    throw new ServletException(ue);
                }
                catch (ServletException se) { throw se; }
                catch (Exception e) { throw new ServletException(e); }
            }
            else
            {
                // A servlet that cannot be obtained is only logged. The include writes nothing and
                // returns normally.
                Object[] args = {name};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_SERVLET"), args));
            }
        }
        finally
        {
            if (!isNamedDispatcher)
                wrappedRequest.removeQueryParameters(queryString);
            // Restoring the enclosing include's values means an outer include sees its own
            // attributes again once a nested include returns.
            clearJavaxIncludeRequestAttributes(request);
            setJavaxIncludeRequestAttributes(request, attributeValues);
        }
    }
    
    /**
     * Copies the file behind uripath into the response. It sets no headers or status, and it does
     * not check If-Modified-Since. A null real path or an unusable file is only logged, and the
     * response is left unchanged.
     */
    public void includeStaticPage(ServletRequest request, ServletResponse response)
    throws IOException
    {
        String path = request.getRealPath(Decoder.decode(uripath));
        if (path != null)
        {
            AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getName(), uripath);    
            // An empty file counts as unusable, just as a missing or unreadable one does.
            if (f.exists() && f.canRead() && (f.length() > 0))
            {
                boolean canGetOutStream = false;
                if (response instanceof Response)
                    canGetOutStream = ((Response)response).canGetOutputStream();
                
                // Check file cache (for binary data only)
                if (canGetOutStream && info.isCacheEnabled())
                {
                    FileCacheInfo fci = info.getCachedFile(path);
                    if(fci != null && f.lastModified() == fci.lastModified)
                    {
                        OutputStream out = response.getOutputStream();
                        out.write(fci.fileData);
                        return;
                    }
                }
                
                // Unlike the forward case, the writer is used for every file type whenever the
                // output stream is unavailable.
                if (!canGetOutStream)
                {
                    InputStreamReader in = new InputStreamReader(f.getInputStream());
                    PrintWriter out = response.getWriter();
                    char data[] = new char[4096];
                    int num;
                    while ((num = in.read(data, 0, 4096)) != -1)
                        out.write(data, 0, num);
                    in.close();
                }
                else
                {
                    InputStream in = f.getInputStream();
                    OutputStream out = response.getOutputStream();
                    byte data[] = new byte[4096];
                    int num;
                    
                    // Add file cache and add to response
                    if (info.isCacheEnabled())
                    {
                        // The buffer is sized from the file length read earlier, and each chunk
                        // read is both sent and copied into it.
                        byte fdata[] = new byte[(int)f.length()];
                        int pos = 0;
                        
                        while ((num = in.read(data, 0, 4096)) != -1)
                        {                        
                            out.write(data, 0, num);
                            // Copy into file cache array buffer, if caching is enabled
                            System.arraycopy(data, 0, fdata, pos, num);
                            pos += num;
                        }
                        // The bytes are stored with the file's lastModified for later include or
                        // forward hits on the same real path.
                        info.putCachedFile(path, new FileCacheInfo(fdata, f.lastModified()));
                    }
                    else
                    {
                        while ((num = in.read(data, 0, 4096)) != -1)
                            out.write(data, 0, num);
                    }
                    in.close();
                }
            }
            else
            {
                // A file that is missing, unreadable or empty is logged together with both its URI
                // path and its real path.
                Object[] args = {uripath, path};
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_URIPATH"), args));
            }
        }
        else
        {
            Object[] args = {uripath};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_REAL_PATH"), args));
        }
    }
}
