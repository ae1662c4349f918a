package com.seldabex.servletexec;

import com.seldabex.servletexec.session.DotNetSessionData;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class SERequest extends Request
{
  public static Hashtable root = new Hashtable();

  public static Hashtable additionalDocDirs = new Hashtable();

  protected HttpServerRequest httpServerRequest;
  
  public String getDocRootDirByHostname(String host)
  {
    String docRoot = null;
    if (host != null)
    {
      host = host.toLowerCase();
      // strip off port number, if present
      int pos = host.lastIndexOf(':');
      if (pos != -1)
        host = host.substring(0, pos);
      docRoot = (String) root.get(host);
    }
    return docRoot;
  }

  public SERequest(String header, byte[] postArguments, Object req)
  {
    httpServerRequest = (HttpServerRequest) req;

    // SEInputStream does all the reads for us.

    sinput = new SEInputStream(0, this);

    postArgs = postArguments;
    firstLine = header;

    ExtractCookies();

    /*
     * Extract the uri and the query string
     */
    int firstSpaceIndex = firstLine.indexOf(' ');
    int secondSpaceIndex = firstLine.indexOf(' ', firstSpaceIndex + 1);
    method = firstLine.substring(0, firstSpaceIndex);

    protocol = firstLine.substring(secondSpaceIndex + 1);

    String url = firstLine.substring(firstSpaceIndex + 1, secondSpaceIndex);

    int questionMarkIndex = url.indexOf('?');
    if (questionMarkIndex > 0)
    {
      uri = url.substring(0, questionMarkIndex);
      queryString = url.substring(questionMarkIndex + 1);
    }
    else
      uri = url;

    // Strip off protocol://hostname[:port]
    if (uri.regionMatches(true, 0, "http://", 0,
        Constants.HTTP_PREFIX_LENGTH))
    {
      int start = uri.indexOf('/', Constants.HTTP_PREFIX_LENGTH);
      if (start != -1)
        uri = uri.substring(start);
    }

    // Strip null and encoded null ('%00' -> \u0000 and '%2500' -> '%00')
    int nullIndex = uri.indexOf((char) 0);
    if(nullIndex > 0)
    {
      uri = uri.substring(0, nullIndex);
    }
    nullIndex = uri.indexOf("%00");
    if(nullIndex > 0)
    {
      uri = uri.substring(0, nullIndex);
    }
    nullIndex = uri.indexOf("%2500");
    if(nullIndex > 0)
    {
      uri = uri.substring(0, nullIndex);
    }

    decodedURI = Decoder.decode(uri, true);

    https = httpServerRequest.isSecure();
    localHost = httpServerRequest.getHost();
    localPort = httpServerRequest.getPort();

    // Only override this if WebServer did the authentication.
    String remoteUserAsDeterminedByWebServer = httpServerRequest
        .getRequestRemoteUser();
    if (remoteUserAsDeterminedByWebServer != null)
      remoteUser = remoteUserAsDeterminedByWebServer;

    setServerNameAndPort();

    info = (ServerHostInfo) ServletExec.serverHosts.get(getServerHost());
    applInfo = info.getMatchingApplication(decodedURI);
    if (applInfo != null)
    {
      sessionManagerWrapper = applInfo.getSessionManagerWrapper();
      extractEncodedSessionId(firstLine); // sets urlSessionId
      if (urlSessionId != null)
      {
        // strip off the URL session id from URI and decodedURI
        int beginIdPrefix = uri.indexOf(sessionManagerWrapper.getConfiguration()
            .getUrlSessionIdPrefix());
        uri = uri.substring(0, beginIdPrefix);
        decodedURI = Decoder.decode(uri, true);
      }
    }
  }

  protected void initDocDir()
  {
    if (ServletExec.makeRealPathCallbacks && !shouldComputeRealPathLocally())
    {
      docDir = getRealPath("/");
      if (docDir != null)
      {
        docDir = docDir.replace('/', ServletExec.FS.charAt(0));
        if (!docDir.endsWith(ServletExec.FS))
          docDir += ServletExec.FS;
      }
    }
    else
      docDir = getDocRootDirByHostname(getHeader("host"));

    // If still not set, get default configuration root
    if (docDir == null)
      docDir = (String) SERequest.root.get("default");
  }

  protected void sendOutdatedCacheCommandByteToAdapter()
  {
    httpServerRequest.sendOutdatedCacheCommandByteToAdapter();
  }

  protected void setCipherSuiteAttribute()
  {
    Object cipherSuite = httpServerRequest.getCipherSuite();
    if (cipherSuite != null)
      setAttribute("javax.servlet.request.cipher-suite", cipherSuite);
  }

  protected void setKeySizeAttribute()
  {
    Object keySize = httpServerRequest.getKeySize();
    if (keySize != null)
      setAttribute("javax.servlet.request.key-size", keySize);
  }

  public String getRemoteAddr()
  {
    return httpServerRequest.getRequestRemoteAddr();
  }

  public String getRemoteHost()
  {
    return httpServerRequest.getRequestRemoteHost();
  }

  public int getRemotePort()
  {
    return httpServerRequest.getRequestRemotePort();
  }

  public String getRemoteUser()
  {
    if (remoteUser == null)
    {
      if (getHeader("authorization") != null) // valid auth header
        return super.getRemoteUser();

      // The web server didn't do the authentication for us; mark the
      // user with the keyword "unknown".

      remoteUser = "unknown";
    }

    if (remoteUser.equals("unknown"))
      return null;

    return remoteUser;
  }

  public String getRealPathFromAdapter(String url)
  {
    return httpServerRequest.getRealPathFromAdapter(url);
  }
  
  public String getRequestRealPath()
  {
    return httpServerRequest.getRequestRealPath();
  }
  
  public String getRequestPathInfo()
  {
    return httpServerRequest.getRequestPathInfo();
  }

  public String getProtocol()
  {
    return httpServerRequest.getRequestProtocol();
  }

  public long getDateHeader(String name)
  {
    String headerValue = getHeader(name);
    if (headerValue != null)
    {
      // Drop anything after ';' in If-Modified-Since
      if (name.equalsIgnoreCase("If-Modified-Since")) 
      {
        int pos = headerValue.indexOf(';');
        if (pos > 0)
          headerValue = headerValue.substring(0, pos-0);
      }
      try
      {
        return Date.parse(headerValue);
      }
      catch(IllegalArgumentException e)
      {
        ServletExec.logException(e);
        return -1;
      }
    }
    
    return -1;
  }
  
  public String getHeader(String name)
  {
    return httpServerRequest.getRequestHeader(name);
  }

  public Enumeration getHeaders(String headerName)
  {
    return httpServerRequest.getRequestHeaders(headerName);
  }

  public Enumeration getHeaderNames()
  {
    return httpServerRequest.getRequestHeaderNames();
  }

  public int getIntHeader(String name)
  {
    String headerValue = getHeader(name);
    if (headerValue != null)
      return Integer.parseInt(headerValue);
    
    return -1;
  }

  public String PostArgs()
  {
    String args = null;
    int len = getContentLength();

    if (len > 0)
    {
      if (postArgs != null) // POST method, args already in memory
      {
        if (len <= postArgs.length)
          args = new String(postArgs);
        else
          // read in the rest of the data
        {
          byte[] readPostArgs = readClient(len - postArgs.length);
          if (readPostArgs != null)
            args = new String(postArgs) + new String(readPostArgs);
        }
      }
      else
        // POST method, args on stdin
      {
        byte[] readPostArgs = readClient(len);
        if (readPostArgs != null)
          args = new String(readPostArgs);
      }
    }

    return args;
  }

  public byte[] readClient(int len)
  {
    try
    {
      byte[] RC = new byte[len];
      int cnt, data_left;
      byte temp[] = new byte[4096];

      data_left = len;
      while (data_left > 0)
      {
        if (data_left < 4096)
          temp = new byte[data_left];

        cnt = httpServerRequest.ReadClient(temp);
        if (cnt == 0) // no data left to read
          data_left = 0; // exit while loop
        else if (cnt > data_left)
          System.arraycopy(temp, 0, RC, len - data_left, data_left);
        else
          System.arraycopy(temp, 0, RC, len - data_left, cnt);

        data_left -= cnt;
      }

      return RC;
    }
    catch (Exception e)
    {
      ServletExec.logException(e);
      return null;
    }
  }

  public byte writeClient(byte[] data, int len, boolean hdr)
  {
    if (len > data.length)
    {
      System.out.println(ErrorMsg.getMessage("ERR_LEN_MORE_THAN_DATA"));
      return -1;
    }

    // Do a simple call if data[] size is same as len.
    if (data.length == len)
    {
      if (httpServerRequest.WriteClient(data, hdr) == -1)
        return -1;
    }
    else
    // If not then create a smaller array and then call that.
    {
      byte[] temp = new byte[len];
      System.arraycopy(data, 0, temp, 0, len);
      if (httpServerRequest.WriteClient(temp, hdr) == -1)
        return -1;
    }

    return 0;
  }

  public void setConnectionClose(boolean b)
  {
    httpServerRequest.setConnectionClose(b);
  }

  public DotNetSessionData getSessionData()
  {
    return httpServerRequest.getSessionData();
  }

  public void setSessionData(DotNetSessionData data)
  {
    httpServerRequest.setSessionData(data);
  }

  public void invalidateSession()
  {
    httpServerRequest.setSessionData(null);
  }
}
