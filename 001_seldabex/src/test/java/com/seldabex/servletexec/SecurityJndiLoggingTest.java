/*
 * Starts the built-in web server in a child process whose ServletExecData holds users with encoded
 * passwords, two container roles, per-application role mappings, one data source and log settings
 * with zero buffers. start writes these files, launches the server with the naming factory option
 * and polls its console file until it reports that it is listening. Tests send raw HTTP/1.0
 * requests through request, and basic and jSecurityCheck add credentials to them. stop sends
 * SHUTDOWN and always kills the process. The last two tests touch neither that process nor the
 * shared state: one runs the SecuritySettings tool as its own process, and one uses InitialContext
 * in this JVM.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the built-in web server as its own process with users and container roles in
 * security.xml, the role mappings of two secured applications (secure: BASIC login, env entries, EJB
 * reference and data source reference; secureform: FORM login, env entries), a data source in datasources.xml
 * and unbuffered servlet and access logs, then logs in, looks up JNDI names from a servlet and
 * reads the logs.
 */
public class SecurityJndiLoggingTest {

    /**
     * Path to the java launcher of the JVM running the tests, so child processes use the same Java
     * installation.
     */
    private static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();
    private static File home;
    private static int port;
    private static Process server;

    /**
     * mkdirs creates missing parents such as ServletExecData/default/secure before the file is
     * written as UTF-8.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("se-home").toFile();
        File webapps = new File(home, "webapps/default");
        // secure gets both test classes while secureform gets only InfoServlet; both come from
        // AdapterListenerTest's copy helper into the same webapps/default folder.
        AdapterListenerTest.deploy(webapps, "secure", "secure/InfoServlet", "secure/GreetingHome");
        AdapterListenerTest.deploy(webapps, "secureform", "secure/InfoServlet");
        port = AdapterListenerTest.freePort();
        File data = new File(home, "ServletExecData");
        // Zero buffer limits make access and servlet log lines reach their files while the server
        // keeps running, which servletLogAndAccessLogAreWritten depends on because it reads them
        // before shutdown.
        write(new File(data, "webserver.xml"), "<web-server><port>" + port + "</port>"
              + "<access-log><buffer-limit>0</buffer-limit></access-log></web-server>");
        write(new File(data, "logging.xml"), "<logging><servlet><buffer>0</buffer></servlet></logging>");
        // Passwords are stored in Encrypt.encode form; alice is in container role staff and bob in
        // visitors.
        write(new File(data, "security.xml"), "<security><users>"
              + "<user><name>alice</name><password>" + Encrypt.encode("alice-pw") + "</password></user>"
              + "<user><name>bob</name><password>" + Encrypt.encode("bob-pw") + "</password></user></users>"
              + "<roles><role><name>staff</name><users><user>alice</user></users></role>"
              + "<role><name>visitors</name><users><user>bob</user></users></role></roles></security>");
        // The applications' role manager maps to container role staff, so alice counts as a
        // manager and bob does not; the same mapping is written for both applications under
        // ServletExecData/default/<app>.
        String mapping = "<rolemappings><mapping><role>manager</role><container-role>staff</container-role></mapping></rolemappings>";
        write(new File(data, "default/secure/rolemappings.xml"), mapping);
        write(new File(data, "default/secureform/rolemappings.xml"), mapping);
        // The data source class and its loginTimeout of 7 are what the JNDI servlet later reports
        // as "secure.TestDataSource timeout 7".
        write(new File(data, "datasources.xml"), "<datasources><datasource><name>testds</name>"
              + "<class>secure.TestDataSource</class>"
              + "<property><name>url</name><value>jdbc:postgresql://localhost/test</value></property>"
              + "<property><name>loginTimeout</name><value>7</value></property></datasource></datasources>");

        // the naming factory as the server's VM options (vmoptions.properties) set it
        server = new ProcessBuilder(JAVA,
                                    "-Djava.naming.factory.initial=com.seldabex.servletexec.InitialContextFactory",
                                    "-cp", System.getProperty("java.class.path"),
                                    "com.seldabex.servletexec.ServletExecServer",
                                    "-home", home.getPath(), "-name", "default")
            .redirectErrorStream(true).redirectOutput(new File(home, "console.txt")).start();
        // Polls the console file every 100 ms, at most 300 times (about 30 s), for "listening";
        // when it never appears, start returns anyway and the tests fail on their requests.
        for (int i = 0; i < 300 && !new String(Files.readAllBytes(new File(home, "console.txt").toPath())).contains("listening"); i++)
            Thread.sleep(100);
    }

    @AfterClass
    public static void stop() throws Exception {
        try {
            // The server answers SHUTDOWN with a text containing "will be shutdown" and must then
            // exit within 30 seconds; destroy in finally kills it even when an assertion fails.
            assertTrue(request("SHUTDOWN / HTTP/1.0").contains("will be shutdown"));
            assertTrue(server.waitFor(30, TimeUnit.SECONDS));
        } finally {
            server.destroy();
        }
    }

    /**
     * Appends the empty line that ends an HTTP head; heads built by callers may already include
     * further header lines or a body.
     */
    private static String request(String head) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            OutputStream out = s.getOutputStream();
            out.write((head + "\r\n\r\n").getBytes("8859_1"));
            out.flush();
            // Reads until the server closes the socket, so this relies on the server closing the
            // connection after each HTTP/1.0 reply.
            return new String(s.getInputStream().readAllBytes(), "8859_1");
        }
    }

    private static String basic(String uri, String user, String password) throws Exception {
        // Credentials are Base64 of "user:password", for example "alice:alice-pw", sent in an
        // Authorization header.
        return request("GET " + uri + " HTTP/1.0\r\nAuthorization: Basic "
                       + Base64.getEncoder().encodeToString((user + ":" + password).getBytes("8859_1")));
    }

    private static String header(String rsp, String name) {
        // The value starts after CR, LF, the name, colon and space, hence name.length() + 4; for
        // "Location" it starts 12 characters after the match. The header must be present, or the
        // index arithmetic starts from -1.
        int start = rsp.indexOf("\r\n" + name + ": ") + name.length() + 4;
        return rsp.substring(start, rsp.indexOf("\r\n", start));
    }

    @Test
    public void basicLoginWantsAKnownUserInTheMappedRole() throws Exception {
        String rsp = request("GET /secure/private/info HTTP/1.0");
        // Without credentials the protected page answers 401 with a Basic challenge for realm
        // "secure".
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 401 ") && header(rsp, "WWW-Authenticate").equals("Basic realm=\"secure\""));
        rsp = basic("/secure/private/info", "alice", "alice-pw");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("user alice is a manager"));
        rsp = basic("/secure/private/info", "alice", "bob-pw");
        // A known user with another user's password is refused with the bad user name or password
        // message.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 401 ") && rsp.endsWith(ErrorPageMsg.getMessage("APP_BAD_USERNAME_PASSWORD")));
        // a known user outside the role is asked again for another user
        rsp = basic("/secure/private/info", "bob", "bob-pw");
        // A correct password alone is not enough: bob passes authentication but lacks the mapped
        // role, so the reply is 401 with the not-authorized text.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 401 ") && rsp.endsWith(ErrorPageMsg.getMessage("ERR_NOTAUTHORIZED")));
    }

    @Test
    public void basicHeaderOnAnOpenPageNamesTheUserOnlyWithItsPassword() throws Exception {
        String rsp = basic("/secure/public/info", "alice", "alice-pw");
        // On an unprotected page valid credentials still set the user, so the servlet sees alice
        // in the manager role.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("user alice is a manager"));
        rsp = basic("/secure/public/info", "alice", "bob-pw");
        // A wrong password on an open page does not fail the request; the page is served with no
        // user.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("user null is not a manager"));
    }

    private static String jSecurityCheck(String cookie, String user, String password) throws Exception {
        // The form is not URL-encoded, which holds only while names and passwords use letters and
        // '-'; Content-Length is form.length(), which equals the byte count for ASCII text.
        String form = "j_username=" + user + "&j_password=" + password;
        return request("POST /secureform/j_security_check HTTP/1.0\r\nCookie: " + cookie
                       + "\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + form.length()
                       + "\r\n\r\n" + form);
    }

    @Test
    public void formLoginGoesThroughTheLoginPageAndJSecurityCheck() throws Exception {
        String rsp = request("GET /secureform/private/info HTTP/1.0");
        // An anonymous request for the protected page is redirected to the login page and gets a
        // new session cookie.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 302 ") && header(rsp, "Location").endsWith("/secureform/login.html"));
        // split(";")[0] keeps only name=value from Set-Cookie; the same session cookie must
        // accompany every later step, since FORM login state lives in that session.
        String cookie = header(rsp, "Set-Cookie").split(";")[0];
        rsp = jSecurityCheck(cookie, "alice", "bob-pw");
        // A failed check redirects to the error page and leaves the session unauthenticated, as
        // the next request shows.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 302 ") && header(rsp, "Location").endsWith("/secureform/error.html"));
        rsp = request("GET /secureform/private/info HTTP/1.0\r\nCookie: " + cookie);
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 302 ") && header(rsp, "Location").endsWith("/secureform/login.html"));
        rsp = jSecurityCheck(cookie, "alice", "alice-pw");
        // After a successful check the server redirects back to the page first asked for in this
        // session.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 302 ") && header(rsp, "Location").endsWith("/secureform/private/info"));
        rsp = request("GET /secureform/private/info HTTP/1.0\r\nCookie: " + cookie);
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith("user alice is a manager"));

        // A new session is started by a fresh anonymous request, so bob's login does not reuse
        // alice's session.
        rsp = request("GET /secureform/private/info HTTP/1.0");
        rsp = jSecurityCheck(header(rsp, "Set-Cookie").split(";")[0], "bob", "bob-pw");
        // With FORM login, a user outside the mapped role gets 403, whereas BASIC answered 401.
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 403 "));
    }

    @Test
    public void servletLooksUpEnvEntryDataSourceAndEjbReference() throws Exception {
        // One reply joins the env entry value, the data source's class and timeout, and the result
        // of the EJB reference.
        String rsp = request("GET /secure/jndi HTTP/1.0");
        assertTrue(rsp, rsp.startsWith("HTTP/1.1 200 ") && rsp.endsWith(
            "hello from JNDI; secure.TestDataSource timeout 7; greeting from secure.GreetingHome"));
    }

    @Test
    public void eachApplicationKeepsItsOwnEnvEntriesAndEjbReferences() throws Exception {
        // The query string is the JNDI name the servlet looks up; the same name gives a different
        // value in each application.
        String rsp = request("GET /secure/jndi?app/title HTTP/1.0");
        assertTrue(rsp, rsp.endsWith("\r\n\r\nSecure"));
        rsp = request("GET /secureform/jndi?app/title HTTP/1.0");
        assertTrue(rsp, rsp.endsWith("\r\n\r\nSecure form"));
        // a name that only the other application defines is not found
        rsp = request("GET /secure/jndi?app/login HTTP/1.0");
        // The reply body is the exception's class name, so an undefined name shows up as
        // NameNotFoundException.
        assertTrue(rsp, rsp.endsWith("\r\n\r\njavax.naming.NameNotFoundException"));
        rsp = request("GET /secureform/jndi?ejb/Greeting HTTP/1.0");
        assertTrue(rsp, rsp.endsWith("\r\n\r\njavax.naming.NameNotFoundException"));
    }

    @Test
    public void servletLogAndAccessLogAreWritten() throws Exception {
        // The log servlet writes a line naming the path and the logged-in user; the request then
        // appears in both logs.
        assertTrue(basic("/secure/private/log", "alice", "alice-pw").startsWith("HTTP/1.1 200 "));
        File servletLog = new File(home, "ServletLogs/secure/Servlet.log");
        File accessLog = new File(home, "logs/access.log");
        String servletLines = "", accessLines = "";
        // Polls both files up to 50 times, 100 ms apart, until both expected lines appear, since
        // writes can lag behind the reply.
        for (int i = 0; i < 50 && !(servletLines.contains("served /secure/private/log to alice")
                                    && accessLines.contains("\"GET /secure/private/log HTTP/1.0\" 200 ")); i++) {
            Thread.sleep(100);
            servletLines = new String(Files.readAllBytes(servletLog.toPath()));
            accessLines = new String(Files.readAllBytes(accessLog.toPath()));
        }
        // (?s) lets .* cross line ends; the servlet log must start with a bracketed "Logging
        // started." line and end with the served line.
        assertTrue(servletLines, servletLines.matches("(?s)\\[[^\\]]+\\] Logging started\\..*\\] served /secure/private/log to alice\\s*"));
        // The access log line carries the client address, alice as the user, the request line,
        // status 200 and a byte count.
        assertTrue(accessLines, accessLines.matches("(?s).*127\\.0\\.0\\.1 - alice \\[[^\\]]+\\] \"GET /secure/private/log HTTP/1\\.0\" 200 \\d+\\s*"));
        String seLog = new String(Files.readAllBytes(new File(home, "ServletExec.log").toPath()));
        // The instance's own log must contain, at the start of a line, a bracketed entry saying
        // ServletExec was initialized.
        assertTrue(seLog, seLog.matches("(?s).*\n\\[[^\\]]+\\] ServletExec \\S+ initialized in .*"));
    }

    @Test
    public void securitySettingsToolWritesTheAdminUser() throws Exception {
        File prefs = Files.createTempDirectory("se-prefs").toFile();
        // The tool takes the output folder, the admin user name and the password, and must exit
        // with 0.
        Process tool = new ProcessBuilder(JAVA, "-cp", System.getProperty("java.class.path"),
                                          "com.seldabex.servletexec.SecuritySettings", prefs.getPath(), "admin", "s3cret")
            .inheritIO().start();
        assertEquals(0, tool.waitFor());
        // All whitespace is removed so the patterns below do not depend on how the tool indents
        // its XML.
        String xml = new String(Files.readAllBytes(new File(prefs, "security.xml").toPath()), "UTF-8").replaceAll("\\s", "");
        Matcher password = Pattern.compile("<user><name>admin</name><password>(\\w+)</password></user>").matcher(xml);
        // The stored password must be the encoded form, made only of word characters, that
        // Encrypt.decode turns back into "s3cret".
        assertTrue(xml, password.find() && Encrypt.decode(password.group(1)).equals("s3cret"));
        assertTrue(xml, xml.contains("<role><name>ServletExecAdminRole</name><users><user>admin</user></users></role>"));
    }

    /** A name bound with the java:comp/env/ prefix is found by a lookup of the same name. */
    @Test
    public void nameBoundUnderJavaCompEnvIsFoundThere() throws Exception {
        // Runs in this JVM, independent of the server process.
        InitialContext ctx = new InitialContext(null);
        ctx.bind("java:comp/env/greeting", "hello");
        assertEquals("hello", ctx.lookup("java:comp/env/greeting"));
        // rebind replaces the existing binding, so the lookup now returns the new value.
        ctx.rebind("java:comp/env/greeting", "hi");
        assertEquals("hi", ctx.lookup("java:comp/env/greeting"));
    }
}
