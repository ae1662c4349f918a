/*
 * Runs the adapter listener inside the test JVM against a temporary home that holds the sample
 * application twice, once as a folder and once packed as shop.war, plus a separate document root
 * with one HTML file. start copies test data and classes with deploy, packs the WAR, picks a port
 * and then calls the listener's main, so all tests share one listener, the port field and the
 * client in adapter. Four tests send HTTP text through get, which hands it to that client. Two
 * speak the listener's byte protocol on a raw socket, and one checks ClientCert without the
 * listener. stop shuts the listener down after the last test.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldabex.adapter.AdapterClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the adapter listener in this JVM (ServletExecAdapterListener.main, as "java ServletExec"
 * does) with the sample web application deployed, and sends it plain HTTP requests through the
 * adapter stand-in.
 */
public class AdapterListenerTest {

    /**
     * Client built once in start and shared by the tests that go through get; it is given the
     * loopback address, the listener's port and the document root path.
     */
    private static AdapterClient adapter;
    /**
     * Port the listener was started on; the raw-socket tests connect to it directly instead of
     * going through adapter.
     */
    private static int port;

    /** Copies the sample web application (test data sample/ and its servlet class) into webapps. */
    static void deploySample(File webapps) throws Exception {
        // The three class names are paths below the test classpath, so each lands as
        // WEB-INF/classes/sample/<Name>.class inside webapps/sample.
        deploy(webapps, "sample", "sample/HelloServlet", "sample/TraceFilter", "sample/DispatchServlet");
    }

    /** Copies the test data folder app/ into webapps and the given test classes into its WEB-INF/classes. */
    static void deploy(File webapps, String app, String... classes) throws Exception {
        // The test resource folder named app is resolved to a file system path, so the tests must
        // run from unpacked class folders rather than a jar.
        Path from = Paths.get(AdapterListenerTest.class.getResource("/" + app).toURI());
        Path to = new File(webapps, app).toPath();
        Files.createDirectories(webapps.toPath());
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists the start folder first and then each parent before its children, so
            // every directory is created on the target side before the files inside it are copied;
            // the cast lets a for-each loop read the stream.
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, to.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        for (String name : classes) {
            // Creates the package folders, for example WEB-INF/classes/secure for
            // "secure/InfoServlet", because Files.copy does not create missing parents.
            Files.createDirectories(to.resolve("WEB-INF/classes/" + name).getParent());
            // This copy has no REPLACE_EXISTING option, so a class file already present at the
            // target makes it throw.
            Files.copy(Paths.get(AdapterListenerTest.class.getResource("/" + name + ".class").toURI()),
                       to.resolve("WEB-INF/classes/" + name + ".class"));
        }
    }

