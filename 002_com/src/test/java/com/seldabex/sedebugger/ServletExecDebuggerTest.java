/*
 * Builds a server home in a temporary folder once for the whole class, then starts the debugger on
 * a free port. The home holds a document root with a static file, JSP 1.0 pages and a JHTML page,
 * plus the default application's web.xml mapping those extensions. It also holds a second
 * application, j10, with its own mappings, pages and a servlet class compiled into its
 * WEB-INF/classes. Each test fetches a path over HTTP through get and compares the status and the
 * body. All tests share the one server and the files that start writes, so every test depends on
 * start having succeeded.
 */
package com.seldabex.sedebugger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.seldabex.servletexec.ErrorPageMsg;

/**
 * The debugger serves files from its root and hands the rest to the engine, which runs a JSP 1.0
 * page through JSP10Servlet and a JHTML page through JIServlet (mapped in the default
 * application's web.xml). In an application under the context path /j10 it runs an SSI page through
 * SSIServlet, a page of the JSP engine before JSP 1.0 through JSPServlet and a JHTML page with a
 * servlet tag.
 */
public class ServletExecDebuggerTest {

    /**
     * A class rule keeps the folder for the lifetime of the class, matching the static server
     * started once in start.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Written once by start and read by get for every request.
     */
    private static int port;

