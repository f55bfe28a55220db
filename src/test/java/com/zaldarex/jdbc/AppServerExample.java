package com.zaldarex.jdbc;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.apache.derby.drda.NetworkServerControl;
import org.apache.derby.jdbc.ClientDataSource;

/**
 * An application server, cut to what the driver's data sources need: a JNDI provider
 * (simple-jndi, in memory), the real and the simulation Derby DataSources bound in it, a Derby
 * network server on localhost serving both databases (the simulation one with its schema SIM), and
 * the four bean properties set on ConnectionPoolDataSource and XADataSource.
 * By hand: {@code AppServerExample PORT pooled|xa SQL...} runs each SQL through a pooled or an XA connection.
 */
public final class AppServerExample {
    public static final String LIVE_JNDI_NAME = "jdbc/real";
    public static final String SIMULATION_JNDI_NAME = "jdbc/simulation";

    private AppServerExample() {
    }

    /**
     * Starts the network server on localhost:port and binds the real and simulation DataSources, both
     * as its clients (an embedded Derby DataSource takes the first driver in DriverManager for its URL,
     * which is this driver when the host has it there too).
     */
    public static NetworkServerControl start(int port, String realDatabase, String simulationDatabase) throws Exception {
        // simple-jndi in memory; shared=true lets every InitialContext see the same bindings.
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        NetworkServerControl server = new NetworkServerControl(InetAddress.getLoopbackAddress(), port);
        // A null writer: the server writes no console output here.
        server.start(null);
        // Ping until the server answers. After 51 failed tries, about 5 s, the last failure is
        // rethrown.
        for (int i = 0; ; i++) {
            try {
                server.ping();
                break;
            } catch (Exception e) {
                if (i == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        ClientDataSource simulation = dataSource(port, simulationDatabase);
        try (Connection c = simulation.getConnection(); Statement s = c.createStatement()) {
            // SIM is created only when missing, so a second start on the same on-disk database
            // works.
            if (!c.getMetaData().getSchemas(null, "SIM").next()) {
                s.execute("CREATE SCHEMA SIM");
            }
        }
        InitialContext context = new InitialContext();
        // rebind replaces bindings left by an earlier start.
        context.rebind(LIVE_JNDI_NAME, dataSource(port, realDatabase));
        context.rebind(SIMULATION_JNDI_NAME, simulation);
        return server;
    }

    private static ClientDataSource dataSource(int port, String database) {
        ClientDataSource dataSource = new ClientDataSource();
        dataSource.setServerName("localhost");
        dataSource.setPortNumber(port);
        dataSource.setDatabaseName(database);
        // Each database is created on its first connection.
        dataSource.setCreateDatabase("create");
        return dataSource;
    }

    /** Sets the four bean properties, as the server does from the data source's custom properties. */
    public static <T extends ConnectionPoolDataSource> T configure(T dataSource, String liveURL, String simulationURL) {
        dataSource.setLiveDatabaseURL(liveURL);
        dataSource.setSimulationDatabaseURL(simulationURL);
        dataSource.setLiveJNDIName(LIVE_JNDI_NAME);
        dataSource.setSimulationJNDIName(SIMULATION_JNDI_NAME);
        return dataSource;
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        NetworkServerControl server = start(port, "target/appserver/real", "target/appserver/sim");
        String liveURL = "jdbc:derby://localhost:" + port + "/target/appserver/real";
        String simulationURL = "jdbc:derby://localhost:" + port + "/target/appserver/sim";
        // "xa" selects an XA connection; any other value gives a pooled one.
        javax.sql.PooledConnection pooled = "xa".equals(args[1])
                ? configure(new XADataSource(), liveURL, simulationURL).getXAConnection()
                : configure(new ConnectionPoolDataSource(), liveURL, simulationURL).getPooledConnection();
        try (Statement s = pooled.getConnection().createStatement()) {
            // SQL arguments start after PORT and the mode.
            for (int i = 2; i < args.length; i++) {
                System.out.println(pooled.getClass().getSimpleName() + "> " + args[i]);
                // false means the result is an update count.
                if (!s.execute(args[i])) {
                    System.out.println(s.getUpdateCount() + " rows");
                    continue;
                }
                try (ResultSet rs = s.getResultSet()) {
                    while (rs.next()) {
                        StringBuilder row = new StringBuilder();
                        for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                            row.append(c > 1 ? " | " : "").append(rs.getString(c));
                        }
                        System.out.println(row);
                    }
                }
            }
        }
        // Closes the pooled connection before the network server is shut down.
        pooled.close();
        server.shutdown();
    }
}
