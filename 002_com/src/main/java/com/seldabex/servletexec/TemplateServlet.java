/*
 * Serves files from disk and wraps HTML content in the nearest default.template found by walking
 * up from the file's directory. service reads the bytes and sends non-HTML files unchanged. HTML
 * goes to processFile, which fetches the template and lets parseTemplate copy it to the response,
 * replacing each <subst data=...> tag. A HEAD or BODY name pulls the matching section out of the
 * requested page, and any other name is looked up in default.definitions files, also searched
 * upward, with parsed tables cached per file and reloaded when the file's modification time
 * changes. A failure to read the file becomes an HTTP status plus a short HTML error page.
 */
package com.seldabex.servletexec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.servlet.GenericServlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
  * The TemplateServlet class serves files defined as templates.
  * A template is a file that performs tag substitution.
  */
public final class TemplateServlet extends HttpServlet {

	/**
	 * Parsed default.definitions tables keyed by the definitions file's path; shared by all
	 * requests to this servlet instance and filled only through parseDefinitions.
	 */
	private Hashtable def_tables = new Hashtable ();
	/**
	 * Modification time for each path in def_tables, compared with the file on disk to decide when
	 * a cached table is stale; entries are added and removed together with def_tables.
	 */
	private Hashtable def_lastMod = new Hashtable ();


	public void init (ServletConfig config) throws ServletException {
		super.init (config);
	}


