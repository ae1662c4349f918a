package com.seldabex.servletexec;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

public class ApplicationInfo 
{  
  private String path;

  private String location;

  // Used to remember filter chain lists for each entry requested
  private Hashtable cachedFilterChains = new Hashtable();
  // Filter chain caches for forward, include and error dispatches
  public Hashtable cachedForwardFilterChains = new Hashtable(); 
  public Hashtable cachedIncludeFilterChains = new Hashtable();
  public Hashtable cachedErrorFilterChains = new Hashtable();

  // Used to reference the context internally via this application.
  private ApplServletContext context;  
  
  // web-app attributes

  public String smallIcon = null;
  
  public String largeIcon = null;
  
  public String displayName = null;
  
  public String description = null;
  
  public boolean distributable = false;
  
  public Hashtable contextParams = new Hashtable();
  
  /**
   * Order matters: the first listed file that exists wins.
   */
  public Vector welcomeFiles = new Vector();
  
   
  /**
   * Index-aligned with errorPageForExceptionInternal: entry i is the class name whose error page
   * is at i.
   */
  public Vector errorException = new Vector();
 
  public Vector errorPageForExceptionInternal = new Vector();
  
  /**
   * urlFilterDispatchers, urlFilterMappingsInternal and urlFilterNames are index-aligned, one
   * entry per URL filter mapping.
   */
  public Vector urlFilterDispatchers = new Vector();
  
  /**
   * servletFilterDispatchers, servletFilterMappings and servletFilterNames are index-aligned, one
   * entry per servlet filter mapping.
   */
  public Vector servletFilterDispatchers = new Vector();
  
  public Vector urlFilterMappingsInternal = new Vector();    
  
  public Vector urlFilterNames = new Vector();
  
  public Vector servletFilterMappings = new Vector();
  
  public Vector servletFilterNames = new Vector();
  
