/*
 * Opens JDBC connections for a connection handler, either to the real database named by the client
 * URL or to a simulation database described by a DriverConfiguration. Both paths look up a driver
 * delegate for their URL and, when none is found, emit an error notification before throwing
 * SQLException. The virtual path copies the client properties, replaces or strips the credentials
 * using the configuration, connects, and then sets the default schema when the vendor supports
 * schemas.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import com.talnoro.ghv.jdbc.common.DbHelper;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.DriverUtils;
import com.zaldarex.jdbc.config.DriverConfiguration;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

public final class DriverConnectionHandler extends ConnectionHandler {
	private static final String INTEGRATED_DB_DRIVER_CLASS = "org.apache.derby.jdbc.ClientDriver";
	private static final Logger logger = LoggerFactory.getLogger(DriverConnectionHandler.class.getName());

	private final String clientUrl;
	private final Properties clientInfo;

    public DriverConnectionHandler(String clientUrl, Properties clientInfo) throws SQLException  {
    	super(clientUrl);
    	this.clientUrl = clientUrl;
    	this.clientInfo = clientInfo;
    	try {
    		// Loading the class runs its static initializer; a missing Derby client class is
    		// ignored, so construction still succeeds without it.
    		Class.forName(INTEGRATED_DB_DRIVER_CLASS);
    	} catch (ClassNotFoundException cnfe) {
    		//do nothing
    	} // Derby
    }

    @Override
	protected Connection connectToRealDatabase() throws SQLException {
    	logger.log(Level.DEBUG, "Connecting to database");  //$NON-NLS-1$
    	// A null delegate means no driver was found for the client URL; the error is notified and
    	// logged before the exception is thrown.
    	Driver theDriver = DriverUtils.findDriverDelegate(clientUrl);
		if (theDriver == null) {
			String msg = "Connection failed for \"" + clientUrl + "\" : No driver available for real connection";  //$NON-NLS-1$//$NON-NLS-2$
			emitNotification(DriverConstants.LOG_ERROR_TYPE, msg);
			SQLException e = new SQLException("Unable to find a driver that matches the client url: " + clientUrl);
			logger.log(Level.DEBUG, e, "Throwing SQL exception");
			throw e;
		}
        // Under the JDBC contract a driver returns null for a URL it does not accept, so the
        // result is logged and returned as it is, possibly null.
        Connection result = theDriver.connect(clientUrl, clientInfo);
		logger.log(Level.DEBUG, "Connection result %s", result);
		return result;
    }


	@Override
	protected Properties getConnectionInfo() {
		return clientInfo;
	}

	@Override
	protected Connection connectToVirtualDatabase(DriverConfiguration override, boolean ignored) throws SQLException {

		// The simulation URI is used for the driver lookup and connect, while getConnectionURL()
		// keeps the client URL for error messages.
		String url = override.getSimulationDBUri();
		Driver theDriver = DriverUtils.findDriverDelegate(url);
		if (theDriver == null) {
			String msg = "Connection failed for \"" + getConnectionURL()+ "\" (mapped to virtual URL \""+ url + "\" ) : No driver available for virtual connection";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			emitNotification(DriverConstants.LOG_ERROR_TYPE, msg);
			throw new SQLException(msg);
		}

		// work on a copy so the client's connection properties are left unchanged
		Properties updated;
		Properties given = getConnectionInfo();
		
        if (given != null) {
        	updated = new Properties();
        	updated.putAll(given);
        } else {
            updated = new Properties();
        }
		
		// override the username if given in the override
		String username = override.getSimulationDBUsername();
		// An empty or null override removes the key rather than keeping it, so client properties
		// with user=app and an empty override username reach the simulation driver with no user at
		// all.
		if (username != null && username.length() > 0) {
        	updated.setProperty("user", username);  //$NON-NLS-1$
        } else {
        	updated.remove("user"); //$NON-NLS-1$
        }
		
		// override the password if given in the override
		String password = override.getSimulationDBPassword();
		if (password != null && password.length() > 0) {
			updated.setProperty("password", password);  //$NON-NLS-1$
        } else {
        	updated.remove("password");  //$NON-NLS-1$
        }
		
		// Starting at null lets the catch block pass whatever connect returned to closeConnection,
		// including null when connect itself threw.
		Connection result = null;
		try {
			result = theDriver.connect(url, updated);

			VendorSupport support = VendorSupport.getVendorSupport(result);
			// Vendors without schema support skip this step, so the configured schema is ignored
			// for them.
			if (support.supportsSchemas()) {
				support.setDefaultSchema(result, override.getSimulationDBSchema());
			}

			return result;
		} catch (SQLException e) {
			// Failures from connect or schema setup are reported with both URLs and then rethrown
			// unchanged; a connection already opened is closed.
			String msg = "Connection failed for \"" + getConnectionURL()+ "\" (mapped to virtual URL \""+ url + "\")";  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			emitNotification(DriverConstants.LOG_ERROR_TYPE, msg, e);
			DbHelper.closeConnection(result);
			throw e;
		}
	}
	
	@Override
	public boolean allowsScheduler() {
		return true;
	}
}
