/*
 * Starts a Derby network server on a free port with two in-memory databases, then seeds a table in
 * each through JNDI lookups. The static server and URLs set up by startServer are read by every
 * test, and stopServer shuts the server down once all tests are done. The first test serves a new
 * rule through DriverTestSupport while its pooled and XA connections stay open, so the same
 * connections read a different database afterwards. The second test checks that a data source
 * missing one bean property fails with that property's name.
 */
package com.zaldarex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.DataSource;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data sources as an application server uses them, through AppServerExample's JNDI and
 * Derby DataSources; the simulation database is served by a Derby network server on localhost.
 */
public class DataSourceTest {
    /**
     * Set once in startServer and shut down in stopServer, so all tests share one running server.
     */
    private static NetworkServerControl server;
    /**
     * Both URLs are built from the port the server was started on, so they stay in step with it.
     */
    private static String liveURL;
    private static String simulationURL;

    @BeforeAll
    public static void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, and the socket is closed again before
        // the server is given that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The two database names passed here must match the path parts of liveURL and
        // simulationURL below.
        server = AppServerExample.start(port, "memory:appserverreal", "memory:appserversim");
        liveURL = "jdbc:derby://localhost:" + port + "/memory:appserverreal";
        simulationURL = "jdbc:derby://localhost:" + port + "/memory:appserversim";
        // The live table is in the default schema and the simulation table is in SIM, which
        // matches the simulation_schema of the rule served later. Each table holds one distinct
        // row, so a query shows which database answered.
        execute(AppServerExample.LIVE_JNDI_NAME, "CREATE TABLE T (NAME VARCHAR(20))", "INSERT INTO T VALUES ('real')");
        execute(AppServerExample.SIMULATION_JNDI_NAME, "CREATE TABLE SIM.T (NAME VARCHAR(20))", "INSERT INTO SIM.T VALUES ('simulation')");
    }

    @AfterAll
    public static void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Looks the data source up by JNDI name and runs each statement in order on one connection.
     * Try-with-resources closes the statement and then the connection, even when a statement
     * fails.
     */
    private static void execute(String jndiName, String... sql) throws Exception {
        try (Connection c = ((DataSource) new InitialContext().lookup(jndiName)).getConnection();
                Statement s = c.createStatement()) {
            for (String each : sql) {
                s.execute(each);
            }
        }
    }

    /**
     * Sorting by NAME makes the result comparable with List.of whatever the insert order was, and
     * unqualified T is resolved by the connection's database and schema.
     */
    private static List<String> names(Connection c) throws SQLException {
        List<String> names = new ArrayList<>();
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT NAME FROM T ORDER BY NAME")) {
            while (rs.next()) {
                names.add(rs.getString(1));
            }
        }
        return names;
    }

    /**
     * The cast keeps only the low eight bits of id, so xid(1) and xid(2) differ but xid(257) would
     * give the same global id as xid(1); the branch qualifier is the same for every id.
     */
    private static Xid xid(int id) {
        return new Xid() {
            public int getFormatId() {
                return 1;
            }

            public byte[] getGlobalTransactionId() {
                return new byte[] { (byte) id };
            }

            public byte[] getBranchQualifier() {
                return new byte[] { 1 };
            }
        };
    }

    @Test
    public void pooledAndXAConnectionsReachTheRealDatabaseLiveAndTheSimulationDatabaseInSimulate() throws Exception {
        // An empty configuration holds no rule for liveURL, so both data sources start out on the
        // real database.
        DriverTestSupport.configure("");
        javax.sql.PooledConnection pooled = AppServerExample.configure(new ConnectionPoolDataSource(), liveURL, simulationURL).getPooledConnection();
        // The XA connection is opened with user and password "app", while the pooled connection is
        // opened with none.
        javax.sql.XAConnection xa = AppServerExample.configure(new XADataSource(), liveURL, simulationURL).getXAConnection("app", "app");
        List<ConnectionEvent> events = new ArrayList<>();
        pooled.addConnectionEventListener(new ConnectionEventListener() {
            public void connectionClosed(ConnectionEvent event) {
                events.add(event);
            }

            public void connectionErrorOccurred(ConnectionEvent event) {
            }
        });
        // Both connections are taken before the rule change below, so the later assertions show
        // that connections already handed out follow the new mode.
        Connection p = pooled.getConnection();
        Connection x = xa.getConnection();
        assertEquals(List.of("real"), names(p));

        // a transaction manager's two-phase commit, then a rollback, on the XA connection
        XAResource resource = xa.getXAResource();
        Xid committed = xid(1);
        // TMNOFLAGS starts a new branch, and the insert made before end belongs to it.
        resource.start(committed, XAResource.TMNOFLAGS);
        x.createStatement().executeUpdate("INSERT INTO T VALUES ('committed')");
        resource.end(committed, XAResource.TMSUCCESS);
        // prepare must report XA_OK before commit is called with onePhase false, which makes this
        // the second phase of a two-phase commit.
        assertEquals(XAResource.XA_OK, resource.prepare(committed));
        resource.commit(committed, false);
        Xid rolledBack = xid(2);
        resource.start(rolledBack, XAResource.TMNOFLAGS);
        x.createStatement().executeUpdate("INSERT INTO T VALUES ('rolled back')");
        resource.end(rolledBack, XAResource.TMSUCCESS);
        // Rolling back without a prepare discards the 'rolled back' row, so only 'committed' is
        // added next to 'real'.
        resource.rollback(rolledBack);
        assertEquals(List.of("committed", "real"), names(x));
        // Reading through the pooled connection as well shows that the XA commit is visible to a
        // separate connection on the same database.
        assertEquals(List.of("committed", "real"), names(p));

        // A SIMULATE rule for liveURL points both open connections at simulationURL, and the
        // assertions below expect the unqualified T to return only the simulation row.
        DriverTestSupport.configure(DriverTestSupport.jdbcRule(liveURL, "appserver", "SIMULATE", simulationURL,
                "simulation_schema: \"SIM\" flags: \"SS=Derby\""));
        assertEquals(List.of("simulation"), names(p));
        assertEquals(List.of("simulation"), names(x));

        // the pool's listeners hear the close, and the connection handed out is closed with it
        pooled.close();
        // Exactly one connectionClosed event is expected, and its source is the pooled connection
        // rather than the logical connection p.
        assertEquals(1, events.size());
        assertEquals(pooled, events.get(0).getSource());
        assertTrue(p.isClosed());
        xa.close();
        assertTrue(x.isClosed());
    }

    @Test
    public void missingBeanPropertyIsNamed() {
        // Every property except simulationDatabaseURL is set. getPooledConnection must therefore
        // fail, and startsWith allows more text after the property's name.
        ConnectionPoolDataSource dataSource = new ConnectionPoolDataSource();
        dataSource.setLiveDatabaseURL(liveURL);
        dataSource.setLiveJNDIName(AppServerExample.LIVE_JNDI_NAME);
        dataSource.setSimulationJNDIName(AppServerExample.SIMULATION_JNDI_NAME);
        SQLException e = assertThrows(SQLException.class, dataSource::getPooledConnection);
        assertTrue(e.getMessage().startsWith("Missing property 'simulationDatabaseURL'"), e.getMessage());
    }
}
