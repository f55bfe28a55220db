package com.talnoro.gotno.jdbc;

import com.zaldarex.jdbc.Driver;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * This hook is called after the driver is loaded and registered. It is
 * responsible for loading the driver configuration data.
 * 
 */
public final class DriverRegistrationHook {

    private static final String JDBC_DRIVERS = "jdbc.drivers";
    private static final String DRIVER_CLASS = Driver.class.getName();
    private static final Logger logger = LoggerFactory.getLogger(DriverRegistrationHook.class.getName());

    /**
     * Both flags are read and written only inside the synchronized registerDriver, which makes
     * each one-time step run at most once per class loader.
     */
    private static boolean hasInitialized     = false;
    private static boolean hasSetupDriverManager = false;

    /**
     * Loads the driver configuration and registers the JDBC Driver with the Driver Manager,
     * if needed.
     *
     * @param registerWithDriverManager to optionally register with the Driver Manager
     */
    public static synchronized void registerDriver(boolean registerWithDriverManager) throws SQLException {
        try {
            if (!hasInitialized) {
                // The flag is set before bootstrap runs, so if bootstrap throws, later calls will
                // not retry it.
                hasInitialized = true;
                logger.log(Level.INFO, "Green Hat JDBC Driver class loaded");
                DriverConfigurationFactory.getAgent().bootstrap();
            }

            // Registration with DriverManager is tracked apart from bootstrap, so an early call
            // with false still allows a later call with true to register.
            if (registerWithDriverManager && !hasSetupDriverManager) {
                hasSetupDriverManager = true;
                configureDriverManager();
            }
        }
        catch (SQLException e) {
            logger.log(Level.ERROR, e, "Caught SQLException during initialization");
            throw e;
        }
        catch (RuntimeException e) {
            logger.log(Level.ERROR, e, "Caught exception during initialization");
            throw e;
        }
        catch (Error e) {
            logger.log(Level.ERROR, e, "Caught error during initialization");
            throw e;
        }
    }

    /**
     * Ensure that the GHC driver is the first driver registered with DriverManager.
     * If the jdbc.drivers property does not start with it, warn the application.
     *
     */
    public static void configureDriverManager() {
        // determine whether the system property is present and correct
        String jdbcDrivers = System.getProperty(JDBC_DRIVERS);
        // Only the first entry of a colon-separated list is compared; a single value with no colon
        // is compared whole, and an unset property (null) always fails the check.
        if (jdbcDrivers != null && jdbcDrivers.contains(":")) {
            jdbcDrivers = jdbcDrivers.split(":")[0];
        }

        // This only warns; the reordering below runs whether or not the property is correct.
        if (!DRIVER_CLASS.equals(jdbcDrivers)) {
            String message = "The Green Hat JDBC Driver class is not the first class in the JDBC drivers list. " +
                    "Some database connections may not be intercepted by the driver. " +
                    "Please ensure that the jdbc.drivers JVM property begins with com.zaldarex.jdbc.Driver.\n\n" +
                    "The current jdbc.drivers value is " + System.getProperty(JDBC_DRIVERS);
            logger.log(Level.ERROR, message);
            System.err.println(message);
        }

        // Push the GHC driver to the front of the queue.
        boolean foundDriver = false;
        List<java.sql.Driver> deregisteredDrivers = new ArrayList<java.sql.Driver>();
        for (@SuppressWarnings("rawtypes")
        Enumeration drivers = DriverManager.getDrivers(); drivers.hasMoreElements();) {
            java.sql.Driver driver = (java.sql.Driver) drivers.nextElement();
            if (driver instanceof com.zaldarex.jdbc.Driver) {
                foundDriver = true;
                // Stopping here keeps our driver and every driver after it where they are, so only
                // the drivers ahead of it are moved.
                break;
            }
            try {
                DriverManager.deregisterDriver(driver);
                deregisteredDrivers.add(driver);
            }
            catch (SQLException e) {
                logger.log(Level.WARNING, "Failed to deregister driver: %s", driver);
            }
        }
        // If our driver was never registered, all drivers were removed, so a fresh instance
        // registered now becomes the first entry.
        if (!foundDriver) {
            try {
                DriverManager.registerDriver(new com.zaldarex.jdbc.Driver());
            }
            catch (SQLException e) {
                logger.log(Level.ERROR, e, "Failed to register Green Hat JDBC Driver");
            }
        }
        // Drivers are registered again in their original relative order; one that failed to
        // deregister stays ahead of ours.
        for (java.sql.Driver driver : deregisteredDrivers) {
            try {
                DriverManager.registerDriver(driver);
            }
            catch (SQLException e) {
                logger.log(Level.WARNING, "Failed to register driver %s", driver);
            }
        }
    }

    private DriverRegistrationHook() {
        // Prevent instantiation.
    }
}