	public void service (HttpServletRequest req, HttpServletResponse res)
 						throws ServletException, IOException {
		ServletOutputStream output = res.getOutputStream ();
		ServletInputStream input = req.getInputStream ();
		String filename = null;

		try {
			byte[] file = null;
			StringBuffer rc = new StringBuffer ();
			// This disk path is used for the MIME lookup, the error messages and the template
			// search, even when the content comes from a piped stream.
			filename = req.getRealPath (req.getServletPath ());

			// Piped input carries the page content itself, so it is read from the request rather
			// than from disk; only the bytes available now are taken, in a single read.
			if (input instanceof SEPipedInputStream) {
				try {
					int len = input.available ();
						file = new byte[len];
						input.read (file);
				}
				catch (IOException e) {
					ServletExec.logException (e);
					// rc collects a status code as decimal text, for example 500 becomes "500",
					// which is parsed back to an int further down.
					rc.append (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					file = null;
				}
			}

			else {
				file = getFile (filename, rc);
			}

			if (file != null) {
				String mimeType = getServletContext ().getMimeType (filename);
				String servletPath = req.getServletPath ();
				// Raw output is chosen only for disk files with a known non-HTML MIME type, or
				// with an unknown type and a name not ending in .html; piped content always goes
				// through the template. For example page.txt typed text/plain is copied as is,
				// while page.html is wrapped.
				if (!(input instanceof SEPipedInputStream) &&
					servletPath != null &&
					((mimeType == null &&
			 		  !filename.toLowerCase ().endsWith (".html"))
			 		  	|| 
			 		 (mimeType != null && 
			 	  	  !mimeType.equalsIgnoreCase ("text/html")))) {
					if (mimeType != null)
						res.setContentType (mimeType);
					output.write (file);
				}
				else {
					res.setContentType ("text/html");
					if (servletPath == null) {
						processFile (null, filename, file, output);
					}
					else {
						// The real path of the servlet path is the boundary at which the upward
						// template and definitions searches stop.
						processFile (req.getRealPath (req.getServletPath ()),
									 filename, file, output);
					}
				}
			}
			else {
				// Reached only when no bytes were obtained; each such path appends one code to rc
				// first, so a missing file parses to 404 here.
				res.setStatus (Integer.parseInt (rc.toString ()));

				switch (Integer.parseInt (rc.toString ())) {

					// Each case pairs the status with a localized message and the escaped file
					// name, using the charset named in the admin messages.
					case HttpServletResponse.SC_NO_CONTENT :
						res.setContentType (new StringBuffer ("text/html; charset=")
							.append (AdminMsg.getMessage ("CHARSET")).toString ());
						output.print ( new StringBuffer (ErrorPageMsg.getMessage("NO_CONTENT"))
                   			.append ("(file = ").append (escapeHtml (filename)).append (")").toString ());
						break;

					case HttpServletResponse.SC_FORBIDDEN :
						res.setContentType (new StringBuffer ("text/html; charset=")
							.append (AdminMsg.getMessage ("CHARSET")).toString ());
						output.print( new StringBuffer (ErrorPageMsg.getMessage("PERMISSION_DENIED"))
                   			.append("(file = ").append (escapeHtml (filename)).append (")").toString ());
						break;

					case HttpServletResponse.SC_NOT_FOUND :
						res.setContentType (new StringBuffer ("text/html; charset=")
							.append (AdminMsg.getMessage ("CHARSET")).toString ());
						output.print( new StringBuffer (ErrorPageMsg.getMessage("FILE_NOT_FOUND"))
                   			.append("(file = ").append (escapeHtml (filename)).append(")").toString ());
						break;

					case HttpServletResponse.SC_INTERNAL_SERVER_ERROR :
						res.setContentType (new StringBuffer ("text/html; charset=")
							.append(AdminMsg.getMessage ("CHARSET")).toString ());
						output.print (new StringBuffer (
							ErrorPageMsg.getMessage("INTERNAL_ERROR"))
                   			.append("(file = ").append(escapeHtml (filename)).append(")").toString ());
						break;

				}

			}

		}
		catch (SecurityException e) {
			// A SecurityException from file access is reported like an internal error, with status
			// 500 and the same error page.
			ServletExec.logException (e);
			res.setStatus (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			res.setContentType (new StringBuffer ("text/html; charset=")
				.append (AdminMsg.getMessage ("CHARSET")).toString ());
			output.print (new StringBuffer (ErrorPageMsg.getMessage ("INTERNAL_ERROR"))
				.append ("(file = ").append (escapeHtml (filename)).append (")").toString ());
		}

	}


	/**
	 * File names are echoed into HTML error pages, so the five HTML-special characters are
	 * entity-encoded; for example a<b becomes a&lt;b.
	 */
	private static String escapeHtml (String s) {
		// A null name is rendered as the text null, so an error page can still be built.
		if (s == null)
			return "null";
		StringBuffer buff = new StringBuffer (s.length ());
		for (int i = 0; i < s.length (); i++) {
			char c = s.charAt (i);
			switch (c) {
				case '<' : buff.append ("&lt;"); break;
				case '>' : buff.append ("&gt;"); break;
				case '&' : buff.append ("&amp;"); break;
				case '"' : buff.append ("&quot;"); break;
				case '\'' : buff.append ("&#39;"); break;
				default : buff.append (c);
			}
		}
		return buff.toString ();
	}


	public void destroy () {
		super.destroy ();
	}


	public String getServletInfo () {
		return StatusMsg.getMessage ("TEMPLATE_SERVLET_INFO");
	}


	/**
	 * Wraps HTML content in its template; when no template is found up the tree, a message goes to
	 * standard output and the content is sent unchanged.
	 */
	private void processFile (String servletPath, String filename, byte[] file, ServletOutputStream output)
		throws IOException
	{

	  String template = getTemplate (servletPath, filename) ;

	  if (template == null)
	  {
	  	Object args[] = new Object[1] ;
	    args[0] = filename ;
	    System.out.println (MessageFormat.format (ErrorMsg.getMessage("ERR_TEMPLATE_NOT_FOUND"), args));
		output.write (file) ;
	    return ;
	  }

	  // The content bytes are decoded with the platform default charset before the merge.
	  parseTemplate (servletPath, filename, template, new String(file), output) ;

	}


   /**
	*  Loads the nearest default.template, walking up from the file's directory.
	*/
	private String getTemplate (String servletPath, String filename)
	{

		// A name without the platform separator has no directory to search and yields no template.
		int pos = filename.lastIndexOf (ServletExec.FS) ;

		if (pos == -1)
			return null ;

		String dir = filename.substring (0, pos) ;

		StringBuffer rc = new StringBuffer () ;
		byte[] template = null ;

		try
		{
	    	// Status codes written to rc here are ignored; only whether bytes came back matters.
	    	template = getFile (new StringBuffer (dir).append ("/default.template").toString (), rc) ;
		}
		catch (IOException e)
		{
			ServletExec.logException (e) ;
		}

		if (template == null)
		{
			// Recursion ends at the directory equal, ignoring case, to servletPath, or when no
			// separator remains; for /a/b/c.html it tries /a/b/default.template,
			// /a/default.template, then /default.template, and then returns null.
			if ((servletPath != null) && 
				(servletPath.equalsIgnoreCase (dir) == true))	// top level, no template
			{	
				return null ;
			}
			else
			{
				return getTemplate (servletPath, dir) ;
			}
		}
		else
			return (new String(template)) ;

	}


   /**
	*  Parses through the template, searching for SUBST elements defining values
	*  to insert into in the template.
	*/
	private void parseTemplate (String servletPath, String filename, String template, 
									String file, ServletOutputStream output)
		throws IOException
	{

	  int beginelement ;
	  int beginpos, endpos ;
	  int pos ;
	  String data ;
	  String element ;

	  // pos marks the start of template text not yet copied; beginpos is the search cursor and
	  // runs ahead of pos past any '<' that is not a subst tag.
	  pos = 0 ;
	  beginpos = 0 ;
	  while (pos < template.length ())
	  {
	    // find the next <subst tag
	    beginpos = template.indexOf ('<',beginpos) ;

	    if (beginpos == -1)
	    	break ;

	    // A case-insensitive prefix check, so <SUBST and <subst both match; any other '<' stays
	    // ordinary text in the pending copy.
	    if (!template.regionMatches (true, beginpos, "<subst", 0, 6))
	    {
		    beginpos++ ;
			continue ;
	    }

	    // The attribute name is the trimmed text between "<subst" and the next '='; only data is
	    // accepted, and any other name is skipped past its '=' while the tag stays in the copied
	    // text.
	    endpos = template.indexOf ('=', beginpos + 6) ;
	    if (endpos == -1)
	    {
	      System.out.println (ErrorMsg.getMessage ("ERR_TEMPLATE_MISSING_DATA")) ;
	      break ;
	    }

	    data = template.substring (beginpos+6, endpos).trim () ;

	    if (!data.equalsIgnoreCase("data"))
	    {
	      System.out.println (ErrorMsg.getMessage ("ERR_TEMPLATE_MISSING_DATA")) ;
	      beginpos = endpos + 1;
	      continue ;
	    }

		boolean end = false ;
		boolean inquotes = false ;

		// Scans for the '>' that closes the opening tag, toggling on each double quote so that a
		// quoted '>' does not end it; on a match the loop breaks before incrementing, leaving
		// beginelement on the '>'.
		for (beginelement=endpos+1; beginelement < template.length() && end == false; beginelement++)
		{
			if (template.charAt(beginelement) == '"')
			{
				if (inquotes == true)
					inquotes = false ;
				else
					inquotes = true ;
			}
			else if (inquotes == false &&
					 template.charAt(beginelement) == '>')
			{
				end = true ;
				break ;
			}
		}

	    // Running off the end means no unquoted '>' was found; the template from pos onward is
	    // still printed after the loop.
	    if (beginelement == template.length())        
	    {               
	      System.out.println (ErrorMsg.getMessage ("ERR_TEMPLATE_MISSING_END")) ;
	      break ;
	    }               

		// A '/' just before '>' marks a self-closing tag such as <subst data="title"/>; the value
		// excludes the slash and the tag ends at that '>'.
		if (template.charAt(beginelement-1) == '/')
		{
			element = template.substring (endpos+1, beginelement-1).trim() ;
			endpos = beginelement ;
		}
		else
		{
			// Otherwise the next '>' after the opening tag, normally the one closing </subst>,
			// ends the replaced region, so text between the two tags is discarded.
			element = template.substring (endpos+1, beginelement).trim() ;
			endpos = template.indexOf ('>', beginelement+1) ;
			if (endpos == -1)
			{
	      		System.out.println (ErrorMsg.getMessage ("ERR_TEMPLATE_MISSING_CLOSING")) ;
	      		break ;
			}
		}

		// Copies literal template text up to the tag before inserting the replacement, keeping the
		// output in template order.
		output.print (template.substring (pos, beginpos)) ;

		pos = endpos + 1 ;
		beginpos = endpos + 1 ;

		// Strips one pair of surrounding quotes, so data="BODY" and data=BODY both give BODY.
		if (element.charAt(0) == '"' && element.charAt(element.length() - 1) == '"')
		{
			element = element.substring (1, element.length()-1) ;
		}

	    insertElement (element, servletPath, filename, file, output) ;

	  }

	  // Prints the template tail after the last tag, or everything from pos when parsing stopped
	  // early.
	  output.print (template.substring (pos)) ;
	}


	private void insertElement (String element, String servletPath, String filename, String file,
								 ServletOutputStream output)
		throws IOException

	{
    	// HEAD and BODY, in any letter case, are copied from the requested page; every other name
    	// is looked up as a definition.
    	if (element.equalsIgnoreCase ("HEAD") || element.equalsIgnoreCase ("BODY"))
			insertDataFromFile (filename, file, output, element) ;
      	else
			insertElementDefinition (element, servletPath, filename, output) ;
	}


	private void insertElementDefinition (String element, String servletPath, String filename, ServletOutputStream output)
		throws IOException
	{
		String def = getElementDefinition (element, servletPath, filename) ;
		if (def != null) {
			output.print (def) ;
		}
		else {
			Object args[] = new Object[1] ;
			args[0] = element ;
			System.out.println (MessageFormat.format (ErrorMsg.getMessage ("ERR_TEMPLATE_NO_DEF"), args)) ;
			// With no definition found, the page gets an HTML comment naming the element, and
			// standard output gets a formatted message.
			output.print (new StringBuffer ("<!-- ERROR: Couldn't find definition for element: ")
				.append (element).append (" -->").toString ()) ;
		}
	}


	private String getElementDefinition (String element, String servletPath, String filename)
											throws IOException
	{
		int pos = filename.lastIndexOf (ServletExec.FS) ;

		if (pos == -1)
			return null ;

		String dir = filename.substring (0, pos) ;
		String def_filename = new StringBuffer (dir).append ("/default.definitions").toString () ;
		File f = new File (def_filename) ;
		Hashtable definitions = null ;
		Long lastMod = null ;

		// A definitions file that no longer exists loses its cache entry, and the lookup moves on
		// to the parent directory.
		if (f.exists () == false)
		{
			def_tables.remove (def_filename) ;
			def_lastMod.remove (def_filename) ;
		}
		else
		{
			Long currLastMod = new Long (f.lastModified()) ;
			definitions = (Hashtable) def_tables.get (def_filename) ;
			lastMod = (Long) def_lastMod.get (def_filename) ;
			// Reparses when no table is cached or the stored time differs from the file's; a
			// failed parse caches nothing, so it is retried on the next lookup.
			if (definitions == null ||
				(lastMod != null && lastMod.equals (currLastMod) == false))
			{
				definitions = parseDefinitions (def_filename, currLastMod) ;
			}
		}

		// A name not defined at this level is looked up in the parent directory's file, so nearer
		// definitions win; the search stops at servletPath or when no separator remains.
		if (definitions != null)
		{
			String def = (String) definitions.get (element) ;
			if (def != null)
				return def ;
			else if (servletPath == null ||
					 servletPath.equalsIgnoreCase (dir) == false)	// not top level
				return getElementDefinition (element, servletPath, dir) ;
			else
				return null ;
		}
		else if (servletPath == null ||
				 servletPath.equalsIgnoreCase (dir) == false)	// not top level
			return getElementDefinition (element, servletPath, dir) ;
		else
			return null ;

	}

	private Hashtable parseDefinitions (String def_filename, Long realLastMod)
	{
		Hashtable definitions = parsePropertyFile (def_filename) ;

		if (definitions != null)
		{
			def_tables.put (def_filename, definitions) ;
			def_lastMod.put (def_filename, realLastMod) ;
		}

		return definitions ;
	}

	private Hashtable parsePropertyFile (String filename)
	{
		Hashtable properties = new Hashtable () ;
		File f = new File (filename) ;
		if (f.exists() == false || f.isFile() == false) {
			Object[] args = new Object[1] ;
			args[0] = filename ;
			System.out.println (MessageFormat.format (ErrorMsg.getMessage (
				"ERR_TEMPLATE_NO_FIND"), args)) ;
			return null ;
		}

		if (f.canRead() == true) {
			try {
				FileReader fr = new FileReader (f) ;
				BufferedReader br = new BufferedReader (fr) ;

				String name = null ;
				String value = null ;
				String line = null ;
				// Lines are trimmed, and blank lines and lines starting with # are skipped; the
				// name is everything before the first '='. With continuation, title=Hello \
				// followed by World gives Hello World.
				while ((line = br.readLine()) != null) {
					line = line.trim() ;
					if (line.length() > 0 && line.charAt (0) != '#') {
						// A non-null name means a continued value is open; while none is open,
						// lines without '=' are ignored.
						if (name == null) {// currently looking for name/value pair
							int pos = line.indexOf ('=') ;
							if (pos != -1) { // this marks the beginning of name/value pair
								name = line.substring (0, pos) ;

								if (line.charAt (line.length()-1) == '\\') {
									// cont... 
									value = line.substring (pos + 1, line.length()-1) ;
								}
								else {
									value = line.substring (pos + 1) ;
									properties.put (name, unescapeString (value)) ;
									name = value = null ;
								}
							}
						}
						else { // name/value pair in?  looking for last of the value
							// Blank and # lines inside a continuation are skipped without ending
							// it; if the file ends mid-continuation, that pair is not stored.
							if (line.charAt (line.length()-1) != '\\') {// found last of value
								value += line ;
								properties.put (name, unescapeString (value)) ;
								name = value = null ;
							}
							else { // remove the '\' and continue looking for the rest
								value += line.substring (0, line.length() - 1) ;
							}
						}
					}
				}
			}
			catch (FileNotFoundException fe) {
				// Read errors are logged, and the entries read so far are still returned.
				ServletExec.logException (fe) ;
			}
			catch (IOException e) {
				ServletExec.logException (e) ;
			}
		}
		else {
			Object[] args = new Object[1] ;
			args[0] = filename ;
			System.out.println (MessageFormat.format (ErrorMsg.getMessage (
				"ERR_TEMPLATE_NO_READ"), args)) ;
			return null ;
		}

		return properties ;
	}

	// replaces \n, \r and \t escapes; other escapes are reported and dropped
	private String unescapeString (String s) {
		StringBuffer buff = new StringBuffer (s.length()) ;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt (i) == '\\') {
				// The ++i consumes the escaped character so it is not copied again; for example
				// a\tb becomes a, tab, b.
				switch (s.charAt (++i)) {
					case 'n' : buff.append ('\n') ; break ;
					case 'r' : buff.append ('\r') ; break ;
					case 't' : buff.append ('\t') ; break ;
					default : {
						Object[] args = new Object[1] ;
						args[0] = new Character (s.charAt (i)) ;
						System.out.println (MessageFormat.format (
							ErrorMsg.getMessage ("ERR_TEMPLATE_ILL_CHAR"), args)) ;
					}
				}
			}
			else
				buff.append (s.charAt (i)) ;
		}
		return buff.toString() ;
	}


