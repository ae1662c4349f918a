/*
 * Turns JSP pages into servlets on demand and runs requests through them. A request path is mapped
 * to a real file and looked up in a per-file cache. On a miss, the page is read, parsed either as
 * classic tag syntax or as an XML document into a JSP10ParsedPage, validated, written out as Java
 * source, compiled by javac or an external command, loaded and cached with its file timestamp. The
 * static tag tables drive the parser. init must run before service, because it sets up the working
 * folder, compile options and persisted timestamps that later calls read. Static helpers also scan
 * TLD files and set bean properties for generated pages.
 */
package com.seldabex.servletexec;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;
import javax.servlet.jsp.JspFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import com.sun.tools.javac.Main;

public class JSP10Servlet extends HttpServlet
{
	/**
	 * Opening and closing markers of the classic JSP syntax. The static block registers the
	 * opening markers, and parseFile compares them against the page text at each '<'.
	 */
	public static final String PAGECOMMENT = "<%--";
	public static final String ENDPAGECOMMENT = "--%>";
	public static final String DECLARATION = "<%!";
	public static final String EXPRESSION = "<%=";
	public static final String DIRECTIVE = "<%@";
	public static final String SCRIPTLET = "<%";
	public static final String ENDTAG = "%>"; 
	public static final String FORWARD = "<jsp:forward";
	public static final String ENDFORWARD = "</jsp:forward>";
	public static final String INCLUDE = "<jsp:include";
	public static final String ENDINCLUDE = "</jsp:include>";
	public static final String USEBEAN = "<jsp:useBean";
	public static final String ENDUSEBEAN = "</jsp:useBean>";
	public static final String SETPROPERTY = "<jsp:setProperty";
	public static final String ENDSETPROPERTY = "</jsp:setProperty>";
	public static final String GETPROPERTY = "<jsp:getProperty";
	public static final String ENDGETPROPERTY = "</jsp:getProperty>";
	public static final String PLUGIN = "<jsp:plugin";
	public static final String ENDPLUGIN = "</jsp:plugin>";
	public static final String ANCHOR_a = "<a";
	public static final String ANCHOR_A = "<A";
	public static final String PARAMS = "<jsp:params>";
	public static final String PARAM = "<jsp:param";
	public static final String ENDPARAMS = "</jsp:params>";
	public static final String FALLBACK = "<jsp:fallback>";
	public static final String ENDFALLBACK = "</jsp:fallback>";

	/**
	 * Parallel lists: the marker at index i of tags is handled by a new instance of the class at
	 * index i of tagClass, so every append to one is paired with an append to the other, both here
	 * and in init.
	 */
	private static Vector tags = new Vector();
	private static Vector tagClass = new Vector();
	/**
	 * Maps the local name of an element in an XML-form page, with the JSP prefix stripped, to the
	 * tag class that parses it. directive.page and directive.include share one class, and "text"
	 * maps to the template data class.
	 */
	private static Hashtable xmlTags = new Hashtable();

	/**
	 * Folder for generated sources, class files and the timestamp file. init makes sure it ends
	 * with the file separator, because file names are appended to it directly.
	 */
	private String workingDir;
	private String defaultEncoding;
	private boolean verbose;
	/**
	 * Milliseconds are this times 1000. A cached page's file is not checked again until that much
	 * time has passed since the last check, so 0 means any later request checks it.
	 */
	private int pageCheckSeconds;
	private String defaultPageClassName;
	/**
	 * Leading package of generated classes. It is null when the init parameter is empty, and then
	 * only the URL-derived package parts are used.
	 */
	private String packagePrefix;
	/**
	 * Number of trailing directories of the web root folder that are folded into the generated
	 * package. 0 or less disables this.
	 */
	private int packageLevel;
	/**
	 * Compiler arguments in order. They are split from compileCommand and then completed by
	 * setupCompilerClasspath with a classpath option and its value.
	 */
	private Vector compileOptions;
	private String compiler;
	/**
	 * When true, the persisted timestamps are never matched, so each page is regenerated and
	 * recompiled the first time it is requested after a start.
	 */
	private boolean compileAfterRestart;
	/**
	 * Set only by compiler=none. Pages are then loaded solely from existing class files and never
	 * generated or compiled.
	 */
	private boolean neverCompile;
	public  boolean convertRequestParams;
	public  boolean optimizeEmptyTags;
	private String  errorPage = null;
	/**
	 * Cache of loaded page servlets keyed by the lowercased real filename. Each JSP10PageInfo
	 * holds the instance, the page's modification time and the next time the file must be checked.
	 */
	private Hashtable pageInfo = new Hashtable();
	/**
	 * One lock object per exact filename, so one file is generated by only one thread at a time
	 * while different files proceed in parallel.
	 */
	private Hashtable pageLock = new Hashtable();
	/**
	 * Host application data supplying the servlets folder, the location, the context, the name
	 * used for file lookup and error-page handling.
	 */
	private InfoIntf info;
	/**
	 * Timestamps loaded from the properties file at init, keyed by lowercased filename.
	 * getNewServlet removes an entry the first time it handles that file, so each entry decides at
	 * most one load.
	 */
	private Hashtable cachedTimestamps = new Hashtable();
	/**
	 * Shared entity resolver applied to the document builder before each TLD file is parsed.
	 */
	public static JspDtdEntityResolver resolver;

	/**
	 * Tag classes resolved once in the static block. Where a class appears in both tables, the
	 * same Class object is reused.
	 */
	static Class pageCommentTagClass,
		declarationTagClass, expressionTagClass, directiveTagClass,
		scriptletTagClass, forwardTagClass, includeTagClass,
		useBeanTagClass, setPropertyTagClass, getPropertyTagClass,
		pluginTagClass, templateDataTagClass;

	/**
	 * init reads the servlets folder from this object straight away, and setupCompilerClasspath
	 * reads its location, so it has to be supplied before init runs.
	 */
	public void setServletHostInfo(ApplicationInfo obj)
	{
		info = obj;
	}

	/**
	 * Fills the classic tag table in match order. The comment, declaration, expression and
	 * directive markers all begin with "<%", so they are registered ahead of the scriptlet marker,
	 * which would otherwise match each of them first. For example, "<%= x %>" reaches EXPRESSION
	 * before SCRIPTLET is tried.
	 */
	static
	{
		tags.addElement(PAGECOMMENT);
		tagClass.addElement
			(pageCommentTagClass!=null ? pageCommentTagClass :
			 (pageCommentTagClass = classForName("com.seldabex.servletexec.JSP10PageCommentTag")));
		tags.addElement(DECLARATION);
		tagClass.addElement
			(declarationTagClass!=null ? declarationTagClass :
			 (declarationTagClass = classForName("com.seldabex.servletexec.JSP10DeclarationTag")));
		tags.addElement(EXPRESSION);
		tagClass.addElement
			(expressionTagClass!=null ? expressionTagClass :
			 (expressionTagClass = classForName("com.seldabex.servletexec.JSP10ExpressionTag")));
		tags.addElement(DIRECTIVE);
		tagClass.addElement
			(directiveTagClass!=null ? directiveTagClass :
			 (directiveTagClass = classForName("com.seldabex.servletexec.JSP10DirectiveTag")));
		tags.addElement(SCRIPTLET);
		tagClass.addElement
			(scriptletTagClass!=null ? scriptletTagClass :
			 (scriptletTagClass = classForName("com.seldabex.servletexec.JSP10ScriptletTag")));		
		tags.addElement(FORWARD);
		tagClass.addElement
			(forwardTagClass!=null ? forwardTagClass :
			 (forwardTagClass = classForName("com.seldabex.servletexec.JSP10ForwardTag")));
		tags.addElement(INCLUDE);
		tagClass.addElement
			(includeTagClass!=null ? includeTagClass :
			 (includeTagClass = classForName("com.seldabex.servletexec.JSP10IncludeTag")));
		tags.addElement(USEBEAN);
		tagClass.addElement
			(useBeanTagClass!=null ? useBeanTagClass :
			 (useBeanTagClass = classForName("com.seldabex.servletexec.JSP10UseBeanTag")));
		tags.addElement(SETPROPERTY);
		tagClass.addElement
			(setPropertyTagClass!=null ? setPropertyTagClass :
			 (setPropertyTagClass = classForName("com.seldabex.servletexec.JSP10SetPropertyTag")));
		tags.addElement(GETPROPERTY);
		tagClass.addElement
			(getPropertyTagClass!=null ? getPropertyTagClass :
			 (getPropertyTagClass = classForName("com.seldabex.servletexec.JSP10GetPropertyTag")));
		tags.addElement(PLUGIN);
		tagClass.addElement
			(pluginTagClass!=null ? pluginTagClass :
			 (pluginTagClass = classForName("com.seldabex.servletexec.JSP10PluginTag")));

		// Template text has no classic marker, so only the XML table names it. In XML pages it
		// appears as a jsp:text element.
		xmlTags.put("text", 
			    templateDataTagClass!=null ? templateDataTagClass :
			    (templateDataTagClass = classForName("com.seldabex.servletexec.JSP10TemplateDataTag")));
		xmlTags.put("expression", 
			    expressionTagClass!=null ? expressionTagClass :
			    (expressionTagClass = classForName("com.seldabex.servletexec.JSP10ExpressionTag")));
		xmlTags.put("declaration", 
			    declarationTagClass!=null ? declarationTagClass :
			    (declarationTagClass = classForName("com.seldabex.servletexec.JSP10DeclarationTag")));
		xmlTags.put("scriptlet", 
			    scriptletTagClass!=null ? scriptletTagClass :
			    (scriptletTagClass = classForName("com.seldabex.servletexec.JSP10ScriptletTag")));
		xmlTags.put("directive.page", 
			    directiveTagClass!=null ? directiveTagClass :
			    (directiveTagClass = classForName("com.seldabex.servletexec.JSP10DirectiveTag")));
		xmlTags.put("directive.include", 
			    directiveTagClass!=null ? directiveTagClass :
			    (directiveTagClass = classForName("com.seldabex.servletexec.JSP10DirectiveTag")));
		xmlTags.put("useBean", 
			    useBeanTagClass!=null ? useBeanTagClass :
			    (useBeanTagClass = classForName("com.seldabex.servletexec.JSP10UseBeanTag")));
		xmlTags.put("setProperty", 
			    setPropertyTagClass!=null ? setPropertyTagClass :
			    (setPropertyTagClass = classForName("com.seldabex.servletexec.JSP10SetPropertyTag")));
		xmlTags.put("getProperty", 
			    getPropertyTagClass!=null ? getPropertyTagClass :
			    (getPropertyTagClass = classForName("com.seldabex.servletexec.JSP10GetPropertyTag")));
		xmlTags.put("include", 
			    includeTagClass!=null ? includeTagClass :
			    (includeTagClass = classForName("com.seldabex.servletexec.JSP10IncludeTag")));
		xmlTags.put("forward", 
			    forwardTagClass!=null ? forwardTagClass :
			    (forwardTagClass = classForName("com.seldabex.servletexec.JSP10ForwardTag")));
		xmlTags.put("plugin", 
			    pluginTagClass!=null ? pluginTagClass :
			    (pluginTagClass = classForName("com.seldabex.servletexec.JSP10PluginTag")));

		// Created last, after all tag classes have been resolved through classForName.
		resolver = new JspDtdEntityResolver();
	}
		
	/**
	 * Defaults are assigned first and then overwritten by any init parameter found. Names are
	 * compared ignoring case. For the boolean flags, any value other than the triggering one
	 * leaves the default in place. An unknown name is only reported.
	 */
	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		// The generated _jspService obtains its PageContext through
		// JspFactory.getDefaultFactory(), so this factory must be registered before any page runs.
		JspFactory.setDefaultFactory( new JSP10JspFactory() );

		// get init arguments
		workingDir = info.getServletsFolder();
		verbose = false;
		pageCheckSeconds = 0;
		defaultPageClassName = "JSP10HttpJspPage";
		packagePrefix = "peldalin";
		packageLevel = 0;
		compileOptions = new Vector();
		compiler = null;
		compileAfterRestart = false;
		neverCompile = false;
		convertRequestParams = false;
		optimizeEmptyTags = true;

