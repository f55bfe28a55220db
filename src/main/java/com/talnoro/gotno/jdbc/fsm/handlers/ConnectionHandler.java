/*
 * Acts as the dynamic-proxy handler behind a client-facing JDBC Connection, sending each call
 * either to a real database connection or to a virtual (simulation) connection, depending on the
 * mode of the current DriverConfiguration. The configuration arrives through an inner listener
 * registered with the agent in the constructor. Each update drops the cached virtual connection,
 * replaces the configuration and virtual schema, and may set an expiry after which
 * getCurrentConfig discards the configuration. invoke handles close, isClosed, the wrapper calls
 * and client-info capture itself, wraps statement-returning calls in StatementHandler proxies and
 * DatabaseMetaData results in DatabaseMetaDataHandler proxies, and forwards everything else by
 * reflection. Subclasses supply how real and virtual connections are opened; this class caches one
 * of each and replays recorded client info onto each one it opens.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.StoredProcedureConstants;
import com.talnoro.ghv.jdbc.common.StoredProcedureHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.Mode;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.zaldarex.jdbc.config.DriverConfigurationAgent;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.config.DriverConfigurationListener;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.Properties;

public abstract class ConnectionHandler implements InvocationHandler {

  private static final Logger logger = LoggerFactory.getLogger(ConnectionHandler.class.getName());

  private final String jdbcConnectionURL;
  /**
   * Registered with the agent in the constructor under the connection URL and removed again on
   * close. Apart from expiry in getCurrentConfig, it is the only writer of currentConfig,
   * virtualDBSchema and configExpiryTime.
   */
  private final RuleChangeListener ruleListener = new RuleChangeListener();
  private final DriverConfigurationAgent agent;

  /**
   * The client-visible proxy whose calls arrive at invoke. It is passed to each
   * DatabaseMetaDataHandler, so getConnection on metadata returns this proxy rather than the
   * underlying connection.
   */
  private Connection proxyConnection;

  /**
   * Cached real connection, opened lazily by getRealConnection and reopened when found closed; it
   * is read and replaced only under this object's monitor.
   */
  private Connection clientConnection;
  private VendorSupport clientSupport;

  /**
   * Cached simulation connection; virtualConnectionURL holds the simulation URL it was opened for.
   * Both are reset together whenever the connection is closed, found closed or unreadable, or the
   * configuration changes.
   */
  private Connection virtualConnection;
  private String virtualConnectionURL;

  /**
   * Set by close and never cleared, so after close every call except close and isClosed throws.
   */
  private boolean closed = false;

  /**
   * Active configuration. Null means no matching activity: getMode then reports INACTIVE and the
   * limit getters fall back to their defaults.
   */
  private DriverConfiguration currentConfig;
  private String virtualDBSchema;
  /**
   * Time in epoch milliseconds after which a restricted configuration is dropped; 0 means no
   * expiry.
   */
  private long configExpiryTime = 0;

  /**
   * Both default schemas stay null until calculateDefaultSchemas fills them.
   */
  private String realDefaultSchema;
  private String virtualDefaultSchema;

  /**
   * Client info captured from setClientInfo calls and replayed onto each newly opened real or
   * virtual connection; null means there is nothing to replay.
   */
  private Properties properties;
  /**
   * Reflective handle on Connection.setClientInfo(Properties), looked up on first use and then
   * kept.
   */
  private Method setClientInfo;

  public ConnectionHandler(String jdbcConnectionURL) throws SQLException {
    this.jdbcConnectionURL = jdbcConnectionURL;
    this.agent = DriverConfigurationFactory.getAgent();
    // The listener stays registered until close removes it, so configuration updates can arrive at
    // any time during this handler's life.
    agent.addListener(jdbcConnectionURL, ruleListener);
  }

  public String getConnectionURL() {
    return jdbcConnectionURL;
  }

  public Connection getProxyConnection() {
    return proxyConnection;
  }

  /**
   * Must be set before any DatabaseMetaData is requested, because invoke passes the value held at
   * that moment to each DatabaseMetaDataHandler.
   */
  public void setProxyConnection(Connection proxyConnection) {
    this.proxyConnection = proxyConnection;
  }

  /**
   * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
   */
  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    logger.log(Level.DEBUG, "Simulating method %s", method.getName());

    Object result = null;

    // close is handled here and not forwarded. It marks the handler closed, deregisters the
    // listener and closes both cached connections.
    if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.Connection.close)) {
      closed = true;
      if (agent != null) {
        agent.removeListener(jdbcConnectionURL, ruleListener);
      }

      // Synchronised because getRealConnection, getVirtualConnection and the listener replace
      // these same fields under this monitor.
      synchronized (this) {
        try {
          if (clientConnection != null) {
            // The client requested that the connection be closed, so close the clients connection
            clientConnection.close();
            clientConnection = null;
          }
        } finally {
          // closed even when closing the real connection fails
          if (virtualConnection != null) {
            virtualConnection.close();
            virtualConnection = null;
          }
          // The URL is cleared whether or not either close call threw.
          virtualConnectionURL = null;
        }
      }
      return null;
    } else if (method.equals(com.talnoro.gotno.jdbc.fsm.reflect.Connection.isClosed)) {
      return closed;
    } else if (closed) {
      throw new SQLException("Connection is closed");
    } else if ("isWrapperFor".equals(method.getName())) {
      return ((Class<?>) args[0]).isInstance(proxy);
    } else if ("unwrap".equals(method.getName())) {
      return ((Class<?>) args[0]).cast(proxy);
    } else if ("setClientInfo".equals(method.getName())) {
      if (args.length == 1) {
        if (args[0] instanceof Properties) {
          // The argument becomes the defaults of a new Properties object rather than being copied
          // entry by entry. A later two-argument call adds its pair on top of those defaults.
          properties = new Properties((Properties) args[0]);
        } else {
          // A single argument that is not a Properties object, null included, clears the record.
          properties = null;
        }
      } else if (args.length == 2) {
        // The two-argument form adds one name/value pair and creates the record on first use.
        // Non-String arguments, such as a null value, leave the record created but unchanged.
        if (properties == null) {
          properties = new Properties();
        }
        if (args[0] instanceof String && args[1] instanceof String) {
          properties.setProperty((String) args[0], (String) args[1]);
        }
      }
    }

    Connection currentConn = null;
    // INACTIVE, LEARN and VALIDATE all use the real database; only SIMULATE uses the virtual one.
    // The connection is resolved before the return-type checks, so with no configuration or no
    // virtual schema even a statement-creating call fails in SIMULATE mode.
    switch (getMode()) {
      case INACTIVE:
      case LEARN:
      case VALIDATE:
        currentConn = getRealConnection();
        break;
      case SIMULATE:
        currentConn = getVirtualConnection();
        break;
    }

    Class<?> returnType = method.getReturnType();

    // Statement-returning calls are not forwarded. A StatementHandler keeps this handler, the
    // method and its arguments, and a proxy statement is built around it. The proxy is then handed
    // back to the handler so its later calls can refer to it.
    if (Statement.class.equals(returnType)) {
      // Return a statement that will record information.
      StatementHandler handler = new StatementHandler(this, method, args);
      Statement statement = ProxyStrategyFactory.getStrategy().createStatement(handler);
      handler.setProxyStatement(statement);
      result = statement;
    } else if (PreparedStatement.class.equals(returnType)) {
      // Return a statement that will record information.
      StatementHandler handler = new StatementHandler(this, method, args);
      PreparedStatement statement = ProxyStrategyFactory.getStrategy().createPreparedStatement(
          handler);
      handler.setProxyStatement(statement);
      result = statement;
    } else if (CallableStatement.class.equals(returnType)) {
      // Return a statement that will record information.
      StatementHandler handler = new StatementHandler(this, method, args);
      CallableStatement statement = ProxyStrategyFactory.getStrategy().createCallableStatement(
          handler);
      handler.setProxyStatement(statement);
      result = statement;
    } else {
      // Work out what the original method would do
      try {
        // Every other call runs on the connection chosen above, with the client's own arguments.
        result = method.invoke(currentConn, args);
      } catch (InvocationTargetException e) {
        // the real driver's exception, not the reflection wrapper
        throw e.getCause();
      }
    }

    // Metadata results are wrapped so that getConnection on them returns proxyConnection. A
    // DatabaseMetaData result can only come from the forwarding branch.
    if (DatabaseMetaData.class.equals(returnType)) {
      DatabaseMetaDataHandler handler = new DatabaseMetaDataHandler(proxyConnection,
          (DatabaseMetaData) result);
      result = ProxyStrategyFactory.getStrategy().createDatabaseMetaData(handler);
    }

    return result;
  }

  /**
   * @return true if the scheduler should be run on this connection
   */
  public abstract boolean allowsScheduler();

  /**
   * Called by getRealConnection when its cache is empty or closed, and by
   * getRealConnectionForWorker for a connection that is not cached.
   */
  protected abstract Connection connectToRealDatabase() throws SQLException;

  /**
   * forceNonXA is false for the cached connection and for getVirtualConnectionForWorker; it is
   * true only from getNonXAVirtualConnectionForWorker.
   */
  protected abstract Connection connectToVirtualDatabase(DriverConfiguration config,
      boolean forceNonXA) throws SQLException;

  /**
   * Replays the recorded client info onto a freshly opened connection. An SQLException thrown by
   * the driver propagates to the caller. Other failures, including a missing method, are only
   * logged, so the connection is still used.
   */
  private void callSetClientInfo(Connection c) throws SQLException {
    if (properties == null) {
      return;
    }

    // If the lookup fails, the field stays null and the lookup is tried again on the next call.
    if (setClientInfo == null) {
      try {
        setClientInfo = Connection.class.getMethod("setClientInfo", new Class<?>[] { Properties.class });
      } catch (NoSuchMethodException e) {
        logger.log(Level.ERROR, e, "Unexpected exception");
      }
    }
    if (setClientInfo != null) {
      try {
        setClientInfo.invoke(c, properties);
      } catch (InvocationTargetException e) {
        if (e.getCause() instanceof SQLException) {
          throw (SQLException) e.getCause();
        }
        logger.log(Level.ERROR, e, "Unexpected exception");
      } catch (IllegalAccessException e) {
        logger.log(Level.ERROR, e, "Unexpected exception");
      }
    }
  }

  public synchronized Connection getRealConnection() throws SQLException {
    // A cached connection that reports closed is replaced. An SQLException from isClosed itself
    // propagates to the caller.
    if (clientConnection == null || clientConnection.isClosed()) {
      clientConnection = connectToRealDatabase();
      // Client info is replayed only when a new connection is opened, not on each reuse.
      callSetClientInfo(clientConnection);
    }
    return clientConnection;
  }

  /**
   * @return The properties of the connection, null by default.
   */
  protected Properties getConnectionInfo() {
    return null;
  }

  /**
   * Returns the cached simulation connection and opens one when none is cached. Opening needs both
   * a current configuration and a virtual schema; without either, the failure is logged and an
   * SQLException is thrown.
   */
  public synchronized Connection getVirtualConnection() throws SQLException {
    try {
      if (virtualConnection != null && virtualConnection.isClosed()) {
        virtualConnection = null;
        virtualConnectionURL = null;
      }
    } catch (SQLException sqle) {
      logger.log(Level.ERROR, sqle, "Caught exception checking virtual connection");
      virtualConnection = null;
      virtualConnectionURL = null;
    }

    if (virtualConnection == null) {
      // This may expire a restricted configuration, in which case the call fails as if no activity
      // matched.
      DriverConfiguration currentConfig = getCurrentConfig();

      if (currentConfig == null) {
        String message = "ConnectionHandler was asked for a virtual connection, but there is no matching activity";
        logger.log(Level.ERROR, message);
        throw new SQLException(message);
      } else if (virtualDBSchema == null) {
        String message = "ConnectionHandler was asked for a virtual connection, but there is no virtual schema configured";
        logger.log(Level.ERROR, message);
        throw new SQLException(message);
      } else {
        virtualConnection = connectToVirtualDatabase(currentConfig, false);
        callSetClientInfo(virtualConnection);
        // The URL is taken from the configuration actually used, so getVirtualConnectionURL names
        // the simulation database in use.
        virtualConnectionURL = currentConfig.getSimulationDBUri();
      }
    }

    return virtualConnection;
  }

  public Mode getMode() {
    DriverConfiguration currentConfig = getCurrentConfig();

    // No configuration and an INACTIVE configuration both give INACTIVE. Because getCurrentConfig
    // is called, asking for the mode can also expire a restricted configuration.
    if (currentConfig == null || Mode.INACTIVE.equals(currentConfig.getMode())) {
      return Mode.INACTIVE;
    }

    return currentConfig.getMode();
  }

  public boolean isRestricted() {
    DriverConfiguration currentConfig = getCurrentConfig();

    if (currentConfig == null) {
      return false;
    }

    return currentConfig.isRestricted();
  }

  /**
   * @return true if procedures should be simulated
   */
  public boolean simulateProcedures() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      return false;
    }
    // Only the presence of the flag key counts; its value is ignored.
    return StoredProcedureHelper.getFlags(currentConfig.getFlags())
        .containsKey(StoredProcedureConstants.FLAG.SIMULATE_PROCEDURES);
  }

  /**
   * @return The type of the clients real database
   */
  public VendorSupport getRealVendorSupport() throws SQLException {

    // Resolved once and then kept for the handler's life; the listener does not reset it when the
    // configuration changes.
    if (clientSupport == null) {

      // First check the activity in case the type is overridden
      DriverConfiguration currentConfig = getCurrentConfig();
      if (currentConfig != null) {
        String vendorSupportId = StoredProcedureHelper.getFlags(currentConfig.getFlags())
            .get(StoredProcedureConstants.FLAG.REAL_VENDOR_SUPPORT);
        if (vendorSupportId != null) {
          clientSupport = VendorSupport.valueOf(vendorSupportId);
        }
      }

      if (clientSupport == null) {
        // No activity or no override in the activity so use the vendor string from the database
        clientSupport = VendorSupport.getVendorSupport(getRealConnection());
      }
    }

    return clientSupport;
  }

  /**
   * @return the vendor support for the simulation database from the current activity, or null if
   *         there is no activity or it is not set
   */
  public VendorSupport getSimulationVendorSupport() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      return null;
    }
    return getSimulationVendorSupport(currentConfig);
  }

  /**
   * @return the vendor support for the simulation database from the supplied config, or null if
   *         it is not set
   */
  public VendorSupport getSimulationVendorSupport(DriverConfiguration dsConfig) {
    // dsConfig must not be null, since its flags are read directly. A missing flag gives null.
    String vendorSupportId = StoredProcedureHelper.getFlags(dsConfig.getFlags())
        .get(StoredProcedureConstants.FLAG.SIMULATION_VENDOR_SUPPORT);
    if (vendorSupportId != null) {
      return VendorSupport.valueOf(vendorSupportId);
    }
    return null;
  }

  /**
   * @return The configuration option relating to the error behaviour of the proc
   */
  public String getProcErrorBehaviour() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      return null;
    }
    return StoredProcedureHelper.getFlags(currentConfig.getFlags())
        .get(StoredProcedureConstants.FLAG.ERROR_BEHAVIOUR);
  }

  /**
   * @return The configuration option relating to the response behaviour of the proc
   */
  public String getProcResponseBehaviour() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      return null;
    }
    return StoredProcedureHelper.getFlags(currentConfig.getFlags())
        .get(StoredProcedureConstants.FLAG.RESPONSE_BEHAVIOUR);
  }

  /**
   * @return maximum number of rows to be simulated in a Non-result-set issueing statement
   */
  public int getMaxRowCount() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      // 10000 is the fallback limit when there is no configuration; getMaxProcCallCount and
      // getMaxResultSetRowCount use the same value.
      return 10000;
    }
    return currentConfig.getMaxRowCount();
  }

  /**
   * @return automatic procedure learning behaviour
   */
  public int getProcLearningBehaviour() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      // With no configuration, the learning behaviour is 0.
      return 0;
    }
    return currentConfig.getProcLearningBehaviour();
  }

  /**
   * @return maximum number of call statements to simulate
   */
  public int getMaxProcCallCount() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      return 10000;
    }
    return currentConfig.getMaxProcCallCount();
  }

  /**
   * @return maximum number of result set rows to simulate
   */
  public int getMaxResultSetRowCount() {
    DriverConfiguration currentConfig = getCurrentConfig();
    if (currentConfig == null) {
      return 10000;
    }
    return currentConfig.getMaxResultSetRowCount();
  }

  public synchronized String getVirtualDBSchema() {
    return virtualDBSchema;
  }

  public synchronized String getVirtualConnectionURL() {
    return virtualConnectionURL;
  }

  public void emitNotification(Proxy.JDBCRecordedEvent.Type type, String message) {
    emitNotification(type, message, null, null);
  }

  public void emitNotification(Proxy.JDBCRecordedEvent.Type type, String message, Throwable t) {
    emitNotification(type, message, t, null);
  }

  public void emitNotification(Proxy.JDBCRecordedEvent.Type type, String message, Throwable t,
      String extendedData) {
    // Type-based notifications go to agent.sendNotification, tagged with this handler's connection
    // URL.
    agent.sendNotification(jdbcConnectionURL, type, message, t, extendedData, null);
  }

  public void emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message) {
    // Level-based overloads go to agent.log instead, also tagged with the connection URL.
    agent.log(jdbcConnectionURL, level, message, null, null, null);
  }

  public void emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message,
      Throwable t) {
    agent.log(jdbcConnectionURL, level, message, t, null, null);
  }

  public void emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String message,
      Throwable t, String extendedData) {
    agent.log(jdbcConnectionURL, level, message, t, extendedData, null);
  }

  /**
   * @return the string used as a key for this connection handler
   */
  public String getKey() {
    return getConnectionURL();
  }

  /**
   * @return a new real database connection for use by a worker
   */
  public Connection getRealConnectionForWorker() throws SQLException {
    // Not cached and without client-info replay, so the caller owns the returned connection and
    // must close it.
    return connectToRealDatabase();
  }

  /**
   * @return a new virtual database connection for use by a worker
   */
  public Connection getVirtualConnectionForWorker() throws SQLException {
    // Not cached and without client-info replay. A null configuration from getCurrentConfig is
    // passed straight to the subclass.
    return connectToVirtualDatabase(getCurrentConfig(), false);
  }

  /**
   * @return a new non-XA virtual database connection for use by a worker
   */
  public Connection getNonXAVirtualConnectionForWorker() throws SQLException {
    return connectToVirtualDatabase(getCurrentConfig(), true);
  }

  /**
   * Uses the cached connections and opens them if absent, so it throws in the same cases as
   * getVirtualConnection.
   */
  public synchronized void calculateDefaultSchemas(VendorSupport realVendorSupport,
      VendorSupport virtualVendorSupport) throws SQLException {
    realDefaultSchema = realVendorSupport.getDefaultSchema(getRealConnection());
    virtualDefaultSchema = virtualVendorSupport.getDefaultSchema(getVirtualConnection());
  }

  public synchronized String getRealDefaultSchema() {
    return realDefaultSchema;
  }

  public synchronized String getVirtualDefaultSchema() {
    return virtualDefaultSchema;
  }

  /**
   * Expires a restricted configuration lazily. The first call after configExpiryTime logs a
   * warning and clears it, and later calls see no configuration until the listener delivers a new
   * one. Example: a restricted configuration received at time T is dropped on the first call after
   * T plus the restricted duration.
   */
  public synchronized DriverConfiguration getCurrentConfig() {
    if (currentConfig != null && configExpiryTime != 0
        && System.currentTimeMillis() > configExpiryTime) {
      String activityId = currentConfig.getActivityId();
      String message = MessageFormat.format(
          "Expiring rule {0}", activityId);
      emitNotification(DriverConstants.LOG_WARN_TYPE, message);
      currentConfig = null;
      configExpiryTime = 0;
    }

    return currentConfig;
  }

  /**
   * Receives configuration changes from the agent; a null configuration means no activity applies.
   */
  private class RuleChangeListener implements DriverConfigurationListener {

    @Override
    public void configurationUpdated(DriverConfiguration newConfiguration) {
      String message = null;
      // Holding the handler's monitor means getVirtualConnection never pairs the new configuration
      // with a connection opened for the old one.
      synchronized (ConnectionHandler.this) {
        try {
          // The virtual connection is dropped on every update, even an identical one, so the next
          // simulated call reconnects. The real connection is kept.
          if (virtualConnection != null) {
            message = "Disconnecting existing connection to the simulation database";
            virtualConnection.close();
          }
        } catch (SQLException sqle) {
          logger.log(Level.TRACE, sqle, "Caught exception closing virtual connection");
        } finally {
          virtualConnection = null;
        }
        virtualConnectionURL = null;
        currentConfig = newConfiguration;
        if (newConfiguration != null) {
          virtualDBSchema = newConfiguration.getSimulationDBSchema();
        } else {
          virtualDBSchema = null;
        }

        // Only restricted configurations get an expiry, measured from when the update arrives.
        if (newConfiguration != null && newConfiguration.isRestricted()) {
          configExpiryTime = System.currentTimeMillis() + DriverConstants.getRestrictedDuration();
        } else {
          configExpiryTime = 0;
        }
      }

      // Sent after the monitor is released, whenever a virtual connection existed, even if closing
      // it threw.
      if (message != null) {
        emitNotification(com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.DEBUG, message);
      }
    }
  }
}