    /**
     * FileWriter uses the platform's default charset; every page written here is plain ASCII, so
     * the bytes do not depend on it.
     */
    private static void write(File f, String s) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
    }

    @BeforeClass
    public static void start() throws Exception {
        // www becomes the document root passed with -root; the applications live under
        // webapps/default in the same home.
        File home = tmp.getRoot();
        File root = new File(home, "www");
        File webInf = new File(home, "webapps/default/default-app/WEB-INF");
        root.mkdirs();
        webInf.mkdirs();
        write(new File(webInf, "web.xml"),
              "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">"
              + "<servlet><servlet-name>jsp10</servlet-name><servlet-class>com.seldabex.servletexec.JSP10Servlet</servlet-class></servlet>"
              + "<servlet><servlet-name>jhtml</servlet-name><servlet-class>com.seldabex.servletexec.JIServlet</servlet-class></servlet>"
              + "<servlet-mapping><servlet-name>jsp10</servlet-name><url-pattern>*.jsp10</url-pattern></servlet-mapping>"
              + "<servlet-mapping><servlet-name>jhtml</servlet-name><url-pattern>*.jhtml</url-pattern></servlet-mapping>"
              + "</web-app>");
        write(new File(root, "a.txt"), "static");
        // The expected body is "n=42 size=0": the scriptlet computes 6*7, and jsp:useBean creates
        // an empty Vector.
        write(new File(root, "hello.jsp10"),
              "<%@ page import=\"java.util.*\" %><% int n = 6*7; %>n=<%= n %>"
              + " <jsp:useBean id=\"v\" class=\"java.util.Vector\"/>size=<%= v.size() %>");
        // The scriptlet is not valid Java, so compiling the page fails. The test then looks for
        // the generated source name _bad_xjsp10.java in the error page.
        write(new File(root, "bad.jsp10"), "<% int x = ; %>");
        // The back-quoted attribute value is evaluated as Java, so href=`n` becomes href="42" in
        // the output.
        write(new File(root, "t.jhtml"), "<java>int n = 6*7;</java><a href=`n`>x</a>");
        File j10 = new File(home, "webapps/default/j10");
        new File(j10, "WEB-INF").mkdirs();
        new File(j10, "sub").mkdirs();
        // The hello servlet is declared here with no mapping; the SSI page reaches it only by its
        // name.
        write(new File(j10, "WEB-INF/web.xml"),
              "<web-app xmlns=\"http://java.sun.com/xml/ns/j2ee\" version=\"2.4\">"
              + "<servlet><servlet-name>SSIServlet</servlet-name><servlet-class>com.seldabex.servletexec.SSIServlet</servlet-class></servlet>"
              + "<servlet><servlet-name>JSPServlet</servlet-name><servlet-class>com.seldabex.servletexec.JSPServlet</servlet-class></servlet>"
              + "<servlet><servlet-name>jhtml</servlet-name><servlet-class>com.seldabex.servletexec.JIServlet</servlet-class></servlet>"
              + "<servlet><servlet-name>hello</servlet-name><servlet-class>" + Hello.class.getName() + "</servlet-class></servlet>"
              + "<servlet-mapping><servlet-name>SSIServlet</servlet-name><url-pattern>*.shtml</url-pattern></servlet-mapping>"
              + "<servlet-mapping><servlet-name>JSPServlet</servlet-name><url-pattern>*.ojsp</url-pattern></servlet-mapping>"
              + "<servlet-mapping><servlet-name>jhtml</servlet-name><url-pattern>*.jhtml</url-pattern></servlet-mapping>"
              + "</web-app>");
        write(new File(j10, "sub/inc.txt"), "inc");
        write(new File(j10, "top.txt"), "top");
        // The file include resolves against the page's own folder (sub/inc.txt), and the virtual
        // include resolves against the application root (top.txt). The echo prints the page's file
        // name, and the servlet tag runs hello with who=ssi, so the expected body is
        // "inc,top,page.shtml,hello ssi.".
        write(new File(j10, "sub/page.shtml"), "<!--#include file=\"inc.txt\"-->,<!--#include virtual=\"/top.txt\"-->,"
              + "<!--#echo var=\"document_name\"-->,<servlet name=\"hello\"><param name=\"who\" value=\"ssi\"></servlet>.");
        write(new File(j10, "old.ojsp"), "<% int n = 6*7; %>n=<%= n %>");
        // code="Greet" names a class, not a declared servlet, and that class exists only in this
        // application's WEB-INF/classes.
        write(new File(j10, "t.jhtml"), "<java>int n = 6*7;</java><a href=`n`>x</a><servlet code=\"Greet\"><param name=\"who\" value=\"jhtml\"></servlet>");
        // a servlet class that only the application's WEB-INF/classes holds
        new File(j10, "WEB-INF/classes").mkdirs();
        // Hello's binary name holds '$' (ServletExecDebuggerTest$Hello), while source code needs
        // ServletExecDebuggerTest.Hello, so the '$' is replaced.
        write(new File(home, "Greet.java"), "public class Greet extends " + Hello.class.getName().replace('$', '.') + " {}");
        // The compiler gets the test's class path so that Hello resolves; a return value of 0
        // means the compile succeeded.
        assertEquals(0, javax.tools.ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"),
                                                                            "-d", j10 + "/WEB-INF/classes", home + "/Greet.java"));
        // Binding port 0 lets the system pick a free port; the socket is closed so that the
        // debugger can bind that number.
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        new ServletExecDebugger(new String[] { "-port", "" + port, "-home", home.getPath(),
                                               "-root", root.getPath(), "-quiet" });
    }

    /** The servlet that the pages' servlet tags run. */
    public static class Hello extends HttpServlet {
        /**
         * With no who parameter the body would read "hello null"; the pages' param tags supply the
         * value.
         */
        public void service(HttpServletRequest req, HttpServletResponse res) throws java.io.IOException {
            res.getWriter().print("hello " + req.getParameter("who"));
        }
    }

    /**
     * auth, if given, is "user:password", sent as a Basic Authorization header. The path is the
     * assertion message, so a wrong status names the request that failed.
     */
    private static String get(String path, int status, String... auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection)new URL("http://127.0.0.1:" + port + path).openConnection();
        if (auth.length > 0)
            c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(auth[0].getBytes()));
        assertEquals(path, status, c.getResponseCode());
        // HttpURLConnection throws from getInputStream for a status of 400 or more, so the body of
        // such a reply is read from the error stream.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; )
            out.write(b);
        // The body is decoded with the default charset; every expected body here is ASCII.
        return out.toString();
    }

    @Test
    public void fileFromRootIsServed() throws Exception {
        assertEquals("static", get("/a.txt", 200));
    }

    @Test
    public void jsp10PageIsCompiledAndRun() throws Exception {
        assertEquals("n=42 size=0", get("/hello.jsp10", 200));
        String failed = get("/bad.jsp10", 500);
        // The error page has to name both the compile failure and the generated source file.
        assertTrue(failed, failed.contains(ErrorPageMsg.getMessage("COMPILE_FAILED")) && failed.contains("_bad_xjsp10.java"));
    }

    @Test
    public void jhtmlPageIsCompiledAndRun() throws Exception {
        assertEquals("<a href=\"42\">x</a>", get("/t.jhtml", 200));
    }

    @Test
    public void ssiPageRunsUnderContextPath() throws Exception {
        assertEquals("inc,top,page.shtml,hello ssi.", get("/j10/sub/page.shtml", 200));
        // the SSI admin screen asks for the admin login (the default admin has an empty password)
        get("/j10/ssiadmin.shtml", 401);
        get("/j10/ssiadmin.shtml", 401, "admin:wrong");
        // Once logged in, the admin screen's body carries links back to itself under the /j10
        // context path.
        assertTrue(get("/j10/ssiadmin.shtml", 200, "admin:").contains("/j10/ssiadmin.shtml?counters.html"));
    }

    @Test
    public void oldJspPageRunsUnderContextPath() throws Exception {
        assertEquals("n=42", get("/j10/old.ojsp", 200));
    }

    @Test
    public void jhtmlServletTagRunsUnderContextPath() throws Exception {
        assertEquals("<a href=\"42\">x</a>hello jhtml", get("/j10/t.jhtml", 200));
    }
}