    /** Packs a deployed folder into a WAR file. */
    static void packWar(File folder, File war) throws Exception {
        // Both the zip stream and the file walk are closed by the try, and closing the zip writes
        // its central directory, without which the WAR is not a valid archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(war));
             Stream<Path> files = Files.walk(folder.toPath())) {
            // Only regular files become entries; directories are implied by the slashes in the
            // entry names.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to the folder, so
                // webapps/default/sample/WEB-INF/web.xml becomes WEB-INF/web.xml; backslashes
                // become '/' because zip names use forward slashes on every platform.
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(p).toString().replace('\\', '/')));
                Files.copy(p, zip);
            }
        }
    }

    /**
     * Asks the OS for an unused port by binding port 0, then closes the socket so the server under
     * test can bind that number itself.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Each run gets fresh temporary folders, so files from an earlier run cannot change what
        // the listener deploys.
        File home = Files.createTempDirectory("se-home").toFile();
        File root = Files.createTempDirectory("docroot").toFile();
        Files.write(new File(root, "hello.html").toPath(), "<p>hello from the document root</p>".getBytes());
        deploySample(new File(home, "webapps/default"));
        // Packed from the folder deployed one line earlier, so this step must follow deploySample;
        // the file name shop.war is why the WAR tests request paths under /shop.
        packWar(new File(home, "webapps/default/sample"), new File(home, "webapps/default/shop.war"));
        port = freePort();
        // The listener is started in-process with its home, document root and instance name; tests
        // then reach it only through the chosen port.
        ServletExecAdapterListener.main(new String[] {"-port", "" + port, "-home", home.getPath(),
                                                      "-root", root.getPath(), "-name", "default"});
        ServletExec.RestoreOutStreams();
        // An init status other than 0 fails the whole class here, before any test sends a request.
        assertEquals(0, ServletExec.getInitStatus());
        adapter = new AdapterClient("127.0.0.1", port, root.getPath());
    }

    @AfterClass
    public static void stop() throws Exception {
        ServletExecAdapterListener.Shutdown();
    }

    /**
     * Builds a minimal HTTP/1.1 GET with a Host header and, when a cookie is given, one Cookie
     * header, ended by the empty line.
     */
    private static String get(String uri, String cookie) throws Exception {
        String req = "GET " + uri + " HTTP/1.1\r\nHost: localhost\r\n"
                     + (cookie == null ? "" : "Cookie: " + cookie + "\r\n") + "\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ISO-8859-1 maps each character to exactly one byte, so the request goes out and the
        // reply comes back byte for byte without charset changes.
        adapter.forward(new ByteArrayInputStream(req.getBytes("8859_1")), out, "127.0.0.1", 50000, 80);
        return out.toString("8859_1");
    }

    @Test
    public void servesFilesServletsAndPagesThroughTheAdapter() throws Exception {
        String rsp = get("/hello.html", null);
        // Files under the separate document root are served without a web application prefix.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("<p>hello from the document root</p>"));
        rsp = get("/sample/index.html", null);
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("sample static page"));
        rsp = get("/sample/hello", null);
        // A request without a cookie starts a new session, so the servlet's counter reads 1.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("Hello, world! visit 1"));
        rsp = get("/sample/sum.jsp", null);
        // trim is needed because the JSP output can end with whitespace after the computed sum.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.trim().endsWith("1 + 2 = 3"));
        rsp = get("/sample/missing.html", null);
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 404 "));
    }

    @Test
    public void runsAWarApplicationsServletsFiltersListenersAndPages() throws Exception {
        String rsp = get("/shop/", null);
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("sample static page"));
        rsp = get("/shop/dispatch/forward?to=/hello", null);
        // The X-Trace header shows that the application's listener and filter ran before the
        // forward reached the hello servlet.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.contains("X-Trace: listener+filter") && rsp.endsWith("Hello, world! visit 1"));
        rsp = get("/shop/dispatch/forward?to=/dispatch/show%3Fq%3D1", null);
        // The target path in the query is URL-encoded (%3F, %3D) so that its own query q=1 travels
        // inside the to parameter and reaches the forwarded request.
        assertTrue(rsp, rsp.endsWith("/shop/dispatch/show /dispatch /show q=1 null"));
        rsp = get("/shop/dispatch/include?to=/index.html", null);
        // Brackets mark where the included static page sits inside the calling servlet's output,
        // which then continues with its own path.
        assertTrue(rsp, rsp.endsWith("[<html><body>sample static page</body></html>\n]/dispatch/include"));
        rsp = get("/shop/dispatch/include?to=/dispatch/show", null);
        assertTrue(rsp, rsp.endsWith("[/shop/dispatch/include /dispatch /include to=/dispatch/show /dispatch]/dispatch/include"));
        rsp = get("/shop/dispatch/named?to=hello", null);   // the forward filter sees the caller's servlet path
        assertTrue(rsp, rsp.contains("X-Servlet-Path: /dispatch\r\n") && rsp.endsWith("Hello, world! visit 1"));
        rsp = get("/shop/dispatch/fail", null);   // thrown inside the filter chain, shown by the JSP error page
        assertTrue(rsp, rsp.endsWith("error: failed on purpose /shop/dispatch/fail"));
        rsp = get("/shop/servlet/sample.HelloServlet", null);
        // The /servlet/ prefix reaches a servlet by its class name; a different greeting than
        // through /hello is expected.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("Hello, null! visit 1"));
        rsp = get("/shop/missing.html", null);
        // Even a 404 passes through the application's listener and filter, and the body comes from
        // the application's own error page text.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 404 ") && rsp.contains("X-Trace: listener+filter") && rsp.contains("sample has no such page"));
    }

    @Test
    public void forwardTargetThatThrowsLeavesTheCallersRequest() throws Exception {
        String rsp = get("/shop/dispatch/forward?to=/dispatch/fail", null);
        // The error page must show the caller's URI, /shop/dispatch/forward, not the failed
        // target's, so the forward leaves the original request as it was.
        assertTrue(rsp, rsp.endsWith("error: failed on purpose /shop/dispatch/forward"));
    }

    @Test
    public void sessionKeepsItsValueByCookie() throws Exception {
        String rsp = get("/sample/hello", null);
        // The cookie value runs from "JSESSIONID=" to the next ';', for example "JSESSIONID=abc"
        // out of "Set-Cookie: JSESSIONID=abc; Path=/"; the header must contain a ';' after the
        // name.
        int start = rsp.indexOf("JSESSIONID=");
        String cookie = rsp.substring(start, rsp.indexOf(';', start));
        assertTrue(get("/sample/hello", cookie).endsWith("visit 2"));
        // Without the cookie the listener cannot find the session, so a new one starts at visit 1.
        assertTrue(get("/sample/hello", null).endsWith("visit 1"));
    }

    @Test
    public void secureRequestTakesACertificateReplyThatArrivesInPieces() throws Exception {
        // a secure request asks the adapter for the client certificate; "no certificate" comes in two reads
        try (Socket s = new Socket("127.0.0.1", port)) {
            // After the HTTP head come CRLF-terminated detail lines that end with an empty line;
            // compared with refusesAddressesNotAllowed, this set has port 443, true in place of
            // false and one more null line.
            s.getOutputStream().write(("GET /sample/hello HTTP/1.1\r\nHost: localhost\r\n\r\n127.0.0.1\r\n127.0.0.1\r\n"
                                       + "1\r\nlocalhost\r\n443\r\nX\r\ntrue\r\nnull\r\nnull\r\nnull\r\nrealPath=null\r\n"
                                       + "pathInfo=com.nac.null\r\n\r\n").getBytes("8859_1"));
            DataInputStream in = new DataInputStream(s.getInputStream());
            ByteArrayOutputStream rsp = new ByteArrayOutputStream();
            boolean asked = false;
            // Each reply unit starts with one command byte; the loop ends when the listener sends
            // 3 or closes the stream.
            for (int command; (command = in.read()) != -1 && command != 3; ) {
                if (command == 2) {   // GET_CERT
                    asked = true;
                    s.getOutputStream().write("&E".getBytes("8859_1"));
                    // The pause makes it likely that the two halves of the reply reach the
                    // listener in separate reads, which is the case this test covers.
                    Thread.sleep(200);
                    s.getOutputStream().write("ND&".getBytes("8859_1"));
                } else {              // SEND_RESPONSE
                    // A response chunk is framed as a 4-byte big-endian length from readInt,
                    // followed by that many bytes that are appended to rsp.
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    rsp.write(data);
                }
            }
            assertTrue(asked);
            assertTrue(rsp.toString("8859_1"), rsp.toString("8859_1").endsWith("Hello, world! visit 1"));
        }
    }

    @Test
    public void clientCertFromTheAdapterVerifiesOnlyWithItsIssuersKey() throws Exception {
        File keyStore = new File(Files.createTempDirectory("se-cert").toFile(), "client.p12");
        // keytool runs as a child process from the running JVM's own Java home and makes a
        // self-signed RSA certificate for CN=client in a PKCS12 file; exit code 0 is required
        // before the store is read.
        assertEquals(0, new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                                           "-alias", "client", "-keyalg", "RSA", "-dname", "CN=client", "-keystore", keyStore.getPath(),
                                           "-storepass", "testpw", "-keypass", "testpw")
                     .inheritIO().start().waitFor());
        KeyStore ks = KeyStore.getInstance(keyStore, "testpw".toCharArray());
        X509Certificate issued = (X509Certificate) ks.getCertificate("client");
        // ClientCert is fed the same text format the listener receives: "CB&", the Base64 DER
        // encoding of the certificate, then "&END&".
        X509Certificate cert = new ClientCert("CB&" + Base64.getEncoder().encodeToString(issued.getEncoded()) + "&END&");
        // The certificate is self-signed, so its own public key is the issuer's key and verify
        // must return without throwing.
        cert.verify(issued.getPublicKey());
        KeyPairGenerator other = KeyPairGenerator.getInstance("RSA");
        try {
            // A freshly generated, unrelated RSA key must make verify throw SignatureException;
            // reaching fail means the signature was accepted by the wrong key.
            cert.verify(other.generateKeyPair().getPublic());
            fail("verified with another key");
        } catch (SignatureException e) {
        }
    }

    @Test
    public void refusesAddressesNotAllowed() throws Exception {
        // without -allow only the local addresses may send requests; 127.0.0.2 is not one of them
        try (Socket s = new Socket()) {
            s.bind(new InetSocketAddress("127.0.0.2", 0));
            s.connect(new InetSocketAddress("127.0.0.1", port));
            s.getOutputStream().write(("GET /hello.html HTTP/1.1\r\nHost: localhost\r\n\r\n127.0.0.2\r\n127.0.0.2\r\n"
                                       + "1\r\nlocalhost\r\n80\r\nX\r\nfalse\r\nnull\r\nrealPath=null\r\n"
                                       + "pathInfo=com.nac.null\r\n\r\n").getBytes("8859_1"));
            InputStream in = s.getInputStream();
            // readAllBytes returns only when the listener closes the connection after its refusal.
            String rsp = new String(in.readAllBytes(), "8859_1");
            // The refusal is read as plain text rather than length-framed chunks, and its body
            // names the refused address.
            assertTrue(rsp, rsp.contains("HTTP/1.0 403 Forbidden") && rsp.endsWith("Requests from 127.0.0.2 are not allowed."));
        }
    }
}
