/*
 * Stand-in for the web server's native adapter: the plug-in a web server loads to hand its
 * requests to the ServletExec adapter listener (java ServletExec -port ...). It takes a plain
 * HTTP request, forwards it in the adapter's form that HttpServerRequest reads (the request
 * head, then an info block of lines - remote address, remote host, remote port, server host,
 * server port, server software, secure, remote user, realPath=, pathInfo= - ended by a blank
 * line, then the body) and answers the listener's commands (a command byte, then a 4-byte
 * big-endian length and data where the command has data) until DONE: the response bytes go to
 * the HTTP client, GET_REAL_PATH is answered from the document root, READ_POST_ARGS with the
 * next part of the body, GET_CERT with no certificate.
 */
package com.seldabex.adapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class AdapterClient
{
    // commands written by the listener
    private static final int SEND_RESPONSE = 0;
    private static final int READ_POST_ARGS = 1;
    private static final int GET_CERT = 2;
    private static final int DONE = 3;
    private static final int LEARN_NEW_ALIAS_CACHE = 4;
    private static final int GET_REAL_PATH = 5;

    // the listener reads this much of the body before it asks for more
    private static final int FIRST_POST_ARGS = 49152;

    private String seHost;
    private int sePort;
    private String docRoot;
    private String software = "AdapterStandIn/1.0";

    public AdapterClient(String seHost, int sePort, String docRoot)
    {
        this.seHost = seHost;
        this.sePort = sePort;
        this.docRoot = docRoot;
    }

    /**
     * Reads one plain HTTP request from in, forwards it to the listener and writes the plain
     * HTTP response to out.
     */
    public void forward(InputStream in, OutputStream out, String remoteAddr, int remotePort,
                        int serverPort) throws IOException
    {
        String head = readHead(in);
        if (head == null)
            return;

        String[] lines = head.split("\r\n");
        String host = "localhost";
        int contentLength = 0;
        StringBuffer request = new StringBuffer(lines[0]).append("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int pos = lines[i].indexOf(':');
            if (pos <= 0)
                continue;
            String name = lines[i].substring(0, pos).trim();
            String value = lines[i].substring(pos + 1).trim();
            // the listener takes the value from two characters after the colon
            request.append(name).append(": ").append(value).append("\r\n");
            if (name.equalsIgnoreCase("content-length"))
                contentLength = Integer.parseInt(value);
            else if (name.equalsIgnoreCase("host"))
                host = value.indexOf(':') > 0 ? value.substring(0, value.indexOf(':')) : value;
        }
        request.append("\r\n");

        byte[] body = new byte[contentLength];
        new DataInputStream(in).readFully(body);

        StringBuffer info = new StringBuffer();
        info.append(remoteAddr).append("\r\n");
        info.append(remoteAddr).append("\r\n");
        info.append(remotePort).append("\r\n");
        info.append(host).append("\r\n");
        info.append(serverPort).append("\r\n");
        info.append(software).append("\r\n");
        info.append("false").append("\r\n");
        info.append("null").append("\r\n");
        info.append("realPath=null").append("\r\n");
        info.append("pathInfo=com.nac.null").append("\r\n");
        info.append("\r\n");

        Socket se = new Socket(seHost, sePort);
        try {
            OutputStream seOut = se.getOutputStream();
            DataInputStream seIn = new DataInputStream(new BufferedInputStream(se.getInputStream()));
            seOut.write(request.toString().getBytes("8859_1"));
            seOut.write(info.toString().getBytes("8859_1"));
            int sent = Math.min(body.length, FIRST_POST_ARGS);
            seOut.write(body, 0, sent);
            seOut.flush();

            int command;
            while ((command = seIn.read()) != -1 && command != DONE) {
                switch (command) {
                case SEND_RESPONSE:
                    out.write(readBlock(seIn));
                    break;
                case READ_POST_ARGS:
                    int n = Math.min(seIn.readInt(), body.length - sent);
                    seOut.write(body, sent, n);
                    seOut.flush();
                    sent += n;
                    break;
                case GET_CERT:
                    seOut.write("&END&".getBytes("8859_1"));
                    seOut.flush();
                    break;
                case LEARN_NEW_ALIAS_CACHE:
                    // this stand-in keeps no alias cache
                    break;
                case GET_REAL_PATH:
                    String uri = new String(readBlock(seIn), "8859_1");
                    String path = new File(docRoot, uri.substring(1)).getPath();
                    seOut.write((path + "\r\n\r\n").getBytes("8859_1"));
                    seOut.flush();
                    break;
                default:
                    throw new IOException("unknown command from the listener: " + command);
                }
            }
            out.flush();
        }
        finally {
            se.close();
        }
    }

    private static byte[] readBlock(DataInputStream in) throws IOException
    {
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return data;
    }

    // the request line and headers, up to the blank line
    private static String readHead(InputStream in) throws IOException
    {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            buf.write(c);
            String s = buf.toString("8859_1");
            if (s.endsWith("\r\n\r\n") || s.endsWith("\n\n"))
                return s.trim().replace("\r\n", "\n").replace("\n", "\r\n");
        }
        return null;
    }

    /**
     * Listens for plain HTTP on a port and forwards each request to the listener:
     * AdapterClient -port P -se host:port -root dir
     */
    public static void main(String[] args) throws IOException
    {
        int port = 80;
        String seHost = "127.0.0.1";
        int sePort = 8888;
        String root = ".";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-port"))
                port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("-se")) {
                int pos = args[i + 1].lastIndexOf(':');
                seHost = args[i + 1].substring(0, pos);
                sePort = Integer.parseInt(args[i + 1].substring(pos + 1));
            }
            else if (args[i].equals("-root"))
                root = args[i + 1];
        }
        final AdapterClient adapter = new AdapterClient(seHost, sePort, root);
        final int serverPort = port;
        ServerSocket listen = new ServerSocket(port);
        System.out.println("adapter stand-in listening on port " + port + ", forwarding to "
                           + seHost + ":" + sePort);
        while (true) {
            final Socket s = listen.accept();
            new Thread() {
                public void run() {
                    try {
                        adapter.forward(s.getInputStream(), s.getOutputStream(),
                                        s.getInetAddress().getHostAddress(), s.getPort(), serverPort);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    finally {
                        try { s.close(); } catch (IOException e) { }
                    }
                }
            }.start();
        }
    }
}
