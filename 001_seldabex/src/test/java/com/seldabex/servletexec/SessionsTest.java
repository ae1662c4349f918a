package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the built-in web server as its own process with the sample web application, its session
 * page (sessions/session.jsp: counts the visits of a session, prints response.encodeURL of
 * itself, takes ?timeout=SECONDS, ?invalidate, ?object, which stores a plain Object, and ?list,
 * which stores a list holding one) and a session-config that invalidates every second and keeps
 * one session in memory, swapping the others to disk every second. The application's session
 * extensions are enabled in ServletExecData/default/application.xml.
 */
public class SessionsTest {

    private static Process server;
    private static int port;
    private static File home;

    /**
     * Deploys the sample application with the session page and the given web.xml (a test
     * resource), enables its session extensions and starts the built-in web server on a free
     * port.
     */
    static Process startServer(File home, String webXml, List<String> vmArgs) throws Exception {
        File app = new File(home, "webapps/default/sample");
        AdapterListenerTest.deploySample(app.getParentFile());
        Files.copy(Paths.get(SessionsTest.class.getResource("/sessions/session.jsp").toURI()),
                   new File(app, "session.jsp").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get(SessionsTest.class.getResource(webXml).toURI()),
                   new File(app, "WEB-INF/web.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
        new File(home, "ServletExecData/default").mkdirs();
        Files.copy(Paths.get(SessionsTest.class.getResource("/sessions/application.xml").toURI()),
                   new File(home, "ServletExecData/default/application.xml").toPath());
        port = AdapterListenerTest.freePort();
        Files.write(new File(home, "ServletExecData/webserver.xml").toPath(),
                    ("<web-server><port>" + port + "</port></web-server>").getBytes());
        return launch(home, vmArgs);
    }

    /** Starts the built-in web server on home; returns once it listens. */
    static Process launch(File home, List<String> vmArgs) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.addAll(vmArgs);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"),
                           "com.seldabex.servletexec.ServletExecServer", "-home", home.getPath(), "-name", "default"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        BufferedReader console = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = console.readLine()) != null && !line.contains("built-in webserver listening"))
            ;
        assertTrue("the server did not start", line != null);
        // keep draining the console so the server never blocks on it
        Thread drain = new Thread(() -> { try { while (console.readLine() != null) ; } catch (Exception e) { } });
        drain.setDaemon(true);
        drain.start();
        return p;
    }

    static void stopServer(Process p) throws Exception {
        try {
            assertTrue(request("SHUTDOWN / HTTP/1.0").contains("will be shutdown"));
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        } finally {
            p.destroy();
        }
    }

    static String request(String head) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write((head + "\r\n\r\n").getBytes("8859_1"));
            out.flush();
            InputStream in = s.getInputStream();
            return new String(in.readAllBytes(), "8859_1");
        }
    }

    /** GET uri, sending the session cookie when id is not null. */
    static String get(String uri, String id) throws Exception {
        return request("GET " + uri + " HTTP/1.0" + (id == null ? "" : "\r\nCookie: JSESSIONID=" + id));
    }

    /** The session id the response sets in its cookie, or null. */
    static String cookie(String rsp) {
        int start = rsp.indexOf("JSESSIONID=");
        return start == -1 ? null : rsp.substring(start + 11, rsp.indexOf(';', start));
    }

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("se-home").toFile();
        server = startServer(home, "/sessions/web.xml", List.of());
    }

    @AfterClass
    public static void stop() throws Exception {
        stopServer(server);
    }

    @Test
    public void keepsTheSessionByCookieAndByUrlRewriting() throws Exception {
        // a new session is offered both ways: a cookie and the id in the encoded URL
        String rsp = get("/sample/session.jsp", null);
        String id = cookie(rsp);
        assertTrue(rsp, id != null && rsp.endsWith("visit 1 session.jsp;jsessionid=" + id + "\n"));

        // back by cookie: the session now uses cookies, so URLs are left as they are
        rsp = get("/sample/session.jsp", id);
        assertTrue(rsp, rsp.endsWith("visit 2 session.jsp\n") && cookie(rsp) == null);

        // another session back by the rewritten URL: it keeps rewriting and sets no cookie
        String other = cookie(get("/sample/session.jsp", null));
        rsp = get("/sample/session.jsp;jsessionid=" + other, null);
        assertTrue(rsp, rsp.endsWith("visit 2 session.jsp;jsessionid=" + other + "\n") && cookie(rsp) == null);
    }

    @Test
    public void invalidationAndTimeoutEndTheSession() throws Exception {
        String id = cookie(get("/sample/session.jsp?invalidate", null));
        assertTrue(get("/sample/session.jsp", id).contains("visit 1 "));

        id = cookie(get("/sample/session.jsp?timeout=1", null));
        String kept = cookie(get("/sample/session.jsp", null));
        Thread.sleep(4000);
        assertTrue(get("/sample/session.jsp", id).contains("visit 1 "));
        assertTrue(get("/sample/session.jsp", kept).contains("visit 2 "));
    }

    @Test
    public void swapsIdleSessionsToDiskAndBack() throws Exception {
        String older = cookie(get("/sample/session.jsp", null));
        get("/sample/session.jsp", null);
        // only one session stays in memory: the older one goes to the application's swap folder
        File swapped = new File(home, "ServletExecData/default/sample/sessionSwap/" + older + ".data");
        for (int i = 0; i < 50 && !swapped.exists(); i++)
            Thread.sleep(100);
        assertTrue(swapped.exists());

        assertTrue(get("/sample/session.jsp", older).contains("visit 2 "));
        assertFalse(swapped.exists());

        // at shutdown the sessions are kept in the swap folder; the next start takes them back
        stopServer(server);
        server = launch(home, List.of());
        assertTrue(get("/sample/session.jsp", older).contains("visit 3 "));
    }
}
