/*
 * Turns a requested page file that mixes HTML with <java>, <servlet> and anchor markup into Java
 * source for a servlet class, compiles that source in-process with javac, loads the class and
 * forwards the request to it. service calls getServlet, which first checks the pageInfo cache. On
 * a miss it takes a lock for that page path from pageLock, and getNewServlet derives the class and
 * package names from the URL, reads and parses the page, writes the .java file, compiles it and
 * loads it. parseFile fills two parallel Vectors, one of segment kinds and one of segment text,
 * which writePackages, getInterfaces, writeServiceMethod and createFile then walk in order.
 * setServletHostInfo must be called before init, because init reads the servlets folder from info.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.tools.javac.Main;

/**
 * This servlet is used by servletexec to handle JSP-like pages.
 * In response to a request, the servlet converts the file into
 * a java servlet class, then compiles the resulting servlet and
 * invokes it.
 */

public final class JIServlet extends HttpServlet {
	/**
	 * States of the parseFile scanner: outside any block, inside a <java> block waiting for
	 * </java>, or inside a <servlet> tag waiting for </servlet>.
	 */
	private static final int lookingForBeginTag = 0;
	private static final int lookingForEndJavaTag = 1;
	private static final int lookingForEndServletTag = 2;
	
	/**
	 * Segment kinds stored in parseFile's type Vector. import, extends, print, implements and
	 * class come from the value after '=' in a <java ...> tag, and code is the fallback; html,
	 * servlettag and link come from the surrounding markup.
	 */
	private static final String HTML = "html";
	private static final String CODE = "code";
	private static final String IMPORT = "import";
	private static final String EXTENDS = "extends";
	private static final String PRINT = "print";
	private static final String IMPLEMENTS = "implements";
	private static final String CLASS = "class";
	private static final String SERVLETTAG = "servlettag";
	private static final String LINK = "link";	

    /**
     * Matched case-insensitively with regionMatches. ServletBegin and LinkBegin end in a space, so
     * "<servlets" or "<abbr" do not match them.
     */
    private static final String JavaBegin = "<java";
    private static final String JavaEnd = "</java>";
	private static final String ServletBegin = "<servlet ";
	private static final String ServletEnd = "</servlet>";	
	private static final String LinkBegin = "<a ";

	/**
	 * Root folder for generated sources and classes; init makes sure it ends with FS.
	 */
	private String workingDir;
	private String defaultEncoding;
	
	private boolean verbose;
	/**
	 * Passed to every JIPageInfo; getCachedServlet drops a changed page only once the current time
	 * has reached that entry's pageCheckTime.
	 */
	private int pageCheckSeconds;
	private String defaultPageClassName;

	/**
	 * Prepended to the generated package name and directory; null makes the package come from the
	 * URL path alone.
	 */
	private String packagePrefix;

	/**
	 * Leading javac arguments, in order; init may append -classpath and the JVM class path.
	 */
	private java.util.Vector compileOptions;
	
	/**
	 * When false, getNewServlet loads an existing .class that is newer than the page instead of
	 * generating and compiling it again.
	 */
	private boolean compileAfterRestart;

	/**
	 * Maps the lower-cased page path to its JIPageInfo (servlet, timestamp, check time); read and
	 * written by getCachedServlet, cacheServlet and destroy.
	 */
	private java.util.Hashtable pageInfo = new java.util.Hashtable();
	/**
	 * Maps each exact page path to a String used only as a monitor, so two requests for the same
	 * uncached page do not generate and compile it at the same time; entries are never removed.
	 */
	private java.util.Hashtable pageLock = new java.util.Hashtable();

	private InfoIntf info;

	public void setServletHostInfo(ApplicationInfo i) {
		info = i;
	}

	/**
	 * Resets every setting to its default, then applies init parameters matched by name
	 * case-insensitively; unknown names are ignored.
	 */
	public void init( ServletConfig config ) throws ServletException {
		super.init(config);

		workingDir       = info.getServletsFolder();
		verbose          = false;
		pageCheckSeconds = 0;
		defaultPageClassName = "HttpServlet";
		packagePrefix 	 = "peldalin";
		compileOptions   = new java.util.Vector();
		compileAfterRestart = true;
					
        Enumeration names = config.getInitParameterNames();
        if ( names != null )
        {
            while ( names.hasMoreElements() ) 
            {
                String name = (String)names.nextElement();
                String value = config.getInitParameter(name);
                if ( name.equalsIgnoreCase("verbose") ) 
                {
                	// Any value other than "true" leaves verbose false.
                	if (value.equalsIgnoreCase("true"))
                		verbose = true;
                }
                else if ( name.equalsIgnoreCase("defaultPageClassName") ) 
                {
            		// An empty value keeps the default base class.
            		if (value.length() > 0)
               			defaultPageClassName = value;
                }
                else if ( name.equalsIgnoreCase("compileCommand") ) 
                {
            		// The command string is split into separate javac arguments, which come before
            		// the -d and file arguments in compileFile.
            		if (value.length() > 0)
            			initCompileOptions(value);
                }
                else if ( name.equalsIgnoreCase("workingDir") ) 
                {
                	if (value.length() > 0)
                		workingDir = value;
                }
                else if ( name.equalsIgnoreCase("packagePrefix") ) 
                {
                	// An empty packagePrefix clears it to null rather than keeping the default, so
                	// classes then go straight into the URL-derived package.
                	if (value.length() > 0)
               			packagePrefix = value;
                	else
                		packagePrefix = null;
                }
                else if ( name.equalsIgnoreCase("pageCheckSeconds") ) 
                {
            		// A non-numeric value is swallowed and pageCheckSeconds stays 0.
            		try {
               			pageCheckSeconds = Integer.parseInt(value);
            		} catch (NumberFormatException e) {
            		}
               }
                else if ( name.equalsIgnoreCase("compileAfterRestart") ) 
                {
                    	// The status message is printed whenever the parameter is present; a value
                    	// other than "true" leaves the setting as it was.
                    	System.out.println(StatusMsg.getMessage("COMPILE_AFTER_RESTART"));
                		if (value.equalsIgnoreCase("true"))
                			compileAfterRestart = true;
                }
            }
        }

		// getNewServlet appends the package prefix or path directly to workingDir, so the trailing
		// FS must be there.
		if (!workingDir.endsWith(ServletExec.FS))
			workingDir += ServletExec.FS;
	
		String version = System.getProperty("java.version");
		// Nothing is added on a 1.1 runtime or when the compile command already names a class
		// path; otherwise javac gets this JVM's own class path, so generated pages compile against
		// the classes the host already has.
		if ( version.startsWith("1.1") || 
			 compileOptions.contains("-classpath") ||
			 compileOptions.contains("-cp") )
			;
		else {
			compileOptions.addElement("-classpath");
			compileOptions.addElement(System.getProperty("java.class.path"));
		}
				
	}

