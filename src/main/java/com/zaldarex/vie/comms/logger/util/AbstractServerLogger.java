/*
 * Every logging call passes through one level check, gets the current activity id added to its
 * context, and has its message and context values shortened to MAX_MESSAGE_LENGTH before the
 * subclass receives it. The convenience methods for each level are final, and all of them lead to
 * guardedLog. Only the four-argument log can be overridden, and it is the only path that passes a
 * Throwable. The level and the source id are read and written under the instance lock, so any
 * thread may change them while others are logging.
 */
package com.zaldarex.vie.comms.logger.util;

import com.zaldarex.vie.comms.logger.Logger.LogEvent.Level;
import com.zaldarex.vie.comms.util.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AbstractServerLogger implements ServerLogger {
    private Level logLevel;
    private String sourceId;

    /**
     * Passes the level name and DEFAULT_LOG_LEVEL (INFO) to Utils.defaultIfNotEnumValue, then
     * delegates to the Level constructor.
     */
    protected AbstractServerLogger(final String level) {
        this(Utils.defaultIfNotEnumValue(level, DEFAULT_LOG_LEVEL));
    }

    protected AbstractServerLogger(Level level) {
        logLevel = level;
    }

    @Override
    public final synchronized void setLevel(Level level) {
        logLevel = level;
    }

    @Override
    public synchronized boolean isLoggable(Level level) {
        // Logs the configured level and every level whose number is higher. Raising the configured
        // level therefore silences the lower levels.
        return level.getNumber() >= logLevel.getNumber();
    }

    @Override
    public synchronized void setSourceId(String id) {
        sourceId = id;
        // This message goes through the normal level check, so it is emitted only when DEBUG is
        // loggable.
        debug("Received registration id from server");
    }

    protected synchronized String getSourceId() {
        return sourceId;
    }

    @Override
    public final void debug(String message) {
        debug(message, null);
    }

    @Override
    public final void debug(String message, Map<String, String> context) {
        guardedLog(Level.DEBUG, message, context, null);
    }

    @Override
    public final void info(String message) {
        info(message, null);
    }

    @Override
    public final void info(String message, Map<String, String> context) {
        guardedLog(Level.INFO, message, context, null);
    }

    @Override
    public final void warn(String message) {
        warn(message, null);
    }

    @Override
    public final void warn(String message, Map<String, String> context) {
        guardedLog(Level.WARN, message, context, null);
    }

    @Override
    public final void error(String message) {
        error(message, null);
    }

    @Override
    public final void error(String message, Map<String, String> context) {
        guardedLog(Level.ERROR, message, context, null);
    }

    @Override
    public final void log(Level level, String message) {
        log(level, message, null);
    }

    @Override
    public final void log(Level level, String message, Map<String, String> context) {
        guardedLog(level, message, context, null);
    }

    @Override
    public void log(Level level, String message, Map<String, String> context, Throwable throwable) {
        guardedLog(level, message, context, throwable);
    }

    private void guardedLog(Level level, String message, Map<String, String> context, Throwable throwable) {
        // The check runs first, so a filtered event costs neither the context copy nor the
        // truncation work.
        if (!isLoggable(level)) return;

        // The current activity id is added under ACTIVITY_ID_PROPERTY unless the caller already
        // supplied one. A null context becomes an immutable one-entry map, and a caller's map is
        // copied rather than modified.
        String activityId = ActivityContext.get();
        if (activityId != null) {
            if (context == null) {
                context = Collections.singletonMap(ACTIVITY_ID_PROPERTY, activityId);
            } else if (context.get(ACTIVITY_ID_PROPERTY) == null) {
                context = new LinkedHashMap<String, String>(context);
                context.put(ACTIVITY_ID_PROPERTY, activityId);
            }
        }

        // The subclass always receives text that is already truncated, and a fresh context map, or
        // null when there was no context.
        logImplementation(level, truncate(message, throwable), truncateValues(context));
    }

    protected abstract void logImplementation(Level level, String message, Map<String, String> context);

    /**
     * Limits the text to MAX_MESSAGE_LENGTH characters.
     */
    private static String truncate(String message) {
        return truncate(message, null);
    }

    /**
     * Limits the text, with the failure's stack trace appended, to MAX_MESSAGE_LENGTH characters.
     */
    private static String truncate(String message, Throwable failure) {
        // An over-long message is cut and the stack trace is dropped entirely. For example, a
        // 300-character message with a failure returns just its first 255 characters.
        if (message != null && message.length() > MAX_MESSAGE_LENGTH) {
            return message.substring(0, MAX_MESSAGE_LENGTH);
        }

        if (failure == null) {
            return message;
        }

        StringWriter writer = new StringWriter();
        StringBuffer buffer = writer.getBuffer();
        if (message != null) buffer.append(message);
        PrintWriter printer = new PrintWriter(writer);
        // Printing an empty line reveals the platform line separator that PrintWriter uses. When
        // there is a message, that separator is kept between the message and the trace; otherwise
        // the buffer is cleared so the trace starts at position 0.
        int start = buffer.length();
        printer.println();
        String lineSeparator = buffer.substring(start);
        if (message == null) buffer.setLength(0);
        failure.printStackTrace(printer);
        if (buffer.length() > MAX_MESSAGE_LENGTH) {
            // The cut falls at the last separator starting at or before index 255, so no partial
            // trace line survives. For example, with separators at 100 and 240, the result is 240
            // characters long. If there is no separator, the cut is hard at 255.
            int cut = buffer.lastIndexOf(lineSeparator, MAX_MESSAGE_LENGTH);
            buffer.setLength(cut >= 0 ? cut : MAX_MESSAGE_LENGTH);
        }
        return buffer.toString();
    }

    private static Map<String, String> truncateValues(Map<String, String> values) {
        if (values != null) {
            // The values are rewritten in a copy, so the map the caller passed in, or the one
            // built by guardedLog, is left unchanged.
            values = new LinkedHashMap<String, String>(values);
            for (Map.Entry<String, String> value : values.entrySet()) {
                value.setValue(truncate(value.getValue()));
            }
        }
        return values;
    }
}
