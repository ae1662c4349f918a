/*
 * Serves as the servlet context for one host: it loads servlets by name, caches them in the shared
 * tables of the host info, and reloads a servlet when the timestamp of its class, zip or jar file
 * changes. Loads and reloads of one name run under a lock object kept per name in
 * info.servletsLock. URI paths are mapped to filesystem paths under a document root, and paths
 * whose ".." segments climb above that root are rejected. getRequestDispatcher resolves a URI
 * through prefix aliases, the standard "/servlet/" invoker path and suffix aliases, falling back
 * to a readable file. Attributes live in a Hashtable owned by this instance alone.
 */
package com.seldabex.servletexec;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

/**
 * Servlet instances, timestamps, configs, locks and alias tables live in the ServerHostInfo passed
 * in, so every context built on the same info sees the same servlets.
 */
final public class HostServletContext implements Context {
	private ServerHostInfo info;

	/**
	 * Being a Hashtable, this map throws NullPointerException when setAttribute is given a null
	 * name or value.
	 */
	private Hashtable conAttributes = new Hashtable();
	/**
	 * While this stays null, getRealPath returns null, so getResource, getResourceAsStream,
	 * getResourcePaths and file-based dispatchers all yield null.
	 */
	private String rootDocDir = null;
    
    public String getRootDocDir() {
        return rootDocDir;
    }
    
    public void setRootDocDir(String docDir) {
        rootDocDir = docDir;
    }

	public HostServletContext(ServerHostInfo hostInfo) {
		info = hostInfo;
	}

	/**
	 * Walks each interface recursively, which covers superinterfaces, then climbs the superclass
	 * chain until getSuperclass returns null. The match is by class name, not Class identity, so a
	 * Servlet interface loaded by another class loader still counts.
	 */
	public static boolean implementsServlet(Class cls) {
		// First check if the given class implements the Servlet interface
		Class[] intfs = cls.getInterfaces();
		if (intfs != null) {
			for (int i = 0; i < intfs.length; i++) {
				Class intf = intfs[i];
				if (intf.getName().equals("javax.servlet.Servlet"))
					return true;
				if (implementsServlet(intf) == true)
					return true;
			}
		}

		// Next check the superclass
		Class superClass = cls.getSuperclass();
		if (superClass != null) {
			return implementsServlet(superClass);
		}
		return false;
	}

	/**
	 * Returns null if the class does not implement Servlet or cannot be instantiated. A
	 * ServletException thrown by init propagates, and the servlet is then never entered in
	 * info.servlets.
	 */
	private Servlet CreateServlet(Class servletClass, String slName, JSServletConfig config, boolean untrusted) throws ServletException {
        ClassLoader prevcl = null;
		try {
			// getContextClassLoader does not exist on JDK 1.1, so the swap is skipped there;
			// elsewhere init runs with the servlet's own loader as the context loader.
			if (ServletExec.JDK11 == false) {
				prevcl = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(servletClass.getClassLoader());
			}
			if (implementsServlet(servletClass) == true) {
				Servlet servlet = (Servlet) servletClass.newInstance();
				ServletExec.setServletName(servlet, slName);
				ServletExec.setServletHostInfo(servlet, info);
				servlet.init(config);
				// Registration happens only after init returns, so other threads never find a
				// half-initialised servlet in the table.
				info.servlets.put(slName, servlet);
				if (untrusted) {
					info.servletsUntrusted.put(slName, "true");
				}
				// Records the timestamp of the first of .class, .zip or .jar that exists, under
				// the key name plus extension. getServlet later checks whichever key is present;
				// if none of the three files exists, no key is stored and the servlet is never
				// reloaded.
				AbstractFile f = ServletExec.filesystem.getFileByPath(info.GetClassFileName(slName), info.getServerHost(),
						info.GetClassFileNameOnly(slName));
				if (f.exists()) {
					info.servletsLastMod.put(slName + ".class", new Long(f.lastModified()));
				} else {
					f = ServletExec.filesystem.getFileByPath(info.GetZipJarFileName(slName, ".zip"), info.getServerHost(),
							info.GetZipJarFileNameOnly(slName, ".zip"));
					if (f.exists()) {
						info.servletsLastMod.put(slName + ".zip", new Long(f.lastModified()));
					} else {
						f = ServletExec.filesystem.getFileByPath(info.GetZipJarFileName(slName, ".jar"), info.getServerHost(),
								info.GetZipJarFileNameOnly(slName, ".jar"));
						if (f.exists()) {
							info.servletsLastMod.put(slName + ".jar", new Long(f.lastModified()));
						}
					}
				}
				return servlet;
			}
			return null;
		} catch (InstantiationException instantiationEx) {
			ServletExec.logException(instantiationEx);
		} catch (IllegalAccessException illegalAccessEx) {
			ServletExec.logException(illegalAccessEx);
		} finally {
			if (ServletExec.JDK11 == false) {
				Thread.currentThread().setContextClassLoader(prevcl);
			}
		}
		return null;
	}

