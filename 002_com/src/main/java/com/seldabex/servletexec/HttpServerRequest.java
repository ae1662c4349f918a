/*
 * Serves one connector connection on its own thread. After an IP allow-list check, it repeatedly
 * reads a request header block and an info block from the socket, parses them into fields, hands
 * itself to the shared service, then writes a DONE byte and clears per-request state. Servlet code
 * reads post data and writes responses through ReadClient and WriteClient, which use a command
 * byte followed, where needed, by a four-byte big-endian length. The static service and allow
 * fields are shared by every instance and must be set before any instance is built, since the
 * constructor starts the thread.
 */
package com.seldabex.servletexec;

public class HttpServerRequest extends java.lang.Thread {

	private static final String ForbiddenHdr =
		"HTTP/1.0 403 Forbidden\r\n" +
		"Server: ServletExecApache\r\n" +
		"Content-type: text/html\r\n\r\n";

  	/**
  	 * Number of post bytes (49152) that ReadClient reads without asking the connector first; once
  	 * bytesRead reaches it, each read sends a READ_POST_ARGS command first.
  	 */
  	private static final int FIRST_POST_ARGS = 4096 * 12;

  	/**
  	 * Command bytes written to the connector: SEND_RESPONSE frames response data, READ_POST_ARGS
  	 * asks for more post data, GET_CERT asks for the client certificate and DONE ends a request.
  	 */
  	private static final byte SEND_RESPONSE = 0;
	private static final byte READ_POST_ARGS = 1;
  	private static final byte GET_CERT = 2;
	private static final byte DONE = 3;

  	/**
  	 * Shared by every instance: run checks the peer against allow and calls service.Run for each
  	 * request, so both must be assigned before the first constructor call.
  	 */
  	public static ServletExecService service;
  	public static int[] allow;

	protected java.net.Socket resSocket;
	protected java.io.BufferedInputStream input;
	protected java.io.OutputStream output;

	private java.lang.String method;
	protected java.lang.String url;
	private java.lang.String uri;
	private java.lang.String queryString;
	private java.lang.String protocol;

	private java.lang.String host;
	private int port;
	private java.lang.String software;
	private boolean secure;
	public java.lang.String getHost() { return host; }
	public int getPort() { return port; }
	public java.lang.String getServerSoftware() { return software; }
	public boolean isSecure() { return secure; }

	/**
	 * Parallel lists in arrival order: the name at index i pairs with the value at index i, and a
	 * repeated name is kept as a separate entry.
	 */
	private java.util.ArrayList headerNames = new java.util.ArrayList(7);
	private java.util.ArrayList headerValues = new java.util.ArrayList(7);

	private java.lang.String remoteAddr;
	private java.lang.String remoteHost;

	/**
	 * contentLength comes from the Content-Length header; bytesRead counts post bytes already
	 * handed out by ReadClient, which caps each read at contentLength - bytesRead.
	 */
	protected int contentLength = 0;
	protected int bytesRead = 0;

	public HttpServerRequest(java.net.Socket s) {
		setName("ServletExec: HttpServerRequest");
		this.resSocket = s;
		// start comes last, after resSocket is set, so run sees the socket.
		start();
	}

	/**
	 * Clears only the header lists and post counters between requests; method, uri, remote and
	 * server fields stay until the next ParseHeader and ParseInfo overwrite them.
	 */
	public void reset() {
		setName("ServletExec: HttpServerRequest");

		// Reset the header names and values.
		headerNames.clear();
		headerValues.clear();

		contentLength = 0;		
		bytesRead = 0;
	}

	public void run() {
		try {
			this.input = new java.io.BufferedInputStream(resSocket.getInputStream());
			this.output = resSocket.getOutputStream();
	
			if (AdminServlet.allowIP(resSocket, allow)) {
				// Runs until reading the next request fails
				while (true) {
					// Parse request headers
					ParseHeader(getHeader(input));

					// Parse request information headers
					ParseInfo(getHeader(input));

					if (ServletExec.debugAS)
						System.out.println("ServletExec(DEBUG-AS): start processing request");

					// Now execute the service request
					service.Run(this);
					if (ServletExec.debugAS)
						System.out.println("ServletExec(DEBUG-AS): end processing request");

					// A single unframed DONE byte tells the connector the response is complete;
					// reset must follow so this request's headers are not seen by the next.
					output.write(DONE);
					reset();
				}
			}
			else {
				java.lang.String msg = ForbiddenHdr + "Requests from " +
					resSocket.getInetAddress().getHostAddress() +
					" are not allowed.";
				// Sent through WriteClient, so the refusal is framed like any other response.
				WriteClient(msg.getBytes());
			}

		} catch (Exception e) {
		} catch (Error e) {
		} finally {

			// Close the client socket
			try {
				// Runs on every exit path, including the failed read that ends the request loop.
				resSocket.close();
			} catch (java.io.IOException ioe) {
				ServletExec.logException(ioe);
			}

		}
	}

