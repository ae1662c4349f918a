/*
 * Handles the three JSP directives (include, page and taglib) in both standard `<%@ ... %>` syntax
 * and XML syntax, and applies each one's effect to a shared JSP10ParsedPage. parse() finds the
 * directive keyword, hands the text up to `%>` to the inherited attribute extractor, then
 * dispatches to the directive handler; parseXml() dispatches the same way from a DOM node. An
 * include directive reads the named file and parses it into the same parsed page, saving the
 * current include URI in a request attribute for nested relative includes and restoring it
 * afterwards. A page directive validates its attributes and records them, mostly once per page. A
 * taglib directive locates the tag library descriptor (a mapped path, a jar entry or a real path),
 * parses it with DOM, builds a JSP10TagLibraryInfo with its tags, attributes, variables and
 * validators, and registers it under the prefix; formatXml() writes page and taglib directives
 * back out as XML.
 */
package com.seldabex.servletexec;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagExtraInfo;
import javax.servlet.jsp.tagext.TagLibraryValidator;
import javax.servlet.jsp.tagext.TagVariableInfo;
import javax.servlet.jsp.tagext.VariableInfo;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
*
* A JSP 1.0 &lt;%@ directive tag.
*/
public final class JSP10DirectiveTag extends JSP10Tag
{
	/** include directive tag */
	public static final int INCLUDE = 1;
	/** page directive tag */
	public static final int PAGE = 2;
	/** taglib directive tag */
	public static final int TAGLIB = 3;

	/** directive tag */
	private int directive = -1;
	/** URI specified on the taglib directive */
	private String uri = null;
	/** Prefix specified on the taglib directive */
	private String prefix = null;
	/** Path to the tag library descriptor (TLD) */
	private String tldPath = null;

	/** cached javax.servlet.jsp.HttpJspPage class */
	static Class httpJspPageClass;

	/**
	 * Returns an <tt>int</tt> specifying the type of
	 * this directive tag.
	 * Possible values are: INCLUDE, PAGE and TAGLIB.
	 * If not one of the defined values, the return
	 * value is -1.
	 */
	public int getDirectiveType()
	{
		return directive;
	}

	/**
	 * Leaves directive at -1 until parse() recognises the keyword; parseXml() expects it to be set
	 * before use.
	 */
	public JSP10DirectiveTag()
	{
	}

	/**
	 * XML taglib constructor.
	 */
	public JSP10DirectiveTag(String prefix, String uri)
	{
		// Adds prefix before uri so that validTagLibDirective later finds exactly the two
		// attributes it requires; the uri and prefix fields stay null until that validation copies
		// the values in.
		directive = TAGLIB;
		attrNames.addElement("prefix");
		attrValues.addElement(prefix);
		attrNames.addElement("uri");
		attrValues.addElement(uri);
	}

