/*
 * Exercises the console, java.util.logging, NONE and network appenders by building each logger
 * from system properties, logging through it, and checking what reaches standard output, standard
 * error, a JUL handler or a stub control server. The logger helper sets the properties only while
 * a fresh LogManager reads them, then clears them, so cases do not leak configuration into one
 * another. The capture helper swaps the standard streams for the length of a block, and text
 * strips the leading date so that output can be compared exactly. The network case also depends on
 * timing: it waits through the appender's send intervals before and after a UUID is assigned.
 */
package com.ibm.zaldarex.logging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.zaldarex.logging.Level;
import com.ibm.zaldarex.logging.net.protobuf.LogEventMessageFactory;
import com.ibm.zaldarex.logging.net.protobuf.LogEventMessages;
import com.zaldarex.jdbc.DriverTestSupport;
import com.zaldarex.stub.ControlServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

/**
 * The appenders that LogManager builds from zaldarex.logappender.TYPE.NAME properties write what
 * they are given to their destinations. The properties are read once per JVM, at logging start, so
 * each case builds a LogManager of its own from them.
 */
public class LogAppendersTest {
    private static final String EOL = System.lineSeparator();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /** A logger routed to the appenders built from the given property keys and values. */
    private static LoggerImpl logger(String... properties) {
        // Without this, the first use could build the JVM-wide manager from this case's
        // properties.
        LogManager.getLogManager(); // the JVM's own manager is built before these are set
        // Arguments come as key, value pairs; an odd count fails with an index error at
        // properties[i + 1].
        for (int i = 0; i < properties.length; i += 2) {
            System.setProperty(properties[i], properties[i + 1]);
        }
        try {
            // The new manager reads the properties here, and its router decides which appenders
            // this logger writes to.
            LoggerImpl logger = new LoggerImpl("test.appenders", new LogManager().getRouter());
            // The standard and detailed layouts print this after the message as [user = "ada"];
            // the compact and default lines in the cases below show none.
            logger.putContextData("user", "ada");
            return logger;
        } finally {
            // Cleared in finally, so a failing construction still leaves no property behind for
            // the next logger.
            for (int i = 0; i < properties.length; i += 2) {
                System.clearProperty(properties[i]);
            }
        }
    }