	/**
	 * Reads one byte at a time, each stored as the char of the same value, until a line feed
	 * follows an earlier line feed with only carriage returns in between; it returns the block
	 * including both. For "A\r\n\r\n", the first \n sets gotCR, the \r keeps it, and the second \n
	 * returns the whole text. At end of stream it returns null, even if bytes were buffered.
	 */
	protected java.lang.String getHeader(java.io.InputStream input)
		throws java.io.IOException {
		int c;
		boolean gotCR = false;
		StringBuffer buf = new StringBuffer(1024);

		// A block ends at two line feeds, with only carriage returns between them
		while ((c = input.read()) != -1) {

			switch (c) {
				case '\n' :
					if (gotCR) {
						buf.append((char) c);
						return buf.toString();
					}
					gotCR = true;
					break;
				// continue leaves gotCR as it was, so CR-LF line endings still end the block at a
				// blank line.
				case '\r' :
					buf.append((char) c);
					continue;
				default :
					gotCR = false;
					break;
			}
			buf.append((char) c);
		}

		if (buf.toString().length() > 0) {
			System.out.println("ServletExec(DEBUG): getHeader() is about to return null even though something was read from the InputStream.");
			System.out.println("ServletExec(DEBUG): The value that was read = [" + buf.toString() + ']');
		}

		return null;
	}

	/**
	 * Splits on CR and LF, so blank lines vanish. The first token is the request line, and each
	 * later token whose colon is past its first character becomes a header.
	 */
	protected void ParseHeader(java.lang.String header) {
		java.util.StringTokenizer st = new java.util.StringTokenizer(header, "\r\n");

		java.lang.String firstLine = st.nextToken();

		while (st.hasMoreTokens()) {
			java.lang.String field = st.nextToken();

			int pos = field.indexOf(':');
			if (pos > 0) {
				java.lang.String name = field.substring(0, pos);
				// Skips the colon and the one character after it, so "Host: a" yields the value
				// "a".
				java.lang.String value = field.substring(pos + 2);
				headerNames.add(name);
				headerValues.add(value);

				if (ServletExec.debugAS)
					System.out.println("ServletExec(DEBUG-AS): request header [" + name + "] = [" + value + "]");

				if (name.equalsIgnoreCase("content-length")) {
					try {
						// An unparseable length leaves contentLength at its reset value of 0.
						contentLength = Integer.parseInt(value);
					} catch (NumberFormatException x) {
						// ignore
					}
				}
			}
		}

		// extract method, url and protocol from first line
		int fsp = firstLine.indexOf(' ');
		// For "GET /a?b=1 HTTP/1.0", fsp is 3 and nsp is 10, giving method GET, url /a?b=1, uri
		// /a, query b=1 and protocol HTTP/1.0.
		int nsp = firstLine.indexOf(' ', fsp + 1);
		method = firstLine.substring(0, fsp);
		url = firstLine.substring(fsp + 1, nsp);

		int pos = url.indexOf('?');
		// A '?' at index 0 does not split the url; with no split, queryString is null.
		if (pos > 0) {
			uri = url.substring(0, pos);
			queryString = url.substring(pos + 1);
		} else {
			uri = url;
			queryString = null;
		}

		protocol = firstLine.substring(nsp + 1);

		if (ServletExec.debugAS)
			System.out.println("ServletExec(DEBUG-AS): request [" + method + "],[" + url + "],[" + protocol + "]");
	}

