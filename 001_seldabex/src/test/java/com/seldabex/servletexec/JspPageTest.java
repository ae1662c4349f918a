/*
 * Builds a JSP web application in a temporary home folder and compiles its tag classes with the
 * system Java compiler into WEB-INF/classes. It then starts the built-in server as a child process
 * on a free port and compares the page's trimmed, non-empty lines with the expected values. The
 * second case works on a JspPageContext alone, in this VM. get retries until the server accepts
 * connections, location turns a class into the path of its jar or classes folder, and copyTree
 * mirrors a resource folder into the application.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * A JSP page in a web application, served by the built-in web server (README start 2): a page
 * directive, a taglib directive, a scriptlet, an expression, EL, jsp:useBean/setProperty/
 * getProperty, a classic tag and simple tags (doTag() throwing only IOException or also JspException)
 * from the application's tag library are compiled and run.
 */
public class JspPageTest {

    @Test
    public void pageIsCompiledAndServed() throws Exception {
        Path home = Files.createTempDirectory("sehome");
        Path app = home.resolve("webapps/default/jsptest");
        // The resource folder /jspapp becomes the application jsptest under webapps/default.
        copyTree(Paths.get(getClass().getResource("/jspapp").toURI()), app);
        Path classes = app.resolve("WEB-INF/classes");
        Files.createDirectories(classes);
        // -cp holds only the location of the JSP API, taken from wherever JspFactory was loaded.
        List<String> javac = new ArrayList<>(Arrays.asList("-d", classes.toString(), "-cp", location(javax.servlet.jsp.JspFactory.class)));
        try (Stream<Path> src = Files.list(Paths.get(getClass().getResource("/jspapp-src/jsptest").toURI()))) {
            src.forEach(p -> javac.add(p.toString()));
        }
        // run returns 0 on success, and the null streams stand for standard input, output and
        // error.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, javac.toArray(new String[0])));

        int port;
        // Binding port 0 lets the system choose a free port, which is closed again and written
        // into webserver.xml.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Files.createDirectories(home.resolve("ServletExecData"));
        Files.write(home.resolve("ServletExecData/webserver.xml"),
                    ("<?xml version=\"1.0\"?><web-server><port>" + port + "</port></web-server>").getBytes());

        // Joins the locations of the server, servlet, JSP, EL API and EL implementation classes.
        // distinct drops repeats when several of them come from one jar.
        String cp = Stream.of(JspServlet.class, javax.servlet.http.HttpServlet.class, javax.servlet.jsp.JspFactory.class,
                              javax.el.ExpressionFactory.class, org.apache.el.ExpressionFactoryImpl.class)
                          .map(JspPageTest::location).distinct().collect(Collectors.joining(File.pathSeparator));
        // Output goes to server.log in the home folder, so the process pipe needs no draining.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                                            "com.seldabex.servletexec.ServletExecServer", "-home", home.toString(), "-name", "default")
                .redirectErrorStream(true).redirectOutput(home.resolve("server.log").toFile()).start();
        try {
            String body = get(new URL("http://127.0.0.1:" + port + "/jsptest/index.jsp?q=5"));
            // The body is split on newlines, trimmed, and stripped of blank lines, so template
            // whitespace does not matter.
            List<String> lines = Stream.of(body.split("\n")).map(String::trim).filter(l -> l.length() > 0)
                                       .collect(Collectors.toList());
            assertEquals(Arrays.asList("expr=42", "el=world 5 5", "prop=Ann/5", "tag=Hello world!Hello world!",
                                       "simple=io JSP"), lines);
        } finally {
            // waitFor after destroy makes sure the server has ended before the case returns, even
            // after a failed assertion.
            server.destroy();
            server.waitFor();
        }
    }

    /** A fragment invoked into a writer inside a tag body pops back to that body. */
    @Test
    public void popBodyAfterPushedWriterRestoresTheBody() {
        // Pushes a BodyContent, then a plain writer on top of it. One pop must return to the
        // BodyContent and make it the current out.
        JspPageContext pc = new JspPageContext();
        javax.servlet.jsp.tagext.BodyContent body = pc.pushBody();
        pc.pushBody(new java.io.StringWriter());
        assertSame(body, pc.popBody());
        assertSame(body, pc.getOut());
    }

    /** Waits up to a minute for the server to take the connection. */
    private static String get(URL url) throws Exception {
        // Loops until a response arrives. Only a refused connection is retried, every 500 ms, up
        // to 120 times, which is about a minute.
        for (int i = 0; ; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setReadTimeout(60000);
                // Codes of 400 and above are read from the error stream, so an error page comes
                // back as the body rather than as an exception.
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    // ISO-8859-1 maps each byte to one char, so any body decodes without error.
                    return new String(in.readAllBytes(), "ISO-8859-1");
                }
            } catch (java.net.ConnectException e) {
                if (i == 120)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /**
     * Any failure, such as a class with no code source, is rethrown as an IllegalStateException.
     */
    private static String location(Class c) {
        try {
            return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields each folder before its contents, so the target folders exist
            // before files are copied into them.
            for (Path p : (Iterable<Path>) files::iterator) {
                // The relative path is resolved as a string, so a source on another file system,
                // such as a jar, still maps onto the target.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p))
                    Files.createDirectories(target);
                else
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
