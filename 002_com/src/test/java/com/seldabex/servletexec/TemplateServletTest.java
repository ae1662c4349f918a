/*
 * Runs TemplateServlet without a container. serve builds JDK dynamic proxies for the context,
 * config, request and response, calls init with the config and then service. It collects the body
 * bytes in body and each one-argument response call in sent. The page tests build templates,
 * definitions and pages in a temporary folder, and the request proxy prefixes that folder's path
 * to every getRealPath argument. The last test has SSICounters write a counter's reset date and a
 * new instance read it back, with the default zone and the preference folder changed only inside
 * its try block.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TemplateServlet fills a page into the nearest default.template, with definitions from default.definitions. */
public class TemplateServletTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds every byte the servlet writes through the response output stream; JUnit makes a new
     * test object per test method, so each test starts empty.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    /**
     * Maps a response method name to the argument of its latest one-argument call, e.g.
     * "setContentType" to "text/html" or "setStatus" to 404; calls with no arguments or with
     * several arguments are not kept.
     */
    private final Map<String, Object> sent = new HashMap<String, Object>();

    private static void write(File f, String s) throws Exception {
        FileWriter w = new FileWriter(f);
        w.write(s);
        w.close();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler h) {
        // The proxy implements only the given interface and sends every call to h; a null answer
        // from h for a method with a primitive return type throws NullPointerException at the
        // call.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, h);
    }

    private String serve(final File root, final String path) throws Exception {
        final ServletContext ctx = fake(ServletContext.class, (p, m, a) -> null);
        ServletConfig config = fake(ServletConfig.class,
                (p, m, a) -> m.getName().equals("getServletContext") ? ctx : null);
        // getRealPath joins root and its argument, so "/docs/page.html" becomes root's path
        // followed by "/docs/page.html"; any other request method answers null.
        HttpServletRequest req = fake(HttpServletRequest.class, (p, m, a) -> {
            if (m.getName().equals("getServletPath")) return path;
            if (m.getName().equals("getRealPath")) return root.getPath() + a[0];
            return null;
        });
        final ServletOutputStream out = new ServletOutputStream() {
            public void write(int b) { body.write(b); }
        };
        HttpServletResponse res = fake(HttpServletResponse.class, (p, m, a) -> {
            if (m.getName().equals("getOutputStream")) return out;
            if (a != null && a.length == 1) sent.put(m.getName(), a[0]);
            return null;
        });
        TemplateServlet servlet = new TemplateServlet();
        // init runs before service so the servlet already holds the config, whose
        // getServletContext gives ctx.
        servlet.init(config);
        servlet.service(req, res);
        return body.toString();
    }

    @Test
    public void pageIsFilledIntoTemplate() throws Exception {
        File root = tmp.getRoot();
        File sub = new File(root, "docs");
        sub.mkdir();
        write(new File(root, "default.template"),
              "<html><title><subst data=\"TITLE\"/></title><subst data=BODY/><p><subst data=FOOT/></html>");
        // FOOT's first line ends in a backslash, so the reader joins it to the next line without
        // that line's leading spaces, and the escaped "\t" turns into a tab; the result is "line
        // one line two", a tab, then "end".
        write(new File(root, "default.definitions"), "TITLE=Top\nFOOT=line one \\\nline two\\tend\n");
        // The sub-folder's definitions set only TITLE, so the page below mixes TITLE from here
        // with FOOT from the root's file.
        write(new File(sub, "default.definitions"), "TITLE=Docs\n");
        // Only the body content, " Hello " with its spaces, fills BODY; the head is dropped, as
        // the expected page shows.
        write(new File(sub, "page.html"), "<head>h</head><body> Hello </body>");

        String page = serve(root, "/docs/page.html");
        // TITLE comes from the nearer definitions, FOOT from the parent's, continued and unescaped.
        assertEquals("<html><title>Docs</title> Hello <p>line one line two\tend</html>", page);
        assertEquals("text/html", sent.get("setContentType"));
    }

    @Test
    public void missingPageIsNotFound() throws Exception {
        String page = serve(tmp.getRoot(), "/none.html");
        // The 404 here is boxed to an Integer, so it equals the Integer setStatus stored in sent.
        assertEquals(404, sent.get("setStatus"));
        assertTrue(page, page.startsWith(ErrorPageMsg.getMessage("FILE_NOT_FOUND")) && page.contains("none.html"));
    }

    @Test
    public void ssiCounterKeepsItsResetDateAcrossARestart() throws Exception {
        // SSICounters writes the reset date as Date.toString gives it, here with the zone name "CET"
        TimeZone zone = TimeZone.getDefault();
        // Both statics are saved here and put back in the finally block, so later tests see the
        // original zone and preference folder.
        String prefFolder = ServletExec.prefFolder;
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            ServletExec.prefFolder = tmp.getRoot().getPath() + File.separator;
            new File(tmp.getRoot(), "host").mkdir();
            SSICounters counters = new SSICounters("host", null);
            counters.getCounterValue(null, "hits", true);
            Date zero = counters.getCounterZero(null, "hits");
            // destroy runs before the second instance is built, so the new SSICounters reads the
            // stored reset date; its cntZeros entry must match Date.toString of the first
            // instance's reset date.
            counters.destroy();
            assertEquals(zero.toString(), String.valueOf(new SSICounters("host", null).cntZeros.get("hits")));
        } finally {
            TimeZone.setDefault(zone);
            ServletExec.prefFolder = prefFolder;
        }
    }
}