	/**
	 * Splits a command string into options on spaces, with double or single quotes grouping one
	 * option and the quotes dropped. Example: -g "-d x" y gives "-g"; then begin is 3 at the
	 * quote, end becomes 4, begin moves to 4, the search stops at the closing quote at 8, giving
	 * "-d x"; then "y". An unterminated quote takes the rest of the string.
	 */
	private void initCompileOptions(String compileCommand) {
		int begin = 0;
		while (begin < compileCommand.length()) {
		
			// skip leading blanks
			while (begin < compileCommand.length() && compileCommand.charAt(begin) == ' ')
				begin++;
		
			if (begin < compileCommand.length()) {
				// end is set before begin steps over an opening quote, so the search starts on the
				// first character inside the quotes; an empty pair "" therefore yields an empty
				// option.
				int end = begin+1;
				char endChar = ' ';
				
				if (compileCommand.charAt(begin) == '"') {
					endChar = '"';
					begin++;
				}
				else if (compileCommand.charAt(begin) == '\'') {
					endChar = '\'';
					begin++;
				}
				
				// Search for endChar 
				while (end < compileCommand.length() && compileCommand.charAt(end) != endChar)
					end++;
					
				String option;
				if (end < compileCommand.length())
					option = compileCommand.substring(begin, end);
				else
					option = compileCommand.substring(begin);

				compileOptions.addElement(option);					
				// Skips the closing quote or space that ended the option.
				begin = end+1;
			}
		}
	}
		 
	public void service( HttpServletRequest req, HttpServletResponse res ) 
									throws ServletException, IOException
	{
		// A null servlet means the error response has already been written by getNewServlet or
		// compileFile.
		Servlet servlet = getServlet(req, res);
		if (servlet != null)
			servlet.service( req, res );
	}
	
 	/**
 	 * Uses double-checked locking: an unsynchronized cache lookup first, then a per-path lock and
 	 * a second lookup before building. getRealPath maps the servlet path to the page file.
 	 */
 	private Servlet getServlet( HttpServletRequest req, HttpServletResponse res )
 										throws IOException
 	{
 		Servlet servlet = null;
		String url = req.getServletPath();
		String filename = req.getRealPath(url);
		
		servlet = getCachedServlet(req, filename);
		if (servlet != null)
			return servlet;
		
 		// Holding the pageLock map's monitor while checking and inserting guarantees there is only
 		// one lock object per path, so every thread synchronizes on the same object.
 		synchronized (pageLock) {
 			if (!pageLock.containsKey(filename))
 				pageLock.put(filename, new String(filename));
 		}
 		
 		synchronized (pageLock.get(filename)) {
 			
 			// check again now that we have the synchronization lock
 			servlet = getCachedServlet(req, filename);
 			
 			if (servlet == null)
 				return getNewServlet(req, res, filename, url);
 			else
 				return servlet;
		}		
	}
 	