	private void insertDataFromFile (String filename, String file, ServletOutputStream output, String element) 
								  throws IOException
	{
		int pos=0 ;
		int nextpos=0 ;
		String temp ;
		int end ;

		// Finds the opening tag whose text between '<' and '>', with surrounding spaces removed,
		// equals element ignoring case; <head> and < HEAD > match, but <head id="x"> does not.
		for (;;) 
		{
			// Reaching the end of the page without a match prints nothing for this element.
			if (nextpos >= file.length())
				return ;

			pos = file.indexOf ('<', nextpos) ;

			if (pos == -1)
				return ;
	
			pos++ ;
	
			while (file.charAt (pos) == ' ')
				pos++ ;
	
			nextpos = file.indexOf ('>', pos) ;
	
	 		if (nextpos == -1)
				return ;
	
			end = nextpos-1 ;
	
			while (file.charAt (end) == ' ')
				end-- ;

	    	temp = file.substring (pos, end+1) ;

			if (temp.equalsIgnoreCase (element) == true)
			{
				break ;
			}		
	    }

		// Checks each later closing tag by its trimmed name and prints everything between the
		// opening tag's '>' and the matching "</"; for <body>Hi</body> that is Hi.
		pos = file.indexOf ("</", nextpos+1) ;
		int endtag ;
		int beginelement ;
		int endelement ;

		while (pos != -1)
		{
			beginelement = pos+2 ;
			while (file.charAt (beginelement) == ' ')
				beginelement++ ;

			endtag = file.indexOf ('>', beginelement) ;

			if (endtag == -1)
				break ;

			endelement = endtag-1 ;
			while (file.charAt (endelement) == ' ')
				endelement-- ;
	
			temp = file.substring (beginelement, endelement + 1) ;

			if (temp.equalsIgnoreCase (element) == true)
			{
				output.print (file.substring (nextpos + 1, pos)) ;
				return ;
			}
			else
				pos = file.indexOf ("</", endtag + 1) ;
		}

		// With no matching closing tag, one formatted message goes to standard output and another
		// into the page.
		Object[] args = new Object[2] ;
		args[0] = element ;
		args[1] = filename ;
		System.out.println (MessageFormat.format (ErrorMsg.getMessage(
			"ERR_TEMPLATE_NO_CLOSING"), args)) ;
		output.print (MessageFormat.format (
			ErrorMsg.getMessage("ERR_TEMPLATE_NO_CLOSING_BROWSER"), args)) ;
	}