	/**
	 * Loads the class of the same name from the host's servlets folder, with a config built from
	 * this context instead of a stored one.
	 */
	public Servlet loadUnconfiguredServlet(String slName) throws ServletException {
		// A new String gives each servlet name its own monitor rather than a shared interned
		// literal.
		synchronized (info.servletsLock) {
			if (info.servletsLock.containsKey(slName) == false) {
				info.servletsLock.put(slName, new String(slName));
			}
		}
		// Monitors are reentrant, so getServlet can call this method while it already holds the
		// same per-name lock.
		synchronized (info.servletsLock.get(slName)) {
			try {
				// A fresh loader per load means a changed class file is defined anew, since a
				// class loader cannot redefine a class it has already loaded.
				ServletClassLoader loader = new ServletClassLoader(info, info.getServletsFolder());
				Class c = loader.loadClass(slName, true);
				return CreateServlet(c, slName, new JSServletConfig(this, slName), false);
			} catch (java.lang.ClassNotFoundException e) {
				ServletExec.logException(e);
			}
			return null;
		}
	}

	public Servlet loadConfiguredServlet(String name) throws ServletException {
		synchronized (info.servletsLock) {
			if (info.servletsLock.containsKey(name) == false) {
				info.servletsLock.put(name, new String(name));
			}
		}
		synchronized (info.servletsLock.get(name)) {
			// Returns null when no config is stored under this name; loadServlet then falls back
			// to loadUnconfiguredServlet.
			JSServletConfig config = (JSServletConfig) info.servletsPrefs.get(name);
			if (config != null) {
				try {
					Class c;
					boolean untrusted;

					// A non-empty code base loads the class over the network and marks the servlet
					// untrusted in servletsUntrusted.
					if (config.cBase.length() > 0) {
						NetworkClassLoader netLoader = new NetworkClassLoader(config.cBase);
						c = netLoader.loadClass(config.getClassName(), true);
						untrusted = true;
					} else {
						ServletClassLoader loader = new ServletClassLoader(info, info.getServletsFolder());
						c = loader.loadClass(config.getClassName(), true);
						untrusted = false;
					}
					return CreateServlet(c, name, config, untrusted);
				} catch (java.lang.ClassNotFoundException e) {
					ServletExec.logException(e);
				}
			}
			return null;
		}
	}