 	/**
 	 * Derives the class name, package and file locations from the page path and URL. Example: URL
 	 * /shop/cart.jhtml with prefix peldalin gives class _cart_xjhtml, pkgPath FS+"_shop",
 	 * pkgJavaPath "._shop", package peldalin._shop and a .java and .class under
 	 * workingDir+"peldalin"+FS+"_shop".
 	 */
 	private Servlet getNewServlet( HttpServletRequest req, HttpServletResponse res, 
 											String filename, String url ) throws IOException {
 		Servlet servlet = null;
		
		int beginExt = filename.lastIndexOf('.');
		int beginFile = filename.lastIndexOf(ServletExec.FS)+1;
		
		// Class name is "_" + base name + "_x" + extension.
		String servletname = new StringBuffer()
			.append("_")
			.append(filename.substring(beginFile, beginExt))
			.append("_x")
			.append(filename.substring(beginExt+1))
			.toString();
			
		int endpath = url.lastIndexOf('/');
		String urlpath = "";
		if (endpath != -1)
			urlpath = url.substring(0, endpath);
	
		StringBuffer pkgPath = new StringBuffer(urlpath.length());
		StringBuffer pkgJavaPath = new StringBuffer(urlpath.length());

		for (int i = 0; i < urlpath.length(); i++) {
			char c = (url.charAt(i));
			// Each '/' starts a new package level, and the '_' in front lets a directory name that
			// starts with a digit or is a Java keyword still form a legal package segment.
			if ((c) == '/') {
				pkgPath.append(ServletExec.FS);
				pkgPath.append('_');
				pkgJavaPath.append("._");
			}
			else
			if (c == '-' || c == '`' || c == '~' || c == '!' || c == '@' || 
				c == '#' || c == '%' || c == '^' || c == '&' || c == '*' ||
				c == '(' || c == ')' || c == '+' || c == '=' || c == '{' ||
				c == '}' || c == '[' || c == ']' || c == '|' || c == '\\' || 
				c == ':' || c == ';' || c == '"' || c == '\'' || c == '<' || 
				c == '>' || c == ',' || c == '?') {
					 
				// Punctuation that cannot appear in a Java identifier is replaced by '_' in both
				// the directory path and the package name, so the two stay aligned.
				pkgPath.append('_');
				pkgJavaPath.append('_');
			}
			else {
				pkgPath.append(c);
				pkgJavaPath.append(c);
			}
		}

		String path;
		
		// Without a prefix the leading FS of pkgPath is dropped; a page at the URL root gets no
		// package and lives directly in workingDir, which writePackages mirrors by writing no
		// package line.
		if (packagePrefix != null)
			path = new StringBuffer(workingDir)
		
			.append(packagePrefix)
			.append(pkgPath.toString())
			.toString();
		else
		if (pkgPath.length() > 1)
		path = new StringBuffer(workingDir)
		
			.append(pkgPath.toString().substring(1))
			.toString();
		else
			path = workingDir;
		
		String jfilename = new StringBuffer(path)
		 
			.append(ServletExec.FS)
			.append(servletname)
			.append(".java")
			.toString();
			
		String cfilename = new StringBuffer(path)
	
			.append(ServletExec.FS)
			.append(servletname)
			.append(".class")
			.toString();			
			
		File jhtmlFile = new File(filename);
		File classFile = new File(cfilename);

		// An existing class is reused only when recompiling after a restart is turned off and the
		// class is newer than the page.
		if (!compileAfterRestart && classFile.exists() && jhtmlFile.exists() &&
							classFile.lastModified() > jhtmlFile.lastModified()) {
							
			servlet = loadFile(cfilename);
			if (servlet != null)
				cacheServlet(req, filename, servlet);
		}
		else {
		
			String filedata = readFile(filename);
			if (filedata != null) {
			
				File f = new File(path);
				// mkdirs creates the package folder for the .java file; javac -d workingDir places
				// the class by its package declaration, which matches this folder, so loadFile
				// finds it at cfilename.
				f.mkdirs();
			
				if (createFile(pkgJavaPath.toString(), servletname, jfilename, filedata)) {
				
					//compile to the real filename and cache that
					if (!compileFile(req, res, jfilename))
						return null;
				
					servlet = loadFile(cfilename);
					if (servlet != null)
						cacheServlet(req, filename, servlet);
				}			
			}
		}
		// Reached when reading, parsing, writing or loading failed; sends a 500 with a short
		// message pointing to the log.
		if (servlet == null) {
		 	res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        	res.setContentType( new StringBuffer()
            	.append("text/html; charset=")
            	.append(AdminMsg.getMessage("CHARSET"))
            	.toString() );
            res.getOutputStream().print(new StringBuffer()
                .append(ErrorPageMsg.getMessage("INTERNAL_ERROR"))
                .append(" ")
                .append(ErrorPageMsg.getMessage("CHECK_LOG_FILE"))
                .toString() );
		}
		return servlet;
	}

	/**
	 * A cached servlet stays valid while the page's timestamp is unchanged. Once it changes and
	 * the entry's check time has passed, the old servlet is destroyed and the entry removed so the
	 * caller rebuilds it. Destroy failures are logged so the rebuild still goes ahead. Keys are
	 * lower-cased, so paths that differ only in case share one entry.
	 */
	private Servlet getCachedServlet(HttpServletRequest req, String filename) {
		Servlet servlet = null;
		
		String filenameLower = filename.toLowerCase();
		
		if (pageInfo.containsKey(filenameLower)) {
			JIPageInfo pi = (JIPageInfo)pageInfo.get(filenameLower);
			
			File f = new File(filename);
			if (f.exists()) {
				if (f.lastModified() != pi.lastModified &&
					System.currentTimeMillis() >= pi.pageCheckTime) {

					// the file has a DIFFERENT time and we have waited long enough	
					try {
						pi.servlet.destroy();
					} catch (Exception e) {
						ServletExec.logException(e);
					} catch (Error e) {
						ServletExec.logException(e);
					}
					
					pageInfo.remove(filenameLower);
				}
				else 
					servlet = pi.servlet;
			}
			else // the file has been deleted, use cached version if there is one
				servlet = pi.servlet;
		}
		return servlet;
	}
	
	/**
	 * Records the page's timestamp at caching time; if the page no longer exists nothing is
	 * cached, so the next request builds it again.
	 */
	private void cacheServlet(HttpServletRequest req, String filename, Servlet servlet) {

		File f = new File(filename);
		
		if (f.exists()) {
			JIPageInfo pi = new JIPageInfo(servlet, f.lastModified(), pageCheckSeconds);
			pageInfo.put(filename.toLowerCase(), pi);
		}
	}
	
	private void parseError(String filedata, int pos) {
		int lineNum = 1;
		int temp = 0;
		while (temp < pos) {
			if (filedata.charAt(temp) == '\r') {
				lineNum++;
				if (filedata.charAt(temp+1) == '\n')
					temp++;
			}
			else
			if (filedata.charAt(temp) == '\n')
				lineNum++;
			temp++;
		}
		
		int begin = pos;
		while ( begin > 0 && 
				 filedata.charAt(begin - 1) != '\r' &&
				 filedata.charAt(begin - 1) != '\n' )
			begin--;

		int end;
		// Clamps end when pos is at or past the last character, so substring stays within the
		// string.
		if ( pos >= filedata.length() - 1 )
			end = filedata.length() - 1;
		else
		{
			end = pos + 1;
			while ( end < filedata.length() &&
					 filedata.charAt(end) != '\r' &&
					 filedata.charAt(end) != '\n' )
				end++;
		}
		
        Object[] args = { new Integer(lineNum) };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_LINE_NUMBER"), args));
        
        Object[] dataArgs = { filedata.substring(begin,end) };
        System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_DATA"), dataArgs));
	}
	