  //login-config attribute from the web.xml file  
  public String authMethod = null;
	 
  
  public void processApplRequest( Request req, Response rsp )        
    throws IOException, ServletException, Exception
  {
   	// The caller's context class loader is saved so the finally block at the end can restore it,
   	// even on an early return or an exception; otherwise the application's loader would stay on
   	// the thread for whatever runs next.
   	ClassLoader prevcl = Thread.currentThread().getContextClassLoader();
   	try
    {      
   	  Thread.currentThread().setContextClassLoader(getContext().getApplClassLoader());   			
      RequestDispatcher rd = null; 
      File f = null;
     
      String encPath = req.getRequestURI().
        substring( req.getEncodedContextPathLength() );
      
      // Security checks and WEB-INF/META-INF blocking use the decoded, canonical path, while
      // dispatchers are looked up with the still-encoded encPath.
      String path = CanonicalizePath( Decoder.decode(encPath, true),false );
     
      if (ServletExec.debugRequest)
		System.out.println("ServletExec(DEBUG-Request): check security for - "
		  + path);
	
	try{
		// Check security of this URI. If constraints exist, we must
		// authenticate the user.
		AuthConstraint ac = getAuthConstraint(req,rsp,path);
		
		if (ac != null) {
				
	
			// "CLIENT-CERT" from the login-config is stored as the auth type "CLIENT_CERT"; any
			// other method leaves the auth type unset but still authenticates.
			if(authMethod.equals("BASIC")){
				req.setWebAppAuthType("BASIC");    
			}
	
			else if(authMethod.equals("CLIENT-CERT")){
				req.setWebAppAuthType("CLIENT_CERT");    
			}
			else if(authMethod.equals("FORM")){
				req.setWebAppAuthType("FORM");    
			}
			else if(authMethod.equals("DIGEST")){
				req.setWebAppAuthType("DIGEST");    
			}
		
			authenticateUser(req,rsp,ac,path);
		
			authorizeAccess(req,rsp,ac,path);
		}
       }

	catch(IllegalStateException ise){
		// An IllegalStateException from the security checks ends the request with no dispatch; the
		// outer finally still restores the class loader.
		return;
	}
	
	    
	    
      if ( path.length() <= 0 )
        rd = context.getRequestDispatcher( "/", req);
      else         				
      {        						

        // resources under WEB-INF and META-INF are never served directly
        if (path.regionMatches(true,0,"/WEB-INF/",0,Constants.WEB_INF_LENGTH) ||
	  path.regionMatches(true,0,"/META-INF/",0,Constants.META_INF_LENGTH))
        {
	  return404( req, rsp );
	  return;
        }	
	
	
	
	String qryString = req.getQueryString();
	if (qryString==null) {
	    rd = context.getRequestDispatcher(encPath, req);
	}
	else {
	    rd = context.getRequestDispatcher(encPath+"?"+qryString, req);
	}

	if (rd == null && path.endsWith("/"))
	{
	  FileURIMapping fuMapping = getWelcomeFile( req.getRealPath(path) );      	    
	  f = fuMapping.getFile();
	  if (f != null)
	    rd = context.getRequestDispatcher(encPath+fuMapping.getUriPath(), req);
	}
      }
      
      // A directory requested without a trailing slash that holds a welcome file is redirected to
      // "contextPath + path + /", so the next request takes the welcome-file branch above.
      if (rd == null && !path.endsWith("/"))
      {
        FileURIMapping fuMapping = getWelcomeFile( req.getRealPath(path) );      	    
        f = fuMapping.getFile();
        if (f != null)
        {
          rsp.sendRedirect(new StringBuffer(String.valueOf(req.getContextPath())).
		append(path).append("/").toString());
          return;
        }
      }
      try
        {
          requestInitializedEvent( req );
          // When any filter matches, the chain also invokes the target, so the direct forward
          // below must be skipped.
          if (filterApplRequest(rd,path,req,rsp))
	    return;
          if (rd == null)
          {
            rsp.setStatus( 404 );
            rsp.setContentType( new StringBuffer("text/html; charset=").
	      append(AdminMsg.getMessage("CHARSET")).toString() );
            String cp = req.getContextPath();
            // The root context reports "/" rather than an empty path in the not-found page.
            if ( cp == null || cp.equals("") ) cp = "/";            
            Object[] args = { cp };
            rsp.getWriter().print( MessageFormat.format(ErrorPageMsg.getMessage("FILE_NOT_FOUND_IN_APP"),args) );
          }
          else
          {   
            if (ServletExec.debugRequest)
	      System.out.println("ServletExec(DEBUG-Request): begin internal forward - "
			  + path);

	    ((SERequestDispatcher)rd).internalForward(req,rsp,false);

            if (ServletExec.debugRequest)
	      System.out.println("ServletExec(DEBUG-Request): end internal forward - "
			  + path);
          }      
        }
      catch ( Exception e )
      {
        // forward to the error page configured for this exception type, if any
        RequestDispatcher rd1 = null;
        // Only the exact class name is looked up, so a subclass of a configured exception type
        // gets no error page; the index also selects the page in errorPageForExceptionInternal.
        int i = errorException.indexOf( e.getClass().getName() );
        if ( i == -1 )
        {
          throw e;
        }
        else
        {
          String location = (String)errorPageForExceptionInternal.elementAt( i );
          rd1 = context.getRequestDispatcher(location, req);
          
          // If the error page cannot be dispatched, the original exception propagates unchanged.
          if ( rd1 == null )
            throw e;
          
          e.printStackTrace();
          
          // Error attributes are set on the unwrapped request so the error page sees them whatever
          // wrappers the filters added.
          req = (Request)SERequestDispatcher.getWrappedRequest(req);
	  rsp = (Response)SERequestDispatcher.getWrappedResponse(rsp);
          req.setAttribute("javax.servlet.error.request_uri",req.getRequestURI());
          req.setAttribute("javax.servlet.error.exception_type",e.getClass());          
          if ( e.getMessage() != null )
            req.setAttribute("javax.servlet.error.message",e.getMessage());          
          req.setAttribute("javax.servlet.error.exception",e);                      
          ((SERequestDispatcher)rd1).internalForward(req,rsp);
          return;
        }
      }
      finally
      {
        // Runs even on early returns and rethrown exceptions, so every initialized event is paired
        // with a destroyed event.
        requestDestroyedEvent( req );
      }
    }
	finally{
		Thread.currentThread().setContextClassLoader(prevcl);	
	}
  }

