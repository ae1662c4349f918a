/*
 * Holds a named collection's URL patterns, HTTP methods and description; the vectors stay null
 * until set, and the getters return the stored objects themselves, so callers share them.
 */
package com.seldabex.servletexec;

import java.util.Vector;

public class WebResourceCollection {

	private String name = null;
	private Vector urlPatterns = null;
	private Vector httpMethods = null;
	private String description = null;

	public WebResourceCollection(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public Vector getUrlPatterns() {
		return urlPatterns;
	}

	public Vector getHttpMethods() {
		return httpMethods;
	}

	public String getDescription() {
		return description;
	}

	public void setUrlPatterns(Vector p) {
		urlPatterns = p;
	}

	public void setHttpMethods(Vector h) {
		httpMethods = h;
	}

	public void setDescription(String d) {
		description = d;
	}

}
