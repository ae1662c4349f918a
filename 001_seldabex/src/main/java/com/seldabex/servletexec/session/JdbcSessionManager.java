package com.seldabex.servletexec.session;

import com.seldabex.servletexec.ApplClassLoader;
import com.seldabex.servletexec.ApplicationInfo;
import com.seldabex.servletexec.ProductInfo;
import com.seldabex.servletexec.Request;
import com.seldabex.servletexec.ServletExec;
import com.seldabex.servletexec.SessionObjectInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionEvent;
import javax.sql.DataSource;

import java.util.Base64;

/**
 * This session manager utilizes a JDBC accessible
 * database table to store sessions.
 */
public class JdbcSessionManager extends SessionManager implements Runnable {

   protected
   static int sessionIdLength = 27;

   protected
   static String dummyId = "zzzzzzzzzz-dummy";

   protected
   static int maxNumSqlVersions = 100;

   protected
   static long numMillisPerHour = 3600000L;

   /**
    * -1 reports that no maximum applies.
    */
   protected
   final static int maxActive = -1; // not managed by this class

   protected
   static String PROPERTIES_URL = "com/seldabex/servletexec/session/jdbcSessionManager.properties";

   protected
   static String PROP_KEY_DATASOURCE_JNDI_NAME = "data.source.name";

   protected
   static String PROP_KEY_JDBC_DEBUG = "jdbc.debug";

   protected
   static String PROP_KEY_ENABLE_SELECT_EXISTING_SESSION_IDS = "enable.select.existing.session.ids";

   protected
   static String PROP_KEY_APPLY_ORACLE_GMT_OFFSET = "apply.oracle.gmt.offset";

   protected
   static String PROP_KEY_INVALIDATION_INTERVAL = "invalidation.interval";

   protected
   static String PROP_KEY_MAX_SESSIONS_TO_INVALIDATE_AT_ONCE = "max.sessions.to.invalidate.at.once";

   protected
   static String PROP_KEY_TABLE_CREATE_PREFIX = "create.session.table.";

   protected
   static String PROP_KEY_TIME_SELECT_PREFIX = "select.current.time.";

   protected
   static String PROP_KEY_INSERT_NEW_SESSION_PREFIX = "insert.new.session.";

   protected
   static String PROP_KEY_UPDATE_CURRENT_ACCESSED_PREFIX = "update.existing.session.current.accessed.";

   protected
   static String PROP_KEY_SELECT_EXISTING_SESSION_PREFIX = "select.existing.session.";

   protected
   static String PROP_KEY_UPDATE_EXISTING_SESSION_PREFIX = "update.existing.session.";

   protected
   static String PROP_KEY_DELETE_EXISTING_SESSION_PREFIX = "delete.existing.session.";

   protected
   static String PROP_KEY_UPDATE_EXISTING_SESSION_TIMED_OUT_PREFIX = "update.existing.session.timed.out.";

   protected
   static String PROP_KEY_SELECT_EXISTING_SESSION_IDS_TO_DELETE_PREFIX = "select.existing.session.ids.to.delete.";

   protected
   static String PROP_KEY_SELECT_EXISTING_SESSION_FOR_CLEANUP_PREFIX = "select.existing.session.for.cleanup.";

   protected
   static String PROP_KEY_SELECT_EXISTING_SESSION_IDS_PREFIX = "select.existing.session.ids.";

   protected
   static String PROP_KEY_SELECT_NUM_CURRENT_ACTIVE_PREFIX = "select.num.current.active.";

   protected
   static String SCOPE_KEY_SESSION_CREATED = "com.seldabex.servletexec.session.CREATED";

   protected
   static String SCOPE_KEY_SESSION_RETRIEVED = "com.seldabex.servletexec.session.RETRIEVED";

   protected
   static String SCOPE_KEY_JDBC_CONNECTION = "com.seldabex.servletexec.session.JdbcConnection";

   protected
   static String SCOPE_KEY_SESSION = "com.seldabex.servletexec.session.JdbcSession";

   protected
   static String SCOPE_KEY_SESSION_MANAGER_INSTANCE = "com.seldabex.servletexec.session.JdbcSessionManager";

   protected SESessionManagerConfiguration config = null;
   protected int configuredTimeoutInMillis;
   protected ApplClassLoader customClassLoader = null;
   protected ServletContext context = null;
   protected String webappRoot = null;
   protected ApplicationInfo applInfo = null;
   protected String dataSourceJndiName = null;
   protected boolean enableGetSessionIds = false;
   protected boolean enableApplyOracleGmtOffset = true;
   protected int invalidationInterval = 0;
   protected int maxSessionsToInvalidateAtOnce = -1;
   protected long gmtOffset = 0;
   protected String[] createTableSQL;
   protected String[] selectTimeSQL;
   protected String[] insertNewSessionSQL;
   protected String[] updateCurrentAccessedSQL;
   protected String[] selectExistingSessionSQL;
   protected String[] updateExistingSessionSQL;
   protected String[] updateExistingSessionTimedOutSQL;
   protected String[] selectExistingSessionIdsToDeleteSQL;
   protected String[] selectExistingSessionForCleanupSQL;
   protected String[] selectExistingSessionIdsSQL;
   protected String[] selectNumCurrentActiveSQL;
   protected String[] deleteSessionSQL;
   protected DataSource ds = null;
   protected boolean jdbcDebug = false;
   private int cachedSelectTimeIndex = -1;
   private int cachedInsertNewSessionIndex = -1;
   private int cachedDeleteSessionIndex = -1;
   private int cachedUpdateCurrentAccessedIndex = -1;
   private int cachedSelectExistingSessionIndex = -1;
   private int cachedUpdateExistingSessionIndex = -1;
   private int cachedUpdateExistingSessionTimedOutIndex = -1;
   private int cachedSelectExistingSessionIdsToDeleteIndex = -1;
   private int cachedSelectExistingSessionForCleanupIndex = -1;
   private int cachedSelectExistingSessionIdsIndex = -1;
   private int cachedSelectNumCurrentActiveIndex = -1;


   //-------------------------------------------------- Misc Instance Vars section
   private long nextId = 0;
   private MessageDigest md = null;
   private Base64.Encoder base64Encoder = Base64.getEncoder();
   private SecureRandom secureRandom = new SecureRandom();
   private Thread invalidator = null;
   private String invalidatorThreadName = null;
   private boolean stayAlive = true; // default to true



   //-------------------------------------------------- Misc utilities section

   /**
    * Looks up the configured data source in JNDI under 'jdbc/'
    * and caches it.  When JDBC debugging is enabled the data
    * source logs to standard output.
    */
   private void cacheDataSource() {
      try {
         // Obtain our environment naming context
         Context ctx = new InitialContext();

         // Look up our data source
         this.ds = (DataSource)ctx.lookup("jdbc/" + dataSourceJndiName);

         if (this.jdbcDebug) {
            this.ds.setLogWriter(new PrintWriter(System.out));
         }
         else {
            this.ds.setLogWriter(null);
         }
      } catch (NamingException e) {
         ServletExec.logException(e);
      } catch (Throwable t) {
         ServletExec.logException(t);
      }
   }