	/**
	 * Checks first without the lock, then again under the per-name lock, so an unchanged cached
	 * servlet is returned without any locking.
	 */
	public Servlet getServlet(String name) throws ServletException {
		if (info == null) {
			return null;
		}

		boolean reload = false;
		Servlet servlet = (Servlet) info.servlets.get(name);
		if (servlet != null) {
			Long oldLastMod = null;
			AbstractFile f = null;
			if ((oldLastMod = (Long) info.servletsLastMod.get(name + ".class")) != null) {
				f = ServletExec.filesystem.getFileByPath(info.GetClassFileName(name), info.getServerHost(), info
						.GetClassFileNameOnly(name));
			} else if ((oldLastMod = (Long) info.servletsLastMod.get(name + ".zip")) != null) {
				f = ServletExec.filesystem.getFileByPath(info.GetZipJarFileName(name, ".zip"), info.getServerHost(), info
						.GetZipJarFileNameOnly(name, ".zip"));
			} else if ((oldLastMod = (Long) info.servletsLastMod.get(name + ".jar")) != null) {
				f = ServletExec.filesystem.getFileByPath(info.GetZipJarFileName(name, ".jar"), info.getServerHost(), info
						.GetZipJarFileNameOnly(name, ".jar"));
			}

			// When the recorded file no longer exists, reload stays false and the cached servlet
			// keeps being served.
			if ((f != null) && f.exists()) {
				if (f.lastModified() != oldLastMod.longValue()) {
					reload = true;
				}
			}
		}

		if ((servlet == null) || reload) {
			// Add this servlet to the lock table
			synchronized (info.servletsLock) {
				if (info.servletsLock.containsKey(name) == false) {
					info.servletsLock.put(name, new String(name));
				}
			}
			synchronized (info.servletsLock.get(name)) {
				// Re-read under the lock, because another thread may have loaded or reloaded the
				// servlet between the unlocked check and this point.
				servlet = (Servlet) info.servlets.get(name);
				if (servlet == null) {
					servlet = loadConfiguredServlet(name);
				} else {
					Long oldLastMod = null;
					AbstractFile f = null;
					// The timestamp is re-read here as well. If another thread already reloaded,
					// CreateServlet has stored the new time, so loadServlet sees no difference and
					// does not reload a second time.
					if ((oldLastMod = (Long) info.servletsLastMod.get(name + ".class")) != null) {
						f = ServletExec.filesystem.getFileByPath(info.GetClassFileName(name), info.getServerHost(), info
								.GetClassFileNameOnly(name));
					} else if ((oldLastMod = (Long) info.servletsLastMod.get(name + ".zip")) != null) {
						f = ServletExec.filesystem.getFileByPath(info.GetZipJarFileName(name, ".zip"),
								info.getServerHost(), info.GetZipJarFileNameOnly(name, ".zip"));
					} else if ((oldLastMod = (Long) info.servletsLastMod.get(name + ".jar")) != null) {
						f = ServletExec.filesystem.getFileByPath(info.GetZipJarFileName(name, ".jar"),
								info.getServerHost(), info.GetZipJarFileNameOnly(name, ".jar"));
					}

					if ((f != null) && f.exists()) {
						servlet = loadServlet(f, oldLastMod, servlet, name);
					}
				}
			}
		}
		return servlet;

	}

	/**
	 * On a changed timestamp the old instance is destroyed and removed before its replacement is
	 * created. If neither the configured nor the unconfigured load succeeds, null is returned and
	 * the name is left without a servlet.
	 */
	private Servlet loadServlet(AbstractFile f, Long oldLastMod, Servlet servlet, String name) throws ServletException {
		long newLastMod = f.lastModified();
		if (newLastMod != oldLastMod.longValue()) {
			ServletExec.CallServletDestroy(servlet);
			info.servlets.remove(name);

			servlet = loadConfiguredServlet(name);
			if (servlet == null) {
				servlet = loadUnconfiguredServlet(name);
			}
		}

		return servlet;
	}

	public Enumeration getServlets() {
		if (info == null) {
			return null;
		}
		return info.servlets.elements();
	}

	public Enumeration getServletNames() {
		if (info == null) {
			return null;
		}
		return info.servlets.keys();
	}

	/**
	 * Messages are dropped when the host name is "internal", compared without case. Otherwise the
	 * message is logged first, then the whole stack trace as a second entry.
	 */
	public void log(Exception exception, String msg) {
		if ((info == null) || info.serverHost.equalsIgnoreCase("internal")) {
			return;
		}
		info.logger.ServletLog(msg);
		StringWriter swriter = new StringWriter();
		PrintWriter pwriter = new PrintWriter(swriter);
		exception.printStackTrace(pwriter);
		info.logger.ServletLog(swriter.toString());
	}

	public void log(String msg) {
		if ((info == null) || info.serverHost.equalsIgnoreCase("internal")) {
			return;
		}
		info.logger.ServletLog(msg);
	}

	public void log(String msg, Throwable t) {
		if ((info == null) || info.serverHost.equalsIgnoreCase("internal")) {
			return;
		}
		info.logger.ServletLog(msg);
		StringWriter swriter = new StringWriter();
		PrintWriter pwriter = new PrintWriter(swriter);
		t.printStackTrace(pwriter);
		info.logger.ServletLog(swriter.toString());
	}

