package com.seldabex.servletexec;

import static com.seldabex.servletexec.SessionsTest.cookie;
import static com.seldabex.servletexec.SessionsTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The sample application's session page with the JDBC session manager
 * (sessions/jdbc-web.xml) on the built-in web server, against a real PostgreSQL server: by
 * default 127.0.0.1:5432, database and user "servletexec" (.ci/postgres.sh starts one); the
 * system properties pg.host, pg.port, pg.database, pg.user, pg.password or the environment's
 * PGHOST, PGPORT, PGDATABASE, PGUSER, PGPASSWORD give others. The data source is set up in
 * ServletExecData/datasources.xml under the name that the manager's settings look up. Skipped
 * when no database is reachable, unless the environment variable CI is set.
 */
public class JdbcSessionManagerTest {

    private static String url;
    private static String user = setting("pg.user", "PGUSER", "servletexec");
    private static String password = setting("pg.password", "PGPASSWORD", "servletexec");
    private static Process server;

    private static String setting(String property, String env, String otherwise) {
        String value = System.getProperty(property, System.getenv(env));
        return value == null ? otherwise : value;
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    @BeforeClass
    public static void start() throws Exception {
        url = "jdbc:postgresql://" + setting("pg.host", "PGHOST", "127.0.0.1") + ":" + setting("pg.port", "PGPORT", "5432")
              + "/" + setting("pg.database", "PGDATABASE", "servletexec");
        try (Connection con = connect(); Statement stmt = con.createStatement()) {
            // the manager creates its table when it is missing
            stmt.executeUpdate("DROP TABLE IF EXISTS se_sessions");
        } catch (SQLException e) {
            Assume.assumeTrue("no database at " + url + ": " + e, System.getenv("CI") != null);
            throw e;
        }

        File home = Files.createTempDirectory("se-home").toFile();
        new File(home, "ServletExecData").mkdirs();
        Files.write(new File(home, "ServletExecData/datasources.xml").toPath(),
                    ("<datasources><datasource><name>sessions</name>"
                     + "<class>org.postgresql.ds.PGSimpleDataSource</class>"
                     + "<property><name>url</name><value>" + url + "</value></property>"
                     + "<property><name>user</name><value>" + user + "</value></property>"
                     + "<property><name>password</name><value>" + password + "</value></property>"
                     + "</datasource></datasources>").getBytes());
        // the naming factory the server's VM options name
        server = SessionsTest.startServer(home, "/sessions/jdbc-web.xml",
                List.of("-Djava.naming.factory.initial=com.seldabex.servletexec.InitialContextFactory"));
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null)
            SessionsTest.stopServer(server);
    }

    /** The number of stored rows of the session. */
    private static int rows(String id) throws SQLException {
        try (Connection con = connect();
             PreparedStatement pstmt = con.prepareStatement("SELECT COUNT(*) FROM se_sessions WHERE session_id = ?")) {
            pstmt.setString(1, id);
            try (ResultSet rs = pstmt.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    @Test
    public void keepsTheSessionInTheDatabaseUntilInvalidated() throws Exception {
        String id = cookie(get("/sample/session.jsp", null));
        assertEquals(1, rows(id));
        assertTrue(get("/sample/session.jsp", id).contains("visit 2 "));
        assertTrue(get("/sample/session.jsp?invalidate", id).contains("visit 3 "));
        assertEquals(0, rows(id));
        assertTrue(get("/sample/session.jsp", id).contains("visit 1 "));
    }

    @Test
    public void refusesAttributesItCannotStore() throws Exception {
        String id = cookie(get("/sample/session.jsp", null));
        assertTrue(get("/sample/session.jsp?object", id).startsWith("HTTP/1.1 500 "));
        assertTrue(get("/sample/session.jsp", id).contains("visit 3 "));
        // a list that cannot be written out leaves the stored session as it was
        assertTrue(get("/sample/session.jsp?list", id).contains("visit 4 "));
        assertTrue(get("/sample/session.jsp", id).contains("visit 4 "));
    }

    @Test
    public void deletesTimedOutSessions() throws Exception {
        String id = cookie(get("/sample/session.jsp?timeout=1", null));
        String kept = cookie(get("/sample/session.jsp", null));
        assertEquals(1, rows(id));
        Thread.sleep(4000);
        assertEquals(0, rows(id));
        assertTrue(get("/sample/session.jsp", kept).contains("visit 2 "));
    }
}
