/*
 * Talks to the server with hand-written HTTP/1.0 requests over plain sockets, one connection per
 * request. The port chosen by the test is written into webserver.xml for the child server process
 * and kept in a field that request() reads. The session cookie from the first response is sent
 * with every later request, so the login, the admin home page and the license page all share one
 * session. Progress waits on the server's console line announcing that the built-in web server is
 * listening, before any request is sent.
 */
package peldalin._admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.seldabex.servletexec.SecuritySettings;

/**
 * Sets an admin user with SecuritySettings, runs the built-in web server as its own process and
 * logs in to the admin web application (/servletexec/admin, FORM login through AdminServlet and
 * the compiled login page): a wrong password is sent back to the login page, the right one
 * reaches the admin home page. StopServletExec then stops the server.
 */
public class AdminLoginTest {

    /**
     * Set by the test before the first request() call; request() connects to this port on
     * 127.0.0.1.
     */
    private int port;

    /**
     * head is the request line, optionally followed by extra header lines, with no trailing CRLF.
     * Form headers are appended when a body is given, and an empty line ends the header block.
     * Content-Length uses the character count, which equals the byte count here because the bodies
     * are ASCII encoded as ISO-8859-1. For example, "j_username=boss&j_password=wrong" gives 32.
     */
    private String request(String head, String body) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            if (body != null)
                head += "\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length();
            out.write((head + "\r\n\r\n" + (body == null ? "" : body)).getBytes("8859_1"));
            out.flush();
            InputStream in = s.getInputStream();
            // Reading until end of stream works because an HTTP/1.0 request makes the server close
            // the connection after the response, so the whole response, headers and body, comes
            // back as one string.
            return new String(in.readAllBytes(), "8859_1");
        }
    }

    private static String header(String rsp, String name) {
        // The 4 skips the leading CRLF and the ": " separator. For "Location", the value starts 12
        // characters past the match. Only the first matching header line is read, and the header
        // must be present.
        int start = rsp.indexOf("\r\n" + name + ": ") + name.length() + 4;
        return rsp.substring(start, rsp.indexOf("\r\n", start));
    }

    @Test
    public void adminLogsInWithThePasswordSetBySecuritySettings() throws Exception {
        File home = Files.createTempDirectory("se-home").toFile();
        File data = new File(home, "ServletExecData");
        data.mkdirs();
        SecuritySettings.main(new String[] { data.getPath(), "boss", "s3cret" });
        // Port 0 lets the system pick a free port. The socket is closed immediately so that the
        // server process can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Files.write(new File(data, "webserver.xml").toPath(),
                    ("<web-server><port>" + port + "</port></web-server>").getBytes());

        // The server runs in a separate JVM with the same classpath, pointed at the temporary home
        // and the instance name default. Stderr is merged into stdout so that one reader sees all
        // console output.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                            "-cp", System.getProperty("java.class.path"),
                                            "com.seldabex.servletexec.ServletExecServer",
                                            "-home", home.getPath(), "-name", "default")
            .redirectErrorStream(true).start();
        try {
            BufferedReader console = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // Lines are consumed until the readiness line appears. A null line means the process
            // ended first, which the next assertion reports.
            while ((line = console.readLine()) != null && !line.contains("built-in webserver listening"))
                ;
            assertTrue("the server did not start", line != null);

            String rsp = request("GET /servletexec/admin HTTP/1.0", null);
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 302 ") && header(rsp, "Location").endsWith("/servletexec/admin/login.jsp"));
            // Only the name=value part before the first semicolon is kept, dropping cookie
            // attributes, so it can be sent back as a Cookie header.
            String cookie = "Cookie: " + header(rsp, "Set-Cookie").split(";")[0];
            rsp = request("GET /servletexec/admin/login.jsp HTTP/1.0\r\n" + cookie, null);
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("action=\"j_security_check\""));

            rsp = request("POST /servletexec/admin/j_security_check HTTP/1.0\r\n" + cookie, "j_username=boss&j_password=wrong");
            assertTrue(rsp, header(rsp, "Location").endsWith("/servletexec/admin/login.jsp?failed=true"));
            rsp = request("POST /servletexec/admin/j_security_check HTTP/1.0\r\n" + cookie, "j_username=boss&j_password=s3cret");
            assertTrue(rsp, header(rsp, "Location").endsWith("/servletexec/admin"));
            rsp = request("GET /servletexec/admin HTTP/1.0\r\n" + cookie, null);
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("<title>ServletExec Administration</title>")
                            && rsp.contains("src=\"/servletexec/admin/contents.jsp\""));

            // the licence page (contents.jsp's "license" link) offers the key form; a key that
            // does not decode is refused and the server stays unregistered
            rsp = request("GET /servletexec/admin/register HTTP/1.0\r\n" + cookie, null);
            assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("ACTION=\"/servletexec/admin/SetRegister\"")
                            && rsp.contains("name=\"serial\"") && rsp.contains("name=\"Register\"") && rsp.contains("Not Registered"));
            rsp = request("POST /servletexec/admin/SetRegister HTTP/1.0\r\n" + cookie, "serial=not-a-key&Register=Register");
            assertTrue(rsp, rsp.contains("! Invalid License Key") && rsp.contains("value=\"not-a-key\"") && rsp.contains("Not Registered"));

            // the stop command (003_part) stops the running instance through its port
            Process stop = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                              "-cp", System.getProperty("java.class.path"), "StopServletExec", "-port", "" + port)
                .redirectErrorStream(true).start();
            assertTrue(new String(stop.getInputStream().readAllBytes()).contains("ServletExec has been stopped."));
            // waitFor returns false if the server has not exited within 30 seconds; exit value 0
            // shows that it shut down normally after the stop command.
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, server.exitValue());
        } finally {
            // destroy in finally keeps a failed assertion from leaving the server process running;
            // after a normal exit it has nothing left to stop.
            server.destroy();
        }
    }
}
