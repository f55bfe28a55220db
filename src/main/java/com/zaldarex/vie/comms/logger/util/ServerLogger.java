/*
 * Declares a level-filtered event logger that accepts an optional string-keyed context and a
 * failure, along with a default level, a message length limit and predefined context keys that
 * implementations share.
 */
package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent.Level;

import java.util.Map;

/**
 * An event logger interface.
 */
public interface ServerLogger {
    Level DEFAULT_LOG_LEVEL = Level.INFO;

    /**
     * AbstractServerLogger cuts every message and context value to this many characters, including
     * any appended stack trace.
     */
    int MAX_MESSAGE_LENGTH = 255;

    // predefined log properties
    String DOMAIN_PROPERTY = "Domain";
    String ENVIRONMENT_PROPERTY = "Environment";
    /**
     * AbstractServerLogger fills this key from ActivityContext unless the caller's context already
     * has a value for it.
     */
    String ACTIVITY_ID_PROPERTY = "Activity Id";


    /**
     * Call when the logger is no longer in use.
     */
    void stop();

    void setLevel(Level level);

    boolean isLoggable(Level level);

    void setSourceId(String sourceId);

    void debug(String message);

    void debug(String message, Map<String, String> context);

    void info(String message);

    void info(String message, Map<String, String> context);

    void warn(String message);

    void warn(String message, Map<String, String> context);

    void error(String message);

    void error(String message, Map<String, String> context);

    void log(Level level, String message);

    void log(Level level, String message, Map<String, String> context);

    void log(Level level, String message, Map<String, String> context, Throwable failure);


}