	/**
	 * Example with rootDocDir "C:\docs\" and separator "\": "/a/b.html" becomes "\a\b.html",
	 * starts with the separator, and yields "C:\docs\a\b.html". "/" alone yields the doc dir
	 * itself.
	 */
	public String getRealPath(String path) {
		String docDir = null;
		if (rootDocDir == null) {
			return null;
		}
		docDir = rootDocDir;

		path = Decoder.decode(path, true);
		// The check runs on the decoded path, so it sees the same segments that are joined onto
		// the doc dir below.
		if (leavesRoot(path)) {
			return null;
		}
		// Server type 5 may map the path to an additional doc dir or a per-host document root
		if (ServletExec.context.getServerType() == 5) {
			String realPath = getAddlDocDirPath(path);
			if (realPath != null) {
				return realPath;
			}
			// A per-host document root, looked up by the lower-cased host name, replaces
			// rootDocDir when one is present.
			docDir = (String) WAIRequest.root.get(info.getServerHost().toLowerCase());
			if (docDir == null) {
				docDir = rootDocDir;
			}
		}
		path = path.replace('/', ServletExec.FS.charAt(0));
		if (path.equals(ServletExec.FS)) {
			return docDir;
		} else if (path.startsWith(ServletExec.FS)) {
			return docDir + path.substring(1);
		} else {
			return docDir + path;
		}
	}

	/**
	 * Counts directory depth across both '/' and '\' separators. "/a/../../b" goes 1, 0, -1 and
	 * returns true. "/a/./../b" goes 1, 0, 1 and returns false, because "." segments and empty
	 * tokens do not change the depth.
	 */
	private static boolean leavesRoot(String path) {
		int depth = 0;
		StringTokenizer st = new StringTokenizer(path, "/\\");
		while (st.hasMoreTokens()) {
			String seg = st.nextToken();
			if (seg.equals("..")) {
				if (--depth < 0) {
					return true;
				}
			} else if (!seg.equals(".")) {
				depth++;
			}
		}
		return false;
	}

	/**
	 * Uses the host's table of additional doc dirs, or the "default" table if the host has none.
	 * Example: with "/extra" mapped to "D:\ext\", "/extra" returns "D:\ext\" and "/extra/x/y.gif"
	 * returns "D:\ext\x\y.gif".
	 */
	private String getAddlDocDirPath(String path) {
		if (path.startsWith("/") == false) {
			path = new String("/" + path);
		}
		String host = info.getServerHost();
		Hashtable addl = (Hashtable) WAIRequest.additionalDocDirs.get(host);
		if (addl == null) {
			addl = (Hashtable) WAIRequest.additionalDocDirs.get("default");
		}
		if (addl == null) {
			return null;
		}
		String url;
		// Hashtable key order is unspecified, so when two keys both match, such as "/a" and
		// "/a/b", which one wins is not defined.
		for (Enumeration keys = addl.keys(); keys.hasMoreElements();) {
			url = (String) keys.nextElement();
			if (path.equals(url)) {
				return (String) addl.get(url);
			}
			if (path.startsWith(url + '/')) {
				String realPath = (String) addl.get(url);
				if (path.length() > (url.length() + 1)) {
					realPath = realPath + path.substring(url.length() + 1).replace('/', ServletExec.FS.charAt(0));
				}
				return realPath;
			}
		}
		return null;
	}

	public String getMimeType(String file) {
		return ServletExec.context.getMimeType(file);
	}

	public String getServerInfo() {
		return ServletExec.context.getServerInfo();
	}

	public Object getAttribute(String name) {
		return conAttributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return conAttributes.keys();
	}

	public void setAttribute(String name, Object o) {
		conAttributes.put(name, o);
	}

	public void removeAttribute(String name) {
		conAttributes.remove(name);
	}

	public RequestDispatcher getRequestDispatcher(String uripath) {
		return getRequestDispatcher(uripath, null);
	}

	/**
	 * An alias match wins outright. Otherwise the dispatcher is built only for an existing,
	 * readable file, and its servlet-name list is null.
	 */
	public RequestDispatcher getRequestDispatcher(String uripath, ServletRequest request) {
		Vector names = null;
		StringBuffer servletPath = new StringBuffer();
		StringBuffer pathInfo = new StringBuffer();
		StringBuffer invoker = new StringBuffer();
		StringBuffer prefixLen = new StringBuffer();

		// Only paths beginning with a "/" are accepted.
		if ((uripath == null) || (uripath.length() < 1) || (uripath.charAt(0) != '/')) {
			return null;
		}

		// If the request is found in the aliases populated at context creation time, simply use that.
		names = getServletNames(uripath, servletPath, pathInfo, invoker, prefixLen);
		if (names == null) {
			// The request does not match any aliases.
			String path = null;
			if (request == null) {
				// With a request, its own getRealPath is used instead of this context's mapping.
				path = getRealPath(uripath);
			} else {
				path = request.getRealPath(uripath);
			}

			if (path == null) {
				return null;
			}

			// Need to remove the '?' and everything after it.
			int pos = path.indexOf('?');
			if (pos != -1) {
				path = path.substring(0, pos);
			}

			// Check that the requested resource exists and is a readable file.
			AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getServerHost(), uripath);
			if (f.exists() && f.isFile() && f.canRead() && (f.length() >= 0)) {
				return new SERequestDispatcher(uripath, servletPath.toString(), pathInfo.toString(), info, names,
						invoker.toString(), prefixLen.toString());
			}
			return null;
		}

