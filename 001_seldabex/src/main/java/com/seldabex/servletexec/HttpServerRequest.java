package com.seldabex.servletexec;

import com.seldabex.NET.util.BitConverter;
import com.seldabex.servletexec.util.FileHelper;
import com.seldabex.servletexec.session.DotNetSessionData;
import com.seldabex.servletexec.util.StringHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**HttpServerRequest is a main loop thread that for each request parses the request information
   from the header, sets up the request scope, and runs the request through the execution manager.
*/
public class HttpServerRequest
extends Thread
{
   // Response headers sent back through the adapter.
   public static final String OKHdr = "HTTP/1.0 200 Ok\r\n" +
                               "Server: " + ServletExec.AS_INFO + "\r\n" +
                               "Content-type: text/html\r\n" +
                               "\r\n";

   private static final String ForbiddenHdr = 
                               "HTTP/1.0 403 Forbidden\r\n" + 
                               "Server: " + ServletExec.AS_INFO + "\r\n" +
                               "Content-type: text/html\r\n" +
                               "\r\n";
                               
   protected static final String parseHeaderFailedMsg = "Unable to parse the request header.";
   protected static final String logForbidden = "Request forbidden by license or configuration: ";
   
   protected static final String BadRequestHdr = 
      "HTTP/1.1 400 Bad Request\r\n" +
      "Connection: close\r\n" +
      "\r\n" +
      "HTTP Error 400 Bad Request";
    
   // Once this many bytes of post args have been read, every further
   // ReadClient() call first tells the adapter to send the next block.
   private static final int FIRST_POST_ARGS = 49152;
    
   // Service() command
   private static final byte SEND_RESPONSE = 0;
   private static final byte READ_POST_ARGS = 1;
   private static final byte GET_CERT = 2;
   private static final byte DONE = 3;
   private static final byte LEARN_NEW_ALIAS_CACHE = 4;  // i.e. serverHosts list has changed.
   /** The leading byte that identifies a command to the adapter to return the real path for a 
    *  given uri. */
   private static byte getRealPathByteVal = 5;
   private static final byte GET_REAL_PATH = getRealPathByteVal;
    
   private static final byte EXECUTE_FAILED = 0;   
   private static final byte EXECUTE_PASSED = 1;      

   // session commands
   private static final byte SESSION_ID = 1;
   private static final byte SESSION_IS_COOKIELESS = 2;
   private static final byte SESSION_IS_NEW = 3;
   private static final byte SESSION_TIMEOUT = 4;

   private static final byte SESSION_DATA = 5;
   private static final byte SESSION_DATA_NAME = 6;
   private static final byte SESSION_DATA_TYPE = 7;
   private static final byte SESSION_DATA_VALUE = 8;
   private static final byte SESSION_DATA_FIELD_END = 9; // future use
   private static final byte SESSION_DATA_END = 10; // future use

   /** The request method by which an adapter asks for the current alias cache. */
   protected static final String REQUEST_METHOD_SEINTERNAL01 = "checkAliasCache";
   
/** Request method that asks this instance to shut down. */
    protected static final String REQUEST_METHOD_SEINTERNAL02 = "SHUTDOWN";

   public static String DEFAULT_REMOTE_ADDR = null;
   public static String DEFAULT_REMOTE_HOST = null;
   public static int DEFAULT_REMOTE_PORT = -1;
   public static String DEFAULT_HOST = null;
   public static int DEFAULT_PORT = -1;
   public static String DEFAULT_SOFTWARE = null;
   public static boolean DEFAULT_SECURE = false;
   public static String DEFAULT_CIPHER_SUITE = null;
   public static Integer DEFAULT_KEY_SIZE = null;
   public static String DEFAULT_REMOTE_USER = null;
   public static String DEFAULT_REAL_PATH = null;
   public static String DEFAULT_THREAD_NAME = ProductInfo.PRODUCT_NAME + ": HttpServerRequest";
/** The Servlet Execution Service object that runs the requests. */    
    public static ServletExecService service;
    public static int[] allow_ipv4;
    public static int[] allow_ipv6;
    
    // The baseline information.
    private String host      = DEFAULT_HOST;
    private int port         = DEFAULT_PORT;
    private String software  = DEFAULT_SOFTWARE;
    private boolean secure   = DEFAULT_SECURE;
    private String cipherSuite  = DEFAULT_CIPHER_SUITE;
    private Integer keySize = DEFAULT_KEY_SIZE;
    private String serverHost = null;

    // The socket connection to the web server.
    protected Socket resSocket;
    
    // The input and output streams to the web server.
    protected BufferedInputStream input;
    protected OutputStream output;
    
    // The request headers.
    private String method;
    protected String url;
    protected String uri;
    protected String queryString;
    private String protocol;

    // Get methods for this class.
    public String getHost()
      { return host; }
    public int getPort()
      { return port; }
    public String getServerSoftware() 
      { return software; }
    public boolean isSecure()
      { return secure; }  

   /** Returns the cipher suite associated with the current request. */  
    public String getCipherSuite()
      { return cipherSuite; }
      
   /** Returns the (symmetric) key size associated with the current cipher suite, 
    *  or <code>null</code> if the adapter did not supply one. */        
    public Integer getKeySize()
      { return keySize; }

    // Request header fields, and information provided from the additional information header.
    // Used for setting values for the same methods in ServletRequest.
    private ArrayList headerNames    = new ArrayList(7);
    private ArrayList headerValues   = new ArrayList(7);
    protected String remoteAddr      = DEFAULT_REMOTE_ADDR;
    protected String remoteHost      = DEFAULT_REMOTE_HOST;
    protected int remotePort         = DEFAULT_REMOTE_PORT;
    protected String remoteUser      = DEFAULT_REMOTE_USER;
 /** Maps com.nac.servletexec.HttpServerRequest objects (keys) to empty strings (values).
  *  This data structure represents the HttpServerRequest objects that are currently being serviced. */  
    private Hashtable serverRequestCache = null;

 /** "real" content path, which is a URI that, when used in RequestDispatcher.forward() &
  *   include() calls, is guaranteed to share the same ServletContext object with the current
  *   execution scope. */
    protected String realPath        = DEFAULT_REAL_PATH;

 /** The extra path information of the request, as supplied by the adapter. */
    protected String pathInfo = null;

    public String getRequestPathInfo(){ return pathInfo; }

 /** The .NET session data of this request, or null when it has none. */
    private DotNetSessionData sessionData = null;

    public DotNetSessionData getSessionData(){ return sessionData; }
    public void setSessionData(DotNetSessionData data){ sessionData = data; }

    protected int contentLength     = 0;
    protected int bytesRead         = 0;

   /**Default constructor; it starts no thread.*/
    public HttpServerRequest() { }

    /**Constructor that starts the thread to process the request.*/
    public HttpServerRequest(Socket s, Hashtable serverRequestCache) 
    {
        this.setName(DEFAULT_THREAD_NAME);
        resSocket = s;
        this.serverRequestCache = serverRequestCache;
        start();
    }

   /** Resets the variables specific to the Database Mode adapter only.  
    *  @see #reset() */
    private void resetForBdMode()
    {
       pathInfo = null;
    }

    /** Reinitializes this instance so that it can be used for the next request on this same connection. */
    public void reset(){
      this.setName(DEFAULT_THREAD_NAME);
      headerNames.clear();
      headerValues.clear();
      contentLength = 0;
      bytesRead     = 0;
      remoteAddr    = DEFAULT_REMOTE_ADDR;
      remoteHost    = DEFAULT_REMOTE_HOST;
      remotePort    = DEFAULT_REMOTE_PORT;

      host          = DEFAULT_HOST;
      port          = DEFAULT_PORT;
      software      = DEFAULT_SOFTWARE;
      secure        = DEFAULT_SECURE;
      cipherSuite   = DEFAULT_CIPHER_SUITE;
      keySize       = DEFAULT_KEY_SIZE;
      remoteUser    = DEFAULT_REMOTE_USER;
      realPath      = DEFAULT_REAL_PATH;      
      sessionData   = null;
      serverHost    = null;
      pathInfo      = null;
    }

 /** Returns the configured server host name matching the &quot;HOST&quot; request header,
  *  without any port. Returns &quot;default&quot; when there is no &quot;HOST&quot; request
  *  header or no configured server host matches it. */
    public String getServerHost()
    { 
       if(serverHost == null){
        String host = getRequestHeader("HOST");
          if(host == null){
            serverHost = "default";
          }
          else{
           serverHost = host.toLowerCase();
           int pos = serverHost.lastIndexOf(':');
             if(pos != -1){ serverHost = serverHost.substring(0, pos); }
             if(ServletExec.serverHosts.containsKey(serverHost) == false){
                serverHost = "default";
             }
          }
       }
       return serverHost;
    }
    
    
   /** Responds to an adapter command that simply tells ASI to check whether 
    * the &quot;aliasCache&quot; has changed since the last known time and, if so, 
    * sends back the alias mappings of all web applications of the requested 
    * server hosts. */    
    private void respondToAliasCacheRequest()
    {
       if( ServletExec.debugAS )
       { 
          System.out.println( Constants.DEBUG_AS_HEADER + "Entering " +
             "respondToAliasCacheRequest()" );
          System.out.println( Constants.DEBUG_AS_HEADER + "AS Instance received " +
             "custom request URI of: " + getRequestURI() + " from an SE adapter." );
       }
      StringTokenizer st = new StringTokenizer( getRequestURI(), "/" );
      String webAppRoot = null;
      String aliasDelimitor = ",";

      // The URI carries the adapter's last known cache time followed by the
      // requested serverHost names.  The max app cache time of those hosts
      // decides whether ASI sends the alias mappings back to the adapter.
      String appCacheTimeToken = null;
      StringBuffer buf = new StringBuffer();        
      
      if( st.hasMoreTokens() )
      {
         appCacheTimeToken = st.nextToken();
      }
      
      long appCacheTime = -1;
      long maxAppCacheTime = appCacheTime;
      
      try { appCacheTime = Long.parseLong( appCacheTimeToken ); maxAppCacheTime = appCacheTime; } 
      catch( NumberFormatException ignore ) {}
      
      int numHostNamesRequested = st.countTokens();
      String hostName = st.nextToken();
      Vector hostNames = new Vector();
      if( "all".equals( hostName ) )
      {
         Enumeration seVirtualServerNames = ServletExec.serverHosts.keys();
         boolean gotDefault = false;
         while( seVirtualServerNames.hasMoreElements() )
         {
            String name = (String)seVirtualServerNames.nextElement();
            ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( name );
            if( !"default".equals( name ) )
            {
               hostNames.addElement( name );
            }
            else
            {
               // It will always be the last name in the list.
               gotDefault = true;                  
            }
            if( info.getAppCacheTime() > maxAppCacheTime )
            {
               maxAppCacheTime = info.getAppCacheTime();
            }
         }
         if( gotDefault )
         {
            hostNames.addElement( "default" );
         }
      }
      else
      {
         int i;
         for( i=0; i < numHostNamesRequested; i++ )
         {
            if( i > 0 )
            {
               hostName = st.nextToken();
            }
            ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( hostName );
            if( info == null )
            {
               hostName = "default";
            }
            info = (ServerHostInfo)ServletExec.serverHosts.get( hostName );
            hostNames.addElement( hostName );
            if( info.getAppCacheTime() > maxAppCacheTime )
            {
               maxAppCacheTime = info.getAppCacheTime();
            }
         }
      }
      
      // No server host is newer than the adapter's cache, but the virtual
      // server settings were updated since then.
      if( maxAppCacheTime <= appCacheTime && ServletExecSettings.getVirtualServerLastUpdateTime() > appCacheTime )
      {
         maxAppCacheTime = ServletExecSettings.getVirtualServerLastUpdateTime();
      }
      
      if( ServletExec.debugAS )
      {
         System.out.println( Constants.DEBUG_AS_HEADER + "Native adapter gave appCacheTime=" +
            appCacheTime + ", ASI found maxAppCacheTime=" + maxAppCacheTime );
      }
            
      if( maxAppCacheTime > appCacheTime )
      {
         buf.append( "appCacheTime=" ).append( maxAppCacheTime ).append( '\n' );
         buf.append( "numMatchedHosts=" ).append( hostNames.size() ).append( '\n');
         boolean addedDefaultCache = false;
         for( int i = 0; i < hostNames.size(); i++ )
         {
            ServerHostInfo info = (ServerHostInfo)ServletExec.serverHosts.get( hostNames.elementAt(i) );
            if( info != null )
            {
               String matchedName = (String) hostNames.elementAt(i);
               buf.append( "matchedSeVirtualServerName=" ).append(matchedName).append( '\n' );            
               // The "default" server host may be matched several times; its
               // applications are only listed the first time.
               if( !"default".equals( matchedName ) || addedDefaultCache == false )
               {
                  int appCount = info.applPath.size();
                  buf.append( "appCount=" ).append(appCount).append( '\n' );
                  for( int j=0; j < appCount; j++ )
                  {
                     String path = (String)info.applPath.elementAt( j );
                     String contextPath = path;
                     if( !"/".equals( path ) )
                     {
                        contextPath = contextPath.substring( 0, contextPath.length() - 1 );
                     }
                     ApplicationInfo applInfo = (ApplicationInfo)info.applications.elementAt( j );
                     Collection aliases = applInfo.getDynamicAliases( true, true );
                     Iterator aliasesIt = aliases.iterator();
                     Collection aliasesExact = (Collection)aliasesIt.next();
                     Collection aliasesPrefix = (Collection)aliasesIt.next();
                     Collection aliasesSuffix = (Collection)aliasesIt.next();      
                     String appHome;
                     // A default web application whose static content is served by the
                     // web server is reported by a placeholder instead of its location.
                     if( applInfo.isDefaultWebApplication() && !applInfo.getServeStatic() )
                     {
                        appHome = "{default-app}";
                     }
                     else
                     {
                        appHome = applInfo.getLocation();
                     }
                     boolean hasWelcomeFiles = false;
                     if( applInfo.welcomeFiles.size() > 0 )
                     {
                        hasWelcomeFiles = true;
                     }
                     buf.append( "contextPath=" ).append( contextPath ).append( '\n' )
                        .append( "webappRoot=" ).append( appHome ).append( '\n' )
                        .append( "webServerServesStatic=" ).append( !applInfo.getServeStatic() ).append( '\n' )
                        .append( "isDefaultWebApplication=" ).append( applInfo.isDefaultWebApplication() )
                        .append( '\n' )
                        .append( "hasWelcomeFiles=" ).append( hasWelcomeFiles )
                        .append( '\n' )
                        .append( "exactAliases=" ).append( StringHelper.stringify( aliasesExact, aliasDelimitor) )
                        .append( '\n' )
                        .append( "prefixAliases=" ).append( StringHelper.stringify( aliasesPrefix, aliasDelimitor) )
                        .append( '\n' )
                        .append( "suffixAliases=" ).append( StringHelper.stringify( aliasesSuffix, aliasDelimitor) )
                        .append( '\n' );
                  }
                  if( matchedName.equals( "default" ) )
                  {
                     addedDefaultCache = true;
                  }
               }
            }           
         }
         if( ServletExec.debugAS )
         {
            System.out.println( Constants.DEBUG_AS_HEADER + "ASI is about to respond with\n" + buf );
         }                     
         try
         {
              WriteClient( LEARN_NEW_ALIAS_CACHE, buf.toString().getBytes("8859_1"), false );
         } catch (UnsupportedEncodingException ex) {
             ServletExec.logException(ex);         
         }
      }      
   }

    public void run()
    {
        try
        {
            input = new BufferedInputStream(resSocket.getInputStream());
            output = resSocket.getOutputStream();
            if( AdminServlet.allowIP( resSocket, allow_ipv4, allow_ipv6 ) ) {
            
                serverRequestCache.put(this, "");
                
                // Serve requests on this connection until the adapter closes it.
                while(true)
                {

            
                  // parse the request header for the request path,
                  // which is the first line in the header
                  String header = getHeader(input);
                  if( header == null )
                  {
                     break; // Get out of the loop.
                  }
                  if(ParseHeader(header))
                  {
                     // Shutdown requests are only accepted from the local machine.
                     if(REQUEST_METHOD_SEINTERNAL02.equals(getRequestMethod()))
                     {
                        if( AdminServlet.allowIP( resSocket, Constants.LOCAL_IP_v4, Constants.LOCAL_IP_v6 ) ) {
                           ServletExecAdapterListener.Shutdown(output);
                           System.exit(0);
                        } else {
                          String msg = ForbiddenHdr + 
                            "Shutdown requests from " + 
                            resSocket.getInetAddress().getHostAddress() + 
                            " are not allowed.";
                            output.write(msg.getBytes());
                        }
                        return;
                     }

                     ParseInfo(getHeader(input));

                     if (ServletExec.debugAS) {
                        System.out.println( Constants.DEBUG_AS_HEADER + "start processing request" );
                     }
                     if( REQUEST_METHOD_SEINTERNAL01.equals( getRequestMethod() ) )
                     {
                        try
                        {
                           respondToAliasCacheRequest();
                        }
                        catch( Throwable t ) {
                           ServletExec.logException(t); }
                     }
                     else
                     {
                        service.Run(this);
                     }

                        
                     output.write(DONE);
                     if (ServletExec.debugAS) {
                        System.out.println( Constants.DEBUG_AS_HEADER + "end processing request" );
                     }
                        
                     this.reset();
                  }
                  else
                  {
                      // Send an error message to the browser and to the
                      // native adapter so that the log will catch it.
                      System.out.println(parseHeaderFailedMsg + " - The request came via an external web server.");
                      this.WriteClient(BadRequestHdr.getBytes(), false);
                      output.write(DONE);
                      this.reset();
                  }
                }                
            } else {
               String msg = ForbiddenHdr + 
                 "Requests from " + 
                 resSocket.getInetAddress().getHostAddress() + 
                 " are not allowed.";
                 WriteClient(msg.getBytes(), false);
             }
            
        }
        catch(Throwable t)
        {
            if (ServletExec.debugAS) {
                ServletExec.logException(t);
            }
        }
        finally
        {        
            shutdown();
        }
    }
    
   /**Terminates this thread.*/
    protected synchronized void shutdown( ) 
    {
        try
        {
            if (resSocket != null) {
                resSocket.close();
            }
        } catch(IOException ioe) {
            ServletExec.logException(ioe);
        } catch (Throwable t) {
            ServletExec.logException(t);
        }

        try
        {
            resSocket = null;    
            serverRequestCache.remove(this);
        } catch (Throwable t) {
            ServletExec.logException(t);
        }
    }

    /** Reads the header from the given stream and returns it as a String object.  */
    protected String getHeader(InputStream input) throws IOException
    {
        int c;
        boolean gotCR = false;
        StringBuffer buf = new StringBuffer( 1024 );

        while (( c = input.read()) != -1 )
        {
            switch(c)
            {
            
            case 13: 
                buf.append((char) c);
                continue;
            case 10:
                if (gotCR) 
                {
                    buf.append((char) c);
                   return(buf.toString());
                }
                gotCR = true;
                break;
            default: gotCR = false;
            }
            // Any character other than a line feed ends a pending line break.
            if (c != '\n')
            {
                gotCR = false;
            }
            buf.append((char) c);
        }
        // Reached when the stream ends before the blank line that ends
        // the header, with something still in the buffer.
        if (buf.length() != 0 )
        {
            System.out.println( ProductInfo.PRODUCT_NAME + "(DEBUG): getHeader() is about to return null even though something was read from the InputStream." );
            System.out.println( ProductInfo.PRODUCT_NAME + "(DEBUG): The value that was read = [" + buf.toString() + "]" );
        }
        return(null);
    }
    
    /** Splits the URI after the first &quot;.cfm&quot; or &quot;.jsp&quot; extension: the
     * text from the next '/' on becomes the path info.
     */
    private void handlePathInfo(){
     boolean suffixAlias = false;
     int iext = uri.indexOf(".");
     int pi;
      while(suffixAlias == false ){
       if(iext == -1){ suffixAlias = true; }
       else{
        // Compare the (at most) four characters starting at the period.
        int imax = uri.length();
          if( (iext +4) < imax ){ imax = iext + 4; }       
        String tExt = uri.substring(iext, imax);
          if( tExt.equals(".cfm") || tExt.equals(".jsp") ){ suffixAlias = true; }
          else{ iext = uri.indexOf(".", iext+1); }
       }
      }
      if( iext > -1 ){
        String ext = uri.substring(iext);
        pi = uri.indexOf("/", iext);
        if(pi != -1){
           pathInfo = uri.substring(pi);
           uri = uri.substring(0, pi);
           url = uri; // Keep the "url" String up to date with all of the conversions to the "uri" String
        }
      }

    }
    
    private void parseFirstLine( String firstLine )
    {
        // Header first: method
        int fsp = firstLine.indexOf(' ');
        int nsp = firstLine.indexOf(' ', fsp+1); // space before the protocol

        method = firstLine.substring(0, fsp);
        url = firstLine.substring(fsp+1, nsp);
        int pos = url.indexOf('?');
        if (pos > 0)
        {
            uri = url.substring(0, pos);
            queryString = url.substring(pos + 1);
        }
        else
        {
            uri = url;
            queryString = null;
        }
        protocol = firstLine.substring(nsp+1);
    }
    
    
    private void parseStandardHeaders( StringTokenizer st )
    {
        // collect header fields (taking into account header continuation)
        Vector headerFields = new Vector();
        while (st.hasMoreTokens())
        {
            String line = st.nextToken();
            if ((headerFields.size() > 0) && ((line.charAt(0) == '\t') || (line.charAt(0) == ' ')))
            {
                line = (String) headerFields.elementAt(headerFields.size()-1) + ' ' + line.substring(1);
                headerFields.setElementAt(line, headerFields.size()-1 );
            }
            else
                headerFields.addElement(line);
        }
        // parse header fields
        int size = headerFields.size();
        for (int i=0; i < size; i++)
        {
            String field = (String) headerFields.elementAt(i);
            int pos = field.indexOf(':');
            if (pos > 0)
            {
                String name = field.substring(0, pos);
                String value = field.substring(pos + 1).trim();
                headerNames.add(name);
                headerValues.add(value);
                if(ServletExec.debugAS)
                {
                    System.out.println( Constants.DEBUG_AS_HEADER + "request header [" + name + "] = [" + value + "]" );
                }

                if(name.equalsIgnoreCase("content-length"))
                {
                    try
                    {
                        contentLength = Integer.parseInt(value);
                    }
                    catch(NumberFormatException nfe) { }
                }
            }
        }    
    }
    
    
    ///////////////////////////////////////////////
    /* Parse Section                             */
    ///////////////////////////////////////////////
    
    /**Takes a String object that represents the request line
       and splits it into a valid HTTP request.
    */
    protected boolean ParseHeader(String header)
    {
        // Nothing was read.
        if (header == null)
            return(false);

            StringTokenizer st = new StringTokenizer(header, "\r\n");

            if(!st.hasMoreTokens()) {  
               return(false); //An invalid header wouldn't have any tokens.
            }

            parseFirstLine( st.nextToken() );
            parseStandardHeaders( st );

            if(ServletExec.debugAS) {
                System.out.println( Constants.DEBUG_AS_HEADER + "request [" + method + "],[" + url + "],[" + protocol + "]" );
            }
        
            return(true);
    }

    /**Takes a String object that represents the additional info line and parses the
       important information out of it.
    */
    private void ParseInfo(String header)
    {
        StringTokenizer st = new StringTokenizer(header, "\r\n");
        String val;
        boolean badInfo = false;

        if (st.hasMoreTokens()) 
        {
            remoteAddr = st.nextToken();
        } 
        else
        {
            remoteAddr = "UNKNOWN";
            Object args[] = { "remoteAddr" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            remoteHost = st.nextToken();
        } 
        else
        {
            remoteHost = "UNKNOWN";
            Object args[] = { "remoteHost" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            String portStr = st.nextToken();
            try
            {
                remotePort = Integer.parseInt(portStr);
            } 
            catch(Exception e)
            {
                remotePort = 0;
            }
        } 
        else
        {
            remotePort = 0;
            Object args[] = { "remotePort" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            host = st.nextToken();
        } 
        else
        {
            host = "UNKNOWN";
            Object args[] = { "host" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            String portStr = st.nextToken();
            try
            {
                port = Integer.parseInt(portStr);
            } catch(Exception e)
            {
                port = 80;
            }
        } 
        else
        {
            port = 80;
            Object args[] = { "port" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            software = st.nextToken();
        } 
        else
        {
            software = "UNKNOWN";
            Object args[] = { "software" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            String secureStr = st.nextToken();
            if (secureStr.equalsIgnoreCase("true"))
            {
                secure = true;
                if (st.hasMoreTokens())
                {
                    cipherSuite = st.nextToken();
                    if( cipherSuite.equals( "null" ) ) cipherSuite = DEFAULT_CIPHER_SUITE;
                }
                else
                {                             
                    cipherSuite = DEFAULT_CIPHER_SUITE;
                    Object args[] = { "cipherSuite" };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
                    badInfo = true;
                }
                if( st.hasMoreTokens() )
                {
                    String keySizeAsString = st.nextToken();
                    if( keySizeAsString.equals( "null" ) )
                    {
                        keySize = DEFAULT_KEY_SIZE;
                    }
                    else
                    {
                        try
                        {                           
                            keySize = new Integer( keySizeAsString );
                        }
                        catch( NumberFormatException ex )
                        {
                            // This is a programmatic error, so it needs to be logged.
                            keySize = DEFAULT_KEY_SIZE;
                            ServletExec.logException(ex);
                            badInfo = true;
                        }
                    }
                }
                else
                {
                    keySize = DEFAULT_KEY_SIZE;
                    Object args[] = { "keySize" };
                    System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
                    badInfo = true;
                }
            }
            else
            {
                secure = DEFAULT_SECURE;
            }        
        } 
        else
        {
            secure = DEFAULT_SECURE;
            Object args[] = { "secure" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (st.hasMoreTokens())
        {
            String remoteUserValue = st.nextToken();
            if( remoteUserValue.equals( "null" ) ) remoteUser = DEFAULT_REMOTE_USER;
              else remoteUser = remoteUserValue;
        } 
        else
        {
            remoteUser = DEFAULT_REMOTE_USER;
            Object args[] = { "remoteUser" };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        boolean gotRealPath = false;
        boolean gotPathInfo = false;
        String realPathIdentifier = "realPath=";
        String pathInfoIdentifier = "pathInfo=";

        while ( st.hasMoreElements() )
        {
            val = st.nextToken();

            if( StringHelper.isWhiteSpace( val ) ) continue;      
            if( val.startsWith( realPathIdentifier ) )
            {
                gotRealPath = true;
                val = val.substring( realPathIdentifier.length() );
                if( !val.equals( "null" ) ) realPath = FileHelper.validateFilePath(val);
            }      
            else if( val.startsWith( pathInfoIdentifier ) )
            {
                gotPathInfo = true;
                val = val.substring( pathInfoIdentifier.length() );
                if( !val.equals( "com.nac.null" ) ) pathInfo = val;
            }
        }
      
        if( !gotRealPath )
        {
            Object args[] = {"realPath"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }
      
        if( !gotPathInfo )
        {
            Object args[] = {"pathInfo"};
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"),args));
            badInfo = true;
        }

        if (badInfo)
        {
            Object args[] = { header };
            System.out.println(MessageFormat.format(ErrorMsg.getMessage("ERR_BAD_INFO_HDR"),args));
        }
        
        if( ServletExec.debugAS )
        {
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [remoteAddr] = [" + remoteAddr + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [remoteHost] = [" + remoteHost + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [remotePort] = [" + remotePort + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [host] = [" + host + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [port] = [" + port + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [software] = [" + software + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [secure] = [" + secure + "]");
            System.out.println( Constants.DEBUG_AS_HEADER + "request info [remoteUser] = [" + remoteUser + "]");

            System.out.println( Constants.DEBUG_AS_HEADER + "request info [realPath] = [" + getRequestRealPath() + "]");

            System.out.println( Constants.DEBUG_AS_HEADER + "request info [pathInfo] = [" + pathInfo + "]");
        }
    }

    
    /** Returns the first value of the request header field whose name matches the given String object
      * using case-insensitive matching.  If there is no matching header,
      * null is returned.
    */
    public String getRequestHeader(String header)
    {
        int size = headerNames.size();
        int i;
        for (i=0; i < size; i++)
        {
            if (((String) headerNames.get(i)).equalsIgnoreCase(header))
            {
                return((String) headerValues.get(i));
            }
        }
        return(null);
    } 
        
    /**Returns all values of the request header fields with the given name (case-insensitive).*/
    public Enumeration getRequestHeaders(String headerName)
    {
        Vector values = new Vector();
        int size = headerNames.size();
        int i;
        for (i=0; i < size; i++)
        {
            if (((String) headerNames.get(i)).equalsIgnoreCase(headerName))
            {
                values.addElement((String) headerValues.get(i));
            }
        }
        
        return(values.elements());      
    }

    /**Returns the names of all request header fields.*/
    public Enumeration getRequestHeaderNames()
    {
        return(new Vector( headerNames ).elements());
    }
    
    /** Returns the method used to make this request. */
    public String getRequestMethod()
    {
        return(method);
    }
       
    /** Returns the raw URI used to make this request. */
    public String getRequestURI()
    {
        return(uri);
    }
    
    /** Returns the query string from the raw URI used to make this request. */
    public String getRequestQuery()
    {
        return(queryString);
    }
    
    // Additional Information Elements
    public String getRequestProtocol()
    {
        return(protocol);
    }
    
    /** Returns the IP address of the remote machine. */
    public String getRequestRemoteAddr()
    {
        return(remoteAddr);
    }
    
    /** Returns the host name of the remote machine. */
    public String getRequestRemoteHost()
    {
        return(remoteHost);
    }
    
    /** Returns the port number of the remote machine. */
    public int getRequestRemotePort()
    {
        return(remotePort);
    }
    
    // Security elements
    /** Returns the authenticated name of the user */
    public String getRequestRemoteUser()
    {
        return(remoteUser);
    }

    /** Returns the &quot;real path&quot;, which is a URI that is proven to share the same ServletContext object with the request URI. */    
    public String getRequestRealPath()
    {
        return(realPath);
    }    

   /** Resets all back slash ( '\' ) chars and replaces them with a forward slash ( '/' ),
    *  replaces all consecutive occurrences of two forward slashes ( '//' ) with only one
    *  occurrence, and adds a preceding forward slash (i.e. a leading '/' char) if one is not
    *  alredy present.*/
    protected static String validateUriForRealPathCallback( String uri ){
      if( uri != null ){
      	uri = uri.replace('\\', '/');
      	uri = uri.replaceAll("//", "/");
        if( !uri.startsWith("/") ){ uri = '/' + uri; }
      }
      return uri;
    }
    
    /** Calls back to the adapter to get the real path.  This callback is to ensure that the
     * findings map to the same files the web server serves.  */
    public String getRealPathFromAdapter( String uri )
    {
        // Normalize the slashes and make sure the URI starts with "/".
        uri = validateUriForRealPathCallback( uri );
        try
        {
           WriteClient( GET_REAL_PATH, uri.getBytes("8859_1"), false );
           // The reply ends with line breaks, which are trimmed off.
           String path = getHeader(input);
           if( path != null ) path = path.trim();
           return path;
        }
        catch (Throwable t) {
            if( ServletExec.debugAS ) { ServletExec.logException(t); }
            return null;
        }
    }

    public int ReadClient(byte buffer[])
    {
        try
        {
            int num = 0;
            int left = buffer.length;
            if(ServletExec.debugAS)
            { System.out.println( Constants.DEBUG_AS_HEADER + "retrieving " + left + " bytes of post args" ); }
            if (bytesRead + left > contentLength)
            {
                left = contentLength - bytesRead;
            }
            int total = left;

         // See the comments by the constant definition on FIRST_POST_ARGS.
         if( bytesRead >= FIRST_POST_ARGS )
         {
            byte[] c = new byte[5];
            c[0] = READ_POST_ARGS;
            c[1] = (byte) (buffer.length >>> 24);
            c[2] = (byte) (buffer.length >>> 16);
            c[3] = (byte) (buffer.length >>> 8);
            c[4] = (byte) buffer.length;
            output.write( c );
         }

            while (left > 0)
            {
                if ((num = input.read(buffer, (total - left), left))==-1) 
                    break;
                left -= num;
            }
      
           
            if( ServletExec.debugAS )
            { System.out.println( Constants.DEBUG_AS_HEADER + "finished retrieving post args" ); }
            bytesRead += total - left;
            return(total - left);
        }
        // This catches all of these possible errors when the output socket or input stream
        // have been cut off by the remote adapter in the middle of the post args:
        // SocketException(Broken Pipe), IOException, NullPointerException, etc.
        catch (Exception ignore) { }        
        catch (Error ignore) { }       
        return(0);
    }

    /** Tells the adapter that its alias cache is outdated.  Failures are ignored.  */    
    protected void sendOutdatedCacheCommandByteToAdapter(){
      try {
        output.write(LEARN_NEW_ALIAS_CACHE);
      }
      catch (Throwable ignore) {
      }
    }

    public int WriteClient(byte buffer[], boolean hdr)
    {
       return WriteClient( SEND_RESPONSE, buffer, hdr );
    }
    
    public int WriteClient(byte command, byte buffer[], boolean hdr)
    {
        try
        {
            if(ServletExec.debugAS) { System.out.println( Constants.DEBUG_AS_HEADER + "writing " + buffer.length + " bytes of response body." ); }

            byte[] c = new byte[5 + buffer.length];
            c[0] = command;
            c[1] = (byte) (buffer.length >>> 24);
            c[2] = (byte) (buffer.length >>> 16);
            c[3] = (byte) (buffer.length >>> 8);
            c[4] = (byte) buffer.length;
            System.arraycopy(buffer, 0, c, 5, buffer.length);
            output.write(c);

            if(ServletExec.debugAS) { System.out.println( Constants.DEBUG_AS_HEADER + "finished writing " + buffer.length + " bytes of response body." ); }
            return(1);
        }
        catch(Throwable ignore)
        {
            return(-1);
        }
    }
    final byte[] buffer = new byte[4192];
    public String getClientCertificate()
    {
        int num = 0;
      
        byte[] c = new byte[1];
        c[0] = GET_CERT;
      
        try
        {
            output.write(c);
            boolean done = false;
            while (done == false)
            {
                int read = input.read(buffer, num, buffer.length - num);

                if (read == -1 || num == buffer.length)
                    return(null);
                num += read;
                if (num >= 5 &&
                    buffer[num - 5] == '&' &&
                    buffer[num - 4] == 'E' &&
                    buffer[num - 3] == 'N' &&
                    buffer[num - 2] == 'D' &&
                    buffer[num - 1] == '&')
                {
                    done = true;
                }
            }
        }
        catch(Exception e)
        {
            ServletExec.logException(e);
        }
      
        String s = new String(buffer, 0, num);
        if (s.equals("&END&"))
            return(null);
            
        return(s);
    }  

   /**
    * Gets the array of X509Certificates, if any, attached to this request.
    */
        public X509Certificate[] getX509ClientCertificates()
        {
                return null;
        }//getX509ClientCertificates()

   /** Has no effect for this request type. */
        public void setConnectionClose(boolean b)
        {
        }//setConnectionClose

      private byte[] getBytes(int num) throws IOException
        {
                byte[] bytes = new byte[num];
                int numRead = 0;

                while (numRead < num)
                {
                        int read = input.read(bytes, numRead, num - numRead);
                        if (read == -1)
                        {
                                throw new IllegalStateException("connection is broken");
                        }
                        numRead += read;
                }

                return bytes;
        }
   
        private String getString() throws IOException
        {         
                int len = BitConverter.ToInt32(getBytes(4));
                if (len == 0)
                {
                        return "";
                }
                if (len < 0)
                {
                        throw new IllegalStateException("invalid string length");
                }
                StringBuffer sb = new StringBuffer();
                for (int i=0; i<len; i++)
                {
                        sb.append(BitConverter.ToChar(getBytes(2)));
                }
                return sb.toString();
        }


        private AuthConstraint getAuthConstraint() throws IOException
        {
                AuthConstraint ac = new AuthConstraint();
                ac.setRoleNames(new Vector());
                int numRoleNames = BitConverter.ToInt32(getBytes(4));
                for (int i=0; i<numRoleNames; i++)
                {
                    String roleName = getString();
                    ac.addRoleName(roleName);
                }
                ac.setDescription( getString() );
                return ac;
        }

}//End Class HttpServerRequest