  /**
   * Returns null only for a null dirPath; when no welcome file exists, the mapping holds a null
   * file and null URI.
   */
  public FileURIMapping getWelcomeFile(String dirPath)
  {
    if (dirPath == null) return null;
    File f = null;
    String welcomeFileURI = null;
    int size = welcomeFiles.size();
    
    // Backslashes become slashes and a trailing slash is added, so "C:\app\dir" becomes
    // "C:/app/dir/".
    dirPath = dirPath.replace('\\','/');
    if (!dirPath.endsWith("/")) dirPath += '/';

    for (int i = 0; i < size; i++)
    {
      f = new File(dirPath+welcomeFiles.elementAt(i));
      if (f.exists())
      {
        welcomeFileURI = (String)welcomeFiles.elementAt(i);
        break;
      }
      else f = null;
    }
    
    return new FileURIMapping(f,welcomeFileURI);
  }

  public static boolean matchesPrefixAlias(String prefixAlias,
                                           String requestURI,
                                           boolean ignoreCase)
  {
    boolean matches = false;
    if (prefixAlias.startsWith("/") && prefixAlias.endsWith("/*"))
    {
      // truncate trailing wildcard
      int prefixAliasLength = prefixAlias.length() - 2;
      prefixAlias = prefixAlias.substring(0, prefixAliasLength);
      if (requestURI.regionMatches(ignoreCase, 0,
				   prefixAlias, 0, prefixAliasLength))
      {
        int lenURI = requestURI.length();
        // charAt is in range here because regionMatches already failed for URIs shorter than the
        // prefix.
        if ( (lenURI == prefixAliasLength) ||
	     (requestURI.charAt(prefixAliasLength) == '/') )
	  matches = true;
      }
    }
    return matches;
  }

  /**
   * "*.jsp" matches "/a/b.jsp": the text after the last dot must equal "jsp" in full, so
   * "/a/b.jspx" does not match.
   */
  public static boolean matchesSuffixAlias(String suffixAlias,
                                           String requestURI,
						             boolean ignoreCase)
  {
    boolean matches = false;
    if (suffixAlias.startsWith("*."))
    {
      int lastDotIndex = requestURI.lastIndexOf('.');
      if (lastDotIndex != -1)
      {
        String suffix = suffixAlias.substring(2); // eat "*."
        String requestedExtension = requestURI.substring(lastDotIndex+1);
        int suffixLength = suffix.length();
        int requestedExtensionLength = requestedExtension.length();
        if (suffixLength == requestedExtensionLength)
	{	
	  matches = requestedExtension.regionMatches(ignoreCase,
				                         0, suffix,
				                         0, suffixLength);
	}
      }
    }
    return matches;
  }
  public static boolean matchesExactAlias(String exactAlias,
				   String requestURI, boolean ignoreCase)
  {
    // must match exactly
    if (ignoreCase)
      return requestURI.equalsIgnoreCase(exactAlias);
    else
      return requestURI.equals(exactAlias);
  }
 
