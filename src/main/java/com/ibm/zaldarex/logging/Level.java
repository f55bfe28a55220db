package com.ibm.zaldarex.logging;

import com.ibm.zaldarex.logging.impl.LoggingUtil;

/**
 * Denotes the log level of the intended message.
 */
public enum Level {
    /**
     * Standard levels used by the logger.
     */
    ERROR, WARNING, INFO, DEBUG, TRACE;

    public String paddedName() {
        // Pads the name out to the seven-character filler so columns line up in the layouts.
        return LoggingUtil.padRight(this.name(), "       ");
    }

    /**
     * Compares declaration order, so a later constant counts as above: DEBUG.above(INFO) is true
     * and ERROR is above nothing.
     */
    public boolean above(Level level) {
        return this.compareTo(level) > 0;
    }
}
