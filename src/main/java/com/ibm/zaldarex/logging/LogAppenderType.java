/*
 * Maps a configured appender id to an appender: newAppender resolves the id to a constant through
 * LoggingUtil.defaultIfNotEnumValue, with UNKNOWN as the fallback, then calls that constant's
 * createAppender. None of the shown constants reads the name argument. UNKNOWN and FILE return
 * null instead of an appender, so callers of newAppender must handle a null result.
 */
package com.ibm.zaldarex.logging;

import com.ibm.zaldarex.logging.appenders.BufferedNetLogAppender;
import com.ibm.zaldarex.logging.appenders.ConsoleAppender;
import com.ibm.zaldarex.logging.appenders.JULAppender;
import com.ibm.zaldarex.logging.appenders.NullLogAppender;
import com.ibm.zaldarex.logging.impl.LogAppender;
import com.ibm.zaldarex.logging.impl.LoggingUtil;

import java.util.EnumSet;

/**
 * Enum for the destinations we can send log events.
 */
public enum LogAppenderType {

    UNKNOWN {
        @Override
        public LogAppender createAppender(String name) {
            return null;
        }
    },

    CONSOLE {
        @Override
        public LogAppender createAppender(String name) {
            return new ConsoleAppender();
        }
    },

    FILE {
        @Override
        public LogAppender createAppender(String name) {
            return null;
        }
    },

    NET {
        @Override
        public LogAppender createAppender(String name) {
            return new BufferedNetLogAppender();
        }
    },
    
    JUL {
        @Override
        public LogAppender createAppender(String name) {
            return new JULAppender();
        }
    },

    NONE {
        @Override
        public LogAppender createAppender(String name) {
            return new NullLogAppender();
        }
    };

    /**
     * Built once at class load. EnumSet.range is inclusive and follows declaration order, so the
     * list is "CONSOLE FILE NET JUL " with a trailing space; UNKNOWN and NONE are left out.
     */
    private static final String LIST;
    static {
        StringBuilder outStr = new StringBuilder();
        for (LogAppenderType type : EnumSet.range(CONSOLE, JUL)) {
            outStr.append(type).append(" ");
        }
        LIST = outStr.toString();
    }

    public abstract LogAppender createAppender(String name);

    public static LogAppender newAppender(String id, String name) {
        return LoggingUtil.defaultIfNotEnumValue(id, UNKNOWN).createAppender(name);
    }

    public static String list() {
        return LIST;
    }

}