	/**
	 * Walks the page from '<' to '<'. pos marks the start of text not yet assigned to a segment,
	 * and nextpos is the search cursor. Example: "<p>Hi</p><java>int n=1;</java>" yields html
	 * "<p>Hi</p>" and code "int n=1;". Returns false after printing the error and location at the
	 * first bad or unclosed tag.
	 */
	private boolean parseFile(String filedata, java.util.Vector type, java.util.Vector data) {
		String javaType = CODE;

		int state = lookingForBeginTag;
		int pos = 0;
	
		int nextpos = 0;
		
		while (pos < filedata.length()) {

			int end = 0;
			
			nextpos = filedata.indexOf('<', nextpos);
			
			
 			if (nextpos != -1) {

	        	if (filedata.regionMatches(true, nextpos, JavaBegin, 0, JavaBegin.length())) {

          			// A new <java tag is allowed only outside any open block; nesting is reported
          			// with the close tag that is missing.
          			if (state != lookingForBeginTag) {
            	
              			if (state ==  lookingForEndJavaTag) {
                        	Object[] args = { JavaEnd };
                        	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                        }	
                    	else
                    	if (state == lookingForEndServletTag) {
                        	Object[] args = { ServletEnd };
                        	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                    	}		
                   			
                   		parseError(filedata, nextpos);
						return false;
            		}                		
            	
              	    end = filedata.indexOf('>', nextpos);
                	if (end == -1) {
                    	Object[] args = { "<java ...>" };
                    	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_CLOSING_MISSING"), args));
                    	parseError(filedata, nextpos);
						return false;
                	}

					javaType = CODE;

					// Looks for an attribute only when the tag has characters after "<java". The
					// value after the first '=' is trimmed, lower-cased and unquoted, so <java
					// type="Import"> selects import; any other value leaves code.
					if (end - nextpos > 5) {
	                	for (int i = nextpos+6; i < end; i++) {
	                		if (filedata.charAt(i) == '=') {

	                			String temp = filedata.substring(i+1, end);
	                			temp = temp.trim().toLowerCase();

								if (temp.charAt(0) == '"' && temp.charAt(temp.length()-1) == '"')
									temp = temp.substring(1,temp.length()-1);

			                	if (temp.equals(IMPORT)) {
									javaType = IMPORT;
								}
								else
								if (temp.equals(EXTENDS)) {
									javaType = EXTENDS;
								}
								else
								if (temp.equals(PRINT)) {
									javaType = PRINT;
								}
								else
								if (temp.equals(IMPLEMENTS)) {
									javaType = IMPLEMENTS;
								}
								else
								if (temp.equals(CLASS)) {
									javaType = CLASS;
								}							
			                	break;	
		                	}
	                	}
                	}

                	// Text between blocks that is only whitespace is dropped.
                	if (pos != nextpos) {
                		
            			if (filedata.substring(pos, nextpos).trim().length() > 0) { //More than whitespace.
            			
							//add to the html section to be printed out
							type.addElement(HTML);
							data.addElement(filedata.substring(pos, nextpos));
						}	
					}

                	//java code
                	nextpos = end+1;
					pos = nextpos;
					state = lookingForEndJavaTag;
				}
				else
				if (filedata.regionMatches(true, nextpos, JavaEnd, 0, JavaEnd.length())) {

        			if (state != lookingForEndJavaTag) {
        				Object[] args = { JavaBegin + " ...>" };
        				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                        parseError(filedata, nextpos);
        				return false;
        			}

					// The block body is tagged with the kind chosen by its opening tag.
					type.addElement(javaType);
					data.addElement(filedata.substring(pos, nextpos));

					nextpos += JavaEnd.length();
					pos = nextpos;
					state = lookingForBeginTag;
				}
         		else         		
        		if (filedata.regionMatches(true, nextpos, ServletBegin, 0, ServletBegin.length())) {
        			if (state != lookingForBeginTag) {
        		
              			if (state ==  lookingForEndJavaTag) {
                        	Object[] args = { JavaEnd };
                        	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                        }	
                    	else
                    	if (state == lookingForEndServletTag) {
                        	Object[] args = { ServletEnd };
                        	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                    	}		
                   			
                   		parseError(filedata, nextpos);
						return false;
            		}        		

              	    end = filedata.indexOf('>', nextpos);
                	if (end == -1) {
                    	Object[] args = { "<servlet ...>" };
                    	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_CLOSING_MISSING"), args));
                    	parseError(filedata, nextpos);
						return false;
                	}
            	
					if (pos != nextpos) {

            			if (filedata.substring(pos, nextpos).trim().length() > 0) { //More than whitespace.
            			
							//add to the html section to be printed out
							type.addElement(HTML);
							data.addElement(filedata.substring(pos, nextpos));
						}	
					}

					// pos stays on the '<' of <servlet, so the servlettag segment holds the whole
					// <servlet ...>...</servlet> markup.
					pos = nextpos;
					nextpos = end+1;
                	state = lookingForEndServletTag;					
				}
         		else         		
        		if (filedata.regionMatches(true, nextpos, ServletEnd, 0, ServletEnd.length())) {
        			if (state != lookingForEndServletTag) {
           				Object[] args = { ServletBegin + "...>" };
           				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                        parseError(filedata, nextpos);
           				return false;
        			}

					nextpos += ServletEnd.length();

    	   			type.addElement(SERVLETTAG);	           			
					data.addElement(filedata.substring(pos, nextpos));
		
					pos = nextpos;	

                	state = lookingForBeginTag;					
        		}		
   				else
         		if (filedata.regionMatches(true, nextpos, LinkBegin, 0, LinkBegin.length())) {
         			// Inside a <java> or <servlet> block an anchor is just skipped.
         			if (state != lookingForBeginTag) {
         				nextpos += 2;
         				continue;
         			}
         			
         			// Splits an anchor so its href value becomes a link segment. Example: <a
         			// href="x.jsp"> gives html ending in href=, link x.jsp, and the closing quote
         			// is skipped, so ">" stays pending for the next html. writeServiceMethod adds
         			// the quotes back.
         			boolean nohref = false;
         			
	        		end = filedata.indexOf('>', nextpos);
    	           	if (end == -1) {
        	        	Object[] args = { LinkBegin + "...>" };
            	    	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_CLOSING_MISSING"), args));
                    	parseError(filedata, nextpos);
						return false;            
	            	}
	            	
    	           	int href = nextpos+3;
        	        while (!filedata.regionMatches(true, href, "href", 0, 4)) {
        	        	href++;
        	        	// With no href before '>', pos is left alone and the whole anchor stays in
        	        	// the pending html.
        	        	if (href+4 > end) {
        	        		nohref = true;
        	        		break;
        	        	}
        	        }
            
        	        if (!nohref) {
         	            nextpos = href+4;
        	            
         	            while (filedata.charAt(nextpos) != '=') { 
         	            
         		           if (nextpos > end) {
         		            
         			           System.out.println(ErrorMsg.getMessage("ERR_JHTML_MISSING_HREF"));
                               parseError(filedata, nextpos);
         			           return false;
         		           }
         		           
         		           nextpos++;
         	           }
         	           
         	           nextpos++;
                    
            			if (pos != nextpos) {
		            		
            				if (filedata.substring(pos, nextpos).trim().length() > 0) { //More than whitespace.
            			
								//add to the html section to be printed out
								type.addElement(HTML);
								data.addElement(filedata.substring(pos, nextpos));
							}	
						}
        			
        				//skip past blanks
        				while (filedata.charAt(nextpos) == ' ') {
                
        					if (nextpos > end) {
            		
        						System.out.println(ErrorMsg.getMessage("ERR_JHTML_MISSING_HREF"));
                                parseError(filedata, nextpos);
        						return false;
        					}
               
        					nextpos++;
        				}
                		
        				int endHref;
                		
        				char endChar = ' ';
                		
        				if (filedata.charAt(nextpos) == '"') {
        					endChar = '"';
                		
        					nextpos++;
        				}
        				else
        				if (filedata.charAt(nextpos) == '\'') {
        					endChar = '\'';
                		
        					nextpos++;
        				}	
             				
						endHref = nextpos;                				

						while (filedata.charAt(endHref) != endChar) {
                			
							// An unquoted value ends at a space or at the tag's '>'; pos then
							// stays on that character so it remains in the html.
							if (endChar == ' ' && endHref == end)
							{
								break;
							}

							if (endHref > end) {
			
								System.out.println(ErrorMsg.getMessage("ERR_JHTML_BAD_HREF"));
                                parseError(filedata, end);
								return false;
							}
               
							endHref++;
						}               	

                		String link = filedata.substring(nextpos, endHref).trim();
                		
	               		type.addElement(LINK);
           				data.addElement(link);
           			
           				if (endChar == ' ') {
        
							pos = endHref;
					
        				}
        				else 
        					pos = endHref+1;
        					
        			} 
                		
					nextpos = end+1;
					state = lookingForBeginTag;
				}
				else
					if (state == lookingForBeginTag) {
        			                        			
        				int jhtmlend = filedata.indexOf('>', nextpos);
           					
     					if (jhtmlend != -1 && filedata.indexOf('<', nextpos+1) > jhtmlend) {
     						
     						String tag = filedata.substring(nextpos, jhtmlend);
     						
                			int beginquote = tag.indexOf('`');
                			
							if (beginquote != -1) {
								
       							int endquote = tag.indexOf('`', beginquote+1); 
       								
                				if (endquote != -1) {

              						type.addElement(HTML);
               	   					data.addElement(filedata.substring(pos, nextpos+beginquote));

       								type.addElement(PRINT);

       								data.addElement(tag.substring(beginquote+1, endquote));
       								nextpos += endquote+1;
       								pos = nextpos;
       								continue;
								}
               				}

           					nextpos = jhtmlend+1;
           				}
           				else
           					nextpos += 1;
       				}
       				else
       					nextpos += 1;	         				       	
		}
		else
		{			
			// No more '<' after pos
       		if (state == lookingForBeginTag) {
       		
       			//end of the document
   				break;
   			} 				
       		else {
       			if (state ==  lookingForEndJavaTag) {
                	Object[] args = { JavaEnd };
                	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
                }	
            	else
            	if (state == lookingForEndServletTag) {
                	Object[] args = { ServletEnd };
                	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_JHTML_TAG_MISSING"), args));
            	}		
            	
       			parseError(filedata, filedata.length()-1);
				return false;
			}
		}
	}
		
		// Text after the last marker is kept even if it is only whitespace.
		if (pos < filedata.length()) {
			//add to the html section to be printed out
			type.addElement(HTML);
			data.addElement(filedata.substring(pos));		
		}
		
		return true;
	}
	