	/**
	 * Takes six lines in fixed order: remote address, remote host, server host, port, server
	 * software and secure flag. A missing line gets a default, logs a message naming it and marks
	 * the block bad. Because the tokenizer skips empty lines, one empty line shifts the later
	 * values up one slot.
	 */
	private void ParseInfo(java.lang.String header) {
		java.util.StringTokenizer st = new java.util.StringTokenizer(header, "\r\n");
		boolean badInfo = false;

		if (st.hasMoreTokens())
			remoteAddr = st.nextToken();
		else {
			remoteAddr = "UNKNOWN";
			Object[] args = new Object[1];
			args[0] = "remoteAddr";
			System.out.println(java.text.MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"), args));
			badInfo = true;
		}

		if (st.hasMoreTokens())
			remoteHost = st.nextToken();
		else {
			remoteHost = "UNKNOWN";
			Object[] args = new Object[1];
			args[0] = "remoteHost";
			System.out.println(java.text.MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"), args));
			badInfo = true;
		}

		if (st.hasMoreTokens())
			host = st.nextToken();
		else {
			host = "UNKNOWN";
			Object[] args = new Object[1];
			args[0] = "host";
			System.out.println(java.text.MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"), args));
			badInfo = true;
		}

		if (st.hasMoreTokens()) {
			java.lang.String portStr = st.nextToken();
			try {
				port = Integer.parseInt(portStr);
			} catch (java.lang.Exception x) {
				// A port line that is present but unparseable falls back to 80 without marking the
				// block bad.
				port = 80;
			}
		} else {
			port = 80;
			Object[] args = new Object[1];
			args[0] = "port";
			System.out.println(java.text.MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"), args));
			badInfo = true;
		}

		if (st.hasMoreTokens())
			software = st.nextToken();
		else {
			software = "UNKNOWN";
			Object[] args = new Object[1];
			args[0] = "software";
			System.out.println(java.text.MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"), args));
			badInfo = true;
		}

		if (st.hasMoreTokens()) {
			java.lang.String secureStr = st.nextToken();
			// Only "true", in any letter case, sets secure; any other text means false.
			if (secureStr.equalsIgnoreCase("true"))
				secure = true;
			else
				secure = false;
		} else {
			secure = false;
			Object[] args = new Object[1];
			args[0] = "secure";
			System.out.println(java.text.MessageFormat.format(ErrorMsg.getMessage("ERR_MISSING_INFO_HDR"), args));
			badInfo = true;
		}

		if (badInfo) {
			System.out.println("ERROR - bad info header: [" + header + "]");
		}

		if (ServletExec.debugAS) {
			System.out.println("ServletExec(DEBUG-AS): request info [remoteAddr] = [" + remoteAddr + "]");
			System.out.println("ServletExec(DEBUG-AS): request info [remoteHost] = [" + remoteHost + "]");
			System.out.println("ServletExec(DEBUG-AS): request info [host] = [" + host + "]");
			System.out.println("ServletExec(DEBUG-AS): request info [port] = [" + port + "]");
			System.out.println("ServletExec(DEBUG-AS): request info [software] = [" + software + "]");
			System.out.println("ServletExec(DEBUG-AS): request info [secure] = [" + secure + "]");
		}
	}

	/**
	 * Returns the value of the first header whose name matches regardless of case, or null if none
	 * does.
	 */
	public java.lang.String getRequestHeader(java.lang.String header) {
		int size = headerNames.size();
		if (size == 0)
			return null;

		for (int i = 0; i < size; i++) {
			if (((java.lang.String) headerNames.get(i)).equalsIgnoreCase(header)) {
				return (java.lang.String) headerValues.get(i);
			}
		}

		return null;
	}

	/**
	 * Collects every matching value in arrival order; an empty enumeration means no such header.
	 */
	public java.util.Enumeration getRequestHeaders(java.lang.String headerName) {
		java.util.Vector values = new java.util.Vector();

		int size = headerNames.size();

		for (int i = 0; i < size; i++) {
			if (((java.lang.String) headerNames.get(i)).equalsIgnoreCase(headerName))
				values.addElement((java.lang.String) headerValues.get(i));
		}
		return values.elements();
	}

	public java.util.Enumeration getRequestHeaderNames() {
		// Copies the names into a new Vector, so a repeated name appears once per occurrence and a
		// later clear leaves this enumeration unchanged.
		return (new java.util.Vector(headerNames)).elements();
	}

	public java.lang.String getRequestMethod() {
		return method;
	}

	public java.lang.String getRequestURI() {
		return uri;
	}

	public java.lang.String getRequestQuery() {
		return queryString;
	}
	
	public java.lang.String getRequestProtocol() {
		return protocol;
	}
	
	public java.lang.String getRequestRemoteAddr() {
		return remoteAddr;
	}
	
	public java.lang.String getRequestRemoteHost() {
		return remoteHost;
	}
	
	/**
	 * Fills buffer with post data, capped at what remains of contentLength, and returns the number
	 * of bytes stored, or 0 after any exception. Example: with contentLength 100, bytesRead 60 and
	 * a 64-byte buffer, left becomes 40, so at most 40 bytes land at the start of buffer.
	 */
	public int ReadClient(byte[] buffer) {
		int num, left, len;

		try {
			num = 0;
			left = buffer.length;

			if (ServletExec.debugAS)
				System.out.println("ServletExec(DEBUG-AS): retrieving " + left + " bytes of post args");

			// Ensure we don't read past the
			// end of this request's content

			if ((this.bytesRead + left) > this.contentLength) {
				left = this.contentLength - this.bytesRead;
			}
			len = left;

			// Past the first block of post data, each further chunk
			// is requested from the connector explicitly
			if (this.bytesRead >= FIRST_POST_ARGS) {
				// The request carries the full buffer length as a big-endian count, not the capped
				// len.
				byte[] c = new byte[5];

				c[0] = READ_POST_ARGS;
				c[1] = (byte) (buffer.length >>> 24);
				c[2] = (byte) (buffer.length >>> 16);
				c[3] = (byte) (buffer.length >>> 8);
				c[4] = (byte) (buffer.length);

				output.write(c);
			}

			while (left > 0) {
				// Reading at offset len - left fills the buffer in order across partial reads; end
				// of stream stops early, and the short count is returned.
				num = input.read(buffer, len - left, left);
				if (num == -1)
					break;
				left -= num;
			}

			if (ServletExec.debugAS)
				System.out.println("ServletExec(DEBUG-AS): finished retrieving post args");
			
			// only update this guy after the read has completed
			this.bytesRead += (len - left);	

			return len - left;
		} catch (Exception e) {
		} catch (Error e) {
		}

		// Some error on trying to read evaluates to zero bytes read
		return 0;
	}

	/**
	 * Frames the whole buffer as one SEND_RESPONSE message and writes it in a single call; a
	 * 300-byte buffer goes out as 0, 0, 0, 1, 44 followed by the 300 bytes. Returns 1 on success
	 * and -1 after any exception.
	 */
	public int WriteClient(byte[] buffer) {
		try {
			if (ServletExec.debugAS)
				System.out.println("ServletExec(DEBUG-AS): writing " + buffer.length + " bytes of response");

			byte[] c = new byte[5 + buffer.length];

			c[0] = SEND_RESPONSE;
			c[1] = (byte) (buffer.length >>> 24);
			c[2] = (byte) (buffer.length >>> 16);
			c[3] = (byte) (buffer.length >>> 8);
			c[4] = (byte) (buffer.length);

			System.arraycopy(buffer, 0, c, 5, buffer.length);

			output.write(c);

			if (ServletExec.debugAS)
				System.out.println("ServletExec(DEBUG-AS): finished writing response data");
		} catch (Exception e) {
			return -1;
		} catch (Error e) {
			return -1;
		}

		return 1;
	}

   /**
    * Reply buffer, filled from its start by each certificate request; only the bytes of the
    * current reply are used.
    */
   final byte[] buffer = new byte[4192];
   /**
    * Sends a lone GET_CERT byte, then reads the reply into buffer until its last five bytes are
    * "&END&". The returned text keeps that marker at its end. An empty string means end of stream,
    * a full buffer, or a reply holding only the marker. After an exception it prints the trace and
    * returns whatever bytes had arrived.
    */
   public java.lang.String getClientCertificate() {
        System.out.println(StatusMsg.getMessage("RTRV_CLIENT_CERT"));
        int num = 0;
		byte crt[] = new byte[1];
		crt[0]=GET_CERT;
        
		try {
		output.write(crt);

		// The reply may arrive in several reads; it ends with "&END&".
		boolean done = false;
		while (!done) {
			int read = input.read(buffer, num, buffer.length - num);
			// The full-buffer test runs after a read, so a reply longer than 4192 bytes ends in an
			// empty string.
			if (read == -1 || num == buffer.length)  {
				return "";
			}
			num += read;
			done = num >= 5 && new java.lang.String(buffer, num - 5, 5).equals("&END&");
		}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Converts only the num bytes read, using the platform default charset. "&END&" alone
		// means no certificate.
		java.lang.String s = new java.lang.String(buffer, 0, num);
		if (s.equals("&END&"))
			return "";
		return s;
	}

}