		// names will be set to the non-null value at this point, so just construct and return an SERequestDispatcher.
		return new SERequestDispatcher(uripath, servletPath.toString(), pathInfo.toString(), info, names, invoker
				.toString(), prefixLen.toString());
	}

	/**
	 * Results come back through the StringBuffer arguments, which are empty on entry. The returned
	 * Vector holds the servlet name or names, or is null when nothing matches.
	 */
	private Vector getServletNames(String urlString, StringBuffer servletPath, StringBuffer pathInfo,
			StringBuffer invoker, StringBuffer prefixLen) {
		int size;
		String n;

		// Strip the query string or session id from the URL.
		int endOfURL = urlString.indexOf('?');
		int idpos = urlString.indexOf(";jsessionid=");
		if (idpos != -1) {
			endOfURL = idpos;
		}

		if (endOfURL != -1) {
			urlString = urlString.substring(0, endOfURL);
		}

		// The standard /servlet/ invoker path is checked before any prefix alias shorter than it.
		boolean checkedStandard = false;
		size = info.prefixAliases.size();
		for (int j = 0; j < size; j++) {
			String s = (String) info.prefixAliases.elementAt(j);
			// The invoker check is made once, at the first alias shorter than "/servlet/" (9
			// chars). Aliases earlier in the list are tried before the invoker; later ones only
			// apply if the URL is not under "/servlet/".
			if ((checkedStandard == false) && (s.length() < "/servlet/".length())) {
				checkedStandard = true;
				if (urlString.startsWith("/servlet/")) {
					Vector v = new Vector(1);
					invoker.append("true");
					// The "/servlet" part
					prefixLen.append("8");
					// Index 9 is just past "/servlet/", and prefixLen "8" is the length of
					// "/servlet". "/servlet/Foo/bar" gives name "Foo", servletPath "/servlet/Foo"
					// and pathInfo "/bar".
					int endpos = urlString.indexOf('/', 9);
					if (endpos != -1) {
						n = urlString.substring(9, endpos);
						// "/servlet/foo" is the servlet path. The rest the path info
						servletPath.append(urlString.substring(0, endpos));
						pathInfo.append(urlString.substring(endpos));
					} else {
						n = urlString.substring(9);
						servletPath.append(urlString);
					}
					v.addElement(n);
					return v;
				}
			}

			if (urlString.startsWith(s)) {
				int endAlias = s.length();
				if (urlString.length() == endAlias) {
					// matched a prefix mapping
					servletPath.append(urlString);
					prefixLen.append(Integer.toString(s.length()));
					return (Vector) info.prefixServlets.elementAt(j);
				}
				// the alias must be followed by '/'
				char c = urlString.charAt(endAlias);
				if (c == '/') {
					Vector v = (Vector) info.prefixServlets.elementAt(j);
					// An alias mapped to "invoker" works like "/servlet/": the next segment names
					// the servlet. With alias "/run", "/run/Bar/x" gives name "Bar", servletPath
					// "/run/Bar", pathInfo "/x" and prefixLen "4".
					if (((String) v.elementAt(0)).equals("invoker") == false) {
						// Servlet path is everything up to and including the matching string
						servletPath.append(urlString.substring(0, endAlias));
						pathInfo.append(urlString.substring(endAlias));
						prefixLen.append(Integer.toString(s.length()));
						return v;
					}
					Vector v2 = new Vector(1);
					invoker.append("true");
					int endpos = urlString.indexOf('/', endAlias + 1);
					if (endpos != -1) {
						n = urlString.substring(endAlias + 1, endpos);
						servletPath.append(urlString.substring(0, endpos));
						pathInfo.append(urlString.substring(endpos));
					} else {
						n = urlString.substring(endAlias + 1);
						servletPath.append(urlString);
					}
					v2.addElement(n);
					prefixLen.append(Integer.toString(s.length()));
					return v2;
				}
			}
		}

		// Reached when the list is empty or no alias is shorter than 9 chars; the invoker path is
		// then tried after every prefix alias.
		if (checkedStandard == false) {
			if (urlString.startsWith("/servlet/")) {
				Vector v = new Vector(1);
				invoker.append("true");
				// The "/servlet" part
				prefixLen.append("8");
				int endpos = urlString.indexOf('/', 9);
				if (endpos != -1) {
					n = urlString.substring(9, endpos);
					// "/servlet/foo" is the servlet path. The rest the path info
					servletPath.append(urlString.substring(0, endpos));
					pathInfo.append(urlString.substring(endpos));
				} else {
					n = urlString.substring(9);
					servletPath.append(urlString);
				}
				v.addElement(n);
				return v;
			}
		}

		size = info.suffixAliases.size();
		for (int j = 0; j < size; j++) {
			String s = (String) info.suffixAliases.elementAt(j);
			// Suffix aliases have the form "*.ext"; match on the part after the '*'.
			if (urlString.endsWith(s.substring(1))) {
				servletPath.append(urlString);
				return (Vector) info.suffixServlets.elementAt(j);
			}
		}

		// This url is not configured in any servlet aliases
		return null;
	}

	/**
	 * A URI with no matching application gets this context. A matching one is exposed only when
	 * context sharing is on; otherwise the result is null.
	 */
	public ServletContext getContext(String uripath) {
		ApplicationInfo matchingAppl = info.getMatchingApplication(uripath);
		if (matchingAppl == null) {
			return this;
		}
		if (info.isContextSharing()) {
			return matchingAppl.getContext();
		}
		// Without context sharing, other contexts are not exposed.
		return null;
	}

	public URL getResource(String uripath) {
		String path = getRealPath(uripath);
		if (path != null) {
			AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getServerHost(), uripath);
			if (f.exists()) {
				try {
					if (path.charAt(0) == '/') {
						// add only two slashes in the first section
						return new URL("file://" + path);
					} else {
						// add three slashes in the first section.
						return new URL("file:///" + path);
					}
				} catch (MalformedURLException e) {
					ServletExec.logException(e);
				}
			}
		}
		return null;
	}

	public InputStream getResourceAsStream(String uripath) {
		String path = getRealPath(uripath);
		if (path != null) {
			AbstractFile f = ServletExec.filesystem.getFileByURI(path, info.getServerHost(), uripath);
			if (f.exists()) {
				// A missing resource yields null rather than a FileNotFoundException.
				try {
					return f.getInputStream();
				} catch (FileNotFoundException e) {
				}
			}
		}
		return null;
	}

	public int getMajorVersion() {
		return ServletExec.context.getMajorVersion();
	}

	public int getMinorVersion() {
		return ServletExec.context.getMinorVersion();
	}

	public Enumeration getInitParameterNames() {
		// There are currently no context init parameters in ServletExec so just return an empty Enumeration.
		Vector empty = new Vector();
		return empty.elements();
	}

	public String getInitParameter(String name) {
		// There are currently no context init parameters in ServletExec so just return null.
		return null;
	}

	/**
	 * Only names with a stored config get a dispatcher. It is addressed as if invoked through
	 * "/servlet/" with prefix length 8 and empty path info.
	 */
	public RequestDispatcher getNamedDispatcher(String name) {
		if (info.servletsPrefs.containsKey(name) == false) {
			return null;
		}
		Vector names = new Vector(1);
		names.addElement(name);
		return new SERequestDispatcher("/servlet/" + name, "/servlet/" + name, "", info, names, "true", "8", true);
	}

	public String getServletContextName() {
		// There is currently no context name in ServletExec so just return null.
		return null;
	}

    /**
     * Relative paths and unmapped roots give null. The trailing '/' is added so the path is mapped
     * as a directory before the resource set is built.
     */
    public Set getResourcePaths(String path) {
        if (!path.startsWith("/")) {
            return null;
        }
        if (!path.endsWith("/")) {
            path += "/";
        }
        String realPath = getRealPath(path);
        if (realPath == null) {
            return null;
        }
        return new FileResourceSet(path, realPath);
    }
}
