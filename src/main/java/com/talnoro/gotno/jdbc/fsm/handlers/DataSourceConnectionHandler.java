/*
 * Opens the connections for a ConnectionHandler that works with data sources. The real database is
 * reached through a DataSource looked up under realJNDIName. The simulation database is reached
 * either through a DataSource under virtualJNDIName or, for vendors listed in
 * connectToVirtualDatabase, by loading the vendor's Driver and connecting directly. Credentials
 * set with setUsernameAndPassword are used for the real lookup. Each connection failure is logged,
 * sent to the agent as an error notification and rethrown as an SQLException that carries the
 * original cause when there is one.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.zaldarex.jdbc.AbstractPooledConnection;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * This class handles all the mechanisms behind intercepting the currently used connection.
 */
public final class DataSourceConnectionHandler extends ConnectionHandler {

  private static final Logger logger = LoggerFactory.getLogger(DataSourceConnectionHandler.class
      .getName());
  private final AbstractPooledConnection pooledConnection;
  private final String simulationConnectionURL;
  private final String realJNDIName;
  private final String virtualJNDIName;

  /**
   * False until setUsernameAndPassword is called; until then the real lookup uses the DataSource's
   * no-argument getConnection.
   */
  private boolean hasUserAndPassword = false;
  private String username;
  private String password;

  /**
   * simulationConnectionURL is the one simulation URL this handler accepts for the JNDI path. A
   * configuration naming another URL is refused in setupJNDIConnection.
   */
  public DataSourceConnectionHandler(AbstractPooledConnection pooledConnection,
      String connectionURL, String simulationConnectionURL, String realJNDIName,
      String virtualJNDIName) throws SQLException {
    super(connectionURL);
    this.pooledConnection = pooledConnection;
    this.simulationConnectionURL = simulationConnectionURL;
    this.realJNDIName = realJNDIName;
    this.virtualJNDIName = virtualJNDIName;
  }

  public void setUsernameAndPassword(String username, String password) {
    hasUserAndPassword = true;
    this.username = username;
    this.password = password;
  }

  /**
   * @see com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler#connectToRealDatabase()
   */
  @Override
  protected Connection connectToRealDatabase() throws SQLException {
    logger.log(Level.DEBUG, "connectToRealDatabase");

    Connection result = null;

    try {
      // Perform a JNDI lookup to acquire a connection
      Context context = new InitialContext();
      // The lookup result is passed through narrow before the cast, which also handles the case
      // where the JNDI entry is a remote reference.
      DataSource ds = (DataSource) PortableRemoteObject.narrow(context.lookup(realJNDIName),
          DataSource.class);

      // If created, reuse the user name and password properties
      if (hasUserAndPassword) {
        result = ds.getConnection(username, password);
      } else {
        result = ds.getConnection();
      }
    } catch (Exception e) {
      logger.log(Level.ERROR, e, "Caught exception");
      emitNotification(DriverConstants.LOG_ERROR_TYPE, "Unable to create a connection to the real database", e);
      SQLException newException = new SQLException("Unable to create a connection to the real database");
      newException.initCause(e);
      throw newException;
    }

    logger.log(Level.DEBUG, "result %s", result);

    return result;
  }

  /**
   * @see com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler#connectToVirtualDatabase(DriverConfiguration,
   *      boolean)
   */
  @Override
  protected Connection connectToVirtualDatabase(DriverConfiguration config, boolean forceNonXA)
      throws SQLException {

    logger.log(Level.DEBUG, "connectToVirtualDatabase");

    Connection result = null;
    // vendor is null when the configuration has no simulation vendor flag. It then matches neither
    // direct branch, goes to JNDI, and no schema work is done.
    VendorSupport vendor = getSimulationVendorSupport(config);
    String dbURL = config.getSimulationDBUri();
    String username = config.getSimulationDBUsername();
    String password = config.getSimulationDBPassword();

    /*
     * Derby, and Oracle when a non-XA connection is forced, are connected directly by driver. All
     * other cases use the JNDI lookup.
     */
    if (VendorSupport.Derby.equals(vendor)) {
      result = setupDirectConnection(vendor, dbURL, username, password);
      if (vendor != null && vendor.supportsSchemas()) {
        vendor.setDefaultSchema(result, config.getSimulationDBSchema());
      }
    } else if (VendorSupport.Oracle.equals(vendor) && forceNonXA) {
      result = setupDirectConnection(vendor, dbURL, username, password);
      if (vendor != null && vendor.supportsSchemas()) {
        vendor.setDefaultSchema(result, config.getSimulationDBSchema());
      }
    } else {
      result = setupJNDIConnection(dbURL, username, password);
      if (vendor != null && vendor.supportsSchemas()) {
        String schema = config.getSimulationDBSchema();
        String current = vendor.getDefaultSchema(result);
        // A mismatch is reported as a warning, and the required schema is then set on the returned
        // connection, so the call still succeeds.
        if (!schema.equals(current)) {
          logger.log(Level.DEBUG,
              "The schema setting on the simulation database is out of sync with tester. Current %s, Required %s", current, schema);
          String message = MessageFormat.format(
              "The simulation database schema does not match the default schema for the simulation data source. Please update the data source with jndi name ''{0}'' to use schema ''{1}'', and/or use IBM Rational Integration Tester to re-enable database simulation for this datasource.",
              virtualJNDIName, schema);
          emitNotification(DriverConstants.LOG_WARN_TYPE, message);

          vendor.setDefaultSchema(result, config.getSimulationDBSchema());
        }
      }
    }

    logger.log(Level.DEBUG, "result %s", result);

    return result;
  }

