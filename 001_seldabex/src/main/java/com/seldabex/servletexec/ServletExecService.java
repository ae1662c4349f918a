/*
 * Serves one request from a web-server plug-in interface. Run checks Beta expiry, records the
 * server software string, builds a request line from the method, URI and query, reads up to 48 KB
 * of body for non-GET methods, and passes both to ServletExec.ProcessRequest. When the URI is
 * missing, rsp stays null, so the hard-coded 500 response is written instead. Each method returns
 * 0.
 */
package com.seldabex.servletexec;

import java.text.MessageFormat;

/**
* WAI service entry point.
*/
public final class ServletExecService
{
    /**
     * A raw HTTP/1.0 status line and headers, written before IEMsg.
     */
    private static final String IEMsgHdr = "HTTP/1.0 500 Internal Error\r\nServer: Netscape WAI\r\nContent-type: text/html\r\n\r\n";
    private static final String IEMsg = "Error.  The " +
                                        ProductInfo.PRODUCT_NAME +
                                        " application encountered an unexpected condition which " +
                                        "prevented it from fulfilling the request.";

    /**
     * Upper bound on the body bytes getPostArgs reads; a longer Content-Length is truncated to
     * this.
     */
    private static final int kFirstPostArgs = 49152;     // 48 KB

    private static final String serverInfoStringEnd = " " + ServletExec.AS_INFO;

    private String serverProtocol = null;

    private String instanceName;

    public ServletExecService(String name) {
        instanceName = name;
    }

    public String getServiceInfo() {
        return ProductInfo.PRODUCT_NAME + " WAI " + ServletExec.VERSION;
    }

    /**
     * Builds "METHOD uri?query " or "METHOD uri " with a trailing space; for example GET, "/a" and
     * "x=1" give "GET /a?x=1 ". A missing method is logged and yields null.
     */
    private String getFirstLine(HttpServerRequest request, String uri) {
        String value;
        StringBuffer line = new StringBuffer(1024);

        if ((value = request.getRequestMethod()) != null) {
            line.append(value);
            line.append(" "+uri);
            if ((value = request.getRequestQuery()) != null) {
                line.append("?" + value + " ");
            }
            else {
                line.append(" ");
            }
            return line.toString();
        }
        else {
            Object[] args = {instanceName};
            System.out.println(
            MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_METHOD"), args));
            return null;
        }
    }

    /**
     * Returns null when there is no content-length header, or after logging any exception, such as
     * a non-numeric or negative length. Reads in chunks of up to 4096 bytes: for a length of 10000
     * it reads 4096, 4096, then 1808 into a resized buffer. If ReadClient returns 0, reading stops
     * and the rest of the array stays zero.
     */
    private byte[] getPostArgs(HttpServerRequest request) {
        try {
            String value;

            if ((value = request.getRequestHeader("content-length")) == null) {
                return null;
            }
            int len = Integer.parseInt(value);

            if (len > kFirstPostArgs)
                len = kFirstPostArgs;
            if (ServletExec.debugAS) {
                System.out.println(Constants.DEBUG_AS_HEADER + "reading " + len + " bytes of post args");
            }

            byte[] postargs = new byte[len];
            byte[] temp = new byte[4096];

            int cnt, data_left = len;
            while (data_left > 0) {
                if (data_left < 4096)
                    temp = new byte[data_left];
                cnt = request.ReadClient(temp);
                if (cnt == 0)
                    data_left = 0;            // force end of while loop
                else if (cnt > data_left)
                    System.arraycopy(temp, 0, postargs, (len - data_left), data_left);
                else
                    System.arraycopy(temp, 0, postargs, (len - data_left), cnt);
                data_left -= cnt;
            }
            if (ServletExec.debugAS) {
                System.out.println(Constants.DEBUG_AS_HEADER + "finished reading post args");
            }
            return postargs;
        }
        catch (Exception e) {
            ServletExec.logException(e);
            return null;
        }
    }

    /**
     * Only request lines starting with "GET" skip the body read; every other method, including
     * HEAD, reads it.
     */
    private byte[] processServletRequest(HttpServerRequest request, String uri) {

        String firstLine = getFirstLine(request, uri);
        if (firstLine == null) {
            return null;
        }

        byte[] postargs = null;
        if (!firstLine.startsWith("GET")) {
            postargs = getPostArgs(request);
        }
        return ServletExec.ProcessRequest(firstLine, postargs, request);
    }

    public int Run(HttpServerRequest request) {

        String value;
        byte rsp[] = null;

        // After expiry, only the expiry header and message are sent, and no servlet runs.
        if (Beta.expired()) {
            request.WriteClient(Beta.getExpiredHdr(), true);
            request.WriteClient(Beta.getExpiredMsg(), false);
            return 0;
        }

        // Update the instance to a server specific string
        ServletExec.setServerInfo(request.getServerSoftware() + serverInfoStringEnd);

        // When the URI is present, the method returns 0 right after processing, whatever rsp
        // holds.
        if ((value = request.getRequestURI()) != null) {
            rsp = processServletRequest(request, value);
            return 0;
        }
        else {
            Object[] args = {instanceName};
            System.out.println(
            MessageFormat.format(ErrorMsg.getMessage("ERR_FAILED_TO_GET_URI"), args));
        }

        if (rsp == null || rsp.length == 0) {
            // Couldn't run servlet; send alternate 500 error message.
            request.WriteClient(IEMsgHdr.getBytes(), true);
            request.WriteClient(IEMsg.getBytes(), false);
            return 0;
        }

        // write the response in chunks of at most 4096 bytes
        byte[] buffer = new byte[4096];
        int pos = 0;
        while (pos != rsp.length) {
            int toWrite = rsp.length - pos;
            if (toWrite > 4096) {
                toWrite = 4096;
                System.arraycopy(rsp, pos, buffer, 0, toWrite);
                if (request.WriteClient(buffer, false) == -1) {
                    return 0;
                }
                pos += toWrite;
            }
            else {
                byte[] lastBuf = new byte[toWrite];
                System.arraycopy(rsp, pos, lastBuf, 0, toWrite);
                if (request.WriteClient(lastBuf, false) == -1) {
                    return 0;
                }
                pos += toWrite;
            }
        }
        return 0;
    }
}
