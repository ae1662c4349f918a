/*
 * Gives out connections straight from DriverManager using the url property. loginTimeout and the
 * log writer are only stored and returned, and neither is passed to DriverManager. unwrap and
 * isWrapperFor match only the types this object itself is.
 */
package secure;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/** A data source over DriverManager, configured through its bean properties url and loginTimeout. */
public class TestDataSource implements DataSource {

    private String url;
    private int loginTimeout;
    private PrintWriter logWriter;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    /**
     * No credentials are passed; the URL alone has to carry whatever the driver needs.
     */
    public Connection getConnection() throws SQLException { return DriverManager.getConnection(url); }
    public Connection getConnection(String user, String password) throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }
    public PrintWriter getLogWriter() { return logWriter; }
    public void setLogWriter(PrintWriter out) { logWriter = out; }
    public int getLoginTimeout() { return loginTimeout; }
    public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
    /**
     * No parent logger is offered; callers get the exception the DataSource contract allows for
     * this case.
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object can be unwrapped: unwrap(DataSource.class) returns this, while
        // unwrap(Connection.class) throws SQLException.
        if (iface.isInstance(this)) return iface.cast(this);
        throw new SQLException("not a wrapper for " + iface.getName());
    }
    public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
