/*
 * Turns a LogEvent into one text record in one of three layouts. Every layout starts with the
 * timestamp as rendered by Date.toString, the level padded by paddedName, the logger name and the
 * message, and ends with the platform line separator. The layouts differ only in whether context
 * data and trace data follow.
 */
package com.ibm.zaldarex.logging;

import com.ibm.zaldarex.logging.impl.LogEvent;
import com.ibm.zaldarex.logging.impl.LoggingUtil;

import java.util.Date;
import java.util.Map;

/**
 * Enum for different layouts available of the logging message.
 */
public enum LogMessageLayout {

    STANDARD {
        @Override
        public String doLayout(LogEvent logEvent) {
            StringBuffer buf = new StringBuffer(128);
            buf.append(new Date(logEvent.getTimestamp()));
            buf.append(" ").append(logEvent.getLevel().paddedName());
            buf.append(" ").append(logEvent.getLoggerName());
            buf.append(" - ").append(logEvent.getMessage());
            // Context data is printed only when the map is non-empty, in the map's iteration
            // order; for entries a=1 and b=2 this appends [a = "1", b = "2"] before the line end.
            if (!logEvent.getContextData().isEmpty()) {
                buf.append(" [");
                // The first flag puts the comma separator between entries only, never before the
                // first one.
                boolean first = true;
                for (Map.Entry<String, String> entry : logEvent.getContextData().entrySet()) {
                    if (!first)
                        buf.append(", ");
                    else
                        first = false;
                    buf.append(entry.getKey()).append(" = \"").append(entry.getValue()).append("\"");
                }
                buf.append("]");
            }
            buf.append(LINE_SEPARATOR);
            return buf.toString();
        }
    },

    COMPACT {
        @Override
        public String doLayout(LogEvent logEvent) {
            StringBuffer buf = new StringBuffer(128);
            buf.append(new Date(logEvent.getTimestamp()));
            buf.append(" ").append(logEvent.getLevel().paddedName());
            buf.append(" ").append(logEvent.getLoggerName());
            buf.append(" - ").append(logEvent.getMessage());
            // COMPACT leaves out the context data even when the event has some.
            buf.append(LINE_SEPARATOR);
            return buf.toString();
        }
    },

    DETAILED {
        @Override
        public String doLayout(LogEvent logEvent) {
            StringBuffer buf = new StringBuffer(128);
            buf.append(new Date(logEvent.getTimestamp()));
            buf.append(" ").append(logEvent.getLevel().paddedName());
            buf.append(" ").append(logEvent.getLoggerName());
            buf.append(" - ").append(logEvent.getMessage());
            if (!logEvent.getContextData().isEmpty()) {
                buf.append(" [");
                boolean first = true;
                for (Map.Entry<String, String> entry : logEvent.getContextData().entrySet()) {
                    if (!first)
                        buf.append(", ");
                    else
                        first = false;
                    buf.append(entry.getKey()).append(" = \"").append(entry.getValue()).append("\"");
                }
                buf.append("]");
            }
            buf.append(LINE_SEPARATOR);
            // Trace data goes on its own lines after the main line. A second separator is always
            // added, so an event with no trace data still ends with an empty line.
            String trace = logEvent.getTraceData();
            if (!LoggingUtil.isEmpty(trace)) {
                buf.append(trace);
            }
            buf.append(LINE_SEPARATOR);
            return buf.toString();
        }
    };

    /**
     * The constant bodies read this only when doLayout runs, which is after class initialisation
     * has set it.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    public abstract String doLayout(LogEvent logEvent);

}
