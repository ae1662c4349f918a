/*
 * Adapts a request held in an HttpServerRequest to the Request base class. The constructor picks a
 * document directory from the Host header, strips a URL session id and splits the request line
 * into method, URL, query and protocol. Header, address, protocol and I/O methods delegate to the
 * wrapped object. The static root table maps lowercase host names, or "default", to document
 * directories. Body bytes already supplied in postArguments are combined with bytes read from the
 * client up to the content length.
 */
package com.seldabex.servletexec;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public final class WAIRequest extends Request {
	public static Hashtable root = new Hashtable();
	public static Hashtable additionalDocDirs = new Hashtable();

	protected HttpServerRequest waiRequest;

	public WAIRequest(String httpHeader, byte[] postArguments, Object req) {
		waiRequest = (HttpServerRequest) req;
		remoteAddr = null;
		remoteHost = null;
		serverName = null;
		sinput = new SEInputStream(0, this);
		this.postArgs = postArguments;

		info = (ServerHostInfo)ServletExec.serverHosts.get(getServerHost());

		docDir = null;
		String host = getHeader("host");
		if (host != null) {
			host = host.toLowerCase();
			int pos = host.lastIndexOf(':');
			if (pos != -1)
				host = host.substring(0, pos);
			docDir = (String) root.get(host);
		}
		if (docDir == null)
			docDir = (String) root.get("default");

		firstLine = httpHeader;
		ExtractCookies();
		int beginId = firstLine.indexOf(";jsessionid=");
		// 12 is the length of ";jsessionid=", followed by a 27 character session id
		if (beginId != -1 && beginId + 12 + 27 <= firstLine.length()) {
			int endId = beginId + 12 + 27;
			urlSessionId = firstLine.substring(beginId + 12, endId);
			// The id is cut out of the line, so "GET /a;jsessionid=<27 chars>?x=1 HTTP/1.0"
			// becomes "GET /a?x=1 HTTP/1.0".
			firstLine = firstLine.substring(0, beginId) + firstLine.substring(endId);
		}
		// The request line is taken as method, space, URL, space, protocol; the URL is the text
		// between the first two spaces.
		int fsp = firstLine.indexOf(' ');
		int nsp = firstLine.indexOf(' ', fsp + 1);
		method = firstLine.substring(0, fsp);
		url = firstLine.substring(fsp + 1, nsp);
		//patch for proxy
		if ((url.regionMatches(true, 0, "http://", 0, 7))) {
			int start = url.indexOf('/',7);
			if (start != -1) {
				url = url.substring(start);
			}
		}
		//end proxy
		int pos = url.indexOf('?');
		// With pos > 0, a URL that begins with ? keeps all its text as the uri and gets no query
		// string.
		if (pos > 0) {
			uri = url.substring(0, pos);
			queryString = url.substring(pos + 1);
		} else {
			uri = url;
			queryString = null;
		}
		protocol = firstLine.substring(nsp + 1);

		https = waiRequest.isSecure();
		if (isSecure())
			setAttribute("javax.servlet.request.X509Certificate", "");

		setServerPort(waiRequest.getPort());
	}

	public String getRemoteAddr() {
		return waiRequest.getRequestRemoteAddr();
	}

	public String getRemoteHost() {
		return waiRequest.getRequestRemoteHost();
	}

	public String getRemoteUser() {
		// With no Authorization header, the marker "unknown" is cached and reported as null; with
		// the header, the base class works out the user.
		if (remoteUser == null) {
			if (getHeader("authorization") != null) {
				return super.getRemoteUser();
			} else
				remoteUser = "unknown";
		}

		if (remoteUser.equals("unknown"))
			return null;
		else
			return remoteUser;
	}

	public String getServerName() {

		// Computed once and cached; the Host header without its port takes precedence over the
		// host the wrapped request reports.
		if (serverName == null) {
			String host = getHeader("host");
			if (host != null) {
				int pos;
				if ((pos = host.indexOf(':')) != -1)
					serverName = host.substring(0,pos);
				else
					serverName = host;
			} else
				serverName = waiRequest.getHost();
		}
		return serverName;
	}

	public String getProtocol() {
		return waiRequest.getRequestProtocol();
	}

	public long getDateHeader(String header) {
		String httpHeader = getHeader(header);
		if (httpHeader != null) {
			if (header.equalsIgnoreCase("If-Modified-Since")) {
				int pos = httpHeader.indexOf(';');
				if (pos > 0)
					httpHeader = httpHeader.substring(0, pos);
			}
			try {
				return Date.parse(httpHeader);
			} catch (IllegalArgumentException e) {
				ServletExec.logException(e);
			}
		}
		// -1 means the header is absent or could not be parsed.
		return -1;
	}

	public String getHeader(String httpHeader) {
		return waiRequest.getRequestHeader(httpHeader);
	}

	public Enumeration getHeaders(String httpHeader){
		return waiRequest.getRequestHeaders(httpHeader);
	}

	public Enumeration getHeaderNames() {
		return waiRequest.getRequestHeaderNames();
	}

	public int getIntHeader(String httpHeader) {
		String httpHeaderString = getHeader(httpHeader);
		if (httpHeaderString != null)
			return Integer.parseInt(httpHeaderString);
		return -1;
	}

	public String PostArgs() {

		int		len = getContentLength();
		if (len > 0) {
			if (postArgs != null) {
				// Preloaded bytes that cover the content length are returned alone; otherwise only
				// the rest is read, so 100 expected with 60 preloaded reads 40.
				if (len <= postArgs.length)
					return new String(postArgs);

				byte[] b = readClient(len-postArgs.length);
				if (b != null)
					return new String(postArgs) + new String(b);
			} else {
				byte[] b = readClient(len);
				if (b != null)
					return new String(b);
			}
		}
		return null;
	}

	public byte[] readClient(int len) {

		try {
			int		cnt;
			ByteArrayOutputStream	postargs = new ByteArrayOutputStream(Math.min(len, 4096));
			byte[]	temp = new byte [4096];
			int		data_left = len;

			// Reads in chunks of at most 4096 bytes, shrinking the buffer for the last chunk so no
			// more than len bytes are requested.
			while (data_left > 0) {
				if (data_left < 4096)
					temp = new byte [data_left];

				cnt = waiRequest.ReadClient(temp);
				if (cnt == 0)
					data_left = 0; // finish when HttpServer returns 0 length
				else if (cnt > data_left)
					postargs.write(temp, 0, data_left);
				else
					postargs.write(temp, 0, cnt);

				data_left -= cnt;
			}
			return postargs.toByteArray();
		} catch (Exception e) {
			ServletExec.logException(e);
		}
		return null;
	}

	public byte writeClient(byte[] data,int len) {

		if (len > data.length) {
			System.out.println(ErrorMsg.getMessage("ERR_LEN_MORE_THAN_DATA"));
			return -1;
		}

		// A shorter len copies the first len bytes into a new array, since WriteClient takes a
		// whole array; a -1 from it is passed back.
		if (data.length == len) {
			if (waiRequest.WriteClient(data) == -1)
				return -1;
		} else {
			byte[] temp = new byte[len];
			System.arraycopy(data, 0, temp, 0, len);
			if (waiRequest.WriteClient(temp) == -1)
				return -1;
		}
		return 0;
	}
}
