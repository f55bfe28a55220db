/*
 * Serves a LEARN rule whose simulation URL names an in-memory database that is never created. The
 * test then checks that the resulting failure reaches the control server as a WARN event whose
 * context carries the URL, the SQL and the exception text. awaitEvent polls the server's events
 * until one matches or ten seconds pass. A second test checks that logging on a stopped
 * RemoteServerLogger returns without throwing.
 */
package com.zaldarex.jdbc.config.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.zaldarex.jdbc.DriverTestSupport;
import com.zaldarex.stub.ControlServer;
import com.zaldarex.vie.comms.logger.Logger.LogEvent;
import com.zaldarex.vie.comms.logger.Logger.Property;
import com.zaldarex.vie.comms.logger.util.RemoteServerLogger;

import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

/** Agent.log sends the driver's errors to the control server as LogEvents with their details. */
public class AgentLogTest {
    /**
     * The live database is created on connect, but the rule's simulation URL has no create=true,
     * and that missing database is what the expected error names.
     */
    private static final String NO_SIMULATION = "jdbc:derby:memory:agentlognosim;create=true";

    @Test
    public void learnErrorReachesTheServerWithItsDetails() throws Exception {
        ControlServer server = DriverTestSupport.start();
        DriverTestSupport.configure(DriverTestSupport.jdbcRule(NO_SIMULATION, "agent-log-nosim", "LEARN",
                "jdbc:derby:memory:agentlogmissing", "simulation_schema: \"SIM\" max_row_count: 100 flags: \"SS=Derby\""));
        try (Connection c = DriverManager.getConnection(NO_SIMULATION); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE LOGGED (ID INT)");
        }

        Map<String, String> error = awaitEvent(server, LogEvent.Level.WARN, "agent-log-nosim", "Exception");
        assertEquals(NO_SIMULATION, error.get("URL"));
        assertEquals("CREATE TABLE LOGGED (ID INT)", error.get("SQL"));
        // Derby's "not found" message names the database, which ties this event to the rule's
        // simulation URL.
        assertTrue(error.get("Exception").contains("'memory:agentlogmissing' not found"), error.get("Exception"));
    }

    @Test
    public void logCallAfterStopIsDropped() throws Exception {
        // The logger points at port 1 on localhost and is stopped before any use, so the test
        // passes only if the later info call neither throws nor hangs.
        RemoteServerLogger logger = new RemoteServerLogger(Executors.defaultThreadFactory(), LogEvent.Level.INFO,
                LogEvent.SourceType.JDBC_PROXY, "localhost", new URI("http://localhost:1/"));
        logger.stop();
        logger.info("after stop");
    }

    /** The context of the first event at the level for the activity that carries the key. */
    private static Map<String, String> awaitEvent(ControlServer server, LogEvent.Level level, String activityId,
            String key) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        do {
            // The loop runs over a copy, so events the server adds meanwhile don't disturb it;
            // they are seen on the next pass.
            for (LogEvent event : new ArrayList<>(server.logEvents)) {
                Map<String, String> context = new HashMap<>();
                for (Property property : event.getContextList()) {
                    context.put(property.getKey(), property.getValue());
                }
                // All three must hold: the level, the Activity Id equal to the rule's id, and the
                // key being present.
                if (event.getLevel() == level && activityId.equals(context.get("Activity Id")) && context.containsKey(key)) {
                    return context;
                }
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < deadline);
        // fail throws, so the return below is never reached and is there only to satisfy the
        // compiler.
        fail("no " + level + " event with " + key + " for " + activityId + " in " + server.logEvents);
        return null;
    }
}
