package com.talnoro.gotno.jdbc;

import com.zaldarex.vie.comms.logger.Logger;
import com.zaldarex.vie.comms.proxy.Proxy;

/**
 * Constants that are used by the Green Hat Driver
 */
public class DriverConstants {
    /**
     * The name of the domain that MBeans should appear in.
     */
    public static final String MBEAN_SERVER_DOMAIN = "Green Hat";

    /**
     * A string prepended to each LDM JDBC mbean.
     */
    public static final String JDBC_DRIVER_MBEAN = "JDBC Driver";

    /**
     * A string prepended to each LDM JDBC SQL observer mbean.
     */
    public static final String SQL_OBSERVER_MBEAN = "SQL Observer";

    /**
     * The SQL notification type.
     */
    public static final Proxy.JDBCRecordedEvent.Type SQL_NOTIFICATION_TYPE = Proxy.JDBCRecordedEvent.Type.SQL;

    /**
     * The SQL log error level
     */
    public static final Logger.LogEvent.Level LOG_ERROR_TYPE = Logger.LogEvent.Level.ERROR;

    /**
     * The SQL log warn level
     */
    public static final Logger.LogEvent.Level LOG_WARN_TYPE = Logger.LogEvent.Level.WARN;

    /**
     * The SQL log info level
     */
    public static final Logger.LogEvent.Level LOG_INFO_TYPE = Logger.LogEvent.Level.INFO;

    /**
     * The SQL log debug level
     */
    public static final Logger.LogEvent.Level LOG_DEBUG_TYPE = Logger.LogEvent.Level.DEBUG;

    /**
     * The prototype used for naming MBeans.
     */
    public static final String JDBC_DRIVER_MBEAN_PROTOTYPE = "JDBC";

    /**
     * Both values are in milliseconds only if callers treat them so; the interval is fixed while
     * the duration can be changed at runtime through setRestrictedDuration.
     */
    private static final long RESTRICTED_INTERVAL = 200L;
    /**
     * Not final and not volatile, so a value set on one thread has no guaranteed visibility to
     * other threads reading it.
     */
    private static long RESTRICTED_DURATION       = 300000L;

    /**
     * @return  the interval between restricted simulation SQL messages.
     */
    public static long getRestrictedSQLInterval() {
        return RESTRICTED_INTERVAL;
    }

    /**
     * @return  the duration past which a SQL request should no longer be simulated.
     */
    public static long getRestrictedDuration() {
        return RESTRICTED_DURATION;
    }

    /**
     * Update the duration past which a SQL request should no longer be simulated.
     *
     * @param newDuration  the new duration.
     */
    public static void setRestrictedDuration(long newDuration) {
        // No range check is made: zero or a negative value is stored as given.
        RESTRICTED_DURATION = newDuration;
    }


    /**
     * Holds only static members, so instances are never created.
     */
    private DriverConstants() {}
}
