/*
 * Acts as a pool data source that checks its four configured names and URLs and then creates
 * com.zaldarex.jdbc.PooledConnection by reflection, passing those values in. The setters fill the
 * protected fields that checkConfiguration validates and getPooledConnection reads, so all four
 * must hold non-empty values before a connection is requested. The credential overload builds a
 * connection the same way and then stores the user and password on it. The log writer and login
 * timeout are only stored and returned.
 */
package com.zaldarex.jdbc;

import com.talnoro.gotno.jdbc.DriverRegistrationHook;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.text.MessageFormat;

public class ConnectionPoolDataSource implements javax.sql.ConnectionPoolDataSource {
	private static final Logger log = LoggerFactory.getLogger(ConnectionPoolDataSource.class.getName());

	/**
	 * Static, so it is looked up on the first getPooledConnection of any instance and reused by
	 * all later ones.
	 */
	private static Constructor<?> constructor;

	protected String liveDatabaseURL;
	protected String simulationDatabaseURL;
	protected String liveJNDIName;
	protected String simulationJNDIName;
	private PrintWriter writer = null;
	private int timeout = 0;

	public synchronized void setLiveDatabaseURL(String url) {
		log.log(Level.DEBUG, "setLiveDatabaseURL %s", url);
		liveDatabaseURL = url;
	}

	public synchronized void setSimulationDatabaseURL(String url) {
		log.log(Level.DEBUG, "setSimulationDatabaseURL %s", url);
		simulationDatabaseURL = url;
	}

	public synchronized void setLiveJNDIName(String name) {
		log.log(Level.DEBUG, "setLiveJNDIName %s", name);
		liveJNDIName = name;
	}

	public synchronized void setSimulationJNDIName(String name) {
		log.log(Level.DEBUG, "setSimulationJNDIName %s", name);
		simulationJNDIName = name;
	}
	
	private void checkProperty(String name, String value) throws SQLException {
		// Null and empty both count as missing. In the pattern, two single quotes print one quote,
		// and {0} appears twice. For liveJNDIName, the message starts "Missing property
		// 'liveJNDIName' for data source" and then asks for a 'liveJNDIName' custom property.
		if(value == null || "".equals(value)) {
			final String message = MessageFormat.format("Missing property ''{0}'' for data source. Define the value using a ''{0}'' custom property on the data source", name);
			throw new SQLException(message);
		}
	}

	protected void checkConfiguration() throws SQLException {
		// The properties are checked in this order, so only the first missing one is reported. The
		// driver registration call runs only once all four pass.
		checkProperty("liveJNDIName", liveJNDIName);
		checkProperty("simulationJNDIName", simulationJNDIName);
		checkProperty("liveDatabaseURL", liveDatabaseURL);
		checkProperty("simulationDatabaseURL", simulationDatabaseURL);
		DriverRegistrationHook.registerDriver(false);
	}

	@Override
	public javax.sql.PooledConnection getPooledConnection() throws SQLException {
		log.log(Level.DEBUG, "Building pooled connection");
		checkConfiguration();
		AbstractPooledConnection connection = null;
		try {
			if(constructor == null) {
				constructor = this.getClass().getClassLoader()
						.loadClass("com.zaldarex.jdbc.PooledConnection")
						.getConstructor(String.class, String.class, String.class, String.class);
			}
			// Any failure here, whether a missing class or constructor, an exception from the
			// constructor or a failed cast, is rethrown as SQLException with the original as its
			// cause.
			connection = (AbstractPooledConnection)constructor.newInstance(liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName);
		} catch (Exception e) {
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		}
		log.log(Level.DEBUG, "Built connection %s", connection);
		return connection;
	}

	@Override
	public javax.sql.PooledConnection getPooledConnection(String user, String password) throws SQLException {
		log.log(Level.DEBUG, "Building pooled connection for user %s", user);
		checkConfiguration();
		// getPooledConnection repeats the configuration check. The credentials are set on the new
		// connection before it is returned, so its later getConnection calls pass them on.
		AbstractPooledConnection c = (AbstractPooledConnection) getPooledConnection();
		c.setUsernameAndPassword(user, password);
		log.log(Level.DEBUG, "Built connection %s", c);
		return c;
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		log.log(Level.DEBUG, "getLogWriter %s", writer);
		return writer;
	}

	@Override
	public void setLogWriter(PrintWriter writer) throws SQLException {
		log.log(Level.DEBUG, "setLogWriter %s", writer);
		this.writer = writer;
	}

	@Override
	public void setLoginTimeout(int timeout) throws SQLException {
		log.log(Level.DEBUG, "setLoginTimeout %s", timeout);
		this.timeout = timeout;
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		log.log(Level.DEBUG, "getLoginTimeout %s", timeout);
		return timeout;
	}

	/**
	 * Consistent with unwrap, which always throws.
	 */
	public boolean isWrapperFor(Class<?> iface) {
		log.log(Level.DEBUG, "isWrapperFor %s", iface);
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException("This class is not a wrapper");
	}

	/**
	 * The driver logs through its own logging framework, not through java.util.logging.
	 */
	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
