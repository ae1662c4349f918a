package com.seldabex.servletexec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class SERequestDispatcher implements RequestDispatcher
{
	private String uripath;
	private String servletPath;
	private String pathInfo;
	private String queryString;
	private InfoIntf info;
	private Vector servletNames;
	private boolean invoker;
	private int prefixLen=-1;
	private boolean isNamedDispatcher;

	public String getServletName()
	{
	if ((servletNames == null) || (servletNames.size() == 0))
		return null;
	else
		return((String)servletNames.elementAt(0));
	}

	public void setServletPathLen(RequestIntf r)
	{
	r.setServletPathLen(prefixLen);
	}

	public SERequestDispatcher(String uripath, String servletPath, String pathInfo,
	InfoIntf info, Vector servletNames, String invoker, String prefixLen)
	{
    init(uripath, servletPath, pathInfo, info, servletNames, invoker, prefixLen, false);
	}

	public SERequestDispatcher(String uripath, String servletPath, String pathInfo,
	InfoIntf info, Vector servletNames, String invoker, String prefixLen, boolean isNamedDispatcher)
	{
	init(uripath, servletPath, pathInfo, info, servletNames, invoker, prefixLen, isNamedDispatcher);
	}

	/**
	 * Splits a query off the dispatch path, e.g. "/a/b.jsp?x=1" gives uripath "/a/b.jsp" and
	 * queryString "x=1". A trailing "?" gives an empty query string, while no "?" at all gives
	 * null, and later code treats those two cases differently.
	 */
	private void init(String uripath, String servletPath, String pathInfo,
	InfoIntf info, Vector servletNames, String invoker, String prefixLen, boolean isNamedDispatcher)
	{
	int endOfURL = uripath.indexOf('?');

	if (endOfURL != -1)
	{
		this.uripath = uripath.substring(0, endOfURL);
		if ((endOfURL + 1) == uripath.length())
			this.queryString = "";
		else
			this.queryString = uripath.substring(endOfURL+1);
	}
	else
	{
		this.uripath = uripath;
		this.queryString = null;
	}

	this.servletPath=servletPath;
	this.pathInfo=pathInfo;
	this.info = info;
	this.servletNames = servletNames;

	// Only the exact string "true" turns the invoker on. Any other value, including "TRUE", leaves
	// it off.
	if (invoker.equals("true"))
		this.invoker = true;
	else
		this.invoker = false;

	// An empty prefix length means -1. A value that does not parse also stays -1, because the
	// field starts at -1 and the parse failure is swallowed.
	if (prefixLen.length() > 0)
	{
		try
		{
			this.prefixLen = Integer.parseInt(prefixLen);
		}
		catch (Exception e)
		{}
	}
	else
		this.prefixLen = -1;

	this.isNamedDispatcher = isNamedDispatcher;
	}

	public void forward(ServletRequest request, ServletResponse response)
	throws ServletException, IOException
	{
	forward(request, response, true);
	}

  /**
   * To support request unwrapping with servlet wrapping, locate
   * the root ServletRequest.
   * We remove all wrapping because we do our own wrapping,
   */
	public static ServletRequest getWrappedRequest (ServletRequest request)
	{
        try
        {
			while (request instanceof ServletRequestWrapper)
				request = ((ServletRequestWrapper)request).getRequest();
        }
        catch (Exception e)
        {
        	// do nothing;
        }

		return request;
  }

  /**
   * To support response unwrapping with response wrapping, locate
   * the root ServletResponse.
   * We remove all wrapping because we do our own wrapping,
   */
	public static ServletResponse getWrappedResponse (ServletResponse response)
	{
        try
        {
			while (response instanceof ServletResponseWrapper)
				response = ((ServletResponseWrapper)response).getResponse();
        }
        catch (Exception e)
        {
        	// do nothing;
        }

		return response;
  	}

	public void forward(ServletRequest req, ServletResponse resp, boolean includeQueryParameters)
	throws ServletException, IOException
	{
	// The request is unwrapped down to the container's own object so its internal state can be
	// changed. The caller's wrappers are still the ones passed to the target.
	RequestIntf request = (RequestIntf) getWrappedRequest(req);
	// Output already buffered by the forwarding servlet is dropped, so the target starts with an
	// empty body.
	resp.resetBuffer();
	// The current application info is saved here and put back in the finally block, so the caller
	// sees its own application again even if the target throws.
	ApplicationInfo origApplInfo = request.getApplicationInfo();
	if (info.isAppServlet())
		request.setApplicationInfo((ApplicationInfo)info);
	else
		request.setApplicationInfo(null);

	try
	{
		if (servletNames != null)
			forwardServlet((HttpServletRequest)req, (HttpServletResponse)resp, includeQueryParameters, request);
		else
			forwardStaticPage((HttpServletRequest)req, (HttpServletResponse)resp);
	}
	finally
	{
		request.setApplicationInfo(origApplInfo);
	}

	// Flushing and closing happen only after a normal return. After a forward, the response is
	// treated as finished.
	if (!resp.isCommitted())
		resp.flushBuffer();

	// close stream to tell Servlet Engine that we are
	// done writing the response
	if (resp instanceof Response)	// if not wrapped
		((Response)resp).close();
	}

	private void forwardServlet(HttpServletRequest request,
	HttpServletResponse response, boolean includeQueryParameters, RequestIntf reqIntf)
	throws ServletException, IOException
	{
		String name = (String) servletNames.elementAt(0);

		// The servlet is looked up by its configured name first. An unconfigured servlet is loaded
		// only when this dispatcher was built with the invoker enabled.
		javax.servlet.Servlet servlet = ((ServletContext)info.getContext()).getServlet(name);
		if (servlet == null)
		{
			if (invoker){
				servlet = info.getContext().loadUnconfiguredServlet(name);

	 		}
		}

		if (servlet != null)
		{
	 	String  origPath = null;
	 	String  origURI = null;
	 	String  origURL = null;
      boolean origInv = false;
      int     origLen = -1;

      // A named dispatcher keeps the caller's paths and query parameters. Only a path-based
      // dispatcher rewrites them to the target's view.
      if (!isNamedDispatcher) {
         // set/reset request programmatic attributes
         origPath = request.getContextPath();
         origURI  = reqIntf.URI();
         origURL  = reqIntf.URL();
         origInv  = reqIntf.getInvoker();
         origLen  = reqIntf.getServletPathLen();

         reqIntf.setContextPath(info.getContextPath());

		       // The URI never carries the query, but the URL gets "?query" when one was given. An
		       // empty query string still appends a bare "?".
		       reqIntf.setURI(new StringBuffer (String.valueOf(info.getContextPath())).append (uripath).toString());
         if (queryString == null) {
		       	  reqIntf.setURL(new StringBuffer (String.valueOf(info.getContextPath())).append (uripath).toString());
		       } else {
     			  reqIntf.setURL(new StringBuffer (String.valueOf(info.getContextPath())).append (uripath).append ("?").append (queryString).toString());
	         }

         reqIntf.setInvoker(invoker);
         reqIntf.setServletPathLen(prefixLen);

         // add query parameters to request
         if (includeQueryParameters)
	          reqIntf.addQueryParameters(queryString);
	   }

       // Security role refs are swapped to the target's configured roles and restored in the
       // finally block, even when the target throws.
       Hashtable origSecRoleRefs = reqIntf.getSecRoleRefs();

       // get servlet config object
       JSServletConfig config = info.getServletConfig(name);
       if (config != null)
       {
           // set security role refs
           reqIntf.setSecRoleRefs(config.securityRoles);
       }

       try
       {
		   // call servlet service() method
		   ServletExec.CallServletService (servlet, request, response);
       }
      // javax.servlet.RequestDispatcher described the semantics of the forward and include defined
      // on the interface it behaves as follows:
      //
      // (1) the sevlet called by the forward or include must call the service method in the RUNTIME context of the
      //     called serlvet.   Therefore Any Runtime exceptions <derived from RuntimeException> pass thru
      //
      // (2) Any IOExceptions must pass thru directly
      //
      // (3) Any UnavailableException must be treated the same as all other exceptions.  We choose to convert the
      //     Unavailable exception to a ServletException and DESTROY the servlet.
      //
      // (4) All other exceptions of any type(checked(other than IOexeceptions) or unchecked) thay are NOT serlvet exceptions
      //     should be converted to a ServletException.
      // (5) ServletExceptions should be thrown directly.

       catch (RuntimeException rte)
       {
           throw rte;
       }
       catch (IOException ioe)
       {
           throw ioe;
       }
       catch (UnavailableException ue)
       {
		info.destroyServlet (servlet);
           throw new ServletException (ue);
       }
       catch (ServletException se)
       {
           throw se;
       }
       catch (Exception e)
       {
           throw new ServletException (e);
       }
			finally
			{
           if (!isNamedDispatcher)
           {
               // remove query parameters from request
               if (includeQueryParameters)
                   reqIntf.removeQueryParameters(queryString);
           }

           // restore security role refs
           reqIntf.setSecRoleRefs(origSecRoleRefs);

           // The paths, invoker flag and prefix length are put back in finally, so the caller
           // sees its own request again even when the target throws.
           if (!isNamedDispatcher)
           {
               reqIntf.setContextPath(origPath);
               reqIntf.setURI(origURI);
               reqIntf.setURL(origURL);
               reqIntf.setInvoker(origInv);
               reqIntf.setServletPathLen(origLen);
           }
       }

       }
		else
		{
		Object[] args = {name};
		

		// A missing servlet is both logged and raised as a ServletException.
		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_SERVLET"),args));
		throw new ServletException(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_SERVLET"),args));
		}
	}


	private void forwardStaticPage(HttpServletRequest req,
	HttpServletResponse response)
	throws IOException
	{
	boolean sendError = false;

	// There is no target servlet, so the path is mapped to a file on disk. Missing, unreadable and
	// zero-length files all end in a 500 response.
	String path=req.getRealPath(uripath);

	if (path != null)
	{
		AbstractFile file = ServletExec.filesystem.getFileByURI(path,info.getServerHost(),uripath);
		if (file.exists() && file.canRead() && (file.length() > 0))
		{
			// If page hasn't been modified, then return 304 not modified response
			String ifModified = req.getHeader("If-Modified-Since");
			if (ifModified != null)
			{
				try
				{
					SimpleDateFormat rfc1123Format;
					rfc1123Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
						Locale.ENGLISH);

					// If the header does not match the pattern, parse returns null and setTime
					// throws. The catch below then skips the 304 check and falls through to a full
					// response.
					Date ifModifiedDate = rfc1123Format.parse(ifModified,
						new ParsePosition(0));
					Calendar cal = Calendar.getInstance(Locale.ENGLISH);
					cal.setTime(ifModifiedDate);
					TimeZone zone = cal.getTimeZone();
					// The offset of the default time zone is added because the header text was
					// parsed as local time, although it is GMT.
					int offset = zone.getOffset(cal.get(Calendar.ERA),
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.DAY_OF_WEEK),
						cal.get(Calendar.MILLISECOND));
					// adjust to GMT from local
					cal.add(Calendar.MILLISECOND, offset);

					// round off to nearest second
					long requestTime = cal.getTime().getTime() / 1000;
					// Both times are cut to whole seconds. For example, a file modified at
					// 12:00:00.900 matches a header of 12:00:00 and gets a 304.
					long fileTime = file.lastModified() / 1000;

					// If file was last modified within a second of requestTime,
					//  send a 304 response
					if (requestTime == fileTime)
					{
						// send a not modified response
						response.setContentLength(0);
						response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);

						return;
					}

				}
				catch (Exception ex) {}
			}

			// send the full response
			String mimeType = ((ServletContext)info.getContext()).getMimeType(uripath);
			if (mimeType == null)
				mimeType = "text/html";

			response.setContentType(mimeType);
			// The content length is the file size in bytes. This holds for the writer path only
			// when decoding and encoding keep the same byte count.
			response.setContentLength((int)file.length());
			response.setDateHeader("Last-Modified", file.lastModified());

			// read file and send it to client
			int num;
			boolean canWriteGet;
			// Only the container's own unwrapped response is checked for stream access. Any
			// wrapped response is treated as writer-only.
			if (response instanceof Response)
				canWriteGet = ((Response)response).canGetOutputStream();
			else
				canWriteGet = false;

			// use cache only if we can write output stream
			boolean isFileCached = false;
			// A cached copy is used only while its stored modification time equals the file's
			// current one. Any change on disk bypasses it.
			if (canWriteGet && info.isCacheEnabled())
			{
				FileCacheInfo cachedFile = info.getCachedFile(path);

				// if file is in cache and has not been modified since being loaded
				if ((cachedFile != null) && (file.lastModified() == cachedFile.lastModified))
				{
					// return cached file
					isFileCached = true;
					
					// use OuputStream mehtod to ensure that all bytes are written
					OutputStream out = response.getOutputStream();
					
					out.write(cachedFile.fileData);
				}            
			}

			if (!isFileCached)
			{
				// A text file goes through the writer when no output stream can be had. Other
				// types always use the output stream.
				if (!canWriteGet && mimeType.startsWith("text/"))
				{
					InputStreamReader in = new InputStreamReader(file.getInputStream());
					PrintWriter pw = response.getWriter();
					char[] cbuf = new char[4096];
					while((num = in.read(cbuf,0,4096)) != -1)
						pw.write(cbuf,0, num);
					in.close();
				}
				else
				{
					InputStream in = file.getInputStream();

					OutputStream out = response.getOutputStream();

					byte[] buf = new byte[4096];

					// use cache only if we can write output stream
					if (info.isCacheEnabled())
					{
						// The cache buffer is sized from the file length read before the copy
						// starts. The copy assumes the file does not grow while it is being read.
						byte[] cachedData = new byte[(int)file.length()];            
						int pos = 0;
	
						while((num = in.read(buf,0,4096)) != -1)
						{
							out.write(buf, 0, num);
							System.arraycopy(buf, 0, cachedData, pos, num);
							pos = pos + num;
						}
						
						// The cache entry stores the file's modification time, which is the time
						// later lookups compare against.
						info.putCachedFile(path, new FileCacheInfo(cachedData, file.lastModified()));
                  }
                  else
                  {
						while((num = in.read(buf,0,4096)) != -1)
							out.write(buf, 0, num);
                  }
					in.close();
            }
			}
		}
		else
		{
			// requested file does not exist, is not readable, or is empty
			Object[] args = {uripath, path};
			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_URIPATH"),args));
			sendError = true;
		}
	}
	else
	{
		// can't get local path for requested file
		Object[] args = {uripath};
		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_REAL_PATH"),args));
		sendError = true;
	}

	if (sendError)
	{
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		response.setContentType("text/html; charset=" + AdminMsg.getMessage("CHARSET"));
		response.getWriter().print(ErrorPageMsg.getMessage("INTERNAL_ERROR"));
	}
	}

	public void include(ServletRequest request, ServletResponse response)
		throws ServletException, IOException
	{
	// The include depth is raised for the length of the call and lowered in the finally block, so
	// nested includes each see their own level.
	RequestIntf realRequest = (RequestIntf) getWrappedRequest( request );

	ApplicationInfo origApplInfo = realRequest.getApplicationInfo();
	if (info.isAppServlet())
		realRequest.setApplicationInfo((ApplicationInfo)info);
	else
		realRequest.setApplicationInfo(null);
	realRequest.setIncludeLevel(realRequest.getIncludeLevel() + 1);
	try
		{
			if (servletNames != null)
				includeServlet(request, response, realRequest);
			else
				includeStaticPage(request, response);
		}
		finally
		{
			realRequest.setApplicationInfo(origApplInfo);
			realRequest.setIncludeLevel(realRequest.getIncludeLevel() - 1);
		}
	}


   /**
    * These are the include attributes a target can read. Their index order must match the arrays
    * built by recordJavaxRequestAttributes.
    */
   private static final String[] javaxRequestAttributeNames = {
         "javax.servlet.include.request_uri",
         "javax.servlet.include.context_path",
         "javax.servlet.include.servlet_path",
         "javax.servlet.include.path_info",
         "javax.servlet.include.query_string"
   };

   private static String[] recordJavaxRequestAttributes(ServletRequest request)
   {

       int nAttributes = javaxRequestAttributeNames.length;
       String[] javaxRequestAttributeValues = new String[nAttributes];
       for (int i = 0; i < nAttributes; i++)
           javaxRequestAttributeValues[i] = (String) request.getAttribute(javaxRequestAttributeNames[i]);
       return javaxRequestAttributeValues;
   }

   private static void clearJavaxRequestAttributes(ServletRequest request)
   {
       for (int i = 0; i < javaxRequestAttributeNames.length; i++)
           request.removeAttribute(javaxRequestAttributeNames[i]);
   }

   private static void setJavaxRequestAttributes(ServletRequest request, String[] values)
   {
       for (int i = 0; i < values.length; i++)
       {
           // Null entries are skipped, so an attribute that was absent before the include stays
           // absent afterwards.
           if (values[i] != null)
               request.setAttribute(javaxRequestAttributeNames[i], values[i]);
       }
   }

	public void includeServlet(ServletRequest request,
	ServletResponse response, RequestIntf reqIntf)
	throws ServletException, IOException
	{
	String name = (String) servletNames.elementAt(0);

	// The outer include's attributes are recorded and then cleared, so a nested include does not
	// show its caller's values.
	String[] attributeValues = recordJavaxRequestAttributes(request);
   	clearJavaxRequestAttributes(request);

   if (!isNamedDispatcher)
   {
	   request.setAttribute("javax.servlet.include.request_uri",
			new StringBuffer (String.valueOf(info.getContextPath())).append (uripath).toString());
		request.setAttribute("javax.servlet.include.context_path", info.getContextPath());
		// Servlet path, path info and query string are set only when non-empty. This lets a target
		// tell "none" from "".
		if ((servletPath != null) && (servletPath.length() > 0))
			request.setAttribute("javax.servlet.include.servlet_path", servletPath);
		if ((pathInfo != null) && (pathInfo.length() > 0))
			request.setAttribute("javax.servlet.include.path_info", pathInfo);
		if ((queryString != null) && (queryString.length() > 0))
		{
	     request.setAttribute("javax.servlet.include.query_string", queryString);
		  reqIntf.addQueryParameters(queryString);
		}
	}

	try
	{
		// A JSPServlet target is called through serviceCallPage with this dispatcher's path, not
		// through service(), so it can render the included page.
		if (name.equals("JSPServlet"))
		{
			com.seldabex.servletexec.JSPServlet jsp = (com.seldabex.servletexec.JSPServlet)(Object)((ServletContext)info.getContext()).getServlet("JSPServlet");
			if (jsp != null)
				jsp.serviceCallPage(uripath, (HttpServletRequest)request, (HttpServletResponse)response);
			else
			{
				Object[] args = {"JSPServlet"};
				// During an include, a missing servlet is only logged and the include adds
				// nothing. A forward, by contrast, throws.
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_SERVLET"),args));
			}
		}
		else
		{
			javax.servlet.Servlet servlet = ((ServletContext)info.getContext()).getServlet(name);
			if (servlet == null)
			{
				if (invoker)
					servlet = info.getContext().loadUnconfiguredServlet(name);
			}

			if (servlet != null)
			{
				try
                    {
					ServletExec.CallServletService (servlet, request, response);
                    }
                    // see comments on SERequestDispatcher.forwardServlet
                    catch (RuntimeException rte)
                    {
						throw rte;
                    }
                    catch (IOException ioe)
                    {
						throw ioe;
                    }
                    catch (UnavailableException ue)
                    {
						info.destroyServlet (servlet);
						throw new ServletException (ue);
                    }
                    catch (ServletException se)
                    {
						throw se;
                    }
                    catch (Exception e)
                    {
						throw  new ServletException (e);
                    }
			}
			else
			{
				Object[] args = {name};
				System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_SERVLET"),args));
			}
		}
	}
	finally
       {
           if (!isNamedDispatcher)
           {
               // remove query parameters from request
               reqIntf.removeQueryParameters(queryString);
           }

           // The attributes are cleared before the saved ones are restored, so values set by the
           // target do not leak back to the caller.
           clearJavaxRequestAttributes(request);
           setJavaxRequestAttributes(request, attributeValues);
	}
	}


	public void includeStaticPage(ServletRequest req, ServletResponse resp)
	throws IOException
	{
	String path=req.getRealPath(uripath);
	if (path != null)
	{
		AbstractFile file = ServletExec.filesystem.getFileByURI(path,info.getServerHost(),uripath);
		if (file.exists() && file.canRead() && (file.length() > 0))
		{
			int num;
			boolean canWriteGet;

			// Only the container's unwrapped response may use the cache and the binary stream. Any
			// other response gets the file as characters through the writer.
			if (resp instanceof Response)
				canWriteGet = ((Response)resp).canGetOutputStream();
			else
				canWriteGet = false;

			// use cache only if we can write output stream
			if (canWriteGet && info.isCacheEnabled())
			{
				FileCacheInfo cachedFile = info.getCachedFile(path);

				// if file is in cache and has not been modified since being loaded
				if ((cachedFile != null) && (file.lastModified() == cachedFile.lastModified))
				{
					// use OuputStream mehtod to ensure that all bytes are written
					OutputStream out = resp.getOutputStream();
					
					out.write(cachedFile.fileData);
									
					// Returning here skips reading the file, because the cached bytes are already
					// written.
					return;
				}            				
			}

			
			if (!canWriteGet)
			{	//insert character content
				InputStreamReader in = new InputStreamReader(file.getInputStream());
				PrintWriter pw = resp.getWriter();
				char[] cbuf = new char[4096];
				while((num = in.read(cbuf,0,4096)) != -1)
				{
					pw.write(cbuf,0, num);
				}
				in.close();
			}
			else	//insert binary content
			{
				InputStream in = file.getInputStream();
	
				OutputStream out = resp.getOutputStream();
				
				byte[] buf = new byte[4096];
				
				// use cache only if we can write output stream
				if (info.isCacheEnabled())
				{
					byte[] cachedData = new byte[(int)file.length()];            
					int pos = 0;
	
					while((num = in.read(buf,0,4096)) != -1)
					{
						out.write(buf, 0, num);
						System.arraycopy(buf, 0, cachedData, pos, num);
						pos = pos + num;
					}
                		
					info.putCachedFile(path, new FileCacheInfo(cachedData, file.lastModified()));
				}
				else
				{
					while((num = in.read(buf,0,4096)) != -1)
						out.write(buf, 0, num);
				}
				
				in.close();
			}
		}
		else
		{
			Object[] args = {uripath, path};

			System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_URIPATH"),args));
		}
	}
	else
	{
		Object[] args = {uripath};
		System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_REAL_PATH"),args));
	}
	}




}
