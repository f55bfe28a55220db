package com.talnoro.gotno.jdbc;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.Logger;
import com.ibm.zaldarex.logging.LoggerFactory;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Simple utilities relating to our driver.
 *
 * 
 */
public final class DriverUtils {

    private static final Logger logger = LoggerFactory.getLogger(DriverUtils.class.getName());
    /**
     * Defaults to true for each thread, so proxying is on unless findDriverDelegate has turned it
     * off for the current thread.
     */
    private static final ThreadLocal<Boolean> proxyTheDriver = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.TRUE;
        }
    };

    /**
     * Attempt to find a delegate driver for the supplied driver URL.
     *
     * @param driverUrl JDBC driver URL.
     *
     * @return delegate driver.
     */
    public static Driver findDriverDelegate(String driverUrl) {
        // A null URL returns null without asking DriverManager.
        if (driverUrl == null) {
            return null;
        }

        Driver delegate = null;
        // Proxying is turned off while DriverManager looks up the URL, so our own driver declines
        // it and the real underlying driver is returned rather than ours.
        proxyTheDriver.set(false);
        try {
            delegate = DriverManager.getDriver(driverUrl);
        }
        catch (SQLException e) {
            // We don't care.
            logger.log(Level.DEBUG, e, "Caught exception whilst trying to get driver delegate");
        }
        finally {
            // Restored in finally so that a failed lookup does not leave proxying off for this
            // thread.
            proxyTheDriver.set(true);
        }

        // Null when no driver accepts the URL.
        return delegate;
    }

    /**
     * Determine whether our Driver should play proxy.
     *
     * @return flag indicating whether we should proxy.
     */
    public static boolean shouldIProxy() {
        return proxyTheDriver.get();
    }
}
