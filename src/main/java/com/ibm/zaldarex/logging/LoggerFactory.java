package com.ibm.zaldarex.logging;

import com.ibm.zaldarex.logging.impl.InternalLoggerFactory;
import com.ibm.zaldarex.logging.impl.LogManager;

/**
 * Factory class returning instances of loggers.
 * This class also provides convenience methods for the setting up and controlling the
 * logging framework.
 *
 */
public class LoggerFactory {

    /**
     * Bound once when the class loads; later changes to the manager's factory do not reach this
     * field.
     */
    static InternalLoggerFactory internal = LogManager.getLogManager().getInternalFactory();

    /**
     * Gets a named logger.
     *
     * @param name The textual identifier for this logger, prepended in each message.
     * @return A Logger instance.
     */
    public static Logger getLogger(String name) {
        return internal.getLogger(name);
    }

    /**
     * Convenience version of {@link #getLogger(String)} taking a class.
     *
     * @param type The class this logger will handle.
     * @return A Logger instance.
     */
    public static Logger getLogger(Class<?> type) {
        return internal.getLogger(type);
    }

    /**
     * Sets the UUID for this VIE instance
     * @param uuid
     */
    public static void setUUID(String uuid) {
        // The network appender sends nothing while the manager's UUID is empty, so remote logging
        // depends on this call.
        LogManager.getLogManager().setUUID(uuid);
    }

    /**
     * Sets the Diagnostic Data URL for this VIE instance
     * @param diagnosticsURLS
     */
    public static void setRTCPUrl(String diagnosticsURLS) {
        LogManager.getLogManager().setRTCPUrl(diagnosticsURLS);
    }

}
