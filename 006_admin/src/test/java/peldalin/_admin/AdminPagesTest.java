/*
 * Starts the built-in web server as a child process on a port freed just before, using a temporary
 * home that holds a security file, three web application folders and a VM settings file. All calls
 * after that go over raw HTTP/1.0 sockets. request sends the session cookie taken at login, so
 * every later page runs as the logged-in admin. page also requires a 200 status and no stack
 * trace. The steps share server state and run in order: each add comes before the edit and removal
 * of the same entry, and each file check reads the XML written by the form posted just before it.
 */
package peldalin._admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.junit.Test;

import com.seldabex.servletexec.SecuritySettings;

/**
 * Logs in to the admin pages of a running built-in web server, opens the main admin pages and the
 * settings pages of a web application, then adds, edits and removes a web application (named with
 * a slash), a data source and a user through the pages' forms, checking the files they write; fetches
 * the pages' static files and a help page, adds a tag library and saves the VM settings.
 */
public class AdminPagesTest {

    /** A data source with one bean property, for the data source pages. */
    public static class UrlDataSource implements DataSource {
        /**
         * The data source's only bean property; the add page shows it as the form field
         * "seldabex_url", and an edit posts a value for it.
         */
        private String url;
        public String getUrl() { return url; }
        public void setUrl(String url) { this.url = url; }
        /**
         * No connection is ever opened; in this class the url property is the only state, and the
         * other DataSource methods give fixed answers.
         */
        public Connection getConnection() { return null; }
        public Connection getConnection(String user, String password) { return null; }
        public PrintWriter getLogWriter() { return null; }
        public void setLogWriter(PrintWriter out) { }
        public int getLoginTimeout() { return 0; }
        public void setLoginTimeout(int seconds) { }
        public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
        public <T> T unwrap(Class<T> iface) { return null; }
        public boolean isWrapperFor(Class<?> iface) { return false; }
    }

    /**
     * port is chosen before the server starts and used by every request; cookie stays null until
     * the first admin page sets it, and is then sent with every request.
     */
    private int port;
    private String cookie;

    private String request(String method, String path, String body) throws Exception {
        try (Socket s = new Socket("127.0.0.1", port)) {
            // HTTP/1.0 is used so the server closes the connection after answering, which lets
            // readAllBytes below return the whole response.
            String head = method + " " + path + " HTTP/1.0" + (cookie == null ? "" : "\r\nCookie: " + cookie);
            // Content-Length uses body.length() in characters, which equals the byte count because
            // ISO-8859-1 writes each character as one byte.
            if (body != null)
                head += "\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: " + body.length();
            OutputStream out = s.getOutputStream();
            out.write((head + "\r\n\r\n" + (body == null ? "" : body)).getBytes("8859_1"));
            out.flush();
            return new String(s.getInputStream().readAllBytes(), "8859_1");
        }
    }

