/*
 * Runs StopServletExec in a separate JVM against a listener on a loopback port that answers one
 * connection, then checks the request line it sent and what it printed. answer starts a thread
 * that accepts one connection, stores the first line in request, writes a canned reply and closes
 * the listener. stop builds the java command line and runs it until it exits. Each test joins that
 * thread before reading request. The last test closes its listener first, so nothing answers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.Test;

/**
 * StopServletExec against a listener that answers the SHUTDOWN request as the engine does: a
 * 200 reply after which it lets go of its port, or a 403 for a refused address.
 */
public class StopServletExecTest {

    /**
     * Written by the answer thread; joining that thread before reading it makes the value visible
     * to the test.
     */
    private String request;

    private Thread answer(final ServerSocket server, final String reply) throws Exception {
        // With a 10-second accept timeout the thread ends even if the command never connects;
        // request then stays null and the assertion on it fails.
        server.setSoTimeout(10000);
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    // Only the request line is read; any headers that follow are not consumed.
                    request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    OutputStream out = s.getOutputStream();
                    out.write(reply.getBytes());
                    out.flush();
                    s.close();
                    // Closing the listener after the reply frees the port, as the engine does
                    // after a SHUTDOWN it accepts.
                    server.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        return t;
    }

    private static String run(List<String> cmd) throws Exception {
        // stderr is merged into stdout so the assertions see both. All output is read before
        // waitFor, which keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        return output;
    }

    /** Runs the stop command with the given JVM options (those starting with -D) and arguments. */
    private static String stop(int port, String... options) throws Exception {
        // The class directory or jar that holds StopServletExec becomes the child's only class
        // path.
        String classes = new File(StopServletExec.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // -D options must come before the main class so the JVM takes them as system properties;
        // the other options follow -port and -timeout 5 as program arguments. For example, stop(p,
        // "-ssl", "-Dx=y") runs java -Dx=y -cp C StopServletExec -port p -timeout 5 -ssl.
        for (String o : options)
            if (o.startsWith("-D")) cmd.add(o);
        cmd.addAll(Arrays.asList("-cp", classes, "StopServletExec", "-port", String.valueOf(port), "-timeout", "5"));
        for (String o : options)
            if (!o.startsWith("-D")) cmd.add(o);
        return run(cmd);
    }

    @Test
    public void stopsAnInstanceThatAcceptsTheRequest() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = answer(server, "HTTP/1.0 200 Ok\r\nContent-type: text/html\r\n\r\nServletExec will be shutdown.");
        String output = stop(server.getLocalPort());
        t.join();
        assertEquals("SHUTDOWN /ServletExec HTTP/1.0", request);
        assertTrue(output, output.contains("ServletExec has been stopped."));
    }

    @Test
    public void stopsAnInstanceOverSsl() throws Exception {
        File keystore = new File(Files.createTempDirectory("stop").toFile(), "server.p12");
        // keytool creates a self-signed RSA key pair with CN=localhost in a PKCS12 store whose
        // password is changeit.
        run(Arrays.asList(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-keystore",
                keystore.getPath(), "-storepass", "changeit", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost"));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keystore);
        ks.load(in, "changeit".toCharArray());
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        // With null trust managers and a null random source, the defaults are used; the server
        // side only needs its own key.
        ctx.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = ctx.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = answer(server, "HTTP/1.0 200 Ok\r\nContent-type: text/html\r\n\r\nServletExec will be shutdown.");
        // The child JVM uses the same keystore as its trust store, so it accepts the self-signed
        // server certificate.
        String output = stop(server.getLocalPort(), "-ssl", "-Djavax.net.ssl.trustStore=" + keystore.getPath(),
                "-Djavax.net.ssl.trustStorePassword=changeit");
        t.join();
        assertEquals("SHUTDOWN /ServletExec HTTP/1.0", request);
        assertTrue(output, output.contains("ServletExec has been stopped."));
    }

    @Test
    public void reportsARefusedRequest() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The reply refuses the request the way the engine refuses an address it does not allow.
        Thread t = answer(server, "HTTP/1.0 403 Forbidden\r\nContent-type: text/html\r\n\r\nShutdown requests from 127.0.0.1 are not allowed.");
        String output = stop(server.getLocalPort());
        t.join();
        assertTrue(output, output.contains("Received unexpected response code - 403"));
        assertTrue(output, output.contains("Failed to stop ServletExec."));
    }

    @Test
    public void reportsThatNothingIsListening() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = server.getLocalPort();
        // The port is closed before the command runs, so its connection is refused.
        server.close();
        String output = stop(port);
        assertTrue(output, output.contains("ServletExec was not running to begin with."));
    }
}