    /** Runs the calls with System.out and System.err captured. */
    private void capture(Runnable calls) {
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // Autoflush makes each printed line land in the byte buffers before they are read.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            calls.run();
        } finally {
            // Restored in finally, so a failing call does not leave the rest of the run writing
            // into the buffers.
            System.setOut(stdout);
            System.setErr(stderr);
        }
    }

    /** The captured text without the date that starts each entry. */
    private static String text(ByteArrayOutputStream stream) {
        // Removes, at the start of any line, a three-letter day and month, a two-digit day, an
        // hh:mm:ss time, a zone token, a four-digit year and a space.
        return stream.toString().replaceAll("(?m)^\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d \\S+ \\d{4} ", "");
    }

    @Test
    public void consoleLayoutsLevelsAndErrorRedirect() {
        // Each logger gets its own manager and therefore its own console appender.
        LoggerImpl standard = logger("zaldarex.logappender.CONSOLE.standard", "layout:STANDARD");
        // With this configuration DEBUG falls below level INFO and is dropped, INFO prints without
        // context data, and WARNING goes to standard error instead of standard output.
        LoggerImpl compact = logger("zaldarex.logappender.CONSOLE.compact", "errorRedirect:WARNING,level:INFO");
        LoggerImpl detailed = logger("zaldarex.logappender.CONSOLE.detailed", "layout:DETAILED");
        capture(() -> {
            standard.log(Level.INFO, "rows %s", 2);
            compact.log(Level.DEBUG, "hidden");
            compact.log(Level.INFO, "fine");
            compact.log(Level.WARNING, "slow");
            detailed.log(Level.ERROR, new IllegalStateException("broken"), "failed");
        });
        String printed = text(out);
        // startsWith leaves the stack frames after the exception line unchecked.
        assertTrue(printed.startsWith("INFO    test.appenders - rows 2 [user = \"ada\"]" + EOL
                + "INFO    test.appenders - fine" + EOL
                + "ERROR   test.appenders - failed [user = \"ada\"]" + EOL
                + "java.lang.IllegalStateException: broken" + EOL), printed);
        // The detailed logger has no errorRedirect, so its ERROR stays on standard output and only
        // the compact warning reaches standard error.
        assertEquals("WARNING test.appenders - slow" + EOL, text(err));
    }

    @Test
    public void aPercentInAMessageWithoutArgumentsIsLoggedAsGiven() {
        // An empty value gives the default configuration, which prints the line without context
        // data or the exception.
        LoggerImpl log = logger("zaldarex.logappender.CONSOLE.c", "");
        // No format arguments are given, so the trailing % must come out unchanged rather than be
        // read as a format specifier.
        capture(() -> log.log(Level.INFO, new SQLException("no rows"), "Nothing for SELECT * FROM T WHERE NAME LIKE 'a%'"));
        assertEquals("INFO    test.appenders - Nothing for SELECT * FROM T WHERE NAME LIKE 'a%'" + EOL, text(out));
    }

    @Test
    public void julAppenderPassesEventsToJavaUtilLogging() {
        // Uses the same name as the test logger, so the JUL appender's records arrive at this
        // handler.
        java.util.logging.Logger jul = java.util.logging.Logger.getLogger("test.appenders");
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Removed in finally, so records from later tests are not collected.
        jul.addHandler(handler);
        try {
            LoggerImpl log = logger("zaldarex.logappender.JUL.jdk", "level:INFO");
            // Only this record passes level INFO. ERROR maps to SEVERE, and the message arrives
            // already formatted.
            log.log(Level.ERROR, "failed %s", "twice");
            log.log(Level.DEBUG, "hidden");
        } finally {
            jul.removeHandler(handler);
        }
        assertEquals(1, records.size());
        assertEquals(java.util.logging.Level.SEVERE, records.get(0).getLevel());
        assertEquals("failed twice", records.get(0).getMessage());
    }

    @Test
    public void noneSilencesTheOthersAndAWrongTypeOrNameSaysSo() {
        // A console appender and a NONE appender sit in the same manager, so the NONE appender's
        // effect on its sibling is what gets checked.
        LoggerImpl none = logger("zaldarex.logappender.CONSOLE.c", "", "zaldarex.logappender.NONE.n", "");
        capture(() -> {
            none.log(Level.ERROR, "silenced");
            // Built inside capture because configuration errors are reported on standard output.
            logger("zaldarex.logappender.FTP.f", "");
            // A key with a type but no name after it is rejected with the usage line.
            logger("zaldarex.logappender.CONSOLE", "");
        });
        // Raw output is enough here, since these lines are checked with contains and need no date
        // stripping.
        String printed = out.toString();
        assertFalse(printed.contains("silenced"), printed);
        assertTrue(printed.contains("Unknown appender type: FTP for appender: f"), printed);
        assertTrue(printed.contains("Usage: -Dzaldarex.logappender.TYPE.NAME=PARAM1:VALUE1,PARAM2:VALUE2,..." + "\n"
                + "Invalid log appender CONSOLE.  Type and name must be provided."), printed);
    }

    @Test
    public void netAppenderPostsCountedBatchesOnceTheUUIDIsSet() throws Exception {
        // Starts the stub control server, which records each posted batch in logEventSets.
        ControlServer server = DriverTestSupport.start();
        LogManager manager = LogManager.getLogManager();
        String uuid = manager.getUUID();
        // Baseline count, so that only sets posted by this case are checked.
        int posted = server.logEventSets.size();
        // Threads alive before the appender exists; any new thread must be a daemon so it cannot
        // keep the JVM running.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // The empty UUID stands for an unassigned process, which triggers the warning checked
        // below.
        manager.setUUID("");
        try {
            // no url: "auto", the control server's URL from the registration
            LoggerImpl log = logger("zaldarex.logappender.NET.net", "");
            long started = System.currentTimeMillis();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                assertTrue(threads.contains(thread) || thread.isDaemon(), thread.getName());
            }
            log.log(Level.WARNING, "first");
            log.log(Level.ERROR, "second");
            // sends at 5 s and 10 s without a UUID: one warning, then nothing
            Thread.sleep(started + 12500 - System.currentTimeMillis());
            manager.setUUID(uuid);
            // Polls for up to 8 s for both new sets: the UUID warning and the held events.
            long deadline = System.currentTimeMillis() + 8000;
            while (server.logEventSets.size() < posted + 2 && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
            }
        } finally {
            // Restored again in finally, so a failure above cannot leave the shared manager
            // without its UUID.
            manager.setUUID(uuid);
        }
        List<LogEventMessages.LogEventSet> sets = new ArrayList<>(server.logEventSets);
        sets = sets.subList(posted, sets.size());
        assertEquals(2, sets.size(), sets.toString());
        // The first set holds the warning alone.
        assertEquals(1, sets.get(0).getCount());
        assertTrue(sets.get(0).getEvents(0).getMessage().startsWith("Process has not been assigned a UUID"));
        // The held events go out together once the UUID is set, and they carry it.
        assertEquals(2, sets.get(1).getCount());
        assertEquals("first", sets.get(1).getEvents(0).getMessage());
        assertEquals("second", sets.get(1).getEvents(1).getMessage());
        assertEquals(uuid, sets.get(1).getEvents(1).getSourceUUID());
        // a receiver whose clock is 1 s ahead records the sender's offset on each event
        long received = sets.get(1).getTransmitTimestamp() + 1000;
        // The offset is sender time minus receiver time: T minus (T + 1000) gives -1000.
        assertEquals(-1000, LogEventMessageFactory.parseMessageSet(sets.get(1), received).get(0).getRemoteTimeOffsetMillis());
    }
}
