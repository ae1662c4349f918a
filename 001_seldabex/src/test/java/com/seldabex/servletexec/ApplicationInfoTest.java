/*
 * Deploys a folder web application, copied from the test resource appinfo into a temporary home,
 * and checks what ApplicationInfo reads from it. The class setup fills the static ServletExec
 * folders and context and then builds one ServerHostInfo named default. It takes the "shop"
 * application from that host, and all tests share this host and application. Other tests build
 * further ApplicationInfo instances on copies or small descriptors in the same home.
 */
package com.seldabex.servletexec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Vector;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A web application deployed from its folder by a virtual server: its web.xml read into
 * ApplicationInfo, and the rules that map a request URL to a servlet.
 */
public class ApplicationInfoTest {

    public static class CartServlet extends HttpServlet {}

    /**
     * Keeps its init parameter in a static so the test can see that init ran with the descriptor's
     * value.
     */
    public static class AuditFilter implements Filter {
        static String level;
        public void init(FilterConfig config) { level = config.getInitParameter("level"); }
        public void doFilter(ServletRequest req, ServletResponse rsp, FilterChain chain) {}
        public void destroy() {}
    }

    /**
     * The static flag shows that the listener was created and called when the application was
     * deployed.
     */
    public static class StartListener implements ServletContextListener {
        static boolean started;
        public void contextInitialized(ServletContextEvent e) { started = true; }
        public void contextDestroyed(ServletContextEvent e) {}
    }

    private static File home;
    private static ServerHostInfo host;
    private static ApplicationInfo shop;

