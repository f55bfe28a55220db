/*
 * Forwards each event to a java.util.logging Logger named after the event's logger name. The level
 * is translated through levelMapping, and an explicit source class and method are passed so JUL
 * does not take them from the framework's own frames. Loggers are cached per name in julLoggers.
 */
package com.ibm.zaldarex.logging.appenders;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.impl.LogAppender;
import com.ibm.zaldarex.logging.impl.LogEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * <p>Log appender that redirects all events to the Java Util Logging framework.</p>
 *
 */
public class JULAppender extends LogAppender {

    /**
     * Covers all five levels, so mapLevels finds an entry for every Level; TRACE becomes FINEST,
     * DEBUG becomes FINE and ERROR becomes SEVERE.
     */
    static Map<Level,java.util.logging.Level> levelMapping = new HashMap<Level,java.util.logging.Level>();

    static {
        levelMapping.put(Level.TRACE, java.util.logging.Level.FINEST);
        levelMapping.put(Level.DEBUG, java.util.logging.Level.FINE);
        levelMapping.put(Level.INFO, java.util.logging.Level.INFO);
        levelMapping.put(Level.WARNING, java.util.logging.Level.WARNING);
        levelMapping.put(Level.ERROR, java.util.logging.Level.SEVERE);
    }

    Map<String,Logger> julLoggers = new HashMap<String,Logger>();

    @Override
    protected Level getDefaultLevel() {
        return Level.DEBUG;
    }

    @Override
    protected void log(LogEvent event) {
        // Find the first stack frame outside the logging framework to report as the caller
        boolean callerFound = false;
        String declaringClass = "";
        String methodName = "";
        // Frames are walked from the innermost outward. Every frame whose class name starts with
        // the framework package is skipped, this appender included, so a call from example.Foo.bar
        // reports class example.Foo and method bar.
        for (StackTraceElement elem : new Throwable().getStackTrace()) {
            if (!elem.getClassName().startsWith("com.ibm.zaldarex.logging"))
                callerFound = true;
            if (callerFound) {
                declaringClass = elem.getClassName();
                methodName = elem.getMethodName();
                break;
            }
        }
        // If every frame is inside the framework, or the chosen frame has an empty class or method
        // name, the logger name and METHOD_UNAVAIL are used as the source.
        if (!callerFound) {
            declaringClass = event.getLoggerName();
            methodName = "METHOD_UNAVAIL";
        } else {
            if (declaringClass == null || "".equals(declaringClass)) {
                declaringClass = event.getLoggerName();
            }
            if (methodName == null || "".equals(methodName)) {
                methodName = "METHOD_UNAVAIL";
            }
        }
        Logger julLogger = getLogger(event.getLoggerName());
        Throwable t = event.getThrowable();
        // The throwable overload of logp is used only when the event carries a throwable.
        if (t == null) {
            julLogger.logp(mapLevels(event.getLevel()), declaringClass, methodName, event.getMessage());
        } else {
            julLogger.logp(mapLevels(event.getLevel()), declaringClass, methodName,
                    event.getMessage(), t);
        }
    }

    /**
     * The cache is an unsynchronised HashMap; the router's synchronised logEvent passes events to
     * its appenders one at a time, so log calls do not race on it.
     */
    private Logger getLogger(String loggerName) {
        Logger logger = julLoggers.get(loggerName);
        if (logger == null) {
            logger = Logger.getLogger(loggerName);
            julLoggers.put(loggerName, logger);
        }
        return logger;
    }

    private java.util.logging.Level mapLevels(Level level) {
        return levelMapping.get(level);
    }

}