   /**
    * For an Oracle database, computes the difference between the JVM
    * clock and the database clock, expressed in whole hours and returned
    * in milliseconds.  Returns null when the offset is disabled, the
    * database is not Oracle, or the offset could not be computed.
    */
   private Long computeGmtOffset() {
      Long offset = null;

      // When the offset is disabled, no connection is opened and null is returned, so gmtOffset
      // stays 0.
      if (this.enableApplyOracleGmtOffset) {
         Connection con = this.getConnection(false);
         boolean dbIsOracle = false;

         try {
            DatabaseMetaData meta = con.getMetaData();
            String databaseBrandName = meta.getDatabaseProductName();
            String stringToFind = "Oracle";

            if (databaseBrandName != null) {
               for (int i = 0; i < databaseBrandName.length(); i++) {
                  // This is a case-insensitive search for "Oracle" anywhere in the product name.
                  if (databaseBrandName.regionMatches(true, i, stringToFind, 0, stringToFind.length())) {
                     dbIsOracle = true;
                     break;
                  }
               }
            }

            if (dbIsOracle) {
               // At this point gmtOffset is still 0 during init, so the value is the raw database
               // clock. The offset has not been stored yet.
               long dbTime = getCurrentDbTime();
               long jvmTime = System.currentTimeMillis();
               long diff = jvmTime - dbTime;

               // convert the difference to hours (one decimal, then truncated to an int)
               BigDecimal numerator = new BigDecimal((double)diff);
               BigDecimal denominator = new BigDecimal((double)this.numMillisPerHour);
               int numDecimals = 1;
               // The difference is rounded away from zero to one decimal, and intValue then drops
               // that decimal. For example, a diff of 18,000,500 ms is 5.00014 hours, which rounds
               // up to 5.1 and truncates to 5, giving an offset of 18,000,000 ms. A diff of
               // -18,000,500 ms rounds to -5.1 and truncates to -5, giving -18,000,000 ms. A drift
               // of under an hour gives an offset of 0.
               BigDecimal normalizedDiff = numerator.divide(denominator, numDecimals, BigDecimal.ROUND_UP);
               int hoursDiff = normalizedDiff.intValue();
               offset = new Long(hoursDiff * this.numMillisPerHour);
            }
         } catch (Throwable t) {
            ServletExec.logException(t);
         } finally {
            release(con, null, null, false);
         }
      }

      return offset;
   }




   /**
    * Creates the session table using the first create statement that
    * succeeds and, if one did, inserts the dummy row.
    */
   private void createTable() {
      Connection con = this.getConnection(false);
      Statement stmt = null;
      // executeUpdate returns 0 for DDL statements, so any value above -1 means one of the create
      // statements succeeded. If every form fails, for example because the table already exists,
      // the dummy row is not inserted again.
      int retVal = -1; // stays -1 unless a create statement succeeds
      try {
         stmt = con.createStatement();

         // The forms are tried in property-number order, and the first one that succeeds ends the
         // loop.
         for (int i = 0; i < this.createTableSQL.length; i++) {
             try {
                retVal = stmt.executeUpdate(createTableSQL[i]);
                break;
             } catch (SQLException e) {
                ; // try the next form of the create statement
             }
         }
      } catch (Throwable t) {
         ServletExec.logException(t);
      } finally {
         release(con, stmt, null, false);
      }

      if (retVal > -1) {
         this.insertDummyRow();
      }
   }


