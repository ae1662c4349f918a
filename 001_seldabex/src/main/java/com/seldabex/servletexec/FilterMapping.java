package com.seldabex.servletexec;

import java.util.Vector;

/**
 * One filter-mapping of a web application: the filter's name, the url-pattern or servlet-name it
 * applies to, and its dispatcher values (upper case). A mapping without dispatchers applies to
 * plain requests only.
 */
public class FilterMapping {

    private String filterName = null;

    private String urlPattern = null;

    /** The url-pattern as canonicalized for matching */
    private String urlPatternCanon = null;

    private String servletName = null;

    private Vector dispatchers = new Vector();

    public FilterMapping(String filterName) {
	this.filterName = filterName;
    }

    public String getFilterName() {
	return filterName;
    }

    public void setUrlPattern(String s) {
	urlPattern = s;
	// Recomputed on every set, so urlPatternCanon always matches urlPattern.
	urlPatternCanon = ApplicationInfo.CanonicalizePath(s);
    }

    public String getUrlPattern() {
	return urlPattern;
    }

    public String getUrlPatternCanon() {
	return urlPatternCanon;
    }

    public void setServletName(String s) {
	servletName = s;
    }

    public String getServletName() {
	return servletName;
    }

    /**
     * False for a servlet-name mapping, and also when neither value was set.
     */
    public boolean isUrlMapping() {
	return urlPattern != null;
    }

    public void addDispatcher(String s) {
	// Trimmed and upper-cased so " forward" matches the "FORWARD" checks below; a null s throws
	// NullPointerException.
	dispatchers.addElement(s.trim().toUpperCase());
    }

    public Vector getDispatchers() {
	return dispatchers;
    }

    public boolean containsForwardDispatcher() {
	return dispatchers.contains("FORWARD");
    }

    public boolean containsIncludeDispatcher() {
	return dispatchers.contains("INCLUDE");
    }

    public boolean containsErrorDispatcher() {
	return dispatchers.contains("ERROR");
    }
}