	private byte[] getFile (String filename, StringBuffer rc) throws IOException
	{
		// Returns the content of a readable regular file; otherwise it appends 403 for an
		// unreadable file, or 404 for a missing path or a directory, and returns null.
		File f = new File (filename);
		if (f.exists () && f.isFile ()) {
			if (f.canRead ()) {
				return readFile (rc, f) ;
			}
			else {
				rc.append (HttpServletResponse.SC_FORBIDDEN);
			}
		}
		else {
			rc.append (HttpServletResponse.SC_NOT_FOUND);
		}

		return null;
	}


	private byte[] readFile (StringBuffer rc, File f) throws IOException
	{
		byte[] file = null;

		try {
			// An empty file yields 204 rather than a zero-length array.
			if (f.length() > 0) {
				int len = (int) f.length ();
				InputStream in = new FileInputStream (f);
				file = new byte[len];
				// read may return fewer bytes than asked for, so reading repeats until len bytes
				// arrive or the stream ends; if the stream ends early, the rest of the array stays
				// zero.
				int left = len, num = 0;
				while (left > 0 &&
						(num = in.read (file, len - left, left)) != -1) {
					left -= num;
				}
				in.close ();
				return file;
			}
			else
				rc.append (HttpServletResponse.SC_NO_CONTENT);
		}
		catch (FileNotFoundException e) {
			ServletExec.logException (e);
			// Open and read failures are logged and reported as 500.
			rc.append (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		catch (IOException e) {
			ServletExec.logException (e);
			rc.append (HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return null;
	}


}