	/**
	 * Writes the package line matching getNewServlet's folder layout, five fixed imports, and
	 * every line of each import block, adding "import " and ";" where missing. Example: a block
	 * "java.net.*\nimport java.sql.*;" gives two full import lines. Empty lines are skipped by the
	 * tokenizer.
	 */
	private void writePackages(String pkgJavaPath, java.util.Vector type, java.util.Vector data, 
										PrintStream out) {
	
		if (packagePrefix != null)								
			out.println(new StringBuffer()
 			
 				.append("package ")
 				.append(packagePrefix)
 				.append(pkgJavaPath)
				.append(";")
				.toString());
        else
        if (pkgJavaPath.length() > 1)							
        	out.println(new StringBuffer()
     				.append("package ")
     				.append(pkgJavaPath.substring(1))
    				.append(";")
    				.toString());
                        				
		out.print(ServletExec.NL);

		out.print(new StringBuffer()
			.append("import java.io.*;")
			.append(ServletExec.NL)
			.toString());

		out.print(new StringBuffer()
			.append("import java.util.*;")
			.append(ServletExec.NL)
			.toString());

		out.print(new StringBuffer()
			.append("import javax.servlet.*;")
			.append(ServletExec.NL)
			.toString());
			
		out.print(new StringBuffer()
			.append("import javax.servlet.http.*;")
			.append(ServletExec.NL)
			.toString());

		out.print(new StringBuffer()
			.append("import com.seldabex.servletexec.HostServletContext;")
			.append(ServletExec.NL)
			.toString());
			
		//add the import statements to the class
		for (int i = 0; i < type.size(); i++) {
			if (((String)type.elementAt(i)).equals(IMPORT)) {
				StringTokenizer st = new StringTokenizer((String)data.elementAt(i), "\r\n");
				while (st.hasMoreTokens()) {
					String pkg = st.nextToken();
					
					if (!pkg.startsWith("import "))
						out.print("import ");
					
					out.print(pkg);
					
					if (!pkg.endsWith(";")) 
						out.print(";");
					
					out.print(ServletExec.NL);
				}
			}
		}

		out.print(ServletExec.NL);
	}