		// A container may return null here when there are no parameters, in which case only the
		// defaults apply.
		Enumeration names = config.getInitParameterNames();
		if ( names != null )
			while ( names.hasMoreElements() )
			{
				String name = (String)names.nextElement();
				String value = config.getInitParameter(name);
				
				if (name.equalsIgnoreCase("verbose")) {
					if (value.equalsIgnoreCase("true")) {
						verbose = true;
					}
				}
				else if (name.equalsIgnoreCase("defaultPageClassName")) {
					if (value.length() > 0) {
						defaultPageClassName = value;
					}
				}
				else if (name.equalsIgnoreCase("compileCommand")) {
					// Appends the split options to those already collected, so a command given
					// more than once accumulates its options.
					if (value.length() > 0) {
						initCompileOptions(value);
					}
				}
				else if (name.equalsIgnoreCase("compiler")) {
					if (value.length() > 0) {
						compiler = value;
						// "none" is still stored as the compiler name, but neverCompile keeps
						// getNewServlet from ever reaching compileFile.
						if (compiler.equalsIgnoreCase("none")) {
							neverCompile = true;
						}
					}
				}
				else if (name.equalsIgnoreCase("workingDir")) {
					if (value.length() > 0) {
						workingDir = value;
					}
				}
				else if (name.equalsIgnoreCase("packagePrefix")) {
					if (value.length() > 0) {
						packagePrefix = value;
					}
					else { // an empty String was specified
						// With a null prefix, writePackages and getNewServlet drop the leading
						// separator of the URL-derived package instead of prefixing it.
						packagePrefix = null;
					}
				}
				else if (name.equalsIgnoreCase("packageLevel"))
				{
					// if this is not an integer, the current value is kept
					try {
						// For example, "2" sets the level to 2, while "two" keeps the earlier
						// value, 0 by default.
						packageLevel = Integer.parseInt(value);
					} catch (NumberFormatException n) {}
				}
				else if (name.equalsIgnoreCase("pageCheckSeconds"))
				{
					// if this is not an integer, the current value is kept
					try {
						pageCheckSeconds = Integer.parseInt(value);
					} catch (NumberFormatException n) {}
				}
				else if (name.equalsIgnoreCase("compileAfterRestart"))
				{
					if (value.equalsIgnoreCase("true")) {
						compileAfterRestart = true;
					} else
						compileAfterRestart = false;
				}
				else if (name.equalsIgnoreCase("errorPage"))
				{
					// Stored even when empty. It is handed to ReturnErrorPage for missing pages,
					// bad invoker URLs and failed compiles.
					errorPage = config.getInitParameter(name);
				}
				else if (name.equalsIgnoreCase("urlRewriting"))
				{
					if (value.equalsIgnoreCase("true"))
					{
						// Appends to the static tables shared by every instance in this class
						// loader. Each instance initialised with urlRewriting=true adds both
						// anchor markers again, and the pairs of tag and class stay aligned.
						tags.addElement(ANCHOR_a);
						tagClass.addElement( (new JSP10AnchorTag()).getClass() );
						tags.addElement(ANCHOR_A);
						tagClass.addElement( (new JSP10AnchorTag()).getClass() );
					}
				}
				else if (name.equalsIgnoreCase("convertRequestParams"))
				{
					if (value.equalsIgnoreCase("true"))
					{
						convertRequestParams = true;
					}
				}
				else if (name.equalsIgnoreCase("optimizeEmptyTags"))
				{
					if (value.equalsIgnoreCase("false"))
					{
						optimizeEmptyTags = false;
					}
				}
				else
				{
					// The unknown parameter name is reported on standard output and otherwise
					// ignored.
					Object args[] = { name };
					System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_INIT_ARG"), args) );
				}
			}

		// add trailing path separator if necessary
		if (!workingDir.endsWith(ServletExec.FS))
			workingDir = workingDir.concat(ServletExec.FS);

