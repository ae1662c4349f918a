/*
 * Groups the web resource collections of one security constraint and indexes their URL patterns
 * into exact, prefix and suffix lists. updateUrlPatterns clears and refills all six vectors, each
 * pattern list paired index by index with a vector naming the collection each entry came from. The
 * constructor runs that rebuild but setWebResourceCollections does not, so a caller replacing the
 * collections must call updateUrlPatterns afterwards. The getters hand out the live vectors.
 */
package com.seldabex.servletexec;

import java.util.Vector;

public class SecurityConstraint {
	
	private Vector webResourceCollections;
	private UserDataConstraint userDataConstraint = null;
	private AuthConstraint auth = null;
	private String name= "";
	
	public void setName (String n) {
		name = n;
	}
	
	public String getName () {
		return(name);
	}
		
	/**
	 * Each of these three holds stored pattern forms, and the WRC vector of the same kind has the
	 * owning collection at the same index, so both must always be changed together.
	 */
	private Vector urlPatternsExact = new Vector();
	private Vector urlPatternsPrefix = new Vector();
	private Vector urlPatternsSuffix = new Vector();
	private Vector urlPatternsExactWRC = new Vector();
	private Vector urlPatternsPrefixWRC = new Vector();
	private Vector urlPatternsSuffixWRC = new Vector();
		
	public Vector getUrlPatternsExact() {
		return(urlPatternsExact);
	}
	
	public Vector getUrlPatternsPrefix() {
		return(urlPatternsPrefix);
	}
	
	public Vector getUrlPatternsSuffix() {
		return(urlPatternsSuffix);
	}
	
	public Vector getUrlPatternsExactWRC() {
		return(urlPatternsExactWRC);
	}
	
	public Vector getUrlPatternsPrefixWRC() {
		return(urlPatternsPrefixWRC);
	}
	
	public Vector getUrlPatternsSuffixWRC() {
		return(urlPatternsSuffixWRC);
	}
	
	/**
	 * collections must be non-null because the rebuild calls size() on it at once.
	 */
	public SecurityConstraint (Vector collections) {
		webResourceCollections = collections;
		updateUrlPatterns ();
	}
	
	public void setWebResourceCollections (Vector collections) {
		webResourceCollections = collections;
	}

	public void setUserDataConstraint (UserDataConstraint udc)
	{
		userDataConstraint = udc;
	}
	
	public void setAuthConstraint (AuthConstraint auth) {
		this.auth = auth;
	}
		
	public Vector getWebResourceCollections() {
		return (webResourceCollections);
	}
	
	public AuthConstraint getAuthConstraint() {
		return (auth);
	}
	
	public UserDataConstraint getUserDataConstraint() {
		return(userDataConstraint);
	}
	
	/**
	 * Clearing first keeps repeated calls from adding duplicates.
	 */
	public void updateUrlPatterns() {
		urlPatternsExact.removeAllElements();
		urlPatternsPrefix.removeAllElements();
		urlPatternsSuffix.removeAllElements();
		urlPatternsExactWRC.removeAllElements();
		urlPatternsPrefixWRC.removeAllElements();
		urlPatternsSuffixWRC.removeAllElements();

		for (int i = 0; i < webResourceCollections.size(); i++) {
			WebResourceCollection wRC =
				(WebResourceCollection) webResourceCollections
					.elementAt(
					i);
			setUrlPatterns(wRC);
		}
	}
	
	// sorts each pattern into its list, longest patterns first
	private void setUrlPatterns(WebResourceCollection wRC) {
		int size;
		Vector v = wRC.getUrlPatterns();
		if (v == null) {
			return;
		}
		
		for (int i=0; i<v.size(); i++) {
			String urlPattern = ApplicationInfo.CanonicalizePath((String) v.elementAt(i));
			// Suffix patterns drop the leading asterisk, so "*.jsp" is stored as ".jsp".
			if (urlPattern.startsWith("*.")) {
				size = urlPatternsSuffix.size();
				int k;
				for (k = 0; k < size; k++) {
					String temp = (String) urlPatternsSuffix.elementAt(k);
					// Insertion goes before the first stored entry shorter than the full pattern.
					// Because the full pattern is one character longer than its stored form, it
					// also lands ahead of stored entries of equal stored length. Example: with
					// ".jsp" stored, "*.htm" (5 > 4) is put at index 0.
					if (urlPattern.length() > temp.length()) {
						urlPatternsSuffix.insertElementAt(urlPattern.substring(1),k);
						urlPatternsSuffixWRC.insertElementAt(wRC,k);
						break;
					}
				}
				if (k == size) {
					urlPatternsSuffix.addElement(urlPattern.substring(1));
					urlPatternsSuffixWRC.addElement(wRC);
				}
			} else if (urlPattern.startsWith("/") && urlPattern.endsWith("/*")) {
				size = urlPatternsPrefix.size();
				int k;
				for (k = 0; k < size; k++) {
					String temp = (String) urlPatternsPrefix.elementAt(k);
					if (urlPattern.length() > temp.length()) {
						urlPatternsPrefix.insertElementAt(urlPattern.substring(0, urlPattern.length() - 1),k);
						urlPatternsPrefixWRC.insertElementAt(wRC,k);
						break;
					}
				}
				if (k == size) {
					urlPatternsPrefix.addElement(urlPattern.substring(0, urlPattern.length() - 1));
					urlPatternsPrefixWRC.addElement(wRC);
				}
			} else {
				size = urlPatternsExact.size();
				int k;
				for (k = 0; k < size; k++) {
					String temp = (String) urlPatternsExact.elementAt(k);
					if (urlPattern.length() > temp.length()) {
						urlPatternsExact.insertElementAt(urlPattern,k);
						urlPatternsExactWRC.insertElementAt(wRC,k); 
						break;
					}
				}
				if (k == size) {
					urlPatternsExact.addElement(urlPattern);
					urlPatternsExactWRC.addElement(wRC);
				}
			}
		}
	}
	
	/**
	 * Lists the stored forms of each kind in order, each followed by a comma.
	 */
	public String toString(){
		String s = "";
		s += "EXACT: ";
		int size = urlPatternsExact.size();
		for (int k=0; k<size; k++) {
			s += ((String)urlPatternsExact.elementAt(k) + ",");
		}
		s += "PREFIX: ";
		size = urlPatternsPrefix.size();
		for (int k=0; k<size; k++) {
			s += ((String)urlPatternsPrefix.elementAt(k) + ",");
		}
		s += "SUFFIX: ";
		size = urlPatternsSuffix.size();
		for (int k=0; k<size; k++) {
			s += ((String)urlPatternsSuffix.elementAt(k) + ",");
		}
		return (s);
	}
	
}