	/**
	 * Emits the generated service method, which plays back the segments in page order. Code is
	 * copied verbatim, html becomes out.print of an escaped literal, print becomes
	 * out.print(String.valueOf(expr)), and link and servlettag get the blocks below. Code blocks
	 * can use the names request, response and out. Import, extends, implements and class segments
	 * are ignored here.
	 */
	private void writeServiceMethod(java.util.Vector type, java.util.Vector data, 
									PrintStream out) {

		out.print(new StringBuffer()
		
	    	.append("\tpublic void service( HttpServletRequest request, HttpServletResponse response ) ")
	    	.append("throws ServletException, IOException")
	    	.append(ServletExec.NL)
	    	.toString());

		out.print(new StringBuffer()
			.append("\t{ ")
			.append(ServletExec.NL)
			.toString());

		out.print(new StringBuffer()
			.append("\t\tServletOutputStream out = response.getOutputStream();")
			.append(ServletExec.NL)
			.toString());
		
		for (int i = 0; i < type.size(); i++) {
			if (((String)type.elementAt(i)).equals(CODE)) {
				//add the code to the generated service method
				out.print((String)data.elementAt(i));
			}
			else
			if (((String)type.elementAt(i)).equals(HTML)) {
				out.print(new StringBuffer()
					.append("\t\tout.print( \"")
					.append(escapeString(((String)data.elementAt(i))))
					.append("\" );")
					.append(ServletExec.NL)
					.toString());
			}
			else
			if (((String)type.elementAt(i)).equals(PRINT)) {
				out.print(new StringBuffer()
					.append("\t\tout.print( String.valueOf( ")
					.append(((String)data.elementAt(i)).trim())
					.append(" ) );")
					.append(ServletExec.NL)
					.toString());
			}
			else
			if (((String)type.elementAt(i)).equals(LINK)) {
				String link = (String)data.elementAt(i);
				
				int begin;
				// A link without a backquote pair is passed whole to encodeURL inside quotes.
				if ((begin = link.indexOf('`')) == -1) {
					out.print(new StringBuffer()
						.append("\t\tout.print( '\"' + response.encodeURL( \"")
						.append(link)
						.append("\" ) + '\"' );")
						.append(ServletExec.NL)
						.toString());
				}
				else {
					int end = link.indexOf('`', begin+1);

					if (end == -1) {
						out.print(new StringBuffer()
							.append("\t\tout.print( '\"' + response.encodeURL( \"")
							.append(link)
							.append("\" ) + '\"' );")
							.append(ServletExec.NL)
							.toString());
					}
					else {
						// Example: cart.jsp?id=`id` becomes selink = "cart.jsp?id=" +
						// String.valueOf( id ), then a quoted encodeURL(selink). Only the first
						// backquote pair is evaluated, and any text after it is appended as a
						// literal. The braces scope selink, so several links in one page do not
						// declare it twice.
						out.print(new StringBuffer()
							.append("\t\t{")
							.append(ServletExec.NL)
							.toString());
						out.print(new StringBuffer()
							.append("\t\t\tString selink;")
							.append(ServletExec.NL)
							.toString());

						if (begin > 0) {
							out.print(new StringBuffer()
								.append("\t\t\tselink = \"")
								.append(escapeString(link.substring(0, begin)))
								.append("\" + String.valueOf( ")
								.append(link.substring(begin+1, end))
								.append(" );")
								.append(ServletExec.NL)
								.toString());
						}
						else {
							out.print(new StringBuffer()
								.append("\t\t\tselink = String.valueOf( ")
								.append(link.substring(begin+1, end))
								.append(" );")
								.append(ServletExec.NL)
								.toString());
						}

						if (end+1 != link.length()) {
							out.print(new StringBuffer()
								.append("\t\t\tselink = selink + \"")
								.append(escapeString(link.substring(end+1)))
								.append("\";")
								.append(ServletExec.NL)
								.toString());
						}

						out.print(new StringBuffer()
							.append("\t\t\tout.print( '\"' + response.encodeURL( selink ) + '\"' );")
							.append(ServletExec.NL)
							.toString());
							
						out.print(new StringBuffer()
							.append("\t\t}")
							.append(ServletExec.NL)
							.toString());
					}
				}
			}
			else 
			if (((String)type.elementAt(i)).equals(SERVLETTAG)) {

				// At request time the tag markup is handed to the servlet registered as
				// "SSIServlet"; if that is not found, the tag prints nothing.
				out.print(new StringBuffer()
					.append("\t\t{")
					.append(ServletExec.NL)
					.toString());
				
				out.print(new StringBuffer()
					.append("\t\t\tServlet s = getServletContext().getServlet( \"SSIServlet\" );")
					.append(ServletExec.NL)
					.toString());
				
				out.print(new StringBuffer()
					.append("\t\t\tif ( s != null )")
					.append(ServletExec.NL)
					.toString());

				out.print(new StringBuffer()
					.append("\t\t\t\t((com.seldabex.servletexec.SSIServlet)s).parseJHTMLServletTag( request, response, \"")
					.append(escapeString((String)data.elementAt(i)))
					.append("\" );")
					.append(ServletExec.NL)
					.toString());

				out.print(new StringBuffer()
					.append("\t\t}")
					.append(ServletExec.NL)
					.toString());
			}
		}    			

		out.print(new StringBuffer()
			.append("\t}")
			.append(ServletExec.NL)
			.toString());
	}
	