  /**
   * create a connection by a JNDI lookup
   */
  private Connection setupJNDIConnection(String dbURL, String username, String password)
      throws SQLException {

    // Check if the instance is simulating the correct simulation endpoint
    // If not, emit an error notification and throw a SQLException.
    if (!dbURL.equals(simulationConnectionURL)) {
      String message = "The simulation database settings have changed. To update this server with the new settings please use IBM Rational Integration Tester to re-enable database simulation for this datasource.";
      emitNotification(DriverConstants.LOG_ERROR_TYPE, message);
      throw new SQLException(message);
    }

    // Exceptions are kept rather than thrown, so that a failed lookup and a null connection both
    // reach the single error report below.
    Exception ex = null;
    Connection result = null;
    try {
      // Perform a JNDI lookup to acquire a connection
      Context context = new InitialContext();
      DataSource ds = (DataSource) PortableRemoteObject.narrow(context.lookup(virtualJNDIName),
          DataSource.class);

      // If created, reuse the user name and password properties
      if ((hasUserAndPassword == true) && (username != null) && (username.length() > 0)) {
        result = ds.getConnection(username, password);
      } else {
        result = ds.getConnection();
      }
    } catch (Exception e) {
      ex = e;
    }

    // Check if the connection has been established and if not report an error
    if (result == null) {
      StringBuilder message = new StringBuilder();
      message.append("Connection failed for \"").append(getConnectionURL())
          .append("\" (mapped to a simulation connection with JNDI name \"").append(virtualJNDIName)
          .append("\"). ");
      message.append("If the simulation simulation database settings have changed ");
      message.append("please use IBM Rational Integration Tester to re-enable database simulation for ");
      message.append("this datasource.");
      emitNotification(DriverConstants.LOG_ERROR_TYPE, message.toString(), ex);
      SQLException sqle = new SQLException(message.toString());
      // The cause is attached only when an exception was caught; a plain null result carries none.
      if (ex != null) {
        sqle.initCause(ex);
      }
      throw sqle;
    }

    return result;
  }

  // create a connection directly by driver
  private Connection setupDirectConnection(VendorSupport vendor, String dbURL, String username,
      String password) throws SQLException {
    // Null and empty values are left out, so only non-empty credentials are passed to the driver.
    Properties user = new Properties();
    if (username != null && username.length() > 0) {
      user.setProperty("user", username);
    }
    if (password != null && password.length() > 0) {
      user.setProperty("password", password);
    }

    Exception ex = null;
    Connection result = null;
    try {
      // The vendor names the driver class, which is loaded and instantiated here. A JDBC Driver
      // returns null from connect when it does not accept the URL, and that case is reported as a
      // failure below.
      Driver driver = (Driver) Class.forName(vendor.getDriverClassName()).newInstance();
      result = driver.connect(dbURL, user);
    } catch (Exception e) {
      ex = e;
    }

    if (result == null) {
      String message = "Connection failed for \"" + getConnectionURL()
          + "\" (mapped to a database at URL \"" + dbURL + "\").";
      emitNotification(DriverConstants.LOG_ERROR_TYPE, message, ex);
      SQLException sqle = new SQLException(message);
      if (ex != null) {
        sqle.initCause(ex);
      }
      throw sqle;
    }

    return result;
  }

  @Override
  public boolean allowsScheduler() {
    // This handler always declines the scheduler.
    return false;
  }

  public AbstractPooledConnection getPooledConnection() {
    return pooledConnection;
  }
}
