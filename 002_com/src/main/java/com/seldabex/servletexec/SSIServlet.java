/*
 * Serves server-side include pages: service reads the requested file (through SSIFileCache) or a
 * piped request body, and parseFile copies its bytes to the response while handing each "<servlet"
 * or "<!--#" tag to parseServletTag or parseSSITag. SSI commands print request variables, dates,
 * file sizes and counters, include other files, change output formats, or hide and show parts of
 * the page. Embedded servlets are loaded and run directly, or, inside an application, dispatched
 * through a RequestDispatcher. Per-request state (hide flag, error message, size and time formats,
 * current random number) lives in StringBuffers created in service and passed by reference down
 * the parse calls, so an included page shares that state and can change it. setServletHostInfo
 * must be called before init, because init reads the host and the application name from that
 * object.
 */
package com.seldabex.servletexec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSIServlet extends HttpServlet
{
	//----------------------------------------------------------------------
	// Instance variables
	//----------------------------------------------------------------------
	private final static String SERVLET_TAG = "<servlet";
	private final static String SSI_TAG     = "<!--#";
	/**
	 * Tag openers that getNextTag looks for, in this order and ignoring case. The parsers rely on
	 * their lengths: SERVLET_TAG is 8 characters and SSI_TAG is 5, so "begin + 8" and "begin + 5"
	 * point just past the opener.
	 */
	private final static String[] tags = { SERVLET_TAG, SSI_TAG };
	
	public String serverHost;
	/**
	 * Host and application data used throughout. It must be set through setServletHostInfo before
	 * init runs, or init fails with a NullPointerException when it calls info.getServerHost().
	 */
	public ApplicationInfo info;
	/**
	 * Counters used by echo count=, echo lastzero= and the counter command. It is created in init
	 * for the application name, or with a null name outside an application, and destroyed in
	 * destroy.
	 */
	public SSICounters counters;
	/**
	 * File cache consulted by getFile before reading from disk, and filled by readFile after each
	 * successful read.
	 */
	public SSIFileCache fileCache;
	/**
	 * Value of the "errorPage" init parameter, or null when that parameter is absent. service
	 * passes it to info.ReturnErrorPage when the requested page cannot be read.
	 */
	private String errorPage = null;
	/**
	 * Source for getRandomNumber; one instance is shared by every request this servlet serves.
	 */
	private Random randomGenerator;

	//----------------------------------------------------------------------------
	// Method setServletHostInfo(): sets the host information object used
	// by this servlet.
	//----------------------------------------------------------------------------
	public void setServletHostInfo(ApplicationInfo info)
	{
		// Stores the object that init and the request handlers read; calling init before this
		// leaves info null.
		this.info = info;
	}

	//----------------------------------------------------------------------------
	// Method init(): sets up the counters and the file cache and reads the
	// init parameters.
	//----------------------------------------------------------------------------
	public void init(ServletConfig config) throws ServletException
	{
		// Lets the base class keep the config, so getServletContext and getServletName work in the
		// request methods.
		super.init(config);

		// Relies on info being set already, through setServletHostInfo.
		serverHost = info.getServerHost();
		randomGenerator = new Random();
		// Inside an application, the counters and the file cache are keyed by the application
		// name; otherwise the name passed is null.
		if (info.isAppServlet())
		{
			counters = new SSICounters(serverHost, ((ApplicationInfo)info).getName());
			fileCache = new SSIFileCache(serverHost, ((ApplicationInfo)info).getName());
		}
		else
		{
			counters = new SSICounters(serverHost, null);
			fileCache = new SSIFileCache(serverHost, null);
		}

		// Look for the "errorPage" init parameter.
		Enumeration parameters = config.getInitParameterNames();
		// Scans every init parameter name, because the key is matched without regard to case.
		if (parameters != null)
		{
			while (parameters.hasMoreElements())
			{
				String key = (String)parameters.nextElement();
				config.getInitParameter(key); 
				// When several names differ only in case, the last one enumerated sets errorPage.
				if (key.equalsIgnoreCase("errorPage"))
				{
					errorPage = config.getInitParameter(key);
				}
			}
		}
	}
	//--------------------------------------------------------------------------
	// Method service(): This method is called for all SSI pages.
	//--------------------------------------------------------------------------
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		byte[] file = null;
		String filename = null;
		// Both streams are obtained before the branch below; the piped case reads its whole page
		// from the request input.
		ServletOutputStream output = res.getOutputStream();
		ServletInputStream input = req.getInputStream();
		try
		{
			// Any URI containing "/ssiadmin." is handed to SSIAdmin and is not parsed as a page.
			// The request must be this server's Request class for the cast to succeed.
			int pathPos = ((Request)req).URI().indexOf("/ssiadmin.");
			if (pathPos != -1) 
			{
				SSIAdmin.admin(this, req, res);
			}
			else
			{
				// These buffers carry per-request state through parseFile and all tag parsers.
				// Using StringBuffer lets a callee such as parseConfig or parseShowHide change the
				// value that later tags see. A hide value of "t" suppresses output, and "f" shows
				// it.
				StringBuffer hide = new StringBuffer("f"); // show/hide flag
				StringBuffer errMsg = new StringBuffer(); // error message
				StringBuffer sizeFmt = new StringBuffer(); // size format: "bytes" or "abbrev"
				StringBuffer timeFmt = new StringBuffer("%Y/%m/%d:%H:%M:%S"); // time format
				// Empty until getFile, readFile or the piped-read catch appends one status code.
				// It is parsed as an int only when file is null.
				StringBuffer rc = new StringBuffer(3); // return code from getFile()
				// Starts each request with a number from 1 to 100. An "<!--#random-->" tag
				// replaces it for later tags on the same page.
				StringBuffer random = new StringBuffer( Integer.toString(getRandomNumber()) );
	
				res.setContentType("text/html");
				// Piped data is parsed from the request body instead of a file. A zero-length body
				// gives an empty array rather than null, so nothing is written and no status is
				// set.
				if (input instanceof SEPipedInputStream)
				{
					// Piped input: the data to parse is read from the input stream
					// instead of a file.
					filename = "Piped data";
					try
					{
						// Sizes the buffer by available() and fills it with a single read call.
						int len = input.available();
						file = new byte[len];
						input.read(file);
					}
					catch (IOException ex)
					{
						ServletExec.logException(ex);
						rc.append(500);
						file = null;
					}
				}
				else 
				{
					// When this page is reached through a RequestDispatcher include, this
					// attribute names the included page; otherwise the servlet path of the request
					// itself is used.
					String uri = (String) req.getAttribute("javax.servlet.include.servlet_path");
					if (uri == null) uri = req.getServletPath();
	
					// Maps the URI to a filesystem path. getFile uses it as the file name and as
					// the cache key.
					filename = ((ServletRequest)req).getRealPath(uri);
					file = getFile(filename, rc, req, res, output);
				}
				// A null file means getFile or the piped read failed and recorded a status in rc.
				if (file != null)
				{
					parseFile(file, req, res, output, hide, errMsg, sizeFmt, timeFmt, random);
				}
				else
				{
					// rc holds exactly one code here, one of 204, 403, 404 or 500, so the parse
					// succeeds and becomes the response status.
					res.setStatus(Integer.parseInt(rc.toString()));
					// When ReturnErrorPage returns false, a built-in message is written for the
					// four known codes. The file name is HTML-escaped because it is derived from
					// the request path.
					if (!info.ReturnErrorPage(errorPage, req, res))
					{
						switch(Integer.parseInt(rc.toString()))
						{
						case 204:
							res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
							res.getWriter().print(ErrorPageMsg.getMessage("NO_CONTENT") +
													"(file = " + htmlEncode(filename) + ")");
							break;
						case 403:
							res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
							res.getWriter().print(ErrorPageMsg.getMessage("PERMISSION_DENIED") +
													"(file = " + htmlEncode(filename) + ")");
							break;
						case 404:
							res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
							res.getWriter().print(ErrorPageMsg.getMessage("FILE_NOT_FOUND") +
													"(file = " + htmlEncode(filename) + ")");
							break;
						case 500:
							res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
							res.getWriter().print(ErrorPageMsg.getMessage("INTERNAL_ERROR") +
													"(file = " + htmlEncode(filename) + ")");
							break;
						default:
							break;
						}
					}
				}
			}
		}
		catch (SecurityException ex)
		{
			// A SecurityException anywhere in the handling above is logged and answered with
			// status 500 and the internal-error text.
			ServletExec.logException(ex);
			res.setStatus(500);
			res.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			res.getWriter().print(ErrorPageMsg.getMessage("INTERNAL_ERROR") +
									"(file = " + htmlEncode(filename) + ")");
		}
	}
	//-----------------------------------------------------------------------------
	// Method ssiTagHandler(): runs the servlet described by the decoded tag data.
	//-----------------------------------------------------------------------------
	public void ssiTagHandler(HttpServletRequest req, HttpServletResponse res, String ssidata)
			throws ServletException, IOException
	{
		ServletOutputStream output = res.getOutputStream();
		String name = null;
		String code = null;
		String codebase = null;
		// Collects every attribute that is not name, code, codebase, textbody or tagname; these
		// are passed to the servlet as init parameters.
		Hashtable initParms = new Hashtable();
		String params = null;
		// Decoder splits the tag data into name/value pairs, and the loop stops when getNVPair
		// returns null. Attribute names are compared without regard to case.
		Decoder dec = new Decoder(ssidata);
		NVPair nvp;
		while ( (nvp = dec.getNVPair()) != null )
		{
			if ( nvp.name.equalsIgnoreCase("name") )
			{
				name = nvp.value;
			}
			else if ( nvp.name.equalsIgnoreCase("code") )
			{
				// strip off .class extension if there is any
				if ( nvp.value.endsWith(".class") )
				{

					// Removes exactly the six characters of ".class"; for example
					// code="Hello.class" becomes "Hello".
					code = nvp.value.substring(0, nvp.value.length() - 6);
				}
				else 
					code = nvp.value;
			}
			else if ( nvp.name.equalsIgnoreCase("codebase") )
			{
				codebase = nvp.value; 
			}
			else if ( nvp.name.equalsIgnoreCase("textbody") )
			{
				params = nvp.value; 
			}
			else if ( !nvp.name.equalsIgnoreCase("tagname"))
			{
				// Any other attribute, except the tagname entry, becomes an init parameter. A
				// later duplicate overwrites an earlier one in the Hashtable.
				initParms.put(nvp.name, nvp.value);
			}
		}		
		// The textbody value holds the "<param" tags. When it is absent, params is null and
		// extractParameters returns an empty table.
		SSIRequest ssireq = new SSIRequest(req,extractParameters(params)); 
		// as in an SSI page: servlets in an application are run through a RequestDispatcher
		if (info.isAppServlet())
			processAppServletRequest(name, code, codebase, initParms, ssireq, res, output);
		else
			processServletRequest(name, code, codebase, initParms, ssireq, res, output);
	}
	//-----------------------------------------------------------------------------
	// Method parseJHTMLServletTag(): parses a <servlet> tag and runs the servlet.
	//-----------------------------------------------------------------------------
	public void parseJHTMLServletTag(HttpServletRequest req, HttpServletResponse res, String tag) 
								throws ServletException, IOException
	{
		// The tag text must start with "<servlet" at index 0, so the attributes begin at index 8.
		int begin = 0;	// Index of '<'
		// The first '>' after "<servlet" ends the opening tag. Without it, nothing is run or
		// written.
		int endTag = tag.indexOf('>', begin + 8); // Index of '>'
		if (endTag > 0)
		{
			String name = null;
			String code = null;
			String codebase = null;
			Hashtable initParms = new Hashtable();
			
			// Attribute text between "<servlet" and '>'; for example " name=Foo code=\"a b\""
			// yields name "Foo" and code "a b".
			String servletStr = tag.substring(begin + 8, endTag);
			int oldpos = 0, newpos = 0;
			// Each pass reads one name=value pair. The name is everything since the previous
			// value, trimmed. The value is either inside double quotes or runs up to the next
			// space. Unlike parseServletTag, single-quoted values are not recognised here.
			while (oldpos < servletStr.length())
			{
				newpos = servletStr.indexOf('=', oldpos);
				if (newpos == -1) break;
				String n = servletStr.substring(oldpos, newpos).trim();
				oldpos = newpos + 1;
				while (oldpos < servletStr.length() && servletStr.charAt(oldpos) == ' ')
					oldpos++;
				// An '=' followed only by spaces ends the scan, and that attribute is dropped.
				if (oldpos == servletStr.length()) break;
				char endChar = ' ';
				if (servletStr.charAt(oldpos) == '"')
				{
					oldpos++;
					endChar = '"';
				}
				newpos = servletStr.indexOf(endChar, oldpos);
				String v;
				// A value with no closing quote or space takes the rest of the attribute text and
				// ends the loop.
				if (newpos == -1)
				{
					v = servletStr.substring(oldpos);
					oldpos = servletStr.length();
				}
				else
				{
					v = servletStr.substring(oldpos, newpos);
					oldpos = newpos + 1;
				}
				if (n.equalsIgnoreCase("name"))
				{
					name = v;
				}
				else if (n.equalsIgnoreCase("code"))
				{
					// strip off .class extension if there is any
					if (v.endsWith(".class"))
						code = v.substring(0, v.length() - 6);
					else
						code = v;
				}
				else if (n.equalsIgnoreCase("codebase"))
				{
					codebase = v;
				}
				else
				{
					initParms.put(n, v);
				}
			}
			// With neither name nor code there is nothing to run, so the method returns without
			// any output.
			if (name == null && code == null)
			{
				// neither name nor code was specified
				return;
			} 
			else
			{
				// look for end tag
				int end = 1;
				// Scans each "</" after the opening tag until one starts "</servlet>" in any case.
				// When no "</" remains, indexOf returns -1 and the loop ends with end at -1.
				int pos = endTag + 1;
				while (end > 0)
				{
					end = tag.indexOf("</", pos);
					if (end <= 0) continue;
					if (tag.substring(end, end + 10).equalsIgnoreCase("</servlet>"))
						break;
					pos = end + 2;
				}
				// end is positive only when "</servlet>" was found; otherwise the tag is ignored.
				if (end > 0)
				{
					ServletOutputStream output = res.getOutputStream();
					// The body between the opening and the closing tag is parsed for "<param"
					// tags, which become the parameters of the wrapped request.
					SSIRequest ssireq = new SSIRequest(req, extractParameters(tag.substring(endTag + 1, end))); 
					if (info.isAppServlet())
						processAppServletRequest(name, code, codebase, initParms, ssireq, res, output);
					else
						processServletRequest(name, code, codebase, initParms, ssireq, res, output);
				} 
			}
		}
	}
	
	public void destroy()
	{
		super.destroy();
		// The counters are destroyed after the base class, when the servlet is taken out of
		// service.
		counters.destroy();
	}

	public String getServletInfo()
	{
		return StatusMsg.getMessage("SSI_SERVLET_INFO");
	}

	private int getRandomNumber()
	{
		// nextFloat is in [0, 1), so the product is in [0, 100), intValue truncates it to 0 to 99,
		// and adding 1 gives 1 to 100. For example, 0.4237 becomes 42.37, then 42, then 43.
		Float f = new Float(randomGenerator.nextFloat() * 100);
		return f.intValue() + 1;
	}
	/**
	 * Escapes the five HTML-special characters; null is returned unchanged. Example: a<"b">
	 * becomes a&lt;&quot;b&quot;&gt;.
	 */
	private static String htmlEncode(String s)
	{
		if (s == null) return s;
		StringBuffer buf = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '"': buf.append("&quot;"); break;
			case '\'': buf.append("&#39;"); break;
			default: buf.append(c); break;
			}
		}
		return buf.toString();
	}
	private int getNextTag(int pos, StringBuffer nextTag, String fileStr)
	{
		// Visits each '<' from pos onward and checks it against each opener, ignoring case, so
		// "<SERVLET" also matches. The canonical constant, not the file text, is appended to
		// nextTag, so callers can compare with equals. Returns the index of '<', or -1 when no
		// opener remains.
		for (int nextpos = pos; (nextpos = fileStr.indexOf('<', nextpos)) != -1; nextpos++)
		{
			for (int i = 0; i < tags.length; i++)
			{
				if (fileStr.regionMatches(true, nextpos, tags[i], 0, tags[i].length()))
				{
					nextTag.append(tags[i]);
					return nextpos;
				}
			}
		}	
		return -1;
	}
	private void parseFile(byte[] file, HttpServletRequest req, HttpServletResponse res,
			ServletOutputStream output, StringBuffer hide, StringBuffer errMsg, 
			StringBuffer sizeFmt, StringBuffer timeFmt, StringBuffer random) 
			throws IOException
	{
		int pos = 0; 	// Current place in file
		// ISO-8859-1 maps each byte to exactly one char, so every index found in fileStr is also a
		// byte offset in file. The byte-range writes below depend on this.
		String fileStr = new String(file, "8859_1");
		while (pos < file.length)
		{
			// A fresh buffer on each pass, so nextTag holds only the opener found in this pass.
			StringBuffer nextTag = new StringBuffer(8);
			int begin = getNextTag(pos, nextTag, fileStr);
			if (begin >= 0)
			{
				boolean processTag = true;

				// check the current hide/show status
				if (hide.toString().equals("t"))
				{
					// While hiding, tags are skipped and the text before them is dropped, because
					// pos moves on without writing. The exception is a show tag, which is
					// processed so it can end the hidden section.
					processTag = false;
					if (nextTag.toString().equals(SERVLET_TAG))
					{
						// A "<servlet" inside a hidden section is skipped by its 8-character
						// opener only; the rest of that tag is then scanned as ordinary hidden
						// text.
						pos = begin + 8;
					}
					else
					{
						// Finds the end of the SSI tag so its command can be read, in the same way
						// as parseSSITag.
						int endTag = fileStr.indexOf("-->", begin + 5);
						if (endTag > 0)
						{
							String cmd;
							// The command runs from just after "<!--#" to the first space or to
							// "-->", whichever comes first. For example, "<!--#show var=..." gives
							// "show".
							int endCmd = fileStr.indexOf(' ', begin + 5);
							if (endCmd == -1 || endCmd >= endTag)
							{
								cmd = fileStr.substring(begin + 5, endTag).toLowerCase();
							}
							else
							{
								cmd = fileStr.substring(begin + 5, endCmd).toLowerCase();
							}
							if (cmd.equalsIgnoreCase("show"))
							{
								// process this show tag
								pos = begin;
								processTag = true;
							}
							else
							{
								// Any other SSI command in a hidden section is skipped whole, up
								// to and including "-->".
								pos = endTag + 3;
							}
						}
						else
						{
							// A hidden SSI opener with no "-->" hides the rest of the file.
							pos = file.length;
						}
					}
				}

				if (processTag)
				{
					// output between the pos and the start position of the SSI tag 
					// or <servlet tag. This is the text between SSI tags 
					// or <servlet tags.
					output.write(file, pos, begin - pos);

					pos = begin;
					// Each tag parser returns the offset at which scanning resumes.
					if (nextTag.toString().equals(SERVLET_TAG))
					{
						pos = parseServletTag(begin, file, fileStr, req, res, output, errMsg);
					}
					else
					{
						pos = parseSSITag(begin, file, fileStr, req, res, output, hide, errMsg, sizeFmt, timeFmt, random); 
					}
				}
			}
			else
			{
				// No more tags: output the rest of the file unless it is hidden.
				if (!hide.toString().equals("t"))
				{
					// With no tags left, the tail of the file is written unless a hide is in
					// effect.
					output.write(file, pos, file.length - pos);
				}
				pos = file.length;
			}
		}
	}
	private int parseServletTag(int begin, byte[] file, String fileStr, 
					HttpServletRequest req, HttpServletResponse res, ServletOutputStream output, 
					StringBuffer errMsg) 
						throws IOException
	{
		// Works like parseJHTMLServletTag, but on file offsets, and it also accepts single-quoted
		// attribute values. The value 39 below is the apostrophe character.
		int endTag = fileStr.indexOf('>', begin + 8);
		if (endTag > 0)
		{
			String name = null;
			String code = null;
			String codebase = null;
			Hashtable initParms = new Hashtable();
			
			// Attribute text between "<servlet" and the first '>'.
			String servletStr = fileStr.substring(begin + 8, endTag);
			int oldpos = 0, newpos = 0;
			while (oldpos < servletStr.length())
			{
				newpos = servletStr.indexOf('=', oldpos);
				if (newpos == -1) break;
				String n = servletStr.substring(oldpos, newpos).trim();
				oldpos = newpos + 1;
				while (oldpos < servletStr.length() && servletStr.charAt(oldpos) == ' ')
					oldpos++;
				if (oldpos == servletStr.length()) break;
				char endChar = ' ';
				if (servletStr.charAt(oldpos) == '"')
				{
					oldpos++;
					endChar = '"';
				}
				else if (servletStr.charAt(oldpos) == 39) // it's a single quote
				{
					// A value that starts with an apostrophe runs up to the next apostrophe.
					oldpos++;
					endChar = 39;
				}
				newpos = servletStr.indexOf(endChar, oldpos);
				String v;
				if (newpos == -1)
				{
					v = servletStr.substring(oldpos);
					oldpos = servletStr.length();
				}
				else
				{
					v = servletStr.substring(oldpos, newpos);
					oldpos = newpos + 1;
				}
				if (n.equalsIgnoreCase("name"))
				{
					name = v;
				}
				else if (n.equalsIgnoreCase("code"))
				{
					// strip off .class extension if there is any
					if (v.endsWith(".class"))
						code = v.substring(0, v.length() - 6);
					else
						code = v;
				}
				else if (n.equalsIgnoreCase("codebase"))
				{
					codebase = v;
				}
				else
				{
					initParms.put(n, v);
				}
			}
			// With neither name nor code, the opening tag is copied to the output unchanged and
			// scanning resumes just after its '>'. The body and any closing tag are then treated
			// as page text.
			if (name == null && code == null)
			{
				// neither name nor code was specified
				output.write(file, begin, endTag - begin + 1);
				return endTag + 1;
			} 
			else
			{
				// we have a name and/or code
				// look for end tag
				int end = 1;
				// Scans each "</" after the opening tag until one matches "</servlet>" in any
				// case; end becomes -1 when no "</" remains.
				int pos = endTag + 1;
				while (end > 0)
				{
					end = fileStr.indexOf("</", pos);
					if (end <= 0) continue;
					if (fileStr.substring(end, end + 10).equalsIgnoreCase("</servlet>"))
						break;
					pos = end + 2;
				}
				if (end > 0)
				{
					// The body between the tags supplies "<param" parameters to the wrapped
					// request. The body text itself is not copied to the output.
					SSIRequest ssireq = new SSIRequest(req, extractParameters(fileStr.substring(endTag + 1, end))); 
					if (info.isAppServlet())
					{
						processAppServletRequest(name, code, codebase, initParms, ssireq, res, output);
					}
					else
					{
						processServletRequest(name, code, codebase, initParms, ssireq, res, output);
					}
					// Resumes after the 10 characters of "</servlet>".
					return end + 10;
				} 
			}
		}
		// either no starting tag close (1st if statement) or no end tag (for loop end tag exploration)
		output.write(file, begin, 8);
		// Only the 8 bytes of "<servlet" were written just above. Resuming after them makes the
		// remaining attribute text ordinary page text.
		return begin + 8;
	}
	private int parseSSITag(int begin, byte[] file, String fileStr,	HttpServletRequest req,
						 HttpServletResponse res, ServletOutputStream output, 
        				 StringBuffer hide, StringBuffer errMsg, StringBuffer sizeFmt, 
						 StringBuffer timeFmt, StringBuffer random)
            				 throws IOException
	{
		// The tag ends at the first "-->" after "<!--#".
		int endTag = fileStr.indexOf("-->", begin + 5);	// Index of end of SSI tag
		String cmd  = null;	// SSI command: "echo", "include", etc.
		String param = null; // Tag parameters: "var=\"SERVER_NAME\"", etc.
		if (endTag > 0)
		{
			// The command runs from "<!--#" to the first space, unless that space lies past "-->".
			// For example, "<!--#echo var=\"date_local\" -->" gives cmd "echo" and param
			// "var=\"date_local\" ".
			int endCmd = fileStr.indexOf(' ', begin + 5);
			if (endCmd == -1 || endCmd >= endTag)
			{
				// A tag with no space, such as "<!--#random-->", has the whole text as its command
				// and an empty parameter string.
				cmd = fileStr.substring(begin + 5, endTag).toLowerCase();
				param = new String();
			}
			else
			{
				cmd = fileStr.substring(begin + 5, endCmd).toLowerCase();
				// A single space just before "-->" leaves an empty parameter string.
				if (endCmd + 1 < endTag)
				{
					param = fileStr.substring(endCmd + 1, endTag);
				}
				else
				{
					param = new String();
				}
			}
			// The command was lowercased, so "ECHO" and "echo" both select this branch.
			if ( cmd.equals("echo") )
			{
				parseEcho(param, req, res, output, errMsg, sizeFmt, timeFmt, random);
			}
			else if ( cmd.equals("include") )
			{
				parseInclude(param, req, res, output, hide, errMsg, sizeFmt, timeFmt, random);
			}
			else if ( cmd.equals("fsize") )
			{
				parseFsize(param, req, res, output, errMsg, sizeFmt, timeFmt);
			}
			else if ( cmd.equals("config") )
			{
				parseConfig(param, req, res, output, errMsg, sizeFmt, timeFmt);
			}
			else if ( (cmd.equals("show")) || ( cmd.equals("hide")) )
			{
				parseShowHide(cmd, param, req, res, output, hide, errMsg, sizeFmt, timeFmt, random);				
			}
			else if ( cmd.equals("counter") )
			{
				parseCounter(param, req, res, output, errMsg, sizeFmt, timeFmt, random);
			}
			else if ( cmd.equals("random") )
			{
				// Draws a new number for later echo var="random" and show/hide random= tests;
				// nothing is printed.
				random.setLength(0);	// clear the StringBuffer
				random.append(Integer.toString( getRandomNumber() ));
			}
			else if ( cmd.equals("nossi") )
			{
				// "nossi" writes everything after this tag as raw text. Returning the file length
				// ends parseFile's loop for the current file.
				output.write(file, endTag + 3, file.length - (endTag + 3));
				return file.length;
			}
			else
			{
				// An unknown command prints the configured error message or the bad-command
				// message, and the tag is consumed.
				Object[] args = { cmd };
				error(errMsg, MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_BAD_CMD"), args), output);
			}
		}
		else 
		{
			// ouput '<!--#'
			output.write(file, begin, 5);
			// With no "-->", only "<!--#" is written, and the rest is scanned as text.
			return begin + 5;
		}
		return endTag + 3;
	}
	private void parseEcho(String param, HttpServletRequest req, HttpServletResponse res, 
				   ServletOutputStream output, StringBuffer errMsg, StringBuffer sizeFmt, 
				   StringBuffer timeFmt, StringBuffer random) throws IOException
	{
		Vector tagNames = new Vector(1);	// value for "param"
		Vector tagValues = new Vector(1);	// value for "var" or "count", etc.
		// grab the tag name and the tag value out of the param
		if (!getSSITags(param, tagNames, tagValues, output, errMsg)) return;

		// Go through each tag in the string.
		int size = tagNames.size();
		// getSSITags already wrote an error and returned false for a malformed parameter. Reaching
		// here with no pairs means the tag had no '=' at all.
		if ( size == 0 )
		{
			// Not a valid parameter ("var=" or "count=")
			error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_ECHO_NAME"), output);
			return;
		}

		String tagName, tagValue, value;
		for (int i = 0; i < size; i++) 
		{
			// Both names and values are lowercased, so variable and counter names match regardless
			// of case.
			tagName = ((String)tagNames.elementAt(i)).toLowerCase();
			tagValue = ((String)tagValues.elementAt(i)).toLowerCase();

			// For example, var="server_name" var="server_port" prints "host, 8080"; items are
			// separated by ", ".
			if ( tagName.equals("var") )
			{
				// "random" is the number shared through the random buffer, not a request variable.
				if (tagValue.equals("random"))
				{
					output.print(random.toString());
				}
				else
				{
					value = getVariable(tagValue, req, res, output, errMsg, sizeFmt, timeFmt);
					// Request values are HTML-escaped before printing; a null value, such as an
					// absent header, prints nothing.
					if (value != null) output.print(htmlEncode(value));
				}
			}
			else if ( tagName.equals("count") )
			{
				// Passes false as the last argument, unlike the counter command, which passes
				// true.
				output.print(counters.getCounterValue(req, tagValue, false));
			}
			else if ( tagName.equals("lastzero") )
			{
				// Formats the Date from getCounterZero with the current timefmt.
				value = outputDate(counters.getCounterZero(req, tagValue), timeFmt.toString(), output);
				if (value != null) output.print(value);
			}
			else
			{
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_ECHO_NAME"), output);
			}
			// The separator follows every item except the last, including items that only printed
			// an error.
			if (i + 1 < size) output.print(", ");
		}
	}
	private void parseCounter(String param, HttpServletRequest req, HttpServletResponse res, 
				   ServletOutputStream output, StringBuffer errMsg, StringBuffer sizeFmt, 
				   StringBuffer timeFmt, StringBuffer random) throws IOException
	{
		Vector tagNames = new Vector(2);	// value for "param"
		Vector tagValues = new Vector(2);	// value for "incr" or "echo"

		// grab the tag name and the tag value out of the param
		if (!getSSITags(param, tagNames, tagValues, output, errMsg)) return;

		// Go through each tag in the string.
		int size = tagNames.size();
		if ( size == 0 )
		{
			// Not a valid parameter ("incr=" or "echo=")
			error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_COUNTER_NAME"), output);
			return;
		}
		
		String tagName, tagValue;
		for (int i = 0; i < size; i++) 
		{
			tagName = ((String)tagNames.elementAt(i)).toLowerCase();
			tagValue = ((String)tagValues.elementAt(i)).toLowerCase();
			// Names and values were lowercased just above, so counter names match regardless of
			// case.
			if ( tagName.equals("incr") )
			{
				// incr calls getCounterValue with true and discards the result.
				counters.getCounterValue(req, tagValue, true);
			}
			else if ( tagName.equals("echo") )
			{
				// echo makes the same call as incr, but prints the returned value.
				output.print(counters.getCounterValue(req, tagValue, true));
			}
			else
			{
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_COUNTER_NAME"), output);
			}
		}
	}
	//----------------------------------
	// getVariable
	//----------------------------------
	private String getVariable(String varName, HttpServletRequest req, HttpServletResponse res, 
								ServletOutputStream output, StringBuffer errMsg, 
								StringBuffer sizeFmt, StringBuffer timeFmt) 
									throws IOException
	{
		// The possible variable name values are:
		// document_name, document_uri, query_string_unescaped, query_string,
		// date_local, date_gmt, server_software, server_name, server_protocol,
		// server_port, request_method, path_info, path_translated, remote_host,
		// remote_addr, auth_type, remote_user, content_type, content_length
		// and http_* request headers
		if ( varName.equals("document_name") )
		{
			// Return only the final slash component from document_uri.
			String uri = ((Request)req).URI();
			// Keeps only the part after the last '/'; for example "/docs/index.shtml" gives
			// "index.shtml".
			int pos = uri.lastIndexOf('/');
			if (pos >= 0)
			{
				return uri.substring(pos + 1);
			}
			else
			{
				return uri;
			}
		}
		else if ( varName.equals("document_uri") ) 
		{
			return ((Request)req).URI();
		}
		else if ( varName.equals("query_string_unescaped") )
		{
			String query = req.getQueryString();
			if (query != null)
			{
				// Returns the query string passed through Decoder.decode; with no query string,
				// null is returned and nothing is echoed.
				return Decoder.decode(query);
			}
			else
			{
				return null;
			}
		}
		else if ( varName.equals("query_string") )
		{
			return req.getQueryString();
		}
		else if ( varName.equals("date_local") )
		{
			return outputDate(new Date(), timeFmt.toString(), output);
		}
		else if ( varName.equals("date_gmt") )
		{
			Date d = new Date();
			// convertToGMT changes d in place before it is formatted.
			convertToGMT(d);
			return outputDate(d, timeFmt.toString(), output);
		}
		else if ( varName.equals("server_software") )
		{
			return getServletContext().getServerInfo();
		}
		else if ( varName.equals("server_name") )
		{
			return req.getServerName();
		}
		else if ( varName.equals("server_protocol") )
		{
			return req.getProtocol();
		}
		else if ( varName.equals("server_port") )
		{
			return String.valueOf(req.getServerPort());
		}
		else if ( varName.equals("request_method") )
		{
			return req.getMethod();
		}
		else if ( varName.equals("path_info") )
		{
			return req.getPathInfo();
		}
		else if ( varName.equals("path_translated") )
		{
			return req.getPathTranslated();
		}
		else if ( varName.equals("remote_host") )
		{
			return req.getRemoteHost();
		}
		else if ( varName.equals("remote_addr") )
		{
			return req.getRemoteAddr();
		}
		else if ( varName.equals("auth_type") )
		{
			return req.getAuthType();
		}
		else if ( varName.equals("remote_user") )
		{
			return req.getRemoteUser();
		}
		else if ( varName.equals("content_type") ) 
		{
			return req.getContentType();
		}
		else if ( varName.equals("content_length") ) 
		{
			// getContentLength returns -1 when the length is unknown; null is then returned so
			// nothing is echoed.
			int len = req.getContentLength();
			if (len != -1)
				return String.valueOf(len);
			else
				return null;
		}
		else if ( varName.regionMatches(0, "http_", 0, 5) )
		{
			// e.g. "http_accept_language"
			StringBuffer hdr = new StringBuffer(varName.substring(5));
			// Callers pass lowercased names, so "http_accept_language" asks for the header
			// "accept-language". HttpServletRequest.getHeader matches header names without regard
			// to case.
			for (int i = 0; i < hdr.length(); i++)
			{
				if (hdr.charAt(i) == '_')
					hdr.setCharAt(i, '-');
			}
			return req.getHeader(hdr.toString());
		}
		else
		{
			// An unknown name writes an error and returns null, so the caller prints nothing
			// further for it.
			Object[] args = { varName };
			error(errMsg, MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_BAD_VALUE"), args), output);
			return null;
		}
	}
	//----------------------------------
	// parseInclude
	//---------------------------------
	private void parseInclude(String param, HttpServletRequest req, HttpServletResponse res,
					ServletOutputStream output, StringBuffer hide, StringBuffer errMsg, 
					StringBuffer sizeFmt, StringBuffer timeFmt, StringBuffer random) 
						throws IOException
	{

		Vector tagNames = new Vector(1); 	// value for "param"
		Vector tagValues = new Vector(1);	// value for "file" or "virtual"

		// Pair names from getSSITags are already lowercase; values keep their case, so paths are
		// used as written.
		if (!getSSITags(param, tagNames, tagValues, output, errMsg)) return;

		// If we got here, the tag is "<!--#include ". Go through each tag in the string.
		int size = tagNames.size();
		if ( size == 0 )
		{
			// Not a valid parameter ("file=" or "virtual=")
			error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_INCLUDE_NAME"), output);
			return;
		}

		int pos;
		String tagName, tagValue, urlPath;
		for (int i = 0; i < size; i++) 
		{
			tagName = (String)tagNames.elementAt(i);
			tagValue = (String)tagValues.elementAt(i);

			// A virtual path is taken from the application root.
			if (tagName.equals("virtual")) // virtual path name
			{
				// Without a leading '/', the tag stops with an error, and any later items are
				// skipped.
				if (tagValue.charAt(0) != '/')
				{
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_VIRTUAL_PATH"), output);
					return;
				}
				// Drops the slash, so urlPath is relative to the root; getRealPath and servletFor
				// both take it in this form.
				urlPath = tagValue.substring(1);
			}
			else if ( tagName.equals("file") )
			{
				// path relative to the current document
				String uri = req.getServletPath(); // within the application
				// A file path is relative to the directory of the current page. For example,
				// servlet path "/docs/a.shtml" has its last '/' at 5, giving "docs/" + "b.txt". A
				// page at the root, such as "/a.shtml" with '/' at 0, uses the value alone.
				pos = uri.lastIndexOf('/');
				if (pos > 1) // if the "/" is after the first character
				{
					StringBuffer path = new StringBuffer(uri.substring(1, pos + 1));
					urlPath = new String(path.append(tagValue));
				}
				else 
				{
					urlPath = tagValue;
				}
			}
			else
			{
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_INCLUDE_NAME"), output);
				return;
			}
			byte[] file = null;
			StringBuffer rc = new StringBuffer(3); // return code from getFile()
			// A fresh rc buffer for each item, so a status from one include cannot mix with
			// another.
			String filePath = ((ServletRequest)req).getRealPath(urlPath); 

			// A failed read prints the message for the status in rc, and the remaining items of
			// this tag are skipped.
			if ( (file = getFile(filePath, rc, req, res, output)) == null )
			{
				switch(Integer.parseInt(rc.toString()))
				{
				case 204:
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_NC"), output);
					break;
				case 403:
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_FORBIDDEN"), output);
					break;
				case 404:
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_FNF"), output);
					break;
				case 500:
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_IE"), output);
					break;
				default:
					break;
				}
				return;
			}
			// if the file is mapped to this SSI servlet, parse it for SSI tags
			if (getServletName().equals(servletFor(urlPath)))
			{
				// A file mapped to this same servlet is parsed recursively with the same state
				// buffers, so its config, hide and random changes carry back into the outer page.
				// JSP pages are run by JSPServlet with the slash restored, and any other file is
				// written unchanged.
				parseFile(file, req, res, output, hide, errMsg, sizeFmt, timeFmt, random);
			}
			else if (jspPage(urlPath)) // JSP page
			{
				// A failure in the JSP page is logged and reported as an SSI error; it does not
				// abort the outer page.
				try
				{
					((JSPServlet)getServletContext().getServlet("JSPServlet")).serviceCallPage("/" + urlPath, req, res);
				}
				catch (Exception ex)
				{
					ServletExec.logException(ex);
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_JSP_EXCEPTION"), output);
				}
			}
			else
			{
				// any other file is written out as is
				output.write(file);
			}
		}
	}
	/**
	 * True only when the application maps the path to the servlet named "JSPServlet".
	 */
	private boolean jspPage(String urlPath)
	{
		return "JSPServlet".equals(servletFor(urlPath));
	}
	/**
	 * The name of the servlet that the application maps the path (within it, without the leading
	 * '/') to, or null.
	 */
	private String servletFor(String urlPath)
	{
		return info.getServletName("/" + urlPath, new StringBuffer(), new StringBuffer(), new StringBuffer(), new StringBuffer());
	}
	private void parseFsize(String param, HttpServletRequest req, HttpServletResponse res,
				ServletOutputStream output, StringBuffer errMsg, StringBuffer sizeFmt,
				StringBuffer timeFmt) throws IOException
	{
		Vector tagNames = new Vector(1);	// value for "param"
		Vector tagValues = new Vector(1);	// value for "file" or "virtual"

		if (!getSSITags(param, tagNames, tagValues, output, errMsg)) return;

		// If we got here, the tag is "<!--#fsize ". Go through each tag in the string.
		int size = tagNames.size();
		if ( size == 0 )
		{
			// Not a valid parameter ("file=" or "virtual=")
			error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_FSIZE_NAME"), output);
			return;
		}

		int pos;
		String tagName, tagValue, filePath;
		for (int i = 0; i < size; i++) 
		{
			tagName = (String)tagNames.elementAt(i);
			tagValue = (String)tagValues.elementAt(i);

			if (tagName.equals("virtual")) // virtual path name
			{
				if (tagValue.charAt(0) != '/')
				{
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_VIRTUAL_PATH"), output);
					return;
				}
				filePath = tagValue.substring(1);
			}
			else if ( tagName.equals("file") )
			{
				// path relative to the current document
				String uri = req.getServletPath(); // within the application
				pos = uri.lastIndexOf('/');
				if (pos > 1) // if the "/" is after the first character
				{
					StringBuffer path = new StringBuffer(uri.substring(1, pos + 1));
					filePath = new String(path.append(tagValue));
				}
				else 
				{
					filePath = tagValue;
				}
			}
			else
			{
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_FSIZE_NAME"), output);
				return;
			}
			// get the real path, convert to a file object
			// then do the work!
			filePath = ((ServletRequest)req).getRealPath(filePath);
			// getRealPath turns the resolved path into a filesystem path before the size is read.
			File f = new File(filePath);
			// A missing file prints the not-found SSI error for this item.
			if (f.exists() && f.length() >= 0)
			{
				long len = f.length();
				// An empty file prints "0" and returns, so any later items in the same tag are
				// skipped.
				if ( len == 0 )
				{
					output.print(0);
					return;
				}
				// "abbrev" rounds up to whole kilobytes of 1024 bytes: 1500 gives 1 plus 1, so 2,
				// and 2048 gives exactly 2. Any other sizefmt value prints plain bytes.
				if (sizeFmt.toString().equals("abbrev")) 
				{
					// Convert to kbytes
					if ((len % 1024) > 0)
					{
						outputSize((len / 1024) + 1, output);
					}
					else
					{
						outputSize(len / 1024, output);
					}
				}
				else // Use default format, bytes
				{
					// Byte counts are printed with comma grouping by outputSize.
					outputSize(len, output);
				}
			}
			else
			{
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_FSIZE_FNF"), output);
			}
			// Multiple items are separated by ", ", as in parseEcho.
			if (i + 1 < size) output.print(", ");
		}
	}
	private void outputSize(long size, ServletOutputStream output) throws IOException
	{
		boolean digits = false;	// Have any non-zero digits been printed?
		// Splits the number into a millions part and groups of three. 1234567 prints "1," then
		// "234," then "567". The millions part is not split further, so 1234567890 prints
		// "1234,567,890".
		long res = size / 1000000;
		size %= 1000000;
		// Handle millions
		if ( res > 0 )
		{
			output.print(res + ",");
			digits = true;
		}
		// The thousands group is zero-padded only when a millions part came before it. For
		// example, 1005007 prints "1,005,007", while 5007 prints "5,007".
		res = size / 1000;
		size %= 1000;
		// Handle thousands
		if ( digits )
		{
			if ( res >= 100 )
			{
				output.print(res + ",");
			}
			else if ( res >= 10 )
			{
				output.print("0" + res + ",");
			}
			else if ( res > 0 )
			{
				output.print("00" + res + ",");
			}
			else
			{
				output.print("000,");
			}
		}
		else if ( res > 0 )
		{
			output.print(res + ",");
			digits = true;
		}
		// The last group is padded to three digits after a higher group, and printed bare
		// otherwise; 0 prints "0".
		res = size;
		// Handle ones
		if ( digits )
		{
			if ( res >= 100 )
			{
				output.print(res);
			}
			else if ( res >= 10 )
			{
				output.print("0" + res);
			}
			else if ( res > 0 )
			{
				output.print("00" + res);
			}
			else
			{
				output.print("000");
			}
		}
		else
		{
			output.print(res);
		}
	}
	private String outputDate(Date d, String timeFmt, ServletOutputStream output) throws IOException
	{
		StringBuffer dateStr = new StringBuffer(40);
		String code = null;
		DateFormatSymbols dateFormat = new DateFormatSymbols();
		
		// Builds the text from a strftime-style pattern. Characters other than '%' are copied as
		// they are. A code is '%' plus one character, or "%#" plus one character, where '#' turns
		// off zero padding. Unknown codes add nothing.
		for (int i = 0; i < timeFmt.length(); i++)
		{
			if ( timeFmt.charAt(i) != '%' )
			{
				dateStr.append(timeFmt.charAt(i));
			}
			else
			{
				// Reads one or two characters past '%', so the pattern must not end in '%' or
				// "%#".
				if (timeFmt.charAt(i + 1) == '#')
				{
					code = timeFmt.substring(i, i + 3);
					i += 2;
				}
				else
				{
					code = timeFmt.substring(i, i + 2);
					i += 1;
				}
				if ( (code.equals("%a")) || (code.equals("%#a")) )
				{
					// getDay counts from 0 for Sunday, while the DateFormatSymbols weekday arrays
					// are indexed by Calendar.SUNDAY, which is 1; hence the +1.
					dateStr.append(dateFormat.getShortWeekdays()[d.getDay() + 1]);
				}
				else if ( (code.equals("%A")) || (code.equals("%#A")) )
				{
					dateStr.append(dateFormat.getWeekdays()[d.getDay() + 1]);
				}
				else if ( (code.equals("%b")) || (code.equals("%#b")) )
				{
					// Month names are indexed from 0 for January, matching getMonth.
					dateStr.append(dateFormat.getShortMonths()[d.getMonth()]);
				}
				else if ( (code.equals("%B")) || (code.equals("%#B")) )
				{
					dateStr.append(dateFormat.getMonths()[d.getMonth()]);
				}
				else if ( code.equals("%c") )
				{
					// %c uses Date.toLocaleString in the default locale.
					dateStr.append(d.toLocaleString());
				}
				else if ( (code.equals("%d")) || (code.equals("%#d")) )
				{
					// For example, day 7 gives "07" under %d and "7" under %#d.
					if ( (d.getDate() > 9) || (code.equals("%#d")) )
					{
						dateStr.append(d.getDate());
					}
					else
					{
						dateStr.append("0" + d.getDate());
					}
				}
				else if ( (code.equals("%H")) || (code.equals("%#H")) )
				{
					if ( (d.getHours() > 9) || (code.equals("%#H")) )
					{
						dateStr.append(d.getHours());
					}
					else
					{

						dateStr.append("0" + d.getHours());
					}
				}
				else if ( (code.equals("%I")) || (code.equals("%#I")) )
				{
					// For %I, hours 13 to 23 become 1 to 11. Hours 0 to 12 are kept, so midnight
					// prints "00" and noon "12".
					int hour = d.getHours();
					if (hour > 12) 
					{
						hour -= 12;
					}
					if ( (hour > 9) || (code.equals("%#I")) )
					{
						dateStr.append(hour);
					}
					else
					{
						dateStr.append("0" + hour);
					}
				}
				else if ( (code.equals("%j")) || (code.equals("%#j")) )
				{
					// The day of the year, from getDayOfYear, is padded to three digits; for
					// example, 5 gives "005" and 42 gives "042".
					int dayOfYear = getDayOfYear(d.getYear(), d.getMonth(), d.getDate());
					if ( (dayOfYear > 99) || (code.equals("%#j")) )
					{
						dateStr.append(dayOfYear);
					}
					else if ( dayOfYear > 9 )
					{
						dateStr.append("0" + dayOfYear);
					}
					else
					{
						dateStr.append("00" + dayOfYear);
					}
				}
				else if ( (code.equals("%m")) || (code.equals("%#m")) )
				{
					// getMonth counts from 0, so January prints "01".
					int month = d.getMonth() + 1;
					if ( (month > 9) || (code.equals("%#m")) )
					{
						dateStr.append(month);
					}
					else
					{
						dateStr.append("0" + month);
					}
				}
				else if ( (code.equals("%M")) || (code.equals("%#M")) )
				{
					if ( (d.getMinutes() > 9) || (code.equals("%#M")) )
					{
						dateStr.append(d.getMinutes());
					}
					else
					{
						dateStr.append("0" + d.getMinutes());
					}
				}
				else if ( (code.equals("%p")) || (code.equals("%#p")) )
				{
					// Not implemented ("AM" or "PM")
					Object[] args = { "%p", "%#p" };
					// Each unsupported code appends a formatted message naming the code instead of
					// a value.
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL2"), args));
				}
				else if ( (code.equals("%S")) || (code.equals("%#S")) )
				{
					if ( (d.getSeconds() > 9) || (code.equals("%#S")) )
					{
						dateStr.append(d.getSeconds());
					}
					else
					{
						dateStr.append("0" + d.getSeconds());
					}
				}
				else if ( (code.equals("%U")) || (code.equals("%#U")) )
				{
					// The zero-based day of the year is compared against the weekday of first:
					// under 7 gives week 0, otherwise the days left after the first week are
					// divided by 7.
					Date first = new Date(d.getYear(), d.getMonth(), d.getDate());
					int firstDay = first.getDay();
					int dayOfYear = getDayOfYear(d.getYear(), d.getMonth(), d.getDate()) - 1;
					int weekOfYear;
					if (dayOfYear < 7)
					{
						weekOfYear = 0;
					}
					else
					{
						dayOfYear = dayOfYear - (7 - firstDay);
						if (dayOfYear == 0)
						{
							weekOfYear = 1;
						}
						else
						{
							weekOfYear = dayOfYear / 7 + 1;
						}
					}
					if ( (weekOfYear > 9) || (code.equals("%#U")) )
					{
						dateStr.append(weekOfYear);
					}
					else
					{
						dateStr.append("0" + weekOfYear);
					}
				}
				else if ( (code.equals("%w")) || (code.equals("%#w")) )
				{
					// The weekday number from 0 for Sunday to 6, never padded.
					dateStr.append( d.getDay() );
				}
				else if ( (code.equals("%W")) || (code.equals("%#W")) )
				{
					Date first = new Date(d.getYear(), d.getMonth(), d.getDate());
					int firstDay = first.getDay();
					int dayOfYear = getDayOfYear(d.getYear(), d.getMonth(), d.getDate()) - 1;
					int weekOfYear;
					// Same method as %U, with a first week whose length depends on the weekday of
					// first.
					if (dayOfYear == 0 || (firstDay != 0 && dayOfYear < 7) )
					{
						weekOfYear = 0;
					}
					else
					{
						if (firstDay == 0)
						{
							dayOfYear = dayOfYear - 1;
						}
						else 
						{
							dayOfYear = dayOfYear - (8 - firstDay);
						}
						if (dayOfYear == 0)
						{
							weekOfYear = 1;
						}
						else
						{
							weekOfYear = (dayOfYear / 7) + 1;
						}
					}
					if ( (weekOfYear > 9) || (code.equals("%#W")) )
					{
						dateStr.append(weekOfYear);
					}
					else
					{
						dateStr.append("0" + weekOfYear);
					}
				}
				else if ( code.equals("%x") )
				{
					// Not implemented
					Object[] args = { "%x" };
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL1"), args));
				}
				else if ( (code.equals("%X")) || (code.equals("%#X")) )
				{
					// Not implemented
					Object[] args = { "%X", "%#X" };
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL2"), args));
				}
				else if ( (code.equals("%y")) || (code.equals("%#y")) )
				{
					if ( (d.getYear() > 9) || (code.equals("%#y")) )
					{
						dateStr.append(d.getYear());
					}
					else
					{
						dateStr.append("0" + d.getYear());
					}
				}
				else if ( (code.equals("%Y")) || (code.equals("%#Y")) )
				{
					// getYear counts from 1900. Values under 100 print "19" plus the value, so 99
					// gives "1999". Otherwise the last two digits follow "20", so 124 gives "2024"
					// and 105 gives "2005".
					if (d.getYear() < 100)
					{
						dateStr.append("19" + d.getYear());
					}
					else
					{
						int temp = d.getYear() % 100;
						if (temp > 9)
						{
							dateStr.append("20" + temp);
						}
						else
						{
							dateStr.append("200" + temp);
						}
					}
				}
				else if ( (code.equals("%z")) || (code.equals("%#z")) )
				{
					// Not implemented
					Object[] args = { "%z", "%#z" };
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL2"), args));
				}
				else if ( (code.equals("%Z")) || (code.equals("%#Z")) )
				{
					// Not implemented
					Object[] args = { "%Z", "%#Z" };
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL2"), args));
				}
				else if ( (code.equals("%%")) || (code.equals("%#%")) )
				{
					// "%%" (or "%#%") prints a single '%'.
					dateStr.append("%");
				}
				else if ( code.equals("%#c") )
				{
					// Not implemented
					Object[] args = { "%#c" };
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL1"), args));
				}
				else if ( code.equals("%#x") )
				{
					// Not implemented
					Object[] args = { "%#x" };
					dateStr.append(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NOT_IMPL1"), args));
				}
			}
		}
		// Formatting itself writes nothing; callers print or compare the returned text.
		return dateStr.toString();
	}
	
	
	private int getDayOfYear(int year, int month, int date)
	{
		// One day is added to the date when the year is divisible by 4, before the month totals
		// are summed.
		if (year % 4 == 0)
		{
			date += 1;
		}
		// month is zero-based, matching the Calendar constants. The day number is 1-based; for
		// example, March 5 in a year not divisible by 4 gives 31 + 28 + 5 = 64.
		switch(month)
		{
			case Calendar.JANUARY:
				return date;
			case Calendar.FEBRUARY:
				return 31 + date;
			case Calendar.MARCH:
				return 31 + 28 + date;
			case Calendar.APRIL:
				return 31 + 28 + 31 + date;
			case Calendar.MAY:
				return 31 + 28 + 31 + 30 + date;
			case Calendar.JUNE:
				return 31 + 28 + 31 + 30 + 31 + date;
			case Calendar.JULY:
				return 31 + 28 + 31 + 30 + 31 + 30 + date;
			case Calendar.AUGUST:
				return 31 + 28 + 31 + 30 + 31 + 30 + 31 + date;
			case Calendar.SEPTEMBER:
				return 31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + date;
			case Calendar.OCTOBER:
				return 31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + date;
			case Calendar.NOVEMBER:
				return 31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + date;
			case Calendar.DECEMBER:
				return 31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + date;
		}
		return date;
	}
	//--------------------------------------------------------------------------
	// Method: convertToGMT()
	// This will convert a Date to GMT time.
	//--------------------------------------------------------------------------
	private void convertToGMT(Date d)
	{
		int year = 0;
		int month = 0;
		int day = 0; 
		int hours = 0;
		int mins = 0;
		// getTimezoneOffset is in minutes. The Date is changed in place through its deprecated
		// setters. day, month and year act as carry flags, passed from one field to the next.
		int offset = d.getTimezoneOffset();

		// A negative offset is made positive and added, with carries from minutes into hours,
		// days, months and years.
		if(offset < 0)
		{
			offset = -offset;
			hours = offset / 60;
			mins = offset % 60;
			// For example, minutes 50 plus an offset part of 30 gives 80, so the minutes become 20
			// and one extra hour is carried.
			if( (mins + d.getMinutes()) > 59)
			{
				d.setMinutes(mins+d.getMinutes() - 60);
				hours++;
			}
			else
			{
				d.setMinutes(mins+d.getMinutes());
			}
			//hour processing
			if( (hours + d.getHours() ) > 23)
			{
				// Past 23, the hour wraps by 24 and a day is carried.
				d.setHours( (hours + d.getHours() ) - 24);
				day++;
			}
			else
			{
				d.setHours( (hours + d.getHours() ));
			}
			//date processing
			if(day > 0)
			{
				// The day carry moves to the next day, or to the 1st with a month carry when the
				// current day is the last of its month in this table.
				switch (d.getMonth())
				{
					case Calendar.JANUARY:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
					case Calendar.FEBRUARY:
						boolean leap = false;
						// February's last day is 29 when this leap test holds, and 28 otherwise.
						if( (d.getYear() == 0) || ( (d.getYear() / 4) == 0 ))
							leap = true;
						if( ( !leap && (d.getDate() == 28) ) || ( leap && (d.getDate() == 29) ) ) 
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;	
					case Calendar.MARCH:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
					case Calendar.APRIL:
						if(d.getDate() == 30)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;	
					case Calendar.MAY:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
					case Calendar.JUNE:
						if(d.getDate() == 30)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;	
					case Calendar.JULY:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
					case Calendar.AUGUST:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;	
					case Calendar.SEPTEMBER:
						if(d.getDate() == 30)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
					case Calendar.OCTOBER:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;	
					case Calendar.NOVEMBER:
						if(d.getDate() == 30)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
					case Calendar.DECEMBER:
						if(d.getDate() == 31)
						{
							d.setDate(1);
							month++;
						}
						else
							d.setDate(d.getDate() + 1);
						break;
				}
			}
			//month processing
			if(month > 0)
			{
				// December wraps to January and carries a year.
				if(d.getMonth() == 11)
				{
					d.setMonth(0);
					year++;
				}
				else
					d.setMonth(d.getMonth() + 1);
			}
			//year processing
			if(year > 0)
			{
					// The year carry adds one to the year.
					d.setYear(d.getYear() + 1);
			}
		}
		else
		{
			// A positive offset is subtracted, with borrows from minutes into hours, days, months
			// and years.
			hours = offset / 60;
			mins = offset % 60;
			// For example, minutes 10 minus an offset part of 30 would be -20, so the minutes
			// become 40 and one more hour is borrowed.
			if( (d.getMinutes() - mins) < 0)
			{
				d.setMinutes(d.getMinutes() + 60 - mins);
				hours++;
			}
			else
			{
				d.setMinutes(d.getMinutes() - mins);
			}
			//hour processing
			if( (d.getHours() - hours ) < 0)
			{
				// Below 0, the hour wraps by adding 24, and a day is borrowed.
				d.setHours( (d.getHours() + 24) - hours);
				day++;
			}
			else
			{
				d.setHours( (d.getHours() - hours ));
			}
			//date processing: on the 1st, move to the last day of the previous month
			if(day > 0)
			{
				// On the 1st, the day is set to a month length from this table, and the month step
				// below follows it.
				switch (d.getMonth())
				{
					case Calendar.JANUARY:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
					case Calendar.FEBRUARY:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;	
					case Calendar.MARCH:
						if(d.getDate() == 1)
						{
							// March 1 takes 28 or 29 for the day, depending on this leap test.
							if( (d.getYear() != 0) && ( (d.getYear() / 4) != 0 ))
								d.setDate(28);
							else
								d.setDate(29);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
					case Calendar.APRIL:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;	
					case Calendar.MAY:
						if(d.getDate() == 1)
						{
							d.setDate(30);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
					case Calendar.JUNE:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;	
					case Calendar.JULY:
						if(d.getDate() == 1)
						{
							d.setDate(30);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
					case Calendar.AUGUST:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;	
					case Calendar.SEPTEMBER:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
					case Calendar.OCTOBER:
						if(d.getDate() == 1)
						{
							d.setDate(30);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;	
					case Calendar.NOVEMBER:
						if(d.getDate() == 1)
						{
							d.setDate(31);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
					case Calendar.DECEMBER:
						if(d.getDate() == 1)
						{
							d.setDate(30);
							month++;
						}
						else
							d.setDate(d.getDate() - 1);
						break;
				}
			}
			//month processing
			if(month > 0)
			{
				// January steps back to December and borrows a year.
				if(d.getMonth() == 0)
				{
					d.setMonth(11);
					year++;
				}
				else
					d.setMonth(d.getMonth() - 1);
			}
			//year processing
			if(year > 0)
			{
					// The year borrow subtracts one from the year.
					d.setYear(d.getYear() - 1);
			}
		}
	}
	
	private void parseConfig(String param, HttpServletRequest req, HttpServletResponse res,
							 ServletOutputStream output, StringBuffer errMsg, StringBuffer sizeFmt,
							 StringBuffer timeFmt) throws IOException
	{
		Vector tagNames = new Vector(3);	// value for "param"
		Vector tagValues = new Vector(3);	// value for "sizefmt", "errmsg", or "timefmt"

		if (!getSSITags(param, tagNames, tagValues, output, errMsg)) return;

		// If we got here, this is a valid tag. Go through each tag in the string.
		int size = tagNames.size();
		// No '=' in the parameters means none of errmsg, sizefmt or timefmt was given.
		if ( size == 0 )
		{
			// Not a valid parameter ("sizefmt=", "errmsg=", or timefmt=")
			error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_CONFIG_NAME"), output);
			return;
		}

		String tagName;
		for (int i = 0; i < size; i++) 
		{
			tagName = (String)tagNames.elementAt(i);
			// Names from getSSITags are lowercase, so "ERRMSG" also matches.
			if (tagName.equals("errmsg")) // error message
			{
				// From here on, error prints this text instead of each specific message, for the
				// rest of the page and for any included SSI pages.
				errMsg.setLength(0);	// clear the StringBuffer
				errMsg.append((String)tagValues.elementAt(i));
			}
			else if ( tagName.equals("sizefmt") ) // size format
			{
				// Lowercased so parseFsize can compare with "abbrev".
				sizeFmt.setLength(0);	// clear the StringBuffer
				sizeFmt.append(((String)tagValues.elementAt(i)).toLowerCase());
			}
			else if ( tagName.equals("timefmt") ) // time format
			{
				// Replaces the pattern used by later date_local, date_gmt and lastzero output; its
				// case is kept, because %a and %A differ.
				timeFmt.setLength(0);	// clear the StringBuffer
				timeFmt.append((String)tagValues.elementAt(i));
			}
			else 
			{
				// An unknown name stops processing, so later pairs in this tag are not applied.
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_BAD_CONFIG_NAME"), output);
				return;
			}
		}
	}
	
	private void parseShowHide(String cmd, String param, HttpServletRequest req, HttpServletResponse res,
							ServletOutputStream output, StringBuffer hide, StringBuffer errMsg, 
							StringBuffer sizeFmt, StringBuffer timeFmt, StringBuffer random) throws IOException
	{
		Vector tagNames = new Vector(3);	// value for "param"
		Vector tagValues = new Vector(3);	// value for "var" or "random"

		if (!getSSITags(param, tagNames, tagValues, output, errMsg)) return;

		// If we got here, this is a valid tag. Go through each tag in the string.
		int size = tagNames.size();
		// Each pair is a test; all of them must pass. A tag with no pairs passes, so a bare "show"
		// shows and a bare "hide" hides.
		for (int i = 0; i < size; i++) 
		{
			// For example, show var="remote_addr" value... is checked through testPassed with the
			// name "var" and its value; any failed test decides the flag at once.
			if (!testPassed((String)tagNames.elementAt(i), (String)tagValues.elementAt(i),
								 req, res, output, errMsg, sizeFmt, timeFmt, random))
			{
				// test failed
				hide.setLength(0);
				// A failed test inverts the command's effect: a failed show hides, and a failed
				// hide shows.
				if (cmd.equals("show"))
					hide.append("t");
				else
					hide.append("f");
				return;
			}
		}
		// all tests passed
		hide.setLength(0);	// clear the StringBuffer
		// When every test passes, show sets "f" (visible) and hide sets "t" (hidden). parseFile
		// reads this flag before the next tag.
		if (cmd.equals("show")) // Show the SSI
			hide.append("f");
		else
			hide.append("t");
	}
	
	private boolean getSSITags(String param, Vector tagNames, Vector tagValues, 
			ServletOutputStream output, StringBuffer errMsg)
				throws IOException
	{
		int pos = 0, // Current place in param
			endName; // Location of '=' in param
		// Reads name="value" pairs until no '=' remains. For example, var="a" count="b" gives the
		// names [var, count] and the values [a, b]. Input with no '=' returns true with both
		// vectors empty.
		while (pos < param.length() && ( (endName = param.indexOf('=', pos)) != -1) )
		{
			// The name is the text since the previous pair, trimmed and lowercased.
			String tagName = param.substring(pos, endName).trim().toLowerCase();
			// Only double quotes delimit values; the opening quote may follow other text after the
			// '='.
			int beginValue = param.indexOf('"', endName + 1);
			// A missing opening quote writes the no-value error and returns false; pairs read
			// before it stay in the vectors.
			if ( beginValue > 0 ) // find first quote
			{
				int endValue = param.indexOf('"', beginValue + 1);
				if ( endValue > 0) // find closing quote
				{
					// The next name starts just after the closing quote.
					pos = endValue + 1; // Go to next parameter after '"'
					
					// Values are trimmed, but their case is kept; the callers decide whether to
					// lowercase them.
					String tagValue = param.substring(beginValue + 1, endValue).trim();
					tagNames.addElement(tagName);
					tagValues.addElement(tagValue);
				}
				else
				{
					error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_CLOSING_QUOTE"), output);
					return false;
				}
			}
			else
			{
				// no value
				error(errMsg, ErrorMsg.getMessage("ERR_SSI_NO_VALUE"), output);
				return false;
			}
		}
		return true;
	}
	private boolean testPassed(String tagName, String tagValue, HttpServletRequest req,
							   HttpServletResponse res, ServletOutputStream output, 
							   StringBuffer errMsg, StringBuffer sizeFmt, 
							   StringBuffer timeFmt, StringBuffer random) 
							   		throws IOException
	{
		boolean passed = false;
		String value;
		// "random" tests the number kept in the shared buffer; any other name is read as a request
		// variable.
		if (tagName.equals("random"))
		{
			value = random.toString();
		}
		else
		{
			// An unknown or absent variable fails the test, and getVariable has already written an
			// error for an unknown name.
			value = getVariable(tagName, req, res, output, errMsg, sizeFmt, timeFmt);
			if (value == null) return false;
		}
		// the following is for non-case sensitive purposes
		value = value.toLowerCase();
		// Both sides are lowercased, so matching ignores case. The first character of the
		// condition selects the operator.
		tagValue = tagValue.toLowerCase();
		
		// "random", "server_port" and "content_length" are compared as integers,
		// all other values as strings
		switch (tagValue.charAt(0))
		{
		// Conditions starting with '=' mean: "=<x" is at most x, "=>x" is at least x, and "=x" is
		// equal to x.
		case '=':
			// equal to or less than
			if (tagValue.charAt(1) == '<')
			{
				// random, server_port and content_length compare as integers; a non-numeric
				// operand throws NumberFormatException from parseInt. Other variables compare
				// lexicographically with String.compareTo.
				if ((tagName.equals("random")) || (tagName.equals("server_port"))
						|| (tagName.equals("content_length")))
				{
					if ( Integer.parseInt(value) <= 
						Integer.parseInt(tagValue.substring(2)) )
					{
						passed = true;
					}
				}
				else
				{
					// For example, value "b" passes "=<c", because "b".compareTo("c") is negative.
					if ( value.compareTo(tagValue.substring(2)) <= 0 )
						passed = true;
				}
			}
			// equal to or greater than
			else if (tagValue.charAt(1) == '>')
			{
				if ((tagName.equals("random")) || (tagName.equals("server_port"))
						|| (tagName.equals("content_length")))
				{
					if ( Integer.parseInt(value) >= 
						Integer.parseInt(tagValue.substring(2)) )
					{
						passed = true;
					}
				}
				else
				{
					if ( value.compareTo(tagValue.substring(2)) >= 0 )
						passed = true;
				}
			}
			else
			{
				// For example, the condition "=get" passes when request_method is "GET", since
				// both sides were lowercased.
				if ( value.equals(tagValue.substring(1)) )
					passed = true;
			}
			break; // case '='
		// "!=x" passes when the value differs from x.
		case '!':
			// not equal to
			if (tagValue.charAt(1) == '=')
			{
				if ( !value.equals(tagValue.substring(2)) )
					passed = true;
			}
			else if ( value.equals(tagValue) )
			{
				passed = true;
			}
			break;
		// "<=x" is at most x, and "<x" is strictly less. For example, random 42 passes "<50",
		// because 42 < 50 as integers.
		case '<':
			// less than or equal to
			if (tagValue.charAt(1) == '=')
			{
				if ((tagName.equals("random")) || (tagName.equals("server_port"))
					|| (tagName.equals("content_length")))
				{
					if ( Integer.parseInt(value) <= 
							Integer.parseInt(tagValue.substring(2)) )
						passed = true;
				}
				else
				{
					if ( value.compareTo(tagValue.substring(2)) <= 0 )
						passed = true;
				}
			}
			// less than
			else if ((tagName.equals("random")) || (tagName.equals("server_port"))
				|| (tagName.equals("content_length")))
			{
				// The operand after '<' is parsed as an integer for the numeric variables.
				if ( Integer.parseInt(value) < 
						Integer.parseInt(tagValue.substring(1)) )
					passed = true;
			}
			else
			{
				if ( value.compareTo(tagValue.substring(1)) < 0 )
					passed = true;
			}
			break;
		// ">=x" is at least x, and ">x" is strictly greater, with the same integer or string rule
		// as the other comparisons.
		case '>':
			// greater than or equal to
			if (tagValue.charAt(1) == '=')
			{
				if ((tagName.equals("random")) || (tagName.equals("server_port"))
						|| (tagName.equals("content_length")))
				{
					if ( Integer.parseInt(value) >= 
							Integer.parseInt(tagValue.substring(2)) )
						passed = true;
				}
				else
				{
					if ( value.compareTo(tagValue.substring(2)) >= 0 )
						passed = true;
				}
			}
			// greater than
			else if ((tagName.equals("random")) || (tagName.equals("server_port"))
					|| (tagName.equals("content_length")))
			{
				if ( Integer.parseInt(value) > 
						Integer.parseInt(tagValue.substring(1)) )
					passed = true;
			}
			else
			{

				if ( value.compareTo(tagValue.substring(1)) > 0 )
					passed = true;
			}
			break;
		case '*':
			// "*xxx*" passes when the value contains xxx; "*xxx" passes when it ends with xxx.
			if (tagValue.charAt(tagValue.length() - 1) == '*') // Ends with '*'
			{
				// *xxx* means any path with xxx
				if (value.indexOf(tagValue.substring(1, tagValue.length() - 1)) != -1)
					passed = true;
			}
			else if (value.endsWith(tagValue.substring(1)))
			{
				// *xxx means any path with xxx at the end
				passed = true;
			}
			break;
		default:
			// Otherwise "xxx*" is a prefix test, and any other condition must equal the value
			// exactly.
			if (tagValue.charAt(tagValue.length() - 1) == '*') // Ends with '*'
			{
				// xxx* means any path starting with xxx
				if (value.startsWith(tagValue.substring(0, tagValue.length() - 1)))
					passed = true;
			}
			else if (value.equals(tagValue))
			{
				passed = true;
			}
			break;
		}
		return passed;
	}
	//----------------------------------------------------------------------------
	// Method getFile: This will retrieve a file for the SSI servlet. The file
	// is returned as a byte[]; null is returned and rc set on failure.
	private byte[] getFile(String filename, StringBuffer rc, HttpServletRequest request, 
						   HttpServletResponse response, ServletOutputStream output) 
								throws IOException
	{
		// Returns the cached bytes when the cache is enabled and holds this name. Otherwise the
		// file is read from disk, with one status appended to rc on each failure path.
		SSIFileCacheInfo fileInfo;

		// First check the file cache when enabled
		if (fileCache.fileCacheEnabled)
		{
			// Check the file cache to see if it contains the file
			if ( (fileInfo = fileCache.cachedFileInfo(filename)) != null)
			{
				// Found the file in the cache!
				return fileInfo.file;
			}
			// NOT found in the file cache!
		}
		// Either the file cache is not enabled or the file was not found in the cache,
		// so read the file from disk.
		File f = new File(filename);
		// A missing path, or a directory, gives 404.
		if (!f.exists() || !f.isFile())
		{
			rc.append(404);
			return null;
		}
		// Else if file exists and is a file
		else if (f.canRead())
		{
			// A readable regular file is read; an unreadable one gives 403.
			return readFile(rc, f, filename, request, response, output);
		}
		else
		{
			rc.append(403);
			return null;
		}
	}
	// readFile
	//-------------------------------------------------------------------------------
	private byte[] readFile(StringBuffer rc, File f, String filename, 
			HttpServletRequest request, HttpServletResponse response, ServletOutputStream output) 
				throws IOException
	{
		byte[] file = null;
		try
		{
			// An empty file gives 204 and null, so service and parseInclude report no content.
			if (f.length() <= 0)
			{
				rc.append(204);
				return null;
			}
			// Grab the files size (file length)
			int len = (int)(f.length());

			// The length is taken before the stream is opened; the array has exactly that size.
			InputStream in = new FileInputStream(f);
			int num = 0;
			file = new byte[len];
			// read may return fewer bytes than asked, so the loop repeats until the file length is
			// reached. An early end of file leaves the remaining bytes as zero.
			for (int left = len; left > 0; left -= num)
			{
				// Each read fills the array from the offset already reached, len - left.
				num = in.read(file, (len - left), left);
				if (num == -1) break;
			}
			in.close();
		}
		catch (FileNotFoundException e)
		{
			ServletExec.logException(e);
			rc.append(500);
			return null;
		}
		catch (IOException e)
		{
			ServletExec.logException(e);
			rc.append(500);
			return null;
		}
		// We have the file, cache it for the future!
		fileCache.cacheFile(filename, file);
		// The bytes were passed to cacheFile just above, whether or not fileCacheEnabled is set,
		// so a later getFile may return them without reading the disk.
		return file;
	}
	private Hashtable extractParameters(String paramStr)
	{
		// Builds a table from each parameter name to a String array of its values.
		Hashtable parameters = new Hashtable();
		if ( (paramStr != null) && (paramStr.length() > 0) )
		{
			// first we need to extract the parameters
			int pos = 0, beginpos;
			// Scans the body for "<param" tags until pos becomes -1. For example, <param name="a"
			// value="1"><param name=a value=2> gives a mapped to ["1", "2"].
			while (pos >= 0)
			{
				// A '<' that does not start "<param" is skipped by one character, so other markup
				// in the body is ignored.
				beginpos = paramStr.indexOf('<', pos);
				if ( (beginpos >= 0) && 
				   (paramStr.substring(beginpos, beginpos + 6).equalsIgnoreCase("<param"))  )
				{
					// firstparam is the text between "<param" and the first '=', such as "name".
					int npos = paramStr.indexOf('=', beginpos + 6);
					// make sure the param isn't the last one in the tag
					if (npos > 0)
					{
						String firstparam = paramStr.substring(beginpos + 6, npos).trim();
						// The second '=' separates the second attribute's name from its value.
						int vpos = paramStr.indexOf('=', npos + 1);
						if (vpos > 0)
						{
							int nposend;
							// text between the first = and the second =: the first value and the second attribute name
							String temp = paramStr.substring(npos + 1, vpos).trim();
							// we have a " as the leading character
							if (temp.charAt(0) == '"')
							{
								// For example, with temp equal to "\"a\" value", the first value
								// ends at the closing quote, index 2, and secondparam becomes
								// "value".
								nposend = temp.indexOf('"', 1);
							}
							else if (temp.charAt(0) == 39)
							{
								nposend = temp.indexOf(39, 1);
							}
							else
							{
								// unquoted value ends at the next space
								nposend = temp.indexOf(' ');
							}
							// A first value with no closing quote, or with no space after it, ends
							// the whole scan, and the pairs collected so far are returned.
							if (nposend > 0)
							{
								// The text after the first value is the second attribute's name.
								String secondparam = temp.substring(nposend + 1).trim();
								int endpos;
								// now we need to find the closing > of the param tag, skipping quoted text
								boolean insquote = false;
								boolean indquote = false;
								// Finds the '>' that closes this param tag. Quote state is tracked
								// so a '>' inside a quoted value does not count.
								for (endpos = vpos + 1; endpos < paramStr.length(); endpos++)
								{
									// single quotes check
									if ( (paramStr.charAt(endpos) == 39) && (!indquote) )
									{
										if (insquote)
										{
											insquote = false;
										}
										else
										{
											insquote = true;
										}
									}
									// double quotes check
									else if ( (paramStr.charAt(endpos) == '"') && (!insquote) )
									{
										if (indquote)
										{
											indquote = false;
										}
										else
										{
											indquote = true;
										}
									}
									// if we have no single or open quotes, then check for the closing > of the param tag
									else if ( (!insquote) && (!indquote) && (paramStr.charAt(endpos) == '>'))
									{
										break;
									}
								}
								// A param tag with no closing '>' ends the scan.
								if (endpos < paramStr.length())
								{
									String firstparamvalue;
									// the first value is temp up to nposend
									if ((temp.charAt(0) ==  '"') || temp.charAt(0) == 39)
									{
										// strip out the leading quote
										firstparamvalue = temp.substring(1, nposend);
									}
									else
									{
										// the value up to the space
										firstparamvalue = temp.substring(0, nposend);
									}
									// The second value is everything up to '>', so in <param
									// name=a value=1 x=2> the value is "1 x=2".
									String secondparamvalue = paramStr.substring(vpos + 1, endpos).trim();
									// strip surrounding quotations off the value
									if ( (secondparamvalue.startsWith("\"") && (secondparamvalue.endsWith("\"")) ) ||
									   (secondparamvalue.startsWith("'") && (secondparamvalue.endsWith("'")) ) )
									{
										secondparamvalue = secondparamvalue.substring(1, secondparamvalue.length() - 1);
									}
									// "name" and "value" may come in either order
									String name, value;
									// The name and value attributes may appear in either order,
									// but a param tag carries only these two.
									if (firstparam.equalsIgnoreCase("name") && (secondparam.equalsIgnoreCase("value")) )
									{
										name = firstparamvalue;
										value = secondparamvalue;
									}
									else if (secondparam.equalsIgnoreCase("name") && (firstparam.equalsIgnoreCase("value")) )
									{
										name = secondparamvalue;
										value = firstparamvalue;
									}
									else
									{
										// unknown attributes: report the error and skip this tag
										Object[] args = { firstparam, secondparam };
										// Unknown attribute names are reported on standard error;
										// this param tag is then skipped and scanning continues
										// after it.
										System.err.println(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_BAD_PARAM1"), args));
										System.err.println(ErrorMsg.getMessage("ERR_SSI_BAD_PARAM2"));
										pos = endpos + 1;
										continue;
									}
									// the table maps each name to a string array of values.
									if (parameters.containsKey(name))
									{
										// A repeated name gets a copy of its array, one element
										// longer, with the new value at the end.
										String[] values;
										String[] old;
										// this is the second occurance of the same name so we need to add this value to the existing values
										old = (String[])parameters.get(name);
										values = new String[old.length + 1];
										for (int i = 0; i < old.length; i++)
											values[i] = old[i];
										values[old.length] = value;
										parameters.put(name, values);
									}
									else
									{
										// this is a "new" name/value pair
										String[] values;
										values = new String[1];
										values[0] = value;
										parameters.put(name, values);
									}
									pos = endpos + 1;
								}
								else
								{
									pos = -1;
								}
							}
							else
							{
								// no end of the first value was found
								pos = -1;
							}
						}
						else
						{
							pos = -1;
						}
					}
					else
					{
						pos = -1;	
					}
				}
				else if (beginpos == -1)
				{
					pos = -1;
				}
				else
				{
					// Continues just past a '<' that was not a param tag.
					pos = beginpos + 1;
				}
			}
			return parameters;
		}
		else
		{
			return parameters;
		}
	}
	//------------------------------------------------------------------------------------
	// processServletRequest()
	//------------------------------------------------------------------------------------
	private void processServletRequest(String name, String code, String codebase, 
			Hashtable initParms, HttpServletRequest request, HttpServletResponse response,
			ServletOutputStream output) throws IOException
	{
		// A named servlet is looked up in the context first. Only when none is found, and a class
		// name was given, is a servlet loaded.
		Servlet servlet = null;
		// Marks the span of servlet.init, so an UnavailableException thrown there does not lead to
		// destroying a servlet that never finished starting.
		boolean initializing = false;

		try
		{
			boolean untrusted = false;
			// When a name is given and found, code and codebase are not used.
			if (name != null)
			{
				// Get the servlet
				servlet = ((ServletContext)info.getContext()).getServlet(name);
			}
			if (servlet == null && code != null)
			{
				// codebase is a URL where class is

				// load the servlet
				if (!info.getServletsLock().containsKey(code))
				{
					// Each class name gets its own lock object, so two requests loading different
					// classes do not wait for each other.
					info.getServletsLock().put(code, new String(code));
				}
				// Loading, instantiating, initialising and registering happen under this lock for
				// the class name.
				synchronized (info.getServletsLock().get(code))
				{
					Class c;

					// A non-empty codebase loads the class through NetworkClassLoader from that
					// location; otherwise ServletClassLoader loads it from the servlets folder.
					if (codebase != null && codebase.length() > 0)
					{
						NetworkClassLoader netLoader =
							new NetworkClassLoader(codebase);
						c = netLoader.loadClass(code, true);
						untrusted = true;
					}
					else
					{
						// else we'll use the ServletClassLoader to load
						// the servlet from the servlets folder.
						ServletClassLoader loader = 
							new ServletClassLoader(info, info.getServletsFolder());
						c = loader.loadClass(code, true);
						untrusted = false;
					}
					// newInstance needs a public no-argument constructor. The servlet is named
					// after its class, and its init parameters come from the tag attributes.
					servlet = (Servlet)c.newInstance();
					ApplServletContext.setServletName(servlet, code);
					initializing = true;
					// SSIConfig gives the new servlet this servlet's context, the class name and
					// the tag's init parameters.
					servlet.init(new SSIConfig(getServletContext(), code, initParms));
					initializing = false;

					// Only named servlets are registered for reuse. An application keeps no
					// tables of untrusted servlets or of class file times.
					if (name != null)
					{
						// Put the servlet in the servlets Hashtable
						info.getServlets().put(name, servlet);
					} // end if (name != null)
				} // end synchronized (info.getServletsLock().get(code))
				
			}

			// Have the servlet process the request
			if (servlet == null)
			{
				// With no name match and no code, the not-found status and text are written
				// instead.
				response.setStatus(404);
				response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
			}
			else
			{
				// An unnamed servlet is used for this one include only, and is destroyed right
				// after its service call. A named one stays registered in info.getServlets().
				servlet.service(request, response);
				if (name == null)
				{
					servlet.destroy();
				}
				// Close the writer used for the SSI output
				((Response)response).closeWriterForSSI();
			}
		}
		catch (UnavailableException ue)
		{
			// Destroy the unavailable servlet unless it failed during init
			if (!initializing)
			{
				// After a failed init, no destroy is called. Otherwise an unnamed servlet is
				// destroyed directly, and a named one is destroyed through info.
				if (name == null)
				{
					servlet.destroy();
				}
				else 
				{
					info.destroyServlet(servlet);
				}
			}
			ServletExec.logException(ue);
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
		catch (ServletException e)
		{
			// Each remaining failure is logged and answered with status 404 and the not-found
			// text; the page continues after the tag.
			ServletExec.logException(e);
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
		catch (ClassNotFoundException e)
		{
			ServletExec.logException(e);
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
		catch (InstantiationException e)
		{
			ServletExec.logException(e);
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
		catch (IllegalAccessException e)
		{
			ServletExec.logException(e);
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
	}
	private void processAppServletRequest(String name, String code, String codebase, 
			Hashtable initParms, HttpServletRequest request, HttpServletResponse response,
			ServletOutputStream output) throws IOException
	{
		// Application servlets can't have codebase included or init parmameters!
		if (codebase != null)
		{
			// Codebase not allowed for application servlets
			System.err.println(ErrorMsg.getMessage("ERR_SSI_BAD_CODEBASE_IN_APP"));
			// A codebase or init parameters in a tag inside an application each produce a logged
			// message, status 404 and the not-found text.
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
		if (initParms != null && initParms.size() > 0)
		{
			// Init parmameters are not allowed for application servlets
			System.err.println(ErrorMsg.getMessage("ERR_SSI_BAD_INITPARM_IN_APP"));
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
		RequestDispatcher rd = null;
		// The servlet is reached through "/servlet/" plus its name; when no name is given or no
		// dispatcher is returned, the class name is tried the same way.
		if (name != null)
		{
			rd = ((ServletContext)info.getContext()).getRequestDispatcher("/servlet/" + name);
		}
		if (rd == null)
		{
			rd = ((ServletContext)info.getContext()).getRequestDispatcher("/servlet/" + code);
		}
		if (rd != null)
		{
			try
			{
				// include writes the servlet's output into this response, and flushBuffer then
				// sends it before the page text that follows.
				rd.include(request, response);
				response.flushBuffer();
			}
			catch (ServletException e)
			{
				ServletExec.logException(e);
				response.setStatus(404);
				response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
				output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
			}
		}
		else
		{
			// With no dispatcher for either form, the name and the code are logged together with
			// the 404 reply.
			Object[] args = { name, code };
			System.err.println(MessageFormat.format(ErrorMsg.getMessage("ERR_SSI_NO_SERVLET"), args));
			response.setStatus(404);
			response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
			output.print(ErrorPageMsg.getMessage("FILE_NOT_FOUND"));
		}
	}
	private void error(StringBuffer errMsg, String error, ServletOutputStream output) throws IOException
	{
		// A message set by config errmsg replaces every specific error text; when it is empty, the
		// specific message is printed.
		if (errMsg.length() > 0)
		{
			output.print(errMsg.toString());
		}
		else
		{
			output.print(error);
		}
	}
}