	/**
	 * Joins the lines of all implements blocks with ", ", or returns null when there are none.
	 * Example: "Serializable\nRunnable" gives "Serializable, Runnable".
	 */
	private String getInterfaces(java.util.Vector type, java.util.Vector data) {
		
		StringBuffer intf = new StringBuffer();
		for (int i = 0; i < type.size(); i++) {
			if (((String)type.elementAt(i)).equals(IMPLEMENTS)) {
				StringTokenizer st = new StringTokenizer((String)data.elementAt(i), "\r\n");
				while (st.hasMoreTokens()) {
					if (intf.length() > 0)
						intf.append(", ");
					intf.append(st.nextToken());
				}
			}
		}
		
		if (intf.length() > 0)
			return intf.toString();
		else
			return null;
	}
	
	/**
	 * Writes the generated class in this order: package and imports, class header, class blocks
	 * that come before the first body segment, service method, remaining class blocks, closing
	 * brace. A parse failure returns false before any file is opened.
	 */
	private boolean createFile(String pkgJavaPath, String servletname, String jfilename, String filedata) {

		//the vector of type of data
		java.util.Vector type = new java.util.Vector();

		//the vector of data from the file
		java.util.Vector data = new java.util.Vector();
		
		String base = defaultPageClassName;
		if (!parseFile(filedata, type, data)) return false;
		
		try {

			File f = new File(jfilename);
			FileOutputStream outStream = new FileOutputStream(f);
			PrintStream out = new PrintStream(outStream);
			
			writePackages(pkgJavaPath, type, data, out);
			
			//check if there is an extends statement
			for (int i = 0; i < type.size(); i++) {
				// The last extends block wins; without one the class extends defaultPageClassName.
				if (((String)type.elementAt(i)).equals(EXTENDS)) {
					base = ((String)data.elementAt(i)).trim();
				}
			}

			String intf = getInterfaces(type, data);
			if (intf == null) {
				out.print(new StringBuffer()
					.append("public final class ")
					.append(servletname)
					.append(" extends ")
					.append(base)
					.append(ServletExec.NL)
					.toString());
			}
			else {
				out.print(new StringBuffer()
					.append("public final class ")
					.append(servletname)
					.append(" extends ")
					.append(base)
					.append(" implements ")
					.append(intf)
					.append(ServletExec.NL)
					.toString());
			}				


			out.print(new StringBuffer()
				.append("{\t")
				.append(ServletExec.NL)
				.toString());

			// Each class segment is printed exactly once: the first loop stops at the first body
			// segment, and the second resumes from that same index.
			int classpos = 0;
			
			//add the class methods and global declarations to the class
			while (classpos < type.size() && 
				   !((String)type.elementAt(classpos)).equals(CODE) &&
				   !((String)type.elementAt(classpos)).equals(HTML) &&
				   !((String)type.elementAt(classpos)).equals(PRINT) &&
				   !((String)type.elementAt(classpos)).equals(LINK) &&
				   !((String)type.elementAt(classpos)).equals(SERVLETTAG)) { //Go up to the HTML/embedded java code

				if (((String)type.elementAt(classpos)).equals(CLASS)) {
					out.print((String)data.elementAt(classpos));
				}
		
				classpos++;
			}

			writeServiceMethod(type, data, out);
			
			//add the class methods and global declarations to the class
			while (classpos < type.size()) {
				if (((String)type.elementAt(classpos)).equals(CLASS)) {
					out.print((String)data.elementAt(classpos));
				}
		
				classpos++;
			}

			out.print(new StringBuffer()
				.append("}")
				.append(ServletExec.NL)
				.toString());
			
			// Closing the PrintStream flushes buffered output before the file is compiled.
			out.close();

			outStream.close();

			return true;

		} catch ( FileNotFoundException e ) {

			ServletExec.logException( e );

			return false;
		} catch ( IOException e ) {

			ServletExec.logException( e );

			return false;
		}
	}
		
	/**
	 * Escapes CR, LF, double quote and backslash so the text can sit inside a Java string literal;
	 * other characters are copied unchanged. Example: say "hi" becomes say \"hi\".
	 */
	private String escapeString(String s) {
		StringBuffer sb = new StringBuffer(s.length()*2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c == '\r')
				sb.append("\\r");
			else 
			if (c == '\n')
				sb.append("\\n");
			else
			if (c == '"')
				sb.append("\\\"");
			else
			if (c == '\\')
				sb.append("\\\\");
			else
				sb.append(c);
		}