		// The classpath step scans the options parsed above. The timestamp file is then read from
		// workingDir, which now ends with a separator.
		setupCompilerClasspath();
		retrieveCachedTimestamps();
	}

	/**
	 * For a web application, builds a classpath of WEB-INF/classes plus each .zip or .jar in
	 * WEB-INF/lib, joined with ';' on Windows and ':' elsewhere. For other servlets, it only adds
	 * the JVM classpath when no -classpath or -cp option was given.
	 */
	private void setupCompilerClasspath() {
		if (info.isAppServlet()) {
			String classpath = info.getLocation() + "WEB-INF" + ServletExec.FS + "classes";

			// check for jars
			File f = new File(info.getLocation() + "WEB-INF" + ServletExec.FS + "lib");
			if (f.exists()) {
				String jars[] = f.list();
				for (int i = 0; i < jars.length; i++)
					if (jars[i].endsWith(".zip") || jars[i].endsWith(".jar"))
						if (ServletExec.OS.startsWith("Windows")) {
							classpath += ";" + info.getLocation() + "WEB-INF" + ServletExec.FS + "lib" + ServletExec.FS + jars[i];
						}
						else {
							classpath += ":" + info.getLocation() + "WEB-INF" + ServletExec.FS + "lib" + ServletExec.FS + jars[i];
						}
			}

			// check compileOptions for classpath
			int i = 0;
			// Finds the first -classpath or -cp option and appends its value to the built path,
			// leaving i on that value's index. For example, options ["-g","-cp","x.jar"] stop with
			// i = 2 and classpath ending in ":x.jar". i equals size when no such option exists.
			while (i < compileOptions.size()) {
				if (((String)compileOptions.elementAt(i)).equals("-classpath") ||
				    ((String)compileOptions.elementAt(i)).equals("-cp")) {
					i++;
					if (ServletExec.OS.startsWith("Windows")) {
						classpath += ";" + (String)compileOptions.elementAt(i);
					}
					else {
						classpath += ":" + (String)compileOptions.elementAt(i);
					}
					break;
				}
				i++;
			}
			// With no classpath option, a new pair is added with the JVM's classpath after the
			// application entries, so server classes stay visible to the compiler. Otherwise the
			// value at index i is replaced by the application classpath that already ends with the
			// user's value.
			if (i == compileOptions.size()) {
				// classpath wasn't defined in compileOptions, so add it
				compileOptions.addElement("-classpath");
				if (ServletExec.OS.startsWith("Windows")) {
					compileOptions.addElement(classpath + ";" + System.getProperty("java.class.path"));
				}
				else {
					compileOptions.addElement(classpath + ":" + System.getProperty("java.class.path"));
				}
			}
			else {
				// classpath was defined in compileOptions, so update it
				compileOptions.setElementAt(classpath, i);
			}
		}
		else {
			// check compileOptions for classpath
			if (!compileOptions.contains("-classpath") && !compileOptions.contains("-cp")) {
				// Outside a web application, a classpath option the user gave is kept exactly as
				// written.
				compileOptions.addElement("-classpath");
				compileOptions.addElement(System.getProperty("java.class.path"));
			}
		}
	}

	/**
	 * Loads filename and timestamp pairs numbered from 1 until the first index where either one is
	 * missing. For example, entries 1, 2 and 4 load only 1 and 2. A file carrying any other
	 * version marker is deleted and contributes nothing.
	 */
	private void retrieveCachedTimestamps() {
		FileInputStream fin = null;
		try {
			// retrieve cached timestamps
			File f = new File(workingDir + "jsptimestamps.properties");
			if (f.exists()) {
				fin = new FileInputStream(f);
				Properties timestamps = new Properties();
				timestamps.load(fin);
				String version = timestamps.getProperty("servletexec.version");
				// Must equal the marker that writeCachedTimestamps writes, or every restart
				// discards the file.
				if (version!=null && version.equals("4.1.1.28")) {
					for (int i=1; true; i++) {
						String filename = timestamps.getProperty("jsp.filename." + i);
						String timestamp = timestamps.getProperty("jsp.timestamp." + i);
						if (filename==null || timestamp==null) break;
						try {
							// A malformed timestamp is logged and skipped, and the scan continues
							// with the next index.
							cachedTimestamps.put(filename, Long.valueOf(timestamp));
						} catch (NumberFormatException x) {
							ServletExec.logException(x);
						}
					}
				}
				else {
					f.delete();
				}
			}
		} catch (IOException x) {
			ServletExec.logException(x);
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Throwable t) {}
			}
		}
	}

	/**
	 * Registers listener instances and taglib URIs from every .tld file under WEB-INF at any
	 * depth, and from every META-INF .tld entry inside the jars in WEB-INF/lib.
	 */
	public static void registerTagLibListenersAndUris(ApplicationInfo applInfo)
	{
		File webInf = new File(applInfo.getLocation() + "WEB-INF");
		findTLDsUnderWebInf(applInfo, webInf);
		File lib = new File(applInfo.getLocation() + "WEB-INF" + ServletExec.FS + "lib");
		findTLDsInLibJars(applInfo, lib);
	}

	/**
	 * Depth-first walk. list is null when f is not a directory that can be listed, which ends that
	 * branch.
	 */
	private static void findTLDsUnderWebInf(ApplicationInfo applInfo, File f)
	{
		String [] list = f.list();

		if (list == null)
			return;

		for (int i = 0; i < list.length; i++)
		{
			File file = new File(f.getAbsolutePath() + ServletExec.FS + list[i]);
			if (file.isDirectory())
				findTLDsUnderWebInf(applInfo, file);
			else
				if (file.isFile() && list[i].endsWith(".tld"))
					try
					{
						// The file's absolute path becomes the location recorded for its URIs, and
						// the entry name is empty because this is a plain file.
						parseTldForListenersAndUris(applInfo, new InputSource(new FileInputStream(file)), file.getAbsolutePath(), "");
					}
					catch (FileNotFoundException e)
					{
						ServletExec.logException(e);
					}
		} // for
	}

	private static void findTLDsInLibJars(ApplicationInfo applInfo, File f)
	{
		String [] list = f.list();

		if (list == null)
			return;

		for (int i = 0; i < list.length; i++)
		{
			File file = new File(f.getAbsolutePath() + ServletExec.FS + list[i]);
			if (file.isFile() && list[i].endsWith(".jar"))
				 parseJarForTLDs(applInfo, file); 
		} // for
	}

	/**
	 * Parses each non-directory entry whose name starts with META-INF/ and ends in .tld. Any
	 * failure while reading the jar is logged and ends the scan of that jar, and the jar is closed
	 * afterwards in either case.
	 */
	private static void parseJarForTLDs(ApplicationInfo applInfo, File f)
	{
		ZipFile zipfile = null;
		try
		{
			zipfile = new ZipFile(f);
			Enumeration enumeration = zipfile.entries();
			InputStream tldstream = null;
			while (enumeration.hasMoreElements())
			{
				ZipEntry zentry = (ZipEntry)enumeration.nextElement();

				// Entry names in a zip use '/', so this prefix test works on any platform.
				if (zentry != null && ! zentry.isDirectory() && 
				    zentry.getName().startsWith("META-INF/") && 
				    zentry.getName().endsWith(".tld"))
					parseTldForListenersAndUris(applInfo, new InputSource(zipfile.getInputStream(zentry)), f.getAbsolutePath(), zentry.getName());
			}
		}
		catch (Throwable t)
		{
			ServletExec.logException(t);
		}

		if (zipfile != null)
			try
			{
				zipfile.close();
			}
			catch (Throwable t)
			{
				ServletExec.logException(t);
			}
	}

	/**
	 * Visits only the direct children of a taglib root: listener elements register instances, and
	 * uri elements map the URI to this file or jar. Exceptions are logged or reported rather than
	 * thrown, so one bad TLD does not stop the scan of the others.
	 */
	private static void parseTldForListenersAndUris(ApplicationInfo applInfo, InputSource in, String location, String zentryName)
	{
		DocumentBuilder docBuilder;

		try
		{
			// Use the DOM Document parser to parse the TLD file

			docBuilder = ServletExec.getDocumentBuilder();
			// Entity references in the TLD, such as its DTD, are resolved through the shared
			// resolver.
			docBuilder.setEntityResolver(resolver);

			Document doc = docBuilder.parse(in);
			Element docElement = doc.getDocumentElement();
			docElement.normalize();

			String topTag = docElement.getTagName();

			// A document with any other root element is skipped without a message.
			if (! topTag.equals("taglib"))    // check for correct top tag
				return;

			Node currentNode = docElement.getFirstChild();
			if (currentNode == null)
				return;

			do
			{
				if (currentNode.getNodeName().equals("listener"))
				{
					parseListener(applInfo, currentNode);
				}
				else if (currentNode.getNodeName().equals("uri"))
				{
					parseURI(applInfo, currentNode, location, zentryName);
				}
				
			} while ((currentNode = currentNode.getNextSibling()) != null);  
		} // end try
		catch (SAXParseException err) // parser error
		{
			// Prints the parser's line number and system id before logging the exception.
			Object[] args = { new Integer( err.getLineNumber() ), err.getSystemId() };
			System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_TLD"), args) );
			ServletExec.logException(err);
		}
		catch (SAXException e) // parser error
		{
			// Logs the wrapped cause when there is one, since that is the underlying failure.
			Exception x = e.getException();
			if (x != null) ServletExec.logException(x);
			else ServletExec.logException(e);
		}
		catch (Exception exc)
		{
			ServletExec.logException(exc);
		}
	}

	/**
	 * For each listener-class child with non-blank text, loads the trimmed class name through the
	 * application's class loader and creates an instance with its no-argument constructor. The
	 * name and the instance are appended in the same order to the two lists on the application
	 * info. A failure is reported and logged, and the remaining children are still processed.
	 */
	private static void parseListener(ApplicationInfo applInfo, Node n)
	{
		NodeList childNodeList = n.getChildNodes();
		for (int j=0; j < childNodeList.getLength(); j++)
		{
			Node childNode = childNodeList.item(j);
			if (childNode.getNodeName().equals("listener-class"))
			{
				Node textNode = childNode.getFirstChild();
				if (containsOnlyPCData(textNode))
				{
					if (textNode.getNodeValue() != null)
					{
						String className = textNode.getNodeValue().trim();
						try
						{
							// Uses the application class loader, so listener classes in
							// WEB-INF/classes or WEB-INF/lib can be found.
							Class c = ((ApplServletContext)applInfo.getContext()).getApplClassLoader().loadClass(className);
							Object o = c.newInstance();
							// Appended only after newInstance succeeds, so the two lists always
							// have matching entries.
							applInfo.tagLibListenerClasses.addElement(className);
							applInfo.tagLibListenerInstances.addElement(o);
						}
						catch(Exception e)
						{
							Object args[] = { className };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_LISTENER_CLASS"), args));
							ServletExec.logException(e);
						}
					}
				}
			}
		}
	}

	/**
	 * An empty uri element is reported and skipped. A uri whose first child is not non-blank text
	 * is ignored silently. Otherwise the trimmed URI maps to the TLD location, and also to the
	 * entry name when one is given.
	 */
	private static void parseURI(ApplicationInfo applInfo, Node n, String location, String zentryName)
	{
		Node currentChild = n.getFirstChild();
		if (currentChild == null) // no children
		{
			Object[] args = { "uri" };
			System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_EMPTY_TOP_TAG"), args) );
			return;
		}
				
		if ( containsOnlyPCData(currentChild) &&
				currentChild.getNodeValue() != null )
		{
			String uri = currentChild.getNodeValue().trim();
			applInfo.tldTaglibs.put(uri, location);
			if (zentryName != null)
				applInfo.tldTaglibsZentry.put(uri, zentryName);
		}
	}

	/**
	 * Inspects only this single node: it must be a text node whose value is not blank. Element,
	 * comment and CDATA nodes, and whitespace-only text, all give false.
	 */
	private static boolean containsOnlyPCData(Node n)
	{
		if (n == null)
			return false;

		if (n.getNodeType() == Node.TEXT_NODE) // PCData
		{
			if (n.getNodeValue() != null && ! n.getNodeValue().trim().equals(""))
				return true;
		}

		return false;
	}

	/**
	 * Splits on spaces. A token that starts with a double or single quote runs to the matching
	 * quote, with the quotes dropped. For example, -g "-d x" -nowarn yields "-g", "-d x" and
	 * "-nowarn". A quote inside a token is an ordinary character.
	 */
	private void initCompileOptions( String compileCommand )
	{
		int begin = 0;
		int end;

		while(begin < compileCommand.length())
		{
			// skip leading white space
			while ( begin < compileCommand.length() && compileCommand.charAt(begin) == ' ' )
				begin++;

			if(begin < compileCommand.length())
			{
				String option;
				char endChar = ' ';

				// skip a leading quote
				end = begin + 1;
				// end was set to begin + 1 before begin skips the quote, so for a quoted token the
				// scan starts at its first character inside the quotes.
				if(compileCommand.charAt(begin) == '\"')
				{
					endChar = '\"';
					begin ++;
				}
				else if(compileCommand.charAt(begin) == '\'')
				{
					endChar = '\'';       
					begin ++;
				}

				// skip to the finishing quote or space
				while (end < compileCommand.length() && compileCommand.charAt(end) != endChar)
					end++;

				// With no closing quote or space, the option runs to the end of the command.
				if(end < compileCommand.length())
					option = compileCommand.substring(begin, end);
				else
					option = compileCommand.substring(begin);

				compileOptions.addElement(option);
				// Steps past the closing quote or space. Leading spaces of the next token are
				// skipped at the top of the loop.
				begin = end + 1;
			}
		}
	}

	/**
	 * Installs the application class loader as the thread context loader for the request and
	 * restores the previous one in finally. It then handles jsp_precompile and runs the page,
	 * making calls to SingleThreadModel pages one at a time.
	 */
	@SuppressWarnings("deprecation")
	public void service( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException
	{
    ClassLoader prevcl = null;
		// Thread context class loaders do not exist on Java 1.1, hence the JDK11 check here and
		// again in finally.
		if (info.isAppServlet() && !ServletExec.JDK11)
		{
			prevcl = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader( ((ApplServletContext)info.getContext()).getApplClassLoader() );
		}

		try
		{
			// check the jsp_precompile request parameter
			String precompile = ((Request)SERequestDispatcher.getWrappedRequest(req))
				.getParamValueFromQueryString("jsp_precompile");
			// Only the query string is consulted. An empty value, true, false and the quoted forms
			// of true and false are accepted. Any other value gives a 500 response that shows the
			// value HTML-escaped.
			if (precompile != null && precompile.length() > 0 &&
			    !precompile.equalsIgnoreCase("true") &&
			    !precompile.equalsIgnoreCase("\"true\"") &&
			    !precompile.equalsIgnoreCase("false") &&
			    !precompile.equalsIgnoreCase("\"false\"")) {
				// the value for jsp_precompile was invalid
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				res.getWriter().print(ErrorPageMsg.getMessage("INTERNAL_ERROR") +
						      " (" + ErrorPageMsg.getMessage("BAD_PRECOMPILE_VALUE") + htmlEncode(precompile) + ")");
				return;
			}

			// Returns null after getServlet has already written a 404 or 500 response, so nothing
			// more is written here.
			HttpJspPage servlet = getServlet(req, res);
			if (servlet != null)
			{
				// An empty or true value generates and loads the page but does not run it. A false
				// value runs the page as usual.
				if (precompile != null && (precompile.length() == 0 ||
				    precompile.equalsIgnoreCase("true") ||
				    precompile.equalsIgnoreCase("\"true\""))) {
					res.getWriter().print("The JSP page was successfully precompiled.");
				} else {
					if ( servlet instanceof SingleThreadModel )
					{
						// Each page has one shared instance, so locking on it makes requests to a
						// SingleThreadModel page run one at a time.
						synchronized(servlet)
						{
							servlet.service( req, res ); 
						}
					}
					else
						servlet.service( req, res ); 
				}
			}
		}
		finally
		{
			if (info.isAppServlet() && !ServletExec.JDK11)
				Thread.currentThread().setContextClassLoader(prevcl);
		}
	}

	/**
	 * When this is an included request, the include attributes give the target's servlet path and
	 * path info, so the included page is compiled rather than the outer one.
	 */
	private HttpJspPage getServlet(HttpServletRequest req, HttpServletResponse res) throws IOException
	{
		String servletPath = (String) req.getAttribute("javax.servlet.include.servlet_path");
		String pathInfo = null;
		if (servletPath == null) {
			servletPath = req.getServletPath();
			pathInfo = req.getPathInfo();
		} else {
			pathInfo = (String) req.getAttribute("javax.servlet.include.path_info");
		}
		String url;
		if (pathInfo == null) {
			url = servletPath;
		} else {
			url = servletPath + pathInfo;
			// reject invoker requests that carry extra path info
			Request wrappedRequest = (Request)SERequestDispatcher.getWrappedRequest(req);
			// A request through the invoker that carries extra path info gets a 404 and is never
			// compiled.
			if (wrappedRequest.getInvoker()) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND); // File not found
				req.setAttribute("javax.servlet.error.status_code",
						 new Integer(HttpServletResponse.SC_NOT_FOUND));
				req.setAttribute("javax.servlet.error.message", 
						 "Bad URL: " + url);
				req.setAttribute("javax.servlet.error.request_uri", url);
				if (!info.ReturnErrorPage(errorPage, req, res)) {
					// no error page, so display the standard error page
					res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
					res.getWriter().print(ErrorPageMsg.getMessage("FILE_NOT_FOUND") + " (url = " + htmlEncode(url) + ")");
				}
				return null;
			}
		}
		return getServlet(req, res, url);
	}

	/**
	 * Escapes the five HTML-significant characters. For example, a<b becomes a&lt;b, and null
	 * becomes the empty string.
	 */
	private static String htmlEncode(String s)
	{
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Convenience form that also loads the compiled class, so a usable instance is returned.
	 */
	public HttpJspPage getServlet (HttpServletRequest req, HttpServletResponse res, String url) throws IOException 
	{
		return getServlet(req, res, url, false);
	}

	/**
	 * Maps the URL to a real filename through the request, or through the servlet context when req
	 * is null. It checks the cache without a lock, then takes the per-file lock and checks again,
	 * so only one thread generates a given file. With jspCompiler true, the page is generated and
	 * compiled but never loaded, so null is returned.
	 */
	public HttpJspPage getServlet (HttpServletRequest req, HttpServletResponse res, String url, boolean jspCompiler) throws IOException
	{
		String filename;
		if (req != null)
			filename = req.getRealPath(url);
		else
			filename = ((ServletContext)info.getContext()).getRealPath(url);

		// try to get cached servlet
		HttpJspPage servlet = getCachedServlet(filename, url);
		if (servlet != null)
			return servlet;

		// The per-file lock object is stored under the exact filename, but the page cache is keyed
		// on the lowercased name. The check and the put are done together while holding the map,
		// so only one lock object is installed for a key.
		synchronized (pageLock)
		{
			if (!pageLock.containsKey(filename))
				pageLock.put(filename, new String(filename));
		}

		// A thread that waited here while another generated the same file finds the new instance
		// in the second lookup.
		synchronized (pageLock.get(filename))
		{
			// re-fetch the servlet in case another
			// thread compiled it while we were waiting
			servlet = getCachedServlet(filename, url);
			if (servlet != null)
				return servlet;
			else
				return getNewServlet(req, res, filename, url, jspCompiler);
		}				
	}

	/**
	 * Derives the class name and package folders from the file name and URL. It then either loads
	 * an existing class without compiling (compiler none), loads an existing class whose persisted
	 * timestamp still matches the page, or regenerates and compiles. Any failure with a request
	 * present leaves a 500 response or the configured error page.
	 */
	private HttpJspPage getNewServlet(HttpServletRequest req, HttpServletResponse res,
					  String filename, String url, boolean jspCompiler) throws IOException
	{
		HttpJspPage servlet = null;

		// servletname has a leading underscore so that it is a valid java identifier
		int beginExt = filename.lastIndexOf('.');
		int beginFile;
		if (beginExt == -1)
		{
			beginFile = filename.lastIndexOf(ServletExec.FS) + 1;
		}
		else
		{
			beginFile = filename.lastIndexOf(ServletExec.FS, beginExt) + 1;
		}

		String servletname;
		if (beginExt != -1)
		{
			servletname = "_" + appendServletName(filename.substring(beginFile, beginExt)) +
			"_x" + filename.substring(beginExt+1);
		}
		else
		{
			servletname = "_" + appendServletName(filename.substring(beginFile))+"_x";
		}

		// build package path if necessary
		int endpath = url.lastIndexOf('/');
		String urlpath = "";
		
		if (endpath != -1)
			urlpath = url.substring(0, endpath);

		StringBuffer pkgPath = new StringBuffer(urlpath.length());
		StringBuffer pkgJavaPath = new StringBuffer(urlpath.length());

		// Walks back from the character before the root's trailing separator, counting '/', '\\'
		// or ':', until packageLevel of them are found. If fewer exist, the walk ends at the start
		// of the root.
		if (packageLevel > 0 && req != null)
		{
			// prepend package directories for the first packageLevel number of subdirectories
			int found = 0; // number of subdirectories found
			String root = req.getRealPath("/");
			// don't consider a trailing backslash
			int pos = root.length() - 2;
			while (pos > 0)
			{
				if (root.charAt(pos) == '/' ||
				    root.charAt(pos) == '\\' ||
				    root.charAt(pos) == ':') {
					found++;
					if (found==packageLevel) {
						break;
					}
				}
				pos--;
			}
			// Example: root /srv/web/app/ with level 2 stops at the '/' before web, so "/web/app"
			// adds folders _web/_app and package part ._web._app ahead of the URL's parts.
			appendPkgInfo(root.substring(pos, root.length()-1), pkgPath, pkgJavaPath);
		}
		// Together with the root parts above, this gives the prefix-relative package, for example
		// <prefix>._web._app._shop for /shop/cart.jsp.
		appendPkgInfo(urlpath, pkgPath, pkgJavaPath);

		String path;
		// With a prefix, the folder is workingDir, then the prefix, then the package folders.
		// Without one, the leading separator of pkgPath is dropped so the first package folder
		// sits directly in workingDir.
		if (packagePrefix != null)
		{
			path = workingDir + packagePrefix + pkgPath.toString();
		}
		else
		{
			if (pkgPath.length() > 1)
				path = workingDir + pkgPath.toString().substring(1);
			else
				path = workingDir;
		}

		// Both names match what javac writes for this package with -d workingDir, which is how
		// loadFile finds the class afterwards.
		String jfilename = path + ServletExec.FS + servletname + ".java";
		String cfilename = path + ServletExec.FS + servletname + ".class";

		// get the jsp page
		AbstractFile jspFile = ServletExec.filesystem.getFileByURI(filename, 
									   info.getName(), 
									   url);
		// The class file may be missing or stale here. The branches below decide whether to trust
		// it.
		File classFile = new File(cfilename);

		// A missing page gives a 404 with error attributes for the error page when there is a
		// request, or only a console message for calls without one.
		if (!jspFile.exists()) {
			if (req != null) {
				res.setStatus(HttpServletResponse.SC_NOT_FOUND); // File not found
				req.setAttribute("javax.servlet.error.status_code",
						 new Integer(HttpServletResponse.SC_NOT_FOUND));
				req.setAttribute("javax.servlet.error.message", 
						 "File Not Found: " + filename);
				req.setAttribute("javax.servlet.error.request_uri", url);
				if (!info.ReturnErrorPage(errorPage, req, res)) {
					// no error page, so display the standard error page
					res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
					res.getWriter().print(ErrorPageMsg.getMessage("FILE_NOT_FOUND") + " (filename = " + htmlEncode(filename) + ")");
				}
			}
			else
			{
				Object args[] = { filename };
				System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NOT_FOUND"), args) );
			}
			return null;
		}

		Long timestamp;
		// Only an existing class file is used. With none, servlet stays null and the generic
		// failure below applies.
		if (neverCompile)
		{
			// do not regenerate and do not recompile; strictly use existing .class files
			if (classFile.exists() && jspFile.exists())
			{
				if (! jspCompiler)
					servlet = loadFile(cfilename);
				if (servlet != null)
					cacheServlet(filename, servlet, url);
			}
		}
		else if (!compileAfterRestart && classFile.exists() && jspFile.exists() && 
			 (timestamp=(Long)cachedTimestamps.get(filename.toLowerCase()))!=null && 
			 timestamp.longValue()==jspFile.lastModified())
		{
			// do not regenerate and do not recompile
			cachedTimestamps.remove(filename.toLowerCase());
			// Reached only when the class exists and the persisted timestamp equals the page's
			// current modification time. The entry has just been removed, so a later change to the
			// page is caught by getCachedServlet and leads to a full regeneration.
			if (! jspCompiler)
				servlet = loadFile(cfilename);
			if (servlet != null)
				cacheServlet(filename, servlet, url);
		}
		else
		{
			// JSP file must be regenerated, and compiled into a servlet
			cachedTimestamps.remove(filename.toLowerCase());
			byte[] filebytes;
			// Any other case regenerates. The persisted entry was removed first, so a stale
			// timestamp cannot match again later.
			if ((filebytes = readFile(filename, info.getName(), url)) != null)
			{
				File f = new File(path);
				// Creates the package folders for the source file. javac places the class in the
				// same folders through -d workingDir.
				f.mkdirs();
		
				// A parse or validation failure falls through with servlet null to the generic 500
				// below. A compile failure returns at once because the compile step has already
				// written its own response.
				if (createFile(req, pkgJavaPath.toString(), filename, servletname, jfilename, filebytes))
				{
					if (compileFile(req, res, jfilename))
					{
						if (! jspCompiler)
							servlet = loadFile(cfilename);
						if (servlet != null)
						{
							cacheServlet(filename, servlet, url);
							// Persists all timestamps after each successful compile, so a restart
							// can reuse this class without compiling it again.
							writeCachedTimestamps();
						}
					}
					else {
						return null;
					}
				}
			}
		}

		// failed to create the servlet instance
		if (servlet == null && req != null)
		{
			// Reached whenever no instance was produced and a request is present. This includes a
			// missing class under compiler none, a failed parse or a failed load, and also a run
			// with jspCompiler true.
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // Internal Server Error
			req.setAttribute("javax.servlet.error.status_code",
					 new Integer(501));
			req.setAttribute("javax.servlet.error.message",
					 "Internal Server Error - failed to load JSP page: " + filename);
			req.setAttribute("javax.servlet.error.request_uri", url);
			if (!info.ReturnErrorPage(errorPage, req, res)) {
				// no error page, so display the standard error page
				res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				res.getWriter().print(ErrorPageMsg.getMessage("INTERNAL_ERROR") + " " +
						     ErrorPageMsg.getMessage("CHECK_LOG_FILE"));
			}
		}

		return servlet;
	}

	/**
	 * Each '/', '\\' or ':' starts a new package part prefixed with '_', so a part starting with a
	 * digit is still a legal name. The listed punctuation becomes '_'. Both buffers grow in step,
	 * one with file separators and one with dots. For example, /my-app/v1.2 gives ._my_app._v1_2.
	 */
	private void appendPkgInfo(String s, StringBuffer pkgPath, StringBuffer pkgJavaPath)
	{
		for (int i=0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// ':' counts as a separator so a Windows drive letter such as C: becomes a package
			// part instead of an illegal character.
			if (c == '/' || c == '\\' || c == ':')
			{
				pkgPath.append(ServletExec.FS);
				pkgPath.append('_');

				pkgJavaPath.append(".");
				pkgJavaPath.append("_");
			}
			else
			{
				// replace characters that are not valid in a package name
				if (c == '-'  ||
				    c == '`'  ||
				    c == '~'  ||
				    c == '!'  ||
				    c == '@'  ||
				    c == '#'  ||
				    c == '%'  ||
				    c == '^'  ||
				    c == '&'  ||
				    c == '*'  ||
				    c == '('  ||
				    c == ')'  ||
				    c == '+'  ||
				    c == '='  ||
				    c == '{'  ||
				    c == '}'  ||
				    c == '['  ||
				    c == ']'  ||
				    c == '|'  ||
				    c == ';'  ||
				    c == '"'  ||
				    c == '\'' ||
				    c == '<'  ||
				    c == '>'  ||
				    c == ','  ||
				    c == '?'  ||
				    c == '.')
				{
					pkgPath.append('_');
					pkgJavaPath.append('_');
				}
				else
				{
					pkgPath.append(c);
					pkgJavaPath.append(c);
				}
			}
		}
	}

	/**
	 * Same character replacement as appendPkgInfo, but for a single class name: separators and
	 * spaces also become '_' instead of starting a new part. Characters not in the list are copied
	 * unchanged.
	 */
	private String appendServletName(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i=0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			// replace characters that are not valid in a class name
			if (c == '-'  ||
			    c == '`'  ||
			    c == '~'  ||
			    c == '!'  ||
			    c == '@'  ||
			    c == '#'  ||
			    c == '%'  ||
			    c == '^'  ||
			    c == '&'  ||
			    c == '*'  ||
			    c == '('  ||
			    c == ')'  ||
			    c == '+'  ||
			    c == '='  ||
			    c == '{'  ||
			    c == '}'  ||
			    c == '['  ||
			    c == ']'  ||
			    c == '|'  ||
			    c == ';'  ||
			    c == '"'  ||
			    c == '\'' ||
			    c == '<'  ||
			    c == '>'  ||
			    c == ','  ||
			    c == '?'  ||
			    c == '.'  ||
			    c == '/'  ||
			    c == '\\' ||
			    c == ':'  ||
			    c == ' ')
			{
				sb.append('_');
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Returns the cached instance without touching the file until pageCheckTime passes. After
	 * that, one look at the modification time either renews the check time or destroys and drops
	 * the instance, and null makes the caller regenerate. For example, with pageCheckSeconds 5 and
	 * a check at time t, the cache is trusted until t + 5000 ms.
	 */
	private HttpJspPage getCachedServlet(String filename, String url)
	{
		HttpJspPage servlet = null;
		String filenameLower = filename.toLowerCase();
		JSP10PageInfo pi = (JSP10PageInfo)pageInfo.get(filenameLower);
		if (pi != null)
		{
			long currentMillis = System.currentTimeMillis();
			// Strictly less than, so with pageCheckSeconds 0 every request in a later millisecond
			// rechecks the file.
			if (currentMillis < pi.pageCheckTime)
				servlet = pi.servlet;
			else
			{
				// retrieve the time stamp of the jsp page, and see
				// if it differs from the cached time stamp
				AbstractFile f = ServletExec.filesystem.getFileByURI(filename, 
										   info.getName(), 
										   url);
				// Any difference in modification time counts as a change, including a clock moving
				// backwards, and a deleted page also discards the instance.
				if (f.exists() && f.lastModified() == pi.lastModified)
				{
					servlet = pi.servlet;
					pi.pageCheckTime = currentMillis + (pageCheckSeconds * 1000);
				}
				else
				{
					// page has been updated. disregard the cached servlet
					try {
						((Servlet)pi.servlet).destroy();
					} catch (Exception e) {
						ServletExec.logException(e);
					} catch (java.lang.Error e) {
						ServletExec.logException(e);
					}
					// Removed under the lowercased key, matching how cacheServlet stores it.
					pageInfo.remove(filenameLower);
				}
			}
		}
		return servlet;
	}
	
	/**
	 * Reads the modification time after compilation, and getCachedServlet compares against this
	 * value. Nothing is cached if the page no longer exists.
	 */
	private void cacheServlet(String filename, HttpJspPage servlet, String url)
	{
		// retrieve the time stamp of the jsp page
		AbstractFile f = ServletExec.filesystem.getFileByURI(filename, 
								   info.getName(), 
								   url);
		if (f.exists())
		{
			// The constructor receives pageCheckSeconds, which it uses to set the first check
			// time.
			JSP10PageInfo pi = new JSP10PageInfo(servlet, f.lastModified(), pageCheckSeconds);
			// store pathname in lower case for case insensitive file systems
			pageInfo.put(filename.toLowerCase(), pi);
		}
	}	

	/**
	 * This method prints the line number and the line where the parse error occurred.
	 */
	private static void parseError(String filedata, int pos)
	{
		int lineNum = 1;
		int temp;

		for (temp = 0; temp < pos; temp++)
		{
			if (filedata.charAt(temp) == '\r')
			{
				lineNum++;
				// DOS adds an \n to the \r
				if (filedata.charAt(temp+1) == '\n')
					temp++;
			}
			else
			{
				if (filedata.charAt(temp) == '\n')
					lineNum++;
			}
		}
	
		// seek back to the last newline/carriage return
		int begin;
		// Moves begin back to the character just after the previous line break, or to 0, so the
		// printed text starts at the beginning of the failing line.
		for (begin = pos; begin > 0; begin--)
		{
			if (filedata.charAt(begin-1) == '\r' || filedata.charAt(begin-1) == '\n')
				break;
		}
	
		// seek forward to the next newline/carriage return
		int end;
		// end stops at the next line break after pos, or at the last index when pos is at or past
		// it.
		if (pos >= filedata.length() - 1)
			end = filedata.length() - 1;
		else
		{
			for (end = pos+1; end < filedata.length(); end++)
			{
				if (filedata.charAt(end) == '\r' || filedata.charAt(end) == '\n')
					break;
			}
		}
	
		Object args[] = { new Integer(lineNum) };
		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_LINE_NUMBER"), args));
		Object dataArgs[] = { filedata.substring(begin, end) };
		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_DATA"), dataArgs));
	}

	/**
	 * Rebuilds the opening tag of the failed element with its attributes, and prints it in the
	 * bad-element message so the failing element can be recognised.
	 */
	private static void parseXmlError(Node n)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<" + n.getNodeName());

		// add any attributes
		NamedNodeMap attributes = n.getAttributes();
		if (attributes.getLength() > 0) {
			for (int i=0; i<attributes.getLength(); i++)
			{
				Node attr = attributes.item(i);
				// Values containing a double quote are wrapped in single quotes. For example, a"b
				// is printed as name='a"b'.
				if (attr.getNodeValue().indexOf('"') == -1) {
					sb.append(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
				} else {
					sb.append(" " + attr.getNodeName() + "='" + attr.getNodeValue() + "'");
				}
			}
		}

		// terminate correctly
		if (n.getFirstChild() == null) {
			// An element with no children is shown as self-closing.
			sb.append("/>");
		} else {
			sb.append(">");
		}

		Object args[] = { sb.toString() };
		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ELEMENT"), args));
	}

	/**
	 * This method parses the file in order to fill a vector of Classes with the
	 * objects that need to be created, as well as the order in which the source
	 * file will be generated.
	 */
	public static boolean parseFile(InfoIntf info, HttpServletRequest req,
					byte[] filebytes,
					JSP10ParsedPage parsedPage)
	{
		// pos is where pending template text starts, at the end of the last consumed tag, and
		// nextpos is the '<' under test. tag.parse returns the position to continue from, and -1
		// means failure.
		int pos = 0;
		int nextpos = 0;
		String filedata;

		try {
			// The page is decoded with the parsed page's current encoding. A page directive may
			// change it later.
			filedata = new String(filebytes, parsedPage.getEncoding());
		} catch (UnsupportedEncodingException e) {
			Object args[] = { parsedPage.getEncoding() };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ENC_NOT_SUPPORTED"), args));
			return false;
		}
	
		// iterate through the data looking for jsp tags
		while (pos < filedata.length())
		{
			// Jumps to the next '<'. If none is left, the loop ends and the rest becomes trailing
			// template data.
			nextpos = filedata.indexOf('<', nextpos);
			if (nextpos == -1)
				break;
	
			boolean foundJSPTag = false;
			int i = 0;
			while (i < tags.size())
			{
				// Case-sensitive test first. Markers are tried in table order, so the first one
				// that fits wins.
				if (filedata.regionMatches(false, nextpos, (String)tags.elementAt(i), 0, ((String)tags.elementAt(i)).length()))
				{
					// if there is template data prior to the JSP tag,
					// create a template data tag for this data
					if (nextpos > 0)
					{
						// Template text covers pos to nextpos-1. It is created whenever nextpos >
						// 0, even when that range is empty because one tag directly follows
						// another.
						JSP10TemplateDataTag templTag = new JSP10TemplateDataTag(filedata, pos, nextpos-1);
						parsedPage.addServiceTag(templTag);
						parsedPage.addValidatePageTag(templTag);
					}
					
					try
					{
						// A fresh tag object for each occurrence, created reflectively from the
						// class paired with the matched marker.
						JSP10Tag tag = (JSP10Tag)((Class)tagClass.elementAt(i)).newInstance();
						JSP10ParseInfo parseInfo = new JSP10ParseInfo(info, req, parsedPage, filedata, nextpos);
						pos = tag.parse(parseInfo);
	
						// <%! declarations are written at class level
						if ((DECLARATION).equals((String)tags.elementAt(i)))
							parsedPage.addClassTag(tag);
						else if(!(PAGECOMMENT).equals((String)tags.elementAt(i)) &&
						        !(DIRECTIVE).equals((String)tags.elementAt(i)))
							parsedPage.addServiceTag(tag);
	
						// Page comments produce neither output nor validation entries. Directives
						// are validated but are never added as service tags, so they emit nothing
						// into _jspService.
						if(!(PAGECOMMENT).equals((String)tags.elementAt(i)))
							if(!(DIRECTIVE).equals((String)tags.elementAt(i)))
								parsedPage.addValidatePageTag(tag);
							else
							{
								// directives of type 3 are validated at the root
								int dirType = ((JSP10DirectiveTag)tag).getDirectiveType();
								if (dirType == 3)
									parsedPage.addValidateRootTag(tag);
								else
									parsedPage.addValidatePageTag(tag);
							}
	
						// Once a directive switches the encoding, the whole byte array is decoded
						// again. Positions found so far are reused unchanged in the newly decoded
						// text.
						if (parsedPage.getEncodingChanged())
						{
							// the page encoding has changed, so change
							// filedata to reflect the new encoding
							parsedPage.setEncodingChanged(false);
							try {
								// Decodes from the start of the page, not from pos.
								filedata = new String(filebytes, parsedPage.getEncoding());
							} catch (UnsupportedEncodingException e) {
								Object args[] = { parsedPage.getEncoding() };
								System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ENC_NOT_SUPPORTED"), args));
								return false;
							}
						}
	
					}
					catch(Exception e)
					{
						// An exception from a tag is logged and then handled exactly like a parse
						// that returned -1.
						ServletExec.logException(e);
						pos = -1;
					}
					if (pos == -1)
					{
						parseError(filedata, nextpos);
						return false;
					}
					nextpos = pos;
					foundJSPTag = true;
					break;
				}
				else if (filedata.regionMatches(true, nextpos, (String)tags.elementAt(i), 0, ((String)tags.elementAt(i)).length()) &&
					 !(ANCHOR_a).equals((String)tags.elementAt(i)))
				{
					// A marker that matches only when case is ignored, such as <JSP:include, is
					// reported as a case error and stops the parse. "<a" is exempt because "<A"
					// has its own entry when anchors are registered.
					Object args[] = { (String)tags.elementAt(i) };
					System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_CASE"), args));
					parseError(filedata, nextpos);
					return false; 
				}
				i++;
			}

			// check for the start of a custom tag
			Enumeration en = parsedPage.tagExtensions.keys();
			// Custom tags are recognised by "<prefix:" for each prefix in
			// parsedPage.tagExtensions, ignoring case. This also runs right after a standard tag,
			// at the position where that tag ended.
			while (en.hasMoreElements())
			{
				String nsTag = (String) en.nextElement();
				// Compares nsTag.length()+2 characters, covering '<', the prefix and the colon.
				// For example, "<c:" matches "<c:out".
				if (filedata.regionMatches(true, nextpos, "<"+nsTag+":", 0, nsTag.length()+2))
				{
					// if there is template data prior to the JSP tag,
					// create a template data tag for this data
					if (nextpos > 0)
					{
						// Same empty-range rule as for standard tags: created whenever nextpos >
						// 0.
						JSP10TemplateDataTag templTag = new JSP10TemplateDataTag(filedata, pos, nextpos-1);
						parsedPage.addServiceTag(templTag);
						parsedPage.addValidatePageTag(templTag);
					}

					try
					{
						JSP10TagExtension tag = new JSP10TagExtension();
						JSP10ParseInfo parseInfo = new JSP10ParseInfo(info, req, parsedPage, filedata, nextpos, nsTag);
						pos = tag.parse(parseInfo);

						parsedPage.addServiceTag(tag);
						parsedPage.addValidatePageTag(tag);
					}
					catch(Exception e)
					{
						ServletExec.logException(e);
						pos = -1;
					}
					if (pos == -1)
					{
						parseError(filedata, nextpos);
						return false;
					}
					nextpos = pos;
					foundJSPTag = true;
					break;
				}
			}
			if (!foundJSPTag)
			{
				// not a known tag: record its name, up to the next space
				int endTag = filedata.indexOf(' ', nextpos);
				// With no space after the '<', no name is recorded.
				if (endTag != -1)
					parsedPage.addNonJSPTag(filedata.substring(nextpos, endTag));

				// Moves past this '<' without moving pos, so the '<' stays inside the template
				// text emitted before the next tag or at the end.
				nextpos++;
			}
		}
	
		// finished parsing. create the last template data tag if necessary
		if (pos < filedata.length())
		{
			// -1 as the end marks template text that runs to the end of the data.
			JSP10TemplateDataTag templTag = new JSP10TemplateDataTag(filedata, pos, -1);
			parsedPage.addServiceTag(templTag);
			parsedPage.addValidatePageTag(templTag);
		}

		return true;
	}

	/**
	 * This method parses the xml JSP page.
	 */
	public static boolean parseXmlFile(InfoIntf info, HttpServletRequest req,
					   byte[] filebytes,
					   JSP10ParsedPage parsedPage)
	{
		// Parses the whole page as DOM. The root must be jsp:root and must have children. xmlns
		// attributes on the root either set the JSP element prefix or become taglib directives
		// validated at the root, and then the children go to parseXmlNode.
		try
		{		
			// Use the DOM Document parser to parse the XML JSP file
			InputSource input = new InputSource(new ByteArrayInputStream(filebytes));

			DocumentBuilder docBuilder = ServletExec.getDocumentBuilder();

			Document doc = docBuilder.parse(input);
			Element docElement = doc.getDocumentElement();
			docElement.normalize();

			String topTag = docElement.getTagName();

			// The root is compared by its literal tag name, so it must be written with the jsp:
			// prefix.
			if (! topTag.equals("jsp:root"))    // check for correct top tag
			{
				Object[] args = { topTag };
				System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_XML_BAD_TOP_ELEMENT"), args) );
				return false;
			}

			Node currentNode = docElement.getFirstChild();
			if (currentNode == null)
			{
				// empty tag (e.g. <jsp:root/>)
				System.out.println(ErrorMsg.getMessage("ERR_JSP_XML_EMPTY_TAG"));
				return false;
			}

			// iterate through attributes
			NamedNodeMap attributes = docElement.getAttributes();
			for (int i=0; i<attributes.getLength(); i++)
			{
				Node n = attributes.item(i);
				String name = n.getNodeName();
				// For xmlns:prefix, the two JSP namespaces set the element prefix. The
				// urn:jsp:tld: and urn:jsptld: forms lose their scheme, and any other value is the
				// taglib URI as is. For example, xmlns:c="urn:jsptld:/WEB-INF/c.tld" gives prefix
				// c and URI /WEB-INF/c.tld.
				if (name != null && name.startsWith("xmlns:"))
				{
					String value = n.getNodeValue();
					String prefix = name.substring("xmlns:".length());

					JSP10DirectiveTag tag = null;
					// Compared ignoring case. The prefix is stored with its colon so element names
					// can be tested with startsWith.
					if (value.equalsIgnoreCase("http://java.sun.com/jsp_1_2") ||
					    value.equalsIgnoreCase("http://java.sun.com/JSP/Page"))
					{
						// this prefix marks the standard JSP elements
						parsedPage.setJspElementPrefix(prefix + ":");
					}
					else if (value.startsWith("urn:jsp:tld:"))
					{
						tag = new JSP10DirectiveTag(prefix, value.substring("urn:jsp:tld:".length()));
					}
					else if (value.startsWith("urn:jsptld:"))
					{
						tag = new JSP10DirectiveTag(prefix, value.substring("urn:jsptld:".length()));
					}
					else // any other namespace is used as the taglib uri
					{
						tag = new JSP10DirectiveTag(prefix, value);
					}
					if (tag != null)
					{
						JSP10ParseXmlInfo parseInfo = new JSP10ParseXmlInfo(info, req, parsedPage, n);
						// A taglib attribute that fails to parse stops the whole page.
						if (! tag.parseXml(parseInfo))
						{
							Object[] args = { name };
							System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ROOT_ATTR"), args) );
							return false;
						}
						parsedPage.addValidateRootTag(tag);
					}
				}
			}

			// Starts from the root's first child and walks its siblings.
			return parseXmlNode(info, req, currentNode, parsedPage);

		} // end try
		catch (SAXParseException err) // parser error
		{
			// Reports the parser's line number with the request URL, or null when there is no
			// request.
			Object[] args = { new Integer( err.getLineNumber() ), req != null ? req.getRequestURL() : null };
			System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_PARSING_XML_JSP"), args) );
			ServletExec.logException(err);
		}
		catch (SAXException e) // parser error
		{
			Exception x = e.getException();
			if (x != null) ServletExec.logException(x);
			else ServletExec.logException(e);
		}
		catch (Exception exc)
		{
			ServletExec.logException(exc);
		}

		return false;
	}

	/**
	 * Walks currentNode and each following sibling. Elements under the JSP prefix use xmlTags,
	 * elements whose prefix is a registered tag library become custom tags, and other elements
	 * become XML fragments. Text and comment nodes at this level are skipped. The first failure
	 * stops the walk and returns false.
	 */
	public static boolean parseXmlNode(InfoIntf info, HttpServletRequest req,
					   Node currentNode,
					   JSP10ParsedPage parsedPage)
	{
		try 
		{
			String jspElementPrefix = parsedPage.getJspElementPrefix();
			do
			{
				Class tagClass = null;
				String currentNodeName = currentNode.getNodeName();
				// look up the tag class for elements with the JSP prefix
				if (currentNodeName.startsWith(jspElementPrefix) &&
				    currentNodeName.length() > jspElementPrefix.length()) {
					// Strips the prefix and looks up the local name. For example, jsp:useBean with
					// prefix "jsp:" gives "useBean". Unknown names fall through to the custom-tag
					// and fragment handling.
					tagClass = (Class)xmlTags.get(currentNodeName.substring(jspElementPrefix.length()));
				}

				if (tagClass != null)
				{
					JSP10Tag tag = (JSP10Tag)tagClass.newInstance();
					JSP10ParseXmlInfo parseInfo = new JSP10ParseXmlInfo(info, req, parsedPage, currentNode);
					if (! tag.parseXml(parseInfo))
					{
						parseXmlError(currentNode);
						return false;
					}
					// declarations are written at class level
					if (currentNodeName.equals(jspElementPrefix+"declaration"))
						parsedPage.addClassTag(tag);
					else if (!currentNodeName.startsWith(jspElementPrefix+"directive."))
						parsedPage.addServiceTag(tag);
					// Every JSP element is page-validated, directives included. Directives produce
					// no service tag, and declarations go to class level.
					parsedPage.addValidatePageTag(tag);
				}
				else
				{
					boolean foundJSPTag = false;
					
					// Only a colon after the first character counts as a prefix separator.
					int pos = currentNodeName.indexOf(':');
					if (pos > 0) {
						String prefix = currentNodeName.substring(0, pos);
						// Matched case-sensitively here, unlike the classic parser, which ignores
						// case for custom prefixes.
						if (parsedPage.tagExtensions.containsKey(prefix)) {
							// found a tag extension
							JSP10TagExtension tag = new JSP10TagExtension();
							JSP10ParseXmlInfo parseInfo = new JSP10ParseXmlInfo(info, req, parsedPage, currentNode, prefix);
							if (! tag.parseXml(parseInfo)) {
								Object args[] = { currentNodeName };
								System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ELEMENT"), args));
								parseXmlError(currentNode);
							return false;
							}

							parsedPage.addServiceTag(tag);
							parsedPage.addValidatePageTag(tag);

							foundJSPTag = true;
						}
					}

					if (!foundJSPTag && !currentNodeName.equals("#text") &&
					    !currentNodeName.equals("#comment")) {
						// Any other element, such as plain HTML, is passed through as an XML
						// fragment tag.
						JSP10XmlFragment tag = new JSP10XmlFragment();
						JSP10ParseXmlInfo parseInfo = new JSP10ParseXmlInfo(info, req, parsedPage, currentNode);
						if (! tag.parseXml(parseInfo))
						{
							Object args[] = { currentNodeName };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_BAD_ELEMENT"), args));
							parseXmlError(currentNode);
							return false;
						}

						parsedPage.addServiceTag(tag);
						parsedPage.addValidatePageTag(tag);
					}
				}
			} while ((currentNode = currentNode.getNextSibling()) != null);
			return true;
		}
		catch(InstantiationException e)
		{
			// Only reflective creation failures are caught here. Other exceptions from tags reach
			// the caller, and parseXmlFile logs them.
			ServletExec.logException(e);
		}
		catch(IllegalAccessException exc)
		{
			ServletExec.logException(exc);
		}
		return false;
	}

	/**
	 * Emits the package line for the folder chosen in getNewServlet, then the fixed imports the
	 * generated code uses, then the page's own imports in order.
	 */
	private void writePackages( String pkgJavaPath, JSP10ParsedPage parsedPage, PrintStream out )
	{
		if (packagePrefix != null)
			out.println( "package " + packagePrefix + pkgJavaPath + ";" );
		else
		{
			// Without a prefix, the leading '.' is dropped. For example, ._shop becomes package
			// _shop, and an empty path gives no package line.
			if (pkgJavaPath.length() > 1)
				out.println( "package " + pkgJavaPath.substring(1) + ";" );
		}
		out.print( ServletExec.NL );

		// These fixed imports must stay, because the generated method uses their short names, such
		// as HttpServletRequest, JspFactory and PageContext.
		out.println( "import javax.servlet.*;" );
		out.println( "import javax.servlet.jsp.*;" );
		out.println( "import javax.servlet.http.*;" );
		out.println( "import javax.servlet.jsp.tagext.*;" );
		out.println( "import com.seldabex.servletexec.JSP10HttpJspPage;" );
		out.println( "import com.seldabex.servletexec.JSP10Servlet;" );
		out.print( ServletExec.NL );

		boolean importPkg = false;
		Vector imports = parsedPage.getImports();
		for ( int i=0; i < imports.size(); i++ )
		{
			out.println( "import " + (String)imports.elementAt(i) + ";" );
			importPkg = true;
		}
		if ( importPkg )
			out.print( ServletExec.NL );
	}

	/**
	 * Generates _jspService. It sets the content type, obtains a PageContext from the default
	 * factory with the page's error page, session, buffer and autoflush settings, declares the
	 * implicit objects, and formats each service tag in order inside try. Any Throwable goes to
	 * handlePageException, and finally flushes and releases the context.
	 */
	private void writeMethod(String filename, JSP10ParsedPage parsedPage, PrintStream out)
	{
		// begin method
		out.println( "    public void _jspService( HttpServletRequest request, HttpServletResponse response ) throws ServletException, java.io.IOException" );
		out.println( "    { " );

		// The content type is inserted into a Java string literal without escaping, so it must not
		// contain quotes or backslashes.
		if ( parsedPage.getContentType() != null )
			out.println( "        response.setContentType( \"" + parsedPage.getContentType() + "\" );" );
		else
			out.println( "        response.setContentType( \"text/html; charset=iso-8859-1\" );" );

		out.print( ServletExec.NL );
		out.println( "        JspFactory          na_jsp_factory = JspFactory.getDefaultFactory();" );
		// getErrorPage is placed inside quotes in the generated source, and the session, buffer
		// and autoflush values are written as raw literals.
		out.println( "        PageContext         pageContext    = na_jsp_factory.getPageContext( this, request, response, \"" + parsedPage.getErrorPage() + 
				    "\", " + parsedPage.getSession() + ", " + parsedPage.getBuffer() + 
				    ", " + parsedPage.getAutoFlush() + " );" );
		out.println( "        ServletConfig       config         = pageContext.getServletConfig();" );
		out.println( "        ServletContext      application    = pageContext.getServletContext();" );
		out.println( "        Object              page           = this;" );
		out.println( "        JspWriter           out            = pageContext.getOut();" );
		// session is declared only when the page uses sessions, and exception only on error pages.
		// Page code that refers to either otherwise fails to compile.
		if ( parsedPage.getSession() )
			out.println( "        HttpSession         session        = pageContext.getSession();" );
		if ( parsedPage.getIsErrorPage() )
			out.println( "        Throwable           exception      = (Throwable)request.getAttribute( \"javax.servlet.jsp.jspException\" );" );

		out.print( ServletExec.NL );
	
		out.println( "        try {" );
		out.print( ServletExec.NL );

		// Eight-space indent because service tags sit inside the try block, four spaces deeper
		// than class members.
		JSP10FormatInfo formatInfo = new JSP10FormatInfo(info, out, "        ", parsedPage, this);
		for ( int i=0; i<parsedPage.getServiceTagSize(); i++ )
			parsedPage.getServiceTag(i).format(formatInfo);

		out.print( ServletExec.NL );

		out.println( "        } catch ( Throwable t ) {" );
		out.println( "            pageContext.handlePageException( t );" );
		out.println( "        } finally {" );
		out.println( "            out.flush();" );
		out.println( "            na_jsp_factory.releasePageContext( pageContext );" );
		out.println( "        }" );
		out.print( ServletExec.NL );
		out.println( "    }" );
	}

	/**
	 * Compared as raw bytes, so "<jsp:root " is found only where those ASCII characters are
	 * encoded as single bytes, for example not in UTF-16.
	 */
	private static final byte[] key = { '<', 'j', 's', 'p', ':', 'r', 'o', 'o', 't', ' '};
	/**
	 * Any occurrence, even inside template text or a comment, makes the page be parsed as XML.
	 */
	public static boolean isXmlPage(byte[] filebytes) {
		// Read JSP file in as XML if it contains:
		//    "<jsp:root "

		for (int i=0; i<filebytes.length-key.length-1; i++) {
			int j;
			for (j=0; j<key.length; j++) {
				if (filebytes[i+j] != key[j]) {
					break;
				}
			}

			if (j == key.length) {
				// found match
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses into a new JSP10ParsedPage, then runs each tag library validator and each service
	 * tag's validate. Only then does it write the Java source: package and imports, the class,
	 * class-level tags, _jspService and an optional getServletInfo. Returns false on any failure
	 * before or during writing.
	 */
	private boolean createFile(HttpServletRequest req, String pkgJavaPath, String filename,
				   String servletname, String jfilename, byte[] filebytes)
	{
		JSP10ParsedPage parsedPage = new JSP10ParsedPage();
		parsedPage.setAbsolutePath(filename);

		boolean xml = isXmlPage(filebytes);
		// Exactly one of the two parsers runs, chosen by isXmlPage.
		if ((! xml && ! parseFile(info, req, filebytes, parsedPage)) ||
		    (xml && ! parseXmlFile(info, req, filebytes, parsedPage)))
		{
			return false;
		}

		// A page without an extends attribute gets the configured default superclass.
		if (parsedPage.getExtend() == null)
			parsedPage.setExtend(defaultPageClassName);

		// One JSP10PageData is shared by all validators and reset between them. The first
		// rejection stops generation.
		if (parsedPage.getTagValidatorSize() > 0)
		{
			JSP10PageData pagedata = new JSP10PageData(parsedPage, filebytes.length);
			for (int i=0; i<parsedPage.getTagValidatorSize(); i++)
			{
				if (! parsedPage.getTagValidator(i).validate(pagedata))
					return false;
				else
					pagedata.reset();
			}
		}

		// Runs after the library validators, so a page rejected there never reaches tag
		// validation.
		for ( int i=0; i<parsedPage.getServiceTagSize(); i++ )
			if(!parsedPage.getServiceTag(i).validate())
				return false;

		try
		{
			File f = new File(jfilename); 
			FileOutputStream outStream = new FileOutputStream(f);
			PrintStream out = new PrintStream(outStream);
	
			// Writes before the class line, and the package must match the folder the file was
			// written to.
			writePackages( pkgJavaPath, parsedPage, out );

			// begin class
			if(parsedPage.getIsThreadSafe())
				out.println( "public final class " + servletname + " extends " + 
					    parsedPage.getExtend() );
			else
				out.println( "public final class " + servletname + " extends " + 
					    parsedPage.getExtend() + 
					    " implements SingleThreadModel" );
			out.println( "{\t" );

			// Class-level tags, the declarations, are formatted with a four-space indent before
			// the service method.
			JSP10FormatInfo formatInfo = new JSP10FormatInfo(info, out, "    ", parsedPage, this);			
			for ( int i=0; i<parsedPage.getClassTagSize(); i++ )
				parsedPage.getClassTag(i).format(formatInfo);

			writeMethod( filename, parsedPage, out );

			// write getServletInfo() override
			if (parsedPage.getInfo() != null)
			{
				out.print( ServletExec.NL );
				out.println("    public String getServletInfo()");
				out.println("    { ");
				// The info text is inserted into a string literal without escaping.
				out.println("        return \"" + parsedPage.getInfo() + "\";");
				out.println("    } ");
			}
	
			// end class
			out.println( "}" );
	
			// Closing the PrintStream also closes outStream, so the second close has no further
			// effect.
			out.close();
			outStream.close();

			return true;
		}
		catch ( FileNotFoundException e )
		{
			ServletExec.logException(e);
		}
		catch ( IOException e )
		{
			ServletExec.logException(e);
		}

		return false;
	}

	/**
	 * Chooses the compiler: the configured external command when compiler is set, otherwise javac
	 * run in-process. That in-process call goes through reflection when the JDK14 flag is set, and
	 * directly otherwise.
	 */
	private boolean compileFile(HttpServletRequest req, HttpServletResponse res, String jfilename) throws IOException
	{
		if (verbose) {
			Object args[] = { jfilename };
			System.out.println(MessageFormat.format(StatusMsg.getMessage("COMPILING_FILE"), args));
		}

		File f = new File(jfilename);
		if (!f.exists()) {
			Object args[] = { jfilename };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
			return false;
		}

		// compiler is also set for "none", but neverCompile keeps that case from reaching here.
		if (compiler != null) {
			// use the configured external compiler
			return compileFileWithExternalCompiler(req, res, jfilename);
		} else {
			// use the built-in javac compiler
			if (ServletExec.JDK14) {
				return compileFileWithJavac14(req, res, jfilename);
			} else {
				return compileFileWithJavac(req, res, jfilename);
			}
		}
	}

	/**
	 * Arguments are the configured options followed by -d workingDir and the source file, so class
	 * files land under workingDir in folders matching the generated package.
	 */
	private boolean compileFileWithJavac(HttpServletRequest req, HttpServletResponse res,
					     String jfilename) throws IOException
	{
		String javacArgs[];

		if (compileOptions.size() > 0) {
			int num = compileOptions.size();
			// Example: options ["-g","-classpath","cp"] become
			// ["-g","-classpath","cp","-d",workingDir,jfilename].
			javacArgs = new String[num+3];

			// add compiler arguments
			for (int i=0; i<num; i++)
				javacArgs[i] = (String)compileOptions.elementAt(i);

			javacArgs[num] = "-d";
			javacArgs[num+1] = workingDir;
			javacArgs[num+2] = jfilename;
		} else {
			javacArgs = new String[3];

			javacArgs[0] = "-d";
			javacArgs[1] = workingDir;
			javacArgs[2] = jfilename;
		}

		// use Javac
		ByteArrayOutputStream javacOut = new ByteArrayOutputStream();
		// Creating Main fails with NoClassDefFoundError when the compiler classes are not on the
		// classpath, and that turns into a 500 page.
		Main javac = null;
		try {
			javac = new Main();
		} catch (NoClassDefFoundError e) {
			// javac is not in the classpath
			ServletExec.logException(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // Internal Server Error
			res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			res.getWriter().println(ErrorPageMsg.getMessage("JAVAC_NOT_FOUND"));
			return false;
		}
		if (verbose) {
			System.out.println(StatusMsg.getMessage("COMPILER_OPTIONS"));
			for (int i=0; i<javacArgs.length; i++)
				System.out.print(javacArgs[i] + " ");
			System.out.println("");
		}

                // A nonzero result means the compile failed. The captured output goes to the
                // response unless an error page handles it, and always to standard output.
                if (javac.compile(javacArgs, new PrintWriter(javacOut, true)) != 0) // compile .java file
                {
			if (req != null) {
				req.setAttribute("javax.servlet.error.status_code", new Integer(501));
				req.setAttribute("javax.servlet.error.message",
						 "Internal Server Error - failed to compile JSP page: " + jfilename);
				req.setAttribute("javax.servlet.error.request_uri", req.getServletPath());
			}
			if (req != null && 
			    !info.ReturnErrorPage(errorPage, req, res)) {
				// no error page, so display the standard error page
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // Internal Server Error
				res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				PrintWriter out = res.getWriter();
				out.println( "<html><head><title>" + ErrorPageMsg.getMessage("COMPILE_FAILED")+
					"</title></head>" );
				out.println( "<body><h1>" + ErrorPageMsg.getMessage("COMPILE_FAILED") +
					"</h1><pre>" );
				out.println( javacOut.toString() );
				out.println( "</pre></body></html>" );
			}
			System.out.print(javacOut.toString());
			return false;
		} else {
			// print any output messages
			if (javacOut.size() > 0) {
				System.out.print(javacOut.toString());
			}
		}
		return true;
	}

	/**
	 * Builds the same arguments as compileFileWithJavac, but finds Main by name and calls its
	 * static compile(String[]) through reflection. It is synchronized on this instance, so its
	 * compiles never overlap one another while System.out is being captured.
	 */
	private synchronized boolean compileFileWithJavac14(HttpServletRequest req,
					     HttpServletResponse res,
					     String jfilename) throws IOException
	{
		String javacArgs[];

		if (compileOptions.size() > 0) {
			int num = compileOptions.size();
			javacArgs = new String[num+3];

			// add compiler arguments
			for (int i=0; i<num; i++)
				javacArgs[i] = (String)compileOptions.elementAt(i);

			javacArgs[num] = "-d";
			javacArgs[num+1] = workingDir;
			javacArgs[num+2] = jfilename;
		} else {
			javacArgs = new String[3];

			javacArgs[0] = "-d";
			javacArgs[1] = workingDir;
			javacArgs[2] = jfilename;
		}

		// use javac
		ByteArrayOutputStream javacOut = null;
		Class javacClass = null;
		try {
			// A missing class gives a 500 page with its own message and no compile attempt.
			javacClass = Class.forName("com.sun.tools.javac.Main");
		} catch (ClassNotFoundException e) {
			// javac is not in the classpath
			ServletExec.logException(e);
			res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // Internal Server Error
			res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			res.getWriter().println(ErrorPageMsg.getMessage("JAVAC_14_NOT_FOUND"));
			return false;
		}
		if (verbose) {
			System.out.println(StatusMsg.getMessage("COMPILER_OPTIONS"));
			for (int i=0; i<javacArgs.length; i++)
				System.out.print(javacArgs[i] + " ");
			System.out.println("");
		}

		// Starts at -1, so a compile that could not be invoked counts as failed.
		Integer result = new Integer(-1);
		try {
			// capture what the compiler writes to System.out
			SESystemOutputStream.startBuffer();
			// The String[] class is used as the parameter type. The array is wrapped in an
			// Object[] so invoke passes it as one argument.
			Method m = javacClass.getMethod("compile", new Class[]{ javacArgs.getClass() });
			result = (Integer) m.invoke(null, new Object[] { javacArgs });
		} catch (Throwable t) {
			ServletExec.logException(t);
		} finally {
			// stopBuffer runs in finally, so capture always ends, even when invoke throws, and it
			// returns what was captured.
			javacOut = SESystemOutputStream.stopBuffer();
		}
		if (result.intValue() != 0) {
			if (req != null) {
				req.setAttribute("javax.servlet.error.status_code", new Integer(501));
				req.setAttribute("javax.servlet.error.message",
						 "Internal Server Error - failed to compile JSP page: " + jfilename);
				req.setAttribute("javax.servlet.error.request_uri", req.getServletPath());
			}
			if (req != null && 
			    !info.ReturnErrorPage(errorPage, req, res)) {
				// no error page, so display the standard error page
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // Internal Server Error
				res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				PrintWriter out = res.getWriter();
				out.println( "<html><head><title>" + ErrorPageMsg.getMessage("COMPILE_FAILED")+
					"</title></head>" );
				out.println( "<body><h1>" + ErrorPageMsg.getMessage("COMPILE_FAILED") +
					"</h1><pre>" );
				// With nothing captured, the page points to the log files instead.
				if (javacOut.size() > 0) {
					out.println( javacOut.toString() );
				} else {
					out.println( ErrorPageMsg.getMessage("CHECK_LOG_FILES"));
				}
				out.println( "</pre></body></html>" );
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds the command as the compiler, -d, the working folder without its trailing separator,
	 * each option, and the source file. On Windows, the folder, the file and any option containing
	 * a space are wrapped in double quotes. For example, C:\jsp\ becomes "C:\jsp".
	 */
	private boolean compileFileWithExternalCompiler(HttpServletRequest req, HttpServletResponse res,
					     String jfilename) throws IOException
	{
		// Four fixed slots: the command, -d, the folder and the source file. The options fill the
		// slots between the folder and the source file.
		String cmdarray[] = new String[compileOptions.size()+4];

		// add the compiler command and options.
		int num = compileOptions.size();
		cmdarray[0] = compiler;
		cmdarray[1] = "-d";
		// The trailing separator is removed from the output directory, and on Windows paths are
		// wrapped in quotes for the external compiler command.
		String q = ServletExec.OS.startsWith("Windows") ? "\"" : "";
		cmdarray[2] = q +  workingDir.substring(0, workingDir.length()-1) + q;
		for (int i=0; i<num; i++) {
			String option = (String)compileOptions.elementAt(i);
			// Elsewhere q is empty, so options with spaces are passed unchanged.
			if (option.indexOf(' ') == -1) {
				cmdarray[i+3] = option;
			} else {
				// option contains spaces, so quote it
				cmdarray[i+3] = q + option + q;
			}
		}
		cmdarray[num+3] = q + jfilename + q;

		if (verbose) {
			System.out.println(StatusMsg.getMessage("COMPILER_OPTIONS"));
			for (int i=0; i<cmdarray.length; i++)
				System.out.print(cmdarray[i] + " ");
			System.out.println("");
		}

                return compileFileOOP(req, res, cmdarray);
	}

	/**
	 * Array form: exec passes each element as its own argument.
	 */
	private boolean compileFileOOP(HttpServletRequest req, HttpServletResponse res,
				       String cmdarray[])
		throws IOException
	{
		Process p = Runtime.getRuntime().exec(cmdarray);
		return compileFileOOPResults(req, res, p);
	}

	/**
	 * String form: exec splits the command on whitespace into arguments.
	 */
	private boolean compileFileOOP(HttpServletRequest req, HttpServletResponse res,
				       String cmdarray)
		throws IOException
	{
		Process p = Runtime.getRuntime().exec(cmdarray);
		return compileFileOOPResults(req, res, p);
	}

	/**
	 * Polls about once a second, draining whatever stderr and stdout have available into memory,
	 * until the process has exited and both streams have nothing left. A nonzero exit value is a
	 * failed compile: it is shown on the response unless an error page handles it, and always
	 * printed to standard output.
	 */
	private boolean compileFileOOPResults(HttpServletRequest req, HttpServletResponse res,
					      Process p)
		throws IOException
	{
		BufferedInputStream err = new BufferedInputStream(p.getErrorStream());
		ByteArrayOutputStream errorOut = new ByteArrayOutputStream();

		BufferedInputStream standard = new BufferedInputStream(p.getInputStream());
		ByteArrayOutputStream standardOut = new ByteArrayOutputStream();

		boolean processDone = false;
		boolean errDone = false;
		boolean standardDone = false;
		int status = 0;
		// Each stream gets at most one read of up to 4096 bytes per pass, so large output takes
		// several passes.
		byte b[] = new byte[4096];
		// keep reading until the process has ended and both streams are drained
		while (!processDone || !errDone || !standardDone) {
			if (!errDone) {
				if (err.available() > 0) {
					int len = err.read(b);
					if (len == -1) errDone = true;
					else {
						errorOut.write(b, 0, len);
					}
				}
				else if (processDone) {
					// After the process has exited, a stream with nothing available counts as
					// finished.
					errDone = true;
				}
			}

			if (!standardDone) {
				if (standard.available() > 0) {
					// data available on standard output
					int len = standard.read(b);
					if (len == -1) standardDone = true;
					else {
						standardOut.write(b, 0, len);
					}
				}
				else if (processDone) {
					standardDone = true;
				}
			}

			// check if process is done
			if (!processDone) {
				try {
					// exitValue throws IllegalThreadStateException while the process is still
					// running, which lets completion be checked without blocking.
					status = p.exitValue();
					processDone = true;
				} catch (IllegalThreadStateException y) {}
			}

			try {
				// Pauses one second between passes, so every external compile takes at least one
				// second here.
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException d) {}
		}

		// Only the exit value decides success. Output printed on a successful compile is just
		// echoed below.
		if (status != 0)
		{
			if (req != null) {
				req.setAttribute("javax.servlet.error.status_code", new Integer(501));
				req.setAttribute("javax.servlet.error.message",
						 "Internal Server Error - failed to compile JSP page");
				req.setAttribute("javax.servlet.error.request_uri", req.getServletPath());
			}
			if (req != null && 
			    !info.ReturnErrorPage(errorPage, req, res)) {
				// no error page, so display the standard error page
				res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR); // Internal Server Error
				res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				PrintWriter out = res.getWriter();
				out.println( "<html><head><title>" + ErrorPageMsg.getMessage("COMPILE_FAILED") +
					"</title></head>" );
				out.println( "<body><h1>" + ErrorPageMsg.getMessage("COMPILE_FAILED") +
					"</h1>" );
				if (standardOut.size() > 0) {
					// some messages were printed to standard output
					out.println("<pre>"+standardOut.toString()+"</pre><br>");
				}
				if (errorOut.size() > 0) {
					// some messages were printed to standard error
					out.println("<pre>"+errorOut.toString()+"</pre>");
				}
				if (standardOut.size() == 0 && errorOut.size() == 0) {
					// no messages were printed
					out.println("<p>"+ErrorPageMsg.getMessage("READ_FAILED"));
				}
				out.println( "</body></html>" );
			}

			// print messages to System.out (console window/servletexec log file)
			if (standardOut.size() > 0) {
				// some messages were printed to standard output
				System.out.println(standardOut.toString());
			}
			if (errorOut.size() > 0) {
				// some messages were printed to standard error
				System.out.println(errorOut.toString());
			}
			if (standardOut.size() == 0 && errorOut.size() == 0) {
				// no messages were printed
				System.out.println(ErrorMsg.getMessage("ERR_JSP_COMPILER_MSGS"));
			}
			return false;
		}
		else {
			// print any output messages
			if (standardOut.size() > 0) {
				System.out.println(standardOut.toString());
			}
			if (errorOut.size() > 0) {
				System.out.println(errorOut.toString());
			}
		}
		return true;
	}

	/**
	 * Creates a new JSP10ClassLoader on every load and initialises the new instance with a config
	 * built from the context and the class file name. Any failure is logged and gives null.
	 */
	private HttpJspPage loadFile(String cfilename)
	{
		File f = new File(cfilename);
		if (!f.exists()) {
			Object args[] = { cfilename };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
			return null;
		}

		try
		{
			// The loader receives workingDir, the root under which javac wrote the package
			// folders.
			JSP10ClassLoader jsploader = new JSP10ClassLoader(info, workingDir);
			Class c = jsploader.loadClass(cfilename, true);
			HttpJspPage servlet = (HttpJspPage)c.newInstance();
			servlet.init(new JSServletConfig(info.getContext(), cfilename));
			return servlet;
		}
		catch (InstantiationException e)
		{
			ServletExec.logException(e);
		}
		catch (IllegalAccessException e)
		{
			ServletExec.logException(e);
		}
		catch (ClassNotFoundException e)
		{
			ServletExec.logException(e);
		}
		catch (ServletException e)
		{
			ServletExec.logException(e);
		}
		return null;
	}

	/**
	 * Reads the whole file into an array sized from its length, and returns null when the file is
	 * missing, unreadable or fails with I/O errors.
	 */
	public static byte[] readFile(String filename, String host, String url) 
	{
		try
		{
			AbstractFile f = ServletExec.filesystem.getFileByURI(filename, host, url);

			if ( f.exists() )
			{
				if ( f.canRead() )
				{
					if ( f.length() >= 0 )
					{
						// The length is cast to int, so the file size must fit in an int.
						int len = (int)f.length();
						InputStream in = f.getInputStream();
						byte[] file = new byte[len];
						int num = 0;
						// Loops because read may return fewer bytes than asked. For example, with
						// len 10000 and a first read of 8192, left becomes 1808 and the next read
						// starts at offset 8192. If the stream ends early, the remaining bytes
						// stay zero.
						for (int left=len; left > 0; left -= num)
						{
							num = in.read(file, len-left, left);
							if (num == -1)
								break;
						}
						in.close();
						return file;
					}
				}
				else
				{
					Object[] args = { "JSP10Servlet", filename };
					System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args) );
				}
			}
			else
			{
				Object[] args = { filename };
				System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args) );
			}
		}
		catch (FileNotFoundException e)
		{
			ServletExec.logException(e);
		}
		catch (IOException e)
		{
			ServletExec.logException(e);
		}

		return null;
	}

	/**
	 * For each request parameter with at least one non-empty value, finds the bean property of the
	 * same name that has a setter. An array-typed setter gets all non-empty values, and any other
	 * setter gets the first one. With an encoding other than ISO-8859-1, each value is decoded
	 * again from its ISO-8859-1 bytes.
	 */
	public static void setProperties(Object bean, HttpServletRequest request, 
		String encoding)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException,InstantiationException,
			ClassNotFoundException
	{ 
		BeanInfo info = Introspector.getBeanInfo(bean.getClass());
	
		if ( info == null )
		{
			Object args[] = { bean.getClass().getName() };
			System.out.println( MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_BEAN_INFO"), args) );
			return;
		}
	
		PropertyDescriptor[] pd = info.getPropertyDescriptors();
	
		Enumeration parameterNames = request.getParameterNames();
		while ( parameterNames.hasMoreElements() )
		{
			String name = (String)parameterNames.nextElement();
			String[] allValues = request.getParameterValues(name);
	
			// ignore empty parameters
			int num = 0;
			// Empty strings are dropped, so a parameter whose values are all empty leaves the
			// property untouched. For example, ["", "a", ""] becomes ["a"].
			for (int i=0; i < allValues.length; i++)
			{
				if (allValues[i].length() > 0)
					num++;
			}
			if (num == 0)
				continue;
	
			// prune empty entries
			String[] values = new String[num];
			num = 0;
			for (int i=0; i < allValues.length; i++)
			{
				if (allValues[i].length() > 0)
				{
					// Names ending in 8859_1 skip the conversion, since decoding ISO-8859-1 bytes
					// as ISO-8859-1 gives the same text. For example, with UTF-8, an "é" that
					// arrived as two ISO-8859-1 characters is rebuilt as "é".
					if ( encoding != null && ! encoding.endsWith("8859_1") )
					{
						try {
							byte[] bytes = allValues[i].getBytes( "8859_1" );
							values[num] = new String( bytes, encoding );
						} catch ( UnsupportedEncodingException e ) {
							Object args[] = { encoding };
							System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ENC_NOT_SUPPORTED"), args));
							values[num] = allValues[i];
						}
					}
					else
						values[num] = allValues[i];
					num++;
				}
			}
	
			// loop through the bean properties
			for ( int i=0; i < pd.length; i++ )
			{
				String propName = pd[i].getName();
				if ( propName.equals(name) )
				{
					Method method = pd[i].getWriteMethod();
					if ( method != null )
					{
						// A JVM type name starting with '[' marks an array parameter. For example,
						// String[] is named "[Ljava.lang.String;".
						String propClass = method.getParameterTypes()[0].getName();
						if ( propClass.startsWith("[") ) // array type property
							BeanUtilities.setArrayProperty(bean, method, pd[i], propClass, values);
						else
							BeanUtilities.setSingleProperty(bean, method, pd[i], propClass, values[0]);
						break;
					}
				}
			}
		}
	}

	/**
	 * Prunes and converts values like setProperties, but for one named property. When values is
	 * null or all empty, nothing is set, yet a property without a setter still throws
	 * IllegalArgumentException.
	 */
	public static void setProperty(Object bean, String name, String[] values, 
		String encoding)
		throws InvocationTargetException, IllegalAccessException,
			IntrospectionException, InstantiationException,
			ClassNotFoundException
	{
		// prune empty entries
		String[] realValues = null;
		if (values != null) {
			int num = 0;
			for (int i=0; i < values.length; i++)
			{
				if (values[i].length() > 0)
					num++;
			}
			if (num > 0) {
				realValues = new String[num];
				num = 0;
				for (int i=0; i < values.length; i++)
				{
					if (values[i].length() > 0)
					{
						if ( encoding != null && ! encoding.endsWith("8859_1") )
						{
							try {
								byte[] bytes = values[i].getBytes( "8859_1" );
								realValues[num] = new String( bytes, encoding );
							} catch ( UnsupportedEncodingException e ) {
								Object args[] = { encoding };
								System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_ENC_NOT_SUPPORTED"), args));
								realValues[num] = values[i];
							}
						}
						else
							realValues[num] = values[i];
						num++;
					}
				}
			}
		}

		// look up the bean property
		PropertyDescriptor propDesc = BeanUtilities.getPropertyDescriptor(bean, name);
		// The setter check happens before the value check, so a missing property is reported even
		// when there is nothing to set.
		Method method = propDesc.getWriteMethod();
		if ( method != null )
		{
			// realValues stays null when values is null or has only empty strings.
			if (realValues != null) {
				String propClass = method.getParameterTypes()[0].getName();
				if ( propClass.startsWith("[") ) // array type property
					BeanUtilities.setArrayProperty(bean, method, propDesc, propClass, realValues);
				else
					BeanUtilities.setSingleProperty(bean, method, propDesc, propClass, realValues[0]);
			}
		}
		else
		{
			// bean doesn't have a writable property called name
			Object args[] = { bean.getClass().getName(), name };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setProperty(Object bean, String propName, String propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException,InstantiationException,
			ClassNotFoundException
	{
		BeanUtilities.setProperty(bean, propName, propValue);
	}

	/**
	 * Runtime-expression variants pass the value to the setter unchanged, boxed for primitives,
	 * with no string conversion. A missing setter throws IllegalArgumentException.
	 */
	public static void setPropertyRT(Object bean, String propName, Object propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[] { propValue } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	/**
	 * Reflection unboxes the Integer and may widen it, so a setter taking long, float or double
	 * also accepts it.
	 */
	public static void setPropertyRT(Object bean, String propName, int propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[]{ new Integer(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, short propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[]{ new Short(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, long propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[]{ new Long(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, double propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[] { new Double(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, float propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[] { new Float(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, char propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[]{ new Character(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, byte propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[]{ new Byte(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	public static void setPropertyRT(Object bean, String propName, boolean propValue)
		throws InvocationTargetException,IllegalAccessException,
			IntrospectionException
	{
		Method method = BeanUtilities.getWriteMethod(bean, propName);
		if ( method != null )
			method.invoke(bean, new Object[] { new Boolean(propValue) } );
		else
		{
			// bean doesn't have a property called propName
			Object args[] = { bean.getClass().getName(), propName };
			throw new IllegalArgumentException(MessageFormat.format(ErrorMsg.getMessage("ERR_JSP_NO_PROPERTY"), args));
		}
	}

	/**
	 * Gets the value of the named bean property as a String.
	 */
	@SuppressWarnings("deprecation")
	public static String getProperty( Object o, String s )
		throws IllegalAccessException,
		InvocationTargetException,
		IntrospectionException
	{
		return BeanUtilities.getProperty(o, s);
	}

	/**
	 * Rewrites the whole timestamp file: first the entries not yet used since the last load, then
	 * every page now cached, numbered from 1 without gaps so retrieveCachedTimestamps reads them
	 * all back. The keys are already lowercased, matching the lookups in getNewServlet.
	 */
	private void writeCachedTimestamps() {
		FileOutputStream fout = null;
		PrintStream out = null;
		// When both tables are empty, nothing is written and any existing file is left as it is.
		if ((cachedTimestamps == null || cachedTimestamps.isEmpty()) &&
			 (pageInfo == null || pageInfo.isEmpty())) {
			return;
		}
		try {
			try {
				fout = new FileOutputStream(workingDir + "jsptimestamps.properties");
				out = new PrintStream(fout);
			} catch (IOException e) {
				ServletExec.logException(e);
			}

			// Must match the marker checked in retrieveCachedTimestamps, or the file is deleted on
			// the next load.
			out.print("servletexec.version=4.1.1.28\n");
			int i = 1;

			Enumeration enumeration;

			// first, save any cached timestamps that were loaded from file
			enumeration = cachedTimestamps.keys();
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					String filename = (String)enumeration.nextElement();
					if (filename==null) continue;
					Long lastModified = (Long) cachedTimestamps.get(filename);
					if (lastModified==null) continue;
					// Escaped so names with backslashes, as in Windows paths, or other special
					// characters load back intact through Properties.load.
					out.print("jsp.filename." + i + "=" + ServletExec.escapePropertyValue(filename) + "\n");
					out.print("jsp.timestamp." + i + "=" + lastModified.longValue() + "\n");
					i++;
				}
			}

			// next, save cached pages along with the loaded timestamps
			enumeration = pageInfo.keys();
			// A page loaded from a persisted entry is already removed from cachedTimestamps, so it
			// appears only once, here.
			if (enumeration != null) {
				while (enumeration.hasMoreElements()) {
					String filename = (String) enumeration.nextElement();
					if (filename==null) continue;
					JSP10PageInfo pi = (JSP10PageInfo)pageInfo.get(filename);
					if (pi==null) continue;
					out.print("jsp.filename." + i + "=" + ServletExec.escapePropertyValue(filename) + "\n");
					out.print("jsp.timestamp." + i + "=" + pi.lastModified + "\n");
					i++;
				}
			}
		} catch (Throwable t) {
			ServletExec.logException(t);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
					ServletExec.logException(t);
				}
			}
		}
	}

	/**
	 * Destroys each cached page servlet, logging failures instead of propagating them, then writes
	 * the timestamp file so the next start can reuse the compiled classes.
	 */
	public void destroy()
	{
		super.destroy();

		// destroy the cached page servlets
		Enumeration enumeration = pageInfo.keys();
		int i = 1;		
		while ( enumeration != null && enumeration.hasMoreElements() )
		{
			String filename = (String)enumeration.nextElement();
			if (filename==null) continue;

			JSP10PageInfo pi = (JSP10PageInfo)pageInfo.get(filename);
			// Each instance is destroyed here only, not removed from the cache, so
			// writeCachedTimestamps still sees every page.
			if (pi.servlet != null) {
				try {
					((Servlet)pi.servlet).destroy();
				} catch (Exception e) {
					ServletExec.logException(e);
				} catch (java.lang.Error e) {
					ServletExec.logException(e);
				}
			}
		}

		// Runs after the loop, so every page cached at shutdown is persisted.
		writeCachedTimestamps();
	}

	public String getServletInfo()
	{ 
		return StatusMsg.getMessage("JSP10_SERVLET_INFO");
	}

	/**
	 * Resolves relativeUrl against the directory of url, with each leading "../" moving up one
	 * directory. For example, /a/b/page.jsp with ../x.jsp gives /a/x.jsp. Returns null when url
	 * has no '/' or the path climbs above the root, and "./" or inner ".." parts are kept as
	 * written.
	 */
	public static String getAbsoluteUrlPath(String url, String relativeUrl)
	{
		int pos = url.lastIndexOf('/');
		if (pos == -1) return null;
		// pos is the slash that ends the current directory. Each step moves it to the previous
		// slash.
		while (relativeUrl.startsWith("../"))
		{
			if (pos == 0) return null;
			pos = url.lastIndexOf('/', pos-1);
			if (pos == -1) return null;
			relativeUrl = relativeUrl.substring(3);
		}
		return url.substring(0, pos+1)+relativeUrl;
	}

	/**
	 * Applies the same resolution to file paths: backslashes become '/', and the result is
	 * converted back to the platform separator. Null input gives null.
	 */
	public static String getAbsoluteFilePath(String absoluteFilePath, String relativeFilePath) {
		if (absoluteFilePath == null || relativeFilePath == null) return null;

		// normalize absoluteFilePath and relativeFilePath to '/' separators
		String normalizedAbsolutePath = absoluteFilePath.replace('\\','/');
		String normalizedRelativePath = relativeFilePath.replace('\\','/');
		// call getAbsoluteUrlPath to do the path manipulation
		String convertedRelativePath = getAbsoluteUrlPath(
			normalizedAbsolutePath, normalizedRelativePath);
		// convert the converted relative path to the file separator, and return it
		return convertedRelativePath.replace('/', ServletExec.FS.charAt(0));
	}

	/**
	 * Turns a missing class into NoClassDefFoundError, so the static initializer, which cannot
	 * throw checked exceptions, fails class loading instead of storing a null tag class.
	 */
	static Class classForName(String className) {
		Class classBeingLoaded;
		try {
			classBeingLoaded = Class.forName(className);
		} catch (ClassNotFoundException notFound) {
			throw new NoClassDefFoundError(notFound.getMessage());
		}
		return classBeingLoaded;
	}
}
