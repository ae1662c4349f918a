/*
 * Starts the built-in web server as a child process on a temporary home holding the sample
 * application, a default-app root with a few files and a second virtual server vs.test, and talks
 * to it with raw HTTP/1.0 requests. start writes webserver.xml and servletexec.xml, launches the
 * process and reads its console until the listening line reports the expected port. The shared
 * process serves the first four tests, and stop sends SHUTDOWN and expects exit code 0. The last
 * two tests start their own processes, one with SSL from a fresh keystore and one BlueDragon from
 * a properties file, and each stops its process with SHUTDOWN.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the built-in web server as its own process (java com.seldabex.servletexec.ServletExecServer
 * -home H -name default) with the sample web application deployed, its port set in
 * ServletExecData/webserver.xml and a second virtual server in ServletExecData/servletexec.xml,
 * asks it for pages over plain HTTP and stops it with SHUTDOWN.
 */
public class ServletExecServerTest {

    /**
     * Port read from the generated webserver.xml; every request helper connects to it.
     */
    private static int port;
    private static Process server;

    @BeforeClass
    public static void start() throws Exception {
        File home = Files.createTempDirectory("se-home").toFile();
        AdapterListenerTest.deploySample(new File(home, "webapps/default"));
        // default-app is the root of the default virtual server, so its files are served at
        // /hello.html, /slow.jsp and /style.css.
        File defaultApp = new File(home, "webapps/default/default-app");
        defaultApp.mkdirs();
        Files.write(new File(defaultApp, "hello.html").toPath(), "<p>hello</p>".getBytes());
        // Each request for this JSP holds a worker for about three seconds, which the concurrency
        // test needs to keep all its requests in flight together.
        Files.write(new File(defaultApp, "slow.jsp").toPath(), "<% Thread.sleep(3000); %>slept".getBytes());
        Files.write(new File(defaultApp, "style.css").toPath(), "p { }".getBytes());
        File vsApp = new File(home, "webapps/vs.test/default-app");   // the root of virtual server vs.test
        vsApp.mkdirs();
        Files.write(new File(vsApp, "vs.txt").toPath(), "virtual server page".getBytes());
        port = AdapterListenerTest.freePort();
        new File(home, "ServletExecData").mkdirs();
        Files.write(new File(home, "ServletExecData/webserver.xml").toPath(),
                    ("<web-server><port>" + port + "</port></web-server>").getBytes());
        // Lists both virtual servers; vs.test serves from webapps/vs.test/default-app.
        Files.write(new File(home, "ServletExecData/servletexec.xml").toPath(),
                    ("<servletexec><virtual-server><name>default</name></virtual-server>"
                     + "<virtual-server><name>vs.test</name></virtual-server></servletexec>").getBytes());

        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                    "-cp", System.getProperty("java.class.path"),
                                    "com.seldabex.servletexec.ServletExecServer",
                                    "-home", home.getPath(), "-name", "default")
            .redirectErrorStream(true).start();
        // The console must be read line by line until the listening line; if the process ends
        // first, line is null and the assertion fails.
        BufferedReader console = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line;
        while ((line = console.readLine()) != null && !line.contains("built-in webserver listening"))
            ;
        // The listening line must end with the configured port and say SSL is disabled.
        assertTrue("the server did not start", line != null && line.endsWith("port " + port + " with SSL disabled"));
    }

    @AfterClass
    public static void stop() throws Exception {
        try {
            assertTrue(request("SHUTDOWN / HTTP/1.0").contains("will be shutdown"));
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
            // exitValue is read only after waitFor returned true, so the process has already
            // ended.
            assertEquals(0, server.exitValue());
        } finally {
            server.destroy();
        }
    }

    private static String request(String head) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write((head + "\r\n\r\n").getBytes("8859_1"));
            out.flush();
            return new String(s.getInputStream().readAllBytes(), "8859_1");
        }
    }

    @Test
    public void servesTheSampleApplicationOverHttp() throws Exception {
        String rsp = request("GET /hello.html HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("<p>hello</p>"));
        rsp = request("GET /sample/hello HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("Hello, world! visit 1"));
        int start = rsp.indexOf("JSESSIONID=");
        // Sends back only the JSESSIONID name=value pair, so the same session is found and the
        // counter reaches 2.
        rsp = request("GET /sample/hello HTTP/1.0\r\nCookie: " + rsp.substring(start, rsp.indexOf(';', start)));
        assertTrue(rsp, rsp.endsWith("Hello, world! visit 2"));
        rsp = request("GET /sample/sum.jsp HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.trim().endsWith("1 + 2 = 3"));
        rsp = request("GET /sample/missing.html HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 404 "));
    }

    /**
     * Each of the three requests must get a reply; the 10 second timeout fails the test if one
     * hangs.
     */
    @Test(timeout = 10000)
    public void flushLogsWantsTheAdminUsersPassword() throws Exception {
        // each flush request gets a reply: 403 without the admin user's password, 200 with it
        String rsp = request("GET /servletexec/admin?FLUSHLOGS&username=admin&password=wrong HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.0 403 "));
        rsp = request("GET /servletexec/admin?FLUSHLOGS&username=nobody&password= HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.0 403 "));
        // For admin an empty password is accepted, while a wrong password and an unknown user are
        // both refused.
        rsp = request("GET /servletexec/admin?FLUSHLOGS&username=admin&password= HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.0 200 "));
    }

    @Test
    public void servesStaticFilesFromEachVirtualServersRoot() throws Exception {
        String rsp = request("GET /style.css HTTP/1.0");
        // Content-Type comes from the file extension: .css gives text/css and .txt gives
        // text/plain.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("Content-Type: text/css\r\n") && rsp.endsWith("p { }"));
        // The Host header selects virtual server vs.test; without it the default server answers
        // 404 because vs.txt exists only under vs.test.
        rsp = request("GET /vs.txt HTTP/1.0\r\nHost: vs.test");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("Content-Type: text/plain\r\n") && rsp.endsWith("virtual server page"));
        rsp = request("GET /vs.txt HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 404 "));
    }

    @Test
    public void unregisteredInstanceServesFiveRequestsAtATime() throws Exception {
        assertTrue(request("GET /slow.jsp HTTP/1.0").endsWith("slept"));   // compiled once before the run
        // Seven threads start all seven requests at once; each takes about three seconds, so all
        // are active at the same moment.
        ExecutorService pool = Executors.newFixedThreadPool(7);
        List<Future<String>> replies = new ArrayList<Future<String>>();
        for (int i = 0; i < 7; i++)
            replies.add(pool.submit(() -> request("GET /slow.jsp HTTP/1.0")));
        int served = 0, refused = 0;
        for (Future<String> reply : replies) {
            // Waits at most 60 seconds per reply; a reply that is neither 200 nor 503 is counted
            // nowhere and makes the count asserts fail.
            String rsp = reply.get(60, TimeUnit.SECONDS);
            if (rsp.startsWith("HTTP/1.1 200 "))
                served++;
            else if (rsp.startsWith("HTTP/1.1 503 "))
                refused++;
        }
        pool.shutdown();
        // Five requests are served and two refused with 503.
        assertEquals(5, served);
        assertEquals(2, refused);
        // After the burst the server still answers, so the refused requests left it working.
        assertTrue(request("GET /hello.html HTTP/1.0").startsWith("HTTP/1.1 200 "));
    }

    @Test
    public void servesAPageOverHttpsWithTheKeyStoreNamedInWebserverXml() throws Exception {
        // A separate home and process keep the SSL server apart from the shared plain-HTTP one.
        File home = Files.createTempDirectory("se-ssl").toFile();
        File keyStore = new File(home, "ServletExecData/test.keystore");
        new File(home, "ServletExecData").mkdirs();
        new File(home, "webapps/default/default-app").mkdirs();
        Files.write(new File(home, "webapps/default/default-app/hello.html").toPath(), "<p>secure</p>".getBytes());
        String javaBin = new File(System.getProperty("java.home"), "bin").getPath();
        assertEquals(0, new ProcessBuilder(javaBin + "/keytool", "-genkeypair", "-alias", "se", "-keyalg", "RSA",
                                           "-dname", "CN=127.0.0.1", "-keystore", keyStore.getPath(),
                                           "-storepass", "testpw", "-keypass", "testpw")
                     .inheritIO().start().waitFor());
        int sslPort = AdapterListenerTest.freePort();
        Files.write(new File(home, "ServletExecData/webserver.xml").toPath(),
                    ("<web-server><port>" + sslPort + "</port><ssl><enabled>true</enabled><key-store>" + keyStore
                     + "</key-store><key-store-password>testpw</key-store-password>"
                     + "<key-password>testpw</key-password></ssl></web-server>").getBytes());
        Process ssl = new ProcessBuilder(javaBin + "/java", "-cp", System.getProperty("java.class.path"),
                                         "com.seldabex.servletexec.ServletExecServer",
                                         "-home", home.getPath(), "-name", "default")
            .redirectErrorStream(true).start();
        try {
            BufferedReader console = new BufferedReader(new InputStreamReader(ssl.getInputStream()));
            String line;
            while ((line = console.readLine()) != null && !line.contains("built-in webserver listening"))
                ;
            // The listening line must report SSL enabled without client authentication.
            assertTrue("the server did not start", line != null && line.endsWith("with SSL enabled (no client auth)"));
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            // The server's own keystore is loaded as the trust store, so the client trusts the
            // self-signed certificate; loading uses type PKCS12.
            trusted.load(new FileInputStream(keyStore), "testpw".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS");
            // With null key managers the client offers no certificate of its own.
            tls.init(null, tmf.getTrustManagers(), null);
            // Holds the two requests, and each slot is replaced in place by its reply once read.
            String[] rsp = {"GET /hello.html HTTP/1.0", "SHUTDOWN / HTTP/1.0"};
            for (int i = 0; i < rsp.length; i++)
                try (Socket s = tls.getSocketFactory().createSocket("127.0.0.1", sslPort)) {
                    s.getOutputStream().write((rsp[i] + "\r\n\r\n").getBytes("8859_1"));
                    rsp[i] = new String(s.getInputStream().readAllBytes(), "8859_1");
                }
            assertTrue(rsp[0], rsp[0].startsWith("HTTP/1.1 200 ") && rsp[0].endsWith("<p>secure</p>"));
            assertTrue(rsp[1], rsp[1].contains("will be shutdown"));
            // The SSL server must exit within 30 seconds of its SHUTDOWN reply; destroy in finally
            // kills it otherwise.
            assertTrue(ssl.waitFor(30, TimeUnit.SECONDS));
        } finally {
            ssl.destroy();
        }
    }

    @Test
    public void blueDragonListensOnTheSrvrportOfItsPropertiesFile() throws Exception {
        File home = Files.createTempDirectory("bluedragon").toFile();
        new File(home, "config").mkdirs();
        int srvrport = AdapterListenerTest.freePort();
        // port and srvrport are two separate free ports, and the built-in server is expected on
        // srvrport.
        Files.write(new File(home, "config/bluedragon-server.properties").toPath(),
                    ("name=default\nport=" + AdapterListenerTest.freePort() + "\nsrvrport=" + srvrport + "\nbacklog=10\n").getBytes());
        // The working directory is the temporary home, so the relative
        // config/bluedragon-server.properties path resolves there.
        Process bd = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                        "-cp", System.getProperty("java.class.path"), "com.seldabex.webserver.BlueDragon")
            .directory(home).redirectErrorStream(true).start();
        try {
            BufferedReader console = new BufferedReader(new InputStreamReader(bd.getInputStream()));
            String line;
            while ((line = console.readLine()) != null && !line.contains("built-in webserver listening"))
                ;
            // The listening line must name srvrport, not the other port in the file.
            assertTrue(line, line != null && line.endsWith("port " + srvrport + " with SSL disabled"));
            try (Socket s = new Socket("127.0.0.1", srvrport)) {
                // SHUTDOWN goes to srvrport, and the process must exit within 30 seconds
                // afterwards.
                s.getOutputStream().write("SHUTDOWN / HTTP/1.0\r\n\r\n".getBytes("8859_1"));
                assertTrue(new String(s.getInputStream().readAllBytes(), "8859_1").contains("will be shutdown"));
            }
            assertTrue(bd.waitFor(30, TimeUnit.SECONDS));
        } finally {
            bd.destroy();
        }
    }
}
