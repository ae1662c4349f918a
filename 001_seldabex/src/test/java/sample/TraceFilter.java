/*
 * Serves as both the context listener and a filter, and the two share the context attribute
 * "started". contextInitialized stores "listener" there; each filtered request then gets X-Trace
 * set to that attribute plus "+filter", and X-Servlet-Path set to the request's servlet path.
 * X-Trace reads "listener+filter" only if the listener ran before the first request; otherwise it
 * reads "null+filter".
 */
package sample;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** The sample application's listener (marks the context started) and filter (reports the mark and the servlet path in headers). */
public class TraceFilter implements Filter, ServletContextListener {

    /**
     * Set by init and used by doFilter, so init must run before the first request.
     */
    private FilterConfig config;

    public void contextInitialized(ServletContextEvent e) {
        e.getServletContext().setAttribute("started", "listener");
    }

    public void contextDestroyed(ServletContextEvent e) {
    }

    public void init(FilterConfig config) {
        this.config = config;
    }

    public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain) throws IOException, ServletException {
        ((HttpServletResponse) rsp).setHeader("X-Trace", config.getServletContext().getAttribute("started") + "+filter");
        ((HttpServletResponse) rsp).setHeader("X-Servlet-Path", ((HttpServletRequest) req).getServletPath());
        // Both headers are set before the chain runs, so they are in place before the servlet can
        // commit the response.
        chain.doFilter(req, rsp);
    }

    public void destroy() {
    }
}