		return sb.toString();
	}

	/**
	 * Runs javac in-process with compileOptions followed by -d workingDir and the source file,
	 * e.g. [-classpath, cp, -d, dir, _cart_xjhtml.java]. A nonzero result sends an HTML page with
	 * the compiler output and returns false. Output from a successful run is printed to standard
	 * output. If the source file is missing, it only logs and returns false, without writing a
	 * response.
	 */
	private boolean compileFile( HttpServletRequest req, HttpServletResponse res, String jfilename ) 
																	throws IOException 
	{
		if (verbose) {
	   		Object[] args1 = { jfilename };
	   	 	System.out.println(MessageFormat.format(StatusMsg.getMessage("COMPILING_FILE"), args1));		
	   	}
		
		String[] javacArgs;
		
		if (compileOptions.size() > 0) {
	
			int num = compileOptions.size();
			// Three extra slots for -d, the output folder and the source file.
			javacArgs = new String[num + 3];
			
			for (int i = 0; i < num; i++) 
				javacArgs[i] = (String)compileOptions.elementAt(i);
			
			javacArgs[num++] = "-d";
			javacArgs[num++] = workingDir;
			javacArgs[num] = jfilename;
		}
		else
		{
			javacArgs = new String[3];
			javacArgs[0] = "-d";
			javacArgs[1] = workingDir;
			javacArgs[2] = jfilename;
		}			
		
			
		File f = new File(jfilename);
		if (f.exists()) {
			ByteArrayOutputStream javacOut = new ByteArrayOutputStream();
			Main javac = new Main();
			if(javac.compile( javacArgs, new java.io.PrintWriter( javacOut, true ) ) != 0) {
				ServletOutputStream out = res.getOutputStream();
				out.println("<html><head><title>Error getting compiled page</title></head>");
				out.println("<body><h1>Error getting compiled page</h1><pre>");
				out.println(javacOut.toString()); 
				out.println("</pre></body></html>");
				return false;
			}
			
			if (javacOut.size() > 0) 
		   		System.out.print(javacOut.toString());
	   	}
	   	else {
	   		Object[] args = { jfilename };
	   	 	System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
	   	 	return false;
	   	}	
		return true;
	}

	/**
	 * Loads the compiled class with a new JIClassLoader on each call, passing the .class path as
	 * the name. It creates an instance with the no-argument constructor, names it, and calls init
	 * with a JSServletConfig for the host context. Each checked failure is logged and null is
	 * returned.
	 */
	private Servlet loadFile( String cfilename ) {

	    File f = new File(cfilename);
		if (!f.exists()) {
			Object[] args = { cfilename };
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));
			return null;
		}

		try {

			JIClassLoader jiloader = new JIClassLoader(info);
			Class c = jiloader.loadClass(cfilename,true);
			Servlet servlet = (Servlet) c.newInstance();
			ApplServletContext.setServletName(servlet, cfilename);
			servlet.init( new JSServletConfig( info.getContext(), cfilename) );
			return servlet;
		} catch (InstantiationException e) {
			ServletExec.logException(e);
		} catch (IllegalAccessException e) { 	
			ServletExec.logException(e);	
		} catch (ClassNotFoundException e) {	
			ServletExec.logException(e);		
	    } catch (ServletException e) {	
			ServletExec.logException(e);
	    }
		return null;
	}
		
	/**
	 * Reads the whole file into a byte array sized to the file's length. The loop is needed
	 * because read may return fewer bytes than asked, and it stops early at end of stream. The
	 * String(byte[], int) constructor with high byte 0 maps each byte to the char of the same
	 * value. Returns "" for an empty file, and null after a message or log entry when the file is
	 * missing, unreadable or fails to read.
	 */
	private static String readFile(String filename) {

     	try {
     		File f = new File(filename);
     		if (f.exists()) {
     			
				if (f.canRead()) {
					String data;
					
					if (f.length() > 0) {
						int len = (int)f.length();
						InputStream in = new FileInputStream(f);

						byte file[] = new byte[len];

						int num = 0;

						int left = len;
						while (left > 0) {

							num = in.read(file, len - left, left);
							if (num == -1)
								break;

							left -= num;
						}

						in.close();

						data = new String(file, 0);
					}
					else
						data = new String("");
						
					return data;
				}
				else {
                    Object[] args = { "JIServlet", filename };
		            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_READ_FAILED"), args));     				
             	}
			}
			else
			{
		   		Object[] args = { filename };
                System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FILE_NOT_FOUND"), args));     				
			}		
		} catch (FileNotFoundException e) {
			ServletExec.logException(e);
		} catch (IOException e) {
			ServletExec.logException(e);
		}
		return null;
	}

	/**
 	 * Destroys all cached page servlets.
 	 * When the servlet engine shuts down, this method is called.
 	 */
	public void destroy() { 

		super.destroy();
		
		// Calls destroy on every cached page servlet and logs any failure, so one failing page
		// does not stop the rest; the entries themselves stay in pageInfo.
		Enumeration enumeration = pageInfo.keys();
		
		while (enumeration != null && enumeration.hasMoreElements()) {
			String filename = (String) enumeration.nextElement();
			if (filename != null) {
				JIPageInfo pi = (JIPageInfo)pageInfo.get(filename);
				if (pi != null && pi.servlet != null) {
					try {
						pi.servlet.destroy();
					} catch( Exception e ) {
						ServletExec.logException(e);
					} catch( Error e ) {
						ServletExec.logException(e);
					}
				}
			}
		}		
	}
	
	/**
	* Returns a string describing this servlet.
	*
	* @return the servlet information
	*/
	public String getServletInfo() {
		return StatusMsg.getMessage("JI_SERVLET_INFO");
	}

}
