/*
 * Three tests cover recording at different levels. The first serves a recorder rule through the
 * control server and checks that each executed SQL, with parameters written in, is posted to the
 * recording URL. The second calls HTTPRecorder directly with two activity ids. The third gives
 * Agent a factory whose recorders install a new configuration while being notified, and checks
 * that the notification still reaches both. recorded filters the server's recordings by activity
 * ids and source.
 */
package com.zaldarex.jdbc.config.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaldarex.jdbc.DriverTestSupport;
import com.zaldarex.stub.ControlServer;
import com.zaldarex.vie.comms.proxy.Proxy;
import com.google.protobuf.TextFormat;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** A recorder rule sends every executed SQL to its recording URL. */
public class RecordingTest {
    private static final String URL = "jdbc:derby:memory:recorded;create=true";

    @Test
    public void everyExecutedSqlReachesTheRecordingURL() throws Exception {
        ControlServer server = DriverTestSupport.start();
        // The recording path is on the same server that serves the rule, so one server both
        // configures the driver and collects what it records.
        String recordingURL = server.getBaseURL() + "rest/recording/sql";
        DriverTestSupport.configure("recorders { condition { type: URL string_condition: \"" + URL + "\" }\n"
                + "  activities { type: RECORDING recording { id: \"record-sql\" url: \"" + recordingURL + "\" } } }\n");
        try (Connection c = DriverManager.getConnection(URL)) {
            try (Statement s = c.createStatement()) {
                s.execute("CREATE TABLE T (ID INT, NAME VARCHAR(10))");
            }
            try (PreparedStatement ps = c.prepareStatement("INSERT INTO T VALUES (?, ?)")) {
                ps.setInt(1, 1);
                ps.setString(2, "one");
                ps.executeUpdate();
            }
        }
        // The prepared insert is expected with its parameters written into the SQL: 1 and 'one' in
        // place of the two markers.
        List<String> expected = Arrays.asList("CREATE TABLE T (ID INT, NAME VARCHAR(10))", "INSERT INTO T VALUES (1, 'one')");
        long deadline = System.currentTimeMillis() + 15000;
        // Recordings arrive asynchronously, so the test waits up to 15 seconds for two of them.
        // The final equals still fails if more arrive or the order differs.
        while (recorded(server, "[record-sql] JDBC Proxy").size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // The header string is the activity-id set as printed, then a space, then the source; for
        // the single id record-sql that gives "[record-sql] JDBC Proxy".
        assertEquals(expected, recorded(server, "[record-sql] JDBC Proxy"));
    }

    /** HTTPRecorder: a recorder shared by two activities sends both activity ids. */
    @Test
    public void sharedRecorderSendsEveryActivityId() throws Exception {
        ControlServer server = DriverTestSupport.start();
        // The recorder here is built directly with no rule, and two ids are added to its set
        // before sending.
        HTTPRecorder recorder = new HTTPRecorder(server.getBaseURL() + "rest/recording/shared");
        recorder.getActivityIds().add("rec-a");
        recorder.getActivityIds().add("rec-b");
        recorder.fireNotification(Proxy.JDBCRecordedEvent.newBuilder().setType(Proxy.JDBCRecordedEvent.Type.SQL)
                .setMessage("VALUES 2").setSqlStatement("VALUES 2").build());
        // The last recording is read as soon as fireNotification returns, so the send must be
        // complete by then.
        ControlServer.Recording last = server.recordings.get(server.recordings.size() - 1);
        assertEquals("VALUES 2", last.event.getJdbcEvent().getSqlStatement());
        // Passing the ids through a TreeSet makes the comparison independent of the order they
        // arrive in.
        assertEquals(Arrays.asList("rec-a", "rec-b"), new ArrayList<String>(new java.util.TreeSet<String>(last.activityIds)));
    }

    /** Agent: a configuration change on the poller thread while a notification is sent leaves that notification whole. */
    @Test
    public void configurationChangeDuringANotification() throws Exception {
        final List<String> notified = new ArrayList<String>();
        // The one-element array lets the anonymous recorder call the agent, which is only assigned
        // after the factory has been created.
        final Agent[] agent = new Agent[1];
        agent[0] = new Agent(new RecorderFactory() {
            @Override
            public Recorder createRecorder(final String url) {
                return new Recorder() {
                    private final Set<String> ids = new HashSet<String>();

                    // Records its URL, then installs an empty configuration before returning, so
                    // the agent is reconfigured while it is still inside sendNotification.
                    @Override
                    public void fireNotification(Proxy.JDBCRecordedEvent event) {
                        notified.add(url);
                        // the poller's next configuration, which drops every recorder
                        agent[0].changed(Proxy.Configuration.getDefaultInstance());
                    }

                    @Override
                    public String getRecordingURL() {
                        return url;
                    }

                    @Override
                    public Set<String> getActivityIds() {
                        return ids;
                    }
                };
            }
        });
        // Two recorders with no condition and different URLs, which the assertion below expects to
        // be notified in this order.
        agent[0].changed(TextFormat.parse("recorders { activities { type: RECORDING recording { id: \"a\" url: \"http://localhost:1/a\" } } }"
                + " recorders { activities { type: RECORDING recording { id: \"b\" url: \"http://localhost:1/b\" } } }", Proxy.Configuration.class));
        // The first recorder to be notified triggers the configuration change, and the second must
        // still be notified afterwards.
        agent[0].sendNotification(URL, Proxy.JDBCRecordedEvent.Type.SQL, "VALUES 1", null, null, null);
        // Had the change cut the notification short, only the /a URL would be in the list.
        assertEquals(Arrays.asList("http://localhost:1/a", "http://localhost:1/b"), notified);
    }

    /** The SQL of the events that came with these activity ids and source. */
    private static List<String> recorded(ControlServer server, String headers) {
        List<String> sql = new ArrayList<String>();
        // The loop holds the list's monitor, which keeps out any writer that synchronizes on the
        // same list.
        synchronized (server.recordings) {
            for (ControlServer.Recording r : server.recordings) {
                // Only JDBC events whose ids and source print exactly as headers count; an event
                // carrying two ids prints as a two-element set and doesn't match.
                if ((r.activityIds + " " + r.source).equals(headers) && r.event.getType() == Proxy.ProxyType.JDBC) {
                    sql.add(r.event.getJdbcEvent().getSqlStatement());
                }
            }
        }
        return sql;
    }
}