    private String page(String path, String body) throws Exception {
        String rsp = request(body == null ? "GET" : "POST", path, body);
        // "\n\tat " is how a Java stack trace frame line begins, so a page that prints an
        // exception fails here even with status 200.
        assertTrue(path + ": " + rsp, rsp.startsWith("HTTP/1.1 200 ") && !rsp.contains("\n\tat "));
        return rsp;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void adminPagesOpenAndTheirFormsAddEditAndRemove() throws Exception {
        File home = Files.createTempDirectory("se-home").toFile();
        File data = new File(home, "ServletExecData");
        data.mkdirs();
        // The data folder, a user name and a password go to SecuritySettings.main; the form login
        // below posts the same name and password.
        SecuritySettings.main(new String[] { data.getPath(), "boss", "s3cret" });
        // Port 0 lets the system pick a free port; the socket is closed straight away so the
        // server can bind the same number.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Files.write(new File(data, "webserver.xml").toPath(),
                    ("<web-server><port>" + port + "</port></web-server>").getBytes());
        // app1 lies outside webapps, so it is only known to the server after the AddApplication
        // form names its absolute path.
        File app = new File(home, "app1");
        new File(app, "WEB-INF").mkdirs();
        Files.write(new File(app, "WEB-INF/web.xml").toPath(), "<web-app></web-app>".getBytes());
        // tl's TLD maps the function hex to Integer.toHexString(int); t.jsp uses the URI that
        // AddTagLib registers later, so ${t:hex(255)} gives "ff".
        File tl = new File(home, "webapps/default/tl");
        new File(tl, "WEB-INF").mkdirs();
        Files.write(new File(tl, "WEB-INF/web.xml").toPath(), "<web-app version=\"2.5\"></web-app>".getBytes());
        Files.write(new File(tl, "WEB-INF/t.tld").toPath(), ("<taglib version=\"2.1\"><tlib-version>1.0</tlib-version><short-name>t</short-name>"
            + "<function><name>hex</name><function-class>java.lang.Integer</function-class>"
            + "<function-signature>java.lang.String toHexString(int)</function-signature></function></taglib>").getBytes());
        Files.write(new File(tl, "t.jsp").toPath(), "<%@ taglib uri=\"http://example.test/tags\" prefix=\"t\" %>hex=${t:hex(255)}".getBytes());
        File fm = new File(home, "webapps/default/fm/WEB-INF");
        fm.mkdirs();
        Files.write(new File(fm, "web.xml").toPath(), ("<web-app version=\"2.4\"><filter><filter-name>f</filter-name><filter-class>F</filter-class></filter>"
            + "<filter-mapping><filter-name>f</filter-name><servlet-name>s</servlet-name><dispatcher>ERROR</dispatcher></filter-mapping></web-app>").getBytes());
        File vmPref = new File(data, "VMSettings.pref");
        // Holds a thread-dump setting; saving the VM settings near the end must leave it in the
        // file.
        Files.write(vmPref.toPath(), "version=1\nthreadDumpSleepTimeInMillis=600000\n".getBytes());

        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                                            "-cp", System.getProperty("java.class.path"),
                                            "com.seldabex.servletexec.ServletExecServer",
                                            "-home", home.getPath(), "-name", "default")
            .redirectErrorStream(true).start();
        try {
            BufferedReader console = new BufferedReader(new InputStreamReader(server.getInputStream()));
            String line;
            // Reads the console until the listening line; line is null if the process ends first.
            while ((line = console.readLine()) != null && !line.contains("built-in webserver listening"))
                ;
            assertTrue("the server did not start", line != null);

            String rsp = request("GET", "/servletexec/admin", null);
            // The cookie is the first Set-Cookie header's name=value pair, cut at ';' or the
            // carriage return, e.g. "name=value" from "Set-Cookie: name=value; Path=/".
            cookie = rsp.substring(rsp.indexOf("Set-Cookie: ") + 12).split("[;\r]")[0];
            // The form login sends the cookie from the previous response; success answers with a
            // header line ending in /servletexec/admin.
            rsp = request("POST", "/servletexec/admin/j_security_check", "j_username=boss&j_password=s3cret");
            assertTrue(rsp, rsp.contains("/servletexec/admin\r\n"));

            for (String p : new String[] { "about.jsp", "contents.jsp", "applications.jsp", "userMgt.jsp", "roleMgt.jsp",
                                           "roleMappings.jsp", "dataSources.jsp", "virtualServers.jsp", "SELogging.jsp",
                                           "accessLogs.jsp", "viewlogs", "debug.jsp", "monRequests.jsp", "monSessions.jsp",
                                           "monThreads.jsp", "sessionDetail.jsp?contextIndex=0", "vmSettings.jsp",
                                           "vmOptions.jsp", "vmSystemProperties.jsp", "classpath.jsp", "wsSettings.jsp" })
                page("/servletexec/admin/" + p, null);
            // Per-application pages of the web application "servletexec"; the empty entry opens
            // its index page.
            for (String p : new String[] { "", "options.jsp", "returnServlets.jsp", "loadedServlets.jsp", "servletMappings.jsp",
                                           "filters.jsp", "filterMappings.jsp", "listeners.jsp", "initParams.jsp",
                                           "welcomeFiles.jsp", "errorPages.jsp", "mimeMappings.jsp", "sessionConfig.jsp",
                                           "constraints.jsp", "roles.jsp", "accessControl.jsp", "envEntries.jsp",
                                           "ejbReferences.jsp", "tagLibs.jsp", "jspPropertyGroups.jsp",
                                           "DisplayViewLogsForm.jsp" })
                page("/servletexec/webadmin/servletexec/" + p, null);
            assertTrue(page("/servletexec/admin/ViewLogEntries", "logfile=ServletExec.log&entries=5")
                       .contains("Displaying the last 5 entries of ServletExec.log."));
            // The log name "a&b.log" is posted as a%26b.log and comes back HTML-escaped as
            // "a&amp;b.log".
            assertTrue(page("/servletexec/admin/ViewLogEntries", "logfile=a%26b.log&entries=5")
                       .contains("Unable to display the last 5 entries of a&amp;b.log."));

            // a web application whose name holds a slash: editing its path replaces the entry
            File appXml = new File(data, "default/application.xml");
            // The name "grp/app1" is posted as grp%2Fapp1 with path /g1.
            assertTrue(page("/servletexec/admin/AddApplication", "applName=grp%2Fapp1&applPath=%2Fg1&applLocation="
                            + app.getPath() + "&naExtensions=disabled&fileCaching=enabled").contains("Web application added."));
            assertTrue(read(appXml).contains("<name>grp/app1</name>"));
            page("/servletexec/admin/SetApplications?action=editApp&applName=grp%2Fapp1", null);
            // The old* fields describe the entry as stored, whose path now ends in a slash,
            // "/g1/"; the new fields change only the path to /g2.
            assertTrue(page("/servletexec/admin/EditApplication", "oldApplName=grp%2Fapp1&oldApplPath=%2Fg1%2F&oldApplLocation="
                            + app.getPath() + "&oldNaExtensionsEnabled=false&applName=grp%2Fapp1&applPath=%2Fg2&applLocation="
                            + app.getPath() + "&naExtensions=disabled&fileCaching=enabled").contains("Web application updated."));
            String xml = read(appXml);
            // The first and last index of the name match only if it occurs once, so the edit
            // replaced the entry instead of adding a second one.
            assertEquals(xml, xml.indexOf("<name>grp/app1</name>"), xml.lastIndexOf("<name>grp/app1</name>"));
            assertTrue(xml, xml.contains("<path>/g2/</path>") && !xml.contains("<path>/g1/</path>"));
            // In webadmin URLs and in the remove form the slash in the name is written as '-',
            // giving "grp-app1".
            page("/servletexec/webadmin/grp-app1/options.jsp", null);
            assertTrue(page("/servletexec/admin/SetApplications", "remove=grp-app1&action=Remove").contains("removed."));
            assertFalse(read(appXml).contains("grp/app1"));

            // a data source keeps its properties when renamed
            File dsXml = new File(data, "datasources.xml");
            // %24 encodes the '$' in the nested class's binary name, AdminPagesTest$UrlDataSource.
            String dsClass = "dataSourceClass=peldalin._admin.AdminPagesTest%24UrlDataSource&dataSourceDescr=d";
            assertTrue(page("/servletexec/admin/AddDataSource", "dataSourceName=ds1&" + dsClass).contains("NAME=\"seldabex_url\""));
            page("/servletexec/admin/EditDataSource", "oldDataSourceName=ds1&dataSourceName=ds1&" + dsClass
                 + "&seldabex_loginTimeout=0&seldabex_url=jdbc%3Ax%3Aone");
            // Renames ds1 to ds2 with the same url, which the edit page must show again as its
            // field value.
            assertTrue(page("/servletexec/admin/EditDataSource", "oldDataSourceName=ds1&dataSourceName=ds2&" + dsClass
                            + "&seldabex_loginTimeout=0&seldabex_url=jdbc%3Ax%3Aone").contains("VALUE=\"jdbc:x:one\""));
            xml = read(dsXml);
            assertTrue(xml, xml.contains("<name>ds2</name>") && xml.contains("<value>jdbc:x:one</value>") && !xml.contains("<name>ds1</name>"));
            page("/servletexec/admin/SetDataSources", "remove=ds2&action=Remove");
            assertFalse(read(dsXml).contains("<name>ds2</name>"));

            // a virtual server renamed onto a name in use is refused and kept
            page("/servletexec/admin/AddServer", "serverName=vsa&servletsFolder=&allow=&errorPage=");
            page("/servletexec/admin/AddServer", "serverName=vsb&servletsFolder=&allow=&errorPage=");
            // Renaming vsa to vsb, a name already taken, is refused, and vsa's folder stays in
            // place.
            assertTrue(page("/servletexec/admin/EditServer", "serverName=vsb&oldServerName=vsa&servletsFolder=&allow=&errorPage=")
                       .contains("already configured"));
            assertTrue(new File(data, "vsa").isDirectory());

            // a user with a new role, then removed
            page("/servletexec/admin/SetRole?action=ChngUser", "User=carol&Role=staff&Password%3A=pw");
            // The user was posted with role staff and the field "Password:", sent as Password%3A.
            assertTrue(read(new File(data, "security.xml")).contains("<user>carol</user>"));
            // After removing carol, the page lists the remaining user, boss, in a kill field.
            assertTrue(page("/servletexec/admin/SetRole", "kill=carol&Type=User&action=Remove").contains("name=\"kill\" value=\"boss\""));
            assertFalse(read(new File(data, "security.xml")).contains("carol"));

            // the pages' static files with their content types, an image as shipped, and a help page
            assertTrue(page("/servletexec/login/styleIE.css", null).contains("Content-Type: text/css\r\n\r\nbody"));
            assertTrue(page("/servletexec/webadmin/tl/webadmin.js", null).contains("function openHelpWindow("));
            String gif = page("/servletexec/admin/images/spacer.gif", null);
            // The image is compared character by character with the class-path resource;
            // ISO-8859-1 maps each byte to one character, so equal strings mean equal bytes.
            assertTrue(gif.contains("Content-Type: image/gif") && gif.endsWith(new String(getClass().getResourceAsStream(
                "/com/seldabex/servletexec/resources/admin/images/spacer.gif").readAllBytes(), "8859_1")));
            assertTrue(page("/servletexec/webadmin/tl/help/helpContent.jsp?page=tagLibs_help.html", null).contains("Add Tag Library"));

            // a tag library whose URI has a scheme is found on the next request
            page("/servletexec/webadmin/tl/AddTagLib", "tagLibURI=http%3A%2F%2Fexample.test%2Ftags&location=%2FWEB-INF%2Ft.tld");
            // The tag library was added with a URI that has a scheme; t.jsp, requested next,
            // resolves it and prints hex=ff.
            assertTrue(page("/tl/t.jsp", null).contains("hex=ff"));

            // saving the VM settings keeps the thread-dump setting
            page("/servletexec/admin/SetVMSettings", "Submit=Submit");
            assertTrue(read(vmPref).contains("threadDumpSleepTimeInMillis=600000"));

            // a servlet-name filter mapping's ERROR dispatcher is shown checked, so a save keeps it
            assertTrue(page("/servletexec/webadmin/fm/filterMappings.jsp", null).contains("VALUE=\"ERROR\"CHECKED>"));

            // the web server settings page does not send the key store passwords, and a save with
            // the password fields left empty keeps them
            assertFalse(page("/servletexec/admin/wsSettings.jsp", null).contains("keystorepw"));
            // Both password fields are posted empty; the next lines check that webserver.xml still
            // holds keystorepw for both.
            page("/servletexec/admin/SetWSSettings", "port=" + port + "&keyStorePass=&keyPass=&Submit=Submit");
            xml = read(new File(data, "webserver.xml"));
            assertTrue(xml, xml.contains("<key-store-password>keystorepw</key-store-password>") && xml.contains("<key-password>keystorepw</key-password>"));
        } finally {
            // The child process is destroyed in finally, so it ends even when an assertion fails.
            server.destroy();
        }
    }
}
