/*
 * Holds a security constraint's name, its auth and user-data constraints and its web resource
 * collections, and builds three pattern lists from those collections: exact, prefix and suffix.
 * Each list is kept longest first and is paired, index by index, with a list of the collection
 * each pattern came from. The constructor builds the lists through updateUrlPatterns, and the
 * getters return the vectors themselves.
 */
package com.seldabex.servletexec;

import java.util.Vector;

public class SecurityConstraint
{
	private Vector webResourceCollections;

	private UserDataConstraint  userDataConstraint = null;

	private AuthConstraint auth = null;

	private String name = null;

	public void setName (String n) {
		name = n;
	}

	public String getName () {
		return name;
	}

    /**
     * Each pattern vector holds Strings, and its WRC vector holds the WebResourceCollection at the
     * same index, so a pair must always change together.
     */
    private Vector urlPatternsExact = new Vector();
    private Vector urlPatternsPrefix = new Vector();
    private Vector urlPatternsSuffix = new Vector();
    private Vector urlPatternsExactWRC = new Vector();
    private Vector urlPatternsPrefixWRC = new Vector();
    private Vector urlPatternsSuffixWRC = new Vector();

	public Vector getUrlPatternsExact()
	{
		return urlPatternsExact;
	}
	public Vector getUrlPatternsPrefix()
	{
		return urlPatternsPrefix;
	}
	public Vector getUrlPatternsSuffix()
	{
		return urlPatternsSuffix;
	}
	public Vector getUrlPatternsExactWRC()
	{
		return urlPatternsExactWRC;
	}
	public Vector getUrlPatternsPrefixWRC()
	{
		return urlPatternsPrefixWRC;
	}
	public Vector getUrlPatternsSuffixWRC()
	{
		return urlPatternsSuffixWRC;
	}

	/**
	 * The collections vector must not be null, because updateUrlPatterns calls size on it at once.
	 */
	public SecurityConstraint(Vector collections)
	{
		webResourceCollections = collections;
		updateUrlPatterns();
	}

	/**
	 * Only replaces the reference; the pattern lists stay as they are until updateUrlPatterns
	 * runs.
	 */
	public void setWebResourceCollections (Vector collections) {
		webResourceCollections = collections;
	}

	public void setUserDataConstraint (UserDataConstraint udc) {
		userDataConstraint = udc;
	}

	public void setAuthConstraint(AuthConstraint auth)
	{
		this.auth = auth;
	}

	public Vector getWebResourceCollections() {
		return webResourceCollections;
	}

	public AuthConstraint getAuthConstraint () {
		return auth;
     }

	public UserDataConstraint getUserDataConstraint() {
		return userDataConstraint;
	}

	public void removeAuthConstraint(AuthConstraint auth)
	{
		this.auth = null;
	}

	/**
	 * Clearing first lets a repeated call rebuild the lists instead of duplicating patterns.
	 */
	public void updateUrlPatterns() {

		urlPatternsExact.removeAllElements();
		urlPatternsPrefix.removeAllElements();
		urlPatternsSuffix.removeAllElements();
		urlPatternsExactWRC.removeAllElements();
		urlPatternsPrefixWRC.removeAllElements();
		urlPatternsSuffixWRC.removeAllElements();
		for (int i = 0; i < webResourceCollections.size(); i++) {
			WebResourceCollection wRC = (WebResourceCollection)webResourceCollections.elementAt(i);
			setUrlPatterns(wRC);
		}

	}

	private void setUrlPatterns(WebResourceCollection wRC)
	{
		 Vector patterns = wRC.getUrlPatternsInternal();
		 if (patterns == null)
		 {
			return;
		 }
		 for (int i = 0; i < patterns.size(); i++)
         {
			String urlPattern = (String)patterns.elementAt(i);
            if (urlPattern.startsWith("*.")) {
				int size = urlPatternsSuffix.size();
				String temp = null;
				int k;
				// Inserts before the first shorter entry, so equal lengths keep their arrival
				// order. For example, with ["*.html", "*.js"], the pattern "*.jsp" (5 chars) is
				// not longer than 6 but is longer than 4, so it goes in at index 1.
				for (k =0; k < size; k++) {
					temp = (String)urlPatternsSuffix.elementAt(k);
					if (urlPattern.length() > temp.length()) {
					   urlPatternsSuffix.insertElementAt(urlPattern, k);
					   urlPatternsSuffixWRC.insertElementAt(wRC, k);
					   break;
					}
				}
				// k reaches size only when no shorter entry exists, which includes an empty list,
				// so the pattern goes at the end.
				if (k == size) {
					urlPatternsSuffix.addElement(urlPattern);
					urlPatternsSuffixWRC.addElement(wRC);
				}
			}
			else if (urlPattern.startsWith("/") && urlPattern.endsWith("/*"))
			{
				int size = urlPatternsPrefix.size();
				String temp = null;
				int k;
				for (k =0; k < size; k++) {
					temp = (String)urlPatternsPrefix.elementAt(k);
					if (urlPattern.length() > temp.length()) {
					   urlPatternsPrefix.insertElementAt(urlPattern, k);
					   urlPatternsPrefixWRC.insertElementAt(wRC, k);
					   break;
					}
				}
				if (k == size) {
					urlPatternsPrefix.addElement(urlPattern);
					urlPatternsPrefixWRC.addElement(wRC);
				}
			}
			else
			{
				int size = urlPatternsExact.size();
				String temp = null;
				int k;
				for (k =0; k < size; k++) {
					temp = (String)urlPatternsExact.elementAt(k);
					if (urlPattern.length() > temp.length()) {
					   urlPatternsExact.insertElementAt(urlPattern, k);
					   urlPatternsExactWRC.insertElementAt(wRC, k);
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
	 * Every pattern, the last of each group included, is followed by a comma.
	 */
	@Override
	public String toString()
	{
           String s = "";
		   s+= "EXACT: ";
		   int size = urlPatternsExact.size();
		   for (int k =0; k < size; k++) {
				s+= (String)urlPatternsExact.elementAt(k) + ",";
			}
		   s+= "PREFIX: ";
		   size = urlPatternsPrefix.size();
		   for (int k =0; k < size; k++) {
				s+= (String)urlPatternsPrefix.elementAt(k) + ",";
			}
		   s+= "SUFFIX: ";
		   size = urlPatternsSuffix.size();
		   for (int k =0; k < size; k++) {
				s+= (String)urlPatternsSuffix.elementAt(k) + ",";
			}
		  return s;
	}
}
