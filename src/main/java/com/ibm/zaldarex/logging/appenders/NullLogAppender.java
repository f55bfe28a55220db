/*
 * Discards every event, because log has an empty body; the appender's default level is ERROR.
 */
package com.ibm.zaldarex.logging.appenders;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.impl.LogAppender;
import com.ibm.zaldarex.logging.impl.LogEvent;

/**
 * Log appender that discards all events.
 *
 */
public class NullLogAppender extends LogAppender {

    @Override
    protected Level getDefaultLevel() {
        return Level.ERROR;
    }

    @Override
    protected void log(LogEvent event) {}

}
