/*
 * Records one servlet-to-URL-pattern mapping, keeps its canonical form, and supplies static
 * helpers that maintain Vectors of such mappings. addMapping keeps each Vector ordered by raw
 * pattern length, longest first, and replaces an entry with an identical pattern. The
 * JspPropertyGroup helpers sort each group pattern into the suffix, prefix or exact Vector by its
 * shape before adding or removing it. Mappings flagged as implicit or JSP property group entries
 * survive removeExplicitMappings, so explicit ones can be cleared and reloaded while the built-in
 * invoker and JSP mappings stay.
 */
package com.seldabex.servletexec;

import java.util.Vector;

public class ServletMapping {
	private String  servletName				= null;
	private String  urlPattern				= null;
	/**
	 * Computed once in the constructor. containsUrlPattern matches against this form, while
	 * addMapping and removeMapping compare the raw urlPattern.
	 */
	private String  urlPatternCanon			= null;
	private boolean bIsImplicitOrJspPrpGrp	= false;	// implicit invoker or jsp property group

	public ServletMapping( String servletName, String urlPattern )
	{
		this.servletName		= servletName;
		this.urlPattern			= urlPattern;
		this.urlPatternCanon	= ApplicationInfo.CanonicalizePath(urlPattern);
		this.bIsImplicitOrJspPrpGrp = false;
	}

	public ServletMapping( String servletName, String urlPattern, boolean implicitOrJspPrpGrp )
	{
		this.servletName		= servletName;
		this.urlPattern			= urlPattern;
		this.urlPatternCanon	= ApplicationInfo.CanonicalizePath(urlPattern);
		this.bIsImplicitOrJspPrpGrp = implicitOrJspPrpGrp;
	}
	public String getServletName()	{ return this.servletName;			}
	public String getUrlPattern()	{ return this.urlPattern;			}
	public String getUrlPatternCanon() { return this.urlPatternCanon;	}
	public boolean isImplicitOrJspPrpGrp() { return bIsImplicitOrJspPrpGrp;	}

	/**
	 * Returns true on the first entry whose canonical pattern equals the argument as given. The
	 * argument itself is not canonicalised here, and an empty Vector gives false.
	 */
	public static boolean containsUrlPattern(Vector mappings, String urlPattern)
	{
		ServletMapping sm;
		for (int i=0; i<mappings.size(); i++) {
			sm = (ServletMapping)mappings.elementAt(i);
			if (sm.urlPatternCanon.equals(urlPattern)) {
				return true;
			}
		}
		return false;
	}

	public static void addMapping(Vector mappings, ServletMapping smToAdd)
	{
		ServletMapping sm;
		int i;
		int size = mappings.size();

		// insert servlet mapping in decending order in order to
		// implement longest prefix match servlet mapping rule
		for (i=0; i<size; i++) {
			sm = (ServletMapping)mappings.elementAt(i);
			if ( smToAdd.urlPattern.length() > sm.urlPattern.length() ) {
				mappings.insertElementAt(smToAdd,i);
				return;
			}
			else if (smToAdd.urlPattern.equals(sm.urlPattern)) {
				mappings.setElementAt(smToAdd, i);
				return;
			}
		}
		// Reached only after scanning every entry, which includes the case of an empty Vector, so
		// the mapping then goes last.
		if (i == size) {
			mappings.addElement(smToAdd);
		}
	}

	public static void addImplicitMappings(Vector exactAliases, Vector prefixAliases, Vector suffixAliases)
	{
		// invoker servlet without a servlet mapping in the deployment descriptor
		// invoker   /servlet/*
		if (!ServletMapping.containsUrlPattern(prefixAliases,"/servlet/*")) {
			ServletMapping.addMapping(prefixAliases, new ServletMapping("invoker","/servlet/*",true));
		}

		// JspServlet   *.jsp
		if (!ServletMapping.containsUrlPattern(suffixAliases,"*.jsp")) {
			ServletMapping.addMapping(suffixAliases, new ServletMapping("JspServlet","*.jsp",true));
		}
	}