  public void clearCachedFilterChains() {
            cachedFilterChains.clear();
            cachedForwardFilterChains.clear();
            cachedIncludeFilterChains.clear();
            cachedErrorFilterChains.clear();
   }
   /**
    * A mapping with no dispatcher elements applies to plain requests only by default, so empty
    * means REQUEST.
    */
   public boolean containsRequestUrlDispatcher(int urlMappingIndex) {
   	Vector dispatcher = (Vector)urlFilterDispatchers.elementAt(urlMappingIndex);   			
   	if(dispatcher.isEmpty()) return true;
   	if(!dispatcher.contains("REQUEST")) return false;
   	return true;
   }
   public boolean containsRequestServletDispatcher(int servletMappingIndex) {
   	Vector dispatcher = (Vector)servletFilterDispatchers.elementAt(servletMappingIndex);   			
   	if(dispatcher.isEmpty()) return true;
   	if(!dispatcher.contains("REQUEST")) return false;
   	return true;
   }
  private boolean filterApplRequest(RequestDispatcher rd,String path,ServletRequest req,ServletResponse rsp) 
  throws ServletException, IOException {
     
      Vector filters = null;      
					     
      // A cached empty chain is the shared EMPTY_VECTOR, so paths with no filters are not
      // rescanned on every request.
      filters = (Vector)cachedFilterChains.get(path);					      
      if(filters == null) {
       filters = new Vector();
       // Check for matching URL filter mappings.
       int size = urlFilterMappingsInternal.size();
       for (int i = 0; i < size; ++i)
       {
         String urlMapping = (String)urlFilterMappingsInternal.elementAt(i);
			   
	// The else-if chain adds a filter name at most once per mapping even if several alias forms
	// match.
	if(containsRequestUrlDispatcher(i)){
		if (matchesPrefixAlias(urlMapping,path,false))
		{
		  filters.addElement( urlFilterNames.elementAt(i) );
		}
		else if (matchesSuffixAlias(urlMapping,path,false))
		{
		  filters.addElement( urlFilterNames.elementAt(i) );
		}
		else if (matchesExactAlias(urlMapping,path,false))
		{
		  filters.addElement( urlFilterNames.elementAt(i) );
        }
      }			
       }
      // Check for matching servlet filter mappings.
      if ( rd != null )
      {
        String servletName = ((SERequestDispatcher)rd).getServletName();        
        if (servletName != null)
        {
          size = servletFilterMappings.size();
          for (int i = 0; i < size; ++i)
          {
            String servletMapping = (String)servletFilterMappings.elementAt(i);
            if ( servletMapping.equals(servletName))
		        if(containsRequestServletDispatcher(i)){		           
		          filters.addElement( servletFilterNames.elementAt(i) );
		        }
          }
        }
        
      }
      if (filters.isEmpty()){	      
              cachedFilterChains.put(path,com.seldabex.servletexec.Constants.EMPTY_VECTOR);}
      else{	      
              cachedFilterChains.put(path,filters);}
    }
    
    if(filters.isEmpty()){	    
      return false;
    }
    if (ServletExec.debugRequest)
      System.out.println("ServletExec(DEBUG-Request): begin filtering - "
        + path);
      
    
    // The servlet path length must be set before the chain runs, because filters may read the
    // servlet path.
    if (rd != null) 
        ((SERequestDispatcher)rd).setServletPathLen((Request)req);

    // If we reach here, then there must be at least one filter.
    SEFilterChain chain = new SEFilterChain(this,rd,filters);
    chain.doFilter(req,rsp);

    if (ServletExec.debugRequest)
      System.out.println("ServletExec(DEBUG-Request): end filtering - "
        + path);
    return true;              
  }
  

 
  
