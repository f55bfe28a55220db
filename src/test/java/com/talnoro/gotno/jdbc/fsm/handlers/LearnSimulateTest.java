/*
 * Runs the driver end to end on two in-memory Derby databases: a rule on REAL first learns,
 * copying what its queries read into schema SIM of the simulation database and replaying its
 * changes there, and later simulates, answering from that copy. The tests share this state and run
 * in @Order order: learning fills the simulation database, the batch tests add to it, the log test
 * reads events that learning left on the control server, and simulation reads it all back.
 * Asynchronous results are waited for with await before any assert.
 */
package com.talnoro.gotno.jdbc.fsm.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.ghv.jdbc.common.IdentifiedTable;
import com.talnoro.ghv.jdbc.common.SimpleReport;
import com.talnoro.ghv.jdbc.common.VendorSupport;
import com.talnoro.gotno.jdbc.DriverConstants;
import com.talnoro.gotno.jdbc.fsm.Scheduler;
import com.talnoro.gotno.jdbc.fsm.learn.CopyTableTask;
import com.zaldarex.jdbc.DriverTestSupport;
import com.zaldarex.jdbc.config.DriverConfigurationFactory;
import com.zaldarex.stub.ControlServer;
import com.zaldarex.vie.comms.logger.Logger;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * LEARN into a simulation database with schema SIM, then SIMULATE of what was learned,
 * through DriverManager, the real Agent and the stand-in. The real URL is written in mixed case.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class LearnSimulateTest {
    /**
     * The rule is written for this exact string, and logged() matches events by it, so both its
     * case and its create attribute count.
     */
    private static final String REAL = "jdbc:derby:memory:LearnReal;create=true";
    /** The same database under a URL that no rule names: changes made here are not learned. */
    private static final String REAL_UNWATCHED = "jdbc:derby:memory:LearnReal";
    private static final String SIM = "jdbc:derby:memory:learnsim;create=true";
    private static final String SELECT = "SELECT ID, NAME FROM PEOPLE WHERE ID < 3";
    private static final String UPDATE = "UPDATE PEOPLE SET NAME = ? WHERE ID = ?";
    private static final String NEXT = "VALUES NEXT VALUE FOR SEQ_P";

    private static ControlServer server;

    /**
     * Rule for REAL under activity id learn-sim in the given mode, with SIM as its simulation
     * database; restricted is passed through as true or false.
     */
    private static String configuration(String mode, boolean restricted) {
        return DriverTestSupport.jdbcRule(REAL, "learn-sim", mode, SIM,
                "simulation_schema: \"SIM\" max_row_count: 1000 flags: \"SS=Derby\" restricted: " + restricted);
    }

    @BeforeAll
    public static void learn() throws Exception {
        server = DriverTestSupport.start();
        try (Connection c = DriverManager.getConnection(SIM); Statement s = c.createStatement()) {
            s.execute("CREATE SCHEMA SIM");
        }
        // Seeding goes through the unwatched URL, so creating the table, its three rows and the
        // sequence is not itself learned.
        try (Connection c = DriverManager.getConnection(REAL_UNWATCHED + ";create=true"); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE PEOPLE (ID INT PRIMARY KEY, NAME VARCHAR(20))");
            s.execute("INSERT INTO PEOPLE VALUES (1, 'Ada'), (2, 'Bob'), (3, 'Cy')");
            s.execute("CREATE SEQUENCE SEQ_P START WITH 10");
        }
        // Only now does the LEARN rule take effect, and it stays for every test until the simulate
        // test replaces it.
        DriverTestSupport.configure(configuration("LEARN", false));
    }

    @Test
    @Order(1)
    public void learnCopiesTablesRowsAndSequencesAndReplaysChanges() throws Exception {
        try (Connection c = DriverManager.getConnection(REAL)) {
            // The SELECT runs twice with the same answer, yet the statements table checked below
            // lists it only once.
            for (int i = 0; i < 2; i++) {
                try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(SELECT)) {
                    assertEquals(Arrays.asList("1 Ada", "2 Bob"), rows(rs));
                }
            }
            // A parameterised update: it is recorded with its values written into the SQL, as the
            // expected 'Ann' and 1 show.
            try (PreparedStatement ps = c.prepareStatement(UPDATE)) {
                ps.setString(1, "Ann");
                ps.setInt(2, 1);
                assertEquals(1, ps.executeUpdate());
            }
            try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(NEXT)) {
                assertEquals(Arrays.asList("10"), rows(rs));
            }
        }
        // Waits for the log event of the last statement, the sequence read, before the reports are
        // read.
        await(() -> logged(NEXT) != null);
        assertEquals("Created 1 sequence(s) in the simulation database.", context(logged(NEXT), "Report"));
        // The SELECT's report counts the two rows it read (IDs 1 and 2), not Cy, who was never
        // read.
        assertEquals("Created 1 table(s) in the simulation database.\nRows changed in the simulation database:\n  PEOPLE: 2 row(s)",
                context(logged(SELECT), "Report"));

        // The simulation copy holds only those two rows, with the learned update applied to row 1.
        assertEquals(Arrays.asList("1 Ann", "2 Bob"), query(SIM, "SELECT * FROM SIM.PEOPLE ORDER BY ID"));
        assertEquals(Arrays.asList(SELECT, "UPDATE PEOPLE SET NAME = 'Ann' WHERE ID = 1", NEXT),
                query(SIM, "SELECT CAST(STATEMENT AS VARCHAR(200)) FROM SIM.COM_IBM_STATEMENTS"));
        assertEquals(Arrays.asList("SIM SEQ_P"), query(SIM, "SELECT SCHEMANAME, SEQUENCENAME FROM SYS.SYSSEQUENCES Q JOIN SYS.SYSSCHEMAS S ON Q.SCHEMAID = S.SCHEMAID"));
    }

    /** StatementHandler executeBatch(): a plain statement's batch runs and each of its SQL is learned. */
    @Test
    @Order(2)
    public void plainStatementBatchRunsAndIsLearned() throws Exception {
        try (Connection c = DriverManager.getConnection(REAL)) {
            try (Statement s = c.createStatement()) {
                s.addBatch("INSERT INTO PEOPLE VALUES (7, 'Gus')");
                s.addBatch("INSERT INTO PEOPLE VALUES (8, 'Hal')");
                // A statement's batch is cleared once executed, so the second executeBatch returns
                // one count, not three.
                assertEquals("[1, 1]", Arrays.toString(s.executeBatch()));
                s.addBatch("INSERT INTO PEOPLE VALUES (10, 'Jo')");
                assertEquals("[1]", Arrays.toString(s.executeBatch()));
            }
            try (Statement s = c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)) {
                s.addBatch("INSERT INTO PEOPLE VALUES (9, 'Ida')");
                assertEquals("[1]", Arrays.toString(s.executeBatch()));
            }
        }
        String rows = "SELECT * FROM SIM.PEOPLE WHERE ID > 6 ORDER BY ID";
        // Waiting on Ida's event as well as the four rows lets the log settle before Gus's events
        // are counted.
        await(() -> query(SIM, rows).size() == 4 && logged("INSERT INTO PEOPLE VALUES (9, 'Ida')") != null);
        assertEquals(Arrays.asList("7 Gus", "8 Hal", "9 Ida", "10 Jo"), query(SIM, rows));
        // the first batch is not sent again with the second
        synchronized (server.logEvents) {
            // Each matching message is counted under the list's lock, since the server adds events
            // from another thread.
            assertEquals(1, server.logEvents.stream().filter(e -> e.getMessage().equals("INSERT INTO PEOPLE VALUES (7, 'Gus')")).count());
        }
        assertTrue(query(SIM, "SELECT CAST(STATEMENT AS VARCHAR(200)) FROM SIM.COM_IBM_STATEMENTS").contains("INSERT INTO PEOPLE VALUES (8, 'Hal')"));
    }

    /** StatementHandler executeBatch(): a prepared statement's spent batch is not run again with its next one. */
    @Test
    @Order(2)
    public void preparedStatementBatchIsLearnedOnce() throws Exception {
        // Uses IDs 4 and 5, apart from the 7 to 10 of the other Order(2) test, so the two can run
        // in either order.
        try (Connection c = DriverManager.getConnection(REAL); PreparedStatement ps = c.prepareStatement("INSERT INTO PEOPLE VALUES (?, 'Kim')")) {
            ps.setInt(1, 4);
            ps.addBatch();
            assertEquals("[1]", Arrays.toString(ps.executeBatch()));
            ps.setInt(1, 5);
            ps.addBatch();
            // The check below expects each ID exactly once, so the spent first batch must not run
            // again with this one.
            assertEquals("[1]", Arrays.toString(ps.executeBatch()));
        }
        String rows = "SELECT * FROM SIM.PEOPLE WHERE ID IN (4, 5) ORDER BY ID";
        await(() -> query(SIM, rows).size() == 2);
        assertEquals(Arrays.asList("4 Kim", "5 Kim"), query(SIM, rows));
    }

    /** Agent.log: a URL written in mixed case still finds its activity id. */
    @Test
    @Order(3)
    public void logEventOfMixedCaseURLCarriesActivityId() throws Exception {
        // Logs straight through the agent with the mixed-case REAL URL; logged() then finds the
        // event by that same URL.
        DriverConfigurationFactory.getAgent().log(REAL, Logger.LogEvent.Level.INFO, "mixed case probe", null, null, null);
        await(() -> logged("mixed case probe") != null);
        assertEquals("learn-sim", context(logged("mixed case probe"), "Activity Id"));
    }

    @Test
    @Order(4)
    public void simulateAnswersFromTheSimulationDatabaseUntilTheRestrictedActivityExpires() throws Exception {
        // Renames every person in the real database through the unwatched URL, so a Zed in an
        // answer shows it came from the real database, not the simulation copy.
        try (Connection c = DriverManager.getConnection(REAL_UNWATCHED); Statement s = c.createStatement()) {
            s.execute("UPDATE PEOPLE SET NAME = 'Zed'");
        }
        // Shortens the restricted duration so the activity expires within this test; the finally
        // block restores it for the tests after.
        DriverConstants.setRestrictedDuration(4000);
        try {
            DriverTestSupport.configure(configuration("SIMULATE", true));
            try (Connection c = DriverManager.getConnection(REAL)) {
                long start = System.currentTimeMillis();
                try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(SELECT)) {
                    // The simulated result set reports the statement the caller created, not one
                    // on the simulation database.
                    assertSame(s, rs.getStatement());
                    assertEquals(Arrays.asList("1 Ann", "2 Bob"), rows(rs));
                }
                try (PreparedStatement ps = c.prepareStatement("SELECT ID, NAME FROM PEOPLE WHERE ID = ?")) {
                    ps.setInt(1, 2);
                    try (ResultSet rs = ps.executeQuery()) {
                        assertEquals(Arrays.asList("2 Bob"), rows(rs));
                    }
                }
                try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(NEXT)) {
                    // The simulation sequence hands out 11, the value after the 10 consumed while
                    // learning.
                    assertEquals(Arrays.asList("11"), rows(rs));
                }
                long took = System.currentTimeMillis() - start;
                // three executions of a restricted activity are held apart by the restricted interval
                assertTrue(took >= 2 * DriverConstants.getRestrictedSQLInterval(), "took " + took);
                // Sleeps until 4500 ms after the first query, past the 4000 ms duration; Math.max
                // keeps the sleep from going negative when that time has already passed.
                Thread.sleep(Math.max(0, start + 4500 - System.currentTimeMillis()));
                try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(SELECT)) {
                    // The activity has expired, so the query reaches the real database and sees
                    // the Zed names.
                    assertEquals(Arrays.asList("1 Zed", "2 Zed"), rows(rs));
                }
            }
        } finally {
            DriverConstants.setRestrictedDuration(300000L);
        }
    }

    /** Scheduler: the future that schedule returns gives the queued task's result. */
    @Test
    public void scheduledTaskCompletesItsFuture() throws Exception {
        assertEquals("done", new Scheduler().schedule("group", () -> "done").get(5, TimeUnit.SECONDS));
    }

    /** CopyTableTask: the statement that creates the simulation table is closed. */
    @Test
    public void copyTableClosesItsStatement() throws Exception {
        List<Statement> created = new ArrayList<Statement>();
        try (Connection real = DriverManager.getConnection(REAL_UNWATCHED); Connection sim = DriverManager.getConnection(SIM); Statement s = real.createStatement()) {
            s.execute("CREATE TABLE COPIED (ID INT PRIMARY KEY)");
            // Proxy over the simulation connection that forwards each call and records each
            // Statement it returns, so the test can check afterwards that it was closed.
            Connection watched = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
                Object r = m.invoke(sim, a);
                if (r instanceof Statement) {
                    created.add((Statement) r);
                }
                return r;
            });
            new CopyTableTask(new IdentifiedTable("COPIED", null, null), "SIM", new SimpleReport(), VendorSupport.Derby, VendorSupport.Derby)
                    .copy(real, watched, new DriverConnectionHandler(REAL_UNWATCHED, new Properties()));
            assertEquals(Arrays.asList("0"), query(SIM, "SELECT COUNT(*) FROM SIM.COPIED"));
            assertTrue(created.get(0).isClosed());
        }
    }

    /**
     * Renders each row as its columns joined by single spaces, e.g. ID 1 and NAME Ada give "1
     * Ada"; the result set is read to its end but not closed. StoredProcedureSimulatorTest uses it
     * too.
     */
    static List<String> rows(ResultSet rs) throws Exception {
        List<String> rows = new ArrayList<String>();
        int columns = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            StringBuilder row = new StringBuilder(rs.getString(1));
            for (int i = 2; i <= columns; i++) {
                row.append(' ').append(rs.getString(i));
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static List<String> query(String url, String sql) {
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
            return rows(rs);
        } catch (Exception e) {
            // Any failure, such as a table not yet created, gives an empty list, so await can keep
            // polling instead of failing.
            return new ArrayList<String>();
        }
    }

    /**
     * Returns the first event with exactly this message whose URL context equals REAL, or null;
     * the list is locked because the server adds to it from another thread.
     */
    private static Logger.LogEvent logged(String message) {
        synchronized (server.logEvents) {
            for (Logger.LogEvent event : server.logEvents) {
                if (event.getMessage().equals(message) && context(event, "URL").equals(REAL)) {
                    return event;
                }
            }
        }
        return null;
    }

    /**
     * Value of the first context property with this key, or null if the event has none.
     */
    private static String context(Logger.LogEvent event, String key) {
        for (Logger.Property p : event.getContextList()) {
            if (p.getKey().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }

    /**
     * Polls every 100 ms for up to 15 s and returns either way; a timeout does not fail here, so
     * the asserts after it report the problem.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
    }
}
