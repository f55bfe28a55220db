package com.zaldarex.jdbc;

import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.DriverRegistrationHook;
import com.talnoro.gotno.jdbc.DriverUtils;
import com.talnoro.gotno.jdbc.fsm.handlers.ConnectionHandler;
import com.talnoro.gotno.jdbc.fsm.handlers.DriverConnectionHandler;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.jdbc.proxy.ProxyStrategyFactory;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;

public class Driver implements java.sql.Driver {
	private static final Logger logger = LoggerFactory.getLogger(Driver.class.getName());

	/** Numeric version of the driver - major */
	private static final int VERSION_MAJOR = 1;
	/** Numeric version of the driver - minor */
	private static final int VERSION_MINOR = 0;
	
	static {
		try {
			DriverRegistrationHook.registerDriver(true);
		} catch (SQLException ex) {
			throw new RuntimeException (ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean acceptsURL(String url) throws SQLException
    {
		logger.log(Level.DEBUG, "acceptsURL %s", url);
		// When shouldIProxy is false, this driver claims no URL at all.
		if(DriverUtils.shouldIProxy()){
			if(url == null){
				// From the javadoc: 
				// 		If the Driver implementation understands the URL, it will return true
				// Since we passed in a null, I bet "we" don't understand it!
				return false;
			} else if(url.startsWith("jdbc:wm:")) {
				logMessage(url, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO, "Allowing direct connection for DataDirect driver. The ZaldaRex JDBC proxy cannot support this connection.");
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Connection connect(String url, Properties props) throws SQLException {
		logger.log(Level.DEBUG, "connect %s", url);
		if(url == null || !DriverUtils.shouldIProxy()){
			// From the javadoc:
			//		If the Driver recognizes the url, it returns a connection to the url
			// Since we passed in a null, I bet "we" don't recognize it!
			// Nor any URL while shouldIProxy is false, as in acceptsURL.
			return null;
		} else if(url.startsWith("jdbc:wm:")) {
			logMessage(url, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level.INFO, "Allowing direct connection for DataDirect driver. The ZaldaRex JDBC proxy cannot support this connection.");
			return null;
		} else {
			ConnectionHandler h = new DriverConnectionHandler(url, props);
			// The notification is sent before the proxy is created, so the attempt is reported
			// even if creating the proxy throws.
			h.emitNotification(DriverConstants.LOG_INFO_TYPE, "Connection attempted for \"" + url + "\"");

			Connection c = ProxyStrategyFactory.getStrategy().createConnection(h);
			h.setProxyConnection(c);
			return c;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMajorVersion() {
		return VERSION_MAJOR;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public int getMinorVersion()
    {
        return VERSION_MINOR;
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[] {};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean jdbcCompliant() {
		return true;
	}

	private void logMessage(String url, com.zaldarex.vie.comms.logger.Logger.LogEvent.Level level, String msg) {
		DriverConfigurationFactory.getAgent().log(url, level, msg, null, null, null);
	}

	/**
	 * The driver logs through its own logging framework, not through java.util.logging.
	 */
	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