	public static void addJspPropertyGroupMappings(Vector exactAliases, Vector prefixAliases, Vector suffixAliases, Vector jspPropertyGroups)
	{
		for (int i=0; i<jspPropertyGroups.size(); i++) {
			JspPropertyGroup grp = (JspPropertyGroup) jspPropertyGroups.elementAt(i);
			Vector patterns = grp.getUrlPatterns();
			for (int j=0; j<patterns.size(); j++) {
				String pattern = (String)patterns.elementAt(j);

				// suffix mapped Jsp property group
				if (pattern.startsWith("*.")) {
					// Patterns beginning with "*." are suffix patterns and are stored unchanged,
					// with no leading slash.
					ServletMapping.addMapping(suffixAliases, new ServletMapping("JspServlet",pattern,true));
				}
				// prefix mapped Jsp property group
				else if (pattern.endsWith("/*")) {
					if (!pattern.startsWith("/")) {
						pattern = '/' + pattern;
					}
					ServletMapping.addMapping(prefixAliases, new ServletMapping("JspServlet",pattern,true));
				}
				// exact mapped Jsp property group
				else {
					if (!pattern.startsWith("/")) {
						pattern = '/' + pattern;
					}
					ServletMapping.addMapping(exactAliases, new ServletMapping("JspServlet",pattern,true));
				}
			}
		}
	}

	/**
	 * Applies the same classification as the Vector overload to a single group.
	 * removeJspPropertyGroupMappings mirrors it, so the normalised patterns it removes match what
	 * was added.
	 */
	public static void addJspPropertyGroupMappings(Vector exactAliases, Vector prefixAliases, Vector suffixAliases, JspPropertyGroup grp)
	{
		Vector patterns = grp.getUrlPatterns();
		for (int j=0; j<patterns.size(); j++) {
			String pattern = (String)patterns.elementAt(j);
			// suffix mapped Jsp property group
			if (pattern.startsWith("*.")) {
				ServletMapping.addMapping(suffixAliases, new ServletMapping("JspServlet",pattern,true));
			}
			// prefix mapped Jsp property group
			else if (pattern.endsWith("/*")) {
				if (!pattern.startsWith("/")) {
					pattern = '/' + pattern;
				}
				ServletMapping.addMapping(prefixAliases, new ServletMapping("JspServlet",pattern,true));
			}
			// exact mapped Jsp property group
			else {
				if (!pattern.startsWith("/")) {
					pattern = '/' + pattern;
				}
				ServletMapping.addMapping(exactAliases, new ServletMapping("JspServlet",pattern,true));
			}
		}
	}

	public static void removeMapping(Vector mappings, ServletMapping smToRemove)
	{
		ServletMapping sm;
		int i;
		int size = mappings.size();

		for (i=0; i<size; i++) {
			sm = (ServletMapping)mappings.elementAt(i);
			// All three fields must match, so removing a JSP group entry leaves an explicit
			// mapping with the same servlet and pattern in place. Only the first match is removed,
			// and a miss leaves the Vector unchanged.
			if (smToRemove.bIsImplicitOrJspPrpGrp == sm.bIsImplicitOrJspPrpGrp &&
					smToRemove.servletName.equals(sm.servletName) && smToRemove.urlPattern.equals(sm.urlPattern)) {
				mappings.removeElementAt(i);
				return;
			}
		}
	}

	public static void removeJspPropertyGroupMappings(Vector exactAliases, Vector prefixAliases, Vector suffixAliases, JspPropertyGroup grp)
	{
		Vector patterns = grp.getUrlPatterns();
		for (int j=0; j<patterns.size(); j++) {
			String pattern = (String)patterns.elementAt(j);

			// suffix mapped Jsp property group
			if (pattern.startsWith("*.")) {
				ServletMapping.removeMapping(suffixAliases, new ServletMapping("JspServlet",pattern,true));
			}
			// prefix mapped Jsp property group
			else if (pattern.endsWith("/*")) {
				if (!pattern.startsWith("/")) {
					pattern = '/' + pattern;
				}
				ServletMapping.removeMapping(prefixAliases, new ServletMapping("JspServlet",pattern,true));
			}
			// exact mapped Jsp property group
			else {
				if (!pattern.startsWith("/")) {
					pattern = '/' + pattern;
				}
				ServletMapping.removeMapping(exactAliases, new ServletMapping("JspServlet",pattern,true));
			}
		}
	}

	public static void removeExplicitMappings(Vector aliases) {
		ServletMapping sm;
		// Walks backward so that removing an element does not shift the indices still to be
		// visited.
		for (int i=aliases.size()-1; i>=0; i--) {
			sm = (ServletMapping)aliases.elementAt(i);
			if (!sm.bIsImplicitOrJspPrpGrp) {
				aliases.removeElementAt(i);
			}
		}
	}
}