    /** Deploys test data appinfo/ as the folder web application "shop" of a new virtual server. */
    @BeforeClass
    public static void deploy() throws Exception {
        // A new temporary folder on each run, so no descriptor copied by an earlier run is left
        // behind.
        home = Files.createTempDirectory("appinfo").toFile();
        ServletExec.homeDir = home.getPath() + File.separator;
        ServletExec.prefFolder = mkdir("prefs");
        ServletExec.servletLogsDir = mkdir("logs");
        ServletExec.defServletsDir = mkdir("servlets");
        ServletExec.context = new SEServletContext("test");
        // The descriptor goes to webapps/default/shop, where the host named default finds the
        // application "shop".
        File dd = new File(home, "webapps/default/shop/WEB-INF/web.xml");
        dd.getParentFile().mkdirs();
        Files.copy(new File(ApplicationInfoTest.class.getResource("/appinfo/WEB-INF/web.xml").toURI()).toPath(),
                   dd.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // new int[2][0] is an allow list with no IPv4 and no IPv6 entries.
        host = new ServerHostInfo(null, "default", new int[2][0], false);
        // applName and applications run in parallel: the index of a name picks its
        // ApplicationInfo.
        shop = (ApplicationInfo)host.applications.elementAt(host.applName.indexOf("shop"));
    }

    private static String mkdir(String name) {
        File f = new File(home, name);
        f.mkdirs();
        // The trailing separator matches the form given to homeDir above.
        return f.getPath() + File.separator;
    }

    @Test
    public void readsTheDeploymentDescriptor() {
        assertEquals("/shop", shop.getContextPath());
        assertEquals("Shop", shop.displayName);

        JSServletConfig cart = shop.getServletConfig("Cart");
        assertEquals(CartServlet.class.getName(), cart.getClassName());
        assertEquals("EUR", cart.getInitParameter("currency"));
        assertEquals(1, cart.loadOrder);
        // Only the load-on-startup servlet is created at deploy, so Catalog has no instance yet.
        assertTrue("load-on-startup servlet is loaded", shop.servlets.get("Cart") instanceof CartServlet);
        assertNull(shop.servlets.get("Catalog"));

        FilterInfo audit = (FilterInfo)shop.filters.get("Audit");
        assertEquals(AuditFilter.class.getName(), audit.getFilterClass());
        assertEquals("high", AuditFilter.level);
        assertTrue(shop.filterInstances.get("Audit") instanceof AuditFilter);
        // the mapping without a filter-name is dropped
        assertEquals(2, shop.filterMappingVec.size());
        FilterMapping byUrl = (FilterMapping)shop.filterMappingVec.elementAt(0);
        assertEquals("/cart/*", byUrl.getUrlPatternCanon());
        assertTrue(byUrl.containsForwardDispatcher());
        assertFalse(byUrl.containsIncludeDispatcher());
        assertEquals(Arrays.asList("FORWARD", "REQUEST"), shop.urlFilterDispatchers.elementAt(0));
        assertEquals(Arrays.asList("Cart"), shop.servletFilterMappings);
        // assertSame: the servlet-name mapping without dispatchers shares the constant
        // EMPTY_VECTOR rather than a new empty vector.
        assertSame(Constants.EMPTY_VECTOR, shop.servletFilterDispatchers.elementAt(0));

        assertEquals(Arrays.asList(StartListener.class.getName()), shop.listenerClasses);
        assertTrue(StartListener.started);

        assertEquals(Arrays.asList("index.html", "home.jsp"), shop.welcomeFiles);

        // error pages: by code and by exception type; one naming both is dropped
        assertEquals(Arrays.asList("404"), shop.errorCode);
        assertEquals(Arrays.asList("/missing.html"), shop.errorPageForCodeInternal);
        // IllegalStateException finds handler 0, but its superclass RuntimeException finds none,
        // so a handler for a subclass is not used for its parent.
        assertEquals(0, shop.getErrorHandlerIndex(new IllegalStateException()));
        assertEquals(-1, shop.getErrorHandlerIndex(new RuntimeException()));

        // security: the collection without a web-resource-name is dropped with its constraint
        assertEquals(1, shop.securityConstraints.size());
        assertEquals("BASIC", shop.authMethod);
        assertEquals("Shop", shop.realmName);
        InternalSecurityConstraint orders = (InternalSecurityConstraint)shop.prefixConstraint.elementAt(0);
        assertEquals("/orders/*", orders.getUrlPattern());
        assertEquals("GET", orders.getHttpMethod());
        assertEquals(Arrays.asList("clerk"), orders.getPermittedRoles());
        assertEquals(Arrays.asList("CONFIDENTIAL"), orders.getSupportedConnectionTypes());
        assertEquals(1, shop.suffixConstraint.size());
        // A URL under /orders/ falls inside a named collection, while URLs of the dropped nameless
        // one do not.
        assertTrue(shop.isWebResourceCollectionAlias("/orders/7"));
        assertFalse(shop.isWebResourceCollectionAlias("/nameless/x"));

        // Reading went on past the faulty entries above, and the list of parse errors is not
        // empty.
        assertFalse(shop.xmlParsingErrors.isEmpty());
    }

    private String[] servletFor(String url) {
        StringBuffer servletPath = new StringBuffer(), pathInfo = new StringBuffer(),
                     invoker = new StringBuffer(), prefixLen = new StringBuffer();
        // Fills the servletPath, pathInfo, invoker and prefixLen buffers; only the first two are
        // checked.
        String name = shop.getServletName(url, servletPath, pathInfo, invoker, prefixLen);
        return new String[] { name, servletPath.toString(), pathInfo.toString() };
    }

    @Test
    public void mapsUrlsExactThenLongestPrefixThenSuffixThenDefault() {
        // The exact /cart/view beats the /cart prefix; a longer prefix beats a shorter one, so
        // /cart/list/a gets servletPath /cart/list and pathInfo /a, while /cart/view/x falls to
        // Cart with pathInfo /view/x.
        assertEquals(Arrays.asList("Catalog", "/cart/view", ""), Arrays.asList(servletFor("/cart/view")));
        assertEquals(Arrays.asList("Catalog", "/cart/list", "/a"), Arrays.asList(servletFor("/cart/list/a")));
        assertEquals(Arrays.asList("Cart", "/cart", "/view/x"), Arrays.asList(servletFor("/cart/view/x")));
        assertEquals(Arrays.asList("Cart", "/cart", ""), Arrays.asList(servletFor("/cart")));
        // /cartoon.do is not under /cart/, so a suffix mapping gives it to Cart with the whole URL
        // as servletPath, and /cartoon, matching nothing, goes to the default servlet Catalog.
        assertEquals(Arrays.asList("Cart", "/cartoon.do", ""), Arrays.asList(servletFor("/cartoon.do")));
        assertEquals(Arrays.asList("Catalog", "/cartoon", ""), Arrays.asList(servletFor("/cartoon")));
        // the implicit mappings: JSP pages and the /servlet/ invoker
        assertEquals("JspServlet", servletFor("/a/b.jsp")[0]);
        // The invoker takes the segment after /servlet/ as the servlet name and the rest as
        // pathInfo.
        assertEquals(Arrays.asList("Hello", "/servlet/Hello", "/x"), Arrays.asList(servletFor("/servlet/Hello/x")));
    }

    @Test
    public void matchesAliasForms() {
        assertTrue(ApplicationInfo.matchesPrefixAlias("/cart/*", "/cart", false));
        assertTrue(ApplicationInfo.matchesPrefixAlias("/cart/*", "/cart/a/b", false));
        assertFalse(ApplicationInfo.matchesPrefixAlias("/cart/*", "/cartoon", false));
        assertTrue(ApplicationInfo.matchesPrefixAlias("/*", "/", false));
        assertTrue(ApplicationInfo.matchesPrefixAlias("/Cart/*", "/cart/a", true));
        // The suffix must end the whole path: neither .jspx nor .jsp in a middle segment matches.
        assertTrue(ApplicationInfo.matchesSuffixAlias("*.jsp", "/a/b.jsp", false));
        assertFalse(ApplicationInfo.matchesSuffixAlias("*.jsp", "/a/b.jspx", false));
        assertFalse(ApplicationInfo.matchesSuffixAlias("*.jsp", "/a.jsp/b", false));
        assertTrue(ApplicationInfo.matchesSuffixAlias("*.jsp", "/a/b.JSP", true));
        assertTrue(ApplicationInfo.matchesExactAlias("/a/b", "/a/b", false));
        // Exact aliases compare the whole string, so a trailing slash makes a difference.
        assertFalse(ApplicationInfo.matchesExactAlias("/a/b", "/a/b/", false));
    }

    /** The descriptor written back by WriteDD reads in to the same settings. */
    @Test
    public void writtenDescriptorReadsBack() throws IOException {
        File copy = new File(home, "copy/WEB-INF");
        copy.mkdirs();
        Files.copy(new File(shop.getLocation(), "WEB-INF/web.xml").toPath(), new File(copy, "web.xml").toPath());
        // The copy is read once before the write and once after; the include dispatcher added
        // first makes the written file differ from the copied one.
        ApplicationInfo before = new ApplicationInfo(host, "copy", "/copy/", copy.getParent(), false, false, true,
                                                     false, null, null, false, true);
        ((FilterMapping)before.filterMappingVec.elementAt(0)).addDispatcher("include");
        // The test requires WriteDD to return false before the copy is read again.
        assertFalse(before.WriteDD());
        ApplicationInfo after = new ApplicationInfo(host, "copy", "/copy/", copy.getParent(), false, false, true,
                                                    false, null, null, false, true);
        assertEquals(before.servletsPrefs.keySet(), after.servletsPrefs.keySet());
        assertEquals(before.prefixAliases.size(), after.prefixAliases.size());
        assertEquals("Catalog", after.defaultServlet);
        // INCLUDE, added after the two dispatchers that were read in, survives the write and the
        // second read.
        assertEquals(Arrays.asList("FORWARD", "REQUEST", "INCLUDE"), after.urlFilterDispatchers.elementAt(0));
        assertEquals(before.welcomeFiles, after.welcomeFiles);
        assertEquals(before.errorPageForCode, after.errorPageForCode);
        assertEquals(before.securityConstraints.size(), after.securityConstraints.size());
        assertEquals(before.listenerClasses, after.listenerClasses);
    }

    /** getResources lists a resource from WEB-INF/classes and from a WEB-INF/lib jar, also after getResource. */
    @Test
    public void classLoaderListsEveryCopyOfAResource() throws Exception {
        File webInf = new File(shop.getLocation(), "WEB-INF");
        new File(webInf, "classes").mkdirs();
        new File(webInf, "lib").mkdirs();
        // One copy of note.txt goes in WEB-INF/classes and another in a jar under WEB-INF/lib.
        Files.write(new File(webInf, "classes/note.txt").toPath(), "classes".getBytes());
        try (java.util.zip.ZipOutputStream jar = new java.util.zip.ZipOutputStream(
                 new java.io.FileOutputStream(new File(webInf, "lib/notes.jar")))) {
            jar.putNextEntry(new java.util.zip.ZipEntry("note.txt"));
            jar.write("lib".getBytes());
        }
        ClassLoader loader = shop.getContext().getApplClassLoader();
        // getResource finds the WEB-INF/classes copy first, and getResources must still list both
        // copies after that lookup.
        assertTrue(loader.getResource("note.txt").toString().endsWith("classes/note.txt"));
        assertEquals(2, java.util.Collections.list(loader.getResources("note.txt")).size());
    }

    /** An empty auth-method is skipped and the rest of the descriptor is still read. */
    @Test
    public void emptyAuthMethodDoesNotStopTheDescriptor() throws IOException {
        File dir = new File(home, "noauth/WEB-INF");
        dir.mkdirs();
        // An empty auth-method, followed by a welcome list that shows whether reading went on.
        Files.write(new File(dir, "web.xml").toPath(), ("<web-app><login-config><auth-method></auth-method></login-config>"
            + "<welcome-file-list><welcome-file>start.html</welcome-file></welcome-file-list></web-app>").getBytes());
        ApplicationInfo app = new ApplicationInfo(host, "noauth", "/noauth/", dir.getParent(), false, false, true,
                                                  false, null, null, false, true);
        assertEquals("NONE", app.authMethod);
        assertEquals(Arrays.asList("start.html"), app.welcomeFiles);
    }
}