  /**
   * Each format method appends to the end of web-app, so the order of calls sets the element
   * order. Whitespace nodes indent by four spaces under web-app and eight inside nested tags.
   */
  private void formatIcon(Document doc)
  {
    if (smallIcon == null && largeIcon == null)
      return;
      
    Element webApp = doc.getDocumentElement();

    // icon tag
    Element iconTag = doc.createElement("icon");
    Text t = doc.createTextNode("\n");
    iconTag.appendChild(t);    
    
    if (smallIcon != null)
    {
      t = doc.createTextNode("        ");
      iconTag.appendChild(t);
      
      // small-icon tag
      Element smallIconTag = doc.createElement("small-icon");
      t = doc.createTextNode(smallIcon);
      smallIconTag.appendChild(t);
      iconTag.appendChild(smallIconTag);    
      
      t = doc.createTextNode("\n");
      iconTag.appendChild(t);    
    }

    if (largeIcon != null)
    {
      t = doc.createTextNode("        ");
      iconTag.appendChild(t);
    
      // large-icon tag
      Element largeIconTag = doc.createElement("large-icon");
      t = doc.createTextNode(largeIcon);
      largeIconTag.appendChild(t);
      iconTag.appendChild(largeIconTag);

      t = doc.createTextNode("\n");
      iconTag.appendChild(t);    
    }    

    t = doc.createTextNode("    ");
    iconTag.appendChild(t);
    
    t = doc.createTextNode("    ");
    webApp.appendChild(t);
    
    webApp.appendChild(iconTag);
    
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatIcon
  
  private void formatDisplayName(Document doc)
  {
    if (displayName == null)
      return;
    
    Element webApp = doc.getDocumentElement();

    Element displayNameTag = doc.createElement("display-name");
    
    Text t = doc.createTextNode(displayName);
    displayNameTag.appendChild(t);
    
    t = doc.createTextNode("    ");
    webApp.appendChild(t);
    webApp.appendChild(displayNameTag);
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatDisplayName
  
  private void formatDescription(Document doc)
  {
    if (description == null)
      return;
    
    Element webApp = doc.getDocumentElement();

    Element descriptionTag = doc.createElement("description");
    
    Text t = doc.createTextNode(description);
    descriptionTag.appendChild(t);
    
    t = doc.createTextNode("    ");
    webApp.appendChild(t);
    webApp.appendChild(descriptionTag);
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatDescription  
  
  private void formatDistributable(Document doc)
  {
    if (!distributable)
      return;

    Element webApp = doc.getDocumentElement();
    
    Element distributableTag = doc.createElement("distributable");

    Text t = doc.createTextNode("    ");
    webApp.appendChild(t);
    webApp.appendChild(distributableTag);
    t = doc.createTextNode("\n");
    webApp.appendChild(t);

  } // end formatDistributable
  
  private void formatContextParams(Document doc)
  {
    if (contextParams.isEmpty())
      return;
   
    Element webApp = doc.getDocumentElement();

    // get an enumeration of all the keys in the hashtable
    Enumeration keys = contextParams.keys();
    if (keys == null) return;
    while (keys.hasMoreElements())
    {      
      // get param value for this key
      InitParam initParam = (InitParam)contextParams.get(keys.nextElement());
      
      // context-param tag
      Element contextParamTag = doc.createElement("context-param");
      Text t = doc.createTextNode("\n");
      contextParamTag.appendChild(t);    
      t = doc.createTextNode("        ");
      contextParamTag.appendChild(t);
      
       // param-name tag
      Element paramNameTag = doc.createElement("param-name");
      t = doc.createTextNode(initParam.getName());
      paramNameTag.appendChild(t);
      contextParamTag.appendChild(paramNameTag);    
 
      t = doc.createTextNode("\n");
      contextParamTag.appendChild(t);    
      t = doc.createTextNode("        ");
      contextParamTag.appendChild(t);      
      
      // param-value tag
      Element paramValueTag = doc.createElement("param-value");
      t = doc.createTextNode(initParam.getValue());
      paramValueTag.appendChild(t);
      contextParamTag.appendChild(paramValueTag);    
 
      t = doc.createTextNode("\n");
      contextParamTag.appendChild(t);    
      
      // description tag
      if (initParam.getDescription() != null)
      {
        t = doc.createTextNode("        ");
        contextParamTag.appendChild(t);        
        Element descriptionTag = doc.createElement("description");
        t = doc.createTextNode(initParam.getDescription());
        descriptionTag.appendChild(t);
        contextParamTag.appendChild(descriptionTag);      

        t = doc.createTextNode("\n");
        contextParamTag.appendChild(t);    
      }

      t = doc.createTextNode("    ");
      contextParamTag.appendChild(t);
      
      t = doc.createTextNode("    ");
      webApp.appendChild(t);
      
      webApp.appendChild(contextParamTag);
      
      t = doc.createTextNode("\n");
      webApp.appendChild(t);
    }

  } // end formatContextParams

} // end class ApplicationInfo
