package com.seldabex.servletexec;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

/**
 * Servlet context with additional container operations.
 */
public interface Context extends ServletContext
{
    /**
     * Load a non-configured servlet
    */
    public Servlet loadUnconfiguredServlet(String sURI)
    throws ServletException;

    /**
     * Gets a RequestDispatcher for a particular resource (JSP/servlet).
     */
    public RequestDispatcher getRequestDispatcher(String path,
                                                  ServletRequest req);
}
