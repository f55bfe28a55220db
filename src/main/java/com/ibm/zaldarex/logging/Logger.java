package com.ibm.zaldarex.logging;

import java.util.Map;

/**
 * General Purpose Logging Framework Interface. The interface is designed to be
 * simple to abstract for repackaging into other frameworks and facades.
 *
 */
public interface Logger {

    /**
     * Allows a generic message to be logged with a level.
     *
     * @param level   The level of the log entry.
     * @param message The contents of the entry.
     */
    public void log(Level level, String message);

    /**
     * @param level   The level of the log entry.
     * @param message The contents of the entry.
     * @param throwable
     *            An exception thrown by the caller. Use {@link #log(Level,
     *            Throwable, String, Object...)} instead.
     */
    @Deprecated
    public void log(Level level, String message, Throwable throwable);

    /**
     * Log a message instance using preformatted strings.
     *
     * @param level   The level of the log entry.
     * @param format  A message format string specific to the log level/type.
     * @param objects A list of preformated objects to incorporated.
     */
    public void log(Level level, String format, Object... objects);

    /**
     * Log a message instance using preformatted strings and a
     * Throwable as cause data.
     *
     * @param level     The level of the log entry.
     * @param throwable An exception thrown by the caller.
     * @param format    A message format string specific to the log level/type.
     * @param objects   a list of preformated objects to incorporated.
     */
    public void log(Level level, Throwable throwable, String format, Object... objects);

    /**
     * @return True if this logger instance is setup for tracing.
     */
    public boolean isTraceEnabled();

    /**
     * @return True if this logger instance is setup for debugging.
     */
    public boolean isDebugEnabled();

    /**
     * @return True if this logger instance is setup for info logging.
     */
    public boolean isInfoEnabled();

    /**
     * @return True if this logger instance is setup for warning logging.
     */
    public boolean isWarningEnabled();

    /**
     * @return True if this logger instance is setup for error logging.
     */
    public boolean isErrorEnabled();

    /**
     * Adds a key value pair to the context of the logger.
     *
     * @param key The key of the entry.
     * @param val The value to be stored in the map.
     */
    public void putContextData(String key, String val);

    /**
     * Retrieves a value from the logger context based on a key. Returns
     * <code>null</code> if none is present.
     *
     * @param key The key of the expected entry.
     * @return The value associated with that entry.
     */
    public String getContextData(String key);

    /**
     * Retrieves and removes a value from the logger context based on a key.
     * Returns <code>null</code> if no key was present in the context.
     *
     * @param key The key that is in the context.
     * @return The value removed from the context with this key.
     */
    public String deleteContextData(String key);

    /**
     * Clears all context data from this instance.
     */
    public void clearContextData();

    /**
     * Returns a map of all keys in the context, if any.
     *
     * @return A map with all entries in the structure.
     */
    public Map<String, String> getAll();

}