	/**
	 * This method is called when parsing JSP pages written in XML syntax.
	 */
	public boolean parseXml(JSP10ParseXmlInfo info)
	{
		// A taglib directive in XML syntax was built by the two-argument constructor with its
		// attributes already filled in, so nothing is extracted from the current node here.
		if (directive == TAGLIB)
		{
			if (!processTagLibDirective(info.info, info.req, info.parsedPage)) {
				return false;
			}
		}
		else
		{
			// Attributes for page and include come from the DOM node; the node name is then
			// compared with the page's JSP element prefix plus "directive.page", so with a prefix
			// of "jsp:" only "jsp:directive.page" counts as a page directive.
			extractXmlAttributes(info.currentNode);
			String name = info.currentNode.getNodeName();
			// Any node name that does not match the page form is processed as an include
			// directive.
			if (name.equals(new StringBuffer(String.valueOf(info.parsedPage.getJspElementPrefix())).append("directive.page").toString())) {
				if (!processPageDirective(info.info, info.parsedPage)) {
					return false;
				}
			} else if (!processIncludeDirective(info.info, info.req, info.parsedPage)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * This method is called when parsing JSP pages written in standard syntax.
	 */
	public int parse(JSP10ParseInfo info)
	{
		// bodyBegin is the first character after "<%@"; the method returns the index just past the
		// closing "%>", or -1 after printing an error.
		filedata = info.filedata;
		bodyBegin = info.nextpos + "<%@".length();
		int beginDirective = bodyBegin;

		// Whitespace between "<%@" and the keyword is skipped, so "<%@   page" and "<%@page" are
		// both accepted.
		for (; filedata.charAt(beginDirective) == ' '
			|| filedata.charAt(beginDirective) == '\t'
			|| filedata.charAt(beginDirective) == '\n'
			|| filedata.charAt(beginDirective) == '\r'; beginDirective++)
		{
			// eat whitespace between "<%@" & the directive
		}

		int endDirective;
		// The comparison is case-sensitive and covers only the keyword's own characters;
		// everything after it up to "%>" is treated as attribute text.
		if (filedata.regionMatches(false, beginDirective, "include", 0, 7))
		{
			directive = INCLUDE;
			endDirective = beginDirective + 7;
		}
		else if (filedata.regionMatches(false, beginDirective, "page", 0, 4))
		{
			directive = PAGE;
			endDirective = beginDirective + 4;
		}
		else if (filedata.regionMatches(false, beginDirective, "taglib", 0, 6))
		{
			directive = TAGLIB;
			endDirective = beginDirective + 6;
		}
		else
		{
			System.out.println(ErrorMsg.getMessage("ERR_JSP_BAD_DIRECTIVE"));
			return -1;
		}

		// The first "%>" after the keyword ends the directive.
		int pos = filedata.indexOf("%>", endDirective);
		if (pos == -1)
		{
			Object[] args = { "directive" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_END"), args));
			return -1;
		}

		// bodyEnd is the last character before "%>".
		bodyEnd = pos - 1;
		// For `<%@ page import="java.util.*" %>` the substring passed here is `
		// import="java.util.*" `, which fills the inherited attrNames, attrValues and attrIsRTAttr
		// vectors in parallel.
		if (!extractAttributes(filedata.substring(endDirective, pos))) {
			return -1;
		}

		// The handlers run only after attributes are extracted, because each one reads the
		// attribute vectors.
		if (directive == INCLUDE)
		{
			if (!processIncludeDirective(info.info, info.req, info.parsedPage)) {
				return -1;
			}
		}
		else if (directive == PAGE)
		{
			if (!processPageDirective(info.info, info.parsedPage)) {
				return -1;
			}
		} else if (directive == TAGLIB) {
			if (!processTagLibDirective(info.info, info.req, info.parsedPage)) {
				return -1;
			}
		}
		// If "%>" starts at index 40, parsing resumes at 42.
		return pos + "%>".length();
	 }

	private boolean processIncludeDirective(InfoIntf info, HttpServletRequest req, JSP10ParsedPage parsedPage)
	{
		// An include must carry exactly one attribute, named "file", and its value may not be a
		// request-time expression.
		if (attrNames.size() == 0)
		{
			Object[] args = { "include" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
			return false;
		}
		else if (attrNames.size() > 1)
		{
			Object[] args = { "include" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ATTR"), args));
			return false;
		}
		else
		{
			String name = (String)attrNames.elementAt(0);
			if (!name.equals("file"))
			{
				Object[] args = { "include", "file", name };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ATTR"), args));
				return false;
			}
			boolean isRTAttr = ((Boolean)attrIsRTAttr.elementAt(0)).booleanValue();
			if (isRTAttr)
			{
				Object[] args = { "include", "file" };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_RT_INVALID"), args));
				return false;
			}
		}
		// The single attribute value is the path of the file to include.
		String path = (String)attrValues.elementAt(0);

		String uriPath = null;
		String oldUriPath = null;

		// With a request, the include's URI is computed and stored in a request attribute, so
		// relative includes inside the included file resolve against that file and not against the
		// top-level page.
		if (req != null) {
			
			// The URI of an enclosing static include, if any, is saved here so it can be put back
			// when this include is finished.
			oldUriPath = (String)req.getAttribute("na.jsp.directive.include.uri");

			uriPath = path;

			// For a relative path the base is the servlet path of an enclosing dynamic include,
			// else the enclosing static include's URI, else the request's own servlet path.
			if (uriPath.charAt(0) != '/') {
	
				String rootPath = (String)req.getAttribute("javax.servlet.include.servlet_path");
				if (rootPath == null) {
					if (oldUriPath != null) {
						rootPath = oldUriPath;
					} else {
						rootPath = req.getServletPath();
					}
				}
				String absolutePath = JSP10Servlet.getAbsoluteUrlPath(rootPath, uriPath);
				// A null result from getAbsoluteUrlPath means the relative path could not be
				// resolved, and the directive fails.
				if (absolutePath == null) {
					Object[] args = { "include", "file", uriPath };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"), args));
					return false;
				}
				uriPath = absolutePath;
			}
	
			req.setAttribute("na.jsp.directive.include.uri", uriPath);
		}

		// This stage turns the path into a filesystem location; without a request a leading slash
		// is mapped through the ServletContext, and a relative path is resolved against the
		// including page's absolute file path and used as both the URI and the file path.
		if (req == null) {
			if (path.charAt(0) == '/') {
				uriPath = path;
				path = ((ServletContext)info.getContext()).getRealPath(path);
			} else {
				String absolutePath = JSP10Servlet.getAbsoluteFilePath(parsedPage.getAbsolutePath(), path);
				if (absolutePath == null) {
					Object[] args = { "include", "file", path };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"), args));
					return false;
				}
				uriPath = absolutePath;
				path = absolutePath;
			}
		} else {
			// The base is looked up the same way as above; oldUriPath was read before the
			// attribute was overwritten, so the base is still the enclosing file.
			if (path.charAt(0) == '/') {
				uriPath = path;
				path = req.getRealPath(path);
			} else {
				String rootPath = (String)req.getAttribute("javax.servlet.include.servlet_path");
				if (rootPath == null) {
					if (oldUriPath != null) {
						rootPath = oldUriPath;
					} else {
						rootPath = req.getServletPath();
					}
				}
				String absolutePath = JSP10Servlet.getAbsoluteUrlPath(rootPath, path);
				if (absolutePath == null) {
					Object[] args = { "include", "file", path };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"), args));
					return false;
				}
				uriPath = absolutePath;
				path = req.getRealPath(absolutePath);
			}
		}

		// readFile gets both the filesystem path and the URI path; a null result aborts the
		// include.
		byte[] filebytes = JSP10Servlet.readFile(path, info.getName(), uriPath);
		if (filebytes == null) {
			return false;
		}

		// The included file is parsed as XML or standard syntax according to its content, and
		// either parser appends into the same parsedPage, so the included content merges into the
		// including page.
		boolean xml = JSP10Servlet.isXmlPage(filebytes);
		if (!xml) {
			// The encoding is captured before parsing so that a page directive inside the included
			// file that changes it is detected.
			String origEncoding = parsedPage.getEncoding();
			if (!JSP10Servlet.parseFile(info, req, filebytes, parsedPage)) {
				return false;
			}
			// This is a reference comparison, so the encoding is flagged as changed whenever the
			// included file stored a different String object for it.
			if (origEncoding != parsedPage.getEncoding()) {
				parsedPage.setEncodingChanged(true);
			}
		} else {
			if (!JSP10Servlet.parseXmlFile(info, req, filebytes, parsedPage)) {
				return false;
			}
		}

		// Restoring the outer URI lets later relative includes in the outer file resolve against
		// the outer file again.
		if (req != null) {
			req.removeAttribute("na.jsp.directive.include.uri");
			if (oldUriPath != null) {
				req.setAttribute("na.jsp.directive.include.uri", oldUriPath);
			}
		}

		return true;
	}

	private boolean processPageDirective(InfoIntf info, JSP10ParsedPage parsedPage)
	{
		// A page directive needs at least one attribute, and each attribute is handled in one pass
		// of the loop.
		if (attrNames.size() == 0)
		{
			Object[] args = { "page" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED"), args));
			return false;
		}

		for (int i = 0; i < attrNames.size(); i++)
		{
			String name = (String)attrNames.elementAt(i);
			String value = (String)attrValues.elementAt(i);

			if (name.equals("language"))
			{
				// Because parsedPage is shared with included files, a second language attribute
				// anywhere in the page, including in an included file, fails; most other
				// attributes follow the same once-only rule, and import is the exception.
				if (parsedPage.getLang() != null)
				{
					Object[] args = { "language" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// Only "java" is accepted as the scripting language.
				if (!value.equals("java"))
				{
					Object[] args = { value };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_LANG_NOT_SUPPORTED"), args));
					return false;
				}
				parsedPage.setLang(value);
			}
			else if (name.equals("extends"))
			{
				if (parsedPage.getExtend() != null)
				{
					Object[] args = { "extends" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// The superclass name is recorded first and then checked: it must load through the
				// web application's class loader, or else the custom loader or Class.forName, and
				// it must implement HttpJspPage with final init, getServletConfig, destroy and
				// service methods.
				parsedPage.setExtend(value);

				try {

					Class c = null;

					if (info.isAppServlet()) {
						c = ((ApplServletContext)info.getContext()).getApplClassLoader().loadClass(value);
					} else {
						if (ServletExec.customClassLoader == null) {
							c = Class.forName(value);
						} else {					
							// call the custom class loader's loadClass()
							c = ServletExec.customClassLoader.loadClass(value);
						}
					}
					
					// The HttpJspPage class is cached in a static field on first use; classForName
					// reports a missing class as a NoClassDefFoundError, which the catch below
					// does not intercept.
					if (!(httpJspPageClass != null ? httpJspPageClass : (httpJspPageClass = classForName("javax.servlet.jsp.HttpJspPage"))).isAssignableFrom(c))
					{
						Object[] args = { value };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID"), args));
						return false;
					}

					// check that init, getServletConfig, destroy and service
					// are final.  cannot override these per spec.

					if (!methodFinal(c, "init", new Class[] { Class.forName("javax.servlet.ServletConfig") }))
					{
						// The init(ServletConfig) check covers only public methods, because
						// methodFinal uses Class.getMethod.
						Object[] args = { "init", value };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"), args));
						return false;
					}
					if (!methodFinal(c, "getServletConfig", null))
					{
						Object[] args = { "getServletConfig", value };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"), args));
						return false;
					}
					if (!methodFinal(c, "destroy", null))
					{
						Object[] args = { "destroy", value };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"), args));
						return false;
					}
					if (!methodFinal(c, "service", new Class[] { Class.forName("javax.servlet.ServletRequest"), Class.forName("javax.servlet.ServletResponse") }))
					{
						Object[] args = { "service", value };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_INVALID2"), args));
						return false;
					}
				}
				catch (Exception e)
				{
					Object[] args = { value };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_EXTENDS_CLASS_NOT_FOUND"), args));
					ServletExec.logException(e);
					return false;
				}
			}
			else if (name.equals("import"))
			{
				// The value is split on commas and each token is trimmed, so "java.util.*,
				// java.io.File" adds "java.util.*" and "java.io.File"; import may appear any
				// number of times.
				StringTokenizer st = new StringTokenizer(value, ",");
				while (st.hasMoreTokens())
				{
					parsedPage.addImport(st.nextToken().trim());
				}
			}
			else if (name.equals("session"))
			{
				if (parsedPage.getSessionSet())
				{
					Object[] args = { "session" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// Only the exact string "false" disables sessions, so "False" or "no" turn them
				// on.
				if (value.equals("false"))
				{
					parsedPage.setSession(false);
				}
				else
				{
					parsedPage.setSession(true);
				}
			}
			else if (name.equals("buffer"))
			{
				if (parsedPage.getBufferSet())
				{
					Object[] args = { "buffer" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// "none" means a buffer of 0; otherwise a "kb" or "k" suffix in any case is
				// removed and the rest is parsed as an integer, so "8kb" gives 8, "16K" gives 16
				// and "32" gives 32, while "8 kb" leaves "8 " and fails.
				if (value.equals("none"))
				{
					parsedPage.setBuffer(0);
				}
				else
				{
					String temp = value.toLowerCase();
					if (temp.endsWith("kb"))
					{
						// The suffix is detected on the lower-cased copy but removed from the
						// original value, which has the same length.
						temp = value.substring(0, value.length() - 2);
					}
					else if (temp.endsWith("k"))
					{
						temp = value.substring(0, value.length() - 1);
					}

					try
					{
						parsedPage.setBuffer(Integer.parseInt(temp));
					}
					catch (Exception e)
					{
						Object[] args = { "page", "buffer", value };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR_VALUE"), args));
						return false;
					}
				}
			}
			else if (name.equals("autoFlush"))
			{
				if (parsedPage.getAutoFlushSet())
				{
					Object[] args = { "autoFlush" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// autoFlush follows the session rule: only exactly "false" turns it off.
				if (value.equals("false"))
				{
					parsedPage.setAutoFlush(false);
				}
				else
				{
					parsedPage.setAutoFlush(true);
				}
			}
			else if (name.equals("isThreadSafe"))
			{
				if (parsedPage.getIsThreadSafeSet())
				{
					Object[] args = { "isThreadSafe" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				if (value.equals("false"))
				{
					parsedPage.setIsThreadSafe(false);
				}
				else
				{
					parsedPage.setIsThreadSafe(true);
				}
			}
			else if (name.equals("info"))
			{
				if (parsedPage.getInfo() != null)
				{
					Object[] args = { "info" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				parsedPage.setInfo(value);
			}
			else if (name.equals("isErrorPage"))
			{
				if (parsedPage.getIsErrorPageSet())
				{
					Object[] args = { "isErrorPage" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// isErrorPage works the other way round: only exactly "true" sets it, and any
				// other value clears it.
				if (value.equals("true"))
				{
					parsedPage.setIsErrorPage(true);
				}
				else
				{
					parsedPage.setIsErrorPage(false);
				}
			}
			else if (name.equals("errorPage"))
			{
				if (parsedPage.getErrorPage() != null)
				{
					Object[] args = { "errorPage" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				parsedPage.setErrorPage(value);
			}
			else if (name.equals("contentType"))
			{
				if (parsedPage.getContentType() != null)
				{
					Object[] args = { "contentType" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				parsedPage.setContentType(value);
				// A charset in contentType sets the page encoding only while no pageEncoding has
				// been recorded; for "text/html; charset=UTF-8" the charset "UTF-8" is converted
				// to a Java encoding name and stored.
				if (parsedPage.getPageEncoding() == null) {
					String charset = Response.getCharSetFromContentType(value);
					if (charset != null) {
						parsedPage.setEncoding(Response.convertCharSetToCharEncoding(charset));
						parsedPage.setEncodingChanged(true);
					}
				}
			}
			else if (name.equals("pageEncoding"))
			{
				if (parsedPage.getPageEncoding() != null)
				{
					Object[] args = { "pageEncoding" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				// pageEncoding stores the raw value and the converted encoding, and later
				// contentType attributes then leave the encoding alone.
				parsedPage.setPageEncoding(value);
				parsedPage.setEncoding(Response.convertCharSetToCharEncoding(value));
				parsedPage.setEncodingChanged(true);
			}
			else
			{
				// Any attribute name not listed above fails the directive.
				Object[] args = { "page", name };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
				return false;
			}
		}

		// This runs after every page directive against the page's accumulated state, so a buffer
		// of "none" combined with autoFlush="false" is rejected even when the two values come from
		// different directives.
		if (parsedPage.getBuffer() == 0 && !parsedPage.getAutoFlush())
		{
			System.out.println(ErrorMsg.getMessage("ERR_JSP_BAD_AUTO_FLUSH"));
			return false;
		}
		return true;
	}

	/**
	 * Called by parse and parseXml to process taglib directive and to
	 * parse, load, validate tag library descriptor file (tld).
	 *
	 * @param	info	context info
	 * @param	req		servlet request
	 * @param	parsedPage		JSP parsed page object contains info about page
	 * @return	true if processed taglib directive successfully
	 *			false otherwise
	 */
	private boolean processTagLibDirective(InfoIntf info, HttpServletRequest req, JSP10ParsedPage parsedPage)
	{
		// The order matters: validation fills the uri and prefix fields, getTLDPath then sets the
		// tldPath field from them, and only then is the descriptor opened.
		if (!validTagLibDirective(parsedPage)) {
			return false;
		}

		String zentryName = getTLDPath(info, req);
		if (zentryName == null) {
			return false;
		}

		ZipFile zipfile = null;
		try
		{
			InputSource input = null;
			// For a jar the entries are scanned for an exact name match with the entry name from
			// getTLDPath, which is "META-INF/taglib.tld" unless a mapping names another entry.
			if (tldPath.endsWith(".jar"))
			{
				zipfile = new ZipFile(tldPath);
				for (Enumeration enumeration = zipfile.entries(); enumeration.hasMoreElements(); )
				{
					ZipEntry zentry = (ZipEntry)enumeration.nextElement();
					if (zentry != null && !zentry.isDirectory() && zentry.getName().equals(zentryName))
					{
						// The entry stream depends on the open ZipFile, which is therefore closed
						// only after the document has been parsed.
						input = new InputSource(zipfile.getInputStream(zentry));
						break;
					}
				}
				if (input == null)
				{
					Object[] args = { tldPath };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_TLD"), args));
					try
					{
						// close the zip file
						zipfile.close();
					}
					catch (IOException e) { }
					return false;
				}
			}
			else
			{
				// A path that does not end in ".jar" is read as a plain file through the server's
				// file system abstraction.
				AbstractFile f = ServletExec.filesystem.getFileByURI(tldPath, info.getName(), uri);
				if (!f.exists() || !f.isFile())
				{
					Object[] args = { tldPath };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_TLD2"), args));
					return false;
				}
				input = new InputSource(f.getInputStream());
			}

			// The entity resolver is set on the shared builder before every parse.
			DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();

			// set an EntityResolver
			docBuilder.setEntityResolver(JSP10Servlet.resolver);

			Document doc = docBuilder.parse(input);
			Element docElement = doc.getDocumentElement();
			// normalize() merges adjacent text nodes, so the first child of each descriptor
			// element holds the element's whole text, which the parse methods below rely on.
			docElement.normalize();

			// The prefix and uri fields filled by validTagLibDirective become the new library's
			// identity.
			boolean success = processTLD(info, docElement, prefix, uri, parsedPage);

			if (zipfile != null)
			{
				try
				{
					// close the zip file
					zipfile.close();
				}
				catch (IOException e) { }
				zipfile = null;
			}

			return success;
		} catch (SAXParseException err) {
			Object[] args = { new Integer(err.getLineNumber()), err.getSystemId() };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_TLD"), args));
			ServletExec.logException(err);
		} catch (SAXException e) {
			Exception x = e.getException();
			if (x != null) {
				ServletExec.logException(x);
				e.printStackTrace();
			} else {
				ServletExec.logException(e);
			}
		} catch (Exception exc) {
			ServletExec.logException(exc);
		}

		if (zipfile != null)
		{
			try {
				// close the zip file
				zipfile.close();
			} catch (IOException e) { }
			zipfile = null;
		}

		return false;
	}

	/**
	 * Check if <code>taglib</code> directive is valid.
	 *
	 * <p>This method is called by
	 * {@link #processTagLibDirective(InfoIntf, HttpServletRequest, JSP10ParsedPage)}.
	 *
	 * @param	parsedPage		JSP parsed page object contains info about page
	 * @return	true if <code>taglib</code> directive is valid
	 *			false otherwise
	 */
	private boolean validTagLibDirective(JSP10ParsedPage parsedPage) {
		// Exactly two attributes are required, one uri and one prefix; two uri attributes also
		// fail, because the second one finds the field already set.
		if (attrNames.size() != 2)
		{
			Object[] args = { "taglib", "prefix", "uri" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_REQUIRED2"), args));
			return false;
		}
		for (int i = 0; i < attrNames.size(); i++) {
			String name = (String)attrNames.elementAt(i);
			String value = (String)attrValues.elementAt(i);
			if (name.equals("uri")) {
				if (uri != null) {
					Object[] args = { "uri" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				uri = value;
			} else if (name.equals("prefix")) {
				if (prefix != null) {
					Object[] args = { "prefix" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ATTR_MULTIPLE"), args));
					return false;
				}
				prefix = value;
			} else {
				Object[] args = { "page", name };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ATTR"), args));
				return false;
			}
		}

		// The prefix may not already be bound on this page, including by a taglib in an included
		// file, and isNonJSPTag must not reserve it.
		if (parsedPage.tagExtensions.containsKey(prefix))
		{
			Object[] args = { prefix };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_TAGLIB_CONFLICT"), args));
			return false;
		}
		if (parsedPage.isNonJSPTag(prefix))
		{
			Object[] args = { prefix };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TAGLIB"), args));
			return false;
		}
		return true;
	}

	/**
	 * Get the path to the tag library descriptor.
	 *
	 * <p>This method is called by
	 * {@link #processTagLibDirective(InfoIntf, HttpServletRequest, JSP10ParsedPage)}.
	 *
	 * @param	info		context info
	 * @param	req			servlet request
	 * @return	The name of the entry of the jar/zip file which contains
	 *			the tag library decriptor (TLD) if the TLD is contained in
	 *			a jar/zip file.
	 */
	private String getTLDPath(InfoIntf info, HttpServletRequest req) {
		// For a web application the uri is first looked up in the application's taglib map; a
		// mapped location that starts with a slash is appended to the application location without
		// the slash, so "/tlds/x.tld" becomes location + "tlds/x.tld", while "x.tld" becomes
		// location + "/WEB-INF/x.tld".
		String zentryName = "META-INF/taglib.tld";
		if (info.isAppServlet())
		{
			tldPath = (String)info.getTagLibsInternal().get(uri);
			if (tldPath != null) {
				if (tldPath.charAt(0) == '/') {
					tldPath = new StringBuffer(String.valueOf(info.getLocation())).append(tldPath.substring(1)).toString();
				} else {
					tldPath = new StringBuffer(String.valueOf(info.getLocation())).append("/WEB-INF/").append(tldPath).toString();
				}
			} else {
				// A second map, used when the first has no entry, supplies both a descriptor path
				// and the jar entry name to read from it.
				tldPath = (String)((ApplicationInfo)info).tldTaglibs.get(uri);
				if (tldPath != null) {
					zentryName = (String)((ApplicationInfo)info).tldTaglibsZentry.get(uri);
				}
			}
			// An http: or ftp: uri that has no mapping fails here instead of being treated as a
			// file path.
			if (tldPath == null && (uri.startsWith("http:") || uri.startsWith("ftp:")))
			{
				Object[] args = { uri };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_MAPPING"), args));
				return null;
			}
		}

		// Otherwise the uri itself is treated as a path: through the ServletContext when there is
		// no request, as a real path when it starts with a slash, or else relative to the
		// directory of the current servlet's real path.
		if (tldPath == null) {
			if (req == null) {
				tldPath = ((ServletContext)info.getContext()).getRealPath(uri);
			} else {
				if (uri.charAt(0) == '/') {
					tldPath = req.getRealPath(uri);
				} else {
					// resolve the uri relative to the directory of the servlet path
					String temp = req.getRealPath(req.getServletPath());
					// The loop walks back to the last '/' or '\', so a real path of
					// "C:\site\app\page.jsp" and a uri of "tags.tld" give "C:\site\app\tags.tld".
					int pos = temp.length() - 1;
					while (temp.charAt(pos) != '/' && temp.charAt(pos) != '\\')
					{
						pos--;
					}
					tldPath = new StringBuffer(String.valueOf(temp.substring(0, pos + 1))).append(uri).toString();
				}
			}
		}
		// The result is the jar entry name, which the caller uses only when tldPath ends in
		// ".jar"; null is returned only for an unmapped http: or ftp: uri.
		return zentryName;
	}

	/**
	 * Process tag library descriptor (TLD).
	 *
	 * <p>This method is called by
	 * {@link #processTagLibDirective(InfoIntf, HttpServletRequest, JSP10ParsedPage)}.
	 *
	 * @param	info			context info
	 * @param	docElement		the document element of the parsed tld
	 * @param	prefix			the prefix in the JSP <code>taglib</code> directive
	 * @param	uri				the uri specified in the JSP <code>taglib</code> directive
	 * @param	parsedPage		JSP parsed page object contains info about page
	 * @return	true if tag library descriptor successfully processed
	 *			false otherwise
	 */
	private boolean processTLD(InfoIntf info, Element docElement, String prefix, String uri, JSP10ParsedPage parsedPage)
	{
		// The root element must be taglib, and its direct children are walked in order; JSP 1.1
		// names (tlibversion, jspversion, shortname) and JSP 1.2 names are both accepted.
		String topTag = docElement.getTagName();
		if (!topTag.equals("taglib"))
		{
			Object[] args = { topTag };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_TOP_ELEMENT"), args));
			return false;
		}

		Node currentNode = docElement.getFirstChild();
		if (currentNode == null)
		{
			System.out.println(ErrorMsg.getMessage("ERR_JSP_EMPTY_TAG"));
			return false;
		}
		JSP10TagLibraryInfo tagLibInfo = new JSP10TagLibraryInfo(prefix, uri);

		do
		{
			String currentNodeName = currentNode.getNodeName();

			// Unknown elements are reported but do not fail the descriptor; only a failing
			// validator or tag element aborts it.
			if (currentNodeName.equals("tlibversion")) {
				parseTlibVersion11(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("tlib-version")) {
				parseTlibVersion12(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("jspversion")) {
				parseJspVersion11(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("jsp-version")) {
				parseJspVersion12(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("shortname")) {
				parseShortName11(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("short-name")) {
				parseShortName12(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("uri")) {
				parseURI(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("display-name")) {
				parseDisplayName(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("small-icon")) {
				parseSmallIcon(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("large-icon")) {
				parseLargeIcon(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("info")) {
				parseInfo(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("description")) {
				parseDescription(currentNode, tagLibInfo);
			} else if (currentNodeName.equals("validator")) {
				if (!parseValidator(currentNode, tagLibInfo, parsedPage, info))  {
					return false;
				}
			} else if (currentNodeName.equals("listener")) {
				// do nothing
			} else if (currentNodeName.equals("tag")) {
				if (!parseTag(currentNode, tagLibInfo, info)) {
					return false;
				}
			} else if (!currentNodeName.equals("#text") && !currentNodeName.equals("#comment")) {
				Object[] args = { currentNodeName };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_INVALID_ELEMENT"), args));
			}
		} while ((currentNode = currentNode.getNextSibling()) != null);

		// Without a jspversion or jsp-version element the library's required version defaults to
		// "1.2".
		if (tagLibInfo.getRequiredVersion() == null) {
			tagLibInfo.setRequiredVersion("1.2");
		}

		// The library is bound to the prefix only after every child has been processed, so a
		// descriptor that fails leaves no binding.
		parsedPage.tagExtensions.put(prefix, tagLibInfo);

		return true;
	}

	/**
	 * Each top-level text element follows the same rule: a repeat is reported and the first value
	 * is kept, an empty element is reported, and the value is stored trimmed only when the first
	 * child holds character data alone.
	 */
	private void parseTlibVersion11(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getTagLibVersion() != null) {
			Object[] args = { "tlibversion" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "tlibversion" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setTagLibVersion(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * This fills the same field as tlibversion, so one tlibversion together with one tlib-version
	 * counts as a duplicate.
	 */
	private void parseTlibVersion12(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getTagLibVersion() != null) {
			Object[] args = { "tlib-version" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "tlib-version" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setTagLibVersion(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * Sets the required JSP version; because processTLD supplies "1.2" only when none is set, an
	 * explicit value here always wins.
	 */
	private void parseJspVersion11(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getRequiredVersion() != null) {
			Object[] args = { "jspversion" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "jspversion" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setRequiredVersion(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * Shares the required-version field with jspversion, so only the first of the two is kept.
	 */
	private void parseJspVersion12(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getRequiredVersion() != null) {
			Object[] args = { "jsp-version" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "jsp-version" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setRequiredVersion(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * Shares the short-name field with short-name, so only the first of the two is kept.
	 */
	private void parseShortName11(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getShortName() != null) {
			Object[] args = { "shortname" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "shortname" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setShortName(currentChild.getNodeValue().trim());
		}
	}

	private void parseShortName12(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getShortName() != null) {
			Object[] args = { "short-name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "short-name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setShortName(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * The descriptor's own uri element is stored as the library's reliable URN, separately from
	 * the uri given in the directive.
	 */
	private void parseURI(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getReliableURN() != null) {
			Object[] args = { "uri" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "uri" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setReliableURN(currentChild.getNodeValue().trim());
		}
	}

	private void parseDisplayName(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getDisplayName() != null) {
			Object[] args = { "display-name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "display-name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setDisplayName(currentChild.getNodeValue().trim());
		}
	}

	private void parseSmallIcon(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getSmallIcon() != null) {
			Object[] args = { "small-icon" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "small-icon" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setSmallIcon(currentChild.getNodeValue().trim());
		}
	}

	private void parseLargeIcon(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getLargeIcon() != null) {
			Object[] args = { "large-icon" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "large-icon" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setLargeIcon(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * info and description both fill the info string, so whichever appears first is kept and the
	 * other is reported as extra.
	 */
	private void parseInfo(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getInfoString() != null) {
			Object[] args = { "info" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "info" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setInfoString(currentChild.getNodeValue().trim());
		}
	}

	private void parseDescription(Node n, JSP10TagLibraryInfo tagLibInfo) {
		if (tagLibInfo.getInfoString() != null) {
			Object[] args = { "description" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EXTRA_TOP_TAGS"), args));
			return;
		}

		Node currentChild = n.getFirstChild();
		if (currentChild == null) {
			Object[] args = { "description" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args));
			return;
		}

		if (containsOnlyPCData(currentChild) && currentChild.getNodeValue() != null) {
			tagLibInfo.setInfoString(currentChild.getNodeValue().trim());
		}
	}

	/**
	 * A validator is created for every validator element and added to the page even when it has no
	 * validator-class; repeated validator-class elements are not checked for duplicates.
	 */
	private boolean parseValidator(Node n, JSP10TagLibraryInfo tagLibInfo, JSP10ParsedPage parsedPage, InfoIntf info) {

		JSP10TagLibraryValidator validator = new JSP10TagLibraryValidator(tagLibInfo.getPrefixString(), tagLibInfo.getURI());

		NodeList childNodeList = n.getChildNodes();
		for (int j = 0; j < childNodeList.getLength(); j++)
		{
			Node childNode = childNodeList.item(j);
			if (childNode.getNodeName().equals("validator-class"))
			{
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					String validatorClass = textNode.getNodeValue().trim();
					Class c = null;
					try
					{
						if (info.isAppServlet()) {
							c = ((ApplServletContext)info.getContext()).getApplClassLoader().loadClass(validatorClass);
						} else {
							if (ServletExec.customClassLoader == null) {
								c = Class.forName(validatorClass);
							} else {					
								// call the custom class loader's loadClass()
								c = ServletExec.customClassLoader.loadClass(validatorClass);
							}
						}
					}
					catch (Exception e)
					{
						Object[] args = { "validator-class", validatorClass };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND"), args));
						ServletExec.logException(e);
						return false;
					}

					try
					{
						// The class must have an accessible no-argument constructor and be a
						// TagLibraryValidator; a failed cast or construction is reported as a
						// failure to create the validator.
						validator.setValidator((TagLibraryValidator)c.newInstance());
					}
					catch (Exception e)
					{
						Object[] args = { validatorClass };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CREATE_VALIDATOR"), args));
						ServletExec.logException(e);
						return false;
					}
				}
			}
			else if (childNode.getNodeName().equals("init-param"))
			{
				if (!parseInitParam(childNode, validator))  {
					return false;
				}
			}
			else if (childNode.getNodeName().equals("description"))
			{
				if (validator.getDescription() != null)
				{
					Object[] args = { "validator", "description" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					// Unlike top-level elements, the validator description is stored without
					// trimming.
					validator.setDescription(textNode.getNodeValue());
				}
			}
		}

		parsedPage.addTagValidator(validator);

		return true;
	}

	/**
	 * Tag child values are stored without trimming; tag and TEI classes are loaded as soon as they
	 * are read, so a missing class fails the whole descriptor.
	 */
	private boolean parseTag(Node n, JSP10TagLibraryInfo tagLibInfo, InfoIntf info) {

		JSP10TagAction tagAction = new JSP10TagAction();

		NodeList childNodeList = n.getChildNodes();
		for (int j = 0; j < childNodeList.getLength(); j++)
		{
			Node childNode = childNodeList.item(j);

			if (childNode.getNodeName().equals("name"))
			{
				if (tagAction.name != null)
				{
					Object[] args = { "tag", "name" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.name = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("tagclass") || childNode.getNodeName().equals("tag-class"))
			{
				if (tagAction.tagclass != null)
				{
					Object[] args = { "tag", childNode.getNodeName() };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.tagclass = textNode.getNodeValue();
					try
					{
						if (info.isAppServlet()) {
							tagAction.tagclazz = ((ApplServletContext)info.getContext()).getApplClassLoader().loadClass(tagAction.tagclass);
						} else {
							if (ServletExec.customClassLoader == null) {
								tagAction.tagclazz = Class.forName(tagAction.tagclass);
							} else {
								// call the custom class loader's loadClass()
								tagAction.tagclazz = ServletExec.customClassLoader.loadClass(tagAction.tagclass);
							}
						}
					}
					catch (Exception e)
					{
						// The tag name is included in the message only if a name element came
						// earlier and is at most 512 characters long.
						if (tagAction.name != null && tagAction.name.length() <= 512)
						{
							Object[] args = { childNode.getNodeName(), tagAction.name, tagAction.tagclass };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND2"), args));
						}
						else
						{
							Object[] args = { childNode.getNodeName(), tagAction.tagclass };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND"), args));
						}
						ServletExec.logException(e);
						return false;
					}
				}
			}
			else if (childNode.getNodeName().equals("teiclass") || childNode.getNodeName().equals("tei-class"))
			{
				if (tagAction.teiclass != null)
				{
					Object[] args = { "tag", childNode.getNodeName() };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.teiclass = textNode.getNodeValue();
					try
					{
						if (info.isAppServlet()) {
							tagAction.teiclazz = ((ApplServletContext)info.getContext()).getApplClassLoader().loadClass(tagAction.teiclass);
						} else {
							if (ServletExec.customClassLoader == null) {
								tagAction.teiclazz = Class.forName(tagAction.teiclass);
							} else {
								// call the custom class loader's loadClass()
								tagAction.teiclazz = ServletExec.customClassLoader.loadClass(tagAction.teiclass);
							}
						}
					}
					catch (Exception e)
					{
						Object[] args = { childNode.getNodeName(), tagAction.teiclass };
						System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CLASS_NOT_FOUND"), args));
						ServletExec.logException(e);
						return false;
					}
				}
			}
			else if (childNode.getNodeName().equals("bodycontent") || childNode.getNodeName().equals("body-content"))
			{
				if (tagAction.bodycontent != null)
				{
					Object[] args = { "tag", childNode.getNodeName() };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.bodycontent = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("display-name"))
			{
				if (tagAction.displayname != null)
				{
					Object[] args = { "tag", "display-name" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.displayname = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("small-icon"))
			{
				if (tagAction.smallicon != null)
				{
					Object[] args = { "tag", "small-icon" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.smallicon = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("large-icon"))
			{
				if (tagAction.largeicon != null)
				{
					Object[] args = { "tag", "large-icon" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.largeicon = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("info"))
			{
				if (tagAction.info != null)
				{
					Object[] args = { "tag", "info" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.info = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("description"))
			{
				// description and info share tagAction.info, so a tag may carry only one of them.
				if (tagAction.info != null)
				{
					Object[] args = { "tag", "description" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.info = textNode.getNodeValue();
				}
			}
			else if (childNode.getNodeName().equals("variable"))
			{
				if (!parseVariable(childNode, tagAction))  {
					return false;
				}
			}
			else if (childNode.getNodeName().equals("attribute"))
			{
				if (!parseAttribute(childNode, tagAction))  {
					return false;
				}
			}
			else if (childNode.getNodeName().equals("example"))
			{
				if (tagAction.example != null)
				{
					Object[] args = { "tag", "example" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = childNode.getFirstChild();
				if (textNode != null)
				{
					tagAction.example = textNode.getNodeValue();
				}
			}
		}

		// name and tag-class are both required; the message uses the 1.2 element name even when
		// the descriptor used tagclass.
		if (tagAction.name == null)
		{
			Object[] args = { "tag", "name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args));
			return false;
		}
		if (tagAction.tagclass == null)
		{
			Object[] args = { "tag", "tag-class" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args));
			return false;
		}

		if (tagAction.bodycontent == null)
		{
			// A tag with no bodycontent element defaults to "JSP".
			tagAction.bodycontent = "JSP";
		}

		// Tag names must be unique within one library.
		if (tagLibInfo.tagExtActions.containsKey(tagAction.name))
		{
			Object[] args = { "tag", tagAction.name };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_CONFLICT"), args));
			return false;
		}

		if (tagAction.teiclass != null)
		{
			try
			{
				// teiclazz was loaded when teiclass was read, so only instantiation can fail here;
				// that failure is reported but not logged.
				tagAction.teinfo = (TagExtraInfo)tagAction.teiclazz.newInstance();
			}
			catch (Exception e)
			{
				Object[] args = { e };
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CREATE_TEI"), args));
				return false;
			}
		}
		// The tag info is built only after every attribute and variable has been collected, and
		// before the action is stored under its name.
		tagAction.createTagInfo(tagLibInfo);

		tagLibInfo.tagExtActions.put(tagAction.name, tagAction);
		return true;
	}

	/**
	 * name is required and must be unique within the tag; required and rtexprvalue become true
	 * only for "true" or "yes" in any case, so " true" with a leading space gives false, and a
	 * repeated element overwrites the earlier one.
	 */
	private boolean parseAttribute(Node childNode, JSP10TagAction tagAction) {
		JSP10TagActionAttr actionAttr = new JSP10TagActionAttr();
		String name = null;
		NodeList attrList = childNode.getChildNodes();
		for (int k = 0; k < attrList.getLength(); k++)
		{
			Node attrNode = attrList.item(k);
			if (attrNode.getNodeName().equals("name"))
			{
				if (name != null)
				{
					Object[] args = { "attribute", "name" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null)
				{
					name = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("type"))
			{
				if (actionAttr.type != null)
				{
					Object[] args = { "attribute", "type" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					actionAttr.type = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("required"))
			{
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					String value = textNode.getNodeValue();
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
						actionAttr.required = true;
					} else {
						actionAttr.required = false;
					}
				}
			}
			else if (attrNode.getNodeName().equals("rtexprvalue"))
			{
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					String value = textNode.getNodeValue();
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))  {
						actionAttr.rtexprvalue = true;
					} else {
						actionAttr.rtexprvalue = false;
					}
				}
			}
			else if (attrNode.getNodeName().equals("description"))
			{
				if (actionAttr.description != null)
				{
					Object[] args = { "attribute", "description" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null)
				{
					actionAttr.description = textNode.getNodeValue();
				}
			}
		}

		if (name == null)
		{
			Object[] args = { "attribute", "name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args));
			return false;
		}

		if (tagAction.attributes.containsKey(name))
		{
			Object[] args = { "attribute", name };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_CONFLICT"), args));
			return false;
		}

		tagAction.attributes.put(name, actionAttr);

		return true;
	}

	/**
	 * Exactly one of name-given and name-from-attribute must be present; each child element may
	 * appear once, and values are used untrimmed.
	 */
	private boolean parseVariable(Node childNode, JSP10TagAction tagAction) {
		String nameGiven = null;
		String nameFromAttribute = null;
		String variableClass = null;
		String declare = null;
		String scope = null;
		String description = null;
		NodeList attrList = childNode.getChildNodes();
		for (int k = 0; k < attrList.getLength(); k++)
		{
			Node attrNode = attrList.item(k);
			if (attrNode.getNodeName().equals("name-given"))
			{
				if (nameGiven != null)
				{
					Object[] args = { "variable", "name-given" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					nameGiven = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("name-from-attribute"))
			{
				if (nameFromAttribute != null)
				{
					Object[] args = { "variable", "name-from-attribute" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					nameFromAttribute = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("variable-class"))
			{
				if (variableClass != null)
				{
					Object[] args = { "variable", "variable-class" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					variableClass = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("declare"))
			{
				if (declare != null)
				{
					Object[] args = { "variable", "declare" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					declare = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("scope"))
			{
				if (scope != null)
				{
					Object[] args = { "variable", "scope" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					scope = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("description"))
			{
				if (description != null)
				{
					Object[] args = { "variable", "description" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					description = textNode.getNodeValue();
				}
			}
		}

		if (nameGiven == null && nameFromAttribute == null) {
			System.out.println(ErrorMsg.getMessage("ERR_JSP_VARIABLE_TAG1"));
			return false;
		}

		if (nameGiven != null && nameFromAttribute != null) {
			System.out.println(ErrorMsg.getMessage("ERR_JSP_VARIABLE_TAG2"));
			return false;
		}

		if (variableClass == null) {
			// A variable without variable-class is typed as java.lang.String.
			variableClass = "java.lang.String";
		}

		boolean declareBool = true;
		// declare defaults to true and is false only for "false" in any case.
		if (declare != null && declare.equalsIgnoreCase("false")) {
			declareBool = false;
		}

		// Scope defaults to NESTED; only AT_BEGIN or AT_END, in any case, change it, and any other
		// value falls back to NESTED.
		int scopeInt = VariableInfo.NESTED;
		if (scope != null) {
			if (scope.equalsIgnoreCase("AT_BEGIN")) {
				scopeInt = VariableInfo.AT_BEGIN;
			} else if (scope.equalsIgnoreCase("AT_END")) {
				scopeInt = VariableInfo.AT_END;
			}
		}

		tagAction.variables.addElement(
			new TagVariableInfo(nameGiven, nameFromAttribute, variableClass, declareBool, scopeInt));
		return true;
	}

	/**
	 * param-name and param-value are each required exactly once, and the pair is passed to the
	 * validator as read, without trimming.
	 */
	private boolean parseInitParam(Node childNode, JSP10TagLibraryValidator validator) {
		String name = null;
		String value = null;
		NodeList attrList = childNode.getChildNodes();
		for (int k = 0; k < attrList.getLength(); k++)
		{
			Node attrNode = attrList.item(k);
			if (attrNode.getNodeName().equals("param-name"))
			{
				if (name != null)
				{
					Object[] args = { "init-param", "param-name" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					name = textNode.getNodeValue();
				}
			}
			else if (attrNode.getNodeName().equals("param-value"))
			{
				if (value != null)
				{
					Object[] args = { "init-param", "param-value" };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ONLY_ONE_ELEM"), args));
					return false;
				}
				Node textNode = attrNode.getFirstChild();
				if (textNode != null) {
					value = textNode.getNodeValue();
				}
			}
		}

		if (name == null) {
			Object[] args = { "init-param", "param-name" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args));
			return false;
		}
		if (value == null) {
			Object[] args = { "init-param", "param-value" };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ELEM_REQUIRED"), args));
			return false;
		}
		validator.setInitParam(name, value);
		return true;
	}

	/**
	 * getMethod finds public methods, inherited ones included, and a null parameter array means no
	 * parameters; a missing method or any reflection error yields false, so the page directive
	 * rejects the class.
	 */
	private static boolean methodFinal(Class c, String methodName, Class[] paramTypes)
	{
		try
		{
			Method m = c.getMethod(methodName, paramTypes);
			if (m != null && Modifier.isFinal(m.getModifiers()))
			{
				return true;
			}
		}
		catch (Exception e) { }
		return false;
	}

	/**
	 * This method knows how to format itself when creating new jsp files
	 */
	public void formatXml(StringBuffer sb, String prefix) {
		// An include directive writes nothing in XML form, because its content was already merged
		// into the page.
		if (directive == PAGE) {
			formatPageXml(sb, prefix);
		} else if (directive == TAGLIB) {
			formatTagLibXml(sb);
		}
	}

	/**
	 * This method knows how to format itself when creating new jsp files
	 */
	public void formatPageXml(StringBuffer sb, String prefix) {
		// With a prefix of "jsp:" this writes `<jsp:directive.page `, the attributes, `/>` and two
		// line breaks.
		sb.append("<").append(prefix).append("directive.page ");
		formatAttributesXml(sb);
		sb.append("/>");
		sb.append(ServletExec.NL);
		sb.append(ServletExec.NL);
	}

	/**
	 * This method knows how to format itself when creating new jsp files
	 */
	public void formatTagLibXml(StringBuffer sb) {
		// Writes a namespace declaration that goes inside the root element; it reads the prefix
		// and uri fields, which validTagLibDirective sets, so that has to have run first.
		sb.append(ServletExec.NL);
		sb.append("          xmlns:");
		sb.append(prefix);
		sb.append("=\"");
		// A uri without "://" is written with "urn:jsptld:" in front, so "/WEB-INF/x.tld" becomes
		// "urn:jsptld:/WEB-INF/x.tld"; a uri that contains "://" is written as it is.
		if (uri.indexOf("://") == -1)  {
			sb.append("urn:jsptld:");
		}
		sb.append(uri);
		sb.append("\"");
	}

	/**
	 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError so that the
	 * class can be looked up inside an expression.
	 */
	private static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
