/*
 * Holds one named resource collection: its description, its HTTP methods and its URL patterns.
 * Alongside the patterns it keeps a second list of the same patterns in the form
 * ApplicationInfo.CanonicalizePath returns. The getters return the stored vectors themselves.
 */
package com.seldabex.servletexec;

import java.util.Vector;

public class WebResourceCollection {
	private String name = null;
	private Vector urlPatterns = null;

	// canonical url patterns 
	private Vector urlPatternsInternal = null;

	private Vector httpMethods = null;
	private String description = null;

	public WebResourceCollection(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Vector getUrlPatterns() {
		return urlPatterns;
	}

	public Vector getUrlPatternsInternal() {
		return urlPatternsInternal;
	}

	public Vector getHttpMethods() {
		return httpMethods;
	}

	public String getDescription() {
		return description;
	}

	// saves both external and internal url patterns lists
	public void setUrlPatterns(Vector v) {
		urlPatterns = v;

		if (urlPatterns != null) {
			int size = urlPatterns.size();
			urlPatternsInternal = new Vector(size);

			for (int i = 0; i < size; i++) {
				// Each element must be a String, or the cast throws ClassCastException. Entry i of
				// the internal list is the canonical form of entry i of urlPatterns.
				String urlPattern = ApplicationInfo.CanonicalizePath((String) urlPatterns.elementAt(i));
				urlPatternsInternal.addElement(urlPattern);
			}
		}
	}

	public void setHttpMethods(Vector v) {
		httpMethods = v;
	}

	public void setDescription(String s) {
		description = s;
	}

}