   /**
    * If this method gets called, it means the table creation execution
    * did not fail (i.e. throw an SQLException), so this method will now
    * insert a dummy row into the table.
    */
   private void insertDummyRow() {
      // use dummyId with a timeout of -1 so that the row never times out
      Connection con = null;
      PreparedStatement pstmt = null;
      // A timeout of -1 keeps the dummy row out of timed-out selection. The invalidator depends on
      // that row being present to take its lock.
      int dummyTimeout = -1; // means don't ever timeout!
      // The stored body is the serialized id string. It is never read back as a Session.
      byte[] dummySession = this.getByteArray(this.dummyId);

      try {
         con = this.getConnection(false);

         if (this.cachedInsertNewSessionIndex < 0) {
             for (int i = 0; i < this.insertNewSessionSQL.length; i++) {
                try {
                   pstmt = con.prepareStatement(this.insertNewSessionSQL[i]);
                   pstmt.setString(1, this.dummyId);
                   pstmt.setInt(2, dummyTimeout);
                   pstmt.setBytes(3, dummySession);
                   pstmt.executeUpdate();
                   this.cachedInsertNewSessionIndex = i;
                } catch (SQLException e) {
                   release(null, pstmt, null, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.insertNewSessionSQL[this.cachedInsertNewSessionIndex]);
            pstmt.setString(1, this.dummyId);
            pstmt.setInt(2, dummyTimeout);
            pstmt.setBytes(3, dummySession);
            pstmt.executeUpdate();
         }
      } catch (Throwable t) {
         ServletExec.logException(t);
      } finally {
         release(con, pstmt, null, false);
      }
   }


   /**
    * Issues an update against the dummy session row so that the
    * row is locked within the given connection's transaction.
    * Returns the number of rows updated.
    */
   private int updateDummyRow(Connection con) {
      PreparedStatement pstmt = null;
      int numRowsLocked = 0;

      try {
         if (this.cachedUpdateCurrentAccessedIndex < 0) {
             for (int i = 0; i < this.updateCurrentAccessedSQL.length; i++) {
                try {
                   pstmt = con.prepareStatement(this.updateCurrentAccessedSQL[i]);
                   pstmt.setString(1, this.dummyId);
                   numRowsLocked = pstmt.executeUpdate();

                   // get everything set up in caches...
                   this.cachedUpdateCurrentAccessedIndex = i;
                   break;
                } catch (SQLException e) {
                   // try the next form of the SQL
                } finally {
                   release(null, pstmt, null, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.updateCurrentAccessedSQL[cachedUpdateCurrentAccessedIndex]);
            pstmt.setString(1, dummyId);
            numRowsLocked = pstmt.executeUpdate();
         }
      } catch (Throwable t) {
         if (! isDeadLockVictim(t)) {
            ServletExec.logException(t);
         }
      } finally {
         release(null, pstmt, null, false);
      }

      return numRowsLocked;
   }




   /**
    * Returns true if the given throwable is an SQLException whose
    * SQL state is 40001 (serialization failure / deadlock).
    */
   protected static boolean isDeadLockVictim(Throwable t) {
      boolean deadLockVictim = false;

      if (t instanceof java.sql.SQLException) {
         SQLException e = (SQLException)t;

         try {
            String sql92ReturnCode = e.getSQLState();

            if ("40001".equals(sql92ReturnCode)) { // 40001 SQL92 serialization failure
               deadLockVictim = true;
            }
         } catch (Throwable t2) {
            // treat as not a deadlock
         }
      }

      return deadLockVictim;
   }




   /**
    * Initializes the manager: reads the properties, looks up the data
    * source, computes the GMT offset, creates the table and applies the
    * configuration.
    */
   public void init(SessionManagerConfiguration config) {
      // The context class loader at init time must be an ApplClassLoader, otherwise the cast
      // throws. It is kept so that stored sessions can be deserialized with the application's
      // classes.
      this.customClassLoader = (ApplClassLoader)Thread.currentThread().getContextClassLoader();
      this.context  = config.getServletContext();
      this.webappRoot = this.context.getRealPath("/");
      this.applInfo = ((SESessionManagerConfiguration)config).getApplInfo();

      this.invalidatorThreadName = ProductInfo.PRODUCT_NAME + ": " + "JdbcSessionManager Invalidation Thread: host=" + this.applInfo.getServerHostInfo().getName() + ", app=" + this.applInfo.getName();

      // read the properties file
      this.parseProperties(readProperties(this.PROPERTIES_URL));

      // cache the data source
      this.cacheDataSource();

      // check for and adjust to any gmt offset difference from the DB
      Long offset = this.computeGmtOffset();
      // A null offset leaves gmtOffset at 0.
      if (offset != null) {
         this.gmtOffset = offset.longValue();
      }

      // create the table.
      this.createTable();

      // setup everything else
      this.setConfiguration(config);

      // create the SHA MessageDigest object.
      try {
         // Any provider of "SHA" is accepted. If none exists, md stays null and the failure
         // appears only when the first id is created.
         this.md = MessageDigest.getInstance("SHA");
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      }


      // hook up a reference to the current instance of this JdbcSessionManager class to contextScope attr map
      config.getServletContext().setAttribute(SCOPE_KEY_SESSION_MANAGER_INSTANCE, this);
   }



   /**
    * Sets the configuration values.
    */
   public void setConfiguration(SessionManagerConfiguration config) {
      // 27 matches the length nextSessionId produces.
      config.setSessionIdLength(this.sessionIdLength);
      this.config = (SESessionManagerConfiguration)config;

      // the property is in seconds, the configuration in milliseconds
      if (this.invalidationInterval > 0) {
         // The property is in seconds, so a value of 60 becomes 60,000 ms of sleep between passes.
         // A value of 0 or less keeps whatever interval the configuration already had.
         this.config.setInvalidationInterval(this.invalidationInterval * 1000);
      }

      // reconfigure if necessary.
      this.configuredTimeoutInMillis = config.getSessionTimeout() / 1000; // convert to sec
      // The configuration holds the timeout in milliseconds, while sessions take it in seconds.
      // For example, 1,800,000 ms becomes 1800.
      this.manageInvalidator();
   }


   private void manageInvalidator() {
      // run the invalidator only when sessions are enabled and invalidation isn't limited to zero sessions
      if (this.config.getSessionsEnabled() && this.maxSessionsToInvalidateAtOnce != 0) {
         this.startRunningInvalidator();
      } else {
         this.stopRunningInvalidator();
      }
   }




   /**
    * Returns the current configuration values.
    */
   public SessionManagerConfiguration getConfiguration() {
      return this.config;
   }


   /**
    * Retrieves an existing session from the database.  This method
    * also sets the last accessed time to the current time retrieved
    * from the database.
    */
   public Session getSessionById(String sessionId, HttpServletRequest req, boolean updateAccessTime) {
      Session session = null;

      int maxAttempts = 3;
      int numAttempts = 0;
      boolean deadLockVictim;

      do {
         numAttempts++;
         deadLockVictim = false;
         session = null;
         Connection con = this.getConnection(true);
         PreparedStatement pstmt = null;
         ResultSet rs = null;
         boolean usingPreparedStatement = true;
         int numRowsLocked = 0;
         boolean closeCon = true;

         try {
            if (updateAccessTime) {
               if (this.cachedUpdateCurrentAccessedIndex < 0) {
                   for (int i = 0; i < this.updateCurrentAccessedSQL.length; i++) {
                      try {
                         pstmt = con.prepareStatement(this.updateCurrentAccessedSQL[i]);
                         pstmt.setString(1, sessionId);
                         numRowsLocked = pstmt.executeUpdate();

                         // get everything set up in caches...
                         this.cachedUpdateCurrentAccessedIndex = i;
                         break;
                      } catch (SQLException e) {
                         // try the next form of the SQL
                      } finally {
                         release(null, pstmt, null, false);
                      }
                   }
               }
               else {
                  try {
                     pstmt = con.prepareStatement(this.updateCurrentAccessedSQL[cachedUpdateCurrentAccessedIndex]);
                     pstmt.setString(1, sessionId);
                     numRowsLocked = pstmt.executeUpdate();
                  } finally {
                     release(null, pstmt, null, false);
                  }
               }
            }

            // The session row is read only when the access-time update touched a row, or when no
            // update was asked for. An unknown or deleted id updates zero rows, so null is
            // returned.
            if ((updateAccessTime && numRowsLocked > 0) || (! updateAccessTime)) {
               if (this.cachedSelectExistingSessionIndex < 0) {
                   for (int i = 0; i < this.selectExistingSessionSQL.length; i++) {
                      try {
                         pstmt = con.prepareStatement(this.selectExistingSessionSQL[i]);
                         pstmt.setString(1, sessionId);
                         rs = pstmt.executeQuery();

                         // get everything set up in caches...
                         this.cachedSelectExistingSessionIndex = i;
                         break;
                      } catch (SQLException e) {
                         // this is OK, we are trying all forms of the SQL until we find one that works...
                         release(null, pstmt, rs, false);
                      }
                   }
               }
               else {
                  pstmt = con.prepareStatement(this.selectExistingSessionSQL[this.cachedSelectExistingSessionIndex]);
                  pstmt.setString(1, sessionId);
                  rs = pstmt.executeQuery();
               }

               if (rs != null) {
                  InputStream sessionStream = null;
                  SessionObjectInputStream sessionObjectStream = null;

                  try {
                     if (rs.next()) {
                        Timestamp currentAccessedTime = rs.getTimestamp(1);
                        sessionStream = rs.getBinaryStream(2); // stream will be closed in finally clause
                        sessionObjectStream = new SessionObjectInputStream(sessionStream);
                        sessionObjectStream.setApplicationLoader(this.customClassLoader);
                        session = (Session)sessionObjectStream.readObject();
                        session.setSessionManager(this);
                        // The stored object's own last accessed time is replaced by the database
                        // column, shifted into JVM time by gmtOffset.
                        session.setLastAccessedTime(currentAccessedTime.getTime() + this.gmtOffset);	// overwrite recorded last accessed time
                        req.setAttribute(SCOPE_KEY_SESSION_RETRIEVED, SCOPE_KEY_SESSION_RETRIEVED); // mark that retrieved the session from the db
                        req.setAttribute(SCOPE_KEY_JDBC_CONNECTION, con); // put connection inside request scope
                        req.setAttribute(SCOPE_KEY_SESSION, session); // put the session object inside request scope

                        // The connection stays open only when the request belongs to this
                        // manager's application. It is then left in request scope, holding the row
                        // updated above, so the caller can update the row and commit it later. For
                        // any other application the connection is committed and closed in the
                        // finally block.
                        if (((Request)req).getApplicationInfo() == this.applInfo) {
                           // keep the connection open; it is stored in request scope
                           closeCon = false;
                        }
                     }
                  } catch (SQLException e) {
                     // session not read; return null
                  } finally {
                     if (sessionStream != null) {
                        try { sessionStream.close(); } catch (Throwable t) {}
                     }
                     if (sessionObjectStream != null) {
                        try { sessionObjectStream.close(); } catch (Throwable t) {}
                     }
                     // activate the restored session
                     if (session != null) {
                        session.sessionDidActivate();
                     }
                  }
               } // end if rs is not null
            } // end if sessionUpdated
         } catch (Throwable t) {
            // A deadlock (SQL state 40001) restarts the whole attempt on a fresh connection, at
            // most 3 attempts in all. On the third attempt, or on any other error, the failure is
            // raised as an IllegalStateException that carries only the message.
            if ((isDeadLockVictim(t)) && (numAttempts < maxAttempts)) {
               deadLockVictim = true;
            }
            else {
               throw new IllegalStateException(t.getMessage());
            }
         } finally {
            if (closeCon) {
               release(con, pstmt, rs, true);
            }
            else {
               release(null, pstmt, rs, false);
            }
         }
      } while ((deadLockVictim) && (numAttempts < maxAttempts));

      return session;
   }





   /**
    * Returns the current time read from the database plus the
    * GMT offset, or -1 if it could not be read.
    */
   private long getCurrentDbTime() {
      long time = -1;
      Connection con = this.getConnection(false);
      Statement stmt = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean usingPreparedStatement = true;

      try {
         if (this.cachedSelectTimeIndex < 0) {
             usingPreparedStatement = false;
             stmt = con.createStatement();

             for (int i = 0; i < this.selectTimeSQL.length; i++) {
                try {
                   rs = stmt.executeQuery(this.selectTimeSQL[i]);
                   this.cachedSelectTimeIndex = i;  // remember which form of the SQL worked
                   break;
                } catch (SQLException e) {
                   // try the next form of the SQL
                   release(null, null, rs, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.selectTimeSQL[this.cachedSelectTimeIndex]);
            rs = pstmt.executeQuery(); // don't swallow exception here... subsequent throws are probably bad
         }

         try {
            if (rs != null && rs.next()) {
               Timestamp ts = rs.getTimestamp(1);
               time = ts.getTime() + this.gmtOffset;
            }
         } catch (SQLException e) {
            // time stays -1
         }
      } catch (Throwable t) {
         ServletExec.logException(t);
      } finally {
         if (usingPreparedStatement) {
            release(con, pstmt, rs, false);
         }
         else {
            release(con, stmt, rs, false);
         }
      }

      return time;
   }









   /**
    * Creates a new session.  The session is written to the database
    * later by persistSession().
    */
   public Session createSession(HttpServletRequest req) {
      Session session = null;

      // The creation time comes from the database clock plus gmtOffset, or -1 if the time cannot
      // be read.
      session = new JdbcSession(this, nextSessionId(), getCurrentDbTime());

      // apply the configured timeout
      session.setMaxInactiveInterval(this.configuredTimeoutInMillis);

      // mark the session as created in request scope
      req.setAttribute(SCOPE_KEY_SESSION_CREATED, SCOPE_KEY_SESSION_CREATED);
      req.setAttribute(SCOPE_KEY_SESSION, session); // put the session object inside request scope

      // check if an unnecessary connection is held open
      if (req.getAttribute(SCOPE_KEY_SESSION_RETRIEVED) != null) {
         req.removeAttribute(SCOPE_KEY_SESSION_RETRIEVED);

         // if an extra connection is available, close it
         Connection unusedCon = (Connection)req.getAttribute(SCOPE_KEY_JDBC_CONNECTION);
         if (unusedCon != null) {
            release(unusedCon, null, null, true);
            req.removeAttribute(SCOPE_KEY_JDBC_CONNECTION);
         }
      }

      return session;
   }





   protected
   static byte[] getByteArray(Object o) {
      byte[] bytes = null;
      ByteArrayOutputStream baos = null;
      ObjectOutputStream oos = null;

      try {
         baos = new ByteArrayOutputStream();
         oos = new ObjectOutputStream(baos);
         oos.writeObject(o);
      } catch (IOException e) {
         ServletExec.logException(e);
         baos = null; // the bytes written so far are no whole object
      } catch (Throwable t) {
         ServletExec.logException(t);
         baos = null;
      } finally {
         if (oos != null) {try {oos.close();}catch (IOException e){}}
         if (baos != null) {try {baos.close();}catch (IOException e){}}
      }

      if (baos != null) {
         bytes = baos.toByteArray();
      }

      return bytes;
   }

   /**
    * Inserts or updates a session within the database.
    *
    * @param  session the Session to persist
    * @param  con the Connection to update the existing session row with;
    *         if null, a new connection is used to insert a new row.
    *         The connection is committed and closed.
    */
   public void persistSession(Session session, Connection con) {
      if ((session != null) && (! session.isInvalidated())) {

         // The wrapped session is the one serialized, not the wrapper.
         if (session instanceof SessionWrapper) {
            session = ((SessionWrapper)session).getWrappedSession();
         }

         // passivate the session before getting its persistent form
         session.sessionWillPassivate();

         java.sql.PreparedStatement pstmt = null;
         byte[] sessionObjectAsBytes = null;

         // convert Session object to byte[] so it can be persisted
         sessionObjectAsBytes = getByteArray(session);

         // A null connection means a new session, so a row is inserted on a fresh transactional
         // connection. Otherwise the row updated by getSessionById is rewritten on the connection
         // held from that request. Either way the connection is committed and closed. A session
         // that could not be serialized is not written: the stored row keeps its last whole form.
         if (sessionObjectAsBytes == null) {
            release(con, null, null, true);
         }
         else if (con == null) {
            // no connection from the request: insert a new session row
            try {
               con = this.getConnection(true);

               if (this.cachedInsertNewSessionIndex < 0) {
                   for (int i = 0; i < this.insertNewSessionSQL.length; i++) {
                      try {
                         pstmt = con.prepareStatement(this.insertNewSessionSQL[i]);
                         pstmt.setString(1, session.getId());
                         pstmt.setInt(2, session.getMaxInactiveInterval());
                         pstmt.setBytes(3, sessionObjectAsBytes);
                         pstmt.executeUpdate();

                         // get everything set up in caches...
                         this.cachedInsertNewSessionIndex = i;
                         break;
                      } catch (SQLException e) {
                         // this is OK, we are trying all forms of the SQL until we find one that works...
                         release(null, pstmt, null, false);
                      }
                   }
               }
               else {
                  pstmt = con.prepareStatement(this.insertNewSessionSQL[this.cachedInsertNewSessionIndex]);
                  pstmt.setString(1, session.getId());
                  pstmt.setInt(2, session.getMaxInactiveInterval());
                  pstmt.setBytes(3, sessionObjectAsBytes);
                  pstmt.executeUpdate();
               }
            } catch (SQLException e) {
               ServletExec.logException(e);
            } finally {
               release(con, pstmt, null, true);
            }
         }
         else {
            try {
               if (this.cachedUpdateExistingSessionIndex < 0) {
                   for (int i = 0; i < this.updateExistingSessionSQL.length; i++) {
                      try {
                         pstmt = con.prepareStatement(this.updateExistingSessionSQL[i]);
                         pstmt.setBytes(1, sessionObjectAsBytes);
                         pstmt.setInt(2, session.getMaxInactiveInterval());
                         pstmt.setString(3, session.getId());
                         pstmt.executeUpdate();

                         // get everything set up in caches...
                         this.cachedUpdateExistingSessionIndex = i;
                         break;
                      } catch (SQLException e) {
                         // this is OK, we are trying all forms of the SQL until we find one that works...
                         release(null, pstmt, null, false);
                      }
                   }
               }
               else {
                  pstmt = con.prepareStatement(this.updateExistingSessionSQL[this.cachedUpdateExistingSessionIndex]);
                  pstmt.setBytes(1, sessionObjectAsBytes);
                  pstmt.setInt(2, session.getMaxInactiveInterval());
                  pstmt.setString(3, session.getId());
                  pstmt.executeUpdate();
               }
            } catch (SQLException e) {
               ServletExec.logException(e);
            } finally {
               release(con, pstmt, null, true);
            }
         }
      }
      else {
         // nothing to persist; don't leave the connection open
         release(con, null, null, false);
      }
   }



   /**
    * Does nothing; stored sessions are deleted by the invalidation thread.
    */
   public void removeSession(Session session) {
      return;
   }




   public void deleteSession(Session session, Connection con, boolean commitAndClose) {
      // Nothing happens without both a session and a connection. With commitAndClose false, the
      // caller keeps the connection and its transaction.
      if ((session != null) && (con != null)) {
         java.sql.PreparedStatement pstmt = null;
   
         try {
            if (this.cachedDeleteSessionIndex < 0) {
                for (int i = 0; i < this.deleteSessionSQL.length; i++) {
                   try {
                      pstmt = con.prepareStatement(this.deleteSessionSQL[i]);
                      pstmt.setString(1, session.getId());
                      pstmt.executeUpdate();
   
                      // get everything set up in caches...
                      this.cachedDeleteSessionIndex = i;
                      break;
                   } catch (SQLException e) {
                      // this is OK, we are trying all forms of the SQL until we find one that works...
                      release(null, pstmt, null, false);
                   }
                }
            }
            else {
               pstmt = con.prepareStatement(this.deleteSessionSQL[this.cachedDeleteSessionIndex]);
               pstmt.setString(1, session.getId());
               pstmt.executeUpdate();
            }
         } catch (Throwable t) {
            ServletExec.logException(t);
         } finally {
            if (commitAndClose) {
               release(con, pstmt, null, true);
            }
            else {
               release(null, pstmt, null, false);
            }
         }
      }
   }




   /**
    * Returns the stored session IDs, excluding the dummy row, or null
    * if this is disabled or no IDs were found.
    */
   public java.util.Enumeration getSessionIds() {

      if (! this.enableGetSessionIds) {
        return null;
      }

      Connection con = this.getConnection(false);
      Statement stmt = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean usingPreparedStatement = true;
      java.util.Enumeration idEnum = null;

      try {
         if (this.cachedSelectExistingSessionIdsIndex < 0) {
             usingPreparedStatement = false;
             stmt = con.createStatement();

             for (int i = 0; i < this.selectExistingSessionIdsSQL.length; i++) {
                try {
                   rs = stmt.executeQuery(this.selectExistingSessionIdsSQL[i]);
                   this.cachedSelectExistingSessionIdsIndex = i;  // remember which form of the SQL worked
                   break;
                } catch (SQLException e) {
                   // try the next form of the SQL
                   release(null, null, rs, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.selectExistingSessionIdsSQL[this.cachedSelectExistingSessionIdsIndex]);
            rs = pstmt.executeQuery(); // don't swallow exception here... subsequent throws are probably bad
         }

         if (rs != null) {
            Vector ids = new Vector();

            try {
               while (rs.next()) {
                  String id = rs.getString(1);
                  // The dummy row is left out. Ids are trimmed before comparing, so space-padded
                  // ids from fixed-width columns still match.
                  if ((id != null) && (! id.trim().equals(this.dummyId))) {
                     ids.add(id);
                  }
               }
            } catch (SQLException e) {
               // keep the IDs read so far
            }

            // When no ids are found, null is returned instead of an empty enumeration.
            if (ids.size() > 0) {
               idEnum = ids.elements();
            }
         }
      } catch (Throwable t) {
         ServletExec.logException(t);
      } finally {
         if (usingPreparedStatement) {
            release(con, pstmt, rs, false);
         }
         else {
            release(con, stmt, rs, false);
         }
      }

      return idEnum;
   }


   public int getMaxActiveSessions() {
      // user should not manage.
      return this.maxActive;
   }

   public void resetMaxActiveSessions() {
      // user should not manage.
      return;
   }


   /**
    * Returns the count reported by the configured count query,
    * or zero (0) if it could not be read.
    */
   public int getNumCurrentActiveSessions() {
      int count = 0;
      Connection con = this.getConnection(false);
      Statement stmt = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean usingPreparedStatement = true;

      try {
         if (this.cachedSelectNumCurrentActiveIndex < 0) {
             usingPreparedStatement = false;
             stmt = con.createStatement();

             for (int i = 0; i < this.selectNumCurrentActiveSQL.length; i++) {
                try {
                   rs = stmt.executeQuery(this.selectNumCurrentActiveSQL[i]);
                   this.cachedSelectNumCurrentActiveIndex = i;  // remember which form of the SQL worked
                   break;
                } catch (SQLException e) {
                   // try the next form of the SQL
                   release(null, null, rs, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.selectNumCurrentActiveSQL[this.cachedSelectNumCurrentActiveIndex]);
            rs = pstmt.executeQuery(); // don't swallow exception here... subsequent throws are probably bad
         }

         try {
            // Only the first column of the first row is read.
            if (rs != null && rs.next()) {
               count = rs.getInt(1);
            }
         } catch (SQLException e) {
            // count stays 0
         }
      } catch (Throwable t) {
         ServletExec.logException(t);
      } finally {
         if (usingPreparedStatement) {
            release(con, pstmt, rs, false);
         }
         else {
            release(con, stmt, rs, false);
         }
      }

      return count;
   }

   /**
    * Not implemented, always returns zero (0).
    */
   public int getNumSwappedSessions() {
      return 0;
   }

   /**
    * Not implemented, always returns false.
    */
   public boolean isSessionSwapped(String id) {
      return false;
   }

   /**
    * Stops the invalidation thread; stored sessions are left as they are.
    */
   public void destroy() {

      // try stopping the invalidator
      this.stopRunningInvalidator();

   }



   public java.util.Enumeration getIds() {
      // This always returns an empty enumeration.
      return new Hashtable().keys();
   }

   public HttpSession getSession(String sessionId) {
      return null;
   }


   /**
    * Reads the property file that contains all the
    * maintenance and runtime SQLs.
    */
   protected
   static Properties readProperties(String propUrl) {
      Properties props = new Properties();
      // A missing resource yields empty Properties. Every SQL array is then empty, and no
      // statement form is ever found.
      InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(propUrl);

      if (in != null) {
         try {
            props.load(in);
         } catch (Throwable t) {
            t.printStackTrace();
         } finally {
            try {
               in.close();
            } catch (IOException e) {
               // doesn't matter...
            }
         }
      }

      return props;
   }




   /**
    * Parses the various properties name/value pairs
    * and pulls out the necessary configuration information
    * and SQL(s) to run for table maintenance and runtime use.
    */
   protected void parseProperties(Properties props) {
      // create temporary arrays
      String[] tempCreateTableSQL = new String[maxNumSqlVersions];
      String[] tempSelectTimeSQL = new String[maxNumSqlVersions];
      String[] tempInsertNewSessionSQL = new String[maxNumSqlVersions];
      String[] tempUpdateCurrentAccessedSQL = new String[maxNumSqlVersions];
      String[] tempSelectExistingSessionSQL = new String[maxNumSqlVersions];
      String[] tempUpdateExistingSessionSQL = new String[maxNumSqlVersions];
      String[] tempDeleteSessionSQL = new String[maxNumSqlVersions];
      String[] tempUpdateExistingSessionTimedOutSQL = new String[maxNumSqlVersions];
      String[] tempSelectExistingSessionIdsToDeleteSQL = new String[maxNumSqlVersions];
      String[] tempSelectExistingSessionForCleanupSQL = new String[maxNumSqlVersions];
      String[] tempSelectExistingSessionIdsSQL = new String[maxNumSqlVersions];
      String[] tempSelectNumCurrentActiveSQL = new String[maxNumSqlVersions];


      for (Enumeration keys = props.keys(); keys.hasMoreElements();) {
         String name = (String)keys.nextElement();
         String value = (String)props.get(name);

         if (PROP_KEY_DATASOURCE_JNDI_NAME.equals(name)) {
            this.dataSourceJndiName = value;
         }
         else if (PROP_KEY_ENABLE_SELECT_EXISTING_SESSION_IDS.equals(name)) {
            // Boolean.valueOf gives true only for "true", ignoring case. Any other text gives
            // false.
            this.enableGetSessionIds = Boolean.valueOf(value).booleanValue();
         }
         else if (PROP_KEY_JDBC_DEBUG.equals(name)) {
            this.jdbcDebug = Boolean.valueOf(value).booleanValue();
         }
         else if (PROP_KEY_APPLY_ORACLE_GMT_OFFSET.equals(name)) {
            this.enableApplyOracleGmtOffset = Boolean.valueOf(value).booleanValue();
         }
         else if (PROP_KEY_INVALIDATION_INTERVAL.equals(name)) {
            // A value that is not numeric throws NumberFormatException, which propagates out of
            // init.
            this.invalidationInterval= Integer.valueOf(value).intValue();
         }
         else if (PROP_KEY_MAX_SESSIONS_TO_INVALIDATE_AT_ONCE.equals(name)) {
            this.maxSessionsToInvalidateAtOnce = Integer.valueOf(value).intValue();
         }
         else {
            // check for configurable with prefix such as create table instructions or select current time instructions
            String namePrefix = name;
            // The prefix keeps its trailing dot. For example, "create.session.table.3" gives the
            // prefix "create.session.table." and index 3.
            int pos = name.lastIndexOf('.');

            if (pos != -1) {
               namePrefix = name.substring(0, pos + 1);
            }

            if (namePrefix.equals(PROP_KEY_TABLE_CREATE_PREFIX)) {
               // The index must be between 0 and maxNumSqlVersions - 1 (0 to 99). A non-numeric
               // suffix gives -1, which is outside that range, and Java then throws
               // ArrayIndexOutOfBoundsException out of init.
               int i = parseNumberFromPropName(name);
               tempCreateTableSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_TIME_SELECT_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempSelectTimeSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_INSERT_NEW_SESSION_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempInsertNewSessionSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_UPDATE_CURRENT_ACCESSED_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempUpdateCurrentAccessedSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_SELECT_EXISTING_SESSION_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempSelectExistingSessionSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_UPDATE_EXISTING_SESSION_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempUpdateExistingSessionSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_DELETE_EXISTING_SESSION_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempDeleteSessionSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_UPDATE_EXISTING_SESSION_TIMED_OUT_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempUpdateExistingSessionTimedOutSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_SELECT_EXISTING_SESSION_IDS_TO_DELETE_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempSelectExistingSessionIdsToDeleteSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_SELECT_EXISTING_SESSION_FOR_CLEANUP_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempSelectExistingSessionForCleanupSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_SELECT_EXISTING_SESSION_IDS_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempSelectExistingSessionIdsSQL[i] = value;
            }
            else if (namePrefix.equals(PROP_KEY_SELECT_NUM_CURRENT_ACTIVE_PREFIX)) {
               int i = parseNumberFromPropName(name);
               tempSelectNumCurrentActiveSQL[i] = value;
            }
         }
      }

      // trim the temporary arrays down so they become storage for cached SQLs
      this.createTableSQL = trim(tempCreateTableSQL);
      this.selectTimeSQL = trim(tempSelectTimeSQL);
      this.insertNewSessionSQL = trim(tempInsertNewSessionSQL);
      this.updateCurrentAccessedSQL = trim(tempUpdateCurrentAccessedSQL);
      this.selectExistingSessionSQL = trim(tempSelectExistingSessionSQL);
      this.updateExistingSessionSQL = trim(tempUpdateExistingSessionSQL);
      this.deleteSessionSQL = trim(tempDeleteSessionSQL);
      this.updateExistingSessionTimedOutSQL = trim(tempUpdateExistingSessionTimedOutSQL);
      this.selectExistingSessionIdsToDeleteSQL = trim(tempSelectExistingSessionIdsToDeleteSQL);
      this.selectExistingSessionForCleanupSQL = trim(tempSelectExistingSessionForCleanupSQL);
      this.selectExistingSessionIdsSQL = trim(tempSelectExistingSessionIdsSQL);
      this.selectNumCurrentActiveSQL = trim(tempSelectNumCurrentActiveSQL);
   }




   /**
    * Parses an int out of the last part of the full property name.
    */
   protected
   static int parseNumberFromPropName(String propName) {
      // -1 signals a suffix that is not a number.
      int number = -1;
      int startIndex = propName.lastIndexOf('.') + 1;
      String intAsString = propName.substring(startIndex);

      try {
         number = Integer.parseInt(intAsString);
      } catch (NumberFormatException e) {
         // number stays -1
      }

      return number;
   }



   /**
    * Trims the passed in String array to the actual number of
    * elements so we don't have any null elements in the array.  This
    * method is used in conjunction with setting up SQLs to run
    * and is used to set up either a maintenance or a runtime SQL array.
    */
   protected
   static String[] trim(String[] orig) {
      // The first pass only counts entries, so the result is sized exactly with no null slots.
      int numElements = 0;

      for (int i = 0; i < orig.length; i++) {
         if (orig[i] != null) {
            numElements++;
         }
      }

      String[] trimmed = new String[numElements];
      int j = 0;

      for (int i = 0; i < orig.length; i++) {
         if (orig[i] != null) {
            trimmed[j++] = orig[i];
         }
      }

      return trimmed;
   }




   /**
    * This method calls the listeners attributeRemoved method and
    * signals the removal of the specified attribute
    */
   protected
   static void callListenersAttributeRemoved(Session session, String name, Object value) {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent(session, name, value);

      // The bound object's own valueUnbound is called before the session's attribute listeners are
      // notified.
      if (value instanceof HttpSessionBindingListener) {
         ((HttpSessionBindingListener)value).valueUnbound(event);
      }

      // notify session attribute listeners
      session.sessionAttributeRemovedEvent(event);
   }

   /**
    * Create a unique session id.  The current time, a counter and four
    * random bytes are passed through the SHA MessageDigest; the digest
    * is base64 encoded and returned minus the trailing "=" added by the
    * base64Encoder, with '/' replaced by '-'.
    */
   protected synchronized String nextSessionId() {
      // The counter wraps back to 1 before it reaches Long.MAX_VALUE, so it never overflows.
      // Together with the time and 4 random bytes, it varies the digest input.
      if (this.nextId < Long.MAX_VALUE - 1) {
         this.nextId++;
      } else {
         this.nextId = 1;
      }

      // build the 20 byte hash
      long currentTime = System.currentTimeMillis();
      updateMessageDigest(currentTime);
      updateMessageDigest(this.nextId);
      byte[] random = new byte[4];
      this.secureRandom.nextBytes(random);
      md.update(random);
      byte[] shaId = md.digest();

      // encode the 20 byte hash into a 28 char string and return without trailing "="
      String base64Id = this.base64Encoder.encodeToString(shaId);

      // The SHA digest is 20 bytes, which base64 encodes to 28 characters ending in one "=" pad.
      // Dropping that last character gives 27 characters, which matches sessionIdLength. Replacing
      // '/' with '-' keeps the id free of path separators; '+' is left as it is.
      return base64Id.substring(0, base64Id.length() - 1).replace('/', '-');
   }



   /**
    * Update the message digest with the 8 bytes of a long, lowest first.
    */
   protected void updateMessageDigest(long longValue) {
      // The bytes are fed lowest first. For example, 0x0102 feeds 0x02, 0x01 and then six 0x00
      // bytes.
      for (int i = 0; i < 8; i++) {
         this.md.update((byte) longValue);
         longValue >>>= 8;
      }
   }


   public Connection getConnection(boolean useTransaction) {
      Connection con = null;

      try {
         con = this.ds.getConnection();
         // Every connection uses read committed isolation, whatever the data source's default is.
         con.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
         if (useTransaction) {
            con.setAutoCommit(false);
         } else {
            con.setAutoCommit(true);
         }
      } catch (SQLException e) {
         // On failure null is returned. Callers then fail on their first use of the connection and
         // log it in their own catch blocks.
         ServletExec.logException(e);
      }

      return con;
   }

   /**
    * Any argument may be null. Only the non-null resources are closed, in the order result set,
    * statement, connection.
    */
   public static void release(Connection con, Statement stmt, ResultSet rs, boolean commit) {

      try {
         // Commit or rollback applies only to connections taken with useTransaction true, since
         // auto-commit connections have nothing pending. Errors are swallowed so that the
         // statements and the connection are still closed.
         if ((con != null) && (! con.getAutoCommit())) {
            if (commit) {
               con.commit();
            } else {
               con.rollback();
            }
         }
      } catch (Throwable t) {}

      if (rs != null) {try {rs.close();}catch (Throwable t) {}}
      if (stmt != null) {try {stmt.close();}catch (Throwable t) {}}
      if (con != null) {
         // restore auto commit before closing the connection
         try {con.setAutoCommit(true);} catch (Throwable t) {}
         try {con.close();} catch (Throwable t) {}
      }
   }




   /**
    * Starts the invalidation thread unless one is already running.
    */
   public void startRunningInvalidator() {
      this.stayAlive = true;

      // A live thread is reused, so repeated configuration calls never start a second invalidator.
      if ((this.invalidator == null) || !this.invalidator.isAlive()) {
         this.invalidator = new Thread(this);
         this.invalidator.setName(this.invalidatorThreadName);
         this.invalidator.setPriority(Thread.MIN_PRIORITY);
         this.invalidator.start();
      }
   }


   /**
    * Stops a running invalidation thread, waiting up to three seconds for it to end.
    */
   public void stopRunningInvalidator() {
      // stayAlive is cleared before the interrupt, so the woken thread sees it and returns.
      this.stayAlive = false;

      if (this.invalidator != null) {
         try {
            this.invalidator.interrupt();
            // Waits at most 3 seconds. After that the reference is dropped even if the thread is
            // still finishing a pass.
            this.invalidator.join(3 * 1000);
         } catch (InterruptedException e) {
            // shutting down anyway
         } finally {
            this.invalidator = null;
         }
      }
   }


   /**
    * Invalidation loop: sleeps for the configured interval, locks the
    * dummy row, marks timed out sessions, then invalidates and deletes
    * them (at most maxSessionsToInvalidateAtOnce per pass when that is
    * not negative).
    */
   public void run() {
      Connection con = null;

      while (this.stayAlive) {
         try {
            // stop when sessions are disabled
            if (! this.config.getSessionsEnabled()) {
               return;
            }

            try {
               // Interrupting the thread cuts the sleep short. If stayAlive is still true, the
               // pass runs at once instead of stopping.
               Thread.sleep(this.config.getInvalidationInterval());
            } catch (InterruptedException e) {
               if (! this.stayAlive) {
                  // the invalidator is being stopped
                  return;
               }
            }

            con = this.getConnection(true);

            // lock the dummy row for this pass
            int numRowsLocked = this.updateDummyRow(con);

            // stayAlive is checked between steps so that a stop request does not wait for the
            // whole pass. Returning here still commits and closes the connection in the finally
            // block.
            if (! this.stayAlive) {
               // the invalidator is being stopped
               return;
            }

            // Sessions are marked only when the dummy row was locked. The ids are still selected
            // afterwards either way.
            if (numRowsLocked > 0) {
               numRowsLocked = this.markSessionsForDeletion(con);
            }

            if (! this.stayAlive) {
               // the invalidator is being stopped
               return;
            }

            Collection sessionIdsForDeletion = this.getSessionIdsForDeletion(con);

            if (! this.stayAlive) {
               // the invalidator is being stopped
               return;
            }

            // now invalidate and delete the selected sessions
            if (sessionIdsForDeletion != null && sessionIdsForDeletion.size() > 0) {
               // limit the number of sessions invalidated in one pass
               int i = 1;

               // A negative maxSessionsToInvalidateAtOnce means no limit. With a limit of 2, i
               // takes the values 1 and 2 and the loop stops before the third id. The remaining
               // ids are left for a later pass.
               for (Iterator it = sessionIdsForDeletion.iterator(); (it.hasNext() && (this.maxSessionsToInvalidateAtOnce < 0 || i <= this.maxSessionsToInvalidateAtOnce)); i++) {

                  String sessionId = (String)it.next();
                  // If the row is gone or cannot be read, the id is skipped and no delete is
                  // issued for it.
                  Session session = this.selectSessionByIdForCleanup(sessionId, con);

                  if (session != null) {
                     // invalidate the session
                     sessionDestroyedEvent(new HttpSessionEvent(session));
   
                     // invalidate all the attributes in the session
                     Enumeration names = session.getAttributeNames();
                     while (names.hasMoreElements()) {
                        String name = (String)names.nextElement();
                        Object value = session.getAttribute(name);
                        session.removeAttribute(name);
                        callListenersAttributeRemoved(session, name, value);
                     }
   
                     session.invalidate();

                     // delete the session row
                     this.deleteSession(session, con, false);
                  }

                  // stop early if the invalidator is being stopped
                  if (! this.stayAlive) {
                     return;
                  }
               }
            }
         } catch (Throwable t) {
            if (! isDeadLockVictim(t)) { // deadlocks are not logged
               ServletExec.logException(t);
            }
         } finally {
            // Each pass ends with a commit. This ends the transaction that holds the dummy row
            // lock, so another node can run its own pass. Clearing con keeps a later pass from
            // releasing the same connection twice.
            release(con, null, null, true);
            con = null;
         }
      }
   }




   /**
    * Runs the update that marks timed out sessions for deletion.
    *
    * @param con connection object for current thread
    * @return the number of rows updated.
    */
   protected int markSessionsForDeletion(Connection con) {
      int numRowsLocked = 0;
      PreparedStatement pstmt = null;

      try {
         if (this.cachedUpdateExistingSessionTimedOutIndex < 0) {
             for (int i = 0; i < this.updateExistingSessionTimedOutSQL.length; i++) {
                try {
                   pstmt = con.prepareStatement(this.updateExistingSessionTimedOutSQL[i]);
                   // The dummy id is bound so the statement can leave the dummy row out of the
                   // update.
                   pstmt.setString(1, this.dummyId);
                   numRowsLocked = pstmt.executeUpdate();

                   // get everything set up in caches...
                   this.cachedUpdateExistingSessionTimedOutIndex = i;
                   break;
                } catch (SQLException e) {
                   // this is OK, we are trying all forms of the SQL until we find one that works...
                   release(null, pstmt, null, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.updateExistingSessionTimedOutSQL[this.cachedUpdateExistingSessionTimedOutIndex]);
            pstmt.setString(1, this.dummyId);
            numRowsLocked = pstmt.executeUpdate();
         }
      } catch (Throwable t) {
         if (! isDeadLockVictim(t)) {
            ServletExec.logException(t);
         }
      } finally {
         release(null, pstmt, null, false);
      }

      return numRowsLocked;
   }




   /**
    * Selects the IDs of the sessions to be deleted.
    *
    * @param con connection object for current thread
    * @return the session IDs, or null if the query could not be run.
    */
   protected Collection getSessionIdsForDeletion(Connection con) {
      Collection sessionIds = null;
      Statement stmt = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      boolean usingPreparedStatement = true;

      try {
         if (this.cachedSelectExistingSessionIdsToDeleteIndex < 0) {
             usingPreparedStatement = false;
             stmt = con.createStatement();

             for (int i = 0; i < this.selectExistingSessionIdsToDeleteSQL.length; i++) {
                try {
                   rs = stmt.executeQuery(this.selectExistingSessionIdsToDeleteSQL[i]);
                   this.cachedSelectExistingSessionIdsToDeleteIndex = i;  // remember which form of the SQL worked
                   break;
                } catch (SQLException e) {
                   // try the next form of the SQL
                   release(null, null, rs, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.selectExistingSessionIdsToDeleteSQL[this.cachedSelectExistingSessionIdsToDeleteIndex]);
            rs = pstmt.executeQuery(); // don't swallow exception here... subsequent throws are probably bad
         }

         if (rs != null) {
            sessionIds = new ArrayList();

            // Ids are returned as read, including null values and the dummy row if the query
            // returns them.
            while (rs.next()) {
               String sessionId = rs.getString(1);

               sessionIds.add(sessionId);
            }
         }
      } catch (Throwable t) {
         if (! isDeadLockVictim(t)) {
            ServletExec.logException(t);
         }
      } finally {
         if (usingPreparedStatement) {
            release(null, pstmt, rs, false);
         }
         else {
            release(null, stmt, rs, false);
         }
      }

      return sessionIds;
   }



   protected Session selectSessionByIdForCleanup(String sessionId, Connection con) {
      Session session = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;

      try {
         if (this.cachedSelectExistingSessionForCleanupIndex < 0) {
             for (int i = 0; i < this.selectExistingSessionForCleanupSQL.length; i++) {
                try {
                   pstmt = con.prepareStatement(this.selectExistingSessionForCleanupSQL[i]);
                   pstmt.setString(1, sessionId);
                   rs = pstmt.executeQuery();

                   // get everything set up in caches...
                   this.cachedSelectExistingSessionForCleanupIndex = i;
                   break;
                } catch (SQLException e) {
                   // this is OK, we are trying all forms of the SQL until we find one that works...
                   release(null, pstmt, rs, false);
                }
             }
         }
         else {
            pstmt = con.prepareStatement(this.selectExistingSessionForCleanupSQL[this.cachedSelectExistingSessionForCleanupIndex]);
            pstmt.setString(1, sessionId);
            rs = pstmt.executeQuery();
         }

         if (rs != null) {
            InputStream sessionStream = null;
            SessionObjectInputStream sessionObjectStream = null;

            try {
               if (rs.next()) {
                  sessionStream = rs.getBinaryStream(1); // stream will be closed in finally clause
                  sessionObjectStream = new SessionObjectInputStream(sessionStream);
                  // The loader is taken from the current thread, not from customClassLoader.
                  sessionObjectStream.setApplicationLoader((ApplClassLoader)Thread.currentThread().getContextClassLoader());
                  session = (Session)sessionObjectStream.readObject();
                  session.setSessionManager(this);
               }
            } catch (SQLException e) {
               // session not read; return null
            } finally {
               if (sessionStream != null) {try{sessionStream.close();}catch(Throwable t){}}
               if (sessionObjectStream != null) {try{sessionObjectStream.close();}catch(Throwable t){}}
            }
         } // end if rs is not null
      } catch (Throwable t) {
         if (! isDeadLockVictim(t)) {
            ServletExec.logException(t);
         }
      } finally {
         release(null, pstmt, rs, false);
      }

      return session;
   }


}
