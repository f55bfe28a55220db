/*
 * Extends the pool data source with XA connections, created by reflection from
 * com.zaldarex.jdbc.XAConnection after the same configuration check.
 */
package com.zaldarex.jdbc;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.lang.reflect.Constructor;
import java.sql.SQLException;

public class XADataSource extends ConnectionPoolDataSource implements javax.sql.XADataSource {
	private static final Logger log = LoggerFactory.getLogger(XADataSource.class.getName());

	/**
	 * Hides the parent's field of the same name, so the XA constructor is cached separately from
	 * the pooled one and is shared by all instances.
	 */
	private static Constructor<?> constructor;

	@Override
	public javax.sql.XAConnection getXAConnection() throws SQLException {
		log.log(Level.DEBUG, "Building XA connection");
		checkConfiguration();
		AbstractXAConnection connection = null;
		try {
			if(constructor == null) {
				constructor = this.getClass().getClassLoader()
						.loadClass("com.zaldarex.jdbc.XAConnection")
						.getConstructor(String.class, String.class, String.class, String.class);
			}
			// Any reflective, constructor or cast failure is rethrown as SQLException with the
			// original as its cause.
			connection = (AbstractXAConnection)constructor.newInstance(liveDatabaseURL, simulationDatabaseURL, liveJNDIName, simulationJNDIName);
		} catch (Exception e) {
			SQLException sqlE = new SQLException(e.getMessage());
			sqlE.initCause(e);
			throw sqlE;
		}
		log.log(Level.DEBUG, "Built connection %s", connection);
		return connection;
	}

	@Override
	public javax.sql.XAConnection getXAConnection(String user, String password) throws SQLException {
		log.log(Level.DEBUG, "Building XA connection for user %s", user);
		// The configuration check runs inside getXAConnection. The credentials are then set on the
		// new connection.
		AbstractXAConnection c = (AbstractXAConnection) getXAConnection();
		c.setUsernameAndPassword(user, password);
		log.log(Level.DEBUG, "Built connection %s", c);
		return c;
	}
}
